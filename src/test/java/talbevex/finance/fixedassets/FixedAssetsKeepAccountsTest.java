package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

import com.borland.dx.sql.dataset.Database;

import melrarix.util.JDBC;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Month-end posting of fixed assets (FixedAssetsApp.keepAccounts, menu 记帐(计提折旧)): two cards,
 * one by the straight-line method (01) and one by the workload method (02), are depreciated by the
 * 折旧公式 the account set ships.
 */
class FixedAssetsKeepAccountsTest {

	@Test
	void monthlyDepreciationByMethod() throws Exception {
		// Neither workSpace nor desk is set up, because the posting runs without a window.
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("fixedassetstest")) {
			Connection conn = set.conn;
			// the initial month (cards entered already posted) and the next month as monthInit opens it
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2025,12,' ',6)");
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,1,' ',2)");
			// One statement is reused for both cards, and usemonth and tdepr start at 0 for each.
			PreparedStatement ps = conn.prepareStatement("insert into fa_card(year,month,status,kyear,kmonth,fcode,fname,tcode,bcode,scode,dcode,"
					+ "lifetime,usemonth,ovalue,crate,nvalue,tdepr,ptworks,thework) values(2026,1,1,2026,1,?,?,'01','01','01',?,?,0,?,?,?,0,?,?)");
			ps.setString(1, "A001");
			ps.setString(2, "车床");
			ps.setString(3, "01");
			ps.setInt(4, 10);
			ps.setBigDecimal(5, new BigDecimal("120000"));
			ps.setBigDecimal(6, new BigDecimal("0.04"));
			ps.setBigDecimal(7, new BigDecimal("4800"));
			// The straight-line card has no workload figures at all.
			ps.setBigDecimal(8, null);
			ps.setBigDecimal(9, null);
			ps.executeUpdate();
			ps.setString(1, "A002");
			ps.setString(2, "货车");
			ps.setString(3, "02");
			ps.setInt(4, 8);
			ps.setBigDecimal(5, new BigDecimal("50000"));
			ps.setBigDecimal(6, new BigDecimal("0.05"));
			ps.setBigDecimal(7, new BigDecimal("2500"));
			// The workload card has an expected total of 100000 units and 2000 units this month.
			ps.setBigDecimal(8, new BigDecimal("100000"));
			ps.setBigDecimal(9, new BigDecimal("2000"));
			ps.executeUpdate();

			FixedAssetsApp.keepAccounts();

			Object[][] cards = JDBC.sqlSelect3(conn,
					"select fcode,thedepr,tdepr,usemonth from fa_card where year=2026 and month=1 and status=1 order by fcode");
			assertEquals(2, cards.length);
			// (120000-4800)/(10*12) = 960.00
			assertEquals(0, new BigDecimal("960.00").compareTo((BigDecimal) cards[0][1]));
			assertEquals(0, new BigDecimal("960.00").compareTo((BigDecimal) cards[0][2]));
			// (50000-2500)*2000/100000 = 950.00
			assertEquals(0, new BigDecimal("950.00").compareTo((BigDecimal) cards[1][1]));
			// usemonth of the workload card goes from 0 to 1.
			assertEquals(1, ((Number) cards[1][3]).intValue());
			// the period is marked as posted
			assertEquals(4, JDBC.sqlSelectInt(conn, "select flags from monthlogb where year=2026 and month=1") & 4);

			// the allocation voucher (分摊折旧凭证): expense account of the department, accumulated
			// depreciation account of the category, voucher type 1 (记帐凭证) of option 132/2
			JDBC.executeSqlUpdate(conn, "update bcode set fa_acode='6602' where bcode='01'");
			// Category 01's depr_acode, 1602, becomes the credit account.
			JDBC.executeSqlUpdate(conn, "insert into fa_tcode(tcode,tname,fa_acode,depr_acode) values('01','设备','1601','1602')");
			// workSpace is set up only now, because the allocation needs it while the posting
			// above did not.
			set.workSpace();
			ErpPubl.database = ErpdataConfig.database = new Database(conn); // not those an earlier test left
			try {
				FixedAssetsApp.goShareDepreciation();
			} catch (NullPointerException e) {
				// the voucher is written; its window has no desktop (MainFrame) to open on here
			}
			Object[][] items = JDBC.sqlSelect3(conn,
					"select vdc,acode,rmb from ivoucher where year=2026 and month=1 and vtype=1 order by vdc desc,acode");
			// Sorting on vdc desc puts the 6602 item before the 1602 one.
			assertEquals(2, items.length);
			assertEquals("6602", items[0][1]);
			// 1910 = 960 + 950, the two cards' depreciation for the month.
			assertEquals(0, new BigDecimal("1910").compareTo((BigDecimal) items[0][2]));
			assertEquals("1602", items[1][1]);
			assertEquals(-1, ((Number) items[1][0]).intValue());
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from hvoucher where year=2026 and month=1 and vtype=1"));
		}
	}
}
