import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	Display display;
	GameLoop loop;
	Thread gameThread;

	public GameMIDlet() {
		display = Display.getDisplay(this);
	}

	protected void startApp() {
		gameThread = null;
		// The loop is kept across pause and resume. Only a new Thread is made, because a started
		// Thread cannot be started again; the old one ends once gameThread no longer names it.
		if (loop == null) {
			loop = new GameLoop(this, display);
		}
		gameThread = new Thread(loop);
		gameThread.start();
		System.gc();
	}

	protected void pauseApp() {
		gameThread = null;
	}

	protected void destroyApp(boolean unconditional) {
		try {
			loop.sounds[loop.currentSound].stop();
		} catch (MediaException e) {

		}
		notifyDestroyed();
	}

}
