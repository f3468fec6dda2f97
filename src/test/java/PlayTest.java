/*
 * Plays levels through the same loop methods the game's thread calls, mostly with that thread
 * paused by level and advanced by tick. A few tests let the thread run and wait for a state.
 * Fields such as health, score, hasKey and the tile map are set directly to reach a situation
 * quickly. Each test then checks how the loop handles it: spawning and killing, items, shop, door,
 * boss, ending, game over, pause and the way back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** A level in play, its enemies, items, door, boss, end and menus. */
public class PlayTest extends Emulator {

	@Test
	public void newGameShowsTitleLoadsMapAndHeroSelectSetsHero() {
		mainMenu();
		press(CONFIRM);
		assertEquals(GameLoop.STATE_LEVEL_TITLE, game.state);
		screen();
		// The title moves on by itself on the game's thread, and by then the map is loaded. Tile 4
		// at column 60, row 10 is the shut-door tile that the door tests check.
		waitState(GameLoop.STATE_HERO_SELECT);
		assertEquals(4, game.tileMap[60][10]);
		screen();
		press(RIGHT, RIGHT, RIGHT);
		assertEquals(1, game.menuIndex);
		press(LEFT, CONFIRM);
		waitState(GameLoop.STATE_PLAYING);
		// Stops the thread before reading fields, so the reads don't race its ticks.
		pause();
		assertEquals(3, game.hero);
		assertTrue(game.levelStarted);
		assertEquals(14, game.attackDamage);
	}

	@Test
	public void playerWalksJumpsAndAttacksUnderTheHud() {
		level(0, 1);
		int[][] spawns = game.levelSpawns[0];
		// The level's spawns are emptied so that no enemy gets in the way, and they are restored
		// at the end because later tests in this JVM use the same loop.
		game.levelSpawns[0] = new int[0][];
		press(RIGHT);
		tick(5);
		// Five ticks of 4 px move scrollX from 0 to 20.
		assertEquals(20, game.scrollX);
		release(RIGHT);
		press(LEFT);
		tick(5);
		assertEquals(16, game.scrollX); // tile 5 at column 0
		release(LEFT);
		press(UP);
		tick(5);
		// Five ticks up raise the player 40 px, five more bring it back to 160, and jumping clears
		// on the tick after landing.
		assertEquals(120, game.playerY);
		tick(5);
		assertEquals(160, game.playerY);
		tick(1);
		assertFalse(game.jumping);
		press(FIRE);
		// FIRE starts the attack inside keyPressed itself, and two ticks end it.
		assertEquals(GameLoop.MODE_ATTACK, game.playerState);
		tick(2);
		assertEquals(GameLoop.MODE_IDLE, game.playerState);
		game.health = 60;
		game.score = 0;
		// Fixing health at 60 and score at 0 pins the HUD. Red reaches x 34 but not x 36.
		assertEquals(0xff0000, pixel(screen(), 5 + 29, 7));
		assertFalse(0xff0000 == pixel(screen(), 5 + 31, 7));
		game.levelSpawns[0] = spawns;
	}

	@Test
	public void enemiesSpawnPatrolAttackAndDieForPointsWithoutRespawning() {
		level(0, 1);
		place(16);
		tick(1);
		int[] enemy = game.enemies[0];
		// Standing at 16, the first tick fills slot 0 with id 32 at x 60; a slot whose id is 0 is
		// empty.
		assertEquals(32, enemy[0]);
		assertEquals(60, enemy[5]);
		// Waits up to 40 ticks for the first hit, which costs 10 health.
		for (int i = 0; i < 40 && game.health == 100; i++) {
			tick(1);
		}
		assertEquals(90, game.health);
		// FIRE is pressed only while idle, so each press starts a fresh attack.
		for (int i = 0; i < 200 && enemy[0] != 0; i++) {
			if (game.playerState == GameLoop.MODE_IDLE) {
				press(FIRE);
			}
			tick(1);
		}
		assertEquals(0, enemy[0]);
		assertEquals(16, game.score);
		// Walking far off and back takes the spawn point out of range and into it again. Id 32 is
		// now on the kill list, so it isn't spawned again.
		place(16 * 30);
		tick(1);
		place(0);
		tick(1);
		for (int[] slot : game.enemies) {
			assertTrue(slot[0] != 32);
		}
	}

	@Test
	public void potionKeyAndTrapUnderfoot() {
		level(1, 1);
		game.health = 50;
		// Starting 12 px before column 21 and walking four ticks reaches the potion in column 22.
		// It heals 30 (50 to 80) and is cleared from the map.
		place(16 * 21 - 12);
		press(RIGHT);
		tick(4);
		assertEquals(80, game.health);
		assertEquals(0, game.tileMap[22][11]);
		release(RIGHT);
		place(16 * 44 - 12);
		press(RIGHT);
		tick(4);
		assertTrue(game.hasKey);
		release(RIGHT);
		// This spot is a trap that costs 20 health and leaves the player hurt; the game-over test
		// uses it too.
		place(16 * 64 - 15);
		tick(1);
		assertEquals(60, game.health);
		assertEquals(GameLoop.MODE_HURT, game.playerState);
	}

	@Test
	public void shopOverTheChestSellsForScore() {
		level(0, 1);
		// Column 35 is over the chest, where DOWN opens the shop.
		place(16 * 35);
		game.score = 250;
		press(DOWN);
		assertEquals(GameLoop.STATE_SHOP, game.state);
		screen();
		// UP wraps the selection to the last item, 5.
		press(UP);
		assertEquals(5, game.selectedItem);
		press(DOWN, CONFIRM);
		// This purchase costs 200 at level 0, leaving 50.
		assertEquals(12, game.attackDamage);
		assertEquals(50, game.score);
		press(DOWN, DOWN, DOWN, DOWN, CONFIRM);
		assertEquals(100, game.health);
		assertEquals(50, game.score);
		press(BACK);
		assertEquals(GameLoop.STATE_PLAYING, game.state);
	}

	@Test
	public void keyOpensTheDoorWhichShutsBehindIntoTheWave() {
		level(0, 1);
		game.hasKey = true;
		// With the key, three ticks at 940 clear the door's three tiles in column 60.
		place(940);
		tick(3);
		assertEquals(0, game.tileMap[60][9] + game.tileMap[60][10] + game.tileMap[60][11]);
		press(RIGHT);
		// Walks right until bossMode turns on, that is, once the player is past column 60.
		for (int i = 0; i < 20 && !game.bossMode; i++) {
			tick(1);
		}
		release(RIGHT);
		assertEquals(61, game.tileCol);
		// Once the player has passed, the door shuts behind them, and all three tiles are 4 again.
		assertEquals(4 * 3, game.tileMap[60][9] + game.tileMap[60][10] + game.tileMap[60][11]);
		for (int i = 0; i < 5; i++) {
			// The wave fills slots 0 to 4 with ids 1 to 5, each at its bossSpawns column times 16,
			// and leaves slot 5 empty.
			assertEquals(i + 1, game.enemies[i][0]);
			assertEquals(game.bossSpawns[0][i][1] << 4, game.enemies[i][5]);
		}
		assertEquals(0, game.enemies[5][0]);
		// Emptying every slot by hand ends the wave, and the next tick finishes the stage.
		for (int[] enemy : game.enemies) {
			enemy[0] = 0;
		}
		tick(1);
		assertEquals(GameLoop.STATE_STAGE_DONE, game.state);
		screen();
	}

	@Test
	public void bossWalksAndItsDeathClearsTheStage() {
		level(2, 1);
		int[] boss = game.enemies[0];
		// On this boss level the boss has 300 hit points, and its first tick moves it to x 156.
		assertEquals(300, boss[2]);
		tick(1);
		assertEquals(156, boss[5]);
		screen();
		place(130);
		game.attackDamage = 400;
		game.score = 0;
		press(FIRE);
		tick(1);
		assertEquals(5, boss[3]);
		// Hit with 400 damage, the boss enters state 5 and scores 100 * 16.
		assertEquals(100 * 16, game.score);
		tick(4);
		assertEquals(GameLoop.STATE_STAGE_DONE, game.state);
	}

	@Test
	public void endingStoryScrollsThenRecordsScoreAndReturnsToMainMenu() {
		level(8, 1);
		game.score = 9000;
		// CONFIRM leaves stage done only once frameCounter is above 20. In the ending, CONFIRM is
		// likewise ignored until the running thread has counted past 20 again.
		game.frameCounter = 21;
		game.state = GameLoop.STATE_STAGE_DONE;
		press(CONFIRM);
		assertEquals(GameLoop.STATE_ENDING, game.state);
		game.paused = false;
		press(CONFIRM);
		assertEquals(GameLoop.STATE_ENDING, game.state);
		waitFor("20 story ticks", () -> game.frameCounter > 20);
		screen();
		press(CONFIRM);
		assertEquals(GameLoop.STATE_MAIN_MENU, game.state);
		// 9000 takes rank 1, behind the top score of 10000.
		assertEquals(9000, game.highScores[1]);
		assertEquals(0, game.score);
		assertFalse(game.levelStarted);
	}

	@Test
	public void deathAfterTheGameMenuOpensGameOverAtRetryWhichReloadsTheLevel() {
		level(0, 1);
		game.view.cursor = 0;
		// BACK leaves the game menu and goes back to play without acting on its cursor.
		press(CONFIRM, RIGHT, RIGHT, RIGHT, BACK);
		assertEquals(GameLoop.STATE_PLAYING, game.state);
		game.health = 10;
		// With health 10, the trap ends the game within 30 ticks, and game over opens with the
		// cursor on retry.
		place(16 * 64 - 15);
		tick(30);
		assertEquals(GameLoop.STATE_GAME_OVER, game.state);
		assertEquals(0, game.view.cursor);
		screen();
		// Clearing this tile shows the reload: retry brings it back as 3 from the level data.
		game.tileMap[45][11] = 0;
		press(CONFIRM);
		// The thread is still paused, so the state stays at loading until the test unpauses it.
		assertEquals(GameLoop.STATE_LOADING, game.state);
		game.paused = false;
		waitState(GameLoop.STATE_HERO_SELECT);
		assertEquals(3, game.tileMap[45][11]);
	}

	@Test
	public void backPausesTheFrozenLevelAndResumes() throws Exception {
		level(0, 1);
		tick(1);
		// While the game is paused, the running thread doesn't move the enemy during the 300 ms
		// wait.
		int x = game.enemies[0][5];
		press(BACK);
		assertEquals(GameLoop.STATE_PAUSED, game.state);
		game.paused = false;
		sleep(300);
		assertEquals(x, game.enemies[0][5]);
		screen();
		press(BACK);
		assertEquals(GameLoop.STATE_PLAYING, game.state);
		pause();
		// Hiding the canvas pauses the game just as BACK does.
		game.view.hideNotify();
		assertEquals(GameLoop.STATE_PAUSED, game.state);
		// The emulator pauses and resumes the MIDlet as its window is minimised and restored.
		Thread old = midlet.gameThread;
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		// A pauseApp and startApp cycle ends the old game thread and starts a new one.
		access.pauseApp();
		access.startApp();
		waitFor("the old thread's end", () -> !old.isAlive());
		assertTrue(midlet.gameThread.isAlive());
	}

	@Test
	public void gameMenuContinuesOrRecordsScoreOnTheWayToMainMenu() {
		level(0, 1);
		game.view.cursor = 0;
		game.score = 8500;
		press(CONFIRM);
		assertEquals(GameLoop.STATE_GAME_MENU, game.state);
		screen();
		press(CONFIRM);
		assertEquals(GameLoop.STATE_PLAYING, game.state);
		press(CONFIRM, RIGHT, RIGHT, RIGHT, CONFIRM);
		assertEquals(GameLoop.STATE_MAIN_MENU, game.state);
		assertEquals(8500, game.highScores[1]);
		assertFalse(game.levelStarted);
	}

	@Test
	public void newGameAfterALevelLeftPastColumnZeroStartsAtColumnZero() {
		level(0, 1);
		place(16 * 12);
		game.view.cursor = 0;
		// Leaves through the game menu with scrollX at column 12, then starts a new game. A LEFT
		// at column 0 must neither end the thread nor move the player.
		press(CONFIRM, RIGHT, RIGHT, RIGHT, CONFIRM);
		game.paused = false;
		press(CONFIRM);
		waitState(GameLoop.STATE_HERO_SELECT);
		press(CONFIRM);
		waitState(GameLoop.STATE_PLAYING);
		press(LEFT);
		sleep(300);
		release(LEFT);
		assertTrue(midlet.gameThread.isAlive());
		assertEquals(0, game.scrollX);
		press(RIGHT);
		waitFor("a walk right", () -> game.scrollX > 0);
		release(RIGHT);
	}
}
