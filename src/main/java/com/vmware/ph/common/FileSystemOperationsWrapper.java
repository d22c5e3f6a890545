package com.vmware.ph.common;

import java.io.File;

/**
 * <p>This class acts as a wrapper that allows the testing of classes that interact with the file system. 
 * The points where the file system would be used is moved to methods of this wrapper. That way if one 
 * can extend this wrapper and override the methods for any class under test that would normally use the
 * file system</p>
 */
public class FileSystemOperationsWrapper {
    /**
     * Override this in a subclass to hand back a different File for a path, so callers never build
     * File objects directly.
     */
    public File createFileObject(String filePath){
        return new File(filePath);
    }
    
}
