/*
 * Tests for trading with hero 0's shopkeeper. openShop starts a new game, sets the stage, gold and
 * hero position, and opens the shop (state 25). Key presses then buy or sell, and the checks read
 * back gold, bag stacks, quick slot 0 and the price text. The prices shown are a potion bought at
 * 50, a potion sold at 25, item 11 sold at 75, and armour 50 sold at 125.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest extends GameTestBase {

	Player player() {
		return GameData.player;
	}

	/** Hero 0's shopkeeper stands on map 1. */
	void openShop(int gold) {
		newGame(0);
		// Only the stage number is changed before FIRE. The hero at x = 110 must be standing next
		// to the shopkeeper for FIRE to open the shop, and tradeMode starts at -1.
		GameData.stage = 1;
		player().gold = gold;
		player().x = 110;
		press(FIRE);
		assertEquals(25, GameCanvas.state);
		assertEquals(-1, canvas.tradeMode);
	}

	@Test
	public void buyAPotionThenSellIt() {
		openShop(100);
		// Buying takes 50 gold (100 becomes 50) and raises the potion count from 5 to 6. Selling
		// the potion back gives 25, which brings the gold to 75.
		press(FIRE, FIRE, FIRE);
		assertEquals(50, player().gold);
		assertEquals(6, player().items[0][2]);
		press(RIGHT_SOFT, RIGHT, FIRE, FIRE, FIRE);
		assertEquals(75, player().gold);
		assertEquals(5, player().items[0][2]);
		press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(7, GameCanvas.state);
	}

	@Test
	public void tooLittleGoldOpensNoPopup() {
		openShop(40);
		// 40 gold is below the 50 price, so no popup opens and the gold stays the same.
		press(FIRE, FIRE);
		assertFalse(canvas.popupOpen);
		assertEquals(40, player().gold);
	}

	@Test
	public void aFullBagShowsTheTipAtTheReservedTail() {
		openShop(1000);
		// All 16 bag rows are filled with full stacks. The buy is refused, the full-bag flag and
		// tip timer are set, row 16 stays empty, and no gold is taken.
		for (int i = 0; i < 16; i++) {
			player().items[i] = new byte[]{1, 11, 99};
		}
		press(FIRE, FIRE, FIRE);
		assertTrue(player().itemBagFull);
		assertTrue(player().tipTimer > 0);
		assertEquals(0, player().items[16][0]);
		assertEquals(1000, player().gold);
	}

	@Test
	public void sellingTheLastOfAStackPacksTheBagAndClearsSlotZero() {
		openShop(0);
		player().items[0][2] = 1;
		player().items[1] = new byte[]{1, 13, 2};
		// Selling the last potion for 25 empties row 0. The row-1 stack (id 13) packs down into
		// row 0, and quick slot 0 no longer points at it (-1).
		press(RIGHT, FIRE, FIRE, FIRE);
		assertEquals(25, player().gold);
		assertEquals(13, player().items[0][1]);
		assertEquals(0, player().items[1][0]);
		assertEquals(-1, canvas.game.slots[0][1]);
	}

	@Test
	public void theLastPotionUsedFromTheQuickSlotLeavesTheNextItemFirstToSell() {
		openShop(0);
		press(RIGHT_SOFT);
		player().items[0][2] = 1;
		player().items[1] = new byte[]{1, 11, 1};
		// '0' uses the last potion through the quick slot. The next sale then takes the item that
		// moved to the front (id 11, for 75), which leaves row 0 empty.
		press('0', FIRE, RIGHT, FIRE, FIRE, FIRE);
		assertEquals(75, player().gold);
		assertEquals(0, player().items[0][0]);
	}

	@Test
	public void anArmourOnSaleShowsHalfTheArmourPrice() {
		openShop(0);
		player().scrolls[0] = new byte[]{1, 50, 0};
		press(RIGHT, FIRE, RIGHT, RIGHT);
		// Armour 50 sells for 125, half its price. The price line appears in Draw.spriteText
		// before the sale is confirmed.
		assertTrue(java.util.Arrays.asList(Draw.spriteText).contains("卖出价格:     125 金"));
		press(FIRE, FIRE);
		assertEquals(125, player().gold);
	}
}
