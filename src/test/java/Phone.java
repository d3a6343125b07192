import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/** Starts the MIDlet in the headless host as a phone would, presses its keys and waits for it. */
final class Phone {

    /**
     * The host's key codes: soft keys -6 and -7, arrows -1 to -4, fire -5.
     */
    static final int SELECT = -6;
    static final int BACK = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    /** Starts lemTribe with these descriptor lines ("Key: value") beside the suite's own. */
    static void start(String... descriptor) throws Exception {
        // The host reads the descriptor from a file, so it is written to a temporary one.
        File jad = File.createTempFile("suite", ".jad");
        jad.deleteOnExit();
        StringBuilder text = new StringBuilder("MIDlet-1: Tribe,,lemTribe\nMIDlet-Name: Tribe\nMIDlet-Vendor: Tribe\n");
        // About shows this version.
        text.append("MIDlet-Version: 1.2.3\n");
        for (String line : descriptor) {
            text.append(line).append('\n');
        }
        try (FileOutputStream out = new FileOutputStream(jad)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        // The system class loader makes the game's static fields the same ones the tests read.
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", jad.getPath(),
                "--resizableDevice", "360", "480", "lemTribe"});
    }

    /** Starts in English and goes through the start-up screens to the main menu. */
    static void toMainMenu(String... descriptor) throws Exception {
        // Glu-Locale comes first, then the caller's lines.
        String[] lines = new String[descriptor.length + 1];
        System.arraycopy(descriptor, 0, lines, 1, descriptor.length);
        lines[0] = "Glu-Locale: en";
        start(lines);
        // State 33 is the sound prompt.
        waitFor(() -> GameController.currentState == 33);
        // The sound prompt starts on "No".
        press(FIRE);
        while (GameController.currentState != 18) {
            // KEY_NUM0 skips one start-up screen per press, however many there are.
            press(Canvas.KEY_NUM0);
        }
    }

    /**
     * Holds the key down for the one frame that reads it, then lets it go. The canvas gets the key
     * as from the host's event thread, between two frames.
     */
    static void press(int keyCode) {
        // The game runs each frame holding the midlet lock, so the key arrives between two frames.
        synchronized (GameEngine.midlet) {
            GameEngine.canvas.keyPressed(keyCode);
        }
        // Waiting for keysPending to drop and then for that frame to end keeps the release from
        // coming before the read.
        waitFor(() -> KeyConfig.keysPending == 0);
        frame();
        synchronized (GameEngine.midlet) {
            GameEngine.canvas.keyReleased(keyCode);
        }
    }

    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            press(keyCode);
        }
    }

    /** Waits for the frame running now to end. */
    static void frame() {
        synchronized (GameEngine.midlet) {
            // Taking the lock returns only once the frame holding it ends.
            return;
        }
    }

    /** From the main menu to the level list of list. */
    static void toLevelList(String list) {
        choose("Play");
        choose(list);
        if (GameController.currentState != 39) {
            throw new AssertionError("no level list " + list);
        }
    }

    /** Starts the level of the focused entry and waits until it plays. */
    static void playLevel() {
        press(FIRE);
        waitFor(() -> GameController.currentState >= 100);
    }

    /** Pauses the level with back; the pause menu follows. */
    static void pause() {
        press(BACK);
        waitFor(() -> GameController.currentState == 32);
    }

    /** Moves the focus down to the entry showing label and selects it. */
    static void choose(String label) {
        // At most ten downs are tried; a list that wraps past the label, or lacks it, fails below.
        for (int i = 0; i < 10 && !label.equals(focused()); i++) {
            press(DOWN);
        }
        if (!label.equals(focused())) {
            throw new AssertionError("no entry " + label + " on screen " + GameController.currentState);
        }
        press(FIRE);
    }

    /** The label of the focused entry of the list shown. */
    static String focused() {
        Object[] panel = FrameFlags.panel;
        // state[3] is the index of the focused entry.
        return panel == null ? null : ((String[]) panel[2])[((int[]) panel[1])[3]];
    }

    /** The labels of the entries the list shows. */
    static String[] shown() {
        Object[] panel = FrameFlags.panel;
        String[] labels = (String[]) panel[2];
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            // Shown entries count whether enabled or not.
            if ((((int[]) panel[1])[0] & 1 << i) != 0) {
                out.add(labels[i]);
            }
        }
        return out.toArray(new String[0]);
    }

    static void waitFor(BooleanSupplier condition) {
        // Each wait may take 60 seconds, polling every 10 milliseconds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on screen " + GameController.currentState);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
