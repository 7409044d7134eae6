/*
 * Copies a contract's data into a change record and drives the change-approval screen. A copy
 * definition (tbldatcpdef and tblfldcpdef) gives the target field list, the source query and the
 * filter, and all of these are kept in static fields. getDestCopyfield must run before
 * getSrcCopyValues, and both must run before CopyValues and setFieldValues, which pair field and
 * values by index. showErpContractModifyWindow runs that sequence, then fills fldMap from
 * t_contract so the grid can show a field's original value. The record table submits the change
 * for approval, and ratifyUpdate writes the status back.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.RuntimeMetaData;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Hashtable;

import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.CreateDataTable;

/**
 * All state is static, so each window setup replaces the values left by the previous one.
 */
public class ErpContractModify {

	   /**
	    * Rows [fldname, fldtype] that the source and target tables share, minus no-copy and
	    * explicitly mapped fields; set by getDestCopyfield and read by getSrcCopyValues.
	    */
	   public static Object[][] samefield = null;
	   /**
	    * Macro table of the open window; setColumMap reads 主表编号 from it and the approval action
	    * reads RVNAME.
	    */
	   public static Hashtable macrox = null;
	   /**
	    * Gets a WHERE prefix only when a macro table was given; otherwise the raw text is appended
	    * to the source query as it is.
	    */
	   public static String filter = null;
	   public static String srctable = null;
	   public static String desttable = null;
	   /**
	    * Target rows [name, type], with mapped fields first and shared ones after; column i of
	    * each values row belongs to row i here.
	    */
	   public static Object[][] field = null;
	   public static Object[][] values = null;
	   public static Hashtable fldMap = null;		//用于存储原始值

	
		private static String quoteLiteral(Object value) {
			// Doubles each single quote so the value can sit inside a SQL string literal, e.g. a'b
			// becomes a''b; a null value becomes the text null.
			return String.valueOf(value).replace("'", "''");
		}

		public static String getTableid(String tablename) throws Exception{
			String tableIdSql = "select tblid from tbldef where tblname='"+quoteLiteral(tablename)+"'" ;
			String tableid = JDBC.loadCacheableString( tableIdSql);
			return tableid;
		}
			

		 /**
		  * Builds the target field list for copy definition id and, as side effects, sets
		  * srctable, desttable, filter and samefield. The result has one row [name, type] per
		  * tblfldcpdef row, in definition order, with a null type when the target lacks that
		  * field, followed by the shared fields.
		  */
		 public static Object[][] getDestCopyfield(int id, Hashtable macro){

		        try
		        {
			          Object table[];
			          table = JDBC.sqlSelect2("SELECT tblname,fromtbl,flags,filter,nocopyflds FROM tbldatcpdef WHERE id="+id); //获取目标表、上级表信息

			          Object[][] field = JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id="+id);
			          srctable=(String)table[1];
			          desttable=(String)table[0];
			          filter = Utilities.getAsString(table[3]).trim();
			         if (macro != null) {
			            filter = "WHERE " + Utilities.macroReplace(filter, macro, '%', (char) 0, true);
			          }
			          // notin holds the no-copy fields plus every mapped field, so a mapped field
			          // is not listed again as shared; in holds only the mapped fields.
			          Object[] temp = Utilities.splitString((String)table[4],',');
			          String notin = "";
			          String in = "";
			          for(int i=0;i<temp.length;i++){
			        	  notin = notin + (i==0 ? "'"+temp[0]+"'" : ",'"+temp[i]+"'");
			          }
			          for(int j=0;j<field.length;j++){
			        	  notin = notin + ",'"+field[j][0]+"'";
			        	  in = in + (j==0 ? "'"+field[j][0]+"'" : ",'"+field[j][0]+"'");
			          }
			          // An empty IN list is not valid SQL, so the literal 'in' keeps the query
			          // valid when nothing is mapped.
			          if(in.equals("")) in = "'in'";
			          // The self-join keeps source-table fields whose name also exists in the
			          // target table.
			          String sql = "SELECT flddef.fldname, flddef.fldtype" + " FROM " + "flddef INNER JOIN  flddef a ON " + "flddef.fldname = a.fldname AND a.tblid = "
		                + getTableid((String)table[0]) + " WHERE " + "(flddef.tblid = " + getTableid((String)table[1])+")" +" and flddef.fldname not in("+notin+") ";
		         
		         samefield = JDBC.loadCacheableValues(sql);//获取上级表与目标表相同字段名，也就是默认要被复制的字段
		         sql ="SELECT flddef.fldname, flddef.fldtype from flddef where tblid = "+ getTableid((String)table[0]) +" and flddef.fldname in("+in+")";
		         Object[][] placerows = JDBC.loadCacheableValues(sql);
		         Object[][] placefield = new Object[field.length][];//要被替换的目标字段，顺序与复制定义一致
		         // Matching is case-insensitive and runs per mapping, so the order follows the
		         // definition and not the query result.
		         for(int j=0;j<field.length;j++){
		        	 placefield[j] = new Object[]{field[j][0], null};
		        	 for(int k=0;placerows!=null && k<placerows.length;k++){
		        		 if(String.valueOf(field[j][0]).equalsIgnoreCase(String.valueOf(placerows[k][0]))){
		        			 placefield[j] = placerows[k];
		        			 break;
		        		 }
		        	 }
		         }
		         
		         // Mapped fields come first so their positions line up with the srcfld columns
		         // that getSrcCopyValues selects first.
		         Object[][] copyfield = new Object[samefield.length+placefield.length][2];
		         System.arraycopy(placefield, 0, copyfield, 0, placefield.length);
		         System.arraycopy(samefield, 0, copyfield, placefield.length, samefield.length);
		         
		         return copyfield;
		        }
		        catch(Exception e)
		        {
			          e.printStackTrace();
		        }
		        return null;
	}

	    /**
	     * Selects the copy values from srctable, so getDestCopyfield must have run for the same
	     * id. The columns are each mapping's srcfld followed by the shared fields. Where a mapping
	     * has replaceby text and a macro table is given, the macro-replaced text overwrites that
	     * column.
	     */
	    public static Object[][] getSrcCopyValues(int id, Hashtable macro){

		        try
		        {
			         Object[][] field = JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id="+id);
	             
		         String str= "";
		         for(int i=0;i<field.length;i++){
		        	 str = str + (i==0 ? field[i][1] : ","+field[i][1]); //必复制字段
		         }
		       
		         for(int i=0; i<samefield.length;i++){
		        	 str = str + (str.equals("") ? samefield[i][0] : ","+samefield[i][0]); //默认相同字段
		         }
		         
		         Object[][] values = JDBC.loadCacheableValues("select "+str+" from "+srctable+" "+filter);//根据条件取得复制的值
		         
		         
		         // Replacements reach row i only while i is below the number of mappings; with two
		         // mappings and three rows, row 2 keeps its selected values.
		         for(int i = 0; i < values.length; i++)
			          {
		         	for(int j=0;j<field.length;j++){
		         		if(i>=field.length) break;
		         		 Object place = field[j][2]==null ? null :field[j][2];
		         		 if(macro != null && place!=null) {
		         			 place = Utilities.macroReplace((String)place,macro,'%',(char)0,true);
		         			 values[i][j]=place;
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
	     * Inserts one change record into desttable from the first values row, unless t_contvary
	     * already has a row with this hcode. A field with a null type (absent from the target) or
	     * a null value is skipped.
	     */
	    public static void CopyValues(String hcode) throws Exception{
	    	 // 判断是否可对子表已有数据变更(如已变更，不允许再变更)
			String   sqlcmd   = "select hcode from t_contvary where hcode ='"+quoteLiteral(hcode)+"'";
			String   ratifyStatus = JDBC.loadCacheableString(sqlcmd);
			
			if(ratifyStatus != null)
			   return ;
			
		    	    	  Hashtable fieldHashtable = new Hashtable();
		    	          // tag and vcode are put in first, so a copied field with either name
		    	          // would replace the generated value.
		    	          String tag = CreateTAG(desttable,"tag");
		    	          String vcode = ErpManangeWindow.makeNewCode("t_contvary","vcode",hcode+"-");
		    	    	  fieldHashtable.put("tag",tag);
		    	    	  fieldHashtable.put("vcode",vcode);
		 		          for(int i = 0; i < field.length; i++)

		 		          {
		 		            if(values[0][i] == null || field[i][1] == null)
		 		              continue;
		 		              fieldHashtable.put(field[i][0],values[0][i]);
		 		          }

		 		          // Insert errors are only printed; close runs in every case.
		 		          JdbcUpdateRecord jdbcupdaterecord = new JdbcUpdateRecord(desttable);
		 		          try {
		 		    	           	   jdbcupdaterecord.initJdbcStatement(2);
		 		    	           	   jdbcupdaterecord.updateRecordcopy(fieldHashtable, null, true, 1);
		 		    	            }
		 		    	      catch(Exception e){
		 		    	                                e.printStackTrace();
		 		    	                                 }
		 		          finally{
		 		    	                                jdbcupdaterecord.close();
		 		    	                                 }
	 	      }

	    
	    /**
	     * Writes fldobj into column field of the current dataset row, converted to the variant
	     * type that the SQL type fldtype maps to.
	     */
	    public static void setDataSetValue(String field,int fldtype,Object fldobj,DataSet basicDataSet) throws Exception{
	    	int type = fldtype;
	        Class fldcls;
	        // -10 与 NUMERIC、DECIMAL 统一按 DECIMAL 处理
	        if(type == -10 || type == Types.NUMERIC || type == Types.DECIMAL)
	            type = Types.DECIMAL;
	        else
	        if(type == Types.DATE)
	            type = Types.TIMESTAMP;
	        fldcls = Utilities.getJavaClassFromSqlType(type);
	        int vType = RuntimeMetaData.sqlTypeToVariantType(type);
	        Variant v = new Variant();
	        Object fieldObj = fldobj;
	         
	        // An empty string becomes null; other strings are parsed into the target type and
	        // trimmed if they stay strings. Numbers and dates of another Java class are converted
	        // to fldcls.
	        if(fieldObj != null)
	            if(fieldObj instanceof String)
	            {
	                fieldObj = ((String)fieldObj).length() == 0 ? null : Utilities.parseStringFromVariantType((String)fieldObj, vType);
	                if(fieldObj instanceof String)
	                    fieldObj = ((String)fieldObj).trim();
	            } else
	    	    if((fieldObj.getClass() != fldcls) && (fldcls != null))
	            if(fieldObj instanceof Number)
	                fieldObj = Type.toNumber((Number)fieldObj, fldcls);
	            else
	            if(fieldObj instanceof java.util.Date)
	                fieldObj = Type.toDate((java.util.Date)fieldObj, fldcls);
	        if(fieldObj == null)
	        {
	            v.setAssignedNull();
	            if(vType == 16)
	                v.setAsObject(" ", vType);
	        } else
	        {
	            // For variant type 12, strings and byte arrays are wrapped as streams, and strings
	            // are encoded with the platform default charset.
	            if(vType == 12)
	            {
	                if(fieldObj instanceof String)
	                    fieldObj = new ByteArrayInputStream(((String)fieldObj).getBytes());
	                else
	                if(fieldObj instanceof byte[])
	                    fieldObj = new ByteArrayInputStream((byte[])fieldObj);
	            } else
	            if(fieldObj instanceof Number)
	            {
	                // Going through double keeps the binary error, so the scale is capped: 0.1
	                // gives scale 55 and rounds half-up to 0.10000000, while 5 stays 5 with scale
	                // 0.
	                BigDecimal bigdecimal = new BigDecimal(((Number)fieldObj).doubleValue());
	                if(bigdecimal.scale() > 8)
	                    bigdecimal = bigdecimal.setScale(8, BigDecimal.ROUND_HALF_UP);
	                fieldObj = bigdecimal;
	            }
            
	            v.setAsObject(fieldObj, vType);
	        }
	        basicDataSet.setVariant(field, v);
	    }

	    
	    /**
	     * Copies the first values row into the current dataset row, one column for each field row
	     * that has a value and a type. A failure is printed and ends the loop, leaving the later
	     * fields unset.
	     */
	    public static void setFieldValues(DataSet basicDataSet){

		    try
		       {
		    	       for(int j=0; j<field.length; j++){
		    	    	         if(values[0][j]==null || field[j][1]==null) continue;
	                             
		    	    	         int fieldtype = Integer.valueOf(String.valueOf(field[j][1]));
		    	    	         
		    	    	         
                                 setDataSetValue((String) field[j][0], fieldtype, values[0][j],basicDataSet);
		    	        }
		       }
		       catch(Exception e)
		       {
		              e.printStackTrace();
		       }
	      }

	       public static String CreateTAG(String tablename,String fieldname){
	         // tag 是数字串: 按数值取最大(文本 max 停在 9999)
	         return ErpInvoice.CreateTAG(tablename, fieldname);
	      }
	       
		/**
		 * Copy definition 2028 gives the field list and the source values. The change record is
		 * then created for the contract in 合同号, and macrox is stored before setColumMap reads it.
		 * setColumMap gets the second design table of the layout for macroname.
		 */
		public static void showErpContractModifyWindow(String macroname, Hashtable macro) {
		
			try {
				ErpContractModify.field = ErpContractModify.getDestCopyfield(2028, macro);
				ErpContractModify.values = ErpContractModify.getSrcCopyValues(2028, macro);
				ErpContractModify.CopyValues((String) macro.get("合同号"));
				ErpContractModify.macrox = macro;
				
				ErpDesgn wd = new ErpDesgn();
				wd.macro=macro;
				
				String descx = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='"+quoteLiteral(macroname)+"'");
				wd.analyzeDesgn(descx,-1,new DataWindow());
				setColumMap(wd.desgntable[1]); // 变更项目 列的选项与其原内容(fldMap)
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}
	    /**
	     * Maps each t_contract display name to its value in the row whose tag is 主表编号, using 无数据
	     * for nulls. Those display names then become both the keys and the shown values of the
	     * varyitem column.
	     */
	    public static void setColumMap(Table dw_vari){
	    	    try{
	    			// Names and display names come from two separate queries and are paired only
	    			// by position.
	    			Object[] objDisplayName = JDBC.sqlSelect2("select flddisplayname from flddef where tblid=10010");
	    			Object[] objFieldNames = JDBC.sqlSelect2("select fldname from flddef where tblid=10010");
	    			
	    			String str= "";
			        for(int i=0;i<objFieldNames.length;i++){
			        	 str = str + (i==0 ? objFieldNames[i] : ","+objFieldNames[i]); 
			         }
	    			Object[] objValues = JDBC.sqlSelect2("select "+str+" from t_contract where tag= '"+quoteLiteral(ErpContractModify.macrox.get("主表编号"))+"'");
	    			
	    			// fldMap is kept across calls; an entry is overwritten when the same display
	    			// name comes again, and other entries stay.
	    			if(ErpContractModify.fldMap == null)
	    				ErpContractModify.fldMap = new Hashtable();
	    			for(int i=0;i<objDisplayName.length;i++){
	    				if(objValues[i]!=null)
	    				ErpContractModify.fldMap.put(objDisplayName[i], objValues[i]);
	    				else ErpContractModify.fldMap.put(objDisplayName[i], "无数据");
	    			}
	    			
	    			// The copy into a String array throws ArrayStoreException unless every display
	    			// name is a String.
	    			String [] values = new String[objDisplayName.length]; 
	    			System.arraycopy(objDisplayName, 0, values, 0, objDisplayName.length); 
	    	                   
	    	    	       TableColumn tableColumn = dw_vari.getColumn("varyitem");
	                       tableColumn.mapKeys = null;
	                       // The mask clears exactly the bit that is set again below, so the flag
	                       // is off while the keys and values are replaced.
	                       tableColumn.options &= 0xfdffffff;
	                       tableColumn.mapKeys = objDisplayName;
	                       tableColumn.mapValues = values;
	                       tableColumn.options |= 0x2000000;

	   
		        }catch(Exception e){
			        e.printStackTrace();
		         }
	       }
	  
		
		/**
		 * Record view of the change record; it accepts only check and uncheck, and only check does
		 * work here.
		 */
		public static class CModifyRecordTable extends RecordTable
		{
		    public CModifyRecordTable() {
                super();
                setAcceptActionCommands(new String[] { "check","uncheck" });
			}

			public void actionPerformed(ActionEvent ae)
			{
			    super.actionPerformed(ae);

				DataSet basicDataSet = getDataSet();
			
				if("check".equals(ae.getActionCommand()))
				{
				    // Pending edits are saved before tag, bcode and vcode are read; if saving
				    // fails, nothing is submitted.
				    if(!trySaveChanges())
				    	return;

				 try {

			String  ratifyFKcode = (String)basicDataSet.getString("tag");
			String  modifyTable  = "t_contvary"; 
			String  ratifyContId = (String)basicDataSet.getString("bcode");
			String  ratifyType   = "3";
			Variant ratifyStatus = new Variant();
			double   amount 	   = 0.0;
			String  ratifyCode   = (String)basicDataSet.getString("vcode");
			

			//核查编码是否为空

			if(ratifyCode == null)
			{
				Message.showErrorDialog("错误","编码为空，不能申请！");
				return ;
			}

			
			if(!trySaveChanges())
			   return ;
	
			String ratifyExpl = getRatifyExpl(ratifyCode,"申批",ratifyContId);
			
			
			// Callback expression handed to the approval request; it names ErpPaying.ratifyUpdate
			// with the TOSTATUS token, this table and the record's tag.
			String  statusRetString  = "talbevex.ERPTrade.ErpPaying.ratifyUpdate(TOSTATUS,\""+modifyTable+"\",\""+ratifyFKcode+"\")";
			String  ratifyTitle      = "合同变更" ;
			// RVNAME comes from macrox, so showErpContractModifyWindow must have run first.
			String ratifyName = (String)ErpContractModify.macrox.get("RVNAME");
			
			
			String s_status = ErpRatify.ratifyRequestSubmit(ratifyFKcode,ratifyType,ratifyCode,ratifyName,ratifyContId, amount, ratifyTitle,ratifyExpl,statusRetString,-1, null);
			
			
			// A returned status is written to s_tatus and saved; a null result leaves the record
			// as it is.
			if(s_status != null)
				basicDataSet.setString("s_tatus",s_status);
			
			trySaveChanges();
				 }catch(Exception e){e.printStackTrace(Message.out);}
			}
				 else
					 return;
				 

		}
		
		
			
		/**
		 * Builds the approval text around the partner name found by bcode, e.g. type 申批 and code
		 * X-1 give 申批：<partner> 的合同变更申请申批，号码为： X-1 with a trailing space. Returns null if the
		 * lookup throws.
		 */
		public static String getRatifyExpl(String code, String type, String bcode)
		 {
		 try{
			String sql = "select bname from bcode where bcode='"+quoteLiteral(bcode)+"'";
		    String partner = JDBC.sqlSelectString(sql);
			
			String  ratifyExplStr = type + "：" + partner + " 的合同变更申请" + type 
		                            +"，号码为： " + code+" ";
			
			return ratifyExplStr;
		 }
		 catch(Exception e)
		 {
			e.printStackTrace(Message.out);
		 }
		return null;
		 }
		

		
	/**
	 * Sets s_tatus on every row of tablename that has this tag; returns false if the update throws
	 * and true otherwise.
	 */
	public static boolean ratifyUpdate(String Status, int ratifyObj, String tablename, String tag) throws Exception, CreateDataTable.CreateTableException, DataSetException
	{
		String SQLString = "update "+tablename+" set s_tatus='"+quoteLiteral(Status)+"' where tag ='"+quoteLiteral(tag)+"'";
		try
	     {
		
			JDBC.executeSqlUpdate(SQLString);
			
	     }
		 catch (Exception e)
	       {
				e.printStackTrace(Message.out); 
				return false;
	       }
	     	return true;
             }
		}
		
		
		/**
		 * Grid of change items; choosing a varyitem fills originaltext with that field's original
		 * value.
		 */
		public static class CModifyGridTable extends GridTable
		{
			protected void onPostEditingValue(DataSet basicDataSet, TableColumn TableColumn)
			{
				super.onPostEditingValue(basicDataSet, TableColumn);

				if(TableColumn != null && TableColumn.cellId.equals("varyitem"))
				{
						// The chosen value is a display name, the key that setColumMap used.
						// fldMap must already be filled, and an unknown name gives the text null.
						String oValue = (String)TableColumn.getDataSetValueAt(basicDataSet, -1);
						if(oValue != null)
					{
						try {
							basicDataSet.setString("originaltext", String.valueOf(fldMap.get(oValue)));
						} catch (Exception e) {
							
							e.printStackTrace();
						} 
					}
				}
			}
		}
	
	

}
