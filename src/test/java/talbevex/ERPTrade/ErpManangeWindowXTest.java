/*
 * Checks that the 到款信息 window lists only receipts: a payment request is inserted directly into
 * t_gatheringpay, two receipts are entered through the first table of window 1310, then window
 * 7390 is opened and its first table is read by column caption.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 到款信息 of the main window (tree node 7390) shows the receipts entered in 到款登记 (window 1311:
 * 付款单位 ccode, 到款金额 payfcy, ptype 1), not the payment requests (ptype 2).
 */
class ErpManangeWindowXTest {

	@Test
	void paymentInfoShowsTheReceiptsOfTheRegistration() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdpayment")) {
			Connection conn = set.conn;
			// A ptype 2 request with tag 1001; window 7390 must leave it out.
			JDBC.executeSqlUpdate(conn, "insert into t_gatheringpay(tag,paycode,ptype,ccode,payfcy) values('1001','FK001','2','C02',300)");

			// two receipts entered in 到款登记, each numbered after the table's text tags
			ErpManangeWindowX.showWindowx("1310");
			Table entry = ErpManangeWindowX.erpManangeWindow.getDesgn().desgntable[0];
			DataSet ds = entry.getDataSet();
			for (int i = 1; i <= 2; i++) {
				entry.insertRow();
				ds.setString("paycode", "DK00" + i);
				ds.setString("ccode", "C0" + i);
				ds.setBigDecimal("payfcy", new BigDecimal(i * 1000));
				ds.post();
				ds.saveChanges();
			}
			// Tags follow the existing row: the request has 1001, DK001 gets 1002 and DK002 gets
			// 1003.
			assertEquals("1003", JDBC.sqlSelectString(conn, "select tag from t_gatheringpay where paycode='DK002'"));

			ErpManangeWindowX.showWindowx("7390");
			Table info = ErpManangeWindowX.erpManangeWindow.getDesgn().desgntable[0];
			assertEquals(2, info.getDataSet().getRowCount());
			info.getDataSet().first();
			assertEquals("C01", shown(info, "付款单位"));
			// compareTo ignores scale, so 1000.00 still equals 1000.
			assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) shown(info, "到款金额")));
		}
	}

	/**
	 * Returns null when no column shows that caption.
	 */
	private static Object shown(Table table, String caption) {
		TableColumn[] columns = table.getTableColumns();
		for (int i = 0; i < columns.length; i++)
			if (caption.equals(columns[i].displayCaption))
				return columns[i].getDataSetValueAt(table.getDataSet(), -1);
		return null;
	}
}
