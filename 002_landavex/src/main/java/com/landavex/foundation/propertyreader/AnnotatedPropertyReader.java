package com.landavex.foundation.propertyreader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class reads properties utilizing annotations on methods instead of
 * hardcoded getter names and signatures. For a given object with arbitrary
 * type or with only type Object the property can be read via the method
 * getProperty for a given name. If no such property exists, null is returned.
 * 
 * The properties reachable by this class must not have method signatures with
 * arguments.
 */
public final class AnnotatedPropertyReader {
	/** Maps a class to its property definitions. */
	private final Map<Class<?>, AnnotatedPropertyMap> m_readerMap = new HashMap<>();

	/**
	 * A new Map will be created and stored for a new class.
	 * 
	 * @param cls
	 *            to look for
	 * @return the map for this class
	 */
	private AnnotatedPropertyMap getMapFor(Class<?> cls) {
		assert cls != null : "Parameter 'cls' of method 'getMapFor' must not be null";
		// Each runtime class is scanned once and cached for the reader's lifetime; subclasses get
		// their own map.
		AnnotatedPropertyMap map = m_readerMap.get(cls);
		if (map == null) {
			map = new AnnotatedPropertyMap(cls);
			m_readerMap.put(cls, map);
		}
		return map;
	}

	/**
	 * Reads an existing property of a given object.
	 * 
	 * @param obj
	 *            to read the property from
	 * @param propertyName
	 *            to read
	 * @param expectedType
	 *            the type the caller expects; the value is not converted
	 * @return the property with given name type T or null which can mean:
	 *         either the property does not exist or the property has the
	 *         negative or undefined value. No discrimination.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getProperty(Object obj, String propertyName, Class<T> expectedType) {
		assert obj != null : "'obj' must not be null";
		assert propertyName != null : "Parameter 'propertyName' of method 'getProperty' must not be null";
		assert expectedType != null : "Parameter 'expectedType' of method 'getProperty' must not be null";

		// Looked up by runtime class, so getters declared only on a subclass are found.
		final AnnotatedPropertyMap pm = getMapFor(obj.getClass());
		final Object value = pm.getPropertyValue(obj, propertyName);
		// Unchecked cast: nothing is converted or verified, so a wrong T fails later at the caller
		// with ClassCastException.
		return (T) value;
	}

	/**
	 * @param cls
	 *            must have a getter for the property
	 * @param propertyName
	 *            is the name of the property
	 * @return null in case of failure, the class object of the property type
	 *         else
	 */
	public Object getPropertyType(Class<?> cls, String propertyName) {
		assert cls != null : "Parameter 'cls' of method 'getPropertyType' must not be null";
		assert propertyName != null : "Parameter 'propertyName' of method 'getPropertyType' must not be null";
		final AnnotatedPropertyMap propertyMap = getMapFor(cls);
		// Returns a Class or null: the getter's declared type, whatever the current value.
		return propertyMap.getPropertyType(propertyName);
	}

	/**
	 * @param obj
	 *            to test
	 * @param propertyName
	 *            to look for
	 * @return true if the named property has a value for the given object.
	 */
	public boolean hasProperty(Object obj, String propertyName) {
		assert obj != null : "Parameter 'obj' of method 'hasProperty' must not be null";
		assert propertyName != null : "Parameter 'propertyName' of method 'hasProperty' must not be null";
		// False both for unknown properties and for filtered values, such as false on a property
		// not always shown.
		final Object value = getProperty(obj, propertyName, Object.class);
		return value != null;
	}

	/**
	 * @return a map containing all properties of the given object with name and
	 *         value. Contains only properties that have a value != null.
	 *         Property names are not sorted.
	 */
	public Map<String, Object> getProperties(Object obj) {
		assert obj != null : "'obj' must not be null";

		final Map<String, Object> result = new LinkedHashMap<>();
		final AnnotatedPropertyMap propertyMap = getMapFor(obj.getClass());
		// Every value passes the same filtering as getProperty, so unset properties are left out.
		for (final String property : propertyMap.propertySet()) {
			final Object value = propertyMap.getPropertyValue(obj, property);
			if (value == null) {
				continue;
			}
			result.put(property, value);
		}
		return result;
	}
}
