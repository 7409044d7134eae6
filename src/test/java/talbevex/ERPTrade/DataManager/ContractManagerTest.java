package talbevex.ERPTrade.DataManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.Connection;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.ERPTrade.DataWindows.ContractWindow;
import talbevex.ERPTrade.TradeTestSupport;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 合同管理 (ContractManager.showWindow#1000): a contract picked in the list puts the 合同 tool bar
 * (deftool 1004: 打开) on the trade bar; 打开 opens it in its window (datawin 601), where 提交审批
 * sends it to admin for approval (合同申请执行) and sets it 待审 (30), and 取消审批 takes the
 * request back (新建, 10).
 */
class ContractManagerTest {

	@Test
	void contractOpenedSubmittedAndWithdrawn() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		cfg.userPcode = "01";
		// The bar's components are saved so onClose can restore the bar after the 合同 tool bar is
		// added.
		Component[] bar = MainFrame.tradeBar.getComponents();
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdcontractmgr").config(cfg).onClose(() -> {
			MainFrame.tradeBar.removeAll();
			for (Component c : bar)
				MainFrame.tradeBar.add(c);
		})) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_contract(tag,hcode,htype,tcode,dwid,bcode,amount,s_tatus) values('1001','H002','合同','P001','601','admin',800,'10')");

			ContractManager.showWindow("1000");
			ContractManager.ContractTable list = ScriptAccountSet.find(MainFrame.deskPanel, ContractManager.ContractTable.class);
			// A click with a null event picks the first row, the only contract here.
			list.mouseClicked(null); // the first row picked
			// The button just added is the last component of the bar.
			AbstractButton open = (AbstractButton) MainFrame.tradeBar.getComponent(MainFrame.tradeBar.getComponentCount() - 1);
			assertEquals("打开", open.getText());
			open.doClick();

			ContractWindow.ContractRecord record = ScriptAccountSet.find(MainFrame.deskPanel, ContractWindow.ContractRecord.class);
			assertEquals("H002", record.getDataSet().getString("hcode"));
			// Runs on its own thread because the confirmation dialog is modal; answer clicks 确认
			// and join waits for the submit to end.
			Thread submit = ScriptAccountSet.start(() -> record.actionPerformed(new ActionEvent(record, 0, "check")));
			ScriptAccountSet.answer(dialog -> ScriptAccountSet.find(dialog, "确认").doClick());
			submit.join();

			// 30 is 待审, and the approval request goes to admin.
			assertEquals("30", JDBC.sqlSelectString("select s_tatus from t_contract where hcode='H002'"));
			assertEquals("admin", JDBC.sqlSelectString("select p_rbcode from ratifyapply where rcode='640' and hostcode='H002'"));

			// Withdrawing asks nothing, so it runs on this thread.
			record.actionPerformed(new ActionEvent(record, 0, "uncheck"));
			assertEquals("10", JDBC.sqlSelectString("select s_tatus from t_contract where hcode='H002'"));
			// The request row is gone, so the lookup gives null.
			assertEquals(null, JDBC.sqlSelectString("select p_rbcode from ratifyapply where hostcode='H002'"));
		}
	}
}
