/*
 * Checks the register print: a card added in a posted January is listed in the preview built from
 * the print format installed with the account set. One status 2 card, A002, is seeded, the static
 * sCorpPle is set to an empty string, and printCardLoginBook runs on a worker thread while the
 * dialog is answered with 2026/1. The preview texts must match the header and the data row
 * exactly.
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
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 打印登记簿 (FixedAssetsApp.printCardLoginBook) with the script's print format 固定资产登记簿: the
 * asset added in the posted month is listed in the preview.
 */
class FAPrintCardLoginBookTest {

	@Test
	void addedAssetOfTheMonthGoesToThePreview() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("faprintloginbook").desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2025,12,' ',6)");
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,1,' ',6)");
			// The card has status 2, the same status the added card gets in FACardIncreaseTest.
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,model,tcode,bcode,ocode,qunit,qty,ovalue) values"
					+ "(2026,1,2,'A002','货车','EQ140','01','01','01','辆',1,50000)");
			// A static field, set before the run and not restored afterwards.
			FixedAssetsApp.sCorpPle = "";

			Thread t = ScriptAccountSet.start(() -> FixedAssetsApp.printCardLoginBook());
			// 2026 年 1 月, all departments
			ScriptAccountSet.answer(dialog -> {
				List<JTextField> fields = ScriptAccountSet.collect(dialog, JTextField.class);
				fields.get(0).setText("2026");
				fields.get(1).setText("1");
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			// Each header cell and data cell in the expected string is followed by a |.
			String texts = ScriptAccountSet.previewTexts();
			assertNotNull(texts);
			// qty 1 prints as 1.00 and 50000 as 50,000.00; 购入 and 管理部 are the names found for
			// codes 01 in the installed set.
			assertEquals("固定资产登记簿|年|月|资产编号|资产名称|型号|摘要|部门|单位|数量|原值|"
					+ "2026|1|A002|货车|EQ140|购入|管理部|辆|1.00|50,000.00|", texts);
		}
	}
}
