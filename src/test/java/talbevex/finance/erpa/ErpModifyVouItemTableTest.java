package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 成批修改分录 (ErpApp.modifyVoucherItem) on an account set built from the scripts: the items of
 * January are listed, their summaries changed in the grid and saved to the vouchers.
 */
public class ErpModifyVouItemTableTest {

	@Test
	void summariesChangedAndSaved() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpmodvouitem").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			ScriptAccountSet.cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));

			// Loads ErpApp and runs its static initialisers before modifyVoucherItem starts.
			Class.forName(ErpApp.class.getName());
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			ErpPubl.ymd[3] = 2026;
			ErpPubl.ymd[4] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::modifyVoucherItem);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				// all accounts and summaries, vouchers 1 to 9, posted or not: other jobs' dialogs
				// leave their choices in ErpPubl, which this dialog shows
				p.tfACode.setText("%");
				p.tfExpl.setText("");
				p.tfVouNo1.setText("1");
				p.tfVouNo2.setText("9");
				p.ckDlgOption[8].setSelected(false);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			// looked up and read on the event thread, after what the job left queued there: the
			// shown window's grid works on the same data set
			ErpModifyVouItemTable[] found = new ErpModifyVouItemTable[1];
			int[] count = new int[1];
			SwingUtilities.invokeAndWait(() -> {
				found[0] = ScriptAccountSet.findOnDesk(ErpModifyVouItemTable.class);
				count[0] = found[0].getDataSet().getRowCount();
			});
			ErpModifyVouItemTable t = found[0];
			DataSet ds = t.getDataSet();
			// The message shows the query the window ran, in case the count is off. The 2 is the
			// sale's debit item and its credit item.
			assertEquals(2, count[0], t.vouDataSet.getQuery().getQueryString());
			SwingUtilities.invokeAndWait(() -> {
				try {
					// Each row is posted before goToRow moves on. saveChanges after the loop then
					// writes both edits to ivoucher.
					for (int i = 0; i < 2; i++) {
						ds.goToRow(i);
						ds.setString("expl", "销售收现-零售" + (i + 1));
						ds.post();
					}
					t.saveChanges();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Object[][] rows = JDBC.sqlSelect3(conn, "select acode,expl from ivoucher order by ino");
			assertEquals("销售收现-零售1", rows[0][1]);
			assertEquals("销售收现-零售2", rows[1][1]);
		}
	}
}
