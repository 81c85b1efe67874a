import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryTest extends GameTestBase {

	GameData game() {
		return canvas.game;
	}

	/** Walks off the end of the map before it, so the map loads as in play. */
	void goToMap(int stage) {
		GameData.stage = (byte) (stage - 1);
		GameData.player.x = game().map[1];
		framesUntil(19, 2);
		framesUntil(7, 200);
		assertEquals(stage, GameData.stage);
	}

	/** Puts the player beside person i. */
	void walkTo(int i) {
		GameData.player.x = game().mapObjects[i][0] - 10;
	}

	/** Fire turns the page until the dialog reaches another entry or ends. */
	void pageOn() {
		int cursor = GameCanvas.cursor;
		for (int i = 0; i < 10 && GameCanvas.state == 10 && GameCanvas.cursor == cursor; i++) {
			press(FIRE);
			frames(5);
		}
	}

	@Test
	public void heroZeroTalksPagesAndTheStepApplies() {
		newGame(0);
		walkTo(0);
		press(FIRE);
		assertEquals(10, GameCanvas.state);
		assertEquals(0, GameCanvas.dialogGroup);
		pageOn();
		assertEquals("the first of two entries only turns the page", 1, GameCanvas.cursor);
		assertEquals(10, GameCanvas.state);
		assertEquals(0, game().quests[0][11]);
		pageOn();
		assertEquals(7, GameCanvas.state);
		assertEquals(-1, game().quests[0][11]);
		assertEquals(-1, game().quests[1][1]);
	}

	@Test
	public void heroOneIsSpokenToOnTouchAndItsOwnStepsApply() {
		newGame(1);
		GameData.player.x = 150;
		canvas.keyPressed(RIGHT);
		framesUntil(10, 20);
		canvas.keyReleased(RIGHT);
		assertEquals(45, GameCanvas.dialogGroup);
		pageOn();
		pageOn();
		assertEquals(7, GameCanvas.state);
		assertEquals(-1, game().quests[0][11]);

		walkTo(0);
		press(FIRE);
		assertEquals("the end of a dialog stops talking until the next map", 7, GameCanvas.state);
		goToMap(14);
		walkTo(1);
		press(FIRE);
		assertEquals(46, GameCanvas.dialogGroup);
		pageOn();
		assertEquals("applyDialogEvent, not applyResult", 1, game().quests[0][11]);
		assertEquals(0, canvas.eventFlags[4][3]);
	}

	/** Hero 0's group 5 asks for 500 gold. */
	void openLoanChoice(int gold) {
		newGame(0);
		goToMap(5);
		GameData.player.gold = gold;
		walkTo(4);
		press(FIRE);
		pageOn();
		assertEquals(12, GameCanvas.state);
	}

	@Test
	public void choiceWithEnoughGoldPays() {
		openLoanChoice(600);
		press(UP, DOWN);
		press(FIRE);
		assertEquals(9, GameCanvas.dialogGroup);
		assertEquals(100, GameData.player.gold);
		assertEquals(1, game().quests[2][11]);
	}

	@Test
	public void choiceWithoutEnoughGoldIsRefused() {
		openLoanChoice(400);
		press(FIRE);
		assertEquals(10, GameCanvas.dialogGroup);
		assertEquals(400, GameData.player.gold);
	}

	@Test
	public void theStoryEndRollsTheCreditsThenTheMenu() {
		newGame(0);
		game().startDialog(74);
		pageOn();
		assertEquals(18, GameCanvas.state);
		framesUntil(2, 120);
	}
}
