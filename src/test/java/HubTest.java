/*
 * Drives one MIDlet run through the arcade hub with tests that run in name order, because each
 * starts where the previous one left off: a_ closes the opening narrator, b_ moves the selection
 * and ends back on item 0, and c_ starts a round from that item. start() catches the shared
 * GameScreen once, after FIRE on the main menu has opened the narrator. Ticket counts are checked
 * as absolute values, so the profile must start with none.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play: the arcade hub, its narrator, and the way into a round. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HubTest {
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.toMainMenu();
        game = GameScreen.instance;
        Emulator.press(Emulator.FIRE);
        // Both the state and narrator mode 0 are required, so a_ never begins before the narrator
        // is open.
        Emulator.waitFor(() -> game.state == 5 && MenuScreen.activeMode == 0);
    }

    @Test
    public void a_narratorTypesPagesAndClosesGrantingTheFirstTickets() throws Exception {
        PagedText text = MenuScreen.story.text;
        assertEquals(0, MenuScreen.story.currentSection);
        assertEquals(0, game.getProfile().tickets);
        // More than two characters typed means the page is seen part-way, which the next assertion
        // needs before FIRE reveals the whole page.
        Emulator.waitFor(() -> text.charIndex > 2);
        assertFalse(text.isPageRevealed());
        Emulator.press(Emulator.FIRE);
        assertTrue("fire shows the whole page", text.isPageRevealed());
        int pages = text.pageCount;
        // Page 0 is already shown, so each later page takes one FIRE; DOWN is pressed on every
        // page, and the check after the loop shows it leaves the narrator in mode 0.
        for (int page = 1; page < pages; page++) {
            Emulator.press(Emulator.FIRE);
            assertEquals(page, text.pageIndex);
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(0, MenuScreen.activeMode);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> MenuScreen.activeMode == -1);
        // Closing the narrator's first section grants 15 tickets, up from the 0 checked at the
        // start.
        assertEquals(15, game.getProfile().tickets);
    }

    @Test
    public void b_directionKeysFollowTheNeighbourTables() throws Exception {
        // The selection follows neighbour tables, not arithmetic: from 0, UP gives 1, RIGHT 4,
        // DOWN 5 and LEFT back to 0, so c_ starts from item 0 again.
        assertEquals(0, MenuScreen.selectedIndex);
        Emulator.press(Emulator.UP);
        assertEquals(1, MenuScreen.selectedIndex);
        Emulator.press(Emulator.RIGHT);
        assertEquals(4, MenuScreen.selectedIndex);
        Emulator.press(Emulator.DOWN);
        assertEquals(5, MenuScreen.selectedIndex);
        Emulator.press(Emulator.LEFT);
        assertEquals(0, MenuScreen.selectedIndex);
    }

    @Test
    public void c_choosingAGameAndStartCostsATicketAndBriefs() throws Exception {
        // FIRE on item 0 opens state 6; a second FIRE, once the choice is ready, passes through
        // state 15, where one ticket is taken (15 to 14), and on to state 7 with the narrator
        // open.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> game.state == 6);
        Emulator.waitFor(() -> MenuScreen.choiceReady);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> game.state == 15);
        assertEquals(14, game.getProfile().tickets);
        Emulator.waitFor(() -> game.state == 7 && MenuScreen.activeMode == 0);
        // The briefing is the second of two entries in the first intro section. It begins with
        // label 76, the stage number 1 and labels 77 and 70, gives the profile's threshold after
        // label 71, and ends with the time limit formatted the way the countdown formats it.
        assertEquals(StorySequence.introSection(0), MenuScreen.story.currentSection);
        assertEquals(2, MenuScreen.story.text.entryCount());
        String briefing = (String) MenuScreen.story.text.entries.elementAt(1);
        assertTrue(briefing, briefing.startsWith(TextTable.getLabel(76) + " 1 " + TextTable.getLabel(77) + TextTable.getLabel(70)));
        assertTrue(briefing, briefing.contains(TextTable.getLabel(71) + " " + game.getProfile().getThreshold()));
        assertTrue(briefing, briefing.endsWith(CountdownTimer.formatTime(game.getProfile().getSeconds())));
    }
}
