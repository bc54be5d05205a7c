/*
 * Starts a fresh H2 TCP server, fills it with the schema and one row, and hands tests three entry
 * points that build on each other: connect gives a connected DBMetaData, spec reads table, view,
 * procedure and statement metadata through it into a DbBuilderSpec, and build feeds that spec to
 * DbOtdBuilder. The URL, user sa and password secret chosen in the constructor are shared by all
 * three. Callers own the server and must stop it themselves.
 */
package com.cyvonor.sqlserver.builder;

import com.cyvonor.otd.forest.OtdMetaContainer;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import org.h2.tools.Server;

/**
 * An H2 server on a free port with a small schema: DEPT, EMP (primary key, foreign key to DEPT,
 * index on NAME), the view EMP_VIEW, the procedure LIST_EMP(dept) returning a result set, and an
 * OTD built from them through DBMetaData and DbOtdBuilder.
 */
public class TestDatabase {

    /**
     * Key looked up in DriverTypes both to form the URL and to find the JDBC driver class, so the
     * two always agree.
     */
    public static final String DRIVER = "SQL Server";

    public final Server server;
    public final String url;

    public TestDatabase() throws Exception {
        // Port 0 lets the server take any free port, read back below through getPort; ifNotExists
        // lets the first connection create database db; the new temp directory keeps each
        // instance's files apart from every other.
        server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir",
                Files.createTempDirectory("h2").toString()).start();
        url = DriverTypes.makeUrl(DRIVER, "localhost", String.valueOf(server.getPort()), "db", "sa", "secret");
        // Loads the driver class so that DriverManager can resolve the URL on the next line.
        Class.forName(DriverTypes.getTypeInfo(DRIVER).getDriverClassName());
        try (Connection c = DriverManager.getConnection(url, "sa", "secret"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE DEPT(ID INT PRIMARY KEY, NAME VARCHAR(40))");
            s.execute("CREATE TABLE EMP(ID INT PRIMARY KEY, NAME VARCHAR(40) NOT NULL, SALARY DECIMAL(10,2),"
                    + " DEPT_ID INT, CONSTRAINT FK_EMP_DEPT FOREIGN KEY(DEPT_ID) REFERENCES DEPT(ID))");
            s.execute("CREATE INDEX IDX_EMP_NAME ON EMP(NAME)");
            s.execute("CREATE VIEW EMP_VIEW AS SELECT ID, NAME FROM EMP");
            // Binds the SQL name LIST_EMP to the static listEmp method below by its fully
            // qualified class and method name.
            s.execute("CREATE ALIAS LIST_EMP FOR \"" + TestDatabase.class.getName() + ".listEmp\"");
            s.execute("INSERT INTO DEPT VALUES(1, 'Sales')");
            // Employee 7, Ann, salary 10.50 in department 1: the row later tests read back and
            // count.
            s.execute("INSERT INTO EMP VALUES(7, 'Ann', 10.50, 1)");
        }
    }

    /** The procedure LIST_EMP. */
    public static ResultSet listEmp(Connection c, int dept) throws SQLException {
        // The connection is the one H2 passes for the calling session, and the open result set
        // goes back to the caller as the procedure's output.
        PreparedStatement ps = c.prepareStatement("SELECT ID, NAME FROM EMP WHERE DEPT_ID = ?");
        ps.setInt(1, dept);
        return ps.executeQuery();
    }

    /**
     * The password is a parameter so callers can pass another one; the returned object stays
     * connected until the caller calls disconnectDB.
     */
    public DBMetaData connect(String password) throws Exception {
        DBMetaData meta = new DBMetaData();
        meta.connectDB(DriverTypes.getTypeInfo(DRIVER).getDriverClassName(), url, "sa", password);
        return meta;
    }

    /** The wizard's choices: EMP, EMP_VIEW, LIST_EMP and the statement EmpBySalary. */
    public DbBuilderSpec spec(String otdName) throws Exception {
        DBMetaData meta = connect("secret");
        Hashtable tables = new Hashtable();
        // The pattern EMP% with types TABLE and VIEW picks up both EMP and EMP_VIEW; each row's
        // fields go in the same order to the key and to the metadata call.
        for (String[] r : meta.getTables(null, "PUBLIC", "EMP%", new String[] {"TABLE", "VIEW"})) {
            tables.put(Utils.getKey(r[1], r[2], r[0], r[3]), meta.getTableMetaData(r[1], r[2], r[0], r[3]));
        }
        Hashtable procs = new Hashtable();
        for (String[] r : meta.getProcedures(null, "PUBLIC", "LIST%")) {
            procs.put(Utils.getKey(r[1], r[2], r[0], r[3]), meta.getProcedureMetaData(r[1], r[2], r[0], r[3]));
        }
        Hashtable stmts = new Hashtable();
        // The statement's metadata is stored under its own name EmpBySalary, not under a Utils
        // key.
        stmts.put("EmpBySalary", meta.getPrepStmtMetaData("DB", "PUBLIC", "EmpBySalary", "SELECT ID, NAME FROM EMP WHERE SALARY > ?"));
        // Metadata is fully read by this point; the spec carries its own URL and credentials, so
        // this connection is no longer needed.
        meta.disconnectDB();
        DbBuilderSpec spec = new DbBuilderSpec();
        spec.setProperty("DriverDisplayName", DRIVER);
        spec.setProperty("Driver", DriverTypes.getTypeInfo(DRIVER).getDriverClassName());
        spec.setProperty("URL", url);
        spec.setProperty("UserName", "sa");
        spec.setProperty("Password", "secret");
        spec.setProperty("DbType", "SQLSERVER");
        spec.setProperty("TableList", tables);
        spec.setProperty("ProcedureList", procs);
        spec.setProperty("PrepStmtList", stmts);
        spec.setProperty("OtdName", otdName);
        return spec;
    }

    public OtdMetaContainer build(OtdMetaContainer container) throws Exception {
        // The container's own OTD name is used for the spec, so the name the builder writes
        // matches the container's.
        new DbOtdBuilder(spec(container.getOtdName())).buildOtd(container);
        return container;
    }
}
