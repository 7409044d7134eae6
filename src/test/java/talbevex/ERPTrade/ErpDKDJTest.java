package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.AppToolBar;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 到款登记 (ErpDKDJ$DKDJTable): checking a received payment registers it in t_dincomandpay; its
 * 提交审批 of the tool bar works after another window disabled that button.
 */
class ErpDKDJTest {

	@Test
	void checkedPaymentIsRegistered() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trddkdj")) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_gatheringpay(tag,paycode,ptype,hcode,ccode,fcode,payfcy,payrmb,bcode) values('1002','DK01','1','HT01','C01','USD',1000,7000,'admin')");

			ErpDKDJ.DKDJTable.insertRecord(1002);

			Object[][] rows = JDBC.sqlSelect3(conn, "select ddtag,tag,ptype,hcode,fcode,payrmb from t_dincomandpay");
			assertEquals(1, rows.length);
			// an empty table starts the numbering at 2
			assertEquals(2, ((Number) rows[0][0]).intValue());
			assertEquals("1002", rows[0][1]);
			assertEquals("1", rows[0][2]);
			assertEquals("HT01", rows[0][3]);
			assertEquals("USD", rows[0][4]);
			assertEquals(0, new BigDecimal("7000").compareTo((BigDecimal) rows[0][5]));
		}
	}

	@Test
	void submitOfTheToolBarAfterAnotherWindowDisabledIt() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trddkdjbar").accounting(7, "admin").deskWithToolBar()) {
			JDBC.executeSqlUpdate(set.conn, "insert into t_gatheringpay(tag,paycode,ptype,hcode,payrmb) values('1001','DK01','1','HT01',7000)");
			// as a submitted document's window leaves it (ErpWindow.setBtnStatus)
			AppToolBar.findToolbarButtonByActionCommand("check").setEnabled(false);

			// 到款登记 of the tree, its grid clicked, then its 提交审批 (check) of the tool bar
			ErpManangeWindowX.showWindowx("1310");
			ErpDKDJ.DKDJTable grid = ScriptAccountSet.findOnDesk(ErpDKDJ.DKDJTable.class);
			SwingUtilities.invokeAndWait(() -> {
				grid.focusGained(new FocusEvent(grid, FocusEvent.FOCUS_GAINED));
				AppToolBar.findToolbarButtonByActionCommand("check").doClick();
			});

			assertEquals("93", grid.getDataSet().getString("s_tatus"));
			assertEquals("HT01", JDBC.sqlSelectString(set.conn, "select hcode from t_dincomandpay where tag='1001'"));
		}
	}

	/**
	 * 提交审批 of a payment another user deleted after the grid showed it: nothing can be
	 * registered, so the row is not marked 93 and the user is told.
	 */
	@Test
	void failedRegistrationLeavesTheRowUnmarked() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trddkdjfail").accounting(7, "admin").deskWithToolBar()) {
			JDBC.executeSqlUpdate(set.conn, "insert into t_gatheringpay(tag,paycode,ptype,hcode,payrmb) values('1001','DK01','1','HT01',7000)");
			ErpManangeWindowX.showWindowx("1310");
			ErpDKDJ.DKDJTable grid = ScriptAccountSet.findOnDesk(ErpDKDJ.DKDJTable.class);
			JDBC.executeSqlUpdate(set.conn, "delete from t_gatheringpay where tag='1001'");
			boolean[] told = new boolean[1];
			Thread answer = ScriptAccountSet.answerLater("错误", dialog -> {
				told[0] = true;
				ScriptAccountSet.find(dialog, "关闭").doClick();
			});
			SwingUtilities.invokeAndWait(() -> {
				grid.focusGained(new FocusEvent(grid, FocusEvent.FOCUS_GAINED));
				AppToolBar.findToolbarButtonByActionCommand("check").doClick();
			});
			answer.join(20000);

			assertTrue(told[0]);
			assertNotEquals("93", grid.getDataSet().getString("s_tatus"));
			assertEquals(0, JDBC.sqlSelectInt(set.conn, "select count(*) from t_dincomandpay"));
		}
	}
}
