package com.landavex.foundation.utilities;

import java.io.IOException;
import java.io.StringReader;

/**
 * Utility class to handle some Json particularities.
 */
public class JsonUtility
{
  // -- Class Methods

  private JsonUtility()
  {
  }

  /**
   * Remove block comments from JSON input, which the json parser does not
   * understand natively.
   *
   * @param input the String with a potential comments inside.
   * @return the very same string with comments removed.
   */
  public static String removeComments(final String input)
  {
    assert (input != null) : "Parameter 'input' of method 'removeComments' must not be null";

    final StringReader reader = new StringReader(input);
    final StringBuilder result = new StringBuilder();
    State state = State.DEFAULT;
    int c;

    try
    {
      while ((c = reader.read()) != -1)
      {
        switch (state)
        {
          case DEFAULT:
            // The slash is not written yet; the SAW_SLASH state decides whether it opens a
            // comment.
            if (c == '/')
            {
              state = State.SAW_SLASH;
            }
            else if (c == '"')
            {
              state = State.IN_STRING;
              result.append((char) c);
            }
            else
            {
              result.append((char) c);
            }
            break;
          case IN_STRING:
            result.append((char) c);
            if (c == '"')
            {
              state = State.DEFAULT;
            }
            else if (c == '\\')
            {
              // A backslash makes the next character literal, so an escaped quote does not close
              // the string.
              state = State.ESCAPED;
            }
            break;
          case ESCAPED:
            result.append((char) c);
            state = State.IN_STRING;
            break;
          case SAW_SLASH:
            if (c == '*')
            {
              state = State.IN_COMMENT;
            }
            else
            {
              // The slash did not start a comment, so it is written back together with this
              // character; a // line comment is therefore kept unchanged.
              result.append('/').append((char) c);
              state = State.DEFAULT;
            }
            break;
          case IN_COMMENT:
            if (c == '*')
            {
              state = State.SAW_ASTERISK;
            }
            break;
          case SAW_ASTERISK:
            if (c == '/')
            {
              state = State.DEFAULT;
            }
            else if (c != '*')
            {
              state = State.IN_COMMENT;
            }
            break;
          default:
            // Nothing to do...
            break;
        }
      }
    }
    catch (final IOException e)
    {
      // Should never happen
    }

    return result.toString();
  }

  private enum State
  {
    DEFAULT,
    IN_STRING,
    ESCAPED,
    IN_COMMENT,
    SAW_SLASH,
    SAW_ASTERISK
  }
}
