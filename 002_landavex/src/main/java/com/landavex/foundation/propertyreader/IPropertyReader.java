package com.landavex.foundation.propertyreader;

/**
 * A generic interface for property readers.
 * 
 * @param <T>
 *            the type from which the properties come
 */
public interface IPropertyReader<T> {
	/**
	 * Reads the named property of the given object.
	 * 
	 * @param obj
	 *            to read the property from
	 * @param propertyName
	 *            the name of the property to read
	 * @return the property
	 */
	Object readProperty(T obj, String propertyName);

	/**
	 * Checks if the reader has a property by the given name.
	 * 
	 * @param name
	 *            of the requested property
	 * @return true if such a property exists else false
	 */
	boolean hasProperty(String name);
}
