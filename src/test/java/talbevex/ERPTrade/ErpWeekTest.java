/*
 * Sets admin as the operator with empty department and person codes and seeds one contract. It
 * answers the 选择日期 dialog with 2026-12-15, opens window 7400 and inserts a row into the data set
 * of its table. Year, week and bcode must already be filled on insert. After the test sets tag,
 * contract id and amount, the row is saved and read back from fundplan.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.Table;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 资金周计划 (ErpWeek.ErpWeekWindow#7400): after a day is chosen in the calendar, a new plan row takes
 * that day, its week and year and the operator, and is saved into fundplan.
 */
class ErpWeekTest {

	@Test
	void weekChosenInCalendarFillsAndSavesPlan() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		cfg.curUserBcode = "";
		cfg.userPcode = "";
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdweek").config(cfg)) {
			JDBC.executeSqlUpdate("insert into t_contract(tag,hcode,pcode,s_tatus) values('1','HT01','','20')");
			ScriptAccountSet.answerLater("选择日期", d -> {
				ScriptAccountSet.collectAll(d.getContentPane(), JTextField.class).get(0).setText("2026-12-15");
				ScriptAccountSet.find(d.getContentPane(), "确定").doClick();
			});
			ErpWeek.ErpWeekWindow("7400");

			DataSet plan = ScriptAccountSet.find(ErpWeek.frame.getContentPane(), Table.class).getDataSet();
			assertEquals(0, plan.getRowCount());
			// insertRow(false) inserts the row after the current one.
			plan.insertRow(false);
			assertEquals(2026, plan.getInt("cycleyear"));
			assertEquals(51, plan.getInt("cyclevalue"));
			assertEquals("admin", plan.getString("bcode"));
			plan.setInt("tag", 1);
			plan.setString("hcodeid", "1");
			plan.setBigDecimal("ugsum", new BigDecimal("1000"));
			plan.post();
			plan.saveChanges();
			// The query selects by the values filled on insert, so finding the row also proves
			// those values were saved.
			Object[] row = JDBC.sqlSelect2(set.conn, "select pdate,ugsum,s_tatus from fundplan where cycleyear=2026 and cyclevalue=51 and bcode='admin'");
			// Only the date part of the stored date-time is compared.
			assertEquals("2026-12-15", String.valueOf(row[0]).substring(0, 10));
			assertEquals(0, new BigDecimal("1000").compareTo(new BigDecimal(String.valueOf(row[1]))));
			// The status of 10 was never set by the test, so it comes from the window's own
			// defaults.
			assertEquals("10", row[2]);
		}
	}
}
