/*
 * A shot that walks a precomputed list of fixed-point points and then lands at its target. The
 * point-list constructor takes the first point as start and point mid - 1 as target, and copies
 * the first mid points. Each update() advances the path index by frameStep and maps progress onto
 * the sprite frames. render() draws at the current point, or at the target once the path is done,
 * and prepareSprite() swaps in a landing animation or hides the shot by game type and finished
 * flag.
 */
import javax.microedition.lcdui.Graphics;

public final class Projectile {
	public int state;
	public boolean visible = true;
	public boolean finished;
	public int[] position = Vec2.newVec2();
	public int[] target = Vec2.newVec2();
	public Animation sprite;
	public int width;
	public int height;
	public int[][] path;
	public int pathLength = 0;
	public int frame = 0;
	public int frameStep = 1;

	public Projectile(int type, int[] source, int[] dest) {
		Vec2.copyInto(position, source);
		Vec2.copyInto(target, dest);
		setState(type);
	}

	public Projectile(int type, int[][] points, int mid) {
		this(type, points[0], points[mid-1]);
		setPath(points, mid);
	}

	public final void setState(int type) {
		state = type;
		switch (type) {
		case GameController.GAME_EGGTOSS:
			sprite = GameController.instance.createSprite(28);
			frameStep = 10;
			break;
		case GameController.GAME_RINGTOSS:
			sprite = GameController.instance.createSprite(18);
			frameStep = 10;
			break;
		case GameController.GAME_BALLOONPOP:
			sprite = GameController.instance.createSprite(0);
			frameStep = 1;
			break;
		case GameController.GAME_BBGUN:
			sprite = GameController.instance.createSprite(38);
			frameStep = 1;
			break;
		case GameController.GAME_SHOOTDISKS:
			sprite = GameController.instance.createSprite(9);
			frameStep = 1;
			break;
		default:
			break;
		}
		// Sizes follow the static GameController.gameType rather than the type argument, and are
		// stored in fixed point.
		width = FixedMath.toFixed(getBaseWidth());
		height = FixedMath.toFixed(getBaseHeight());
	}

	public static final int getBaseWidth() {
		int w = 0;
		switch (GameController.gameType) {
		case GameController.GAME_EGGTOSS:
			w = 10;
			break;
		case GameController.GAME_RINGTOSS:
			w = 40;
			break;
		case GameController.GAME_BALLOONPOP:
		case GameController.GAME_BBGUN:
		case GameController.GAME_SHOOTDISKS:
			w = 10;
			break;
		default:
			break;
		}
		return w;
	}

	public static final int getBaseHeight() {
		int h = 0;
		switch (GameController.gameType) {
		case GameController.GAME_EGGTOSS:
			h = 20;
			break;
		case GameController.GAME_RINGTOSS:
			h = 30;
			break;
		case GameController.GAME_BALLOONPOP:
		case GameController.GAME_BBGUN:
		case GameController.GAME_SHOOTDISKS:
			h = 10;
			break;
		default:
			break;
		}
		return h;
	}

	public final void update() {
		advanceFrame();
		switch (state) {
		case GameController.GAME_EGGTOSS:
			// Once the path is done, egg and ring shots play their sprite onward and hide when it
			// reports finished.
			if (isPathDone()) {
				sprite.advanceFrame();
				if (sprite.finished) {
					visible = false;
				}
			} else {
				// Path progress is scaled onto sprite frames: with 8 frames and 25 points, index
				// 20 gives 20 * 8 / 25 = 6.
				int f = frame * sprite.getFrameCount() / pathLength;
				if (f < sprite.getFrameCount()) {
					sprite.setFrame(f);
				}
			}
			break;
		case GameController.GAME_RINGTOSS:
			if (isPathDone()) {
				sprite.advanceFrame();
				if (sprite.finished) {
					visible = false;
				}
			} else {
				int f = frame * sprite.getFrameCount() / pathLength;
				if (f < sprite.getFrameCount()) {
					sprite.setFrame(f);
				}
			}
			break;
		case GameController.GAME_BALLOONPOP:
			if (!isPathDone()) {
				int f = frame * sprite.getFrameCount() / pathLength;
				if (f < sprite.getFrameCount()) {
					sprite.setFrame(f);
				}
			}
			break;
		case GameController.GAME_BBGUN:
		case GameController.GAME_SHOOTDISKS:
			if (!isPathDone()) {
				int f = frame * sprite.getFrameCount() / pathLength;
				if (f < sprite.getFrameCount()) {
					sprite.setFrame(f);
				}
			}
			break;
		default:
			break;
		}
	}

	public final void render(Graphics g) {
		MainCanvas.resetClip(g);
		if (visible) {
			// currentPoint() is only read while the path is not done, since path[pathLength] would
			// be out of range.
			sprite.drawFrame(g, FixedMath.toInt(isPathDone() ? target[0] : currentPoint()[0]), FixedMath.toInt(isPathDone() ? target[1] : currentPoint()[1]));
		}
		if (MainCanvas.debugMode) {
			g.setColor(0xFF0000);
			g.setStrokeStyle(Graphics.DOTTED);
			// In debug mode this outlines the hit area, centred on the target.
			g.drawArc(FixedMath.toInt(target[0] - width / 2), FixedMath.toInt(target[1] - height / 2), FixedMath.toInt(width),
					FixedMath.toInt(height), 0, 360);
			g.setStrokeStyle(Graphics.SOLID);
		}
	}

	public final int[] getBounds() {
		// Same {x, y, width, height} layout that GameController.intersects expects, centred on the
		// target.
		return new int[] { target[0] - width / 2, target[1] - height / 2, width,
				height };
	}

	public final void setPath(int[][] points, int mid) {
		path = new int[mid][2];
		for (int i = 0; i < mid; i++) {
			addPathPoint(points[i]);
		}
		pathLength = mid;
	}

	private void addPathPoint(int[] vec2) {
		// pathLength serves as the write cursor, so setPath relies on it starting at 0.
		Vec2.copyInto(path[pathLength], vec2);
		pathLength++;
	}

	private void advanceFrame() {
		final int last = frame;
		frame += frameStep;
		// stop on the last point first, then step past the end
		if (frame > pathLength - 1) {
			// With 25 points and a step of 10 the index goes 0, 10, 20, then 24 where isAtEnd is
			// true, then 25 where isPathDone is true.
			frame = (last < pathLength - 1 ? pathLength - 1 : pathLength);
		}
	}

	public final boolean isPathDone() {
		if (frame >= pathLength) {
			return true;
		}
		return false;
	}

	public final boolean isAtEnd() {
		if (frame == pathLength-1) {
			return true;
		}
		return false;
	}

	public final boolean isFinished() {
		// Given advanceFrame, this is true only for the single tick the index rests on the last
		// point.
		return isAtEnd();
	}
	
	private int[] currentPoint() {
		return path[frame];
	}
	
	public final void prepareSprite() {
		switch (state) {
		// Egg shots that finished get a one-shot landing sprite and others hide; ring shots do the
		// reverse.
		case GameController.GAME_EGGTOSS:
			if (finished) {
				sprite = GameController.instance.createSprite(29);
				sprite.loops = false;
			} else {
				visible = false;
			}
			break;
		case GameController.GAME_RINGTOSS:
			if (finished) {
				visible = false;
			} else {
				sprite = GameController.instance.createSprite(36);
				sprite.loops = false;
			}
			break;
		case GameController.GAME_BALLOONPOP:
		case GameController.GAME_BBGUN:
		case GameController.GAME_SHOOTDISKS:
			visible = false;
			break;
		default:
			break;
		}
	}
}
