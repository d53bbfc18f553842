package com.landavex.foundation.utilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as access point for platform-specific information like java vendor, path and
 * operating systems versions.
 * <p>
 * The most common queries supported by this class are isWindows() and isLinux()
 */
public final class Platform {

  private final static String UNKNOWN        = "unknown";
  private final static String VENDOR_IBM     = "ibm corporation";
  private final static String VENDOR_ORACLE  = "oracle";
  private static final Logger LOGGER         = LoggerFactory.getLogger(Platform.class);

  //@formatter:off
  private static final String OS_NAME        = System.getProperty("os.name"   , UNKNOWN ).trim();
  private static final String JAVA_VENDOR    = System.getProperty("java.vendor", UNKNOWN).trim();
  private static final String JRE_VERSION    = System.getProperty("java.version"        );
  private static final String OS_VERSION     = System.getProperty("os.version", "0.0"   );
  //@formatter:on

  private static final boolean OS_IS_64_BIT = System.getProperty("os.arch", UNKNOWN).trim().toLowerCase().indexOf("64") > -1;

  // Major Java version, -1 if it cannot be determined
  private static int            JAVA_VERSION;
  private static final String   PATH;

  // The Operating System
  private static OperatingSystem OS;

  static {

    // Static initializers run in textual order, so OS_IS_64_BIT declared above is already set
    // here; declaring it below this block would make this read false.
    boolean is64bitOS = isOperatingSystem64Bit();

    final String osName = OS_NAME.toLowerCase();
    // Windows
    if (osName.indexOf("windows") >= 0) {
      OS = is64bitOS ? OperatingSystem.WINDOWS_64 : OperatingSystem.WINDOWS_32;
    }

    //Linux
    else if (osName.indexOf("linux") >= 0) {
      OS = is64bitOS ? OperatingSystem.LINUX_64 : OperatingSystem.LINUX_32;
    }
    // Mac OS
    else if (osName.indexOf("mac") > -1 && osName.indexOf("x") > -1) {
      // Reached only when the name contains neither "windows" nor "linux" but both "mac" and "x".
      OS = is64bitOS ? OperatingSystem.MAC_64 : OperatingSystem.MAC_32;
    }
    // Failure
    else {
      OS = OperatingSystem.UNKNOWN_OS;
      LOGGER.warn("Unknown operating system: " + OS_NAME + " [" + System.getProperty("sun.arch.data.model", "unknown") + "]");
    }

    // Java Version
    final String version = System.getProperty("java.specification.version", UNKNOWN);
    // Specification versions before 9 use the "1.x" form; later ones are the bare major number and
    // are parsed in the default branch, leaving -1 if parsing fails.
    switch (version) {
      case "1.5":
        JAVA_VERSION = 5;
        break;
      case "1.6":
        JAVA_VERSION = 6;
        break;
      case "1.7":
        JAVA_VERSION = 7;
        break;
      case "1.8":
        JAVA_VERSION = 8;
        break;
      default: {
        int asInt = -1;
        try {
          asInt = Integer.parseInt(version);
        }
        catch (final NumberFormatException ex) {
          LOGGER.error("Unable to parse Java version: " + version);
        }

        JAVA_VERSION = asInt;
      }
    }

    // PATH becomes an empty string, never null, when neither variable is set.
    String osPath = System.getenv("PATH");
    if (osPath == null) {
      // Windows might use 'Path' instead of 'PATH'
      osPath = System.getenv("Path");
    }

    PATH = osPath != null ? osPath : "";
  }

  // This class has only static methods
  private Platform() {

  }

  /**
   * @return the java vendor
   */
  public static String getJavaVendor() {

    return JAVA_VENDOR;
  }

  /**
   * @return the operating system name
   */
  public static String getOperatingSystemName() {

    return OS_NAME;
  }

  /**
   * @return whether the reported architecture (os.arch) is a 64-bit one
   */
  public static boolean isOperatingSystem64Bit() {

    return OS_IS_64_BIT;
  }

  /**
   * @return the enum specifying the operating system
   */
  public static OperatingSystem getOperatingSystem() {

    return OS;
  }

  /**
   * @return the major Java Version
   */
  public static int getJavaVersion() {

    return JAVA_VERSION;
  }

  /**
   * @return the major Java Version as String
   */
  public static String getJavaVersionAsString() {

    return JAVA_VERSION != -1 ? Integer.toString(JAVA_VERSION) : UNKNOWN;
  }

  /**
   * @return the PATH
   */
  public static String getPath() {

    return PATH;
  }

  public static String getUserName() {

    String vendor = "";
    String result = null;

    try {

      // The vendor prefix decides which JRE-specific auth module class is loaded by reflection; if
      // that class is absent, the Throwable handler catches the failure and user.name is used.
      vendor = JAVA_VENDOR.toLowerCase();

      if (vendor.startsWith(VENDOR_ORACLE)) {
        switch (Platform.getOperatingSystem()) {
          case WINDOWS_32:
          case WINDOWS_64:
            Class<?> windowsSystemClass = Class.forName("com.sun.security.auth.module.NTSystem");
            result = (String)windowsSystemClass.getMethod("getName").invoke(windowsSystemClass.newInstance());
            break;
          case LINUX_32:
          case LINUX_64:
          case MAC_32:
          case MAC_64:
            Class<?> unixSystemClass = Class.forName("com.sun.security.auth.module.UnixSystem");
            result = (String)unixSystemClass.getMethod("getUsername").invoke(unixSystemClass.newInstance());
            break;
          default:
            break;
        }
      }
      else if (vendor.startsWith(VENDOR_IBM)) {
        // IBM JREs on Mac have no case here and fall back to user.name.
        switch (Platform.getOperatingSystem()) {
          case WINDOWS_32:
          case WINDOWS_64:
            Class<?> windowsSystemClass = Class.forName("com.ibm.security.auth.module.NTSystem");
            result = (String)windowsSystemClass.getMethod("getName").invoke(windowsSystemClass.newInstance());
            break;
          case LINUX_32:
          case LINUX_64:
            Class<?> linuxSystemClass = Class.forName("com.ibm.security.auth.module.LinuxSystem");
            result = (String)linuxSystemClass.getMethod("getUsername").invoke(linuxSystemClass.newInstance());
            break;
          default:
            break;
        }
      }
    }
    catch (InvocationTargetException ite) {
      // InvocationTargetException wraps what the invoked method threw, so its cause's message is
      // logged.
      LOGGER.warn(ite.getCause().getMessage());
    }
    catch (Throwable t) {
      LOGGER.warn("Cannot get user name from operating system: ", t);
    }

    // Falls back to the user.name property, and to "Unknown" if that is absent too.
    if (result == null) {
      result = System.getProperty("user.name");
    }

    return result != null ? result : "Unknown";
  }

  /**
   * @return whether the current file system is case-sensitive
   */
  public static boolean isOperatingSystemCaseSensitive() {

    // Only Linux counts as case-sensitive; Mac and Windows return false.
    switch (getOperatingSystem()) {
      case LINUX_32:
      case LINUX_64:
        return true;
      default:
        return false;
    }
  }

  /**
   * @return true if current operating system is UNIX-Based.
   */
  public static boolean isOperatingSystemUnixBased() {

    switch (getOperatingSystem()) {
      case LINUX_32:
      case LINUX_64:
      case MAC_32:
      case MAC_64:
        return true;
      default:
        return false;
    }
  }

  /**
   * @return true if current operating system is Mac OS X.
   */
  public static boolean isMac() {

    switch (getOperatingSystem()) {
      case MAC_32:
      case MAC_64:
        return true;
      default:
        return false;
    }
  }

  /**
   * @return true if current operating system is Linux.
   */
  public static boolean isLinux() {

    switch (getOperatingSystem()) {
      case LINUX_32:
      case LINUX_64:
        return true;
      default:
        return false;
    }
  }

  /**
   * @return whether the current operating system is Windows
   */
  public static boolean isWindows() {

    switch (getOperatingSystem()) {
      case WINDOWS_32:
      case WINDOWS_64:
        return true;
      default:
        return false;
    }
  }

  public static boolean isCaseSensitive() {

    // Same rule as isOperatingSystemCaseSensitive.
    return isLinux();
  }

  /**
   * @return infos about the environment as list of strings. The strings are
   *         already properly formatted, the caller only has to concatenate them.
   */
  public static List<String> getEnvironmentInfo() {

    final List<String> envInfo = new ArrayList<>();

    //@formatter:off
    envInfo.add("Operating System:         " + OS.getPresentationName());
    envInfo.add("Operating System Name:    " + OS_NAME);
    envInfo.add("Operating System Version: " + OS_VERSION);
    envInfo.add("Java Vendor:              " + JAVA_VENDOR);
    // Prints -1 when the version is unknown, unlike getJavaVersionAsString.
    envInfo.add("Java Version:             " + Integer.toString(JAVA_VERSION));
    envInfo.add("JRE  Version:             " + JRE_VERSION);
    envInfo.add("Path:                     " + PATH);
    
    envInfo.add("os.arch:                  " + System.getProperty("os.arch"));
      
    if (Platform.isLinux()) {

      // These properties are set up by SWT
      envInfo.add("GTK Version:              " + System.getProperty("org.eclipse.swt.internal.gtk.version"));
      envInfo.add("GTK Theme:                " + System.getProperty("org.eclipse.swt.internal.gtk.theme"));
    }

    //@formatter:on

    return envInfo;
  }

  /**
   * Operating systems distinguished by this class.
   */
  public enum OperatingSystem implements IStandardEnumeration {

    // long size : size of a native long in bytes
    // pointer   : size of a native pointer in bytes
    //
    WINDOWS_32("Windows 32 bit", 4, 4),
    /**
     * 64-bit Windows keeps a 4-byte long with 8-byte pointers, whereas 64-bit Linux and Mac use 8
     * bytes for both.
     */
    WINDOWS_64("Windows 64 bit", 4, 8),
    LINUX_32("Linux 32 bit", 4, 4),
    LINUX_64("Linux 64 bit ", 8, 8),
    MAC_32("Mac 32 bit", 4, 4),
    MAC_64("Mac 64 bit", 8, 8),
    UNKNOWN_OS("unknown", 0, 0);

    private final String m_presentationName;

    // in bytes
    private final int m_longSize;
    private final int m_pointerSize;

    private OperatingSystem(final String presentationName, final int longSize, final int pointerSize) {

      assert presentationName != null && presentationName.length() > 0 : "Parameter 'presentationName' of method 'OperatingSystem' must not be empty";

      m_presentationName = presentationName;
      m_longSize = longSize;
      m_pointerSize = pointerSize;
    }

    /**
     * Returns the size of a long in bytes
     */
    public int getLongSize() {

      return m_longSize;
    }

    /**
     * Returns the size of a pointer in bytes
     */
    public int getPointerSize() {

      return m_pointerSize;
    }

    public static OperatingSystem fromStandardName(final String standardName) throws IllegalArgumentException {

      assert standardName != null : "'standardName' must not be null";
      assert standardName.length() > 0 : "'standardName' must not be empty";

      final String name = StringUtility.convertStandardNameToConstantName(standardName);
      // valueOf throws IllegalArgumentException when the converted name matches no constant.
      return valueOf(name);
    }

    @Override
    public String getStandardName() {

      // The standard name is derived from the constant name, so renaming a constant changes it;
      // fromStandardName converts it back.
      return StringUtility.convertConstantNameToStandardName(name());
    }

    @Override
    public String getPresentationName() {

      return m_presentationName;
    }
  }
}
