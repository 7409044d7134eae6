/*
 * Opens data window 1651 in a fresh library, enters two rights rows through its grid, saves them,
 * then reads them back both by SQL and through UBLConfig for person 01.
 */
package talbevex.trade.bas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.dx.dataset.DataSet;

import melrarix.table.Table;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;
import talbevex.trade.cfg.UBLConfig;

/**
 * Open a data window by its dwid (业务设置/人员业务权限, FtAppBas.openDataWindow0#1651): the grid of
 * ublconfig saves the rights entered, which UBLConfig then reads for the person.
 */
class FtAppBasOpenDataWindowTest {

	@Test
	void rightsEnteredInTheWindowAreRead(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("opendatawindowtest").libraryPath(lib.toString()).database().hiddenDesk()) {
			Connection conn = set.conn;
			set.freshDataWindow();
			// The second element of the returned array holds the window's tables; the first of
			// them is the ublconfig grid.
			Object[] os = FtAppBas.openDataWindow0("1651");
			Table grid = ((Table[]) os[1])[0];
			DataSet ds = grid.getDataSet();
			// Each row is person code, business code, flags: person 01 gets flags 2 on C01, person
			// 02 gets 0.
			Object[][] rows = { { "01", "C01", 2 }, { "02", "C01", 0 } };
			for (Object[] r : rows) {
				ds.insertRow(false);
				ds.setString("wcode", (String) r[0]);
				ds.setString("busicode", (String) r[1]);
				ds.setInt("flags", (Integer) r[2]);
				ds.post();
			}
			grid.saveChanges();
			// Rows of admin are left out so exactly the two entered are counted.
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ublconfig where busicode='C01' and wcode<>'admin'"));
			Object[][] limits = UBLConfig.getBatchServerFor("01", "C01");
			// The third column of the first row is the flags saved for 01, here 2.
			assertEquals(2, ((Number) limits[0][2]).intValue());
		}
	}
}
