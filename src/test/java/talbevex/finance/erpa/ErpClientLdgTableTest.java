/*
 * Drives the client ledger query end to end. ErpApp.queryClientLdg runs on its own thread, a
 * scripted answer fills its dialog, and the test then reads the per-client index and the item
 * detail of the frame left on the desk. The clients' items are inserted before the query starts,
 * because the query reads them when the dialog is confirmed.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static talbevex.finance.erpdata.ScriptAccountSet.clientItem;

import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 往来明细帐 (ErpApp.queryClientLdg) on an account set built from the scripts: the items of the
 * client account (property 8) in January are listed per client with their running balance.
 */
public class ErpClientLdgTableTest {

	@Test
	void clientItemsWithBalance() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpclientldg").accounting(1, "admin").desk()
				.onClose(ScriptAccountSet.keepErpPubl())) {
			Connection conn = set.conn;
			ScriptAccountSet.twoClients(conn);
			// C01 is debited 500 on the 15th and credited 200 on the 20th, giving a balance of
			// 300; C02 has only its 100 debit on the 21st.
			clientItem(conn, 1, 1, "15", "1122", "C01", 1, 500);
			clientItem(conn, 1, 2, "15", "6001", null, -1, 500);
			clientItem(conn, 2, 1, "20", "1001", null, 1, 200);
			clientItem(conn, 2, 2, "20", "1122", "C01", -1, 200);
			clientItem(conn, 3, 1, "21", "1122", "C02", 1, 100);
			clientItem(conn, 3, 2, "21", "6001", null, -1, 100);

			// Loading ErpApp runs its static initialization here, before the period below is set.
			Class.forName(ErpApp.class.getName());
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::queryClientLdg);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfYearMonthDay[0].setText("2026");
				p.tfYearMonthDay[1].setText("1");
				// Emptying every code field leaves every account and client in range; empty slots
				// in tfCode are skipped.
				for (int i = 0; i < p.tfCode.length; i++)
					if (p.tfCode[i] != null)
						p.tfCode[i].setText("");
				p.tfCSDate.setText("2026-01-31");
				p.tfOutDay1.setText("");
				p.tfOutDay2.setText("");
				// All balance conditions are ticked, so both clients stay in the list whatever
				// their balance.
				for (Object box : p.vtCSBlcCon)
					((JCheckBox) box).setSelected(true);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			// The job may still be running after 10 seconds; the lookup below then fails the null
			// check.
			job.join(10000);
			ErpClientLdgTable table = ScriptAccountSet.findOnDesk(ErpClientLdgTable.class);
			assertNotNull(table);
			// one row a client with its month's debit, credit and balance
			DataSet ids = table.indexDataSet;
			assertEquals(2, ids.getRowCount());
			ids.first();
			assertEquals("C01", ids.getString("ccode").trim());
			assertEquals(0, new BigDecimal("500").compareTo(ids.getBigDecimal("rmb_DebitTotal")));
			assertEquals(0, new BigDecimal("200").compareTo(ids.getBigDecimal("rmb_CreditTotal")));
			assertEquals(0, new BigDecimal("300").compareTo(ids.getBigDecimal("rmbbalance")));
			ids.next();
			assertEquals("C02", ids.getString("ccode").trim());
			assertEquals(0, new BigDecimal("100").compareTo(ids.getBigDecimal("rmbbalance")));
			// its items with the running balance
			DataSet dds = table.detailDataSet;
			// Three items in all, C01's two followed by C02's one. The second row is C01's credit:
			// running balance 500 - 200 = 300.
			assertEquals(3, dds.getRowCount());
			dds.first();
			dds.next();
			assertEquals("C01", dds.getString("ccode").trim());
			assertEquals(0, new BigDecimal("200").compareTo(dds.getBigDecimal("rmb")));
			assertEquals(0, new BigDecimal("300").compareTo(dds.getBigDecimal("rmbbalance")));
		}
	}
}
