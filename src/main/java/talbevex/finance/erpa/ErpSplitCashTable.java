/*
 * Lets a user split the amounts of ivoucher rows for a chosen year and month into cash-category
 * rows stored in jvoucher, keyed by the ivoucher row's id. The rows offered are those whose rcode
 * is '000' or a code that has a split rule. splitCash opens a two-pane editor: moving through the
 * ivoucher grid writes the row id into a shared ParameterRow and refreshes the jvoucher query. The
 * jvoucher grid refuses to save, and so to let the user leave the row, until its total equals the
 * source amount. splitCashAuto splits rows by the ratio rules that getSplitCashRCode reads from
 * the shared rcode table, and setSplitCashRule edits vouacodefld rows of vftype 2.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.AggDescriptor;
import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ParameterRow;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.SumAggOperator;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Vector;

import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;

import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

public class ErpSplitCashTable {


	/**
	 * Grid over the ivoucher query: each row change copies the row's id into the shared vid
	 * parameter so the cash grid shows that row's splits, and the "viewdetail" command opens the
	 * matching hvoucher entry.
	 */
	private static class VoucherTable extends melrarix.table.GridTable
		implements melrarix.table.TableCellDataAccess{

		ParameterRow row;
		CashTable cashTable;
		int year;
		int month;
		/**
		 * Database type 4 keys rows by ROWID, which splitCash selects explicitly for that type;
		 * every other type uses the id column.
		 */
		String idName = JDBC.currentDatabaseType!=4 ? "id" : "ROWID";

		private Variant variant = new Variant();

		public void actionPerformed(java.awt.event.ActionEvent e){
			super.actionPerformed(e);
			if(e.getActionCommand().equals("viewdetail")){
				try{
					// With no rows or no current row there is nothing to look up, so the command
					// is ignored.
					if(dataSet.getRowCount()<=0
						|| dataSet.getRow()<0) return;
					dataSet.getVariant("vtype",variant);
					int vtype = variant.getAsInt();
					dataSet.getVariant("vno",variant);
					int vno = variant.getAsInt();
					// The hvoucher row is found by the grid's year and month plus the current
					// row's vtype and vno.
					String sql = "select * from hvoucher where year="+year
						+" and month="+month+" and vtype="+vtype+" and vno="+vno;
					ErpVoucher.createVoucherWindow(4,sql);
				}catch(Exception ex){
					ex.printStackTrace(Message.out);
				}
			}
		}

		/**
		 * Leaving the current row needs both the base check and a successful save of pending split
		 * edits; since the cash grid's save runs isEqual, an unbalanced split keeps the user on
		 * this row.
		 */
		protected boolean dataSetNavigateAble() {
			if(super.dataSetNavigateAble()
				&& cashTable.trySaveChanges())
				return true;
			return false;
		}

		/**
		 * Makes cashTable.initial() run only once, after its data set has first been refreshed
		 * with a real vid.
		 */
		private boolean cTableInit = false;

		private void rowNavigated(boolean ctrlIsDown){
			if(vouInfoPane!=null) vouInfoPane.addText();
			try{
				// On database type 3 an empty result has no current row to read, so vid is set to
				// 0 instead.
				if(JDBC.currentDatabaseType==3
					&&dataSet.getRowCount() <=0){
					row.setBigDecimal("vid" , new java.math.BigDecimal(0));
				}
				else{
					dataSet.getVariant(idName,variant);
					row.setVariant("vid",variant);
				}
				// Refreshing re-runs the jvoucher query with the new vid, and the column default
				// makes rows the user inserts carry this row's id.
				cashTable.getDataSet().refresh();
				cashTable.getDataSet()
					.getColumn("vid").setDefaultValue(variant);
				if(!cTableInit){
					cashTable.initial();
					cTableInit = true;
				}
			}catch(Exception ex){
				ex.printStackTrace(Message.out);
			}
		}

		/**
		 * Ensures the first moveEditor call syncs the cash grid once, even before any navigation
		 * event; it shares its name with the method above.
		 */
		private boolean rowNavigated;

		protected void moveEditor() {
			super.moveEditor();
			if(!rowNavigated){
				rowNavigated(false);
				rowNavigated = true;
			}
		}

		protected void onRowNavigated(boolean ctrlIsDown){
			super.onRowNavigated(ctrlIsDown);
			rowNavigated(ctrlIsDown);
		}

		/**
		 * For the svno column builds the text "vtype-vno", e.g. vtype 2 and vno 15 give "2-15"; a
		 * negative row means the current row, and a null vtype yields a null cell. Other columns
		 * are left unchanged and true is still returned.
		 */
		public boolean getTableCellData(DataSet dataSet, int row,
			 TableColumn column, Variant variant) throws DataSetException {
			if(column.cellId.equals("svno")){
				if(row < 0)
					dataSet.getVariant("vtype",this.variant);
				else
					dataSet.getVariant("vtype",row,this.variant);
				if(this.variant.isNull()){
					variant.setAssignedNull();
					return true;
				}
				int vtype = this.variant.getAsInt();
				if(row < 0)
					dataSet.getVariant("vno",this.variant);
				else
				dataSet.getVariant("vno",row,this.variant);
				variant.setString(
					new StringBuffer().append(vtype)
					.append('-').append(this.variant.getAsInt()).toString());
			}
			return true;
		}

		/**
		 * Edits to the computed svno column are accepted and discarded.
		 */
		public boolean setTableCellData(DataSet dataSet,
			TableColumn column,Variant variant) throws DataSetException {
			return true;
		}

		ErpVouInfoPane vouInfoPane;

		public VoucherTable(int year,int month){
			super();
			this.year = year;
			this.month = month;
			setAcceptActionCommands(new String[]{"viewdetail"});
		}
	}

	/**
	 * Grid for the jvoucher split rows of the current ivoucher row; it also acts as the row filter
	 * for the rcode picker list.
	 */
	private static class CashTable extends melrarix.table.GridTable
		implements com.borland.dx.dataset.RowFilterListener{

		/**
		 * Hides from the picker every code listed in filterRCode ('000' and codes with split
		 * rules), so a split can only target other categories; if reading fails the row stays
		 * visible.
		 */
		public void filterRow(com.borland.dx.dataset.ReadRow row,
			com.borland.dx.dataset.RowFilterResponse response){
			boolean valid = true;
			try{
				if(filterRCode!=null){
					for(int i=0;i<filterRCode.length;i++){
						if(filterRCode[i][0].equals(row.getString("rcode"))){
							valid = false;
							break;
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace(Message.out);
			}
			if(valid) response.add();
			else response.ignore();
		}

		/**
		 * Compares the footer sum of split amounts with the current ivoucher rmb, both rounded
		 * half-up to 2 places. E.g. a source of 100.00 split into 60.00 and 39.99 totals 99.99,
		 * shows the error and returns false. No rows, or only one blank current row, counts as
		 * balanced, and any exception returns false.
		 */
		public boolean isEqual(){
			try{
				int n = dataSet.getRowCount();
				if(n<=0) return true;
				// a blank current row is not counted
				boolean emptyRow = true;
				dataSet.getVariant("rcode",variant);
				if(!variant.isNull()) emptyRow = false;
				if(emptyRow){
					dataSet.getVariant("rmb",variant);
					if(!variant.isNull()) emptyRow = false;
				}
				// Only the current row is tested for blankness before being left out of the count.
				if(emptyRow) n--;
				if(n<=0) return true;
				ldgDataSet.getVariant("rmb",variant);
				BigDecimal bd = variant.getAsBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP);
				BigDecimal total = melrarix.util.Type.toBigDecimal((Number)rmbColumn.getBottomValue(0)
					,2);
				// A null footer total is treated as 0.00, so any nonzero source amount then fails
				// the check.
				if(total==null) total = new BigDecimal(0.0).setScale(2,BigDecimal.ROUND_HALF_UP);
				boolean result = total.compareTo(bd) == 0;
				if(!result)
					melrarix.util.Message.showErrorDialog(
						"错误","拆分金额与原数据不等！");
				return result;
			}catch(Exception ex){
				ex.printStackTrace(Message.out);
			}
			return false;
		}

		/**
		 * The base checks run first; the balance check only runs if they pass.
		 */
		public boolean beforeSaveChanges(){
			if(!super.beforeSaveChanges()) return false;
			if(!isEqual()) return false;
			return true;
		}

		Variant variant = new Variant();
		/**
		 * One entry per code as {rcode, rule}; entry 0 is {"000", null}, and the filter only reads
		 * element 0.
		 */
		String[][] filterRCode;
		QueryDataSet ldgDataSet;
		TableColumn rmbColumn;

		/**
		 * Joins a message for a blank category and one for a missing amount; null means the row
		 * has no error.
		 */
		protected String getRowErrorText(){
			String errText = "";
			try{
				String rcode = dataSet.getString("rcode");
				if(rcode==null||rcode.trim().length()<=0){
					errText += "现金类别输入为空！";
				}
				dataSet.getVariant("rmb",variant);
				if(variant.isNull()){
					errText += "拆分金额输入为空！";
				}
			}catch(Exception ex){
				ex.printStackTrace(Message.out);
			}
			if(errText.equals("")) errText = null;
			return errText;
		}

		public CashTable(String[][] filterRCode){
			this.filterRCode = filterRCode;
		}

	}

	/**
	 * Asks for the period (the voucher dialog when the bcode keep level is above 0, else a
	 * year/month dialog), queries the matching ivoucher rows and builds the ivoucher grid, the
	 * split grid and the info pane in one window.
	 */
	public static void splitCash() throws DataSetException,SQLException{
		if(ErpConfig.getKeepVouByBCodeLevl() > 0){
			if(!ErpDialogPanel.askVoucher(true,false,
				0, 3,
				null,null,
				8, 30, 4
				, 10
				, "现金拆分",false)) return;
		}
		else if(!ErpBnkDialogPanel.askYearMonth("现金拆分"))
			return;
		String[][] rcode = getSplitCashRCode();
		// One slot more than the rules, for the fixed '000' entry; where names the same codes,
		// e.g. rules for 101 and 102 give "rcode='000' or rcode='101' or rcode='102'".
		String[][] filterRCode = new String[(rcode==null?0:rcode.length)+1][];
		filterRCode[0]= new String[]{
			"000",null
		};
		String where = "rcode='000'";
		if(rcode!=null)
			for(int i=0;i<rcode.length;i++){
				filterRCode[i+1] = rcode[i];
				where += " or rcode='"+rcode[i][0]+"'";
			}
		QueryDataSet ldgDataSet = new QueryDataSet();
		String str = null;
		if(JDBC.currentDatabaseType==4){
			str = "select ROWID,ivoucher.* from ivoucher where ("
				+"year="+ErpPubl.ymd[0]
				+") and (month="+ErpPubl.ymd[1]
				+") and ("+where+")"
				;
		}
		else{
			str = "select * from ivoucher where ("
				+"year="+ErpPubl.ymd[0]
				+") and (month="+ErpPubl.ymd[1]
				+") and ("+where+")"
				;
		}
		// With a keep level of 0 or less only the current user's bcode applies; otherwise it is
		// combined with the kept bcode, and each resulting value is put into a bcode like pattern
		// and joined with OR.
		String bc = ErpConfig.getKeepVouByBCodeLevl()-0 <= 0 ?
			ErpConfig.curUserBCode
			: ErpPubl.getAndStrSet(ErpPubl.keptBCode, ErpConfig.curUserBCode);
		if(bc != null && bc.trim().length() > 0){
			bc = melrarix.util.Utilities.filterFormat(" OR ","bcode like '%0%'",null,bc);
			str += " and ("+bc+")"
				;
		}
		str +=" order by vdate,vtype,vno,ino";
		if(quararo.MainApp.isDebug)
			Message.out.println(str);
		ldgDataSet.setQuery(new QueryDescriptor(ErpPubl.database
			, str, null, true, false));
		// Adds debit and credit sum columns over rmb by vdc direction; the footers of grid columns
		// 3 and 4 read them as rmb_DebitTotal and rmb_CreditTotal.
		ldgDataSet.setColumns(
			melrarix.table.DebitCreditSumAggOperaror.createDebitCreditSumColumn(
				null,"rmb","vdc"
			));
		ldgDataSet.open();
		if(ldgDataSet.getRowCount() <= 0){
			Message.showInformationDialog("提示"
			,"未查询到需要拆分的记录!");
			return;
		}
		QueryDataSet jvDataSet = new QueryDataSet();
		// The vid parameter gets the id column's data type so the :vid binding matches the
		// jvoucher key.
		ParameterRow pRow = new ParameterRow();
		Column c = new Column();
		c.setColumnName("vid");
		String idName = JDBC.currentDatabaseType!=4 ? "id" : "ROWID";
		c.setDataType(ldgDataSet.getColumn(idName).getDataType());
		pRow.setColumns(new Column[]{c});
		// RmbTotal is an aggregated sum of the split rmb values; it feeds the cash grid footer,
		// which isEqual compares with the source amount.
		c = new Column("RmbTotal",null,Variant.BIGDECIMAL);
		c.setCalcType(2);
		c.setAgg(new AggDescriptor(null,"rmb",new SumAggOperator()));
		jvDataSet.setColumns(new Column[]{c});
		jvDataSet.setQuery(new QueryDescriptor(ErpPubl.database
			, "select * from jvoucher where vid=:vid", pRow, true, true));
		jvDataSet.setSort(new SortDescriptor(null,new String[]{"rcode"},null,true,true,null));
		CashTable cashTable = new CashTable(filterRCode);
		cashTable.ldgDataSet = ldgDataSet;
		cashTable.setBottomFixedRows(1);
		cashTable.setDataSet(jvDataSet);
		cashTable.addColumns(new String[]{"rcode","rmb"}
			,new String[]{"现金类别","金额"});
		TableColumn[] c1 = cashTable.getTableColumns();
		Object result = JDBC.sqlSelect1("select flags from vfield where fldname='rcode'");
		int rcodeFlags = result != null ? ((Number)result).intValue() : 0;
		// A view over the shared rcode table, filtered by cashTable, supplies the category choices
		// for column 0 without filtering the shared table itself.
		DataSetView dataSet = new DataSetView();
		DataSet d2 = ErpPubl.getSharedTblDataSet("rcode");
		dataSet.setStorageDataSet((StorageDataSet)d2);
		try {
			dataSet.addRowFilterListener(cashTable);
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
		dataSet.setSort(d2.getSort());
		dataSet.open();
		ErpPubl.setTableColumnProperty(
			dataSet,c1[0],
			rcodeFlags
			, 12
			, true, -1);
		ErpPubl.setScale(c1[1],2);
		c1[1].setDisplayWidth(112);
		c1[1].setBottomValue(new Object[]{
			new TableColumnSumAggObjectGetter(jvDataSet,"RmbTotal",c1[1])
		});
		cashTable.rmbColumn = c1[1];
		// Grid columns 3 and 4 both show rmb, split by vdc direction (1 for debit, -1 for credit)
		// through the cell accessors.
		VoucherTable vouTable = new VoucherTable(ErpPubl.ymd[0],ErpPubl.ymd[1]);
		vouTable.row = pRow;
		vouTable.cashTable = cashTable;
		vouTable.setRwFlags(1,true);
		vouTable.setBottomFixedRows(1);
		vouTable.setDataSet(ldgDataSet);
		vouTable.addColumns(
			new String[]{"vdate","svno","expl","rmbdebit","rmbcredit"}
			,new String[]{"日期","凭证号","摘要","借方发生额","贷方发生额"});
		c1 = vouTable.getTableColumns();
		c1[0].setDisplayWidth(88);
		c1[1].setTableCellDataAccess(vouTable);
		c1[1].setDisplayWidth(48);
		c1[1].setDataType(Variant.STRING);
		c1[2].setBottomValue(new Object[]{"合计"});
		c1[3].setDataType(Variant.BIGDECIMAL);
		ErpPubl.setScale(c1[3],2);
		c1[3].setDisplayWidth(112);
		c1[3].setTableCellDataAccess(new TableDebitCreditCellDataAccess(
			"rmb","vdc",1));
		c1[3].setBottomValue(new Object[]{
			new TableColumnSumAggObjectGetter(ldgDataSet,"rmb_DebitTotal",c1[3])
		});
		c1[4].setDataType(Variant.BIGDECIMAL);
		ErpPubl.setScale(c1[4],2);
		c1[4].setDisplayWidth(112);
		c1[4].setTableCellDataAccess(new TableDebitCreditCellDataAccess(
			"rmb","vdc",-1));
		c1[4].setBottomValue(new Object[]{
			new TableColumnSumAggObjectGetter(ldgDataSet,"rmb_CreditTotal",c1[4])
		});
		// Order matters: after initialising, the first row is selected and navigation is fired by
		// hand so the split grid loads before the window opens.
		vouTable.initial();
		ldgDataSet.first();
		vouTable.onRowNavigated(false);
		melrarix.table.DataWindow dataWindow = new melrarix.table.DataWindow();
		dataWindow.addDataSet(ldgDataSet);
		dataWindow.addDataSet(jvDataSet);
String title = "现金数据拆分[";
title += ErpPubl.ymd[0] + "年" + ErpPubl.ymd[1] + "月";
title += "]";
		vouTable.setPreferredSize(new java.awt.Dimension(490, 380));
		cashTable.setPreferredSize(new java.awt.Dimension(220, 0));
		javax.swing.JSplitPane voucherAndCash = new javax.swing.JSplitPane(
			javax.swing.JSplitPane.HORIZONTAL_SPLIT,
			new melrarix.awt.ScrollBarPanel(vouTable,
				3),
			new melrarix.awt.ScrollBarPanel(cashTable,
				3));
		voucherAndCash.setUI(new melrarix.awt.NoKeyActionsSplitPaneUI());
		ErpVouInfoPane infoPane = new ErpVouInfoPane(null,ldgDataSet);
		vouTable.vouInfoPane = infoPane;
		javax.swing.JSplitPane vcInfoPane = new javax.swing.JSplitPane(
			javax.swing.JSplitPane.VERTICAL_SPLIT,
			voucherAndCash,infoPane);
		vcInfoPane.setUI(new melrarix.awt.NoKeyActionsSplitPaneUI());
		// Resize weights are set only when the version number is at least 304.
		if(quararo.MainApp.javaVersion >= 304){
			voucherAndCash.setResizeWeight(0.8);
			vcInfoPane.setResizeWeight(0.8);
		}
		dataWindow.createSqlInternalFrame(
			title
 			,vcInfoPane,
			new javax.swing.JComponent[]{vouTable, cashTable},
			cashTable);
	}

	/**
	 * Splits every nonzero ivoucher row of the chosen period whose rcode has a valid rule and
	 * which has no jvoucher rows yet, showing a progress bar.
	 */
	public static void splitCashAuto() throws DataSetException,SQLException{
		if(ErpConfig.getKeepVouByBCodeLevl() > 0){
			if(!ErpDialogPanel.askVoucher(true,false,
				0, 3,
				null,null,
				8, 30, 4
				, 10
				, "现金拆分",false)) return;
		}
		else if(!ErpBnkDialogPanel.askYearMonth("现金拆分"))
			return;
		String[][] rcodes = getSplitCashRCode();
		if(rcodes==null ||rcodes.length <= 0){
			Message.showInformationDialog("提示","未定义要自动拆分的现金类别！");
			return;
		}
		String sql = "";
		java.util.Hashtable splitcl = new java.util.Hashtable();
		DataSet ds = ErpPubl.getSharedTblDataSet('r');
		for(int i=0;i<rcodes.length;i++){
			boolean valid = true;
			// A rule is pairs like "101=0.6,102=0.4"; each pair needs exactly two parts, a code
			// present in the rcode table and a number passing isValidNumber(…,5), or the whole
			// rule is dropped with a message.
			String[] sp = melrarix.util.Utilities.splitString(rcodes[i][1],',');
			String[][] cls = new String[sp.length][];
			for(int j=0;j<sp.length;j++){
				String[] d = melrarix.util.Utilities.splitString(sp[j],'=');
				if(d.length!=2||!melrarix.util.Utilities.seekDataSet(ds,"rcode",d[0])
					||!melrarix.util.Utilities.isValidNumber(d[1], 5)){
					valid = false;
					break;
				}
				cls[j] = d;
			}
			if(!valid){
				Message.out.println("现金类别"+rcodes[i][0]+"之拆分描述定义错误！");
				continue;
			}
			splitcl.put(rcodes[i][0],cls);
			if(sql.length()>0) sql+=" or ";
			sql+="rcode='"+rcodes[i][0]+"'";
		}
		// If no rule parsed, no code made it into the filter, so the run stops.
		if(sql.length()<=0){
			Message.showErrorDialog("错误", "现金类别自动拆分描述定义错误！");
			return;
		}
		QueryDataSet ivoucher = null;
		QueryDataSet jvoucher = null;
		ProgressBar pb = null;
		try{
			ivoucher = new QueryDataSet();
			ivoucher.setResolvable(false);
			String idName = JDBC.currentDatabaseType!=4 ? "id" : "ROWID";
			sql = "select "+idName+",vdc,rmb,rcode from ivoucher where (year="
				+ErpPubl.ymd[0]
				+") and (month="+ErpPubl.ymd[1]+") and ("+sql+")"
				+" and (rmb<>0)";
			// With a keep level above 0 the rows are limited to bcodes starting with the kept
			// bcode.
			if(ErpConfig.getKeepVouByBCodeLevl() > 0){
				sql += " and (bcode like '"+ErpPubl.keptBCode+"%')";
			}
			sql += "order by rcode";
			ivoucher.setQuery(new QueryDescriptor(ErpPubl.database
				, sql
				, null, true, false));
			ivoucher.open();
			int n = ivoucher.getRowCount();
			if(n<=0) return;
			pb = new ProgressBar("现金拆分",n);
			jvoucher = new QueryDataSet();
			ParameterRow pRow = new ParameterRow();
			pRow.setColumns(new Column[]{
				new Column("vid",null,ivoucher.getColumn(idName).getDataType())
			});
			jvoucher.setQuery(new QueryDescriptor(ErpPubl.database
				, "select * from jvoucher where vid=:vid", pRow, true, false));
			int index = 0;
			Variant index_v = new Variant();
			Variant rmb = new Variant();
			BigDecimal zero = new BigDecimal(0.0).setScale(2, BigDecimal.ROUND_HALF_UP);
			for(ivoucher.first();ivoucher.inBounds();ivoucher.next()){
				index++;
				pb.setProgressValue(index);
				String rcode = ivoucher.getString("rcode");
				pb.setProgressText("现金类别："+rcode);
				ivoucher.getVariant(idName,index_v);
				pRow.setVariant("vid",index_v);
				jvoucher.refresh();
				// Rows that already have split rows are skipped, so running again only fills rows
				// without splits.
				if(jvoucher.getRowCount() > 0)
					continue;//has split
				ivoucher.getVariant("rmb",rmb);
				BigDecimal m = rmb.getAsBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP);
				String[][] cls = (String[][])splitcl.get(rcode);
				BigDecimal mm = zero;
				// Every part but the last is amount × ratio rounded half-up to 2 places; the last
				// takes the remainder so the parts sum exactly to the amount. E.g. 100.00 with
				// ratios 0.333, 0.333, 0.334 gives 33.30, 33.30 and 100.00 − 66.60 = 33.40; the
				// last ratio is not used.
				for(int i=0;i<cls.length;i++){
					jvoucher.insertRow(false);
					ivoucher.getVariant(idName,index_v);
					jvoucher.setVariant("vid",index_v);
					jvoucher.setString("rcode",cls[i][0]);
					if(i==cls.length-1)
						jvoucher.setBigDecimal("rmb",m.subtract(mm));
					else{
						BigDecimal b = m.multiply(new BigDecimal(cls[i][1]))
							.setScale(2,BigDecimal.ROUND_HALF_UP);
						jvoucher.setBigDecimal("rmb",b);
						mm = mm.add(b);
					}
					jvoucher.post();
				}
				// Saving after each source row means an exception stops the loop but keeps splits
				// already saved.
				jvoucher.saveChanges();
			}
		}catch(Exception ex){
			ex.printStackTrace(Message.out);
		}finally{
			// The progress bar and both data sets are released even on failure; errors while
			// closing are ignored.
			if(pb!=null) pb.dispose();
			try{
				if(ivoucher!=null) ivoucher.close();
				if(jvoucher!=null) jvoucher.close();
			}catch(Exception ex){}
		}
	}

	/**
	 * Returns {rcode, dividecl} for each row of the shared rcode table whose trimmed dividecl is
	 * not empty; null if the table is unavailable, an empty array if no row qualifies.
	 */
	public static String[][] getSplitCashRCode() throws DataSetException{
		DataSet dataSet = ErpPubl.getSharedTblDataSet('r');
		if(dataSet==null) return null;
		Vector v = new Vector();
		String str = null;
		String[] ca;
		for(dataSet.first();dataSet.inBounds();dataSet.next()){
			str = dataSet.getString("dividecl").trim();
			if(str.length()<=0)
				continue;
			ca = new String[2];
			ca[0] = dataSet.getString("rcode");
			ca[1] = str;
			v.addElement(ca);
		}
		int n = v.size();
		String[][] rcodes = new String[n][];
		for(int i=0;i<n;i++){
			rcodes[i] = (String[])v.elementAt(i);
		}
		return rcodes;
	}

	/**
	 * Opens an editor for vouacodefld rows of vftype 2, passing vftype 2 as the column/value pair;
	 * vfcodes is shown as two columns split on ';', and rows are saved one by one with prompts for
	 * a duplicate 序号 and for delete.
	 */
	public static void setSplitCashRule() throws DataSetException{
		talbevex.finance.erpdata.ErpdataDataWindow dataWindow
			= new talbevex.finance.erpdata.ErpdataDataWindow();
		melrarix.table.GridTable table = new melrarix.table.GridTable();
		table.addColumns(new String[]{"vford","vfcodes@0","vfcodes@1","vfflds"}
			,new String[]{"序号","借方科目码","贷方科目码","现金类别"});
		melrarix.table.TableSplitCellDataAccess cd = new melrarix.table.TableSplitCellDataAccess("vfcodes",';');
		melrarix.table.TableColumn column = table.getColumn("vford");
		column.setOptions(32768,true);
		column = table.getColumn("vfcodes@0");
		column.setDataType(Variant.STRING);
		column.setTableCellDataAccess(cd);
		column = table.getColumn("vfcodes@1");
		column.setDataType(Variant.STRING);
		column.setTableCellDataAccess(cd);
		table.setDatasetTablename("vouacodefld");
		table.setDatasetQuery("select vftype,vford,vfcodes,vfflds from vouacodefld where vftype=2");

		table.openQueryDataSet(dataWindow,new String[]{"vftype"},new String[]{"2"});
		table.setSaveChangesOnPerRow(true);
		table.setPromptCheckDuplicateRow("序号重复！");
		table.setPromptDeleteRow("确认删除该记录？");
		dataWindow.createSqlInternalFrame("设置现金对应科目的现金类别",table);
	}
}
