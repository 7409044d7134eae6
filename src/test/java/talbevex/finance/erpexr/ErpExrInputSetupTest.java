/*
 * Checks that input aids entered in the 录入设置 grid are saved to consinsdef. The menu method opens
 * the grid, two aid rows are inserted and saved, and consinsdef is read back.
 */
package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 录入设置 (menu 030103, ErpExrApp.inputSetup): the input aids typed for the fields of the
 * auxiliary tables are saved to consinsdef.
 */
class ErpExrInputSetupTest {

	@Test
	void inputAidsAreSaved() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrinput").database().desk()) {
			Connection conn = set.conn;
			// Field 5 of table 701 gets the display name 客户, which the second aid row names.
			JDBC.executeSqlUpdate(conn, "update flddef set flddisplayname='客户' where tblid=701 and fldid=5");
			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='030103'");
			Utilities.invokeJavaX(method, null);
			GridTable grid = ErpExrTableDefineTest.findGrid(quararo.MainFrame.deskPanel, "tsql");
			assertNotNull(grid);

			DataSet ds = grid.getDataSet();
			Object[][] aids = { { "部门", "部门选择", "b" }, { "客户", "客户选择", "select ccode,cname,shortcode from ccode" } };
			for (Object[] a : aids) {
				// Each row is inserted and posted before the next one, and saveChanges then writes
				// both rows.
				ds.insertRow(false);
				ds.setString("fldname", (String) a[0]);
				ds.setString("caption", (String) a[1]);
				ds.setString("tsql", (String) a[2]);
				ds.setShort("codefld", (short) 0);
				ds.setShort("namefld", (short) 1);
				ds.setShort("shortfld", (short) 2);
				ds.setInt("style", 0);
				ds.post();
			}
			grid.saveChanges();

			// The rows are ordered by tsql, and b sorts before select, so the 部门 aid comes first
			// and the 客户 aid second.
			Object[][] rows = JDBC.sqlSelect3(conn, "select fldname,caption,tsql,namefld from consinsdef order by tsql");
			assertEquals(2, rows.length);
			assertEquals("客户", rows[1][0]);
			assertEquals("select ccode,cname,shortcode from ccode", rows[1][2]);
			assertEquals(1, ((Number) rows[0][3]).intValue());
		}
	}
}
