import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Starts the MIDlet in MicroEmulator the way its Headless runner does, and plays it with keys. */
public final class Emulator {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public static void start() throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        List<String> params = new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "GameMIDlet"));
        emulator.initParams(params, new DeviceEntry("Large", null, "org/microemu/device/large/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        waitFor(() -> GameScreen.instance != null);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + GameScreen.instance.state + "/" + GameScreen.instance.subState
                        + ", mode " + MenuScreen.activeMode);
            }
            Thread.sleep(10);
        }
    }

    public static void sleep(int frames) throws InterruptedException {
        Thread.sleep(frames * 50L);
    }

    /** Presses a key, holds it until the game has read it, and lets it go. */
    public static void press(int key) throws InterruptedException {
        MainCanvas.instance.keyPressed(key);
        long end = System.currentTimeMillis() + 200;
        while (MainCanvas.keyBits != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        MainCanvas.instance.keyReleased(key);
        sleep(2);
    }

    /** Presses a key when the dialog or list in front can take it. */
    public static void answer(int key) throws InterruptedException {
        waitFor(MenuScreen::canAcceptInput);
        press(key);
    }

    /** Closes the narrator's panel, page by page. */
    public static void closeNarrator() throws InterruptedException {
        waitFor(() -> MenuScreen.activeMode == 0);
        while (MenuScreen.activeMode == 0) {
            press(FIRE);
        }
    }

    /** From the start to the main menu, the sound left off. */
    public static void toMainMenu() throws Exception {
        start();
        waitFor(() -> GameScreen.instance.state == 2 && MenuScreen.activeMode == 1);
        answer(SOFT_RIGHT);
        waitFor(() -> GameScreen.instance.state == 3);
        press(FIRE);
        waitFor(() -> GameScreen.instance.state == 4 && MenuScreen.menuHitPoints != null);
    }
}
