/*
 * Drives the emulator to the sound question, answers with the left soft key, and checks through
 * SoundManager that a WAV player really runs on the host and survives a repeated request. After
 * sound is switched off, it waits for the player to be cleared and checks that a new request
 * starts none.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.junit.Test;

/** Sound: the start's question turns it on and the menu music plays; turned off, nothing plays. */
public class SoundTest {
    @Test
    public void soundOnPlaysTheMenuMusicAndSoundOffPlaysNothing() throws Exception {
        Emulator.toSoundQuestion();
        GameScreen game = GameScreen.instance;
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> game.state == 3);
        assertTrue(MainCanvas.isSoundOn());
        Emulator.waitFor(() -> SoundManager.getCurrentPlayer() != null && SoundManager.currentSound == 5);
        Player player = SoundManager.getCurrentPlayer();
        assertEquals("audio/x-wav", player.getContentType());
        // The Player interface does not expose the host audio line, so the implementation's
        // private clip field is read by reflection.
        Field clip = player.getClass().getDeclaredField("clip");
        clip.setAccessible(true);
        assertTrue("the host's player runs", ((Clip) clip.get(player)).isRunning());
        // assertSame compares identity, so a restart or replacement on a repeated request for the
        // playing sound would fail.
        SoundManager.play(5);
        Emulator.sleep(5);
        assertSame("the looping music goes on", player, SoundManager.getCurrentPlayer());

        MainCanvas.setSoundOn(false);
        Emulator.waitFor(() -> SoundManager.getCurrentPlayer() == null && SoundManager.currentSound == -1);
        SoundManager.play(6);
        Emulator.sleep(10);
        assertNull(SoundManager.getCurrentPlayer());
    }
}
