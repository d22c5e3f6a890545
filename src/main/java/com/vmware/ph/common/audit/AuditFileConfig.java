/*
 * Holds the settings for an audit file: its path, whether rotation is on, a size limit in bytes
 * and a history count. The constructor validates every input before setting any field, so an
 * instance always has a non-blank path and positive limits, and its fields never change
 * afterwards.
 */
package com.vmware.ph.common.audit;

import com.vmware.ph.common.StringUtil;

public class AuditFileConfig {

   private final String filePath;
   private final boolean enableRotation;
   private final int maxFileSizeBytes;
   private final int maxHistory;

   public AuditFileConfig(final String filePath, boolean enableRotation, int maxFileSizeBytes, int maxHistory) {
      // A null, empty or whitespace-only path throws IllegalArgumentException; the size and
      // history checks follow in that order, and the first failure throws.
      StringUtil.throwOnBlankString(filePath, "Please provide not blank path to audit file.");
      // Both limits are checked even when enableRotation is false.
      validateFileSizeBytes(maxFileSizeBytes);
      validateMaxHistory(maxHistory);

      this.filePath = filePath;
      this.enableRotation = enableRotation;
      this.maxFileSizeBytes = maxFileSizeBytes;
      this.maxHistory = maxHistory;
   }

   public String getFilePath() {
      return filePath;
   }

   /**
    * Tells whether the rollover mechanism should be enabled or not.
    */
   public boolean isEnableRotation() {
      return enableRotation;
   }

   public int getMaxFileSizeBytes() {
      return maxFileSizeBytes;
   }

   public int getMaxHistory() {
      return maxHistory;
   }

   private void validateMaxHistory(int maxHistory) {
        validatePositiveInteger(maxHistory, "The provided maxHistory value " + maxHistory
            + " is not positive. As a result the audit roration policy is in ivalid state "
            + "and the audit feature cannot work. Please provide positive value.");
   }

   private void validateFileSizeBytes(int maxFileSizeBytes) {
      validatePositiveInteger(maxFileSizeBytes, "The provided maxFileSizeBytes value  " + maxFileSizeBytes
            + " is not positive. As a result the audit rotation policy is in invalid state "
            + "and the audit feature cannot work. Please provide positive value.");
   }

   private void validatePositiveInteger(int number, final String message) {
      // Zero counts as invalid, so a limit of 0 throws while 1 passes.
      if (number <= 0) {
         throw new IllegalArgumentException(message);
      }
   }
}
