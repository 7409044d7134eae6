/*
 * Checks month initialization after a posted month. January 2026 and December 2025 get monthlogb
 * rows, and card A002 is seeded in January with depreciation and workload figures. monthInit runs
 * on a worker thread while the date dialog is answered with February 2026. The February copy of
 * the card must keep its accumulated depreciation and months used and lose this month's workload,
 * and February's monthlogb row must carry flags 2.
 */
package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 月初始化 (FixedAssetsApp.monthInit) after a posted month: the cards in use are carried into the
 * month entered, with this month's workload (录工作量) cleared, and the month is opened.
 */
class FAMonthInitTest {

	@Test
	void postedMonthIsCarriedIntoTheNext() throws Exception {
		// the progress bar of the copy opens on the desktop
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("famonthinittest").desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2025,12,' ',6)");
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,1,' ',6)");
			// A002 enters with tdepr 950, usemonth 1, ptworks 100000 and thework 2000, so each
			// field checked below has a non-default value.
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,kyear,kmonth,fcode,fname,tcode,bcode,scode,dcode,"
					+ "lifetime,usemonth,ovalue,crate,nvalue,tdepr,thedepr,ptworks,thework) values"
					+ "(2026,1,1,2026,1,'A002','货车','01','01','01','02',8,1,50000,0.05,2500,950,950,100000,2000)");

			Thread t = ScriptAccountSet.start(() -> FixedAssetsApp.monthInit());
			// 输入要初始化日期: 2026 年 2 月
			ScriptAccountSet.answer(dialog -> {
				// The first text field takes the year and the second the month.
				List<JTextField> fields = ScriptAccountSet.collect(dialog, JTextField.class);
				fields.get(0).setText("2026");
				fields.get(1).setText("2");
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			// The February status 1 copy of A002, which must be the only one.
			Object[][] card = JDBC.sqlSelect3(conn, "select tdepr,usemonth,thework from fa_card where year=2026 and month=2 and status=1 and fcode='A002'");
			assertEquals(1, card.length);
			// 950 is carried over unchanged, so initialization adds no depreciation.
			assertEquals(0, new BigDecimal("950").compareTo((BigDecimal) card[0][0]));
			assertEquals(1, ((Number) card[0][1]).intValue());
			// The workload is cleared to null, not to zero.
			assertNull(card[0][2]);
			// Flags 2 is the value openMonth in FACardIncreaseTest uses for an open month.
			assertEquals(2, JDBC.sqlSelectInt(conn, "select flags from monthlogb where year=2026 and month=2"));
		}
	}
}
