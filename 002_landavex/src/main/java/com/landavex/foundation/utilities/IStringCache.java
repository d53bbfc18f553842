/*
 * Declares one operation that takes a content string and returns a string.
 */
package com.landavex.foundation.utilities;

public interface IStringCache
{
	public String getCachedString(String content);
}
