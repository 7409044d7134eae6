package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import com.borland.dx.sql.dataset.Database;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Automatic bank reconciliation (自动对帐) on an account set built from the scripts: two statement
 * lines match the posted bank items with the same cheque number, amount and direction and both
 * sides get the month's check word; the third posted item stays outstanding.
 */
public class ErpBnkCheckTest {

	static void update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	static void item(Connection conn, int vno, int ino, String acode, int vdc, int rmb, String qcode) throws SQLException {
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,bcode,fcode,vdc,rmb,qcode,kept)"
				+ " values(2026,12,1,?,?,?,'x',?,' ',' ',?,?,?,1)", vno, ino, Timestamp.valueOf("2026-12-0" + vno + " 00:00:00"),
				acode, vdc, rmb, qcode);
	}

	@Test
	void statementLinesMatchPostedBankItems() throws Exception {
		Connection old = JDBC.defaultJdbcConnection;
		Database oldDatabase = ErpPubl.database, oldConfigDatabase = ErpdataConfig.database;
		quararo.mdi.JMDIDesktopPane oldDesk = quararo.MainFrame.deskPanel;
		javax.swing.JFrame frame = null;
		try (Connection conn = ScriptAccountSet.create("erpbnkcheck")) {
			JDBC.defaultJdbcConnection = conn;
			ErpdataConfig config = new ErpdataConfig();
			config.idSystem = 1;
			config.curUserCode = "admin";
			config.userName = "admin";
			ErpdataConfig.currentConfig = config;
			java.util.Arrays.fill(ErpPubl.shareTblDataSet, null);
			ErpPubl.database = new Database(conn);
			ErpdataConfig.database = ErpPubl.database;
			quararo.MainApp.loadAppProperties();
			quararo.MainApp.updateAppOptions(0);
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('100201','工行',1,1,1,1)");
			item(conn, 1, 1, "100201", 1, 3000, "A01");
			item(conn, 2, 2, "100201", -1, 1200, "A02");
			item(conn, 3, 1, "100201", 1, 800, null);
			// the statement as 银行对帐单 saves it: the opening row (dc 0) and two lines
			update(conn, "insert into banksheet(year,month,bkdate,acode,dc,expl,rmbbalance) values(2026,12,?,'100201',0,'期初余额',0)",
					Timestamp.valueOf("2026-11-30 00:00:00"));
			update(conn, "insert into banksheet(year,month,bkdate,acode,qcode,expl,dc,rmb) values(2026,12,?,'100201','A01','收款',1,3000)",
					Timestamp.valueOf("2026-12-05 00:00:00"));
			update(conn, "insert into banksheet(year,month,bkdate,acode,qcode,expl,dc,rmb) values(2026,12,?,'100201','A02','付款',-1,1200)",
					Timestamp.valueOf("2026-12-09 00:00:00"));

			// the progress bar of the check shows on the desktop
			frame = new javax.swing.JFrame();
			quararo.MainFrame.deskPanel = new quararo.mdi.JMDIDesktopPane();
			frame.getContentPane().add(quararo.MainFrame.deskPanel);
			frame.setSize(800, 600);
			frame.setVisible(true);
			new ErpBnkCheck(2026, 12, "100201", null, null).check();

			int word = (2026 - 1900) * 16 + 12;
			Object[][] sheet = JDBC.sqlSelect3(conn, "select qcode,vmonth from banksheet where dc<>0 order by qcode");
			assertEquals(word, ((Number) sheet[0][1]).intValue());
			assertEquals(word, ((Number) sheet[1][1]).intValue());
			Object[][] ldg = JDBC.sqlSelect3(conn, "select vno,bankmonth from ivoucher order by vno");
			assertEquals(word, ((Number) ldg[0][1]).intValue());
			assertEquals(word, ((Number) ldg[1][1]).intValue());
			assertNull(ldg[2][1]);
		} finally {
			if (frame != null)
				frame.dispose();
			JDBC.defaultJdbcConnection = old;
			// later tests must not find this account set's closed connection or its code tables
			quararo.MainFrame.deskPanel = oldDesk;
			ErpPubl.database = oldDatabase;
			ErpdataConfig.database = oldConfigDatabase;
			java.util.Arrays.fill(ErpPubl.shareTblDataSet, null);
		}
	}
}
