package com.landavex.foundation.utilities;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class offers support to resolve system environment placeholder e.g.
 * '${CATALINA_HOME}' to the form on a concrete OS e.g. '/home/user/tomcat' on
 * Linux.
 */
public final class SystemEnvSupport
{
	private SystemEnvSupport()
	{
	}
	
	/**
	 * Resolves all system environment variables in the given string based on the
	 * OS where the application is running.
	 * 
	 * @param input (must not be null)
	 * @return Pair of the original string with environment variables resolved to their
	 * system environment values and the original string with environment variables in escaped '${...}' form.
	 */
	public static Pair<String, String> resolve(String input)
	{
		assert input != null : "Parameter 'input' of method 'resolve' must not be null";
		return resolve(input, Platform.isWindows());
	}
	
	/**
	 * Blank input comes back unchanged in both halves of the pair. Variables that cannot be
	 * resolved stay as written in both results.
	 */
	static Pair<String, String> resolve(String input, boolean isWindows)
	{
		assert input != null : "Parameter 'input' of method 'resolve' must not be null";
		
		if (input.trim().isEmpty()) {
			return new Pair<String, String>(input,input);
		}
		String ret = input;
		String escapedRet = input;
		// Keys are replaced in detection order, every occurrence at once. A Unix key is skipped
		// where a letter, digit or '_' follows, so '$PATH' leaves '$PATHX' alone.
		for (Map.Entry<String, String> next : detectEnvVars(input,isWindows).entrySet()) {
			String pattern = Pattern.quote(next.getKey()) + (isWindows ? "" : "(?!\\w)");
			ret = ret.replaceAll(pattern,Matcher.quoteReplacement(next.getValue()));
			escapedRet = escapedRet.replaceAll(pattern,Matcher.quoteReplacement(replacePlatformVarWithEscaped(next.getKey(),isWindows)));
		}
		return new Pair<>(ret,escapedRet);
	}

	/**
	 * Replaces each '${NAME}' with its environment value on any OS. Unknown or blank names stay as
	 * written.
	 */
	public static String resolveEscaped(String input)
	{
		assert input != null : "Parameter 'input' of method 'resolveEscaped' must not be null";
		
		if (input.trim().isEmpty()) {
			return input;
		}
		String ret = input;
		for (Map.Entry<String, String> next : detectEscapedEnvVars(input).entrySet()) {
			ret = ret.replace(next.getKey(),next.getValue());
		}
		return ret;
	}

	// Computes all environment variables contained in the given text based on the
	// specific system type specified by the OS flag. system environments that cannot be resolved are ignored.
	private static Map<String, String> detectEnvVars(String input, boolean isWindows)
	{
		assert input != null : "Parameter 'input' of method 'detectEnvVars' must not be null";
		if (input.trim().isEmpty()) {
			return Collections.emptyMap();
		}

		Map<String, String> ret = new LinkedHashMap<>();
		int start = -1;
		int end = -1;
		for (int i = 0;i<input.length();++i) {
			char c = input.charAt(i);
			// On Windows a name sits between two '%'. The first opens and the next closes, e.g.
			// '%TEMP%\x' gives key 'TEMP' and map key '%TEMP%'.
			if (isWindows) {
				if (c == '%') {
					if (start == -1) {
						start = i;
						end = -1;
					} else if (end == -1) { 
						end = i;
					}
				}
			} else {
				// Every '$' restarts the match, so in '$$HOME' only the second one counts.
				if (c == '$') {
					// $XXX is terminated by a ':', a '/' or the end of the input
					start = i;
					end = -1;
				} else if ((c == '/') || (c == ':')) {
					if (end == -1) {
						end = i;
					}
				}
				// This check runs before the match check below, so a variable at the very end is
				// still resolved, e.g. 'x/$HOME' gives key 'HOME'.
				if ((i == input.length()-1) && (end == -1)) {
					end = i + 1;
				}
			}
			if (start > -1 && end > -1) {
				String key = input.substring(start+1, end);
				// Blank names such as '%%' and variables with no environment value are skipped and
				// stay in the text.
				if (!key.trim().isEmpty()) {
					String value = System.getenv(key);
					if (value != null) {
						if (isWindows) {
							// The Windows map key keeps both '%'. The Unix key excludes its
							// terminator, so '$HOME/bin' maps '$HOME'.
							ret.put(input.substring(start, end+1), value);
						} else {
							ret.put(input.substring(start, end),value);
						}
					}
				} 
				// Only start is reset here. A leftover end is cleared by the next '%' or '$' that
				// opens a match.
				start = -1;
			}
		}
		return ret;
	}

	private static String replacePlatformVarWithEscaped(String key, boolean isWindows)
	{
		assert key != null && key.length() > 0 : "Parameter 'key' of method 'replacePlatformVarWithEscaped' must not be empty";
		// '%TEMP%' becomes '${TEMP}' and '$HOME' becomes '${HOME}'.
		String variable = isWindows ? key.substring(1,key.length()-1) : key.substring(1);
		return "${" + variable + "}";
	}

	// Computes all environment variables in escaped '${XXX}' form contained in the given text.
	// system environments that cannot be resolved are ignored.
	private static Map<String, String> detectEscapedEnvVars(String input)
	{
		assert input != null : "Parameter 'input' of method 'detectEnvVars' must not be null";
		if (input.trim().isEmpty()) {
			return Collections.emptyMap();
		}

		Map<String, String> ret = new LinkedHashMap<>();
		int start = -1;
		int indexParanthese = -1;
		int end = -1;
		for (int i = 0;i<input.length();++i) {
			char c = input.charAt(i);
			// A '$' seen while a match is pending is ignored. The pending one is dropped when the
			// next '{' does not directly follow it.
			if (c == '$') {
				if (start == -1) {
					start = i;
					indexParanthese = -1;
					end = -1;
				}
			} else if (c == '{') {
				if (indexParanthese == -1) {
					if (start == (i-1)) {
						indexParanthese = i;
					} else {
						start = -1;
						end = -1;
					}
				}
			} else if (c == '}'){
				if ((start > -1) && (indexParanthese > -1)) {
					end = i;
				}
			}
			if ((start > -1) && (end > -1)) {
				// '${HOME}' gives key 'HOME' and map key '${HOME}'.
				String key = input.substring(start+2, end);
				if (!key.trim().isEmpty()) {
					String value = System.getenv(key);
					if (value != null) {
						ret.put(input.substring(start, end+1), value);
					}
				} 
				start = -1;
				indexParanthese = -1;
				end = -1;
			}
		}
		return ret;
	}
}
