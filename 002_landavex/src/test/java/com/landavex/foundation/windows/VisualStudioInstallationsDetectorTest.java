/*
 * Checks the detector on a non-Windows JVM and is skipped on Windows.
 */
package com.landavex.foundation.windows;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.landavex.foundation.utilities.Platform;

import org.junit.jupiter.api.Test;

/**
 * Runs in an ordinary JVM; VisualStudioInstallationsDetectorStandInTest runs as on Windows.
 */
class VisualStudioInstallationsDetectorTest
{
   @Test
   void registryLookupsOffWindows()
   {
      assumeFalse(Platform.isWindows());
      // Reading locations off Windows throws a RuntimeException, whereas getToolsVersions returns
      // an empty collection.
      assertThrows(RuntimeException.class, VisualStudioInstallationsDetector::getLocations);
      assertTrue(VisualStudioInstallationsDetector.getToolsVersions().isEmpty());
   }
}
