import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images by id (the resource "/id.png") and the queue of layered draw commands. Every queued call
 * takes its layer last; GameCanvas.flushSprites sorts spriteOrder by spriteLayer and draws
 * each command with drawSprite(Graphics, index).
 */
public final class Draw {

	static final int MAX_SPRITES = 1024;

	static final byte IMAGE = 0;
	static final byte IMAGE_CLIP = 1;
	static final byte STRING = 2;
	static final byte RECT = 3;
	static final byte ARC = 4;
	static final byte LINE = 5;

	/** Sprite.TRANS_NONE, TRANS_MIRROR, TRANS_MIRROR_ROT180 and TRANS_ROT180. */
	static final int[] TRANSFORMS = {0, 2, 1, 3};

	static Image[] images = new Image[128];

	public static int spriteCount;
	public static int[] spriteOrder = new int[MAX_SPRITES];
	public static int[] spriteLayer = new int[MAX_SPRITES];
	static byte[] spriteKind = new byte[MAX_SPRITES];
	static int[][] spriteArgs = new int[MAX_SPRITES][11];
	static String[] spriteText = new String[MAX_SPRITES];

	public static Image getImage(int id) {
		if (images[id] == null) {
			load(id);
		}
		return images[id];
	}

	public static void load(int id) {
		try {
			images[id] = Image.createImage("/" + id + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void release() {
		images = new Image[images.length];
	}

	public static int toUnsigned(byte b) {
		return b & 0xff;
	}

	public static void resetEffects() {
		spriteCount = 0;
	}

	/**
	 * Boxes stand on their y: each one covers x to x + w and y - h to y.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 - h1 < y2 && y2 - h2 < y1;
	}

	private static int[] add(byte kind, int layer) {
		if (spriteCount >= MAX_SPRITES) {
			return new int[11];
		}
		int i = spriteCount++;
		spriteOrder[i] = i;
		spriteLayer[i] = layer;
		spriteKind[i] = kind;
		spriteText[i] = null;
		return spriteArgs[i];
	}

	private static void set(int[] a, int id, int x, int y, int sx, int sy, int w, int h, int anchor, int transform) {
		a[0] = id;
		a[1] = x;
		a[2] = y;
		a[3] = sx;
		a[4] = sy;
		a[5] = w;
		a[6] = h;
		a[7] = anchor;
		a[8] = transform;
	}

	public static void drawImage(int id, int x, int y, int anchor, byte transform, int layer) {
		set(add(IMAGE, layer), id, x, y, 0, 0, 0, 0, anchor, transform);
	}

	public static void drawImageClip(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte transform, int layer) {
		set(add(IMAGE_CLIP, layer), id, x, y, sx, sy, w, h, anchor, transform);
	}

	/** A region given as {x, y, w, h}. */
	public static void drawFrame(int id, int x, int y, byte[] frame, int anchor, byte transform, int layer) {
		drawImageClip(id, x, y, frame[0], frame[1], frame[2], frame[3], anchor, transform, layer);
	}

	/** A region given as {x, y, w, h}. */
	public static void drawSprite(int id, int x, int y, short[] frame, int anchor, byte transform, int layer) {
		drawImageClip(id, x, y, frame[0], frame[1], frame[2], frame[3], anchor, transform, layer);
	}

	/**
	 * A sprite made of parts (regions {x, y, w, h} of one image): the layout holds five numbers a
	 * part, {part, dx, dy, layer added, transform}; a flip mirrors every part.
	 */
	public static void drawCompositeSprite(byte id, int x, int y, boolean flip, short[][] parts, short[] layout, int layer) {
		for (int i = 0; i + 4 < layout.length; i += 5) {
			drawSprite(id, x + layout[i + 1], y + layout[i + 2], parts[layout[i]], 20, (byte) (flip ? 1 : layout[i + 4]), layer + layout[i + 3]);
		}
	}

	public static void drawString(byte kind, String text, int x, int y, int anchor, int color, int layer) {
		int[] a = add(STRING, layer);
		set(a, kind, x, y, 0, 0, 0, 0, anchor, color);
		spriteText[spriteCount - 1] = text;
	}

	public static void drawRect(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int layer) {
		set(add(RECT, layer), kind, x, y, fill ? 1 : 0, 0, w, h, anchor, color);
	}

	/** Kind 0: a rounded rectangle with arc sizes a1, a2; kind 2: an arc from angle a1 over a2. */
	public static void drawArc(byte kind, int x, int y, int w, int h, int a1, int a2, boolean fill, int anchor, int color, int layer) {
		int[] a = add(ARC, layer);
		set(a, kind, x, y, a1, a2, w, h, anchor, color);
		a[9] = fill ? 1 : 0;
	}

	public static void drawLine(byte kind, int x1, int y1, int x2, int y2, int anchor, int color, int layer) {
		set(add(LINE, layer), kind, x1, y1, x2, y2, 0, 0, anchor, color);
	}

	/** Draws queued command i. */
	public static void drawSprite(Graphics g, int i) {
		int[] a = spriteArgs[i];
		switch (spriteKind[i]) {
		case IMAGE:
			Image img = getImage(a[0]);
			if (img != null) {
				drawRegion(g, a[0], a[1], a[2], 0, 0, img.getWidth(), img.getHeight(), a[7], a[8]);
			}
			break;
		case IMAGE_CLIP:
			drawRegion(g, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8]);
			break;
		case STRING:
			drawString(g, spriteText[i], a[1], a[2], a[7], a[8]);
			break;
		case RECT:
			g.setColor(a[8]);
			if (a[3] == 1) {
				g.fillRect(a[1], a[2], a[5], a[6]);
			} else {
				g.drawRect(a[1], a[2], a[5], a[6]);
			}
			break;
		case ARC:
			g.setColor(a[8]);
			if (a[0] == 0) {
				if (a[9] == 1) {
					g.fillRoundRect(a[1], a[2], a[5], a[6], a[3], a[4]);
				} else {
					g.drawRoundRect(a[1], a[2], a[5], a[6], a[3], a[4]);
				}
			} else if (a[9] == 1) {
				g.fillArc(a[1], a[2], a[5], a[6], a[3], a[4]);
			} else {
				g.drawArc(a[1], a[2], a[5], a[6], a[3], a[4]);
			}
			break;
		case LINE:
			g.setColor(a[8]);
			g.drawLine(a[1], a[2], a[3], a[4]);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a region of image id at once; transform 1 mirrors it, 2 flips it upside down and 3 does
	 * both. A region reaching past the image is cut to it.
	 */
	public static void drawRegion(Graphics g, int id, int x, int y, int sx, int sy, int w, int h, int anchor, int transform) {
		Image img = getImage(id);
		if (img == null) {
			return;
		}
		w = Math.min(w, img.getWidth() - sx);
		h = Math.min(h, img.getHeight() - sy);
		if (w <= 0 || h <= 0) {
			return;
		}
		g.drawRegion(img, sx, sy, w, h, TRANSFORMS[transform & 3], x, y, anchor);
	}

	public static void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}
}
