/**
 * Counts down a millisecond budget by wall-clock time, subtracting the time that passes between
 * successive tick calls while running and clamping at zero. The first tick after construction or a
 * pause only records the clock, so paused time is never charged. pause ticks once to bank the
 * elapsed time before stopping. The remainder is read as whole seconds or mm:ss text.
 */
public final class CountdownTimer {
	public long remainingMillis;
	public long lastTickMillis = -1L;
	public boolean running;

	public final void setSeconds(int seconds) {
		this.remainingMillis = seconds * 1000;
	}

	public final void tick() {
		long now = System.currentTimeMillis();
		if (!this.running) {
			this.lastTickMillis = now;
			this.running = true;
		} else {
			this.remainingMillis = this.remainingMillis - (now - this.lastTickMillis);
			this.lastTickMillis = now;
			if (this.remainingMillis < 0L) {
				this.remainingMillis = 0L;
			}

		}
	}

	public final void pause() {
		this.tick();
		this.running = false;
	}

	public final boolean isExpired() {
		return this.remainingMillis <= 0L;
	}

	public final int getSeconds() {
		return (int) this.remainingMillis / 1000;
	}

	public final String toString() {
		return formatTime(this.getSeconds());
	}

	/**
	 * Pads both fields to two digits: 125 gives 2 minutes and 5 seconds, printed as 02:05; minutes
	 * of 100 or more print all their digits.
	 */
	public static final String formatTime(int seconds) {
		int minutes = seconds / 60;
		seconds %= 60;
		StringBuffer buffer = new StringBuffer();
		buffer.append(minutes < 10 ? "0" + minutes : minutes + "");
		buffer.append(":");
		buffer.append(seconds < 10 ? "0" + seconds : seconds + "");
		return buffer.toString();
	}

	public final int getMinutes() {
		return this.getSeconds() / 60;
	}

	public final int getSecondsPart() {
		return this.getSeconds() % 60;
	}
}
