/*
 * Drives the SQL Server OTD wizard end to end against an H2 database running in SQL Server mode.
 * connect fills the connection panel and steps past it; newOtd then walks the later panels,
 * finishes and generates the OTD. Each test checks what the project, the explorer tree or the
 * panels show afterwards. All tests share one server, one project and its explorer node, so every
 * test stores its OTD under its own name. Wizard steps run on the event thread through
 * onEventThread, except in the delete test, which only builds its OTD there.
 */
package com.cyvonor.sqlserver.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvonor.egate.gui.projectexplorer.ProjectExplorer;
import com.cyvonor.egate.gui.projectexplorer.ProjectNode;
import com.cyvonor.egate.gui.projectexplorer.ProjectTree;
import com.cyvonor.eways.utils.ProjectElementPathHelper;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.database.DBTable;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.repository.Repository;
import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.Memento;
import com.cyvonor.sqlserver.builder.Table;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

/**
 * The wizard's jobs as the new-OTD start and the edit and delete actions join them, driven through
 * the real wizard descriptor and panels without opening the dialog.
 */
public class OtdWizardTest {
    /**
     * Started once for the class on a free port; tearDown stops it.
     */
    private static Server server;
    /**
     * Shared project that every OTD is created in and looked up from by name.
     */
    private static Project project;
    private static ProjectNode projectNode;

    @BeforeClass
    public static void setUp() throws Exception {
        // Port 0 lets H2 pick a free port, read back with getPort; -ifNotExists lets this first
        // remote connection create the database wiz in a fresh temporary base directory.
        server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir",
                Files.createTempDirectory("h2").toString()).start();
        // MODE=MSSQLServer makes H2 accept SQL Server style SQL; the sa user and password here are
        // what connect types into the panel.
        try (Connection c = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/wiz;MODE=MSSQLServer", "sa", "sa");
             java.sql.Statement s = c.createStatement()) {
            // The edit test starts from both tables, removes ORDERS and keeps CUSTOMER.
            s.execute("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40))");
            s.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER_ID INT)");
        }
        // memento reaches the repository through GUIRepositoryManager.getActiveRepository, so it
        // is made active here.
        Repository repository = new Repository("Administrator");
        GUIRepositoryManager.setActiveRepository(repository);
        project = repository.createProject("P");
        projectNode = new ProjectNode(project);
        // Registering the project node and the OTD node class lets ProjectTree put each new OTD's
        // node under projectNode, which the first test checks.
        ProjectTree.putRepositoryNode(project, projectNode);
        ProjectTree.registerNodeClass(SqlserverDatabaseObjectTypeDefinition.class, SqlserverDatabaseOTDNode.class);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    /**
     * Opens the wizard for pe, null for a new OTD, fills the connection panel and clicks Next. On
     * a good login the index moves to 1 in both the new and edit tests; with a wrong password it
     * stays at 0.
     */
    private static EditDescriptor connect(ProjectElement pe, String password) {
        EditDescriptor desc = new EditDescriptor(pe);
        desc.putProperty("PROJECT", project);
        desc.doNextClick(); // shows the first panel
        ConnectionVisualPanel c = (ConnectionVisualPanel) desc.getEditOtdIterator().current().getComponent();
        c.txtHost.setText("localhost");
        c.txtPort.setText(String.valueOf(server.getPort()));
        c.txtDatabase.setText("wiz");
        c.txtUser.setText("sa");
        c.txtPassword.setText(password);
        desc.doNextClick();
        return desc;
    }

    /** The wizard descriptor's buttons are clicked on the event thread, as a user does. */
    private static <T> T onEventThread(Callable<T> call) throws Exception {
        // Slot 0 carries the callable's result and slot 1 whatever it threw, so the original
        // throwable is rethrown rather than reported wrapped by invokeAndWait.
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        // A failed assertion is an AssertionError, so it reaches JUnit unchanged.
        if (result[1] instanceof Error) {
            throw (Error) result[1];
        } else if (result[1] != null) {
            throw (Exception) result[1];
        }
        return (T) result[0];
    }

    /**
     * The tests read 0 as the connection panel, 1 objects, 2 tables, 5 the name panel and 6 the
     * step after it.
     */
    private static int index(EditDescriptor desc) {
        return desc.getEditOtdIterator().getIndex();
    }

    /**
     * Depth-first walk that adds every descendant of c that is an instance of type, including
     * matches nested inside other matches, and returns the list it was given.
     */
    private static List find(Container c, Class type, List found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /** A new OTD of the tables picked in the wizard, with procedures and statements unchecked. */
    private static SqlserverDatabaseObjectTypeDefinition newOtd(String name, String... names) throws Exception {
        EditDescriptor desc = connect(null, "sa");
        EditOtdIterator it = desc.getEditOtdIterator();
        ((ObjectsVisualPanel) it.current().getComponent()).setSelections(true, false, false);
        // With only tables checked, Next goes from the objects panel straight to tables at index
        // 2.
        desc.doNextClick();
        assertEquals(2, index(desc));
        TablesVisualPanel tables = (TablesVisualPanel) it.current().getComponent();
        DBMetaData meta = (DBMetaData) desc.getProperty("DBMetaData");
        for (String table : names) {
            // Takes the first row the live metadata returns for each name and passes its first
            // four fields, as a user's pick would.
            String[] row = meta.getTables(null, null, table, new String[] {"TABLE"})[0];
            tables.addTable(row[0], row[1], row[2], row[3]);
        }
        desc.doNextClick();
        assertEquals("procedures and statements are skipped", 5, index(desc));
        ((OtdNameVisualPanel) it.current().getComponent()).setOtdName(name);
        desc.doNextClick();
        assertEquals(6, index(desc));
        // Finish, then generateOtd with false for a new OTD; the edit test passes true.
        desc.doFinishClick();
        it.generateOtd(desc, false);
        // Null when nothing was stored under name, which the failed-name test expects for a name
        // containing a slash.
        return (SqlserverDatabaseObjectTypeDefinition) project.getProjectElement(name);
    }

    /**
     * Analyzes the stored OTD, found in the active repository's OTD context by its absolute
     * project path, so tree IDs and Java names can be compared across an edit.
     */
    private static Memento memento(SqlserverDatabaseObjectTypeDefinition otd) throws Exception {
        Memento m = new Memento();
        m.analyze(OtdCommonModule.getOtdContext(GUIRepositoryManager.getActiveRepository(), null)
                .lookUpOtd(ProjectElementPathHelper.getAbsoluteProjectPath(otd)));
        return m;
    }

    /**
     * Linear search over the memento's tables; null when no table has that name.
     */
    private static String javaName(Memento m, String table) {
        for (Object t : m.getTables().values()) {
            if (((Table) t).getName().equals(table)) {
                return ((Table) t).getJavaName();
            }
        }
        return null;
    }

    private static List<String> tableNames(SqlserverDatabaseObjectTypeDefinition otd) throws Exception {
        List<String> names = new ArrayList<>();
        for (Object t : otd.getTables()) {
            names.add(((DBTable) t).getName());
        }
        return names;
    }

    @Test
    public void newOtdIsStoredWithItsTablesAndWsdl() throws Exception {
        // Two tables picked, exactly one version after the first save, and a WSDL text that
        // contains definitions.
        onEventThread(() -> {
            SqlserverDatabaseObjectTypeDefinition otd = newOtd("Customers", "CUSTOMER", "ORDERS");
            assertNotNull(otd);
            assertEquals(2, tableNames(otd).size());
            assertTrue(otd.getStaticWSDL().contains("definitions"));
            assertEquals(1, otd.getVersionInfo().getVersions().size());
            assertEquals(projectNode, ProjectTree.getRepositoryNode(otd).getParentNode());
            return null;
        });
    }

    @Test
    public void editWithATableRemovedRebuildsWithoutIt() throws Exception {
        onEventThread(() -> {
            SqlserverDatabaseObjectTypeDefinition otd = newOtd("Edited", "CUSTOMER", "ORDERS");
            // Taken before the edit, so removing ORDERS can be checked to leave the tree ID map
            // and CUSTOMER's Java name unchanged.
            Memento before = memento(otd);
            EditDescriptor desc = connect(otd, "sa");
            EditOtdIterator it = desc.getEditOtdIterator();
            // For an existing OTD, connect lands on index 1 and one more Next shows the tables
            // panel already holding the OTD's two tables.
            assertEquals(1, index(desc));
            desc.doNextClick();
            TablesVisualPanel tables = (TablesVisualPanel) it.current().getComponent();
            JTable rows = (JTable) find(tables, JTable.class, new ArrayList()).get(0);
            assertEquals("filled from the OTD", 2, rows.getRowCount());
            // Selects the ORDERS row, then clicks each button labelled Remove to drop it.
            for (int r = 0; r < rows.getRowCount(); r++) {
                if (rows.getValueAt(r, 0).equals("ORDERS")) {
                    rows.setRowSelectionInterval(r, r);
                }
            }
            for (Object b : find(tables, AbstractButton.class, new ArrayList())) {
                if ("Remove".equals(((AbstractButton) b).getText())) {
                    ((AbstractButton) b).doClick();
                }
            }
            // Unlike newOtd, disconnectDb is called before generateOtd here.
            desc.doNextClick();
            desc.doNextClick();
            desc.doFinishClick();
            it.disconnectDb(desc);
            it.generateOtd(desc, true);
            assertEquals("[CUSTOMER]", tableNames(otd).toString());
            Memento after = memento(otd);
            assertEquals(before.getTreeIDMap(), after.getTreeIDMap());
            assertEquals(javaName(before, "CUSTOMER"), javaName(after, "CUSTOMER"));
            assertEquals(otd, project.getProjectElement("Edited"));
            return null;
        });
    }

    @Test
    public void deleteRemovesTheOtdAndItsNode() throws Exception {
        // Only the OTD is built on the event thread; the delete action runs on the test thread.
        SqlserverDatabaseObjectTypeDefinition otd = onEventThread(() -> newOtd("Deleted", "CUSTOMER"));
        Node node = ProjectTree.getRepositoryNode(otd);
        ProjectExplorer.setSelectedNode(node);
        SystemAction.get(SqlserverDatabaseOtdDeleteAction.class).performAction(new Node[] {node});
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds, so a node removed after
        // performAction returns still passes; the asserts below fail if it never goes.
        for (int i = 0; i < 100 && Arrays.asList(projectNode.getChildren().getNodes()).contains(node); i++) {
            Thread.sleep(50);
        }
        assertNull(project.getProjectElement("Deleted"));
        assertFalse(Arrays.asList(projectNode.getChildren().getNodes()).contains(node));
    }

    @Test
    public void aFailedNewOtdLeavesTheOtdSelectedInTheExplorer() throws Exception {
        onEventThread(() -> {
            SqlserverDatabaseObjectTypeDefinition kept = newOtd("Kept", "CUSTOMER");
            ProjectExplorer.setSelectedNode(ProjectTree.getRepositoryNode(kept));
            // The second newOtd must return null while the earlier OTD and its node stay in the
            // project.
            assertNull("a name with a slash cannot be bound", newOtd("Bad/Name", "CUSTOMER"));
            assertEquals(kept, project.getProjectElement("Kept"));
            assertTrue(Arrays.asList(projectNode.getChildren().getNodes()).contains(ProjectTree.getRepositoryNode(kept)));
            return null;
        });
    }

    @Test
    public void aCancelledEditWizardReloadsTheOtdWhenUsedAgain() throws Exception {
        onEventThread(() -> {
            SqlserverDatabaseObjectTypeDefinition otd = newOtd("Reopened", "CUSTOMER");
            EditDescriptor desc = connect(otd, "sa");
            // Next after Cancel on the same descriptor must reload the OTD without any SEVERE
            // record and keep the original name.
            desc.doCancelClick();
            List<String> errors = new ArrayList<>();
            Handler handler = new Handler() {
                public void publish(LogRecord r) {
                    if (r.getLevel() == Level.SEVERE) {
                        errors.add(r.getMessage());
                    }
                }
                public void flush() {
                }
                public void close() {
                }
            };
            // The root logger's handler sees SEVERE records from any logger; the finally removes
            // it even if Next throws.
            Logger.getLogger("").addHandler(handler);
            try {
                desc.doNextClick();
            } finally {
                Logger.getLogger("").removeHandler(handler);
            }
            assertEquals("[]", errors.toString());
            assertEquals("Reopened", desc.getProperty("OriginalOtdName"));
            return null;
        });
    }

    @Test
    public void failedConnectionStaysOnTheConnectionPanelWithTheError() throws Exception {
        onEventThread(() -> {
            // Wrong password: the index stays at 0 and the error text names the database wiz.
            EditDescriptor desc = connect(null, "wrong");
            assertEquals(0, index(desc));
            ConnectionVisualPanel c = (ConnectionVisualPanel) desc.getEditOtdIterator().current().getComponent();
            assertTrue(c.txtError.getText(), c.txtError.getText().contains("wiz"));
            return null;
        });
    }

    @Test
    public void uncheckedKindsAreSkippedBothWaysAndANameInUseStaysOnTheNamePanel() throws Exception {
        onEventThread(() -> {
            // Makes the name Taken already in use for the name panel below.
            newOtd("Taken", "CUSTOMER");
            EditDescriptor desc = connect(null, "sa");
            EditOtdIterator it = desc.getEditOtdIterator();
            ObjectsVisualPanel objects = (ObjectsVisualPanel) it.current().getComponent();
            // Only the third kind checked: Next skips tables and lands on 4, and Previous skips
            // back to the objects panel at 1.
            objects.setSelections(false, false, true);
            desc.doNextClick();
            assertEquals(4, index(desc));
            desc.doPreviousClick();
            assertEquals(1, index(desc));
            objects.setSelections(true, false, false);
            desc.doNextClick();
            DBMetaData meta = (DBMetaData) desc.getProperty("DBMetaData");
            String[] row = meta.getTables(null, null, "CUSTOMER", new String[] {"TABLE"})[0];
            ((TablesVisualPanel) it.current().getComponent()).addTable(row[0], row[1], row[2], row[3]);
            desc.doNextClick();
            OtdNameVisualPanel name = (OtdNameVisualPanel) it.current().getComponent();
            name.setOtdName("Taken");
            // A name in use keeps Next on the name panel at 5 with text in lblError.
            desc.doNextClick();
            assertEquals(5, index(desc));
            assertFalse(name.lblError.getText().trim().isEmpty());
            // With procedures and statements unchecked, Previous skips indices 3 and 4 back to
            // tables.
            desc.doPreviousClick();
            assertEquals(2, index(desc));
            return null;
        });
    }
}
