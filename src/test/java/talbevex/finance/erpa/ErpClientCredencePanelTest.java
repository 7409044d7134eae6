/*
 * Checks the client credit analysis by writing vouchers straight into ivoucher and then driving
 * the panel's own query button. item writes one voucher line, sale sets up client C01, and query
 * opens the panel and runs the search. Each test installs a fresh account set, adds its vouchers
 * before querying, and then polls until the panel's background loading produces results.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 往来核销 (客户资信分析) on an account set built from the scripts: a receivable of 1000.00 paid
 * 400.00 thirty days later leaves 600.00 open sixty days to the end date; the client's weighted
 * days are (400*30 + 600*60) / 1000 = 48.00.
 */
public class ErpClientCredencePanelTest {

	/**
	 * The month comes from characters 5 to 7 of the date, so "2026-02-09" books into month 2; a
	 * debit line always gets ino 1 and a credit line ino 2, which fits vouchers of exactly two
	 * lines.
	 */
	static void item(Connection conn, int vno, String vdate, String acode, String ccode, int vdc, String rmb) throws Exception {
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,bcode,ccode,vdc,rmb) values(2026,?,1,?,?,?,'x',?,' ',?,?,?)",
				Integer.parseInt(vdate.substring(5, 7)), vno, vdc > 0 ? 1 : 2, Timestamp.valueOf(vdate + " 00:00:00"), acode, ccode, vdc,
				new BigDecimal(rmb));
	}

	/** Account 1122 and client C01's sale of 1000.00 on 2026-01-10, 400.00 of it paid on 2026-02-09. */
	static void sale(Connection conn) throws Exception {
		update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('1122','应收账款',1,1,1,8)");
		update(conn, "insert into ccode(ccode,cname) values('C01','大华')");
		// Each voucher pairs the client line on 1122 with a counter-line on another account, and
		// those counter-lines carry a blank client code.
		item(conn, 1, "2026-01-10", "1122", "C01", 1, "1000");
		item(conn, 1, "2026-01-10", "6001", " ", -1, "1000");
		item(conn, 2, "2026-02-09", "1002", " ", 1, "400");
		item(conn, 2, "2026-02-09", "1122", "C01", -1, "400");
	}

	/** 客户信用期 opened and queried from 2026-01-01 to 2026-03-11. */
	static ErpClientCredencePanel query() throws Exception {
		ErpClientCredencePanel[] panel = new ErpClientCredencePanel[1];
		// The panel is opened, filled and queried on the event thread, and the button click there
		// starts the search.
		SwingUtilities.invokeAndWait(() -> {
			ErpApp.queryClientCredence();
			// Every desk frame is searched and each result overwrites panel[0], so the value from
			// the last frame visited is the one returned.
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				panel[0] = ScriptAccountSet.find(f.getContentPane(), ErpClientCredencePanel.class);
			panel[0].beginDateField.setText("2026-01-01");
			panel[0].endDateField.setText("2026-03-11");
			ScriptAccountSet.find(panel[0], "查  询").doClick();
		});
		return panel[0];
	}

	@Test
	void paymentDelaysWeighted() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpclientcredence").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			sale(conn);

			ErpClientCredencePanel panel = query();
			// This waits up to 50 x 100 ms for the first client row, and stops as soon as one
			// appears.
			for (int i = 0; i < 50 && panel.clientTableDataSet.getRowCount() == 0; i++)
				Thread.sleep(100);
			// The loop stops at the first client row, so this further pause comes before the
			// client and detail counts are read.
			Thread.sleep(300);

			assertEquals(1, panel.clientTableDataSet.getRowCount());
			panel.clientTableDataSet.first();
			assertEquals("C01", panel.clientTableDataSet.getString("ccode"));
			assertEquals(new BigDecimal("48.00"), panel.clientTableDataSet.getBigDecimal("credence"));
			// C01's two lines are the sale of 1000.00 and the payment of 400.00.
			assertEquals(2, panel.detailTableDataSet.getRowCount());
		}
	}

	@Test
	void footerAveragesAllClients() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpclientcredence").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			sale(conn);
			update(conn, "insert into ccode(ccode,cname) values('C02','东方')");
			// C02 is paid in full 30 days after its sale, so its numerator is 1000 x 30 =
			// 30000.00.
			item(conn, 3, "2026-01-10", "1122", "C02", 1, "1000");
			item(conn, 3, "2026-01-10", "6001", " ", -1, "1000");
			item(conn, 4, "2026-02-09", "1002", " ", 1, "1000");
			item(conn, 4, "2026-02-09", "1122", "C02", -1, "1000");

			ErpClientCredencePanel panel = query();
			// The footer value is polled instead of the row count, because it is only filled once
			// the clients are summed.
			for (int i = 0; i < 50 && panel.clientTable.getColumn("credence_numerator").getBottomValue(0) == null; i++)
				Thread.sleep(100);

			assertEquals(2, panel.clientTableDataSet.getRowCount());
			// the numerators 48000.00 (C01) and 30000.00 (C02) over the two clients
			assertEquals(new BigDecimal("39000.00"), panel.clientTable.getColumn("credence_numerator").getBottomValue(0));
		}
	}
}
