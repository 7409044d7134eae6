/*
 * Opens the report-rights grid, inserts user u2 with report unit 01 and report FY, and saves. It
 * then reads the users table to check that exactly one row holds those two limits.
 */
package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Report rights (报表权限, ErpReportApp.userManage): a second operator entered in the grid is saved
 * to users with the report units and reports it may use.
 */
class ErpReportAppUserManageTest {

	@Test
	void secondUserGetsReportRights() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprrights").desk()) {
			Connection conn = set.conn;
			ErpReportApp.userManage();
			GridTable grid = null;
			// The grid is told apart by its rptidlimit column; if several grids have it, the last
			// one found is used.
			for (GridTable t : ScriptAccountSet.collectAll(MainFrame.deskPanel, GridTable.class))
				if (t.getColumn("rptidlimit") != null)
					grid = t;
			assertNotNull(grid);

			grid.getDataSet().insertRow(false);
			grid.getDataSet().setString("usercode", "u2");
			grid.getDataSet().setString("username", "AA");
			grid.getDataSet().setString("rptcorplimit", "01");
			grid.getDataSet().setString("rptidlimit", "FY");
			// Saving writes the new row to users; without it the select below would find nothing.
			grid.saveChanges();

			Object[][] rows = JDBC.sqlSelect3(conn, "select rptcorplimit,rptidlimit from users where usercode='u2'");
			assertEquals(1, rows.length);
			assertEquals("01", rows[0][0]);
			assertEquals("FY", rows[0][1]);
		}
	}
}
