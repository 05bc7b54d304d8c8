/*
 * Fixed point arithmetic on ints. A value carries SHIFT fractional bits, so
 * toFixed(n) is n << SHIFT and toInt rounds and divides back.
 */
public abstract class FixedMath {

	// Constants
	private static int SHIFT = 12;
	private static int ONE = (1 << SHIFT);
	private static int FRAC_MASK = (1 << SHIFT) - 1;
	private static int PI = 12868;
	
	private static int[] POWERS = { ONE, 0x00002b7e, 0x0000763a, 0x0001415e, 0x00036994 };

	// Conversion functions
	public final static int toInt(int a) {
		int pre = round(a, 0);
		return pre / ONE;
	}

	public final static int toFixed(int a) {
		// Convert from int
		return (a << SHIFT);
	}

	public final static int max(int a, int b) {
		return (a >= b ? a : b);
	}

	public final static int round(int num, int decimal) {
		int divisor = 10;
		for (int i = 0; i < decimal; i++) {
			divisor *= 10;
		}
		int localCorrect = div(toFixed(5), toFixed(divisor));
		if (num < 0) {
			localCorrect = -localCorrect;
		}
		return num + localCorrect;
	}

	// Mathematical functions
	public final static int mul(int a, int b) {
		int aneg = 0;
		int current_shift = SHIFT;
		int current_mask = FRAC_MASK;
		int ah, al, bh, bl;
		int result, res_of_lower;

		// Optimise for case where the inputs have no fractional part
		if ((a & current_mask) == 0) {
			result = (a >> current_shift) * b;
			return result;
		}

		if ((b & current_mask) == 0) {
			result = (b >> current_shift) * a;
			return result;
		}

		if ((a < 0 && b > 0) || (a > 0 && b < 0)) {
			aneg = 1;
		}
		// Convert each number to positive
		if (a < 0) {
			a = -a;
		}
		if (b < 0) {
			b = -b;
		}

		// Drop precision until both inputs fit below the shifted range.
		while (max(a, b) >= (1 << (31 - current_shift))) {
			a >>= 1;
			b >>= 1;
			current_mask >>= 1;
			current_shift--;
		}

		ah = a >> current_shift;
		al = (a & current_mask);
		bh = b >> current_shift;
		bl = (b & current_mask);

		result = ((ah * bh << current_shift));
		res_of_lower = (al * bl >> current_shift);
		result += res_of_lower + ((a & ~current_mask) * bl >> current_shift);
		result += ((al & current_mask) * (b & ~current_mask)) >> current_shift;

		// Restore the precision dropped above
		result <<= (SHIFT - current_shift);

		if (result < 0) {
			throw new ArithmeticException("mul Overflow");
		}
		if (aneg != 0) {
			return -result;
		} else {
			return result;
		}
	}

	public final static int div(int a, int b) {
		int aneg = 0;
		int current_shift = SHIFT;
		int c;
		if (b == ONE) {
			return a;
		}
		if ((b & FRAC_MASK) == 0) {
			if (b >> current_shift == 0) {
				throw new ArithmeticException("div by zero");
			}
			return a / (b >> current_shift);
		}
		if ((a < 0 && b > 0) || (a > 0 && b < 0)) {
			aneg = 1;
		}

		// Convert each number to positive
		if (a < 0) {
			a = -a;
		}
		if (b < 0) {
			b = -b;
		}

		// Drop precision until both inputs fit below the shifted range.
		while (max(a, b) >= (1 << (31 - current_shift))) {
			a >>= 1;
			b >>= 1;
			current_shift--;
		}

		c = (a << current_shift) / b;
		c <<= SHIFT - current_shift;

		if (aneg != 0) {
			return -c;
		} else {
			return c;
		}
	}

	public final static int add(int a, int b) {
		return a + b;
	}

	public final static int abs(int a) {
		if (a < 0) {
			a = -a;
		}
		return a;
	}

	public final static int square(int a) {
		return mul(a, a);
	}

	// Maths functions
	public final static int sqrtIterate(int n, int iterations) {
		int x0, xn = 0;
		int i = 0;
		if (n < 0) {
			throw new ArithmeticException("Bad Input");
		}
		if (n == 0) {
			return 0;
		}

		/*
		 * Newton iteration: x_k+1 = ( x_k + a / x_k ) / 2
		 */

		x0 = (n + ONE) >> 1;
		xn = x0;

		for (i = 0; i < iterations; i++) {
			xn += div(n, xn);
			xn = xn >> 1;
		}
		if (xn < 0) {
			throw new ArithmeticException("sqrt Overflow");
		}
		return xn;
	}

	public final static int sqrt(int a) {
		return sqrtIterate(a, 16);
	}
}
