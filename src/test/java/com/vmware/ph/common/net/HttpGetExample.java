/*
 * Command-line example that builds a client from HttpClientSetup with default connection settings
 * and no proxy, fetches one URL and prints the status line or the error.
 */
package com.vmware.ph.common.net;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Example: GETs the URL given as the argument with a client from {@link HttpClientSetup} and prints
 * the response's status line.
 */
public class HttpGetExample {

   public static void main(String[] args) {
      // Exit code 2 marks wrong usage, which keeps it apart from code 1 for a failed request.
      if (args.length != 1) {
         System.err.println("usage: HttpGetExample URL");
         System.exit(2);
      }
      HttpConnectionConfig config = new HttpConnectionConfig();
      // The try-with-resources closes the response first and then the client, even when printing
      // fails.
      try (CloseableHttpClient client = HttpClientSetup.createHttpClientBuilder(config,
                 ProxySettingsProvider.NO_PROXY_SETTINGS.getProxySettings(config),
                 new BasicCredentialsProvider()).build();
           CloseableHttpResponse response = client.execute(new HttpGet(args[0]))) {
         System.out.println(response.getStatusLine());
      } catch (IOException e) {
         System.err.println(e);
         System.exit(1);
      }
   }
}
