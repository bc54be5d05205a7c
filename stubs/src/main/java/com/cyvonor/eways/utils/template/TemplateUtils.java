// Stands in for the platform's external-system template utilities: the revision of a link's
// configuration (its "revision" parameter) and of a module's seed template.
package com.cyvonor.eways.utils.template;

import com.cyvonor.configuration.Parameter;
import com.cyvonor.configuration.factory.Factory;
import com.cyvonor.connector.repository.EWayConfiguration;
import com.cyvonor.model.common.Module;

import java.nio.charset.StandardCharsets;

public class TemplateUtils {

    public static TemplateVersion getRevision(EWayConfiguration cfg) throws Exception {
        Parameter p = new Factory().getConfiguration(
                cfg.getConfigurationData().getBytes(StandardCharsets.UTF_8), null).getParameter("revision");
        return new TemplateVersion(p == null ? null : (String) p.getValue());
    }

    /** The module keeps no seed templates in these stand-ins, so there is no revision to read. */
    public static TemplateVersion getRevision(Module module, String externalType) {
        throw new UnsupportedOperationException("no seed template of " + externalType);
    }
}
