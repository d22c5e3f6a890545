/*
 * Immutable value holding one client upload request: the collector, instance and upload ids plus a
 * size, all fixed at construction and read back through getters.
 */
package com.vmware.ph.model.upload;

/**
 * Class that contains information about a client upload to be performed.
 */
public class UploadRequest
{
   private final String collectorId;
   private final String uploadId;
   private final String instanceId;
   private final long size;

   /**
    * The arguments run collector, instance, upload, size, which differs from the field order, so
    * swapping the two middle strings still compiles.
    */
   public UploadRequest(String collectorId, String instanceId, String uploadId, long size)
   {
      this.collectorId = collectorId;
      this.instanceId = instanceId;
      this.uploadId = uploadId;
      this.size = size;
   }

   public String getCollectorId()
   {
      return collectorId;
   }

   public String getUploadId()
   {
      return uploadId;
   }

   public String getInstanceId()
   {
      return instanceId;
   }

   public long getSize()
   {
      return size;
   }
}
