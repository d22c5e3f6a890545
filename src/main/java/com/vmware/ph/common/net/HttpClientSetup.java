package com.vmware.ph.common.net;

import com.vmware.ph.common.TlsRestClientBuilderFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.pool.ConnPoolControl;

/**
 * Utility class for setting up an {@link HttpClientBuilder} that will be used to create
 * {@link org.apache.http.client.HttpClient} instances.
 */
public class HttpClientSetup {

   /**
    * Sets up a given HTTP client builder.
    * @param httpClientBuilder
    *    HTTP client builder to set up.
    * @param connectionConfig
    *    specify connection settings.
    * @param proxySettings
    *    specify proxy settings. Can be null if system properties will be used.
    * @param credentialsProvider
    *    Provide authentication for use with HTTP proxy servers.
    */
   public static void setupHttpClientBuilder(HttpClientBuilder httpClientBuilder,
                                             HttpConnectionConfig connectionConfig,
                                             ProxySettings proxySettings,
                                             CredentialsProvider credentialsProvider) {
      // Each call uses a new default factory. The package-private overload takes the factory as a
      // parameter, so a different connection manager source can be supplied.
      setupHttpClientBuilder(httpClientBuilder,
                           connectionConfig,
                           proxySettings,
                           credentialsProvider,
                           new TlsRestClientBuilderFactory());
   }

   /*
    * Configure HttpClientBuilder with all the properties.
    */
   static void setupHttpClientBuilder(HttpClientBuilder httpClientBuilder,
                                      HttpConnectionConfig connectionConfig,
                                      ProxySettings proxySettings,
                                      CredentialsProvider credentialsProvider,
                                      TlsRestClientBuilderFactory connMgrFactory) {

      // we allow reading connection settings from system properties (-D flags)
      httpClientBuilder.useSystemProperties();

      // 1. setup connection manager
      //
      final TrustManager[] trustManagers = connectionConfig == null ? null
            : connectionConfig.getTrustManagers();
      // With no connection config, both TLS arguments are null and the factory alone decides trust
      // and hostname checks.
      final HostnameVerifier hostnameVerifier = connectionConfig == null ? null
            : connectionConfig.getHostnameVerifier();

      // The manager is built and set before the pool limits below, because for a pooling manager
      // those limits go on the manager object itself.
      HttpClientConnectionManager connManager =
            createHttpClientConnectionManager(connMgrFactory,
                                              connectionConfig,
                                              trustManagers,
                                              hostnameVerifier);
      httpClientBuilder.setConnectionManager(connManager);

      // Stays empty when there is no connection config and no proxy, so HttpClient defaults then
      // apply to every request.
      final RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();

      // we allow reading connection settings from system properties if no properties are defined
      if (connectionConfig != null) {

         // Only a pooling manager accepts per-route and total limits. A configured limit of zero
         // or less leaves the manager's own default in place.
         if (connManager instanceof ConnPoolControl<?>) {
            // connManager is a connection pool

            if (connectionConfig.getMaxConnectionsPerRoute() > 0) {
               // The instanceof check cannot see the type argument, so this cast assumes the pool
               // is keyed by HttpRoute.
               @SuppressWarnings("unchecked") final ConnPoolControl<HttpRoute> connPool =
                     (ConnPoolControl<HttpRoute>) connManager;
               connPool.setDefaultMaxPerRoute(connectionConfig.getMaxConnectionsPerRoute());
            }
            if (connectionConfig.getMaxConnectionsTotal() > 0) {
               @SuppressWarnings("unchecked") final ConnPoolControl<HttpRoute> connPool =
                     (ConnPoolControl<HttpRoute>) connManager;
               connPool.setMaxTotal(connectionConfig.getMaxConnectionsTotal());
            }
         }
         else {

            // set number of maximum connections per route for this client
            httpClientBuilder.setMaxConnPerRoute(connectionConfig.getMaxConnectionsPerRoute());

            // set number of maximum total connections for this client
            httpClientBuilder.setMaxConnTotal(connectionConfig.getMaxConnectionsTotal());
         }

         // Set connect and socket timeout
         final int connectionTimeout = connectionConfig.getConnectionTimeout();
         // One value, in milliseconds, is both the connect and the socket timeout; with the
         // default config that is 60 000 ms. The wait for a pooled connection is not limited here.
         requestConfigBuilder.setConnectTimeout(connectionTimeout)
                             .setSocketTimeout(connectionTimeout);
      }

      // 2. Proxy authentication
      if (proxySettings != null && !StringUtils.isBlank(proxySettings.getHostname())) {
         // create a new proxy host
         final HttpHost proxy = new HttpHost(proxySettings.getHostname(),
                                             proxySettings.getPort(),
                                             proxySettings.getScheme());
         // Credentials are registered only when a username is set, and they are scoped to the
         // proxy host and port. In that case credentialsProvider must not be null.
         if (!StringUtils.isBlank(proxySettings.getUsername())) {
            final AuthScope proxyAuthScope = new AuthScope(proxy);
            final UsernamePasswordCredentials proxyCredentials =
                  new UsernamePasswordCredentials(proxySettings.getUsername(),
                                                  proxySettings.getPassword());
            credentialsProvider.setCredentials(proxyAuthScope, proxyCredentials);
         }
         httpClientBuilder.setProxy(proxy);
         // set proxy preferred authentication schemes
         requestConfigBuilder.setProxyPreferredAuthSchemes(proxySettings.getProxyAuthenticationSchemes());
      } else {
         // don't use proxy at all
         httpClientBuilder.setProxy(null);
      }

      // set credential provider
      httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);

      // 3. create request config
      httpClientBuilder.setDefaultRequestConfig(requestConfigBuilder.build());
   }

   /**
    * Returns a configured HTTP client builder that will be used to create
    * {@link org.apache.http.client.HttpClient} instances.
    *
    * @param connectionConfig
    *    specify connection settings.
    * @param proxySettings
    *    specify proxy settings. Can be null if system properties will be used.
    * @param credentialsProvider
    *    Provide authentication for use with HTTP proxy servers.
    * @return a configured HTTP client builder.
    */
   public static HttpClientBuilder createHttpClientBuilder(HttpConnectionConfig connectionConfig,
                                                           ProxySettings proxySettings,
                                                           CredentialsProvider credentialsProvider) {

      // Returned unbuilt so callers can add further settings before build().
      final HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

      // 1+2. Setup connection manager and authentication
      HttpClientSetup.setupHttpClientBuilder(httpClientBuilder, connectionConfig, proxySettings,
                                             credentialsProvider);
      return httpClientBuilder;
   }

   /**
    * Also applies the connection timeout as the manager's default SO_TIMEOUT, so reads on sockets
    * that are already open time out too. Managers other than the pooling and basic ones keep their
    * own socket config.
    */
   private static HttpClientConnectionManager createHttpClientConnectionManager(
         TlsRestClientBuilderFactory connMgrFactory, HttpConnectionConfig connectionConfig,
         TrustManager[] trustManagers, HostnameVerifier hostnameVerifier) {

      final HttpClientConnectionManager connManager = connMgrFactory.createCustomizedConnectionManager(trustManagers,
                                                                                                       hostnameVerifier);

      // apply the socket timeout to the connection manager's default socket config
      if (connectionConfig != null) {
         final int socketTimeout = connectionConfig.getConnectionTimeout();
         final SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(socketTimeout).build();
         if (connManager instanceof PoolingHttpClientConnectionManager) {
            // if we use pooling connection manager, we simply define the proper settings
            ((PoolingHttpClientConnectionManager) connManager).setDefaultSocketConfig(socketConfig);
         }
         else if (connManager instanceof BasicHttpClientConnectionManager) {
            ((BasicHttpClientConnectionManager) connManager).setSocketConfig(socketConfig);
         }
      }
      return connManager;
   }
}
