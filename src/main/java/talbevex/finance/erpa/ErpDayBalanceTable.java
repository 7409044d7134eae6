/*
 * Builds a read-only grid of daily movements. The constructor derives the grouping columns,
 * filters and shown value fields, and prepares two grouped queries over ivoucher: totals before
 * the start month, and one row per day inside the month range. run, started on its own thread by
 * queryDayBalance, walks the daily rows in group order. It writes an opening row whenever the
 * group key changes, then one row per day with the running balance. Rows go into detailDataSet
 * under a lock on it, and setting breakThread stops the scan early.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * 每日余额查询: 按所选代码分组, 列出期初余额和查询月份内每天的借方、贷方发生额及余额(借减贷)。
 * 数据由后台线程从凭证分录(ivoucher)装入。
 */
public class ErpDayBalanceTable extends GridTable implements Runnable {

	/**
	 * curVal is a bit mask over ErpPubl.nameBalanceField: bit k set shows field k, and 0 becomes
	 * 1, so the first field shows.
	 */
	final int year, month1, month2, curVal, dlgOption;
	final String[] sortColumn;
	final TableDataSet detailDataSet = new TableDataSet();
	String sqlOpen, sqlDay;

	Thread thread;
	boolean breakThread;

	ErpDayBalanceTable(int year, int month1, int month2, String codeSort, String[] codeFilters, int curVal,
			int dlgOption) throws DataSetException {
		this.year = year;
		this.month1 = month1;
		this.month2 = month2;
		this.curVal = curVal != 0 ? curVal : 1;
		this.dlgOption = dlgOption;
		sortColumn = new String[codeSort.length()];
		String select = "";
		for (int k = 0; k < sortColumn.length; k++) {
			char ch = codeSort.charAt(k);
			// A lowercase letter names a code column and anything else a gattr column: 'b' gives
			// bcode, '2' gives gattr2.
			sortColumn[k] = ch >= 'a' && ch <= 'z' ? ch + "code" : "gattr" + ch;
			select += (k == 0 ? "" : ",") + sortColumn[k];
			detailDataSet.addColumn(new Column(sortColumn[k], null, 16));
		}
		String where = "";
		for (int k = 0; k < codeFilters.length; k++) {
			// Filter k applies to letter 'a'+k for k below 26, then to '1', '2' and so on, so
			// filter 26 targets gattr1.
			char ch = k >= 26 ? (char) (k - 26 + '1') : (char) ('a' + k);
			String filter = codeFilters[k];
			// Null, empty and '%' filters match everything and add no condition.
			if (filter == null || filter.equals("") || filter.equals("%"))
				continue;
			String name = ch >= 'a' && ch <= 'z' ? ch + "code" : "gattr" + ch;
			where += " and (" + Utilities.filterFormat(" or ", name + " like '%0%'", null, filter.replace("'", "''"))
					+ ")";
		}
		if (ErpConfig.curUserBCode != null)
			where += " and (" + Utilities.filterFormat(" OR ", "bcode like '%0%'", null,
					ErpConfig.curUserBCode.replace("'", "''")) + ")";
		// Unless dlgOption has the 8 bit set, only entries with a non-zero kept are counted.
		if ((dlgOption & 8) == 0)
			where += " and (kept is not null) and (kept<>0)";
		detailDataSet.addColumn(new Column("vdate", null, 13));
		detailDataSet.addColumn(new Column("expl", null, 16));
		String sums = "";
		for (int k = 0; k < ErpPubl.nameBalanceField.length; k++) {
			if ((this.curVal & 1 << k) == 0)
				continue;
			String f = ErpPubl.nameBalanceField[k];
			// For vdc 1, (vdc+1)/2 is 1 and (vdc-1)/(-2) is 0; for vdc -1 it is the reverse, so
			// each pair sums debits and then credits.
			sums += ",sum(" + f + "*((vdc+1)/2)),sum(" + f + "*((vdc-1)/(-2)))";
			detailDataSet.addColumn(new Column(f + "debit", null, 10));
			detailDataSet.addColumn(new Column(f + "credit", null, 10));
			detailDataSet.addColumn(new Column(f + "balance", null, 10));
		}
		// The opening query covers every month of the year below month1.
		sqlOpen = "select " + select + sums + " from ivoucher where year=" + year + " and month<" + month1 + where
				+ " group by " + select + " order by " + select;
		// Result columns are the n codes, then vdate, then a debit and credit sum for each shown
		// field.
		sqlDay = "select " + select + ",vdate" + sums + " from ivoucher where year=" + year + " and month>=" + month1
				+ " and month<=" + month2 + where + " group by " + select + ",vdate order by " + select + ",vdate";
		if (MainApp.isDebug) {
			Message.out.println("sqlOpen=" + sqlOpen);
			Message.out.println("sqlDay=" + sqlDay);
		}
		detailDataSet.open();
		setDataSet(detailDataSet);
		setRwFlags(1, true);
		for (int k = 0; k < sortColumn.length; k++) {
			TableColumn tcl = new TableColumn();
			tcl.setCellId(sortColumn[k], sortColumn[k]);
			addColumn(tcl);
		}
		TableColumn tcl = new TableColumn();
		tcl.setCellId("vdate", "日期");
		addColumn(tcl);
		tcl = new TableColumn();
		tcl.setCellId("expl", "摘要");
		tcl.setDisplayWidth(96);
		addColumn(tcl);
		for (int k = 0; k < ErpPubl.nameBalanceField.length; k++) {
			if ((this.curVal & 1 << k) == 0)
				continue;
			String f = ErpPubl.nameBalanceField[k];
			String[][] ids = { { "debit", "借方发生额|" }, { "credit", "贷方发生额|" }, { "balance", "余额|" } };
			for (int i = 0; i < ids.length; i++) {
				tcl = new TableColumn();
				tcl.setCellId(f + ids[i][0], ids[i][1] + ErpPubl.captionBalanceField[k]);
				ErpPubl.setScale(tcl, f, ErpPubl.code[0]);
				addColumn(tcl);
			}
		}
		initial();
	}

	private static BigDecimal toBigDecimal(Object o) {
		// Values that are not Numbers, SQL nulls included, count as zero.
		return o instanceof BigDecimal ? (BigDecimal) o : o instanceof Number ? new BigDecimal(o.toString())
				: new BigDecimal(0);
	}

	/**
	 * Codes "01" and "A" give "01\tA\t"; a null code becomes "null".
	 */
	private static String codeKey(Object[] row, int n) {
		String s = "";
		for (int k = 0; k < n; k++)
			s += row[k] + "\t";
		return s;
	}

	/** 期初余额和每天的发生额 */
	public void run() {
		// Cleared on start; setting it to true during the loop ends the scan after the current
		// row.
		breakThread = false;
		Statement stmt = null;
		try {
			Object[][] open = JDBC.sqlSelect3(sqlOpen);
			stmt = JDBC.getDefaultJdbcConnection().createStatement();
			ResultSet rs = stmt.executeQuery(sqlDay);
			// nv is the number of shown fields: 2 sort columns and 7 result columns give (7-2-1)/2
			// = 2.
			int n = sortColumn.length, nv = (rs.getMetaData().getColumnCount() - n - 1) / 2;
			String lastKey = null;
			BigDecimal[] balance = new BigDecimal[nv];
			while (rs.next() && !breakThread) {
				Object[] codes = new Object[n];
				for (int k = 0; k < n; k++)
					codes[k] = rs.getString(k + 1);
				String key = codeKey(codes, n);
				synchronized (detailDataSet) {
					// Rows arrive ordered by the sort columns, so a changed key starts a new group
					// and its balances restart from the opening totals.
					if (!key.equals(lastKey)) {
						lastKey = key;
						for (int i = 0; i < nv; i++)
							balance[i] = new BigDecimal(0);
						// Linear search of the opening rows; a group with no earlier entries opens
						// at zero, otherwise at debit minus credit.
						for (int j = 0; open != null && j < open.length; j++)
							if (key.equals(codeKey(open[j], n)))
								for (int i = 0; i < nv; i++)
									balance[i] = toBigDecimal(open[j][n + 2 * i]).subtract(
											toBigDecimal(open[j][n + 2 * i + 1]));
						// The opening row carries no date and no movement, only the balance; its
						// text depends on whether the range starts in month 1.
						insertRow(codes, null, month1 != 1 ? "期初余额" : "年初余额", null, balance);
					}
					BigDecimal[] dc = new BigDecimal[nv * 2];
					for (int i = 0; i < nv; i++) {
						// Indexes are 1-based: codes 1..n, date n+1, debit n+2+2i and credit
						// n+3+2i for field i.
						dc[2 * i] = toBigDecimal(rs.getObject(n + 2 + 2 * i));
						dc[2 * i + 1] = toBigDecimal(rs.getObject(n + 3 + 2 * i));
						// An opening balance of 100 with debit 30 and credit 10 gives 120.
						balance[i] = balance[i].add(dc[2 * i]).subtract(dc[2 * i + 1]);
					}
					insertRow(codes, rs.getDate(n + 1), null, dc, balance);
				}
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			// Cleared whether the scan finished, was stopped or failed.
			thread = null;
		}
	}

	void insertRow(Object[] codes, java.sql.Date date, String expl, BigDecimal[] dc, BigDecimal[] balance)
			throws DataSetException {
		detailDataSet.insertRow(false);
		for (int k = 0; k < codes.length; k++)
			detailDataSet.setString(sortColumn[k], (String) codes[k]);
		if (date != null)
			detailDataSet.setDate("vdate", date);
		if (expl != null)
			detailDataSet.setString("expl", expl);
		// i counts only shown fields, matching the packed dc and balance arrays, while k walks all
		// field names.
		for (int k = 0, i = 0; k < ErpPubl.nameBalanceField.length; k++) {
			if ((curVal & 1 << k) == 0)
				continue;
			String f = ErpPubl.nameBalanceField[k];
			if (dc != null) {
				detailDataSet.setBigDecimal(f + "debit", dc[2 * i]);
				detailDataSet.setBigDecimal(f + "credit", dc[2 * i + 1]);
			}
			detailDataSet.setBigDecimal(f + "balance", balance[i]);
			i++;
		}
		detailDataSet.post();
	}

	public static void queryDayBalance(String title) throws SQLException, DataSetException {
		if (!ErpDialogPanel.askQueryDayBalance(title, 0x6e, null))
			return;
		// ymd[0], ymd[1] and ymd[4] supply the year, the first month and the last month.
		final ErpDayBalanceTable table = new ErpDayBalanceTable(ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[4],
				ErpPubl.codeSort, ErpPubl.code, ErpPubl.iCurVal, ErpPubl.dlgOption);
		DataWindow datawindow = new ErpDayBalanceTableWindow(table);
		datawindow.addDataSet(table.detailDataSet);
		datawindow.createSqlInternalFrame(title + "：" + table.year + "年" + table.month1 + "月至" + table.month2 + "月",
				new ScrollBarPanel(table, 3), new GridTable[] { table }, table);
		// The window exists before the thread starts, so rows appear in an open grid as they load.
		table.thread = new Thread(table);
		table.thread.start();
	}
}
