package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.AppToolBar;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 到款挂靠 (ErpDGatheringPay.showDGatheringPay): 提交 (check) of the tool bar on the attached lines of a
 * registered payment agrees their applied amounts (script onCheck of datatable 1332 calling setAppField)
 * and saves them.
 */
class ErpDGatheringPayTest {

	@Test
	void checkAgreesAppliedAmounts() throws Exception {
		// accounting and deskWithToolBar are needed so the tool bar's check button exists and can
		// be found.
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trddgatheringpay").accounting(7, "admin").deskWithToolBar()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_gatheringpay(tag,paycode,ptype,s_tatus,fcode,payfcy,payrmb) values('1002','DK01','1','93','USD',1000,7000)");
			JDBC.executeSqlUpdate(conn, "insert into t_dgatheringpay(tag,idx,hcode,vno,fcode,appfcy,apprmb) values('1002',1,'HT01','XS01','USD',1000,7000)");

			ErpDGatheringPay.showDGatheringPay();
			// The registered payment (status 93) is loaded as the master row, with its one
			// attached line.
			assertEquals("DK01", ErpDGatheringPay.datasetU.getString("paycode"));
			assertEquals(1, ErpDGatheringPay.datasetD.getRowCount());

			// the lines clicked, then 提交 (check) of the tool bar (after the window's own focus events)
			ErpDGatheringPay.GGridTableD lines = ScriptAccountSet.find(ErpDGatheringPay.frame, ErpDGatheringPay.GGridTableD.class);
			// Both steps run on the event thread. The focus call comes first so that 提交 acts on
			// the lines grid.
			SwingUtilities.invokeAndWait(() -> {
				lines.focusGained(new FocusEvent(lines, FocusEvent.FOCUS_GAINED));
				AppToolBar.findToolbarButtonByActionCommand("check").doClick();
			});

			Object[][] rows = JDBC.sqlSelect3(conn, "select agrfcy,agrrmb from t_dgatheringpay where tag='1002'");
			// The agreed amounts equal the applied 1000 and 7000; compareTo ignores scale.
			assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) rows[0][0]));
			assertEquals(0, new BigDecimal("7000").compareTo((BigDecimal) rows[0][1]));
		}
	}
}
