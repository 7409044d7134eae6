/*
 * Checks that the mail settings entered in ErpdataTool.setEMailInfo's dialog are stored and can be
 * read back. The call runs on its own thread, where its modal dialog blocks. Meanwhile the test
 * thread fills the dialog's text fields on the event thread and clicks 确认. Once that thread has
 * ended, getEMailInfo and direct queries on sysoptions2 group 16 check what was stored.
 */
package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;

/**
 * 邮件设置 (data tools): what is entered in ErpdataTool.setEMailInfo's dialog is stored in sysoptions2
 * (group 16) and read back by ErpdataTool.getEMailInfo.
 */
class MailSettingsTest {

	@Test
	void mailSettingsAreStoredAndReadBack() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("mailsettings")) {
			Connection conn = set.conn;
			// On the test thread the modal dialog would block until answered, so it is shown from
			// a separate thread and answered from here.
			Thread t = ScriptAccountSet.start(() -> ErpdataTool.setEMailInfo());
			ScriptAccountSet.answer(dialog -> {
				List<JTextField> fields = ScriptAccountSet.collect(dialog, JTextField.class);
				// SMTP, sender account, its password, send-to address (the dialog's order)
				fields.get(0).setText("smtp.example.com");
				fields.get(1).setText("sender");
				((JPasswordField) fields.get(2)).setText("pw");
				fields.get(3).setText("to@example.com");
				AbstractButton ok = ScriptAccountSet.find(dialog, "确认");
				ok.doClick();
			});
			// The join waits up to 10 s; a thread still alive means the dialog was not closed or
			// the call did not return.
			t.join(10000);
			assertFalse(t.isAlive());

			// getEMailInfo returns the SMTP server at index 0 and the send-to address at index 1;
			// index 2 is null after this input.
			String[] info = ErpdataTool.getEMailInfo();
			assertEquals("smtp.example.com", info[0]);
			assertEquals("to@example.com", info[1]);
			assertNull(info[2]);
			assertTrue(JDBC.sqlSelectInt(conn, "select count(*) from sysoptions2 where grp=16") >= 8);
			// The sender account entered in the second field is stored at ord 7 of group 16.
			assertEquals("sender", JDBC.sqlSelectString(conn, "select vtext from sysoptions2 where grp=16 and ord=7"));
		}
	}
}
