/*
 * A Ring is an Actor drawn as a ring sprite with the content of its cell, raised or lowered by a
 * fixed-point offset. update moves it between three modes. Mode 0 brings power back up to the
 * maximum. Mode 2 shows it and counts down, and is the only mode that accepts hits. Mode 4 flies
 * it off with a growing step until it can deactivate. On bonus stages a top ring owns a child Ring
 * placed at a parent offset. While splitting is set, enable calls and hits go to the child, and
 * hitting the child clears splitting and enables the parent. State 9 is handled apart: one sprite
 * whose hits are graded by distance. The static sprite arrays filled by loadSprites serve drawRing
 * and drawSlot.
 */
import javax.microedition.lcdui.Graphics;

public final class Ring extends Actor {	
	/**
	 * Only 0, 2 and 4 have behaviour in setMode and update.
	 */
	public int mode;
	/**
	 * Fixed-point vertical offset added to y in getOrigin and paint. It is kept between 0 and
	 * getMaxCharge.
	 */
	public int power;
	public final static int chargeRate = FixedMath.toFixed(10);

	public int angle;
	/**
	 * In mode 4, charge grows by chargeStep each update, and chargeStep starts at fixed -8 and
	 * rises by fixed 2. In fixed units the steps run -8, -6, -4, and so on, so the ring first
	 * moves one way and then turns back.
	 */
	public int charge;
	public int chargeStep;
	
	public Ring parent;
	public Ring child;
	public boolean splitting;
	
	/**
	 * Frame index for the ring sprite. The slot content is drawn only at phase 2. A top ring
	 * starts there, and a child starts at 0 and climbs once its power is drained.
	 */
	public int phase;
	public int animFrame;
	
	public boolean inRange;
	
	public int hitLevel = 0;
	public int offset;
	
	/**
	 * hitRadii is indexed by the type from typeFor. typeTable maps plain cells 0 to 4 to a type.
	 */
	public static byte[] hitRadii = {20,17,12};
	public static byte[] typeTable = {0,1,1,2,2};
	
	/**
	 * State 9 only loads its single sprite. Other states pick a frame, create a child on bonus
	 * stages, and enable at once in state 5 or when the cell is the current target. When the ring
	 * has a child, the child is enabled instead.
	 */
	public Ring(Stage stage, int state, int index) {
		super(stage, state, index);		
		if(state == 9) {
			this.setupSprite();
		}
		else {
			this.setFrame(this.findFrame());
			
			if(stage.isBonusStage()) {
				this.splitting = true;
				this.child = new Ring(this);
			}
			
			this.active = true;		
			this.init();		
			
			if (state == 5) {
				this.enable();
			}
			
			if (Slots.isSpecial(this.getCurrentCell())) {
				int bonusType = Slots.fromSpecial(this.getCurrentCell());
				if (this.getEngine().isCurrentTarget(bonusType)) {
					if (this.hasChild()) {this.child.enable();}
					else{this.enable();}
				}
				GameController.instance.pickItem(this);
			}
		}
	}

	/**
	 * A child uses the state 0 tables at frame 0 and shares its parent's stage and index. Its
	 * position comes from getParentOffset.
	 */
	public Ring(Ring parent) {
		super(parent.stage, 0, parent.index);
		this.frame = 0;
		this.parent = parent;
		this.init();
	}
	
	public final boolean hasParent() {
		return (this.parent != null) ? true : false;
	}
	
	public final boolean hasChild() {
		return (this.child != null) ? true : false;
	}
	
	public final void init() {
		this.selectSprite();
		this.power = this.getMaxCharge();
		this.setMode(0);
	}
	
	public final void setupSprite() {
		this.sprite = loadSprite(this.getFrameTypes()[0]);
		this.sprite.loops = false;		
	}
	
	public final void selectSprite() {
		if (!this.hasParent()) {
			this.sprite = loadSprite(this.getFrameTypes()[this.frame]);
			this.sprite.loops = false;
		}
	}
	
	/**
	 * Mode 4 clears active and the controller pick only for a top ring, so a fired child does not
	 * affect its parent's registration.
	 */
	public final void setMode(int mode) {
		this.mode = mode;	
		switch (this.mode) {
			case 0:
				this.phase = this.hasParent() ? 0 : 2;
				this.charge = 0;
				this.chargeStep = FixedMath.toFixed(-8);
				if (!this.hasParent()) {
					this.sprite.setFrame(0);			
				}
				break;
			case 2:
				this.animFrame = 0;
				break;
			case 4:
				if (!this.hasParent()) {
					this.active = false;
					this.releaseOwner();
				}
				break;
		}
	}
		
	/**
	 * State 9 only resets its sprite. For a child in mode 2, power drains to 0, and only after
	 * that does phase step toward 2.
	 */
	public final void update() {		
		if (this.state == 9) {
			this.sprite.setFrame(0);
			return;
		}
		
		switch (this.mode) {
			case 0:
				if (this.power < this.getMaxCharge()) {
					this.power += chargeRate;
					if (this.power > this.getMaxCharge()) {
						this.power = this.getMaxCharge();
					}
				}
				break;
			case 2:
				if (!this.hasParent()) {	
					this.tickTimer();	
					// Power and angle are passed together to MenuScreen.easeArrayValue with a
					// target of 0, and both are read back from the array.
					int[] values = Vec2.vec2Of(this.power, this.angle);
					MenuScreen.easeArrayValue(values,0);
					this.power = values[0];
					this.angle = values[1];
				} 
				else {
                    if (power > 0) {
                        power -= chargeRate;
                        if (power < 0) {
                            power = 0;
                        }
                    }
					else {
						if (this.phase < 2) 
							this.phase++;
					}
				}
				break;
			case 4:
				// State 5 flies a full screen height, and other states fly the stage's maximum
				// power.
				int chargeLimit = this.state == 5 ? FixedMath.toFixed(MainCanvas.screenHeight) : super.stage.getMaxPower();				

				if (this.state == 4 || this.state == 8) {
					this.sprite.advanceFrame();
				}
				boolean shootable = false;
				if (this.charge < chargeLimit) {			
					this.charge+=chargeStep;
					chargeStep+=FixedMath.toFixed(2);
					if (++this.animFrame >= 6) {
						this.animFrame = 0;
					}
				}
				else {
					shootable = true;
				}
				
				// A child may deactivate as soon as it reaches the limit. A top ring must first
				// get its power back to the maximum, which starts once charge passes a quarter of
				// the limit.
				boolean deactivatable = this.hasParent() || this.power >= this.getMaxCharge();
				if (!this.hasParent() && charge > chargeLimit/4 && power < this.getMaxCharge()) {
					power += (chargeRate/2);
					this.sprite.setFrame(0);
					if (power > this.getMaxCharge()) {
						power = this.getMaxCharge();
						deactivatable = true;
					}
				}
				
				if (shootable && deactivatable) {
					this.power = this.getMaxCharge();
					this.deactivate();
					if (!this.hasParent() && this.hasChild()) {
						this.splitting = true;
					}
				}
				
				break;
		}

		if (this.hasChild()) {
			this.child.update();
		}
	}
		
	/**
	 * The sprite is drawn at the power offset. The ring is drawn at the charge offset while flying
	 * and at the power offset otherwise, so the two separate in mode 4.
	 */
	public final void paint(Graphics g) {	
		MainCanvas.resetClip(g);
		
		int[] npos = this.getPosition();
		int[] ints = Vec2.vec2ToInts(npos);
		if (this.sprite != null) {
			this.sprite.drawFrame(g, ints[0], ints[1]+FixedMath.toInt(this.power));
		}

		if (this.state != 9) {		
			int y = (this.mode == 4) ? FixedMath.toInt(this.charge) : FixedMath.toInt(this.power);
			
			Ring.drawRing(g, this.getCurrentCell(), this.phase, this.animFrame, ints[0], ints[1]+y);
		}
		if (this.hasChild()) this.child.paint(g);
	}
	
	/**
	 * While splitting, the child is shown instead of this ring. A top ring's countdown restarts in
	 * both cases.
	 */
	public final void enable() {
		if (this.splitting) {
			this.child.enable();
		}
		else {
			this.setMode(2);		
		}
		
		if (!this.hasParent()) {
			this.timer = this.stage.getTimerValue();
		}
	}
	
	public final void deactivate() {
		this.setMode(0);
		if (!this.hasParent()) {	
			this.active = false;
			this.releaseOwner();
		}
	}
	
	public final void fire() {
		this.setMode(4);
	}
	
	/**
	 * Idle only when this ring is in mode 0 and, if it has a child, the child is idle too.
	 */
	public final boolean isIdle() {
		if (this.hasChild()) {
			if(this.child.isIdle() && this.mode == 0) 
				return true;
			else
				return false;
		}
		else {
			if (this.mode == 0) 
				return true;
			else 
				return false;
		}
	}
	
	public final int[] getOrigin() {
		int[] position = this.getPosition();
		return Vec2.vec2Of(position[0], position[1] + power);
	}
	
	public final int[] getPosition() {
		if (this.state == 9) {
			return super.stage.origin;
		}
		
		int[] offset = this.hasParent() ? super.stage.getParentOffset(this.index) : super.stage.positionAt(this.index);	
		return Vec2.add(super.stage.origin, offset);
	}
	
	/**
	 * State 9 stores the graded level for onHit to use. Otherwise a splitting ring tests its child
	 * first and runs the child's onHit on a hit. Then only mode 2 rings within 20 pixels of the
	 * screen edges count. Their squared distance to the projectile target is compared with
	 * FixedMath.toFixed(r*r); radius 12 gives toFixed(144).
	 */
	public final boolean hitTest(Projectile projectile) {
		if(this.state == 9) {
			this.hitLevel = getHitLevel(projectile);
			if (this.hitLevel > 0) {
				return true;
			}
			return false;
		}
		
		this.inRange = false;
		boolean valid = false;
		
		if (this.splitting && (valid |= child.hitTest(projectile))) {
			child.onHit(projectile);
			return valid;
		}

		if (this.mode != 2) return false;
		
		int[] origin = this.getOrigin();
		if (origin[0] < FixedMath.toFixed(-20)  || origin[0] > FixedMath.toFixed(MainCanvas.screenWidth+20)) return false;
	
		int[] blob = projectile.target;
		int distance = Vec2.sumOfSquares(origin[0] - blob[0], origin[1] - blob[1]);
		this.inRange = distance < FixedMath.toFixed(this.getHitRadius()*this.getHitRadius());
		
		valid |= this.inRange;
		return valid;
	}
	
	/**
	 * Relies on hitTest having just set inRange or hitLevel for the same projectile. A child hit
	 * hands display back to its parent.
	 */
	public final void onHit(Projectile projectile) {
		if(this.state == 9) {
			this.sprite.setFrame(this.hitLevel);
			this.placeAt(hitLevel-1);
			return;
		}
		
		if (this.inRange) {
			this.fire();
			
			if (this.hasParent()) {
				this.parent.splitting = false;
				this.parent.enable();
			}
			
			this.placeAtCurrent();
		}
	}
	
	/**
	 * The thresholds shrink, so the level counts the nested circles that contain the target and
	 * stops at the first miss. Example: inside 48 but not 22 gives 2.
	 */
	public final int getHitLevel(Projectile projectile) {
		int[] levelW = {75,48,22};
		
		int[] origin = this.getOrigin();
		if (origin[1] < FixedMath.toFixed(-100)  || origin[1] > FixedMath.toFixed(MainCanvas.screenWidth+100)) return 0;
		
		int[] blob = projectile.target;
		int distance = Vec2.sumOfSquares(origin[0] - blob[0], origin[1] - blob[1]);
		
		int lvl = 0;
		
		for (int i = 0; i < levelW.length; i++) {
			if (distance < FixedMath.toFixed(levelW[i]*levelW[i])) {
				lvl = i+1;
			}
			else
				break;
		}
		
		return lvl;
	}
	
	/**
	 * A child's maximum is the negated y of its parent offset, which places its resting point back
	 * at the parent's position. A top ring uses its box height.
	 */
	public final int getMaxCharge() {
		if (this.hasParent()) {
			return -super.stage.getParentOffset(this.index)[1];
		}
		else 
			return this.getHeight();
	}
	
	public final int getHitRadius() {
		return hitRadiusFor(typeFor(this.getCurrentCell()));
	}
	
	public final static int hitRadiusFor(int ringType) {
		return hitRadii[ringType];
	}
	
	/**
	 * Every special cell maps to type 2.
	 */
	public final static int typeFor(int cell) {
		if (Slots.isSpecial(cell)) {
			return 2;
		}
		else {
			return typeTable[cell];
		}
	}
	
	/**
	 * Ring sprites come from animations 0 to 2 and ball sprites from 3 to 7. Bonus sprites come
	 * from the listed indices. The last call keeps no reference to its result.
	 */
	public final static void loadSprites() {
		ringSprites = new Animation[Ring.hitRadii.length];
		for (int i = 0; i < ringSprites.length; i++) {
			ringSprites[i] = loadSprite(Ring.RING_SPR_POS+i);
		}		
			
		ballSprites = new Animation[Ring.typeTable.length];
		for (int i = 0; i < ballSprites.length; i++) {
			ballSprites[i] = loadSprite(Ring.BALL_SPR_POS+i);
		}
		
		bonusSprites = new Animation[5];
		int[] get = {29,30,31,34,35};
		for (int i = 0; i < bonusSprites.length; i++) {
			bonusSprites[i] = loadSprite(get[i]);
		}
		
		loadSprite(33);
	}
	
	public final static void unloadSprites() {
		if (ringSprites == null) return;
		for (int i = 0; i < ringSprites.length; i++) {
			ringSprites[i] = null;
		}

		ringSprites = null;
		
		for (int i = 0; i < ballSprites.length; i++) {
			ballSprites[i] = null;
		}
	
		ballSprites = null;
		
		for (int i = 0; i < bonusSprites.length; i++) {
			bonusSprites[i] = null;
		}
		
		bonusSprites = null;
	}
	
	/**
	 * The slot content is drawn only when the ring frame is 2.
	 */
	public final static void drawRing(Graphics g, int cell, int ringModifier, int slotModifier, int x, int y) {
		Animation sprite = ringSprites[typeFor(cell)];
		sprite.setFrame(ringModifier);
		sprite.drawFrame(g, x, y);
		
		if (ringModifier == 2)
			Ring.drawSlot(g, cell, slotModifier, x, y);
	}
	
	/**
	 * Bonus types in range use bonusSprites, which has five entries, so higher types draw nothing.
	 * Other special types map through Slots.bonusSlot, and plain cells index ballSprites directly.
	 */
	public final static void drawSlot(Graphics g, int cell, int slotModifier, int x, int y) {
		Animation sprite = null;
		
		if (Slots.isSpecial(cell)) {
			int bonusType = Slots.fromSpecial(cell);
			if (Slots.isBonusRange(bonusType)) {
				if (bonusType >= bonusSprites.length) return; // dont bother, dont crash
				sprite = bonusSprites[bonusType];
			}
			else {
				sprite = ballSprites[Slots.bonusSlot(bonusType)];
			}
		}
		else {
			sprite = ballSprites[cell];
		}
		
		if(sprite.getFrameCount() > 1) {
			sprite.setFrame(slotModifier);
		}
		
		sprite.drawFrame(g,x,y);
	}

	public static Animation[] ringSprites;
	public static Animation[] ballSprites;
	public static Animation[] bonusSprites;
	
	public static final int RING_SPR_POS = 0;
	public static final int BALL_SPR_POS = 3;
	
}
