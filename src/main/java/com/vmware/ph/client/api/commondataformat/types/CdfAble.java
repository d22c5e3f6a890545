package com.vmware.ph.client.api.commondataformat.types;

/**
 * Marks an object that can be written in the common data format. This library only passes such
 * objects along.
 */
public interface CdfAble {

}
