import javax.microedition.lcdui.Graphics;

/* The plain backdrop behind the menus. */
final public class Renderer {

	public static void clear(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.paddedHeight);
	}

	public static void drawBackground(Graphics g) {
		g.setColor(1056816);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.paddedHeight);
	}

	/* Bands that darken from a deep blue at the top. */
	public static void drawOverlay(Graphics g) {
		int height = GameEngine.paddedHeight;
		for (int y = 0; y < height; y += 16) {
			// Blue falls from 96 at the top toward 16 at the bottom; halfway down it is 56.
			int shade = 96 - 80 * y / height;
			// Red is a third and green half of blue, so 96 gives 32, 48, 96.
			g.setColor(shade / 3 << 16 | shade / 2 << 8 | shade);
			g.fillRect(0, y, GameEngine.screenWidth, 16);
		}
	}
}
