/*
 * Drives the opening-month command twice through its dialogs and collects the label text of the
 * message dialogs to check the question and the refusal. ErpPubl.ymd and dlgOption are saved
 * before the set is installed and copied back on close, so later tests see the earlier values.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 期初余额月份 (ErpApp.setupInitBlcMonth) on an account set built from the scripts: the month typed
 * is confirmed and kept as the opening month (settled by the operator), and once set it may not be
 * set again.
 */
public class ErpAppInitBlcMonthTest {

	/**
	 * Joins the texts of all labels in the dialog with no separator, skipping null ones. The
	 * assertions compare against this exact concatenation.
	 */
	static String text(JDialog d) {
		StringBuilder sb = new StringBuilder();
		for (JLabel l : ScriptAccountSet.collectAll(d.getContentPane(), JLabel.class))
			if (l.getText() != null)
				sb.append(l.getText());
		return sb.toString();
	}

	@Test
	void openingMonthSetOnce() throws Exception {
		int[] oldYmd = ErpPubl.ymd.clone();
		int oldOption = ErpPubl.dlgOption;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpinitblcmonth").accounting(1, "admin").desk()
				.onClose(() -> {
					System.arraycopy(oldYmd, 0, ErpPubl.ymd, 0, oldYmd.length);
					ErpPubl.dlgOption = oldOption;
				})) {
			Connection conn = set.conn;
			List<String> messages = new ArrayList<>();
			// The same answer serves both runs: year 2026, month 3, the first option box cleared,
			// then 确认.
			ScriptAccountSet.DialogInput march = d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfYearMonthDay[0].setText("2026");
				p.tfYearMonthDay[1].setText("3");
				p.ckDlgOption[0].setSelected(false);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			};

			Thread job = ScriptAccountSet.start(ErpApp::setupInitBlcMonth);
			ScriptAccountSet.answer(march, d -> {
				messages.add(text(d));
				ScriptAccountSet.find(d.getContentPane(), "是").doClick();
			});
			job.join(10000);
			assertEquals("确认期初余额录入月份为2026年3月吗？", messages.get(0));
			// Exactly one monthlogb row is expected, for month 3, with settle holding the operator
			// name. It is trimmed before comparing.
			Object[][] rows = JDBC.sqlSelect3(conn, "select year,month,bcode,settle from monthlogb");
			assertEquals(1, rows.length);
			assertEquals(3, ((Number) rows[0][1]).intValue());
			assertEquals("admin", rows[0][3].toString().trim());

			// a second time the month is refused
			job = ScriptAccountSet.start(ErpApp::setupInitBlcMonth);
			ScriptAccountSet.answer(march, d -> {
				messages.add(text(d));
				// The second message is only read and disposed. The count staying at 1 shows
				// nothing more was written.
				d.dispose();
			});
			job.join(10000);
			assertEquals("已设置过期初余额录入月份，禁止再设置！", messages.get(1));
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from monthlogb"));
		}
	}
}
