/*
 * Runs the shipped contract query 2 on script-built account sets, either through the pick dialog
 * of QueryManager.execQueryManager2 or straight through QueryManager.execQuery, and reads the
 * hcode column of the result frame left on the desk. Calls that open a dialog run on their own
 * thread and are answered from the test. A refusal is checked by the message text the timer
 * collects and by the absence of the result frame. The department tests give the user and the
 * contracts pcode values, then check that the rows are limited to the user's department.
 */
package talbevex.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 统计查询 (QueryManager.execQueryManager2 through QueryDlg2): the list 2:1 合同明细 of the shipped
 * query 2 合同查询, run with its 币种 parameter left empty, shows the contracts entered; a list that
 * may only be printed is refused. Lists of query 2 with no parameters are run as QueryManager.execQuery
 * runs them, with the user's department path (pcode) restriction; a number parameter typed as other text
 * than a number is refused.
 */
class ExecQueryManager2Test {

	static void contracts(Connection conn) throws Exception {
		ScriptAccountSet.update(conn, "insert into fcode(fcode,fname) values(?,?)", "USD", "美元");
		ScriptAccountSet.update(conn, "insert into fcode(fcode,fname) values(?,?)", "EUR", "欧元");
		// ?1 is used twice, so tag gets the same value as hcode.
		ScriptAccountSet.update(conn, "insert into t_contract(hcode,ccode,fcode,amount,tag) values(?1,?2,?3,?4,?1)", "HT001", "C01", "USD", 1000);
		ScriptAccountSet.update(conn, "insert into t_contract(hcode,ccode,fcode,amount,tag) values(?1,?2,?3,?4,?1)", "HT002", "C02", "EUR", 2500);
		ScriptAccountSet.update(conn, "insert into t_contract(hcode,ccode,fcode,amount,tag) values(?1,?2,?3,?4,?1)", "HT003", "C02", "USD", 300);
	}

	/**
	 * Finds the internal frame by its exact title and reads the data set of the grid in it; null
	 * when no such frame exists, which the refusal tests assert.
	 */
	static DataSet result(String title) {
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			if (title.equals(f.getTitle()))
				return QueryManagerTest.find(f.getContentPane()).getDataSet();
		return null;
	}

	/**
	 * Joins the trimmed hcode of each row in row order with commas, leaving the data set's cursor
	 * on the last row; no rows give an empty string.
	 */
	static String hcodes(DataSet ds) {
		String s = "";
		for (int i = 0; i < ds.getRowCount(); i++) {
			ds.goToRow(i);
			s += (s.isEmpty() ? "" : ",") + ds.getString("hcode").trim();
		}
		return s;
	}

	/** the user admin in department path 01; HT001 is of 01, the other contracts of 02 */
	static void departments(Connection conn) throws Exception {
		ScriptAccountSet.update(conn, "update bcode set pcode=? where bcode=?", "01", "admin");
		// HT001 gets pcode 01 and HT002 and HT003 get 02, so with the restriction only HT001
		// matches the user's 01.
		ScriptAccountSet.update(conn, "update t_contract set pcode=case when hcode=? then ? else ? end", "HT001", "01", "02");
	}

	/** list qid 清单 of query 2, 明细, shown, sorted by hcode, with no parameters */
	static void list(Connection conn, int qid, String qfld, String qcdt) throws Exception {
		// Each list made here has one sort field, hcode; qfld and qcdt come from the caller, and
		// no parm is written, so no parameter dialog is expected.
		ScriptAccountSet.update(conn, "insert into q_queryparm(queryid,qid,queryname,qsum,outs,qfld,cfld,qcdt,gs) values(?,?,?,?,?,?,?,?,?)",
				2, qid, "清单", "明细", "显示", qfld, "10010.hcode:合同号,1", qcdt, "｜");
	}

	@Test
	void listPickedShowsTheContracts() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("execquerymanager2test").hiddenDesk().user(7, "admin", "系统管理员")) {
			contracts(set.conn);
			Thread t = ScriptAccountSet.start(() -> QueryManager.execQueryManager2());
			ScriptAccountSet.answer(dialog -> {
				ScriptAccountSet.find(dialog, JList.class).setSelectedValue("2:1:合同明细", false);
				ScriptAccountSet.find(dialog, "确认").doClick();
			}, dialog -> ScriptAccountSet.find(dialog, "确认").doClick()); // 查询参数: 币种 left empty
			t.join(10000);
			assertFalse(t.isAlive());
			assertEquals("HT001,HT002,HT003", hcodes(result("合同查询明细:合同明细")));
		}
	}

	@Test
	void printOnlyListIsRefused() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("execquerymanager2printonlytest").hiddenDesk().user(7, "admin", "系统管理员")) {
			contracts(set.conn);
			Thread t = ScriptAccountSet.start(() -> QueryManager.execQueryManager2());
			ScriptAccountSet.answer(dialog -> {
				ScriptAccountSet.find(dialog, JList.class).setSelectedValue("2:2:按币种汇总", false);
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			List<String> texts = new ArrayList<String>();
			// The message timer starts only after the pick dialog is answered, so the dialog it
			// closes and records is the refusal that follows.
			Timer closer = ScriptAccountSet.closeDialogs(texts, false);
			t.join(10000);
			closer.stop();
			assertFalse(t.isAlive());
			assertTrue(texts.toString().contains("查询只允许打印!"), texts.toString());
			assertEquals(null, result("合同查询汇总:按币种汇总"));
		}
	}

	@Test
	void untickedSortFieldIsLeftOut() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("execquerymanager2sorttest").hiddenDesk().user(7, "admin", "系统管理员")) {
			contracts(set.conn);
			ScriptAccountSet.update(set.conn, "update q_queryparm set cfld=? where queryid=2 and qid=1", "10010.hcode:合同号,1;10010.ccode:客户,1");
			Thread t = ScriptAccountSet.start(() -> QueryManager.execQuery(2, 1, 0, true, new int[] { 2026, 12, 12 }));
			ScriptAccountSet.answer(dialog -> { // 查询参数: 排序 客户 unticked
				// Index 1 is the second sort field of the cfld set above, 客户; the rows must still
				// come back in hcode order.
				ScriptAccountSet.find(dialog, QueryDialogPanelOrderFieldList.class).setChecked(1, false);
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());
			assertEquals("HT001,HT002,HT003", hcodes(result("合同查询明细:合同明细")));
		}
	}

	@Test
	void orConditionsStayInTheUsersDepartments() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("execquerymanager2ortest").hiddenDesk().user(7, "admin", "系统管理员")) {
			contracts(set.conn);
			departments(set.conn);
			// The two conditions are joined by 或者: fcode = USD matches HT001 and HT003, and no
			// contract has ccode C09. HT003 is of department 02, so the or must stay inside the
			// department restriction and leave only HT001.
			list(set.conn, 3, "10010.hcode,合同号,12,12,0,0,", "美元,10010.fcode:币种,=,USD;客户,10010.ccode:客户,=,C09;AndOr,或者");
			// The list has no parameters, so no dialog opens and the call runs on the test thread.
			QueryManager.execQuery(2, 3, 0, true, new int[] { 2026, 12, 12 });
			assertEquals("HT001", hcodes(result("合同查询明细:清单")));
		}
	}

	@Test
	void amountParameterThatIsNoNumberIsRefused() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("execquerymanager2numbertest").hiddenDesk().user(7, "admin", "系统管理员")) {
			contracts(set.conn);
			// The parm gives parameter 1 the label 最低金额 and type NUMERIC, and the condition
			// compares amount with ^1.
			ScriptAccountSet.update(set.conn, "insert into q_queryparm(queryid,qid,queryname,qsum,outs,qfld,cfld,qcdt,parm,gs) values(?,?,?,?,?,?,?,?,?,?)",
					2, 3, "清单", "明细", "显示", "10010.hcode,合同号,12,12,0,0,", "10010.hcode:合同号,1",
					"金额,10010.amount:合同金额,>=,^1;AndOr,并且", "1,最低金额,NUMERIC,0", "｜");
			Thread t = ScriptAccountSet.start(() -> QueryManager.execQuery(2, 3, 0, true, new int[] { 2026, 12, 12 }));
			ScriptAccountSet.answer(dialog -> { // 查询参数: 最低金额 typed with its unit
				ScriptAccountSet.find(dialog, JTextField.class).setText("1000元");
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			List<String> texts = new ArrayList<String>();
			Timer closer = ScriptAccountSet.closeDialogs(texts, false);
			t.join(10000);
			closer.stop();
			assertFalse(t.isAlive());
			// The refusal names the parameter by its label, and no result frame is opened.
			assertTrue(texts.toString().contains("最低金额必须是数字!"), texts.toString());
			assertEquals(null, result("合同查询明细:清单"));
		}
	}

	@Test
	void secondCodeColumnMissingRestrictsByTheFirst() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("execquerymanager2pcodetest").hiddenDesk().user(7, "admin", "系统管理员")) {
			contracts(set.conn);
			departments(set.conn);
			// tablepcode lists two columns, and t_contract has only the first, so the restriction
			// by pcode alone must still leave only HT001.
			ScriptAccountSet.update(set.conn, "update q_querydef set tablepcode=? where queryid=2", "pcode,pcode2"); // t_contract has no pcode2
			list(set.conn, 3, "10010.hcode,合同号,12,12,0,0,", null);
			QueryManager.execQuery(2, 3, 0, true, new int[] { 2026, 12, 12 });
			assertEquals("HT001", hcodes(result("合同查询明细:清单")));
		}
	}

	@Test
	void computedFieldKeepsItsWholeExpression() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("execquerymanager2exprtest").hiddenDesk().user(7, "admin", "系统管理员")) {
			contracts(set.conn);
			// The second field has no table prefix (0.amt) and takes its value from the expression
			// isnull(amount,0), which must reach the query whole.
			list(set.conn, 3, "10010.hcode,合同号,12,12,0,0,;0.amt,金额,2,14,2,0,isnull(amount,0)", null);
			QueryManager.execQuery(2, 3, 0, false, new int[] { 2026, 12, 12 });
			DataSet ds = result("合同查询明细:清单");
			assertEquals("HT001,HT002,HT003", hcodes(ds));
			ds.goToRow(1);
			// Sorted by hcode, row 1 is HT002, whose amount is 2500.
			assertEquals(0, new BigDecimal("2500").compareTo(ds.getBigDecimal("amt")));
		}
	}
}
