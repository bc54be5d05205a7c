package com.cyvonor.sqlserver.runtime.ejb;

/**
 * Helpers of the run-time handlers.
 */
public class RuntimeUtil {

    /**
     * Turns a path (the last segment of a message namespace) into the package name of the OTD's
     * classes.
     * @param path
     * @return
     */
    public static String pathToPackage(String path) {
        return path.replace('/', '.').replace('\\', '.');
    }
}
