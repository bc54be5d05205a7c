package com.cyvonor.sqlserver.codegen;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Maps the JDBC java types of columns and parameters to the types the business-process message
 * classes hold. Messages are persisted, so JDBC locators (Clob, Blob) become their contents;
 * primitives, java.sql.ResultSet and every other type stay as they are.
 */
public class BPELDataTypeUtil {

    /**
     * returns the message field type for a JDBC java type name.
     * @param jdbcJavaType
     * @return
     */
    public static String getBPELJavaTypeName(String jdbcJavaType) {
        // A Clob column holds its contents as a String in the message.
        if ("java.sql.Clob".equals(jdbcJavaType)) {
            return "java.lang.String";
        }
        // A Blob column holds its contents as a byte array in the message.
        if ("java.sql.Blob".equals(jdbcJavaType)) {
            return "byte[]";
        }
        // Every other name comes back unchanged, null included.
        return jdbcJavaType;
    }

    /**
     * converts a value read through JDBC into the type getBPELJavaTypeName gives for it.
     * @param value
     * @return
     */
    public static Object convertFromJDBCValue(Object value) {
        try {
            if (value instanceof Clob) {
                Clob clob = (Clob) value;
                // Clob positions count from 1, so this reads the whole value as one String.
                return clob.getSubString(1, (int) clob.length());
            }
            if (value instanceof Blob) {
                Blob blob = (Blob) value;
                return blob.getBytes(1, (int) blob.length());
            }
        } catch (SQLException e) {
            // SQLException is checked; it is rethrown unchecked with the original as cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return value;
    }
}
