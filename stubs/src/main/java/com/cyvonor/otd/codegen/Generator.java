/* Stand-in for the platform's OTD code-generation API (otd.codegen.Generator): generates the Java
   code of an OTD of its type into a directory. */
package com.cyvonor.otd.codegen;

import com.cyvonor.otd.forest.OtdMetaContainer;

import java.io.File;

public interface Generator {
    void generate(OtdMetaContainer meta, File dir) throws Exception;
}
