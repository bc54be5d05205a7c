// Stands in for the platform's environment model: an environment and its external-system
// settings, one value per "externalType/group/parameter" key.
package com.cyvonor.deployment.repository;

import java.util.LinkedHashMap;
import java.util.Map;

public class Environment {

    private final String name;
    private final Map<String, String> settings = new LinkedHashMap<>();

    public Environment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
