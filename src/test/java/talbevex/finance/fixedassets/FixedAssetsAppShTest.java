/*
 * Drives the period register print from its menu entry end to end: it seeds two open months with
 * one asset card in each, runs the menu's stored method string on a worker thread, fills the
 * period dialog from the test thread and checks the preview text. ScriptAccountSet.start and
 * answer hand the dialog between the two threads; the time-limited join followed by the isAlive
 * check fails the test if a dialog is left waiting.
 */
package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 打印期间登记簿 (menu 040802, FixedAssetsAppSh.printCardLoginBookSh) with the print format
 * 固定资产登记簿: the assets added in each month of the period entered are listed in the preview.
 */
class FixedAssetsAppShTest {

	@Test
	void assetsAddedInThePeriodGoToThePreview() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("faprintloginbooksh").desk()) {
			Connection conn = set.conn;
			// Both months of the period must exist in monthlogb for the dialog's range; each is
			// logged with flags 6.
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2025,12,' ',6)");
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,1,' ',6)");
			// One card per month; these values are what the preview prints, ovalue 120000
			// appearing as 120,000.00 and qty 1 as 1.00.
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,model,tcode,bcode,ocode,qunit,qty,ovalue) values"
					+ "(2025,12,2,'A001','车床','C620','01','01','01','台',1,120000),(2026,1,2,'A002','货车','EQ140','01','01','01','辆',1,50000)");
			// sCorpPle is static, so it is set before the run instead of keeping whatever an
			// earlier test stored.
			FixedAssetsApp.sCorpPle = "";

			// Reading the method from menudef runs the same call the menu tree makes for 040802.
			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='040802'");
			Thread t = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			// 2025 年 12 月 - 2026 年 1 月, all departments
			ScriptAccountSet.answer(dialog -> {
				// The fields are taken by position: start year, start month, end year, end month.
				List<JTextField> fields = ScriptAccountSet.collect(dialog, JTextField.class);
				fields.get(0).setText("2025");
				fields.get(1).setText("12");
				fields.get(2).setText("2026");
				fields.get(3).setText("1");
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			// The expected string holds every preview text followed by "|": the title, the column
			// heads, then one row per card in month order.
			String texts = ScriptAccountSet.previewTexts();
			assertNotNull(texts);
			assertEquals("固定资产登记簿|年|月|资产编号|资产名称|型号|摘要|部门|单位|数量|原值|"
					+ "2025|12|A001|车床|C620|购入|管理部|台|1.00|120,000.00|"
					+ "2026|1|A002|货车|EQ140|购入|管理部|辆|1.00|50,000.00|", texts);
		}
	}
}
