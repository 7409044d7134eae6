package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 维修记录 (FixedAssetsOtherApp.facardMaintainRecord): the asset code brings the card's details
 * into the record, and the record with its cost is saved to fa_maintain for the open month.
 */
class FAMaintainRecordTest {

	@Test
	void recordTakesTheCardAndIsSaved() throws Exception {
		Connection conn = ScriptAccountSet.create("famaintainrecordtest");
		Connection saved = JDBC.defaultJdbcConnection;
		JDBC.defaultJdbcConnection = conn;
		ErpdataConfig config = new ErpdataConfig();
		config.configWorkSpace("01", "测试", "admin", "系统管理员", new Vector());
		ErpdataConfig.currentConfig = config;
		JMDIDesktopPane oldDesk = MainFrame.deskPanel;
		JFrame frame = new JFrame();
		MainFrame.deskPanel = new JMDIDesktopPane();
		frame.getContentPane().add(MainFrame.deskPanel);
		frame.setSize(800, 600);
		frame.setVisible(true);
		try {
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,2,' ',2)");
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,tcode,bcode,scode,ocode,ovalue,tdepr,nvalue) values"
					+ "(2026,2,1,'A001','车床','01','01','01','01',120000,960,4800)");
			boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					FixedAssetsOtherApp.facardMaintainRecord();
					FixedAssetsOtherAppClosure7 t = null;
					for (javax.swing.JInternalFrame f : MainFrame.deskPanel.getAllFrames())
						if (t == null)
							t = (FixedAssetsOtherAppClosure7) find(f.getContentPane());
					t.insertRow();
					DataSet ds = t.getDataSet();
					ds.setString("fcode", "A001");
					t.onPostEditingValue(ds, t.getColumn("fcode"));
					ds.setBigDecimal("cost", new BigDecimal("500"));
					ds.setString("myy", "轴承磨损");
					ok[0] = t.trySaveChanges();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertTrue(ok[0]);
			Object[][] rec = JDBC.sqlSelect3(conn, "select fname,bcode,cost,ovalue,myy from fa_maintain where myear=2026 and mmonth=2 and fcode='A001'");
			assertEquals(1, rec.length);
			assertEquals("车床", rec[0][0]);
			assertEquals("01", rec[0][1]);
			assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) rec[0][2]));
			assertEquals(0, new BigDecimal("120000").compareTo((BigDecimal) rec[0][3]));
			assertEquals("轴承磨损", rec[0][4]);
		} finally {
			JDBC.defaultJdbcConnection = saved;
			ErpdataConfig.currentConfig = null;
			MainFrame.deskPanel = oldDesk;
			frame.dispose();
			conn.close();
		}
	}

	private static Component find(Container c) {
		for (Component x : c.getComponents()) {
			if (x instanceof FixedAssetsOtherAppClosure7)
				return x;
			if (x instanceof Container) {
				Component t = find((Container) x);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
