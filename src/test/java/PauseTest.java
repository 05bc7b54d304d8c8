/*
 * Runs one round of game 0 and pauses it three ways that build on each other in name order: the
 * soft key menu, the MIDlet's pauseApp, then the Quit item of the pause menu that b_ leaves open.
 * The countdown's remaining milliseconds show whether the clock runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu of a round, and the phone hiding the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    static GameController round;
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.toRound(0);
        round = GameController.instance;
        game = GameScreen.instance;
    }

    @Test
    public void a_pausingHoldsTheClockAndResumingContinuesIt() throws Exception {
        // SOFT_RIGHT opens a five-item pause menu, and remainingMillis holds still across the
        // sleep while paused.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> round.paused);
        assertEquals(5, MenuScreen.choiceLabels.length);
        long clock = round.countdown.remainingMillis;
        Emulator.sleep(30);
        assertEquals(clock, round.countdown.remainingMillis);
        // Item 0 resumes; the clock runs on from where it stopped, and the gap must be well under
        // a second, less than a pause would cost if it were counted.
        Emulator.chooseListItem(0);
        Emulator.waitFor(() -> !round.paused);
        Emulator.sleep(10);
        long left = round.countdown.remainingMillis;
        assertTrue(left < clock);
        assertTrue("the paused time is not charged: " + (clock - left), clock - left < 1000);
    }

    @Test
    public void b_theGameHiddenInARoundPausesAndStaysPausedWhenShown() throws Exception {
        Emulator.sleep(6);
        // pauseApp pauses the round while the screen stays in state 7; startApp shows the game
        // again but keeps the round paused, so c_ can use the pause menu directly.
        GameMIDlet.midletInstance.pauseApp();
        assertTrue(round.paused);
        assertEquals(7, game.state);
        Emulator.sleep(6);
        GameMIDlet.midletInstance.startApp();
        assertFalse(MainCanvas.hidden);
        Emulator.sleep(5);
        assertTrue(round.paused);
    }

    @Test
    public void c_quitToArcadeAsksAndYesReturnsToTheHub() throws Exception {
        // Item 3 asks with lastMode 3: no keeps the round paused in state 7, yes returns to state
        // 5.
        Emulator.chooseListItem(3);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 3);
        Emulator.answer(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> MenuScreen.activeMode == -1);
        Emulator.sleep(10);
        assertEquals(7, game.state);
        assertTrue(round.paused);
        Emulator.chooseListItem(3);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 3);
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> game.state == 5);
    }
}
