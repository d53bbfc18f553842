package com.landavex.foundation.persistence;

import java.util.function.Consumer;

/**
 * What an {@link IPersistable} reads its attributes from. A missing attribute or one of another
 * type reads as null.
 */
public interface IObjectReader {
    <T extends IPersistable> T getCurrentParent(Class<T> cls);

    short getVersion();

    Boolean readBoolean(String attributeName);

    Integer readInt(String attributeName);

    Short readShort(String attributeName);

    Long readLong(String attributeName);

    Float readFloat(String attributeName);

    String readString(String attributeName);

    String[] readStringArray(String attributeName);

    <T extends IPersistable> T[] readOwnedObjects(String attributeName, Class<T> elementClass);

    /**
     * The consumer may be called only after the whole file is read, for a reference to a later
     * object.
     */
    <T extends IPersistable> void readObjectReference(String attributeName, Class<T> expectedClass, Consumer<T> consumer)
            throws RestoreException;

    <T extends IPersistable> T[] readObjectReferenceArray(String attributeName, Class<T> expectedClass) throws RestoreException;

    <T> void readOther(String attributeName, Class<T> expectedClass, Consumer<T> consumer) throws RestoreException;

    <T extends Enum<?>> T readEnumConstant(String attributeName, Class<T> cls);

    <T> T getVariable(String varName, Class<T> cls) throws RestoreException;

    int[] readIntArray(String attributeName);
}
