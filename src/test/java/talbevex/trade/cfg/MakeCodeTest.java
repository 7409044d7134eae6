package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.Vector;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Numbering rules (menu 业务定义/编码规则, MakeCode.define): a rule entered for a table's key field —
 * a constant then a 4-digit increment — is saved to makecode and numbers the next record by it.
 */
class MakeCodeTest {

	@Test
	void ruleEnteredNumbersTheNextRecord() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("makecodetest").database().hiddenDesk()) {
			Connection conn = set.conn;
			// the rules are entered anew (the shipped ones for the workbench's numbers go first)
			JDBC.executeSqlUpdate(conn, "delete from makecode where tblname in ('t_budget','t_contract','t_salestock')");
			MakeCode.define();
			Vector v = new Vector();
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("编码定义".equals(f.getTitle()))
					v.addAll(ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class));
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
		}
	}
}
