// Stands in for the platform's connectivity-map model: what a connector node stands for (an
// external application).
package com.cyvonor.model.common.cme;

public interface Connectable {

    String getName() throws com.cyvonor.repository.RepositoryException;
}
