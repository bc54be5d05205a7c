package com.cyvonor.example;

import com.cyvonor.bpms.common.model.bpel.Invoke;
import com.cyvonor.bpms.common.model.bpel.Receive;
import com.cyvonor.bpms.common.repository.BusinessProcessRepositoryObject;
import com.cyvonor.codegen.frameworkImpl.model.CodeGenFrameworkImpl;
import com.cyvonor.connector.repository.EWayConfiguration;
import com.cyvonor.connector.repository.ExternalApplication;
import com.cyvonor.connector.repository.ExternalApplicationType;
import com.cyvonor.connector.repository.ExternalType;
import com.cyvonor.deployment.repository.Environment;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.jce.repository.JavaCollaborationDefinition;
import com.cyvonor.jce.repository.JavaCollaborationDefinitionParameter;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.logicalhost.repository.LogicalHost;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Port;
import com.cyvonor.model.common.cme.PortType;
import com.cyvonor.model.common.cme.ProcessingDefinition;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.sqlserver.codegen.SqlserverEWayCodeletFactory;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * The example's commands for this area: the build's deployment part. For the OTD NAME of the
 * example's project it makes two connectivity maps with the SQL Server external application
 * SQLServer1: CMap1, where collaboration jcdNAME's OTD port links to it (outbound), and CMap2,
 * where business process bpNAME receives from it (inbound) and invokes it (outbound). Then it runs
 * the plug-in's codelet factory over the links as the code-generation framework does.
 */
class DeployCommands {

    static final String MCF = "com.cyvonor.connector.sqlserveradapter.SqlserverManagedConnectionFactory";

    static String help() {
        return "deploy NAME DIR                  deploy links of OTD NAME's collaboration and business process to\n"
                + "                                 SQL Server into DIR: OTD jar, RAR, listener; print the profile";
    }

    /** Runs the command if it is one of this area's; returns false otherwise. */
    static boolean run(String cmd, String[] words) throws Exception {
        if (!cmd.equals("deploy") || words.length != 3) {
            return false;
        }
        String name = words[1];
        Object element = ExampleProject.getProject().getProjectElement(name);
        if (!(element instanceof SqlserverDatabaseObjectTypeDefinition)) {
            System.out.println("no OTD " + name + " in " + ExampleProject.getProject().getName());
            return true;
        }
        SqlserverDatabaseObjectTypeDefinition otd = (SqlserverDatabaseObjectTypeDefinition) element;
        Environment env = new Environment("Environment1");
        env.getSettings().put("SQLServer/JDBCConnectorSettings/MaxPoolSize", "20");
        ProjectDeployment pd = new ProjectDeployment(ExampleProject.getProject(), "Deployment1", env);
        IntegrationServer is = new IntegrationServer(new LogicalHost("LogicalHost1"), "IntegrationServer1",
                "RuntimeServer.IntegrationServer", "1.5");
        ConnectorNode sqlServer = new ConnectorNode("SQLServer1", new Ext("SQLServer1", "SQLSERVERADAPTER"));
        Ext cfg = new Ext("SQLServer", null);

        JavaCollaborationDefinition jcd = new JavaCollaborationDefinition();
        jcd.addDestination(new JavaCollaborationDefinitionParameter("otd", otd, "" + otd.getTopNodeId()));
        ProcessingNode jcdNode = node(pd, is, "jcd" + name, jcd);
        ConnectivityMap cmap1 = new ConnectivityMap("CMap1");

        BusinessProcessRepositoryObject bp = new BusinessProcessRepositoryObject();
        bp.addSource(new Port("listen", otd));
        bp.addDestination(new Port("query", new PartnerType(name + "Partner")));
        bp.addCallable(otd);
        bp.addNode(new Receive("listen", otd));
        bp.addNode(new Invoke(name + "Partner", otd));
        ProcessingNode bpNode = node(pd, is, "bp" + name, bp);
        ConnectivityMap cmap2 = new ConnectivityMap("CMap2");

        File dir = new File(words[2]);
        CodeGenFrameworkImpl fw = new CodeGenFrameworkImpl(ExampleProject.getRepository(), pd, dir);
        fw.deploy(new SqlserverEWayCodeletFactory(), Arrays.asList(
                new CMLink(cmap1, "jcd" + name + "_SQLServer1", jcdNode, "otd", sqlServer, null, cfg),
                new CMLink(cmap2, "SQLServer1_bp" + name, sqlServer, null, bpNode, "listen", cfg),
                new CMLink(cmap2, "bp" + name + "_SQLServer1", bpNode, "query", sqlServer, null, cfg)));
        fw.getErrors().forEach(e -> System.out.println("error: " + e));
        for (File api : fw.getFileSystem().getApplicationAPIs()) {
            if (api.getPath().startsWith(dir.getAbsolutePath())) {
                System.out.println("OTD jar: " + api);
            }
        }
        fw.getFileSystem().getConnectors().forEach(rar -> System.out.println("RAR: " + rar));
        try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            files.filter(p -> p.getFileName().toString().startsWith("STC_MDB_"))
                    .forEach(p -> System.out.println("listener: " + p));
        }
        System.out.println("deployment profile:");
        fw.getProfileEntries().forEach(e -> System.out.println("  " + e.trim().replace("\n", "\\n")));
        return true;
    }

    /** A node running the definition, deployed to the integration server. */
    static ProcessingNode node(ProjectDeployment pd, IntegrationServer is, String name, ProcessingDefinition def) {
        ProcessingNode node = new ProcessingNode() {
            public String getName() {
                return name;
            }

            public ProcessingDefinition getProcessingDefinition() {
                return def;
            }
        };
        pd.deploy(node, is);
        return node;
    }

    /** A business process's partner (its port type). */
    static class PartnerType implements PortType {
        final String name;

        PartnerType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getModuleName() {
            return null;
        }
    }

    /** The external application (module set), its type, the link's configuration and its external type. */
    static class Ext implements ExternalApplication, ExternalApplicationType, EWayConfiguration, ExternalType {
        final String name;
        final String module;

        Ext(String name, String module) {
            this.name = name;
            this.module = module;
        }

        public String getName() {
            return name;
        }

        public String getModuleName() {
            return module;
        }

        public ExternalApplicationType getExternalApplicationType() {
            return new Ext(module, module);
        }

        public byte[] getConnectorTemplate() {
            return ("connector/resourceadapter/outbound-resourceadapter/connection-definition/" + MCF
                    + "/config-property/transaction-support=XATransaction\n"
                    + "connector/resourceadapter/inbound-resourceadapter/messageadapter/messagelistener/"
                    + getListenerName() + "/activationspec/required-config-property/EwayActivationSpecMBeanClass="
                    + "com.cyvonor.connector.sqlserveradapter.base.ActivationSpecImpl\n").getBytes(StandardCharsets.UTF_8);
        }

        public String getConfigurationData() {
            return "connector/DatabaseName=" + Example.DB_NAME + "\nconnector/ServerName=" + Example.DB_HOST
                    + "\nconnector/PortNumber=" + Example.DB_PORT + "\n";
        }

        public ExternalType getExternalType() {
            return this;
        }

        public String getMCFClassName() {
            return MCF;
        }

        public String getListenerName() {
            return "com.cyvonor.connector.sqlserveradapter.inbound.SqlserverListener";
        }
    }
}
