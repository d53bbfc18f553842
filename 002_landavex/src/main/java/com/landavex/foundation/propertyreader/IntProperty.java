package com.landavex.foundation.propertyreader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The type annotation for properties that yield an undefined negative (-1). An
 * undefined value will not be returned by calling the getter of the property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface IntProperty {
	// IntProperty properties are never always shown; only an int or Integer result can match.
	int undefinedValue() default -1;
}
