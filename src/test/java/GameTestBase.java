import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator headless once, then GameMIDlet as the phone does; each test stops the
 * frame loop and drives the canvas itself: keyPressed, and paint onto an off-screen Image.
 */
public abstract class GameTestBase {

	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static boolean started;
	static GameMIDlet midlet;
	GameCanvas canvas;
	Image screen;

	@Before
	public void startGame() throws Exception {
		if (!started) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[0]);
			started = true;
		}
		GameData.player = new Player();
		midlet = new GameMIDlet();
		midlet.startApp();
		midlet.destroyApp(true);
		Thread.sleep(2 * GameMIDlet.FRAME_TIME);
		canvas = midlet.canvas;
		screen = Image.createImage(GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		GameCanvas.setScene((byte) -3);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			Graphics g = screen.getGraphics();
			canvas.paint(g);
		}
	}

	void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			canvas.keyPressed(keys[i]);
			canvas.keyReleased(keys[i]);
			frames(1);
		}
	}

	/** Boot to the main menu, answering the music question with key. */
	void toMenu(int key) {
		GameCanvas.setScene((byte) -3);
		frames(3 * 20 + 8);
		press(key);
	}

	/** From the main menu: a new game with hero, up to play. */
	void newGame(int hero) {
		toMenu(RIGHT_SOFT);
		press(FIRE);
		if (GameData.heroType != hero) {
			press('6');
		}
		press(FIRE);
		framesUntil(7, 200);
	}

	void framesUntil(int state, int most) {
		for (int i = 0; i < most && GameCanvas.state != state; i++) {
			frames(1);
		}
		org.junit.Assert.assertEquals(state, GameCanvas.state);
	}

	int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
