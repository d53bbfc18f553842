/*
 * Exercises the text and bit helpers of the utilities package with inline inputs and exact
 * expected outputs. The areas covered are wildcard patterns, joining, JSON comment removal,
 * properties parsing, line breaks, Dictionary comparison, int and long bit fields, and
 * OperationResult messages. The expected values record each helper's edge cases. Cause derives
 * both of its names from one constant name through StringUtility, giving the operation result text
 * a known cause label to search for.
 */
package com.landavex.foundation.utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Dictionary;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class TextHelpersTest
{
  @Test
  void wildcardPatterns()
  {
    // One * matches within a single dot-separated segment and ? exactly one character, so a.b
    // spanning two segments fails, and so does Foo without its final character. ** also spans dots
    // and slashes.
    final CustomPattern single = CustomPattern.compileWildcardPattern("com.*.Foo?", false);
    assertTrue(single.matches("com.a.Foo1"));
    assertFalse(single.matches("com.a.b.Foo1"));
    assertFalse(single.matches("com.a.Foo"));
    assertTrue(CustomPattern.compileWildcardPattern("com.**.Foo", false).matches("com.a.b/c.Foo"));
    // Regex metacharacters such as + and [ ] are taken literally, and a true second argument makes
    // the match ignore case.
    assertTrue(CustomPattern.compileWildcardPattern("A+B[1]", true).matches("a+b[1]"));
    assertFalse(CustomPattern.compileWildcardPattern("a+b", false).matches("aab"));
    assertTrue(CustomPattern.containsWildcardPatternCharacter("a?"));
    // Parentheses on their own do not count as wildcard characters, whereas ? does.
    assertFalse(CustomPattern.containsWildcardPatternCharacter("(a)"));

    // With / as separator and a final true, parenthesized parts become capture groups: * stops at
    // the slash, while ** spans it and captures a/b. After a failed match getLastCaptureGroups is
    // empty instead of holding the previous groups.
    final CustomPattern groups = CustomPattern.compileWildcardPattern("(*)/(**).txt", "/", false, true);
    assertTrue(groups.matches("dir/a/b.txt"));
    assertArrayEquals(new String[] {"dir", "a/b"}, groups.getLastCaptureGroups());
    assertFalse(groups.matches("dir/a/b.csv"));
    assertEquals(0, groups.getLastCaptureGroups().length);
  }

  @Test
  void joinerAndJsonComments()
  {
    // Items are joined with a comma and a blank, an empty list gives an empty string, and a
    // function can map each item first.
    assertEquals("a, b, c", Joiner.join(new String[] {"a", "b", "c"}));
    assertEquals("", Joiner.join(List.of()));
    assertEquals("#1, #2", Joiner.join(List.of(1, 2), i -> "#" + i));

    final String json = "{/* comment **/\"a\": \"x/*y*/\\\"/*z*/\", \"b\": 1 / 2}/* open";
    assertEquals("{\"a\": \"x/*y*/\\\"/*z*/\", \"b\": 1 / 2}", JsonUtility.removeComments(json));
  }

  @Test
  void propertiesLineBreaksAndDictionaries()
  {
    // CR LF and blank lines are tolerated, and a later a=2 overrides a=1 while keeping a at its
    // first position in the key order. An empty value is kept, and the line c=x=y is expected to
    // be absent from the result.
    final Map<String, String> properties = PropertiesParser.parse("a = 1\r\n\nb=\nc=x=y\na=2");
    assertEquals(Map.of("a", "2", "b", ""), properties);
    assertEquals("[a, b]", properties.keySet().toString());

    // CR LF, a lone CR and LF are each converted to the default break, which the test expects to
    // be LF.
    assertEquals("a\nb\nc\n", LineBreak.getDefault().toPlatformSpecificText("a\r\nb\rc\n"));
    assertEquals("\n", LineBreak.UNIX.toString());
    assertEquals("unix", LineBreak.getDefaultId());

    final Properties props = new Properties();
    // Properties accepts a non-String value through put, so k maps to the Integer 1.
    props.put("k", 1);
    props.put("s", "x");
    final Dictionary<String, Object> dictionary = DictionaryUtil.createDictionaryFromProperties(props);
    final Dictionary<String, Object> copy = DictionaryUtil.copyDictionary(dictionary);
    assertTrue(DictionaryUtil.areEqual(dictionary, copy));
    // Replacing the Integer 1 by the String 1 keeps the dictionaries equal, while changing s from
    // x to y does not.
    copy.put("k", "1");
    assertTrue(DictionaryUtil.areEqual(dictionary, copy));
    copy.put("s", "y");
    assertFalse(DictionaryUtil.areEqual(dictionary, copy));
    final Dictionary<String, Object> single = DictionaryUtil.createDictionaryFromKeyValue("k", 1);
    // These results fit a check that the first dictionary's entries appear unchanged in the
    // second. k=1 is in the full dictionary, m is not, and the full dictionary is not contained in
    // the single-entry one.
    assertTrue(DictionaryUtil.noChanges(single, dictionary));
    assertFalse(DictionaryUtil.noChanges(DictionaryUtil.createDictionaryFromKeyValue("m", 1), dictionary));
    assertFalse(DictionaryUtil.noChanges(dictionary, single));
  }

  @Test
  void bitFields()
  {
    // Reading methods report bit indexes: 0b1000 is bit 3, Integer.MIN_VALUE is bit 31, and 0b1010
    // has bits 1 and 3. enableFlag, disableFlag and isFlagEnabled take masks instead, and a zero
    // mask counts as not enabled.
    assertEquals(IntBitFieldUtil.NO_FLAG_SET, IntBitFieldUtil.getFirstEnabledFlag(0));
    assertEquals(3, IntBitFieldUtil.getFirstEnabledFlag(0b1000));
    assertEquals(31, IntBitFieldUtil.getFirstEnabledFlag(Integer.MIN_VALUE));
    assertArrayEquals(new int[] {1, 3}, IntBitFieldUtil.getAllEnabledFlags(0b1010));
    assertEquals(0b1110, IntBitFieldUtil.enableFlag(0b1010, 0b0100));
    assertEquals(0b1010, IntBitFieldUtil.disableFlag(0b1110, 0b0100));
    assertTrue(IntBitFieldUtil.isFlagEnabled(0b1010, 0b10));
    assertFalse(IntBitFieldUtil.isFlagEnabled(0b1010, 0));

    assertEquals(LongBitFieldUtil.NO_FLAG_SET, LongBitFieldUtil.getFirstEnabledFlag(0L));
    assertEquals(40, LongBitFieldUtil.getFirstEnabledFlag(1L << 40));
    // Long.MIN_VALUE sets only bit 63, so with 1 added the indexes come back as 0 and 63 in
    // ascending order.
    assertArrayEquals(new int[] {0, 63}, LongBitFieldUtil.getAllEnabledFlags(Long.MIN_VALUE | 1L));
    assertEquals(1L << 40 | 1L, LongBitFieldUtil.enableFlag(1L, 1L << 40));
    assertEquals(1L, LongBitFieldUtil.disableFlag(1L << 40 | 1L, 1L << 40));
    assertTrue(LongBitFieldUtil.isFlagEnabled(1L << 40, 1L << 40));
    assertFalse(LongBitFieldUtil.isFlagEnabled(1L << 40, 1L << 8));
  }

  @Test
  void operationResultRules()
  {
    final OperationResultWithOutcome<String> result = new OperationResultWithOutcome<>("Copying");
    // A warning alone keeps the result successful; the format string and its arguments produce
    // part of 2 in the text.
    result.addWarning(new Cause(), "%s of %d", "part", 2);
    assertTrue(result.isSuccess());
    final OperationResult other = new OperationResult("Other");
    other.addError(new Cause(), new IllegalStateException("outer", new RuntimeException("inner")));
    assertTrue(other.isFailure());
    // Merging another result's error makes this one fail, and setIsSuccess(true) afterwards
    // overrides that.
    result.addMessagesFrom(other);
    assertFalse(result.isSuccess());
    result.setIsSuccess(true);
    assertTrue(result.isSuccess());
    final String text = result.toString();
    // The text starts with the operation name and contains the cause's presentation name and the
    // messages of both the exception and its cause.
    assertTrue(text.startsWith("Copying") && text.contains("part of 2") && text.contains("Exit value not zero") && text.contains("outer") && text.contains("inner"), text);

    assertEquals("exit_value_not_zero", new Cause().getStandardName());
    // CR LF and LF each end one line, but LF followed by CR counts as two breaks and leaves an
    // empty line; the final newline adds no empty element.
    assertEquals(List.of("a", "b", "", "c"), StringUtility.multiLineStringToList("a\r\nb\n\rc\n"));
    // The second argument acts as one delimiter string rather than a set of characters: only the
    // blank-dot pair splits, so the dots inside 1.2 and x.y stay and each piece is trimmed.
    assertEquals(List.of("1.2", "x.y"), StringUtility.splitAndTrim(" 1.2 .x.y", " ."));
    assertEquals(StringUtility.harmonizeNewLineBreaks("a\nb"), StringUtility.harmonizeNewLineBreaks("a\r\nb"));
  }

  /**
   * Both names come from one constant name, so the test can check the lower-case underscore form
   * and find the presentation form, Exit value not zero, in the result text.
   */
  private static final class Cause implements OperationResult.IMessageCause
  {
    @Override
    public String getStandardName()
    {
      return StringUtility.convertConstantNameToStandardName("EXIT_VALUE_NOT_ZERO");
    }

    @Override
    public String getPresentationName()
    {
      return StringUtility.convertConstantNameToPresentationName("EXIT_VALUE_NOT_ZERO");
    }
  }
}
