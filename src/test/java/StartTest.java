/*
 * Checks the default start-up path to the main menu and its key codes, then the Cooldown timers
 * and the fixed-point maths of the loading bar.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startUpScreensLeadToTheMainMenu() throws Exception {
        Phone.toMainMenu();
        assertEquals(18, GameController.currentState);
        assertArrayEquals(new String[]{"Play", "Options", "Help", "About", "Exit"}, Phone.shown());
        assertEquals("Play", Phone.focused());
        assertEquals(-6, KeyConfig.leftSoftKey);
        assertEquals(-8, KeyConfig.backKey);
        // A setting the descriptor lacks comes from the bundled /p file.
        assertEquals("false", GameEngine.midlet.getProperty("Glu-Demo-Enabled", null));
    }

    @Test
    public void timersAndTheLoadingBar() {
        Cooldown.reset();
        assertTrue(Cooldown.elapsed(2, 10));
        // After 500 of the timer's 800 it has not run out; after 300 more it has.
        Cooldown.start(1, 800);
        assertFalse(Cooldown.elapsed(1, 500));
        assertTrue(Cooldown.elapsed(1, 300));
        // The bar of paint state 12: 3 of 4 loaded fills 150 of 200 pixels.
        assertEquals(150, FixedMath.multiply(3 << 16, FixedMath.ratio(200 << 16, 4 << 16)) >> 16);
    }
}
