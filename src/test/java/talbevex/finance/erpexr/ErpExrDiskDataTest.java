/*
 * Checks that table data written to a file can be read back. Two months are seeded, the write menu
 * method exports months 1 to 3 to a temporary file, and the table is emptied. The read menu method
 * then imports from the same file, and the months and the amount are checked.
 */
package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 写出磁盘数据 / 读入磁盘数据 (menus 030308 / 030307, ErpExrApp.writeDiskRptData and
 * readDiskRptData): the months chosen of a table go to the file named and come back from it.
 */
class ErpExrDiskDataTest {

	@Test
	void tableDataGoesThroughAFile() throws Exception {
		// The directory is created before the try block, so the finally block can delete it and
		// the file whatever the test does.
		File dir = Files.createTempDirectory("erpexrdisk").toFile();
		File file = new File(dir, "sn701.dat");
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrdisk").config(new ErpdataConfig()).desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "update tbldef set tblexpl='部门费用' where tblid=701");
			JDBC.executeSqlUpdate(conn, "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) "
					+ "values(701,101,'amount','金额',-10,0,0,0)");
			JDBC.executeSqlUpdate(conn, "alter table sncons_01 add amount decimal(19,4)");
			JDBC.executeSqlUpdate(conn, "insert into sncons_01(year,month,bcode,corpid,code1,code2,code3,code4,amount) values"
					+ "(2026,1,'01','','','','','',120),(2026,3,'01','','','','','',80)");

			String write = JDBC.sqlSelectString(conn, "select method from menudef where menuid='030308'");
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(write, null));
			// 2026 年 1-3 月, the first table, the file
			ScriptAccountSet.answer(dlg -> {
				ErpExrDialogPanel panel = ScriptAccountSet.find(dlg.getContentPane(), ErpExrDialogPanel.class);
				panel.tfYearMonthDay[0].setText("2026");
				panel.tfYearMonthDay[1].setText("1");
				// Index 1 holds the first month and index 4 the last, so the range covers months 1
				// to 3, and both seeded rows fall inside it.
				panel.tfYearMonthDay[4].setText("3");
				panel.fileNameFld.setText(file.getPath());
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			});
			job.join(20000);
			assertFalse(job.isAlive());
			// A non-empty file shows the write ran before the table is cleared.
			assertTrue(file.length() > 0);

			// Every row is deleted, so the rows found afterwards can only have come from the file.
			JDBC.executeSqlUpdate(conn, "delete from sncons_01");
			String read = JDBC.sqlSelectString(conn, "select method from menudef where menuid='030307'");
			job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(read, null));
			ScriptAccountSet.answer(dlg -> {
				ErpExrDialogPanel panel = ScriptAccountSet.find(dlg.getContentPane(), ErpExrDialogPanel.class);
				panel.fileNameFld.setText(file.getPath());
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			});
			job.join(20000);
			assertFalse(job.isAlive());

			Object[][] rows = JDBC.sqlSelect3(conn, "select month,amount from sncons_01 order by month");
			assertEquals(2, rows.length);
			assertEquals(1, ((Number) rows[0][0]).intValue());
			// Amounts are compared with compareTo, so a scale difference such as 120.0000 against
			// 120 still counts as equal.
			assertEquals(0, new BigDecimal("120").compareTo((BigDecimal) rows[0][1]));
			assertEquals(3, ((Number) rows[1][0]).intValue());
		} finally {
			// The file goes first, because delete only removes an empty directory.
			file.delete();
			dir.delete();
		}
	}
}
