/*
 * Plays one level on a 24 by 28 cell grid. runState starts or restarts it, copying the loaded grid
 * and sizing the walker arrays. runTick then reads keys and moves the clock. It also runs fixed
 * 150 ms steps that release walkers from the entry 'S' and make them walk, fall, dig or block,
 * counting those that reach an exit 'E'. paintState draws the grid, the walkers, the cursor and a
 * status strip. The walker arrays run in parallel, indexed by release order. finishLoad and
 * commitProgress keep one int in save 5.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* Runs a level (states 100 and up): walkers, skills, the cursor and the clock. */
public final class GameSettings {

    /**
     * Walkers that reached an exit in this attempt; paintState shows it against targetScore.
     */
    public static int score;
    public static int targetScore;
    public static int threshold;
    /**
     * Walkers not yet released plus released ones still on the grid, recomputed every tick.
     */
    public static int lives;
    /**
     * Whole seconds left on the clock when the level ended, or 0 if time ran out.
     */
    public static int bonusPending;
    public static int selectedSlot;
    public static int difficulty;
    public static int gameMode;
    /**
     * Either speed flag doubles the game time fed to the clock and the steps.
     */
    public static boolean fastMode;
    public static boolean altMode;
    /**
     * Halves the level clock when a level starts.
     */
    public static boolean showHard;
    public static boolean lockedOptions;
    /**
     * Makes the next runState call restart the level even when it is not entering state 100.
     */
    public static boolean reloadRequested;
    public static boolean pendingReset;
    public static boolean campaignMode;
    public static boolean hasSave;
    public static int livesLeft;

    /**
     * 24 by 28 cells of 15 pixels make a 360 by 420 play area, and the status strip fills the rest
     * of a 360 by 480 screen.
     */
    static final int COLS = 24;
    static final int ROWS = 28;
    private static final int CELL = 15;
    /**
     * Game milliseconds per simulation step.
     */
    private static final int STEP = 150;
    /**
     * A walker is released every 10 steps, so one every 1500 game ms.
     */
    private static final int SPAWN_STEPS = 10;
    /**
     * A walker that falls more than this many cells and then lands is lost.
     */
    private static final int MAX_FALL = 6;
    /**
     * GONE covers both saved and lost walkers.
     */
    private static final int WALK = 0;
    private static final int BLOCK = 1;
    private static final int DIG = 2;
    private static final int GONE = 3;
    // Up, down, left, right (also the digits 2, 8, 4, 6).
    private static final int[] ARROWS = {KeyConfig.UP, KeyConfig.DOWN, KeyConfig.LEFT, KeyConfig.RIGHT};

    // The level as LoaderTask read it; a restart copies the grid again.
    static byte[] level;
    static int levelWalkers;
    static int levelBlocks;
    static int levelDigs;
    static int levelSeconds;

    /**
     * The live grid, row-major at y * COLS + x: '.' empty, '#' diggable earth, '=' solid, 'S'
     * entry, 'E' exit.
     */
    private static byte[] grid;
    /**
     * Cell position, direction (1 right, -1 left) and state of each walker, indexed in release
     * order.
     */
    static int[] walkerX;
    static int[] walkerY;
    static int[] walkerDir;
    static int[] walkerState;
    // Cells fallen while falling, dig progress while digging.
    private static int[] walkerCount;
    /**
     * Only indices below this are live in the walker arrays.
     */
    static int released;
    private static int blocksLeft;
    private static int digsLeft;
    private static int skill;
    static int timeLeft;
    /**
     * Game time not yet spent on whole steps.
     */
    private static int stepTime;
    private static int spawnSteps;
    /**
     * Shared by all four arrows; only the held key repeats.
     */
    private static int repeatTime;
    /**
     * Walkers appear here and the cursor starts here.
     */
    private static int entryX;
    private static int entryY;
    static int cursorX;
    static int cursorY;

    public static void runState(int s) {
        // Entering state 100 always starts afresh; other entries resume unless a restart was asked
        // for.
        if (s == 100) {
            pendingReset = false;
            startLevel();
        } else if (reloadRequested) {
            reloadRequested = false;
            startLevel();
        }
        MenuState.pauseScreen = 53;
        FrameFlags.clear();
        // 72 shows the pause icon with two arrows and 24 the pause icon with one, per
        // KeyConfig.paint.
        KeyConfig.setKeyMask((fastMode || altMode) ? 72 : 24);
    }

    private static void startLevel() {
        int n = levelWalkers;
        grid = new byte[COLS * ROWS];
        for (int i = 0; i < grid.length; i++) {
            // With no level loaded every cell is empty; if several cells hold 'S', the last in row
            // order becomes the entry.
            grid[i] = level != null ? level[i] : (byte) '.';
            if (grid[i] == 'S') {
                entryX = i % COLS;
                entryY = i / COLS;
            }
        }
        // With a walker count of 0, the first tick finds nothing to release or move and ends the
        // level.
        walkerX = new int[n];
        walkerY = new int[n];
        walkerDir = new int[n];
        walkerState = new int[n];
        walkerCount = new int[n];
        released = 0;
        score = 0;
        threshold = n;
        lives = n;
        bonusPending = 0;
        blocksLeft = levelBlocks;
        digsLeft = levelDigs;
        skill = 0;
        // For example, 60 seconds gives 60000 ms, or 30000 ms with showHard.
        timeLeft = showHard ? levelSeconds * 500 : levelSeconds * 1000;
        stepTime = 0;
        // Starting at 7, the first walker comes out on the third step, after 450 game ms.
        spawnSteps = SPAWN_STEPS - 3;
        cursorX = entryX;
        cursorY = entryY;
        gameMode = 1;
    }

    public static int runTick(int dt) {
        // A screen set from outside wins over play and is returned once; going to pause screen 53
        // also locks the options.
        if (MenuState.nextScreen != 0) {
            int next = MenuState.nextScreen;
            MenuState.nextScreen = 0;
            if (next == 53) {
                lockedOptions = true;
                MenuState.pauseScreen = 0;
            }
            return next;
        }
        // After the level ends (mode 2), ticks do nothing until the level restarts.
        if (gameMode != 1) {
            return 0;
        }
        if (KeyConfig.isPressed(KeyConfig.BACK)) {
            lockedOptions = true;
            MenuState.pauseScreen = 0;
            return 53;
        }
        // Keys get the real dt, so cursor repeat is not sped up.
        handleKeys(dt);
        // For example, dt 400 in fast mode gives 800, which runs five steps and carries 50 ms.
        int t = (fastMode || altMode) ? dt * 2 : dt;
        timeLeft -= t;
        stepTime += t;
        while (stepTime >= STEP) {
            stepTime -= STEP;
            step();
        }
        int alive = 0;
        int active = 0;
        for (int i = 0; i < released; i++) {
            if (walkerState[i] != GONE) {
                alive++;
                if (walkerState[i] != BLOCK) {
                    active++;
                }
            }
        }
        // For example, 20 walkers with 12 released and 5 still out gives 13.
        lives = levelWalkers - released + alive;
        // Play goes on while time remains and walkers are still to come or a non-blocker is still
        // moving; blockers alone do not hold the level open.
        if (timeLeft > 0 && (released < levelWalkers || active > 0)) {
            return 0;
        }
        // For example, 2999 ms left gives a bonus of 2.
        bonusPending = timeLeft > 0 ? timeLeft / 1000 : 0;
        gameMode = 2;
        MenuState.pauseScreen = 0;
        GameController.loadCommonSprites();
        return 42;
    }

    private static void handleKeys(int dt) {
        if (KeyConfig.isPressed(KeyConfig.POUND)) {
            // Pound turns fast mode on only when neither speed flag is set; with either set, it
            // clears both.
            fastMode = !(fastMode || altMode);
            altMode = false;
            KeyConfig.setKeyMask(fastMode ? 72 : 24);
        }
        // 2048 and 8192 are the bits KeyConfig.bitOf gives digits 1 and 3, matching the "1" and
        // "3" skill labels.
        if (KeyConfig.isPressed(2048)) {
            skill = 0;
        }
        if (KeyConfig.isPressed(8192)) {
            skill = 1;
        }
        for (int k = 0; k < 4; k++) {
            int bit = ARROWS[k];
            boolean move = KeyConfig.isPressed(bit);
            if (move) {
                repeatTime = 300;
            } else if (KeyConfig.holdKey == bit && (KeyConfig.keyState & bit) != 0) {
                // Held arrow: repeat after a short delay.
                repeatTime -= dt;
                // A fresh press moves at once and arms 300 ms; holding the same arrow then moves
                // again every 90 ms.
                if (repeatTime <= 0) {
                    repeatTime = 90;
                    move = true;
                }
            }
            if (move) {
                // k is 0 up, 1 down, 2 left, 3 right, and the cursor is clamped to the grid.
                cursorX = Math.max(0, Math.min(COLS - 1, cursorX + (k == 2 ? -1 : k == 3 ? 1 : 0)));
                cursorY = Math.max(0, Math.min(ROWS - 1, cursorY + (k == 0 ? -1 : k == 1 ? 1 : 0)));
            }
        }
        if (KeyConfig.isPressed(KeyConfig.SELECT)) {
            assignSkill();
        }
    }

    /* Gives the selected skill to the nearest walker on the ground in or next to the cursor cell. */
    private static void assignSkill() {
        // A start of 2 limits the search to the 3 by 3 cells around the cursor. The strict < keeps
        // the earliest-released walker on ties, and only walking walkers standing on ground
        // qualify.
        int best = -1;
        int bestDistance = 2;
        for (int i = 0; i < released; i++) {
            int d = Math.max(Math.abs(walkerX[i] - cursorX), Math.abs(walkerY[i] - cursorY));
            if (walkerState[i] == WALK && d < bestDistance && solid(walkerX[i], walkerY[i] + 1)) {
                best = i;
                bestDistance = d;
            }
        }
        if (best < 0) {
            return;
        }
        // If the chosen skill has no charges left, the walker stays as it was and nothing is
        // spent.
        if (skill == 0 && blocksLeft > 0) {
            blocksLeft--;
            walkerState[best] = BLOCK;
        } else if (skill == 1 && digsLeft > 0) {
            digsLeft--;
            walkerState[best] = DIG;
            // walkerCount now counts dig progress instead of fallen cells.
            walkerCount[best] = 0;
        }
    }

    private static void step() {
        // spawnSteps only advances while walkers remain to be released; each new walker starts at
        // the entry facing right.
        if (released < levelWalkers && ++spawnSteps >= SPAWN_STEPS) {
            spawnSteps = 0;
            walkerX[released] = entryX;
            walkerY[released] = entryY;
            walkerDir[released] = 1;
            released++;
        }
        for (int i = 0; i < released; i++) {
            int x = walkerX[i];
            int y = walkerY[i];
            int state = walkerState[i];
            if (state == DIG) {
                // Two steps per earth cell; anything else below ends the dig.
                if (cell(x, y + 1) != '#') {
                    // Any cell below that is not '#' ends the dig, including '=' and anything past
                    // the grid's edge.
                    walkerState[i] = WALK;
                    walkerCount[i] = 0;
                } else if (++walkerCount[i] >= 2) {
                    walkerCount[i] = 0;
                    grid[(y + 1) * COLS + x] = '.';
                    walkerY[i] = y + 1;
                }
                // A digger skips the exit check, even in a cell that holds 'E'.
                continue;
            }
            // A blocker holds only while standing on solid ground; once that ground is gone it
            // falls below as a walker again.
            if (state == GONE || state == BLOCK && solid(x, y + 1)) {
                continue;
            }
            if (!solid(x, y + 1)) {
                walkerState[i] = WALK;
                walkerY[i] = ++y;
                // The fall count rises only while the walker is still on the grid. Landing after a
                // seventh fallen cell loses the walker, while six cells is survived and the count
                // resets on the next grounded step.
                if (y >= ROWS || ++walkerCount[i] > MAX_FALL && solid(x, y + 1)) {
                    walkerState[i] = GONE;
                    continue;
                }
            } else {
                walkerCount[i] = 0;
                // Walking off either side of the grid loses the walker without scoring.
                int nx = x + walkerDir[i];
                if (nx < 0 || nx >= COLS) {
                    walkerState[i] = GONE;
                    continue;
                }
                // Turn at a blocker or a wall; climb a step of one cell.
                if (blockerAt(nx, y) || solid(nx, y) && (y == 0 || solid(nx, y - 1) || solid(x, y - 1))) {
                    // It turns when a blocker sits within one row of y in column nx, or when cell
                    // nx is solid and row 0 is involved, the cell above nx is solid, or its own
                    // head is covered.
                    walkerDir[i] = -walkerDir[i];
                } else {
                    // For example, facing right at (5,10) with '#' at (6,10) and (6,9) and (5,9)
                    // open, it climbs to (6,9).
                    if (solid(nx, y)) {
                        walkerY[i] = --y;
                    }
                    walkerX[i] = x = nx;
                }
            }
            // Checked after walking or falling, so a walker landing on an exit is also saved.
            if (cell(x, y) == 'E') {
                walkerState[i] = GONE;
                score++;
            }
        }
    }

    /* A blocker stops walkers in its column from one cell above to one below it. */
    private static boolean blockerAt(int x, int y) {
        // The one-row tolerance stops walkers that would step up or down beside a blocker.
        for (int i = 0; i < released; i++) {
            if (walkerState[i] == BLOCK && walkerX[i] == x && Math.abs(walkerY[i] - y) <= 1) {
                return true;
            }
        }
        return false;
    }

    private static int cell(int x, int y) {
        // Cells past the edges read as empty and never solid, so walkers can fall out of the
        // bottom.
        if (x < 0 || x >= COLS || y < 0 || y >= ROWS) {
            return '.';
        }
        return grid[y * COLS + x];
    }

    private static boolean solid(int x, int y) {
        int c = cell(x, y);
        // 'S' and 'E' cells can be walked and fallen through.
        return c == '#' || c == '=';
    }

    public static void paintState(Graphics g) {
        g.setColor(791592);
        g.fillRect(0, 0, 360, 480);
        // After advance the grid is null and only the background is drawn.
        if (grid == null) {
            return;
        }
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLS; x++) {
                int c = grid[y * COLS + x];
                int px = x * CELL;
                int py = y * CELL;
                if (c == '#') {
                    g.setColor(9067056);
                    g.fillRect(px, py, CELL, CELL);
                    // Earth with nothing solid above gets a 3-pixel strip on top.
                    if (!solid(x, y - 1)) {
                        g.setColor(3971644);
                        g.fillRect(px, py, CELL, 3);
                    }
                } else if (c == '=') {
                    g.setColor(8160404);
                    g.fillRect(px, py, CELL, CELL);
                    g.setColor(5002340);
                    g.drawRect(px, py, CELL - 1, CELL - 1);
                } else if (c == 'S') {
                    g.setColor(10119738);
                    // The entry is drawn in the cell above its own, overhanging by 4 pixels on
                    // each side.
                    g.fillRect(px - 4, py - 10, CELL + 8, 10);
                    g.setColor(1575940);
                    g.fillRect(px, py - 6, CELL, 6);
                } else if (c == 'E') {
                    g.setColor(13670976);
                    // The exit is a half-ellipse over a rectangle, with a smaller darker copy
                    // inside.
                    g.fillArc(px - 3, py - 9, CELL + 6, 18, 0, 180);
                    g.fillRect(px - 3, py, CELL + 6, CELL);
                    g.setColor(2626568);
                    g.fillArc(px + 1, py - 5, CELL - 2, 12, 0, 180);
                    g.fillRect(px + 1, py + 1, CELL - 2, CELL - 1);
                }
            }
        }
        for (int i = 0; i < released; i++) {
            if (walkerState[i] != GONE) {
                drawWalker(g, walkerX[i] * CELL, walkerY[i] * CELL, walkerState[i], walkerDir[i]);
            }
        }
        g.setColor(16777215);
        // Two nested outlines, 2 and 1 pixels outside the cursor cell.
        g.drawRect(cursorX * CELL - 2, cursorY * CELL - 2, CELL + 3, CELL + 3);
        g.drawRect(cursorX * CELL - 1, cursorY * CELL - 1, CELL + 1, CELL + 1);

        // Status: saved / needed, time, the two skills, fast mode.
        g.setColor(1844288);
        // The status strip covers rows 420 to 480.
        g.fillRect(0, ROWS * CELL, 360, 480 - ROWS * CELL);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int top = ROWS * CELL + 4;
        drawWalker(g, 24, top, WALK, 1);
        g.setColor(16777215);
        g.drawString(new StringBuffer().append(score).append('/').append(targetScore).toString(), 44, top, Graphics.TOP | Graphics.LEFT);
        // Rounds up: 9001 ms shows "0:10" and 65000 ms "1:05"; below 10000 ms the time changes
        // colour.
        int seconds = timeLeft > 0 ? (timeLeft + 999) / 1000 : 0;
        g.setColor(timeLeft < 10000 ? 16736320 : 16777215);
        g.drawString(new StringBuffer().append(seconds / 60).append(seconds % 60 < 10 ? ":0" : ":").append(seconds % 60).toString(), 180, top, Graphics.TOP | Graphics.HCENTER);
        if (fastMode || altMode) {
            g.setColor(16764992);
            g.drawString(">>", 336, top, Graphics.TOP | Graphics.RIGHT);
        }
        for (int k = 0; k < 2; k++) {
            // Boxes at x 100 and 184; the selected skill is filled and shows its remaining
            // charges.
            int bx = 100 + k * 84;
            int by = top + 18;
            if (skill == k) {
                g.setColor(3955872);
                g.fillRect(bx, by, 76, 19);
            }
            g.setColor(skill == k ? 16777215 : 8423584);
            g.drawRect(bx, by, 76, 19);
            g.drawString(k == 0 ? "1" : "3", bx + 5, by + 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(new StringBuffer("x").append(k == 0 ? blocksLeft : digsLeft).toString(), bx + 72, by + 2, Graphics.TOP | Graphics.RIGHT);
            drawWalker(g, bx + 18, by + 2, k == 0 ? BLOCK : DIG, 1);
        }
    }

    /**
     * A 15-pixel figure with its top-left at px, py. Its top row shifts one pixel with dir, the
     * body colour follows the state, and blockers get a bar of arms while diggers get a tool.
     */
    private static void drawWalker(Graphics g, int px, int py, int state, int dir) {
        g.setColor(3199040);
        g.fillRect(px + 5 - dir, py, 5, 3);
        g.setColor(15780000);
        g.fillRect(px + 5, py + 3, 5, 3);
        g.setColor(state == BLOCK ? 14696512 : state == DIG ? 14729248 : 4221168);
        g.fillRect(px + 5, py + 6, 5, 6);
        if (state == BLOCK) {
            g.fillRect(px + 1, py + 6, 13, 2);
        }
        g.fillRect(px + 5, py + 12, 2, 3);
        g.fillRect(px + 8, py + 12, 2, 3);
        if (state == DIG) {
            g.setColor(12632256);
            g.fillRect(px + 10, py + 8, 2, 6);
            g.fillRect(px + 9, py + 13, 4, 2);
        }
    }

    /**
     * Ends play and unlocks the options without dropping the level arrays.
     */
    public static void reset() {
        lives = 0;
        gameMode = 0;
        MenuState.pauseScreen = 0;
        lockedOptions = false;
    }

    /**
     * Drops the grid and walker arrays, so the next level start rebuilds them.
     */
    public static void advance() {
        lives = 0;
        MenuState.pauseScreen = 0;
        grid = null;
        walkerX = null;
        walkerY = null;
        walkerDir = null;
        walkerState = null;
        walkerCount = null;
    }

    public static void finishLoad() {
        // The save holds a single int, livesLeft.
        hasSave = SaveStore.exists(5);
        if (hasSave) {
            try {
                livesLeft = new DataInputStream(new ByteArrayInputStream(SaveStore.read(5, 1))).readInt();
            } catch (IOException e) {
                // A save that cannot be read is deleted and treated as absent.
                SaveStore.delete(5);
                hasSave = false;
            }
        }
    }

    public static void commitProgress() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Writes the four bytes of livesLeft into memory before storing them.
            new DataOutputStream(bytes).writeInt(livesLeft);
        } catch (IOException e) {
        }
        SaveStore.write(5, 1, bytes.toByteArray());
    }
}
