package com.landavex.foundation.propertyreader;

/**
 * A simple package private bean with an int and a boolean property.
 */
class Bean {
	private final int number;
	private final boolean valid;

	Bean(int number, boolean valid) {
		this.number = number;
		this.valid = valid;
	}

	/**
	 * Neither getter is annotated, so only ReflectionBasedPropertyReader sees these properties.
	 */
	public int getNumber() {
		return this.number;
	}

	public boolean isValid() {
		return this.valid;
	}
}
