package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.ERPTrade.ErpVoucherX.HVoucher;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The voucher window (凭证制单) on an account set built from the scripts: an unbalanced voucher is
 * refused with the window's own 借贷不平 message, a balanced one is saved with its items (numbered
 * on saving), checked in the check window (凭证审核), posted, and gives the balances.
 */
public class ErpVoucherWindowTest {

	/** closes the error dialogs the window shows and keeps their titles */
	static final List<String> dialogs = new ArrayList<>();

	static void item(talbevex.ERPTrade.ErpVoucherX.IVoucherGridTable iv, String expl, String acode, int vdc, String rmb) {
		DataSet items = iv.getDataSet();
		iv.lastaddRow();
		items.setString("expl", expl);
		items.setString("acode", acode);
		items.setShort("vdc", (short) vdc);
		items.setBigDecimal("rmb", new BigDecimal(rmb));
		items.post();
	}

	@Test
	void unbalancedRefusedBalancedSaved() throws Exception {
		javax.swing.Timer timer = null;
		// the tool bar whose check button the check window drives
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpvouwin").accounting(1, "admin").deskWithToolBar()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			timer = ScriptAccountSet.closeDialogs(dialogs, true);
			HVoucher[] win = new HVoucher[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					win[0] = ErpVoucher.createVoucherWindow(0,
							"select * from hvoucher where year=2026 and month=1 and vtype=1", 2026, 1, 1);
					// the user unticks 编辑禁止 (its default is an app option other tests may have set)
					for (java.awt.Component k : MainFrame.toolBar.getComponents())
						if (k instanceof javax.swing.JCheckBox)
							((javax.swing.JCheckBox) k).setSelected(false);
					win[0].insertRow();
					win[0].getDataSet().setTimestamp("vdate", Timestamp.valueOf("2026-01-10 00:00:00"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			HVoucher h = win[0];
			DataSet items = h.getIVoucher().getDataSet();
			SwingUtilities.invokeAndWait(() -> {
				item(h.getIVoucher(), "销售收现", "1001", 1, "100.00");
				item(h.getIVoucher(), "销售收现", "6001", -1, "90.00");
			});
			boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> ok[0] = h.isValidRow(true));
			assertTrue(!ok[0] && dialogs.toString().contains("借贷不平:借方=100.00,贷方=90.00"), dialogs.toString());
			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from hvoucher"));

			// the credit made equal: saved
			SwingUtilities.invokeAndWait(() -> {
				items.last();
				items.setBigDecimal("rmb", new BigDecimal("100.00"));
				items.post();
				h.save();
			});
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from hvoucher where year=2026 and month=1 and vtype=1 and vno=1"));
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ivoucher where year=2026 and month=1 and vtype=1 and vno=1"));

			// 审核 in the check window, then 记帐
			SwingUtilities.invokeAndWait(() -> {
				try {
					HVoucher c = ErpVoucher.createVoucherWindow(1,
							"select * from hvoucher where year=2026 and month=1 and vtype=1", 2026, 1, 1);
					c.actionPerformed(new java.awt.event.ActionEvent(c, 0, "check"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals("admin", JDBC.sqlSelect1("select vcheck from hvoucher"), dialogs.toString());
			ErpKeepVoucher.autoKeepVoucher(" ");
			Object[][] blc = JDBC.sqlSelect3(conn, "select acode,rmbdebit,rmbcredit from balance"
					+ " where year=2026 and month=1 order by acode");
			assertEquals(2, blc.length);
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[0][1]));
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[1][2]));
		} finally {
			if (timer != null)
				timer.stop();
		}
	}

	/**
	 * The settle dialog (往来核销) the voucher grid opens for a client account: built on that grid,
	 * it lays out the client key of the account.
	 */
	@Test
	void settleDialogBuiltOnTheVoucherGrid() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpvousettle").accounting(1, "admin").deskWithToolBar()) {
			Connection conn = set.conn;
			ScriptAccountSet.twoClients(conn);
			boolean[] built = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					HVoucher h = ErpVoucher.createVoucherWindow(0,
							"select * from hvoucher where year=2026 and month=1 and vtype=1", 2026, 1, 1);
					String[] codes = new String[26];
					codes[0] = "1122:应收账款";
					ErpSettleDialogPanel p = new ErpSettleDialogPanel(2026, 1, 1, null, codes, new java.util.Hashtable(),
							h.getIVoucher());
					built[0] = p.setPanel() && p.table.getColumn("ccode") != null;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertTrue(built[0]);
		}
	}

	/**
	 * Items typed row after row in the grid: Tab past the last column adds the next row straight on
	 * the data set; the row takes the voucher's keys and its number, and both rows are saved, and
	 * saved again when changed.
	 */
	@Test
	void rowAddedByTabSavedWithTheVoucher() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpvoutab").accounting(1, "admin").deskWithToolBar()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			int[] itemsOfNext = { -1 };
			SwingUtilities.invokeAndWait(() -> {
				try {
					HVoucher h = ErpVoucher.createVoucherWindow(0,
							"select * from hvoucher where year=2026 and month=1 and vtype=1", 2026, 1, 1);
					for (java.awt.Component k : MainFrame.toolBar.getComponents())
						if (k instanceof javax.swing.JCheckBox)
							((javax.swing.JCheckBox) k).setSelected(false);
					h.insertRow();
					h.getDataSet().setTimestamp("vdate", Timestamp.valueOf("2026-01-10 00:00:00"));
					talbevex.ERPTrade.ErpVoucherX.IVoucherGridTable iv = h.getIVoucher();
					item(iv, "销售收现", "1001", 1, "100.00");
					// Tab in the last column (贷方) goes to a new row
					melrarix.table.TableColumn[] cols = iv.getTableColumns();
					iv.colSelected = cols.length - 1;
					iv.keyPressed(new java.awt.event.KeyEvent(iv, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
							java.awt.event.KeyEvent.VK_TAB, java.awt.event.KeyEvent.CHAR_UNDEFINED));
					DataSet items = iv.getDataSet();
					items.setString("expl", "销售收现");
					items.setString("acode", "6001");
					items.setShort("vdc", (short) -1);
					items.setBigDecimal("rmb", new BigDecimal("100.00"));
					items.post();
					h.save();
					// the saved items changed (both to 90) are saved again: found by their key
					for (items.first(); items.inBounds(); items.next())
						items.setBigDecimal("rmb", new BigDecimal("90.00"));
					h.save();
					// the next voucher starts without the items of this one
					h.insertRow();
					itemsOfNext[0] = iv.getDataSet().getRowCount();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Object[][] rows = JDBC.sqlSelect3(conn, "select ino,acode from ivoucher"
					+ " where year=2026 and month=1 and vtype=1 and vno=1 order by ino");
			assertEquals(2, rows.length);
			assertEquals(2, ((Number) rows[1][0]).intValue());
			assertEquals("6001", rows[1][1]);
			assertEquals(180, JDBC.sqlSelectInt(conn, "select sum(rmb) from ivoucher"));
			assertEquals(0, itemsOfNext[0]);
		}
	}
}
