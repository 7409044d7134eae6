package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 总帐 (ErpApp.queryGeneralLdg) on an account set built from the scripts: the posted cash sale of
 * January gives the cash account the month's total with its debit and balance.
 */
public class ErpGeneralLdgTableTest {

	@Test
	void postedVoucherInTheMonthTotal() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpgeneralldg").accounting(1, "admin").desk()
				.onClose(ScriptAccountSet.keepErpPubl())) {
			Connection conn = set.conn;
			ScriptAccountSet.postedCashSale(conn);

			Class.forName(ErpApp.class.getName());
			// Start and end are both 2026-01.
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			ErpPubl.ymd[3] = 2026;
			ErpPubl.ymd[4] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::queryGeneralLdg);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfCode[0].setText("1001");
				// Only the first ckCurVal box stays ticked.
				ScriptAccountSet.tickFirstOnly(p.ckCurVal);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			ErpGeneralLdgTable table = ScriptAccountSet.findOnDesk(ErpGeneralLdgTable.class);
			assertNotNull(table);
			// the months are loaded by the table's own thread
			for (int i = 0; i < 100 && table.thread != null; i++)
				Thread.sleep(100);
			DataSet ds = table.detailDataSet;
			// no opening balance: the month's total only
			assertEquals(1, ds.getRowCount());
			ds.first();
			assertEquals("1001", ds.getString("acode").trim());
			assertEquals("本月合计", ds.getString("expl"));
			// The cash sale's 100 debit is also 1001's balance, since there is no opening amount.
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("rmbdebit")));
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("rmbbalance")));
		}
	}
}
