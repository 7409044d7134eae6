package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 生成情况 of the reports (menu 020204, ErpReportApp.reportDataGenInfo): one row per reporting unit
 * and report, the months of the year entered that hold generated data marked.
 */
class ErpReportDataGenInfoTest {

	@Test
	void generatedMonthsAreMarked() throws Exception {
		// sortDataInfo is static and shared by every window; it is put back in finally so a change
		// made during this test does not reach later tests.
		int oldSort = ErpReportApp.sortDataInfo;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprgeninfo").desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into rptname(rptid,rptname) values('R1','利润表')");
			JDBC.executeSqlUpdate(conn, "insert into rptcorp(corp,name) values('C1','总公司')");
			// Months 1 and 3 of 2026 hold data. The 2025 row lies outside the year entered and
			// must not mark month 2.
			JDBC.executeSqlUpdate(conn, "insert into rptdata(year,month,day,corp,rptid,rptrowid,rptcolid,data) values"
					+ "(2026,1,0,'C1','R1',1,1,100),(2026,3,0,'C1','R1',1,1,80),(2025,2,0,'C1','R1',1,1,50)");

			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='020204'");
			// The menu method runs off the test thread so that answer can fill its dialog while it
			// waits.
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			// 2026 年
			ScriptAccountSet.answer(dlg -> {
				ErprDialogPanel panel = ScriptAccountSet.find(dlg.getContentPane(), ErprDialogPanel.class);
				panel.tfYearMonthDay[0].setText("2026");
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			});
			// A job still alive after 20 seconds fails the test instead of hanging it.
			job.join(20000);
			assertFalse(job.isAlive());

			ErpReportApp.ReportGenInfoTable table = null;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (table == null)
					table = ScriptAccountSet.find(f.getContentPane(), ErpReportApp.ReportGenInfoTable.class);
			assertNotNull(table);
			// One unit and one report give one row.
			assertEquals(1, table.getDataSet().getRowCount());
			// read on the event thread: the month cells locate their rows in one shared data set
			// that the grid, painting on that thread, moves through too
			ErpReportApp.ReportGenInfoTable t = table;
			StringBuilder marked = new StringBuilder();
			SwingUtilities.invokeAndWait(() -> {
				for (int m = 1; m <= 12; m++) {
					// The cell ids *{1} to *{12} address the twelve month columns.
					Object v = t.getCellValue(0, "*{" + m + "}");
					// Null and Boolean.FALSE count as unmarked; any other value counts as a mark.
					if (v != null && !Boolean.FALSE.equals(v))
						marked.append(m + ",");
				}
			});
			assertEquals("1,3,", marked.toString());
		} finally {
			ErpReportApp.sortDataInfo = oldSort;
		}
	}
}
