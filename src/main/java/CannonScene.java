/*
 * Moves an aim point around the screen with the direction keys. On the fire key it launches a
 * projectile that climbs straight up from below the screen to that point. update() re-centres the
 * aim and stops it at round start, and advanceTick() runs each tick, accelerating, damping and
 * clamping the aim before checking for a shot. fire() spends one ammo, rebuilds the inherited
 * point list with tracePath() and hands that list and its count to a new Projectile added to the
 * owner context.
 */
import javax.microedition.lcdui.Graphics;

public class CannonScene extends Scene {
	public int[] velocity = Vec2.newVec2();
	public Animation cannonSprite;
	public int gravity = FixedMath.toFixed(2);

	public CannonScene(Context context) {
		super(context);
		// The launch point sits at mid-width, 20 pixels below the bottom edge, so shots enter from
		// off screen, while the aim starts at the screen centre.
		Vec2.copyInto(position, new int[] { FixedMath.toFixed(MainCanvas.screenWidth / 2), FixedMath.toFixed(MainCanvas.screenHeight + 20) });
		Vec2.setComponents(offset, FixedMath.toFixed(MainCanvas.screenWidth / 2), FixedMath.toFixed(MainCanvas.screenHeight / 2));
		loadSprite();
	}
	
	public void loadSprite() {
		cannonSprite = GameController.instance.createSprite(28);
	}
	
	public void update() {
		Vec2.setComponents(offset, FixedMath.toFixed(MainCanvas.screenWidth / 2), FixedMath.toFixed(MainCanvas.screenHeight / 2));
		Vec2.setComponents(velocity, 0, 0);
	}
	
	public void advanceTick() {
		cannonSprite.advanceFrame();
		moveAndClamp();
		if (MainCanvas.isKeyDown(256)) {
			fire();
			MainCanvas.clearKeys();
		}
	}
	
	public void render(Graphics g) {
		MainCanvas.resetClip(g);
		cannonSprite.drawFrame(g, FixedMath.toInt(offset[0]), FixedMath.toInt(offset[1]));
		drawAmmo(g);
	}
	
	public final void moveAndClamp() {
		updateVelocity();
		offset[0] += velocity[0];
		offset[1] += velocity[1];
		// Zeroing the velocity on a clamped axis keeps the aim from building up speed while
		// pressed against an edge.
		if (offset[0] < 0) {
			offset[0] = 0;
			velocity[0] = 0;
		} else if (offset[0] > FixedMath.toFixed(MainCanvas.screenWidth)) {
			offset[0] = FixedMath.toFixed(MainCanvas.screenWidth);
			velocity[0] = 0;
		}
		if (offset[1] < 0) {
			offset[1] = 0;
			velocity[1] = 0;
		} else if (offset[1] > FixedMath.toFixed(MainCanvas.screenHeight)) {
			offset[1] = FixedMath.toFixed(MainCanvas.screenHeight);
			velocity[1] = 0;
		}
	}
	
	public void updateVelocity() {
		// Keys 32768, 65536, 131072 and 262144 each appear in one vertical and one horizontal
		// test, so each of them moves the aim on both axes at once.
		if (MainCanvas.isKeyDown(1) || MainCanvas.isKeyDown(32768) || MainCanvas.isKeyDown(65536)) {
			velocity[1] -= gravity;
		} else if (MainCanvas.isKeyDown(2) || MainCanvas.isKeyDown(131072)
				|| MainCanvas.isKeyDown(262144)) {
			velocity[1] += gravity;
		} else {
			velocity[1] = damp(velocity[1]);
		}
		if (MainCanvas.isKeyDown(4) || MainCanvas.isKeyDown(32768) || MainCanvas.isKeyDown(131072)) {
			velocity[0] -= gravity;
		} else if (MainCanvas.isKeyDown(8) || MainCanvas.isKeyDown(65536) || MainCanvas.isKeyDown(262144)) {
			velocity[0] += gravity;
		} else {
			velocity[0] = damp(velocity[0]);
		}
	}
	
	/**
	 * Integer division truncates toward zero, so an idle axis slows to a full stop: 10 becomes 8,
	 * then 6, 4, 3, 2, 1, 0, and -1 becomes 0.
	 */
	public final int damp(int veloc) {
		return veloc * 4 / 5;
	}
	
	public final void fire() {
		if (ammo <= 0) {
			return;
		}
		ammo--;
		reset();
		tracePath();
		Projectile projectile = new Projectile(GameController.gameType, history,
				historyIndex);
		owner.addItem(projectile);
	}
	
	public final void tracePath() {
		// Points run from the launch height up to the aim in steps of 20 pixels, and the do-while
		// always adds the start; from y 140 to an aim at 95 this gives 140, 120, 100, then the
		// loop stops at 80 and 95 is added as the last point.
		int[] localPos = new int[] { offset[0], position[1] };
		final int[] end = offset;
		int[] diff = new int[]{ 0, FixedMath.toFixed(-20) };
		int[] pos = Vec2.copyVec2(localPos);
		do {
			addPoint(pos);
			Vec2.addInto(pos, diff);
		} while (pos[1] >= end[1]);
		pos[1] = end[1];
		addPoint(pos);
	}
}
