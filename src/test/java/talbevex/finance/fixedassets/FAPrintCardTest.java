/*
 * Checks the card print: the cards of the month entered reach a print preview. One card, A001, is
 * seeded for January, the static sAssetsName is cleared, and printFACard runs on a worker thread
 * whose dialog is given 2026/1 with the preview choice. After the thread ends, any PreviewFrame on
 * the desk passes the test.
 */
package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import melrarix.print.PreviewFrame;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 打印卡片 (FixedAssetsApp.printFACard) with the script's print format 固定资产卡片: the cards of
 * the month entered go to the print preview.
 */
class FAPrintCardTest {

	@Test
	void cardsOfTheMonthGoToThePreview() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("faprintcardtest").desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,tcode,bcode,ovalue,tdepr,thedepr) values"
					+ "(2026,1,1,'A001','车床','01','01',120000,960,960)");
			// A static field, cleared before the run and not restored afterwards.
			FixedAssetsApp.sAssetsName = "";

			Thread t = ScriptAccountSet.start(() -> FixedAssetsApp.printFACard());
			// 2026 年 1 月, 预览, all asset codes
			ScriptAccountSet.answer(dialog -> {
				List<JTextField> fields = ScriptAccountSet.collect(dialog, JTextField.class);
				fields.get(0).setText("2026");
				fields.get(1).setText("1");
				// The preview choice is clicked before the confirm button, so the output goes to
				// the preview.
				ScriptAccountSet.find(dialog, "预览").doClick();
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			boolean preview = false;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				preview |= f instanceof PreviewFrame;
			assertTrue(preview);
		}
	}
}
