/*
 * Login tests on an installed script account set. Operator 02 with one command right logs in as a
 * non-administrator whose filtered menu keeps one command, while admin logs in as administrator.
 * Admin's password change through the password dialog is stored as SUPPERPWD and changes what the
 * next login accepts. The second test logs admin in to system 7 on a hidden desk, saves isnprefix
 * 3 on the company sheet, and checks that changeVtype copies it to admin's vtypelimit.
 */
package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPasswordField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.table.Table;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainFrame;
import quararo.tree.TreePanel;
import talbevex.trade.bas.FtPubl;

/**
 * 系统管理员: admin logs in as administrator (bAdministrator, no command rights applied), another
 * operator of users gets his cmdlimit rights; admin's new password (修改口令) is the super password
 * and the next login needs it.
 */
class AdministratorLoginTest {

	@Test
	void adminIsAdministratorAndChangesPassword() throws Exception {
		File dir = Files.createTempDirectory("admin").toFile();
		// try-with-resources closes the installed set when the test ends, even on failure.
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("admintest").login(dir)) {
			Connection conn = set.conn;
			update(conn, "insert into users(usercode,username) values(?,?)", "02", "张三");
			// 02 may see only 帐套配置 (010101, command 10)
			update(conn, "insert into cmdlimit(sysid,wcode,cmdid,flags) values(?,?,?,?)", 1, "02", 0x10, 1);


			assertTrue(LoginDialog.login(1, "01", "测试帐套", "02", ""));
			assertFalse(ErpdataConfig.currentConfig.bAdministrator);
			assertEquals("02", ErpdataConfig.currentConfig.curWCode);
			Vector menu = TreePanel.filterMenu(ErpdataConfig.currentConfig.curWCode);
			// The size of 1 matches the single cmdlimit row inserted for 02 above.
			assertEquals(1, ((Vector) ((Object[]) menu.elementAt(0))[0]).size());

			assertTrue(LoginDialog.login(1, "01", "测试帐套", "admin", ""));
			assertTrue(ErpdataConfig.currentConfig.bAdministrator);
			assertEquals("admin", ErpdataConfig.currentConfig.curWCode);

			// 修改口令 (Erpdata.setUserPassword#0): old password empty, new one typed twice
			ErpdataPasswordDialogPanel dlg = new ErpdataPasswordDialogPanel(new JPasswordField(""), "", "修改口令", "原口令", 0,
					new JPasswordField("abc"), new JPasswordField("abc"));
			assertTrue(dlg.onOkExit());
			Properties p = new Properties();
			ErpdataConfig.loadCurrentConfigFromFile(p);
			// The stored SUPPERPWD is converted back before it is compared with abc.
			assertEquals("abc", Utilities.convertPasswordString(p.getProperty("SUPPERPWD"), false));

			// The old empty password now fails, and only abc succeeds.
			assertFalse(LoginDialog.login(1, "01", "测试帐套", "admin", ""));
			assertTrue(LoginDialog.login(1, "01", "测试帐套", "admin", "abc"));
		}
	}

	/**
	 * admin, logged in to 贸易业务, enters the company's number in 公司基础信息 (his right on sheet C01 is
	 * shipped) and makes it the voucher type (凭证类型改为公司号); his function tree keeps all jobs.
	 */
	@Test
	void adminEntersTheCompanyNumber(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("cominfoadmin").libraryPath(lib.toString())
				.login(lib.toFile()).hiddenDesk().freshDataWindow()) {
			assertTrue(LoginDialog.login(7, "01", "测试帐套", "admin", ""));
			JTree tree = ScriptAccountSet.find(MainFrame.treePanel, JTree.class);
			// The root's child count must equal the size of loadMenu(1, ""), so the
			// administrator's tree keeps every top-level entry.
			assertEquals(TreePanel.loadMenu(1, "").size(), tree.getModel().getChildCount(tree.getModel().getRoot()));
			FtPubl.setupCominfo("C01");
			Table table = ScriptAccountSet.find(MainFrame.deskPanel.getAllFrames()[0].getContentPane(), Table.class);
			// The low two rw flag bits must be clear on the sheet opened for C01.
			assertEquals(0, table.getRwFlags() & 3);
			table.getDataSet().setString("isnprefix", "3");
			table.saveChanges();
			JDBC.defaultJdbcConnection = set.conn; // the login's URL to the in-memory set lacks H2's NON_KEYWORDS
			FtPubl.changeVtype();
			// vtypelimit must now hold the isnprefix value saved above.
			assertEquals("3", JDBC.sqlSelectString(set.conn, "select vtypelimit from users where usercode='admin'"));
		}
	}
}
