/* Stand-in for the platform's OTD code-generation API (otd.codegen.CodeGeneratorFactory): creates
   the generator an OTD type names (its class name) through the given class loader. */
package com.cyvonor.otd.codegen;

public class CodeGeneratorFactory {

    public static Generator createCodeGenerator(String otdType, ClassLoader loader) throws Exception {
        return (Generator) Class.forName(otdType, true, loader).getDeclaredConstructor().newInstance();
    }
}
