/*
 * Checks that an entry script can refuse a bank statement line that the built-in checks accept.
 * The test seeds account 100201, a 银行对帐单录入公式 script in defs and one line of 3000 dated December 5.
 * It then opens ErpBnkSheetTable for December on that account, widens the date window and reads
 * the line's error text. The script sets errMsg when the event is getRowErrorText and rmb exceeds
 * 2000, and 3000 > 2000.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 银行对帐单 entry with a 银行对帐单录入公式 script: a line that passes the date and amount checks
 * is still refused with the error the script gives for it.
 */
public class ErpBnkSheetTableTest {

	@Test
	void lineRefusedByTheEntryScriptIsInError() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpbnksheetscript").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('100201','工行',1,1,1,1)");
			// The script declares errMsg and sets it under the two conditions; it sets no other
			// message.
			update(conn, "insert into defs(sysid,deftype,defname,deftext) values(1,0,'银行对帐单录入公式',?)",
					"var errMsg\n"
							+ "if eventName == \"getRowErrorText\" && dataSet.getBigDecimal(\"rmb\") > 2000 then errMsg = \"超出单笔限额！\"\n");
			update(conn, "insert into banksheet(year,month,bkdate,acode,expl,dc,rmb) values(2026,12,?,'100201','收款',1,3000)",
					Timestamp.valueOf("2026-12-05 00:00:00"));

			ErpBnkSheetTable table = new ErpBnkSheetTable(2026, 12, "100201", null, null);
			// December 1 to 31 includes the line's date of December 5, so the date check cannot be
			// the cause of the error.
			table.bDate = Utilities.toLongTime(2026, 12, 1);
			table.eDate = Utilities.toLongTime(2026, 12, 31);
			// The data set is placed on the seeded line before its error text is asked for.
			table.getDataSet().first();

			assertEquals("超出单笔限额！", table.getRowErrorText());
		}
	}
}
