/*
 * Tests for the world map and its minigame. winNextBattle jumps to stage 3, walks off its end into
 * the battle of stage 4, and beats every enemy to reach the world map (32). standOn sets the
 * hero's x and y to a place's coordinates. The checks cover entering places, the edges of the play
 * area, coming back mid-animation, the minigame's seeds, lives and score, and a fresh second
 * round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldMapTest extends GameTestBase {

	/** Hero 0 wins the battle of map 4 and reaches the world map. */
	void winBattle() {
		newGame(0);
		winNextBattle();
	}

	/** From play: walks off map 3 and wins the battle of map 4. */
	void winNextBattle() {
		GameData.stage = 3;
		// At map[1] the hero has walked off the end, so the transition (19) must begin within two
		// frames and play must resume on stage 4.
		GameData.player.x = canvas.game.map[1];
		framesUntil(19, 2);
		framesUntil(7, 200);
		assertEquals(4, GameData.stage);
		// Every actor is moved into reach with 1 hp, so one FIRE clears the battle and the world
		// map opens within 100 frames.
		for (int i = 0; i < canvas.game.actors.length; i++) {
			canvas.game.actors[i].x = GameData.player.x + GameData.player.width + 4;
			canvas.game.actors[i].hp = 1;
		}
		press(FIRE);
		framesUntil(32, 100);
	}

	/** Puts the hero on place i of the world map. */
	void standOn(int i) {
		canvas.mapHeroX = canvas.mapPlaces[i][0];
		canvas.mapHeroY = canvas.mapPlaces[i][1];
	}

	@Test
	public void enteringAnOpenPlaceLoadsItsMapAndAClosedOneDoesNothing() {
		winBattle();
		assertEquals(canvas.mapPlaces[0][0], canvas.mapHeroX);
		// Place 3 is closed, so FIRE leaves the world map state unchanged. Place 0 loads (state 1)
		// and returns to stage 0.
		standOn(3);
		press(FIRE);
		assertEquals(32, GameCanvas.state);
		standOn(0);
		press(FIRE);
		assertEquals(1, GameCanvas.state);
		framesUntil(7, 200);
		assertEquals(0, GameData.stage);
	}

	@Test
	public void theHeroStaysInThePlayAreaAndNothingIsEnteredOffAPlace() {
		winBattle();
		// Holding LEFT, then UP, for 60 frames from (60, 60) keeps x at 0 or more and y above 0.
		// findHitIndex returns -1 off every place, and FIRE then does nothing.
		canvas.mapHeroX = 60;
		canvas.mapHeroY = 60;
		canvas.keyPressed(LEFT);
		frames(60);
		canvas.keyReleased(LEFT);
		assertTrue(canvas.mapHeroX >= 0 && canvas.mapHeroX < 60);
		canvas.keyPressed(UP);
		frames(60);
		canvas.keyReleased(UP);
		assertTrue(canvas.mapHeroY > 0 && canvas.mapHeroY < 60);
		assertEquals(-1, canvas.findHitIndex());
		press(FIRE);
		assertEquals(32, GameCanvas.state);
	}

	@Test
	public void arrivingAfterLeavingDuringTheIdleAnimationDrawsTheHero() {
		winBattle();
		// The idle animation is set mid-way before leaving. The test has no assertion and passes
		// if 40 frames after returning paint without throwing.
		canvas.mapHeroMove = 5;
		frames(3);
		standOn(0);
		press(FIRE);
		framesUntil(7, 200);
		winNextBattle();
		frames(40);
	}

	@Test
	public void aSecondMinigameRoundStartsFresh() {
		winBattle();
		standOn(2);
		press(FIRE);
		framesUntil(26, 200);
		// Placing a kind-0 item just above the player on screen counts as catching a seed on the
		// next frame. The round is then ended by setting timeLeft to 1.
		canvas.items[0] = new short[]{(short) (Camera.x + 38), (short) (canvas.playerY - 20), 0, 0};
		frames(1);
		canvas.timeLeft = 1;
		framesUntil(7, 200);
		winNextBattle();
		standOn(2);
		press(FIRE);
		framesUntil(14, 200);
		// A second entry goes through state 14 with the round not started and item 0's field 2
		// reset to 0, and only then reaches the minigame (26).
		assertFalse(canvas.roundStarted);
		assertEquals(0, canvas.items[0][2]);
		framesUntil(26, 200);
	}

	@Test
	public void minigameCountsSeedsTakesLivesAndPaysTheScore() {
		winBattle();
		standOn(2);
		press(FIRE);
		framesUntil(26, 200);
		assertTrue(canvas.roundStarted);
		short[][] items = canvas.items;
		// A kind-0 item near the player raises seedCount to 1 and marks itself -1. A kind-1 item
		// below him takes a life, leaving 2. With timeLeft at 1 the round ends in state 15, adding
		// 5 to the score, and play resumes on stage 82.
		items[0] = new short[]{(short) (Camera.x + 38), (short) (canvas.playerY - 20), 0, 0};
		frames(1);
		assertEquals(1, canvas.seedCount);
		assertEquals(-1, items[0][2]);
		items[39] = new short[]{(short) (Camera.x + 40), (short) (canvas.playerY + 10), 1, 0};
		frames(1);
		assertEquals(2, canvas.lives);
		int score = GameData.player.score;
		canvas.timeLeft = 1;
		framesUntil(15, 60);
		assertEquals(score + 5, GameData.player.score);
		framesUntil(7, 200);
		assertEquals(82, GameData.stage);
	}
}
