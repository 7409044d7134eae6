/*
 * Builds and runs the voucher windows for entry, checking and querying. A header table (HVoucher)
 * is bound to hvoucher. An item grid (IVoucherGridTable) is bound to ivoucher and linked to the
 * header on year, month, vtype and vno. A per-entry record dialog (IVoucherRecordTable inside
 * IVoucherDialogPanel) shares the grid's dataset and shows only the fields that apply to the
 * entry's account, direction and voucher type. createVoucherWindow wires these together, with the
 * grid and the dialog table holding hTable1 back-references to the header. The static entry points
 * build a header query and pass a window mode of 0 to 3. Row validation flows from the grid's
 * _getRowErrorText through configuration, plan and script checks, and the static helpers split
 * cash entries and group item rows.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Hashtable;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpConfig;
import talbevex.finance.erpa.ErpDialogPanel;
import talbevex.finance.erpa.ErpGCodeDialogPanel;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpVouInfoPane;
import java.awt.event.KeyEvent;
import java.util.Date;
import melrarix.table.CodeNameMap;
import talbevex.finance.erpa.ErpSettleDialogPanel;
import com.borland.dx.dataset.DataSetView;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JButton;
import melrarix.awt.DialogPanel;
import melrarix.table.RecordTable;
import melrarix.util.AidInputer;
import talbevex.finance.erpa.ErpRowFilter;
import talbevex.finance.erpa.ErpSetUnCheckLdg;
import talbevex.finance.erpdata.Erpdata;
import com.borland.dx.dataset.StorageDataSet;
import java.awt.Color;
import java.sql.Timestamp;
import melrarix.table.TableCellLayout;
import talbevex.finance.erpa.ErpDupInfoPromptDialogPanel;
import talbevex.finance.erpdata.SelectGCodeDlg;
import java.util.Dictionary;
import javax.swing.JOptionPane;
import melrarix.table.TableCellGridLayout;
import quararo.MainFrame;
import talbevex.finance.erpa.ErpVoucher;
import talbevex.finance.erpa.ErpVoucherPrint;
import talbevex.finance.erpdata.ErpdataConfig;
import com.borland.dx.dataset.DataChangeEvent;
import java.awt.event.FocusEvent;
import oracle.sql.ROWID;
import melrarix.util.JdbcUpdateRecord;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.sql.dataset.Database;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Calendar;
import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SplitPanel;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataSetCodeNameMap;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.TableColumnSumValueGetter;
import melrarix.table.TableDateCellDataAccess;
import melrarix.table.TableStaticCell;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import talbevex.finance.erpa.ErpVoucherItemTable;

// 凭证操作类
/**
 * UI 转凭证
 */
public class ErpVoucherX {
	// 库存、会计凭证网格表
	public static class IVoucherGridTable extends GridTable {
		/**
		 * Cash split rules, loaded once per grid from vouacodefld rows with vftype=2. Each entry
		 * is {debit-account prefix, credit-account prefix, cash category}. The field is null when
		 * nothing is configured, and autoSplitCashData then returns 0 at once.
		 */
		final String[][] cashAutoSplitRule=loadCashAutoSplitRule();
		/**
		 * Account codes flagged as cash by loadCahsCodes. autoSplitCashData only splits a
		 * one-sided entry whose account appears in this array.
		 */
		final String[] cashCodes=loadCahsCodes();
		/**
		 * Window mode passed to the constructor: 0 entry, 1 check, higher values query. Keyboard
		 * shortcuts and read-only switching of cells only run while it is 0 or below.
		 */
		int opCode;

		/**
		 * Field-definition rows carrying fldname, dispname, id, property, dcmask, bcode, flags and
		 * errType. The copy, reset and relayout loops walk it from first to last, and the record
		 * table builds its columns in this same order.
		 */
		TableDataSet vouFldDataSet;

		/**
		 * Back-reference to the header table, assigned by createVoucherWindow after both tables
		 * exist. It is still null while the constructor runs, and the constructor never reads it.
		 */
		public HVoucher hTable1;											// 会计凭证抬头表

		// 系统变量
		IVoucherRecordTable iDlgTable;

  /**
   * Shared scratch Variant. Nearly every method loads into it and reads it straight away, so a
   * value must be used before the next getVariant call overwrites it.
   */
  private Variant variant = new Variant(); // 临时变量
		DataSet acodeDataSet;
		TableColumn debitColumn;
		TableColumn creditColumn;
		Column vdcColumn;

  /**
   * Rows of vouacodefld with vftype=1: account patterns, a comma list of required fields and, when
   * flddef describes the column, a bcode pattern. The not-null checks use these rows, and
   * relayoutCells uses them to mark required captions red.
   */
  Object[][] rNotNullFld;
  /**
   * Rows of {pattern, factor} from vouacodefld vftype=0. copyVouItem(int) matches them to decide
   * which earlier entry feeds a new one; they are only loaded in entry mode.
   */
  Object[][] rCopyDef;
  Object[][] rExplFormat; // 摘要自动生成规则
		/**
		 * Department-code set handed to the settlement dialog on F12; only filled in entry mode.
		 */
		String bcodeSet;
  /**
   * Account pattern lists read from application option 2202 (items 7 and 8) in entry mode.
   * setGCodeSelFilter switches the gcode picker's filter to checked=true for the first list and
   * checked=false for the second.
   */
  String selCheckedBookACode;
  String selUncheckedBookACode;
		int year;
		int month;
		ErpVouInfoPane infoPane;
  private Tac extTac = null;
		TableColumn gcodeColumn;
  /**
   * Name of the row-id column. Oracle (database type 4) addresses rows through the ROWID
   * pseudo-column, other databases through an id column. The value is used to look rows up in
   * idHash.
   */
  public String idName = JDBC.currentDatabaseType != 4 ? "id" : "ROWID";
		/**
		 * Ids of item rows already referenced from jvoucher. It is built only in entry mode while
		 * the period is open. A row whose id is a key here has add/delete blocked and its acode
		 * and rcode columns marked on navigation.
		 */
		public Hashtable idHash;

		/**
		 * Rewrites the summary text from the first rExplFormat rule whose pattern matches "D" or
		 * "C" plus the account. vdc 1 gives D, while 0 or -1 gives C; for example vdc=-1 with
		 * acode 2202 gives "C2202". After the first match no later rule is tried, and a format
		 * that returns null leaves expl untouched.
		 */
		public void setExplByFormat(int vdc)throws DataSetException{
			if(rExplFormat==null)return;
			String bcodePrefix=(vdc<=0?"C":"D")+dataSet.getString("acode");
			for(int i=0;i<rExplFormat.length;i++){
				// rExplFormat存放acode, expl格式
				if(Utilities.likeOneOf(bcodePrefix,(String)rExplFormat[i][0])){
					String expl=ErpPubl.format(iDlgTable,-1,(String)rExplFormat[i][1]);
					if(expl==null)return;
					int maxLen=expl.length();
					// The summary is capped at 60 characters. It is written only when it actually
					// differs, so an unchanged row is not marked modified.
					if(maxLen>60)expl=expl.substring(0,60);
					String oldExpl=dataSet.getString("expl");
					if(!expl.equals(oldExpl))dataSet.setString("expl",expl);
					return;
				}
			}
		}
		/**
		 * Opens planDataSet only when other-option bit 0x40 or 0x80 asks for plan checks.
		 * Otherwise the field stays null and getPlanPrompt returns null at once.
		 */
		public void loadPlanDataSet(int year,int month)throws DataSetException{
			int otherOption=ErpConfig.getOtherOption();
			if((otherOption&0xC0)==0)return;
			// TODO 如果添加plandata的字段，将这里改掉
			String bcodes="acode,bcode,ccode,dcode,ecode,fcode,gcode,hcode,icode,ncode,scode,xcode";
			String bcodeslimit=null;
			// When vouchers are kept per department level, plan rows are limited to the department
			// prefix configured for the current voucher type. A lookup failure is printed and
			// leaves the query unrestricted.
			if(ErpConfig.getKeepVouByBCodeLevl()>0){
				try{
					bcodeslimit=JDBC.sqlSelectString("select bcodeslimit from vtype where vtype="+ErpPubl.vouType);
				}catch(Exception e){
					e.printStackTrace(Message.out);
				}
			}
			String sql;
			// With bit 0x100 clear, only the plan of this month is loaded. With it set, the plan
			// rows of months 1 up to this month are summed per code combination, giving a
			// year-to-date plan.
			if((otherOption&0x100)==0){
				sql="select "+bcodes+",rmb from plandata where year="+year+" and month="+month;
				if(bcodeslimit!=null)
					sql+=" and bcode like '"+bcodeslimit+"%'";
			}
			else{
				sql="select "+bcodes+",sum(plandata.rmb) as rmb from plandata where year="+year+" and month<="+month;
				if(bcodeslimit!=null)
					sql+=" and bcode like '"+bcodeslimit+"%'";
				sql+=" group by "+bcodes;
			}
			planDataSet=new QueryDataSet();
			planDataSet.setQuery(new QueryDescriptor(ErpPubl.database,sql,null,true,false));
			// sortColumn keeps the field order of bcodes, with acode first. getPlanPrompt and
			// getRmbTotal index their code arrays by this same order.
			sortColumn=Utilities.splitString(bcodes,',');
			// Sorts ascending on all code columns, so getPlanPrompt finds the rows of one account
			// next to each other and can stop scanning once the account prefix no longer applies.
			planDataSet.setSort(new com.borland.dx.dataset.SortDescriptor(null,sortColumn,null,true,false,null));
			planDataSet.open();
		}

		/**
		 * Adjusts the gcode picker's filter for the entered account. A match with the first
		 * pattern list sets checked=true and a match with the second sets checked=false; both also
		 * set flag 4, and no match clears flag 4. Nothing happens when neither list is configured,
		 * the account is blank, or the header is read-only (rw bit 1 or 2).
		 */
		public void setGCodeSelFilter(String acode){
			if(selCheckedBookACode==null&&selUncheckedBookACode==null)return;
			if(acode!=null&&!acode.equals("")){
				if((hTable1.getRwFlags()&1)!=0||(hTable1.getRwFlags()&2)!=0)return;
				// The gcode column is looked up once and cached. If it is absent, or hidden by
				// option 1 at that first lookup, the call ends there.
				if(gcodeColumn==null){
					gcodeColumn=iDlgTable.getColumn("gcode");
					if(gcodeColumn==null||(gcodeColumn.options&1)!=0)
						return;
				}
				SelectCodeDialog dialog=(SelectCodeDialog)gcodeColumn.getAidInputer();
				if(dialog==null)return;
				ErpPubl.SelectYmdeprecatedFilter filter=(ErpPubl.SelectYmdeprecatedFilter)dialog.getSelectFilter();
				if(filter==null)return;
				int flags=filter.getFlags();
				if(selCheckedBookACode!=null&&Utilities.likeOneOf(acode,selCheckedBookACode)){
					filter.setChecked(true);
					filter.setFlags(flags|4);
				}
				else if(selUncheckedBookACode!=null&&Utilities.likeOneOf(acode,selUncheckedBookACode)){
					filter.setChecked(false);
					filter.setFlags(flags|4);
				}
				else filter.setFlags(flags&~4);
			}
		}
		String[] sortColumn;												// 计划控制比较的列
		public QueryDataSet planDataSet;									// 计划执行的dataset
		/**
		 * Runs after the header is saved. Nothing is split if saving left changes pending or the
		 * voucher has no positive number. autoSplitCashData packs the count of entries whose rcode
		 * it set to '000' into the high 16 bits, so n>=65536 means item rows changed in the
		 * database and the grid is reloaded.
		 */
		public void autoSplitcash(){
			try{
				hTable1.saveChanges();
				if(hTable1.isAllDataSetChangedOrChanging())return;
				int vno=Utilities.getIntFromDataSet(hTable1.getDataSet(),"vno");
				if(vno<=0)return;
				int n=ErpVoucherX.autoSplitCashData(year,month,hTable1.curVType,vno,cashCodes,cashAutoSplitRule);
				if(n>=65536)
					Table.refreshDataSet(dataSet,false);
			}catch(Exception e){
				Message.printException(e,MainApp.isDebug);
			}
		}
		/**
		 * Lets the popup item registered in the constructor start the cash split; every other
		 * command is left to the superclass.
		 */
		public void actionPerformed(ActionEvent ev){
			super.actionPerformed(ev);
			if("autosplitcash".equals(ev.getActionCommand()))
				this.autoSplitcash();
		}

		/**
		 * Loads the not-null rules. The third column, vfbcodes, is only selected when flddef lists
		 * it for table 42, so callers must accept rows of either two or three columns. Any error
		 * returns null.
		 */
		public static Object[][] getNotNullFlds(){
			int k=0;
			try{
				if(ErpConfig.getKeepVouByBCodeLevl()>0){
					k=JDBC.sqlSelectInt("select count(*) from flddef where tblid=42 and fldname='vfbcodes'");
				}
				if(k>0)
					return JDBC.sqlSelect3("select vfcodes,vfflds,vfbcodes from vouacodefld where vftype=1");
				else
					return JDBC.sqlSelect3("select vfcodes,vfflds from vouacodefld where vftype=1");
			}catch(Exception e){
				e.printStackTrace(Message.out);
			}
			return null;
		}
		/**
		 * Keeps one reusable DataRow snapshot of the current entry for pasteRow1.
		 */
		public void copyRow1()throws DataSetException{
			if(dataRow==null)
				dataRow=new DataRow(dataSet);
			dataSet.getDataRow(dataRow);
		}
		/**
		 * Pastes the snapshot into the current row, skipping key, numbering and bookkeeping
		 * columns. The call is ignored when nothing was copied or the grid is read-only (rw bit 1
		 * or 2).
		 */
		public void pasteRow1()throws DataSetException{
			if(dataRow==null)return;
			if((getRwFlags()&3)!=0)return;// 只读不允许
			String[] strs=dataSet.getColumnNames(dataSet.getColumnCount());
			for(int i=0;i<strs.length;i++){
				// Wrapping both the list and the name in commas makes this a whole-name test:
				// "vno" finds ",vno," while a column called "vnoext" would not.
				if(",id,year,month,vtype,vno,ino,vdate,kept,bankmonth,bankid,vtypeno,ivid,".
						indexOf(","+strs[i]+",")<0){
					dataRow.getVariant(strs[i],variant);
					dataSet.setVariant(strs[i],variant);
				}
			}
			// Raises the row-changed notification once the bulk copy is done, so dependent cells
			// refresh.
			onRowChanged();
		}
		private DataRow dataRow;

  private boolean doAidInputOnPostPendingValue = true; // 在 postPendingValue() 时是否进行辅助输入

		// 提示信息
		protected boolean bPromptInfo;
		public void setDoAidInputOnPostPendingValue(boolean enable){
			this.doAidInputOnPostPendingValue=enable;
		}
		/**
		 * On every navigation the info pane is refreshed. A row whose id is in idHash gets
		 * add/delete blocked (rw bit 32) and its acode and rcode columns marked with option 256.
		 * The row's acode is then buffered in row -2, and onPostEditingValue compares against that
		 * buffer when the account changes.
		 */
		protected void onRowNavigated(boolean backNavigation){
			super.onRowNavigated(backNavigation);
			if(infoPane!=null)infoPane.addText();
			if(idHash!=null&&!hTable1.bReadOnly){
				try{
					dataSet.getVariant(idName,variant);
				}catch(Exception e){
					e.printStackTrace(Message.out);
				}
				// If reading the id failed, variant still holds the last value loaded, and the
				// lock decision uses that value.
				boolean b=!variant.isNull()&&idHash.get(variant.getAsObject())!=null;
				setRwFlags(32,b);
				TableColumn column=this.getColumn("acode");
				if(column!=null)column.setOptions(256,b);
				column=iDlgTable.getColumn("rcode");
				if(column!=null)column.setOptions(256,b);
			}
			// Backward navigation drops the buffered account; forward navigation records the
			// current one, and a read failure is ignored.
			if(backNavigation)removeCellBufferValue(-2,"acode");
			else try{
				this.setCellBufferValue(-2,"acode",dataSet.getString("acode"));
			}catch(Exception e){
				
			}
		}

		/**
		 * Ctrl+K fills an empty voucher from the voucher chosen in the copy dialog. It runs only
		 * with no rows, or with one row whose acode is blank. Answer 0 copies values as they are,
		 * answer 1 copies them with amounts and quantities negated, and any other answer cancels.
		 */
		private void copyVoucher()throws DataSetException,SQLException{
			int n=dataSet.getRowCount();
			if(n>1)return;
			if(n==1){
				if(!dataSet.getString("acode").equals(""))
					return;
			}
			int out=ErpDialogPanel.askCopyVoucher(null);
			if(out!=0&&out!=1)return;
			// Takes the ivoucher columns (table id 27) except the key, date and bank bookkeeping
			// fields. The copied entries therefore keep the current voucher's own keys.
			String sql="select fldname from flddef where (tblid=27) and (fldname<>'id') and " +
			"(fldname<>'year') and (fldname<>'month') and (fldname<>'vtype') and " +
			"(fldname<>'vno') and (fldname<>'vdate') and (fldname<>'kept') and " +
			"(fldname<>'bankmonth') and (fldname<>'bankid')";
			Object[]fields=JDBC.sqlSelect2(sql);
			sql="select ";
			for(int i=0;i<fields.length;i++){
				if(i>0)sql+=",";
				sql+=(String)fields[i];
			}
			// The source voucher is the one chosen in the dialog: period ErpPubl.ymd, type
			// ErpPubl.vouType, number ErpPubl.vouNo1. Its entries are read in ino order.
			sql+=" from ivoucher where year="+ErpPubl.ymd[0]+" and month="+ErpPubl.ymd[1]+
			" and vtype="+ErpPubl.vouType+" and vno="+ErpPubl.vouNo1+" order by ino";

			Object[][] values=JDBC.sqlSelect3(sql);
			if(values==null||values.length<=0)return;
			// The single blank row is removed first, so the copied entries start at row 0.
			if(n>0){
				// 删除一个空行（最后一行）
				dataSet.deleteRow();
				dataSet.post();
			}
			for(int i=0;i<values.length;i++){
				dataSet.insertRow(false);
				for(int j=0;j<fields.length;j++){
					if(values[i][j]!=null){
						// The name test is a substring search in "rmb,fcy,usd,qty,qtx". With
						// out==1, a stored rmb of 120.50 becomes -120.50 at that column's scale.
						if(values[i][j] instanceof Number){
							// out==1 时金额和数量取反
							if(out==0||"rmb,fcy,usd,qty,qtx".indexOf((String)fields[j])<0)
								Utilities.setNumberToDataSetColumn(dataSet,(String)fields[j],(Number)values[i][j]);
							else{
								BigDecimal bigDecimal=Type.toBigDecimal((Number)values[i][j],ErpPubl.getScale((String)fields[j]));
								bigDecimal=bigDecimal.negate();
								Utilities.setNumberToDataSetColumn(dataSet,(String)fields[j],bigDecimal);
							}
						}else{
							Utilities.setObjectToDataSetColumn(dataSet,(String)fields[j],values[i][j]);
						}
					}
				}
				// Each copied entry is posted before the next one is inserted.
				dataSet.post();
			}
		}
		/**
		 * Called after an account is entered on a row. It walks earlier rows backwards, using only
		 * those with vdc 1 or -1, and builds the key "newAcode," plus D or C plus the earlier
		 * account. The first rCopyDef pattern that matches copies fields from that earlier row and
		 * ends the search. A leading D or C on the pattern is stripped and becomes the new row's
		 * direction: pattern "C2221,D1001" with factor 1 makes a new 2221 entry a credit equal to
		 * the amount of the earlier 1001 debit.
		 */
		void copyVouItem(int row)throws DataSetException{
			// Row 0 has no earlier entry to copy from, and without copy rules there is nothing to
			// match.
			if(row<=0||rCopyDef==null)return;
			dataSet.getVariant("acode",row,variant);
			if(variant.isNull())return;
			String acode=variant.getString().trim();
			if(acode.length()<=0)return;
			int currow=row;
			for(--row;row>=0;row--){
				dataSet.getVariant("vdc",row,variant);
				int vdc=variant.getAsInt();
				if(vdc!=1&&vdc!=-1)continue;
				dataSet.getVariant("acode",row,variant);
				String bcodePrefix=acode+","+(vdc<=0?"C":"D")+variant.getString();
				for(int i=0;i<rCopyDef.length;i++){
					if(rCopyDef[i][0]==null)continue;
					String mask=(String)rCopyDef[i][0];
					mask=mask.trim();
					// A pattern of one character or less cannot hold an account and is skipped.
					if(mask.length()<=1)continue;
					char c=mask.charAt(0);
					if(c=='D'||c=='C')mask=mask.substring(1);
					if(!Utilities.like(bcodePrefix,mask))continue;
					if(c=='D'||c=='C')copyVouItem(row,currow,acode,c,
							rCopyDef[i][1]!=null?Type.toBigDecimal((Number)rCopyDef[i][1]):null);
					else copyVouItem(row,currow,acode);
					// 下面将修改产品品名的单位
					if(currow!=dataSet.getRow()){
						if(!dataSet.goToRow(currow))return;
					}
					String gcode=dataSet.getString("gcode").trim();
					if(gcode.length()<=0)return;
					String qtyunit=dataSet.getString("qtyunit").trim();
					if(qtyunit.length()>0)return;// 如果有，不管
					// 若果没有，则从“产品品名表”中取得单位，如果有，则设定到qtyunit列中去
					DataSet dataSet1=ErpPubl.getSharedTblDataSet('g');
					if(Utilities.seekDataSet(dataSet1,"gcode",gcode))
						dataSet.setString("qtyunit",dataSet1.getString("qtyunit"));
					return;
				}
			}
		}
		/** 对借贷方，从column dcmask的配置，来决定要copy的字段 */
		void copyVouItem(int row,int currow,String acode,char dc,BigDecimal multipe)throws DataSetException{
			// Positions acodeDataSet on the new account, because property and blevl are read from
			// it below. An unknown account copies nothing.
			if(!Utilities.seekDataSet(acodeDataSet,"acode",acode))
				return;// 不存在的帐户
			if(currow!=dataSet.getRow()){
				if(!dataSet.goToRow(currow))return;
			}
			// A factor marks a directional rule. vdc becomes 1 for D or -1 for C, and rmb becomes
			// the source rmb times the factor, rounded half-up to 2 places; for example 250.00 ×
			// 0.4 = 100.00.
			if(multipe!=null){
				// 设定借贷方标志
				Utilities.setIntToVariant(dc=='D'?1:-1,variant,vdcColumn.getDataType());
				dataSet.setVariant("vdc",variant);
				dataSet.getVariant("rmb",row,variant);
				BigDecimal bigDecimal=variant.getAsBigDecimal().multiply(multipe);
				dataSet.setBigDecimal("rmb",bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP));
			}

			acodeDataSet.getVariant("property",variant);
			int property=variant.getAsInt();
			acodeDataSet.getVariant("blevl",variant);
			int blevl=variant.getAsInt();
			// For an account with a department level, the earlier bcode is copied, cut to that
			// level's length.
			if(blevl>0){
				dataSet.getVariant("bcode",row,variant);
				if(!isNull(variant))
					copyBCode(blevl,variant.getString());
			}

			// A plain field (id 0) is copied when its property shares a bit with the account's,
			// its bcode pattern fits the voucher type, and dcmask names neither "E"+acode nor the
			// opposite-direction key. For dc 'D' and acode 2221, "C2221" in dcmask blocks the
			// copy. A typed field (id not 0) is copied only when dcmask names the dc key itself.
			String sAcode=new StringBuffer("E").append(acode).toString();
			String ssAcode=new StringBuffer(dc=='D'?"C":"D").append(acode).toString();
			vouFldDataSet.first();
			while(vouFldDataSet.inBounds()){
				String fldname=vouFldDataSet.getString("fldname");
				if(!fldname.equals("bcode")&&!fldname.equals("rmb")){
					Column column=null;
					try{
						column=dataSet.getColumn(fldname);
					}catch(Exception e1){}
					if(column!=null){
						short sflag=vouFldDataSet.getShort("id");
						boolean match=false;
						String bcode=vouFldDataSet.getString("bcode");
						if(sflag==0){
							int iproperty=vouFldDataSet.getInt("property");
							if((iproperty&property)!=0&&
									IVoucherRecordTable.isBCodeMatched(bcode,hTable1.iDlgTable.vtype_bcode)){
								String dcmask=vouFldDataSet.getString("dcmask");
								if(!Utilities.likeOneOf(sAcode,dcmask)&&!Utilities.likeOneOf(ssAcode,dcmask))
									match=true;
							}
						}else{
							String dcmask=vouFldDataSet.getString("dcmask");
							if(Utilities.likeOneOf(new StringBuffer().append(dc).append(acode).toString(),dcmask)&&
									IVoucherRecordTable.isBCodeMatched(bcode,hTable1.iDlgTable.vtype_bcode))
								match=true;
						}
						if(match){
							dataSet.getVariant(fldname,variant);
							// Only empty cells are filled, and isNull treats blank strings as
							// empty, so values the user already typed are kept.
							if(isNull(variant)){
								dataSet.getVariant(fldname,row,variant);
								// Under a factor, fcy, usd, qty and qtx are scaled like rmb and
								// rounded to each column's own scale. A null source value leaves
								// the cell empty.
								if(multipe!=null&&(fldname.equals("fcy")||fldname.equals("usd")||fldname.equals("qty")||fldname.equals("qtx"))){
									if(!variant.isNull()){
										BigDecimal bigDecimal=variant.getAsBigDecimal().multiply(multipe);
										bigDecimal=bigDecimal.setScale(ErpPubl.getScale(fldname),BigDecimal.ROUND_HALF_UP);
										dataSet.setBigDecimal(fldname,bigDecimal);
									}
								}else{
									dataSet.setVariant(fldname,variant);
									// With other-option-0 bit 8, the goods attributes gattr1 to
									// gattrN are copied together with gcode.
									if((ErpConfig.getOtherOption0()&8)!=0&&fldname.equals("gcode")){
										for(int k=0;k<ErpGCodeDialogPanel.attrCount;k++){
											dataSet.getVariant("gattr"+(k+1),row,variant);
											dataSet.setVariant("gattr"+(k+1),variant);
										}
									}
								}
							}
						}
					}
				}
				vouFldDataSet.next();
			}
		}
		/**
		 * Copy without a direction: the new row's vdc and rmb are kept and values are copied
		 * unscaled. A plain field is excluded when dcmask names "D", "C" or "E" plus the account.
		 * A typed field needs "Z" plus the account in dcmask.
		 */
		void copyVouItem(int row,int currow,String acode)throws DataSetException{
			if(!Utilities.seekDataSet(acodeDataSet,"acode",acode))
				return;// 不存在的帐户
			if(currow!=dataSet.getRow()){
				if(!dataSet.goToRow(currow))return;
			}
			acodeDataSet.getVariant("property",variant);
			int property=variant.getAsInt();
			acodeDataSet.getVariant("blevl",variant);
			int blevl=variant.getAsInt();
			if(blevl>0){
				dataSet.getVariant("bcode",row,variant);
				if(!isNull(variant))
					copyBCode(blevl,variant.getString());
			}
			vouFldDataSet.first();
			while(vouFldDataSet.inBounds()){
				String fldname=vouFldDataSet.getString("fldname");
				if(!fldname.equals("bcode")&&!fldname.equals("rmb")){// never for bcode,rmb
					Column column=null;
					try{
						column=dataSet.getColumn(fldname);// 当前表没有这个字段,column就=null
					}catch(Exception e1){}
					if(column!=null){
						short sflag=vouFldDataSet.getShort("id");
						boolean match=false;
						String bcode=vouFldDataSet.getString("bcode");
						if(sflag==0){
							int iproperty=vouFldDataSet.getInt("property");
							if((iproperty&property)!=0&&// 插入到本记录，根据字段和账户的property是否关联
									IVoucherRecordTable.isBCodeMatched(bcode,hTable1.iDlgTable.vtype_bcode)){
								String dcmask=vouFldDataSet.getString("dcmask");// 逗号分隔的acode表达式
								if(!Utilities.likeOneOf(new StringBuffer("D").append(acode).toString(),dcmask)
										&&!Utilities.likeOneOf(new StringBuffer("C").append(acode).toString(),dcmask)
										&&!Utilities.likeOneOf(new StringBuffer("E").append(acode).toString(),dcmask))
									match=true;
							}
						}else{
							String dcmask=vouFldDataSet.getString("dcmask");// 逗号分隔的acode表达式
							if(Utilities.likeOneOf(new StringBuffer("Z").append(acode).toString(),dcmask)&&
									IVoucherRecordTable.isBCodeMatched(bcode,hTable1.iDlgTable.vtype_bcode))
								match=true;
						}
						if(match){// 根据所选择的acode，设定本记录数据。
							dataSet.getVariant(fldname,variant);
							if(isNull(variant)){// 当前纪录的对应值为空
								dataSet.getVariant(fldname,row,variant);// 当前纪录之前的纪录
								dataSet.setVariant(fldname,variant);
								if((ErpConfig.getOtherOption0()&8)!=0&&fldname.equals("gcode")){//产品品名扩展属性
									for(int k=0;k<ErpGCodeDialogPanel.attrCount;k++){
										dataSet.getVariant("gattr"+(k+1),row,variant);
										dataSet.setVariant("gattr"+(k+1),variant);
									}
								}
							}
						}
					}
				}
				vouFldDataSet.next();
			}
		}
		/**
		 * A variant of type 16 counts as empty when it is null or blank after trimming; every
		 * other type counts as empty only when null.
		 */
		boolean isNull(Variant var){
			if(var.getType()==16){
				if(var.isNull()||var.getString().trim().length()<=0)
					return true;
			}else if(var.isNull())return true;
			return false;
		}
		/**
		 * Copies a department code at the account's level. With a level length of 4, "0102" is
		 * copied whole and "010203" becomes "0102". A code shorter than the level length leaves
		 * bcode unchanged.
		 */
		void copyBCode(int blevl,String bcodes)throws DataSetException{
			int k1=ErpPubl.getLevlLen("bcode",blevl,"<=");
			int k2=bcodes.length();
			if(k1==k2)// 长度匹配
				dataSet.setString("bcode",bcodes);
			else if(k1<k2)
				dataSet.setString("bcode",bcodes.substring(0,k1));
		}

		/**
		 * Shortcuts only act in entry mode on an unsettled, editable voucher, and not while the
		 * grid itself is read-only (rw bit 1).
		 */
		public void keyPressed(KeyEvent e) {
			super.keyPressed(e);
			if (opCode <= 0 && !hTable1.bSettled && !hTable1.bReadOnly) {
				if ((rwFlags & 1) != 0) return;

				int keyCode = e.getKeyCode();

				// F9 shows the account's balance as of the entry's voucher date, using the year,
				// month and day taken from vdate, with 2 decimals. Any failure is silent.
				if (keyCode == KeyEvent.VK_F9) {								// F9 科目余额提示
					try {
						Object obj = getCellValue(-1, "acode");
						if (obj != null && obj.toString().length() > 0) {
							dataSet.getVariant("vdate", variant);
							Date vdate = new Date(variant.getTimestamp().getTime());
							String acodes[] = new String[1];
							acodes[0] = obj.toString();
							BigDecimal balances[] = ErpPubl.getDayBalance(Utilities.getDateYear(vdate), Utilities.getDateMonth(vdate), Utilities.getDateDay(vdate), acodes);
							if (balances != null && balances.length > 0 && balances[0] != null) {
								String message = new StringBuffer("科目'").append(obj).append("'的余额为:").append(Utilities.format(balances[0], 2, 2, 1)).toString();
								Message.showInformationDialog("科目余额", message);
							}
						}
					} catch (Exception exception) {
					}

					return;
				}

				if (keyCode == KeyEvent.VK_F12) {								// F12 库存、往来核销
					boolean passOn = false;										// 核销后或出错时继续交给后续处理
					try {
						lockReplaceToolbarDataSetAccess(true);
						// Settlement opens only from the debit or credit amount cell, and only for
						// accounts whose property has bit 0x08 or 0x80. dc is 1 for the debit cell
						// and -1 for the credit cell. Bit 8 clear selects the inventory title and
						// bit 8 set selects the current-account title.
						TableColumn tableColumn = getSelectedColumn();
						byte dc = 0;
						if (tableColumn.cellId.equals("rmbdebit")) {
							dc = 1;
						} else if (tableColumn.cellId.equals("rmbcredit")) {
							dc = -1;
						}
						if (dc != 0) {
							String acode = dataSet.getString("acode");
							if (acode.length() > 0) {
								int property = 0;
								String name = "";
								if (Utilities.seekDataSet(acodeDataSet, "acode", acode)) {
									acodeDataSet.getVariant("property", variant);
									property = variant.getAsInt();
									name = acodeDataSet.getString("aname").trim();
								}
								if ((property & 0x88) != 0) {
									// Pending input is committed without opening the entry dialog.
									// The flag is restored in finally even if posting throws.
									doAidInputOnPostPendingValue = false;
									try {
										postPendingValue();
										stopEdit();
									} finally {
										doAidInputOnPostPendingValue = true;
									}
									// The settlement dialog receives 26 slots; only the first is
									// filled, as "acode:aname".
									String[] pickGenerals = new String[26];
									pickGenerals[0] = new StringBuffer().append(acode).append(":").append(name).toString();
									ErpSettleDialogPanel.doSettle((property & 8) == 0 ? "库存核销" : "往来核销", year, month, dc, bcodeSet, pickGenerals, iDlgTable.exrateHash, this);
									passOn = true;
								}
							}
						}
					} catch (Exception exception1) {
						exception1.printStackTrace(Message.out);
						passOn = true;
					} finally {
						lockReplaceToolbarDataSetAccess(false);
					}
					// When no settlement ran, the key is consumed here, so the later handlers and
					// the script hook never see that F12.
					if (!passOn) return;
				}

				if (e.isControlDown() && keyCode == KeyEvent.VK_K) {			// ^K 复制凭证
					try {
						copyVoucher();
					} catch (Exception exception) {
						exception.printStackTrace(Message.out);
					}
				}

				if (e.isControlDown() && keyCode == KeyEvent.VK_U) {			// ^U 按外币或数量重算金额
					try {
						// Recomputes rmb as fcy × rerate, or as qty × upric when fcy is null; for
						// example fcy 100 and rerate 6.8512 give 685.12. The direction comes from
						// the selected amount column. The entry dialog opens only when the amount
						// actually changed.
						TableColumn colum = getSelectedColumn();
						byte dc = 0;
						if (colum.cellId.equals("rmbdebit"))	{
							dc = 1;
						} else if (colum.cellId.equals("rmbcredit")) {
							dc = -1;
						}
						if (dc != 0) {
							// Posting must not open the dialog itself, because doAidInput is
							// called explicitly after the recalculation.
							doAidInputOnPostPendingValue = false;
							try {
								postPendingValue();
								stopEdit();
							} finally {
								doAidInputOnPostPendingValue = true;
							}
							dataSet.getVariant("rmb", variant);
							BigDecimal rmb = variant.getAsBigDecimal();
							dataSet.getVariant("fcy", variant);
							if (!variant.isNull()) {
								BigDecimal newRmb = variant.getAsBigDecimal();
								dataSet.getVariant("rerate", variant);
								newRmb = newRmb.multiply(variant.getAsBigDecimal());
								if (newRmb.compareTo(rmb) != 0) {
									dataSet.setBigDecimal("rmb", newRmb.setScale(2, BigDecimal.ROUND_HALF_UP));
									Utilities.setIntToVariant(dc, variant, vdcColumn.getDataType());
									dataSet.setVariant("vdc", variant);
								
									doAidInput(0, null);
								}
							} else {
								dataSet.getVariant("qty", variant);
								if (!variant.isNull()) {
									BigDecimal newRmb = variant.getAsBigDecimal();
									dataSet.getVariant("upric", variant);
									newRmb = newRmb.multiply(variant.getAsBigDecimal());
									if (newRmb.compareTo(rmb) != 0) {
										dataSet.setBigDecimal("rmb", newRmb.setScale(2, BigDecimal.ROUND_HALF_UP));
										Utilities.setIntToVariant(dc, variant, vdcColumn.getDataType());
										dataSet.setVariant("vdc", variant);

										doAidInput(0, null);
									}
								}
							}
						}
					} catch (Exception exception) {
						exception.printStackTrace(Message.out);
					}
				}

				// Any remaining key goes to the entry-event script, after the current dataset and
				// voucher type are refreshed as globals.
				if (extTac != null) {
					setExtTacGlobal();
					extTac.callProc("keyPressed", new Object[] {e});
				}
			}
		}

		/**
		 * Without an old account the early-exit comparison is skipped. newProperty then stays 0
		 * and both levels stay -1, so every field except rmb and bcode is reset to its default.
		 */
		void initVouItem() throws DataSetException {
			initVouItem(null, null);
		}

		/**
		 * When the account changes, returns at once if property and department level are both
		 * unchanged. Otherwise every field except rmb, and except bcode unless the level changed,
		 * whose required property bits are not all present in the new account is reset to its
		 * column default, or to null when it has none. For example, field property 6 with new
		 * account property 2 gives 2 & 6 = 2 ≠ 6, so the field is reset.
		 */
		void initVouItem(String oldacode, String newacode) throws DataSetException {
			boolean newcharge = false;
			int newProperty = 0;
			int oldBlevl = -1;
			int newBlevl = -1;
			if (oldacode != null && oldacode.length() != 0 && newacode != null) {
				int oldProperty = 0;
				if (Utilities.seekDataSet(acodeDataSet, "acode", oldacode)) {
					acodeDataSet.getVariant("property", variant);
					oldProperty = variant.getAsInt();
					acodeDataSet.getVariant("blevl", variant);
					if (!variant.isNull()) oldBlevl = variant.getAsInt();
				}
				if (Utilities.seekDataSet(acodeDataSet, "acode", newacode)) {
					acodeDataSet.getVariant("property", variant);
					newProperty = variant.getAsInt();
					acodeDataSet.getVariant("blevl", variant);
					if (!variant.isNull()) newBlevl = variant.getAsInt();
				}
				if (oldProperty == newProperty && oldBlevl == newBlevl) return;
			}
			vouFldDataSet.first();
			while (vouFldDataSet.inBounds()) {
				String fldname = vouFldDataSet.getString("fldname");
				if (!fldname.equals("rmb") && (oldBlevl != newBlevl || !fldname.equals("bcode"))) {
					vouFldDataSet.getVariant("property", variant);
					int fldProperty = 0;
					if (!variant.isNull()) fldProperty = variant.getAsInt();
					// 新科目不具备该字段所需属性时恢复为缺省值
					if (fldProperty <= 0 || (newProperty & fldProperty) != fldProperty) {
						Column colum1ForCan = null;
						try {
							colum1ForCan = dataSet.getColumn(fldname);
						} catch (Exception exception) {
						}
						if (colum1ForCan != null) {
							Variant variant = colum1ForCan.getDefaultValue();
							if (variant != null) dataSet.setVariant(fldname, variant);
							else dataSet.setAssignedNull(fldname);
						}
					}
				}
				vouFldDataSet.next();
			}
		}

		/**
		 * Grid post hook. Editing a debit or credit amount opens the entry dialog, unless
		 * doAidInputOnPostPendingValue suppresses it. Editing the account resets fields the new
		 * account does not use, copies from earlier entries and may set a default currency.
		 */
		protected void onPostEditingValue(DataSet dataSet, TableColumn colum) {
			super.onPostEditingValue(dataSet, colum);
			try {
				if (colum.cellId.equals("rmbdebit") || colum.cellId.equals("rmbcredit")) {
					if (doAidInputOnPostPendingValue) {
						dataSet.getVariant("rmb", variant);
						if (!variant.isNull()) {
							// The dialog only opens once the cell editor has really closed.
							stopEdit();
							if (!isEditing()) doAidInput(0, null);
						}
					}
				} else if (colum.cellId.equals("acode")) {
					Object obj = getCellBufferValue(-2, "acode");
					String old_acode = obj != null ? obj.toString() : null;
					String new_acode = dataSet.getString("acode");
					initVouItem(old_acode, new_acode);
					// The buffer now holds the new account, so the next change is compared against
					// it rather than the row's original account.
					setCellBufferValue(-2, "acode", new_acode);
					copyVouItem(dataSet.getRow());
					String acode = dataSet.getString("acode");
					String fcode = dataSet.getString("fcode").trim();
					String dftFCodeInfo1 = ErpConfig.getDftFCodeNo();
					// A default currency applies only when a default rule is configured, fcode is
					// blank and the account has property bit 2. The exchange rates are then set to
					// match the chosen currency.
					if (dftFCodeInfo1 != null && fcode.length() <= 0) {
						if (Utilities.seekDataSet(acodeDataSet, "acode", acode)) {
							acodeDataSet.getVariant("property", variant);
							int property = variant.getAsInt();
							if((property & 2) != 0) {
								String dftFCode = ErpPubl.getDftFCode(acode, dftFCodeInfo1);
								if (dftFCode != null) {
									dataSet.setString("fcode", dftFCode);
									iDlgTable.setExrate(dftFCode);
								}
							}
						}
					}
					if (infoPane != null) infoPane.addText();
				}
			} catch (Exception exception) {
				exception.printStackTrace(Message.out);
			}
		}

		// 按借贷方向设置当前单元格是否只读
		protected void onSelectedCellChanged(int rowNo, int colNo) {
			super.onSelectedCellChanged(rowNo, colNo);
			if (opCode <= 0 && !hTable1.bSettled && !hTable1.bReadOnly) {
				TableColumn colum = getSelectedColumn();
				if (colum == null) return;
				try {
					// While the row has no account, every cell except account and summary is made
					// read-only (rw bit 2).
					if (!colum.cellId.equals("acode") && !colum.cellId.equals("expl")) {
						if (dataSet.isNull("acode") || dataSet.getString("acode").trim().equals("")) {
							setRwFlags(2, true);
							return;
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace(Message.out);
				}
				byte dc = 0;
				if (colum.cellId.equals("rmbdebit")) {
					dc = 1;
				} else if (colum.cellId.equals("rmbcredit")) {
					dc = -1;
				}
				try {
					dataSet.getVariant("vdc", variant);
					int bdc = variant.getAsInt();
					// The amount cell on the side opposite vdc is read-only: vdc -1 in the debit
					// cell gives -1 × 1 < 0. vdc 0 leaves both sides editable, and cells that are
					// not amounts (dc 0) stay editable.
					setRwFlags(2, (bdc * dc) < 0);
				} catch (Exception exception1) {
					exception1.printStackTrace(Message.out);
				}
			}
		}

		// 核对金额是否等于外币乘汇率
		boolean checkEqualRFU(String onlyColumn) throws DataSetException {
			// Only rows with a currency code are checked. onlyColumn "rmb" is compared with fcy ×
			// rerate, and any other column with fcy × uerate. The difference must lie strictly
			// within ±0.01 in double arithmetic; 685.12 against 100 × 6.8512 passes.
			String fcode = dataSet.getString("fcode");
			if (fcode != null && fcode.trim().length() > 0) {
				dataSet.getVariant("fcy", variant);
				BigDecimal fcy = variant.getAsBigDecimal();
				dataSet.getVariant(onlyColumn, variant);
				BigDecimal rmb = variant.getAsBigDecimal();
				String str11 = onlyColumn.equals("rmb") ? "rerate" : "uerate";
				dataSet.getVariant(str11, variant);
				BigDecimal bigDecimal3 = variant.getAsBigDecimal();
				double dvalue = rmb.doubleValue() - fcy.multiply(bigDecimal3).doubleValue();
				if (dvalue > -0.01D && dvalue < 0.01D) return true;
				else return false;
			}
			return true;
		}

		private boolean icodeInRange(String curInvno, String invNoRange) {
			// In the invoice-number check, a blank value, an unknown department code or a lookup
			// failure all count as in range.
			if (curInvno == null || invNoRange == null) return true;
			curInvno = curInvno.trim();
			invNoRange = invNoRange.trim();
			if (curInvno.length() <= 0 || invNoRange.length() <= 0) return true;
			try {
				DataSet dataSet1 = ErpPubl.getSharedTblDataSet('b');
				if (!Utilities.seekDataSet(dataSet1, "bcode", invNoRange)) return true;
				// strval1 and strval2 of the department row are inclusive lower and upper bounds,
				// compared as strings. "00150" lies within "00100".."00200", and an empty bound
				// leaves that side open.
				String invno1 = dataSet1.getString("strval1");
				String invno2 = dataSet1.getString("strval2");
				boolean result = true;
				if (invno1.length() > 0) result = curInvno.compareTo(invno1) >= 0;
				if (result && invno2.length() > 0) result = curInvno.compareTo(invno2) <= 0;
				return result;
			} catch (Exception exception) {
				exception.printStackTrace(Message.out);
			}
			return true;
		}

		// 当行提交时 重算借贷数据
		protected void resetRowValueBeforePost() {
			try {
				// Runs before the row is posted. Only a row with an account but no direction (vdc
				// not ±1) is changed: it is given the amount that balances the voucher.
				if (dataSet.getString("acode").trim().equals("")) return;		// 无科目数据则不用改变金额
				int nvdc;																// 凭证借 贷方实际标志 计算值 
				dataSet.getVariant("vdc", variant);
				int vdc = variant.getAsInt();											// 凭证借 贷方初始标志
				if (vdc == 1 || vdc == -1) return;
				// 借方列的所有各行金额合计
				Object obj1 = debitColumn.getBottomValue(0);
				// 贷方列的所有各行金额合计
				Object obj2 = creditColumn.getBottomValue(0);
				// The balance is the debit total minus the credit total. Debits of 500.00 and
				// credits of 300.00 give 200.00, so the row becomes a credit (vdc -1) of 200.00. A
				// negative balance makes the row a debit of the negated value.
				BigDecimal bigDecimal3 = iDlgTable.zeroBigDecimal;						// 计算借贷总余额用
				bigDecimal3 = obj1 != null ? (BigDecimal)obj1 : bigDecimal3;
				bigDecimal3 = obj2 != null ? bigDecimal3.subtract((BigDecimal)obj2) : bigDecimal3;
				bigDecimal3 = bigDecimal3.setScale(2, BigDecimal.ROUND_HALF_UP);
				int signum = bigDecimal3.signum();
				if (signum != 0) {
					nvdc = signum > 0 ? -1 : 1;
					TableColumn colum;
					Utilities.setIntToVariant(nvdc, variant, vdcColumn.getDataType());
					dataSet.setVariant("vdc", variant);
					dataSet.setBigDecimal("rmb", nvdc > 0 ? bigDecimal3.negate() : bigDecimal3);
					if (nvdc > 0) colum = debitColumn;
					else colum = creditColumn;
					// The dialog opens in mode 2, which keeps the direction just set.
					colum.doAidInput(2, null, this);
				}
			} catch (Exception exception) {
				exception.printStackTrace(Message.out);
			}
		}

		// 行错误信息
		protected String getRowErrorText() {
			// The grid's own row check runs in prompt mode, so warnings may appear as dialogs and
			// be confirmed by the user.
			bPromptInfo = true;
			return _getRowErrorText();
		}

		// 计算科目发生数：已保存凭证中除本凭证外的金额，加上网格中符合条件的各行金额
		public BigDecimal getRmbTotal(String[] codes, int vtype, int vno, int flags) throws DataSetException {
			// Computes account activity for the plan check. It sums the year's saved entries for
			// the matching codes, excluding this voucher; rmb*vdc*dc signs each amount toward the
			// account's balance side. Bit 0x100 widens the range from this month to every month up
			// to this one. Accounts of type 4 or 5 count only entries on their own side.
			String acode = codes[0];
			int dc = 1;
			int type = 1;
			if (Utilities.seekDataSet(acodeDataSet, "acode", acode)) {
				acodeDataSet.getVariant("dc", variant);
				dc = variant.getAsInt();
				acodeDataSet.getVariant("type", variant);
				type = variant.getAsInt();
			}
			String sql = new StringBuffer("select sum(rmb*vdc*").append(dc).append(") from ivoucher where year=").append(year).append(" and month>0 and month").append((flags & 0x100) != 0 ? "<=" : "=").append(month).toString();
			if (type > 3 && type < 6) {
				sql = new StringBuffer(String.valueOf(sql)).append(" and ").append(dc <= 0 ? "vdc<0" : "vdc>0").toString();
			}
			sql = new StringBuffer(String.valueOf(sql)).append(" and ((vtype<>").append(vtype).append(") or (vtype=").append(vtype).append(" and vno<>").append(vno).append("))").toString();
			// Each non-empty code adds a prefix LIKE on the column at the same position in
			// sortColumn. Quotes are doubled for the SQL literal.
			for (int n = 0; n < codes.length; n++) {
				if (codes[n].length() > 0) {
					sql = new StringBuffer(String.valueOf(sql)).append(" and ").append(sortColumn[n]).append(" like '").append(codes[n].replace("'", "''")).append("%'").toString();
				}
			}
			if (MainApp.isDebug) {
				Message.out.println(sql);
			}
			BigDecimal total = new BigDecimal(0.0).setScale(2, BigDecimal.ROUND_HALF_UP);
			try {
				Object obj = JDBC.sqlSelect1(sql);
				if (obj != null) {
					total = total.add(Type.toBigDecimal((Number) obj, 2));
				}
			} catch (Exception exception) {
				exception.printStackTrace(Message.out);
			}
			// Unsaved grid rows are then added. A row matches when each sortColumn value starts
			// with the code at the same position. For type 4 or 5, only rows with vdc equal to dc
			// add; otherwise a row on the other side subtracts, so with dc 1 a credit of 50.00
			// adds -50.00.
			for (int row = 0; row < dataSet.getRowCount(); row++) {
				boolean match = true;
				for (int n = 0; n < sortColumn.length; n++) {
					dataSet.getVariant(sortColumn[n], row, variant);
					String value = variant.getString();
					value = value != null ? value.trim() : "";
					if (!value.startsWith(codes[n])) {
						match = false;
						break;
					}
				}
				if (match) {
					dataSet.getVariant("vdc", row, variant);
					int vdc = variant.getAsInt();
					dataSet.getVariant("rmb", row, variant);
					BigDecimal rmb = variant.getAsBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP);
					if (type > 3 && type < 6) {
						if (vdc == dc) {
							total = total.add(rmb);
						}
					} else {
						if (vdc != dc) {
							rmb = rmb.negate();
						}
						total = total.add(rmb);
					}
				}
			}
			return total;
		}

		// 检查计划执行情况，超计划时给出提示
		public String getPlanPrompt(boolean force, int flags) throws DataSetException {
			// Plan check against planDataSet. Unless forced, bit 0x40 turns the check off here.
			// Bit 0x80 makes it return the message as a blocking error instead of only showing it.
			if (planDataSet == null) {
				return null;
			}
			if (!force && (flags & 0x40) != 0) {
				return null;
			}
			String[] codes = new String[sortColumn.length];
			for (int n = 0; n < sortColumn.length; n++) {
				codes[n] = dataSet.getString(sortColumn[n]).trim();
			}
			String acode = codes[0];
			if (acode.length() <= 0) {
				return null;
			}
			if (!planDataSet.isOpen()) {
				return null;
			}
			// Finds the first plan row whose account is a prefix of the entry's account, such as
			// plan "6602" for entry "660201". When no row matches, no plan applies.
			planDataSet.first();
			while (planDataSet.inBounds()) {
				String planAcode = planDataSet.getString("acode");
				if (acode.startsWith(planAcode)) {
					break;
				}
				planDataSet.next();
			}
			if (!planDataSet.inBounds()) {
				return null;
			}
			String[] planCodes = new String[sortColumn.length];
			// Continues over following rows while their account is still a prefix of the entry's.
			// A blank plan code matches anything, because every string starts with "".
			while (planDataSet.inBounds()) {
				String planAcode = planDataSet.getString("acode");
				if (!acode.startsWith(planAcode)) {
					break;
				}
				for (int n = 0; n < sortColumn.length; n++) {
					planCodes[n] = planDataSet.getString(sortColumn[n]).trim();
				}
				boolean match = true;
				for (int n = 0; n < sortColumn.length; n++) {
					if (!codes[n].startsWith(planCodes[n])) {
						match = false;
						break;
					}
				}
				if (match) {
					planDataSet.getVariant("rmb", variant);
					BigDecimal planRmb = variant.getAsBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP);
					// The voucher excluded from the saved totals is oldVno when known, and
					// otherwise the header's current vno.
					int vno = hTable1.oldVno;
					if (vno <= 0) {
						hTable1.getDataSet().getVariant("vno", variant);
						vno = variant.getAsInt();
					}
					BigDecimal actualRmb = getRmbTotal(planCodes, hTable1.curVType, vno, flags);
					// The plan is exceeded when actual minus plan is above 0; plan 1000.00 with
					// actual 1200.00 reports 200.00. The message lists each non-blank plan code
					// with its caption and name.
					if (actualRmb.subtract(planRmb).signum() > 0) {
						String message = "";
						for (int n = 0; n < sortColumn.length; n++) {
							if (planCodes[n].length() > 0) {
								TableColumn tableColumn = iDlgTable.getColumn(sortColumn[n]);
								if (tableColumn == null) {
									tableColumn = getColumn(sortColumn[n]);
								}
								String name = null;
								if (tableColumn != null) {
									CodeNameMap codeNameMap = tableColumn.getCodeNameMap();
									if (codeNameMap != null) {
										// Option 0x400 on a column asks for the full hierarchical
										// name instead of the single-level name.
										name = (tableColumn.options & 0x400) == 0 ? codeNameMap.getNameByCode(planCodes[n]) : Utilities.findFullname(codeNameMap, planCodes[n]);
									}
								}
								if (name == null) {
									name = planCodes[n];
								}
								String caption = tableColumn == null ? sortColumn[n] : tableColumn.displayCaption;
								message = new StringBuffer(String.valueOf(message)).append(caption).append(":").append(name).toString();
								if (!name.equals(planCodes[n])) {
									message = new StringBuffer(String.valueOf(message)).append("（").append(planCodes[n]).append("）").toString();
								}
								message = new StringBuffer(String.valueOf(message)).append("\n").toString();
							}
						}
						message = new StringBuffer(String.valueOf(message)).append("\n        计划数:").append(planRmb).append("\n        ")
								.append((flags & 0x100) == 0 ? "本月发生数:" : "累计发生数:").append(actualRmb)
								.append("\n        超计划数:").append(actualRmb.subtract(planRmb))
								.append("\n")
								.append((flags & 0x100) == 0 ? "（注：此本月发生数包括未记帐凭证金额）" : "（注：此累计发生数包括未记帐凭证金额）")
								.append("\n实际发生数已超计划，请查阅！")
								.toString();
						if ((flags & 0x80) != 0) {
							return message;
						}
						Message.showInformationDialog("超计划提示", message);
					}
				}
				// Without 0x80, every exceeded combination is shown in turn and the method still
				// returns null.
				planDataSet.next();
			}
			return null;
		}

  // 把当前数据集和凭证类型写入Tac的全局变量
  private void setExtTacGlobal() {
    // The entry-event script reads dataSet and vouType as globals. They are refreshed here because
    // the grid's dataset and the header's type can change after construction.
    if (extTac != null) {
      extTac.setGlobalValue("dataSet", dataSet);
      extTac.setGlobalValue("vouType", new Integer(hTable1.curVType));
    }
  }

  /**
   * Joins two messages with CRLF. Either may be null, and the result is null only when both are.
   */
  private static String unionMessage(String s1, String s2) {
    if (s1 != null && s2 != null)
      return s1 + "\r\n" + s2;
    return s1 != null ? s1 : s2;
  }

  /**
   * Form without collected notes, used by the record table's row check.
   */
  protected String _getRowErrorText() {
    return _getRowErrorText(null);
  }

  // msgs[0] 收集不阻止保存的提示信息
  protected String _getRowErrorText(String[] msgs) {
    // Checks the current entry in a fixed order and returns the first blocking message, an empty
    // string when the user declined to ignore a warning, or null when the row passes. Notes that
    // do not block go into msgs[0] when msgs is given. Plan and script checks come last.
    try {
      String acode = dataSet.getString("acode");

      if (acode == null || acode.trim().equals(""))
        return "科目输入为空！";
      dataSet.getVariant("vdc", variant);
      int vdc = variant.getAsInt();
      if (vdc != 1 && vdc != -1)
        return "发生额未输入！";
      int acodeProperty = 0;
      int blevl = 0;
      if (Utilities.seekDataSet(acodeDataSet, "acode", acode)) {
        acodeDataSet.getVariant("vdclimit", variant);
        int vdclimit = variant.getAsInt();
        acodeDataSet.getVariant("property", variant);
        acodeProperty = variant.getAsInt();
        acodeDataSet.getVariant("blevl", variant);
        blevl = variant.getAsInt();
        // The account may fix the side: vdclimit 1 allows only debit, -1 only credit, and any
        // other value allows both.
        if ((vdclimit == 1 || vdclimit == -1) && vdclimit != vdc) {
          return "科目发生方向输入错误，\n本科目应发生在" + (vdclimit == 1 ? "借方！" : "贷方！");
        }
      }
      if (blevl > 0) {
        String bcode = dataSet.getString("bcode");
        if (bcode.trim().length() <= 0)
          return "部门人员输入为空！";
      }
      // Check level: 0 is off; 1 is a warning, asked in prompt mode and collected otherwise; any
      // other positive value blocks saving.
      int rmbForce =  ErpConfig.getForceCheckRmbEqFcy();
      if (rmbForce > 0 && !checkEqualRFU("rmb")) {
        if (rmbForce != 1) {
          return ErpPubl.captionBalanceField[0] + "<>外币*汇率！";
        }
        else if (bPromptInfo) {
          String rmbPrompt = "当前分录：" +  ErpPubl.captionBalanceField[0]
                  + "<>外币*汇率，忽略该错误？";
          if (Message.showQuestionDialog("确认", rmbPrompt) != 0)
            return "";
        }
        else if (msgs != null)
          msgs[0] = unionMessage(msgs[0],ErpPubl.captionBalanceField[0] +"<>外币*汇率");
      }
      int usdForce = ErpConfig.getForceCheckUsdEqFcy();
      if (usdForce > 0 && !checkEqualRFU("usd")) {
        if (usdForce != 1) {
          return "美元<>外币*汇率！";
        }
        else if (bPromptInfo) {
          String usdPrompt = "当前分录：美元<>外币*汇率，忽略该错误？";
          if (Message.showQuestionDialog("确认", usdPrompt) != 0)
            return "";
        }
        else if (msgs != null)
          msgs[0] = unionMessage(msgs[0], "美元<>外币*汇率");
      }
      // vouErrCheck returns {blocking error, prompt text}. The prompt text is shown or collected
      // further down.
      String[] checkResult = ErpSetUnCheckLdg.vouErrCheck(vouFldDataSet, dataSet, acode, acodeProperty, vdc, - 1,
                                                          hTable1.iDlgTable.vtype_bcode);
      if (checkResult[0] != null)
        return checkResult[0];
      String notNullErr = ErpSetUnCheckLdg.vouCheckNotNullField(rNotNullFld, dataSet, acode, vdc, -1,
                                                               hTable1.iDlgTable.vtype_bcode);
      if (notNullErr != null)
        return notNullErr;

      // With bit 0x80, exceeding the plan blocks the row, and in prompt mode the check is forced.
      int otherOption = ErpConfig.getOtherOption();
      if ((otherOption & 0x80) != 0) {
        String planPrompt = getPlanPrompt(bPromptInfo, otherOption);
        if (planPrompt != null)
          return planPrompt;
      }

      // The script sees eventName "getRowErrorText". A non-empty errMsg blocks the row; promptMsg
      // is added to the notes only in prompt mode.
      if (extTac != null) {
        extTac.setGlobalValue("eventName", "getRowErrorText");
        setExtTacGlobal();
        extTac.setGlobalValue("errMsg", "");
        extTac.setGlobalValue("promptMsg", "");
        extTac.execute();
        String errMsg = (String)extTac.getGlobalValue("errMsg");
        if (errMsg != null && errMsg.length() > 0) {
          return errMsg;
        }
        if (bPromptInfo) {
          String promptMsg = (String)extTac.getGlobalValue("promptMsg");
          if (promptMsg != null && promptMsg.length() > 0) {
            if (checkResult[1] != null) {
              String prevPrompt = checkResult[1];
              checkResult[1] = prevPrompt + promptMsg;
            }
            else
              checkResult[1] = promptMsg;
          }
        }
      }
      // Option bit 2 checks the invoice number against the department's range; a number outside it
      // only adds a note.
      if (bPromptInfo && (ErpConfig.getOtherOption() & 2) != 0) {
        String icode = dataSet.getString("icode");
        if (!icodeInRange(icode, dataSet.getString("bcode"))) {
          if (checkResult[1] != null) {
            String prevPrompt = checkResult[1];
            checkResult[1] = prevPrompt + "发票号[" + icode + "]不在所设定的范围中！\n";
          }
          else
            checkResult[1] = "发票号[" + icode + "]不在所设定的范围中！\n";
        }
      }
      if (bPromptInfo && checkResult[1] != null)
        Message.showInformationDialog("提示", checkResult[1]);
      if (msgs != null)
        msgs[0] = unionMessage(msgs[0], checkResult[1]);
      // Bit 0x40 reports plan overruns as information only, and the result is ignored.
      if ((otherOption & 0x40) != 0) {
        getPlanPrompt(bPromptInfo, otherOption);
      }
    }
    catch (Exception e) {
      // Any exception during the checks is printed and the row is treated as valid.
      e.printStackTrace(Message.out);
    }

    return null;
  }

  /**
   * Collects the errors of every entry without dialogs. Each message is prefixed with the entry's
   * 1-based number and the messages are joined with CRLF. The prompt flag and the cursor row are
   * restored in finally, and null means every row passed.
   */
  public String getErrorTextForAllRows() {
    boolean savedPromptInfo = bPromptInfo;
    bPromptInfo = false;
    int savedRow = -1;
    try {
      savedRow = dataSet.getRow();
    }
    catch (Exception e) {
    }
    String allErrors = null;
    try {
      for (int row = 0; row < dataSet.getRowCount(); row++) {
        dataSet.goToRow(row);
        String[] rowMsgs = new String[1];
        // Blocking text and collected notes are merged, so warnings are reported here as well.
        String rowText = _getRowErrorText(rowMsgs);
        rowText = unionMessage(rowText, rowMsgs[0]);
        if (rowText != null) {
          rowText = "第" + (row + 1) + "条分录:" + rowText;
          if (allErrors == null)
            allErrors = rowText;
          else
            allErrors += "\r\n" + rowText;
        }
      }
      return allErrors;
    }
    catch (Exception e) {
    }
    finally {
      bPromptInfo = savedPromptInfo;
      if (savedRow >= 0) {
        try {
          dataSet.goToRow(savedRow);
        }
        catch (Exception e) {
        }
      }
    }
    return allErrors;
  }

  /**
   * Reads split rules. vfcodes holds "debitPrefix;creditPrefix", split at the first ';', and
   * vfflds holds the target cash category; for example "1001;6602" with "101". A row without ';'
   * keeps null prefixes, and a row without string values leaves the whole entry null. The
   * constructor also loads these same vftype=2 rows as rExplFormat.
   */
  private static String[][] loadCashAutoSplitRule() {
    try {
      Object[][] rows = JDBC.sqlSelect3("select vford,vfcodes,vfflds from vouacodefld where vftype=2 order by vford");
      if (rows == null || rows.length == 0)
        return null;
      String[][] rules = new String[rows.length][3];
      for (int i = 0; i < rows.length; i++) {
        if (rows[i][1] instanceof String && rows[i][2] instanceof String) {
          String codes = (String)rows[i][1];
          int semi = codes.indexOf(';');
          if (semi > 0) {
            rules[i][0] = codes.substring(0, semi);
            rules[i][1] = codes.substring(semi + 1);
          }
          rules[i][2] = (String)rows[i][2];
        }
      }
      return rules;
    }
    catch (Exception e) {
      Message.out.println(e);
    }
    return null;
  }

  private static String[] loadCahsCodes() {
    // property 对 16384 取模后 >= 8192 的为现金类科目
    try {
      // For a non-negative property the modulo test holds exactly when bit 8192 is set: 8200 %
      // 16384 = 8200 qualifies, while 16390 % 16384 = 6 does not. Returns null when no account
      // matches or on error.
      Object[][] rows = JDBC.sqlSelect3("select acode from acode where " +
                                        JDBC.sqlModFunction("property", 16384) + ">=" +
                                        8192);

      if (rows == null || rows.length == 0)
        return null;
      String[] codes = new String[rows.length];
      for (int i = 0; i < rows.length; i++) {
        codes[i] = (String)rows[i][0];
      }
      return codes;
    }
    catch (Exception e) {
      Message.out.println(e);
    }
    return null;
  }

  /**
   * Builds the item grid with copy and paste popup items; rNotNullFld is loaded in every mode. In
   * entry mode (code 0) it also loads the picker patterns, the split popup item, the copy rules,
   * the entry-event script, the plan dataset and the summary formats. A failure is printed and
   * leaves the affected feature unset.
   */
  public IVoucherGridTable(int code, TableDataSet tabledataset, int year, int month) {
    addPopupMenuItem("复制分录", "invoke copyRow1");
    addPopupMenuItem("粘贴分录", "invoke pasteRow1");
    opCode = code;
    vouFldDataSet = tabledataset;
    this.year = year;
    this.month = month;
    acodeDataSet = ErpPubl.getSharedTblDataSet('a');
    setCopyAllRecord(true);
    try {
      rNotNullFld = getNotNullFlds();
      if (code == 0) {

        selCheckedBookACode = ErpPubl.getAppOptionAsText(2202, 7);
        selUncheckedBookACode = ErpPubl.getAppOptionAsText(2202, 8);
        addPopupMenuItem("自动拆分现金", "autosplitcash");
        bcodeSet = ErpPubl.bcodeSet;
        rCopyDef = JDBC.sqlSelect3("select vfcodes,vffactor from vouacodefld where vftype=0");

        try {
          String defContent = Erpdata.getDefContent(null, 0, 0, "凭证制单事件");
          if (defContent != null) {
            extTac = new Tac(null);
            extTac.addDefaultGlobalVar("eventName", null); // 事件名,后面根据不同的事件取不同的值
            extTac.addDefaultGlobalVar("year", year);
            extTac.addDefaultGlobalVar("month", month);
            extTac.addDefaultGlobalVar("vouType", 0); // 需要随后根据记录的不同而设置不同的值
            extTac.addDefaultGlobalVar("table", this);
            extTac.addDefaultGlobalVar("dataSet", dataSet);
            // The script runs once right after a successful parse, before any key or row event
            // reaches it.
            if (!extTac.yaccParse(defContent)) {
              extTac = null; // 分析不成功，不再使用Tac
            }
            else
              extTac.execute();
          }

        }
        catch (Exception e) {
          e.printStackTrace(Message.out);
        }
        loadPlanDataSet(year, month);
        String sqlExpl = "select vfcodes,vfflds from vouacodefld where vftype=2 order by vford";
        rExplFormat = JDBC.sqlSelect3(sqlExpl);

      }
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }

  }
	}

/**
 * Entry dialog, attached as AidInputer to the debit and credit columns. doAidInput settles the
 * entry's direction and amount, lays out the record table for the account, pre-fills extra code
 * fields and shows the dialog. Afterwards it repairs vdc and the summary.
 */
private static class IVoucherDialogPanel extends DialogPanel implements AidInputer {
  IVoucherRecordTable table;
  IVoucherGridTable iVoucher;
  private Variant variant = new Variant();
  boolean bBookMode = false;

  /**
   * aidMode 1 fills in the amount that balances the voucher, 2 keeps the row's direction, and any
   * other mode takes the direction from the selected column. It always returns null. The dialog is
   * skipped when the account is blank, nothing changed in mode 1, the direction conflicts, or no
   * field is visible.
   */
  public String doAidInput(Component component, String aidText, int aidMode) {
    String acode = null;
    int vdc = 0;
    DataSet rowData = null;
    try {
      rowData = iVoucher.getDataSet();
      acode = rowData.getString("acode");
      if (acode == null || acode.trim().equals(""))
        return null;
      // In book mode the quantity column's scale follows the account.
      if (bBookMode) {
        TableColumn bookQtyColumn = table.getColumn("qty");
        ErpPubl.setScale(bookQtyColumn, "qty", acode);
      }
      iVoucher.setGCodeSelFilter(acode);
      if (aidMode == 1) {
        if ((table.getRwFlags()&1)!=0)
          return null;
        iVoucher.postPendingValue();
        iVoucher.stopEdit();
        rowData.getVariant("rmb", variant);
        BigDecimal rmbAmount = variant.getAsBigDecimal().setScale(2,BigDecimal.ROUND_HALF_UP);
        rowData.getVariant("vdc", variant);
        vdc = variant.getAsInt();
        Object debitBottom = iVoucher.debitColumn.getBottomValue(0);
        Object creditBottom = iVoucher.creditColumn.getBottomValue(0);

        BigDecimal balance = debitBottom != null ? (BigDecimal)debitBottom : table.zeroBigDecimal;
        if (creditBottom != null)
          balance = balance.subtract( (BigDecimal)creditBottom);

        // Computes the balance without this row's own amount: debit minus credit, plus rmb if the
        // row is not a debit, minus rmb if it is. Debits of 500.00 and credits of 300.00,
        // including this row's 100.00 credit, give 300.00, which is the credit that balances.
        balance = (balance.add(vdc != 1 ? rmbAmount : rmbAmount.negate())).setScale(2,BigDecimal.ROUND_HALF_UP);
        // A row without a direction takes the balancing side: a positive balance means credit and
        // a negative one debit. A zero balance leaves vdc as it was.
        if (vdc != 1 && vdc != -1) {
          int signum = balance.signum();
          if (signum > 0) {
            vdc = -1;
          }
          else if (signum < 0)
            vdc = 1;
        }
        boolean changed = false;
        // A debit row stores the negated balance, because a missing debit shows up as a negative
        // balance.
        if (vdc == 1)
          balance = balance.negate();
        if ( rmbAmount.compareTo(balance)!=0) {
          rowData.setBigDecimal("rmb", balance);
          Utilities.setIntToVariant(vdc, variant, iVoucher.vdcColumn.getDataType());
          rowData.setVariant("vdc", variant);
          changed = true;
        }
        if (!changed)
          return null;
      }
      else if (aidMode == 2) {
        rowData.getVariant("vdc", variant);
        vdc = variant.getAsInt();
      }
      else {
        rowData.getVariant("vdc", variant);
        int vdcCur = variant.getAsInt();
        // In other modes the clicked column sets the side, and a row already on the other side
        // gets no dialog.
        vdc = iVoucher.getSelectedColumn().cellId.equals("rmbdebit") ? 1 : -1;
        if (vdcCur == 0 || vdcCur == vdc) {
        }
        else
          return null;
      }
      // relayoutCells returns the number of visible fields; an account with no extra fields opens
      // nothing.
      if (table.relayoutCells(acode, vdc) <= 0)
        return null;
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
      return null;
    }
    if (this.dialogParent == null) // 防止下面的okButton 为空
      this.createDialogParent(component, null, new JButton[] {okButton});
    // The grid commits its edit before the record table works on the same dataset.
    iVoucher.postPendingValue();
    iVoucher.stopEdit();
    try {

      table.setNeighbourComponent(okButton, 3);
      table.toFirstColSelected();
      if ((table.getRwFlags()&1)==0) {
        if ( (ErpConfig.getVouOption1() & 0x8) != 0) { // 默认使用制单日期
          TableColumn odateColumn = table.getColumn("odate");
          if ( (odateColumn.options & 1) == 0)
            table.setOdateAsVdate();
        }
        // Extra code columns (field id above 100) that are still empty are pre-filled from their
        // select list. Without step style the first code is taken. With step style the longest
        // chain in which each code extends the one before is taken: "01", "0101", "010101", "02"
        // gives "010101".
        Enumeration enumeration = table.extraAidColumn.elements();
        while (enumeration.hasMoreElements()) {
          TableColumn aidColumn = (TableColumn)enumeration.nextElement();
          if ( (aidColumn.options & 1) == 0) {
            if (rowData.isNull(aidColumn.cellId)) {
              SelectCodeDialog selectDialog = (SelectCodeDialog)aidColumn.getAidInputer();
              if (selectDialog != null) {
                DataSet selDataset = selectDialog.getDataset();
                if (selDataset != null) {
                  boolean stepFlag = (selectDialog.getStepStyle(0) & 4) != 0;
                  if (!stepFlag) {
                    selDataset.first();
                    if (selDataset.inBounds())
                      rowData.setString(aidColumn.cellId, selDataset.getString("explcode"));
                    continue;
                  }
                  String commonPrefix = "";
                  selDataset.first();
                  while (selDataset.inBounds()) {
                    String explCode = selDataset.getString("explcode");
                    int prefixLen = commonPrefix.length();
                    if (prefixLen < explCode.length() &&
                        explCode.substring(0, prefixLen).equals(commonPrefix)) {
                      commonPrefix = explCode;
                      selDataset.next();
                    }
                    else
                      break;
                  }
                  if (commonPrefix.length() > 0)
                    rowData.setString(aidColumn.cellId, commonPrefix);
                }
              }
            }
          }
        }
      }
      // Cleared before the dialog opens, so it records only edits made inside the dialog.
      table.cellModified = false; // 在doShowDialog之前
      doShowDialog("凭证分录:" + acode, table);
      table.postPendingValue();
      rowData.getVariant("rmb", variant);
      if (!variant.isNull()) {
        rowData.getVariant("vdc", variant);
        // A direction still 0 after the dialog is given the one chosen before it opened.
        if (variant.getAsInt() == 0) {
          Utilities.setIntToVariant(vdc, variant, iVoucher.vdcColumn.getDataType());
          rowData.setVariant("vdc", variant);
        }
      }
      // The summary is regenerated and the info pane refreshed only when a field changed in the
      // dialog.
      if (table.cellModified) {
        iVoucher.setExplByFormat(vdc);
        iVoucher.infoPane.addText();
      }
      iVoucher.requestFocus();
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }
    return null;
  }

  /**
   * OK runs the record table's base row check, not the voucher rules. On an error the dialog stays
   * open and focus returns to the table.
   */
  protected boolean onOkExit() {
    if (!table.postPendingValue())
      return false;
    table.stopEdit();
    boolean ok = super.onOkExit();
    if (ok) {
      String errText = table.getSuperRowErrorText();
      if (errText != null) {
        Message.showErrorDialog("错误", errText);
        table.requestFocus();
        getRootPane().setDefaultButton(null); // clear default button
        ok = false;
      }
    }
    return ok;
  }

  IVoucherDialogPanel(IVoucherRecordTable iVoucherRecordTable, IVoucherGridTable iVoucherGridTable) {
    this.setLayout(new BorderLayout());
    this.iVoucher = iVoucherGridTable;
    table = iVoucherRecordTable;
    add(iVoucherRecordTable, BorderLayout.CENTER);
    defaultExitButton = -1;
    // Book mode is on when application option 2202, item 1, has any text.
    bBookMode = ErpPubl.getAppOptionAsText(2202, 1) != null;
  }
}

/**
 * Record view of a single entry, sharing the grid's dataset. Its columns come from vouFldDataSet,
 * and relayoutCells shows only those that apply to the entry's account, direction and voucher
 * type.
 */
public static class IVoucherRecordTable extends RecordTable
    implements SelectCodeDialog.SelectFilter {
  CodeNameMap acodeNameMap;
  int opCode;
  TableDataSet vouFldDataSet;
  DataSetView bcodeDataSetView;
  ErpRowFilter bcodeRowFilter;
  Hashtable explHash;
  DataSet acodeDataSet;
  Hashtable exrateHash;
  public HVoucher hTable1;
  private Variant variant = new Variant();
  BigDecimal zeroBigDecimal = new BigDecimal(0.0);
  TableColumn xcodeColumn;
		public int year;
		public int month;
  Tac extTac = null;
  boolean cellModified;

  public Vector extraAidColumn = new Vector();

  /**
   * Select-filter hook: the entry-cell script's onSelectCode procedure can reject a candidate by
   * returning Boolean false. Errors and any other result accept it. addTableColumn registers this
   * filter only when the script asks for it.
   */
  public boolean accept(SelectCodeDialog selectcodedialog) {
    try {
      DataSet selDataset = selectcodedialog.getDataset();
      if (selDataset == null)
        return true;
      String codeFld = selectcodedialog.getCodeFldName();
      String codeValue = selDataset.getString(codeFld);
      Object result = extTac.callProc("onSelectCode", new Object[] {codeFld,codeValue, dataSet,
                             selDataset, this});
      if (result instanceof Boolean && !((Boolean)result).booleanValue())
        return false;
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }
    return true;
  }

  // 调用父类的行错误检查
  protected String getSuperRowErrorText() {
    return super.getRowErrorText();
  }

  /**
   * Row errors here reuse the grid's voucher checks, without dialogs.
   */
  protected String getRowErrorText() {
    hTable1.iVoucher.bPromptInfo = false;
    return hTable1.iVoucher._getRowErrorText();
  }
		/**
		 * Account, direction and voucher type of the last layout. relayoutCells reuses its result
		 * while all three are unchanged. vtype_bcode is that voucher type's department limit.
		 */
		public String acodeLayouted;
		public String vtype_bcode;
		public int vdcLayouted = 0;
		public int vtypeLayouted = -1;

		public void keyPressed(KeyEvent e) {
			super.keyPressed(e);
			if ((rwFlags & 1) != 0)
				return;
			// F6 on the goods cell lets the script prepare the goods picker before the picker
			// opens.
			if (e.getKeyCode() == KeyEvent.VK_F6) {
				TableColumn tbc = getSelectedColumn();
				if (tbc != null) {
					if ("gcode".equals(tbc.cellId)) {
						AidInputer aidInp = tbc.getAidInputer();
						if (aidInp instanceof SelectGCodeDlg) {
							if (extTac != null)
								extTac.callProc("onKeyF6",
										new Object[] { aidInp });
						}
						doAidInput(0, null);
					}
				}
			}

			// Ctrl+U recomputes the selected cell from the calc table: the first row for that
			// target whose two operands are both present is used. For rmb that is fcy × rerate,
			// falling back to qty × upric. On the fcy cell, rmb 685.12 / rerate 6.8512 = 100 at 8
			// places, then rounded to fcy's scale.
			if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_U) {
				TableColumn tbc = getSelectedColumn();
				if (tbc != null) {
					for (int i = 0; i < calc.length; i++) {
						if (calc[i][0].equals(tbc.cellId)) {
							try {
								dataSet.getVariant(calc[i][1], variant);
								if (variant.isNull())
									continue;
								final BigDecimal a = variant
										.getAsBigDecimal();
								dataSet.getVariant(calc[i][2],
										variant);
								if (variant.isNull())
									continue;
								BigDecimal b = variant.getAsBigDecimal();
								if (calc[i][3].equals("*")) {
									b = a.multiply(b);
									b = b.setScale(
											ErpPubl.getScale(calc[i][0]), BigDecimal.ROUND_HALF_UP);
									Utilities.setNumberToDataSetColumn(
											dataSet, calc[i][0], b);
								} else {
									// A zero divisor leaves the cell unchanged.
									if (b.compareTo(zeroBigDecimal) != 0) {
										b = a.divide(b, 8, BigDecimal.ROUND_HALF_UP);
										b = b.setScale(
												ErpPubl.getScale(calc[i][0]),
												BigDecimal.ROUND_HALF_UP);
										Utilities.setNumberToDataSetColumn(
												dataSet, calc[i][0], b);
									}
								}
								cellModified = true;
								break;
							} catch (Exception ex) {
								ex.printStackTrace(Message.out);
							}
						}
					}
				}
			}
		}

		/**
		 * With vouOption 0x20, an xcode entered on an account with property bit 8 starts a search
		 * for other entries of the year that carry the same xcode on such accounts. property mod
		 * 16 >= 8 is the SQL form of that bit. Any hits are listed in a dialog.
		 */
		void xcodeInfoPrompt() throws DataSetException, SQLException {
			if ((ErpConfig.getVouOption() & 0x20) == 0)
				return;
			final String s = dataSet.getString("xcode");
			if (s.trim().length() <= 0)
				return;
			if (!Utilities.seekDataSet(acodeDataSet, "acode", acodeLayouted))
				return;
			acodeDataSet.getVariant("property", variant);
			final int property = variant.getAsInt();
			if ((property & 8) == 0)
				return;

			// quotes doubled for use inside the SQL string literal
			final String sqlXcode = s.replace("'", "''");
			String sql = new StringBuffer(
					"select count(*) from ivoucher,acode where ivoucher.acode=acode.acode and (")
					.append(
							JDBC.sqlModFunction("property",
									16)).append(">=")
					.append(8)
					.append(
							") and year=" + year
									+ " and xcode='"
									).append(sqlXcode).append("'").toString();
			final Object obj = JDBC.sqlSelect1(sql);
			if (obj == null || ((Number) obj).intValue() <= 0)
				return;
			sql = new StringBuffer(
					"select ivoucher.* from ivoucher,acode where ivoucher.acode=acode.acode and (")
					.append(
							JDBC.sqlModFunction("property",
									16)).append(">=")
					.append(
							8
									).append(
									") and year=" + year
											+ " and xcode='")
					.append(
							sqlXcode).append("'").toString();
			ErpDupInfoPromptDialogPanel
					.doInfoPrompt(
							sql,
							"month,vtype_no,acode,bcode,ccode,ncode,hcode,icode,xcode,fcode,rerate,rmbdebit,fcydebit,rmbcredit,fcycredit,gcode",
							null, this);
		}

		/**
		 * Record-table post hook. It marks the dialog as modified and derives dependent fields
		 * from the edited cell. It then hands table, dataset and column to the entry-cell script.
		 */
		protected void onPostEditingValue(final DataSet ds,
				final TableColumn tbc) {
			super.onPostEditingValue(ds, tbc);
			this.cellModified = true;
			try {
				if (tbc.cellId.equals("fcode")) {
					setExrate(ds.getString("fcode"));
				} else if (tbc.cellId.equals("fcy")
						|| tbc.cellId.equals("rerate")
						|| tbc.cellId.equals("uerate")) {
					// With vouOption 0x40, rmb = fcy × rerate and usd = fcy × uerate are kept in
					// step, both at 2 decimals; 100 × 6.8512 = 685.12.
					if ((ErpConfig.getVouOption() & 0x40) != 0) {
						ds.getVariant("fcy", this.variant);
						final BigDecimal fcy = this.variant.getAsBigDecimal();
						ds.getVariant("rerate", this.variant);
						final BigDecimal rerate = this.variant
								.getAsBigDecimal();
						ds.getVariant("uerate", this.variant);
						final BigDecimal uerate = this.variant
								.getAsBigDecimal();
						ds.setBigDecimal("rmb", fcy.multiply(rerate).setScale(
								2, BigDecimal.ROUND_HALF_UP));
						ds.setBigDecimal("usd", fcy.multiply(uerate).setScale(
								2, BigDecimal.ROUND_HALF_UP));
					}
				} else if (tbc.cellId.equals("gcode")) {
					final DataSet dsg = ErpPubl.getSharedTblDataSet('g');
					// An unknown goods code blanks the unit and attributes and nulls the tax rate.
					// A known code copies unit and tax rate, and when the configured price index i
					// is positive, upric is taken from column "upric"+i.
					if (!Utilities.seekDataSet(dsg, "gcode",
							ds.getString("gcode"))) {
						ds.setString("qtyunit", " ");
						ds.setAssignedNull("taxrate");
						for (int i = 0; i < ErpGCodeDialogPanel.attrCount; i++) {
							try {
								ds.setString(new StringBuffer("gattr").append(
										i + 1).toString(), " ");
							} catch (Exception e) {
							}
						}
					} else {
						dsg.getVariant("qtyunit", this.variant);
						ds.setVariant("qtyunit", this.variant);
						dsg.getVariant("taxrate", this.variant);
						ds.setVariant("taxrate", this.variant);
						int i = ErpConfig.getSetUpriceOnArticleUpdate();
						if (i > 0) {
							dsg.getVariant(new StringBuffer("upric")
									.append(i).toString(), this.variant);
							ds.setVariant("upric", this.variant);
						}
					}
				} else if (tbc.cellId.equals("xcode")) {
					xcodeInfoPrompt();
				}
				// A configured pattern list copies a string field into xcode when
				// "acode"+fieldName matches, provided xcode is visible (option 1 clear).
				String s = ErpConfig.getDefXCodeCopyInfo();
				if (s != null && this.xcodeColumn != null
						&& (this.xcodeColumn.options & 1) == 0) {
					if (tbc.getDataType() == 16
							&& Utilities.likeOneOf(new StringBuffer(String.valueOf(ds
									.getString("acode"))).append(
									tbc.cellId).toString(), s))
						ds.setString("xcode", ds.getString(tbc.cellId));
				}
				if (this.extTac != null) {
					this.extTac.setGlobalValue("table", this);
					this.extTac.setGlobalValue("dataSet", ds);
					this.extTac.setGlobalValue("column", tbc);
					this.extTac.execute();
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}

		/**
		 * Looks up {rerate, uerate} for the currency in exrateHash and returns them as scaled
		 * BigDecimal variants. An unknown currency gives an array of two nulls, and a non-numeric
		 * rate gives an empty variant.
		 */
		public Variant[] getExrate(final String fcode)
				throws DataSetException {
			final Object[] exRates = (Object[]) this.exrateHash.get(fcode);
			final Variant[] variants = new Variant[2];
			if (exRates != null) {
				variants[0] = new Variant();
				if (exRates[0] instanceof Number)
					variants[0].setBigDecimal(Type
							.toBigDecimal((Number) exRates[0]).setScale(
									ErpPubl.getScale("rerate"), BigDecimal.ROUND_HALF_UP));
				variants[1] = new Variant();
				if (exRates[1] instanceof Number)
					variants[1].setBigDecimal(Type
							.toBigDecimal((Number) exRates[1]).setScale(
									ErpPubl.getScale("uerate"), BigDecimal.ROUND_HALF_UP));
			}
			return variants;
		}

		/**
		 * Writes both rates into the row; an unknown rate is set to null.
		 */
		public void setExrate(final String fcode)
				throws DataSetException {
			final Variant[] variants = getExrate(fcode);
			if (variants[0] != null && !variants[0].isNull())
				Utilities.setNumberToDataSetColumn(this.dataSet,
						"rerate", variants[0].getAsBigDecimal());
			else
				this.dataSet.setAssignedNull("rerate");
			if (variants[1] != null && !variants[1].isNull())
				Utilities.setNumberToDataSetColumn(this.dataSet,
						"uerate", variants[1].getAsBigDecimal());
			else
				this.dataSet.setAssignedNull("uerate");
		}

		/**
		 * Adds one column per field-definition row, in dataset order; relayoutCells relies on that
		 * order when it indexes getTableColumns() by position. Department, code and typed (id
		 * above 0) fields get pickers, and typed fields with id above 100 are also kept as extra
		 * aid columns.
		 */
		public void addTableColumn() throws DataSetException {
			this.vouFldDataSet.first();
			while (this.vouFldDataSet.inBounds()) {
				final TableColumn tbc = new TableColumn();
				final String s = this.vouFldDataSet
						.getString("fldname");
				tbc.setCellId(s, this.vouFldDataSet
						.getString("dispname"));
				tbc.captionColor = Color.blue;
				tbc.background = new Color(234, 234, 234);
				ErpPubl.setScale(tbc, this.vouFldDataSet
						.getShort("flddecimal"));
				this.vouFldDataSet.getVariant("dispwidth",
						this.variant);
				final int n = this.variant.getAsInt();
				if (n > 0)
					tbc.setDisplayWidth(n * 8);
				final short n2 = this.vouFldDataSet.getShort("id");
				if (n2 == 0) {
					if (s.equals("bcode")) {
						this.vouFldDataSet.getVariant("flags",
								this.variant);
						final int n3 = this.variant.getAsInt();
						ErpPubl.setTableColumnProperty(ErpPubl
								.getSharedTblDataSet('b'), tbc, n3,
								0, false, -1);
						// In entry mode the department picker reads a filtered view of the shared
						// department table. vouOption1 0x800 filters by the configured code
						// patterns only. Otherwise filter type 6 also compares against the period
						// key (year−1900)*16+month; March 2024 gives 124*16+3 = 1987.
						if (this.opCode == 0) {
							this.bcodeDataSetView = new DataSetView();
							final DataSet dataSet = ErpPubl
									.getSharedTblDataSet('b');
							this.bcodeDataSetView
									.setStorageDataSet((StorageDataSet) dataSet);
							if ((ErpConfig.getVouOption1() & 0x800) != 0) {
								this.bcodeRowFilter = new ErpRowFilter(
										2, "bcode",
										ErpPubl
												.addSkelecton(ErpPubl.bcodeSet));
								if (ErpPubl.bcodeSet != null
										&& ErpPubl.bcodeSet.length() != 0)
									this.bcodeRowFilter.setCodePtns(Utilities
											.splitString(ErpPubl.bcodeSet,
													','));
							} else {
								this.bcodeRowFilter = new ErpRowFilter(
										6,
										"bcode",
										ErpPubl
												.addSkelecton(ErpPubl.bcodeSet));
								this.bcodeRowFilter
										.setEqualValue((this.year - 1900) * 16
												+ this.month);
								if (ErpPubl.bcodeSet != null
										&& ErpPubl.bcodeSet.length() != 0)
									this.bcodeRowFilter.setCodePtns(Utilities
											.splitString(ErpPubl.bcodeSet,
													','));
							}
							try {
								this.bcodeDataSetView
										.addRowFilterListener(this.bcodeRowFilter);
							} catch (Exception e) {
								e.printStackTrace(Message.out);
							}
							this.bcodeDataSetView.setSort(dataSet.getSort());
							ErpPubl
									.setColumnAidInputer(
											this.bcodeDataSetView, tbc, n3,
											"bcode", "bname", true, -1);
							if (this.extTac != null) {
								final Object value = this.extTac
										.callProc(
												"addExtSelectFilter",
												new Object[] { s });
								if ((value instanceof Boolean && ((Boolean) value)
										.booleanValue())) {
									final AidInputer aidInp = tbc
											.getAidInputer();
									if (aidInp instanceof SelectCodeDialog)
										((SelectCodeDialog) aidInp)
												.addSelectFilter(this);
								}
							}
						}
					} else if (s.endsWith("code") && s.length() == 5
							&& !s.equals("qcode")) {
						// Five-character names ending in "code", except qcode, get a code picker
						// tied to the same period key. A reference to the xcode column is kept for
						// the copy rule.
						this.vouFldDataSet.getVariant("flags",
								this.variant);
						final int n3 = this.variant.getAsInt();
						ErpPubl
								.setTableColumnProperty(null, tbc, n3,
										0,
										this.opCode == 0, (this.year - 1900)
												* 16 + this.month);
						if (s.equals("xcode")) {
							this.xcodeColumn = tbc;
						}
						if (this.extTac != null) {
							final Object value = this.extTac
									.callProc(
											"addExtSelectFilter",
											new Object[] { s });
							if (value instanceof Boolean
									&& ((Boolean) value)
											.booleanValue()) {
								final AidInputer aidInp = tbc
										.getAidInputer();
								if (aidInp instanceof SelectCodeDialog)
									((SelectCodeDialog) aidInp)
											.addSelectFilter(this);
							}
						}
					} else if (s.equals("qtyunit") && this.opCode == 0) {
						// In entry mode the unit is read-only (option 256) unless vouOption1 0x400
						// allows editing it.
						if ((ErpConfig.getVouOption1() & 0x400) == 0)
							tbc.setOptions(256, true);
					}
				} else if (n2 > 0) {
					this.vouFldDataSet.getVariant("flags",
							this.variant);
					int n3 = this.variant.getAsInt();
					// An odd type id adds flag 0x80 to the picker options, and flag 1 is always
					// added. The picker lists explcode and expl from the view registered for that
					// type.
					if (n2 % 2 != 0)
						n3 |= 0x80;
					final DataSet dataSet2 = (DataSet) this.explHash
							.get(new Integer((int) n2));
					ErpPubl.setTableColumnProperty(dataSet2, tbc,
							(n3 | 1), 0,
							this.opCode == 0, -1, "explcode", "expl");
					if (n2 > 100) {
						this.extraAidColumn.addElement(tbc);
					}
				}
				addColumn(tbc);
				this.vouFldDataSet.next();
			}
		}

		/**
		 * When the filtered department list holds 1 to 4 codes that each extend the one before,
		 * such as "01", "0102", "010203", the last one is the only real choice. It is written into
		 * a blank bcode, and true tells relayoutCells to hide the column. This applies only in
		 * entry mode, on an editable table, for an account with a department level.
		 */
		private boolean setOnlyOneBCode() throws DataSetException {
			if (this.opCode != 0)
				return false;
			if (this.acodeBlevl <= 0)
				return false;
			if ((this.rwFlags & 1) != 0)
				return false;
			String str = null;
			final int rowCount = this.bcodeDataSetView.getRowCount();
			if (rowCount < 1 || rowCount > 4)
				return false;
			this.bcodeDataSetView.first();
			String first = this.bcodeDataSetView.getString("bcode");
			int n = first.length();
			int i;
			// each following code has to extend the previous one
			for (i = 1; i < rowCount; i++) {
				this.bcodeDataSetView.getVariant("bcode", i,
						this.variant);
				final String bcode = this.variant.getString();
				final int length = bcode.length();
				if (length <= n || !first.equals(bcode.substring(0, n)))
					break;
				first = bcode;
				n = length;
			}
			if (i == rowCount)
				str = first;
			if (str == null)
				return false;
			if (this.dataSet.getString("bcode").trim().equals(""))
				this.dataSet.setString("bcode", str);
			return true;
		}

		/**
		 * A blank field pattern or a blank voucher-type limit lets every field apply. Otherwise
		 * the type's limit must match one of the field's patterns.
		 */
		public static boolean isBCodeMatched(final String hcode,
				final String vtype_bcode) {
			if (hcode != null && hcode.trim().length() > 0
					&& vtype_bcode != null && vtype_bcode.trim().length() > 0)
				return Utilities.likeOneOf(vtype_bcode, hcode);
			return true;
		}

		private int visibleColumns = 0;
		private int acodeBlevl;

		/**
		 * 根据科目层次, dc, 凭证类型调整表格列的显隐.
		 * 
		 * @return 显示列数
		 */
		public int relayoutCells(final String acode, int vdc)
				throws DataSetException, SQLException {
			// The voucher type comes from the header's current type for modes below 3, and from
			// the header row in query modes. Its department limit is reloaded only when the type
			// changed.
			int vtype = this.vtypeLayouted;
			if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
				if (this.opCode < 3) {
					vtype = this.hTable1.curVType;
				} else {
					final DataSet bcdset = this.hTable1.getDataSet();
					bcdset.getVariant("vtype", this.variant);
					vtype = this.variant.getAsInt();
				}
				if (this.vtypeLayouted != vtype) {
					this.vtype_bcode = JDBC
							.sqlSelectString("select bcodeslimit from vtype where vtype="
									+ vtype);
				}
			}
			// For an unchanged layout only the single-department shortcut is re-run, because the
			// department list can differ by row.
			if (this.acodeLayouted != null && this.acodeLayouted.equals(acode)
					&& this.vdcLayouted == vdc && this.vtypeLayouted == vtype) {
				setOnlyOneBCode();
				return this.visibleColumns;
			}
			this.acodeLayouted = acode;
			this.vdcLayouted = vdc;
			this.vtypeLayouted = vtype;

			this.visibleColumns = 0;
			final TableColumn[] tbcs = getTableColumns();

			this.acodeBlevl = 0;
			int property = 0;
			if (Utilities.seekDataSet(this.acodeDataSet, "acode", acode)) {
				this.acodeDataSet.getVariant("property", this.variant);
				property = this.variant.getAsInt();
				this.acodeDataSet.getVariant("blevl", this.variant);
				this.acodeBlevl = this.variant.getAsInt();
			}
			boolean visible;

			// Keys for dcmask. For a debit (vdc 1) on acode 1122, dc is "C1122" and dc2 is
			// "D1122". A plain field is hidden when its mask names dc or "E1122"; a typed field is
			// shown only when its mask names dc2.
			final String dc = (vdc != 1 ? "D" : "C") + acode;
			final String dce = "E" + acode;
			final String dc2 = (vdc != 1 ? "C" : "D") + acode;

			int i = 0;
			this.vouFldDataSet.first();
			while (this.vouFldDataSet.inBounds()) {
				this.vouFldDataSet.getVariant("id",
						this.variant);
				final int id = this.variant.getAsInt();
				final String mask = this.vouFldDataSet
						.getString("dcmask");
				final String bcode = this.vouFldDataSet
						.getString("bcode");
				final String s = this.vouFldDataSet
						.getString("fldname");
				visible = false;
				if (id == 0) {
					if (s.equals("bcode")) {
						if (this.acodeBlevl > 0) {
							visible = true;
							if (this.opCode == 0) {
								this.bcodeRowFilter
										.setLevlid(this.acodeBlevl);
								if (this.bcodeDataSetView.isOpen())
									this.bcodeDataSetView.refilter();
								else
									this.bcodeDataSetView.open();
								if (setOnlyOneBCode())
									visible = false;
							}
						}
					} else {
						this.vouFldDataSet.getVariant("property",
								this.variant);
						final int property1 = this.variant.getAsInt();
						if ((property & property1) != 0
								&& isBCodeMatched(bcode, this.vtype_bcode)
								&& !Utilities.likeOneOf(dc, mask)
								&& !Utilities.likeOneOf(dce, mask))
							visible = true;
					}
					// For a visible rcode on an editable table, the picker's filter is told the
					// entry's direction.
					if (visible && (this.rwFlags & 1) == 0) {
						if (s.equals("rcode")) {
							final TableColumn rcodeTC = this.getColumn("rcode");
							if (rcodeTC != null) {
								final SelectCodeDialog inputer = (SelectCodeDialog) rcodeTC
										.getAidInputer();
								if (inputer != null) {
									final ErpPubl.SelectYmdeprecatedFilter ymDepr = (ErpPubl.SelectYmdeprecatedFilter) inputer
											.getSelectFilter();
									if (ymDepr != null)
										ymDepr.setVdc(vdc);
								}
							}
						}
					}
				} else if (Utilities.likeOneOf(dc2, mask)
						&& isBCodeMatched(bcode, this.vtype_bcode))
					visible = true;
				if (visible) {
					this.visibleColumns++;
					this.vouFldDataSet.getVariant("errType",
							this.variant);
					int errType = this.variant.getAsInt();
					// bcode is always marked as required
					if (s.equals("bcode"))
						errType = 1;
					// A visible field becomes required when a not-null rule matches dc2 and the
					// rule's list contains the name followed by ',' or '/'. The list
					// "qty/upric,icode" makes qty and icode required, but not upric.
					if (errType != 1) {
						for (int k = 0; k < this.hTable1.iVoucher.rNotNullFld.length; k++) {
							if (this.hTable1.iVoucher.rNotNullFld[k][0] != null
									&& this.hTable1.iVoucher.rNotNullFld[k][1] != null) {
								if (Utilities
										.likeOneOf(
												dc2,
												(String) this.hTable1.iVoucher.rNotNullFld[k][0])) {
									if ((new StringBuffer(",")
											.append(
													this.hTable1.iVoucher.rNotNullFld[k][1])
											.append(",").toString().indexOf(
													new StringBuffer(",").append(
															s).append("/")
															.toString()) >= 0)
											|| (new StringBuffer(",")
													.append(
															this.hTable1.iVoucher.rNotNullFld[k][1])
													.append(",").toString()
													.indexOf(
															new StringBuffer(
																	",")
																	.append(
																			s)
																	.append(
																			",")
																	.toString()) >= 0)) {
										// reset errType to red:
										errType = 1;
										break;
									}
								}
							}
						}
					}
					// errType 1 gives a red caption and marks the column required (option 32768),
					// 2 gives a blue caption, and other values the default colour. Hidden fields
					// are never required.
					switch (errType) {
					case 1:
						tbcs[i].captionColor = Color.red;
						break;
					case 2:
						tbcs[i].captionColor = Color.blue;
						break;
					default:
						tbcs[i].captionColor = null;
						break;
					}
					tbcs[i].setOptions(32768, errType == 1);
				} else {
					tbcs[i].setOptions(32768, false);
				}
				// Option 1 hides the column. The layout is then recomputed and the selection moves
				// to the first visible column.
				tbcs[i].setOptions(1, !visible);
				this.vouFldDataSet.next();
				i++;
			}
			final TableCellLayout cellLayout = getTableCellLayout();
			cellLayout.layoutTableCells(this);
			if (super.tableColumns != null)
				super.colSelected = TableColumn.nextVisibleColumn(
						super.tableColumns, -1);
			super.forceRedraw = true;
			return this.visibleColumns;
		}

		/**
		 * Fills an empty odate from the header's year, month and day cells.
		 */
		void setOdateAsVdate() throws DataSetException {
			this.dataSet.getVariant("odate", this.variant);
			if (this.variant.isNull()) {
				int vd_year = Integer.parseInt(this.hTable1.getCellValue(-1,
						this.hTable1.getColumn("vdate_year")).toString());
				int vd_month = Integer.parseInt(this.hTable1.getCellValue(-1,
						this.hTable1.getColumn("vdate_month")).toString());
				int vd_day = Integer.parseInt(this.hTable1.getCellValue(-1,
						this.hTable1.getColumn("vdate_day")).toString());
				this.dataSet.setTimestamp("odate", new Timestamp(
						Utilities.toLongTime(vd_year, vd_month, vd_day)));
			}
		}

	// 各行：目标列、源列、参数列、运算符
	static String[][] calc = {{"fcy", "rmb", "rerate", "/"}, {"rerate", "rmb", "fcy", "/"},
			{"rmb", "fcy", "rerate", "*"}, {"rmb", "qty", "upric", "*"}, {"usd", "fcy", "uerate", "*"},
			{"uerate", "usd", "fcy", "/"}, {"qty", "rmb", "upric", "/"}, {"upric", "rmb", "qty", "/"}};

	/**
	 * In entry mode (opCode 0), loads exchange rates from January 1 to the last day of the chosen
	 * month when a year is set, and loads the entry-cell script. Columns are then built and placed
	 * on a four-column grid.
	 */
	public IVoucherRecordTable(CodeNameMap acodeNameMap, final int opCode, TableDataSet vouFldDataSet, Hashtable explHash, final int year, final int month) throws SQLException, DataSetException {
        	super();

		setRwFlags(256, true);
		this.acodeNameMap = acodeNameMap;
		this.opCode = opCode;
		this.vouFldDataSet = vouFldDataSet;
		this.explHash = explHash;
	    this.year = year;
	    this.month = month;

        //forbid focus traverse
		setFocusTraversable(false);
		acodeDataSet = ErpPubl.getSharedTblDataSet('a');
		if(opCode == 0) {
		    if(ErpPubl.ymd[0] > 0) {
    			exrateHash = Erpdata.loadFcyExRate(
    				ErpPubl.ymd[0], 1, 1, 
    				ErpPubl.ymd[0], ErpPubl.ymd[1], Utilities.getDaysOfMonth(ErpPubl.ymd[0], ErpPubl.ymd[1])
    			); 
		    }	    		
			try {
				String tacDoc = Erpdata.getDefContent(null, 0, 0, "凭证分录单元改变");
				if(tacDoc != null) {
					extTac = new Tac(null);
    				extTac.addDefaultGlobalVar("table", this);
    				extTac.addDefaultGlobalVar("dataSet", null);
    				extTac.addDefaultGlobalVar("column", null);
					if(!extTac.yaccParse(tacDoc)) {
						extTac = null;
					} 
					registerInterposeTac(extTac);
				}
			} catch(Exception ex) {
				ex.printStackTrace(Message.out);
			}
		}
		addTableColumn();
	
		setTableCellLayout(new TableCellGridLayout(new int[] {100, 150, 100, 150}));
		setMinPreferredSize(400, 120);
    		}
}

   /**
    * 主表,处理'上一未审凭证''下一未审凭证'、审核、凭证模板、查询凭证单据等按钮
    */
    public static class HVoucher extends RecordTable {

      final int opCode; //opCode : 0 录入 ;  1 复核/审核
	final IVoucherGridTable iVoucher;
	final IVoucherRecordTable iDlgTable;
      final RecordTable hTable2; //与详细信息表hTable相对应的简要信息表
      long bDate, eDate; //批准录入凭证的日期开始和结束
	public boolean bSettled;
      public boolean bReadOnly; //当前是否禁止修改,为viewdetail准备
	private Variant variant = new Variant();
	private BigDecimal zeroBigDecimal = new BigDecimal(0);
	/**
	 * Column written when checking: vcheck0 for the first level of two-level checking, otherwise
	 * vcheck.
	 */
	private String checkFld;
	
	/**
	 * Saved number of the current header, tracked while automatic numbering is on. The duplicate
	 * check and the plan totals use it.
	 */
	public  int oldVno;
	/**
	 * Last vno written to the log after a save, so repeated saves of one voucher log only once.
	 */
	private int logVno = -1;
	/**
	 * True when other-option-0 bit 1 turns on operation logging.
	 */
	private boolean addLoged;
	
	/**
	 * Shared by every HVoucher: the constructor resets it to null and getVouCheckTac replaces it.
	 */
	private static Tac extTac;

      public String vtypeBCode; //凭证种类对应的部门人员代码级次列表，不可编辑
	public int curYear;
	public int curMonth;
	public int curVType;

	JButton checkButton;
	JButton uncheckButton;
      private String vtype_bcode = null;
      private Tac veiwDetailTac = null;
	public IVoucherGridTable getIVoucher(){
	    return iVoucher;
	}
	/**
	 * When the header dataset has a modifydate column, it becomes the last-modification column;
	 * failures are ignored.
	 */
	public void initial(Dictionary map) {
		super.initial(map);
		//日志跟踪默认使用Modifydate字段
		try {
			if( dataSet.hasColumn("modifydate") != null) {
				setLastModDateColumn("modifydate");
			}
		} catch(Throwable thr) {}
				        	
	}
	
	/**
	 * Parses the definition named by the argument, with globals for year, month, type, number,
	 * error messages, dataset and table. The result is stored in the shared static extTac, which
	 * becomes null when there is no definition or parsing fails.
	 */
	public static Tac getVouCheckTac(String vtype_bcode) {
		Tac tac = null;
		try {
    		String expr = Erpdata.getDefContent(null, 0, 0, vtype_bcode);
    		if(expr != null) {
				tac = new Tac(null);
				tac.addDefaultGlobalVar("year", null);
				tac.addDefaultGlobalVar("month", null);
				tac.addDefaultGlobalVar("vouType", null);
				tac.addDefaultGlobalVar("vouNo", null);
				tac.addDefaultGlobalVar("errMsgAll", null);
				tac.addDefaultGlobalVar("errMsg", null);
				tac.addDefaultGlobalVar("dataSet", null);
				tac.addDefaultGlobalVar("hTable", null);
				if(!tac.yaccParse(expr)) {
				    tac = null;
				}
			}
    	} catch(Exception ex) {
    	    ex.printStackTrace(Message.out);
		}
    	extTac = tac;
	    return tac;
	}
	
	
	/**
	 * Deletion runs in order: confirmation (only when the row is deletable), a beforeDeleteRow
	 * veto, capture of vno for the log while the row still exists, the deleteRow script event, the
	 * actual delete, and finally the log line.
	 */
	public void deleteRow() throws DataSetException {
		int currentVno = 0;		
		
		if(isDeleteable()) {
			if(Message.showQuestionDialog("凭证制单", "确认删除该凭证？") != JOptionPane.YES_OPTION) {
				return;
			}
		}
		
		if(extTac != null) {
			Object val = extTac.callProc("beforeDeleteRow", new Object[]{this});
			if((val instanceof Boolean) && !((Boolean)val).booleanValue())
				return;
		}
		
		if(addLoged) {
			dataSet.getVariant("vno", variant);
			currentVno = variant.getAsInt();
		}
		
		if(extTac != null) {
			setGlobalValue("deleteRow", dataSet, this);
			extTac.execute();
		}

		super.deleteRow();
		
		if(addLoged) {
			logVno = -1;
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
					new StringBuffer("删除")
						.append(curYear).append("年").append(curMonth)
						.append("月第").append(curVType)
						.append('-').append(currentVno)
						.append("号凭证")
						.toString()
			);
		}
	}

	/**
	 * Saving uses a lock name per period and type; year 2024, month 3, type 2 gives "V-24-3-2".
	 * After a save that left nothing pending, it runs the cash split. It then logs "制" (new) or
	 * "修改" (changed), depending on whether vno was positive before, and fires the doSaveChanges
	 * script event.
	 */
	protected void doSaveChanges() throws DataSetException {
		int preVno = 0;

		if(addLoged && opCode == 0) {
 			dataSet.getVariant("vno", variant);
 			preVno = variant.getAsInt();
		}
		saveLockName = new StringBuffer("V-")
				.append(curYear % 100).append('-')
				.append(curMonth).append('-')
				.append(curVType)
				.toString();
		
		super.doSaveChanges();
		
		if(!isAllDataSetChangedOrChanging()) {
			iVoucher.autoSplitcash();
	
			if(addLoged && opCode == 0) {
				dataSet.getVariant("vno", variant);
				int currentVno = variant.getAsInt();
				// A log line is written only when the saved number differs from the last one
				// logged.
				if(currentVno != logVno) {
					logVno = currentVno;
					Erpdata.addLogRecord(
							ErpdataConfig.currentConfig.idSystem, 
							new StringBuffer()
							        .append(preVno > 0 ? "修改" : "制")
									.append(curYear)
									.append("年").append(curMonth).append("月第")
									.append(curVType).append('-')
									.append(currentVno)
									.append("号凭证")
									.toString()
					);
				} 
			} 
				
			if(extTac != null) {
				setGlobalValue("doSaveChanges", iVoucher.getDataSet(), this);
				extTac.execute();
			}
		}
	}
	
	/**
	 * Asks for a voucher number and jumps to it after saving. When every type is shown (query
	 * modes with curVType < 0), the input is "type-number", and "7" or "-7" means type 0, number
	 * 7. Input that does not parse, or a negative number, does nothing.
	 */
	public void find() {
		if(!postPendingValue()) 
			return;
		
		String vnoStr;
		lockReplaceToolbarDataSetAccess(true);
		try {
			vnoStr = ErpDialogPanel.askKeyFind("凭证号");
		} finally {
			lockReplaceToolbarDataSetAccess(false);
		}
		if(vnoStr == null) return;
		int vtype = -1;
		int vno = -1;
		//当凭证类型为全部时。 
		if(opCode > 2 && curVType < 0) {
			//找出“-”位置
			int idx = vnoStr.indexOf('-');
			try {
				if(idx > 0) {
					vtype = Integer.parseInt(vnoStr.substring(0, idx));
					vno = Integer.parseInt(vnoStr.substring(idx + 1));
				} else {
					vtype = 0;
					vno = Integer.parseInt(idx == 0 ? vnoStr.substring(idx + 1) : vnoStr);
				}
			} catch(Exception ex) {
				return;
			}
		} else {
			try {
				vno = Integer.parseInt(vnoStr);
			} catch(Exception ex) {
				return;
			}
		}
		
		if(vno < 0) return;

		if(opCode > 2 && curVType < 0) {
			if(vtype < 0)
				return;
			
			try 
			{
				//按类型查找时，简单地循环查找。
				for(int row = 0; row < dataSet.getRowCount(); row++) {
					dataSet.getVariant("vtype", row, variant);
					int ivtype = variant.getAsInt();
					dataSet.getVariant("vno", row, variant);
					int ivno = variant.getAsInt();
					if(vtype == ivtype && vno == ivno) {
						try {
							// The jump happens only when save() left nothing pending; a save
							// failure is ignored and the cursor stays where it was.
							save();
							if(!isAllDataSetChangedOrChanging())
								dataSet.goToRow(row);
							return;
						} catch(Exception ex) {
						}						
					} else if(ivtype > vtype || (ivtype == vtype && ivno > vno)) {
						//当循环到vtype比输入的vtype大，或vno大时，认为记录已不存在。
						return;
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace(Message.out);
			}
		} else {
			//当只在某种凭证中查找时，dataSet已按vno排序。使用二分查找加快速度。
			try 
			{
				// Halves the searched range on each probe; with 8 rows the first probe is row 3,
				// then row 5 or row 1.
				int startRow = 0;
				int endRow = dataSet.getRowCount() - 1;
				//二分查找
				while(startRow <= endRow) {
					int row = (startRow + endRow)/2;
					dataSet.getVariant("vno", row, variant);
					int ivno = variant.getAsInt();
					if(ivno  < vno) {
						startRow = row + 1;
					} else if(ivno > vno) {
						endRow = row - 1;
					} else {
						try {
							save();
							if(!isAllDataSetChangedOrChanging())
								dataSet.goToRow(row);
							return;
						} catch(Exception ex) {
						}						
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace(Message.out);
			}
		}
		
	}

	public boolean isPrintable() {
		return true;
	}

	/**
	 * Printing saves first, asks for print options and prints the current voucher. dlgOption 0x80
	 * previews; 0x400 prints only the current entry's ino; otherwise the grouping fields from
	 * getTotalVouItem are used.
	 */
	public void print() {
		if(!trySaveChanges()) return;
		
		try {
			if(!ErpDialogPanel.askPrintVoucherOnLine("凭证打印"))
				return;
			boolean bPreview = (ErpPubl.dlgOption & 0x80) != 0;
			dataSet.getVariant("year", variant);
			int year = variant.getAsInt();
			dataSet.getVariant("month", variant);
			int month = variant.getAsInt();
			dataSet.getVariant("vtype", variant);
			int vtype = variant.getAsInt();
			dataSet.getVariant("vno", variant);
			int vno = variant.getAsInt();
			String hVouOnlineSql = new StringBuffer("select * from hvoucher where year=").append(year)
						.append(" and month=").append(month)
						.append(" and vtype=").append(vtype)
						.append(" and vno=").append(vno)
						.toString();
			if((ErpPubl.dlgOption & 0x400) != 0) {
				iVoucher.getDataSet().getVariant("ino", variant);
				int ino = variant.getAsInt();
				ErpVoucherPrint.printVoucher(year, month, hVouOnlineSql,
					ino, iVoucher.vouFldDataSet, null, bPreview);
			} else {
    			ErpVoucherPrint.printVoucher(year, month, hVouOnlineSql,
    					-1, iVoucher.vouFldDataSet, ErpVoucher.getTotalVouItem(), bPreview);
			}
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
	}

	
	/**
	 * Saving goes ahead only when the voucher rules in isValidRow pass and the base checks agree.
	 */
	public boolean beforeSaveChanges() {
		if(isValidRow() && super.beforeSaveChanges()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fills the check-script globals: event name, period, type, the header's vno when present, and
	 * the given dataset and table.
	 */
	void setGlobalValue(String eventName, DataSet dataSet, Table hTable) {
		if(extTac == null) return;
		
	    extTac.setGlobalValue("eventName", eventName);
		extTac.setGlobalValue("year", new Integer(curYear));
		extTac.setGlobalValue("month", new Integer(curMonth));
		extTac.setGlobalValue("vouType", new Integer(curVType));
		try {
			this.dataSet.getVariant("vno", variant);
			if(!variant.isNull())
				extTac.setGlobalValue("vouNo", new Integer(variant.getAsInt()));
		} catch(Exception ex) {
		    ex.printStackTrace(Message.out);
		}

		extTac.setGlobalValue("dataSet", dataSet);
		extTac.setGlobalValue("hTable", hTable);
	}
	
	/**
	 * The rules apply only in entry mode, and only when there is something to save.
	 */
	boolean isValidRow() {
		if(opCode == 0 && isSaveable()) {
			return isValidRow(true);
		}
		return true;
	}
	
	/**
	 * The first group of checks covers a negative or duplicate number (vouOption 0x100, with the
	 * number changed from oldVno), a date outside bDate..eDate, no entries, and a negative
	 * attachment count; any of these shows an error and refuses. The second group collects
	 * imbalance, USD imbalance, missing attachments and script errors. With vouOption bit 2 these
	 * refuse the save; otherwise the user may ignore them. An exception lets the save go on.
	 */
	public boolean isValidRow(boolean bSave) {
		if(opCode != 0 || !isSaveable())
			return true;
		String errMsgAll = "";
		try {
			if((ErpConfig.getVouOption() & 0x100) != 0) {							
				dataSet.getVariant("vno", variant);
				int vno = variant.getAsInt();
				if(vno < 0) {
					errMsgAll = new StringBuffer(errMsgAll).append("凭证号不能为负数！\n").toString();
				} else if(vno != oldVno) {
					dataSet.getVariant("vtype", variant);
					int vType = variant.getAsInt();
					String curSql = new StringBuffer("select count(*) from hvoucher where year=")
					.append(iVoucher.year).append(" and month=")
					.append(iVoucher.month).append(" and vtype=")
					.append(vType).append(" and vno=").append(vno)
					.toString();
					Object val = JDBC.sqlSelect1(curSql);
					if(val != null && ((Number)val).intValue() > 0) {
						errMsgAll = new StringBuffer(errMsgAll).append("凭证号重复！\n").toString();
					}
				}
			}
			dataSet.getVariant("vdate", variant);
			if(variant.isNull()) {
				errMsgAll = new StringBuffer(errMsgAll).append("凭证日期输入为空！\n").toString();
			}
			else {
				long vdate = variant.getTimestamp().getTime();
				Message.debugPrintln(new StringBuffer("v=").append(variant).toString());
				if(vdate < bDate || vdate > eDate)
					errMsgAll = new StringBuffer(errMsgAll).append("凭证日期输入错误！\n").toString();
			}
			
			DataSet vouItemDataSet = iVoucher.getDataSet();			
			int nRow = vouItemDataSet.getRowCount();
			vouItemDataSet.getVariant("acode", variant);
			// One entry is subtracted when the current item row has no account, so a voucher whose
			// only row is blank counts as empty.
			if (variant.isNull()) nRow--;
			if (nRow <= 0)
				errMsgAll = new StringBuffer(errMsgAll).append("不能存空凭证！\n").toString();
			
			dataSet.getVariant("vappendix", variant);
			if (variant.getAsInt() < 0)
				errMsgAll = new StringBuffer(errMsgAll).append("附件数不能为负数！\n").toString();
			if(!errMsgAll.equals("")) {
				Message.showErrorDialog("错误", errMsgAll);
				return false;
			}
		
			BigDecimal debit = (BigDecimal)iVoucher.debitColumn.getBottomValue(0);
			BigDecimal credit = (BigDecimal)iVoucher.creditColumn.getBottomValue(0);
			
			debit =  (debit != null ? debit : zeroBigDecimal).setScale(2, BigDecimal.ROUND_HALF_UP);
			credit = (credit != null ? credit : zeroBigDecimal).setScale(2, BigDecimal.ROUND_HALF_UP);
			
			// Totals are compared at 2 decimals, so 100.004 and 100.00 are equal.
			if(debit.compareTo(credit) != 0) {
				errMsgAll = new StringBuffer(errMsgAll)
				.append("借贷不平:借方=").append(debit)
				.append(",贷方=").append(credit).append("！\n").toString();
			}
	
			if((ErpConfig.getVouOption1() & 2) != 0) {
				if(getUsdTotal().signum() != 0)
					errMsgAll = new StringBuffer(errMsgAll)
					.append("折美元数借贷不平！\n").toString();
			}
			
			int vouAppendixNoZero = ErpConfig.getVouAppendixNoZero();
			if(vouAppendixNoZero > 0) {
				dataSet.getVariant("vappendix", variant);
				// Attachment rule 1 requires a positive count; rule 2 only requires a non-null
				// one.
				if(vouAppendixNoZero == 1) {
					if(variant.getAsInt() <= 0) {
						errMsgAll = new StringBuffer(errMsgAll).append("应填写附件数！\n").toString();
					}
				} else if(vouAppendixNoZero == 2) {
					if(variant.isNull()) {
						errMsgAll = new StringBuffer(errMsgAll).append("应填写附件数！\n").toString();
					}
				}
			}
			    		
			if(extTac != null) {
			    setGlobalValue("getRowErrorText", iVoucher.getDataSet(), this);
			    extTac.setGlobalValue("errMsg", null);
			    extTac.setGlobalValue("errMsgAll", errMsgAll);			    
			    extTac.execute();
			    String errMsg = (String)extTac.getGlobalValue("errMsg");
			    if(errMsg != null && errMsg.trim().length() > 0) {
					errMsgAll = new StringBuffer(errMsgAll).append(errMsg).toString();
				}
			}
			
			// 选项不允许忽略错误时拒绝保存，否则询问是否忽略
			if(errMsgAll.equals(""))
				return true;
			else if((ErpConfig.getVouOption() & 2) != 0) {
    			Message.showErrorDialog("错误", errMsgAll);
    			return false;
			} else {
			    return Message.showQuestionDialog("确认", new StringBuffer(errMsgAll).append("忽略该错？").toString()) == JOptionPane.YES_OPTION;
			}	
    	} catch(Exception ex) {
    	    ex.printStackTrace(Message.out);
    	}
    	return true;
	}
	/**
	 * Signed USD total: debits add, rows with vdc 0 or -1 subtract, and a null usd is skipped. A
	 * balanced voucher gives 0.00.
	 */
	BigDecimal getUsdTotal() throws DataSetException
	{
		DataSet vouItemDataSet = iVoucher.getDataSet();			
		BigDecimal usdTotal = zeroBigDecimal;
		int nRow = vouItemDataSet.getRowCount();
		for (int row=0; row<nRow; row++)
		{
		    vouItemDataSet.getVariant("usd", row, variant);
			if (!variant.isNull()) {
			    BigDecimal usd = (BigDecimal) variant.getAsBigDecimal();
			    vouItemDataSet.getVariant("vdc", row, variant);
			    int vDc = variant.getAsInt();
				usdTotal = usdTotal.add(vDc <= 0 ? usd.negate() : usd);
			}
		}
		return usdTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * With vouOption1 bit 1, the new header defaults to the date of the row before the cursor.
	 * Focus then goes to the header or to the grid, depending on bit 0x10.
	 */
	public void insertRow() throws DataSetException {
		if((ErpConfig.getVouOption1() & 1) != 0) {
			Column vdateColumn;
			int last = dataSet.getRow() - 1;
			if(last >= 0 ) {
				dataSet.getVariant("vdate", last, variant);
				vdateColumn = dataSet.getColumn("vdate");
				vdateColumn.getDefaultValue().setTimestamp( variant.getTimestamp().getTime());
			}
		}
		super.insertRow();
		if((ErpConfig.getVouOption1() & 0x10) != 0) {
			requestFocus();
		} else {
			iVoucher.requestFocus();
		}
	}
	
	/**
	 * Same as insertRow, except the date comes from the last row.
	 */
	public void lastaddRow() throws DataSetException {
		if((ErpConfig.getVouOption1() & 1) != 0) {
			Column vdateColumn;
			int last = dataSet.getRowCount() - 1;
			if(last >= 0 ) {
				dataSet.getVariant("vdate", last, variant);
				vdateColumn = dataSet.getColumn("vdate");
				vdateColumn.getDefaultValue().setTimestamp( variant.getTimestamp().getTime());
			}
		}
		super.lastaddRow();
		if((ErpConfig.getVouOption1() & 0x10) != 0) {
			requestFocus();
		} else {
			iVoucher.requestFocus();
		}
	}
	
	/**
	 * In check mode, the toolbar's check and uncheck buttons are found once by action command and
	 * then enabled to suit the current row.
	 */
	private void enableButton() {
		if(opCode != 1) return;
		
		if(checkButton == null) {
		    checkButton = MainFrame.getAppToolBar().findButtonByActionCommand("check");
		}

		if(uncheckButton == null) {
		    uncheckButton = MainFrame.getAppToolBar().findButtonByActionCommand("uncheck");			
		}
		
		checkButton.setEnabled(isCheckEnable());
		uncheckButton.setEnabled(isUnCheckEnable());
	}
	
	/**
	 * Unchecking needs a row that is not kept (vkeeper null) and a filled check column. With
	 * vouOption 4 the current user must also be the checker. In two-level mode a first-level check
	 * can be undone only while the second level is empty. Errors leave the button enabled.
	 */
	private boolean isUnCheckEnable() {		
	    try {
	        if(dataSet == null || !dataSet.isOpen()) 
	            return false;
            dataSet.getVariant("vkeeper", variant);
            if(!variant.isNull()) return false;
			dataSet.getVariant(checkFld, variant);
			if(variant.isNull()) 
			    return false;			
			if((ErpConfig.getVouOption() & 4) != 0) {
				String checkName = variant.getString();
				if(!checkName.equals(getCurUser())) return false; 
			}
			if((ErpConfig.getVouOption1() & 0x20) != 0
					&& checkFld.equals("vcheck0")) {
				dataSet.getVariant("vcheck", variant);
				if(variant.isNull())
					return true;

				return false;
			}
			return true;
   	    } catch(Exception ex) {
		    ex.printStackTrace(Message.out);
		}
   	    return true;
	}

      /**
       * Checking needs an empty check column. With vouOption 0x08 the preparer must be someone
       * other than the current user, and for the second level the first level must already be
       * filled. Errors leave the button enabled.
       */
      private boolean isCheckEnable()
      {
         try
         {
            if(dataSet == null || !dataSet.isOpen())
               return false;
            dataSet.getVariant(checkFld, variant);
            if(!variant.isNull())
               return false;
            if((ErpConfig.getVouOption() & 0x08) != 0)
            { //制单人不能审核
               String prepareUser = dataSet.getString("vprepare");
               if(prepareUser.equals(getCurUser()))
                  return false;
            }
            if((ErpConfig.getVouOption1() & 0x20) != 0 && checkFld.equals("vcheck"))
            {
               //分级审核时复审须在初审之后
               dataSet.getVariant("vcheck0", variant);
               if(variant.isNull())
                  return false;
            }
            return true;
         }
         catch(Exception e)
         {
            e.printStackTrace(Message.out);
            return true;
         }
      }

      /**
       * 判断当前记录是否禁止修改
       */
      boolean isRowReadOnly()
      {
         // A voucher checked at either level is read-only. Otherwise, with vouOption1 0x04, only
         // the preparer may edit it.
         try
         {
            dataSet.getVariant("vcheck", variant);
            if(!variant.isNull())
               return true; //已终审
            dataSet.getVariant("vcheck0", variant);
            if(!variant.isNull())
               return true; //已初审
            if((ErpConfig.getVouOption1() & 0x04) == 0)
               return false;
            else
               return !ErpdataConfig.currentConfig.userName.equals(dataSet.getString("vprepare"));
         }
         catch(Exception e)
         {
            e.printStackTrace(Message.out);
            return false;
         }
      }

      public void focusGained(FocusEvent event)
      {
         super.focusGained(event);
         enableButton();
      }

      /**
       * In entry mode the read-only state is recomputed for each row: checked vouchers, vouchers
       * prepared by someone else, and generated ones (gentype 101..4999) are locked. rw value 34
       * is bits 2 and 32, and generated vouchers clear bit 32 again. Rows referenced from
       * jvoucher, and navigation not made by the user when user-limit bit 2 is missing, also block
       * add/delete. The result is pushed to the other three tables.
       */
      protected void onRowNavigated(boolean isUserAction)
      {
         super.onRowNavigated(isUserAction);
         enableButton();
         if(opCode != 0 || bSettled)
            return;

         bReadOnly = isRowReadOnly();
         //改变可编辑状态
         int genType = 0;
         if(!bReadOnly)
            try
            {
               dataSet.getVariant("gentype", variant);
               genType = variant.getAsInt();
            }
            catch(Exception exception)
            {
               exception.printStackTrace(Message.out);
            }
         if(genType > 100 && genType < 5000)
            bReadOnly = true;
         setRwFlags(34, bReadOnly);
         if(bReadOnly && genType > 100 && genType < 5000)
            setRwFlags(32, false);
         //判断是否禁止增加和删除
         if(iVoucher.idHash != null && (getRwFlags() & 0x20) == 0)
         {
            try
            {
               dataSet.getVariant(iVoucher.idName, variant);
               if(!variant.isNull() && iVoucher.idHash.containsValue(variant.getAsObject()))
                  setRwFlags(32, true);
            }
            catch(Exception exception1)
            {
               exception1.printStackTrace(Message.out);
            }
         }
         if(!isUserAction && (getRwFlags() & 0x20) == 0 && (ErpConfig.curUserLimits & 0x2) == 0)
            setRwFlags(32, true);
         iVoucher.setRwFlags(1, bReadOnly);
         iDlgTable.setRwFlags(1, bReadOnly);
         hTable2.setRwFlags(1, bReadOnly);
         // The saved number is kept so that a later change of vno can be detected.
         if((ErpConfig.getVouOption() & 0x100) != 0)
            try
            {
               dataSet.getVariant("vno", variant);
               oldVno = variant.getAsInt();
            }
            catch(Exception exception2)
            {
               exception2.printStackTrace(Message.out);
            }
      }

      /**
       * After posting, the saved number becomes the reference for later duplicate checks.
       */
      public void postRow(DataChangeEvent dataChangeevent) throws Exception
      {
         super.postRow(dataChangeevent);
         if(opCode == 0 && (ErpConfig.getVouOption() & 0x100) != 0)
         {
            dataSet.getVariant("vno", variant);
            oldVno = variant.getAsInt();
         }
      }

      /**
       * 检查当前凭证是否合法(日期越界、日期不递增或详细表无记录为非法)
       * 借贷不平衡不准记帐
       */
      private boolean checkOK() throws DataSetException
      {
         // Check-mode validation; the first failure shows its own dialog and stops. The order is:
         // entries exist; the date is set and inside the period; optionally the date is not
         // earlier than the previous voucher's; debit equals credit at 2 decimals; USD balances;
         // attachments are present. Then, for each entry numbered from 1: a known account, a
         // department where required, not-null fields, and field errors.
         DataSet iDataSet = iVoucher.getDataSet();
         int i = iDataSet.getRowCount();
         if(i <= 0)
         {
            Message.showErrorDialog("凭证审核", "空凭证！");
            return false;
         }
         dataSet.getVariant("vdate", variant);
         if(variant.isNull())
         {
            Message.showErrorDialog("凭证审核", "凭证日期输入为空！");
            return false;
         }
         long d = variant.getTimestamp().getTime();
         if(d < bDate || d > eDate)
         {
            Message.showErrorDialog("凭证审核", "凭证日期输入错误！");
            return false;
         }
         if((ErpConfig.getVouOption() & 0x10) != 0)
         { //凭证日期递增
            int k1 = dataSet.getRow() - 1;
            if(k1 >= 0)
            {
               dataSet.getVariant("vdate", k1, variant);
               if(variant.getTimestamp().getTime() > d)
               {
                  dataSet.getVariant("vno", k1, variant);
                  int k2 = variant.getAsInt();
                  Message.showErrorDialog("凭证审核", new StringBuffer("第").append(k2).append("号凭证日期比该凭证日期大！").toString());
                  return false;
               }
            }
         }
         if(iVoucher.debitColumn == null || iVoucher.creditColumn == null)
            return false;
         Object o1 = iVoucher.debitColumn.getBottomValue(0);
         Object o2 = iVoucher.creditColumn.getBottomValue(0);
         BigDecimal v1 = (o1 != null ? (BigDecimal)o1 : zeroBigDecimal)
               .setScale(2, BigDecimal.ROUND_HALF_UP);
         BigDecimal v2 = (o2 != null ? (BigDecimal)o2 : zeroBigDecimal)
               .setScale(2, BigDecimal.ROUND_HALF_UP);
         if(v1.compareTo(v2) != 0)
         {
            Message.showErrorDialog("凭证审核", new StringBuffer("不平衡：借方=").append(v1).append(",贷方=").append(v2).toString());
            return false;
         }
         if((ErpConfig.getVouOption1() & 0x02) != 0)
         { //外币贷方折美元数不等,不准复核/审核
            BigDecimal usdTotal = getUsdTotal();
            if(usdTotal.signum() != 0)
            {
               Message.showErrorDialog("凭证审核", "折美元数借贷不平！");
               return false;
            }
         }
         int k8 = ErpConfig.getVouAppendixNoZero();
         if(k8 > 0)
         {
            dataSet.getVariant("vappendix", variant);
            String s = null;
            if(k8 == 1)
               s = variant.getAsInt() <= 0 ? "应填写附件数！" : null;
            else if(k8 == 2) s = variant.isNull() ? "应填写附件数！" : null;
            if(s != null)
            {

               Message.showErrorDialog("凭证审核", s);
               return false;
            }
         }
         // The voucher type's department limit is fetched once and cached. A missing limit becomes
         // "" so it is not fetched again.
         if(ErpConfig.getKeepVouByBCodeLevl() > 0 && vtype_bcode == null)
         {
            try
            {
               vtype_bcode = JDBC.sqlSelectString(new StringBuffer().append(
                     "select bcodeslimit from vtype where vtype=").append(curVType)
                     .toString());
            }
            catch(Exception e)
            {
               e.printStackTrace(Message.out);
            }
            if(vtype_bcode == null)
               vtype_bcode = "";
         }
         for(int k3 = 0; k3 < i; k3++)
         {
            iDataSet.getVariant("acode", k3, variant);
            String s1 = variant.getString();
            if(!Utilities.seekDataSet(iVoucher.acodeDataSet, "acode", s1))
            {
               Message.showErrorDialog("凭证审核", new StringBuffer("第").append(k3 + 1).append(
                     "分录：科目码输入错误！").toString());
               return false;
            }
            iVoucher.acodeDataSet.getVariant("property", variant);
            int k5 = variant.getAsInt();
            iVoucher.acodeDataSet.getVariant("blevl", variant);
            int k6 = variant.getAsInt();
            if(k6 > 0)
            {
               iDataSet.getVariant("bcode", k3, variant);

               if(variant.getString().trim().length() <= 0)
               {
                  Message.showErrorDialog("凭证审核", new StringBuffer("第").append(k3 + 1)
                        .append("分录：部门人员输入为空！").toString());
                  return false;
               }
            }
            iDataSet.getVariant("vdc", k3, variant);
            int k7 = variant.getAsInt();
            String s2 = ErpSetUnCheckLdg.vouCheckNotNullField(
                  iVoucher.rNotNullFld, iDataSet, s1, k7, k3, vtype_bcode);
            if(s2 != null)
            {
               Message.showErrorDialog("凭证审核", new StringBuffer("第").append(k3 + 1)
                     .append("分录：")
                     .append(s2)
                     .toString());
               return false;
            }
            String s3[] = ErpSetUnCheckLdg.vouErrCheck(iVoucher.vouFldDataSet,
                  iDataSet, s1, k5, k7, k3, vtype_bcode);
            if(s3[0] != null)
            {
               Message.showErrorDialog("凭证审核", new StringBuffer("第").append(k3 + 1)
                     .append("分录：")
                     .append(s3[0])
                     .toString());
               return false;
            }
         }
         return true;
      }

      /**
       * Entry mode handles only "patternvoucher" and returns. "viewdetail" serves the other modes,
       * and the check-mode commands follow.
       */
      public void actionPerformed(ActionEvent event)
      {
         super.actionPerformed(event);
         if(opCode == 0 && !bSettled)
         {
            if("patternvoucher".equals(event.getActionCommand()))
            {
               save();
               if(isAllDataSetChangedOrChanging())
               {
                  return;
               }
               try
               {
                  // The template script gets the macros CURVNO (0 when vno cannot be read) and
                  // CURVTYPE, and the four tables and datasets as globals. Erpdata.executeTac then
                  // runs the template definition for the period.
                  Tac tac = new Tac();
                  tac.setPromptGenVoucher(0);
                  Variant v = new Variant();
                  try
                  {
                     dataSet.getVariant("vno", v);
                  }
                  catch(Exception e)
                  {
                     //取不到凭证号时CURVNO为0
                  }
                  Object o = v.getAsObject();
                  tac.defineMacro("CURVNO", (o instanceof Number) ? ((Number)o).intValue()
                        : 0);
                  tac.defineMacro("CURVTYPE", curVType);
                  tac.addDefaultGlobalVar("hvouDataSet", getDataSet());
                  tac.addDefaultGlobalVar("ivouDataSet", iVoucher.getDataSet());
                  tac.addDefaultGlobalVar("hvouTable", HVoucher.this);
                  tac.addDefaultGlobalVar("ivouTable", iVoucher);
                  tac.addDefaultGlobalVar("ivouRecordTable", iDlgTable);
                  Erpdata.executeTac(
                        1,
                        17,
                        "凭证模板",
                        9,
                        curYear,
                        curMonth,
                        null,
                        null,
                        curVType,
                        tac);
                  if(tac.prepareVoucher != null)
                  {
                     int count = tac.prepareVoucher.getCountPreparedVoucher();
                     if(count > 0)
                     {
                        int firstVNo = tac.prepareVoucher.getFirstVNo();
                        Message.showInformationDialog("凭证模板",
                              new StringBuffer().append("生成了共").append(count).append("张凭证，第一张为第")
                                    .append(firstVNo).append("号").toString());
                        // After generation the list is refreshed and scanned from the end for the
                        // first generated number. The scan stops once numbers fall to or below
                        // that number.
                        dataSet.refresh();
                        for(int i = dataSet.getRowCount() - 1; i >= 0; i--)
                        {
                           dataSet.getVariant("vno", i, variant);
                           int no = variant.getAsInt();
                           if(no == firstVNo)
                              dataSet.goToRow(i);
                           if(no <= firstVNo)
                              break;
                        }
                     }
                  }
               }
               catch(Exception e)
               {
                  Message.printException(e, true);
               }
            }
            return;
         }
         if("viewdetail".equals(event.getActionCommand()))
         {
            try
            {
               Variant v = new Variant();
               dataSet.getVariant("gentype", v);//为了分辨是从哪张表中来
               Object gentype = v.getAsObject();
               dataSet.getVariant("id", v);
               Object hvid = v.getAsObject();
               iVoucher.getDataSet().getVariant("id", v);
               Object ivid = v.getAsObject();
               if(MainApp.isDebug)
                  Message.out.println("hvid=" + hvid + ",ivid=" + ivid);
               // The detail script is parsed once and reused. If no definition exists or parsing
               // fails, the command does nothing.
               if(veiwDetailTac == null)
               {
                  veiwDetailTac = new Tac();
                  String s = Erpdata.getDefContent(null, 0, 0, "查询凭证单据");
                  if(s == null)
                     return;
                  if(!veiwDetailTac.yaccParse(s))
                     return;
               }
               veiwDetailTac.setGlobalValue("hvdataset", dataSet);
               veiwDetailTac.setGlobalValue("ivdataset", iVoucher.getDataSet());
               veiwDetailTac.setGlobalValue("hvgentype", gentype);
               veiwDetailTac.setGlobalValue("hvid", hvid);
               veiwDetailTac.setGlobalValue("ivid", ivid);
               veiwDetailTac.setGlobalValue("year", new Integer(curYear));
               veiwDetailTac.setGlobalValue("month", new Integer(curMonth));
               veiwDetailTac.setGlobalValue("vouType", new Integer(curVType));
               dataSet.getVariant("vno", v);
               if(!v.isNull())
                  veiwDetailTac.setGlobalValue("vouNo", new Integer(v.getAsInt()));
               veiwDetailTac.execute();
            }
            catch(Exception e)
            {
               Message.printException(e, MainApp.isDebug);
            }
         }
         if(opCode != 1)
            return;
         try
         {
            // Checking writes the current user into the check column and logs "初审", "复审" or "审核"
            // depending on the level mode. With vouOption1 0x2000 it then moves to the next
            // unchecked voucher. Finally it refreshes the buttons and saves.
            if("check".equals(event.getActionCommand()) && checkOK())
            {
               {
                  dataSet.setString(checkFld, getCurUser());
                  if(addLoged)
                  {
                     dataSet.getVariant("vno", variant);
                     int i = variant.getAsInt();
                     Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
                           new StringBuffer().append(
                                 (ErpConfig.getVouOption1() & 0x20) != 0 ? (checkFld
                                       .equals("vcheck") ? "复审" : "初审") : "审核")
                                 .append(curYear).append("年").append(curMonth).append(
                                       "月第").append(curVType).append('-')
                                 .append(i)
                                 .append("号凭证")
                                 .toString());
                  }
                  if((ErpConfig.getVouOption1() & 0x2000) != 0)
                  {
                     skipNextUncheckVoucher(false);
                  }
               }
               enableButton();
               trySaveChanges();
               return;
            }
            if("uncheck".equals(event.getActionCommand()))
            {
               dataSet.setAssignedNull(checkFld);
               if(addLoged)
               {
                  dataSet.getVariant("vno", variant);
                  int i = variant.getAsInt();
                  Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
                        new StringBuffer().append("取消").append(
                              (ErpConfig.getVouOption1() & 0x20) != 0 ? (checkFld
                                    .equals("vcheck") ? "复审" : "初审") : "审核").append(
                              curYear).append("年").append(curMonth).append("月")
                              .append("第").append(curVType).append(
                                    '-').append(i).append("号凭证").toString());
               }
               enableButton();
               trySaveChanges();
               return;
            }
            // Looks backwards for the nearest voucher whose check column is empty, saving before
            // moving.
            if("prevuncheck".equals(event.getActionCommand()))
            {
               int i = dataSet.getRow();
               int j;
               for(j = i - 1; j >= 0; j--)
               {
                  dataSet.getVariant(checkFld, j, variant);
                  if(variant.isNull())
                  {
                     // 保存
                     if(trySaveChanges())
                     {
                        dataSet.goToRow(j);
                     }
                     dataSet.goToRow(j);
                     return;
                  }
               }
               Message.showInformationDialog("查找", "未找到上一未审凭证");
               return;
            }
            if("nextuncheck".equals(event.getActionCommand()))
            {
               skipNextUncheckVoucher(true);
            }
         }
         catch(Exception exception1)
         {
            exception1.printStackTrace(Message.out);
         }
      }

      /**
       * Searches forward for the next unchecked voucher. It moves only when saving succeeds, and
       * reports a failed search only when showMessage is true.
       */
      private void skipNextUncheckVoucher(boolean showMessage) throws DataSetException
      {
         int k = dataSet.getRow();
         int l = dataSet.getRowCount();
         int j;
         for(j = k + 1; j < l; j++)
         {
            dataSet.getVariant(checkFld, j, variant);
            if(variant.isNull())
            {
               // 保存
               if(trySaveChanges())
               {
                  dataSet.goToRow(j);
               }
               break;
            }
         }
         if(j >= l && showMessage)
            Message.showInformationDialog("查找", "未找到下一未审凭证");
      }

      /**
       * The last row asks Erpdata for an empty number through the overload with a false flag;
       * every other row uses the default overload.
       */
      protected int doAllocAutoIncColumnValueBySql() throws DataSetException, SQLException
      {
         if(dataSet.getRow() >= dataSet.getRowCount() - 1)
         {
            // 当前为尾行
            return Erpdata.findFirstEmptyVouno(curYear, curMonth, curVType, false);
         }
         else
         {
            return Erpdata.findFirstEmptyVouno(curYear, curMonth, curVType);
         }
      }

      /**
       * Check mode picks the check column and accepts the navigation and check commands. Entry
       * mode accepts the template command. Every mode except entry also accepts viewdetail.
       */
      public HVoucher(int opcode, IVoucherGridTable ivoucher,
            IVoucherRecordTable idlgTable, RecordTable hTable2, boolean hasSettled)
      {
         super();
         extTac = null;
         curVType = -1;
         this.opCode = opcode;
         iVoucher = ivoucher;
         iDlgTable = idlgTable;
         this.hTable2 = hTable2;
         bSettled = hasSettled;
         vtypeBCode = ErpPubl.bcodeSet;
         addLoged = (ErpConfig.getOtherOption0() & 0x01) != 0;
         if(opcode == 1)
         {
            checkFld = ((ErpConfig.getVouOption1() & 0x20) != 0)
                  && ErpPubl.vouCheckOption == 0 ? "vcheck0" : "vcheck";
            //上一未审 下一未审 复核/审核
            setAcceptActionCommands(new String[]{"prevuncheck", "nextuncheck", "check",
                  "uncheck"});
         }
         else if(opcode == 0)
         {
            //执行模板
            setAcceptActionCommands(new String[]{"patternvoucher"});
         }
         if(opcode != 0)
            addAcceptActionCommand("viewdetail");
      }
    }

   /**
    * Login name from the current configuration; used for vprepare and for the check columns.
    */
   private static String getCurUser()
   {
      return ErpdataConfig.getCurrentConfig().userName;
   }

   /**
    * 确定现金自动拆分规则
    */
   private static String findCashAutoSplitRule(String rules[][], String acodeFrom,
         String acodeTo)
   {
      // Returns the category of the first rule whose debit and credit prefixes both match. Rule
      // {"1001","6602","101"} matches from "100101" and to "660201" and gives "101". Returns null
      // when no rule matches.
      for(int i = 0; i < rules.length; i++)
         if(Utilities.like(acodeFrom, new StringBuffer().append(rules[i][0]).append("*")
               .toString())
               && Utilities.like(acodeTo, new StringBuffer().append(rules[i][1])
                     .append("*").toString()))
            return rules[i][2];
      return null;
   }


	/**
	 * Passes its int on as the window mode and its string as the header query, using the current
	 * period, the session's voucher type and no filter.
	 */
	public static final HVoucher createVoucherWindow(int year, String vtyp) throws SQLException, DataSetException 
	{
		return createVoucherWindow(year, vtyp, null, null, -1, -1, null, null);
	}

	/**
	 * Type filter set by executeTac from the script's "vtype" global. createVoucherWindow appends
	 * it to the header query when it is not empty.
	 */
	public static String vtype="";

	/**
	 * Runs the named definition with SQLFILTER set from sqlfilter and with period, date and type
	 * defaults, then ends voucher preparation and stores the script's vtype. A missing definition
	 * returns before parsing, and errors are printed.
	 */
	public static final void executeTac(int[] ymd, Date date, String vtype) {
		try 
		{
   		Tac tac = new Tac(); 
    		String statment="";
    		
            statment = Erpdata.getDefContent(null, 0, 0, vtype);
            
            tac.addDefaultGlobalVar("SQLFILTER", sqlfilter);
            
            if(statment==null) {
            	return;
            }
			tac.setDefaultYearMonthDay(ymd[0], ymd[1], ymd[2], true);
			tac.setDefaultDate(date);
			int ivtype = 0;
			if(ivtype >= 0) 
				tac.setDefaultVType(ivtype);			    
			if(!tac.yaccParse(statment)) 
				return;
			tac.execute();
			tac.endPrepareVoucher();

			Object vtypeValue = tac.getGlobalValue("vtype");
			ErpVoucherX.vtype = vtypeValue != null ? String.valueOf(vtypeValue) : "";

        }		
		catch(Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public static String sqlfilter = "";


	/**
	 * Splits cash entries of one saved voucher into cash categories in jvoucher. Entries are read
	 * in ino order and grouped: a group runs over rows of one direction, then over rows of the
	 * opposite direction, and ends where the first direction returns. So D,D,C,D,C forms [D,D,C]
	 * and [D,C]. Only groups whose debit and credit sums are equal go on.
	 */
	static int autoSplitCashData(int year, int month, int vtype, int vno, final String codefilter[], final String want[][]) throws SQLException
	{
		if(codefilter==null || want==null) return 0;
		
		String rtblIdOracleTk = JDBC.currentDatabaseType==4 ? "rowid" : "id";
		
		String sql = "select acode,vdc,rmb,"+rtblIdOracleTk+",rcode from ivoucher where year="+year+" and month="+month+" and vtype="+vtype+" and vno="+vno+" order by ino";
		Object[][] objtab = JDBC.sqlSelect3(sql);
		if(objtab==null || objtab.length==0) {
			return 0;
		}
		Vector vector = new Vector();
		int sumRmbD, sumRmbC;
		for(int i=0, base, iCurDc;i<objtab.length;) {
			base = i;
			iCurDc = ((Number)objtab[i][1]).intValue();
			sumRmbD = sumRmbC = 0;
			BigDecimal sumD=null, sumC=null;
			String actualCodeD = null;
			String actualCodeC = null;
			String otherCodeD = null;
			String otherCodeC = null;
			boolean havedc = false;
			Object idOfDc = null;
			Object idOfCc = null;
			// The inner loop advances the shared index i, so when a group ends the outer loop
			// resumes at the row that ended it.
			for(;i<objtab.length;i++) 
			{
				int curDc = ((Number)objtab[i][1]).intValue();
				if(curDc!=iCurDc) // 如果正负值不同
					havedc = true;
				else {
					if(havedc)
					break;
				}
				BigDecimal areg = Type.toBigDecimal((Number)objtab[i][2], 2);
				String acode = (String)objtab[i][0];
				if(curDc==1) { // 是正值
					sumRmbD++;
					sumD = sumD==null ? areg : sumD.add(areg);
					actualCodeD = acode;
					idOfDc = objtab[i][3];				
					otherCodeD = (String)objtab[i][4];
				}
				else {
					sumRmbC++;
					sumC = sumC==null ? areg : sumC.add(areg);
					actualCodeC = acode;
					idOfCc = objtab[i][3];
					otherCodeC = (String)objtab[i][4];
				}
			}
			// 借贷合计相等才拆分
			if(sumD==null || sumC==null || !sumD.equals(sumC)) {
				continue;
			}

			// ttt -1 tests for a single credit row and ttt 1 for a single debit row. That row must
			// be a cash account with an empty or "000" rcode. Each opposite row then needs a rule,
			// always looked up with the debit account first; if any row lacks one, that side is
			// dropped.
			for(int ttt=-1;ttt<=1;ttt+=2) 
			{
				// 单边行尚未指定现金类别
				String singleCashCode = ttt==1 ? otherCodeD : otherCodeC;
				boolean codeok = false;
				if(singleCashCode==null || singleCashCode.trim().length()<=0 || singleCashCode.equals("000")) {
					if(ttt==1 &&  sumRmbD==1 && Utilities.findAtStringArray(codefilter,actualCodeD)>=0) {
						codeok = true;
					}
					else if(ttt==-1 && sumRmbC==1 && Utilities.findAtStringArray(codefilter,actualCodeC)>=0) {
						codeok = true;
					}
				}
				if(codeok==false) continue;

		    	String toCodes[] = new String[i-base];
		    	Object toRmbs[] = new Object[i-base];
		    	boolean success = true;
		    	for(int j=base; j<i; j++) 
		    		if(((Number)objtab[j][1]).intValue()!=ttt) {
				   		String irmbacode = (String)objtab[j][0];
				   		String want2k;
				   		if(ttt==1)	{
				   			want2k = findCashAutoSplitRule(want, actualCodeD, irmbacode);
				   		}
				   		else {
				   			want2k = findCashAutoSplitRule(want, irmbacode, actualCodeC);
				   		}
				    	if(want2k!=null) {
				    		toCodes[j-base] = want2k;
				    		toRmbs[j-base] = objtab[j][2];
				    	} 
						else {
				    		success=false;
				    		break;
						}
   		    		}
			    if(success) {
	        		for(int j=0; j<i-base; j++) {
	        			if(MainApp.isDebug) {Message.out.println(toCodes[j]+"="+toRmbs[j]);}
	        		}
	    			// Each accepted side adds six elements: row id, cash account, amount, category
	    			// array, amount array and existing rcode. The later loops step through them by
	    			// 6.
	    			vector.addElement(ttt==1 ? idOfDc : idOfCc);
	    			vector.addElement(ttt==1 ? actualCodeD : actualCodeC);
	    			vector.addElement(sumD);
	    			vector.addElement(toCodes);
	    			vector.addElement(toRmbs);
	    			vector.addElement(ttt==1 ? otherCodeD : otherCodeC);
			    }
	        }
		}
		int constructionCompletedCut_v_id = 0;
		if(vector.size()==0) return 0;
		String sampleWhy = "";
		String wrhere = "";
		for(int i=0;i<vector.size();i+=6) {
			Object v_id = vector.elementAt(i+0);
			String iwrhere;
			// Oracle ROWIDs are quoted as strings; numeric ids are used as plain numbers.
			if(JDBC.currentDatabaseType==4 && v_id instanceof ROWID) {
				ROWID rv = (ROWID)v_id;
				iwrhere = "'"+Utilities.getOracleRowIdAsString(rv)+"'";
			}
			else if(v_id instanceof Number) {
				iwrhere = ((Number)v_id).intValue()+"";
			}
			else {
				throw new RuntimeException();
			}
			wrhere += (i==0 ? " where " : " or ")+"vid="+iwrhere;
			String acode = (String)vector.elementAt(i+1);
			BigDecimal rmb = (BigDecimal)vector.elementAt(i+2);
			String tocodes[] = (String [])vector.elementAt(i+3);
			Object []torms = (Object[]) vector.elementAt(i+4);
			
			sampleWhy += " 科目 "+acode+" ( "+rmb+"  ) 拆分到:\n";
			
			DataSet rd = ErpPubl.getSharedTblDataSet('r');
			
			for(int j=0;j<tocodes.length;j++) {
				if(tocodes[j]==null) continue;
				String atCodeName = "";
				try {
					if(Utilities.seekDataSet(rd, "rcode", tocodes[j]))
						atCodeName = atCodeName + ":" + rd.getString("rname");
				}
				catch(Exception exce) {
				}
				sampleWhy += "   现金类别  "+tocodes[j]+atCodeName + " = " + torms[j]+"\n";
			}
		}
		
		// The user confirms the listed splits. The old jvoucher rows of those entries are deleted
		// first, then one row is inserted per category; errors are printed only in debug mode.
		if(wrhere.length()!=0 && 0==Message.showQuestionDialog("拆分?", sampleWhy)) {				
			sql = "delete from jvoucher "+wrhere;
			if(MainApp.isDebug) Message.out.println(sql);
			try {
				JDBC.executeSqlUpdate(sql);
			}
			catch(Exception exce) {
				if(MainApp.isDebug)
				Message.out.println(exce);
			}
			
			JdbcUpdateRecord jv = new JdbcUpdateRecord("jvoucher");
			Hashtable hashtabX = new Hashtable();				
			for(int i=0;i<vector.size();i+=6) {
				Object v_id = vector.elementAt(i+0);
				if(JDBC.currentDatabaseType==4 && v_id instanceof ROWID) {
					ROWID rv = (ROWID)v_id;
					v_id = Utilities.getOracleRowIdAsString(rv);
				}
				String tocodes[] = (String [])vector.elementAt(i+3);
				Object []torms = (Object[]) vector.elementAt(i+4);
				for(int j=0;j<tocodes.length;j++) {
					if(tocodes[j]==null) continue;
					hashtabX.put("vid", v_id);
					hashtabX.put("rcode", tocodes[j]);
					hashtabX.put("rmb", torms[j]);
					try {
						jv.updateRecord(hashtabX);
					} catch (Exception e) {
						if(MainApp.isDebug)
						e.printStackTrace(Message.out);
					}
				}
				
				String cashCode = (String) vector.elementAt(i+5);

				// An entry whose rcode was empty gets "000", and is counted in the high half of
				// the result.
				if(cashCode==null || cashCode.trim().length()==0) {
			    	constructionCompletedCut_v_id++;
				    sql = "update ivoucher set rcode='000' where year="+year+" and month="+month+" and vtype ="+vtype+" and vno="+vno+" and "+
				    (JDBC.currentDatabaseType!=4 ? "id="+v_id : "rowid='"+v_id+"'");
			        try { 
			        	JDBC.executeSqlUpdate(sql); 
			        } catch (Exception e) {
					}
				}
			}
			// The result packs updated entries into bits 16 and up and accepted sides into the low
			// bits: 2 sides with 1 update give (1<<16)|2 = 65538.
			return constructionCompletedCut_v_id<<16 | vector.size()/6;
		}
		return 0;
	}

	/**
	 * Reads vdc, rmb, fcy, qty and the given fields of one voucher in ino order and groups them;
	 * columns 4 onward follow datafields.
	 */
	public static Object [][] groupVoucherItem(int year, int month, int vtype, int vno, String datafields[], int lengths[]) throws SQLException
	{
		String sql = "select vdc,rmb,fcy,qty";
		for(int i=0;i<datafields.length;i++) 
			sql +=","+datafields[i];
		sql += " from ivoucher where year="+year+" and month="+month+" and vtype="+vtype+" and vno="+vno+" order by ino";
        if(MainApp.isDebug) {
            Message.out.println(sql);
            for(int j=0;j<datafields.length;j++)
                Message.out.println(datafields[j]+":"+lengths[j]);
        }
		return groupVoucherItem(JDBC.sqlSelect3(sql),datafields,lengths);
	}
	
	/**
	 * Copies dataset rows into the same column layout (vdc, rmb, fcy, qty, then datafields). An
	 * empty dataset returns null.
	 */
	public static Object[][] groupVoucherItem(DataSet itemDS, String datafields[], int lengths[]) throws DataSetException
	{
		int howmany = itemDS.getRowCount();
		if(howmany==0) return null;

		int howmanycolumns = 4 + datafields.length;
		Object objs[][] = new Object[howmany][howmanycolumns];

		String fields[] = new String[]{
			"vdc",
			"rmb",
			"fcy",
			"qty"
		};

		Variant vv = new Variant();
		for(int i=0;i<objs.length;i++) {
			for(int j=0;j<objs[0].length;j++) {
				itemDS.getVariant(j<4 ? fields[j] : datafields[j-4], i, vv);
				objs[i][j] = vv.getAsObject();
			}
		}
		return groupVoucherItem(objs, datafields, lengths);
	}
	
	/**
	 * Groups entries as autoSplitCashData does. In each balanced group with a single row on one
	 * side (debit tried first), that row is paired with each opposite row. Each pair gives, for
	 * every data field, the debit-side value then the credit-side value, cut to lengths[k]
	 * characters (255 when the length is 0 or less), followed by rmb, fcy and qty of the opposite
	 * row. Pairs with identical code values are merged by summing the three amounts.
	 */
	private static Object [][] groupVoucherItem(Object objs[][], String datafields[], int lengths[]) {
		if(objs==null || objs.length==0)
			return null;
		
    	Vector basevector = new Vector();
		for(int i=0;i<objs.length;) {

			int base = i;
			int iCurDc = ((Number)objs[i][0]).intValue();
			int sumRmbD = 0, sumRmbC = 0;
			BigDecimal sumD=null, sumC=null;
			boolean havedc = false;
	    	int curRowIdOfCc = 0;
	    	int curRowIdOfDc = 0;
			for(;i<objs.length;i++) {
				if(((Number)objs[i][0]).intValue()!=iCurDc) 
					havedc = true;
				else {
					if(havedc)
					break;
				}
				BigDecimal areg = Type.toBigDecimal((Number)objs[i][1], 2);
				if(((Number)objs[i][0]).intValue()==1) {
					sumRmbD++;
					sumD = sumD==null ? areg : sumD.add(areg);
					curRowIdOfDc = i;
				}
				else {
					sumRmbC++;
					sumC = sumC==null ? areg : sumC.add(areg);
					curRowIdOfCc = i;
				}
			}
			if(MainApp.isDebug) {
				Message.out.println("debitCount="+sumRmbD+",creditCount="+sumRmbC+",debitSum="+sumD+",creditSum="+sumC);
			}
			if(sumD==null || sumC==null || !sumD.equals(sumC)) {
				
				continue;
			}
	    	
	    	int ttt;
	    	if(sumRmbD==1) ttt = 1;
	    	else if(sumRmbC==1) ttt = -1;
	    	else continue;
	    	// 单边那一行的下标
	    	int iCurCc = ttt==1 ? curRowIdOfDc : curRowIdOfCc;
			int lengthsLength = datafields.length;
	    	 
    		for(int j=base; j<i; j++) {
    			int gap = ((Number)objs[j][0]).intValue();
	    			if(gap!=ttt) {
	    				Object[] objLength = new Object[3 + lengthsLength*2];
	    				int dc = gap!=1 ? iCurCc : j;
	    				int cc = gap!=1 ? j : iCurCc;
	    				for(int k=0;k<lengthsLength;k++) {
	    					int leng;
	    					if((leng=lengths[k])<=0)
	    						leng = 255;
	    					// With lengths {4}, debit acode "100201" and credit acode "660101"
	    					// give the pair "1002", "6601".
	    					objLength[k*2+0] = Tac.stringLeft((String)objs[dc][4+k],leng);
	    					objLength[k*2+1] = Tac.stringLeft((String)objs[cc][4+k],leng);
						}
	    				objLength[lengthsLength*2+0] = Type.toBigDecimal((Number)objs[j][1]);
	    				objLength[lengthsLength*2+1] = Type.toBigDecimal((Number)objs[j][2]);
	    				objLength[lengthsLength*2+2] = Type.toBigDecimal((Number)objs[j][3]);
		    			
		    			boolean okkk = false;
		    			int nth;
		    			for(nth=0;nth<basevector.size();nth++) {
		    				Object[] objs2 = (Object[])basevector.elementAt(nth);
		    				okkk = false;
		    				for(int z=0;z<lengthsLength*2;z++) {
		    					// Two codes are equal when both are null or equals() agrees; okkk
		    					// true means a difference was found.
		    					if(objs2[z]==objLength[z] || objs2[z]!=null && objs2[z].equals(objLength[z])) continue;
		    					okkk = true;
		    					break;
		    				}
		    				if(okkk==false) break;
		    			}
		    			if(okkk==false && nth<basevector.size()) {
		    				Object[] objs2 = (Object[])basevector.elementAt(nth);
		    				for(int z=0;z<3;z++) {
		    					BigDecimal rm2 = (BigDecimal)objLength[lengthsLength*2+z];
		    					if(rm2==null) continue;
		    					objs2[lengthsLength*2+z] = objs2[lengthsLength*2+z]==null ? rm2 : ((BigDecimal)objs2[lengthsLength*2+z]).add(rm2);
		    				}
		    				continue;
		    			}
		    			basevector.addElement(objLength);
		    		}
	    	}
		}
		if(basevector.size()==0)
			return null;
		Object objs2[][] = new Object[basevector.size()][];
		for(int i=0;i<objs2.length;i++)
			objs2[i] = (Object[])basevector.elementAt(i);
		return objs2;
	}	

    /**
     * Builds a voucher window and returns its header table. wflag 0 is entry, 1 check, 2 query and
     * 3 or 4 conditional query. A non-entry window that finds no header returns null after closing
     * its datasets.
     */
    public static final HVoucher createVoucherWindow(int wflag, String hQuery, int[] ymd, Date date, int vouType, int rflag0, String vType, String filter) throws SQLException, DataSetException {
        // A "recorded" window (entry mode, or database type 6) opens items with the header as
        // parameter row and registers them as a detail. Otherwise items use a master link with an
        // aggregated debit/credit column.
        boolean recorded = (wflag == 0 || JDBC.currentDatabaseType == 6);

        ErpVoucherX.sqlfilter = filter;

        if (vouType < 0) {
            vouType = ErpPubl.vouType;
        }

        if (ymd == null) {
            ymd = ErpPubl.ymd;
        } else {
            // The chosen period is copied into the shared ErpPubl.ymd, so other code that reads it
            // sees this window's period.
            ErpPubl.ymd[0] = ymd[0];
            ErpPubl.ymd[1] = ymd[1];
        }

        if (ymd == null) {
            return null;
        }

        final TableDataSet fieldDataSet = new TableDataSet();
        String extraCode = ErpSetUnCheckLdg.getVoucherField(fieldDataSet);

        // Entry mode also loads summary texts (type 0) for the expl picker.
        if (wflag == 0) {
            if (extraCode == null) {
                extraCode = "0";
            } else {
                extraCode += ",0";
            }
        }

        QueryDataSet extraDataSet = null;
        Hashtable hashtable = null;

        if (extraCode != null) {
            String[] extraCodes = Utilities.splitString(extraCode, ',');
            String pattern = Utilities.filterFormat(" or ",
                                                    "expltype = %0", null, extraCodes);
            String sql0 =
                    "select expltype,explcode,expl from expl where " + pattern;

            extraDataSet = new QueryDataSet();
            extraDataSet.setResolvable(false);

            if (ErpPubl.database == null) {
                ErpPubl.database = new Database(JDBC.
                        getDefaultJdbcConnection());
            }

            extraDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql0, null, true, false));
            extraDataSet.setSort(new SortDescriptor(null,
                    new String[] {"expltype", "explcode"}, null, true, false, null));
            extraDataSet.open();

            hashtable = new Hashtable();

            // one filtered view per explanation type
            for (int i = 0; i < extraCodes.length; i++) {
                int etype = Integer.parseInt(extraCodes[i]);
                final DataSetView dview = new DataSetView();

                hashtable.put(new Integer(etype), dview);
                dview.setStorageDataSet(extraDataSet);

                final ErpRowFilter dlistener = new ErpRowFilter(4, "expltype");

                dlistener.setEqualValue(etype);

                try {
                    dview.addRowFilterListener(dlistener);
                } catch (Exception ex) {
                    ex.printStackTrace(Message.out);
                }

                dview.setSort(new SortDescriptor(null,
                        new String[] {"explcode"}, null, true, false, null));
                dview.open();
            }
        }

        // Every dataset of the window is registered with ddBuffer, which later creates the frame.
        ErpdataDataWindow ddBuffer = new ErpdataDataWindow();

        if (hashtable != null) {
            for (Enumeration e = hashtable.elements(); e.
                    hasMoreElements(); ) {
                ddBuffer.addDataSet((DataSet) e.nextElement());
            }
        }

        if (extraDataSet != null) {
            ddBuffer.addDataSet(extraDataSet);
        }

        ddBuffer.addDataSet(fieldDataSet);

        final DataSetCodeNameMap codeMap = new DataSetCodeNameMap(ErpPubl.
                getSharedTblDataSet('a'), "acode", "aname");
        IVoucherGridTable vTable = new IVoucherGridTable(wflag, fieldDataSet,
                ymd[0], ymd[1]);

        if (vTable.planDataSet != null) {
            ddBuffer.addDataSet(vTable.planDataSet);
        }

        vTable.setPosStatusBar(2);
        vTable.setFlagSelectedOptions(69);

        IVoucherRecordTable dlgTable = new IVoucherRecordTable(null, wflag,
                fieldDataSet, hashtable, ymd[0], ymd[1]);

        vTable.iDlgTable = dlgTable;
        boolean nedKeepVoucher = true;

        if (wflag == 0) {
            String bcodeset = " ";

            if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
                bcodeset = ErpPubl.bcodeSet;
            }

            // When ErpPubl.isSettled reports the period as settled, the whole window becomes
            // read-only and idHash is not built.
            nedKeepVoucher = ErpPubl.isSettled(ymd[0], ymd[1], bcodeset);

            // Joins jvoucher to item and header ids; idHash is built from this query's two
            // columns.
            final String pattern = "vid,hvoucher." + vTable.idName;
            final String sql =
                    "select " + pattern +
                    " from jvoucher,ivoucher,hvoucher where jvoucher.vid=ivoucher."+vTable.idName+
                    " and ivoucher.year=hvoucher.year" +
                    " and ivoucher.month=hvoucher.month" +
                    " and ivoucher.vtype=hvoucher.vtype"+
                    " and ivoucher.vno=hvoucher.vno"+
                    " group by vid," + pattern;

            if (!nedKeepVoucher) {
                vTable.idHash = ErpPubl.createHashFromSql(new String[] {sql}, 0,
                        1);
            }
        }

        final RecordTable hTable = new RecordTable();
        final HVoucher rtab = new HVoucher(wflag, vTable, dlgTable, hTable,
                          nedKeepVoucher);

        rtab.curYear = ErpPubl.ymd[0];
        rtab.curMonth = ErpPubl.ymd[1];
        rtab.curVType = vouType;
        dlgTable.hTable1 = rtab;
        vTable.hTable1 = rtab;

        if (dlgTable.bcodeDataSetView != null) {
            ddBuffer.addDataSet(dlgTable.bcodeDataSetView);
        }

        vTable.setPreferredSize(new Dimension(0, 180));
        rtab.setNeighbourComponent(vTable, 3);
        hTable.setNeighbourComponent(vTable, 1);
        vTable.setNeighbourComponent(rtab, 1);
        vTable.setNeighbourComponent(hTable, 3);
        rtab.setDatasetQuery(hQuery);
        rtab.setDatasetTablename("hvoucher");

        rtab.setPreferredSize(new Dimension(0, 88));
        rtab.addStaticCells(new String[] {"记  帐  凭  证", "年", "月", "日", "第", "号"});

        rtab.addColumns(new String[] {"vdate_year", "vdate_month", "vdate_day",
                                 "vtype", "vno"});

        rtab.setFirstColSelected(2);
        TableDateCellDataAccess dateAccess = new TableDateCellDataAccess("vdate");
        TableStaticCell[] stcs = rtab.getStaticCells();

        stcs[0].setFont(new Font("Dialog", Font.BOLD, 32));

        int[] cellX = new int[6];

        cellX[1] = -24;
        cellX[2] = 24;
        cellX[3] = 72;
        cellX[4] = 68;
        cellX[5] = 2;

        for (int i = 0; i <= 5; i++) {
            stcs[i].dockAlign = (i > 3) ? 2 : 1;
            stcs[i].dockY = i == 0 ? 2 : 52;
            stcs[i].dockX = cellX[i];
        }

        int[] colX = new int[5];

        colX[0] = -56;
        colX[2] = 48;
        colX[3] = 2;
        colX[4] = 26;

        int[] colW = {40, 24, 24, 100, 40};
        TableColumn[] cols = rtab.getTableColumns();

        // The first three header columns show the year, month and day of vdate as integers through
        // one shared date accessor.
        for (int i = 0; i <= 4; i++) {
            if (i >= 0 && i <= 2) {
                cols[i].setTableCellDataAccess(dateAccess);
                cols[i].setOptions(8, true);
                cols[i].setDataType(Variant.INT);
                cols[i].setOptions(65536, true);
            }

            cols[i].dockAlign = (i > 2) ? 2 : 1;
            cols[i].dockX = colX[i];
            cols[i].dockY = 54;
            cols[i].width = colW[i];
        }

        cols[4].setOptions(10, true);

        // Without automatic numbering, the vno column is marked with option 256.
        if ((ErpConfig.getVouOption() & 0x100) == 0) {
            cols[4].setOptions(256, true);
        }

        if (JDBC.currentDatabaseType == 4) {
            cols[4].setOptions(8192, true);
        }

        cols[3].dockY = 20;

        CodeNameSortedArray vtypeMap = new CodeNameSortedArray();

        vtypeMap.loadFromJdbc(null,
                              "select vtype,vname from vtype order by vtype");
        cols[3].setCodeNameMap(vtypeMap);
        cols[3].setOptions(256, true);

        boolean checker2 = (ErpConfig.getVouOption1() & 32) != 0;

        hTable.setPreferredSize(new Dimension(0, 54));
        hTable.setDatasetTablename("hvoucher");

        int[] stcsd = null;

        if (checker2) {
            hTable.addStaticCells(new String[] {
                                  "制单人", "初审人", "复审人", "记帐人",
                                  "附件", "说明:"});
            stcsd = new int[] {2, 130, 258, 386, 40, 2};
        } else {
            hTable.addStaticCells(new String[] {
                                  "制单人", "审核人", "记帐人", "附件", "说明:"});
            stcsd = new int[] {2, 130, 258, 40, 2};
        }

        stcs = hTable.getStaticCells();
        stcs[stcs.length - 2].dockAlign = 2;

        for (int i = 0; i < stcs.length; i++) {
            stcs[i].dockY = i < stcs.length - 1 ? 2 : 25;
            stcs[i].dockX = stcsd[i];
        }

        int[] stcsX = null;
        int[] stcsW = null;

        if (checker2) {
            hTable.addColumns(new String[] {
                              "vprepare", "vcheck0", "vcheck",
                              "vkeeper", "vappendix", "vexpl"});
            stcsX = new int[] {54, 182, 308, 436, 8, 54};

            int t = 60;

            stcsW = new int[] {t + 8, t + 8, t + 8, t + 8, 32, 0};
            hTable.setFirstColSelected(4);
        } else {
            hTable.addColumns(new String[] {
                              "vprepare", "vcheck", "vkeeper",
                              "vappendix", "vexpl"});
            stcsX = new int[] {54, 182, 308, 8, 54};

            int t = 60;

            stcsW = new int[] {t + 8, t + 8, t + 8, 32, 0};
            hTable.setFirstColSelected(3);
        }

        TableColumn[] hCols = hTable.getTableColumns();

        boolean credit2 = (ErpConfig.getVouOption() & 0x1000) == 0;

        for (int i = 0; i < hCols.length; i++) {
            if (i < hCols.length - 2) {
                hCols[i].foreground = credit2 ? Color.red : Color.blue;
                hCols[i].setOptions(256, true);
            }

            hCols[i].dockX = stcsX[i];
            hCols[i].dockY = 4;
            hCols[i].width = stcsW[i];
        }

        hCols[hCols.length - 2].dockAlign = 2;
        hCols[hCols.length - 1].dockAlign = 16;
        hCols[hCols.length - 1].dockRX = 4;
        hCols[hCols.length - 1].dockY = 26;

        if (JDBC.currentDatabaseType == 4) {
            hCols[hCols.length - 2].setOptions(8192, true);
        }

        final Variant defaultDate = new Variant();

        // Entry and check modes limit dates to the month's range. Entry mode defaults to today
        // when today falls inside that month, otherwise to the month end; vouOption1 bit 1 uses
        // the month start instead.
        if (wflag < 2) {
            Calendar[] cs = Erpdata.getMonthRange(ymd[0], ymd[1]);
            long dateBegin = Utilities.toLongTime(cs[0].get(Calendar.YEAR),
                    cs[0].get(Calendar.MONTH) + 1, cs[0].get(Calendar.DATE));
            long dateEnd = Utilities.toLongTime(cs[1].get(Calendar.YEAR),
                    cs[1].get(Calendar.MONTH) + 1, cs[1].get(Calendar.DATE));

            rtab.bDate = dateBegin;
            rtab.eDate = dateEnd;

            if (wflag == 0) {
                if ((ErpConfig.getVouOption1() & 1) == 0) {
                    Calendar cr = Utilities.getStaticCalendars();
                    long inputdate = Utilities.toLongTime(cr.get(Calendar.YEAR),
                            cr.get(Calendar.MONTH) + 1, cr.get(Calendar.DATE));

                    if (inputdate >= dateBegin && inputdate <= dateEnd) {
                        defaultDate.setTimestamp(inputdate);
                    } else {
                        defaultDate.setTimestamp(dateEnd);
                    }
                } else {
                    defaultDate.setTimestamp(dateBegin);
                }
            }
        }

        if ((ErpConfig.getVouOption() & 0x100) != 0) { // 自动编号
            rtab.setCascadeUpdateColumns(new String[] {"vno"},
                                         new Object[] {new Integer(-1)});
        }

        rtab.openQueryDataSet(ddBuffer, null, null,
                              new String[] {

                              "vdate", "vprepare", "year", "month", "vtype",
                              "vno"
                },
                              new Object[] {
                              defaultDate, getCurUser(), ymd[0] + "", ymd[1] + "",
                              vouType + "", "0"}, false);

        try {
            final Column id1 = rtab.getDataSet().getColumn("id");

            id1.setSearchable(false);
            id1.setRowId(false);
        } catch (Exception f) {
        }

        cols[3].setOptions(4, false);

        final DataSet hDataSet = rtab.getDataSet();

        hTable.setSaveChangesOnPerRow(true);
        hTable.setDataSet(hDataSet);
        hTable.initial();

        final String[] keys = new String[] {"year", "month", "vtype", "vno"};
        // Items link to the header on year, month, vtype and vno.
        MasterLinkDescriptor mld0 = new MasterLinkDescriptor(hDataSet,
                keys, keys, true, true, true);

        rtab.setSaveChangesOnPerRow(true);
        rtab.setAutoIncColumn("vno");
        // The number column auto-increments from the highest vno of the same period and type.
        rtab.setAutoIncColumnSql("select max(vno) from hvoucher" +
                                 " where year=" + ymd[0] + " and month=" +
                                 ymd[1] + " and vtype=" + vouType);

        rtab.setSetAutoIncColumnOnSaving(true);

        if (JDBC.currentDatabaseType == 4) {
            vTable.setDatasetQuery("select ROWID,ivoucher.* from ivoucher where year=:year" +
                                   " and month=:month and vtype=:vtype and vno=:vno");
        } else {
            vTable.setDatasetQuery("select * from ivoucher where year=:year" +
                                   " and month=:month and vtype=:vtype and vno=:vno");
        }

        vTable.setDatasetTablename("ivoucher");
        vTable.setAutoIncColumn("ino");
        vTable.setLeftFixedColWidth(3);
        vTable.setRightFixedColWidth(3);
        vTable.setBottomFixedRows(1);

        final String[] colIDs, colCaptions;

        colIDs = new String[] {"expl", "acode", "rmbdebit", "rmbcredit"};
        colCaptions = new String[] {"摘要", "科目", "借方发生额", "贷方发生额"};

        vTable.addColumns(colIDs, colCaptions);
        vTable.setRowHeight(20);

        // Application option 102, item 3, lists extra fields that the grid shows as read-only
        // columns.
        String defb = ErpPubl.getAppOptionAsText(102,
                3);

        if (defb != null) {
            String[] defbs = Utilities.splitString(defb, ',');

            for (fieldDataSet.first(); fieldDataSet.inBounds();
                         fieldDataSet.next()) {
                final String fieldID = fieldDataSet.getString("fldname");

                if (Utilities.findAtStringArray(defbs, fieldID) >= 0) {
                    TableColumn ketb = new TableColumn();

                    ketb.setOptions(256, true);
                    ketb.setCellId(fieldID, fieldDataSet.getString("dispname"));
                    ErpPubl.setScale(ketb,
                                     fieldDataSet.getShort("flddecimal"));

                    short dispWidth = fieldDataSet.getShort("dispwidth");

                    if (dispWidth > 0) {
                        ketb.setDisplayWidth(dispWidth * 8);
                    }

                    final short datasetNo = fieldDataSet.getShort("id");

                    if (datasetNo == 0 && fieldID.endsWith("code") &&
                        fieldID.length() == 5 && !fieldID.equals("qcode")) {
                        short flags = fieldDataSet.getShort("flags");

                        ErpPubl.setTableColumnProperty(null, ketb, flags, 0,
                                false, -1);
                    } else if (datasetNo > 0) {
                        final short flag = fieldDataSet.getShort("flags");

                        ErpPubl.setTableColumnProperty(
                                (DataSet)hashtable.get(new Integer(datasetNo)),
                                ketb, flag | 1,
                                0, false, -1, "explcode", "expl");
                    }

                    vTable.addColumn(ketb);
                }
            }
        }

        TableColumn ta0 = vTable.getColumn("acode");

        ta0.setCodeNameMap(codeMap);
        ta0.setOptions(33555968, true);

        if ((ErpConfig.getVouOption() & 1) != 0) {
            ta0.setOptions(64, false);
        }

        ta0.autoResizeWeight = 0.6;

        // The account picker is tied to the period key (year−1900)*16+month.
        final AidInputer ai0 = ErpPubl.createAidInputer(ErpPubl.getSharedTblDataSet('a'), "acode", "aname",
                "shortcode", 81, "科目",
                (ymd[0] - 1900) * 16 + ymd[1]);

        ta0.setAidInputer(ai0);
        ta0.setBottomValue(new Object[] {"合计"});

        ta0 = vTable.getColumn("expl");
        ta0.autoResizeWeight = 0.4;
        ta0.setOptions(262144, true);

        // Entry mode attaches a summary picker over explanation type 0.
        if (wflag == 0 && hashtable != null) {
            DataSetView ds = (DataSetView) (hashtable.get(new Integer(0)));

            if (ds != null) {
                final SelectCodeDialog selectDialogC =
                        new SelectCodeDialog(ds);

                selectDialogC.setOption(8, false);
                selectDialogC.setOption(1024,
                                        true);
                selectDialogC.setParam("explcode", "expl", null,
                                       33,
                                       "摘要");

                ta0.setAidInputer(selectDialogC);
                ta0.setOptions(67108864, true);
            }
        }

        // The debit and credit columns both read rmb and vdc through one accessor. Each shows a
        // bottom sum and opens the entry dialog.
        TableDebitCreditCellDataAccess debitCreditAccess = new
                TableDebitCreditCellDataAccess(
                        "rmb", "vdc");
        final IVoucherDialogPanel idp = new IVoucherDialogPanel(dlgTable, vTable);
        vTable.setTableId("凭证分录");
        final Variant vidx = new Variant();

        vidx.setAsObject(" ", Variant.STRING);

        final String[] tempColumnNames = ErpPubl.getNotNullFieldInIvoucher(
                "acode");
        final Object[] nv = new Object[tempColumnNames.length];

        for (int i = 0; i < nv.length; i++) {
            nv[i] = vidx;
        }

        // A non-recorded window that found no header shows a message, closes everything it opened
        // and returns null.
        if (!recorded) {
            if (hDataSet.isEmpty()) {
                Message.showInformationDialog("凭证","未查询到凭证");

                if (hashtable != null) {
                    for (Enumeration e = hashtable.elements();
                                 e.hasMoreElements(); ) {
                        ((DataSet) e.nextElement()).close();
                    }
                }

                if (extraDataSet != null) {
                    extraDataSet.close();
                }

                rtab.getDataSet().close();
                fieldDataSet.close();
                return null;
            }

            vTable.setColumnsFromMaster(new String[] {"vdate"});
            vTable.openQueryDataSet(ddBuffer,
                                    mld0,
                                    DebitCreditSumAggOperaror.createDebitCreditSumColumn(keys,"rmb", "vdc"));
        } else {
            vTable.setColumnsFromMaster(new String[] {
                                        "vdate", "year", "month", "vtype", "vno"});
            vTable.setParameterRow(hDataSet);
            vTable.setDatasetSortDescriptor(new SortDescriptor(
                    new String[] {"ino"}));
            vTable.openQueryDataSet(ddBuffer, null, null,
                                    tempColumnNames, nv, false);
            try {
                final Column id2 = vTable.getDataSet().getColumn("id");

                id2.setSearchable(false);
                id2.setRowId(false);
            } catch (Exception f) {
            }

            rtab.addDetail(vTable.getDataSet(), keys, keys);
        }

        vTable.vdcColumn = vTable.getDataSet().getColumn("vdc");

        for (int i = 0; i < 2; i++) {
            final TableColumn tba = vTable.getColumn(i != 0 ?
                    "rmbcredit" : "rmbdebit");

            tba.setOptions(134217728, true);

            if (i == 0) {
                vTable.debitColumn = tba;
            } else {
                vTable.creditColumn = tba;
            }

            tba.setDataType(Variant.BIGDECIMAL);
            tba.setTableCellDataAccess(debitCreditAccess);
            tba.setAidInputer(idp);
            tba.setOptions(33554432, false);
            ErpPubl.setScale(tba, 2);
            tba.setBottomValue(new Object[] {new TableColumnSumValueGetter(vTable.getDataSet(), tba)});
        }

        vTable.setAutoColumnResizable(true);
        vTable.setCaseDataSetAccess(rtab, 15);
        vTable.loadTableCellValueBeforeRowChanged();
        dlgTable.setDataSet(vTable.getDataSet());
        dlgTable.setNotNullColumns(ddBuffer.getTableNotNullColumn(
                "ivoucher"));
        dlgTable.initial();

        javax.swing.border.Border de0 = BorderFactory.createLoweredBevelBorder();

        dlgTable.setBorder(de0);
        dlgTable.setTableId("DlgTable");
        dlgTable.setPosStatusBar(2);
        dlgTable.setFocusTraversable(true);
        dlgTable.setCaseDataSetAccess(rtab, 15);
        hTable.setCaseDataSetAccess(rtab, 15);

        if (recorded) {
            dlgTable.setParameterRow(hDataSet);
        }

        ErpVouInfoPane info = new ErpVouInfoPane(fieldDataSet, vTable.getDataSet());

        info.vouTable = vTable;

        if(wflag==0) {
            try{
                info.setVtypeBCode(JDBC.sqlSelectString("select bcodeslimit from vtype where vtype="+vouType));
            }catch(Exception x){
                x.printStackTrace(Message.out);
            }
        }

        info.addText();

        vTable.infoPane = info;

        SplitPanel sp1 = new SplitPanel(2, 1);

        sp1.setComponent(new ScrollBarPanel(vTable, 1), 0, 0);
        sp1.setComponent(info, 1, 0);
        sp1.setWeight(new int[] {80, 20}, null);
        sp1.setDividerSize(1);

        JPanel jp = new JPanel(new BorderLayout());

        jp.add(rtab, BorderLayout.NORTH);
        jp.add(hTable, BorderLayout.SOUTH);
        jp.add(sp1, BorderLayout.CENTER);

        javax.swing.border.Border bored;

        bored = BorderFactory.createLoweredBevelBorder();
        vTable.setBorder(bored);

        bored = BorderFactory.createLoweredBevelBorder();
        info.setBorder(bored);

        bored = BorderFactory.createLoweredBevelBorder();
        rtab.setBorder(bored);

        bored = BorderFactory.createLoweredBevelBorder();
        hTable.setBorder(bored);

        // Check and query modes, and settled periods, make all four tables read-only.
        if (wflag > 0 || nedKeepVoucher) {
            vTable.setRwFlags(1, true);
            rtab.setRwFlags(1, true);
            dlgTable.setRwFlags(1, true);
            hTable.setRwFlags(1, true);
        }

        Table[] tables = new Table[] {vTable, rtab, hTable, dlgTable};

        // When rflag0 is 0 or less and vouOption1 bit 16 is set, the header comes first in the
        // table order.
        if (rflag0 <= 0 && ((ErpConfig.getVouOption1() & 16) != 0)) {
            tables[0] = rtab;
            tables[1] = vTable;
        }

        // The title is picked by wflag (0..4) and followed by the period: year and month for modes
        // below 3, year only for mode 3.
        String dispName = new String[] {"凭证制单", "凭证审核", "凭证查询", "凭证查询", "凭证查询"}[wflag];

        if (wflag < 3) {
            dispName += "：" + ymd[0] + "年" + ymd[1] + "月";
        } else if (wflag == 3) {
            dispName += "：" + ymd[0] + "年";
        }

        // The type filter is cleared and then set again by the named definition; the same name
        // also loads the check script.
        ErpVoucherX.vtype = "";
        ErpVoucherX.executeTac(ymd, date, vType);
        HVoucher.getVouCheckTac(vType);

        JInternalFrame iframe = ddBuffer.createSqlInternalFrame(dispName, jp, tables,
                rtab);

        try {
            rtab.getColumn("vtype").setExtOptions(
                    8, true);

            TableColumn ttd = rtab.getColumn("vno");

            if ((ttd.options & 0x300) != 0) {
                ttd.setExtOptions(8, true);
            }
        } catch (Throwable f) {
        }

        iframe.setPreferredSize(new Dimension(650, 450));

        try {
            iframe.setMaximum(false);
            iframe.setSize(new Dimension(650, 450));
            MainFrame.getDesktopPane().locateInternalFrameToFitVisible(
                    iframe);
        } catch (Throwable f) {
        }

        try {
            iframe.setMaximum(true);
            MainFrame.getDesktopPane().validate();
            MainFrame.getDesktopPane().doLayout();

            MainFrame.getMainAppFrame().validate();
            MainFrame.getMainAppFrame().doLayout();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // reopen the header query restricted to the current voucher type
        rtab.getDataSet().close();
        ((QueryDataSet) rtab.getDataSet()).setQuery(new QueryDescriptor(
                ErpdataConfig.database, hQuery + (vtype.length() > 0 ? " and vtype='" + vtype + "'" : ""), null, true, 2));
        // Reopens the header and refreshes every dataset, then moves to the last header row.
        hDataSet.open();
        vTable.getDataSet().refresh();
        rtab.getDataSet().refresh();
        hTable.getDataSet().refresh();
        dlgTable.getDataSet().refresh();
        rtab.getDataSet().last();

        return rtab;
    }

  /**
   * Period array used only by prepareVoucher; it keeps the entry period between calls, apart from
   * ErpPubl.ymd.
   */
  private static int[] ymdForPrepareVoucher = new int[6];
  /**
   * 凭证制单
   */
  public final static void prepareVoucher() throws SQLException,
	  DataSetException {
	// Points ErpPubl.ymd at its own array during the dialog and window creation, and restores the
	// previous array in finally.
	int[] oldYmd = ErpPubl.ymd;
	try {
	  ErpPubl.ymd = ymdForPrepareVoucher;
	  if (!ErpDialogPanel.askVoucher("凭证制单"))
		return;

	  /**
	   * 此部分处理 禁止 上期未结帐准制本期凭证
	   */
	  if ( (ErpConfig.getVouOption1() & (1 << 16)) != 0) {
		// Previous period: January wraps to December of the year before, so 2024/1 gives 2023/12.
		int year = ( (ErpPubl.ymd[1] != 1) ? (ErpPubl.ymd[0]) : (ErpPubl.ymd[0] - 1));
		int month = ( (ErpPubl.ymd[1] != 1) ? (ErpPubl.ymd[1] - 1) : (12));
		String b_level = " ";
		if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
		  b_level = (JDBC.sqlSelectString("select bcodeslimit from vtype where vtype="
							 + ErpPubl.vouType));
		}
		if (!ErpPubl.isSettled(year, month, b_level)) {
		  Message.showInformationDialog("揭示", "上月未结帐不准制下个月凭证！");
		  return;
		}
	  }
	  String sql = null;
	  if (JDBC.currentDatabaseType == 4) {
		sql = "select ROWID,hvoucher.* from hvoucher where year="+ErpPubl.ymd[0]+" and month="+ErpPubl.ymd[1]+" and vtype="+ErpPubl.vouType;
	  } else {
		sql = "select * from hvoucher where year="+ErpPubl.ymd[0]+" and month="+ErpPubl.ymd[1]+" and vtype="+ErpPubl.vouType;
	  }
	  // The login name is quoted by quoteSqlText before it goes into the literal.
	  if ( (ErpConfig.getVouOption() & (1 << 10)) != 0) {
		//只准修改自己制作的凭证
		sql += " and (vprepare='" + quoteSqlText(getCurUser()) + "')";
	  }
	  createVoucherWindow(0, sql);
	}
	finally {
	  ErpPubl.ymd = oldYmd;
	}
  }


  /**
   * 凭证审核
   */
  public final static void verifyVoucher() throws SQLException,
	  DataSetException {
	// Check window for the chosen period, type and number range vouNo1..vouNo2.
	if (!ErpDialogPanel.askVoucherCheck("凭证审核", false))
	  return;
	String sql = "select * from hvoucher where year="+ErpPubl.ymd[0]+" and month="+ErpPubl.ymd[1]+" and vtype="+ErpPubl.vouType+" and vno>="+ErpPubl.vouNo1+" and vno<="+ErpPubl.vouNo2;

	try {
	  // A user's vchkuser list limits the window to vouchers whose preparer is one of its
	  // comma-separated entries. List "u01,u02" matches vprepare "u02" because ",u01,u02," is like
	  // "%,u02,%". Oracle joins the strings with ||, other databases with +. Errors leave the
	  // query unrestricted.
	  Object oobv1 = JDBC.sqlSelect1(
		  "select vchkuser from users where usercode='" +
		  quoteSqlText(ErpdataConfig.getCurrentConfig().curUserCode) + "'");
	  if (oobv1 != null) {
		String s = ( (String) oobv1).trim();
		if (s.length() > 0) {
		  String plus = JDBC.currentDatabaseType != 4 ?
			  "+" : "||";
		  sql += " and (',"+quoteSqlText(s)+",' like ('%,'"+plus+"vprepare"+plus+"',%'))";
		}
	  }
	}
	catch (Exception ex) {}

	if (MainApp.isDebug) Message.out.println("sql=" + sql);
	createVoucherWindow(1, sql);
  }

  /**
   * 凭证查询
   */
  public final static void queryVoucher() throws SQLException,
	  DataSetException {
	if (!ErpDialogPanel.askVoucher("凭证查询"))
	  return;
	// Query window for the chosen period and type.
	String sql = "select * from hvoucher where year="+ErpPubl.ymd[0]+" and month="+ErpPubl.ymd[1]+" and vtype="+ErpPubl.vouType;
	createVoucherWindow(2, sql);
  }

  /**
   * 按设定的查询条件查询凭证
   */
  public final static void synQueryVoucher() throws SQLException,
	  DataSetException {
	if (!ErpDialogPanel.askSynVoucher("凭证查询"))
	  return;

	// Query window for the item conditions entered in the dialog; distinct avoids repeating a
	// header that has several matching entries.
	String s = "select distinct hvoucher.* from hvoucher,ivoucher where (hvoucher.year=ivoucher.year) and (hvoucher.month=ivoucher.month) and (hvoucher.vtype=ivoucher.vtype) and (hvoucher.vno=ivoucher.vno) and " +
		ErpVoucherItemTable.getVoucherSqlWhere();
	createVoucherWindow(3, s);
  }

  /**
   * Registers print names for each voucher field. Five-character code fields get code macros, and
   * the row index of each letter listed in specCode is stored at that letter's position; specCode
   * "bc" fills slot 0 for bcode and slot 1 for ccode. Typed fields load their explanation texts
   * and add a second "name" entry. Returns null when print is null.
   */
  public static final int[] defineVoucherMacro(Print print, int rw,
										TableDataSet nameData, String specCode) throws
	  DataSetException, SQLException {
	if (print == null)
	  return null;
	int[] codeRws = null;
	if (specCode != null && specCode.length() > 0) {
	  codeRws = new int[specCode.length()];
	}
	Variant v = new Variant();

	for (nameData.first(); nameData.inBounds(); nameData.next()) {
	  String nn = nameData.getString("fldname");
	  short tp = nameData.getShort("id");
	  if (tp == 0 && nn.endsWith("code") && nn.length() == 5 &&
		  !nn.equals("qcode")) {
		nameData.getVariant("flags", v);
		int flags = v.getAsInt();
		char c = nn.charAt(0);
		int n = ErpPubl.definePrintCodeMacro(print, c, flags, rw);
		if (specCode != null) {
		  int n1 = specCode.indexOf(c);
		  if (n1 >= 0)
			codeRws[n1] = n;
		}
	  }
	  else if (tp > 0) {
		String dispName = nameData.getString("dispname");
		print.addRwName(rw, dispName, nn);
		CodeNameSortedArray csa = new CodeNameSortedArray();
		csa.loadFromJdbc(null,
						 "select explcode,expl from expl where expltype=" + tp +
						 " order by explcode");
		int rw0 = print.setRwObject(csa, true);
		print.addRwName(rw0, dispName + "名", rw + "." + nn);
	  }
	  else {
		print.addRwName(rw, nameData.getString("dispname"), nn);
	  }
	}
	return codeRws;
  }


  /**
   * 凭证打印中输入的显示类型生成相应的字段名
   */
  public static final String[] getTotalVouItem() {
	// Builds four comma lists from the letters in codeSort: select expressions, group expressions,
	// 1-based positions and code names. A letter with a positive level length uses
	// JDBC.sqlLeftFunction cut to that length, named after the column; otherwise the column
	// itself. Returns null unless dlgOption 0x200 is set and codeSort is non-empty.
	if ( (ErpPubl.dlgOption & 0x200) == 0 ||
		ErpPubl.codeSort == null || ErpPubl.codeSort.equals(""))
	  return null;
	String[] s1 = new String[2 * 2];
	int n = ErpPubl.codeSort.length();
	for (int i = 0; i < n; i++) {
	  char c = ErpPubl.codeSort.charAt(i);
	  String code = c + "code";
	  int tb = i + 1;
	  int bcodeLen = ErpPubl.getLevlLen(code, ErpPubl.codeLevl[c - 'a'], "<=");
	  if (bcodeLen <= 0) {
		s1[0] = (s1[0] == null) ? (code) : (s1[0] + "," + code);
		s1[1] = (s1[1] == null) ? (code) : (s1[1] + "," + code);
	  }
	  else {
		String lf = JDBC.sqlLeftFunction("ivoucher." + code, bcodeLen);
		s1[0] = (s1[0] == null) ? (lf + " as " + code) :
			(s1[0] + "," + lf + " as " + code);
		s1[1] = (s1[1] == null) ? (lf) : (s1[1] + "," + lf);
	  }
	  s1[2] = (s1[2] == null) ? (Integer.toString(tb)) :
		  (s1[2] + "," + Integer.toString(tb));
	  s1[3] = (s1[3] == null) ? (code) : (s1[3] + "," + code);
	}
	return s1;
  }

  /**
   * 将文本中的单引号加倍，用于SQL字符串常量
   */
  private static String quoteSqlText(String s) {
	// Doubles every single quote for use in an SQL literal: "a'b" becomes "a''b"; null stays null.
	if (s == null)
	  return null;
	StringBuffer sb = new StringBuffer(s.length() + 8);
	for (int i = 0; i < s.length(); i++) {
	  char c = s.charAt(i);
	  if (c == '\'')
		sb.append('\'');
	  sb.append(c);
	}
	return sb.toString();
  }

  /**
   * 取详细名("-"后的部分)
   */
  public static String getDetailAName(String s) {
	// Returns the text after the first '-': "1001-abc" gives "abc". A string without '-' gives
	// null.
	if (s == null)
	  return null;
	int index = s.indexOf('-');
	if (index < 0)
	  return null;
	return s.substring(index + 1);
  }


  /*------------------------凭证打印-----------------------*/
  public final static void printVoucher() throws SQLException,
	  DataSetException, PrintFormat.PrintFormatErrorException, Tac.TacErrorException {
	// Prints every voucher matched by the print dialog's conditions, ordered by type and number;
	// dlgOption 0x80 previews instead.
	if (!ErpDialogPanel.askPrintVoucher("凭证打印"))
	  return;

	int year = ErpPubl.ymd[0];
	int month = ErpPubl.ymd[1];
	String sql =
		"select distinct hvoucher.* from hvoucher,ivoucher where (hvoucher.year=ivoucher.year) and (hvoucher.month=ivoucher.month) and (hvoucher.vtype=ivoucher.vtype) and (hvoucher.vno=ivoucher.vno) and " +
		ErpVoucherItemTable.getVoucherSqlWhere(0);
	sql += " order by hvoucher.vtype,hvoucher.vno";
	ErpVoucherPrint.printVoucher(year, month, sql, -1, null, getTotalVouItem(),
								 (ErpPubl.dlgOption & 0x80) != 0);
  }
}
