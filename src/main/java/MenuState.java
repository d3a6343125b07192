/**
 * Holds shared screen numbers only.
 */
final public class MenuState {

	/* The screen the next level tick goes to once, set when the host pauses the game. */
	public static int nextScreen;
	/* 53 while a level runs, 0 otherwise. */
	public static int pauseScreen;
}
