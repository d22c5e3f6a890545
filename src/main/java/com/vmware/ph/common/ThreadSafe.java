package com.vmware.ph.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * This annotation means that instances of the annotated class can be shared by multiple threads (unrestricted) and that
 * the annotated class declares all the required guards internally to ensure thread safety.
 */
@Documented
@Target(ElementType.TYPE)
public @interface ThreadSafe {

}
