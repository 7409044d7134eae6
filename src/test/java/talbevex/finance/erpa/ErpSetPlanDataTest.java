/*
 * Drives the budget entry screen as a user would. An account set is installed with the cash and
 * sales accounts, the year is put in ErpPubl.ymd[0], and setPlanData runs on its own thread while
 * its dialog is confirmed. Then, on the event thread, the grid of account 6001 gets a month-13 row
 * and two valid month rows, and the tree selection moves on to 1001. Only after that is plandata
 * read back from the database.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 预算录入 on an account set built from the scripts: the budget of two months typed for an account
 * is saved to plandata when the next account is chosen in the tree; a month outside the
 * accounting periods is refused.
 */
public class ErpSetPlanDataTest {

	/**
	 * Every row is expanded first so that child accounts get tree rows; getRowCount is read again
	 * on each pass, so rows that open up are visited too. The match is on the prefix "acode:" so
	 * that "6001" cannot pick a longer code such as "60011". An unknown code throws.
	 */
	static void select(ErpSetPlanData plan, String acode) {
		for (int i = 0; i < plan.jTree.getRowCount(); i++)
			plan.jTree.expandRow(i);
		for (int i = 0; i < plan.jTree.getRowCount(); i++) {
			TreePath p = plan.jTree.getPathForRow(i);
			if (((DefaultMutableTreeNode) p.getLastPathComponent()).toString().startsWith(acode + ":")) {
				plan.jTree.setSelectionPath(p);
				return;
			}
		}
		throw new IllegalArgumentException(acode);
	}

	@Test
	void monthlyBudgetSavedPerAccount() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpsetplandata").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			// Set before the job starts; the saved rows are checked below for year 2026.
			ErpPubl.ymd[0] = 2026;
			Thread job = ScriptAccountSet.start(ErpSetPlanData::setPlanData);
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
			// Waits at most ten seconds; the screen is then looked up on the desk.
			job.join(10000);
			String[] error = new String[1];
			SwingUtilities.invokeAndWait(() -> {
				ErpSetPlanData plan = ScriptAccountSet.findOnDesk(ErpSetPlanData.class);
				select(plan, "6001");
				DataSet ds = plan.getDataSet();
				plan.lastaddRow();
				// Month 13 is written first so getRowErrorText reports the range error on the
				// unposted row. It is replaced by 1 before the post, so no invalid row is saved.
				ds.setShort("month", (short) 13);
				error[0] = plan.getRowErrorText();
				ds.setShort("month", (short) 1);
				ds.setBigDecimal("rmb", new BigDecimal("1000"));
				ds.post();
				ds.insertRow(false);
				ds.setShort("month", (short) 2);
				ds.setBigDecimal("rmb", new BigDecimal("1500"));
				ds.post();
				// No saveChanges is called; this move of the selection comes before the database
				// is read.
				select(plan, "1001");
			});
			assertEquals("月份输入错误!", error[0]);
			// Ordered by month, so rows[1] is the month-2 row of 1500.
			Object[][] rows = JDBC.sqlSelect3(conn, "select acode,year,month,rmb from plandata order by month");
			assertEquals(2, rows.length);
			assertEquals("6001", rows[0][0]);
			assertEquals(2026, ((Number) rows[1][1]).intValue());
			assertEquals(0, new BigDecimal("1500").compareTo((BigDecimal) rows[1][3]));
		}
	}
}
