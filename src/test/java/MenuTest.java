/*
 * Tests for the main menu and its screens: the six-entry menu ring, help pages, about, the sound
 * setting, and exit. Each test boots to the menu with toMenu. The answer key there sets the sound
 * flag: FIRE turns sound on and the right soft key turns it off. drawn then checks painted regions
 * of the off-screen image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends GameTestBase {

	/**
	 * Returns true as soon as any pixel in the rectangle is non-black. The upper bounds x1 and y1
	 * are exclusive, and pixel masks off alpha before the test.
	 */
	boolean drawn(int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if (pixel(x, y) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void menuCyclesSixEntriesBothWays() {
		toMenu(RIGHT_SOFT);
		press('6', '6');
		// Two presses of '6' from entry 0 reach 2. Three presses of LEFT from 2 wrap to 5, and
		// RIGHT from 5 wraps to 0, which shows the ring has six entries.
		assertEquals(2, GameCanvas.menuIndex);
		press(LEFT, LEFT, LEFT);
		assertEquals(5, GameCanvas.menuIndex);
		press(RIGHT);
		assertEquals(0, GameCanvas.menuIndex);
	}

	@Test
	public void helpTurnsPagesAndStopsAtTheEnds() {
		toMenu(RIGHT_SOFT);
		// Entry 2 opens help (state 5). sceneTick holds the page number and stays within 0 and 1,
		// so '4' on page 0 and a second '6' on page 1 change nothing.
		press('6', '6', FIRE);
		assertEquals(5, GameCanvas.state);
		// The two arrow areas lie on either side of x = 120 in rows 200 to 214.
		assertFalse("no << on the first page", drawn(100, 200, 119, 215));
		assertTrue(">> on the first page", drawn(121, 200, 140, 215));
		press('4');
		assertEquals(0, GameCanvas.sceneTick);
		press('6', '6');
		assertEquals(1, GameCanvas.sceneTick);
		assertTrue(drawn(100, 200, 119, 215));
		assertFalse("no >> on the last page", drawn(121, 200, 140, 215));
		press(RIGHT_SOFT);
		assertEquals(2, GameCanvas.state);
	}

	@Test
	public void aboutShowsItsLinesAndGoesBack() {
		toMenu(RIGHT_SOFT);
		press('6', '6', '6', FIRE);
		assertEquals(6, GameCanvas.state);
		assertTrue(drawn(60, 25, 180, 140));
		press(LEFT_SOFT);
		assertEquals(2, GameCanvas.state);
	}

	@Test
	public void settingsToggleSoundBothWays() {
		toMenu(FIRE);
		assertTrue(GameCanvas.soundOn);
		// Two presses of '4' from entry 0 wrap to entry 4, which opens settings (state 4). Each
		// FIRE there flips the sound flag.
		press('4', '4', FIRE);
		assertEquals(4, GameCanvas.state);
		press(FIRE);
		assertFalse(GameCanvas.soundOn);
		press(FIRE);
		assertTrue(GameCanvas.soundOn);
		press(RIGHT_SOFT);
		assertEquals(2, GameCanvas.state);
	}

	@Test
	public void exitShowsTheCreditLineThenEndsTheMidlet() {
		toMenu(RIGHT_SOFT);
		// One press of '4' wraps to entry 5, the exit screen (state 21).
		press('4', FIRE);
		assertEquals(21, GameCanvas.state);
		assertTrue(drawn(40, 40, 200, 60));
		// running is set to true by hand so the test can watch it fall back to false once the exit
		// screen has run for 31 frames.
		GameMIDlet.instance.running = true;
		frames(31);
		assertFalse(GameMIDlet.instance.running);
	}
}
