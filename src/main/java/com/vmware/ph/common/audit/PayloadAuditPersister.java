package com.vmware.ph.common.audit;

import com.vmware.ph.client.api.commondataformat.Payload;
import com.vmware.ph.client.api.commondataformat.PayloadEnvelope;
import com.vmware.ph.client.api.commondataformat.types.CdfAble;

import java.io.IOException;

import com.vmware.ph.common.ThreadSafe;

/**
 * Provides means of persisting payloads for client side audit purposes.
 *
 */
@ThreadSafe
public interface PayloadAuditPersister {

   /**
    * {@link PayloadAuditPersister} that does nothing.
    */
   public static PayloadAuditPersister NO_AUDIT = new PayloadAuditPersister() {

      // Drops the payload and never throws, so callers can use this when auditing is off without
      // special handling.
      @Override
      public void persistPayload(Payload payload, PayloadEnvelope payloadEnvelope) throws IOException {
         // noop
      }

      // Same as above for CDF objects; nothing is written anywhere.
      @Override
      public void persistCdfAble(CdfAble cdfAble) throws IOException {
         // noop
      }
   };

   /**
    * Persists the passed paylaod that will be send to the PH backend.
    */
   public void persistPayload(Payload payload, PayloadEnvelope payloadEnvelope) throws IOException;

   /**
    * Persists the passed CDF object that will be send to the PH backend.
    */
   public void persistCdfAble(CdfAble cdfAble) throws IOException;
}
