package com.cyvonor.sqlserver.codegen;

/**
 * Constants shared by the OTD code generators.
 */
public interface DBCodeGenConstants {
}
