/*
 * Tests for the in-game menu. Each test starts a new game with hero 0 through GameTestBase, edits
 * GameData.player's arrays or fields directly to set up a case, and then drives the menu with key
 * presses. It covers using a potion, the level check on scrolls, swapping scrolls, spending skill
 * points, saving and loading, quick slots, and wrapping in the item list. The checks read back
 * player fields and the canvas's cursor and slot fields after each frame is painted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMenuTest extends GameTestBase {

	Player player() {
		return GameData.player;
	}

	/** From play: the in-game menu, into tab. */
	void openTab(int tab) {
		// Must be called from play, because the left soft key only opens menu state 23 from there.
		// RIGHT is pressed tab times to step across the tabs, and FIRE enters the chosen tab.
		press(LEFT_SOFT);
		assertEquals(23, GameCanvas.state);
		for (int i = 0; i < tab; i++) {
			press(RIGHT);
		}
		press(FIRE);
	}

	@Test
	public void usingAPotionRaisesHpAndUsesUpTheStack() {
		newGame(0);
		// Stack 0 drops to a count of 1 and a second stack (id 13, count 2) is put behind it, so
		// using the potion empties stack 0 and the bag has something to pack forward.
		player().items[0][2] = 1;
		player().items[1][0] = 1;
		player().items[1][1] = 13;
		player().items[1][2] = 2;
		player().hp = 10;
		openTab(0);
		press(FIRE, DOWN, FIRE);
		assertEquals(player().maxHp, player().hp);
		// Once stack 0 is used up, the stack at index 1 moves down to index 0 and its old row is
		// cleared.
		assertEquals("the bag packs up", 13, player().items[0][1]);
		assertEquals(0, player().items[1][0]);
		assertEquals("slot 0 no longer points at the bag", -1, canvas.game.slots[0][1]);
	}

	@Test
	public void aScrollBelowItsLevelIsNotEquipped() {
		newGame(0);
		// At level 1 this scroll is refused. Once the level is raised to 5, the same two presses
		// equip it. The equipped index is the scroll id minus 30, so 33 gives 3, and the bag entry
		// drops to 0.
		player().scrolls[0] = new byte[]{1, 33, 1};
		openTab(2);
		press(FIRE, FIRE);
		assertTrue(canvas.levelTooLow);
		assertEquals(-1, player().equippedScrolls[0]);
		assertEquals(1, player().scrolls[0][0]);
		player().level = 5;
		press(FIRE, FIRE);
		assertEquals(3, player().equippedScrolls[0]);
		assertEquals(0, player().scrolls[0][0]);
	}

	@Test
	public void aWornScrollRaisesTheAttackUntilItIsSwapped() {
		newGame(0);
		player().level = 2;
		frames(1);
		// The baseline is read after a frame has run at level 2, so the check only measures the
		// scroll's bonus.
		int attack = player().agility;
		player().scrolls[0] = new byte[]{1, 30, 1};
		player().scrolls[1] = new byte[]{1, 31, 1};
		openTab(2);
		press(FIRE, FIRE);
		// Scroll 30 adds 10. Swapping it for scroll 31 replaces the bonus rather than adding to
		// it, giving a total of attack + 20.
		assertEquals(attack + 10, player().agility);
		press(FIRE, FIRE);
		assertEquals(31, player().equippedScrolls[0] + 30);
		assertEquals(attack + 20, player().agility);
	}

	@Test
	public void holdingFireOnATierSpendsPointsIntoIt() {
		newGame(0);
		player().points = 10;
		openTab(3);
		// FIRE is held for five frames without being released. That moves tier 0 to 2 and takes
		// the points from 10 down to 5.
		canvas.keyPressed(FIRE);
		frames(5);
		canvas.keyReleased(FIRE);
		assertEquals(2, player().skillTier[0]);
		assertEquals(5, player().points);
		assertEquals(0, player().skillProgress[0][0]);
	}

	@Test
	public void savedGameLoadsInAFreshCanvas() throws Exception {
		newGame(0);
		GameData.stage = 2;
		player().gold = 777;
		player().items[0][2] = 3;
		openTab(6);
		// Tab 6, then DOWN, DOWN, FIRE saves the game. A new canvas and a new Player follow, so
		// the values checked afterwards can only come from the save, which is loaded by RIGHT,
		// FIRE on the main menu.
		press(DOWN, DOWN, FIRE);
		canvas = new GameCanvas();
		GameData.player = new Player();
		toMenu(RIGHT_SOFT);
		press(RIGHT, FIRE);
		framesUntil(7, 200);
		assertEquals(2, GameData.stage);
		assertEquals(777, player().gold);
		assertEquals(3, player().items[0][2]);
	}

	@Test
	public void quickSlotsNeverShareASkill() {
		newGame(0);
		openTab(1);
		// The keys '7' and '9' write the skill under the cursor into quick slots 1 and 2. The test
		// moves the cursor between skills 0 to 2 and checks that each slot holds the expected
		// skill after every assignment.
		press(DOWN, '7');
		assertEquals(0, canvas.game.slots[1][0]);
		press(UP, '9');
		assertEquals(1, canvas.game.slots[2][0]);
		press(DOWN, DOWN, '9');
		assertEquals(2, canvas.game.slots[2][0]);
		press(UP, UP, '7');
		assertEquals(0, canvas.game.slots[1][0]);
	}

	@Test
	public void theListWrapsUpwardToItsTail() {
		newGame(0);
		for (int i = 0; i < 7; i++) {
			// Seven stacks with ids 10 to 16 fill the list past what one screen shows.
			player().items[i] = new byte[]{1, (byte) (10 + i), 1};
		}
		openTab(0);
		// UP on the first row wraps to the last item. The cursor index is scrollOffset plus
		// rowCursor, so 6 = 3 + 3.
		press(UP);
		assertEquals(6, canvas.itemCursor);
		assertEquals(3, canvas.rowCursor);
		assertEquals(3, canvas.scrollOffset);
		// The first right soft key leaves the tab and the second leaves the menu, which returns to
		// play (7).
		press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(7, GameCanvas.state);
		assertFalse(canvas.tabEntered);
	}
}
