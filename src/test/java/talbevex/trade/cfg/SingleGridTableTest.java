package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Setup grids (menu 业务设置/银行设置, 海关商品码, 系统人员, 部门人员): a bank and a customs code
 * entered in their grids are saved to bankdef and hscode; the staff and department grids show data
 * windows 120100 and 120101.
 */
class SingleGridTableTest {

	@Test
	void setupGridsSaveAndShowTheirRows(@TempDir Path lib) throws Exception {
		// CreateDataTable's window copies its jacob.dll into the first library path
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("singlegridtabletest").libraryPath(lib.toString()).hiddenDesk()) {
			Connection conn = set.conn;
			SingleGridTable.setupBankCode();
			GridTable banks = DictionaryDefTest.grid("银行设置");
			DataSet ds = banks.getDataSet();
			ds.insertRow(false);
			ds.setString("bankcode", "BOC");
			ds.setString("bankname", "中国银行");
			// saveChanges posts the row being edited
			banks.saveChanges();
			assertEquals("中国银行", JDBC.sqlSelectString(conn, "select bankname from bankdef where bankcode='BOC'"));

			SingleGridTable.setupHScode();
			GridTable codes = DictionaryDefTest.grid("海关商品码管理");
			ds = codes.getDataSet();
			ds.insertRow(false);
			ds.setString("hscode", "8471300000");
			ds.setString("hsname", "便携式电脑");
			codes.saveChanges();
			assertEquals("便携式电脑", JDBC.sqlSelectString(conn, "select hsname from hscode where hscode='8471300000'"));

			SingleGridTable.setupWCode();
			// The captions show that the grids took their columns from their data windows.
			assertEquals("人员编码", DictionaryDefTest.grid("系统人员定义").getColumn("wcode").displayCaption);
			SingleGridTable.setupBCode();
			assertEquals("启用年月", DictionaryDefTest.grid("部门人员定义").getColumn("ymdsprecated").displayCaption);
		}
	}
}
