// Stands in for the platform's code-generation framework: formats a message of a plug-in's
// resource bundle; null when the bundle or key is missing.
package com.cyvonor.codegen.framework.model;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleUtil {

    private final ClassLoader loader;

    public ResourceBundleUtil(ClassLoader loader) {
        this.loader = loader;
    }

    public String getMessage(String bundle, String key) {
        return getMessage(bundle, key, new String[0]);
    }

    public String getMessage(String bundle, String key, String[] args) {
        try {
            String text = ResourceBundle.getBundle(bundle, java.util.Locale.getDefault(), loader).getString(key);
            return MessageFormat.format(text, (Object[]) args);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
