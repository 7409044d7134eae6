package talbevex.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 统计查询(列表) (QueryManager.execQueryManager21 through QueryDlg): the picker offers the lists
 * that may be shown (方式 显示 or 任意); 2:合同查询, list 1 合同明细 run for 币种 USD shows the USD
 * contracts entered.
 */
class ExecQueryManager21Test {

	/**
	 * The text of every entry of the list model, in model order.
	 */
	static List<String> items(JList list) {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			s.add(String.valueOf(list.getModel().getElementAt(i)));
		return s;
	}

	/**
	 * Selects the last item whose text starts with the prefix. With no match the selection stays
	 * as it was.
	 */
	static void pick(JComboBox combo, String prefix) {
		for (int i = 0; i < combo.getItemCount(); i++)
			if (combo.getItemAt(i).toString().startsWith(prefix))
				combo.setSelectedIndex(i);
	}

	@Test
	void shownListRunsForTheCurrencyPicked() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("execquerymanager21test").hiddenDesk().user(7, "admin", "系统管理员")) {
			ExecQueryManager2Test.contracts(set.conn);
			List<List<String>> offered = new ArrayList<List<String>>();
			// Run on its own thread so this one can answer the dialogs it opens, in order: the
			// list picker, then the query parameters.
			Thread t = ScriptAccountSet.start(() -> QueryManager.execQueryManager21());
			ScriptAccountSet.answer(dialog -> {
				JList list = ScriptAccountSet.find(dialog, JList.class);
				offered.add(items(list)); // 1:合同统计, its lists shown (显示)
				pick(ScriptAccountSet.find(dialog, JComboBox.class), "2:");
				offered.add(items(list)); // 2:合同查询 without its print-only list
				list.setSelectedIndex(0);
				ScriptAccountSet.find(dialog, "确认").doClick();
			}, dialog -> {
				pick(ScriptAccountSet.find(dialog, JComboBox.class), "USD"); // 查询参数: 币种
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			// Bounded wait. A dialog left unanswered keeps the thread alive and fails the next
			// check.
			t.join(10000);
			assertFalse(t.isAlive());
			assertEquals("[[1:合同明细, 2:按客户汇总], [1:合同明细]]", offered.toString());
			// Of the contracts entered, only HT001 and HT003 are in USD.
			assertEquals("HT001,HT003", ExecQueryManager2Test.hcodes(ExecQueryManager2Test.result("合同查询明细:合同明细")));
		}
	}
}
