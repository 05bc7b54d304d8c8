/*
 * The demo language file is copied over the test classes' lang before the MIDlet starts, so it
 * starts in demo mode. The file is deleted after the class, so later tests start with the normal
 * one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.Test;

/** The demo build's /lang: only the first game plays; the others offer the buy page. */
public class DemoTest {
    static final File LANG = new File("target/test-classes/lang");

    @AfterClass
    public static void removeDemoLang() {
        LANG.delete();
    }

    @Test
    public void aGameOtherThanTheFirstShowsTheDemoMessageAndYesOpensTheBuyPage() throws Exception {
        // Copied before toMainMenu starts the MIDlet.
        Files.copy(new File("target/demo-resources/lang").toPath(), LANG.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Emulator.toMainMenu();
        GameScreen game = GameScreen.instance;
        assertTrue(GameMIDlet.demoMode);
        Emulator.press(Emulator.FIRE);
        Emulator.closeNarrator();
        // UP moves off the first game before FIRE picks it.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // Wait for dialog mode 1 to follow list mode 10.
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 10);
        assertEquals(5, game.state);
        assertEquals(GameMIDlet.demoMessages[0], MenuScreen.listTitle);
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> !Emulator.platformRequests.isEmpty());
        // The emulator's proxy records the platform request; it must equal the first demo URL.
        assertEquals(GameMIDlet.demoUrls[0], Emulator.platformRequests.get(0));
        assertTrue(GameMIDlet.demoUrls[0].startsWith("http"));
    }
}
