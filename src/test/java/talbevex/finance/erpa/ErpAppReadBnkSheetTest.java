/*
 * Writes a small statement file and runs the read-statement command on a worker thread. It answers
 * two dialogs: the first picks the bank account and file format, the second is a file chooser
 * given the file. The banksheet rows are read back in date order and checked by column index. The
 * DBF and text tests share readFrom and sheet and differ only in the file written and the format
 * chosen.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.dbf.DbfWrite;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 读入对帐单 on an account set built from the scripts: a bank's statement as a DBF file and as a
 * text file goes into banksheet for the chosen bank account and month, through the shipped
 * conversion formulas (银行对帐单数据转换公式 and 文本银行对帐单数据转换公式).
 */
public class ErpAppReadBnkSheetTest {

	/**
	 * format 0 picks the radio button labelled DBF格式, and any other value picks 文本格式. The period
	 * is set to 2026-12 before the command starts, which is the year and month expected on the
	 * rows.
	 */
	static void readFrom(int format, File file) throws Exception {
		ErpPubl.ymd[0] = 2026;
		ErpPubl.ymd[1] = 12;
		Thread job = ScriptAccountSet.start(ErpApp::readBnkSheetFrom);
		ScriptAccountSet.answer(d -> {
			// Index 0 is the first entry of the account box; the tests expect 100201 on the rows.
			ScriptAccountSet.find(d.getContentPane(), JComboBox.class).setSelectedIndex(0);
			// findFirst().get() throws if no button carries the label, so a renamed option fails
			// inside the answer.
			ScriptAccountSet.collectAll(d.getContentPane(), JRadioButton.class).stream()
					.filter(b -> b.getText().equals(format == 0 ? "DBF格式" : "文本格式")).findFirst().get().setSelected(true);
			ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
		}, d -> {
			JFileChooser ch = ScriptAccountSet.find(d.getContentPane(), JFileChooser.class);
			ch.setSelectedFile(file);
			// approveSelection acts like the chooser's accept button and hands the selected file
			// to the command.
			ch.approveSelection();
		});
		job.join(10000);
	}

	static Object[][] sheet(Connection conn) throws Exception {
		// The index checks in both tests rely on this column order: year 0, month 1, acode 2,
		// bkdate 3, qcode 4, expl 5, dc 6, rmb 7.
		return JDBC.sqlSelect3(conn, "select year,month,acode,bkdate,qcode,expl,dc,rmb from banksheet order by bkdate");
	}

	@Test
	void dbfStatementRead(@TempDir File dir) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpreadbnkdbf").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('100201','工行',1,1,1,1)");
			File f = new File(dir, "bank.dbf");
			// Five dBase fields: a date, two character fields and two numerics. Their widths are
			// 8, 10, 40, 2 and 12, with 2 decimals on RMB only, and their names match banksheet
			// columns.
			DbfWrite w = new DbfWrite(f.getPath(), new String[] { "BKDATE", "QCODE", "EXPL", "DC", "RMB" },
					new byte[] { 'D', 'C', 'C', 'N', 'N' }, new short[] { 8, 10, 40, 2, 12 }, new short[] { 0, 0, 0, 0, 2 });
			w.addRecord(new Object[] { Timestamp.valueOf("2026-12-05 00:00:00"), "A01", "收款", 1, new BigDecimal("3000.00") });
			// The second record's 1200.50 keeps its two decimals and is compared exactly below.
			w.addRecord(new Object[] { Timestamp.valueOf("2026-12-09 00:00:00"), "A02", "付款", -1, new BigDecimal("1200.50") });
			w.close();

			readFrom(0, f);

			Object[][] rows = sheet(conn);
			assertEquals(2, rows.length, Arrays.deepToString(rows));
			assertEquals(2026, ((Number) rows[0][0]).intValue());
			assertEquals(12, ((Number) rows[0][1]).intValue());
			assertEquals("100201", rows[0][2]);
			assertEquals(Timestamp.valueOf("2026-12-05 00:00:00"), rows[0][3]);
			assertEquals("A02", rows[1][4]);
			assertEquals("付款", rows[1][5]);
			assertEquals(-1, ((Number) rows[1][6]).intValue());
			assertEquals(0, new BigDecimal("1200.50").compareTo((BigDecimal) rows[1][7]));
		}
	}

	@Test
	void textStatementRead(@TempDir File dir) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpreadbnktxt").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('100201','工行',1,1,1,1)");
			File f = new File(dir, "bank.txt");
			// Tab-separated date, qcode, explanation, side and amount, one record per line. The
			// blank line between the records must not become a row, since exactly two rows are
			// expected. The bytes are written in the platform's default charset.
			java.nio.file.Files.write(f.toPath(), "2026-12-05\tA01\t收款\t1\t3000\n\n2026-12-09\tA02\t付款\t-1\t1200.50\n"
					.getBytes(java.nio.charset.Charset.defaultCharset()));

			readFrom(1, f);

			Object[][] rows = sheet(conn);
			assertEquals(2, rows.length, Arrays.deepToString(rows));
			assertEquals("100201", rows[0][2]);
			assertEquals("收款", rows[0][5]);
			// The text amount 3000 has no decimals; compareTo accepts it whatever scale the column
			// stores.
			assertEquals(0, new BigDecimal("3000").compareTo((BigDecimal) rows[0][7]));
			assertEquals(-1, ((Number) rows[1][6]).intValue());
		}
	}
}
