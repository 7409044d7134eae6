/*
 * Seeds report R1 with two rows, one column and two formula cells, plus an empty R2, opens the
 * report-name window through the menu method of 020102 and selects R2. The copy runs on a worker
 * thread while its dialog, which offers R1 as the one other report, is confirmed. Afterwards R2
 * must hold R1's rows, column text and cell formulas.
 */
package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 报表拷贝 (F9 / popup of the 报表名称 window, menu 020102, ErpReportApp.copyReportDefine): the rows,
 * columns and cells of the report picked are copied to the current report.
 */
class ErpReportCopyDefineTest {

	@Test
	void copiesRowsColumnsAndCells() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprcopy").database().desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into rptname(rptid,rptname) values('R1','费用表'),('R2','费用表二')");
			JDBC.executeSqlUpdate(conn, "insert into rptrow(rptid,rptrowid,rowtext) values('R1',1,'管理费用'),('R1',2,'两倍')");
			JDBC.executeSqlUpdate(conn, "insert into rptcol(rptid,rptcolid,coltext) values('R1',1,'本月')");
			JDBC.executeSqlUpdate(conn, "insert into rptcell(rptid,rptrowid,rptcolid,formula0) values"
					+ "('R1',1,1,'getVoucherData(0,\"6602\")'),('R1',2,1,'getVoucherData(0,\"6602\")*2')");

			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='020102'");
			Utilities.invokeJavaX(method, null);
			GridTable table = null;
			// The first internal frame that holds a GridTable supplies the grid; later frames are
			// skipped once one is found.
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (table == null)
					table = ScriptAccountSet.find(f.getContentPane(), GridTable.class);
			assertNotNull(table);
			final GridTable names = table;
			// Row index 1 is the second report; the assertion below guards that it is R2, the copy
			// target.
			names.getDataSet().goToRow(1);
			assertEquals("R2", names.getCellValue(-1, "rptid"));

			// the one other report, R1, is picked
			Thread job = ScriptAccountSet.start(() -> ErpReportApp.copyReportDefine(names));
			ScriptAccountSet.answer(dlg -> ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick());
			job.join(20000);
			// A job still alive after twenty seconds means the dialog was not answered and the
			// copy never finished.
			assertFalse(job.isAlive());

			Object[][] rows = JDBC.sqlSelect3(conn, "select rptrowid,rowtext from rptrow where rptid='R2' order by rptrowid");
			assertEquals(2, rows.length);
			// By the order by, index 1 is rptrowid 2, so its text must be R1's second row, 两倍.
			assertEquals("两倍", rows[1][1]);
			assertEquals("本月", JDBC.sqlSelectString(conn, "select coltext from rptcol where rptid='R2' and rptcolid=1"));
			assertEquals("getVoucherData(0,\"6602\")*2",
					JDBC.sqlSelectString(conn, "select formula0 from rptcell where rptid='R2' and rptrowid=2 and rptcolid=1"));
		}
	}
}
