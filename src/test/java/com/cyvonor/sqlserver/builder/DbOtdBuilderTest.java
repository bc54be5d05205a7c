/*
 * A TestDatabase fixture is created once for the class and stopped at the end, and each test
 * builds its own OTD container from it. The Memento test checks connection info, tables, views,
 * keys, indexes, procedures, prepared statements and the generated tree. Other tests cover an OTD
 * with an empty URL, the WSDL written and parsed back, rebuilding an OTD from a Memento followed
 * by a seed rollback, and connection errors.
 */
package com.cyvonor.sqlserver.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvonor.bpms.common.model.wsdl.Operation;
import com.cyvonor.bpms.common.model.wsdl.PortType;
import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdTree;
import com.cyvonor.otd.forest.OtdWood;
import com.cyvonor.repository.Repository;
import com.cyvonor.sqlserver.builder.wsdl.WSDLGenerator;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The builder path: metadata read over JDBC, OTD built, read back by Memento, WSDL generated. */
public class DbOtdBuilderTest {

    private static TestDatabase db;

    @BeforeClass
    public static void start() throws Exception {
        db = new TestDatabase();
        // A repository is set as the active one once, before any test builds an OTD.
        GUIRepositoryManager.setActiveRepository(new Repository("tester"));
    }

    @AfterClass
    public static void stop() {
        db.server.stop();
    }

    @Test
    public void builtOtdReadsBackThroughMemento() throws Exception {
        OtdMetaContainer c = db.build(new OtdMetaContainer("Emp Otd", "com.cyvonor.sqlserver.codegen.DBOtdGenerator"));
        Memento m = new Memento();
        m.analyze(c);

        assertEquals("Emp Otd", m.getOtdName());
        assertEquals("localhost", m.getHostName());
        assertEquals(String.valueOf(db.server.getPort()), m.getPortID());
        assertEquals("db", m.getDatabase());
        assertEquals("sa", m.getUserName());
        // The Memento gives back the plain password, while the next line shows the seed stores a
        // different value.
        assertEquals("secret", m.getPassword());
        assertNotEquals("secret", c.getOtdOrigin().getOtdSeed("ConnectionInfo").getOtdSeedInfo("Password").getValue());
        assertTrue(m.getTablesviewsSelected() && m.getProceduresSelected() && m.getPrepstmtsSelected());

        // Tables and procedures are keyed by catalog, schema, name and type through Utils.getKey.
        // Prepared statements are keyed by their own name.
        Table emp = (Table) m.getTables().get(Utils.getKey("DB", "PUBLIC", "EMP", "TABLE"));
        assertEquals(4, emp.getColumns().length);
        assertEquals("java.math.BigDecimal", emp.getColumns()[2].getJavaType());
        assertTrue(emp.getColumns()[0].getIsPrimaryKey() && emp.getColumns()[3].getIsForeignKey());
        assertEquals("ID", ((KeyColumn) emp.getPrimaryKeyColumnList().get(0)).getColumnName());
        ForeignKeyColumn fk = (ForeignKeyColumn) emp.getForeignKeyColumnList().get(0);
        // Joining the key's name, column and referenced table and column lets one comparison check
        // all four.
        assertEquals("FK_EMP_DEPT/DEPT_ID->DEPT.ID", fk.getName() + "/" + fk.getColumnName() + "->" + fk.getPKTableName() + "." + fk.getPKColumnName());
        List<String> indexes = new ArrayList<>();
        for (Object o : emp.getIndexList()) {
            indexes.add(((IndexColumn) o).getIndexName() + ":" + ((IndexColumn) o).getColumnName());
        }
        // contains allows other index entries. The list is passed as the failure message so a
        // mismatch shows what was found.
        assertTrue(indexes.toString(), indexes.contains("IDX_EMP_NAME:NAME"));
        assertEquals(2, ((Table) m.getTables().get(Utils.getKey("DB", "PUBLIC", "EMP_VIEW", "VIEW"))).getColumns().length);

        Procedure p = (Procedure) m.getProcedures().get(Utils.getKey("DB", "PUBLIC", "LIST_EMP", "FUNCTION"));
        assertEquals(1, p.getParameters().length);
        assertEquals("IN int", p.getParameters()[0].getParamType() + " " + p.getParameters()[0].getJavaType());
        assertEquals(1, p.getResultSetColumns().size());
        // get(1) reads the second column of the procedure's first result set.
        assertEquals("NAME", p.getResultSetColumns().get(0).getColumns().get(1).getName());

        PrepStmt ps = (PrepStmt) m.getPrepStmts().get("EmpBySalary");
        assertEquals("SELECT ID, NAME FROM EMP WHERE SALARY > ?", ps.getSqlText());
        assertEquals("java.math.BigDecimal", ps.getParameters()[0].getJavaType());
        assertEquals(2, ps.getResultSetColumns().length);

        OtdTree top = c.getOtdGrove().getTopTreeByName("Emp Otd");
        // The space in the OTD name becomes an underscore in the Java name.
        assertEquals("Emp_Otd", top.getJavaName());
        List<String> trees = new ArrayList<>();
        for (OtdWood w : top.getChildren()) {
            trees.add(w.getJavaName() + ((OtdTree) w).getOtdFlowerMap().keySet());
        }
        // A table gets all five flowers, a view only select and next, a procedure only execute,
        // and a prepared statement execute and next. Children are in the order tables, view,
        // procedure, prepared statement.
        assertEquals("[EMP[select, next, insert, update, delete], EMP_VIEW[select, next], LIST_EMP[execute], EmpBySalary[execute, next]]",
                trees.toString());
    }

    @Test
    public void anOtdWithoutUrlReadsBackWithoutHost() throws Exception {
        OtdMetaContainer c = db.build(new OtdMetaContainer("Emp", "com.cyvonor.sqlserver.codegen.DBOtdGenerator"));
        // Replaces the URL with an empty value after the build. Host, port and database then all
        // read back empty, while the two tables are still read.
        c.getOtdOrigin().getOtdSeed("ConnectionInfo").addOtdSeedInfo("URL", "");
        Memento m = new Memento();
        m.analyze(c);
        assertEquals("", m.getHostName() + m.getPortID() + m.getDatabase());
        assertEquals(2, m.getTables().size());
    }

    @Test
    public void wsdlHoldsTheOperationsAndMessagesOfTheOtd() throws Exception {
        OtdMetaContainer c = db.build(new OtdMetaContainer("Emp", "com.cyvonor.sqlserver.codegen.DBOtdGenerator"));
        // The argument given here becomes the tail of the target namespace checked below.
        WSDLGenerator gen = new WSDLGenerator("Project1/Emp");
        gen.generate(c);
        StringWriter w = new StringWriter();
        // Serializing and parsing again means the assertions check the written WSDL rather than
        // the generator's objects.
        gen.getWSDLDocument().serialize(w);
        WSDLDocument doc = new WSDLDocument();
        doc.load(new StringReader(w.toString()));

        assertEquals("urn:cyvonor:sqlserver:otd/Project1/Emp", doc.getTargetNamespace());
        List<String> ops = new ArrayList<>();
        for (PortType pt : doc.getDocumentDefinitions().getPortTypes()) {
            for (Operation op : pt.getOperations()) {
                // Each operation is written as port type, name, input message and, if there is
                // one, output message. For example,
                // Emp.EMPDelete(tns:EMPDeleteTableRequest->tns:EMPDeleteTableResponse).
                ops.add(pt.getName() + "." + op.getName() + "(" + op.getInput().getMessage()
                        + (op.getOutput() == null ? "" : "->" + op.getOutput().getMessage()) + ")");
            }
        }
        assertTrue(ops.toString(), ops.contains("Emp.EMPSelectOne(tns:EMPSelectOneTableRequest->tns:EMPSelectOneTableResponse)"));
        assertTrue(ops.toString(), ops.contains("Emp.EMPDelete(tns:EMPDeleteTableRequest->tns:EMPDeleteTableResponse)"));
        assertTrue(ops.toString(), ops.contains("Emp.LIST_EMPExecute(tns:LIST_EMPExecuteProcRequest->tns:LIST_EMPExecuteProcResponse)"));
        assertTrue(ops.toString(), ops.contains("Emp.EmpBySalaryPSSelectAll(tns:EmpBySalaryPSSelectAllPSRequest->tns:EmpBySalaryPSSelectAllPSResponse)"));
        // A receive operation sits on the separate _WebService port type and has an input only.
        assertTrue(ops.toString(), ops.contains("Emp_WebService.EmpBySalaryReceiveOne(tns:EmpBySalaryReceiveOnePSResponse)"));
        assertEquals(14, ops.size());
        assertTrue(w.toString().contains("<xsd:element name=\"P1\" type=\"xsd:int\"/>"));
        assertTrue(w.toString().contains("<xsd:complexType name=\"EMPInsertTableRequestType\">"));
    }

    @Test
    public void editKeepsTreeIdAndRollbackRestoresTheSeeds() throws Exception {
        OtdMetaContainer c = db.build(new OtdMetaContainer("Emp", "com.cyvonor.sqlserver.codegen.DBOtdGenerator"));
        String topId = c.getOtdGrove().getTopTreeByName("Emp").getId();
        Memento m = new Memento();
        m.analyze(c);
        DbBuilderSpec spec = db.spec("Emp");
        // Removing the procedure list and clearing the grove, then building with the earlier
        // Memento, rebuilds the OTD without its procedure. The top tree keeps the same id.
        spec.setProperty("ProcedureList", null);
        c.setOtdGrove(null);
        DbOtdBuilder edit = new DbOtdBuilder(spec);
        edit.setMemento(m);
        edit.buildOtd(c);
        assertEquals(topId, c.getOtdGrove().getTopTreeByName("Emp").getId());
        assertNull(c.getOtdOrigin().getOtdSeed("Procedure1"));

        // Rolling back the seeds restores Procedure1, so a fresh Memento again finds one
        // procedure.
        edit.rollbackOtdSeeds();
        Memento back = new Memento();
        back.analyze(c);
        assertEquals(1, back.getProcedures().size());
        assertEquals(4, c.getOtdGrove().getTopTreeByName("Emp").getChildren().size());
    }

    @Test
    public void connectErrorsGiveTheErrorTextAndUnknownDriverNoUrl() throws Exception {
        String driver = DriverTypes.getTypeInfo(TestDatabase.DRIVER).getDriverClassName();
        // Two failing tries: the right URL with a wrong password, and a URL on port 1 with the
        // right password.
        String[][] tries = {{db.url, "wrong"},
            {DriverTypes.makeUrl(TestDatabase.DRIVER, "localhost", "1", "db", "sa", "secret"), "secret"}};
        for (String[] t : tries) {
            DBMetaData meta = new DBMetaData();
            try {
                meta.connectDB(driver, t[0], "sa", t[1]);
                throw new AssertionError("connected to " + t[0] + " with " + t[1]);
            } catch (java.sql.SQLException e) {
                // A failed connect must leave the exception's message in getErrString, and that
                // message must not be empty.
                assertEquals(e.getMessage(), meta.getErrString());
                assertTrue(meta.getErrString().length() > 0);
            }
            // Disconnect is called even after a failed connect.
            meta.disconnectDB();
        }
        // An unknown database type name gives neither a URL nor type info.
        assertNull(DriverTypes.makeUrl("Some Other Database", "localhost", "1433", "db", "sa", "secret"));
        assertNull(DriverTypes.getTypeInfo("Some Other Database"));
    }
}
