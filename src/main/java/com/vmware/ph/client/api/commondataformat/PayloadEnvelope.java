package com.vmware.ph.client.api.commondataformat;

/**
 * Envelope of a {@link Payload}. This library only passes envelopes along.
 */
public class PayloadEnvelope {

}
