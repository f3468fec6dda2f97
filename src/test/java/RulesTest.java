/*
 * Checks single rules directly on the loop with the game's thread paused or never started: score
 * ranking, shop prices, enemy damage and death, knockback limits, the kill list, the door, where
 * menus lead back to, and boss movement.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the jobs rest on, stepped with the game's thread paused. */
public class RulesTest extends Emulator {

	@Test
	public void highScoreRankingInsertsByRankTiesBelowAndDropsTheRest() {
		start();
		// 7000 goes in at index 2 and pushes 2000 off the list.
		game.highScores = new int[] { 10000, 8000, 6000, 4000, 2000 };
		game.score = 7000;
		game.insertHighScore();
		assertArrayEquals(new int[] { 10000, 8000, 7000, 6000, 4000 }, game.highScores);
		game.score = 8000;
		game.insertHighScore();
		// newScoreRank is the index a score takes. A tie with 8000 goes below the existing one, at
		// index 2, and a score that misses the list gets 5.
		assertEquals(2, game.newScoreRank);
		game.score = 4000;
		game.insertHighScore();
		assertArrayEquals(new int[] { 10000, 8000, 8000, 7000, 6000 }, game.highScores);
		assertEquals(5, game.newScoreRank);
	}

	@Test
	public void shopPricesAndGoodsFollowTierAndHero() {
		// Level 4 with hero 2: item 1 adds 8 damage for 800, and item 4 restores health to 100 for
		// 50.
		level(4, 2);
		game.state = GameLoop.STATE_SHOP;
		game.score = 1000;
		game.armor = 0;
		buy(1);
		assertEquals(18 + 8, game.attackDamage);
		assertEquals(200, game.score);
		buy(3);
		assertEquals(0, game.armor);
		game.health = 80;
		buy(4);
		assertEquals(100, game.health);
		assertEquals(150, game.score);
		game.health = 10;
		buy(5);
		assertEquals(10, game.health);
		// Raising levelIndex to 7 moves the shop to a later tier, where item 2 gives 8 armour for
		// 800.
		game.levelIndex = 7;
		game.score = 800;
		buy(2);
		assertEquals(8, game.armor);
		assertEquals(0, game.score);
	}

	/**
	 * Sets the selection directly and confirms with FIRE, without moving the cursor.
	 */
	private static void buy(int item) {
		game.selectedItem = item;
		press(FIRE);
	}

	@Test
	public void enemyAttacksCostByTypeLessArmourAndHitPointsMustFallBelowZero() {
		level(0, 2);
		game.armor = 1;
		place(100);
		int[] enemy = game.enemies[0];
		int[] melee = { 40, 2, 20, 3, 0, 120, 160, 1 };
		System.arraycopy(melee, 0, enemy, 0, melee.length);
		game.updateEnemies();
		// The expected loss is written as a sum: 6 + 8 less armour 1 is 13, leaving 87 for the
		// ranged case to start from.
		assertEquals(100 - (6 + 8 - 1), game.health);
		int[] ranged = { 41, 4, 40, 3, 0, 160, 160, 7 };
		System.arraycopy(ranged, 0, enemy, 0, ranged.length);
		game.playerState = GameLoop.MODE_IDLE;
		game.updateEnemies();
		// The ranged hit costs 10 + 16 - 1 = 25, which leaves 62.
		assertEquals(87 - (10 + 16 - 1), game.health);
		enemy[5] = 120;
		game.attackDamage = 20;
		game.score = 0;
		// A 20-point hit takes 40 hit points to 20, sets state 4 and knocks the enemy from 120 to
		// 128.
		game.handlePlayerAttack();
		assertEquals(20, enemy[2]);
		assertEquals(4, enemy[3]);
		assertEquals(128, enemy[5]);
		// The second hit leaves exactly 0 hit points, and the enemy still stands. Only the third,
		// which takes it below 0, kills it, scoring type 4 << 4 = 64.
		game.handlePlayerAttack();
		assertEquals(4, enemy[3]);
		game.handlePlayerAttack();
		assertEquals(5, enemy[3]);
		assertEquals(4 << 4, game.score);
	}

	@Test
	public void knockbackStopsTwoColumnsShortOfTheMapsEdges() {
		level(3, 3);
		tick(1);
		int[] enemy = game.enemies[0];
		enemy[3] = 1;
		enemy[5] = 36;
		place(56);
		// A press and release with no tick turns the player to face left without moving.
		press(LEFT);
		release(LEFT);
		game.score = 0;
		for (int i = 0; i < 9; i++) {
			press(FIRE);
			tick(4);
		}
		// Nine attacks kill the enemy near the left edge; knockback stops there instead of pushing
		// it off the map.
		assertEquals(4 << 4, game.score);
		int[] right = { 129, 4, 80, 2, 1, 1248, 160, 0 };
		System.arraycopy(right, 0, enemy, 0, right.length);
		place(1224);
		game.handlePlayerAttack();
		// At 1248 the enemy is already at the right-hand limit, so the hit doesn't push it
		// further.
		assertEquals(1248, enemy[5]);
	}

	@Test
	public void killListKeepsTheLastFiveIds() {
		start();
		game.deadEnemies = new int[5];
		for (int id = 32; id < 38; id++) {
			game.storeDeadEnemy(id);
		}
		// The sixth id shifts out the oldest, 32, which makes 32 available to spawn again.
		assertArrayEquals(new int[] { 33, 34, 35, 36, 37 }, game.deadEnemies);
		assertFalse(game.isSpawnAvailable(37));
		assertTrue(game.isSpawnAvailable(32));
	}

	@Test
	public void doorStaysShutWithoutTheKey() {
		level(1, 1);
		place(940);
		tick(3);
		assertEquals(4, game.tileMap[60][11]);
		press(RIGHT);
		tick(10);
		release(RIGHT);
		// Without the key, the player stops at column 59, before the door.
		assertEquals(59, game.tileCol);
		assertFalse(game.bossMode);
	}

	@Test
	public void stageDoneLeadsToTheNextLevelsTitleAndMap() {
		level(0, 1);
		game.frameCounter = 0;
		game.state = GameLoop.STATE_STAGE_DONE;
		// With frameCounter at 0, CONFIRM is ignored; once running, the thread moves on to the
		// next level's title and map.
		press(CONFIRM);
		assertEquals(GameLoop.STATE_STAGE_DONE, game.state);
		game.paused = false;
		waitState(GameLoop.STATE_LEVEL_TITLE);
		assertEquals(1, game.levelIndex);
		waitState(GameLoop.STATE_HERO_SELECT);
		assertEquals(2, game.tileMap[33][9]);
	}

	@Test
	public void settingsAndHelpReturnToTheMenuTheyCameFrom() {
		level(0, 1);
		game.view.cursor = 1;
		game.state = GameLoop.STATE_GAME_MENU;
		// In the game menu, entry 1 opens settings, and a second CONFIRM leads back to the game
		// menu.
		press(CONFIRM, CONFIRM);
		assertEquals(GameLoop.STATE_GAME_MENU, game.state);
		press(RIGHT, CONFIRM, BACK);
		assertEquals(GameLoop.STATE_GAME_MENU, game.state);
		// Help also returns to the game menu, with the cursor on its own entry, 2.
		assertEquals(2, game.view.cursor);
		game.frameCounter = 21;
		game.state = GameLoop.STATE_ENDING;
		press(CONFIRM);
		game.view.cursor = 1;
		press(CONFIRM, CONFIRM);
		assertEquals(GameLoop.STATE_MAIN_MENU, game.state);
	}

	@Test
	public void gameOverMenuWrapsOverThreeEntries() {
		start();
		game.view.cursor = 0;
		game.state = GameLoop.STATE_GAME_OVER;
		press(LEFT);
		assertEquals(2, game.view.cursor);
		press(RIGHT);
		assertEquals(0, game.view.cursor);
		// Entry 1 of the three leads to the main menu and ends the level.
		press(RIGHT, CONFIRM);
		assertEquals(GameLoop.STATE_MAIN_MENU, game.state);
		assertFalse(game.levelStarted);
	}

	@Test
	public void levelNineBossChargeStopsAtTheEdgeAndRunsOnOpenGround() {
		level(8, 1);
		place(400);
		int[] boss = game.enemies[0];
		boss[5] = 40;
		boss[3] = 6;
		tick(11);
		// Charging left from 40, the boss stops at 12, at the map's edge.
		assertEquals(12, boss[5]);
		boss[3] = 6;
		boss[4] = 1;
		boss[5] = 160;
		place(0);
		tick(1);
		// On open ground, facing right, one charge tick moves the boss 4 px.
		assertEquals(164, boss[5]);
	}

	@Test
	public void bossesAttackWithinReachOnEitherSideAndChargeFromFurther() {
		level(2, 1);
		int[] boss = game.enemies[0];
		boss[3] = 2;
		boss[4] = 1;
		boss[5] = 100;
		place(120);
		tick(1);
		// Player 20 px ahead puts the boss into attack state 3.
		assertEquals(3, boss[3]);
		level(5, 1);
		boss[5] = 200;
		place(150);
		tick(1);
		// From 50 px away the level 5 boss charges instead; four ticks later it has hit the player
		// for 30.
		assertEquals(6, boss[3]);
		tick(4);
		assertEquals(188, boss[5]);
		assertEquals(100 - 30, game.health);
	}
}
