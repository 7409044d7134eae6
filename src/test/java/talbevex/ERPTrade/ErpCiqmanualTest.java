/*
 * Checks how the manual-receipt table registers a received number range when its row is saved.
 * beforeSaveChanges writes one v_ciqmanual row per number through the static
 * ErpCiqmanual.updaterecord, which each test swaps for one on the test database and restores
 * through onClose. A range whose end is below its start registers nothing. When one number fails,
 * the save is refused and none of the range is written.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 检验手册领用 (ErpCiqmanual$CiqmanualTable): saving a received number range registers one manual per
 * number, numbered to nine digits; a range whose end is below its start registers none.
 */
class ErpCiqmanualTest {

	@Test
	void receivedRangeRegistersOneManualPerNumber() throws Exception {
		// The static record writer is shared, so it is saved here and restored when the installed
		// set closes.
		JdbcUpdateRecord oldRecord = ErpCiqmanual.updaterecord;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdciqmanual").operator("admin")
				.onClose(() -> ErpCiqmanual.updaterecord = oldRecord)) {
			Connection conn = set.conn;
			ErpCiqmanual.updaterecord = new JdbcUpdateRecord(conn, "v_ciqmanual");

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
			// The registration happens in this call, before any save of the row itself.
			table.beforeSaveChanges();
			// qty is the size of the range: 102 - 100 + 1 = 3.
			assertEquals(3, table.getDataSet().getInt("qty"));
			Object[][] rows = JDBC.sqlSelect3(conn, "select cmcode,hgtype,s_tatus,dcode from v_ciqmanual order by tag");
			assertEquals(3, rows.length);
			// Each number is zero-padded to nine digits, so 100 becomes "000000100".
			assertEquals("000000100", rows[0][0]);
			assertEquals("000000102", rows[2][0]);
			// Each registered manual gets status "04" and the operator "admin" as its dcode.
			assertEquals("04", rows[0][2]);
			assertEquals("admin", rows[0][3]);

			// end below start
			table.getDataSet().setInt("hgid1", 200);
			// The same row with the range 200..199 registers nothing, so the count stays at the
			// earlier 3.
			table.getDataSet().setInt("hgid2", 199);
			table.beforeSaveChanges();
			assertEquals(3, JDBC.sqlSelect3(conn, "select tag from v_ciqmanual").length);
		}
	}

	/**
	 * 检验手册领用 of 11..13, date left blank, where 000000012 is registered already (numbers kept
	 * unique): the error is shown, the save refused and none of the range registered.
	 */
	@Test
	void failedNumberRefusesTheSaveAndRegistersNone() throws Exception {
		JdbcUpdateRecord oldRecord = ErpCiqmanual.updaterecord;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdciqmanualfail").operator("admin")
				.onClose(() -> ErpCiqmanual.updaterecord = oldRecord)) {
			Connection conn = set.conn;
			ErpCiqmanual.updaterecord = new JdbcUpdateRecord(conn, "v_ciqmanual");
			// With a unique index on cmcode, registering 000000012 a second time fails.
			JDBC.executeSqlUpdate(conn, "create unique index v_ciqmanual_cmcode on v_ciqmanual(cmcode)");
			JDBC.executeSqlUpdate(conn, "insert into v_ciqmanual(tag,cmcode,hgtype,s_tatus) values(1,'000000012','CIQ','04')");

			ErpCiqmanual.CiqmanualTable table = new ErpCiqmanual.CiqmanualTable();
			table.setDatasetTablename("t_ciqmanual");
			table.setDatasetQuery("select * from t_ciqmanual");
			table.openQueryDataSet(new melrarix.table.DataWindow(), false);
			table.getDataSet().insertRow(false);
			table.getDataSet().setInt("tag", 1);
			table.getDataSet().setString("hgtype", "CIQ");
			table.getDataSet().setInt("hgid1", 11);
			table.getDataSet().setInt("hgid2", 13);
			List<String> messages = new ArrayList<>();
			// The error dialog's text is collected into messages while the save runs; the timer is
			// stopped right after it.
			Timer closer = ScriptAccountSet.closeDialogs(messages, false);
			boolean saved = table.beforeSaveChanges();
			closer.stop();

			assertFalse(saved);
			assertEquals(1, messages.size());
			// Only the row inserted beforehand remains, so neither 11 nor 13 was written.
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from v_ciqmanual"));
		}
	}
}
