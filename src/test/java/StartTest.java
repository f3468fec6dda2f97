/*
 * Checks what happens on every start against a fresh emulator whose record store is empty: the
 * intro, default records and music. NAME_ASCENDING runs firstSplash, then fiveMidi, then records,
 * so the splash test sees the game as it started.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs that run on every start: splash, records, music. The splash test runs first, by name. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Emulator {

	static long started;

	@BeforeClass
	public static void startGame() {
		// The time is taken before start, so the two-second check covers the whole splash.
		started = System.currentTimeMillis();
		start();
	}

	@Test
	public void firstSplashAdvancesOnKeyAndEveryTwoSecondsToMainMenu() {
		assertEquals(GameLoop.STATE_INTRO, game.state);
		screen(); // draws /images/mobile.png; a missing image throws
		press(CONFIRM);
		assertEquals(1, game.introStep);
		screen(); // /images/logo1.png
		// After the first key, the intro steps on by time alone and reaches the main menu no
		// sooner than 2000 ms after start, with tune 0 playing.
		waitState(GameLoop.STATE_MAIN_MENU);
		assertTrue(System.currentTimeMillis() - started >= 2000);
		assertEquals(Player.STARTED, game.sounds[0].getState());
		assertEquals(0x202040, pixel(screen(), 2, 2));
	}

	@Test
	public void recordsMadeAtFirstStartAreReadBackByTheNextStart() {
		// An empty store yields the default scores and sound on.
		assertArrayEquals(new int[] { 10000, 8000, 6000, 4000, 2000 }, game.highScores);
		assertTrue(game.soundOn);
		game.score = 7000;
		game.insertHighScore();
		game.soundOn = false;
		game.saveHighScores();
		game.saveSoundSetting();
		// A fresh GameLoop reads back what was saved; setCurrent then returns the display to the
		// running loop's canvas.
		GameLoop next = new GameLoop(midlet, midlet.display);
		assertArrayEquals(new int[] { 10000, 8000, 7000, 6000, 4000 }, next.highScores);
		assertFalse(next.soundOn);
		midlet.display.setCurrent(game.view);
		// Sound is saved as on again, so the store is left as the start found it.
		game.soundOn = true;
		game.saveSoundSetting();
	}

	@Test
	public void fiveMidiPlayersPlayOnlyWhenSoundIsOn() {
		for (Player player : game.sounds) {
			assertNotNull(player);
		}
		game.soundOn = false;
		// With sound off, playSound doesn't start the player.
		game.playSound(4);
		assertFalse(game.sounds[4].getState() == Player.STARTED);
		game.soundOn = true;
		game.playSound(4);
		assertEquals(4, game.currentSound);
		assertEquals(Player.STARTED, game.sounds[4].getState());
	}
}
