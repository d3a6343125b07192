import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class lemTribe extends MIDlet implements Runnable {

	private static GameCanvas canvas;
	private static Displayable currentDisplayable;
	private Hashtable properties;


	public lemTribe() {
		GameEngine.midlet = this;
		currentDisplayable = canvas = GameEngine.createCanvas();
	}

	/* Called by the application management software to terminate the midlet */
	@Override
	public void destroyApp(boolean unconditional) {
	}

	/* Called by the application management software to place the midlet into a paused state */
	@Override
	public void pauseApp() {
		GameEngine.onPause();
	}

	/* Called by the application management software to start or resume the midlet */

	@Override
	public void startApp() {
		// Shows the current displayable if it is not already current.
		if(currentDisplayable != null) {
			if(GameEngine.display.getCurrent() != currentDisplayable) {
				GameEngine.display.setCurrent(currentDisplayable);
			}
		}
		if(currentDisplayable == canvas) {
			GameEngine.onResume();
		}
	}

	public void run() {
		// The depth counter lengthens the frame delay of runLoop while initialization runs.
		// Exceptions are swallowed so the counter is always decremented.
		GameEngine.runDepth++;

		/* Initialize the game. */
		try {
			GameController.loadResources();
		} catch (Exception ex) {
		}

		/* No longer initializing. */
		GameEngine.runDepth--;
		GameEngine.workers[0] = null;
	}

	/**
	 * The application descriptor takes priority over the bundled "/p" file, which is loaded only
	 * once on first use. Values are trimmed; a missing key gives defaultValue untrimmed.
	 */
	public final String getProperty(String key, String defaultValue) {
		if(this.properties == null) {
			this.properties = new Hashtable();
			IOUtil.loadProperties(this.properties, "/p");
		}
		String value;
		if((value = this.getAppProperty(key)) == null) {
			value = (String) this.properties.get(key);
		}
		return value == null ? defaultValue : value.trim();
	}

}
