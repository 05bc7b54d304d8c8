/*
 * Drives a target actor through a second state machine held in state2: 0 idle, 1 emerging, 2
 * hittable, 3 hit reaction, 4 retreating and 5 leaving. The base state picks how it moves: in
 * states 3 and 4, liftOffset carries it up or sideways between getLimit and zero, while in other
 * states the rope and shadow animations play instead. hitCount, set by pickVariant, counts the
 * hits still needed; onHit spends them, and onReset sends a cleared target off. update advances
 * the current phase each frame, and paint layers the sprites under a clip.
 */
import javax.microedition.lcdui.Graphics;

public final class ThrowActor extends Actor {

    public int state2;
    /**
     * Fixed-point step of -10 per update that moves the leaving sprite up the screen through
     * offset and sideways through sway.
     */
    public int drift = MainCanvas.passThrough(FixedMath.toFixed(-10));
    public int sway;
    public int offset;
    public Animation bodySprite = getEngine().createSprite(1);
    public Animation propSprite;
    public Animation ropeSprite;
    public Animation shadowSprite = getEngine().createSprite(0);
    public Animation targetA;
    public Animation targetB;
    public boolean finished;
    public int hitCount;
    /**
     * Fixed-point 2 per update, so a state-3 target rising from getLimit's -80 reaches zero after
     * 40 updates.
     */
    public static final int stepSpeed = MainCanvas.passThrough(FixedMath.toFixed(2));
    /**
     * Fixed-point shift added by getPosition; it is negative while a moving target is out of view
     * and zero once it is fully out.
     */
    public int liftOffset;

    public ThrowActor(Stage stage, int trackIndex, int frameIndex) {
        super(stage, trackIndex, frameIndex);
        // The prop sprite id comes from the stage's spawn table at this frame index.
        propSprite = getEngine().createSprite(super.stage.getSpawnTable()[frameIndex]);
    }

    public final void setState(int state) {
        super.setState(state);
        // The frame is chosen again after every base-state change.
        setFrame(findFrame());
    }

    public final void onFrameChanged() {
        ropeSprite = loadAnim(0);
        sprite = loadAnim(1);
        targetA = loadAnim(4);
        // The two target animations don't loop, so their finished flag can end the hit reaction in
        // update.
        targetA.loops = false;
        targetB = loadAnim(5);
        targetB.loops = false;
    }

    public final void updateSprite() {
        // Resets the values for each appearance: hits from pickVariant, flipped set on the right
        // half of the screen, no offset, and, for moving states, a liftOffset starting at the
        // limit so the target begins out of view.
        hitCount = pickVariant(super.state, frame);
        super.flipped = Vec2.vec2ToInts(getPosition())[0] > MainCanvas.screenWidth / 2;
        offset = sway = 0;
        sprite = loadAnim(1);
        liftOffset = isMoving() ? getLimit(super.state) : 0;
    }

    public final void setState2(int state) {
        state2 = state;
        switch (state) {
            case 0: // '\0'
                finished = false;
                releaseOwner();
                // Once no hits remain the base state switches: a player-active target on frame 2
                // becomes state 2, and a state-2 target goes back to 0.
                if (hitCount == 0) {
                    if (isPlayerActive() && frame == 2) {
                        setState(2);
                        return;
                    }
                    if (super.state == 2) {
                        setState(0);
                        return;
                    }
                }
                break;
            default:
                break;

            // Emerging needs no setup here; update does the work.
            case 1: // '\001'
                return;

            case 2: // '\002'
                sprite = loadAnim(2);
                sprite.loops = false;
                if (isPlayerActive() && frame == 2) {
                    // Shows the frame counted back from the end by the remaining hits: with 5
                    // frames and 2 hits left it shows frame 3.
                    sprite.setFrame(sprite.getFrameCount() - hitCount);
                    return;
                }
                break;

            case 3: // '\003'
                if (super.state == 1) {
                    // State-1 targets swap in engine sprite 8, and both target animations restart
                    // from frame 0.
                    sprite = getEngine().createSprite(8);
                }
                targetA.setFrame(0);
                targetB.setFrame(0);
                return;

            case 4: // '\004'
                finished = false;
                if (!isMoving()) {
                    sprite = loadAnim(1);
                    // Static targets start at the last frame so that update can rewind the
                    // animation backwards.
                    sprite.setFrame(sprite.getFrameCount() - 1);
                    return;
                }
                break;

            case 5: // '\005'
                sprite = loadAnim(3);
                // Looping is switched off where update waits on sprite.finished.
                if (super.state == 2 || isTargetLocked() || super.state == 4) {
                    sprite.loops = false;
                }
                break;
        }
    }

    public final void update() {
        switch (state2) {
            default:
                break;

            case 1: // '\001'
                // Moving targets rise by stepSpeed until liftOffset reaches 0. Static ones first
                // run the shadow to its last frame, then advance the rope and sprite together
                // until the rope ends.
                if (isMoving()) {
                    liftOffset += stepSpeed;
                    if (liftOffset >= 0) {
                        liftOffset = 0;
                        setState2(2);
                    }
                } else if (!isLoaded()) {
                    shadowSprite.advanceFrame();
                } else {
                    ropeSprite.advanceFrame();
                    sprite.advanceFrame();
                    if (ropeSprite.frameIndex == ropeSprite.getFrameCount() - 1) {
                        setState2(2);
                    }
                }
                break;

            case 2: // '\002'
                // Player-active and locked targets show their remaining hits in the frame. A
                // state-1 target plays its animation once; whenever RandomUtil.nextInt(0, 20)
                // returns 5, it restarts either the loadAnimFor animation (when nextInt(0, 3) is
                // 0) or anim 2.
                if (isPlayerActive()) {
                    sprite.setFrame(sprite.getFrameCount() - hitCount);
                } else if (super.state == 1) {
                    if (sprite.finished) {
                        if (RandomUtil.nextInt(0, 20) == 5) {
                            if (RandomUtil.nextInt(0, 3) == 0) {
                                sprite = loadAnimFor(frame);
                            } else {
                                sprite = loadAnim(2);
                            }
                            sprite.loops = false;
                        }
                    } else {
                        sprite.advanceFrame();
                    }
                } else if (isTargetLocked()) {
                    sprite.setFrame(sprite.getFrameCount() - hitCount);
                }
                break;

            case 3: // '\003'
                targetA.advanceFrame();
                targetB.advanceFrame();
                // With no hits left, state2 is set to 2 directly so that onReset, which acts only
                // in state 2, sends the target on; otherwise setState2(2) makes it hittable again.
                if (targetA.finished) {
                    if (hitCount == 0) {
                        state2 = 2;
                        onReset();
                    } else {
                        setState2(2);
                    }
                }
                break;

            case 4: // '\004'
                // Retreat reverses emerging: moving targets sink back to the limit, while static
                // ones rewind the rope and sprite to frame 0 and then the shadow before going
                // idle.
                releaseOwner();
                if (isMoving()) {
                    liftOffset -= stepSpeed;
                    if (liftOffset <= getLimit(super.state)) {
                        liftOffset = getLimit(super.state);
                        setState2(0);
                    }
                } else if (ropeSprite.frameIndex != 0) {
                    ropeSprite.rewindFrame();
                    sprite.rewindFrame();
                } else {
                    shadowSprite.rewindFrame();
                    if (shadowSprite.frameIndex == 0) {
                        setState2(0);
                    }
                }
                break;

            case 5: // '\005'
                // State-3 targets drop at twice stepSpeed while animating; state-4 targets finish
                // their animation before retreating.
                if (isMoving()) {
                    if (super.state == 3) {
                        liftOffset -= stepSpeed * 2;
                        sprite.advanceFrame();
                        if (liftOffset <= getLimit(super.state)) {
                            liftOffset = getLimit(super.state);
                            setState2(0);
                        }
                    } else if (super.state == 4) {
                        if (sprite.finished) {
                            setState2(4);
                        } else {
                            sprite.advanceFrame();
                        }
                    }
                    break;
                }
                // A locked target plays its animation to the end, then stops all stages through
                // GameField before retreating.
                if (isTargetLocked()) {
                    sprite.advanceFrame();
                    if (sprite.finished) {
                        stopStages();
                        setState2(4);
                    }
                    break;
                }
                // Leaving ends once offset rises past screen height minus 40: on a 320-pixel
                // screen, that is below toFixed(-280).
                if (offset < FixedMath.toFixed(-MainCanvas.screenHeight + 40)) {
                    setState2(4);
                    break;
                }
                // Player-active targets animate up to frame 5, then climb by drift each update
                // while alternating frames 5 and 6.
                if (isPlayerActive()) {
                    if (sprite.frameIndex < 5) {
                        sprite.advanceFrame();
                    } else {
                        offset += drift;
                        sprite.setFrame(sprite.frameIndex == 6 ? 5 : 6);
                    }
                    break;
                }
                // State-2 targets climb every update. From frame 4 on they also sway, left when
                // flipped and right otherwise, showing frame 4 within half the screen height of
                // the start and frame 5 beyond it.
                if (super.state == 2) {
                    offset += drift;
                    if (sprite.frameIndex < 4) {
                        sprite.advanceFrame();
                    } else {
                        sway += super.flipped ? drift : -drift;
                        sprite.setFrame(Math.abs(FixedMath.toInt(offset)) < MainCanvas.screenHeight / 2 ? 4 : 5);
                    }
                }
                break;
        }
        // The timer ticks on every update, whatever the phase.
        tickTimer();
    }

    public final void paint(Graphics graphics) {
        int pos[] = getPosition();
        // sway and offset move only the main sprite; the other layers stay at the slot position.
        int sx = FixedMath.toInt(pos[0]);
        int sy = FixedMath.toInt(pos[1]);
        int x = sx + FixedMath.toInt(sway);
        int y = sy + FixedMath.toInt(offset);
        // Moving, hit or leaving targets use the full-screen clip. Otherwise the clip is a
        // 60-pixel column centred on the slot and ending 15 pixels below it, which hides anything
        // further down.
        if (state2 == 5 || state2 == 3 || isMoving()) {
            MainCanvas.resetClip(graphics);
        } else {
            graphics.setClip(sx - 30, 0, 60, sy + 15);
        }
        // Layers run from back to front: body and rope, targetA, main sprite, shadow and prop,
        // then targetB; the static layers are skipped for moving targets.
        if (!isMoving()) {
            bodySprite.drawFrame(graphics, sx, sy);
            ropeSprite.drawFrame(graphics, sx, sy);
        }
        if (state2 == 3) {
            targetA.drawFrame(graphics, sx, sy);
        }
        int flip = super.state == 2 && !super.flipped ? 1 : 0;
        // The main sprite isn't drawn while idle or retreating.
        if (state2 != 0 && state2 != 4) {
            sprite.drawFrame(graphics, x, y, flip);
        }
        if (!isMoving()) {
            shadowSprite.drawFrame(graphics, sx, sy);
            propSprite.drawFrame(graphics, sx, sy);
        }
        if (state2 == 3) {
            targetB.drawFrame(graphics, sx, sy);
        }
    }

    public final void enable() {
        // Starts emerging only from idle; calls in any other phase are ignored.
        if (state2 == 0) {
            setState2(1);
        }
    }

    public final void deactivate() {
        // Only a hittable target can be sent into retreat.
        if (state2 == 2) {
            setState2(4);
        }
    }

    public final void onReset() {
        // Acts only when hittable: state-1 targets retreat, others leave, and any remaining hits
        // are cleared.
        if (state2 == 2) {
            if (super.state == 1) {
                setState2(4);
            } else {
                setState2(5);
            }
            hitCount = 0;
            placeAtCurrent();
        }
    }

    public final void stopStages() {
        GameField.instance.stopStages();
    }

    public final boolean isHittable() {
        return state2 == 2;
    }

    public final boolean isIdle() {
        return state2 == 0;
    }

    public final boolean hitTest(Projectile projectile) {
        if (!isHittable()) {
            return false;
        }
        int position[] = getPosition();
        // The test point is the actor's position raised by its height, and a hit needs it strictly
        // inside the projectile's box centred on projectile.target: target (100, 200) with size 20
        // by 10 accepts x 91 to 109 and y 196 to 204.
        int p[] = Vec2.vec2Of(position[0], position[1] - getHeight());
        position = projectile.target;
        int left = position[0] - projectile.width / 2;
        int top = position[1] - projectile.height / 2;
        if (p[0] > left && p[0] < left + projectile.width && p[1] > top && p[1] < top + projectile.height) {
            return true;
        }
        return false;
    }

    public final int[] getPosition() {
        int position[] = super.getPosition();
        // lifted targets move vertically, sliding ones horizontally
        if (super.state == 3) {
            // In these states liftOffset is at most zero, so a state-3 target sits above its slot
            // and a state-4 one to the side, with the direction mirrored by flipped.
            position[1] += liftOffset;
        } else if (super.state == 4) {
            position[0] += super.flipped ? -liftOffset : liftOffset;
        }
        return position;
    }

    public final void onHit(Projectile projectile) {
        // A target with hitCount 3 needs three hits; the reaction plays on each one, and finished
        // is set on the last.
        hitCount--;
        setState2(3);
        if (hitCount == 0) {
            finished = true;
        }
    }

    public static final int pickVariant(int state, int frame) {
        int variant = 1;
        // Only base state 0 needs more than one hit: frame 2 needs two and frame 3 needs three.
        if (state == 0) {
            if (frame == 2) {
                variant = 2;
            } else if (frame == 3) {
                variant = 3;
            }
        }

        return variant;
    }

    public final boolean isLoaded() {
        return shadowSprite.frameIndex == shadowSprite.getFrameCount() - 1;
    }

    public final boolean isPlayerActive() {
        // Both checks need base state 0 and differ only in whether the current cell is special
        // cell 6.
        return super.state == 0 && getCurrentCell() != Slots.toSpecialCell(6);
    }

    public final boolean isTargetLocked() {
        return super.state == 0 && getCurrentCell() == Slots.toSpecialCell(6);
    }

    public final boolean isMoving() {
        return super.state == 3 || super.state == 4;
    }

    public static final int getLimit(int state) {
        // Fixed-point limits: -80 for state 3 and -40 for every other state.
        return state == 3 ? FixedMath.toFixed(-80) : FixedMath.toFixed(-40);
    }

    public final Animation loadAnim(int index) {
        // Each frame owns six consecutive entries, so frame 2 with index 3 reads entry 15.
        return loadSprite(getFrameTypes()[frame * 6 + index]);
    }

    public static final Animation loadAnimFor(int frame) {
        // Only frames 0 to 3 have an entry; a higher frame throws.
        return loadSprite(new int[]{ 5, 49, 51, 53}[frame]);
    }
}
