package com.vmware.ph.common;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible to create {@link HttpClientConnectionManager}s that enable or disable specific versions of TLS protocols
 * as well as specific cipher suites. These properties are only applicable to the connection manager created
 * by the PH client.
 * <p>
 * In order to configure the TLS versions to be accepted by PH clients, a {@link System} property with name 
 * 'ph.https.protocols' whose value specifies a comma separated list of TLS versions to be accepted by SSL connections
 * from PH client can be used.
 * The default value is TLS 1.1 and TLS 1.2.
 * Similarly, the 'ph.https.cipherSuites' can be used to specify a comma-separated list of allowed cipher suites.
 * <p>
 * In addition to the above, this factory reuses the https.protocols and https.cipherSuites JVM-wide properties used
 * by SSL communication stack in case they are defined and the ph prerfixed ones are not.
 *
 */
public class TlsRestClientBuilderFactory {
   private static final Logger log = LoggerFactory.getLogger(TlsRestClientBuilderFactory.class);

   private static final String TLS_VERSION_PH_PROPERTY_NAME = "ph.https.protocols";
   private static final String TLS_VERSION_JVM_PROPERTY_NAME = "https.protocols";
   private static final String DEFAULT_TLS_VERSIONS = "TLSv1.1,TLSv1.2";
   private static final String CIPHER_SUITES_PH_PROPERTY_NAME = "ph.https.cipherSuites";
   private static final String CIPHER_SUITES_JVM_PROPERTY_NAME = "https.cipherSuites";
   /* This is null in order to allow the JVM to determine the default cipher suites.
    */
   private static final String DEFAULT_CIPHER_SUITES = null;

   private final ObjectFactory objectFactory;

   public TlsRestClientBuilderFactory() {
      this(new DefaultObjectFactory());
   }

   /**
    * Package-private so tests can substitute the objects built while creating the connection
    * manager.
    */
   TlsRestClientBuilderFactory(ObjectFactory factoryHelper) {
      this.objectFactory = factoryHelper;
   }

   /**
    * Creates an HttpClientConnectionManager that supports a specific set of cipher suites and TLS protocols according
    * to the passed in trustManagers and the TLS configuration {@link System} properties specified for this class.
    * Returns null when an HttpClientConnectionManager cannot be created with the passed trust managers and the TLS
    * configuration parameters. A null hostnameVerifier means the browser-compatible one.
    * <p>
    * See documentation above for additional details.
    */
   public HttpClientConnectionManager createCustomizedConnectionManager(TrustManager[] trustManagers,
                                                                        HostnameVerifier hostnameVerifier) {
      HttpClientConnectionManager connManager = null;

      String[] supportedSslProtocols = split(getConfiguredHttpsProtocols());
      // This is null unless a cipher suite property is set, since the default is null. Protocols
      // are never null here because their default is not blank.
      String[] supportedCipherSuites = split(getConfiguredCipherSuites());

      try {
         SSLContext sslContext = objectFactory.createSslContext();
         // Without trust managers the context stays as the factory built it. Otherwise it is
         // re-initialized with these trust managers, no key managers and the default random
         // source.
         if (trustManagers != null) {
            sslContext.init(null, trustManagers, null);
         }

         SSLConnectionSocketFactory sslSocketFactory = objectFactory.createSSLConnectionSocketFactory(
               sslContext, supportedSslProtocols, supportedCipherSuites,
               hostnameVerifier != null ? hostnameVerifier : SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
         Registry<ConnectionSocketFactory> registry = objectFactory
                     .createConnectionSocketFactoryRegistry(sslSocketFactory);

         connManager = objectFactory.createHttpClientConnectionManager(registry);
         log.debug("Created PoolingHttpClientConnectionManager with support of the following SSL protocols: {}",
               Arrays.asList(supportedSslProtocols));
      } catch (NoSuchAlgorithmException | KeyManagementException e) {
         log.error("It is not possible to create HttpClientConnectionManager with:\n"
               + "TLS enabled protocols: {}'\n" + "Cipher suites: {}\n" + "Trust managers: {}.\n"
               + "This means that PhClient will work with the configured by default "
               + "HttpClientConnectionManager.",
               supportedSslProtocols, supportedCipherSuites, trustManagers, e);
      }

      return connManager;
   }

   /*
    * Utility string split method that is aware of the commas and spaces used as value delimiters in SSL configuration
    * protocols.
    */
   private static String[] split(String s) {
      // A blank value gives null, not an empty array, so the socket factory falls back to its
      // default protocols or cipher suites.
      if (TextUtils.isBlank(s)) {
         return null;
      }

      // Only spaces next to commas are dropped, so "TLSv1.1 , TLSv1.2" yields two clean names.
      // Tabs and spaces at the very ends of the value are kept.
      return s.split(" *, *");
   }

   private String getConfiguredHttpsProtocols() {
      return getConfigurationValue(TLS_VERSION_PH_PROPERTY_NAME, TLS_VERSION_JVM_PROPERTY_NAME, DEFAULT_TLS_VERSIONS);
   }

   private String getConfiguredCipherSuites() {
      return getConfigurationValue(CIPHER_SUITES_PH_PROPERTY_NAME, CIPHER_SUITES_JVM_PROPERTY_NAME,
            DEFAULT_CIPHER_SUITES);
   }

   private String getConfigurationValue(String higherPrecedencePropName, 
                                        String lowerPrecedencePropName, 
                                        String defaultValue) {
      // A blank value counts as unset, so an empty "ph" property still falls through to the
      // JVM-wide one and then to the default.
      String value = System.getProperty(higherPrecedencePropName);
      if (TextUtils.isBlank(value)) {
         value = System.getProperty(lowerPrecedencePropName);
      }

      if (TextUtils.isBlank(value)) {
         value = defaultValue;
      }

      return value;
   }

   /* Exists to provide easier means of testing. no other public API.
    */
   static interface ObjectFactory {
      SSLContext createSslContext() throws KeyManagementException, NoSuchAlgorithmException;

      SSLConnectionSocketFactory createSSLConnectionSocketFactory(SSLContext sslContext, String[] protocols,
            String[] cipherSuites, HostnameVerifier hostnameVerifier);

      Registry<ConnectionSocketFactory> createConnectionSocketFactoryRegistry(
            SSLConnectionSocketFactory sslSocketFactory);

      HttpClientConnectionManager createHttpClientConnectionManager(Registry<ConnectionSocketFactory> registry);
   }

   /**
    * Production scope {@link ObjectFactory} implementation that creates object through their appropriate constructors.
    */
   static class DefaultObjectFactory implements ObjectFactory {

      @Override
      public SSLContext createSslContext() throws KeyManagementException, NoSuchAlgorithmException {
         // Asks for a generic "TLS" context. The versions actually used are narrowed later by the
         // socket factory's protocol list.
         return SSLContexts.custom().useTLS().build();
      }

      @Override
      public SSLConnectionSocketFactory createSSLConnectionSocketFactory(SSLContext sslContext,
            String[] supportedProtocols, String[] supportedCipherSuites, HostnameVerifier hostnameVerifier) {
         return new SSLConnectionSocketFactory(sslContext, supportedProtocols, supportedCipherSuites, hostnameVerifier);
      }

      @Override
      public Registry<ConnectionSocketFactory> createConnectionSocketFactoryRegistry(
            SSLConnectionSocketFactory sslConectionSocketFactory) {
         // Plain "http" stays registered so non-TLS URLs still work. The protocol and cipher
         // limits apply to "https" only.
         return RegistryBuilder.<ConnectionSocketFactory> create()
               .register("http", PlainConnectionSocketFactory.getSocketFactory())
               .register("https", sslConectionSocketFactory)
               .build();
      }

      @Override
      public HttpClientConnectionManager createHttpClientConnectionManager(
            Registry<ConnectionSocketFactory> registry) {
         return new PoolingHttpClientConnectionManager(registry);
      }
   }
}
