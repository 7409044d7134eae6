package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Department share ratios (部门分摊比例, ErpExrApp.setBCodeShare): a ratio typed for a department
 * is saved to the share column of bcode the options name (cyval2 by default).
 */
class ErpExrBCodeShareTest {

	@Test
	void ratioIsSavedToBCode() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrshare").desk()) {
			Connection conn = set.conn;
			// Loaded first because the options name the share column the grid shows.
			ErpExrApp.loadSystemOptions();
			ErpExrApp.setBCodeShare();
			GridTable grid = ErpExrTableDefineTest.findGrid(quararo.MainFrame.deskPanel, "cyval2");
			assertNotNull(grid);

			// the first row is department 01 (the grid is ordered by bcode)
			grid.getDataSet().first();
			assertEquals("01", grid.getDataSet().getString("bcode").trim());
			grid.getDataSet().setBigDecimal("cyval2", new BigDecimal("60"));
			grid.saveChanges();

			// Uses compareTo, not equals, so a stored scale such as 60.0000 still matches.
			assertEquals(0, new BigDecimal("60").compareTo(
					(BigDecimal) JDBC.sqlSelect3(conn, "select cyval2 from bcode where bcode='01'")[0][0]));
		}
	}
}
