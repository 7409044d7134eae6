/*
 * Drives a contract amendment through submission and approval on a scripted account set. Contract
 * 1001 is inserted at status 20, its amendment window is opened, a note is set, and the check
 * action runs on a separate thread while the confirmation dialog is answered. The amendment should
 * then be at 30 with an approval task for item 2. The test marks that task agreed, runs
 * ErpRatify's request, and puts the resulting status into the task's method string, which moves
 * the amendment to 20.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainFrame;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 合同变更 submitted for approval (提交审批 on ErpContractModify's amendment, chain RVNAME 合同变更,
 * ratifyitem 2) and approved by admin: the amendment goes 30 (待审) and then, by the task's method,
 * 20 (执行).
 */
class ErpContractModifyRatifyTest {

	@Test
	void amendmentSubmittedAndApproved() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdmodifyratify").config(cfg)) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_contract(tag,hcode,tcode,bcode,fcode,amount,s_tatus) values('1001','HT001','XM001','admin','USD',700,'20')");

			Hashtable macro = TradeTestSupport.macro("主表编号", "1001", "合同号", "HT001", "RVNAME", "合同变更");
			ErpContractModify.showErpContractModifyWindow("C01", macro);
			ErpContractModify.CModifyRecordTable amendment = ScriptAccountSet.find(MainFrame.deskPanel, ErpContractModify.CModifyRecordTable.class);
			amendment.getDataSet().setString("demo", "价格调整");
			// The check action waits on a confirmation dialog, so it runs on its own thread while
			// answer clicks 确认; join waits at most 20 seconds.
			Thread submit = ScriptAccountSet.start(() -> amendment.actionPerformed(new ActionEvent(amendment, 0, "check")));
			ScriptAccountSet.answer(dialog -> ScriptAccountSet.find(dialog, "确认").doClick());
			submit.join(20000);

			Object[] vary = JDBC.sqlSelect2(conn, "select tag,s_tatus,demo from t_contvary");
			assertEquals("30", vary[1]);
			assertEquals("价格调整", vary[2]);
			Object[] task = JDBC.sqlSelect2(conn, "select tid,rcode,p_rbcode,hostcode,method from ratifyapply");
			assertEquals(2, ((Number) task[1]).intValue());
			assertEquals("admin", task[2]);

			// admin agrees; the chain has no level left, so the task's method sets the next status
			int tid = ((Number) task[0]).intValue();
			// Records admin's agreement directly in the task row.
			JDBC.executeSqlUpdate(conn, "update ratifyapply set pass='1', p_res='1', p_date=current_timestamp where tid=" + tid);
			ErpRatify check = new ErpRatify(tid, (String) vary[0], "3", "2", "合同变更", (String) task[3], "admin", "合同变更", (String) task[4], 0);
			assertEquals(0, check.ratifyRequest(null));
			String status = check.findRatifyitemStatus(1)[0];
			check.close();
			// TOSTATUS in the task's method becomes the quoted status followed by 0, so status 20
			// gives "20",0 as its arguments.
			String method = ((String) task[4]).replace("TOSTATUS", "\"" + status + "\",0");
			Utilities.invokeJavaX(method, null);
			assertEquals("20", JDBC.sqlSelectString(conn, "select s_tatus from t_contvary"));
		}
	}
}
