package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 分录查询 (ErpApp.queryVoucherItem) on an account set built from the scripts: of two vouchers of
 * January the items of the account asked for are listed, those of the other account are not.
 */
public class ErpVoucherItemTableTest {

	@Test
	void itemsOfTheAccountListed() throws Exception {
		// ErpPubl fields are static and shared with other tests; they are saved here and restored
		// in onClose.
		int oldOption = ErpPubl.dlgOption, oldDc = ErpPubl.dcOption;
		String oldACode = ErpPubl.acode, oldExpl = ErpPubl.expl;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpvouitem").accounting(1, "admin").desk()
				.onClose(() -> {
					ErpPubl.dlgOption = oldOption;
					ErpPubl.dcOption = oldDc;
					ErpPubl.acode = oldACode;
					ErpPubl.expl = oldExpl;
				})) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			Timestamp day = Timestamp.valueOf("2026-01-10 00:00:00");
			ScriptAccountSet.cashSale(conn, 2026, 1, day);
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare) values(2026,1,1,2,?,'admin')", day);
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,1,2,1,?,'退货','6001',1,30)", day);
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,1,2,2,?,'退货','1001',-1,30)", day);

			// 2026-01, vouchers 1 to 9, account 1001, any summary, debit or credit, posted or not
			ErpPubl.expl = "";
			ErpPubl.dlgOption &= ~0x100;
			ErpPubl.dcOption = 0;
			// Loads and initialises ErpApp before the fields below are set, so nothing its static
			// initialiser sets can overwrite them.
			Class.forName(ErpApp.class.getName());
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			// Start and end of the range are the same month, 2026-01.
			ErpPubl.ymd[3] = 2026;
			ErpPubl.ymd[4] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::queryVoucherItem);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfVouNo2.setText("9");
				p.tfACode.setText("1001");
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			ErpVoucherItemTable table = ScriptAccountSet.findOnDesk(ErpVoucherItemTable.class);
			DataSet ds = table.getDataSet();
			// Account 1001 is in both vouchers (the sale and the credit of 30 in voucher 2); the
			// two 6001 items are left out.
			assertEquals(2, ds.getRowCount());
			// read on the event thread, where the grid paints its row marks as the rows move
			String[] acodes = new String[2];
			SwingUtilities.invokeAndWait(() -> {
				ds.first();
				acodes[0] = ds.getString("acode");
				ds.next();
				acodes[1] = ds.getString("acode");
			});
			assertEquals("1001", acodes[0]);
			assertEquals("1001", acodes[1]);
		}
	}
}
