package com.landavex.foundation.persistence;

import com.landavex.foundation.utilities.NioBufferJdk8Compatibility;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * {@link ObjectReader} is responsible for reading previously stored objects from binary files.
 */
public class ObjectReader extends ObjectPersistence implements IObjectReader {

  /**
   * {@link IFactory} is an internal interface used to associate object creation with an object kind.
   */
  protected interface IFactory {
    public IPersistable createObject(IObjectReader reader) throws RestoreException;
  }

  private final static class DefaultConstructorFactory implements IFactory {
    private final Class<? extends IPersistable> m_class;

    private DefaultConstructorFactory(Class<? extends IPersistable> cls) {
      assert cls != null : "Parameter 'cls' of method 'DefaultConstructorFactory' must not be null";
      m_class = cls;
    }

    @Override
    public IPersistable createObject(IObjectReader reader) throws RestoreException {
      try {
        return m_class.newInstance();
      } catch (Exception e) {
        throw new RestoreException("Cannot instantiate "+m_class.getName(),e);
      }
    }
  }

  private class DelayedRefResolver {
    private final int m_index;
    private final List<Consumer<IPersistable>> m_consumers = new ArrayList<>();

    private DelayedRefResolver(int index) {
      m_index = index;
    }

    private void addConsumer(Consumer<IPersistable> consumer) {
      assert consumer != null : "Parameter 'consumer' of method 'addConsumer' must not be null";
      m_consumers.add(consumer);
    }

    private void resolve() {
      IPersistable resolved = m_objects.get(m_index);
      m_consumers.forEach(c -> c.accept(resolved));
    }
  }

  private ReadableByteChannel m_dataChannel;

  private final List<IPersistable> m_objects = new ArrayList<>();

  private final List<String> m_stringTable = new ArrayList<>();

  private final Deque<IPersistable> m_parentStack = new ArrayDeque<>();

  private ByteBuffer m_dataBuffer;

  private DelayedRefResolver[] m_delayedRefs;

  private short m_version;

  private Map<String, Object> m_attrMap;

  private final Map<String, IFactory> m_factoryMap = new HashMap<>();

  private final Map<String, Object> m_variables = new HashMap<>();

  private final ClassLoader m_classLoader;

  /**
   * {@link ObjectReader} is responsible for retrieving objects from binary files.
   *
   * @param classLoader {@link ClassLoader} is needed to resolve class names stored in the binary file.
   */
  public ObjectReader(ClassLoader classLoader) {
    assert classLoader != null : "Parameter 'classLoader' of method 'ObjectReader' must not be null";
    m_dataBuffer = ByteBuffer.allocateDirect(64 * 1024);
    m_classLoader = classLoader;
  }

  /**
   * Reads objects from the input file.
   *
   * @param file {@link TFile} to read from.
   * @return list of the top level objects (object tree roots).
   * @throws IOException in order to report I/O problems.
   * @throws RestoreException in order to report format problems with the data on file.
   */
  public List<? extends IPersistable> retrieve(TFile file) throws IOException, RestoreException {
    assert file != null : "Parameter 'file' of method 'retrieve' must not be null";

    final List<IPersistable> result = new ArrayList<>();
    m_objects.clear();
    m_stringTable.clear();
    m_parentStack.clear();
    m_delayedRefs = null;

    // Attempt to read the reference table (optional data)
    try (final InputStream dataStream = new TFileInputStream(new TFile(file, "reftable.dat"));
        final ReadableByteChannel dataChannel = Channels.newChannel(dataStream)) {
      m_dataChannel = dataChannel;
      NioBufferJdk8Compatibility.clear(m_dataBuffer);
      m_dataChannel.read(m_dataBuffer);
      NioBufferJdk8Compatibility.flip(m_dataBuffer);

      // Check int magic value
      ensureAvailable(8);
      int magic = m_dataBuffer.getInt();
      if (magic != 538970372) {
        throw new IOException("Unexpected file content");
      }

      int size = m_dataBuffer.getInt();
      assert size > 0;

      ensureAvailable(size * 4);
      m_delayedRefs = new DelayedRefResolver[size];
      for (int i = 0; i < size; i++) {
        int refIndex = m_dataBuffer.getInt();
        m_delayedRefs[i] = new DelayedRefResolver(refIndex);
      }
    } catch (FileNotFoundException ex) {
      // model without delayed references
    } finally {
      m_dataChannel = null;
    }

    try (final InputStream dataStream = new TFileInputStream(new TFile(file, "model.dat"));
        final ReadableByteChannel dataChannel = Channels.newChannel(dataStream)) {
      m_dataChannel = dataChannel;
      NioBufferJdk8Compatibility.clear(m_dataBuffer);
      m_dataChannel.read(m_dataBuffer);
      NioBufferJdk8Compatibility.flip(m_dataBuffer);

      // Check int magic value
      ensureAvailable(6);
      int magic = m_dataBuffer.getInt();
      if (magic != 538970372) {
        throw new IOException("Unexpected file content");
      }

      m_version = m_dataBuffer.getShort();

      while (ensureAvailable(1, false)) {
        byte tag = m_dataBuffer.get();
        if (tag == 'o') {
          boolean stackWasEmpty = m_parentStack.isEmpty();
          IPersistable obj = readObject();
          if (stackWasEmpty) {
            result.add(obj);
          }
        } else {
          throw new RestoreException("Unexpected file content");
        }
      }
      if (m_delayedRefs != null) {
        Arrays.stream(m_delayedRefs).forEach(dr -> dr.resolve());
      }
    } finally {
      m_dataChannel = null;
    }
    return result;
  }

  /**
   * Reads the objects from the file and returns the single root object.
   *
   * @param <T> expected type.
   * @param file {@link TFile} to read from.
   * @param cls T.class
   * @return read root object.
   * @throws IOException in order to report I/O problems.
   * @throws RestoreException in order to report format problems with the data on file, e.g. if there is not exactly
   *         one root object.
   */
  @SuppressWarnings("unchecked")
  public <T extends IPersistable> T retrieve(TFile file, Class<T> cls) throws IOException, RestoreException {
    List<? extends IPersistable> objects = retrieve(file);
    if (objects.size() != 1) {
      throw new RestoreException("Unexpected file content: " + objects.size() + " root objects found");
    }

    return (T) objects.get(0);
  }

  /**
   * Pushes a parent onto the parent stack.
   *
   * @param parent to be pushed onto the stack.
   */
  protected void pushParent(IPersistable parent) {
    assert parent != null : "Parameter 'parent' of method 'pushParent' must not be null";
    m_parentStack.push(parent);
  }

  /**
   * Returns the current location of reading when calling during reading of an object in the persisted file structure.
   *
   * @param <T> expected class
   * @param cls should be T.class
   * @return the current parent (object that owns the object currently being created) or <code>null</code> for top
   *         level objects.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T extends IPersistable> T getCurrentParent(Class<T> cls) {
    return (T) m_parentStack.peek();
  }

  /**
   * Maps a kind-string to a class name, which is by default the kind itself.
   *
   * @param kind read from the persisted file
   * @return class name
   */
  protected String kindToClassName(String kind) {
    assert kind != null : "Parameter 'kind' of method 'kindToClassName' must not be null";
    return kind;
  }

  protected IFactory createFactory(Class<? extends IPersistable> cls) throws RestoreException {
    return new DefaultConstructorFactory(cls);
  }

  /**
   * Creates an object of the required kind using a factory that is cached per class name. The new object is linked to
   * the current parent, if there is one.
   *
   * @param kind of the object to be instantiated.
   * @return newly created object.
   */
  protected IPersistable createObject(String kind) throws RestoreException {
    assert kind != null : "Parameter 'kind' of method 'createObject' must not be null";

    IPersistable result = null;
    String clsName = kindToClassName(kind);
    IFactory factory = m_factoryMap.get(clsName);
    if (factory == null) {
      final Class<? extends IPersistable> cls = resolveClass(clsName);
      if (cls != null && !IPersistable.class.isAssignableFrom(cls)) {
        throw new RestoreException("Class is not persistable: " + clsName);
      }
      factory = createFactory(cls);
      m_factoryMap.put(clsName, factory);
    }
    result = factory.createObject(this);

    final IPersistable parent = getCurrentParent(IPersistable.class);
    if (parent != null) {
      result.linkParent(parent);
    }
    return result;
  }

  /*
   * Reads one object: its attribute values, then the attribute names. The new object is the parent of the owned objects
   * among its attribute values; afterwards an opening parenthesis pushes it as parent for its children, closing
   * parentheses pop finished parents.
   */
  private IPersistable readObject() throws IOException, RestoreException {
    String kind = readString();
    IPersistable newObject = createObject(kind);

    final List<Object> attributes = new ArrayList<>();
    m_objects.add(newObject);
    m_parentStack.push(newObject);
    byte tag;
    while (true) {
      ensureAvailable(1);
      tag = m_dataBuffer.get();
      if (tag == '$') { // Start of attribute names
        m_parentStack.pop();
        String attrList = readString();
        String[] attrs = attrList.split(":");

        m_attrMap = new HashMap<>();
        for (int i = 0; i < attributes.size(); i++) {
          m_attrMap.put(attrs[i], attributes.get(i));
        }

        newObject.readAttributes(this);

        if (ensureAvailable(1, false)) {
          tag = m_dataBuffer.get();
          if (tag == '(') {
            // Start of owned objects
            m_parentStack.push(newObject);
          } else if (tag == ')') {
            // End of owned objects
            do {
              m_parentStack.pop();
              if (ensureAvailable(1, false)) {
                tag = m_dataBuffer.get();
              } else {
                tag = 0;
              }
            } while (tag == ')');
            // currently reading object is finished
            if (tag != 0) {
              NioBufferJdk8Compatibility.position(m_dataBuffer, m_dataBuffer.position() - 1);
            }
          } else {
            // object is finished
            NioBufferJdk8Compatibility.position(m_dataBuffer, m_dataBuffer.position() - 1);
          }
        }
        objectRead(newObject);
        return newObject;
      } else {
        attributes.add(readAttribute(tag));
      }
    }
  }

  protected void objectRead(IPersistable obj) {
    assert obj != null : "Parameter 'obj' of method 'objectRead' must not be null";
  }

  // Reads a single attribute value introduced by the given tag
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private Object readAttribute(byte tag) throws IOException, RestoreException {
    switch (tag) {
      case 'T': {
        return true;
      }
      case 'F': {
        return false;
      }
      case 'b': {
        ensureAvailable(1);
        return Byte.valueOf(m_dataBuffer.get());
      }
      case 'S': {
        ensureAvailable(2);
        int size = m_dataBuffer.getShort();
        return readString(size);
      }
      case 'L': {
        ensureAvailable(4);
        int size = m_dataBuffer.getInt();
        return readString(size);
      }
      case 'i': {
        ensureAvailable(4);
        return m_dataBuffer.getInt();
      }
      case 'h': {
        ensureAvailable(2);
        return m_dataBuffer.getShort();
      }
      case 'f': {
        ensureAvailable(4);
        return m_dataBuffer.getFloat();
      }
      case 'd': {
        ensureAvailable(8);
        return m_dataBuffer.getDouble();
      }
      case 'l': {
        ensureAvailable(8);
        return m_dataBuffer.getLong();
      }
      case 'e': {
        return "";
      }
      case 's': {
        // String with a one byte length
        ensureAvailable(1);
        int size = m_dataBuffer.get();
        return readString(size);
      }
      case 'R': {
        ensureAvailable(4);
        int index = m_dataBuffer.getInt();
        return m_delayedRefs[index];
      }
      case '0': {
        return null;
      }
      case 'm': {
        ensureAvailable(4);
        int index = m_dataBuffer.getInt();
        return m_stringTable.get(index);
      }
      case 'I': {
        ensureAvailable(4);
        int size = m_dataBuffer.getInt();
        int[] intArray = new int[size];
        ensureAvailable(size * 4);
        for (int i = 0; i < size; i++) {
          intArray[i] = m_dataBuffer.getInt();
        }
        return intArray;
      }
      case '[': {
        final int depth = m_parentStack.size();
        ensureAvailable(1);
        byte nextTag = m_dataBuffer.get();
        List<Object> array = new ArrayList<>();
        while (nextTag != ']') {
          if (m_parentStack.size() == depth) {
            array.add(readAttribute(nextTag));
          } else {
            readAttribute(nextTag);
          }
          ensureAvailable(1);
          nextTag = m_dataBuffer.get();
        }
        return array;
      }
      case 'o': {
        return readObject();
      }
      case 'E': {
        String cls = readString();
        String name = readString();
        Class<?> enumClass = resolveClass(cls);
        return getEnumFromString((Class) enumClass, name);
      }
      case 'r': {
        ensureAvailable(4);
        int index = m_dataBuffer.getInt();
        return m_objects.get(index);
      }
      default: {
        throw new RestoreException("Unexpected tag: " + (char) tag);
      }
    }
  }

  /**
   * Resolves an enum constant by its name.
   *
   * @param c enum class
   * @param name name of the enum constant
   * @return the resolved enum element or the result of {@link #resolveMissingEnumConstant(Class, String)} if it does
   *         not exist.
   * @throws RestoreException if enum element cannot be resolved.
   */
  private <T extends Enum<T>> T getEnumFromString(Class<T> c, String name) throws RestoreException {
    assert c != null : "Parameter 'c' of method 'getEnumFromString' must not be null";
    assert name != null && name.length() > 0 : "Parameter 'name' of method 'getEnumFromString' must not be empty";
    try {
      return Enum.valueOf(c, name);
    } catch (IllegalArgumentException e) {
      return resolveMissingEnumConstant(c, name);
    }
  }

  /**
   * Resolves an enum constant that cannot be found by its name, e.g., in case an enum entry was removed or renamed.
   * The default implementation throws a {@link RestoreException}.
   *
   * @param enumClass {@link Class} of the enum containing the missing element. May never be null.
   * @param name {@link String} name of the missing element. May never be empty or null.
   * @return null or suitable value (e.g. constant value indicating 'Unknown')
   * @throws RestoreException if enum element cannot be resolved.
   */
  protected <T extends Enum<T>> T resolveMissingEnumConstant(Class<T> enumClass, String name) throws RestoreException {
    assert enumClass != null : "Parameter 'enumClass' of method 'resolveMissingEnumConstant' must not be null";
    assert name != null && name.length() > 0 : "Parameter 'name' of method 'resolveMissingEnumConstant' must not be empty";
    throw new RestoreException("Cannot resolve enum value " + name + " in class " + enumClass.getName());
  }

  /**
   * Resolves a class name that cannot be loaded, e.g., a class that no longer exists. The default implementation
   * throws a {@link RestoreException}.
   *
   * @param clsName {@link String} class name. May never be empty or null.
   * @return {@link Class} with assignable persistable type.
   * @throws RestoreException if class cannot be resolved.
   */
  protected Class<? extends IPersistable> resolveMissingClass(String clsName) throws RestoreException {
    assert clsName != null && clsName.length() > 0 : "Parameter 'clsName' of method 'resolveMissingClass' must not be empty";
    throw new RestoreException("Cannot resolve class: " + clsName);
  }

  @SuppressWarnings("unchecked")
  protected Class<? extends IPersistable> resolveClass(String clsName) throws RestoreException {
    assert clsName != null && clsName.length() > 0 : "Parameter 'clsName' of method 'resolveClass' must not be empty";
    try {
      return (Class<? extends IPersistable>) m_classLoader.loadClass(clsName);
    } catch (ClassNotFoundException e) {
      return resolveMissingClass(clsName);
    }
  }

  private String readString(int size) throws IOException {
    ensureAvailable(size);
    byte[] bytes = new byte[size];
    m_dataBuffer.get(bytes);
    String result = new String(bytes, UTF8);
    m_stringTable.add(result);
    return result;
  }

  private boolean ensureAvailable(int bytes) throws IOException {
    return ensureAvailable(bytes, true);
  }

  private boolean ensureAvailable(int bytes, boolean throwException) throws IOException {
    if (m_dataBuffer.remaining() < bytes) {
      if (m_dataBuffer.capacity() < bytes) {
        final ByteBuffer larger = ByteBuffer.allocateDirect(bytes);
        larger.put(m_dataBuffer);
        m_dataBuffer = larger;
      } else if (m_dataBuffer.remaining() > 0) {
        // We do not want to lose the remaining data!
        final byte[] rest = new byte[m_dataBuffer.remaining()];
        m_dataBuffer.get(rest);
        NioBufferJdk8Compatibility.clear(m_dataBuffer);
        m_dataBuffer.put(rest);
      } else // just throw out all
      {
        NioBufferJdk8Compatibility.clear(m_dataBuffer);
      }
      int read;
      do {
        read = m_dataChannel.read(m_dataBuffer);
      } while (read > 0 && m_dataBuffer.position() < bytes);
      NioBufferJdk8Compatibility.flip(m_dataBuffer);
    }

    if (m_dataBuffer.remaining() < bytes) {
      if (throwException) {
        throw new IOException("Premature end of file");
      }
      return false;
    }
    return true;
  }

  private String readString() throws IOException {
    int size = -1;
    ensureAvailable(1);
    byte tag = m_dataBuffer.get();
    switch (tag) {
      case 'S': {
        ensureAvailable(2);
        size = m_dataBuffer.getShort();
        break;
      }
      case 'e': {
        return "";
      }
      case 'L': {
        ensureAvailable(4);
        size = m_dataBuffer.getInt();
        break;
      }
      case 's': {
        ensureAvailable(1);
        size = m_dataBuffer.get();
        break;
      }
      case 'm': {
        ensureAvailable(4);
        int index = m_dataBuffer.getInt();
        return m_stringTable.get(index);
      }
      case '0': {
        return null;
      }
      default: {
        break;
      }
    }
    assert size > 0;
    ensureAvailable(size);
    final byte[] bytes = new byte[size];
    m_dataBuffer.get(bytes);
    final String result = new String(bytes, UTF8);
    m_stringTable.add(result);
    return result;
  }

  @Override
  public short getVersion() {
    return m_version;
  }

  @Override
  public Boolean readBoolean(String attributeName) {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    final Object value = m_attrMap.get(attributeName);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    return null;
  }

  @Override
  public Integer readInt(String attributeName) {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    final Object value = m_attrMap.get(attributeName);
    if (value instanceof Integer) {
      return (Integer) value;
    }
    return null;
  }

  @Override
  public Short readShort(String attributeName) {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    final Object value = m_attrMap.get(attributeName);
    if (value instanceof Short) {
      return (Short) value;
    }
    return null;
  }

  @Override
  public Long readLong(String attributeName) {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    final Object value = m_attrMap.get(attributeName);
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    return null;
  }

  @Override
  public Float readFloat(String attributeName) {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    final Object value = m_attrMap.get(attributeName);
    if (value instanceof Float) {
      return (Float) value;
    }
    return null;
  }

  @Override
  public String readString(String attributeName) {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    final Object value = m_attrMap.get(attributeName);
    if (value instanceof String) {
      return (String) value;
    }
    return null;
  }

  @Override
  public String[] readStringArray(String attributeName) {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    final Object value = m_attrMap.get(attributeName);
    if (value instanceof List<?>) {
      final List<?> list = (List<?>) value;
      final String[] result = new String[list.size()];
      int i = 0;
      for (Object obj : list) {
        result[i++] = (String) obj;
      }
      return result;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends IPersistable> T[] readOwnedObjects(String attributeName, Class<T> elementClass) {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    final Object value = m_attrMap.get(attributeName);
    if ("".equals(value)) {
      return (T[]) Array.newInstance(elementClass, 0);
    }
    if (value instanceof List<?>) {
      final List<?> list = (List<?>) value;
      final IPersistable[] result = (IPersistable[]) Array.newInstance(elementClass, list.size());
      int i = 0;
      for (Object obj : list) {
        result[i++] = (IPersistable) obj;
      }
      return (T[]) result;
    }
    return null;
  }

  @Override
  public <T extends IPersistable> void readObjectReference(String attributeName, Class<T> expectedClass, Consumer<T> consumer)
      throws RestoreException {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    assert expectedClass != null : "Parameter 'expectedClass' of method 'readObjectReference' must not be null";
    assert consumer != null : "Parameter 'consumer' of method 'readObjectReference' must not be null";
    final Object value = m_attrMap.get(attributeName);
    if (value == null) {
      consumer.accept(null);
      return;
    }

    if (value instanceof DelayedRefResolver) {
      DelayedRefResolver dr = (DelayedRefResolver) value;
      dr.addConsumer(p -> {
        if (p != null && expectedClass.isAssignableFrom(p.getClass())) {
          consumer.accept(expectedClass.cast(p));
        } else {
          consumer.accept(null);
        }
      });
    } else if (expectedClass.isAssignableFrom(value.getClass())) {
      consumer.accept(expectedClass.cast(value));
    } else {
      consumer.accept(null);
    }
  }

  @Override
  public <T extends IPersistable> T[] readObjectReferenceArray(String attributeName, Class<T> expectedClass) throws RestoreException {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    assert expectedClass != null : "Parameter 'expectedClass' of method 'readObjectReference' must not be null";

    final Object obj = m_attrMap.get(attributeName);
    if (obj instanceof List<?>) {
      final List<?> list = (List<?>) obj;

      @SuppressWarnings("unchecked")
      final T[] result = (T[]) Array.newInstance(expectedClass, list.size());
      int i = 0;
      for (Object item : list) {
        if (item == null) {
          result[i] = null;
        } else if (expectedClass.isAssignableFrom(item.getClass())) {
          result[i] = expectedClass.cast(item);
        } else if (item instanceof DelayedRefResolver) {
          final DelayedRefResolver dr = (DelayedRefResolver) item;
          final int index = i;
          dr.addConsumer(p -> {
            if (p != null && expectedClass.isAssignableFrom(p.getClass())) {
              result[index] = expectedClass.cast(p);
            } else {
              result[index] = null;
            }
          });
        } else {
          result[i] = resolveUnexpectedItem(item, expectedClass);
        }
        i++;
      }
      return result;
    }

    return null;
  }

  /**
   * Resolves unexpected items from reference array, e.g., because of obsolete content in old files. The default
   * implementation throws a {@link RestoreException}.
   *
   * @param descriptor for the unexpected item
   * @param expectedClass expected class for the item
   * @param <T> expected class for the item
   * @return resolved element
   * @throws RestoreException if reader does not allow unexpected items.
   */
  protected <T extends IPersistable> T resolveUnexpectedItem(Object descriptor, Class<T> expectedClass) throws RestoreException {
    throw new RestoreException("Unexpected element: " + descriptor);
  }

  @Override
  public <T> void readOther(String attributeName, Class<T> expectedClass, Consumer<T> consumer) throws RestoreException {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    assert expectedClass != null : "Parameter 'expectedClass' of method 'readObjectReference' must not be null";
    assert consumer != null : "Parameter 'consumer' of method 'readObjectReference' must not be null";

    final Object val = m_attrMap.get(attributeName);

    if (val != null && expectedClass.isAssignableFrom(val.getClass())) {
      consumer.accept(expectedClass.cast(val));
    } else if (val != null) {
      throw new RestoreException("Cannot assign " + val.getClass().getName() + " to " + expectedClass.getName());
    } else {
      consumer.accept(null);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends Enum<?>> T readEnumConstant(String attributeName, Class<T> cls) {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    assert cls != null : "Parameter 'cls' of method 'readEnumConstant' must not be null";
    Object obj = m_attrMap.get(attributeName);
    if (obj == null) {
      return null;
    }
    if (cls.isAssignableFrom(obj.getClass())) {
      return (T) obj;
    }
    return null;
  }

  public void defineVariable(String name, Object value) {
    assert name != null && name.length() > 0 : "Parameter 'name' of method 'defineVariable' must not be empty";
    assert value != null : "Parameter 'value' of method 'defineVariable' must not be null";
    m_variables.put(name, value);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getVariable(String varName, Class<T> cls) throws RestoreException {
    assert varName != null && varName.length() > 0 : "Parameter 'varName' of method 'getVariable' must not be empty";

    final T result = (T) m_variables.get(varName);
    if (result == null) {
      throw new RestoreException("Unknown variable " + varName);
    }
    return result;
  }

  @Override
  public int[] readIntArray(String attributeName) {
    assert attributeName != null && attributeName.length() > 0 : "Parameter 'attributeName' of method 'readBoolean' must not be empty";
    final Object value = m_attrMap.get(attributeName);
    if (value instanceof int[]) {
      return (int[]) value;
    }

    return null;
  }
}
