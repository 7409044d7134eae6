package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.tree.TreePanel;

/**
 * 系统登陆, 命令权限, 操作日志: an operator of the account set logs in (a wrong password is refused),
 * the function tree keeps only the commands cmdlimit lets him see, and his operations go to syslog.
 */
class LoginDialogTest {

	@Test
	void loginRightsAndLog() throws Exception {
		File dir = Files.createTempDirectory("login").toFile();
		// the login loads the function tree of the main window
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("logintest").login(dir)) {
			Connection conn = set.conn;
			update(conn, "insert into wcode(wcode,wname) values(?,?)", "w1", "王一");
			// w1 sees 生成数据库 (010120, command 00000100) and 关于系统 (010135, 00000115) of the accounting system
			update(conn, "insert into cmdlimit(sysid,wcode,cmdid,flags,rwflags) values(?,?,?,?,?)", 1, "w1", 0x100, 1, 3);
			update(conn, "insert into cmdlimit(sysid,wcode,cmdid,flags,rwflags) values(?,?,?,?,?)", 1, "w1", 0x115, 1, 0);

			// A wrong password is refused even for admin.
			assertFalse(LoginDialog.login(1, "01", "测试帐套", "admin", "wrong"));
			assertTrue(LoginDialog.login(1, "01", "测试帐套", "w1", ""));
			assertEquals("w1", ErpdataConfig.currentConfig.curWCode);

			Vector menu = TreePanel.filterMenu("w1");
			// Only one system group remains, holding exactly the two granted commands in menu
			// order.
			assertEquals(1, menu.size());
			Vector items = (Vector) ((Object[]) menu.elementAt(0))[0];
			assertEquals(2, items.size());
			// Element 2 of a menu item is its display name.
			assertEquals("生成数据库", ((Object[]) items.elementAt(0))[2]);
			assertEquals("关于系统", ((Object[]) items.elementAt(1))[2]);

			Erpdata.addLogRecord(1, "设置部门");
			Erpdata.addLogRecord(1, "设置科目");
			// Ordering by logtext puts 设置部门 first.
			Object[][] log = JDBC.sqlSelect3(conn, "select usercode,username,logtext from syslog where sysid=1 order by logtext");
			assertEquals(2, log.length);
			// username is filled from the operator's wcode row, 王一.
			assertEquals("王一", log[0][1]);
			assertEquals("w1", log[0][0]);
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from syslog where logtext='设置科目'"));
		}
	}
}
