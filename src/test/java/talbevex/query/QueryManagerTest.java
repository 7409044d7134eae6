/*
 * Runs the statistical query feature end to end against an installed account set. Contract rows go
 * into t_contract, then a query list is either run directly or defined through the definition
 * panel, and the resulting grid on the desk is checked. Each test opens ScriptAccountSet in
 * try-with-resources, so the connection and hidden desk exist only for that test body. find and
 * collect walk the Swing component tree recursively because the grids and buttons sit nested
 * inside frames and panels. Tests that build QueryManager directly first replace its static
 * datawin field by reflection.
 */
package talbevex.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The statistical query shipped over contracts (q_querydef 1 合同统计, list 2 按客户汇总), run as the
 * menu 查询/统计查询 runs it (QueryManager.execQuery): the contracts entered are summed by customer.
 */
class QueryManagerTest {

	/**
	 * Depth-first search that returns the first QueryGridTable in component order. It returns null
	 * when there is none, and the callers then fail on getDataSet with a NullPointerException.
	 */
	static QueryGridTable find(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof QueryGridTable)
				return (QueryGridTable) child;
			if (child instanceof java.awt.Container) {
				QueryGridTable t = find((java.awt.Container) child);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	@Test
	void contractsAreSummedByCustomer() throws Exception {
		// logged in as admin to the trade system (07)
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("querymanagertest").hiddenDesk().user(7, "admin", "系统管理员")) {
			Connection conn = set.conn;
			// tag repeats parameter ?1, so each row's tag gets the same value as hcode, and only
			// indices 1 to 4 need setting.
			PreparedStatement ps = conn.prepareStatement("insert into t_contract(hcode,ccode,fcode,amount,tag) values(?1,?2,?3,?4,?1)");
			String[][] rows = { { "HT001", "C01", "1000" }, { "HT002", "C02", "2500" }, { "HT003", "C01", "500" } };
			for (String[] r : rows) {
				ps.setString(1, r[0]);
				ps.setString(2, r[1]);
				// Every contract here shares one currency, so only ccode separates the groups.
				ps.setString(3, "USD");
				ps.setBigDecimal(4, new BigDecimal(r[2]));
				ps.executeUpdate();
			}

			// The list's result opens as an internal frame on the desk, which is found below by
			// its title.
			QueryManager.execQuery(1, 2, 0, false, new int[] { 2026, 12, 12 });

			JInternalFrame[] frames = MainFrame.deskPanel.getAllFrames();
			QueryGridTable table = null;
			// If no frame has this exact title, table stays null and the next statement throws.
			for (JInternalFrame f : frames)
				if ("合同统计汇总:按客户汇总".equals(f.getTitle()))
					table = find(f.getContentPane());
			DataSet ds = table.getDataSet();
			// C01 sums 1000 + 500 = 1500 and C02 has 2500, so there are two rows with C01 first.
			assertEquals(2, ds.getRowCount());
			ds.goToRow(0);
			assertEquals("C01", ds.getString("ccode").trim());
			// compareTo ignores scale, so 1500 and 1500.00 both match, where BigDecimal.equals
			// would not.
			assertEquals(0, new BigDecimal("1500").compareTo(ds.getBigDecimal("amount")));
			ds.goToRow(1);
			assertEquals("C02", ds.getString("ccode").trim());
			assertEquals(0, new BigDecimal("2500").compareTo(ds.getBigDecimal("amount")));
		}
	}

	/**
	 * Pre-order walk that adds every descendant, nested containers included, to out.
	 */
	static void collect(java.awt.Container c, java.util.List<java.awt.Component> out) {
		for (java.awt.Component child : c.getComponents()) {
			out.add(child);
			if (child instanceof java.awt.Container)
				collect((java.awt.Container) child, out);
		}
	}

	/** ticks a field of a list of the definition window as a click on its box does */
	static void tick(QueryDragList list, String fldid) {
		// getItemIndex maps the field id to a position in the list. setSelected alone only changes
		// the box, and onCheckItem then applies the list's own reaction to the tick.
		CheckBoxAndLabel item = list.getCheckBoxAndLabel(list.getItemIndex(fldid));
		item.setSelected(true);
		list.onCheckItem(item);
	}

	/**
	 * A list defined in the definition window (统计查询定义: QueryManager.execQueryManager's panel) —
	 * 汇总, grouped by currency, showing currency and amount — is saved and, run with 执行, sums
	 * the contracts entered by currency.
	 */
	@Test
	void listDefinedInTheWindowSumsContracts() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("querydefinetest").hiddenDesk().user(7, "admin", "系统管理员")) {
			Connection conn = set.conn;
			PreparedStatement ps = conn.prepareStatement("insert into t_contract(hcode,ccode,fcode,amount,tag) values(?1,?2,?3,?4,?1)");
			String[][] rows = { { "HT001", "C01", "EUR", "12000" }, { "HT002", "C02", "USD", "5000" }, { "HT003", "C03", "USD", "700" } };
			for (String[] r : rows) {
				ps.setString(1, r[0]);
				ps.setString(2, r[1]);
				ps.setString(3, r[2]);
				ps.setBigDecimal(4, new BigDecimal(r[3]));
				ps.executeUpdate();
			}
			// as execQueryManager opens the window for query 1 (合同统计)
			java.lang.reflect.Field dw = QueryManager.class.getDeclaredField("datawin");
			dw.setAccessible(true);
			// A fresh DataWindow must be in place before the QueryManager is constructed.
			dw.set(null, new melrarix.table.DataWindow());
			QueryManager qm = new QueryManager();
			qm.initManagerPanel(1, new int[] { 2026, 12, 12 });
			java.util.List<java.awt.Component> parts = new java.util.ArrayList<java.awt.Component>();
			// The snapshot is taken after initManagerPanel, so components added later are not in
			// parts.
			collect(qm, parts);

			// 插入 a list: 序号 3, 标题, 类型 汇总
			qm.fldtable.insertRow();
			DataSet def = qm.fldtable.getDataSet();
			def.setInt("qid", 3);
			def.setString("queryname", "按币种汇总");
			def.setString("qsum", "汇总");
			def.setString("outs", "显示");
			qm.loadQsumdata(false, 1);
			for (java.awt.Component c : parts)
				if (c instanceof QueryManagerGroupFieldList)
					tick((QueryDragList) c, "10010.fcode"); // 分组: 币种
			tick(qm.ListField, "10010.fcode"); // 显示: 币种, 合同金额
			tick(qm.ListField, "10010.amount");
			for (java.awt.Component c : parts)
				if (c instanceof javax.swing.JButton && "执行".equals(((javax.swing.JButton) c).getText()))
					((javax.swing.JButton) c).doClick(); // saves the list, then runs it

			// The saved group field is stored as id:label, here 10010.fcode with 币种.
			assertEquals("10010.fcode:币种", JDBC.sqlSelectString(conn, "select gfld from q_queryparm where queryid=1 and qid=3"));
			QueryGridTable table = null;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("合同统计汇总:按币种汇总".equals(f.getTitle()))
					table = find(f.getContentPane());
			DataSet ds = table.getDataSet();
			// EUR has 12000, and USD sums 5000 + 700 = 5700, giving two rows.
			assertEquals(2, ds.getRowCount());
			ds.goToRow(0);
			assertEquals("EUR", ds.getString("fcode").trim());
			assertEquals(0, new BigDecimal("12000").compareTo(ds.getBigDecimal("amount")));
			ds.goToRow(1);
			assertEquals("USD", ds.getString("fcode").trim());
			assertEquals(0, new BigDecimal("5700").compareTo(ds.getBigDecimal("amount")));
		}
	}

	/**
	 * With a second definition window open (query 2), a list entered in the first one (query 1)
	 * and saved there with 保存 goes into query 1.
	 */
	@Test
	void firstWindowSavesItsOwnListWhileASecondIsOpen() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("querytwowindowstest").hiddenDesk().user(7, "admin", "系统管理员")) {
			java.lang.reflect.Field dw = QueryManager.class.getDeclaredField("datawin");
			dw.setAccessible(true);
			dw.set(null, new melrarix.table.DataWindow());
			QueryManager qm = new QueryManager();
			qm.initManagerPanel(1, new int[] { 2026, 12, 12 });
			// A second DataWindow is installed before the second panel, so each panel is built
			// with its own instance.
			dw.set(null, new melrarix.table.DataWindow());
			new QueryManager().initManagerPanel(2, new int[] { 2026, 12, 12 });

			java.util.List<java.awt.Component> parts = new java.util.ArrayList<java.awt.Component>();
			collect(qm, parts);
			// parts came only from qm, so just the first panel's strip and buttons are touched.
			for (java.awt.Component c : parts)
				if (c instanceof QueryManagerMasterTable) { // the first window's list strip
					((QueryManagerMasterTable) c).insertRow();
					DataSet def = ((QueryManagerMasterTable) c).getDataSet();
					def.setInt("qid", 3);
					def.setString("queryname", "按客户明细");
					def.setString("qsum", "明细");
					def.setString("outs", "显示");
				}
			for (java.awt.Component c : parts)
				if (c instanceof javax.swing.JButton && "保存".equals(((javax.swing.JButton) c).getText()))
					((javax.swing.JButton) c).doClick();

			// The row must land under queryid 1, not under the query 2 of the window opened last.
			assertEquals("按客户明细", JDBC.sqlSelectString(set.conn, "select queryname from q_queryparm where queryid=1 and qid=3"));
		}
	}
}
