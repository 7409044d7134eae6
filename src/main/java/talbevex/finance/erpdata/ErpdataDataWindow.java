/*
 * Adds table metadata from the flddef and tbldef catalog tables to the shared data window, and
 * builds grid tables over query results. Field definitions are cached per table in a Hashtable
 * that is emptied whenever the window opens. The key, not-null, column-type and display-name
 * helpers all read from that cache. The static createQueryTable overloads all lead to one builder.
 * It either copies a DataSet into a new TableDataSet with a leading _INNER_VAL_ level column and
 * inserted subtotal and total rows, or passes the copy to a level-code totaller, or shows the
 * source directly. resetTblColumnCaption and resetTblColumnDsipAttr then apply captions and
 * code-name maps.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

import melrarix.awt.ScrollBarPanel;
import melrarix.dataset.BDataSet;
import melrarix.table.CodeNameMap;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

public class ErpdataDataWindow extends DataWindow {
	/**
	 * Cache keyed by table name. Each value holds that table's flddef rows as fldid, fldname,
	 * fldflags, flddisplayname, fldtype in fldid order, and the methods below read them by
	 * positions 0 to 4.
	 */
	Hashtable tblfldDef=new Hashtable();
	public ErpdataDataWindow() {
		super();
  }
  /**
   * Binds the window to this connection; the metadata lookup compares it with the default JDBC
   * connection to choose how flddef is queried.
   */
  public ErpdataDataWindow(Connection connection) {
    super(connection);
  }
  protected void onWindowOpeded()
	{
		//drop the cached field definitions each time the window is opened
		tblfldDef=new Hashtable();
	}
 	/**
 	 * Returns the cached flddef rows of a table, querying them only on the first request. With no
 	 * connection or no table name it returns null without querying. Single quotes in the name are
 	 * doubled, so a name such as o'x still forms one SQL literal.
 	 */
 	private Object[][] loadTableFieldDef(String tablename) throws SQLException
 	{
 		if(connection==null || tablename==null)
 			return null;
 		Object objs[][]=(Object[][])tblfldDef.get(tablename);
		if(objs!=null)
			return objs;

		StringBuffer sql=new StringBuffer("select flddef.fldid,flddef.fldname,flddef.fldflags,flddef.flddisplayname,flddef.fldtype from flddef,tbldef where tbldef.tblname='");
		sql.append(tablename.replace("'","''")).append("' and tbldef.tblid=flddef.tblid  order by 1");
		// A connection other than the default one is queried directly through sqlSelect3; the
		// default connection goes through loadCacheableValues.
		if(connection!=JDBC.getDefaultJdbcConnection())
			objs=JDBC.sqlSelect3(connection,sql.toString());
		else
			objs=JDBC.loadCacheableValues(sql.toString());
		// Later calls for the same name, until the window reopens, get this same array back, so a
		// caller's changes to it are seen by every later caller.
		tblfldDef.put(tablename,objs);
		return objs;
 	}
 	//returns the name and type of each field of the table
 	public Object[][] getTableColumnType(String tablename) throws SQLException {
 		Object objs[][]=loadTableFieldDef(tablename);
		if(objs==null)
			return null;
		// Column 1 is fldname and column 4 is fldtype of the cached rows; the fldid order of the
		// query is kept.
		Object rets[][]=new Object[objs.length][2];
		for(int i=0;i<objs.length;i++) {
			rets[i][0]=objs[i][1];
			rets[i][1]=objs[i][4];
		}
		return rets;
 	}
 	/**
 	 * Names the fields whose fldflags have bit 0x01 set, taken as the table's primary key.
 	 */
 	public String[] getTablePrimaryKey(String tablename) throws SQLException
	{
		if(tablename==null)
			return null;
		String[] fields=loadTableFieldDef(tablename,1);
    // When the lookup yields null, the two catalog tables get fixed keys: tblid and fldid for
    // flddef, tblid for tbldef. Any other table returns null.
    if(fields==null) {
        if(tablename.equals("flddef"))
            return new String[]{"tblid","fldid"};
        else if(tablename.equals("tbldef"))
            return new String[]{"tblid"};
    }
    return fields;
	}

	/**
	 * Names the fields whose fldflags have bit 0x02 set.
	 */
	public String[] getTableNotNullColumn(String tablename) throws SQLException
	{
		if(tablename==null)
			return null;
		return loadTableFieldDef(tablename,2);
	}
	//names of the fields whose fldflags contain one of the given bits
	private String[] loadTableFieldDef(String tablename,int flags) throws SQLException
	{
			Object o[][]=loadTableFieldDef(tablename);
			if(o==null)
				return null;
			String str=null;
			for(int i=0;i<o.length;i++)
			{
				// Rows with a null fldflags never match.
				if(o[i][2]==null)
					continue;
				// Example with flags 1: fldflags 3 matches because 3 & 1 = 1, while fldflags 2
				// does not because 2 & 1 = 0.
				if((((Number)o[i][2]).intValue() & flags)!=0)
				{
					// Matching names are joined with commas in row order, then split back into an
					// array by splitString.
					if(str==null)
						str=(String)o[i][1];
					else
						str=new StringBuffer(str).append(",").append((String)o[i][1]).toString();
				}
			}
			return Utilities.splitString(str,',');
	}

	/**
	 * Adds the display name of each field of the table to the inherited displaynameMap, creating
	 * the map if it is absent. Keys are the table and field name joined by a dot and lower-cased,
	 * so table Orders with field Amt gives orders.amt. Any failure is printed to Message.out and
	 * ends the method, keeping the entries already added.
	 */
	public void addDisplaynameMapFromFlddef(String tablename)
	{
		if(tablename==null)
			return;
		try
		{
			Object o[][]=loadTableFieldDef(tablename);
			if(o==null)
				return;
			if(displaynameMap==null)
					displaynameMap=new Hashtable();
			for(int i=0;i<o.length;i++)
			{
				// Rows without a display name or field name add nothing.
				if(o[i][3]==null)
					continue;
				if(o[i][1]==null)
					continue;
				displaynameMap.put(new StringBuffer(tablename).append('.').append(o[i][1]).toString().toLowerCase(),o[i][3]);
			}
		}catch (Exception ex)
		{
			Message.out.println(ex);
			return;
		}
	}

 	/**
 	 * Same as addDisplaynameMapFromFlddef.
 	 */
 	public void addDisplaynameMapFromTablename(String tablename)
	{
 		addDisplaynameMapFromFlddef(tablename);
	}

	 /**
	  * Builds an internal frame that shows the table inside a ScrollBarPanel. Null arguments are
	  * filled in with the default JDBC connection, a new window bound to it, and a title read from
	  * tbldef.tblexpl for the table's dataset table name. Returns null when no connection is
	  * available, before any window is created.
	  */
	 public static JInternalFrame createTableInternalFrame(ErpdataDataWindow dw,String title,Connection con,Table table) throws SQLException,DataSetException
	 {
							 if(con==null)
											 con=JDBC.getDefaultJdbcConnection();
							 if(con==null)
											 return null;
							 if(dw==null)
											 dw=new ErpdataDataWindow(con);
							 if(title==null)
											 title=JDBC.sqlSelectString(con,new StringBuffer("select tblexpl from tbldef where tblname='").append(String.valueOf(table.getDatasetTablename()).replace("'","''")).append('\'').toString());
								 JInternalFrame jif=DataWindow.createSqlInternalFrame(dw,title,null,new ScrollBarPanel(table,3),new JComponent[]{table},table);
							 return jif;
	 }
	 /**
	  * Uses the default connection and a new window.
	  */
	 public static JInternalFrame createTableInternalFrame(String title,Table table) throws SQLException,DataSetException
	 {
		return createTableInternalFrame(null,title,null,table);
	 }
	 /**
	  * Also reads the title from tbldef.
	  */
	 public static JInternalFrame createTableInternalFrame(Table table) throws SQLException,DataSetException
	 {
		return createTableInternalFrame(null,null,null,table);
	 }

	 /**
	  * Each row of objs pairs a column cellId with a caption. Every table column whose cellId
	  * equals the first entry, ignoring case, takes the second entry as its displayCaption. Null
	  * rows and null captions leave columns unchanged, and a first row with fewer than two entries
	  * makes the whole call do nothing.
	  */
	 public static void resetTblColumnCaption(Table table,Object objs[][])
	 {
		 if(table==null || objs==null || objs.length==0 || objs[0].length<2)
			 return;

		 TableColumn tblcols[]=table.getTableColumns();
		 if(tblcols==null)
			 return;

		 for(int i=0;i<objs.length;i++)
		 {
			 if(objs[i]==null)
				 continue;

			 for(int j=0;j<tblcols.length;j++)
			 {
				 if(tblcols[j].cellId.equalsIgnoreCase((String)objs[i][0]) && objs[i][1]!=null)
					 tblcols[j].displayCaption=(String)objs[i][1];
			 }
		 }
	 }
	 /**
	  * Applies code-name maps to columns. Each row of objs names a column, then gives an option
	  * number and either a ready CodeNameMap or a code field. A code field may be followed by a
	  * name field and a table name. A ready map is set as it is. A code field leads to a
	  * CodeNameSortedArray loaded over JDBC, plus column option bits chosen by the option number.
	  */
	 public static void resetTblColumnDsipAttr(Table table,Object objs[][])
		 {
			 if(table==null || objs==null || objs.length==0 || objs[0].length<=2)
				 return;

			 TableColumn tblcols[]=table.getTableColumns();
			 if(tblcols==null)
				 return;
			Object codenamemap=null;
			 // Holds arrays of code field, name field, table name and loaded map, so rows asking
			 // for the same lookup share one loaded map within this call. It is emptied at the
			 // end.
			 Vector vCodeNameMaps=new Vector();
			 for(int i=0;i<objs.length;i++)
			 {
				 if(objs[i]==null)
					 continue;

				 for(int j=0;j<tblcols.length;j++)
				 {
					 // A row matches by display caption or by cellId, ignoring case, so one row
					 // can set several columns.
					 if(tblcols[j].displayCaption.equalsIgnoreCase((String)objs[i][0]) || tblcols[j].cellId.equalsIgnoreCase((String)objs[i][0]))
					 {
						 // A null option counts as 2, and options of 0 or below skip the row.
						 int option=objs[i][1]==null?2:((Number)objs[i][1]).intValue();
						 if(option<=0)
							 continue;
						 if(objs[i][2]!=null)
						 {
							 if(objs[i][2] instanceof String)//对于根据给定的表名构造codenamemap的情况
							 {
								 int len=objs[i].length;
								 codenamemap=null;
								 try
								 {
									 String codefield=(String)objs[i][2];
									 String namefield="",tablename="";
									 // The name field and table name are read only from rows of
									 // five or more entries. Otherwise they stay empty strings,
									 // which still take part in the cache match.
									 if(len>=5)
									 {
										 if(objs[i][3]!=null)
                     namefield=(String)objs[i][3];
										 if(objs[i][4]!=null)
                     tablename=(String)objs[i][4];
									 }
									 for(int ii=0;ii<vCodeNameMaps.size();ii++)
									 {
										 Object objs_[]=(Object[])vCodeNameMaps.elementAt(ii);
										 // All three parts are compared ignoring case. The first
										 // match ends the search even if its stored entry is not a
										 // CodeNameSortedArray.
										 if(codefield.equalsIgnoreCase((String)objs_[0]) && namefield.equalsIgnoreCase((String)objs_[1]) && tablename.equalsIgnoreCase((String)objs_[2]))
										 {
											 if(objs_[3]!=null && objs_[3] instanceof CodeNameSortedArray)
												 codenamemap=(CodeNameSortedArray)objs_[3];
											 break;
										 }
									 }
									 if(codenamemap==null)
									 {
										 CodeNameSortedArray sorted=new CodeNameSortedArray();
										 codenamemap=sorted;
										 String sql="";
										 // With five entries the query is built as select code,
										 // name from table order by code, e.g. select code,name
										 // from dept order by code. With fewer entries the code
										 // field entry is itself run as the whole SQL text.
										 if(len>=5)
											 sql=new StringBuffer("select ").append(codefield).append(",").append(namefield).append(" from ").append(tablename).append(" order by ").append(codefield).toString();
										 else
											 sql=codefield;
										 sorted.loadFromJdbc(null,sql);
										 // Loaded maps are remembered only when objs has more than
										 // one row.
										 if(objs.length>1)
											 vCodeNameMaps.addElement(new Object[]{codefield,namefield,tablename,codenamemap});
									 }
								 }catch(Exception ex)
								 {}
								 // Load errors are swallowed above, so the column still receives
								 // the map built so far. That map is null if the failure came
								 // before the array was created.
								 tblcols[j].setCodeNameMap((CodeNameMap)codenamemap);
								 // Option 1 clears bit 64 and sets 128. Option 3 clears 64 and
								 // sets 1024. Option 4 only sets 1024. Option 2, or any option
								 // above 4, sets 128.
								 if(option==1)
								 {
									 tblcols[j].setOptions(64,false);
									 tblcols[j].setOptions(128,true);
								 }
								 else if(option==3)
								 {
									 tblcols[j].setOptions(64,false);
									 tblcols[j].setOptions(1024,true);
								 }
								 else if(option==4)
								 {
									 tblcols[j].setOptions(1024,true);
								 }
								 else
									 tblcols[j].setOptions(128,true);
							 }
							 else
								 tblcols[j].setCodeNameMap((CodeNameMap)objs[i][2]);
						 }//end 'objs[i][2]!=null'
					 }
				 }
			 }
			 vCodeNameMaps.removeAllElements();
		 }

	 //options:	bit0:0x01:不分组，只在底部显示合计
	 //				bit1:0x02:分组时，只填写从变化层级开始的key值
	 //			bit2:0x04:查询的载入方式
	 //			bit3:0x08:自动根据返回结果计算key columns
	 //				bit4:0x10:小计标题前加上分组key值
	 //				bit5:0x20:小计行放在各分组之前
	 //				bit6:0x40:分组时追加合计行
	public static GridTable createQueryTable(String sql,String keyfields[],Object dspcaps[][],Object codenammaps[][],int groups,int bottoms,int summaryOptions) throws Exception{
		// Uses the default connection, no named sum fields, no named group fields and a group
		// offset of 0.
		return createQueryTable(null,sql,keyfields,dspcaps,codenammaps,groups,bottoms,null,summaryOptions);
	}
	public static GridTable createQueryTable(Connection connection,String sql,String keyfields[],Object dspcaps[][],Object codenammaps[][],int groups,int bottoms,String bottomfields[],int summaryOptions) throws Exception{
			return createQueryTable(connection,sql,keyfields,dspcaps,codenammaps,0,groups,null,bottoms,bottomfields,summaryOptions,false,null);
	}
	/**
	 * Runs sql on the given connection, or on the default JDBC connection when none is given, and
	 * returns null when neither exists. Bit 0x04 of summaryOptions selects load option 0 for the
	 * query, otherwise load option 2. With no key fields given and bit 0x08 set, key fields are
	 * derived from the opened dataset before the grid is built.
	 */
	public static GridTable createQueryTable(Connection connection,String sql,String keyfields[],Object dspcaps[][],Object codenammaps[][],int groupOffset,int groups,String groupfields[],int bottoms,String bottomfields[],
			int summaryOptions,boolean levelTotal,Object levelFields[][]) throws Exception
		{
			QueryDataSet query=new QueryDataSet();
				if(connection==null)
					connection=JDBC.getDefaultJdbcConnection();
				if(connection==null)
					return null;
			Database database=new Database(connection);
			query.setQuery(new QueryDescriptor(database,sql,null,true,((summaryOptions&0x04)!=0?0:2)));
			query.open();
			if(keyfields==null && (summaryOptions&0x08)>0)
			{
				//the columns of the dataset that the plain result set does not report become the key fields
				query.getColumnCount();
				Column[] columns=query.getColumns();
				String allFldNames[]=new String[columns.length];
				for(int i=0;i<allFldNames.length;i++)
					allFldNames[i]=columns[i].getColumnName();
				String flds[]=null;
				Statement st=null;
				ResultSet rs=null;
				try
				{
					// The same SQL runs a second time through a plain JDBC statement only to read
					// its column names. A failure is printed with the SQL and leaves keyfields
					// null.
					st=connection.createStatement();
					rs=st.executeQuery(sql);
					ResultSetMetaData rsmd=rs.getMetaData();
					flds=new String[rsmd.getColumnCount()];
					for(int i=0;i<flds.length;i++)
						flds[i]=rsmd.getColumnName(i+1);
				}catch(Exception e){
					Message.out.println(sql);
					e.printStackTrace(Message.out);
				}
				if(rs!=null)try{rs.close();}catch(Exception e){}
				if(st!=null)try{st.close();}catch(Exception e){}
				// Example: dataset columns a, b, c, x against result set columns a, b, c give
				// keyfields {x}. When the two counts are equal, no keys are derived.
				if(flds!=null && flds.length<allFldNames.length)
				{
					 keyfields=new String[allFldNames.length-flds.length];
					 int idx=0;
					 for(int i=0;i<allFldNames.length;i++)
					 {
							int j=0;
							for(;j<flds.length;j++)
							{
								 if(flds[j].equalsIgnoreCase(allFldNames[i]))
									 break;
							}
							if(j>=flds.length)
							{
								 keyfields[idx++]=allFldNames[i];
								 // Stops once as many names as the count difference have been
								 // collected.
								 if(idx>=keyfields.length)
									 break;
							}
					 }
				}
			}

			return createQueryTable(query,keyfields,dspcaps,codenammaps,groupOffset,groups,groupfields,bottoms,bottomfields,summaryOptions,levelTotal,levelFields);
		}
	public static GridTable createQueryTable(DataSet dataset,String keyfields[],Object dspcaps[][],Object codenammaps[][],int groups,int bottoms,String bottomfields[],int summaryOptions) throws Exception{
		return createQueryTable(dataset,keyfields,dspcaps,codenammaps,0,groups,null,bottoms,bottomfields,summaryOptions,false,null);
	}
	public static GridTable createQueryTable(DataSet dataset,String keyfields[],Object dspcaps[][],Object codenammaps[][],int groupOffset,int groups,String groupfields[],int bottoms,String bottomfields[],int summaryOptions,boolean levelTotal,Object levelFields[][]) throws Exception{
			return createQueryTable(null,dataset,keyfields,dspcaps,codenammaps,groupOffset,groups,groupfields,bottoms,bottomfields,summaryOptions,levelTotal,levelFields);
	}

	 /**
	  * Instantiates the named class through its no-argument constructor and returns it if it is a
	  * GridTable. With a null name or any other class, returns a plain GridTable when createIt is
	  * true and null otherwise. Errors in loading or instantiating the class propagate to the
	  * caller.
	  */
	 public static GridTable newGridTable(String gridClassName,boolean createIt)
		throws Exception
	 {
			if(gridClassName!=null)
			{
				Class c=Class.forName(gridClassName);
				Object obj=c.newInstance();
				if(obj instanceof GridTable)
					return (GridTable)obj;
			}
			return createIt?new GridTable():null;
	 }

	/**
	 * Builds the grid for an open dataset. Key fields matched by name are only counted into
	 * topKeys, and every column from topKeys on is treated as a non-key column, so the key fields
	 * are expected to lead the dataset. If there are rows, and either groups with sum columns or
	 * levelTotal with levelFields, the rows are copied into a new TableDataSet. Otherwise the grid
	 * shows the dataset itself.
	 */
	public static GridTable createQueryTable(String gridClassName,DataSet dataset,String keyfields[],Object dspcaps[][],Object codenammaps[][],int groupOffset,int groups,String groupfields[],int bottoms,String bottomfields[],
		int summaryOptions,boolean levelTotal,Object levelFields[][]) throws Exception{
		//colors the subtotal and total rows by the level kept in the _INNER_VAL_ column
		class GridTableEx extends GridTable
				{
						protected Color getCellColor(int row,TableColumn tc)
						{
							 try
							 {
								DataRow dr=new DataRow(this.getDataSet(),"_INNER_VAL_");
								this.getDataSet().getDataRow(row,dr);
								// Level 1 marks the grand total row and subtotal rows carry their
								// level plus 2, so 3 and up. Ordinary rows carry 0, and like any
								// read failure they keep the default color.
								short level=dr.getShort(0);
								if(level<=0)
									return null;
								else if(level==1)
									return Color.magenta;
								else
									return Color.blue;
							 }catch(Exception e)
							 {return null;}
						}
				}

				boolean sumOnly=(summaryOptions&0x01)>0;
				Object table=null;
				Variant tmpVariant=new Variant();
				// Moves to the first row; both copy loops below read onward from this position.
				boolean hasRows=dataset.getRowCount()>0;
				dataset.first();
				int fields=dataset.getColumnCount();
				Column[] columns=dataset.getColumns();
				String fieldNames[]=new String[columns.length];
				for(int i=0;i<fieldNames.length;i++)
					fieldNames[i]=columns[i].getColumnName();
				int idxs[]=Utilities.findArrayIndices(fieldNames,keyfields,true,true);
				int topKeys=idxs!=null?idxs.length:0;
				int[] botidxs=null;
				// Named sum fields fix both the sum columns and their count, overriding the
				// bottoms argument.
				if(bottomfields!=null)
				{
						botidxs=Utilities.findArrayIndices(fieldNames,bottomfields,true,true);
						bottoms=botidxs!=null?botidxs.length:0;
				}
				else
				{
					//without a given count, the trailing numeric columns are summed
					if(bottoms<0)
					{
							bottoms=0;
							// Counts backwards from the last column while the data type is 10, 7
							// or 6. Example: for columns of types 16, 10, 7 the count is 2.
							for(int i=fields-1;i>=0;i--)
							{
									int datatype=columns[i].getDataType();
									if(datatype!=10 && datatype!=7 && datatype!=6)
											break;
									bottoms++;
							}
					}
					// A positive count takes the last bottoms columns, so six fields with bottoms
					// 2 give botidxs {4, 5}.
					if(bottoms>0)
					{
						botidxs=new int[bottoms];
						for(int i=fields-bottoms;i<fields;i++)
								botidxs[i-fields+bottoms]=i;
					}
				}

				// The group count is capped by the non-key, non-sum columns: six fields with one
				// key and two sums allow at most three groups.
				if(groups>fields-bottoms-topKeys)
						groups=fields-bottoms-topKeys;
				int groupfldIdxs[]=null;
				boolean group_attr_bit=false;
				if(groups>0)
				{
						if(groupfields!=null)
								groupfldIdxs=Utilities.findArrayIndices(fieldNames,groupfields,true,true);
						// Without named group fields, the groups are the consecutive columns
						// starting groupOffset after the keys. Only in that case with offset 0 is
						// group_attr_bit set, and later code then treats column position c
						// directly as group number c instead of searching groupfldIdxs.
						if(groupfldIdxs==null)
						{
								groupfldIdxs=new int[groups];
								for(int i=0;i<groups;i++)
										groupfldIdxs[i]=i+topKeys+groupOffset;
								group_attr_bit=groupOffset==0;
						}
				}
				double col_totals[]=new double[bottoms];
				for(int i=0;i<bottoms;i++)
							col_totals[i]=0;

				boolean innerValColumn=true;
				TableColumn tblcols[]=null;
				int colOffset=0;

				// Grouping needs rows. The level-total path also needs levelFields, and the plain
				// grouping path needs at least one group and one sum column.
				if(hasRows && (!levelTotal || levelFields!=null) && (levelTotal || groups>0 && bottoms>0))
				{
					if(!levelTotal)
					{
						// Column 0 of the new dataset is _INNER_VAL_ of type 3, holding the row
						// level. Source column i maps to column i - topKeys + 1, so key columns
						// are not copied. Group columns become type 16 columns written from
						// toString, and the other columns clone the source column.
						TableDataSet tblDataSet=new TableDataSet();
						tblDataSet.addColumn("_INNER_VAL_",3);
						for(int i=topKeys;i<columns.length;i++)
						{
							if(group_attr_bit && i<topKeys+groups || !group_attr_bit && Utilities.findAtIntArray(groupfldIdxs,i)>=0)
								tblDataSet.addColumn(fieldNames[i],16);
							else
								tblDataSet.addColumn((Column)columns[i].clone());
						}
						tblDataSet.open();

						// No class name, or a class that is not a GridTable, falls back to
						// GridTableEx so that the level colors apply.
						table=newGridTable(gridClassName,false);
						if(table==null)
							table=new GridTableEx();
						((Table)table).setDataSet(tblDataSet);
						((Table)table).initial();
						resetTblColumnCaption((Table)table,dspcaps);
						resetTblColumnDsipAttr((Table)table,codenammaps);

						// group_totals[s][g] accumulates sum column s for the open group at level
						// g. Each entry is cleared when that group's subtotal row is written.
						double[][] group_totals=new double[bottoms][groups];
						// A null key always counts as changed; keys are reset to null below
						// whenever a higher level changes.
						Variant[] lastGroupKeys=new Variant[groups];
						for(int i=0;i<groups;i++)
							lastGroupKeys[i]=new Variant();
						Variant[] variants=new Variant[fields];
						for(int i=0;i<fields;i++)
							variants[i]=new Variant();
						double[] bottom_sums=new double[bottoms];
						Vector vSendDatas=null;
						int[] groupKeyBeginRowMarks=null;
						int rowNumInTable=0;
						//rows are buffered so that each subtotal can be put before the rows of its group
						boolean subtotalsFirst=(summaryOptions&0x20)>0;
						// Bit 0x20 buffers rows in vSendDatas. groupKeyBeginRowMarks[g] is the
						// buffer position where the current group at level g began, which is where
						// its subtotal will be inserted.
						if(subtotalsFirst)
						{
							vSendDatas=new Vector();
							groupKeyBeginRowMarks=new int[groups];
							for(int i=0;i<groups;i++)
								groupKeyBeginRowMarks[i]=0;
						}
						// level counts the group levels currently open, and closing subtotals
						// lowers it to the changed level. nextLevel records the level this row
						// leaves open.
						int level=0;
						int nextLevel=0;
						boolean eof=false;
						// Runs once per source row plus one final pass with eof set. That final
						// pass closes every open group and writes the last subtotals before
						// breaking.
						while(true)
						{
							Variant[] dsVariants=null;
							if(!eof)
							{
								for(int i=topKeys;i<fields;i++)
								{
									dataset.getVariant(i,variants[i]);
									int l=Utilities.findAtIntArray(botidxs,i);
									if(l>=0)
									{
										bottom_sums[l]=0;
										if(variants[i]!=null)
											bottom_sums[l]=variants[i].getAsDouble();
									}
								}
								if(vSendDatas!=null)
								{
									// Buffered rows are indexed by source column plus one. Slot 0
									// holds level 0, and the key slots stay null.
									dsVariants=new Variant[fields+1];
									dsVariants[0]=new Variant(3);
									dsVariants[0].setShort((short)0);
									for(int i=topKeys;i<fields;i++)
										dsVariants[i+1]=(Variant)variants[i].clone();
								}
							}
							int fieldIdx=topKeys;
							for(int oo=0;oo<fields-topKeys;oo++,fieldIdx++)
							{
								int k=oo;
								if(!group_attr_bit)
								{
									k=Utilities.findAtIntArray(groupfldIdxs,topKeys+oo);
								}
								// k is the group level of this column, or negative when the column
								// is not a group column. On the final pass every group column
								// counts as changed.
								if(k>=0 && k<groups && (eof || lastGroupKeys[k]==null || !variants[fieldIdx].equals(lastGroupKeys[k])))
								{
									//the key changed: close the subtotals of this level and the deeper ones
									if(k<level)
									{
										// Emits subtotals one row each, from the deepest open
										// level up to level k+1. Example: with two levels open and
										// the top key changing (k is 0), the second-level subtotal
										// (value 4) comes first, then the first-level subtotal
										// (value 3), leaving level at 0.
										for(;level>k;level--)
										{
											Variant[] dsVariants2=null;
											String prefix="";
											// Bit 0x10 puts the group's last key and a dash before
											// the caption, so a key of East gives East- in front.
											// An empty key adds no prefix.
											if((summaryOptions&0x10)>0 && lastGroupKeys[level-1]!=null)
											{
												String lastKeyValue=lastGroupKeys[level-1].toString();
												if(lastKeyValue.length()>0)
													prefix=new StringBuffer(lastKeyValue).append("-").toString();
											}
											String caption=new StringBuffer(prefix).append("小计").toString();
											if(vSendDatas==null)
											{
												tblDataSet.insertRow(false);
												tblDataSet.setShort(0,(short)(level+2));
												tblDataSet.setString(groupfldIdxs[level-1]-topKeys+1,caption);
											}
											else
											{
												dsVariants2=new Variant[fields+1];
												dsVariants2[0]=new Variant(3);
												dsVariants2[0].setShort((short)(level+2));
												dsVariants2[groupfldIdxs[level-1]+1]=new Variant(16);
												dsVariants2[groupfldIdxs[level-1]+1].setString(caption);
											}
											for(int ii=0;ii<bottoms;ii++)
											{
												// Totals are doubles rounded half up to four places,
												// so 0.1 + 0.2, held as 0.30000000000000004, shows
												// as 0.3000.
												BigDecimal subtotal=new BigDecimal(group_totals[ii][level-1]).setScale(4,BigDecimal.ROUND_HALF_UP);
												if(vSendDatas==null)
													tblDataSet.setBigDecimal(botidxs[ii]-topKeys+1,subtotal);
												else
												{
													dsVariants2[botidxs[ii]+1]=new Variant(10);
													dsVariants2[botidxs[ii]+1].setBigDecimal(subtotal);
												}
												group_totals[ii][level-1]=0;
											}
											if(vSendDatas!=null)
											{
												// Inserting at the group's start mark puts the
												// subtotal before that group's rows, and the mark
												// then moves to the buffer end. Example with one
												// group and rows A1, A2, B1: the buffer becomes
												// subA, A1, A2, B1. The final pass then inserts subB
												// at 3, giving subA, A1, A2, subB, B1.
												vSendDatas.insertElementAt(dsVariants2,groupKeyBeginRowMarks[level-1]);
												groupKeyBeginRowMarks[level-1]=rowNumInTable+1;
											}
											rowNumInTable++;
										}
										// Deeper keys are cleared so that the next comparison
										// reopens those levels, and their start marks follow their
										// parent's mark.
										for(int ii=k+1;ii<groups;ii++)
										{
											lastGroupKeys[ii]=null;
											if(groupKeyBeginRowMarks!=null)
												groupKeyBeginRowMarks[ii]=groupKeyBeginRowMarks[ii-1];
										}
									}
									// On the final pass no key is stored.
									if(!eof)
										lastGroupKeys[k]=(Variant)variants[fieldIdx].clone();
									nextLevel=k+1;
								}
							}

							if(eof)
								break;

							if(vSendDatas==null)
							{
								tblDataSet.insertRow(false);
								tblDataSet.setShort(0,(short)0);
								// With bit 0x02, only group columns from the changed level down
								// are filled. For example, when only the second key changes the
								// first group column stays empty, and a row with no change fills
								// none. Without the bit every group column is filled.
								for(int c=0;c<fields-topKeys;c++)
								{
									boolean isGroupCol=true;
									if(group_attr_bit && c>=groups)
										isGroupCol=false;
									int groupPos=c;
									if(!group_attr_bit && (groupPos=Utilities.findAtIntArray(groupfldIdxs,c+topKeys))<0)
										isGroupCol=false;
									if(!isGroupCol)
										tblDataSet.setVariant(c+1,(Variant)variants[c+topKeys].clone());
									else if((summaryOptions&0x02)<=0 || groupPos>=level)
										tblDataSet.setString(c+1,variants[c+topKeys].toString());
								}
							}
							else
								vSendDatas.addElement(dsVariants);
							level=nextLevel;
							rowNumInTable++;
							// Only data rows add to the totals: each sum value goes to the grand
							// total and to the open group total of every level.
							for(int ii=0;ii<bottoms;ii++)
							{
								col_totals[ii]+=bottom_sums[ii];
								for(int l=0;l<groups;l++)
									group_totals[ii][l]+=bottom_sums[ii];
							}

							if(!dataset.next())
								eof=true;
						}

						// Buffered rows are written in buffer order. Null slots are skipped, so
						// subtotal rows set only the level, the caption and the sums. Here group
						// columns are written in full, whatever bit 0x02 says.
						if(vSendDatas!=null)
						{
							Enumeration e=vSendDatas.elements();
							while(e.hasMoreElements())
							{
								Variant[] rowVariants=(Variant[])e.nextElement();
								tblDataSet.insertRow(false);
								tblDataSet.setShort(0,rowVariants[0].getAsShort());
								for(int i=topKeys;i<fields;i++)
								{
									boolean isGroupCol=true;
									if(group_attr_bit && i>=topKeys+groups)
										isGroupCol=false;
									if(!group_attr_bit && Utilities.findAtIntArray(groupfldIdxs,i)<0)
										isGroupCol=false;
									if(rowVariants[i+1]!=null)
									{
										if(!isGroupCol)
											tblDataSet.setVariant(i-topKeys+1,(Variant)rowVariants[i+1].clone());
										else
											tblDataSet.setString(i-topKeys+1,rowVariants[i+1].toString());
									}
								}
							}
						}
						// Bit 0x40 appends a level-1 grand total row captioned in the first group
						// column, unless bit 0x01 puts the total in the fixed bottom row instead.
						if(!sumOnly && (summaryOptions&0x40)!=0)
						{
							tblDataSet.insertRow(false);
							tblDataSet.setShort(0,(short)1);
							tblDataSet.setString(groupfldIdxs[0]-topKeys+1,"合计");
							for(int i=0;i<bottoms;i++)
								tblDataSet.setBigDecimal(botidxs[i]-topKeys+1,new BigDecimal(col_totals[i]).setScale(4,BigDecimal.ROUND_HALF_UP));
						}
						// Grid columns are shifted by one for _INNER_VAL_.
						colOffset=innerValColumn?1:0;
						if(vSendDatas!=null)
							vSendDatas.removeAllElements();
						tblcols=((Table)table).getTableColumns();
						if(levelTotal && topKeys>0)
						{
							for(int i=0;i<topKeys;i++)
								tblcols[i].setOptions(1,true);
						}
					}
					else
					{
						// Level-total path: all columns, keys included, are copied unchanged into
						// the new dataset. That dataset is passed to LevlCodeTotalToJBDataSet
						// together with the level, sum and other field names, and its total call
						// receives the source wrapped in BDataSet. This path returns early,
						// without the sum-column options or the fixed bottom row applied below.
						TableDataSet tblDataSet=new TableDataSet();
						for(int i=0;i<columns.length;i++)
							tblDataSet.addColumn((Column)columns[i].clone());
						tblDataSet.open();
						table=newGridTable(gridClassName,true);
						String[] sumFieldNames=null;
						if(bottomfields!=null)
							sumFieldNames=bottomfields;
						else if(botidxs!=null)
						{
							sumFieldNames=new String[botidxs.length];
							for(int i=0;i<botidxs.length;i++)
								sumFieldNames[i]=fieldNames[botidxs[i]];
						}
						String[] levelNames=null;
						String[] otherFieldNames=null;
						int[][] levelLens=null;
						// Each levelFields row holds a field name and, optionally, an int array of
						// lengths. The other field names are the remaining columns in source
						// order.
						if(levelFields!=null && levelFields.length>0)
						{
							levelNames=new String[levelFields.length];
							levelLens=new int[levelFields.length][];
							for(int i=0;i<levelFields.length;i++)
							{
								levelNames[i]=(String)levelFields[i][0];
								if(levelFields[i][1]!=null && levelFields[i][1] instanceof int[])
									levelLens[i]=(int[])levelFields[i][1];
							}
							// Example: eight columns with two sum fields and three level fields
							// leave three other fields.
							int others=fieldNames.length-(sumFieldNames!=null?sumFieldNames.length:0)-(levelNames!=null?levelNames.length:0);
							if(others>0)
							{
								otherFieldNames=new String[others];
								int idx=0;
								for(int i=0;i<fieldNames.length;i++)
								{
									if(idx<others && Utilities.findAtStringArrayNoCase(sumFieldNames,fieldNames[i])<0
											&& Utilities.findAtStringArrayNoCase(levelNames,fieldNames[i])<0)
										otherFieldNames[idx++]=fieldNames[i];
								}
							}
						}
						LevlCodeTotalToJBDataSet levelTotaller=new LevlCodeTotalToJBDataSet(levelNames,sumFieldNames,otherFieldNames,levelLens,tblDataSet);
						BDataSet bds=new BDataSet(dataset);
						levelTotaller.total(bds);
						((Table)table).setDataSet(tblDataSet);
						((Table)table).initial();
						resetTblColumnCaption((Table)table,dspcaps);
						resetTblColumnDsipAttr((Table)table,codenammaps);
						((Table)table).setRwFlags(1,true);
						((Table)table).setDataSetChanged(false);
						((Table)table).initial();
						return (GridTable)table;
					}
				}
				else
				{
					// Plain path: the grid shows the source dataset itself, and key columns get
					// option 1. With bit 0x01, the sum columns are totalled here over every row
					// from the first.
					table=newGridTable(gridClassName,true);
					while(hasRows && sumOnly)
					{
						for(int i=0;i<bottoms;i++)
						{
							dataset.getVariant(botidxs[i],tmpVariant);
							col_totals[i]+=tmpVariant.getAsDouble();
						}
						if(!dataset.next())
							break;
					}
					((Table)table).setDataSet(dataset);
					((Table)table).initial();
					tblcols=((Table)table).getTableColumns();
					for(int i=0;i<topKeys;i++)
						tblcols[i].setOptions(1,true);
					innerValColumn=false;
					((Table)table).initial();
					resetTblColumnCaption((Table)table,dspcaps);
					resetTblColumnDsipAttr((Table)table,codenammaps);
				}

				// Sum columns get option bits 54. On the grouping path their grid index is the
				// source index minus topKeys plus 1; on the plain path it is the source index
				// itself.
				for(int i=0;i<bottoms;i++)
					tblcols[botidxs[i]-(innerValColumn?topKeys:0)+colOffset].setOptions(54,true);
				// Bit 0x01 shows the grand total as one fixed bottom row. The caption goes in the
				// first group column when grouped, otherwise in the first column after the keys.
				if(sumOnly && hasRows && bottoms>0)
				{
					((GridTable)table).setBottomFixedRows(1);
					tblcols[colOffset+(innerValColumn?groupfldIdxs[0]-topKeys:topKeys)].setBottomValue(new String[]{"合计"});
					for(int i=0;i<bottoms;i++)
						tblcols[botidxs[i]-(innerValColumn?topKeys:0)+colOffset].setBottomValue(new Object[]{new BigDecimal(col_totals[i]).setScale(4,BigDecimal.ROUND_HALF_UP)});
				}
				// The level column gets option 1 and a display width of 120.
				if(innerValColumn)
				{
					tblcols[0].setOptions(1,true);
					tblcols[0].setDisplayWidth(120);
				}
				((Table)table).setRwFlags(1,true);
				((Table)table).setDataSetChanged(false);
				((Table)table).initial();
				return (GridTable)table;
	}
	/**
	 * No sorting and no string-converted columns.
	 */
	public static TableDataSet getTableDataSet(Connection connection,String sql) throws Exception {
		return getTableDataSet(connection,sql,null,0);
	}
	/**
	 * Copies a query result into a new TableDataSet. The first prepareCols columns are created as
	 * type 16 and filled from each value's toString, while the rest clone the source column and
	 * its values. When sortcols is given, the copy is sorted on those columns. Any failure is
	 * printed and yields null.
	 */
	public static TableDataSet getTableDataSet(Connection connection,String sql,String sortcols[],int prepareCols) throws Exception {
		    TableDataSet tblDataSet = null;
				try {
					if(connection==null)
						connection=JDBC.getDefaultJdbcConnection();
					Database db = new Database(connection);
					QueryDataSet query = new QueryDataSet();
					// The query uses load option 0. When MainApp.isDebug is set, the SQL is
					// printed before the query opens.
					query.setQuery(new QueryDescriptor(db, sql, null, true, 0));
					if(MainApp.isDebug)
						Message.out.println(sql);
					query.open();
					Column[] columns=query.getColumns();
						tblDataSet = new TableDataSet();

						int columnCount=columns.length;
					for(int i = 0; i < columnCount; i++ )
					{
									if(i<prepareCols)
											tblDataSet.addColumn(columns[i].getColumnName(),16);
							else
				tblDataSet.addColumn((Column)columns[i].clone());
					}
					if(sortcols!=null)
									tblDataSet.setSort(new SortDescriptor(null, sortcols,
									null, true,
									sortcols.length==1, null));

					tblDataSet.open();


					// The do-while copies the current row before testing next, so the row count
					// check keeps an empty result from inserting one blank row.
					if(query.getRowCount()>0 )
					{
						Variant[] variants=new Variant[columnCount];
						for(int i=0;i<columnCount;i++)
							variants[i]=new Variant();
								do{
							tblDataSet.insertRow(false);
							for(int i=0;i<columnCount;i++)
							{
								query.getVariant(i,variants[i]);
									if(i<prepareCols)
											tblDataSet.setString(i,variants[i].toString());
                else
					tblDataSet.setVariant(i,(Variant)variants[i].clone());
							}
								} while( query.next() );
					}
				}
				catch( Exception e )
				{
					e.printStackTrace(Message.out);
					tblDataSet=null;
				}
		    return tblDataSet;
		}

}
