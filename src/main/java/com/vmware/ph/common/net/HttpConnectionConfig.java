package com.vmware.ph.common.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

/**
 * Holds the connection configuration for an HTTP client builder.
 */
public class HttpConnectionConfig {

   /**
    * Maximum number of connections per route.
    */
   private final int maxConnectionsPerRoute;

   /**
    * Maximum total number of connections.
    */
   private final int maxConnectionsTotal;

   /**
    * Timeout for connecting to an HTTP server and reading from a socket.
    */
   private final int connectionTimeout;

   /**
    * An array of trust managers.
    */
   private final TrustManager[] trustManagers;

   /**
    * Determines whether the certificate of the virtual host matches the hostname.
    */
   private final HostnameVerifier hostnameVerifier;

   /**
    * Values are stored without checks. Limits of zero or less are not applied to a pooling
    * manager, and the timeout is in milliseconds.
    */
   public HttpConnectionConfig(int maxConnectionsPerRoute, int maxConnectionsTotal, int connectionTimeout,
                               TrustManager[] trustManagers, HostnameVerifier hostnameVerifier) {
      this.maxConnectionsPerRoute = maxConnectionsPerRoute;
      this.maxConnectionsTotal = maxConnectionsTotal;
      this.connectionTimeout = connectionTimeout;

      // can be null
      this.trustManagers = trustManagers;

      this.hostnameVerifier = hostnameVerifier;
   }

   public HttpConnectionConfig() {
      // Defaults are 10 connections per route, 30 in total and a 60 000 ms (60 s) timeout. Null
      // TLS settings leave trust and hostname checks to the connection manager factory.
      this(10, 30, 60 * 1000, null, null);
   }

   public int getMaxConnectionsTotal() {
      return maxConnectionsTotal;
   }

   public int getMaxConnectionsPerRoute() {
      return maxConnectionsPerRoute;
   }

   public int getConnectionTimeout() {
      return connectionTimeout;
   }

   /**
    * Returns the stored array itself, not a copy.
    */
   public TrustManager[] getTrustManagers() {
      return trustManagers;
   }

   public HostnameVerifier getHostnameVerifier() {
      return hostnameVerifier;
   }

}
