/*
 * Exercises each main-menu item in one MIDlet run, in name order: Options (sound and reset
 * progress), Help, About and Exit. Each test ends on state 4 so the next can choose from the menu.
 * Emulator.choose takes a menu item index and chooseListItem an index in the list shown. Two tests
 * swap an entry of GameMIDlet.texts for a shorter or longer text and put it back once the screen
 * has taken it. f_ must run last, because yes on Exit ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's items, one MIDlet run: each test starts and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.toMainMenu();
        game = GameScreen.instance;
    }

    @Test
    public void a_optionsToggleSoundLabelAndFlag() throws Exception {
        // Item 1 is Options; its first entry shows label 40 while sound is off.
        Emulator.choose(1);
        Emulator.waitFor(() -> game.state == 14);
        assertEquals(TextTable.getLabel(40), MenuScreen.choiceLabels[0]);
        Emulator.chooseListItem(0);
        // Labels are compared by identity, so the wait ends only once the list holds the very
        // string TextTable returns.
        Emulator.waitFor(() -> MenuScreen.choiceLabels[0] == TextTable.getLabel(39));
        assertTrue(MainCanvas.isSoundOn());
        // Turning sound on sets both low bits of flagBits; turning it off clears both.
        assertEquals(3, GameMIDlet.flagBits & 3);
        Emulator.chooseListItem(0);
        Emulator.waitFor(() -> MenuScreen.choiceLabels[0] == TextTable.getLabel(40));
        assertFalse(MainCanvas.isSoundOn());
        assertEquals(0, GameMIDlet.flagBits & 3);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> game.state == 4);
    }

    @Test
    public void b_resetProgressAsksAndClearsOnlyOnYes() throws Exception {
        // Progress is seeded in tickets, a high score, a flag and a visited story section, so the
        // reset can be seen clearing each one.
        GameData data = game.getProfile();
        data.tickets = 40;
        data.highScores[2] = 900;
        data.setFlag(3, (byte) 2);
        MenuScreen.story.markVisited(0);
        Emulator.choose(1);
        Emulator.waitFor(() -> game.state == 14);
        // Reset progress is the last entry of the Options list.
        int reset = MenuScreen.choiceLabels.length - 1;
        assertEquals(TextTable.getLabel(48), MenuScreen.choiceLabels[reset]);
        Emulator.chooseListItem(reset);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 2);
        // SOFT_RIGHT answers no: the seeded tickets stay at 40, and after the pause the dialog is
        // still closed.
        Emulator.answer(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> MenuScreen.activeMode == -1);
        assertEquals(40, data.tickets);
        Emulator.sleep(10);
        assertEquals("the dialog does not open again by itself", -1, MenuScreen.activeMode);
        Emulator.chooseListItem(reset);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 2);
        // SOFT_LEFT answers yes: tickets, the high score and the flag go to 0 and the story
        // section is unvisited.
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> MenuScreen.activeMode == -1);
        assertEquals(0, data.tickets);
        assertEquals(0, data.highScores[2]);
        assertEquals(0, data.getFlag(3));
        assertFalse(MenuScreen.story.isVisited(0));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> game.state == 4);
    }

    @Test
    public void c_helpShowsTheHelpTextAndScrolls() throws Exception {
        Emulator.choose(2);
        Emulator.waitFor(() -> game.state == 11);
        // The help screen holds exactly the lines wrapText gives for label 101 at the text width;
        // there are more than fit, so one DOWN scrolls by a line and UP returns to the top.
        assertEquals(GameMIDlet.wrapText(3, TextTable.getLabel(101), MenuScreen.textWidth).length, MenuScreen.textLines.length);
        assertTrue(MenuScreen.textLines.length > MenuScreen.textVisibleLines);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, MenuScreen.textScroll);
        Emulator.press(Emulator.UP);
        assertEquals(0, MenuScreen.textScroll);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> game.state == 4);
    }

    @Test
    public void ca_aHelpTextShorterThanItsAreaShowsOnlyItsOwnLines() throws Exception {
        // A one-line help text checks that the visible line count shrinks to the text rather than
        // staying at the area's height; the original is restored before the assertion, so a
        // failure still leaves later tests the real help.
        String help = GameMIDlet.texts[101];
        GameMIDlet.texts[101] = "Win tickets.";
        Emulator.choose(2);
        Emulator.waitFor(() -> game.state == 11 && MenuScreen.textLines.length == 1);
        GameMIDlet.texts[101] = help;
        Emulator.sleep(2);
        int visible = MenuScreen.textVisibleLines;
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> game.state == 4);
        assertEquals(1, visible);
    }

    @Test
    public void d_aboutShowsTheVersionLine() throws Exception {
        Emulator.choose(3);
        Emulator.waitFor(() -> game.state == 10);
        // The lines are joined with spaces, so the check holds wherever the version line wraps.
        String text = String.join(" ", MenuScreen.textLines);
        assertTrue(text, text.startsWith(TextTable.getLabel(99) + " " + MainCanvas.version));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> game.state == 4);
    }

    @Test
    public void e_exitNoStaysAndTheMenuStillAnswers() throws Exception {
        // Item 4 is Exit, asked as dialog mode 1 with lastMode 1; no keeps state 4, and opening
        // About afterwards shows the menu still takes input.
        Emulator.choose(4);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 1);
        Emulator.answer(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> MenuScreen.activeMode == -1);
        Emulator.sleep(10);
        assertEquals(-1, MenuScreen.activeMode);
        assertEquals(4, game.state);
        Emulator.choose(3);
        Emulator.waitFor(() -> game.state == 10);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> game.state == 4);
    }

    @Test
    public void ea_aQuestionScrolledDownThenClosedLeavesTheNextOneAtItsTop() throws Exception {
        String quit = GameMIDlet.texts[58];
        // The quit question borrows the long help text so it can scroll, and is restored once the
        // dialog has taken it.
        GameMIDlet.texts[58] = TextTable.getLabel(101);
        Emulator.choose(4);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 1);
        GameMIDlet.texts[58] = quit;
        // One DOWN scrolls the question by a line; closing and reopening it must start listScroll
        // again at 0.
        Emulator.answer(Emulator.DOWN);
        assertEquals(1, MenuScreen.listScroll);
        Emulator.answer(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> MenuScreen.activeMode == -1);
        Emulator.choose(4);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 1);
        int scroll = MenuScreen.listScroll;
        Emulator.answer(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> MenuScreen.activeMode == -1);
        assertEquals(0, scroll);
    }

    @Test
    public void f_exitYesSavesAndEndsTheMidlet() throws Exception {
        // The 77 tickets reach the record only if yes on Exit saves; loadProgress is retried until
        // it succeeds, since the save may finish after quitting is set.
        game.getProfile().tickets = 77;
        Emulator.choose(4);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 1);
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> MainCanvas.instance.quitting);
        GameData saved = new GameData();
        Emulator.waitFor(() -> saved.loadProgress(true));
        assertEquals(77, saved.tickets);
    }
}
