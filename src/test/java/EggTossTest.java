/*
 * This test plays egg toss, game 0, frozen, with the tests sharing one round in name order.
 * throwAt turns a pixel target into key holds: left or right for aim, fire held for power. It then
 * moves the aim back to the middle. Test c unfreezes the loop to go through the results into the
 * next round, then freezes again and runs the clock out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A round of egg toss, stepped frame by frame; and the round-end rules all five games share. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EggTossTest {
    static GameController round;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.toRound(0);
        Emulator.freeze();
        round = GameController.instance;
    }

    static ThrowScene scene() {
        return (ThrowScene) round.scene;
    }

    /** Aims at x (a multiple of 8 px away from the middle) and throws with the power that lands at y. */
    static void throwAt(int x, int y) {
        // The aim moves 8 px per frame from x 120, so x 152 takes 4 frames of RIGHT. Fire is held
        // (320 - y) / 20 frames, so y 300 takes 1 frame.
        int steps = (x - 120) / 8;
        Emulator.hold(steps < 0 ? Emulator.LEFT : Emulator.RIGHT, Math.abs(steps));
        Emulator.hold(Emulator.FIRE, (320 - y) / 20);
        Emulator.step(1);
        Emulator.hold(steps < 0 ? Emulator.RIGHT : Emulator.LEFT, Math.abs(steps));
    }

    @Test
    public void a_aThrowAtATargetScoresAMissDoesNot() throws Exception {
        // A throw at (120, 300) lands on no target.
        throwAt(120, 300);
        assertEquals(1, round.stage.projectiles.size());
        Emulator.stepUntil(() -> round.stage.isComplete());
        assertEquals(0, round.roundScore[0]);
        assertEquals(0, round.stage.hits);

        ThrowActor[] target = new ThrowActor[1];
        Emulator.stepUntil(() -> {
            for (Actor actor : round.stage.stages[0].actors) {
                ThrowActor t = (ThrowActor) actor;
                if (t.state2 == 2 && t.frame < 2) {
                    target[0] = t;
                    return true;
                }
            }
            return false;
        });
        int points = (target[0].getCurrentCell() + 1) * 100;
        int[] position = Vec2.vec2ToInts(target[0].getPosition());
        // The aim point is the target's top: its y minus its height.
        throwAt(position[0], position[1] - FixedMath.toInt(target[0].getHeight()));
        Emulator.stepUntil(() -> round.roundScore[0] > 0);
        assertEquals(points, round.roundScore[0]);
        assertEquals(1, round.stage.hits);
        assertEquals(1, round.effects.size());
        // The second score catches up to the points later.
        Emulator.stepUntil(() -> round.roundScore[1] == points);
    }

    @Test
    public void a_bALetGoAtZeroPowerLandsAndTheRoundGoesOn() throws Exception {
        int shots = scene().ammo;
        // Fire held for 32 frames and then let go still spends a shot.
        Emulator.hold(Emulator.FIRE, 32);
        Emulator.step(1);
        assertEquals(shots - 1, scene().ammo);
        Emulator.stepUntil(() -> round.stage.projectiles.isEmpty());
        long millis = round.countdown.remainingMillis;
        throwAt(120, 300);
        assertEquals(1, round.stage.projectiles.size());
        // Two frames of real time pass before the step, so a lower countdown shows the clock ran
        // while the egg flew.
        Emulator.sleep(2);
        Emulator.step(1);
        assertTrue("the clock stopped", round.countdown.remainingMillis < millis);
    }

    @Test
    public void b_theRoundEndsWhenTheShotsAreSpentAndNothingFlies() throws Exception {
        // With one shot left, the throw empties the scene, but the round waits for the egg to
        // land.
        scene().ammo = 1;
        throwAt(120, 300);
        assertTrue(round.scene.isEmpty());
        assertFalse("an egg is still in flight", round.isRoundOver());
        Emulator.stepUntil(() -> round.isRoundOver());
        assertTrue(round.countdown.getSeconds() > 0);
        Emulator.stepUntil(() -> GameScreen.instance.state == 9);
    }

    @Test
    public void c_theRoundEndsOnTimeUp() throws Exception {
        GameScreen game = GameScreen.instance;
        // Resuming the frame loop lets the game run on its own to the results and on into the next
        // round.
        MainCanvas.instance.suspended = false;
        Emulator.waitFor(() -> game.subState == 4);
        Emulator.press(Emulator.FIRE);
        Emulator.closeNarrator();
        Emulator.waitFor(() -> MenuScreen.activeMode == 1 && MenuScreen.lastMode == 6);
        Emulator.answer(Emulator.SOFT_LEFT);
        Emulator.waitFor(() -> game.state == 7);
        Emulator.closeNarrator();
        Emulator.freeze();
        assertTrue(round.countdown.getSeconds() > 50);
        // With the clock at one second, real sleeps between steps let it run out.
        round.countdown.setSeconds(1);
        while (!round.isRoundOver()) {
            Emulator.step(1);
            Emulator.sleep(1);
        }
        assertTrue(round.countdown.isExpired());
        // Shots are still left, so the clock alone ended the round.
        assertFalse(round.scene.isEmpty());
        Emulator.stepUntil(() -> game.state == 9);
    }
}
