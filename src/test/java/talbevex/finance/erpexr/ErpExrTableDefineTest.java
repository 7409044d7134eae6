package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.table.GridTable;
import melrarix.table.PopupListAidInputer;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Auxiliary table definition (定义表, ErpExrApp.tableDefine): a user column added in the field grid
 * takes its type from the 类型 list (货币) and is saved to flddef of table 701 as MONEY (-10).
 */
class ErpExrTableDefineTest {

	/**
	 * Depth-first search for the first GridTable that has the named column, or null.
	 * ErpExrInputSetupTest uses it as well.
	 */
	static GridTable findGrid(Component c, String columnName) {
		if (c instanceof GridTable && ((GridTable) c).getColumn(columnName) != null)
			return (GridTable) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				GridTable t = findGrid(child, columnName);
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	void userColumnTakesTypeFromList() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrdef").desk()) {
			Connection conn = set.conn;
			ErpExrApp.tableDefine();
			GridTable fldTable = findGrid(MainFrame.deskPanel, "fldtype");
			assertNotNull(fldTable);

			// a new field of table 701 (the first table), typed in the grid
			fldTable.getDataSet().insertRow(false);
			fldTable.getDataSet().setInt("fldid", 101);
			fldTable.getDataSet().setString("fldname", "amount");
			fldTable.getDataSet().setString("flddisplayname", "金额");
			// the type chosen from the list the 类型 column shows
			TableColumn[] columns = fldTable.getTableColumns();
			// colSelected points at the fldtype column, so the popup list below acts on the 类型
			// cell.
			for (int i = 0; i < columns.length; i++)
				if ("fldtype".equals(columns[i].cellId))
					fldTable.colSelected = i;
			PopupListAidInputer list = fldTable.getPopupListAidInputer();
			// The list is filled from the column's mapped values and filtered by 货币 before the
			// input is applied.
			list.addItems(fldTable.getColumn("fldtype").mapValues, "货币");
			list.doAidInput(fldTable, "货币");
			// Enter takes the choice; a refused value would stop at a message dialog, so it runs apart
			java.util.concurrent.ExecutorService ex = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			});
			ex.submit(() -> {
				list.keyPressed(new KeyEvent(fldTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
				fldTable.saveChanges();
				return null;
			}).get(20, java.util.concurrent.TimeUnit.SECONDS);

			// -10 is the value saved for 货币 (MONEY).
			assertEquals(-10, JDBC.sqlSelectInt(conn, "select fldtype from flddef where tblid=701 and fldid=101"));
		}
	}
}
