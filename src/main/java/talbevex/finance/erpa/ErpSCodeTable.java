/*
 * Shows the scode code table in an editable grid, or in a read-only query grid when bQuery is
 * true. In edit mode, the constructor loads the code level lengths and the set of codes already
 * used in balance and ivoucher. As the user moves between rows, those codes are locked. Each edit
 * to the code column works out the row's levl, and getRowErrorText then checks the code's length,
 * duplicates and sub codes of used codes. setupSCode builds the columns and sets scodeColumn and
 * levlDataType, which the edit hooks read. It then opens the grid in a frame over a view of the
 * shared scode data set.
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

public class ErpSCodeTable extends GridTable {
	/**
	 * Edit-only state (scodeLevl, codeHash and the two enable flags) is loaded only when this is
	 * false; onRowNavigated does nothing in query mode.
	 */
	private boolean bQuery = false;
	/**
	 * addLoged starts true, so nothing is logged, when bit 0 of ErpConfig.getOtherOption0() is
	 * set; otherwise the first delete or completed save writes one log record and then sets it.
	 */
	private boolean addLoged, bUsedAddSubCodeEnable, bUsedModifyEnable;
	private Object [] scodeLevl;
	private Variant variant = new Variant();
	/**
	 * levl is recomputed on each scode edit and is -1 when the code length fits no level, which
	 * getRowErrorText reports.
	 */
	int levl, levlDataType; // 编码级次，及其数据类型
	private Hashtable codeHash;
	TableColumn scodeColumn;
	/**
	 * The current row's code, as of the last navigation or post, lets getRowErrorText skip the
	 * duplicate check when the code has not changed.
	 */
	private String oldSCode = "";

	public ErpSCodeTable(boolean bQuery) {
		saveChangesOnPerRow = true;
		setPromptDeleteRow("确认删除该记录？");
		if (!bQuery) {
			try {
				// A failed select is ignored and leaves scodeLevl null.
				scodeLevl = JDBC.sqlSelect2((Connection) null,
						"select codelen from codelevl where tblid = 13 and levlid <> 0 order by levlid");
			} catch (Exception e) {
			}
			bUsedModifyEnable = (MainApp.getAppIntOption(
					104, 3) & 0x800) != 0;
			bUsedAddSubCodeEnable = (MainApp.getAppIntOption(
					104, 6) & 0x800) != 0;

			// codes already used in balances or vouchers
			codeHash = ErpPubl
					.createHashFromSql(
							new String[] {
									"select scode from balance where scode<>' ' group by scode order by scode",
									"select scode from ivoucher where scode<>' ' group by scode order by scode" },
							0, -1, scodeLevl);
		} else {
			setRwFlags(1, true);
		}
		this.bQuery = bQuery;
		addLoged = (ErpConfig.getOtherOption0() & 1) == 0;
	}

	public void postRow(DataChangeEvent e) throws Exception {
		super.postRow(e);
		// After a post, the saved code becomes the baseline, so checking the same row again does
		// not flag its own code as a duplicate.
		oldSCode = dataSet.getString("scode");
	}

	protected void onRowNavigated(boolean onChanging) {
		super.onRowNavigated(onChanging);
		if (bQuery)
			return;
		try {
			oldSCode = dataSet.getString("scode");
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		// A code counts as used only when it is non-empty and present in codeHash; this locks the
		// code column and, unless editing used codes is enabled, the sname column as well.
		boolean isUsed = oldSCode.length() > 0
				&& codeHash.get(oldSCode) != null;
		setRwFlags(32, isUsed);
		if (scodeColumn != null)
			scodeColumn.setOptions(256,
					isUsed);

		if (!bUsedModifyEnable) {
			String cellIds = ",sname,";
			TableColumn tblClms[] = getTableColumns();
			for (int i = 0; i < tblClms.length; i++) {
				if (cellIds
						.indexOf("," + tblClms[i].cellId + ",") >= 0)
					tblClms[i].setOptions(256,
							isUsed);
			}
		}
	}

	public void print() {
		try {
			ErpPubl.printTable("SCODE", dataSet, 13);
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
	}

	public void find() {
		ErpPubl.find(this, "scode");
	}

	public void deleteRow() throws DataSetException {
		super.deleteRow();
		if (!addLoged) {
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
					"设置" + ErpConfig.getSCodeTitle());
			addLoged = true;
		}
	}

	protected void doSaveChanges() throws DataSetException {
		super.doSaveChanges();
		// The log record is written only once the save leaves no data set changed or still
		// changing.
		if (!addLoged && !isAllDataSetChangedOrChanging()) {
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
					"设置" + ErpConfig.getSCodeTitle());
			addLoged = true;
		}
	}

	public boolean onUnsavedExit() {
		// Unsaved edits are dropped by refreshing the underlying storage; data set events are
		// turned off during the refresh and turned back on in finally, and exit is always allowed.
		if (dataSet instanceof DataSetView) {
			StorageDataSet sds = dataSet.getStorageDataSet();
			if (sds == null || !sds.refreshSupported())
				return true;
			try {
				fireEnableDataSetEvent(false, dataSet);
				sds.refresh();
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			} finally {
				fireEnableDataSetEvent(true, dataSet);
			}
		}
		return true;
	}

	protected void onPostEditingValue(DataSet dataSet, TableColumn tblClm) {
		super.onPostEditingValue(dataSet, tblClm);
		if (tblClm.cellId.equals("scode")) {
			try {
				String scode = dataSet.getString("scode");
				int codeLen = scode != null ? scode.length() : 0;
				// ErpPubl.codeLevlMatched maps the code length to a level through scodeLevl, and
				// an empty code gives -1; the level is written to the row's levl column only when
				// it is 0 or more, converted to levlDataType.
				levl = codeLen != 0 ? ErpPubl.codeLevlMatched(scodeLevl,
						codeLen, false) : -1;
				if (levl >= 0) {
					Utilities.setIntToVariant(levl, variant, levlDataType);
					dataSet.setVariant("levl", variant);
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
	}

	protected String getRowErrorText() {
		String errTxt = super.getRowErrorText();
		if (errTxt != null)
			return errTxt;
		errTxt = "";
		try {
			String code = dataSet.getString("scode");
			// Messages build up in errTxt and null is returned when there are none; the duplicate
			// lookup in the shared data set runs only for a changed code.
			if (levl < 0) {
				errTxt += "编码长度与级长定义不一致！\n";
			} else if (!code.equals(oldSCode)) {
				DataSet shareTblDataSet = ErpPubl
						.getSharedTblDataSet('s');
				if (Utilities.seekDataSet(shareTblDataSet, "scode", code)) {
					errTxt += "编码重复！\n";
				} else if (!bUsedAddSubCodeEnable) {
					String endCode = ErpACodeTable.getParentUsedCode(
							shareTblDataSet, codeHash, code, scodeLevl, levl);
					if (endCode != null) {
						errTxt += "不能增加已使用过的编码" + endCode + "的子码！\n";
					}
				}
			}
		} catch (Exception e) {
			// On an exception, the messages gathered so far are still returned.
			Message.out.println(e);
		}
		return errTxt.equals("") ? null : errTxt;
	}

	public static final void setupSCode(boolean bQuery)
			throws DataSetException {
		ErpSCodeTable tblScode = new ErpSCodeTable(bQuery);
		tblScode.setDatasetTablename("scode");
		tblScode.addColumns(new String[] { "scode", "sname", "shortcode" },
				new String[] { "编码", "名称", "简码" });
		// scodeColumn stays null until this line, and onRowNavigated checks for that before using
		// it.
		tblScode.scodeColumn = tblScode.getColumn("scode");
		tblScode.scodeColumn.setOptions(3178496, true);
		TableColumn tbf = tblScode.getColumn("sname");
		tbf.setOptions(32768, true);
		tbf.setDisplayWidth(240);
		ErpPubl.addExtraTableColumn(tblScode, 13, 101);
		DataSet shareTblDataSet = ErpPubl
				.getSharedTblDataSet("scode");
		ErpPubl.addYmdepcAndUCodeFilterColumn(tblScode, shareTblDataSet);
		Column levlColumn = shareTblDataSet.getColumn("levl");
		// The levl column's data type is stored so onPostEditingValue can write the level in the
		// column's own type.
		tblScode.levlDataType = levlColumn.getDataType();

		// A DataSetView over the shared storage, with the shared sort copied onto it, gives this
		// grid its own navigation over the same rows.
		DataSetView tblDataSet = new DataSetView();
		tblDataSet.setStorageDataSet((StorageDataSet) shareTblDataSet);
		tblDataSet.open();
		tblDataSet.setSort(shareTblDataSet.getSort());
		ErpPubl.createDataSetInternalFrame(ErpConfig
				.getSCodeTitle(), tblScode, tblDataSet, true);
	}
}
