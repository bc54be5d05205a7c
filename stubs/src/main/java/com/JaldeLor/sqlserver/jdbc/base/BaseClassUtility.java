/*
 * Stand-in for the vendor driver base's class-name helper.
 */
package com.JaldeLor.sqlserver.jdbc.base;

public class BaseClassUtility {

    /**
     * The simple class name in an object's name (e.g. its toString(), "pkg.SQLServerImplXAResource@1f")
     * without the given suffix: "SQLServer" for the suffix "ImplXAResource".
     */
    public static String getRootName(String name, String suffix) {
        String root = name.substring(name.lastIndexOf('.') + 1);
        int at = root.indexOf('@');
        if (at >= 0) {
            root = root.substring(0, at);
        }
        return root.endsWith(suffix) ? root.substring(0, root.length() - suffix.length()) : root;
    }
}
