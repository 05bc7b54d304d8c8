/*
 * Each Actor fills one slot of a Stage at a given index, and its geometry and frame data come from
 * per-state tables in the level data held by the GameController singleton. activate clears any
 * pick this actor holds, then findFrame chooses a cell. If a cell is found, setFrame runs, a
 * countdown starts from the stage, and special cells are registered with the controller. tickTimer
 * then counts that countdown down and calls deactivate at zero. The empty methods are hooks that
 * subclasses override.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
	public Stage stage;
	
	public int index;
	public int state;
	public int frame;
	
	public boolean active;
	public boolean flipped;
	
	public Animation sprite;
	public int timer;
	
	public Actor (Stage stage, int state, int index) {
		this.stage = stage;
		this.index = index;
		this.setState(state);
	}
	
	public void init(){}
	
	public void setState(int newState) {
		this.state = newState;
	}
		
	/**
	 * Finds the first special cell, then scans from the last cell back to it. The first cell whose
	 * bonus type the engine can select is taken if it is the current target or wins a chance roll
	 * weighted by the level's bonus reward. Otherwise a random index is drawn from the plain cells
	 * in front. Example: a sequence of 4 with its first special at 2 tries 3 and 2, then
	 * RandomUtil.pick(0, 2). It returns -1 when the first cell is special and nothing was taken.
	 */
	public int findFrame() {
		int frameCount = this.getFrameSequence().length;
		int pickedFrame = -1;
		int pickedType = 0;
		
		int firstSpecial = -1;
		
		for (int i = 0; i < frameCount; i++) {
			if(Slots.isSpecial(getCell(i))) {
				firstSpecial = i;
				break;
			}
		}
		
		if (firstSpecial != -1) {
			for (int i = frameCount-1; i >= firstSpecial; i--) {
				int bonusType = Slots.fromSpecial(getCell(i));
				
				if (getEngine().canSelect(bonusType)) {
					if (getEngine().isCurrentTarget(bonusType)) {
						pickedFrame = i;
						break;
					}
					
					if (RandomUtil.chance(getLevel().getBonusReward(bonusType))) {
						pickedFrame = i;
						break;
					}
				}
			}		
		}
		
		if (pickedFrame == -1 && firstSpecial != 0) {
			pickedFrame = RandomUtil.pick(0, (firstSpecial == -1) ? frameCount : firstSpecial);
		}
		
		return pickedFrame;
	}
	
	/**
	 * The frame is stored before either hook runs, so onFrameChanged and updateSprite both see the
	 * new value.
	 */
	public final void setFrame(int newFrame) {
		this.frame = newFrame;
		this.onFrameChanged();
		this.updateSprite();	
	}
		
	public void onFrameChanged(){}
	
	public void updateSprite(){}	

	public void update(){}
	public void paint(Graphics g){}
	
	/**
	 * A timer of 0 means nothing is counting. Only the step from 1 to 0 calls deactivate, so it
	 * fires once per countdown.
	 */
	public final void tickTimer() {
		if (timer > 0) {
			timer--;
			if (timer == 0) {
				this.deactivate();
			}
		}
	}
	
	public final int getX(){return this.getBoxes()[0];}
	public final int getY(){return this.getBoxes()[1];}
	public final int getWidth(){return this.getBoxes()[2];}
	public final int getHeight(){return this.getBoxes()[3];}
	
	/**
	 * Adds the state's box offset to getOrigin, so subclasses that move their origin move their
	 * bounds too. Width and height pass through unchanged.
	 */
	public final int[] getBounds() {
		int[] origin = getOrigin();
		int x = origin[0] + getBoxes()[0];
		int y = origin[1] + getBoxes()[1];
		return new int[] {x,y,getBoxes()[2],getBoxes()[3]};
	}
	
	public int[] getPosition() {
		return Vec2.add(stage.origin, stage.positionAt(index));
	}
	
	public int[] getOrigin() {
		return this.getPosition();	
	}
	
	public boolean hitTest(Projectile projectile) {return false;}
	public void onHit(Projectile projectile){}
	
	/**
	 * The old pick is released first, so a frame that is no longer special does not stay
	 * registered with the controller. A result of -1 leaves the actor untouched.
	 */
	public void activate(){
		this.releaseOwner();
		int frame = this.findFrame();
		if (frame != -1) {
			this.setFrame(frame);
			this.active = true;
			this.enable();
			
			this.timer = stage.getTimerValue();
			
			if (Slots.isSpecial(this.getCurrentCell())) {
				GameController.instance.pickItem(this);
			}
		}
	}
	
	public void deactivate(){this.active = false;}
	public void enable(){this.active = true;}
	
	public void onReset(){}
	
	public boolean isHittable(){return false;}
	
	public boolean isIdle(){return true;}
	
	public final void releaseOwner() {
		if (GameController.instance.pickedItem == this) {
			GameController.instance.pickedItem = null;
		}
	}
		
	public final GameController getEngine() {
		return GameController.instance;
	}
	
	public final GameData getLevel() {
		return GameController.instance.levelData;
	}
	
	/**
	 * The entry is indexed by state, and index 0 to 3 give x, y, width and height, as the getters
	 * above read them.
	 */
	public final int[] getBoxes(){
		return this.getLevel().stageBounds[this.state];
	}
	
	public final byte [] getFrameTypes() {
		return this.getLevel().stageGroups[this.state];			
	}
	
	public final byte [] getFrameSequence() {
		return this.getLevel().stageTargets[this.state];
	}
	
	public final int[] getHitBox(int index) {
		return this.getLevel().stageSpawns[this.state][index];
	}
		
	/**
	 * Works on the result of Vec2.copyVec2 rather than on the level table entry. The x offset is
	 * negated when the actor is flipped, so hit boxes mirror around the actor's position.
	 */
	public final int[] getWorldHitBox(int index) {
		int[] localBox = Vec2.copyVec2(this.getHitBox(index));
		
		if (this.flipped) {
			localBox[0] *= -1;
		}
		
		int[] offset = this.getPosition();
		return Vec2.add(offset, localBox);
	}
	
	public int[] getZeroOffset() {
		return Vec2.newVec2();
	}
	
	/**
	 * Adds getZeroOffset to the origin and hands the integer result to the engine as an effect of
	 * the given kind.
	 */
	public final void placeAt(int value) {
		int[] origin = getOrigin();
		int[] effectPos = this.getZeroOffset();
		effectPos = Vec2.add(origin, effectPos);
		int[] ints = Vec2.vec2ToInts(effectPos);
		this.getEngine().addEffect(value, ints[0], ints[1]);				
	}
	
	public final void placeAtCurrent() {
		this.placeAt(this.getCurrentCell());
	}
	
	public final int getCurrentCell() {
		return this.getCell(this.frame); 
	}
	
	public final int getCell(int index) {
		return this.getFrameSequence()[index];
	}
	
	public final static Animation loadSprite(int animationIndex) {
		return GameController.instance.createSprite(animationIndex);
	}
	
}
