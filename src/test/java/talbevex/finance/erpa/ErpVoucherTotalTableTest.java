/*
 * Runs the account-summary query on an account set installed from the scripts, holding one cash
 * sale dated 2026-01-10. The query dialog is filled for January 2026 and confirmed. The table that
 * opens on the desk must hold two rows: a 100 debit on account 1001, then a 100 credit on 6001.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 科目汇总表 (ErpApp.queryVoucherTotal) on an account set built from the scripts: the cash sale of
 * January is summed per account, the cash debit and the sales credit.
 */
public class ErpVoucherTotalTableTest {

	@Test
	void itemsSummedPerAccount() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpvoutotal").accounting(1, "admin").desk()
				.onClose(ScriptAccountSet.keepErpPubl())) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			ScriptAccountSet.cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));

			// Class.forName initialises ErpApp at this point, so any static setup it runs happens
			// before the year and month are written into ErpPubl.ymd below.
			Class.forName(ErpApp.class.getName());
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			// The query runs on its own thread, so this thread is left free to fill and confirm
			// the dialog the query shows.
			Thread job = ScriptAccountSet.start(ErpApp::queryVoucherTotal);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfYearMonthDay[0].setText("2026");
				p.tfYearMonthDay[1].setText("1");
				p.tfCode[0].setText("");
				p.tfVouNo1.setText("1");
				p.tfVouNo2.setText("");
				p.tfVouDate[0].setText("2026-01-01");
				p.tfVouDate[1].setText("2026-01-31");
				ScriptAccountSet.tickFirstOnly(p.ckCurVal);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			// The join returns after at most 10 seconds even if the job is still running, and the
			// asserts below then decide the result.
			job.join(10000);
			ErpVoucherTotalTable table = ScriptAccountSet.findOnDesk(ErpVoucherTotalTable.class);
			assertNotNull(table);
			DataSet ds = table.getDataSet();
			assertEquals(2, ds.getRowCount());
			ds.first();
			assertEquals("1001", ds.getString("acode").trim());
			// compareTo is used rather than equals, so a stored 100.00 still matches 100 whatever
			// the scale.
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("rmbdebit")));
			ds.next();
			assertEquals("6001", ds.getString("acode").trim());
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("rmbcredit")));
		}
	}
}
