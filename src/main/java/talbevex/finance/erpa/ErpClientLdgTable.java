/*
 * Builds a client ledger query with two grids: the upper one has one row per distinct combination
 * of grouping codes, with debit and credit totals, the balance and its direction, and the lower
 * one lists that combination's voucher lines with running balances. loadDataSet reads every
 * matching voucher line, from the start of the year to the chosen month, in one ordered query. It
 * sums each group as the rows stream in, then either writes a summary row or deletes the group's
 * detail rows, depending on the balance-sign and overdue-day settings. The lower grid is a
 * filtered view, and onRowNavigated re-filters it through filterRow to the current summary row's
 * codes. All settings are read from ErpPubl statics in the constructor, so the static entry points
 * fill those statics before they construct the table.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.AggDescriptor;
import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.SumAggOperator;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.print.Print;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

public class ErpClientLdgTable extends GridTable implements TableCellDataAccess, RowFilterListener {

	/**
	 * year and month bound the query to that year, from its first month up to and including month.
	 * curVal starts at 7 and loadDataSet runs inside the constructor, so the rmb, fcy and usd
	 * columns and their sums are always built at load time; theCurVal only decides which of them
	 * are shown.
	 */
	int year, month, curVal = 7;

	// blcCon: 1 keeps positive balances, 2 negative ones, 4 zero ones
	int blcCon;

	/**
	 * Bit i selects ErpPubl.nameBalanceField[i] for display. It is masked to the low three bits
	 * and never left at 0.
	 */
	int theCurVal;

	/**
	 * Day count set by the latest isOutDate call, or null when it was zero or not computed.
	 * loadDataSet reads it right after isDeleted, so it belongs to the group that was just judged.
	 */
	Integer nDay = null;

	/**
	 * endDate is the cut-off date for overdue days, and null disables the positive-balance day
	 * check. theDate is a scratch calendar that isOutDate reuses for each comparison.
	 */
	Calendar endDate, theDate;

	/**
	 * One character per grouping key, in sort order. A lowercase letter c maps to column "<c>code"
	 * and any other character maps to "gattr<c>".
	 */
	String codeHeads;

	/**
	 * sortColumn holds the column name for each head in codeHeads. code holds the current
	 * upper-row key values, which filterRow compares against.
	 */
	String[] sortColumn, code;

	/**
	 * Optional lower and upper bounds on overdue days, kept as text and parsed with
	 * Integer.parseInt at every check. null means no bound on that side.
	 */
	String outDay1, outDay2;

	GridTable ldgTable;

	String ldgSql;

	/**
	 * One row per code combination that passed isDeleted, with direction, day count, per-currency
	 * debit/credit totals, balance and a debit-signed balance.
	 */
	TableDataSet indexDataSet;

	/**
	 * One row per voucher line, in query order, carrying the running balance of its group. The
	 * rows of rejected groups are deleted again.
	 */
	TableDataSet detailDataSet;

	DataSetView detailDataSetView;

	private Variant variant = new Variant();

	private BigDecimal zeroBigDecimal = new BigDecimal(0.0D);

	/**
	 * Indexed by head letter minus 'a' for letters and by 26 plus digit minus '1' for attribute
	 * digits. An entry may hold two patterns split by ';', and both must match.
	 */
	String[] codeFilter;

	/**
	 * Raw SQL condition appended with "and" to both the data query and the count query.
	 */
	String moreFilter;

	/**
	 * Builds the table with no extra SQL condition.
	 */
	public ErpClientLdgTable(String[] codeFilter, String codeHeads) {
		this(codeFilter, codeHeads, null);
	}

	/**
	 * Every setting is copied from ErpPubl here, so later changes to those statics do not affect
	 * this table. Order matters: createLdgTable needs detailDataSet from loadDataSet, and
	 * onRowNavigated uses ldgTable and detailDataSetView, so both exist before initLdgBlcTable
	 * binds indexDataSet and the cursor moves to the first row. Any failure is only printed, which
	 * can leave the table partly built.
	 */
	public ErpClientLdgTable(String[] codeFilter, String codeHeads, String moreFilter) {
		this.codeFilter = codeFilter;
		this.moreFilter = moreFilter;
		this.codeHeads = codeHeads;
		sortColumn = new String[codeHeads.length()];
		code = new String[codeHeads.length()];
		// When no balance filter is set, only positive balances are kept.
		blcCon = ErpPubl.csBlcCon == 0 ? 1 : ErpPubl.csBlcCon;
		year = ErpPubl.ymd[0];
		month = ErpPubl.ymd[1];
		endDate = ErpPubl.csDate;
		theDate = Calendar.getInstance();
		theCurVal = ErpPubl.iCurVal & 7;
		if (theCurVal == 0) {
			theCurVal = 1;
		}
		outDay1 = ErpPubl.outDay1;
		outDay2 = ErpPubl.outDay2;

		setFlagSelectedOptions(51);
		try {
			loadDataSet();
			ldgTable = createLdgTable();
			initLdgBlcTable();
			indexDataSet.first();
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Supplies computed cells. "nday" and "sdc" always read the current upper row, so every lower
	 * line shows the selected group's values. "s_dc" reads the given row, or the current row when
	 * rowIdx is negative. A dc of 1 shows the debit label and any other value shows the credit
	 * label.
	 */
	public boolean getTableCellData(DataSet row, int rowIdx, TableColumn col, Variant v)
			throws DataSetException {
		if (col.cellId.equals("nday")) {
			indexDataSet.getVariant("nday", v);
		} else if (col.cellId.equals("sdc")) {
			indexDataSet.getVariant("dc", variant);
			v.setString(variant.getAsInt() != 1 ? "贷" : "借");
		} else if (col.cellId.equals("s_dc")) {
			if (rowIdx < 0) {
				row.getVariant("dc", variant);
			} else {
				row.getVariant("dc", rowIdx, variant);
			}
			v.setString(variant.getAsInt() != 1 ? "贷" : "借");
		}
		return true;
	}

	/**
	 * Edits through this access are accepted and discarded, since the computed cells have nothing
	 * to store.
	 */
	public boolean setTableCellData(DataSet dataset, TableColumn col, Variant v)
			throws DataSetException {
		return true;
	}

	/**
	 * Builds the upper grid's columns. Captions, flags and code lengths come from bfield rows
	 * whose name is any single character followed by "code", because '_' matches one character in
	 * SQL LIKE. Rows are keyed by fieldname as [fieldname, dispname, flags, codelen]. If the query
	 * fails, the columns keep their default captions.
	 */
	void initLdgBlcTable() throws DataSetException, SQLException {
		Hashtable h = new Hashtable();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = JDBC.getDefaultJdbcConnection().createStatement();
			rs = stmt.executeQuery("select fieldname,dispname,flags,codelen from bfield where fieldname like '_code'");
			ResultSetMetaData md = rs.getMetaData();
			int cols = md.getColumnCount();
			while (rs.next()) {
				Object[] ob = new Object[cols];
				for (int i = 0; i < ob.length; i++) {
					ob[i] = rs.getObject(i + 1);
				}
				h.put(ob[0], ob);
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
		setBottomFixedRows(1);
		setDataSet(indexDataSet);
		setRwFlags(1, true);

		String name;
		TableColumn col;
		Object[] ob;
		int flags, codelen;
		// Only lowercase heads get a column, so attribute digits added for 'g' still group and
		// filter rows but are not shown here.
		for (int i = 0; i < codeHeads.length(); i++) {
			char c = codeHeads.charAt(i);
			if ((c < 'a') || (c > 'z')) {
				continue;
			}
			name = ((c >= 'a') && (c <= 'z')) ? (c + "code") : ("gattr" + c);
			col = new TableColumn();
			// The footer label for totals sits under the "ccode" column.
			if ("ccode".equals(name)) {
				col.setBottomValue(new Object[] { "合计" });
			}
			col.setCellId(name, null);
			ob = (Object[]) h.get(name);
			if (ob != null) {
				if (ob[1] != null) {
					col.displayCaption = (String) ob[1];
				}
				flags = (ob[2] != null) ? ((Number) ob[2]).intValue() : 0;
				codelen = (ob[3] != null) ? ((Number) ob[3]).intValue() : 0;
				ErpPubl.setTableColumnProperty(null, col, flags, codelen, false,
						-1);
			}
			addColumn(col);
		}

		// The s_dc footer is "借" because balanceD is the balance negated when dc is 0 or less, so
		// its sum is expressed on the debit side.
		addSDCTableColumn(this, "s_dc");

		for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
			if ((theCurVal & (1 << i)) == 0) {
				continue;
			}
			col = new TableColumn();
			col.setCellId(ErpPubl.nameBalanceField[i]
					+ "balance", ErpPubl.nameBalanceField[i].equals("rmb") ? "余额"
					: (ErpPubl.captionBalanceField[i] + "余额"));
			// The footer sums the group's debit-signed balanceD over all upper rows through the
			// aggregate column built in loadDataSet.
			col
					.setBottomValue(new Object[] { new TableColumnSumAggObjectGetter(
							indexDataSet,
							ErpPubl.nameBalanceField[i] + "balanceD_Total", col) });
			addColumn(col);
		}
		col = getColumn("s_dc");
		if (col != null) {
			col.setBottomValue(new Object[] { "借" });
		}
		initial();
	}

	void addSDCTableColumn(Table table, String cellId) {
		TableColumn col = new TableColumn();
		col.setCellId(cellId, "借贷");
		col.setDataType(Variant.STRING);
		col.setOptions(8, true);
		col.setDisplayWidth(24);
		col.setTableCellDataAccess(this);
		table.addColumn(col);
	}

	/**
	 * Builds the lower grid over a DataSetView of detailDataSet that uses this object as its row
	 * filter, so only the current group's lines appear. Captions name the currency only when more
	 * than one currency is selected.
	 */
	GridTable createLdgTable() throws DataSetException {
		detailDataSetView = new DataSetView();
		detailDataSetView.setStorageDataSet(detailDataSet);
		try {
			detailDataSetView.addRowFilterListener(this);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		GridTable ldgTable = new ErpClientLdgTableLedgerTable(this);
		ldgTable.setAcceptActionCommands(new String[] { "viewdetail" });
		ldgTable.setRwFlags(1, true);
		ldgTable.setDataSet(detailDataSetView);
		ldgTable.setBottomFixedRows(1);
		TableColumn col = new TableColumn();
		col.setCellId("month", "月");
		col.setOptions(2, true);
		if (JDBC.currentDatabaseType == 4) {
			col.setOptions(8192, true);
		}
		col.setDisplayWidth(24);
		ldgTable.addColumn(col);

		col = new TableColumn();
		col.setCellId("vdate", "凭证日期");
		col.setDisplayWidth(88);
		ldgTable.addColumn(col);

		col = new TableColumn();
		col.setCellId("svno", "凭证号");
		col.setDataType(Variant.STRING);
		col.setDisplayWidth(64);
		ldgTable.addColumn(col);

		col = new TableColumn();
		col.setCellId("expl", "摘要");
		col.setBottomValue(new Object[] { "合计：" });

		ldgTable.addColumn(col);

		// Day counts are only computed when zero balances are kept or a cut-off date is set,
		// matching the cases where isOutDate can set nDay.
		if (((blcCon & 4) != 0) || (endDate != null)) {
			col = new TableColumn();
			col.setCellId("nday", "逾期天数");
			col.setDataType(Variant.INT);
			col.setTableCellDataAccess(this);
			ldgTable.addColumn(col);
		}

		col = new TableColumn();
		col.setCellId("rdate", "预收付日期");
		col.setDisplayWidth(88);
		ldgTable.addColumn(col);

		col = new TableColumn();
		col.setCellId("odate", "业务发生日期");
		col.setDisplayWidth(88);
		ldgTable.addColumn(col);

		// curNum is the number of selected currencies. When it is 1, captions drop the "|currency"
		// part.
		int curNum = 0;
		for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
			if ((theCurVal & (1 << i)) != 0) {
				curNum++;
			}
		}

		for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
			if ((theCurVal & (1 << i)) == 0) {
				continue;
			}
			col = new TableColumn();
			col.setCellId((ErpPubl.nameBalanceField[i] + "debit"),
					(curNum != 1) ? ("借方发生额|" + ErpPubl.captionBalanceField[i])
							: (ErpPubl.nameBalanceField[i].equals("rmb") ? "借方发生额"
									: ("借方" + ErpPubl.captionBalanceField[i])));
			// The debit column takes its value from the currency field through
			// TableDebitCreditCellDataAccess, given "vdc" and 1. The credit column below passes
			// -1.
			col
					.setTableCellDataAccess(new TableDebitCreditCellDataAccess(
							ErpPubl.nameBalanceField[i], "vdc", 1));
			col.setDataType(10);
			// The footer shows the group's debit total from the upper row instead of summing the
			// filtered lines.
			col
					.setBottomValue(new Object[] { new TotalColumnObjectGetter(
							indexDataSet,
							ErpPubl.nameBalanceField[i] + "_DebitTotal") });
			ldgTable.addColumn(col);
		}
		for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
			if ((theCurVal & (1 << i)) == 0) {
				continue;
			}
			col = new TableColumn();
			col.setCellId((ErpPubl.nameBalanceField[i] + "credit"),
					(curNum != 1) ? ("贷方发生额|" + ErpPubl.captionBalanceField[i])
							: (ErpPubl.nameBalanceField[i].equals("rmb") ? "贷方发生额"
									: ("贷方" + ErpPubl.captionBalanceField[i])));
			col
					.setTableCellDataAccess(new TableDebitCreditCellDataAccess(
							ErpPubl.nameBalanceField[i], "vdc", -1));
			col.setDataType(10);
			col
					.setBottomValue(new Object[] { new TotalColumnObjectGetter(
							indexDataSet,
							ErpPubl.nameBalanceField[i] + "_CreditTotal") });
			ldgTable.addColumn(col);
		}

		addSDCTableColumn(ldgTable, "sdc");

		for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
			if ((theCurVal & (1 << i)) == 0) {
				continue;
			}
			col = new TableColumn();
			col.setCellId(ErpPubl.nameBalanceField[i]
					+ "balance", (curNum != 1) ? ("余额|" + ErpPubl.captionBalanceField[i])
					: (ErpPubl.nameBalanceField[i].equals("rmb") ? "余额"
							: (ErpPubl.captionBalanceField[i] + "余额")));
			ldgTable.addColumn(col);
		}
		return ldgTable;
	}

	/**
	 * Copies the new upper row's key values into code before re-filtering, because filterRow
	 * compares against them. The first call opens the view and initializes ldgTable; later calls
	 * only re-filter.
	 */
	protected void onRowNavigated(boolean navModelChanged) {
		super.onRowNavigated(navModelChanged);
		try {
			for (int i = 0; i < sortColumn.length; i++) {
				code[i] = dataSet.getString(sortColumn[i]);
			}
			synchronized (detailDataSet) {
				if (detailDataSetView.isOpen()) {
					detailDataSetView.refilter();
				} else {
					detailDataSetView.open();
					ldgTable.initial();
				}
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Accepts a detail row only when every key column equals the value stored in code for the
	 * current upper row.
	 */
	public void filterRow(ReadRow row, RowFilterResponse response) {
		boolean acc = true;
		try {
			String s;
			for (int i = 0; i < sortColumn.length; i++) {
				s = row.getString(sortColumn[i]);
				if (!code[i].equals(s)) {
					acc = false;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}

		if (acc) {
			response.add();
		} else {
			response.ignore();
		}
	}

	/**
	 * Returns true when a group must be dropped. The balance is rounded to 2 decimals with half-up
	 * before its sign is taken, so for example 0.004 counts as zero. The group is dropped when
	 * that sign is not enabled in blcCon or when isOutDate rejects it.
	 */
	boolean isDeleted(BigDecimal blc, Timestamp bd, Timestamp ed)
			throws DataSetException {
		if (blc == null) {
			blc = zeroBigDecimal;
		}
		int v = blc.setScale(2, BigDecimal.ROUND_HALF_UP).signum();
		if (((blcCon & 1) == 0 && v > 0) || ((blcCon & 2) == 0 && v < 0)
				|| ((blcCon & 4) == 0 && v == 0)
				|| !isOutDate(v, bd, ed)) {
			return true;
		}
		return false;
	}

	/**
	 * Decides whether a group falls inside the overdue-day range, and sets nDay as a side effect.
	 * Negative balances always pass. Positive balances pass when there is no endDate. Otherwise
	 * they use the day difference between endDate and bd, the latest own-side due date. If bd is
	 * null, they pass only when no bounds are set. Zero balances compare ed, the latest
	 * opposite-side date, with bd, and use 0 when either is missing. Example: outDay1 "30",
	 * outDay2 null, 45 days passes and 10 days fails.
	 */
	boolean isOutDate(int balance, Timestamp bd, Timestamp ed)
			throws DataSetException {
		nDay = null;
		if (balance < 0) {
			return true;
		}
		int i;
		if (balance > 0) {
			if (endDate == null) {
				return true;
			}
			if (bd == null) {
				return ((outDay1 == null) && (outDay2 == null));
			}
			theDate.setTime(new Date(bd.getTime()));
			i = Utilities.diffDate(endDate, theDate);
			if (i != 0) {
				nDay = new Integer(i);
			}
			return !((outDay1 != null && i < Integer.parseInt(outDay1)) || (outDay2 != null && i > Integer
					.parseInt(outDay2)));
		}
		i = 0;
		if (ed != null && bd != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(ed.getTime()));
			theDate.setTime(new Date(bd.getTime()));
			i = Utilities.diffDate(c, theDate);
			if (i != 0) {
				nDay = new Integer(i);
			}
		}
		return !((outDay1 != null && i < Integer.parseInt(outDay1)) || (outDay2 != null && i > Integer
				.parseInt(outDay2)));
	}

	/**
	 * rows holds internal row ids recorded after each detail insert, so the group's lines can be
	 * found and deleted even after other rows were added. Each delete is posted immediately.
	 */
	void deleteDetailDataSet(Vector rows) throws DataSetException {
		int count = rows.size();
		long id;
		for (int j = 0; j < count; j++) {
			id = ((Long) rows.elementAt(j)).longValue();
			detailDataSet.goToInternalRow(id);
			detailDataSet.deleteRow();
			detailDataSet.post();
		}
		detailDataSet.last();
	}

	/**
	 * Runs a count query for the progress bar, then the data query ordered by the code columns.
	 * That ordering puts each group's rows next to each other, so a group ends exactly when the
	 * key tuple changes. Totals and running balances are kept per group and reset at each change.
	 */
	void loadDataSet() throws DataSetException, SQLException {
		indexDataSet = new TableDataSet();
		detailDataSet = new TableDataSet();

		String s = "select ", orderBy = "", moreCon = "";
		char c;
		String name, v, v1;
		int i;
		Column col;

		// For each head: add its column to both data sets, to the select list and to the ordering,
		// and turn its filter into an AND-ed condition.
		for (i = 0; i < codeHeads.length(); i++) {
			c = codeHeads.charAt(i);
			name = ((c >= 'a') && (c <= 'z')) ? (c + "code") : ("gattr" + c);
			sortColumn[i] = name;
			if (i != 0) {
				s += ',';
				orderBy += ",";
			}
			s += ("ivoucher." + name);
			orderBy += ("ivoucher." + name);
			col = new Column(name, null, Variant.STRING);
			indexDataSet.addColumn(col);
			detailDataSet.addColumn((Column) col.clone());
			v = (c >= 'a' && (c <= 'z')) ? codeFilter[c - 'a']
					: codeFilter[26 + c - '1'];
			// A null, empty or "%" filter adds no condition.
			if (v == null || (v.equals(""))) {
				v = "%";
			}
			if (!v.equals("%")) {
				// A ';' after the first character splits the filter into two parts. For example
				// "10%;105" produces two conditions that must both hold.
				int n = v.indexOf(";");
				v1 = null;
				if (n > 0) {
					v1 = v.substring(n + 1);
					v = v.substring(0, n);
				}
				String t = Utilities.filterFormat(" or ", "ivoucher." + name + " like '%0%'", null, v);
				moreCon += (" and (" + t + ")");
				if (v1 != null
						&& (v1.length() > 0)) {
					t = Utilities.filterFormat(" or ", "ivoucher." + name + " like '%0%'", null, v1);
					moreCon += (" and (" + t + ")");
				}
			}
		}

		ErpPubl.addColumns(indexDataSet, new String[] { "dc", "nday" }, new int[] {
				Variant.SHORT, Variant.SHORT });

		// Fixed column order after the code columns: dc, property, vdc, vdate, odate, rdate,
		// month, expl, vtype, vno, vtypeno, ino, rmb, fcy, then usd only when bit 4 is set. The
		// reading loop relies on this order.
		s += ",dc,property,vdc,vdate,odate,rdate,month,expl,vtype,vno,vtypeno,ino,rmb,fcy";

		ErpPubl.addColumns(detailDataSet, new String[] { "vdc", "vdate", "odate", "rdate", "month",
				"expl", "svno" }, new int[] { Variant.SHORT, Variant.TIMESTAMP,
				Variant.TIMESTAMP, Variant.TIMESTAMP, Variant.SHORT,
				Variant.STRING, Variant.STRING });

		if ((curVal & 1) != 0) {
			ErpPubl.addColumns(indexDataSet, new String[] { "rmb_DebitTotal", "rmb_CreditTotal",
					"rmbbalance", "rmbbalanceD" }, new int[] { 10, 10, 10, 10 });
			ErpPubl.addColumns(detailDataSet, new String[] { "rmb", "rmbbalance" }, new int[] {
					10, 10 });
			// Aggregate column summing balanceD over all upper rows, used by the balance footers.
			col = new Column("rmbbalanceD_Total", null, 10);
			col.setCalcType(2);
			col.setAgg(new AggDescriptor(null, "rmbbalanceD",
					new SumAggOperator()));
			indexDataSet.addColumn(col);
		}
		if ((curVal & 2) != 0) {
			ErpPubl.addColumns(indexDataSet, new String[] { "fcy_DebitTotal", "fcy_CreditTotal",
					"fcybalance", "fcybalanceD" }, new int[] { 10, 10, 10, 10 });
			ErpPubl.addColumns(detailDataSet, new String[] { "fcy", "fcybalance" }, new int[] {
					10, 10 });
			col = new Column("fcybalanceD_Total", null, 10);
			col.setCalcType(2);
			col.setAgg(new AggDescriptor(null, "fcybalanceD",
					new SumAggOperator()));
			indexDataSet.addColumn(col);
		}
		if ((curVal & 4) != 0) {
			ErpPubl.addColumns(indexDataSet, new String[] { "usd_DebitTotal", "usd_CreditTotal",
					"usdbalance", "usdbalanceD" }, new int[] { 10, 10, 10, 10 });
			ErpPubl.addColumns(detailDataSet, new String[] { "usd", "usdbalance" }, new int[] {
					10, 10 });
			col = new Column("usdbalanceD_Total", null, 10);
			col.setCalcType(2);
			col.setAgg(new AggDescriptor(null, "usdbalanceD",
					new SumAggOperator()));
			indexDataSet.addColumn(col);

			s += ",usd";
		}
		// The month condition is cumulative, so balances include every month of the year up to the
		// chosen one.
		s += (" from ivoucher,acode where (ivoucher.acode=acode.acode) and ("
				+ JDBC.sqlModFunction("property", 16) + ">=8) and year=" + year + " and month<=" + month);

		// The count query repeats every condition except the ordering, so the progress bar's
		// maximum matches the rows read.
		String s1 = "select count(*) from ivoucher,acode where (ivoucher.acode=acode.acode) and ("
				+ JDBC.sqlModFunction("property", 16) + ">=8) and year=" + year + " and month<=" + month;

		v = ErpPubl.getUCodeFilterWhere('a', false);
		if (v != null) {
			s += (" and " + v);
			s1 += (" and " + v);
		}
		if (ErpConfig.curUserBCode != null) {
			v = Utilities.filterFormat(" or ", "ivoucher.bcode like '%0%'", null,
					ErpConfig.curUserBCode);
			s += (" and (" + v + ")");
			s1 += (" and (" + v + ")");
		}

		if (!moreCon.equals("")) {
			s += moreCon;
			s1 += moreCon;
		}
		if (moreFilter != null && moreFilter.trim().length() > 0) {
			s += " and " + moreFilter;
			s1 += " and " + moreFilter;
		}
		s += " order by " + orderBy + ",month,vdate,vtype,vno,ino";
		if (MainApp.isDebug) {
			Message.out.println(s);
		}
		indexDataSet.open();
		detailDataSet.open();

		// A null count gives a progress maximum of 0.
		Object ob = JDBC.sqlSelect1(s1);
		int maxCount = (ob == null) ? 0 : ((Number) ob).intValue();
		ProgressBar progressBar = new ProgressBar(
				"往来帐查询", maxCount);
		progressBar.setProgressText("正在检索数据......");

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = JDBC.getDefaultJdbcConnection().createStatement();

			// blc, blcdy and blcd are the running balances for rmb, fcy and usd. bd holds
			// debit/credit total pairs: 0/1 for rmb, 2/3 for fcy and 4/5 for usd.
			BigDecimal blc = zeroBigDecimal;
			BigDecimal blcd = zeroBigDecimal;
			BigDecimal blcdy = zeroBigDecimal;
			BigDecimal bd[] = new BigDecimal[6];
			for (i = 0; i < bd.length; i++) {
				bd[i] = zeroBigDecimal;
			}
			int dc = 1;
			int property = 0;

			// rd is the latest own-side due date and od the latest opposite-side business date of
			// the current group. Both feed isOutDate.
			Timestamp rd = null, od = null;

			int cols = codeHeads.length();
			// These local arrays shadow the code field: code here is the row being read and
			// preCode is the key of the group being accumulated.
			String[] code, preCode;
			code = new String[cols];
			preCode = new String[cols];
			int count = 0, col1;
			Vector rows = new Vector();
			BigDecimal obd1, obd2;
			i = 1;
			boolean isFirst = true;

			rs = stmt.executeQuery(s);
			while (rs.next()) {
				progressBar.setProgressValue(i++);
				count++;
				col1 = 1;
				for (int j = 0; j < code.length; j++) {
					code[j] = rs.getString(col1++);
				}
				// The first row only starts a group, because there is nothing yet to close.
				if (isFirst) {
					isFirst = false;
					for (int j = 0; j < code.length; j++) {
						preCode[j] = code[j];
					}
				} else {
					boolean flag1 = true;
					for (int j = 0; j < code.length; j++) {
						if (!preCode[j].equals(code[j])) {
							flag1 = false;
							break;
						}
					}
					if (!flag1) {
						// At this point property and dc still hold values from the previous
						// group's last row, because the new row's fields are read below. When bit
						// 16 is set, the fcy balance is judged instead of the rmb balance.
						if (isDeleted((property & 16) == 0 ? blc : blcdy, rd, od)) {
							deleteDetailDataSet(rows);
						} else {

							// Writes the finished group, using nDay left by the isDeleted call
							// just above.
							indexDataSet.insertRow(false);
							for (int j = 0; j < preCode.length; j++) {
								indexDataSet.setString(sortColumn[j], preCode[j]);
							}
							indexDataSet.setShort("dc", (short) dc);

							if (nDay != null) {
								indexDataSet.setShort("nday", (short) nDay.intValue());
							}

							if ((curVal & 1) != 0) {
								indexDataSet.setBigDecimal("rmb_DebitTotal", bd[0]);
								indexDataSet.setBigDecimal("rmb_CreditTotal", bd[1]);
								indexDataSet.setBigDecimal("rmbbalance", blc);
								// balanceD is the balance turned to the debit side: dc 1 with
								// balance 70 gives 70, and dc -1 with balance 70 gives -70.
								indexDataSet.setBigDecimal("rmbbalanceD", dc <= 0 ? blc.negate()
										: blc);
							}
							if ((curVal & 2) != 0) {
								indexDataSet.setBigDecimal("fcy_DebitTotal", bd[2]);
								indexDataSet.setBigDecimal("fcy_CreditTotal", bd[3]);
								indexDataSet.setBigDecimal("fcybalance", blcdy);
								indexDataSet.setBigDecimal("fcybalanceD", dc <= 0 ? blcdy.negate()
										: blcdy);
							}
							if ((curVal & 4) != 0) {
								indexDataSet.setBigDecimal("usd_DebitTotal", bd[4]);
								indexDataSet.setBigDecimal("usd_CreditTotal", bd[5]);
								indexDataSet.setBigDecimal("usdbalance", blcd);
								indexDataSet.setBigDecimal("usdbalanceD", dc <= 0 ? blcd.negate()
										: blcd);
							}
							indexDataSet.post();
						}
						// Resets the per-group state so the new row starts a fresh group.
						rows.removeAllElements();
						for (int j = 0; j < preCode.length; j++) {
							preCode[j] = code[j];
						}
						blc = blcd = blcdy = zeroBigDecimal;
						for (int j = 0; j < bd.length; j++) {
							bd[j] = zeroBigDecimal;
						}
						rd = null;
						od = null;
					}
				}

				ob = rs.getObject(col1++);
				dc = ((Number) ob).intValue();
				ob = rs.getObject(col1++);
				property = (ob == null) ? 0 : ((Number) ob).intValue();
				ob = rs.getObject(col1++);
				int vdc = ((Number) ob).intValue();
				Timestamp vdate = rs.getTimestamp(col1++);
				Timestamp odate = rs.getTimestamp(col1++);
				Timestamp rdate = rs.getTimestamp(col1++);
				ob = rs.getObject(col1++);
				int month = ((Number) ob).intValue();
				String expl = rs.getString(col1++);
				ob = rs.getObject(col1++);
				int vtype = ((Number) ob).intValue();
				ob = rs.getObject(col1++);
				int vno = ((Number) ob).intValue();
				String svno = rs.getString(col1++);
				// Skips the ino column, which is selected only for the ordering.
				col1++;
				obd1 = Type.toBigDecimal((Number) rs.getObject(col1++));
				obd2 = Type.toBigDecimal((Number) rs.getObject(col1++));
				// A line adds to the balance when its side vdc matches the account direction dc
				// and subtracts otherwise. Example: dc 1 with a debit of 100 and a credit of 30
				// gives 70. A vdc of 0 or less counts as credit in the totals. Null amounts change
				// nothing.
				if (obd1 != null) {
					blc = blc.add((dc * vdc >= 0) ? obd1 : obd1.negate());
					if ((curVal & 1) != 0) {
						bd[vdc <= 0 ? 1 : 0] = bd[vdc <= 0 ? 1 : 0].add(obd1);
					}
				}
				if (obd2 != null) {
					blcdy = blcdy.add((dc * vdc >= 0) ? obd2 : obd2.negate());
					if ((curVal & 2) != 0) {
						bd[vdc <= 0 ? 3 : 2] = bd[vdc <= 0 ? 3 : 2].add(obd2);
					}
				}

				detailDataSet.insertRow(false);
				for (int j = 0; j < code.length; j++) {
					detailDataSet.setString(sortColumn[j], code[j]);
				}
				detailDataSet.setShort("vdc", (short) vdc);
				detailDataSet.setTimestamp("vdate", vdate);
				detailDataSet.setTimestamp("odate", odate);
				detailDataSet.setTimestamp("rdate", rdate);
				detailDataSet.setShort("month", (short) month);
				detailDataSet.setString("expl", expl);
				// Lines with a non-zero month get "vtype-vno", for example "3-15". Month 0 lines
				// use the selected vtypeno text.
				detailDataSet.setString("svno", month != 0 ? ((new StringBuffer()).append(vtype).append(
						"-").append(vno).toString())
						: svno);

				if ((curVal & 1) != 0) {
					detailDataSet.setBigDecimal("rmb", obd1);
					detailDataSet.setBigDecimal("rmbbalance", blc);
				}
				if ((curVal & 2) != 0) {
					detailDataSet.setBigDecimal("fcy", obd2);
					detailDataSet.setBigDecimal("fcybalance", blcdy);
				}
				// usd is read last because it is the final selected column and only exists when
				// bit 4 is set.
				if ((curVal & 4) != 0) {
					obd1 = Type.toBigDecimal((Number) rs.getObject(col1++));
					if (obd1 != null) {
						blcd = blcd.add((dc * vdc >= 0) ? obd1 : obd1.negate());
						if ((curVal & 4) != 0) {
							bd[vdc <= 0 ? 5 : 4] = bd[vdc <= 0 ? 5 : 4].add(obd1);
						}
					}
					detailDataSet.setBigDecimal("usd", obd1);
					detailDataSet.setBigDecimal("usdbalance", blcd);
				}
				detailDataSet.post();
				// Stores the internal id so deleteDetailDataSet can remove this line if the group
				// is rejected.
				rows.addElement(new Long(detailDataSet.getInternalRow()));
				// Own-side lines update the latest due date, falling back from rdate to odate to
				// vdate. Opposite-side lines update od, falling back to vdate, but only when zero
				// balances are kept, since only that case uses od.
				if (dc == vdc) {
					if (rdate == null) {
						rdate = odate;
					}
					if (rdate == null) {
						rdate = vdate;
					}
					rd = ErpPubl.max(rd, rdate);
				} else if ((blcCon & 4) != 0) {
					if (odate == null) {
						odate = vdate;
					}
					od = ErpPubl.max(od, odate);
				}
			}
			// last line.
			if (count > 0) {
				// The loop only closes a group when the next one starts, so the final group is
				// closed here with the same rules.
				if (isDeleted((property & 16) == 0 ? blc : blcdy, rd, od)) {
					deleteDetailDataSet(rows);
				} else {
					indexDataSet.insertRow(false);
					for (int j = 0; j < preCode.length; j++) {
						indexDataSet.setString(sortColumn[j], preCode[j]);
					}
					indexDataSet.setShort("dc", (short) dc);
					if (nDay != null) {
						indexDataSet.setShort("nday", (short) nDay.intValue());
					}
					if ((curVal & 1) != 0) {
						indexDataSet.setBigDecimal("rmb_DebitTotal", bd[0]);
						indexDataSet.setBigDecimal("rmb_CreditTotal", bd[1]);
						indexDataSet.setBigDecimal("rmbbalance", blc);
						indexDataSet.setBigDecimal("rmbbalanceD", dc <= 0 ? blc.negate() : blc);
					}
					if ((curVal & 2) != 0) {
						indexDataSet.setBigDecimal("fcy_DebitTotal", bd[2]);
						indexDataSet.setBigDecimal("fcy_CreditTotal", bd[3]);
						indexDataSet.setBigDecimal("fcybalance", blcdy);
						indexDataSet.setBigDecimal("fcybalanceD", dc <= 0 ? blcdy.negate() : blcdy);
					}
					if ((curVal & 4) != 0) {
						indexDataSet.setBigDecimal("usd_DebitTotal", bd[4]);
						indexDataSet.setBigDecimal("usd_CreditTotal", bd[5]);
						indexDataSet.setBigDecimal("usdbalance", blcd);
						indexDataSet.setBigDecimal("usdbalanceD", dc <= 0 ? blcd.negate() : blcd);
					}
					indexDataSet.post();
				}
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			if (progressBar != null) {
				progressBar.dispose();
			}
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets up a report over detailDataSet: period and day-range macros, code macros for the heads
	 * in use, voucher type names, per-line lookups of overdue days and direction through
	 * getOutDays and getDC, and debit/credit/balance names for the three currencies.
	 */
	public void print() {
		try {
			Print p = new Print();
			p.setRwObjectFromDataSet(detailDataSet);
			p.defineMacro("本年", year);
			p.defineMacro("本月", month);
			p.defineMacro("年月", "\"\"+本年+\"年\"+本月+\"月\"");
			String sd2 = ErpPubl.toString(endDate);
			p.defineStrMacro("截止日期", sd2);
			p.defineStrMacro("起始天数", outDay1);
			p.defineStrMacro("终止天数", (outDay2 != null) ? outDay2 : "");
			p.defineMacro("逾期天数范围", "起始天数+\"－\"+终止天数");
			ErpPubl.definePublicMacro(p);
			Object[][] ob = JDBC.sqlSelect3("select fieldname,flags from bfield where fieldname like '_code'");
			char c;
			if (ob != null) {
				for (int i = 0; i < ob.length; i++) {
					String s = (String) ob[i][0];
					c = s.charAt(0);
					if (codeHeads.indexOf(c) < 0) {
						continue;
					}
					ErpPubl.definePrintCodeMacro(p, c, (ob[i][1] != null) ? ((Number) ob[i][1])
							.intValue() : 0, 0);
				}
			}
			p.defineMacro("年", year);
			p.addRwName(0, "月", "month");
			p.addRwName(0, "凭证日期", "vdate");
			p.addRwName(0, "摘要", "expl");
			p.addRwName(0, "svno", "svno");
			p.defineMacro("tmpvtype", "talbevex.finance.erpa.ErpPubl.getVtypeNo(svno,0)");
			p.defineMacro("tmpvno", "talbevex.finance.erpa.ErpPubl.getVtypeNo(svno,1)");
			p.defineMacro("凭证类别", "(tmpvtype<0?null:tmpvtype)");
			p.defineMacro("凭证号", "(tmpvno<0?null:tmpvno)");
			p.addRwName(0, "凭证类别及凭证号", "svno");

			CodeNameSortedArray table = new CodeNameSortedArray();
			table.loadFromJdbc(null, "select vtype,vname from vtype order by vtype");
			int cpoindex = p.setRwObject(table, true);
			p.defineMacro("凭证类别名", "this.executeGetMethod(" + cpoindex + ",凭证类别)");

			p.addRwName(0, "预收付日期", "rdate");
			p.addRwName(0, "业务发生日期", "odate");
			p.addDefaultGlobalVar("table", this);
			p.defineMacro("逾期天数", "table.getOutDays(this.getRowGetData())");
			p.defineMacro("dc", "table.getDC(this.getRowGetData())");
			p.defineMacro("余额方向", "(dc==-1?\"贷\":(dc==1?\"借\":null))");

			p.addRwName(0, "vdc", "vdc");

			String caption, s;
			for (int i = 0; i < 3; i++) {
				caption = (i != 4) ? ErpPubl.captionBalanceField[i] : "附加数量";
				p.addRwName(0, caption, ErpPubl.nameBalanceField[i]);
				s = (i != 0) ? ("借方" + ((i != 4) ? ErpPubl.captionBalanceField[i]
						: "附加数量")) : ErpPubl.captionRmbBlc[1];
				p.defineMacro(s, "vdc==1?" + caption + ":null");
				s = (i != 0) ? ("贷方" + ((i != 4) ? ErpPubl.captionBalanceField[i]
						: "附加数量")) : ErpPubl.captionRmbBlc[2];
				p.defineMacro(s, "vdc==-1?" + caption + ":null");
				s = (i != 0) ? (((i != 4) ? ErpPubl.captionBalanceField[i] : "附加数量") + "余额")
						: ErpPubl.captionRmbBlc[0];
				p.addRwName(0, s, ErpPubl.nameBalanceField[i] + "balance");
			}

			// Picks the report definition. The names run from the most specific (overdue and
			// foreign currency) to the plain one, depending on whether any currency beyond the
			// first is shown and whether day counts apply. If no definition loads, nothing is
			// previewed.
			boolean v = (theCurVal & 6) != 0
					? true : false;

			boolean b = (((blcCon & 4) != 0) || (endDate != null)) ? true
					: false;
			s = "";
			if (b && v) {
				s += ("往来帐:逾期外币%/");
			}
			if (b) {
				s += ("往来帐:逾期%/");
			}
			if (v) {
				s += ("往来帐:外币%/");
			} else {
				s += ("往来帐:普通%/");
			}
			s += ("往来帐%");
			if (!p.loadFromDef(1, 1, s)) {
				return;
			}
			p.preparePrint();
			p.preview("往来帐打印");
			p.setRwObject(0, null);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Finds the upper row whose keys match the given detail row and returns its dc. Null key
	 * values are matched as "". Returns 1 when nothing matches or on error.
	 */
	public int getDC(int rowNo) {
		short dc = 1;
		try {
			String[] code = new String[sortColumn.length];
			for (int i = 0; i < sortColumn.length; i++) {
				detailDataSet.getVariant(sortColumn[i], rowNo, variant);
				code[i] = variant.isNull() ? "" : variant.getString();
			}
			if (Utilities.seekDataSet(indexDataSet, sortColumn, code)) {
				dc = indexDataSet.getShort("dc");
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		return dc;
	}

	/**
	 * Same lookup as getDC, returning the stored day count, or 0 when nothing matches or on error.
	 */
	public int getOutDays(int rowNo) {
		short nday = 0;
		try {
			String[] code = new String[sortColumn.length];
			for (int i = 0; i < sortColumn.length; i++) {
				detailDataSet.getVariant(sortColumn[i], rowNo, variant);
				code[i] = variant.isNull() ? "" : variant.getString();
			}
			if (Utilities.seekDataSet(indexDataSet, sortColumn, code)) {
				nday = indexDataSet.getShort("nday");
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		return nday;
	}

	/*
	 * For Client
	 * 
	 * Query Ledger
	 */

	public static JSplitPane createClientLdgPane(int year, int month,
			String codeHeads, DataWindow dataWindow) throws SQLException,
			DataSetException {
		// Opens the pane with no preset code filters.
		return createClientLdgPane(year, month, (String[]) null, codeHeads,
				dataWindow);
	}

	/**
	 * Index 2 is 'c' minus 'a', so code becomes the filter for the ccode column.
	 */
	public static JSplitPane createClientLdgPane(int year, int month,
			String code, String codeHeads, DataWindow dataWindow)
			throws SQLException, DataSetException {
		String[] codeFilter = new String[26];
		codeFilter[2] = code;
		return createClientLdgPane(year, month, codeFilter, codeHeads,
				dataWindow);
	}

	/**
	 * Asks for the query settings and returns null if the arguments are invalid, no heads are
	 * chosen or the dialog is cancelled. The grouping heads come from ErpPubl.codeSort; the
	 * codeHeads argument is only passed on to the dialog. Empty filter entries fall back to
	 * ErpPubl.code, and codeFilter must have at least 26 entries for the copy.
	 */
	public static JSplitPane createClientLdgPane(int year, int month,
			String[] codeFilter, String codeHeads, DataWindow dataWindow)
			throws SQLException, DataSetException {
		if ((year < 0) || (month < 0) || (codeHeads == null)) {
			return null;
		}
		String selectedCodeHeads = ErpPubl.getCheckHeadsC();
		if (selectedCodeHeads == null) {
			return null;
		}
		if (!ErpDialogPanel.askLdgBlcC(selectedCodeHeads, "往来帐查询", 0x75,
				codeHeads)) {
			return null;
		}
		// Set before construction because the constructor reads ErpPubl.ymd.
		ErpPubl.ymd[0] = year;
		ErpPubl.ymd[1] = month;
		String[] code1 = new String[26];
		if (codeFilter != null) {
			System.arraycopy(codeFilter, 0, code1, 0, code1.length);
		}
		for (int i = 0; i < code1.length; i++) {
			if (code1[i] == null || (code1[i].length() == 0)) {
				code1[i] = ErpPubl.code[i];
			}
		}
		if (ErpPubl.csDate != null) {
			ErpPubl.csDate = Utilities.getStaticCalendars();
		}
		String newCodeHeads = ErpPubl.codeSort;
		// When option bit 8 is on and 'g' is selected, attribute digits are added after 'g', so
		// codeSort "cg" with attrCount 2 becomes "cg12". Their filters are copied in only when the
		// 'g' filter at index 6 is valid.
		if (((ErpConfig.getOtherOption0() & 8) != 0)
				&& (selectedCodeHeads.indexOf('g') >= 0)) {
			String[] code2 = new String[ErpPubl.code.length + ErpGCodeDialogPanel.attrCount];
			System.arraycopy(code1, 0, code2, 0, code1.length);
			code1 = code2;
			newCodeHeads = "";
			char c;
			for (int i = 0; i < ErpPubl.codeSort.length(); i++) {
				c = ErpPubl.codeSort.charAt(i);
				newCodeHeads += c;
				if (c != 'g') {
					continue;
				}
				for (int j = 0; j < ErpGCodeDialogPanel.attrCount; j++) {
					newCodeHeads += (j + 1);
				}
			}
			if (ErpGCodeDialogPanel.isGCodeFilterValid(code1[6])) {
				System.arraycopy(ErpGCodeDialogPanel.attrCode, 0, code1, ErpPubl.code.length,
						ErpGCodeDialogPanel.attrCount);
			}
		}
		ErpClientLdgTable comp = new ErpClientLdgTable(code1, newCodeHeads);

		// Registers the view and both data sets with the window.
		if (dataWindow != null) {
			dataWindow.addDataSet(comp.detailDataSetView);
			dataWindow.addDataSet(comp.indexDataSet);
			dataWindow.addDataSet(comp.detailDataSet);
		}
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				new ScrollBarPanel(comp, 3),
				new ScrollBarPanel(comp.ldgTable, 3));
		splitPane.setUI(new NoKeyActionsSplitPaneUI());
		splitPane.setDividerSize(4);
		splitPane.setDividerLocation(215);
		return splitPane;
	}

	/**
	 * Builds the pane with a ccode filter and shows it in a window titled with the year and month.
	 * Does nothing when the dialog is cancelled.
	 */
	public static void queryClientLdg(int year, int month, String code,
			String codeHeads) throws SQLException, DataSetException {
		DataWindow dataWindow = new DataWindow();
		JSplitPane splitPane = createClientLdgPane(year, month, code,
				codeHeads, dataWindow);
		if (splitPane == null) {
			return;
		}
		Table t1 = (Table) (((ScrollBarPanel) (splitPane.getLeftComponent()))
				.getViewComponent());
		Table t2 = (Table) (((ScrollBarPanel) (splitPane.getRightComponent()))
				.getViewComponent());
		dataWindow.createSqlInternalFrame("往来帐查询[" + year + "年" + month + "月]",
				splitPane, new JComponent[] { t1, t2 }, t1);
	}

	public static void queryClientLdg(int year, int month, String codeHeads)
			throws SQLException, DataSetException {
		queryClientLdg1(year, month, codeHeads, null);
	}

	/**
	 * Checks the arguments and asks for settings like createClientLdgPane, then opens a window
	 * with ErpPubl.code as the filters and codeSort as the heads.
	 */
	public static void queryClientLdg1(int year, int month, String codeHeads,
			String moreFilter) throws SQLException, DataSetException {
		if ((year < 0) || (month < 0) || (codeHeads == null)) {
			return;
		}
		String selectedCodeHeads = ErpPubl.getCheckHeadsC();
		if (selectedCodeHeads == null) {
			return;
		}
		if (!ErpDialogPanel.askLdgBlcC(selectedCodeHeads, "往来帐查询", 0x75,
				codeHeads)) {
			return;
		}
		ErpPubl.ymd[0] = year;
		ErpPubl.ymd[1] = month;
		_queryClientLdg1(selectedCodeHeads, "往来帐查询", moreFilter);
	}

	/**
	 * Asks for settings using the given heads and title, then opens the query.
	 */
	public static void queryClientLdg(String selectedCodeHeads, String mode)
			throws SQLException, DataSetException {
		if (!ErpDialogPanel.askLdgBlcC(selectedCodeHeads, mode, 0x75, null)) {
			return;
		}
		_queryClientLdg(selectedCodeHeads, mode);
	}

	public static void _queryClientLdg(String selectedCodeHeads, String mode)
			throws SQLException, DataSetException {
		_queryClientLdg1(selectedCodeHeads, mode, null);
	}

	public static void _queryClientLdg1(String selectedCodeHeads, String mode,
			String moreFilter) throws SQLException, DataSetException {
		_queryClientLdg1(selectedCodeHeads, mode, moreFilter, ErpPubl.codeSort);
	}

	/**
	 * Uses the static calendar as cut-off. Calendar.MONTH counts from 0, so +1 gives the month
	 * number, for example 2 becomes 3.
	 */
	public static void queryLdgForYW(String moreFilter, String mode)
			throws SQLException, DataSetException {
		Calendar endDate = Utilities.getStaticCalendars(null);
		queryLdgForYW(endDate.get(Calendar.YEAR),
				endDate.get(Calendar.MONTH) + 1, endDate, moreFilter, mode);
	}

	/**
	 * Skips the dialog and forces the settings: the given cut-off, no day bounds, only the first
	 * currency shown and only positive balances kept. Every code filter is empty.
	 */
	public static void queryLdgForYW(int year, int month, Calendar endDate,
			String moreFilter, String mode) throws SQLException, DataSetException {
		String[] code = new String[ErpPubl.code.length];
		ErpPubl.ymd[0] = year;
		ErpPubl.ymd[1] = month;
		ErpPubl.csDate = endDate;
		ErpPubl.outDay1 = ErpPubl.outDay2 = null;
		ErpPubl.iCurVal = 1;
		ErpPubl.csBlcCon = 1;
		ErpClientLdgTable comp = new ErpClientLdgTable(code, ErpPubl
				.getCheckHeadsC(), moreFilter);
		DataWindow dataWindow = new DataWindow();
		dataWindow.addDataSet(comp.detailDataSetView);
		dataWindow.addDataSet(comp.indexDataSet);
		dataWindow.addDataSet(comp.detailDataSet);
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				new ScrollBarPanel(comp, 3),
				new ScrollBarPanel(comp.ldgTable, 3));

		splitPane.setUI(new NoKeyActionsSplitPaneUI());
		splitPane.setDividerSize(4);
		splitPane.setDividerLocation(215);
		dataWindow.createSqlInternalFrame(mode + "[" + ErpPubl.ymd[0] + "年"
				+ ErpPubl.ymd[1] + "月]", splitPane, new JComponent[] {
				comp, comp.ldgTable }, comp);
	}

	/**
	 * Opens the query window with ErpPubl.code as filters. It applies the same 'g' attribute
	 * expansion as createClientLdgPane, which replaces the codeHeads argument with the expanded
	 * codeSort.
	 */
	public static void _queryClientLdg1(String selectedCodeHeads, String mode,
			String moreFilter, String codeHeads) throws SQLException,
			DataSetException {
		String[] code = ErpPubl.code;
		if (((ErpConfig.getOtherOption0() & 8) != 0)
				&& (selectedCodeHeads.indexOf('g') >= 0)) {
			code = new String[ErpPubl.code.length + ErpGCodeDialogPanel.attrCount];
			System.arraycopy(ErpPubl.code, 0, code, 0, ErpPubl.code.length);
			String newCodeHeads = "";
			char c;
			for (int i = 0; i < ErpPubl.codeSort.length(); i++) {
				c = ErpPubl.codeSort.charAt(i);
				newCodeHeads += c;
				if (c != 'g') {
					continue;
				}
				for (int j = 0; j < ErpGCodeDialogPanel.attrCount; j++) {
					newCodeHeads += (j + 1);
				}
			}
			codeHeads = newCodeHeads;
			if (ErpGCodeDialogPanel.isGCodeFilterValid(code[6])) {
				System.arraycopy(ErpGCodeDialogPanel.attrCode, 0, code, ErpPubl.code.length,
						ErpGCodeDialogPanel.attrCount);
			}
		}
		ErpClientLdgTable comp = new ErpClientLdgTable(code, codeHeads, moreFilter);
		DataWindow dataWindow = new DataWindow();
		dataWindow.addDataSet(comp.detailDataSetView);
		dataWindow.addDataSet(comp.indexDataSet);
		dataWindow.addDataSet(comp.detailDataSet);
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				new ScrollBarPanel(comp, 3),
				new ScrollBarPanel(comp.ldgTable, 3));

		splitPane.setUI(new NoKeyActionsSplitPaneUI());
		splitPane.setDividerSize(4);
		splitPane.setDividerLocation(215);
		dataWindow.createSqlInternalFrame(mode + "[" + ErpPubl.ymd[0] + "年"
				+ ErpPubl.ymd[1] + "月]", splitPane, new JComponent[] {
				comp, comp.ldgTable }, comp);
	}
}
