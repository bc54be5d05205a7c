/*
 * Turns the wizard's choices in a DbBuilderSpec into an OTD container in two passes. buildOtd
 * first empties the container's origin and keeps the old seeds in replacedSeeds. It then writes
 * flat, numbered seeds for the connection and for each table, procedure and prepared statement,
 * and buildGrove builds the tree of woods and flowers from the same sorted lists. The sorted step
 * fixes the seed numbering and the order of children in the top tree, and it writes the final
 * unique Java names back onto the chosen objects, so seeds and grove agree. Every id not kept from
 * the memento comes from the shared nextId counter, which buildGrove resets; setMemento must be
 * called before buildOtd for an edit to keep earlier names and ids.
 */
package com.cyvonor.sqlserver.builder;

/*
 * The OTD that DbOtdBuilder builds.
 *
 * Seeds (the container's origin): exactly what Memento.analyze reads back - ObjectInfo,
 * ConnectionInfo (password encoded with ScEncrypt keyed by the user name), Table<i>[Col<j>|
 * Index<k>|PKCol<k>|FKCol<k>], Procedure<i>[Param<j>|$ResultSets<r>[$Column_<c>]],
 * PreparedStatement<i>[Param<j>|$ResultsColumn<c>], numbered from 1.
 *
 * Grove: Java name = the OTD's Java name (Utils.toJavaName of the OTD name); package
 * "otd.<java name in lower case>". It holds one top tree (OtdTree, id kept from the earlier
 * build on an edit), name = OTD name, Java name = the grove's Java name. Its children, in this
 * order, are one OtdTree per
 *  - table or view: name = table name, Java name = Table.getJavaName(); children = one leaf
 *    (OtdWood.LEAF) per selected column (name = column name, Java name = Utils.toJavaName(name),
 *    Java type = TableColumn.getJavaType(), optional when nullable, read/write); flowers:
 *    select(java.lang.String where) : void, next() : boolean, and for "TABLE" only also
 *    insert() : void, update(java.lang.String where) : void, delete(java.lang.String where) : void;
 *  - procedure: name = procedure name, Java name = Procedure.getJavaName(); children = one leaf per
 *    parameter (Java name = Utils.toJavaName of the name without '@'; IN: write, OUT/RETURN:
 *    read, INOUT: read/write), then one repeated OtdBranch per result set (name = result set
 *    name) with one read-only leaf per column; flower: execute() : void;
 *  - prepared statement: name = statement name, Java name = PrepStmt.getJavaName(); children =
 *    one write-only leaf per parameter, then one read-only leaf per result column (Java name =
 *    Utils.toJavaName of the label); flowers: execute() : void (runs the SQL text with the
 *    parameter fields), next() : boolean.
 * Every flower has the thorn java.sql.SQLException; flower petals are the parameters listed above
 * (petal Java name "where"). Wood ids are decimal strings, unique in the grove.
 */

import com.cyvonor.eways.utils.ScEncrypt;
import com.cyvonor.otd.forest.OtdBranch;
import com.cyvonor.otd.forest.OtdFlower;
import com.cyvonor.otd.forest.OtdGrove;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdOrigin;
import com.cyvonor.otd.forest.OtdPetal;
import com.cyvonor.otd.forest.OtdSeed;
import com.cyvonor.otd.forest.OtdThorn;
import com.cyvonor.otd.forest.OtdTree;
import com.cyvonor.otd.forest.OtdWood;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds an OTD container from the wizard's choices: writes its seeds and its grove. On an edit
 * (setMemento) the earlier Java names and top tree id are kept; rollbackOtdSeeds puts back the
 * seeds (and the grove built from them) the last build replaced.
 */
public class DbOtdBuilder {

    /**
     * Wizard values are read through str and getProperty and are never written here.
     */
    private final DbBuilderSpec spec;
    /**
     * Set by setMemento; while it is null, buildOtd and buildGrove treat the build as new, with no
     * kept Java names or tree ids.
     */
    private Memento memento;
    /**
     * The container of the last buildOtd; rollbackOtdSeeds returns at once while it is null.
     */
    private OtdMetaContainer container;
    /**
     * Seeds the last buildOtd removed from the origin; a second buildOtd overwrites them with the
     * first build's seeds, so a rollback undoes one build only.
     */
    private List<OtdSeed> replacedSeeds;
    /**
     * Next decimal id to hand out; buildGrove resets it and newId advances it, so ids are unique
     * only within one grove build.
     */
    private int nextId;

    public DbOtdBuilder(DbBuilderSpec spec) {
        this.spec = spec;
    }

    public void setMemento(Memento memento) {
        this.memento = memento;
    }

    public void buildOtd(OtdMetaContainer container) throws Exception {
        this.container = container;
        OtdOrigin origin = container.getOtdOrigin();
        // The copy outlives the removals below and is what rollbackOtdSeeds puts back.
        replacedSeeds = new ArrayList<>(origin.getOtdSeeds());
        for (OtdSeed s : replacedSeeds) {
            origin.removeOtdSeed(s.getName());
        }
        String otdName = str("OtdName");
        String user = str("UserName");
        String password = str("Password");
        // Only a Boolean TRUE counts; null or any other value gives false.
        boolean useFullTable = Boolean.TRUE.equals(spec.getProperty("UseFullTableName"));
        boolean useFullProc = Boolean.TRUE.equals(spec.getProperty("UseFullProcedureName"));
        // Sorting here fixes the seed numbering and the child order and settles each object's Java
        // name before anything is written; a null list gives an empty one and a count of 0.
        List<Table> tables = sorted((Map) spec.getProperty("TableList"), memento == null ? null : memento.getTables());
        List<Procedure> procs = sorted((Map) spec.getProperty("ProcedureList"), memento == null ? null : memento.getProcedures());
        List<PrepStmt> stmts = sorted((Map) spec.getProperty("PrepStmtList"), memento == null ? null : memento.getPrepStmts());

        OtdSeed info = seed(origin, "ObjectInfo");
        info.addOtdSeedInfo("OtdName", otdName);
        info.addOtdSeedInfo("OtdJavaName", Utils.toJavaName(otdName));
        info.addOtdSeedInfo("DbType", str("DbType"));
        info.addOtdSeedInfo("UseFullTableName", Boolean.valueOf(useFullTable));
        info.addOtdSeedInfo("UseFullProcedureName", Boolean.valueOf(useFullProc));
        info.addOtdSeedInfo("NumTables", Integer.valueOf(tables.size()));
        info.addOtdSeedInfo("NumProcedures", Integer.valueOf(procs.size()));
        info.addOtdSeedInfo("NumPreparedStmts", Integer.valueOf(stmts.size()));
        OtdSeed conn = seed(origin, "ConnectionInfo");
        conn.addOtdSeedInfo("DriverDisplayName", str("DriverDisplayName"));
        conn.addOtdSeedInfo("Driver", str("Driver"));
        conn.addOtdSeedInfo("URL", str("URL"));
        conn.addOtdSeedInfo("UserName", user);
        // str turns a missing password into an empty string, which is stored as is; any other
        // password is stored encrypted with the user name as key.
        conn.addOtdSeedInfo("Password", password.isEmpty() ? "" : ScEncrypt.encrypt(user, password));
        // Seeds are numbered from 1 in sorted order, e.g. tables keyed A and B become Table1 and
        // Table2.
        for (int i = 0; i < tables.size(); i++) {
            writeTable(origin, "Table" + (i + 1), tables.get(i));
        }
        for (int i = 0; i < procs.size(); i++) {
            writeProcedure(origin, "Procedure" + (i + 1), procs.get(i));
        }
        for (int i = 0; i < stmts.size(); i++) {
            writePrepStmt(origin, "PreparedStatement" + (i + 1), stmts.get(i));
        }
        // The grove is built from the same lists, so tree order matches seed numbering.
        buildGrove(otdName, tables, procs, stmts);
    }

    /** Puts back the seeds the last build replaced, and the grove built from them. */
    public void rollbackOtdSeeds() throws Exception {
        // Nothing to undo until buildOtd has run.
        if (container == null || replacedSeeds == null) {
            return;
        }
        OtdOrigin origin = container.getOtdOrigin();
        // Iterates a copy so that removing seeds doesn't change the list being walked.
        for (OtdSeed s : new ArrayList<>(origin.getOtdSeeds())) {
            origin.removeOtdSeed(s.getName());
        }
        for (OtdSeed s : replacedSeeds) {
            origin.addOtdSeed(s);
        }
        // Reads the restored seeds back into objects so the grove can be rebuilt from them.
        Memento old = new Memento();
        old.analyze(container);
        // When the origin held no ObjectInfo before the last build, the grove from that build is
        // left in place.
        if (origin.getOtdSeed("ObjectInfo") != null) {
            // Passing no known map keeps the Java names as read from the seeds, still made unique;
            // buildGrove still takes tree ids from the memento given to setMemento.
            buildGrove(old.getOtdName(), sorted(old.getTables(), null), sorted(old.getProcedures(), null),
                    sorted(old.getPrepStmts(), null));
        }
    }

    /**
     * Writes one seed for the table, then numbered seeds per column, index column, primary key
     * column and foreign key column under the table's seed name, e.g. Table2Col1, Table2Index1,
     * Table2PKCol1.
     */
    private void writeTable(OtdOrigin origin, String name, Table t) {
        // Null entries are dropped first so the counts written below match the seeds and the
        // numbering has no gaps; elements must be IndexColumn, KeyColumn and ForeignKeyColumn or
        // the casts below throw ClassCastException.
        List idx = nonNull(t.getIndexList());
        List pks = nonNull(t.getPrimaryKeyColumnList());
        List fks = nonNull(t.getForeignKeyColumnList());
        TableColumn[] cols = t.getColumns();
        OtdSeed s = seed(origin, name);
        s.addOtdSeedInfo("Name", nz(t.getName()));
        s.addOtdSeedInfo("JavaName", nz(t.getJavaName()));
        s.addOtdSeedInfo("Schema", nz(t.getSchema()));
        s.addOtdSeedInfo("Catalog", nz(t.getCatalog()));
        s.addOtdSeedInfo("Type", nz(t.getType()));
        // Every column is written, selected or not; IsSelected records the choice, and only
        // selected columns get leaves in the grove.
        s.addOtdSeedInfo("NumColumns", Integer.valueOf(cols.length));
        s.addOtdSeedInfo("NumIndexes", Integer.valueOf(idx.size()));
        s.addOtdSeedInfo("NumPKColumns", Integer.valueOf(pks.size()));
        s.addOtdSeedInfo("NumFKColumns", Integer.valueOf(fks.size()));
        for (int j = 0; j < cols.length; j++) {
            TableColumn c = cols[j];
            OtdSeed cs = seed(origin, name + "Col" + (j + 1));
            cs.addOtdSeedInfo("Name", nz(c.getName()));
            cs.addOtdSeedInfo("JavaType", nz(c.getJavaType()));
            cs.addOtdSeedInfo("SqlType", nz(c.getSqlType()));
            cs.addOtdSeedInfo("SqlTypeCode", Integer.valueOf(c.getSqlTypeCode()));
            cs.addOtdSeedInfo("IsNullable", Boolean.valueOf(c.getIsNullable()));
            cs.addOtdSeedInfo("IsSelected", Boolean.valueOf(c.getIsSelected()));
            cs.addOtdSeedInfo("IsPrimaryKey", Boolean.valueOf(c.getIsPrimaryKey()));
            cs.addOtdSeedInfo("IsForeignKey", Boolean.valueOf(c.getIsForeignKey()));
            cs.addOtdSeedInfo("OrdinalPosition", Integer.valueOf(c.getOrdinalPosition()));
            cs.addOtdSeedInfo("NumericPrecision", Integer.valueOf(c.getNumericPrecision()));
            cs.addOtdSeedInfo("NumericScale", Integer.valueOf(c.getNumericScale()));
            cs.addOtdSeedInfo("NumericRadix", Integer.valueOf(c.getNumericRadix()));
            cs.addOtdSeedInfo("Default", nz(c.getDefaultValue()));
        }
        for (int k = 0; k < idx.size(); k++) {
            IndexColumn ic = (IndexColumn) idx.get(k);
            OtdSeed is = seed(origin, name + "Index" + (k + 1));
            is.addOtdSeedInfo("ColumnName", nz(ic.getColumnName()));
            is.addOtdSeedInfo("Name", nz(ic.getIndexName()));
            is.addOtdSeedInfo("IsUnique", Boolean.valueOf(ic.getIsUnique()));
            is.addOtdSeedInfo("Type", Integer.valueOf(ic.getType()));
            is.addOtdSeedInfo("OrdinalPosition", Integer.valueOf(ic.getOrdinalPosition()));
            is.addOtdSeedInfo("Cardinality", Integer.valueOf(ic.getCardinality()));
            is.addOtdSeedInfo("SortOrder", nz(ic.getSortOrder()));
        }
        for (int k = 0; k < pks.size(); k++) {
            KeyColumn kc = (KeyColumn) pks.get(k);
            OtdSeed ks = seed(origin, name + "PKCol" + (k + 1));
            ks.addOtdSeedInfo("Name", nz(kc.getName()));
            ks.addOtdSeedInfo("ColumnName", nz(kc.getColumnName()));
            // The sequence is stored as a decimal string, unlike the Integer values elsewhere.
            ks.addOtdSeedInfo("ColumnSequence", String.valueOf(kc.getColumnSequence()));
        }
        for (int k = 0; k < fks.size(); k++) {
            ForeignKeyColumn fc = (ForeignKeyColumn) fks.get(k);
            OtdSeed fs = seed(origin, name + "FKCol" + (k + 1));
            fs.addOtdSeedInfo("ColumnName", nz(fc.getColumnName()));
            fs.addOtdSeedInfo("Name", nz(fc.getName()));
            fs.addOtdSeedInfo("ColumnSequence", String.valueOf(fc.getColumnSequence()));
            fs.addOtdSeedInfo("PKName", nz(fc.getPKName()));
            fs.addOtdSeedInfo("PKColumnName", nz(fc.getPKColumnName()));
            fs.addOtdSeedInfo("PKTableName", nz(fc.getPKTableName()));
            fs.addOtdSeedInfo("PKSchemaName", nz(fc.getPKSchemaName()));
            fs.addOtdSeedInfo("PKCatalogName", nz(fc.getPKCatalogName()));
            fs.addOtdSeedInfo("UpdateRule", Integer.valueOf(fc.getUpdateRule()));
            fs.addOtdSeedInfo("DeleteRule", Integer.valueOf(fc.getDeleteRule()));
            fs.addOtdSeedInfo("Deferrability", Integer.valueOf(fc.getDeferrability()));
        }
    }

    /**
     * Writes the procedure seed, its parameter seeds through writeParameters, and per result set a
     * $ResultSets<r> seed followed by one $Column_<c> seed per column, e.g.
     * Procedure1$ResultSets2$Column_3.
     */
    private void writeProcedure(OtdOrigin origin, String name, Procedure p) {
        List<ResultSetColumns> sets = p.getResultSetColumns();
        OtdSeed s = seed(origin, name);
        s.addOtdSeedInfo("Name", nz(p.getName()));
        s.addOtdSeedInfo("Schema", nz(p.getSchema()));
        s.addOtdSeedInfo("Catalog", nz(p.getCatalog()));
        s.addOtdSeedInfo("JavaName", nz(p.getJavaName()));
        s.addOtdSeedInfo("Type", nz(p.getType()));
        s.addOtdSeedInfo("HasReturn", Boolean.valueOf(p.getHasReturn()));
        s.addOtdSeedInfo("NumParameters", Integer.valueOf(p.getParameters().length));
        // This count is the number of result sets, one per $ResultSets seed below.
        s.addOtdSeedInfo("NumResultSetColumns", Integer.valueOf(sets.size()));
        writeParameters(origin, name, p.getParameters());
        for (int r = 0; r < sets.size(); r++) {
            ResultSetColumns rs = sets.get(r);
            String rsName = name + "$ResultSets" + (r + 1);
            OtdSeed rss = seed(origin, rsName);
            rss.addOtdSeedInfo("Name", nz(rs.getName()));
            // Here the count is the number of columns in this result set.
            rss.addOtdSeedInfo("NumParameters", Integer.valueOf(rs.getColumns().size()));
            for (int c = 0; c < rs.getColumns().size(); c++) {
                ResultSetColumn col = rs.getColumns().get(c);
                OtdSeed cs = seed(origin, rsName + "$Column_" + (c + 1));
                // Label goes in first; writeColumn then adds the shared fields to the same seed.
                cs.addOtdSeedInfo("Label", nz(col.getLabel()));
                writeColumn(cs, col);
            }
        }
    }

    private void writePrepStmt(OtdOrigin origin, String name, PrepStmt p) {
        ResultSetColumn[] cols = p.getResultSetColumns();
        OtdSeed s = seed(origin, name);
        s.addOtdSeedInfo("Name", nz(p.getName()));
        s.addOtdSeedInfo("Schema", nz(p.getSchema()));
        s.addOtdSeedInfo("Catalog", nz(p.getCatalog()));
        s.addOtdSeedInfo("JavaName", nz(p.getJavaName()));
        s.addOtdSeedInfo("SqlText", nz(p.getSqlText()));
        s.addOtdSeedInfo("NumParameters", Integer.valueOf(p.getParameters().length));
        s.addOtdSeedInfo("NumResultSetColumns", Integer.valueOf(cols.length));
        writeParameters(origin, name, p.getParameters());
        for (int c = 0; c < cols.length; c++) {
            writeColumn(seed(origin, name + "$ResultsColumn" + (c + 1)), cols[c]);
        }
    }

    /**
     * Parameter seeds are named <owner>Param<j>, numbered from 1 in array order; the name is
     * stored as given, any '@' included.
     */
    private void writeParameters(OtdOrigin origin, String name, Parameter[] params) {
        for (int j = 0; j < params.length; j++) {
            Parameter prm = params[j];
            OtdSeed ps = seed(origin, name + "Param" + (j + 1));
            ps.addOtdSeedInfo("Name", nz(prm.getName()));
            ps.addOtdSeedInfo("JavaType", nz(prm.getJavaType()));
            ps.addOtdSeedInfo("SqlType", nz(prm.getSqlType()));
            ps.addOtdSeedInfo("ParamType", nz(prm.getParamType()));
            ps.addOtdSeedInfo("OrdinalPosition", Integer.valueOf(prm.getOrdinalPosition()));
            ps.addOtdSeedInfo("NumericPrecision", Integer.valueOf(prm.getNumericPrecision()));
            ps.addOtdSeedInfo("NumericScale", Integer.valueOf(prm.getNumericScale()));
            ps.addOtdSeedInfo("IsNullable", Boolean.valueOf(prm.getIsNullable()));
        }
    }

    /**
     * Fields shared by procedure and prepared statement result columns; null strings become empty.
     */
    private void writeColumn(OtdSeed s, ResultSetColumn c) {
        s.addOtdSeedInfo("Name", nz(c.getName()));
        s.addOtdSeedInfo("JavaType", nz(c.getJavaType()));
        s.addOtdSeedInfo("SqlType", nz(c.getSqlType()));
        s.addOtdSeedInfo("OrdinalPosition", Integer.valueOf(c.getOrdinalPosition()));
        s.addOtdSeedInfo("NumericPrecision", Integer.valueOf(c.getNumericPrecision()));
        s.addOtdSeedInfo("NumericScale", Integer.valueOf(c.getNumericScale()));
        s.addOtdSeedInfo("IsNullable", Boolean.valueOf(c.getIsNullable()));
    }

    /**
     * Builds a fresh grove that replaces the container's grove, drawing ids from nextId.
     */
    private void buildGrove(String otdName, List<Table> tables, List<Procedure> procs, List<PrepStmt> stmts) {
        String javaName = Utils.toJavaName(otdName);
        Map treeIds = memento == null ? null : memento.getTreeIDMap();
        nextId = 1;
        // Starts above the largest kept id: with kept ids 1, 7 and 3, nextId becomes 8. Each id
        // must be a decimal string, or parseInt throws NumberFormatException.
        if (treeIds != null) {
            for (Object id : treeIds.values()) {
                nextId = Math.max(nextId, Integer.parseInt((String) id) + 1);
            }
        }
        // The top tree keeps its id only when the map holds one under the OTD name; on a build
        // with no memento it takes "1".
        String topId = treeIds != null && treeIds.get(otdName) != null ? (String) treeIds.get(otdName) : newId();
        OtdTree top = new OtdTree(topId, otdName, javaName);
        top.setJavaType(javaName);
        for (Table t : tables) {
            OtdTree tree = tree(t.getName(), t.getJavaName());
            for (TableColumn c : t.getColumns()) {
                // Only selected columns become leaves, and a nullable column's leaf is optional.
                if (c.getIsSelected()) {
                    OtdWood leaf = leaf(c.getName(), c.getJavaType(), OtdWood.ACCESS_READ | OtdWood.ACCESS_WRITE);
                    leaf.setOptional(c.getIsNullable());
                    tree.addChild(leaf);
                }
            }
            tree.addFlower(flower("select", "void", "where"));
            tree.addFlower(flower("next", "boolean", null));
            // The check is exact and case-sensitive, so views and any other type get only select
            // and next.
            if ("TABLE".equals(t.getType())) {
                tree.addFlower(flower("insert", "void", null));
                tree.addFlower(flower("update", "void", "where"));
                tree.addFlower(flower("delete", "void", "where"));
            }
            top.addChild(tree);
        }
        for (Procedure p : procs) {
            OtdTree tree = tree(p.getName(), p.getJavaName());
            for (Parameter prm : p.getParameters()) {
                String kind = prm.getParamType();
                // IN gives write only, INOUT gives read and write, and OUT, RETURN or any other
                // value, null included, gives read only.
                int access = "IN".equals(kind) ? OtdWood.ACCESS_WRITE
                        : "INOUT".equals(kind) ? OtdWood.ACCESS_READ | OtdWood.ACCESS_WRITE : OtdWood.ACCESS_READ;
                // Every '@' is removed before leaf applies Utils.toJavaName, e.g. "@Id" becomes
                // the leaf name "Id".
                tree.addChild(leaf(prm.getName().replace("@", ""), prm.getJavaType(), access));
            }
            for (ResultSetColumns rs : p.getResultSetColumns()) {
                // The branch takes its id before its column leaves, so ids run in tree order.
                OtdBranch branch = new OtdBranch(OtdWood.BRANCH, newId(), rs.getName(), Utils.toJavaName(rs.getName()));
                branch.setRepeated(true);
                for (ResultSetColumn c : rs.getColumns()) {
                    branch.addChild(leaf(c.getName(), c.getJavaType(), OtdWood.ACCESS_READ));
                }
                tree.addChild(branch);
            }
            tree.addFlower(flower("execute", "void", null));
            top.addChild(tree);
        }
        for (PrepStmt p : stmts) {
            OtdTree tree = tree(p.getName(), p.getJavaName());
            for (Parameter prm : p.getParameters()) {
                // Parameters keep their names here, '@' included, unlike procedure parameters.
                tree.addChild(leaf(prm.getName(), prm.getJavaType(), OtdWood.ACCESS_WRITE));
            }
            for (ResultSetColumn c : p.getResultSetColumns()) {
                // The column's label names the leaf unless it is empty, in which case the column
                // name does.
                tree.addChild(leaf(c.getLabel().isEmpty() ? c.getName() : c.getLabel(), c.getJavaType(), OtdWood.ACCESS_READ));
            }
            tree.addFlower(flower("execute", "void", null));
            tree.addFlower(flower("next", "boolean", null));
            top.addChild(tree);
        }
        OtdGrove grove = new OtdGrove(javaName);
        grove.addTree(top);
        container.setOtdGrove(grove);
        // With the Java name MyOtd, for example, the package becomes otd.myotd.
        container.setPackageName("otd." + javaName.toLowerCase());
    }

    /**
     * Each tree takes a new id and uses its Java name as its Java type as well.
     */
    private OtdTree tree(String name, String javaName) {
        OtdTree tree = new OtdTree(newId(), name, javaName);
        tree.setJavaType(javaName);
        return tree;
    }

    /**
     * A leaf's Java name always comes from Utils.toJavaName of its display name.
     */
    private OtdWood leaf(String name, String javaType, int access) {
        OtdWood leaf = new OtdWood(OtdWood.LEAF, newId(), name, Utils.toJavaName(name));
        leaf.setJavaType(javaType);
        leaf.setAccess(access);
        return leaf;
    }

    /**
     * The optional petal is a single String parameter, and every flower declares SQLException.
     */
    private OtdFlower flower(String javaName, String returnType, String stringPetal) {
        OtdFlower f = new OtdFlower(newId(), javaName, returnType);
        if (stringPetal != null) {
            f.addPetal(new OtdPetal(stringPetal, "java.lang.String"));
        }
        f.addThorn(new OtdThorn("SQLException", "java.sql.SQLException"));
        return f;
    }

    private String newId() {
        // Returns the counter and then advances it: with nextId 5, the id is "5" and nextId
        // becomes 6.
        return String.valueOf(nextId++);
    }

    /**
     * The chosen objects in key order. An object the memento knows (same key) keeps the Java name
     * it had; Java names are made unique by a number suffix.
     */
    private static <T> List<T> sorted(Map chosen, Hashtable known) {
        List<T> list = new ArrayList<>();
        if (chosen == null) {
            return list;
        }
        List<String> javaNames = new ArrayList<>();
        // The TreeMap copy orders entries by key, so the keys must be mutually comparable; the
        // chosen map itself is not reordered.
        for (Map.Entry<Object, Object> entry : new TreeMap<Object, Object>(chosen).entrySet()) {
            Object o = entry.getValue();
            // The known object is looked up by the same key, and when found its Java name wins
            // over the chosen object's.
            Object old = known == null ? null : known.get(entry.getKey());
            String javaName = javaName(old != null ? old : o);
            String unique = javaName;
            // Suffixes count from 2 and are matched case-sensitively: Emp, Emp, Emp2 become Emp,
            // Emp2 and Emp22, since Emp2 is already taken when the third arrives.
            for (int n = 2; javaNames.contains(unique); n++) {
                unique = javaName + n;
            }
            javaNames.add(unique);
            // The final name is written onto the chosen object itself, so the seeds and trees
            // written later use it.
            setJavaName(o, unique);
            list.add((T) o);
        }
        return list;
    }

    private static String javaName(Object o) {
        // Any object that is not a Table or Procedure is cast to PrepStmt.
        return o instanceof Table ? ((Table) o).getJavaName()
                : o instanceof Procedure ? ((Procedure) o).getJavaName() : ((PrepStmt) o).getJavaName();
    }

    private static void setJavaName(Object o, String javaName) {
        if (o instanceof Table) {
            ((Table) o).setJavaName(javaName);
        } else if (o instanceof Procedure) {
            ((Procedure) o).setJavaName(javaName);
        } else {
            ((PrepStmt) o).setJavaName(javaName);
        }
    }

    private static List nonNull(List list) {
        // Returns a new list without null elements, in the same order, and leaves the input list
        // as it is.
        List out = new ArrayList();
        for (Object o : list) {
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    private static OtdSeed seed(OtdOrigin origin, String name) {
        // Creates the seed and adds it to the origin in one step, so every seed the builder writes
        // lands in the origin.
        OtdSeed s = new OtdSeed(name);
        origin.addOtdSeed(s);
        return s;
    }

    private String str(String key) {
        // A missing property yields an empty string; a value that is not a String fails the cast.
        return nz((String) spec.getProperty(key));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
