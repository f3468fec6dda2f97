/*
 * Helpers that every test class extends: they boot GameMIDlet once per JVM through MicroEmulator's
 * headless entry point and keep static handles to it and its loop. Keys go straight to the loop's
 * canvas on the test thread. A test then either waits on the game's own thread or pauses that
 * thread and steps the loop itself with tick. start must run before any other helper, since all of
 * them read the static game field.
 */
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator inside this JVM, as the emulator itself starts it, and
 * reaches its GameLoop and GameCanvas. Surefire forks one JVM per test class, so each class gets
 * a fresh emulator with an empty record store.
 */
class Emulator {

	static final int CONFIRM = -7, BACK = -6, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/**
	 * Both fields are static so that every test class shares one emulator; game is read again from
	 * midlet.loop on each start.
	 */
	static GameMIDlet midlet;
	static GameLoop game;

	static GameLoop start() {
		if (midlet == null) {
			// An in-memory record store keeps saves inside this JVM. The system class loader makes
			// the running MIDlet's class the same GameMIDlet the tests see, so the cast below
			// holds.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		game = midlet.loop;
		return game;
	}

	/** Starts the game and leaves it on the main menu, its thread running. */
	static GameLoop mainMenu() {
		start();
		// Clears whatever an earlier test in this JVM left behind, so that each menu test starts
		// running, outside a level, with the cursor on entry 0.
		game.paused = false;
		game.levelStarted = false;
		game.view.cursor = 0;
		game.state = GameLoop.STATE_MAIN_MENU;
		return game;
	}

	static void press(int... keys) {
		for (int key : keys) {
			// keyPressed runs synchronously on the test thread, so an assertion right after a
			// press already sees its effect.
			game.view.keyPressed(key);
		}
	}

	static void release(int key) {
		game.view.keyReleased(key);
	}

	/** Waits, at most 10 s, for the game's own thread to reach a state. */
	static void waitState(int state) {
		waitFor("state " + state, () -> game.state == state);
	}

	/** Waits, at most 10 s, for the game's own thread to make a condition hold. */
	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 10 ms. Once the deadline passes, the assertion fails and reports the state
		// the game was in.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("state " + game.state + ", waited for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	/** Stops the game's thread from updating, so that a test steps the game itself. */
	static void pause() {
		game.paused = true;
		// The 250 ms wait lets a tick already under way on the game's thread end before the test
		// starts changing fields.
		sleep(250);
	}

	/** Pauses the thread and starts a level the way character select's confirm does. */
	static void level(int index, int hero) {
		start();
		pause();
		game.levelIndex = index;
		game.loadLevelMap();
		game.hero = hero;
		game.state = GameLoop.STATE_LEVEL_START;
		game.startLevel();
		game.state = GameLoop.STATE_PLAYING;
	}

	/** Puts the player, standing and facing right, at a position on the ground. */
	static void place(int scrollX) {
		game.facingLeft = false;
		game.scrollX = scrollX;
		// 160 is the standing height that PlayTest's jump returns to.
		game.playerY = 160;
		// Called so that the view follows the new scrollX without a tick.
		game.updateCamera();
	}

	/** Runs n ticks of play as GameLoop.run does in STATE_PLAYING. */
	static void tick(int n) {
		// Stops early once the state leaves STATE_PLAYING, for example on game over or stage done,
		// so no play ticks run in another state.
		for (int i = 0; i < n && game.state == GameLoop.STATE_PLAYING; i++) {
			game.updatePlayer();
			game.updateCamera();
			// Every third level is a boss level. levelIndex 2 gives 3 % 3 == 0, so it runs
			// updateBoss, while levels 0 and 1 spawn and update ordinary enemies.
			if ((game.levelIndex + 1) % 3 == 0) {
				game.updateBoss();
			} else {
				game.spawnEnemies();
				game.updateEnemies();
			}
			game.updateDoorSequence();
		}
	}

	/** Paints the current screen as the emulator would and returns it. */
	static Image screen() {
		// Any exception thrown in paint, such as one from a missing image, fails the calling test.
		Image image = Image.createImage(176, 228);
		game.view.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so that tests compare plain 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked so that the helpers and tests need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
