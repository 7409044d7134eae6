/*
 * Edits department code rows (code, name, year-month, short code, optional invoice-number columns)
 * from a shared table dataset, shown through a filtered, sorted view in an internal frame.
 * setupBCode builds the grid, its columns and the view. The constructor loads the code level
 * lengths and the set of codes already used by balance and ivoucher rows. Moving to a row records
 * its code and locks editing when that code is in use, editing the code recomputes its level, and
 * row validation checks the pattern, the level and duplicates. A log record is written at most
 * once per grid, after a delete or a finished save.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;

import java.sql.Connection;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.TableYearMonthCellDataAccess;

public class ErpBCodeTable extends GridTable {
	/**
	 * Comma-separated prefix patterns, each ending in '*', as built by setupBCode; null puts no
	 * limit on the codes entered.
	 */
	private String bcodePtn = null;
	private boolean bQuery = false;
	private boolean addLoged;
	private boolean bUsedAddSubCodeEnable; // 是否可以增加已使用过部门码的子码
	private boolean bUsedModifyEnable; // 是否可以修改已使用过的部门名称
	/**
	 * Code lengths per level from codelevl for table 9, ordered by levlid; stays null in query
	 * mode or when the select fails.
	 */
	private Object[] bcodeLevl;
	private Variant variant = new Variant();
	/**
	 * Level matched by the last code edit: -1 for an empty code or no match, and getRowErrorText
	 * rejects any negative value.
	 */
	int levl;
	int levlDataType;
	/**
	 * Codes referenced by balance or ivoucher; null in query mode, which is why onRowNavigated
	 * returns before using it there.
	 */
	private Hashtable codeHash;
	TableColumn bcodeColumn;
	/**
	 * Code the current row holds before editing, so validation skips the duplicate check when the
	 * code is unchanged.
	 */
	private String oldBCode = "";

	public ErpBCodeTable(String ptn, boolean query) {
		saveChangesOnPerRow = true;
		setPromptDeleteRow("确认删除该部门人员？");
		if (!query) {
			try {
				bcodeLevl = JDBC.sqlSelect2((Connection) null,
						"select codelen from codelevl where tblid = 9 and levlid <> 0 order by levlid");
			} catch (Exception ex) {
			}
			// Uses bit value 2 of application option 104; the default 3 has that bit set, so
			// modifying is allowed by default.
			bUsedModifyEnable = (MainApp.getAppIntOption(104, 3) & 2) != 0;
			bUsedAddSubCodeEnable = true;
			codeHash = ErpPubl.createHashFromSql(new String[] {
					"select bcode from balance where (bcode is not null) and bcode<>' ' group by bcode  order by bcode",
					"select bcode from ivoucher where (bcode is not null) and bcode<>' ' group by bcode order by bcode", },
					0, -1, bcodeLevl);
		} else {
			setRwFlags(1, true);
		}
		bcodePtn = ptn;
		bQuery = query;
		// Starts as already logged unless bit 1 of the option is set, so logging happens only when
		// that bit is on.
		addLoged = (ErpConfig.getOtherOption0() & 1) == 0;
	}

	@Override
	public void print() {
		try {
			ErpPubl.printTable("部门人员", dataSet, 9);
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
	}

	@Override
	public void postRow(DataChangeEvent e) throws Exception {
		super.postRow(e);
		// After posting, the saved code becomes the row's own, so re-validating that row does not
		// report it as a duplicate.
		oldBCode = dataSet.getString("bcode");
	}

	protected void onRowNavigated(boolean newDataSetRow) {
		super.onRowNavigated(newDataSetRow);
		if (bQuery)
			return;

		try {
			oldBCode = dataSet.getString("bcode");
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
		// True only for a non-empty code found in codeHash; the same flag locks the code column
		// and, unless modifying is allowed, the name column.
		boolean e = oldBCode.length() > 0 && codeHash.get(oldBCode) != null;
		setRwFlags(32, e);
		if (bcodeColumn != null) {
			bcodeColumn.setOptions(256, e);
		}
		if (!bUsedModifyEnable) {
			String sCols = ",bname,";
			TableColumn[] cols = getTableColumns();
			for (int i = 0; i < cols.length; i++) {
				// Wrapping ids in commas matches whole column ids only, not substrings.
				if (sCols.indexOf("," + cols[i].cellId + ",") >= 0)
					cols[i].setOptions(256, e);
			}
		}
	}

	protected void onPostEditingValue(DataSet dataSet, TableColumn column) {
		super.onPostEditingValue(dataSet, column);
		if (column.cellId.equals("bcode")) {
			try {
				String code = dataSet.getString("bcode");
				int len = (code != null) ? code.length() : 0;
				// The level is written to the "levl" column only when it is non-negative,
				// converted to the data type setupBCode read from that column.
				levl = (len == 0) ? -1 : ErpPubl.codeLevlMatched(bcodeLevl, len, true);
				if (levl >= 0) {
					Utilities.setIntToVariant(levl, variant, levlDataType);
					dataSet.setVariant("levl", variant);
				}
			} catch (Exception ex) {
				ex.printStackTrace(Message.out);
			}
		}
	}

	public void find() {
		ErpPubl.find(this, "bcode");
	}

	public boolean onUnsavedExit() {
		// Only a view over a refreshable storage dataset is reloaded; dataset events are disabled
		// during the refresh and re-enabled in finally even if it fails.
		if (dataSet instanceof DataSetView) {
			StorageDataSet ds = dataSet.getStorageDataSet();
			if (ds != null && ds.refreshSupported()) {
				try {
					fireEnableDataSetEvent(false, dataSet);
					ds.refresh();
				} catch (Exception ex) {
					ex.printStackTrace(Message.out);
				} finally {
					fireEnableDataSetEvent(true, dataSet);
				}
			}
		}
		return true;
	}

	@Override
	public void deleteRow() throws DataSetException {
		super.deleteRow();
		if (!addLoged) {
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置部门人员");
			addLoged = true;
		}
	}

	@Override
	protected void doSaveChanges() throws DataSetException {
		super.doSaveChanges();
		// Logs only once the save leaves no dataset changed or still changing.
		if (!addLoged && !isAllDataSetChangedOrChanging()) {
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置部门人员");
			addLoged = true;
		}
	}

	protected String getRowErrorText() {
		String s = super.getRowErrorText();
		if (s != null)
			return s;
		s = "";
		try {
			String bcode = dataSet.getString("bcode");
			// Checks run in order: pattern, then level, then the duplicate and used-parent checks,
			// and only for a code that differs from oldBCode.
			if (bcodePtn != null && !Utilities.likeOneOf(bcode, bcodePtn, false)) {
				s += "部门码输入错误！\n";
			} else if (levl < 0) {
				s += "部门码长度与级长定义不一致！\n";
			} else if (!bcode.equals(oldBCode)) {
				// 检查输入的部门码是否重复
				DataSet ds = ErpPubl.getSharedTblDataSet('b');
				if (Utilities.seekDataSet(ds, "bcode", bcode)) {
					s += "部门码重复！\n";
				} else if (!bUsedAddSubCodeEnable) {
					String parentCode = ErpACodeTable.getParentUsedCode(ds, codeHash,
							bcode, bcodeLevl, levl);
					if (parentCode != null)
						s += "不能增加已使用过部门码" + parentCode + "的子码！\n";
				}
			}
		} catch (Exception ex) {
			Message.out.println(ex);
		}
		return (s.equals("")) ? null : s;
	}

	public final static void setupBCode(boolean query, String bcodes) throws DataSetException {
		if (bcodes != null) {
			// For example, "01,02" becomes "01*,02*", so each entry matches codes starting with
			// it.
			String[] ss = Utilities.splitString(bcodes, ',');
			bcodes = null;
			for (int i = 0; i < ss.length; i++) {
				if (bcodes == null)
					bcodes = ss[i] + '*';
				else
					bcodes += ',' + ss[i] + '*';
			}
		}
		ErpBCodeTable grid = new ErpBCodeTable(bcodes, query);

		grid.setDatasetTablename("bcode");
		grid.addColumns(new String[] { "bcode", "bname", "ym_deprecated",
				"shortcode" }, new String[] { "部门码", "部门名", "调离年月", "简码", });
		TableColumn codeCol = grid.getColumn("bcode");
		codeCol.setOptions(3178496, true);
		// Kept so onRowNavigated can lock the code column for codes already in use.
		grid.bcodeColumn = codeCol;
		codeCol.setDisplayWidth(96);
		TableColumn col = grid.getColumn("bname");
		col.setOptions(32768, true);
		col.setDisplayWidth(160);
		TableColumn timoCol;
		timoCol = grid.getColumn("ym_deprecated");
		timoCol.setDataType(16);
		timoCol.setTableCellDataAccess(new TableYearMonthCellDataAccess());
		timoCol.setDisplayWidth(64);

		if ((ErpConfig.getOtherOption() & 2) != 0) {
			col = new TableColumn();
			col.setCellId("strval1", "起始发票号");
			col.setDisplayWidth(128);
			grid.addColumn(col);

			col = new TableColumn();
			col.setCellId("strval2", "终止发票号");
			col.setDisplayWidth(128);
			grid.addColumn(col);
		}

		DataSet ds = ErpPubl.getSharedTblDataSet("bcode");
		Column c = ds.getColumn("levl");
		// Read here so onPostEditingValue stores the level in the column's own type.
		grid.levlDataType = c.getDataType();

		ErpPubl.addExtraTableColumn(grid, 9, 101);

		DataSetView dsView = new DataSetView();
		// The view shares the storage of the shared "bcode" dataset; the filter, added only when
		// patterns exist, hides rows that don't match them, and the sort is copied from the shared
		// dataset.
		dsView.setStorageDataSet((StorageDataSet) ds);
		if (bcodes != null) {
			ErpRowFilter f;
			f = new ErpRowFilter(1, "bcode", bcodes);
			try {
				dsView.addRowFilterListener(f);
			} catch (Exception ex) {
				Message.out.println(ex);
			}
		}
		dsView.setSort(ds.getSort());
		dsView.open();

		ErpPubl.createDataSetInternalFrame("部门人员", grid, dsView, true);
	}

}
