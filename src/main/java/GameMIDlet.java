/*
 * Drives the game's frames: startApp puts the canvas on screen and starts one thread, whose loop
 * repaints, waits for the paint to finish, then sleeps out the rest of FRAME_TIME; clearing
 * running ends the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows GameCanvas and repaints it every FRAME_TIME milliseconds.
 */
public final class GameMIDlet extends MIDlet implements Runnable {

	static final int FRAME_TIME = 80;

	static GameMIDlet instance;
	GameCanvas canvas;
	boolean running;

	public GameMIDlet() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
		// The flag keeps a second startApp from starting a second loop thread.
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			canvas.repaint();
			canvas.serviceRepaints();
			// A frame that took 30 ms sleeps 50; one that took 100 gives -20, so it sleeps 1 ms.
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
