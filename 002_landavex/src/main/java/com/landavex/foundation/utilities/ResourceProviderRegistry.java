package com.landavex.foundation.utilities;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A singleton which provides a registry for location of resources. The registration mechanism allows for chained
 * resource lookup. The basic technique for resource location used here is the java.lang.ClassLoader based mechanism.
 * Here examples:
 * <ul>
 * <li>Two features X and Z both depend on another features Y</li>
 * <li>Feature X contains a resource called y.png. Feature Y contains y.png as well.</li>
 * <li>When a resources is only defined in feature Y but not in feature X, the resource is resolved for feature X as
 * well.</li>
 * <li>When both X and Y contain the resource, the one from feature X (as the features have the adapter defined in
 * features X chain list first) is preferred.</li>
 * <li>When a resources is only defined in feature Z, but not defined in features X or Y a null is returned</li>
 * <li>While searching the list of resource paths given by the adapter is used, specifying the appropriate
 * resource names for the resource type.</li>
 * </ul>
 */
public final class ResourceProviderRegistry
{

    /**
     * To control which resource might be accessed by specifying an enumeration.
     */
    public interface IResourceType
        extends IStandardEnumeration
    {

        /**
         * @return the file extension which is used for the resource
         */
        String getExtension();
    }

    /**
     * Adapter for resources to be instantiated by an element of the platform.
     */
    public interface IResourceProviderAdapter
    {

        /**
         * @return a list of resource bundle paths, must not be null.
         */
        List<String> getResourceBundlePaths();

        /**
         * Returns the resource paths searched for an adapter.
         *
         * @param type must not be null
         * @param name the path name of the resource searched for. Used to resolve hierarchical resource paths.
         * @return a list of paths in search order, must not be null.
         */
        List<String> getResourcePaths( IResourceType type, String name );
    }

    /**
     * Resource types supported by {@link IResourceProviderAdapter#getResourcePaths(IResourceType, String)}.
     */
    public enum ResourceType
        implements IResourceType
    {

        /**
         * The presentation name is returned by getPresentationName. The standard name is derived
         * from the constant name instead.
         */
        IMAGE( "Gif", ".gif" ), PNG( "PNG", ".png" ), PROPERTIES( "Properties", ".properties" ), XSD(
                                                                                                     "XML Shema",
                                                                                                     ".xsd" ), TEMPLATE(
                                                                                                                         "Groovy Template File",
                                                                                                                         ".tpl" ), CSS(
                                                                                                                                        "Cascading Stylesheet",
                                                                                                                                        ".css" ), HTML(
                                                                                                                                                        "HTML",
                                                                                                                                                        ".html" ), ZIP(
                                                                                                                                                                        "Zip",
                                                                                                                                                                        ".zip" );

        private final String m_presentationName;
        private final String m_extension;

        ResourceType( String presentationName, String extension )
        {
            assert presentationName != null && presentationName.length() > 0 : "Parameter 'presentationName' of method 'ResourceType' must not be empty";
            assert extension != null && extension.length() > 0 : "Parameter 'extension' of method 'ResourceType' must not be empty";
            m_presentationName = presentationName;
            m_extension = extension;
        }

        /**
         * Returns the extension of the resource type with dot.
         *
         * @return the extension of the resource type with dot.
         */
        @Override
        public String getExtension()
        {
            return m_extension;
        }

        @Override
        public String getStandardName()
        {
            return StringUtility.convertConstantNameToStandardName( name() );
        }

        @Override
        public String getPresentationName()
        {
            return m_presentationName;
        }
    }

    /**
     * Prefix of the text getString returns when a key cannot be resolved.
     */
    public final static String MISSING_RESOURCE_BUNDLE_ENTRY = "Missing resource bundle entry for key: ";
    private final static Logger LOGGER = LoggerFactory.getLogger( ResourceProviderRegistry.class );
    /**
     * Created on the first getInstance call. delete drops it, so the next call creates a new,
     * empty registry.
     */
    private static ResourceProviderRegistry s_instance;

    /**
     * Maps the first adapter of each chain to the whole chain, including that adapter itself.
     */
    private final Map<IResourceProviderAdapter, List<? extends IResourceProviderAdapter>> m_Chains = new HashMap<>();
    /**
     * Keyed by the adapter's fully qualified class name, so all instances of one adapter class
     * share a bundle.
     */
    private final Map<String, ResourceBundle> m_Bundles = new HashMap<>();
    /**
     * The locale is fixed to English for both bundle lookup and message formatting.
     */
    private final Locale m_CurrentLocale = new Locale( "en" );

    // The constructor is private to enforce singleton usage.
    private ResourceProviderRegistry()
    {
    }

    /**
     * Returns the only instance.
     *
     * @return singleton
     */
    public static ResourceProviderRegistry getInstance()
    {
        if( s_instance == null )
        {
            s_instance = new ResourceProviderRegistry();
        }
        return s_instance;
    }

    /**
     * Explicit deletion of the singleton.
     */
    public void delete()
    {
        deleteInstance();
    }

    /**
     * Drops the singleton instance.
     */
    private static void deleteInstance()
    {
        s_instance = null;
    }

    /**
     * Return the chain of adapters which participate in the resource resolving for the supplied adapter.
     *
     * @param adapter must not be null
     * @return an immutable list of adapters which follow each other in the resource search order. The returned list is
     *         empty if the supplied adapter has not been registered.
     */
    public List<? extends IResourceProviderAdapter> getChain( IResourceProviderAdapter adapter )
    {
        assert adapter != null : "Parameter 'adapter' of method 'getChain' must not be null";
        List<? extends IResourceProviderAdapter> chain = m_Chains.get( adapter );
        if( chain != null )
        {
            // Read-only view of the registered list.
            return Collections.unmodifiableList( chain );
        }
        return Collections.emptyList();
    }

    /**
     * Adds a search chain to the registry for the first adapter of the chain. If the first adapter (or an adapter with
     * the same simple class name) has already been registered, the chain is ignored.
     *
     * @param chain adapter chain must not be null, the first element is the adapter the chain is registered for.
     */
    public void register( List<? extends IResourceProviderAdapter> chain )
    {
        assert chain != null : "'chain' must not be null";
        assert chain.size() >= 1 : "At least one adapter must be specified in 'chain'";
        Set<String> fqClazzNames = new HashSet<>();
        for( IResourceProviderAdapter nextInChain : chain )
        {
            // The duplicate check is inside the assert, so it runs only when assertions are
            // enabled.
            assert fqClazzNames.add( nextInChain.getClass().getName() ) : "Duplicate in 'chain': "
                + nextInChain.getClass().getName();
        }
        IResourceProviderAdapter adapter = chain.get( 0 );
        // A second registration for the same first adapter fails the assert when assertions are
        // enabled; otherwise it is ignored.
        if( m_Chains.containsKey( adapter ) )
        {
            assert false : "Adapter already added: " + adapter.getClass().getName();
            return;
        }
        IResourceProviderAdapter adapterWithSameSimpleName = null;
        // Also rejects an adapter whose class has the same simple name as a registered one in
        // another package, e.g. a.Foo after b.Foo.
        for( IResourceProviderAdapter nextAdapter : m_Chains.keySet() )
        {
            if( nextAdapter.getClass().getSimpleName().equals( adapter.getClass().getSimpleName() ) )
            {
                adapterWithSameSimpleName = nextAdapter;
                break;
            }
        }
        if( adapterWithSameSimpleName != null )
        {
            assert false : "Adapter already added with identical simple name '" + adapter.getClass().getSimpleName()
                + "': " + adapter.getClass().getName() + " / " + adapterWithSameSimpleName.getClass().getName();
            return;
        }
        // The list is stored as passed, so its order is the search order for getResourceUrl and
        // getString.
        m_Chains.put( adapter, chain );
    }

    /**
     * Locates a resource of the given type. The adapters of the chain registered for the supplied adapter are searched
     * in order; for each adapter the paths from
     * {@link IResourceProviderAdapter#getResourcePaths(IResourceType, String)} are tried with the adapter's class
     * loader. The first resource found is returned.
     *
     * @param adapter must not be null
     * @param type must not be null
     * @param resourceName the path name of the resource searched for, must not be empty. Used to resolve hierarchical
     *            resource paths.
     * @return the URL, or {@code null} if no such resource could be found in any location
     */
    public URL getResourceUrl( IResourceProviderAdapter adapter, IResourceType type, String resourceName )
    {
        assert adapter != null : "Parameter 'adapter' of method 'getResourceUrl' must not be null";
        assert type != null : "Parameter 'type' of method 'getResourceUrl' must not be null";
        assert resourceName != null && resourceName.length() > 0 : "Parameter 'resourceName' of method 'getResourceUrl' must not be empty";
        List<? extends IResourceProviderAdapter> chain = m_Chains.get( adapter );
        assert chain != null : "Adapter not registered: " + adapter.getClass().getName();
        for( IResourceProviderAdapter nextAdapter : chain )
        {
            // Each adapter's own class loader is used, so resources packaged next to that adapter
            // are found. Chain order comes first, then path order, and the first hit wins.
            ClassLoader nextClassLoader = nextAdapter.getClass().getClassLoader();
            for( String nextResourcePath : nextAdapter.getResourcePaths( type, resourceName ) )
            {
                URL url = nextClassLoader.getResource( nextResourcePath );
                if( url != null )
                {
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * Returns the resource bundle for a given adapter for the current locale '{@code en}'.
     *
     * @param adapter must not be {@code null}
     * @return the {@code ResourceBundle} for the adapter or {@code null} if none could be located
     */
    private ResourceBundle getResourceBundle( IResourceProviderAdapter adapter )
    {
        assert adapter != null : "'adapter' must not be null";
        String bundleKey = adapter.getClass().getName();
        ResourceBundle bundle = m_Bundles.get( bundleKey );
        if( bundle == null )
        {
            // no bundle path is also acceptable
            for( String resourceBundlePath : adapter.getResourceBundlePaths() )
            {
                // The loop does not stop on success. The last path that loads replaces earlier
                // bundles, both in the result and in the cache.
                try
                {
                    bundle = ResourceBundle.getBundle( resourceBundlePath, m_CurrentLocale, adapter.getClass()
                                                                                                   .getClassLoader() );
                    m_Bundles.put( bundleKey, bundle );
                }
                catch( Exception ex )
                {
                    // ignore
                }
            }
            // A missing bundle is not cached. It is searched for and logged again on every call.
            if( bundle == null )
            {
                LOGGER.error( "Unable to locate bundle for: " + adapter.getClass().getName() + " ("
                    + adapter.getResourceBundlePaths() + ")" );
            }
            return bundle;
        }
        return bundle;
    }

    /**
     * Try resolving the string using the registry. The lookup starts with the supplied adapter. The returned string may
     * contain the error message {@value #MISSING_RESOURCE_BUNDLE_ENTRY}.
     *
     * @param adapter must not be null
     * @param key to locate resource, must not be null
     * @param arguments optional used to format string according to the {@link MessageFormat} conventions
     * @return the resolved string via the supplied resource adapter
     */
    public String getString( IResourceProviderAdapter adapter, String key, Object... arguments )
    {
        assert adapter != null : "'adapter' must not be null";
        assert key != null : "'key' must not be null";
        String resolvedString = null;
        List<? extends IResourceProviderAdapter> chain = m_Chains.get( adapter );
        assert chain != null : "Adapter not registered: " + adapter.getClass().getName();
        for( IResourceProviderAdapter nextAdapter : chain )
        {
            ResourceBundle resourceBundle = getResourceBundle( nextAdapter );
            if( resourceBundle == null )
            {
                // Adapters without a bundle are skipped and the next adapter in the chain is
                // tried.
                continue;
            }
            try
            {
                // A missing key throws and is ignored here. An empty value counts as missing too,
                // so the search moves on to the next adapter.
                resolvedString = resourceBundle.getString( key );
            }
            catch( Exception ex )
            {
                // ignore
            }
            if( resolvedString != null && resolvedString.length() > 0 )
            {
                // found in one of the bundles
                break;
            }
        }
        // The result is never null. For key "title" the result is "Missing resource bundle entry
        // for key: title", with no arguments applied.
        if( resolvedString == null || resolvedString.length() == 0 )
        {
            resolvedString = MISSING_RESOURCE_BUNDLE_ENTRY + key;
            LOGGER.warn( "Unable to retrieve string for key: " + key );
        }
        else if( arguments != null && arguments.length > 0 )
        {
            // The text is formatted only when arguments are given; otherwise braces and quotes
            // come back unchanged. Example: "Found {0} items" with 3 gives "Found 3 items". If
            // formatting fails, the unformatted text is returned.
            MessageFormat formatter = new MessageFormat( "" );
            formatter.setLocale( m_CurrentLocale );
            try
            {
                formatter.applyPattern( resolvedString );
                resolvedString = formatter.format( arguments );
            }
            catch( Exception ex2 )
            {
                LOGGER.warn( "Unable to format string for key: " + key + " - " + ex2.getLocalizedMessage() );
            }
        }
        return resolvedString;
    }
}
