/*
 * Builds a grid window or a printout from a query. openQueryTblview turns the semicolon-separated
 * display-field definitions into columns, hidden flags, sum columns and per-field detail methods,
 * first completing a bare "from ..." query with the select list from selectFields; printTableview
 * takes plain column codes and names and prints instead. Both start from createTable and set the
 * static title, which every instance shares, so the last call decides it.
 */
package talbevex.query;

import com.borland.dx.dataset.DataSetException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.DataWindow;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.Utilities;

/**
 * 查询结果窗口: 按显示字段的定义("标识.字段名,显示名,类型,宽度,小数位,标志,明细方法")建表格列,
 * 执行查询语句后在窗口中显示或打印。
 */
public class QueryTableview {

	/** 当前查询结果的标题 */
	public static String title;

	/** 查询参数 */
	public HashMap parm;
	/** 查询日期 */
	public int theyear, themonth, theday;

	/** 显示字段标志位: 隐藏 */
	static final int FLAG_HIDE = 1 << 15;
	/** 显示字段标志位: 合计 */
	static final int FLAG_SUM = 1 << 13;

	/**
	 * Each table gets empty hidden-field lists and popup items to hide fields and show hidden ones
	 * again.
	 */
	QueryGridTable createTable(String sql) {
		QueryGridTable table = new QueryGridTable();
		table.setDatasetQuery(sql);
		table.setHideField(new Vector(), new Vector());
		table.addPopupMenuItem("隐藏字段", "hide");
		table.addPopupMenuItem("显示隐藏的字段", "look");
		return table;
	}

	/**
	 * 显示查询结果。qfld 为显示字段(";" 分隔), "ALL" 或空时显示 fldlist 的全部字段。
	 */
	public void openQueryTblview(String loadText, String sql, String qfld, String qsum, String fz,
			flddata[] fldlist, String gs, String gs2, String outs) throws DataSetException, SQLException {
		title = loadText;
		// 只给出 "from ..." 时, 查询字段由 qfld 生成(同打印)
		if (sql.trim().startsWith("from"))
			sql = "select " + selectFields(qfld, qsum, fz, fldlist) + " " + sql;
		QueryGridTable table = createTable(sql);
		HashMap exec = new HashMap();
		Vector sums = new Vector();
		if (qfld == null || qfld.trim().length() == 0 || qfld.equals("ALL")) {
			for (int i = 0; fldlist != null && i < fldlist.length; i++)
				table.addColumn(new TableColumn(fldlist[i].fldcode, fldlist[i].fldname));
		} else {
			String[] items = Utilities.splitString(qfld, ';');
			for (int i = 0; i < items.length; i++) {
				String[] p = Utilities.splitString(items[i], ',');
				// Items without a "table.field" identifier are skipped; the column code is what
				// follows the first dot.
				if (p == null || p.length == 0 || p[0].indexOf('.') < 0)
					continue;
				String code = p[0].substring(p[0].indexOf('.') + 1);
				TableColumn col = new TableColumn(code, p.length > 1 && p[1].length() > 0 ? p[1] : code);
				if (p.length > 3)
					try {
						// A missing or non-numeric width or flag part keeps the default: the
						// column's own width, flags 0.
						col.initDisplayWidth = Integer.parseInt(p[3].trim());
					} catch (NumberFormatException ex) {
					}
				int flags = 0;
				if (p.length > 5)
					try {
						flags = Integer.parseInt(p[5].trim());
					} catch (NumberFormatException ex) {
					}
				table.addColumn(col);
				// Flags are bits: 8192 (FLAG_SUM) adds the column to the totals, 32768 (FLAG_HIDE)
				// hides it, and 40960 does both.
				if ((flags & FLAG_HIDE) != 0)
					col.setOptions(1, true);
				if ((flags & FLAG_SUM) != 0)
					sums.addElement(col);
				// 字段的明细方法(第 7 部分起, 可含逗号)
				if (!p[0].startsWith("0.") && p.length > 6) {
					String method = p[6];
					for (int k = 7; k < p.length; k++)
						method += "," + p[k];
					if (method.trim().length() > 0)
						exec.put(code, method);
				}
			}
		}
		if (sums.size() > 0) {
			TableColumn[] tc = new TableColumn[sums.size()];
			sums.copyInto(tc);
			table.setSumTableColumns(tc);
		}
		// Hands over this view and the code-to-method map, which is empty when no field has a
		// method.
		table.setExectacMap(this, exec);
		DataWindow dw = new DataWindow();
		table.openQueryDataSet(dw);
		table.setRwFlags(1, true);
		dw.createSqlInternalFrame(loadText, new ScrollBarPanel(table, 3), new Table[] { table });
	}

	/** 显示字段的查询列: 汇总时分组字段原样, 数值字段 sum(), 其余不取; "0." 开头的字段取其表达式 */
	static String selectFields(String qfld, String qsum, String fz, flddata[] fldlist) {
		String str = "";
		// Padded with commas so a group field matches whole: with fz "t.bcode", ",t.bcode," is
		// found but ",t.bc," is not.
		String groups = "," + (fz != null ? fz : "") + ",";
		// parts from 6 on (an expression may hold commas) come joined in p[6]
		String[][] items = QueryManager.splitString2(qfld, 7, ';', ',');
		for (int i = 0; items != null && i < items.length; i++) {
			String[] p = items[i];
			if (p[0] == null || p[0].indexOf('.') < 0)
				continue;
			String code = p[0].substring(p[0].indexOf('.') + 1);
			String fd = null;
			if (p[0].startsWith("0.")) {
				if (p[6] != null && p[6].trim().length() > 0)
					fd = p[6] + " as " + code;
			} else {
				for (int j = 0; fldlist != null && j < fldlist.length; j++) {
					if (!fldlist[j].fldid.equals(p[0]))
						continue;
					String name = (fldlist[j].tabname != null ? fldlist[j].tabname + "." : "") + fldlist[j].fldcode;
					// Without 汇总 every field is selected as is; with it, group fields stay,
					// numeric bTotal fields become e.g. sum(t.amt) as amt, and the others are left
					// out.
					if (!"汇总".equals(qsum) || groups.indexOf("," + name + ",") >= 0)
						fd = name;
					else if (fldlist[j].bTotal)
						fd = "sum(" + name + ") as " + fldlist[j].fldcode;
					// Only the first fldlist entry with a matching fldid is used.
					break;
				}
			}
			if (fd != null)
				str += (str.length() > 0 ? "," : "") + fd;
		}
		// With no usable field the query selects all columns.
		return str.length() > 0 ? str : "*";
	}

	/** 打印查询结果, 列为 columnCodes, 标题为 columnNames */
	public void printTableview(String loadText, String sql, String[] columnCodes, String[] columnNames)
			throws DataSetException, SQLException {
		title = loadText;
		QueryGridTable table = createTable(sql);
		// Null codes are skipped and a null name falls back to the code; columnNames must be at
		// least as long as columnCodes.
		for (int i = 0; i < columnCodes.length; i++)
			if (columnCodes[i] != null)
				table.addColumn(new TableColumn(columnCodes[i], columnNames[i] != null ? columnNames[i]
						: columnCodes[i]));
		table.setExectacMap(this, new HashMap());
		table.openQueryDataSet(new DataWindow());
		table.print();
	}
}
