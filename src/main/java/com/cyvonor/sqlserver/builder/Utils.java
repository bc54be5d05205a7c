package com.cyvonor.sqlserver.builder;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/** Helpers shared by the builder and the wizard. */
public class Utils {

    /**
     * The key of a table, view or procedure in the wizard's and the memento's lists: unique over
     * catalog, schema, name and type (each part is written with its length; null counts as "").
     */
    public static String getKey(String catalog, String schema, String name, String type) {
        // The length prefix keeps a ';' or ':' inside a part from making two keys equal. For
        // example, ("db","dbo","T","TABLE") gives "2:db;3:dbo;1:T;5:TABLE;". A null part and ""
        // both become "0:;".
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {catalog, schema, name, type}) {
            String p = part == null ? "" : part;
            sb.append(p.length()).append(':').append(p).append(';');
        }
        return sb.toString();
    }

    public static void centerWindowOnScreen(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        // This clamps at 0 so a window larger than the screen keeps its top-left corner visible.
        // For a 1920 screen and a 2000 window, (1920-2000)/2 = -40, which becomes 0.
        window.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
    }

    /** The text with every occurrence of the character replaced by the replacement. */
    public static String replaceAllChars(String s, char c, String replacement) {
        // This is a literal replacement, not a regex, so no character needs escaping.
        return s.replace(String.valueOf(c), replacement);
    }

    /** A Java identifier for a database name: other characters become '_', a leading digit gets '_'. */
    public static String toJavaName(String name) {
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray()) {
            // '$' is also replaced although Java allows it. For example, "order-id$2" becomes
            // "order_id_2", "2nd" becomes "_2nd", and "" becomes "_".
            sb.append(Character.isJavaIdentifierPart(ch) && ch != '$' ? ch : '_');
        }
        if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }
}
