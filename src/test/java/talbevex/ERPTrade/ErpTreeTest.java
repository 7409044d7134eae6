/*
 * Drives the 业务树 definition window as a user would. It takes the first grid of the frame titled
 * 业务树 and edits the description of row 7150, then saves it and reads it back from deftree. It then
 * opens tree 7150 and searches every desk frame for a tabbed pane whose only tab is titled LC. The
 * edit has to be saved before the window opens, because the window is built from that description.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Business trees (menu 业务设置/业务树定义, ErpTree.treeDefine): the window description entered for
 * tree 7150 is saved to deftree and opens the tree's window (menu 到证信息) by it.
 */
class ErpTreeTest {

	@Test
	void descriptionEnteredOpensTheTreeWindow() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("erptreetest")) {
			ErpTree.treeDefine();
			// Grids are gathered only from frames titled 业务树, so elementAt(0) is the first grid of
			// that window.
			Vector v = new Vector();
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("业务树".equals(f.getTitle()))
					v.addAll(ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class));
			GridTable trees = (GridTable) v.elementAt(0);

			DataSet ds = trees.getDataSet();
			// The id is checked before each move, so the loop stops with the cursor on row 7150.
			for (int i = 0; ds.getInt("id") != 7150; i++)
				ds.goToRow(i);
			// CAPTION=LC in this description is the tab title that the search below looks for.
			ds.setString("demotype", "<TITLE> LC list <DESC> 7150 <TAB> <ADD> CAPTION=LC index=0 <ADD/> <TAB/>");
			ds.post();
			trees.saveChanges();
			assertEquals("<TITLE> LC list <DESC> 7150 <TAB> <ADD> CAPTION=LC index=0 <ADD/> <TAB/>",
					JDBC.sqlSelectString(set.conn, "select demotype from deftree where id=7150"));

			ErpManangeWindowX.showWindowx("7150");
			// The flag is or-ed over every tabbed pane, so one matching pane anywhere on the desk
			// is enough.
			boolean opened = false;
			// the tab of the window as its description names it
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				for (JTabbedPane tab : ScriptAccountSet.collectAll(f.getContentPane(), JTabbedPane.class))
					opened |= tab.getTabCount() == 1 && "LC".equals(tab.getTitleAt(0));
			assertTrue(opened);
		}
	}
}
