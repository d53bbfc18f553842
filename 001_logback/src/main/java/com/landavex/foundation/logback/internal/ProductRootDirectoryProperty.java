/*
 * A logback property definer that works out a per-user application data directory for the current
 * OS, optionally adds a product subdirectory, creates it and returns its normalized absolute path.
 */
package com.landavex.foundation.logback.internal;

import ch.qos.logback.core.PropertyDefinerBase;

import de.schlichtherle.truezip.file.TFile;

public class ProductRootDirectoryProperty extends PropertyDefinerBase
{
    private String m_product;

    public String getProduct()
    {
        return m_product == null ? "" : m_product;
    }

    public void setProduct(final String product)
    {
        m_product = product;
    }

    @Override
    public String getPropertyValue()
    {
        final String userHome = System.getProperty("user.home");
        final String osName = System.getProperty("os.name", "unknown").trim().toLowerCase();

        String appDataDir;
        // The OS name was lowercased, so "Windows 10" matches, and "Mac OS X" matches the next
        // branch by containing both "mac" and "x".
        if (osName.contains("windows"))
        {
            String appDataEnvVar = System.getenv("APPDATA");
            if (appDataEnvVar == null)
            {
                // When APPDATA is unset, the usual roaming folder under the user home is used
                // instead.
                appDataEnvVar = String.format("%s\\AppData\\Roaming", userHome);
            }
            appDataDir = String.format("%s\\examplevendor\\Sonargraph", appDataEnvVar);
        }
        else if(osName.contains("mac") && osName.contains("x"))
        {
            appDataDir = String.format("%s/Library/Application Support/examplevendor/Sonargraph", userHome);
        }
        else
        {
            appDataDir = String.format("%s/.examplevendor/Sonargraph", userHome);
        }

        // A null or empty product yields the base directory; product "foo" appends a "foo" child.
        final TFile pluginDir = getProduct().isEmpty() ? new TFile(appDataDir) :  new TFile(new TFile(appDataDir), getProduct());
        pluginDir.mkdirs();

        return pluginDir.getNormalizedAbsolutePath();
    }
}
