package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JInternalFrame;

import com.borland.dx.dataset.DataSet;

import melrarix.borlanddx.BdxCodeData;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ErpdataConfig;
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
			// The goods grid is the first grid of the frame titled 系统商品.
			GridTable goods = ErpBaseInfoTest.grids(MainFrame.deskPanel, "系统商品")[0];
			// the columns of data window 120304
			assertEquals("商品编码", goods.getColumn("gcode").displayCaption);
			DataSet ds = goods.getDataSet();
			// insertRow and post only add the row to the data set; saveChanges writes both rows to
			// gcode.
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
			// A code not in the data gives null.
			assertNull(codes.getNameByCode("G009"));
		}
	}

	/**
	 * Personal goods (menu 个人商品, ERPGoodsManage.MyGoods): goods picked in the grid are saved as
	 * the operator's (gwcode, with the goods' name), listed again on reopening, and the record
	 * table beside the grid (公有资料, data window 商品资料) shows the selected goods' gcode row.
	 */
	@Test
	void myGoodsShowsTheGoods(@TempDir Path lib) throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		// 01 and W1 end up as bcode and wcode of the saved gwcode rows.
		cfg.curUserCode = "01";
		cfg.curWCode = "W1";
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpmygoodstest").libraryPath(lib.toString()).hiddenDesk().config(cfg)) {
			ScriptAccountSet.update(set.conn, "insert into gcode(gcode,gname,standard) values('G001','棉衬衫','L'),('G002','丝巾','5x5')");
			ERPGoodsManage.MyGoods();
			ERPGoodsManage.GwcodeGridTable goods = (ERPGoodsManage.GwcodeGridTable) ErpBaseInfoTest.grids(MainFrame.deskPanel, "个人商品")[0];
			// The operator has no goods yet.
			assertEquals(0, goods.getRowCount());
			for (String code : new String[] {"G001", "G002"}) {
				goods.lastaddRow();
				goods.setCellValue(goods.getColumn("gcode"), code, false);
				// Called by hand as an edit would call it; this fills gname from gcode.
				goods.onPostEditingValue(goods.getDataSet(), goods.getColumn("gcode"));
			}
			goods.save();
			assertEquals("[[G001, W1, 棉衬衫, 01], [G002, W1, 丝巾, 01]]", java.util.Arrays.deepToString(JDBC.sqlSelect3(set.conn,
					"select gcode,wcode,gname,bcode from gwcode order by gcode")));
			// Picking goods adds no rows to gcode.
			assertEquals(2, JDBC.sqlSelectInt(set.conn, "select count(*) from gcode"));

			// Disposed and reopened, so the grid shows the rows read back from gwcode.
			MainFrame.deskPanel.getAllFrames()[0].dispose();
			ERPGoodsManage.MyGoods();
			JInternalFrame frame = MainFrame.deskPanel.getAllFrames()[0];
			goods = (ERPGoodsManage.GwcodeGridTable) ScriptAccountSet.collectAll(frame.getContentPane(), GridTable.class).get(0);
			assertEquals(2, goods.getRowCount());
			assertEquals("丝巾", goods.getCellDisplayValue(1, "gname").toString().trim());
			// Row 1 is G002, so the record table follows to its gcode row.
			goods.getDataSet().goToRow(1);
			RecordTable record = ScriptAccountSet.collectAll(frame.getContentPane(), RecordTable.class).get(0);
			assertEquals("G002", record.getCellDisplayValue(record.getDataSet().getRow(), "gcode").toString().trim());
			// 规格 only gcode holds: the record table shows the selected goods' gcode row
			assertEquals("5x5", record.getCellDisplayValue(record.getDataSet().getRow(), "standard").toString().trim());
		}
	}
}
