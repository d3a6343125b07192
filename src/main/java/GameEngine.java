/*
 * Keeps the application's global runtime state: screen metrics, the main loop, painting, pause and
 * resume handling, and saving of options and progress. createCanvas must run after the midlet
 * field is set, and readAppProperties turns application properties into key codes and feature
 * flags. onResume starts a game thread when none exists. runLoop then repeatedly hands pending
 * keys to GameController.tick and repaints. render paints under the same midlet lock, so a frame
 * never draws during a tick. Settings live in record 0 of SaveStore and per-mode progress in
 * records 1 to 3, each written and read in the same byte order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

final public class GameEngine {

	/**
	 * Index 2 is set from Glu-Demo-Enabled and switches loading and text setup into demo
	 * behaviour; index 0 is set from Glu-Upsell-Enabled; index 1 is not assigned in this class.
	 */
	public static final boolean[] flags = new boolean[3];
	public static GameCanvas canvas;
	public static lemTribe midlet;
	/**
	 * Only slot 0 is used here: startWorker puts the loader thread in it, and lemTribe.run clears
	 * it when loading ends.
	 */
	public static Thread[] workers = new Thread[4];
	/**
	 * Starts true so that the first onResume both unpauses and creates the game thread.
	 */
	private static boolean paused = true;
	/**
	 * Set by every onPause and cleared at the top of each loop pass; while it is set, render
	 * redraws the background after painting the frame.
	 */
	private static boolean redrawPending = false;
	public static Display display;
	public static int paddedHeight;
	public static int screenWidth;
	public static int halfHeight;
	public static int halfWidth;
	/**
	 * Timestamp of the last accepted frame; runLoop waits until at least 10 ms have passed since
	 * it.
	 */
	private static long lastFrameTime;
	private static long frameDuration;
	private static long elapsedTotal;
	/**
	 * Count of worker runs in progress. lemTribe.run raises it while loading resources, and
	 * runLoop sleeps 100 ms per frame instead of 60 ms while it is nonzero.
	 */
	public static int runDepth = 0;
	/**
	 * runLoop continues only while this equals the loop owner, so setting it to null or to a new
	 * thread stops the current loop after its pass.
	 */
	public static Thread gameThread;
	private static Thread loopOwner;
	public static String demoUrl;
	public static String demoString1;
	public static String demoString2;
	public static String demoString3;
	public static String demoString4;
	public static String demoString5;
	public static String demoString6;
	public static String demoString7;
	public static String demoString8;
	public static String upsellUrl;
	public static boolean ignoreNotify = true;
	/**
	 * Added to the canvas height in setScreenSize; read from Glu-Canvas-Variance, with a default
	 * of 0.
	 */
	private static int viewportVariance;
	public static String version;
	public static boolean needsInit = true;
	public static boolean inBackground = false;

	/**
	 * Order matters: viewportVariance must be read before setScreenSize uses it, and midlet must
	 * already be assigned. A non-numeric Glu-Canvas-Variance throws NumberFormatException here.
	 */
	public static GameCanvas createCanvas() {
		canvas = new GameCanvas();
		display = Display.getDisplay(midlet);
		viewportVariance = Integer.parseInt(midlet.getProperty("Glu-Canvas-Variance", "0"));
		setScreenSize(canvas.getWidth(), canvas.getHeight());
		return canvas;
	}

	public static void collectGarbage() {
		System.gc();
	}

	public static void readAppProperties() {
		version = midlet.getProperty("MIDlet-Version", "0.0.0");
		// Each key code falls back to its fixed default only when the property is absent; a value
		// that is present but not numeric throws NumberFormatException.
		String value = midlet.getProperty("Glu-Left-Key-Code", null);
		if(value == null) {
			KeyConfig.leftSoftKey = -6;
		} else {
			KeyConfig.leftSoftKey = Integer.parseInt(value);
		}
		value = midlet.getProperty("Glu-Right-Key-Code", null);
		if(value == null) {
			KeyConfig.rightSoftKey = -7;
		} else {
			KeyConfig.rightSoftKey = Integer.parseInt(value);
		}
		value = midlet.getProperty("Glu-Back-Key-Code", null);
		if(value == null) {
			KeyConfig.backKey = -8;
		} else {
			KeyConfig.backKey = Integer.parseInt(value);
		}
		KeyConfig.setSoftkeysReversed(BoolParser.parse(midlet.getProperty("Glu-Softkey-Reverse", null)));
		value = midlet.getProperty("Glu-Demo-Enabled", null);
		// Only the exact spellings True and true enable demo mode; TRUE or 1 leave it off.
		if(value != null && (value.equals("True") || value.equals("true"))) {
			flags[2] = true;
		} else {
			flags[2] = false;
		}
		ignoreNotify = BoolParser.parse(midlet.getProperty("Glu-Ignore-Notify", null));
		// The default of 0 keeps the upsell flag false when the property is missing.
		value = midlet.getProperty("Glu-Upsell-Enabled", "0");
		if(value != null && (value.equals("True") || value.equals("true"))) {
			flags[0] = true;
		} else {
			flags[0] = false;
		}
		upsellUrl = midlet.getProperty("Glu-Upsell-URL", null);
		Resources.setLocale(midlet.getProperty("Glu-Locale", null));
	}

	/**
	 * Record 0 holds eight booleans in a fixed order: soundOn, vibrateOn, then the three cleared
	 * and the three completed flags, each set in zero, two, one order. This must match saveState
	 * byte for byte. A failed read, such as on a record shorter than eight bytes, deletes the
	 * record.
	 */
	public static void loadSaveState() {
		boolean loaded = false;
		if(SaveStore.exists(0)) {
			try {
				byte[] data = SaveStore.read(0, 1);
				ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
				DataInputStream in = new DataInputStream(byteStream);
				OptionsState.soundOn = in.readBoolean();
				OptionsState.vibrateOn = in.readBoolean();
				GameController.typeZeroCleared = in.readBoolean();
				GameController.typeTwoCleared = in.readBoolean();
				GameController.typeOneCleared = in.readBoolean();
				GameController.typeZeroCompleted = in.readBoolean();
				GameController.typeTwoCompleted = in.readBoolean();
				GameController.typeOneCompleted = in.readBoolean();
				loaded = true;
			} catch (IOException ex) {
				SaveStore.delete(0);
			}
		}
		// Without a readable record only sound is forced on; the other seven flags keep whatever
		// values they already had.
		if(!loaded) {
			OptionsState.soundOn = true;
		}
		// In demo mode record 4 is read, but its contents are not used here.
		if(flags[2] && SaveStore.exists(4)) {
			SaveStore.read(4, 1);
		}
	}

	public static void saveState() {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream(512);
			DataOutputStream out = new DataOutputStream(byteStream);
			out.writeBoolean(OptionsState.soundOn);
			out.writeBoolean(OptionsState.vibrateOn);
			out.writeBoolean(GameController.typeZeroCleared);
			out.writeBoolean(GameController.typeTwoCleared);
			out.writeBoolean(GameController.typeOneCleared);
			out.writeBoolean(GameController.typeZeroCompleted);
			out.writeBoolean(GameController.typeTwoCompleted);
			out.writeBoolean(GameController.typeOneCompleted);
			// Pads the record to exactly 512 bytes: the eight booleans take eight bytes, so 504
			// zero bytes follow, and loadSaveState reads only the first eight.
			for (int padding = 512 - byteStream.size(); padding-- > 0; ) {
				byteStream.write(0);
			}
			byteStream.close();
			SaveStore.write(0, 1, byteStream.toByteArray());
		} catch (IOException ex) {
		}
	}

	/**
	 * n selects the record: 0 maps to record 1, 1 to record 2, 2 to record 3, and any other value
	 * to record 2. The record holds three runs of itemIds.length booleans: done, then available,
	 * then completed. With ten items that is 30 bytes. Demo mode never reads a record and opens
	 * only slot 0.
	 */
	public static void loadProgress(int n) {
		boolean loaded = false;
		if(flags[2]) {
			GameController.slotDone = new boolean[GameController.itemIds.length];
			GameController.slotAvailable = new boolean[GameController.itemIds.length];
			GameController.slotCompleted = new boolean[GameController.itemIds.length];
			GameController.slotAvailable[0] = true;
		} else {
			byte record = 2;
			if(n == 0) {
				record = 1;
			} else if(n == 1) {
				record = 2;
			} else if(n == 2) {
				record = 3;
			}
			if(SaveStore.exists(record)) {
				try {
					GameController.slotDone = new boolean[GameController.itemIds.length];
					GameController.slotAvailable = new boolean[GameController.itemIds.length];
					GameController.slotCompleted = new boolean[GameController.itemIds.length];
					byte[] data = SaveStore.read(record, 1);
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

					int index;
					for (index = 0; index < GameController.slotDone.length; ++index) {
						GameController.slotDone[index] = in.readBoolean();
					}

					for (index = 0; index < GameController.slotAvailable.length; ++index) {
						GameController.slotAvailable[index] = in.readBoolean();
					}

					for (index = 0; index < GameController.slotCompleted.length; ++index) {
						GameController.slotCompleted[index] = in.readBoolean();
					}
					loaded = true;
				} catch (IOException ex) {
					SaveStore.delete(record);
				}
			}
			// Fresh arrays replace any partly filled ones after a failed read. The default opens
			// slots 0 to 2, so itemIds must have at least three entries.
			if(!loaded) {
				GameController.slotDone = new boolean[GameController.itemIds.length];
				GameController.slotAvailable = new boolean[GameController.itemIds.length];
				GameController.slotCompleted = new boolean[GameController.itemIds.length];
				GameController.slotAvailable[0] = true;
				GameController.slotAvailable[1] = true;
				GameController.slotAvailable[2] = true;
			}
		}
	}

	/**
	 * Writes the same three runs in the order loadProgress reads them, to the record chosen by the
	 * same n mapping; unlike saveState, the record is not padded. Write failures are silently
	 * dropped.
	 */
	public static void saveProgress(int n) {
		try {
			// Nothing is saved once the key sequence has unlocked every slot.
			if(GameController.allUnlocked) {
				return;
			}
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream(512);
			DataOutputStream out = new DataOutputStream(byteStream);
			for (int index = 0; index < GameController.slotDone.length; ++index) {
				out.writeBoolean(GameController.slotDone[index]);
			}
			for (int index = 0; index < GameController.slotAvailable.length; ++index) {
				out.writeBoolean(GameController.slotAvailable[index]);
			}
			for (int index = 0; index < GameController.slotCompleted.length; ++index) {
				out.writeBoolean(GameController.slotCompleted[index]);
			}

			// This mapping must stay identical to the one in loadProgress, or progress is saved to
			// one record and loaded from another.
			byte record = 2;
			if(n == 0) {
				record = 1;
			} else if(n == 1) {
				record = 2;
			} else if(n == 2) {
				record = 3;
			}
			byteStream.close();
			SaveStore.write(record, 1, byteStream.toByteArray());
		} catch (IOException ex) {
		}
	}

	/**
	 * For example, width 240, height 320 and variance -20 give halfWidth 120, paddedHeight 300 and
	 * halfHeight 150.
	 */
	public static void setScreenSize(int width, int height) {
		int adjustedHeight = height + viewportVariance;
		screenWidth = width;
		halfWidth = width >>> 1;
		paddedHeight = adjustedHeight;
		halfHeight = adjustedHeight >>> 1;
	}

	public static void runLoop() {
		Thread current = Thread.currentThread();
		// A thread other than gameThread leaves at once if a loop is already running. The current
		// gameThread instead polls every 50 ms until the previous owner exits, then claims the
		// loop.
		synchronized (canvas) {
			while (loopOwner != null) {
				if(gameThread != current) {
					return;
				}
				Util.sleep(50L);
			}
			loopOwner = current;
		}
		do {
			redrawPending = false;

			long now;
			long elapsed;
			// Busy-waits until at least 10 ms have passed since the last frame.
			do {
				now = System.currentTimeMillis();
				elapsed = now - lastFrameTime;
			} while (elapsed < 10L);

			lastFrameTime = now;
			// A gap above one second, such as after a pause, reuses the previous frame length so
			// game time does not jump; onResume seeds that length with 1000.
			if(elapsed > 1000L) {
				elapsed = frameDuration;
			}
			frameDuration = elapsed;
			if(paused) {
				Util.sleep(50L);
			} else {
				// Holding the midlet lock keeps render from painting mid-tick. Pending keys become
				// this frame's pressed keys and are cleared, so the next tick does not see the
				// same press again.
				synchronized (midlet) {
					try {
						Thread.sleep(50L);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					KeyConfig.keysPressed = KeyConfig.keysPending;
					KeyConfig.keysPending = 0;
					GameController.tick((int) elapsed);
				}
				// State 37 ends the application; clearing gameThread also ends this loop once the
				// pass finishes.
				if(GameController.currentState == 37) {
					gameThread = null;
					midlet.notifyDestroyed();
				}
			}

			if(!paused) {
				canvas.repaint();
				canvas.serviceRepaints();
			}

			long delay = 100L;

			// Shorter frame delay while no worker is running
			if(runDepth == 0) {
				// The expression is never below 60, so the sleep is 60 ms here and 100 ms while a
				// worker runs.
				delay = Math.max(-elapsed, 60L);
			}

			elapsedTotal += elapsed;
			if(delay > 0L) {
				Util.sleep(delay);
			}

			try {
				Thread.yield();
			} catch (Exception ex) {
			}
		} while (gameThread == loopOwner);

		// Releasing ownership lets a waiting new gameThread enter the loop.
		loopOwner = null;
	}

	/*
	 * Paints the current frame.
	 */
	public static void render(Graphics graphics) {
		try {
			// The background is drawn once after start or pause, before the game frame is painted
			// over it.
			if(needsInit) {
				Renderer.clear(graphics);
				Renderer.drawBackground(graphics);
				needsInit = false;
			}
			synchronized(midlet) {
				GameController.paint(graphics);
				KeyConfig.paint(graphics);
			}
			if(redrawPending) {
				Renderer.clear(graphics);
				Renderer.drawBackground(graphics);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any paint error stops the game loop by clearing gameThread.
			gameThread = null;
			return;
		}
	}

	protected static void onPause() {
		// Only the change from running to paused alters state; later calls just mark a redraw. The
		// pause screen is queued, so play comes back to it.
		if(!paused) {
			paused = true;
			Resources.suspended = true;
			inBackground = true;
			MenuState.nextScreen = MenuState.pauseScreen;
			KeyConfig.resetKeys(-1);
			needsInit = true;
			FrameFlags.forceRedraw = true;
			if(OptionsState.soundOn) {
				OptionsState.stopMusic();
			}
		}
		redrawPending = true;
	}

	protected static void onResume() {
		FrameFlags.forceRedraw = true;
		// The game thread is created only if none exists, with timing reset so the first frame is
		// not taken as a long gap.
		if(paused) {
			paused = false;
			Resources.suspended = false;
			inBackground = false;
			if(gameThread == null) {
				lastFrameTime = System.currentTimeMillis();
				frameDuration = 1000L;
				gameThread = new Thread(canvas);
				gameThread.start();
			}
			// Music restarts only for states 18 through 30, picking track 1 or 2 from
			// Util.variant().
			if(OptionsState.soundOn && (GameController.currentState >= 18 && GameController.currentState < 31)) {
				if(Util.variant() == 0) {
					OptionsState.playMusic(1);
				} else {
					OptionsState.playMusic(2);
				}
			}
		}
	}

	/**
	 * Runs lemTribe.run on a new thread, which loads resources with runDepth raised and ignores
	 * any exception from loading.
	 */
	public static void startWorker() {
		workers[0] = new Thread(midlet);
		workers[0].start();
	}

	public static void loadDemoStrings() {
		// textLoading is true only around the string fetches. The strings stay null unless demo
		// mode is on, and one fetched string is discarded.
		Resources.textLoading = true;
		if(flags[2]) {
			demoUrl = midlet.getProperty("Glu-Demo-URL", null);
			demoString1 = Resources.getString(570360311);
			demoString2 = Resources.getString(570360833);
			demoString3 = Resources.getString(570360414);
			demoString4 = Resources.getString(570360625);
			Resources.getString(570360864);
			demoString5 = Resources.getString(570360093);
			demoString6 = Resources.getString(570360564);
			demoString7 = Resources.getString(570360639);
			demoString8 = Resources.getString(570360420);
		}
		Resources.textLoading = false;
	}
}
