// Stands in for the platform's connector code generation: the environment settings of a link's
// external type, one group of them.
package com.cyvonor.connector.codegen.common;

import com.cyvonor.configuration.Configuration;
import com.cyvonor.connector.framework.util.ConfigurationHelper;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.model.common.cme.Deployable;

import java.util.Map;

public class EwayModelsConfigUtil {

    /** A helper on the group's parameters; the attribute names one of them (unused here). */
    public static ConfigurationHelper getEnvironmentConfigHelper(ProjectDeployment pd, Deployable deployable,
            String externalType, String group, String attribute) {
        Configuration cfg = new Configuration();
        String prefix = externalType + "/" + group + "/";
        for (Map.Entry<String, String> e : pd.getEnvironment().getSettings().entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                cfg.set(e.getKey().substring(prefix.length()), e.getValue());
            }
        }
        return new ConfigurationHelper(cfg);
    }
}
