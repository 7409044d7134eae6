package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.clientItem;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 往来余额 on an account set built from the scripts: of two clients on a client account (property
 * 8) only the one with a debit balance is listed, aged from its sale to the cut-off date, and the
 * total row sums it.
 */
public class ErpClientBalanceTableTest {

	@Test
	void clientWithBalanceListedAndTotalled() throws Exception {
		// csDate is replaced below and put back on close.
		Calendar oldDate = ErpPubl.csDate;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpclientbalance").accounting(1, "admin").desk()
				.onClose(() -> ErpPubl.csDate = oldDate)) {
			Connection conn = set.conn;
			ScriptAccountSet.twoClients(conn);
			// C01: 500 sold on the 15th, 200 paid on the 20th, leaving 300, aged 15 to 31 = 16
			// days. C02: 100 sold on the 21st and fully paid on the 25th, so its zero balance is
			// left out.
			clientItem(conn, 1, 1, "15", "1122", "C01", 1, 500);
			clientItem(conn, 1, 2, "15", "6001", null, -1, 500);
			clientItem(conn, 2, 1, "20", "1001", null, 1, 200);
			clientItem(conn, 2, 2, "20", "1122", "C01", -1, 200);
			clientItem(conn, 3, 1, "21", "1122", "C02", 1, 100);
			clientItem(conn, 3, 2, "21", "6001", null, -1, 100);
			clientItem(conn, 4, 1, "25", "1001", null, 1, 100);
			clientItem(conn, 4, 2, "25", "1122", "C02", -1, 100);

			// what the dialog 往来余额查询 leaves: 2026-01, 人民币, 余额>0, overdue from 1 day, to 2026-01-31
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			ErpPubl.iCurVal = 1;
			ErpPubl.csBlcCon = 1;
			ErpPubl.outDay1 = "1";
			ErpPubl.outDay2 = null;
			ErpPubl.csDate = new GregorianCalendar(2026, Calendar.JANUARY, 31);
			// 26 code filters, all "%" so that any code passes.
			String[] code = new String[26];
			Arrays.fill(code, "%");
			// The constructor reads the ErpPubl values set above; no dialog runs.
			ErpClientBalanceTable table = new ErpClientBalanceTable(code, "c");

			assertEquals(1, table.blcDataSet.getRowCount());
			table.blcDataSet.first();
			assertEquals("C01", table.blcDataSet.getString("ccode"));
			assertEquals(0, new BigDecimal("300").compareTo(table.blcDataSet.getBigDecimal("rmbbalance")));
			assertEquals(16, table.blcDataSet.getInt("nday"));
			assertEquals(0, new BigDecimal("300").compareTo(table.totalBlc[0]));
		}
	}
}
