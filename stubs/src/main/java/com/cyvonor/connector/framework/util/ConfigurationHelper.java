// Stands in for the platform's connector framework: reads parameters of a configuration by
// '/' path (sections, then the parameter) and builds configuration text.
package com.cyvonor.connector.framework.util;

import com.cyvonor.configuration.Configuration;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.Parameter;
import com.cyvonor.configuration.factory.Factory;
import com.cyvonor.configuration.factory.FormatException;

import java.nio.charset.StandardCharsets;

public class ConfigurationHelper {

    private final IConfiguration cfg;

    public ConfigurationHelper(IConfiguration cfg) {
        this.cfg = cfg;
    }

    public String getStringParameterValue(String path, String dflt) {
        String[] names = path.split("/");
        IConfiguration section = cfg;
        for (int i = 0; i < names.length - 1 && section != null; i++) {
            section = section.getSection(names[i]);
        }
        Parameter p = section == null ? null : section.getParameter(names[names.length - 1]);
        return p == null || p.getValue() == null ? dflt : p.getValue().toString();
    }

    public long getLongParameterValue(String path, long dflt) {
        String value = getStringParameterValue(path, null);
        return value == null || value.isEmpty() ? dflt : Long.parseLong(value);
    }

    /** The configuration text of a template with an instance's values over it. */
    public static String buildConfiguration(String template, String instance) throws FormatException {
        return new Factory().getConfiguration(template.getBytes(StandardCharsets.UTF_8),
                instance.getBytes(StandardCharsets.UTF_8)).getAsString();
    }

    public static String getConfigTemplateAsString(IConfiguration cfg) {
        return ((Configuration) cfg).getTemplateAsString();
    }
}
