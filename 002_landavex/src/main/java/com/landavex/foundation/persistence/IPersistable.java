package com.landavex.foundation.persistence;

import java.io.IOException;
import java.util.List;

/**
 * An object that {@link ObjectWriter} stores and {@link ObjectReader} restores.
 */
public interface IPersistable {
    /**
     * @return the kind stored for this object; the reader maps it to the class to instantiate.
     */
    String getPersistableType();

    /**
     * @return false if this object is not to be stored as a root or child.
     */
    boolean persist();

    void writeAttributes(IObjectWriter writer) throws IOException;

    boolean hasPersistableChildren();

    List<? extends IPersistable> getPersistableChildren();

    /**
     * Called by the reader on a restored object with its restored parent.
     */
    void linkParent(IPersistable parent);

    void readAttributes(IObjectReader reader) throws RestoreException;
}
