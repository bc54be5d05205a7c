/*
 * Checks the code generator end to end and in parts: an OTD built from the TestDatabase schema is
 * generated into a jar whose class entries are checked, one table class is generated on its own to
 * check the qualified name it writes, and a source builder over a closed writer must fail. Only
 * the first test needs the H2 server, which it stops in finally.
 */
package com.cyvonor.sqlserver.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvonor.otd.codegen.CodeGeneratorFactory;
import com.cyvonor.otd.codegen.Generator;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.sqlserver.builder.TestDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.Test;

/** The OTD built from an H2 schema generates and compiles into its jar. */
public class DBOtdGeneratorTest {

    @Test
    public void jarHoldsTheOtdAndMessageClasses() throws Exception {
        TestDatabase db = new TestDatabase();
        try {
            // The generator's class name serves as the OTD type, and the factory on the next line
            // creates the generator from that type.
            OtdMetaContainer otd = db.build(new OtdMetaContainer("Emp", DBOtdGenerator.class.getName()));
            Generator gen = CodeGeneratorFactory.createCodeGenerator(otd.getOtdType(), getClass().getClassLoader());
            File dir = Files.createTempDirectory("otdjar").toFile();
            gen.generate(otd, dir);

            // The jar's file name comes from the generator; for the OTD named Emp it is Emp.jar.
            File jar = new File(dir, ((DBOtdGenerator) gen).getJarFileName(otd));
            assertEquals("Emp.jar", jar.getName());
            List<String> classes = new ArrayList<>();
            try (JarFile jf = new JarFile(jar)) {
                for (Object e : Collections.list(jf.entries())) {
                    classes.add(e.toString());
                }
            }
            // Each name is expected under otd/emp/: the OTD class, one class per table, view,
            // procedure and statement, the procedure's nested result-set class, and message
            // classes named after the object and operation.
            for (String c : new String[] {"Emp", "EMP", "EMP_VIEW", "LIST_EMP", "LIST_EMP$LIST_EMP_ResultSet1",
                    "EmpBySalary", "EMPInsertTableRequest", "EMPSelectAllTableResponseTypeList",
                    "EMP_VIEWSelectOneTableRequest", "LIST_EMPExecuteProcRequest", "LIST_EMP_ResultSet1TypeList",
                    "EmpBySalaryPSSelectMultiplePSRequest", "EmpBySalaryReceiveOnePSResponse"}) {
                assertTrue(c, classes.contains("otd/emp/" + c + ".class"));
            }
            // a view has no insert, update or delete, and no source goes into the jar
            assertFalse(classes.contains("otd/emp/EMP_VIEWInsertTableRequest.class"));
            // Searching the whole list's text catches a source file under any path.
            assertFalse(classes.toString(), classes.toString().contains(".java"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            db.server.stop();
        }
    }

    @Test
    public void fullTableNameWithoutCatalogIsSchemaAndTable() throws Exception {
        TableDescriptor t = new TableDescriptor();
        t.setName("EMP");
        t.setJavaName("EMP");
        t.setSchema("PUBLIC");
        t.setType("TABLE");
        File dir = Files.createTempDirectory("otdsrc").toFile();
        // No catalog was set on the descriptor, so the name written has two parts.
        SqlserverTableWSClassGenerator.generate(dir, "otd.emp", t, "Emp", true);
        String src = Files.readString(Path.of(dir.getPath(), "EMPInsertTableRequest.java"));
        assertTrue(src, src.contains("this.tableName = \"PUBLIC.EMP\";"));
    }

    @Test
    public void sourceThatCannotBeWrittenFailsThePersist() throws Exception {
        OutputStreamWriter out = new OutputStreamWriter(new ByteArrayOutputStream(), "UTF-8");
        // Closing the writer before it is handed over makes any write through it throw
        // IOException, so persist must throw and fail() is never reached.
        out.close();
        JavaClassSourceBuilder model = new JavaClassSourceBuilder(out);
        model.add("package otd.emp;");
        try {
            model.persist();
            fail();
        } catch (IOException e) {
            // the stream is closed
        }
    }
}
