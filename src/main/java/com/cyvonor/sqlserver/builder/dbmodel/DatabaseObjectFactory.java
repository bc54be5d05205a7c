/*
 * Builds the flat object model behind the WSDL from an OTD's seeds. Memento.analyze first reads
 * the container. Tables and views, then procedures, then prepared statements are copied into their
 * model classes in that group order, and each group is sorted by key through a TreeMap. Column and
 * parameter names pass through Utils.toJavaName so they can serve as XML element names, and every
 * column becomes an "OUT" descriptor. The entry point that takes a repository object first
 * resolves its container through the active repository.
 */
package com.cyvonor.sqlserver.builder.dbmodel;

import com.cyvonor.eways.utils.ProjectElementPathHelper;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.provider.OtdCommonModule;
import com.cyvonor.sqlserver.builder.Memento;
import com.cyvonor.sqlserver.builder.Parameter;
import com.cyvonor.sqlserver.builder.PrepStmt;
import com.cyvonor.sqlserver.builder.Procedure;
import com.cyvonor.sqlserver.builder.ResultSetColumn;
import com.cyvonor.sqlserver.builder.Table;
import com.cyvonor.sqlserver.builder.TableColumn;
import com.cyvonor.sqlserver.builder.Utils;
import com.cyvonor.sqlserver.repository.SqlserverDatabaseObjectTypeDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Makes the object model of an OTD from its container's seeds (read through Memento): tables and
 * views with their selected columns, procedures with their parameters, prepared statements with
 * their SQL text, parameters and result columns, in seed order of their keys.
 */
public class DatabaseObjectFactory {

    public static DBObjectModel transform(SqlserverDatabaseObjectTypeDefinition otd) throws Exception {
        return transform(lookUp(otd));
    }

    public static DBObjectModel transform(OtdMetaContainer container) throws Exception {
        Memento m = new Memento();
        m.analyze(container);
        // Prefers the Java name the grove already holds. Without a grove it derives one from the
        // OTD name, e.g. "my otd" becomes "my_otd".
        String javaName = container.getOtdGrove() != null ? container.getOtdGrove().getJavaName()
                : Utils.toJavaName(m.getOtdName());
        DBObjectModelImpl model = new DBObjectModelImpl(javaName);
        // Copying into a TreeMap orders entries by the natural order of their keys, so the model's
        // order does not depend on the iteration order of the memento's map. The keys must be
        // mutually comparable, or this throws ClassCastException.
        for (Object o : new TreeMap(m.getTables()).values()) {
            Table t = (Table) o;
            DBObjectImpl obj = new DBObjectImpl(t.getName(), t.getJavaName(), t.getCatalog(), t.getSchema(), t.getType());
            for (TableColumn c : t.getColumns()) {
                // Deselected columns are left out, so a table with no column selected still
                // becomes an object, with no fields.
                if (c.getIsSelected()) {
                    obj.getFields().add(new ParameterDescriptor(c.getName(), Utils.toJavaName(c.getName()),
                            c.getJavaType(), c.getSqlType(), "OUT"));
                }
            }
            model.getObjects().add(obj);
        }
        for (Object o : new TreeMap(m.getProcedures()).values()) {
            Procedure p = (Procedure) o;
            DBProcObject obj = new DBProcObject(p.getName(), p.getJavaName(), p.getCatalog(), p.getSchema(), p.getType());
            obj.getParameters().addAll(parameters(p.getParameters()));
            model.getObjects().add(obj);
        }
        for (Object o : new TreeMap(m.getPrepStmts()).values()) {
            PrepStmt p = (PrepStmt) o;
            DBPSObject obj = new DBPSObject(p.getName(), p.getJavaName(), p.getCatalog(), p.getSchema(), p.getSqlText());
            obj.getParameters().addAll(parameters(p.getParameters()));
            for (ResultSetColumn c : p.getResultSetColumns()) {
                // A column named "id" with label "userId" gives a field and Java name "userId";
                // with an empty label it falls back to "id".
                String label = c.getLabel().isEmpty() ? c.getName() : c.getLabel();
                obj.getFields().add(new ParameterDescriptor(label, Utils.toJavaName(label), c.getJavaType(), c.getSqlType(), "OUT"));
            }
            model.getObjects().add(obj);
        }
        return model;
    }

    /** The OTD container of the repository object, from the connected repository. */
    static OtdMetaContainer lookUp(SqlserverDatabaseObjectTypeDefinition otd) throws Exception {
        // Looks the OTD up by its absolute project path, in the OTD context of the active
        // repository loaded with the thread's context class loader.
        return OtdCommonModule.getOtdContext(GUIRepositoryManager.getActiveRepository(),
                Thread.currentThread().getContextClassLoader()).lookUpOtd(ProjectElementPathHelper.getAbsoluteProjectPath(otd));
    }

    private static List<ParameterDescriptor> parameters(Parameter[] params) {
        List<ParameterDescriptor> list = new ArrayList<>();
        for (Parameter prm : params) {
            list.add(new ParameterDescriptor(prm.getName(), Utils.toJavaName(prm.getName().replace("@", "")),
                    prm.getJavaType(), prm.getSqlType(), prm.getParamType()));
        }
        return list;
    }
}
