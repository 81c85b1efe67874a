/**
 * The hero: states 9 stands and 21 walks; the bag, scrolls, skill tiers and stats.
 */
public final class Player {

	static final int SPEED = 6;

	public int x;
	public int y = GameData.GROUND;
	public int width = 24;
	public int height = 40;
	public byte state = 9;
	public boolean locked;
	public boolean movable = true;
	public int tileX;
	public int tileY;
	public int checkpoint;
	public int animFrame;
	public int hp = 50;
	public int mp;
	public int maxHp = 50;
	public int maxMp;
	public int level = 1;
	public int exp;
	public int gold;
	public int points;
	public int score;
	public int agility;
	public int defense;
	public int speed = SPEED;
	public int dropRate;
	public int tipTimer;
	public boolean itemBagFull;
	public boolean scrollBagFull;
	/** Bag rows {1 = held, item code, count}. */
	public byte[][] items = new byte[20][3];
	/** Scroll rows {1 = held, code 30..49 or 50..69, count}. */
	public byte[][] scrolls = new byte[9][3];
	public byte[] equippedScrolls = {-1, -1};
	public byte[] skillTier = {1, 1, 1, 1};
	/** Per tier: {progress, needed, 0, gold needed}. */
	public byte[][] skillProgress = new byte[4][4];
	public byte[][] learned = {{1, 1, 0, 0, 0, 0}, {1, 1, 0, 0, 0, 0}};
	public byte[][] quickUsable = {{1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}};
	public byte[] stageMarks = new byte[2];
	/** 0 faces right, 1 left. */
	int facing;
	int vy;
	int attackTimer;
	int appliedLevel = 1;

	/** Runs every frame from the first: the story of hero 0 reads eventMode 0. */
	public void tick() {
		if (GameData.heroType == 0) {
			GameData.eventMode = 0;
		}
		if (tipTimer > 0) {
			tipTimer--;
		}
		applyLevel(level);
	}

	public void setState(byte s) {
		if (!locked) {
			state = s;
			animFrame = 0;
		}
	}

	/** Advances the animation; a walking hero moves. */
	public void animate() {
		animFrame++;
		if (state == 21) {
			x += facing == 0 ? speed : -speed;
		}
		tileX = (x + width / 2) / Camera.TILE;
		tileY = (y - height / 2) / Camera.TILE;
	}

	public void restoreAt(int checkpoint) {
		x = checkpoint;
		y = GameData.GROUND;
		vy = 0;
		facing = 0;
		locked = false;
		movable = true;
		state = 9;
	}

	/** Stats for level, tiers and worn scrolls (10 a step); each level newly reached gives 10 points. */
	public void applyLevel(int level) {
		maxHp = 50 + (level - 1) * 30 + skillTier[1] * 10;
		maxMp = 30 + (level - 1) * 20 + skillTier[2] * 10;
		agility = 10 + level * 5 + skillTier[0] * 5 + (equippedScrolls[0] + 1) * 10;
		defense = level + skillTier[1] * 3 + (equippedScrolls[1] + 1) * 10;
		if (level > appliedLevel) {
			points += 10 * (level - appliedLevel);
			hp = maxHp;
			mp = maxMp;
		}
		appliedLevel = level;
	}

	int[] getStats() {
		return new int[]{level, exp, gold, hp, mp, points, score, appliedLevel};
	}

	void setStats(int[] s) {
		level = s[0];
		exp = s[1];
		gold = s[2];
		hp = s[3];
		mp = s[4];
		points = s[5];
		score = s[6];
		appliedLevel = s[7];
		applyLevel(level);
	}

	void update(GameData game) {
		if (game.confirmPressed && attackTimer == 0) {
			attackTimer = 6;
			game.hit(width + 16, agility);
		}
		if (attackTimer > 0) {
			attackTimer--;
		}
		if (y < GameData.GROUND || vy < 0) {
			y += vy;
			vy += 2;
			if (y >= GameData.GROUND) {
				y = GameData.GROUND;
				vy = 0;
			}
		}
		animate();
		if (x < 0) {
			x = 0;
		}
	}

	public void onMoveKey(int key) {
		if (!movable) {
			return;
		}
		switch (key) {
		case GameCanvas.KEY_LEFT:
		case GameCanvas.KEY_4:
			facing = 1;
			setState((byte) 21);
			break;
		case GameCanvas.KEY_RIGHT:
		case GameCanvas.KEY_6:
			facing = 0;
			setState((byte) 21);
			break;
		case GameCanvas.KEY_UP:
		case GameCanvas.KEY_2:
			if (y >= GameData.GROUND) {
				vy = -16;
			}
			break;
		case GameCanvas.KEY_7:
			cast(1);
			break;
		case GameCanvas.KEY_9:
			cast(2);
			break;
		case GameCanvas.KEY_0:
			useSlotItem();
			break;
		case GameCanvas.KEY_SOFT_LEFT:
			setState((byte) 9);
			GameCanvas.setScene((byte) 23);
			break;
		default:
			break;
		}
	}

	/** On release: a walking hero stops. */
	public void handleKey(int key) {
		if (state == 21) {
			setState((byte) 9);
		}
	}

	/** The skill in quick slot n, for mp. */
	void cast(int n) {
		GameData game = GameCanvas.instance.game;
		int k = game.slots[n][0];
		int cost = 10 + k * 5;
		if (learned[GameData.heroType][k] == 1 && mp >= cost) {
			mp -= cost;
			game.spawnEffect(x + (facing == 0 ? width + 40 : -40), y - 20, (byte) k, facing, 0, 0);
			game.hit(120, agility + (20 + k * 10) * skillTier[2 + (n - 1)]);
		}
	}

	/** The item of slot 0: potions 10..15 as the bag uses them. */
	void useSlotItem() {
		GameData game = GameCanvas.instance.game;
		int row = game.slots[0][1];
		if (row < 0 || items[row][0] != 1 || items[row][1] != game.slots[0][0] + 10) {
			return;
		}
		switch (items[row][1]) {
		case 10: hp = Math.min(maxHp, hp + 300); break;
		case 11: hp = Math.min(maxHp, hp + 1000); break;
		case 12: hp = maxHp; break;
		case 13: mp = Math.min(maxMp, mp + 300); break;
		case 14: mp = Math.min(maxMp, mp + 600); break;
		case 15: mp = maxMp; break;
		default: return;
		}
		if (--items[row][2] <= 0) {
			items[row][0] = 0;
			game.slots[0][1] = -1;
			// the rows after it move up, so the bag stays packed as the menu and the shop leave it
			for (int i = row; i + 1 < items.length; i++) {
				items[i] = items[i + 1];
			}
			items[items.length - 1] = new byte[3];
		}
	}

	void draw() {
		Draw.drawCompositeSprite((byte) (GameData.heroType == 0 ? 86 : 87), x, y - height, facing == 1, GameData.spriteFrames,
				GameData.animFrames[state == 21 ? animFrame / 2 % GameData.animFrames.length : 0], 4);
		if (attackTimer > 0) {
			Draw.drawRect((byte) 1, facing == 0 ? x + width : x - 16, y - height / 2 - 4, 16, 8, true, 20, 0xffffff, 4);
		}
	}
}
