package com.vmware.ph.common.net;

/**
 * Provider for {@link ProxySettings}.
 */
public interface ProxySettingsProvider {

   /**
    * Default implementation of {@link ProxySettingsProvider} that always returns
    * {@link ProxySettings#NO_PROXY}, i.e. system properties will be used for the proxy settings.
    * See {@link HttpClientSetup} related documentation.
    */
   final static ProxySettingsProvider NO_PROXY_SETTINGS =
         new ProxySettingsProvider() {
            // Ignores connectionConfig, so every call returns the same ProxySettings.NO_PROXY
            // instance whatever config is passed.
            public ProxySettings getProxySettings(HttpConnectionConfig connectionConfig) {
               return ProxySettings.NO_PROXY;
            };
         };

   /**
    * Returns an instance of {@code ProxySettings}.
    *
    * @param connectionConfig
    *    Connection configuration used to create a client builder.
    * @return Proxy settings to be used
    */
   public ProxySettings getProxySettings(HttpConnectionConfig connectionConfig);
}
