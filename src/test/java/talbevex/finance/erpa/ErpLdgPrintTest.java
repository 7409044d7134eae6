package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * 帐簿打印 (ErpLdgPrint.ldgPrint) with its 三栏 book on an account set built from the scripts: the
 * posted cash sale of January goes through the shipped 三栏 format to the preview, a row per item
 * with its running balance.
 */
public class ErpLdgPrintTest {

	@Test
	void threeColumnBookPrinted() throws Exception {
		// the book 三栏 of 2026-01 to 2026-01
		int oldType = ErpPubl.ldgType, oldMonth2 = ErpPubl.ymd[4];
		// ldgType and ymd[4] are static and shared by every test in the run, so both are saved
		// first and put back in finally, whatever the assertion does.
		ErpPubl.ldgType = 1;
		ErpPubl.ymd[4] = 1;
		try {
			// The preview's cells joined by '|': the header cells, then one row per item of
			// voucher 1-1, with 1001 on 借 and 6001 on 贷, each showing its own 100.00 balance.
			assertEquals("三栏明细帐|2026年1-1月|科目|日期|凭证|摘要|借方|贷方|方向|余额|"
					+ "1001|2026-01-10|1-1|销售收现|100.00|借|100.00|6001|2026-01-10|1-1|销售收现|100.00|贷|100.00|",
					ErpCreateBalancePrintTest.printed("erpldgprint", ErpLdgPrint::ldgPrint));
		} finally {
			ErpPubl.ldgType = oldType;
			ErpPubl.ymd[4] = oldMonth2;
		}
	}
}
