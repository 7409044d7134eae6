package talbevex.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The statistical query shipped over contracts (q_querydef 1 合同统计, list 2 按客户汇总), run as the
 * menu 查询/统计查询 runs it (QueryManager.execQuery): the contracts entered are summed by customer.
 */
class QueryManagerTest {

	static QueryGridTable find(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof QueryGridTable)
				return (QueryGridTable) child;
			if (child instanceof java.awt.Container) {
				QueryGridTable t = find((java.awt.Container) child);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	@Test
	void contractsAreSummedByCustomer() throws Exception {
		Connection conn = ScriptAccountSet.create("querymanagertest");
		Connection saved = JDBC.defaultJdbcConnection;
		JMDIDesktopPane savedDesk = MainFrame.deskPanel;
		JDBC.defaultJdbcConnection = conn;
		ErpdataConfig savedCfg = ErpdataConfig.currentConfig;
		MainFrame.deskPanel = new JMDIDesktopPane();
		// logged in as admin to the trade system (07)
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.idSystem = 7;
		cfg.curUserCode = "admin";
		cfg.userName = "系统管理员";
		ErpdataConfig.currentConfig = cfg;
		try {
			PreparedStatement ps = conn.prepareStatement("insert into t_contract(hcode,ccode,fcode,amount) values(?,?,?,?)");
			String[][] rows = { { "HT001", "C01", "1000" }, { "HT002", "C02", "2500" }, { "HT003", "C01", "500" } };
			for (String[] r : rows) {
				ps.setString(1, r[0]);
				ps.setString(2, r[1]);
				ps.setString(3, "USD");
				ps.setBigDecimal(4, new BigDecimal(r[2]));
				ps.executeUpdate();
			}

			QueryManager.execQuery(1, 2, 0, false, new int[] { 2026, 12, 12 });

			JInternalFrame[] frames = MainFrame.deskPanel.getAllFrames();
			QueryGridTable table = null;
			for (JInternalFrame f : frames)
				if ("合同统计汇总:按客户汇总".equals(f.getTitle()))
					table = find(f.getContentPane());
			DataSet ds = table.getDataSet();
			assertEquals(2, ds.getRowCount());
			ds.goToRow(0);
			assertEquals("C01", ds.getString("ccode").trim());
			assertEquals(0, new BigDecimal("1500").compareTo(ds.getBigDecimal("amount")));
			ds.goToRow(1);
			assertEquals("C02", ds.getString("ccode").trim());
			assertEquals(0, new BigDecimal("2500").compareTo(ds.getBigDecimal("amount")));
		} finally {
			JDBC.defaultJdbcConnection = saved;
			MainFrame.deskPanel = savedDesk;
			ErpdataConfig.currentConfig = savedCfg;
			conn.close();
		}
	}
}
