/*
 * With reversed soft keys, checks which key selects and which goes back. It then enters the
 * 9-1-3-7-7-3-1-9 sequence, which opens every level and stops progress being saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeysTest {

    @Test
    public void reversedSoftKeysAndTheUnlockSequence() throws Exception {
        Phone.toMainMenu("Glu-Softkey-Reverse: true");
        // The right soft key selects and the left one goes back.
        Phone.press(Phone.BACK);
        // -7 selected the focused Play entry and reached the list chooser, state 40.
        assertEquals(40, GameController.currentState);
        Phone.press(Phone.SELECT);
        assertEquals(18, GameController.currentState);
        Phone.press(Phone.BACK);

        Phone.press(Canvas.KEY_NUM9, Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7,
                Canvas.KEY_NUM7, Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM9);
        // After the sequence, DOWN then UP leaves the focus on Normal.
        Phone.press(Phone.DOWN, Phone.UP);
        assertTrue(GameController.allUnlocked);
        assertEquals("Normal", Phone.focused());
        Phone.press(Phone.BACK);
        assertEquals(39, GameController.currentState);
        for (boolean open : GameController.slotAvailable) {
            assertTrue(open);
        }
        // Progress is then not saved.
        GameEngine.saveProgress(0);
        assertFalse(SaveStore.exists(1));
    }
}
