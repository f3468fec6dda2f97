/*
 * Drives the main menu with key presses while the game's thread runs, checking cursor wrap and the
 * settings, help, high-score and about pages and the way back from each. Every test begins with
 * mainMenu, so the cursor starts at 0 whatever the previous test left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The main menu and the pages it opens. */
public class MenuTest extends Emulator {

	@Test
	public void mainMenuWrapsOverItsSixEntriesAndConfirmPicks() {
		mainMenu();
		// LEFT from entry 0 wraps to 5, the last of six entries, and six RIGHTs from 0 come round
		// to 0 again.
		press(LEFT);
		assertEquals(5, game.view.cursor);
		press(RIGHT);
		assertEquals(0, game.view.cursor);
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(0, game.view.cursor);
		press(RIGHT, CONFIRM);
		assertEquals(GameLoop.STATE_SETTINGS, game.state);
	}

	@Test
	public void settingsToggleSoundAndSaveItOnTheWayBack() {
		mainMenu();
		// Entry 1 is settings, and the first DOWN there turns sound off.
		press(RIGHT, CONFIRM, DOWN);
		assertFalse(game.soundOn);
		press(UP, DOWN);
		press(BACK);
		assertEquals(GameLoop.STATE_MAIN_MENU, game.state);
		// A fresh GameLoop reads the saved setting back from the record store. setCurrent then
		// hands the display back to the running loop's canvas for later tests.
		assertFalse(new GameLoop(midlet, midlet.display).soundOn);
		midlet.display.setCurrent(game.view);
	}

	@Test
	public void helpHasFourPagesThatScrollFiveLinesAtATime() {
		mainMenu();
		press(RIGHT, RIGHT, CONFIRM);
		assertEquals(GameLoop.STATE_HELP_MENU, game.state);
		// Four RIGHTs stop on 3, the last of four pages, rather than wrapping to 0.
		press(RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(3, game.view.cursor);
		press(CONFIRM);
		assertEquals("t_item", game.view.pageKey);
		for (int i = 0; i < 8; i++) {
			press(DOWN);
		}
		// The t_item page has 10 lines with 5 in view, so eight DOWNs stop at offset 5.
		assertEquals(10 - 5, game.view.scrollOffset);
		screen();
		press(BACK);
		assertEquals(GameLoop.STATE_HELP_MENU, game.state);
		press(LEFT, CONFIRM);
		assertEquals("t_key", game.view.pageKey);
		press(BACK, BACK);
		assertEquals(GameLoop.STATE_MAIN_MENU, game.state);
		// Going back puts the cursor on help's own entry, 2.
		assertEquals(2, game.view.cursor);
	}

	@Test
	public void highScoresShowTheFiveBestAndReturn() {
		mainMenu();
		press(RIGHT, RIGHT, RIGHT, CONFIRM);
		assertEquals(GameLoop.STATE_HIGH_SCORES, game.state);
		screen();
		press(CONFIRM);
		assertEquals(GameLoop.STATE_MAIN_MENU, game.state);
	}

	@Test
	public void aboutShowsItsTextAndScrolls() {
		mainMenu();
		press(LEFT, LEFT, CONFIRM);
		assertEquals(GameLoop.STATE_ABOUT, game.state);
		assertEquals("t_about", game.view.pageKey);
		press(DOWN, DOWN, DOWN, DOWN, UP);
		// The about text has 8 lines: four DOWNs stop at offset 3, and UP brings it to 2.
		assertEquals(8 - 5 - 1, game.view.scrollOffset);
		screen();
		press(BACK);
		assertEquals(GameLoop.STATE_MAIN_MENU, game.state);
	}
}
