/*
 * Checks the boot sequence: splash -3, then -2 waiting for FIRE, loading -1, state 22, and the
 * music question 33, where the right soft key reaches the menu with sound off.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTestBase {

	@Test
	public void bootShowsSplashesLoadingAndMusicQuestionThenMenu() {
		assertEquals(-3, GameCanvas.state);
		frames(20);
		assertEquals(-2, GameCanvas.state);
		press(FIRE);
		assertEquals(-1, GameCanvas.state);
		frames(20);
		assertEquals(22, GameCanvas.state);
		frames(7);
		assertEquals(33, GameCanvas.state);
		press(RIGHT_SOFT);
		assertEquals(2, GameCanvas.state);
		assertEquals(false, GameCanvas.soundOn);
	}
}
