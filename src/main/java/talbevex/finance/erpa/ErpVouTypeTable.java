/*
 * Grid editor for the vtype table, holding each voucher type's number, description and optionally
 * a department limit, opened by setupVouType. A row is rejected when its vtype is negative. When
 * bit 1 of other-option 0 is set, the first delete, or the first save that leaves nothing pending,
 * writes one log record per table instance.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.sql.SQLException;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpVouTypeTable extends GridTable {
	/**
	 * Starts true when bit 1 is clear, so such tables never log.
	 */
	private boolean addLoged = (ErpConfig.getOtherOption0() & 1) == 0;

	public void print() {
		try {
			ErpPubl.printTable("凭证类别", dataSet, 2);
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
	}

	@Override
	public void deleteRow() throws DataSetException {
		super.deleteRow();
		// Logs after the base delete has run, and sets the flag so only one record is written.
		if (!addLoged) {
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
					"设置凭证类别");
			addLoged = true;
		}
	}

	protected void doSaveChanges() throws DataSetException {
		super.doSaveChanges();
		// Logs only once no dataset is still changed or changing after the save.
		if (!addLoged && !isAllDataSetChangedOrChanging()) {
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
					"设置凭证类别");
			addLoged = true;
		}
	}

	/**
	 * The base check runs first; a read error is printed and the row is accepted.
	 */
	protected String getRowErrorText() {
		String str1 = super.getRowErrorText();
		if (str1 != null)
			return str1;
		try {
			Variant v = new Variant();
			dataSet.getVariant("vtype", v);
			if (v.getAsInt() >= 0)
				return null;
			return "凭证类别必须大于等于 0 ！";
		} catch (Exception ex) {
			Message.out.println(ex);
		}
		return null;
	}

	public static final void setupVouType(boolean canEditVouType)
			throws SQLException, DataSetException {
		ErpVouTypeTable iTable = new ErpVouTypeTable();
		if (canEditVouType)
			iTable.setRwFlags(1, true);
		iTable.setSaveChangesOnPerRow(true);
		iTable.setPromptCheckDuplicateRow("凭证类别重复！");
		iTable.setPromptDeleteRow("确认删除该凭证类别");

		// The department-limit column appears when vouOption bit 0x80 is set or department-level
		// keeping is enabled.
		if (((ErpConfig.getVouOption() & 0x80) != 0 || ErpConfig
				.getKeepVouByBCodeLevl() != 0)) {
			iTable
					.addColumns(new String[] { "vtype", "vname", "bcodeslimit" },
							new String[] { "类别", "说明", "限定使用部门" });
		} else
			iTable.addColumns(new String[] { "vtype", "vname" }, new String[] {
					"类别", "说明" });

		iTable.setDatasetTablename("vtype");

		TableColumn cols = iTable.getColumn("vname");
		cols.setOptions(32768, true);
		cols.setDisplayWidth(160);
		cols = iTable.getColumn("vtype");
		cols.setOptions(32768, true);
		ErpdataDataWindow.createTableInternalFrame("凭证类别", iTable);
	}

}
