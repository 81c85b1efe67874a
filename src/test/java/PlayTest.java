/*
 * Tests for play: starting a game, walking, jumping, attacking, moving to the next map, death,
 * pausing, levelling up, skill tiers, enemy contact and the camera. Each test starts with newGame.
 * It then places the hero or canvas.game.actors[0] by setting x directly and reads the player
 * fields after painted frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameTestBase {

	Player player() {
		return GameData.player;
	}

	@Test
	public void newGameStartsEachHeroOnItsMapWithPotions() {
		newGame(0);
		assertEquals(0, GameData.stage);
		assertEquals(1, player().level);
		assertEquals(player().maxHp, player().hp);
		// A new hero 0 starts on stage 0 with a stack of item 10 holding 5. Hero 1 starts on stage
		// 13 instead.
		assertEquals(10, player().items[0][1]);
		assertEquals(5, player().items[0][2]);
		newGame(1);
		assertEquals(13, GameData.stage);
		assertEquals(1, GameData.heroType);
	}

	@Test
	public void walkJumpAndAnAttackThatBeatsAnEnemy() {
		newGame(0);
		int x = player().x;
		// '6' is held for five frames to walk right. After release the player's own state field
		// reads 9.
		canvas.keyPressed('6');
		frames(5);
		canvas.keyReleased('6');
		assertTrue(player().x > x);
		assertEquals(9, player().state);
		press('2');
		// Smaller y is higher, so right after '2' the hero is above GROUND. Twenty frames later he
		// is back on it.
		assertTrue(player().y < GameData.GROUND);
		frames(20);
		assertEquals(GameData.GROUND, player().y);

		Actor enemy = canvas.game.actors[0];
		// The enemy stands 4 px past the hero's right edge, close enough for a single FIRE to
		// reach it. Its hp of 5 dies in one hit, which pays experience and gold.
		enemy.x = player().x + player().width + 4;
		enemy.hp = 5;
		int gold = player().gold;
		press(FIRE);
		assertEquals(0, enemy.hp);
		assertTrue(player().exp > 0);
		assertTrue(player().gold > gold);
	}

	@Test
	public void walkingOffTheEndLoadsTheNextMap() {
		newGame(0);
		// map[1] is the right end of the map. Starting one px short of width from it, two frames
		// of walking push the hero past the end, into the transition state 19 and then back to
		// play on stage 1.
		player().x = canvas.game.map[1] - player().width - 1;
		canvas.keyPressed('6');
		frames(2);
		assertEquals(19, GameCanvas.state);
		for (int i = 0; i < 100 && GameCanvas.state != 7; i++) {
			frames(1);
		}
		assertEquals(7, GameCanvas.state);
		assertEquals(1, GameData.stage);
	}

	@Test
	public void deathOffersRetryOrTheTitle() {
		newGame(0);
		player().hp = 0;
		// With hp at 0, the game-over prompt (state 20) must appear within 60 frames.
		for (int i = 0; i < 60 && GameCanvas.state != 20; i++) {
			frames(1);
		}
		assertEquals(20, GameCanvas.state);
		// UP then FIRE picks retry. That loads (state 1) and returns to stage 0 at full hp.
		press(UP, FIRE);
		assertEquals(1, GameCanvas.state);
		for (int i = 0; i < 200 && GameCanvas.state != 7; i++) {
			frames(1);
		}
		assertEquals(0, GameData.stage);
		assertEquals(player().maxHp, player().hp);

		player().hp = 0;
		for (int i = 0; i < 60 && GameCanvas.state != 20; i++) {
			frames(1);
		}
		// the prompt opens with 否 picked: updateAndDraw counts sceneTick once more after setScene
		press(FIRE);
		// FIRE alone picks the other choice. It leads through state 17 to the main menu (2) after
		// eight frames.
		assertEquals(17, GameCanvas.state);
		frames(8);
		assertEquals(2, GameCanvas.state);
	}

	@Test
	public void leavingTheScreenPausesPlay() {
		newGame(0);
		// hideNotify pauses play (state 9). FIRE is ignored while paused, and only the right soft
		// key resumes.
		canvas.hideNotify();
		assertEquals(9, GameCanvas.state);
		press(FIRE);
		assertEquals(9, GameCanvas.state);
		press(RIGHT_SOFT);
		assertEquals(7, GameCanvas.state);
	}

	@Test
	public void levelUpRaisesHpAndMpAndGivesTenPointsOnce() {
		newGame(0);
		int maxHp = player().maxHp, maxMp = player().maxMp;
		// With exp at 99, the experience from one kill crosses into level 2.
		player().exp = 99;
		Actor enemy = canvas.game.actors[0];
		enemy.x = player().x + player().width + 4;
		enemy.hp = 1;
		press(FIRE);
		assertEquals(2, player().level);
		assertTrue(player().maxHp > maxHp && player().maxMp > maxMp);
		assertEquals(10, player().points);
		// Calling applyLevel again with the same level after raising a tier must keep points at
		// 10. The 10 points come only from the level change.
		player().skillTier[1]++;
		player().applyLevel(player().level);
		assertEquals("a tier gain gives no points", 10, player().points);
	}

	@Test
	public void tiersRaiseTheAttackAndTheDefence() {
		newGame(0);
		Actor enemy = canvas.game.actors[0];
		enemy.x = player().x + player().width + 4;
		enemy.hp = 100;
		press(FIRE);
		// Damage from one swing at tier 0 is the baseline. Tier 0 is then set to 3, and
		// applyLevel(1) recomputes the stats before the second swing.
		int plain = 100 - enemy.hp;
		player().skillTier[0] = 3;
		player().applyLevel(1);
		enemy.hp = 100;
		frames(8);
		press(FIRE);
		assertTrue(100 - enemy.hp > plain);

		// The enemy overlaps the hero with power 20, and a hurtTimer of 0 lets it hit on the next
		// frame. The hp lost over 16 frames with tier 1 at 5 must be less than that single
		// baseline hit.
		enemy.x = player().x;
		enemy.power = 20;
		enemy.hurtTimer = 0;
		int hp = player().hp;
		frames(1);
		int hurt = hp - player().hp;
		player().skillTier[1] = 5;
		player().applyLevel(1);
		player().hp = hp;
		frames(16);
		assertTrue(hp - player().hp < hurt);
	}

	@Test
	public void anEnemyThatReachesAStandingHeroHurtsHim() {
		newGame(0);
		// An enemy placed 20 px ahead has to close the gap and hurt a standing hero within 20
		// frames.
		canvas.game.actors[0].x = player().x + player().width + 20;
		int hp = player().hp;
		frames(20);
		assertTrue(player().hp < hp);
	}

	@Test
	public void cameraStaysInsideTheMap() {
		newGame(0);
		player().x = 0;
		frames(1);
		// The camera is clamped at both ends. At the left it stops at 0, and near the right it
		// stops at map[1] - SCREEN_WIDTH.
		assertEquals(0, Camera.x);
		player().x = canvas.game.map[1] - 100;
		frames(1);
		assertEquals(canvas.game.map[1] - GameCanvas.SCREEN_WIDTH, Camera.x);
	}
}
