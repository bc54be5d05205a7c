// Stands in for the platform's connectivity-map model: a node of a connectivity map.
package com.cyvonor.model.common.cme;

public interface CMNode {

    String getName() throws com.cyvonor.repository.RepositoryException;
}
