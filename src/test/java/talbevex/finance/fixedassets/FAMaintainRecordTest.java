/*
 * Seeds an open month 2026/2 and card A001, then opens the maintenance record window on the Swing
 * thread. There it enters A001 and lets onPostEditingValue copy the card's fields, adds a cost and
 * a reason, and saves. It then checks that fa_maintain holds one row with the card's name, bcode
 * and ovalue plus the typed cost and reason.
 */
package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 维修记录 (FixedAssetsOtherApp.facardMaintainRecord): the asset code brings the card's details
 * into the record, and the record with its cost is saved to fa_maintain for the open month.
 */
class FAMaintainRecordTest {

	@Test
	void recordTakesTheCardAndIsSaved() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("famaintainrecordtest").workSpace().desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,2,' ',2)");
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,tcode,bcode,scode,ocode,ovalue,tdepr,nvalue) values"
					+ "(2026,2,1,'A001','车床','01','01','01','01',120000,960,4800)");
			// ok is an array so the lambda on the Swing thread can hand back the save result.
			boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					FixedAssetsOtherApp.facardMaintainRecord();
					FixedAssetsOtherAppRecordTable t = null;
					for (javax.swing.JInternalFrame f : MainFrame.deskPanel.getAllFrames())
						if (t == null)
							t = ScriptAccountSet.find(f.getContentPane(), FixedAssetsOtherAppRecordTable.class);
					t.insertRow();
					DataSet ds = t.getDataSet();
					ds.setString("fcode", "A001");
					// The fcode handler fills the record from fa_card; fname, bcode and ovalue are
					// checked against the card below.
					t.onPostEditingValue(ds, t.getColumn("fcode"));
					ds.setBigDecimal("cost", new BigDecimal("500"));
					ds.setString("myy", "轴承磨损");
					ok[0] = t.trySaveChanges();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertTrue(ok[0]);
			Object[][] rec = JDBC.sqlSelect3(conn, "select fname,bcode,cost,ovalue,myy from fa_maintain where myear=2026 and mmonth=2 and fcode='A001'");
			assertEquals(1, rec.length);
			assertEquals("车床", rec[0][0]);
			assertEquals("01", rec[0][1]);
			// compareTo ignores scale, so 500 and 500.00 compare equal.
			assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) rec[0][2]));
			// 120000 is never typed and comes only from the card, so this proves the copy.
			assertEquals(0, new BigDecimal("120000").compareTo((BigDecimal) rec[0][3]));
			assertEquals("轴承磨损", rec[0][4]);
		}
	}
}
