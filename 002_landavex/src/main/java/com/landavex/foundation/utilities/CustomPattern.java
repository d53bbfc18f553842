package com.landavex.foundation.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This wraps a compiled pattern plus the capture groups of the last matches call. That state makes
 * an instance unsuitable for concurrent matching.
 */
public final class CustomPattern
{
    /**
     * Characters with a special meaning in wildcard patterns which do not involve capture groups. 
     */
    public static final char[] WILDCARD_WITHOUT_CAPTURE_GROUPS_SPECIAL_CHARS = new char[] {'?', '*'};

    /**
     * Translates a wildcard pattern to Java regular expression pattern. Regular expression well-known wildcards are not special.
     * 
     * @param pattern the wildcard pattern to be translated
     * @param breakCharacters - the characters that should be taken as break characters for single '*' wildcard
     * @param allowCaptureGroups - flag indicating if capture group wrappers parentheses '(' and ')' should be taken as capture
     *                              group markers or special characters. 
     * @return the result of combining the parts of the wildcard pattern in order of the sequence 
     *            in which they are found.
     */
    private static String translate(String pattern, String breakCharacters, boolean allowCaptureGroups)
    {
        assert pattern != null : "'pattern' must not be null";

        final StringBuilder resultingRegex = new StringBuilder(80);
        // Literal runs are buffered and quoted as one piece, so regex metacharacters in the
        // wildcard stay literal.
        final StringBuilder toBeQuoted = new StringBuilder();
        
        for (int i = 0; i < pattern.length(); ++i)
        {
            final char c = pattern.charAt(i);
            if (c == '*')
            {
                // The pending literal must be flushed before the wildcard is appended, to keep the
                // sequence in order. Quoting an empty buffer adds an empty quote that matches
                // nothing.
                resultingRegex.append(Pattern.quote(toBeQuoted.toString()));
                toBeQuoted.setLength(0);

                if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '*')
                {
                    resultingRegex.append(".*");
                    ++i;
                }
                else
                {
                    // breakCharacters is inserted raw into a character class, so it must be
                    // non-null and already escaped for class syntax.
                    resultingRegex.append(String.format("[^%s]*", breakCharacters));
                }
            }
            else if (c == '?')
            {
                resultingRegex.append(Pattern.quote(toBeQuoted.toString()));
                toBeQuoted.setLength(0);

                // '?' matches exactly one character, break characters included, but by default not
                // a line terminator.
                resultingRegex.append('.');
            }
            else if (allowCaptureGroups && (c == '(' || c == ')'))
            {
                resultingRegex.append(Pattern.quote(toBeQuoted.toString()));
                toBeQuoted.setLength(0);
                // Parentheses are appended raw, so unbalanced ones make Pattern.compile throw
                // PatternSyntaxException.
                resultingRegex.append(c);
            }
            else
            {
                toBeQuoted.append(c);
            }
        }

        // Flushes the literal text that follows the last special character.
        if (toBeQuoted.length() > 0)
            resultingRegex.append(Pattern.quote(toBeQuoted.toString()));

        return resultingRegex.toString();
    }

    private final Pattern m_compiledPattern;

    public static final String[] NO_MATCH = new String[0];

    private String[] m_lastCaptureGroups = NO_MATCH;

    private CustomPattern(String regex)
    {
        assert regex != null : "'regex' must not be null";

        // An invalid regex throws PatternSyntaxException here.
        m_compiledPattern = Pattern.compile(regex);
    }

    private CustomPattern(String regex, int flags)
    {
        assert regex != null : "'regex' must not be null";

        m_compiledPattern = Pattern.compile(regex, flags);
    }

    /**
     * Checks if the input string contains a wildcard pattern character without considering the capture groups.
     * 
     * @param pattern a non-empty string
     * @return a flag indicating if the string contains a wildcard pattern character
     */
    public static boolean containsWildcardPatternCharacter(String pattern)
    {
        assert pattern != null && !pattern.isEmpty() : "Parameter 'pattern' of method 'containsWildcardPatternCharacter' must not be empty";

        final int n = pattern.length();
        for (int i = 0; i < n; ++i)
        {
            final char nextChar = pattern.charAt(i);

            // Only '?' and '*' count; parentheses are not considered.
            for (char nextWildcardPattern : WILDCARD_WITHOUT_CAPTURE_GROUPS_SPECIAL_CHARS)
                if (nextChar == nextWildcardPattern) 
                    return true;
        }
        
        return false;
    }
       
    /**
     * Compile a regex pattern using ignore case if specified
     * 
     * @param pattern - the pattern string
     * @param ignoreCase - flag indicating if the pattern to be created is case-insensitive or not.
     * @return the constructed pattern
     */
    public static CustomPattern compileRegexPattern(String pattern, boolean ignoreCase)
    {
        assert pattern != null : "'pattern' must not be null";
        
        if ( !ignoreCase)
            return new CustomPattern(pattern);

        return new CustomPattern(pattern, Pattern.CASE_INSENSITIVE);
    }
    
    /**
     * Compile a wildcard pattern using the rules specified by {@linkplain #translate(String, String, boolean)}
     *
     * @param pattern - the pattern string
     * @param breakCharacters - the characters that should be taken as break characters for single '*' wildcard
     * @param ignoreCase - a flag which indicates if the pattern is to be compiled using ignore case
     * @param allowCaptureGroups - flag indicating if capture group wrappers parentheses '(' and ')' should be taken as capture
     *                              group markers or special characters. 
     * @return the constructed pattern
     */
    public static CustomPattern compileWildcardPattern(String pattern, String breakCharacters, boolean ignoreCase, boolean allowCaptureGroups)
    {
        assert pattern != null : "'pattern' must not be null";

        return compileRegexPattern(translate(pattern, breakCharacters, allowCaptureGroups), ignoreCase);
    }

    /**
     * Compile a wild card pattern with default settings. The '*' pattern breaks at both directory and
     * packages separators.
     * 
     * @param pattern - a non-empty wildcard pattern string
     * @param ignoreCase - a flag which indicates if the pattern is to be compiled using ignore case
     * @return the constructed pattern
     */
    public static CustomPattern compileWildcardPattern(String pattern, boolean ignoreCase)
    {
        assert pattern != null : "'pattern' must not be null";
        // The Java literal holds the four characters ./\\, giving a class that excludes '.', '/'
        // and '\'. For example, "com.*" becomes \Qcom.\E[^./\\]*.
        return compileRegexPattern(translate(pattern, "./\\\\", false), ignoreCase);
    }

    /**
     * Applies the pattern to the given input.
     * 
     * 
     * @param seq
     *            the input to check the pattern against. Must not be null.
     * @return a flag indicating if the input matched the pattern.
     */
    public boolean matches(CharSequence seq)
    {
        assert seq != null : "'seq' must not be null";

        final Matcher matcher = m_compiledPattern.matcher(seq);

        // matches() requires the whole input to match. Every call overwrites the stored groups, so
        // they always reflect the most recent call.
        if (!matcher.matches())
        {
            // The last match was unsuccessful so set the capture group to empty
            m_lastCaptureGroups = NO_MATCH;
            return false;    
        }
        else if (matcher.groupCount() > 0)
        {
            // The last match has captured groups which have been matched by the pattern.
            m_lastCaptureGroups = new String[matcher.groupCount()];
            // Group numbers are 1-based but stored 0-based. A group that did not participate in
            // the match is stored as null.
            for (int i = 1; i <= matcher.groupCount(); ++i)
                m_lastCaptureGroups[i - 1] = matcher.group(i);
            return true;
        }
        else
        {
            // The last match is successful but involves no captured groups, so set the capture group to empty.
            m_lastCaptureGroups = NO_MATCH;
            return true;
        }
    }

    /**
     * Accessor of last capture groups in the last match involving the 'matches' method.
     * 
     * @return the last capture groups of the 'matches' method. If the last match was unsuccessful this will be empty.
     * 			If the last match is successful but contains no capture groups this will also be empty.
     */
    public String[] getLastCaptureGroups()
    {
        // The array is returned without copying.
        return m_lastCaptureGroups;
    }

    @Override
    public String toString()
    {
        return m_compiledPattern.toString();
    }
}
