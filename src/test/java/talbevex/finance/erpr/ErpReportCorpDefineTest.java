/*
 * Opens the reporting-unit window from the method of menu 020101, inserts unit C2 at level 2 and
 * saves. It then checks that rptcorp holds that one row with all four values.
 */
package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 报表单位 (menu 020101, ErpReportApp.defineReportCorp): a reporting unit entered in the window is
 * saved to rptcorp.
 */
class ErpReportCorpDefineTest {

	@Test
	void unitIsSaved() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprcorp").desk()) {
			Connection conn = set.conn;
			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='020101'");
			// A one-element array lets the lambda hand the result of trySaveChanges back out,
			// since a local captured by a lambda must be effectively final.
			boolean[] ok = new boolean[1];
			// The window and its grid are Swing components, so opening, editing and saving all
			// happen on the event thread, and invokeAndWait holds the test until they finish.
			SwingUtilities.invokeAndWait(() -> {
				try {
					Utilities.invokeJavaX(method, null);
					GridTable table = null;
					for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
						if (table == null)
							table = ScriptAccountSet.find(f.getContentPane(), GridTable.class);
					assertNotNull(table);
					table.insertRow();
					DataSet ds = table.getDataSet();
					ds.setString("corp", "C2");
					ds.setString("name", "分公司");
					ds.setShort("levl", (short) 2);
					ds.setShort("parentsub", (short) 2);
					ok[0] = table.trySaveChanges();
				} catch (Exception e) {
					// Checked exceptions cannot leave the Runnable, so they are wrapped to fail
					// the test.
					throw new RuntimeException(e);
				}
			});
			assertTrue(ok[0]);
			Object[][] rows = JDBC.sqlSelect3(conn, "select corp,name,levl,parentsub from rptcorp");
			assertEquals(1, rows.length);
			assertEquals("C2", rows[0][0]);
			assertEquals("分公司", rows[0][1]);
			assertEquals(2, ((Number) rows[0][2]).intValue());
			assertEquals(2, ((Number) rows[0][3]).intValue());
		}
	}
}
