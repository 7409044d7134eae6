/*
 * Builds a ledger query window: a summary grid of code groups with their balances sits above a
 * detail grid of voucher items in date order, with opening rows, daily and monthly total rows, and
 * cumulative rows. initLdgSql builds three SQL queries and the columns of several in-memory
 * TableDataSets. loadIndexDataSet fills the summary set indexDataSet from settled balances and
 * from earlier voucher items. initDetaliDataSet writes one opening row per group into
 * detailDataSet and starts run on a background thread. run streams the period's items, keeps
 * indexDataSet's running balances and the month and day accumulators in step, and inserts total
 * rows whenever the month or date changes. The static queryLdg overloads ask a dialog, swap the
 * default JDBC connection while they build, and place the balance table and the detail table in a
 * split pane; queryMutiColLdg builds a separate multi-column ledger through prepared statements.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.table.TableStaticCell;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

/**
 * Serves as the detail grid, as the TableCellDataAccess for its computed columns (svno, dc and the
 * code1000 columns), and as the Runnable that loads voucher items in the background.
 */
public class ErpLdgTable extends GridTable implements Runnable, TableCellDataAccess {
	int year;
	int month1;
	int month2;
	/**
	 * Option bits: 8 sets isPrequery, which drops the kept condition on voucher items and takes
	 * the opening month from ErpPubl.getMaxSettledMonth; 0x10 sets isDayLdg, which adds day total
	 * rows.
	 */
	int dlgOption;

	/**
	 * One Statement on the default connection. It runs sql1 and sql2 on the constructing thread,
	 * then sql3 inside run, which closes it when done.
	 */
	Statement stmt;
	/**
	 * sql1 sums balance rows up to the last settled month. sql2 stays null unless months lie
	 * between that month and month1, and then sums the voucher items of those months. sql3 lists
	 * the items of month1..month2.
	 */
	String sql1 = null;
	String sql2 = null;
	String sql3 = null;
	/**
	 * One summary row per combination of sort codes, after any shortening by getCode, kept sorted
	 * by sortColumn. Holds debit, credit and balance per selected amount field, _bq period totals
	 * when month1 > 1, and the group's dc; run keeps these as running totals.
	 */
	TableDataSet indexDataSet;
	/**
	 * Rows of the detail grid: opening rows, voucher items carrying their group's balance after
	 * the item, and total rows. Every row that is not a voucher item has color 1.
	 */
	TableDataSet detailDataSet;
	/**
	 * Per-group debit and credit of the month being read. Emptied after each month's total rows
	 * are written.
	 */
	TableDataSet monthTotalDataSet;
	/**
	 * Same as monthTotalDataSet but for the current date; created only for a day ledger.
	 */
	TableDataSet dayTotalDataSet;
	DataSetView indexDataSetView;
	DataSetView detailDataSetView;
	DataSet acodeDataSet;
	/**
	 * Per sort level, the comma-separated filter split into patterns with '%' turned into '*' and
	 * '_' into '?'. Set only when the filter holds a comma.
	 */
	String[][] codeFilter;
	String[] codeFilters;
	/**
	 * Per sort level, how getCode shortens a code: -1 keeps it whole, a positive value cuts it to
	 * that length, 0 matches it against codeFilter.
	 */
	int[] codeLen;
	String[] sortColumn;
	/**
	 * Last code looked up by seekBlcDataSet; its result is kept in oldBlcSeek. oldMonthCode and
	 * oldMonthSeek do the same for seekMonthTotalDataSet.
	 */
	String[] oldBlcCode;
	String[] oldMonthCode;
	boolean oldBlcSeek = false;
	boolean oldMonthSeek = false;
	/**
	 * One character per sort level: a lowercase letter c means column ccode, any other character d
	 * means gattrd. The order of the characters sets both column order and sort order.
	 */
	String codeSort;
	boolean isPrequery;
	boolean isDayLdg;

	/**
	 * Bit mask over ErpPubl.nameBalanceField; bit i adds debit, credit and balance columns for
	 * field i.
	 */
	int curVal;

	/**
	 * Scratch Variant reused by most methods for single-value reads.
	 */
	private Variant variant   = new Variant();
	private BigDecimal zeroBigDecimal = new BigDecimal(0.);
	String oldACode  = "";
	int oldDC = 1;

	TableDataSet vouFldDataSet;
	/**
	 * Internal row ids in vouFldDataSet of the extra voucher fields listed in qmFields, in that
	 * order.
	 */
	long[] vouExtrFldRow;
	/**
	 * Number of sql3 columns after the amounts that run copies into detailDataSet by position.
	 */
	int nExtraFld = 0;
	QueryDataSet explDataSet;
	/**
	 * Filtered views of explDataSet, one per extra field with a positive id, kept so queryLdg can
	 * register them with the window.
	 */
	Vector explVector;

	JButton detailButton;

	String qmFields;

	public ErpLdgBalanceTable blcTable;
	/**
	 * Set by queryLdg when indexDataSetView was still empty after loading, so the next summary row
	 * posted calls blcTable.refilter once.
	 */
	boolean bRefilter  = false;

	String moreFilter;

	/**
	 * Keys are the sort columns for which ErpPubl.getLevlLen returned a positive length; the
	 * values put here are always empty strings. Shared with blcTable.
	 */
	public Hashtable levlLenHash = new Hashtable();

	private Color redColor = new Color(255, 0, 0);

	/**
	 * codeFilters is indexed a..z at 0..25 and digit levels from 26 on.
	 */
	public ErpLdgTable(TableDataSet vouFldDataSet, int yr, int m1, int m2,
		String codeSort, String[] codeFilters, String qmFields,
		int curVal, int dlgOption, String moreFilter) {
		super();

		setAcceptActionCommands(new String[] {"viewdetail"});

		this.vouFldDataSet = vouFldDataSet;
		year = yr;
		month1 = m1;
		month2 = m2;
		this.codeSort = codeSort;
		this.moreFilter = moreFilter;
		// Copied so that later changes to the caller's array do not reach initLdgSql.
		if (codeFilters != null) {
			int n = codeFilters.length;
			this.codeFilters = new String[n];
			for (int i=0; i<n; ++i) {
				this.codeFilters[i] = codeFilters[i];
			}
		}
		this.qmFields = qmFields;
		this.dlgOption = dlgOption;
		isPrequery = (dlgOption & 8) != 0;
		isDayLdg = (dlgOption & 0x10) != 0;
		this.curVal = curVal;
		// A mask of 0 would select no amount field, so it becomes 1, the first field alone.
		if (this.curVal == 0) {
			this.curVal = 1;
		}

		int sortLen = codeSort.length();
		codeFilter = new String[sortLen][];
		codeLen = new int[sortLen];
		sortColumn = new String[sortLen];
		oldBlcCode = new String[sortLen];
		oldMonthCode = new String[sortLen];
		for (int i=0; i<sortLen; ++i) {
			oldBlcCode[i] = "";
			oldMonthCode[i] = "";
		}
		// initLdgSql must run first because it adds every column and builds the SQL.
		// loadIndexDataSet then fills indexDataSet, initDetaliDataSet writes the opening rows and
		// starts run, and initLdgTable builds grid columns while run may already be adding rows.
		try {
			indexDataSet = new TableDataSet();
			detailDataSet = new TableDataSet();
			monthTotalDataSet = new TableDataSet();
			if (isDayLdg) {
				dayTotalDataSet = new TableDataSet();
			}
			acodeDataSet = ErpPubl.getSharedTblDataSet('a');
			stmt = JDBC.getDefaultJdbcConnection().createStatement();
			initLdgSql();
			loadIndexDataSet();
			initDetaliDataSet();
			initLdgTable();
		} catch (Exception e) {
			// Any failure is only printed, leaving the table as far as it got.
			e.printStackTrace(Message.out);
		}
	}

	public void print() {
		try {
			// The format index is 1 for a detail ledger and 0 for a day ledger. It is passed on,
			// and it also picks the prefix from ErpDialogPanel.hLdgPrtFmt, with '%' appended.
			ErpLdgPrint.SnaLdgParm  parm = ErpLdgPrint.SnaLdgParm.createLdgParm(
				year, month1, month2, dlgOption, (dlgOption & 0x10) == 0 ? 1 : 0,
				ErpDialogPanel.hLdgPrtFmt[(dlgOption & 0x10) == 0 ? 1 : 0] + "%",
				codeSort, codeFilters);

			ErpLdgPrint lp = new ErpLdgPrint(parm);
			// A preview opens only when printLdg reports success.
			if (lp.printLdg()) {
				lp.preview((dlgOption & 0x10) == 0 ? "明细帐" : "日记帐");
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	Connection connection;
		
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		if (e.getActionCommand().equals("viewdetail")) {
			// Saved so the previous default connection is restored in finally, even when
			// showVoucherWindow throws.
			Connection c  = JDBC.getDefaultJdbcConnection();
			try {
				if (connection != null) {
					JDBC.defaultJdbcConnection = connection;
				}
				ErpPubl.showVoucherWindow(year, dataSet);
			} finally {
				JDBC.defaultJdbcConnection = c;
			}
		}
	}

	protected void onRowNavigated(boolean rowValid) {
		super.onRowNavigated(rowValid);
		try {
			// Opening and total rows set no vno, so the button is enabled only on voucher item
			// rows with a positive number.
			dataSet.getVariant("vno", variant);
			int vno = variant.getAsInt();
			if (detailButton == null) {
				// Looked up on the application tool bar once, then reused.
				detailButton = MainFrame.getAppToolBar().findButtonByActionCommand("viewdetail");
			}
			// the tool bar may have no 查看明细 button
			if (detailButton != null)
				detailButton.setEnabled(vno > 0);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	public boolean getTableCellData(DataSet dataSet, int row, TableColumn column, Variant v)
		throws DataSetException {
		// row < 0 means the dataset's current row. Example: vtype 2 and vno 15 show as "2-15";
		// rows without vtype show null.
		if (column.cellId.equals("svno")) {
			if (row < 0) {
				dataSet.getVariant("vtype", variant);
			} else {
				dataSet.getVariant("vtype", row, variant);
			}
			if (variant.isNull()) {
				v.setAssignedNull();
			} else {
				int vtype = variant.getAsInt();
				if (row < 0) {
					dataSet.getVariant("vno", variant);
				} else {
					dataSet.getVariant("vno", row, variant);
				}
				v.setString(vtype + "-" + variant.getAsInt());
			}
		} else if (column.cellId.equals("dc")) {
			// Reads the current row of indexDataSetView, not the detail row, so every detail row
			// shows the side of the selected summary group; 0 or below shows 贷.
			indexDataSetView.getVariant("dc", variant);
			v.setString(variant.getAsInt() <= 0 ? "贷" : "借");
		} else if (column.cellId.endsWith("code1000")) {
			// A cell id such as acode1000 reads detail column acode; the code is blanked on
			// opening and total rows (color > 0).
			String cid = column.cellId.substring(0, 5);
			if (row < 0) {
				dataSet.getVariant("color", variant);
				dataSet.getVariant(cid, v);
			} else {
				dataSet.getVariant("color", row, variant);
				dataSet.getVariant(cid, row, v);
			}
			if (variant.getAsInt() > 0) {
				v.setAssignedNull();
			}
		}
		return true;
	}

	public boolean setTableCellData(DataSet dataSet, TableColumn column, Variant v)
			throws DataSetException {
		// The computed columns keep nothing; writes are accepted and dropped.
		return true;
	}

	protected Color getCellColor(int row, TableColumn column) {
		try {
			// The summary text of opening and total rows is drawn in red.
			if (column.cellId.equals("expl")) {
				if (row < 0) {
					dataSet.getVariant("color", variant);
				} else {
					dataSet.getVariant("color", row, variant);
				}
				if (variant.getAsInt() > 0) {
					return redColor;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		return super.getCellColor(row, column);
	}

	/**
	 * Returns the first row whose first cell equals cid; returns -1 when result is null or has no
	 * such row.
	 */
	int findIndex(Object[][] result, String cid) {
		if (result == null) {
			return -1;
		}
		for (int i=0; i<result.length; ++i) {
			if (cid.equals(result[i][0])) {
				return i;
			}
		}
		return -1;
	}

	Table createBlcTable() throws DataSetException, SQLException {
		// '_code' matches five-character names ending in code, giving a caption and flags for each
		// code column.
		String sql  = "select fieldname,dispname,flags from bfield where fieldname like '_code'";
		Object[][] result = JDBC.sqlSelect3(sql);

		blcTable = new ErpLdgBalanceTable(this, sortColumn);
		blcTable.levlLenHash = levlLenHash;
		
		try {
			// Registering blcTable as a row filter of the detail view lets the summary table
			// decide which detail rows show.
			detailDataSetView.addRowFilterListener(blcTable);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		blcTable.setRwFlags(1, true);
		blcTable.setDataSet(indexDataSetView);
		TableStaticCell sc = null;
		TableColumn tc  = null;
		int x = 0;
		int y = 0;
		int i = 0;
		int j = 0;
		// Lays out caption/column pairs, two per line, skipping gattr levels. The first line is at
		// y 5 with captions at x 10 and 345 and columns at x 75 and 410; each later line sits 25
		// lower.
		for (; j<sortColumn.length; ++j) {
			if (sortColumn[j].startsWith("gattr")) {
				continue;
			}
			if (i % 2 == 0) {
				x = 10;
				y += sc != null  ?  sc.height + 5  :  5;
			}
			sc = new TableStaticCell();
			sc.setDockXY(x, y);
			sc.width = 55;
			sc.height = 20;
			int m = findIndex(result, sortColumn[j]);
			// Falls back to the column name when bfield has no row for it.
			String dn = m >= 0  ?  (String) result[m][1] : sortColumn[j];
			sc.displayCaption = dn;
			sc.setOptions(4, true);
			blcTable.addStaticCell(sc);
			x += sc.width + 10;

			tc = new TableColumn();
			tc.setDockXY(x, y);
			tc.width = 260;
			tc.height = 20;
			tc.setCellId(sortColumn[j], dn);
			int flags = 0;
			if (m >= 0) {
				if (result[m][2] != null) {
					flags = ((Number) result[m][2]).intValue();
				}
				ErpPubl.setTableColumnProperty(null, tc, flags, 0, false, -1);
			}
			blcTable.addColumn(tc);
			x += tc.width + 10;

			++i;
		}
		blcTable.initial();
		return blcTable;
	}

	void initLdgTable() throws DataSetException {
		// detailDataSetView exists only after initDetaliDataSet has run.
		setDataSet(detailDataSetView);
		setRwFlags(1, true);
		TableColumn tc = new TableColumn();
		tc.setCellId("month", "月");
		tc.setDisplayWidth(24);
		addColumn(tc);
		tc = new TableColumn("vtype", "凭证类别");
		tc.setOptions(1, true);
		addColumn(tc);
		tc = new TableColumn("vno", "凭证号");
		tc.setOptions(1, true);
		addColumn(tc);
		tc = new TableColumn();
		tc.setCellId("vdate", "凭证日期");
		tc.setDisplayWidth(88);
		addColumn(tc);
		tc = new TableColumn();
		tc.setCellId("svno", "凭证号");
		tc.setTableCellDataAccess(this);
		tc.setDisplayWidth(64);
		tc.setDataType(16);
		addColumn(tc);
		tc = new TableColumn();
		tc.setCellId("expl", "摘要");
		tc.setDisplayWidth(128);
		addColumn(tc);

		// nfld decides the captions: with several fields each caption carries the field caption
		// after '|'; with one field, rmb gets the bare caption.
		int nfld = 0;
		int i;
		for (i=0; i<ErpPubl.nameBalanceField.length; ++i) {
			if ((curVal & (1 << i)) != 0) {
				++nfld;
			}
		}
		String cid;
		for (i=0; i<ErpPubl.nameBalanceField.length; ++i) {
			if ((curVal & (1 << i)) != 0) {
				cid = ErpPubl.nameBalanceField[i] + "debit";
				String tx  = nfld != 1  ?  ("借方发生额|" + ErpPubl.captionBalanceField[i])
						 :  (ErpPubl.nameBalanceField[i].equals("rmb")  ?  "借方发生额"  :  ("借方" + ErpPubl.captionBalanceField[i]));
				tc = new TableColumn();
				tc.setCellId(cid, tx);
				ErpPubl.setScale(tc, ErpPubl.nameBalanceField[i], ErpPubl.code[0]);
				addColumn(tc);
			}
		}
		for (i=0; i<ErpPubl.nameBalanceField.length; ++i) {
			if ((curVal & (1 << i)) != 0) {
				cid = ErpPubl.nameBalanceField[i] + "credit";
				String tx  = nfld != 1  ?  ("贷方发生额|" + ErpPubl.captionBalanceField[i])
						 :  (ErpPubl.nameBalanceField[i].equals("rmb")  ?  "贷方发生额"  :  ("贷方" + ErpPubl.captionBalanceField[i]));
				tc = new TableColumn();
				tc.setCellId(cid, tx);
				ErpPubl.setScale(tc, ErpPubl.nameBalanceField[i], ErpPubl.code[0]);
				addColumn(tc);
			}
		}
		// Computed from the selected summary row by getTableCellData.
		tc = new TableColumn();
		tc.setCellId("dc", "借贷");
		tc.setTableCellDataAccess(this);
		tc.setDisplayWidth(24);
		tc.setDataType(16);
		tc.setOptions(8, true);
		addColumn(tc);
		for (i=0; i<ErpPubl.nameBalanceField.length; ++i) {
			if ((curVal & (1 << i)) != 0) {
				cid = ErpPubl.nameBalanceField[i] + "balance";
				TableColumn tc1 = new TableColumn();
				tc1.setCellId(cid, nfld != 1  ?  ("余额|" + ErpPubl.captionBalanceField[i])
						:  (ErpPubl.nameBalanceField[i].equals("rmb")  ?  "余额"  :  (ErpPubl.captionBalanceField[i] + "余额")));
				ErpPubl.setScale(tc1, ErpPubl.nameBalanceField[i], ErpPubl.code[0]);
				addColumn(tc1);
			}
		}

		// Extra voucher fields come in qmFields order, matching the detail columns added in
		// initLdgSql.
		if (vouExtrFldRow != null) {
			for (i=0; i<vouExtrFldRow.length; ++i) {
				vouFldDataSet.goToInternalRow(vouExtrFldRow[i]);
				tc = new TableColumn();
				ErpPubl.setScale(tc, vouFldDataSet.getShort("flddecimal"));
				String fn  = vouFldDataSet.getString("fldname");
				short id  = vouFldDataSet.getShort("id");
				// A code field that is also a sort level gets the cell id fn + "1000", so
				// getTableCellData can blank it on non-item rows.
				if (id == 0 && fn.endsWith("code") && fn.length() == 5  &&  codeSort.indexOf(fn.charAt(0)) >= 0) {
					cid = fn + "1000";
					tc.setCellId(cid, vouFldDataSet.getString("dispname"));
					tc.setDataType(16);
				} else {
					tc.setCellId(fn, vouFldDataSet.getString("dispname"));
				}
				vouFldDataSet.getVariant("dispwidth", variant);
				int w = variant.getAsInt();
				if (w > 0) {
					// dispwidth is multiplied by 8 to give the display width.
					tc.setDisplayWidth(w * 8);
				}
				if (id == 0) {
					// qcode is left out of the code-column setup.
					if (fn.endsWith("code") && fn.length() == 5  &&  !fn.equals("qcode")) {
						vouFldDataSet.getVariant("flags", variant);
						int flags = variant.getAsInt();
						ErpPubl.setTableColumnProperty(null, tc, flags, 0, false, -1, fn, fn.charAt(0) + "name");
						if (codeSort.indexOf(fn.charAt(0)) >= 0) {
							tc.setTableCellDataAccess(this);
						}
					}
				} else if (id > 0) {
					// A field with a positive id gets its own view of explDataSet, filtered on
					// expltype = id and sorted like explDataSet.
					DataSetView dsv = new DataSetView();
					explVector.addElement(dsv);
					dsv.setStorageDataSet(explDataSet);
					ErpRowFilter erf = new ErpRowFilter(4, "expltype");
					erf.setEqualValue(id);
					try {
						dsv.addRowFilterListener(erf);
					} catch (Exception e) {
						e.printStackTrace(Message.out);
					}
					dsv.setSort(explDataSet.getSort());
					dsv.open();

					vouFldDataSet.getVariant("flags", variant);
					int flags = variant.getAsInt();
					// Passed with flags | 1 and the explcode and expl columns.
					ErpPubl.setTableColumnProperty(dsv, tc, flags | 1, 0, false, -1,
						"explcode", "expl");
				}
				addColumn(tc);
			}
		}
	}

	/**
	 * Closes the voucher field set when the table is collected; errors are ignored.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		try {
			if (vouFldDataSet != null) {
				vouFldDataSet.close();
			}
		} catch (Exception e) {
        }
	}
	
	void initLdgSql() throws SQLException, DataSetException {
		String s = "";
		String w = "";
		// month and vdate must be the first detail columns, because run copies extra fields by
		// position.
		ErpPubl.addColumns(detailDataSet, new String[] {"month", "vdate"}, new int[] {3, 15});
		char c;
		Column column;
		String sc;
		for (int i=0; i<codeSort.length(); ++i) {
			c = codeSort.charAt(i);
			// Example: codeSort "ag1" gives acode, gcode and gattr1. The same column goes into
			// every dataset, so all of them share sortColumn.
			sc  = (c >= 'a'  &&  c <= 'z')  ?  (c + "code")  :  ("gattr" + c);
			sortColumn[i] = sc;
			column = new Column(sc, null, 16);
			indexDataSet.addColumn(column);
			detailDataSet.addColumn((Column) column.clone());
			monthTotalDataSet.addColumn((Column) column.clone());
			if (dayTotalDataSet != null) {
				dayTotalDataSet.addColumn((Column) column.clone());
			}
			if (i != 0) {
				s += ",";
			}
			s += sc;
			// A letter c reads filter c - 'a'; a digit d reads filter 26 + d - '1'.
			String filter = (c >= 'a'  &&  c <= 'z')  ?  codeFilters[c - 'a']  :  codeFilters[26 + c - '1'];
			if (filter == null  ||  filter.equals("")) {
				filter = "%";
			}
			// The filter, with quotes escaped, is expanded by Utilities.filterFormat into an
			// or-list for the template sc like '%0%'. Conditions for different levels are joined
			// with and.
			if (!filter.equals("%")) {
				String cond = Utilities.filterFormat(" or ", sc + " like '%0%'", null, escapeQuotes(filter));
				if (!w.equals("")) {
					w += " and ";
				}
				w += "(" + cond + ")";
			}
			// gattr levels take their level lengths from gcode.
			int levllen = ErpPubl.getLevlLen(sc.startsWith("gattr")  ?  "gcode"  :  sc, 20, "<=");
			if (levllen > 0) {
				levlLenHash.put(sc, "");
			}
			if (filter.indexOf(',') < 0) {
				// Example: filter 1001 on a column with level lengths gives codeLen 4, so
				// subaccount 100101 rolls up into group 1001; a filter ending in '%' keeps whole
				// codes.
				codeLen[i] = (levllen > 0  &&  !filter.endsWith("%"))  ?  filter.length()  :  -1;
			} else {
				codeLen[i] = 0;
				filter = filter.replace('%', '*').replace('_', '?');
				codeFilter[i] = Utilities.splitString(filter, ',');
				// Without level lengths each pattern gets a trailing '*', so getCode returns whole
				// codes.
				if (levllen <= 0  &&  codeFilter[i] != null) {
					for (int j=0; j<codeFilter[i].length; ++j) {
						codeFilter[i][j] += "*";
					}
				}
			}
		}
		// Filters on codes that are not sort levels still restrict all three queries.
		for (int j=0; j<codeFilters.length; ++j) {
			if (j >= 26) {
				c = (char) (j - 26 + '1');
			} else {
				c = (char) (j + 'a');
			}
			if (codeSort == null  ||  codeSort.indexOf(c) < 0) {
				sc = (c >= 'a'  &&  c <= 'z')  ?  (c + "code")  :  ("gattr" + c);
				String filter = codeFilters[j];
				if (filter == null  ||  filter.equals("")) {
					filter = "%";
				}
				if (!filter.equals("%")) {
					String cond = Utilities.filterFormat(" or ", sc + " like '%0%'", null, escapeQuotes(filter));
					if (!w.equals("")) {
						w += " and ";
					}
					w += "(" + cond + ")";
				}
			}
		}
		// Limits every query to the bcodes allowed for the current user.
		if (ErpConfig.curUserBCode != null) {
			String cond = Utilities.filterFormat(" OR ", "bcode like '%0%'", null, escapeQuotes(ErpConfig.curUserBCode));
			if (!w.equals("")) {
				w += " and ";
			}
			w += "(" + cond + ")";
		}
		indexDataSet.setSort(new SortDescriptor(null, sortColumn, null, true, false, null));

		monthTotalDataSet.setSort(new SortDescriptor(null, sortColumn, null, true, false, null));

		if (dayTotalDataSet != null) {
			dayTotalDataSet.setSort(new SortDescriptor(null, sortColumn, null, true, false, null));
		}
		// Example: month1 5 with last settled month 2 means sql1 reads balances up to month 2,
		// sql2 reads items of months 3 and 4, and sql3 reads items from month 5 on.
		int maxSettledMonth = isPrequery ? ErpPubl.getMaxSettledMonth(year, month1, "<", codeFilters[1]) : month1 - 1;

		sql1 = "select " + s;
		if (maxSettledMonth < month1 - 1) {
			sql2 = "select " + s;
		}
		sql3 = "select month,vdate," + s + ",vtype,vno,ino,expl,vdc";

		ErpPubl.addColumns(detailDataSet, new String[] {"vtype", "vno", "vdc", "expl"},
			new int[] {3, 3, 3, 16});
		for (int i=0; i<ErpPubl.nameBalanceField.length; ++i) {
			if ((curVal & (1 << i)) != 0) {
				sc = ErpPubl.nameBalanceField[i] + "debit";
				sql1 += ",sum(" + sc + ")";
				column = new Column(sc, null, 10);
				indexDataSet.addColumn(column);
				monthTotalDataSet.addColumn((Column) column.clone());
				if (dayTotalDataSet != null) {
					dayTotalDataSet.addColumn((Column) column.clone());
				}
				detailDataSet.addColumn((Column) column.clone());
				// _bq columns exist only when month1 > 1. They sum items from month1 on, while
				// debit and credit also include the earlier months.
				if (month1 > 1) {
					column = new Column(sc + "_bq", null, 10);
					indexDataSet.addColumn(column);
				}
				sc = ErpPubl.nameBalanceField[i] + "credit";
				sql1 += ",sum(" + sc + ")";
				column = new Column(sc, null, 10);
				indexDataSet.addColumn(column);
				monthTotalDataSet.addColumn((Column) column.clone());
				if (dayTotalDataSet != null) {
					dayTotalDataSet.addColumn((Column) column.clone());
				}
				detailDataSet.addColumn((Column) column.clone());
				if (month1 > 1) {
					column = new Column(sc + "_bq", null, 10);
					indexDataSet.addColumn(column);
				}
				sc = ErpPubl.nameBalanceField[i] + "balance";
				// With a settled month, each balance is multiplied by JDBC.sql01Function of month
				// and maxSettledMonth before summing.
				if (maxSettledMonth != 0) {
					sql1 += ",sum(" + sc + "*" + JDBC.sql01Function("month", maxSettledMonth) + ")";
				} else {
					sql1 += ",sum(" + sc + ")";
				}

				column = new Column(sc, null, 10);
				indexDataSet.addColumn(column);
				// Database type 1 gets a backslash operator, the others '/'. For vdc 1 the first
				// expression gives the amount and the second 0; for vdc -1 the reverse, so each
				// item splits into a debit and a credit column.
				if (JDBC.currentDatabaseType == 1) {
					if (sql2 != null) {
						sql2 += ",sum(" + ErpPubl.nameBalanceField[i] + "*((vdc+1)\\2))";
						sql2 += ",sum(" + ErpPubl.nameBalanceField[i] + "*((1-vdc)\\2))";
					}
					sql3 += ",(" + ErpPubl.nameBalanceField[i] + "*((vdc+1)\\2))";
					sql3 += ",(" + ErpPubl.nameBalanceField[i] + "*((1-vdc)\\2))";
				} else {
					if (sql2 != null) {
						sql2 += ",sum(" + ErpPubl.nameBalanceField[i] + "*((vdc+1)/2))";
						sql2 += ",sum(" + ErpPubl.nameBalanceField[i] + "*((vdc-1)/(-2)))";
					}
					sql3 += ",(" + ErpPubl.nameBalanceField[i] + "*((vdc+1)/2))";
					sql3 += ",(" + ErpPubl.nameBalanceField[i] + "*((vdc-1)/(-2)))";
				}
			}
		}

		// qmFields lists internal row ids in vouFldDataSet.
		if (!qmFields.equals("")) {
			String[] fldRows = Utilities.splitString(qmFields, ',');
			vouExtrFldRow = new long[fldRows.length];
			String explType = null;

			boolean bHasGCode = false;
			for (int i=0; i<fldRows.length; ++i) {
				long fldRow = Long.parseLong(fldRows[i]);
				vouExtrFldRow[i] = fldRow;
				vouFldDataSet.goToInternalRow(fldRow);
				String fld = vouFldDataSet.getString("fldname");
				if (fld.equals("gcode")) {
					bHasGCode = true;
				}
				// Code fields that are sort levels are already selected, so only the other fields
				// become extra columns.
				if (fld.length() != 5  ||  !fld.endsWith("code")  ||  codeSort.indexOf(fld.charAt(0)) < 0) {
					++nExtraFld;
					sql3 += "," + fld;
					column = new Column(fld, null, ErpPubl.getColumnType(vouFldDataSet.getShort("fldtype")));
					detailDataSet.addColumn(column);
					short id  = vouFldDataSet.getShort("id");
					if (id > 0) {
						if (explType == null) {
							explType = "expltype=" + id;
						} else {
							explType += " or expltype=" + id;
						}
					}
				}
			}

			// When other option bit 8 is set and gcode is chosen, gattr columns that are not sort
			// levels are added as extra fields as well.
			if ((ErpConfig.getOtherOption0() & 8) != 0  &&  bHasGCode) {
				for (int i=0; i<ErpGCodeDialogPanel.attrCount; ++i) {
					String sf  = Integer.toString(i + 1);
					if (codeSort.indexOf(sf) < 0) {
						sf = "gattr" + sf;
						++nExtraFld;
						sql3 += "," + sf;
						column = new Column(sf, null, 16);
						detailDataSet.addColumn(column);
					}
				}
			}
			if (explType != null) {
				// Loads only the expl rows whose types the extra fields use.
				String sql = "select expltype,explcode,expl from expl where (" + explType + ')';
				explDataSet = new QueryDataSet();
				explDataSet.setResolvable(false);
				explDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null, true, false));
				explDataSet.setSort(new SortDescriptor(null, new String[] {"expltype", "explcode"}, null, true, false, null));
				explDataSet.open();
				explVector = new Vector();
			}
		}

		// Balance columns must follow the extra fields, because run writes extras by position
		// directly after the amount pairs.
		for (int i=0; i<ErpPubl.nameBalanceField.length; ++i) {
			if ((curVal & (1 << i)) != 0) {
				column = new Column(ErpPubl.nameBalanceField[i] + "balance", null, 10);
				detailDataSet.addColumn(column);
			}
		}

		// The group's side, taken from acodeDataSet.
		column = new Column("dc", null, 3);
		indexDataSet.addColumn(column);

		// 1 marks opening and total rows, which are drawn red and whose codes are blanked.
		column = new Column("color", null, 2);
		detailDataSet.addColumn(column);

		column = new Column("id", null, 4);
		detailDataSet.addColumn(column);

		sql1 += " from balance where year=" + year + " and month<=" + maxSettledMonth;
		if (sql2 != null) {
			sql2 += " from ivoucher where year=" + year + " and month<" + month1 + " and month>" + maxSettledMonth;
		}
		if (JDBC.currentDatabaseType == 4) {
			// Database type 4 selects a constant 0 instead of id.
			sql3 += ",0";
		} else {
			sql3 += ",id";
		}
		sql3 += " from ivoucher where year=" + year + " and month<=" + month2 + " and month>=" + month1;
		// Without prequery only voucher items with a nonzero kept value count.
		if (!isPrequery) {
			sql3 += " and (kept is not null) and (kept<>0)";
		}

		if (!w.equals("")) {
			sql1 += " and " + w;
			if (sql2 != null) {
				sql2 += " and " + w;
			}
			sql3 += " and " + w;
		}
		
		if (moreFilter != null  &&  moreFilter.trim().length() > 0) {
			sql1 += " and " + moreFilter;
			if (sql2 != null) {
				sql2 += " and " + moreFilter;
			}
			sql3 += " and " + moreFilter;
		}
		
		sql1 += " group by " + s + " order by " + s;
		if (sql2 != null) {
			sql2 += " group by " + s + " order by " + s;
		}
		// run relies on month then vdate ordering to detect month and day breaks.
		sql3 += " order by month,vdate,vtype,vno," + s + ",ino";
		if (MainApp.isDebug) {
			Message.out.println(sql3);
		}
	}

	/**
	 * Doubles single quotes and backslashes, so O'K becomes O''K; null stays null.
	 */
	private static String escapeQuotes(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i=0; i<value.length(); ++i) {
			char ch = value.charAt(i);
			if (ch == '\'') {
				sb.append("''");
			} else if (ch == '\\') {
				sb.append("\\\\");
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Runs at most once after bRefilter is set.
	 */
	private void refilter() {
		if (bRefilter  &&  blcTable != null) {
			bRefilter = false;
			blcTable.refilter();
		}
	}

	void loadIndexDataSet() throws DataSetException {
		// indexDataSet must be open before rows go in; the view shares its storage and sort and is
		// what the summary table shows.
		indexDataSet.open();
		String[] code = new String[codeLen.length];
		boolean b;
		int dc = 1, demi;
		// Position of acode among the sort levels. The item's own acode gives demi; the group's
		// shortened acode gives dc.
		int aloc = codeSort.indexOf('a');
		indexDataSetView = new DataSetView();
		indexDataSetView.setStorageDataSet(indexDataSet);
		indexDataSetView.setSort(indexDataSet.getSort());
		indexDataSetView.open();
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery(sql1);
			while (rs.next()) {
				demi = 1;
				for (int i=0; i<code.length; ++i) {
					String s  = rs.getString(i + 1);
					if (aloc == i) {
						// demi is 0 when acodeDataSet does not know the account, and then the row
						// is skipped.
						demi = findDC(s);
					}
					code[i] = getCode(s, i);
				}
				if (demi == 0) {
					continue;
				}
				dc = 1;
				// A new group takes its dc from acodeDataSet for its shortened acode, defaulting
				// to 1; an existing group keeps the dc it stored.
				b = Utilities.seekDataSet(indexDataSet, sortColumn, code);
				if (!b) {
					indexDataSet.insertRow(false);
					for (int i=0; i<code.length; ++i) {
						indexDataSet.setString(i, code[i]);
					}
					if (Utilities.seekDataSet(acodeDataSet, "acode", code[aloc])) {
						acodeDataSet.getVariant("dc", variant);
						dc = variant.getAsInt();
					}
					indexDataSet.setShort("dc", (short) dc);
				} else {
					indexDataSet.getVariant("dc", variant);
					dc = variant.getAsInt();
				}
				// After the codes, the result has three columns per selected field (debit, credit,
				// balance), in sql1's order; j is one-based.
				int j  = code.length;
				for (int i=0; i<ErpPubl.nameBalanceField.length; ++i) {
					if ((curVal & (1 << i)) != 0) {
						String s  = ErpPubl.nameBalanceField[i];
						BigDecimal debit = Type.toBigDecimal((Number) rs.getObject(++j));
						BigDecimal credit = Type.toBigDecimal((Number) rs.getObject(++j));
						BigDecimal sal = Type.toBigDecimal((Number) rs.getObject(++j));
						// dc * demi is negative when the account and its group lie on opposite
						// sides, which flips the balance onto the group's side.
						doBlcTotal(s, dc * demi, debit, credit, sal, !b);
					}
				}
				indexDataSet.post();
				refilter();
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			try {
				// rs is null if executeQuery failed; the exception from closing it is swallowed.
				rs.close();
			} catch (Exception e) {
			}
		}

		// A null sql2 means no unsettled months lie before month1.
		if (sql2 == null) {
			return;
		}

		try {
			rs = stmt.executeQuery(sql2);
			while (rs.next()) {
				demi = 1;
				for (int i=0; i<code.length; ++i) {
					String s  = rs.getString(i + 1);
					if (aloc == i) {
						demi = findDC(s);
					}
					code[i] = getCode(s, i);
				}
				if (demi == 0) {
					continue;
				}
				dc = 1;
				b = Utilities.seekDataSet(indexDataSet, sortColumn, code);
				if (!b) {
					indexDataSet.insertRow(false);
					for (int i=0; i<code.length; ++i) {
						indexDataSet.setString(i, code[i]);
					}
					if (Utilities.seekDataSet(acodeDataSet, "acode", code[aloc])) {
						acodeDataSet.getVariant("dc", variant);
						dc = variant.getAsInt();
					}
					indexDataSet.setShort("dc", (short) dc);
				} else {
					indexDataSet.getVariant("dc", variant);
					dc = variant.getAsInt();
				}
				int j  = code.length;
				for (int i=0; i<ErpPubl.nameBalanceField.length; ++i) {
					if ((curVal & (1 << i)) != 0) {
						BigDecimal debit = Type.toBigDecimal((Number) rs.getObject(++j));
						if (debit == null) {
							debit = zeroBigDecimal;
						}
						BigDecimal credit = Type.toBigDecimal((Number) rs.getObject(++j));
						if (credit == null) {
							credit = zeroBigDecimal;
						}
						// Example: debit 100 and credit 30 give 70 for a debit-side account and
						// -70 for a credit-side one; doBlcTotal then flips the sign when dc * demi
						// < 0.
						BigDecimal sal = (demi <= 0)  ?  credit.add(debit.negate())  :  debit.add(credit.negate());
						doBlcTotal(ErpPubl.nameBalanceField[i], dc * demi, debit, credit, sal, !b);
					}
				}
				indexDataSet.post();
				refilter();
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Caches the last account, so consecutive rows of the same account need one lookup. Unknown
	 * accounts give 0.
	 */
	int findDC(String acode) throws DataSetException {
		if (!oldACode.equals(acode)) {
			oldACode = acode;
			if (Utilities.seekDataSet(acodeDataSet, "acode", acode)) {
				acodeDataSet.getVariant("dc", variant);
				oldDC = variant.getAsInt();
			} else {
				oldDC = 0;
			}
		}
		return oldDC;
	}

	/**
	 * On a new row, sets all three values as given, nulls included. On an existing row, adds only
	 * nonzero values, treating a stored null as 0. The balance is negated whenever dcdemi < 0.
	 */
	void doBlcTotal(String fld, int dcdemi, BigDecimal debit, BigDecimal credit, BigDecimal sal, boolean blcInsert)
			throws DataSetException {
		if (blcInsert) {
			indexDataSet.setBigDecimal(fld + "debit", debit);
			indexDataSet.setBigDecimal(fld + "credit", credit);
			if (dcdemi < 0  &&  sal != null) {
				sal = sal.negate();
			}
			indexDataSet.setBigDecimal(fld + "balance", sal);
		} else {
			BigDecimal sd;
			if (debit != null  &&  debit.compareTo(zeroBigDecimal) != 0) {
				sd = indexDataSet.getBigDecimal(fld + "debit");
				if (sd == null) {
					sd = zeroBigDecimal;
				}
				indexDataSet.setBigDecimal(fld + "debit", sd.add(debit));
			}
			if (credit != null &&  credit.compareTo(zeroBigDecimal) != 0) {
				sd = indexDataSet.getBigDecimal(fld + "credit");
				if (sd == null) {
					sd = zeroBigDecimal;
				}
				indexDataSet.setBigDecimal(fld + "credit", sd.add(credit));
			}
			if (sal != null &&  sal.compareTo(zeroBigDecimal) != 0) {
				sd = indexDataSet.getBigDecimal(fld + "balance");
				if (sd == null) {
					sd = zeroBigDecimal;
				}
				if (dcdemi < 0) {
					sal = sal.negate();
				}
				indexDataSet.setBigDecimal(fld + "balance", sd.add(sal));
			}
		}
	}

	/**
	 * Seeks only when the code differs from the last one asked. This assumes indexDataSet's cursor
	 * has not moved since then.
	 */
	boolean seekBlcDataSet(String[] code) throws DataSetException {
		boolean b  = true;
		int i;
		for (i=0; i<code.length; ++i) {
			if (!oldBlcCode[i].equals(code[i])) {
				b = false;
				break;
			}
		}

		if (!b) {
			for (i=0; i<code.length; ++i) {
				oldBlcCode[i] = code[i];
			}
			// The seek leaves indexDataSet on the group's row, which the callers then read and
			// update.
			oldBlcSeek = Utilities.seekDataSet(indexDataSet, sortColumn, code);
		}
		return oldBlcSeek;

	}

	/**
	 * Same caching as seekBlcDataSet; insertMonthTotalRecord clears oldMonthCode after emptying
	 * the set.
	 */
	boolean seekMonthTotalDataSet(String[] code) throws DataSetException {
		boolean b  = true;
		for (int i=0; i<code.length; ++i) {
			if (!oldMonthCode[i].equals(code[i])) {
				b = false;
				break;
			}
		}

		if (!b) {
			for (int i=0; i<code.length; ++i) {
				oldMonthCode[i] = code[i];
			}
			oldMonthSeek = Utilities.seekDataSet(monthTotalDataSet, sortColumn, code);
		}
		return oldMonthSeek;
	}

	/**
	 * Returns the code whole when codeLen is -1 or longer than the code. Example with patterns
	 * {1001, 1002*}: 100101 gives 1001, 100205 stays 100205, and a code matching no pattern stays
	 * whole.
	 */
	String getCode(String code, int index) {
		if (codeLen[index] < 0  ||  codeLen[index] > code.length()) {
			return code;
		}
		int i;
		if (codeLen[index] > 0) {
			return code.substring(0, codeLen[index]);
		} else {
			for (i=0; i<codeFilter[index].length; ++i) {
				if (Utilities.like(code, codeFilter[index][i] + "*")) {
					return codeFilter[index][i].endsWith("*")  ?  code  :  code.substring(0, codeFilter[index][i].length());
				}
			}
			return code;
		}
	}
	
	void initDetaliDataSet() throws DataSetException {
		monthTotalDataSet.open();
		if (dayTotalDataSet != null) {
			dayTotalDataSet.open();
		}
		detailDataSet.open();
		detailDataSetView = new DataSetView();
		detailDataSetView.setStorageDataSet(detailDataSet);
		// One opening row per group, dated month1 - 1, carrying the balances loadIndexDataSet
		// computed.
		for (indexDataSet.first(); indexDataSet.inBounds(); indexDataSet.next()) {
			detailDataSet.insertRow(false);
			detailDataSet.setShort("month", (short) (month1 - 1));
			detailDataSet.setString("expl", month1 != 1 ? "期初余额" : "年初余额");
			detailDataSet.setByte("color", (byte) 1);

			for (int i=0; i<sortColumn.length; ++i) {
				detailDataSet.setString(sortColumn[i], indexDataSet.getString(sortColumn[i]));
			}
			for (int i=0; i<ErpPubl.nameBalanceField.length; ++i) {
				if ((curVal & (1 << i)) != 0) {
					String fi  = ErpPubl.nameBalanceField[i] + "balance";
					detailDataSet.setBigDecimal(fi, indexDataSet.getBigDecimal(fi));
				}
			}
			detailDataSet.post();
		}
		// Returns at once. run keeps writing detailDataSet and indexDataSet while the constructor
		// and queryLdg go on.
		thread = new Thread(this);
		thread.start();
	}

	Thread thread;
	boolean breakThread;

	public void run() {
		breakThread = false;
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery(sql3);
			if (rs != null) {
				int n = codeSort.length();
				String[] code = new String[n];

				String[] realCode = new String[n];
				Timestamp vdate = null;
				Object obj;
				int month = 0;
				boolean first = false;
				int field = 0;
				int aloc = codeSort.indexOf('a');
				// Index of vtype in sql3's result. Example with two sort levels: month 1, vdate 2,
				// codes 3 and 4, vtype 5.
				int baseField  = 2 + code.length + 1;
				int index = 0;
				while (rs.next() && !breakThread) {
					field = 0;
					++field;
					obj = rs.getObject(field);
					int m = ((Number) obj).intValue();
					++field;
					obj = rs.getObject(field);
					Timestamp midVdate = (Timestamp) obj;
					int i;
					for (i=0; i<code.length; ++i) {
						++field;
						realCode[i] = rs.getString(field);
						code[i] = getCode(realCode[i], i);
					}
					// Items whose own account is unknown are skipped, as in loadIndexDataSet.
					if (findDC(realCode[aloc]) == 0) {
						continue;
					}
					++index;
					if (!first) {
						first = true;
						if (isDayLdg) {
							vdate = midVdate;
						}
						month = m;
					}else {
						// When the date changes, the previous day's totals are written before any
						// month totals, so a month's last day row comes before its month rows.
						if (isDayLdg  &&  !ErpPubl.equalTimeStamp(vdate, midVdate)) {
							synchronized (detailDataSet) {
								insertDayTotalRecord(month, vdate);
								vdate = midVdate;
							}
						}
						if (month != m) {
							synchronized (detailDataSet) {
								insertMonthTotalRecord(month);
								month = m;
							}
						}
					}
					// A group first seen in the period gets a summary row with no opening balance;
					// seekBlcDataSet is then treated as positioned on it.
					if (!seekBlcDataSet(code)) {
						indexDataSet.insertRow(false);
						for (i=0; i<code.length; ++i) {
							indexDataSet.setString(sortColumn[i], code[i]);
						}
						int dc = 1;
						if (Utilities.seekDataSet(acodeDataSet, "acode", code[aloc])) {
							acodeDataSet.getVariant("dc", variant);
							dc = variant.getAsInt();
						}
						indexDataSet.setShort("dc", (short) dc);
						indexDataSet.post();
						refilter();
						oldBlcSeek = true;
					}
					if (dayTotalDataSet != null) {
						// Day and month accumulators get a zero row per group the first time the
						// group appears in the current period.
						if (!Utilities.seekDataSet(dayTotalDataSet, sortColumn, code)) {
							dayTotalDataSet.insertRow(false);
							for (i=0; i<code.length; ++i) {
								dayTotalDataSet.setString(sortColumn[i], code[i]);
							}
							dayTotalDataSet.post();
						}
					}
					if (!seekMonthTotalDataSet(code)) {
						monthTotalDataSet.insertRow(false);
						for (i=0; i<code.length; ++i) {
							monthTotalDataSet.setString(sortColumn[i], code[i]);
						}
						monthTotalDataSet.post();
						oldMonthSeek = true;
					}

					synchronized (detailDataSet) {

					detailDataSet.insertRow(false);
					detailDataSet.setShort("month", (short) m);
					detailDataSet.setTimestamp("vdate", midVdate);
					// Detail rows keep the real codes, while totals use the shortened group codes.
					for (i=0; i<realCode.length; ++i) {
						detailDataSet.setString(sortColumn[i], realCode[i]);
					}
					field = baseField;
					detailDataSet.setShort("vtype", ((Number) rs.getObject(field++)).shortValue());
					detailDataSet.setShort("vno", ((Number) rs.getObject(field++)).shortValue());
					// ino is not copied
					field++;
					detailDataSet.setString("expl", (String) rs.getObject(field++));
					int vdc = ((Number) rs.getObject(field++)).intValue();
					detailDataSet.setShort("vdc", (short) vdc);

					indexDataSet.getVariant("dc", variant);
					// The group's side, read from the indexDataSet row positioned by
					// seekBlcDataSet.
					int dcdemi = variant.getAsInt();

					int n1 = 0;
					for (int j=0; j<ErpPubl.nameBalanceField.length; ++j) {
						if ((curVal & (1 << j)) != 0) {
							// For each field the result holds a debit and a credit column; vdc > 0
							// reads the first and skips the second.
							if (vdc > 0) {
								String s  = ErpPubl.nameBalanceField[j] + "debit";
								BigDecimal debit = Type.toBigDecimal((Number) rs.getObject(field));
								detailDataSet.setBigDecimal(s, debit);
								if (debit != null  &&  debit.compareTo(zeroBigDecimal) != 0) {
									if (isDayLdg) {
										BigDecimal sf = (BigDecimal) dayTotalDataSet.getBigDecimal(s);
										dayTotalDataSet.setBigDecimal(s, sf != null  ?  sf.add(debit)  :  debit);
										dayTotalDataSet.post();
									}

									BigDecimal bd = (BigDecimal) monthTotalDataSet.getBigDecimal(s);
									monthTotalDataSet.setBigDecimal(s, bd != null  ?  bd.add(debit)  :  debit);
									monthTotalDataSet.post();

									BigDecimal tdebit  =  (BigDecimal) indexDataSet.getBigDecimal(s);
									indexDataSet.setBigDecimal(s, tdebit != null  ?  tdebit.add(debit)  :  debit);

									if (month1 > 1) {
										tdebit = (BigDecimal) indexDataSet.getBigDecimal(s + "_bq");
										indexDataSet.setBigDecimal(s + "_bq", tdebit != null  ?  tdebit.add(debit)  :  debit);
									}

									s = ErpPubl.nameBalanceField[j] + "balance";
									tdebit  =  (BigDecimal) indexDataSet.getBigDecimal(s);
									// A debit raises a debit-side balance and lowers a credit-side
									// one; a credit does the reverse below.
									if (dcdemi < 0) {
										debit = debit.negate();
									}
									indexDataSet.setBigDecimal(s, tdebit != null  ?  tdebit.add(debit)  :  debit);
									indexDataSet.post();
									refilter();
								}
								s = ErpPubl.nameBalanceField[j] + "balance";
								// Each item row shows the group's running balance after that item.
								detailDataSet.setBigDecimal(s, indexDataSet.getBigDecimal(s));
								field += 2;
								n1 += 2;
							} else {
								// Skips the debit column to read the credit one.
								++field;
								++n1;
								String s  = ErpPubl.nameBalanceField[j] + "credit";
								BigDecimal credit  =  Type.toBigDecimal((Number) rs.getObject(field++));
								detailDataSet.setBigDecimal(s, credit);
								if (credit != null &&  credit.compareTo(zeroBigDecimal) != 0) {
									if (isDayLdg) {
										BigDecimal sf = (BigDecimal) dayTotalDataSet.getBigDecimal(s);
										dayTotalDataSet.setBigDecimal(s, sf != null  ?  sf.add(credit)  :  credit);
										dayTotalDataSet.post();
									}

									BigDecimal bd = (BigDecimal) monthTotalDataSet.getBigDecimal(s);
									monthTotalDataSet.setBigDecimal(s, bd != null  ?  bd.add(credit)  :  credit);
									monthTotalDataSet.post();

									BigDecimal tcredit  =  (BigDecimal) indexDataSet.getBigDecimal(s);
									indexDataSet.setBigDecimal(s, tcredit != null  ?  tcredit.add(credit)  :  credit);

									if (month1 > 1) {
										tcredit = (BigDecimal) indexDataSet.getBigDecimal(s + "_bq");
										indexDataSet.setBigDecimal(s + "_bq", tcredit != null  ?  tcredit.add(credit)  :  credit);
									}
									s = ErpPubl.nameBalanceField[j] + "balance";
									tcredit  =  (BigDecimal) indexDataSet.getBigDecimal(s);
									if (dcdemi > 0) {
										credit = credit.negate();
									}
									indexDataSet.setBigDecimal(s, tcredit != null  ?  tcredit.add(credit)  :  credit);
									indexDataSet.post();
									refilter();
								}
								s = ErpPubl.nameBalanceField[j] + "balance";
								detailDataSet.setBigDecimal(s, indexDataSet.getBigDecimal(s));
							}
						}
					}
					// Example with two sort levels and one field: the first extra field is result
					// column 12 and detail column 10.
					for (int j=0; j<nExtraFld; ++j) {
						// result columns are one-based and include ino, detail columns are zero-based without it
						int flen  = field - 2;
						obj = rs.getObject(field++);
						int fldtype  = detailDataSet.getColumn(flen).getDataType();
						ErpPubl.toVariantValue(variant, obj, fldtype);
						detailDataSet.setVariant(flen, variant);
					}
					try {
						// Missing or non-numeric ids store -1; a failure here is ignored.
						obj = rs.getObject(field++);
						detailDataSet.setInt("id", (obj instanceof Number  ?  ((Number) obj).intValue()  :  (-1)));
					} catch (Exception e) {
					}
					detailDataSet.post();

				}
				}
				// Writes the totals of the last day and month read, only when at least one item
				// counted.
				if (index > 0) {
					synchronized (detailDataSet) {
						if (isDayLdg) {
							insertDayTotalRecord(month, vdate);
						}
						insertMonthTotalRecord(month);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			// Closes the accumulators and the shared statement, so the statement cannot be reused
			// after run.
			try {
				if (rs != null) {
					rs.close();
				}
				if (dayTotalDataSet != null) {
					dayTotalDataSet.close();
				}
				if (monthTotalDataSet != null) {
					monthTotalDataSet.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				thread = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes one 本日合计 row per group with the day's debit and credit and the group's current
	 * balance, then empties the day accumulator.
	 */
	void insertDayTotalRecord(int month, Timestamp vdate) throws DataSetException {
		String[] code = new String[sortColumn.length];
		for (dayTotalDataSet.first(); dayTotalDataSet.inBounds(); dayTotalDataSet.next()) {
			if (breakThread) {
				return;
			}
			for (int i=0; i<sortColumn.length; ++i) {
				code[i] = dayTotalDataSet.getString(sortColumn[i]);
			}
			// Positions indexDataSet on the group so the balance copied is the group's own.
			seekBlcDataSet(code);

			detailDataSet.insertRow(false);
			detailDataSet.setShort("month", (short) month);
			detailDataSet.setTimestamp("vdate", vdate);
			detailDataSet.setString("expl", "本日合计");
			detailDataSet.setByte("color", (byte) 1);

			for (int i=0; i<sortColumn.length; ++i) {
				detailDataSet.setString(sortColumn[i], code[i]);
			}
			for (int i=0; i<ErpPubl.nameBalanceField.length; ++i) {
				if ((curVal & (1 << i)) != 0) {
					String s  = ErpPubl.nameBalanceField[i] + "debit";
					detailDataSet.setBigDecimal(s, dayTotalDataSet.getBigDecimal(s));
					s  = ErpPubl.nameBalanceField[i] + "credit";
					detailDataSet.setBigDecimal(s, dayTotalDataSet.getBigDecimal(s));
					s  = ErpPubl.nameBalanceField[i] + "balance";
					detailDataSet.setBigDecimal(s, indexDataSet.getBigDecimal(s));
				}
			}
			detailDataSet.post();
		}
		dayTotalDataSet.deleteAllRows();
		dayTotalDataSet.post();
	}

	/**
	 * Writes 本月合计 per group from monthTotalDataSet, then for months after 1 also 本期累计 from the _bq
	 * totals and 本年累计 from the year totals in indexDataSet.
	 */
	void insertMonthTotalRecord(int month) throws DataSetException {
		String[] code = new String[sortColumn.length];
		for (monthTotalDataSet.first(); monthTotalDataSet.inBounds(); monthTotalDataSet.next()) {
			if (breakThread) {
				return;
			}
			for (int i=0; i<sortColumn.length; ++i) {
				code[i] = monthTotalDataSet.getString(sortColumn[i]);
			}
			seekBlcDataSet(code);

			detailDataSet.insertRow(false);
			detailDataSet.setShort("month", (short) month);
			detailDataSet.setString("expl", "本月合计");
			detailDataSet.setByte("color", (byte) 1);

			for (int i=0; i<sortColumn.length; ++i) {
				detailDataSet.setString(sortColumn[i], code[i]);
			}
			for (int i=0; i<ErpPubl.nameBalanceField.length; ++i) {
				if ((curVal & (1 << i)) != 0) {
					String s  = ErpPubl.nameBalanceField[i] + "debit";
					detailDataSet.setBigDecimal(s, monthTotalDataSet.getBigDecimal(s));
					s  = ErpPubl.nameBalanceField[i] + "credit";
					detailDataSet.setBigDecimal(s, monthTotalDataSet.getBigDecimal(s));
					s  = ErpPubl.nameBalanceField[i] + "balance";
					detailDataSet.setBigDecimal(s, indexDataSet.getBigDecimal(s));
				}
			}
			detailDataSet.post();

			if (month > 1) {
				// When month1 is 1, the period total equals the year total, so only 本年累计 follows.
				if (month1 > 1) {
					detailDataSet.insertRow(false);
					detailDataSet.setShort("month", (short) month);
					detailDataSet.setString("expl", "本期累计");
					detailDataSet.setByte("color", (byte) 1);

					for (int i=0; i<sortColumn.length; ++i) {
						detailDataSet.setString(sortColumn[i], code[i]);
					}
					for (int i=0; i<ErpPubl.nameBalanceField.length; ++i) {
						if ((curVal & (1 << i)) != 0) {
							String s  = ErpPubl.nameBalanceField[i] + "debit";
							detailDataSet.setBigDecimal(s, indexDataSet.getBigDecimal(s + "_bq"));
							s  = ErpPubl.nameBalanceField[i] + "credit";
							detailDataSet.setBigDecimal(s, indexDataSet.getBigDecimal(s + "_bq"));
							s  = ErpPubl.nameBalanceField[i] + "balance";
							detailDataSet.setBigDecimal(s, indexDataSet.getBigDecimal(s));
						}
					}
					detailDataSet.post();
				}

				detailDataSet.insertRow(false);
				detailDataSet.setShort("month", (short) month);
				detailDataSet.setString("expl", "本年累计");
				detailDataSet.setByte("color", (byte) 1);

				for (int i=0; i<sortColumn.length; ++i) {
					detailDataSet.setString(sortColumn[i], code[i]);
				}
				for (int i=0; i<ErpPubl.nameBalanceField.length; ++i) {
					if ((curVal & (1 << i)) != 0) {
						String s  = ErpPubl.nameBalanceField[i] + "debit";
						detailDataSet.setBigDecimal(s, indexDataSet.getBigDecimal(s));
						s  = ErpPubl.nameBalanceField[i] + "credit";
						detailDataSet.setBigDecimal(s, indexDataSet.getBigDecimal(s));
						s  = ErpPubl.nameBalanceField[i] + "balance";
						detailDataSet.setBigDecimal(s, indexDataSet.getBigDecimal(s));
					}
				}
				detailDataSet.post();
			}
		}
		monthTotalDataSet.deleteAllRows();
		monthTotalDataSet.post();
		// The month set was just emptied, so the cached seek result must not survive.
		for (int i=0; i<oldMonthCode.length; ++i) {
			oldMonthCode[i] = "";
		}
	}

	/**
	 * If the g filter (code[6]) is valid, appends the attribute codes after code and puts the
	 * checked attribute digits right after 'g' in the sort. Example: "agb" with attributes 1 and 3
	 * checked gives "ag13b".
	 */
	public static Object[] gcodeAttrSettle(String codeSort, String[] code) {
		Object[] result = new Object[2];
		if (ErpGCodeDialogPanel.isGCodeFilterValid(code[6])) {
			String[] codes  = new String[code.length + ErpGCodeDialogPanel.attrCount];
			System.arraycopy(code, 0, codes, 0, code.length);
			String s = "";
			for (int j=0; j<ErpGCodeDialogPanel.attrCount; ++j) {
				if ((ErpGCodeDialogPanel.attrCheck & (1 << j)) != 0) {
					s += (j + 1);
				}
				codes[code.length + j] = ErpGCodeDialogPanel.attrCode[j];
			}
			String sort  = codeSort;
			if (codeSort != null  &&  s.length()  >  0) {
				int n  = codeSort.indexOf('g');
				if (n >= 0) {
					sort  = codeSort.substring(0, n + 1) + s;
					if (n < codeSort.length() - 1) {
						sort  += codeSort.substring(n + 1);
					}
				}
			}
			result[0] = sort;
			result[1] = codes;
		} else {
			result[0] = codeSort;
			result[1] = code;
		}
		return result;
	}

	public static void queryLdg(int yr, int m1, int m2, String codeSort)
			throws SQLException, DataSetException {
		queryLdg(yr, m1, m2, codeSort, null);
	}

	public static void queryLdg(int yr, int m1, int m2, String codeSort, String moreFilter)
			throws SQLException, DataSetException {
		// Rejects negative values, a reversed month range and a null sort.
		if (yr < 0  ||  m1 < 0  ||  m2 < 0  ||  m1 > m2) {
			return;
		}
		if (codeSort == null) {
			return;
		}

		TableDataSet tds = new TableDataSet();
		ErpSetUnCheckLdg.getVoucherField(tds);
		if (!ErpDialogPanel.askQueryLdg(null, tds, codeSort)) {
			tds.close();
			return;
		}

		// The period passed in replaces what the dialog stored. The sort, filters and options come
		// from what the dialog left in ErpPubl, so codeSort only seeds the dialog.
		ErpPubl.ymd[0] = yr;
		ErpPubl.ymd[1] = m1;
		ErpPubl.ymd[4] = m2;
		// Other option bit 8 folds the goods attribute filters into the sort and codes.
		if ((ErpConfig.getOtherOption0() & 8) != 0) {
			Object[] result = gcodeAttrSettle(ErpPubl.codeSort, ErpPubl.code);
			queryLdg(null, tds, ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[4], (String) result[0],
					(String[]) result[1],
					ErpPubl.qmFields, ErpPubl.iCurVal, ErpPubl.dlgOption, moreFilter);
		} else {
			queryLdg(null, tds, ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[4], ErpPubl.codeSort, ErpPubl.code,
					ErpPubl.qmFields, ErpPubl.iCurVal, ErpPubl.dlgOption, moreFilter);
		}
	}

	/**
	 * Asks for everything in the dialog, including the period.
	 */
	public static void queryLdg(String title) throws SQLException, DataSetException {
		TableDataSet tds = new TableDataSet();
		ErpSetUnCheckLdg.getVoucherField(tds);
		if (!ErpDialogPanel.askQueryLdg(title, tds, null)) {
			tds.close();
			return;
		}

		if ((ErpConfig.getOtherOption0() & 8) != 0) {
			Object[] result = gcodeAttrSettle(ErpPubl.codeSort, ErpPubl.code);
			queryLdg(tds, ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[4], (String) result[0],
					(String[]) result[1],
					ErpPubl.qmFields, ErpPubl.iCurVal, ErpPubl.dlgOption);
		} else {
			queryLdg(tds, ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[4], ErpPubl.codeSort, ErpPubl.code,
					ErpPubl.qmFields, ErpPubl.iCurVal, ErpPubl.dlgOption);
		}
	}

	public static void queryLdg(int yr, int m1, int m2, String codeSort, String[] code, String qmFields,
			int iCurVal, int dlgOption) throws SQLException, DataSetException {
		queryLdg(null, null, yr, m1, m2, codeSort, code, qmFields, iCurVal, dlgOption, null);
	}

	public static void queryLdg(TableDataSet tds, int yr, int m1, int m2, String codeSort, String[] code,
			String qmFields, int iCurVal, int dlgOption) throws SQLException, DataSetException {
		queryLdg(null, tds, yr, m1, m2, codeSort, code, qmFields, iCurVal, dlgOption, null);
	}

	public static void queryLdg(Connection connection, int yr, int m1, int m2, String codeSort, String[] code,
			String qmFields, int iCurVal, int dlgOption) throws SQLException, DataSetException {
		queryLdg(connection, null, yr, m1, m2, codeSort, code, qmFields, iCurVal, dlgOption, null);
	}

	/**
	 * Swaps the given connection in as the default while the table loads, and restores the
	 * previous one in finally.
	 */
	public static void queryLdg(Connection connection, TableDataSet tds, int yr, int m1, int m2, String codeSort,
			String[] code, String qmFields, int iCurVal, int dlgOption, String moreFilter) throws SQLException, DataSetException {
		Connection c  = JDBC.getDefaultJdbcConnection();
		try {
			if (connection != null) {
				JDBC.defaultJdbcConnection = connection;
			}
			if (tds == null) {
				tds = new TableDataSet();
				ErpSetUnCheckLdg.getVoucherField(tds);
			}
			ErpLdgTable table = new ErpLdgTable(tds, yr, m1, m2, codeSort, code, qmFields, iCurVal, dlgOption, moreFilter);
			// Kept so actionPerformed can use the same connection for voucher windows.
			table.connection = connection;
			DataWindow d = new ErpLdgTableWindow(table);
			// Registers every dataset the window shows with the DataWindow.
			d.addDataSet(table.indexDataSetView);
			d.addDataSet(table.detailDataSetView);
			d.addDataSet(table.indexDataSet);
			d.addDataSet(table.detailDataSet);
			if (table.explVector != null) {
				for (int i=0; i<table.explVector.size(); ++i) {
					DataSet ds = (DataSet) table.explVector.elementAt(i);
					if (ds != null) {
						d.addDataSet(ds);
					}
				}
			}
			if (table.explDataSet != null) {
				d.addDataSet(table.explDataSet);
			}
	
			Table blcTable = table.createBlcTable();
			// When no summary rows exist yet, the first one posted by run makes blcTable refilter.
			if (table.indexDataSetView.getRowCount() <= 0) {
				table.bRefilter = true;
			}
			table.indexDataSetView.first();
			// The detail table shrinks by the balance table's height. Example: 600 and 80 give
			// 520, so the split pane keeps the detail table's first preferred height.
			Dimension md  = blcTable.getPreferredSize();
			Dimension d1  = table.getPreferredSize();
			Dimension d2  = new Dimension(d1.width, d1.height - md.height);
			table.setPreferredSize(d2);
			String title  = "明细帐查询：" + table.year + "年"
				+ table.month1 + "月至" + table.month2 + "月";
			JSplitPane jsp  = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
							blcTable,
							new ScrollBarPanel(table, 3));
			jsp.setUI(new NoKeyActionsSplitPaneUI());
			blcTable.setPreferredSize(md);
			blcTable.setMinimumSize(md);
			d.createSqlInternalFrame(title, jsp, new JComponent[] {blcTable, table}, blcTable);
		} finally {
			JDBC.defaultJdbcConnection = c;
		}
	}

	/**
	 * 多栏帐: the voucher items asked (only those of the ticked items, if any) with the running
	 * balance, and per ticked item of 分栏内容 a column with the amounts (debit positive) of the
	 * voucher items whose code of the table 按什么分栏 chose starts with the item's code.
	 */
	public static void queryMutiColLdg(String title) throws SQLException, DataSetException {
		TableDataSet tds = new TableDataSet();
		ErpSetUnCheckLdg.getVoucherField(tds);
		boolean isAnswerOk = ErpDialogPanel.askQueryMuticolLdg(title, tds, null);
		// The field set is only needed by the dialog.
		tds.close();
		if (!isAnswerOk) {
			return;
		}
		int yr = ErpPubl.ymd[0], m1 = ErpPubl.ymd[1], m2 = ErpPubl.ymd[4];
		// the first amount asked (人民币 when none)
		String fld = ErpPubl.nameBalanceField[ErpPubl.iCurVal != 0 ? Integer.numberOfTrailingZeros(ErpPubl.iCurVal) : 0];
		String heads = ErpDialogPanel.multiLdgByHeads;
		// An out-of-range choice falls back to the first head letter.
		char head = heads.charAt(ErpPubl.multiLdgBy < heads.length()  ?  ErpPubl.multiLdgBy  :  0);

		// String parameters bound after the int ones. Each query appends w once, after all its int
		// placeholders, so the same params fit all three.
		Vector params = new Vector();
		String w = "";
		for (int i=0; i<ErpPubl.code.length; ++i) {
			String filter = ErpPubl.code[i];
			if (filter != null  &&  !filter.equals("")  &&  !filter.equals("%")) {
				w += " and " + likeAny((char) ('a' + i) + "code", Utilities.splitString(filter, ','), params);
			}
		}
		if (ErpConfig.curUserBCode != null) {
			w += " and " + likeAny("bcode", Utilities.splitString(ErpConfig.curUserBCode, ','), params);
		}
		// the ticked items as ErpTransferProfit reads them: the code before ':' as a prefix
		String[] cols = Utilities.splitString(ErpPubl.multiCols, '^');
		String[] sels = Utilities.splitString(ErpPubl.multiColSels, ',');
		Vector items = new Vector();
		Vector codes = new Vector();
		for (int m=0; m<cols.length; ++m) {
			// sels and cols are read at the same index.
			if (!sels[m].equals("0")) {
				items.addElement(cols[m]);
				codes.addElement(cols[m].substring(0, cols[m].indexOf(':')));
			}
		}
		int n = codes.size();
		if (n > 0) {
			// Restricts everything to items whose head code starts with a ticked code.
			w += " and " + likeAny(head + "code", (String[]) codes.toArray(new String[n]), params);
		}

		// the opening balance as the detail ledger takes it: the month-end balances (on the account's
		// side) of the last settled month, then (预查) the voucher items of the months after it
		boolean isPrequery = (ErpPubl.dlgOption & 8) != 0;
		int maxSettledMonth = isPrequery ? ErpPubl.getMaxSettledMonth(yr, m1, "<", ErpPubl.code[1]) : m1 - 1;
		BigDecimal blc = sqlSum("select sum(b." + fld + "balance*a.dc) from (select * from balance where year=? and month=?"
				+ w + ") b,acode a where b.acode=a.acode", new int[] {yr, maxSettledMonth}, params);
		if (maxSettledMonth < m1 - 1) {
			// vdc gives the sign, so debits add and credits subtract.
			blc = blc.add(sqlSum("select sum(" + fld + "*vdc) from ivoucher where year=? and month>? and month<?" + w,
					new int[] {yr, maxSettledMonth, m1}, params));
		}

		String[] names = {"vdate", "svno", "expl", fld + "debit", fld + "credit", "dc", fld + "balance"};
		TableDataSet ds = new TableDataSet();
		ErpPubl.addColumns(ds, names, new int[] {15, 16, 16, 10, 10, 16, 10});
		for (int m=0; m<n; ++m) {
			ds.addColumn("col" + m, 10);
		}
		ds.open();
		ds.insertRow(false);
		ds.setString("expl", m1 != 1 ? "期初余额" : "年初余额");
		setMutiColBalance(ds, fld, blc);
		ds.post();

		BigDecimal zero = new BigDecimal(0);
		// sums[0] and sums[1] are the debit and credit totals; sums[m + 2] is the total of column
		// m.
		BigDecimal[] sums = new BigDecimal[n + 2];
		Arrays.fill(sums, zero);
		PreparedStatement ps = prepare("select vdate,vtype,vno,expl,vdc," + fld + "," + head + "code from ivoucher"
				+ " where year=? and month>=? and month<=?" + (isPrequery ? "" : " and (kept is not null) and (kept<>0)")
				+ w + " order by month,vdate,vtype,vno,ino", new int[] {yr, m1, m2}, params);
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				BigDecimal amount = Type.toBigDecimal((Number) rs.getObject(6));
				amount = amount != null ? amount : zero;
				// vdc > 0 is a debit (index 0); anything else is a credit.
				int dc = rs.getInt(5) > 0 ? 0 : 1;
				String itemCode = rs.getString(7) != null ? rs.getString(7) : "";
				ds.insertRow(false);
				ds.setTimestamp("vdate", rs.getTimestamp(1));
				ds.setString("svno", rs.getInt(2) + "-" + rs.getInt(3));
				ds.setString("expl", rs.getString(4));
				ds.setBigDecimal(fld + (dc == 0 ? "debit" : "credit"), amount);
				sums[dc] = sums[dc].add(amount);
				amount = dc == 0 ? amount : amount.negate();
				blc = blc.add(amount);
				setMutiColBalance(ds, fld, blc);
				for (int m=0; m<n; ++m) {
					// An item goes into every column whose code it starts with, so nested ticked
					// codes both count it.
					if (itemCode.startsWith((String) codes.elementAt(m))) {
						ds.setBigDecimal("col" + m, amount);
						sums[m + 2] = sums[m + 2].add(amount);
					}
				}
				ds.post();
			}
			rs.close();
		} finally {
			ps.close();
		}
		// The final row carries the period totals and the closing balance.
		ds.insertRow(false);
		ds.setString("expl", "本期合计");
		ds.setBigDecimal(fld + "debit", sums[0]);
		ds.setBigDecimal(fld + "credit", sums[1]);
		setMutiColBalance(ds, fld, blc);
		for (int m=0; m<n; ++m) {
			ds.setBigDecimal("col" + m, sums[m + 2]);
		}
		ds.post();

		GridTable table = new GridTable();
		table.setRwFlags(1, true);
		table.addColumns(names, new String[] {"凭证日期", "凭证号", "摘要", "借方发生额", "贷方发生额", "借贷", "余额"});
		for (int m=0; m<n; ++m) {
			table.addColumns(new String[] {"col" + m}, new String[] {(String) items.elementAt(m)});
		}
		table.getColumn("expl").setDisplayWidth(128);
		table.getColumn("dc").setDisplayWidth(24);
		// Scale applies from the debit column on.
		for (int i=3; i<table.getColumnCount(); ++i) {
			ErpPubl.setScale(table.getColumn(i), fld, ErpPubl.code[0]);
		}
		ErpPubl.createDataSetInternalFrame(title + "：" + yr + "年" + m1 + "月至" + m2 + "月", table, ds, true);
	}

	/** "(column like ? or ..)", each item (a code or its beginning) added to params with '%' */
	private static String likeAny(String column, String[] items, Vector params) {
		// Example: acode with {1001, 1002} gives (acode like ? or acode like ?) and adds 1001% and
		// 1002%.
		String cond = "";
		for (int i=0; i<items.length; ++i) {
			cond += (i > 0 ? " or " : "") + column + " like ?";
			params.addElement(items[i] + "%");
		}
		return "(" + cond + ")";
	}

	/**
	 * ints bind to the first placeholders and params to the ones after, so the SQL must put all
	 * int placeholders first.
	 */
	private static PreparedStatement prepare(String sql, int[] ints, Vector params) throws SQLException {
		PreparedStatement ps = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
		for (int i=0; i<ints.length; ++i) {
			ps.setInt(i + 1, ints[i]);
		}
		for (int i=0; i<params.size(); ++i) {
			ps.setString(ints.length + i + 1, (String) params.elementAt(i));
		}
		return ps;
	}

	private static BigDecimal sqlSum(String sql, int[] ints, Vector params) throws SQLException {
		PreparedStatement ps = prepare(sql, ints, params);
		try {
			ResultSet rs = ps.executeQuery();
			// No row or a null sum gives 0.
			BigDecimal sum = rs.next() ? Type.toBigDecimal((Number) rs.getObject(1)) : null;
			rs.close();
			return sum != null ? sum : new BigDecimal(0);
		} finally {
			ps.close();
		}
	}

	private static void setMutiColBalance(TableDataSet ds, String fld, BigDecimal blc) throws DataSetException {
		// Example: -250 shows 贷 and 250; 0 shows 平.
		ds.setString("dc", blc.signum() > 0 ? "借" : blc.signum() < 0 ? "贷" : "平");
		ds.setBigDecimal(fld + "balance", blc.abs());
	}
}
