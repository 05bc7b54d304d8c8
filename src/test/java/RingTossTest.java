/*
 * Plays game 1 frame by frame on a frozen round: standing finds a target that is up, throwAt aims
 * and throws one ring at it, and the tests check the score each throw brings. A target needing
 * several rings has frame 2 or 3, equal to its hitCount; the others have a frame below 2. A target
 * is worth 100 times one more than its current cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A round of ring toss, stepped frame by frame. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RingTossTest {
    static GameController round;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.toRound(1);
        Emulator.freeze();
        round = GameController.instance;
    }

    static ThrowActor standing(boolean multiHit) {
        ThrowActor[] found = new ThrowActor[1];
        Emulator.stepUntil(() -> {
            for (Stage stage : round.stage.stages) {
                for (Actor actor : stage.actors) {
                    ThrowActor t = (ThrowActor) actor;
                    // A target counts as standing when state2 is 2 and state is 0; multiHit
                    // chooses frames 2 or 3 over frames 0 and 1.
                    if (t.state2 == 2 && t.state == 0 && (multiHit ? t.frame == 2 || t.frame == 3 : t.frame < 2)) {
                        found[0] = t;
                        return true;
                    }
                }
            }
            return false;
        });
        found[0].timer = 0;
        return found[0];
    }

    static void throwAt(ThrowActor target) {
        int[] position = Vec2.vec2ToInts(target.getPosition());
        // The aim starts at x 120 and moves 8 pixels per held frame, so a target at x 200 takes 10
        // RIGHT frames. FIRE is held one frame per 20 pixels of 320 minus y plus the target's
        // height, so y 200 with height 40 gives 8 frames. The aim then moves back by the same
        // steps, so each throw starts at x 120.
        int steps = (position[0] - 120) / 8;
        Emulator.hold(steps < 0 ? Emulator.LEFT : Emulator.RIGHT, Math.abs(steps));
        Emulator.hold(Emulator.FIRE, (320 - position[1] + FixedMath.toInt(target.getHeight())) / 20);
        Emulator.step(1);
        Emulator.hold(steps < 0 ? Emulator.RIGHT : Emulator.LEFT, Math.abs(steps));
        Emulator.stepUntil(() -> round.stage.isComplete());
    }

    @Test
    public void a_aRingOnATargetScoresAMissDoesNot() throws Exception {
        // A one-frame FIRE from the start puts one ring in flight in state 1, and it scores
        // nothing.
        Emulator.hold(Emulator.FIRE, 1);
        Emulator.step(1);
        assertEquals(1, round.stage.projectiles.size());
        assertEquals(1, ((Projectile) round.stage.projectiles.elementAt(0)).state);
        Emulator.stepUntil(() -> round.stage.isComplete());
        assertEquals(0, round.roundScore[0]);

        ThrowActor target = standing(false);
        int points = (target.getCurrentCell() + 1) * 100;
        throwAt(target);
        Emulator.stepUntil(() -> round.roundScore[0] > 0);
        assertEquals(points, round.roundScore[0]);
    }

    @Test
    public void b_aTargetThatNeedsMoreRingsScoresOnTheLastOne() throws Exception {
        ThrowActor target = standing(true);
        int rings = target.hitCount;
        assertEquals(target.frame, rings);
        int before = round.roundScore[0];
        // Each ring but the last lowers hitCount by one and leaves the score alone, and the target
        // is back at state2 2 before the next throw; with frame 3, hitCount goes 3, 2, 1 and the
        // third ring scores and sets state2 to 5.
        for (int i = 1; i < rings; i++) {
            throwAt(target);
            Emulator.stepUntil(() -> target.state2 == 2);
            assertEquals(rings - i, target.hitCount);
            assertEquals(before, round.roundScore[0]);
        }
        throwAt(target);
        Emulator.stepUntil(() -> round.roundScore[0] > before);
        assertEquals(before + (target.getCurrentCell() + 1) * 100, round.roundScore[0]);
        assertTrue(target.state2 == 5);
    }
}
