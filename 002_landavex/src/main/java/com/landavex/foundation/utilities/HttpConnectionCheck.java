package com.landavex.foundation.utilities;

import de.schlichtherle.truezip.file.TFile;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.fluent.Async;
import org.apache.hc.client5.http.fluent.Executor;
import org.apache.hc.client5.http.fluent.Request;
import org.apache.hc.client5.http.fluent.Response;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.core5.concurrent.FutureCallback;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple utility to check for a HTTP accessible URL.
 */
public final class HttpConnectionCheck
{
  // -- Constants

  public static final Map<String, String> NO_HEADERS = Collections.emptyMap();

  /**
   * Passing this means a direct connection: no proxy host is set on requests and no proxy
   * credentials are registered.
   */
  public static final ProxySettings NO_PROXY = null;

  private static final Logger LOGGER = LoggerFactory.getLogger(HttpConnectionCheck.class);

  private static final String HTTPS = "https://";
  private static final String HTTP = "http://";

  /**
   * Interval in ms at which the wait loop wakes to check for cancellation and the overall timeout,
   * so both are noticed within about 250 ms even when no result arrives.
   */
  private static final int POLL_DELAY = 250; // ms
  /**
   * Used twice: as each request's connect timeout and as the wall-clock budget for the whole
   * multi-URL wait, measured from its start.
   */
  private static final int CONNECT_TIMEOUT_MS = 7_000;
  /**
   * Response timeout per request, i.e. how long to wait for data once connected.
   */
  private static final int REQUEST_TIMEOUT_MS = 7_000;

  private static CloseableHttpClient s_client;

  // -- Class methods

  private HttpConnectionCheck()
  {
  }

  /**
   * A class used as internal data holder.
   */
  private static final class ResultData
  {
    private final String m_uri;
    private final HttpConnectionResult m_result;
    private final String m_content;

    public ResultData(final HttpConnectionResult result,
                      final String content,
                      final String uri)
    {
      m_result = result;
      m_content = content;
      m_uri = uri;
    }

    public String getUri()
    {
      return m_uri;
    }

    public HttpConnectionResult getResult()
    {
      return m_result;
    }

    public String getContent()
    {
      return m_content;
    }
  }

  /**
   * Builds a GET with a fixed connect timeout and the given response timeout. A null proxy means a
   * direct connection. Each map key becomes one header with its value as given.
   */
  private static Request createHttpRequest(final String url,
                                           final HttpHost proxy,
                                           final Map<String, String> requestHeaders,
                                           final int timeoutMillis)
  {
    assert (url != null && url.length() > 0) :
           "Parameter 'url' of method 'createHttpRequest' must not be empty";
    assert (requestHeaders != null) :
           "Parameter 'requestHeaders' of method 'createHttpRequest' must not be null";
    assert (timeoutMillis > 0) :
           "Parameter 'timeoutMillis' of method 'createHttpRequest' must be positive";

    final Request request = Request.get(url)
                            .viaProxy(proxy)
                            .connectTimeout(Timeout.ofMilliseconds(CONNECT_TIMEOUT_MS))
                            .responseTimeout(Timeout.ofMilliseconds(timeoutMillis));
    for (final String key : requestHeaders.keySet())
    {
      request.addHeader(key, requestHeaders.get(key));
    }
    return request;
  }

  /**
   * Synchronous single-URL check. Without an expected response, only status 200 or 202 counts, so
   * 204 or any other code gives false. With one, the body must equal it exactly, whitespace
   * included. Any throwable, such as a malformed URL, a timeout or an unreachable host, is logged
   * and yields false.
   */
  public static boolean canConnect(final String url,
                                   final String expectedResponse,
                                   final ProxySettings proxySettings)
  {
    assert (url != null && !url.isEmpty()) :
           "Parameter 'url' of method 'canConnect' must not be empty";
    try
    {
      final Executor executor = createHttpExecutor(proxySettings);
      final HttpHost proxy = getProxyHttpHost(proxySettings);
      final Request request = createHttpRequest(url, proxy, NO_HEADERS, REQUEST_TIMEOUT_MS);
      final Response response = executor.execute(request);
      if (expectedResponse == null)
      {
        // If no expected result, only check returned HTTP status code.
        final int responseCode = response.returnResponse().getCode();
        if (responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_ACCEPTED)
        {
          LOGGER.debug("successfully connected to {} via proxy {}", url, proxySettings);
          return true;
        }
      }
      else
      {
        // Expected result specified. If content from request matches expected result,
        // then we treat this as a success.
        final String body = response.returnContent().asString();
        // returnContent throws for status 300 and above, so such responses end in the catch
        // instead of reaching this comparison.
        if (expectedResponse.equals(body))
        {
          LOGGER.debug("successfully connected to {} via proxy {}, got expected result", url, proxySettings);
          return true;
        }

        // Result was not as expected.
        LOGGER.warn("Expected response: '{}', actual response: '{}'", expectedResponse, body);
      }
    }
    catch (final Throwable e)
    {
      LOGGER.warn("Unable to connect to {}: {}", url, e.getMessage());
    }
    return false;
  }

  private static HttpHost getProxyHttpHost(final ProxySettings proxySettings)
  {
    // Null settings give a null host, which createHttpRequest passes on as a direct connection.
    return (proxySettings != null) ? new HttpHost(proxySettings.getHost(), proxySettings.getPort()) : null;
  }

  /**
   * Try to connect to any of the URLs given. The return value is true as soon as any connection is established.
   * However, multiple URLs may be specified as e.g. localhost and a remote host.
   *
   * @param urls a list of urls
   * @return true, if connection could be established to at least one of the URLs
   */
  public static boolean canConnect(final List<String> urls,
                                   final String expectedResponse,
                                   final ProxySettings proxySettings)
  {
    // True only for SUCCESS; failure, timeout and cancellation all give false.
    final IConnectionConsumer consumer = new HttpConnectionConsumer();
    canConnect(consumer, urls, NO_HEADERS, expectedResponse, proxySettings);
    if (HttpConnectionResult.SUCCESS == consumer.getResult())
    {
      return true;
    }
    return false;
  }

  /**
   * Try to connect to any of the URLs given. The outcome (success, failure, timeout or cancellation)
   * is passed to the consumer.
   *
   * @param consumer consumer that provides callbacks
   * @param urls a list of urls
   * @param requestHeaders additional headers which must be added to the request
   * @param expectedResponse an optional expected response, will be compared to the actual response.
   *                         If null, then only the HTTP return code will be checked.
   * @param proxySettings optional proxy settings
   */
  public static void canConnect(final IConnectionConsumer consumer,
                                final List<String> urls,
                                final Map<String, String> requestHeaders,
                                final String expectedResponse,
                                final ProxySettings proxySettings)
  {
    assert (consumer != null) :
           "Parameter 'consumer' of method 'canConnect' must not be null";
    assert (urls != null && !urls.isEmpty()) :
           "Parameter 'urls' of method 'canConnect' must not be empty";
    assert (requestHeaders != null) :
           "Parameter 'requestHeaders' of method 'canConnect' must not be null";

    // Start of the overall time budget checked in the wait loop and reported in the cancel and
    // timeout messages.
    final long start = System.currentTimeMillis();

    final int urlCount = urls.size();
    final Executor executor = createHttpExecutor(proxySettings);
    // One slot per URL. Each request puts at most one result, from either completed or failed, so
    // put never blocks on a full queue.
    final BlockingQueue<ResultData> results = new ArrayBlockingQueue<>(urlCount);
    // Kept so the finally block can cancel requests still running when this method returns.
    final List<Future<ResultData>> futures = new ArrayList<>(urlCount);
    try
    {
      for (final String url : urls)
      {
        consumer.working(new StringBuilder("Checking URL ").append(url).toString());

        // Create request first, this may fail if URL cannot be parsed.
        Request request = null;
        try
        {
          // A URL that cannot be parsed is only logged and gets no request, no future and no
          // queued result.
          request = createHttpRequest(url, getProxyHttpHost(proxySettings), requestHeaders, REQUEST_TIMEOUT_MS);
        }
        catch (final Throwable e)
        {
          LOGGER.warn("Unable to connect to {}: {}", url, e.getMessage());
          continue;
        }

        // Runs on a client thread. completed receives the handler's SUCCESS or FAILURE result;
        // failed covers exceptions such as connect or response timeouts.
        final FutureCallback<ResultData> callback = new FutureCallback<>()
        {
          @Override
          public void completed(final ResultData res)
          {
            LOGGER.debug("=======> completed: {}", res.getResult());
            if (res.getResult() == HttpConnectionResult.SUCCESS)
            {
              consumer.working(new StringBuilder("Successfully connected to '")
                               .append(url).append("'")
                               .append((proxySettings != null) ?
                                        new StringBuilder(" via proxy ").append(proxySettings.toString()).toString() :
                                        "")
                               .append(".").toString());
            }
            else
            {
              final String message = new StringBuilder("Unable to connect to '")
                                      .append(url).append("'")
                                      .append((proxySettings != null) ?
                                               new StringBuilder(" via proxy ").append(proxySettings.toString()).toString() :
                                               "")
                                    .append(".").toString();
              consumer.working(message);
              LOGGER.warn(message);
            }
            try
            {
              results.put(res);
            }
            catch (final InterruptedException e)
            {
              LOGGER.warn("Couldn't put result into queue due to interruption");
            }
          }

          @Override
          public void failed(final Exception err)
          {
            final String message = err.getMessage();
            LOGGER.debug("=======> failed: {}", message);
            consumer.working(message);
            try
            {
              results.put(new ResultData(HttpConnectionResult.FAILURE, message, url));
            }
            catch (final InterruptedException e)
            {
              LOGGER.warn("Couldn't put result into queue due to interruption");
            }
          }

          @Override
          public void cancelled()
          {
            // Only reached through the cancel in the finally block, after waiting has ended, so
            // nothing is queued.
            LOGGER.debug("=======> cancelled: {}", url);
          }
        };

        // Reads the whole body as UTF-8 even when only the status code decides, so the content
        // reaches the consumer on both success and failure.
        final HttpClientResponseHandler<ResultData> handler = new HttpClientResponseHandler<>()
        {
          @Override
          public ResultData handleResponse(final ClassicHttpResponse response) throws HttpException, IOException
          {
            LOGGER.debug("Handling response from {}", url);
            final int responseCode = response.getCode();
            final String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            LOGGER.debug("response body: {}", body);
            if (expectedResponse == null)
            {
              // If no expected result, only check returned HTTP status code.
              if (responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_ACCEPTED)
              {
                return new ResultData(HttpConnectionResult.SUCCESS, body, url);
              }
            }
            else
            {
              // Expected result specified. If content from request matches expected result,
              // then we treat this as a success.
              if (expectedResponse.equals(body))
              {
                return new ResultData(HttpConnectionResult.SUCCESS, body, url);
              }

              // Result was not as expected.
              LOGGER.warn("Expected response: '{}', actual response: '{}'", expectedResponse, body);
            }
            // A failure keeps the body, which the consumer receives if no URL succeeds.
            return new ResultData(HttpConnectionResult.FAILURE, body, url);
          }
        };

        // Fluently sending HTTP requests to the service endpoints asynchronously.
        final Future<ResultData> future = Async.newInstance()
                                          .use(executor)
                                          .execute(request, handler, callback);
        futures.add(future);
      }

      ResultData lastFailedResult = null;
      ResultData bestResult = null;
      // We are waiting for the completion (success or failure) of one request or timeout.
      for (int i = 0; i < futures.size(); i++)
      {
        // Each pass takes one result in arrival order, so #i in the messages counts results
        // received, not the position in urls.
        try
        {
          consumer.working(new StringBuilder("Waiting for url #").append(i).toString());
          ResultData res = null;
          while (res == null)
          {
            // A short poll is used instead of take so that cancellation and timeout are checked
            // between results.
            res = results.poll(POLL_DELAY, TimeUnit.MILLISECONDS);

            // If the user has canceled, we stop waiting for requests.
            if (consumer.hasBeenCanceled())
            {
              // This is checked after the poll, so a result that arrived in the same pass is
              // dropped. CANCELED comes with a null URI, and the finally block cancels outstanding
              // requests.
              consumer.working("Canceled");
              consumer.consumeResult(HttpConnectionResult.CANCELED,
                                     null,
                                     new StringBuilder("Canceled after ")
                                     .append(System.currentTimeMillis() - start)
                                     .append(" ms").toString());
              return;
            }

            if (res != null)
            {
              // If we have a result, check whether it was a success.
              consumer.working(new StringBuilder().append(res.getResult()).append(" from url #").append(i).append(": ").append(res
                      .getUri()).toString());
              // A later https success always replaces the current best; an http success only fills
              // an empty slot. Example: http then https yields https, https then http keeps https,
              // and two https successes keep the later one.
              if (HttpConnectionResult.SUCCESS.equals(res.getResult()))
              {
                // On success, we keep the result that is "more secure",
                // i.e. https over http, not regarding performance for now.
                if (bestResult == null)
                {
                  bestResult = res;
                }
                else if (res.getUri().startsWith("https:"))
                {
                  bestResult = res;
                }
              }
              else
              {
                // Later failures overwrite earlier ones, so the last to arrive is reported.
                lastFailedResult = res;
              }
            }
            // The budget covers the whole call, not each URL: all results must arrive within about
            // 7 s of start. Once it is exceeded, TIMEOUT is reported and results collected so far
            // are not passed on.
            if (System.currentTimeMillis() - start > CONNECT_TIMEOUT_MS)
            {
              consumer.working("Timeout");
              consumer.consumeResult(HttpConnectionResult.TIMEOUT,
                                     null,
                                     new StringBuilder("Timeout after ")
                                     .append((System.currentTimeMillis() - start))
                                     .append(" ms").toString());
              return;
            }
          }
        }
        catch (final InterruptedException e)
        {
          // Waiting ends and the interrupt is kept for the caller; results received so far are
          // reported below.
          consumer.working("... got InterruptedException");
          Thread.currentThread().interrupt();
          break;
        }
      }

      // Any success outranks all failures, whatever their order.
      if (bestResult != null)
      {
        consumer.consumeResult(HttpConnectionResult.SUCCESS, bestResult.getUri(), bestResult.getContent());
        return;
      }

      if (lastFailedResult != null)
      {
        // Queued results are only SUCCESS or FAILURE, so this always reports FAILURE, with the
        // failed URL and its body or exception message.
        consumer.consumeResult(lastFailedResult.getResult(), lastFailedResult.getUri(), lastFailedResult.getContent());
        return;
      }

      // Reached only when no pass produced a result, e.g. when the wait was interrupted first.
      consumer.consumeResult(HttpConnectionResult.FAILURE, null, "Couldn't connect to any of the urls");
    }
    finally
    {
      // Cancel incomplete futures.
      LOGGER.debug("Cancelling completable futures");
      // Runs on every exit, including cancel and timeout, so no started request outlives this
      // call.
      for (final Future<ResultData> cf : futures)
      {
        if (!cf.isDone())
        {
          LOGGER.debug(new StringBuilder("Cancelling completable future ").append(cf).toString());
          cf.cancel(true);
        }
      }
    }
  }

  /**
   * Try to determine the best reachable host and working proxy settings. If no host can be reached
   * with the given proxy settings, a connection without proxy is tried.
   *
   * @param hosts the hosts to try, must be in proper order, i.e. the most secure host (i.e. HTTPS) first.
   * @param path that is appended to determine GET request.
   * @param expectedResponse the response that is expected, optional, determined by path.
   * @param proxySettings proxy settings initially provided by the user, null means unknown.
   * @return a pair of the best reachable host and the appropriate proxy settings that should be used for
   *         future connections, might be null/null if unreachable.
   */
  public static Pair<String, ProxySettings> getReachableHostWithProxySettings(final List<String> hosts,
                                                                              final String path,
                                                                              final String expectedResponse,
                                                                              final ProxySettings proxySettings)
  {
    // Tries the given proxy settings first, then, if a proxy was given, a direct connection. The
    // returned proxy is the one that worked: the given settings or NO_PROXY. Both values are null
    // when no host answers.
    assert (hosts != null && !hosts.isEmpty()) :
           "Parameter 'hosts' of method 'getReachableHostWithProxySettings' must not be empty";
    assert (path != null) :
           "Parameter 'path' of method 'getReachableHostWithProxySettings' must not be null";

    // Now, try to check host and proxy settings work with the initial proxy settings (as provided by the user,
    // or null if unknown).
    String host = canConnectToHost(hosts, path, expectedResponse, proxySettings);
    if (host != null)
    {
      return new Pair<>(host, proxySettings);
    }

    // No success with provided proxy settings (or null), so now we try without proxy if a proxy was used.
    // If trace logging is enabled, we don't do this.
    if (proxySettings != null && !LOGGER.isTraceEnabled())
    {
      // With trace logging enabled this direct retry is skipped, so a failing proxy gives
      // null/null.
      LOGGER.debug(new StringBuilder("Failure to determine reachable host with proxy (").append(
              proxySettings).append(") trying without proxy...").toString());

      // Now, try to find host without proxy if provided proxy settings are bad.
      host = canConnectToHost(hosts, path, expectedResponse, NO_PROXY);
      if (host != null)
      {
        LOGGER.debug("Successfully connected without proxy to: {}", host);
        return new Pair<>(host, HttpConnectionCheck.NO_PROXY);
      }
    }

    // Unable to connect to host.
    return new Pair<>(null, null);
  }

  /**
   * Get the content from an url.
   *
   * @param url the url to read from
   * @param proxySettings connection proxySettings
   * @return the content, if existing, or an empty String
   */
  public static String getContent(final String url,
                                  final ProxySettings proxySettings)
  {
    // No consumer is passed, so internGetContent supplies one that logs progress at debug level.
    assert (url != null && url.length() > 0) :
           "Parameter 'url' of method 'getContent' must not be empty";

    return internGetContent(url, NO_HEADERS, proxySettings, null);
  }

  /**
   * Get the content from an url.
   *
   * @param url the url to read from
   * @param requestHeaders additional headers which must be added to the request
   * @param proxySettings connection proxySettings
   * @param connectionConsumer consumer that provides callbacks
   * @return the content, if existing, or an empty String
   */
  public static String getContent(final String url,
                                  final Map<String, String> requestHeaders,
                                  final ProxySettings proxySettings,
                                  final IConnectionConsumer connectionConsumer)
  {
    assert (url != null && url.length() > 0) :
           "Parameter 'url' of method 'getContent' must not be empty";
    assert (requestHeaders != null) :
           "Parameter 'requestHeaders' of method 'getContent' must not be null";
    assert (connectionConsumer != null) :
           "Parameter 'connectionConsumer' of method 'getContent' must not be null";

    return internGetContent(url, requestHeaders, proxySettings, connectionConsumer);
  }

  /**
   * Get the content from an url, but store it in a file.
   *
   * @param url the url to read from
   * @param requestHeaders additional headers which must be added to the request
   * @param proxySettings connection proxySettings
   * @param targetFile the file to store the content in
   * @return the target file, or null on failure
   */
  public static TFile getFileContent(final String url,
                                     final Map<String, String> requestHeaders,
                                     final ProxySettings proxySettings,
                                     final TFile targetFile)
  {
    assert (url != null && url.length() > 0) :
           "Parameter 'url' of method 'getFileContent' must not be empty";
    assert (requestHeaders != null) :
           "Parameter 'requestHeaders' of method 'getFileContent' must not be null";
    assert (targetFile != null) :
           "Parameter 'targetFile' of method 'getFileContent' must not be null";

    // targetFile must have a parent; for a bare name getParentFile returns null, which ends in the
    // catch with a null result.
    try
    {
      // Make sure parent directories exist.
      if (!targetFile.getParentFile().exists())
      {
        // mkdir(true) also creates missing ancestor directories.
        targetFile.getParentFile().mkdir(true);
      }

      // Build request and get content.
      final Executor executor = createHttpExecutor(proxySettings);
      final Request request = createHttpRequest(url, getProxyHttpHost(proxySettings), requestHeaders, REQUEST_TIMEOUT_MS);
      final Response response = executor.execute(request);
      // saveContent throws for status 300 and above, so such responses return null instead of
      // writing the error body to the file.
      response.saveContent(targetFile);
      return targetFile;
    }
    catch (final Throwable e)
    {
      LOGGER.warn("Unable to get file from {}: {}", url, e.getMessage());
    }
    return null;
  }

  private static String canConnectToHost(final List<String> hosts,
                                         final String path,
                                         final String expectedResponse,
                                         final ProxySettings proxySettings)
  {
    assert (hosts != null && hosts.size() > 0) :
           "Parameter 'hosts' of method 'canConnectToHost' must not be empty";
    assert (path != null && path.length() > 0) :
           "Parameter 'path' of method 'canConnectToHost' must not be empty";

    // Make list of URLs we will try to access.
    final List<String> urls = new ArrayList<>(hosts.size());
    for (final String nextHost : hosts)
    {
      urls.add(new StringBuilder(String.valueOf(nextHost)).append(path).toString());
    }

    // Now, check whether any of the URLs can be reached.
    final IConnectionConsumer consumer = new HttpConnectionConsumer();
    canConnect(consumer, urls, NO_HEADERS, expectedResponse, proxySettings);
    if (consumer.getResult() == HttpConnectionResult.SUCCESS)
    {
      assert (consumer.getURI() != null) : "Consumer URI must be set when result is SUCCESS";
      try
      {
        // At least a basic URL validation.
        final URI uri = new URI(consumer.getURI());
        return (URIUtility.getProtocolHostAndPort(uri));
      }
      catch (final URISyntaxException e)
      {
        LOGGER.warn("Cannot get URI from Url {}", consumer.getURI());
      }
    }

    // Cannot connect with these proxySettings.
    return null;
  }

  /**
   * Returns the body only on SUCCESS, otherwise "" and never null. The direct retry reuses the
   * same consumer and runs when the check with the proxy did not succeed.
   */
  private static String internGetContent(final String url,
                                         final Map<String, String> requestHeaders,
                                         final ProxySettings proxySettings,
                                         IConnectionConsumer connectionConsumer)
  {
    assert (url != null && url.length() > 0) :
           "Parameter 'url' of method 'getContent' must not be empty";
    assert (requestHeaders != null) :
           "Parameter 'requestHeaders' of method 'internGetContent' must not be null";

    // The parameter is reassigned so that the default consumer also logs each progress message at
    // debug level.
    connectionConsumer = (connectionConsumer != null) ? connectionConsumer : new HttpConnectionConsumer()
    {
                           @Override
                           public void working(final String message)
                           {
                             super.working(message);
                             LOGGER.debug(message);
                           }
                          };
    canConnect(connectionConsumer, Collections.singletonList(url), requestHeaders, null, proxySettings);

    // If we couldn't connect and had a proxy setting, then try without proxy.
    // If trace logging is enabled, we don't do this.
    if (HttpConnectionResult.SUCCESS != connectionConsumer.getResult() && proxySettings != null && !LOGGER.isTraceEnabled())
    {
      LOGGER.debug(new StringBuilder("Failure to retrieve content with proxy (").append(proxySettings).append(
              ") trying without proxy...").toString());
      canConnect(connectionConsumer, Collections.singletonList(url), requestHeaders, null, null);
      if (HttpConnectionResult.SUCCESS == connectionConsumer.getResult())
      {
        LOGGER.debug("Successfully retrieved content without proxy");
      }
    }
    return (HttpConnectionResult.SUCCESS == connectionConsumer.getResult())
           ? connectionConsumer.getContent()
           : "";
  }

  /**
   * Validate given URL.
   *
   * @return null if URL is valid, otherwise an error message
   */
  public static String isValidUrl(final String url)
  {
    // Empty URLs are not valid.
    if (url == null || url.isEmpty())
    {
      return "URL must not be empty";
    }

    // URL must have correct scheme.
    String hostOrIP;
    if (url.startsWith(HTTP))
    {
      // Returns the host or IP followed by the rest of the URL.
      hostOrIP = url.substring(HTTP.length());
    }
    else if (url.startsWith(HTTPS))
    {
      // Returns the host or IP followed by the rest of the URL.
      hostOrIP = url.substring(HTTPS.length());
    }
    else
    {
      return "URL must start with 'http://' or 'https://'";
    }

    // URL must neither start with e.g. '/some/directory...'.
    if (hostOrIP.startsWith("/"))
    {
      return "URL must start with 'http://' or 'https://'";
    }

    // URL must not consist of the scheme only, e.g. nothing more after 'http://'
    if (hostOrIP.isEmpty())
    {
      return "Not a valid URL";
    }

    try
    {
      // Both the JDK parser and the HTTP client's parser must accept the URL; the message of the
      // first one that throws is returned.
      new URL(url);
      Request.get(url);
    }
    catch (final Exception e)
    {
      return e.getLocalizedMessage();
    }
    return null;
  }

  /**
   * Builds the pooled client on the first call, with JVM system properties honoured by both the
   * connection manager and the client, and shares it afterwards, so no call leaves a pool and its
   * eviction thread behind. Each call gets its own executor with its own cookies. Only proxy
   * credentials are set here; routing through the proxy is set on each request.
   */
  private static synchronized Executor createHttpExecutor(final ProxySettings proxySettings)
  {
    if (s_client == null)
    {
      s_client = HttpClients.custom()
                                        .setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
                                                               .useSystemProperties()
                                                               .setMaxConnPerRoute(100)
                                                               .setMaxConnTotal(200)
                                                               .setValidateAfterInactivity(TimeValue.ofSeconds(10))
                                                               .build())
                                        .useSystemProperties()
                                        .evictExpiredConnections()
                                        .evictIdleConnections(TimeValue.ofMinutes(1))
                                        .build();
    }
    final Executor executor = Executor.newInstance(s_client).use(new BasicCookieStore());
    if (proxySettings != null && proxySettings.hasCredentials())
    {
      final HttpHost proxy = new HttpHost(proxySettings.getHost(), proxySettings.getPort());
      // The credentials are bound to the proxy's host and port, so they are sent only to that
      // proxy.
      executor.auth(proxy, proxySettings.getUserName(), proxySettings.getPassword().toCharArray());
    }
    return executor;
  }
}
