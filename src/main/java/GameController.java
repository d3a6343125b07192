/*
 * Runs the menus, splash, loading and result screens as a state machine keyed by small integers in
 * currentState, and hands any state of 100 or above to GameSettings. enterState first runs exit
 * work for the old state. It then maps some requested numbers onto other states, builds the panel
 * or message for the destination, sets the allowed keys and finally records currentState. tick
 * runs once per frame with the elapsed milliseconds: it reacts to back and select, pushes return
 * points onto stateStack, steps the timed startup sequence and calls enterState with any non-zero
 * result. paint clears the screen and draws the backdrop for currentState, then FrameFlags and,
 * while the common sprites are loaded, the panel held in dataTables. resolveStrings supplies the
 * labels for those panels and reads textSlots for negative ids; loadResources fills loadedCount
 * and totalCount, which paint turns into a progress bar in state 12.
 */
import javax.microedition.lcdui.Graphics;

public final class GameController {

    /**
     * Panel descriptor returned by Panels.process with request 0. Element 0 holds the entry ids
     * and element 1 is an int array whose element 3 is the focused entry index. tick and pushState
     * read both of these, and the same object is passed back to Panels.process to build, tick and
     * draw the panel.
     */
    private static Object[] dataTables;
    /**
     * Runtime text that panels reference through negative ids, so an id of -2 reads textSlots[2].
     * Slot 0 holds the dialog text for state 33, which that state splits into slots 1 and 2, and
     * state 41 writes its bracketed choice label into slot 2.
     */
    private static String[] textSlots = new String[4];
    /**
     * Entry ids for the level list in state 39, taken from a chunk table when a mode is picked in
     * state 40; the list gets one panel entry per element.
     */
    public static int[] itemIds;
    public static int[] itemValues;
    public static int[] itemFlags;
    /**
     * Per-slot progress flags. slotDone is set when a slot reaches its target score, slotAvailable
     * makes a slot selectable in state 39, and slotCompleted is set when the score reaches
     * GameSettings.threshold. The campaign choice in state 40 creates all three with four entries.
     */
    public static boolean[] slotDone;
    public static boolean[] slotAvailable;
    public static boolean[] slotCompleted;
    /**
     * Starts at 2 so the first tick moves to 3, which initializes resources; any value of 100 or
     * more is run by GameSettings, not by the switches here.
     */
    public static int currentState = 2;
    private static Backdrop backdrop;
    /**
     * Answer from the confirm dialog in state 33: true when its first entry was chosen. States 7
     * and 8 copy it into OptionsState.soundOn.
     */
    private static boolean pendingMusic;
    /**
     * Destinations of the state 33 dialog: its first entry leads to returnState, the other to
     * returnStateAlt. Leaving state 33 resets them to 0 and 1.
     */
    private static int returnState;
    private static int returnStateAlt = 1;
    /**
     * Back history with room for ten entries; stackTop is the number in use. Each entry packs the
     * state into the low 16 bits and the focused panel index into the high bits.
     */
    private static int[] stateStack = new int[10];
    private static int stackTop = 0;
    public static final Object stateLock = new Object();
    /**
     * stopLock guards stopRequested, which state 49 polls each tick and clears before leaving for
     * state 100.
     */
    public static final Object stopLock = new Object();
    public static boolean stopRequested = false;
    /**
     * Id of the mode entry last chosen in state 40. It becomes the header of the level list and,
     * in state 39, picks the fixed slot for non-campaign modes.
     */
    private static int selectedId;
    /**
     * Milliseconds gathered while a state of 100 or more runs; each full 500 ms lowers
     * KeyConfig.pendingCount by one.
     */
    private static int tickAccumulator;
    /**
     * drawX and drawY are the splash drawing position. tick resets them to originX and originY
     * every frame, and originX and originY center the splash sprite.
     */
    private static int drawX;
    private static int drawY;
    /**
     * Splash counter: a frame index in state 10, but in state 13 it accumulates elapsed
     * milliseconds that paint turns into the wipe line count.
     */
    private static int animStep;
    private static int originX;
    private static int originY;
    private static Sprite mainSprite;
    private static Sprite currentSprite;
    private static Sprite[] spriteFrames;
    public static boolean allUnlocked = false;
    /**
     * Key-state values that must arrive in this order on screen 40; cheatIndex counts how many
     * have matched so far.
     */
    private static int[] cheatSequence = {524288, 2048, 8192, 131072, 131072, 8192, 2048, 524288};
    private static int cheatIndex = 0;
    /**
     * Loading progress: totalCount is fixed at the start of loadResources and loadedCount grows
     * toward it, and paint draws the bar only while totalCount is above zero.
     */
    private static int loadedCount;
    private static int totalCount;
    private static int loadIndex;
    /**
     * Position in spriteFrames for the slideshow in state 14; each entry into that state shows the
     * frame here and advances the cursor.
     */
    private static int frameCursor;
    /**
     * Header image drawn on every menu screen. It and the navigation and button images are filled
     * by loadCommonSprites, and most are dropped by releaseCommonSprites.
     */
    private static Sprite menuBanner;
    public static Sprite navLeftImage;
    public static Sprite navRightImage;
    public static Sprite selectImage;
    public static Sprite backImage;
    public static Sprite nextImage;
    public static Sprite prevImage;
    public static Sprite closeImage;
    /**
     * Per-difficulty records for state 42: the Cleared flags are set when every slotDone entry is
     * true, and the Completed flags when every slotCompleted entry is true. When all three of a
     * kind are true, state 50 or 51 is shown.
     */
    public static boolean typeZeroCleared = false;
    public static boolean typeTwoCleared = false;
    public static boolean typeOneCleared = false;
    public static boolean typeZeroCompleted = false;
    public static boolean typeTwoCompleted = false;
    public static boolean typeOneCompleted = false;
    /**
     * Text drawn on the loading screen in state 49, set when state 48 is entered.
     */
    private static String scrollText;
    /**
     * True between loadCommonSprites and releaseCommonSprites; paint draws the panel only while it
     * is set.
     */
    private static boolean overlayActive = false;
    /**
     * Latched key presses for the current tick, cleared at the end of tick.
     */
    private static boolean selectPressed;
    private static boolean backPressed;
    /**
     * Number of trailing characters hidden on the loading text in state 49; paint cycles it
     * through 3, 2, 1 and 0.
     */
    private static int scrollOffset = 0;

    /**
     * Moves to nextState in three steps: exit work for currentState, redirection of alias numbers
     * that do side work and pick another state, and setup of the destination's panel, message,
     * music and key mask. Only states below 100 get a key mask here; higher states are passed to
     * GameSettings.runState with the stack cleared.
     */
    public static void enterState(int nextState) {
        GameEngine.collectGarbage();
        int savedIndex = 0;
        // Exit work. Leaving dialog 33 clears its text and resets both return targets, and leaving
        // the options screen 19 saves state.
        switch (currentState) {
            case 33:
                textSlots[0] = null;
                returnState = 0;
                returnStateAlt = 1;
                break;
            case 19:
                GameEngine.saveState();
                break;
        }
        int keyMask = 0;
        // Alias states: each of these cases does its side work and then replaces nextState, so the
        // alias number itself is never stored in currentState.
        switch (nextState) {
            // Startup sound prompt: both answers lead to state 7 or 8, which copy pendingMusic
            // into soundOn, so the dialog's answer decides whether sound is on.
            case 6:
                returnState = 7;
                returnStateAlt = 8;
                textSlots[0] = Resources.getString(570360187);
                nextState = 33;
                break;
            case 52:
                OptionsState.stopMusic();
                // The menu tune depends on what Util.variant reports: track 1 when it returns 0,
                // otherwise track 2. This same pattern repeats in other states.
                if (Util.variant() == 0) {
                    OptionsState.playMusic(1);
                } else {
                    OptionsState.playMusic(2);
                }
                nextState = 39;
                break;
            // Resumes or restarts a level. It plays the difficulty's tune, allows key mask 72 in
            // fast mode and 24 otherwise, and uses up one of livesLeft when a campaign save
            // exists. It then drops the menu sprites and hands state 102 to GameSettings.
            case 47:
                GameSettings.reloadRequested = true;
                GameSettings.gameMode = 0;
                playLevelMusic();
                GameSettings.lockedOptions = false;
                if (GameSettings.fastMode) {
                    KeyConfig.setKeyMask(72);
                } else {
                    KeyConfig.setKeyMask(24);
                }
                if (!GameSettings.campaignMode || !GameSettings.hasSave) {
                    if (GameSettings.pendingReset) {
                        GameSettings.pendingReset = false;
                    }
                    FrameFlags.visible = false;
                } else {
                    GameSettings.livesLeft -= 1;
                    GameSettings.commitProgress();
                    FrameFlags.forceRedraw = true;
                }
                releaseCommonSprites();
                nextState = 102;
                break;
            // Deletes save records 0 through 5, then becomes state 1, so the recursion further
            // down pops back to the screen that opened the dialog.
            case 20:
                for (int i = 0; i < 6; i++) {
                    SaveStore.delete(i);
                }
                nextState = 1;
                break;
            // Level loading: hides the frame, starts a LoaderTask thread and clears the history.
            // State 49 then waits for stopRequested before going to state 100.
            case 48:
                FrameFlags.visible = false;
                GameEngine.collectGarbage();
                scrollText = Resources.getString(570360114);
                if (OptionsState.soundOn) {
                    OptionsState.stopMusic();
                }
                LoaderTask loaderTask = new LoaderTask();
                new Thread(loaderTask).start();
                stackTop = 0;
                nextState = 49;
                break;
            // Returns to the main menu: the menu tune restarts and state 18 is built.
            case 46:
                OptionsState.stopMusic();
                if (Util.variant() == 0) {
                    OptionsState.playMusic(1);
                } else {
                    OptionsState.playMusic(2);
                }
                nextState = 18;
                break;
            // Pops the last history entry. For example 0x30012 gives state 18 with panel entry 3
            // focused, and savedIndex then sets the focus when that panel is rebuilt.
            case 1:
                // Pop: low 16 bits hold the state, high bits the selected panel entry
                int popped = stateStack[--stackTop];
                nextState = popped & 0xFFFF;
                savedIndex = popped >>> 16;
                break;
            // Slideshow step: each entry shows the next element of spriteFrames. Once the cursor
            // passes the end, the frames are dropped and the main menu path continues through
            // state 17.
            case 14:
                keyMask = 1;
                stackTop = 0;
                if (frameCursor >= spriteFrames.length) {
                    spriteFrames = null;
                    frameCursor = 0;
                    currentSprite = null;
                    nextState = 17;
                    keyMask = 1;
                    stackTop = 0;
                } else {
                    currentSprite = spriteFrames[frameCursor];
                    frameCursor++;
                }
                break;
        }
        // Gameplay states skip the key mask and dirty flag below, because GameSettings.runState
        // sets up those states itself.
        if (nextState >= 100) {
            stackTop = 0;
            GameSettings.runState(nextState);
        } else {
            switch (nextState) {
                // Language picker. The navigation arrows are loaded with deferLoad raised, and
                // list type -1 makes resolveStrings label the entries from
                // Resources.defaultLabels.
                case 4:
                    Resources.deferLoad = true;
                    navLeftImage = new Sprite(ImageLoader.load(33554743));
                    navRightImage = new Sprite(ImageLoader.load(33554794));
                    Resources.deferLoad = false;
                    dataTables = Panels.process(0, 0, new Object[]{Resources.menuEntries, new int[]{Encoder.encodeCount(Resources.menuEntries.length), Encoder.encodeCount(Resources.menuEntries.length), -1, savedIndex}, null}, null);
                    buildPanel(GameEngine.halfWidth, GameEngine.halfHeight, 0);
                    keyMask = 1;
                    break;
                // Splash reveal: two narrower views of mainSprite, 60 and 79 pixels wide, followed
                // by the full sprite. State 10 steps through them so the image grows from the
                // left.
                case 9: {
                    FrameFlags.visible = false;
                    int frameHeight = mainSprite.height();
                    spriteFrames = new Sprite[3];
                    spriteFrames[0] = new Sprite(mainSprite, 0, 0, 60, frameHeight);
                    spriteFrames[1] = new Sprite(mainSprite, 0, 0, 79, frameHeight);
                    spriteFrames[2] = mainSprite;
                    animStep = 0;
                    // Centers the splash horizontally; with a screen width of 360 and a sprite
                    // width of 200, originX is 80.
                    originX = (GameEngine.screenWidth - mainSprite.width()) / 2;
                    // originY centers the sprite vertically within paddedHeight. For example,
                    // with paddedHeight 480 and a frame height 120 the value is 180.
                    originY = (GameEngine.paddedHeight - frameHeight) / 2;
                    OptionsState.playMusic(0);
                    break;
                }
                // Starts the reveal from frame 0 at the centered position and resets the cooldown
                // timers that state 10 uses to pace the frames.
                case 10:
                    animStep = 0;
                    drawX = originX;
                    drawY = originY;
                    Cooldown.reset();
                    break;
                // Shows the full splash and arms timer 1 for 800 ms; state 11 leaves when the
                // timer ends or any key is held.
                case 11:
                    currentSprite = mainSprite;
                    Cooldown.start(1, 800);
                    break;
                // Puts a panel just below the splash, 10 pixels past the backdrop's line height,
                // and starts the background worker. tick stays here until GameEngine.workers[0] is
                // null.
                case 12:
                    FrameFlags.clear();
                    FrameFlags.drawPanel(GameEngine.halfWidth, originY + mainSprite.height() + backdrop.lineHeight() + 10, mainSprite.width(), 10, 16);
                    GameEngine.startWorker();
                    break;
                // Arms a 1000 ms timer for the wipe-out effect and switches from the splash tune
                // to the menu tune.
                case 13:
                    animStep = 0;
                    FrameFlags.visible = false;
                    Cooldown.start(1, 1000);
                    OptionsState.stopMusic();
                    if (Util.variant() == 0) {
                        OptionsState.playMusic(1);
                    } else {
                        OptionsState.playMusic(2);
                    }
                    break;
                // Demo message screens. Back on 43 exits the application and select goes to state
                // 40, while state 44 forces stackTop to 1 so the back key stays enabled.
                case 43:
                    FrameFlags.setMessage(GameEngine.demoString1, GameEngine.demoString2);
                    FrameFlags.drawPanel(5, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    keyMask = 1;
                    break;
                case 44:
                    FrameFlags.setMessage(GameEngine.demoString4, GameEngine.demoString3);
                    FrameFlags.drawPanel(5, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    stackTop = 1;
                    keyMask = 1;
                    break;
                // Shows the current slideshow frame centered, if there is one; a null frame leaves
                // the frame contents as they were.
                case 14:
                    if (currentSprite != null) {
                        FrameFlags.setSprite(currentSprite);
                        FrameFlags.drawPanel(GameEngine.halfWidth, GameEngine.halfHeight, 0, 0, 240);
                    }
                    break;
                // Main menu. When GameEngine.flags[2] is set, the second entry uses a different
                // id, and the first entry is enabled only in that case. The third entry is enabled
                // only with flags[0].
                case 18: {
                    GameSettings.reset();
                    int secondId = 570360693;
                    if (GameEngine.flags[2]) {
                        secondId = 570360864;
                    }
                    int enabled = Encoder.encodeFlags(new boolean[]{GameEngine.flags[2], true, GameEngine.flags[0], true, true, true, true});
                    dataTables = Panels.process(0, 0, new Object[]{new int[]{570360403, secondId, 570360504, 570360721, 570360278, 570360085, 570360749}, new int[]{enabled, enabled, -2, savedIndex}, new int[]{570360101, 32767}}, null);
                    buildPanel(GameEngine.halfWidth, GameEngine.halfHeight, GameEngine.halfHeight);
                    FrameFlags.refresh();
                    keyMask = 1;
                    stackTop = 0;
                    break;
                }
                // Options menu, built by showMenu with list type -5 so the sound and vibration
                // entries show their on or off state; key mask 4 replaces the usual 1.
                case 19:
                    showMenu(-5, savedIndex);
                    keyMask = 4;
                    break;
                // Help menu. The entry at index 2 has id 0 and is flagged off, and tick maps a
                // choice of 0 to state 29.
                case 21: {
                    int enabled = Encoder.encodeFlags(new boolean[]{true, true, false, true, true, true});
                    dataTables = Panels.process(0, 0, new Object[]{new int[]{570360835, 570360122, 0, 570360438, 570360376, 570360483}, new int[]{enabled, enabled, -3, savedIndex}, new int[]{570360278, 32767}}, null);
                    buildPanel(GameEngine.halfWidth, GameEngine.halfHeight, 0);
                    FrameFlags.refresh();
                    keyMask = 1;
                    break;
                }
                // Help and information pages: each is a two-string message panel with no list, so
                // select does nothing and back pops the history.
                case 22:
                    FrameFlags.setMessage(Resources.getString(570360524), Resources.getString(570360349));
                    FrameFlags.drawPanel(5, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    break;
                case 23: {
                    int enabled = Encoder.encodeFlags(new boolean[]{true, true});
                    dataTables = Panels.process(0, 0, new Object[]{new int[]{570360438, 570360723}, new int[]{enabled, enabled, -10, savedIndex}, new int[]{570360122, 32767}}, null);
                    buildPanel(GameEngine.halfWidth, GameEngine.halfHeight, 0);
                    FrameFlags.refresh();
                    keyMask = 1;
                    break;
                }
                case 24:
                    FrameFlags.setMessage(new StringBuffer().append(Resources.getString(570360151)).append("\n\n").append(Resources.getString(570360263)).toString(), Resources.getString(570360754));
                    FrameFlags.drawPanel(5, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    break;
                case 25:
                    FrameFlags.setMessage(Resources.getString(570360578), Resources.getString(570360644));
                    FrameFlags.drawPanel(5, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    break;
                case 26:
                    FrameFlags.setMessage(Resources.getString(570360575), Resources.getString(570360743));
                    FrameFlags.drawPanel(5, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    break;
                case 27:
                    FrameFlags.setMessage(Resources.getString(570360735), Resources.getString(570360641));
                    FrameFlags.drawPanel(5, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    break;
                case 28:
                    FrameFlags.setMessage(Resources.getString(570360562), Resources.getString(570360808));
                    FrameFlags.drawPanel(5, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    break;
                // Completion screens for all modes finished (50) or all cleared (51); the history
                // is cleared and select goes to the level list.
                case 50:
                    FrameFlags.setMessage(Resources.getString(570360825), Resources.getString(570360095));
                    FrameFlags.drawPanel(6, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    keyMask = 1;
                    stackTop = 0;
                    break;
                case 51:
                    FrameFlags.setMessage(Resources.getString(570360768), Resources.getString(570360095));
                    FrameFlags.drawPanel(6, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    keyMask = 1;
                    stackTop = 0;
                    break;
                // Transit state with no keys. On the next tick it loads the menu sprites and opens
                // the pause menu with stackTop set to 1.
                case 53:
                    keyMask = 0;
                    stackTop = 0;
                    break;
                case 29:
                    FrameFlags.setMessage(new StringBuffer().append(Resources.getString(0)).append(Resources.getString(0)).append("\n\n").append(Resources.getString(0)).append("\n\n").append(Resources.getString(0)).append("\n\n").append(Resources.getString(0)).toString(), Resources.getString(0));
                    FrameFlags.drawPanel(5, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    break;
                // About page: the formatted template receives the application name,
                // GameEngine.version and three further resource strings, and another resource
                // string is appended after it.
                case 30: {
                    String aboutText = BoolParser.format(Resources.getString(570360424), new String[]{"Lemmings Tribes", GameEngine.version, Resources.getString(570360269), Resources.getString(570360284), Resources.getString(570360596)});
                    FrameFlags.setMessage(new StringBuffer().append(aboutText).append(Resources.getString(570360485)).toString(), Resources.getString(570360085));
                    FrameFlags.drawPanel(6, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    break;
                }
                // Clears the history and the key menu index. tick then stops music and starts
                // state 100.
                case 31:
                    stackTop = 0;
                    KeyConfig.menuIndex = 0;
                    break;
                // Pause menu. Music stops and the menu sprites return; the second entry's label
                // follows GameSettings.altMode.
                case 32: {
                    OptionsState.stopMusic();
                    loadCommonSprites();
                    int enabled = Encoder.encodeFlags(new boolean[]{true, true, true, true, true, true});
                    // The entry at index 2 is disabled when a reload or reset is pending, or when
                    // no walker has come out yet.
                    if (GameSettings.reloadRequested || GameSettings.pendingReset || GameSettings.released == 0) {
                        enabled = Encoder.encodeFlags(new boolean[]{true, true, false, true, true, true});
                    }
                    dataTables = Panels.process(0, 0, new Object[]{new int[]{570360616, GameSettings.altMode ? 570360451 : 570360539, 570360340, 570360721, 570360278, 570360101}, new int[]{enabled, enabled, -3, savedIndex}, new int[]{570360634, 32767}}, null);
                    FrameFlags.drawPanel(GameEngine.halfWidth, GameEngine.halfHeight + 55, 0, GameEngine.halfHeight - 60, 112);
                    keyMask = 1;
                    break;
                }
                // Confirm dialog. Its two entries have focus index 1 preset, and the header ids -1
                // and -2 make resolveStrings read textSlots[1] and textSlots[2], the title and
                // body split from slot 0.
                case 33: {
                    // A '|' in the text separates the title from the body
                    String s = textSlots[0];
                    String head = s;
                    String tail = null;
                    if (s != null) {
                        int split = s.indexOf('|');
                        if (split != -1) {
                            head = s.substring(0, split);
                            tail = s.substring(split + 1);
                        }
                    }
                    textSlots[1] = head;
                    textSlots[2] = tail;
                    dataTables = Panels.process(0, 0, new Object[]{new int[]{570360751, 570360738}, new int[]{3, 3, -6, savedIndex}, new int[]{-1, -2}}, null);
                    buildPanel(GameEngine.halfWidth, GameEngine.halfHeight, 0);
                    FrameFlags.focusIndex = 1;
                    keyMask = 1;
                    break;
                }
                case 35:
                case 37:
                    FrameFlags.visible = false;
                    stackTop = 0;
                    break;
                // Level list with one enabled entry per itemIds element. Focus moves to the first
                // slot that is available but not done; when there is none,
                // FrameFlags.selectedIndex keeps its previous value.
                case 39: {
                    boolean[] entries = new boolean[itemIds.length];
                    for (int i = 0; i < entries.length; i++) {
                        entries[i] = true;
                    }
                    int enabled = Encoder.encodeFlags(entries);
                    dataTables = Panels.process(0, 0, new Object[]{itemIds, new int[]{enabled, enabled, -8, savedIndex}, new int[]{selectedId, 32767}}, null);
                    FrameFlags.drawPanel(GameEngine.halfWidth, GameEngine.halfHeight + 55, 0, GameEngine.halfHeight - 60, 112);
                    for (int i = 0; i < entries.length; i++) {
                        if (slotAvailable[i] && !slotDone[i]) {
                            FrameFlags.selectedIndex = i;
                            break;
                        }
                    }
                    FrameFlags.setFocus(FrameFlags.selectedIndex);
                    keyMask = 1;
                    break;
                }
                // Mode menu; the entry at index 0 is flagged off in the enabled mask, and the
                // others are enabled.
                case 40: {
                    int enabled = Encoder.encodeFlags(new boolean[]{false, true, true, true});
                    dataTables = Panels.process(0, 0, new Object[]{new int[]{570360112, 570360438, 570360483, 570360376}, new int[]{enabled, enabled, -7, savedIndex}, new int[]{570360585, 32767}}, null);
                    buildPanel(GameEngine.halfWidth, GameEngine.halfHeight, 0);
                    FrameFlags.refresh();
                    keyMask = 1;
                    break;
                }
                // Hard or normal choice. Slot 2 holds the current setting in brackets and is shown
                // as the second header through id -2. When state 41 re-enters itself after a pick,
                // the focus moves to the current setting.
                case 41: {
                    int enabled = Encoder.encodeFlags(new boolean[]{true, true});
                    StringBuffer label = new StringBuffer();
                    label.append("[ ");
                    int labelId = GameSettings.showHard ? 570360723 : 570360438;
                    label.append(Resources.getString(labelId));
                    label.append(" ]");
                    textSlots[2] = label.toString();
                    dataTables = Panels.process(0, 0, new Object[]{new int[]{570360438, 570360723}, new int[]{enabled, enabled, -9, savedIndex}, new int[]{570360413, -2, 32767}}, null);
                    buildPanel(GameEngine.halfWidth, GameEngine.halfHeight, 0);
                    FrameFlags.refresh();
                    if (nextState == currentState) {
                        FrameFlags.setFocus(GameSettings.showHard ? 1 : 0);
                    }
                    keyMask = 1;
                    break;
                }
                // Result screen. Below target with no bonus pending, or below target otherwise,
                // shows a failure title with fixed detail text. Reaching the target marks the slot
                // done, unlocks the first locked slot and names it in the detail, for example
                // "<text> 4 <text>" when slot 3 was locked.
                case 42: {
                    String title = "";
                    String detail = "";
                    if (GameSettings.bonusPending == 0 && GameSettings.score < GameSettings.targetScore) {
                        Resources.deferLoad = true;
                        title = Resources.getString(570360200);
                        detail = Resources.getString(570360348);
                        Resources.deferLoad = false;
                    } else if (GameSettings.score >= GameSettings.targetScore) {
                        Resources.deferLoad = true;
                        title = Resources.getString(570360770);
                        if (!slotDone[GameSettings.selectedSlot]) {
                            slotDone[GameSettings.selectedSlot] = true;
                            for (int i = 0; i < slotDone.length; i++) {
                                if (!slotAvailable[i]) {
                                    slotAvailable[i] = true;
                                    StringBuffer unlocked = new StringBuffer();
                                    unlocked.append(Resources.getString(570360737));
                                    unlocked.append(" ");
                                    unlocked.append(i + 1);
                                    unlocked.append(" ");
                                    unlocked.append(Resources.getString(570360369));
                                    detail = unlocked.toString();
                                    break;
                                }
                            }
                            Resources.deferLoad = false;
                        }
                        // Reaching GameSettings.threshold marks the slot completed, which state
                        // 42's select handling later counts toward typeZeroCompleted and the
                        // others.
                        if (GameSettings.score >= GameSettings.threshold) {
                            slotCompleted[GameSettings.selectedSlot] = true;
                        }
                        if (!GameSettings.campaignMode) {
                            GameEngine.saveProgress(GameSettings.difficulty);
                        }
                    } else if (GameSettings.score < GameSettings.targetScore) {
                        Resources.deferLoad = true;
                        title = Resources.getString(570360561);
                        detail = Resources.getString(570360348);
                        Resources.deferLoad = false;
                    }
                    // Builds two lines, score and lives, each a resource caption followed by a
                    // space and the number, and places them above the detail text.
                    Resources.deferLoad = true;
                    StringBuffer scoreLine = new StringBuffer();
                    String caption = Resources.getString(570360214);
                    scoreLine.append(caption);
                    scoreLine.append(" ");
                    scoreLine.append(GameSettings.score);
                    String s = scoreLine.toString();
                    StringBuffer livesLine = new StringBuffer();
                    caption = Resources.getString(570360689);
                    livesLine.append(caption);
                    livesLine.append(" ");
                    livesLine.append(GameSettings.lives);
                    String s2 = livesLine.toString();
                    Resources.deferLoad = false;
                    FrameFlags.setMessage(new StringBuffer().append(s).append("\n").append(s2).append("\n").append(detail).toString(), title);
                    FrameFlags.drawPanel(5, GameEngine.halfHeight + 55, GameEngine.halfWidth, GameEngine.halfHeight - 60, 97);
                    keyMask = 1;
                    stackTop = 0;
                    break;
                }
            }
            // Bit 2 of the key mask enables back whenever there is history to pop; the cases above
            // chose the other bits.
            if (stackTop > 0) {
                keyMask |= 2;
            }
            KeyConfig.setKeyMask(keyMask);
            FrameFlags.dirty = true;
        }
        // State 1 only means "pop". When an alias such as state 20 turns into 1, the call repeats
        // so the popped state is entered and recorded instead of 1.
        if (nextState == 1) {
            enterState(nextState);
            return;
        }
        // Set last so that setup code above can compare nextState with the state being left, as
        // state 41 does to restore its focus.
        currentState = nextState;
    }

    /**
     * Advances one frame. Gameplay states go to GameSettings.runTick. Menu states handle back
     * first and then select, which may set next and push history. Automatic transitions run
     * afterwards, and the last one to set next wins. enterState then runs once, the panel ticks
     * and the thread sleeps 50 ms.
     */
    public static void tick(int elapsed) {
        int anyKey = KeyConfig.keyState != 0 ? 1 : 0;
        int frameMode = FrameFlags.frameMode;
        backPressed = KeyConfig.isPressed(KeyConfig.BACK);
        selectPressed = KeyConfig.isPressed(KeyConfig.SELECT);
        int next = 0;
        drawX = originX;
        drawY = originY;
        // Example: with pendingCount 2 and 600 ms elapsed, the accumulator passes 500, drops to
        // 100 and pendingCount becomes 1.
        if (currentState >= 100) {
            if (KeyConfig.pendingCount > 0) {
                tickAccumulator += elapsed;
                if (tickAccumulator > 500) {
                    tickAccumulator -= 500;
                    KeyConfig.pendingCount -= 1;
                }
            }
            next = GameSettings.runTick(elapsed);
        } else {
            // State 53 moves on in the same tick it is seen, before key handling, so a key press
            // can still replace next.
            if (currentState == 53) {
                loadCommonSprites();
                next = 32;
                stackTop = 1;
            }
            // Back: state 44 goes to the main menu and 43 destroys the MIDlet. The level list goes
            // to the mode menu, dropping one history entry when there is more than one. Options
            // goes to the pause menu while lives remain, or else to the main menu. Pause resumes
            // the level, and any other state pops if there is history.
            if (backPressed) {
                if (currentState == 44) {
                    next = 18;
                } else if (currentState == 43) {
                    GameEngine.gameThread = null;
                    GameEngine.midlet.notifyDestroyed();
                } else if (currentState == 39) {
                    next = 40;
                    if (stackTop > 1) {
                        stackTop -= 1;
                    }
                } else if (currentState == 19) {
                    if (GameSettings.lives != 0) {
                        next = 32;
                    } else {
                        next = 18;
                    }
                } else if (currentState == 40) {
                    next = 18;
                } else if (currentState == 32) {
                    playLevelMusic();
                    GameSettings.lockedOptions = false;
                    if (GameSettings.fastMode || GameSettings.altMode) {
                        KeyConfig.setKeyMask(72);
                    } else {
                        KeyConfig.setKeyMask(24);
                    }
                    if (!GameSettings.campaignMode || !GameSettings.hasSave) {
                        if (GameSettings.pendingReset) {
                            GameSettings.pendingReset = false;
                        }
                        FrameFlags.visible = false;
                    } else {
                        GameSettings.livesLeft -= 1;
                        GameSettings.commitProgress();
                        FrameFlags.forceRedraw = true;
                    }
                    releaseCommonSprites();
                    next = 102;
                } else if (stackTop > 0) {
                    next = 1;
                }
            }
            // The focused entry index and its id come from the current panel descriptor; choices
            // are matched by resource id, not by position.
            if (selectPressed) {
                int index = ((int[]) dataTables[1])[3];
                int choice = ((int[]) dataTables[0])[index];
                switch (currentState) {
                    // Main-menu dispatch. Two ids open external URLs without changing state, and
                    // ids not listed show a dialog whose confirm leads to state 37.
                    case 18:
                        if (choice == 570360693) {
                            next = 40;
                        } else if (choice == 570360403) {
                            GameCanvas.launchUrl(GameEngine.midlet, GameEngine.demoUrl);
                        } else if (choice == 570360504) {
                            GameCanvas.launchUrl(GameEngine.midlet, GameEngine.upsellUrl);
                        } else if (choice == 570360864) {
                            next = 43;
                        } else if (choice == 570360721) {
                            next = 19;
                        } else if (choice == 570360278) {
                            next = 21;
                        } else if (choice == 570360085) {
                            next = 30;
                        } else if (choice == 570360504) {
                            next = 34;
                        } else {
                            textSlots[0] = Resources.getString(570360739);
                            returnState = 37;
                            next = 33;
                        }
                        break;
                    // Options: one id opens the hard or normal choice, and another opens a dialog
                    // whose confirm deletes the saves through state 20. Sound and vibration toggle
                    // in place and the menu is rebuilt with the same focus.
                    case 19:
                        if (choice == 570360413) {
                            next = 41;
                        } else if (choice == 570360194) {
                            textSlots[0] = Resources.getString(570360194);
                            returnState = 20;
                            next = 39;
                        } else if (choice == 570360445) {
                            textSlots[0] = Resources.getString(570360584);
                            returnState = 20;
                            next = 33;
                        } else {
                            if (choice == 570360525) {
                                toggleSoundOrVibration(false);
                            }
                            if (choice == 570360276) {
                                toggleSoundOrVibration(true);
                            }
                            showMenu(-5, index);
                        }
                        break;
                    case 21:
                        if (choice == 570360835) {
                            next = 22;
                        } else if (choice == 570360122) {
                            next = 23;
                        } else if (choice == 0) {
                            next = 29;
                        } else if (choice == 570360438) {
                            next = 26;
                        } else if (choice == 570360376) {
                            next = 28;
                        } else if (choice == 570360483) {
                            next = 27;
                        }
                        break;
                    case 23:
                        if (choice == 570360438) {
                            next = 24;
                        } else if (choice == 570360723) {
                            next = 25;
                        }
                        break;
                    // Pause menu: help, options, a restart dialog leading to state 47, and a
                    // main-menu dialog leading to state 46. The altMode entries flip altMode,
                    // clear fastMode and resume, and any other entry resumes. The held key is
                    // cleared whatever the choice.
                    case 32:
                        if (choice == 570360278) {
                            next = 21;
                        } else if (choice == 570360721) {
                            next = 19;
                        } else if (choice == 570360340) {
                            textSlots[0] = Resources.getString(570360459);
                            returnState = 47;
                            next = 33;
                        } else if (choice != 570360539 && choice != 570360451) {
                            if (choice == 570360101) {
                                textSlots[0] = Resources.getString(570360744);
                                returnState = 46;
                                next = 33;
                            } else {
                                playLevelMusic();
                                GameSettings.lockedOptions = false;
                                if (GameSettings.fastMode || GameSettings.altMode) {
                                    KeyConfig.setKeyMask(72);
                                } else {
                                    KeyConfig.setKeyMask(24);
                                }
                                if (!GameSettings.campaignMode || !GameSettings.hasSave) {
                                    if (GameSettings.pendingReset) {
                                        GameSettings.pendingReset = false;
                                    }
                                    FrameFlags.visible = false;
                                } else {
                                    GameSettings.livesLeft -= 1;
                                    GameSettings.commitProgress();
                                    FrameFlags.forceRedraw = true;
                                }
                                releaseCommonSprites();
                                next = 102;
                            }
                        } else {
                            if (GameSettings.altMode) {
                                GameSettings.altMode = false;
                            } else {
                                GameSettings.altMode = true;
                            }
                            playLevelMusic();
                            GameSettings.lockedOptions = false;
                            if (GameSettings.fastMode || GameSettings.altMode) {
                                KeyConfig.setKeyMask(72);
                            } else {
                                KeyConfig.setKeyMask(24);
                            }
                            if (GameSettings.fastMode) {
                                GameSettings.fastMode = false;
                            }
                            if (!GameSettings.campaignMode || !GameSettings.hasSave) {
                                if (GameSettings.pendingReset) {
                                    GameSettings.pendingReset = false;
                                }
                                FrameFlags.visible = false;
                            } else {
                                GameSettings.livesLeft -= 1;
                                GameSettings.commitProgress();
                                FrameFlags.forceRedraw = true;
                            }
                            releaseCommonSprites();
                            next = 102;
                        }
                        KeyConfig.setHoldKey(-1);
                        break;
                    // Only available slots start. With flags[2] in campaign, slot 3 shows message
                    // 44 instead. In the other modes with flags[2], the mode picks a fixed slot:
                    // 5, 3 or 0. Without flags[2], the focused index is the slot.
                    case 39:
                        if (slotAvailable[index]) {
                            if (GameEngine.flags[2]) {
                                if (GameSettings.campaignMode) {
                                    if (index == 3) {
                                        next = 44;
                                    } else {
                                        GameSettings.selectedSlot = index;
                                        next = 48;
                                    }
                                } else if (selectedId == 570360438) {
                                    GameSettings.selectedSlot = 5;
                                    next = 48;
                                } else if (selectedId == 570360376) {
                                    GameSettings.selectedSlot = 3;
                                    next = 48;
                                } else {
                                    if (selectedId == 570360483) {
                                        GameSettings.selectedSlot = 0;
                                        next = 48;
                                    }
                                }
                            } else {
                                GameSettings.selectedSlot = index;
                                next = 48;
                            }
                        }
                        break;
                    // Each mode unloads and loads chunks with deferLoad raised, then reads the
                    // chunk tables into itemIds, itemValues and itemFlags; any exception during
                    // loading is ignored. Campaign builds four available slots, with slot 3 locked
                    // under flags[2], and the other modes set difficulty 0, 1 or 2 and load its
                    // progress.
                    case 40:
                        if (choice == 570360112) {
                            selectedId = choice;
                            try {
                                ChunkTable.unloadChunk(803);
                                ChunkTable.unloadChunk(544);
                                ChunkTable.unloadChunk(1026);
                                Resources.deferLoad = true;
                                ChunkTable.loadChunk(354);
                                Resources.deferLoad = false;
                                ChunkTable.unloadChunk(1016);
                                ChunkTable.unloadChunk(607);
                                ChunkTable.unloadChunk(368);
                                Resources.deferLoad = true;
                                ChunkTable.loadChunk(600);
                                Resources.deferLoad = false;
                            } catch (Exception e) {
                            }
                            itemIds = ChunkTable.chunk354Table0;
                            itemValues = ChunkTable.chunk354Table1;
                            itemFlags = ChunkTable.chunk600Table;
                            slotDone = new boolean[4];
                            slotAvailable = new boolean[4];
                            slotCompleted = new boolean[4];
                            for (int i = 0; i < slotDone.length; i++) {
                                slotAvailable[i] = true;
                            }
                            if (GameEngine.flags[2]) {
                                slotDone[3] = false;
                                slotAvailable[3] = false;
                            }
                            GameSettings.campaignMode = true;
                            next = 39;
                        } else if (choice == 570360438) {
                            selectedId = choice;
                            try {
                                Resources.deferLoad = true;
                                ChunkTable.loadChunk(1026);
                                Resources.deferLoad = false;
                                Resources.deferLoad = true;
                                ChunkTable.loadChunk(368);
                                Resources.deferLoad = false;
                            } catch (Exception e) {
                            }
                            itemIds = ChunkTable.chunk1026Table0;
                            itemValues = ChunkTable.chunk1026Table1;
                            ChunkTable.unloadChunk(1026);
                            itemFlags = ChunkTable.chunk368Table;
                            ChunkTable.unloadChunk(368);
                            GameSettings.difficulty = 0;
                            GameEngine.loadProgress(0);
                            GameSettings.campaignMode = false;
                            next = 39;
                        } else if (choice == 570360376) {
                            selectedId = choice;
                            try {
                                ChunkTable.unloadChunk(1026);
                                Resources.deferLoad = true;
                                ChunkTable.loadChunk(544);
                                Resources.deferLoad = false;
                                Resources.deferLoad = true;
                                ChunkTable.loadChunk(607);
                                Resources.deferLoad = false;
                            } catch (Exception e) {
                            }
                            itemIds = ChunkTable.chunk544Table0;
                            itemValues = ChunkTable.chunk544Table1;
                            ChunkTable.unloadChunk(544);
                            itemFlags = ChunkTable.chunk607Table;
                            ChunkTable.unloadChunk(607);
                            GameSettings.difficulty = 1;
                            GameEngine.loadProgress(1);
                            GameSettings.campaignMode = false;
                            next = 39;
                        } else if (choice == 570360483) {
                            selectedId = choice;
                            try {
                                Resources.deferLoad = true;
                                ChunkTable.loadChunk(803);
                                Resources.deferLoad = false;
                                Resources.deferLoad = true;
                                ChunkTable.loadChunk(1016);
                                Resources.deferLoad = false;
                            } catch (Exception e) {
                            }
                            itemIds = ChunkTable.chunk803Table0;
                            itemValues = ChunkTable.chunk803Table1;
                            ChunkTable.unloadChunk(803);
                            itemFlags = ChunkTable.chunk1016Table;
                            ChunkTable.unloadChunk(1016);
                            GameSettings.difficulty = 2;
                            GameEngine.loadProgress(2);
                            GameSettings.campaignMode = false;
                            next = 39;
                        }
                        // Once the key sequence has set allUnlocked, every slot becomes available
                        // after any mode pick.
                        if (allUnlocked) {
                            for (int i = 0; i < slotAvailable.length; i++) {
                                slotAvailable[i] = true;
                            }
                        }
                        break;
                    // Stores the choice and re-enters state 41; because next equals currentState,
                    // nothing is pushed and the panel is rebuilt with the new label and focus.
                    case 41:
                        if (choice == 570360438) {
                            GameSettings.showHard = false;
                            next = 41;
                        } else if (choice == 570360723) {
                            GameSettings.showHard = true;
                            next = 41;
                        }
                        break;
                    // Result continue. Campaign saves and returns to the list. A miss opens a
                    // dialog that retries through state 48 or returns to the list through 52. A
                    // pass first checks the completed and then the cleared records for the current
                    // difficulty, so screen 50 takes priority over 51.
                    case 42:
                        if (GameSettings.campaignMode) {
                            GameEngine.saveState();
                            if (Util.variant() == 0) {
                                OptionsState.playMusic(1);
                            } else {
                                OptionsState.playMusic(2);
                            }
                            next = 39;
                            GameSettings.advance();
                            break;
                        }
                        if (GameSettings.score < GameSettings.targetScore) {
                            returnState = 48;
                            returnStateAlt = 52;
                            textSlots[0] = Resources.getString(570360167);
                            GameSettings.advance();
                            next = 33;
                            break;
                        }
                        GameSettings.advance();
                        if (!typeZeroCompleted || !typeTwoCompleted || !typeOneCompleted) {
                            if (GameSettings.difficulty == 0) {
                                int completedCount = 0;
                                // Counts the leading true entries only; all are set when the count
                                // equals the length. For example {true, true, false, true} stops
                                // at 2, which is not 4.
                                for (int i = 0; i < slotCompleted.length && slotCompleted[i]; i++) {
                                    completedCount += 1;
                                }
                                if (completedCount == slotCompleted.length) {
                                    typeZeroCompleted = true;
                                }
                            } else if (GameSettings.difficulty == 2) {
                                int completedCount = 0;
                                for (int i = 0; i < slotCompleted.length && slotCompleted[i]; i++) {
                                    completedCount += 1;
                                }
                                if (completedCount == slotCompleted.length) {
                                    typeTwoCompleted = true;
                                }
                            } else if (GameSettings.difficulty == 1) {
                                int completedCount = 0;
                                for (int i = 0; i < slotCompleted.length && slotCompleted[i]; i++) {
                                    completedCount += 1;
                                }
                                if (completedCount == slotCompleted.length) {
                                    typeOneCompleted = true;
                                }
                            }
                            if (typeZeroCompleted && typeTwoCompleted && typeOneCompleted) {
                                next = 50;
                                break;
                            }
                        }
                        if (!typeZeroCleared || !typeTwoCleared || !typeOneCleared) {
                            int clearedCount = 0;
                            if (GameSettings.difficulty == 0) {
                                for (int i = 0; i < slotDone.length && slotDone[i]; i++) {
                                    clearedCount += 1;
                                }
                                if (clearedCount == slotDone.length) {
                                    typeZeroCleared = true;
                                }
                            } else if (GameSettings.difficulty == 2) {
                                for (int i = 0; i < slotDone.length && slotDone[i]; i++) {
                                    clearedCount += 1;
                                }
                                if (clearedCount == slotDone.length) {
                                    typeTwoCleared = true;
                                }
                            } else if (GameSettings.difficulty == 1) {
                                for (int i = 0; i < slotDone.length && slotDone[i]; i++) {
                                    clearedCount += 1;
                                }
                                if (clearedCount == slotDone.length) {
                                    typeOneCleared = true;
                                }
                            }
                            if (typeZeroCleared && typeTwoCleared && typeOneCleared) {
                                next = 51;
                                break;
                            }
                        }
                        GameEngine.saveState();
                        if (Util.variant() == 0) {
                            OptionsState.playMusic(1);
                        } else {
                            OptionsState.playMusic(2);
                        }
                        next = 39;
                        break;
                    case 43:
                        next = 40;
                        break;
                    case 44:
                        GameCanvas.launchUrl(GameEngine.midlet, GameEngine.demoUrl);
                        break;
                    case 50:
                    case 51:
                        next = 39;
                        break;
                }
                // Records a return point only for a real change of state; the focused index is
                // read from dataTables before enterState replaces it.
                if (next != 0 && next != currentState) {
                    pushState();
                }
                // State 4 loads the language whose code sits at the focused index, then goes to
                // state 5. Dialog 33 picks its first or second destination and records the answer
                // in pendingMusic.
                switch (currentState) {
                    case 4:
                        Resources.loadLanguage(Resources.languageCodes[((int[]) dataTables[1])[3]]);
                        next = 5;
                        break;
                    case 33:
                        next = choice == 570360751 ? returnState : returnStateAlt;
                        pendingMusic = choice == 570360751;
                        break;
                }
            }
            // Automatic steps that run whether or not a key was pressed; some of them overwrite a
            // next value set by the key handling above.
            switch (currentState) {
                case 2:
                    // Moves to 3 directly without enterState, so one frame is painted with the
                    // loading screen before initialization starts.
                    currentState = 3;
                    break;
                // Initializes resources, the first backdrop, application properties and screen
                // size. With no stored language (loadResult -1) it shows the picker; otherwise it
                // loads the navigation arrows and continues.
                case 3:
                    Resources.initResources();
                    Resources.deferLoad = true;
                    backdrop = new Backdrop(-65536L);
                    Resources.deferLoad = false;
                    FrameFlags.backdrop = backdrop;
                    GameEngine.readAppProperties();
                    GameEngine.setScreenSize(GameEngine.canvas.getWidth(), GameEngine.canvas.getHeight());
                    FrameFlags.setMode(0);
                    if (Resources.loadResult == -1) {
                        next = 4;
                    } else {
                        Resources.deferLoad = true;
                        navLeftImage = new Sprite(ImageLoader.load(33554743));
                        navRightImage = new Sprite(ImageLoader.load(33554794));
                        Resources.deferLoad = false;
                        next = 5;
                    }
                    break;
                // Loads the save, the resource id list, the splash sprite, the second backdrop and
                // the six character sets KeyConfig uses, plus the demo strings, then asks about
                // sound through alias state 6.
                case 5:
                    GameEngine.loadSaveState();
                    Resources.loadIds(Resources.getIntArray(621412608));
                    mainSprite = new Sprite(ImageLoader.load(33555035));
                    Resources.loadSprite(33555035);
                    backdrop = new Backdrop(144118649869828586L);
                    FrameFlags.backdrop = backdrop;
                    KeyConfig.titleChars = Resources.getString(570360332).toCharArray();
                    KeyConfig.hintChars = Resources.getString(570360863).toCharArray();
                    KeyConfig.labelChars = Resources.getString(570360358).toCharArray();
                    KeyConfig.digitChars = Resources.getString(570360299).toCharArray();
                    KeyConfig.nameChars = Resources.getString(570360645).toCharArray();
                    KeyConfig.valueChars = Resources.getString(570360627).toCharArray();
                    GameEngine.loadDemoStrings();
                    next = 6;
                    break;
                case 7:
                case 8:
                    OptionsState.soundOn = pendingMusic;
                    OptionsState.applySound();
                    next = 9;
                    break;
                case 9:
                    next = 10;
                    break;
                // Each time timer 1 reports elapsed, the frame index advances; once it passes the
                // three splash frames, the state moves to 11.
                case 10:
                    if (Cooldown.elapsed(1, elapsed)) {
                        animStep += 1;
                    }
                    if (animStep < spriteFrames.length) {
                        currentSprite = spriteFrames[animStep];
                    } else {
                        next = 11;
                    }
                    break;
                case 11:
                    if (anyKey == 0 && !Cooldown.elapsed(1, elapsed)) {
                        break;
                    }
                    next = 12;
                    break;
                // Waits for the worker started in state 12 to finish, then loads the menu sprites
                // and starts the wipe-out.
                case 12:
                    if (GameEngine.workers[0] == null) {
                        loadCommonSprites();
                        next = 13;
                    }
                    break;
                // While waiting, animStep gathers milliseconds so the wipe lines thicken; a key or
                // the end of the timer drops the splash sprite and starts the slideshow.
                case 13:
                    if (anyKey == 0 && !Cooldown.elapsed(1, elapsed)) {
                        animStep += elapsed;
                        break;
                    }
                    mainSprite = null;
                    next = 14;
                    break;
                // When FrameFlags reports mode 6, state 14 is entered again, which shows the next
                // slideshow frame or, after the last, goes on to the main menu.
                case 14:
                    if (frameMode == 6) {
                        next = 14;
                    }
                    break;
                case 17:
                    next = 18;
                    break;
                case 31:
                    OptionsState.stopMusic();
                    next = 100;
                    break;
                case 35:
                    next = 37;
                    break;
                // Only a non-zero key that differs from the expected one resets the count, so idle
                // frames between presses keep the progress. The unlock is set on the tick after
                // the eighth match.
                case 40:
                    // Entering the full key sequence on this screen unlocks all slots
                    if (cheatIndex < 8) {
                        if (KeyConfig.keyState == cheatSequence[cheatIndex]) {
                            cheatIndex += 1;
                        } else if (KeyConfig.keyState != 0) {
                            cheatIndex = 0;
                        }
                    } else {
                        allUnlocked = true;
                    }
                    break;
                // Checks and clears stopRequested under stopLock, then starts the level with its
                // music, marks a pending reset and drops the menu sprites.
                case 49:
                    synchronized (stopLock) {
                        if (stopRequested) {
                            playLevelMusic();
                            GameSettings.pendingReset = true;
                            releaseCommonSprites();
                            stopRequested = false;
                            next = 100;
                        }
                    }
                    break;
            }
        }
        if (next != 0) {
            enterState(next);
        }
        // Lets the panel advance its own animation by the elapsed time.
        if (dataTables != null) {
            Panels.process(0, 3, new Object[]{new int[]{elapsed}}, dataTables);
        }
        FrameFlags.update(elapsed);
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Presses are latched once per tick, so one press acts at most once.
        selectPressed = false;
        backPressed = false;
    }

    /**
     * Clears the screen, then draws the background for currentState. Gameplay states draw through
     * GameSettings and ignore any exception. FrameFlags is painted over every state, and the panel
     * is drawn last when the overlay is active.
     */
    public static void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 360, 480);
        if (currentState >= 100) {
            try {
                GameSettings.paintState(graphics);
            } catch (Exception e) {
            }
        } else {
            switch (currentState) {
                // Startup states show the backdrop with three dots centered.
                case 2:
                case 3:
                case 5:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 360, 480);
                    Renderer.drawBackground(graphics);
                    Renderer.drawOverlay(graphics);
                    graphics.setColor(16777215);
                    graphics.drawString("...", GameEngine.halfWidth, GameEngine.paddedHeight / 2, Graphics.TOP | Graphics.HCENTER);
                    break;
                // Splash frames: the current reveal frame is drawn at drawX, drawY, which tick
                // resets to the centered origin each frame.
                case 9:
                case 10:
                case 11:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 360, 480);
                    GameEngine.needsInit = true;
                    if (currentSprite != null) {
                        currentSprite.draw(graphics, drawX, drawY);
                    }
                    break;
                case 12:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 360, 480);
                    mainSprite.draw(graphics, originX, originY);
                    // With a screen width of 360 and a padded height of 480, the bar starts at x
                    // 80 and y 420 and is 200 wide when halfWidth is 180; the fill width scales
                    // loadedCount against totalCount.
                    if (totalCount > 0) {
                        // Loading progress bar, computed in 16.16 fixed point
                        int barX = (GameEngine.screenWidth >> 2) - 10;
                        int barY = GameEngine.paddedHeight - (GameEngine.paddedHeight >> 3);
                        int barWidth = GameEngine.halfWidth + 20;
                        int loaded = loadedCount << 16;
                        int fillWidth = FixedMath.multiply(loaded, FixedMath.ratio(barWidth << 16, totalCount << 16)) >> 16;
                        graphics.setColor(16038145);
                        graphics.drawRect(barX - 2, barY, barWidth + 2, 11);
                        graphics.fillRect(barX, barY + 2, fillWidth, 8);
                    }
                    break;
                case 13: {
                    GameEngine.needsInit = true;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.paddedHeight);
                    mainSprite.draw(graphics, originX, originY);
                    // Example: a sprite height of 120 and animStep 750 give 120*750 shifted left
                    // by 2, which is 360000; divided by 1000, 10 and 3 that is 12, plus 1 makes 13
                    // lines per band. Each of the ten bands then covers more of the sprite as time
                    // passes.
                    int lineCount = (mainSprite.height() * animStep << 2) / 1000 / 10 / 3 + 1;
                    for (int row = 0; row < 10; row++) {
                        int width = mainSprite.width();
                        int rowY = drawY + mainSprite.height() * row / 10;
                        for (int line = 0; line < lineCount; line++) {
                            graphics.drawLine(drawX, rowY + line, drawX + width, rowY + line);
                        }
                    }
                    break;
                }
                // Menu and message screens share the overlay and the header image centered on x
                // 180; menuBanner must have been loaded by loadCommonSprites.
                case 18:
                case 19:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 32:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 50:
                case 51:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 360, 480);
                    Renderer.drawOverlay(graphics);
                    menuBanner.draw(graphics, 180 - (menuBanner.width() >> 1), 0);
                    break;
                case 33:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 360, 480);
                    if (!textSlots[0].equals(Resources.getString(570360187))) {
                        Renderer.drawOverlay(graphics);
                    } else {
                        Renderer.drawOverlay(graphics);
                    }
                    break;
                // The text is centered by its full width while the last scrollOffset characters
                // are cut off; for example an offset of 2 hides two trailing characters, so the
                // dots appear to grow in place.
                case 49:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 360, 480);
                    Renderer.drawOverlay(graphics);
                    scrollOffset -= 1;
                    if (scrollOffset < 0) {
                        scrollOffset = 3;
                    }
                    FrameFlags.backdrop.drawText(graphics, scrollText.substring(0, scrollText.length() - scrollOffset), 180 - (FrameFlags.backdrop.textWidth(scrollText) >> 1), 240);
                    break;
                // Draws the loading string at the position computed from scrollText's width.
                case 53:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.paddedHeight);
                    FrameFlags.backdrop.drawText(graphics, Resources.getString(570360114), 180 - (FrameFlags.backdrop.textWidth(scrollText) >> 1), 240);
                    break;
            }
        }
        graphics.translate(-graphics.getTranslateX(), graphics.getTranslateY());
        // Limits the FrameFlags drawing to the screen width and padded height.
        graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.paddedHeight);
        try {
            FrameFlags.paint(graphics);
        } catch (Exception e) {
        }
        if (dataTables != null) {
            if (overlayActive) {
                Panels.process(0, 2, new Object[]{graphics}, dataTables);
            }
        }
    }

    /* Saves the current state with the selected panel entry in the upper 16 bits. */
    public static void pushState() {
        // Example: state 19 with entry 2 focused stores 0x20013. dataTables must hold a panel when
        // this runs.
        int index = ((int[]) dataTables[1])[3];
        stateStack[stackTop++] = currentState | (index << 16);
    }

    /* Toggles sound when false, vibration when true. */
    private static void toggleSoundOrVibration(boolean vibrateItem) {
        // Flips exactly one option: false flips sound and keeps vibration, and true does the
        // reverse, as the boolean expressions below show case by case.
        boolean soundWas = OptionsState.soundOn;
        boolean vibrateWas = OptionsState.vibrateOn;
        OptionsState.soundOn = !vibrateItem && !soundWas || vibrateItem && soundWas;
        OptionsState.vibrateOn = vibrateItem && !vibrateWas || !vibrateItem && vibrateWas;
        // Turning vibration on vibrates for 800 ms as feedback.
        if (vibrateItem && !vibrateWas) {
            OptionsState.vibrate(800);
            return;
        }
        // Sound just turned off stops the music. Sound turned on plays the menu tune when no lives
        // are in play, and otherwise track 0.
        if (!vibrateItem) {
            if (soundWas) {
                OptionsState.stopMusic();
                return;
            }
            // When sound is turned on outside a level, the menu tune comes from Util.variant,
            // using the same 1/2 pattern as elsewhere.
            if (GameSettings.lives == 0) {
                if (Util.variant() == 0) {
                    OptionsState.playMusic(1);
                    return;
                }
                OptionsState.playMusic(2);
                return;
            }
            OptionsState.playMusic(0);
        }
    }

    /**
     * Loads the resource id list as one step and then each image, counting progress for the bar.
     * Example: 30 ids and 10 images set totalCount to 40; loadedCount jumps to 30, then climbs to
     * 40. The images replace spriteFrames, the array the state 14 slideshow steps through.
     */
    public static void loadResources() {
        Util.sleep(20L);
        int[] ids = Resources.getIntArray(621412609);
        int[] imageIds = Resources.getIntArray(621412610);
        loadIndex = 0;
        totalCount = ids.length + imageIds.length;
        loadedCount = 0;
        Resources.loadIds(ids);
        loadedCount += ids.length;
        Resources.deferLoad = true;
        spriteFrames = new Sprite[imageIds.length];
        for (int i = 0; i < imageIds.length; i++) {
            spriteFrames[i] = new Sprite(ImageLoader.load(imageIds[i]));
            loadedCount += 1;
        }
        GameSettings.finishLoad();
        Resources.deferLoad = false;
    }

    /* Supplies panel text: request 0 returns the entry labels, request 1 the two header strings. */
    public static Object[] resolveStrings(int panelId, int request, Object[] args) {
        // Request 1 reads the header pair from args[5]; each negative id is read from textSlots,
        // each positive id from Resources, and a missing header gives null. Requests other than 0
        // and 1 also give null.
        if (request != 0) {
            if (request == 1) {
                Object header = args[5];
                if (header == null) {
                    return null;
                }
                int[] headerIds = (int[]) header;
                int firstId = headerIds[0];
                int secondId = headerIds[1];
                String first = null;
                if (firstId < 0) {
                    first = textSlots[-firstId];
                } else {
                    first = Resources.getString(firstId);
                }
                String second = null;
                if (secondId < 0) {
                    second = textSlots[-secondId];
                } else {
                    second = Resources.getString(secondId);
                }
                return new String[]{first, second};
            }
            return null;
        }
        // Request 0 labels each id in args[0]. List type -1 uses the default labels, -5 gives the
        // first two entries their on or off text, and -8 numbers the entries from 1. Every other
        // entry falls back to the id itself.
        int listType = ((int[]) args[1])[2];
        int[] ids = (int[]) args[0];
        int length = ids.length;
        String[] labels = new String[length];
        for (int i = 0; i < length; ++i) {
            String label = null;
            if (listType == -1) {
                label = Resources.defaultLabels[i];
            } else {
                if (listType == -5) {
                    if (i == 0) {
                        StringBuffer soundLabel = new StringBuffer();
                        soundLabel.append(Resources.getString(570360525));
                        soundLabel.append(" ");
                        String onOff = OptionsState.soundOn ? Resources.getString(570360728) : Resources.getString(570360099);
                        soundLabel.append(onOff);
                        label = soundLabel.toString();
                    } else {
                        if (i == 1) {
                            StringBuffer vibrateLabel = new StringBuffer();
                            vibrateLabel.append(Resources.getString(570360276));
                            vibrateLabel.append(" ");
                            String onOff = OptionsState.vibrateOn ? Resources.getString(570360728) : Resources.getString(570360099);
                            vibrateLabel.append(onOff);
                            label = vibrateLabel.toString();
                        }
                    }
                } else {
                    if (listType == -8) {
                        StringBuffer number = new StringBuffer();
                        number.append("");
                        number.append(i + 1);
                        label = number.toString();
                    }
                }
            }
            if (label == null) {
                int id = ids[i];
                if (id >= 0) {
                    label = Resources.getString(id);
                } else {
                    // A negative id reads text set at runtime, for example -2 gives textSlots[2].
                    label = textSlots[-id];
                }
            }
            labels[i] = label;
        }
        return labels;
    }

    /**
     * Builds the layout of the current dataTables at x, y with the given vertical offset and a
     * width argument of 240.
     */
    private static Object[] buildPanel(int x, int y, int offset) {
        return Panels.process(0, 1, new Object[]{new int[]{x, y, 0, offset, 240}}, dataTables);
    }

    /**
     * Rebuilds the options menu. Only focus 0 or 1 is kept, so sound or vibration stays focused
     * after a toggle, and any other index resets to 0. The last entry is disabled while
     * GameSettings.lockedOptions is set.
     */
    private static void showMenu(int menuType, int index) {
        int focus = index;
        if (index != 0 && index != 1) {
            focus = 0;
        }
        int enabled = Encoder.encodeFlags(new boolean[]{true, true, true, !GameSettings.lockedOptions});
        dataTables = Panels.process(0, 0, new Object[]{new int[]{570360525, 570360276, 570360413, 570360445}, new int[]{enabled, enabled, -5, focus}, new int[]{570360721, 32767}}, null);
        buildPanel(GameEngine.halfWidth, GameEngine.halfHeight, 0);
        FrameFlags.refresh();
    }

    /**
     * Images are loaded only when missing, except the two navigation arrows, which are replaced on
     * every call. Setting overlayActive lets paint draw the panel again.
     */
    public static void loadCommonSprites() {
        Resources.deferLoad = true;
        if (menuBanner == null) {
            menuBanner = new Sprite(ImageLoader.load(33555354));
        }
        if (selectImage == null) {
            selectImage = new Sprite(ImageLoader.load(33554979));
        }
        navLeftImage = new Sprite(ImageLoader.load(33554743));
        navRightImage = new Sprite(ImageLoader.load(33554794));
        if (backImage == null) {
            backImage = new Sprite(ImageLoader.load(33554988));
        }
        if (nextImage == null) {
            nextImage = new Sprite(ImageLoader.load(33554892));
        }
        if (prevImage == null) {
            prevImage = new Sprite(ImageLoader.load(33554897));
        }
        if (closeImage == null) {
            closeImage = new Sprite(ImageLoader.load(33555078));
        }
        Resources.deferLoad = false;
        overlayActive = true;
        GameEngine.collectGarbage();
    }

    /**
     * Keeps selectImage and backImage loaded. The menu header is dropped, so menu screens need
     * loadCommonSprites again before paint reaches them.
     */
    private static void releaseCommonSprites() {
        overlayActive = false;
        menuBanner = null;
        navLeftImage = null;
        navRightImage = null;
        nextImage = null;
        prevImage = null;
        closeImage = null;
        GameEngine.collectGarbage();
    }

    /**
     * Stops the current music first. A difficulty other than 0, 1 or 2 leaves the game silent.
     */
    private static void playLevelMusic() {
        OptionsState.stopMusic();
        int variant = Util.variant();
        // Each difficulty maps to a pair of level tunes. The lower track of the pair is chosen
        // when Util.variant returns 1.
        if (GameSettings.difficulty == 0) {
            if (variant == 1) {
                OptionsState.playMusic(3);
            } else {
                OptionsState.playMusic(4);
            }
        } else if (GameSettings.difficulty == 1) {
            if (variant == 1) {
                OptionsState.playMusic(5);
            } else {
                OptionsState.playMusic(6);
            }
        } else if (GameSettings.difficulty == 2) {
            if (variant == 1) {
                OptionsState.playMusic(7);
            } else {
                OptionsState.playMusic(8);
            }
        }
    }
}
