/*
 * Two tests, each on its own in-memory account set, on when the accounting writes syslog records.
 * The first logs in once with the option off and expects no record. It then ticks 记操作日记 through
 * the system options dialog, reloads the options and logs in again, expecting exactly one 登录到帐务系统
 * record for system 1 by admin. The second sets the same option directly in sysoptions, saves a
 * new department through the code table window on the desk, and expects its log text. Each test
 * registers MainApp.updateAppOptions(0) with onClose. Because close() runs the restores in reverse
 * order, that call runs first, while the set's connection is still open.
 */
package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import quararo.MainApp;
import quararo.MainFrame;
import talbevex.finance.erpa.ErpApp;
import talbevex.finance.erpa.ErpBCodeTable;

/**
 * 操作日志 (Erpdata.addLogRecord): the accounting writes its records only when 记操作日记 is ticked on
 * the page 其他(1) of its 系统选项 (ErpApp.setSystemOptions, option 106/20); a login of the
 * accounting (ErpApp.onLoginOk) then leaves one.
 */
class OperationLogTest {

	@Test
	void loginIsLoggedOnceTheOptionIsTicked() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("operationlog")) {
			set.accounting(1, "admin").onClose(() -> {
				try {
					MainApp.updateAppOptions(0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Connection conn = set.conn;
			ErpdataConfig cfg = ErpdataConfig.currentConfig;
			// This first login happens before the option is ticked, so the count must stay 0.
			ErpApp.onLoginOk(true, null, cfg);
			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from syslog"));

			Thread t = ScriptAccountSet.start(() -> ErpApp.setSystemOptions());
			ScriptAccountSet.answer(dialog -> {
				JTabbedPane tabs = ScriptAccountSet.find(dialog, JTabbedPane.class);
				// Checking the title before selecting index 3 makes the test fail here if the
				// pages are reordered, rather than ticking a box on the wrong page.
				assertEquals("其他(1)", tabs.getTitleAt(3));
				tabs.setSelectedIndex(3);
				ScriptAccountSet.find(dialog, "记操作日记").doClick();
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			// the next login reads the options afresh
			MainApp.updateAppOptions(0);
			ErpApp.onLoginOk(true, null, cfg);
			Object[][] log = JDBC.sqlSelect3(conn, "select sysid,usercode,logtext from syslog");
			assertEquals(1, log.length);
			assertEquals(1, ((Number) log[0][0]).intValue());
			assertEquals("admin", log[0][1]);
			assertEquals("登录到帐务系统", log[0][2]);
		}
	}

	@Test
	void savedCodeTableIsLogged() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("operationlogbcode")) {
			Connection conn = set.conn;
			// Sets the option that the dialog's check box stores (group 106, ord 20) without
			// opening the dialog.
			ScriptAccountSet.update(conn, "update sysoptions set optval=1 where grp=106 and ord=20");
			set.accounting(1, "admin").desk().onClose(() -> {
				try {
					MainApp.updateAppOptions(0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// 部门 (ErpApp.setupBCode): a new department saved
			SwingUtilities.invokeAndWait(() -> {
				// The code table window is opened, edited and saved on the event thread.
				try {
					ErpApp.setupBCode();
					ErpBCodeTable t = null;
					// Keeps the ErpBCodeTable found in the first frame that holds one.
					for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
						if (t == null)
							t = ScriptAccountSet.find(f.getContentPane(), ErpBCodeTable.class);
					DataSet ds = t.getDataSet();
					t.lastaddRow();
					ds.setString("bcode", "02");
					ds.setString("bname", "销售部");
					t.saveChanges();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals("销售部", JDBC.sqlSelectString(conn, "select bname from bcode where bcode='02'"));
			// sqlSelectString reads a single value; the department save is the only logged
			// operation in this set.
			assertEquals("设置部门人员", JDBC.sqlSelectString(conn, "select logtext from syslog"));
		}
	}
}
