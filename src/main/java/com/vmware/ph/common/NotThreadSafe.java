package com.vmware.ph.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * This annotation means that the annotated class is not ready to be used by multiple threads concurrently or
 * that instances of the annotated class can only be shared by disjointed groups of threads.
 */
@Documented
@Target(ElementType.TYPE)
public @interface NotThreadSafe {

}
