package com.landavex.foundation.propertyreader;

/**
 * A reader for java bean like properties. Reads the properties with the
 * {@link ReflectionBasedPropertyReader}.
 * 
 * @param <T>
 *            the type for adaption
 */
public class BeanPropertyReader<T> implements IPropertyReader<T> {
	private final ReflectionBasedPropertyReader m_beanMap;
	private final BeanAdapter<T> m_beanAdapter;

	/**
	 * An adapter exposing bean like getters for an adapted object.
	 * 
	 * @param <T>
	 *            the type to adapt
	 */
	public static abstract class BeanAdapter<T> {
		protected abstract void setAdaptedObject(T adaptedObject);
	}

	/**
	 * Creates a new bean property reader for the given adapter.
	 * 
	 * @param adapter
	 *            the adapter for the bean
	 */
	public BeanPropertyReader(BeanAdapter<T> adapter) {
		assert adapter != null : "'adapter' must not be null";
		// Getters come from the adapter's class, not T; e.g. TFileBeanAdapter.getPath gives
		// property path.
		this.m_beanMap = new ReflectionBasedPropertyReader(adapter.getClass());
		this.m_beanAdapter = adapter;
	}

	/**
	 * reads the properties.
	 */
	@Override
	public Object readProperty(T obj, String propertyName) {
		// One adapter instance serves all calls, so calls must not overlap; clearing afterwards
		// leaves the adapter without a reference.
		m_beanAdapter.setAdaptedObject(obj);
		final Object result = m_beanMap.readProperty(m_beanAdapter, propertyName);
		// Clear delivered object
		m_beanAdapter.setAdaptedObject(null);
		return result;
	}

	@Override
	public boolean hasProperty(String name) {
		return m_beanMap.hasProperty(name);
	}
}
