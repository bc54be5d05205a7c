// Stands in for the platform's code-generation framework: merges Velocity templates (loaded from
// the class path) into files, on the real Velocity engine.
package com.cyvonor.codegen.framework.model.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityHelper {

    private final VelocityEngine engine = new VelocityEngine();

    public VelocityHelper() {
        engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        engine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        engine.init();
    }

    public VelocityContext createContext() {
        return new VelocityContext();
    }

    public Template getTemplate(String name) {
        return engine.getTemplate(name, "UTF-8");
    }

    public void writeMergedFile(File file, VelocityContext context, Template template) throws IOException {
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            template.merge(context, out);
        }
    }
}
