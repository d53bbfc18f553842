package com.landavex.foundation.utilities;

import java.nio.Buffer;

/** Used to have a common way to call methods of class Buffer. */
public final class NioBufferJdk8Compatibility
{
    private NioBufferJdk8Compatibility()
    {
        // utility class
    }

    /** Calls flip of class Buffer. */
    public static void flip(Buffer buffer)
    {
        // Calling through the Buffer type binds to Buffer's own methods, not the covariant
        // overrides newer JDKs add to subclasses, so the call still links on JDK 8.
        assert buffer != null : "Parameter 'buffer' of method 'flip' must not be null";
        buffer.flip();
    }

    /** Calls clear of class Buffer. */
    public static void clear(Buffer buffer)
    {
        assert buffer != null : "Parameter 'buffer' of method 'clear' must not be null";
        buffer.clear();
    }

    /** Calls position of class Buffer. */
    public static void position(Buffer buffer, int position)
    {
        assert buffer != null : "Parameter 'buffer' of method 'position' must not be null";
        buffer.position(position);
    }
}
