package com.landavex.foundation.collections;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements a map where each key can have a collection of values.
 * The map is not thread safe.
 * 
 * Only a very limited amount of parameter checking is done in production mode.
 */
public final class MultipleValueMap<K, V>
{
  /**
   * Walks the entry chain from the given entry; removal through the iterator is not supported.
   */
  private static class EntryIterator<T> implements Iterator<T>
  {
    private Entry<T> m_current;

    EntryIterator(final Entry<T> current)
    {
      m_current = current;
    }

    @Override
    public boolean hasNext()
    {
      if (m_current != null)
      {
        return true;
      }

      return false;
    }

    @Override
    public T next()
    {
      final T val = m_current.m_value;
      m_current = m_current.m_next;
      return val;
    }

    @Override
    public void remove()
    {
      throw new java.lang.UnsupportedOperationException();
    }
  }

  private static class Entry<T>
  {
    private Entry<T> m_next;
    private final T m_value;

    Entry(final T value)
    {
      assert value != null : "'value' must not be null";
      m_next = null;
      m_value = value;
    }
  }

  /**
   * Singly linked list with head and tail pointers, so add appends at the tail in constant time
   * and keeps insertion order. Duplicates are kept; null elements are rejected by assertion only.
   */
  private static class ListHeader<T> implements Collection<T>
  {
    private ListHeader(final T firstElement)
    {
      m_first = new Entry<T>(firstElement);
      m_last = m_first;
      m_size = 1;
    }

    @Override
    public int size()
    {
      return m_size;
    }

    @Override
    public boolean isEmpty()
    {
      if (m_size == 0)
      {
        return true;
      }

      return false;
    }

    @Override
    public boolean add(final T element)
    {
      assert element != null : "Parameter 'element' of method 'add' must not be null";

      if (isEmpty())
      {
        // Reached after clear() or after the last entry was removed; m_last is null then, so
        // appending at the tail would fail.
        m_first = m_last = new Entry<T>(element);
        m_size = 1;
        return true;
      }

      m_last.m_next = new Entry<T>(element);
      m_last = m_last.m_next;
      ++m_size;
      return true;
    }

    @Override
    public boolean contains(final Object o)
    {
      // The list never holds null, so a null argument can never match.
      if (o == null)
      {
        return false;
      }

      for (Entry<T> entry = m_first; entry != null; entry = entry.m_next)
      {
        if (entry.m_value.equals(o))
        {
          return true;
        }
      }

      return false;
    }

    @Override
    public Iterator<T> iterator()
    {
      return new EntryIterator<>(m_first);
    }

    @Override
    public Object[] toArray()
    {
      final Object[] result = new Object[size()];

      int i = 0;
      for (final T t : this)
      {
        result[i++] = t;
      }

      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <AT> AT[] toArray(AT[] a)
    {
      final int size = size();
      // A too-short array is replaced by a new one of the same component type; otherwise elements
      // are written into the given array from index 0.
      if (a.length < size)
      {
        // Make a new array of a's runtime type, but my contents:
        a = (AT[]) Array.newInstance(a.getClass()
          .getComponentType(), size);
      }

      int i = 0;
      final Object[] result = a;
      for (final T t : this)
      {
        result[i++] = t;
      }

      return a;
    }

    @Override
    public boolean remove(final Object o)
    {
      if (m_size == 0)
      {
        return false;
      }

      if (m_first.m_value.equals(o))
      {
        m_first = m_first.m_next;
        // Removing the only entry must also clear m_last, so the next add takes the empty-list
        // branch.
        if (m_first == null)
        {
          m_last = null;
        }
        --m_size;
        return true;
      }

      Entry<T> prev = m_first;
      for (Entry<T> e = m_first.m_next; e != null; e = e.m_next)
      {
        if (e.m_value.equals(o))
        {
          prev.m_next = e.m_next;
          // When the tail is removed, m_last moves back to its predecessor so later adds link
          // after the right entry.
          if (e == m_last)
          {
            m_last = prev;
          }
          --m_size;
          return true;
        }

        prev = e;
      }

      return false;
    }

    @Override
    public boolean containsAll(final Collection<?> c)
    {
      for (final Object e : c)
      {
        if (!contains(e))
        {
          return false;
        }
      }

      return true;
    }

    @Override
    public boolean addAll(final Collection<? extends T> c)
    {
      throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(final Collection<?> c)
    {
      throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(final Collection<?> c)
    {
      throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public void clear()
    {
      m_first = null;
      m_last = null;
      m_size = 0;
    }

    @Override
    public String toString()
    {
      final StringBuilder sb = new StringBuilder();
      sb.append('[');
      sb.append(m_first.m_value);
      for (Entry<T> next = m_first.m_next; next != null; next = next.m_next)
      {
        sb.append(", ").append(next.m_value);
      }
      sb.append(']');
      return sb.toString();
    }

    private Entry<T> m_first;
    private Entry<T> m_last;
    private int m_size;
  }

  private final Map<K, ListHeader<V>> m_map;

  public MultipleValueMap()
  {
    // LinkedHashMap keeps keys in insertion order for keySet(), values() and toString().
    m_map = new LinkedHashMap<>();
  }

  public MultipleValueMap(final int size)
  {
    m_map = new LinkedHashMap<>(size);
  }

  /**
   * Associates the specified value with the specified key.
   *
   * @param key the key with which the specified value is to be associated
   * @param value the value to be associated with the specified key
   * @return true if more than one value exist for the given key
   */
  public boolean put(final K key, final V value)
  {
    assert key != null : "Parameter 'key' of method 'put' must not be null";
    assert value != null : "Parameter 'value' of method 'put' must not be null";

    // put stores the value even if an equal one is already present; use putIfNotPresent to avoid
    // duplicates.
    ListHeader<V> header = m_map.get(key);
    if (header == null)
    {
      header = new ListHeader<>(value);
      m_map.put(key, header);
      return false;
    }

    header.add(value);
    return true;
  }

  /**
   * Associates the specified value with the specified key, but only if the value is not already present.
   *
   * @param key the key with which the specified value is to be associated
   * @param value the value to be associated with the specified key
   * @return true if the value was not there before
   */
  public boolean putIfNotPresent(final K key, final V value)
  {
    assert key != null : "Parameter 'key' of method 'putIfNotPresent' must not be null";
    assert value != null : "Parameter 'value' of method 'putIfNotPresent' must not be null";

    ListHeader<V> header = m_map.get(key);
    if (header == null)
    {
      header = new ListHeader<>(value);
      m_map.put(key, header);
      return true;
    }

    // Linear scan comparing with equals, so the cost grows with the number of values for this key.
    if (!header.contains(value))
    {
      header.add(value);
      return true;
    }

    return false;
  }

  /**
   * Copies all of the mappings from another multi map to this one
   *
   * @param other the other multi map
   */
  public void putAll(final MultipleValueMap<K, V> other)
  {
    assert other != null : "Parameter 'other' of method 'putAll' must not be null";

    for (final K key : other.keySet())
    {
      for (final V value : other.get(key))
      {
        put(key, value);
      }
    }
  }

  /**
   * Returns the list of values to which the given key is mapped,
   * or an empty collection if the key is not mapped to any values.
   *
   * @param key the key whose values are to be returned
   * @return The collection of values
   */
  public Collection<V> get(final K key)
  {
    final ListHeader<V> header = m_map.get(key);
    if (header == null)
    {
      return Collections.emptyList();
    }

    // Read-only view backed by the live list, so values added later for this key show up in it.
    return Collections.unmodifiableCollection(header);
  }

  /**
   * Returns the first value to which the given key is mapped,
   * no matter how many values exist at all for that key.
   * The key must be mapped to a non empty collection.
   *
   * @param key the key whose first value is to be returned
   * @return The value
   */
  public V getFirst(final K key)
  {
    final Collection<V> values = get(key);
    assert !values.isEmpty() : "'values' must not be empty here";
    // With assertions disabled, an unmapped key reaches Optional.get on an empty stream, which
    // throws NoSuchElementException.
    return values.stream().findFirst().get();
  }

  /**
   * Removes all values for the given key.
   *
   * @param key the key whose values are to a be removed
   */
  public void removeValuesOf(final K key)
  {
    m_map.remove(key);
  }

  /**
   * Returns the first value to which the given key is mapped,
   * or null if the key is not mapped to any values.
   *
   * @param key the key whose first value is to be returned
   * @return The value
   */
  public V getFirstValue(final K key)
  {
    final ListHeader<V> header = m_map.get(key);
    if (header == null)
    {
      return null;
    }

    // No empty check is needed: a header is only in the map while it holds at least one entry.
    return header.m_first.m_value;
  }

  /**
   * Returns the collection of keys in this map.
   *
   * @return The collection of keys
   */
  public Collection<K> keySet()
  {
    return m_map.keySet();
  }

  public Collection<V> values()
  {
    final List<V> result = new ArrayList<>(m_map.size() + 100);
    for (final ListHeader<V> header : m_map.values())
    {
      Entry<V> e = header.m_first;
      // A do-while is enough only because every header in the map holds at least one entry.
      do
      {
        result.add(e.m_value);
        e = e.m_next;
      }
      while (e != null);
    }

    return result;
  }

  /**
   * Removes one the given (key, value) pair from the map.
   *
   * @param key the key that has the given value
   * @param value the value that has to be removed
   * @return true if the (key,value) pair was found
   */
  public boolean remove(final K key, final V value)
  {
    assert key != null : "remove: 'key' must not be null";
    assert value != null : "remove: 'value' must not be null";

    final ListHeader<V> header = m_map.get(key);
    if (header == null)
    {
      return false;
    }

    final boolean result = header.remove(value);

    // Dropping a header once its last value is gone keeps the rule that every mapped key has at
    // least one value, which values(), getFirstValue() and isEmpty() depend on.
    if (result && header.size() == 0)
    {
      m_map.remove(key);
    }

    return result;
  }

  /**
   * Answers whether this map is empty.
   *
   * @return true if no keys are in the map
   */
  public boolean isEmpty()
  {
    if (m_map.size() == 0)
    {
      return true;
    }

    return false;
  }

  /**
   * Removes all of the mappings from an instance of this class.
   */
  public void clear()
  {
    m_map.clear();
    assert isEmpty();
  }

  /**
   * Returns the number of keys in this map.
   *
   * @return The number of keys
   */
  public int size()
  {
    // Counts keys, not the values stored under them.
    return m_map.size();
  }

  @Override
  public String toString()
  {
    return m_map.toString();
  }
}
