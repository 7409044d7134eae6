package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.sql.dataset.Database;

import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 开证申请 and 信用证登记 of the workbench (ErpLocredit): the L/C is made from the contract through the
 * copy definition 2025; once approved (status 12) its registration needs the L/C number and moves
 * the L/C status from 10 to 50.
 */
class ErpLocreditTest {

	@Test
	void letterOfCreditIsMadeFromContractAndRegistered() throws Exception {
		Connection conn = ScriptAccountSet.create("trdlocredit");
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
			JDBC.executeSqlUpdate(conn, "insert into t_contract(tag,hcode,ccode,fcode,amount,s_tatus,bcode) values('1','HT001','C01','USD',5000,'20','admin')");

			// the tool bar's 开证申请 on contract HT001
			Hashtable macro = new Hashtable();
			macro.put("合同号", "HT001");
			ErpLocredit.showErpLocreditWindow("7300", macro);
			Object[][] rows = JDBC.sqlSelect3(conn, "select lctype,ccode,fcode,amount,s_tatus,ls_tatus,lcincode from t_locredit where hcode='HT001'");
			assertEquals(1, rows.length);
			assertEquals("2", rows[0][0]);
			assertEquals("C01", rows[0][1]);
			assertEquals("USD", rows[0][2]);
			assertEquals(0, new BigDecimal("5000").compareTo((BigDecimal) rows[0][3]));
			assertEquals("10", rows[0][4]);
			assertEquals("10", rows[0][5]);
			assertEquals("HT001--0001", rows[0][6]);

			// approved; 信用证登记 with the L/C number entered
			JDBC.executeSqlUpdate(conn, "update t_locredit set s_tatus='12'");
			ErpLocredit.showRgLocredit(macro, "7310");
			ErpLocredit.LocreditRecordTable2 rg = find(MainFrame.deskPanel);
			rg.getDataSet().setString("lccode", "LC001");
			rg.actionPerformed(new ActionEvent(rg, ActionEvent.ACTION_PERFORMED, "check"));
			assertEquals("50", JDBC.sqlSelectString(conn, "select ls_tatus from t_locredit where hcode='HT001'"));
		} finally {
			JDBC.defaultJdbcConnection = old;
			ErpdataConfig.database = oldDatabase;
			MainFrame.deskPanel = oldDesk;
			frame.dispose();
			conn.close();
		}
	}

	private static ErpLocredit.LocreditRecordTable2 find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof ErpLocredit.LocreditRecordTable2)
				return (ErpLocredit.LocreditRecordTable2) child;
			if (child instanceof Container) {
				ErpLocredit.LocreditRecordTable2 found = find((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
