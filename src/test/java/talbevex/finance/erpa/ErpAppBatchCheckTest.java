/*
 * Builds two unchecked vouchers for 2026-01, then drives batch check and batch uncheck through
 * their dialogs. After each run it counts the checked headers. Each command runs on a worker
 * thread while answer fills and confirms the dialogs it opens, and join bounds the wait before
 * counting.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 成批审核 / 成批取消审核 (ErpApp.batchCheckVoucher, unBatchCheckVoucher) on an account set built from
 * the scripts: two unchecked vouchers of 2026-01 get checked, then unchecked again.
 */
public class ErpAppBatchCheckTest {

	@Test
	void vouchersCheckedThenUnchecked() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpbatchcheck").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			ScriptAccountSet.cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));
			// Copies voucher 1's header and items as voucher 2 with the same amounts, so the range
			// 1..2 holds two balanced vouchers.
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare) select year,month,vtype,2,vdate,vprepare from hvoucher");
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb)"
					+ " select year,month,vtype,2,ino,vdate,expl,acode,vdc,rmb from ivoucher");
			// Clears vcheck on both headers, so the count starts at 0 and only the batch check can
			// bring it to 2.
			update(conn, "update hvoucher set vcheck=null");

			// 成批审核 of vouchers 1-2 of 2026-01, type 1
			Class.forName(ErpApp.class.getName()); // its class set-up (onLoginOk) first
			// The working year 2026 and month 1 go into ErpPubl.ymd before the command starts,
			// matching the vouchers' period.
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::batchCheckVoucher);
			ScriptAccountSet.answer(d -> {
				((ErpDialogPanel) ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class)).tfVouNo2.setText("2");
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			assertEquals(2, JDBC.sqlSelectInt("select count(*) from hvoucher where vcheck is not null"));

			// 成批取消审核 of the same range
			job = ScriptAccountSet.start(ErpApp::unBatchCheckVoucher);
			ScriptAccountSet.answer(d -> {
				((ErpDialogPanel) ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class)).tfVouNo2.setText("2");
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			}, d -> ScriptAccountSet.find(d.getContentPane(), "关闭").doClick());
			job.join(10000);
			assertEquals(0, JDBC.sqlSelectInt("select count(*) from hvoucher where vcheck is not null"));
		}
	}
}
