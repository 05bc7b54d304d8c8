/**
 * Cells of 10 and above are special and carry the bonus type cell minus 10, and lower cells are
 * plain. These helpers convert between the two, test ranges, map types 10 to 19 to a ball sprite
 * slot with -1 for any other type, and compare a value with 1000.
 */
public final class Slots {	
	public static final int toSpecialCell(int type){	
		return 10 + type;
	}
	
	public static final boolean isSpecial(int cell) {
		return cell >= 10 ? true : false;
	}

	public static final int fromSpecial(int cell){
		return cell - 10;
	}
	
	public static final boolean isBonusRange(int type) {
		return (type >= 0 && type < 10) ? true : false;
	}
	
	public static final boolean isSpecialRange(int cell) {
		return (cell >= 10 && cell < 20) ? true : false;
	}
	
	public static final int toIndex(int cell) {
		return Slots.fromSpecial(cell) - 0;
	}
	
	public static final int bonusSlot(int type) {
		switch(type){
			case 10: 
			case 11:	
			case 13: 
			case 14: 
			case 15: 
			case 16: 
			case 17: 
			case 18: return 4;
			case 12: return 2;
			case 19: return 3;
			default: return -1;
		}
	}
	
	public static final boolean isBelowLimit(int value) {
		return value < 1000 ? true : false;
	}
}
