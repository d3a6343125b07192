import java.io.InputStream;

/* Reads the level of the selected slot on its own thread, then lets state 49 move on. */
final public class LoaderTask implements Runnable {

    public void run() {
        GameSettings.level = null;
        GameSettings.levelWalkers = 0;
        GameSettings.levelBlocks = 0;
        GameSettings.levelDigs = 0;
        GameSettings.levelSeconds = 60;
        InputStream in = null;
        try {
            int slot = GameSettings.selectedSlot;
            GameSettings.targetScore = GameController.itemValues[slot];
            GameSettings.levelSeconds = GameController.itemFlags[slot];
            in = getClass().getResourceAsStream(new StringBuffer("/l/").append(GameController.itemIds[slot]).toString());
            // First line: walkers, blocks, digs. Then one line per grid row.
            byte[] grid = new byte[GameSettings.COLS * GameSettings.ROWS];
            for (int i = 0; i < grid.length; i++) {
                grid[i] = '.';
            }
            int[] head = new int[3];
            int count = 0;
            int number = -1;
            int row = -1;
            int col = 0;
            int c;
            while ((c = in.read()) != -1) {
                if (row < 0) {
                    if (c >= '0' && c <= '9') {
                        number = (number < 0 ? 0 : number * 10) + c - '0';
                    } else {
                        if (number >= 0 && count < 3) {
                            head[count++] = number;
                        }
                        number = -1;
                        if (c == '\n') {
                            row = 0;
                        }
                    }
                } else if (c == '\n') {
                    row++;
                    col = 0;
                } else if (c != '\r' && row < GameSettings.ROWS && col < GameSettings.COLS) {
                    grid[row * GameSettings.COLS + col++] = (byte) c;
                }
            }
            GameSettings.levelBlocks = head[1];
            GameSettings.levelDigs = head[2];
            GameSettings.levelWalkers = head[0];
            GameSettings.level = grid;
        } catch (Exception e) {
            // An unreadable level stays empty: it ends at once, unwon.
            GameSettings.levelWalkers = 0;
        }
        try {
            in.close();
        } catch (Exception e) {
        }
        synchronized (GameController.stopLock) {
            GameController.stopRequested = true;
        }
    }
}
