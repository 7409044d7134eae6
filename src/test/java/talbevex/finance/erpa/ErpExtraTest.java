package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.dbf.DbfWrite;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 出口退税凭证 run by its tree row on an account set built from the scripts: the declaration file
 * links declarations F-01 and F-02 to invoices INV1 and INV2, the refund file grants 120.00 and
 * 80.00 on them; with the shipped 退税处理 program the voucher takes each refund into one bank
 * account (a leaf of 1002, which has two) and off the refund receivable booked for that invoice
 * (the account the row names), and balances.
 */
public class ErpExtraTest {

	/**
	 * Writes one DBF record for each row in the given column layout, closes the file and returns
	 * it.
	 */
	static File dbf(File dir, String name, String[] cols, byte[] types, short[] sizes, short[] decs, Object[]... rows)
			throws Exception {
		File f = new File(dir, name);
		DbfWrite w = new DbfWrite(f.getPath(), cols, types, sizes, decs);
		for (Object[] r : rows)
			w.addRecord(r);
		w.close();
		return f;
	}

	@Test
	void refundVoucherForInvoice(@TempDir File dir) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpextra").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			// 1002 has two leaves. The expected items below go to 100201.
			update(conn, "insert into acode(acode,aname,type,dc,levl) values('1002','银行存款',1,1,1),"
					+ "('100201','工行',1,1,2),('100202','中行',1,1,2)");
			update(conn, "insert into acode(acode,aname,type,dc,levl) values('1221','应收出口退税',1,1,1)");
			// November books 130 on INV1 and 90 on INV2 as due on 1221. The voucher credits the
			// refunds granted (120 + 80 = 200), not these amounts.
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,bcode,icode,vdc,rmb) values(2026,11,1,1,1,?,'应退税','1221','01','INV1',1,130),"
					+ "(2026,11,1,1,2,?,'应退税','1221','01','INV2',1,90)", Timestamp.valueOf("2026-11-20 00:00:00"),
					Timestamp.valueOf("2026-11-20 00:00:00"));
			// The two files join on LDLP_NO: F-01 links INV1 to 120.00, and F-02 links INV2 to
			// 80.00.
			File decl = dbf(dir, "decl.dbf", new String[] { "LDLP_NO", "INV_NO" }, new byte[] { 'C', 'C' },
					new short[] { 10, 10 }, new short[] { 0, 0 }, new Object[] { "F-01", "INV1" }, new Object[] { "F-02", "INV2" });
			File refund = dbf(dir, "refund.dbf", new String[] { "LDLP_NO", "TS_AMT" }, new byte[] { 'C', 'N' },
					new short[] { 10, 12 }, new short[] { 0, 2 }, new Object[] { "F-01", new BigDecimal("120.00") },
					new Object[] { "F-02", new BigDecimal("80.00") });

			// The voucher is made on 2026-12-20 as voucher type 1.
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 12;
			ErpPubl.ymd[2] = 20;
			ErpPubl.vouType = 1;
			// the tree's job with its argument: the account the refunds due are booked on
			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='01070F'");
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			// The dialogs are answered in order: the confirmation, then the declaration file, then
			// the refund file.
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick(), d -> {
				JFileChooser ch = ScriptAccountSet.find(d.getContentPane(), JFileChooser.class);
				ch.setSelectedFile(decl);
				ch.approveSelection();
			}, d -> {
				JFileChooser ch = ScriptAccountSet.find(d.getContentPane(), JFileChooser.class);
				ch.setSelectedFile(refund);
				ch.approveSelection();
			});
			job.join(10000);

			Object[][] items = JDBC.sqlSelect3(conn, "select acode,vdc,sum(rmb),count(*) from ivoucher where year=2026 and month=12"
					+ " group by acode,vdc order by acode");
			// Two debits to 100201 total 200 and two credits to 1221 total 200, so the voucher
			// balances under one header.
			assertEquals("[[100201, 1, 200.00, 2], [1221, -1, 200.00, 2]]", Arrays.deepToString(items));
			assertEquals("出口退税 INV2", JDBC.sqlSelectString(conn, "select expl from ivoucher where month=12 and acode='1221' and icode='INV2'"));
			assertEquals(1, JDBC.sqlSelectInt("select count(*) from hvoucher where year=2026 and month=12"));
		}
	}
}
