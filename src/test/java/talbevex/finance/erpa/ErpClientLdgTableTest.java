package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Calendar;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 往来明细帐 (ErpApp.queryClientLdg) on an account set built from the scripts: the items of the
 * client account (property 8) in January are listed per client with their running balance.
 */
public class ErpClientLdgTableTest {

	@Test
	void clientItemsWithBalance() throws Exception {
		String[] oldCode = ErpPubl.code.clone();
		int[] oldYmd = ErpPubl.ymd.clone();
		int oldCurVal = ErpPubl.iCurVal, oldCon = ErpPubl.csBlcCon;
		Calendar oldDate = ErpPubl.csDate;
		String oldDay1 = ErpPubl.outDay1, oldDay2 = ErpPubl.outDay2;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpclientldg").accounting(1, "admin").desk()
				.onClose(() -> {
					System.arraycopy(oldCode, 0, ErpPubl.code, 0, oldCode.length);
					System.arraycopy(oldYmd, 0, ErpPubl.ymd, 0, oldYmd.length);
					ErpPubl.iCurVal = oldCurVal;
					ErpPubl.csBlcCon = oldCon;
					ErpPubl.csDate = oldDate;
					ErpPubl.outDay1 = oldDay1;
					ErpPubl.outDay2 = oldDay2;
				})) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('1122','应收账款',1,1,1,8)");
			update(conn, "insert into ccode(ccode,cname) values('C01','华星公司'),('C02','东方贸易')");
			ErpClientBalanceTableTest.item(conn, 1, 1, "15", "1122", "C01", 1, 500);
			ErpClientBalanceTableTest.item(conn, 1, 2, "15", "6001", null, -1, 500);
			ErpClientBalanceTableTest.item(conn, 2, 1, "20", "1001", null, 1, 200);
			ErpClientBalanceTableTest.item(conn, 2, 2, "20", "1122", "C01", -1, 200);
			ErpClientBalanceTableTest.item(conn, 3, 1, "21", "1122", "C02", 1, 100);
			ErpClientBalanceTableTest.item(conn, 3, 2, "21", "6001", null, -1, 100);

			Class.forName(ErpApp.class.getName());
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::queryClientLdg);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfYearMonthDay[0].setText("2026");
				p.tfYearMonthDay[1].setText("1");
				for (int i = 0; i < p.tfCode.length; i++)
					if (p.tfCode[i] != null)
						p.tfCode[i].setText("");
				p.tfCSDate.setText("2026-01-31");
				p.tfOutDay1.setText("");
				p.tfOutDay2.setText("");
				for (Object box : p.vtCSBlcCon)
					((JCheckBox) box).setSelected(true);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			ErpClientLdgTable table = null;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (table == null)
					table = ScriptAccountSet.find(f.getContentPane(), ErpClientLdgTable.class);
			assertNotNull(table);
			// one row a client with its month's debit, credit and balance
			DataSet ids = table.indexDataSet;
			assertEquals(2, ids.getRowCount());
			ids.first();
			assertEquals("C01", ids.getString("ccode").trim());
			assertEquals(0, new BigDecimal("500").compareTo(ids.getBigDecimal("rmb_DebitTotal")));
			assertEquals(0, new BigDecimal("200").compareTo(ids.getBigDecimal("rmb_CreditTotal")));
			assertEquals(0, new BigDecimal("300").compareTo(ids.getBigDecimal("rmbbalance")));
			ids.next();
			assertEquals("C02", ids.getString("ccode").trim());
			assertEquals(0, new BigDecimal("100").compareTo(ids.getBigDecimal("rmbbalance")));
			// its items with the running balance
			DataSet dds = table.detailDataSet;
			assertEquals(3, dds.getRowCount());
			dds.first();
			dds.next();
			assertEquals("C01", dds.getString("ccode").trim());
			assertEquals(0, new BigDecimal("200").compareTo(dds.getBigDecimal("rmb")));
			assertEquals(0, new BigDecimal("300").compareTo(dds.getBigDecimal("rmbbalance")));
		}
	}
}
