// Stands in for the platform's collaboration model: a Java collaboration definition (caller
// type 0) and its ports.
package com.cyvonor.jce.repository;

import com.cyvonor.model.common.cme.ProcessingDefinition;

public class JavaCollaborationDefinition extends ProcessingDefinition {

    public JavaCollaborationDefinition() {
        super(0);
    }
}
