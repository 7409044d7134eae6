/*
 * Opens the system goods window and takes its GoodsGridTable from the window's grids. It appends
 * two goods rows, saving after each, then checks that both reached the gcode table.
 */
package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 系统商品管理 (GoodsManage.systemGoods), tab 系统商品: goods codes entered in the grid over the
 * in-memory goods view are saved to gcode.
 */
class GoodsManageSystemGoodsTest {

	@Test
	void goodsEnteredInSystemGoodsAreSaved(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("sysgoodstest").libraryPath(lib.toString()).database().hiddenDesk()) {
			Connection conn = set.conn;
			set.freshDataWindow();

			GoodsManage.systemGoods();
			List<GridTable> g = GoodsManageTest.grids("系统商品管理");
			GridTable goods = null;
			// If more than one grid is a GoodsGridTable, the last one found is used.
			for (GridTable t : g)
				if (t instanceof GoodsManage.GoodsGridTable) goods = t;
			DataSet ds = goods.getDataSet();
			for (String[] r : new String[][] { { "G001", "绿茶" }, { "G002", "红茶" } }) {
				goods.lastaddRow();
				ds.setString("gcode", r[0]);
				ds.setString("gname", r[1]);
				// Saving per row writes each row before the next lastaddRow.
				goods.saveChanges();
			}
			assertEquals("红茶", JDBC.sqlSelectString(conn, "select gname from gcode where gcode='G002'"));
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from gcode where gcode in ('G001','G002')"));
		}
	}
}
