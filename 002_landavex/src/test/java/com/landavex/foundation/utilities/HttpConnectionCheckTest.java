/*
 * Exercises HttpConnectionCheck against two local JDK HttpServer instances: a target answering 200
 * "hello" at /ok and 404 "gone" at /missing, and a forward proxy that counts the requests it
 * relays and can demand Basic credentials. Both bind to port 0 so the system picks free ports, and
 * all tests share them through static fields set up once in startServers. Tests cover status and
 * body checks, URL lists where one reachable URL is enough, downloads to strings and files,
 * falling back when a proxy does not answer, proxy authentication, URL validation, and that calls
 * leave no connection-evictor threads running.
 */
package com.landavex.foundation.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;

class HttpConnectionCheckTest
{
  private static HttpServer s_server;
  private static HttpServer s_proxy;
  private static String s_host;
  private static ProxySettings s_proxySettings;
  /**
   * Counts requests the proxy actually relayed, so tests can tell whether a call went through it;
   * requests refused with 407 are not counted.
   */
  private static final AtomicInteger s_proxied = new AtomicInteger();
  /**
   * Value required in Proxy-Authorization, or null to accept any request; volatile because the
   * test thread sets it while the server's handler thread reads it.
   */
  private static volatile String s_requiredProxyAuth;

  /**
   * Sets Content-Length to the exact UTF-8 byte count before writing, then closes the body stream,
   * which ends the exchange.
   */
  private static void send(final HttpExchange exchange, final int code, final String body) throws IOException
  {
    final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(bytes);
    }
  }

  @BeforeAll
  static void startServers() throws IOException
  {
    ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("org.apache.hc")).setLevel(Level.INFO);
    // Port 0 lets the system choose a free port; the real port is read back from getAddress for
    // s_host.
    s_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    s_server.createContext("/ok", exchange -> send(exchange, 200, "hello"));
    s_server.createContext("/missing", exchange -> send(exchange, 404, "gone"));
    s_server.start();
    s_host = "http://127.0.0.1:" + s_server.getAddress().getPort();

    // A forward proxy: takes the absolute request URI, optionally demands Basic credentials.
    s_proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    s_proxy.createContext("/", exchange -> {
      // The field is read once into a local so the check and the comparison use the same value.
      final String required = s_requiredProxyAuth;
      if (required != null && !required.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization")))
      {
        exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"test\"");
        send(exchange, 407, "proxy authentication required");
        return;
      }
      s_proxied.incrementAndGet();
      // A proxied request carries the absolute target URI, which is opened with Proxy.NO_PROXY so
      // the relay goes straight to the target and not through any JVM-wide proxy.
      final HttpURLConnection connection = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
      final int code = connection.getResponseCode();
      // HttpURLConnection throws from getInputStream for codes of 400 and above, so the error
      // stream is used there, relaying "gone" with status 404.
      try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream())
      {
        send(exchange, code, new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    });
    s_proxy.start();
    // Without user or password these settings reach the proxy with no credentials, which fails
    // once authentication is required.
    s_proxySettings = ProxySettings.create("127.0.0.1", String.valueOf(s_proxy.getAddress().getPort()), null, null);
  }

  @AfterAll
  static void stopServers()
  {
    s_server.stop(0);
    s_proxy.stop(0);
  }

  /**
   * Binds to a free local port and closes the socket on return, so connecting to that port
   * afterwards should be refused.
   */
  private static int refusedPort() throws IOException
  {
    try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
    {
      return socket.getLocalPort();
    }
  }

  @Test
  void canConnectChecksStatusAndExpectedText() throws IOException
  {
    // NO_PROXY and null proxy settings both lead to a direct connection here.
    assertTrue(HttpConnectionCheck.canConnect(s_host + "/ok", null, HttpConnectionCheck.NO_PROXY));
    assertTrue(HttpConnectionCheck.canConnect(s_host + "/ok", "hello", null));
    // A 200 answer is not enough when expected text is given and the body doesn't match it.
    assertFalse(HttpConnectionCheck.canConnect(s_host + "/ok", "other", null));
    assertFalse(HttpConnectionCheck.canConnect(s_host + "/missing", null, null));
    assertFalse(HttpConnectionCheck.canConnect("http://127.0.0.1:" + refusedPort() + "/ok", null, null));
  }

  @Test
  void callsLeaveNoEvictionThreadsBehind()
  {
    // The thread count is taken after one call has already run, so only threads added by the
    // following calls can change it.
    assertTrue(HttpConnectionCheck.canConnect(s_host + "/ok", null, null));
    final long before = evictionThreads();
    assertTrue(HttpConnectionCheck.canConnect(s_host + "/ok", null, null));
    assertTrue(HttpConnectionCheck.canConnect(List.of(s_host + "/ok"), null, null));
    assertEquals("hello", HttpConnectionCheck.getContent(s_host + "/ok", null));
    assertEquals(before, evictionThreads());
  }

  private static long evictionThreads()
  {
    return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("idle-connection-evictor")).count();
  }

  @Test
  void canConnectToListSucceedsWhenOneUrlAnswers() throws IOException
  {
    final String refused = "http://127.0.0.1:" + refusedPort() + "/ok";
    assertTrue(HttpConnectionCheck.canConnect(List.of(refused, s_host + "/ok"), "hello", null));
    assertFalse(HttpConnectionCheck.canConnect(List.of(refused, s_host + "/missing"), null, null));

    final HttpConnectionConsumer consumer = new HttpConnectionConsumer();
    // On failure the consumer still gets the response body, here "gone" from the 404 answer.
    HttpConnectionCheck.canConnect(consumer, List.of(s_host + "/missing"), HttpConnectionCheck.NO_HEADERS, null, null);
    assertEquals(HttpConnectionResult.FAILURE, consumer.getResult());
    assertEquals("gone", consumer.getContent());
  }

  @Test
  void urlWithoutRequestDoesNotHoldUpTheWait()
  {
    final long start = System.currentTimeMillis();
    final HttpConnectionConsumer consumer = new HttpConnectionConsumer();
    // An empty entry makes no request; the result and URI come from the working URL, and the
    // elapsed-time check below shows the empty entry does not hold the call until a timeout.
    HttpConnectionCheck.canConnect(consumer, List.of("", s_host + "/ok"), HttpConnectionCheck.NO_HEADERS, null, null);
    assertEquals(HttpConnectionResult.SUCCESS, consumer.getResult());
    assertEquals(s_host + "/ok", consumer.getURI());

    HttpConnectionCheck.canConnect(consumer, List.of(""), HttpConnectionCheck.NO_HEADERS, null, null);
    assertEquals(HttpConnectionResult.FAILURE, consumer.getResult());
    assertTrue(System.currentTimeMillis() - start < 5000);
  }

  @Test
  void getContentAndFileContent(@TempDir final File dir) throws IOException
  {
    assertEquals("hello", HttpConnectionCheck.getContent(s_host + "/ok", null));
    // A 404 answer yields an empty string rather than the error body.
    assertEquals("", HttpConnectionCheck.getContent(s_host + "/missing", null));

    final TFile target = new TFile(dir, "a/b/content.txt");
    // getFileContent creates the missing a/b directories, returns the same target object on
    // success and null on a 404.
    assertSame(target, HttpConnectionCheck.getFileContent(s_host + "/ok", HttpConnectionCheck.NO_HEADERS, null, target));
    assertEquals("hello", Files.readString(dir.toPath().resolve("a/b/content.txt")));
    assertNull(HttpConnectionCheck.getFileContent(s_host + "/missing", HttpConnectionCheck.NO_HEADERS, null, new TFile(dir, "x.txt")));
  }

  @Test
  void getContentRetriesWithoutProxyAfterFailedCheck() throws IOException
  {
    final ProxySettings deadProxy = ProxySettings.create("127.0.0.1", String.valueOf(refusedPort()), null, null);
    // The dead proxy fails, and the content is then fetched directly.
    assertEquals("hello", HttpConnectionCheck.getContent(s_host + "/ok", deadProxy));
  }

  @Test
  void reachableHostWithProxySettings() throws IOException
  {
    final String refused = "http://127.0.0.1:" + refusedPort();
    // The pair holds the first host answering at /ok and the proxy settings that worked, with null
    // for a direct connection.
    Pair<String, ProxySettings> result = HttpConnectionCheck.getReachableHostWithProxySettings(List.of(refused, s_host), "/ok", "hello", null);
    assertEquals(s_host, result.getFirst());
    assertNull(result.getSecond());

    result = HttpConnectionCheck.getReachableHostWithProxySettings(List.of(s_host), "/ok", "hello", s_proxySettings);
    assertEquals(s_host, result.getFirst());
    assertSame(s_proxySettings, result.getSecond());

    final ProxySettings deadProxy = ProxySettings.create("127.0.0.1", refused.substring(refused.lastIndexOf(':') + 1), null, null);
    // When the given proxy is dead but the host answers directly, the host is returned with null
    // settings.
    result = HttpConnectionCheck.getReachableHostWithProxySettings(List.of(s_host), "/ok", "hello", deadProxy);
    assertEquals(s_host, result.getFirst());
    assertNull(result.getSecond());

    // If no host answers, the host part of the pair is null.
    result = HttpConnectionCheck.getReachableHostWithProxySettings(List.of(refused), "/ok", null, null);
    assertNull(result.getFirst());
  }

  @Test
  void connectsThroughProxyWithBasicCredentials()
  {
    final int before = s_proxied.get();
    assertEquals("hello", HttpConnectionCheck.getContent(s_host + "/ok", s_proxySettings));
    assertEquals(before + 1, s_proxied.get());

    // Basic credentials are "Basic " plus the Base64 of "user:secret", which is the header the
    // proxy now demands.
    s_requiredProxyAuth = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
    try
    {
      final ProxySettings withCredentials = ProxySettings.create("127.0.0.1", String.valueOf(s_proxy.getAddress().getPort()), "user", "secret");
      assertTrue(HttpConnectionCheck.canConnect(s_host + "/ok", "hello", withCredentials));
      // Settings without credentials get 407 and fail, and that refused request isn't counted, so
      // only the successful call raises the count to before + 2.
      assertFalse(HttpConnectionCheck.canConnect(s_host + "/ok", "hello", s_proxySettings));
      assertEquals(before + 2, s_proxied.get());
    }
    finally
    {
      s_requiredProxyAuth = null;
    }
  }

  @Test
  void isValidUrl()
  {
    // isValidUrl returns null for a valid URL and an error message otherwise.
    assertNull(HttpConnectionCheck.isValidUrl("https://127.0.0.1:8443/path?q=1"));
    assertNotNull(HttpConnectionCheck.isValidUrl(""));
    assertEquals("URL must start with 'http://' or 'https://'", HttpConnectionCheck.isValidUrl("ftp://host/"));
    assertEquals("URL must start with 'http://' or 'https://'", HttpConnectionCheck.isValidUrl("http:///dir"));
    assertEquals("Not a valid URL", HttpConnectionCheck.isValidUrl("http://"));
    // A non-numeric port makes the URL invalid.
    assertNotNull(HttpConnectionCheck.isValidUrl("http://host:port/"));
  }
}
