/*
 * Tests two stream helpers: IOUtil.ensureMarkSupported, which must return a stream that supports
 * mark, and GzipUtil.gzipFile, which compresses one file into another. Files come from a
 * TemporaryFolder rule, so each test starts in an empty directory that JUnit removes afterwards.
 */
package com.vmware.ph.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vmware.ph.common.compress.GzipUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOUtilTest {

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   @Test
   public void ensureMarkSupportedWrapsOnlyWhenNeeded() throws Exception {
      InputStream markable = new ByteArrayInputStream(new byte[] { 1, 2 });
      // ByteArrayInputStream already supports mark, so the same object must come back unwrapped,
      // and null passes through as null.
      assertSame(markable, IOUtil.ensureMarkSupported(markable));
      assertNull(IOUtil.ensureMarkSupported(null));

      // FileInputStream does not support mark, so the helper has to return a different, wrapping
      // stream.
      InputStream file = new FileInputStream(folder.newFile());
      InputStream wrapped = IOUtil.ensureMarkSupported(file);
      assertNotSame(file, wrapped);
      assertTrue(wrapped.markSupported());
      wrapped.close();
   }

   @Test
   public void gzipFileUnzipsToTheInput() throws Exception {
      byte[] data = new byte[5000];
      // The fixed seed makes the random content the same on every run.
      new Random(1).nextBytes(data);
      File input = folder.newFile("in");
      File output = folder.newFile("out.gz");
      Files.write(input.toPath(), data);

      GzipUtil.gzipFile(input, output);

      ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
      try (InputStream in = new GZIPInputStream(new FileInputStream(output))) {
         // The 700-byte buffer is smaller than the 5000 bytes of content, so the loop reads
         // several times and appends each chunk by its actual length.
         byte[] buffer = new byte[700];
         for (int len; (len = in.read(buffer)) != -1;) {
            unzipped.write(buffer, 0, len);
         }
      }
      assertArrayEquals(data, unzipped.toByteArray());
      // The input still holds all 5000 bytes after compressing, so gzipFile leaves its source in
      // place.
      assertEquals(5000, input.length());
   }
}
