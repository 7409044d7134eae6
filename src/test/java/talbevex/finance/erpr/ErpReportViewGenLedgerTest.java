/*
 * Checks the ledger action of the report data window: for a cell whose rpttextdata row records the
 * source account, the action opens a general ledger query for that period. The test seeds one
 * unit, one report with one row and one column, a value of 500 and the text code=a:6602, then
 * opens the report data view. It finds the ReportDataTable among the desk frames, selects the
 * column whose cellId starts with *{1} and the first row, and fires the "sna" action on the event
 * thread. The global ErpPubl.ymd is copied first and written back when the set closes.
 */
package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.sql.Connection;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 总帐数据 (popup of the report data window, action "sna", ErpReportApp.viewGenLedger): the
 * accounts a generated cell was taken from (its rpttextdata "code=") open in the general ledger.
 */
class ErpReportViewGenLedgerTest {

	@Test
	void cellOpensTheGeneralLedgerOfItsAccount() throws Exception {
		// A clone, so the onClose hook can copy the saved values back into the same array object
		// other code holds.
		int[] oldYmd = ErpPubl.ymd.clone();
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprsna").accounting(1, "admin").desk()
				.onClose(() -> System.arraycopy(oldYmd, 0, ErpPubl.ymd, 0, oldYmd.length))) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into rptcorp(corp,name,levl) values('C1','本公司',1)");
			JDBC.executeSqlUpdate(conn, "insert into rptname(rptid,rptname,rpttype) values('R1','费用表',0)");
			JDBC.executeSqlUpdate(conn, "insert into rptrow(rptid,rptrowid,rowtext) values('R1',1,'管理费用')");
			JDBC.executeSqlUpdate(conn, "insert into rptcol(rptid,rptcolid,coltext) values('R1',1,'本月')");
			JDBC.executeSqlUpdate(conn, "insert into rptdata(year,month,day,corp,rptid,rptrowid,rptcolid,data) values(2026,1,0,'C1','R1',1,1,500)");
			// as generation leaves it for a cell taken from account 6602
			JDBC.executeSqlUpdate(conn, "insert into rpttextdata(year,month,day,corp,rptid,rptrowid,rptcolid,data) values(2026,1,0,'C1','R1',1,1,'code=a:6602')");

			ErpReportApp.viewReportData(2026, 1, 0, "C1", "R1", 0);
			ErpReportApp.ReportDataTable table = null;
			// The null check keeps the first frame that holds a ReportDataTable; later frames
			// cannot replace it.
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (table == null)
					table = ScriptAccountSet.find(f.getContentPane(), ErpReportApp.ReportDataTable.class);
			assertNotNull(table);
			// A final copy, because the lambda below cannot capture the reassigned local.
			final ErpReportApp.ReportDataTable t = table;
			TableColumn[] cols = t.getTableColumns();
			// If several cellIds start with *{1}, the last match sets colSelected.
			for (int i = 0; i < cols.length; i++)
				if (String.valueOf(cols[i].cellId).startsWith("*{1}"))
					t.colSelected = i;
			// The data set is moved to its first row, the only report row seeded, so the action
			// works on that cell.
			t.getDataSet().first();
			// invokeAndWait runs the handler on the event thread and returns only after it has
			// finished, so the new frame exists when the search below runs.
			SwingUtilities.invokeAndWait(() -> t.actionPerformed(new ActionEvent(t, 0, "sna")));

			JInternalFrame ledger = null;
			// Keeps the last frame whose title starts with 总帐查询.
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (f.getTitle() != null && f.getTitle().startsWith("总帐查询"))
					ledger = f;
			assertNotNull(ledger);
			// The title must carry the period January to January 2026, the year and month of the
			// cell's rptdata row.
			assertTrue(ledger.getTitle().contains("2026年1月至1月"), ledger.getTitle());
		}
	}
}
