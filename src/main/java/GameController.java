/*
 * Drives one mini-game from loading to result. advanceScript() is called repeatedly, stepping by
 * 2, and at fixed steps it queues a sound, loads level data, the animation set and the scene, then
 * starts the round; startRound() fills ammo and the countdown from the level tables. Each tick
 * handleInput() calls updateRound(), which moves the scene, stage and popups and runs the
 * countdown and power-up timer, while render() draws them. The constructor publishes the instance
 * in a static field that scenes and projectiles use to create sprites, so it must exist before
 * they are built.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs a mini-game round: loading, scoring, power-ups and the countdown.
 */
public final class GameController {

	public static int gameType;
	public static final int GAME_EGGTOSS = 0;
	public static final int GAME_RINGTOSS = 1;
	public static final int GAME_BALLOONPOP = 2;
	public static final int GAME_BBGUN = 3;
	public static final int GAME_SHOOTDISKS = 4;

	public int scriptStep;
	public int stars;
	public int levelStep = -1;

	public String[] animationPaths = { "/egg_toss.ani", "/ring_toss.ani",
			"/balloon_pop.ani", "/bb_gun.ani", "/shoot_disks.ani" };
	public Actor pickedItem;
	private int activeMode = -1;
	/**
	 * Indexed by item type id; pickItem sets entries and resetCollected clears all of them at each
	 * round start.
	 */
	public boolean[] collected = new boolean[20];
	public CountdownTimer modeTimer = new CountdownTimer();
	public CountdownTimer countdown = new CountdownTimer();
	public Vector effects = new Vector();
	public boolean paused;
	public int multiplier = 1;
	public Scene scene;
	public GameData levelData;
	public AnimationLoader animations;
	/**
	 * Index 0 is the score that is added to and tested against goals; index 1 is the value drawn,
	 * moved along by Popup.stepPair every tick.
	 */
	public int[] totalScore = Popup.newPair();
	public int[] roundScore = Popup.newPair();
	public Context stage;
	public int bannerTicks;
	public static GameController instance;
	public boolean ended;

	public GameController() {
		instance = this;
		levelData = new GameData();
	}
	
	public final boolean advanceScript() {
		switch (scriptStep) {
		default:
			break;
		case 0:
			MainCanvas.instance.setPendingSound(0 + gameType, 1,
					1);
			break;
		case 10:
			// The ended flag skips the three loading steps once a round has started, until
			// releaseScene clears it.
			if (!ended) {
				levelData.loadLevel(gameType);
			}
			break;
		case 30:
			if (!ended) {
				loadAnimation(gameType);
			}
			break;
		case 50:
			if (!ended) {
				loadScene(gameType);
			}
			break;
		case 70:
			ended = true;
			startRound();
			break;
		}
		// Starting from 0 with steps of 2, the script finishes on the 52nd call when scriptStep
		// reaches 104; the cases at 10, 30, 50 and 70 are only hit when scriptStep stays even.
		scriptStep += 2;
		return (scriptStep >= 104);
	}
	
	public final void loadScene(int index) {
		levelData.currentLevel = 0;
		Popup.fillPair(totalScore, 0);
		// An index outside the five game types leaves stage and scene as they were.
		switch (index) {
		default:
			break;
		case GameController.GAME_EGGTOSS:
			stage = new GameField();
			scene = new ThrowScene(stage);
			break;
		case GameController.GAME_RINGTOSS:
			stage = new GameField();
			scene = new ThrowScene(stage);
			break;
		case GameController.GAME_BALLOONPOP:
			stage = new GameField();
			scene = new Selector(stage);
			break;
		case GameController.GAME_BBGUN:
			stage = new GameField();
			scene = new CannonScene(stage);
			break;
		case GameController.GAME_SHOOTDISKS:
			stage = new GameField();
			scene = new CannonScene(stage);
			break;
		}
	}
	
	public final void releaseScene() {
		if (stage != null) {
			stage.dispose();
			stage = null;
			Context.current = null;
		}
		scene = null;
		if (animations != null) {
			animations.release();
			animations = null;
			GameMIDlet.collectGarbage();
		}
		ended = false;
	}
	
	public final void startRound() {
		paused = false;
		// Needs the stage and scene built by loadScene; ammo and seconds come from the current
		// level's entries in the level tables.
		stage.releaseSprites();
		stage.onEnter();
		clearEffects();
		scene.ammo = levelData.levelAmmo[levelData.currentLevel];
		scene.update();
		this.countdown.setSeconds(this.levelData.levelSeconds[this.levelData.currentLevel]);
		// Once the round is over, updateRound counts this down by one per tick, and isTimeUp
		// reports true when it reaches zero.
		bannerTicks = MainCanvas.toFrames(1);

		resetCollected();
	}
	
	public final void handleInput() {
		if (MainCanvas.debugMode) {
			// Debug keys force a pass: the score is set to the level threshold and the countdown
			// to zero, which ends the round at the next isRoundOver check.
			if (MainCanvas.isKeyDown(4096)) {
				levelStep = 0;
				roundScore[0] = levelData.thresholdScores[levelData.currentLevel];
				stage.onSelect();
				this.countdown.setSeconds(0);
			} else if (MainCanvas.isKeyDown(8192)) {
				levelStep = 1;
				roundScore[0] = levelData.thresholdScores[levelData.currentLevel];
				stage.onSelect();
				this.countdown.setSeconds(0);
			}
		}
		updateRound();
	}
	
	public final void render(Graphics g) {
		stage.drawStage(g);
		renderEffects(g);
		Image img = null;
		int imageWidth = 0;
		GameMIDlet.drawText(1, ""+roundScore[1], 10, 10 - BitmapFont.glyphAdvanceOf(1)/2, (short)0x0);
		// Below 30 seconds the low-time digit strip is used; each strip holds 11 equal cells, so
		// one cell is the image width divided by 11.
		img = (countdown.getSeconds() < 30 ? GameMIDlet.lowTimeDigitsImage :  GameMIDlet.digitsImage);
		imageWidth = img.getWidth()/11;
		
		GameMIDlet.drawNumber(img, countdown.getMinutes(), 2,
				MainCanvas.screenWidth - 10 - imageWidth*3,
				10 - img.getHeight()/2,
				0, 11, true);
		GameMIDlet.drawNumber(img, -1, 1,
				MainCanvas.screenWidth - 10 - imageWidth*2,
				10 - img.getHeight()/2,
				0, 11, false);
		GameMIDlet.drawNumber(img, countdown.getSecondsPart(), 2,
				MainCanvas.screenWidth - 10,
				10 - img.getHeight()/2,
				0, 11, true);
		if (!isRoundOver()) {
			// blink the power-up text
			if (activeMode != -1 && MainCanvas.frameCount % 16 < 10) {
				String[] lines = levelData.getBonusLines(activeMode);
				if (lines != null) {
					for (int k = 0; k < lines.length; k++) {
						GameMIDlet.drawCenteredText(0, lines[k],
								10 + k * BitmapFont.glyphAdvanceOf(0) - BitmapFont.glyphAdvanceOf(0)/2,
								(short)0x0);
					}
				}
			}
		}
		if (isRoundOver()) {
			GameMIDlet.drawCenteredText(0, TextTable.getLabel(countdown.isExpired() ? 83 : 84), MainCanvas.screenHeight/2, (short)0x0);
		}
	}
	
	public final void loadAnimation(int index) {
		animations = MainCanvas.loadAnimations(animationPaths[index]);
	}
	
	public final Animation createSprite(int index) {
		return new Animation(animations, index);
	}
	
	public final void resetCollected() {
		for (int i = 0; i < collected.length; i++) {
			collected[i] = false;
		}
		pickedItem = null;
		activeMode = -1;
		multiplier = 1;
	}
	
	public final boolean canSelect(int typeID) {
		// An item is selectable only if it is the level's target bonus or has flag 2; bonus-range
		// items are also refused once collected, or while a mode is active or another bonus item
		// is held.
		if (typeID != levelData.getTargetBonus() && levelData.getFlag(typeID) != 2) {
			return false;
		}
		if (Slots.isBonusRange(typeID)) {
			if (collected[typeID]) {
				return false;
			} else if (activeMode != -1 || pickedItem != null) {
				return false;
			}
		}
		return true;
	}

	public final boolean isCurrentTarget(int typeID) {
		if (typeID == levelData.getTargetBonus() && !collected[typeID]) {
			return true;
		}
		return false;
	}
	
	public final void pickItem(Actor item) {
		int typeID = Slots.fromSpecial(item.getCurrentCell());
		collected[typeID] = true;
		// Holding a bonus item blocks every other bonus item in canSelect until resetCollected
		// runs.
		if (Slots.isBonusRange(typeID)) {
			pickedItem = item;
		}
	}
	
	public final boolean isActiveMode(int i) {
		if (activeMode == i) {
			return true;
		}
		return false;
	}
	
	public final void setActiveMode(int slotIndex) {
		// Slots 6 and 8 start no mode and no timer.
		if (slotIndex == 6 || slotIndex == 8) {
			return;
		}
		activeMode = slotIndex;
		switch (slotIndex) {
		case 0:
			multiplier = 2;
			break;
		case 9:
			GameField.instance.reset();
			break;
		case 1:
			multiplier = 3;
			break;
		case 2:
			multiplier = 5;
			break;
		default:
			break;
		}
		// Slot 4 runs 25 seconds and every other accepted slot runs 15.
		modeTimer.setSeconds(slotIndex == 4 ? 25 : 15);
	}
	
	public final void endMode() {
		// Called once per running tick; on expiry, modes 0 to 2 restore the multiplier to 1 and
		// mode 9 finishes the field effect.
		modeTimer.tick();
		if (activeMode != -1 && modeTimer.isExpired()) {
			switch (activeMode) {
			case 0:
			case 1:
			case 2:
				multiplier = 1;
				break;
			case 9:
				GameField.instance.finish();
				break;
			default:
				break;
			}
			activeMode = -1;
		}
	}

	public final void clearEffects() {
		effects.removeAllElements();
		Popup.fillPair(roundScore, 0);
	}
	
	public final int getTicketsWon() {
		// Integer division drops the remainder, so 2999 points earn 2 tickets.
		return roundScore[0]/1000;
	}
	
	public final void addEffect(int value, int x, int y) {
		Popup effect = new Popup(value, x, y);
		effects.addElement(effect);
		// A value with a bonus score adds to the real score; any other value is read as a power-up
		// slot.
		if (Popup.bonusScore(value) != 0) {
			roundScore[0] += Popup.bonusScore(effect.value);
		} else {
			setActiveMode(Slots.toIndex(value));
		}
	}
	
	public final void updateEffects() {
		for (int i = 0; i < effects.size(); i++) {
			Popup eff = (Popup)effects.elementAt(i);
			if (eff.alive) {
				eff.tick();
			} else {
				// Decrementing i re-reads the index that the next element shifted into, so no
				// popup is skipped.
				effects.removeElementAt(i--);
			}
		}
	}

	public final void renderEffects(Graphics g) {
		MainCanvas.resetClip(g);
		for (int i = 0; i < effects.size(); i++) {
			Popup eff = (Popup)effects.elementAt(i);
			eff.paint(g);
		}
	}

	public final void resetTimers() {
		countdown.pause();
		modeTimer.pause();
	}
	
	public final boolean isRoundOver() {
		// A round also ends early when the scene has nothing left, the stage is complete and no
		// field effect is still running.
		if (countdown.isExpired() || (isSceneFinished() && (GameField.instance == null || !GameField.instance.hasActiveEffect()))) {
			return true;
		}
		return false;
	}
	
	public final boolean isSceneFinished() {
		if (scene.isEmpty() && stage.isComplete()) {
			return true;
		}
		return false;
	}

	public final boolean hasMetGoal() {
		// Both the score threshold and the stage progress goal of the current level must be met.
		if (roundScore[0] >= levelData.thresholdScores[levelData.currentLevel] && stage.getProgress() >= levelData.accuracyGoals[levelData.currentLevel]) {
			return true;
		}
		return false;
	}

	public final boolean isTimeUp() {
		if (bannerTicks == 0) {
			return true;
		}
		return false;
	}

	public static final boolean intersects(int[] a, int[] b) {
		// Rectangles are {x, y, width, height} and touching edges count: {0,0,10,10} and
		// {10,0,5,5} intersect because 10 >= 10.
		return (a[0] <= (b[0] + b[2]) && (a[0] + a[2]) >= b[0] && a[1] <= (b[1] + b[3]) && (a[1] + a[3]) >= b[1]);
	}

	public static final boolean isWithinRange(int[] a, int r1, int[] b, int r2) {
		// Compares the squared distance with the squared radius sum to avoid a square root;
		// circles that only touch do not count.
		if (Vec2.sumOfSquares(a[0] - b[0], a[1] - b[1]) < FixedMath.square(r1 + r2)) {
			return true;
		}
		return false;
	}

	public final void updateRound() {
		if (isRoundOver()) {
			bannerTicks--;
		} else {
			scene.advanceTick();
			stage.onUpdate();
			updateEffects();
			// Modes 3 and 4 freeze the countdown for as long as they last.
			if (isActiveMode(3) || isActiveMode(4)) {
				countdown.pause();
			} else {
				countdown.tick();
			}
			endMode();
		}
		Popup.stepPair(roundScore);
		
	}
}
