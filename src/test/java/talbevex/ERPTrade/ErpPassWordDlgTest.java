package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import melrarix.util.EncryptUtil;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 修改口令 (ErpPassWordDlg): the new password is stored encrypted in bcode of the current operator.
 */
class ErpPassWordDlgTest {

	@Test
	void newPasswordIsStoredEncrypted() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdpassword").operator("admin")) {

			// no password stored yet: any old entry is accepted
			ErpPassWordDlg dlg = new ErpPassWordDlg();
			dlg.jPasswordField1.setText("x");
			dlg.jTextField1.setText("abc1");
			dlg.onOkExit();
			assertEquals(EncryptUtil.encrypt("abc1"), JDBC.sqlSelectString("select password from bcode where bcode='admin'"));
		}
	}
}
