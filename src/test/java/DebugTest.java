/*
 * From the main menu, the test types # 2 2 * and checks that debug mode is on. It then walks the
 * menus into the first game's round. Pressing * there ends the round with the profile's threshold
 * score and one star. From the results, the left soft key leads to the next round with the profile
 * at level 11.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Debug mode: the #22* key code, and a round ended with * that steps one stage back. */
public class DebugTest {
    @Test
    public void theKeyCodeTurnsDebugOnAndStarEndsTheRoundAndStepsBack() throws Exception {
        Emulator.toMainMenu();
        GameScreen game = GameScreen.instance;
        assertFalse(MainCanvas.debugMode);
        // Each key is pressed and released in turn, through Emulator.press.
        for (int key : new int[] { '#', '2', '2', '*' }) {
            Emulator.press(key);
        }
        assertTrue(MainCanvas.debugMode);
        Emulator.choose(0);
        Emulator.waitFor(() -> game.state == 5);
        Emulator.closeNarrator();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> game.state == 6 && MenuScreen.choiceReady);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> game.state == 7);
        Emulator.closeNarrator();
        GameController round = GameController.instance;
        Emulator.press('*');
        Emulator.waitFor(() -> game.state == 9);
        // The star key scores exactly the profile's threshold and one star.
        assertEquals(game.getProfile().getThreshold(), round.roundScore[0]);
        assertEquals(1, round.stars);
        Emulator.waitFor(() -> game.subState == 4);
        Emulator.press(Emulator.FIRE);
        Emulator.closeNarrator();
        Emulator.waitFor(() -> game.subState == 6);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> game.state == 7);
        // The level reached after the left soft key on the results screen.
        assertEquals(11, game.getProfile().currentLevel);
    }
}
