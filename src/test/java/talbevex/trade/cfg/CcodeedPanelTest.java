/*
 * Seeds client credit limits, approved deliveries (status 70) and a receipt application. It opens
 * the credit window through refreshed(), which presses 刷新. It then polls the summary and detail
 * data sets, since they fill on other threads, and checks the rmb credit left.
 */
package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Clients' credit use (业务设置/客户信用额度, CcodeedPanel.CcodeedManger): the credit left is the limit
 * less the approved deliveries plus the approved receipts on them.
 */
class CcodeedPanelTest {

	@Test
	void creditLeftPerClient(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("ccodeedtest").libraryPath(lib.toString()).database().hiddenDesk()) {
			Connection conn = set.conn;
			// Limits in rmb: C01 70000, C02 35000.
			ScriptAccountSet.update(conn, "insert into ccode(ccode,cname,edfcode,edfcy,edusd,edrmb) values('C01','华星公司','USD',10000,10000,70000),('C02','东方贸易','USD',5000,5000,35000)");
			// Approved deliveries: G1 21000 for C01, G2 14000 for C02.
			ScriptAccountSet.update(conn, "insert into gtrafsheet(gticode,gtcode,ihcode,ccode,fcode,fcy,usd,rmb,predate,status) values"
					+ "('G1','FH-001','H1','C01','USD',3000,3000,21000,'2026-11-01','70'),('G2','FH-002','H2','C02','USD',2000,2000,14000,'2026-11-05','70')");
			ScriptAccountSet.update(conn, "insert into mpaymentappl(paicode,ccode,purpose,paystatus,preparedate,rmb) values('P1','C01','020','70','2026-11-20',7000)");
			// Receipt P1 of 7000 is tied to delivery G1, so it adds back to C01's credit.
			ScriptAccountSet.update(conn, "insert into dpaymentappl(paicode,vid,ccode,gticode,fcode,fcy,usd,rmb) values('P1',1,'C01','G1','USD',1000,1000,7000)");
			CcodeedPanel panel = refreshed();
			DataSet left = panel.leftTable.getDataSet();
			DataSet detail = panel.edTable.getDataSet();
			// both lists are filled in threads of their own: limit, delivery, receipt, due, left; limit, delivery, due, left
			for (int i = 0; i < 50 && (left.getRowCount() < 2 || detail.getRowCount() < 9); i++)
				Thread.sleep(100);
			// The wait lasts at most 50 × 100 ms. Nine detail rows means five for C01 (with a
			// receipt row) and four for C02. The first summary row is C01: 70000 − 21000 + 7000 =
			// 56000.
			left.first();
			assertEquals(56000, left.getBigDecimal("rmb0").intValue());
			left.next();
			// C02 has no receipt: 35000 − 14000 = 21000.
			assertEquals(21000, left.getBigDecimal("rmb0").intValue());
			// The last detail row is C02's 剩余额度 row.
			detail.last();
			assertEquals("剩余额度", detail.getString("remark"));
			assertEquals(21000, detail.getBigDecimal("rmb").intValue());
		}
	}

	@Test
	void deliveryWithoutContractOrDate(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("ccodeednocontract").libraryPath(lib.toString()).database().hiddenDesk()) {
			Connection conn = set.conn;
			ScriptAccountSet.update(conn, "insert into ccode(ccode,cname,edfcode,edfcy,edusd,edrmb) values('C01','华星公司','USD',10000,10000,70000)");
			// This delivery has no ihcode or predate, yet it still counts: 70000 − 21000 = 49000.
			ScriptAccountSet.update(conn, "insert into gtrafsheet(gticode,gtcode,ccode,fcode,fcy,usd,rmb,status) values('G1','FH-001','C01','USD',3000,3000,21000,'70')");
			CcodeedPanel panel = refreshed();
			DataSet detail = panel.edTable.getDataSet();
			// limit, delivery, due, left
			for (int i = 0; i < 50 && detail.getRowCount() < 4; i++)
				Thread.sleep(100);
			detail.last();
			assertEquals("剩余额度", detail.getString("remark"));
			assertEquals(49000, detail.getBigDecimal("rmb").intValue());
		}
	}

	/** 客户信用额度 opened from its menu (command 1260), then 刷新 */
	private static CcodeedPanel refreshed() throws Exception {
		Utilities.invokeJavaX(JDBC.sqlSelectString("select method from menudef where cmdid=1260"), null);
		// The panel opened by the menu command is looked up on the desk, not built by the test.
		CcodeedPanel panel = ScriptAccountSet.findOnDesk(CcodeedPanel.class);
		ScriptAccountSet.find(panel, "刷新").doClick();
		return panel;
	}
}
