/*
 * Checks that a non-numeric back-key code in the descriptor ends the game thread early, leaving
 * the state at 3 and the soft keys at -6 and -7.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DescriptorTest {

    @Test
    public void aNonNumericKeyCodeStopsTheStart() throws Exception {
        Phone.start("Glu-Locale: en", "Glu-Back-Key-Code: back");
        Phone.waitFor(() -> GameEngine.gameThread != null && !GameEngine.gameThread.isAlive());
        // readAppProperties threw NumberFormatException in state 3, after the two soft keys.
        assertEquals(3, GameController.currentState);
        assertEquals(-6, KeyConfig.leftSoftKey);
        assertEquals(-7, KeyConfig.rightSoftKey);
    }
}
