/*
 * This test plays BB gun, game 3, frozen with a 600-second clock; the tests share the round in
 * name order, so both b tests run before c. standing waits for a matching target to come up and
 * settle on the screen. ahead adds the track's movement during the shot's flight. shootAt puts the
 * sight on a point and holds fire for one frame. The last test checks that a clock freeze stops
 * the countdown and releases it when its time runs out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A round of BB gun, stepped frame by frame; and the power-up rules all five games share. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BbGunTest {
    static GameController round;
    static CannonScene sight;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.toRound(3);
        Emulator.freeze();
        round = GameController.instance;
        sight = (CannonScene) round.scene;
        round.countdown.setSeconds(600);
    }

    /** A target that comes up and matches, held up until it stands still on the screen. */
    static Ring standing(Predicate<Ring> which) {
        Ring[] found = new Ring[1];
        Emulator.stepUntil(() -> {
            for (Stage stage : round.stage.stages) {
                for (Actor actor : stage.actors) {
                    // The target must be in mode 2 and either on a still track (step 0) or left of
                    // x 120, so a moving track has room before it leaves.
                    if (((Ring) actor).mode == 2 && (((Track) stage).step == 0 || actor.getPosition()[0] < FixedMath.toFixed(120))
                            && which.test((Ring) actor)) {
                        found[0] = (Ring) actor;
                        return true;
                    }
                }
            }
            return false;
        });
        Ring ring = found[0];
        ring.timer = 0;
        // The target counts as settled when power plus angle is under 4 in fixed point and its x
        // lies between 0 and 230.
        Emulator.stepUntil(() -> Math.abs(ring.power) + Math.abs(ring.angle) < FixedMath.toFixed(4)
                && ring.getPosition()[0] > 0 && ring.getPosition()[0] < FixedMath.toFixed(230));
        return ring;
    }

    /** Where the target will be when a shot fired now lands: the track moves it along. */
    static int[] ahead(Ring ring) {
        int[] at = ring.getPosition();
        // This uses 20 px per tick, rounded up; at 95 px that is 5 ticks, so x moves on by step
        // times 5.
        int ticks = (FixedMath.toInt(sight.position[1] - at[1]) + 19) / 20;
        return Vec2.vec2Of(at[0] + ((Track) ring.stage).step * ticks, at[1]);
    }

    /** Puts the sight on the point and fires with the fire key. */
    static void shootAt(int[] point) {
        Vec2.copyInto(sight.offset, point);
        Emulator.hold(Emulator.FIRE, 1);
        Emulator.stepUntil(() -> round.stage.isComplete());
    }

    @Test
    public void a_aShotOnATargetScoresAndTheTargetGoesDownAMissDoesNot() throws Exception {
        // A shot at (120, 20) hits nothing, so score and hits stay at 0.
        shootAt(Vec2.vec2FromInts(120, 20));
        assertEquals(0, round.roundScore[0]);
        assertEquals(0, round.stage.hits);
        Ring ring = standing(r -> r.getCurrentCell() < 10);
        Emulator.stepUntil(() -> ring.power == 0);
        shootAt(ahead(ring));
        assertEquals((ring.getCurrentCell() + 1) * 100, round.roundScore[0]);
        // A hit puts the target in mode 4; it later drops to mode 0 and goes inactive.
        assertEquals(4, ring.mode);
        Emulator.stepUntil(() -> ring.mode == 0);
        assertFalse(ring.active);
    }

    @Test
    public void b_aScoreMultiplierMultipliesTheNextHitUntilItsTimeRunsOut() throws Exception {
        // Flag 0 is set before searching for special cell 0. With the multiplier at 2, cell 3 then
        // scores (3 + 1) × 200 = 800.
        round.levelData.setFlag(0, (byte) 2);
        Ring power = standing(r -> r.getCurrentCell() == Slots.toSpecialCell(0));
        shootAt(ahead(power));
        assertTrue(round.isActiveMode(0));
        assertEquals(2, round.multiplier);
        int before = round.roundScore[0];
        Ring ring = standing(r -> r.getCurrentCell() < 10);
        shootAt(ahead(ring));
        assertEquals(before + (ring.getCurrentCell() + 1) * 200, round.roundScore[0]);
        // With one second left, real sleeps between steps let wall time run the mode out.
        round.modeTimer.setSeconds(1);
        while (round.isActiveMode(0)) {
            Emulator.step(1);
            Emulator.sleep(1);
        }
        assertEquals(1, round.multiplier);
    }

    @Test
    public void b_fixedPointValuesRoundToTheNearestInt() {
        assertEquals(-1, FixedMath.toInt(FixedMath.toFixed(-1)));
    }

    @Test
    public void c_aClockFreezeHoldsTheClockUntilItsTimeRunsOut() throws Exception {
        round.addEffect(Slots.toSpecialCell(3), 120, 160);
        assertTrue(round.isActiveMode(3));
        Emulator.step(1);
        // The clock is read after one step, and it must read the same twenty frames later.
        long clock = round.countdown.remainingMillis;
        for (int i = 0; i < 20; i++) {
            Emulator.step(1);
            Emulator.sleep(1);
        }
        assertEquals(clock, round.countdown.remainingMillis);
        round.modeTimer.setSeconds(1);
        while (round.isActiveMode(3)) {
            Emulator.step(1);
            Emulator.sleep(1);
        }
        // Ten more frames after the mode ends give the countdown time to move again.
        for (int i = 0; i < 10; i++) {
            Emulator.step(1);
            Emulator.sleep(1);
        }
        assertFalse(round.isActiveMode(3));
        assertTrue(round.countdown.remainingMillis < clock);
    }
}
