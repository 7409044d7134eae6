package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.table.Table;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 提交审批 of a project made by the workbench's 新建项目 (ErpWindow.onCheck): the proposed number
 * 新建项目… is replaced by the next one of the makecode rule of t_budget.tcode (XM and 4 digits),
 * the task goes to the approver and the project's new status is saved.
 */
class ErpWindowSubmitTest {

	@Test
	void submittedProjectGetsItsNumberAndStatus() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		cfg.userPcode = "";
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdsubmit").accounting(7, "admin").deskWithToolBar().config(cfg)
				.onClose(TradeTestSupport.keepWorkbench())) {
			Connection conn = set.conn;

			// 业务工作台 (tree 1000), its 新建项目 confirmed with the number it proposes; the project's window opens
			ErpManangeWindow window = new ErpManangeWindow();
			window.createErpManangeWindow("项目窗口", "1000");
			// Runs off the test thread because newTrade blocks on its confirmation dialog until
			// answer clicks 确认.
			Thread newTrade = ScriptAccountSet.start(() -> window.Method("newTrade"));
			ScriptAccountSet.answer(dialog -> ScriptAccountSet.find(dialog, "确认").doClick());
			// The 20-second limit lets the test carry on, and fail on the asserts, if the dialog
			// is never answered.
			newTrade.join(20000);
			Table head = ErpWindow.desgn.desgntable[0];
			// This is the number the project carries before it is submitted.
			assertEquals("新建项目0000000001", head.getDataSet().getString("tcode"));

			// 提交审批 from the tool bar, confirmed in the 请求审批 dialog
			Thread submit = ScriptAccountSet.start(() -> head.actionPerformed(new ActionEvent(head, 0, "check")));
			ScriptAccountSet.answer(dialog -> ScriptAccountSet.find(dialog, "确认").doClick());
			submit.join(20000);

			Object[] project = JDBC.sqlSelect2(conn, "select tcode,s_tatus from t_budget");
			// After 提交审批 the proposed number is replaced by XM0001, the first number of the rule.
			assertEquals("XM0001", project[0]);
			assertEquals("30", project[1]);
			Object[] task = JDBC.sqlSelect2(conn, "select hostcode,p_rbcode,p_res from ratifyapply");
			assertEquals("XM0001", task[0]);
			assertEquals("admin", task[1]);
			// The approval task is created with p_res 0.
			assertEquals("0", task[2]);
		}
	}
}
