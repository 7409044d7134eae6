package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Automatic bank reconciliation (自动对帐) on an account set built from the scripts: two statement
 * lines match the posted bank items with the same cheque number, amount and direction and both
 * sides get the month's check word; the third posted item stays outstanding.
 */
public class ErpBnkCheckTest {

	/**
	 * vno is also the December day through "2026-12-0" + vno, so it must be 1 to 9. Larger values
	 * give an invalid timestamp.
	 */
	static void item(Connection conn, int vno, int ino, String acode, int vdc, int rmb, String qcode) throws SQLException {
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,bcode,fcode,vdc,rmb,qcode,kept)"
				+ " values(2026,12,1,?,?,?,'x',?,' ',' ',?,?,?,1)", vno, ino, Timestamp.valueOf("2026-12-0" + vno + " 00:00:00"),
				acode, vdc, rmb, qcode);
	}

	@Test
	void statementLinesMatchPostedBankItems() throws Exception {
		// the progress bar of the check shows on the desktop
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpbnkcheck").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('100201','工行',1,1,1,1)");
			item(conn, 1, 1, "100201", 1, 3000, "A01");
			item(conn, 2, 2, "100201", -1, 1200, "A02");
			// No cheque number and no statement line, so this item must stay unmatched.
			item(conn, 3, 1, "100201", 1, 800, null);
			// the statement as 银行对帐单 saves it: the opening row (dc 0) and two lines
			update(conn, "insert into banksheet(year,month,bkdate,acode,dc,expl,rmbbalance) values(2026,12,?,'100201',0,'期初余额',0)",
					Timestamp.valueOf("2026-11-30 00:00:00"));
			update(conn, "insert into banksheet(year,month,bkdate,acode,qcode,expl,dc,rmb) values(2026,12,?,'100201','A01','收款',1,3000)",
					Timestamp.valueOf("2026-12-05 00:00:00"));
			update(conn, "insert into banksheet(year,month,bkdate,acode,qcode,expl,dc,rmb) values(2026,12,?,'100201','A02','付款',-1,1200)",
					Timestamp.valueOf("2026-12-09 00:00:00"));

			// Called directly, with no dialog or job thread.
			new ErpBnkCheck(2026, 12, "100201", null, null).check();

			// Check word for 2026-12: 126*16 + 12 = 2028.
			int word = (2026 - 1900) * 16 + 12;
			// dc<>0 leaves out the opening row. Ordered by qcode, A01 comes before A02.
			Object[][] sheet = JDBC.sqlSelect3(conn, "select qcode,vmonth from banksheet where dc<>0 order by qcode");
			assertEquals(word, ((Number) sheet[0][1]).intValue());
			assertEquals(word, ((Number) sheet[1][1]).intValue());
			Object[][] ldg = JDBC.sqlSelect3(conn, "select vno,bankmonth from ivoucher order by vno");
			assertEquals(word, ((Number) ldg[0][1]).intValue());
			assertEquals(word, ((Number) ldg[1][1]).intValue());
			// A null bankmonth means voucher 3 is still outstanding.
			assertNull(ldg[2][1]);
		}
	}
}
