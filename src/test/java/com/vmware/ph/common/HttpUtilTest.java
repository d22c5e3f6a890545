/*
 * Tests how HttpUtil reads client addresses from a request. The X-Forwarded-For list, the
 * X-Real-IP header and the remote address are merged into one ordered path, and loopback and
 * private ranges are told apart from external ones. A request is also reduced to an
 * AnonymizedHttpRequestInfo of a count and flags. Requests are Mockito mocks that answer only
 * these two headers and getRemoteAddr.
 */
package com.vmware.ph.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.vmware.ph.common.HttpUtil.AnonymizedHttpRequestInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class HttpUtilTest {

   /**
    * A header passed as null makes the mock return null, as a request without that header would.
    */
   private static HttpServletRequest request(String xForwardedFor, String xRealIp, String remoteAddr) {
      HttpServletRequest request = mock(HttpServletRequest.class);
      when(request.getHeader(HttpUtil.X_FORWARDED_FOR)).thenReturn(xForwardedFor);
      when(request.getHeader(HttpUtil.X_REAL_IP)).thenReturn(xRealIp);
      when(request.getRemoteAddr()).thenReturn(remoteAddr);
      return request;
   }

   @Test
   public void requestPathListsForwardedThenRealThenRemoteWithoutRepeats() {
      // Forwarded entries are trimmed and the empty one between the commas is dropped; the
      // X-Real-IP value repeats the last forwarded entry, so it appears once, before the remote
      // address.
      HttpServletRequest request = request(" 8.8.8.8 , ,10.0.0.1", " 10.0.0.1 ", "192.168.1.1");

      assertEquals(Arrays.asList("8.8.8.8", "10.0.0.1", "192.168.1.1"),
                   new ArrayList<>(HttpUtil.getIpAddressesInRequestPath(request)));
      // A missing forwarded header and a blank X-Real-IP leave the remote address alone in the
      // path.
      assertEquals(Collections.singletonList("127.0.0.1"),
                   new ArrayList<>(HttpUtil.getIpAddressesInRequestPath(request(null, " ", "127.0.0.1"))));
   }

   @Test
   public void externalIpIsFirstOutsidePrivateRanges() {
      // Loopback, 10/8, 172.16/12 and 192.168/16 entries are skipped, and the first remaining
      // entry wins even though another external one follows it.
      assertEquals("8.8.4.4", HttpUtil.getExternalIp(
            Arrays.asList("127.0.0.1", "10.1.2.3", "172.16.0.1", "192.168.0.1", "8.8.4.4", "9.9.9.9")));
      // With only internal entries there is no external address, so null comes back.
      assertNull(HttpUtil.getExternalIp(Arrays.asList("127.5.5.5", "10.255.0.1")));
      assertTrue(HttpUtil.areAllIpsInternal(Arrays.asList("192.168.7.7")));
      assertFalse(HttpUtil.areAllIpsInternal(Arrays.asList("192.168.7.7", "1.2.3.4")));
      // an address that does not parse as IPv4 counts as external
      assertEquals("::1", HttpUtil.getExternalIp(Arrays.asList("10.0.0.1", "::1")));
   }

   @Test
   public void privateRange172CoversOnly16To31() {
      // The 172 range covers second octets 16 to 31 only, so the addresses just below and just
      // above it count as external.
      assertFalse(HttpUtil.isIpInternal("172.15.255.255"));
      assertTrue(HttpUtil.isIpInternal("172.31.0.1"));
      assertFalse(HttpUtil.isIpInternal("172.32.0.0"));
   }

   @Test
   public void anonymizationHintsCountAndCompareAddresses() {
      AnonymizedHttpRequestInfo info =
            HttpUtil.getAnonymizedHttpRequestInformation(request("8.8.8.8, 10.0.0.1", " 8.8.8.8 ", "8.8.8.8"));
      // The expected counts in these three cases, 2, 2 and 0, match the number of non-blank
      // forwarded entries, not the length of the merged path, which is 3 in the second case.
      assertEquals(new AnonymizedHttpRequestInfo(2, true, true, true), info);

      info = HttpUtil.getAnonymizedHttpRequestInformation(request("10.0.0.1,8.8.8.8", "8.8.8.8", "10.0.0.2"));
      // Here the remote address differs from both the X-Real-IP value and the first forwarded
      // entry, and the second and fourth flags are false.
      assertEquals(new AnonymizedHttpRequestInfo(2, false, true, false), info);

      // A forwarded header of only a comma has no entries, so the count is zero and every flag is
      // false.
      info = HttpUtil.getAnonymizedHttpRequestInformation(request(",", null, "10.0.0.2"));
      assertEquals(new AnonymizedHttpRequestInfo(0, false, false, false), info);
   }
}
