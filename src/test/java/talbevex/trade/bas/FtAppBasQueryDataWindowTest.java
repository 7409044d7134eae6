package talbevex.trade.bas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.table.Table;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Open a data window by its description (业务设置/客户额度查询,
 * FtAppBas.queryDataWindowForDwdesc#1861#客户额度查询): with no parameters to ask for, the list of the
 * clients' credit limits opens at once; a description without a table number opens nothing.
 */
class FtAppBasQueryDataWindowTest {

	@Test
	void clientsAreListed(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("querydwdesctest").libraryPath(lib.toString()).database().hiddenDesk()) {
			set.freshDataWindow();
			ScriptAccountSet.update(set.conn, "insert into ccode(ccode,cname,edrmb) values('C01','华星公司',70000),('C02','东方贸易',35000)");
			// A description with no table number opens nothing and throws.
			assertThrows(RuntimeException.class, () -> FtAppBas.queryDataWindowForDwdesc("客户", "客户额度查询"));
			// The failed call must leave no window on the desk.
			assertEquals(0, MainFrame.deskPanel.getAllFrames().length);
			// the command of the tree node, run as the tree runs commands of two arguments
			Utilities.invokeJavaX(JDBC.sqlSelectString("select method from menudef where cmdid=1262"), null);
			Table list = ScriptAccountSet.findOnDesk(Table.class);
			// Both clients inserted above are listed, because the window asks for no parameters.
			assertEquals(2, list.getDataSet().getRowCount());
			// The list ends with C02, whose limit of 35000 was inserted second.
			list.getDataSet().last();
			assertEquals(35000, list.getDataSet().getBigDecimal("edrmb").intValue());
		}
	}
}
