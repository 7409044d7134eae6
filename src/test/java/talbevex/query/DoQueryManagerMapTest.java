package talbevex.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 查询映射表 (QueryManager.doQueryManagerMap): a parameter mapping entered in the grid is saved to
 * q_querymap and is what a query parameter of that name then reads.
 */
class DoQueryManagerMapTest {

	@Test
	void mappingEnteredIsUsedByParameters() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("doquerymanagermaptest").hiddenDesk().user(7, "admin", "系统管理员")) {
			QueryManager.doQueryManagerMap();
			GridTable grid = DoQueryManagerTest.grid("查询映射表");
			DataSet ds = grid.getDataSet();
			// The grid opens with the one shipped mapping, so a count of 1 also shows nothing is
			// left from another test.
			assertEquals(1, ds.getRowCount()); // 2 币种列表, shipped
			ds.insertRow(false);
			ds.setInt("ltype", 2);
			ds.setString("lead1", "美元");
			ds.setString("lead2", "select fcode,fname from fcode where fcode='USD'");
			grid.saveChanges();
			// Both mappings are of ltype 2 and are told apart by name. The new 美元 row and the
			// shipped 币种列表 row each return their own select.
			assertEquals("select fcode,fname from fcode where fcode='USD'", QueryDialogPanel.replaceMapstring(2, "美元"));
			assertEquals("select fcode,fname from fcode order by fcode", QueryDialogPanel.replaceMapstring(2, "币种列表"));
		}
	}
}
