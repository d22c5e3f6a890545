package com.vmware.ph.model.upload;

/**
 * Algorithm that should be used to perform the upload.
 */
public enum UploadAlgorithm
{
   /**
    * Upload with an FTP client in passive mode.
    */
   FTP_CLIENT_IN_PASSIVE_MODE,

   /**
    * Upload using JSCAPE REST 7.x.
    */
   JSCAPE_REST_v7,

   /**
    * Upload using JSCAPE REST 8.x.
    */
   JSCAPE_REST_v8,
}
