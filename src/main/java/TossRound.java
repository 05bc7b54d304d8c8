public final class TossRound extends Track {
	
	public TossRound(int index) {
		super(index);
	}

	public final void update() {
		super.update();
	}
		
	public final void tick() {
		super.tick();
		if (getPhase() == 0) {
			this.sound.setVolume((this.airborne) ? 0 : 1);
		}
	}
	
	public final void advance() {
		super.advance();
		if (getPhase() == 10) {
			if (offset > FixedMath.toFixed(ScreenSize.screenHeight) || offset < 0) {
				step = -step;
			}
			this.bounce();
		}
		if (getPhase() == 7) {
			for (int i = 0; i < creatures.length; i++) {
				if (creatures[i].getPosition()[0] > (FixedMath.toFixed(ScreenSize.screenWidth)*3)/4) {
					creatures[i].deactivate();
				}
			}
			if (this.hits >= 5) {
				this.clearHits();
				this.reset();
				getEngine().loadScene(nextScene());
				airborne = false;
			}
		}
	}
}
