/*
 * Runs the detail query on a worker thread and answers its two dialogs in turn: in the picker,
 * 2:合同查询 must offer only list 1, and in the parameter dialog the currency EUR is chosen. The
 * contract rows come from ExecQueryManager2Test.contracts, and the result is read from the window
 * titled by query and list.
 */
package talbevex.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 明细查询 (QueryManager.execQueryManager2Ex through QueryExecManager): the detail list 1 合同明细
 * of 2:合同查询, run for 币种 EUR, shows the EUR contract entered.
 */
class ExecQueryManager2ExTest {

	@Test
	void detailListRunsForTheCurrencyPicked() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("execquerymanager2extest").hiddenDesk().user(7, "admin", "系统管理员")) {
			ExecQueryManager2Test.contracts(set.conn);
			Thread t = ScriptAccountSet.start(() -> QueryManager.execQueryManager2Ex());
			ScriptAccountSet.answer(dialog -> {
				// pick selects the last combo item whose text starts with the prefix.
				ExecQueryManager21Test.pick(ScriptAccountSet.find(dialog, JComboBox.class), "2:");
				assertEquals("[1:合同明细]", ExecQueryManager21Test.items(ScriptAccountSet.find(dialog, JList.class)).toString());
				ScriptAccountSet.find(dialog, "确认").doClick();
			}, dialog -> {
				ExecQueryManager21Test.pick(ScriptAccountSet.find(dialog, JComboBox.class), "EUR"); // 查询参数: 币种
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());
			// Only HT002 of the contracts entered is in EUR, so it is the single code listed.
			assertEquals("HT002", ExecQueryManager2Test.hcodes(ExecQueryManager2Test.result("合同查询明细:合同明细")));
		}
	}
}
