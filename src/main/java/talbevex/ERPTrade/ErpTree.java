/*
 * Builds the editing window for business tree definitions. A left grid shows deftree rows, and a
 * right tab holds a grid of deftreemacro rows for the selected tree id; both open on one shared
 * ErpdataDataWindow. The nested MasterTable and NodeTable classes pair a master grid with a node
 * grid: each mouse press on the master reloads the node column's choices from flddef for the
 * current tblid. treeDefine itself builds plain GridTable instances.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;

import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * 业务树定义
 */
public class ErpTree {

	/**
	 * 业务树的主表格
	 */
	public static class MasterTable extends GridTable {
		/**
		 * 联动的节点表格，主表的表格编号变化时刷新其字段选项。
		 */
		NodeTable nodetable;

		/**
		 * 主表节点改变时节点表格的字段选项也要改变
		 */
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			// A null or non-numeric tblid falls through to 0, which leaves the node column with no
			// choices.
			Object tblId = getColumn("tblid").getDataSetValueAt(dataSet, -1);
			nodetable.updateColumnNameSelector((tblId instanceof Number) ? ((Number) tblId).intValue() : 0);
		}

		/**
		 * The node table given here is the one every mouse press updates, so it must be set before
		 * the grid receives clicks.
		 */
		public MasterTable(NodeTable nodetable) {
			super();
			this.nodetable = nodetable;
		}
	}

	/**
	 * 业务树的节点表格
	 */
	public static class NodeTable extends GridTable {
		/**
		 * Maps field name to display name, holding only rows whose display name is not null; a
		 * repeated field name keeps the last display name read.
		 */
		Hashtable fldName = new Hashtable();

		/**
		 * 按表格编号取出字段名和显示名，作为节点列的选项。
		 */
		public void updateColumnNameSelector(int tblId) {
			TableColumn tcol = getColumn("node");
			tcol.mapKeys = null;
			// The choice flag bit is cleared before the key and value arrays are replaced, and set
			// again only after a successful query. With a tblid of zero or below, or on any query
			// exception, the column stays without choices.
			tcol.options &= 0xfdffffff;
			if (fldName.isEmpty() == false)
				fldName.clear();
			if (tblId > 0)
				try {
					Object[][] rows = JDBC.sqlSelect3(
							new StringBuffer("select fldname,flddisplayname,fldtype from flddef where tblid=")
									.append(tblId).append(" order by fldid").toString());
					// Keys and values are parallel arrays in fldid order; a null display name
					// still takes its slot here, unlike in fldName.
					String[] keys = new String[rows.length];
					String[] values = new String[rows.length];
					for (int i = 0; i < rows.length; i++) {
						keys[i] = (String) rows[i][0];
						values[i] = (String) rows[i][1];
						if (rows[i][1] != null)
							fldName.put((String) rows[i][0], (String) rows[i][1]);
					}
					tcol.mapKeys = keys;
					tcol.mapValues = values;
					tcol.options |= 0x2000000;
				} catch (Exception ex) {
				}
		}

	}

	/**
	 * Returns the master grid even when setup throws, since the exception is only printed, so the
	 * caller may get a partly configured table.
	 */
	static private GridTable createDictMasterTable(ErpdataDataWindow dsBase) throws DataSetException {
		/**
		 * 业务树的主表格
		 */
		GridTable masterTable = new GridTable();

		try {
			// 主表格初始化 -------------------------------
			masterTable.addColumns(new String[] { "id", "type", "tblid", "demotype" },
					new String[] { "编号", "类型", "表格", "界面描述" });
			TableColumn[] tcol1 = masterTable.getTableColumns();
			tcol1[1].createShortStringMapx((short[]) null, new String[] { "项目", "合同", "单据" });
			tcol1[1].setOptions(33554432, true);
			Object[][] rows = JDBC.sqlSelect3("select tblid,tblexpl from tbldef");
			String[] s = new String[rows.length];
			String[] s1 = new String[rows.length];
			for (int i = 0; i < rows.length; i++) {
				s[i] = String.valueOf(rows[i][0]);
				// For example, a tbldef row with tblid 7 and tblexpl Orders gives the stored key
				// "7", shown as "7:Orders".
				s1[i] = new StringBuffer(String.valueOf(rows[i][0])).append(':').append((String) rows[i][1]).toString();
			}
			// Same clear, replace, set sequence as in the node table, applied here to the table
			// column.
			tcol1[2].options &= 0xfdffffff;
			tcol1[2].mapKeys = s;
			tcol1[2].mapValues = s1;
			tcol1[2].options |= 0x2000000;
			tcol1[3].setMutilineTextAidInputer();
			// Query, sort order and per-row saving are all set before openQueryDataSet, and
			// initial runs only after the data is opened.
			masterTable.setDatasetQuery("select * from deftree");
			masterTable.setDatasetSortDescriptor(new SortDescriptor(null, new String[] { "id" }, null, true, true, null));
			masterTable.setSaveChangesOnPerRow(true);
			masterTable.setAutoColumnResizable(true);
			masterTable.openQueryDataSet(dsBase, false);
			masterTable.setFlagSelectedOptions(51);
			masterTable.initial();
			masterTable.insertRowToEmptyDataSet(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return masterTable;

	}

	/**
	 * 业务树定义画面
	 */
	static public void treeDefine() throws Exception {
		ErpdataDataWindow dsBase = new ErpdataDataWindow();
		GridTable detailTable = new GridTable();

		// The master is built first because the detail's data access and parameter row below are
		// taken from it.
		GridTable masterTable = createDictMasterTable(dsBase);

		detailTable.addColumns(new String[] { "idx", "name", "type", "namevalue" },
				new String[] { "宏编码", "宏名称", "类型", "宏值" });
		TableColumn[] tc1 = detailTable.getTableColumns();
		tc1[2].createShortStringMapx((short[]) null, new String[] { "常数", "字段", "REPL" });
		tc1[2].setOptions(33554432, true);
		tc1[3].setMutilineTextAidInputer();
		// The :id parameter is bound to the master dataset by setParameterRow, so only macros of
		// the selected tree are loaded.
		detailTable.setDatasetQuery("select * from deftreemacro where id =: id order by id,idx");
		detailTable.setDatasetSortDescriptor(new SortDescriptor(null, new String[] { "id", "idx" }, null, true, false, null));
		detailTable.setSaveChangesOnPerRow(true);
		detailTable.setAutoColumnResizable(true);
		detailTable.setCaseDataSetAccess(masterTable, 15);
		detailTable.setParameterRow(masterTable.getDataSet());
		detailTable.setColumnsFromMaster(new String[] { "id" });
		detailTable.openQueryDataSet(dsBase, false);
		detailTable.initial();

		JTabbedPane tab = new JTabbedPane();
		tab.setFont(CreateDataTable.defaultFont);
		tab.addTab("宏值定义", new ScrollBarPanel(detailTable, 3));
		// Links master id to detail id so the macro grid follows the master's current row.
		masterTable.addDetail(detailTable, new String[] { "id" }, new String[] { "id" });
		JSplitPane jpLeftRight = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		jpLeftRight.setLeftComponent(new ScrollBarPanel(masterTable, 3));
		jpLeftRight.setRightComponent(tab);
		jpLeftRight.setDividerLocation(250);
		// Both tables are handed to the frame, with the master also passed separately as the last
		// argument.
		dsBase.createSqlInternalFrame("业务树", jpLeftRight, new Table[] { masterTable, detailTable }, masterTable);
	}

}
