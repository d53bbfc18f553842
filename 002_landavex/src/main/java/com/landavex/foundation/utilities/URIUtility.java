package com.landavex.foundation.utilities;

import java.net.URI;

/**
 * This is a utility class for handling URIs.
 */
public final class URIUtility
{
   private URIUtility()
   {
   }

   /**
    * Returns "scheme://host" followed by ":port" if the URI names a port, without path or query.
    */
   public static String getProtocolHostAndPort(final URI uri)
   {
      assert uri != null : "Parameter 'uri' of method 'getProtocolHostAndPort' must not be null";
      return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
   }
}
