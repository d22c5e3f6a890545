/*
 * Extends the payload audit persister contract with a setter that supplies an audit file
 * configuration to implementations.
 */
package com.vmware.ph.extension;

import com.vmware.ph.common.audit.AuditFileConfig;
import com.vmware.ph.common.audit.PayloadAuditPersister;

import com.vmware.ph.common.ThreadSafe;

@ThreadSafe
public interface AuditFilePayloadExtension extends PayloadAuditPersister {

   void setAuditFileConfiguration(AuditFileConfig auditFileConfiguration);

}
