/*
 * Checks that find-and-replace with replace-all rewrites a string inside the formula0 text of
 * report cells and reports how many occurrences it changed. One report R1 with two rows and one
 * column is seeded; row 1's formula holds 6001 twice and row 2's holds it not at all. The menu
 * method from menudef runs on its own thread, the dialog callback types 6001 and 6051 and presses
 * replace-all, and a timer gathers the texts of the message boxes it closes.
 */
package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 查找替换 (menu 020106, ErpReportApp.replaceReportCell), 全部替换: the string is replaced in the
 * calculation formulas of the checked reports and the count is reported.
 */
class ErpReportReplaceCellTest {

	@Test
	void replaceAllInFormulas() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprreplace").desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into rptname(rptid,rptname) values('R1','利润表')");
			JDBC.executeSqlUpdate(conn, "insert into rptrow(rptid,rptrowid,rowtext) values('R1',1,'营业收入'),('R1',2,'营业成本')");
			JDBC.executeSqlUpdate(conn, "insert into rptcol(rptid,rptcolid,coltext) values('R1',1,'本月')");
			// Row 1 holds two hits and row 2 none, so the expected count is 2 and row 2 must come
			// back unchanged.
			JDBC.executeSqlUpdate(conn, "insert into rptcell(rptid,rptrowid,rptcolid,formula0) values"
					+ "('R1',1,1,'6001.贷方-6001.借方'),('R1',2,1,'6401.借方')");

			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='020106'");
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			// 6001 -> 6051, 全部替换
			ScriptAccountSet.answer(dlg -> {
				// The first text field takes the search string and the second the replacement.
				List<JTextField> fields = ScriptAccountSet.collectAll(dlg.getContentPane(), JTextField.class);
				fields.get(0).setText("6001");
				fields.get(1).setText("6051");
				ScriptAccountSet.find(dlg.getContentPane(), "全部替换").doClick();
			});
			List<String> texts = Collections.synchronizedList(new ArrayList<>());
			Timer closer = ScriptAccountSet.closeDialogs(texts, false);
			job.join(20000);
			closer.stop();
			assertFalse(job.isAlive());

			// The count of 2 covers both occurrences inside row 1's single formula, not the number
			// of cells changed.
			assertTrue(texts.toString().contains("替换了2个单词"), texts.toString());
			assertEquals("6051.贷方-6051.借方", JDBC.sqlSelectString(conn, "select formula0 from rptcell where rptrowid=1"));
			// A formula without the search string is written back as it was.
			assertEquals("6401.借方", JDBC.sqlSelectString(conn, "select formula0 from rptcell where rptrowid=2"));
		}
	}
}
