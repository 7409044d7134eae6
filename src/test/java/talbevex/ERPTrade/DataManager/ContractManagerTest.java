package talbevex.ERPTrade.DataManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.ERPTrade.DataWindows.ContractWindow;
import talbevex.ERPTrade.TradeTestSupport;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 合同管理 (ContractManager.showWindow#1000): a contract picked in the list opens in its window
 * (datawin 601), where 提交审批 sends it to admin for approval (合同申请执行) and sets it 待审 (30).
 */
class ContractManagerTest {

	@Test
	void contractOpenedAndSubmitted() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		cfg.userPcode = "01";
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdcontractmgr").config(cfg)) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_contract(tag,hcode,htype,tcode,dwid,bcode,amount,s_tatus) values('1001','H002','合同','P001','601','admin',800,'10')");

			ContractManager.showWindow("1000");
			ContractManager.ContractTable list = ScriptAccountSet.find(MainFrame.deskPanel, ContractManager.ContractTable.class);
			list.mouseClicked(null); // the first row picked
			((ContractManager) list.desgn.manager).open();

			ContractWindow.ContractRecord record = ScriptAccountSet.find(MainFrame.deskPanel, ContractWindow.ContractRecord.class);
			assertEquals("H002", record.getDataSet().getString("hcode"));
			Thread submit = ScriptAccountSet.start(() -> record.actionPerformed(new ActionEvent(record, 0, "check")));
			ScriptAccountSet.answer(dialog -> ScriptAccountSet.find(dialog, "确认").doClick());
			submit.join();

			assertEquals("30", JDBC.sqlSelectString("select s_tatus from t_contract where hcode='H002'"));
			assertEquals("admin", JDBC.sqlSelectString("select p_rbcode from ratifyapply where rcode='640' and hostcode='H002'"));
		}
	}
}
