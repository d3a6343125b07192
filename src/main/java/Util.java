import java.util.Random;

final public class Util {

	private static final Random random = new Random();

	public static void sleep(long ms) {
		try {
			// An interrupt ends the sleep early and is not passed on.
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
		}
	}

	/* 0 or 1: which of the two menu tunes plays. */
	public static int variant() {
		return random.nextInt(2);
	}
}
