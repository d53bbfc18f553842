/*
 * Contract for objects that report success or failure as two queries.
 */
package com.landavex.foundation.utilities;

public interface IResult
{
    boolean isSuccess();

    boolean isFailure();
}
