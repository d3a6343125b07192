/*
 * Builds, lays out, paints and steers menu lists kept as table arrays. process dispatches on op: 0
 * builds the tables and puts the focus on a usable entry, 1 stores the layout and hands the panel
 * to FrameFlags, 2 paints, 3 reads keys. Ops 2 and 3 act only while FrameFlags holds this same
 * panel. step finds the entries that can take the focus, and paint adds up the box height from the
 * header, the wrapped question and the shown rows.
 */
import javax.microedition.lcdui.Graphics;

/*
 * The menu lists. A panel's tables: 0 the entry ids, 1 {shown mask, enabled mask, list type,
 * focus}, 2 the entry labels, 3 the header texts, 4 the layout {x, y, 0, offset, width}, 5 the
 * header ids.
 */
final public class Panels {

	/* The panel built last. */
	static Object[] current;

	public static Object[] process(int panelId, int op, Object[] args, Object[] tables) {
		switch (op) {
			case 0:
				tables = new Object[6];
				tables[0] = args[0];
				tables[1] = args[1];
				tables[5] = args[2];
				tables[2] = GameController.resolveStrings(panelId, 0, tables);
				tables[3] = GameController.resolveStrings(panelId, 1, tables);
				int[] state = (int[]) tables[1];
				// stay is true, so if no entry is both shown and enabled, the stored focus is kept
				// unchanged.
				state[3] = step(tables, state[3], 1, true);
				current = tables;
				break;
			case 1:
				tables[4] = args[0];
				FrameFlags.show(tables);
				break;
			case 2:
				if(FrameFlags.visible && FrameFlags.panel == tables) {
					paint((Graphics) args[0], tables);
				}
				break;
			case 3:
				if(FrameFlags.panel == tables) {
					int[] layout = (int[]) tables[4];
					// The offset shrinks by args[0][0] on each call and stops at 0; with a step of
					// 12 from 30 it goes 18, 6, 0. paint adds it to layout[1].
					layout[3] = Math.max(0, layout[3] - ((int[]) args[0])[0]);
					int focus = FrameFlags.focusIndex;
					if(KeyConfig.isPressed(KeyConfig.UP)) {
						// If nothing qualifies, step returns index - direction, which is the old
						// focus.
						focus = step(tables, focus - 1, -1, false);
					} else if(KeyConfig.isPressed(KeyConfig.DOWN)) {
						focus = step(tables, focus + 1, 1, false);
					}
					FrameFlags.setFocus(focus);
				}
				break;
		}
		return tables;
	}

	/* The first enabled entry from index on in direction, wrapping round; index itself if none. */
	private static int step(Object[] tables, int index, int direction, boolean stay) {
		int[] state = (int[]) tables[1];
		int count = ((int[]) tables[0]).length;
		for (int i = 0; i < count; i++) {
			// The double modulo keeps the index in 0..count-1 for negative values: with count 5
			// and index -1 it gives (-1 % 5 + 5) % 5 = 4.
			int entry = ((index + i * direction) % count + count) % count;
			// An entry qualifies only when its bit is set in both the shown mask and the enabled
			// mask.
			if((state[0] & state[1] & 1 << entry) != 0) {
				return entry;
			}
		}
		return stay ? index : index - direction;
	}

	private static void paint(Graphics g, Object[] tables) {
		Backdrop text = FrameFlags.backdrop;
		int[] ids = (int[]) tables[0];
		int[] state = (int[]) tables[1];
		String[] labels = (String[]) tables[2];
		String[] header = (String[]) tables[3];
		int[] layout = (int[]) tables[4];
		int width = layout[4];
		int lineHeight = text.lineHeight();
		int rowHeight = lineHeight + 8;
		String[] question = header == null || header[1] == null ? new String[0] : FrameFlags.wrap(header[1], width);
		int rows = 0;
		for (int i = 0; i < ids.length; i++) {
			if((state[0] & 1 << i) != 0) {
				rows++;
			}
		}
		// With lineHeight 12 (rowHeight 20), a title, two question lines and three shown rows: 20
		// + 24 + 6 + 60 + 16 = 126.
		int height = (header != null && header[0] != null ? rowHeight : 0) + question.length * lineHeight + 6 + rows * rowHeight + 16;
		int left = layout[0] - width / 2 - 10;
		int y = layout[1] + layout[3] - height / 2;
		FrameFlags.box(g, left, y, width + 20, height);
		y += 8;
		if(header != null && header[0] != null) {
			text.drawText(g, header[0], layout[0] - text.textWidth(header[0]) / 2, y, FrameFlags.TITLE_COLOR);
			y += rowHeight;
		}
		for (int i = 0; i < question.length; i++) {
			text.drawText(g, question[i], layout[0] - text.textWidth(question[i]) / 2, y);
			y += lineHeight;
		}
		y += 6;
		for (int i = 0; i < ids.length; i++) {
			if((state[0] & 1 << i) == 0) {
				continue;
			}
			String label = labels[i];
			// Enabled entries are drawn white and disabled ones grey; hidden ones were skipped
			// above.
			int color = (state[1] & 1 << i) != 0 ? 16777215 : 8421504;
			// The level list marks the levels still closed, done and completed.
			if(state[2] == -8) {
				// The slot arrays are indexed by the entry position i, so they must be at least as
				// long as the id list.
				if(!GameController.slotAvailable[i]) {
					color = 8421504;
				}
				label = label + (GameController.slotCompleted[i] ? " **" : GameController.slotDone[i] ? " *" : "");
			}
			if(i == state[3]) {
				g.setColor(FrameFlags.TITLE_COLOR);
				g.fillRect(left + 4, y, width + 12, rowHeight - 2);
				// The focused row gets a title-coloured bar and black text.
				color = 0;
			}
			text.drawText(g, label, layout[0] - text.textWidth(label) / 2, y + 3, color);
			y += rowHeight;
		}
	}
}
