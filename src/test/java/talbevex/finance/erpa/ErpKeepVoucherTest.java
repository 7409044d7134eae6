package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.sql.dataset.Database;

import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Core flow of the accounting module on an account set built from the scripts: a checked voucher
 * (header and items as the voucher window saves them) is posted by ErpKeepVoucher and gives the
 * balances of its accounts.
 */
public class ErpKeepVoucherTest {

	static void update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	@Test
	void postedVoucherGivesTheBalances() throws Exception {
		Connection old = JDBC.defaultJdbcConnection;
		JFrame frame = null;
		try (Connection conn = ScriptAccountSet.create("erpkeep")) {
			JDBC.defaultJdbcConnection = conn;
			// what the login leaves: the operator, the data set's Database, the desktop (ProgressBar)
			ErpdataConfig config = new ErpdataConfig();
			config.idSystem = 1;
			config.curUserCode = "admin";
			config.userName = "admin";
			ErpdataConfig.currentConfig = config;
			ErpPubl.database = new Database(conn);
			frame = new JFrame();
			MainFrame.deskPanel = new JMDIDesktopPane();
			frame.getContentPane().add(MainFrame.deskPanel);
			frame.setSize(640, 480);
			frame.setVisible(true);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "1001", "现金", 1, 1, 1);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "6001", "主营业务收入", 6, -1, 1);
			// January 2026 follows the opening month 0, which is settled
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			Timestamp vdate = Timestamp.valueOf("2026-01-10 00:00:00");
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck) values(?,?,?,?,?,?,?)",
					2026, 1, 1, 1, vdate, "admin", "admin");
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(?,?,?,?,?,?,?,?,?,?)",
					2026, 1, 1, 1, 1, vdate, "销售收现", "1001", 1, new BigDecimal("100.00"));
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(?,?,?,?,?,?,?,?,?,?)",
					2026, 1, 1, 1, 2, vdate, "销售收现", "6001", -1, new BigDecimal("100.00"));

			ErpKeepVoucher.autoKeepVoucher(" ");

			Object[][] blc = JDBC.sqlSelect3(conn, "select acode,rmbbalance,rmbdebit,rmbcredit from balance"
					+ " where year=2026 and month=1 order by acode");
			assertEquals(2, blc.length);
			assertEquals("1001", blc[0][0]);
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[0][1]));
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[0][2]));
			assertEquals("6001", blc[1][0]);
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[1][1]));
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[1][3]));
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ivoucher where kept=1"));
		} finally {
			if (frame != null)
				frame.dispose();
			JDBC.defaultJdbcConnection = old;
		}
	}
}
