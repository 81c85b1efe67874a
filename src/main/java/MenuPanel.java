/*
 * Plays one MIDI tune at a time: playMusic closes the tune playing before it opens the next, and a
 * failed open leaves no player held.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music: tune n is the resource "/n.mid", played in a loop.
 */
public final class MenuPanel {

	Player player;

	public void playMusic(int n) {
		stopMusic();
		try {
			InputStream is = getClass().getResourceAsStream("/" + n + ".mid");
			player = Manager.createPlayer(is, "audio/midi");
			// A loop count of -1 repeats the tune until it is closed.
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			player = null;
		}
	}

	public void stopMusic() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public void release() {
		stopMusic();
	}
}
