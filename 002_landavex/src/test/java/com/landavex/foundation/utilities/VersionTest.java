/*
 * Checks how Version parses, prints and compares dotted numbers, and how InstallationVersion pairs
 * a version with an underscore-separated suffix. Missing parts are padded with zeros up to four
 * numbers, and parsing stops at the first non-numeric part. Comparison is numeric part by part, so
 * 1.10 sorts after 1.2.
 */
package com.landavex.foundation.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class VersionTest
{
  @Test
  void createAndCompare()
  {
    final Version v = Version.create("1.2.3.4");
    assertEquals("1.2.3.4", v.toString());
    assertEquals("1.2", v.toString(2));
    assertEquals(Version.create(5, 2, 0, 0), Version.create("5.2"));
    assertEquals(Version.create(7, 1, 0, 0), Version.create("7.1.beta.5"));
    // An empty string gives null, and so does a part too large to be read as a number.
    assertNull(Version.create(""));
    assertNull(Version.create("99999999999", false));

    assertTrue(v.isAtLeast(Version.create("1.2.3.4")));
    assertTrue(v.isAtLeast(Version.create("1.2")));
    // The minor parts compare as numbers, 2 against 10, not as text.
    assertFalse(v.isAtLeast(Version.create("1.10")));
    assertTrue(v.isAfter(Version.create("1.2.3")));
    assertFalse(v.isAfter(v));
    assertTrue(v.isBefore(Version.create("1.2.3.5")));
    assertFalse(v.isBefore(v));

    final List<Version> versions = new ArrayList<>(List.of(Version.create("1.10"), Version.create("2"), Version.create("1.2")));
    versions.sort(new Version.VersionComparator());
    assertEquals("[1.2.0.0, 1.10.0.0, 2.0.0.0]", versions.toString());
  }

  @Test
  void installationVersionRoundTrip()
  {
    // Blanks around the parts and the underscore are trimmed away. A version without the suffix,
    // or with an extra trailing underscore, gives null.
    final InstallationVersion version = InstallationVersion.create(" 1.2.3.4 _ 2024-03-05 ");
    assertEquals("1.2.3.4_2024-03-05", version.toString());
    assertEquals(version.toString(), InstallationVersion.create(version.toString()).toString());
    assertTrue(version.isAfter(Version.create("1.2")));
    assertNull(InstallationVersion.create("1.2"));
    assertNull(InstallationVersion.create("1.2_2024-01-01_"));
  }
}
