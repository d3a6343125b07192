import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startUpScreensLeadToTheMainMenu() throws Exception {
        Phone.toMainMenu();
        assertEquals(18, GameController.currentState);
        assertArrayEquals(new String[]{"Play", "Options", "Help", "About", "Exit"}, Phone.shown());
        assertEquals("Play", Phone.focused());
    }
}
