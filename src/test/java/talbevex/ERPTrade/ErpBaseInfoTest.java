package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Currencies and exchange rates (menu 业务设置/币种, 汇率): two currencies entered in the
 * ErpBaseInfo.setFcode grid are saved and offered by the currency column of the setFexrate grid,
 * where a rate is entered for one of them.
 */
class ErpBaseInfoTest {

	/** the grids of the internal frame a job opened last */
	static GridTable[] grids(JMDIDesktopPane desktop, String title) {
		// The first frame with that exact title is used, and its grids are given in the order they
		// occur in the content pane.
		for (JInternalFrame f : desktop.getAllFrames())
			if (title.equals(f.getTitle())) {
				return ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class).toArray(new GridTable[0]);
			}
		throw new AssertionError("no window " + title);
	}

	@Test
	void currencyEnteredIsOfferedForItsRate() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpbaseinfotest").hiddenDesk()) {
			Connection conn = set.conn;
			ErpBaseInfo.setFcode();
			// The currency window opens under the title 系统商品.
			GridTable fcode = grids(MainFrame.deskPanel, "系统商品")[0];
			DataSet ds = fcode.getDataSet();
			ds.insertRow(false);
			ds.setString("fcode", "USD");
			ds.setString("fname", "美元");
			ds.post();
			ds.insertRow(false);
			ds.setString("fcode", "EUR");
			ds.setString("fname", "欧元");
			ds.post();
			fcode.saveChanges();
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from fcode"));

			ErpBaseInfo.setFexrate();
			GridTable rates = grids(MainFrame.deskPanel, "汇率定义")[0];
			// the currency column offers the codes entered, shown as "code:name"
			Object[] keys = rates.getColumn("fcode").mapKeys.clone();
			Object[] values = rates.getColumn("fcode").mapValues;
			java.util.Arrays.sort(keys);
			assertArrayEquals(new Object[] { "EUR", "USD" }, keys);
			assertTrue(java.util.Arrays.asList(values).contains("USD:美元"));

			ds = rates.getDataSet();
			ds.insertRow(false);
			ds.setDate("fdate", java.sql.Date.valueOf("2026-12-01"));
			ds.setString("fcode", "USD");
			ds.setBigDecimal("rexrate", new BigDecimal("7.12"));
			ds.post();
			rates.saveChanges();
			// compareTo ignores scale, so 7.12 matches however many decimals the column holds.
			assertEquals(0, new BigDecimal("7.12").compareTo((BigDecimal) JDBC.sqlSelect2(conn,
					"select rexrate from fexrate where fcode='USD'")[0]));
		}
	}

	/**
	 * The currencies entered are offered by the currency field of the contract window (datawin 602
	 * of the workbench); the one picked is saved as its code.
	 */
	@Test
	void currencyEnteredIsOfferedInTheContract() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("erpbaseinfocontract")) {
			Connection conn = set.conn;
			java.sql.PreparedStatement ps = conn.prepareStatement("insert into fcode(fcode,fname) values(?,?)");
			String[][] fcodes = { { "USD", "Dollar" }, { "EUR", "Euro" } };
			for (String[] f : fcodes) {
				ps.setString(1, f[0]);
				ps.setString(2, f[1]);
				ps.executeUpdate();
			}
			// the code tables of the data windows, as the login loads them
			MainFrame.dict.remove("select fcode,fname from fcode");
			MainFrame.loadDict();

			java.util.Hashtable macro = TradeTestSupport.macro("t_contract.tag", "1001", "t_contract.hcode", "HT001",
					"t_contract.dwid", "602", "t_contract.s_tatus", "10", "t_contract.bcode", "admin");
			ErpManangeWindow.insertRecord("t_contract", macro);
			// 主表编号 is the tag of the contract just inserted.
			macro.put("主表编号", "1001");
			TradeTestSupport.editableByAdmin(set);
			java.util.Hashtable info = new java.util.Hashtable();
			info.put("DWDESC", JDBC.sqlSelectString(conn, "select dwdesc from datawin where dwid='602'"));
			ErpWindow.showErpWindow(info, macro, null);

			final melrarix.table.Table head = ErpWindow.desgn.desgntable[0];
			int col = 0;
			// Finds the index of the fcode column in the head table.
			while (!"fcode".equals(head.getColumn(col).cellId))
				col++;
			assertTrue(head.getColumn(col).getAidInputer() instanceof CodeDialog);
			head.colSelected = col;
			// pick EUR in the code dialog as the user does
			new Thread() {
				public void run() {
					for (int i = 0; i < 100; i++) {
						for (java.awt.Window w : java.awt.Window.getWindows())
							if (w instanceof CodeDialog && w.isVisible()) {
								final CodeDialog d = (CodeDialog) w;
								// The dialog's table is changed on the event thread.
								javax.swing.SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										for (int r = 0; r < d.model.getRowCount(); r++)
											if ("EUR".equals(d.model.getValueAt(r, 0)))
												d.table.setRowSelectionInterval(r, r);
										d.select();
									}
								});
								return;
							}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}.start();
			// the "..." button of the selected field
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					head.doAidInput(0, null);
				}
			});
			// Both currencies entered are offered.
			assertEquals(2, ((CodeDialog) head.getColumn(col).getAidInputer()).model.getRowCount());
			head.trySaveChanges();
			// The currency picked is saved as its code, not as "code:name".
			assertEquals("EUR", JDBC.sqlSelectString(conn, "select fcode from t_contract where tag='1001'"));
		}
	}
}
