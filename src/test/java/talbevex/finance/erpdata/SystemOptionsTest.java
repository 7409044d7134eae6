/*
 * Checks that values entered on the 通用 page of the options dialog reach both the option cache and
 * the sysoptions table. The test reads the cached defaults, then runs the dialog on its own thread
 * while an answer handler edits one field, clicks three buttons and confirms. After the job ends,
 * the cache and the table are checked for the new values.
 */
package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.MainApp;

/**
 * 系统选项 of the trade system (menudef 070132: melrarix.util.SysOptionDlg.setCurrentOptions): the
 * 通用 page of the shipped account set gives every option an input; what is entered is stored in
 * sysoptions and read back by MainApp.getAppIntOption.
 */
class SystemOptionsTest {

	@Test
	void generalPageOptionsAreEnteredAndReadBack() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("systemoptions")) {
			// Reloading the options when the set closes keeps the values entered here from staying
			// in the cache afterwards.
			set.accountant(7, "admin").onClose(() -> {
				try {
					MainApp.updateAppOptions(0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Connection conn = set.conn;
			// The options are reloaded before the defaults are read, so the asserts see this
			// account set's values: 60 for ord 1 and 100 for ord 4 of group 90.
			MainApp.updateAppOptions(0);
			assertEquals(60, MainApp.getAppIntOption(90, 1));
			assertEquals(100, MainApp.getAppIntOption(90, 4));

			// The dialog blocks its caller, so it runs on a separate thread while the handler
			// below works the Swing components.
			Thread t = ScriptAccountSet.start(() -> melrarix.util.SysOptionDlg.setCurrentOptions());
			ScriptAccountSet.answer(dialog -> {
				JTabbedPane tabs = ScriptAccountSet.find(dialog, JTabbedPane.class);
				assertEquals("通用", tabs.getTitleAt(0));
				assertEquals("登录", tabs.getTitleAt(1));
				Container general = (Container) tabs.getComponentAt(0);
				// 打印比例, 缺省标尺单位 as fields; 打印选项 (2), 预览比例 (5), 编辑禁止, 查找方式 (2) as buttons
				List<JTextField> fields = ScriptAccountSet.collectAll(general, JTextField.class);
				assertEquals(2, fields.size());
				assertEquals("60", fields.get(0).getText());
				// The ten toggle buttons are the 2 + 5 + 1 + 2 buttons named in the comment above.
				assertEquals(10, ScriptAccountSet.collectAll(general, JToggleButton.class).size());
				fields.get(0).setText("80");
				// A key release follows setText, so listeners that react to typing pick up the new
				// value.
				fields.get(0).dispatchEvent(new KeyEvent(fields.get(0), KeyEvent.KEY_RELEASED,
						System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
				ScriptAccountSet.find(general, "50%").doClick();
				ScriptAccountSet.find(general, "编辑禁止").doClick();
				ScriptAccountSet.find(general, "模糊匹配").doClick();
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			// The wait is bounded at ten seconds, and the next assert fails if the dialog never
			// let the job return.
			t.join(10000);
			assertFalse(t.isAlive());

			// The three clicks show up as ord 4 at 50 and ords 8 and 100 at 1, and the typed 80 as
			// ord 1.
			assertEquals(80, MainApp.getAppIntOption(90, 1));
			assertEquals(50, MainApp.getAppIntOption(90, 4));
			assertEquals(1, MainApp.getAppIntOption(90, 8));
			assertEquals(1, MainApp.getAppIntOption(90, 100));
			// The same 50 is read from sysoptions directly, which shows the value was stored and
			// not only cached.
			assertEquals(50, JDBC.sqlSelectInt(conn, "select optval from sysoptions where grp=90 and ord=4"));
		}
	}
}
