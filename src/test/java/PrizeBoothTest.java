/*
 * Seeds the profile with 40 tickets and two prize flags at 1, buys prize 4 in the booth, fails to
 * buy prize 5, then starts a round. A flag at 1 becomes 2 when the purchase succeeds and stays 1
 * when it fails, and only the prize whose flag is 2 can be selected in the round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The prize booth: browsing, buying, and what a bought prize changes in a round. */
public class PrizeBoothTest {
    @Test
    public void buyingTakesThePriceTooFewTicketsChangeNothingAndOnlyBoughtPrizesAppear() throws Exception {
        Emulator.toMainMenu();
        GameScreen game = GameScreen.instance;
        GameData data = game.getProfile();
        Emulator.press(Emulator.FIRE);
        Emulator.closeNarrator();
        data.tickets = 40;
        data.setFlag(4, (byte) 1);
        data.setFlag(5, (byte) 1);
        // From item 0, RIGHT reaches item 5, whose FIRE opens the booth in state 12.
        Emulator.press(Emulator.RIGHT);
        assertEquals(5, MenuScreen.selectedIndex);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> game.state == 12);
        // Four RIGHTs move from prize 0 to prize 4, which costs 30 tickets; yes leaves 40 − 30 =
        // 10.
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(4, MenuScreen.ticketIndex);
        assertEquals(30, data.bonusScores[4]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 5);
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> MenuScreen.activeMode == -1);
        assertEquals(10, data.tickets);
        assertEquals(2, data.getFlag(4));

        // Prize 5 costs more than the 10 left, so the dialog has lastMode 4 instead of 5, and yes
        // changes neither the tickets nor its flag.
        Emulator.press(Emulator.RIGHT);
        assertEquals(5, MenuScreen.ticketIndex);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 4);
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> MenuScreen.activeMode == -1);
        assertEquals(10, data.tickets);
        assertEquals(1, data.getFlag(5));

        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> game.state == 5);
        Emulator.closeNarrator();
        // LEFT goes from item 5 back to 0, and two FIREs start its round.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> game.state == 6 && MenuScreen.choiceReady);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> game.state == 7);
        // Freezing stops the frames, so canSelect is read on a round that no longer moves.
        Emulator.freeze();
        assertTrue(GameController.instance.canSelect(4));
        assertFalse(GameController.instance.canSelect(5));
    }
}
