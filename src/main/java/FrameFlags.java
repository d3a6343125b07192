import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/* The frame painted last on every screen: a message box, a sprite or a menu list. */
final public class FrameFlags {

	/**
	 * This color is used both for the title and for the box border.
	 */
	public static final int TITLE_COLOR = 16038145;
	public static Backdrop backdrop;
	/* Whether the frame shows at all. */
	public static boolean visible;
	public static boolean forceRedraw;
	/* Set when the text must be laid out again. */
	public static boolean dirty;
	/* 6 once a sprite has been shown long enough. */
	public static int frameMode;
	/* The focus of the list shown. */
	public static int focusIndex;
	public static int selectedIndex;
	static Object[] panel;
	static String body;
	static String title;
	private static String[] lines;
	private static Sprite sprite;
	private static int style;
	private static int frameX;
	private static int frameY;
	private static int frameWidth;
	private static int frameHeight;
	private static int shownTime;

	public static void setMessage(String text, String heading) {
		body = text;
		title = heading;
		lines = null;
	}

	public static void setSprite(Sprite s) {
		sprite = s;
	}

	/*
	 * Style 97 shows the message in a box inset x from the sides, centred on y, w being half the
	 * screen and h half the box height; 240 the sprite centred on x, y; 112 the last panel built
	 * as a list centred on x, y.
	 */
	public static void drawPanel(int x, int y, int w, int h, int panelStyle) {
		frameX = x;
		frameY = y;
		frameWidth = w;
		frameHeight = h;
		style = panelStyle;
		// Restarts the 1500 ms count after which update moves a sprite on.
		shownTime = 0;
		visible = true;
		panel = null;
		if(panelStyle == 240) {
			// Resetting frameMode to 0 lets update set it to 6 again for this sprite.
			frameMode = 0;
		} else if(panelStyle == 112) {
			// Entry 4 of the current panel gets the position. A width of 0 stands for 240.
			Panels.current[4] = new int[]{x, y, 0, 0, w == 0 ? 240 : w};
			show(Panels.current);
		}
	}

	/* Shows a laid out panel as the list. */
	static void show(Object[] tables) {
		panel = tables;
		style = 112;
		visible = true;
		// The focus is read from entry 3 of the panel's second table. setFocus writes it back
		// there.
		focusIndex = ((int[]) tables[1])[3];
	}

	public static void clear() {
		body = null;
		title = null;
		sprite = null;
		panel = null;
		style = 0;
	}

	public static void setMode(int mode) {
		frameMode = mode;
	}

	public static void refresh() {
		dirty = true;
	}

	public static void setFocus(int index) {
		focusIndex = index;
		// Keeps the panel's own copy of the focus in step with focusIndex.
		if(panel != null) {
			((int[]) panel[1])[3] = index;
		}
	}

	public static void update(int dt) {
		shownTime += dt;
		// A sprite moves on after a short while or a key.
		if(style == 240 && frameMode != 6 && (shownTime > 1500 || KeyConfig.keysPressed != 0)) {
			frameMode = 6;
		}
	}

	public static void paint(Graphics g) {
		if(visible) {
			if(style == 97 && body != null) {
				int left = frameX;
				// frameWidth is half the screen and frameX is the inset, so the box is 2 * (w - x)
				// wide. For example, x 20 and w 180 give 320.
				int width = 2 * (frameWidth - frameX);
				int top = frameY - frameHeight;
				box(g, left, top, width, 2 * frameHeight);
				int lineHeight = backdrop.lineHeight();
				int textY = top + 8;
				if(title != null) {
					backdrop.drawText(g, title, left + (width - backdrop.textWidth(title)) / 2, textY, TITLE_COLOR);
					textY += lineHeight + 8;
				}
				// The wrapped lines are cached. setMessage clears them and refresh sets dirty, and
				// either one makes them wrap again.
				if(lines == null || dirty) {
					// Leaves 10 pixels of padding on each side.
					lines = wrap(body, width - 20);
				}
				for (int i = 0; i < lines.length; i++) {
					backdrop.drawText(g, lines[i], left + 10, textY + i * lineHeight);
				}
			} else if(style == 240 && sprite != null) {
				sprite.drawFrame(g, frameX, frameY, Graphics.HCENTER | Graphics.VCENTER, 0);
			} else if(style == 112 && panel != null) {
				Panels.process(0, 2, new Object[]{g}, panel);
			}
		}
		// These flags are cleared even when nothing is drawn, so a refresh lasts for one paint
		// only.
		dirty = false;
		forceRedraw = false;
	}

	static void box(Graphics g, int x, int y, int w, int h) {
		g.setColor(1052704);
		g.fillRect(x, y, w, h);
		g.setColor(TITLE_COLOR);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/* Breaks text at '\n' and between words so that no line is wider than width. */
	static String[] wrap(String text, int width) {
		Vector out = new Vector();
		int start = 0;
		// Using <= means a trailing '\n' gives a final empty line, and empty text gives one empty
		// line.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if(end == -1) {
				end = text.length();
			}
			String line = "";
			int word = start;
			while (word < end) {
				int space = text.indexOf(' ', word);
				// A space after the line break belongs to a later line, so the word ends at the
				// break.
				if(space == -1 || space > end) {
					space = end;
				}
				String next = line.length() == 0 ? text.substring(word, space) : line + " " + text.substring(word, space);
				// A single word wider than width still gets a line of its own and is never split.
				if(line.length() > 0 && backdrop.textWidth(next) > width) {
					out.addElement(line);
					line = text.substring(word, space);
				} else {
					line = next;
				}
				word = space + 1;
			}
			out.addElement(line);
			start = end + 1;
		}
		String[] result = new String[out.size()];
		out.copyInto(result);
		return result;
	}
}
