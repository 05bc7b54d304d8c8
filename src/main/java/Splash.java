// The platform splash that may cover the canvas: this build has none, so it is
// never active and the game's own splash screen (GameScreen state 13) shows.
public final class Splash {
	public static boolean active = false;

	public static final boolean isBusy() {
		return active;
	}

	public static final void paintSplash() {
	}

	public static final void resize(int width, int height) {
		MainCanvas.screenWidth = width;
		MainCanvas.screenHeight = height;
	}
}
