package talbevex.ERPTrade.Voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.ERPTrade.ErpVoucherX;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 生成凭证 (datawin V01): an invoice ticked in the dialog becomes an accounting voucher through the
 * 发票 voucher script (debit 1131, credit 5101 with the invoice's 人民币金额 rgsum) in hvoucher/ivoucher.
 */
class VoucherDialogTest {

	@Test
	void tickedInvoiceBecomesAVoucher() throws Exception {
		// Copied now and written back into the same array in finally, because creating the voucher
		// changes the period.
		int[] oldYmd = ErpPubl.ymd.clone();
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdvoucher").accounting(7, "admin").deskWithToolBar()) {
			Connection conn = set.conn;
			// the accounts set up in accounting, and an invoice of the workbench
			JDBC.executeSqlUpdate("insert into acode(acode,aname,dc,levl) values('1131','应收账款',1,1),('5101','主营业务收入',-1,1)");
			JDBC.executeSqlUpdate("insert into t_invoice(tag,icode,hcode,fcode,amount,rgsum) values('1001','FP001','HT001','USD',300,2100)");

			// The dialog is built and driven on the event thread.
			SwingUtilities.invokeAndWait(() -> {
				// desc has to be set before construction so the dialog uses window V01.
				VoucherDialog.desc = "V01";
				VoucherDialog dlg = new VoucherDialog();
				// The dialog's handlers read these statics.
				VoucherDialog.dlg = dlg;
				// the user ticks the invoice and gives the date
				VoucherDialog.selectTable invoices = (VoucherDialog.selectTable) VoucherDialog.desgn.desgntable[0];
				VoucherDialog.table = invoices;
				// A single click at x 5, y 5 ticks the first invoice row.
				invoices.mouseClicked(new MouseEvent(invoices, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
				dlg.createDate.setText("2026-12-12");
				dlg.create();
			});

			// One voucher of type 1, in 2026-12 as taken from the date entered.
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from hvoucher where year=2026 and month=12 and vtype=1"));
			Object[][] items = JDBC.sqlSelect3(conn, "select acode,vdc,rmb from ivoucher order by ino");
			assertEquals(2, items.length);
			assertEquals("1131", items[0][0]);
			// vdc 1 is the debit line and −1 the credit line, matching the dc of 1131 and 5101.
			assertEquals(1, ((Number) items[0][1]).intValue());
			assertEquals("5101", items[1][0]);
			assertEquals(-1, ((Number) items[1][1]).intValue());
			// a USD 300 invoice is booked at its 人民币金额, not at its foreign amount
			assertEquals(0, new BigDecimal("2100").compareTo((BigDecimal) items[1][2]));
		} finally {
			// the period and voucher type the voucher window keeps for the next one
			System.arraycopy(oldYmd, 0, ErpPubl.ymd, 0, oldYmd.length);
			ErpVoucherX.vtype = "";
			ErpVoucherX.sqlfilter = "";
		}
	}
}
