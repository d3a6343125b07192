/* Reads the level of the selected slot on its own thread, then lets state 49 move on. */
final public class LoaderTask implements Runnable {

    public void run() {
        // Defaults are set first, so a failed read leaves no grid and no walkers.
        GameSettings.level = null;
        GameSettings.levelWalkers = 0;
        GameSettings.levelBlocks = 0;
        GameSettings.levelDigs = 0;
        GameSettings.levelSeconds = 60;
        try {
            int slot = GameSettings.selectedSlot;
            GameSettings.targetScore = GameController.itemValues[slot];
            GameSettings.levelSeconds = GameController.itemFlags[slot];
            String text = new String(IOUtil.readResource("/l/" + GameController.itemIds[slot]));
            // First line: walkers, blocks, digs. Then one line per grid row.
            int end = text.indexOf('\n');
            // The header holds walkers, blocks and digs split by spaces; for example, "20 3 5"
            // gives 20, 3 and 5.
            String head = text.substring(0, end).trim();
            int first = head.indexOf(' ');
            int last = head.lastIndexOf(' ');
            byte[] grid = new byte[GameSettings.COLS * GameSettings.ROWS];
            for (int i = 0; i < grid.length; i++) {
                grid[i] = '.';
            }
            int row = 0;
            int col = 0;
            // Rows end at '\n' and '\r' is dropped. Characters past 24 columns and rows past 28
            // are ignored, and short rows stay '.'.
            for (int i = end + 1; i < text.length() && row < GameSettings.ROWS; i++) {
                char c = text.charAt(i);
                if (c == '\n') {
                    row++;
                    col = 0;
                } else if (c != '\r' && col < GameSettings.COLS) {
                    grid[row * GameSettings.COLS + col++] = (byte) c;
                }
            }
            // level is assigned last, so a parse failure leaves it null.
            GameSettings.levelBlocks = Integer.parseInt(head.substring(first + 1, last).trim());
            GameSettings.levelDigs = Integer.parseInt(head.substring(last + 1));
            GameSettings.levelWalkers = Integer.parseInt(head.substring(0, first));
            GameSettings.level = grid;
        } catch (Exception e) {
            // An unreadable level stays empty: it ends at once, unwon.
            GameSettings.levelWalkers = 0;
        }
        // Set under the lock whether or not the load worked, so the waiting state always moves on.
        synchronized (GameController.stopLock) {
            GameController.stopRequested = true;
        }
    }
}
