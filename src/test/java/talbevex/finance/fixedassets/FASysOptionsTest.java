package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Connection;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 系统选项 of fixed assets (menu 040101, FixedAssetsApp.setSystemOptions, FASysOptionDlg): the
 * accounts typed on the 固定资产 tab are stored in sysoptions group 132.
 */
class FASysOptionsTest {

	@Test
	void typedAccountsAreStored() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("fasysoptions").desk()) {
			Connection conn = set.conn;
			// The method is resolved from menudef exactly as the menu resolves it, so the menu
			// entry is exercised too.
			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='040101'");
			Thread t = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			// 累计折旧科目 1602, 固定资产科目 1601 (typed: a key release marks the item as changed)
			ScriptAccountSet.answer(dialog -> {
				// the fields of the 固定资产 tab (the 通用 tab before it has text fields too)
				JTabbedPane tabs = ScriptAccountSet.find(dialog, JTabbedPane.class);
				// The fields are collected only from the 固定资产 tab, so the indexes below count
				// within that tab.
				Container tab = (Container) tabs.getComponentAt(tabs.indexOfTab("固定资产"));
				List<JTextField> fields = ScriptAccountSet.collect(tab, JTextField.class);
				// Field 0 is stored as group 132 order 1.
				type(fields.get(0), "1602");
				// Field 6 is stored as group 132 order 20.
				type(fields.get(6), "1601");
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			assertEquals("1602", JDBC.sqlSelectString(conn, "select vtext from sysoptions where grp=132 and ord=1"));
			assertEquals("1601", JDBC.sqlSelectString(conn, "select vtext from sysoptions where grp=132 and ord=20"));
		}
	}

	/**
	 * setText alone does not mark an item as changed, so a KEY_RELEASED event is delivered to the
	 * field's listeners as well; the key used carries no meaning.
	 */
	static void type(JTextField field, String text) {
		field.setText(text);
		KeyEvent e = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_1, '1');
		for (KeyListener l : field.getKeyListeners())
			l.keyReleased(e);
	}
}
