package com.landavex.foundation.propertyreader;

import gnu.trove.map.hash.THashMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A reflection based reader for java bean like properties. Can read all
 * standard java getters ("is" or "get" as prefix of the getter).
 */
public class ReflectionBasedPropertyReader {
	private static final Logger LOGGER = LoggerFactory.getLogger(ReflectionBasedPropertyReader.class);

	/** Map from the name of the property to the associated getter. */
	private final Map<String, Method> m_getterMap = new THashMap<>();

	/**
	 * Scan the whole type of the given class for getters.
	 * 
	 * @param cls
	 *            the class to scan
	 */
	public ReflectionBasedPropertyReader(Class<?> cls) {
		assert (cls != null) : "Parameter 'cls' of method 'AnnotatedPropertyMap' must not be null";

		// LOOP getters
		for (final Method next : cls.getMethods()) {
			// Skip methods with parameter
			final Class<?>[] paramTypes = next.getParameterTypes();
			if (paramTypes.length >= 1) {
				continue;
			}

			// Only parse getters
			final String name = next.getName();
			// Every public no-arg get/is method with a name after the prefix counts, including
			// inherited getClass, which gives property class.
			int pos = -1;
			if (name.startsWith("get") && name.length() > 3) {
				pos = 3;
			} else if (name.startsWith("is") && name.length() > 2) {
				// Example: isValid gives valid and is also stored as isValid.
				pos = 2;
			} else {
				continue;
			}

			// Create property name from getter name
			final String propertyName = Character.toLowerCase(name.charAt(pos)) + name.substring(pos + 1);
			// A later method with the same derived name replaces an earlier one, e.g. getValid and
			// isValid.
			m_getterMap.put(propertyName, next);
			if (pos == 2) {
				// Boolean getters are also reachable by their full name
				m_getterMap.put(name, next);
			}
		}
	}

	/**
	 * Reads the property for a given object ({@code obj}).
	 * 
	 * @param obj
	 *            to read from
	 * @param propertyName
	 *            to send to obj
	 * @return the property of the obj or null
	 */
	public Object readProperty(Object obj, String propertyName) {
		assert (obj != null) : "Parameter 'obj' of method 'readProperty' must not be null";
		assert (propertyName != null) && propertyName.length() > 0 : "Parameter 'propertyName' of method 'readProperty' must not be empty";

		final Method getter = m_getterMap.get(propertyName);
		if (getter == null) {
			return null;
		}
		Object result = null;
		// Needed so public getters of non-public classes can be invoked.
		getter.setAccessible(true);
		try {
			result = getter.invoke(obj);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			// A failing getter is logged and yields null, the same result as an unknown property.
			LOGGER.error("Cannot access property '" + propertyName + "' of class " + obj.getClass().getName(), e);
		}
		return result;
	}

	/**
	 * @return true if this reader can read the property with the given name
	 */
	public boolean hasProperty(String propertyName) {
		assert (propertyName != null) && (propertyName.length() > 0) : "Parameter 'propertyName' of method 'hasProperty' must not be empty";
		// Checks only that a getter exists, not that it returns a value.
		return m_getterMap.containsKey(propertyName);
	}
}
