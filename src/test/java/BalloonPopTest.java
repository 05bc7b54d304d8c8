/*
 * This test plays balloon pop, game 2, with the frame loop frozen so each test steps it by hand.
 * The class setup sets a 600-second clock and 1000 darts, so neither runs out. Tests run in name
 * order and share the round, so b continues from the state a leaves. pop repeats a dart routine
 * until the balloon leaves state3 2. aim steers the sight with the balloon's digit key. shootAhead
 * leads a moving balloon by setting the offset directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A round of balloon pop, stepped frame by frame. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BalloonPopTest {
    static GameController round;
    static Selector sight;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.toRound(2);
        Emulator.freeze();
        round = GameController.instance;
        sight = (Selector) round.scene;
        round.countdown.setSeconds(600);
        sight.ammo = 1000;
    }

    /**
     * Throws darts at the balloon until one pops it. A dart that another balloon in its way takes is not a miss
     * of this one: the first actor hit takes the dart.
     */
    static void pop(Balloon balloon, Runnable dart) {
        // The loop runs while the balloon is still in state3 2. A dart counts as a miss only if
        // stage hits did not change, and reaching the fifth miss fails the test.
        for (int misses = 0; balloon.state3 == 2;) {
            assertTrue("popped within five misses", misses < 5);
            int hits = round.stage.hits;
            dart.run();
            if (round.stage.hits == hits) {
                misses++;
            }
        }
    }

    /** Holds the balloon's digit until the sight will glide onto it, lets go, and waits for the dart. */
    static void aim(Balloon balloon) {
        Emulator.stepUntil(() -> aimable(balloon));
        // The key code is '0' plus the digit slot, so slot 7 presses '7'.
        int key = '0' + balloon.digitSlot;
        MainCanvas.instance.keyPressed(key);
        Emulator.stepUntil(() -> {
            int[] to = balloon.getOrigin();
            int distance = Vec2.magnitudeOf(to[0] - sight.offset[0], to[1] - sight.offset[1]);
            // Let go once the sight has a selection and is within four frames at its current
            // speed, plus 3 px, of the balloon.
            return sight.selected != -1 && distance <= 4 * Vec2.magnitude(sight.velocity) + FixedMath.toFixed(3);
        });
        MainCanvas.instance.keyReleased(key);
        // First wait for a dart to appear, then wait for the stage to finish resolving it.
        Emulator.stepUntil(() -> !round.stage.projectiles.isEmpty());
        Emulator.stepUntil(() -> round.stage.isComplete());
    }

    /** A balloon that holds a digit, well inside the screen. */
    static boolean aimable(Balloon c) {
        int[] at = Vec2.vec2ToInts(c.getOrigin());
        // The pixel window keeps the balloon clear of the screen edges.
        return c.state3 == 2 && c.digitSlot != -1 && at[0] > 50 && at[0] < 190 && at[1] > 60 && at[1] < 220;
    }

    /** Waits for a quick balloon to be well inside the screen and fires at where it will be when the dart lands. */
    static void shootAhead(Balloon balloon) {
        Emulator.stepUntil(() -> {
            int[] at = Vec2.vec2ToInts(balloon.getOrigin());
            return at[0] > 20 && at[0] < 220 && at[1] > 40 && at[1] < 280;
        });
        int[] at = balloon.getOrigin();
        // The tick count is the pixel distance divided by 20, rounded up; a distance of 130 px
        // gives (130 + 19) / 20 = 7. The aim point is the balloon's position plus its velocity
        // times 7.
        int ticks = (FixedMath.toInt(sight.position[1] - at[1]) + 19) / 20;
        Vec2.setComponents(sight.offset, at[0] + balloon.velocity[0] * ticks, at[1] + balloon.velocity[1] * ticks);
        sight.fire();
        Emulator.stepUntil(() -> round.stage.isComplete());
    }

    static Balloon[] balloons() {
        Actor[] actors = round.stage.stages[0].actors;
        Balloon[] list = new Balloon[actors.length];
        System.arraycopy(actors, 0, list, 0, actors.length);
        return list;
    }

    @Test
    public void a_pressingABalloonsDigitFiresAtItAndPopsIt() throws Exception {
        Balloon[] target = new Balloon[1];
        Emulator.stepUntil(() -> {
            for (Balloon c : balloons()) {
                if (aimable(c) && c.getCurrentCell() < 10) {
                    target[0] = c;
                    return true;
                }
            }
            return false;
        });
        // The expected points are the cell plus 1, times 100; cell 4 gives 500. The test checks
        // them only as a lower bound.
        int points = (target[0].getCurrentCell() + 1) * 100;
        int before = round.roundScore[0];
        pop(target[0], () -> aim(target[0]));
        assertTrue(target[0].state3 != 2);
        assertEquals(-1, target[0].digitSlot);
        assertTrue("its points are scored", round.roundScore[0] - before >= points);
    }

    @Test
    public void b_poppingABalloonAndAllItsChildrenFreesTheStillBalloons() throws Exception {
        Balloon[] parent = new Balloon[1];
        Emulator.stepUntil(() -> {
            for (Balloon c : balloons()) {
                // This searches for a balloon on frame 2 and pops any other aimable balloon found
                // along the way.
                if (aimable(c) && c.frame == 2) {
                    parent[0] = c;
                    return true;
                }
                if (aimable(c)) {
                    pop(c, () -> aim(c));
                }
            }
            return false;
        });
        Stage still = round.stage.stages[1];
        // Before the parent pops, the still stage's first actor is in state 3 and none of its
        // actors are active.
        assertEquals(3, still.actors[0].state);
        assertEquals(0, still.remaining());
        pop(parent[0], () -> aim(parent[0]));
        assertEquals(3, parent[0].state3);
        for (Balloon child : parent[0].children) {
            assertFalse(child.isIdle());
            // The children move, so they are hit by leading them rather than by digit.
            pop(child, () -> shootAhead(child));
            assertEquals(3, child.state3);
        }
        // Once the parent and all its children are down, every actor of the still stage becomes
        // active.
        Emulator.stepUntil(() -> still.remaining() > 0);
        assertEquals(still.actors.length, still.remaining());
        for (Actor actor : still.actors) {
            assertTrue(((Balloon) actor).state3 != 0);
        }
    }
}
