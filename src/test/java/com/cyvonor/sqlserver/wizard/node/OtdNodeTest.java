/*
 * Builds an OTD from the H2 schema of TestDatabase, stores it in a repository project with its
 * generated WSDL and checks it in. The tests then check what SqlserverDatabaseOTDNode shows for
 * it: child nodes for WSDL operations and tables, the version control actions' enabled states, and
 * the bean infos and WSDL message its cookies provide. The OTD, repository and project are shared
 * by all tests. @Before makes rep active again before each test, and the H2 server is stopped
 * after the last.
 */
package com.cyvonor.sqlserver.wizard.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvonor.bpms.common.integration.model.wsdlproducer.OperationImm;
import com.cyvonor.bpms.common.integration.model.wsdlproducer.PortTypeImm;
import com.cyvonor.bpms.common.model.wsdl.Part;
import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.bpms.common.model.wsdl.WSDLMessage;
import com.cyvonor.connector.cookies.common.BpelEditorActivityCookie;
import com.cyvonor.editor.javamodel.IClassDeclaration;
import com.cyvonor.editor.javamodel.IMethodDeclaration;
import com.cyvonor.editor.javamodel.JavaModel;
import com.cyvonor.editor.javamodel.beans.IBeanInfo;
import com.cyvonor.editor.javamodel.beans.IBeanProperty;
import com.cyvonor.editor.javamodel.beans.NodeProviderCookie;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.database.DBTableCookie;
import com.cyvonor.model.database.DatabaseModelCookie;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.otdwizard.common.Utils;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.VersionManager;
import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.DbBuilderSpec;
import com.cyvonor.sqlserver.builder.DbOtdBuilder;
import com.cyvonor.sqlserver.builder.TestDatabase;
import com.cyvonor.sqlserver.builder.wsdl.WSDLGenerator;
import com.cyvonor.sqlserver.repository.impl.SqlserverDatabaseObjectTypeDefinitionImpl;
import com.cyvonor.sqlserver.wizard.DBTableNode;
import com.cyvonor.sqlserver.wizard.SqlserverDatabaseOTDNode;
import com.cyvonor.sqlserver.wizard.VersionControlCheckInAction;
import com.cyvonor.sqlserver.wizard.VersionControlCheckOutAction;
import com.cyvonor.sqlserver.wizard.VersionControlUndoCheckOutAction;
import com.cyvonor.sqlserver.wizard.WebserviceOperationNode;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

/**
 * The OTD node's children, version control actions and bean infos, on an OTD built from an H2
 * schema and stored as the wizard stores it.
 */
public class OtdNodeTest {

    /**
     * Builds the specs and metadata connections; its server is stopped in stop.
     */
    private static TestDatabase db;
    /**
     * Repository of user alice; the version control test sets a second user's lock against hers.
     */
    private static Repository rep;
    private static Project project;
    /**
     * The Emp OTD shared by every test; the test that changes its lock and ACLs restores them in
     * finally blocks.
     */
    private static SqlserverDatabaseObjectTypeDefinitionImpl otd;

    @BeforeClass
    public static void storeOtd() throws Exception {
        db = new TestDatabase();
        rep = new Repository("alice");
        GUIRepositoryManager.setActiveRepository(rep);
        project = rep.createProject("Project1");
        otd = store(db.spec("Emp"));
    }

    /** Builds the OTD of the spec and stores it with its WSDL, checked in, as the wizard does. */
    private static SqlserverDatabaseObjectTypeDefinitionImpl store(DbBuilderSpec spec) throws Exception {
        // The spec's OtdName property names both the OTD's path and the project element fetched
        // after binding.
        String name = (String) spec.getProperty("OtdName");
        String path = Utils.getPathFromProject(project, name);
        OtdContext ctx = OtdCommonModule.getOtdContext(rep, OtdNodeTest.class.getClassLoader());
        // Creates an empty container under the generator class name, fills it from the spec, then
        // binds it at the project path.
        OtdMetaContainer c = ctx.createOtd(name, "com.cyvonor.sqlserver.codegen.DBOtdGenerator");
        new DbOtdBuilder(spec).buildOtd(c);
        ctx.bindOtd(c, path);
        SqlserverDatabaseObjectTypeDefinitionImpl stored = (SqlserverDatabaseObjectTypeDefinitionImpl) project.getProjectElement(name);
        // The WSDL is generated from the same container, serialized to a string and set as the
        // static WSDL before check-in, so the node reads both.
        WSDLGenerator gen = new WSDLGenerator(path);
        gen.generate(c);
        StringWriter w = new StringWriter();
        gen.getWSDLDocument().serialize(w);
        stored.setStaticWSDL(w.toString());
        // Check-in gives the stored OTD its first version.
        rep.getVersionManager().checkIn(stored, "Check in OTD");
        return stored;
    }

    @AfterClass
    public static void stop() {
        // Stops the H2 server that TestDatabase runs.
        db.server.stop();
    }

    @Before
    public void connect() {
        // Each test starts with rep active, whatever was active before it.
        GUIRepositoryManager.setActiveRepository(rep);
    }

    /** Operation nodes from the OTD's WSDL, then table nodes; reload rebuilds them once. */
    @Test
    public void nodeShowsWsdlOperationsAndTables() throws Exception {
        // Expected children: each operation of every WSDL port type in document order, then the
        // table nodes EMP and EMP_VIEW.
        SqlserverDatabaseOTDNode node = new SqlserverDatabaseOTDNode(otd);
        List<String> expected = new ArrayList<>();
        for (Object pt : otd.getWSDLDocumentImm().getDocumentDefinitions().getPortTypes()) {
            for (Object op : ((PortTypeImm) pt).getOperations()) {
                expected.add("operation " + ((OperationImm) op).getName());
            }
        }
        expected.add("table EMP");
        expected.add("table EMP_VIEW");
        assertEquals(expected, children(node));
        // The last child is EMP_VIEW's node; the OTD node's model cookie must return the very same
        // otd instance.
        Node table = node.getChildren().getNodes()[expected.size() - 1];
        assertEquals("EMP_VIEW", table.getCookie(DBTableCookie.class).getDBTable().getName());
        assertSame(otd, node.getCookie(DatabaseModelCookie.class).getSource());
        assertEquals("SQL Server OTD Emp", node.getShortDescription());

        // Reloading the same OTD must give the same children, not a second set; reloading with a
        // project instead throws IllegalArgumentException.
        node.reload(otd);
        assertEquals(expected, children(node));
        try {
            node.reload(project.createProject("Other"));
            fail("reloaded another element");
        } catch (IllegalArgumentException expectedFailure) {
        }
    }

    /** The listener operation of a statement whose name begins with ReceiveOne is in client mode. */
    @Test
    public void receiveOperationOfAStatementNamedReceiveOneIsInClientMode() throws Exception {
        DbBuilderSpec spec = db.spec("Recv");
        // Statement metadata is read on a live connection, which is closed before the OTD is
        // built.
        DBMetaData meta = db.connect("secret");
        Hashtable stmts = new Hashtable();
        // The prepared statement ReceiveOneRich yields ReceiveOneRichReceiveOne in
        // CLIENT_OPERATION_MODE on Recv_WebService and ReceiveOneRichPSSelectOne in
        // SERVER_OPERATION_MODE on Recv.
        stmts.put("ReceiveOneRich", meta.getPrepStmtMetaData("DB", "PUBLIC", "ReceiveOneRich", "SELECT ID, NAME FROM EMP WHERE SALARY > ?"));
        meta.disconnectDB();
        spec.setProperty("PrepStmtList", stmts);
        Node node = new SqlserverDatabaseOTDNode(store(spec));
        assertEquals("Sqlserver_Recv Recv_WebService.ReceiveOneRichReceiveOne CLIENT_OPERATION_MODE",
                     node.getChildren().findChild("ReceiveOneRichReceiveOne").getCookie(BpelEditorActivityCookie.class).toString());
        assertEquals("Sqlserver_Recv Recv.ReceiveOneRichPSSelectOne SERVER_OPERATION_MODE",
                     node.getChildren().findChild("ReceiveOneRichPSSelectOne").getCookie(BpelEditorActivityCookie.class).toString());
    }

    /**
     * Prefixes each child with its kind so one list comparison checks order and node class; any
     * other class shows as "? ".
     */
    private static List<String> children(Node node) {
        List<String> names = new ArrayList<>();
        for (Node n : node.getChildren().getNodes()) {
            names.add((n instanceof DBTableNode ? "table " : n instanceof WebserviceOperationNode ? "operation " : "? ")
                      + n.getName());
        }
        return names;
    }

    /** The version control actions follow the lock through check-out, check-in and undo; ACLs and other users' locks disable them. */
    @Test
    public void versionControlActionsFollowLockAndAcl() throws Exception {
        // The node is activated first so the actions' enabled states below are read against it.
        select(new SqlserverDatabaseOTDNode(otd));
        VersionManager vm = rep.getVersionManager();
        // Checked in and unlocked: check-out and check-in enabled, undo disabled.
        assertEquals("out true, in true, undo false", enabled());

        // After alice's check-out only check-in and undo are enabled; checking in adds exactly one
        // version and returns to the first state.
        vm.checkOut(otd);
        assertEquals("out false, in true, undo true", enabled());
        int versions = otd.getVersionInfo().getVersions().size();
        vm.checkIn(otd, "second");
        assertEquals(versions + 1, otd.getVersionInfo().getVersions().size());
        assertEquals("out true, in true, undo false", enabled());

        // Undoing a check-out gives the same states as checking in.
        vm.checkOut(otd);
        vm.undoCheckOut(otd);
        assertEquals("out true, in true, undo false", enabled());

        // A lock bob holds through a second repository disables check-in and undo for alice; bob
        // checks in inside finally so his lock ends with the test.
        VersionManager bob = new Repository("bob").getVersionManager();
        bob.checkOut(otd);
        try {
            assertFalse(SystemAction.get(VersionControlCheckInAction.class).isEnabled());
            assertFalse(SystemAction.get(VersionControlUndoCheckOutAction.class).isEnabled());
        } finally {
            bob.checkIn(otd, "bob's");
        }

        // An OTD ACL of bob alone disables all three actions; adding alice to it is not enough
        // while the project's ACL names only bob.
        otd.getPersistableSupport().getACLHelper().setEncodedString("bob");
        assertEquals("out false, in false, undo false", enabled());
        otd.getPersistableSupport().getACLHelper().setEncodedString("bob,alice");
        project.getPersistableSupport().getACLHelper().setEncodedString("bob");
        try {
            assertEquals("out false, in false, undo false", enabled());
        } finally {
            // Both ACL strings are reset even when the assertion fails.
            otd.getPersistableSupport().getACLHelper().setEncodedString("");
            project.getPersistableSupport().getACLHelper().setEncodedString("");
        }
    }

    /**
     * Activates node in a new TopComponent and requests focus for it, so the actions take it as
     * the selection.
     */
    private static void select(Node node) {
        TopComponent explorer = new TopComponent();
        explorer.setActivatedNodes(new Node[] {node});
        explorer.requestActive();
    }

    /**
     * Three states in a fixed out, in, undo order, so one assertEquals checks all of them.
     */
    private static String enabled() {
        return "out " + SystemAction.get(VersionControlCheckOutAction.class).isEnabled()
               + ", in " + SystemAction.get(VersionControlCheckInAction.class).isEnabled()
               + ", undo " + SystemAction.get(VersionControlUndoCheckOutAction.class).isEnabled();
    }

    /** The OTD's bean is its tables (columns as properties, operations as methods); a WSDL message for a part. */
    @Test
    public void beanInfosShowTablesColumnsAndMethods() throws Exception {
        // The provider is initialized with a fresh JavaModel before its roots are read; the Emp
        // OTD has exactly one root.
        NodeProviderCookie provider = new SqlserverDatabaseOTDNode(otd).getCookie(NodeProviderCookie.class);
        JavaModel model = new JavaModel();
        provider.initialize(model);
        String[] roots = provider.getOTDRoots();
        assertEquals(1, roots.length);
        assertEquals("otd.emp.Emp", provider.getJavaName(provider.getOTDRootID(roots[0])));
        IBeanInfo otdInfo = provider.getFirstBeanInfo(provider.getOTDRootID(roots[0]));
        assertEquals("[EMP, EMP_VIEW, LIST_EMP, EmpBySalary]", names(otdInfo));
        // A bean info for the same root from a second node must equal the first and share its hash
        // code, so the set holds one.
        IBeanInfo again = new SqlserverDatabaseOTDNode(otd).getCookie(NodeProviderCookie.class).getFirstBeanInfo(provider.getOTDRootID(roots[0]));
        assertEquals("equal infos of one tree are one in a set", 1, new HashSet<>(Arrays.asList(otdInfo, again)).size());

        // The getEMP property's bean lists EMP's columns as properties and gets the five row
        // methods from populateMethods.
        IBeanProperty emp = otdInfo.getBeanPropertyByMethodName("getEMP");
        assertEquals("otd.emp.EMP", emp.getFullClassName());
        IBeanInfo empInfo = emp.getPropertyBeanInfo();
        assertEquals("[ID, NAME, SALARY, DEPT_ID]", names(empInfo));
        IClassDeclaration decl = model.createClassDeclaration(emp.getFullClassName());
        empInfo.populateMethods(decl);
        assertEquals("[select, next, insert, update, delete]", methods(decl));
        // A fresh declaration keeps the property accessors apart from those methods; SALARY also
        // gets hasSALARY.
        decl = model.createClassDeclaration(emp.getFullClassName());
        for (Object p : empInfo.getBeanProperties()) {
            ((IBeanProperty) p).createMethodsFromProperty(decl);
        }
        assertTrue(methods(decl), methods(decl).startsWith("[getID, setID, getNAME, setNAME, getSALARY, setSALARY, hasSALARY"));
        // Each accessor must map back, through its method name, to one of the bean's properties.
        for (Object m : decl.getMethodList()) {
            assertTrue(m.toString(), empInfo.getBeanProperties().contains(
                    empInfo.getBeanPropertyByMethodName(((IMethodDeclaration) m).getName())));
        }

        // A message for tree Emp gets a part named Emp whose metadata object is otd itself; an
        // unknown tree name throws a RuntimeException.
        WSDLDocument wsdl = new WSDLDocument();
        WSDLMessage msg = new OtdWsdlMessageProviderCookie(otd).createMessage(wsdl, "EmpMessage", "Emp");
        Part part = msg.getParts().get(0);
        assertEquals("EmpMessage Emp", msg.getName() + " " + part.getName());
        assertSame(otd, part.getMetadataRepositoryObject());
        try {
            new OtdWsdlMessageProviderCookie(otd).createMessage(wsdl, "m", "NoSuchTree");
            fail("message for a missing tree");
        } catch (RuntimeException expectedFailure) {
        }
    }

    /**
     * Property names in bean order, in List.toString's bracketed form to match the assertion
     * strings.
     */
    private static String names(IBeanInfo info) {
        List<String> names = new ArrayList<>();
        for (Object p : info.getBeanProperties()) {
            names.add(((IBeanProperty) p).getName());
        }
        return names.toString();
    }

    /**
     * Method names in declaration order, in the same bracketed form.
     */
    private static String methods(IClassDeclaration decl) {
        List<String> names = new ArrayList<>();
        for (Object m : decl.getMethodList()) {
            names.add(((IMethodDeclaration) m).getName());
        }
        return names.toString();
    }
}
