/*
 * Opens the query definition grid on a hidden desk, checks which queries it lists, saves a new one
 * and then tries to save one under a number already taken. The static helpers grid and column are
 * also used by DoQueryManagerMapTest and DoQueryManagerStockTest. A closeDialogs timer closes the
 * error message raised by the refused save and keeps its text for the check.
 */
package talbevex.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 查询内容定义 (QueryManager.doQueryManager over QueryManagerEx): the grid lists the queries of
 * every system; a query entered is saved to q_querydef, one with a number already used is refused.
 */
class DoQueryManagerTest {

	/**
	 * Returns the GridTable of the desk frame with the given title, or null if none matches; with
	 * several frames of that title the last one found is returned.
	 */
	static GridTable grid(String title) {
		GridTable grid = null;
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			if (title.equals(f.getTitle()))
				grid = ScriptAccountSet.find(f.getContentPane(), GridTable.class);
		return grid;
	}

	/**
	 * Joins the int column of every row in order with commas, e.g. rows 1, 2, 5 give "1,2,5"; it
	 * moves the data set's current row.
	 */
	static String column(DataSet ds, String name) {
		String s = "";
		for (int i = 0; i < ds.getRowCount(); i++) {
			ds.goToRow(i);
			s += (s.isEmpty() ? "" : ",") + ds.getInt(name);
		}
		return s;
	}

	@Test
	void queryEnteredIsSaved() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("doquerymanagertest").hiddenDesk().user(7, "admin", "系统管理员")) {
			// Query 5 belongs to system 2 yet is listed, since this window shows every system:
			// shipped 1 and 2 plus 5.
			ScriptAccountSet.update(set.conn, "insert into q_querydef(queryid,sysid,queryname,querytable) values(?,?,?,?)", 5, 2, "凭证查询", "hvoucher");
			QueryManager.doQueryManager();
			GridTable grid = grid("查询内容定义");
			DataSet ds = grid.getDataSet();
			assertEquals("1,2,5", column(ds, "queryid"));

			ds.insertRow(false);
			ds.setInt("queryid", 3);
			ds.setInt("sysid", 7);
			ds.setString("queryname", "客户查询");
			ds.setString("querytable", "ccode");
			grid.saveChanges();
			assertEquals("客户查询", JDBC.sqlSelectString(set.conn, "select queryname from q_querydef where queryid=3"));

			List<String> texts = new ArrayList<String>();
			// Started before the bad save so the error dialog it raises is closed and its text
			// recorded.
			Timer closer = ScriptAccountSet.closeDialogs(texts, false);
			ds.insertRow(false);
			ds.setInt("queryid", 2);
			ds.setString("queryname", "重号");
			// Number 2 is already used by the shipped 合同查询, so the save throws and the stored row
			// keeps its name.
			assertThrows(DataSetException.class, () -> grid.saveChanges());
			// Gives the timer time to find and close the dialog before it is stopped.
			Thread.sleep(1000);
			closer.stop();
			assertTrue(texts.toString().contains("查询号重复"), texts.toString());
			assertEquals("合同查询", JDBC.sqlSelectString(set.conn, "select queryname from q_querydef where queryid=2"));
		}
	}
}
