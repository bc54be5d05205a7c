// Stands in for the platform's connectivity-map model: an abstract application (no OTD).
package com.cyvonor.model.common.cme;

public class AbstractApplicationDefinition extends ProcessingDefinition {

    public AbstractApplicationDefinition() {
        super(2);
    }
}
