// Stands in for the platform's configuration API: reads a configuration from its template and
// (optionally) an instance whose values override the template's.
package com.cyvonor.configuration.factory;

import com.cyvonor.configuration.Configuration;
import com.cyvonor.configuration.IConfiguration;

import java.nio.charset.StandardCharsets;

public class Factory {

    public IConfiguration getConfiguration(byte[] template, byte[] instance) throws FormatException {
        Configuration cfg = new Configuration();
        String text = template == null ? "" : new String(template, StandardCharsets.UTF_8);
        read(cfg, text);
        if (instance != null) {
            read(cfg, new String(instance, StandardCharsets.UTF_8));
        }
        cfg.setTemplateAsString(text);
        return cfg;
    }

    private static void read(Configuration cfg, String text) throws FormatException {
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                throw new FormatException("not a 'path=value' line: " + line);
            }
            cfg.set(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }
}
