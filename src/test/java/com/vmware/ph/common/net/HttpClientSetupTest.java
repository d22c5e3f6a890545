/*
 * Runs clients from HttpClientSetup against real servers on the loopback interface. One plain HTTP
 * server acts as an authenticating proxy, one HTTPS server presents a certificate for another
 * host, and one server is reached with no custom connection manager. A further test inspects the
 * pooling manager that setup makes. Servers are launched through start, which records them so the
 * @After method stops each one, and requests go through get, which builds a client, sends one GET
 * and returns only the status code.
 */
package com.vmware.ph.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vmware.ph.common.TlsRestClientBuilderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpClientSetupTest {

   /**
    * Port 0 lets the system pick a free port; the real port is read back from the server after
    * binding.
    */
   private static final InetSocketAddress LOOPBACK = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
   /**
    * Store and key password for the keystore that keytool writes in the HTTPS test.
    */
   private static final char[] PASSWORD = "changeit".toCharArray();

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * Every server that start launched, so all of them are stopped even when a test fails.
    */
   private final List<HttpServer> servers = new ArrayList<>();

   @After
   public void stopServers() {
      for (HttpServer server : servers) {
         // A delay of zero stops the server at once without waiting for exchanges in progress.
         server.stop(0);
      }
   }

   private String start(HttpServer server, HttpHandler handler) {
      server.createContext("/", handler);
      server.start();
      servers.add(server);
      // Gives host:port of the bound socket, ready to be prefixed with a scheme.
      return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
   }

   private static HttpHandler reply(int status) {
      return exchange -> {
         // A length of -1 tells HttpExchange there is no body, so the status line and headers make
         // the whole response.
         exchange.sendResponseHeaders(status, -1);
         exchange.close();
      };
   }

   private static int get(HttpClientBuilder builder, String url) throws IOException {
      // The response is closed before the client, and both are closed even if reading the status
      // throws.
      try (CloseableHttpClient client = builder.build();
           CloseableHttpResponse response = client.execute(new HttpGet(url))) {
         return response.getStatusLine().getStatusCode();
      }
   }

   @Test
   public void proxyCredentialsAnswerTheProxysChallenge() throws Exception {
      // The header a client builds from the user name and password in proxySettings under the
      // Basic scheme.
      String expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
      // The handler runs on a server thread while the test thread reads the list, hence a
      // thread-safe list.
      List<String> proxied = new CopyOnWriteArrayList<>();
      HttpServer proxy = HttpServer.create(LOOPBACK, 0);
      start(proxy, exchange -> {
         // A request without the right credentials gets 407 and a Basic challenge; the client must
         // retry with Proxy-Authorization, and only that retry is recorded.
         if (expected.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
            proxied.add(exchange.getRequestURI().toString());
            reply(200).handle(exchange);
         } else {
            exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
            reply(407).handle(exchange);
         }
      });
      // The target host is never resolved: the client sends the whole request to the proxy, and
      // the proxy answers it itself.
      ProxySettings proxySettings = new ProxySettings(proxy.getAddress().getHostString(), proxy.getAddress().getPort(),
            "http", "user", "secret", Collections.singletonList("Basic"));

      // The credentials provider passed in is empty, so the proxy credentials can only come from
      // proxySettings.
      assertEquals(200, get(HttpClientSetup.createHttpClientBuilder(new HttpConnectionConfig(), proxySettings,
            new BasicCredentialsProvider()), "http://upload.test/data"));
      // A single entry shows that exactly one request got past authentication, and its request URI
      // is the full target URL, as sent to a proxy.
      assertEquals(Collections.singletonList("http://upload.test/data"), proxied);
   }

   @Test
   public void configuredVerifierDecidesOnACertificateForAnotherHost() throws Exception {
      File keyStoreFile = new File(folder.getRoot(), "server.p12");
      // keytool writes a new self-signed RSA key pair into a PKCS12 file, with a certificate
      // naming a host other than the loopback address the client connects to.
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-dname", "CN=elsewhere.test", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", "changeit",
            "-keypass", "changeit").inheritIO().start();
      // keytool has to exit with 0, otherwise no keystore was written.
      assertEquals(0, keytool.waitFor());
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(keyStoreFile)) {
         keyStore.load(in, PASSWORD);
      }
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keyStore, PASSWORD);
      SSLContext serverContext = SSLContext.getInstance("TLS");
      serverContext.init(keyManagers.getKeyManagers(), null, null);
      TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // The client trusts the same keystore the server presents, so the certificate chain passes
      // and only the host name check can fail.
      trust.init(keyStore);

      HttpsServer server = HttpsServer.create(LOOPBACK, 0);
      server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
      String url = "https://" + start(server, reply(200)) + "/";
      HostnameVerifier acceptAll = (host, session) -> true;

      // HttpConnectionConfig takes the per-route limit, the total limit and the socket timeout
      // ahead of the trust managers and the verifier, as the last test shows; here the accept-all
      // verifier lets the mismatched name through.
      assertEquals(200, get(HttpClientSetup.createHttpClientBuilder(
            new HttpConnectionConfig(2, 2, 5000, trust.getTrustManagers(), acceptAll), null, null), url));
      // With a null verifier the browser-compatible default is used and must refuse the name,
      // which reaches the caller as an SSLException.
      try {
         get(HttpClientSetup.createHttpClientBuilder(
               new HttpConnectionConfig(2, 2, 5000, trust.getTrustManagers(), null), null, null), url);
         fail("the browser-compatible verifier accepted a certificate for another host");
      } catch (SSLException expected) {
         // refused
      }
   }

   @Test
   public void noConnectionManagerStillGivesAWorkingClient() throws Exception {
      String url = "http://" + start(HttpServer.create(LOOPBACK, 0), reply(204)) + "/";
      HttpClientBuilder builder = HttpClientBuilder.create();
      // The factory here returns no connection manager at all.
      HttpClientSetup.setupHttpClientBuilder(builder, new HttpConnectionConfig(), null, null,
            new TlsRestClientBuilderFactory() {
               @Override
               public HttpClientConnectionManager createCustomizedConnectionManager(TrustManager[] trustManagers,
                     HostnameVerifier hostnameVerifier) {
                  return null;
               }
            });
      // The 204 shows that the builder still yields a working client when the factory gives no
      // manager.
      assertEquals(204, get(builder, url));
   }

   @Test
   public void onlyPositivePoolLimitsReachThePool() {
      // Collects each manager the real factory makes, so the test can read the pool limits that
      // setup applied to it.
      final List<HttpClientConnectionManager> made = new ArrayList<>();
      TlsRestClientBuilderFactory factory = new TlsRestClientBuilderFactory() {
         @Override
         public HttpClientConnectionManager createCustomizedConnectionManager(TrustManager[] trustManagers,
               HostnameVerifier hostnameVerifier) {
            made.add(super.createCustomizedConnectionManager(trustManagers, hostnameVerifier));
            // Returns the manager just added, which is the object setup receives.
            return made.get(made.size() - 1);
         }
      };
      HttpClientSetup.setupHttpClientBuilder(HttpClientBuilder.create(),
            new HttpConnectionConfig(7, 0, 1000, null, null), null, null, factory);
      HttpClientSetup.setupHttpClientBuilder(HttpClientBuilder.create(),
            new HttpConnectionConfig(-1, 9, 1000, null, null), null, null, factory);

      PoolingHttpClientConnectionManager first = (PoolingHttpClientConnectionManager) made.get(0);
      PoolingHttpClientConnectionManager second = (PoolingHttpClientConnectionManager) made.get(1);
      // 2 per route and 20 in total are the pool's own defaults
      assertEquals(7, first.getDefaultMaxPerRoute());
      // The total of 0 was not applied, so the pool keeps its default of 20, while the positive
      // per-route 7 took effect.
      assertEquals(20, first.getMaxTotal());
      // Likewise -1 per route leaves the default of 2, while the total of 9 is applied.
      assertEquals(2, second.getDefaultMaxPerRoute());
      assertEquals(9, second.getMaxTotal());
      // The third config value, 1000 milliseconds, becomes the default socket read timeout.
      assertEquals(1000, first.getDefaultSocketConfig().getSoTimeout());
   }
}
