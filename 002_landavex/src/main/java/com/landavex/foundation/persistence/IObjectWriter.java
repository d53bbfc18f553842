/*
 * Sink for the attributes that an IPersistable writes, one typed call per attribute name. Every
 * method can throw IOException from the underlying output.
 */
package com.landavex.foundation.persistence;

import java.io.IOException;

/**
 * What an {@link IPersistable} writes its attributes to. Each attribute name is used once per
 * object.
 */
public interface IObjectWriter {
    void writeByte(String attributeName, byte value) throws IOException;

    void writeShort(String attributeName, short value) throws IOException;

    void writeInt(String attributeName, int value) throws IOException;

    void writeLong(String attributeName, long value) throws IOException;

    void writeFloat(String attributeName, float value) throws IOException;

    void writeDouble(String attributeName, double value) throws IOException;

    void writeBoolean(String attributeName, boolean value) throws IOException;

    void writeString(String attributeName, String value) throws IOException;

    void writeEnumConstant(String attributeName, Enum<?> obj) throws IOException;

    /**
     * Stores a reference to an object that is stored elsewhere, not the object itself;
     * IObjectReader.readObjectReference reads it back, possibly only after the whole file has been
     * read.
     */
    void writeObjectReference(String attributeName, IPersistable object) throws IOException;

    /**
     * Stores a value of none of the listed types; IObjectReader.readOther reads it back.
     */
    void writeOther(String attributeName, Object obj) throws IOException;

    void writeObjectReferenceArray(String attributeName, IPersistable[] objects) throws IOException;

    <T extends IPersistable> void writeOwnedObjects(String attributeName, T[] objects) throws IOException;

    void writeStringArray(String attributeName, String[] value) throws IOException;
}
