/*
 * Stores the OTD built from the TestDatabase schema in a repository project as the wizard does,
 * generating its WSDL, attaching it as static WSDL and checking the object in, and then reads back
 * from the stored object its project, top node, tables, connection settings, live JDBC connection,
 * prepared statements, namespace, listener port type and WSDL definitions.
 */
package com.cyvonor.sqlserver.repository.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvonor.bpms.common.integration.model.wsdlproducer.PortTypeImm;
import com.cyvonor.bpms.common.model.wsdl.Binding;
import com.cyvonor.bpms.common.model.wsdl.WSDLDefinitions;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.database.DBTable;
import com.cyvonor.otd.forest.OtdContext;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.otdwizard.common.Utils;
import com.cyvonor.repository.Repository;
import com.cyvonor.sqlserver.builder.TestDatabase;
import com.cyvonor.sqlserver.builder.wsdl.WSDLGenerator;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The stored OTD as a repository object, created as the wizard stores it. */
public class SqlserverDatabaseObjectTypeDefinitionImplTest {

    @Test
    public void storedOtdGivesTablesConnectionWsdlAndStatements() throws Exception {
        TestDatabase db = new TestDatabase();
        try {
            Repository rep = new Repository("tester");
            GUIRepositoryManager.setActiveRepository(rep);
            Project project = rep.createProject("Project1");
            // The same path is used to bind the OTD and to generate its WSDL.
            String path = Utils.getPathFromProject(project, "Emp");
            OtdContext ctx = OtdCommonModule.getOtdContext(rep, getClass().getClassLoader());
            OtdMetaContainer c = db.build(ctx.createOtd("Emp", "com.cyvonor.sqlserver.codegen.DBOtdGenerator"));
            ctx.bindOtd(c, path);
            // Binding creates the repository element, read back from the project by the OTD's
            // name.
            SqlserverDatabaseObjectTypeDefinitionImpl otd = (SqlserverDatabaseObjectTypeDefinitionImpl) project.getProjectElement("Emp");
            WSDLGenerator gen = new WSDLGenerator(path);
            // The WSDL is generated from the container, serialized to text and stored before
            // check-in.
            gen.generate(c);
            StringWriter w = new StringWriter();
            gen.getWSDLDocument().serialize(w);
            otd.setStaticWSDL(w.toString());
            rep.getVersionManager().checkIn(otd, "Check in OTD");

            assertEquals(project, otd.getParentProject());
            // The stored top node id is the id of the grove tree named Emp, parsed as an int.
            assertEquals(Integer.parseInt(c.getOtdGrove().getTopTreeByName("Emp").getId()), otd.getTopNodeId());
            List<String> tables = new ArrayList<>();
            for (Object t : otd.getTables()) {
                tables.add(((DBTable) t).getName());
            }
            // Only the table and the view, in this order; the procedure is not among the tables.
            assertEquals("[EMP, EMP_VIEW]", tables.toString());
            assertEquals("secret", otd.getConnectionDefinition().getPassword());
            // The stored connection settings open a live connection to H2, which returns the row
            // Ann inserted by TestDatabase.
            try (Connection con = otd.getJDBCConnection(); ResultSet rs = con.createStatement().executeQuery("SELECT NAME FROM EMP")) {
                assertTrue(rs.next());
                assertEquals("Ann", rs.getString(1));
            }
            // Each prepared statement is a map holding its name under psName and its SQL under ps.
            Map ps = (Map) otd.getPreparedStmts().get(0);
            assertEquals("EmpBySalary: SELECT ID, NAME FROM EMP WHERE SALARY > ?", ps.get("psName") + ": " + ps.get("ps"));
            assertEquals("urn:cyvonor:sqlserver:otd", otd.getNamespace());
            assertEquals("Emp_WebService", otd.getListenerPortType());

            // An external OTD with no WSDL of its own; the port types below are still only the
            // stored OTD's two.
            otd.addExternalObjectTypeDefinition(new SqlserverDatabaseObjectTypeDefinitionImpl("NoWsdl"));
            WSDLDefinitions defs = (WSDLDefinitions) otd.getWSDLDocumentImm().getDocumentDefinitions();
            List<String> portTypes = new ArrayList<>();
            for (Object pt : defs.getPortTypes()) {
                portTypes.add(((PortTypeImm) pt).getName() + ":" + ((PortTypeImm) pt).getOperations().size());
            }
            // Emp has 13 operations and Emp_WebService has 1.
            assertEquals("[Emp:13, Emp_WebService:1]", portTypes.toString());
            // The second binding's type is the web-service port type, and its first extensibility
            // element has type SQLSERVERADAPTER.
            Binding b = defs.getBindings().get(1);
            assertEquals("tns:Emp_WebService SQLSERVERADAPTER", b.getType() + " " + b.getExtensibilityElements().get(0).getOtherAttributes("type"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            db.server.stop();
        }
    }
}
