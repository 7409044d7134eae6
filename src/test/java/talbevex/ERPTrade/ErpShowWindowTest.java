package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.Table;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 合同单据 of the workbench's contract node (showWindow#… → ErpShowWindow): the documents of the
 * selected contract are listed, and a document edited there is saved.
 */
class ErpShowWindowTest {

	@Test
	void contractDocumentsListedAndEdited() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdshow")) {
			Connection conn = set.conn;
			// The second document belongs to HT009. It must not be listed for contract HT001.
			JDBC.executeSqlUpdate("insert into t_salestock(tag,vno,hcode,amount) values('1001','XS001','HT001',100),('1002','XS009','HT009',900)");

			// the tool bar string of deftoolinfo 1002/7, run with the macros of the selected contract
			String method = JDBC.sqlSelectString(conn, "select method from deftoolinfo where id=1002 and name='合同单据'");
			Hashtable macro = TradeTestSupport.macro("合同号", "HT001");
			// The tool bar string has the form "showWindow#…". Only the part after '#' is what
			// ErpShowWindow takes.
			JInternalFrame window = ErpShowWindow.showErpWindow(macro, method.substring(method.indexOf('#') + 1));
			DataSet docs = ScriptAccountSet.find(window.getContentPane(), Table.class).getDataSet();
			assertEquals(1, docs.getRowCount());
			assertEquals("XS001", docs.getString("vno"));

			// Both columns are edited, but only demo is checked after the save.
			docs.setBigDecimal("amount", new BigDecimal("500"));
			docs.setString("demo", "urgent");
			docs.post();
			// Saving the grid writes back to t_salestock.
			docs.saveChanges();
			assertEquals("urgent", JDBC.sqlSelectString(conn, "select demo from t_salestock where vno='XS001'"));
		}
	}
}
