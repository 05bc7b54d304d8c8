/*
 * Walks one MIDlet run from a first start through the language screen, the sound question, the
 * Options language item and Exit, then reads the saved progress back into cleared statics.
 * Choosing language 1 of two makes the labels French; toggling the Options item twice goes to
 * English and back, so the saved choice is 1. The test needs a fresh start, since it first waits
 * for state 20.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The language screen at the first start, the Options language item, and the saved choice. */
public class LanguageTest {
    @Test
    public void theChosenLanguageLoadsItsTextsSwitchesInOptionsAndIsReadBack() throws Exception {
        Emulator.start();
        GameScreen game = GameScreen.instance;
        Emulator.waitFor(() -> game.state == 20 && MenuScreen.choiceReady);
        assertEquals(2, GameMIDlet.languageCount);
        assertNotNull(GameMIDlet.languageImages[1]);
        assertNotNull(GameMIDlet.languageOkImage);
        // DOWN then FIRE picks language 1, and its texts are loaded by the time state 2 asks about
        // sound.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> game.state == 2 && MenuScreen.activeMode == 1);
        assertEquals(1, GameMIDlet.currentLanguage);
        assertEquals("Jouer", TextTable.getLabel(3));
        assertEquals("Activer le son ?", MenuScreen.listTitle);
        Emulator.answer(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> game.state == 3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> game.state == 4 && MenuScreen.menuHitPoints != null);
        Emulator.choose(1);
        Emulator.waitFor(() -> game.state == 14);
        // Options has three items and the language item is the second; choosing it swaps between
        // the two languages, and its own label follows the new language.
        assertEquals(3, MenuScreen.choiceLabels.length);
        assertEquals("Français", MenuScreen.choiceLabels[1]);
        Emulator.chooseListItem(1);
        Emulator.waitFor(() -> "Play".equals(TextTable.getLabel(3)));
        assertEquals(0, GameMIDlet.currentLanguage);
        Emulator.waitFor(() -> "Lang: English".equals(MenuScreen.choiceLabels[1]));
        Emulator.chooseListItem(1);
        Emulator.waitFor(() -> "Jouer".equals(TextTable.getLabel(3)));
        Emulator.press(Emulator.SOFT_RIGHT);

        // Item 4 is Exit; its yes is what writes the record read back below.
        Emulator.choose(4);
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 1);
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> MainCanvas.instance.quitting);
        Emulator.sleep(10);
        // The statics are reset before loading, so the true and 1 afterwards can only come from
        // the saved record.
        GameMIDlet.languageChosen = false;
        GameMIDlet.currentLanguage = 0;
        assertTrue(new GameData().loadProgress(true));
        assertTrue(GameMIDlet.languageChosen);
        assertEquals(1, GameMIDlet.currentLanguage);
    }
}
