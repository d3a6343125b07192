/*
 * Starts with no locale, so the language list (state 4) comes first. It picks the second language
 * and checks that the prompt, the main menu and the options show its strings.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void withoutLocaleTheChosenLanguageShowsEverywhere() throws Exception {
        Phone.start();
        Phone.waitFor(() -> GameController.currentState == 4);
        assertArrayEquals(new String[]{"English", "Français"}, Phone.shown());
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> GameController.currentState == 33);
        assertEquals("Son", ((String[]) FrameFlags.panel[3])[0]);
        Phone.press(Phone.FIRE);
        while (GameController.currentState != 18) {
            Phone.press(Canvas.KEY_NUM0);
        }
        assertArrayEquals(new String[]{"Jouer", "Options", "Aide", "À propos", "Quitter"}, Phone.shown());
        Phone.choose("Options");
        // The sound label reads off because the prompt was answered on its default.
        assertEquals("Son non", Phone.focused());
    }
}
