/*
 * Deploys connectivity-map links between the SQL Server connector node and collaborations or
 * business processes through CodeGenFrameworkImpl running SqlserverEWayCodeletFactory, then checks
 * the RAR files, OTD jars, listener source, profile entries and errors it produces. The
 * repository, project, H2 database and OTD are built once in buildOtd and shared; each test gets a
 * new ProjectDeployment from profile, and node registers every processing node with that
 * deployment, so profile must run before any node is made. Ext plays the external application, its
 * type, the link configuration and the external type, and its connector template reads the static
 * transactionSupport at deploy time.
 */
package com.cyvonor.sqlserver.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvonor.bpms.common.model.XMLNode;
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
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.jce.repository.JavaCollaborationDefinition;
import com.cyvonor.jce.repository.JavaCollaborationDefinitionParameter;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.logicalhost.repository.LogicalHost;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Port;
import com.cyvonor.model.common.cme.PortType;
import com.cyvonor.model.common.cme.ProcessingDefinition;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.repository.Repository;
import com.cyvonor.sqlserver.builder.TestDatabase;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deployment of links to the SQL Server external application, as the code-generation framework
 * runs the factory, for an OTD built from an H2 schema.
 */
public class SqlserverEWayCodeletFactoryTest {

    /**
     * Returned by Ext.getMCFClassName and expected inside the generated ra.xml.
     */
    static final String MCF = "com.cyvonor.connector.sqlserveradapter.SqlserverManagedConnectionFactory";
    /**
     * Static and mutable: profile resets it to XATransaction before each test, and
     * Ext.getConnectorTemplate reads it only when the framework asks for the template during
     * deploy.
     */
    static String transactionSupport;
    /**
     * Two key=value lines; the first has an empty value that getConnectorTemplate fills with
     * transactionSupport, and the second names the activation spec class expected in the inbound
     * profile entries.
     */
    static final String TEMPLATE = "connector/resourceadapter/outbound-resourceadapter/connection-definition/" + MCF
            + "/config-property/transaction-support=\n"
            + "connector/resourceadapter/inbound-resourceadapter/messageadapter/messagelistener/SqlserverListener"
            + "/activationspec/required-config-property/EwayActivationSpecMBeanClass=com.cyvonor.X.ActivationSpec\n";

    /**
     * Built once in buildOtd and shared by every test.
     */
    static TestDatabase db;
    static Repository repo;
    static Project project;
    static SqlserverDatabaseObjectTypeDefinition otd;
    static OtdMetaContainer meta;

    /**
     * JUnit makes a new instance for each test method, so these instance fields start fresh every
     * time.
     */
    ConnectivityMap map = new ConnectivityMap("CM1");
    /**
     * The node's external application has module SQLSERVERADAPTER, the name the factory's messages
     * and RAR name use.
     */
    ConnectorNode sqlServer = new ConnectorNode("SQLServer1", new Ext("SQLServer1", "SQLSERVERADAPTER"));
    Environment env = new Environment("Env1");
    ProjectDeployment pd;
    IntegrationServer is = new IntegrationServer(new LogicalHost("Host1"), "IS1", "RuntimeServer.IntegrationServer", "1.5");

    @BeforeClass
    public static void buildOtd() throws Exception {
        db = new TestDatabase();
        repo = new Repository("test");
        // Set before the project and OTD context are created from the same repository.
        GUIRepositoryManager.setActiveRepository(repo);
        project = repo.createProject("P");
        OtdContext ctx = OtdCommonModule.getOtdContext(repo, SqlserverEWayCodeletFactoryTest.class.getClassLoader());
        // The OTD is built into a container the context creates, bound at P/Emp, and then read
        // back from the project by name as the repository type.
        meta = db.build(ctx.createOtd("Emp", DBOtdGenerator.class.getName()));
        ctx.bindOtd(meta, "P/Emp");
        otd = (SqlserverDatabaseObjectTypeDefinition) project.getProjectElement("Emp");
    }

    @AfterClass
    public static void stop() {
        db.server.stop();
    }

    /** A node running the definition, deployed to the integration server. */
    ProcessingNode node(String name, ProcessingDefinition def) {
        // An anonymous node that only reports the given name and definition.
        ProcessingNode n = new ProcessingNode() {
            public String getName() {
                return name;
            }

            public ProcessingDefinition getProcessingDefinition() {
                return def;
            }
        };
        // Uses the pd from profile, so this must run after profile and inside a test.
        pd.deploy(n, is);
        return n;
    }

    /**
     * The module name decides which external application a port type belongs to: null for a plain
     * partner, FILEADAPTER in the validation test.
     */
    static PortType portType(String name, String module) {
        return new PortType() {
            public String getName() {
                return name;
            }

            public String getModuleName() {
                return module;
            }
        };
    }

    CodeGenFrameworkImpl deploy(CMLink... links) throws Exception {
        // Each deploy writes into its own new temp directory, so tests do not see each other's
        // output.
        CodeGenFrameworkImpl fw = new CodeGenFrameworkImpl(repo, pd, Files.createTempDirectory("deploy").toFile());
        fw.deploy(new SqlserverEWayCodeletFactory(), Arrays.asList(links));
        return fw;
    }

    static String entry(ZipFile zip, String name) throws Exception {
        // Reads the whole entry as UTF-8 text so it can be searched with contains.
        return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
    }

    @org.junit.Before
    public void profile() {
        // A new deployment for each test keeps nodes deployed earlier out of this test's output.
        pd = new ProjectDeployment(project, "D1", env);
        transactionSupport = "XATransaction";
        // Setting under the SQLServer prefix, expected in sun-ra.xml as max-pool-size 25.
        env.getSettings().put("SQLServer/JDBCConnectorSettings/MaxPoolSize", "25");
    }

    @Test
    public void outboundCollaboration() throws Exception {
        JavaCollaborationDefinition jcd = new JavaCollaborationDefinition();
        // The OTD's top node id is passed as a string.
        jcd.addDestination(new JavaCollaborationDefinitionParameter("otdPort", otd, "" + otd.getTopNodeId()));
        // Outbound: the collaboration node and its port come first, the connector node second,
        // with no port on the connector side.
        CMLink link = new CMLink(map, "jcdEmp_SQLServer1", node("jcdEmp", jcd), "otdPort", sqlServer, null, new Ext("SQLServer", null));

        CodeGenFrameworkImpl fw = deploy(link);

        // Package name plus the grove's Java name is the OTD class name, used as the key of the
        // cached jar.
        String cls = meta.getPackageName() + "." + meta.getOtdGrove().getJavaName();
        File otdJar = fw.getCachedJar(cls);
        assertTrue(otdJar.isFile() && fw.getFileSystem().getApplicationAPIs().contains(otdJar));
        // One outbound link gives exactly one RAR, named after the map and the link.
        assertEquals(1, fw.getFileSystem().getConnectors().size());
        try (ZipFile rar = new ZipFile(fw.getFileSystem().getConnectors().get(0))) {
            assertEquals("CM1_jcdEmp_SQLServer1.rar", new File(rar.getName()).getName());
            String ra = entry(rar, "META-INF/ra.xml");
            assertTrue(ra, ra.contains("<managedconnectionfactory-class>" + MCF));
            // The template supplies XATransaction here, yet the generated ra.xml must carry
            // LocalTransaction for this link.
            assertTrue(ra, ra.contains("<transaction-support>LocalTransaction<"));
            // The MBean name is built from project P, the map-qualified link name and the external
            // name.
            assertTrue(ra, ra.contains("JaldeLor:type=eWay,project=P,name=CM1_jcdEmp_SQLServer1,env=SQLServer1"));
            assertTrue(entry(rar, "META-INF/sun-ra.xml").contains("\"max-pool-size\" value=\"25\""));
        }
        String prefix = "jcdEmp jcdEmp env-entry ServiceDetails/jcdEmp_SQLServer1/stc/";
        // The expected list in its exact order: handler pojo class, resource reference to the
        // connection factory, the EXTAPP and message-type env entries, and a stateful service.
        assertEquals(Arrays.asList("jcdEmp_SQLServer1 pojo-class com.cyvonor.sqlserver.runtime.ejb.SqlserverEWayRuntimeHandler",
                "jcdEmp jcdEmp resource-ref ServiceDetails/jcdEmp_SQLServer1/CM1_jcdEmp_SQLServer1ConnectionFactory"
                        + " com.cyvonor.connector.appconn.common.ApplicationConnectionFactory jca/CM1_jcdEmp_SQLServer1 Shareable",
                prefix + "EXTAPP java.lang.String CM1_jcdEmp_SQLServer1",
                prefix + "MESSAGE_TYPES/" + cls + " java.lang.String " + cls,
                "jcdEmp_SQLServer1 service com.cyvonor.sqlserver.runtime.ejb.SqlserverEWayRuntimeHandler stateful"),
                fw.getProfileEntries());

        // Called directly, createOTDJars also gives a jar named after the OTD, Emp.jar.
        File[] jars = new SqlserverEWayCodeletFactory().createOTDJars(repo, Files.createTempDirectory("otd").toFile(), otd);
        assertEquals("Emp.jar", jars[0].getName());
        assertTrue(jars[0].isFile());
    }

    @Test
    public void outboundBusinessProcess() throws Exception {
        BusinessProcessRepositoryObject bp = new BusinessProcessRepositoryObject();
        bp.addDestination(new Port("bpPort", portType("EmpPartner", null)));
        bp.addCallable(otd);
        bp.addNode(new Invoke("EMPPARTNER", otd));
        ProcessingNode bpNode = node("bpEmp", bp);
        CMLink link = new CMLink(map, "bpEmp_SQLServer1", bpNode, "bpPort", sqlServer, null, new Ext("SQLServer", null));
        // Assigned before deploy runs, so NoTransaction is what the template yields and what
        // ra.xml must contain.
        transactionSupport = "NoTransaction";
        // a second link to the same external system on the same server shares the first one's RAR
        JavaCollaborationDefinition jcd = new JavaCollaborationDefinition();
        jcd.addDestination(new JavaCollaborationDefinitionParameter("otdPort", otd, "" + otd.getTopNodeId()));
        // Same link name and node as in outboundCollaboration, here deployed after the business
        // process link to the same connector.
        CMLink link2 = new CMLink(map, "jcdEmp_SQLServer1", node("jcdEmp", jcd), "otdPort", sqlServer, null, new Ext("SQLServer", null));

        CodeGenFrameworkImpl fw = deploy(link, link2);

        // Both links end up in one RAR.
        assertEquals(1, fw.getFileSystem().getConnectors().size());
        try (ZipFile rar = new ZipFile(fw.getFileSystem().getConnectors().get(0))) {
            assertTrue(entry(rar, "META-INF/ra.xml").contains("<transaction-support>NoTransaction<"));
        }
        List<String> entries = fw.getProfileEntries();
        // The business process gets the OTD package name as an env entry and the BPEL handler
        // instead of the collaboration handler.
        assertTrue(entries.toString(), entries.contains("bpEmp bpEmp env-entry ServiceDetails/bpEmp_SQLServer1/stc/"
                + "SQLSERVERADAPTER/OTDPackageName java.lang.String " + meta.getPackageName()));
        assertTrue(entries.contains("bpEmp_SQLServer1 pojo-class com.cyvonor.sqlserver.runtime.ejb.SqlserverBPELRuntimeHandler"));
        // The collaboration's resource reference points at jca/CM1_bpEmp_SQLServer1, the
        // connection factory of the link deployed first.
        assertTrue(entries.contains("jcdEmp jcdEmp resource-ref ServiceDetails/jcdEmp_SQLServer1/CM1_jcdEmp_SQLServer1"
                + "ConnectionFactory com.cyvonor.connector.appconn.common.ApplicationConnectionFactory"
                + " jca/CM1_bpEmp_SQLServer1 Shareable"));
        assertTrue(fw.getFileSystem().getApplicationAPIs().contains(
                fw.getCachedJar(meta.getPackageName() + "." + meta.getOtdGrove().getJavaName())));
    }

    @Test
    public void inboundBusinessProcess() throws Exception {
        // the process also replies on the OTD's port type: an element neither receive nor invoke
        BusinessProcessRepositoryObject bp = new BusinessProcessRepositoryObject() {
            public Collection findBPELElements(Object concreteModel, ProjectElement element) {
                List found = new ArrayList(super.findBPELElements(concreteModel, element));
                // Inserted at index 0 so the factory meets it before the receive node.
                found.add(0, new XMLNode() { });
                return found;
            }
        };
        bp.addSource(new Port("bpIn", otd));
        bp.addCallable(otd);
        bp.addNode(new Receive("bpIn", otd));
        // Inbound: the connector node is the source with no port, and the process node and its
        // port bpIn are the target.
        CMLink link = new CMLink(map, "SQLServer1_bpEmp", sqlServer, null, node("bpEmp", bp), "bpIn", new Ext("SQLServer", null));
        // a collaboration deployed after it gets the OTD jar the inbound codelet generated
        JavaCollaborationDefinition jcd = new JavaCollaborationDefinition();
        jcd.addDestination(new JavaCollaborationDefinitionParameter("otdPort", otd, "" + otd.getTopNodeId()));
        CMLink link2 = new CMLink(map, "jcdEmp_SQLServer1", node("jcdEmp", jcd), "otdPort", sqlServer, null, new Ext("SQLServer", null));

        CodeGenFrameworkImpl fw = deploy(link, link2);

        File otdJar = fw.getCachedJar(meta.getPackageName() + "." + meta.getOtdGrove().getJavaName());
        assertTrue(otdJar.isFile() && fw.getFileSystem().getApplicationAPIs().contains(otdJar));

        // The listener source sits two directory levels above the RAR, in a folder named after the
        // link.
        File listener = new File(fw.getFileSystem().getConnectors().get(0).getParentFile().getParentFile(),
                "SQLServer1_bpEmp/STC_MDB__SQLServer1_bpEmp.java");
        String src = Files.readString(listener.toPath());
        // The MDB source must name the prepared statement EmpBySalary and compile with the system
        // compiler; a return code of 0 means no errors.
        assertTrue(src, src.contains("\"EmpBySalary\""));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", Files.createTempDirectory("mdb").toString(), listener.getPath()));
        // The inbound RAR is named after the module, not after the link.
        assertEquals("SQLSERVERADAPTER.rar", fw.getFileSystem().getConnectors().get(0).getName());
        String prefix = "SQLServer1_bpEmp SQLServer1_bpEmp activation-config-property ";
        List<String> entries = fw.getProfileEntries();
        assertTrue(entries.toString(), entries.contains(prefix + "EwayActivationSpecMBeanClass com.cyvonor.X.ActivationSpec"));
        // The MBean name is wrapped in CDATA and uses the map-qualified link name.
        assertTrue(entries.contains(prefix + "EwayActivationSpecMBeanName <![CDATA[JaldeLor:type=eWay,project=P,name=CM1_SQLServer1_bpEmp]]>"));
        assertTrue(entries.contains("SQLServer1_bpEmp object-factory SqlserverEwayObjectFactory com.cyvonor.sqlserver.runtime.ejb.DBMessageFactory"));
        assertTrue(entries.contains("SQLServer1_bpEmp SQLServer1_bpEmp env-entry stc/SQLSERVERADAPTER/EwayContextName java.lang.String"
                + " project=P,deployment=D1,collab=bpEmp,external=SQLServer1"));
        // Bean name, local EJB reference, listener name, ear and module, and transaction attribute
        // Required, in one entry.
        assertTrue(entries.contains("SQLServer1_bpEmp message-driven STC_MDB__SQLServer1_bpEmp ejb/CM1_SQLServer1_bpEmpLocal SqlserverListener"
                + " D1.ear#SQLSERVERADAPTER Required"));
    }

    @Test
    public void validateReportsWrongPartners() throws Exception {
        // A FILEADAPTER connector as partner: a connector, not a collaboration or business
        // process.
        ConnectorNode file = new ConnectorNode("File1", new Ext("File1", "FILEADAPTER"));
        CMLink notNode = new CMLink(map, "File1_SQLServer1", file, null, sqlServer, null, new Ext("SQLServer", null));
        JavaCollaborationDefinition jcd = new JavaCollaborationDefinition();
        jcd.addDestination(new Port("filePort", portType("FileOtd", "FILEADAPTER")));
        // A collaboration port whose port type belongs to FILEADAPTER, not to the SQL Server OTD.
        CMLink otherModule = new CMLink(map, "jcd_SQLServer1", node("jcd", jcd), "filePort", sqlServer, null, new Ext("SQLServer", null));

        CodeGenFrameworkImpl fw = deploy(notNode, otherModule);

        // Both errors are reported, in link order, and nothing is packaged.
        assertEquals("[Link CM1/File1_SQLServer1: the partner of external application SQLSERVERADAPTER must be a collaboration"
                + " or business process., Link CM1/jcd_SQLServer1: the collaboration port linked to external application"
                + " SQLSERVERADAPTER must use a SQL Server OTD.]", fw.getErrors().toString());
        assertTrue(fw.getFileSystem().getConnectors().isEmpty());
    }

    /** The external application, its type, the link's configuration and its external type. */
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

        public byte[] getConnectorTemplate() {
            // Only the first template line ends in = followed by a newline, so only the
            // transaction-support value is filled; with NoTransaction that line becomes
            // transaction-support=NoTransaction.
            return TEMPLATE.replace("=\n", "=" + transactionSupport + "\n").getBytes(StandardCharsets.UTF_8);
        }

        public ExternalApplicationType getExternalApplicationType() {
            // The type is a new Ext whose name and module are both this object's module, for
            // example SQLSERVERADAPTER.
            return new Ext(module, module);
        }

        public String getConfigurationData() {
            return "connector/DatabaseName=db\n";
        }

        public ExternalType getExternalType() {
            return this;
        }

        public String getMCFClassName() {
            return MCF;
        }

        public String getListenerName() {
            return "SqlserverListener";
        }
    }
}
