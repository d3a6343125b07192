/*
 * Checks that the demo and upsell descriptor keys add entries to the main menu. Play demo goes
 * through the demo notice (state 43) and the list chooser (40) to a level list (39) with only its
 * first entry open, and that entry starts a level.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoTest {

    @Test
    public void demoModeOpensOneLevel() throws Exception {
        Phone.toMainMenu("Glu-Demo-Enabled: true", "Glu-Upsell-Enabled: true");
        assertArrayEquals(new String[]{"Full version", "Play demo", "More games", "Options", "Help", "About", "Exit"},
                Phone.shown());
        // The focus starts on the first shown entry, the added Full version.
        assertEquals("Full version", Phone.focused());
        Phone.choose("Play demo");
        assertEquals(43, GameController.currentState);
        assertEquals("Demo", FrameFlags.title);
        Phone.press(Phone.FIRE);
        assertEquals(40, GameController.currentState);
        Phone.choose("Normal");
        assertEquals(39, GameController.currentState);
        assertTrue(GameController.slotAvailable[0]);
        for (int i = 1; i < GameController.slotAvailable.length; i++) {
            assertFalse(GameController.slotAvailable[i]);
        }
        // The one open entry plays the list's sixth level.
        Phone.press(Phone.FIRE);
        assertEquals(5, GameSettings.selectedSlot);
        Phone.waitFor(() -> GameController.currentState >= 100);
    }
}
