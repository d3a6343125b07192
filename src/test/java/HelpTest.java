/*
 * Walks the help list, each help page, the modes pages, About and the Exit question, checking the
 * states, the titles and where the focus returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpPagesAboutAndExit() throws Exception {
        Phone.toMainMenu();
        Phone.choose("Help");
        assertEquals(21, GameController.currentState);
        assertArrayEquals(new String[]{"How to play", "Modes", "Normal", "Tricky", "Expert"}, Phone.shown());
        String[][] pages = {{"How to play", "22", "How to play"}, {"Normal", "26", "Normal levels"},
                {"Tricky", "28", "Tricky levels"}, {"Expert", "27", "Expert levels"}};
        for (String[] page : pages) {
            Phone.choose(page[0]);
            assertEquals(Integer.parseInt(page[1]), GameController.currentState);
            assertEquals(page[2], FrameFlags.title);
            // Help pages show text only, so no list panel is held.
            assertNull(FrameFlags.panel);
            Phone.press(Phone.BACK);
            assertEquals(21, GameController.currentState);
            // Back puts the focus on the entry that opened the page.
            assertEquals(page[0], Phone.focused());
        }
        Phone.choose("Modes");
        assertEquals(23, GameController.currentState);
        Phone.choose("Normal");
        assertEquals(24, GameController.currentState);
        Phone.press(Phone.BACK);
        Phone.choose("Hard");
        assertEquals(25, GameController.currentState);
        assertEquals("Hard mode", FrameFlags.title);
        Phone.press(Phone.BACK, Phone.BACK, Phone.BACK);
        assertEquals(18, GameController.currentState);

        Phone.choose("About");
        assertEquals(30, GameController.currentState);
        // The version comes from the MIDlet-Version line that Phone writes into the descriptor.
        assertTrue(FrameFlags.body, FrameFlags.body.contains("Version 1.2.3\n"));
        Phone.press(Phone.BACK);

        Phone.choose("Exit");
        assertEquals(33, GameController.currentState);
        assertEquals("Exit", ((String[]) FrameFlags.panel[3])[0]);
        // The Exit question starts on "No", so fire returns to the main menu.
        Phone.press(Phone.FIRE);
        assertEquals(18, GameController.currentState);
        assertEquals("Exit", Phone.focused());
        // Fire reopens the question, and UP then fire confirms it, which reaches state 37 with the
        // game thread gone.
        Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE);
        assertEquals(37, GameController.currentState);
        assertNull(GameEngine.gameThread);
    }
}
