/*
 * Checked exception for stored data that cannot be restored, as thrown by IObjectReader and
 * IPersistable.readAttributes; a cause can be attached.
 */
package com.landavex.foundation.persistence;

/**
 * Reports stored data that cannot be restored.
 */
public class RestoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public RestoreException(final String message) {
        super(message);
    }

    public RestoreException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
