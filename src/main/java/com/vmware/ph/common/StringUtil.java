package com.vmware.ph.common;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class with string related functions.
 *
 */
public class StringUtil {

   /**
    * Trims giving string in the middle like this: [trimedLeft]...[trimedRight] if their values are less than string
    * lenght.
    */
   public static String trimMiddle(String s, int keepLeading, int keepTrailing) {
      String res = s;
      int len  = s.length();

      String dots = "...";
      // Trims only when the result would be shorter than the input. Keeping 3 and 3 needs more
      // than 9 characters.
      if (len > keepLeading + dots.length() + keepTrailing) {
         res = s.substring(0, keepLeading) + dots + s.substring(len - keepTrailing, len);
      }

      return res;
   }

   /*
    * Keeps only short leading and trailing chunks of the string, or returns "..." for strings of up to 10 characters.
    */
   public static String obfuscate(String s) {
      String res = "...";
      int len  = s.length();

      final int obfuscateChunkSizeLimit = 5;
      // Chunk is a quarter of the length, capped at 5. For example, length 12 gives 3, so
      // "abcdefghijkl" becomes "abc...jkl", while length 40 still keeps only 5 on each side.
      int chunkSize = Math.min(obfuscateChunkSizeLimit, len/4);
      if (10 < len) {
         res = trimMiddle(s, chunkSize, chunkSize);
      }
      return res;
   }

   public static void throwOnBlankString(final String s, final String message) {
        if (StringUtils.isBlank(s)) {
           throw new IllegalArgumentException(message);
        }
   }
}
