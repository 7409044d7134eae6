package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.sql.dataset.Database;

import melrarix.table.Table;
import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 合同单据 of the workbench's contract node (showWindow#… → ErpShowWindow): the documents of the
 * selected contract are listed, and a document edited there is saved.
 */
class ErpShowWindowTest {

	@Test
	void contractDocumentsListedAndEdited() throws Exception {
		Connection conn = ScriptAccountSet.create("trdshow");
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
			JDBC.executeSqlUpdate("insert into t_salestock(tag,vno,hcode,amount) values('1001','XS001','HT001',100),('1002','XS009','HT009',900)");

			// the tool bar string of deftoolinfo 1002/7, run with the macros of the selected contract
			String method = JDBC.sqlSelectString(conn, "select method from deftoolinfo where id=1002 and name='合同单据'");
			Hashtable macro = new Hashtable();
			macro.put("合同号", "HT001");
			JInternalFrame window = ErpShowWindow.showErpWindow(macro, method.substring(method.indexOf('#') + 1));
			DataSet docs = table(window.getContentPane()).getDataSet();
			assertEquals(1, docs.getRowCount());
			assertEquals("XS001", docs.getString("vno"));

			docs.setBigDecimal("amount", new BigDecimal("500"));
			docs.setString("demo", "urgent");
			docs.post();
			docs.saveChanges();
			assertEquals("urgent", JDBC.sqlSelectString(conn, "select demo from t_salestock where vno='XS001'"));
		} finally {
			JDBC.defaultJdbcConnection = old;
			ErpdataConfig.database = oldDatabase;
			MainFrame.deskPanel = oldDesk;
			frame.dispose();
			conn.close();
		}
	}

	private static Table table(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof Table)
				return (Table) k;
			if (k instanceof Container && table((Container) k) != null)
				return table((Container) k);
		}
		return null;
	}
}
