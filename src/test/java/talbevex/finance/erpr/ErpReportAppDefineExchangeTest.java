/*
 * Seeds report FY with two rows, one column and cells holding formula0 and formula7, plus an empty
 * report FZ, then opens the report-name grid. Export runs for the row of FY and import for the row
 * of FZ, each on its own thread while answer handles the dialogs. One file-chooser answer serves
 * both jobs, so the file FY is written to is the one FZ reads. The checks compare FZ's rows and
 * formulas against FY's.
 */
package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Report definitions by file (报表名称, popup 导出报表定义 / 导入报表定义): report FY's rows and
 * cell formulas (formula0 to formula7) written to a file are read into the new report FZ.
 */
class ErpReportAppDefineExchangeTest {

	@Test
	void exportedDefinitionImportsIntoNewReport() throws Exception {
		// A temporary file, removed in finally even when an assertion fails.
		File file = Files.createTempFile("rptdef", ".txt").toFile();
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprdefx").desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into rptname(rptid,rptname) values('FY','FEE'),('FZ','FEE2')");
			JDBC.executeSqlUpdate(conn, "insert into rptrow(rptid,rptrowid,rowtext) values('FY',1,'ADMIN'),('FY',2,'DOUBLE')");
			JDBC.executeSqlUpdate(conn, "insert into rptcol(rptid,rptcolid,coltext) values('FY',1,'MONTH')");
			JDBC.executeSqlUpdate(conn, "insert into rptcell(rptid,rptrowid,rptcolid,formula0,formula7) values"
					+ "('FY',1,1,'getVoucherData(0,\"6602\")','100'),('FY',2,1,'getVoucherData(0,\"6602\")*2',null)");
			ErpReportApp.defineReport();
			GridTable grid = null;
			// Every grid with an rptid column is visited; if there are several, the last one found
			// is kept.
			for (GridTable t : ScriptAccountSet.collectAll(MainFrame.deskPanel, GridTable.class))
				if (t.getColumn("rptid") != null)
					grid = t;
			assertNotNull(grid);
			final GridTable rptname = grid;
			ScriptAccountSet.DialogInput chooseFile = dlg -> {
				JFileChooser fc = ScriptAccountSet.find(dlg.getContentPane(), JFileChooser.class);
				fc.setSelectedFile(file);
				fc.approveSelection();
			};

			// FY (ordered first) out to the file
			rptname.getDataSet().goToRow(0);
			Thread job = ScriptAccountSet.start(() -> ErpReportApp.exportReportDefine(rptname));
			ScriptAccountSet.answer(chooseFile);
			job.join(20000);

			// into FZ, its formulas removed first (是)
			rptname.getDataSet().goToRow(1);
			job = ScriptAccountSet.start(() -> ErpReportApp.importReportDefine(rptname));
			// Import first asks whether to remove FZ's formulas, answered 是, then shows the file
			// chooser; the answers are given in that order.
			ScriptAccountSet.answer(dlg -> ScriptAccountSet.find(dlg.getContentPane(), "是").doClick(), chooseFile);
			job.join(20000);

			Object[][] cells = JDBC.sqlSelect3(conn, "select r.rowtext,c.formula0 from rptcell c,rptrow r "
					+ "where c.rptid='FZ' and r.rptid='FZ' and r.rptrowid=c.rptrowid order by c.rptrowid");
			// Two cells show both FY rows arrived; the second, DOUBLE, carries the formula
			// multiplied by 2.
			assertEquals(2, cells.length);
			assertEquals("DOUBLE", cells[1][0]);
			assertEquals("getVoucherData(0,\"6602\")*2", cells[1][1]);
			// the last formula column too
			assertEquals("100", JDBC.sqlSelectString(conn, "select formula7 from rptcell where rptid='FZ' and rptrowid=1"));
		} finally {
			file.delete();
		}
	}
}
