/*
 * Floating score text that rises as it ages. tick grows lifetime until it passes 20 and then
 * clears alive. paint draws, in font 3 centred on the screen position and lifted by lifetime
 * pixels, either the bonus lines for a zero score or "+score".
 */
import javax.microedition.lcdui.Graphics;

public final class Popup {
	public Popup(int value,int x,int y){
		this.value=value;
		this.screenX=x;
		this.screenY=y;
		alive=true;
	}
	public final void tick(){
		if( lifetime > 20 ){
			alive=false;
		} else{
			lifetime+=2;
		}
	}
	public final void paint(Graphics g){
		if(bonusScore(value)==0  ) {
			String[] texts=getData().getBonusLines(Slots.fromSpecial(value));
			if(texts==null) return;
			for(int i=0;i<texts.length;i++){
				GameMIDlet.drawText(3,texts[i],  screenX - BitmapFont.stringWidth(3,texts[i] )/2 ,
						  screenY - (BitmapFont.glyphAdvanceOf(3) )/2 +i*BitmapFont.glyphAdvanceOf(3) - lifetime, (short) 0);
			}
		} else {

			final String text = "+"+bonusScore( value );
			GameMIDlet.drawText(3,text,  screenX - BitmapFont.stringWidth(3, text)/2 ,
							screenY- (BitmapFont.glyphAdvanceOf(3) )/2  - lifetime, (short) 0);
		}
	}
	
	public static final int bonusScore(int value) {
		int v=-1;
		if(Slots.isSpecial(value)) {
			value=Slots.fromSpecial(value);
			if(!Slots.isBonusRange(value)) {
				v=Slots.bonusSlot(value); 
			}
		}else {
			v=value;
		}

		// A special value in the bonus range leaves v at -1 and scores 0, which selects the text
		// lines in paint; otherwise v 2 with multiplier 3 gives 900.
		return (v+1)*GameController.instance.multiplier*100;
	}
	
	public static final GameData getData(){
		return GameController.instance.levelData;
	}
	
	
	public int value,lifetime;
		public int screenX,screenY;
	public boolean alive;

	public static final int[] newPair(){return new int[2];}
	public static final void fillPair(int[] pair, int lo){ pair[0]=lo; pair[1]=lo; }
	/**
	 * Raises pair[1] by 55 per call, capped at pair[0]: from 0 toward 120 it goes 55, 110, 120.
	 */
	public static final void stepPair(int[] pair){ pair[1]=stepTo(pair[1],pair[0]); }
		public static final int stepTo(int value,int limit){return stepUpBy( value, limit , 55 );}
		public static final int stepUpBy(int value,int limit,int step){if((step+=value)>limit)step=limit;return step;}
	}
