package com.landavex.foundation.propertyreader;

/**
 * A bean property adapter for strings.
 *
 */
public class StringBeanAdapter extends BeanPropertyReader.BeanAdapter<String> {
	private String m_element;

	@Override
	protected final void setAdaptedObject(String adaptedObject) {
		m_element = adaptedObject;
	}

	/**
	 * @return the String to be described by this adapter.
	 */
	public final String getInfo() {
		// Set only while BeanPropertyReader.readProperty runs; it clears the string afterwards.
		assert m_element != null : "'m_element' must not be null";
		return m_element;
	}
}
