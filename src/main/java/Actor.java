/**
 * An actor of the map. aiState 0 and 3 walk at the player and hurt on touch; 2 walks away; -1
 * stands; the other story modes follow the player.
 */
public final class Actor {

	static final int WIDTH = 24;
	static final int HEIGHT = 40;

	public int x;
	public int y;
	public int hp;
	public int aiState;
	byte action;
	int power;
	int hurtTimer;

	public Actor(int x, int y, int hp) {
		this.x = x;
		this.y = y;
		this.hp = hp;
		power = 2 + hp / 20;
	}

	/** 7: dead. */
	public void setAction(byte action) {
		this.action = action;
	}

	boolean hostile() {
		return aiState == 0 || aiState == 3;
	}

	void update(Player p) {
		if (hp <= 0 || aiState == -1) {
			return;
		}
		if (aiState == 2) {
			x += 2;
			return;
		}
		if (p.x + p.width <= x) {
			x -= 2;
		} else if (x + WIDTH <= p.x) {
			x += 2;
		}
		if (hurtTimer > 0) {
			hurtTimer--;
		} else if (hostile() && Draw.intersects(x, y, WIDTH, HEIGHT, p.x, p.y, p.width, p.height)) {
			p.hp -= Math.max(1, power - p.defense);
			hurtTimer = 15;
		}
	}

	void draw() {
		if (hp > 0) {
			Draw.drawRect((byte) 1, x, y - HEIGHT, WIDTH, HEIGHT, true, 20, hostile() ? 0xaa2222 : 0x886644, 3);
		}
	}
}
