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

import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 总帐 (ErpApp.queryGeneralLdg) on an account set built from the scripts: the posted cash sale of
 * January gives the cash account the month's total with its debit and balance.
 */
public class ErpGeneralLdgTableTest {

	@Test
	void postedVoucherInTheMonthTotal() throws Exception {
		// the dialog leaves its filters and options in ErpPubl, which later queries read
		String[] oldCode = ErpPubl.code.clone();
		int[] oldYmd = ErpPubl.ymd.clone();
		int oldOption = ErpPubl.dlgOption, oldCurVal = ErpPubl.iCurVal;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpgeneralldg").accounting(1, "admin").desk()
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
			ErpPubl.ymd[3] = 2026;
			ErpPubl.ymd[4] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::queryGeneralLdg);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfCode[0].setText("1001");
				p.ckCurVal[0].setSelected(true);
				for (int i = 1; i < p.ckCurVal.length; i++)
					if (p.ckCurVal[i] != null)
						p.ckCurVal[i].setSelected(false);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			ErpGeneralLdgTable table = null;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (table == null)
					table = ScriptAccountSet.find(f.getContentPane(), ErpGeneralLdgTable.class);
			assertNotNull(table);
			// the months are loaded by the table's own thread
			for (int i = 0; i < 100 && table.thread != null; i++)
				Thread.sleep(100);
			DataSet ds = table.detailDataSet;
			// no opening balance: the month's total only
			assertEquals(1, ds.getRowCount());
			ds.first();
			assertEquals("1001", ds.getString("acode").trim());
			assertEquals("本月合计", ds.getString("expl"));
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("rmbdebit")));
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("rmbbalance")));
		}
	}
}
