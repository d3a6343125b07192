/*
 * Plays level 3 on Hard without giving any skill. It checks the lost-level result and the retry
 * question, retries, then opens the leave question from the pause menu and cancels it.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FailTest {

    @Test
    public void losingWalkersOffersARetry() throws Exception {
        Phone.toMainMenu();
        Phone.choose("Options");
        Phone.choose("Difficulty");
        Phone.choose("Hard");
        Phone.press(Phone.BACK, Phone.BACK);
        Phone.toLevelList("Normal");
        // Two presses of DOWN from "1" focus the third entry, slot 2, which the retry must replay.
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals("3", Phone.focused());
        Phone.playLevel();
        // Hard halves the level's 150 seconds.
        assertEquals(75000, GameSettings.timeLeft);
        Phone.press(Canvas.KEY_POUND);
        // Without a blocker every walker falls off the cliff.
        Phone.waitFor(() -> GameController.currentState == 42);
        assertEquals("Walkers lost", FrameFlags.title);
        assertEquals(0, GameSettings.score);
        Phone.press(Phone.FIRE);
        assertEquals(33, GameController.currentState);
        assertEquals("Try again", ((String[]) FrameFlags.panel[3])[0]);
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> GameController.currentState >= 100);
        assertEquals(2, GameSettings.selectedSlot);

        Phone.pause();
        Phone.choose("Main menu");
        // The leave question starts on "No", so fire returns to the pause menu, state 32.
        Phone.press(Phone.FIRE);
        assertEquals(32, GameController.currentState);
    }
}
