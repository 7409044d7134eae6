package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Numbering rules (menu 业务定义/编码规则, MakeCode.define): a rule entered for a table's key field —
 * a constant then a 4-digit increment — is saved to makecode and numbers the next record by it.
 */
class MakeCodeTest {

	static void collect(Container c, Vector v) {
		for (Component child : c.getComponents()) {
			if (child instanceof GridTable)
				v.addElement(child);
			if (child instanceof Container)
				collect((Container) child, v);
		}
	}

	@Test
	void ruleEnteredNumbersTheNextRecord() throws Exception {
		Connection conn = ScriptAccountSet.create("makecodetest");
		Connection saved = JDBC.defaultJdbcConnection;
		JMDIDesktopPane savedDesk = MainFrame.deskPanel;
		com.borland.dx.sql.dataset.Database savedDatabase = ErpdataConfig.database;
		JDBC.defaultJdbcConnection = conn;
		ErpdataConfig.database = new com.borland.dx.sql.dataset.Database(conn);
		MainFrame.deskPanel = new JMDIDesktopPane();
		try {
			MakeCode.define();
			Vector v = new Vector();
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("编码定义".equals(f.getTitle()))
					collect(f.getContentPane(), v);
			GridTable fields = (GridTable) v.elementAt(0), parts = (GridTable) v.elementAt(1);

			// the empty row the window opens with: table and key field
			DataSet field = fields.getDataSet();
			field.setString("tblname", "t_budget");
			field.setString("keyfield", "tcode");
			Object[][] rule = { { 1, 0, 0, "PJ" }, { 2, 3, 4, null } }; // 常量 PJ, 递增 4 位
			for (Object[] r : rule) {
				parts.insertRow();
				DataSet ds = parts.getDataSet();
				ds.setInt("idx", (Integer) r[0]);
				ds.setShort("type", ((Integer) r[1]).shortValue());
				ds.setShort("ndig", ((Integer) r[2]).shortValue());
				if (r[3] != null)
					ds.setString("reltable", (String) r[3]);
				ds.post();
			}
			parts.saveChanges();
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from makecode where tblname='t_budget' and keyfield='tcode'"));

			JDBC.executeSqlUpdate(conn, "insert into t_budget(tag,tcode) values('1','PJ0007')");
			assertEquals("PJ0008", MakeCode.generateCode("t_budget", "tcode", null));
		} finally {
			JDBC.defaultJdbcConnection = saved;
			ErpdataConfig.database = savedDatabase;
			MainFrame.deskPanel = savedDesk;
			conn.close();
		}
	}
}
