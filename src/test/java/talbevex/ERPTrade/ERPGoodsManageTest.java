package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.dx.dataset.DataSet;

import melrarix.borlanddx.BdxCodeData;
import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;
import talbevex.trade.bas.SelectGCode;

/**
 * System goods (menu 业务设置/系统商品, ERPGoodsManage.SysGoods): two goods entered in the goods
 * grid are saved, and the goods code lookup's data (SelectGCode over BdxCodeData) finds them by code.
 */
class ERPGoodsManageTest {

	@Test
	void goodsEnteredAreFoundByTheCodeLookup(@TempDir Path lib) throws Exception {
		// CreateDataTable's window (InitProgram) copies its jacob.dll into the first library path,
		// as the program's start gives it (-Djava.library.path)
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpgoodsmanagetest").libraryPath(lib.toString()).hiddenDesk()) {
			Connection conn = set.conn;
			ERPGoodsManage.SysGoods();
			GridTable goods = ErpBaseInfoTest.grids(MainFrame.deskPanel, "系统商品")[0];
			// the columns of data window 120304
			assertEquals("商品编码", goods.getColumn("gcode").displayCaption);
			DataSet ds = goods.getDataSet();
			ds.insertRow(false);
			ds.setString("gcode", "G001");
			ds.setString("gname", "棉衬衫");
			ds.post();
			ds.insertRow(false);
			ds.setString("gcode", "G002");
			ds.setString("gname", "丝巾");
			ds.post();
			goods.saveChanges();
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from gcode"));

			// the goods lookup over the goods codes (the data its list and code check read)
			BdxCodeData codes = new BdxCodeData("select gcode,gname,shortcode from gcode where gcode<>' '");
			new SelectGCode(codes);
			assertEquals(2, codes.getRowCount());
			assertEquals("丝巾", codes.getNameByCode("G002"));
			assertEquals("棉衬衫", codes.getNameByCode("G001"));
			assertNull(codes.getNameByCode("G009"));
		}
	}

	/**
	 * Personal goods (menu 个人商品, ERPGoodsManage.MyGoods): the window's goods grid, sorted on
	 * gcode,wcode, is opened again on the goods for their record; it shows each goods' name.
	 */
	@Test
	void myGoodsShowsTheGoods(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpmygoodstest").libraryPath(lib.toString()).hiddenDesk()) {
			ScriptAccountSet.update(set.conn, "insert into gcode(gcode,gname) values('G001','棉衬衫'),('G002','丝巾')");
			ERPGoodsManage.MyGoods();
			GridTable goods = ErpBaseInfoTest.grids(MainFrame.deskPanel, "个人商品")[0];
			assertEquals(2, goods.getRowCount());
			assertEquals("丝巾", goods.getCellDisplayValue(1, "gname").toString().trim());
		}
	}
}
