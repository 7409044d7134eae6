package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Tool bar definitions (menu 业务设置/业务工具定义, ErpTool.dictionaryDefine): a button added to the
 * 项目窗口 tool bar (deftool 1000) is saved to deftoolinfo and shown on the workbench's tool bar.
 */
class ErpToolTest {

	@Test
	void buttonAddedIsShownOnTheWorkbenchToolBar() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("erptooltest")) {
			ErpTool.dictionaryDefine();
			Vector v = new Vector();
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("业务工具".equals(f.getTitle()))
					v.addAll(ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class));
			// The 业务工具 frame holds two grids: the tool bars first, then the buttons of the current
			// one.
			GridTable tools = (GridTable) v.elementAt(0), buttons = (GridTable) v.elementAt(1);

			// master rows by id: 1, 1000 (项目窗口) …
			tools.getDataSet().goToRow(1);
			assertEquals(1000, tools.getDataSet().getInt("id"));
			buttons.insertRow();
			DataSet ds = buttons.getDataSet();
			// idx is the button's place on the tool bar.
			ds.setInt("idx", 2);
			ds.setString("name", "Test2");
			ds.setString("method", "open");
			ds.post();
			buttons.saveChanges();
			assertEquals(1, JDBC.sqlSelectInt(set.conn, "select count(*) from deftoolinfo where id=1000 and name='Test2'"));

			// the workbench's tool bar for its root node
			new ErpManangeWindow().CreateTool(1000, null, "项目窗口");
			boolean shown = false;
			for (Component c : MainFrame.tradeBar.getComponents())
				if (c instanceof AbstractButton && "Test2".equals(((AbstractButton) c).getText()))
					shown = "open".equals(((AbstractButton) c).getActionCommand());
			assertTrue(shown);
		}
	}
}
