/*
 * Tests how TlsRestClientBuilderFactory chooses TLS protocols, cipher suites and the hostname
 * verifier for the connection manager it builds. A recording object factory sits between it and
 * the SSL socket factory, keeps the arguments it receives and then builds the real socket factory,
 * so each test reads back what was chosen. The choices come from system properties, which are
 * cleared after every test.
 */
package com.vmware.ph.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.security.KeyManagementException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.junit.After;
import org.junit.Test;

public class TlsRestClientBuilderFactoryTest {

   /**
    * The ph.* names are read ahead of the JVM-wide https.* names; clearing all four after each
    * test keeps one test's settings out of the next.
    */
   private static final String[] PROPERTIES =
         { "ph.https.protocols", "https.protocols", "ph.https.cipherSuites", "https.cipherSuites" };

   /** Records what the factory hands to the socket factory. */
   private static class RecordingObjectFactory extends TlsRestClientBuilderFactory.DefaultObjectFactory {
      String[] protocols;
      String[] cipherSuites;
      HostnameVerifier hostnameVerifier;

      @Override
      public SSLConnectionSocketFactory createSSLConnectionSocketFactory(SSLContext sslContext,
            String[] supportedProtocols, String[] supportedCipherSuites, HostnameVerifier hostnameVerifier) {
         // The arguments are kept as passed, so the tests compare the very arrays and verifier
         // that the factory produced.
         this.protocols = supportedProtocols;
         this.cipherSuites = supportedCipherSuites;
         this.hostnameVerifier = hostnameVerifier;
         // Delegating to the default still yields a working socket factory, so the connection
         // manager is built and non-null.
         return super.createSSLConnectionSocketFactory(sslContext, supportedProtocols, supportedCipherSuites,
               hostnameVerifier);
      }
   }

   @After
   public void clearProperties() {
      for (String property : PROPERTIES) {
         System.clearProperty(property);
      }
   }

   private static RecordingObjectFactory create(HostnameVerifier hostnameVerifier) {
      RecordingObjectFactory objects = new RecordingObjectFactory();
      // Null trust managers are passed, and the assert requires a connection manager to be built
      // anyway.
      assertNotNull(new TlsRestClientBuilderFactory(objects).createCustomizedConnectionManager(null, hostnameVerifier));
      return objects;
   }

   @Test
   public void defaultsAndBrowserCompatibleVerifier() {
      RecordingObjectFactory objects = create(null);
      // With no properties set, the protocols default to TLSv1.1 and TLSv1.2, the cipher suites
      // stay null, and a null verifier is replaced by HttpClient's browser-compatible one.
      assertArrayEquals(new String[] { "TLSv1.1", "TLSv1.2" }, objects.protocols);
      assertNull(objects.cipherSuites);
      assertSame(SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER, objects.hostnameVerifier);
   }

   @Test
   public void phPropertiesWinOverJvmOnes() {
      HostnameVerifier verifier = (host, session) -> true;
      // The value has spaces around the comma, and the expected array shows that each entry is
      // trimmed after splitting.
      System.setProperty("ph.https.protocols", "TLSv1.2 , TLSv1.3");
      System.setProperty("https.protocols", "TLSv1");
      System.setProperty("ph.https.cipherSuites", "TLS_AES_128_GCM_SHA256");
      System.setProperty("https.cipherSuites", "TLS_AES_256_GCM_SHA384");
      RecordingObjectFactory objects = create(verifier);
      assertArrayEquals(new String[] { "TLSv1.2", "TLSv1.3" }, objects.protocols);
      assertArrayEquals(new String[] { "TLS_AES_128_GCM_SHA256" }, objects.cipherSuites);
      // A verifier that is supplied is passed through unchanged.
      assertSame(verifier, objects.hostnameVerifier);
   }

   @Test
   public void blankPhPropertiesFallThroughToJvmOnes() {
      // A ph.* property of only whitespace counts as unset, so the https.* value is used; that
      // value has no spaces and splits the same way.
      System.setProperty("ph.https.protocols", " ");
      System.setProperty("https.protocols", "TLSv1.2,TLSv1.3");
      System.setProperty("https.cipherSuites", "TLS_AES_256_GCM_SHA384");
      RecordingObjectFactory objects = create(null);
      assertArrayEquals(new String[] { "TLSv1.2", "TLSv1.3" }, objects.protocols);
      assertArrayEquals(new String[] { "TLS_AES_256_GCM_SHA384" }, objects.cipherSuites);
   }

   @Test
   public void keyManagementFailureGivesNoConnectionManager() {
      TlsRestClientBuilderFactory factory = new TlsRestClientBuilderFactory(new RecordingObjectFactory() {
         @Override
         public SSLContext createSslContext() throws KeyManagementException {
            // Failing to create the SSL context must make createCustomizedConnectionManager return
            // null instead of throwing.
            throw new KeyManagementException("test");
         }
      });
      assertNull(factory.createCustomizedConnectionManager(null, null));
   }
}
