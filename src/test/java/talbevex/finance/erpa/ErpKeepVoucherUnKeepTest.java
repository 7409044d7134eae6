package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 取消记帐 (ErpApp.unKeepVoucher) on an account set built from the scripts: the posted month loses
 * its balances, the items their kept mark and the month log its kept bit.
 */
public class ErpKeepVoucherUnKeepTest {

	/**
	 * Searches the tree depth-first for a button with exactly this text, returning null if there
	 * is none.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	void postedMonthUnposted() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpunkeep").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.postedCashSale(conn);
			// Posting has left one balance row for each account, two in all.
			assertEquals(2, JDBC.sqlSelectInt("select count(*) from balance where year=2026 and month=1"));

			// 取消记帐 of 2026-01, its year-month dialog confirmed as shown
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::unKeepVoucher);
			// The dialog opens on 2026-01 from ErpPubl.ymd and is confirmed unchanged.
			ScriptAccountSet.answer(d -> button(d.getContentPane(), "确认").doClick());
			job.join(10000);

			assertEquals(0, JDBC.sqlSelectInt("select count(*) from balance where year=2026 and month=1"));
			assertEquals(0, JDBC.sqlSelectInt("select count(*) from ivoucher where kept=1"));
			// All flags of the month log row are cleared, not just the kept bit.
			assertEquals(0, JDBC.sqlSelectInt("select flags from monthlogb where year=2026 and month=1"));
		}
	}
}
