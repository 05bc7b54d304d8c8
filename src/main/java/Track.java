/*
 * Moves a stage's actors along a straight or radial track by shifting one fixed-point offset each
 * tick. update creates the first spawn sprite without looping. For path type 0 with several
 * segments, it spaces actors trackLength / segments apart. It also sets step from the direction: 1
 * moves forward, 2 backward, 3 forward along y. Actor i sits at offset plus i * scale, wrapped
 * into the track length. advance reactivates the first actor whose next step crosses the start
 * position, counts it in hits, then moves the offset. reset puts the offset back at the start
 * position and clears hits.
 */
import javax.microedition.lcdui.Graphics;

public class Track extends Stage {

	public Track(int stageId){
		super(stageId);
	}
	

	public void update(){
		super.update();
		
		if(getSpawnIds().length != 0) {
			spawned = GameController.instance.createSprite(getSpawnIds()[0]);
			spawned.loops = false;
		}
		
		if (getPathType() == 0) {
			if (getSegments() > 0 && getSegments() > 1) {
				scale = trackLength() / getSegments();
			}
		}
		
		if (getDirection() == 1) {
			step = getSpeed();
		} else if (getDirection() == 2){
			step = -getSpeed();
		} else if (getDirection() == 3){
			step = getSpeed();
			reversed = true;
		}
	}
	
	private int scaledIndex(int i){
		return i*scale;
	}
	
	public final int[] positionAt(int i){
		
		if(getPathType()>0) return super.positionAt(i);
		
		return computeOffset(scaledIndex(i));
	}
			
	public final int angleAt(int i){
		return FixedMath.toInt(wrapIndex(scaledIndex(i)));
	}
	
	private int wrapIndex(int i){
		int m = (offset+i)%trackLength();
		// Java's % keeps the dividend's sign, so a negative sum is brought back into range: -5
		// with length 100 gives 95.
		if(m<0){
			m+=trackLength();
		}
		return m;
	}
	
	private int[] computeOffset(int i) {
        int[] pos = Vec2.newVec2();
        if(trackLength()==0) return pos;
        int m = wrapIndex(i);
        
		if (isRadial()) {
			int a = FixedMath.toInt(m);
			Vec2.setComponents( pos, pointAt(a)[ 0 ], pointAt(a)[ 1 ] ); 

            if (a > getRadius() - 56 ) {
				int x0 = pointAt(getRadius() - 1)[0];
				pos[0] = -(x0 - pos[0]);
			}
		} else {
			if (reversed)
				pos[1] = m;
			else
				pos[0] = m;

			if (pos[0] > FixedMath.toFixed(350)) {
				pos[0]-=trackLength();
			}
		}
		return pos;
	}
	
	public void tick() {
		if (active && getDirection() != 0) {
			advance();
		}
		super.tick();
	}

	public void paint(Graphics g) {
		super.paint(g);
	}

	
	public void advance(){
		for( int i = 0 ; i < actors.length ; i++ ) if(actors[i]!=null && passesThrough(i,startPosition())) {
			actors[i].deactivate();
			actors[i].activate();
			hits++;
			break;
		}
		offset+=step;
	}
	
	private boolean passesThrough(int i, int x){
		
		int n =  wrapIndex(scaledIndex(i));
		int m =  wrapIndex(scaledIndex(i)+step);
		int p =  FixedMath.toFixed(x);
		if(p<0) p+=trackLength();
		
		boolean passes = false;
		if(getDirection()==1){
			passes = (m>p)&& (n<=p);
		} else if(getDirection()==2){
			passes = (m<p) && (n>=p);
		}
		return passes;
	}
	
	public final int trackLength(){
		if(isRadial()){
			 return FixedMath.toFixed(getRadius());
		}
		return getLength();
	}
	
	public final void reset(){
		super.reset();
		offset=FixedMath.toFixed(startPosition());
		hits=0;
	}
	
	public int scale;
	public boolean reversed;
	public int offset;
	public int step;
	public int hits;	
}
