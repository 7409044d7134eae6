package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.awt.MutiSelectableList;
import melrarix.table.TableSaveCloseTest;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Submitting a contract for approval (ErpWindow.onCheck → ErpRatify): the chain 合同审批 of the
 * account set's ratifyitem/ratifylink sends the task to admin at level 1, unanswered; once admin
 * agrees, the chain is through and the contract's next status is 20 (执行).
 */
class ErpRatifyTest {

	@Test
	void submitSendsTaskToChainApprover() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdratify")) {
			Connection conn = set.conn;
			int tid = ErpRatify.CreateTaskID();
			ErpRatify ratify = new ErpRatify(tid, "1001", "HT", "HT001", "合同审批", "admin", 1500d, null);
			ratify.forBatchRatify = true; // takes the chain's approvers without the 请求审批 dialog
			// as ratifyRequestSubmit gives them from ErpWindow.onCheck
			ratify.defaultApplExpl = "合同HT001请求审批";
			ratify.queryMethod = "talbevex.ERPTrade.ErpWindow.ratifyUpdate(TOSTATUS,\"t_contract\",\"1001\")";
			ratify.taskTitle = "合同";
			// No dialog is shown here, because forBatchRatify is set.
			ratify.ratifyRequest(null);
			ratify.close();
			// There is one task row: chain 1, level 1, sent to admin, with p_res "0" meaning
			// unanswered.
			Object[][] rows = JDBC.sqlSelect3(conn,
					"select rcode, rlevel, p_rbcode, p_res, hostcode from ratifyapply where tid=" + tid);
			assertEquals(1, rows.length);
			assertEquals(1, ((Number) rows[0][0]).intValue());
			assertEquals(1, ((Number) rows[0][1]).intValue());
			assertEquals("admin", rows[0][2]);
			assertEquals("0", rows[0][3]);
			assertEquals("HT001", rows[0][4]);

			// admin agrees (ErpRatifyTable.updatePassedColumn), then doCheck asks the chain again:
			// no level is left, so the task is through and the contract goes to status2 (执行)
			JDBC.executeSqlUpdate(conn, "update ratifyapply set pass='1', p_res='1', p_date=current_timestamp where tid=" + tid);
			// This constructor reopens the existing task tid at level "1" instead of creating a
			// new one.
			ErpRatify check = new ErpRatify(tid, "1001", "HT", "1", "合同审批", "HT001", "admin", "合同",
					"talbevex.ERPTrade.ErpWindow.ratifyUpdate(TOSTATUS,\"t_contract\",\"1001\")", 1500);
			// A return of 0 means no level is left to send to.
			assertEquals(0, check.ratifyRequest(null));
			// The status the contract moves to once the chain is through.
			assertEquals("20", check.findRatifyitemStatus(1)[0]);
			check.close();
		}
	}

	/**
	 * 请求审批 dialog of a contract whose chain has li 选单审 and wang 单审 (preselected, listed after
	 * li) at level 1: the user picks li alone, and 确认 leaves the dialog open since wang is a must; with
	 * both picked the task goes to both. With wang 选单审 too, li alone is taken and gets the task.
	 */
	@Test
	void requestDialogKeepsTheMandatoryApprover() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdratifychoose")) {
			Connection conn = set.conn;
			// The chain is rebuilt so that level 1 holds only wang (rmode 1, a must) and li (rmode
			// 3, chosen).
			JDBC.executeSqlUpdate(conn, "delete from ratifylink where rcode='1'");
			JDBC.executeSqlUpdate(conn, "insert into ratifylink(rcode,xh,levl,rwcode,rmode,minvalue,maxvalue)"
					+ " values('1',1,1,'wang',1,0,999999999),('1',2,1,'li',3,0,999999999)");
			// Gives the approvers their names in bcode.
			JDBC.executeSqlUpdate(conn, "insert into bcode(bcode,bname) values('li','李四'),('wang','王五')");
			assertEquals("留在对话框", request(conn, 0));
			assertEquals("li,wang", request(conn, 0, 1));
			JDBC.executeSqlUpdate(conn, "update ratifylink set rmode=3 where rcode='1' and rwcode='wang'");
			// With wang optional too, picking li alone is accepted.
			assertEquals("li", request(conn, 0));
		}
	}

	/**
	 * 提交审批 of contract HT001 with the approvers at those places of the 请求审批 list picked, then
	 * 确认 (放弃 if the dialog stays): the approvers the task went to, or 留在对话框.
	 */
	private static String request(Connection conn, int... picked) throws Exception {
		int tid = ErpRatify.CreateTaskID();
		ErpRatify ratify = new ErpRatify(tid, "1001", "HT", "HT001", "合同审批", "admin", 1500d, null);
		ratify.defaultApplExpl = "合同HT001请求审批";
		ratify.queryMethod = "talbevex.ERPTrade.ErpWindow.ratifyUpdate(TOSTATUS,\"t_contract\",\"1001\")";
		ratify.taskTitle = "合同";
		// ratifyRequest blocks in its modal dialog, so it runs on its own thread while answer
		// drives the dialog.
		Thread request = ScriptAccountSet.start(() -> ratify.ratifyRequest(null));
		boolean[] stays = new boolean[1];
		ScriptAccountSet.answer(dialog -> {
			ScriptAccountSet.find(dialog, MutiSelectableList.class).setSelectedIndices(picked);
			ScriptAccountSet.find(dialog, "确认").doClick();
			// The assignment is deliberate: it records whether 确认 left the dialog open. 放弃 then
			// closes it so that the request thread can end.
			if (stays[0] = dialog.isShowing())
				ScriptAccountSet.find(dialog, "放弃").doClick();
		});
		// The join is bounded so that a dialog left open cannot hang the test.
		request.join(20000);
		ratify.close();
		return stays[0] ? "留在对话框"
				: JDBC.sqlSelectString(conn, "select listagg(p_rbcode, ',') within group (order by p_rbcode) from ratifyapply where tid=" + tid);
	}

	/**
	 * 同意 in the 审批 window (ErpRatify.answerRatifyApply, tree command 604) on the last level of
	 * the chain: the contract goes 执行 (20) and the task keeps its result 1 (同意), passed, so the
	 * grid and the bulletin no longer show it as unanswered, and the 审批意见 typed.
	 */
	@Test
	void agreeKeepsTheResultOnTheTask() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		// The task is addressed to admin, so the 审批 window shows it only to that user.
		cfg.curUserCode = "admin";
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdratifyagree").config(cfg)) {
			Connection conn = set.conn;
			ErpRatify.ButtonPanel buttons = openTask(set);
			ScriptAccountSet.find(MainFrame.deskPanel, ErpRatify.ErpRatifyTable.class).getDataSet().setString("p_opinion", "可以执行");
			// cmdInfor[0] is 同意. It runs on its own thread because its confirmation dialog is
			// modal.
			Thread agree = ScriptAccountSet.start(() -> buttons.actionCommand(buttons.cmdInfor[0]));
			ScriptAccountSet.answer(dialog -> ScriptAccountSet.find(dialog, "是").doClick());
			agree.join(20000);

			assertEquals("20", JDBC.sqlSelectString(conn, "select s_tatus from t_contract where tag='1001'"));
			// 1000 is the task that openTask inserts.
			Object[] task = JDBC.sqlSelect2(conn, "select p_res, pass, p_opinion from ratifyapply where tid=1000");
			assertEquals("1", task[0]);
			assertEquals("1", task[1]);
			assertEquals("可以执行", task[2]);
		}
	}

	/** a contract HT001 waiting for admin at the chain's last level, in the 审批 window */
	private static ErpRatify.ButtonPanel openTask(ScriptAccountSet.Installed set) throws Exception {
		set.freshDataWindow();
		// The contract is in status 30, waiting for the approval. Agreeing moves it to 20.
		JDBC.executeSqlUpdate(set.conn, "insert into t_contract(tag,hcode,bcode,amount,s_tatus) values('1001','HT001','admin',800,'30')");
		// The task has p_res and pass both '0', so it is still unanswered, and its method is what
		// moves the contract to TOSTATUS.
		JDBC.executeSqlUpdate(set.conn, "insert into ratifyapply(tid,rlevel,p_rbcode,xh,rcode,rname,s_rbcode,s_date,s_text,hostid,hosttype,hostcode,method,money,nrtype,p_res,pass,tasktitle)"
				+ " values(1000,1,'admin',1,640,'合同申请执行','admin',current_timestamp,'合同申请执行HT001','1001','2','HT001',"
				+ "'talbevex.ERPTrade.ErpWindow.ratifyUpdate(TOSTATUS,\"t_contract\",\"1001\")',800,1,'0','0','合同')");
		ErpRatify.answerRatifyApply();
		return ScriptAccountSet.find(MainFrame.deskPanel, ErpRatify.ButtonPanel.class);
	}

	/**
	 * 驳回 pressed while the 审批意见 typed is still in its editor (the button takes no focus):
	 * the task is answered 2 (驳回) with that opinion.
	 */
	@Test
	void rejectTakesTheOpinionStillInItsEditor() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdratifyreject").config(cfg)) {
			ErpRatify.ButtonPanel buttons = openTask(set);
			ErpRatify.ErpRatifyTable task = ScriptAccountSet.find(MainFrame.deskPanel, ErpRatify.ErpRatifyTable.class);
			// typePending touches the Swing editor, so it runs on the event thread. It leaves the
			// text in the editor without posting it.
			javax.swing.SwingUtilities.invokeAndWait(() -> TableSaveCloseTest.typePending(task, "p_opinion", "HT001 no"));
			// cmdInfor[1] is 驳回.
			Thread reject = ScriptAccountSet.start(() -> buttons.actionCommand(buttons.cmdInfor[1]));
			ScriptAccountSet.answer(dialog -> ScriptAccountSet.find(dialog, "是").doClick());
			reject.join(20000);

			Object[] answer = JDBC.sqlSelect2(set.conn, "select p_res, p_opinion from ratifyapply where tid=1000");
			assertEquals("2", answer[0]);
			assertEquals("HT001 no", answer[1]);
		}
	}
}
