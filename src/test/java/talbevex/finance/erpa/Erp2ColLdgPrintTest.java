package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import melrarix.print.PreviewFrame;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 帐簿打印 (ErpLdgPrint.ldgPrint) of the 库存双列 book on an account set built from the scripts:
 * the stock account's goods go through the shipped 库存双列 format to the preview.
 */
public class Erp2ColLdgPrintTest {

	@Test
	void stockBookPrintedToThePreview() throws Exception {
		// no private formats (operator ""): the shipped format is taken without a choice dialog
		int oldType = ErpPubl.ldgType, oldOption = ErpPubl.dlgOption;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erp2colldg").accounting(1, "").desk()
				.onClose(() -> {
					ErpPubl.ldgType = oldType;
					ErpPubl.dlgOption = oldOption;
				})) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('1405','库存商品',1,1,1,132)");
			update(conn, "insert into gcode(gcode,gname) values('G01','棉布'),('G02','丝绸')");
			// Each voucher balances a stock line of 1405 against cash 1001 for the same amount.
			ErpCheckLdgStockTest.item(conn, 1, 1, "1405", "G01", 1, 10, 1000);
			ErpCheckLdgStockTest.item(conn, 1, 2, "1001", null, -1, 0, 1000);
			ErpCheckLdgStockTest.item(conn, 2, 1, "1405", "G02", 1, 5, 500);
			ErpCheckLdgStockTest.item(conn, 2, 2, "1001", null, -1, 0, 500);
			ErpCheckLdgStockTest.item(conn, 3, 1, "1001", null, 1, 0, 400);
			ErpCheckLdgStockTest.item(conn, 3, 2, "1405", "G01", -1, 4, 400);

			// the dialog 三栏帐打印 for 2026-01, 帐本类 库存双列, to the preview
			Class.forName(ErpApp.class.getName());
			// The period runs from ymd[0..1] to ymd[3..4], both 2026-01; ymd[2] is left alone.
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			ErpPubl.ymd[3] = 2026;
			ErpPubl.ymd[4] = 1;
			ErpPubl.ldgType = 3;
			// Ored in so the other option bits are kept.
			ErpPubl.dlgOption |= 0x80;
			// Runs on its own thread because ldgPrint blocks on its dialog.
			Thread job = ScriptAccountSet.start(ErpLdgPrint::ldgPrint);
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
			job.join(20000);
			boolean preview = false;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				preview |= f instanceof PreviewFrame;
			assertTrue(preview, "库存双列帐打印");
		}
	}
}
