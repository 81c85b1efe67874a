/*
 * Plays the story dialogs and checks them. The frames override records every dialog group that
 * opens (state 10), in order. talkTo, read, pageOn, walkOn, nextMap, arrive and winAndEnter move
 * the hero through maps, battles and world-map places. theEnd compares the recorded groups with
 * the expected list and waits for the end credits (18) to give way to the menu. Other tests check
 * paging, choices that cost gold, and what a refused choice leads to.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StoryTest extends GameTestBase {

	/** The dialog groups in the order they started. */
	List<Integer> started = new ArrayList<Integer>();

	GameData game() {
		return canvas.game;
	}

	Player player() {
		return GameData.player;
	}

	@Override
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			super.frames(1);
			// A group is added only when it differs from the last one recorded. A dialog that
			// stays open over many frames is therefore recorded once, and so is a group that
			// restarts right after itself.
			if (GameCanvas.state == 10 && (started.isEmpty() || started.get(started.size() - 1) != GameCanvas.dialogGroup)) {
				started.add((int) GameCanvas.dialogGroup);
			}
		}
	}

	/** Fire turns the page until the dialog reaches another entry or ends. */
	void pageOn() {
		int cursor = GameCanvas.cursor;
		// Stops after 10 presses, when the dialog closes, or when the cursor moves on to another
		// entry.
		for (int i = 0; i < 10 && GameCanvas.state == 10 && GameCanvas.cursor == cursor; i++) {
			press(FIRE);
			frames(5);
		}
	}

	/** Fire pages on through the dialog and any that follows it at once. */
	void read() {
		// After the dialog closes, two more frames run so that a dialog opening straight after it
		// puts the state back to 10 and the loop carries on. The loop gives up after 100 rounds.
		for (int i = 0; i < 100 && GameCanvas.state == 10; i++) {
			press(FIRE);
			frames(5);
			if (GameCanvas.state != 10) {
				frames(2);
			}
		}
	}

	/** Beside person i: one who speaks on touch starts, another is spoken to with fire. */
	void talkTo(int i) {
		// hp is set high so that enemies nearby cannot end the run. The hero is placed 10 px left
		// of the person's x. When the person's field 3 is 1, the dialog starts on touch within one
		// frame; any other value needs FIRE.
		player().hp = 1000;
		player().x = game().mapObjects[i][0] - 10;
		if (game().mapObjects[i][3] == 1) {
			frames(1);
		} else {
			press(FIRE);
		}
		read();
	}

	/** The walk the story set going goes on until the next person speaks. */
	void walkOn() {
		// Play runs for up to 200 frames until the story's walk ends in a dialog, which read then
		// pages through.
		for (int i = 0; i < 200 && GameCanvas.state == 7; i++) {
			frames(1);
		}
		read();
	}

	void arrive(int stage) {
		// Waits up to 400 frames for play (7) on the given stage, which covers loading screens and
		// battles in between.
		for (int i = 0; i < 400 && !(GameCanvas.state == 7 && GameData.stage == stage); i++) {
			frames(1);
		}
		assertEquals(stage, GameData.stage);
		assertEquals(7, GameCanvas.state);
	}

	/** Walks off the end of the map, so the next one loads as in play. */
	void nextMap() {
		// Standing at map[1] walks the hero off the right end, and the following stage loads.
		player().x = game().map[1];
		arrive(GameData.stage + 1);
	}

	/** Beats the battle map's enemy, then enters place i of the world map. */
	void winAndEnter(int i) {
		// The hero stands 60 px from the end with the first enemy in reach at 1 hp, so one FIRE
		// wins and the world map (32) follows. The hero is then set on place i, whose field 2
		// gives the stage that FIRE loads.
		player().x = game().map[1] - 60;
		game().actors[0].x = player().x + player().width + 4;
		game().actors[0].hp = 1;
		press(FIRE);
		framesUntil(32, 100);
		canvas.mapHeroX = canvas.mapPlaces[i][0];
		canvas.mapHeroY = canvas.mapPlaces[i][1];
		press(FIRE);
		arrive(canvas.mapPlaces[i][2]);
	}

	void theEnd(Integer... groups) {
		assertEquals(Arrays.asList(groups), started);
		assertEquals(18, GameCanvas.state);
		framesUntil(2, 200);
	}

	@Test
	public void heroZeroTalksPagesAndTheStepApplies() {
		newGame(0);
		// Group 0 has two entries. The quest fields at [0][11] and [1][1] only change to -1 once
		// the last entry is paged past, and FIRE afterwards does not reopen the dialog.
		player().x = game().mapObjects[0][0] - 10;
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
		press(FIRE);
		assertEquals("a dialog had is not started again", 7, GameCanvas.state);
	}

	@Test
	public void heroZeroPlaysTheStoryToTheEndCredits() {
		newGame(0);
		talkTo(0);
		nextMap();
		talkTo(1);
		nextMap();
		talkTo(3);
		nextMap();
		talkTo(4);
		talkTo(6);
		press(FIRE);
		read();
		nextMap();
		talkTo(10);
		talkTo(11);
		winAndEnter(4);
		talkTo(8);
		talkTo(12);
		walkOn();
		arrive(6);
		talkTo(14);
		winAndEnter(7);
		talkTo(13);
		talkTo(17);
		walkOn();
		arrive(12);
		talkTo(15);
		talkTo(7);
		talkTo(18);
		winAndEnter(6);
		talkTo(21);
		talkTo(19);
		talkTo(22);
		walkOn();
		arrive(10);
		winAndEnter(8);
		player().gold = 1000;
		talkTo(23);
		press(FIRE);
		read();
		talkTo(24);
		talkTo(31);
		talkTo(32);
		talkTo(33);
		talkTo(25);
		arrive(16);
		talkTo(34);
		talkTo(26);
		winAndEnter(1);
		talkTo(27);
		talkTo(29);
		talkTo(2);
		talkTo(35);
		nextMap();
		winAndEnter(9);
		talkTo(28);
		walkOn();
		walkOn();
		talkTo(37);
		// The dialog groups expected for hero 0 from the first talk to the credits, in the order
		// they opened.
		theEnd(0, 2, 3, 4, 5, 9, 43, 46, 47, 48, 76, 50, 51, 52, 77, 80, 53, 54, 55, 56, 57, 58, 81, 59, 60, 83, 62, 63,
				64, 65, 66, 84, 67, 68, 69, 70, 85, 71, 72, 73, 86, 74);
	}

	@Test
	public void heroOnePlaysTheStoryToTheEndCredits() {
		newGame(1);
		talkTo(0);
		nextMap();
		talkTo(1);
		winAndEnter(4);
		talkTo(3);
		nextMap();
		winAndEnter(7);
		player().gold = 500;
		talkTo(4);
		press(FIRE);
		read();
		talkTo(9);
		talkTo(6);
		talkTo(10);
		talkTo(12);
		nextMap();
		talkTo(13);
		winAndEnter(5);
		talkTo(15);
		talkTo(16);
		walkOn();
		arrive(8);
		winAndEnter(8);
		player().gold = 500;
		talkTo(21);
		press(FIRE);
		read();
		talkTo(22);
		talkTo(11);
		talkTo(23);
		talkTo(24);
		talkTo(18);
		nextMap();
		talkTo(25);
		winAndEnter(6);
		talkTo(20);
		nextMap();
		winAndEnter(0);
		talkTo(26);
		theEnd(45, 46, 47, 48, 49, 51, 52, 53, 54, 55, 56, 57, 74, 58, 59, 62, 61, 63, 75, 64, 65, 76, 66);
	}

	@Test
	public void heroOneGroup58PaysOnlyWhenGiven() {
		newGame(1);
		player().gold = 500;
		// Group 58 ends in a choice. DOWN then FIRE picks the second option, which leads to group
		// 60 and keeps the 500 gold. Starting 58 again and pressing FIRE at the choice (state 12)
		// leads to group 59, takes all 500 gold, and sets quest [7][11] to 1.
		game().startDialog(58);
		read();
		press(DOWN, FIRE);
		assertEquals(60, GameCanvas.dialogGroup);
		assertEquals(500, player().gold);
		read();
		game().startDialog(58);
		read();
		assertEquals(12, GameCanvas.state);
		press(FIRE);
		assertEquals(59, GameCanvas.dialogGroup);
		assertEquals(0, player().gold);
		read();
		assertEquals(1, game().quests[7][11]);
	}

	@Test
	public void choiceWithoutEnoughGoldIsRefusedAndAskedAgain() {
		newGame(0);
		// Three map moves bring hero 0 to stage 3, where person 6 asks for a choice. With 400
		// gold, FIRE leads to group 10 and no gold is taken. After it is read, FIRE starts group 5
		// again.
		nextMap();
		nextMap();
		nextMap();
		player().gold = 400;
		talkTo(6);
		assertEquals(12, GameCanvas.state);
		press(FIRE);
		assertEquals(10, GameCanvas.dialogGroup);
		assertEquals(400, player().gold);
		read();
		press(FIRE);
		assertEquals(5, GameCanvas.dialogGroup);
	}
}
