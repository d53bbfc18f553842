package com.landavex.foundation.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains class based category adapters. There will be only one adapter per
 * class. A class not being registered will be bound to the default category, 0.
 * It also delegates categories search in the dynamic category providers, but only if
 * those provider deliver a category. If more then one
 * provider will deliver a category, the first one will be used.
 *
 */
public final class CategoryProvider {
	/**
	 * Answers one fixed category for every object, whatever the object's state.
	 */
	private final class ClassBasedCategoryAdapter implements ICategoryAdapter {
		private final int m_category;

		/**
		 * Creates a class based category adapter with the given category.
		 */
		ClassBasedCategoryAdapter(final int category) {
			m_category = category;
		}

		/**
		 * Returns the configured category for every object.
		 */
		@Override
		public int getCategory(final Object object) {
			return m_category;
		}

		@Override
		public String toString() {
			return new StringBuilder().append('[').append(getClass().getName()).append("] Category: ").append(m_category).toString();
		}

	}

	public interface ICategoryAdapter {
		/**
		 * Marks that an adapter has no answer. getCategory never returns it, because it always
		 * maps it to another value.
		 */
		static final int NO_CATEGORY = Integer.MIN_VALUE;
		static final int DEFAULT_CATEGORY = 0;

		int getCategory(Object object);
	}

	private final List<ICategoryAdapter> m_dynamicCategoryProviders = new ArrayList<>(2);
	private final Map<Class<?>, ICategoryAdapter> m_classToCategoryAdapter = new HashMap<>();

	public CategoryProvider() {
		// nothing to do
	}

	public CategoryProvider(final List<CategoryProvider> providers) {
		addCategoryProviders(providers);
	}

	public void addCategoryProviders(final List<CategoryProvider> providers) {
		assert providers != null: "Parameter 'providers' of method 'addCategoryProviders' must not be null";

		// Walking backwards lets earlier providers overwrite later ones in the class map, so the
		// first provider wins for each class. Dynamic adapters end up in reverse order, so the
		// last provider's adapters are consulted first.
		for (int i = providers.size() - 1; i >= 0; --i) {
			final CategoryProvider nextProvider = providers.get(i);
			// putAll bypasses the one-adapter-per-class assertion in addCategoryAdapter.
			m_classToCategoryAdapter.putAll(nextProvider.m_classToCategoryAdapter);
			m_dynamicCategoryProviders.addAll(nextProvider.m_dynamicCategoryProviders);
		}
	}

	public void addDynamicCategoryAdapter(final ICategoryAdapter adapter) {
		assert adapter != null: "Parameter 'adapter' of method 'addCategoryAdapter' must not be null";
		assert !m_dynamicCategoryProviders.contains(adapter): new StringBuilder("Already added: ").append(adapter).toString();

		m_dynamicCategoryProviders.add(adapter);
	}

	public void addCategoryAdapter(final Class<?> clazz, final ICategoryAdapter adapter) {
		assert clazz != null: "Parameter 'clazz' of method 'addCategoryAdapter' must not be null";
		assert adapter != null: "Parameter 'adapter' of method 'addCategoryAdapter' must not be null";

		final ICategoryAdapter previous = m_classToCategoryAdapter.put(clazz, adapter);
		// With assertions enabled, each class may be registered only once.
		assert previous == null: "Parameter 'previous' of method 'addCategoryAdapter' must be null";
	}

	public void setCategory(final Class<?> clazz, final int category) {
		addCategoryAdapter(clazz, new ClassBasedCategoryAdapter(category));
	}

	public int getCategory(final Object object) {
		assert object != null: "Parameter 'object' of method 'getCategory' must not be null";

		// Dynamic adapters take precedence over class adapters. The first one not answering
		// NO_CATEGORY decides.
		for (ICategoryAdapter nextDynamicCategoryAdapter : m_dynamicCategoryProviders) {
			final int category = nextDynamicCategoryAdapter.getCategory(object);
			if (category != ICategoryAdapter.NO_CATEGORY) {
				return category;
			}
		}

		// The lookup uses the exact class, so a subclass of a registered class gets the default
		// category.
		final ICategoryAdapter categoryAdapter = m_classToCategoryAdapter.get(object.getClass());
		final int classCategory = categoryAdapter == null ? ICategoryAdapter.DEFAULT_CATEGORY : categoryAdapter.getCategory(object);
		// A class adapter answering NO_CATEGORY also yields the default, 0.
		return classCategory == ICategoryAdapter.NO_CATEGORY ? ICategoryAdapter.DEFAULT_CATEGORY : classCategory;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(getClass().getName());
		for (ICategoryAdapter next : m_dynamicCategoryProviders) {
			builder.append("\n");
			builder.append("Dynamic category provider: ").append(next.getClass().getName());
		}

		for (Map.Entry<Class<?>, ICategoryAdapter> nextEntry : m_classToCategoryAdapter.entrySet()) {
			builder.append("\n");
			builder.append(nextEntry.getKey().getName()).append(new StringBuilder(": ").append(nextEntry.getValue()).toString());
		}

		return builder.toString();
	}

}
