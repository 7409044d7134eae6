package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 结帐 (ErpApp.settleVoucher) and 取消结帐 (ErpKeepVoucher.cancelSettle) on an account set built
 * from the scripts: a month not yet posted is refused, the posted January is closed by the
 * operator and its close is taken back.
 */
public class ErpKeepVoucherSettleTest {

	/** answers the year-month dialog with that month, then notes and closes the message that follows */
	static void settle(ScriptAccountSet.Job job, String month, List<String> messages) throws Exception {
		Thread t = ScriptAccountSet.start(job);
		ScriptAccountSet.answer(d -> {
			ErpBnkDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpBnkDialogPanel.class);
			p.tfYearMonthDay[0].setText("2026");
			p.tfYearMonthDay[1].setText(month);
			ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
		}, d -> {
			for (JLabel l : ScriptAccountSet.collectAll(d.getContentPane(), JLabel.class))
				if (l.getText() != null && l.getText().length() > 0)
					messages.add(l.getText());
			((JDialog) d).dispose();
		});
		t.join(10000);
	}

	@Test
	void postedMonthClosedAndReopened() throws Exception {
		int[] oldYmd = ErpPubl.ymd.clone();
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpsettle").accounting(1, "admin").desk()
				.onClose(() -> System.arraycopy(oldYmd, 0, ErpPubl.ymd, 0, oldYmd.length))) {
			Connection conn = set.conn;
			ScriptAccountSet.postedCashSale(conn);

			List<String> messages = new ArrayList<>();
			settle(ErpApp::settleVoucher, "2", messages);
			assertEquals("本月还未记帐, 不能结帐！", messages.get(0));

			messages.clear();
			settle(ErpApp::settleVoucher, "1", messages);
			assertEquals("结帐完毕！", messages.get(0));
			assertEquals("admin", JDBC.sqlSelect1(conn, "select settle from monthlogb where year=2026 and month=1").toString().trim());

			messages.clear();
			settle(ErpKeepVoucher::cancelSettle, "1", messages);
			assertEquals("取消结帐完毕！", messages.get(0));
			assertNull(JDBC.sqlSelect1(conn, "select settle from monthlogb where year=2026 and month=1"));
		}
	}

	/**
	 * The custom settle procedure (帐务结帐) is asked canSettle(year, month, bcode); without
	 * departments bcode is the blank that stands for all of them, and the procedure allows that.
	 */
	@Test
	void customProcedureAskedForAllDepartments() throws Exception {
		int[] oldYmd = ErpPubl.ymd.clone();
		String oldKeptBCode = ErpPubl.keptBCode;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpsettleproc").accounting(1, "admin").desk()
				.onClose(() -> {
					System.arraycopy(oldYmd, 0, ErpPubl.ymd, 0, oldYmd.length);
					ErpPubl.keptBCode = oldKeptBCode;
				})) {
			Connection conn = set.conn;
			ScriptAccountSet.postedCashSale(conn);
			ErpPubl.keptBCode = null;
			ScriptAccountSet.update(conn, "insert into defs(sysid,deftype,defname,deftext) values(1,0,'帐务结帐',?)",
					"proc canSettle(y, m, b)\n  canSettle = b == \" \"\nend proc\n");

			List<String> messages = new ArrayList<>();
			settle(ErpApp::settleVoucher, "1", messages);
			assertEquals("[结帐完毕！]", messages.toString());
			assertEquals("admin", JDBC.sqlSelect1(conn, "select settle from monthlogb where year=2026 and month=1").toString().trim());
		}
	}
}
