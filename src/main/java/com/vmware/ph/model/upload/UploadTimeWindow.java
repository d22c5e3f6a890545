package com.vmware.ph.model.upload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Time window in which an upload should be performed.
 */
public class UploadTimeWindow
{
   /**
    * Start of the window, in epoch milliseconds.
    */
   public long startTime;

   /**
    * End of the window, in epoch milliseconds.
    */
   public long endTime;

   @Override
   public String toString()
   {
      return ReflectionToStringBuilder.toString(this);
   }

   @Override
   public boolean equals(Object obj)
   {
      return EqualsBuilder.reflectionEquals(this, obj);
   }

   @Override
   public int hashCode()
   {
      return HashCodeBuilder.reflectionHashCode(this);
   }
}
