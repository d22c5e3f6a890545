/*
 * Checks that the AuditFileConfig constructor refuses a blank path, a zero size limit and a zero
 * history count, and in which order it checks them.
 */
package com.vmware.ph.common;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.ph.common.audit.AuditFileConfig;

import org.junit.Test;

public class AuditFileConfigTest {

   /**
    * Fails unless construction throws an IllegalArgumentException whose message contains
    * messagePart; the boolean argument is always true here.
    */
   private static void assertRefused(String messagePart, String path, int maxFileSizeBytes, int maxHistory) {
      try {
         new AuditFileConfig(path, true, maxFileSizeBytes, maxHistory);
         fail("accepted " + path + ", " + maxFileSizeBytes + ", " + maxHistory);
      } catch (IllegalArgumentException e) {
         assertTrue(e.getMessage(), e.getMessage().contains(messagePart));
      }
   }

   @Test
   public void refusesBlankPathZeroSizeAndNoHistoryPathFirst() {
      new AuditFileConfig("audit.log", false, 1, 1);
      // Each call carries every later bad value too, so the expected message shows the path is
      // checked before the size, and the size before the history.
      assertRefused("path", " ", 0, 0);
      assertRefused("maxFileSizeBytes", "audit.log", 0, 0);
      assertRefused("maxHistory", "audit.log", 10, 0);
   }
}
