package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Vector;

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
		for (JInternalFrame f : desktop.getAllFrames())
			if (title.equals(f.getTitle())) {
				Vector v = new Vector();
				collect(f.getContentPane(), v);
				GridTable[] g = new GridTable[v.size()];
				v.copyInto(g);
				return g;
			}
		throw new AssertionError("no window " + title);
	}

	static void collect(Container c, Vector v) {
		for (Component child : c.getComponents()) {
			if (child instanceof GridTable)
				v.addElement(child);
			if (child instanceof Container)
				collect((Container) child, v);
		}
	}

	@Test
	void currencyEnteredIsOfferedForItsRate() throws Exception {
		Connection conn = ScriptAccountSet.create("erpbaseinfotest");
		Connection saved = JDBC.defaultJdbcConnection;
		JMDIDesktopPane savedDesk = MainFrame.deskPanel;
		JDBC.defaultJdbcConnection = conn;
		MainFrame.deskPanel = new JMDIDesktopPane();
		try {
			ErpBaseInfo.setFcode();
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
			assertEquals(0, new BigDecimal("7.12").compareTo((BigDecimal) JDBC.sqlSelect2(conn,
					"select rexrate from fexrate where fcode='USD'")[0]));
		} finally {
			JDBC.defaultJdbcConnection = saved;
			MainFrame.deskPanel = savedDesk;
			conn.close();
		}
	}
}
