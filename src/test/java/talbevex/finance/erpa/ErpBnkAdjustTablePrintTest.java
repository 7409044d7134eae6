/*
 * Prints a bank reconciliation table for December 2026 and compares the preview text. Neither side
 * matches the other: the books hold a 3000 receipt, A01, and the statement holds 50 interest, B01.
 * Both balances adjust to 3050: the statement's 50 + 3000 and the books' 3000 + 50.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 余额调节表打印 (ErpBnkAdjustTablePrint.printBnkAdjustTable) on an account set built from the
 * scripts: the bank item not on the statement and the statement line not in the books go through
 * the shipped 银行对帐调节表:人民币 format to the preview, with both adjusted balances.
 */
public class ErpBnkAdjustTablePrintTest {

	@Test
	void adjustTablePrinted() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpbnkadjust").accounting(1, "admin").desk()
				.onClose(ScriptAccountSet.keepErpPubl())) {
			Connection conn = set.conn;
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('100201','工行',1,1,1,1)");
			// This reuses the helper of ErpBnkCheckTest to post voucher 1-1 as a 3000 receipt on
			// 2026-12-01.
			ErpBnkCheckTest.item(conn, 1, 1, "100201", 1, 3000, "A01");
			update(conn, "insert into balance(year,month,acode,bcode,fcode,rmbbalance) values(2026,12,'100201',' ',' ',3000)");
			update(conn, "insert into banksheet(year,month,bkdate,acode,dc,expl,rmbbalance) values(2026,12,?,'100201',0,'期初余额',0)",
					Timestamp.valueOf("2026-11-30 00:00:00"));
			// The cheque number B01 has no matching bank item, so the line stays outstanding.
			update(conn, "insert into banksheet(year,month,bkdate,acode,qcode,expl,dc,rmb) values(2026,12,?,'100201','B01','利息',1,50)",
					Timestamp.valueOf("2026-12-09 00:00:00"));
			ErpPubl.dlgOption |= 0x80;
			// Loading ErpApp first runs its class set-up before the job starts.
			Class.forName(ErpApp.class.getName());
			Thread job = ScriptAccountSet.start(ErpBnkAdjustTablePrint::printBnkAdjustTable);
			ScriptAccountSet.answer(d -> {
				ErpBnkDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpBnkDialogPanel.class);
				p.tfYearMonthDay[0].setText("2026");
				p.tfYearMonthDay[1].setText("12");
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(20000);
			// previewTexts joins the preview's texts with "|". The two 调节后余额 values agree at
			// 3,050.00.
			assertEquals("银行存款余额调节表|2026年12月  100201 工行|日期|凭证|摘要|企业已收|企业已付|日期|支票号|银行已收|银行已付|"
					+ "2026-12-01|1-1|x|3,000.00|2026-12-09|B01|50.00|合计|3,000.00|50.00|"
					+ "对帐单余额|50.00|银行帐余额|3,000.00|调节后余额|3,050.00|调节后余额|3,050.00|", ScriptAccountSet.previewTexts());
		}
	}
}
