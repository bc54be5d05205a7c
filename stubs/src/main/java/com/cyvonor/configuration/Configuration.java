// Stands in for the platform's configuration API: a configuration read from text, one
// "section/.../parameter=value" line each ('#' starts a comment); the template it came from is
// kept as text.
package com.cyvonor.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration implements IConfiguration {

    private final Map<String, Configuration> sections = new LinkedHashMap<>();
    private final Map<String, Parameter> parameters = new LinkedHashMap<>();
    private String template = "";

    public IConfiguration getSection(String name) {
        return sections.get(name);
    }

    public Parameter getParameter(String name) {
        return parameters.get(name);
    }

    /** Sets the value at a '/' path, making the sections on the way. */
    public void set(String path, String value) {
        String[] names = path.split("/");
        Configuration section = this;
        for (int i = 0; i < names.length - 1; i++) {
            section = section.sections.computeIfAbsent(names[i], k -> new Configuration());
        }
        Parameter p = section.parameters.get(names[names.length - 1]);
        if (p == null) {
            section.parameters.put(names[names.length - 1], new Parameter(names[names.length - 1], value));
        } else {
            p.setValue(value);
        }
    }

    public String getAsString() {
        StringBuilder out = new StringBuilder();
        write("", out);
        return out.toString();
    }

    private void write(String prefix, StringBuilder out) {
        for (Parameter p : parameters.values()) {
            out.append(prefix).append(p.getName()).append('=').append(p.getValue()).append('\n');
        }
        for (Map.Entry<String, Configuration> e : sections.entrySet()) {
            e.getValue().write(prefix + e.getKey() + "/", out);
        }
    }

    public String getTemplateAsString() {
        return template;
    }

    public void setTemplateAsString(String template) {
        this.template = template;
    }
}
