final public class Encoder {

	/* The low n bits set. */
	public static int encodeCount(int n) {
		// In Java 1 << 32 wraps to 1, so 32 and above return all bits set.
		return n >= 32 ? -1 : (1 << n) - 1;
	}

	/* Bit i set for each true entry. */
	public static int encodeFlags(boolean[] flags) {
		int bits = 0;
		for (int i = 0; i < flags.length; i++) {
			if(flags[i]) {
				// An index of 32 or more wraps onto a lower bit, because the shift count is taken
				// mod 32.
				bits |= 1 << i;
			}
		}
		return bits;
	}
}
