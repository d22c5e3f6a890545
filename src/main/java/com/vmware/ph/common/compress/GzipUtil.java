/*
 * Writes a GZIP-compressed copy of one file to another through a 1024-byte buffer; closing the
 * streams also finishes the GZIP output.
 */
package com.vmware.ph.common.compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

   public static void gzipFile(File input, File output) throws IOException {
      byte[] buffer = new byte[1024];
   	
      try (InputStream in = new FileInputStream(input);
         OutputStream out = new GZIPOutputStream(new FileOutputStream(output));) {
         int len;
         // Only len bytes are written, since the last read may fill part of the buffer.
         while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
         }
      }
   }
}
