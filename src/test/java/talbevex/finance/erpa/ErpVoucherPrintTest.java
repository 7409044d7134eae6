package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.print.PreviewFrame;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 凭证打印 on an account set built from the scripts: a voucher of two items goes through the
 * shipped 凭证 format to the preview, with the debit and credit totals of its items.
 */
public class ErpVoucherPrintTest {

	@Test
	void voucherPrintedToThePreviewWithItsTotals() throws Exception {
		// no private formats (operator ""): the shipped format is taken without a choice dialog
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpvouprint").accounting(1, "").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			// Voucher 7 uses type 2, so the type is registered with its name before the voucher is
			// written.
			update(conn, "insert into vtype(vtype,vname) values(2,'收款凭证')");
			Timestamp day = Timestamp.valueOf("2026-01-10 00:00:00");
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare) values(2026,1,2,7,?,'admin')", day);
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,2,7,1,?,'销售收现','1001',1,250.50)", day);
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,2,7,2,?,'销售收现','6001',-1,250.50)", day);

			ErpVoucherPrint[] print = new ErpVoucherPrint[1];
			// Construction and printing run on the event thread because they open windows on the
			// desk.
			SwingUtilities.invokeAndWait(() -> {
				print[0] = new ErpVoucherPrint(2026, 1, "select * from hvoucher where year=2026 and month=1 order by vtype,vno",
						-1, null, null, true);
				print[0].voucherPrint();
			});
			// total[0] is the debit and total[1] the credit; each side holds one item of 250.50.
			assertEquals(0, new BigDecimal("250.50").compareTo(print[0].total[0]));
			assertEquals(0, new BigDecimal("250.50").compareTo(print[0].total[1]));
			boolean preview = false;
			// Passes if any frame on the desk is the preview.
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				preview |= f instanceof PreviewFrame;
			assertTrue(preview);
		}
	}
}
