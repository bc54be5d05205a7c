// Stands in for the platform's connectivity-map model: a connectivity map, the parent of its
// links.
package com.cyvonor.model.common.cme;

public class ConnectivityMap {

    private final String name;

    public ConnectivityMap(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
