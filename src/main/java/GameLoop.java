/*
 * Runs a MIDP game as a thread: each pass of run sleeps 100 ms, advances the byte state machine
 * held in state, then repaints the GameCanvas built in the constructor. Key events go through
 * handleKeyPress and handleKeyRelease, which change the same state, player and shop fields that
 * the tick reads. A level goes from STATE_LOADING (enterMenu loads the tile map) through hero
 * choice and STATE_LEVEL_START (startLevel resets the player) into STATE_PLAYING. Each play tick
 * runs updatePlayer, updateCamera, the enemy or boss logic, then updateDoorSequence, all over the
 * shared tileMap, scrollX, playerY and enemies table. High scores and the sound flag are kept in
 * record store HighScore as records 1 and 2.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameLoop extends Thread {

	/**
	 * Values held in state; run and handleKeyPress switch on them, and a state with no case in run
	 * does nothing per tick except the repaint.
	 */
	static final byte STATE_INTRO = 10;
	static final byte STATE_LOADING = 11;
	static final byte STATE_MAIN_MENU = 12;
	static final byte STATE_SETTINGS = 13;
	static final byte STATE_HELP_MENU = 14;
	static final byte STATE_HIGH_SCORES = 15;
	static final byte STATE_ABOUT = 16;
	static final byte STATE_GAME_MENU = 17;
	static final byte STATE_GAME_OVER = 18;
	static final byte STATE_BOSS_INTRO = 19;
	static final byte STATE_LEVEL_START = 20;
	static final byte STATE_PLAYING = 21;
	static final byte STATE_STAGE_DONE = 22;
	static final byte STATE_DOOR = 23;
	static final byte STATE_PAUSED = 24;
	static final byte STATE_STORY = 25;
	static final byte STATE_ENDING = 26;
	static final byte STATE_SHOP = 32;
	static final byte STATE_HERO_SELECT = 33;
	static final byte STATE_LEVEL_TITLE = 34;
	
	static final byte STATE_HELP_PAGE = 27;
	static final byte STATE_ITEMS_PAGE = 28;
	static final byte STATE_RULES_PAGE = 29;
	static final byte STATE_KEYS_PAGE = 30;
	static final byte STATE_SERVICE_PAGE = 31;
	static final byte STATE_BUSINESS_PAGE = 35;
	
	/* Control Keys */
	static final byte KEY_RIGHT_SOFT = -7;
	/**
	 * Negative key codes compared with the key passed to handleKeyPress; each direction and fire
	 * case also accepts a digit character ('2', '4', '5', '6' or '8').
	 */
	static final byte KEY_LEFT_SOFT = -6;
	static final byte KEY_FIRE = -5;
	static final byte KEY_UP = -1;
	static final byte KEY_DOWN = -2;
	static final byte KEY_LEFT = -3;
	static final byte KEY_RIGHT = -4;	

	GameMIDlet midlet;
	GameCanvas view;
	Display display;

	/**
	 * While true, run skips the state switch but still repaints on each pass.
	 */
	boolean paused = false;
	/**
	 * Set by startLevel and cleared when a key leaves the ending.
	 */
	boolean levelStarted = false;
	int state = STATE_INTRO;

	/* Menu Related Variables */
	int selectedItem = 0;
	/**
	 * Hero-select cursor, wrapped to 0..2 and reset to 1 after each choice.
	 */
	int menuIndex = 1;
	/**
	 * Mirrors sound record 2; when false, playSound returns before touching any player.
	 */
	boolean soundOn = true;
	/**
	 * Tick counter shared by the stage-done, door, title, story and ending states; stage-done and
	 * door reset it to 0 when their count runs out.
	 */
	int frameCounter = 0;
	/**
	 * Used to pick the level-9 boss's mid-range move.
	 */
	Random random = new Random(); // Creates Random() instance to generate
									// random numbers.

	/* RecordStore Variables */
	RecordStore recordStore = null;
	/**
	 * Top five scores, highest first, stored in record 1 as five big-endian ints.
	 */
	int[] highScores = new int[5];
	/**
	 * Rank found by insertHighScore: 0..4 for a place in the table, 5 when the score didn't place.
	 */
	int newScoreRank = 0;

	/**
	 * levelIndex runs from 0 to levelCount - 1; going past the last level leads to STATE_ENDING.
	 */
	int levelCount = 9;
	/**
	 * Zero-based. When levelIndex + 1 is 3, 6 or 9 the level is a boss level, and levelIndex / 3
	 * picks the shop price tier.
	 */
	int levelIndex = 0;
	/**
	 * Points from kills, which are also spent in the shop.
	 */
	int score = 0;
	int retryScore = 0;
	/**
	 * Index of the splash image on show; reaching view.splashImages.length ends the intro.
	 */
	int introStep = 0;
	/**
	 * Time of the last splash change in ms; the intro advances once 2000 ms have passed since
	 * then.
	 */
	long lastTickTime = 0;
	long currentTime = 0;

	/* Map Variables */
	byte tileMap[][] = new byte[80][13];

	/**
	 * 1..3, chosen on the hero-select screen; used as weaponDamage[hero - 1] and to pick the reach
	 * and timing of attacks.
	 */
	int hero = 1;
	/**
	 * Pickups and the shop cap health at 100, while hits can take it to zero or below, which makes
	 * the hurt animation end in MODE_DEAD.
	 */
	int health = 100;
	/**
	 * Damage per swing; set to the hero's base on the first level and replaced by shop weapons.
	 */
	int attackDamage = 10;
	/**
	 * Subtracted from each hit the player takes; set by shop armour.
	 */
	int armor = 0;
	int unusedBonus = 0;

	/* Player Character Stats */
	int playerState = 0;
	/**
	 * Per-mode animation counter, set to 0 whenever playerState changes.
	 */
	int animFrame = 0;
	/**
	 * Counts rise ticks from 0 to 5; a value of 5 means the jump is in its fall phase.
	 */
	int jumpCounter = 0;

	/* Camera Variables */
	int scrollX = 0;
	/**
	 * Top of the player in pixels. A value of 160 gives tileRow 10, so the body covers rows 10–11
	 * and the feet test row 12, the last map row.
	 */
	int playerY = 160;
	/**
	 * Map column under the player's left edge, (scrollX + 1) >> 4.
	 */
	int tileCol = 0;
	int tileRow = 0;
	/**
	 * Column under the right edge, (scrollX + 15) >> 4; it equals tileCol when the player fits
	 * within one column.
	 */
	int tileColRight = 0;
	/**
	 * scrollX minus the pixel start of tileCol, used to shift the drawn tiles.
	 */
	int pixelOffset = 0;
	/**
	 * A nonzero value keeps a jump falling whatever tiles lie below.
	 */
	int blockedFlag = 0;
    
	/* Weapon Variables */
	int weaponDamage[] = { 10, 18, 14 };
 
	
	/**
	 * Values of playerState; walk, attack and jump keys are refused while the player is hurt or
	 * dead.
	 */
	static final byte MODE_IDLE = 0;
	static final byte MODE_WALK_LEFT = 1;
	static final byte MODE_WALK_RIGHT = 2;
	static final byte MODE_ATTACK = 3;
	static final byte MODE_HURT = 4;
	static final byte MODE_DEAD = 5;
	static final byte MODE_SLIDE = 6;
	static final byte MODE_CLIMB = 7;

	/**
	 * Picks which edge column is checked for pickups and tile-1 damage, which side an attack
	 * reaches, and the direction of the hurt knockback.
	 */
	boolean facingLeft = false;
	/**
	 * Set for both the rise and the fall, and cleared only on landing.
	 */
	boolean jumping = false;
	/**
	 * Set by picking up tile 3; it is needed before a tile-4 door will open.
	 */
	boolean hasKey = false;

	/* Door and Boss Mode Variables */
	int doorState = 0;
	/**
	 * Step 0..2 of the three-tick door animation.
	 */
	int doorPhase = 0;
	/**
	 * Row and column of the door being animated; 100 lies outside the map and means no door yet.
	 */
	int doorRow = 100;
	int doorCol = 100;
	/**
	 * Set when the door closes behind the player; spawnEnemy then reads bossSpawns, and
	 * spawnEnemies stops adding enemies.
	 */
	boolean bossMode = false;

	/*
	 * Enemy Variables: each row holds id, type, hit points, state, direction,
	 * x, y and frame counter.
	 */
	int enemies[][] = new int[10][9];
	/**
	 * Ids of up to five killed enemies, so isSpawnAvailable won't spawn them again; the oldest
	 * drops out when the list is full.
	 */
	int deadEnemies[] = new int[5];
	static final int CHAR_NONE = 0;
	static final int CHAR_ONE = 1;

	/* Level layouts */
	int levelSpawns[][][] = { {
			{ 1, 4, 10 }, { 2, 12, 6 }, { 2, 14, 2 },
			{ 1, 16, 10 }, { 2, 20, 2 }, { 1, 26, 10 },
			{ 2, 27, 2 }, { 2, 32, 6 }, { 2, 40, 4 },
			{ 1, 40, 10 }, { 2, 50, 6 }, { 2, 58, 6 } },
			{
					{ 1, 6, 10 }, { 2, 14, 6 },
					{ 1, 19, 10 }, { 2, 23, 6 },
					{ 2, 26, 6 }, { 2, 33, 7 },
					{ 1, 39, 10 }, { 2, 42, 7 },
					{ 2, 46, 4 }, { 2, 48, 7 },
					{ 2, 56, 7 }, { 2, 11, 6 } },
			new int[0][],
			{
					{ 4, 4, 10 }, { 3, 13, 6 },
					{ 3, 14, 2 }, { 4, 16, 10 },
					{ 3, 20, 2 }, { 4, 26, 10 },
					{ 3, 27, 2 }, { 3, 33, 6 },
					{ 3, 40, 4 }, { 4, 40, 10 },
					{ 3, 50, 6 }, { 3, 58, 6 } },
			{
					{ 4, 6, 10 }, { 3, 14, 6 },
					{ 4, 19, 10 }, { 3, 23, 6 },
					{ 3, 26, 6 }, { 3, 33, 7 },
					{ 4, 39, 10 }, { 3, 42, 7 },
					{ 3, 46, 4 }, { 3, 48, 7 },
					{ 3, 56, 7 }, { 3, 11, 6 } },
			new int[0][],
			{
					{ 6, 4, 10 }, { 5, 13, 6 },
					{ 5, 14, 2 }, { 6, 16, 10 },
					{ 5, 20, 2 }, { 6, 26, 10 },
					{ 5, 27, 2 }, { 5, 33, 6 },
					{ 5, 40, 4 }, { 6, 40, 10 },
					{ 5, 50, 6 }, { 5, 58, 6 } },
			{
					{ 6, 6, 10 }, { 5, 14, 6 },
					{ 6, 19, 10 }, { 5, 23, 6 },
					{ 5, 26, 6 }, { 5, 33, 7 },
					{ 6, 39, 10 }, { 5, 42, 7 },
					{ 5, 46, 4 }, { 5, 48, 7 },
					{ 5, 56, 7 }, { 5, 11, 6 } },
			new int[0][] };

	/* Boss Layouts */
	int bossSpawns[][][] = {
			{
					{ 2, 69, 10 },
					{ 2, 67, 6 },
					{ 2, 75, 4 },
					{ 2, 76, 10 },
					{ 2, 78, 6 } },
			{
					{ 2, 69, 10 },
					{ 2, 65, 4 },
					{ 2, 77, 2 },
					{ 2, 77, 7 },
					{ 2, 77, 10 } },
			new int[0][],
			{
					{ 4, 69, 10 },
					{ 3, 67, 6 },
					{ 3, 75, 4 },
					{ 4, 76, 10 },
					{ 3, 78, 6 } },
			{
					{ 4, 69, 10 },
					{ 3, 65, 4 },
					{ 4, 77, 2 },
					{ 3, 77, 7 },
					{ 4, 77, 10 } },
			new int[0][],
			{
					{ 6, 69, 10 },
					{ 5, 67, 6 },
					{ 5, 75, 4 },
					{ 6, 76, 10 },
					{ 6, 78, 6 } },
			{
					{ 6, 69, 10 },
					{ 5, 65, 4 },
					{ 6, 77, 2 },
					{ 5, 77, 7 },
					{ 6, 77, 10 } }, new int[0][] };

	/**
	 * One row per boss level, copied into enemies[0] by startLevel: id 1, type 100, hit points
	 * 300, 600 or 900, state 1, direction 0, x and y 160, frame 0. The row is (levelIndex + 1) / 3
	 * - 1, so levelIndex 2 uses row 0, 5 uses row 1 and 8 uses row 2.
	 */
	int bossStartStats[][] = { { 1, 100, 300, 1, 0, 160, 160, 0 },
			{ 1, 100, 600, 1, 0, 160, 160, 0 },
			{ 1, 100, 900, 1, 0, 160, 160, 0 } };

	/**
	 * Rows are tiers chosen by levelIndex / 3, so levels 0–2 use row 0. Columns match the six
	 * shop entries, but entries 4 and 5 charge the literal 50 and 150.
	 */
	int itemPrices[][] = { { 200, 300, 100, 200, 50, 150 },
			{ 600, 800, 400, 600, 50, 150 },
			{ 1000, 1200, 800, 1000, 50, 150 } };
	/**
	 * Columns 0–1 are weapon bonuses added to the hero's base damage, and columns 2–3 are armour
	 * values; rows are price tiers, as in itemPrices.
	 */
	int itemBonuses[][] = { { 2, 4, 1, 2 }, { 6, 8, 4, 6 }, { 10, 12, 8, 10 } };

	/* Sound system variables */
	Player sounds[] = new Player[5]; // 5 music files are being used.
	/**
	 * Index of the player started last; playSound may stop it before switching.
	 */
	int currentSound = 0;

	// -------Constructor-------
	public GameLoop(GameMIDlet midlet, Display display) {
		
		this.display = display;
		this.midlet = midlet;
		// High scores and the sound flag are read before anything can call playSound, so soundOn
		// is already settled.
		loadHighScores();
		loadSounds();
		/* Initializes the GameCanvas' state */
		view = new GameCanvas(this, midlet);
		this.display.setCurrent(view);
		// Seeds the intro timer, so the first splash image stays up 2000 ms from construction.
		lastTickTime = System.currentTimeMillis();
		
	} 

	// ==========================GETTING SOUND FILES================================
	private void loadSounds() {
		// Loads /sounds/0.mid to /sounds/4.mid as MIDI players. One try covers the whole loop, so
		// a failing file leaves its slot and every later slot null; playSound swallows the error
		// when such a slot is played.
		try {
			for (int i = 0; i < sounds.length; i++) {
				InputStream is = getClass().getResourceAsStream(
						new StringBuffer("/sounds/").append(i).append(".mid")
								.toString());
				sounds[i] = Manager.createPlayer(is, "audio/midi");
			}
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	// ===================PLAY & STOP SOUND======================================
	public void playSound(int i) {
		if (!soundOn) {
			return;
		}
		try {
			// The current track is stopped only if it is running, differs from i, and i isn't 0,
			// so starting track 0 never stops another. Example: with track 3 running, playSound(1)
			// stops 3 and starts 1.
			if (sounds[currentSound].getState() == Player.STARTED
					&& currentSound != i && i != 0) {
				sounds[currentSound].stop();
			}
			sounds[i].start();
			currentSound = i;
		} catch (Exception ex) {
		}
	}

	// ============================================SAVING &
	// LOADING==================================
	public void loadHighScores() {
		try {
			// Opened without create, so a missing store throws and leaves recordStore null, which
			// the block below treats as a first run.
			recordStore = RecordStore.openRecordStore("HighScore", false);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					recordStore.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < highScores.length; i++) {
				highScores[i] = dis.readInt();
			}
			// Record 2 holds one sound byte. Only the character '0' mutes; any other value turns
			// sound on.
			byte[] soundSetting = recordStore.getRecord(2);
			if ((soundSetting != null) && (soundSetting[0] == 0x30)) {
				soundOn = false;
			} else {
				soundOn = true;
			}
			bais = null;
			soundSetting = null;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		// Creates the store with defaults 10000, 8000, 6000, 4000, 2000 and sound on. If the store
		// opened but a read failed, recordStore isn't null and the defaults aren't written.
		if (recordStore == null) {
			try {
				recordStore = RecordStore.openRecordStore("HighScore", true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				for (int i = 0; i < highScores.length; i++) {
					dos.writeInt(10000 - (2000 * i));
					highScores[i] = 10000 - (2000 * i);
				}
				byte[] b = baos.toByteArray();
				// In a new store the first record added gets id 1 and the next gets id 2, which
				// match the ids read above.
				recordStore.addRecord(b, 0, b.length);
				byte[] soundSetting = new byte[1];
				soundSetting[0] = 1;
				soundOn = true;
				recordStore.addRecord(soundSetting, 0, 1);
			} catch (Exception ex) {
				System.out.println(ex);
			}
		}
		// Closes on every path, whether the store was read, created or failed.
		closeRecordStore();
	}

	public void saveHighScores() {
		try {
			// Overwrites record 1 in place; the store and the record must already exist, which
			// loadHighScores ensures at startup.
			recordStore = RecordStore.openRecordStore("HighScore", false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < highScores.length; i++) {
				dos.writeInt(highScores[i]);
			}
			byte[] b = baos.toByteArray();
			recordStore.setRecord(1, b, 0, b.length);
			closeRecordStore();
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	public void saveSoundSetting() {
		byte[] soundSetting = new byte[1];
		try {
			recordStore = RecordStore.openRecordStore("HighScore", false);
			// Stored as the characters '1' and '0'; loadHighScores checks for '0'
			if (soundOn) {
				soundSetting[0] = '1';
			} else {
				soundSetting[0] = '0';
			}
			// Writes record 2, the same byte that loadHighScores reads.
			recordStore.setRecord(2, soundSetting, 0, 1);
			closeRecordStore();
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	private void closeRecordStore() {
		// Does nothing when no store is open.
		if (recordStore == null) {
			return;
		}
		try {
			recordStore.closeRecordStore();
			// Nulling matters, because loadHighScores treats a recordStore still null after its
			// open attempt as a missing store.
			recordStore = null;
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	public void insertHighScore() {
		// The rank starts at 5 and drops by one for each stored score strictly below score. With
		// 10000, 8000, 6000, 4000, 2000 and a score of 5000, two entries are beaten, giving rank
		// 3; ties don't count, so an equal score ranks below the stored one.
		newScoreRank = highScores.length;
		for (int i = highScores.length; i > 0; i--) {
			if (score > highScores[i - 1]) {
				newScoreRank--;
			}
		}
		if (newScoreRank < highScores.length) {
			// Shift lower scores down, starting from the bottom
			for (int i = highScores.length - 1; i > newScoreRank; i--) {
				highScores[i] = highScores[i - 1];
			}
			// In the example the table becomes 10000, 8000, 6000, 5000, 4000, and the old fifth
			// score is lost.
			highScores[newScoreRank] = score;
		}
		// Always returns to the main menu; storing the table is left to saveHighScores.
		state = STATE_MAIN_MENU;
	}

	// ===========================THREAD
	// FUNCTIONS========================================
	public void run() {
		// Loops while midlet.gameThread still names this thread; setting that field to anything
		// else ends the loop after the current pass.
		while (midlet.gameThread == Thread.currentThread()) {
			try {
				// One pass per 100 ms, plus the extra sleep in the intro case, so most timing
				// below counts ticks of about 100 ms.
				Thread.sleep(100);
			} catch (Exception e) {
			}
			if (!paused) {
				switch (state) {
				case STATE_INTRO:
					currentTime = System.currentTimeMillis();
					// Without key presses each splash image stays about 2000 ms; after the last
					// one, track 0 starts and the main menu shows.
					if (currentTime - lastTickTime > 2000) {
						lastTickTime = System.currentTimeMillis();
						introStep++;
						if (introStep == view.splashImages.length) {
							playSound(0);
							state = STATE_MAIN_MENU;
						}
					}
					// The extra sleep makes intro passes about 200 ms long.
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
					break;
				case STATE_LOADING:
					// enterMenu loads the map and moves on to hero select, so this case runs once.
					enterMenu();
					break;
				case STATE_LEVEL_START:
					// startLevel runs for exactly one pass before play begins.
					startLevel();
					state = STATE_PLAYING;
					break;
				case STATE_PLAYING:
					// updatePlayer moves using the tile coordinates from the last updateCamera,
					// and updateCamera then recomputes them for the enemy code that follows.
					updatePlayer();
					updateCamera();
					// levelIndex 2, 5 and 8 hold only the boss in slot 0; other levels spawn and
					// move ordinary enemies.
					switch (levelIndex + 1) {
					case 3:
					case 6:
					case 9:
						updateBoss();
						break;
					default:
						spawnEnemies();
						updateEnemies();
						break;
					}
					// Runs on every level and handles pickups, tile-1 damage, doors and the end of
					// boss mode.
					updateDoorSequence();
					break;
				case STATE_STAGE_DONE:
					// Waits 40 ticks (about 4 s) before the next level; a key press after 20 ticks
					// skips ahead. Going past the last level leads to STATE_ENDING.
					frameCounter++;
					if (frameCounter == 40) {
						levelIndex++;
						if (levelIndex != levelCount) {
							state = STATE_LEVEL_TITLE;
						} else {
							state = STATE_ENDING;
						}
						frameCounter = 0;
					}
					break;
				case STATE_DOOR:
					// Frame 1 starts track 1. At 40 ticks (about 4 s) insertHighScore ranks the
					// score and returns to the main menu, and a key press in handleKeyPress skips
					// the wait.
					frameCounter++;
					if (frameCounter == 1) {
						playSound(1);
					} else if (frameCounter == 40) {
						insertHighScore();
						frameCounter = 0;
					}
					break;
				case STATE_LEVEL_TITLE:
				case STATE_STORY:
					// After 15 ticks moves to STATE_LOADING, where enterMenu loads the map for the
					// current levelIndex.
					if (frameCounter < 15)
						frameCounter++;
					else
						state = STATE_LOADING;
					break;
				case STATE_ENDING:
					// Counts up to eight ticks per row returned by
					// view.texts.getStringRows("story", 9), plus 16, then holds; 10 rows cap it at
					// 96. handleKeyPress accepts a key once it passes 20.
					if (frameCounter < (view.texts
							.getStringRows("story", 9).length << 3) + 16) {
						frameCounter++;
					}
					break;

				default:
					break;
				}
			}
			// Repaints on every pass, paused or not.
			view.repaint();
		}
	}

	/**
	 * Applies one key press to the current state; the next run tick picks up the fields changed
	 * here.
	 */
	protected void handleKeyPress(int key) {
		switch (state) {
		case STATE_INTRO:
			// A key skips to the next splash image and restarts its 2000 ms timer.
			introStep++;
			lastTickTime = System.currentTimeMillis();
			if (introStep == view.splashImages.length) {
				playSound(0);
				state = STATE_MAIN_MENU;
			}
			break;
		case STATE_STAGE_DONE:
			// After 20 ticks a key advances the level early, the same way run does at 40.
			if (frameCounter > 20) {
				levelIndex++;
				if (levelIndex != levelCount) {
					state = STATE_LEVEL_TITLE;
				} else {
					state = STATE_ENDING;
				}
				frameCounter = 0;
			}
			break;
		case STATE_DOOR:
			// Skips the door wait and goes straight to ranking the score.
			insertHighScore();
			break;
		case STATE_PAUSED:
			// Only the left soft key resumes; run has no case for STATE_PAUSED, so play stays
			// frozen until then.
			if (key == KEY_LEFT_SOFT) {
				state = STATE_PLAYING;
			}
			break;
		case STATE_PLAYING:
			switch (key) {
			case KEY_RIGHT:
			case '6':
				// Walking can't interrupt an attack, a hurt or a death; handleKeyRelease returns
				// the player to idle.
				if (playerState != MODE_ATTACK && playerState != MODE_HURT
						&& playerState != MODE_DEAD) {
					playerState = MODE_WALK_RIGHT;
					facingLeft = false;
					animFrame = 0;
				}
				break;
			case KEY_LEFT:
			case '4':
				if (playerState != MODE_ATTACK && playerState != MODE_HURT
						&& playerState != MODE_DEAD) {
					playerState = MODE_WALK_LEFT;
					facingLeft = true;
					animFrame = 0;
				}
				break;
			case KEY_FIRE:
			case '5':
				if (playerState != MODE_ATTACK && playerState != MODE_HURT
						&& playerState != MODE_DEAD && state != STATE_LEVEL_START) {
					// Track 3 is the swing sound; the hit itself lands later in updatePlayer, on
					// the hero's hit frame.
					playSound(3);
					playerState = MODE_ATTACK;
					animFrame = 0;
				}
				break;
			case KEY_UP:
			case '2':
				// A jump can't start in mid-air: jumping is cleared only on landing.
				if (!jumping && (playerState != MODE_HURT)
						&& (playerState != MODE_DEAD)) {
					jumping = true;
					jumpCounter = 0;
				}
				break;
			case KEY_DOWN:
			case '8':
				// Tile 7 in the lower body row under the edge columns opens the shop.
				if (tileMap[(tileCol)][(tileRow + 1)] == 7
						|| tileMap[(tileCol + 1)][(tileRow + 1)] == 7
						|| tileMap[(tileCol)][(tileRow + 1)] == 7) {
					// Stops a walk, so the player doesn't keep moving after returning from the
					// shop.
					if (playerState == MODE_WALK_LEFT || playerState == MODE_WALK_RIGHT) {
						playerState = MODE_IDLE;
						animFrame = 0;
					}
					// The shop cursor starts at the first item on each visit.
					selectedItem = 0;
					state = STATE_SHOP;
				}
				break;
			case KEY_LEFT_SOFT:
				// Resets the canvas cursor before the pause screen.
				view.cursor = 0;
				state = STATE_PAUSED;
				break;
			case KEY_RIGHT_SOFT:
				state = STATE_GAME_MENU;
				break;
			default:
				break;
			}
			break;
		case STATE_SHOP:
			switch (key) {
			case KEY_DOWN:
			case '8':
				// Wraps from 5 back to 0.
				selectedItem++;
				if (selectedItem == 6) {
					selectedItem = 0;
				}
				break;
			case KEY_UP:
			case '2':
				selectedItem--;
				// Wraps from 0 to 5.
				if (selectedItem == -1) {
					selectedItem = 5;
				}
				break;
			case KEY_LEFT_SOFT:
				state = STATE_PLAYING;
				break;
			case KEY_FIRE:
			case KEY_RIGHT_SOFT:
				// Fire or the right soft key buys the highlighted item; a purchase that needs more
				// points than score holds is ignored.
				switch (selectedItem) {
				case 0:
				case 1:
					// A purchase replaces attackDamage rather than adding to it. Level index 4,
					// entry 1, hero 2 gives 18 + 8 = 26 for 800 points. hero must be
					// 1..3 to index weaponDamage.
					if (score >= itemPrices[levelIndex / 3][selectedItem]) {
						attackDamage = weaponDamage[hero - 1]
								+ itemBonuses[levelIndex / 3][selectedItem];
						score -= itemPrices[levelIndex / 3][selectedItem];
					}
					break;
				case 2:
				case 3:
					if (score >= itemPrices[levelIndex / 3][selectedItem]) {
						// Armour also replaces the old value; on levelIndex 0, entry 3 sets armor
						// to 2 for 200 points.
						armor = itemBonuses[levelIndex / 3][selectedItem];
						score -= itemPrices[levelIndex / 3][selectedItem];
					}
					break;
				case 4:
					// Needs score above 50 and health below full; adds 30, capped at 100, so 85
					// becomes 100 for 50 points.
					if (score > 50 && health < 100) {
						health += 30;
						if (health > 100) {
							health = 100;
						}
						score -= 50;
					}
					break;
				case 5:
					// Full heal for 150 points, again only when score is above 150 and health is
					// below full.
					if (score > 150 && health < 100) {
						health = 100;
						score -= 150;
					}
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case STATE_HERO_SELECT:
			switch (key) {
			case KEY_LEFT:
			case '4':
				// Wraps 0..2 in both directions.
				menuIndex--;
				if (menuIndex == -1) {
					menuIndex = 2;
				}
				break;
			case KEY_RIGHT:
			case '6':
				menuIndex++;
				if (menuIndex == 3) {
					menuIndex = 0;
				}
				break;
			case KEY_FIRE:
			case KEY_RIGHT_SOFT:
			case '5':
				// Menu position 0 maps to hero 3, 1 to 1 and 2 to 2. Position 1 is the
				// default and is restored for the next visit.
				switch (menuIndex) {
				case 0:
					hero = 3;
					break;
				case 1:
					hero = 1;
					break;
				case 2:
					hero = 2;
					break;
				default:
					break;
				}
				menuIndex = 1;
				// run calls startLevel on its next pass.
				state = STATE_LEVEL_START;
				break;
			default:
				break;
			}
			break;
		case STATE_ENDING:
			// Keys count only after 20 ticks. insertHighScore must run before score is cleared so
			// the final score gets ranked, and it also sets STATE_MAIN_MENU.
			if (frameCounter > 20) {
				state = STATE_MAIN_MENU;
				insertHighScore();
				levelStarted = false;
				score = 0;
				playerState = MODE_IDLE;
				frameCounter = 0;
			}
			break;
		case STATE_STORY:
		case STATE_LEVEL_TITLE:
			// Any key skips the title or story wait.
			state = STATE_LOADING;
			break;
		default:
			break;
		}
	}

	/* Processes the KeyReleased() */
	protected void handleKeyRelease(int key) {
		// Releasing left or right stops the walk unless the player is hurt or dead; other keys and
		// states are ignored.
		switch (state) {
		case STATE_PLAYING:
			switch (key) {
			case KEY_RIGHT:
			case '6':
				if (playerState != MODE_HURT && playerState != MODE_DEAD) {
					playerState = MODE_IDLE;
				}
				break;
			case KEY_LEFT:
			case '4':
				if (playerState != MODE_HURT && playerState != MODE_DEAD) {
					playerState = MODE_IDLE;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the map and the images for index 10, then asks for the hero; STATE_LEVEL_START
	 * follows the choice.
	 */
	protected void enterMenu() {

		loadLevelMap();
		view.loadImages(10);
		state = STATE_HERO_SELECT;
	}

	/**
	 * Resets the player, the camera and the enemy slots for levelIndex; the tile map was loaded
	 * earlier by enterMenu.
	 */
	void startLevel() {
		// Images are loaded by level number, levelIndex + 1.
		view.loadImages(levelIndex + 1);
		hasKey = false;
		bossMode = false;
		levelStarted = true;
		
		scrollX = 0;
		playerY = 160;
		// Recomputes tile coordinates and the view window for the reset position before the first
		// play tick uses them.
		updateCamera();
		health = 100;
		// Only the first level sets base damage; later levels keep any shop weapon.
		if (levelIndex == 0) {
			attackDamage = weaponDamage[hero - 1];
		}
		playerState = MODE_IDLE;
		// An id of 0 marks a free slot; the other fields are overwritten when a slot is filled.
		for (int i = 0; i < enemies.length; i++) {
			enemies[i][0] = 0;
		}
		for (int i = 0; i < deadEnemies.length; i++) {
			deadEnemies[i] = 0;
		}

		switch (levelIndex + 1) {
		case 3:
		case 6:
		case 9:
			// Boss levels put the boss in slot 0, the slot that updateBoss drives.
			for (int i = 0; i < bossStartStats[0].length; i++) {
				enemies[0][i] = bossStartStats[(levelIndex + 1) / 3 - 1][i];
			}
			break;
		default:
			break;
		}
	}

	
	/* Load Level Map: 80x13 tiles of 4 bytes each after an 8-byte header */
	protected void loadLevelMap() {
		// levelIndex 0 reads /maps/001a.map and levelIndex 8 reads /maps/009a.map.
		InputStream is = getClass().getResourceAsStream(
				new StringBuffer("/maps/00").append(levelIndex + 1)
						.append("a.map").toString());
		// 80 * 13 * 4 + 8 = 4168 bytes.
		byte[] inputData = new byte[80 * 13 * 4 + 8];
		try {
			// A short file makes readFully throw after a partial read; the exception is printed
			// and the unread cells stay 0.
			new DataInputStream(is).readFully(inputData);
			is.close();
		} catch (IOException ioex) {
			System.out.println(ioex);
		}
		// Tile codes as other methods use them: 1, 2, 5, 6 and 17–20 hold the player up; 4 and 5
		// block walking; 1 under the feet costs 20 health; 3 is a key, 8 restores health and 7
		// opens the shop; 0 under an enemy's next column turns it around.
		for (int row = 0; row < 13; row++) {
			for (int col = 0; col < 80; col++) {
				// Only the first byte of each cell is kept; column 2, row 1 is read from 8 + (82
				// << 2) = 336.
				tileMap[col][row] = inputData[8 + ((col + (row * 80)) << 2)];
			}
		}
	}

	/**
	 * Advances the player one tick: the jump or fall, then the current mode's movement or
	 * animation, then a fall if nothing supports either foot column. It reads the tileCol, tileRow
	 * and tileColRight set by the last updateCamera.
	 */
	protected void updatePlayer() {

		// While jumping is set, the first five ticks each raise playerY by 8 (40 px in all).
		// After that it drops 8 per tick until a listed tile lies under either foot column.
		if (jumping) {
			if (jumpCounter < 5) {
				playerY -= 8;
				jumpCounter++;
				// Reaching the top of the screen ends the rise early; from playerY 16 the rise
				// stops after two ticks, at 0.
				if (playerY == 0) {
					jumpCounter = 5;
				}
			} else {
				// The fall continues while blockedFlag is nonzero, or while neither foot column
				// has tile 1, 2, 5, 6 or 17–20 below it. Landing clears jumping and jumpCounter.
				if (blockedFlag != 0
						|| (tileMap[(tileCol)][(tileRow + 2)] != 1
								&& tileMap[(tileCol)][(tileRow + 2)] != 2
								&& tileMap[(tileCol)][(tileRow + 2)] != 6
								&& tileMap[(tileCol)][(tileRow + 2)] != 5
								&& tileMap[(tileCol)][(tileRow + 2)] != 17
								&& tileMap[(tileCol)][(tileRow + 2)] != 18
								&& tileMap[(tileCol)][(tileRow + 2)] != 19
								&& tileMap[(tileCol)][(tileRow + 2)] != 20
								&& tileMap[(tileColRight)][(tileRow + 2)] != 1
								&& tileMap[(tileColRight)][(tileRow + 2)] != 2
								&& tileMap[(tileColRight)][(tileRow + 2)] != 6
								&& tileMap[(tileColRight)][(tileRow + 2)] != 5
								&& tileMap[(tileColRight)][(tileRow + 2)] != 17
								&& tileMap[(tileColRight)][(tileRow + 2)] != 18
								&& tileMap[(tileColRight)][(tileRow + 2)] != 19 && tileMap[(tileColRight)][(tileRow + 2)] != 20)) {
					// No fall while hurt, because the hurt bob moves playerY instead.
					if (playerState != MODE_HURT) {
						playerY += 8;
					}
				} else {
					jumpCounter = 0;
					jumping = false;
				}
			}
		}
		switch (playerState) {
		case MODE_WALK_LEFT:
			// Each walk step moves 4 px, so a tile takes four ticks, and animFrame cycles 0..3.
			// Walking left tests column tileColRight - 1 in both body rows for tiles 4 and 5, and
			// tileCol > 0 keeps the player off the map's left edge.
			if (tileCol > 0) {
				if (tileMap[(tileColRight - 1)][(tileRow)] != 4
						&& tileMap[(tileColRight - 1)][(tileRow + 1)] != 4
						&& tileMap[(tileColRight - 1)][(tileRow)] != 5
						&& tileMap[(tileColRight - 1)][(tileRow + 1)] != 5) {
					scrollX -= 4;
					animFrame++;
					if (animFrame == 4) {
						animFrame = 0;
					}
				}
			}
			break;
		case MODE_WALK_RIGHT:
			// tileCol < 78 keeps tileCol + 1 inside the 80 columns.
			if (tileCol < 78) {
				if (tileMap[(tileCol + 1)][(tileRow)] != 4
						&& tileMap[(tileCol + 1)][(tileRow + 1)] != 4
						&& tileMap[(tileCol + 1)][(tileRow)] != 5
						&& tileMap[(tileCol + 1)][(tileRow + 1)] != 5) {
					scrollX += 4;
					animFrame++;
					if (animFrame == 4) {
						animFrame = 0;
					}
				}
			}
			break;
		case MODE_ATTACK:
			animFrame++;
			// The swing hits on one frame and ends on a later one, by hero. Hero 1
			// hits on frame 1 and ends on 2; hero 2 on 4 and 6; hero 3 on 2 and 4.
			switch (hero) {
			case 1:
				if (animFrame == 1) {
					handlePlayerAttack();
				}
				if (animFrame == 2) {
					animFrame = 0;
					playerState = MODE_IDLE;
				}
				break;
			case 2:
				if (animFrame == 4) {
					handlePlayerAttack();
				}
				if (animFrame == 6) {
					animFrame = 0;
					playerState = MODE_IDLE;
				}
				break;
			case 3:
				if (animFrame == 2) {
					handlePlayerAttack();
				}
				if (animFrame == 4) {
					animFrame = 0;
					playerState = MODE_IDLE;
				}
				break;
			default:
				break;
			}
			break;
		case MODE_HURT:
			// Knockback pushes the player 4 px right when facing left. Otherwise, and also when
			// facing left but blocked, it pushes 4 px left if that way is clear of tiles 4 and 5.
			if (facingLeft && tileCol < 79
					&& tileMap[(tileCol + 1)][(tileRow + 1)] != 4
					&& tileMap[(tileCol + 1)][(tileRow + 2)] != 4
					&& tileMap[(tileCol + 1)][(tileRow + 1)] != 5
					&& tileMap[(tileCol + 1)][(tileRow + 2)] != 5) {
				scrollX += 4;
			} else if (tileCol > 0
					&& tileMap[(tileColRight - 1)][(tileRow + 2)] != 4
					&& tileMap[(tileColRight - 1)][(tileRow + 1)] != 4
					&& tileMap[(tileColRight - 1)][(tileRow + 2)] != 5
					&& tileMap[(tileColRight - 1)][(tileRow + 1)] != 5) {
				scrollX -= 4;
			}
			// A small hop: up 2 px on frames 0–1 and down 2 px on frames 2–3, so the net change is
			// zero.
			if (animFrame < 2) {
				playerY -= 2;
			} else {
				playerY += 2;
			}
			animFrame++;
			if (animFrame == 4) {
				// After four ticks the player dies if health is at or below 0, and otherwise
				// returns to idle.
				if (health <= 0) {
					playerState = MODE_DEAD;
				} else {
					playerState = MODE_IDLE;
				}
				animFrame = 0;
			}
			break;
		case MODE_DEAD:
			// Death plays for 10 ticks, then leaves for STATE_GAME_OVER with playerState reset to
			// idle.
			animFrame++;
			if (animFrame == 10) {
				playerState = MODE_IDLE;
				animFrame = 0;
				view.cursor = 0;
				state = STATE_GAME_OVER;
			}
			break;

		default:
			break;
		}

		// With no supporting tile below, setting jumpCounter to 5 skips the rise and starts the
		// fall at once.
		if (playerState != MODE_HURT
				&& !jumping
				&& (tileMap[(tileCol)][(tileRow + 2)] != 1
						&& tileMap[(tileCol)][(tileRow + 2)] != 2
						&& tileMap[(tileCol)][(tileRow + 2)] != 6
						&& tileMap[(tileCol)][(tileRow + 2)] != 5
						&& tileMap[(tileCol)][(tileRow + 2)] != 17
						&& tileMap[(tileCol)][(tileRow + 2)] != 18
						&& tileMap[(tileCol)][(tileRow + 2)] != 19
						&& tileMap[(tileCol)][(tileRow + 2)] != 20
						&& tileMap[(tileColRight)][(tileRow + 2)] != 1
						&& tileMap[(tileColRight)][(tileRow + 2)] != 2
						&& tileMap[(tileColRight)][(tileRow + 2)] != 6
						&& tileMap[(tileColRight)][(tileRow + 2)] != 5
						&& tileMap[(tileColRight)][(tileRow + 2)] != 17
						&& tileMap[(tileColRight)][(tileRow + 2)] != 18
						&& tileMap[(tileColRight)][(tileRow + 2)] != 19 && tileMap[(tileColRight)][(tileRow + 2)] != 20)) {
			jumping = true;
			jumpCounter = 5;
		}
	}

	protected void updateCamera() {
		// The +1 bias moves tileCol on at scrollX 15, 31 and so on. For example, scrollX 40 gives
		// tileCol 2, tileColRight 3 and pixelOffset 8, while scrollX 31 gives tileCol 2 with
		// pixelOffset -1.
		tileCol = ((scrollX + 1) >> 4);
		tileRow = ((playerY + 1) >> 4);
		tileColRight = ((scrollX + 15) >> 4);
		pixelOffset = (scrollX - (tileCol << 4));
		// The view draws columns tileCol - 6 to tileCol + 7, with a left offset of -16 -
		// pixelOffset.
		view.tileStartCol = tileCol - 6;
		view.tileEndCol = tileCol + 7;
		view.tileOffsetX = -16 - pixelOffset;
		// Near the left edge the window is pinned at column 0 and widened by the overshoot.
		// tileCol 2 gives a start of -4, so the end grows from 9 to 14 and the offset becomes 0;
		// at a start of -1 the offset keeps -pixelOffset.
		if (view.tileStartCol < 0) {
			view.tileOffsetX = 0;
			if (view.tileStartCol == -1) {
				view.tileOffsetX = 0 - pixelOffset;
			}
			view.tileEndCol -= (view.tileStartCol - 1);
			view.tileStartCol = 0;
		}
		// Near the right edge the window slides back; tileCol 75 gives start 69 and end 82, which
		// become start 67, end 79, offset -16.
		if (view.tileEndCol > 79) {
			view.tileStartCol -= (view.tileEndCol - 79 - 1);
			view.tileEndCol = 79;
			view.tileOffsetX = -16;
		}
	}

	protected void spawnEnemies() {

		// Ordinary spawning is off in boss mode, where updateDoorSequence fills the boss room
		// once.
		if (!bossMode) {
			for (int i = 0; i < levelSpawns[levelIndex].length; i++) {
				// Ids are (level number << 5) + entry, so levelIndex 1, entry 3 gives 67. Ordinary
				// ids start at 32 and so never clash with boss-room ids 1..10.
				int id = ((levelIndex + 1) << 5) + i;
				if (isSpawnAvailable(id)) {
					// Spawns only when the entry's column lies within tileStartCol..tileEndCol,
					// the drawn window.
					if ((levelSpawns[levelIndex][i][1] > (view.tileStartCol - 1))
							&& (levelSpawns[levelIndex][i][1] < (view.tileEndCol + 1))) {
						spawnEnemy(id, i);
					}
				}
			}
			// Despawning happens two columns beyond the spawn window, so an enemy just outside the
			// window stays. A despawned enemy isn't recorded as dead and can spawn again at its
			// start.
			removeOffscreenEnemies();
		}
	}

	/**
	 * False when the id is live in a slot or listed as dead.
	 */
	protected boolean isSpawnAvailable(int id) {
		for (int j = 0; j < enemies.length; j++) {
			if (enemies[j][0] == id) {
				return false;
			}
		}
		for (int j = 0; j < deadEnemies.length; j++) {
			if (deadEnemies[j] == id) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fills the first free slot (id 0) from bossSpawns in boss mode and from levelSpawns
	 * otherwise: type, hit points, state 1, direction 0, tile position times 16 and frame 0. With
	 * no free slot the spawn is dropped.
	 */
	protected void spawnEnemy(int id, int index) {
		if (bossMode) {
			// updateDoorSequence asks for indexes 0..9, so entries past the boss list, and every
			// entry on levels whose list is empty, are skipped.
			if (index >= bossSpawns[levelIndex].length) {
				return;
			}
			for (int slot = 0; slot < enemies.length; slot++) {
				if (enemies[slot][0] == 0) {
					enemies[slot][0] = id;
					enemies[slot][1] = bossSpawns[levelIndex][index][0];
					// Boss-room enemies get 10 hit points per type of enemy, and ordinary ones get
					// 20.
					enemies[slot][2] = bossSpawns[levelIndex][index][0] * 10;
					enemies[slot][3] = 1;
					enemies[slot][4] = 0;
					enemies[slot][5] = bossSpawns[levelIndex][index][1] << 4;
					enemies[slot][6] = bossSpawns[levelIndex][index][2] << 4;
					enemies[slot][7] = 0;
					return;
				}
			}
		} else {
			for (int slot = 0; slot < enemies.length; slot++) {
				if (enemies[slot][0] == 0) {
					enemies[slot][0] = id;
					enemies[slot][1] = levelSpawns[levelIndex][index][0];
					// Entry {2, 12, 6} spawns type 2 with 40 hit points at x 192, y 96.
					enemies[slot][2] = levelSpawns[levelIndex][index][0] * 20;
					enemies[slot][3] = 1;
					enemies[slot][4] = 0;
					enemies[slot][5] = levelSpawns[levelIndex][index][1] << 4;
					enemies[slot][6] = levelSpawns[levelIndex][index][2] << 4;
					enemies[slot][7] = 0;
					return;
				}
			}
		}
	}

	protected void storeDeadEnemy(int id) {
		// Uses the first empty entry. When all five are taken, the entries shift left and the
		// oldest drops out, so [a, b, c, d, e] plus f becomes [b, c, d, e, f]; a dropped id can
		// respawn.
		for (int j = 0; j < deadEnemies.length; j++) {
			if (deadEnemies[j] == 0) {
				deadEnemies[j] = id;
				return;
			}
		}
		for (int j = 0; j < (deadEnemies.length - 1); j++) {
			deadEnemies[j] = deadEnemies[j + 1];
		}
		deadEnemies[(deadEnemies.length - 1)] = id;
	}

	protected void removeOffscreenEnemies() {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i][0] == 0) {
				continue;
			}
			// Frees slots whose column is more than two columns outside the drawn window.
			if ((enemies[i][5] >> 4) > (view.tileEndCol + 2)
					|| (enemies[i][5] >> 4) < (view.tileStartCol - 2)) {
				enemies[i][0] = 0;

			}
		}
	}

	/**
	 * Each slot row holds id, type, hit points, state, direction, x, y and frame. States are 1
	 * walking left, 2 walking right, 3 attacking, 4 staggering after a hit and 5 dying; direction
	 * 0 goes with walking left.
	 */
	protected void updateEnemies() {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i][0] == 0) {
				continue;
			}
			// Types 4 and 6 take the second branch, which has a longer reach (9..67 px), starts an
			// attack only on walk frame 3 and lasts 10 frames. Other types use the short melee
			// below.
			if ((enemies[i][1] != 4) && (enemies[i][1] != 6)) {
				switch (enemies[i][3]) {
				case 1:

					// Attacks a player 5..23 px to its left and within 8 px vertically, unless the
					// player is already hurt.
					if (playerState != MODE_HURT
							&& (enemies[i][5] - scrollX) > 4
							&& (enemies[i][5] - scrollX) < 24
							&& (enemies[i][6] - playerY) > (-8)
							&& (enemies[i][6] - playerY) < 8) {
						enemies[i][3] = 3;
						enemies[i][7] = 0;
					} else {
						// Turns around on a tile 5 in its body row one column ahead, or on tile 1
						// or 0 below that column; at x 192 it checks column (193 >> 4) - 1 = 11.
						if ((tileMap[(enemies[i][5] + 1 >> 4) - 1][(enemies[i][6] >> 4) + 1] == 5)
								|| (tileMap[(enemies[i][5] + 1 >> 4) - 1][(enemies[i][6] >> 4) + 2] == 1)
								|| (tileMap[(enemies[i][5] + 1 >> 4) - 1][(enemies[i][6] >> 4) + 2] == 0)) {
							enemies[i][4] = 1;
							enemies[i][3] = 2;
							enemies[i][7] = 0;
						} else {
							// Walks 4 px per tick while the frame cycles 0..3.
							enemies[i][5] -= 4;
							enemies[i][7]++;
							enemies[i][7] %= 4;
						}
					}
					break;
				case 2:

					if ((playerState != MODE_HURT)
							&& (enemies[i][5] - scrollX) < -8
							&& (enemies[i][5] - scrollX) > -24
							&& (enemies[i][6] - playerY) > (-8)
							&& (enemies[i][6] - playerY) < 8) {
						enemies[i][3] = 3;
						enemies[i][7] = 0;
					} else {
						if ((tileMap[(enemies[i][5] >> 4) + 1][(enemies[i][6] >> 4) + 1] == 5)
								|| (tileMap[(enemies[i][5] >> 4) + 1][(enemies[i][6] >> 4) + 2] == 1)
								|| (tileMap[(enemies[i][5] >> 4) + 1][(enemies[i][6] >> 4) + 2] == 0)) {
							enemies[i][4] = 0;
							enemies[i][3] = 1;
							enemies[i][7] = 0;
						} else {
							enemies[i][5] += 4;
							enemies[i][7]++;
							enemies[i][7] %= 4;
						}
					}
					break;
				case 3:
					if (enemies[i][7] == 1 && playerState != MODE_DEAD) {
						// Deals one hit on frame 1 of 6 + type * 4 - armor, so a type 2 against
						// armor 2 costs 12.
						health -= 6 + (enemies[i][1] << 2) - armor;
						playerState = MODE_HURT;
						animFrame = 0;
					}
					enemies[i][7]++;
					// After four frames the enemy turns and walks the other way.
					if (enemies[i][7] == 4) {
						if (enemies[i][4] == 0) {
							enemies[i][3] = 2;
							enemies[i][4] = 1;
						} else {
							enemies[i][3] = 1;
							enemies[i][4] = 0;
						}
					}
					break;
				case 4:
					// A struck enemy staggers for two ticks, then walks off in the opposite
					// direction.
					enemies[i][7]++;
					if (enemies[i][7] == 2) {
						if (enemies[i][4] == 0) {
							enemies[i][3] = 2;
							enemies[i][4] = 1;
						} else {
							enemies[i][3] = 1;
							enemies[i][4] = 0;
						}
						enemies[i][7] = 0;
					}
					break;
				case 5:
					// Dying lasts four ticks; then the id is recorded as dead and the slot freed.
					enemies[i][7]++;
					if (enemies[i][7] == 4) {
						storeDeadEnemy(enemies[i][0]);
						enemies[i][7] = 0;
						enemies[i][0] = 0;
					}
					break;
				default:
					break;
				}
			} else {
				switch (enemies[i][3]) {
				case 1:

					// Ranged types attack only from walk frame 3, when the player is 9..67 px
					// ahead and within 8 px vertically.
					if ((playerState != MODE_HURT)
							&& (enemies[i][5] - scrollX) > 8
							&& (enemies[i][5] - scrollX) < 68
							&& (enemies[i][6] - playerY) > (-8)
							&& (enemies[i][6] - playerY) < 8
							&& enemies[i][7] == 3) {
						enemies[i][3] = 3;
						enemies[i][7] = 0;
					} else {
						if ((tileMap[(enemies[i][5] + 1 >> 4) - 1][(enemies[i][6] >> 4) + 1] == 5)
								|| (tileMap[(enemies[i][5] + 1 >> 4) - 1][(enemies[i][6] >> 4) + 2] == 1)
								|| (tileMap[(enemies[i][5] + 1 >> 4) - 1][(enemies[i][6] >> 4) + 2] == 0)) {
							enemies[i][4] = 1;
							enemies[i][3] = 2;
							enemies[i][7] = 0;
						} else {
							enemies[i][5] -= 4;
							enemies[i][7]++;
							enemies[i][7] %= 4;
						}
					}
					break;
				case 2:

					if ((playerState != MODE_HURT)
							&& (enemies[i][5] - scrollX) < -8
							&& (enemies[i][5] - scrollX) > -68
							&& (enemies[i][6] - playerY) > (-8)
							&& (enemies[i][6] - playerY) < 8
							&& enemies[i][7] == 3) {
						enemies[i][3] = 3;
						enemies[i][7] = 0;
					} else {
						if ((tileMap[(enemies[i][5] >> 4) + 1][(enemies[i][6] >> 4) + 1] == 5)
								|| (tileMap[(enemies[i][5] >> 4) + 1][(enemies[i][6] >> 4) + 2] == 1)
								|| (tileMap[(enemies[i][5] >> 4) + 1][(enemies[i][6] >> 4) + 2] == 0)) {
							enemies[i][4] = 0;
							enemies[i][3] = 1;
							enemies[i][7] = 0;
						} else {
							enemies[i][5] += 4;
							enemies[i][7]++;
							enemies[i][7] %= 4;
						}
					}
					break;
				case 3:
					// Hits on frame 7 or 8 for 10 + type * 4 - armor, and only on the facing side
					// beyond 8 px; the first hit sets MODE_HURT, which blocks the second frame. A
					// type 4 deals 26 - armor.
					if ((enemies[i][7] == 8 || enemies[i][7] == 7)
							&& playerState != MODE_HURT &&

							playerState != MODE_DEAD

							&& ((enemies[i][6] - playerY) > (-8) && (enemies[i][6] - playerY) < 8)
							&& ((enemies[i][4] == 0 && (enemies[i][5] - scrollX) > 8) || (enemies[i][4] == 1 && (enemies[i][5] - scrollX) < -8))) {
						health -= 10 + (enemies[i][1] << 2) - armor;
						playerState = MODE_HURT;
						animFrame = 0;
					}
					enemies[i][7]++;
					// At frame 10 the enemy turns around.
					if (enemies[i][7] == 10) {
						if (enemies[i][4] == 0) {
							enemies[i][3] = 2;
							enemies[i][4] = 1;
						} else {
							enemies[i][3] = 1;
							enemies[i][4] = 0;
						}

					}
					break;
				case 4:
					enemies[i][7]++;
					if (enemies[i][7] == 2) {
						if (enemies[i][4] == 0) {
							enemies[i][3] = 2;
							enemies[i][4] = 1;
						} else {
							enemies[i][3] = 1;
							enemies[i][4] = 0;
						}
						enemies[i][7] = 0;
					}
					break;
				case 5:
					enemies[i][7]++;
					if (enemies[i][7] == 4) {
						storeDeadEnemy(enemies[i][0]);
						enemies[i][7] = 0;
						enemies[i][0] = 0;
					}
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Each play tick this ends boss mode, collects pickups, applies tile-1 damage, then opens or
	 * closes a door over three ticks.
	 */
	protected void updateDoorSequence() {
		if (bossMode) {
			// Boss mode ends once every slot is free, so an enemy still dying keeps the room going
			// until its slot clears.
			if (allEnemiesDead()) {
				bossMode = false;
				state = STATE_STAGE_DONE;
			}
		}
		// Pickups are read in the lower body row of the leading edge column, and each is removed
		// by setting its tile to 0, so it is taken once.
		if (facingLeft) {
			switch (tileMap[(tileCol)][(tileRow + 1)]) {
			case 3:
				playSound(4);
				hasKey = true;
				tileMap[(tileCol)][(tileRow + 1)] = 0;
				break;
			case 8:
				playSound(4);
				health += 30;
				if (health > 100) {
					health = 100;
				}
				tileMap[(tileCol)][(tileRow + 1)] = 0;
				break;
			default:
				break;
			}
			// Standing over tile 1 costs 20 health and starts MODE_HURT on every tick it holds,
			// until death.
			if (playerState != MODE_DEAD
					&& tileMap[(tileCol)][(tileRow + 2)] == 1) {
				playerState = MODE_HURT;
				animFrame = 0;
				health -= 20;
			}
		} else {
			switch (tileMap[(tileColRight)][(tileRow + 1)]) {
			case 3:
				playSound(4);
				hasKey = true;
				tileMap[(tileColRight)][(tileRow + 1)] = 0;
				break;
			case 8:
				playSound(4);
				health += 30;
				if (health > 100) {
					health = 100;
				}
				tileMap[(tileColRight)][(tileRow + 1)] = 0;
				break;
			default:
				break;
			}
			if (playerState != MODE_DEAD
					&& tileMap[(tileColRight)][(tileRow + 2)] == 1) {
				playerState = MODE_HURT;
				animFrame = 0;
				health -= 20;
			}
		}
		// Door checks stay off the map's first and last columns; tileCol < 77 keeps tileColRight +
		// 1 inside the map.
		if (tileCol > 0 && tileCol < 79) {
			if (tileCol < 77) {
				// With the key, a tile 4 just right of the body starts the door opening in that
				// column. The doorState check keeps an opening
				// already in progress from restarting.
				if (tileMap[(tileColRight + 1)][(tileRow + 1)] == 4) {
					if (hasKey && doorState != 1) {
						doorState = 1;
						doorPhase = 0;
						doorCol = tileColRight + 1;
						doorRow = tileRow;
					}

				}
			}
			// doorCol starts at 100, so this can't match before a door has opened. Stepping one
			// column past the door closes it behind the player.
			if (tileCol == doorCol + 1 && doorState != 2 && !bossMode) {
				doorState = 2;
				doorPhase = 0;
			}
		}

		// Opening clears three tiles in the door column over three ticks, from doorRow + 1 down to
		// doorRow - 1. Closing refills them with tile 4 in the reverse order.
		switch (doorState) {
		case 1:
			switch (doorPhase) {
			case 0:
				tileMap[(doorCol)][(doorRow + 1)] = 0;
				doorPhase++;
				break;
			case 1:
				tileMap[(doorCol)][(doorRow)] = 0;
				doorPhase++;
				break;
			case 2:
				tileMap[(doorCol)][(doorRow - 1)] = 0;
				doorPhase = 0;
				doorState = 0;
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (doorPhase) {
			case 0:
				tileMap[(doorCol)][(doorRow - 1)] = 4;
				doorPhase++;
				break;
			case 1:
				tileMap[(doorCol)][(doorRow)] = 4;
				doorPhase++;
				break;
			case 2:
				tileMap[(doorCol)][(doorRow + 1)] = 4;
				doorPhase = 0;
				doorState = 0;
				bossMode = true;
				// The boss room replaces every slot: ids 1..10 are requested, but only the indexes
				// with a bossSpawns entry get filled. The dead list is cleared as well, so from
				// here on it holds only boss-room kills.
				for (int i = 0; i < enemies.length; i++) {
					enemies[i][0] = 0;
					spawnEnemy(i + 1, i);
				}
				for (int i = 0; i < deadEnemies.length; i++) {
					deadEnemies[i] = 0;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True only when every slot's id is 0, so a dying enemy still counts until its slot clears.
	 */
	boolean allEnemiesDead() {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i][0] != 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Applies one swing to every occupied slot within reach on the facing side. Reach depends on
	 * hero: 8–32 px, 8–48 px or 8–40 px. Heroes 2 and 3 also push the enemy back 8 px,
	 * except out of the map's first or last two columns, so the walk never reads past the map.
	 * Slots already dying (state 5) are skipped, so they can't be scored twice.
	 */
	protected void handlePlayerAttack() {
		switch (hero) {
		case 1:
			for (int i = 0; i < enemies.length; i++) {
				// Facing left, the swing hits enemies 9..31 px to the left and within 23 px
				// vertically.
				if (enemies[i][0] != 0 && facingLeft
						&& (scrollX - enemies[i][5]) > 8
						&& (scrollX - enemies[i][5]) < 32
						&& (playerY - enemies[i][6]) > -24
						&& (playerY - enemies[i][6]) < 24
						&& enemies[i][3] != 5) {
					enemies[i][2] -= attackDamage;
					enemies[i][3] = 4;
					enemies[i][7] = 0;
					// Death needs hit points below zero, so a type 2 with 40 points takes five
					// 10-point hits (30, 20, 10, 0, -10). A kill scores type * 16: 32 here, and
					// 1600 for a type 100 boss.
					if (enemies[i][2] < 0) {
						enemies[i][3] = 5;
						score += enemies[i][1] << 4;
					}
				} else if (enemies[i][0] != 0 && !facingLeft
						&& (scrollX - enemies[i][5]) > -32
						&& (scrollX - enemies[i][5]) < -8
						&& (playerY - enemies[i][6]) > -24
						&& (playerY - enemies[i][6]) < 24
						&& enemies[i][3] != 5) {
					enemies[i][2] -= attackDamage;
					enemies[i][3] = 4;
					enemies[i][7] = 0;
					if (enemies[i][2] < 0) {
						enemies[i][3] = 5;
						score += enemies[i][1] << 4;
					}
				}
			}
			break;
		case 2:
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i][0] != 0 && facingLeft
						&& (scrollX - enemies[i][5]) > 8
						&& (scrollX - enemies[i][5]) < 48
						&& (playerY - enemies[i][6]) > -16
						&& (playerY - enemies[i][6]) < 16
						&& enemies[i][3] != 5) {
					enemies[i][2] -= attackDamage;
					if ((enemies[i][5] >> 4) > 1) {
						enemies[i][5] -= 8;
					}
					enemies[i][3] = 4;
					enemies[i][7] = 0;
					if (enemies[i][2] < 0) {
						enemies[i][3] = 5;
						score += enemies[i][1] << 4;
					}
				} else if (enemies[i][0] != 0 && !facingLeft
						&& (scrollX - enemies[i][5]) > -48
						&& (scrollX - enemies[i][5]) < -8
						&& (playerY - enemies[i][6]) > -16
						&& (playerY - enemies[i][6]) < 16
						&& enemies[i][3] != 5) {
					enemies[i][2] -= attackDamage;
					if ((enemies[i][5] >> 4) < 78) {
						enemies[i][5] += 8;
					}
					enemies[i][3] = 4;
					enemies[i][7] = 0;
					if (enemies[i][2] < 0) {
						enemies[i][3] = 5;
						score += enemies[i][1] << 4;
					}
				}
			}
			break;
		case 3:
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i][0] != 0 && facingLeft
						&& (scrollX - enemies[i][5]) > 8
						&& (scrollX - enemies[i][5]) < 40
						&& (playerY - enemies[i][6]) > -20
						&& (playerY - enemies[i][6]) < 20
						&& enemies[i][3] != 5) {
					enemies[i][2] -= attackDamage;
					if ((enemies[i][5] >> 4) > 1) {
						enemies[i][5] -= 8;
					}
					enemies[i][3] = 4;
					enemies[i][7] = 0;
					if (enemies[i][2] < 0) {
						enemies[i][3] = 5;
						score += enemies[i][1] << 4;
					}
				} else if (enemies[i][0] != 0 && !facingLeft
						&& (scrollX - enemies[i][5]) > -40
						&& (scrollX - enemies[i][5]) < -8
						&& (playerY - enemies[i][6]) > -20
						&& (playerY - enemies[i][6]) < 20
						&& enemies[i][3] != 5) {
					enemies[i][2] -= attackDamage;
					if ((enemies[i][5] >> 4) < 78) {
						enemies[i][5] += 8;
					}
					enemies[i][3] = 4;
					enemies[i][7] = 0;
					if (enemies[i][2] < 0) {
						enemies[i][3] = 5;
						score += enemies[i][1] << 4;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Drives only slot 0, with one pattern per boss level: melee at close range, plus a charge on
	 * level 6, and a charge or state 7 on level 9. The states reuse 1..5 from updateEnemies and
	 * add 6 and 7.
	 */
	protected void updateBoss() {
		switch (levelIndex + 1) {
		case 3:
			switch (enemies[0][3]) {
			case 1:
				// Attacks when the player is 1..39 px to its left and the boss's y lies between 11
				// px above and 35 px below playerY.
				if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) > 0
						&& (enemies[0][5] - scrollX) < 40
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					enemies[0][3] = 3;
					enemies[0][7] = 0;
				} else if (tileMap[(enemies[0][5] + 1) >> 4][(enemies[0][6] >> 4) + 1] != 5
						&& tileMap[(enemies[0][5] + 1) >> 4][(enemies[0][6] >> 4) + 2] != 1
						&& tileMap[(enemies[0][5] + 1) >> 4][(enemies[0][6] >> 4) + 2] != 0) {
					// Walks on only while its own column (x + 1) >> 4 has no tile 5 in the body
					// row and no tile 1 or 0 below; otherwise it turns around.
					enemies[0][5] -= 4;
					enemies[0][7]++;
					enemies[0][7] %= 4;
				} else {
					enemies[0][4] = 1;
					enemies[0][3] = 2;
					enemies[0][7] = 0;
				}
				break;
			case 2:
				if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) < -8
						&& (enemies[0][5] - scrollX) > -48
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					enemies[0][3] = 3;
					enemies[0][7] = 0;
				} else if (tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 1] != 5
						&& tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 2] != 1
						&& tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 2] != 0) {
					enemies[0][5] += 4;
					enemies[0][7]++;
					enemies[0][7] %= 4;
				} else {
					enemies[0][4] = 0;
					enemies[0][3] = 1;
					enemies[0][7] = 0;
				}
				break;
			case 3:
				if (enemies[0][7] == 1 && playerState != MODE_DEAD) {
					// Deals 20 - armor on attack frame 1.
					health -= 20 - armor;
					playerState = MODE_HURT;
					animFrame = 0;
				}
				enemies[0][7]++;
				if (enemies[0][7] == 4) {
					if (enemies[0][4] == 0) {
						enemies[0][3] = 2;
						enemies[0][4] = 1;
					} else {
						enemies[0][3] = 1;
						enemies[0][4] = 0;
					}
				}
				break;
			case 4:
				enemies[0][7]++;
				if (enemies[0][7] == 2) {
					if (enemies[0][4] == 0) {
						enemies[0][3] = 2;
						enemies[0][4] = 1;
					} else {
						enemies[0][3] = 1;
						enemies[0][4] = 0;
					}
					enemies[0][7] = 0;
				}
				break;
			case 5:
				enemies[0][7]++;
				if (enemies[0][7] == 4) {
					storeDeadEnemy(enemies[0][0]);
					enemies[0][0] = 0;
					enemies[0][7] = 0;
					// The boss's death ends the stage directly.
					state = STATE_STAGE_DONE;
				}
				break;
			default:
				break;
			}
			break;
		case 6:
			switch (enemies[0][3]) {
			case 1:
				if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) > 0
						&& (enemies[0][5] - scrollX) < 40
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					enemies[0][3] = 3;
					enemies[0][7] = 0;
				} else if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) > 24
						&& (enemies[0][5] - scrollX) < 64
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					// Between 25 and 63 px to its left (33..71 px when facing right), the boss
					// starts a charge instead of walking.
					enemies[0][3] = 6;
					enemies[0][7] = 0;
				} else if (tileMap[enemies[0][5] >> 4][(enemies[0][6] >> 4) + 1] != 5
						&& tileMap[enemies[0][5] >> 4][(enemies[0][6] >> 4) + 2] != 1
						&& tileMap[enemies[0][5] >> 4][(enemies[0][6] >> 4) + 2] != 0) {
					enemies[0][5] -= 4;
					enemies[0][7]++;
					enemies[0][7] %= 4;
				} else {
					enemies[0][4] = 1;
					enemies[0][3] = 2;
					enemies[0][7] = 0;
				}
				break;
			case 2:
				if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) < -8
						&& (enemies[0][5] - scrollX) > -48
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					enemies[0][3] = 3;
					enemies[0][7] = 0;
				} else if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) < -32
						&& (enemies[0][5] - scrollX) > -72
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					enemies[0][3] = 6;
					enemies[0][7] = 0;
				} else if (tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 1] != 5
						&& tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 2] != 1
						&& tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 2] != 0) {
					enemies[0][5] += 4;
					enemies[0][7]++;
					enemies[0][7] %= 4;
				} else {
					enemies[0][4] = 0;
					enemies[0][3] = 1;
					enemies[0][7] = 0;
				}
				break;
			case 3:
				if (enemies[0][7] == 1 && playerState != MODE_DEAD) {
					System.out.println(2);
					health -= 30 - armor;
					playerState = MODE_HURT;
					animFrame = 0;
				}
				enemies[0][7]++;
				if (enemies[0][7] == 4) {
					if (enemies[0][4] == 0) {
						enemies[0][3] = 2;
						enemies[0][4] = 1;
					} else {
						enemies[0][3] = 1;
						enemies[0][4] = 0;
					}
				}
				break;
			case 4:
				enemies[0][7]++;
				if (enemies[0][7] == 2) {
					if (enemies[0][4] == 0) {
						enemies[0][3] = 2;
						enemies[0][4] = 1;
					} else {
						enemies[0][3] = 1;
						enemies[0][4] = 0;
					}
					enemies[0][7] = 0;
				}
				break;
			case 5:
				enemies[0][7]++;
				if (enemies[0][7] == 4) {
					storeDeadEnemy(enemies[0][0]);
					state = STATE_STAGE_DONE;
					enemies[0][0] = 0;
					enemies[0][7] = 0;
				}
				break;
			case 6:
				// charge towards the player
				if (enemies[0][4] == 0) {
					// The charge moves 4 px a tick for up to 12 ticks. A hit costs 30 - armor and
					// sets the frame to 12, which ends the charge at once; either way the boss
					// then walks the other way.
					if (playerState != MODE_HURT && playerState != MODE_DEAD
							&& (enemies[0][5] - scrollX) > 0
							&& (enemies[0][5] - scrollX) < 40
							&& (enemies[0][6] - playerY) > (-12)
							&& (enemies[0][6] - playerY) < 36) {
						System.out.println(3);
						health -= 30 - armor;
						playerState = MODE_HURT;
						animFrame = 0;
						enemies[0][7] = 12;
					} else {
						enemies[0][7]++;
						if (tileMap[enemies[0][5] >> 4][(enemies[0][6] >> 4) + 1] != 5
								&& tileMap[enemies[0][5] >> 4][(enemies[0][6] >> 4) + 2] != 1
								&& tileMap[enemies[0][5] >> 4][(enemies[0][6] >> 4) + 2] != 0) {
							enemies[0][5] -= 4;
						}
					}
					if (enemies[0][7] == 12) {
						enemies[0][3] = 2;
						enemies[0][4] = 1;
						enemies[0][7] = 0;
					}
					break;
				}
				if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) < -8
						&& (enemies[0][5] - scrollX) > -48
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					System.out.println(4);
					health -= 30 - armor;
					playerState = MODE_HURT;
					animFrame = 0;
					enemies[0][7] = 12;
				} else {
					enemies[0][7]++;
					if (tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 1] != 5
							&& tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 2] != 1
							&& tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 2] != 0) {
						enemies[0][5] += 4;
					}
				}
				if (enemies[0][7] == 12) {
					enemies[0][3] = 1;
					enemies[0][4] = 0;
					enemies[0][7] = 0;
				}
				break;
			default:
				break;
			}
			break;
		case 9:
			switch (enemies[0][3]) {
			case 1:
				if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) > 0
						&& (enemies[0][5] - scrollX) < 40
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					enemies[0][3] = 3;
					enemies[0][7] = 0;
				} else if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) > 24
						&& (enemies[0][5] - scrollX) < 64
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					// nextInt() % 2 is 0 for even values and 1 or -1 for odd ones, so about half
					// the time the boss charges (6) and otherwise uses state 7.
					if ((random.nextInt() % 2) == 0) {
						enemies[0][3] = 6;
					} else {
						enemies[0][3] = 7;
					}
					enemies[0][7] = 0;
				} else if (tileMap[((enemies[0][5] + 1) >> 4) - 1][(enemies[0][6] >> 4) + 1] != 5
						&& tileMap[((enemies[0][5] + 1) >> 4) - 1][(enemies[0][6] >> 4) + 2] != 1
						&& tileMap[((enemies[0][5] + 1) >> 4) - 1][(enemies[0][6] >> 4) + 2] != 0) {
					enemies[0][5] -= 4;
					enemies[0][7]++;
					enemies[0][7] %= 4;
				} else {
					enemies[0][4] = 1;
					enemies[0][3] = 2;
					enemies[0][7] = 0;
				}
				break;
			case 2:
				if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) < -8
						&& (enemies[0][5] - scrollX) > -48
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					enemies[0][3] = 3;
					enemies[0][7] = 0;
				} else if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) < -32
						&& (enemies[0][5] - scrollX) > -72
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					if ((random.nextInt() % 2) == 0) {
						enemies[0][3] = 6;
					} else {
						enemies[0][3] = 7;
					}
					enemies[0][7] = 0;
				} else if (tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 1] != 5
						&& tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 2] != 1
						&& tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 2] != 0) {
					enemies[0][5] += 4;
					enemies[0][7]++;
					enemies[0][7] %= 4;
				} else {
					enemies[0][4] = 0;
					enemies[0][3] = 1;
					enemies[0][7] = 0;
				}
				break;
			case 3:
				if (enemies[0][7] == 1 && playerState != MODE_DEAD) {
					health -= 40 - armor;
					playerState = MODE_HURT;
					animFrame = 0;
				}
				enemies[0][7]++;
				if (enemies[0][7] == 4) {
					if (enemies[0][4] == 0) {
						enemies[0][3] = 2;
						enemies[0][4] = 1;
					} else {
						enemies[0][3] = 1;
						enemies[0][4] = 0;
					}
				}
				break;
			case 4:
				enemies[0][7]++;
				if (enemies[0][7] == 2) {
					if (enemies[0][4] == 0) {
						enemies[0][3] = 2;
						enemies[0][4] = 1;
					} else {
						enemies[0][3] = 1;
						enemies[0][4] = 0;
					}
					enemies[0][7] = 0;
				}
				break;
			case 5:
				enemies[0][7]++;
				if (enemies[0][7] == 4) {
					storeDeadEnemy(enemies[0][0]);
					state = STATE_STAGE_DONE;
					enemies[0][0] = 0;
					enemies[0][7] = 0;
				}
				break;
			case 6:
				// charge towards the player
				if (enemies[0][4] == 0) {
					if (playerState != MODE_HURT && playerState != MODE_DEAD
							&& (enemies[0][5] - scrollX) > 0
							&& (enemies[0][5] - scrollX) < 40
							&& (enemies[0][6] - playerY) > (-12)
							&& (enemies[0][6] - playerY) < 36) {
						health -= 40 - armor;
						playerState = MODE_HURT;
						animFrame = 0;
						enemies[0][7] = 12;
					} else {
						enemies[0][7]++;
						if (tileMap[(enemies[0][5] + 1) >> 4][(enemies[0][6] >> 4) + 1] != 5
								&& tileMap[(enemies[0][5] + 1) >> 4][(enemies[0][6] >> 4) + 2] != 1
								&& tileMap[(enemies[0][5] + 1) >> 4][(enemies[0][6] >> 4) + 2] != 0) {
							enemies[0][5] -= 4;
						}
					}
					if (enemies[0][7] == 12) {
						enemies[0][3] = 2;
						enemies[0][4] = 1;
						enemies[0][7] = 0;
					}
					break;
				}
				if (playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) < -8
						&& (enemies[0][5] - scrollX) > -48
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					// Facing right, the charge costs 50 - armor, against 40 - armor when facing
					// left.
					health -= 50 - armor;
					playerState = MODE_HURT;
					animFrame = 0;
					enemies[0][7] = 12;
				} else {
					enemies[0][7]++;
					if (tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 1] != 5
							&& tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 2] != 1
							&& tileMap[(enemies[0][5] >> 4) + 1][(enemies[0][6] >> 4) + 2] != 0) {
						enemies[0][5] += 4;
					}
				}
				if (enemies[0][7] == 12) {
					enemies[0][3] = 1;
					enemies[0][4] = 0;
					enemies[0][7] = 0;
				}
				break;
			case 7:
				// attack that hits on its eighth frame
				if (enemies[0][4] == 0) {
					// Facing left, frame 8 hits a player anywhere to its left, or less than 8 px
					// to its right, within the vertical band; there is no far limit.
					if (enemies[0][7] == 8 && playerState != MODE_HURT
							&& playerState != MODE_DEAD
							&& (enemies[0][5] - scrollX) > -8
							&& (enemies[0][6] - playerY) > (-12)
							&& (enemies[0][6] - playerY) < 36) {
						health -= 40 - armor;
						playerState = MODE_HURT;
						animFrame = 0;
					}
					enemies[0][7]++;
					if (enemies[0][7] == 12) {
						enemies[0][3] = 2;
						enemies[0][4] = 1;
						enemies[0][7] = 0;
					}
					break;
				}
				// Facing right, it hits a player more than 16 px to its right, again with no far
				// limit.
				if (enemies[0][7] == 8 && playerState != MODE_HURT
						&& (enemies[0][5] - scrollX) < -16
						&& (enemies[0][6] - playerY) > (-12)
						&& (enemies[0][6] - playerY) < 36) {
					health -= 40 - armor;
					playerState = MODE_HURT;
					animFrame = 0;
				}
				enemies[0][7]++;
				// Frame 12 ends state 7 and turns the boss around.
				if (enemies[0][7] == 12) {
					enemies[0][3] = 1;
					enemies[0][4] = 0;
					enemies[0][7] = 0;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

}
