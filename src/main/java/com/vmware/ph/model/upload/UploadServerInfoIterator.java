/*
 * Walks an UploadServerInfo array front to back, returning each entry once; a null array behaves
 * as empty, and reading past the end throws NoSuchElementException.
 */
package com.vmware.ph.model.upload;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator for the UploadServerInfo array.
 */
public class UploadServerInfoIterator implements Iterator<UploadServerInfo>
{
   private UploadServerInfo[] serverInfos;
   /**
    * Starts at 0 and only grows.
    */
   private int currentIndex;

   public UploadServerInfoIterator(UploadServerInfo[] serverInfos)
   {
      this.serverInfos = serverInfos;
   }

   @Override
   public boolean hasNext()
   {
      return serverInfos != null && currentIndex < serverInfos.length;
   }

   @Override
   public UploadServerInfo next()
   {
      if (hasNext())
      {
         // Post-increment returns the current entry, then advances the index.
         return serverInfos[currentIndex++];
      } else
      {
         throw new NoSuchElementException();
      }
   }

   @Override
   public void remove()
   {
      throw new RuntimeException("Removal is not supported");
   }
}
