package com.landavex.foundation.propertyreader;

import com.landavex.foundation.utilities.ExceptionUtility;
import com.landavex.foundation.utilities.IStandardEnumeration;
import com.landavex.foundation.utilities.StrictPair;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the backend for an {@link AnnotatedPropertyReader}. It scans
 * the methods of a class for getters. Those getters, and only those, signal
 * properties. Some getters are marked with an annotation "Property", some of
 * them can be switched of if not set to a value by setting the property
 * "isAlwaysShown" to "false". Only properties which are always shown or whose
 * getter returns something meaningful, which means not null or empty or false,
 * are revealed and handled by the AnnotatedPropertyReader.
 */
public final class AnnotatedPropertyMap {
	private static final Logger LOGGER = LoggerFactory.getLogger(AnnotatedPropertyMap.class);

	/** Map from the name of the property to the associated getter. */
	private final Map<String, StrictPair<Method, Boolean>> m_getterMap = new LinkedHashMap<>();

	/**
	 * For an integral property exactly one value is "undefined" which
	 * distinguishes all other values from "not set".
	 */
	private final Map<String, Integer> m_undefinedIntValueMap = new HashMap<>();

	/**
	 * The given method is checked for a {@link Property} or {@link IntProperty}
	 * annotation. If there is one, it is returned. Otherwise we go up the
	 * superclass chain to find an overridden method which might have the
	 * annotation.
	 * 
	 * @param method
	 *            to find the annotation for
	 * @param propertyName
	 *            the name of the property of the method
	 * @return the property annotation for this method or null
	 */
	private Annotation findPropertyAnnotation(Method method, String propertyName) {
		assert method != null : "Parameter 'method' of method 'findPropertyAnnotation' must not be null";
		assert propertyName != null : "Parameter 'propertyName' of method 'findPropertyAnnotation' must not be null";

		// Property is checked before IntProperty, so a method carrying both counts as a plain
		// Property and no undefined value is registered. Registering the undefined value here is a
		// side effect the constructor relies on.
		final Property prop = method.getAnnotation(Property.class);
		if (prop != null) {
			return prop;
		}
		final IntProperty intProp = method.getAnnotation(IntProperty.class);
		if (intProp != null) {
			m_undefinedIntValueMap.put(propertyName, Integer.valueOf(intProp.undefinedValue()));
			return intProp;
		}

		try {
			// Recursion ends at a class without superclass or when the superclass has no matching
			// public method.
			final Class<?> superClass = method.getDeclaringClass().getSuperclass();
			if (superClass == null) {
				return null;
			}
			method = superClass.getMethod(method.getName(), method.getParameterTypes());
		} catch (final NoSuchMethodException ex) {
			return null;
		} catch (final SecurityException ex) {
			assert false : ex.toString();
		}

		assert method != null : "'method' of method 'findPropertyAnnotation' must not be null";

		return findPropertyAnnotation(method, propertyName);
	}

	/**
	 * Scan the whole type of the given class for correctly annotated getter.
	 * 
	 * @param cls
	 *            the class to scan
	 */
	public AnnotatedPropertyMap(Class<?> cls) {
		assert cls != null : "Parameter 'cls' of method 'AnnotatedPropertyMap' must not be null";

		// LOOP methods and check if annotated
		for (final Method next : cls.getMethods()) {
			// Skip methods with parameter
			final Class<?>[] paramTypes = next.getParameterTypes();
			// Only no-arg methods can be invoked by getPropertyValue.
			if (paramTypes.length >= 1) {
				continue;
			}

			// Determine where the property name starts in the method name
			String name = next.getName();
			// With neither prefix the whole method name is used, so any annotated no-arg method
			// counts, e.g. size() gives size.
			int pos = -1;
			if (name.startsWith("get") && name.length() > 3) {
				pos = 3;
			} else if (name.startsWith("is")) {
				// An "is" prefix is kept: isValid is stored as isValid.
				pos = 0;
			}

			// Create property name from getter name
			String propertyName = null;
			if (pos == -1) {
				propertyName = Character.toLowerCase(name.charAt(0)) + name.substring(1);
			} else {
				// Example: getNumber with pos 3 gives number.
				propertyName = Character.toLowerCase(name.charAt(pos)) + name.substring(pos + 1);
			}

			// Check for annotation in getter and superclasses
			final Annotation annotation = findPropertyAnnotation(next, propertyName);
			// Unannotated methods, including ordinary getters, are not properties here.
			if (annotation == null) {
				continue;
			}
			final Boolean isAlwaysShown;
			if (annotation instanceof Property) {
				final Property property = (Property) annotation;
				isAlwaysShown = Boolean.valueOf(property.isAlwaysShown());
			} else {
				// An IntProperty is never always shown.
				isAlwaysShown = Boolean.FALSE;
			}

			// Insertion order here is the iteration order of propertySet and getProperties.
			m_getterMap.put(propertyName, new StrictPair<Method, Boolean>(next, isAlwaysShown));
		}
	}

	/**
	 * For the given object the given property name is read. The getter for the
	 * property is searched in the definition. It is checked if the property
	 * getter returns null, "", Boolean.False, an unspecified
	 * {@link IStandardEnumeration} value, or for an integral property the
	 * undefined value, in which case it is treated as not present.
	 * 
	 * @param element
	 *            contains the property
	 * @param propertyName
	 *            of the property to read
	 * @return the value of the property. In case of any failure or an undefined
	 *         property null.
	 */
	public Object getPropertyValue(Object element, String propertyName) {
		assert element != null : "Parameter 'element' of method 'getPropertyValue' must not be null";
		assert propertyName != null : "Parameter 'propertyName' of method 'getPropertyValue' must not be null";

		final StrictPair<Method, Boolean> methodAndDisplayFlag = m_getterMap.get(propertyName);
		if (methodAndDisplayFlag == null) {
			return null;
		}
		final Method method = methodAndDisplayFlag.getFirst();
		final boolean alwaysShown = methodAndDisplayFlag.getSecond().booleanValue();

		Object result = null;
		try {
			// Needed so public getters of non-public classes, such as Bean, can be invoked.
			method.setAccessible(true);
			// Skip if method has arguments
			final int parCount = method.getParameterCount();
			if (parCount > 0) {
				return null;
			}
			result = method.invoke(element);

			// Unset empty strings and boolean false, but only if they are not
			// alwaysShown!
			if ("".equals(result) || Boolean.FALSE.equals(result)) {
				// An empty string or false is kept only for a Property marked isAlwaysShown.
				return (alwaysShown) ? result : null;
			}

			// Handle standard elements
			if (result instanceof IStandardEnumeration) {
				// Special treatment of "unspecified"
				final IStandardEnumeration enumValue = (IStandardEnumeration) result;
				// An unspecified enum value is dropped even when always shown.
				if (enumValue.isUnspecifiedValue()) {
					return null;
				}
				// The presentation name replaces the enum, so the value's type differs from
				// getPropertyType.
				result = enumValue.getPresentationName();
			} else {
				// Handle integral types by testing for the "undefined value"
				final Integer undefinedValue = m_undefinedIntValueMap.get(propertyName);
				if (undefinedValue != null) {
					// Integer.equals matches only an Integer result, i.e. an int or Integer
					// getter; the undefined value defaults to -1.
					if (undefinedValue.equals(result)) {
						return null;
					}
				}
			}

			return result;
		} catch (final Throwable ex) {
			// Any failure, including one thrown by the getter, becomes null and looks like an
			// unset property.
			LOGGER.error(ExceptionUtility.collectAll(ex));
			return null;
		}
	}

	/**
	 * The type of the named property is returned. Does not check the named
	 * property for the value of the property. Returns null if there is no
	 * method for the named property.
	 * 
	 * @param name
	 *            of the property
	 * @return the class object of the type
	 */
	public Class<?> getPropertyType(String name) {
		assert name != null : "Parameter 'name' of method 'getPropertyType' must not be null";

		final StrictPair<Method, Boolean> methodAndDisplayFlag = m_getterMap.get(name);
		if (methodAndDisplayFlag == null) {
			return null;
		}
		final Method method = methodAndDisplayFlag.getFirst();
		assert method != null : "Method must not be null for property '" + name + "'";
		// This is the declared return type, not the type of a value after enum conversion.
		return method.getReturnType();
	}

	/**
	 * @return an unmodifiable set of all {@link #m_getterMap all found
	 *         properties}.
	 */
	public Set<String> propertySet() {
		// A view of the key set; the map is filled only in the constructor.
		return Collections.unmodifiableSet(m_getterMap.keySet());
	}
}
