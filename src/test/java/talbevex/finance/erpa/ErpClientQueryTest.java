package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static talbevex.finance.erpdata.ScriptAccountSet.clientItem;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 往来综合查询 on an account set built from the scripts: the check fields of the shipped bfield
 * rows (acode and ccode), two clients on a client account, the first with 300 due from a sale of
 * the 15th, the second settled; by client, with the amounts after the cut-off aged and totalled.
 */
public class ErpClientQueryTest {

	@Test
	void clientsGroupedAgedAndTotalled() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpclientquery").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.twoClients(conn);
			// C01 is 500 due on the 15th less 200 paid on the 20th, leaving 300. C02 is 100 on the
			// 21st, paid in full on the 25th, leaving 0.
			clientItem(conn, 1, 1, "15", "1122", "C01", 1, 500);
			clientItem(conn, 1, 2, "15", "6001", null, -1, 500);
			clientItem(conn, 2, 1, "20", "1001", null, 1, 200);
			clientItem(conn, 2, 2, "20", "1122", "C01", -1, 200);
			clientItem(conn, 3, 1, "21", "1122", "C02", 1, 100);
			clientItem(conn, 3, 2, "21", "6001", null, -1, 100);
			clientItem(conn, 4, 1, "25", "1001", null, 1, 100);
			clientItem(conn, 4, 2, "25", "1122", "C02", -1, 100);

			// The shipped bfield rows for acode and ccode give the two check heads "a" and "c".
			String checkFlds = ErpPubl.getCheckHeadsC();
			assertEquals("ac", checkFlds);
			// what the dialog 往来综合查询 leaves: 2026-01, 人民币, 余额>0, accounts 1%, by account and client
			String[] code = new String[26];
			Arrays.fill(code, "%");
			code[0] = "1%";
			ErpClientQuery q = new ErpClientQuery(2026, 1, 1, 1, new GregorianCalendar(2026, Calendar.JANUARY, 31),
					"1", null, checkFlds, "ac", 4, ErpPubl.codeLevl, code, null, 15);

			// a query: its window closes without asking to save
			assertFalse(q.isSaveable());
			// the client settled drops out (余额>0); the total row sorts first
			assertEquals(2, q.blcDataSet.getRowCount());
			q.blcDataSet.first();
			// With only C01 left, the total row (sortid 1) equals C01's 300.
			assertEquals(1, q.blcDataSet.getInt("sortid"));
			assertEquals(0, new BigDecimal("300").compareTo(q.blcDataSet.getBigDecimal("rmbbalance")));
			q.blcDataSet.next();
			assertEquals("C01", q.blcDataSet.getString("ccode"));
			assertEquals(0, new BigDecimal("300").compareTo(q.blcDataSet.getBigDecimal("rmbbalance")));
			// 16 days past the sale: overdue, in the one age bucket (no ranges defined)
			assertEquals(0, new BigDecimal("300").compareTo(q.blcDataSet.getBigDecimal("out_rmbbalance")));
			// Because no age ranges are defined, r0 takes the whole overdue 300.
			assertEquals(0, new BigDecimal("300").compareTo(q.blcDataSet.getBigDecimal("r0")));
		}
	}
}
