/*
 * Plays stages of game 0 in one MIDlet run, in name order: a failed stage and its retry, a passed
 * stage and the next, then Quit and Exit to check what is saved. endRound sets the score directly,
 * empties the clock and steps the frozen round into the results, then lets it run to subState 6,
 * where the outcome is offered. A score of 500 fails, and twice the profile's threshold earns
 * three stars.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The results screen, the next stage or a retry, and the progress that is saved. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultsTest {
    static GameController round;
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.toRound(0);
        round = GameController.instance;
        game = GameScreen.instance;
    }

    /** Ends the round with the given score and counts up the results to the narrator's panel. */
    static void endRound(int score) throws Exception {
        // Freezing first makes the score, the hit counts and the zeroed clock take effect before
        // any frame runs; after stepping to state 9, suspended is cleared so the results count up
        // on their own.
        Emulator.freeze();
        round.roundScore[0] = score;
        round.stage.shots = round.stage.hits = 1;
        round.countdown.setSeconds(0);
        Emulator.stepUntil(() -> game.state == 9);
        MainCanvas.instance.suspended = false;
        Emulator.waitFor(() -> game.subState == 4);
        Emulator.press(Emulator.FIRE);
        Emulator.closeNarrator();
        Emulator.waitFor(() -> game.subState == 6);
    }

    @Test
    public void a_aFailedStageOffersTheRetryOfTheSameStage() throws Exception {
        // A failed stage earns no stars and adds nothing to the total or the high score; yes on
        // mode 1 with lastMode 6 retries level 0 without taking a ticket and with a fresh clock of
        // at least 59 seconds.
        int tickets = game.getProfile().tickets;
        endRound(500);
        assertEquals(0, round.stars);
        assertEquals(0, round.totalScore[0]);
        assertEquals(0, game.getProfile().highScores[0]);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 6);
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> game.state == 7);
        assertEquals(0, game.getProfile().currentLevel);
        assertEquals(tickets, game.getProfile().tickets);
        assertTrue(round.countdown.getSeconds() >= 59);
        Emulator.closeNarrator();
    }

    @Test
    public void b_aPassedStageLeadsToTheNextKeepingScoreTicketsAndHighScore() throws Exception {
        int tickets = game.getProfile().tickets;
        int threshold = game.getProfile().getThreshold();
        // Twice the threshold gives three stars, lands in totalScore[1] and game 0's high score,
        // and adds score / 1000 tickets by integer division: a threshold of 1500 gives 3000 points
        // and 3 tickets. The level bonus flag becomes 1.
        endRound(2 * threshold);
        assertEquals(3, round.stars);
        assertEquals(2 * threshold, round.totalScore[1]);
        assertEquals(2 * threshold, game.getProfile().highScores[0]);
        assertEquals(tickets + 2 * threshold / 1000, game.getProfile().tickets);
        assertEquals(1, game.getProfile().getFlag(game.getProfile().getLevelBonus()));
        // SOFT_LEFT moves on to level 1, whose briefing starts with stage number 2.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> game.state == 7 && MenuScreen.activeMode == 0);
        assertEquals(1, game.getProfile().currentLevel);
        String briefing = (String) MenuScreen.story.text.entries.lastElement();
        assertTrue(briefing, briefing.startsWith(TextTable.getLabel(76) + " 2 "));
        Emulator.closeNarrator();
        assertTrue(round.countdown.getSeconds() >= 59);
        // Passing level 1 exactly at its threshold adds that score to totalScore[0], which then
        // becomes the high score, so the total carries over between stages.
        endRound(game.getProfile().getThreshold());
        assertEquals(2 * threshold + game.getProfile().getThreshold(), round.totalScore[0]);
        assertEquals(round.totalScore[0], game.getProfile().highScores[0]);
    }

    @Test
    public void c_progressIsSavedOnLeavingAndReadBack() throws Exception {
        // Quit to the hub, close its narrator, go back to the main menu and answer yes on Exit; a
        // new GameData is retried until the saved record can be loaded.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 3);
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> game.state == 5);
        Emulator.closeNarrator();
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> game.state == 4 && MenuScreen.menuHitPoints != null);
        GameData played = game.getProfile();
        Emulator.choose(4);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 1);
        Emulator.answer(Emulator.SOFT_LEFT);
        GameData saved = new GameData();
        Emulator.waitFor(() -> saved.loadProgress(true));
        assertEquals(played.tickets, saved.tickets);
        assertEquals(played.highScores[0], saved.highScores[0]);
        assertEquals(1, saved.getFlag(played.getLevelBonus()));
        // loadProgress(false) restores the visited story sections too: clearing the intro section
        // first shows its mark comes from the record.
        MenuScreen.story.visitedSections[StorySequence.introSection(0)] = false;
        assertTrue(saved.loadProgress(false));
        assertTrue(MenuScreen.story.isVisited(StorySequence.introSection(0)));
    }
}
