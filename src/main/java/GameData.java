import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The world: the map now (stage), its enemies and people, the story tables and the player.
 */
public final class GameData {

	static final int GROUND = 280;
	static final String STORE = "save";

	/**
	 * Per map: {map id, width in pixels, enemies, enemy hp, 1 = a battle map}. Walking off a map
	 * goes on to the next id; a won battle opens the world map.
	 */
	static final short[][] MAPS = {{0, 720, 2, 30, 0}, {1, 960, 3, 40, 0}, {2, 960, 3, 50, 0},
			{3, 960, 4, 60, 0}, {4, 960, 1, 200, 1}, {5, 960, 4, 70, 0}, {6, 960, 1, 250, 1},
			{7, 960, 5, 90, 0}, {8, 960, 1, 300, 1}, {9, 960, 5, 110, 0}, {10, 960, 1, 350, 1},
			{11, 960, 6, 130, 0}, {12, 960, 1, 400, 1}, {13, 720, 2, 30, 0}, {14, 960, 1, 200, 1},
			{15, 960, 4, 60, 0}, {16, 960, 1, 300, 1}, {81, 960, 5, 140, 0}, {82, 960, 1, 500, 1},
			{83, 240, 0, 0, 0}};

	/** The kind of the shopkeeper: talking to it opens the shop. */
	static final int SHOP = 9;

	/**
	 * People of each hero's story: {x, y, map id, 1 = speaks on touch, 0, 0 = there or -1 = gone,
	 * dialog group, kind}. Talking starts group + kind, so the story's writes to the kind change
	 * what the person says next. Each map's people stand in the order of the story, on a battle map
	 * before its enemy; those the story shows, hides, moves or changes are the rows it writes, x
	 * -1000 is away until placed. Rows not listed are gone.
	 */
	static final short[][][] PEOPLE = {
			{{300, GROUND, 0, 0, 0, 0, 0, 0}, {300, GROUND, 1, 0, 0, 0, 2, 0}, {500, GROUND, 13, 0, 0, -1, 70, 0},
					{300, GROUND, 2, 0, 0, 0, 3, 0}, {300, GROUND, 3, 0, 0, 0, 4, 0}, {120, GROUND, 1, 0, 0, 0, 0, SHOP},
					{600, GROUND, 3, 0, 0, 0, 5, 0}, {170, GROUND, 12, 0, 0, 0, 54, 0}, {250, GROUND, 5, 0, 0, -1, 47, 0},
					{650, GROUND, 5, 1, 0, -1, 75, 0}, {110, GROUND, 4, 0, 0, 0, 43, 0}, {170, GROUND, 4, 0, 0, 0, 46, 0},
					{400, GROUND, 5, 0, 0, 0, 48, 0}, {200, GROUND, 11, 0, 0, 0, 51, 0}, {110, GROUND, 6, 0, 0, 0, 49, 1},
					{110, GROUND, 12, 1, 0, -1, 51, 0}, {-1000, GROUND, 11, 1, 0, -1, 77, 0}, {320, GROUND, 11, 0, 0, 0, 52, 0},
					{230, GROUND, 12, 0, 0, -1, 55, 0}, {330, GROUND, 9, 0, 0, -1, 57, 0}, {700, GROUND, 9, 1, 0, 0, 80, 0},
					{200, GROUND, 9, 0, 0, 0, 56, 0}, {460, GROUND, 9, 0, 0, 0, 58, 0}, {200, GROUND, 15, 0, 0, 0, 59, 0},
					{330, GROUND, 15, 0, 0, 0, 83, 0}, {840, GROUND, 15, 0, 0, -1, 65, 0}, {170, GROUND, 16, 0, 0, -1, 67, 0},
					{200, GROUND, 13, 0, 0, 0, 68, 0}, {200, GROUND, 81, 1, 0, 0, 71, 0}, {350, GROUND, 13, 0, 0, 0, 69, 0},
					{-1000, GROUND, 81, 1, 0, 0, 84, 0}, {460, GROUND, 15, 0, 0, 0, 62, 0}, {590, GROUND, 15, 0, 0, 0, 63, 0},
					{720, GROUND, 15, 0, 0, 0, 64, 0}, {110, GROUND, 16, 1, 0, 0, 84, 0}, {650, GROUND, 13, 0, 0, 0, 85, 0},
					{450, GROUND, 81, 1, 0, 0, 73, 0}, {850, GROUND, 81, 0, 0, 0, 74, 0}},
			{{200, GROUND, 13, 1, 0, 0, 45, 0}, {110, GROUND, 14, 0, 0, 0, 46, 0}, {0, GROUND, 0, 0, 0, -1, 0, 0},
					{300, GROUND, 5, 0, 0, 0, 47, 0}, {200, GROUND, 11, 0, 0, 0, 48, 0}, {400, GROUND, 13, 0, 0, 0, 0, SHOP},
					{500, GROUND, 11, 0, 0, 0, 52, 0}, {0, GROUND, 0, 0, 0, -1, 0, 0}, {0, GROUND, 0, 0, 0, -1, 0, 0},
					{350, GROUND, 11, 0, 0, 0, 51, 0}, {650, GROUND, 11, 0, 0, 0, 53, 0}, {460, GROUND, 15, 0, 0, -1, 61, 0},
					{800, GROUND, 11, 0, 0, -1, 54, 0}, {110, GROUND, 12, 0, 0, 0, 55, 0}, {0, GROUND, 0, 0, 0, -1, 0, 0},
					{250, GROUND, 7, 0, 0, 0, 56, 0}, {400, GROUND, 7, 0, 0, 0, 57, 0}, {700, GROUND, 7, 1, 0, 0, 74, 0},
					{840, GROUND, 15, 0, 0, -1, 64, 0}, {0, GROUND, 0, 0, 0, -1, 0, 0}, {300, GROUND, 9, 0, 0, -1, 76, 0},
					{200, GROUND, 15, 0, 0, 0, 58, 0}, {330, GROUND, 15, 0, 0, 0, 62, 0}, {590, GROUND, 15, 0, 0, 0, 63, 0},
					{720, GROUND, 15, 0, 0, 0, 75, 0}, {110, GROUND, 16, 0, 0, 0, 65, 0}, {300, GROUND, 0, 0, 0, 0, 66, 0}}};

	public static Player player = new Player();
	public static byte heroType;
	public static byte stage;
	public static Camera camera = new Camera();
	/** The hero's parts {x, y, w, h} in image 86 (hero 0) or 87 (hero 1): head, legs, legs astride. */
	public static short[][] spriteFrames = {{0, 0, 24, 20}, {0, 20, 24, 20}, {24, 20, 24, 20}};
	/** The hero's layouts, five numbers a part: {part, dx, dy, layer added, transform}. */
	public static short[][] animFrames = {{0, 0, 0, 0, 0, 1, 0, 20, 0, 0}, {0, 0, 0, 0, 0, 2, 0, 20, 0, 0},
			{0, 0, 0, 0, 0, 1, 0, 20, 0, 0}, {0, 0, 0, 0, 0, 2, 0, 20, 0, 0}, {0, 0, 0, 0, 0, 1, 0, 20, 0, 0},
			{0, 0, 0, 0, 0, 2, 0, 20, 0, 0}, {0, 0, 0, 0, 0, 1, 0, 20, 0, 0}, {0, 0, 0, 0, 0, 2, 0, 20, 0, 0},
			{0, 0, 0, 0, 0, 1, 0, 20, 0, 0}, {0, 0, 0, 0, 0, 2, 0, 20, 0, 0}};
	/** 0: the story of hero 0 (applyResult), 1: hero 1 (applyDialogEvent). */
	public static byte eventMode;

	public byte[][] quests = new byte[17][12];
	public short[][] mapObjects = new short[PEOPLE[0].length][8];
	public boolean autoWalk;
	public boolean interactive;
	/** A dialog has started since the map was entered; the wipe to the next map clears it. */
	public boolean active;
	public boolean battleWon;
	public boolean keyHeld;
	public boolean confirmPressed;
	public byte[][] slots = new byte[3][2];
	/**
	 * Prices and levels: [0] and [1] the two scroll kinds (codes 30.. and 50..) as {level needed,
	 * 0, 0, 0, price}; [2] the consumables (codes 10..19) as {price}.
	 */
	public short[][][] itemTable = {
			{{1, 0, 0, 0, 200}, {2, 0, 0, 0, 300}, {3, 0, 0, 0, 400}, {5, 0, 0, 0, 600}, {7, 0, 0, 0, 800}, {9, 0, 0, 0, 1000}},
			{{1, 0, 0, 0, 250}, {2, 0, 0, 0, 350}, {4, 0, 0, 0, 500}, {6, 0, 0, 0, 700}, {8, 0, 0, 0, 900}, {10, 0, 0, 0, 1200}},
			{{50}, {150}, {400}, {50}, {120}, {350}, {100}, {300}, {600}, {0}}};
	/** Scroll names and texts, per kind. */
	public String[][][] descriptions = {
			{{"铁剑", "攻击加十。"}, {"钢剑", "攻击加二十。"}, {"宝剑", "攻击加三十。"}, {"灵剑", "攻击加四十。"}, {"神剑", "攻击加五十。"}, {"天剑", "攻击加六十。"}},
			{{"布衣", "防御加十。"}, {"皮甲", "防御加二十。"}, {"铁甲", "防御加三十。"}, {"灵甲", "防御加四十。"}, {"神甲", "防御加五十。"}, {"天甲", "防御加六十。"}}};
	/** Consumable icons {x, y, w, h} in image 50, by code - 10. */
	public byte[][] iconIds = {{0, 0, 20, 20}, {20, 0, 20, 20}, {40, 0, 20, 20}, {60, 0, 20, 20}, {80, 0, 20, 20},
			{0, 20, 20, 20}, {20, 20, 20, 20}, {40, 20, 20, 20}, {60, 20, 20, 20}, {80, 20, 20, 20}};
	/** Scroll icons {x, y, w, h} in image 33, per kind, three scrolls to an icon. */
	public short[][][] icons = {{{0, 0, 20, 20}, {20, 0, 20, 20}}, {{40, 0, 20, 20}, {60, 0, 20, 20}}};
	/** Consumables by code (10..19): name and text. */
	public String[][] itemNames = {{"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""},
			{"小还丹", "生命加三百。"}, {"大还丹", "生命加一千。"}, {"仙丹", "生命全满。"}, {"小灵丹", "技力加三百。"},
			{"大灵丹", "技力加六百。"}, {"灵芝", "技力全满。"}, {"地图", "打开地图。"}, {"钱袋", "得三百金。"},
			{"金元宝", "得一千金。"}, {"信物", "一件信物。"}};
	/** Icons {x, y, w, h} in image 49 of the codes below 10. */
	public byte[][] nameTable = {{0, 0, 20, 20}, {20, 0, 20, 20}, {40, 0, 20, 20}, {60, 0, 20, 20}, {80, 0, 20, 20},
			{0, 20, 20, 20}, {20, 20, 20, 20}, {40, 20, 20, 20}, {60, 20, 20, 20}, {80, 20, 20, 20}};
	public String[][] skillNames = {{"旋风斩", "烈火斩", "雷霆击", "冰封术", "破军", "天罡"},
			{"飞花", "落叶", "流星", "月影", "惊鸿", "天舞"}};
	/** The quest log: {quest row or -1, quest row}; the quest open now, then the last two done. */
	public byte[][] questLog = new byte[3][2];
	public byte[][] npcs;
	public Actor[] actors = new Actor[0];

	short[] map = MAPS[0];
	byte loadStep;
	/** Effects: {x, y, kind, frames left}. */
	int[][] effects = new int[8][4];
	Random rnd = new Random();

	/** 0 to n. */
	public int random(int n) {
		return Math.abs(rnd.nextInt()) % (n + 1);
	}

	public void keyDown(int keyCode) {
		keyHeld = true;
	}

	public void reset() {
		stage = 0;
		resetScene();
		resetActors();
		autoWalk = false;
		interactive = true;
		battleWon = false;
		confirmPressed = false;
	}

	/** A fresh world: story markers, people, quick slots. */
	public void initWorld() {
		quests = new byte[17][12];
		mapObjects = new short[PEOPLE[0].length][8];
		for (int i = 0; i < mapObjects.length; i++) {
			mapObjects[i] = i < PEOPLE[heroType].length ? PEOPLE[heroType][i].clone()
					: new short[]{0, GROUND, 0, 0, 0, -1, 0, 0};
		}
		slots = new byte[][]{{0, 0}, {0, 0}, {1, 0}};
		npcs = new byte[4][2];
	}

	public void resetScene() {
		loadStep = 0;
		for (int i = 0; i < effects.length; i++) {
			effects[i][3] = 0;
		}
	}

	public void resetActors() {
		actors = new Actor[0];
	}

	static short[] mapData(int id) {
		for (int i = 0; i < MAPS.length; i++) {
			if (MAPS[i][0] == id) {
				return MAPS[i];
			}
		}
		return MAPS[0];
	}

	/** Loads the map of stage one step a call; true when it is ready. */
	public boolean loadNext() {
		switch (loadStep++) {
		case 0:
			map = mapData(stage);
			Camera.mapWidth = map[1];
			Camera.mapHeight = GameCanvas.SCREEN_HEIGHT;
			return false;
		case 1:
			actors = new Actor[map[2]];
			for (int i = 0; i < actors.length; i++) {
				actors[i] = new Actor(map[1] / 2 + i * (map[1] / 2 - 40) / Math.max(1, actors.length), GROUND, map[3]);
			}
			return false;
		default:
			player.checkpoint = 20;
			autoWalk = true;
			interactive = true;
			battleWon = false;
			loadStep = 0;
			return true;
		}
	}

	/** Leaves the map: what the wipe calls before it picks the next state. */
	public void loadMap() {
		resetScene();
		resetActors();
	}

	/** Tries the same map again, with full hp and mp. */
	public void retry() {
		player.hp = player.maxHp;
		player.mp = player.maxMp;
		loadMap();
	}

	/** Back at the title: no map is loaded. */
	public void loadStageData() {
		resetScene();
		resetActors();
	}

	/** Reads the saved game over the fresh one; with no save yet the fresh game stays. */
	public void loadSave() {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			rs.closeRecordStore();
			heroType = in.readByte();
			stage = in.readByte();
			int[] stats = new int[8];
			for (int i = 0; i < stats.length; i++) {
				stats[i] = in.readInt();
			}
			read(in, player.items);
			read(in, player.scrolls);
			read(in, player.skillProgress);
			read(in, quests);
			read(in, slots);
			read(in, new byte[][]{player.equippedScrolls, player.skillTier});
			read(in, mapObjects);
			read(in, GameCanvas.instance.mapPlaces);
			player.setStats(stats);
		} catch (Exception e) {
			return;
		}
	}

	/** Writes the game to the record store. */
	public void save() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(heroType);
		out.writeByte(stage);
		int[] stats = player.getStats();
		for (int i = 0; i < stats.length; i++) {
			out.writeInt(stats[i]);
		}
		write(out, player.items);
		write(out, player.scrolls);
		write(out, player.skillProgress);
		write(out, quests);
		write(out, slots);
		write(out, new byte[][]{player.equippedScrolls, player.skillTier});
		write(out, mapObjects);
		write(out, GameCanvas.instance.mapPlaces);
		byte[] data = bytes.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(STORE, true);
		if (rs.getNumRecords() == 0) {
			rs.addRecord(data, 0, data.length);
		} else {
			rs.setRecord(1, data, 0, data.length);
		}
		rs.closeRecordStore();
	}

	static void write(DataOutputStream out, byte[][] a) throws IOException {
		for (int i = 0; i < a.length; i++) {
			out.write(a[i]);
		}
	}

	static void read(DataInputStream in, byte[][] a) throws IOException {
		for (int i = 0; i < a.length; i++) {
			in.readFully(a[i]);
		}
	}

	static void write(DataOutputStream out, short[][] a) throws IOException {
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < a[i].length; j++) {
				out.writeShort(a[i][j]);
			}
		}
	}

	static void read(DataInputStream in, short[][] a) throws IOException {
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < a[i].length; j++) {
				a[i][j] = in.readShort();
			}
		}
	}

	/** Opens state 10 on the first entry of the group. */
	public void startDialog(int group) {
		GameCanvas.dialogGroup = (byte) group;
		GameCanvas.cursor = 0;
		GameCanvas.lineIndex = 0;
		GameCanvas.dialogScrolling = false;
		GameCanvas.setScene((byte) 10);
		active = true;
	}

	/** The person of this map beside the player, or -1. */
	int personNear() {
		for (int i = 0; i < mapObjects.length; i++) {
			short[] p = mapObjects[i];
			if (p[5] == 0 && p[2] == stage && Math.abs(p[0] - player.x) < 40) {
				return i;
			}
		}
		return -1;
	}

	public void spawnEffect(int x, int y, byte kind, int a, int b, int c) {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][3] <= 0) {
				effects[i][0] = x;
				effects[i][1] = y;
				effects[i][2] = kind;
				effects[i][3] = 6;
				return;
			}
		}
	}

	/** One frame of play. */
	public void update() {
		int near = personNear();
		if (near >= 0 && confirmPressed && mapObjects[near][7] == SHOP) {
			confirmPressed = false;
			GameCanvas.instance.tradeMode = -1;
			GameCanvas.setScene((byte) 25);
			return;
		}
		int line = near < 0 ? -1 : mapObjects[near][6] + mapObjects[near][7];
		// after a dialog on this map, anyone who says something else can start the next one
		if (near >= 0 && (interactive || active && line != GameCanvas.dialogGroup) && (confirmPressed || mapObjects[near][3] == 1)) {
			confirmPressed = false;
			startDialog(line);
			return;
		}
		if (autoWalk) {
			player.facing = 0;
			player.setState((byte) 21);
		}
		player.update(this);
		boolean alive = false;
		for (int i = 0; i < actors.length; i++) {
			actors[i].update(player);
			alive |= actors[i].hp > 0;
		}
		if (map[4] == 1 && actors.length > 0 && !alive) {
			battleWon = true;
		}
		confirmPressed = false;
		updateQuestLog();
		Camera.focus(player.tileX, player.tileY);
		if (player.hp <= 0) {
			GameCanvas.setScene((byte) 15);
		} else if (GameCanvas.state == 7 && (player.x >= map[1] - player.width || battleWon)) {
			player.locked = true;
			GameCanvas.setScene((byte) 19);
		}
	}

	/** questLog from the quests' markers (column 11: -1, -2, -3 open, 1 and up done). */
	void updateQuestLog() {
		questLog[0][0] = questLog[1][0] = questLog[2][0] = -1;
		for (int k = 0; k < quests.length; k++) {
			if (quests[k][11] < 0 && questLog[0][0] == -1) {
				questLog[0][0] = questLog[0][1] = (byte) k;
			} else if (quests[k][11] > 0) {
				questLog[2][0] = questLog[1][0];
				questLog[2][1] = questLog[1][1];
				questLog[1][0] = questLog[1][1] = (byte) k;
			}
		}
	}

	/** Hits every enemy in reach in front of the player; the dead give exp and gold. */
	void hit(int reach, int damage) {
		for (int i = 0; i < actors.length; i++) {
			Actor a = actors[i];
			int dx = (a.x - player.x) * (player.facing == 0 ? 1 : -1);
			if (a.hp > 0 && a.hostile() && dx > -player.width && dx < reach) {
				a.hp -= damage;
				a.x += player.facing == 0 ? 8 : -8;
				if (a.hp <= 0) {
					a.hp = 0;
					a.setAction((byte) 7);
					spawnEffect(a.x, a.y - 10, (byte) 8, player.facing, 0, 0);
					player.exp += 10 + map[3] / 2;
					player.gold += 5 + map[3] / 4;
					while (player.exp >= player.level * 100) {
						player.level++;
						player.applyLevel(player.level);
					}
				}
			}
		}
	}

	/** The map as it stands, on layers 0 to 6 under the screens drawn over it. */
	public void drawScene(Graphics g) {
		g.translate(-Camera.x - g.getTranslateX(), -Camera.y - g.getTranslateY());
		Draw.drawRect((byte) 1, Camera.x, Camera.y, 240, 320, true, 20, 0x6699cc, 0);
		Draw.drawRect((byte) 1, 0, GROUND, map[1], 320 - GROUND, true, 20, 0x336633, 1);
		for (int i = 0; i < mapObjects.length; i++) {
			short[] p = mapObjects[i];
			if (p[5] == 0 && p[2] == stage) {
				Draw.drawRect((byte) 1, p[0], p[1] - 40, 24, 40, true, 20, p[7] == SHOP ? 0xffcc00 : 0x22aa22, 2);
			}
		}
		for (int i = 0; i < actors.length; i++) {
			actors[i].draw();
		}
		player.draw();
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][3] > 0) {
				effects[i][3]--;
				Draw.drawArc((byte) 2, effects[i][0] - 10, effects[i][1] - 10, 20, 20, 0, 360, true, 20, 0xffff00, 5);
			}
		}
		if (player.tipTimer > 0) {
			Draw.drawString((byte) 4, "背包已满", Camera.x + 120, Camera.y + 100, 17, 0xff0000, 450);
		}
		Draw.drawRect((byte) 1, Camera.x + 4, Camera.y + 4, 100 * player.hp / Math.max(1, player.maxHp), 6, true, 20, 0xff0000, 6);
		Draw.drawRect((byte) 1, Camera.x + 4, Camera.y + 12, 100 * player.mp / Math.max(1, player.maxMp), 6, true, 20, 0x0000ff, 6);
	}

	public void draw(Graphics g) {
		drawScene(g);
	}

	/** Digits of number as frames of image id, x rising a frame's width a digit. */
	public static void drawNumber(int number, int x, int y, byte[][] font, int id, int layer) {
		String s = String.valueOf(Math.max(0, number));
		for (int i = 0; i < s.length(); i++) {
			byte[] f = font[s.charAt(i) - '0'];
			Draw.drawFrame(id, x, y, f, 36, (byte) 0, layer);
			x += f[2] + 1;
		}
	}

	/** Shows the bag-full tip for time frames. */
	public static void showTip(int x, int y, byte time, int a, int b, int c) {
		player.tipTimer = time;
	}
}
