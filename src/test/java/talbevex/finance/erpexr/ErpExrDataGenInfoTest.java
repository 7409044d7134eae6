/*
 * Checks the data-generation view of the auxiliary tables. Rows are seeded for months 1 and 3 of
 * one year and month 2 of the year before. The menu method is then run on a thread with the year
 * entered. The desk frame whose title names the table and year is located, closed with a dialog
 * watcher running, and its twelve month rows are read for the ticks.
 */
package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainFrame;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 生成情况 of the auxiliary tables (menu 030206, ErpExrApp.dataGenInfo): the months of the year
 * entered that hold data of the chosen table are ticked; the window closes without asking to save.
 */
class ErpExrDataGenInfoTest {

	@Test
	void monthsWithDataAreTicked() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrgeninfo").config(new ErpdataConfig()).desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "update tbldef set tblexpl='部门费用' where tblid=701");
			JDBC.executeSqlUpdate(conn, "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) "
					+ "values(701,101,'amount','金额',-10,0,0,0)");
			// The row from the other year must not be ticked, so only months 1 and 3 of the year
			// entered should show.
			JDBC.executeSqlUpdate(conn, "insert into sncons_01(year,month,bcode,corpid,code1,code2,code3,code4) values"
					+ "(2026,1,'01','','','','',''),(2026,3,'01','','','','',''),(2025,2,'01','','','','','')");

			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='030206'");
			// The method name comes from menudef, so the test runs the same entry the menu would.
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			// 2026 年, the first table (部门费用)
			ScriptAccountSet.answer(dlg -> {
				ErpExrDialogPanel panel = ScriptAccountSet.find(dlg.getContentPane(), ErpExrDialogPanel.class);
				panel.tfYearMonthDay[0].setText("2026");
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			});
			job.join(20000);
			assertFalse(job.isAlive());

			GridTable table = null;
			JInternalFrame frame = null;
			// Only the first frame whose title starts with the table and year is kept, and frame
			// is set with it.
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (table == null && f.getTitle().startsWith("部门费用-数据生成情况(2026年)"))
					table = ScriptAccountSet.find((frame = f).getContentPane(), GridTable.class);
			assertNotNull(table);
			DataSet ds = table.getDataSet();
			// nothing was edited: closing asks nothing (数据未存盘)
			List<String> texts = Collections.synchronizedList(new ArrayList<>());
			// The timer closes any dialog that appears and records its text. An empty list
			// afterwards shows that closing asked nothing.
			Timer closer = ScriptAccountSet.closeDialogs(texts, false);
			// Closing runs on the event thread and is waited for, so the texts list is complete
			// before the timer stops.
			SwingUtilities.invokeAndWait(frame::doDefaultCloseAction);
			closer.stop();
			assertEquals("[]", texts.toString());
			// Column 0 holds the month and column 1 the tick, giving twelve rows, one per month.
			assertEquals(12, ds.getRowCount());
			String ticked = "";
			for (int i = 0; i < 12; i++) {
				ds.goToRow(i);
				if (ds.getBoolean(1))
					ticked += ds.getShort(0) + ",";
			}
			assertEquals("1,3,", ticked);
		}
	}
}
