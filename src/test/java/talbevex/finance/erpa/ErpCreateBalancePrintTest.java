package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 余额表打印 and 科目汇总表打印 on an account set built from the scripts: the posted cash sale of
 * January goes through the shipped 余额表 and 科目汇总表 formats to the preview, an account a row
 * with its sums (empty cells print nothing), then the debit and credit totals.
 */
public class ErpCreateBalancePrintTest {

	/**
	 * Installs a fresh set, posts the cash sale, runs the print job and answers its dialog.
	 * Returns the preview texts, joined by '|'.
	 */
	static String printed(String name, ScriptAccountSet.Job job) throws Exception {
		// admin has no private formats: the shipped (public) format is offered once and taken
		// without a choice dialog
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install(name).accounting(1, "admin").desk()
				.onClose(ScriptAccountSet.keepErpPubl())) {
			ScriptAccountSet.postedCashSale(set.conn);
			Class.forName(ErpApp.class.getName());
			Thread t = ScriptAccountSet.start(job);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfYearMonthDay[0].setText("2026");
				p.tfYearMonthDay[1].setText("1");
				// Both jobs share this helper, so each field is set only when that job's dialog
				// has it.
				if (p.ckDlgOption[0] != null) // 年初 of 余额表打印
					p.ckDlgOption[0].setSelected(false);
				if (p.tfVouNo1 != null) { // the voucher range of 科目汇总表打印
					p.tfVouNo1.setText("1");
					p.tfVouNo2.setText("");
					p.tfVouDate[0].setText("2026-01-01");
					p.tfVouDate[1].setText("2026-01-31");
				}
				p.ckDlgOption[7].setSelected(true);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			// Printing goes through the preview, so this join waits 20 s rather than 10.
			t.join(20000);
			return ScriptAccountSet.previewTexts();
		}
	}

	@Test
	void trialBalancePrinted() throws Exception {
		// Empty cells print nothing, so each row has two sums: 1001 has debit 100 and balance 100,
		// 6001 has credit 100 and balance 100.
		assertEquals("余额表|2026年1月|科目码|科目名|借方发生额|贷方发生额|余额|1001|现金|100.00|100.00|"
				+ "6001|主营业务收入|100.00|100.00|合计|100.00|100.00|",
				printed("erpblcprint", ErpCreateBalance::printBalance));
	}

	@Test
	void accountTotalsPrinted() throws Exception {
		// Each account has one sum: 1001's debit and 6001's credit. Both totals are 100.
		assertEquals("科目汇总表|2026年1月|科目码|科目名|借方发生额|贷方发生额|1001|现金|100.00|"
				+ "6001|主营业务收入|100.00|合计|100.00|100.00|",
				printed("erpvoutotalprint", ErpCreateBalance::printVouTotal));
	}
}
