/*
 * Seeds report R1 and unit C1 with two data values for 2026/1, then runs the write menu 020402 on
 * a worker thread. Its first dialog takes the year, month and list choices, and the second picks
 * the file. The data is then deleted, and the read menu 020401 runs the same way with the file
 * chosen again; both values must come back. During each job a timer handles the dialogs that
 * follow and records their text, which shows that the read reported completion.
 */
package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 写出报表文件 / 读入报表文件 (menus 020402 / 020401, ErpReportApp.writeReportToFile and
 * readReportFromFile): the chosen report and unit of a month go to the file named, and come back
 * from it into the account set.
 */
class ErpReportFileExchangeTest {

	@Test
	void reportDataGoesThroughAFile() throws Exception {
		File dir = Files.createTempDirectory("erprfile").toFile();
		// The file sits in its own temporary directory; both are removed in finally, the file
		// first, because a directory that still has content cannot be deleted.
		File file = new File(dir, "R1_C1_2601.dat");
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprfile").desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into rptname(rptid,rptname,rpttype) values('R1','利润表',0)");
			JDBC.executeSqlUpdate(conn, "insert into rptcorp(corp,name) values('C1','总公司')");
			JDBC.executeSqlUpdate(conn, "insert into rptdata(year,month,day,corp,rptid,rptrowid,rptcolid,data) values"
					+ "(2026,1,0,'C1','R1',1,1,100.5),(2026,1,0,'C1','R1',2,1,200.25)");
			// Synchronized because the timer adds texts on the event thread while the test thread
			// reads them.
			List<String> texts = Collections.synchronizedList(new ArrayList<>());

			String write = JDBC.sqlSelectString(conn, "select method from menudef where menuid='020402'");
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(write, null));
			// 2026 年 1 月, R1, C1; then the file
			ScriptAccountSet.answer(dlg -> {
				ErprDialogPanel panel = ScriptAccountSet.find(dlg.getContentPane(), ErprDialogPanel.class);
				panel.tfYearMonthDay[0].setText("2026");
				panel.tfYearMonthDay[1].setText("1");
				// Index 0 of each list picks the single report R1 and unit C1 seeded above.
				for (JList<?> l : ScriptAccountSet.collectAll(dlg.getContentPane(), JList.class))
					l.setSelectedIndex(0);
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			}, dlg -> {
				JFileChooser fc = ScriptAccountSet.find(dlg.getContentPane(), JFileChooser.class);
				fc.setSelectedFile(file);
				fc.approveSelection();
			});
			Timer closer = ScriptAccountSet.closeDialogs(texts, false);
			job.join(20000);
			// The timer is stopped after the join so it does not act on later dialogs.
			closer.stop();
			assertFalse(job.isAlive());
			// A non-empty file shows that the write got past both dialogs.
			assertTrue(file.length() > 0);

			// Emptying rptdata makes the values checked at the end come only from the file.
			JDBC.executeSqlUpdate(conn, "delete from rptdata");
			String read = JDBC.sqlSelectString(conn, "select method from menudef where menuid='020401'");
			job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(read, null));
			ScriptAccountSet.answer(dlg -> {
				ErprDialogPanel panel = ScriptAccountSet.find(dlg.getContentPane(), ErprDialogPanel.class);
				panel.tfYearMonthDay[0].setText("2026");
				panel.tfYearMonthDay[1].setText("1");
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			}, dlg -> {
				JFileChooser fc = ScriptAccountSet.find(dlg.getContentPane(), JFileChooser.class);
				// The read chooser is given the file as a list of selected files rather than a
				// single one.
				fc.setSelectedFiles(new File[] { file });
				fc.approveSelection();
			});
			closer = ScriptAccountSet.closeDialogs(texts, false);
			job.join(20000);
			closer.stop();
			assertFalse(job.isAlive());
			assertTrue(texts.toString().contains("报盘数据读入完毕"), texts.toString());

			Object[][] data = JDBC.sqlSelect3(conn,
					"select rptrowid,data from rptdata where rptid='R1' and corp='C1' and year=2026 and month=1 order by rptrowid");
			assertEquals(2, data.length);
			assertEquals(0, new BigDecimal("100.5").compareTo((BigDecimal) data[0][1]));
			assertEquals(0, new BigDecimal("200.25").compareTo((BigDecimal) data[1][1]));
		} finally {
			file.delete();
			dir.delete();
		}
	}
}
