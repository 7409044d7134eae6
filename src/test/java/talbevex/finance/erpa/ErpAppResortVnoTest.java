package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 重排凭证号 (ErpApp.resortVno) on an account set built from the scripts: with voucher 1 of 3 deleted,
 * vouchers 2 and 3 of 2026-01 become 1 and 2, their items with them.
 */
public class ErpAppResortVnoTest {

	@Test
	void gapClosed() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpresortvno").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			ScriptAccountSet.cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));
			// Vouchers 2 and 3 copy voucher 1's header and items.
			for (int vno = 2; vno <= 3; vno++) {
				update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare) select year,month,vtype,?,vdate,vprepare from hvoucher where vno=1", vno);
				update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb)"
						+ " select year,month,vtype,?,ino,vdate,expl,acode,vdc,rmb from ivoucher where vno=1", vno);
			}
			// Removing voucher 1 leaves the gap that 重排 closes.
			update(conn, "delete from ivoucher where vno=1");
			update(conn, "delete from hvoucher where vno=1");

			// 重排凭证号 of 2026-01, type 1: 是, then its dialog confirmed as shown
			Class.forName(ErpApp.class.getName()); // its class set-up (onLoginOk) first
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::resortVno);
			// The first dialog is the 是 question, the second the range dialog.
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "是").doClick(),
					d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
			job.join(10000);

			// The cast gives a string to compare.
			assertEquals("1,2", JDBC.sqlSelectString("select cast(group_concat(vno order by vno) as varchar) from hvoucher"));
			// Both renumbered vouchers keep their two items each: 4.
			assertEquals(4, JDBC.sqlSelectInt("select count(*) from ivoucher where vno in (1,2)"));
		}
	}
}
