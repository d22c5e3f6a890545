package com.vmware.ph.model.upload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Class that contains information about an upload server.
 */
public class UploadServerInfo
{
   /**
    * Algorithm that should be used when uploading.
    */
   public UploadAlgorithm algorithm;

   /**
    * Protocol to be used for uploading.
    */
   public String urlProtocol;

   /**
    * Host of the upload server.
    */
   public String urlHost;

   /**
    * Port the upload server listens on.
    */
   public int urlPort;

   /**
    * Credentials used to authenticate against the upload server.
    */
   public String credentials;

   /**
    * Size of a chunk of data to send at a time.
    */
   public long chunkSize;

   /**
    * Name of the file that should be uploaded to server.
    */
   public String targetFileName;

   /**
    * Whether the folder containing the target path should be created if missing.
    */
   public boolean shouldCreateFolder;

   /**
    * Time window for the upload.
    */
   public UploadTimeWindow timeWindow;

   /**
    * Fields stay at their defaults (null, 0 and false) until assigned.
    */
   public UploadServerInfo()
   {
   }

   public UploadServerInfo(UploadAlgorithm algorithm, String urlProtocol, String urlHost,
      int urlPort, String credentials, long chunkSize, String targetFileName,
      boolean shouldCreateFolder, UploadTimeWindow timeWindow)
   {
      this.algorithm = algorithm;
      this.urlProtocol = urlProtocol;
      this.urlHost = urlHost;
      this.urlPort = urlPort;
      this.credentials = credentials;
      this.chunkSize = chunkSize;
      this.targetFileName = targetFileName;
      this.shouldCreateFolder = shouldCreateFolder;
      this.timeWindow = timeWindow;
   }

   @Override
   public String toString()
   {
      // "credentials" attribute is sensitive and is kept out of the string form
      return ReflectionToStringBuilder.toStringExclude(this, "credentials");
   }

   /**
    * Every non-static, non-transient field is compared, including credentials; the algorithm,
    * protocol, host, port and other fields must all match.
    */
   @Override
   public boolean equals(Object obj)
   {
      return EqualsBuilder.reflectionEquals(this, obj);
   }

   /**
    * Computed from the same fields as equals, so changing a public field after the object is
    * stored in a hash-based collection changes its hash.
    */
   @Override
   public int hashCode()
   {
      return HashCodeBuilder.reflectionHashCode(this);
   }
}
