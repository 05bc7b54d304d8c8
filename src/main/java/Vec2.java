/**
 * Two-component fixed-point vectors stored as int[2], with FixedMath doing the arithmetic and
 * toFixed and toInt converting whole numbers. Creation helpers return new arrays, while copyInto,
 * addInto, setComponents and rotate write into the caller's array; copyInto and addInto loop over
 * the destination's length. rotate applies the 2-D rotation matrix from a cos and sin, copying v
 * first so the second component uses the original first one. spin repeats rotate with a fixed cos
 * and sin pair 2 * |dir| times, negating sin for negative dir. magnitude is the square root of the
 * summed squares, and newVec3 and vec3Of build three-component arrays.
 */
public final class Vec2 {
	
	public static final int[] newVec2(){return new int[2];}
	public static final int[] copyVec2(int[] v){int[] r=newVec2();copyInto(r,v);return r;}
	public static final int[] vec2Of(int a,int b){int[] r=newVec2();r[0]=a;r[1]=b;return r;}
	public static final int[] vec2FromInts(int x, int y){return vec2Of(FixedMath.toFixed(x), FixedMath.toFixed(y));}
	public static final int[] vec2ToInts(int[]v) { return vec2Of(FixedMath.toInt(v[0]), FixedMath.toInt(v[1])); }
	public static final void copyInto(int[] dst, int[] src){for(int i=0;i<dst.length;i++){dst[i]=src[i];}}
	public static final void setComponents(int[] v, int x, int y) { v[0] = x; v[1] = y; }

	public static final int[] add(int[]a,int[]b){int[]r=new int[a.length];for(int i=0;i<a.length;i++){r[i]=FixedMath.add(a[i],b[i]);}return r;}
	public static final void addInto(int[]d,int[]a){for(int i=0;i<d.length;i++){d[i]=FixedMath.add(d[i],a[i]);}}
	public static final int magnitude(int[]v){return magnitudeOf(v[0],v[1]);}
	public static final int magnitudeOf(int x,int y){return FixedMath.sqrt(sumOfSquares(x,y));}
	public static final int sumOfSquares(int x,int y){return FixedMath.square(x)+FixedMath.square(y);}
	// Rotation by (cosTheta, sinTheta) about origin; argument order (cos, sin).
	public static final void rotate(int[]v,int cosTheta, int sinTheta){
		int[]tmp=copyVec2(v);
		v[0]=FixedMath.mul(cosTheta,tmp[0])-FixedMath.mul(sinTheta,tmp[1]);
		v[1]=FixedMath.mul(sinTheta,tmp[0])+FixedMath.mul(cosTheta,tmp[1]);
	}
	// Rotates by a small fixed step, twice per unit of dir; the sign of dir picks the direction.
	public static final void spin(int[]v,final int dir){ if( dir == 0 ) return; int cos = 4096; int sin = 36; int count = Math.abs( 2*dir ); for( int i=0; i < count ; i++ ) { if( dir < 0 ) { rotate(v,cos,-sin); } else { rotate(v,cos,sin); } } }

	public static final int[] newVec3(){return new int[3];}
	public static final int[] vec3Of(int a,int b,int c){int[] r=newVec3();r[0]=a;r[1]=b;r[2]=c; return r; }
}
