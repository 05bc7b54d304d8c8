/*
 * Runs the game on a Canvas. The constructor registers the shared instance, builds the GameScreen
 * and then starts its own thread, whose run loop ticks the game, paints synchronously, plays any
 * queued sound and sleeps out the rest of each frame period. Key events are folded into the static
 * keyBits mask that the static query methods read. hideNotify pauses a round, and showNotify flags
 * a resume that the next key press completes. requestExit ends the loop, after which resources are
 * released, progress is saved and an interstitial is shown.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends Canvas implements Runnable {
    public static String version = "1.0";
    public static boolean debugMode = false;
    public static boolean portalEnabled = false;

    public static boolean fullScreen = true;

    /**
     * These are start values only; initScreen and paint replace them with the canvas's real size.
     */
    public static int screenWidth = fullScreen ? 240 : 176;
    public static int screenHeight = fullScreen ? 320 : 204;

    /**
     * Frame periods in milliseconds: getFrameInterval returns 50 when fullScreen is set and 100
     * otherwise, and run sleeps for up to that long each frame.
     */
    public static int frameRateFast = 50;
    public static int frameRateSlow = 100;
    /**
     * Static initializers run in declaration order, so both periods are set before this division
     * runs; with fullScreen set it is 1000 / 50 = 20.
     */
    public static int frameMillis = 1000 / getFrameInterval();

    public static MainCanvas instance;
    public GameMIDlet midlet;

    public static final int getFrameInterval() {
        return fullScreen ? frameRateFast : frameRateSlow;
    }

    public boolean suspended;
    public boolean quitting;
    public static int lastKey = 0;
    /**
     * Bit mask of the held key, built by keyPressed; keyReleased and clearKeys clear it as a
     * whole.
     */
    public static int keyBits = 0;


    public GameScreen game;

    public static int frameCount;
    public long lastFrameStart;


    public boolean pendingFlush = false;
    /**
     * Collects the three keys typed after '#'; cheatOpen says whether collection is in progress.
     */
    private StringBuffer cheatBuffer = new StringBuffer(3);
    private boolean cheatOpen;
    public static boolean hidden = false;
    public static boolean resumePending = false;
    public long lastNotify = 0;

    public static String dataDir = "";
    public static String imageDir = "";
    public static String resDir = "";
    private static boolean soundEnabled = false;


    /**
     * Sound and action queued by setPendingSound; -1 means nothing is queued.
     */
    public int pendingSound = -1;
    public int pendingAction = -1;


    public MainCanvas(GameMIDlet midlet) {
        String[] sfxFiles = {
                "egg_toss", "ring_toss", "balloon_pop", "shoot_plate", "shoot_disk", "menu", "win", "lose"
        };
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
        // initScreen must run before the thread starts, because run calls tick, which uses game.
        initScreen();
        new Thread(this).start();
    }

    public final void initScreen() {
        // Replaces the default version with the MIDlet-Version property, then creates the single
        // GameScreen that tick and paint drive.
        version = midlet.getAppProperty("MIDlet-Version");
        debugMode = GameMIDlet.debugBuild;
        portalEnabled = true;
        screenHeight = getHeight();
        screenWidth = getWidth();
        game = new GameScreen();
    }

    public final void tick() {
        // While suspended the game isn't updated; only a key state of exactly 1024 resumes, and
        // the keys are cleared so that press doesn't reach the game.
        if (suspended) {
            if (getKeyState() == 1024) {
                resume();
                clearKeys();
            }
        } else {
            game.updateState();
        }
    }

    public final void paint(Graphics graphics) {

        // Keeps screenHeight in step with the canvas before any drawing uses it.
        if (screenHeight != getHeight()) screenHeight = getHeight();
        if (graphics == null) {
            return;
        }
        GameMIDlet.graphics = graphics;
        // While Splash.active is set, the splash replaces all other drawing, the debug marker
        // included.
        if (Splash.active) {
            Splash.paintSplash();
        } else {


            graphics.setClip(0, 0, screenWidth, screenHeight);

            graphics.setColor(178412);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            int x = 0;
            int y = 0;
            int v = 0;
            if (suspended) {
                Font font = graphics.getFont();
                String susp = "SUSPENDED";
                // Centres the text: on a 240-pixel-wide screen a 90-pixel string starts at (240 -
                // 90) >> 1 = 75.
                x = (screenWidth - font.stringWidth(susp)) >> 1;
                y = (screenHeight - font.getHeight()) >> 1;
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the text's top-left
                // corner.
                drawOutlinedText(graphics, susp, x, y, 20);
                String resume = "RESUME";
                v = font.getHeight();
                // RESUME sits two pixels in from the left and bottom edges.
                drawOutlinedText(graphics, resume, 2, screenHeight - v - 2, 20);
            } else {


                // An exception thrown while rendering is caught, so paint still goes on to the
                // debug marker.
                try {
                    game.render(graphics);
                } catch (Exception e) {
                }
            }


            // In debug mode, whether from the build or from the cheat in keyPressed, a small C on
            // black marks the top-left corner.
            if (debugMode) {
                String msg = "C";
                graphics.setColor(0);
                graphics.fillRect(0, 0, graphics.getFont().stringWidth(msg), graphics.getFont().getHeight());
                graphics.setColor(0xFFFFFF);
                graphics.drawString(msg, 0, 0, 0);
            }
        }
    }

    public final void sizeChanged(int w, int h) {
        // Passes the new size to Splash only.
        Splash.resize(w, h);
    }


    public final void repaintNow() {
        // serviceRepaints blocks until paint has run, so each frame's tick, paint and queued sound
        // happen in that order on the loop thread.
        repaint();
        serviceRepaints();
    }

    public final void run() {
        while (!quitting) {
            lastFrameStart = System.currentTimeMillis();
            // Nothing is ticked, painted or slept while Splash.isBusy() reports true.
            if (!Splash.isBusy()) {
                tick();
                repaintNow();
                if (++frameCount >= Integer.MAX_VALUE) {
                    frameCount = 0;
                }
                // Queued sounds are played only after the frame has been painted.
                if (pendingFlush) {
                    playPendingSound();
                    pendingFlush = false;
                }
                long elapsed = System.currentTimeMillis() - lastFrameStart;


                // Sleeps for the rest of the period: if tick and paint took 30 ms of a 50 ms
                // interval, the thread sleeps 20 ms; a frame that overruns doesn't sleep at all.
                if (elapsed < getFrameInterval()) {
                    try {
                        Thread.sleep(getFrameInterval() - elapsed);
                    } catch (InterruptedException e) {
                    }
                }
            }

        }
        // Reached once requestExit ends the loop; resources are released and progress is saved
        // before the interstitial is built with the MIDlet and these parameters.
        GameMIDlet.release();
        saveProgress();
        Hashtable additionalParams = new Hashtable();
        additionalParams.put("showAt", "both");
        additionalParams.put("appId_end", "YOUR_APP_ID");
        additionalParams.put("categoryId", "23");
        additionalParams.put("viewMandatory_end", "true");
        VSERV_BCI_CLASS_000 interstitial = new VSERV_BCI_CLASS_000(this.midlet, additionalParams);
        interstitial.showAtEnd();

        return;
    }


    public final void keyPressed(int key) {
        // The first key after showNotify completes the resume: if a session exists, no action is
        // queued and the session isn't paused, the failure count is reset, the player is stopped,
        // and sound 5 is queued and played.
        if (resumePending) {
            GameController sess = GameScreen.instance.session;
            if (sess != null && pendingAction == -1) {
                if (!sess.paused) {
                    SoundManager.failCount = 0;
                    pauseAudio();
                    try {
                        Thread.yield();
                    } catch (Exception e) {
                    }
                    setPendingSound(5, 0, -1);
                    SoundManager.play(5);
                    try {
                        Thread.yield();
                    } catch (Exception e) {
                    }
                }
            }

            resumePending = false;
        }
        int code = key;
        // '#' opens a three-key cheat sequence
        if (cheatOpen) {
            cheatBuffer.append((char) code);

            if (cheatBuffer.length() == 3) {
                String combo = cheatBuffer.toString();
                if (combo.equals("22*")) {
                    debugMode = true;
                }
                cheatBuffer.setLength(0);
                cheatOpen = false;
            }
        } else if (code == KEY_POUND) {

            cheatOpen = true;

        }

        // Cheat handling doesn't consume keys; every press still updates lastKey and keyBits.
        lastKey = key;
        // These keys replace the whole mask with a single bit and return, so they never combine
        // with directions.
        if (key == -6) {
            keyBits = 1024;
            return;
        } else if (key == -7) {
            keyBits = 2048;
            return;
        } else if (key == KEY_STAR) {
            keyBits = 4096;
            return;
        } else if (key == KEY_POUND) {
            keyBits = 8192;
            return;
        } else if (key == KEY_NUM0) {
            keyBits = 16384;
            return;
        } else if (key == KEY_NUM1) {
            keyBits = 32768;
            return;
        } else if (key == KEY_NUM3) {
            keyBits = 65536;
            return;
        } else if (key == KEY_NUM7) {
            keyBits = 131072;
            return;
        } else if (key == KEY_NUM9) {
            keyBits = 262144;
            return;
        }
        // Direction keys, from the number pad or codes -1 to -4, are OR-ed in, so 2 held with 4
        // gives 1 | 4 = 5 until a release clears everything.
        if (key == KEY_NUM2 || key == -1) {
            keyBits |= 1;
        }
        if (key == KEY_NUM8 || key == -2) {
            keyBits |= 2;
        }
        if (key == KEY_NUM4 || key == -3) {
            keyBits |= 4;
        }
        if (key == KEY_NUM6 || key == -4) {
            keyBits |= 8;
        }
        // Fire sets 256, which isFireHeld(false) accepts alongside 1024.
        if (key == KEY_NUM5 || key == -5) {
            keyBits |= 256;
            return;
        }

    }

    public final void keyReleased(int key) {
        // Any release clears the whole mask, so letting go of one of two held directions drops
        // both.
        lastKey = 0;
        keyBits = 0;
    }

    public static final int getKeyState() {
        return keyBits;
    }

    public static final boolean isKeyDown(int key) {
        return (keyBits & key) != 0;
    }

    public static final boolean anyKeyDown() {
        return getKeyState() != 0;
    }


    public static final boolean isSoftKeyDown() {
        return isFireHeld(false);
    }

    public static final boolean isFireHeld(boolean soft) {
        // With soft set only the 1024 bit counts; otherwise either 256 or 1024 does.
        if (soft) {
            return (keyBits & 1024) != 0;
        } else {
            return (keyBits & 256) != 0 || (keyBits & 1024) != 0;
        }
    }

    public static final void clearKeys() {
        keyBits = 0;
    }

    public final boolean canExitRound() {
        // True only outside menus (activeMode -1) while the game is in state 7.
        return MenuScreen.activeMode == -1 && game.state == 7;
    }

    public final void hideNotify() {
        long now = System.currentTimeMillis();
        // A notification arriving within 250 ms of the previous one, shown or hidden, is ignored;
        // the hidden flag also stops a repeated hide from pausing twice.
        if (now - lastNotify < 250L) {
            return;
        }
        lastNotify = now;
        if (hidden) {
            return;
        }
        hidden = true;
        clearKeys();
        // The session is paused only when a round can be exited, so menu screens are left
        // untouched.
        if (canExitRound()) {
            if (!game.session.paused) {
                game.setPaused(true);
            }
        }
    }

    public final void showNotify() {
        long now = System.currentTimeMillis();
        if (now - lastNotify < 250L) {
            return;
        }
        lastNotify = now;
        if (!hidden) {
            return;
        }
        hidden = false;
        // Marks the resume as pending so that keyPressed can restart sound on the next press.
        resume();
    }

    public final void resume() {
        resumePending = true;
        suspended = false;
    }


    public final void requestExit() {
        quitting = true;
    }

    public final void saveProgress() {
        if (GameScreen.instance != null) {
            if (GameScreen.instance.getProfile() != null) {
                GameScreen.instance.getProfile().saveProgress();
            }
        }
    }

    public static final Image loadImage(String name) {
        Image image = null;
        try {
            // The path is imageDir followed by name; on IOException the method returns null, which
            // callers must handle.
            image = Image.createImage(imageDir + name);
        } catch (IOException e) {
        }
        return image;
    }

    public static final DataInputStream openResource(String path) {
        // The resource is looked up through GameScreen's class, so GameScreen.instance must exist
        // before this is called.
        return new DataInputStream(GameScreen.instance.getClass().getResourceAsStream(dataDir + path));
    }

    public static final AnimationLoader loadAnimations(String name) {
        return new AnimationLoader(resDir + name);
    }

    public static final void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static final void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int w, int h,
                                             int transform, int dstX, int dstY, int anchor) {
        // With no transform the whole image is drawn shifted so the source region lands at the
        // destination, and the clip hides the rest: srcX 32, w 16 and dstX 100 draw the image at x
        // 68 and show columns 100 to 115. The clip stays set afterwards.
        if (transform == 0) {
            g.setClip(dstX, dstY, w, h);
            g.drawImage(image, dstX - srcX, dstY - srcY, anchor);
        } else {
            // Transformed regions are drawn with drawRegion under the full-screen clip.
            resetClip(g);
            if (transform == 0) {
                g.drawRegion(image, srcX, srcY, w, h, 0, dstX, dstY, anchor);
            } else {
                g.drawRegion(image, srcX, srcY, w, h, transform, dstX, dstY, anchor);
            }
        }
    }

    public static final void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor) {
        resetClip(graphics);
        // Four black copies offset diagonally by one pixel form the outline, and the 0xFFFF00 copy
        // drawn last sits on top.
        graphics.setColor(0);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(0xFFFF00);
        graphics.drawString(text, x, y, anchor);
    }


    public static final boolean isSoundOn() {
        return soundEnabled;
    }

    /**
     * Turning sound on writes 0x3 straight into flagBits; turning it off clears only the
     * MENU__SOUND flag through setFlag.
     */
    public static final void setSoundOn(boolean on) {
        soundEnabled = on;
        if (soundEnabled) {
            GameMIDlet.flagBits = 0x3;
        } else {
            GameMIDlet.setFlag(GameMIDlet.MENU__SOUND, GameMIDlet.OFF);
        }
    }

    public final void setPendingSound(int sound, int unused, int action) {
        // The middle argument is ignored; only the sound and the action are kept.
        pendingSound = sound;
        pendingAction = action;
    }

    public final void playPendingSound() {
        // Only ids 5, 6 and 7 reach SoundManager; any other value, -1 included, plays nothing.
        if (pendingSound < 5) {
            return;
        }
        if (pendingSound >= 0) {
            if (pendingSound < 8) {
                SoundManager.play(pendingSound);
                return;
            }
        }
    }

    public final void pauseAudio() {
        SoundManager.stopPlayer();
    }


    public final void toggleSound() {
        // After sound is switched on, the queued sound plays only when a session exists and isn't
        // paused; switching sound off stops the player at once.
        setSoundOn(!soundEnabled);
        if (soundEnabled) {
            if (GameScreen.instance.session != null) {
                if (!GameScreen.instance.session.paused) {
                    playPendingSound();
                }
            }
        } else {
            pauseAudio();
        }
    }


    public static final int toFrames(int seconds) {
        // Converts seconds to loop frames: 3 seconds at a 50 ms interval gives 3000 / 50 = 60.
        return seconds * 1000 / getFrameInterval();
    }

    public static final int passThrough(int i) {
        return i;
    }

    public final void openUrl(String url) {
        // Audio is stopped before the platform request, and any exception the request throws is
        // caught and ignored.
        pauseAudio();
        try {
            midlet.platformRequest(url);
        } catch (Exception ignored) {
        }
    }

    public final void openMoreGames() {
        // Progress is saved first because destroyApp(true) follows the request.
        saveProgress();
        openUrl(GameMIDlet.portalUrl);
        midlet.destroyApp(true);
    }

    public final void openBuyPage() {
        saveProgress();
        // The URL is chosen by the current language index.
        openUrl(GameMIDlet.demoUrls[GameMIDlet.currentLanguage]);
        midlet.destroyApp(true);
    }


}
