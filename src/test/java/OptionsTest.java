/*
 * Toggles sound and vibration and picks Hard. It checks that leaving the options writes record 0
 * and that loadSaveState reads it back, that an unreadable record deletes store 0, and that
 * confirming Reset progress removes stores 0 through 5.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void settingsToggleSaveAndReset() throws Exception {
        Phone.toMainMenu();
        Phone.choose("Options");
        assertEquals(19, GameController.currentState);
        assertArrayEquals(new String[]{"Sound off", "Vibration off", "Difficulty", "Reset progress"}, Phone.shown());
        Phone.choose("Sound off");
        Phone.choose("Vibration off");
        assertArrayEquals(new String[]{"Sound on", "Vibration on", "Difficulty", "Reset progress"}, Phone.shown());
        // Choosing an entry keeps the focus on it while its label flips.
        assertEquals("Vibration on", Phone.focused());

        // Difficulty: the focus and the header follow the choice.
        Phone.choose("Difficulty");
        assertEquals(41, GameController.currentState);
        Phone.choose("Hard");
        assertTrue(GameSettings.showHard);
        assertEquals("Hard", Phone.focused());
        // Header text 1 names the chosen difficulty in brackets.
        assertEquals("[ Hard ]", ((String[]) FrameFlags.panel[3])[1]);
        Phone.press(Phone.BACK);
        assertEquals(19, GameController.currentState);

        // Leaving the options saves them in record 0.
        Phone.press(Phone.BACK);
        assertEquals(18, GameController.currentState);
        OptionsState.soundOn = false;
        OptionsState.vibrateOn = false;
        GameEngine.loadSaveState();
        assertTrue(OptionsState.soundOn);
        assertTrue(OptionsState.vibrateOn);
        // A record that cannot be read is deleted, and sound is then on.
        SaveStore.write(0, 1, new byte[]{0, 1});
        OptionsState.soundOn = false;
        GameEngine.loadSaveState();
        assertFalse(SaveStore.exists(0));
        assertTrue(OptionsState.soundOn);

        // Reset progress asks first, starting on "No".
        Phone.choose("Options");
        Phone.choose("Reset progress");
        assertEquals(33, GameController.currentState);
        assertEquals("No", Phone.focused());
        // UP moves the focus from "No" to the confirming entry above it.
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(19, GameController.currentState);
        for (int record = 0; record < 6; record++) {
            assertFalse(SaveStore.exists(record));
        }
    }
}
