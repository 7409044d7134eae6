/*
 * Keeps stock balances in the s_balance table, per-document temporary stock in s_balance_temp and
 * contract reservations (qty_temp) in t_contractgoods up to date. It does this by building SQL
 * text and running it through the JDBC helper. showStockWindow must run first: it stores the
 * chosen year and month and the opened window's desgn, which KBRecords and CancelKBRecords then
 * read. insertBalance adds one movement row per detail line and marks that item's older rows
 * status '0', so the newest row is the current one. deleteBanlance undoes this by deleting a
 * document's rows, making the newest remaining row current again and adding the quantities back to
 * qty_temp. Text values pass through sqlText before they are placed inside quoted SQL literals.
 */
package talbevex.ERPTrade.ERPStock;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;

import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.ERPTrade.ErpDesgn;
import talbevex.ERPTrade.ErpManangeWindowX;
import talbevex.finance.erpdata.ErpdataConfig;

/**
 * Every member is static except No_qty_sum, so the fields below hold one shared state for the
 * whole application.
 */
public class StockCalculate{
	/**
	 * Window design whose first table holds the document headers; assigned in showStockWindow and
	 * read by KBRecords and CancelKBRecords.
	 */
	public static ErpDesgn desgn;
	/**
	 * Reused by CancelKBRecords through openQryData, so each call closes and re-queries the same
	 * instance.
	 */
	public static QueryDataSet opr_dataSet;
	/**
	 * Reused by KBRecords for the detail lines of each header in turn.
	 */
	public static QueryDataSet opg_dataSet;
	/**
	 * Year picked in the dialog; CancelKBRecords uses it with month to set the period it works on.
	 */
	public static int year;
	public static int month;
	public static void ContractStock(){
		
	}
	public static void SaleStock(){
		
	}
	/**
	 * 打开查询数据集
	 * 
	 * @param sqlString
	 * @param dataset
	 * @return
	 */
	public static QueryDataSet openQryData(String sqlString, DataSet dataset) {
		// A null query returns null and leaves the passed dataset untouched.
		if (sqlString == null)
			return null;
		try {
			// A new dataset is created when none is passed; an open one is closed first so that
			// the new query replaces the old one. A non-null argument must be a QueryDataSet,
			// because of the casts.
			if (dataset == null)
				dataset = new QueryDataSet();
			else if (dataset.isOpen())
				((QueryDataSet) dataset).close();
			((QueryDataSet) dataset).setQuery(new QueryDescriptor(
					ErpdataConfig.database, sqlString, null, true, 2));
			((QueryDataSet) dataset).open();
		} catch (Exception ex) {
		}
		// If setup or open throws, the dataset is still returned, possibly not opened.
		return (QueryDataSet) dataset;
	}
	/**
	 * Doubles each single quote so the value can sit inside a '...' literal, e.g. a'b becomes
	 * a''b; null stays null and is later appended as the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Returns the current calendar year, taken from the default Calendar, as a String.
	 */
	public static final Object curYear() {
		Calendar c = Calendar.getInstance();
		int yyyy = c.get(Calendar.YEAR);
		int mm = c.get(Calendar.MONTH) + 1;
		return String.valueOf(yyyy);
	}
	/**
	 * Calendar.MONTH is zero-based, hence the +1; January gives "1" with no zero padding.
	 */
	public static final Object curMonth() {
		Calendar c = Calendar.getInstance();
		int yyyy = c.get(Calendar.YEAR);
		int mm = c.get(Calendar.MONTH) + 1;
		return String.valueOf(mm);
	}
	/**
	 * 
	 * @param year
	 * @param month
	 * @param maindataset
	 * @param dataset
	 * @return
	 */
	public static BigDecimal getTempStock(int year,int month,DataSet maindataset,DataSet dataset){
		// Zero is returned when no balance row matches or any query fails.
		BigDecimal result=new BigDecimal(0);
		String gcode=sqlText(dataset.getString("gcode"));
		String standard=sqlText(dataset.getString("standard"));
		// An empty standard is treated as absent, so the queries below then drop the standard
		// filter.
		if(standard!=null&&standard.equals("")){
			standard=null;
		}
		// The header tag is appended without quotes and compared as a number against hcodeid.
		String hcodeid = maindataset.getString("tag");
		int rowCount=dataset.getRowCount();
		try {
			String sql="",sql2="",sql3="";
			if(standard==null){
			 // Sums the temporary amounts of all other documents (hcodeid<>tag) for this item and
			 // period, so the current document's own entries are left out.
			 sql=new StringBuffer("select sum(amount) from s_balance_temp where year=").append(year).append(" and month=").append(month).append(" and gcode='").append(gcode)
			 .append("' and hcodeid<>").append(hcodeid).toString();
			 sql2 = new StringBuffer("select qty from s_balance where year=").append(year).append(" and month=").append(month)
				.append(" and gcode='").append(gcode).append("'").toString();
			 // The highest tag marks the newest balance row for the item; sql2 then reads qty from
			 // that one row only.
			 sql3 = new StringBuffer("select max(tag) from s_balance where year=").append(year).append(" and month=").append(month)
				.append(" and gcode='").append(gcode).append("'").toString();
			}else{
				 sql=new StringBuffer("select sum(amount) from s_balance_temp where year=").append(year).append(" and month=").append(month).append(" and standard='").append(standard).append("' and gcode='").append(gcode)
				 .append("' and hcodeid<>").append(hcodeid).toString();
				 sql2 = new StringBuffer("select qty from s_balance where year=").append(year).append(" and month=").append(month)
					.append(" and standard='").append(standard).append("' and gcode='").append(gcode).append("'").toString();
				 sql3 = new StringBuffer("select max(tag) from s_balance where year=").append(year).append(" and month=").append(month)
					.append(" and standard='").append(standard).append("' and gcode='").append(gcode).append("'").toString();
			}
			Object tag = JDBC.loadCacheableValue1(sql3);
			BigDecimal amount =(BigDecimal) JDBC.loadCacheableValue1(sql);
			// tag is appended as returned, so a missing row gives the text null in the filter.
			BigDecimal qty =(BigDecimal) JDBC.loadCacheableValue1(new StringBuffer(sql2).append(" and tag=").append(tag).toString());
			// Example: newest qty 100 and other documents' sum -30 give 70. When qty is null the
			// result stays zero whatever the amount is.
			if(amount!=null&&qty!=null) result = qty.add(amount);
			else if(qty!=null&&amount==null) result = qty;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 
	 * @param year
	 * @param month
	 * @param type  1 或 -1，数量乘以 type 后写入临时库存
	 * @param maindataset
	 * @param dataset
	 */
	public static void addTempStock(int year,int month,int type ,DataSet maindataset,DataSet dataset){
		String sql="",sql2="";
		// Walks every detail line from the first; the caller's cursor is left past the last row.
		dataset.first();
		int rowCount=dataset.getRowCount();
		String gcode,standard,hcodeid="";
		BigDecimal amount;
		try {
			for(int i=0;i<rowCount;i++){
				gcode=sqlText(dataset.getString("gcode"));
				standard=sqlText(dataset.getString("standard"));
				amount=dataset.getBigDecimal("qty");
				hcodeid=sqlText(maindataset.getString("tag"));
				// type sets the sign of the stored amount: qty 5 with type -1 is written as -5.
				amount=amount.multiply(BigDecimal.valueOf(type));
				if(standard==null){
					standard="";
				}
				// Both branches build the same statements; the sign applied to amount above is the
				// only difference between them.
				if(type==1){			
					sql = new StringBuffer(
							"insert s_balance_temp (year, month, gcode, standard, amount,hcodeid,kczt ) values(")
							.append(year).append(",").append(month).append(",'").append(gcode)
							.append("','").append(standard).append("',").append(amount)							
							.append(",'").append(hcodeid).append("','-1')").toString();
					// The old row for this document, period and item is deleted before the insert,
					// so saving again replaces the entry instead of adding a second one.
					sql2 = new StringBuffer("delete s_balance_temp where year=").append(year).append(" and month=").append(month)
					        .append(" and hcodeid='").append(hcodeid).append("' and gcode='").append(gcode).append("'").toString();
                   if(standard!=""){
                	   sql2 = new StringBuffer(sql2).append(" and standard='").append(standard).append("'").toString();
                   }
				}else if(type==-1){					
					sql = new StringBuffer(
							"insert s_balance_temp (year, month, gcode, standard, amount,hcodeid,kczt ) values(")
							.append(year).append(",").append(month).append(",'").append(gcode)
							.append("','").append(standard).append("',").append(amount)
							.append(",'").append(hcodeid).append("','-1')").toString();
					sql2 = new StringBuffer("delete s_balance_temp where year=").append(year).append(" and month=").append(month)
					        .append(" and hcodeid='").append(hcodeid).append("' and gcode='").append(gcode).append("'").toString();
                   if(standard!=""){
                	   sql2 = new StringBuffer(sql2).append(" and standard='").append(standard).append("'").toString();
                   }
				}
				// Delete must run before insert, or the newly inserted row would be removed as
				// well.
				JDBC.executeSqlUpdate(sql2);
				JDBC.executeSqlUpdate(sql);
				dataset.next();
			}
		} catch (Exception e) {
			// An exception stops the loop; rows already written for earlier lines stay in place.
			e.printStackTrace();
		}		
		
	}
	/**
	 * 
	 * @param dataset
	 */
	public static void deleteTempStock(DataSet dataset){
		String sql="";
		// Removes every temporary row of the document across all periods; the tag is appended
		// unquoted.
		String hcodeid = dataset.getString("tag");
		sql = new StringBuffer("delete s_balance_temp where hcodeid =")
		.append(hcodeid).toString();
		try {
			JDBC.executeSqlUpdate(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 *  查询商品临时库存和库存余额
	 * @param gcode
	 * @param standard
	 * @return null
	 */
	public  static BigDecimal tempStockBalance(int year,int month,String gcode,String standard){
		gcode = sqlText(gcode);
		standard = sqlText(standard);
		// The temporary sum filters only on gcode, while the balance query below also filters on
		// standard when one is given.
		String sql = new StringBuffer("select sum(amount) from s_balance_temp where year=").append(year).append(" and month=").append(month).append(" and gcode='").append(gcode).append("'").toString();
		String sql2 = new StringBuffer("select qty from s_balance where year=").append(year).append(" and month=").append(month)
		.append(" and gcode='").append(gcode).append("'").toString();
		if (standard!=null&&!standard.equals("")) sql2 = new StringBuffer(sql2).append(" and standard ='").append(standard).append("'").toString();
		try {
            // Both query results are discarded, and the method returns null in every case.
            JDBC.sqlSelect1(sql);
            JDBC.sqlSelect1(sql2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 商品库存处理
	 * 
	 */
	public static void KBRecords() {
		// Each header row of the first design table is processed together with its detail lines in
		// t_salestockcomm.
		DataSet dataset = desgn.desgntable[0].getDataSet();
		int rowCount = dataset.getRowCount();
		int count = 0;
		int rownum = 0;
		int rc = 0;
		dataset.first();
		String no_alarm = "3,4";  //增加库存的单据类型
		String alarm1 = "1,2";  //减少库存的单据类型
		while (count < rowCount) {
			String mianid = dataset.getString("tag");
			String ctype =  dataset.getString("vtype");
			// Loads the detail lines whose tag equals the header's tag.
			opg_dataSet = openQryData(new StringBuffer(
					"select * from t_salestockcomm where tag=").append(mianid)
					.toString(), opg_dataSet);
			opg_dataSet.first();
			rownum = opg_dataSet.getRowCount();
			boolean ok = true;
			rc = 0;
			while (rc < rownum) {
				String gcode = sqlText(opg_dataSet.getString("gcode"));
				String standard = sqlText(opg_dataSet.getString("standard"));
				BigDecimal qty = opg_dataSet.getBigDecimal("qty");
				String sql = "";
				//入库 增加余额
				if(no_alarm.indexOf(ctype)>=0){
				   // Only status '1' rows are changed, which is the current row per item. rkqty is
				   // set to this line's qty rather than added to it.
				   sql = new StringBuffer(
							"update s_balance set qty=qty+").append(qty).append(",")
							.append("rkqty=").append(qty).append(" where gcode='")
							.append(gcode).append("' and status='1'").toString();
				}
			  //出库 减少余额
			  if(alarm1.indexOf(ctype)>=0){
					sql = new StringBuffer(
							"update s_balance set qty=qty-").append(qty).append(",")
							.append("ckqty=").append(qty).append(" where gcode='")
							.append(gcode).append("' and status='1'").toString();
			   }
			  try {			  
		      // The standard filter is appended to whichever statement was built.
		      if(standard != null && !standard.equals("")){
			  sql = new StringBuffer(sql)
					.append(" and standard='").append(standard).append("'").toString();
		      }
		      // A vtype in neither list leaves sql empty; the line is skipped and the header will
		      // not be flagged.
		      if(sql.equals("")){
			  ok = false;
		      }else{
		      JDBC.executeSqlUpdate(sql);
		      }
			  } catch (Exception e) {
			  ok = false;
			  e.printStackTrace();
			  }
			rc++;
	        opg_dataSet.next();
		}
			// kczts becomes "1" only when every line updated without error and the header has at
			// least one line.
			if(ok && rownum > 0){
			  dataset.setString("kczts", "1");
			}
			count++;
			dataset.next();
		}
		 // All flag changes are written back in a single save after the last header.
		 dataset.saveChanges();
	}
	/**
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static  String ymd(int year,int month){
		// Month 13 wraps to January of the next year; 12 is subtracted only once, so months up to
		// 24 are handled.
		if(month > 12){
			year++;
			month -= 12;
		}
		String y = String.valueOf(year);
		String m = String.valueOf(month);
		String d = "01";
		// Pads the month to two digits, giving year-MM-01 text.
		if(m.length() < 2) m = new StringBuffer("0").append(m).toString();
		return new StringBuffer(y).append("-").append(m).append("-").append(d).toString();
	}
//取消
	public static void CancelKBRecords() {
		DataSet dataset = desgn.desgntable[0].getDataSet();
		try {
			// Selects the headers whose edate lies in [first day of month, first day of next
			// month); ymd handles the December-to-January step.
			opr_dataSet = openQryData(new StringBuffer(
					"select * from t_salestock WHERE (edate >= '").append(
					ymd(year, month)).append("') AND (edate < '").append(
					ymd(year, month+1)).append("')").toString(), opr_dataSet);
			int count = opr_dataSet.getRowCount();
			int rc = 0;
			opr_dataSet.first();
			while (rc < count) {
				// Every header in the period is flagged -1.
				opr_dataSet.setString("kczts", "-1");
				opr_dataSet.next();
				rc++;
			}
			// Removes all balance rows of the selected period.
			String sql = new StringBuffer(
							"delete s_balance where year=").append(year).append(" and month=")
							.append(month).toString();
			JDBC.executeSqlUpdate(sql);
			// The flags are saved after the delete; refresh then reloads the window's header
			// dataset so that it shows them.
			opr_dataSet.saveChanges();
			dataset.refresh();
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	public static DataSet showStockWindow(String windowName) {
		try {
			// year and month are read from the dialog once showDlg returns.
			YMDialog dlg = new YMDialog();
			dlg.showDlg();
			// The YMD1 and YMD2 macros bound the chosen month as [first day, first day of next
			// month).
			ErpManangeWindowX.macro.put("YMD1".toUpperCase(),String.valueOf(ymd(dlg.year,dlg.month)));
			ErpManangeWindowX.macro.put("YMD2".toUpperCase(),String.valueOf(ymd(dlg.year,dlg.month+1)));
			year = dlg.year;
			month = dlg.month;
			//检查余额表的 年和月 是否就是选择的 年和月 
			try{
			// Finds the latest period in s_balance, which is the highest month within the highest
			// year.
			Object obj[] = JDBC.sqlSelect2("select max(year),max(month) from s_balance where year=(select max(year) from s_balance)");
			// If the chosen period differs from the latest one, an error is shown and null is
			// returned before the window opens, so desgn keeps its previous value.
			if(year != Integer.valueOf(String.valueOf(obj[0])).intValue()){
				Message.showErrorDialog(new StringBuffer("只操作(").append(obj[0]).append("-").append(obj[1]).append(")的库存").toString());
				return null;
			}
			if(month != Integer.valueOf(String.valueOf(obj[1])).intValue()){
				Message.showErrorDialog(new StringBuffer("只操作(").append(obj[0]).append("-").append(obj[1]).append(")的库存").toString());
				return null;
			}
		    }catch(Exception e){ }			
    	ErpManangeWindowX.showErpManangeWindow(windowName);
    	// Captured here so that KBRecords and CancelKBRecords act on this window's data.
    	desgn = ErpManangeWindowX.erpManangeWindow.getDesgn();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
			// null is returned in all cases; callers get no dataset from this method.
			return null;
	}
	
	/**
	 * qty_status=-1 的商品数量合计
	 * @param gcode
	 * @param standard
	 * @return
	 */
	public BigDecimal No_qty_sum(String gcode,String standard){
		try {
			// The standard filter is always applied; a null standard is appended as the text null.
			Object no_qty = JDBC.loadCacheableValue1(new StringBuffer(
					"select sum(qty) from t_salestockcomm where gcode ='").append(sqlText(gcode)).append("'")
					.append(" and standard='").append(sqlText(standard)).append("'and qty_status=-1").toString());
			if (no_qty != null)
				return (BigDecimal)no_qty;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		// Zero when no matching line exists or the query fails.
		return BigDecimal.valueOf(0l);
	}
    /**
     * 库存余额减去合同暂占数量
     * @return
     */
	public static BigDecimal tempStock(ErpDesgn desgn) {
		try {
			// Uses the current row of the second design table, the detail line being edited.
			DataSet subdataset = desgn.desgntable[1].getDataSet();
			String code = sqlText(subdataset.getString("gcode"));
			String standard = sqlText(subdataset.getString("standard"));
			String sql = "", sql2 = "";
			if (standard != null && !standard.equals("")) {
				// Totals qty over all periods of s_balance for the item, against the reserved
				// qty_temp of contracts with qty_status '1'.
				sql = new StringBuffer("select sum(qty) from s_balance where gcode='").append(code).append("' and standard='").append(standard).append("'").toString();
				
				sql2 = new StringBuffer("select sum(qty_temp) from t_contractgoods where gcode='").append(code)
				        .append("' and standard='").append(standard).append("' and qty_status='1'").toString();
			} else {
				sql = new StringBuffer("select sum(qty) from s_balance where gcode='").append(code).append("'").toString();
				
				sql2 = new StringBuffer("select sum(qty_temp) from t_contractgoods where gcode='").append(code)
                .append("' and qty_status='1'").toString();
			}			
			Object qty = JDBC.sqlSelect1(sql);
			Object sum_temp_qty = JDBC.sqlSelect1(sql2);
			BigDecimal b1=BigDecimal.valueOf(0l),b2=BigDecimal.valueOf(0l);			
			if(qty!=null){
				b1 = (BigDecimal) qty;
			}			
			if(sum_temp_qty!=null){
				b2 = (BigDecimal) sum_temp_qty;
			}				
			// Example: balance 50 and reserved 20 give 30; 20 and 50 give 0, so the result is
			// never negative.
			if(b1.doubleValue()>b2.doubleValue()){
				return b1.subtract(b2);
			}
		} catch (Exception ee) {
			ee.printStackTrace();			
		}
		return BigDecimal.valueOf(0l);
	}
	/**
	 *  更新合同暂占数量并写入库存记录
	 * @param desgn
	 * @param eg
	 */
	public static void enterStock(ErpDesgn desgn,int eg){
		DataSet maindataset = desgn.desgntable[0].getDataSet();
		DataSet subdataset = desgn.desgntable[1].getDataSet();
		String hcode = maindataset.getString("hcode");
		try {
			// Each detail line first lowers its contract reservation; the movement rows are
			// written after all lines are done, so reductions already made stay if insertBalance
			// fails.
			subdataset.first();
			do {				
				String code = subdataset.getString("gcode");
				String standard = subdataset.getString("standard");
				BigDecimal qty = subdataset.getBigDecimal("qty");
				// The header's hcode is applied to every line.
				updateContract(hcode, code, standard, qty);
			} while (subdataset.next());
			insertBalance(desgn, eg);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}	
	/**
	 * 减少合同暂占数量
	 * @param hcode
	 * @param gcode
	 * @param standard
	 * @param qty
	 */
	public static void updateContract(String hcode,String gcode,String standard,BigDecimal qty){
		hcode = sqlText(hcode);
		gcode = sqlText(gcode);
		standard = sqlText(standard);
		try {
			String sql="";			
			if(standard!=null&&!standard.equals("")){
				// qty is subtracted from qty_temp; deleteBanlance adds the same amount back.
				sql = new StringBuffer("update t_contractgoods set qty_temp=qty_temp-").append(qty)
				.append(" where hcode='").append(hcode).append("' and gcode='").append(gcode)
				.append("' and standard='").append(standard).append("'").toString();
			}else{
				sql = new StringBuffer("update t_contractgoods set qty_temp=qty_temp-").append(qty)
				.append(" where hcode='").append(hcode).append("' and gcode='").append(gcode)
				.append("'").toString();
			}
			JDBC.executeSqlUpdate(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	/**
	 * Expects text that starts with year-month; Timestamp text is yyyy-mm-dd hh:mm:ss, so part 0
	 * is the year.
	 */
	public static int getYear(String date) {
		String str[] = Utilities.splitString(date, '-');
		return Integer.valueOf(str[0]).intValue();
	}

	public static int getMonth(String date) {
		String str[] = Utilities.splitString(date, '-');
		// Leading zeros parse away, e.g. "05" gives 5.
		return Integer.valueOf(str[1]).intValue();
	}

	/**
	 * 写入库存余额记录
	 * @param desgn
	 * @param eg
	 */
	public static void insertBalance(ErpDesgn desgn,int eg ) {
		try {
			DataSet mainDataSet = desgn.desgntable[0].getDataSet();
			Timestamp edate = mainDataSet.getTimestamp("tdate");
			// The period of the movement rows comes from the header's tdate.
			int year = getYear(String.valueOf(edate));
			int month = getMonth(String.valueOf(edate));
			String vno = sqlText(mainDataSet.getString("vno"));
			String bcode = sqlText(mainDataSet.getString("bcode"));
			String ccode = sqlText(mainDataSet.getString("ccode"));
			String hcode = sqlText(mainDataSet.getString("hcode"));
			String tcode = sqlText(mainDataSet.getString("tcode"));
			String temp_scode = sqlText(mainDataSet.getString("scode"));
			final String scode = (temp_scode==null)?"":temp_scode;
			DataSet subDataSet = desgn.desgntable[1].getDataSet();
			subDataSet.first();
			String fcode="";
			do {
				String gcode = sqlText(subDataSet.getString("gcode"));
				String standard = sqlText(subDataSet.getString("standard"));
				BigDecimal ckqty = subDataSet.getBigDecimal("qty");
				BigDecimal rgsum = subDataSet.getBigDecimal("rgsum");
				BigDecimal gsum = subDataSet.getBigDecimal("gsum");
				String qtyunit=sqlText(subDataSet.getString("qtyunit"));
				 // A blank currency code defaults to CNY.
				 fcode = sqlText(desgn.desgntable[0].getDataSet().getString("fcode"));
				if(fcode==null || fcode.equals(""))  fcode="CNY";
				/**
				 * 生成商品的出入库记录
				 */				
				String sql = "",sql2="",sql3="";
				if (standard != null && !standard.equals("")) {
					sql = new StringBuffer("select max(tag) from s_balance where gcode='").append(gcode).append("' and standard='")
							.append(standard).append("'").toString();
					// sql2 marks all existing rows of the item as status '0', so the row inserted
					// next becomes the only status '1' row.
					sql2 = new StringBuffer("update  s_balance set status='0' where gcode='").append(gcode).append("' and standard='")
							.append(standard).append("'").toString();
					// sql3 reads the unit price of positive-qty rows that have the same tcode.
					sql3 = new StringBuffer("select unitprice from s_balance where gcode='").append(gcode)
					.append("' and tcode='").append(tcode).append("' and standard='").append(standard).append("' and qty>0").toString();
				} else {
					sql = new StringBuffer("select max(tag) from s_balance where gcode='").append(
							gcode).append("'").toString();
					sql2 = new StringBuffer("update  s_balance set status='0' where gcode='").append(gcode)
					.append("'").toString();
					sql3 = new StringBuffer("select unitprice from s_balance where gcode='").append(gcode)
					.append("' and tcode='").append(tcode).append("' and qty>0").toString();
				}
				int tag = JDBC.sqlSelectInt(sql);
				BigDecimal qty = (BigDecimal) JDBC
						.sqlSelect1(new StringBuffer(
								"select qty from s_balance where tag=").append(tag)
								.toString());
				if (qty == null)
					qty = new BigDecimal(0.00);
				// The new row gets the highest tag in the whole table plus one.
				int tag1 = JDBC
						.sqlSelectInt("select max(tag) from s_balance");
				if (standard == null)
					standard = "";
				String sql1 = "";
				// Outflow: the line is valued at the average inbound price, sum(rmb)/sum(rkqty).
				// Example: 300 over 30 gives 10, so 4 units give ckrmb 40, rmb -40 and qty -4.
				if (eg == -1) {
					BigDecimal price = new BigDecimal(0.00);
					if (standard != null && !standard.equals("")) {
						price = (BigDecimal) JDBC
								.sqlSelect1(new StringBuffer(
										"SELECT sum(rmb)/sum(rkqty) FROM s_balance where (rkqty is not null) and(gcode='")
										.append(gcode).append("') and (standard='").append(
												standard).append("')").toString());
					} else {
						price = (BigDecimal) JDBC
								.sqlSelect1(new StringBuffer(
										"SELECT sum(rmb)/sum(rkqty) FROM s_balance where (rkqty is not null) and(gcode='")
										.append(gcode).append("') and ((standard='')or standard is null)").toString());
					}
					// With no inbound history, a dialog is shown and the method returns; rows
					// already written for earlier lines remain, and later lines are not processed.
					if (price == null) {
						Message.showErrorDialog("注意","库中无商品");
						return;
					}
					  rgsum = price.multiply(ckqty);
					BigDecimal ckrmb = price.multiply(ckqty);
					sql1 = new StringBuffer(
							"insert into s_balance (tag,year,month,gcode,standard,qty,ckqty,ckrmb,"
							+ "vno,status,bcode,ccode,hcode,rmb,tcode,fcode,qtyunit) values(").append(tag1+ 1)
							   .append(",").append(year).append(",").append(month).append(",'")
							   .append(gcode).append("','").append(standard).append("',-")
							   .append(ckqty).append(",").append(ckqty).append(",")
							   .append(ckrmb).append(",'").append(vno).append("','1'")
							   .append(",'").append(bcode).append("','").append(ccode).append("','")
							   .append(hcode).append("',-").append(rgsum).append(",'").append(tcode)
							   .append("','").append(fcode).append("','").append(qtyunit).append("')").toString();				
				}else if(eg == -2){  //出库金额按同一 tcode 的入库单价计算
					BigDecimal price = new BigDecimal(0.00);
					if (standard != null && !standard.equals("")) {
						price = (BigDecimal) JDBC.sqlSelect1(new StringBuffer("SELECT sum(rmb)/sum(rkqty) FROM s_balance where (rkqty is not null) and(gcode='").
						append(gcode).append("') and (standard='").append(standard).append("')").toString());
					} else {
						price = (BigDecimal) JDBC.sqlSelect1(new StringBuffer("SELECT sum(rmb)/sum(rkqty) FROM s_balance where (rkqty is not null) and(gcode='").
						append(gcode).append("') and ((standard='')or standard is null)").toString());						
					}
					if (price == null) {
						Message.showErrorDialog("注意","库中无商品");
						return;
					}
					rgsum = price.multiply(ckqty);
					price = (BigDecimal)JDBC.sqlSelect1(sql3);
					if (price == null) {
						Message.showErrorDialog("注意","这笔业务的商品还没有入库");
						return;
					}
					
					BigDecimal ckrmb = price.multiply(ckqty);
					sql1 = new StringBuffer("insert into s_balance (tag,year,month,gcode,standard,qty,ckqty,ckrmb,"
							+ "vno,status,bcode,ccode,hcode,rmb,tcode,fcode,qtyunit) values(").append(tag1+ 1)
							   .append(",").append(year).append(",").append(month).append(",'")
							   .append(gcode).append("','").append(standard).append("',-")
							   .append(ckqty).append(",").append(ckqty).append(",")
							   .append(ckrmb).append(",'").append(vno).append("','1'")
							   .append(",'").append(bcode).append("','").append(ccode).append("','")
							   .append(hcode).append("',-").append(rgsum).append(",'").append(tcode)
							   .append("','").append(fcode).append("','").append(qtyunit).append("')").toString();										
				}else {  //入库
					// Inbound: qty and rkqty take the line qty, rkrmb takes gsum, and unitprice is
					// rgsum/qty rounded down to rgsum's scale, e.g. 100.00/3 gives 33.33. A zero
					// qty throws and ends the loop. Any eg other than -1, -2 or 1 leaves sql1
					// empty.
					if (eg == 1) {
						sql1 = new StringBuffer(
								"insert into s_balance (tag,year,month,gcode,standard,qty,rkqty,rkrmb,"
								+ "vno,status,bcode,ccode,tcode,hcode,rmb,unitprice,fcode,qtyunit,scode) values(").append(tag1+ 1).append(",").append(year)
								.append(",").append(month).append(",'").append(gcode)
								.append("','").append(standard).append("',").append(ckqty)
								.append(",").append(ckqty).append(",").append(gsum).append(",'")
								.append(vno).append("','1'").append(",'").append(bcode)
								.append("','").append(ccode).append("','").append(tcode)
								.append("','").append(hcode).append("',").append(rgsum)
								.append(",").append(rgsum.divide(ckqty,BigDecimal.ROUND_DOWN)) 
								.append(",'").append(fcode).append("','").append(qtyunit).append("','").append(scode).append("')").toString();
					}
				}
				// Status is reset before the insert so the new row is not demoted with the older
				// ones.
				JDBC.executeSqlUpdate(sql2);
				JDBC.executeSqlUpdate(sql1);
			} while (subDataSet.next());			
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		
	}
	/**
	 * 删除单据对应的库存记录，恢复合同暂占数量
	 */
	public static void deleteBanlance(ErpDesgn desgn){
		  try {
		    DataSet mainDataSet = desgn.desgntable[0].getDataSet();
		    Timestamp edate = mainDataSet.getTimestamp("edate");
		    String vno = sqlText(mainDataSet.getString("vno"));
		    String vtype = mainDataSet.getString("vtype");
		    DataSet subDataSet = desgn.desgntable[1].getDataSet();			
			int tag = 0;
			String sql ="",sqlc="";	
			// All rows of the document are deleted first, so the max(tag) lookup below finds the
			// newest remaining row.
			sql = new StringBuffer("delete s_balance where vno='").append(vno).append("'").toString();
			JDBC.executeSqlUpdate(sql);
			subDataSet.first();
		   do{
			   String gcode = sqlText(subDataSet.getString("gcode"));
			   String hcode = sqlText(subDataSet.getString("hcode"));
			   String standard = sqlText(subDataSet.getString("standard"));
			   BigDecimal ckqty = subDataSet.getBigDecimal("qty");
			    			    
			    if (standard != null && !standard.equals("")) {
                   sql = new StringBuffer("select max(tag) from s_balance where gcode='").append(gcode).append("' and standard='")
                           .append(standard).append("'").toString();
                   // Adds the line qty back to qty_temp, matching by the detail line's hcode.
                   sqlc = new StringBuffer("update t_contractgoods set qty_temp=qty_temp+").append(ckqty)
                           .append(" where hcode='").append(hcode).append("' and gcode='").append(gcode)
                           .append("' and standard='").append(standard).append("'").toString();
			    } else {
				   sql = new StringBuffer("select max(tag) from s_balance where gcode='").append(
						gcode).append("'").toString();
				   sqlc = new StringBuffer("update t_contractgoods set qty_temp=qty_temp+").append(ckqty)
                   .append(" where hcode='").append(hcode).append("' and gcode='").append(gcode)
                   .append("'").toString();
			    }
			    tag = JDBC.sqlSelectInt(sql);
			    // That row becomes status '1' again and is the current row for KBRecords updates.
			    sql = new StringBuffer("update s_balance set status='1' where tag=").append(tag).toString();
			    JDBC.executeSqlUpdate(sql);
			    JDBC.executeSqlUpdate(sqlc);	
		   
		   }while(subDataSet.next());
		  }catch(Exception e){
			  e.printStackTrace();
		  }
	}
}
