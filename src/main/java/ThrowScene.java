/*
 * Slides an aim point along the bottom with the left and right keys, charges a power bar while the
 * fire key is held and throws on release. The power sets how far above the aim the shot lands.
 * Each throw spends one ammo, syncs the aim into the inherited position and offset, builds the
 * path with travelTo and passes it to a new Projectile. update() re-centres the aim and clears the
 * charge at round start.
 */
import javax.microedition.lcdui.Graphics;

public final class ThrowScene extends Scene {
	public int power;
	public int powerStep;
	public int maxX = FixedMath.toFixed(MainCanvas.screenWidth);
	public int[] aimPos = Vec2.newVec2();
	public int moveStep = FixedMath.toFixed(8);
	public Animation backSprite;
	public Animation barSprite;
	public Animation frontSprite;
	public boolean charging;
	public static final int maxPower = FixedMath.toFixed(MainCanvas.screenHeight);

	public ThrowScene(Context context) {
		super(context);
		Vec2.setComponents(position, FixedMath.toFixed(MainCanvas.screenWidth / 2), FixedMath.toFixed(MainCanvas.screenHeight));
		loadSprites();
		aimPos[1] = FixedMath.toFixed(MainCanvas.screenHeight);
	}

	public final void loadSprites() {
		backSprite = GameController.instance.createSprite(30);
		barSprite = GameController.instance.createSprite(31);
		frontSprite = GameController.instance.createSprite(32);
	}

	public final void advanceTick() {
		moveAim();
		if (MainCanvas.isKeyDown(256)) {
			if (!charging) {
				startCharge();
			}
			updatePower();
		} else if (charging) {
			throwBall(offset);
			if (GameController.instance.isActiveMode(5)) {
				// two extra throws spread to either side of the aim point
				int inc = Math.abs(position[1] - offset[1]) / 8;
				int offsetX = (position[1] - offset[1]) * 1 / 3;
				throwBall(Vec2.vec2Of(
						offset[0] - offsetX, offset[1] + inc));
				throwBall(Vec2.vec2Of(
						offset[0] + offsetX, offset[1] + inc));
			}
			resetPower();
		}
	}

	public final void render(Graphics g) {
		MainCanvas.resetClip(g);
		backSprite.drawFrame(g, FixedMath.toInt(aimPos[0]), FixedMath.toInt(aimPos[1]));
		barSprite.drawFrame(g, 5, MainCanvas.screenHeight - 20);
		// The fill is 44 pixels at full power, scaled by power, so half power shows 22.
		int h = 44 * FixedMath.toInt(power) / FixedMath.toInt(maxPower);
		g.setClip(5, MainCanvas.screenHeight - 20 - h, 12, h);
		frontSprite.drawFrame(g, 5, MainCanvas.screenHeight - 20);
		MainCanvas.resetClip(g);
		drawAmmo(g);
	}

	public final void moveAim() {
		if (MainCanvas.isKeyDown(4)) {
			aimPos[0] -= moveStep;
			if (aimPos[0] < 0) {
				aimPos[0] = 0;
			}
		} else if (MainCanvas.isKeyDown(8)) {
			aimPos[0] += moveStep;
			if ((aimPos[0]) > maxX) {
				aimPos[0] = maxX;
			}
		}
	}

	public final void resetPower() {
		power = 0;
		powerStep = FixedMath.toFixed(20);
	}

	public final void updatePower() {
		// Power bounces between 0 and maxPower: with a 100-pixel screen it runs 20, 40, up to 100,
		// then the step flips and it falls back to 0.
		power += powerStep;
		if (power > maxPower) {
			power = maxPower;
		} else if (power < 0) {
			power = 0;
		}
		if (power <= 0 || power >= maxPower) {
			powerStep *= -1;
		}
	}

	public final void update() {
		aimPos[0] = maxX / 2;
		resetPower();
		charging = false;
	}

	public final void startCharge() {
		charging = true;
	}

	public final void throwBall(int[] target) {
		// Charging ends even when out of ammo, so a release with no ammo throws nothing.
		charging = false;
		if (ammo <= 0) {
			return;
		}
		ammo--;
		syncAim();
		reset();
		travelTo(1, 2, target);
		Projectile arrow =
				new Projectile(GameController.gameType,
						history, historyIndex);
		owner.addItem(arrow);
	}

	public final void syncAim() {
		position[0] = aimPos[0];
		offset[0] = aimPos[0];
		// The target y lies power above the aim, at most one full screen height.
		offset[1] = aimPos[1] - power;
	}
}
