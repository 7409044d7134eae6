package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 余额表 (ErpApp.queryBalance) on an account set built from the scripts: the posted cash sale of
 * January shows one row an account with its debit, credit and balance, and the debit and credit
 * totals agree.
 */
public class ErpCreateBalanceTest {

	@Test
	void postedVoucherInTheTrialBalance() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpcreatebalance").accounting(1, "admin").desk()
				.onClose(ScriptAccountSet.keepErpPubl())) {
			Connection conn = set.conn;
			ScriptAccountSet.postedCashSale(conn);

			Class.forName(ErpApp.class.getName());
			// The dialog opens on ErpPubl.ymd, and its year and month fields are also set below.
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::queryBalance);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfYearMonthDay[0].setText("2026");
				p.tfYearMonthDay[1].setText("1");
				p.tfCode[0].setText("");
				// Only the first ckCurVal box stays ticked.
				ScriptAccountSet.tickFirstOnly(p.ckCurVal);
				// the month's debit and credit, no year-start or cumulative columns
				p.ckDlgOption[0].setSelected(false);
				p.ckDlgOption[1].setSelected(false);
				p.ckDlgOption[2].setSelected(true);
				p.ckDlgOption[3].setSelected(false);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			// The first desk frame whose title ends in 余额表 supplies the grid.
			GridTable table = null;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (table == null && f.getTitle().endsWith("余额表"))
					table = ScriptAccountSet.find(f.getContentPane(), GridTable.class);
			assertNotNull(table);
			DataSet ds = table.getDataSet();
			// The cash sale debits 1001 and credits 6001 by 100 each, giving one row for each
			// account.
			assertEquals(2, ds.getRowCount());
			ds.first();
			assertEquals("1001", ds.getString("acode").trim());
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("rmbdebit")));
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("rmbbalance")));
			ds.next();
			assertEquals("6001", ds.getString("acode").trim());
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("rmbcredit")));
			// 借方合计 and 贷方合计 of the balances
			assertEquals(0, new BigDecimal("100").compareTo(ErpCreateBalance.balanceTotal[4]));
			assertEquals(0, new BigDecimal("100").compareTo(ErpCreateBalance.balanceTotal[5]));
		}
	}
}
