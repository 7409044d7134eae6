/*
 * Tests five FtPubl admin jobs, each on its own installed account set with a desk. The country
 * import runs on a worker thread, and its dialogs are answered in the order they appear: the file
 * chooser, the confirmation, and on failure a message. The other jobs are called on the test
 * thread and their effect read back by SQL, except the refused import, whose message is caught by
 * a closeDialogs timer.
 */
package talbevex.trade.bas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Admin tools of 业务设置 (FtPubl.AddNCode, changeVtype, addCWCodeFilter): countries imported from a
 * text file replace the old ones; the voucher type becomes the company's number; reference
 * statements over cwcode get the ccode filter.
 */
class FtPublAdminToolsTest {

	@Test
	void countriesAreImportedFromTheFile(@TempDir Path dir) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("addncodetest").database().desk()) {
			Connection conn = set.conn;
			// An old code that the import must remove.
			JDBC.executeSqlUpdate(conn, "insert into ncode(ncode,nname) values('X','旧')");
			Path file = dir.resolve("ncode.txt");
			// A comment line and two country rows; the count of 2 below shows X is gone and only 1
			// and 101 remain, with 101 stored at level 2.
			Files.writeString(file, "// 国别码\n1,亚洲,Asia\n101,中国,China\n");
			// The answers below pick the file in the chooser, then confirm with 是.
			Thread job = ScriptAccountSet.start(FtPubl::AddNCode);
			ScriptAccountSet.answer(d -> {
				JFileChooser fc = ScriptAccountSet.find(d.getContentPane(), JFileChooser.class);
				fc.setSelectedFile(file.toFile());
				fc.approveSelection();
			}, d -> ScriptAccountSet.find(d.getContentPane(), "是").doClick());
			job.join(20000);
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ncode where ncode<>' '"));
			assertEquals(2, JDBC.sqlSelectInt(conn, "select levl from ncode where ncode='101'"));
		}
	}

	@Test
	void aFailedImportIsReported(@TempDir Path dir) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("addncodefailtest").database().desk()) {
			Path file = dir.resolve("ncode.txt");
			// A row with four fields instead of the three used above, which the job reports as a
			// failed import.
			Files.writeString(file, "1,亚洲,Asia,亚\n");
			List<String> titles = new ArrayList<>();
			Thread job = ScriptAccountSet.start(FtPubl::AddNCode);
			ScriptAccountSet.answer(d -> {
				JFileChooser fc = ScriptAccountSet.find(d.getContentPane(), JFileChooser.class);
				fc.setSelectedFile(file.toFile());
				fc.approveSelection();
			}, d -> ScriptAccountSet.find(d.getContentPane(), "是").doClick(), d -> {
				titles.add(d.getTitle());
				ScriptAccountSet.find(d.getContentPane(), "关闭").doClick();
			});
			job.join(20000);
			// Exactly one report dialog, titled 提示, appears.
			assertEquals(List.of("提示"), titles);
		}
	}

	@Test
	void countriesInUseAreNotReplaced() throws Exception {
		List<String> texts = new ArrayList<>();
		// a dialog an earlier test left showing must not be counted as this job's
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.dispose();
		});
		Timer closer = ScriptAccountSet.closeDialogs(texts, false);
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("addncodeusedtest").database().desk()) {
			Connection conn = set.conn;
			// A balance row using code 101 makes the job refuse the import; it is called on the
			// test thread and the timer closes its message.
			JDBC.executeSqlUpdate(conn, "insert into balance(year,month,ncode) values(2026,1,'101')");
			FtPubl.AddNCode();
			// Only the refusal appears, so no file chooser was opened.
			assertEquals(1, texts.size(), texts.toString());
			assertTrue(texts.get(0).startsWith("余额表中已使用过国别码，无法导入！"));
		} finally {
			// Stopped even when the install or an assertion fails, so the timer does not go on
			// closing other tests' dialogs.
			closer.stop();
		}
	}

	@Test
	void voucherTypeBecomesTheCompanyNumber() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("changevtypetest").database().desk()) {
			Connection conn = set.conn;
			// With company number 3 the job must create voucher type 3 and limit admin to it.
			JDBC.executeSqlUpdate(conn, "update cominfo set isnprefix='3'");
			FtPubl.changeVtype();
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from vtype where vtype=3"));
			assertEquals("3", JDBC.sqlSelectString(conn, "select vtypelimit from users where usercode='admin'"));
		}
	}

	@Test
	void cwcodeReferencesGetTheFilter() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("cwcodefiltertest").database().desk()) {
			Connection conn = set.conn;
			// A reference statement over cwcode without any where clause.
			JDBC.executeSqlUpdate(conn, "insert into datatablecell(datatableid,cellindex,cellid,reftable) values(1651,9,'ccode','select ccode,cname from cwcode')");
			FtPubl.addCWCodeFilter();
			// Trimmed and with runs of spaces collapsed, so the spacing the job writes does not
			// matter.
			assertEquals("select ccode,cname from cwcode where ccode<>' '",
					JDBC.sqlSelectString(conn, "select reftable from datatablecell where datatableid=1651 and cellindex=9").trim().replaceAll(" +", " "));
		}
	}
}
