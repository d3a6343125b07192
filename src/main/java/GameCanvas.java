/*
 * Full-screen canvas that passes the host's events to the game. Paints go to GameEngine.render,
 * and key presses and releases become KeyConfig bits through their game actions. Hide and show
 * pause or resume the engine unless GameEngine.ignoreNotify is set. run hands the thread to the
 * engine loop, and launchUrl asks the MIDlet to open a URL, ignoring failures.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

final public class GameCanvas extends Canvas implements Runnable {

	public GameCanvas() {
		this.setFullScreenMode(true);
	}

	public void run() {
		GameEngine.runLoop();
	}

	protected void paint(Graphics graphics) {
		GameEngine.render(graphics);
	}

	protected void keyPressed(int keyCode) {
		KeyConfig.keyPressed(keyCode, this.gameAction(keyCode));
	}

	protected void keyReleased(int keyCode) {
		KeyConfig.keyReleased(keyCode, this.gameAction(keyCode));
	}

	private int gameAction(int keyCode) {
		// Soft keys have no game action, and some hosts throw for them.
		try {
			return this.getGameAction(keyCode);
		} catch (Exception ex) {
			return 0;
		}
	}

	protected void hideNotify() {
		if(!GameEngine.ignoreNotify) {
			GameEngine.onPause();
		}
	}

	protected void showNotify() {
		if(!GameEngine.ignoreNotify) {
			GameEngine.onResume();
		}
	}

	protected void sizeChanged(int width, int height) {
		GameEngine.setScreenSize(width, height);
	}

	public static void launchUrl(MIDlet midlet, String url) {
		if(url != null) {
			try {
				midlet.platformRequest(url);
			} catch (Exception ex) {
			}
		}
	}
}
