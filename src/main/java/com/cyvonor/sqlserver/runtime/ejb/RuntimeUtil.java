package com.cyvonor.sqlserver.runtime.ejb;

/**
 * Helpers of the run-time handlers.
 */
public class RuntimeUtil {

    /**
     * The package of an OTD's classes from the OTD's path (its project path, or the last segment
     * of it, the OTD name): "otd." followed by the OTD's Java name in lower case.
     * @param path
     * @return
     */
    public static String pathToPackage(String path) {
        // Takes the text after the last '/' or '\', or the whole path when there is neither. For
        // example, "prj\My-Otd" gives "otd.my_otd". '$' and other non-identifier characters become
        // '_'.
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        StringBuffer pkg = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            pkg.append(Character.isJavaIdentifierPart(ch) && ch != '$' ? Character.toLowerCase(ch) : '_');
        }
        // An empty name, or one starting with a digit, gets a leading '_': "1st" gives "otd._1st".
        if (pkg.length() == 0 || !Character.isJavaIdentifierStart(pkg.charAt(0))) {
            pkg.insert(0, '_');
        }
        return "otd." + pkg;
    }
}
