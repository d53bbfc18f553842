package com.landavex.foundation.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class for the handling of bit fields (long). It allows reading and setting of specific individual bits.
 *
 */
public class LongBitFieldUtil {
	private LongBitFieldUtil() {
		// static util
	}

	/**
	 * Flag numbers here range over 0..63, so -1 cannot clash with a real one.
	 */
	public static final int NO_FLAG_SET = -1;

	/**
	 * Returns the number (0..n) of the first enabled flag (counting starts with lowest bit, the lowest flag has number 0). If no flag is set,
	 * NO_FLAG_SET is returned.
	 */
	public static int getFirstEnabledFlag(long flags) {
		for (int i = 0; i < Long.SIZE; i++) {
			// 1L keeps the shift in 64 bits; an int 1 << i would use the shift count modulo 32 and
			// test the wrong bit.
			long nextCheck = 1L << i;
			if ((flags & nextCheck) != 0L) {
				return i;
			}
		}
		return NO_FLAG_SET;
	}

	/**
	 * Returns an array with the numbers of the enabled flags (the numbers of the enabled bits). The flags are represented as numbers starting
	 * with 0, no matter which set bits they take in the flags param. If param flags is 0, an empty array is returned.
	 */
	public static int[] getAllEnabledFlags(long flags) {
		List<Integer> enabled = new ArrayList<Integer>(Long.SIZE);
		for (int i = 0; i < Long.SIZE; i++) {
			long nextCheck = 1L << i;
			if ((flags & nextCheck) != 0L) {
				// Numbers come out ascending, e.g. 0b1010L gives {1, 3}.
				enabled.add(i);
			}
		}
		int[] enabledAsInt = new int[enabled.size()];
		for (int i = 0; i < enabled.size(); i++) {
			enabledAsInt[i] = enabled.get(i);
		}
		return enabledAsInt;
	}

	/**
	 *
	 * @param flags The flags long (bitmask)
	 * @param flag The flag to check (needs to have exactly one bit set)
	 * @return Returns true if the given flag is set (enabled). It assumes that the flag has exactly one bit set. If 0 is passed as flag, false
	 *         will always be returned.
	 */
	public static boolean isFlagEnabled(long flags, long flag) {
		// If flag has several bits, this returns true when any one of them is set in flags.
		if ((flags & flag) != 0L) {
			return true;
		}
		return false;
	}

	/**
	 *
	 * @param flags the flags long (bitmask)
	 * @param flag the flag that should be enabled in the bitmask. It is assumed that exactly one bit of the mask is set.
	 * @return the new flags long, with the given flag enabled
	 */
	public static long enableFlag(long flags, long flag) {
		return flags | flag;
	}

	/**
	 *
	 * @param flags the flags long (bitmask)
	 * @param flag the flag that should be disabled in the bitmask. It is assumed that exactly one bit of the mask is set.
	 * @return the new flags long, with the given flag disabled
	 */
	public static long disableFlag(long flags, long flag) {
		// Clears every bit set in flag, e.g. disableFlag(0b1110L, 0b0100L) gives 0b1010L.
		return flags & ~flag;
	}
}
