/*
 * Rebuilds the businessbalance rows for one project, contract or document from its budgetitem
 * rows, then opens the grid described by datawin 13900, filtered to those rows.
 * showErpProfitTotalWindow calls CopyValues, which first deletes the rows matched by getTYPE. It
 * then finds the columns both tables define with getsamefield and reads those columns from the
 * budgetitem rows matched by getTYPEX. Finally it writes one businessbalance record per source
 * row, adding the type column that setMacro sets. The same getTYPE clause becomes the window's
 * FILTER. setMacro also stores the macro table in the static macrox, with the quoted type code
 * under 预算项主码 for ProfitTable.total.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;

import java.util.Hashtable;

import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;

public class ErpProfitTotal {
  /**
   * Rows of (fldname, fldtype); column j of each budgetitem row is stored under samefiled[j][0],
   * which relies on the select list following the same order.
   */
  public Object samefiled[][];
  /**
   * Only grows with each getsamefield call; showErpProfitTotalWindow uses a new instance for every
   * run.
   */
  public String samefieldname ="";//相同的字段
  public Hashtable samefieldValue =new Hashtable();
  /**
   * Holds the macro table from the latest setMacro call, read by ProfitTable.total.
   */
  public static Hashtable macrox =new Hashtable();
  public static class ProfitTable extends GridTable{
	  /**
	   * Loads pfticode, acode and acode2 from profititem for the type code in 预算项主码, and compares
	   * each row's item with pfticode.
	   */
	  public void total(){
		  try{
			  DataSet dataset =getDataSet();
			  int count =dataset.getRowCount();
			  String type =(String) ErpProfitTotal.macrox.get("预算项主码");
			  // 预算项主码 was already quoted and escaped by setMacro, so it is appended as it is.
			  Object[][] value =JDBC.loadCacheableValues(new StringBuffer()
			  .append("select pfticode,acode,acode2 from profititem where code =")
			  .append(type).toString());
			  for(int i =0;i<count;i++ ){
				   String item =dataset.getString("item");
				   for(int j =0;j<value.length;j++){
					   if(item.equals(value[j][0])){

					   }   
				   }
			  }
		  }catch(Exception e){
			  e.printStackTrace();
		  }
	  }
  }
  /**
   * The self-join on flddef keeps the source table's field names that the other table also
   * defines, except tag, dtag and ddtag; the ids go in unquoted, so they must be numeric text.
   * With fields acode and rmb, samefieldname becomes "acode,rmb".
   */
  public Object[][]getsamefield(String ordtableid,String srctableid){
	  try {
		      String sql =new StringBuffer().append("SELECT flddef.fldname, flddef.fldtype FROM  ")
				.append("flddef INNER JOIN  flddef a ON flddef.fldname = a.fldname AND a.tblid = ")
				.append(String.valueOf(ordtableid))
				.append(" WHERE (flddef.tblid = ").append(String.valueOf(srctableid))
				.append(") and flddef.fldname not in('tag','dtag','ddtag') ").toString();
				Object obj[][] =JDBC.loadCacheableValues(sql);
				if(obj ==null)
				  return null;
				for(int i =0;i<obj.length;i++){
					if(i ==0)
					    samefieldname +=obj[i][0];			 
					else 
				      samefieldname +=","+ obj[i][0];
			   }
				return obj;
		} catch (Exception e) {			
			e.printStackTrace();
			return null;
		}
  }
  /**
   * Looks up a table name by numeric id in tbldef; the id is appended without quotes.
   */
  public String getTablename(String tableid)throws Exception{
	  return JDBC.loadCacheableString(new StringBuffer().append("select tblname from tbldef where tblid=").append(tableid).toString());
  }
  public String getTableid(String tablename)throws Exception{
	  return JDBC.loadCacheableString(new StringBuffer().append("select tblid from tbldef where tblname='")
			   .append(escapeLiteral(tablename)).append("'").toString());
  }
  private static String escapeLiteral(Object value){
	  return String.valueOf(value).replace("'", "''");
  }
  /**
   * Builds the WHERE clause for the current record: hcode for a contract, vno for a document, and
   * hostid in both cases; for a project, its own rows (tcode, no hcode) and hostid from 主表ID, the
   * project's tag. Any other TYPE gives null. A missing TYPE throws.
   */
  public String getTYPE(Hashtable macro){
	  Object type = macro.get("TYPE");
	  // E.g. TYPE 合同, selcode H01 and 主表编号 55 give "hcode ='H01' and hostid ='55'"; a null TYPE
	  // throws at equals.
	  if(type.equals("项目"))
		  return new StringBuffer().append("tcode ='").append(escapeLiteral(macro.get("selcode")))
		  .append("' and hcode is null and hostid ='").append(escapeLiteral(macro.get("主表ID"))).append("'").toString();
	  else if(type.equals("合同"))
		  return new StringBuffer().append("hcode ='").append(escapeLiteral(macro.get("selcode")))
		  .append("' and hostid ='").append(escapeLiteral(macro.get("主表编号"))).append("'").toString();
	  else if(type.equals("单据"))
		  return new StringBuffer().append("vno ='").append(escapeLiteral(macro.get("selcode")))
		  .append("' and hostid ='").append(escapeLiteral(macro.get("主表编号"))).append("'").toString();
	  return null;
  }
  /**
   * Like getTYPE but without hostid; a contract matches only budget rows that have no vno, a
   * project only those that have no hcode.
   */
  public String getTYPEX(Hashtable macro){
	  // E.g. TYPE 合同 and selcode H01 give "hcode ='H01' and vno is null ".
	  Object type = macro.get("TYPE");
	  if(type.equals("项目"))
		  return new StringBuffer().append("tcode ='").append(escapeLiteral(macro.get("selcode")))
		  .append("' and hcode is null ").toString();
	  else if(type.equals("合同"))
		  return new StringBuffer().append("hcode ='").append(escapeLiteral(macro.get("selcode")))
		  .append("' and vno is null ").toString();
	  else if(type.equals("单据"))
		  return new StringBuffer().append("vno ='").append(escapeLiteral(macro.get("selcode"))).append("'").toString();
	  return null;
  }
  public String temptype ="";//编码类型字段名
  public String tempvalue =""; //编码类型的值
  /**
   * Reads the selected record's type code from t_budget, t_contract or t_salestock and stores it
   * already quoted, e.g. A'B becomes 'A''B'. temptype names the businessbalance column that gets
   * the code; a project leaves both fields empty. Any other TYPE changes neither the fields nor
   * 预算项主码.
   */
  public void setMacro(Hashtable macro)throws Exception{
	  macrox =macro;
	  Object type =macro.get("TYPE");
	  if(type.equals("项目")){
	     String ttype =JDBC.loadCacheableString(new StringBuffer()
	     .append("select ttype from t_budget where tcode ='")
	     .append(escapeLiteral(macro.get("selcode"))).append("'").toString());
	     macro.put("预算项主码", new StringBuffer().append("'").append(escapeLiteral(ttype)).append("'").toString());
	     temptype ="";
	     tempvalue ="";
	  }
	  else if(type.equals("合同")){
		  String htype =JDBC.loadCacheableString(new StringBuffer()
		  .append("select htype from t_contract where hcode ='").append(escapeLiteral(macro.get("selcode"))).append("'")
		  .toString());
		  macro.put("预算项主码", new StringBuffer().append("'").append(escapeLiteral(htype)).append("'").toString());
		  temptype ="htype";
		  tempvalue =htype;
	  }else if(type.equals("单据")){
		  String vtype =JDBC.loadCacheableString(new StringBuffer().append("select vtype from t_salestock where vno ='")
		  .append(escapeLiteral(macro.get("selcode"))).append("'").toString());
		  macro.put("预算项主码", new StringBuffer().append("'").append(escapeLiteral(vtype)).append("'").toString());
		  temptype ="vtype";
		  tempvalue =vtype;
	  }
  }
  public void CopyValues(Hashtable macro) throws Exception{
		  // Deleting the matched rows first means that running it again replaces the rows instead
		  // of adding more.
		  String wherex =getTYPE(macro);
		  String sql =new StringBuffer().append("delete from businessbalance where ").append(wherex).toString();
		  JDBC.executeSqlUpdate(sql);	    
 	      samefiled =getsamefield(getTableid("businessbalance"),getTableid("budgetitem"));	     
 	     String where =getTYPEX(macro);
 	     
 	     // The select list is samefieldname, so each row's columns line up with samefiled.
 	     Object srcobj[][] =JDBC.loadCacheableValues(new StringBuffer().append("select ").append(samefieldname)
 	      .append(" from budgetitem where ").append(where).toString());
 	     JdbcUpdateRecord jdbcupdaterecord =new JdbcUpdateRecord("businessbalance");
 	     try{
 		     // Called after the read but before writing, so temptype and tempvalue are set when
 		     // the loop starts; exceptions in this block are printed, and the writer is closed in
 		     // finally.
 		     setMacro(macro);
		     jdbcupdaterecord.initJdbcStatement(2);
			 for (int i =0;i<srcobj.length;i++)
			 {
				 // Cleared for every row so that values from the previous row cannot carry over;
				 // null columns are left out of the record.
				 samefieldValue.clear();
				 samefieldValue.put(temptype, tempvalue);
				 for(int j=0;j<srcobj[i].length;j++){
					if(srcobj[i][j] !=null)
					 samefieldValue.put(samefiled[j][0], srcobj[i][j]);
				 }
					jdbcupdaterecord.updateRecordcopy(samefieldValue,null, true, 2);				
			}  		
 	      }catch(Exception e){    			
 		    e.printStackTrace();			
 	      }finally{    			
 		     jdbcupdaterecord.close();    			
 	      }
  }
  /**
   * Reads script text with id 1390, using the large-text read when currentDatabaseType is 4. A
   * String is used as is, byte[] is decoded with the platform charset and null becomes empty. The
   * text is parsed into a Tac and registered on the table.
   */
  public static void loadTAC(Table table)
  {
      try
      {
          Tac tac;
          tac = new Tac();
          String sql = "select deftext from datatabletext where datatableid=1390";         
          String s1 = " ";
          Object obj=JDBC.currentDatabaseType!=4?JDBC.sqlSelect1(sql):JDBC.sqlSelectLargeText(null,sql);
          if(obj==null||obj instanceof String)
        	   s1=(String)obj;
          if(obj instanceof byte[])
        	  s1=new String((byte[])obj);   
          s1=s1==null?"":s1;
          tac.yaccParse(s1);
          table.registerInterposeTac(tac);
      }
      catch(Exception exception)
      {
          exception.printStackTrace();
      }
  }
  /**
   * Exceptions raised inside are discarded without being printed. The first designed table is
   * refreshed after the window is built, so it shows the rows just written.
   */
  public static void showWindow(Hashtable macro) throws Exception{
	try{
		ErpDesgn desgn =new ErpDesgn();
		desgn.macro =macro;
		String descx =JDBC.sqlSelectString("select dwdesc from datawin where dwid ='13900'");			
		desgn.analyzeDesgn(descx, -1, new DataWindow());
		desgn.desgntable[0].refresh();
	} catch(Exception e){}
  }
  public static void showErpProfitTotalWindow(Hashtable macro){
	  try{
		  ErpProfitTotal profit =new ErpProfitTotal();
		  profit.CopyValues(macro);
		  // The filter is the same clause the delete used, so the grid shows exactly the rows
		  // CopyValues rebuilt.
		  macro.put("FILTER",profit.getTYPE(macro));
		  showWindow(macro);
	  }catch(Exception e){
		  e.printStackTrace();
	  }
  }
 
}
