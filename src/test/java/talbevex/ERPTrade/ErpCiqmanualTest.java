package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 检验手册领用 (ErpCiqmanual$CiqmanualTable): saving a received number range registers one manual per
 * number, numbered to nine digits; a range whose end is below its start registers none.
 */
class ErpCiqmanualTest {

	@Test
	void receivedRangeRegistersOneManualPerNumber() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdciqmanual").operator("admin")) {
			Connection conn = set.conn;

			// The table is opened on its own data set, with no window around it.
			ErpCiqmanual.CiqmanualTable table = new ErpCiqmanual.CiqmanualTable();
			table.setDatasetTablename("t_ciqmanual");
			table.setDatasetQuery("select * from t_ciqmanual");
			table.openQueryDataSet(new melrarix.table.DataWindow(), false);
			table.getDataSet().insertRow(false);
			table.getDataSet().setInt("tag", 1);
			table.getDataSet().setString("hgtype", "CIQ");
			table.getDataSet().setInt("hgid1", 100);
			table.getDataSet().setInt("hgid2", 102);
			table.getDataSet().setTimestamp("ddate", java.sql.Timestamp.valueOf("2026-12-12 00:00:00"));
			table.beforeSaveChanges();
			// The range is inclusive: 102 - 100 + 1 = 3 manuals.
			assertEquals(3, table.getDataSet().getInt("qty"));
			Object[][] rows = JDBC.sqlSelect3(conn, "select cmcode,hgtype,s_tatus,dcode from v_ciqmanual order by tag");
			assertEquals(3, rows.length);
			// Numbers are zero-padded to nine digits, so 100 becomes "000000100".
			assertEquals("000000100", rows[0][0]);
			assertEquals("000000102", rows[2][0]);
			// Each manual starts in status "04", and its dcode is the operator given to install.
			assertEquals("04", rows[0][2]);
			assertEquals("admin", rows[0][3]);

			// end below start
			table.getDataSet().setInt("hgid1", 200);
			table.getDataSet().setInt("hgid2", 199);
			// 199 is below 200, so saving adds no manual and the count stays 3.
			table.beforeSaveChanges();
			assertEquals(3, JDBC.sqlSelect3(conn, "select tag from v_ciqmanual").length);
		}
	}
}
