package com.cyvonor.sqlserver.codegen;

/**
 * Descriptor of a table, view or result-set column.
 */
public class ColumnDescriptor extends DBObjectChild {
}
