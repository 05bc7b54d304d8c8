/*
 * A balloon-game stage that draws its two layers and, on each update, spawns actors according to
 * its current phase.
 */
import javax.microedition.lcdui.Graphics;

public final class BalloonRound extends Track {
	public BalloonRound(int index) {
		super(index);
	}

	public final void tick() {
		super.tick();
	}

	public final void paint(Graphics g) {
		drawBackground(g);
		drawForeground(g);
	}

	public final int getKind() {
		return 1;
	}

	/**
	 * Phase 0 spawns a wave sized by the first counter and stays active; phases 2, 3 and 4 switch
	 * the stage off after acting.
	 */
	public final void update() {
		super.update();
		if (getPhase() == 0) {
			if (getCounters()[0] > 0) {
				spawn(0, getCounters()[0]);
			}
			return;
		} else if (getPhase() == 2) {
			spawn(getPhase(), 8);
			active = false;
			return;
		} else if (getPhase() == 3) {
			active = false;
			return;
		} else if (getPhase() == 4){
			spawn(4,3);
			active = false;
		}
	}
}
