/**
 * A Track whose advance, in phase 10, reverses step when offset leaves 0 to screen height. In
 * phase 7 it deactivates actors beyond three quarters of the screen width and resets once hits
 * reach five.
 */
public final class TossRound extends Track {
	
	public TossRound(int index) {
		super(index);
	}

	public final void update() {
		super.update();
	}
		
	public final void tick() {
		super.tick();
	}
	
	public final void advance() {
		super.advance();
		if (getPhase() == 10) {
			if (offset > FixedMath.toFixed(MainCanvas.screenHeight) || offset < 0) {
				step = -step;
			}
		}
		if (getPhase() == 7) {
			for (int i = 0; i < actors.length; i++) {
				if (actors[i].getPosition()[0] > (FixedMath.toFixed(MainCanvas.screenWidth)*3)/4) {
					actors[i].deactivate();
				}
			}
			if (this.hits >= 5) {
				hits = 0;
				this.reset();
			}
		}
	}
}
