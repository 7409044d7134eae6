/*
 * Seeds three fundplan rows of week 51 of 2026: two on 12-14 and one on 12-15, all in department
 * 01. It answers the 汇总条件 dialog ahead of time with a date and the day, department and person
 * groupings. It then runs the summary and checks rows of ErpWeek.DataSet by their position.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.Variant;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 资金周报汇总 (ErpWeek.ErpWeekWindowSum1): the plans of the chosen week summed by day, department
 * and person under the week's total.
 */
class ErpWeekSumTest {

	@Test
	void weekPlansSummedByDayDepartmentAndPerson() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdweeksum").config(cfg)) {
			JDBC.executeSqlUpdate("insert into fundplan(tag,cycleyear,cyclevalue,pdate,wcode,bcode,ptype,ugsum,rsum) values(1,2026,51,'2026-12-14','01','W1','1',100,700)");
			JDBC.executeSqlUpdate("insert into fundplan(tag,cycleyear,cyclevalue,pdate,wcode,bcode,ptype,ugsum,rsum) values(2,2026,51,'2026-12-14','01','W2','2',50,350)");
			JDBC.executeSqlUpdate("insert into fundplan(tag,cycleyear,cyclevalue,pdate,wcode,bcode,ptype,ugsum,rsum) values(3,2026,51,'2026-12-15','01','W1','1',10,70)");
			// The answer is registered before ErpWeekWindowSum1 runs, so it is in place when the
			// dialog comes up.
			ScriptAccountSet.answerLater("汇总条件", d -> {
				ScriptAccountSet.collectAll(d.getContentPane(), JTextField.class).get(0).setText("2026-12-15");
				ScriptAccountSet.find(d.getContentPane(), "按日").doClick();
				ScriptAccountSet.find(d.getContentPane(), "按部门").doClick();
				ScriptAccountSet.find(d.getContentPane(), "按人员").doClick();
				ScriptAccountSet.find(d.getContentPane(), "确定").doClick();
			});
			ErpWeek.ErpWeekWindowSum1();

			// week 160; day 12-14 150, its department 01 150, persons W1 100, W2 50; day 12-15 10, 01 10, W1 10
			com.borland.dx.dataset.DataSet sum = ErpWeek.DataSet;
			// The 8 rows are the week, then for 12-14 the day, department 01, W1 and W2, then for
			// 12-15 the day, department 01 and W1.
			assertEquals(8, sum.getRowCount());
			assertEquals(51, value(sum, "cyclevalue", 0).getInt());
			// 160 is 100 + 50 + 10. compareTo ignores scale, so 160.00 also matches.
			assertEquals(0, new BigDecimal("160").compareTo(value(sum, "ugsum", 0).getBigDecimal()));
			assertEquals("W1", value(sum, "bcode", 3).getString());
			// Row 3 is W1 under 12-14, so only the first plan's 700 counts here.
			assertEquals(0, new BigDecimal("700").compareTo(value(sum, "rsum", 3).getBigDecimal()));
			assertEquals("W1", value(sum, "bcode", 7).getString());
			// Row 7 is W1 under 12-15, which has just the third plan's ugsum of 10.
			assertEquals(0, new BigDecimal("10").compareTo(value(sum, "ugsum", 7).getBigDecimal()));
		}
	}

	/**
	 * Reads one cell at the given row into a fresh Variant, so callers can take it as an int, a
	 * BigDecimal or a String.
	 */
	private static Variant value(com.borland.dx.dataset.DataSet ds, String column, int row) {
		Variant v = new Variant();
		ds.getVariant(column, row, v);
		return v;
	}
}
