import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The field of a round: its stages, the shots in flight and their hit tests.
public abstract class Context {
	public static Context current;
	public Stage[] stages;
	public Animation mainAnimation;
	public Vector projectiles = new Vector();
	public int shots;
	public int hits;

	public Context() {
		current = this;
	}

	public final GameData getData() {
		return GameController.instance.levelData;
	}

	public final void addItem(Projectile projectile) {
		projectiles.addElement(projectile);
		shots++;
	}

	public void onEnter() {
		projectiles.removeAllElements();
		shots = hits = 0;
	}

	// Moves the stages and the shots; a shot that reaches its end is tested
	// against every actor, and the first one hit takes it.
	public void onUpdate() {
		for (int i = 0; stages != null && i < stages.length; i++) {
			if (stages[i] != null) {
				stages[i].tick();
			}
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Projectile projectile = (Projectile) projectiles.elementAt(i);
			projectile.update();
			if (projectile.isFinished()) {
				projectile.finished = hitActor(projectile);
				if (projectile.finished) {
					hits++;
				}
				projectile.prepareSprite();
			}
			if (projectile.isPathDone() && !projectile.visible) {
				projectiles.removeElementAt(i--);
			}
		}
	}

	private boolean hitActor(Projectile projectile) {
		Stage[] list = stages;
		for (int i = 0; list != null && i < list.length; i++) {
			Actor[] actors = list[i] == null ? null : list[i].actors;
			for (int j = 0; actors != null && j < actors.length; j++) {
				if (actors[j] != null && actors[j].hitTest(projectile)) {
					actors[j].onHit(projectile);
					return true;
				}
			}
		}
		return false;
	}

	public void render(Graphics g) {
		if (mainAnimation != null) {
			MainCanvas.resetClip(g);
			mainAnimation.drawFrame(g, 0, 0);
			mainAnimation.advanceFrame();
		}
	}

	public final void drawStage(Graphics g) {
		render(g);
		for (int i = 0; stages != null && i < stages.length; i++) {
			if (stages[i] != null) {
				stages[i].paint(g);
			}
		}
		for (int i = 0; i < projectiles.size(); i++) {
			((Projectile) projectiles.elementAt(i)).render(g);
		}
		GameController.instance.scene.render(g);
	}

	public abstract void releaseSprites();

	public abstract void dispose();

	public final boolean isComplete() {
		return projectiles.isEmpty();
	}

	// Accuracy in percent: shots that hit, of the shots fired.
	public final int getProgress() {
		return shots == 0 ? 0 : hits * 100 / shots;
	}

	// Debug end of a round: counts as a perfect one.
	public final void onSelect() {
		shots = hits = 1;
	}
}
