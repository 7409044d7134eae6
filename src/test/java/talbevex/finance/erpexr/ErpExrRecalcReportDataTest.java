/*
 * Checks that recalculating auxiliary data applies the table's 重计算 formula to the chosen month
 * only. Amounts are seeded for months 1 and 3 and the formula is stored under the table name. The
 * menu method runs with month 1 and every list set to its first entry, and then both amounts are
 * checked.
 */
package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 重算数据 (menu 030202, ErpExrApp.recalcReportData): the table's 重计算 formula is run over the rows
 * of the month chosen only.
 */
class ErpExrRecalcReportDataTest {

	@Test
	void recalculatesTheMonthChosen() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrrecalc").config(new ErpdataConfig()).desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "update tbldef set tblexpl='部门费用' where tblid=701");
			JDBC.executeSqlUpdate(conn, "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) "
					+ "values(701,101,'amount','金额',-10,0,0,0)");
			JDBC.executeSqlUpdate(conn, "alter table sncons_01 add amount decimal(19,4)");
			JDBC.executeSqlUpdate(conn, "insert into sncons_01(year,month,bcode,corpid,code1,code2,code3,code4,amount) values"
					+ "(2026,1,'01','','','','','',120),(2026,3,'01','','','','','',80)");
			PreparedStatement ps = conn.prepareStatement("insert into defs(sysid,deftype,defname,deftext) values(7,2,?,?)");
			ps.setString(1, "部门费用-重计算");
			// The formula doubles the existing amount, so month 1 goes from 120 to 240.
			ps.setString(2, "金额=金额_原值*2\n");
			ps.executeUpdate();

			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='030202'");
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			// 2026 年 1 月, 部门费用
			ScriptAccountSet.answer(dlg -> {
				ErpExrDialogPanel panel = ScriptAccountSet.find(dlg.getContentPane(), ErpExrDialogPanel.class);
				panel.tfYearMonthDay[0].setText("2026");
				panel.tfYearMonthDay[1].setText("1");
				// Each list in the dialog is set to its first entry, so the table and any other
				// list choice are made without knowing the dialog's layout.
				for (JList<?> l : ScriptAccountSet.collectAll(dlg.getContentPane(), JList.class))
					l.setSelectedIndex(0);
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			});
			job.join(20000);
			assertFalse(job.isAlive());

			Object[][] rows = JDBC.sqlSelect3(conn, "select month,amount from sncons_01 order by month");
			assertEquals(0, new BigDecimal("240").compareTo((BigDecimal) rows[0][1]));
			// Month 3 keeps its 80, which shows the recalculation was limited to the month
			// entered.
			assertEquals(0, new BigDecimal("80").compareTo((BigDecimal) rows[1][1]));
		}
	}
}
