// Stands in for the platform's code-generation framework: the errors validation collects.
package com.cyvonor.codegen.framework.model;

import java.util.ArrayList;
import java.util.List;

public class ErrorBundle {

    private final List<ErrorEntry> errors = new ArrayList<>();

    public void addError(ErrorEntry entry) {
        errors.add(entry);
    }

    public List<ErrorEntry> getErrors() {
        return errors;
    }
}
