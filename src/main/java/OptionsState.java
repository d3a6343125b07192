import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/* The sound settings and music player. */
final public class OptionsState {

	public static boolean soundOn;
	public static boolean vibrateOn;
	/**
	 * -1 means no track, and applySound then plays nothing.
	 */
	private static int track = -1;
	private static Player player;

	/* Starts music track n (0 title, 1-2 menu, 3-8 level tunes) looping when sound is on. */
	public static void playMusic(int n) {
		track = n;
		applySound();
	}

	/* Stops the music. */
	public static void stopMusic() {
		track = -1;
		stop();
	}

	public static void applySound() {
		// The old player is closed first, so at most one plays at a time.
		stop();
		// Sound off keeps the track, so turning sound back on restarts the same tune.
		if(!soundOn || track < 0) {
			return;
		}
		try {
			InputStream in = OptionsState.class.getResourceAsStream("/m/" + track + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			// A loop count of -1 repeats without end.
			player.setLoopCount(-1);
			player.start();
		} catch (Exception ex) {
			// A player that cannot start is passed over.
			player = null;
		}
	}

	private static void stop() {
		if(player != null) {
			try {
				player.close();
			} catch (Exception ex) {
			}
			player = null;
		}
	}

	public static void vibrate(int ms) {
		if(vibrateOn) {
			GameEngine.display.vibrate(ms);
		}
	}
}
