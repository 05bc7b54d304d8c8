/*
 * Plays game 4 on a frozen round with 600 seconds on the clock, aiming by writing the sight's
 * offset directly and firing for one frame. The tests run in name order on one round: single disks
 * of stages[1], the bullseye in stages[2], the split-disk effect, then the drawing of a banner
 * wider than the screen. A disk in mode 2 is up and one in mode 4 is knocked away, and a hit is
 * worth 100 times one more than its cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A round of shoot disks, stepped frame by frame. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShootDisksTest {
    static GameController round;
    static CannonScene sight;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.toRound(4);
        Emulator.freeze();
        round = GameController.instance;
        sight = (CannonScene) round.scene;
        // 600 seconds keeps the round from ending while the tests step through many frames.
        round.countdown.setSeconds(600);
    }

    /** A disk of the lower row that has come up and stands still, held up. */
    static Ring standing() {
        Ring[] found = new Ring[1];
        Emulator.stepUntil(() -> {
            for (Actor actor : round.stage.stages[1].actors) {
                Ring ring = (Ring) actor;
                // A disk stands when in mode 2 with a cell below 10 and its power and angle
                // together under 1 in fixed point.
                if (ring.mode == 2 && ring.getCurrentCell() < 10 && Math.abs(ring.power) + Math.abs(ring.angle) < FixedMath.toFixed(1)) {
                    found[0] = ring;
                    return true;
                }
            }
            return false;
        });
        found[0].timer = 0;
        return found[0];
    }

    static void shootAt(int[] point) {
        // Stepping until the stage completes lets the one-frame shot resolve before anything is
        // checked.
        Vec2.copyInto(sight.offset, point);
        Emulator.hold(Emulator.FIRE, 1);
        Emulator.stepUntil(() -> round.stage.isComplete());
    }

    static int[] beside(int[] point, int pixels) {
        // The pixel shift is converted to fixed point and added to x only.
        return Vec2.vec2Of(point[0] + FixedMath.toFixed(pixels), point[1]);
    }

    @Test
    public void a_aShotWithinTheRadiusKnocksTheDiskAwayOneOutsideDoesNot() throws Exception {
        Ring disk = standing();
        // Two pixels outside the hit radius leaves the disk in mode 2 with no score; two pixels
        // inside sends it to mode 4 and scores.
        int radius = disk.getHitRadius();
        shootAt(beside(disk.getOrigin(), radius + 2));
        assertEquals(2, disk.mode);
        assertEquals(0, round.roundScore[0]);
        shootAt(beside(disk.getOrigin(), radius - 2));
        assertEquals(4, disk.mode);
        assertEquals((disk.getCurrentCell() + 1) * 100, round.roundScore[0]);
    }

    @Test
    public void b_theBullseyeScoresByTheRingHit() throws Exception {
        // The bullseye is the first actor of stages[2], in state 9. Shots 60, 30 and 0 pixels off
        // its origin on y hit levels 1, 2 and 3, scoring 100, 200 and 300.
        Ring eye = (Ring) round.stage.stages[2].actors[0];
        assertEquals(9, eye.state);
        int[][] shots = { { 0, 60 }, { 0, 30 }, { 0, 0 } };
        for (int ring = 0; ring < shots.length; ring++) {
            int before = round.roundScore[0];
            shootAt(Vec2.add(eye.getOrigin(), Vec2.vec2FromInts(shots[ring][0], shots[ring][1])));
            assertEquals(ring + 1, eye.hitLevel);
            assertEquals(before + (ring + 1) * 100, round.roundScore[0]);
        }
    }

    @Test
    public void c_splitDisksRiseAsTwoAndHittingTheChildRaisesTheParent() throws Exception {
        // Adding effect 9 at 120, 160 turns on mode 9, after which every disk of stages[1] must
        // have a child; the wait finds a splitting parent whose child has come up with zero power.
        round.addEffect(Slots.toSpecialCell(9), 120, 160);
        assertTrue(round.isActiveMode(9));
        Ring[] found = new Ring[1];
        Emulator.stepUntil(() -> {
            for (Actor actor : round.stage.stages[1].actors) {
                Ring ring = (Ring) actor;
                assertNotNull("every disk is split", ring.child);
                if (ring.splitting && ring.child.mode == 2 && ring.child.power == 0) {
                    found[0] = ring;
                    return true;
                }
            }
            return false;
        });
        Ring parent = found[0];
        assertEquals(0, parent.mode);
        parent.timer = 0;
        // Hitting the child knocks it away, ends the split and brings the parent up to mode 2.
        shootAt(parent.child.getOrigin());
        assertEquals(4, parent.child.mode);
        assertFalse(parent.splitting);
        assertEquals(2, parent.mode);
        // With the mode timer cut to one second, frames are stepped with short sleeps until mode 9
        // ends, after which the first disk has no child.
        round.modeTimer.setSeconds(1);
        while (round.isActiveMode(9)) {
            Emulator.step(1);
            Emulator.sleep(1);
        }
        assertEquals(null, ((Ring) round.stage.stages[1].actors[0]).child);
    }

    /** The split-disks banner in French is wider than the screen: it wraps and keeps every word. */
    @Test
    public void d_aBannerWiderThanTheScreenWrapsAndKeepsEveryWord() {
        // Pixels that differ between "!" and "?" show the last word is still drawn after wrapping;
        // the long word with no spaces has no assertion, so the test only needs that draw to
        // finish.
        assertTrue(BitmapFont.stringWidth(0, "DISQUES DOUBLES !") > MainCanvas.screenWidth);
        assertFalse(Arrays.equals(drawn("DISQUES DOUBLES !"), drawn("DISQUES DOUBLES ?")));
        drawn("DISQUESDOUBLESDISQUES");
    }

    /** The pixels of the text drawn centred; drawn again if a repaint took the graphics meanwhile. */
    static int[] drawn(String text) {
        int width = MainCanvas.screenWidth;
        int[] pixels = new int[width * 100];
        Image image;
        Graphics graphics;
        // The loop compares GameMIDlet.graphics with the graphics it set, and draws into a fresh
        // image until they still match after the draw.
        do {
            image = Image.createImage(width, 100);
            GameMIDlet.graphics = graphics = image.getGraphics();
            GameMIDlet.drawCenteredText(0, text, 50, (short) 0);
        } while (GameMIDlet.graphics != graphics);
        // All width × 100 pixels are copied row by row with the width as scanline, so two drawings
        // compare pixel for pixel.
        image.getRGB(pixels, 0, width, 0, 0, width, 100);
        return pixels;
    }
}
