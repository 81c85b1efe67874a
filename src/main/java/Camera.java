/**
 * The view: paint translates by (-x, -y), so screens draw at Camera.x + their screen position.
 * A map is mapWidth by mapHeight pixels, in tiles of TILE pixels.
 */
public final class Camera {

	static final int TILE = 16;

	public static int x;
	public static int y;
	static int mapWidth = GameCanvas.SCREEN_WIDTH;
	static int mapHeight = GameCanvas.SCREEN_HEIGHT;

	public static void moveTo(int nx, int ny) {
		x = nx;
		y = ny;
	}

	/** Centres the view on a tile, kept inside the map. */
	public static void focus(int tileX, int tileY) {
		moveTo(toOriginX(tileX), toOriginY(tileY));
	}

	public static int toOriginX(int tileX) {
		return Math.max(0, Math.min(tileX * TILE - GameCanvas.SCREEN_WIDTH / 2, mapWidth - GameCanvas.SCREEN_WIDTH));
	}

	public static int toOriginY(int tileY) {
		return Math.max(0, Math.min(tileY * TILE - GameCanvas.SCREEN_HEIGHT / 2, mapHeight - GameCanvas.SCREEN_HEIGHT));
	}

	/** Covers the screen from y with cols by rows cells of image id, behind everything when back. */
	public static void drawFrame(int id, int y, int cols, int rows, boolean back) {
		int w = GameCanvas.SCREEN_WIDTH / cols;
		int h = GameCanvas.SCREEN_HEIGHT / rows;
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				Draw.drawImageClip(id, x + i * w, y + j * h, 0, 0, w, h, 20, (byte) 0, back ? 0 : 1000);
			}
		}
	}
}
