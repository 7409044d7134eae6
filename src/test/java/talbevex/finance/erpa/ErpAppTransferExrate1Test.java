/*
 * Runs the exchange-gain job on a set with one USD receivable balance and checks the voucher it
 * writes. ErpPubl fields are saved first and restored on close, because the job's dialog writes
 * them and they are static. The data gives a January rate of 7.2 for USD and a balance of 100 USD
 * booked at 700 yuan. The job runs on its own thread while answer types 6603 into the dialog. 100
 * × 7.20 = 720 and 720 − 700 = 20, so both voucher items carry 20.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 汇兑损益计算 (ErpApp.transferExrate1) on an account set built from the scripts: the client's
 * 100 USD of the receivable (汇兑损益科目 1122) stand at 700.00 yuan in January's balance; at the
 * month's rate 7.20 they are worth 720.00, so the voucher debits the client 20.00 and credits the
 * FX account 6603.
 */
public class ErpAppTransferExrate1Test {

	@Test
	void balanceRevaluedAtMonthRate() throws Exception {
		// the dialog keeps what was typed (account, voucher type, period, date) in ErpPubl, where
		// later jobs' dialogs start from
		String acode = ErpPubl.acode;
		// The arrays are cloned because the test writes into ErpPubl.ymd in place. Restoring
		// copies the values back into the same arrays.
		int vouType = ErpPubl.vouType;
		String vouTypeName = ErpPubl.vouTypeName;
		int[] ymd = ErpPubl.ymd.clone();
		java.util.Calendar[] vouDate = ErpPubl.vouDate.clone();
		// onClose runs the restore when the set closes, even if an assert fails.
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erptransferexrate1").accounting(1, "admin").desk()
				.onClose(() -> {
					ErpPubl.acode = acode;
					ErpPubl.vouType = vouType;
					ErpPubl.vouTypeName = vouTypeName;
					System.arraycopy(ymd, 0, ErpPubl.ymd, 0, ymd.length);
					System.arraycopy(vouDate, 0, ErpPubl.vouDate, 0, vouDate.length);
				})) {
			Connection conn = set.conn;
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('1122','应收账款',1,1,1,18)");
			update(conn, "insert into acode(acode,aname,type,dc,levl) values('6603','财务费用',6,1,1)");
			update(conn, "insert into ccode(ccode,cname) values('C01','大华')");
			update(conn, "insert into fcode(fcode,fname) values('USD','美元')");
			// This is the same vftype 4 row that setTransferExrateACode saves; it marks 1122 as an
			// account to revalue.
			update(conn, "insert into vouacodefld(vftype,vford,vfcodes) values(4,1,'1122')");
			update(conn, "insert into fexrate(fdate,fcode,rexrate,uexrate) values(?,'USD',7.2,1)", Timestamp.valueOf("2026-01-01 00:00:00"));
			// Unused dimensions hold ' '. The balance carries fcybalance 100, rmbbalance 700 and
			// usdbalance 100.
			update(conn, "insert into balance(year,month,acode,bcode,ccode,dcode,ecode,fcode,gcode,hcode,icode,ncode,rcode,scode,fcybalance,rmbbalance,usdbalance)"
					+ " values(2026,1,'1122',' ','C01',' ',' ','USD',' ',' ',' ',' ',' ',' ',100,700,100)");

			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			ErpPubl.vouType = 1;
			// The job blocks on its modal dialog, so it runs on its own thread while answer fills
			// in the dialog.
			Thread job = ScriptAccountSet.start(ErpApp::transferExrate1);
			ScriptAccountSet.answer(d -> {
				ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class).tfACode.setText("6603");
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);

			// Ordering by ino puts the 6603 credit (vdc −1) before the 1122 debit (vdc 1).
			Object[][] items = JDBC.sqlSelect3(conn, "select acode,ccode,fcode,vdc,rmb,expl from ivoucher order by ino");
			assertEquals(2, items.length, java.util.Arrays.deepToString(items));
			assertEquals("6603", items[0][0]);
			assertEquals(-1, ((Number) items[0][3]).intValue());
			// 720.00 at the month's rate minus the 700.00 booked gives 20.
			assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) items[0][4]));
			assertEquals("1122", items[1][0]);
			assertEquals("C01", items[1][1]);
			assertEquals("USD", items[1][2]);
			assertEquals(1, ((Number) items[1][3]).intValue());
			assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) items[1][4]));
			assertEquals("汇兑损益", items[1][5]);
			assertEquals(1, JDBC.sqlSelectInt("select count(*) from hvoucher where gentype=5001"));
		}
	}
}
