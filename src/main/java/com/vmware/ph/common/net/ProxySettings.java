package com.vmware.ph.common.net;

import java.util.Collection;

/**
 * Holds the proxy settings for an HTTP client builder.
 */
public class ProxySettings {

   /**
    * Settings with no proxy host, so {@link HttpClientSetup} sets no proxy and system properties
    * decide.
    */
   public static final ProxySettings NO_PROXY = new ProxySettings(null, -1, null, null, null, null);

   /**
    * Host name of the proxy. A blank one means no proxy.
    */
   private final String hostname;

   /**
    * Port of the proxy.
    */
   private final int port;

   /**
    * Scheme used to reach the proxy, e.g. "http".
    */
   private final String scheme;

   /**
    * User name for proxy authentication. A blank one means no credentials are set.
    */
   private final String username;

   private final String password;

   /**
    * Preferred proxy authentication schemes, in order. Null leaves the HttpClient default.
    */
   private final Collection<String> proxyAuthenticationSchemes;

   public ProxySettings(String hostname, int port, String scheme, String username, String password,
                        Collection<String> proxyAuthenticationSchemes) {
      this.hostname = hostname;
      this.port = port;
      this.scheme = scheme;
      this.username = username;
      this.password = password;
      this.proxyAuthenticationSchemes = proxyAuthenticationSchemes;
   }

   public String getHostname() {
      return hostname;
   }

   public int getPort() {
      return port;
   }

   public String getScheme() {
      return scheme;
   }

   public String getUsername() {
      return username;
   }

   public String getPassword() {
      return password;
   }

   public Collection<String> getProxyAuthenticationSchemes() {
      return proxyAuthenticationSchemes;
   }

}
