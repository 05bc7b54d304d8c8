import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Starts the MIDlet in MicroEmulator the way its Headless runner does, and plays it with keys. */
public final class Emulator {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** The URLs the MIDlet asked the host to open. */
    public static final List<String> platformRequests = new ArrayList<>();

    /** Starts the MIDlet; extra emulator parameters come first. */
    public static void start(String... extra) throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        List<String> params = new ArrayList<>(Arrays.asList(extra));
        params.addAll(Arrays.asList("--usesystemclassloader", "--rms", "memory", "GameMIDlet"));
        emulator.initParams(params, new DeviceEntry("Large", null, "org/microemu/device/large/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Emulator.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        platformRequests.add((String) args[0]);
                        return false;
                    }
                    return method.invoke(emulator, args);
                }));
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

    /** Chooses an item of the main menu. */
    public static void choose(int item) throws InterruptedException {
        waitFor(() -> GameScreen.instance.state == 4 && MenuScreen.activeMode == -1 && MenuScreen.choiceChosen == -1);
        while (MenuScreen.menuSelection != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Chooses an item of a list (options, pause, a game's intro). */
    public static void chooseListItem(int item) throws InterruptedException {
        waitFor(() -> MenuScreen.choiceReady && MenuScreen.activeMode == -1 && MenuScreen.choiceChosen == -1);
        while (MenuScreen.choiceSelected != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Closes the narrator's panel, page by page; no key goes to the screen behind while it slides out. */
    public static void closeNarrator() throws InterruptedException {
        waitFor(() -> MenuScreen.activeMode == 0);
        while (MenuScreen.activeMode == 0) {
            if (MenuScreen.focused) {
                press(FIRE);
            } else {
                sleep(1);
            }
        }
    }

    /** From the start to the sound question, English chosen on the language screen. */
    public static void toSoundQuestion(String... extra) throws Exception {
        start(extra);
        waitFor(() -> GameScreen.instance.state == 20 && MenuScreen.choiceReady);
        press(FIRE);
        waitFor(() -> GameScreen.instance.state == 2 && MenuScreen.activeMode == 1);
    }

    /** From the start to the main menu, the sound left off. */
    public static void toMainMenu(String... extra) throws Exception {
        toSoundQuestion(extra);
        answer(SOFT_RIGHT);
        waitFor(() -> GameScreen.instance.state == 3);
        press(FIRE);
        waitFor(() -> GameScreen.instance.state == 4 && MenuScreen.menuHitPoints != null);
    }

    /** From the start into a round of the given game, the narrator closed. */
    public static void toRound(int gameType) throws Exception {
        toMainMenu();
        GameScreen game = GameScreen.instance;
        press(FIRE);
        closeNarrator();
        int[][] keys = { {}, { UP }, { UP, UP }, { UP, UP, RIGHT }, { UP, RIGHT } };
        for (int key : keys[gameType]) {
            press(key);
        }
        press(FIRE);
        waitFor(() -> game.state == 6 && MenuScreen.choiceReady);
        press(FIRE);
        waitFor(() -> game.state == 7);
        closeNarrator();
    }

    /** Stops the frame loop from updating the game, so that a test steps it frame by frame. */
    public static void freeze() throws InterruptedException {
        MainCanvas.instance.suspended = true;
        sleep(3);
    }

    public static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            GameScreen.instance.updateState();
        }
    }

    /** Steps until the condition holds, at most 2000 frames. */
    public static void stepUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 2000) {
                throw new AssertionError("never happened in state " + GameScreen.instance.state);
            }
            step(1);
        }
    }

    /** Holds a key for the given number of frames. */
    public static void hold(int key, int frames) {
        MainCanvas.instance.keyPressed(key);
        step(frames);
        MainCanvas.instance.keyReleased(key);
    }
}
