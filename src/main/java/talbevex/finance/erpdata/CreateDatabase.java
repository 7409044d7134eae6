/*
 * Creates a database schema from a data dictionary held in the tables tbldef, flddef, refdef and
 * idxdef, and later brings existing tables into line with that dictionary. The static
 * createDatabase entry points first read the script sections through loadCreateDatabaseResource,
 * then drive an instance through createDatabase(String[]). That run creates the dictionary tables
 * when any is missing, loads dictionary rows with insertValuesFromReader, builds the application
 * tables with createDatabaseTableFromConfig, and then loads the remaining data sections.
 * modifyTableColumn compares flddef with the database's column metadata, drops columns the
 * dictionary lacks and adds columns the database lacks. The static dbProperties, loaded once at
 * class initialisation, supplies the type lists, type-name overrides and per-database flag strings
 * that every path reads. The instance setters must be called before createDatabase(String[]),
 * which uses progressPrompt without a null check.
 */
package talbevex.finance.erpdata;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.FileNameChooser;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.IProgressPrompt;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.PreprocessedTextReader;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

import sun.io.CharToByteConverter;

/**
 * Holds the per-run state for generating a schema: the target connection, the database-type key
 * used for property lookups, the createFlags bitmask, an optional buffer that echoes executed SQL,
 * a progress prompt, and a failure flag that the static driver reads afterwards.
 */
public
class CreateDatabase
{
    /**
     * All instance queries and DDL statements run on this connection; the constructor rejects
     * null, so methods dereference it without checks.
     */
    private
    Connection connection;
    
    /**
     * Prefix for dbProperties keys such as "<type>.DatabaseTypeId.<name>" and
     * "<type>.SetObjectAsSqlType."; while it is null, getSqlTypeName skips the property overrides
     * entirely.
     */
    private
    String databaseType;
    
    /**
     * Bitmask parsed in base 2 from the "<type>.CreateFlags" property, so "101" gives 5, which
     * sets bits 1 and 4. The code tests bits 1, 2, 4, 0x08, 0x20, 0x40, 0x100, 0x200 and 0x400 to
     * change nullability text, constraint names, money and decimal mapping, defaults, identity
     * columns, date text and keys.
     */
    private
    int createFlags;

    /**
     * When set, createDatabase(String[]) wraps each step in "#if _CREATESTEP&n" and "#endif"
     * lines, and createDatabaseTableFromConfig appends each CREATE statement followed by ';' and a
     * newline, so the captured script can be written out and replayed selectively.
     */
    private
    StringBuffer sqlOnCreateDatabase;

    /**
     * createDatabase(String[]) calls this prompt without checking for null, while the other
     * methods test it first; the static driver always sets a ProgressBar here.
     */
    IProgressPrompt progressPrompt;

    /**
     * Set by createDatabase(String[]) on any caught exception; the static createDatabase reads it
     * to skip both writing the SQL file and importing the sample data.
     */
    private
    boolean createFailed;

    /**
     * Parameter dialog for the interactive createDatabase(): driver, database type, URL, sample
     * import choice, script path, output path and a checkbox group whose combined value becomes
     * the CREATEMASK macro. Fields are prefilled from ErpdataConfig.currentConfig when a
     * configuration is loaded.
     */
    static
    class SeleParmDialog
        extends DialogPanel
    {
        JTextField fldDriver;
        JComboBox cbDatabaseType;
        JComboBox fldImpFile;
        JTextField fldURL;
        JTextFieldA fldScript;
        JTextFieldA fldOut;
        Vector groupCreateMask;
        JPanel createMaskPanel;
        
        SeleParmDialog()
        {
            fldDriver = new JTextField(30);
            cbDatabaseType = new JComboBox();
            fldImpFile = new JComboBox();
            fldURL = new JTextField(30);
            fldScript = new JTextFieldA(0, null);
            fldOut = new JTextFieldA(0, null);
            
            groupCreateMask = new Vector();
            createMaskPanel = createGridLayoutCheckBox
                (
                    groupCreateMask,
                    new String[]
                        {
                            "使用商品属性",
                        }
                );
            
            // Stays null if reading the sample names fails, in which case the import combo offers
            // only its first "none" entry.
            String sampleZipEntryNames[][] = null;
            try
            {
                sampleZipEntryNames = DataCopy.getSampleDataZipEntryNames();
            }
            catch (IOException ioe)
            {
            }
        
            // The script field gets a file chooser limited to text files; any failure while
            // setting it up is only logged, and the field remains usable as plain text.
            try
            {
                FileNameChooser fnc = new FileNameChooser();
                
                fnc.setFileFilter(FileNameLikeFileFilter.TxtFileNameLikeFileFilter);
                fldScript.setAidInputer(fnc);
                fldScript.setAidArrowType(1);
            }
            catch (Exception nume)
            {
                nume.printStackTrace(Message.out);
            }
            
            // The output field gets a save-mode chooser filtered to "*.sql", because this path is
            // written to rather than read from.
            try
            {
                FileNameChooser fnc = new FileNameChooser();
                
                fnc.setFileFilter(new FileNameLikeFileFilter("*.sql"));
                fnc.setDialogType(JFileChooser.SAVE_DIALOG);
                fldOut.setAidInputer(fnc);
                fldOut.setAidArrowType(1);
            }
            catch (Exception nume)
            {
                nume.printStackTrace(Message.out);
            }
            
            String labels[];
            // The four labelled rows occupy grid rows 0 to 3; labels is kept so the checkbox panel
            // can be placed on the row directly below them.
            createPanel
                (
                    this,
                    labels = new String[]{ "驱动程序", "数据库类型", "数据库名(URL)", "导入数据", },
                    new Component[]
                        {
                            fldDriver, cbDatabaseType, fldURL, fldImpFile,
                        },
                    20, 20, 30, 30, 3, 5
                );
            
            // initGBC resets the shared constraints object; gridy set to labels.length (4) and
            // gridwidth 2 put the checkbox panel on its own full-width row under the last labelled
            // row.
            initGBC();
            gbc.gridy=labels.length;
            gbc.weightx=1;
            gbc.gridwidth=2;
            add(createMaskPanel,gbc);
            
            // The choices come from the semicolon-separated "DatabaseType" property in file order,
            // and the static createDatabase looks the chosen name up in that same list to get the
            // DATABASETYPE index.
            String dbProperties_dbType = (String)dbProperties.get("DatabaseType");
            addComboBoxItems
                (
                    cbDatabaseType,
                    Utilities.splitString(dbProperties_dbType,';')
                );
            // After the extra trailing choice is added, setSelectedItem(null) leaves the combo
            // without a selection unless the configuration below supplies a type.
            cbDatabaseType.addItem("其他...");
            cbDatabaseType.setSelectedItem(null);

            // Index 0 is the "none" entry, so the selected index is passed directly as the sample
            // number, where 0 means no import and n selects the n-th zip entry.
            fldImpFile.addItem("无");
            if (sampleZipEntryNames!=null)
            {
                for (int i = 0;i<sampleZipEntryNames.length;i++)
                {
                    // Column 1 is shown when present, with column 0 as the fallback, and an empty
                    // string is used otherwise, so every sample still takes a slot and the combo
                    // indices stay aligned.
                    String s = sampleZipEntryNames[i][1];
                    
                    if (s==null)
                        s = sampleZipEntryNames[i][0];
                    fldImpFile.addItem(s!=null?s:"");
                }
            }
        
            if (ErpdataConfig.currentConfig!=null)
            {
                Hashtable p = ErpdataConfig.currentConfig.configProperties;
                
                String strDriver[] = null;
            
                try
                {
                    // A failure to parse the driver settings is ignored and leaves the driver and
                    // URL fields empty; on success element 0 fills the driver field and element 1
                    // the URL.
                    strDriver = ErpdataConfig.parseDatabaseDriver(ErpdataConfig.currentConfig.configProperties);
                }
                catch (Exception e)
                {
                }
                
                if (strDriver!=null)
                {
                    fldDriver.setText(strDriver[0]);
                    fldURL.setText(strDriver[1]);
                }
        
                String s = (String)p.get("DatabaseType");
                if (s!=null)
                    cbDatabaseType.setSelectedItem(s);
        
                // The output and script paths come from the config keys "OutSndataCreateSql" and
                // "SndataCreateScript"; a missing key yields null text.
                fldOut.setText((String)p.get("OutSndataCreateSql"));
                fldScript.setText((String)p.get("SndataCreateScript"));
            }
        }
    };

    /**
     * Per-column descriptor for the table block currently being read by insertValuesFromReader;
     * that method fills only name, type and primaryKey.
     */
    private
    final
    static
    class DbTableField
    {
        String name;
        short type,size,decimal;
        boolean primaryKey,notNull,identity;
        String defaultValue;
    };
    
    /**
     * Shared by all instances and static methods. The static initializer loads
     * "Database.properties" and then "DatabaseX.properties" into this one object, and later
     * lookups read type lists, CreateFlags strings and type-name overrides from it.
     */
    final
    static
    Properties dbProperties = new Properties();

    public
    static
    Properties getDatabaseProperties()
    {
        return dbProperties;
    }

    /**
     * Class used as the anchor for getResourceAsStream; each block that needs it resolves it by
     * name on first use and caches it here.
     */
    static
    Class mainAppClass;

    /**
     * Failures in the first block are printed, but the second block swallows them, so a missing
     * "DatabaseX.properties" leaves only the first file's entries in place.
     */
    static
    {
        try
        {
            Class appCls = mainAppClass;
            
            if (appCls==null)
            {
                try
                {
                    appCls = Class.forName("quararo.MainApp");
                }
                catch (ClassNotFoundException cnf)
                {
                    throw new NoClassDefFoundError(cnf.getMessage());
                }
                
                mainAppClass = appCls;
            }
            
            // A relative name, so the resource is looked up in MainApp's own package.
            InputStream istrm = appCls.getResourceAsStream("Database.properties");
            
            Utilities.loadProperties(dbProperties,istrm);
        }
        catch (Exception e)
        {
            System.out.println("Load properties:"+e);
            e.printStackTrace(Message.out);
        }

        try
        {
            Class appCls = mainAppClass;
            
            if (appCls==null)
            {
                try
                {
                    appCls = Class.forName("quararo.MainApp");
                }
                catch (ClassNotFoundException cnf)
                {
                    throw new NoClassDefFoundError(cnf.getMessage());
                }
                
                mainAppClass = appCls;
            }
            
            InputStream istrm = appCls.getResourceAsStream("DatabaseX.properties");
            
            Utilities.loadProperties(dbProperties,istrm);
        }
        catch (Exception e)
        {
        }
    }

    public
    CreateDatabase(Connection conn)
        throws IllegalArgumentException
    {
        if (conn==null)
            throw new IllegalArgumentException("CreateDatabase(?)");
        connection = conn;
    }
    
    void setSqlOnCreateDatabase(StringBuffer sql)
    {
        sqlOnCreateDatabase = sql;
    }
    
    public
    void setCreateFlags(int f)
    {
        createFlags = f;
    }
    
    public
    void setDatabaseType(String dt)
    {
        databaseType = dt;
    }

    void setProgressPrompt(IProgressPrompt pp)
    {
        progressPrompt = pp;
    }
    
    Hashtable sqlTypeName;
    
    /**
     * Maps a JDBC type code to the column type text for DDL, or returns null so that
     * buildColumnCreateDecl drops the column. The order is a database-specific property override
     * first, then the switch, then the generic JDBC name; typesOut, when given, receives the
     * effective type, precision and scale.
     */
    public
    String getSqlTypeName(int type,int precision,int scale,boolean identity,JDBC.SqlTypeInfo[] typeInfo,int typesOut[])
    {
        // Built lazily from JDBC.addSqlTypesId, with the pseudo-code -10 added for MONEY so that
        // money columns have a generic name to fall back to.
        if (sqlTypeName==null)
        {
            sqlTypeName = new Hashtable();
            JDBC.addSqlTypesId(sqlTypeName,false);
            sqlTypeName.put(new Integer(-10),"MONEY"); // MONEY is not a JDBC type
        }
        
        // typesOut starts as a copy of the inputs, and only branches that substitute a different
        // type overwrite its entries.
        if (typesOut!=null)
        {
            typesOut[0] = type;
            typesOut[1] = precision;
            typesOut[2] = scale;
        }
        
        String ret = (String)sqlTypeName.get(new Integer(type));
        
        // Example: databaseType "X" with an identity INTEGER looks up
        // "X.DatabaseTypeId.AUTOINCINTEGER", formats the value with precision and scale as
        // arguments, and returns it; a key present with an empty value returns null so the column
        // is omitted.
        if (databaseType!=null && ret!=null)
        {
            String name = ret;
            
            if (identity)
                name = "AUTOINC".concat(name);
            
            // database specific type name from the properties
            name = (String)dbProperties.get(databaseType.concat(".DatabaseTypeId.").concat(name));
            if (name!=null)
            {
                if (name.length()<=0)
                    return null;
                return Utilities.format2(name,Integer.toString(precision),Integer.toString(scale));
            }
        }
        
        // DECIMAL falls into the NUMERIC case when the driver lists no DECIMAL type, and cases
        // ending in break return the generic name ret.
        switch (type)
        {
        // A native CURRENCY type wins. Otherwise scale is raised to at least 2; with flag 0x08
        // clear and scale of 4 or less, the break returns "MONEY". Otherwise the result is
        // DECIMAL(18,scale): scale 6 gives "DECIMAL(18,6)", and scale 0 with 0x08 set gives
        // "DECIMAL(18,2)".
        case -10: // MONEY
            {
                JDBC.SqlTypeInfo currency;
                if ((currency=JDBC.SqlTypeInfo.findByName(typeInfo,"CURRENCY"))!=null)
                {
                    if (typesOut!=null)
                        typesOut[0] = currency.type;
                    return "CURRENCY";
                }

                if (scale<2)
                    scale = 2;
                if ((createFlags & 0x08)==0
                    &&
                    scale<=4
                )
                    break;
                if (typesOut!=null)
                {
                    typesOut[0] = Types.NUMERIC;
                    typesOut[1] = 18;
                    typesOut[2] = scale;
                }
                return   "DECIMAL(18,"
                            .concat
                            (
                                Integer.toString
                                (
                                    scale
                                )
                            )
        				.concat(")")
                        ;
            }
        // With flag 0x40 set, a DECIMAL(12,2) is rerouted to the MONEY handling because its scale
        // is at most 4; DECIMAL(12,6) keeps the normal path.
        case Types.DECIMAL:
            if ((createFlags & 0x40)!=0
                &&
                scale<=4
            )
                return getSqlTypeName
                    (
                        -10,
                        precision,
                        scale,
                        identity,
                        typeInfo,
                        typesOut
                    );
            if (JDBC.SqlTypeInfo.findByName(typeInfo,"DECIMAL")!=null)
                return "DECIMAL(".concat(
                            Integer.toString(precision)).concat(",").concat(Integer.toString(scale)
                        ).concat(")");
        // The 0x40 check is repeated because NUMERIC columns enter here directly, and typesOut is
        // normalised to NUMERIC on the way. The result is "NUMERIC(p,s)" when the driver reports
        // either NUMERIC or NUMBER.
        case Types.NUMERIC:
            if (typesOut!=null)
                typesOut[0] = Types.NUMERIC;
            if ((createFlags & 0x40)!=0
                &&
                scale<=4
            )
                return getSqlTypeName
                    (
                        -10,
                        precision,
                        scale,
                        identity,
                        typeInfo,
                        typesOut
                    );
            if (JDBC.SqlTypeInfo.findByName(typeInfo,"NUMERIC")!=null
                ||
                JDBC.SqlTypeInfo.findByName(typeInfo,"NUMBER")!=null
            )
                return "NUMERIC(".concat(
                            Integer.toString(precision)).concat(",").concat(Integer.toString(scale)
                        ).concat(")");
        case Types.DOUBLE:
            if (typesOut!=null)
                typesOut[0] = Types.DOUBLE;
            if (JDBC.SqlTypeInfo.findByName(typeInfo,"DOUBLE")!=null)
                return "DOUBLE";
        // TINYINT is widened to SMALLINT, and typesOut is updated to match the text returned.
        case Types.TINYINT:
            if (typesOut!=null)
                typesOut[0] = Types.SMALLINT;
            return "SMALLINT";
        case Types.BIGINT:
            return "INTEGER";
        // The first name in this list that the driver reports wins, for example IMAGE when no
        // LONGVARBINARY or LONGBINARY exists; if none match, the break returns the generic name.
        case Types.LONGVARBINARY:
            {
                final
                String names[] = new String[]{"LONGVARBINARY","LONGBINARY","IMAGE","LONG RAW"};
                
                for (int i = 0;i<names.length;i++)
                {
                    if (JDBC.SqlTypeInfo.findByName(typeInfo,names[i])!=null)
                        return names[i];
                }
            }
            break;
        case Types.LONGVARCHAR:
            {
                final
                String names[] = new String[]{"LONGVARCHAR","LONGCHAR","LONGTEXT","TEXT"};
                
                for (int i = 0;i<names.length;i++)
                {
                    if (JDBC.SqlTypeInfo.findByName(typeInfo,names[i])!=null)
                        return names[i];
                }
            }
            break;
        // Returning null here makes buildColumnCreateDecl return null, and the column is then left
        // out of the table.
        case Types.NULL:
            return null;
        case Types.CHAR:
            return "CHAR(".concat(Integer.toString(precision)).concat(")");
        case Types.INTEGER:
            // With flag 0x100 set, an identity INTEGER column is omitted entirely. Otherwise a
            // driver COUNTER type is used, then "INTEGER IDENTITY". A plain INTEGER breaks to the
            // generic name.
            if (identity && (createFlags & 0x100)!=0)
            {
                return null;
            }
            else
            {
                JDBC.SqlTypeInfo counter;
                if (identity && (counter=JDBC.SqlTypeInfo.findByName(typeInfo,"COUNTER"))!=null)
                {
                    if (typesOut!=null)
                        typesOut[0] = counter.type;
                    return "COUNTER";
                }
            }
            if (identity)
                return "INTEGER IDENTITY";
            break;
        case Types.VARCHAR:
            return "VARCHAR(".concat(Integer.toString(precision)).concat(")");
        // Drivers without a DATE type get DATETIME; otherwise the break returns the generic "DATE"
        // name.
        case Types.DATE:
            if (JDBC.SqlTypeInfo.findByName(typeInfo,"DATE")==null)
                return "DATETIME";
            break;
        default:
            break;
        }
        
        // ret is null for type codes missing from the lookup table, which again causes the column
        // to be skipped.
        return ret;
    }
    
    /**
     * Filled on the first isTableExists call and never refreshed for the life of the instance; it
     * holds lower-cased names without any schema prefix, sorted so binary search can be used.
     */
    private
    String[] allTables;

    /**
     * Example: a listed name "dbo.Orders" is stored as "orders", so isTableExists("ORDERS") finds
     * it; lookups are case-insensitive and ignore the schema.
     */
    private
    boolean isTableExists(String tblName)
        throws SQLException
    {
        if (allTables==null)
        {
            allTables = JDBC.listAllTables(connection,null,null);
            for (int i = 0;i<allTables.length;i++)
            {
                int x = allTables[i].lastIndexOf('.');
                
                if (x>=0)
                    allTables[i] = allTables[i].substring(x+1);
                allTables[i] = allTables[i].toLowerCase();
            }
            Arrays.sort(allTables);
            if (MainApp.isDebug)
            {
                for (int i = 0;i<allTables.length;i++)
                    Message.out.println(allTables[i]);
            }
        }
        
        if (Arrays.binarySearch(allTables,tblName.toLowerCase())>=0)
            return true;
        return false;
    }
    
    /**
     * Runs one full creation pass. sql[0] holds DDL for the dictionary tables, sql[1] holds
     * dictionary rows, and sql[2] onward hold further data. Step markers use _CREATESTEP bit 1 for
     * sql[0] and sql[1] together, bit 2 for table creation, and bit 1<<i for sql[i] when i is 2 or
     * more.
     */
    public
    void createDatabase(String sql[])
    {
        try
        {
            // If any of these four tables is missing, sql[0] is run and every JdbcUpdateRecord
            // later gets setDoneFlags(1).
            final
            String tblNameId[] = new String[]
            {
                "tbldef","flddef","refdef","idxdef",
            };
            
            boolean createTblDef = false;

            if (sqlOnCreateDatabase!=null)
                sqlOnCreateDatabase.append("#if _CREATESTEP&1\n");
            
            progressPrompt.setProgressText("执行Sql生成数据库字典");
            
            // This first macro set is expanded into sql[0]. Example: with createFlags bit 1 set,
            // "_NULL" becomes empty, so column declarations in the dictionary DDL carry no
            // explicit NULL.
            Hashtable macro = new Hashtable();
            
            macro.put("_NULL",(createFlags & 1)!=0?"":"NULL");
            macro.put("_NOTNULL",(createFlags & 2)!=0?"":"NOT NULL");
            macro.put("_CONSTRAINT$1",(createFlags & 4)!=0?"":"CONSTRAINT %0");
            
            for (int i = 0;i<tblNameId.length;i++)
            {
                if (!isTableExists(tblNameId[i]))
                {
                    createTblDef = true;
                    break;
                }
            }
            if (createTblDef)
            {
                JDBC.executeSqls(connection,Utilities.macroReplace(sql[0],macro),progressPrompt,sqlOnCreateDatabase);
            }
            
            // The same table is reused for the data sections. It is cleared and filled with SQL
            // type ids plus the database-specific "SetObjectAsSqlType." entries, and
            // insertValuesFromReader consults keys of the form "SqlType<code>" in it to override
            // column types.
            macro.clear();
            JDBC.addSqlTypesId(macro);
            Utilities.loadProperties(dbProperties,macro,String.valueOf(databaseType).concat(".SetObjectAsSqlType."));

            insertValuesFromReader
                (
                    new BufferedReader
                    (
                        new StringReader(sql[1])
                    ),
                    macro,
                    createTblDef
                );
            if (sqlOnCreateDatabase!=null)
                sqlOnCreateDatabase.append("#endif\n");

            if (sqlOnCreateDatabase!=null)
                sqlOnCreateDatabase.append("#if _CREATESTEP&2\n");

            // Called with no range, so the user is asked which tbldef ids to build.
            createDatabaseTableFromConfig();

            if (sqlOnCreateDatabase!=null)
                sqlOnCreateDatabase.append("#endif\n");
            
            // Example: i=2 writes "#if _CREATESTEP&4" and i=3 writes "#if _CREATESTEP&8"; all
            // sections reuse the same macro table, so assignments made in one section are visible
            // in later ones.
            for (int i = 2;i<sql.length;i++)
            {
                if (sqlOnCreateDatabase!=null)
                    sqlOnCreateDatabase.append("#if _CREATESTEP&").append(1<<i).append("\n");
                insertValuesFromReader
                    (
                        new BufferedReader
                        (
                            new StringReader(sql[i])
                        ),
                        macro,
                        createTblDef
                    );
                if (sqlOnCreateDatabase!=null)
                    sqlOnCreateDatabase.append("#endif\n");
            }
        }   
        catch (SQLException sqle)
        {
            createFailed = true;
            JDBC.checkForSQLException(sqle);
            sqle.printStackTrace(Message.out);
        }
        catch (Exception e)
        {
            createFailed = true;
            e.printStackTrace(Message.out);
        }
    }

    /**
     * Builds one column clause: name, type from getSqlTypeName, a nullability word, and an
     * optional DEFAULT. fldFlags bit 4 marks identity and bit 2 not-null. Example: "qty", NUMERIC
     * 12/2, flags 2, createFlags 0 gives "qty NUMERIC(12,2) NOT NULL " when the driver lists
     * NUMERIC and no property override applies. Returns null when the type is null.
     */
    public
    String buildColumnCreateDecl
        (
            String fldName,
            int fldType,
            int fldSize,int fldDecimal,int fldFlags,String fldDefault,
            JDBC.SqlTypeInfo[] typeInfo
        )
    {
        String type;
        
        type = getSqlTypeName(fldType,fldSize,fldDecimal,(fldFlags & 4)!=0,typeInfo,null);
        if (type==null)
            return null;
        StringBuffer str = new StringBuffer(String.valueOf(fldName)).append(' ').append(type);
            
        final String _notnull=" NOT NULL ";
        final String _null=" NULL ";
            
        // Bit 2 clear appends " NULL " unless createFlags bit 1 suppresses it; bit 2 set appends "
        // NOT NULL " unless createFlags bit 2 suppresses it.
        str.append
            (
                (fldFlags & 2)==0?
                ((createFlags & 1)==0?_null:""):
                ((createFlags & 2)==0?_notnull:"")
            );
        // Defaults are emitted only when createFlags has 0x20. A VARCHAR or LONGVARCHAR default
        // abc becomes 'abc', while the literal null and defaults for other types are written
        // unquoted.
        if ((createFlags & 0x20)!=0 && fldDefault!=null && fldDefault.length()>0)
        {
            if ((fldType==Types.VARCHAR || fldType==Types.LONGVARCHAR) && !fldDefault.equalsIgnoreCase("null"))
                fldDefault = "'".concat(fldDefault).concat("'");
            str.append(" DEFAULT ").append(fldDefault);
        }
        type = str.toString();
        return type;
    }
    
    /**
     * Passing -1,-1 makes the range version ask the user for a table id range.
     */
    void createDatabaseTableFromConfig()
        throws SQLException
    {
        createDatabaseTableFromConfig(-1,-1);
    }

    /**
     * For each tbldef row in the range whose table is missing, composes CREATE TABLE from flddef
     * rows, adds a primary key from fldflags bit 1 and foreign keys from refdef, executes it, and
     * then creates the indexes listed in idxdef. Tables that already exist are left untouched.
     */
    void createDatabaseTableFromConfig(final int fromTblId,final int toTblId)
        throws SQLException
    {
        int first_tblid = fromTblId;
        int last_tblid = toTblId;

        Connection ccc = connection;

        DatabaseMetaData dmd = connection.getMetaData();
        JDBC.SqlTypeInfo[] typeInfo = JDBC.SqlTypeInfo.getTypeInfo(dmd);

        Statement stmt = connection.createStatement();

        // Both bounds negative triggers the dialog with default "1200-40000". If the user cancels
        // or the text lacks exactly two parts, the bounds stay -1 and every tbldef row is
        // processed; non-numeric parts throw NumberFormatException out of the method.
        if (first_tblid<0 && last_tblid<0)
        {
            String r = DialogPanel.askText("生成表范围","表号:","1200-40000",12);
            
            if (r!=null)
            {
                String s[] = Utilities.splitString(r,'-');
                if (s.length==2)
                {
                    first_tblid = Integer.parseInt(s[0]);
                    last_tblid = Integer.parseInt(s[1]);
                }
            }
        }

        try
        {
            String sql = "SELECT * FROM tbldef";
            
            // Example: 1200 and 40000 add " where tblid between 1200 and 40000"; equal bounds of 5
            // add " where tblid=5"; without both bounds positive there is no filter.
            if (first_tblid>0 && last_tblid>0)
            {
                if (first_tblid==last_tblid)
                    sql += " where tblid=" + first_tblid;
                else
                    sql += " where tblid between " + first_tblid + " and " + last_tblid;
            }

            sql += " order by tblid";

            Object a[][] = JDBC.sqlSelect3(stmt,sql);

            for (int i = 0;i<a.length;i++)
            {
                // The RuntimeException thrown on cancel ends the loop, and the finally block still
                // closes the statement.
                if (progressPrompt!=null)
                {
                    if (progressPrompt.isProgressCenceled("Stop?"))
                        throw new RuntimeException("User Canceled.");
                }

                // Because the query is SELECT *, this relies on tbldef's first two columns being
                // the id and the table name.
                int tblid = ((Number)a[i][0]).intValue();
                String tblname = ((String)a[i][1]);

                if (!isTableExists(tblname))
                {
                    ResultSet rs_flddef = stmt.executeQuery
                    (
                        "SELECT * FROM flddef WHERE tblid=" + tblid + " ORDER BY fldid"
                    );
                    
                    int fldcount=0;
                    String decls=null;
                    String skipped_field=null;
                    String primarykey_fields=null;
                    int primarykey_fields_count=0;

                    // fldcount counts only emitted columns; a skipped column decrements it so that
                    // the next emitted column is still treated as the first one. skipped_field
                    // keeps only the last skipped name.
                    for (;rs_flddef.next();fldcount++)
                    {
                        String fldname = rs_flddef.getString("fldname");
                        int fldtype = rs_flddef.getInt("fldtype");
                        int fldsize = rs_flddef.getInt("fldsize");
                        int flddecimal = rs_flddef.getInt("flddecimal");
                        int fldflags = rs_flddef.getInt("fldflags");
                        String flddefault = rs_flddef.getString("flddefault");

                        String type = buildColumnCreateDecl(fldname,fldtype,fldsize,flddecimal,fldflags,flddefault,typeInfo);

                        if (type==null)
                        {
                            skipped_field = fldname;
                            fldcount--;
                            continue;
                        }

                        if (fldcount==0)
                            decls = "\t".concat(type);
                        else
                            decls = decls.concat(",\n\t").concat(type);
                        // Key fields are collected in fldid order, for example "orgid,docno", and
                        // counted so they can be checked against the driver's index-column limit.
                        if ((fldflags & 1)!=0)
                        {
                            if (primarykey_fields==null)
                                primarykey_fields = fldname;
                            else
                                primarykey_fields = primarykey_fields + ',' + fldname;
                            primarykey_fields_count++;
                        }
                    }
                    rs_flddef.close();

                    // A table whose every column was skipped gets neither a CREATE TABLE nor any
                    // index.
                    if (fldcount==0)
                        continue;

                    if (progressPrompt!=null)
                        progressPrompt.setProgressText("CREATE TABLE " + tblname);

                    String type = "CREATE TABLE " + tblname + "\n(\n" + decls;
                    // i2 first holds the index-column limit and is later reused as the foreign-key
                    // loop counter.
                    int i2;
                    // 0 means no limit (or unknown) in JDBC.
                    if ((i2=dmd.getMaxColumnsInIndex())==0)
                        i2 = Integer.MAX_VALUE;
                    if (i2<primarykey_fields_count)
                    {
                        Message.out.println("MaxColumnsInIndex=" + i2 + ",<" + primarykey_fields_count);
                    }
                    // The primary key is added only when there are key fields, their count fits
                    // the limit, and flag 0x400 is clear. Its name is "<table>_primarykey" unless
                    // flag 4 suppresses CONSTRAINT names.
                    if (primarykey_fields_count>0 && primarykey_fields_count<=i2 && (createFlags & 0x400)==0)
                        type = type + ",\n\t"
                            + ((createFlags & 4)==0 ? "CONSTRAINT " + tblname + "_primarykey " : "")
                            + "PRIMARY KEY(" + primarykey_fields + ')';
                    // Reads refdef rows that reference this table with refflags below 128.
                    // Positionally, column 0 is the constraint name, 1 the other table's id, 3 its
                    // columns and 4 the local columns; one row yields ",\n\tCONSTRAINT fk1 FOREIGN
                    // KEY (custid) REFERENCES customer(custid)".
                    if ((createFlags & 0x400) == 0)
                    {
                        ResultSet rs_refdef = stmt.executeQuery
                            (
                                "SELECT * FROM refdef WHERE tblid2=" + tblid + " and refflags<128"
                            );
                        Object refa[][] = JDBC.sqlSelect3(rs_refdef);
                        rs_refdef.close();

                        for (i2 = 0; i2 < refa.length; i2++)
                        {
                            String fk_noDatabase = (String)refa[i2][0];
                            String tblname_2 = JDBC.sqlSelectString
                                (
                                    stmt, "SELECT tblname FROM tbldef WHERE tblid=" + refa[i2][1]
                                );

                            String s = (String)refa[i2][3];
                            String fk_nodatabase_local_fld = (String)refa[i2][4];

                            type = type + ",\n\t"
                                + ((createFlags & 4)==0 ? "CONSTRAINT " + fk_noDatabase + " " : "")
                                + "FOREIGN KEY (" + fk_nodatabase_local_fld
                                + ") REFERENCES " + tblname_2
                                + '(' + s + ')';
                        }
                    }
                    type = type.concat("\n)");
                    
                    // A failed CREATE is printed and handed to JDBC.checkForSQLException; the loop
                    // continues to the index step unless that call throws.
                    try
                    {
                        stmt.executeUpdate(type);
                    }
                    catch (SQLException sqle)
                    {
                        Message.out.println("SQL执行错:\n".concat(type));
                        JDBC.checkForSQLException(sqle);
                    }
                    
                    // The statement is recorded whether or not it executed successfully.
                    if (sqlOnCreateDatabase!=null)
                    {
                        sqlOnCreateDatabase.append(type);
                        sqlOnCreateDatabase.append(';');
                        sqlOnCreateDatabase.append('\n');
                    }
                    
                    // idxflags bit 1 makes the index UNIQUE. An index whose idxfields equals the
                    // last skipped column name, compared case-insensitively, is not created; a
                    // multi-column list containing it does not match.
                    ResultSet rs_idxdef = stmt.executeQuery
                        (
                            "SELECT idxname,idxfields,idxflags FROM idxdef WHERE tblid=" + tblid
                        );
                    Object a3[][] = JDBC.sqlSelect3(rs_idxdef);
                    rs_idxdef.close();
                    for (int x = 0;x<a3.length;x++)
                    {
                        String idxname = (String)a3[x][0];
                        String idxfldname = (String)a3[x][1];
                        boolean is_unique = (((Number)a3[x][2]).intValue() & 1)!=0;
                        
                        if (skipped_field!=null && skipped_field.equalsIgnoreCase(idxfldname))
                            continue;
                            
                        if (progressPrompt!=null)
                            progressPrompt.setProgressText("CREATE INDEX " + idxname + " ON " + tblname);
                        
                        // A non-unique index yields "CREATE  INDEX", with a double space, which
                        // SQL accepts.
                        type = "CREATE " + (is_unique?"UNIQUE":"")
                            + " INDEX " + idxname
                            + " ON " + tblname
                            + '(' + idxfldname + ')';
                        
                        try
                        {
                            stmt.executeUpdate(type);
                        }
                        catch (SQLException sqle)
                        {
                            Message.out.println("SQL执行错:\n".concat(type));
                            JDBC.checkForSQLException(sqle);
                        }
                        
                        if (sqlOnCreateDatabase!=null)
                        {
                            sqlOnCreateDatabase.append(type);
                            sqlOnCreateDatabase.append(';');
                            sqlOnCreateDatabase.append('\n');
                        }
                    }
                }
                else
                {
                    if (MainApp.isDebug)
                        Message.out.println(tblname + ":表已存在.");
                }
            }
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ee)
            {
            }
        }
    }

    /**
     * Splits preprocessed text into at most five sections, each ended by a line starting with '#',
     * and appends to the existing sql[i] so that several files accumulate section by section.
     * Example: lines "a", "#x", "b" add "a\n" to sql[0] and "b\n" to sql[1]. Text after the fifth
     * marker is ignored.
     */
    private
    static
    void loadCreateDatabaseResource(Reader reader,Hashtable ht,String[] sql)
        throws IOException
    {
        PreprocessedTextReader ptr;

        // The macro table ht, holding DATABASETYPE and CREATEMASK, is given to the preprocessing
        // reader, so conditional blocks in the script can depend on them.
        ptr = new PreprocessedTextReader(reader,ht);
        
        try
        {
            final
            int MAX = 5;
            
            for (int i = 0;i<MAX;i++)
            {
                String line;
                
                // each section ends at a line starting with '#'
                for (;;)
                {
                    line = ptr.readLine();

                    if (line==null || line.length()>0 && line.charAt(0)=='#')
                        break;

                    sql[i] += line.concat("\n");
                }

                if (line==null)
                    break;
            }
        }
        finally
        {
            ptr.close();
        }
    }

    /**
     * Loads and merges numbered script files. The default is the resource
     * "erpdata/CreateDatabase0.txt". The first '0' in the path is replaced by 0 through 99, so
     * "scripts/db0.txt" also tries "scripts/db7.txt", and every file that opens is appended. With
     * no '0', or a '0' at index 0, a single file is read.
     */
    private
    static
    String[] loadCreateDatabaseResource(String path,Hashtable ht,int flags)
        throws IOException
    {
        String sql[] = new String[]{"","","","",""};
        boolean userSpecify = path!=null && path.length()>0;
        
        if (!userSpecify)
            path = "erpdata/CreateDatabase0.txt";

        int y = path.indexOf('0');
        
        for (int i = 0;i<100;i++)
        {
            String s;
            
            if (y>0)
                s = path.substring(0,y) + i + path.substring(y+1);
            else
                s = path;
            
            InputStream istrm = null;
            Reader reader = null;
            
            try
            {
                if (userSpecify)
                {
                    reader = new FileReader(s);
                }
                else
                {
                    Class appCls = mainAppClass;
                    
                    if (appCls==null)
                    {
                        try
                        {
                            appCls = Class.forName("quararo.MainApp");
                        }
                        catch (ClassNotFoundException cnf)
                        {
                            throw new NoClassDefFoundError(cnf.getMessage());
                        }
                        
                        mainAppClass = appCls;
                    }
                    
                    // A missing resource gives a null stream, and InputStreamReader then throws
                    // NullPointerException, which the catch treats like a missing file.
                    istrm = appCls.getResourceAsStream(s);
                    reader = new InputStreamReader(istrm);
                }
            }
            catch (Exception e)
            {
                // Gaps in the numbering are tolerated because a failed open just moves on to the
                // next number.
                if (i==0) //only print first failed.
                    Message.out.println(e);
                continue;
            }
            
            if (MainApp.isDebug)
                Message.out.println(s);
            
            loadCreateDatabaseResource(reader,ht,sql);
            
            if (y<=0)
                break;
        }
        
        // Sections 0 and 1 are always kept; section i from 2 to 4 is blanked unless bit 1<<i is
        // set. For example, flags 0xff keeps all sections and flags 0x03 clears sections 2 to 4.
        for (int i = 2;i<sql.length;i++)
        {
            if ((flags&(1<<i))==0)
                sql[i] = "";
        }
    
        return sql;
    }

    static
    String[] replaceSqlServerUrlToMaster(String url)
    {
    	int w = url.indexOf("?database=");
        int x = url.indexOf('&',w);
            
        if (w>=0 && x>=0)
        {
            String dbName = url.substring(w+10,x);
            url = url.substring(0,w+10).concat("master").concat(url.substring(x));
            
            return new String[]{dbName,url};
        }
        
        return null;
    }

    /**
     * Connects to the master database taken from the rewritten URL and issues "create database
     * <name>". A URL it cannot rewrite is a silent no-op, and a connection failure shows an error
     * dialog and rethrows.
     */
    private
    static
    void createSqlServerDatabase0(String url)
        throws SQLException
    {
        String s3[] = replaceSqlServerUrlToMaster(url);
        
        if (s3==null)
            return;
        
        String dbName = s3[0];
        url = s3[1];
        
        Connection conn;
        try
        {
            conn = JDBC.getConnection(url);
        }
        catch (SQLException e4)
        {
            Message.showErrorDialog("数据库连接","SqlServer服务无法连接");
            throw e4;
        }
        Statement stmt = conn.createStatement();
        
        try
        {
            stmt.execute("create database ".concat(dbName));
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Throwable t) {}
        }
    }
    
    //first,create the database from the SQL resource,then,optionally import a data sample from zip.
    public
    static
    void createDatabase(String path,String driver,String url,String databaseType,String strOutSql,int sample,int resourceFlags,int createMaskFlags)
        throws IOException,ClassNotFoundException,SQLException
    {
        // Example: the property "1000100000" parses in base 2 to 0x220, which sets the
        // default-value bit 0x20 and the date-format bit 0x200; an unknown type leaves all flags
        // 0.
        int createFlags = 0;
        
        if (databaseType!=null)
        {
            String s = (String)dbProperties.get(databaseType.concat(".CreateFlags"));
        
            if (s!=null)
                createFlags = Integer.parseInt(s,2);
        }
        
        // The position of the chosen name in the DatabaseType list is passed to the script
        // preprocessor as the DATABASETYPE macro.
        String dbType[] = Utilities.splitString((String)dbProperties.get("DatabaseType"),';');
        int iDbType = Utilities.findAtStringArray(dbType,databaseType);
        
        // Loading the driver class by name makes it available for the JDBC.getConnection call
        // below.
        Class.forName(driver);

        // For the type at position 2 the database itself is created first through the master
        // database; any error is ignored so an existing database is used as is.
        if (iDbType==2)
        {
            //try create database.
            try{createSqlServerDatabase0(url);}catch(Throwable t) {}
        }
        
        Connection conn = JDBC.getConnection(url);
        if (conn==null)
            return;
            
        Hashtable macro = new Hashtable();

        CreateDatabase instance = new CreateDatabase(conn);
        instance.setDatabaseType(databaseType);
        instance.setCreateFlags(createFlags);

        macro.put("DATABASETYPE",new StringBuffer().append(iDbType).toString());
        macro.put("CREATEMASK",new Integer(createMaskFlags));
        
        // The buffer always exists but is attached only when an output path was given, which is
        // also the only case in which it is written out below.
        StringBuffer sqlOnCreateDatabase = new StringBuffer();
        if (strOutSql!=null && strOutSql.length()>0)
        {
            instance.setSqlOnCreateDatabase(sqlOnCreateDatabase);
        }
        
        ProgressBar pb = new ProgressBar("生成数据库");

        instance.setProgressPrompt(pb);
        
        // Ensures JDBC has a default connection from the current configuration when none exists
        // yet; failures are ignored.
        if (JDBC.defaultJdbcConnection==null && ErpdataConfig.getCurrentConfig()!=null)
        {
            try
            {
                JDBC.defaultJdbcConnection = ErpdataConfig.getCurrentConfig().getDefaultJdbcConection();
            }
            catch (Exception e)
            {
            }
        }

        try
        {
            instance.createDatabase(loadCreateDatabaseResource(path,macro,resourceFlags));
        }
        finally
        {
            pb.dispose();
        }
        
        // A failed run writes no SQL file and imports no sample.
        if (instance.createFailed)
            return;
        
        if (strOutSql!=null && strOutSql.length()>0)
        {
            try
            {
                // The buffer is sized for the converter's worst case of bytes per char plus one,
                // and convert returns the number of bytes actually produced, which is the count
                // written.
                FileOutputStream fostrm = new FileOutputStream(strOutSql);
                
                //encode with the default converter.
                CharToByteConverter ctbc = CharToByteConverter.getDefault();

                int l = sqlOnCreateDatabase.length();
                byte b[] = new byte[l*ctbc.getMaxBytesPerChar()+1];
                char c[] = new char[l];
                sqlOnCreateDatabase.getChars(0,l,c,0);
                l = ctbc.convert(c,0,l,b,0,b.length-1);
                fostrm.write(b,0,l);
                
                fostrm.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(Message.out);
            }
        }
        
        // Entries are counted from 1 and the loop stops on entry number sample, for example 2,
        // leaving the stream at that entry's data for DataCopyX to read.
        if (sample>0)
        {
            ZipInputStream zipin = null;
        
            try
            {
                ZipInputStream zipFile = openSmpdataZipFile();
                
                // stays null when the sample entry is missing
                int n = 1;
                while (zipFile.getNextEntry()!=null)
                {
                    if (n==sample)
                    {
                        zipin = zipFile;
                        break;
                    }
                    ++n;
                }
                
                // This index comes from JDBC.supportedDatabaseTypeName, a different list from the
                // DatabaseType property used for iDbType.
                int iDatabaseType = Utilities.findAtStringArray
                    (
                        JDBC.supportedDatabaseTypeName,
                        databaseType
                    );
                    
                DataCopy.DataCopyX dcx = new DataCopy.DataCopyX();
                dcx.inputStream = zipin;
                dcx.toConnection = conn;
                dcx.toDatabaseType = iDatabaseType;
                
                dcx.dataCopy();
                
                return;
            }
            catch (Exception ex)
            {
                Message.printException(ex,MainApp.isDebug);
            }
        }
    }

    public
    static
    void modifyDatabase()
    {
        // Interactive structure update: lists every tbldef entry, preselects all of them, and then
        // asks per table whether to run modifyTableColumn on it.
        if (!ErpdataConfig.sureCurrentConfigOk())
        {
            return;
        }

        final
        JLabel l = new JLabel("表名：");
        final
        JList list_table = new JList(new DefaultListModel());

        final
        DialogPanel dialogPanel = new CreateDatabaseTableSelectDialogPanel(list_table);
        
        dialogPanel.nPosOption = 1;
        dialogPanel.setLayout(new GridBagLayout());

        DialogPanel.initGBC();
        DialogPanel.gbc.anchor = GridBagConstraints.WEST;
        DialogPanel.gbc.fill = GridBagConstraints.HORIZONTAL;
        DialogPanel.gbc.weightx=1;
        dialogPanel.add(l,DialogPanel.gbc);

        DialogPanel.gbc.anchor = GridBagConstraints.WEST;
        DialogPanel.gbc.fill = GridBagConstraints.BOTH;
        DialogPanel.gbc.insets = new Insets(4,0,0,0);
        DialogPanel.gbc.gridy=1;
        DialogPanel.gbc.weighty=1;
        JScrollPane scrollPane = new JScrollPane(list_table);
        scrollPane.setPreferredSize(new Dimension(360,240));
        dialogPanel.add(scrollPane,DialogPanel.gbc);
        
        // If the query fails, the list stays empty and the dialog is still shown.
        try
        {
            Object a[][] = JDBC.sqlSelect3("select tblid,tblexpl from tbldef order by tblid");

            DefaultListModel model = (DefaultListModel)(list_table.getModel());
            DialogPanel.addListBoxItems2(model,a);
            int count = model.size();
            if (count>0)
            {
                int count_selections[] = new int[count];
                for (int i = 0;i<count;i++)
                    count_selections[i]=i;
                list_table.setSelectedIndices(count_selections);
            }
        }
        catch (Exception e)
        {
        }

        if (dialogPanel.showDialog("数据库结构更新")!=0)
        {
            return;
        }

        final
        int selectionIndex[] = list_table.getSelectedIndices();
        if (selectionIndex==null)
        {
            return;
        }
        
        Object selectionValue[] = list_table.getSelectedValues();

        // Button order gives 0 for yes, 1 for no, 2 for all and 3 for cancel; once "all" (2) is
        // chosen, no further questions are asked.
        int yesOrAll = 0;

        for (int i = 0;i<selectionValue.length;i++)
        {
            if (selectionValue[i]==null)
                continue;
            
            int tblId = 0;
            String tblExplain = null;
            String s = (String)selectionValue[i];
            // Example: the item "1205:Orders" gives id 1205 and explanation "Orders". Items
            // without a colon after at least one character, or with an id of 0 or less, are
            // skipped.
            int w = s.indexOf(':');
            
            if (w>0)
            {
                tblExplain = s.substring(w+1);
                tblId = Integer.parseInt(s.substring(0,w));
            }
            if (tblId<=0)
                continue;
            
            if (yesOrAll!=2)
            {
                yesOrAll = Message.showMessageDialog
                    (
                        "数据库结构更新",
                        "\n更新'" + tblExplain + "'?",
                        3,
                        new String[]
                        {
                            "是", "否", "全部", "取消",
                        }
                    );
            }
                
            if (yesOrAll==3)
                return;
            if (yesOrAll!=0 && yesOrAll!=2)
                continue;
            
            try
            {
                // A null confirmation suppresses the second question, and userFlags 0 lets every
                // missing non-key field be added.
                CreateDatabase.modifyTableColumn(tblId,tblId,null,0);
            }
            catch (SQLException sqle)
            {
                Message.printException(sqle, MainApp.isDebug);
            }
        }
    }

    public
    static
    boolean modifyDatabase(int fromTblId,int toTblId,boolean fSilence,boolean force)
    {
        // Silent mode passes null, so no question is asked; otherwise "" selects the default
        // question. force passes 101, so fields with fldid below 101 are not added.
        return modifyDatabase(fromTblId,toTblId,fSilence?null:"",force?101:0);
    }
    
    /**
     * Returns false only for SQLException; runtime exceptions, such as a failed connection,
     * propagate to the caller.
     */
    public
    static
    boolean modifyDatabase(int fromTblId,int toTblId,String confirmMessage,int userFlags)
    {
        try
        {
            modifyTableColumn(fromTblId,toTblId,confirmMessage,userFlags);
            return true;
        }
        catch (SQLException sqle)
        {
            sqle.printStackTrace(Message.out);
            return false;
        }
    }
    
    public
    static
    void modifyTableColumn(int tblId,String confirmMessage,int userFlags)
        throws SQLException
    {
        modifyTableColumn(tblId,tblId,confirmMessage,userFlags);
    }
    
    public
    static
    void modifyTableColumn(String confirmMessage,int userFlags)
        throws SQLException
    {
        modifyTableColumn(-1,-1,confirmMessage,userFlags);
    }

    public
    static
    void modifyTableColumn(int fromTblId,int toTblId,String confirmMessage,int userFlags)
        throws SQLException
    {
        modifyTableColumn(fromTblId,toTblId,null,null,confirmMessage,userFlags);
    }

    /**
     * Synchronises table structure for the selected tbldef rows. Missing tables are created whole,
     * database columns absent from flddef are dropped, and non-key dictionary columns absent from
     * the database are added. Existing columns keep their type and size even when the dictionary
     * differs.
     */
    public
    static
    void modifyTableColumn(int fromTblId,int toTblId,int []tblIds,String qufix,String confirmMessage,int userFlags)
        throws SQLException
    {
        if (ErpdataConfig.currentConfig==null)
        {
            Message.showErrorDialog("数据库结构更新","没有当前登录信息.");
            return;
        }
        
        // null asks nothing, "" asks the built-in question, and any other text is asked as given;
        // any answer other than 0 aborts.
        if (confirmMessage!=null)
        {
            if (confirmMessage.equals(""))
                confirmMessage = "确认是否根据最新的表结构定义\n更新数据库中表结构?";
            if (Message.showQuestionDialog("数据库结构更新",confirmMessage)!=0)
                return;
        }
        
        ProgressBar pb = new ProgressBar("数据库结构更新");
        
        Statement stmt = null;
        try
        {
            Connection conn;
            
            try
            {
                conn = ErpdataConfig.currentConfig.getJdbcConection();
            }
            catch (Exception e)
            {
                Message.printException(e,true);
                throw new RuntimeException(e.getMessage());
            }

            stmt = conn.createStatement();
        
            DatabaseMetaData dmd = conn.getMetaData();
            final JDBC.SqlTypeInfo[] typeInfo = JDBC.SqlTypeInfo.getTypeInfo(dmd);
        
            CreateDatabase instance = new CreateDatabase(conn);

            String databaseType = (String)ErpdataConfig.currentConfig.configProperties.get("DatabaseType");
            int createFlags = 0;

            if (databaseType!=null)
            {
                String s = (String)dbProperties.get(databaseType.concat(".CreateFlags"));

                if (s!=null)
                    createFlags = Integer.parseInt(s,2);
            }
        
            instance.setDatabaseType(databaseType);
            instance.setCreateFlags(createFlags);

            String sqlCondition = null;
            // Example: 10 and 12 give "tblid between 10 and 12". The tblIds filter and qufix are
            // then joined to this with "and".
            if (fromTblId>0)
            {
                if (fromTblId==toTblId)
                    sqlCondition = "tblid=" + fromTblId;
                else
                    sqlCondition = "tblid between " + fromTblId + " and " + toTblId;
            }
            if (tblIds!=null && tblIds.length>0)
            {
                String qufix_sql = Utilities.filterFormat("or","tblid=%0","tblid between %0 and %1",tblIds,true);
                
                if (sqlCondition==null)
                    sqlCondition = qufix_sql;
                else
                    sqlCondition = sqlCondition + " and " + qufix_sql;
            }
            
            // qufix is raw SQL; it is parenthesised only when another condition precedes it, for
            // example "tblid=5 and (tblname like 'a%')".
            if (qufix!=null)
            {
                if (sqlCondition==null)
                    sqlCondition = qufix;
                else
                    sqlCondition = sqlCondition + " and (" + qufix + ")";
            }
            
            String sql = "SELECT tblid,tblname,tblexpl from tbldef"
                .concat
                (
                    sqlCondition!=null?" where ".concat(sqlCondition):""
                )
                .concat
                (
                    "  order by tblid"
                )
                ;
            
            if (MainApp.isDebug)
                Message.out.println(sql);
            
            Object a[][] = JDBC.sqlSelect3(stmt,sql);
            // When nothing matches, the method logs and returns, and the finally block still
            // closes the statement and the progress bar.
            if (a==null || a.length==0)
            {
                Message.out.println(sql.concat(":未查询到需要进行结构更新的表"));
                return;
            }
            
            for (int i = 0;i<a.length;i++)
            {
                int tblId = ((Number)(a[i][0])).intValue();
                String tblName = (String)(a[i][1]);
                String tblExplain = (String)(a[i][2]);
                
                pb.setProgressText("更新表 " + tblExplain + " ..");

                sql = "SELECT fldid,fldname,fldexpl,fldtype,fldsize,flddecimal,fldflags,flddefault from flddef where tblid=" + tblId + " order by fldid";
                
                Object b[][] = JDBC.sqlSelect3(stmt,sql);
                if (b==null)
                    continue;
                
                // A table missing from the database is created whole by
                // createDatabaseTableFromConfig, using this instance's createFlags, and is not
                // diffed.
                if (!instance.isTableExists(tblName))
                {
                    instance.createDatabaseTableFromConfig(tblId,tblId);
                    continue;
                }

                // per field: fldid, type, size, decimal, flags, then the database's values
                Hashtable table_configFlags = new Hashtable();
                
                // Keys are lower-cased field names so they match the metadata names
                // case-insensitively. Only flag bits 1 (primary key) and 2 (not null) are kept,
                // and slots 5 to 7 stay 0 until the metadata loop below fills them.
                for (int j = 0;j<b.length;j++)
                {
                    int a3[] = new int[9];
                    
                    a3[0] = ((Number)(b[j][0])).intValue();
                    String fldName = ((String)(b[j][1])).toLowerCase();
                    a3[1] = Utilities.toIntValue(b[j][3]);
                    a3[2] = Utilities.toIntValue(b[j][4]);
                    a3[3] = Utilities.toIntValue(b[j][5]);
                    int fldflags = Utilities.toIntValue(b[j][6]);
                    a3[4] = fldflags & 3;
                    
                    table_configFlags.put(fldName,a3);
                }

                Object b2[][] = null;

                ResultSet rs = null;

                try
                {
                    String tableName = tblName;
                    String schema = null;
                    
                    // For database type 4, both the schema (the decoded DatabaseUser value) and
                    // the table name are upper-cased before the metadata lookup; other types pass
                    // a null schema and the name as stored.
                    if (JDBC.currentDatabaseType==4)
                    {
                        try
                        {
                            schema = Utilities.convertPasswordString((String)ErpdataConfig.currentConfig.getConfigProperties().get("DatabaseUser"),false);
                            if (schema!=null)
                                schema = schema.toUpperCase();
                        }
                        catch (IOException ioe)
                        {
                        }
                        tableName = tableName.toUpperCase();
                    }
                    
                    rs = dmd.getColumns(null,schema,tableName,null);
                                                        
                    b2 = JDBC.sqlSelect3(rs);
                }
                catch (SQLException sqle)
                {
                    Message.out.println(sqle);
                }
                finally
                {
                    try
                    {
                        rs.close();
                    }
                    catch (Exception e2)
                    {
                    }
                }

                // If no column metadata is returned, the table is skipped without any drop or add.
                if (b2==null || b2.length==0)
                    continue;

                Message.out.println("更新表 " + tblExplain + " ..");

                for (int j = 0;j<b2.length;j++)
                {
                    String fldName = ((String)(b2[j][3])).toLowerCase();
                    int a2[] = (int[])table_configFlags.get(fldName);
                    // Any column the database has but flddef lacks is dropped. Type 3 uses "alter
                    // table t drop c" and the others use "alter table t drop column c"; a failure
                    // is only logged.
                    if (a2==null)
                    {
                        String sql_dropField;
                        if (JDBC.currentDatabaseType==3)
                            sql_dropField = "alter table ".concat(tblName).concat(
                                " drop ".concat(fldName));
                        else
                            sql_dropField = "alter table ".concat(tblName).concat(
                                " drop column ".concat(fldName));
                        
                        try
                        {
                            Message.out.println("删除字段 " + tblName + '.' + fldName + " :" + sql_dropField);
                            stmt.executeUpdate(sql_dropField);
                        }
                        catch (Exception e)
                        {
                            Message.out.println(
                                "" + e + ":" + sql_dropField
                                );
                        }
                        continue;
                    }

                    // Writing the database's values into the shared array marks the column as
                    // present, so the next loop adds only fields whose slot 5 is still 0.
                    int x = Utilities.toIntValue(b2[j][4]);
                    int x2 = Utilities.toIntValue(b2[j][5]);
                    int x3 = Utilities.toIntValue(b2[j][8]);
                    a2[5] = x;
                    a2[6] = x2;
                    a2[7] = x3;
                }

                for (int j = 0;j<b.length;j++)
                {
                    String fieldName = ((String)(b[j][1])).toLowerCase();
                    int a2[] = (int[])table_configFlags.get(fieldName);
                    if (a2==null)
                        continue;
                        
                    // Fields whose fldid is below userFlags are left alone; with 101, fields 1 to
                    // 100 are never added.
                    if (a2[0]<userFlags)
                        continue;
                        
                    // Primary-key fields are never added by this method.
                    if ((a2[4] & 1)==1)
                        continue;

                    int fldtype = a2[1];
                    int fldsize = a2[2];
                    int flddecimal = a2[3];
                    int fldflags = a2[4];
                    String flddefault = (String)(b[j][7]);

                    // Passing 0 as the flags means an added column never gets NOT NULL or
                    // identity, whatever flddef says; nullability then follows createFlags bit 1.
                    String cs = instance.buildColumnCreateDecl(fieldName,fldtype,fldsize,flddecimal,0,flddefault,typeInfo);

                    // column is missing in the database
                    if (a2[5]==0)
                    {
                        String sql_alterTable_addColumn = "alter table "
                                .concat(tblName)
                                .concat
                                (
                                    " add "
                                )
                                ;
                        // Type 4 gets the parenthesised form, for example "alter table t add (c
                        // VARCHAR(20) NULL )"; other types append the clause directly.
                        if (JDBC.currentDatabaseType==4)
                            sql_alterTable_addColumn = sql_alterTable_addColumn + "(" + cs + ")";
                        else
                            sql_alterTable_addColumn = sql_alterTable_addColumn + cs;
                        
                        try
                        {
                            Message.out.println("增加字段 " + tblName + '.' + fieldName + " :" + sql_alterTable_addColumn);
                            stmt.executeUpdate(sql_alterTable_addColumn);
                        }
                        catch (Exception e)
                        {
                            Message.out.println(
                                "" + e + ":" + sql_alterTable_addColumn
                                );
                        }
                    }
                }
            }
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
            }
            pb.dispose();
        }
    }

    public
    static
    void createDatabase()
    {
        final
        SeleParmDialog seleParmDialog = new SeleParmDialog();
        // 0xff keeps every script section, so the data sections are always loaded from this entry
        // point.
        int flags=0xff;

        if (seleParmDialog.showDialog("生成数据库")!=0)
            return;

        try
        {
            // Index 0 of the combo is the "none" entry, so 0 means no sample import.
            int sample = seleParmDialog.fldImpFile.getSelectedIndex();
            createDatabase
                (
                    seleParmDialog.fldScript.getText().trim(),
                    seleParmDialog.fldDriver.getText().trim(),
                    seleParmDialog.fldURL.getText().trim(),
                    (String)seleParmDialog.cbDatabaseType.getSelectedItem(),
                    seleParmDialog.fldOut.getText().trim(),
                    sample,
                    flags,
                    DialogPanel.getValueOfCheckBox(seleParmDialog.groupCreateMask)
                );
        }
        catch (Exception e)
        {
            e.printStackTrace(Message.out);
        }
    }

    public
    static
    void dropAllTables()
    {
        if (ErpdataConfig.currentConfig==null)
        {
            Message.out.println("没有当前登录信息.");
            return;
        }

        // A non-zero result from the password check aborts before any confirmation is shown.
        if (Erpdata.setUserPassword(1)!=0)
            return;

        // Only YES proceeds; NO and CANCEL both return without dropping anything.
        if (JOptionPane.showConfirmDialog
                (
                    MainFrame.getDesktopPane(),
                    // parentComponent
                    "确认删除所有表???",
                    // message
                    "删除所有表",
                    // title
                    JOptionPane.YES_NO_CANCEL_OPTION            // optionType
                )
            !=JOptionPane.YES_OPTION
        )
            return;

        try
        {
            String sql = "SELECT tblname,tblid from tbldef order by tblid";

            Connection conn = ErpdataConfig.currentConfig.getJdbcConection();
            Object a[][] = JDBC.sqlSelect3(conn,sql);

            Statement stmt = conn.createStatement();
            
            try
            {
                int t = 0;
                // Application tables are dropped in descending tblid order, and each failure is
                // logged without stopping the loop.
                for (int i = a.length-1;i>=0;i--)
                {
                    sql = "DROP TABLE " + a[i][0];
                    Message.out.println(sql);
                    try
                    {
                        stmt.executeUpdate(sql);
                    }
                    catch (Exception e)
                    {
                        Message.out.println(e);
                        t++;
                    }
                }

                // The dictionary tables are dropped last because the table list above was read
                // from tbldef.
                final String tbls[] = new String[]{"refdef","idxdef","flddef","tbldef"};
                for (int i = 0;i<tbls.length;i++)
                {
                    sql = "DROP TABLE ".concat(tbls[i]);
                    Message.out.println(sql);
                    try
                    {
                        stmt.executeUpdate(sql);
                    }
                    catch (Exception e)
                    {
                        Message.out.println(e);
                    }
                }
            }
            finally
            {
                try
                {
                    stmt.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception e)
        {
            Message.out.println(e);
        }
    }

    /**
     * Turns a script token into a value. Empty or "null" gives null; "true" and "false" give
     * Booleans; the "cur" keywords give the current time; a token starting with '"' loses its
     * first and last characters. A leading digit or '-' is parsed as binary, hex, decimal or
     * integer up to the first invalid character, and any other text gives null.
     */
    private
    Object parseValue(String s,int field_sqlType)
    {
        if (s!=null)
            s = s.trim();
        if (s==null || s.length()==0 || s.equals("null"))
            return null;
        
        if (s.equals("true"))
            return Boolean.TRUE;
        if (s.equals("false"))
            return Boolean.FALSE;
        
        if (s.equals("curdate@"))
            return new Date(System.currentTimeMillis());
        if (s.equals("curtimestamp@"))
            return new Timestamp(System.currentTimeMillis());
        // With flag 0x200 the result has the form day-MON-year, so day 5 of month 3 becomes
        // "5-MAR-" followed by the year; otherwise it is year-month-day without zero padding, as
        // in "<year>-3-5".
        if (s.equals("curdate@$"))
        {
            if (((createFlags & 0x200))!=0)
            {
                return   new StringBuffer()
                    .append(Utilities.dayRightNow).append('-')
                    .append("JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC".substring((Utilities.monthRightNow-1)*3,Utilities.monthRightNow*3))
                        .append('-').append(Utilities.yearRightNow)
                    .toString();
            }
            else
            {
                return   new StringBuffer()
                    .append(Utilities.yearRightNow).append('-')
                    .append(Utilities.monthRightNow).append('-')
                    .append(Utilities.dayRightNow)
                    .toString();
            }
        }

        if (!(s.charAt(0)=='-' || Character.isDigit(s.charAt(0))))
        {
            if (s.charAt(0)=='"')
                return s.substring(1,s.length()-1);

            return null;
        }

        int b=0;
        boolean minus=false;
        
        if (s.charAt(b)=='-')
        {
            ++b;
            minus = true;
        }
        
        int e = s.length();
        
        // The 0b and 0x prefixes are recognised only when at least one character follows them.
        // Examples: "0b101" gives 5 and "-0x1F" gives -31. "0xZ" leaves an empty digit string, and
        // parseInt then throws NumberFormatException.
        if (e>b+2)
        {
            if (s.charAt(b)=='0')
            {
                if (s.charAt(b+1)=='b')
                {
                    b+=2;
                    int si = b;
                    for (;b<e;b++)
                    {
                        char c = s.charAt(b);
                        if (c=='0' || c=='1')
                            ;
                        else
                            break;
                    }
                    
                    int xx = Integer.parseInt(s.substring(si,b),2);
                    
                    return new Integer(minus?-xx:xx);
                }
                else
                if (s.charAt(b+1)=='x')
                {
                    b+=2;
                    int si = b;
                    for (;b<e;b++)
                    {
                        char c = s.charAt(b);
                        if (c>='0' && c<='9')
                            ;
                        else
                        if (c>='A' && c<='F')
                            ;
                        else
                        if (c>='a' && c<='f')
                            ;
                        else
                            break;
                    }
                    
                    int xx = Integer.parseInt(s.substring(si,b),16);
                    
                    return new Integer(minus?-xx:xx);
                }
            }
        }
        
        
        // At most one dot is accepted and scanning stops at any other character, so "1.2.3" gives
        // 1.2 and "12abc" gives Integer 12; the minus sign stays inside the substring that is
        // parsed.
        boolean dotted=false;
        for (;b<e;b++)
        {
            if (!Character.isDigit(s.charAt(b)))
            {
                if (s.charAt(b)=='.' && !dotted)
                    dotted = true;
                else
                    break;
            }
        }
        // NUMERIC and DECIMAL columns get an exact BigDecimal, so "3.50" keeps its scale; all
        // other types get a Double.
        if (dotted)
        {
            return field_sqlType==Types.NUMERIC || field_sqlType==Types.DECIMAL ?
                (Object)(new BigDecimal(s.substring(0,b))) : (Object)(Double.valueOf(s.substring(0,b)));
        }
        return Integer.valueOf(s.substring(0,b));
    }

    /**
     * Reads a line-based script. "NAME = value" stores a macro; "table(+key,col,...)" starts a
     * table block with a new JdbcUpdateRecord; any other line is a whitespace-separated row
     * written to the current table. Returns 0 at end of input and -1 on a row with no table or a
     * malformed header.
     */
    int insertValuesFromReader(BufferedReader reader,Dictionary macroReplace,boolean bDefaultTblDef)
        throws SQLException,IOException
    {
        String line;
        
        JdbcUpdateRecord jdbcUpdateRecord = null;
        
        DbTableField tableField[] = null;
        
        Object cellValue[] = null;
        
        Hashtable newValues = new Hashtable();
        
        Hashtable prevValues = new Hashtable();

        
        // When the database stores identifiers in upper case, table names from the script are
        // upper-cased to match.
        boolean identifiersIsUpperCase = false;
        
        try
        {
            DatabaseMetaData dmd = connection.getMetaData();
            
            try
            {
                identifiersIsUpperCase = dmd.storesUpperCaseIdentifiers();
            }
            catch (Exception e)
            {
                Message.out.println(e);
            }
            
            String tblName = null;
        
        while (true)
        {
            if (progressPrompt!=null)
                progressPrompt.isProgressCenceled("终止数据库生成",true);
            
            line = reader.readLine();
            
            if (line==null)
            {
                return 0;
            }
                
            line = line.trim();
            
            int y = line.length();
            
            if (y==0)
                continue;
            
            {
                int i_assignOrInsert = 0;
                
                // skip the leading name and the blanks after it
                {
                    while (i_assignOrInsert<y)
                    {
                        char c = line.charAt(i_assignOrInsert);
                        if (Character.isLetterOrDigit(c))
                            i_assignOrInsert++;
                        else
                        if (c=='_')
                            i_assignOrInsert++;
                        else
                            break;
                    }
                
                    while (i_assignOrInsert<y)
                    {
                        if (line.charAt(i_assignOrInsert)==' ')
                            ++i_assignOrInsert;
                        else
                            break;
                    }
                }
                
                // Example: "TAXRATE = 0.17" stores Double 0.17 under "TAXRATE", because type 0
                // selects Double for dotted numbers. A value that parses to null is not stored,
                // and the line is dropped when there is no macro table.
                if (i_assignOrInsert<y && line.charAt(i_assignOrInsert)=='=')
                {
                    if (macroReplace!=null)
                    {
                        Object v = parseValue(line.substring(i_assignOrInsert+1),0);
                        if (v!=null)
                            macroReplace.put(line.substring(0,i_assignOrInsert).trim(),v);
                    }
                    continue;
                }
            
                // A line whose leading name is followed by '(' is a table header, so a data row
                // such as "abc (x)" would be read as a header; everything else is a data row for
                // the current table.
                if (i_assignOrInsert>=y || line.charAt(i_assignOrInsert)!='(')
                {
                    if (tblName!=null && tableField!=null && tableField.length!=0)
                    {
                        cellValue = new Object[tableField.length];
                        int cellValuex = 0;
                        
                        {
                            int lx = line.length();
                            int z = 0;
                            // Tokens are either quoted with ' or ", where \n inside quotes becomes
                            // a newline and a missing closing quote takes the rest of the line, or
                            // runs of non-blank characters. Tokens beyond the column count are
                            // ignored, and missing ones leave nulls.
                            while (cellValuex<cellValue.length && z<lx)
                            {
                                while (z<lx && Character.isWhitespace(line.charAt(z)))
                                    ++z;
                                if (z>=lx)
                                    break;
                            
                                StringBuffer col = new StringBuffer();
                                String s;
                                Object v;
                                if (line.charAt(z)=='\'' || line.charAt(z)=='\"')
                                {
                                    char e = line.charAt(z++);
                                    while (z<lx)
                                    {
                                        if (line.charAt(z)==e)
                                            break;
                                        // \n in a quoted value is a line break (scripts of datatabletext)
                                        if (line.charAt(z)=='\\' && z+1<lx && line.charAt(z+1)=='n')
                                        {
                                            col.append('\n');
                                            z+=2;
                                            continue;
                                        }
                                        col.append(line.charAt(z++));
                                    }
                                    ++z;
                                    s = new String(col);
                                }
                                else
                                {
                                    while (z<lx && !Character.isWhitespace(line.charAt(z)))
                                    {
                                        col.append(line.charAt(z));
                                        ++z;
                                    }
                                    s = new String(col);
                                    
                                    // only unquoted values can be macros or null
                                    if (macroReplace!=null && (v=macroReplace.get(s))!=null)
                                    {
                                        cellValue[cellValuex++] = v;
                                        continue;
                                    }
                                    if (s.equals("null"))
                                    {
                                        cellValue[cellValuex++] = null;
                                        continue;
                                    }
                                }

                                // Character and long binary columns keep the token text as it is,
                                // so an unquoted 007 stays "007" and a quoted "null" stays the
                                // four-letter string.
                                if (tableField[cellValuex].type==Types.VARCHAR
                                    ||
                                    tableField[cellValuex].type==Types.CHAR
                                    ||
                                    tableField[cellValuex].type==Types.LONGVARCHAR
                                    ||
                                    tableField[cellValuex].type==Types.LONGVARBINARY
                                )
                                {
                                    cellValue[cellValuex++] = s;
                                    continue;
                                }

                                // Quoted tokens for non-character columns are still looked up as
                                // macros here before being parsed.
                                if (macroReplace==null || (v = macroReplace.get(s))==null)
                                    v = parseValue(s,tableField[cellValuex].type);
                                cellValue[cellValuex++] = v;
                            }
                        }
                    
                        // Only non-null values are stored, since Hashtable rejects null values; a
                        // null column is therefore simply absent from both maps.
                        newValues.clear();
                        prevValues.clear();
                        for (int x = 0;x<cellValue.length;x++)
                        {
                            if (cellValue[x]!=null)
                            {
                                newValues.put(tableField[x].name,cellValue[x]);
                                prevValues.put(tableField[x].name,cellValue[x]);
                            }
                        }

                        {
                            boolean changeTable_SYSOPTIONS2 = tblName.equalsIgnoreCase("sysoptions2");
                            boolean changeTable_FLDDEF = tblName.equalsIgnoreCase("flddef");
                            boolean changeTable_TBLDEF = tblName.equalsIgnoreCase("tbldef");
                            boolean changeTable_DICT = changeTable_FLDDEF|| changeTable_TBLDEF
                                ||
                                tblName.equalsIgnoreCase("refdef")
                                ||
                                tblName.equalsIgnoreCase("idxdef");
                            boolean needClearColumnData = false;

                            // In sysoptions2, when optflag has any of bits 0x4 or 0x8, optval is
                            // removed; otherwise vtext is removed, so only one of the two value
                            // columns is written.
                            if (changeTable_SYSOPTIONS2)
                            {
                                int optflags_value = Utilities.toIntValue(newValues.get("optflag"));

                                if ((optflags_value & 0xc)!=0)
                                    newValues.remove("optval");
                                else
                                    newValues.remove("vtext");

                                needClearColumnData = true;
                            }
                            else
                            if (changeTable_FLDDEF || changeTable_TBLDEF)
                            {
                                // For tbldef rows, and for flddef rows whose fldflags has bit 0x01
                                // or 0x10, a tblid from 701 to 730 sends newValues through
                                // clearNonPrimaryColumnValue.
                                int fldflags_value = Utilities.toIntValue(newValues.get("fldflags"));
                                int tblid_value = Utilities.toIntValue(newValues.get("tblid"));

                                if ((!changeTable_FLDDEF || (fldflags_value & 0x11)!=0)
                                    &&
                                    (tblid_value>=701 && tblid_value<=730)
                                )
                                {
                                    jdbcUpdateRecord.clearNonPrimaryColumnValue(newValues);
                                    needClearColumnData = true;
                                }
                            }

                            // Every table other than sysoptions2 and the four dictionary tables
                            // always has newValues passed through clearNonPrimaryColumnValue,
                            // while prevValues keeps every parsed value.
                            if (changeTable_SYSOPTIONS2 || changeTable_DICT)
                            {
                            }
                            else
                            {
                                jdbcUpdateRecord.clearNonPrimaryColumnValue(newValues);
                                needClearColumnData = true;
                            }

                            try
                            {
                                jdbcUpdateRecord.updateRecord(
                                        newValues,
                                        prevValues,
                                        needClearColumnData
                                    );
                            }
                            catch (SQLException sqle3)
                            {
                                // On failure the table, the source line and each column=value pair
                                // are printed before checkForSQLException; reading continues with
                                // the next line unless that call throws.
                                Message.out.println("Table " + tblName + ':' + line);
                                for (int x = 0;x<cellValue.length;x++)
                                    Message.out.print(tableField[x].name + "=" + cellValue[x] + ",");
                                Message.out.println();
                                if (MainApp.isDebug)
                                    sqle3.printStackTrace(Message.out);
                                
                                JDBC.checkForSQLException(sqle3);
                            }
                        }

                        continue;
                    }

                    else
                    {
                        Message.out.println("Error : ".concat(line));
                        return -1;
                    }

                }
            
                {
                    // The text before '(' becomes the table name. The previous table's record is
                    // closed before a new one is opened, so only one JdbcUpdateRecord is open at a
                    // time.
                    tblName = line.substring(0,i_assignOrInsert).trim();

                    if (identifiersIsUpperCase)
                        tblName = tblName.toUpperCase();

                    if (jdbcUpdateRecord!=null)
                    {
                        jdbcUpdateRecord.close();
                    }

                    jdbcUpdateRecord = new JdbcUpdateRecord(connection,tblName);
                    if (bDefaultTblDef)
                        jdbcUpdateRecord.setDoneFlags(1);

                    String fieldList = line.substring(i_assignOrInsert).trim();
                    int e = fieldList.length();
                
                    // The header must end with ')', as in "tbldef(+tblid,tblname,tblexpl)"; the
                    // opening '(' is already guaranteed by the check above.
                    if (fieldList.charAt(e-1)!=')')
                    {
                        Message.out.println("Error : ".concat(line));
                        return -1;
                    }
                    String fields[] = Utilities.splitString(fieldList.substring(1,e-1),',');
                    
                    if (progressPrompt!=null)
                        progressPrompt.setProgressText("表 ".concat(tblName));
                    
                    tableField = new DbTableField[fields.length];
                    int fieldFlags[] = new int[fields.length];
                    
                    // a leading '+' marks a primary key field
                    for (int i = 0;i<tableField.length;i++)
                    {
                        tableField[i] = new DbTableField();
                        String s3 = fields[i].trim();
                        if (s3.charAt(0)=='+')
                        {
                            tableField[i].primaryKey = true;
                            s3 = s3.substring(1);
                            
                            // Bit 1 in fieldFlags passes the primary-key mark on to setColumns
                            // along with the stripped field name.
                            fieldFlags[i] |= 1;
                        }
                        tableField[i].name = s3;
                        fields[i] = s3;
                    }
                
                    jdbcUpdateRecord.setColumns(fields,fieldFlags);

                    jdbcUpdateRecord.initJdbcStatement(0);

                    // Column types come from the record after initJdbcStatement. A macro
                    // "SqlType<code>" holding a String replaces the type; for example "SqlType91"
                    // set to "12" reads DATE columns as VARCHAR (Types.VARCHAR is 12). This lookup
                    // needs a non-null macro table.
                    int x[] = jdbcUpdateRecord.getColumnsSqlType();

                    for (int i = 0;i<tableField.length;i++)
                    {
                        tableField[i].type = (short)x[i];

                        Object vv = macroReplace.get("SqlType" + tableField[i].type);
                        if (vv!=null && vv instanceof String)
                        {
                            tableField[i].type = Short.parseShort((String)vv);
                        }
                    }
                }
            }
        }}
        finally
        {
            // Closes the last table's record, whether reading ended normally, returned -1 or
            // threw.
            if (jdbcUpdateRecord!=null)
            {
                jdbcUpdateRecord.close();
            }
        }
    }
    
    // ===========================================================================
    //  - open resource for smpdata.zip.
    //
    public static ZipInputStream openSmpdataZipFile()
        throws IOException
    {
        // When the default web URL ends with "/melrarix5", the archive is fetched over HTTP from a
        // path derived from it; otherwise "smpdata.zip" is opened from the user directory.
        String strWebUrl = MainApp.guessDefaultWebURL();
        InputStream input;

        if (strWebUrl!=null && strWebUrl.endsWith("/melrarix5"))
        {
            // This removes "melrarix5" (9 characters minus 7 leaves "so") only partly. Because of
            // the cut, the path becomes the URL ending in "/so" followed by "japps/smpdata.zip".
            URL url = new URL(strWebUrl.substring(0,strWebUrl.length()-7).concat("japps/smpdata.zip"));
            input = Utilities.getUrlInputStream(url);
        }
        else
        {
            input = Utilities.openUserDirFile("smpdata.zip");
        }

        // The returned stream sits before its first entry, so callers must call getNextEntry
        // before reading, as the sample import loop does.
        return new ZipInputStream(input);
    }
};
