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
 * Year-end carry-forward (年末结转) on an account set built from the scripts: the balances posted in a
 * settled December become the next year's opening balances (month 0); cancelling clears the
 * year's opening mark.
 */
public class ErpYearInitTest {

	static void update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	@Test
	void postedBalancesCarriedToNextYear() throws Exception {
		Connection old = JDBC.defaultJdbcConnection;
		JFrame frame = null;
		try (Connection conn = ScriptAccountSet.create("erpyearinit")) {
			JDBC.defaultJdbcConnection = conn;
			ErpdataConfig config = new ErpdataConfig();
			config.idSystem = 1;
			config.curUserCode = "admin";
			config.userName = "admin";
			ErpdataConfig.currentConfig = config;
			ErpPubl.database = new Database(conn);
			// options cached from another account set are dropped (they load from this one)
			quararo.MainApp.updateAppOptions(0);
			frame = new JFrame();
			MainFrame.deskPanel = new JMDIDesktopPane();
			frame.getContentPane().add(MainFrame.deskPanel);
			frame.setSize(640, 480);
			frame.setVisible(true);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "1001", "现金", 1, 1, 1);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "6001", "主营业务收入", 6, -1, 1);
			// the opening month and January to November are closed: December is the month to post
			for (int m = 0; m < 12; m++)
				update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, m, " ", 3, "admin");
			Timestamp vdate = Timestamp.valueOf("2026-12-10 00:00:00");
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck) values(?,?,?,?,?,?,?)",
					2026, 12, 1, 1, vdate, "admin", "admin");
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(?,?,?,?,?,?,?,?,?,?)",
					2026, 12, 1, 1, 1, vdate, "销售收现", "1001", 1, new BigDecimal("100.00"));
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(?,?,?,?,?,?,?,?,?,?)",
					2026, 12, 1, 1, 2, vdate, "销售收现", "6001", -1, new BigDecimal("100.00"));
			ErpKeepVoucher.autoKeepVoucher(" ");
			// 结帐 of December leaves its settle mark
			update(conn, "delete from monthlogb where year=? and month=?", 2026, 12);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 12, " ", 1, "admin");

			new ErpYearInit(2027, null, ErpPubl.yearInitOption).doYearInit();

			Object[][] blc = JDBC.sqlSelect3(conn, "select acode,rmbbalance from balance"
					+ " where year=2027 and month=0 order by acode");
			assertEquals(2, blc.length);
			assertEquals("1001", blc[0][0]);
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[0][1]));
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from monthlogb where year=2027 and month=0"));

			// 取消年末结转 clears the year's opening mark
			new ErpYearInit(2027, null, 0).undoYearInit();
			assertEquals(null, JDBC.sqlSelect1("select settle from monthlogb where year=2027 and month=0"));
		} finally {
			if (frame != null)
				frame.dispose();
			JDBC.defaultJdbcConnection = old;
		}
	}
}
