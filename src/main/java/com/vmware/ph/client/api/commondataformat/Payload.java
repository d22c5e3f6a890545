package com.vmware.ph.client.api.commondataformat;

/**
 * Data sent to the back end. This library only passes payloads along.
 */
public class Payload {

}
