/*
 * Starts the MIDlet with a temporary JAD that sets Portal-URL, which makes the main menu six items
 * long; choosing item 4 then asks in mode 2, and yes hands the URL to the platform request. A lang
 * file holding one language entry and the pair portalJadURL, Portal-URL then names the property to
 * detectLanguage, which reads the URL into portalUrl again.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A JAD with the portal property: the main menu's sixth item "More games"; /lang names the property as jad:Portal-URL
 * (portalURL) or by its key alone (portalJadURL).
 */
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

        File lang = new File("target/test-classes/lang");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(lang))) {
            out.writeShort(1);
            out.writeUTF("en");
            out.writeUTF("portalJadURL");
            out.writeUTF("Portal-URL");
        }
        // portalUrl is cleared first so the assertion shows detectLanguage set it; the lang file
        // is deleted right after, before anything else can read it.
        GameMIDlet.portalUrl = null;
        GameMIDlet.midletInstance.detectLanguage();
        lang.delete();
        assertEquals("http://portal.example/games", GameMIDlet.portalUrl);
    }
}
