/* Numbered countdown timers; an unstarted timer has run out. */
final public class Cooldown {

	/**
	 * There are four timers, ids 0 to 3, and any other id throws. They start at 0, so they count
	 * as run out.
	 */
	private static final int[] remaining = new int[4];

	public static void start(int id, int ms) {
		remaining[id] = ms;
	}

	/* Takes dt off timer id and answers whether it has run out. */
	public static boolean elapsed(int id, int dt) {
		// The count keeps going below zero, so the timer stays run out until it is started again.
		remaining[id] -= dt;
		return remaining[id] <= 0;
	}

	public static void reset() {
		for (int i = 0; i < remaining.length; i++) {
			remaining[i] = 0;
		}
	}
}
