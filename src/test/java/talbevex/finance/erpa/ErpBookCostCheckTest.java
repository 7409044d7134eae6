package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.MainApp;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 帐面成本核对 on an account set built from the scripts, with 5401 as the books' cost account
 * (system option 2202/1): a book whose every cost item (costcodes) has a debit up to the month is
 * marked checked; a book still missing one is not.
 */
public class ErpBookCostCheckTest {

	/**
	 * Every call debits rmb on voucher 1 of 2026-03-10, so each call needs its own ino.
	 */
	static void cost(Connection conn, int ino, String gcode, String acode, int rmb) throws Exception {
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,gcode,vdc,rmb) values(2026,3,1,1,?,?,'成本',?,?,1,?)",
				ino, Timestamp.valueOf("2026-03-10 00:00:00"), acode, gcode, rmb);
	}

	@Test
	void booksWithAllCostItemsChecked() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpbookcostcheck").accounting(1, "admin").desk()
				.onClose(() -> MainApp.deloadAppOption(2202, 1))) {
			Connection conn = set.conn;
			update(conn, "insert into sysoptions(grp,ord,optflag,vtext) values(2202,1,0,'5401')");
			// Called after the row exists, so the job reads 5401 rather than an earlier value.
			MainApp.deloadAppOption(2202, 1);
			update(conn, "insert into gcode(gcode,gname,costcodes,checked) values('B001','会计学','540101,540102',0)");
			update(conn, "insert into gcode(gcode,gname,costcodes,checked) values('B002','统计学','540101,540102',0)");
			cost(conn, 1, "B001", "540101", 800);
			cost(conn, 2, "B001", "540102", 300);
			// B002 has no 540102 debit, so it must stay unchecked.
			cost(conn, 3, "B002", "540101", 500);

			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 3;
			Thread job = ScriptAccountSet.start(ErpApp::bookCostCheck);
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
			job.join(10000);

			assertEquals(1, JDBC.sqlSelectInt("select checked from gcode where gcode='B001'"));
			assertEquals(0, JDBC.sqlSelectInt("select checked from gcode where gcode='B002'"));
		}
	}
}
