package com.landavex.foundation.persistence;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Common base of {@link ObjectWriter} and {@link ObjectReader}.
 */
public abstract class ObjectPersistence {
    /** Strings are stored as UTF-8 bytes. */
    protected static final Charset UTF8 = StandardCharsets.UTF_8;
}
