/*
 * Builds a posted sale and a posted expense and hands them to autoKeepVoucher. It then fills in
 * the ErpPubl fields the transfer dialog would leave and calls ErpTransferProfit.transfer directly
 * on the test thread, with no dialog. Voucher 3 is read back: the two account items are reversed,
 * and the profit account takes the net. A dialog-closing Timer runs through the whole test.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 结转损益 on an account set built from the scripts: after a posted sale (6001, credit 100) and a
 * posted expense (6601, debit 30) the transfer voucher moves both balances to 本年利润 4103.
 */
public class ErpTransferProfitTest {

	@Test
	void incomeAndExpenseMovedToProfitAccount() throws Exception {
		List<String> texts = new ArrayList<>();
		// Started before the install and stopped in finally, so it runs through every step, even
		// when an assertion fails.
		Timer closer = ScriptAccountSet.closeDialogs(texts, false);
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erptransferprofit").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values('6601','销售费用',6,1,1)");
			update(conn, "insert into acode(acode,aname,type,dc,levl) values('4103','本年利润',4,-1,1)");
			// A month-0 row for the blank bcode, written before autoKeepVoucher is called with
			// that same blank bcode.
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(2026,0,' ',3,'admin')");
			Timestamp vdate = Timestamp.valueOf("2026-01-10 00:00:00");
			ScriptAccountSet.cashSale(conn, 2026, 1, vdate);
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck) values(2026,1,1,2,?,'admin','admin')", vdate);
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,1,2,1,?,'付广告费','6601',1,30)", vdate);
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,1,2,2,?,'付广告费','1001',-1,30)", vdate);
			ErpKeepVoucher.autoKeepVoucher(" ");

			// what the dialog 结转凭证 leaves: month, voucher type, profit account, summary, the accounts
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			ErpPubl.vouType = 1;
			ErpPubl.acode = "4103";
			ErpPubl.expl = "结转损益";
			ErpPubl.vouDate[2] = new GregorianCalendar(2026, Calendar.JANUARY, 31);
			// Accounts are "code:name" pairs joined by '^'; multiColSels holds one flag for each,
			// and "1,1" selects both.
			ErpPubl.multiCols = "6001:主营业务收入^6601:销售费用";
			ErpPubl.multiColSels = "1,1";
			new ErpTransferProfit().transfer();

			// Four items: 6001 debit 100, 6601 credit 30, and two on 4103. There, sum(-vdc*rmb) =
			// 100 for the credit minus 30 for the debit = 70.
			Object[][] items = JDBC.sqlSelect3(conn, "select acode,vdc,rmb from ivoucher where vno=3 order by ino");
			assertEquals(4, items.length);
			assertEquals("6001", items[0][0]);
			assertEquals(1, ((Number) items[0][1]).intValue());
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) items[0][2]));
			assertEquals("6601", items[1][0]);
			assertEquals(-1, ((Number) items[1][1]).intValue());
			assertEquals(0, new BigDecimal("30").compareTo((BigDecimal) items[1][2]));
			// 本年利润 gets the expense on the debit side and the income on the credit side
			assertEquals(0, new BigDecimal("70").compareTo((BigDecimal) JDBC.sqlSelect1(conn,
					"select sum(-vdc*rmb) from ivoucher where vno=3 and acode='4103'")));
		} finally {
			// Stopped even when install or an assertion throws.
			closer.stop();
		}
	}
}
