import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/* Key codes, the key bits the game reads, and the soft key icons. */
final public class KeyConfig {

	/**
	 * SELECT is 1 << 24 and BACK is 1 << 23, which puts them above all digit bits.
	 */
	public static final int SELECT = 16777216;
	public static final int BACK = 8388608;
	/**
	 * The arrows share the bits of digits 2, 8, 4 and 6, so those digits also steer.
	 */
	public static final int UP = 1 << 12;
	public static final int DOWN = 1 << 18;
	public static final int LEFT = 1 << 14;
	public static final int RIGHT = 1 << 16;
	public static final int STAR = 1 << 20;
	public static final int POUND = 1 << 21;

	/**
	 * These are common soft key codes. setSoftkeysReversed can swap left and right.
	 */
	public static int leftSoftKey = -6;
	public static int rightSoftKey = -7;
	public static int backKey = -8;
	/* Keys pressed since the last frame, the keys of this frame, and the keys held down. */
	public static int keysPending;
	public static int keysPressed;
	public static int keyState;
	/* The bit of the held key that repeats, -1 for none. */
	public static int holdKey = -1;
	public static int pendingCount;
	public static int menuIndex;
	public static char[] titleChars;
	public static char[] hintChars;
	public static char[] labelChars;
	public static char[] digitChars;
	public static char[] nameChars;
	public static char[] valueChars;
	private static int keyMask;

	public static void setSoftkeysReversed(boolean reversed) {
		// Each call with true swaps the keys, so two such calls undo each other.
		if(reversed) {
			int left = leftSoftKey;
			leftSoftKey = rightSoftKey;
			rightSoftKey = left;
		}
	}

	/* The bit of a key: select, back, a digit, an arrow, * or #, or 0. */
	static int bitOf(int keyCode, int gameAction) {
		// Soft keys are checked first, so they never fall through to the digit or game action
		// mapping. Key 5 also counts as select.
		if(keyCode == leftSoftKey || keyCode == Canvas.KEY_NUM5) {
			return SELECT;
		}
		if(keyCode == rightSoftKey || keyCode == backKey) {
			return BACK;
		}
		if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			// + binds before <<, so digit d gives 1 << (10 + d). For example, 7 gives 1 << 17.
			return 1 << 10 + keyCode - Canvas.KEY_NUM0;
		}
		if(keyCode == Canvas.KEY_STAR) {
			return STAR;
		}
		if(keyCode == Canvas.KEY_POUND) {
			return POUND;
		}
		// Only keys not matched above fall back to their game action.
		switch (gameAction) {
			case Canvas.FIRE: return SELECT;
			case Canvas.UP: return UP;
			case Canvas.DOWN: return DOWN;
			case Canvas.LEFT: return LEFT;
			case Canvas.RIGHT: return RIGHT;
		}
		return 0;
	}

	public static void keyPressed(int keyCode, int gameAction) {
		int bit = bitOf(keyCode, gameAction);
		// A press stays in keysPending even if the key is released before the frame reads it.
		keysPending |= bit;
		keyState |= bit;
		// An unmapped key, bit 0, does not take over the repeating key.
		if(bit != 0) {
			holdKey = bit;
		}
	}

	public static void keyReleased(int keyCode, int gameAction) {
		int bit = bitOf(keyCode, gameAction);
		keyState &= ~bit;
		// Releasing some other key leaves the held key repeating.
		if(holdKey == bit) {
			holdKey = -1;
		}
	}

	public static boolean isPressed(int mask) {
		return (keysPressed & mask) != 0;
	}

	public static void resetKeys(int mask) {
		keysPending &= ~mask;
		keysPressed &= ~mask;
		keyState &= ~mask;
		// holdKey -1 has every bit set, so it is tested first and does not match every mask.
		if(holdKey != -1 && (holdKey & mask) != 0) {
			holdKey = -1;
		}
	}

	public static void setHoldKey(int key) {
		holdKey = key;
	}

	/* 1 select, 2 back; in a level 8 pause with 16 normal or 64 fast speed. */
	public static void setKeyMask(int mask) {
		keyMask = mask;
	}

	/* Draws the soft key icons of the key mask in the bottom corners. */
	public static void paint(Graphics g) {
		int bottom = GameEngine.paddedHeight;
		int right = GameEngine.screenWidth;
		// Mask bit 1 or 4 shows the select icon.
		if((keyMask & 5) != 0 && GameController.selectImage != null) {
			GameController.selectImage.drawFrame(g, 2, bottom - 2, Graphics.BOTTOM | Graphics.LEFT, 0);
		}
		if((keyMask & 2) != 0 && GameController.backImage != null) {
			GameController.backImage.drawFrame(g, right - 2, bottom - 2, Graphics.BOTTOM | Graphics.RIGHT, 0);
		}
		g.setColor(16777215);
		// Bit 8 draws a two-bar pause icon in the bottom right.
		if((keyMask & 8) != 0) {
			g.fillRect(right - 16, bottom - 16, 4, 12);
			g.fillRect(right - 9, bottom - 16, 4, 12);
		}
		// 80 is 16 | 64. One arrow means normal speed and two mean fast.
		if((keyMask & 80) != 0) {
			int arrows = (keyMask & 64) != 0 ? 2 : 1;
			for (int i = 0; i < arrows; i++) {
				g.fillTriangle(4 + i * 9, bottom - 16, 4 + i * 9, bottom - 4, 12 + i * 9, bottom - 10);
			}
		}
	}
}
