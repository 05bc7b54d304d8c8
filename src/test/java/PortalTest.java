import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A JAD with the portal property: the main menu's sixth item "More games". */
public class PortalTest {
    @Test
    public void thePortalPropertyAddsMoreGamesWhichOpensThePortal() throws Exception {
        File jad = File.createTempFile("portal", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), "Portal-URL: http://portal.example/games\n".getBytes("UTF-8"));
        Emulator.toMainMenu("--propertiesjad", jad.getPath());
        assertEquals(6, MenuScreen.menuItemCount());
        Emulator.choose(4);
        Emulator.waitFor(() -> MenuScreen.activeMode == 2 && MenuScreen.lastMode == 11);
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> !Emulator.platformRequests.isEmpty());
        assertEquals("http://portal.example/games", Emulator.platformRequests.get(0));
    }
}
