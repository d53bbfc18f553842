/*
 * Represents a four-part version number (major, minor, increment, build) held in one int array,
 * built from four ints or parsed leniently from a dotted string. Parsing keeps only the leading
 * digits of each dot-separated token and pads missing parts with zero. It returns null, logging if
 * asked, only when the string has no tokens or a part overflows an int. VersionComparator orders
 * versions part by part, and isAtLeast, isAfter and isBefore all delegate to it, while equals and
 * hashCode compare the whole array.
 */
package com.landavex.foundation.utilities;

import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//--------------------------------------------------------------------------------------------------

public class Version
{
  public static class VersionComparator implements Comparator<Version>
  {
    @Override
    public int compare(Version _version1, Version _version2)
    {
      assert _version1 != null : "Parameter 'version1' of method 'compare' must not be null";
      assert _version2 != null : "Parameter 'version2' of method 'compare' must not be null";

      int result = Integer.compare(_version1.getMajor(), _version2.getMajor());
      if (result != 0) {
        return result;
      }

      result = Integer.compare(_version1.getMinor(), _version2.getMinor());
      if (result != 0) {
        return result;
      }

      result = Integer.compare(_version1.getIncrement(), _version2.getIncrement());
      if (result != 0) {
        return result;
      }

      result = Integer.compare(_version1.getBuild(), _version2.getBuild());
      return result;
    }
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(Version.class);

  //------------------------------------------------------------------------------------------------

  protected static final String SEPARATOR = ".";

  /**
   * Every instance holds exactly this many parts; shorter strings are padded with zeros and longer
   * ones are truncated by create.
   */
  private static final int STANDARD_VERSION_PARTS = 4;

  //------------------------------------------------------------------------------------------------

  private static String filterDigits(String _text)
  {
    StringBuilder result = new StringBuilder();

    // Collects the run of digits at the start of the token, so "3-beta" yields "3" and "12rc4"
    // yields "12".
    int counter = 0;
    while (counter < _text.length() && Character.isDigit(_text.charAt(counter)))
    {
      result.append(_text.charAt(counter++));
    }
    // A token whose first character is not a digit, such as "rc1", gives null rather than an empty
    // string, so the caller can tell that no number was found.
    if (counter == 0)
    {
      return null;
    }

    return result.toString();
  }

  //------------------------------------------------------------------------------------------------

  public static Version create(String _versionAsString, boolean _logErrors)
  {
    assert _versionAsString != null : "'versionAsString' must not be null";

    try {
      StringTokenizer tokenizer = new StringTokenizer(_versionAsString, SEPARATOR);
      int count = tokenizer.countTokens();
      if (count > 0) {
        int[] version = new int[STANDARD_VERSION_PARTS];

        for (int counter = 0; counter < STANDARD_VERSION_PARTS; ++counter)
        {
          if (!tokenizer.hasMoreTokens()) {
            break;
          }

          String token = tokenizer.nextToken();
          String digit = filterDigits(token);
          if (digit == null) {
            break;
          }

          // A digit run too large for an int, such as "99999999999", throws NumberFormatException,
          // which is caught below and turns into null.
          version[counter] = Integer.parseInt(digit);
        }

        return new Version(version);
      }

      // Reached only when the string holds no tokens at all, such as an empty or dots-only string.
      if (_logErrors) {
          LOGGER.error("Failed to compute version from '" + _versionAsString + "' - no version parts");
      }
      return null;
    } catch (NumberFormatException e) {
      if (_logErrors) {
          LOGGER.error("Failed to compute version from '" + _versionAsString + "'", e);
      }
      return null;
    }
  }

  //------------------------------------------------------------------------------------------------

  public static Version create(String _versionAsString)
  {
    return create(_versionAsString, true);
  }

  //------------------------------------------------------------------------------------------------

  public static Version create(int _major, int _minor, int _increment, int _build)
  {
    return new Version(new int[] { _major, _minor, _increment, _build });
  }

  //------------------------------------------------------------------------------------------------

  protected Version(int[] _version)
  {
    assert _version != null : "'version' must not be null";
    assert _version.length == STANDARD_VERSION_PARTS : "'version' must have 4 elements";

    // The array is kept by reference and getVersion hands out the same array, so writing into it
    // changes this version's parts, hash code and equality.
    m_version = _version;
  }

  //------------------------------------------------------------------------------------------------

  public final int[] getVersion()
  {
    return m_version;
  }

  //------------------------------------------------------------------------------------------------

  public final int getMajor()
  {
    return m_version[0];
  }

  //------------------------------------------------------------------------------------------------

  public final int getMinor()
  {
    return m_version[1];
  }

  //------------------------------------------------------------------------------------------------

  public final int getIncrement()
  {
    return m_version[2];
  }

  //------------------------------------------------------------------------------------------------

  public final int getBuild()
  {
    return m_version[3];
  }

  //------------------------------------------------------------------------------------------------

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(m_version);
  }

  //------------------------------------------------------------------------------------------------

  public boolean isAtLeast(Version _other)
  {
    assert _other != null : "Parameter 'other' of method 'isAtLeast' must not be null";

    VersionComparator versionComparator = new VersionComparator();
    if ((versionComparator.compare(this, _other) == 1) || (versionComparator.compare(this, _other) == 0))
    {
      return true;
    }
    return false;
  }

  //------------------------------------------------------------------------------------------------
  
  public boolean isAfter(Version _other)
  {
    assert _other != null : "Parameter 'other' of method 'isAfter' must not be null";

    VersionComparator versionComparator = new VersionComparator();
    if (versionComparator.compare(this, _other) == 1)
    {
      return true;
    }

    return false;
  }
  
  //------------------------------------------------------------------------------------------------
  
  public boolean isBefore(Version _other)
  {
    assert _other != null : "Parameter 'other' of method 'isAfter' must not be null";

    VersionComparator versionComparator = new VersionComparator();
    if (versionComparator.compare(this, _other) == -1)
    {
      return true;
    }

    return false;
  }
  
  //------------------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object _obj)
  {
    if (this == _obj) {
      return true;
    }
    // Comparing getClass instead of using instanceof means an instance of a subclass never equals
    // a plain Version, even with identical parts.
    if (_obj == null || getClass() != _obj.getClass()) {
      return false;
    }

    Version version = (Version) _obj;

    return Arrays.equals(m_version, version.m_version);
  }

  //------------------------------------------------------------------------------------------------

  @Override
  public String toString()
  {
    StringBuilder result = new StringBuilder();
    result.append(m_version[0]).append(SEPARATOR);
    result.append(m_version[1]).append(SEPARATOR);
    result.append(m_version[2]).append(SEPARATOR);
    result.append(m_version[3]);
    return result.toString();
  }
  
  //------------------------------------------------------------------------------------------------
  
  public String toString(int _versionParts)
  {
    return IntStream.of(m_version)
    .limit(_versionParts)
    .boxed()
    .map(element -> element.toString())
    .collect(Collectors.joining(SEPARATOR));
  }

  //------------------------------------------------------------------------------------------------

  private final int[] m_version;

  //------------------------------------------------------------------------------------------------

  public static final Version _0_0_0_0 = create(0, 0, 0, 0);
}
