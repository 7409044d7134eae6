/*
 * Drives the lease manager on a desk. It seeds an open month 2026/2, card A001 and customer C01,
 * and answers the opening dialog with 租出 and 确认 from the test. Then, on the Swing thread, it
 * inserts a lease row and saves it once without bdate and once with it. Finally it checks the
 * single stored fa_zrzc row, field by field. A Timer closes the error dialogs and collects their
 * texts so the refusal can be asserted.
 */
package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 租入租出 (FixedAssetsOtherApp.writeLeaseManager), 租出: a lease-out record of a card of the open
 * month is saved to fa_zrzc with its type 1 and the customer's name; one without its 起租日 is refused.
 */
class FALeaseRecordTest {

	@Test
	void leaseOutRecordIsSaved() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("faleaserecordtest").workSpace().desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,2,' ',2)");
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,tcode,bcode,scode,ocode,ovalue,tdepr,nvalue) values"
					+ "(2026,2,1,'A001','车床','01','01','01','01',120000,960,4800)");
			JDBC.executeSqlUpdate(conn, "insert into ccode(ccode,cname) values('C01','远东机械')");

			// start runs writeLeaseManager on its own thread so that answer can click its dialog.
			// The 10-second join and the isAlive check catch a dialog left open.
			Thread t = ScriptAccountSet.start(FixedAssetsOtherApp::writeLeaseManager);
			ScriptAccountSet.answer(dialog -> {
				ScriptAccountSet.find(dialog, "租出").doClick();
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			boolean[] ok = new boolean[2];
			List<String> texts = Collections.synchronizedList(new ArrayList<>());
			// The closer runs during invokeAndWait so the message from the refused save is closed
			// and its text kept in texts.
			Timer closer = ScriptAccountSet.closeDialogs(texts, false);
			SwingUtilities.invokeAndWait(() -> {
				try {
					FixedAssetsOtherAppLeaseRecordTable table = null;
					// Only the first frame that holds a lease table is used.
					for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
						if (table == null)
							table = ScriptAccountSet.find(f.getContentPane(), FixedAssetsOtherAppLeaseRecordTable.class);
					table.insertRow();
					DataSet ds = table.getDataSet();
					ds.setString("fcode", "A001");
					ds.setString("fname", "车床");
					ds.setShort("leasetime", (short) 12);
					ds.setBigDecimal("therent", new BigDecimal("1000"));
					ds.setBigDecimal("totalrent", new BigDecimal("12000"));
					// the customer code typed takes its name along (onPostEditingValue)
					ds.setString("ccode", "C01");
					// Calling onPostEditingValue by hand runs the ccode handling that fills cname,
					// checked below as 远东机械.
					table.onPostEditingValue(ds, table.getColumn("ccode"));
					ok[0] = table.trySaveChanges(); // 起租日 missing
					ds.setDate("bdate", Date.valueOf("2026-02-01"));
					ok[1] = table.trySaveChanges();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			closer.stop();
			assertFalse(ok[0]);
			assertTrue(texts.toString().contains("起租日不能为空"), texts.toString());
			assertTrue(ok[1]);
			Object[][] rec = JDBC.sqlSelect3(conn, "select type,fname,leasetime,totalrent,ccode,cname from fa_zrzc where myear=2026 and mmonth=2 and fcode='A001'");
			assertEquals(1, rec.length);
			assertEquals(1, ((Number) rec[0][0]).intValue());
			assertEquals("车床", rec[0][1]);
			assertEquals(12, ((Number) rec[0][2]).intValue());
			// compareTo ignores scale, so 12000 and 12000.00 compare equal.
			assertEquals(0, new BigDecimal("12000").compareTo((BigDecimal) rec[0][3]));
			assertEquals("C01", rec[0][4]);
			assertEquals("远东机械", rec[0][5]);
		}
	}
}
