package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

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
		// the dialog leaves its filters and options in ErpPubl, which later queries read
		String[] oldCode = ErpPubl.code.clone();
		int[] oldYmd = ErpPubl.ymd.clone();
		int oldOption = ErpPubl.dlgOption, oldCurVal = ErpPubl.iCurVal;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpcreatebalance").accounting(1, "admin").desk()
				.onClose(() -> {
					System.arraycopy(oldCode, 0, ErpPubl.code, 0, oldCode.length);
					System.arraycopy(oldYmd, 0, ErpPubl.ymd, 0, oldYmd.length);
					ErpPubl.dlgOption = oldOption;
					ErpPubl.iCurVal = oldCurVal;
				})) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			ScriptAccountSet.cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));
			ErpKeepVoucher.autoKeepVoucher(" ");

			Class.forName(ErpApp.class.getName());
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::queryBalance);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfYearMonthDay[0].setText("2026");
				p.tfYearMonthDay[1].setText("1");
				p.tfCode[0].setText("");
				p.ckCurVal[0].setSelected(true);
				for (int i = 1; i < p.ckCurVal.length; i++)
					if (p.ckCurVal[i] != null)
						p.ckCurVal[i].setSelected(false);
				// the month's debit and credit, no year-start or cumulative columns
				p.ckDlgOption[0].setSelected(false);
				p.ckDlgOption[1].setSelected(false);
				p.ckDlgOption[2].setSelected(true);
				p.ckDlgOption[3].setSelected(false);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			GridTable table = null;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (table == null && f.getTitle().endsWith("余额表"))
					table = ScriptAccountSet.find(f.getContentPane(), GridTable.class);
			assertNotNull(table);
			DataSet ds = table.getDataSet();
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
