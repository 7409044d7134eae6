package talbevex.query;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import melrarix.table.GridTable;
import melrarix.util.AidInputer;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The expression generators of the condition grid (QueryDlg.doAidInput and QueryDlg2.doAidInput):
 * opened from an aid inputer whose mode is not given, each works as the condition generator and
 * offers the grid's other conditions.
 */
class QueryDlgTest {

	@Test
	void generatorWithoutModeOffersTheOtherConditions() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("querydlgtest").hiddenDesk().user(7, "admin", "系统管理员")) {
			TableDataSet ds = new TableDataSet();
			ds.addColumn("name", Variant.STRING);
			ds.open();
			for (String name : new String[] { "美元", "客户" }) {
				ds.insertRow(false);
				ds.setString("name", name);
				ds.post();
			}
			GridTable grid = new GridTable();
			grid.setDataSet(ds);
			for (AidInputer generator : new AidInputer[] { new QueryDlg(-1, grid, null), new QueryDlg2(-1, grid, null) }) {
				List<List<String>> offered = new ArrayList<List<String>>();
				Thread t = ScriptAccountSet.start(() -> generator.doAidInput(null, "", 0));
				ScriptAccountSet.answer(dialog -> { // 生成器, on the condition 客户
					offered.add(ExecQueryManager21Test.items(ScriptAccountSet.find(dialog, JList.class)));
					ScriptAccountSet.find(dialog, "放弃").doClick();
				});
				t.join(10000);
				assertFalse(t.isAlive());
				assertTrue(offered.get(0).contains("@美元"), generator.getClass() + " " + offered);
			}
		}
	}
}
