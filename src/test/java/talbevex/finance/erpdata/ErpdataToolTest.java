/*
 * Before any test, the schema is built once in memory and scripted to a file, then run into two H2
 * file databases in a temp directory. A workspace text listing both sets as 01 and 2 is installed,
 * and the previous directory is restored after all tests. Each test starts an ErpdataTool action
 * on a separate thread through runWithDialog. The DialogInput lambdas given with it answer the
 * action's modal dialogs in the order they appear. Results are read from the databases, or from
 * the text of every open JTextArea.
 */
package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.answer;
import static talbevex.finance.erpdata.ScriptAccountSet.collect;
import static talbevex.finance.erpdata.ScriptAccountSet.find;
import static talbevex.finance.erpdata.ScriptAccountSet.start;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import melrarix.awt.DialogPanel;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet.DialogInput;
import talbevex.finance.erpdata.ScriptAccountSet.Job;

/**
 * Data tools (ErpdataTool) between two account sets on H2 files, listed in cdata/h9WorkSpace.txt
 * as the login and 帐套配置 list them.
 */
class ErpdataToolTest {

	static File dir;
	static String oldDir;

	@BeforeAll
	static void twoAccountSets() throws Exception {
		dir = Files.createTempDirectory("erpdatatool").toFile();
		new File(dir, "cdata").mkdirs();
		File script = new File(dir, "schema.sql");
		try (Connection mem = ScriptAccountSet.create("erpdatatool"); Statement st = mem.createStatement()) {
			// SCRIPT TO writes the in-memory schema and rows as SQL, so both file databases start
			// with identical content.
			st.execute("SCRIPT TO '" + script.getAbsolutePath() + "'");
		}
		StringBuilder ws = new StringBuilder();
		for (String id : new String[] { "01", "2" }) {
			String db = new File(dir, "cdata/set" + id).getAbsolutePath();
			// These are H2 options: SQL Server compatibility, YEAR, MONTH, DAY, VALUE and KEY not
			// treated as keywords so columns of those names parse, and names folded to lower case.
			try (Connection c = DriverManager.getConnection("jdbc:h2:" + db + ";MODE=MSSQLServer;NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;"
					+ "OLD_INFORMATION_SCHEMA=TRUE;DATABASE_TO_LOWER=TRUE", "sa", ""); Statement st = c.createStatement()) {
				st.execute("RUNSCRIPT FROM '" + script.getAbsolutePath() + "'");
			}
			// Each entry is "id:corp<id>", a tab and "set<id>", then tab-indented driver, type,
			// user, password and name lines ending in CRLF. For id 2 it starts "2:corp2\tset2",
			// and DatabaseName is the file path.
			ws.append(id).append(":corp").append(id).append("\tset").append(id).append("\r\n\tDatabaseDriver=JdbcDriver.H2\r\n")
					.append("\tDatabaseType=SqlServer\r\n\tDatabaseUser=sa\r\n\tDatabasePassword=\r\n\tDatabaseName=").append(db).append("\r\n");
		}
		// The previous directory is returned and kept for restoreDir.
		oldDir = ScriptAccountSet.useWorkSpace(dir, ws.toString());
	}

	@AfterAll
	static void restoreDir() {
		ScriptAccountSet.restoreUserDir(oldDir);
	}

	/** 数据比较: two departments entered in account set 2 only; the result names bcode with both counts. */
	@Test
	void compareNamesTheTableThatDiffers() throws Exception {
		try (Connection c = ErpdataConfig.getJdbcConnectionOfWorkSpace("2", null, false); Statement st = c.createStatement()) {
			// Both sets came from the same script, so after these two inserts set 2 has two more
			// bcode rows than set 01. The expected "bcode:2,4" means 2 in set 01 and 4 in set 2.
			st.executeUpdate("insert into bcode(bcode,bname,bcodelevl,levl) values('02','Sales',1,1),('03','Finance',1,1)");
		}
		runWithDialog(() -> ErpdataTool.compareTableRecords(), dialog -> {
			List<JTextField> fields = collect(dialog, JTextField.class);
			// The first two text fields take the ids of the two account sets to compare.
			fields.get(0).setText("01");
			fields.get(1).setText("2");
			find(dialog, "确认").doClick();
		});
		String text = messageText();
		assertTrue(text.contains("bcode:2,4"), text);
		assertFalse(text.contains("两个账套的记录数是相同的"), text);
	}

	/** 凭证导出到文件 in account set 01, 从文件导入凭证 in account set 2: both posted vouchers arrive. */
	@Test
	void postedVouchersExportedFromOneSetAreImportedIntoTheOther() throws Exception {
		// The original default connection is saved so the finally block can restore it for later
		// tests.
		Connection old = JDBC.defaultJdbcConnection;
		// the progress bar opens on the main window's desktop
		try (ScriptAccountSet.Installed desk = ScriptAccountSet.desktop();
				Connection set1 = ErpdataConfig.getJdbcConnectionOfWorkSpace("01", null, false);
				Connection set2 = ErpdataConfig.getJdbcConnectionOfWorkSpace("2", null, false);
				Statement st = set1.createStatement()) {
			st.executeUpdate("insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck,vkeeper) values"
					+ "(2026,1,1,1,'2026-01-10','admin','admin','admin'),(2026,1,1,2,'2026-01-12','admin','admin','admin')");
			st.executeUpdate("insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb,kept) values"
					+ "(2026,1,1,1,1,'2026-01-10','sale A','1001',1,100,1),(2026,1,1,1,2,'2026-01-10','sale A','6001',-1,100,1),"
					+ "(2026,1,1,2,1,'2026-01-12','sale B','1001',1,250,1),(2026,1,1,2,2,'2026-01-12','sale B','6001',-1,250,1)");
			File file = new File(dir, "ACTDAT_2026_1.dat");

			// The export is pointed at set 1 through the default connection; the import below
			// switches it to set 2.
			JDBC.defaultJdbcConnection = set1;
			// Year 2026 and month 1 are preset for the date fields of the export dialog.
			DialogPanel.dateValue[0] = 2026;
			DialogPanel.dateValue[1] = 1;
			// The inputs answer the dialogs in turn: first 确认 in the export dialog, then the file
			// in the chooser.
			runWithDialog(() -> ErpdataTool.saveVoucherDataToFile(), dialog -> find(dialog, "确认").doClick(), chooseFile(file));
			assertTrue(file.length() > 0);

			JDBC.defaultJdbcConnection = set2;
			runWithDialog(() -> ErpdataTool.loadVoucherDataFromFile(), chooseFile(file));
			assertEquals(2, JDBC.sqlSelectInt(set2, "select count(*) from hvoucher where year=2026 and month=1 and vkeeper='admin'"));
			// The debit lines of the two vouchers are 100 and 250, so set 2 must sum to 350.
			assertEquals(0, new BigDecimal("350").compareTo((BigDecimal) JDBC.sqlSelect3(set2,
					"select sum(rmb) from ivoucher where year=2026 and month=1 and vdc=1 and kept=1")[0][0]));
		} finally {
			JDBC.defaultJdbcConnection = old;
		}
	}

	/**
	 * 编码替换: department 02 is merged into the existing 03 (the question answered 是) and the voucher
	 * lines of 02 now carry 03; an old code that doesn't exist is refused with a message and changes nothing.
	 */
	@Test
	void codeReplaceMovesTheUsesOfACodeToTheNewCode() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("codereplace").desk(); Statement st = set.conn.createStatement()) {
			Connection conn = set.conn;
			st.executeUpdate("insert into bcode(bcode,bname,bcodelevl,levl) values('02','Sales',1,1),('03','Finance',1,1)");
			st.executeUpdate("insert into ivoucher(year,month,vtype,vno,ino,acode,bcode,vdc,rmb) values"
					+ "(2026,1,1,1,1,'1001','02',1,100),(2026,1,1,1,2,'6001','02',-1,100),(2026,1,1,2,1,'1001','03',1,50)");

			// Old code 09 doesn't exist, so the message is closed with 关闭 and the two lines of 02
			// stay unchanged.
			runWithDialog(() -> ErpdataTool.codeReplace1(), codes("09", "03"), dialog -> find(dialog, "关闭").doClick());
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ivoucher where bcode='02'"));

			// Answering 是 confirms the merge. The two lines of 02 join the one line of 03, giving
			// 3 lines on 03 and none on 02.
			runWithDialog(() -> ErpdataTool.codeReplace1(), codes("02", "03"), dialog -> find(dialog, "是").doClick());
			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from ivoucher where bcode='02'"));
			assertEquals(3, JDBC.sqlSelectInt(conn, "select count(*) from ivoucher where bcode='03'"));
		}
	}

	/** The 码表编码修改 dialog: 部门, old code, new code, 确认. */
	static DialogInput codes(String oldCode, String newCode) {
		return dialog -> {
			// This picks the combo item whose text contains 部门; if several match, the last one
			// stays selected.
			JComboBox<?> tables = collect(dialog, JComboBox.class).get(0);
			for (int i = 0; i < tables.getItemCount(); i++)
				if (String.valueOf(tables.getItemAt(i)).contains("部门"))
					tables.setSelectedIndex(i);
			List<JTextField> fields = collect(dialog, JTextField.class);
			// The last two text fields of the dialog are taken as the old code and the new code.
			fields.get(fields.size() - 2).setText(oldCode);
			fields.get(fields.size() - 1).setText(newCode);
			find(dialog, "确认").doClick();
		};
	}

	/** Runs job in its own thread (as the function tree does) and answers its modal dialogs in turn. */
	static void runWithDialog(Job job, DialogInput... inputs) throws Exception {
		Thread t = start(job);
		answer(inputs);
		// If the job is still alive after 20 seconds, for example blocked on an unanswered dialog,
		// the assert below fails the test.
		t.join(20000);
		assertFalse(t.isAlive());
	}

	/** Picks file in the dialog's JFileChooser. */
	static DialogInput chooseFile(File file) {
		return dialog -> {
			JFileChooser fc = collect(dialog, JFileChooser.class).get(0);
			fc.setSelectedFile(file);
			// A multi-selection chooser reads the selected-files list, so that list is set as well
			// before approving.
			if (fc.isMultiSelectionEnabled())
				fc.setSelectedFiles(new File[] { file });
			fc.approveSelection();
		};
	}

	/** The text Message.out printed (its message window). */
	static String messageText() {
		StringBuilder sb = new StringBuilder();
		// Every window is scanned, so the text of any open JTextArea is included, not only the
		// message window's.
		for (Window w : Window.getWindows())
			for (JTextArea a : collect(w, JTextArea.class))
				sb.append(a.getText());
		return sb.toString();
	}
}
