/*
 * Builds a grid of account balances from ivoucher rows joined to acode, keyed by the check fields
 * that appear in codeSort, with optional overdue, not-overdue and age-range splits as of an end
 * date. The constructor loads the age ranges and calls initBlcDataSet, which runs one grouped SQL
 * query and passes each row to dealData. dealData merges consecutive rows with equal check codes
 * and hands the result to doTotal, which adds it into blcDataSet and the running totals in
 * totalValue. filterDataSet, a total row and initTable then finish the grid. Query parameters
 * travel through static fields of ErpPubl, which clientQuery and the viewdetail action overwrite
 * before a dialog and restore only in some outcomes.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.ParameterRow;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import melrarix.awt.GraphData;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpClientQuery extends GridTable {
	/**
	 * Check heads read from ErpPubl when the query is built, and passed on to the ledger query
	 * that the viewdetail action opens.
	 */
	String oldCheckFlds;

	String grpCaption;

	/**
	 * Day difference found by the last isOutDate call, or null when that call found none or found
	 * zero; doTotal writes it to the nday column.
	 */
	Integer nDay = null;

	/**
	 * curVal is a currency mask (1 rmb, 2 fcy, 4 usd columns) and blcCon a sign mask (1 keep
	 * positive, 2 keep negative, 4 keep zero balances), as initTable and doTotal read them.
	 */
	int year, month, curVal, blcCon;

	Calendar endDate, theDate;

	String outDay1, outDay2;

	/**
	 * checkFlds holds one character per check field: a lowercase letter maps to "<letter>code" and
	 * any other character to "gattr<char>". codeSort names the fields that become key columns of
	 * blcDataSet.
	 */
	String checkFlds,codeSort;

	int codeCheck;

	/**
	 * Code level per letter, indexed by the letter minus 'a'; a positive level makes doTotal cut
	 * that code to a prefix length.
	 */
	int[] codeLevl;

	/**
	 * Filter patterns, indexed by the letter minus 'a' for letters and by 26 plus the character
	 * minus '1' for other fields; null, empty or "%" adds no condition.
	 */
	String[] codeFilter;

	/**
	 * Key column names of blcDataSet, in checkFlds order. codeLen holds the prefix length for the
	 * same position, or 0 to keep the whole value.
	 */
	String[] sort;

	int[] codeLen;

	/**
	 * Result rows: one total row with sortid 1 and one row per distinct key with sortid 2.
	 */
	TableDataSet blcDataSet;

	/**
	 * Scratch Variant shared by every read and write in this class; its value holds only until the
	 * next getVariant call.
	 */
	private Variant variant = new Variant();

	private BigDecimal zeroBigDecimal = new BigDecimal(0D);

	/**
	 * Stays true only when every check field is in codeSort, so each result row stands for one
	 * full code combination and the per-row dates (odate, rdate, nday) are kept.
	 */
	boolean bAllChecked = true;

	DataSet acodeDataSet;

	/**
	 * One-entry cache for findDC: the last acode looked up and its dc.
	 */
	String oldACode = "";

	int oldDC = 1;

	/**
	 * Rows of id, dayfrom, dayto and caption from carange, ordered by id. An extra bucket at index
	 * aAgeRange.length holds amounts that fit no range.
	 */
	Object[][] aAgeRange;

	/**
	 * Running totals for the total row, three currencies per slot. Slots 0-2 hold the balance, 3-5
	 * overdue and 6-8 not overdue, followed by (length+1) age buckets for all, overdue and
	 * not-overdue amounts in turn.
	 */
	BigDecimal[] totalValue;

	//column mask: 1 balance, 2 overdue, 4 not overdue, 8 age ranges
	int dispOption = 15;

	/**
	 * Names and captions of the rN age columns, used as the groups of the age graph; both stay
	 * null when no end date is set.
	 */
	String[] graphColumnName = null;

	String[] graphColumnCap = null;

	/**
	 * 1 asks the user which drill-down to open. 0, set on queries opened from a drill-down, goes
	 * straight to the ledger query.
	 */
	public int queryMode = 1;

	/**
	 * Copies the parameters, applies defaults, loads the age ranges and builds the whole result in
	 * one pass. On any failure the stack trace is printed and the grid stays partly built.
	 * Example: a _curVal of 8 masks to 0 and becomes 1, so only rmb columns show.
	 */
	public ErpClientQuery(int _year, int _month, int _curVal, int _blcCon,
			Calendar _endDate, String _outDay1, String _outDay2,
			String _checkFlds, String _codeSort,
			int _codeCheck, int[] _codeLevl, String[] _codeFilter,
			String _ageGrpCaption, int _dispOption) {
		setAcceptActionCommands(new String[] { "viewdetail" });
		// The age graph needs age columns, which exist only with an end date and bit 8 of the
		// display mask.
		if (_endDate != null && (_dispOption & 8) != 0) {
			addPopupMenuItem("帐龄图形", "dispAgeGraph");
		}
		setRwFlags(1, true);
		// The helper counts from the check fields how many leading columns to pin; any count above
		// three is clamped to three.
		int nLeftFixedColumns = ErpClientBalanceTable
				.getLeftFixedColumns(_checkFlds);
		//max 3 fixed columns
		setLeftFixedColumns(nLeftFixedColumns <= 3 ? nLeftFixedColumns : 3);
		theDate = Calendar.getInstance();
		dispOption = _dispOption;
		year = _year;
		month = _month;
		curVal = _curVal & 7;
		if (curVal == 0)
			curVal = 1;
		blcCon = _blcCon;
		if (blcCon == 0)
			blcCon = 1;
		endDate = _endDate;
		//overdue day range
		outDay1 = _outDay1;
		outDay2 = _outDay2;
		// With an end date but no day range, isOutDate counts only differences of at least one day
		// as overdue.
		if (endDate != null && outDay1 == null && outDay2 == null) {
			outDay1 = "1";
		}
		checkFlds = _checkFlds;
		codeCheck = _codeCheck;
		codeSort = _codeSort;
		if (codeSort == null) {
			codeSort = "";
		}
		grpCaption = _ageGrpCaption;
		// The arrays are copied, so later writes to the ErpPubl arrays passed in leave this query
		// unchanged.
		if (_codeLevl != null) {
			codeLevl = new int[_codeLevl.length];
			System.arraycopy(_codeLevl, 0, codeLevl, 0, _codeLevl.length);
		}
		if (_codeFilter != null) {
			codeFilter = new String[_codeFilter.length];
			System.arraycopy(_codeFilter, 0, codeFilter, 0,
					_codeFilter.length);
		}
		try {
			oldCheckFlds = ErpPubl.getCheckHeadsC();
			acodeDataSet = ErpPubl.getSharedTblDataSet('a');
			String sql = "select id,dayfrom,dayto,caption from carange where grp=0";
			// Single quotes in the caption are doubled before the caption is embedded in the SQL
			// literal.
			if (_ageGrpCaption != null && _ageGrpCaption.trim().length() > 0)
				sql += " and grpcaption='" + _ageGrpCaption.replace("'", "''") + "'";
			sql += " order by id";
			//age ranges
			aAgeRange = JDBC.sqlSelect3(sql);
			//totals: balances, overdue, not overdue, then age ranges for each
			totalValue = new BigDecimal[(3 + (aAgeRange.length + 1) * 3) * 3];
			// Must run after aAgeRange and totalValue are set, because it adds the age columns and
			// fills the totals.
			initBlcDataSet();
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Opens a window that shows the current row's age-range amounts as a table and two bar charts.
	 * The selected column decides whether plain, overdue or not-overdue amounts are shown.
	 */
	void dispAgeGraph() throws DataSetException {
		// No window opens when there are no age columns, no end date, bit 8 of the display mask is
		// off, or the grid is empty.
		if (graphColumnName == null || endDate == null
				|| (dispOption & 8) == 0 || dataSet.getRowCount() == 0)
			return;
		TableDataSet groupDataSet = new TableDataSet();
		groupDataSet.addColumn("code", Variant.STRING);
		groupDataSet.addColumn("value", Variant.BIGDECIMAL);
		groupDataSet.open();
		double[][] d = new double[graphColumnName.length][1];
		String prefix = "";
		// A selected out_ column switches to the _rN columns and a nout_ column to the __rN
		// columns; any other selection uses rN.
		TableColumn cc = getSelectedColumn();
		if (cc != null) {
			if (cc.cellId.startsWith("out_")) {
				prefix = "_";
			} else if (cc.cellId.startsWith("nout_")) {
				prefix = "__";
			}
		}
		for (int i = 0; i < graphColumnName.length; i++) {
			groupDataSet.insertRow(false);
			groupDataSet.setString("code", graphColumnCap[i]);
			// Values come from the grid's current row, which may be the total row.
			BigDecimal b = dataSet.getBigDecimal(prefix + graphColumnName[i]);
			d[i][0] = b.doubleValue();
			groupDataSet.setBigDecimal("value", b);
			groupDataSet.post();
		}
		try {
			groupDataSet.first();
		} catch (Exception e) {
			//no rows
		}
		GridTable gr = new GridTable();
		gr.setRwFlags(1, true);
		gr.addColumn("code", "项目");
		cc = new TableColumn("value", "数据");
		cc.setOptions(2, true);
		gr.addColumn(cc);
		gr.setDataSet(groupDataSet);
		gr.initial();
		GraphData gd = new GraphData();
		// The same GraphData yields two components, one created with graph type 1 and one with
		// type 2.
		gd.setGraphType(1);
		gd.setValues(d);
		gd.setGroupId(graphColumnCap);
		gd.setItemId(new String[] { "" });
		JComponent vBar = gd.createChartComponent();
		gd.setGraphType(2);
		JComponent hBar = gd.createChartComponent();
		JPanel jp = new JPanel(new BorderLayout());
		ErpdataDataWindow dw = new ErpdataDataWindow();
		dw.addDataSet(groupDataSet);
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane
				.addTab("数据", new ScrollBarPanel(gr, 3));
		tabbedPane.addTab("直方图", vBar);
		tabbedPane.addTab("997C56FE", hBar);
		jp.add(tabbedPane);
		// The window title follows the prefix chosen above.
		dw.createSqlInternalFrame(prefix.equals("") ? "帐龄图形分析"
				: prefix.equals("_") ? "逾期帐龄图形分析" : "未逾期帐龄图形分析", jp,
				new JComponent[] { gr });
	}

	/**
	 * view detail
	 */
	public void actionPerformed(ActionEvent a) {
		super.actionPerformed(a);
		// viewdetail copies this query's parameters into ErpPubl, narrows the code filters to the
		// current row, then opens either a new query or the ledger; dispAgeGraph opens the graph.
		if (a.getActionCommand().equals("viewdetail")) {
			int option = 0;
			Hashtable oldParam = new Hashtable();
			try {
				// Each ErpPubl value is saved in oldParam before it is overwritten. Optional
				// values that are null are not stored, so restoring them yields null.
				oldParam.put("year", new Integer(ErpPubl.ymd[0]));
				ErpPubl.ymd[0] = year;
				oldParam.put("month", new Integer(ErpPubl.ymd[1]));
				ErpPubl.ymd[1] = month;
				oldParam.put("curVal", new Integer(ErpPubl.iCurVal));
				ErpPubl.iCurVal = curVal;
				oldParam.put("blcCon", new Integer(ErpPubl.csBlcCon));
				ErpPubl.csBlcCon = blcCon;
				if (ErpPubl.csDate != null)
					oldParam.put("endDate", ErpPubl.csDate);
				ErpPubl.csDate = endDate;
				if (ErpPubl.outDay1 != null)
					oldParam.put("outDay1", ErpPubl.outDay1);
				ErpPubl.outDay1 = outDay1;
				if (ErpPubl.outDay2 != null)
					oldParam.put("outDay2", ErpPubl.outDay2);
				ErpPubl.outDay2 = outDay2;
				if (ErpPubl.codeSort != null) {
					oldParam.put("codeSort", ErpPubl.codeSort);
				}
				ErpPubl.codeSort = codeSort;
				oldParam.put("codeCheck", new Integer(ErpPubl.codeCheck));
				ErpPubl.codeCheck = codeCheck;
				// When the sort codes contain no 'a', bit 1 of codeCheck is cleared.
				if(codeSort.indexOf('a')<0)
				    ErpPubl.codeCheck &=~1;
				// Levels and filters are copied into the existing ErpPubl arrays, which must be at
				// least as long as this query's arrays.
				if (codeLevl != null && ErpPubl.codeLevl != null) {
					int[] levl = new int[ErpPubl.codeLevl.length];
					System.arraycopy(ErpPubl.codeLevl, 0, levl, 0,
							ErpPubl.codeLevl.length);
					oldParam.put("codeLevl", levl);
					System.arraycopy(codeLevl, 0, ErpPubl.codeLevl, 0,
							codeLevl.length);
				}
				if (codeFilter != null && ErpPubl.code != null) {
					String[] flt = new String[ErpPubl.code.length];
					System.arraycopy(ErpPubl.code, 0, flt, 0,
							ErpPubl.code.length);
					oldParam.put("codeFilter", flt);
					System.arraycopy(codeFilter, 0, ErpPubl.code, 0,
							codeFilter.length);
					// For a detail row, each sorted letter's filter becomes that row's code, and a
					// code that contains the total marker becomes "%". The total row (sortid 1)
					// keeps this query's filters.
					if(dataSet.getInt("sortid")!=1) {
						for(int i=0;i<codeSort.length();i++) {
							char ch=codeSort.charAt(i);
							if(ch>='a' && ch<='z') {
								try {
									// A letter with no column in the grid keeps the filter copied
									// above.
									ErpPubl.code[ch-'a']=dataSet.getString("" + ch + "code");
								}catch(Exception e) {
									//nocode
								}
								if(ErpPubl.code[ch-'a'] != null && ErpPubl.code[ch-'a'].indexOf("-合计-")>=0) {
									ErpPubl.code[ch-'a']="%";
								}
							}
						}						
					}
				}
				if (ErpPubl.ageGrpCaptionC != null) {
					oldParam.put("grpCaption", ErpPubl.ageGrpCaptionC);
				}
				ErpPubl.ageGrpCaptionC = grpCaption;
				// In queryMode 0 option is 1, so the ledger opens without a dialog. Otherwise the
				// dialog result selects 0 (new query), 1 (ledger) or a value above 1.
				option = (queryMode == 0) ? 1
						: ErpDialogPanel.askClientQuery(checkFlds,
								"往来综合查询", null, 1);
				// The selected column decides which amount the drill-down shows: 1 balance, 2
				// overdue, 4 not overdue. Without a selection it stays 1.
				TableColumn cc = getSelectedColumn();
				//1 balance, 2 overdue, 4 not overdue
				byte bOutDate = 1;
				if (cc != null) {
					String name = cc.cellId;
					if (name.startsWith("out_")) {
						bOutDate = 2;
					} else if (name.startsWith("nout_")) {
						bOutDate = 4;
					} else if (name.endsWith("balance")) {
						bOutDate = 1;
					}
				}
				if (option == 0) {
					// bOutDate becomes the new query's display mask, so it shows one amount group
					// and no age columns. queryMode 0 makes that query's own drill-down open the
					// ledger directly.
					ErpClientQuery clientQuery = new ErpClientQuery(
							ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.iCurVal,
							ErpPubl.csBlcCon, ErpPubl.csDate, ErpPubl.outDay1,
							ErpPubl.outDay2, checkFlds, ErpPubl.codeSort,
							ErpPubl.codeCheck, ErpPubl.codeLevl,
							ErpPubl.code, ErpPubl.ageGrpCaptionC, bOutDate);
					clientQuery.queryMode = 0;
					ErpdataDataWindow dw = new ErpdataDataWindow();
					dw.addDataSet(clientQuery.blcDataSet);
					dw.createSqlInternalFrame("往来综合查询[" + clientQuery.year + "年"
							+ clientQuery.month + "月]", new ScrollBarPanel(
							clientQuery, 3),
							new JComponent[] { clientQuery }, clientQuery);
					return;
				} else if (option == 1) {
					// A balance column drops the end date. A not-overdue column clears the lower
					// day bound and sets the upper bound to -1.
					if ((bOutDate & 1) != 0) {
						ErpPubl.csDate = null;
					} else if ((bOutDate & 4) != 0) {
						ErpPubl.outDay1 = null;
						ErpPubl.outDay2 = "-1";
					}
					ErpClientLdgTable._queryClientLdg1(checkFlds, "往来帐查询",
							null, oldCheckFlds);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			} finally {//restore current params
				// Only results above 1 restore the saved values. After options 0 and 1, or an
				// exception before the dialog, ErpPubl keeps this query's parameters.
				if (option > 1) {
					ErpPubl.ymd[0] = ((Integer) oldParam.get("year"))
							.intValue();
					ErpPubl.ymd[1] = ((Integer) oldParam.get("month"))
							.intValue();
					ErpPubl.iCurVal = ((Integer) oldParam.get("curVal"))
							.intValue();
					ErpPubl.csBlcCon = ((Integer) oldParam.get("blcCon"))
							.intValue();
					ErpPubl.csDate = (Calendar) oldParam.get("endDate");
					ErpPubl.outDay1 = (String) oldParam.get("outDay1");
					ErpPubl.outDay2 = (String) oldParam.get("outDay2");
					ErpPubl.codeSort = (String) oldParam.get("codeSort");
					ErpPubl.codeCheck = ((Integer) oldParam.get("codeCheck"))
							.intValue();
					ErpPubl.ageGrpCaptionC = (String) oldParam
							.get("grpCaption");
					ErpPubl.codeLevl = (int[]) oldParam.get("codeLevl");
					ErpPubl.code = (String[]) oldParam.get("codeFilter");
				}
			}
		} else if (a.getActionCommand().equals("dispAgeGraph")) {
			try {
				dispAgeGraph();
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
	}

	/**
	 * Returns the dc of an acode from the shared acode dataset, or 1 when the code is not found.
	 * Two calls in a row with the same code seek only once, because the cached value is reused.
	 */
	int findDC(String code) throws DataSetException {
		if (oldACode.equals(code))
			return oldDC;
		oldACode = code;
		oldDC = 1;
		if (Utilities.seekDataSet(acodeDataSet, code)) {
			acodeDataSet.getVariant("dc", variant);
			oldDC = variant.getAsInt();
		}
		return oldDC;
	}

	/**
	 * Builds blcDataSet's columns and the grouped SQL, and reads every result row through dealData
	 * and doTotal. It then adds the total row and sets up the grid through initTable.
	 */
	void initBlcDataSet() throws DataSetException, SQLException {
		String sql = "select ";
		String select = "property,dc,vdc";
		String where = "";
		String groupBy = "";
		// sort and codeLen get one slot per codeSort character; sortIndex counts the slots filled
		// by check fields.
		sort = new String[codeSort.length()];
		codeLen = new int[codeSort.length()];
		ParameterRow curRow = new ParameterRow();
		ParameterRow balanceRow = new ParameterRow();
		blcDataSet = new TableDataSet();
		blcDataSet.addColumn("sortid", Variant.INT);
		int sortIndex = 0;
		int i;
		// For each check field: add it to curRow, add it as a key column when it is in codeSort,
		// and add it to the SELECT, GROUP BY and filter parts.
		for (i = 0; i < checkFlds.length(); i++) {
			char ch = checkFlds.charAt(i);
			String name;
			if (ch >= 'a' && ch <= 'z') {
				name = ch + "code";
			} else {
				name = "gattr" + ch;
			}
			Column col = new Column(name, null, Variant.STRING);
			curRow.addColumn(col);
			// A field outside codeSort is summed over rather than shown, which clears bAllChecked.
			if (codeSort.indexOf(ch) >= 0) {
				if (ch >= 'a' && ch <= 'z' && codeLevl[ch - 'a'] > 0) {
					codeLen[sortIndex] = ErpPubl.getLevlLen(ch + "code", codeLevl[ch - 'a'],"<=");
				}
				sort[sortIndex++] = name;
				blcDataSet.addColumn(col);
			} else {
				bAllChecked = false;
			}
			String fieldWithTable = "ivoucher." + name;
			if (i != 0) {
				sql += ',';
				groupBy += ',';
			}
			sql += fieldWithTable;
			groupBy += fieldWithTable;
			select += ',' + fieldWithTable;
			// Example: 'c' uses codeFilter[2] and '1' uses codeFilter[26].
			String filter = ch >= 'a' && ch <= 'z' ? codeFilter[ch - 'a']
					: codeFilter[26 + ch - '1'];
			if (filter == null || filter.equals("")) {
				filter = "%";
			}
			if (!filter.equals("%")) {
				// After its quotes are doubled, a filter other than "%" is expanded by
				// Utilities.filterFormat into like conditions joined with " or ".
				filter = Utilities.filterFormat(" or ", fieldWithTable
						+ " like '%0%'", null, filter.replace("'", "''"));
				where += " and (" + filter + ")";
			}
		}
		int lastCheckIndex = i;
		// From here curRow's columns must follow the SELECT list order: property, dc, vdc, three
		// sums, three dates. rdated and nday come after these and are filled later.
		curRow.addColumn("property", Variant.INT);
		curRow.addColumn("dc", Variant.INT);
		blcDataSet.addColumn("dc", Variant.INT);
		curRow.addColumn("vdc", Variant.INT);
		curRow.addColumn("rmbbalance", Variant.BIGDECIMAL);
		blcDataSet.addColumn("rmbbalance", Variant.BIGDECIMAL);
		curRow.addColumn("fcybalance", Variant.BIGDECIMAL);
		blcDataSet.addColumn("fcybalance", Variant.BIGDECIMAL);
		curRow.addColumn("usdbalance", Variant.BIGDECIMAL);
		blcDataSet.addColumn("usdbalance", Variant.BIGDECIMAL);
		Column odateColumn = new Column("odate", null, Variant.TIMESTAMP);
		curRow.addColumn(odateColumn);
		// Per-row dates are only meaningful when each result row is one full code combination.
		if (bAllChecked) {
			blcDataSet.addColumn(odateColumn);
		}
		curRow.addColumn("vdate", Variant.TIMESTAMP);
		odateColumn = new Column("rdate", null, Variant.TIMESTAMP);
		curRow.addColumn(odateColumn);
		if (bAllChecked) {
			blcDataSet.addColumn(odateColumn);
		}
		odateColumn = new Column("rdated",null, Variant.TIMESTAMP);
		curRow.addColumn(odateColumn);
		// With an end date, overdue and not-overdue totals are added, plus rN, fN and uN columns
		// per age bucket with "_" (overdue) and "__" (not overdue) variants. N runs up to
		// aAgeRange.length to cover the extra bucket.
		if (endDate != null) {
			Column ndayColumn = new Column("nday", null, Variant.INT);
			curRow.addColumn(ndayColumn);
			if (bAllChecked) {
				blcDataSet.addColumn(ndayColumn);
			}
			blcDataSet.addColumn("out_rmbbalance", Variant.BIGDECIMAL);
			blcDataSet.addColumn("out_fcybalance", Variant.BIGDECIMAL);
			blcDataSet.addColumn("out_usdbalance", Variant.BIGDECIMAL);
			blcDataSet.addColumn("nout_rmbbalance", Variant.BIGDECIMAL);
			blcDataSet.addColumn("nout_fcybalance", Variant.BIGDECIMAL);
			blcDataSet.addColumn("nout_usdbalance", Variant.BIGDECIMAL);
			Vector grpColumns = new Vector();
			Vector grpCaption = new Vector();
			for (i = 0; i <= aAgeRange.length; i++) {
				blcDataSet.addColumn("r" + i, Variant.BIGDECIMAL);
				blcDataSet.addColumn("_r" + i, Variant.BIGDECIMAL);
				blcDataSet.addColumn("__r" + i, Variant.BIGDECIMAL);
				grpColumns.add("r" + i);
				grpCaption.add(i >= aAgeRange.length ? "其它"
						: aAgeRange[i][3]);
				blcDataSet.addColumn("f" + i, Variant.BIGDECIMAL);
				blcDataSet.addColumn("_f" + i, Variant.BIGDECIMAL);
				blcDataSet.addColumn("__f" + i, Variant.BIGDECIMAL);
				blcDataSet.addColumn("u" + i, Variant.BIGDECIMAL);
				blcDataSet.addColumn("_u" + i, Variant.BIGDECIMAL);
				blcDataSet.addColumn("__u" + i, Variant.BIGDECIMAL);
			}
			if (grpColumns.size() > 0) {
				graphColumnName = new String[grpColumns.size()];
				graphColumnCap = new String[grpColumns.size()];
				grpColumns.toArray(graphColumnName);
				grpCaption.toArray(graphColumnCap);
			}
		}
		// Sorting on the key columns lets doTotal find a row by its codes through seekDataSet.
		if (sort.length > 0) {
			blcDataSet
					.setSort(new SortDescriptor(null, sort, null, true, false,
							null));
		}
		// Option bit 0x20 takes the earliest dates of each group; otherwise the latest are taken.
		if((ErpConfig.getOtherOption() & 0x20)!=0) {
			// Only rows whose acode property mod 16 is at least 8 are summed, for the query year
			// up to and including its month.
			sql += ",property,dc,vdc,sum(rmb),sum(fcy),sum(usd),min(odate),min(vdate),min(rdate) from ivoucher,acode where ivoucher.acode=acode.acode and (" +
			JDBC.sqlModFunction("property", 16) +">=8"+ ") and year=" + year + " and month<="
					+ month;
		} else {
			sql += ",property,dc,vdc,sum(rmb),sum(fcy),sum(usd),max(odate),max(vdate),max(rdate) from ivoucher,acode where ivoucher.acode=acode.acode and (" +
			JDBC.sqlModFunction("property", 16) +">=8"+ ") and year=" + year + " and month<="
					+ month;
		}
		// The user code filter and the current user's bcode patterns narrow the rows further.
		String userWhere = ErpPubl.getUCodeFilterWhere('a', false);
		if (userWhere != null) {//userFilter
			sql += " and " + userWhere;
		}
		if (ErpConfig.curUserBCode != null) {
			String[] alike = { "ivoucher.bcode like '%0%'" };
			String filter = Utilities.filterFormat(" or ", alike[0], null,
					ErpConfig.curUserBCode);
			sql += " and (" + filter + ")";
		}
		if (!where.equals(""))
			sql += where;
		// Ordering by the check fields and then vdc makes rows with equal codes arrive next to
		// each other, which dealData needs in order to merge them.
		sql += "  group by " + select + " order by " + groupBy + ",vdc";
		// the amounts of a new row start at 0, as doTotal adds to them
		Column[] amounts = blcDataSet.getColumns();
		for (int n = 0; n < amounts.length; n++) {
			if (amounts[n].getDataType() == Variant.BIGDECIMAL)
				amounts[n].setDefault("0");
		}
		blcDataSet.open();
		// With no key columns, one row is inserted up front and doTotal adds everything into it,
		// because doTotal neither seeks nor inserts when sort is empty.
		if (sort.length == 0) {
			blcDataSet.insertRow(false);
			blcDataSet.setInt("dc",1);
		}
		if (MainApp.isDebug) {
			Message.out.println(sql);
			Message.out.println(blcDataSet);
		}
		ProgressBar pd = null;
		Statement stmt = null;
		ResultSet rs = null;
		i = 0;
		// balanceRow gets the same columns as curRow; it holds the pending row that dealData is
		// waiting to match.
		Column[] columns = curRow.getColumns();
		for (int n = 0; n < columns.length; n++) {
			balanceRow.addColumn(columns[n]);
		}
		try {
			// The progress bar wraps every 63 rows, since the row count is not read beforehand.
			int N = 63;
			pd = new ProgressBar("往来余额查询", N);
			stmt = JDBC.getDefaultJdbcConnection().createStatement();
			rs = stmt.executeQuery(sql);
			// The trailing columns, rdated and, when endDate is set, nday, are not read from the
			// ResultSet. They are derived in dealData and isOutDate. The loop reads only the
			// leading values, which must equal the SELECT column count.
			String[] colNames = balanceRow.getColumnNames(curRow
					.getColumnCount());
			while (rs.next()) {
				i++;
				pd.setProgressValue(i);
				if (i > N) {
					i = 0;
					pd.setProgressMaxValue(N);
				}
				// Example: with 3 check fields curRow has 13 columns, or 14 with nday. The loop
				// reads 12 values either way, the width of the SELECT list.
				for (int n = 0; n < colNames.length - (endDate != null ? 2 : 1); n++) {
					Tac.setDataSetValue(curRow, colNames[n], rs.getObject(n
							+ 1));
				}
				dealData(curRow, balanceRow, columns);
			}
			// The last pending row has no next row to trigger its total, so it is totaled here.
			if (!balanceRow.getString("acode").equals(""))
				doTotal(balanceRow);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			try {
				pd.dispose();
			} catch (Exception e) {
				//not created or not shown
			}
			try {
				rs.close();
			} catch (Exception e) {
				//not created
			}
			try {
				stmt.close();
			} catch (Exception e) {
				//not created
			}
		}
		// Rows with no amounts in the shown group are dropped before the total row is added, so
		// the total row itself is never filtered.
		filterDataSet();
		// The total row gets sortid 1 and carries the total caption in the last code of codeSort
		// after 'c' is moved to the front. Example: codeSort "ac" becomes "ca", so acode holds the
		// caption.
		if (blcDataSet.getRowCount() > 0) {
			blcDataSet.insertRow(false);
			blcDataSet.setInt("sortid",1);
			if (codeSort != null && codeSort.length() > 0) {
				String s = sortString(codeSort, "c");
				try {
					blcDataSet.setString(s.charAt(s.length() - 1) + "code",
							"-----合计-----");
				} catch (Exception e) {
					//only calculate
				}
			}
			blcDataSet.setInt("dc",1);
			String prefix;
			// Slots 0-2, 3-5 and 6-8 of totalValue fill the plain, out_ and nout_ columns; the try
			// blocks skip the columns that do not exist without an end date.
			for (i = 0; i < 3; i++) {
				prefix = i == 0 ? "" : (i == 1 ? "out_" : "nout_");
				try {
					blcDataSet.setBigDecimal(prefix + "rmbbalance",
							totalValue[(i * 3)]);
				} catch (Exception e) {
				}
				try {
					blcDataSet.setBigDecimal(prefix + "fcybalance",
							totalValue[(i * 3 + 1)]);
				} catch (Exception e) {
				}
				try {
					blcDataSet.setBigDecimal(prefix + "usdbalance",
							totalValue[(i * 3 + 2)]);
				} catch (Exception e) {
				}
			}
			// Example with 4 age ranges and bucket 1: r1, f1 and u1 take slots 12-14, _r1 to _u1
			// slots 27-29, and __r1 to __u1 slots 42-44.
			if (endDate != null && (dispOption & 8) != 0) {
				for (i = 0; i <= aAgeRange.length; i++) {
					try {
						blcDataSet.setBigDecimal("r" + i, totalValue[(9 + i
								* 3)]);
					} catch (Exception e) {
					}
					try {
						blcDataSet.setBigDecimal("f" + i, totalValue[(9 + i
								* 3 + 1)]);
					} catch (Exception e) {
					}
					try {
						blcDataSet.setBigDecimal("u" + i, totalValue[(9 + i
								* 3 + 2)]);
					} catch (Exception e) {
					}
					try {
						blcDataSet
								.setBigDecimal(
										"_r" + i,
										totalValue[((3 + (aAgeRange.length + 1) * 1)
												* 3 + i * 3)]);
					} catch (Exception e) {
					}
					try {
						blcDataSet
								.setBigDecimal(
										"_f" + i,
										totalValue[((3 + (aAgeRange.length + 1) * 1)
												* 3 + i * 3 + 1)]);
					} catch (Exception e) {
					}
					try {
						blcDataSet
								.setBigDecimal(
										"_u" + i,
										totalValue[((3 + (aAgeRange.length + 1) * 1)
												* 3 + i * 3 + 2)]);
					} catch (Exception e) {
					}
					try {
						blcDataSet
								.setBigDecimal(
										"__r" + i,
										totalValue[((3 + (aAgeRange.length + 1) * 2)
												* 3 + i * 3)]);
					} catch (Exception e) {
					}
					try {
						blcDataSet
								.setBigDecimal(
										"__f" + i,
										totalValue[((3 + (aAgeRange.length + 1) * 2)
												* 3 + i * 3 + 1)]);
					} catch (Exception e) {
					}
					try {
						blcDataSet
								.setBigDecimal(
										"__u" + i,
										totalValue[((3 + (aAgeRange.length + 1) * 2)
												* 3 + i * 3 + 2)]);
					} catch (Exception e) {
					}
				}
			}
			blcDataSet.post();
		}
		// initTable must come after the rows are built, because it sets the grid's dataset and
		// re-sorts it.
		initTable();
	}

	/**
	 * Returns origCheck reordered: characters of sort found in origCheck come first, in sort's
	 * order, then the remaining characters of origCheck in their own order. A null argument
	 * returns origCheck unchanged. Example: sortString("abc", "c") gives "cab".
	 */
	public static String sortString(String origCheck, String sort) {
		if (origCheck == null || sort == null)
			return origCheck;
		String newCheck = "";
		for (int j = 0; j < sort.length(); j++) {
			char ch = sort.charAt(j);
			if (origCheck.indexOf(ch) >= 0) {
				newCheck += ch;
			}
		}
		for (int j = 0; j < origCheck.length(); j++) {
			char ch = origCheck.charAt(j);
			if (newCheck.indexOf(ch) < 0) {
				newCheck += ch;
			}
		}
		return newCheck;
	}

	/**
	 * Sets blcDataSet as the grid's data and builds its columns in order: code columns, optional
	 * date columns, dc, the amount groups chosen by dispOption and curVal, and the age columns.
	 */
	void initTable() throws SQLException {
		setDataSet(blcDataSet);
		Hashtable fieldsMap = new Hashtable();
		// bfield rows whose fieldname matches the LIKE pattern '_code' supply the caption, flags
		// and code length for the code columns.
		Object[][] unionObjs = JDBC
				.sqlSelect3("select fieldname,dispname,flags,codelen from bfield where fieldname like '_code'");
		if (unionObjs != null) {
			for (int i = 0; i < unionObjs.length; i++) {
				fieldsMap.put(unionObjs[i][0], unionObjs[i]);
			}
		}
		String str = sortString(checkFlds, "c");
		for (int j = 0; j < str.length(); j++) {
			char lch = str.charAt(j);
			// Only letter fields in codeSort get a column, with ccode first; gattr fields get
			// none.
			if (codeSort.indexOf(lch) < 0 || lch < 'a' || lch > 'z')
				continue;
			String code = lch >= 'a' && lch <= 'z' ? lch + "code" : "gattr"
					+ lch;
			TableColumn cc = new TableColumn(code, null);
			cc.setOptions(4194304, true);
			Object[] objs = (Object[]) fieldsMap.get(code);
			if (objs != null) {
				if (objs[1] != null)
					cc.displayCaption = (String) objs[1];
				int flags = objs[2] != null ? ((Number) objs[2]).intValue() : 0;
				int len = objs[3] != null ? ((Number) objs[3]).intValue() : 0;
				ErpPubl.setTableColumnProperty(null, cc, flags, len, false,
						-1);
			}
			addColumn(cc);
		}
		if (bAllChecked) {
			addColumn("odate", "业务发生日期");
			addColumn("rdate", "预收付日期");
			if (endDate != null) {
				addColumn("nday", "逾期天数");
			}
		}
		TableColumn cc = new TableColumn("dc", "借贷");
		cc.setDataType(Variant.STRING);
		cc.setOptions(8, true);
		cc.setDisplayWidth(24);
		// dc values 1 and -1 are shown as the two captions given here.
		cc.createShortStringMap(new short[] { 1, -1 }, new String[] { "借", "贷" });
		addColumn(cc);
		// count is the number of currencies curVal selects; with more than one, each header gets a
		// currency part after the '|'.
		int count = 0;
		for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
			if ((curVal & (1 << i)) != 0)
				count++;
		}
		byte times = (byte) (endDate == null ? 1 : 3);
		String dispName;
		String prefix;
		// There are up to three amount groups: plain, overdue and not overdue. Each shows only
		// when its dispOption bit is set, and the group captions carry a prefix only when all
		// three show.
		for (int j = 0; j < times; j++) {
			if ((j == 0 && (dispOption & 1) == 0)
					|| (j == 1 && (dispOption & 2) == 0)
					|| (j == 2 && (dispOption & 4) == 0)) {
				continue;
			}
			prefix = j == 0 ? "" : (j == 1 ? "out_" : "nout_");
			dispName = j == 0 ? "" : (j == 1 ? "其中逾期" : "其中未逾期");
			if ((dispOption & 7) != 7)
				dispName = "";
			if ((curVal & 1) != 0) {
				cc = new TableColumn(prefix + "rmbbalance", dispName
						+ (count != 1 ?"金额|" + ErpPubl.captionBalanceField[0]
								: "金额"));
				cc.setOptions(2, true);
				addColumn(cc);
			}
			if ((curVal & 2) != 0) {
				cc = new TableColumn(prefix + "fcybalance", dispName
						+ (count != 1 ? "金额|" + ErpPubl.captionBalanceField[1]
									: ErpPubl.captionBalanceField[1] + "金额"));
				cc.setOptions(2, true);
				addColumn(cc);
			}
			if ((curVal & 4) != 0) {
				cc = new TableColumn(prefix + "usdbalance", dispName
						+ (count != 1 ? "金额|" + ErpPubl.captionBalanceField[2]
									: ErpPubl.captionBalanceField[2] + "金额"));
				cc.setOptions(2, true);
				addColumn(cc);
			}
		}
		// Only the plain rN, fN and uN age columns are shown; the _ and __ variants stay in the
		// dataset for the graph.
		if ((dispOption & 8) != 0) {
			for (int i = 0; i <= aAgeRange.length; i++) {
				dispName = i >= aAgeRange.length ? "其它"
						: (String) aAgeRange[i][3];
				if ((curVal & 1) != 0) {
					cc = new TableColumn("r" + i, count != 1 ? (dispName + "|" + ErpPubl.captionBalanceField[0])
							: dispName);
					cc.setOptions(2, true);
					addColumn(cc);
				}
				if ((curVal & 2) != 0) {
					cc = new TableColumn("f" + i, count != 1 ? (dispName + "|" + ErpPubl.captionBalanceField[1])
							: dispName);
					cc.setOptions(2, true);
					addColumn(cc);
				}
				if ((curVal & 4) != 0) {
					cc = new TableColumn("u" + i, count != 1 ? (dispName + "|" + ErpPubl.captionBalanceField[2])
							: dispName);
					cc.setOptions(2, true);
					addColumn(cc);
				}
			}
		}
		initial();
		try {
			// sortid becomes the first sort key, which keeps the total row (1) apart from the
			// detail rows (2).
			if (sort.length > 0) {
				String[] s = new String[sort.length + 1];
				s[0] = "sortid";
				System.arraycopy(sort, 0, s, 1, sort.length);
				blcDataSet.setSort(new SortDescriptor(null, s, null, false,
						false, null));
			}
			blcDataSet.first();
		} catch (Exception e) {
			//no rows
		}
	}

	/**
	 * True when every check field of curRow equals balanceRow's value; the comparison covers all
	 * check fields, not only those in codeSort.
	 */
	boolean isEqualCheckCode(ParameterRow curRow, ParameterRow balanceRow)
			throws DataSetException {
		boolean b = true;
		for (int i = 0; i < checkFlds.length(); i++) {
			char ch = checkFlds.charAt(i);
			String name;
			if (ch >= 'a' && ch <= 'z') {
				name = ch + "code";
			} else {
				name = "gattr" + ch;
			}
			if (!curRow.getString(name).equals(balanceRow.getString(name))) {
				return false;
			}
		}
		return b;
	}

	/**
	 * Normalises one result row and pairs it with the pending row in balanceRow. Sums that arrived
	 * as null become zero, and amounts are negated when dc and vdc differ in sign. An empty
	 * pending row (acode "") takes the current row. A row that matches on all check codes is added
	 * into the pending row, totaled at once and cleared; a mismatch totals the pending row and
	 * replaces it with the current one.
	 */
	void dealData(ParameterRow curRow, ParameterRow balanceRow, Column[] columns)
			throws DataSetException {
		curRow.getVariant("dc", variant);
		int dc = variant.getAsInt();
		curRow.getVariant("vdc", variant);
		int vdc = variant.getAsInt();
		// A missing odate falls back to vdate.
		curRow.getVariant("odate", variant);
		if (variant.isNull()) {
			curRow.getVariant("vdate", variant);
			curRow.setVariant("odate", variant);
		}
		// On the dc side, rdate defaults to odate. On the opposite side, odate is copied to
		// rdated, which isOutDate compares with rdate for zero balances.
		if (dc == vdc) {
			curRow.getVariant("rdate", variant);
			if (variant.isNull()) {
				curRow.getVariant("odate", variant);
				curRow.setVariant("rdate", variant);
			}
		} else {
			curRow.getVariant("odate", variant);
			//rdated field
			curRow.setVariant("rdated", variant);
		}
		String[] balanceName = new String[] { "rmbbalance", "fcybalance",
				"usdbalance" };
		// a currency without amounts sums to null
		for (int k = 0; k < balanceName.length; k++) {
			if (curRow.getBigDecimal(balanceName[k]) == null)
				curRow.setBigDecimal(balanceName[k], zeroBigDecimal);
		}
		// Example: dc 1 and vdc -1 with rmb 100 becomes -100, so adding it to a matching vdc 1 row
		// of 300 leaves 200.
		if (dc * vdc < 0) {
			for (int k = 0; k < balanceName.length; k++) {
				curRow.setBigDecimal(balanceName[k], curRow.getBigDecimal(
						balanceName[k]).negate());
			}
		}
		if (balanceRow.getString("acode").equals("")) {
			for (int k = 0; k < columns.length; k++) {
				String columnName = columns[k].getColumnName();
				curRow.getVariant(columnName, variant);
				balanceRow.setVariant(columnName, variant);
			}
		} else if (isEqualCheckCode(curRow, balanceRow)) {
			for (int k = 0; k < balanceName.length; k++) {
				BigDecimal val = curRow.getBigDecimal(balanceName[k]);
				BigDecimal total = balanceRow.getBigDecimal(balanceName[k]);
				balanceRow.setBigDecimal(balanceName[k], val.add(total));
			}
			// The current row's dates replace the pending ones only on its own side, so the merged
			// row keeps odate and rdate from the dc side and rdated from the other side.
			if (vdc == dc) {
				curRow.getVariant("odate", variant);
				balanceRow.setVariant("odate", variant);
				curRow.getVariant("rdate", variant);
				balanceRow.setVariant("rdate", variant);
			} else {
				curRow.getVariant("rdated", variant);
				balanceRow.setVariant("rdated", variant);
			}
			doTotal(balanceRow);
			// Clearing empties acode, so the next row starts a new pending row; a third row with
			// the same codes is therefore totaled separately.
			balanceRow.clearValues();
			return;
		} else {
			doTotal(balanceRow);
			//copy current row into the pending row
			for (int k = 0; k < columns.length; k++) {
				String columnName = columns[k].getColumnName();
				curRow.getVariant(columnName, variant);
				balanceRow.setVariant(columnName, variant);
			}
		}
	}

	/**
	 * Adds one merged row into blcDataSet and totalValue, after skipping it when blcCon excludes
	 * its sign. With an end date the amount also goes to an overdue or not-overdue column and to
	 * one age bucket.
	 */
	void doTotal(ParameterRow balanceRow) throws DataSetException {
		int index;
		balanceRow.getVariant("property", variant);
		int property = variant.getAsInt();
		// The sign comes from fcybalance when property bit 0x10 is set, else from rmbbalance. It
		// is rounded to two decimals first, so 0.004 counts as zero.
		BigDecimal ss = balanceRow
				.getBigDecimal((property & 0x10) == 0 ? "rmbbalance"
						: "fcybalance");
		int signum = ss.setScale(2, BigDecimal.ROUND_HALF_UP).signum();
		// Example: the default blcCon of 1 keeps only positive balances; blcCon 7 keeps all of
		// them.
		if (((blcCon & 1) == 0 && signum > 0)
				|| ((blcCon & 2) == 0 && signum < 0)
				|| ((blcCon & 4) == 0 && signum == 0)) {
			return;
		}
		// Key values are cut to the code-level length, so codes that share that prefix add into
		// one row.
		String[] value = new String[sort.length];
		for (int i = 0; i < value.length; i++) {
			value[i] = balanceRow.getString(sort[i]);
			if (codeLen[i] > 0 && value[i].length() > codeLen[i]) {
				value[i] = value[i].substring(0, codeLen[i]);
			}
		}
		// A missing key row is inserted with sortid 2, its codes, and the dc from findDC for its
		// acode, or for "" when acode is not a key. When every field is a key, it also gets this
		// row's dates.
		if (sort.length > 0
				&& !Utilities.seekDataSet(blcDataSet, sort, value)) {
			blcDataSet.insertRow(false);
			blcDataSet.setInt("sortid", 2);
			String acode = "";
			for (int i = 0; i < value.length; i++) {
				blcDataSet.setString(sort[i], value[i]);
				if ("acode".equals(sort[i])) {
					acode = value[i];
				}
			}
			blcDataSet.setInt("dc", findDC(acode));
			if (bAllChecked) {
				balanceRow.getVariant("odate", variant);
				blcDataSet.setVariant("odate", variant);
				balanceRow.getVariant("rdate", variant);
				blcDataSet.setVariant("rdate", variant);
			}
		}
		// dc1 is the target row's direction and dc2 this row's; when they differ, this row's
		// amounts are subtracted instead of added.
		blcDataSet.getVariant("dc", variant);
		int dc1 = variant.getAsInt();
		balanceRow.getVariant("dc", variant);
		int dc2 = variant.getAsInt();
		String prefix = null;
		String[] balanceName = new String[] { "rmbbalance", "fcybalance",
				"usdbalance" };
		if (endDate != null) {
			// isOutDate also sets nDay, which is read right after.
			boolean isOverTime = isOutDate(signum, balanceRow);
			prefix = isOverTime ? "out_" : "nout_";
			if (bAllChecked) {
				if (nDay != null) {
					blcDataSet.setInt("nday", nDay.intValue());
				}
			}
			// Example: with 4 ranges, bucket 2 and fcy (i = 1), pos is 9+6+1 = 16, the overdue
			// slot is 24+7 = 31 and the not-overdue slot is 39+7 = 46.
			index = getIndex(aAgeRange, balanceRow);
			for (int i = 0; i < balanceName.length; i++) {
				String name = (i == 0 ? "r" : (i == 1 ? "f" : "u")) + index;
				int pos = 9 + index * 3 + i;
				//sum
				BigDecimal blc = blcDataSet.getBigDecimal(name);
				BigDecimal total = balanceRow.getBigDecimal(balanceName[i]);
				BigDecimal b = (dc2 != dc1 ? blc.add(total.negate()) : blc
						.add(total));
				blcDataSet.setBigDecimal(name, b);
				// A null slot means nothing has been added yet, so the first value is stored
				// directly.
				if (totalValue[pos] == null) {
					totalValue[pos] = dc2 != dc1 ? total.negate() : total;
				} else
					totalValue[pos] = totalValue[pos]
							.add(dc2 != dc1 ? total.negate() : total);
				if (isOverTime) {
					blc = blcDataSet.getBigDecimal("_" + name);
					b = (dc2 != dc1 ? blc.add(total.negate()) : blc.add(total));
					blcDataSet.setBigDecimal("_" + name, b);
					pos = (3 + (aAgeRange.length + 1) * 1) * 3 + index * 3 + i;
					if (totalValue[pos] == null) {
						totalValue[pos] = dc2 != dc1 ? total.negate() : total;
					} else
						totalValue[pos] = totalValue[pos]
								.add(dc2 != dc1 ? total.negate() : total);
				} else {
					blc = blcDataSet.getBigDecimal("__" + name);
					b = (dc2 != dc1 ? blc.add(total.negate()) : blc.add(total));
					blcDataSet.setBigDecimal("__" + name, b);
					pos = (3 + (aAgeRange.length + 1) * 2) * 3 + index * 3 + i;
					if (totalValue[pos] == null) {
						totalValue[pos] = dc2 != dc1 ? total.negate() : total;
					} else
						totalValue[pos] = totalValue[pos]
								.add(dc2 != dc1 ? total.negate() : total);
				}
			}
		}
		for (int i = 0; i < balanceName.length; i++) {
			BigDecimal blc = blcDataSet.getBigDecimal(balanceName[i]);
			BigDecimal total = balanceRow.getBigDecimal(balanceName[i]);
			BigDecimal b = (dc2 != dc1 ? blc.add(total.negate()) : blc.add(total));
			blcDataSet.setBigDecimal(balanceName[i], b);
			if (totalValue[i] == null) {
				totalValue[i] = dc2 != dc1 ? total.negate() : total;
			} else
				totalValue[i] = totalValue[i].add(dc2 != dc1 ? total.negate()
						: total);
			if (prefix != null) {
				blc = blcDataSet.getBigDecimal(prefix + balanceName[i]);
				b = (dc2 != dc1 ? blc.add(total.negate()) : blc.add(total));
				blcDataSet.setBigDecimal(prefix + balanceName[i], b);
				// Overdue totals use slots 3-5 and not-overdue totals slots 6-8.
				index = prefix.startsWith("out_") ? (3 + i) : (6 + i);
				if (totalValue[index] == null) {
					totalValue[index] = dc2 != dc1 ? total.negate() : total;
				} else
					totalValue[index] = totalValue[index]
							.add(dc2 != dc1 ? total.negate() : total);
			}
		}
		blcDataSet.post();
	}

	/**
	 * Decides whether a balance counts as overdue and records the day difference in nDay. Negative
	 * balances always count. Positive ones use the difference between endDate and rdate; zero
	 * balances use the difference between rdated and rdate, or 0 when either date is missing.
	 * Where outDay1 and outDay2 are set, the difference must lie between them, both bounds
	 * inclusive.
	 */
	boolean isOutDate(int signum, ParameterRow balanceRow)
			throws DataSetException {
		nDay = null;
		if (signum < 0) {
			return true;
		} else if (signum > 0) {
			if (endDate == null)
				return true;
			balanceRow.getVariant("rdate", variant);
			// A positive balance without rdate is never overdue.
			if (variant.isNull())
				return false;
			java.sql.Timestamp rdate = variant.getTimestamp();
			theDate.setTime(new java.sql.Date(rdate.getTime()));
			int diff = Utilities.diffDate(endDate, theDate);
			if (diff != 0)
				nDay = new Integer(diff);
			// Example: with outDay1 "1" and no outDay2, a difference of 0 is not overdue and a
			// difference of 5 is.
			if (outDay1 != null && diff < Integer.parseInt(outDay1))
				return false;
			if (outDay2 != null && diff > Integer.parseInt(outDay2))
				return false;
			return true;
		}
		java.sql.Timestamp rdate = null;
		java.sql.Timestamp rdated = null;
		balanceRow.getVariant("rdate", variant);
		if (!variant.isNull())
			rdate = variant.getTimestamp();
		balanceRow.getVariant("rdated", variant);
		if (!variant.isNull())
			rdated = variant.getTimestamp();
		int diff = 0;
		if (rdated != null && rdate != null) {
			Calendar curRdated = Calendar.getInstance();
			curRdated.setTime(new java.sql.Date(rdated.getTime()));
			theDate.setTime(new java.sql.Date(rdate.getTime()));
			diff = Utilities.diffDate(curRdated, theDate);
			if (diff != 0)
				nDay = new Integer(diff);
		}
		if (outDay1 != null && diff < Integer.parseInt(outDay1))
			return false;
		if (outDay2 != null && diff > Integer.parseInt(outDay2))
			return false;
		return true;
	}

	/**
	 * Returns the first age range whose dayfrom..dayto holds the day difference between endDate
	 * and odate; both bounds are inclusive and a null bound reads as 0. No match, or no odate,
	 * gives aCArange.length, the extra bucket. Example: with ranges 0-30 and 31-60, a difference
	 * of 45 goes to 1 and 90 goes to 2.
	 */
	int getIndex(Object[][] aCArange, ParameterRow balanceRow)
			throws DataSetException {
		balanceRow.getVariant("odate", variant);
		if (variant.isNull())
			return aCArange.length;
		java.sql.Timestamp odate = variant.getTimestamp();
		theDate.setTime(new java.sql.Date(odate.getTime()));
		int diff = Utilities.diffDate(endDate, theDate);
		int i = 0;
		for (i = 0; i < aCArange.length; i++) {
			int dayFrom = aCArange[i][1] != null ? ((Number) aCArange[i][1])
					.intValue() : 0;
			int dayTo = aCArange[i][2] != null ? ((Number) aCArange[i][2])
					.intValue() : 0;
			if (diff >= dayFrom && diff <= dayTo)
				break;
		}
		return i;
	}

	/**
	 * Deletes the rows whose selected currencies are all zero in the one amount group on display.
	 */
	void filterDataSet() throws DataSetException {
		//only when the balance column is hidden
		if ((dispOption & 7) == 7 || (dispOption & 1) != 0)
			return;
		// Bit 2 selects the out_ columns; otherwise the nout_ columns are checked.
		String prefix = (dispOption & 2) != 0 ? "out_" : "nout_";
		int size = blcDataSet.getRowCount();
		String[] balanceName = new String[] { "rmbbalance", "fcybalance",
				"usdbalance" };
		BigDecimal b;
		boolean outValue;
		// Walks internal rows 1 to size by position.
		for (int i = 1; i <= size; i++) {
			if (blcDataSet.goToInternalRow(i)) {
				outValue = true;
				for (int k = 0; k < balanceName.length; k++) {
					if ((curVal & (1 << k)) != 0) {
						b = blcDataSet.getBigDecimal(prefix + balanceName[k]);
						if (b.compareTo(zeroBigDecimal) != 0) {
							outValue = false;
							break;
						}
					}
				}
				if (outValue) {
					blcDataSet.deleteRow();
					blcDataSet.post();
				}
			}
		}
	}

	/**
	 * Saves the ErpPubl parameters and sets defaults for the dialog. On acceptance it builds a
	 * query that shows all display groups (15) and opens it in a new window.
	 */
	public static void clientQuery() throws SQLException, DataSetException {
		String checkFlds = ErpPubl.getCheckHeadsC();
		if (checkFlds == null) {
			return;
		}
		boolean isClose = false;
		int oldCodeCheck = 0;
		String[] oldCodeFilter = null;
		String oldOutDay1 = null;
		String oldOutDay2 = null;
		Calendar oldEndDate = null;
		try {
			oldCodeCheck = ErpPubl.codeCheck;
			// Defaults: codeCheck 4, "1%" for the first filter and "%" for the rest, overdue from
			// one day with no upper bound, and today as the end date when none is set.
			ErpPubl.codeCheck = 4;
			oldCodeFilter = new String[ErpPubl.code.length];
			for (int i = 0; i < ErpPubl.code.length; i++) {
				oldCodeFilter[i] = ErpPubl.code[i];
				ErpPubl.code[i] = (i == 0 ? "1%" : "%");
			}
			oldOutDay1 = ErpPubl.outDay1;
			ErpPubl.outDay1 = "1";
			oldOutDay2 = ErpPubl.outDay2;
			ErpPubl.outDay2 = null;
			oldEndDate = ErpPubl.csDate;
			if (ErpPubl.csDate == null)
				ErpPubl.csDate = Calendar.getInstance();
			// A dialog result of 0 means accept.
			isClose = ErpDialogPanel.askClientQuery(checkFlds, "往来综合查询", null, -1) == 0;
			if (!isClose)
				return;
			ErpClientQuery clientQuery = new ErpClientQuery(ErpPubl.ymd[0],
					ErpPubl.ymd[1], ErpPubl.iCurVal, ErpPubl.csBlcCon,
					ErpPubl.csDate, ErpPubl.outDay1, ErpPubl.outDay2,
					checkFlds, ErpPubl.codeSort, ErpPubl.codeCheck,
					ErpPubl.codeLevl, ErpPubl.code, ErpPubl.ageGrpCaptionC,
					15);
			ErpdataDataWindow dw = new ErpdataDataWindow();
			dw.addDataSet(clientQuery.blcDataSet);
			dw.createSqlInternalFrame("往来综合查询[" + clientQuery.year + "年"
					+ clientQuery.month + "月]", new ScrollBarPanel(clientQuery,
					3), new JComponent[] { clientQuery },
					clientQuery);
			return;
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			// After acceptance the dialog's values stay in ErpPubl. Only a cancel, or a failure
			// before acceptance, restores the saved ones.
			if (!isClose) {
				ErpPubl.codeCheck = oldCodeCheck;
				if (oldCodeFilter != null) {
					for (int i = 0; i < oldCodeFilter.length; i++) {
						ErpPubl.code[i] = oldCodeFilter[i];
					}
				}
				ErpPubl.outDay1 = oldOutDay1;
				ErpPubl.outDay2 = oldOutDay2;
				ErpPubl.csDate = oldEndDate;
			}
		}
	}

}
