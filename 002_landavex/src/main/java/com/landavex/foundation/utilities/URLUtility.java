package com.landavex.foundation.utilities;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This is a utility class for handling URLs.
 */
public final class URLUtility
{

   private URLUtility()
   {
   }

   /**
    * Checks whether the given string is a URL including an explicit port number.
    * 
    * @param urlString (must not be null)
    * @return This is true if the given urlString represents a valid URL including a port number and false otherwise.
    */
   public static boolean containsPortNumber(String urlString)
   {
      assert urlString != null : "Parameter 'urlString' of method 'containsPortNumber' must not be null";

      // Any string the URL constructor rejects, such as an unknown protocol, yields false rather
      // than an exception.
      try {
         URL url = new URL(urlString);
         // getPort is -1 when no port is written, even if the protocol has a default.
         if (url.getPort() != -1) {
            return true;
         }
      } catch (MalformedURLException e) {
      }
      return false;
   }

   /**
    * Removes the port from a URL if it equals the default port of the URL's protocol.
    * Otherwise the URL is returned unchanged.
    * 
    * @param url (must not be null)
    * 
    * @return A URL without a default port. 
    */
   public static URL removeDefaultPort(URL url)
   {
      assert url != null : "Parameter 'url' of method 'removeDefaultPort' must not be null";

      if (url.getPort() == url.getDefaultPort()) {
         try {
            // Only protocol, host and file (path plus query) are carried into the rebuilt URL. If
            // rebuilding fails, the original is returned.
            return new URL(url.getProtocol(), url.getHost(), -1, url.getFile());
         } catch (MalformedURLException e) {
         }
      }
      return url;
   }

   /**
    * Builds a URL from a given URL string and a port number.
    * @param urlString (must not be null)
    * 
    * @return This is a URL constructed from the given string and a port number.
    *@throws MalformedURLException   
    * */
   public static URL toURL(String urlString, int port) throws MalformedURLException
   {
      assert urlString != null : "Parameter 'urlString' of method 'toURL' must not be null";

      URL url = new URL(urlString);
      URL portUrl = new URL(url.getProtocol(), url.getHost(), port, url.getFile());
      return removeDefaultPort(portUrl);
   }

   /**
    * Appends a path component to the given URL. If the URL contains a query component, 
    * it is maintained in the result. 
    * 
    * @param url (must not be null)
    * @param path (must not be empty)
    * 
    * @return A URL which results from the given URL by appending the given path.
    *@throws MalformedURLException      
    */
   public static URL appendPath(URL url, String path) throws MalformedURLException
   {
      assert url != null : "Parameter 'url' of method 'appendPath' must not be null";
      assert path != null && path.length() > 0 : "Parameter 'path' of method 'appendPath' must not be empty";

      String query = url.getQuery();
      String file = "";
      if (query != null) {
         file = "?" + query;
      }
      return new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath() + "/" + path + file);
   }

   /**
    * Adds a 'time' parameter to a URL. The time parameter is used to
    * stop caching of the HTTP result by HTTP clients and / or proxies. 
    * If the URL already contains other parameters, they are not removed by this method.
    * 
    * @param url (must not be null)
    * @param timeValue (must not be empty)
    * 
    * @return A URL with a time parameter containing the given string. Other parameters are maintained.
    * @throws MalformedURLException 
    */
   public static URL addTimeParameter(URL url, String timeValue) throws MalformedURLException
   {
      assert url != null : "Parameter 'url' of method 'addTimeParameter' must not be null";
      assert timeValue != null && timeValue.length() > 0 : "Parameter 'timeValue' of method 'addTimeParameter' must not be empty";

      final String timeParameter = "time=" + timeValue;
      String query = url.getQuery();
      String additionStarter = "?";
      if (query != null && query.length() > 0) {
         additionStarter = "&";
      }
      return new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile() + additionStarter + timeParameter);
   }

   /**
    * Adds a time parameter to a URL. The time parameter is used to
    * stop caching of the HTTP result by HTTP clients and / or proxies. The time value
    * added to the parameter is the time of the method call of this method.
    * If the URL already contains other parameters, they are not removed by this method.
    * 
    * @param url (must not be null)
    * 
    * @return A URL with a time parameter containing the current time. Other parameters are maintained.
    * @throws MalformedURLException 
    */
   public static URL addTimeParameter(URL url) throws MalformedURLException
   {
      assert url != null : "Parameter 'url' of method 'addTimeParameter' must not be null";

      // Milliseconds since the epoch as a decimal string.
      String timeValue = "" + System.currentTimeMillis();
      return addTimeParameter(url, timeValue);
   }
}
