/*
 * Rebuilds a database object description from a saved OTD. analyze first records each grove tree's
 * name and ID, then reads named seeds from the OTD origin to restore the connection settings and
 * the tables, procedures and prepared statements. Child seeds are found by joining the parent
 * seed's name with a 1-based index, and each loop count comes from an info entry on the parent
 * seed. Every value goes through one of four typed helpers that log a warning and return a default
 * when the info entry is absent. The restored state is exposed through plain getters and setters,
 * which callers can also use to fill or replace it directly.
 */
package com.cyvonor.sqlserver.builder;

import com.cyvonor.eways.utils.ScEncrypt;
import com.cyvonor.otd.forest.OtdGrove;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdNameValueType;
import com.cyvonor.otd.forest.OtdOrigin;
import com.cyvonor.otd.forest.OtdSeed;
import com.cyvonor.otd.forest.OtdTree;
import com.cyvonor.otd.forest.OtdWoodList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

public class Memento {
    /**
     * Each instance gets a logger named with a fixed prefix and the runtime class name, so
     * subclasses log under their own names.
     */
    private Logger logger = Logger.getLogger("STC.eWay.DB.Sqlserver." + getClass().getName());

    OtdMetaContainer meta = null;
    /**
     * analyze sets this field, and every private reader below looks up seeds in it. Those readers
     * therefore depend on analyze having set it first.
     */
    OtdOrigin        origin = null;

    private String mDriverDispName = "";
    private String mDriver    = "";
    private String mURL       = "";
    private String mHostName = "";
    private String mPortID = "";
    private String mDatabase = "";
    private String mUserName   = "";
    private String mPassword   = "";
    /**
     * These three flags start false. They become true only when the matching count on the
     * ObjectInfo seed is above zero, even if none of the numbered seeds exist. Nothing in this
     * class sets them back to false.
     */
    private boolean mTablesviewsSelected = false;
    private boolean mProceduresSelected = false;
    private boolean mPrepstmtsSelected = false;

    /**
     * Maps each tree name to its ID. Entries build up across repeated analyze calls because the
     * map is never cleared, and a tree name seen again overwrites the earlier ID.
     */
    private final HashMap mTreeIDs         = new HashMap();// contains tree names and IDs
    /**
     * Keyed by the value Utils.getKey builds from catalog, schema, name and type. A later table
     * with the same four values replaces the earlier one.
     */
    private Hashtable mTables = new Hashtable(); //holds all the data for the tables
    private Hashtable mProcedures = new Hashtable(); //holds all the data for the procedures
    /**
     * Unlike tables and procedures, prepared statements are keyed by their name alone.
     */
    private Hashtable mPrepStmts = new Hashtable(); //holds all the data for the prepared statements

    private String mOtdName = "";
    private String mOtdJavaName = "";
    private String mDBType = "";
    private boolean mUseFullTableName = false;
    private boolean mUseFullProcedureName = false;

  /**
    * Analyzes given OTD.
    *
    * @param    meta   the meta to analyze
    */
    public void analyze(final OtdMetaContainer meta) throws NullPointerException {
        // Fails fast on a null container. A missing grove or tree list, by contrast, is skipped
        // silently.
        if (meta == null) {
            throw new NullPointerException("no OTD");
        }
        OtdGrove grove = meta.getOtdGrove();
        if (grove!=null) {
            OtdWoodList trees = grove.getTrees();
            if (trees!=null) {
                Iterator iter = trees.iterator();
                while (iter.hasNext()) {
                    OtdTree t = (OtdTree)iter.next();
                    mTreeIDs.put(t.getName(), t.getId());
                }
            }
        }
        // origin must be assigned before the next two calls. Both return early when it is null, so
        // an OTD without an origin leaves every field at its current value.
        origin = meta.getOtdOrigin();
        OtdSeed objectInfoSeed = getOriginObjectInfo();
        // Connection settings are read whether or not the ObjectInfo seed exists. The three object
        // lists are only filled when it does.
        getConnectionInfo();
        if (null != objectInfoSeed) {
            getTablesInfo(objectInfoSeed);
            getProceduresInfo(objectInfoSeed);
            getPrepStmtsInfo(objectInfoSeed);
        }
    }


    public Map getTreeIDMap() { return mTreeIDs; }

    /**
     * A null argument is replaced by an empty table, so getTables never returns null. A non-null
     * table is kept as given, and a later analyze call adds entries to that same table.
     */
    public void setTables(Hashtable tables) {
      mTables = tables;
      if (mTables == null) mTables = new Hashtable();
    }

    public Hashtable getTables() { return mTables;    }

    /**
     * Same rule as setTables: a null argument becomes an empty table, so getProcedures never
     * returns null.
     */
    public void setProcedures(Hashtable procedures) {
      mProcedures = procedures;
      if (mProcedures == null) mProcedures = new Hashtable();
    }

    public Hashtable getProcedures() { return mProcedures;    }

    /**
     * Same rule as setTables: a null argument becomes an empty table, so getPrepStmts never
     * returns null.
     */
    public void setPrepStmts(Hashtable prepstmts) {
      mPrepStmts = prepstmts;
      if (mPrepStmts == null) mPrepStmts = new Hashtable();
    }

    public Hashtable getPrepStmts() { return mPrepStmts;    }

    public void setOtdName (String name) { mOtdName = name; }

    public String getOtdName () { return mOtdName; }

    public void setDBType (String type) { mDBType = type; }

    public String getDBType () { return mDBType; }

    public void setUseFullTableName (boolean flag) { mUseFullTableName = flag; }

    public boolean getUseFullTableName () { return mUseFullTableName; }

    public void setUseFullProcedureName (boolean flag) { mUseFullProcedureName = flag; }

    public boolean getUseFullProcedureName () { return mUseFullProcedureName; }

    public void setDriverDisplayName(String name) {mDriverDispName = name;}

    public String getDriverDisplayName() {return mDriverDispName;}

    public void setDriver(String name) {mDriver = name;}

    public String getDriver() {return mDriver;}

    public void setURL(String URL) {mURL = URL;}

    public String getURL() {return mURL;}

    public void setHostName (String host) {mHostName = host;}

    public String getHostName () {return mHostName;}

    public void setPortID (String id) {mPortID = id;}

    public String getPortID () {return mPortID;}

    public void setDatabase (String db) {mDatabase = db;}

    public String getDatabase () {return mDatabase;}

    public void setUserName(String user) {mUserName = user;}

    public String getUserName() {return mUserName;}

    public void setPassword(String pw) {mPassword = pw;}

    public String getPassword() {return mPassword;}

    public boolean getTablesviewsSelected() {return mTablesviewsSelected;}

    public boolean getProceduresSelected() {return mProceduresSelected;}

    public boolean getPrepstmtsSelected() {return mPrepstmtsSelected;}

    /**
     * Returns the "ObjectInfo" seed, or null when the origin or the seed is missing. On the way it
     * copies the OTD name, Java name, database type and the two full-name flags into fields. Any
     * absent entry falls back to "" or false and logs a warning.
     */
    private OtdSeed getOriginObjectInfo() {
      OtdSeed objInfoSeed = null;
      if (null == origin) return objInfoSeed;

      objInfoSeed = origin.getOtdSeed("ObjectInfo");
	  if(null != objInfoSeed) {
		  mOtdName = getOtdSeedInfoString("getOriginalObjectInfo()", objInfoSeed, "OtdName");
          mOtdJavaName = getOtdSeedInfoString("getOriginalObjectInfo()", objInfoSeed, "OtdJavaName");
          mDBType = getOtdSeedInfoString("getOriginalObjectInfo()", objInfoSeed, "DbType");
          mUseFullTableName = getOtdSeedInfoBoolean("getOriginalObjectInfo()", objInfoSeed, "UseFullTableName");
          mUseFullProcedureName = getOtdSeedInfoBoolean("getOriginalObjectInfo()", objInfoSeed, "UseFullProcedureName");
      }
      return objInfoSeed;
    }

    private void getConnectionInfo() {
        String passwordValue;
        if (null == origin) return;
        // Without a "ConnectionInfo" seed, every connection field keeps its previous value.
        OtdSeed connectSeed = origin.getOtdSeed("ConnectionInfo");
        if (null != connectSeed) {
            mDriverDispName = getOtdSeedInfoString("getConnectionInfo()", connectSeed, "DriverDisplayName");
            mDriver = getOtdSeedInfoString("getConnectionInfo()", connectSeed, "Driver");
            mURL  = getOtdSeedInfoString("getConnectionInfo()", connectSeed, "URL");
            // The user name has to be read before the password, because the stored password is
            // decrypted with the user name as an input.
            mUserName = getOtdSeedInfoString("getConnectionInfo()", connectSeed, "UserName");
            passwordValue = getOtdSeedInfoString("getConnectionInfo()", connectSeed, "Password");
            // An empty or absent password skips decryption, so mPassword keeps whatever value it
            // had before.
            if ((null != passwordValue) && (!passwordValue.equals(""))) {
                try {
                    mPassword = ScEncrypt.decrypt(mUserName, passwordValue);
                }  catch(Exception e) {
                    logger.warning("Problem with decrypting password.");
                }
            }
            // Parse URL. An empty URL leaves host, port and database empty.
            if (mURL.length() == 0) return;
            int start = mURL.indexOf("//");
            String curStr = mURL.substring(start + 2);
            int end = curStr.indexOf(':');
            // The host is set only when "//" appears after index 0 and a ':' follows it. Otherwise
            // mHostName keeps its previous value.
            if ((start > 0) && (end > 0)) mHostName = curStr.substring(0, end);
            start = end;
            curStr = curStr.substring(start + 1);
            end = curStr.indexOf(';');
            // Here start holds the previous ':' position, so the port is set only when a host was
            // found and a ';' follows.
            if ((start > 0) && (end > 0)) mPortID = curStr.substring(0, end);
            start = end;
            curStr = curStr.substring(start + 1);
            // The database name is taken only when the remainder starts exactly with
            // "DatabaseName=". It is everything after the first '='.
            if (curStr.startsWith("DatabaseName=")) {
                start = curStr.indexOf("=") + 1;
                end = curStr.length();
                if ((start > 0) && (end > 0)) mDatabase = curStr.substring(start, end);
            }
        }
    }

    /**
     * Reads "NumTables" from the ObjectInfo seed and loads seeds "Table1" to "TableN" into
     * mTables. Each table gets its columns, indexes, primary-key columns and foreign-key columns
     * from child seeds named with the table's seed name as prefix.
     */
    private void getTablesInfo(OtdSeed objectInfoSeed) {
      if ((null == origin) && (null == objectInfoSeed)) return;
      OtdNameValueType valueType = objectInfoSeed.getOtdSeedInfo("NumTables");
      if (null != valueType) {
          // The count must be stored as an Integer; any other type makes this cast throw.
          int tableCnts = ((Integer)valueType.getValue()).intValue();
          for (int tIndex = 1; tIndex <= tableCnts; tIndex++) {
            String tSeedName = "Table" + String.valueOf(tIndex);
            OtdSeed tableSeed = origin.getOtdSeed(tSeedName);
            // A numbered table seed that is missing is skipped, so mTables can end up with fewer
            // entries than the count.
            if (null != tableSeed) {
                String name = getOtdSeedInfoString("getTablesInfo()", tableSeed, "Name");
                String javaName = getOtdSeedInfoString("getTablesInfo()", tableSeed, "JavaName");
                String schema = getOtdSeedInfoString("getTablesInfo()", tableSeed, "Schema");
                String catalog = getOtdSeedInfoString("getTablesInfo()", tableSeed, "Catalog");
                String type = getOtdSeedInfoString("getTablesInfo()", tableSeed, "Type");
                Table t = new Table (name, javaName, catalog, schema, type);
                t.setColumns(getTableColumnsInfo(tSeedName, tableSeed));
                t.setIndexList(getTableIndexesInfo(tableSeed, tSeedName));
                t.setPrimaryKeyColumnList(getTablePKsInfo(tableSeed, tSeedName));
                t.setForeignKeyColumnList(getTableFKsInfo(tableSeed, tSeedName));
                String key = Utils.getKey(catalog, schema, name, type);
                mTables.put(key, t);
            }
          }
          // The flag reflects the stored count, not how many tables were actually found.
          if (tableCnts > 0) mTablesviewsSelected = true;
      }
    }

    /**
     * Returns the columns in seed order, or null when the table has no column seeds at all. A
     * missing column seed is skipped, so later columns shift down in the array.
     */
    private TableColumn[] getTableColumnsInfo(String tSeedName, OtdSeed tableSeed) {
        TableColumn[] columns = null;
        Vector v = new Vector ();
        if (null != tableSeed) {
            OtdNameValueType valueType = tableSeed.getOtdSeedInfo("NumColumns");
            if (null != valueType) {
                int colCnts = ((Integer)valueType.getValue()).intValue();
                for (int cIndex = 0; cIndex < colCnts; cIndex++) {
                    // Column seeds are named after the table seed: the third column of "Table2" is
                    // "Table2Col3".
                    String cSeedName = tSeedName + "Col" + String.valueOf(cIndex + 1);
                    OtdSeed colSeed = origin.getOtdSeed(cSeedName);
                    if (null != colSeed) {
                        TableColumn tCol = new TableColumn();
                        String name = getOtdSeedInfoString("getTableColumnsInfo()", colSeed, "Name");
                        tCol.setName(name);
                        String javaType = getOtdSeedInfoString("getTableColumnsInfo()", colSeed, "JavaType");
                        tCol.setJavaType(javaType);
                        String sqlType = getOtdSeedInfoString("getTableColumnsInfo()", colSeed, "SqlType");
                        tCol.setSqlType(sqlType);
                        int sqlTypeCode = getOtdSeedInfoInt("getTableColumnsInfo()", colSeed, "SqlTypeCode");
                        tCol.setSqlTypeCode(sqlTypeCode);
                        boolean isNullable = getOtdSeedInfoBoolean("getTableColumnsInfo()", colSeed, "IsNullable");
                        tCol.setIsNullable(isNullable);
                        boolean isSelected = getOtdSeedInfoBoolean("getTableColumnsInfo()", colSeed, "IsSelected");
                        tCol.setIsSelected(isSelected);
                        boolean isPrimaryKey = getOtdSeedInfoBoolean("getTableColumnsInfo()", colSeed, "IsPrimaryKey");
                        tCol.setIsPrimaryKey(isPrimaryKey);
                        boolean isForeignKey = getOtdSeedInfoBoolean("getTableColumnsInfo()", colSeed, "IsForeignKey");
                        tCol.setIsForeignKey(isForeignKey);
                        int ordinalPosition = getOtdSeedInfoInt("getTableColumnsInfo()", colSeed, "OrdinalPosition");
                        tCol.setOrdinalPosition(ordinalPosition);
                        int numericPrecision = getOtdSeedInfoInt("getTableColumnsInfo()", colSeed, "NumericPrecision");
                        tCol.setNumericPrecision(numericPrecision);
                        int numericScale = getOtdSeedInfoInt("getTableColumnsInfo()", colSeed, "NumericScale");
                        tCol.setNumericScale(numericScale);
                        int numericRadix = getOtdSeedInfoInt("getTableColumnsInfo()", colSeed, "NumericRadix");
                        tCol.setNumericRadix(numericRadix);
                        String defaultValue = getOtdSeedInfoString("getTableColumnsInfo()", colSeed, "Default");
                        tCol.setDefaultValue(defaultValue);
                        v.add(tCol);
                    }
                }
            }
            // Callers get null rather than an empty array when no column seed was found.
            if (v.size() > 0) {
                columns = new TableColumn[v.size()];
                v.copyInto(columns);
            }
        }
        return columns;
    }

    /**
     * Returns the shared immutable empty list when "NumIndexes" is absent, and a new list when it
     * is present, which is empty for a count of zero.
     */
    private List getTableIndexesInfo(OtdSeed tableSeed, String seedPrefix) {
        List indices = Collections.EMPTY_LIST;
        OtdNameValueType valueType = tableSeed.getOtdSeedInfo("NumIndexes");
        if (null != valueType) {
            int idxCnts = ((Integer)valueType.getValue()).intValue();
            indices = new ArrayList ();
            for (int i = 1; i <= idxCnts; i++) {
                // A missing index seed adds a null element, so element i-1 always corresponds to
                // seed "Index" + i.
                indices.add(getTableIndexInfo(seedPrefix, i));
            }
        }
        return indices;
    }

    /**
     * Reads seed prefix + "Index" + id, for example "Table1Index2". The type and ordinal position
     * are narrowed to short by getOtdSeedInfoShort.
     */
    private IndexColumn getTableIndexInfo(String seedPrefix, int indexId) {
        IndexColumn idx = null;
        String seedName = seedPrefix + "Index" + String.valueOf(indexId);
        OtdSeed seed = origin.getOtdSeed(seedName);
        if (null != seed) {
            String colName = getOtdSeedInfoString("getTableIndexInfo()", seed, "ColumnName");
            String name = getOtdSeedInfoString("getTableIndexInfo()", seed, "Name");
            boolean isUnique = getOtdSeedInfoBoolean("getTableIndexInfo()", seed, "IsUnique");
            short type = getOtdSeedInfoShort("getTableIndexInfo()", seed, "Type");
            short ordinalPosition = getOtdSeedInfoShort("getTableIndexInfo()", seed, "OrdinalPosition");
            int cardinality = getOtdSeedInfoInt("getTableIndexInfo()", seed, "Cardinality");
            String sortOrder = getOtdSeedInfoString("getTableIndexInfo()", seed, "SortOrder");
            idx = new IndexColumn(colName, name, type, ordinalPosition, isUnique, sortOrder, cardinality);
        }
        return idx;
    }

    /**
     * Built the same way as getTableIndexesInfo, from the "NumPKColumns" count. A missing seed
     * leaves a null element in the list.
     */
    private List getTablePKsInfo(OtdSeed tableSeed, String seedPrefix) {
        List pkColumns = Collections.EMPTY_LIST;
        OtdNameValueType valueType = tableSeed.getOtdSeedInfo("NumPKColumns");
        if (null != valueType) {
            int pkCnts = ((Integer)valueType.getValue()).intValue();
            pkColumns = new ArrayList ();
            for (int i = 1; i <= pkCnts; i++) {
                pkColumns.add(getTablePKInfo(seedPrefix, i));
            }
        }
        return pkColumns;
    }

    private KeyColumn getTablePKInfo(String seedPrefix, int columnId) {
        KeyColumn kCol = null;
        // For example, "Table1" with id 2 gives "Table1PKCol2".
        String seedName = seedPrefix + "PK" + "Col" + String.valueOf(columnId);
        OtdSeed seed = origin.getOtdSeed(seedName);
        if (null != seed) {
            String name = getOtdSeedInfoString("getTablePKInfo()", seed, "Name");
            String colName = getOtdSeedInfoString("getTablePKInfo()", seed, "ColumnName");
            String sequence = getOtdSeedInfoString("getTablePKInfo()", seed, "ColumnSequence");
            // The sequence is stored as text and parsed here. An absent entry returns "", which
            // makes parseInt throw NumberFormatException, and that exception leaves analyze
            // uncaught.
            kCol = new KeyColumn(name, colName, Integer.parseInt(sequence));
        }
        return kCol;
    }

    /**
     * Built the same way as getTablePKsInfo, from the "NumFKColumns" count. Elements are
     * ForeignKeyColumn or null.
     */
    private List getTableFKsInfo(OtdSeed tableSeed, String seedPrefix) {
        List fkColumns = Collections.EMPTY_LIST;
        OtdNameValueType valueType = tableSeed.getOtdSeedInfo("NumFKColumns");
        if (null != valueType) {
            int fkCnts = ((Integer)valueType.getValue()).intValue();
            fkColumns = new ArrayList ();
            for (int i = 1; i <= fkCnts; i++) {
                fkColumns.add(getTableFKInfo(seedPrefix, i));
            }
        }
        return fkColumns;
    }

    private ForeignKeyColumn getTableFKInfo(String seedPrefix, int columnId) {
        ForeignKeyColumn fKeyCol = null;
        // For example, "Table1" with id 1 gives "Table1FKCol1".
        String seedName = seedPrefix + "FK" + "Col" + String.valueOf(columnId);
        OtdSeed seed = origin.getOtdSeed(seedName);
        if (null != seed) {
            String colName = getOtdSeedInfoString("getTableFKInfo()", seed, "ColumnName");
            String name = getOtdSeedInfoString("getTableFKInfo()", seed, "Name");
            String sequence = getOtdSeedInfoString("getTableFKInfo()", seed, "ColumnSequence");
            String pkName = getOtdSeedInfoString("getTableFKInfo()", seed, "PKName");
            String pkColName = getOtdSeedInfoString("getTableFKInfo()", seed, "PKColumnName");
            String pkTableName = getOtdSeedInfoString("getTableFKInfo()", seed, "PKTableName");
            String pkSchemaName = getOtdSeedInfoString("getTableFKInfo()", seed, "PKSchemaName");
            String pkCatalogName = getOtdSeedInfoString("getTableFKInfo()", seed, "PKCatalogName");
            short pkUpdateRule = getOtdSeedInfoShort("getTableFKInfo()", seed, "UpdateRule");
            short pkDeleteRule = getOtdSeedInfoShort("getTableFKInfo()", seed, "DeleteRule");
            short pkDeferrability = getOtdSeedInfoShort("getTableFKInfo()", seed, "Deferrability");
            // As in getTablePKInfo, the text sequence is parsed, here with Short.parseShort, so an
            // empty or out-of-range value throws NumberFormatException.
            fKeyCol = new ForeignKeyColumn(name,
                                           colName,
                                           pkName,
                                           pkColName,
                                           pkTableName,
                                           pkSchemaName,
                                           pkCatalogName,
                                           Short.parseShort(sequence),
                                           pkUpdateRule,
                                           pkDeleteRule,
                                           pkDeferrability);
        }
        return fKeyCol;
    }

    /**
     * Reads "NumProcedures" and loads seeds "Procedure1" to "ProcedureN" into mProcedures. Each
     * procedure gets its parameters and result sets from child seeds, and a missing seed is
     * skipped.
     */
    private void getProceduresInfo(OtdSeed objectInfoSeed) {
      String name,schema,catalog,javaName,type;
      boolean hasReturn;
      if ((null == origin) && (null == objectInfoSeed)) return;
      OtdNameValueType valueType = objectInfoSeed.getOtdSeedInfo("NumProcedures");
      if (null != valueType) {
          int procCnts = ((Integer)valueType.getValue()).intValue();
          for (int pIndex = 1; pIndex <= procCnts; pIndex++) {
            String pSeedName = "Procedure" + String.valueOf(pIndex);
            OtdSeed procedureSeed = origin.getOtdSeed(pSeedName);
            if (null != procedureSeed) {
                name = getOtdSeedInfoString("getProceduresInfo()", procedureSeed, "Name");
                schema = getOtdSeedInfoString("getProceduresInfo()", procedureSeed, "Schema");
                catalog = getOtdSeedInfoString("getProceduresInfo()", procedureSeed, "Catalog");
                javaName = getOtdSeedInfoString("getProceduresInfo()", procedureSeed, "JavaName");
                type = getOtdSeedInfoString("getProceduresInfo()", procedureSeed, "Type");
                hasReturn = getOtdSeedInfoBoolean("getProceduresInfo()", procedureSeed, "HasReturn");
                Procedure p = new Procedure(name, javaName, catalog, schema, type);
                p.setHasReturn(hasReturn);
                p.setParameters(getParametersInfo(pSeedName, procedureSeed));
                // The 1-based procedure index is passed along because the result-set column seed
                // names are rebuilt from it.
                p.setResultSetColumns(getProcedureResultSetInfo(pSeedName, procedureSeed, pIndex));
                // Procedures sharing catalog, schema, name and type collapse to one entry; the
                // last one read wins.
                String key = Utils.getKey(catalog, schema, name, type);
                mProcedures.put (key, p);
            }
          }
          if (procCnts > 0) mProceduresSelected = true;
      }
    }

    /**
     * Used for both procedures and prepared statements. It reads seed name + "Param" + i for i
     * from 1 to "NumParameters", skipping missing seeds, and returns null when none were found.
     */
    private Parameter[] getParametersInfo(String seedName, OtdSeed seed) {
        Parameter[] parameters = null;
        Vector v = new Vector ();
        if (null != seed) {
            OtdNameValueType valueType = seed.getOtdSeedInfo("NumParameters");
            if (null != valueType) {
                int paramCnts = ((Integer)valueType.getValue()).intValue();
                for (int pIndex = 0; pIndex < paramCnts; pIndex++) {
                    // For example, the second parameter of "Procedure1" is "Procedure1Param2".
                    String pSeedName = seedName + "Param" + String.valueOf(pIndex + 1);
                    OtdSeed pSeed = origin.getOtdSeed(pSeedName);
                    if (null != pSeed) {
                        Parameter param = new Parameter();
                        String name = getOtdSeedInfoString("getParametersInfo()", pSeed, "Name");
                        param.setName(name);
                        String javaType = getOtdSeedInfoString("getParametersInfo()", pSeed, "JavaType");
                        param.setJavaType(javaType);
                        String sqlType = getOtdSeedInfoString("getParametersInfo()", pSeed, "SqlType");
                        param.setSqlType(sqlType);
                        String paramType = getOtdSeedInfoString("getParametersInfo()", pSeed, "ParamType");
                        param.setParamType(paramType);
                        int ordinalPosition = getOtdSeedInfoInt("getParametersInfo()", pSeed, "OrdinalPosition");
                        param.setOrdinalPosition(ordinalPosition);
                        int precision = getOtdSeedInfoInt("getParametersInfo()", pSeed, "NumericPrecision");
                        param.setNumericPrecision(precision);
                        int scale = getOtdSeedInfoInt("getParametersInfo()", pSeed, "NumericScale");
                        param.setNumericScale(scale);
                        boolean isNullable = getOtdSeedInfoBoolean("getParametersInfo()", pSeed, "IsNullable");
                        param.setIsNullable(isNullable);
                        v.add(param);
                    }
                }
            }
            if (v.size() > 0) {
                parameters = new Parameter[v.size()];
                v.copyInto(parameters);
            }
        }
        return parameters;
    }

    /**
     * Each of the "NumResultSetColumns" entries on the procedure seed is read as a whole result
     * set with its own columns. An absent count becomes 0, so the list is empty but never null.
     */
    private ArrayList getProcedureResultSetInfo(String pSeedName, OtdSeed procSeed, int procIndex) {
        ArrayList resultsets = new ArrayList();
        if (null != procSeed) {
            int numResultsets = getOtdSeedInfoInt("getProcedureResultSetInfo()", procSeed, "NumResultSetColumns");
            for (int rsIndex = 0; rsIndex < numResultsets; rsIndex++) {
                // For example, the first result set of "Procedure2" is "Procedure2$ResultSets1".
                String rsSeedName = pSeedName + "$ResultSets" + String.valueOf(rsIndex + 1);
                OtdSeed rsSeed = origin.getOtdSeed(rsSeedName);
                if (null != rsSeed) {
                    ResultSetColumns rs = new ResultSetColumns();
                    String name = getOtdSeedInfoString("getProcedureResultSetInfo()", rsSeed, "Name");
                    rs.setName(name);
                    rs.setColumns(getProcResultSetColumnsInfo(rsSeedName, rsSeed, (rsIndex + 1), procIndex));
                    resultsets.add(rs);
                }
            }
        }
        return resultsets;
    }

    /**
     * The column count comes from the result-set seed's "NumParameters" entry. The columns are
     * returned in seed order as a list that is never null, with missing column seeds skipped.
     */
    private ArrayList getProcResultSetColumnsInfo(String seedName, OtdSeed seed, int rsIndex, int procIndex) {
        ArrayList cols = new ArrayList();
        if (null != seed) {
            OtdNameValueType valueType = seed.getOtdSeedInfo("NumParameters");
            if (null != valueType) {
                int colCnts = ((Integer)valueType.getValue()).intValue();
                for (int cIndex = 0; cIndex < colCnts; cIndex++) {
                    // For procedure 2, result set 1 and column 3, this builds
                    // "Procedure2$ResultSets1$Column_3". That is the same prefix as seedName,
                    // rebuilt from the two indexes.
                    String rsColSeedName = "Procedure" + procIndex + "$ResultSets" + rsIndex + "$Column_" + String.valueOf(cIndex + 1);
                    // This reuses the seed parameter. That is harmless because the loop count was
                    // already read from the result-set seed before the loop.
                    seed = origin.getOtdSeed(rsColSeedName);
                    if (null != seed) {
                        ResultSetColumn rs = new ResultSetColumn();
                        String name = getOtdSeedInfoString("getProcResultSetColumnsInfo()", seed, "Name");
                        rs.setName(name);
                        String label = getOtdSeedInfoString("getProcResultSetColumnsInfo()", seed, "Label");
                        rs.setLabel(label);
                        // An empty or absent label falls back to the column name, so each column
                        // always has a label to show.
                        if ((null == label) || (label.equals("")))rs.setLabel(name);
                        String javaType = getOtdSeedInfoString("getProcResultSetColumnsInfo()", seed, "JavaType");
                        rs.setJavaType(javaType);
                        String sqlType = getOtdSeedInfoString("getProcResultSetColumnsInfo()", seed, "SqlType");
                        rs.setSqlType(sqlType);
                        int ordinalPosition = getOtdSeedInfoInt("getProcResultSetColumnsInfo()", seed, "OrdinalPosition");
                        rs.setOrdinalPosition(ordinalPosition);
                        int precision = getOtdSeedInfoInt("getProcResultSetColumnsInfo()", seed, "NumericPrecision");
                        rs.setNumericPrecision(precision);
                        int scale = getOtdSeedInfoInt("getProcResultSetColumnsInfo()", seed, "NumericScale");
                        rs.setNumericScale(scale);
                        boolean isNullable = getOtdSeedInfoBoolean("getProcResultSetColumnsInfo()", seed, "IsNullable");
                        rs.setIsNullable(isNullable);
                        cols.add(rs);
                    }
                }
            }
        }
        return cols;
    }

    /**
     * Reads "NumPreparedStmts" and loads seeds "PreparedStatement1" to "PreparedStatementN". It
     * shares getParametersInfo with procedures, but result columns come from a flat list with no
     * result-set level.
     */
    private void getPrepStmtsInfo(OtdSeed objectInfoSeed) {
        String name,schema,catalog,javaName,sqlTxt;
        if ((null == origin) && (null == objectInfoSeed)) return;
        OtdNameValueType valueType = objectInfoSeed.getOtdSeedInfo("NumPreparedStmts");
        if (null != valueType) {
            int prepCnts = ((Integer)valueType.getValue()).intValue();
            for (int pIndex = 1; pIndex <= prepCnts; pIndex++) {
                String pSeedName = "PreparedStatement" + String.valueOf(pIndex);
                OtdSeed prepStmtSeed = origin.getOtdSeed(pSeedName);
                if (null != prepStmtSeed) {
                    name = getOtdSeedInfoString("getPrepStmtsInfo()", prepStmtSeed, "Name");
                    schema = getOtdSeedInfoString("getPrepStmtsInfo()", prepStmtSeed, "Schema");
                    catalog = getOtdSeedInfoString("getPrepStmtsInfo()", prepStmtSeed, "Catalog");
                    javaName = getOtdSeedInfoString("getPrepStmtsInfo()", prepStmtSeed, "JavaName");
                    sqlTxt = getOtdSeedInfoString("getPrepStmtsInfo()", prepStmtSeed, "SqlText");
                    PrepStmt p = new PrepStmt(name, javaName, catalog, schema, sqlTxt);
                    p.setParameters(getParametersInfo(pSeedName, prepStmtSeed));
                    p.setResultSetColumns(getPrepStmtResultSetColumnsInfo(pSeedName, prepStmtSeed));
                    // Keyed by name only, so two statements with the same name in different
                    // schemas keep just the last one read.
                    mPrepStmts.put (name, p);
                }
            }
            if (prepCnts > 0) mPrepstmtsSelected = true;
        }
    }

    /**
     * Reads seed name + "$ResultsColumn" + i for i from 1 to "NumResultSetColumns", for example
     * "PreparedStatement1$ResultsColumn2". It returns null when none were found.
     */
    private ResultSetColumn[] getPrepStmtResultSetColumnsInfo(String seedName, OtdSeed seed) {
        ResultSetColumn[] resultSetColumns = null;
        Vector v = new Vector ();
        if (null != seed) {
            OtdNameValueType valueType = seed.getOtdSeedInfo("NumResultSetColumns");
            if (null != valueType) {
                int colCnts = ((Integer)valueType.getValue()).intValue();
                for (int cIndex = 0; cIndex < colCnts; cIndex++) {
                    String pSeedName = seedName + "$ResultsColumn" + String.valueOf(cIndex + 1);
                    OtdSeed pSeed = origin.getOtdSeed(pSeedName);
                    if (null != pSeed) {
                        ResultSetColumn rs = new ResultSetColumn();
                        String name = getOtdSeedInfoString("getPrepStmtResultSetColumnsInfo()", pSeed, "Name");
                        rs.setName(name);
                        String javaType = getOtdSeedInfoString("getPrepStmtResultSetColumnsInfo()", pSeed, "JavaType");
                        rs.setJavaType(javaType);
                        String sqlType = getOtdSeedInfoString("getPrepStmtResultSetColumnsInfo()", pSeed, "SqlType");
                        rs.setSqlType(sqlType);
                        int ordinalPosition = getOtdSeedInfoInt("getPrepStmtResultSetColumnsInfo()", pSeed, "OrdinalPosition");
                        rs.setOrdinalPosition(ordinalPosition);
                        int precision = getOtdSeedInfoInt("getPrepStmtResultSetColumnsInfo()", pSeed, "NumericPrecision");
                        rs.setNumericPrecision(precision);
                        int scale = getOtdSeedInfoInt("getPrepStmtResultSetColumnsInfo()", pSeed, "NumericScale");
                        rs.setNumericScale(scale);
                        boolean isNullable = getOtdSeedInfoBoolean("getPrepStmtResultSetColumnsInfo()", pSeed, "IsNullable");
                        rs.setIsNullable(isNullable);
                        v.add(rs);
                    }
                }
            }
            if (v.size() > 0) {
                resultSetColumns = new ResultSetColumn[v.size()];
                v.copyInto(resultSetColumns);
            }
        }
        return resultSetColumns;
    }

    /**
     * The four helpers share one pattern: look up the named info entry, log "<caller>: <name>
     * doesn't exist." when it is absent, and return a default. The default here is "".
     */
    private String getOtdSeedInfoString(String callerName, OtdSeed seed, String name) {
        String retVal = "";
        OtdNameValueType valueType = seed.getOtdSeedInfo(name);
        if (null == valueType) {
            logger.warning(callerName + ": " + name + " doesn't exist.");
        } else {
            // The stored value must be a String or null; any other type makes this cast throw
            // ClassCastException.
            retVal = (String)valueType.getValue();
        }
        return retVal;
    }

    /**
     * Returns false when the entry is absent. The stored value must be a Boolean.
     */
    private boolean getOtdSeedInfoBoolean(String callerName, OtdSeed seed, String name) {
        boolean retVal = false;
        OtdNameValueType valueType = seed.getOtdSeedInfo(name);
        if (null == valueType) {
            logger.warning(callerName + ": " + name + " doesn't exist.");
        } else {
            retVal = ((Boolean)valueType.getValue()).booleanValue();
        }
        return retVal;
    }

    /**
     * Returns 0 when the entry is absent. The stored value must be an Integer.
     */
    private int getOtdSeedInfoInt(String callerName, OtdSeed seed, String name) {
        int retVal = 0;
        OtdNameValueType valueType = seed.getOtdSeedInfo(name);
        if (null == valueType) {
            logger.warning(callerName + ": " + name + " doesn't exist.");
        } else {
            retVal = ((Integer)valueType.getValue()).intValue();
        }
        return retVal;
    }

    /**
     * Returns 0 when the entry is absent. The value is stored as an Integer and narrowed here.
     */
    private short getOtdSeedInfoShort(String callerName, OtdSeed seed, String name) {
        short retVal = 0;
        OtdNameValueType valueType = seed.getOtdSeedInfo(name);
        if (null == valueType) {
            logger.warning(callerName + ": " + name + " doesn't exist.");
        } else {
            // shortValue keeps only the low 16 bits, so a stored 70000 comes back as 4464 (70000 -
            // 65536).
            retVal = ((Integer)valueType.getValue()).shortValue();
        }
        return retVal;
    }

}
