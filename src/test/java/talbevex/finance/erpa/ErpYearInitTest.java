package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Year-end carry-forward (年末结转) on an account set built from the scripts: the balances posted in a
 * settled December become the next year's opening balances (month 0); cancelling clears the
 * year's opening mark.
 */
public class ErpYearInitTest {

	@Test
	void postedBalancesCarriedToNextYear() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpyearinit").accountant(1, "admin").publDatabase().desk()) {
			Connection conn = set.conn;
			// options cached from another account set are dropped (they load from this one)
			quararo.MainApp.updateAppOptions(0);
			ScriptAccountSet.cashAndSales(conn);
			// the opening month and January to November are closed: December is the month to post
			for (int m = 0; m < 12; m++)
				update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, m, " ", 3, "admin");
			Timestamp vdate = Timestamp.valueOf("2026-12-10 00:00:00");
			ScriptAccountSet.cashSale(conn, 2026, 12, vdate);
			ErpKeepVoucher.autoKeepVoucher(" ");
			// 结帐 of December leaves its settle mark
			update(conn, "delete from monthlogb where year=? and month=?", 2026, 12);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 12, " ", 1, "admin");

			// Carries 2026 into 2027 with the app's year-init option.
			new ErpYearInit(2027, null, ErpPubl.yearInitOption).doYearInit();

			Object[][] blc = JDBC.sqlSelect3(conn, "select acode,rmbbalance from balance"
					+ " where year=2027 and month=0 order by acode");
			// Two accounts are carried into month 0; by code order 1001 comes first, with a
			// balance of 100.
			assertEquals(2, blc.length);
			assertEquals("1001", blc[0][0]);
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[0][1]));
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from monthlogb where year=2027 and month=0"));

			// 取消年末结转 clears the year's opening mark
			new ErpYearInit(2027, null, 0).undoYearInit();
			assertEquals(null, JDBC.sqlSelect1("select settle from monthlogb where year=2027 and month=0"));
		}
	}
}
