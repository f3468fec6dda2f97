/*
 * Quits from the main menu while a tune plays and while scores and sound have been changed. It
 * then checks that the music stopped, that the MIDlet is no longer current, and that a fresh
 * GameLoop reads the saved values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quitting from the main menu; it ends the MIDlet, so it has an emulator of its own. */
public class QuitTest extends Emulator {

	@Test
	public void quitSavesScoresAndSoundStopsMusicAndDestroysTheMidlet() {
		mainMenu();
		game.playSound(2);
		game.highScores[4] = 3000;
		game.soundOn = false;
		// LEFT wraps to entry 5, which quits.
		press(LEFT, CONFIRM);
		assertFalse(game.sounds[2].getState() == Player.STARTED);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		GameLoop next = new GameLoop(midlet, midlet.display);
		assertArrayEquals(new int[] { 10000, 8000, 6000, 4000, 3000 }, next.highScores);
		assertFalse(next.soundOn);
	}
}
