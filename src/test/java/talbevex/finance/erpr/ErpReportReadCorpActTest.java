/*
 * Checks that the read-subsidiary-report menu copies one month of a unit's report data from that
 * unit's own account set into the current one. The test creates a second in-memory H2 database for
 * the subsidiary and writes a workspace text that lists both account sets. It links unit C2 to set
 * 02 in rptcorp and seeds rptdata in the subsidiary for January and February. The menu's method,
 * read from menudef, runs on its own thread while a dialog callback picks 2026/1 and the first
 * entry of every list, and a timer closes message boxes and keeps their texts. Only the January
 * rows may arrive.
 */
package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 读子帐套报表 (menu 020406, ErpReportApp.readReportDataFromCorpAct): the report data of the month
 * of a unit kept in its own account set (rptcorp.acctws) is copied into the current one.
 */
class ErpReportReadCorpActTest {

	@Test
	void reportDataComesFromTheSubsidiaryAccountSet() throws Exception {
		// Temporary working directory for the workspace file; the finally block deletes
		// cdata/h9WorkSpace.txt, then cdata, then the directory itself, because File.delete
		// removes only empty directories.
		File dir = Files.createTempDirectory("erprsub").toFile();
		// Keeping this connection open keeps the named in-memory erprsubchild database alive,
		// because H2 drops such a database when its last connection closes; it is closed in
		// finally, after the main set.
		Connection sub = ScriptAccountSet.create("erprsubchild");
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprsubmain").desk()) {
			// account set 02 is the subsidiary's, on its own database
			String oldDir = ScriptAccountSet.useWorkSpace(dir,
					"01:test\t测试帐套\r\n\tDatabaseDriver=org.h2.Driver;jdbc:h2:mem:erprsubmain;MODE=MSSQLServer;NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;USER=sa;PASSWORD=\r\n"
							+ "\tDatabaseUser=sa\r\n\tDatabasePassword=\r\n\tDatabaseType=SqlServer\r\n"
							+ "02:sub\t子公司帐套\r\n\tDatabaseDriver=org.h2.Driver;jdbc:h2:mem:erprsubchild;MODE=MSSQLServer;NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;USER=sa;PASSWORD=\r\n"
							+ "\tDatabaseUser=sa\r\n\tDatabasePassword=\r\n\tDatabaseType=SqlServer\r\n");
			// useWorkSpace returned the previous directory, and closing the set puts it back.
			set.onClose(() -> ScriptAccountSet.restoreUserDir(oldDir)).workSpace();
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into rptname(rptid,rptname,rpttype) values('R1','利润表',0)");
			// acctws '02' matches the key of the second entry in the workspace text, so unit C2
			// reads its data from erprsubchild.
			JDBC.executeSqlUpdate(conn, "insert into rptcorp(corp,name,acctws) values('C2','子公司','02')");
			// The February row (value 9) is the control: it must stay behind when January is
			// chosen, and 450.5 checks that decimals survive the copy.
			JDBC.executeSqlUpdate(sub, "insert into rptdata(year,month,day,corp,rptid,rptrowid,rptcolid,data) values"
					+ "(2026,1,0,'C2','R1',1,1,300),(2026,1,0,'C2','R1',2,1,450.5),(2026,2,0,'C2','R1',1,1,9)");

			// Reading the method from menudef runs whatever menu 020406 is wired to, not a
			// hard-coded entry point.
			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='020406'");
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			// 2026 年 1 月, R1, C2
			ScriptAccountSet.answer(dlg -> {
				ErprDialogPanel panel = ScriptAccountSet.find(dlg.getContentPane(), ErprDialogPanel.class);
				panel.tfYearMonthDay[0].setText("2026");
				panel.tfYearMonthDay[1].setText("1");
				// Only R1 and C2 are seeded, so index 0 in each list selects them.
				for (JList<?> l : ScriptAccountSet.collectAll(dlg.getContentPane(), JList.class))
					l.setSelectedIndex(0);
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			});
			List<String> texts = Collections.synchronizedList(new ArrayList<>());
			Timer closer = ScriptAccountSet.closeDialogs(texts, false);
			// Waits at most 20 s; a job still blocked on an unanswered dialog then fails the next
			// assertion.
			job.join(20000);
			closer.stop();
			assertFalse(job.isAlive());

			Object[][] data = JDBC.sqlSelect3(conn,
					"select month,rptrowid,data from rptdata where rptid='R1' and corp='C2' order by month,rptrowid");
			// Two rows means January's rows 1 and 2 were copied and February's was not; the
			// collected message texts serve as the failure message.
			assertEquals(2, data.length, texts.toString());
			// compareTo ignores scale, so 300 read back as 300.00 still matches.
			assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) data[0][2]));
			assertEquals(0, new BigDecimal("450.5").compareTo((BigDecimal) data[1][2]));
		} finally {
			sub.close();
			new File(dir, "cdata/h9WorkSpace.txt").delete();
			new File(dir, "cdata").delete();
			dir.delete();
		}
	}
}
