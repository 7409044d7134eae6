/*
 * Inserts three payments, opens window 7330, answers its modal date dialog with 确定 and counts the
 * rows listed.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 到款(按日期) (CDTable.ErpDDWindow#7330): the date dialog's range (today, as proposed) selects the
 * received payments listed by window 7330.
 */
class CDTableTest {

	@Test
	void paymentsOfTheDateRangeAreListed() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdcdtable")) {
			Connection conn = set.conn;
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// Only DK01 has both today's date and ptype 1. DK00 is dated in 2000 and FK01 has
			// ptype 2, so one row is expected.
			JDBC.executeSqlUpdate(conn, "insert into t_gatheringpay(tag,paycode,ptype,edate,payrmb) values('1','DK01','1','" + today + "',7000),('2','DK00','1','2000-01-01',100),('3','FK01','2','" + today + "',500)");

			// answer the modal date dialog with 确定
			Thread answer = ScriptAccountSet.answerLater("日期", dialog -> ScriptAccountSet.find(dialog, "确定").doClick());
			CDTable.ErpDDWindow("7330");
			// Waits for the answer before the grid is read.
			answer.join();

			CDTable table = ScriptAccountSet.find(MainFrame.deskPanel, CDTable.class);
			assertEquals(1, table.getDataSet().getRowCount());
			assertEquals("DK01", table.getDataSet().getString("paycode"));
		}
	}
}
