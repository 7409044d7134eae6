package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 日余额表 (ErpApp.queryDayBalance) on an account set built from the scripts: the posted items of
 * January give, per account, the year-start row and one row a day with its debit, credit and
 * running balance.
 */
public class ErpDayBalanceTableTest {

	/**
	 * Inserts a posted item (kept=1) of voucher type 1, dated 2026-01-day.
	 */
	static void item(Connection conn, int vno, int ino, String day, String acode, int vdc, int rmb) throws Exception {
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb,kept) values(2026,1,1,?,?,?,'x',?,?,?,1)",
				vno, ino, Timestamp.valueOf("2026-01-" + day + " 00:00:00"), acode, vdc, rmb);
	}

	@Test
	void dailyRowsWithRunningBalance() throws Exception {
		// the dialog leaves its code filters in ErpPubl.code, which later queries read
		String[] oldCode = ErpPubl.code.clone();
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpdayblc").accounting(1, "admin").desk()
				.onClose(() -> System.arraycopy(oldCode, 0, ErpPubl.code, 0, oldCode.length))) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			// On the 5th, 1001 is debited 300 + 200 = 500. On the 12th, it is credited 50.
			item(conn, 1, 1, "05", "1001", 1, 300);
			item(conn, 1, 2, "05", "6001", -1, 300);
			item(conn, 2, 1, "05", "1001", 1, 200);
			item(conn, 2, 2, "05", "6001", -1, 200);
			item(conn, 3, 1, "12", "6001", 1, 50);
			item(conn, 3, 2, "12", "1001", -1, 50);

			// the dialog for 2026-01 to 2026-01, accounts 1001 only
			Class.forName(ErpApp.class.getName());
			// Slots 0-1 hold the start year and month and slots 3-4 the end; slot 2 is not
			// touched.
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			ErpPubl.ymd[3] = 2026;
			ErpPubl.ymd[4] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::queryDayBalance);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfCode[0].setText("1001");
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			ErpDayBalanceTable table = ScriptAccountSet.findOnDesk(ErpDayBalanceTable.class);
			// the rows are loaded by the table's own thread
			for (int i = 0; i < 100 && table.thread != null; i++)
				Thread.sleep(100);
			DataSet ds = table.detailDataSet;
			// Three rows: the year-start row, the 5th (both vouchers in one day row, 500 debit,
			// balance 500) and the 12th (50 credit, 500 - 50 = 450).
			assertEquals(3, ds.getRowCount());
			ds.first();
			assertEquals("年初余额", ds.getString("expl"));
			ds.next();
			assertEquals(0, new BigDecimal("500").compareTo(ds.getBigDecimal("rmbdebit")));
			assertEquals(0, new BigDecimal("500").compareTo(ds.getBigDecimal("rmbbalance")));
			ds.next();
			assertEquals(0, new BigDecimal("50").compareTo(ds.getBigDecimal("rmbcredit")));
			assertEquals(0, new BigDecimal("450").compareTo(ds.getBigDecimal("rmbbalance")));
		}
	}
}
