/*
 * Opens the age-range window on a worker thread. On the event thread it types two rows into the
 * grid, reads the row error text for a reversed range and again after correcting it, then saves
 * and reads carange back. An exception on the event thread is kept in err and rethrown on the test
 * thread, so a failure inside the lambda still fails the test.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 往来帐龄区间 (ErpApp.setAccountAgeRangeC) on an account set built from the scripts: two ranges
 * typed into the window are saved in group 0; a range starting after its end is refused.
 */
public class ErpAccountAgeRangeTableTest {

	@Test
	void rangesSavedInTheirGroup() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpagerange").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			Thread job = ScriptAccountSet.start(ErpApp::setAccountAgeRangeC);
			job.join(10000);
			Exception[] err = new Exception[1];
			String[] errorText = new String[2];
			SwingUtilities.invokeAndWait(() -> {
				try {
					ErpAccountAgeRangeTable t = ScriptAccountSet.findOnDesk(ErpAccountAgeRangeTable.class);
					DataSet ds = t.getDataSet();
					t.lastaddRow();
					ds.setInt("id", 1);
					ds.setInt("dayfrom", 0);
					ds.setInt("dayto", 30);
					ds.setString("caption", "30天内");
					ds.setString("grpcaption", "往来");
					ds.post();
					t.lastaddRow();
					ds.setInt("id", 2);
					ds.setInt("dayfrom", 90);
					ds.setInt("dayto", 31);
					ds.setString("caption", "31-90天");
					ds.setString("grpcaption", "往来");
					// With dayfrom 90 above dayto 31, the row's error text is read before any
					// post, so the reversed values never reach the dataset's posted rows.
					errorText[0] = t.getRowErrorText();
					ds.setInt("dayfrom", 31);
					ds.setInt("dayto", 90);
					// After the row is set to 31..90, the text is expected to be null. Only then
					// is the row posted and both rows saved.
					errorText[1] = t.getRowErrorText();
					ds.post();
					t.saveChanges();
				} catch (Exception e) {
					err[0] = e;
				}
			});
			if (err[0] != null)
				throw err[0];
			assertEquals("起始日不能大于终止日！\n", errorText[0]);
			assertNull(errorText[1]);
			Object[][] rows = JDBC.sqlSelect3(conn, "select grp,id,dayfrom,dayto,caption from carange order by id");
			assertEquals(2, rows.length, Arrays.deepToString(rows));
			// Both rows are expected in group 0. Row 1 has dayto 30, and row 2 has dayfrom 31 and
			// its caption, which shows the corrected values were saved, not the refused ones.
			assertEquals(0, ((Number) rows[0][0]).intValue());
			assertEquals(30, ((Number) rows[0][3]).intValue());
			assertEquals(0, ((Number) rows[1][0]).intValue());
			assertEquals(31, ((Number) rows[1][2]).intValue());
			assertEquals("31-90天", rows[1][4]);
		}
	}
}
