package com.landavex.foundation.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class for the handling of bit fields (int). It allows reading and setting of specific individual bits.
 *
 */
public final class IntBitFieldUtil
{
    private IntBitFieldUtil()
    {
        // static util
    }

    public static final int NO_FLAG_SET = -1;

    /**
     * Returns the number (0..n) of the first enabled flag (counting starts with lowest bit, the lowest flag has number 0). If no flag is set,
     * NO_FLAG_SET is returned.
     */
    public static int getFirstEnabledFlag(int flags)
    {
        // Scans from bit 0 upward, e.g. 0b1000 gives 3. Bit 31 is the sign bit, so a negative
        // value with no lower bits set gives 31.
        for (int i = 0; i < Integer.SIZE; i++)
        {
            int nextCheck = 1 << i;
            if ((flags & nextCheck) != 0)
            {
                return i;
            }
        }
        return NO_FLAG_SET;
    }

    /**
     * Returns an array with the numbers of the enabled flags (the numbers of the enabled bits). The flags are represented as numbers starting
     * with 0, no matter which set bits they take in the flags param. If param flags is 0, an empty array is returned.
     */
    public static int[] getAllEnabledFlags(int flags)
    {
        // Numbers come out ascending, e.g. 0b1010 gives {1, 3}.
        List<Integer> enabled = new ArrayList<>(Integer.SIZE);
        for (int i = 0; i < Integer.SIZE; i++)
        {
            int nextCheck = 1 << i;
            if ((flags & nextCheck) != 0)
            {
                enabled.add(i);
            }
        }
        int[] enabledAsInt = new int[enabled.size()];
        for (int i = 0; i < enabled.size(); i++)
        {
            enabledAsInt[i] = enabled.get(i);
        }
        return enabledAsInt;
    }

    /**
     *
     * @param flags The flags int (bitmask)
     * @param flag The flag to check (needs to have exactly one bit set)
     * @return Returns true if the given flag is set (enabled). It assumes that the flag has exactly one bit set. If 0 is passed as flag, false
     *         will always be returned.
     */
    public static boolean isFlagEnabled(int flags, int flag)
    {
        // If flag has several bits, this returns true when any one of them is set in flags.
        if ((flags & flag) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     *
     * @param flags the flags int (bitmask)
     * @param flag the flag that should be enabled in the bitmask. It is assumed that exactly one bit of the mask is set.
     * @return the new flags int, with the given flag enabled
     */
    public static int enableFlag(int flags, int flag)
    {
        // A flag that is already set leaves the value unchanged.
        return flags | flag;
    }

    /**
     *
     * @param flags the flags int (bitmask)
     * @param flag the flag that should be disabled in the bitmask. It is assumed that exactly one bit of the mask is set.
     * @return the new flags int, with the given flag disabled
     */
    public static int disableFlag(int flags, int flag)
    {
        // Clears every bit set in flag, e.g. disableFlag(0b1110, 0b0100) gives 0b1010.
        return flags & ~flag;
    }
}
