/*
 * Serializes a forest of IPersistable objects into a zip archive that is first written to a
 * temporary file and then replaces the target. store() opens the archive and writes each root
 * pre-order through writeObject. writeObject brackets every node with startObject and endObject,
 * while the node itself calls the typed write methods to append tagged values to one shared direct
 * buffer. Strings and objects are numbered in first-write order, so a repeat becomes a short
 * back-reference. A reference to an object not yet written gets a provisional index, which a
 * separate table entry resolves afterwards. The buffer, zip stream and channel are set only while
 * store() runs.
 */
package com.landavex.foundation.persistence;

import com.landavex.foundation.utilities.NioBufferJdk8Compatibility;

import de.schlichtherle.truezip.file.TFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each value is a one-byte ASCII tag followed by its payload in the buffer's byte order, which for
 * a freshly allocated ByteBuffer is big-endian.
 */
public class ObjectWriter extends ObjectPersistence implements IObjectWriter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ObjectWriter.class);

    /**
     * Object ids in write order: startObject gives each object the current map size, so the first
     * root is 0 and its first persisted child 1. 'r' references and the reference table carry
     * these ids.
     */
    private final Map<IPersistable, Integer> m_objectToId = new LinkedHashMap<>(5000);
    /**
     * Ids of non-empty strings in first-write order; null and empty strings use their own tags and
     * never get an id.
     */
    private final Map<String, Integer> m_stringToId = new HashMap<>();
    private WritableByteChannel m_dataChannel;
    private ByteBuffer m_dataBuffer;
    private ZipOutputStream m_zos;
    /**
     * Attribute names already written for the object currently open; checkAttribute rejects a
     * second use of a name, and endObject writes the names as one joined string.
     */
    private List<String> m_attributes;
    /**
     * Saves an outer object's name list while an owned object nested via writeOwnedObjects is
     * open, because startObject then replaces m_attributes.
     */
    private final Deque<List<String>> m_attrStack = new ArrayDeque<>();

    /**
     * Objects referenced before being written, mapped to provisional indices 0, 1, 2 in order of
     * first reference; iteration order matches the index because each index is the map size at
     * insertion.
     */
    private final Map<IPersistable, Integer> m_delayedRefs = new LinkedHashMap<>();

    /**
     * Stores a list of objects that do not have parent references. Note that
     * there may be children of objects in the list which should not be stored.
     *
     * @param file the target file to store the objects to.
     * @param objects the objects.
     * @throws IOException
     */
    public void store(final TFile file, final List<? extends IPersistable> objects) throws IOException {
        assert file != null : "Parameter 'file' of method 'persist' must not be null";
        assert objects != null : "Parameter 'objects' of method 'persist' must not be null";
    
        // Clearing lets one writer run several stores, with ids and provisional indices restarting
        // at 0 for each archive.
        m_objectToId.clear();
        m_stringToId.clear();
        m_delayedRefs.clear();
        // The archive is built beside the target under a ".tmp" suffix.
        final TFile tmpFile = new TFile(file.getPath() + ".tmp");
        try {
            try (FileOutputStream storeStream = new FileOutputStream(tmpFile);
                    ZipOutputStream zos = new ZipOutputStream(storeStream);
                    WritableByteChannel dataChannel = Channels.newChannel(zos)) {
                // A new 64 KiB direct buffer is allocated per store; ensureBufferSpace may later
                // swap in a larger one for an oversized value.
                m_dataBuffer = ByteBuffer.allocateDirect(65536);
                m_zos = zos;
                m_dataChannel = dataChannel;
    
                // All object data goes into the "model.dat" entry; the zip stream writes into
                // whichever entry is open, so the buffer must be flushed before the entry is
                // closed.
                beginSegment("model.dat");
                // 6 bytes: a 4-byte int marker plus a 2-byte short version.
                ensureBufferSpace(6);
                // format marker and version
                m_dataBuffer.putInt(538970372);
                m_dataBuffer.putShort((short) 1);
                // Roots whose persist() is false are skipped together with their whole subtrees.
                for (final IPersistable obj : objects) {
                    if (obj.persist()) {
                        writeObject(obj);
                    }
                }
                // Flush before endSegment; bytes still buffered after closeEntry would otherwise
                // go into the next entry or never be written.
                writeBuffer();
                endSegment();
    
                // The reference table is needed only when some reference pointed forward; with
                // none, the archive has no "reftable.dat" entry.
                if (!m_delayedRefs.isEmpty()) {
                    beginSegment("reftable.dat");
                    ensureBufferSpace(8);
                    m_dataBuffer.putInt(538970372);
                    m_dataBuffer.putInt(m_delayedRefs.size());
                    // Entries are written in provisional-index order, so slot k holds the final id
                    // of the object that 'R' k names; e.g. an object first referenced as R 0 and
                    // later written as id 7 puts 7 in slot 0.
                    for (final Map.Entry<IPersistable, Integer> entry : m_delayedRefs.entrySet()) {
                        // Every forward-referenced object must by now be among the written ones,
                        // as the assertion checks.
                        final Integer realIndex = m_objectToId.get(entry.getKey());
                        assert realIndex != null : "Missing object: " + entry.getKey().toString();
    
                        ensureBufferSpace(4);
                        m_dataBuffer.putInt(realIndex);
                    }
                    writeBuffer();
                    endSegment();
                }
    
                // Runs while the zip stream is still open, so overriders can add entries through
                // beginSegment and endSegment.
                writeExtraSegments();
            }
        } catch (final Throwable exc) {
            LOGGER.error("Failed to write analyzer result: " + file.getName(), exc);
            // The partial archive is deleted and the exception rethrown, so the move below never
            // runs and any existing target stays as it was.
            tmpFile.rm_r();
            throw exc;
        } finally {
            // Cleared in every outcome, so the writer keeps no reference to the closed streams.
            m_zos = null;
            m_dataChannel = null;
        }
        // Runs only after try-with-resources has closed the zip, so only a finished archive replaces
        // the old file. If the store fails, the old file remains.
        if (file.exists()) {
            file.rm_r();
        }
        tmpFile.mv(file);
    }

    protected void writeExtraSegments() {
        // hook for data reusing the persistance infrastructure
    }

    /**
     * Only children whose persist() is true are written. A node whose children are all skipped
     * gets no "(" ")" pair.
     */
    private void writeObject(final IPersistable persistable) throws IOException {
        startObject(persistable.getPersistableType(), persistable);
        persistable.writeAttributes(this);
        // The anyMatch check keeps the flag passed to endObject in step with whether a ')' will
        // follow.
        if (persistable.hasPersistableChildren() && persistable.getPersistableChildren().stream().anyMatch(IPersistable::persist)) {
            endObject(true);
            for (final IPersistable child : persistable.getPersistableChildren()) {
                if (child.persist()) {
                    writeObject(child);
                }
            }
            // Closes the '(' written by endObject(true).
            lastChildWritten();
        } else {
            endObject(false);
        }
    }

    /**
     * flip exposes the filled bytes, the channel writes them into the open zip entry, and clear
     * readies the buffer for refilling from the start.
     */
    private void writeBuffer() throws IOException {
        NioBufferJdk8Compatibility.flip(m_dataBuffer);
        m_dataChannel.write(m_dataBuffer);
        NioBufferJdk8Compatibility.clear(m_dataBuffer);
    }

    /**
     * Starts a named zip entry; data flushed after this call lands in it until endSegment.
     */
    public void beginSegment(final String segmentName) throws IOException {
        m_zos.putNextEntry(new ZipEntry(segmentName));
    }

    public void endSegment() throws IOException {
        m_zos.closeEntry();
    }

    /**
     * Flushes the whole buffer instead of just freeing the missing bytes. A request larger than
     * the capacity gets a larger buffer.
     */
    private void ensureBufferSpace(final int bytes) throws IOException {
        // Example: with 3 bytes free, a 5-byte int request flushes all filled bytes and leaves the
        // full capacity free.
        if (m_dataBuffer.remaining() < bytes) {
            writeBuffer();
            // Example: a 70000-byte string needs 70005 bytes, so the 65536-byte buffer is replaced
            // by one of exactly 70005 bytes, which stays in use for the rest of this store.
            if (m_dataBuffer.capacity() < bytes) {
                m_dataBuffer = ByteBuffer.allocateDirect(bytes);
            }
        }
    }

    /**
     * Every typed write method calls this first, so each named value is recorded against the
     * object opened by startObject.
     */
    protected void checkAttribute(final String attributeName) {
        assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'checkAttribute' must not be empty";
        assert !m_attributes.contains(attributeName) : "Attribute name '" + attributeName + "' is already in use";
        m_attributes.add(attributeName);
    }

    @Override
    public void writeByte(final String attributeName, final byte value) throws IOException {
        checkAttribute(attributeName);

        ensureBufferSpace(2);
        m_dataBuffer.put((byte) 'b');
        m_dataBuffer.put(value);
    }

    @Override
    public void writeShort(final String attributeName, final short value) throws IOException {
        checkAttribute(attributeName);

        ensureBufferSpace(3);
        m_dataBuffer.put((byte) 'h');
        m_dataBuffer.putShort(value);
    }

    @Override
    public void writeInt(final String attributeName, final int value) throws IOException {
        checkAttribute(attributeName);

        ensureBufferSpace(5);
        m_dataBuffer.put((byte) 'i');
        m_dataBuffer.putInt(value);
    }

    @Override
    public void writeLong(final String attributeName, final long value) throws IOException {
        checkAttribute(attributeName);

        ensureBufferSpace(9);
        m_dataBuffer.put((byte) 'l');
        m_dataBuffer.putLong(value);
    }

    @Override
    public void writeFloat(final String attributeName, final float value) throws IOException {
        checkAttribute(attributeName);

        ensureBufferSpace(5);
        m_dataBuffer.put((byte) 'f');
        m_dataBuffer.putFloat(value);
    }

    @Override
    public void writeDouble(final String attributeName, final double value) throws IOException {
        checkAttribute(attributeName);

        ensureBufferSpace(9);
        m_dataBuffer.put((byte) 'd');
        m_dataBuffer.putDouble(value);
    }

    @Override
    public void writeBoolean(final String attributeName, final boolean value) throws IOException {
        checkAttribute(attributeName);

        // A boolean needs no payload: the tag alone, 'T' or 'F', is the value.
        ensureBufferSpace(1);
        m_dataBuffer.put(value ? (byte) 'T' : (byte) 'F');
    }

    private void writeString(final String value) throws IOException {
        if (value == null) {
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) '0');
        } else if (value.length() == 0) {
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) 'e');
        } else {
            // The first occurrence writes the bytes and assigns the next id; each later one writes
            // 'm' plus that id, five bytes whatever the string's length.
            final Integer index = m_stringToId.get(value);
            if (index == null) {
                m_stringToId.put(value, m_stringToId.size());
                final byte[] bytes = value.getBytes(UTF8);
                // The length prefix is wide enough to stay positive as a signed byte, short or
                // int: below 128 one byte, below 32768 two, otherwise four. Lengths count UTF-8
                // bytes, not chars, so "abc" becomes 's', 3 and three bytes.
                if (bytes.length < 128) {
                    ensureBufferSpace(2 + bytes.length);
                    m_dataBuffer.put((byte) 's');
                    m_dataBuffer.put((byte) bytes.length);
                    m_dataBuffer.put(bytes);
                } else if (bytes.length < 32768) {
                    ensureBufferSpace(3 + bytes.length);
                    m_dataBuffer.put((byte) 'S');
                    m_dataBuffer.putShort((short) bytes.length);
                    m_dataBuffer.put(bytes);
                } else {
                    ensureBufferSpace(5 + bytes.length);
                    m_dataBuffer.put((byte) 'L');
                    m_dataBuffer.putInt(bytes.length);
                    m_dataBuffer.put(bytes);
                }
            } else {
                ensureBufferSpace(5);

                m_dataBuffer.put((byte) 'm');
                m_dataBuffer.putInt(index);
            }
        }
    }

    @Override
    public void writeString(final String attributeName, final String value) throws IOException {
        checkAttribute(attributeName);
        writeString(value);
    }

    @Override
    public void writeEnumConstant(final String attributeName, final Enum<?> obj) throws IOException {
        checkAttribute(attributeName);
        ensureBufferSpace(1);
        if (obj == null) {
            m_dataBuffer.put((byte) '0');
        } else {
            m_dataBuffer.put((byte) 'E');
            writeString(obj.getDeclaringClass().getName());
            writeString(obj.name());
        }
    }

    private void writeObjectReference(final IPersistable object) throws IOException {
        if (object == null) {
            ensureBufferSpace(1);

            m_dataBuffer.put((byte) '0');
        } else {
            // An id exists only if the target was already registered: the object itself, an
            // ancestor, an earlier sibling's subtree or an earlier root.
            final Integer existingRef = m_objectToId.get(object);

            ensureBufferSpace(5);
            if (existingRef != null) {
                m_dataBuffer.put((byte) 'r');
                m_dataBuffer.putInt(existingRef);
            } else {
                // target not yet written, resolved via the reference table
                Integer index = m_delayedRefs.get(object);
                if (index == null) {
                    // Repeated forward references to one target reuse its provisional index, so
                    // the table holds one slot per target.
                    index = m_delayedRefs.size();
                    m_delayedRefs.put(object, index);
                }
                m_dataBuffer.put((byte) 'R');
                m_dataBuffer.putInt(index);
            }
        }
    }

    @Override
    public void writeObjectReference(final String attributeName, final IPersistable object) throws IOException {
        checkAttribute(attributeName);
        writeObjectReference(object);
    }

    @Override
    public void writeOther(final String attributeName, final Object obj) throws IOException {
        // Enums go to writeEnumConstant, which records the name itself, so checkAttribute is not
        // called twice here.
        if (obj instanceof Enum) {
            writeEnumConstant(attributeName, (Enum<?>) obj);
        } else {
            checkAttribute(attributeName);
            assert obj == null : "Cannot handle other objects, must be implemented by subclasses";
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) '0');
        }
    }

    @Override
    public void writeObjectReferenceArray(final String attributeName, final IPersistable[] objects) throws IOException {
        checkAttribute(attributeName);
        // The array is bracketed by '[' and ']', and each element is a reference, so a null
        // element becomes '0' inside the brackets.
        if (objects != null) {
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) '[');
            for (int i = 0; i < objects.length; i++) {
                writeObjectReference(objects[i]);
            }
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) ']');
        } else {
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) '0');
        }

    }

    @Override
    public <T extends IPersistable> void writeOwnedObjects(final String attributeName, final T[] objects)
            throws IOException {
        checkAttribute(attributeName);
        ensureBufferSpace(1);
        // Unlike references, owned objects are written inline in full, each opening its own nested
        // object within the current one's attributes.
        if (objects == null) {
            m_dataBuffer.put((byte) '0');
        } else if (objects.length == 0) {
            m_dataBuffer.put((byte) 'e');
        } else {
            m_dataBuffer.put((byte) '[');
            // Unlike children, every element is written whatever its persist() returns.
            for (final IPersistable obj : objects) {
                writeObject(obj);
            }
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) ']');
        }
    }

    @Override
    public void writeStringArray(final String attributeName, final String[] value) throws IOException {
        checkAttribute(attributeName);

        if (value != null) {
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) '[');
            for (int i = 0; i < value.length; i++) {
                writeString(value[i]);
            }
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) ']');
        } else {
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) '0');
        }
    }

    /**
     * Layout of an object: 'o', its type string, its attribute values, '$', the joined attribute
     * names, then optionally '(' children ')'.
     */
    private void startObject(final String kind, final IPersistable obj) throws IOException {
        assert kind != null && kind.length() > 0 : "Parameter 'kind' of method 'startObject' must not be empty";
        assert obj != null : "Parameter 'obj' of method 'startObject' must not be null";

        ensureBufferSpace(1);
        m_dataBuffer.put((byte) 'o');
        writeString(kind);
        // The id is registered before any attributes are written, so an object can reference
        // itself as 'r' with its own id.
        final Integer previousId = m_objectToId.put(obj, m_objectToId.size());
        assert previousId == null : "Object has lready been stored: " + obj.toString();
        // A null list means no object is open, as for roots and children, which start after their
        // parent's endObject; a non-null list belongs to an outer object writing owned objects,
        // and endObject restores it.
        if (m_attributes != null) {
            m_attrStack.push(m_attributes);
        }
        m_attributes = new ArrayList<>();
    }

    private void endObject(final boolean hasChildren) throws IOException {
        ensureBufferSpace(1);
        m_dataBuffer.put((byte) '$');
        // Names are joined with ':' into one string such as "x:y", so identical name lists of
        // later objects cost only an 'm' reference; an object with no attributes gives the empty
        // string and so 'e'.
        writeString(String.join(":", m_attributes));
        if (hasChildren) {
            ensureBufferSpace(1);
            m_dataBuffer.put((byte) '(');
        }
        if (!m_attrStack.isEmpty()) {
            m_attributes = m_attrStack.pop();
        } else {
            m_attributes = null;
        }
    }

    private void lastChildWritten() throws IOException {
        ensureBufferSpace(1);
        m_dataBuffer.put((byte) ')');
    }
}
