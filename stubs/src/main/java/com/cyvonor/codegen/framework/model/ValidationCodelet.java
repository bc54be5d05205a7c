// Stands in for the platform's code-generation framework: a codelet that validates itself.
package com.cyvonor.codegen.framework.model;

public interface ValidationCodelet extends Codelet {

    ErrorBundle validate();
}
