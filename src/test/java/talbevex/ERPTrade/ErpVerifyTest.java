/*
 * Tests the export verification tables on their own, outside any window. VerifyTable is opened on
 * t_verify and VerifyITable on v_verifyinfo, directly against a fresh connection. The first test
 * sets JDBC's default connection, ErpVerify.updaterecord and ErpdataConfig.currentConfig before it
 * opens any table. In finally it restores all three and closes the connection. The second test
 * hands hxdtype "1" to the shared range helper.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 外汇核销单 (ErpVerify): saving a received number range registers one form per number; choosing a
 * sales document for a form copies its contract data by copy rule 2018.
 */
class ErpVerifyTest {

	@Test
	void rangeRegistersFormsAndDocumentBringsContract() throws Exception {
		// create gives a bare connection with no Installed set, so the statics below are saved and
		// restored by hand.
		Connection conn = ScriptAccountSet.create("trdverify");
		Connection old = JDBC.defaultJdbcConnection;
		ErpdataConfig oldConfig = ErpdataConfig.currentConfig;
		JdbcUpdateRecord oldRecord = ErpVerify.updaterecord;
		try {
			JDBC.defaultJdbcConnection = conn;
			ErpVerify.updaterecord = new JdbcUpdateRecord(conn, "v_verifymanage");
			ErpdataConfig cfg = new ErpdataConfig();
			cfg.curUserCode = "admin";
			ErpdataConfig.currentConfig = cfg;

			ErpVerify.VerifyTable table = new ErpVerify.VerifyTable();
			table.setDatasetTablename("t_verify");
			table.setDatasetQuery("select * from t_verify");
			table.openQueryDataSet(new melrarix.table.DataWindow(), false);
			table.getDataSet().insertRow(false);
			table.getDataSet().setInt("tag", 1);
			// The range is inclusive: 7 - 5 + 1 = 3 forms. Each form code is the number
			// zero-padded to nine digits, so 5 becomes 000000005. Each form gets type "1" and
			// status "04".
			table.getDataSet().setInt("hxdid1", 5);
			table.getDataSet().setInt("hxdid2", 7);
			table.getDataSet().setTimestamp("ddate", java.sql.Timestamp.valueOf("2026-12-12 00:00:00"));
			table.beforeSaveChanges();
			assertEquals(3, table.getDataSet().getInt("qty"));
			Object[][] rows = JDBC.sqlSelect3(conn, "select hxdcode,hxdtype,s_tatus,dcode from v_verifymanage order by tag");
			assertEquals(3, rows.length);
			assertEquals("000000005", rows[0][0]);
			assertEquals("000000007", rows[2][0]);
			assertEquals("1", rows[0][1]);
			assertEquals("04", rows[0][2]);

			// the saved range row edited and saved again registers no forms a second time
			table.getDataSet().saveChanges();
			table.getDataSet().setTimestamp("ddate", java.sql.Timestamp.valueOf("2026-12-13 00:00:00"));
			table.beforeSaveChanges();
			assertEquals(3, JDBC.sqlSelectInt(conn, "select count(*) from v_verifymanage"));

			// The document is finished (92) and its bcode is admin, the current user set above.
			JDBC.executeSqlUpdate("insert into t_salestock(tag,vno,hcode,ccode,fcode,amount,bcode,s_tatus) values('1','XS01','HT01','C01','USD',3000,'admin','92')");
			ErpVerify.VerifyITable info = new ErpVerify.VerifyITable();
			// onPostEditingValue is given a column, so the vno column is added by hand here, as a
			// window's definition would otherwise supply it.
			TableColumn vno = new TableColumn();
			vno.setCellId("vno", "单据号");
			info.addColumn(vno);
			info.setDatasetTablename("v_verifyinfo");
			info.setDatasetQuery("select * from v_verifyinfo");
			info.openQueryDataSet(new melrarix.table.DataWindow(), false);
			info.getDataSet().insertRow(false);
			info.getDataSet().setString("hxdcode", "000000005");
			info.getDataSet().setString("vno", "XS01");
			// Running the handler for the vno column fills the form's contract code, customer and
			// amount from XS01's t_salestock row.
			info.onPostEditingValue(info.getDataSet(), vno);
			assertEquals("HT01", info.getDataSet().getString("hcode"));
			assertEquals("C01", info.getDataSet().getString("ccode"));
			assertEquals(0, new BigDecimal("3000").compareTo(info.getDataSet().getBigDecimal("amount")));
		} finally {
			// The restore runs in finally, so a failed assertion still leaves the shared statics
			// as they were.
			JDBC.defaultJdbcConnection = old;
			ErpdataConfig.currentConfig = oldConfig;
			ErpVerify.updaterecord = oldRecord;
			conn.close();
		}
	}

	/**
	 * 出口核销单领用 of 11..13, 单据日期 left blank, where 000000012 is registered already (numbers
	 * kept unique): the error is shown, the save refused and none of the range registered.
	 */
	@Test
	void failedNumberRefusesTheSaveAndRegistersNone() throws Exception {
		// updaterecord is saved here and restored in onClose.
		JdbcUpdateRecord oldRecord = ErpVerify.updaterecord;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdverifyfail").operator("admin")
				.onClose(() -> ErpVerify.updaterecord = oldRecord)) {
			Connection conn = set.conn;
			ErpVerify.updaterecord = new JdbcUpdateRecord(conn, "v_verifymanage");
			List<String> messages = new ArrayList<>();
			// "1" is the hxdtype the first test found on export forms.
			boolean saved = TradeTestSupport.saveRangeOverRegisteredNumber(conn, new ErpVerify.VerifyTable(), "1",
					messages);

			assertFalse(saved);
			assertEquals(1, messages.size());
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from v_verifymanage"));
		}
	}
}
