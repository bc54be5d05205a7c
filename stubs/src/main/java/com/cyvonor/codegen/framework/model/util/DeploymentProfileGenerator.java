// Stands in for the platform's code-generation framework: records the deployment profile
// (descriptor) entries codelets add to EJB folders: resource references, environment entries,
// activation configuration properties and object-factory beans, one line each.
package com.cyvonor.codegen.framework.model.util;

import com.cyvonor.codegen.framework.model.CodeGenFileSystem.CodeGenFolder;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;

import java.util.ArrayList;
import java.util.List;

public class DeploymentProfileGenerator {

    private final List<String> entries = new ArrayList<>();

    public List<String> getEntries() {
        return entries;
    }

    public void addPOJOResRef(CodeGenFolder folder, String ejbName, String name, String type,
            String jndiName, String description, String sharing) {
        entries.add(folder.getName() + " " + ejbName + " resource-ref " + name + " " + type + " "
                + jndiName + " " + sharing);
    }

    public void addPOJOEnv(CodeGenFolder folder, String ejbName, String name, String type, String value) {
        entries.add(folder.getName() + " " + ejbName + " env-entry " + name + " " + type + " " + value);
    }

    public void addEnv(CodeGenFolder folder, String ejbName, String name, String type, String value) {
        addPOJOEnv(folder, ejbName, name, type, value);
    }

    public void addActivationConfigProperty(CodeGenFolder folder, String ejbName, String name, String value) {
        entries.add(folder.getName() + " " + ejbName + " activation-config-property " + name + " " + value);
    }

    public void addGlobalObjectFactoryBean(CodeGenFolder folder, String name, String className) {
        entries.add(folder.getName() + " object-factory " + name + " " + className);
    }

    public String createLocalJNDIForDeployedService(DeployedElementName name) {
        return "ejb/" + name.getNamespace() + "_" + name.getLocalPart() + "Local";
    }

    /** The descriptor of a message-driven bean that is the entry point to a service. */
    public interface MDBAttributes {
        String getEjbClass();

        String getEjbName();

        String getLocalJndiName();

        String getMessagingType();

        String getTransactionAttribute();
    }

    /** A message-driven bean fed by an inbound resource adapter. */
    public interface InboundConnectorMDBAttributes extends MDBAttributes {
        String getInboundResourceName();

        String getResourceAdapterMid();

        String getActivationConfigInstanceProperty();

        String getActivationConfigTemplateProperty();
    }
}
