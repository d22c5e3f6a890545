/*
 * Tests UploadServerInfo as a value. JSON round trips through a string, a file and a stream must
 * give an equal object with an equal hash code. toString must show the server and the time window
 * but leave out the credentials, and UploadServerInfoIterator must walk an array in order. Every
 * instance comes from serverInfo, so instances differ only in the end of their time window.
 */
package com.vmware.ph.model.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vmware.ph.common.json.JsonSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.NoSuchElementException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadServerInfoTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * Only windowEnd varies; the credential string given here is the one toString must keep out.
    */
   private static UploadServerInfo serverInfo(long windowEnd)
   {
      UploadTimeWindow window = new UploadTimeWindow();
      window.startTime = 1000L;
      window.endTime = windowEnd;
      return new UploadServerInfo(UploadAlgorithm.JSCAPE_REST_v8, "https", "upload.test", 443, "user:s3cret",
         1024L, "bundle.tgz", true, window);
   }

   @Test
   public void jsonRoundTripKeepsTheTimeWindow() throws Exception
   {
      UploadServerInfo info = serverInfo(2000L);
      // Infos that differ only in windowEnd compare unequal, so equality includes the nested
      // UploadTimeWindow, whose equals compares its fields by reflection.
      assertNotEquals(info, serverInfo(3000L));

      // For equals to hold, each of the three round trips has to rebuild every field, the time
      // window included.
      assertEquals(info, JsonSerializer.readObject(JsonSerializer.getObjectAsString(info), UploadServerInfo.class));

      File file = folder.newFile();
      JsonSerializer.writeObject(info, file);
      assertEquals(info, JsonSerializer.readObject(file, UploadServerInfo.class));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      JsonSerializer.writeObject(info, out);
      UploadServerInfo read = JsonSerializer.readObject(new ByteArrayInputStream(out.toByteArray()),
         UploadServerInfo.class);
      assertEquals(info, read);
      // Equal objects must also hash the same, otherwise they would misbehave as map keys.
      assertEquals(info.hashCode(), read.hashCode());
   }

   @Test
   public void toStringLeavesCredentialsOut()
   {
      String text = serverInfo(2000L).toString();
      // The endTime=2000 text matches the field=value form of UploadTimeWindow's reflective
      // toString, so the window is printed in full.
      assertTrue(text, text.contains("upload.test") && text.contains("endTime=2000"));
      assertFalse(text, text.contains("s3cret"));
   }

   @Test(expected = NoSuchElementException.class)
   public void iteratorWalksTheArrayThenThrows()
   {
      UploadServerInfo first = serverInfo(1L);
      UploadServerInfo second = serverInfo(2L);
      UploadServerInfoIterator iterator = new UploadServerInfoIterator(new UploadServerInfo[] { first, second });
      // next returns the array's own elements, in order.
      assertSame(first, iterator.next());
      assertSame(second, iterator.next());
      assertFalse(iterator.hasNext());
      // Calling next past the end must throw NoSuchElementException, as the expected attribute of
      // @Test requires.
      iterator.next();
   }
}
