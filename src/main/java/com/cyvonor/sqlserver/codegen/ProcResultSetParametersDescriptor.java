package com.cyvonor.sqlserver.codegen;

/**
 * Descriptor for result set parameters of the procedure
 * 
 */
public class ProcResultSetParametersDescriptor extends ParameterDescriptor {
}
