/*
 * A balloon actor whose motion, sprites and reactions depend on its inherited state and on its own
 * lifecycle in state3: 0 idle and undrawn, 1 opening animation, 2 live and hittable, 3 popping.
 * Positions and velocities are fixed-point pairs. States 0, 1 and 4 roam in absolute coordinates,
 * while the others hold an offset from getPosition, which for a child is its parent's stage slot.
 * Child balloons built by spawnChildren are updated, painted and hit-tested through their parent,
 * and a root balloon runs its end actions only once it and its children are all popping.
 */
import javax.microedition.lcdui.Graphics;

public final class Balloon extends Actor {
	public int state3;
	public int[] position = Vec2.newVec2();
	public int[] velocity = Vec2.newVec2();
	public Balloon parent;
	public Balloon[] children;
	public Animation sprite2;
	/**
	 * Set by hitTest and read by onHit, so onHit pops this balloon only when called after a
	 * hitTest that hit the balloon itself.
	 */
	public boolean hitSelf;
	/**
	 * Number shown as a label while a zone slot is held; -1 means none, and releaseDigitSlot
	 * clears the zone's slot before resetting this.
	 */
	public int digitSlot = -1;
	public int phase;  // { Picking, Holding, Resting }
	public int phaseTimer;

	public Balloon(Stage stage, int kind, int slot) {
		super(stage, kind, slot);
		if (kind == 7) {
			sprite2 = loadSprite(16);
			return;
		}

		if (kind == 5) {
			sprite2 = loadSprite(7);
			sprite2.loops = false;
			return;
		}

	}

	public Balloon(Balloon parent, int index, int i) {
		super(parent.stage, index, i);
		this.parent = parent;
	}

	public final void init() {
		int pick;
		if (state == 2) {
			position[0] = FixedMath.toFixed(RandomUtil.nextInt(10, MainCanvas.screenWidth - 10));
			position[1] = -FixedMath.toFixed(20 + RandomUtil.nextInt(0, MainCanvas.screenHeight / 2));
		}

		if (state == 2 || state == 8) {
			// Falling kinds get a downward speed of one unit divided by a random integer from
			// RandomUtil.nextInt(1, 3).
			velocity[1] = MainCanvas.passThrough(FixedMath.toFixed(1) / RandomUtil.nextInt(1, 3));
		}

		if (state == 6) {
			velocity[0] = MainCanvas.passThrough(FixedMath.toFixed(1));
		}

		int step;
		if (state == 0 || state == 4) {
			// Start just outside a random screen edge.
			switch (pick = RandomUtil.nextInt(0, 4)) {
			case 0:
				position[0] = FixedMath.toFixed(RandomUtil.nextInt(0, MainCanvas.screenWidth + 40) - 20);
				position[1] = FixedMath.toFixed(-20);
				break;
			case 1:
				position[0] = FixedMath.toFixed(-20);
				position[1] = FixedMath.toFixed(RandomUtil.nextInt(0, MainCanvas.screenHeight + 40) - 20);
				break;
			case 2:
				position[0] = FixedMath.toFixed(RandomUtil.nextInt(0, MainCanvas.screenWidth + 40) - 20);
				position[1] = FixedMath.toFixed(MainCanvas.screenHeight + 20);
				break;
			case 3:
				position[0] = FixedMath.toFixed(MainCanvas.screenWidth + 20);
				position[1] = FixedMath.toFixed(RandomUtil.nextInt(0, MainCanvas.screenHeight + 40) - 20);
			}

			step = FixedMath.toFixed(1) / 2;
			velocity[0] = MainCanvas.passThrough(step);
			velocity[1] = MainCanvas.passThrough(step);
			// Signs flip so the balloon heads toward the centre: entering at x = screenWidth + 20,
			// past half the width, it moves left.
			if (position[0] > FixedMath.toFixed(MainCanvas.screenWidth / 2)) {
				velocity[0] *= -1;
			}

			if (position[1] > FixedMath.toFixed(MainCanvas.screenHeight / 2)) {
				velocity[1] *= -1;
			}
		}

		if (state == 7) {
			// The stage's first counter sets how many children to build; none are built when it is
			// zero or less.
			if ((pick = stage.getCounters()[0]) > 0) {
				spawnChildren(pick, 8);
				scatter(25, true);
			}
		} else if (state == 5) {
			spawnChildren(1, 6);
			children[0].setState3(0);
		} else if (state == 0 && frame == 2) {
			// These three children start idle and are only scattered and enabled when this balloon
			// is hit.
			spawnChildren(3, 1);

			for (step = 0; step < children.length; step++) {
				children[step].setState3(0);
			}
		}

	}

	public final void updateSprite() {
		init();
	}

	/**
	 * Replaces any existing children; each child shares this balloon's stage and takes its array
	 * index.
	 */
	public final void spawnChildren(int count, int kind) {
		children = new Balloon[count];

		for (int i = 0; i < children.length; i++) {
			children[i] = new Balloon(this, kind, i);
			children[i].init();
		}

	}

	// Places the children on a circle of the given radius, each rotated a different number of steps.
	public final void scatter(int a, boolean b) {
		int offset = RandomUtil.nextInt(1, 3);
		// Children must exist and be non-empty. With three children the spacing is 4, so they turn
		// offset, offset + 4 and offset + 8 steps of the same rotation.
		int spacing = 12 / children.length;

		for (int i = 0; i < children.length; i++) {
			int[] pos;
			(pos = children[i].position)[0] = FixedMath.toFixed(a);
			pos[1] = 0;

			int turns = offset + i * spacing;
			for (int j = 0; j < turns; j++) {
				Vec2.rotate(pos, 3547, 2048);
			}
		}

	}

	/**
	 * Moves this balloon along direction to a point distance farther out, scaling by (length +
	 * distance) / length: direction (3, 4) with distance 10 becomes (9, 12).
	 */
	public final void positionNear(int distance, int[] direction) {
		int length = FixedMath.sqrt(Vec2.sumOfSquares(direction[0], direction[1]));
		position[0] = FixedMath.div(FixedMath.mul(direction[0], length + distance), length);
		position[1] = FixedMath.div(FixedMath.mul(direction[1], length + distance), length);
	}

	public final void setState3(int value) {
		state3 = value;
		switch (value) {
		case 0:
			sprite = null;
			return;
		case 1:
			// Enabling a state 7 balloon enables its children too.
			if (state == 7 && children != null) {
				for (int i = 0; i < children.length; i++) {
					children[i].setState3(1);
				}
			}

			// States 0 and 1 have no opening animation and go straight to the live state.
			if (state != 0 && state != 1) {
				sprite = createSprite(0);
				sprite.setFrame(0);
				sprite.loops = false;
				return;
			}

			setState3(2);
			return;
		case 2:
			// Becoming live picks a random start frame and begins the Picking phase.
			sprite = createSprite(1);
			sprite.setFrame(RandomUtil.nextInt(0, sprite.getFrameCount()));
			setPhase(0);
			return;
		case 3:
			releaseDigitSlot();
			sprite = createSprite(2);
			sprite.setFrame(0);
			sprite.loops = false;
			if (state == 9) {
				sprite2 = loadSprite(19);
			}
		default:
		}
	}

	public final void update() {
		switch (state3) {
		case 1:
			// The opening animation plays once, then the balloon becomes live.
			if (sprite.finished) {
				setState3(2);
			} else {
				sprite.advanceFrame();
			}
			break;
		case 2:
			updatePhase();
			if (MainCanvas.frameCount % 2 == 0 && (state == 0 || state == 1)) {
				sprite.advanceFrame();
			}

			// State 6 rises one unit per frame while its origin is below y = -20, reversing
			// horizontally at the screen sides.
			if (state == 6) {
				if (getOrigin()[1] > FixedMath.toFixed(-20)) {
					position[0] += velocity[0];
					position[1] += MainCanvas.passThrough(FixedMath.toFixed(-1));
					if (getOrigin()[0] > FixedMath.toFixed(MainCanvas.screenWidth) || getOrigin()[0] < 0) {
						velocity[0] *= -1;
					}
				}
			} else if (state == 2 || state == 8 && parent.state3 == 3) {
				position[1] += velocity[1];
				if (state == 8 && getOrigin()[1] > FixedMath.toFixed(MainCanvas.screenHeight + 30)) {
					setState3(3);
				}

				if (MainCanvas.frameCount % 2 == 0) {
					sprite.advanceFrame();
				}
			}

			// Only the roaming states 0, 1 and 4 wander below.
			if (state != 0 && state != 1 && state != 4) {
				break;
			}

			// Wander and bounce off the area just beyond the screen edges.
			position[0] += velocity[0];
			position[1] += velocity[1];
			if (position[0] < FixedMath.toFixed(-20) || position[0] > FixedMath.toFixed(MainCanvas.screenWidth + 20)) {
				velocity[0] *= -1;
			}

			// Vertical speed reverses only when y leaves the band from -20 to screenHeight + 20.
			if (position[1] >= FixedMath.toFixed(-20) && position[1] <= FixedMath.toFixed(MainCanvas.screenHeight + 20)) {
				break;
			}

			velocity[1] *= -1;
			break;
		case 3:
			sprite.advanceFrame();
			if (state == 5) {
				sprite2.advanceFrame();
				break;
			}

			if (state == 9) {
				// A popped state 9 balloon slides the whole stage down 8 units per frame until its
				// origin passes screenHeight + 20.
				if (stage.origin[1] < FixedMath.toFixed(MainCanvas.screenHeight + 20)) {
					stage.origin[1] += MainCanvas.passThrough(FixedMath.toFixed(8));
				}
				break;
			}

			// A root balloon whose children are all popping resets to idle, so this runs once,
			// then does the follow-up for its state.
			if (parent == null && !hasActiveChildren()) {
				setState3(0);
				if (state == 7) {
					GameField.instance.triggerActions(this, 4, false);
				}

				if (state == 0 && frame == 2) {
					GameField.instance.triggerActions(this, 3, true);
				}

				if (state == 4) {
					active = false;
				}

				if (state == 3) {
					active = false;
					if (stage.remaining() == 0) {
						GameField.instance.triggerActions(this, 2, true);
					}
				}

				if (state == 2) {
					active = false;
				}
			}
			break;
		default:
			break;
		}

		// Children update after the parent, so they see its state3 from this frame.
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].update();
			}
		}
	}

	public final void paint(Graphics g) {
		MainCanvas.resetClip(g);
		int[] screen;
		// The second sprite is drawn first, at the anchor, beneath the balloon.
		if (sprite2 != null) {
			screen = Vec2.vec2ToInts(getPosition());
			sprite2.drawFrame(g, screen[0], screen[1]);
		}

		if (state3 != 0) {
			screen = Vec2.vec2ToInts(getOrigin());
			int flip = 0;
			if (velocity[0] < 0) {
				flip = 1;
			}

			this.sprite.drawFrame(g, screen[0], screen[1], flip);
			if (digitSlot != -1) {
				String label = digitSlot + "";
				GameMIDlet.drawText(3, label, screen[0] - BitmapFont.stringWidth(3,
						label) / 2, screen[1] - BitmapFont.glyphAdvanceOf(3) / 2, (short) 0);
			}
		}

		MainCanvas.resetClip(g);
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].paint(g);
			}
		}

	}

	/**
	 * A child is anchored at the stage origin plus the stage slot of its parent's index.
	 */
	public final int[] getPosition() {
		return parent == null ? super.getPosition()
				: Vec2.add(stage.origin, stage.positionAt(parent.index));
	}

	/**
	 * Roaming states keep absolute positions; the others add their offset to the anchor.
	 */
	public final int[] getOrigin() {
		return state != 0 && state != 1 && state != 4 ? Vec2.add(this.getPosition(), position)
				: position;
	}

	public final void enable() {
		if (state3 == 0) {
			this.setState3(1);
		}
	}

	public final void deactivate() {
		this.setState3(0);
	}

	public final boolean isHittable() {
		return state3 == 2;
	}

	public final boolean isIdle() {
		return state3 == 0;
	}

	/**
	 * Children are tested first and popped here directly, while the caller pops this balloon
	 * through onHit; one projectile can pop several children.
	 */
	public final boolean hitTest(Projectile projectile) {
		hitSelf = false;
		boolean hit = false;
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (hit |= children[i].hitTest(projectile)) {
					children[i].onHit(projectile);
				}
			}
		}

		if (isHittable()) {
			hit |= hitSelf = GameController.intersects(projectile.getBounds(), this.getBounds());
		}

		return hit;
	}

	public final void onHit(Projectile proj) {
		if (!hitSelf) {
			return;
		}

		setState3(3);
		releaseDigitSlot();
		if (state == 5) {
			for (int i = 0; i < children.length; i++) {
				children[i].activate();
			}
		} else if (state == 7 && children != null) {
			for (int i = 0; i < children.length; i++) {
				// Each child is pushed 10 units farther out along its own offset.
				children[i].positionNear(FixedMath.toFixed(10), children[i].position);
			}
		} else if (state == 9) {
			stage.active = false;
		} else if (state == 0 && frame == 2) {
			// Each child flies outward at a fifth of its radius-5 offset per frame, a speed of
			// length one unit, before the offset is made absolute and the child is enabled.
			scatter(5, false);

			for (int i = 0; i < children.length; i++) {
				children[i].velocity[0] = children[i].position[0] / 5;
				children[i].velocity[1] = children[i].position[1] / 5;
				Vec2.addInto(children[i].position, position);
				children[i].enable();
			}
		}
		placeAtCurrent();
	}

	/**
	 * True while this balloon is not popping; otherwise true while any direct child is not
	 * popping. Grandchildren are not checked.
	 */
	public final boolean hasActiveChildren() {
		if (this.state3 != 3) {
			return true;
		} else {
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					if (children[i].state3 != 3) {
						return true;
					}
				}
			}
			return false;
		}
	}

	public final Selector getZone() {
		return Selector.instance;
	}

	public final Animation createSprite(int slot) {
		return loadSprite(getSpriteId(slot));
	}

	/**
	 * Sprite ids come three per frame row, so frame 2, slot 1 reads entry 7. State 9 uses sprite
	 * 18 except for the pop slot 2.
	 */
	public final int getSpriteId(int slot) {
		byte id;
		if (state == 9 && slot != 2) {
			id = 18;
		} else {
			id = getFrameTypes()[frame * 3 + slot];
		}

		return id;
	}

	public final void setPhase(int value) {
		phase = value;
		// The phase length is drawn between the two values getHitBox gives for this phase,
		// converted from fixed point.
		phaseTimer = RandomUtil.nextInt(FixedMath.toInt(this.getHitBox(phase)[0]),
				FixedMath.toInt(this.getHitBox(phase)[1]));
	}

	/**
	 * Picking asks the zone each frame and moves to Holding once a slot is assigned, or to Resting
	 * when time runs out; Holding frees its slot on timeout or leaving the screen; Resting returns
	 * to Picking.
	 */
	public final void updatePhase() {
		switch (this.phase) {
		case 0:
			if (phaseTimer != 0) {
				getZone().addItem(this);
				if (digitSlot != -1) {
					setPhase(1);
				}
			} else {
				setPhase(2);
			}
			break;
		case 1:
			if (this.phaseTimer == 0 || this.isOutOfBounds()) {
				this.releaseDigitSlot();
				this.setPhase(2);
			}
			break;
		case 2:
			if (phaseTimer == 0) {
				setPhase(0);
			}
		}

		phaseTimer--;
	}

	public final void releaseDigitSlot() {
		if (digitSlot != -1) {
			getZone().clearSlot(this.digitSlot);
			digitSlot = -1;
		}
	}

	/**
	 * Bounds are inclusive: a balloon at exactly x = screenWidth is still inside.
	 */
	public final boolean isOutOfBounds() {
		int[] screen;
		return !((screen = Vec2.vec2ToInts(getOrigin()))[0] >= 0
				&& screen[0] <= MainCanvas.screenWidth
				&& screen[1] >= 0
				&& screen[1] <= MainCanvas.screenHeight);
	}
}
