/*
 * Holds a thrower's position, aim offset, ammo count, a wrapping tick and a fixed-size list of
 * points. travelTo fills that list with the screen points of one throw arc, and reset rewinds it
 * so the next arc starts at index 0. render only draws the ammo label, and only when Slots accepts
 * the count.
 */
import javax.microedition.lcdui.Graphics;

public class Scene {
	public Context owner;
	public int[] position = Vec2.newVec2();
	public int[] offset = Vec2.newVec2();
	public int ammo;
	public int tick;
	public int capacity = 500;
	/**
	 * Room for capacity points; addPoint writes at historyIndex and then advances it, and reset
	 * only rewinds the index without clearing old points.
	 */
	public int[][] history = new int[capacity][2];
	public int historyIndex = 0;

	public Scene(Context c) {
		owner = c;
	}

	public void update() {
	}

	public final boolean isEmpty() {
		return ammo == 0;
	}

	public void advanceTick() {
		tick++;
		// The tick counts 0 to 1023, then wraps back to 0.
		if (tick == 1024) {
			tick = 0;
		}
	}

	public void render(Graphics g) {
		drawAmmo(g);
	}

	public final void drawAmmo(Graphics g) {
		if (Slots.isBelowLimit(ammo)) {
			// The label goes at x 1, one glyph advance of font 3 plus one pixel above the bottom
			// of the screen.
			GameMIDlet.drawText(3, TextTable.getLabel(97) + ammo, 1,
					MainCanvas.screenHeight - BitmapFont.glyphAdvanceOf(3) - 1, (short) 0);
		}
	}

	public final void addPoint(int[] pos) {
		Vec2.copyInto(history[historyIndex], pos);
		historyIndex++;
	}

	public final void reset() {
		historyIndex = 0;
	}

	// Records an arc of points from the current position toward pos, stepping until the height drops below zero.
	public final void travelTo(int a, int b, int[] pos) {
		int[] current = Vec2.vec3Of(position[0], position[1], 0);
		int[] speed = Vec2.newVec3();

		int[] delta;
		int distance;
		if ((distance = Vec2.magnitude(delta = Vec2.vec2Of(pos[0] - position[0], pos[1] - position[1]))) == 0) {
			// no arc: the throw lands where it starts, on its start and end points
			addPoint(position);
			addPoint(pos);
			return;
		}

		// The peak height grows with distance in the ratio a/b; for example, distance 100 with a 1
		// and b 2 gives height 50.
		int height = distance * a / b;
		int horizontal = FixedMath.div(distance, FixedMath.sqrt(height));
		int vertical = FixedMath.div(FixedMath.mul(4 * height, horizontal), distance);
		speed[0] = FixedMath.div(FixedMath.mul(horizontal, delta[0]), distance);
		speed[1] = FixedMath.div(FixedMath.mul(horizontal, delta[1]), distance);
		speed[2] = vertical;

		// Each pass records x and y minus the height, so higher points draw further up. Speeds are
		// divided by the frames per second, so one pass moves one frame's worth; a 50 ms frame
		// interval gives 20 steps. The loop ends once the height falls below zero.
		while (current[2] >= 0) {
			int steps = 1000 / MainCanvas.getFrameInterval();
			addPoint(Vec2.vec2Of(current[0], current[1] - current[2]));
			current[0] += speed[0] / steps;
			current[1] += speed[1] / steps;
			current[2] += speed[2] / steps;
			// Gravity of 8, in fixed point per second, is taken off the vertical speed one frame's
			// share at a time.
			int gravity = FixedMath.toFixed(8);
			speed[2] -= gravity / steps;
		}

	}
}
