package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.sql.dataset.Database;

import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.ERPTrade.ErpVoucherX.HVoucher;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The voucher window (凭证制单) on an account set built from the scripts: an unbalanced voucher is
 * refused with the window's own 借贷不平 message, a balanced one is saved with its items (numbered
 * on saving), checked in the check window (凭证审核), posted, and gives the balances.
 */
public class ErpVoucherWindowTest {

	static void update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	/** closes the error dialogs the window shows and keeps their titles */
	static final List<String> dialogs = new ArrayList<>();

	static javax.swing.Timer closeDialogsLater() {
		javax.swing.Timer t = new javax.swing.Timer(300, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					dialogs.add(((JDialog) w).getTitle() + ":" + text(((JDialog) w).getContentPane()));
					w.dispose();
				}
		});
		t.start();
		return t;
	}

	static String text(java.awt.Container c) {
		StringBuilder sb = new StringBuilder();
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JLabel)
				sb.append(((javax.swing.JLabel) k).getText());
			else if (k instanceof javax.swing.text.JTextComponent)
				sb.append(((javax.swing.text.JTextComponent) k).getText());
			if (k instanceof java.awt.Container)
				sb.append(text((java.awt.Container) k));
		}
		return sb.toString();
	}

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
		Connection old = JDBC.defaultJdbcConnection;
		JFrame frame = null;
		javax.swing.Timer timer = null;
		try (Connection conn = ScriptAccountSet.create("erpvouwin")) {
			JDBC.defaultJdbcConnection = conn;
			ErpdataConfig config = new ErpdataConfig();
			config.idSystem = 1;
			config.curUserCode = "admin";
			config.userName = "admin";
			ErpdataConfig.currentConfig = config;
			// what the login gives admin: all rights
			ErpConfig.curUserLimits = 65535;
			// code tables shared from another account set are dropped (they load from this one)
			java.util.Arrays.fill(ErpPubl.shareTblDataSet, null);
			ErpPubl.database = new Database(conn);
			ErpdataConfig.database = ErpPubl.database;
			frame = new JFrame();
			MainFrame.deskPanel = new JMDIDesktopPane();
			frame.getContentPane().add(MainFrame.deskPanel);
			// the tool bar whose check button the check window drives
			quararo.MainApp.loadAppProperties();
			// options cached from another account set are dropped (they load from this one)
			quararo.MainApp.updateAppOptions(0);
			MainFrame.toolBar = null;
			frame.getContentPane().add(MainFrame.createAppWindowTopComponent(), java.awt.BorderLayout.NORTH);
			frame.setSize(800, 600);
			frame.setVisible(true);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "1001", "现金", 1, 1, 1);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "6001", "主营业务收入", 6, -1, 1);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			timer = closeDialogsLater();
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
			if (frame != null)
				frame.dispose();
			JDBC.defaultJdbcConnection = old;
		}
	}

	/**
	 * Items typed row after row in the grid: Tab past the last column adds the next row straight on
	 * the data set; the row takes the voucher's keys and its number, and both rows are saved.
	 */
	@Test
	void rowAddedByTabSavedWithTheVoucher() throws Exception {
		Connection old = JDBC.defaultJdbcConnection;
		JFrame frame = null;
		try (Connection conn = ScriptAccountSet.create("erpvoutab")) {
			JDBC.defaultJdbcConnection = conn;
			ErpdataConfig config = new ErpdataConfig();
			config.idSystem = 1;
			config.curUserCode = "admin";
			config.userName = "admin";
			ErpdataConfig.currentConfig = config;
			ErpConfig.curUserLimits = 65535;
			java.util.Arrays.fill(ErpPubl.shareTblDataSet, null);
			ErpPubl.database = new Database(conn);
			ErpdataConfig.database = ErpPubl.database;
			frame = new JFrame();
			MainFrame.deskPanel = new JMDIDesktopPane();
			frame.getContentPane().add(MainFrame.deskPanel);
			quararo.MainApp.loadAppProperties();
			quararo.MainApp.updateAppOptions(0);
			MainFrame.toolBar = null;
			frame.getContentPane().add(MainFrame.createAppWindowTopComponent(), java.awt.BorderLayout.NORTH);
			frame.setSize(800, 600);
			frame.setVisible(true);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "1001", "现金", 1, 1, 1);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "6001", "主营业务收入", 6, -1, 1);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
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
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Object[][] rows = JDBC.sqlSelect3(conn, "select ino,acode from ivoucher"
					+ " where year=2026 and month=1 and vtype=1 and vno=1 order by ino");
			assertEquals(2, rows.length);
			assertEquals(2, ((Number) rows[1][0]).intValue());
			assertEquals("6001", rows[1][1]);
		} finally {
			if (frame != null)
				frame.dispose();
			JDBC.defaultJdbcConnection = old;
		}
	}
}
