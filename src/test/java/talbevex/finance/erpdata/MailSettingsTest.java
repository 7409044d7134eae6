package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;

/**
 * 邮件设置 (data tools): what is entered in ErpdataTool.setEMailInfo's dialog is stored in sysoptions2
 * (group 16) and read back by ErpdataTool.getEMailInfo.
 */
class MailSettingsTest {

	@Test
	void mailSettingsAreStoredAndReadBack() throws Exception {
		Connection old = JDBC.defaultJdbcConnection;
		try (Connection conn = ScriptAccountSet.create("mailsettings")) {
			JDBC.defaultJdbcConnection = conn;
			Thread t = new Thread(() -> {
				try {
					ErpdataTool.setEMailInfo();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			JDialog dlg = null;
			for (int i = 0; i < 100 && dlg == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						dlg = (JDialog) w;
			}
			final JDialog dialog = dlg;
			SwingUtilities.invokeAndWait(() -> {
				List<JTextField> fields = new ArrayList<>();
				collect(dialog, fields);
				// SMTP, sender account, its password, send-to address (the dialog's order)
				fields.get(0).setText("smtp.example.com");
				fields.get(1).setText("sender");
				((JPasswordField) fields.get(2)).setText("pw");
				fields.get(3).setText("to@example.com");
				AbstractButton ok = find(dialog, "确认");
				ok.doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			String[] info = ErpdataTool.getEMailInfo();
			assertEquals("smtp.example.com", info[0]);
			assertEquals("to@example.com", info[1]);
			assertNull(info[2]);
			assertTrue(JDBC.sqlSelectInt(conn, "select count(*) from sysoptions2 where grp=16") >= 8);
			assertEquals("sender", JDBC.sqlSelectString(conn, "select vtext from sysoptions2 where grp=16 and ord=7"));
		} finally {
			JDBC.defaultJdbcConnection = old;
		}
	}

	private static void collect(Container c, List<JTextField> fields) {
		for (Component x : c.getComponents()) {
			if (x instanceof JTextField)
				fields.add((JTextField) x);
			else if (x instanceof Container)
				collect((Container) x, fields);
		}
	}

	private static AbstractButton find(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
				return (AbstractButton) x;
			if (x instanceof Container) {
				AbstractButton b = find((Container) x, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
