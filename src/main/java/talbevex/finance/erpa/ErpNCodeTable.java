/*
 * Shows an editable grid of codes ("ncode") with name and short-code columns, on a filtered view
 * over a shared dataset. setupNCode builds the columns, wraps the shared dataset in a view with a
 * row filter and opens it in an internal frame. When a code is entered, its length is matched
 * against the level lengths read from codelevl to fill the level column. Row checks reject length
 * mismatches, duplicates and, depending on an option, children of codes already used in balance or
 * ivoucher. Used codes become read-only, and a log record is written at most once per table.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.event.KeyEvent;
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

public class ErpNCodeTable extends GridTable {

	// 是否查询对话框窗口,用于只读显示对话框
	private boolean bQuery = false;

	// 已记日志标志
	private boolean addLoged;

	// 是否允许增加已使用过的编码的子码
	private boolean bUsedAddSubCodeEnable;

	// 是否允许修改已使用过的编码的名称
	private boolean bUsedModifyEnable;

	// 编码级长
	private Object[] ncodeLevl;

	/**
	 * Reused holder for the level value, so each edit converts into it instead of allocating a new
	 * Variant.
	 */
	private Variant variant = new Variant();

	/**
	 * Level index from the last edited code; -1 when the code is empty or matches no level, which
	 * getRowErrorText reports as a length error.
	 */
	int levl;

	/**
	 * Column type used when writing levl; setupNCode sets it before the frame opens, so it is
	 * ready before any edit.
	 */
	int levlDataType;

	/**
	 * Codes found in balance or ivoucher. It is built only outside query mode, where
	 * onRowNavigated returns before reading it.
	 */
	private Hashtable codeHash;

	/**
	 * Passed to the F9 filter, Ctrl+L and find locate calls, so their settings carry over between
	 * uses.
	 */
	private Hashtable parmHash = new Hashtable();

	TableColumn ncodeColumn;

	/**
	 * Code of the current row when it was last posted or navigated to; getRowErrorText skips the
	 * duplicate check when the code still equals it, so a row is not matched against itself.
	 */
	private String oldNCode = "";

	public ErpNCodeTable(boolean aQuery) {
		saveChangesOnPerRow = true;
		setPromptDeleteRow("确认删除该记录？");
		bQuery = aQuery;
		if (!aQuery) {
			try {
				// Level lengths in levlid order, without level 0; if the query fails, ncodeLevl
				// stays null.
				ncodeLevl = JDBC.sqlSelect2((Connection) null, "select codelen from codelevl where tblid = 14 and levlid <> 0 order by levlid");
			} catch (Exception ign) {
			}
			bUsedModifyEnable = (MainApp.getAppIntOption(104, 3) & 0x200) != 0;
			bUsedAddSubCodeEnable = (MainApp.getAppIntOption(104, 6) & 0x200) != 0;
			codeHash = ErpPubl.createHashFromSql(new String[] { "select ncode from balance where ncode<>' ' group by ncode order by ncode", "select ncode from ivoucher where ncode<>' ' group by ncode order by ncode" }, 0,
					-1, ncodeLevl);
		} else // 查询对话框窗口
			setRwFlags(1, true);
		// If bit 0 of the option is set, the first delete or save writes a log; otherwise logging
		// counts as already done.
		addLoged = (ErpConfig.getOtherOption0() & 1) == 0;
	}

	public void postRow(DataChangeEvent dce) throws Exception {
		super.postRow(dce);
		oldNCode = dataSet.getString("ncode");
	}

	/**
	 * onRowNavigated
	 * 
	 * @param isForward
	 *            boolean
	 */
	protected void onRowNavigated(boolean isForward) {
		super.onRowNavigated(isForward);
		if(bQuery)	return;
		try {
			oldNCode = dataSet.getString("ncode");
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}

		// A blank code is never treated as used, so new empty rows stay editable.
		boolean bUsed = oldNCode.length() > 0 && codeHash.get(oldNCode) != null;

		// 设置编码的只读属性,如果编码已使用,则只读
		setRwFlags(32, bUsed);
		if (ncodeColumn != null)
			ncodeColumn.setOptions(256, bUsed);

		if (!bUsedModifyEnable) {
			// 设置名称的只读属性,如果编码已用,则只读
			String str = ",nname,";
			TableColumn[] column = getTableColumns();
			for (int i = 0; i < column.length; i++) {
				if (str.indexOf("," + column[i].cellId + ",") >= 0)
					column[i].setOptions(256, bUsed);
			}
		}
	}

	/**
	 * print
	 */
	public void print() {
		try {
			ErpPubl.printTable("NCODE", dataSet, 14);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * deleteRow
	 * 
	 * @throws DataSetException
	 */
	public void deleteRow() throws DataSetException {
		super.deleteRow();
		if (!addLoged) {
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置" + ErpConfig.getNCodeTitle());
			addLoged = true;
		}
	}

	protected void doSaveChanges() throws DataSetException {
		super.doSaveChanges();
		// Runs the save first, then logs only when nothing is logged yet and
		// isAllDataSetChangedOrChanging is false.
		if (addLoged || isAllDataSetChangedOrChanging())
			return;
		Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置" + ErpConfig.getNCodeTitle());
		addLoged = true;
	}

	public boolean onUnsavedExit() {
		// 不确认是否放弃改动,刷新数据后直接退出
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

	/**
	 * onPostEditingValue
	 * 
	 * @param aDataSet
	 *            DataSet
	 * @param fromColumn
	 *            TableColumn
	 */
	protected void onPostEditingValue(DataSet aDataSet, TableColumn fromColumn) {
		super.onPostEditingValue(aDataSet, fromColumn);
		if (fromColumn.cellId.equals("ncode")) {
			try {
				String aNCode = aDataSet.getString("ncode");
				int aLen = (aNCode != null) ? aNCode.length() : 0;
				// An empty code yields -1 without checking the levels; otherwise the length is
				// matched by codeLevlMatched, and only a non-negative result is written to the
				// levl column.
				levl = (aLen != 0) ? ErpPubl.codeLevlMatched(ncodeLevl, aLen, false) : -1;
				if (levl >= 0) {
					Utilities.setIntToVariant(levl, variant, levlDataType);
					aDataSet.setVariant("levl", variant);
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
	}

	public void keyPressed(KeyEvent e) {
		super.keyPressed(e);
		try {
			int keyCode = e.getKeyCode();
			if (keyCode == 120) { // F9
				ErpPubl.filterTable(this, null, "过滤", parmHash, null);
			}
			if (e.isControlDown()) {
				switch (keyCode) {
				case 76: // Ctrl+L
					ErpPubl.locateTable(this, parmHash);
					break;
				case 90: // Ctrl+Z
					ErpPubl.filterTable(this, null);
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
	}

	/**
	 * find
	 */
	public void find() {
		try {
			ErpPubl.locateTable(this, null, "定位", parmHash);
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
	}

	/**
	 * Errors from the superclass come first; only if there are none is the code checked for level,
	 * then duplicates, then a used parent. An empty result means no error and returns null.
	 */
	protected String getRowErrorText() {
		String errMessage = super.getRowErrorText();
		if (errMessage != null)
			return errMessage;
		errMessage = "";
		try {
			String aNCode = dataSet.getString("ncode");
			if (levl < 0) {
				errMessage += "编码长度与级长定义不一致！\n";
			} else if (!aNCode.equals(oldNCode)) {
				DataSet aDataSet = ErpPubl.getSharedTblDataSet('n');
				if (Utilities.seekDataSet(aDataSet, "ncode", aNCode)) { // 查找编码是否重复
					errMessage += "编码重复！\n";
				} else {
					// The parent check runs only when the code is not a duplicate and the option
					// forbids child codes under used codes.
					if (!bUsedAddSubCodeEnable) { // 是否允许增加已使用过的编码的子码
						String parentCode = ErpACodeTable.getParentUsedCode(aDataSet, codeHash, aNCode, ncodeLevl, levl);
						if (parentCode != null) {
							errMessage += "不能增加已使用过的编码" + parentCode + "的子码！\n";
						}
					}
				}
			}
		} catch (Exception ex) {
			// An exception only logs; any messages gathered before it are still returned.
			Message.out.println(ex);
		}
		return ((errMessage.equals("")) ? null : errMessage);
	}

	/**
	 * 编码设置表格
	 * 
	 * @param aIsQuery
	 *            boolean
	 */
	public static final void setupNCode(final boolean aIsQuery) throws DataSetException {
		// Builds and shows the grid; levlDataType and ncodeColumn are set here before the frame
		// opens, and edits rely on them.
		ErpNCodeTable table = new ErpNCodeTable(aIsQuery);
		table.setDatasetTablename("ncode");
		table.addColumns(new String[] { "ncode", "nname", "shortcode" }, new String[] { "编码", "名称", "简码" });
		TableColumn aColumn = table.getColumn("nname");
		aColumn.setOptions(32768, true);
		aColumn.setDisplayWidth(240);
		table.ncodeColumn = table.getColumn("ncode");
		table.ncodeColumn.setOptions(32768, true);
		table.setFlagSelectedOptions(8202);

		DataSet aDataSet = ErpPubl.getSharedTblDataSet("ncode");
		ErpPubl.addYmdepcAndUCodeFilterColumn(table, aDataSet);
		Column levlColumn = aDataSet.getColumn("levl");
		table.levlDataType = levlColumn.getDataType();
		DataSetView dsv = new DataSetView();
		// The shared dataset must be a StorageDataSet for this cast.
		dsv.setStorageDataSet((StorageDataSet) aDataSet);
		try {
			ErpRowFilter rowFilter = new ErpRowFilter(7, "ncode", table, null);
			rowFilter.setCodePtn(null);
			dsv.addRowFilterListener(rowFilter);
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
		dsv.open();
		// The shared dataset's sort order is copied onto the view after it opens.
		dsv.setSort(aDataSet.getSort());
		ErpPubl.createDataSetInternalFrame(ErpConfig.getNCodeTitle(), table, dsv, true);
	}
}
