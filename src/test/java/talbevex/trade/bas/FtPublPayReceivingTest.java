/*
 * Seeds three payment and receipt rows, opens the query with the filter ptype='1' and checks that
 * the list window titled 到款查询 shows only the receipts and cannot be edited.
 */
package talbevex.trade.bas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.table.Table;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Payment/receipt query (业务设置/到款查询, FtPubl.queryPayReceivingMessage#到款查询#ptype='1'): the
 * read-only list of data table 128036 shows the receipts entered and not the payments.
 */
class FtPublPayReceivingTest {

	@Test
	void receiptsEnteredAreListed(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("payreceivingtest").libraryPath(lib.toString()).database().hiddenDesk()) {
			set.freshDataWindow();
			// Each row is tag, paycode, ptype, amount: DK01 and DK02 have ptype 1, FK01 has 2, so
			// the filter keeps two rows.
			String[][] rows = { { "1", "DK01", "1", "1000" }, { "2", "DK02", "1", "2500" }, { "3", "FK01", "2", "700" } };
			for (String[] r : rows)
				ScriptAccountSet.update(set.conn, "insert into t_gatheringpay(tag,paycode,ptype,payamount) values(?,?,?,?)", r[0], r[1], r[2], new java.math.BigDecimal(r[3]));
			FtPubl.queryPayReceivingMessage("到款查询", "ptype='1'");
			Table list = null;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("到款查询".equals(f.getTitle()))
					list = ScriptAccountSet.find(f.getContentPane(), Table.class);
			assertEquals(2, list.getDataSet().getRowCount());
			// The lowest rw bit is set, marking the list read-only.
			assertEquals(1, list.getRwFlags() & 1);
		}
	}
}
