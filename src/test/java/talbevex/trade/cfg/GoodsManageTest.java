/*
 * Enters two goods requests in 我的商品管理 and checks the second one's number. It then opens 系统商品管理 and
 * assigns G001 to the first unassigned request, which must stamp allotdate. Last, it enters two
 * attribute rules and counts them. The grids helper is shared with GoodsManageSystemGoodsTest.
 */
package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Goods requests (业务设置/我的商品申请, 系统商品管理, 商品属性规则; GoodsManage): a request entered
 * gets its number by the rule cwgcode.xgcode; the goods manager assigns it a goods code, which
 * stamps the assignment time; attribute rules entered are saved.
 */
class GoodsManageTest {

	/**
	 * Takes the first desk frame whose title matches exactly and collects every GridTable in it;
	 * returns null when no frame matches.
	 */
	static List<GridTable> grids(String title) {
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			if (title.equals(f.getTitle()))
				return ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class);
		return null;
	}

	@Test
	void requestIsNumberedAndAssigned(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("goodsmanagetest").libraryPath(lib.toString()).database().hiddenDesk()) {
			Connection conn = set.conn;
			set.freshDataWindow();
			// G001 exists in gcode so it can be assigned below.
			JDBC.executeSqlUpdate(conn, "insert into gcode(gcode,gname) values('G001','绿茶')");

			GoodsManage.privateGoods();
			GridTable goods = grids("我的商品管理").get(0);
			DataSet ds = goods.getDataSet();
			goods.lastaddRow();
			ds.setString("gname", "红茶");
			ds.setString("wcode", "01");
			goods.saveChanges();
			goods.lastaddRow();
			ds.setString("gname", "花茶");
			ds.setString("wcode", "01");
			goods.saveChanges();
			// The second of the two requests gets SQ0002 by the cwgcode.xgcode rule.
			assertEquals("SQ0002", JDBC.sqlSelectString(conn, "select xgcode from cwgcode where gname='花茶'"));

			GoodsManage.systemGoods();
			List<GridTable> g = grids("系统商品管理");
			// Both requests are still unassigned, hence two rows.
			GridTable sup = g.get(g.size() - 1); // the requests not assigned yet
			assertEquals(2, sup.getDataSet().getRowCount());
			sup.getDataSet().first();
			// Column index 2 is the 分配商品编码 column; setEditingValue puts G001 in it for the first
			// row.
			sup.colSelected = 2; // 分配商品编码
			sup.setEditingValue("G001", false);
			sup.saveChanges();
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from cwgcode where gcode='G001' and allotdate is not null"));

			GoodsManage.assistGoodsDefine();
			GridTable rule1 = grids("商品属性规则定义").get(0);
			ds = rule1.getDataSet();
			// Each attribute rule is saved before the next is appended.
			for (String[] r : new String[][] { { "01", "大包装" }, { "02", "小包装" } }) {
				rule1.lastaddRow();
				ds.setString("gcodea1", r[0]);
				ds.setString("pname1", r[1]);
				rule1.saveChanges();
			}
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from gcodea1"));
		}
	}
}
