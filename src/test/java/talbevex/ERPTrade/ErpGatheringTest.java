package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import quararo.AppToolBar;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 到款分配 of the workbench (ErpGathering.ShowErpGathering): a received payment is assigned to a
 * contract's document; the document number fills the line from the copy definition 2029.
 */
class ErpGatheringTest {

	@Test
	void paymentIsAssignedToContractDocument() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdgathering").accounting(7, "admin").deskWithToolBar()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_salestock(tag,vno,hcode,ccode,fcode,amount,bcode) values('1','XS001','HT001','C01','USD',800,'admin')");
			JDBC.executeSqlUpdate(conn, "insert into t_gatheringpay(tag,paycode,ptype,ccode,fcode,payfcy) values('1','DK001','1','C01','USD',800)");

			// the tool bar's 到款分配 on document XS001 of contract HT001
			Hashtable macro = TradeTestSupport.macro("合同号", "HT001", "主表编号", "1");
			// Everything after the first '#' is passed on, so "a#b#c" gives "b#c". With no '#',
			// indexOf is -1 and the whole text is passed.
			String desc = JDBC.sqlSelectString(conn, "select method from deftoolinfo where id=1003 and name='到款分配'");
			ErpGathering.ShowErpGathering(macro, desc.substring(desc.indexOf('#') + 1));
			// The payment of customer C01 is loaded as the master row.
			assertEquals("DK001", ErpGathering.datasetU.getString("paycode"));
			// the lines, clicked, keep the tool bar (their 提交 check, insert)
			ErpGathering.GGridTableD grid = ScriptAccountSet.findOnDesk(ErpGathering.GGridTableD.class);
			// The grid gains focus on the event thread, so the tool bar is switched to it before
			// visibility is checked.
			SwingUtilities.invokeAndWait(() -> grid.focusGained(new FocusEvent(grid, FocusEvent.FOCUS_GAINED)));
			assertTrue(AppToolBar.findToolbarButtonByActionCommand("check").isVisible());

			// a line is added and its 单据号 entered (GGridTableD.onPostEditingValue)
			DataSet lines = ErpGathering.datasetD;
			lines.insertRow(false);
			// as the grid's insert numbers the line and copies the payment's tag (cpmastercol)
			lines.setInt("idx", 1);
			lines.setString("tag", ErpGathering.datasetU.getString("tag"));
			lines.setString("vno", "XS001");
			// values holds the source row of copy definition 2029 for XS001; setFieldValues fills
			// the line from it.
			ErpGathering.values = ErpGathering.getSrcCopyValues(2029, null, " where vno='XS001'");
			ErpGathering.setFieldValues(lines);
			// saveChanges writes the line to t_dgatheringpay.
			lines.saveChanges();

			Object[][] rows = JDBC.sqlSelect3(conn, "select tag,hcode,vno,amount from t_dgatheringpay");
			assertEquals(1, rows.length);
			assertEquals("1", rows[0][0]);
			// hcode and amount were never set on the line; they come from document XS001 through
			// the copy.
			assertEquals("HT001", rows[0][1]);
			assertEquals(0, new BigDecimal("800").compareTo((BigDecimal) rows[0][3]));
		}
	}
}
