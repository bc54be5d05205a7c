// Stands in for the platform's connectivity-map model: the configuration of a link's connector.
package com.cyvonor.model.common.cme;

public interface ConnectorConfiguration {
}
