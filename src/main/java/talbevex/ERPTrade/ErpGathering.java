/*
 * Fills a header/detail data-entry window from a copy definition. getDestCopyfield reads which
 * destination fields are copied and from which source table, getSrcCopyValues selects the matching
 * source rows, and setFieldValues writes the first row into a data set through setDataSetValue's
 * type conversion. The two Show methods load definition 2029 and build the design, and the grid
 * subclasses react to edits, row moves and check commands. All state is shared through static
 * fields, so getDestCopyfield must run before getSrcCopyValues, and the header grid's row
 * navigation fills the code and codex arrays used by the detail drop-downs.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.RuntimeMetaData;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;

import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

public class ErpGathering
{
	public static String selcode;//回款登记编号
	/**
	 * Set from getDestCopyfield: rows of {field name, SQL type}, with the mapped fields first in
	 * definition order, followed by the shared fields.
	 */
	public static Object[][] field; //目标填报字段信息
	/**
	 * Columns line up index by index with field; setFieldValues reads only row 0.
	 */
	public static Object[][] values;//源表字段赋值对象数组
	/**
	 * Source-table fields that have a same-named field in the destination table and are not
	 * excluded; each row holds a name and a type.
	 */
	public static Object[][] samefield;
	public static Hashtable macrox;
	/**
	 * Holds the definition's filter text, prefixed with "WHERE " only when a macro table was
	 * supplied.
	 */
	public static String filter;
	public static String srctable;
	public static String desttable;
	public static Table[] atable;
	
	/**
	 * 获取表ID
	 * @param tablename
	 * @return
	 * @throws Exception
	 */
	public static String getTableid(String tablename) throws Exception
	{
		// The name is quoted through sqlText, so a name containing an apostrophe stays inside the
		// literal.
		String sql = "select tblid from tbldef where tblname='"+sqlText(tablename)+"'";
		return JDBC.loadCacheableString(sql);
	}

	private static String sqlText(String value)
	{
		// Doubles every single quote, for example O'Neil becomes O''Neil; null passes through as
		// null.
		return value==null?null:value.replace("'","''");
	}


	/**
	 * 获取目标表填报字段信息（包括字段名，字段类型）
	 * @param id
	 * @return
	 */
	public static Object[][] getDestCopyfield(int id,Hashtable macro)
	{
		try
		{
	    	// The header row gives the destination table, the source table, the flags, the filter
	    	// and a comma list of fields that must not be copied; the local field below shadows
	    	// the static one.
	    	Object[] table =JDBC.sqlSelect2("SELECT tblname,fromtbl,flags,filter,nocopyflds FROM tbldatcpdef WHERE id="+id);
	   	 	Object[][] field =JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id="+id);

	   	 	srctable=(String)table[1];
	   	 	desttable=(String)table[0];
	   	 	filter=Utilities.getAsString(table[3]).trim();
	   	 	// Macros are written as %name% and are resolved before the text is turned into a WHERE
	   	 	// clause.
	   	 	if(macro!=null)	filter=("WHERE ")+Utilities.macroReplace(filter,macro,'%',(char)0,true);

	   	 	Object[] temp=Utilities.splitString((String)table[4],',');
	   	 	String notin="",in="";
            // Example: nocopyflds "X,Y" with mapped fields A and B gives notin 'X','Y','A','B' and
            // in 'A','B', so mapped and excluded names are kept out of the shared-field query.
            for(int i=0;i<temp.length;i++)notin+=i==0?("'"+temp[0]+"'"):(",'"+temp[i]+"'");
           	for(int j=0;j<field.length;j++) { notin+=",'"+field[j][0]+"'";in+=j==0?("'"+field[j][0]+"'"):(",'"+field[j][0]+"'");}
            // The self-join keeps only source fields whose name also exists in the destination
            // table.
            String sql="SELECT flddef.fldname, flddef.fldtype "+
                        " FROM flddef "+
                        " INNER JOIN  flddef a ON flddef.fldname = a.fldname AND a.tblid = "+getTableid((String)table[0])+
                        " WHERE (flddef.tblid = "+getTableid((String)table[1])+") and flddef.fldname not in("+notin+") ";
            samefield=JDBC.loadCacheableValues(sql);
            sql="SELECT flddef.fldname, flddef.fldtype "+
                " from flddef where tblid = "+getTableid((String)table[0])+
                " and flddef.fldname in("+in+")";
            Object[][] loaded=JDBC.loadCacheableValues(sql);
            // 按复制定义的顺序, 与 getSrcCopyValues 所取的值一一对应
            Object[][] placefield=new Object[loaded.length][];
            int n=0;
            // Reorders the loaded destination rows into definition order. If the definition lists
            // B then A and the query returns A then B, placefield becomes [B, A]; n stops the
            // array from overflowing.
            for(int j=0;j<field.length;j++)
            	for(int k=0;k<loaded.length;k++)
            		if(n<loaded.length&&String.valueOf(field[j][0]).equalsIgnoreCase(String.valueOf(loaded[k][0]))) {placefield[n++]=loaded[k];break;}
            // Mapped fields come first and shared fields follow, which is the same column order
            // that getSrcCopyValues selects.
            Object[][] copyfield=new Object[samefield.length+placefield.length][2];
            System.arraycopy(placefield,0,copyfield,0,placefield.length);
            System.arraycopy(samefield,0,copyfield,placefield.length,samefield.length);
		    return copyfield;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Any failure is printed and the method returns null, so field becomes null.
		return null;
	}
	
	/**
	 * 按照目标表填报字段定义获取源表中字段值
	 * @param id
	 * @return
	 */
	public static Object[][] getSrcCopyValues(int id,Hashtable macro, String filte)
	{
		try
		{   Object[][] field =
			JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id=" + id);
			// Builds the select list as the mapped source columns followed by the shared field
			// names. For example, source fields s1 and s2 with shared field c give "select s1,s2,c
			// from <srctable> <filte>".
			String str = "";
			for (int i = 0; i < field.length; i++)
				str = str + (i == 0 ? field[i][1] : "," + field[i][1]);
			for (int i = 0; i < samefield.length; i++)
				str =str+(str.equals("")?samefield[i][0]:","+samefield[i][0]);
			Object[][] values = 
        JDBC.loadCacheableValues("select " + str + " from " + srctable +" "+ filte);
			for (int i = 0; i < values.length; i++)
			{
				for (int j = 0; j < field.length && i < field.length; j++)
				{
					// A replaceby value, once its macros are resolved, overwrites the selected
					// source value in that column; without a macro table, the selected values are
					// left as they are.
					Object place = field[j][2] == null ? null : field[j][2];
					if (macro != null && place != null)
					{
						place=Utilities.macroReplace((String)place,macro,'%',(char)0,true);
						values[i][j] = place;
					}
				}
			}
			return values;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * 客户端调用方法
	 * DWDESC:客户端选中节点所对应的desgn的源（dbdesgn）中的字段
	 * macro:参与的字段名
	 */
	public static void ShowErpGathering(Hashtable macro,String desc)
	{
	   	try
	   	{
	   		Hashtable defalutValues = new Hashtable();
	   		defalutValues.put("DWDESC", desc);
	   		selcode=(String)macro.get("selcode");
	   		// Loads the field layout into the static field before the window is built, so later
	   		// vno edits can copy values.
	   		field=getDestCopyfield(2029, macro);
            showGatheringWindow(defalutValues, macro);
		}
	   	catch(Exception e)
	   	{
	   		e.printStackTrace();
	   	}
	}
	
	/**
	 * 客户端调用方法
	 * DWDESC:客户端选中节点所对应的desgn的源（dbdesgn）中的字段
	 * macro:参与的字段名
	 */
	public static void ShowErpPreGathering(Hashtable macro,String desc)
	{
	   	try
	   	{
	   		Hashtable defalutValues = new Hashtable();
	   		defalutValues.put("DWDESC", desc);
	   		selcode=(String)macro.get("selcode");
	   		field=getDestCopyfield(2029, macro);
            showPreGatheringWindow(defalutValues, macro);
		}
	   	catch(Exception e)
	   	{
	   		e.printStackTrace();
	   	}
	}
	
	public static String hcode="";
	public static String cccode="";
	/**
	 * Returns the ccode of the t_salestock row with this tag, or "" if the query throws.
	 */
	public static String getccode(String tag) 
	{
		String ccode="";
		try 
		{
			ccode = JDBC.sqlSelectString(
			"select ccode from t_salestock where tag='" + sqlText(tag) +"'");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ccode;
	}
	
	static String bcode="";
	public static String[] code;
	public static String[] codex;
	public static BigDecimal money;
	public static void showPreGatheringWindow(Hashtable defalutValues, Hashtable macro) throws Exception
	{
		hcode = (String) macro.get("合同号");
		String tag = (String)macro.get("主表编号");
		// The pre-gathering window takes the customer from the contract's purchaser, while
		// showGatheringWindow takes it from t_salestock by tag.
		String ccode =JDBC.sqlSelectString("select purchaser from t_contract where hcode='"+sqlText(hcode)+"'");
		bcode = JDBC.sqlSelectString("select bcode from t_contract where hcode='"+sqlText(hcode)+"'");
		cccode=ccode;
		// The customer is stored in the macro table before analyzeDesgn, so the design can resolve
		// it.
		macro.put("客户",ccode);
		ErpDesgn desgn=new ErpDesgn();
		desgn.macro=macro;
		desgn.analyzeDesgn((String)defalutValues.get("DWDESC"),-1,new DataWindow());

		// desgntable[1] is the detail table; its hcode column offers the contract numbers last
		// collected into codex.
		setMapx(desgn.desgntable[1]);
		desgn.desgntable[1].setCaseDataSetAccess(desgn.desgntable[1], 8); // 明细的 提交(check) 留在明细
		datasetU=desgn.desgntable[0].getDataSet();
		datasetD=desgn.desgntable[1].getDataSet();
	}
	
	public static void setMapx(Table table)
	 {
		 // The same array serves as both keys and display values, so the column shows and stores
		 // the codes unchanged.
		 table.getColumn("hcode").createShortStringMapx(codex, codex);
		 table.getColumn("hcode").options |=0x2000000;
	 }
	
	public static void showGatheringWindow(Hashtable defalutValues, Hashtable macro) throws Exception
	{
		hcode = (String) macro.get("合同号");
		String tag = (String)macro.get("主表编号");
		String ccode=getccode(tag);
		macro.put("客户", ccode);
		cccode=ccode;
		bcode = JDBC.sqlSelectString("select bcode from t_contract where hcode='"+sqlText(hcode)+"'");
		ErpDesgn desgn=new ErpDesgn();
		desgn.macro=macro;
		desgn.analyzeDesgn((String)defalutValues.get("DWDESC"),-1,new DataWindow());
			
		setMap(desgn.desgntable[1]);
		desgn.desgntable[1].setCaseDataSetAccess(desgn.desgntable[1], 8); // 明细的 提交(check) 留在明细
		datasetU=desgn.desgntable[0].getDataSet();
		datasetD=desgn.desgntable[1].getDataSet();
	}
	
	public static void setMap(Table table)
	{
		 // Offers the vno values last collected into code by GGridTableU.onRowNavigated.
		 table.getColumn("vno").createShortStringMapx(code, code);
		 table.getColumn("vno").options |=0x2000000;
	}

    /**
     * 按SQL类型转换值并写入数据集字段
     * @throws Exception
     */
   public static void setDataSetValue(String fieldname,int sqltype,Object value,DataSet dataset) throws Exception
 {
	   // NUMERIC (2) and DECIMAL (3) are both handled as DECIMAL, and -10 is handled as DECIMAL
	   // too; DATE (91) is widened to TIMESTAMP (93).
	   if(sqltype==-10||sqltype==2||sqltype==3)sqltype=3;
	   else if(sqltype==91) sqltype=93;
     Class javaClass=Utilities.getJavaClassFromSqlType(sqltype);
     int dataType=RuntimeMetaData.sqlTypeToVariantType(sqltype);
     Variant variant=new Variant();
     Object obj=value;
		 if(obj!=null)
		 {
			 if(obj instanceof String)
			 {
			    // An empty string is treated as null; any other string is parsed into the column's
			    // variant type, and if it is still a string it is trimmed.
			    obj=((String)obj).length()!=0?Utilities.parseStringFromVariantType((String)obj,dataType):null;
			    if(obj instanceof String)obj=((String)obj).trim();
			 }
			 else if(obj.getClass()!=javaClass&&javaClass!=null)
			 {
				 if(obj instanceof Number)obj=Type.toNumber((Number)obj,javaClass);
			     else if(obj instanceof Date)obj=Type.toDate((Date)obj,javaClass);
			 }
		 }
		 if(obj==null){
		      variant.setAssignedNull();
		      // For variant type 16, a null still ends with a single space set as the value.
		      if(dataType==16)variant.setAsObject(" ",dataType);
		     }
		     else{
		          if(dataType==12){
		                // Variant type 12 takes a stream, so strings and byte arrays are wrapped
		                // as streams.
		                if(obj instanceof String)obj=new ByteArrayInputStream(((String)obj).getBytes());
		                else if(obj instanceof byte[])obj=new ByteArrayInputStream((byte[])obj);
		           }else if(obj instanceof Number){
		                // Numbers go through double, so 0.1 becomes a BigDecimal with a long
		                // binary expansion; capping the scale at 8 with HALF_UP gives 0.10000000.
		                BigDecimal bigdecimal=new BigDecimal(((Number)obj).doubleValue());
		                if(bigdecimal.scale()>8)bigdecimal=bigdecimal.setScale(8,BigDecimal.ROUND_HALF_UP);
		                obj=bigdecimal;
		           }
		           variant.setAsObject(obj,dataType);
		     }
		      dataset.setVariant(fieldname,variant);
		}
	/**
	 * 将目标表预定义填报字段的值（从源表中获取）赋值到指定数据集中
	 * @param dataset
	 */
	public static void setFieldValues(DataSet dataset)
	{
		try
		{
			for(int j=0;j<field.length;j++)
			{
				// field[j][1] holds the SQL type as text; a value that is not an integer aborts
				// the loop, and the exception is printed.
				int type=Integer.valueOf(String.valueOf(field[j][1]));
				// Null source values are skipped, so the data set keeps its existing value for
				// those fields.
				if(values[0][j]!=null)
				{
					setDataSetValue((String)field[j][0],type,values[0][j],dataset);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static double cmoney=0.0;
	public static DataSet datasetU;
	public static DataSet datasetD;
	/**
	 * A header grid that only handles the uncheck command, after the user confirms.
	 */
	public static class GGridTableU0 extends GridTable
	{
	public GGridTableU0()
	{
    	this.setAcceptActionCommands(new String[]{"uncheck"});
	}
	
    public void actionPerformed(ActionEvent e) 
    {
    	super.actionPerformed(e);
    	if(e.getActionCommand().equals("uncheck"))
    	{
    		if(Message.showQuestionDialog("提示","确实撤销吗？")==0)
    		{
    			try
    			{
    				// The default global must be set on interposeTac before the onUnCheck
    				// procedure is called with this grid.
    				this.setTacDefaultGlobal(interposeTac,null);
    				this.interposeTac.callProc("onUnCheck",null,new Object[] {this});
    			}
    			catch(Exception ex)
    			{
    				ex.printStackTrace();
    			}
    		}
        }
    }
}

	public static class GGridTableD extends GridTable
	{
		public GGridTableD()
		{
	    	this.setAcceptActionCommands(new String[]{"check"});
	    	
		}
	    
	    protected  void onPostEditingValue(DataSet dataSet, TableColumn col)
		{  
	        super.onPostEditingValue(dataSet,col);
	        // When vno is edited, the source row for that vno is loaded and copied into the
	        // current detail row. This relies on samefield and srctable from an earlier
	        // getDestCopyfield call, and any failure is ignored.
	        if(col!=null&&col.cellId.equals("vno"))
	        {
	        	String s=(String)col.getDataSetValueAt(dataSet,-1);
	        	if(s!=null)
	        	{
	              try
	              {
                   ErpGathering.values = getSrcCopyValues(2029,macrox," where vno='"+sqlText(s)+"'");
                   ErpGathering.setFieldValues(dataSet);
                  }
                  catch(Exception ex)
                  {
            	     	
                  }
	        	}
	        }
	        if(col!=null&&col.cellId.equals("hcode"))
	        {
	        	String s=(String)col.getDataSetValueAt(dataSet,-1);
	        	if(s!=null)
	        	{
	              try
	              {
	            	  // Choosing a contract number fills bcode from the value stored when the
	            	  // window was built.
	            	  dataSet.setString("bcode",bcode);
	              }
                  catch(Exception ex)
                  {
            	     	
                  }
	        	}
	        }
		}

		
	    public void actionPerformed(ActionEvent e) 
	    {
	    	super.actionPerformed(e);
	    	if(e.getActionCommand().equals("check"))
	    	{
			    try
				{
                  this.setTacDefaultGlobal(interposeTac,null);
                  // onCheck receives this grid as its only argument; failures are silently
                  // ignored.
                  this.interposeTac.callProc("onCheck",null,new Object[] {this});
				}
				catch(Exception ex)
				{
			    	
		        }
			}
	    }
	}
	
	public static class GGridTableU extends GridTable
	{
		public GGridTableU()
		{
	    	this.setAcceptActionCommands(new String[]{"uncheck"});
		}

	    /**
	     * On every header row move, this refreshes the code and codex lists for the current
	     * customer and bcode, and records the row's payrmb in money.
	     */
	    protected synchronized  void onRowNavigated(boolean adjusting)
		{  
	          super.onRowNavigated(adjusting);
	          try
	          {
	        	  if(hcode!=null)
	        	  {
	              Object[] obj=JDBC.sqlSelect2("select vno from t_salestock "
	              		+ "where ccode ='"+sqlText(cccode)+"' and bcode='"+sqlText(bcode)+"'");
	              if(obj!=null)
	              {
	            	   code=new String[obj.length];
	                   System.arraycopy(obj,0,code,0,obj.length);
	                   money=this.getDataSet().getBigDecimal("payrmb");
	              }
	              obj=JDBC.sqlSelect2("select hcode from t_contract where purchaser ='"+sqlText(cccode)+"' "
	              		+ "and bcode='"+sqlText(bcode)+"'");
		          if(obj!=null)
		              {
		            	   codex=new String[obj.length];
		                   System.arraycopy(obj,0,codex,0,obj.length);
		              }
	        	  }
	          }
             catch(Exception ex)
             {
            	 ex.printStackTrace();
             }
		}
	    public void actionPerformed(ActionEvent e) 
	    {
	    	super.actionPerformed(e);
	    	if(e.getActionCommand().equals("uncheck"))
	    	{
	    		if(Message.showQuestionDialog("提示","确实撤销吗？")==0)
	    		{
	    			// Unlike GGridTableU0, exceptions from the procedure call are not caught here.
	    			this.setTacDefaultGlobal(interposeTac,null);
	    			this.interposeTac.callProc("onUnCheck",null,new Object[] {this});
	    		}
	        }
	    }
	}
}
