/*
 * Seeds two clients' receivable vouchers, runs the age analysis table directly rather than through
 * a window, and checks which age columns each client's balance lands in. Try-with-resources closes
 * the installed set after the assertions.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.clientItem;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 往来帐龄分析 on an account set built from the scripts: with client ranges 0-30, 31-90, 91-9999
 * defined in carange (grp 0), two clients' debit balances land in the range of their age at the
 * cut-off date.
 */
public class ErpAccountAgeAnalyseTableTest {

	@Test
	void clientBalancesGoIntoTheirRanges() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpageanalyse").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.twoClients(conn);
			update(conn, "insert into carange(grp,id,caption,dayfrom,dayto) values(0,1,'0-30',0,30),(0,2,'31-90',31,90),(0,3,'90以上',91,9999)");
			// Each client gets two balanced lines. One is a 1122 debit carrying the client code
			// (C01 with 500, C02 with 100). The other is an equal 6001 credit with no client code,
			// and only the client lines turn into rows.
			clientItem(conn, 1, 1, "02", "1122", "C01", 1, 500);
			clientItem(conn, 1, 2, "02", "6001", null, -1, 500);
			clientItem(conn, 2, 1, "20", "1122", "C02", 1, 100);
			clientItem(conn, 2, 2, "20", "6001", null, -1, 100);

			// A 26-element code filter with every entry set to %, passed as the constructor's last
			// argument.
			String[] code = new String[26];
			Arrays.fill(code, "%");
			ErpAccountAgeAnalyseTable table = new ErpAccountAgeAnalyseTable("c", 1, 2026, 1,
					new GregorianCalendar(2026, Calendar.FEBRUARY, 10), 8, "c", code);
			// bPrompt is switched off before initTable, so this run waits on no prompt being
			// answered.
			table.bPrompt = false;
			table.initTable();

			// One row per client, C01 first. C01's 500 is expected in a10, and C02's 100 in both
			// a00 and a40. The checks use compareTo, so 500 and 500.00 count as equal.
			assertEquals(2, table.ageDataSet.getRowCount());
			table.ageDataSet.first();
			assertEquals("C01", table.ageDataSet.getString("ccode"));
			assertEquals(0, new BigDecimal("500").compareTo(table.ageDataSet.getBigDecimal("a10")));
			table.ageDataSet.next();
			assertEquals("C02", table.ageDataSet.getString("ccode"));
			assertEquals(0, new BigDecimal("100").compareTo(table.ageDataSet.getBigDecimal("a00")));
			assertEquals(0, new BigDecimal("100").compareTo(table.ageDataSet.getBigDecimal("a40")));
		}
	}
}
