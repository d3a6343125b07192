import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * The text renderer. The high int of spec names a glyph image (-1 none); that art is blank, so
 * the platform font draws instead: plain for no glyphs, bold otherwise.
 */
final public class Backdrop {

	private final Font font;

	public Backdrop(long spec) {
		// Only the high 32 bits of spec matter here: -1 gives plain, any other value gives bold.
		int style = (int) (spec >> 32) == -1 ? Font.STYLE_PLAIN : Font.STYLE_BOLD;
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_MEDIUM);
	}

	public final int lineHeight() {
		return this.font.getHeight();
	}

	public final int textWidth(String s) {
		return this.font.stringWidth(s);
	}

	public final void drawText(Graphics g, String s, int x, int y) {
		// With no color given, text is drawn in 16777215, the RGB value 0xFFFFFF.
		this.drawText(g, s, x, y, 16777215);
	}

	public final void drawText(Graphics g, String s, int x, int y, int color) {
		g.setFont(this.font);
		g.setColor(color);
		// The anchor is top-left, so y is the top of the line and not the baseline.
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
