import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    /** Gives the chosen skill to the first walker that walks on the ground next to the cursor. */
    private static int giveSkillToNextWalker() {
        int found = -1;
        // The search gives up after 30 seconds and then returns -1.
        long end = System.currentTimeMillis() + 30000;
        while (found < 0 && System.currentTimeMillis() < end) {
            Phone.frame();
            // Holding the lock keeps the frame from moving walkers between the check and the key
            // press.
            synchronized (GameEngine.midlet) {
                for (int i = 0; i < GameSettings.released && found < 0; i++) {
                    // The walker must be in state 0, on the cursor row, and at most one column
                    // from it.
                    if (GameSettings.walkerState[i] == 0 && GameSettings.walkerY[i] == GameSettings.cursorY
                            && Math.abs(GameSettings.walkerX[i] - GameSettings.cursorX) <= 1) {
                        found = i;
                        GameEngine.canvas.keyPressed(Phone.FIRE);
                    }
                }
            }
        }
        // The key is let go only after a frame has read it, as in Phone.press.
        Phone.waitFor(() -> KeyConfig.keysPending == 0);
        Phone.frame();
        GameEngine.canvas.keyReleased(Phone.FIRE);
        return found;
    }

    @Test
    public void skillsThePauseMenuAndTheHostPause() throws Exception {
        Phone.toMainMenu();
        Phone.toLevelList("Normal");
        Phone.playLevel();
        // Two RIGHTs move the cursor off the start point.
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        int blocker = giveSkillToNextWalker();
        // State 1 is the blocker skill.
        assertEquals(1, GameSettings.walkerState[blocker]);
        // The next walker turns back at the blocker.
        int next = blocker + 1;
        // Direction -1 means the next walker turned back.
        Phone.waitFor(() -> GameSettings.released > next && GameSettings.walkerDir[next] == -1);
        assertEquals(1, GameSettings.walkerState[blocker]);
        // Key 3 picks dig: the walker digs down through the earth.
        Phone.press(Canvas.KEY_NUM3, Phone.LEFT, Phone.LEFT);
        int digger = giveSkillToNextWalker();
        assertEquals(2, GameSettings.walkerState[digger]);
        int top = GameSettings.walkerY[digger];
        // A larger y means the digger went down.
        Phone.waitFor(() -> GameSettings.walkerY[digger] > top);

        Phone.pause();
        assertArrayEquals(new String[]{"Resume", "Fast speed", "Restart", "Options", "Help", "Main menu"}, Phone.shown());
        Phone.choose("Fast speed");
        // Fast speed plays in state 102.
        assertEquals(102, GameController.currentState);
        assertTrue(GameSettings.altMode);

        // Options from the pause menu lock the reset entry and go back to it.
        Phone.pause();
        Phone.choose("Options");
        assertEquals(19, GameController.currentState);
        // Bit value 8 is the fourth entry, "Reset progress", and it is disabled.
        assertEquals(0, ((int[]) FrameFlags.panel[1])[1] & 8);
        Phone.press(Phone.BACK);
        assertEquals(32, GameController.currentState);

        // Restart asks first, then plays the level from its start.
        Phone.choose("Restart");
        assertEquals("Restart", ((String[]) FrameFlags.panel[3])[0]);
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(102, GameController.currentState);
        // Restart starts again with no walker released.
        assertEquals(0, GameSettings.released);

        // The host pauses and resumes the game: the level goes to the pause menu.
        Phone.waitFor(() -> GameSettings.released > 0);
        // The host pause sets suspended, and resuming opens the pause menu.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(Resources.suspended);
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitFor(() -> GameController.currentState == 32);

        Phone.choose("Main menu");
        // Leaving asks first, with the question as the second header line.
        assertEquals("Leave this level?", ((String[]) FrameFlags.panel[3])[1]);
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(18, GameController.currentState);
        // Leaving the level sets lives to 0.
        assertEquals(0, GameSettings.lives);
    }
}
