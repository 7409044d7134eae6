/*
 * Writes two USD vouchers through the item helper and puts the month and voucher type in ErpPubl.
 * It then runs transferExrate on its own thread and fills the dialog's account field with 6603
 * before confirming. The transfer is read back as voucher 3, the number after the two written.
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
 * 结转汇兑损益 on an account set built from the scripts: a client's USD receivable booked at 7.00
 * and settled at 7.20 leaves no dollars but 20.00 yuan on the account; the transfer voucher
 * clears those 20.00 for the client against the FX account 6603.
 */
public class ErpTransferExrateTest {

	/**
	 * The header row is written only with item 1, so each voucher gets one hvoucher row. The date
	 * is "2026-01-0" plus vno, which works only for vno 1 to 9. Unused code columns get ' ', and
	 * every item is written with kept=1.
	 */
	static void item(Connection conn, int vno, int ino, String acode, String ccode, int vdc, String fcy, String rmb)
			throws Exception {
		if (ino == 1)
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare) values(2026,1,1,?,?,'admin')", vno,
					Timestamp.valueOf("2026-01-0" + vno + " 00:00:00"));
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,bcode,ccode,fcode,gcode,vdc,fcy,rmb,kept)"
				+ " values(2026,1,1,?,?,?,'x',?,' ',?,'USD',' ',?,?,?,1)", vno, ino, Timestamp.valueOf("2026-01-0" + vno + " 00:00:00"),
				acode, ccode, vdc, new BigDecimal(fcy), new BigDecimal(rmb));
	}

	@Test
	void settledDollarReceivableLeavesRateDifferenceTransferred() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erptransferexrate").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('1122','应收账款',1,1,1,18)");
			update(conn, "insert into acode(acode,aname,type,dc,levl) values('1002','银行存款',1,1,1)");
			update(conn, "insert into acode(acode,aname,type,dc,levl) values('6603','财务费用',6,1,1)");
			update(conn, "insert into ccode(ccode,cname) values('C01','大华')");
			// Worked numbers: debit 100 USD as 700 and credit 100 USD as 720 leave 0 USD but a
			// credit of 20 yuan for C01. The transfer debits 1122 by 20 for C01 and credits 6603
			// by 20.
			item(conn, 1, 1, "1122", "C01", 1, "100", "700");
			item(conn, 1, 2, "6001", " ", -1, "0", "700");
			item(conn, 2, 1, "1002", " ", 1, "0", "720");
			item(conn, 2, 2, "1122", "C01", -1, "100", "720");

			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			ErpPubl.vouType = 1;
			Thread job = ScriptAccountSet.start(ErpTransferExrate::transferExrate);
			ScriptAccountSet.answer(d -> {
				ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class).tfACode.setText("6603");
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);

			// Voucher 3 comes right after vouchers 1 and 2 written above.
			Object[][] items = JDBC.sqlSelect3(conn, "select acode,ccode,vdc,rmb,expl from ivoucher where vno=3 order by ino");
			assertEquals(2, items.length);
			assertEquals("1122", items[0][0]);
			assertEquals("C01", items[0][1]);
			assertEquals(1, ((Number) items[0][2]).intValue());
			assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) items[0][3]));
			assertEquals("6603", items[1][0]);
			assertEquals(-1, ((Number) items[1][2]).intValue());
			assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) items[1][3]));
			assertEquals("结转汇兑损益", items[1][4]);
			assertEquals(1, JDBC.sqlSelectInt("select count(*) from hvoucher where vno=3"));
		}
	}
}
