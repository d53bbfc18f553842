/*
 * The four outcomes a connection consumer can be handed.
 */
package com.landavex.foundation.utilities;

public enum HttpConnectionResult
{
    SUCCESS, FAILURE, CANCELED, TIMEOUT
}
