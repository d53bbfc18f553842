/*
 * Checks environment helpers against the running machine: expansion of environment variables,
 * operating system and Java version detection, standard-name lookups for operating systems and
 * Eclipse platform ids, the execution environment and the PATH reader. Expected values come from
 * System.getenv, os.name and Runtime.version rather than fixed data, so the same assertions hold
 * on each platform.
 */
package com.landavex.foundation.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

class EnvironmentTest
{
  @Test
  void systemEnvSupportResolves()
  {
    final String path = System.getenv("PATH");
    assertNotNull(path);
    final String variable = Platform.isWindows() ? "%PATH%" : "$PATH";
    // resolve returns a pair: first the text with set variables replaced by their values, second
    // with the same variables rewritten as ${NAME}; an unset variable stays exactly as written in
    // both. On Linux "$PATH/bin" gives the PATH value plus "/bin" first and "${PATH}/bin" second.
    final Pair<String, String> resolved = SystemEnvSupport.resolve(variable + "/bin and " + variable.replace("PATH", "LANDAVEX_UNSET_VARIABLE"));
    assertEquals(path + "/bin and " + variable.replace("PATH", "LANDAVEX_UNSET_VARIABLE"), resolved.getFirst());
    assertEquals("${PATH}/bin and " + variable.replace("PATH", "LANDAVEX_UNSET_VARIABLE"), resolved.getSecond());
    // resolveEscaped works on the ${NAME} form and likewise leaves an unset name in place.
    assertEquals(path + "/bin and ${LANDAVEX_UNSET_VARIABLE}", SystemEnvSupport.resolveEscaped("${PATH}/bin and ${LANDAVEX_UNSET_VARIABLE}"));
    assertEquals(" ", SystemEnvSupport.resolve(" ").getSecond());
  }

  @Test
  void systemEnvSupportLeavesLongerNamesAlone()
  {
    // $PATH_LANDAVEX_UNSET_VARIABLE is one longer name, not $PATH followed by text, so only the
    // first $PATH is replaced.
    final Pair<String, String> resolved = SystemEnvSupport.resolve("$PATH:$PATH_LANDAVEX_UNSET_VARIABLE", false);
    assertEquals(System.getenv("PATH") + ":$PATH_LANDAVEX_UNSET_VARIABLE", resolved.getFirst());
    assertEquals("${PATH}:$PATH_LANDAVEX_UNSET_VARIABLE", resolved.getSecond());
  }

  @Test
  void platformDetectionAndStandardNames()
  {
    final String osName = System.getProperty("os.name").toLowerCase();
    assertEquals(osName.contains("linux"), Platform.isLinux());
    assertEquals(osName.contains("windows"), Platform.isWindows());
    // Case sensitivity is expected to match exactly whether the platform is Linux.
    assertEquals(Platform.isLinux(), Platform.isCaseSensitive());
    assertEquals(Runtime.version().feature(), Platform.getJavaVersion());
    assertEquals("windows_64", Platform.OperatingSystem.WINDOWS_64.getStandardName());
    for (final Platform.OperatingSystem next : Platform.OperatingSystem.values())
    {
      assertSame(next, Platform.OperatingSystem.fromStandardName(next.getStandardName()));
    }
    assertThrows(IllegalArgumentException.class, () -> Platform.OperatingSystem.fromStandardName("beos"));

    // parse trims surrounding blanks, and an unknown id fails with AssertionError, whereas
    // fromStandardName throws IllegalArgumentException.
    assertSame(Eclipse.PlatformConfigurationId.LINUX, Eclipse.PlatformConfigurationId.parse(" linux "));
    assertSame(Eclipse.PlatformConfigurationId.MACOSX, Eclipse.PlatformConfigurationId.parse(Eclipse.PlatformConfigurationId.MACOSX.getStandardName()));
    assertEquals("win32.win32.x86_64", Eclipse.PlatformConfigurationId.WINDOWS.getPresentationName());
    assertThrows(AssertionError.class, () -> Eclipse.PlatformConfigurationId.parse("solaris"));
  }

  @Test
  void executionEnvironmentAndPath()
  {
    // Under the test runner the environment is detected as JUNIT.
    assertSame(ExecutionEnvironment.JUNIT, ExecutionEnvironment.get());
    final String path = PathReader.readPathFromEnvironment();
    assertFalse(path == null || path.isBlank());
    // The second call returns the same String instance, so the path is read once and kept.
    assertSame(path, PathReader.readPathFromEnvironment());
    assertFalse(path.split(File.pathSeparator)[0].isBlank());
  }
}
