/*
 * Shows and edits one month's bank statement rows for one account in a grid. Rows can be narrowed
 * to a department code prefix and to one currency. setBnkSheetTable asks for the account and
 * period, computes the month's opening balance, replaces the month's dc=0 opening row and opens
 * the table in a window. The constructor builds the query-backed data set through initTable, then
 * runs an optional script that getRowErrorText also calls. Editing an amount sets the row's
 * balance from the previous row, and Ctrl+U recomputes every balance on a new thread through run
 * and run0.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.JComponent;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.GridTable;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

public class ErpBnkSheetTable extends GridTable implements TableCellDataAccess, Runnable {
	int year;

	int month;

	String acode;

	String bcode; // 银行帐户对帐部门

	/**
	 * Null selects the rmb column family everywhere; a value selects the fcy columns and adds a
	 * fcode filter and default.
	 */
	String fcode;

	/**
	 * debit, credit and balance hold grid column ids chosen once in the constructor and compared
	 * against cellId when cells are edited or selected.
	 */
	String debit;

	String credit;

	String balance;

	QueryDataSet sheetDataSet;

	boolean setReadOnly = true; // readonly of table cell

	/**
	 * bDate and eDate are millisecond bounds set by setBnkSheetTable and checked against bkdate in
	 * getRowErrorText.
	 */
	long bDate;

	long eDate;

	/**
	 * Shared scratch value: every getVariant in this class overwrites it, so read what you need
	 * before the next call.
	 */
	private Variant variant = new Variant();

	private BigDecimal zeroBigDecimal = new BigDecimal(0d);

	/**
	 * Stays null when no script is defined or the script fails to parse; every script call checks
	 * for null first.
	 */
	private Tac extTac = null;

	/**
	 * run raises closeLock on this window while balances are recomputed.
	 */
	ErpdataDataWindow dw = new ErpdataDataWindow();
	/**
	 * Keeps locate parameters between find and Ctrl+L so a search can be repeated.
	 */
	private Hashtable parmHash = new Hashtable();

	public ErpBnkSheetTable(int argYear, int argMonth, String argAcode,
			String argBcode, String argFcode) {
		year = argYear;
		month = argMonth;
		acode = argAcode;
		bcode = argBcode;
		fcode = argFcode;
		// With argFcode null the columns become rmbdebit, rmbcredit and rmbbalance; otherwise they
		// become the fcy names.
		debit = argFcode == null ? "rmbdebit" : "fcydebit";
		credit = argFcode == null ? "rmbcredit" : "fcycredit";
		balance = argFcode == null ? "rmbbalance" : "fcybalance";

		setRwFlags(8, true);
		try {
			// A failure here is only printed, and construction continues into the script setup.
			initTable();
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		
		String script = null;
		try {
			// The script is loaded by its definition name; when none is found, the table runs
			// without scripting.
			script = Erpdata.getDefContent(null, 1, 0, "银行对帐单录入公式");
			if (script != null) {
				extTac = new Tac(null);
				extTac.addDefaultGlobalVar("eventName", null);
				extTac.addDefaultGlobalVar("table", this);
				extTac.addDefaultGlobalVar("year", new Integer(argYear));
				extTac.addDefaultGlobalVar("month", new Integer(argMonth));
				extTac.addDefaultGlobalVar("acode", argAcode);
				extTac.addDefaultGlobalVar("bcode", argBcode);
				extTac.addDefaultGlobalVar("fcode", argFcode);
				// dataSet is the grid's data set, already attached by initTable above, so the
				// script sees the loaded rows.
				extTac.addDefaultGlobalVar("dataSet", dataSet);
				if (!extTac.yaccParse(script)) {
					extTac = null;
				}
				if (extTac != null) {
					// The script runs once here with eventName "initTable" and later with
					// "getRowErrorText".
					extTac.setGlobalValue("eventName", "initTable");
					extTac.execute();
				}
			}

		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	public void find() {
		try {
			// The column list goes to the locate routine, and parmHash receives the parameters for
			// reuse.
			ErpPubl.locateTable(this,
					"\n" + debit + "," + credit + "," + balance, "5B9A4F4D",
					parmHash);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	void initTable() throws DataSetException {
		sheetDataSet = new QueryDataSet();
		// Loads one amount column plus a dc sign, so a row is a debit or a credit by the sign of
		// dc. For example, acode 1002 with bcode 01 adds "bcode like '01%'", which matches 01 and
		// 0105.
		String sql = "select id,year,month,bkdate,acode,qcode,expl,dc,vmonth,"
				+ (fcode == null ? "rmb,rmbbalance" : "fcy,fcybalance");
		if (bcode != null)
			sql += ",bcode";
		if (fcode != null)
			sql += ",fcode";

		sql += " from banksheet where year=" + year + " and month=" + month
				+ " and acode='" + sqlString(acode) + "'";

		if (bcode != null)
			sql += " and bcode like '" + sqlString(bcode) + "%'";
		if (fcode != null) {
			sql += " and fcode = '" + sqlString(fcode) + "'";
		}
		// Ordering by bkdate then id puts the earliest row at index 0, and run0 and
		// onPostEditingValue read balances from that order.
		sql += " order by bkdate,id";

		sheetDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null,
				true, true));
		// Adds the debit and credit sum columns that the footer getters below read by name, such
		// as rmb_DebitTotal.
		sheetDataSet.setColumns(DebitCreditSumAggOperaror
				.createDebitCreditSumColumn(null, fcode == null ? "rmb" : "fcy",
						"dc"));
		sheetDataSet.open();
		Column column = sheetDataSet.getColumn("id");
		// Marks id as the row identifier the data set uses to match rows when changes are saved.
		column.setRowId(true);
		ErpPubl.setSearchableByRowId(sheetDataSet);

		// Defaults make each new row inherit this sheet's year, month, account and, when set,
		// department and currency.
		column = sheetDataSet.getColumn("year");
		Utilities.setIntToVariant(year, variant, column.getDataType());
		column.setDefaultValue(variant);
		column = sheetDataSet.getColumn("month");
		Utilities.setIntToVariant(month, variant, column.getDataType());
		column.setDefaultValue(variant);
		column = sheetDataSet.getColumn("acode");
		variant.setString(acode);
		column.setDefaultValue(variant);
		if (bcode != null) {
			Column col = sheetDataSet.getColumn("bcode");
			variant.setString(bcode);
			col.setDefaultValue(variant);
		}
		if (fcode != null) {
			Column col = sheetDataSet.getColumn("fcode");
			variant.setString(fcode);
			col.setDefaultValue(variant);
		}

		// The single bottom fixed row shows the label and the debit and credit totals.
		setBottomFixedRows(1);
		this.setDataSet(sheetDataSet);
		this.setPseudoAutoIncColumn("id");

		// "check" is not a query column; its value comes from getTableCellData through this class.
		addColumns(new String[] { "bkdate", "qcode", "expl", debit, credit,
				balance, "check" }, new String[] { "日期", "支票号", "摘要", "收方",
				"付方", "余额", "对" });
		TableColumn tblCol = getColumn("expl");
		tblCol.setBottomValue(new Object[] { "合计" });

		tblCol = getColumn(debit);
		tblCol.setDataType(Variant.BIGDECIMAL);
		ErpPubl.setScale(tblCol, 2);
		// The amount and dc columns feed both grid columns, with sign 1 for the debit view here
		// and -1 for the credit view below.
		tblCol.setTableCellDataAccess(new TableDebitCreditCellDataAccess(
				fcode == null ? "rmb" : "fcy", "dc", 1));
		tblCol.setBottomValue(new Object[] { new TableColumnSumAggObjectGetter(sheetDataSet, fcode == null ? "rmb_DebitTotal" : "fcy_DebitTotal", tblCol) });

		tblCol = getColumn(credit);
		tblCol.setDataType(Variant.BIGDECIMAL);
		ErpPubl.setScale(tblCol, 2);
		tblCol.setTableCellDataAccess(new TableDebitCreditCellDataAccess(
				fcode == null ? "rmb" : "fcy", "dc", -1));
		tblCol.setBottomValue(new Object[] { new TableColumnSumAggObjectGetter(sheetDataSet, fcode == null ? "rmb_CreditTotal" : "fcy_CreditTotal", tblCol) });
		tblCol = getColumn(balance);
		tblCol.setOptions(256, true);
		tblCol.extOptions |= 8;

		tblCol = getColumn("check");
		tblCol.setDataType(Variant.BOOLEAN);
		tblCol.setOptions(256, true);
		tblCol.extOptions |= 8;
		// This class supplies the check cell, so it is computed from vmonth instead of being
		// stored.
		tblCol.setTableCellDataAccess(this);

		tblCol = getColumn("bkdate");
		tblCol.setOptions(262144, true);
		initial();
		dataSet.first();
	}

	public boolean getTableCellData(DataSet dataSet, int row, TableColumn column,
			com.borland.dx.dataset.Variant value)
			throws com.borland.dx.dataset.DataSetException {
		if (row == -1) {
			// Row -1 means the current row; otherwise the given row index is read.
			dataSet.getVariant("vmonth", variant);
		} else {
			dataSet.getVariant("vmonth", row, variant);
		}
		// A row counts as checked when vmonth is non-null and non-zero.
		value.setBoolean(!variant.isNull() && variant.getAsInt() != 0);
		return true;
	}

	public boolean setTableCellData(DataSet dataSet, TableColumn column,
			com.borland.dx.dataset.Variant value)
			throws com.borland.dx.dataset.DataSetException {
		// Ignores the new value and reports success, so nothing is stored for the check column.
		return true;
	}

	protected void onSelectedCellChanged(int col, int row) {
		super.onSelectedCellChanged(col, row);
		if (setReadOnly)
			return;
		TableColumn column = getSelectedColumn();
		if (column == null)
			return;
		// aSign is 1 on the debit column, -1 on credit and 0 elsewhere. For example, dc=1 on the
		// credit column gives 1*-1<0, so the flag is set, while the debit column or any other
		// column clears it.
		byte aSign = 0;
		if (column.cellId.equals(debit))
			aSign = 1;
		else if (column.cellId.equals(credit))
			aSign = -1;
		try {
			dataSet.getVariant("dc", variant);
			int bSign = variant.getAsInt();
			setRwFlags(2, bSign * aSign < 0);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	public void run() {
		try {
			dw.closeLock++;
			run0();
		} finally {
			dw.closeLock--;
		}
	}

	// Recomputes the running balance of every row from the first row's balance
	public void run0() {
		ProgressBar progBar = null;

		try {
			// Pending edits are saved first so the loop reads the stored amounts.
			saveChanges();
			int rowCount = dataSet.getRowCount();

			// With at most one row there is nothing after the seed row, so nothing is recomputed.
			if (rowCount <= 1)
				return;
			progBar = new ProgressBar("重计算余额", rowCount);

			int oldRow = dataSet.getRow();
			// The grid is detached while rows are rewritten so it does not repaint per row; it is
			// reattached after the save, or when an exception ends the recomputation.
			this.setDataSet(null);
			// Row 0's stored balance seeds the running total and is never rewritten.
			sheetDataSet.getVariant(balance, 0, variant);
			BigDecimal deltaBal, bal = variant.isNull() ? zeroBigDecimal
					: variant.getAsBigDecimal();
			for (int i = 1; i < rowCount; i++) {
				progBar.setProgressText("正在计算：" + i);
				progBar.setProgressValue(i);
				sheetDataSet.goToRow(i);
				sheetDataSet.getVariant("dc", variant);
				int dc = variant.isNull() ? 0 : variant.getAsInt();
				// Rows with dc null or 0 add nothing and keep their stored balance.
				if (dc == 0)
					continue;
				sheetDataSet.getVariant(fcode == null ? "rmb" : "fcy", variant);
				deltaBal = variant.isNull() ? zeroBigDecimal : variant
						.getAsBigDecimal();
				if (dc < 0)
					deltaBal = deltaBal.negate();
				// For example, bal 100 with dc=-1 and amount 30 gives 70.
				bal = bal.add(deltaBal);
				sheetDataSet.getVariant(balance, variant);
				deltaBal = variant.isNull() ? zeroBigDecimal : variant
						.getAsBigDecimal();
				// A balance is written only when it differs, so matching rows stay unmodified
				// before saveChanges.
				if (bal.compareTo(deltaBal) != 0)
					sheetDataSet.setBigDecimal(balance, bal);
			}
			progBar.setProgressText("正在存盘......");
			sheetDataSet.saveChanges();
			setDataSet(sheetDataSet);
			// Returns the cursor to the row that was current before the recomputation.
			sheetDataSet.goToRow(oldRow);
			refreshPaint();
			repaint();
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
			try {
				setDataSet(sheetDataSet);
			} catch (Exception e2) {
				e2.printStackTrace(Message.out);
			}
			Message.showInformationDialog("重计算余额", ex.toString());
		} finally {
			if (progBar != null) {
				progBar.dispose();
			}
		}
	}

	public void keyPressed(java.awt.event.KeyEvent e) {
		super.keyPressed(e);
		if (e.isControlDown()) {
			int ch = e.getKeyCode();
			if (ch == KeyEvent.VK_U) {
				// Each Ctrl+U starts a new thread running run.
				new Thread(this).start();
			} else if (ch == KeyEvent.VK_L) {
				try {
					ErpPubl.locateTable(this, parmHash);
				} catch (Exception ex) {
					ex.printStackTrace(Message.out);
				}
			}
		}
	}

	protected void onPostEditingValue(DataSet dataSet, TableColumn column) {
		super.onPostEditingValue(dataSet, column);
		if (column.cellId.equals(debit) || column.cellId.equals(credit)) {
			try {
				// row is the previous row's index; the first row has no predecessor, so nothing
				// changes.
				int row = (dataSet).getRow() - 1;
				if (row < 0)
					return;
				dataSet.getVariant("dc", variant);
				int aSign = variant.isNull() ? 0 : variant.getAsInt();
				if (aSign == 0)
					return;
				// New balance is the previous row's balance plus the signed amount. For example, a
				// previous balance of 500 with dc=1 and 200 gives 700; a null amount leaves the
				// balance untouched.
				dataSet.getVariant(balance, row, variant);
				BigDecimal bal = variant.isNull() ? zeroBigDecimal
						: variant.getAsBigDecimal();
				BigDecimal deltaBal = dataSet
						.getBigDecimal(fcode == null ? "rmb" : "fcy");
				if (deltaBal != null) {
					if (aSign < 0)
						deltaBal = deltaBal.negate();
					bal = bal.add(deltaBal);
					dataSet.setBigDecimal(balance, bal);
				}
			} catch (Exception ex) {
				ex.printStackTrace(Message.out);
			}
		}
	}

	protected String getRowErrorText() {
		String errText = "";
		try {
			// Messages accumulate, so a row can report a bad date and a missing amount together.
			dataSet.getVariant("bkdate", variant);
			if (variant.isNull()) {
				errText += "日期输入为空！\n";
			} else {
				long ms = variant.getTimestamp().getTime();
				if (ms < bDate || ms > eDate) {
					errText += "日期输入错误！\n";
				}
			}
			dataSet.getVariant("dc", variant);
			if (variant.isNull() || variant.getAsInt() == 0) {
				errText += "发生额未输入！\n";
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}

		// The script is consulted only after the built-in checks pass; a text it leaves in its
		// errMsg variable is the row's error. A null return means the row is valid.
		if (errText.equals("") && extTac != null) {
			extTac.setGlobalValue("eventName", "getRowErrorText");
			extTac.setGlobalValue("errMsg", "");
			extTac.execute();
			Object errMsg = extTac.getGlobalValue("errMsg");
			if (errMsg != null)
				errText = errMsg.toString();
		}
		return errText.equals("") ? null : errText;
	}

	protected void onRowNavigated(boolean rowIsChanged) {
		super.onRowNavigated(rowIsChanged);
		// Rows start editable. A row that has not changed is locked when it is reconciled (vmonth
		// non-zero) or has dc 0, as the opening row does.
		setReadOnly = false;
		if (!rowIsChanged) {
			try {
				dataSet.getVariant("vmonth", variant);
				int vMonth = variant.getAsInt();
				dataSet.getVariant("dc", variant);
				if (vMonth != 0 || variant.getAsInt() == 0)
					setReadOnly = true;
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}

		setRwFlags(34, setReadOnly);
	}

	public static void setBnkSheetTable() throws DataSetException, SQLException {
		int bnkCheckLevelByBCode = ErpConfig.getBnkCheckByBCodeLevl();
		// The dialog options depend on whether department checking is on; cancelling returns
		// before any database change.
		if (!ErpBnkDialogPanel.askBnkCheck(bnkCheckLevelByBCode <= 0 ? 3 : 7,
				false, 3, false, 0, "银行对帐单")) {
			return;
		}

		String bcode = bnkCheckLevelByBCode <= 0 ? null : ErpPubl.bnkBCode;
		// A currency applies only when bit 0x1000 of the account property is set.
		String fcode = (ErpPubl.bnkACodeProperty & 0x1000) == 0 ? null
				: ErpPubl.bnkFCode;
		String orSql = "(acode='" + sqlString(ErpPubl.bnkACode) + "')";
		if (bcode != null)
			orSql += " and (bcode like '" + sqlString(bcode) + "%')";
		if (fcode != null) {
			orSql += " and (fcode = '" + sqlString(fcode) + "')";
		}

		// The month-0, dc-0 row holds the first reconciliation month in vmonth and the starting
		// balance.
		String sql = "select vmonth,"
				+ (fcode != null ? "fcybalance" : "rmbbalance")
				+ " from banksheet where year=" + ErpPubl.ymd[0]
				+ " and month=0 and dc=0 and " + orSql;

		Object[] o = JDBC.sqlSelect2((Connection) null, sql);
		BigDecimal balance = new BigDecimal(0d);
		// Without a starting row, the first month is 1 and the balance 0.
		int minMonth = 1;
		if (o != null) {
			if (o[0] != null)
				minMonth = ((Number) o[0]).intValue();
			if (ErpPubl.ymd[1] < minMonth) {
				Message
						.showInformationDialog(
								"银行对帐单",
								"本帐套启用对帐月份为"
										+ minMonth
										+ "月份，\n" + "您只能从"
										+ minMonth + "月份录入对帐单！");
				return;
			}
			if (o[1] != null)
				balance = Type.toBigDecimal((Number) o[1], 2);
			// For example, with a first month of 3, a current month of 5 and a start balance of
			// 1000, the net sum(amount*dc) for months 3 and 4 (say 250) gives 1250.
			if (ErpPubl.ymd[1] > minMonth) {
				sql = "select sum(" + (fcode == null ? "rmb" : "fcy")
						+ "*dc) from banksheet where dc<>0 and year="
						+ ErpPubl.ymd[0] + " and month>=" + minMonth
						+ " and month<" + ErpPubl.ymd[1] + " and " + orSql;
				if (bcode != null)
					sql += " and (bcode like '" + sqlString(bcode) + "%')";
				if (fcode != null) {
					sql += " and (fcode = '" + sqlString(fcode) + "')";
				}

				Object sum = JDBC.sqlSelect1((Connection) null, sql);
				if (sum != null)
					balance = balance.add(Type.toBigDecimal((Number) sum, 2));
			}

		}

		// The month's existing opening rows are deleted before one is inserted, so reopening the
		// sheet does not duplicate them.
		sql = "delete from banksheet where dc=0 and year=" + ErpPubl.ymd[0]
				+ " and month=" + ErpPubl.ymd[1] + " and " + orSql;
		JDBC.executeSqlUpdate(sql);

		int maxMonth = Erpdata.getMaxAccountMonth();
		// The opening row is dated on the last day of the previous month; January uses the
		// previous year's last account month.
		Calendar[] ca = Erpdata.getMonthRange(
				ErpPubl.ymd[1] != 1 ? ErpPubl.ymd[0] : ErpPubl.ymd[0] - 1,
				ErpPubl.ymd[1] != 1 ? ErpPubl.ymd[1] - 1 : maxMonth);
		String ymd = JDBC.sqlDateConstant(ca[1].get(Calendar.YEAR), ca[1]
				.get(Calendar.MONTH) + 1, ca[1].get(Calendar.DATE));

		String keySql;
		String valSql;

		// Without auto-increment, the id is max(id)+1, or 1 when the table is empty.
		if (!Erpdata.isTableColumnAutoIncrement("banksheet", "id")) {
			keySql = "insert into banksheet(bkdate,id,year,month,dc,acode,expl,"
					+ (fcode == null ? "rmbbalance" : "fcybalance");
			Object obj = JDBC.sqlSelect1("select max(id) from banksheet");
			int id = 1;
			if (obj instanceof Number)
				id = ((Number) obj).intValue() + 1;

			valSql = " values (" + ymd + ',' + id + ',' + ErpPubl.ymd[0] + ','
					+ ErpPubl.ymd[1] + ",0,'" + sqlString(ErpPubl.bnkACode) + "',"
					+ (ErpPubl.ymd[1] != 1 ? "'期初余额'," : "'年初余额',") + balance;
		} else {
			keySql = "insert into banksheet(bkdate,year,month,dc,acode,expl,"
					+ (fcode == null ? "rmbbalance" : "fcybalance");
			valSql = " values (" + ymd + ',' + ErpPubl.ymd[0] + ','
					+ ErpPubl.ymd[1] + ",0,'" + sqlString(ErpPubl.bnkACode) + "',"
					+ (ErpPubl.ymd[1] != 1 ? "'期初余额'," : "'年初余额',") + balance;
		}
		if (bcode != null) {
			keySql += ",bcode";
			valSql += ",'" + sqlString(bcode) + "'";
		}
		if (fcode != null) {
			keySql += ",fcode";
			valSql += ",'" + sqlString(fcode) + "'";
		}
		sql = keySql + ')' + valSql + ')';
		JDBC.executeSqlUpdate(sql);

		// The table is built after the insert so that its query includes the new opening row,
		// which its earlier date normally sorts first.
		ErpBnkSheetTable table = new ErpBnkSheetTable(ErpPubl.ymd[0],
				ErpPubl.ymd[1], ErpPubl.bnkACode, bcode, fcode);

		ca = Erpdata.getMonthRange(ErpPubl.ymd[0], ErpPubl.ymd[1]);
		// Bounds for the date check in getRowErrorText, taken from the current month's range.
		table.bDate = Utilities.toLongTime(ca[0].get(Calendar.YEAR),
				ca[0].get(Calendar.MONTH) + 1, ca[0].get(Calendar.DATE));
		table.eDate = Utilities.toLongTime(ca[1].get(Calendar.YEAR),
				ca[1].get(Calendar.MONTH) + 1, ca[1].get(Calendar.DATE));
		String title = "输入：" + ErpPubl.ymd[0] + "年" + ErpPubl.ymd[1]
				+ "月银行对帐单[帐户:" + ErpPubl.bnkACode;
		if (bcode != null)
			title += ",部门:" + bcode;
		if (fcode != null)
			title += ",币种:" + fcode;
		title += ']';
		// The data set is registered with the window before the frame is created around the grid.
		table.dw.addDataSet(table.sheetDataSet);

		table.dw.createSqlInternalFrame(title, new ScrollBarPanel(table, 3),
				new JComponent[] { table }, table);
	}

	// Escapes a value for use inside a quoted SQL string literal
	private static String sqlString(String s) {
		return s == null ? null : s.replaceAll("'", "''");
	}
}
