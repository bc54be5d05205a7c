/*
 * Builds the TestDatabase OTD with an extra function ADD_TWO, generates Emp.jar and deploys it
 * into its own class loader, which all tests share and which is set as the thread's context loader
 * until stop. The tests never link to deployed types: they load them by name through app and
 * invoke methods through call, which matches by name and argument count. Handlers are started per
 * test under their own link names, DB1 and DB3; the test named
 * initializeWithoutConnectionFactoryFails builds one by hand under DB2 to see it fail. Messages
 * are checked by persisting them, recreating them through a factory and comparing the bytes.
 */
package com.cyvonor.sqlserver.runtime.ejb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvonor.example.RuntimeCommands;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.DbBuilderSpec;
import com.cyvonor.sqlserver.builder.DbOtdBuilder;
import com.cyvonor.sqlserver.builder.TestDatabase;
import com.cyvonor.sqlserver.builder.dbmodel.DBObjectModelImpl;
import com.cyvonor.sqlserver.codegen.DBOtdGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On the OTD generated for the H2 schema of TestDatabase, deployed in an application
 * class loader as the example does: the runtime handlers started from JNDI, the OTD the
 * collaboration handler creates, the messages of the business-process handler and the message
 * factory. The deployed classes are reached by reflection.
 */
public class RuntimeTest {

    private static final String OTD = "otd.emp.Emp";
    /**
     * Braced namespace prefix; a message type's full name is this prefix followed by the class's
     * simple name.
     */
    private static final String NS = "{" + DBObjectModelImpl.NAMESPACE + "/Project1/Emp}";

    private static TestDatabase db;
    private static ClassLoader app;
    /**
     * Host, port, database, user and password, in the order start passes them on.
     */
    private static String[] settings;

    @BeforeClass
    public static void deploy() throws Exception {
        db = new TestDatabase();
        try (Connection c = DriverManager.getConnection(db.url, "sa", "secret")) {
            // A function with a return value, defined from Java source, so the OTD also has a
            // procedure with a result.
            c.createStatement().execute("CREATE ALIAS ADD_TWO AS 'int addTwo(int x) { return x + 2; }'");
        }
        // the schema's OTD, with a procedure that has a return value
        DbBuilderSpec spec = db.spec("Emp");
        DBMetaData meta = db.connect("secret");
        ((Map) spec.getProperty("ProcedureList")).put("ADD_TWO", meta.getProcedureMetaData("DB", "PUBLIC", "ADD_TWO", "FUNCTION"));
        meta.disconnectDB();
        OtdMetaContainer otd = new OtdMetaContainer("Emp", DBOtdGenerator.class.getName());
        new DbOtdBuilder(spec).buildOtd(otd);
        File dir = Files.createTempDirectory("otdjar").toFile();
        new DBOtdGenerator().generate(otd, dir);
        // Generated classes are loaded only through this loader; setting it as context loader lets
        // runtime code in the deployed jar find them.
        app = RuntimeCommands.deploy(new File(dir, "Emp.jar"));
        Thread.currentThread().setContextClassLoader(app);
        settings = new String[] {"localhost", String.valueOf(db.server.getPort()), "db", "sa", "secret"};
    }

    @AfterClass
    public static void stop() {
        // Restores the test's own loader before the server stops.
        Thread.currentThread().setContextClassLoader(RuntimeTest.class.getClassLoader());
        db.server.stop();
    }

    /**
     * Takes the first public method with this name and argument count; a Class target calls a
     * static method with a null receiver.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the invoked method's own exception; Errors are rethrown as Errors so
                    // tests can catch them as such.
                    if (e.getCause() instanceof Error) {
                        throw (Error) e.getCause();
                    }
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Deployed is loaded through app so its types match the deployed jar; the handler is passed by
     * class name and loaded on that side.
     */
    private static Object start(String link, Class handler) throws Exception {
        return call(Class.forName(RuntimeCommands.Deployed.class.getName(), true, app), "start", link, OTD, settings,
                handler.getName());
    }

    @Test
    public void otdFromTheHandlerRunsTablesProceduresAndStatements() throws Exception {
        Object handler = start("DB1", SqlserverEWayRuntimeHandler.class);
        Object otd = call(handler, "createObject", OTD);
        Object emp = call(otd, "getEMP");
        // Each column is set by name from a string value.
        RuntimeCommands.set(emp, "ID", "8");
        RuntimeCommands.set(emp, "NAME", "Bob");
        RuntimeCommands.set(emp, "SALARY", "20.25");
        RuntimeCommands.set(emp, "DEPT_ID", "1");
        call(emp, "insert");

        // an update writes only the columns set since the row was read
        call(emp, "select", "ID = 8");
        assertTrue((Boolean) call(emp, "next"));
        RuntimeCommands.set(emp, "NAME", "Rob");
        call(emp, "update", "ID = 8");
        call(emp, "select", "NAME = 'Rob'");
        assertTrue((Boolean) call(emp, "next"));
        // SALARY keeps 20.25 although only NAME was written.
        assertEquals(new BigDecimal("20.25"), call(emp, "getSALARY"));
        assertFalse((Boolean) call(emp, "next"));

        Object proc = call(otd, "getLIST_EMP");
        RuntimeCommands.set(proc, "P1", "1");
        call(proc, "execute");
        // Department 1 now holds Ann (7) and Rob (8); index 1 is the second row, Rob.
        assertEquals(2, call(proc, "countLIST_EMP_ResultSet1"));
        assertEquals("Rob", call(call(proc, "getLIST_EMP_ResultSet1", 1), "getNAME"));
        Object function = call(otd, "getADD_TWO");
        RuntimeCommands.set(function, "P1", "40");
        call(function, "execute");
        // 40 plus 2.
        assertEquals(42, call(function, "getRESULT"));

        Object stmt = call(otd, "getEmpBySalary");
        // Only Rob's 20.25 is above 15; Ann's 10.50 is not, so exactly one row comes back, ID 8.
        RuntimeCommands.set(stmt, "param1", "15");
        call(stmt, "execute");
        assertTrue((Boolean) call(stmt, "next"));
        assertEquals(8, call(stmt, "getID"));
        assertFalse((Boolean) call(stmt, "next"));

        call(emp, "delete", "ID = 8");
        // An empty condition selects every row; after the delete only Ann's ID 7 is left.
        call(emp, "select", "");
        assertTrue((Boolean) call(emp, "next"));
        assertEquals(7, call(emp, "getID"));
        assertFalse((Boolean) call(emp, "next"));

        // A class name the OTD does not register yields null, not an exception.
        assertNull(call(handler, "createObject", "otd.emp.Unregistered"));
        call(handler, "terminateService");
    }

    @Test
    public void initializeWithoutConnectionFactoryFails() throws Exception {
        // Built directly instead of through start, so no connection factory is bound for DB2, only
        // its EXTAPP name.
        Object handler = Class.forName(SqlserverEWayRuntimeHandler.class.getName(), true, app).getConstructor().newInstance();
        RuntimeCommands.bind(RuntimeCommands.jndi(), "java:comp/env/ServiceDetails/DB2/stc/EXTAPP", "DB2");
        call(handler, "setServiceID", "ServiceDetails/DB2");
        try {
            call(handler, "initializeService");
            fail();
        } catch (Exception e) {
            // Compared by simple name because the exception class comes from app, not the test's
            // loader.
            assertEquals("ServiceInitializationException", e.getClass().getSimpleName());
        }
    }

    /** persist a message, recreate it through the factory, persist that again */
    private static byte[][] roundTrip(Object factory, String type, Object message) throws Exception {
        // Returns the original bytes and the bytes of the recreated message; equal arrays show
        // recreation kept every field.
        byte[] bytes = (byte[]) call(message, "persist");
        Object again = call(factory, "recreateObject", NS + type, new ByteArrayInputStream(bytes));
        return new byte[][] {bytes, (byte[]) call(again, "persist")};
    }

    @Test
    public void requestsAndResponsesPersistAndRecreate() throws Exception {
        Object handler = start("DB3", SqlserverBPELRuntimeHandler.class);
        // Each triple is a message type, a property of its bean and the value set on it.
        String[][] requests = {{"EMPUpdateTableRequest", "NAME", "Eve"},
            {"EmpBySalaryPSSelectMultiplePSRequest", "param1", "12.5"}, {"LIST_EMPExecuteProcRequest", "P1", "3"}};
        for (String[] r : requests) {
            Object msg = call(handler, "createObject", NS + r[0]);
            RuntimeCommands.set(call(msg, "getBean"), r[1], r[2]);
            byte[][] both = roundTrip(handler, r[0], msg);
            assertArrayEquals(r[0], both[0], both[1]);
            // The original bean still shows the value after the round trip.
            assertTrue(RuntimeCommands.show(call(msg, "getBean")).contains(r[1] + "=" + r[2]));
        }

        // A response built with constructors instead of the handler, with rowCount 4, then wrapped
        // through the message class's first constructor.
        Object response = Class.forName("otd.emp.EMPUpdateTableResponse", true, app).getConstructor().newInstance();
        Object output = Class.forName("otd.emp.EMPUpdateTableResponseType", true, app).getConstructor().newInstance();
        call(output, "setrowCount", 4);
        call(response, "setOutput", output);
        Object factory = Class.forName(DBMessageFactory.class.getName(), true, app).getConstructor().newInstance();
        byte[][] both = roundTrip(factory, "EMPUpdateTableResponse",
                Class.forName("com.cyvonor.connector.persistence.bpel.PersistentBeanMessageImpl", true, app)
                        .getConstructors()[0].newInstance(response));
        assertArrayEquals(both[0], both[1]);

        try {
            // A type name with no braced namespace must make the factory throw an Error, which
            // call rethrows as an Error.
            call(factory, "createObject", "EMPUpdateTableRequest");
            fail();
        } catch (Error e) {
            // no namespace, no package
        }
        call(handler, "terminateService");
    }

    private static Object message(String type, Class[] types, Object... args) throws Exception {
        // Creates the bean with the constructor matching the given parameter types and wraps it
        // through the message class's first constructor.
        Object bean = Class.forName("otd.emp." + type, true, app).getConstructor(types).newInstance(args);
        return Class.forName("com.cyvonor.connector.persistence.bpel.PersistentBeanMessageImpl", true, app)
                .getConstructors()[0].newInstance(bean);
    }

    /** messages the engine makes with their constructors, not the factory */
    @Test
    public void messagesMadeWithoutTheFactoryPersistAndRecreate() throws Exception {
        Object factory = Class.forName(DBMessageFactory.class.getName(), true, app).getConstructor().newInstance();
        Object proc = message("LIST_EMPExecuteProcRequest", new Class[0]);
        // The statement request takes the OTD class name as its constructor argument; the
        // procedure request above takes none.
        Object stmt = message("EmpBySalaryPSSelectOnePSRequest", new Class[] {String.class}, OTD);
        for (Object msg : new Object[] {proc, stmt}) {
            String type = call(msg, "getBean").getClass().getSimpleName();
            Object again = call(factory, "recreateObject", NS + type, new ByteArrayInputStream((byte[]) call(msg, "persist")));
            // Each recreated bean must report the OTD class name, including the procedure request
            // built with no arguments.
            assertEquals(type, OTD, call(call(again, "getBean"), "getOtdName"));
        }

        // rows added without setting rowCount
        Class row = Class.forName("otd.emp.EMPSelectMultipleTableResponseType", true, app);
        Object list = Class.forName("otd.emp.EMPSelectMultipleTableResponseTypeList", true, app).getConstructor().newInstance();
        for (String name : new String[] {"Ann", "Bob"}) {
            Object r = row.getConstructor().newInstance();
            RuntimeCommands.set(r, "NAME", name);
            call(list, "addEMPSelectMultipleTableResponseTypeList", r);
        }
        Object response = message("EMPSelectMultipleTableResponse", new Class[0]);
        call(call(response, "getBean"), "setOutput", list);
        // The list's rows must survive persist and recreate byte for byte, with rowCount never
        // set.
        byte[][] both = roundTrip(factory, "EMPSelectMultipleTableResponse", response);
        assertArrayEquals(both[0], both[1]);
    }
}
