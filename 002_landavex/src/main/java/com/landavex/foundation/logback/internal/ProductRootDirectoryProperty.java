/*
 * Supplies Logback with a directory path for log files through the PropertyDefinerBase hook. The
 * base folder depends on the operating system, and a non-empty product value adds a subfolder.
 * Each call to getPropertyValue builds the path from the current system properties and the product
 * value, then creates the directories before returning the normalized absolute path.
 */
package com.landavex.foundation.logback.internal;

import ch.qos.logback.core.PropertyDefinerBase;

import de.schlichtherle.truezip.file.TFile;

/**
 * Custom property for Logback logger to determine root directory for logging.
 */
public final class ProductRootDirectoryProperty extends PropertyDefinerBase
{
    private String m_product;

    public String getProduct()
    {
        // A null product is reported as an empty string, so getPropertyValue can test isEmpty
        // without a null check and uses the base directory itself.
        return m_product == null ? "" : m_product;
    }

    public void setProduct(final String product)
    {
        m_product = product;
    }

    @Override
    public String getPropertyValue()
    {
        String appDataDir = null;
        final String userHome = System.getProperty("user.home");
        // A missing os.name defaults to "unknown", which falls through to the home-directory
        // branch; lowercasing makes the contains checks below case-insensitive.
        final String osName = System.getProperty("os.name", "unknown").trim().toLowerCase();
        if (osName.contains("windows"))
        {
            String appData = System.getenv("APPDATA");
            // When APPDATA is not set, the roaming folder under user.home is used in its place.
            if (appData == null)
            {
                appData = String.format("%s\\AppData\\Roaming", userHome);
            }
            appDataDir = String.format("%s\\hello2morrow\\Sonargraph", appData);
        }
        else if (osName.contains("mac") && osName.contains("x"))
        {
            // Both "mac" and "x" must appear in the name, so a value such as "mac os x" picks this
            // branch.
            appDataDir = String.format("%s/Library/Application Support/landavex/Sonargraph", userHome);
        }
        else
        {
            appDataDir = String.format("%s/.landavex/Sonargraph", userHome);
        }

        final TFile pluginDir = getProduct().isEmpty() ? new TFile(appDataDir) : new TFile(new TFile(appDataDir), getProduct());
        // Creates the folder and any missing parents, so log appenders can write there from the
        // first run.
        pluginDir.mkdirs();
        return pluginDir.getNormalizedAbsolutePath();
    }
}
