/*
 * Copies ERP table data from a database workspace or a binary data file into another workspace or
 * into such a file. A DataSource supplies the table names, and for each table a row count, the
 * column names and then one row per call. DataTo.updateEachTable drives the run: for each table it
 * calls nextTableName, startUpdateTable, then getData and updateRecord once per counted row, and
 * finally endUpdateTable. Each row goes either through JdbcUpdateRecord into a database or through
 * a DataOutputStream into a file. The per-table SQL conditions come from buildTableFilter, which
 * combines tbldef's acpfilter tags, the date range, department codes and private filter
 * dictionaries. Extra trailing columns carry the primary keys of referenced main tables, so the
 * destination can look up the reference value again on its own side.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.MutiSelectableList;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Constants;
import melrarix.util.FileNameChooser;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * Instance fields hold the choices that CopyDialog.onOkExit stores, and dataCopy(int,int[]) reads
 * them. The nested static classes do the actual reading and writing and can also be driven
 * directly through DataCopyX.
 */
public final class DataCopy {

	public
	interface DataCopyListener { //For callback listen
		/**
		 * Called by DataTo.updateEachTable once per table, after all its counted rows are
		 * processed. The tblid comes from tableInfoConnection's tbldef and is 0 for an unknown
		 * table. The count is the number of loop passes. A table cancelled from the progress
		 * dialog never reaches this call.
		 */
		public void recordCopied(DataSource srcDataSource, DataTo dest, int tblid, int totalRecordCount);
	}

	/**
	 * Used only by JdbcDataTo. DataCopyX.dataCopy calls setDataConnection once before copying.
	 * convertData is called for every record that is about to be written. It is also called for
	 * each main-table key lookup, with a null second dictionary, and its result is ignored there.
	 */
	public
	interface DataCopyConverter { //For callback.
		public void setDataConnection(Connection con, Connection recCon);
		/** @return false if DataCopy should skip this record. */
		public boolean convertData(String tableName, Dictionary data, Dictionary releteData);
	}

	public
	interface RecordUpdateListener { //For callback after a record is written.
		/**
		 * Called after each successful JdbcUpdateRecord.updateRecord with the same two hashtables
		 * that were written. Rows skipped by the flddef mask or vetoed by the converter never
		 * reach it.
		 */
		public void recordUpdated(Connection con, int tblid, String tableName, Hashtable data, Hashtable releteData);
	}


	/**
	 * Every setting is a public field. The caller fills them and then calls dataCopy once. Each
	 * side is chosen by, in order of precedence, a file name or stream, a workspace id, or an
	 * explicit connection. With none of these, the default JDBC connection and its type are used.
	 */
	public
	static class DataCopyX {
		//Setup tables.
		public int[] tableId;
		/**
		 * Passed unchanged to CreateDatabase.modifyTableColumn when the destination finishes
		 * writing flddef.
		 */
		public String tblidFilterForModiColumn;

		/** The date range condition. */
		public int yearFrom,monthFrom,yearTo,monthTo;
		/** The department code filter. */
		public String bcodeSelected;

		/**
		 * Ignored when the destination is a stream, because only JdbcDataTo receives it.
		 */
		public DataCopyConverter dataCopyConverter;
		/**
		 * An extra SQL condition ANDed onto every table's condition, both when counting and
		 * selecting at the source and when counting at the destination. It must therefore be valid
		 * for every copied table.
		 */
		public String filter;
		/**
		 * fromPrivateFilter goes to the JDBC source and toDataPrivateFilter to the JDBC
		 * destination. Besides the per-table keys read by buildTableFilter, the source reads
		 * 'order.<table>' and 'tbldef', and the destination reads 'InsertOnly.<table>' and
		 * 'nucolumns.<table>'. Both sides read 'flddef'.
		 */
		public Dictionary fromPrivateFilter,toDataPrivateFilter;
		/**
		 * A flddef row is skipped at the destination when its fldflags share any bit with this
		 * mask and its tblid lies outside 701..730. With 0x11, fldflags 0x10 for tblid 5 is
		 * skipped, while the same row for tblid 710 is written.
		 */
		public int maskUnexportFlddef = 0x11;

		//FROM
		public String fromDataName;
		/**
		 * Replaced when workspcFrom is set. When it is null and no input stream exists, the
		 * default JDBC connection is used.
		 */
		public Connection fromConnection;
		public int fromDatabaseType;
		/**
		 * When non-null it takes precedence over any connection. dataCopy overwrites it when
		 * fromFileName is set.
		 */
		public InputStream inputStream;
		public String fromFileName;
		/**
		 * A workspace id resolved through ErpdataConfig. Its DatabaseType parameter becomes an
		 * index into JDBC.supportedDatabaseTypeName, and its ALIASID is appended to the data name.
		 */
		public String workspcFrom;
		//TO
		public String toDataName;
		/**
		 * Replaced when workspcTo is set, and defaulted like fromConnection when no output stream
		 * is given. A non-default destination also selects the other progress title.
		 */
		public Connection toConnection;
		public int toDatabaseType;
		/**
		 * When non-null the destination is a file stream, and toConnection is then used only for
		 * progress hints.
		 */
		public OutputStream outputStream;
		public String toFileName;
		/**
		 * Written into the file header. Null is written as an empty string.
		 */
		public String exportToFileDesc;
		public String workspcTo;

		//Callback.
		DataCopyListener dataCopyListener;
		/**
		 * Passed unchanged to CreateDatabase.modifyTableColumn after flddef has been written.
		 */
		public int modiColumnStart = 101;
		public RecordUpdateListener recordUpdateListener;

        /**
         * Bit 1 adds flddef and bit 2 adds tbldef ahead of the chosen tables. Bit 4 clears the
         * destination tables first, after the user confirms. Bit 8 exports every tbldef row
         * instead of only tblid 701..730.
         */
        public int options = 0;
        
        /**
         * When true with a JDBC destination, flddef rows matching getFlddefFilter are deleted
         * before copying. It is reset when bit 4 together with bit 1 has already deleted them.
         */
        public boolean removeOldFlddef;

		
	    /**
	     * Resolves both ends, builds the source and destination, passes the filters and the date
	     * and department limits to both, optionally clears the destination, and runs the copy. An
	     * error while opening a workspace is printed and ends the method before anything is
	     * copied. Only streams opened from fromFileName and toFileName are closed here; streams
	     * the caller supplied stay open.
	     */
	    public void dataCopy() throws FileNotFoundException, SQLException, IOException{
            java.io.InputStream isarg = null;
            java.io.OutputStream osarg = null;

            try {
	            // isarg and osarg keep references only to streams opened here, so the finally
	            // block never closes a caller's stream.
	            if ( this.fromFileName != null )    isarg = this.inputStream  = new java.io.FileInputStream  ( fromFileName );
	            if ( this.toFileName != null)       osarg = this.outputStream = new java.io.FileOutputStream ( toFileName );

	            if ( this.workspcFrom != null ) {
                    try {
    	            	java.util.Hashtable params = new java.util.Hashtable();
                        // ErpdataConfig fills params with DatabaseType and ALIASID. The workspace
                        // connection replaces anything already in fromConnection.
                        fromConnection = ErpdataConfig.getJdbcConnectionOfWorkSpace(workspcFrom,params);
                        fromDatabaseType = Utilities.findAtStringArray(JDBC.supportedDatabaseTypeName, (String)params.get("DatabaseType"));
                        // For example, workspace ws1 with alias A01 gives the data name "ws1:A01".
                        fromDataName = workspcFrom + ":" + params.get("ALIASID");
                    } catch ( Exception ex ) {
                    	// Failing to resolve the workspace ends the method before the source or
                    	// destination is built.
                    	Message.printException(ex,MainApp.isDebug);
                        return;
                    }
                }
                if ( this.workspcTo!= null ) {
                	try {
                    	java.util.Hashtable params = new java.util.Hashtable();
                        toConnection = ErpdataConfig.getJdbcConnectionOfWorkSpace(workspcTo,params);
                        toDatabaseType = Utilities.findAtStringArray(JDBC.supportedDatabaseTypeName, (String)params.get("DatabaseType"));
                        toDataName  = workspcTo + ":" + params.get("ALIASID");
                    } catch ( Exception ex ) {
                    	Message.printException(ex,MainApp.isDebug);
                        return;
                    }
                }

                DataSource ds;
                // A stream source is read in the format written by OutputStreamDataTo, and the
                // date limits then come from its header.
                if ( this.inputStream != null)
                    ds = new InputStreamDataSource( this.inputStream );
                else {
                    // No stream, workspace or connection falls back to the application's default
                    // connection and database type.
                    if ( fromConnection == null ){
                        fromConnection = JDBC.getDefaultJdbcConnection();
                        fromDatabaseType = JDBC.currentDatabaseType;
                    }
		            {
                        // option bit 1: field definitions, bit 2: table definitions
                        String[] tablesMustState = null;
                        // Worked cases: options 3 lists tbldef then flddef, options 1 lists flddef
                        // only, and options 2 lists tbldef only. These names are placed before the
                        // selected tables, so the definitions are copied first.
                        if ((options & 3) == 3) {
                            tablesMustState = new String[] {"tbldef","flddef"};
                        } else if ((options & 3) != 0) {
                            tablesMustState = new String[] {(options & 3) != 2 ? "flddef" : "tbldef"};
                        }
		            	// tableId must be non-null, because JdbcDataSource sizes its table list
		            	// from it.
		            	JdbcDataSource jds = new JdbcDataSource(fromConnection, fromDatabaseType, this.tableId,tablesMustState);
		            	jds.extFilter = filter;
		            	jds.tablePrivateFilter = fromPrivateFilter;
		            	if ((options & 8) != 0) jds.exportAllTabdef = true;
		            	ds = jds;
                    }
                }
                // Overrides the data name that the stream source read from its header.
                ds.dataName = fromDataName;

                DataTo de;
                // The stream destination writes its file header in its constructor, using the
                // source's current date and department fields.
                if ( this.outputStream != null )
                    de = new OutputStreamDataTo( ds, this.outputStream ,(exportToFileDesc!=null ? exportToFileDesc : ""));
                else {
                    if ( toConnection == null ) {
	                    toConnection = JDBC.getDefaultJdbcConnection();
	                    toDatabaseType = JDBC.currentDatabaseType;
	                }
	                // The constructor reads tbldef and refdef from the destination and opens a
	                // read-only statement there.
	                JdbcDataTo jde = new JdbcDataTo(ds, toConnection, toDatabaseType);
	                jde.setDataCopyConverter(dataCopyConverter);
	                jde.extFilter = filter;
	                jde.tablePrivateFilter = this.toDataPrivateFilter;
					jde.maskUnexportFlddef = this.maskUnexportFlddef;
					jde.modiColumnStart = modiColumnStart;
					jde.tblidFilterForModiColumn = tblidFilterForModiColumn;
					jde.recordUpdateListener = recordUpdateListener;
	                de = jde;
                }
               	// Used only to build progress text and listener table ids from tbldef. It is the
               	// destination when a connection exists there, otherwise the source.
               	de.tableInfoConnection = toConnection == null ? fromConnection : toConnection;
                // One of two fixed titles is chosen by comparing the destination with the default
                // connection.
                de.title = toConnection != JDBC.getDefaultJdbcConnection() ? "\u6570\u636e\u5bfc\u51fa" : "\u6570\u636e\u5bfc\u5165";

                // The same date range and department code go to both sides. The source uses them
                // to select rows, and the JDBC destination uses them in its count and delete
                // conditions.
                ds.yearFrom = this.yearFrom;
                ds.yearTo = this.yearTo;
                ds.monthFrom = this.monthFrom;
                ds.monthTo = this.monthTo;
                ds.bcodeLimit = this.bcodeSelected;
                de.dataName = toDataName;
                de.dataCopyListener = dataCopyListener;
                de.yearFrom = this.yearFrom;
                de.yearTo = this.yearTo;
                de.monthFrom = this.monthFrom;
                de.monthTo = this.monthTo;
                de.bcodeLimit = this.bcodeSelected;
                // Clearing needs a JDBC destination and option bit 4. Any answer other than 0
                // shows an information message and returns before anything is copied.
                if (de instanceof JdbcDataTo && (options & 4) !=0 ) {
                    if ( Message.showQuestionDialog("\u6570\u636e\u62f7\u8d1d","\u786e\u8ba4\u5148\u5220\u9664\u9009\u4e2d\u8868\u539f\u6709\u6570\u636e\u540e\u518d\u5bfc\u5165?") != 0 ) {
                        Message.showInformationDialog("\u6570\u636e\u62f7\u8d1d","\u8be5\u64cd\u4f5c\u88ab\u53d6\u6d88" );
                        return;
                    }
                    ((JdbcDataTo)de).deleteTableData(this.tableId,(options & 1) != 0);
                    if ((options & 1) != 0)   removeOldFlddef = false;//deleteTableData already deleted flddef with the filter condition set.
                }
                // Null table ids make deleteTableData skip every table and delete only the flddef
                // rows.
                if ( removeOldFlddef && de instanceof JdbcDataTo)   ((JdbcDataTo)de).deleteTableData(null,true);
                
                // The converter receives both connections before the first record, so it can look
                // up data on either side during convertData.
                if ( dataCopyConverter != null)    dataCopyConverter.setDataConnection(fromConnection,toConnection);
                // All reading and writing happens inside this call.
                de.updateEachTable();
                ds.close();
                de.close();
            } finally {
                // Any Throwable while closing is ignored, so a close failure cannot hide an
                // exception thrown from the copy.
                try { isarg.close(); } catch ( Throwable ex ) {}
                try { osarg.close(); } catch ( Throwable ex ) {}
            }
            
            System.gc();
        }
	
	}

    /**
     * Filled by CopyDialog.onOkExit and read by dataCopy(int,int[]). The date fields stay 0 unless
     * the date check box was ticked. With a 0 start year, every date tag in buildTableFilter falls
     * back to its unbounded form.
     */
    String workspcFrom;
    String workspcTo;
    String exportToFileDesc;
    int yearFrom;
    int yearTo;
    int monthFrom;
    int monthTo;
    String bcodeSelected;
    int options;
    /**
     * A tblid condition built from the ids passed to dataCopy. CopyDialog adds it to the query
     * that fills the table list.
     */
    String tblidFilter;

    /**
     * Scans rows of a tbldef result for a column-1 name equal to tblname, ignoring case, and
     * returns that row's index. A null name or no match returns -1.
     */
    private static int findTableDefByTblname(Object otableDef[][], String tblname) {
        if(tblname != null) {
            for(int i = 0; i < otableDef.length; i++)
                if(tblname.equalsIgnoreCase((String)otableDef[i][1]))
                    return i;

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Same scan as findTableDefByTblname, but returns column 0 as the table id. A null name or no
     * match returns 0, which callers treat as an unknown table.
     */
    private static int findTableIdByTblname(Object otableDef[][], String tblname) {
        if(tblname != null) {
            for(int i = 0; i < otableDef.length; i++)
                if(tblname.equalsIgnoreCase((String)otableDef[i][1]))
                    return ((Number)otableDef[i][0]).intValue();

            return 0;
        } else {
            return 0;
        }
    }

	/**
	 * The import combo index. 0 is the file entry, so selectedFileName is read; n greater than 0
	 * is the nth entry of the sample zip.
	 */
	int fromdataIndex;
	String selectedFileName;
    /**
     * Cached by loadDataCopyProperties after the first Class.forName lookup.
     */
    static Class mainAppClass;
    /**
     * Written first by OutputStreamDataTo and checked by InputStreamDataSource and
     * getSampleDataZipEntryNames. Any other first int is rejected.
     */
    public static final int SmpDataMagic = 1397642052;

	/**
	 * Writes source rows into a database, one table at a time. For each table it chooses update or
	 * insert handling from a filtered count and sets up a JdbcUpdateRecord with column lists from
	 * DataCopy.properties. It also prepares up to four statements that turn main-table key values
	 * back into reference column values. The destination's tbldef and refdef are read once, in the
	 * constructor.
	 */
	public static
    class JdbcDataTo extends DataTo {

    	/**
    	 * Closes any prepared lookup statements and nulls all four cells of every slot. Slots left
    	 * from the previous table therefore have a null reference name and are skipped by
    	 * updateRecord.
    	 */
    	private void closePseudoMainRefTablesInfo() {
    		for ( int ip = 0; ip < pseudoMainRefTablesInfo.length; ip ++) {
    			if ( pseudoMainRefTablesInfo[ip][3] instanceof PreparedStatement ) {
	    			try {
	    				((PreparedStatement)pseudoMainRefTablesInfo[ip][3]).close();
	    			} catch ( Exception ex ) {};
    			}
    			for ( int i = 0; i < pseudoMainRefTablesInfo[ip].length; i++ ) {
    				pseudoMainRefTablesInfo[ip][i] = null;
    			}
    		}
    	}
        public void setDataCopyConverter(DataCopyConverter dc) {
            dataCopyConverter = dc;
        }

        /**
         * Acts only when writing into the default connection. Otherwise the message is printed and
         * shown, and nothing changes. An SQLException is printed, not thrown.
         */
        public void modifyTableColumn() {
            Message.out.println("\u4fee\u6539\u8868\u7ed3\u6784:");
            if ( this.con != JDBC.getDefaultJdbcConnection() ) {
                String msg = "\u53ea\u6709\u6570\u636e\u5bfc\u5165\u5230\u5f53\u524d\u8d26\u5957\u624d\u652f\u6301\u4fee\u6539\u8868\u7ed3\u6784";
                Message.out.println(msg);
                Message.showInformationDialog("\u4fee\u6539\u8868\u7ed3\u6784",msg);
                return;
            }
            try {
				CreateDatabase.modifyTableColumn(-1,-1,null,tblidFilterForModiColumn,null,modiColumnStart);
			} catch (SQLException e) {
	            Message.printException(e, true);
			}
        }

        /**
         * Only the flddef table triggers work here, once its rows are written. Every other table
         * ends with nothing to do.
         */
        protected void endUpdateTable() {
            if ( tableName.equalsIgnoreCase("flddef") )     modifyTableColumn();
        }
        
        /**
         * Sets up per-table state: tblid, canUpdate, a fresh JdbcUpdateRecord, its column lists
         * and the lookup statements. A name unknown to the destination's tbldef, other than flddef
         * and tbldef, gets a null updateRecord, so all its rows are dropped.
         */
        protected void startUpdateTable(String tblName, int recCount) {
            tableName = tblName;
            int i = DataCopy.findTableDefByTblname(tableDef,tblName);
            // tblid 0 marks a table missing from the destination's tbldef.
            tblid = (i<0 ? 0 : ((Number)tableDef[i][0]).intValue() );
            if ( tblid > 0 || tblName.equalsIgnoreCase("flddef") || tblName.equalsIgnoreCase("tbldef") ) {
                boolean canUpdate = true;
                String tableFilter = null;
                String louin = "";
                // A known table takes its condition and join list from buildTableFilter. Join
                // tables are appended after a comma, so join list "h" turns the count into "select
                // count(*) from d,h".
                if ( i >= 0 ) {
                    String[] fjfs = DataCopy.buildTableFilter(con,databaseType,tblName,(String)tableDef[i][2],tableDef,yearFrom,yearTo,monthFrom,monthTo,bcodeLimit,tablePrivateFilter);
                    if ( fjfs != null ) {
                        tableFilter = fjfs[0];
                        if ( fjfs[1] != null )   louin = new StringBuffer(",").append(fjfs[1]).toString();
                    }
                }
                else if ( tblName.equals("flddef") )     tableFilter = DataCopy.getFlddefFilter(tablePrivateFilter);
                else if ( tblName.equals("tbldef") )     tableFilter = "tblid between 701 and 730";
                
                String sqlstr = new StringBuffer("select count(*) from ").append(tblName).append(louin).toString();
                if (MainApp.isDebug) {
                	System.out.println("JdbcDataTo.startUpdateTable:tableName=" + tblName + ",filter=" + tableFilter + ",extFilter=" + extFilter );
                }
                // For example, condition "x>0" with extFilter "y=1" becomes "x>0 and y=1". A
                // missing condition is replaced by extFilter alone.
                if (extFilter != null) {
                	tableFilter = tableFilter != null ? new StringBuffer(tableFilter).append(" and ").append(extFilter).toString() : extFilter;
                }                    
                if(tableFilter != null) {
                    sqlstr = new StringBuffer(sqlstr).append(" where ").append(tableFilter).toString();
                }

                int recordCount = 0;
                // The lookup result is turned into text first, so a missing 'InsertOnly.<table>'
                // key becomes "null" and does not count as true. Insert-only tables skip the count
                // entirely.
                if ( tablePrivateFilter != null && "true".equalsIgnoreCase(new StringBuffer().append(tablePrivateFilter.get(new StringBuffer("InsertOnly.").append(tblName).toString())).toString()) )
                    canUpdate = false;
                else {
    				try {
                		// No matching destination rows means nothing can be updated, so canUpdate
                		// is cleared as for insert-only tables. A failing count is printed and
                		// leaves canUpdate true.
                		recordCount = JDBC.sqlSelectInt( statement, sqlstr);
                		if ( recordCount == 0 )  canUpdate = false;
                    	if (MainApp.isDebug) System.out.println(new StringBuffer(sqlstr).append(':').append(recordCount).append(':').append(canUpdate));
                    } catch(SQLException sqlexception) {
                        sqlexception.printStackTrace();
                        Message.out.println(new StringBuffer().append(sqlexception).append(":").append(sqlstr).toString());
                    }
                }

                //Now ready to update.
                if ( updateRecord != null)    try{ updateRecord.close(); }catch(Exception ex) {};
                // The previous table's updater is closed just above, so at most one
                // JdbcUpdateRecord is open at a time.
                updateRecord = new JdbcUpdateRecord(con,tblName);

                // Both flags select special handling in updateRecord for every row of this table.
                isTable_Sysoptions2 = tblName.equalsIgnoreCase("sysoptions2");
                isTable_Flddef = tblName.equalsIgnoreCase("flddef");

                // Only tables that cannot be updated get done flag 1 on their JdbcUpdateRecord.
                if ( !canUpdate ) {
                    updateRecord.setDoneFlags(1);
                    if (MainApp.isDebug) Message.out.println(new StringBuffer(tblName).append("------:Insertonly"));
                }
                // setDoInsertCaseCount is enabled only for database type index 6.
                if ( this.databaseType == 6 ) {
                    updateRecord.setDoInsertCaseCount(true);
                }
                // The '<table>.columns' property holds up to three ';'-separated groups of
                // ','-separated names, passed to setColumns in order. For example, "a,b;c" gives
                // {a,b}, {c} and null.
                String[] sas = Utilities.splitString((String)dataCopyProperties.get(new StringBuffer(String.valueOf(tblName)).append(".columns").toString()), ';');
                if(sas != null) {
                    // For balance, gattr1..gattrN are appended to the first group, with N from
                    // application option 1201 (default 20) capped at 9. With N=3, "a" becomes
                    // "a,gattr1,gattr2,gattr3".
                    if(tblName.equalsIgnoreCase("balance")) {
                        int gattrCount = MainApp.getAppIntOption(1201, 20);
                        if(gattrCount > 9)
                            gattrCount = 9;
                        for(int i1 = 1; i1 <= gattrCount; i1++)
                            sas[0] = (new StringBuffer(String.valueOf(sas[0]))).append(",gattr").append(i1).toString();
                    }
                    String sa0[] = Utilities.splitString(sas[0], ',');
                    String sa1[];
                    if(sas.length <= 1)
                        sa1 = null;
                    else
                        sa1 = Utilities.splitString(sas[1], ',');
                    String sa2[];
                    if(sas.length <= 2)
                        sa2 = null;
                    else
                        sa2 = Utilities.splitString(sas[2], ',');
                    updateRecord.setColumns(sa0, sa1, sa2);
                }

                closePseudoMainRefTablesInfo();
                int i1 = 0;
                // Matching refdef rows have this table as tblid2 and both 0x80 and 0x10 set in
                // refflags. They are used only when the source sent extra columns and the table is
                // known. Each match fills one slot: main table name, key fields, reference column
                // (fields2) and a statement selecting fields1.
                if ( this.countExtColumns > 0 && pseudoTableRefs != null && tblid > 0 ) {
                    for ( int ip = 0; ip < pseudoTableRefs.length; ip ++) {
                    	int refFlags = Utilities.toIntValue(pseudoTableRefs[ip][5]);
                        if ( ((Number)pseudoTableRefs[ip][2]).intValue() == tblid && (refFlags & 0x90) == 0x90 ) {
                            int mainTblid = ((Number)pseudoTableRefs[ip][1]).intValue();
                        	String mainTableName = DataCopy.findTableNameByTblid(tableDef,mainTblid);
                            if ( mainTableName != null ) {
                            	String mainTableExtColumn = (String)pseudoTableRefs[ip][3];
                            	String primaryTableRefName = (String)pseudoTableRefs[ip][4];
                            	// The reference column is stored before the key lookup, so if the
                            	// lookup fails the slot is still processed. With no statement,
                            	// that column is removed from every row.
                            	pseudoMainRefTablesInfo[i1][2] = primaryTableRefName;
		            			try{
		            				String keyFields[] = Erpdata.getTablePrimaryKey(con,mainTblid);
		            				pseudoMainRefTablesInfo[i1][0] = mainTableName;
		            				pseudoMainRefTablesInfo[i1][1] = keyFields;
					            	// For example, main table m with column c and keys k1,k2 gives
					            	// "select c from m where k1=? and k2=?".
					            	String s = new StringBuffer("select ").append(mainTableExtColumn).append(" from ").append(mainTableName).toString();
					            	for ( int ii = 0; ii < keyFields.length; ii++ ) {
					            		s += ( (ii != 0) ? " and " : " where ") + keyFields[ii] + "=?" ;
					            	}
									if (MainApp.isDebug) Message.out.println( s );
		        		            pseudoMainRefTablesInfo[i1][3] = con.prepareStatement(s);
		            			} catch (SQLException ex2) {
		            	            Message.printException(ex2,true);
		            			}
                                // Only main tables whose name appears in the destination's tbldef
                                // use up a slot.
                                i1++;
                            }
                        }
                    }
                }
            }
            else {
                // Unknown tables keep no updater, so updateRecord returns at once for each of
                // their rows.
                if ( updateRecord != null)    try{ updateRecord.close(); }catch(Exception ex) {};
                updateRecord = null;
            }
        }

        /**
         * Builds two hashtables for the current row. dataRecord holds the non-null values by
         * column. dataRecord2 starts with every own column mapped to Constants.NULL and is then
         * combined with dataRecord by dupDictionary. Reference columns are then rebuilt from the
         * extra key columns, the sysoptions2 and flddef rules and the converter apply, and the
         * record is written. Per-row failures do not stop the copy unless debug mode is on.
         */
        protected void updateRecord() {
            // Rows of tables that have no updater are dropped.
            if ( this.updateRecord == null ) return;
            dataRecord.clear();
            dataRecord2.clear();
            // Only the table's own columns go into the records. The trailing countExtColumns
            // entries hold main-table keys and are used below. A null row leaves dataRecord empty.
            for(int i = 0; i < columnNames.length-countExtColumns; i++) {
                if ( data != null && data[i] != null )  dataRecord.put(columnNames[i],data[i]);
                dataRecord2.put(columnNames[i],Constants.NULL);
            }
            
            if ( this.countExtColumns > 0 ) {
	            for ( int ip = 0; ip < pseudoMainRefTablesInfo.length ; ip++ ) {
	            	String mainTableName = (String)pseudoMainRefTablesInfo[ip][0];
	            	String primaryTableRefName = (String)pseudoMainRefTablesInfo[ip][2];
	            	// Unused or cleared slots have a null reference name.
	            	if ( primaryTableRefName == null ) continue;
	            	// This local holds the looked-up reference value and hides the row array,
	            	// which is therefore read as this.data below.
	            	Object data = null;
	            	String keyColumns[] = (String[])pseudoMainRefTablesInfo[ip][1];
	            	PreparedStatement ps = (PreparedStatement)pseudoMainRefTablesInfo[ip][3];
	            	if ( ps != null ) {
		            	try {
		            		ps.clearParameters();
		            		boolean okExecute = true;
		            		Hashtable keyValues = new Hashtable();
	            			for ( int kc = 0; kc < keyColumns.length && okExecute ; kc++ ) {
	            				String keyColumn = keyColumns[kc] ;
	            				// Key values are found among the extra columns named
	            				// "maintable.keycolumn", compared ignoring case. A null key value
	            				// cancels the lookup, so the reference column is removed.
	            				for ( int i = columnNames.length-countExtColumns; i < columnNames.length; i++ ) {
				            		if ( columnNames[i].equalsIgnoreCase(new StringBuffer(String.valueOf(mainTableName)).append(".").append(keyColumn).toString()) ) {
		            					if ( this.data[i] == null ) {
		            						okExecute = false;
		            						break;
		            					}
					            		keyValues.put(keyColumn, this.data[i]);
					            		break;
				            		}
	            				}
				            }
	            			if ( okExecute ) {
		            			// The converter may replace key values in keyValues before they
		            			// are bound. Its return value is ignored here.
		            			if ( dataCopyConverter != null ) dataCopyConverter.convertData(mainTableName,keyValues,null);
		            			for ( int kc = 0; kc < keyColumns.length ; kc++ ) {
		            				// Parameters are bound in the same key order used when the
		            				// statement was prepared.
		            				ps.setObject(kc + 1, keyValues.get( keyColumns[kc] ));
		            			}
	    		            	ResultSet rset = null;
	    				        try {
	    				            rset = ps.executeQuery();
	    				            rset.setFetchDirection(ResultSet.FETCH_FORWARD);
	    				            // Only the first row is used. No row leaves the value null,
	    				            // and the reference column is then removed below.
	    				            if ( rset.next() ) {
	    				            	data = rset.getObject(1);
	    								// A driver-specific ROWID object is converted to a string
	    								// by Utilities before it is stored.
	    								if (!(data instanceof java.lang.Number) && data.getClass().getName().equals("oracle.sql.ROWID")) {
	    									data = Utilities.getOracleRowIdAsString(data);
	    								}
	    				            }
	    				        } catch ( Exception ex ) {
	    				        	Message.printException(ex,true);
	    				        }
	    				        finally {
	    				        	try { rset.close(); } catch ( Exception ex2 ) {}
	    				        }
    		            	}
		            	}
		            	catch ( Exception ex ) {
		            		Message.printException(ex,true);
		            	}
	            	}
	            	
	            	// A found value replaces the source's value for the reference column.
	            	// Otherwise the column is left out of dataRecord.
	            	if ( data == null) dataRecord.remove(primaryTableRefName);
	            	else dataRecord.put(primaryTableRefName,data);
	            }
            }
            
            try {
	            boolean macMOS = false;
	            // A null row from the source means nothing is written, but the sysoptions2 and
	            // flddef rules still run on the empty record.
	            boolean hasData = (data != null);
            	Utilities.dupDictionary(dataRecord2,dataRecord);
	            // sysoptions2 rows keep only one of optval and vtext. Bits 0x4 or 0x8 in optflag
	            // drop optval, so optflag 4 keeps vtext and optflag 1 keeps optval. The third
	            // updateRecord argument is set to true for this table.
	            if ( isTable_Sysoptions2 ) {
	            	int flag = Utilities.toIntValue(dataRecord.get("optflag"));
	            	if ( (flag & 0xc) != 0 ) {
	            		dataRecord.remove("optval");
	            		dataRecord2.remove("optval");
	            	} else {
	            		dataRecord.remove("vtext");
	            		dataRecord2.remove("vtext");
	            	}
	            	macMOS = true;
	            } else if ( isTable_Flddef ) {
	               // Both values are read from the record, so a missing fldflags or tblid is read
	               // as whatever Utilities.toIntValue returns for null.
	               int flag = Utilities.toIntValue(dataRecord.get("fldflags"));
	               int tblid = Utilities.toIntValue(dataRecord.get("tblid"));
	               if ( (flag & maskUnexportFlddef) != 0 && (tblid < 701 || tblid > 730) ) {
	            	   hasData = false;//skip it
	               }
	            }
	            
	            // Returning false from convertData skips the row, and the listener is not called
	            // for it.
	            if ( hasData && dataCopyConverter != null && !dataCopyConverter.convertData(tableName,dataRecord,dataRecord2) )   hasData = false;//skip it.
            	
	            if ( hasData ) {
	            	if ( tablePrivateFilter != null ) {
	            		// 'nucolumns.<table>' lists columns, separated by ',', that are removed
	            		// from both records before writing. When present it also sets the third
	            		// updateRecord argument to true.
	            		String _columns[] = Utilities.splitString((String)tablePrivateFilter.get(new StringBuffer("nucolumns.").append(tableName).toString()),',');
	            		if ( _columns != null ) {
	            			macMOS = true;
	            			for ( int i = 0; i < _columns.length; i++ ) {
		            			dataRecord.remove(_columns[i]);
		            			dataRecord2.remove(_columns[i]);
	            			}
	            		}
	            	}
					updateRecord.updateRecord(dataRecord, dataRecord2, macMOS);
	            	if ( recordUpdateListener != null ) {
	            		recordUpdateListener.recordUpdated(con,tblid,tableName,dataRecord,dataRecord2);
	            	}
            	}
            } catch(Exception Excep) {
                listData();
                Message.printException(Excep, MainApp.isDebug );
                if(MainApp.isDebug )    throw new RuntimeException(Excep.getMessage());
            }
        }

        /**
         * Nulls the updater after closing it, so a second call skips it. The lookup statements are
         * closed as well.
         */
        public void close() {
            if ( updateRecord != null)    updateRecord.close();
            updateRecord = null;
            closePseudoMainRefTablesInfo();
        }

        /**
         * Prints a notice when the object is collected with an updater still open.
         */
        protected void finalize() throws Throwable {
            if ( updateRecord != null)    System.err.println("JdbcDataTo not closed.");
            super.finalize();
        }
        
        /**
         * Deletes destination rows of the listed table ids, going through tableDef from the
         * highest tblid down, each table with its own buildTableFilter condition. Ids missing from
         * tableDef and a null id array delete nothing. A single failing delete is printed and
         * skipped, but the flddef delete may throw.
         */
        public void deleteTableData(int[] tblids,boolean removeOldFlddef) throws SQLException {
            Message.out.println("\u5220\u9664\u539f\u6709\u8bb0\u5f55:");
            if(con == null) return;
            Statement statement1 = con.createStatement();

            // The bar advances once per tableDef row, including rows that are not selected.
            ProgressBar prossDialog = new ProgressBar("\u5220\u9664\u539f\u6709\u8bb0\u5f55:",tableDef.length);
            
            try {
	            if ( tblids != null && this.tableDef != null)
	            for ( int i = this.tableDef.length - 1; i >= 0; i-- ) {
	                prossDialog.incProgressValue();
	                int tblid = ((Number)this.tableDef[i][0]).intValue();
	                if ( Utilities.findAtIntArray( tblids, tblid ) < 0 ) continue;
	                String tableName = (String)this.tableDef[i][1];
	                String[] fjfs = DataCopy.buildTableFilter(con,databaseType,tableName,(String)this.tableDef[i][2],this.tableDef,yearFrom,yearTo,monthFrom,monthTo,bcodeLimit,tablePrivateFilter);
	                String sqlText = new StringBuffer("delete from ").append( tableName ).toString() ;
	                // tables filtered through a join or marked nodele are left untouched
	            	if ( fjfs == null || fjfs[1] == null &&  fjfs[2] == null) {
	                	if ( fjfs != null && fjfs[0] != null ) {
	                		sqlText += " where " + fjfs[0] ;
	                	}
	                    try {
	                        prossDialog.setProgressText(sqlText);
	                        if(MainApp.isDebug )    Message.out.println(sqlText);
	                        statement1.executeUpdate(sqlText);
	                    } catch (Exception e) {
	                        Message.out.println(new StringBuffer().append(e).append(":").append(sqlText).toString());
	                    }
	            	}
	            }
	            
		        if ( removeOldFlddef ) {//flddef
			        // Uses the private filter's 'flddef' entry, or "fldid>100" when that is
			        // missing or blank.
			        String sqlstr = new StringBuffer("delete from flddef where ").append(DataCopy.getFlddefFilter(this.tablePrivateFilter)).toString();
	                if(MainApp.isDebug )    Message.out.println(sqlstr);
		            statement1.executeUpdate(sqlstr);
		    	}
            } finally {
	        	if (statement1 != null) try { statement1.close(); } catch(Exception ex){};
                try{ prossDialog.dispose(); } catch(Exception ex) {};
            }
        }

        /**
         * Each instance loads its own copy of the properties.
         */
        final Properties dataCopyProperties = DataCopy.loadDataCopyProperties();
        final Connection con;
        final int databaseType;

        final Hashtable dataRecord = new Hashtable();
        final Hashtable dataRecord2 = new Hashtable();
        final Object[][] pseudoTableRefs;
        final Object[][] pseudoMainRefTablesInfo = new Object[4][4];//[4 of max][maintable,keyfields,refcolumn,preparedstatement],for lookup
        
        /**
         * Used only for count queries. Row writes go through JdbcUpdateRecord.
         */
        final Statement statement;
        String tableName;
        int tblid;
        /**
         * Rows of {tblid, tblname, acpfilter} from the destination, ordered by tblid.
         */
        final Object[][] tableDef;
        JdbcUpdateRecord updateRecord;
        String extFilter;//filter for datacopy
        boolean isTable_Sysoptions2;
        boolean isTable_Flddef;
        DataCopyConverter dataCopyConverter;
        Dictionary tablePrivateFilter;
		int maskUnexportFlddef = 0x11;
		int modiColumnStart = 101;
		String tblidFilterForModiColumn = null;
		RecordUpdateListener recordUpdateListener;
        
        /**
         * tbldef and refdef are read only here, so tbldef rows written during the copy do not
         * change the definitions this run uses.
         */
        JdbcDataTo(DataSource datasource2, Connection connection, int tp) throws SQLException {
            super(datasource2);
            con = connection;
            databaseType = tp;
            statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            tableDef = JDBC.sqlSelect3(connection,"select tblid,tblname,acpfilter from tbldef order by tblid");
            pseudoTableRefs = loadPseudoTableRefs(connection);
        }
    }



    /**
     * Reads tables from a database. The table list is fixed by the constructor. nextTableName
     * counts the filtered rows and opens a forward-only result set, and getData returns one row
     * per call. Rows get extra key columns for every refdef reference flagged 0x90 whose second
     * table is the current one.
     */
    public static
    class JdbcDataSource extends DataSource {
        public String[] getTables() {
            return tableNames;
        }

        /**
         * Returns the filtered row count, which the caller uses as the number of getData calls. An
         * empty name or any SQL error returns 0. All per-table state is reset first, so a failed
         * table leaves no data behind.
         */
        public int nextTableName(String tblName) {
            if(rs != null) {
                try {
                    rs.close();
                } catch(SQLException sqlcoeException) { }
            }
            
            rs = null;
            columnNames = null;
            data = null;
            System.gc();
            nPseudoMainRefTables = 0;
            nExtColumns = 0;
            
            if(tblName == null || tblName.length() == 0) return 0;
            int i;
            int  tblid = (( i=DataCopy.findTableDefByTblname(tableDef,tblName)) < 0 ? 0 : ((Number)tableDef[i][0]).intValue() );
            String fjfs = null, louin = "";
            if ( i >= 0 ) {
            	String[] fjs = DataCopy.buildTableFilter(con,databaseType,tblName,(String)tableDef[i][2],tableDef,yearFrom,yearTo,monthFrom,monthTo,bcodeLimit,tablePrivateFilter);
            	if ( fjs != null ) {
            		fjfs = fjs[0];
            		if ( fjs[1] != null )	louin = new StringBuffer(",").append(fjs[1]).toString();
            	}
            }
            else if ( tblName.equalsIgnoreCase("flddef") )   fjfs = DataCopy.getFlddefFilter(this.tablePrivateFilter);
            else if ( tblName.equals("tbldef") ) {
            	// The private 'tbldef' entry wins. Without it, only tblid 701..730 are read,
            	// unless exportAllTabdef (option bit 8) asks for all rows.
            	fjfs = tablePrivateFilter != null ? (String)tablePrivateFilter.get("tbldef") : null;
                if ( fjfs == null && !this.exportAllTabdef ) {
                	fjfs = "tblid between 701 and 730";
                }
            }
            
            // Each matching reference adds the main table's primary key columns as extra columns.
            // One reference to a main table with two key fields makes nExtColumns 2. A failed key
            // lookup is printed and that reference is skipped.
            if ( this.pseudoTableRefs != null && tblid > 0 )
            for ( int ip = 0; ip < this.pseudoTableRefs.length; ip ++) {
            	int refFlags = Utilities.toIntValue(this.pseudoTableRefs[ip][5]);
                if ( ((Number)this.pseudoTableRefs[ip][2]).intValue() == tblid && (refFlags & 0x90) == 0x90 ) {
                    int mainTblid = ((Number)this.pseudoTableRefs[ip][1]).intValue();
                	String mainTableName = DataCopy.findTableNameByTblid(tableDef,mainTblid);
                    if ( mainTableName != null ) {
                    	String mainTableExtColumn = (String)this.pseudoTableRefs[ip][3];
                    	String primaryTableRefName = (String)this.pseudoTableRefs[ip][4];
                    	try{
            				String keyFields[] = Erpdata.getTablePrimaryKey(con,mainTblid);
			            	// Slot layout: main table, the column selected there, the local
			            	// reference column, and the key field names.
			            	this.pseudoMainRefTables[this.nPseudoMainRefTables][0] = mainTableName;
			            	this.pseudoMainRefTables[this.nPseudoMainRefTables][1] = mainTableExtColumn;
			            	this.pseudoMainRefTables[this.nPseudoMainRefTables][2] = primaryTableRefName;
			            	this.pseudoMainRefTables[this.nPseudoMainRefTables][3] = keyFields;
				            this.nExtColumns += keyFields.length;
			            	this.nPseudoMainRefTables++;
            			} catch (SQLException ex2) {
            	            Message.printException(ex2,MainApp.isDebug);
            			}
                    }
                }
            }

            int rowCount;
        	if (MainApp.isDebug) {
            	System.out.println("JdbcDataSource.nextTableName:tableName=" + tblName + ",extFilter=" + this.extFilter);
            }
            if (this.extFilter != null) {
            	fjfs = fjfs != null ? new StringBuffer(fjfs).append(" and ").append(extFilter).toString() : extFilter;
            }

            // The count uses the same from list and condition as the select below, so it matches
            // the number of rows read.
            String sqlstr = new StringBuffer("select count(*) from ").append(tblName).append(louin).toString();
            if(fjfs != null)
                sqlstr = new StringBuffer(sqlstr).append(" where ").append(fjfs).toString();
        	try {
        		rowCount = JDBC.sqlSelectInt(statement, sqlstr);
            	if (MainApp.isDebug) System.out.println(new StringBuffer(sqlstr).append(",rowCount=").append(rowCount));
            } catch(SQLException sqlexception1) {
                sqlexception1.printStackTrace();
                Message.out.println(new StringBuffer().append(sqlexception1).append(":").append(sqlstr).toString());
        		return 0;
            }

            // Selecting "t.*" keeps only the table's own columns, even when join tables appear in
            // the from list.
            sqlstr = new StringBuffer("select ").append(tblName).append(".*").append(" from ").append(tblName).append(louin).toString();
            if ( fjfs != null ) {
                sqlstr = new StringBuffer(sqlstr).append(" where ").append(fjfs).toString();
            }
            // 'order.<table>' appends an order by clause. Without it, the row order is left to the
            // database.
            if ( this.tablePrivateFilter != null ) {
                String orderString = (String)this.tablePrivateFilter.get(new StringBuffer("order.").append(tblName).toString());
                if ( orderString != null ) {
                	sqlstr = new StringBuffer(sqlstr).append(" order by ").append(orderString).toString();
                }
            }

            if(MainApp.isDebug )    System.out.println(new StringBuffer("JdbcDataSource ").append(tblid).append(':').append(tblName).append(',').append(sqlstr).append(",rowCount=").append(rowCount));
            try {
                rs = statement.executeQuery(sqlstr);
                rs.setFetchDirection(ResultSet.FETCH_FORWARD);
                ResultSetMetaData rsmdata = rs.getMetaData();
	            int columnCount = rsmdata.getColumnCount();
	            // Both arrays hold the real columns plus the extra key columns. Real names are
	            // lowercased.
	            columnNames = new String[columnCount + this.nExtColumns];
	            data = new Object[columnCount + this.nExtColumns];
                for(int i1 = 0; i1 < columnCount; i1++)
                    columnNames[i1] = rsmdata.getColumnName(i1 + 1).toLowerCase();
                int nDataTable = 0;
	            for ( int ip = 0; ip < this.nPseudoMainRefTables; ip ++) {
	            	String mainTableName = (String)this.pseudoMainRefTables[ip][0];
	            	String keyFields[] = (String[])this.pseudoMainRefTables[ip][3];
		            for ( int i1 = 0; i1 < keyFields.length ; i1++ ) {
		            	// Extra columns are named "maintable.keyfield" in lower case, the form
		            	// that JdbcDataTo.updateRecord searches for.
		            	columnNames[columnCount + nDataTable++] = new StringBuffer(String.valueOf(mainTableName)).append('.').append(keyFields[i1]).toString().toLowerCase();
		            }
	            }
	            // Fails if the names written do not fill the reserved extra positions exactly.
	            if ( nDataTable != this.nExtColumns ) throw new RuntimeException();
            } catch(SQLException sqlexception2) {
            	Message.printException(sqlexception2, true);
                return 0;
            }
            return rowCount;
        }

        public int getCountExtColumns() {
            return nExtColumns;
        }

        /**
         * Closes the result set and statement. The connection belongs to the caller and stays
         * open.
         */
        public void close() {
            if ( rs != null) {
                try { rs.close(); }catch( Exception ex ){}
            }
            rs = null;
            
            if ( statement != null) {
                try { statement.close(); }catch( Exception ex ){}
            }
            statement = null;
        }

        protected void finalize() throws Throwable {
            if ( rs != null || statement != null) System.err.println("JdbcDataSource not closed.");
            super.finalize();
        }

        public String[] getColumns() {
            return columnNames;
        }

        /**
         * Returns the same array on every call, overwritten in place, so callers must use it
         * before the next call. Returns null when the result set is exhausted or on an SQL error.
         */
        public Object[] getData() {
        	try {
	        	if ( rs == null || data == null || !rs.next() ) return null;
	            // Earlier values are cleared, so a column that fails to read stays null instead of
	            // keeping the previous row's value.
	            for(int ip = 0; ip < data.length; ip++)    data[ip] = null;
	            for(int ip = 0; ip < data.length - this.nExtColumns; ip++) {
                    try{ data[ip] = rs.getObject(ip + 1); }catch( Exception ex ){};
	            }
	            int nDataTable = 0;
	            // For each reference, the row's value in the reference column selects the
	            // main-table row, and that row's key fields fill the extra columns. A null
	            // reference or no match leaves them null but still advances the position.
	            for ( int ip = 0; ip < this.nPseudoMainRefTables; ip ++) {
	            	String mainTableName = (String)this.pseudoMainRefTables[ip][0];
	            	String keyFields[] = (String[])this.pseudoMainRefTables[ip][3];
	            	String primaryDictName = (String)this.pseudoMainRefTables[ip][1];
	            	String primaryTableRefName = (String)this.pseudoMainRefTables[ip][2];
	            	Object primarydata = null;
		            for ( int i1 = 0; i1 < data.length - this.nExtColumns ; i1++ ) {
	            		if ( columnNames[i1].equalsIgnoreCase(primaryTableRefName) ) {
		            		primarydata = data[i1];
		            		break;
	            		}
		            }
	            	if ( primarydata == null ) {
	            		nDataTable += keyFields.length;
	            	}
	            	else {
			            String s = "select ";
				        for ( int i1 = 0; i1 < keyFields.length ; i1++ ) {
					        if ( i1 > 0 ) s += ',' ;
					        s += keyFields[i1];
				        }
				        // For example, ab'c becomes 'ab''c'. Non-string values are inserted as
				        // their text form.
				        if ( primarydata instanceof String ) {
				        	// quotes inside the value are doubled to keep the literal intact
				            primarydata = "'" + ((String)primarydata).replace("'", "''") + "'";
				        }
				        // For example, with main table m, keys k1,k2, column c and reference value
				        // 7, the query is "select k1,k2 from m where c=7".
				        s += " from " + mainTableName + " where " + primaryDictName +"=" + primarydata;
						if (MainApp.isDebug) Message.out.println( s );
				        Object dt[][] = JDBC.sqlSelect3(con,s);
				        if ( dt != null && dt.length > 0 ) {
				            for ( int i1 = 0; i1 < keyFields.length ; i1++ ) {
				            	data[data.length - this.nExtColumns + nDataTable++] = dt[0][i1];
						    }
		    			} else nDataTable += keyFields.length;
	            	}
	            }
	            // Fails if the key values do not fill the extra positions exactly.
	            if ( nDataTable != this.nExtColumns ) throw new RuntimeException();
        	} catch ( SQLException ex ) {
            	Message.printException(ex,MainApp.isDebug);
            	return null;
            }
            return data;
        }

        /**
         * First runs, as updates on the source, every DataCopy.properties value whose key starts
         * with "sql.resetSource.", ignoring failures. Then it loads refdef and tbldef and builds
         * the table list: definition tables first, then the names of the given ids. An id missing
         * from tbldef leaves a null name, which updateEachTable skips.
         */
        JdbcDataSource(Connection connection, int tp, int tblids[],String tablesMustState[]) throws SQLException {
        	con = connection;
            databaseType = tp;
            statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            statement.setFetchDirection(ResultSet.FETCH_FORWARD);

            Enumeration enu = dataCopyProperties.keys();
            while ( enu.hasMoreElements() ) {
            	String key = (String)enu.nextElement();
            	if ( key.startsWith( "sql.resetSource." ) ) {
                    try {
                    	statement.executeUpdate((String)dataCopyProperties.get( key ));
                    } catch(Exception ex) {
                        if(MainApp.isDebug )    ex.printStackTrace(Message.out);
                    }
            	}
            }

            pseudoTableRefs = loadPseudoTableRefs(connection);
            tableDef = JDBC.sqlSelect3(connection,"select tblid,tblname,acpfilter from tbldef order by tblid");
            int mustStateTabelsCount = tablesMustState != null ? tablesMustState.length : 0;
            // tblids must be non-null, because the list is sized from it.
            tableNames = new String[mustStateTabelsCount + tblids.length];
            if ( mustStateTabelsCount > 0 )    System.arraycopy(tablesMustState,0,tableNames,0,mustStateTabelsCount);
            for(int i = 0; i < tblids.length; i++) {
            	int tblid = tblids[i];
            	int j = 0;
                while(j < tableDef.length && tblid != ((Number)tableDef[j][0]).intValue()) j++;
                if(j < tableDef.length)
                    tableNames[mustStateTabelsCount + i] = (String)tableDef[j][1];
            }
        }
        final Connection con;
        final int databaseType;
        Statement statement;
        final Object[][] tableDef;
        final Object[][] pseudoTableRefs;
        final String tableNames[];

        final Properties dataCopyProperties = DataCopy.loadDataCopyProperties();
        final Object[][] pseudoMainRefTables = new Object[4][4];//[4of max][tablename,tablekey,refname,tablekeyfields]
        int nPseudoMainRefTables;
        ResultSet rs;
        String columnNames[];
        Object data[];
        int nExtColumns;
        String extFilter;//filter for datacopy
        Dictionary tablePrivateFilter;
        boolean exportAllTabdef;
    }

    /**
     * Template for writing. updateEachTable sets the shared fields data, columnNames and
     * countExtColumns that subclasses read in startUpdateTable and updateRecord.
     * yearFrom..bcodeLimit are set by the creator before updateEachTable runs.
     */
    public static abstract
    class DataTo {
    	/**
    	 * Prints the record index and name=value pairs for diagnosis. It throws if the row and
    	 * column arrays differ in length.
    	 */
    	public void listData() {
            if ( this.data.length != this.columnNames.length )    throw new RuntimeException();
            Message.out.print(new StringBuffer(String.valueOf(this.iRecord)).append(":").toString());
            for(int i = 0; i < this.data.length; i++) {
                if(i > 0)
                    Message.out.print(',');
                Message.out.print(new StringBuffer(String.valueOf(this.columnNames[i])).append('=').append(this.data[i]).toString());
            }
            Message.out.println();
    	}
    	
        protected abstract void startUpdateTable(String s, int i);

        protected void endUpdateTable(){};

        protected abstract void updateRecord();

        /**
         * The tbldef lookup on tableInfoConnection only builds progress text
         * "tblid:description(name)" and the listener's table id; a failure there is printed and
         * ignored. Cancelling from the progress dialog returns at once, skipping endUpdateTable
         * and the listener for that table.
         */
        public void updateEachTable() {
            if(tableInfoConnection != null) {
                String sqlstr1 = "select tblid,tblname,tblexpl from tbldef order by tblid";
                Object otblids[][] = null;
                try {
                    otblids = JDBC.sqlSelect3(tableInfoConnection,sqlstr1);// For show hint in progress.
                } catch(Exception exception1) {
                    Message.printException(exception1, MainApp.isDebug );
                }
                if(otblids != null) {
                    tableInfoHashtabel = new Hashtable();
                    for(int i = 0; i < otblids.length; i++)
                        tableInfoHashtabel.put(otblids[i][1], otblids[i]);
                }
            }
            ProgressBar prossDialog = new ProgressBar(title,1);
            try {
	            String tables[] = dataSource.getTables();
	            if(tables == null)
	            	return;
	
	            for(int i = 0; i < tables.length; i++) {
	                String tblName = tables[i];
	                // Blank names, such as ids missing from tbldef, are skipped without calling
	                // the source. Writer and reader therefore skip the same entries.
	                if(tblName == null || (tblName = tblName.trim()).length() == 0) continue;
	                int recordNumber = dataSource.nextTableName(tblName);
	                columnNames = dataSource.getColumns();
	                countExtColumns = dataSource.getCountExtColumns();
	                int tblid1 = 0;
	                String tipString1 = tblName;
	                if(tableInfoHashtabel != null) {
	                    Object fo1[] = (Object[])tableInfoHashtabel.get(tblName);
	                    if(fo1 != null) {
	                    	tipString1 = new StringBuffer().append(fo1[0]).append(":").append(fo1[2]).append("(").append(tblName).append(")").toString();
	                        tblid1 = ((Number)fo1[0]).intValue();
	                    }
	                }
	                // Called after nextTableName and getColumns, so the column names are already
	                // known; OutputStreamDataTo relies on this to write the table header.
	                startUpdateTable(tblName, recordNumber);
	                // A preset title stays; only without one does each table's hint become the
	                // title.
	                if(this.title == null)
	                    prossDialog.setProgressTitle(tipString1);
	                prossDialog.setProgressMaxValue(recordNumber);
	                prossDialog.setProgressText(tipString1);
	
	                // Runs exactly the count from nextTableName. If getData returns null earlier,
	                // updateRecord still runs: JdbcDataTo then writes nothing, and
	                // OutputStreamDataTo writes nulls, so the file still holds the announced
	                // number of rows.
	                for(iRecord = 0; iRecord < recordNumber; iRecord++) {
	                    prossDialog.setProgressValue(iRecord);
	                    // Every 100th row updates the text. At iRecord 99 it shows "... 100".
	                    if(iRecord % 100 == 99) {
	                    	prossDialog.setProgressText(new StringBuffer(String.valueOf(tipString1)).append("  ").append(iRecord+1).toString());
	                    }
	                    if (prossDialog.isProgressCenceled( "\u7ec8\u6b62?" )) return;
	                    data = dataSource.getData();
	                    updateRecord();
	                }
	
                	if ( dataCopyListener != null ) {
                		dataCopyListener.recordCopied(dataSource,this,tblid1,iRecord);
                	}	                
	                // Outside debug mode, tables with no rows print nothing.
	                if(iRecord > 0 || MainApp.isDebug )
	                    Message.out.println(new StringBuffer(String.valueOf(tipString1)).append("  ").append(iRecord).append(" records").toString());
	                this.endUpdateTable();
	            }
            }finally {
                if(prossDialog != null)
                    prossDialog.dispose();
            }
        }

        public void close() {
        }

        /**
         * Calls close when the object is collected.
         */
        protected void finalize() throws Throwable {
            close();
        }

        Connection tableInfoConnection;
        final DataSource dataSource;
        Object data[];
        String columnNames[];
        int iRecord;
        int countExtColumns;
        String title;
        DataCopyListener dataCopyListener;
        
        protected Hashtable tableInfoHashtabel;
        public String dataName;
        int yearFrom;
        int yearTo;
        int monthFrom;
        int monthTo;
        String bcodeLimit;

        DataTo(DataSource datasource2) {
            dataSource = datasource2;
        }
    }




    /**
     * Writes the binary format read by InputStreamDataSource. The constructor writes the file
     * header, startUpdateTable writes each table's header, and updateRecord writes one value per
     * column through Utilities.writeDataObject.
     */
    public static
    class OutputStreamDataTo extends DataTo {
        /**
         * The table header holds the own-column count, the extra-column count, the record count as
         * an int, then all names. For example, 5 names with 2 extra columns write 3, 2, the count,
         * then the 5 names. Without columns it writes 0, 0 and the count, so the rows then carry
         * no values.
         */
        protected void startUpdateTable(String tblName, int recCount) {
            tableName = tblName;
            try {
            	if ( columnNames != null ) {
	                os.writeShort(columnNames.length - countExtColumns);
	                os.writeShort(countExtColumns);	            
	                os.writeInt(recCount);
	                for(int i = 0; i < columnNames.length; i++)
	                    os.writeUTF(columnNames[i]);
            	} else {
	                os.writeShort(0);
	                os.writeShort(0);
	                os.writeInt(recCount);
            	}
            } catch(IOException ex) {
                Message.printException(ex, true );
                throw new RuntimeException(ex.getMessage());
            }
        }

        protected void updateRecord() {
            // A null row writes one null per column, which keeps the record count in the header
            // correct.
            if(data != null && data.length != columnNames.length)
                throw new IllegalArgumentException();
            for(int i = 0; i < columnNames.length; i++) {
                Object fo = data != null ? data[i] : null;
                try {
                    Utilities.writeDataObject(os,fo);
                } catch(IOException ioexception) {
                    Message.printException(ioexception, true );
                    throw new RuntimeException(ioexception.getMessage());
                }
            }
            
            try {
	            // Flushed after every row. Flush failures are ignored.
	            os.flush();
            } catch( Throwable ex ) {}
        }

        DataOutputStream os;
        String tableName;

        /**
         * Header order: magic int, short 256, description, shorts yearFrom, monthFrom, yearTo and
         * monthTo, the department code or "", a zero short, the table count as a short, then
         * trimmed names with null written as "". It must stay in step with InputStreamDataSource's
         * constructor.
         */
        OutputStreamDataTo(DataSource datasource2, OutputStream o, String fileDesc) throws IOException {
            super(datasource2);
            os = new DataOutputStream(o);
            os.writeInt(DataCopy.SmpDataMagic);
            os.writeShort(256);
            os.writeUTF(fileDesc);
            os.writeShort(datasource2.yearFrom);
            os.writeShort(datasource2.monthFrom);
            os.writeShort(datasource2.yearTo);
            os.writeShort(datasource2.monthTo);
            os.writeUTF(datasource2.bcodeLimit != null ? datasource2.bcodeLimit : "");
            os.writeShort(0);
            String otables[] = datasource2.getTables();
            os.writeShort((short)otables.length);
            for(int i = 0; i < otables.length; i++) {
                String ss = otables[i];
                if(ss != null)
                    ss = ss.trim();
                else
                    ss = "";
                os.writeUTF(ss);
            }

        }
    }

    public static
    class InputStreamDataSource extends DataSource {
        public String[] getTables() {
            return tableNames;
        }

        /**
         * Reads the next table header from the stream, so tables must be requested in the file's
         * order; the name itself is never compared with the stream. A blank name reads nothing and
         * returns 0, and a read failure throws.
         */
        public int nextTableName(String tblName) {
            tableName = tblName;
            columnNames = null;
            countExtColumns = 0;
            recordCount = 0;
            iRecord = 0;
            data = null;
            if(tblName == null || tblName.trim().length() == 0) return 0;
            try {
                short ca = is.readShort();
                this.countExtColumns = is.readShort();
                columnNames = new String[ca + this.countExtColumns];
                data = new Object[ca + this.countExtColumns];
                recordCount = is.readInt();
                for(int i1 = 0; i1 < ca + this.countExtColumns; i1++)
                    columnNames[i1] = is.readUTF();

                return recordCount;
            } catch(IOException ioex) {
                Message.printException(ioex, true );
                throw new RuntimeException(ioex.getMessage());
            }
        }

        public String[] getColumns() {
            return columnNames;
        }

        /**
         * Reads one value per column into the same reused array. The caller's loop, bounded by the
         * count from nextTableName, limits the reads; this check returns null only when that count
         * is 0 or less.
         */
        public Object[] getData() {
            if(iRecord >= recordCount) return null;
            try {
                for(int i1 = 0; i1 < data.length; i1++)
                    data[i1] = Utilities.readDataObject(is);

            } catch(IOException ioex) {
                Message.printException(ioex, true );
                throw new RuntimeException(ioex.getMessage());
            }
            return data;
        }

        public int getCountExtColumns() {
            return countExtColumns;
        }

        /**
         * Reads and checks the file header at construction and throws RuntimeException on a wrong
         * magic or a read error. The description becomes both comments and dataName, and the date
         * fields replace whatever the creator would set.
         */
        InputStreamDataSource(InputStream i) {
            try {
                is = new DataInputStream(i);
                int ii = is.readInt();
                if(DataCopy.SmpDataMagic != ii)
                    throw new RuntimeException("Invalid data format.");
                version = is.readShort();
                dataName = comments = is.readUTF();
                Message.out.println(new StringBuffer("Read from ").append(comments).toString());
                yearFrom = is.readShort();
                monthFrom = is.readShort();
                yearTo = is.readShort();
                monthTo = is.readShort();
                bcodeLimit = is.readUTF();
                // The zero short written by OutputStreamDataTo is read and ignored.
                is.readShort();
                short ca = is.readShort();
                tableNames = new String[ca];
                for(int i1 = 0; i1 < ca; i1++)
                    tableNames[i1] = is.readUTF();

            } catch(IOException ioex) {
                ioex.printStackTrace(Message.out);
                throw new RuntimeException(ioex.getMessage());
            }
            return;
        }

        final DataInputStream is;
        final int version;
        final String comments;
        final String tableNames[];
        String tableName;
        String columnNames[];
        int countExtColumns;
        int recordCount;
        int iRecord;
        Object data[];
    }

    /**
     * Source contract: getTables once, then for each name nextTableName, getColumns and
     * getCountExtColumns, followed by getData up to the returned count. Extra key columns always
     * come after the real columns.
     */
    public static
    abstract class DataSource {
        public abstract int nextTableName(String s);

        public abstract String[] getTables();

        public abstract String[] getColumns();

        public abstract Object[] getData();

        public abstract int getCountExtColumns();

        public void close() { }

        /**
         * Set by the creator, or by InputStreamDataSource from its file header. OutputStreamDataTo
         * copies them into the file header.
         */
        int yearFrom;
        int yearTo;
        int monthFrom;
        int monthTo;
        String bcodeLimit;

        protected void finalize() throws Throwable {
            close();
        }

    	public String dataName;
    	
    }

    /**
     * type 0 copies between workspaces, 1 exports to a file, and 2 imports from a file or sample
     * data. The constructor builds the controls for the chosen type, and onOkExit stores the
     * choices in the owner.
     */
    static class CopyDialog extends DialogPanel {

        
        /**
         * dateField gets six fields. onOkExit reads positions 0, 1, 3 and 4 of the values.
         */
        private JPanel createDatePanel() {
            dateField = new JTextFieldA[6];
            return DialogPanel.createDatePanel(null,dateField,27,null,"\uff0d",true,3,2,3,2,0,3);
        }

        /**
         * Fills the workspace combo boxes. For import the source box gets a file entry at index 0
         * instead of workspaces, followed by the sample zip descriptions. It then selects the
         * current workspace, adds listeners, and runs both change handlers once so the table list
         * and fields match the initial selection.
         */
        protected boolean initDialog() {
        	addWorkSpaceToComboBox(type <= 1 ? dataFromComboBox : null,dataToComboBox);
            if ( type == 2 && dataFromComboBox != null ) {//for import data
            	try {
            		// An unreadable sample zip leaves only the file entry.
            		smpdataEntryNames = getSampleDataZipEntryNames();
            	} catch ( Exception ex ) {}
	            dataFromComboBox.addItem("[\u6570\u636e\u6765\u81ea\u6587\u4ef6]");
	            if ( smpdataEntryNames != null ) {
	            	for ( int ip = 0; ip < smpdataEntryNames.length; ip++ ) {
	            		dataFromComboBox.addItem(smpdataEntryNames[ip][1]);
	            	}
	            }
            }
            ErpdataConfig sndataconfig = ErpdataConfig.getCurrentConfig();
            if(sndataconfig != null) {
                if(type <= 1)
                    setValueOfComboBox2(dataFromComboBox, sndataconfig.idWorkSpace);
                setValueOfComboBox2(dataToComboBox, sndataconfig.idWorkSpace);
            }

            dataFromComboBox.addItemListener(this);
            if(dataToComboBox != null)
                dataToComboBox.addItemListener(this);
            if(dateValidate != null)
                dateValidate.addItemListener(this);
            if(tablesList != null)
                tablesList.addListSelectionListener(this);
            addDocumentListener(fileField);
            addDocumentListener(exportFileDesc);

            onDataFromComboBoxChanged();
            onDateValidateButtonSelected();
            return true;
        }

        /**
         * Only the source combo box reloads the table list.
         */
        protected void onComboboxItemSelected(JComboBox c, Object item) {
            if ( c == dataFromComboBox )    onDataFromComboBoxChanged();
        }

        protected void onToggleButtonSelected(JToggleButton c, boolean isSelected) {
            if ( c == dateValidate )    onDateValidateButtonSelected();
        }

        /**
         * For copy and export, reloads the table list from the selected source workspace's tbldef,
         * limited by owner.tblidFilter. For import, the file field is enabled only when index 0,
         * the file entry, is chosen.
         */
        private void onDataFromComboBoxChanged() {
            if ( type <= 1 && tablesList != null) {
                String s = getValueOfComboBoxAsCode(dataFromComboBox);
                Object[][] otableDef = null;
                try {
                	Connection connection = ErpdataConfig.getJdbcConnectionOfWorkSpace(s);
                	// For example, tblidFilter "tblid=5" gives "select tblid,tblexpl from tbldef
                	// where tblid=5 order by tblid". Connection errors are shown and the list is
                	// filled with nothing.
                	otableDef = JDBC.sqlSelect3(connection,new StringBuffer("select tblid,tblexpl from tbldef").append(owner.tblidFilter != null ? new StringBuffer(" where ").append(owner.tblidFilter).toString() : "").append(" order by tblid").toString());
                } catch(Exception excep) {
                    Message.printException(excep, true);
                }
                addListBoxItems2((DefaultListModel)tablesList.getModel(), otableDef,5);
            }
            if ( type == 2 ) {
            	int i = dataFromComboBox.getSelectedIndex();
            	if ( this.fileField != null ) this.fileField.setEnabled( i == 0 );
            }
        }

        private void onDateValidateButtonSelected() {
            if(dateValidate == null) return;
            boolean flag = dateValidate.isSelected();
            if(dateField != null) {
                for(int i = 0; i < dateField.length; i++)
                    if(dateField[i] != null)
                        dateField[i].setEnabled(flag);

            }
        }

        /**
         * Rejects the dialog when a needed selection is missing, signalled by the check helpers
         * through an exception; when copy source and destination are the same workspace; or when
         * an enabled file field or the description field is empty.
         */
        protected boolean isOk() {
            try {
                checkComboBoxSelected(dataFromComboBox);
                checkComboBoxSelected(dataToComboBox);
                if ( type == 0 ) {//Copy
	                if ( getValueOfComboBoxAsCode(dataFromComboBox).equals( getValueOfComboBoxAsCode(dataToComboBox) ) ) return false;
                }
		        checkListSelected(tablesList);
                if ( this.fileField != null && this.fileField.isEnabled() && this.fileField.getText().trim().length() == 0 ) return false;
                if ( this.exportFileDesc != null && this.exportFileDesc.getText().trim().length() == 0 )  return false;
            }
            catch(Exception ev) {
                return false;
            }
            return true;
        }

        /**
         * Copy and export store a workspace code; import stores only the combo index.
         */
        protected boolean onOkExit() {
            if ( type <= 1 )    owner.workspcFrom = getValueOfComboBoxAsCode(dataFromComboBox);
            else    owner.fromdataIndex = dataFromComboBox.getSelectedIndex();
            if ( dataToComboBox != null )    owner.workspcTo = getValueOfComboBoxAsCode(dataToComboBox);
            // fromdataIndex is still 0 for copy and export, so export also takes its file name
            // from here.
            if ( owner.fromdataIndex == 0 && this.fileField != null ) owner.selectedFileName = this.fileField.getText().trim();
            if ( this.exportFileDesc != null )  owner.exportToFileDesc = this.exportFileDesc.getText().trim();
            if(tablesList != null)
                owner.tableSelected = getValueOfList2AsIntArray(tablesList);
            if ( this.bcodeField != null )  owner.bcodeSelected = this.bcodeField.getText().trim();
            if ( this.copyOptionVector != null)  owner.options = getValueOfCheckBox(copyOptionVector);
            // Date values are taken only when the check box is ticked. Otherwise the owner's dates
            // stay 0 and no date limit applies.
            if(dateField != null && dateValidate.isSelected()){
                getDateValue( dateField, dateValue);
                owner.yearFrom    = dateValue[0];
                owner.monthFrom   = dateValue[1];
                owner.yearTo      = dateValue[3];
                owner.monthTo     = dateValue[4];
            }
            return true;
        }
        
	    Vector copyOptionVector;
	    int type;
        JComboBox dataFromComboBox,dataToComboBox;
        JTextFieldA fileField;
        JTextField  exportFileDesc,bcodeField;
        JTextFieldA dateField[];
        JList tablesList;
        JCheckBox dateValidate;
		TableDataSet condsData;
	    private String[][] smpdataEntryNames;
	    final DataCopy owner;

        /**
         * Copy and import get three option boxes and export gets two; dataCopy tests the resulting
         * options value for bits 1, 2 and 4. Copy and export also get the source box, department
         * field, date panel, table list and a condition grid. Import gets only the source, file
         * and destination fields.
         */
        public CopyDialog(DataCopy owner,int stmode) throws DataSetException {
            this.owner = owner;
            setLayout(new GridBagLayout());
            type = stmode;
            copyOptionVector = new Vector();
            String[] strings = (stmode == 0) || (stmode == 2) ? 
            		new String[]{"\u590d\u5236\u5b57\u6bb5\u5b9a\u4e49","\u590d\u5236\u8868\u5b9a\u4e49","\u5220\u9664\u539f\u8bb0\u5f55",} :
            			new String[]{"\u590d\u5236\u5b57\u6bb5\u5b9a\u4e49","\u590d\u5236\u8868\u5b9a\u4e49",};
            JPanel cbs = createGridLayoutCheckBox( copyOptionVector,strings,2,2);
            if ( stmode == 0 || stmode == 1 ) {
                dataFromComboBox = new JComboBox();
                bcodeField = new JTextField(20);
                dateValidate = new JCheckBox("\u65e5\u671f:");
                if ( stmode == 0 ) {//Copy
	                dataToComboBox = new JComboBox();
	                createPanel(this,new String[] {"\u4ece\u8d26\u5957:","\u5230\u8d26\u5957:",null},new JComponent[] {null,null,dateValidate},new Component[] { dataFromComboBox, dataToComboBox, createDatePanel() },2,2,2,2,2,2);
                } else {//Export
                    FileNameChooser filechooser = new FileNameChooser();
                    filechooser.setFileFilter(new FileNameLikeFileFilter( "*.dat" ) );
		            filechooser.setDialogType( JFileChooser.SAVE_DIALOG );
		            filechooser.setCurrentDirectory(new File( Utilities.getUserDir()));
                    fileField = new JTextFieldA(filechooser);
		            exportFileDesc = new JTextField();
                    createPanel(this,new String[] {"\u4ece\u8d26\u5957:","\u5230\u6587\u4ef6:","\u8bf4\u660e:",null},new JComponent[] {null,null,null,dateValidate},new Component[] { dataFromComboBox, this.fileField,exportFileDesc, createDatePanel() },2,2,2,2,2,2);
                }
                GridTable gridtable = new GridTable();
                gridtable.setRwFlags(16, true);
                // The grid edits a four-column string dataset, and its operator column shows
                // mapped names for Constants.operationEnglish values.
                condsData = new TableDataSet();
                String as[] = { "col1", "col2", "col3", "col4" };
                for(int ip = 0; ip < 4; ip++)
                    condsData.addColumn(as[ip], 16);
                condsData.open();
                gridtable.setDataSet(condsData);
                String as1[] = { "\u5b57\u6bb5\u540d\u79f0", "\u6bd4\u8f83\u7b26\u53f7", "\u503c1", "\u503c2" };
                gridtable.addColumns(as, as1);
                TableColumn tablecolumns[] = gridtable.getTableColumns();
                tablecolumns[1].setValueMap(Constants.operationEnglish, Constants.operationChinese);
                gridtable.setColumnsWidth(new int[] { 96, 80, 64, 64 });
                gridtable.setLeftFixedColumns(1);
                gridtable.setColumnsOptions(new int[] { 512, 33554432, 0, 0 });
                gridtable.initial();
                ScrollBarPanel scrollbarpanel = new ScrollBarPanel(gridtable, 3);
                gridtable.setPreferredSize(new Dimension(280, 150));
                tablesList = new MutiSelectableList(new DefaultListModel());
                JScrollPane jscrollpane = new JScrollPane(tablesList);
                jscrollpane.setPreferredSize(new Dimension(140, 200));
                JPanel jpanel1 = createPanel(null, new String[] {"\u90e8\u95e8:"},  new Component[] { bcodeField }, 2,2,2,2,2,2);
                JPanel jpanel2 = new JPanel();
                jpanel2.setLayout(new GridBagLayout());
                initGBC();
                gbc.gridheight = 3;
                gbc.weightx = 0.5D;
                gbc.weighty = 1.0D;
                gbc.fill = GridBagConstraints.BOTH;
                jpanel2.add(jscrollpane, gbc);
                gbc.gridx = 1;
                gbc.gridheight = 1;
                jpanel2.add(scrollbarpanel, gbc);
                gbc.gridy = 2;
                gbc.weightx = 0.0D;
                gbc.weighty = 0.0D;
                gbc.fill = GridBagConstraints.NONE;
                jpanel2.add(cbs, gbc);
                gbc.gridy = 1;
                jpanel2.add(jpanel1, gbc);
                initGBC();
                gbc.weightx = 1.0D;
                gbc.weighty = 1.0D;
                gbc.fill = GridBagConstraints.BOTH;
                // The table panel goes below the three rows of copy and the four rows of export.
                gbc.gridy = stmode != 0 ? 4 : 3;
                gbc.gridwidth = 2;
                add(jpanel2, gbc);
            } else if ( stmode == 2 ) {//Import data to Erpdata.
                dataFromComboBox = new JComboBox();
                dataToComboBox = new JComboBox();
                FileNameChooser filechooser = new FileNameChooser();
                filechooser.setFileFilter(new FileNameLikeFileFilter( "*.dat" ) );
	            filechooser.setDialogType( JFileChooser.OPEN_DIALOG );
	            filechooser.setCurrentDirectory(new File( Utilities.getUserDir()));
                fileField = new JTextFieldA(filechooser);
                fileField.setColumns(20);
                createPanel(
       				this
                	,new String[]{"\u5bfc\u5165\u6570\u636e:","\u6587\u4ef6:","\u5230\u8d26\u5957:"}
                	,new Component[] {dataFromComboBox,this.fileField,dataToComboBox}
                	,10,10,10,10
                	,2,2
                );
               	initGBC();
               	gbc.gridy = 3;
	  	        gbc.gridwidth = 2;
               	add(cbs, gbc);
            }
        }
    }


    /**
     * Entries from ErpdataConfig.loadWorkSpace look like "ws1.ALIASID=A01" and become "ws1:A01"; 9
     * is the length of ".ALIASID=". Entries without the marker after position 0 are skipped. A
     * load failure is printed and leaves both boxes unchanged.
     */
    private static void addWorkSpaceToComboBox(JComboBox c1,JComboBox c2) {
        if(c1 == null && c2 == null) return;
        Vector vector1;
        try {
            vector1 = ErpdataConfig.loadWorkSpace(null);
        } catch(Exception ev) {
            Message.printException(ev,true);
            return;
        }
        for(int i = 0; i < vector1.size(); i++) {
            String s1 = (String)vector1.elementAt(i);
            int j1 = s1.indexOf(".ALIASID=");
            if(j1 > 0) {
                s1 = new StringBuffer(String.valueOf(s1.substring(0, j1))).append(':').append(s1.substring(j1 + 9)).toString();
                if(c1 != null)
                    c1.addItem(s1);
                if(c2 != null)
                    c2.addItem(s1);
            }
        }

    }

    
	/**
	 * refflags>=144 only preselects rows. Callers still check that both 0x80 and 0x10 are set.
	 * Columns are refname, tblid1, tblid2, fields1, fields2 and refflags.
	 */
	public static Object[][] loadPseudoTableRefs(Connection connection) throws SQLException {
		String sqlstr = "select refname,tblid1,tblid2,fields1,fields2,refflags from refdef where refflags>=128+16 order by tblid1,tblid2";
	    return JDBC.sqlSelect3(connection,sqlstr);
	}

    /**
     * A linear scan of tbldef rows by id. It returns null when the id is absent.
     */
    private static String findTableNameByTblid(Object otableDef[][], int tblid) {
    	for ( int ip = 0; ip < otableDef.length; ip ++ )
    		if ( ((Number)otableDef[ip][0]).intValue() == tblid )    return (String)otableDef[ip][1];
    	return null;
    }
    /**
     * Turns an acpfilter string of ';'-separated parts, each "tag" or "tag=value", into
     * {condition, join tables, nodele marker}, any of which may be null. Tag conditions, the
     * private dictionary condition and private join conditions are ANDed together. It returns null
     * only for a null table name.
     */
    private static String[] buildTableFilter(Connection connection,int tp,String tblName,String tableFilter, Object otableDef[][],int _yearFrom,int _yearTo,int _monthFrom,int _monthTo,String bcode,Dictionary fjzj) {
    	if (tblName == null) return null;
        String[] fjs = Utilities.splitString(tableFilter,';');
        String dwjfjfs = null, louin = null ,noDel = null; 
        if(fjs != null) {
            // A blank department code counts as none, so the bcode tag then adds nothing.
            if(bcode != null) {
                bcode = bcode.trim();
                if(bcode.length() == 0)
                    bcode = null;
            }
    		// The last day of the end month closes the date and ymd ranges.
    		int maxDayByMonth = Utilities.getDaysOfMonth(_yearTo, _monthTo);
            for(int i = 0; i < fjs.length; i++) {
            	int j1 = fjs[i].indexOf('=');
                // Parts starting with '=' are ignored. A part without '=' is both tag and value.
                if ( j1 != 0 ) {
                	String tip, tipVal;
                    if(j1 > 0) {
                        tip = fjs[i].substring(0, j1);
                        tipVal = fjs[i].substring(j1 + 1);
                    } else {
                        tipVal = tip = fjs[i];
                    }
                    if(tip != null && tip.length() != 0) {
                    	String ls = null;
                        // For example, "code=c" adds "c>' '".
                        if(tip.equals("code"))
                        	ls = new StringBuffer(String.valueOf(tipVal)).append(">' '").toString();
                        else if(tip.equals("bcode")) {
                            // Utilities.filterFormat expands the department codes with the pattern
                            // "t.col like '%0%'", joined by " or ".
                            if(bcode != null)
                            	ls = Utilities.filterFormat(" or ",new StringBuffer(String.valueOf(tblName)).append('.').append(tipVal).append(" like '%0%'").toString(),null,bcode,true);
                        } else if(tip.equals("date")) {
                            // For example, "date=vdate" on table t for 2020-01..2020-03 gives
                            // "t.vdate between X and Y", where X and Y are JDBC.sqlDateConstant
                            // values for the 1st and the 31st.
                            if(_yearFrom > 0) {
                                String dataFromStr = JDBC.sqlDateConstant(tp,_yearFrom,_monthFrom,1);
                                String dataToStr = JDBC.sqlDateConstant(tp,_yearTo,_monthTo,maxDayByMonth);
                            	ls = new StringBuffer(String.valueOf(tblName)).append('.').append(tipVal).append(" between ").append(dataFromStr).append(" and ").append(dataToStr).toString();
		                    }
                        } else if(tip.equals("yearmonth")) {
                            // A bare yearmonth tag means columns year,month. One column filters on
                            // the year only. Two columns compare year*16+month, so
                            // 2020-03..2020-05 gives "between 32323 and 32325". Without a start
                            // year the condition becomes "year>0".
                            if(tipVal == tip)
                                tipVal = "year,month";
                            j1 = tipVal.indexOf(',');
                            if(j1 < 0) {
                            	ls = _yearFrom <= 0 ? new StringBuffer(String.valueOf(tblName)).append('.').append(tipVal).append(">0").toString() : new StringBuffer(String.valueOf(tblName)).append('.').append(tipVal).append(" between ").append(_yearFrom).append(" and ").append(_yearTo).toString();
                            } else if(j1 > 0) {
                                String s4 = tipVal.substring(0, j1);
                                String s5 = tipVal.substring(j1 + 1);
                            	ls = _yearFrom <= 0 ? new StringBuffer(String.valueOf(tblName)).append('.').append(s4).append(">0").toString() : new StringBuffer(String.valueOf(tblName)).append('.').append(s4).append("*16+").append(tblName).append('.').append(s5).append(" between ").append(_yearFrom * 16 + _monthFrom).append(" and ").append(_yearTo * 16 + _monthTo).toString();
                            }
                        } else if(tip.equals("ymd")) {
                            if(_yearFrom > 0) {
                                // The value is ((year-1990)*16+month)*32+day. 2020-03-01 gives
                                // (30*16+3)*32+1 = 15457, and the end 2020-03-31 gives 15487.
                                int min = (((_yearFrom - 1990) * 16 + _monthFrom) * 32 + 1);
                                int max = (((_yearTo - 1990) * 16 + _monthTo) * 32 + maxDayByMonth);
                                ls = new StringBuffer(String.valueOf(tblName)).append('.').append(tipVal).append(" between ").append(min).append(" and ").append(max).toString();
	                        }
                        } else if ( tip.equals("join") ) {
                    		if ( tip == tipVal ) continue;
							int tblid1 = findTableIdByTblname(otableDef,tblName);
                    		int tblid2 = findTableIdByTblname(otableDef,tipVal);
	                        String sqlstr = new StringBuffer("select fields1,fields2 from refdef where tblid1=").append(tblid2).append(" and tblid2=").append(tblid1).toString();
	                        Object data[][];
	                        try {
		                        data = JDBC.sqlSelect3(connection,sqlstr);
	                        } catch( SQLException ex ) {
	                   	        Message.out.println(new StringBuffer().append(ex).append(":").append(sqlstr).toString());
	                   	        continue;
	                        }
                        	int ii = findTableDefByTblname(otableDef,tipVal);
	                        if ( ii < 0 ) {
	                        	continue;
	                        }
	                        if ( data.length > 0 ) {
	                        	louin = tipVal;
	                        	String tableFileds1[] = Utilities.splitString( (String)data[0][0] ,',');
                            	String tableFileds2[] = Utilities.splitString( (String)data[0][1] ,',');
                            	for ( int ii2 = 0; ii2 < tableFileds1.length && ii2 < tableFileds2.length ; ii2++ ){
                                	if ( ls == null ) ls = "";
                                	else ls += " and ";
                                	ls += louin + '.' + tableFileds1[ii2] + '=' + tblName + '.' + tableFileds2[ii2];
                                }
	                        	if ( ls == null ) continue;
		                        // The joined table is kept only if its own filter yields a
		                        // condition; otherwise the join is dropped. Its own join tables
		                        // are added to the from list.
		                        String fjfs2[] = buildTableFilter(connection,tp,louin,(String)otableDef[ii][2],otableDef,_yearFrom,_yearTo,_monthFrom,_monthTo,bcode,fjzj);
		                        if ( fjfs2 == null || fjfs2[0] == null) {
		                        	louin = null;
		                        	ls = null;
		                        	continue;
		                        }
	                        	if ( fjfs2[1] != null ) louin += "," + fjfs2[1];
	                    		if ( fjfs2[0] != null ) ls += " and " + fjfs2[0];
                            }
                            
                        } else if ( tip.equals("nodele") ) {
                        	// Only the presence of this marker matters, and deleteTableData leaves
                        	// marked tables untouched.
                        	noDel = tip;
                        }
	                	
	                    if ( ls != null ) {
		                    if ( dwjfjfs == null ) dwjfjfs = ls;
		                    else dwjfjfs += " and " + ls;
	                    }
	                }
                }
            }
        }
        // The private dictionary adds a condition under '<table>'. Keys 'join.<table>.1', '.2' and
        // onward, up to the first missing number, add tables to the from list, each with an
        // optional 'join.<table>.filter.<n>' condition.
        if ( fjzj != null ) {
        	String fzfjfs = (String)fjzj.get(tblName);
        	if ( fzfjfs != null ) {
        		if ( dwjfjfs == null ) dwjfjfs = fzfjfs;
        		else dwjfjfs += " and " + fzfjfs;
        	}
        	for ( int ii = 1; ; ii ++ ) {
        		String s = (String)fjzj.get(new StringBuffer("join.").append(tblName).append(".").append(ii).toString());
        		if ( s == null ) break;
        		if ( new StringBuffer(String.valueOf(louin)).append(",").toString().indexOf(new StringBuffer(",").append(s).append(",").toString()) < 0 ) {
	        		if ( louin == null ) louin = s;
	        		else louin += ',' + s;
	        		String joinfjfs = (String)fjzj.get(new StringBuffer("join.").append(tblName).append(".filter").append(".").append(ii).toString());
	        		if ( joinfjfs != null ) {
	            		if ( dwjfjfs == null ) dwjfjfs = joinfjfs;
	            		else dwjfjfs += " and " + joinfjfs;
	            	}
        		}
        	}
        }
        return new String[] {dwjfjfs,louin,noDel};
    }

    /**
     * A missing or blank 'flddef' entry gives "fldid>100".
     */
    static String getFlddefFilter(Dictionary fjzj) {
		String fzfjfs = (fjzj != null) ? (String)fjzj.get("flddef") : null;
		if ( fzfjfs == null || fzfjfs.trim().length() == 0 )
			fzfjfs = "fldid>100";
    	return fzfjfs;
    }

    /**
     * Loads erpdata/DataCopy.properties relative to the main application class. A missing resource
     * gives empty properties, and read errors are printed, not thrown.
     */
    public static Properties loadDataCopyProperties() {
        Properties prop = new Properties();
        try {
            Class i = mainAppClass;
        	if(i == null) {
        		try {
        			i = Class.forName("quararo.MainApp");
        		} catch(ClassNotFoundException classnotfoundexception) {
        			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        		}
        		mainAppClass = i;
        	}
        	InputStream ins = i.getResourceAsStream("erpdata/DataCopy.properties");
	        if ( ins != null )  Utilities.loadProperties(prop,ins);
        } catch (Exception ex) {
            Message.printException(ex,false);
        }
        
        return prop ;
    }

    
    /**
     * Same as dataCopy(stmode, null), without limiting the table list.
     */
    public void dataCopy(int stmode) throws DataSetException,SQLException,FileNotFoundException,IOException {
        dataCopy(stmode,null);
    }

    /**
     * Shows the dialog for mode 0 copy, 1 export or 2 import, and returns unless it is confirmed
     * with 0. It then builds the source and destination from the stored fields and runs
     * updateEachTable. Every early return still passes the finally block, which closes the
     * streams, the source and the destination while ignoring errors.
     */
    public void dataCopy(int stmode,int tblids[]) throws DataSetException,SQLException,FileNotFoundException,IOException {
    	if ( tblids != null && tblids.length > 0 ) {
    		// The ids become a tblid condition through Utilities.filterFormat with the "tblid=%0"
    		// and "tblid between %0 and %1" patterns. The dialog uses it to limit its table list.
    		tblidFilter = Utilities.filterFormat(" or ","tblid=%0","tblid between %0 and %1",tblids);
    	}
    	String[] titles = {"\u8d26\u5957\u62f7\u8d1d","\u5bfc\u51fa\u5230\u6587\u4ef6","\u6570\u636e\u5bfc\u5165" };
        if(new CopyDialog(this, stmode).showDialog(titles[stmode]) != 0) return;
        InputStream isarg = null;
        FileOutputStream osarg = null;
        DataSource ds = null;
        DataTo de = null;
        try {
	        Connection sourceCon = null;
	        if ( stmode <= 1 ) {//copy or export
	            if(workspcFrom == null) return;
		        Hashtable params = new Hashtable();
		        int dbtp = 0;
		        try {
			        sourceCon = ErpdataConfig.getJdbcConnectionOfWorkSpace(workspcFrom,params);
	                dbtp = Utilities.findAtStringArray(JDBC.supportedDatabaseTypeName, (String)params.get("DatabaseType"));
		        } catch ( Exception excep ) {
		        	Message.printException(excep,MainApp.isDebug);
		        	return;
		        }
		        if(sourceCon == null) return;
                // option bit 1: field definitions, bit 2: table definitions
                String[] tablesMustState = null;
                if ((options & 3) == 3) {
                    tablesMustState = new String[] {"tbldef","flddef"};
                } else if ((options & 3) != 0) {
                    tablesMustState = new String[] {(options & 3) != 2 ? "flddef" : "tbldef"};
                }
	            JdbcDataSource jds = new JdbcDataSource(sourceCon, dbtp, tableSelected,tablesMustState);
            	if ((options & 8) != 0) jds.exportAllTabdef = true;
	            ds = jds;
	            // The source name here is the alias alone, without the workspace prefix.
	            ds.dataName = (String)params.get("ALIASID");
	            ds.yearFrom = yearFrom;
	            ds.yearTo = yearTo;
	            ds.monthFrom = monthFrom;
	            ds.monthTo = monthTo;
	            ds.bcodeLimit = bcodeSelected;
	        } else {
				if (fromdataIndex != 0) {
					// position the zip stream at the selected sample data entry
        			java.util.zip.ZipInputStream zipIn = CreateDatabase.openSmpdataZipFile();
        			// Entries are counted from 1 in zip order, matching the combo positions after
        			// the file entry. Running out of entries returns without copying.
        			for ( int i = 1; ;i++ ) {
		        		java.util.zip.ZipEntry zipEntry = zipIn.getNextEntry();
		        		if ( zipEntry == null ) return;
		        		if ( i == fromdataIndex ) {
	        				isarg = zipIn;
		        			break;
		        		}
        			}
				} else {
					isarg = new FileInputStream( selectedFileName );
				}
	            // The constructor reads the header at once, so a file with a wrong magic fails
	            // here.
	            ds = new InputStreamDataSource( isarg );
	        }
	        if ( stmode == 0 || stmode == 2) {//copy or import
		        if(workspcTo == null) return;
                Connection toCon;
                int dbtp;
                try {
	        		Hashtable params = new Hashtable();
	                toCon = ErpdataConfig.getJdbcConnectionOfWorkSpace(workspcTo,params);
	                dbtp = Utilities.findAtStringArray(JDBC.supportedDatabaseTypeName, (String)params.get("DatabaseType"));
		        } catch ( Exception excep ) {
		        	Message.printException(excep,MainApp.isDebug);
		        	return;
		        }
                if(toCon == null) return;
	            JdbcDataTo jde = new JdbcDataTo(ds, toCon, dbtp);
	            de = jde;
	            de.tableInfoConnection = toCon;
	
	            if ( (this.options & 4) !=0 ) {
	                if ( Message.showQuestionDialog(titles[stmode],"\u786e\u8ba4\u5148\u5220\u9664\u9009\u4e2d\u8868\u539f\u6709\u6570\u636e\u540e\u518d\u5bfc\u5165?") != 0 ) {
	                    Message.showInformationDialog(titles[stmode],"\u8be5\u64cd\u4f5c\u88ab\u53d6\u6d88" );
	                    return;
	                }
	                // For copy, the ids come from the dialog's table list. Import has no list, so
	                // ids are found by name in the destination's tbldef; the definition tables and
	                // unknown names keep 0.
	                int[] delTblids = tableSelected;
	                if ( delTblids == null ) {//import: the tables come from the data source
	                    String[] tbls = ds.getTables();
	                    delTblids = new int[tbls != null ? tbls.length : 0];
	                    for ( int i = 0; i < delTblids.length; i++ ) {
	                        String tn = tbls[i] != null ? tbls[i].trim() : null;
	                        if ( tn != null && !tn.equalsIgnoreCase("flddef") && !tn.equalsIgnoreCase("tbldef") )
	                            delTblids[i] = findTableIdByTblname(jde.tableDef, tn);
	                    }
	                }
	                jde.deleteTableData(delTblids,(options & 1) != 0);
	            }
	        } else {
		        // Export writes to the file chosen in the dialog. The source connection supplies
		        // only progress hints.
		        osarg = new FileOutputStream( selectedFileName );
	            de = new OutputStreamDataTo(ds, osarg ,exportToFileDesc);
               	((OutputStreamDataTo)de).tableInfoConnection  = sourceCon;
	        }
            // Both branches set the same inherited title field.
            if ( de instanceof OutputStreamDataTo ) {
	            ((OutputStreamDataTo)de).title = titles[stmode];
            }
            else if ( de instanceof JdbcDataTo ) {
	            ((JdbcDataTo)de).title = titles[stmode];
            }
            de.updateEachTable();
        } finally {
            // Each close is tried separately, so one failure does not prevent the others.
            try { isarg.close(); } catch ( Exception ex ) {}
            try { ds.close(); } catch ( Exception ex ) {}
            try { osarg.close(); } catch ( Exception ex ) {}
            try{ de.close(); } catch( Exception ex ) {};
        }
        return;
    }

    /**
     * Entry point for workspace copy, mode 0.
     */
    public static void actDataCopy() throws DataSetException,SQLException,FileNotFoundException,IOException {
        DataCopy dc = new DataCopy();
        dc.dataCopy(0,null);
    }

    /**
     * Entry point for export to a file, mode 1.
     */
    public static void exportDataToFile() throws DataSetException,SQLException,FileNotFoundException,IOException {
        DataCopy dc = new DataCopy();
        dc.dataCopy(1,null);
    }
    
    /**
     * Entry point for import from a file or sample data, mode 2.
     */
    public static void importDataFromFile() throws DataSetException,SQLException,FileNotFoundException,IOException {
        DataCopy dc = new DataCopy();
        dc.dataCopy(2,null);
    }


// return [{"NAME-InZip","NAME-AS-USER-DESC"},...]
    public static final
	String[][] getSampleDataZipEntryNames() throws FileNotFoundException,IOException {
		// Reads the start of each zip entry's header: the magic, a short, then the description. A
		// wrong magic in any entry throws. The result keeps zip order, the same order dataCopy
		// counts when it positions the stream.
		String[][] sss = null;
        java.util.zip.ZipInputStream zipIn = null;
        try {
			zipIn = CreateDatabase.openSmpdataZipFile();
	        Vector vector = new Vector();
	        DataInputStream dataIn = new DataInputStream(zipIn);
	        while ( true ) {
	        	java.util.zip.ZipEntry zipEntry = zipIn.getNextEntry();
	        	if ( zipEntry == null ) break;
	        	String zipEntryName = zipEntry.getName();
		        int dataCopyMagic = dataIn.readInt();
		        if (dataCopyMagic != DataCopy.SmpDataMagic) {
		        	throw new RuntimeException( "invalid format : smpdata.zip" );
		        }
	        	dataIn.readShort();
	        	String userDesc = dataIn.readUTF();
	        	vector.addElement(new String[] {zipEntryName,userDesc});
	        	zipIn.closeEntry();
	        }
	        sss = new String[vector.size()][];
	        for ( int ip = 0; ip < sss.length; ip++ ) sss[ip] = (String[])vector.elementAt(ip); 
        } finally {
        	try { zipIn.close(); } catch ( Exception ex2 ) {}
        }
        
        return sss;
	}

    /**
     * Table ids chosen in the dialog. It stays null for import, which has no table list.
     */
    int[] tableSelected;


}
