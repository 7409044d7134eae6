/*
 * Builds data-window tables and their Swing layouts from definition rows in the datatable,
 * datatablecell, tbldef, dictinfo and datatableparam tables. A layout string is parsed recursively
 * into tabbed panes, split panes or named containers whose leaves are data-window ids. Each leaf
 * goes through createTable, which configures a Table from buffered definition rows and records its
 * links, copy columns and defaults in a CreateInfo. openTableDataSet then takes the CreateInfo
 * array, joins masters and details, opens the datasets, installs sum columns and attaches each
 * table's script. TableDefBuffer loads the definitions of a whole layout up front, and
 * mapSqlCodeMap shares loaded code lists until layoutTableWindow clears it.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.AggDescriptor;
import com.borland.dx.dataset.AggOperator;
import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.SumAggOperator;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.RuntimeMetaData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import melrarix.awt.AwtUtil;
import melrarix.awt.ComponentValueGetter;
import melrarix.awt.ConditionPanel;
import melrarix.awt.DefaultDialogInputValidCheck;
import melrarix.awt.DialogPanel;
import melrarix.awt.ExtObject;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTabbedPaneX;
import melrarix.awt.JTextFieldA;
import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCode;
import melrarix.awt.SplitPanel;
import melrarix.dx.ArrayCodeData;
import melrarix.dx.CodeData;
import melrarix.print.PrintFormat;
import melrarix.table.CodeNameMap;
import melrarix.table.CreateDataSetGroupTotalData;
import melrarix.table.CrossTableCellDataAccess;
import melrarix.table.DataWindow;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableCell;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableCellDataAccessFromTac;
import melrarix.table.TableCellFlowLayout;
import melrarix.table.TableCellGroupGridLayout;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.table.TableDialogPanel;
import melrarix.table.TableStaticCell;
import melrarix.tac.Tac;
import melrarix.tac.TacCodeSave;
import melrarix.util.AidInputer;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.util.wtool.SnMultEdit;

import quararo.MainApp;
import quararo.MainFrame;

import talbevex.ERPTrade.CodeDialog;

/**
 * The fields macro, defaultValues, readOnly, disableQueryParam and sysID are read during every
 * createTable and createParamPanel call, so they must be set before building; the lookup cache and
 * the definition buffer belong to one instance.
 */
public class CreateDataTable
{
	/**
	 * Read-only cache of definition rows for a set of data-window ids. Every array it holds is
	 * sorted on its first column, an integer id, and compare looks only at that column, which is
	 * what lets get, getDictData and getTableName binary-search the arrays.
	 */
	static class TableDefBuffer implements Comparator
	{
		/**
		 * Index 0 holds datatable rows and index 1 datatablecell rows; both start with datatableid
		 * and stay null when the constructor receives no ids.
		 */
		Object[][][] def = new Object[2][][];
		/**
		 * Rows of {tblid, tblname} from tbldef, sorted by tblid.
		 */
		Object[][] tblName;
		/**
		 * Rows of {dictid, code, cname} from dictinfo, sorted by dictid then code; null when no
		 * cell references a dictionary.
		 */
		Object[][] explData;
		
		/**
		 * Returns every row of def[index] whose id equals datatableid, each without its leading
		 * id, or null for an index outside 0..1 or no match. binarySearch may land anywhere inside
		 * a run of equal ids, so the first loop walks back to the run's start and the second
		 * collects forward. Example: ids 3,5,5,7 searched for 5 may hit position 2; the walk back
		 * stops at 1, and the rows at 1 and 2 are returned.
		 */
		Object[][] get(int datatableid,int index)
		{
			int idx;
			
			if(index<0 ||index>=def.length)
				return null;

			idx = Arrays.binarySearch(def[index],new Object[]{new Integer(datatableid)},this);
			if(idx<0)
				return null;

			while(idx>0 && ((Number)def[index][idx-1][0]).intValue()==datatableid)
				idx--;

			Vector vec = new	Vector();
			while(idx<def[index].length && ((Number)def[index][idx][0]).intValue()==datatableid)
			{
				// Dropping the id shifts every column left by one, so callers index datatable rows
				// as 0=tblid, 1=dtname up to 15=formula, and cell rows as 0=cellindex up to
				// 20=cappos.
				Object[] temp = new Object[def[index][idx].length-1];
				System.arraycopy(def[index][idx],1,temp,0,temp.length);
				vec.addElement(temp);
				idx++;
			}

			return (Object[][])vec.toArray(new Object[vec.size()][]);
		}

		/**
		 * Same run search as get, over explData: returns the {code, cname} rows of one dictionary
		 * in code order, or null when nothing was loaded or nothing matches.
		 */
		Object[][] getDictData(int dictid)
		{
			int idx;
			
			if(explData==null)
				return null;

			idx = Arrays.binarySearch(explData,new Object[]{new Integer(dictid)},this);
			if(idx<0)
				return null;

			while(idx>0 && ((Number)explData[idx-1][0]).intValue()==dictid)
				idx--;

			Vector vec = new	Vector();
			while(idx<explData.length && ((Number)explData[idx][0]).intValue()==dictid)
			{
				Object[] temp = new Object[explData[idx].length-1];
				System.arraycopy(explData[idx],1,temp,0,temp.length);
				vec.addElement(temp);
				idx++;
			}

			return (Object[][])vec.toArray(new Object[vec.size()][]);
		}


		/**
		 * Looks up the table name of a tblid; tblids are taken as unique, so the single row the
		 * search hits is used without walking a run.
		 */
		public String getTableName(int tblid)
		{
			int idx;
			
			if(tblName==null)
				return null;

			idx = Arrays.binarySearch(tblName,new Object[]{new Integer(tblid)},this);
			if(idx<0)
				return null;
			
			return (String)tblName[idx][1];
		}


		/**
		 * Orders Object[] rows by the int value of element 0; the probes built by the lookups are
		 * one-element arrays holding only the id.
		 */
		public int compare(Object a, Object b)
		{
			return ((Number)((Object[])a)[0]).intValue()-((Number)((Object[])b)[0]).intValue();
		}


		/**
		 * Runs up to four queries: datatable rows for the ids, tbldef names for their tblids,
		 * datatablecell rows for the same ids, and dictinfo rows for every dictionary the cells
		 * reference. Each result is ordered by its key so the lookups can binary-search it. With a
		 * null or empty id array it returns at once and every field stays null.
		 */
		TableDefBuffer(int[] datatableids) throws SQLException
		{
			if(datatableids==null || datatableids.length==0)
				return;

			String sqltop = "select datatableid,tblid,dtname,dttitle,datasql,flags,promptdelrow,promptduprow,iconres,null,fontsize,layoutwidth,javaclass,masterid,prtformat,extflags,formula from datatable where ";
			// The ids are joined into an OR condition, e.g. {10,20} gives datatableid=10 or
			// datatableid=20.
			String sqlcond = "datatableid="+datatableids[0];
			int i;

			for(i=1;i<datatableids.length;i++)
			{
				sqlcond += " or datatableid="+datatableids[i];
			}

			Object[][] datatable_def = JDBC.loadCacheableValues(sqltop+sqlcond+" order by datatableid");
			def[0] = datatable_def;

			if(datatable_def.length>0)
			{
				String sql_tblname = "select tblid,tblname from  tbldef where tblid="+
					CreateDataTable.obj2int(datatable_def[0][1]);
				
				for(i=1;i<datatable_def.length;i++)
				{
					sql_tblname += " or tblid="+CreateDataTable.obj2int(datatable_def[i][1]);
				}

				sql_tblname += " order by 1";

				tblName = JDBC.loadCacheableValues(sql_tblname);
			}

			// Ordering by cellindex after the id makes get return the cells of one window in
			// cellindex order, which is the order createTable adds columns and sort keys.
			String sqltop2 = "select datatableid,cellindex,cellid,displaycaption,cellwidth,cellheight,dockx,docky,options,flags,dict,attr,reftable,mindecimals,maxdecimals,cpmastercol,dftvalue,bottomval,sqltype,extoptions,groupinfo,cappos FROM datatablecell where ";

			datatable_def = JDBC.loadCacheableValues(sqltop2+sqlcond+" order by datatableid,cellindex");
			def[1] = datatable_def;


			Vector dictid = new Vector();
			
			if(datatable_def!=null)
			{
				for(i=0;i<datatable_def.length;i++)
				{
					// The reference column, element 12 while the id is still present, is scanned
					// for dictionary references; cells without a reference are skipped.
					if(datatable_def[i][12]==null)
						continue;
					
					String s = Utilities.getAsString(datatable_def[i][12]).trim();

					if(s.startsWith("select"))
					{
						s = JDBC.sqlNormalize(s);
					}

					// A dictionary id comes either from a normalized select code,cname from
					// dictinfo where dictid=N reference, with or without a trailing order clause,
					// or from a short reference of at most ten characters that parses as an
					// integer; any parse failure leaves it at 0.
					int dict_id=0;
					final String tmpdict_chk = "select code,cname from dictinfo where dictid=";

					if(s.startsWith(tmpdict_chk))
					{
						int i4 = s.indexOf(" order ",tmpdict_chk.length());
						s = i4<=0?s.substring(tmpdict_chk.length()):s.substring(tmpdict_chk.length(),i4);
						try
						{
							dict_id = Integer.parseInt(s);
						}
						catch(Throwable e)
						{
						}
					}
					else if(s.length()<=10)
					{
						try
						{
							dict_id = Integer.parseInt(s);
						}
						catch(Throwable e)
						{
						}
					}

					// A positive id is queued and the cell's reference is rewritten to the bare id
					// text, e.g. 12, so loadReftable later sees the short form and can fill the
					// list from getDictData instead of querying.
					if(dict_id>0)
					{
						dictid.addElement(new Integer(dict_id));
						datatable_def[i][12]=dict_id+"";
					}
				}
			}

			// Builds the comma list for the IN clause, e.g. ids 12, 7, 12 give 12,7,12; a repeated
			// id is harmless inside IN.
			String s = null;
			for(i=0;i<dictid.size();i++)
			{
				if(s==null)
					s = dictid.elementAt(i)+"";
				else
					s += ","+dictid.elementAt(i);
			}

			if(s!=null)
			{
				String sql_tblname = "select dictid,code,cname from dictinfo where dictid in("+s+")";

				sql_tblname += " order by 1,2";

				explData = JDBC.loadCacheableValues(sql_tblname);	
			}
			
		}
	}



	/**
	 * Result record of one createTable call, filled while the table is built and read by
	 * openTableDataSet, setTableTac and setDataSetDefaultValue to wire masters, details, scripts
	 * and defaults.
	 */
	public static class CreateInfo
	{
		/**
		 * Data-window id chosen as main by createTable; findCreateInfo and parseMasterID match on
		 * it.
		 */
		public int id;
		public String dtName;
		public String dtTitle;
		public String iconResource;
		/**
		 * Parallel arrays parsed from the window's SQL: detailLink[k] is the column left of =:,
		 * masterLink[k] the parameter name right of it.
		 */
		public String[] detailLink;
		public String[] masterLink;
		/**
		 * Parallel arrays of lowercased detail and master column names whose values are copied
		 * from the master row; openTableDataSet passes them to setColumnsFromMaster.
		 */
		public String[] detailCopyCol;
		public String[] masterCopyCol;

		public String tableName;
		public String sql;
		public int tblid;
		public Table table;
		public int masterId;
		/**
		 * Master and share-parameter references taken from the masterid column, each either a
		 * numeric id or a tbldef table name, resolved later by parseMasterID.
		 */
		public String textMasterId;
		public String textShareParamId;
		/**
		 * Parallel arrays of column names and default values, values being Strings or Variants;
		 * setDataSetDefaultValue applies them to empty cells.
		 */
		public String[] defaultValueColumns;
		public Object[] defaultValues;
		public int extflags;
		/**
		 * Accumulates the window's rw flags plus bit 1 when readOnly is set; openTableDataSet
		 * skips master copy columns when bit 1 is present.
		 */
		public int initRwFlags;
		/**
		 * Shared by every cell flagged 1024 that has no data access of its own; openTableDataSet
		 * binds it to the table's script once that script exists.
		 */
		TableCellDataAccessFromTac tableCellDataAccessFromTac;

		Object[] chartInfo;
		
		/**
		 * groupInfo[level][k] is {cellId, group name}, one level per slash-separated part of a
		 * cell's groupinfo text.
		 */
		String[][][]groupInfo;
	}


	public static class CreateTableException extends Exception
	{
		public CreateTableException()
		{
		}

		public CreateTableException(String s)
		{
			super(s);
		}
	}


	private static final Color TitleColor = Color.blue;
	public static Font defaultFont = new Font("Dialog",Font.PLAIN,12);
	/**
	 * Data window used to find, open and register the query datasets behind lookups, source data
	 * and table datasets.
	 */
	public final ErpdataDataWindow dataWindow = InitProgram.dataWindowh;
	/**
	 * Extra script macros and globals added to every script built by setTableTac.
	 */
	public Dictionary formulaMacro;
	public Dictionary formulaGlobalVar;
	/**
	 * When true, query parameters are disabled for every window, as if each had a
	 * DisableQueryParam_<id> macro of true.
	 */
	public boolean disableQueryParam;
	/**
	 * Forces the base rw flags of every table built by this instance to read-only.
	 */
	public boolean readOnly;
	/**
	 * Substitution dictionary applied to SQL, prompts, reference text, defaults and scripts;
	 * createTable fills it through addDefaultMacro, and keys such as DataSql_<id>, DATAVER,
	 * PARAM.<name>.INITVALUE and AutoRefreshFirst are also read from it.
	 */
	public Dictionary macro;
	/**
	 * Defaults keyed by tablename.column; loadDefaultValues picks out the entries of one table.
	 */
	public Dictionary defaultValues;

	
	/**
	 * System id used for print format names, for each table's print format system and in the
	 * parameter panel.
	 */
	public int sysID = ErpdataConfig.getCurrentIdSystem();

	/**
	 * Cache from normalized lookup SQL to its loaded code list, so a reference repeated within one
	 * layout build loads only once; layoutTableWindow clears it when done.
	 */
	final Hashtable mapSqlCodeMap = new Hashtable();

	/**
	 * Set by layoutTableWindow; loadReftable reads dictionary rows and setTableTac reads formulas
	 * from it, falling back to queries when it is null.
	 */
	TableDefBuffer tableDefBuffer;


	public CreateDataTable(ErpdataDataWindow erpdatadatawindow)
	{
		init();
	}


	public CreateDataTable(ErpdataDataWindow erpdatadatawindow,int sysId)
	{
		sysID = sysId;
		init();
	}


	/**
	 * titleFontSize starts at 0 as an int field, so each constructor raises it to 20; a value of 0
	 * or less set later suppresses the title cell.
	 */
	void init()
	{
		if(titleFontSize==0)
			titleFontSize=20;
	}

	/**
	 * Null or non-numeric values give 0; fractional numbers are truncated by intValue.
	 */
	private static int obj2int(Object obj)
	{
		return obj instanceof Number?((Number)obj).intValue():0;
	}


	/**
	 * Creates the macro dictionary on first use, so macro is non-null after any createTable call.
	 */
	public void addDefaultMacro()
	{
		if(macro==null)
			macro = new Hashtable();

		addDefaultMacro(macro);
	}


	/**
	 * Puts SQL helper fragments, the current date parts and user codes into dict, replacing
	 * earlier values under the same keys; a null dictionary is left alone.
	 */
	public static void addDefaultMacro(Dictionary dict)
	{
		if(dict==null)
			return;

		dict.put("BITSET$2",JDBC.sqlModFunction("%0","(%1*2)")+">=%1");
		dict.put("SQLLEFT$2",JDBC.sqlLeftFunction(JDBC.currentDatabaseType,"%0","%1"));
		// Database type 4 concatenates strings with ||, every other type with +.
		if(JDBC.currentDatabaseType==4)
			dict.put("SQLSADD","||");
		else
			dict.put("SQLSADD","+");
		dict.put("CURDATE",Utilities.yearRightNow+"-"+Utilities.monthRightNow+
			"-"+Utilities.dayRightNow);
		dict.put("CURDATEYEAR",""+Utilities.yearRightNow);
		dict.put("CURDATEMONTH",""+Utilities.monthRightNow);

		if(ErpdataConfig.currentConfig!=null)
		{
			// User entries are added only for non-null codes; CURBCODE repeats the user code.
			ErpdataConfig ysysp = ErpdataConfig.currentConfig;
			if(ysysp.curUserCode!=null)
				dict.put("CURUSERCODE",ysysp.curUserCode);

			if(ysysp.curWCode!=null)
				dict.put("CURWCODE",ysysp.curWCode);
			
			if(ysysp.curUserCode!=null)	
				dict.put("CURBCODE",ysysp.curUserCode);
		}

		// _TRUEFILTER is set only when absent, so a caller's own filter survives repeated calls.
		if(dict.get("_TRUEFILTER")==null)
			dict.put("_TRUEFILTER","1=1");
	}	


	/**
	 * Copies the defaults of one table into dst with the table prefix removed: for tblname orders,
	 * key orders.status becomes status. createTable calls it after its cell loop, so an entry
	 * replaces a cell default of the same key; cell keys are lowercased there while these keep
	 * their case.
	 */
	private void loadDefaultValues(String tblname,Hashtable dst)
	{
		int prefixlen;
		String prefix;
		
		if(defaultValues==null || tblname==null)
			return;
		
		prefixlen = tblname.length()+1;
		prefix = tblname+".";

		for(Enumeration keys = defaultValues.keys(); keys.hasMoreElements();)
		{
			String applyId = (String)keys.nextElement();

			if(!applyId.startsWith(prefix))
				continue;

			Object val = defaultValues.get(applyId);
			// Variants are kept for typed assignment; any other value becomes its string form.
			if(!(val instanceof Variant))
				val = val.toString();

			dst.put(applyId.substring(prefixlen),val);
		}

		
	}


	/**
	 * Returns the text unchanged when either the text or the dictionary is null.
	 */
	private static String macroReplacedText(String text,Dictionary dict)
	{
		if(dict!=null && text!=null)
			text = Utilities.macroReplace(text,dict,'%',(char)0,true);
		return text;
	}


	/**
	 * Picks the table class from the javaclass column: R gives a record table, G a grid table,
	 * text with a parenthesis after its first character is evaluated as an expression, and any
	 * other text is loaded as a class through its no-argument constructor. Null or empty text
	 * gives a record table; a failed creation raises CreateTableException.
	 */
	protected Table newTable(int mainid,String table_type) throws CreateTableException
	{
		Table tblx=null;

		if(table_type!=null && table_type.length()>0)
		{
			if("R".equals(table_type))
			{
				tblx = new RecordTable();
			}
			else if("G".equals(table_type))
			{
				tblx = new GridTable();
			}
			else if(table_type.indexOf('(')>0)
			{
				try
				{
					tblx =(Table)Utilities.invokeJavaX(table_type,null);
				}
				catch(Exception exc)
				{
					throw new CreateTableException("生成类"+table_type+"的对象失败");
				}
			}
			else
			{
				try
				{
					tblx = (Table)Class.forName(table_type).newInstance();
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
					
					throw new CreateTableException("生成类"+table_type+"的对象失败:"+exc);
				}
			}
		}

		if(tblx==null)
		{
			tblx = new RecordTable();
		}

		return tblx;
	}


	public Table createTable(int datatableid,Table tbl,int width) throws
		SQLException,CreateTableException
	{
		return createTable(new int[]{datatableid},tbl,width,null,null);
	}	


	public Table createTable(int[] datatableids,Table tbl,int width) throws
		SQLException,CreateTableException
	{
		return createTable(datatableids,tbl,width,null,null);
	}	


	/**
	 * Configures curColumn's lookup from its reference text. The text is macro-replaced and, with
	 * an ERPL: prefix, run as a script. A non-empty result picks one branch: a select statement
	 * becomes a cached code list or an opened dataset, TXT, DOC, EXCEL, IMAGE and PDF attach an
	 * external object, DATE attaches a calendar, and any other text becomes a fixed value map.
	 * tabFlags are the cell options, tabLimitFlags the cell flags; failures raise
	 * CreateTableException naming idinfo and the column.
	 */
	public void loadReftable(String refTable,TableColumn curColumn,
		int tabFlags,int tabLimitFlags,String idinfo,boolean asynchronous)
		throws CreateTableException,SQLException
	{
		refTable = macroReplacedText(refTable,macro);
		if(refTable!=null && refTable.startsWith("ERPL:"))
		{
			Tac tac = new Tac();

			try
			{
				// The script sees the macro dictionary and the column; it may set a global
				// cellDataAccess, and its value may be new reference text, an AidInputer or a
				// CodeNameMap.
				tac.addDefaultGlobalVar("macro",macro);
				tac.addDefaultGlobalVar("column", curColumn);
				tac.yaccParse(refTable.substring(5));
				if(!tac.execute())
					throw new CreateTableException();
				
				Object val = tac.getGlobalValue("cellDataAccess");
				if(val instanceof TableCellDataAccess)
					curColumn.setTableCellDataAccess((TableCellDataAccess)val);

				val = tac.getExprValue();
				refTable = (val instanceof String)?((String)val):null;

				if(val instanceof AidInputer)
				{
					curColumn.setAidInputer((AidInputer)val);
					if(val instanceof SelectCode)
					{
						// Limit flag 4 sets option 4 on a select-code inputer, and a clear flag 2
						// sets option 1.
						if((tabLimitFlags&4)!=0)
							((SelectCode)val).setOptions(4,true);

						if((tabLimitFlags&2)==0)
							((SelectCode)val).setOptions(1,true);						
					}
				}

				if(val instanceof CodeNameMap)
				{
					// Only option bits 0x4c0 of the cell travel with a code-name map.
					curColumn.setCodeNameMap((CodeNameMap)val,tabFlags&0x4c0);
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
				throw new CreateTableException(exc.getMessage()+":"+
					idinfo+","+curColumn.displayCaption+":"+"reftable="+refTable);
			}
		}

		final String tmpSqlPrix = "select code,cname from dictinfo where dictid=";
		final String prtDlgSqlPrix = "查看";
		final String copySqlPrix = "拷贝";
		final String copySqlPrix2 = "主合同号复制";
		String[] codes_name = null;

			
		// Empty or blank reference text leaves the column without a lookup.
		if(refTable==null || (refTable=refTable.trim()).length()==0)
		{
		}
		else
		{
			// Option 0x2000000 marks the column as having a reference.
			curColumn.setOptions(0x2000000,true);
			int dictid=0;
			
			// Text of ten characters or fewer that parses as a positive integer is a dictionary id
			// and is rewritten to the dictinfo select, e.g. 12 becomes select code,cname from
			// dictinfo where dictid=12 order by 1.
			if(refTable.length()<=10)
			{
				try
				{
					dictid = Integer.parseInt(refTable);
					if(dictid>0)
						refTable = tmpSqlPrix+dictid+" order by 1";
				}
				catch(Throwable e)
				{
				}				
			}

			// Statements containing any of the three marker words skip this branch and reach the
			// value-map branch below.
			if(refTable.length()>6 && refTable.substring(0,6).equalsIgnoreCase("select") &&
				refTable.indexOf(prtDlgSqlPrix)<=0 && refTable.indexOf(copySqlPrix)<=0 &&
				refTable.indexOf(copySqlPrix2)<=0)
			{
				// Limit flag 0x800 or a dictionary id loads the rows into an in-memory code list,
				// cached under the normalized SQL in mapSqlCodeMap so the same SQL in another cell
				// reuses it.
				if((tabLimitFlags&0x800)!=0 || dictid>0)
				{
					try
					{
						String sqlNorm = JDBC.sqlNormalize(refTable);
						CodeData oCodNam = (CodeData)mapSqlCodeMap.get(sqlNorm);

						if(oCodNam==null)
						{
							oCodNam = new ArrayCodeData();
							boolean bloaded = false;

							// Rows already buffered by TableDefBuffer for this dictionary avoid a
							// query.
							if(dictid>0 && tableDefBuffer!=null)
							{
								Object[][] dict_rows = tableDefBuffer.getDictData(dictid);
								if(dict_rows!=null)
								{
									((ArrayCodeData)oCodNam).setArray(dict_rows,true);
									bloaded = true;
								}
							}

							// Without buffered rows the list is loaded from the database, through
							// synLoadFromJdbc when limit flag 1 is clear and loadFromJdbc when it
							// is set.
							if(!bloaded)
							{
								if((tabLimitFlags&1)==0)
									((ArrayCodeData)oCodNam).synLoadFromJdbc(null,refTable,asynchronous);
								else
									((ArrayCodeData)oCodNam).loadFromJdbc(null,refTable);
							}
							mapSqlCodeMap.put(sqlNorm,oCodNam);
						}

						// Limit flag 1 set keeps the loaded list but attaches neither a selection
						// dialog nor a code-name map to the column.
						if((tabLimitFlags&1)==0)
						{
							CodeDialog codeDlg = new CodeDialog(null,"选择",true);
							codeDlg.setSql(refTable);
							curColumn.setAidInputer(codeDlg);

							curColumn.setCodeNameMap((CodeNameMap)oCodNam,tabFlags&0x4c0);
						}
					}
					catch(Exception exc)
					{
						throw new CreateTableException(exc.getMessage()+":"+
							idinfo+","+curColumn.displayCaption+":"+"reftable="+refTable);
					}
				}
				else
				{
					// Other select statements open, or reuse by SQL text, a dataset in dataWindow;
					// a newly opened one runs synchronously and is registered for later reuse.
					try
					{
						Object crs = dataWindow.findDataSet(refTable);
						if(crs==null)
						{
							DataWindow.OpenQueryDataSetDescriptor queryDescriptor = new DataWindow.OpenQueryDataSetDescriptor(refTable);
							queryDescriptor.asynchronousExecution = false;
							crs = dataWindow.openQueryDataSet(queryDescriptor);
							dataWindow.addDataSet((DataSet)crs);
						}

						int[] codeNameCols = guessCodeNameMapColumn((DataSet)crs);

						if((tabLimitFlags&1)==0)
						{
							// The code-name map comes from MainFrame.dict keyed by the
							// unnormalized SQL, not from the opened dataset.
							Object codeNameMap = MainFrame.dict.get(refTable);
							CodeDialog codeDlg = new CodeDialog(null,"选择",true);
							codeDlg.setSql(refTable);
							curColumn.setAidInputer(codeDlg);
							curColumn.setCodeNameMap((CodeNameMap)codeNameMap,tabFlags&0x4c0);
						}

						try
						{
							// The dataset is sorted on its first visible column; any failure,
							// including having no visible column, is ignored.
							Column sortColumn = ((ReadRow)crs).getColumn(codeNameCols[0]);
							((DataSet)crs).setSort(new SortDescriptor(new String[]{sortColumn.getColumnName()}));
						}
						catch(Throwable e)
						{
						}

						// extOptions bit 2 is set when a map is present, unless cell option 0x200
						// is set.
						if(curColumn.getCodeNameMap()!=null && (tabFlags&0x200)==0)
							curColumn.extOptions |= 2;
					}
					catch(DataSetException exc)
					{
						if(MainApp.isDebug)
							exc.printStackTrace();
						throw new CreateTableException(exc.getMessage()+":"+
							idinfo+",column:"+curColumn.displayCaption+":"+"reftable="+refTable);
					}
				}

			}
			else if(refTable.equals("TXT"))
			{
				// TXT, DOC and EXCEL share external object kind 6, IMAGE uses 4 and PDF 8; each
				// also sets option 0x8000000.
				ExtObject sne = new ExtObject(6);
				curColumn.setImageObject(sne);
				curColumn.setOptions(0x8000000,true);
			}
			else if(refTable.equals("DOC"))
			{
				ExtObject sne = new ExtObject(6);
				curColumn.setImageObject(sne);
				curColumn.setOptions(0x8000000,true);
			}
			else if(refTable.equals("EXCEL"))
			{
				ExtObject sne = new ExtObject(6);
				curColumn.setImageObject(sne);
				curColumn.setOptions(0x8000000,true);
			}
			else if(refTable.equals("IMAGE"))
			{
				ExtObject sne = new ExtObject(4);
				curColumn.setImageObject(sne);
				curColumn.setOptions(0x8000000,true);
			}
			else if(refTable.equals("PDF"))
			{
				ExtObject sne = new ExtObject(8);
				curColumn.setImageObject(sne);
				curColumn.setOptions(0x8000000,true);
			}
			else if(refTable.equals("DATE"))
			{
				curColumn.setAidInputer(CalendarTable.createAidInputer());
			}
			else
			{
				if(dictid>0)
				{
					
					Object[][] dict_rows = JDBC.loadCacheableValues(tmpSqlPrix+dictid+" order by 1");
						
					codes_name = new String[dict_rows.length];
					String[] value_names = new String[dict_rows.length];

					for(int i=0;i<dict_rows.length;i++)
					{
						codes_name[i] = (String)dict_rows[i][0];
						value_names[i] = (String)dict_rows[i][1];
					}

					curColumn.setValueMap(codes_name,value_names);
				}
				else
				{
					// Text of code:name pairs separated by semicolons builds a value map:
					// 1:Yes;0:No gives codes {1,0} and names {Yes,No}. An entry without a colon
					// uses itself as both code and name; when no entry has a colon at all, as in
					// A;B, the codes array becomes null and only names are given.
					String[] cns = Utilities.splitString(refTable,';');

					codes_name = new String[cns.length];
					String[] value_names = new String[cns.length];
					int i,n=0;

					for(i=0;i<cns.length;i++)
					{
						String cn = cns[i];
						int p = cn.indexOf(':');
						if(p>0)
						{
							codes_name[i] = cn.substring(0,p);
							value_names[i] = cn.substring(p+1);
							n++;
						}
						else
						{
							value_names[i] = cn;
							codes_name[i] = cn;
						}
					}
					if(n==0)
						codes_name =null;

					curColumn.setValueMap(codes_name,value_names);
				}
			}

			// Copies cell option 0x200 onto the column, replacing any earlier value of that bit.
			curColumn.options = (curColumn.options&(~0x200))|
				(tabFlags&0x200);
		}
	}


	/**
	 * Parses reference text for columns expanded from the rows of another query; returns
	 * {String[][] rows, CrossTableCellDataAccess[]}, or null when the text or the query result is
	 * empty.
	 */
	private Object[] loadCrossColumn(String refTable,DataSet master)
		throws CreateTableException,SQLException
	{
		refTable = macroReplacedText(refTable,macro);
		
		int k = refTable!=null?refTable.indexOf("CROSSACCESS:"):-1;
		CrossTableCellDataAccess[] crossaccess=null;

		// A CROSSACCESS: section after the SQL holds one line per access: master columns, column
		// names or {n} numbers, and a name, separated by slashes. Example a,b/{3},x/amt gives
		// master columns {a,b}, flag values {Integer 3, x} and name amt.
		if(k>0)
		{
			String accessDesc = refTable.substring(k+12).trim();
			refTable = refTable.substring(0,k);
			String[] descs = Utilities.splitString(accessDesc,'\n');
			crossaccess = new CrossTableCellDataAccess[descs.length];

			for(int i=0;i<descs.length;i++)
			{
				String[] flagNames = Utilities.splitString(descs[i].trim(),'/');
				if(flagNames==null || flagNames.length!=3)
					throw new CreateTableException();

				String[] masterCol = Utilities.splitString(flagNames[0],',');
				String[] columns = Utilities.splitString(flagNames[1],',');

				Object[] flagValues = new Object[columns.length];
	
				for(int j=0;j<columns.length;j++)
				{
					masterCol[j] = masterCol[j].trim();
					columns[j] = columns[j].trim();
					k = columns[j].length();
					if(k>2 && columns[j].charAt(0)=='{' && columns[j].charAt(k-1)=='}')
						flagValues[j] = Integer.valueOf(columns[j].substring(1,k-1));
					else
						flagValues[j] = columns[j];
				}

				// The master dataset is sorted on the master columns before each access object is
				// built; without a master the slot stays null.
				if(master!=null)
				{
					try
					{
						master.setSort(new SortDescriptor(masterCol));
					}
					catch(Exception ex)
					{
						Message.printException(ex,true);
					}

					crossaccess[i] = new CrossTableCellDataAccess(
						master,masterCol,flagValues,flagNames[2]);
				}
				
			}

		}

		// A TAC: prefix runs the rest as a script whose text result becomes the SQL; a non-text
		// result yields null.
		if(refTable!=null && refTable.startsWith("TAC:"))
		{
			Tac tac = new Tac();
			try
			{
				tac.addDefaultGlobalVar("macro",macro);
				tac.yaccParse(refTable.substring(4));
				if(!tac.execute())
					throw new CreateTableException();
				
				Object val = tac.getExprValue();

				refTable = (val instanceof String)?((String)val):null;
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
				throw new CreateTableException(exc.getMessage());
			}
		}
		

		if(refTable==null || (refTable=refTable.trim()).length()==0)
			return null;
		

		String[][] columns;

		// Each result row is converted to strings; createTable reads the pairs in a row as cell id
		// then caption.
		Object[][] cols = JDBC.sqlSelect3(refTable);

		if(cols==null  || cols.length==0)
			return null;

		columns = new String[cols.length][];

		for(k=0;k<cols.length;k++)
		{
			columns[k] = new String[cols[k].length];
			for(int i=0;i<cols[k].length;i++)
			{
				columns[k][i] = cols[k][i]!=null?cols[k][i].toString():null;
			}
		}

		return new Object[]{columns,crossaccess};
	}

	
	/**
	 * True when disableQueryParam is set or the macro DisableQueryParam_<id> equals true in any
	 * letter case.
	 */
	private boolean isDisableQueryParam(int datatableid)
	{
		if(disableQueryParam)
		{
			return true;
		}
		else
		{
			if(macro==null)
				return false;

			Object val = macro.get("DisableQueryParam_"+datatableid);
			if(val!=null && val.toString().equalsIgnoreCase("true"))
				return true;
		}
		
		return false;
	}


	public Table createTable(int[] datatableids,Table tbl,int width,CreateInfo ci) throws
		SQLException,CreateTableException
	{
		return createTable( datatableids, tbl, width, ci, null);
	}	


	/**
	 * Builds or completes tbl for one data window from its buffered definition: picks the main
	 * window row, sets query, source data, flags, print formats, font, title and every cell
	 * column, then records links, copy columns, defaults and group levels in ci when ci is given.
	 * A null tbl is created from the javaclass column. Throws CreateTableException when none of
	 * the ids has a datatable row.
	 */
	public Table createTable(int[] datatableids,Table tbl,int width,CreateInfo ci,
		TableDefBuffer table_def) throws
		SQLException,CreateTableException
	{
		addDefaultMacro();

		
		// Without a shared buffer the definitions of these ids are loaded for this call only; the
		// tableDefBuffer field is left as it is.
		if(table_def==null)
			table_def = new TableDefBuffer(datatableids);

		Object[] res = null;
		String id = null;
		
		int maincatid = 0;

		// The last id that has a datatable row becomes the main window, e.g. ids {10,20} both
		// defined give 20; the id text lists every id for the error message.
		for(int di=0;di<datatableids.length;di++)
		{
			id = (id!=null?id+",":"")+datatableids[di];
			Object[][] rs = table_def.get(datatableids[di],0);
			if(rs!=null && rs.length>0)
			{
				res = rs[0];
				maincatid=datatableids[di];
			}
		}

		if(res==null || res.length==0)
			throw new CreateTableException("未定义数据窗口:"+id);

		// The masterid text has the form master[,share]: orders, 15 gives master orders and share
		// parameter id 15; blank parts become null.
		String mastername = (String)res[12];
		String textShareParamId = null;
		
		if(mastername!=null)
		{
			int pt = mastername.indexOf(',');
			if(pt>=0)
			{
				textShareParamId = mastername.substring(pt+1).trim();
				mastername = mastername.substring(0,pt);
			}
			
			mastername = mastername.trim();
			if(mastername.length()==0)
				mastername = null;
				
			if(textShareParamId!=null && textShareParamId.length()==0)
				textShareParamId = null;
		}
			
			
		// The first buffered column is the tblid, used to find the dataset table name.
		int oid = obj2int(res[0]);

		if(tbl==null)
		{
			tbl = newTable(maincatid,(String)res[11]);
		}

		String tblname = table_def.getTableName(oid);

		tbl.setDatasetTablename(tblname);

		// Numeric window flags become base rw flags and are also kept in ci.initRwFlags.
		if(res[4] instanceof Number)
		{
			tbl.setBaseRwFlags(((Number)res[4]).intValue(),true);
			if(ci!=null)
			{
				ci.initRwFlags |= ((Number)res[4]).intValue(); 	
			}
		}

		if(readOnly)
		{
			if(ci!=null)
				ci.initRwFlags |= 1; 
			tbl.setBaseRwFlags(1,true); 	
		}

		// Windows without a master save their changes row by row.
		if(mastername==null)
			tbl.setSaveChangesOnPerRow(true);
			
		if(ci!=null)
		{
			ci.tableName = tblname;
			ci.tblid = oid;
			ci.id = maincatid;
			ci.table = tbl;
			ci.textMasterId = mastername;
			ci.textShareParamId = textShareParamId;
			ci.dtName = (String)res[1];
		}
		

		// extflags bits used in this class: 1 tolerates a failing source query and enables a
		// parameter panel, 2 hides the table, 4 allows editing in print preview, 8 opens queries
		// asynchronously, 0x10 removes save and load buttons from the parameter panel, 0x20 caches
		// compiled scripts, 0x40 adds a toolbar.
		int extFlags = 0;
		if(res[14] instanceof Number)
			extFlags = ((Number)res[14]).intValue();
			

		if((extFlags&2)!=0)
		{
			tbl.setVisible(false);
		}

		if((extFlags&4)!=0)
		{
			tbl.setPrtPreviewEditable(1);
		}

		if((extFlags&0x40)!=0)
		{
			tbl.createToolBar();
		}

		String s = null;
		
		// A DataSql_<id> macro replaces the stored SQL of the window.
		Object obj = res[3];
		Object o = macro!=null?macro.get("DataSql_"+maincatid):null;

		if(o!=null)
			obj=o;
		

		if(obj!=null)
		{
			s = Utilities.getAsString(obj).trim();
			s = macroReplacedText(s,macro);
			// With query parameters disabled, brace-delimited macros are substituted as well.
			if(isDisableQueryParam(maincatid) && macro!=null && s!=null)
				s = Utilities.macroReplace(s,macro,'{','}',true);
	
			obj = null;
			String tacViaSql = null;

			// Text after SOURCEDATA:, when found past position 0, is split off as a separate
			// source-data query.
			int ipt = s!=null?s.indexOf("SOURCEDATA:"):-1;
			if(ipt>0)
			{
				tacViaSql = s.substring(ipt+"SOURCEDATA:".length()).trim();
				s = s.substring(0,ipt);
			}

			// A TAC: prefix runs a script: a DataSet result becomes the table's dataset directly,
			// a String result becomes the query and any other result clears it; a global
			// sourceDataSql string replaces the source-data query.
			if(s!=null && s.startsWith("TAC:"))
			{
				Tac tac = new Tac();
				
				try
				{
					tac.addDefaultGlobalVar("macro", macro);
					tac.yaccParse(s.substring(4));
					if(tac.execute()==false)
						throw new CreateTableException();
					
					obj = tac.getExprValue();
					if(obj instanceof DataSet)
						tbl.setDataSet((DataSet)obj);
					else
						s = obj instanceof String?((String)obj):null;

					obj = tac.getGlobalValue("sourceDataSql");
					if(obj instanceof String)
						tacViaSql = (String)obj;
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
					throw new CreateTableException(exc.getMessage());
				}
			}

			// Parameters written as column=:name in the query become the master/detail link
			// columns of ci.
			if(s!=null && s.length()>0)
			{
				tbl.setDatasetQuery(s);
				
				if(ci!=null)
				{
					ci.sql = s;
					String[][] links = parseMasterDetailLink(s);
					if(links!=null)
					{
						ci.detailLink = links[0];
						ci.masterLink = links[1];
					}
				}
			}

			// The source-data query fills a new QueryDataSet handed to the table. If opening fails
			// and extflags bit 1 is clear, the error is shown and CreateTableException raised;
			// with bit 1 set the unopened dataset and its SQL are still attached.
			if(tacViaSql!=null)
			{
				QueryDataSet oqryDataSet = new QueryDataSet();
	
				try
				{
					DataWindow.OpenQueryDataSetDescriptor sOpenQueryDataSetDescriptor = new DataWindow.OpenQueryDataSetDescriptor(tacViaSql);
					sOpenQueryDataSetDescriptor.asynchronousExecution = (extFlags&8)!=0;
					sOpenQueryDataSetDescriptor.dataSet = oqryDataSet;
					
					dataWindow.openQueryDataSet(sOpenQueryDataSetDescriptor);
					tbl.setSourceDataSet(oqryDataSet,true);
				}
				catch(DataSetException exc)
				{
					if((extFlags&1)==0)
					{
						Message.printException(exc,true);	
						throw new CreateTableException(exc.getMessage()+":"+tacViaSql);
					}
					tbl.setSourceDataSet(oqryDataSet,true);
					tbl.setSourceDataSql(tacViaSql);
				}
			}
		}

		tbl.setPromptDeleteRow(macroReplacedText((String)res[5],macro));
		tbl.setPromptCheckDuplicateRow(macroReplacedText((String)res[6],macro));
		
		// The prtformat column holds one instruction per line: MSWORDFMT=x sets a Word format,
		// REPORTFMT=x a report format of kind 3 for sysID, and any other non-blank line a print
		// format name for sysID.
		if(res[13] instanceof String)
		{
			s = (String)res[13];
			s = s.trim();
			
			s = macroReplacedText(s,macro);	
			
			String[] cmds = Utilities.splitString(s,'\n');
			if(cmds!=null)
			{
				for(int i=0;i<cmds.length;i++)
				{
					if(cmds[i]==null)
						continue;

					if((s=cmds[i].trim()).length()==0)
						continue;
					else if(s.startsWith("MSWORDFMT=") && (s=s.substring("MSWORDFMT=".length())).length()>0)
						tbl.setMsWordFormat(s);
					else if(s.startsWith("REPORTFMT=") && (s=s.substring("REPORTFMT=".length())).length()>0)
						tbl.setPrintFormatName(sysID,3,s);
					else
						tbl.setPrintFormatName(sysID,s);
				}
			}
		}
		

		if(ci!=null)
		{
			ci.extflags = extFlags;
		}

		// The default font is set first so a fontsize column can replace it.
		tbl.setFont(defaultFont);

		if(res[9] instanceof Number)
		{
			tbl.setFont(new Font("Dialog",Font.PLAIN,((Number)res[9]).intValue()));	
		}

		// Width order: the caller's width, else layoutwidth, else 500.
		if(width<=0 && res[10] instanceof Number)
		{
			width = ((Number)res[10]).intValue();
		}

		if(width<=0)
		{
			width = 500;
		}

		s = (String)res[2];
		String titleaa = s!=null?s.trim():null;

		if(titleaa!=null && titleaa.length()==0)
			titleaa = null;
		
		// A non-blank title becomes a bold static caption in TitleColor with a version suffix when
		// a DATAVER macro exists; ci.dtTitle keeps the text without the suffix.
		if(titleaa!=null)
		{
			TableStaticCell tsc = new TableStaticCell();
			tsc.displayCaption=titleaa;

			String ver = macro!=null?(String)macro.get("DATAVER"):null;
			if(ver!=null)
			{
				String tt = tsc.displayCaption;
				tsc.displayCaption=tt+"("+ver+"版)";
			}
			
			// The caption cell is added only for a positive titleFontSize, while the title is
			// still recorded in ci.
			if(titleFontSize>0)
			{
				tsc.dockAlign=1;
				tsc.font=new Font("Dialog",Font.BOLD,titleFontSize);
				tsc.foreground=TitleColor;
				tbl.addStaticCell(tsc);
			}	

			if(ci!=null)
				ci.dtTitle = titleaa;
		}

		// The id text <main id>:<dtname> is parsed back by defDataWindow, editDataTableCellDefine
		// and editDataTableFormula.
		tbl.setTableId(""+maincatid+":"+res[1]);

		if(ci!=null)
			ci.iconResource = (String)res[7];


		// Cell rows of the main window in cellindex order; a window without cells gets an empty
		// array so the loop is skipped.
		Object[][] ic = table_def.get(maincatid,1);
		if(ic==null)
			ic = new Object[][]{};

		if(tbl.prtfmtSysId<0)	
			tbl.prtfmtSysId = sysID;

		// Any table class other than a record table is handled as a grid.
		boolean isGridTable = !(tbl instanceof RecordTable);
		Hashtable mapCopyCol = new Hashtable();
		Hashtable mapDefaultValues = new Hashtable();

		int dockY,dockX,wd,hgt;
		int ipt;
		String[][] dcc;
		Vector sorts = new Vector();
		Vector groupinfo = null;

		PrintFormat printFormat = null;
		int bottomFixedRows = 0;
		TableCellGroupGridLayout.Group groupx = null;
		int ngroup = 0;
		Vector v = new Vector();

		boolean flowLayout = true;
	
		// Each cell row becomes a TableColumn; element indexes are those of datatablecell without
		// its leading id, e.g. 1 cellid, 2 caption, 3 width, 7 options, 8 flags, 11 reftable, 16
		// bottom value, 19 groupinfo.
		for(int i=0;i<ic.length;i++)
		{
			TableColumn bhc;
			int dict = 0;
			String[][] columns = null;
			CrossTableCellDataAccess[] crossaccess = null;
			String itemflagstr=null;
			String itemname=null;

			int curColFlags = obj2int(ic[i][8]);
			itemflagstr = (String)ic[i][1];
			itemname = (String)ic[i][2];
			boolean displayTitle = true;

			// a leading '~' hides the caption of the column
			if(itemname!=null && itemname.length()>0 && itemname.charAt(0)=='~')
			{
				itemname = itemname.substring(1);
				displayTitle = false;
			}

			if(groupx!=null && (curColFlags&0x4000)!=0)
			{
				groupx.props.put("layoutnewline."+itemflagstr,Boolean.TRUE);
			}

			dockX = obj2int(ic[i][5]);
			dockY = obj2int(ic[i][6]);
			// A single cell with both dock coordinates positive turns off the flow layout of the
			// record table.
			if(dockX>0 && dockY>0)
				flowLayout = false;

			bhc=new TableColumn(itemflagstr,itemname);
			// Widths are stored in characters and scaled by 12 pixels: cappos 5 gives a 60-pixel
			// caption, the same as the default; cellwidth 8 gives 96 pixels, and a missing width
			// counts as 10 characters, 120 pixels.
			if(ic[i][20]!=null)
				bhc.captionWidth=obj2int(ic[i][20])*12;
			else
				bhc.captionWidth=60;

			if(ic[i][3]!=null)
			{
				wd = obj2int(ic[i][3]);
				bhc.initDisplayWidth = wd;
				bhc.width=wd*12;
			}
			else
			{
				wd=10;
				bhc.width=wd*12;
				bhc.initDisplayWidth=wd;
			}

			hgt=obj2int(ic[i][4]);

			bhc.height = hgt;
			bhc.dockX = dockX;
			bhc.dockY = dockY;

			ipt = obj2int(ic[i][7]);
			bhc.options |= ipt;
			bhc.extOptions |= obj2int(ic[i][18]);
			
			// Flag 0x08 gives the cell a multi-line text editor.
			if((curColFlags&0x08)!=0)
			{
				bhc.setMutilineTextAidInputer();
				bhc.options |= 0x8000000;
			}

			// Flag 0x10 makes the column auto-incrementing within the dataset table.
			if((curColFlags&0x10)!=0)
			{
				tbl.setAutoIncColumnx(itemflagstr,tblname);
			}

			// Option 0x20000000 redirects the cell id to the part of the data column name before
			// its first colon plus #0: amt:x becomes amt#0.
			if((obj2int(ic[i][7])&0x20000000)!=0)
			{
				String[] s2 = Utilities.splitString(bhc.getDataColumnName(),':');
				bhc.setCellId(s2[0]+"#0",null);
			}

			// Flags 0x20 or 0x40 make the cell a sort key in cellindex order; 0x20 stores false
			// and 0x40 alone stores true in the key flags passed to the sort descriptor.
			if((curColFlags&0x60)!=0)
			{
				sorts.addElement(new Object[]{itemflagstr,((curColFlags&0x20)!=0)?Boolean.FALSE:Boolean.TRUE});
			}

			// maxdecimals sets both the maximum and the current decimals; mindecimals sets only
			// the minimum.
			if(ic[i][13]!=null)
			{
				bhc.setMaxDecimals(obj2int(ic[i][13]));
				bhc.setDecimals(obj2int(ic[i][13]));
			}

			if(ic[i][12]!=null)
			{
				bhc.setMinDecimals(obj2int(ic[i][12]));
			}

			// A positive dict value is used as the column's grid width.
			dict = obj2int(ic[i][9]);
			if(dict>0)
			{
				bhc.gridWidth = dict;
			}

			// dict is forced to 0, so the reference table is always loaded here and the
			// cross-column branch is not taken.
			dict = 0;
			if(dict==0)
			{
				s = Utilities.getAsString(ic[i][11]);
				
				if(s!=null)
				{
					// A failing lookup is printed and does not stop building the table.
					try
					{
						loadReftable(s,bhc,ipt,curColFlags,""+maincatid+":"+titleaa,false);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				Object[] res2 = loadCrossColumn(Utilities.getAsString(ic[i][11]),tbl.getSourceDataSet());
				if(res2!=null)
				{
					columns = (String[][])res2[0];
					crossaccess = (CrossTableCellDataAccess[])res2[1];
				}
			}

			if(printFormat!=null)
			{
				if(parsePrintFormatCell(printFormat,null,bhc))
					displayTitle = false;
			}

			if(isGridTable)
			{
				// In grids, non-blank bottom value text becomes the column's single bottom value
				// and turns on one bottom fixed row; text starting with * is turned into a sum
				// later by setTableBottomValueGetter.
				if(ic[i][16]!=null)
				{
					String bval = ((String)ic[i][16]).trim();
					if(bval.length()>0)
					{
						Object[] bval2 = new Object[]{bval};
						bhc.setBottomValue(bval2);
						bottomFixedRows=1;
					}
				}
			}
			else
			{
				// In record tables a captioned cell puts its caption at position 2; a hidden
				// caption keeps the default.
				if(itemname!=null && displayTitle)
					bhc.captionPosition = 2;
			}

			// The stored SQL type is converted to the dataset type; a failed conversion is printed
			// and the column keeps its type.
			if((ic[i][17] instanceof Number))
			{
				try
				{
					int sqltype = ((Number)ic[i][17]).intValue();
				    sqltype = RuntimeMetaData.sqlTypeToVariantType(sqltype);
					bhc.setDataType(sqltype);
				}
				catch(Exception eexc)
				{
					eexc.printStackTrace();
				}
			}

			// Slash-separated groupinfo names add the cell to one grouping level per name,
			// creating levels as needed: cell amt with dept/month adds {amt,dept} to level 0 and
			// {amt,month} to level 1.
			if(ic[i][19]!=null && ((String)ic[i][19]).length()>0)
			{
				String group_info = (String)ic[i][19];
				String[] groups_s = Utilities.splitString(group_info,'/');
				
				if(groupinfo==null)
					groupinfo = new Vector();
					
				while(groupinfo.size()<groups_s.length)
				{
					groupinfo.addElement(new Vector());
				}

				for(int igp=0;igp<groups_s.length;igp++)
				{
					Vector vec_cols = (Vector)groupinfo.elementAt(igp);
				
					if(columns!=null)
					{
						for(int ii=0;ii<columns.length;ii++)
						{
							for(int jj=0;jj<columns[ii].length;jj+=2)
							{
								vec_cols.addElement(new String[]{columns[ii][jj],groups_s[igp]});
							}
						}
					}
					else
					{
						vec_cols.addElement(new String[]{itemflagstr,groups_s[igp]});
					}
				}
			}

			// Flag 1024 gives a cell without its own data access the CreateInfo's shared
			// script-backed access, created on first need.
			if((curColFlags&1024)!=0 && ci!=null)
			{
				if(bhc.getTableCellDataAccess()==null)
				{
					if(ci.tableCellDataAccessFromTac==null)
						ci.tableCellDataAccessFromTac = new TableCellDataAccessFromTac();

					bhc.setTableCellDataAccess(ci.tableCellDataAccessFromTac);
				}
			}			

			// Flag 32768 sets the column's percent to 100.
			if((curColFlags&32768)!=0)
			{
				bhc.percent = 100;
			}

			// Flag 128 keeps the cell out of the table while it still supplies sort keys, copy
			// columns and defaults.
			if((curColFlags&128)==0)
			{
				if(dict>0)
				{
					if(columns!=null)
					{
						for(int ii=0;ii<columns.length;ii++)
						{
							for(int jj=0;jj<columns[ii].length-1;jj+=2)
							{
								try
								{
									TableColumn copyc = (TableColumn)bhc.clone();
									
									copyc.cellId = columns[ii][jj+0];
									if(copyc.cellId!=null)
									{
										copyc.setDataColumnName(copyc.cellId);
										copyc.displayCaption = columns[ii][jj+1];

										if(crossaccess!=null && (jj/2)<crossaccess.length)
											copyc.setTableCellDataAccess(crossaccess[jj/2]);

										tbl.addColumn(copyc);
									}
								}
								catch(CloneNotSupportedException ex)
								{
									Message.printException(ex,true);
								}
							}
						}
					}
				}
				else
				{
					// A column already in the table under the same cell id only takes the new
					// width.
					TableColumn bhc0 = tbl.getColumn(bhc.cellId);
					if(bhc0!=null)
					{
						bhc0.width = bhc.width;
					}
					else
					{
						tbl.addColumn(bhc);
					}

				}
			}

			// Flag 0x2000 in a grid fixes every column added so far, this one included, on the
			// left.
			if((curColFlags&0x2000)!=0 && (tbl instanceof GridTable))
				((GridTable)tbl).setLeftFixedColumns(tbl.getColumnCount());

			// A cpmastercol value maps this lowercased cell id to the lowercased master column
			// whose value is copied into it.
			if(ic[i][14]!=null && ((String)ic[i][14]).trim().length()>0)
				mapCopyCol.put(itemflagstr.toLowerCase(),((String)ic[i][14]).toLowerCase());

			// Default values are macro-replaced and stored under the lowercased cell id; enclosing
			// double quotes are removed when the text is longer than two characters, so a quoted
			// abc gives abc while a bare pair of quotes stays as it is.
			if(ic[i][15]!=null && ((String)ic[i][15]).trim().length()>0)
			{
				String dftVal = macroReplacedText((String)ic[i][15],macro);
				if(dftVal!=null && (wd=dftVal.length())>0)
				{
					if(wd>2 && dftVal.charAt(0)=='"' && dftVal.charAt(wd-1)=='"')
						dftVal = dftVal.substring(1,wd-1);
					mapDefaultValues.put(itemflagstr.toLowerCase(),dftVal);
				}
			}


		}

		// Collected sort keys become the dataset sort descriptor in the order the cells appeared.
		int sortfld = sorts.size();

		if(sortfld>0)
		{
			String[] tc = new String[sortfld];
			boolean[] to = new boolean[sortfld];
			for(int sorti=0;sorti<sortfld;sorti++)
			{
				tc[sorti] = (String)((Object[])sorts.elementAt(sorti))[0];
				to[sorti] = ((Boolean)((Object[])sorts.elementAt(sorti))[1]).booleanValue();
			}
			tbl.setDatasetSortDescriptor(new SortDescriptor(null,tc,to,null,0));
		}

		loadDefaultValues(tblname, mapDefaultValues);
		
		if(ci!=null)
		{
			// Link columns from the query join the copy map, so parameter columns are also copied
			// from the master; a link replaces a cpmastercol entry for the same detail column.
			if(ci.detailLink!=null)
			{
				for(int kc=0;kc<ci.detailLink.length;kc++)
				{
					mapCopyCol.put(ci.detailLink[kc],ci.masterLink[kc]);
				}
			}
		
			// Both maps are flattened into parallel arrays; an empty map leaves the ci fields
			// null.
			dcc = dictionaryToStrngArray(mapCopyCol);
			if(dcc!=null)
			{
				ci.detailCopyCol = dcc[0];			
				ci.masterCopyCol = dcc[1];
			}
			dcc = null;
	
			Object[][] dcc2 = dictionaryToStrObjArray(mapDefaultValues);
			if(dcc2!=null)
			{
				ci.defaultValueColumns = (String[])dcc2[0];			
				ci.defaultValues = dcc2[1];
			}

			// Each grouping level becomes a String[][] of {cellId, group name} pairs in cell
			// order.
			if(groupinfo!=null && groupinfo.size()>0)
			{
				ci.groupInfo = new String[groupinfo.size()][][];
				for(int jg=0;jg<ci.groupInfo.length;jg++)
				{
					Vector vec2 = (Vector)groupinfo.elementAt(jg);
					ci.groupInfo[jg] = new String[vec2.size()][];
					vec2.toArray(ci.groupInfo[jg]);
				}
			}
		}
		
		TableColumn[] bhcs = tbl.getTableColumns();

		// Record tables get a fixed background; with flow layout the cells wrap within width at a
		// row height of the font height plus 7, and a title adds 42 pixels of top margin.
		if(!isGridTable)
		{
			((RecordTable)tbl).setBackground(new Color(247,239,231));
			FontMetrics fm = tbl.getFontMetrics(tbl.getFont());

			if(v!=null && v.size()>0)
			{
				flowLayout = false;
				TableCellGroupGridLayout gridLayout = new TableCellGroupGridLayout();
				gridLayout.groups = (TableCellGroupGridLayout.Group[])v.toArray(new TableCellGroupGridLayout.Group[v.size()]);
				gridLayout.leftMargin=10;
				if(titleaa!=null && titleFontSize>0)
					gridLayout.topMargin+=(titleFontSize+2);
				gridLayout.rowHeight = fm.getHeight()+7;
				gridLayout.removeFromTable = true;
				((RecordTable)tbl).setTableCellLayout(gridLayout);
			}

			if(flowLayout)
			{
				TableCellFlowLayout a2 = new TableCellFlowLayout();
				a2.leftMargin=12;
				a2.rowHeight = fm.getHeight()+7;
				a2.layoutWidth = width;
				a2.widthResizable = true;
				a2.removeFromTable = true;

				if(titleaa!=null)
					a2.topMargin+=42;

				((RecordTable)tbl).setTableCellLayout(a2);
			}

			// Every record-table column gets option 0x10000000 and a white background.
			if(bhcs!=null)
			{
				for(int i=0;i<bhcs.length;i++)
				{
					bhcs[i].options |= 0x10000000;
					bhcs[i].background = Color.white;
				}
			}
		}
		else if(bottomFixedRows>0)
		{
			((GridTable)tbl).setBottomFixedRows(bottomFixedRows);
		}
			
		String meun_info = null;
		try
		{
			// A DWDEFONLINE system property of true, administrator rights or debug mode add popup
			// items that open the cell, formula and window editors for this table; a failure
			// reading the property is ignored.
			meun_info = System.getProperty("DWDEFONLINE");
		}
		catch(Exception el)
		{
		}
		
		if((ErpdataConfig.currentConfig!=null && ErpdataConfig.currentConfig.bAdministrator) || MainApp.isDebug || "true".equalsIgnoreCase(meun_info))
		{
			tbl.addPopupMenuItem("编辑界面单元定义","invoke talbevex.finance.erpdata.CreateDataTable.editDataTableCellDefine(this)");
			tbl.addPopupMenuItem("编辑公式","invoke talbevex.finance.erpdata.CreateDataTable.editDataTableFormula(this)");
			tbl.addPopupMenuItem("编辑窗口定义","invoke talbevex.finance.erpdata.CreateDataTable.defDataWindow(this)");
		}

		return tbl;
	}

	

	/**
	 * Factory for the script of a window; a subclass can return a prepared script for a given id.
	 */
	public Tac createTac(int datatableid)
	{
		return new Tac();
	}


	/**
	 * Hook run just before the script is parsed; the default lets the table add its own
	 * definitions.
	 */
	protected void beforeParseTac(int datatableid, Table tbl, Tac tac)
	{
		if(tbl!=null)
			tbl.beforeParseTac(tac);
	}


	public void setTableTac(int datatableid,Table tbl,String keyCode,
		CreateInfo[] createinfo) throws SQLException
	{
		setTableTac(datatableid,false,tbl,keyCode,createinfo);
	}

	
	/**
	 * Builds the window's script environment, gets its compiled code from the cache or by parsing
	 * the formula text, and installs it as the table's post-edit and interpose script. Any failure
	 * is printed rather than thrown, so callers go on with their remaining tables.
	 */
	public void setTableTac(int datatableid,boolean saveCode,Table tbl,
		String keyCode,CreateInfo[] createInfo) throws SQLException
	{
		try
		{
			Tac tac = createTac(datatableid);

			tac.addDefaultGlobalVar("macro",macro);

			// Table globals, an empty 16-slot emailInfo array, the data window, formula macros and
			// globals and row objects from the table's dataset are all defined before parsing so
			// the script can refer to them.
			tbl.addTacTabDefaultGlobal(tac);

			tac.addDefaultGlobalVar("emailInfo",new String[16]);
			tac.addDefaultGlobalVar("dataWindow",dataWindow);
			tac.addMacro(formulaMacro);
			tac.addDefaultGlobalVar(formulaGlobalVar);
			tac.setRwObjectFromDataSetOfTable(-1,tbl);

			if(createInfo!=null)
			{
				// Every built window becomes reachable as tbl<id>, tbl<dtName>, dataSet<id> and
				// dataSet<dtName>; entries without a table are skipped.
				for(int ii=0;ii<createInfo.length;ii++)
				{
					if(createInfo[ii].table==null)
						continue;

						tac.addDefaultGlobalVar("tbl"+createInfo[ii].id,createInfo[ii].table);
						tac.addDefaultGlobalVar("tbl"+createInfo[ii].dtName,createInfo[ii].table);
	
						tac.addDefaultGlobalVar("dataSet"+createInfo[ii].id,createInfo[ii].table.getDataSet());
						tac.addDefaultGlobalVar("dataSet"+createInfo[ii].dtName,createInfo[ii].table.getDataSet());
				}
			}			

			TableColumn[] cols = tbl.getTableColumns();
			if(cols!=null)
			{
				for(int k=0;k<cols.length;k++)
				{
					// BOTVAL_<caption> expands to a lookup of that column's bottom value by
					// caption.
					tac.defineMacro("BOTVAL_"+cols[k].displayCaption,"thisTable.getBottomValue(\""+cols[k].displayCaption+"\")");
				}
			}
			
			beforeParseTac(datatableid, tbl, tac);

			boolean bParse = true;
			
			// With saveCode, compiled code cached under datatable#<id> is loaded and parsing is
			// skipped; any load failure falls back to parsing.
			if(saveCode)
			{
				try
				{
					if(TacCodeSave.loadTacCode(tac,"datatable#"+datatableid))
						bParse = false;
				}
				catch(Throwable e)
				{
				}
			}		

			if(bParse)
			{
				Object val2 = null;
				String tacstr = null;
				String formula = null;
				try
				{
					boolean bDlsLodTC = true;
	
					// The buffered formula is used when the window's row is in tableDefBuffer;
					// otherwise it is queried.
					if(tableDefBuffer!=null)
					{
						Object[][] rs = tableDefBuffer.get(datatableid,0);
						if(rs!=null && rs.length>0)
						{
							formula = Utilities.getAsString(rs[0][15]);
							bDlsLodTC = false;
						}
					}
	
					// The script text is the formula column of datatable; the copy read from the
					// buffer above is used when present.
					String sqlx = "select formula from datatable where datatableid="+datatableid+
						" order by datatableid";
	
					// Database type 4 reads the formula through the large-text path; byte results
					// are decoded with the platform charset.
					if(!bDlsLodTC)
						val2 = formula;
					else if(JDBC.currentDatabaseType!=4)
						val2 = JDBC.sqlSelect1((Connection)null,sqlx);
					else
						val2 = JDBC.sqlSelectLargeText(null,sqlx);
				
					if(val2==null || val2 instanceof String)
						tacstr = (String)val2;
					if(val2 instanceof byte[])
						tacstr = new String((byte[])val2);
				}
				catch(Exception eex)
				{
					Message.printException(eex,true);
				}
				// A missing formula parses as empty text, so the script is still installed.
				tac.yaccParse(tacstr!=null?tacstr:"");
	
				// Freshly parsed code is stored under the same key together with keyCode, which
				// openTableDataSet passes as the dtName.
				if(saveCode)
				{
					TacCodeSave.saveTacCode(tac,"datatable#"+datatableid,keyCode);
				}
			}

			tbl.useTacOnPostEditingValueForPrint = true;
			tbl.setTacOnPostEditingValue(tac);
			tbl.registerInterposeTac(tac);
		}
		catch(Exception aeex)
		{
			Message.printException(aeex,true);
		}
		
	}


	/**
	 * Turns bottom values written as * text into live sums: * alone is a plain sum, *col weights
	 * by factor column col and *-col inverts it. Columns with their own cell data access are
	 * summed by the table through setSumTableColumns; the others get option 0x20000 and a getter
	 * reading the <cellId>_TOTAL aggregate column, which createTableAggColumn must have added
	 * before the dataset was opened.
	 */
	public static void setTableBottomValueGetter(Table tbl) throws SQLException
	{
		TableColumn[] cols = tbl.getTableColumns();
		if(tbl.getDataSet()==null || cols==null)
			return;
		Vector originalSumTableCols = new Vector();
		String factoridCol;
		
		for(int k=0;k<cols.length;k++)
		{
			if(cols[k].bottomValue!=null && cols[k].bottomValue.length>0 &&
				(factoridCol=isSumColumn(cols[k].bottomValue[0]))!=null)
			{
				if(cols[k].getTableCellDataAccess()!=null)
				{
					originalSumTableCols.addElement(cols[k]);
				}
				else
				{
					cols[k].options|=0x20000;
					TableColumnSumAggObjectGetter sumget = 
						new TableColumnSumAggObjectGetter(
							tbl.getDataSet(),cols[k].cellId+"_TOTAL",cols[k]);

					if(factoridCol.length()>0)
					{
						boolean invertValue = false;
						if(factoridCol.charAt(0)=='-')
						{
							invertValue = true;
							factoridCol = factoridCol.substring(1);
						}

						sumget.setFactorColumn(factoridCol,invertValue);
					}

					cols[k].bottomValue[0] = sumget;
				}
			}
		}
		
		if(originalSumTableCols.size()>0)
		{
			TableColumn[] originalSumTableColArray = new TableColumn[originalSumTableCols.size()];
			tbl.setSumTableColumns((TableColumn[])originalSumTableCols.toArray(originalSumTableColArray));
		}
	}


	/**
	 * Opens the window-definition editor for the id before the colon in the table id; a missing
	 * colon or non-numeric id does nothing.
	 */
	public static final void defDataWindow(Table tbl) throws DataSetException,
		SQLException
	{
		String tableId = tbl.getTableId();
		int aa = tableId.indexOf(':');

		if(aa<0)
			return;

		int oid=0;
		
		try
		{
			oid = Integer.parseInt(tableId.substring(0,aa));
		}
		catch(Exception exc)
		{
			return;
		}

		Erpdata.defDataWindow("datatableid="+oid,0,true);
	}


	/**
	 * Shows a closable dialog over the datatablecell rows of this table's window, with the
	 * column-name selector filled from its tblid when that lookup succeeds; the dataset is closed
	 * after the dialog returns.
	 */
	public static void editDataTableCellDefine(Table tbl) throws DataSetException
	{
		Erpdata.DataWindowCellTable datatablecelltable = new Erpdata.DataWindowCellTable();
		TableDialogPanel tabledialogpanel = new TableDialogPanel(datatablecelltable);
		tabledialogpanel.defaultExitButton=-1;
		tabledialogpanel.exitOptions=new JButton[]{new JButton("关闭")};
		tabledialogpanel.setLayout(new BorderLayout());
		String tableId = tbl.getTableId();
		int aa = tableId.indexOf(':');

		if(aa<0)
			return;

		int oid=Integer.parseInt(tableId.substring(0,aa));
		datatablecelltable.setDatasetQuery("select * from datatablecell where datatableid="+oid);
		Erpdata.configDataCellWindow(datatablecelltable);
		try
		{
    		int tblid = JDBC.sqlSelectInt("select tblid from datatable where datatableid="+oid);
    		datatablecelltable.updateColumnNameSelector(tblid);
		}
		catch(Exception e)
		{
		}
		ErpdataDataWindow erpdatadatawindow = new ErpdataDataWindow();
		datatablecelltable.openQueryDataSet(erpdatadatawindow,new String[] {
			"datatableid"
		}, new Object[] {
			""+oid
		});
		tabledialogpanel.add(new ScrollBarPanel(datatablecelltable,3),"Center");
		tabledialogpanel.showDialog("窗口定义("+tableId+")");
		try
		{
			datatablecelltable.getDataSet().close();
		}
		catch(Exception e)
		{
		}
	}

	
	/**
	 * Edits a window's formula in a dialog and writes it back. The text comes from the current
	 * row's formula column of tbl, else from datatable for a positive datatableid, else from the
	 * definition named by defname with a fixed suffix. A cancelled or unchanged edit writes
	 * nothing; otherwise the cached compiled script is deleted and the text goes to the column
	 * and, for a positive id, to the datatable row.
	 */
	public static void editDataTableFormula(int defsysid,String defname,Table tbl,int datatableid) throws
		DataSetException,SQLException
	{
		defname = defname+"公式";
		
		TableColumn col = tbl!=null?tbl.getColumn("formula"):null;

		String val = null;
		
		if(col!=null)
		{
			val = Utilities.getAsString(col.getDataSetValueAt(tbl.getDataSet(),-1));
		}
		else if(datatableid>0)
		{
			String sql = "select formula from datatable where datatableid="+datatableid;
			val = JDBC.sqlSelectString(sql);
		}

		if(val==null)
			val = Erpdata.getDefContent(defsysid,2,defname);
		
		JTextComponent t;
		DialogPanel dlg = new DialogPanel();
		dlg.setLayout(new BorderLayout());
		String oval = val;

		// The multi-line editor falls back to a plain text area when it cannot be created.
		try
		{
			t = new SnMultEdit(val,20,120);
		}
		catch(Throwable e)
		{
			t = new JTextArea(val,20,120);
		}
		
		dlg.add(new JScrollPane((Component)t),"Center");

		if(dlg.showDialog(defname)!=0)
			return;
		
		// Trimmed texts are compared, so changing only surrounding spaces, such as a trailing
		// blank, writes nothing.
		if((val=t.getText().trim()).equals(oval!=null?oval.trim():""))
			return;

		try
		{
			// With no id given, it is read from the table's datatableid cell; deleting
			// datatable#<id> makes the next setTableTac with saveCode parse the new text. Failures
			// here are ignored.
			int id = datatableid;
			if(id<=0 && tbl!=null)
			{
				try
				{
					id = ((Number)tbl.getCellValue(-1,"datatableid")).intValue();
				}
				catch(Throwable e)
				{
				}
			}
			TacCodeSave.deleteTacCode("datatable#"+id);
		}
		catch(Throwable e1)
		{
		}
		
		if(col!=null)
		{
			col.setDataSetValueAt(tbl.getDataSet(),val!=null?val:" ");
		}
		
		// The update matches on datatableid and does not insert a row; the updater is closed even
		// when the update fails.
		if(datatableid>0)
		{
			JdbcUpdateRecord sqlUpdateRecord = new JdbcUpdateRecord("datatable");
			sqlUpdateRecord.setColumns(new String[]{"datatableid","formula"},new int[]{1,0});
			sqlUpdateRecord.setNonInsert(true);
			try
			{
				Hashtable defineTableID = new Hashtable();
				defineTableID.put("datatableid",new Integer(datatableid));
				defineTableID.put("formula",val!=null?val:" ");
				sqlUpdateRecord.updateRecord(defineTableID);
			}
			finally
			{
				try
				{
					sqlUpdateRecord.close();
				}
				catch(Throwable e){}
			}
		}
	}


	/**
	 * Edits the formula of the table's own window; no table is passed on, so only the datatable
	 * row is written. A non-numeric id before the colon leaves id 0, which skips the database read
	 * and write and leaves only the named definition text.
	 */
	public static void editDataTableFormula(Table tbl) throws DataSetException,SQLException
	{
		String tableId = tbl.getTableId();
		int aa = tableId.indexOf(':');

		if(aa<0)
			return;

		int oid=0;

		try
		{
			oid = Integer.parseInt(tableId.substring(0,aa));
		}
		catch(Exception exc)
		{
		}
		
		editDataTableFormula(tbl.prtfmtSysId, tableId.substring(aa+1),null,oid);		
	}


	/**
	 * Only lowercase letters, digits and underscore count, which is enough because
	 * parseMasterDetailLink lowercases the SQL first.
	 */
	private static boolean isFiledNamePart(char c)
	{
		if((c>='a' && c<='z') || (c>='0' && c<='9') || c=='_')
			return true;
		else
			return false;
	}


	/**
	 * Finds each column=:name pair after the first where in the lowercased SQL, skipping blanks
	 * before =: and after the colon. Example where mid=:id and code =:code yields detail {mid,
	 * code} and master {id, code}; d.mid=:id yields mid, since the backward scan stops at the dot.
	 * Returns null without a where or without any complete pair.
	 */
	private static String[][] parseMasterDetailLink(String declaresql)
	{
		if(declaresql==null)
			return null;

		declaresql = declaresql.toLowerCase();

		int ptr = declaresql.indexOf("where");

		if(ptr<0)
			return null;

		int len = declaresql.length();
		String[] detail=new String[16];
		String[] master=new String[16];

		int plen = 0;

		while(true)
		{
			ptr = declaresql.indexOf("=:",ptr);
			if(ptr<0)
				break;
			int ptr0 = ptr-1;

			while(ptr0>=0 && declaresql.charAt(ptr0)<=' ')
				ptr0--;
			int detail_end = ptr0+1;
			while(ptr0>=0 && isFiledNamePart(declaresql.charAt(ptr0)))
				ptr0--;

			String detail_ = ptr0+1<detail_end?
				declaresql.substring(ptr0+1,detail_end):null;

			ptr0 = ptr+2;
			while(ptr0<len && declaresql.charAt(ptr0)<=' ')
				ptr0++;

			int master_begin = ptr0;
			while(ptr0<len && isFiledNamePart(declaresql.charAt(ptr0)))
				ptr0++;

			String master_ = master_begin<ptr0?
				declaresql.substring(master_begin,ptr0):null;

			ptr = ptr0;
			if(detail_!=null && master_!=null)
			{
				detail[plen]=detail_;
				master[plen]=master_;

				plen++;
			}
		}

		if(plen==0)
			return null;

		String[][] res = new String[2][plen];

		System.arraycopy(detail,0,res[0],0,plen);
		System.arraycopy(master,0,res[1],0,plen);

		return res;
	}


	/**
	 * Background loader that passes the text before the first | of sql to loadReftable; setValue
	 * must be called before the thread starts.
	 */
	class threadTAC extends Thread
     {
         String sql;
		 String ownerName;
         TableColumn column;
         int colOptions;
         int opts;
		 int idx =0;
		
         public void setValue(String a, TableColumn c, int colOp, int options,
			 String owner)
         {
             sql = a;
             column = c;
             colOptions = colOp;
             opts = options;
             ownerName = owner;
         }

         public void run()
         {
			String[] sq = null;
			
             try
             {            
				sq = Utilities.splitString(sql,'|');
				CreateDataTable.this.loadReftable(sq[0],column,colOptions,opts,ownerName,false);
				System.out.println(sq[0]);
             }
             catch(Exception e)
             {
                 e.printStackTrace();
             }
         }
     }
	 
	// loads the reference table of a column in the background
	class thread extends Thread
     {
         String sql;
		 String ownerName;
         TableColumn column;
         int colOptions;
         int opts;
		 int idx =0;
		
         public void setValue(String a, TableColumn c, int colOp, int options,
			 String owner)
         {
             sql = a;
             column = c;
             colOptions = colOp;
             opts = options;
             ownerName = owner;
         }

         /**
          * A null sql is skipped; errors are printed and end the thread.
          */
         public void run()
         {
             try
             {            
				if(sql!=null)
				{
					CreateDataTable.this.loadReftable(sql,column,colOptions,opts,ownerName,false);
				}
             }
             catch(Exception e)
             {
                 e.printStackTrace();
             }
         }
     }


	/**
	 * Builds the whole component for a layout string. Every data-window id in it is collected
	 * first so one TableDefBuffer holds all definitions, and each table's CreateInfo is appended
	 * to vecCreateInfo in layout order. The lookup cache is cleared in finally, even when building
	 * fails.
	 */
	public JComponent layoutTableWindow(String layoutString,Vector vecCreateInfo,Dictionary para)
		throws SQLException,CreateTableException
	{
		try
		{
			tableDefBuffer = new TableDefBuffer(parseLayoutDescriptorForGetDWID(layoutString));
			Object[] res = layoutTableWindow1(layoutString,vecCreateInfo,para,tableDefBuffer);
			JComponent mainComp = layoutTable((JComponent)res[0],(JComponent)res[3]);
			return mainComp;
		}
		finally
		{
			mapSqlCodeMap.clear();
		}
	}


	/**
	 * Wraps a visible table in a scroll panel with its parameter panel above when present and its
	 * toolbar above everything; hidden tables and non-table components are returned as they are.
	 */
	private static JComponent layoutTable(JComponent mainComp,JComponent paramComp)
	{
		if(mainComp instanceof Table)
		{
			if(!mainComp.isVisible())
				return mainComp;			

			ScrollBarPanel scr = new ScrollBarPanel(mainComp,3);

			if(paramComp==null)
				return layoutToolbar(scr,((Table)mainComp).toolbar);

			paramComp.setBorder(BorderFactory.createLoweredBevelBorder());
			scr.setBorder(BorderFactory.createLoweredBevelBorder());
			JPanel nwJPanel = new JPanel(new BorderLayout());
			nwJPanel.add(paramComp,"North");
			nwJPanel.add(scr,"Center");
			return layoutToolbar(nwJPanel,((Table)mainComp).toolbar);
		}
		return mainComp;
	}


	/**
	 * Places the toolbar north of the component; without a toolbar the component itself is
	 * returned.
	 */
	private static JComponent layoutToolbar(JComponent mainComp,JToolBar toolbar)
	{
		if(toolbar==null)
			return mainComp;

		JPanel jpanel = new JPanel(new BorderLayout());
		jpanel.add(mainComp,"Center");
		jpanel.add(toolbar,"North");
		return jpanel;
	}


	/**
	 * Walks the component tree and registers every ChangeListener found, such as tables inside a
	 * split pane inside a tab, with the tabbed pane.
	 */
	private static void addChangeListenerForContainer(JTabbedPane tabbedPane,Object o)
	{
		if(o instanceof ChangeListener)
		{
			tabbedPane.addChangeListener((ChangeListener)o);
		}

		if(o instanceof Container)
		{
			Component[] comps = ((Container)o).getComponents();
			if(comps==null)
				return ;

			for(int i=0;i<comps.length;i++)
			{
				addChangeListenerForContainer(tabbedPane,comps[i]);
			}
		}
	}


	/**
	 * Collects data-window ids from a layout string from left to right, using the grammar of
	 * layoutTableWindow1: a leaf is an id with an optional |title|icon, a container is
	 * HEAD(item,item,...). Example T(10|Orders,H(11,12|300)) gives 10, 11, 12. Leaves that are not
	 * integers are skipped.
	 */
	public static void parseLayoutDescriptorForGetDWID(String layoutString,Vector dataWindowIDs)
	{
		int i0,i3;

		String tableDefString;
		
		if(layoutString==null || (tableDefString=layoutString.trim()).length()==0)
			return;
		
		i0  = tableDefString.indexOf('(');
		i3 = tableDefString.lastIndexOf(')');
		// The | search starts after the last closing parenthesis, so bars inside children do not
		// cut the outer text.
		int barpt = tableDefString.indexOf('|',i3<=0?0:i3);

		if(barpt>0)
		{
			tableDefString = tableDefString.substring(0,barpt).trim();
		}

		if(i0<0)
		{
			try
			{
				int datatableid = Integer.parseInt(tableDefString);		
				dataWindowIDs.addElement(new Integer(datatableid));
			}
			catch(Exception exc)
			{
			}
			return ;
		}

		char c1 = tableDefString.charAt((i3=tableDefString.length())-1);
		if(c1!=')')
		{
			return;
		}

		// A comma is appended so the last child is cut off like the others; commas nested in
		// parentheses are passed over by tracking depth.
		String bodystr = tableDefString.substring(i0+1,i3-1)+',';
		i3 = bodystr.length();

		int i = 0;
		i0 = 0;
		int layourdepth = 0;

		while(i<i3)
		{
			char c = bodystr.charAt(i);
			if(c==',' && layourdepth==0)
			{
				String b2 = bodystr.substring(i0,i);
				parseLayoutDescriptorForGetDWID(b2,dataWindowIDs);
				i0 = i+1;
			}
			else if(c=='(')
			{
				layourdepth++;
			}
			else if(c==')')
			{
				layourdepth--;
			}

			i++;
		}
		
	}

	
	/**
	 * Array form of the collector; an empty or unparseable layout gives an empty array.
	 */
	public static int[] parseLayoutDescriptorForGetDWID(String layoutString)
	{
		Vector dataWindowIDs = new Vector();
		
		parseLayoutDescriptorForGetDWID(layoutString, dataWindowIDs);

		int[] dataTableIDs = new int[dataWindowIDs.size()];

		for(int i=0;i<dataTableIDs.length;i++)
		{
			dataTableIDs[i] = ((Integer)dataWindowIDs.elementAt(i)).intValue();
		}
		
		return dataTableIDs;
	}


	/**
	 * Position in vecCreateInfo of the CreateInfo whose name labels the next untitled tab; 0 means
	 * the first entry.
	 */
	public int titleindex=0;
	int titleFontSize;

	/**
	 * Recursive builder behind layoutTableWindow. Returns {component, title, icon, parameter
	 * panel}, or null for blank text. A leaf builds one table and possibly its parameter panel; a
	 * container builds its children and places them in a tabbed pane (T), a horizontal or vertical
	 * split pane (H, V), a component registered in para under the head text, or an instance of the
	 * class named by it.
	 */
	private Object[] layoutTableWindow1(String layoutString,Vector vecCreateInfo,Dictionary para
		,TableDefBuffer tableDefBuffer)
			throws SQLException,CreateTableException
	{
		int i0,i3;

		String[] titleAndIcon = new String[2];

		if(layoutString==null)
			return null;
		
		String tableDefString;
		
		if((tableDefString=layoutString.trim()).length()==0)
			return null;


		i0  = tableDefString.indexOf('(');
		i3 = tableDefString.lastIndexOf(')');
		int barpt = tableDefString.indexOf('|',i3<=0?0:i3);

		// text after '|' is "title|icon"
		if(barpt>0)
		{
			String titlePart = tableDefString.substring(barpt+1).trim();
			int titleBar = titlePart.indexOf('|');
			if(titleBar>=0)
			{
				titleAndIcon[0] = titlePart.substring(0,titleBar).trim();
				titleAndIcon[1] = titlePart.substring(titleBar+1).trim();
			}
			else
			{
				titleAndIcon[0] = titlePart;
			}
			
			tableDefString = tableDefString.substring(0,barpt).trim();
		}

		// A leaf must be an integer id, anything else raises IllegalArgumentException; a title and
		// icon given after | override the window's own.
		if(i0<0)
		{
			int datatableid;
			
			try
			{
				datatableid = Integer.parseInt(tableDefString);
			}
			catch(Exception exc)
			{
				throw new IllegalArgumentException(tableDefString);
			}
			
			CreateInfo ci = new CreateInfo();
			createTable(new int[]{datatableid},null,0,ci,tableDefBuffer);
			if(vecCreateInfo!=null)
				vecCreateInfo.addElement(ci);
			DialogPanel dlg = null;

			// A parameter panel is built only when extflags bit 1 is set and query parameters are
			// not disabled; bit 0x10 passes 8, which leaves out the save and load buttons.
			if(!isDisableQueryParam(datatableid) && (ci.extflags&0x1)!=0)
			{
				dlg = createParamPanel(null,datatableid,ci.table,
					(ci.extflags&0x10)!=0?8:0,null);
			}
			
			return new Object[]{ci.table,titleAndIcon[0]!=null?titleAndIcon[0]:ci.dtTitle,
				titleAndIcon[1]!=null?titleAndIcon[1]:ci.iconResource,dlg};
		}

		// A container must end with a closing parenthesis; its head is the text before the first
		// opening one.
		if(tableDefString.charAt((i3=tableDefString.length())-1)!=')')
		{
			throw new IllegalArgumentException(tableDefString);
		}

		String headstr = tableDefString.substring(0,i0).trim();
		int ndock=0;
		JComponent one;

		if(headstr.equals("T"))
		{
			one = new JTabbedPaneX();
		}
		else if(headstr.equals("H"))
		{
			one = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		}
		else if(headstr.equals("V"))
		{
			one = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		}
		else
		{
			// Unknown heads are looked up in para first and otherwise instantiated by class name;
			// failure raises IllegalArgumentException.
			one = para==null?null:(JComponent)para.get(headstr);
			if(one==null)
			{
				try
				{
					one = (JComponent)Class.forName(headstr).newInstance();
				}
				catch(Throwable exc)
				{
					throw new IllegalArgumentException(headstr+"/"+exc.getClass()+"/"+exc.getMessage());
				}
			}
		}

		String bodystr = tableDefString.substring(i0+1,i3-1)+',';
		i3 = bodystr.length();

		Vector comma = new Vector();
		int i = 0;
		i0 = 0;
		int layourdepth = 0;

		while(i<i3)
		{
			char c = bodystr.charAt(i);
			if(c==',' && layourdepth==0)
			{
				String b2 = bodystr.substring(i0,i);
				comma.addElement(b2);
				i0 = i+1;
			}
			else if(c=='(')
			{
				layourdepth++;
			}
			else if(c==')')
			{
				layourdepth--;
			}

			i++;
		}

		JComponent c;
		
		for(int ii=0;ii<comma.size();ii++)
		{
			Object[] res = layoutTableWindow1((String)comma.elementAt(ii),vecCreateInfo,para,tableDefBuffer);
			
			if(res==null)
				continue;

			if(one instanceof JTabbedPane)
			{
				one.setRequestFocusEnabled(false);
				ImageIcon sni=null;
				// Icon names without a slash are resolved under res/; a missing icon is reported
				// only in debug mode.
				if((tableDefString=(String)res[2])!=null)
				{
					try
					{
						sni = Utilities.createImageIconFromResource(tableDefString.indexOf('/')>=0?tableDefString:("res/"+tableDefString));
					}
					catch(IOException e)
					{
						if(MainApp.isDebug)
							Message.printException(e,true);
					}
				}

				c = (JComponent)res[0];
				JComponent wrapperContainer = CreateDataTable.layoutTable(c,(JComponent)res[3]);
				// Tabs whose wrapper is hidden are not added, but their listeners are still
				// registered.
				if(wrapperContainer.isVisible())
				{
					if(res[1]!=null)
					{
						((JTabbedPane)one).addTab(
							(String)res[1],sni,wrapperContainer);
					}
					else
					{
						// Without a title the tab takes a dtName from vecCreateInfo: the first
						// untitled tab uses entry 0, and each later one uses the entry at the size
						// recorded after the previous untitled tab, which is the first window
						// built after it.
						if(titleindex==0)
						{
							((JTabbedPane)one).addTab(((CreateInfo)vecCreateInfo.elementAt(0)).dtName,sni,wrapperContainer);
							titleindex = vecCreateInfo.size();
						}
						else
						{
							((JTabbedPane)one).addTab(((CreateInfo)vecCreateInfo.elementAt(titleindex)).dtName,sni,wrapperContainer);
							titleindex = vecCreateInfo.size();
						}
					}
				}
				
				addChangeListenerForContainer((JTabbedPane)one,res[0]);
			}
			else if(one instanceof SplitPanel)
			{
				JComponent jcomp = layoutTable((JComponent)res[0],(JComponent)res[3]);
				((SplitPanel)one).addComponent(jcomp);
			}
			else if(one instanceof JSplitPane)
			{
				// Split panes drop their key bindings; the first child goes left and every later
				// child is added as right.
				one.setRequestFocusEnabled(false);
				((JSplitPane)one).setUI(new NoKeyActionsSplitPaneUI());
				c = (JComponent)res[0];
				c = layoutTable(c,(JComponent)res[3]);
				((JSplitPane)one).add(c,ii!=0?"right":"left");
				// The first child's title is read as the divider location: H(10|250,11) puts the
				// divider at 250; a non-numeric title is ignored.
				if(ii==0 && res[1]!=null)
				{
					try
					{
						((JSplitPane)one).setDividerLocation(Integer.parseInt((String)res[1]));
					}
					catch(Exception e)
					{
					}
				}
			}
		}

		if(one instanceof JSplitPane)
		{
			((JSplitPane)one).setDividerSize(4);
		}

		// Tabbed panes are wrapped in a panel before being returned.
		if(one instanceof JTabbedPane)
		{
			JPanel nwJPanel = new JPanel(new BorderLayout());
			nwJPanel.add(one,"Center");
			one = nwJPanel;
		}

		return new Object[]{one,titleAndIcon[0],titleAndIcon[1],null};
	}


	/**
	 * Resolves a master reference: numeric text is the id, other text the tableName of a
	 * CreateInfo, e.g. orders gives the id of the window whose table is orders. An unknown name
	 * prints a message and gives 0, as does null.
	 */
	private static int parseMasterID(CreateInfo[] createinfo,String parentcd)
	{
		if(parentcd==null)
			return 0;

		try
		{
			return Integer.parseInt(parentcd);
		}
		catch(Exception exc)
		{
			String ptr = parentcd;

			for(int i3=0;i3<createinfo.length;i3++)
			{
				if(ptr.equals(createinfo[i3].tableName))
					return createinfo[i3].id;
			}

			System.err.println("Invalid master "+ptr);

			return 0;
		}
	}
	

	/**
	 * Opens and wires every built table in three passes. The first shares refresh parameters, the
	 * second opens each dataset after linking it to its master, and the third attaches details,
	 * per-row saving, scripts, popup menus and group totals. A detail whose master has no dataset
	 * yet is skipped, so masters must come earlier in the array than their details.
	 */
	public void openTableDataSet(CreateInfo[] createinfo) throws
		DataSetException,SQLException
	{
		if(createinfo==null)
			return ;

		int i3;
		
		for(i3=0;i3<createinfo.length;i3++)
		{
			int shareLink = parseMasterID(createinfo,createinfo[i3].textShareParamId);

			if(shareLink>0 && createinfo[i3].table!=null)
			{
				CreateInfo oa = findCreateInfo(createinfo,shareLink);
				Table parentTable = oa!=null?oa.table:null;
				if(parentTable!=null)
				{
					createinfo[i3].table.shareRefreshParamFrom(parentTable);
				}
			}
		}


		// Only tables without a dataset are opened, so one already set by a TAC: query script is
		// left as it is.
		for(i3=0;i3<createinfo.length;i3++)
		{
			Table tbl = createinfo[i3].table;
				
			if(tbl!=null && tbl.getDataSet()==null)
			{
				int masterLink = parseMasterID(createinfo,createinfo[i3].textMasterId);
				createinfo[i3].masterId = masterLink;
				CreateInfo a = findCreateInfo(createinfo,masterLink);
				Table masterTable = a!=null?a.table:null;

				if(masterTable!=null)
				{
					if(masterTable.getDataSet()==null)
						continue;

					// Copy columns from the master apply only when the window is not read-only.
					if(createinfo[i3].masterCopyCol!=null &&
						(createinfo[i3].initRwFlags&1)==0)
					{
						tbl.setColumnsFromMaster(createinfo[i3].masterCopyCol,
							createinfo[i3].detailCopyCol);
					}

					// A detail without its own SQL shares the master's dataset; otherwise the
					// master's dataset supplies its query parameters.
					if(createinfo[i3].sql==null)
						tbl.setShareDataSet(masterTable);
					else
						tbl.setParameterRow(masterTable.getDataSet());

					// Access options start at 26; a grid detail of a record master in the same
					// split pane also gets bit 1.
					int rowAccessOptions = 26;

					if(tbl instanceof GridTable && masterTable instanceof RecordTable &&
						atSameSplitPane(tbl,masterTable))
						rowAccessOptions |= 1;

					tbl.setCaseDataSetAccess(masterTable,rowAccessOptions);
				}

				// Aggregate columns for * bottom values are created before opening so they exist
				// in the opened dataset; setTableBottomValueGetter reads them by name afterwards.
				Column[] groupPrintCalcColumn=createTableAggColumn(tbl);

				tbl.openQueryDataSet(dataWindow,null,groupPrintCalcColumn,
					createinfo[i3].defaultValueColumns,
					createinfo[i3].defaultValues,
					(createinfo[i3].extflags&8)!=0);

				if(tbl.getDataSet()!=null)
				{
					setTableBottomValueGetter(tbl);
					// Detail links are added only when the detail has a dataset of its own;
					// listeners are registered both ways whenever a master exists.
					if(masterTable!=null && tbl.getDataSet()!=masterTable.getDataSet())
					{
						masterTable.addDetail(tbl,createinfo[i3].masterLink,createinfo[i3].detailLink);
					}
					
					if(masterTable!=null)
					{
						addTableListener(masterTable,tbl);
						addTableListener(tbl,masterTable);
					}

				}
				
			}
		}

		Table tbl = null;

		for(int jj=0;jj<createinfo.length;jj++)
		{
			tbl = createinfo[jj].table;
			
			if(createinfo[jj].masterLink!=null && tbl!=null && tbl!=createinfo[0].table &&
				createinfo[0].table!=null)
			{
				// Each other window with link columns is also attached as a detail of the first
				// window.
				createinfo[0].table.addDetail(tbl,createinfo[jj].masterLink,
					createinfo[jj].detailLink);
			}

			// A table with details saves changes row by row.
			if(tbl!=null)
			{
				if(tbl.getDetails()!=null && tbl.getDetails().length>0)
					tbl.setSaveChangesOnPerRow(true);	

				// extflags bit 32 turns on the compiled-script cache, keyed by the window id with
				// dtName as key code.
				setTableTac(createinfo[jj].id,(createinfo[jj].extflags&32)!=0,
					tbl, createinfo[jj].dtName, createinfo);

				Tac interposeTac = tbl.getInterposeTac();
				
				// With a script installed, popup items come from it and the opened-dataset handler
				// runs now, since the dataset opened before the script existed.
				if(interposeTac!=null)
				{
					tbl.addPopupMenuByTac(interposeTac);
					tbl._onDataSetOpened();

					if(createinfo[jj].tableCellDataAccessFromTac!=null)
					{
						createinfo[jj].tableCellDataAccessFromTac.setTac(interposeTac);
					}
				}

				tbl.addDetailTableAsListener();

				// Grouped windows get computed group totals, then are made read-only and marked
				// unchanged after the totals are written.
				if(createinfo[jj].groupInfo!=null)
				{
					CreateDataSetGroupTotalData.createGroupTotalData(tbl.getDataSet(),createinfo[jj].groupInfo , tbl.getDataSet(), tbl);
					tbl.addTableListener(new CreateDataSetGroupTotalData(tbl,createinfo[jj].groupInfo));
					tbl.setBaseRwFlags(1,true);
					tbl.setDataSetChanged(false);
				}
			}
		}
	}


	/**
	 * Registers detail as a listener of master, then cross-registers tables sharing detail's
	 * dataset: any other table listening to master also gets detail, and any table listening to
	 * detail is added to master. Listener lists are read in pairs with the listener at the odd
	 * index.
	 */
	private static void addTableListener(Table master,Table detail)
	{
		master.addTableListener(detail);

		Object[] lsts = master.getListenerList();
		
		for(int i=0;i<lsts.length-1;i+=2)
		{
			if(lsts[i+1]!=master && (lsts[i+1] instanceof Table) && lsts[i+1]!=detail &&
				((Table)lsts[i+1]).getDataSet()==detail.getDataSet())
			{
				((Table)lsts[i+1]).addTableListener(detail);
			}
		}


		lsts = detail.getListenerList();
		
		for(int i=0;i<lsts.length-1;i+=2)
		{
			if(lsts[i+1]!=master && (lsts[i+1] instanceof Table) && lsts[i+1]!=detail &&
				((Table)lsts[i+1]).getDataSet()==detail.getDataSet())
			{
				master.addTableListener((Table)lsts[i+1]);
			}
		}
		
	}


	/**
	 * True when some split pane containing comp2 is also an ancestor of curComp, compared from
	 * index 1 of curComp's parent path.
	 */
	private static boolean atSameSplitPane(Component curComp,Component comp2)
	{
		Component[] path = AwtUtil.getComponentParentPath(curComp);

		comp2 = comp2.getParent();

		while(comp2!=null)
		{
			if(comp2 instanceof JSplitPane)
			{
				for(int i=1;i<path.length;i++)
				{
					if(comp2==path[i])
						return true;
				}
			}
			comp2 = comp2.getParent();
		}

		return false;
	}


	public void createDataWindow(String title,String layoutParam) throws
		CreateTableException,SQLException,DataSetException
	{
		createDataWindow(title,layoutParam,null,null);
	}
	
	/**
	 * Builds the layout, opens all tables, and shows them in an internal frame with the first
	 * table as its main table.
	 */
	public void createDataWindow(String title,String layoutParam,Vector vecCreateInfo,Dictionary para)
		throws CreateTableException,SQLException,DataSetException
	{
		if(vecCreateInfo==null)
			vecCreateInfo = new Vector();

		JComponent c = layoutTableWindow(layoutParam,vecCreateInfo,para);

		CreateInfo[] ci = new CreateInfo[vecCreateInfo.size()];
		Table[] tabs;

		vecCreateInfo.toArray(ci);

		openTableDataSet(ci);

		tabs = getTables(ci);
	 
		DataWindow.createSqlInternalFrame(dataWindow,title,null,c,tabs,tabs[0]);
	}


	public static Table[] getTables(CreateInfo[] createinfo)
	{
		Table[] tabs = new Table[createinfo.length];
		
		for(int i=0;i<createinfo.length;i++)
			tabs[i] = createinfo[i].table;

		return tabs;
	}	

	
	/**
	 * Returns the first entry whose id matches; an id of 0 or less gives null without searching.
	 */
	public static CreateInfo findCreateInfo(CreateInfo[] ci,int masterId)
	{
		if(masterId<=0)
			return null;
			
		for(int i=0;i<ci.length;i++)
		{
			if(ci[i].id==masterId)
				return ci[i];
		}
		
		return null;
	}


	/**
	 * Flattens a dictionary into {keys, values} as Strings in enumeration order; an empty
	 * dictionary gives null.
	 */
	private static String[][] dictionaryToStrngArray(Dictionary d)
	{
		int n;
		if((n=d.size())==0)
			return null;

		String[][] keyValue = new String[2][n];

		if(n>0)
		{
			int i = 0;
			for(Enumeration e=d.keys();e.hasMoreElements();)
			{
				keyValue[0][i] = (String)e.nextElement();
				keyValue[1][i] = (String)d.get(keyValue[0][i]);
				i++;
			}
		}

		return keyValue;
	}


	/**
	 * Like dictionaryToStrngArray, but values keep their type so Variants survive as typed
	 * defaults.
	 */
	private static Object[][] dictionaryToStrObjArray(Dictionary d)
	{
		int n;
		if((n=d.size())==0)
			return null;

		Object[][] keyValue = new Object[][]{new String[n],new Object[n]};

		if(n>0)
		{
			int i = 0;
			for(Enumeration e=d.keys();e.hasMoreElements();)
			{
				keyValue[0][i] = e.nextElement();
				keyValue[1][i] = d.get(keyValue[0][i]);
				i++;
			}
		}

		return keyValue;
	}


	/**
	 * Returns the text after a leading *, possibly empty, or null when the value is not such a
	 * string: *-dc gives -dc.
	 */
	private static String isSumColumn(Object bottomValue)
	{
		if(bottomValue instanceof String && ((String)bottomValue).startsWith("*"))
		{
			return ((String)bottomValue).substring(1);
		}	
		
		return null;
	}

	
	/**
	 * Creates one aggregate calc column <cellId>_TOTAL for each * bottom value without its own
	 * cell data access, summing the cell column plainly or, with a factor column, through a
	 * debit/credit operator with direction 2, or -2 for a leading minus. Returns null when no
	 * column qualifies.
	 */
	private static Column[] createTableAggColumn(Table tbl)
		throws DataSetException
	{
		TableColumn[] tabcol = tbl.getTableColumns();
		String factoridCol;

		if(tabcol==null)
			return null;

		Vector cols = new Vector();
		
		for(int j=0;j<tabcol.length;j++)
		{
			if(tabcol[j].bottomValue!=null && tabcol[j].bottomValue.length>0 &&
				(factoridCol=isSumColumn(tabcol[j].bottomValue[0]))!=null &&
				tabcol[j].getTableCellDataAccess()==null)
			{
				Column col = new Column();
				col.setCalcType(2);
				col.setCaption(tabcol[j].cellId+"_TOTAL");
				col.setColumnName(tabcol[j].cellId+"_TOTAL");
				col.setDataType(10);

				AggOperator agg;
				if(factoridCol.length()==0)
				{
					agg = new SumAggOperator();
				}
				else
				{
					byte showFormer = 2;
					if(factoridCol.charAt(0)=='-')
					{
						showFormer = -2;
						factoridCol = factoridCol.substring(1);
					}
					
					agg = new DebitCreditSumAggOperaror(tabcol[j].cellId,factoridCol,showFormer);
				}

				col.setAgg(new AggDescriptor(null,tabcol[j].cellId,agg));
				cols.addElement(col);
			}
		}

		int n;

		if((n=cols.size())==0)
			return null;

		Column[] res = new Column[n];
		cols.toArray(res);
		return res;
	}


	/**
	 * Returns the indexes of the first three visible columns padded with -1: hidden, code, name
	 * gives {1,2,-1}.
	 */
	private static int[] guessCodeNameMapColumn(DataSet dataSet)
	{
		int[] cols = new int[]{-1,-1,-1};
		int n=0;
		
		Column[] columns = dataSet.getColumns();

		for(int i=0;i<columns.length && n<cols.length;i++)
		{
			if(columns[i].isHidden())//hide
				continue;
			
			cols[n++] = i;
		}

		return cols;
	}


	/**
	 * Fills empty cells of every row with the window's defaults: a cell is filled only when it is
	 * null or an empty string and its column exists in the table. Each row is posted, the original
	 * row restored, and changes saved when save is true. Does nothing without defaults, a dataset
	 * or rows.
	 */
	public static void setDataSetDefaultValue(CreateInfo createinfo,boolean save)
		throws DataSetException
	{
		if(createinfo==null || createinfo.table==null ||
			createinfo.defaultValueColumns==null || createinfo.defaultValueColumns.length==0)
			return;
			
		DataSet curDataSet;
		
		if((curDataSet=createinfo.table.getDataSet())==null)
			return;

		int rowcnt;
		if((rowcnt=curDataSet.getRowCount())<=0)
			return;

		int initRow = curDataSet.getRow();

		createinfo.table.lockGetRowErrorText(true);

		try
		{
			for(int rn=0;rn<rowcnt;rn++)
			{
				curDataSet.goToRow(rn);
				for(int index=0;index<createinfo.defaultValueColumns.length;index++)
				{
					String col = createinfo.defaultValueColumns[index];
					Object val = createinfo.defaultValues[index];

					if(val instanceof Variant)
						val = ((Variant)val).getAsObject();

					if(val!=null)
					{					
						TableColumn tbcol = createinfo.table.getColumn(col);
		
						if(tbcol==null)
							continue;
							
						Object curval = tbcol.getDataSetValueAt(curDataSet,-1);

						if(curval instanceof String && ((String)curval).length()==0)
							curval = null;

						if(curval==null)
						{
							tbcol.setDataSetValueAt(curDataSet,val);
						}
					}
				}
				curDataSet.post();
			}
			// The original row may no longer exist; failure to return to it is ignored.
			try
			{
				curDataSet.goToRow(initRow);
			}
			catch(Exception exx)
			{
			}

			if(save)
				curDataSet.saveChanges();
		}
		finally
		{
			createinfo.table.lockGetRowErrorText(false);
		}
	}


	/**
	 * Locks row error text on all tables before filling any, and unlocks them all in finally.
	 */
	public static void setDataSetDefaultValue(CreateInfo[] createinfo,boolean save)
		throws DataSetException
	{
		if(createinfo==null)
			return;
			
		int i;
	
		for(i=0;i<createinfo.length;i++)
		{
			if(createinfo[i].table!=null)
				createinfo[i].table.lockGetRowErrorText(true);
		}
		
		try
		{	
			for(i=0;i<createinfo.length;i++)
			{
				setDataSetDefaultValue(createinfo[i],save);
			}	
		}
		finally
		{
			for(i=0;i<createinfo.length;i++)
			{
				if(createinfo[i].table!=null)
					createinfo[i].table.lockGetRowErrorText(false);
			}
		}
	}


	/**
	 * Loads a print format by definition name, doubling single quotes in the name; a missing,
	 * empty or unparsable definition prints a message and gives null, as does any exception.
	 */
	private static PrintFormat loadPrintFormat(String name)
	{
		try
		{
			int sysId = ErpdataConfig.getCurrentIdSystem();
			String deftext = null;
		
			if(name!=null)
			{
				String sql = "select deftext from defs where defname='"+name.replace("'","''")+"'";

				deftext = JDBC.loadCacheableString(sql);
			}
			
			if(deftext==null || deftext.length()==0)
			{
				Message.out.println("格式("+name+")未定义");
				return null;
			}

			PrintFormat printFormat = new PrintFormat();

			if(!printFormat.loadFromText(deftext))
			{
				Message.out.println("格式("+name+")未定义错");

				return null;
			}
			else
			{
				return printFormat;
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}

		return null;
	}


	/**
	 * Sums column widths from pos across cells merged with their right neighbour: widths 30, 40,
	 * 50 with only the cell at pos merged give 70.
	 */
	private static int findColWidth(Vector cellSet,Vector colSet,int pos)
	{
		int width=0;
		int i,n = cellSet.size();

		for(i=pos;i<n;i++)
		{
			PrintFormat.Cell ncell = (PrintFormat.Cell)cellSet.elementAt(i);
			PrintFormat.Col eet = (PrintFormat.Col)colSet.elementAt(i);

			width+=(int)eet.width;

			// stop at the first cell not merged with the next one
			if((ncell.options&2)==0)
				break;
		}

		return width;
	}


	/**
	 * Copies a print cell's rectangle and options to a table cell: option 0x80 becomes 0x20000000,
	 * 0x1000 becomes 8, otherwise 0x2000 becomes 4, and a static cell also takes the foreground
	 * color.
	 */
	private static void parseTableCellOptions(PrintFormat.Cell curCell,TableCell tableCell)
	{
		if(curCell.r!=null)
		{
			tableCell.dockX = curCell.r.x;
			tableCell.dockY = curCell.r.y;

			tableCell.width = curCell.r.width;
			tableCell.height =curCell.r.height;
		}
		if((curCell.options&0x80)!=0)
		{
			tableCell.options |= 0x20000000;
		}

		if((curCell.options&0x1000)!=0)
		{
			tableCell.options |= 8;
		}
		else if((curCell.options&0x2000)!=0)
		{
			tableCell.options |= 4;
		}
		
		if(curCell.foreColor!=null && (tableCell instanceof TableStaticCell))
			((TableStaticCell)tableCell).foreground = curCell.foreColor;
	}


	/**
	 * With tbl, adds the format's static cells and lines to the table; with tableColumn, positions
	 * that column on the format cell whose text equals its cell id and returns true. Free cells
	 * are searched before grid cells; false means the column was not found in the format.
	 */
	private static boolean parsePrintFormatCell(PrintFormat printFormat,
		Table tbl,TableColumn tableColumn)
	{
		if(printFormat==null)
			return false;

		Vector cs = printFormat.getFreeCellSet();

		if(cs!=null)
		{
			for(int csi=0;csi<cs.size();csi++)
			{
				PrintFormat.Cell curCell = (PrintFormat.Cell)cs.elementAt(csi);
				
				if(tbl!=null && curCell instanceof PrintFormat.StaticCell)
				{
					TableStaticCell cell = new TableStaticCell();
					cell.displayCaption = ((PrintFormat.StaticCell)curCell).text;
					if(curCell.r!=null)
						cell.height = curCell.r.height;
					parseTableCellOptions((PrintFormat.StaticCell)curCell,cell);
					tbl.addStaticCell(cell);
				}
				
				if(tableColumn!=null && curCell instanceof PrintFormat.FreeCell && 
					tableColumn.cellId.equals(curCell.text))
				{
					parseTableCellOptions(curCell, tableColumn);
					return true;
				}
			}
		}

		// Grid cells are walked row by row, x and y accumulating column widths and row heights, so
		// each cell knows its top-left corner.
		Vector cols = printFormat.getColSet();
		int yy = 0;
		Vector rowSet = printFormat.getRowSet();

		if(rowSet!=null)
		{
			for(int nn=0;nn<rowSet.size();nn++)
			{
				PrintFormat.Row rr = (PrintFormat.Row)rowSet.elementAt(nn);

				if(rr==null)
					continue;

				Vector cellSets_top = rr.cellSet;
				if(cellSets_top==null)
					continue;

				int mx=0;

				for(int nnn=0;nnn<cellSets_top.size();nnn++)
				{
					PrintFormat.GridCell curCell = (PrintFormat.GridCell)cellSets_top.elementAt(nnn);
					PrintFormat.Col eet = (PrintFormat.Col)cols.elementAt(nnn);
					int wdc = findColWidth(cellSets_top,cols,nnn);
					Rectangle ncellRect = new Rectangle();
					printFormat.getCellDrawRect(nn,nnn,ncellRect);

					// Lines are drawn only when building static content into a record table: right
					// lines in rows after the first for unmerged cells, bottom lines in columns
					// after the first on every row but the last.
					if(tbl instanceof RecordTable)
					{
						if(tableColumn==null && (curCell.rlineStyle)!=0 && nn>0
							&& (curCell.options&2)==0)
						{
							int xk = mx+(int)eet.width;
							((RecordTable)tbl).addLine(new Rectangle(xk,yy,0,(int)rr.height),(curCell.blineWidth<<8)|curCell.blineStyle
							,curCell.foreColor);
						}

						if(tableColumn==null && curCell.blineStyle!=0 && nnn>0
							&& nn<rowSet.size()-1 && (curCell.options&1)==0)
						{
							int xk = mx;
							int yk = yy+(int)rr.height;
							((RecordTable)tbl).
								addLine(new Rectangle(xk,yk,(int)eet.width,0),
								(curCell.blineWidth<<8)|(curCell.blineStyle),curCell.foreColor);
						}
					}

					if(tbl!=null && (curCell.options&0x100)!=0 &&
						curCell.text!=null && curCell.text.trim().length()>0)
					{
						TableStaticCell cell = new TableStaticCell();
						cell.displayCaption = curCell.text;
						parseTableCellOptions(curCell,cell);
						cell.dockX = mx;
						cell.dockY = yy;
						cell.width = wdc;
						cell.height = ncellRect.height;
						tbl.addStaticCell(cell);
					}

					// A matching data cell places the column 3 pixels inside it: a cell at 100,40
					// sized 80 by 20 gives dock 103,43 with width 74 and height 16.
					if(tableColumn!=null && (curCell.options&0x100)==0 
						&& tableColumn.cellId.equals(curCell.text))
					{
						parseTableCellOptions(curCell, tableColumn);
						tableColumn.dockX = mx+3;
						tableColumn.dockY = yy+3;
						tableColumn.width = wdc-6;
						tableColumn.height = ncellRect.height-4;
						return true;
					}

					mx+=(int)eet.width;
				}

				yy+=(int)rr.height;
			}
		}

		return false;
	}


	private static void listArray2(String des, Object[] vals ,Object[] objs)
	{
		System.out.println(des);
		
		if(vals==null)
			return;

		for(int i=0;i<vals.length;i++)
		{
			System.out.println(" "+vals[i]+"="+objs[i]);
		}
	}


	/**
	 * Builds and opens a layout like createDataWindow and returns {CreateInfo[], Table[]}. When
	 * macro PARAMNAMEFORINITLOAD names a saved parameter set, each table's parameter panel loads
	 * it under |<id mod 10000>|<name>, e.g. id 120034 gives |34|name; failures are ignored.
	 */
	public static final Object[] openDataWindowForDesc(String descStr,String title,
		CreateDataTable createDataTable) throws
		SQLException,CreateTableException,DataSetException
	{
		if(createDataTable==null)
			createDataTable = new CreateDataTable(new ErpdataDataWindow());

		ErpdataDataWindow dataWindow = createDataTable.dataWindow;

		Vector vecCreateInfo = new Vector();

		JComponent jcomp = createDataTable.layoutTableWindow(descStr,vecCreateInfo,null);

		CreateInfo[] ci = new CreateInfo[vecCreateInfo.size()];
		
		vecCreateInfo.toArray(ci);

		createDataTable.openTableDataSet(ci);

		Table[] tabs = new Table[vecCreateInfo.size()];

		for(int i=0;i<vecCreateInfo.size();i++)
			tabs[i] = ci[i].table;

		DataWindow.createSqlInternalFrame(dataWindow,title,null,jcomp,tabs,tabs!=null&&tabs.length>0?tabs[0]:null);
		
		try
		{
			String s = (String)createDataTable.macro.get("PARAMNAMEFORINITLOAD");
			if(s!=null)
			{
				for(int ii3=0;ii3<tabs.length;ii3++)
				{
					JComponent paramComp = tabs[ii3].getParamComponent();
					if(paramComp instanceof DialogPanel)
					{
						((DialogPanel)paramComp).loadParameter("|"+(ci[ii3].id%10000)+"|"+s);
					}
				}
			}
		}
		catch(Throwable rt)
		{
		}
		
		return new Object[]{ci,tabs};
	}


	/**
	 * Builds a parameter panel from datatableparam rows and wires it to tbl. flg3 bits: 2 omits
	 * the parameter dataset and refresh button, 4 selects rows flagged 0x40 and leaves component
	 * fonts unchanged, 4 with 0x10 selects all rows, 8 omits save and load buttons, 0x3f00 adds a
	 * date panel. Returns null when no parameter was added.
	 */
	public DialogPanel createParamPanel(DialogPanel dlg,int datatableid,
		Table tbl,int flg3,ComponentValueGetter getterValue) throws SQLException,
			CreateTableException
	{
		Object[][] result=null;
		String sql, idinfo;
		sql = "select idx,paramlabel,paramname,paramtype,paramval0,width,"+
			"flags,reftable,layoutwidth,defaultval from datatableparam where "+
			"datatableid="+datatableid+" and paramlabel not like '//%' order by idx";

		// Rows are ordered by idx; rows whose label starts with // are excluded by the query.
		result = JDBC.loadCacheableValues(sql);

		if(result==null || result.length==0)
			return null;

		if(dlg==null)
			dlg = new DialogPanel();

		//0.idx,1.paramlabel,2.paramname,3.paramtype,4.initial value,
		//5.width,6.flags,7.reftable,8.layoutwidth,9.defaultval
		dlg.defaultExitButton = -1;
		if((flg3&4)==0)
			dlg.setFont(defaultFont);
		
		JPanel dateInputPanel=null;
		JTextField[] dateInputFields=null;
		boolean newrow = false;

		// Date bits 0x3f00 shifted right by 8 select the date fields; the date panel takes grid
		// row 0, so parameter rows start at 1.
		if((flg3&0x3f00)!=0)
		{
			dateInputFields = new JTextField[6];
			dateInputPanel = DialogPanel.createDatePanel(null,dateInputFields,
				(flg3&0x3f00)>>8,null);
			newrow = true;
			dlg.setLayout(new GridBagLayout());
		}

		ConditionPanel.CondFieldSet condField = null;
		
		// A grid-bag layout is used when any row has flag 0x10 or 0x20 or a layoutwidth above 1;
		// otherwise each parameter sits in its own label-and-input panel.
		if(!newrow)
		{
			for(int i=0;i<result.length;i++)
			{
				int flag = obj2int(result[i][6]);
				int wd = obj2int(result[i][8]);
				if((flag&0x30)!=0 || wd>1)
				{
					newrow = true;
					dlg.setLayout(new GridBagLayout());
					break;
				}
			}
		}

		Insets insets = new Insets(2,2,2,2);
		Insets insets2 = new Insets(2,2,2,2);
		JLabel lab = null;

		int x=0,y=dateInputPanel!=null?1:0;
		int gridwidth=0;
		int flag;

		int pti = 0;

		try
		{
			if(getterValue==null)
				getterValue = new ComponentValueGetter();
			
			// Unless flg3 bit 2 is set, each shown parameter adds a typed column to an in-memory
			// dataset that becomes the table's parameter row.
			TableDataSet paramtbl = (flg3&2)!=0?null:new TableDataSet();

			for(int i=0;i<result.length;i++)
			{
				int len = obj2int(result[i][5]);
				flag = obj2int(result[i][6]);

				// Without flg3 bit 4 rows lacking flag 0x40 are shown, with it rows having 0x40;
				// bits 4 and 0x10 together show every row.
				if(((flg3&4)==0)==((flag&0x40)==0) || 
					(flg3&0x14)==0x14)
				{
					String initval = (String)result[i][4];

					initval = macroReplacedText(initval,macro);
					
					if(macro!=null)
					{
						// A PARAM.<name>.INITVALUE macro overrides the stored initial value after
						// macro replacement.
						Object initobj = macro.get("PARAM."+result[i][2]+".INITVALUE");
						if(initobj!=null)
							initval = initobj.toString();
					}
					
					int width = obj2int(result[i][8]);
					if(width<=0)
						width = 1;
					int typ = obj2int(result[i][3]);
					String paramname = (String)result[i][2];

					// Flag 0x20 turns the row into a field of the condition panel instead of an
					// input; a name table.column is split into table and column.
					if((flag&0x20)!=0)
					{
						if(condField==null)
							condField = new ConditionPanel.CondFieldSet();

						int tka = paramname.indexOf('.');

						ConditionPanel.CondField newCondName;

						if(tka>0)
						{
							String frontTab = paramname.substring(0,tka);
							String coname = paramname.substring(tka+1);
							newCondName = new ConditionPanel.CondField(frontTab,frontTab,
								coname,(String)result[i][1],typ);
						}
						else
						{
							newCondName = new ConditionPanel.CondField(paramname,(String)result[i][1],typ);
						}

						condField.addElement(newCondName);
					}
					else
					{
						lab = new JLabel((String)result[i][1]);
						if((flg3&4)==0)
							lab.setFont(defaultFont);
						DialogPanel.initGBC();
						if((flg3&4)!=0)
							DialogPanel.gbc.insets = insets;

						JPanel midpanel = null;
						if(newrow)
						{
							DialogPanel.gbc.gridx = x++;
							DialogPanel.gbc.gridy = y;
							dlg.add(lab,DialogPanel.gbc);
						}
						else
						{
							midpanel = new JPanel(new BorderLayout());
							midpanel.add(lab,"West");
						}

						Object input = null;

						String refTableDef = Utilities.getAsString(result[i][7]);

						idinfo = "id="+datatableid;

						// Reference text longer than one character is loaded through loadReftable
						// with options 128, the row flags and asynchronous loading; the resulting
						// column decides the input kind.
						if(refTableDef!=null && refTableDef.trim().length()>1)
						{
							TableColumn bhc = new TableColumn((String)result[i][2],(String)result[i][1]);
							loadReftable(refTableDef,bhc,128,
								flag,idinfo,true);

							// Flag 0x400 makes a check list: codes in the comma-separated initial
							// value come first, checked, in that order, then the rest unchecked;
							// initial B,A over codes A,B,C lists B, A, C.
							if((flag&0x400)!=0)
							{
								JDragableCheckList jdragablecheckList = new JDragableCheckList(true,true);
								input = jdragablecheckList;

								Object[][] val_names = bhc.getCodeNameAsArray();

								if(val_names!=null)
								{
									boolean[] flas = new boolean[val_names.length];

									// initially selected codes come first, in the order given
									if(initval!=null)
									{
										String[] inits = Utilities.splitString(initval,',');

										for(int ti=0;ti<inits.length;ti++)
										{
											for(int tj=0;tj<val_names.length;tj++)
											{
												if(!inits[ti].equals(val_names[tj][0]))
													continue;

												Object value_name = val_names[tj].length>1?val_names[tj][1]:val_names[tj][0];
												jdragablecheckList.addItem(true,""+value_name,val_names[tj][0]);
												flas[tj]=true;
												break;
											}
										}
									}

									for(int tt=0;tt<val_names.length;tt++)
									{
										if(flas[tt])
											continue;
										else
										{
											Object value_name = val_names[tt].length>1?val_names[tt][1]:val_names[tt][0];
											jdragablecheckList.addItem(false,""+value_name,val_names[tt][0]);
										}
									}
								}
							}
							else if(bhc.getAidInputer()!=null)
							{
								// A column with an aid inputer gets an aid field, editable only
								// with flag 8.
								input = new JTextFieldA(null,len>0?len:16,1,bhc.getAidInputer());
								if((flag&8)==0)
									((JTextFieldA)input).setEditable(false);
							}
							else
							{
								// Otherwise a code list becomes a combo box of code:name entries
								// with the initial value first and not repeated; blank names show
								// the code alone.
								Object[][] val_names = bhc.getCodeNameAsArray();

								if(val_names!=null)
								{
									JComboBox comp0 = null;
									input=comp0 = new JComboBox();

									if(initval!=null)
										comp0.addItem(initval);

									for(int ii0=0;ii0<val_names.length;ii0++)
									{
										String cn = ""+val_names[ii0][0]+(val_names[ii0].length>1 && val_names[ii0][1]!=null && val_names[ii0][1].toString().length()!=0?(":"+val_names[ii0][1]):"");
										if(initval==null || !initval.equals(cn))
											comp0.addItem(cn);
									}

									if((flag&8)!=0)
										comp0.setEditable(true);

									if(len>0)
									{
										Dimension dim = comp0.getPreferredSize();
										// A length sets the combo width to that many m characters
										// plus 28 pixels.
										dim.width = len*comp0.getFontMetrics(comp0.getFont()).charWidth('m')+28;
										comp0.setPreferredSize(dim);
									}
								}
							}

						}

						// Without a reference input, SQL type 91 gives a calendar field, -7 a
						// check box and others a text field; types 2 and 4 get a numeric check
						// with argument 13 and 12 respectively.
						if(input==null)
						{
							if(typ==91)
							{
								input = new JTextFieldA(null,len>0?len:16,1,CalendarTable.createAidInputer());
								if((flag&8)==0)
									((JTextFieldA)input).setEditable(false);
							}
							else if(typ==-7)//boolean
							{
								input = new JCheckBox();
							}
							else
							{
								input = new JTextField(len>0?len:16);
								if(typ==2 || typ==4)
								{
									dlg.addDialogInputValidCheck(new DefaultDialogInputValidCheck((JComponent)input,
										2,12+(typ==2?1:0)));

									dlg.addDocumentListener((JTextField)input);
								}
							}
						}

						// Date inputs also get a date check and document tracking.
						if(input!=null && typ==91)
						{
							dlg.addDialogInputValidCheck(new DefaultDialogInputValidCheck((JComponent)input,
								3,0x0));
							dlg.addDocumentListener((JTextFieldA)input);
						}

						if(initval!=null)
						{
							Object tc = input;

							// An initial value becomes the text of a field or combo editor, or
							// selects a check box when it is true.
							if(input instanceof JComboBox)
								tc = ((JComboBox)input).getEditor().getEditorComponent();

							if(tc instanceof JTextComponent)
								((JTextComponent)tc).setText(initval);
							else if(input instanceof JCheckBox)
								((JCheckBox)input).setSelected("true".equalsIgnoreCase(initval));
						}

						// Every input is registered in the value getter under its name, but date
						// inputs are not added as parameter components; a stored default is kept
						// under [DFTVAL].<name>.
						getterValue.put((String)result[i][2],input);
						if(typ!=91)
							dlg.addParamComponent((String)result[i][2],input);

						if(result[i][9]!=null)
						{
							getterValue.put("[DFTVAL]."+(String)result[i][2],result[i][9]);
						}

						if((flg3&4)==0)
							((JComponent)input).setFont(defaultFont);

						if(newrow)
						{
							// Each input spans 1+(width-1)*2 cells after its label: layoutwidth 3
							// puts the label at x 0 and the input at 1 spanning 5, leaving x at 6.
							int ii = 1+(width-1)*2;
							DialogPanel.initGBC();
							DialogPanel.gbc.gridx = x;
							DialogPanel.gbc.gridwidth = ii;
							x += ii;
							// A list input takes over its label's cell and shows the label as its
							// border title instead.
							if(input instanceof JList)
							{
								try
								{
									dlg.remove(lab);
								}
								catch(Throwable tex)
								{
								}
								DialogPanel.gbc.gridx--;
								DialogPanel.gbc.gridwidth++;
							}

							DialogPanel.gbc.gridy = y;
							DialogPanel.gbc.fill = GridBagConstraints.HORIZONTAL;
							DialogPanel.gbc.weightx = 1;
							if((flg3&4)!=0)
								DialogPanel.gbc.insets = insets2;
							Object label2 = input;
							if(label2 instanceof JList)
							{
								label2 = new JScrollPane((Component)input);
								((JScrollPane)label2).setBorder(BorderFactory.createTitledBorder((String)result[i][1]));
							}
							dlg.add((Component)label2,DialogPanel.gbc);

							// Flag 0x10 ends the grid row after this input and widens gridwidth to
							// the row's length.
							if((flag&0x10)!=0)
							{
								if(gridwidth<x)
									gridwidth=x;
								y++;
								x=0;
							}
						}
						else
						{
							midpanel.add((Component)input,"Center");
							dlg.add(midpanel);
						}

						// Flag 0x80 hides both label and input while keeping them registered.
						if((flag&0x80)!=0)
						{
							lab.setVisible(false);
							((JComponent)input).setVisible(false);
						}

						pti++;

						// pti counts shown parameters; the SQL type becomes the dataset column
						// type.
						typ = RuntimeMetaData.sqlTypeToVariantType(typ);
						if(paramtbl!=null)
						{
							paramtbl.addColumn((String)result[i][2],typ);
						}
					}
				}
			}

			// The parameter dataset is opened with one posted row to hold the values.
			if(paramtbl!=null)
			{
				paramtbl.open();
				paramtbl.insertRow(false);
				paramtbl.post();
			}

			JButton table_fresh = null;

			// The refresh button sends invoke refreshForParam to tbl, which is added as its
			// listener further down.
			if((flg3&2)==0)
			{
				dlg.okButton = table_fresh = new JButton("刷新");
				getterValue.put("RefreshButton",table_fresh);
				table_fresh.setDefaultCapable(false);
				table_fresh.setActionCommand("invoke refreshForParam");

				// With AutoRefreshFirst true the panel is hidden and the refresh listeners are
				// called later on the event thread, after this method has added the table as a
				// listener.
				if(macro!=null && "true".equalsIgnoreCase(""+macro.get("AutoRefreshFirst")))
				{
					dlg.setVisible(false);
					final JButton rb = table_fresh;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								EventListener[] lstx = rb.getListeners(ActionListener.class);
								for(int i5=0;i5<lstx.length;i5++)
								{
									if(lstx[i5] instanceof ActionListener)
										((ActionListener)lstx[i5]).actionPerformed(new ActionEvent(rb,ActionEvent.ACTION_PERFORMED,
											rb.getActionCommand()));
								}
							}
							catch(Throwable aa)
							{
								Message.printException(aa,true);
							}
						}
					});
				}
			}

			// A partly filled last row is closed so the panels below start on a fresh row spanning
			// gridwidth.
			if(newrow)
			{
				if(x>0)
				{
					if(gridwidth<x)
						gridwidth=x;
					y++;
					x=0;
				}

				// Condition fields form one panel below the inputs, registered as CONDFILTER with
				// default 1=1.
				if(condField!=null)
				{
					ConditionPanel condPanel = new ConditionPanel();
					condPanel.setCondFieldSet(condField);
					DialogPanel.initGBC();
					DialogPanel.gbc.gridwidth = gridwidth;
					DialogPanel.gbc.gridy = y++;
					DialogPanel.gbc.weightx=1;
					DialogPanel.gbc.fill = GridBagConstraints.BOTH;
					condPanel.setPreferredSize(new Dimension(400,150));

					dlg.add(condPanel,DialogPanel.gbc);
					pti++;
					if(paramtbl!=null)
						paramtbl.addColumn("CONDFILTER",16);
					getterValue.put("CONDFILTER",condPanel);
					dlg.addParamComponent("CONDFILTER",condPanel.getConditionTree());
					getterValue.put("[DFTVAL]."+"CONDFILTER","1=1");
				}

				if(table_fresh!=null)
				{
					JPanel buttonspanel = new JPanel(new GridBagLayout());
					dlg.setSystemId(sysID);
					String usercode = null;

					if(ErpdataConfig.getCurrentConfig()==null || ErpdataConfig.getCurrentConfig().bAdministrator)
						;
					else
						usercode = ErpdataConfig.getCurrentConfig().curUserCode;

					// Saved parameter names are prefixed with the window id mod 10000; a
					// non-administrator's names also carry the user code, and the load filter then
					// matches both the user's and shared entries, e.g. user u and id 34 give
					// u|34|% and |34|%.
					if(usercode==null || usercode.length()==0)
					{
						dlg.paramNamePrefix = "|"+(datatableid%10000)+"|";
						dlg.loadParamFilter = dlg.paramNamePrefix+"%";
					}
					else
					{
						dlg.paramNamePrefix = usercode+"|"+(datatableid%10000)+"|";
						dlg.loadParamFilter = usercode+"|"+(datatableid%10000)+"|%,|"+(datatableid%10000)+"|%";
					}

					int countx = 0;
					DialogPanel.initGBC();
					DialogPanel.gbc.weightx=1;

					if((flg3&8)==0)
					{
						DialogPanel.gbc.gridx = countx++;
						buttonspanel.add(dlg.saveParameterButton,DialogPanel.gbc);
						dlg.saveParameterButton.addActionListener(dlg);

						DialogPanel.gbc.gridx = countx++;
						buttonspanel.add(dlg.loadParameterButton,DialogPanel.gbc);
						dlg.loadParameterButton.addActionListener(dlg);
					}

					DialogPanel.gbc.gridx = countx++;
					buttonspanel.add(table_fresh,DialogPanel.gbc);

					DialogPanel.initGBC();
					DialogPanel.gbc.gridwidth = gridwidth;
					DialogPanel.gbc.gridy = y;
					DialogPanel.gbc.weightx=1;
					DialogPanel.gbc.fill = GridBagConstraints.HORIZONTAL;

					dlg.add(buttonspanel,DialogPanel.gbc);
				}

				// The date panel fills row 0, reserved when y started at 1, and its fields are
				// exposed as DatePanel and DateFields.
				if(dateInputPanel!=null && dateInputFields!=null)
				{
					DialogPanel.initGBC();
					DialogPanel.gbc.gridwidth = gridwidth;
					DialogPanel.gbc.gridx = 0;
					DialogPanel.gbc.gridy = 0;
					DialogPanel.gbc.weightx=1;
					DialogPanel.gbc.fill = GridBagConstraints.HORIZONTAL;
					dlg.add(dateInputPanel,DialogPanel.gbc);
					getterValue.put("DatePanel",dateInputPanel);
					getterValue.put("DateFields",dateInputFields);
				}
			}
			else if(table_fresh!=null)
			{
				dlg.add(table_fresh);
			}

			// The table receives refresh events, the parameter dataset as its parameter row, the
			// value getter and the dialog, even when null is returned below.
			if(tbl!=null)
			{
				if(table_fresh!=null)
					table_fresh.addActionListener(tbl);

				if(paramtbl!=null)
				{
					tbl.setParameterRow(paramtbl);
				}

				tbl.setParamGetter(getterValue);
				tbl.setParamComponent(dlg);
			}			
		}
		catch(DataSetException exc)
		{
			exc.printStackTrace();
			throw new CreateTableException(exc.getMessage());
		}

		if(pti==0)
			return null;
		else
			return dlg;
	}


	/**
	 * Builds labelled inputs for datatableparam rows matching the where condition sql, returning
	 * rows of {name, label, component}, or null when none match. It follows createParamPanel
	 * without layout: a reference gives an aid field or combo, type 91 a read-only calendar field,
	 * anything else a text field, and paramval0 becomes the initial text.
	 */
	public Object[][] loadParamFieldComponent(String sql) throws SQLException,
		CreateTableException
	{
		Object[][] result=null;
		result = JDBC.loadCacheableValues("select idx,paramlabel,paramname,paramtype,paramval0,width,"+
			"flags,reftable,layoutwidth,defaultval from datatableparam where "+sql+
			" order by idx");

		if(result==null || result.length==0)
			return null;

		Object[][] res = new Object[result.length][3];//0:name,1:label,2:comp

		for(int i=0;i<result.length;i++)
		{
			int wd = obj2int(result[i][5]);
			int flag = obj2int(result[i][6]);
			int typ = obj2int(result[i][3]);
			res[i][0] = result[i][2];
			res[i][1] = result[i][1];

			Object comp = null;
			String refTableDef = Utilities.getAsString(result[i][7]);
			String idinfo = null;

			if(refTableDef!=null && refTableDef.trim().length()>1)
			{
				TableColumn bhc = new TableColumn((String)result[i][2],(String)result[i][1]);
				loadReftable(refTableDef,bhc,0,flag,idinfo,true);

				if(bhc.getAidInputer()!=null)
				{
					comp = new JTextFieldA(null,wd>0?wd:16,1,bhc.getAidInputer());
				}
				else
				{
					Object[][] val_names = bhc.getCodeNameAsArray();

					if(val_names!=null)
					{
						JComboBox comp2=null;
						comp=comp2=new JComboBox();

						for(int ii0=0;ii0<val_names.length;ii0++)
						{
							comp2.addItem(""+val_names[ii0][0]+(val_names[ii0][1]!=null?(":"+val_names[ii0][1]):""));
						}

						if((flag&8)!=0)
							comp2.setEditable(true);

						if(wd>0)
						{
							Dimension dim = comp2.getPreferredSize();
							dim.width = wd*comp2.getFontMetrics(comp2.getFont()).charWidth('m')+28;
							comp2.setPreferredSize(dim);
						}
					}
				}
			}

			if(comp==null)
			{
				if(typ==91)
				{
					comp = new JTextFieldA(null,wd>0?wd:16,1,CalendarTable.createAidInputer());
					((JTextFieldA)comp).setEditable(false);
				}
				else
				{
					comp = new JTextField(wd>0?wd:16);
				}
			}

			if(result[i][4]!=null)
			{
				Object tc = comp;

				if(comp instanceof JComboBox)
					tc = ((JComboBox)comp).getEditor().getEditorComponent();

				if(tc instanceof JTextComponent)
					((JTextComponent)tc).setText(result[i][4].toString());
			}

			res[i][2] = comp;
		}

		return res;
	}


	/**
	 * Builds each sub-window into the given table instance and adds it as a tab; tcComp, and
	 * titles and icons when given, must match the id count or IllegalArgumentException is raised.
	 */
	public JTabbedPane createTabbedTable(JTabbedPane jtabbedpane,int[] subTableDataWindowIDs,Table[] tcComp,
		String[] compTabTitle,String[] icons,int bottomFixedRows) throws SQLException,
			CreateTableException
	{
		if(jtabbedpane==null )
			jtabbedpane = new JTabbedPane();

		int count = subTableDataWindowIDs.length;

		if(tcComp.length!=count || (compTabTitle!=null && compTabTitle.length!=count) || 
			(icons!=null && icons.length!=count))
			throw new IllegalArgumentException();

		for(int i0=0;i0<count; i0++)
		{
			CreateInfo ci = new CreateInfo();
			String title;

			this.createTable(new int[]{subTableDataWindowIDs[i0]},tcComp[i0],bottomFixedRows,ci,null);

			// A missing title comes from the window title after its first colon: Sales:Orders
			// gives Orders.
			title = compTabTitle!=null?compTabTitle[i0]:null;
			if(title==null)
			{
				title = ci.dtTitle;
				if(title!=null)
				{
					int zx = title.indexOf(':');
					if(zx>=0)
						title = title.substring(zx+1);
				}
			}

			ImageIcon snimageicon=null;
			String iconName = ci.iconResource;

			if(icons!=null && icons[i0]!=null)
			{
				iconName = icons[i0];
			}

			if(iconName!=null && iconName.length()>0)
			{
				try
				{
					snimageicon = Utilities.createImageIconFromResource(iconName.indexOf('/')>=0?iconName:("res/"+iconName));
				}
				catch(IOException e)
				{
					if(MainApp.isDebug)
						Message.printException(e,true);
				}
			}

			final Table tc = tcComp[i0];

			JComponent jc = new ScrollBarPanel(tc,3);
			jc.setBorder(BorderFactory.createLoweredBevelBorder());
			jtabbedpane.addTab(title,snimageicon,jc);

			// Each table is registered as a change listener of the pane.
			jtabbedpane.addChangeListener(tc);
		}

		return jtabbedpane;
	}


	/**
	 * Builds the tabbed sub-windows, then the main window into snTab, placed above the tabs in
	 * jpanel or in a new panel.
	 */
	public JPanel createTabbedTable(JPanel jpanel,JTabbedPane tabbedPane,
		int mainTableDataWindowId,Table snTab,int[] subTableDataWindowIDs,
		Table[] tcComp,String[] compTabTitle,String[] icons,int bottomFixedRows)
			throws SQLException,CreateTableException
	{
		JTabbedPane jtabbedpane = createTabbedTable(tabbedPane,subTableDataWindowIDs,
			tcComp,compTabTitle,icons,bottomFixedRows);
			
		tabbedPane = jtabbedpane;

		Table tbl = snTab;

		createTable(mainTableDataWindowId, tbl, bottomFixedRows);

		tbl.setBorder(BorderFactory.createLoweredBevelBorder());

		if(jpanel==null)
			jpanel = new JPanel();
			
		jpanel.setLayout(new BorderLayout());
		jpanel.add(tbl,"North");
		jpanel.add(tabbedPane,"Center");

		return jpanel;
	}
	
}
