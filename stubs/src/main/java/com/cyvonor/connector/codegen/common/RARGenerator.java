// Stands in for the platform's connector code generation: packs an external system's resource
// adapter archive (.rar) with its META-INF/ra.xml (adapter class, transaction support, listener,
// configuration, project information, MBean name) and the pool settings in META-INF/sun-ra.xml.
package com.cyvonor.connector.codegen.common;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.ErrorBundle;
import com.cyvonor.codegen.framework.model.util.AntTasksWrapper;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.connector.repository.EWayConfiguration;
import com.cyvonor.connector.repository.ExternalApplication;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.repository.file.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RARGenerator {

    private final String nodeName;
    private final CodeGenFramework fw;
    private final Map<String, String> poolProperties = new LinkedHashMap<>();
    private final Map<String, String[]> configProperties = new LinkedHashMap<>();
    private String transactionMode = "NoTransaction";
    private byte[] configTemplate;
    private byte[] configInstance;

    public RARGenerator(ProjectDeployment pd, ModuleManager moduleManager, FileManager fileManager,
            VelocityHelper velocity, AntTasksWrapper ant, String nodeName, CodeGenFramework fw) {
        this.nodeName = nodeName;
        this.fw = fw;
    }

    public RARGenerator(ProjectDeployment pd, ModuleManager moduleManager, FileManager fileManager,
            VelocityHelper velocity, AntTasksWrapper ant, String nodeName, CodeGenFramework fw,
            IntegrationServer is, boolean managed) throws CodeGenException {
        this(pd, moduleManager, fileManager, velocity, ant, nodeName, fw);
    }

    public void addMCFDeploymentDescriptorPropertyInfo(String name, String value) {
        poolProperties.put(name, value);
    }

    public void setAdditionalConfigurationParams(String name, String type, String value) {
        configProperties.put(name, new String[] {type, value});
    }

    public void setTransactionMode(String mode) {
        transactionMode = mode;
    }

    public void setRAMBeanName(String name) {
        configProperties.put("RAMBeanName", new String[] {"java.lang.String", name});
    }

    public void setProjectInfo(IConfiguration info) {
        configProperties.put("ProjectInfo", new String[] {"java.lang.String", info.getAsString()});
    }

    public byte[] getConfigTemplate() {
        return configTemplate;
    }

    public byte[] getConfigInstance() {
        return configInstance;
    }

    /** Reports a link without configuration. */
    public void validate(ErrorBundle errors, CMLink link, ExternalApplication extApp) {
        try {
            EWayConfiguration cfg = (EWayConfiguration) link.getConnectorConfiguration();
            if (cfg == null || cfg.getConfigurationData() == null || cfg.getConfigurationData().isEmpty()) {
                errors.addError(fw.createErrorEntry(fw.createCodeGenHelper().getParentConnectivityMap(link),
                        link, "No configuration for " + link.getName()));
            }
        } catch (Exception e) {
            errors.addError(fw.createErrorEntry(null, link, e.toString()));
        }
    }

    /** Writes dir/NAME.rar (NAME: the node name, else the external application type's name). */
    public File generatePackage(CMLink link, ExternalApplication extApp, File dir) throws Exception {
        EWayConfiguration cfg = (EWayConfiguration) link.getConnectorConfiguration();
        configTemplate = extApp.getExternalApplicationType().getConnectorTemplate();
        configInstance = cfg.getConfigurationData().getBytes(StandardCharsets.UTF_8);
        String name = nodeName != null ? nodeName : extApp.getExternalApplicationType().getName();
        StringBuilder ra = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<connector version=\"1.5\">\n");
        ra.append("  <display-name>").append(xml(name)).append("</display-name>\n  <resourceadapter>\n");
        configProperties.put("Configuration", new String[] {"java.lang.String", cfg.getConfigurationData()});
        for (Map.Entry<String, String[]> p : configProperties.entrySet()) {
            ra.append("    <config-property><config-property-name>").append(xml(p.getKey()))
                    .append("</config-property-name><config-property-type>").append(xml(p.getValue()[0]))
                    .append("</config-property-type><config-property-value>").append(xml(p.getValue()[1]))
                    .append("</config-property-value></config-property>\n");
        }
        if (link.getSourceNode() instanceof ConnectorNode) {
            ra.append("    <inbound-resourceadapter><messageadapter><messagelistener><messagelistener-type>")
                    .append(xml(cfg.getExternalType().getListenerName()))
                    .append("</messagelistener-type></messagelistener></messageadapter></inbound-resourceadapter>\n");
        } else {
            ra.append("    <outbound-resourceadapter>\n      <connection-definition><managedconnectionfactory-class>")
                    .append(xml(cfg.getExternalType().getMCFClassName()))
                    .append("</managedconnectionfactory-class></connection-definition>\n      <transaction-support>")
                    .append(xml(transactionMode)).append("</transaction-support>\n    </outbound-resourceadapter>\n");
        }
        ra.append("  </resourceadapter>\n</connector>\n");
        StringBuilder pool = new StringBuilder("<sun-connector><resource-adapter>\n");
        for (Map.Entry<String, String> p : poolProperties.entrySet()) {
            pool.append("  <property name=\"").append(xml(p.getKey())).append("\" value=\"")
                    .append(xml(p.getValue())).append("\"/>\n");
        }
        pool.append("</resource-adapter></sun-connector>\n");
        dir.mkdirs();
        File rar = new File(dir, name + ".rar");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rar))) {
            zip.putNextEntry(new ZipEntry("META-INF/ra.xml"));
            zip.write(ra.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("META-INF/sun-ra.xml"));
            zip.write(pool.toString().getBytes(StandardCharsets.UTF_8));
        }
        return rar;
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
