/*
 * Clears level 1 of the Normal list with every walker saved. It checks the result text, the slots
 * that open, the focus on return and the reload of progress from its store. It then reaches the
 * end screens 51 and 50 by setting the other lists' flags by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelTest {

    @Test
    public void savingEveryWalkerClearsOpensAndSavesProgress() throws Exception {
        Phone.toMainMenu();
        Phone.toLevelList("Normal");
        assertEquals("1", Phone.focused());
        assertEquals(6, GameController.itemIds.length);
        // The list keeps its arrays while the chunks are dropped.
        assertNull(ChunkTable.chunk1026Table0);
        assertNull(ChunkTable.chunk368Table);
        assertTrue(GameController.slotAvailable[2]);
        assertFalse(GameController.slotAvailable[3]);
        Phone.playLevel();
        assertEquals(10, GameSettings.threshold);
        assertEquals(5, GameSettings.targetScore);
        assertEquals(120000, GameSettings.timeLeft);
        // '#' speeds the level up.
        Phone.press(Canvas.KEY_POUND);
        assertTrue(GameSettings.fastMode);
        Phone.waitFor(() -> GameController.currentState == 42);
        assertEquals("Level done!", FrameFlags.title);
        assertEquals("Saved: 10\nWalkers left: 0\nLevel 4 is now open.", FrameFlags.body);
        assertTrue(GameController.slotDone[0]);
        assertTrue(GameController.slotCompleted[0]);
        assertTrue(GameController.slotAvailable[3]);
        Phone.press(Phone.FIRE);
        assertEquals(39, GameController.currentState);
        // The focus goes to the first level open and not done.
        assertEquals("2", Phone.focused());

        // The list's progress is in record 1.
        GameController.slotAvailable = new boolean[6];
        GameEngine.loadProgress(0);
        assertTrue(GameController.slotCompleted[0]);
        assertTrue(GameController.slotAvailable[3]);
        assertFalse(GameController.slotAvailable[4]);

        // Clearing the last level of all three lists shows screen 51, completing them all 50.
        for (int i = 1; i < 6; i++) {
            GameController.slotDone[i] = true;
            GameController.slotCompleted[i] = true;
        }
        GameController.typeOneCleared = true;
        GameController.typeTwoCleared = true;
        // Only slot 0 is left not done, so replaying it finishes every slot of every list.
        GameController.slotDone[0] = false;
        // UP moves the focus from "2" back to "1".
        Phone.press(Phone.UP);
        assertEquals("1", Phone.focused());
        Phone.playLevel();
        Phone.waitFor(() -> GameController.currentState == 42);
        Phone.press(Phone.FIRE);
        assertEquals(51, GameController.currentState);
        assertEquals("Every level of every list is done.", FrameFlags.body);
        Phone.press(Phone.FIRE);
        assertEquals(39, GameController.currentState);

        // typeZeroCompleted is cleared so that replaying level 1 sets it again while the other two
        // lists are already complete, which leads to screen 50 instead of 51.
        GameController.typeZeroCompleted = false;
        GameController.typeOneCompleted = true;
        GameController.typeTwoCompleted = true;
        Phone.press(Phone.UP);
        Phone.playLevel();
        Phone.waitFor(() -> GameController.currentState == 42);
        Phone.press(Phone.FIRE);
        assertEquals(50, GameController.currentState);
        assertEquals("Every walker of every level is saved.", FrameFlags.body);
    }
}
