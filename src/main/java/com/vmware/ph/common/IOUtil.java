package com.vmware.ph.common;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Utility methods related to {@link InputStream}s.
 * 
 */
public class IOUtil {

   /**
    * Ensures the specified {@code inputStream} supports mark-ing. If it doesn't, then it buffers the {@code inputStream}
    * by wrapping it with a {@link BufferedInputStream}. This is very useful for streams that were reset after a few
    * bytes were read.
    */
   public static InputStream ensureMarkSupported(InputStream inputStream) {
      // Null passes straight through. A stream that already supports mark comes back as the same
      // instance.
      if (inputStream != null) {
         if (!inputStream.markSupported()) {
            // BufferedInputStream always supports mark, which is why the assertion below holds.
            inputStream = new BufferedInputStream(inputStream);
         }
         assert inputStream.markSupported();
      }
      return inputStream;
   }

}
