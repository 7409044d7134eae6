package talbevex.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 统计查询打印 (QueryManager.execQueryManager3): the picker offers the lists that may be printed
 * (方式 打印 or 任意); 2:合同查询, list 2 按币种汇总 goes to printing: one dialog shows, from the
 * page setup (PrinterJob.pageDialog), and is closed, which cancels. With a printer it is the JDK's
 * page dialog, without one the JDK's "No print service found"; so the test notes, for each dialog
 * closed, whether the query's thread was inside pageDialog, not the dialog's texts (which depend
 * on the machine and the locale).
 */
class ExecQueryManager3Test {

	@Test
	void printListGoesToPrinting() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("execquerymanager3test").hiddenDesk().user(7, "admin", "系统管理员")) {
			ExecQueryManager2Test.contracts(set.conn);
			// Cleared so the check below sees only the title set by this run.
			QueryTableview.title = null;
			List<String> offered = new ArrayList<String>();
			Thread t = ScriptAccountSet.start(() -> QueryManager.execQueryManager3());
			ScriptAccountSet.answer(dialog -> {
				ExecQueryManager21Test.pick(ScriptAccountSet.find(dialog, JComboBox.class), "2:");
				JList list = ScriptAccountSet.find(dialog, JList.class);
				offered.addAll(ExecQueryManager21Test.items(list));
				// Index 1 is 2:按币种汇总, the list offered for printing.
				list.setSelectedIndex(1);
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			List<Boolean> inPageDialog = new ArrayList<Boolean>();
			// Adds one entry per dialog closed, so "[true]" below means exactly one dialog came
			// up, from inside pageDialog.
			Timer closer = ScriptAccountSet.closeDialogs(d -> inPageDialog.add(
					Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getMethodName().equals("pageDialog"))));
			t.join(10000);
			closer.stop();
			assertFalse(t.isAlive());
			assertEquals("[1:合同明细, 2:按币种汇总]", offered.toString());
			// Query name + 汇总 + ":" + list name, as the print view was opened for it.
			assertEquals("合同查询汇总:按币种汇总", QueryTableview.title);
			assertEquals("[true]", inPageDialog.toString());
		}
	}
}
