package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.util.EncryptUtil;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 修改口令 (ErpPassWordDlg): the new password is stored encrypted in bcode of the current operator.
 */
class ErpPassWordDlgTest {

	@Test
	void newPasswordIsStoredEncrypted() throws Exception {
		Connection conn = ScriptAccountSet.create("trdpassword");
		Connection old = JDBC.defaultJdbcConnection;
		ErpdataConfig oldConfig = ErpdataConfig.currentConfig;
		try {
			JDBC.defaultJdbcConnection = conn;
			ErpdataConfig cfg = new ErpdataConfig();
			cfg.curUserCode = "admin";
			ErpdataConfig.currentConfig = cfg;

			// no password stored yet: any old entry is accepted
			ErpPassWordDlg dlg = new ErpPassWordDlg();
			dlg.jPasswordField1.setText("x");
			dlg.jTextField1.setText("abc1");
			dlg.onOkExit();
			assertEquals(EncryptUtil.encrypt("abc1"), JDBC.sqlSelectString("select password from bcode where bcode='admin'"));
		} finally {
			JDBC.defaultJdbcConnection = old;
			ErpdataConfig.currentConfig = oldConfig;
			conn.close();
		}
	}
}
