/*
 * Stand-in for the vendor driver's debug-trace settings handed to a connection when it opens; the
 * stand-in connection traces nothing.
 */
package com.JaldeLor.sqlserver.util;

public class UtilDebug {
}
