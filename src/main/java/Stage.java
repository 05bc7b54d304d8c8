/*
 * Stage builds its actors and moves them frame by frame. start marks the stage active and runs
 * update, then spawns actors only if none exist yet. The actor class it creates depends on
 * GameController.gameType. tick advances the spawn animation and every actor. On an active still
 * stage it also counts ticks up to the item's delay and then wakes one idle actor. The accessors
 * read either the stage's item or the level data tables indexed by type, always from whatever
 * level the controller holds at call time.
 */
import javax.microedition.lcdui.Graphics;

// A group of targets built from one item of the level (GameData.BonusItem):
// its anchor, its actors, and the slots, paths and timings its kind reads
// from the object and back data. Tracks move their actors along a path.
public class Stage {
	public int type;
	public int index;
	public int[] origin;
	public boolean active;
	public Actor[] actors;
	public Animation spawned;
	public int popTimer;

	public Stage(int kind) {
		this.type = kind;
	}

	public final GameData getData() {
		// This is read through the controller singleton on every call, so a Stage follows
		// whichever level is loaded at that moment.
		return GameController.instance.levelData;
	}

	public final GameData.BonusItem item() {
		return getData().getBonus(index);
	}

	public void reset() {
		// The anchor comes from the item's values, and the pop countdown restarts.
		origin = Vec2.copyVec2(item().values);
		popTimer = 0;
	}

	public final void start() {
		active = true;
		update();
		// Actors are spawned only when none exist, so calling start again keeps the existing ones
		// and their states.
		if (actors == null) {
			spawn(getPhase(), slotCount());
		}
	}

	public final void stop() {
		active = false;
	}

	public void update() {
	}

	// Every frame: the actors move, and a still stage raises one idle actor
	// at random every `delay` ticks.
	public void tick() {
		if (spawned != null) {
			spawned.advanceFrame();
		}
		for (int i = 0; actors != null && i < actors.length; i++) {
			if (actors[i] != null) {
				actors[i].update();
			}
		}
		// popTimer advances only for an active stage with direction 0 and actors; with a delay of
		// 30, one actor wakes every 30 ticks.
		if (active && getDirection() == 0 && actors != null && ++popTimer >= item().delay) {
			popTimer = 0;
			// The scan starts at a random index and wraps around; with 4 actors and first 2 it
			// checks 2, 3, 0, 1. If none is idle, nothing wakes, but the timer has already been
			// reset.
			int first = RandomUtil.nextInt(0, actors.length);
			for (int i = 0; i < actors.length; i++) {
				Actor actor = actors[(first + i) % actors.length];
				if (actor != null && actor.isIdle()) {
					actor.activate();
					break;
				}
			}
		}
	}

	public void paint(Graphics g) {
		drawBackground(g);
		drawForeground(g);
	}

	public final void drawBackground(Graphics g) {
		if (spawned != null) {
			MainCanvas.resetClip(g);
			// The origin is in fixed point and is converted to pixels for drawing.
			spawned.drawFrame(g, FixedMath.toInt(origin[0]), FixedMath.toInt(origin[1]));
		}
	}

	public final void drawForeground(Graphics g) {
		for (int i = 0; actors != null && i < actors.length; i++) {
			if (actors[i] != null) {
				actors[i].paint(g);
			}
		}
	}

	public final void spawn(int state, int count) {
		// This replaces the whole array, creating one actor for each index from 0 to count minus
		// 1.
		actors = new Actor[count];
		for (int i = 0; i < count; i++) {
			switch (GameController.gameType) {
			case GameController.GAME_EGGTOSS:
			case GameController.GAME_RINGTOSS:
				actors[i] = new ThrowActor(this, state, i);
				break;
			case GameController.GAME_BALLOONPOP:
				actors[i] = new Balloon(this, state, i);
				break;
			default:
				actors[i] = new Ring(this, state, i);
				break;
			}
		}
	}

	public final int slotCount() {
		// Path kind 0 with at least one path segment uses the segment count; any other case uses
		// the number of regions for this type.
		if (getPathType() == 0 && getSegments() > 0) {
			return getSegments();
		}
		return getData().objectRegions[type].length;
	}

	public final int remaining() {
		int count = 0;
		// Only non-null actors that are active are counted, so the result is 0 when there are no
		// actors.
		for (int i = 0; actors != null && i < actors.length; i++) {
			if (actors[i] != null && actors[i].active) {
				count++;
			}
		}
		return count;
	}

	public final int getPhase() {
		return type;
	}

	public final int startPosition() {
		return item().start;
	}

	public final int getTimerValue() {
		return item().duration;
	}

	public final short[] getSpawnIds() {
		return item().spawnIds;
	}

	public final int[] pointAt(int a) {
		return getData().objectOffsets[type][a];
	}

	public final int getRadius() {
		return getData().objectOffsets[type].length;
	}

	public final int getLength() {
		return getData().objectCounts[type];
	}

	public int[] positionAt(int i) {
		return getData().objectRegions[type][i];
	}

	public final int[] getParentOffset(int i) {
		return getData().objectCollisions[type][i];
	}

	public final byte[] getSpawnTable() {
		return getData().objectTypes[type];
	}

	public final int getSegments() {
		return getData().objectPaths[type].length;
	}

	public final int getPathType() {
		return item().subKind;
	}

	public final int getSpeed() {
		// Speed and fall come from the item as whole numbers and are returned in fixed point.
		return FixedMath.toFixed(item().speed);
	}

	public final int getDirection() {
		return item().direction;
	}

	public final boolean isRadial() {
		return item().radial != 0;
	}

	public final boolean isBonusStage() {
		// The result is true if the item's own flag is set or a field-wide bonus is running.
		return item().bonus != 0 || GameField.instance.bonusActive;
	}

	public final int getMaxPower() {
		return FixedMath.toFixed(item().fall);
	}

	public final int[] getCounters() {
		// A new two-element array is built on each call.
		return new int[] { item().countA, item().countB };
	}
}
