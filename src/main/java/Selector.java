/**
 * Lets the player pick one of ten balloon slots with digit keys and steer the cannon toward it
 * before firing. addItem stores a balloon in the first free slot after a random start, wrapping
 * around, and records the slot on it. update clears every slot and the selection. While not
 * dragging, updateVelocity selects an occupied slot on a new digit: under isActiveMode(7) the
 * offset jumps straight to it, otherwise offset2 becomes a direction of magnitude one fixed unit
 * toward it. Repeating the selected digit adds offset2 to velocity; otherwise velocity is damped.
 * Once a slot is selected and no key is held, advanceTick fires when both velocity components are
 * at most a quarter unit, then clears the selection.
 */
public final class Selector extends CannonScene {
	public Selector(Context scene){
		super(scene);
		instance = this;
	}

	public final void loadSprite(){
		super.cannonSprite = GameController.instance.createSprite(20);
	}
	
	public final void update(){
		super.update();
		Vec2.setComponents(offset2,0,0);
		for(int i=0;i<slots.length;i++){
			clearSlot(i);
		}
		selected=-1;
		dragging=false;
	}
	
	public final void advanceTick() {
		moveAndClamp();
		
		if(selected!=-1 && MainCanvas.lastKey==0) {
			dragging=true;
			if(FixedMath.abs(velocity[0])>FixedMath.toFixed(1)/4 || FixedMath.abs(velocity[1])>FixedMath.toFixed(1)/4) return;
			fire();
			selected=-1;
			dragging=false;
			Vec2.setComponents(offset2,0,0);
		}
	}

	public final void updateVelocity() {
			boolean keepVelocity=false;
		if( !dragging && MainCanvas.lastKey!=0 && MainCanvas.lastKey>='0' && MainCanvas.lastKey<='9') {
			int i=MainCanvas.lastKey - '0';
			if(i!=selected){
				if(!isSlotFree(i)) {
					selected=i;
					int[] slotPos=slotPosition(selected);
					if(GameController.instance.isActiveMode(7)){
						Vec2.copyInto(offset,slotPos);
						Vec2.setComponents(velocity, 0, 0);
					} else {
						Vec2.setComponents(offset2, slotPos[0] - offset[0], slotPos[1] - offset[1]);
						int m = Vec2.magnitude(offset2);
						int speed = FixedMath.toFixed(1);
						offset2[0] = FixedMath.div( FixedMath.mul(offset2[0], speed), m);
						offset2[1] = FixedMath.div( FixedMath.mul(offset2[1], speed), m);
					}
				}
			}else{
				Vec2.addInto(velocity, offset2);
				keepVelocity=true;
			}
		}
		if(!keepVelocity){
			velocity[0] = damp(velocity[0]);
			velocity[1] = damp(velocity[1]);
		}
	}

	public final void clearSlot(int i){slots[i]=null;}
	public final boolean isSlotFree(int i){return slots[i]==null;}
	public final int[] slotPosition(int i){return slots[i].getOrigin();}
	
	
	
	public final void addItem(Balloon balloon) {
		int i = RandomUtil.nextInt(0, slots.length);
		for (int j = 0; j < slots.length; j++) {
			int s = (i + j) % slots.length;
			if (isSlotFree(s) ) {
				slots[s] = balloon;
				slots[s].digitSlot=s;
				break;
			}
		}
	}
	
	public boolean dragging;
	public int selected=-1;
	public Balloon[] slots = new Balloon[10];
	public int[] offset2=Vec2.newVec2();
	public static Selector instance;
}
