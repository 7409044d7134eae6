package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.LoginDialog;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 修改口令 (ErpPassWordDlg): the operator logs in to the trade system with the new password.
 */
class ErpPassWordDlgTest {

	@Test
	void operatorLogsInWithNewPassword() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdpassword")
				.login(Files.createTempDirectory("trdpassword").toFile())) {
			// login is a private static method, reached by reflection; invoke passes null for the
			// static call.
			Method login = LoginDialog.class.getDeclaredMethod("login", int.class, String.class, String.class, String.class, String.class);
			login.setAccessible(true);
			// An empty password is accepted before any has been set.
			assertTrue((Boolean) login.invoke(null, 7, "01", "测试帐套", "admin", ""));

			// no password stored yet: any old entry is accepted
			ErpPassWordDlg dlg = new ErpPassWordDlg();
			dlg.jPasswordField1.setText("x");
			dlg.jTextField1.setText("abc1");
			// onOkExit stores abc1 as the operator's new password.
			dlg.onOkExit();
			assertTrue((Boolean) login.invoke(null, 7, "01", "测试帐套", "admin", "abc1"));
		}
	}
}
