/*
 * Starts the emulator and walks the start sequence by polling GameScreen state and MenuScreen
 * flags. It fires at the first menu, declines sound with the right soft key, and fires again until
 * the main menu's hit areas exist.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLoadingSoundQuestionTitleThenMainMenu() throws Exception {
        Emulator.start();
        assertEquals(13, GameScreen.instance.state);
        Emulator.waitFor(() -> GameScreen.instance.state == 1);
        Emulator.waitFor(() -> GameScreen.instance.state == 20 && MenuScreen.choiceReady);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> GameScreen.instance.state == 2 && MenuScreen.activeMode == 1);
        // By the time the sound question shows, the whole text table must already be loaded.
        assertEquals(201, GameMIDlet.texts.length);
        Emulator.answer(Emulator.SOFT_RIGHT);
        Emulator.waitFor(() -> GameScreen.instance.state == 3);
        assertFalse(MainCanvas.isSoundOn());
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> GameScreen.instance.state == 4 && MenuScreen.menuHitPoints != null);
        assertEquals(5, MenuScreen.menuItemCount());
    }
}
