package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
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
 * 合同核算 of the workbench (ErpProfitTotal.showErpProfitTotalWindow): the document's budget items are
 * copied into businessbalance with the document type and listed by window 13900.
 */
class ErpProfitTotalTest {

	@Test
	void documentItemsAreCopiedAndListed() throws Exception {
		Connection conn = ScriptAccountSet.create("trdprofittotal");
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
			JDBC.executeSqlUpdate(conn, "insert into t_salestock(tag,vno,hcode,vtype) values('1','XS001','HT001','单据')");
			JDBC.executeSqlUpdate(conn, "insert into budgetitem(tagcode,hcode,vno,ystype,hostid,item,amount) values('XS001-0001','HT001','XS001','3','1','01',2500),('XS001-0002','HT001','XS001','3','1','02',120)");

			// the tool bar's 合同核算 on document XS001
			Hashtable macro = new Hashtable();
			macro.put("TYPE", "单据");
			macro.put("selcode", "XS001");
			macro.put("主表编号", "1");
			ErpProfitTotal.showErpProfitTotalWindow(macro);

			Object[][] rows = JDBC.sqlSelect3(conn, "select item,vtype,amount from businessbalance where vno='XS001' order by item");
			assertEquals(2, rows.length);
			assertEquals("单据", rows[0][1]);
			assertEquals(2620, ((Number) rows[0][2]).intValue() + ((Number) rows[1][2]).intValue());
			assertEquals(2, find(MainFrame.deskPanel).getDataSet().getRowCount());
		} finally {
			JDBC.defaultJdbcConnection = old;
			ErpdataConfig.database = oldDatabase;
			MainFrame.deskPanel = oldDesk;
			frame.dispose();
			conn.close();
		}
	}

	private static ErpProfitTotal.ProfitTable find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof ErpProfitTotal.ProfitTable)
				return (ErpProfitTotal.ProfitTable) child;
			if (child instanceof Container) {
				ErpProfitTotal.ProfitTable found = find((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
