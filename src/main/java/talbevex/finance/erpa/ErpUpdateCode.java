/*
 * Builds and runs a window for defining bulk code replacements and applying them to stored data.
 * Master rows in hupdatecode hold an id, a description and an optional SQL filter, and detail rows
 * in iupdatecode, linked by id, name a code column with an old and a new value. The "check" action
 * turns each detail row into UPDATE statements on balance and ivoucher, limited to the chosen year
 * and the filter, then stamps updateby and updatedate on the master row. setupUpdateCodeDef must
 * first get a year from ErpDialogPanel.askYear, and setTableProperty keeps the toolbar button and
 * the row flags in step with whether updatedate is set.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JSplitPane;

import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainFrame;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpUpdateCode {

	public static class HGridTable extends GridTable {
		/**
		 * Year passed in at construction; every generated UPDATE is limited by "year=" this value.
		 */
		private int year;
		/**
		 * Shared scratch Variant; each getVariant call overwrites it, so a value must be copied
		 * out before the next read.
		 */
		private Variant variant = new Variant();

		private JButton checkButton;
		public Table iTable;

		/**
		 * Runs for the current master row: while updatedate is null the check button is enabled
		 * and flag 34 here and flag 1 on the detail table are cleared, and once it is set the
		 * button is disabled and both flags are set.
		 */
		private void setTableProperty() throws DataSetException {
			dataSet.getVariant("updatedate", variant);
			checkButton.setEnabled(variant.isNull());
			setRwFlags(34, !variant.isNull());
			iTable.setRwFlags(1, !variant.isNull());
		}

		/**
		 * Re-applies the updatedate-based state each time the cursor moves; errors go to
		 * Message.out and are not rethrown.
		 */
		protected void onRowNavigated(boolean aTexColumn) {
			super.onRowNavigated(aTexColumn);
			try {
				setTableProperty();
			} catch (Exception ex) {
				ex.printStackTrace(Message.out);
			}
		}

		public void actionPerformed(ActionEvent ev) {
			super.actionPerformed(ev);
			int iRow;

			// Pending edits are saved first, and the action stops if saving fails, so the loop
			// reads the stored detail rows.
			if ("check".equals(ev.getActionCommand())) {
				// check
				if (!trySaveChanges())
					return;
				try {
					String fldName, oldCode, newCode, strSql;
					// The detail dataset is linked to the master by id, so this counts only the
					// current definition's rows.
					iRow = iTable.getDataSet().getRowCount();
					if (iRow > 0) {
						String str = "";
						// With year Y and filter F, condi becomes "year=Y and (F)"; a null or
						// blank filter leaves just "year=Y".
						String condi = new StringBuffer("year=").append(year)
								.toString();
						dataSet.getVariant("filter", variant);
						str = variant.isNull() ? "" : variant.getString().trim();
						if (str.length() > 0)
							condi = new StringBuffer(condi).append(" and (")
									.append(str).append(")").toString();
						boolean needUpdate = false;
						for (int i = 0; i < iRow; i++) {
							iTable.getDataSet().getVariant("fldname", i,
									variant);
							fldName = variant.isNull() ? "" : variant
									.getString();

							if (fldName.length() <= 0)
								continue;

							iTable.getDataSet().getVariant("oldcode", i,
									variant);
							// A null old or new code becomes a single space, the same default
							// given to new detail rows; rows whose old and new codes are equal are
							// skipped.
							oldCode = variant.isNull() ? " " : variant
									.getString();
							iTable.getDataSet().getVariant("newcode", i,
									variant);
							newCode = variant.isNull() ? " " : variant
									.getString();
							if (oldCode.equals(newCode))
								continue;

							// For columns that have a shared lookup table, the new code must be
							// found there; otherwise a message is printed and only this row is
							// skipped.
							if (ErpPubl.isCodeUsedTable(fldName)
									&& !Utilities.seekDataSet(ErpPubl
											.getSharedTblDataSet(fldName),
											newCode)) {
								Message.clear();
								Message.out.println(new StringBuffer("无效 ")
										.append(fldName).append("   ").append(
												newCode).toString());
								continue;
							}

							// Each single quote in the codes is doubled so the value stays inside
							// the SQL string literal; the same replacement then runs on ivoucher.
							strSql = new StringBuffer("update balance set ")
									.append(fldName).append("='")
									.append(newCode.replace("'", "''")).append("' where ").append(
											condi).append(" and ").append(
											fldName).append("='")
									.append(oldCode.replace("'", "''")).append("'").toString();
							JDBC.executeSqlUpdate(strSql);
							strSql = new StringBuffer("update ivoucher set ")
									.append(fldName).append("='").append(
											newCode.replace("'", "''")).append("' where ").append(
											condi).append(" and ").append(
											fldName).append("='")
									.append(oldCode.replace("'", "''")).append("'").toString();
							JDBC.executeSqlUpdate(strSql);
							needUpdate = true;
						}

						// The stamp is written only if at least one row ran its updates; otherwise
						// updatedate stays null and the button stays enabled.
						if (needUpdate) {
							dataSet.setString("updateby",
									ErpdataConfig.getCurrentConfig().userName);
							Calendar today = Calendar.getInstance();
							// Calendar.MONTH counts from 0, hence the +1 before building today's
							// date.
							long longdate = Utilities
									.toLongTime(today.get(Calendar.YEAR), today
											.get(Calendar.MONTH) + 1, today
											.get(Calendar.DATE));
							variant.setTimestamp(longdate);
							dataSet.setVariant("updatedate", variant);
							dataSet.post();
							trySaveChanges();
						}
						// updatedate is now set, so this disables the button and sets the
						// read/write flags straight away.
						setTableProperty();
					}
				} catch (Exception ex) {
					ex.printStackTrace(Message.out);
				}
			}
		}

		public HGridTable(int year, Table aTable) {
			super();
			this.year = year;
			this.iTable = aTable;

			// Registers "check" so actionPerformed receives it, and takes the toolbar button that
			// carries the same command.
			setAcceptActionCommands(new String[] { "check" });
			checkButton = MainFrame.getAppToolBar()
					.findButtonByActionCommand("check");
		}
	}

	/**
	 * Returns without building anything if the year prompt is declined; the year then handed to
	 * the master table is ErpPubl.ymd[0].
	 */
	public static final void setupUpdateCodeDef() throws DataSetException {
		if (!ErpDialogPanel.askYear())
			return;

		ErpdataDataWindow dw = new ErpdataDataWindow();
		GridTable iTable = new GridTable();
		HGridTable hGridTable = new HGridTable(ErpPubl.ymd[0], iTable);
		hGridTable.setFont(CreateDataTable.defaultFont);
		hGridTable.setSaveChangesOnPerRow(true);
		hGridTable.setFindStyle(2);
		hGridTable.setFindKeys(new String[] { "id", "expl" });
		hGridTable.setDatasetTablename("hupdatecode");
		hGridTable.setPromptDeleteRow("确认删除该记录！");
		hGridTable.setPromptCheckDuplicateRow("编号重复！");
		// Column order matters: indexes 0 and 1 (id, expl) get option 32768, index 2 is the
		// filter, and 3 onward (dates and users) get option 256.
		String[] fields = { "id", "expl", "filter", "preparedate", "prepareby",
				"updatedate", "updateby" };
		String[] titles = { "编号", "说明", "过滤条件", "登记日期", "登记人", "修改日期",
				"修改人" };
		hGridTable.addColumns(fields, titles);
		TableColumn[] cols = hGridTable.getTableColumns();
		cols[0].setOptions(32768, true);
		cols[1].setOptions(32768, true);
		cols[2].setDisplayWidth(160);
		for (int i = 3; i < cols.length; i++) {
			cols[i].setOptions(256, true);
		}

		hGridTable.setDatasetQuery("select * from hupdatecode");
		Variant v = new Variant();
		Calendar today = Calendar.getInstance();
		long longdate = Utilities.toLongTime(today.get(Calendar.YEAR), today
				.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
		v.setTimestamp(longdate);
		// New master rows default preparedate to today and prepareby to the current user.
		hGridTable.openQueryDataSet(dw, null, null, new String[] {
				"preparedate", "prepareby" }, new Object[] { v,
				ErpdataConfig.getCurrentConfig().userName }, false);

		iTable.setFont(CreateDataTable.defaultFont);
		iTable.addColumns(new String[] { "fldname", "oldcode", "newcode" },
				new String[] { "字段名", "原内容", "新内容" });

		// In SQL LIKE, "_" matches exactly one character, so this lists five-letter column names
		// ending in "code"; they feed the lookup on the fldname column, which shows dispname.
		QueryDataSet fieldDataSet = new QueryDataSet();
		fieldDataSet.setQuery(new QueryDescriptor(new Database(JDBC
				.getDefaultJdbcConnection()),
				"select fieldname,dispname from bfield where fieldname like '_code' order by fieldname",
				null, true, false));
		fieldDataSet.setSort(new SortDescriptor(null,
				new String[] { "fieldname" }, null, true, true, null));
		fieldDataSet.open();
		dw.addDataSet(fieldDataSet);
		TableColumn[] tableCols = iTable.getTableColumns();
		tableCols[0].setOptions(32768, true);
		ErpPubl.setTableColumnProperty(fieldDataSet, tableCols[0],
				5, 12, true, -1, "fieldname", "dispname");

		// The master dataset is the parameter row, so :id in the detail query binds to the current
		// master id.
		iTable.setParameterRow(hGridTable.getDataSet());
		iTable.setDatasetTablename("iupdatecode");

		iTable.setPromptCheckDuplicateRow("主码重复！");
		iTable.setDatasetQuery("select * from iupdatecode where id=:id");
		// New detail rows default both codes to a single space, matching the null handling in the
		// check loop.
		iTable.openQueryDataSet(dw, null, null, new String[] { "oldcode",
				"newcode" }, new Object[] { " ", " " }, false);
		iTable.setColumnsFromMaster(new String[] { "id" });
		String[] strs = { "id" };
		// Links detail to master on id, so moving the master cursor reloads the detail rows.
		hGridTable.addDetail(iTable.getDataSet(), strs, strs);

		iTable.setCaseDataSetAccess(hGridTable, 26);

		JSplitPane jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		jSplitPane1.setUI(new NoKeyActionsSplitPaneUI());
		jSplitPane1.setDividerSize(4);
		jSplitPane1.setLeftComponent(new ScrollBarPanel(hGridTable, 3));
		jSplitPane1.setRightComponent(new ScrollBarPanel(iTable, 3));
		// Vertical split: definitions on top, their replacement rows below, divider at 225 pixels.
		jSplitPane1.setDividerLocation(225);

		dw.createSqlInternalFrame("修改核算项内容定义", jSplitPane1, new Table[] {
				hGridTable, iTable }, hGridTable);
	}
}
