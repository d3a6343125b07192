/* 16.16 fixed point. */
final public class FixedMath {

	public static int ratio(int a, int b) {
		// The widening to long keeps a << 16 from overflowing. For example, ratio(1, 2) is 32768,
		// one half. A b of zero throws.
		return (int) (((long) a << 16) / b);
	}

	/* The product a * b. */
	public static int multiply(int a, int b) {
		// Both arguments are 16.16. For example, 65536 * 131072 >> 16 gives 131072, that is 1
		// times 2.
		return (int) ((long) a * b >> 16);
	}
}
