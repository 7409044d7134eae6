package talbevex.ERPTrade;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.CodeNameMap;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableCellGridLayout;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import quararo.MainFrame;

import talbevex.finance.erpa.ErpConfig;
import talbevex.finance.erpa.ErpDialogPanel;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpVoucher;
import talbevex.finance.erpa.ErpVoucherPrint;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;

public class ErpVoucherX {
    public static class HVoucher extends RecordTable {
	final int opCode;
	final IVoucherGridTable iVoucher;
	final IVoucherRecordTable iDlgTable;
	final RecordTable hTable2;
	
	long bDate;
	long eDate;
	public boolean bSettled;
	public boolean bReadOnly;
	private Variant variant = new Variant();
	private BigDecimal zeroBigDecimal = new BigDecimal(0);
	private String checkFld;
	
	public  int oldVno;
	private int logVno = -1;
	private boolean addLoged;
	
	private static Tac extTac;

	public String vtypeBCode;
	public int curYear;
	public int curMonth;
	public int curVType;

	JButton checkButton;
	JButton uncheckButton;

	private String vtype_bcode;

	private Tac veiwDetailTac;
	public IVoucherGridTable getIVoucher(){
	    return iVoucher;
	}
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
	 * Builds the check script from the definition stored under vtype_bcode and stores it in the
	 * shared static extTac. A missing definition or a parse failure leaves extTac null, which
	 * turns off every script hook in this class.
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
	
	
	public void deleteRow() throws DataSetException {
		int currentVno = 0;		
		
		if(isDeleteable()) {
			if(Message.showQuestionDialog("凭证制单", "确认删除该凭证？") != JOptionPane.YES_OPTION) {
				return;
			}
		}
		
		// The script's beforeDeleteRow can veto the delete by returning Boolean false; any other
		// result lets it proceed.
		if(extTac != null) {
			Object val = extTac.callProc("beforeDeleteRow", new Object[]{this});
			if((val instanceof Boolean) && !((Boolean)val).booleanValue())
				return;
		}
		
		// The number is captured before super.deleteRow() because the row is gone afterwards and
		// the log record still needs it.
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

	protected void doSaveChanges() throws DataSetException {
		int preVno = 0;

		// The number is read before saving so the log can tell an edit (preVno > 0) from a new
		// voucher, whose vno is assigned during the save.
		if(addLoged && opCode == 0) {
 			dataSet.getVariant("vno", variant);
 			preVno = variant.getAsInt();
		}
		// The lock name joins year, month and voucher type. Example: year 2024, month 3, type 1
		// gives "V-24-3-1", so saves of the same type and month serialize.
		saveLockName = new StringBuffer("V-")
				.append(curYear % 100).append('-')
				.append(curMonth).append('-')
				.append(curVType)
				.toString();
		
		super.doSaveChanges();
		
		// Follow-up work runs only when the save fully committed; a pending or failed save leaves
		// data changing and skips the split, log and script.
		if(!isAllDataSetChangedOrChanging()) {
			iVoucher.autoSplitcash();
	
			if(addLoged && opCode == 0) {
				dataSet.getVariant("vno", variant);
				int currentVno = variant.getAsInt();
				// Only the first save of a given voucher number is logged, so repeated saves of
				// the same voucher do not add duplicate log lines.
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
		
		// Negative numbers never match a voucher, so the search stops before touching the dataSet.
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
				int startRow = 0;
				int endRow = dataSet.getRowCount() - 1;
				//二分查找
				while(startRow <= endRow) {
					// Midpoint of two non-negative row indexes; a row count near Integer.MAX_VALUE
					// could overflow the sum, far beyond any dataSet size here.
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

	public void print() {
		if(!trySaveChanges()) return;
		
		try {
			if(!ErpDialogPanel.askPrintVoucherOnLine("凭证打印"))
				return;
			// Option bit 0x80 chooses preview instead of direct printing.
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
			// With option bit 0x400 only the current item row (ino) is printed, with no voucher
			// total item.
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

	
	public boolean beforeSaveChanges() {
		if(isValidRow() && super.beforeSaveChanges()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Refreshes the script globals before each execute; vouNo is left at its previous value when
	 * the current row's vno is null.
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
	
	boolean isValidRow() {
		if(opCode == 0 && isSaveable()) {
			return isValidRow(true);
		}
		return true;
	}
	
	/**
	 * Only new-voucher entry (opCode 0) with saveable data is validated; other modes always pass.
	 * Errors accumulate in errMsgAll so one dialog reports them all.
	 */
	public boolean isValidRow(boolean bSave) {
		if(opCode != 0 || !isSaveable())
			return true;
		String errMsgAll = "";
		try {
			if((ErpConfig.getVouOption() & 0x100) != 0) {							
				dataSet.getVariant("vno", variant);
				int vno = variant.getAsInt();
				// The duplicate check skips the voucher's own original number (oldVno), so
				// re-saving an unchanged voucher is not flagged.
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
			// A trailing row with no account code is the blank entry row and does not count, so
			// one item row plus a blank row still gives nRow 1.
			vouItemDataSet.getVariant("acode", variant);
			if (variant.isNull()) nRow--;
			if (nRow <= 0)
				errMsgAll = new StringBuffer(errMsgAll).append("不能存空凭证！\n").toString();
			
			dataSet.getVariant("vappendix", variant);
			if (variant.getAsInt() < 0)
				errMsgAll = new StringBuffer(errMsgAll).append("附件数不能为负数！\n").toString();
			// Basic field errors stop here before the balance check, because balance totals are
			// meaningless on an incomplete voucher.
			if(!errMsgAll.equals("")) {
				Message.showErrorDialog("错误", errMsgAll);
				return false;
			}
		
			BigDecimal debit = (BigDecimal)iVoucher.debitColumn.getBottomValue(0);
			BigDecimal credit = (BigDecimal)iVoucher.creditColumn.getBottomValue(0);
			
			// Totals are rounded to 2 places before comparing, so 100.004 and 100.00 balance while
			// 100.005 and 100.00 do not.
			debit =  (debit != null ? (BigDecimal)debit : zeroBigDecimal).setScale(2, BigDecimal.ROUND_HALF_UP);
			credit = (credit != null ? (BigDecimal)credit : zeroBigDecimal).setScale(2, BigDecimal.ROUND_HALF_UP);
			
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
			    		
			// The script sees errors so far in errMsgAll and adds its own by setting errMsg, which
			// was cleared first so a stale message is not reused.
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
	 * Sums USD amounts with vdc <= 0 taken as negative and positive vdc as positive; rows with a
	 * null usd are skipped. A balanced voucher totals 0.00.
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
	
	public void insertRow() throws DataSetException {
		// With option bit 1 set, a new row's date defaults to the date of the row before the
		// cursor, so consecutive vouchers keep the same date.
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
	 * Same date carry-over as insertRow, but from the last row, since the new row is appended at
	 * the end.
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
	 * Check and uncheck buttons exist only in checking mode (opCode 1). They are looked up once
	 * and then cached.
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
	 * Unchecking is refused once a keeper is recorded, when no check mark is present, or, with
	 * option bit 4, when another user checked it.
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
			// With option bit 0x20, a first-level check (vcheck0) can be undone only while the
			// second-level vcheck is still empty.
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

	
    }

    public static class IVoucherRecordTable extends RecordTable implements
			SelectCodeDialog.SelectFilter{
	CodeNameMap acodeNameMap;
	int opCode;
	TableDataSet vouFldDataSet;
	Hashtable explHash;
	DataSet acodeDataSet;
	Hashtable exrateHash;
    	public int year;
	public int month;
	Tac extTac = null;

	// 各行：目标列、源列、参数列、运算符
	static String[][] calc = {{"fcy", "rmb", "rerate", "/"}, {"rerate", "rmb", "fcy", "/"},
			{"rmb", "fcy", "rerate", "*"}, {"rmb", "qty", "upric", "*"}, {"usd", "fcy", "uerate", "*"},
			{"uerate", "usd", "fcy", "/"}, {"qty", "rmb", "upric", "/"}, {"upric", "rmb", "qty", "/"}};
	public String acodeLayouted;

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
		// Exchange rates and the cell-change script are loaded only for entry mode (opCode 0); the
		// rates cover January 1 through the end of the current month of ErpPubl.ymd's year.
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
					// A script that fails to parse is dropped, so null is registered and no
					// cell-change hook runs.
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

	public int vdcLayouted = 0;
	public int vtypeLayouted = -1;
	private int visibleColumns = 0;
	public String vtype_bcode;
        private int acodeBlevl;
	
    }

}
