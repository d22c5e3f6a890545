/*
 * Tests how StringUtil shortens text for display and how it refuses blank arguments.
 */
package com.vmware.ph.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StringUtilTest {

   @Test
   public void trimMiddleKeepsBothEndsOnlyWhenShorter() {
      // Two characters at each end plus the three dots make 7, far fewer than the 26 letters, so
      // the middle is cut.
      assertEquals("ab...yz", StringUtil.trimMiddle("abcdefghijklmnopqrstuvwxyz", 2, 2));
      // On 7 letters the same limits would give 7 characters again, so the text comes back
      // unchanged.
      assertEquals("abcdefg", StringUtil.trimMiddle("abcdefg", 2, 2));
   }

   @Test
   public void obfuscateKeepsAQuarterCappedAtFive() {
      // A quarter of 12 keeps 3 characters at each end; 36 characters would give 9 but are held to
      // 5; the 10 letters keep nothing.
      assertEquals("...", StringUtil.obfuscate("abcdefghij"));
      assertEquals("abc...jkl", StringUtil.obfuscate("abcdefghijkl"));
      assertEquals("abcde...56789", StringUtil.obfuscate("abcdefghijklmnopqrstuvwxyz0123456789"));
   }

   @Test
   public void throwOnBlankStringRejectsBlanks() {
      StringUtil.throwOnBlankString("x", "unused");
      for (String blank : new String[] { null, "", " \t" }) {
         try {
            StringUtil.throwOnBlankString(blank, "blank");
            fail("accepted " + blank);
         } catch (IllegalArgumentException e) {
            // assertSame requires the given message to become the exception message as the same
            // String object.
            assertSame("blank", e.getMessage());
         }
      }
   }
}
