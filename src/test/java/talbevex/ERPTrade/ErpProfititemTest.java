package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Budget items (menu 业务设置/预算项目, ErpProfititem.ProfititemSetup): an item code entered under the
 * contract type 0001 (出口) takes its name from dictionary 12 and is saved to profititem.
 */
class ErpProfititemTest {

	@Test
	void itemEnteredIsSavedWithItsName() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("erpprofititemtest")) {
			ErpProfititem.ProfititemSetup();
			Vector v = new Vector();
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("预算项目定义".equals(f.getTitle()))
					v.addAll(ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class));
			// The 预算项目定义 frame holds two grids, found in this order: the contract types first,
			// then their items.
			GridTable types = (GridTable) v.elementAt(0);
			ErpProfititem.ProfitItemTable items = (ErpProfititem.ProfitItemTable) v.elementAt(1);
			assertEquals("0001", types.getDataSet().getString("code"));

			// the code as typed into the 编码 cell
			items.insertRow();
			DataSet ds = items.getDataSet();
			ds.setString("pfticode", "02");
			// setString alone fills no name. The lookup in dictionary 12 runs only when the edited
			// value is posted, as the cell editor does.
			items.onPostEditingValue(ds, items.getColumn("pfticode"));
			ds.post();
			items.saveChanges();
			// Item 02 of type 0001 is saved with the name 运杂费, taken from the dictionary.
			assertEquals("运杂费", JDBC.sqlSelectString(set.conn,
					"select pftiname from profititem where code='0001' and pfticode='02'"));
		}
	}
}
