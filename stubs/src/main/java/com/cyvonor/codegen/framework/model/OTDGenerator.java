// Stands in for the platform's code-generation framework: builds the jars of an OTD.
package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.repository.Repository;

import java.io.File;

public interface OTDGenerator {

    File[] createOTDJars(Repository rep, File dir, ObjectTypeDefinition otd) throws CodeGenException;
}
