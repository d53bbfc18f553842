/*
 * Checks how ResourceProviderRegistry looks up strings and resource URLs along a chain of
 * adapters, and how CategoryProvider combines several providers. The registry is a shared
 * singleton, so the test registers its two adapters and calls delete in finally to leave no
 * registration for other tests. The first adapter offers no bundles and points at a missing file,
 * so every successful lookup has to come from the second adapter further down the chain.
 */
package com.landavex.foundation.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RegistryTest
{
  private static final class WithoutBundle implements ResourceProviderRegistry.IResourceProviderAdapter
  {
    @Override
    public List<String> getResourceBundlePaths()
    {
      return List.of();
    }

    @Override
    public List<String> getResourcePaths(final ResourceProviderRegistry.IResourceType type, final String name)
    {
      return List.of("missing/" + name + type.getExtension());
    }
  }

  private static final class WithBundle implements ResourceProviderRegistry.IResourceProviderAdapter
  {
    @Override
    public List<String> getResourceBundlePaths()
    {
      return List.of("com.landavex.foundation.utilities.testmessages");
    }

    @Override
    public List<String> getResourcePaths(final ResourceProviderRegistry.IResourceType type, final String name)
    {
      return List.of("com/landavex/foundation/utilities/" + name + type.getExtension());
    }
  }

  @Test
  void resourceProviderRegistryResolvesAlongTheChain()
  {
    final ResourceProviderRegistry registry = ResourceProviderRegistry.getInstance();
    try
    {
      final WithoutBundle first = new WithoutBundle();
      // Registering a list chains the adapters; the chain seen from the first one holds both of
      // them.
      registry.register(List.of(first, new WithBundle()));
      assertEquals(2, registry.getChain(first).size());
      // With arguments the bundle text is formatted as java.text.MessageFormat would, so ''{1}''
      // becomes 'x'. Without arguments the raw pattern comes back unformatted.
      assertEquals("Found 3 items in 'x'", registry.getString(first, "found", 3, "x"));
      assertEquals("Found {0} items in ''{1}''", registry.getString(first, "found"));
      // A missing key gives the MISSING_RESOURCE_BUNDLE_ENTRY prefix followed by the key instead
      // of an exception.
      assertEquals(ResourceProviderRegistry.MISSING_RESOURCE_BUNDLE_ENTRY + "absent", registry.getString(first, "absent"));
      assertTrue(registry.getResourceUrl(first, ResourceProviderRegistry.ResourceType.PROPERTIES, "testmessages").getPath().endsWith("/testmessages.properties"));
      // Neither adapter finds a file with the png extension, so the URL is null.
      assertNull(registry.getResourceUrl(first, ResourceProviderRegistry.ResourceType.PNG, "testmessages"));
      assertEquals("png", ResourceProviderRegistry.ResourceType.PNG.getStandardName());
    }
    finally
    {
      registry.delete();
    }
  }

  @Test
  void categoryProvider()
  {
    final CategoryProvider first = new CategoryProvider();
    first.setCategory(String.class, 1);
    final CategoryProvider second = new CategoryProvider();
    second.setCategory(String.class, 2);
    second.setCategory(Long.class, 3);
    second.addDynamicCategoryAdapter(object -> object instanceof Integer ? 7 : CategoryProvider.ICategoryAdapter.NO_CATEGORY);

    // The combined provider asks its members in list order. String gets 1 from first before
    // second's 2, Long gets 3, Integer gets 7 from second's dynamic adapter, and an unmapped
    // Double falls back to DEFAULT_CATEGORY.
    final CategoryProvider combined = new CategoryProvider(List.of(first, second));
    assertEquals(1, combined.getCategory("s"));
    assertEquals(3, combined.getCategory(4L));
    assertEquals(7, combined.getCategory(5));
    assertEquals(CategoryProvider.ICategoryAdapter.DEFAULT_CATEGORY, combined.getCategory(1.5));
    // Mapping a type to NO_CATEGORY behaves like having no mapping, so the default is still
    // returned.
    combined.setCategory(Double.class, CategoryProvider.ICategoryAdapter.NO_CATEGORY);
    assertEquals(CategoryProvider.ICategoryAdapter.DEFAULT_CATEGORY, combined.getCategory(1.5));
  }
}
