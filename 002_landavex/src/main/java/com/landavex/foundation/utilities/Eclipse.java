/*
 * Describes platform targets using three small enums for window system, operating system and
 * architecture, each of which prints as its lowercase constant name. PlatformConfigurationId
 * bundles one value of each. getStandardName gives an id's lowercase name, and getPresentationName
 * joins the three parts with dots. parse maps text back to an id and falls back to UNKNOWN.
 */
package com.landavex.foundation.utilities;

public final class Eclipse
{
    public enum WindowSystem
    {
        COCOA,
        GTK,
        WIN32,
        UNKNOWN;

        @Override
        public String toString()
        {
            // This lowercase form is what getPresentationName concatenates.
            return name().toLowerCase();
        }
    }

    public enum OperatingSystem
    {
        MACOSX,
        LINUX,
        WIN32,
        UNKNOWN;

        @Override
        public String toString()
        {
            return name().toLowerCase();
        }
    }

    public enum Architecture
    {
        X86,
        X86_64,
        UNKNOWN;

        @Override
        public String toString()
        {
            return name().toLowerCase();
        }
    }

    public enum PlatformConfigurationId implements IStandardEnumeration
    {
        /**
         * This entry presents as "win32.win32.x86_64" and has the standard name "windows".
         */
        WINDOWS(WindowSystem.WIN32, OperatingSystem.WIN32, Architecture.X86_64),
        WINDOWS32(WindowSystem.WIN32, OperatingSystem.WIN32, Architecture.X86),
        LINUX(WindowSystem.GTK, OperatingSystem.LINUX, Architecture.X86_64),
        MACOSX(WindowSystem.COCOA, OperatingSystem.MACOSX, Architecture.X86_64),
        /**
         * Returned by parse for any text that matches no constant.
         */
        UNKNOWN(WindowSystem.UNKNOWN, OperatingSystem.UNKNOWN, Architecture.UNKNOWN);

        private final WindowSystem m_ws;
        private final OperatingSystem m_os;
        private final Architecture m_arch;

        private PlatformConfigurationId(final WindowSystem ws, final OperatingSystem os, final Architecture arch)
        {
            m_ws = ws;
            m_os = os;
            m_arch = arch;
        }

        public WindowSystem getWindowSystem()
        {
            return m_ws;
        }

        public OperatingSystem getOperatingSystem()
        {
            return m_os;
        }

        public Architecture getArchitecture()
        {
            return m_arch;
        }

        @Override
        public String getStandardName()
        {
            return name().toLowerCase();
        }

        @Override
        public String getPresentationName()
        {
            // String concatenation calls each part's overridden toString, so MACOSX yields
            // "cocoa.macosx.x86_64".
            return m_ws + "." + m_os + "." + m_arch;
        }

        public static PlatformConfigurationId parse(String value)
        {
            assert value != null : "Parameter 'value' of method 'parse' must not be null";
            // Trimming and uppercasing lets inputs such as " linux " or "Linux" match LINUX
            // through valueOf.
            value = value.trim().toUpperCase();
            // These asserts act only with -ea. Without assertions, a null value throws
            // NullPointerException at trim, and an empty string reaches valueOf, whose
            // IllegalArgumentException leads to UNKNOWN.
            assert value.length() > 0 : "Parameter 'value' of method 'parse' must not be empty";
            try
            {
                return PlatformConfigurationId.valueOf(value);
            }
            catch (final IllegalArgumentException iae)
            {
                // With assertions enabled, an unmatched name raises AssertionError here; otherwise
                // the method returns UNKNOWN.
                assert false : "Illegal PlatformConfigurationId value: " + value;
                return UNKNOWN;
            }
        }

        @Override
        public String toString()
        {
            return name().toLowerCase();
        }
    }
}
