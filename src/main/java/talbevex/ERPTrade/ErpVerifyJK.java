/*
 * Serves several editing grids that share static state. VerifyTable's save expands a number range
 * into one v_verifymanage row per number, using the static updaterecord and macro. VerifyMTable's
 * bcode edit fills the static VerifyMTable.vno list. VerifyITable reads that list when its rows
 * are navigated, and after a vno edit copies the matching source row into its own dataset. The
 * fields to copy come from tbldatcpdef, tblfldcpdef and flddef. The remaining grids only set
 * s_tatus from actions or a dialog.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.RuntimeMetaData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

import melrarix.awt.DialogPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

public class ErpVerifyJK {
	/**
	 * Static and shared: insert writes through it, and VerifyTable takes its connection to wrap a
	 * batch of insert calls in one transaction.
	 */
	public static JdbcUpdateRecord updaterecord=new JdbcUpdateRecord("v_verifymanage");
	/**
	 * One map reused for every row VerifyTable inserts; it is cleared before each row, so it only
	 * ever holds the row being written.
	 */
	public static Hashtable macro=new Hashtable();
	public ErpVerifyJK() {        
	}
	/**
	 * 返回一个格式为9位的流水号
	 * @param hxdh
	 */
	public static String IntToString(int hxdh){
		String str= String.valueOf(hxdh);
		// The length is read once because str grows in the loop; with str.length() as the bound
		// the padding would stop early. For 42 the loop runs 7 times, giving "000000042", and
		// numbers of 9 or more digits come back unchanged.
		int len=str.length();
		if(str.length()<9){
			for(int i=0;i<9-len;i++){
				str=new StringBuffer("0").append(str).toString();
			}
			return str;
		}else{
			return str;
		}
	}
	/**
	 * 插入一条记录
	 * @param macro
	 * @return false, after showing the error, when the insert failed
	 */
	public static boolean insert(Hashtable macro){
		// Errors are printed and shown to the user, then reported as false rather than thrown, so
		// callers must check the result.
		try{
		  updaterecord.initJdbcStatement(2);
		  updaterecord.updateRecord(macro, true);
		}catch(Exception e){
			e.printStackTrace();
			Message.showErrorDialog(String.valueOf(e.getMessage()));
			return false;
		}
		return true;
	}
	/**
	 * 取TAG
	 *
	 * @param tablename
	 *            主表名
	 * @param fieldname
	 *            字段名
	 */
	public static Integer CreateTAG(String tablename, String fieldname) {
		int tag = 0;
		try {
			// The next tag is the column's maximum plus one, for example 1500 gives 1501; an empty
			// table (max null) starts from 1000 and yields 1001.
			String sql = new StringBuffer("select max(").append(fieldname)
					.append(") from ").append(tablename).toString();
			Object tag0 = JDBC.sqlSelect1(sql);
			if (tag0 == null)
				tag0 = "1000";
			// A value that does not parse as an int, such as "1000.0", throws here, and so does a
			// failed query; both are printed and the method returns null.
			tag = Integer.valueOf(String.valueOf(tag0));
			tag0 = String.valueOf(tag + 1);
			return Integer.valueOf((String) tag0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	//销售业务核销
	public static class VerifyTable extends GridTable{
		public boolean beforeSaveChanges() {
			DataSet dataset = getDataSet();
			try {
				   // bcode is overwritten with the current user before it is read back, so b below
				   // is always that user's code.
				   dataset.setString("bcode",ErpdataConfig.currentConfig.curUserCode);
                   // Inclusive count of the range: hxdid1 100 and hxdid2 104 give 5 rows, numbered
                   // 000000100 to 000000104; if hxdid2 is below hxdid1 the count is zero or less
                   // and nothing is inserted.
                   int l=dataset.getInt("hxdid2")-dataset.getInt("hxdid1")+1;
                   Date d=dataset.getTimestamp("ddate");
                   String b=dataset.getString("bcode");
                   int s=dataset.getInt("hxdid1");
                   dataset.setInt("qty", l);
                   dataset.setString("hxdtype", "2");  
                   // Only a new row generates inserts; saving an edited row just recomputes qty
                   // and hxdtype.
                   if(macro!=null && dataset.isNew(dataset.getRow())){
                	   // The numbers go in as one transaction: a failed insert takes back those
                	   // before it and refuses the save.
                	   Connection con=updaterecord.connection;
                	   // The previous mode is kept so the finally block can put it back whatever
                	   // happens in the loop.
                	   boolean oldAutoCommitMode=con.getAutoCommit();
                	   con.setAutoCommit(false);
                	   boolean done=false;
                	   try{
    	               for(int i=0;i<l;i++){
    		               macro.clear();
    		               String hxdcode=ErpVerifyJK.IntToString(s+i);
    		               macro.put("hxdcode",hxdcode);
    		               macro.put("hxdtype","2");
    		               // Each row gets its own tag from a fresh max query on v_verifymanage.
    		               macro.put("tag",ErpVerifyJK.CreateTAG("v_verifymanage","tag"));
    		               macro.put("s_tatus","04");
    		               // A blank date is left out (Hashtable takes no null), so the row has none.
    		               if(d!=null)
    		            	   macro.put("ddate",d);
    		               macro.put("dcode",b);
    		               // insert has already shown the error; returning here skips done=true,
    		               // so the finally block rolls back the earlier rows and the save is
    		               // refused.
    		               if(!ErpVerifyJK.insert(macro))
    		            	   return false;
    	               }
    	               done=true;
                	   }finally{
                		   if(!done) con.rollback();
                		   // Per JDBC, switching back to auto-commit when the old mode was true
                		   // commits the pending inserts; when it was false they stay open on the
                		   // connection.
                		   con.setAutoCommit(oldAutoCommitMode);
                	   }
                   }                                  
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return super.beforeSaveChanges();
		}
	}
	
	/**
	 * 选择核销的销货单号
	 */
	public static class VerifyMTable extends GridTable{
		/**
		 * Static, so the list loaded by the last bcode edit is what every VerifyITable offers for
		 * vno; it stays null until the first successful lookup.
		 */
		public static String[] vno=null;
		protected void onPostEditingValue(DataSet dataset,TableColumn col){
			super.onPostEditingValue(dataset, col);
			if(col!=null&&col.cellId.equals("bcode")){
				String b=(String)col.getDataSetValueAt(dataset,-1);
				if(b!=null){
					try{
					    // Doubling single quotes keeps the entered code a literal inside the SQL
					    // string.
					    String sql = new StringBuffer("select vno from t_salestock where bcode='").append(b.replace("'", "''")).append("' and s_tatus in( '92')").toString();
					    Object[] obj=JDBC.sqlSelect2(sql);
					    // With no result, vno keeps its previous list and s_tatus is left
					    // unchanged.
					    if(obj!=null){
					    	int len=obj.length;
					    	vno=new String[len];
					    	System.arraycopy(obj,0,vno,0,len);
					    	getDataSet().setString("s_tatus", "06");
					    }
					}catch(Exception e){
						
					}
				}
			}
		}
		
	}
	/**
	 * 核销货体和没有退货与注销退货
	 */
	public static class VerifyMTHTable extends GridTable{
		Dialog1 dlg=new Dialog1(this);
		public VerifyMTHTable(){
			setAcceptActionCommands(new String[]{"check","uncheck"});
		}
		public void actionPerformed(ActionEvent e){
			// Commands other than check and uncheck go to GridTable; both of these ask the same
			// question.
			if (!"check".equals(e.getActionCommand()) && !"uncheck".equals(e.getActionCommand())) {
				super.actionPerformed(e);
				return;
			}
			try{
				int i=Message.showQuestionDialog("注意","确实退还吗？");
				// Only a return of 0 from the question dialog changes the row.
				if(i==0){
					getDataSet().setString("s_tatus", "09");
				}
				
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
		public static class Dialog1 extends DialogPanel implements ActionListener{
			JRadioButton cancel0;
			JRadioButton cancel1;
			final ErpVerifyJK.VerifyMTHTable owner;
			public Dialog1(ErpVerifyJK.VerifyMTHTable owner1){
				owner=owner1;
				cancel0=new JRadioButton("退还");
				cancel1=new JRadioButton("注销");
				// The buttons are not grouped, so actionPerformed below keeps exactly one selected
				// by hand.
				cancel0.addActionListener(this);
				cancel0.setActionCommand("cancel0");
				cancel0.setSelected(true);
				cancel1.addActionListener(this);
				cancel1.setActionCommand("cancel1");
				JComponent[] componentB={cancel0,cancel1};
				setLayout(new GridBagLayout());
				gbc.fill=GridBagConstraints.BOTH;
				initGBC();
				gbc.insets=new Insets(0,20,10,20);
				gbc.weightx=1.0;
				gbc.weighty=1.0;
				gbc.gridy=1;
				gbc.gridwidth=2;
				gbc.fill=GridBagConstraints.BOTH;
				createPanel(this,new String[]{"",""},componentB,15,20,8,30,3,5);
			}
			public void actionPerformed(ActionEvent e){
				String command=e.getActionCommand();
				if(command.equals("cancel0")){
					cancel1.setSelected(false);
					cancel0.setSelected(true);
				}else if(command.equals("cancel1")){
					cancel0.setSelected(false);
					cancel1.setSelected(true);
				}else
				super.actionPerformed(e);
			}
			/**
			 * Either choice writes the same status to the owner's current row, and true is
			 * returned even after an exception.
			 */
			protected boolean onOkExit(){
             try{
            	 if(cancel0.isSelected()){
            		owner.getDataSet().setString("s_tatus","09");
            	 }else if(cancel1.isSelected()){
            		owner.getDataSet().setString("s_tatus","09");
            	 }
             }catch(Exception e){
            	 e.printStackTrace();
             }
             return true;
			}
		}
	}
	/**
	 * 核销单货体（货体核销）
	 */
	public static class VerifyMHXTable extends GridTable{
		public VerifyMHXTable(){
			setAcceptActionCommands(new String[]{"check","uncheck"});
		}

		public void actionPerformed(ActionEvent e){
			// GridTable handles the command first; only check then sets the status, and uncheck
			// gets no extra step.
			super.actionPerformed(e);
			if (e.getActionCommand().equals("check")) {
			try{
			   DataSet ds=getDataSet();
			   ds.setString("s_tatus", "08");
			}catch(Exception e1){
				e1.printStackTrace();
			}
			}
		}
	}
	/**
	 * 返回单货体
	 */
	public static class VerifyITable extends GridTable{
		/**
		 * Destination field rows of [name, sql type] from getDestCopyfield; column i of each row
		 * in values holds the value for field[i].
		 */
		public Object[][] field;
		public Object[][] values;
		public Object[][] samefield;
		/**
		 * Macro table for filter and replaceby substitution; while it is null, no filter is built
		 * and no replaceby override is applied.
		 */
		public Hashtable macro;
		public String filter;
        public String srctable;
        public String desttable;
        public VerifyITable(){
        	
        }   
        /**
         * Maps a table name to its tblid through a cached query; the name is put into the SQL
         * unescaped.
         */
        public String getTableid(String tablename)throws Exception{
        	String str=new StringBuffer("select ")
        	.append("tblid ")
        	.append("from ")
        	.append("tbldef ")
        	.append("where ")
        	.append("tblname=")
        	.append("'"+tablename+"'")
        	.toString();
        	String id=JDBC.loadCacheableString(str);
        	return id;
        }
		public void setMacro(Hashtable macro1){
			macro=macro1;
		}
		/**
		 * Must run before getSrcCopyValues, which relies on the srctable and samefield it sets.
		 * Returns mapped fields first, in tblfldcpdef order, then fields found in both tables; for
		 * example mapped a,b and shared c,d give rows a,b,c,d.
		 */
		public Object[][] getDestCopyfield(int id,Hashtable m){
			try{
				String sql=new StringBuffer("SELECT ")
				.append( "tblname,fromtbl,flags,filter,nocopyflds ")
				.append("FROM ")
				.append("tbldatcpdef ")
				.append("WHERE ")
				.append("id=")
				.append(id)
				.toString();
				Object[] table0=JDBC.sqlSelect2(sql);
				String sql0=new StringBuffer("SELECT ")
				.append("fldname,srcfld,replaceby ")
				.append("FROM ")
				.append("tblfldcpdef ")
			    .append("WHERE ")
				.append("id=")
				.append(id)
				.toString();
				Object[][] field0=JDBC.sqlSelect3(sql0);
				// fromtbl is the table read from and tblname the table written to.
				srctable=(String)table0[1];
				desttable=(String)table0[0];
				filter=Utilities.getAsString(table0[3]).trim();
				if (m != null)
			      filter = new StringBuffer("WHERE ").append(Utilities.macroReplace(filter,m, '%', '\000', true)).toString();
			    Object[] nocopy=Utilities.splitString((String)table0[4],',');
			    String strm="";
			    String strm0="";
			    // strm collects the nocopyflds names plus every mapped name, so the shared-field
			    // query excludes both.
			    for(int i=0;i<nocopy.length;i++){
			    	strm=new StringBuffer(strm).append((i==0)?new StringBuffer("'").append(nocopy[0]).append("'").toString():new StringBuffer(",'").append(nocopy[i]).append("'").toString()).toString();
			    }
			    for(int i=0;i<field0.length;i++){
			    	strm+=new StringBuffer(",'").append(field0[i][0]).append("'").toString();
			    	strm0=new StringBuffer(strm0).append((i==0)?new StringBuffer("'").append(field0[i][0]).append("'").toString():new StringBuffer(",'").append(field0[i][0]).append("'").toString()).toString();
			    }
			    // Self-join on flddef: names defined in the source table that also exist in the
			    // destination table.
			    sql="SELECT "+
					"flddef.fldname, "+
				    "flddef.fldtype "+
				         " FROM "+
				          " flddef INNER JOIN  "+
				          " flddef a ON flddef.fldname = a.fldname AND a.tblid = "+getTableid((String)table0[0])+
				           " WHERE (flddef.tblid = "+getTableid((String)table0[1])+") and flddef.fldname not in("+strm+") ";
			    samefield=JDBC.loadCacheableValues(sql);
			    sql="SELECT flddef.fldname, flddef.fldtype from flddef where tblid = "+getTableid((String)table0[0])+" and flddef.fldname in("+strm0+")";
			    Object[][] loaded=JDBC.loadCacheableValues(sql);
			    Object[][] field1=new Object[loaded.length][];
			    int k=0;
			    // Matching is trimmed and case-insensitive; a mapped name missing from the
			    // destination is skipped, so field1 only holds names that were found.
			    for(int i=0;i<field0.length&&k<field1.length;i++){
			    	for(int j=0;j<loaded.length;j++){
			    		if(String.valueOf(loaded[j][0]).trim().equalsIgnoreCase(String.valueOf(field0[i][0]).trim())){
			    			field1[k++]=loaded[j];
			    			break;
			    		}
			    	}
			    }
			    Object[][] field2=new Object[field1.length+samefield.length][2];
			    System.arraycopy(field1,0,field2,0,field1.length);
			    System.arraycopy(samefield,0,field2,field1.length,samefield.length);
			    return field2;
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * Columns are selected as the mapped srcfld names, then the samefield names, matching
		 * getDestCopyfield's order so values[i][j] lines up with field[j]. The filter comes from
		 * the filte argument, not the filter field.
		 */
		public Object[][] getSrcCopyValues(int id,Hashtable m,String filte){
			try{
				String sql0=new StringBuffer("SELECT ")
				.append("fldname,srcfld,replaceby ")
				.append("FROM ")
				.append("tblfldcpdef ")
				.append("WHERE ")
				.append("id=")
				.append(id)
				.toString();
				Object[][] field=JDBC.sqlSelect3(sql0);
				String str="";
				for(int i=0;i<field.length;i++){
					str=new StringBuffer(str).append((i==0)?field[i][1]:new StringBuffer(",").append(field[i][1])).toString();
				}
				for(int i=0;i<samefield.length;i++){
					str=new StringBuffer(str).append((str.equals(""))?samefield[i][0]:new StringBuffer(",").append(samefield[i][0])).toString();
				}
				String sql=" select "+str+" from "+srctable+" "+filte+" ";
				Object[][] values=JDBC.loadCacheableValues(sql);
				// Where replaceby is set and m is given, the substituted replaceby text replaces
				// the value read, for the first row (the only one setFieldValues uses) among
				// others.
				for(int i=0;i<values.length;i++){
					for(int j=0;j<field.length&&i<field.length;j++){
						Object value=(field[j][2]==null)?null:field[j][2];
					    if (m != null&& value != null){
						  value= Utilities.macroReplace((String)value, m, '%', '\000', true);
						  values[i][j]=value;
					    }					   
					}
				}
				return values;
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		public static void setDataSetValue(String fld, int sqlType, Object value,DataSet ds)throws Exception{
			// NUMERIC, DECIMAL and -10 are all treated as DECIMAL, and DATE as TIMESTAMP, before
			// the Java class and Variant type are looked up.
			if(sqlType==-10||sqlType==Types.NUMERIC||sqlType==Types.DECIMAL){
				sqlType=Types.DECIMAL;
		    } else if (sqlType == Types.DATE) {
		      sqlType = Types.TIMESTAMP;
		    }
			Class cls = Utilities.getJavaClassFromSqlType(sqlType);
		    int varType = RuntimeMetaData.sqlTypeToVariantType(sqlType);
		    Variant variant = new Variant();
		    if (value != null) {
			      if (value instanceof String) {
			        // An empty string counts as null; any other string is parsed for the Variant
			        // type and trimmed if it stays a string.
			        value = (((String)value).length() == 0) ? null : Utilities.parseStringFromVariantType((String)value, varType);
			        if(value instanceof String)
			        	value=((String)value).trim();
			      }
			      else if ((value.getClass() != cls) && (cls != null)) {
			        if (value instanceof Number)
			          value = Type.toNumber((Number)value, cls);
			        else if (value instanceof Date) {
			          value = Type.toDate((Date)value, cls);
			        }
			      }
		    }
		    if (value == null) {
		      variant.setAssignedNull();
		      // For this Variant type a null is replaced by a single space instead of staying
		      // null.
		      if (varType == 16) {

		        variant.setAsObject(" ", varType);
		      }
		    } else {
		      if (varType == 12) {
			        // For this Variant type, text and byte arrays are passed as streams; a String
			        // is encoded with the platform default charset.
			        if (value instanceof String)
			          value = new ByteArrayInputStream(((String)value).getBytes());
			        else if (((value instanceof byte[])) && (value != null)) {
			          value = new ByteArrayInputStream((byte[])value);
			        }
			      }
			      else if (value instanceof Number) {
			        // The BigDecimal comes from the double, so 0.1 has a long binary expansion
			        // with scale 55; it is rounded half-up to 8 places, giving 0.10000000.
			        BigDecimal bd = new BigDecimal(((Number)value).doubleValue());
			        if (bd.scale() > 8)
			          value = bd.setScale(8, BigDecimal.ROUND_HALF_UP);
			        else {
			          value = bd;
			        }
			      }

		      variant.setAsObject(value, varType);
		    }
		    ds.setVariant(fld, variant);
		}
		/**
		 * Only the first source row is written, and null values are skipped, so those fields keep
		 * what the row already had. With no source row, or null arrays from a failed lookup, the
		 * exception is printed and nothing is set.
		 */
		public void setFieldValues(DataSet Ds){
			try{
				for(int i=0;i<field.length;i++){
					int sqlType=Integer.valueOf(String.valueOf(field[i][1]));
					if(	values[0][i]	!=null)
					setDataSetValue((String)field[i][0],sqlType,values[0][i],Ds);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		protected synchronized void onRowNavigated(boolean isKeyRow){
			super.onRowNavigated(isKeyRow);
			// On every navigation the vno column is given the latest list from VerifyMTable, using
			// each value as both code and display text.
			if(ErpVerifyJK.VerifyMTable.vno!=null){
				getColumn("vno").createShortStringMapx(ErpVerifyJK.VerifyMTable.vno,ErpVerifyJK.VerifyMTable.vno);
				getColumn("vno").options |= 0x2000000;
			}
		}
		protected void onPostEditingValue(DataSet dataset,TableColumn col){
			super.onPostEditingValue(dataset, col);
			if(col!=null&&col.cellId.equals("vno")){
				String vno=(String)col.getDataSetValueAt(dataset,-1);
				if(vno!=null){
			    // Runs both loads for copy definition 2018 in the required order, then filters the
			    // source by the chosen vno, with quotes doubled to keep it a literal.
			    field=getDestCopyfield(2018,macro);
			    values=getSrcCopyValues(2018,macro,new StringBuffer(" where vno='").append(vno.replace("'", "''")).append("'").toString());
			    setFieldValues(getDataSet());
				}
			}
		}
	}

}
