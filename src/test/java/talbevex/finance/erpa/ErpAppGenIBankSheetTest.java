/*
 * Creates a second account set and writes a work-space listing with entries 01 and 02 for the two
 * sets. On the main set's internal-deposit account 2241 it stores two posted items and one
 * unposted item. genIBankSheet then runs for 2026-12, and set 02's banksheet is read through that
 * set's own connection. The previous work-space directory is restored when the installed set
 * closes.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 生成下发对帐单 on two account sets built from the scripts: the posted items of the bank account
 * kept for a subsidiary (下发单位 with its account set 02) go into set 02's bank statement as
 * that set's lines, the bank's side (a debit here is a credit there) and the running balance.
 */
public class ErpAppGenIBankSheetTest {

	/**
	 * Builds one work-space entry. An id:name line is followed by tab-indented DatabaseDriver,
	 * user, password and type lines, joined by CRLF. The driver value names an H2 database in
	 * MSSQLServer mode with the same name the account set was created under.
	 */
	static String entry(String id, String name) {
		return id + ":" + name + "\t" + name + "\r\n\tDatabaseDriver=org.h2.Driver;jdbc:h2:mem:" + name
				+ ";MODE=MSSQLServer;NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;OLD_INFORMATION_SCHEMA=TRUE;DATABASE_TO_LOWER=TRUE;USER=sa;PASSWORD=\r\n"
				+ "\tDatabaseUser=sa\r\n\tDatabasePassword=\r\n\tDatabaseType=SqlServer\r\n";
	}

	@Test
	void postedItemsIssuedToSubsidiarySet(@TempDir File dir) throws Exception {
		// Resources close in reverse order, so the installed main set closes before the subsidiary
		// connection.
		try (Connection sub = ScriptAccountSet.create("erpibanksub");
				ScriptAccountSet.Installed set = ScriptAccountSet.install("erpibankmain").accounting(1, "admin").desk()) {
			String oldDir = ScriptAccountSet.useWorkSpace(dir, entry("01", "erpibankmain") + entry("02", "erpibanksub"));
			set.onClose(() -> ScriptAccountSet.restoreUserDir(oldDir));
			// idWorkSpace 01 marks the main set as current, while ibankcode refers to the other
			// entry as 02.
			ErpdataConfig.currentConfig.idWorkSpace = "01";
			Connection conn = set.conn;
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('2241','内部存款',2,-1,1,0)");
			// S1 ties account 2241 here to account set 02 and its account 100201. That is the
			// acode expected on the issued lines.
			update(conn, "insert into ibankcode(ibankcode,ibankname,actid,acode,toacode) values('S1','分公司','02','2241','100201')");
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,qcode,vdc,rmb,kept) values(2026,12,1,1,1,?,'存入','2241','A01',-1,3000,1)",
					Timestamp.valueOf("2026-12-05 00:00:00"));
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,qcode,vdc,rmb,kept) values(2026,12,1,2,1,?,'支取','2241','A02',1,1200,1)",
					Timestamp.valueOf("2026-12-09 00:00:00"));
			// Voucher 3 leaves kept unset. Only the two kept items are expected in banksheet.
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,qcode,vdc,rmb) values(2026,12,1,3,1,?,'未记帐','2241','A03',1,50)",
					Timestamp.valueOf("2026-12-10 00:00:00"));

			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 12;
			Thread job = ScriptAccountSet.start(ErpApp::genIBankSheet);
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
			job.join(10000);

			Object[][] rows = JDBC.sqlSelect3(sub, "select year,month,acode,qcode,dc,rmb,rmbbalance from banksheet order by bkdate");
			assertEquals(2, rows.length, Arrays.deepToString(rows));
			assertEquals("100201", rows[0][2]);
			assertEquals("A01", rows[0][3]);
			// Sides are reversed: the 3000 credit 存入 (vdc -1) arrives as dc 1, and the 1200 debit
			// 支取 arrives as dc -1. The running balance goes 3000, then 3000 - 1200 = 1800.
			assertEquals(1, ((Number) rows[0][4]).intValue());
			assertEquals(0, new BigDecimal("3000").compareTo((BigDecimal) rows[0][6]));
			assertEquals(-1, ((Number) rows[1][4]).intValue());
			assertEquals(0, new BigDecimal("1800").compareTo((BigDecimal) rows[1][6]));
		}
	}
}
