package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.sql.dataset.Database;

import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 到款挂靠 (ErpDGatheringPay.showDGatheringPay): checking the attached lines of a registered payment
 * agrees their applied amounts (script onCheck of datatable 1332 calling setAppField) and saves them.
 */
class ErpDGatheringPayTest {

	@Test
	void checkAgreesAppliedAmounts() throws Exception {
		Connection conn = ScriptAccountSet.create("trddgatheringpay");
		Connection old = JDBC.defaultJdbcConnection;
		Database oldDatabase = ErpdataConfig.database;
		JMDIDesktopPane oldDesk = MainFrame.deskPanel;
		JFrame frame = new JFrame();
		try {
			JDBC.defaultJdbcConnection = conn;
			ErpdataConfig.database = new Database(conn);
			MainFrame.deskPanel = new JMDIDesktopPane();
			frame.getContentPane().add(MainFrame.deskPanel);
			frame.setSize(800, 600);
			frame.setVisible(true);
			JDBC.executeSqlUpdate(conn, "insert into t_gatheringpay(tag,paycode,ptype,s_tatus,fcode,payfcy,payrmb) values('1002','DK01','1','93','USD',1000,7000)");
			JDBC.executeSqlUpdate(conn, "insert into t_dgatheringpay(tag,idx,hcode,vno,fcode,appfcy,apprmb) values('1002',1,'HT01','XS01','USD',1000,7000)");

			ErpDGatheringPay.showDGatheringPay();
			assertEquals("DK01", ErpDGatheringPay.datasetU.getString("paycode"));
			assertEquals(1, ErpDGatheringPay.datasetD.getRowCount());

			// the lines' 提交 (check)
			ErpDGatheringPay.GGridTableD lines = findLines(ErpDGatheringPay.frame);
			lines.actionPerformed(new ActionEvent(lines, ActionEvent.ACTION_PERFORMED, "check"));

			Object[][] rows = JDBC.sqlSelect3(conn, "select agrfcy,agrrmb from t_dgatheringpay where tag='1002'");
			assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) rows[0][0]));
			assertEquals(0, new BigDecimal("7000").compareTo((BigDecimal) rows[0][1]));
		} finally {
			JDBC.defaultJdbcConnection = old;
			ErpdataConfig.database = oldDatabase;
			MainFrame.deskPanel = oldDesk;
			frame.dispose();
			conn.close();
		}
	}

	private static ErpDGatheringPay.GGridTableD findLines(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof ErpDGatheringPay.GGridTableD)
				return (ErpDGatheringPay.GGridTableD) child;
			if (child instanceof Container) {
				ErpDGatheringPay.GGridTableD found = findLines((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
