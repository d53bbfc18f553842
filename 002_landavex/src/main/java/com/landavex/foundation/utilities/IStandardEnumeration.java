/*
 * Enum values expose standard and presentation names; unspecified defaults to false.
 */
package com.landavex.foundation.utilities;

public interface IStandardEnumeration
{
    default boolean isUnspecifiedValue()
    {
        return false;
    }

    String getStandardName();

    String getPresentationName();
}
