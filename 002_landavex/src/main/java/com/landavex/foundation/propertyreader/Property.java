package com.landavex.foundation.propertyreader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The type annotation for properties that are not shown when the have no value.
 * An unset Property will not be returned by calling the getter of the property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Property {
	// When true only false and empty strings are kept; null and unspecified enum values are still
	// dropped.
	boolean isAlwaysShown() default false;
}
