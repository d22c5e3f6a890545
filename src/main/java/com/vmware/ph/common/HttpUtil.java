package com.vmware.ph.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.SubnetUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for working with {@link HttpServletRequest} objects.
 */
public class HttpUtil {
   public static final String X_FORWARDED_FOR = "X-Forwarded-For";
   public static final String X_REAL_IP = "X-Real-IP";
   private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);

   /**
    * Gets all the IP addresses found in the specified {@code request}. It may be possible to fake the addresses, but at least
    * it doesn't stop at the first IP found.
    * <p>
    * Tries to looks for IPs provided by the client in the request headers, but falls back on using the
    * server provided remote IP address.
    * @param request Must not be {@code null}.
    * @return Set of IP addresses. Sometimes this may be empty. Never {@code null}.
    */
   public static Set<String> getIpAddressesInRequestPath(HttpServletRequest request) {
      // Reads all three sources up front. Header values come back null when absent, which the
      // blank checks below accept.
      String xForwaredFor = request.getHeader(X_FORWARDED_FOR);
      String xRealIp = request.getHeader(X_REAL_IP);
      String remoteAddr = request.getRemoteAddr();
      // Insertion order is kept and duplicates are dropped. X-Forwarded-For entries come first,
      // then X-Real-IP, then the remote address, and getExternalIp picks the first match in that
      // order.
      Set<String> result = new LinkedHashSet<String>();
      result.addAll(parseXforwardedFor(xForwaredFor));
      if (!StringUtils.isBlank(xRealIp)) {
         result.add(xRealIp.trim());
      }
      if (!StringUtils.isBlank(remoteAddr)) {
         // The remote address is added untrimmed, unlike the header values.
         result.add(remoteAddr);
      }
      return result;
   }

   /**
    * Returns an instance of {@link AnonymizedHttpRequestInfo} which exposes some details about anonymization of the
    * specified {@code request}.
    */
   public static AnonymizedHttpRequestInfo getAnonymizedHttpRequestInformation(HttpServletRequest request) {
      return new AnonymizedHttpRequestInfo(request);
   }

   /**
    * Given a list of IP addresses, this will return the first IP address from the IP list provided that it thinks
    * is an external IP. Note this is very Heuristic given there is no actual definitive way for this method to
    * tell whether an IP is external to a network.
    * 
    * @return the first detected external address. {@code null} if all addresses are internal.
    */
   public static String getExternalIp(Collection<String> ips) {
      String externalIp = null;
      // Walks the collection in its own iteration order. An empty collection yields null.
      for ( String ip : ips) {
         if (!isIpInternal(ip)) {
            externalIp = ip;
            break;
         }
      }
      return externalIp;
   }

   /**
    * Tests whether the specifed IP addresses seem to be internal IPs. Note this is quite Heuristic.
    */
   public static boolean areAllIpsInternal(Collection<String> ips) {
      // An empty collection counts as all internal and returns true.
      return getExternalIp(ips) == null;
   }

   /**
    * Tests whether the IP seems to be a "non-routable" or a private IP as specified in RFC-1918, or a loopback IP so
    * it is not accessible ot external servers. Note this isn't clairvoyant, it's just applying a rule of: if the IP
    * is in a specified range then it is likely internal.
    * <p>
    * NOTE: This doesn't support IP addresses that are IPv6; for such addresses a parse error is logged and
    * {@code false} is returned.
    * 
    * @return true if the IP matches one of the common non-routable network ranges. False otherwise.
    */
   static boolean isIpInternal(String ip) {
      boolean result = false;
      try {
         result = isIpInNetwork(ip, "127.0.0.0", "255.0.0.0") || // Loopback
                  isIpInNetwork(ip, "10.0.0.0", "255.0.0.0") || // RFC 1918 IPs for private networks: CIDR address
                                                                 // 10.0.0.0 with a network mask of 255.0.0.0
                  isIpInNetwork(ip, "172.16.0.0", "255.240.0.0") || // RFC 1918 IPs for private networks: CIDR address
                                                                    // 172.16.0.0 with a network mask of
                                                                    // 255.240.0.0
                  isIpInNetwork(ip, "192.168.0.0", "255.255.0.0"); // RFC 1918 IPs for private networks: CIDR address
                                                                   // 192.168.0.0 with a network mask of 255.255.0.0)
      } catch (IllegalArgumentException e) {
         // Only the first three characters of the IP are logged, so the full address never reaches
         // the log. result stays false, so an unparseable IP is reported as external.
         log.error("While determining if the ip: " + ip.substring(0, Math.min(3, ip.length())) + " is internal, there was an error parsing it. "
                  + "As a result the method assumes the IP is not internal and will return false. This might not be "
                  + "desirable though. It may also indicate the IP is IPv6 which is not currently supported.", e);
      }
      return result;
   }

   private static boolean isIpInNetwork(String ip, String network, String mask) {
      // SubnetUtils rejects anything that is not a dotted IPv4 address with
      // IllegalArgumentException. isIpInternal catches that.
      return new SubnetUtils(network, mask).getInfo().isInRange(ip);
   }

   private static List<String> parseXforwardedFor(String xForwaredFor) {
      List<String> result = new ArrayList<String>();
      if (StringUtils.isNotBlank(xForwaredFor)) {
         String[] ips = xForwaredFor.split(",");
         for(String ip : ips) {
            if (StringUtils.isNotBlank(ip)) {
               result.add(ip.trim());
            }
         }
      }
      return result;
   }

   /**
    * Exposes various statistics about the nature of the anonymization. It's crucial to understand that this gathers
    * information about how the request is likely anonymized, but nothing definitive. So consider this Heuristic.
    * <p>
    * Also note that the underlying data that was measured to compute this information is not stored. Therefore logging
    * error messages of instances of this class is absolutely safe.
    */
   public static class AnonymizedHttpRequestInfo {
      /**
       * Only counts and flags are stored, never the header or address strings themselves.
       */
      private final int _countOfXforwardedForAddresses;
      private final boolean _xRealIpExists;
      private final boolean _remoteAddressEqualsXRealIp;
      private final boolean _xRealIpEqualsFirstXforwardedFor;

      public AnonymizedHttpRequestInfo(HttpServletRequest request) {
         // A null request gives zero and all flags false.
         if (request == null) {
            _countOfXforwardedForAddresses = 0;
            _remoteAddressEqualsXRealIp = false;
            _xRealIpExists = false;
            _xRealIpEqualsFirstXforwardedFor = false;
         } else {
            String xForwaredFor = request.getHeader(X_FORWARDED_FOR);
            String xRealIp = request.getHeader(X_REAL_IP);
            String remoteAddr = request.getRemoteAddr();

            // Calculate X-Real-IP data
            if (!StringUtils.isBlank(xRealIp)) {
               // X-Real-IP is trimmed before both comparisons. The remote address is compared as
               // returned.
               xRealIp = xRealIp.trim();
               _xRealIpExists = true;
               _remoteAddressEqualsXRealIp = remoteAddr.equals(xRealIp.trim());
            } else {
               _xRealIpExists = false;
               _remoteAddressEqualsXRealIp = false;
            }

            // Calculate X-Forwarded-For data
            if (!StringUtils.isBlank(xForwaredFor)) {
               List<String> parsedXforwardedFor = parseXforwardedFor(xForwaredFor);
               // Only non-blank entries are counted, so a header of "," gives 0 even though it is
               // not blank.
               _countOfXforwardedForAddresses = parsedXforwardedFor.size();
               _xRealIpEqualsFirstXforwardedFor =
                        _xRealIpExists && !parsedXforwardedFor.isEmpty() ? xRealIp.equals(parsedXforwardedFor.get(0)) : false;
            } else {
               _countOfXforwardedForAddresses = 0;
               _xRealIpEqualsFirstXforwardedFor = false;
            }
         }
      }

      /**
       * The parameter order differs from the field declaration order: remoteAddressEqualsXRealIp
       * comes before xRealIpExists.
       */
      AnonymizedHttpRequestInfo(int countOfXforwardedForAddresses,
                                boolean remoteAddressEqualsXRealIp,
                                boolean xRealIpExists,
                                boolean xRealIpEqualsFirstXforwardedFor) {
         _countOfXforwardedForAddresses = countOfXforwardedForAddresses;
         _remoteAddressEqualsXRealIp = remoteAddressEqualsXRealIp;
         _xRealIpExists = xRealIpExists;
         _xRealIpEqualsFirstXforwardedFor = xRealIpEqualsFirstXforwardedFor;
      }

      /**
       * @return The number of IP addresses in the X-Forwarded-For. When there are provided addresses then typically
       * those ips tell a lot about all of the anonymization steps the request went through. For instance when the
       * value is {@code 1} then it's likely there is only a single HTTP hop that acted as an anonymizing intermediate.
       * When it is zero then it is likely that there is no anonymizing proxy in the way.
       */
      public int countXforwardedForAddresses() {
         return _countOfXforwardedForAddresses;
      }

      public boolean xRealIpExists() {
         return _xRealIpExists;
      }

      /**
       * @return {@code true} when the actual TCP/IP source client IP, which is provided
       *         by {@link HttpServletRequest#getRemoteAddr()} is the same as the IP provided
       *         by a custom HTTP header. That HTTP header is typically X-Real-IP, as set by nginx.
       *         Always {@code false} when {@link #xRealIpExists()} is {@code false}.
       */
      public boolean remoteAddressEqualsXRealIp() {
         return _remoteAddressEqualsXRealIp;
      }

      /**
       * @return {@code true} when X-Real-IP header exists and is the same as the first IP specified
       *         in the X-Forwarded-For header.
       *         Always {@code false} when {@link #xRealIpExists()} is {@code false}.
       *         Always {@code false} when the X-Forwarded-For header doesn't provide at least one IP address.
       */
      public boolean xRealIpEqualsFirstXforwardedFor() {
         return _xRealIpEqualsFirstXforwardedFor;
      }

      @Override
      public String toString() {
         // Prints only the four computed values, so no IP text appears in the output.
         return String.format("[remoteAddressEqualsXRealIp: %s, countXforwardedForAddresses: %d, xRealIpExists: %s, "
                              + "xRealIpEqualsFirstXforwardedFor: %s]",
                              _remoteAddressEqualsXRealIp,
                              _countOfXforwardedForAddresses,
                              _xRealIpExists,
                              _xRealIpEqualsFirstXforwardedFor);
      }

      @Override
      public int hashCode() {
         final int prime = 31;
         int result = 1;
         // Uses the same four fields as equals. 1231 and 1237 match Boolean.hashCode for true and
         // false. Keep both methods in sync when adding fields.
         result = prime * result + _countOfXforwardedForAddresses;
         result = prime * result + (_remoteAddressEqualsXRealIp ? 1231 : 1237);
         result = prime * result + (_xRealIpEqualsFirstXforwardedFor ? 1231 : 1237);
         result = prime * result + (_xRealIpExists ? 1231 : 1237);
         return result;
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }
         if (obj == null) {
            return false;
         }
         if (getClass() != obj.getClass()) {
            return false;
         }
         AnonymizedHttpRequestInfo other = (AnonymizedHttpRequestInfo)obj;
         if (_countOfXforwardedForAddresses != other._countOfXforwardedForAddresses) {
            return false;
         }
         if (_remoteAddressEqualsXRealIp != other._remoteAddressEqualsXRealIp) {
            return false;
         }
         if (_xRealIpEqualsFirstXforwardedFor != other._xRealIpEqualsFirstXforwardedFor) {
            return false;
         }
         if (_xRealIpExists != other._xRealIpExists) {
            return false;
         }
         return true;
      }

   }

}
