/*
 * Builds two editable grids that save changes row by row: one over q_querydef, optionally limited
 * to the current subsystem, and one over q_querymap ordered by type and name.
 */
package talbevex.query;

import com.borland.dx.dataset.DataSetException;

import java.sql.SQLException;

import melrarix.table.DataWindow;
import melrarix.table.GridTable;

import talbevex.finance.erpdata.ErpdataConfig;

/**
 * 查询定义的维护表格: 查询内容(q_querydef)和查询映射(q_querymap)。
 */
public class QueryManagerEx {

	/** 只列当前子系统的查询 */
	final boolean currentSystemOnly;

	public QueryManagerEx(boolean currentSystemOnly) {
		this.currentSystemOnly = currentSystemOnly;
	}

	/**
	 * The no-argument form lists only the current subsystem's queries.
	 */
	public QueryManagerEx() {
		this(true);
	}

	/** 查询内容定义(q_querydef) */
	public GridTable creatQueryManager(DataWindow datawindow) throws SQLException, DataSetException {
		GridTable table = new GridTable();
		// The two arrays pair by position, so queryid is titled 查询号 and tabpcode2 is titled 人员字段2.
		table.addColumns(new String[] { "queryid", "sysid", "queryname", "querytable", "tableraf", "tableitem",
				"tablenitem", "tabledate", "tablepcode", "tabpcode2", "remark" }, new String[] { "查询号", "系统",
				"查询名称", "查询表", "表关联", "项目", "项目名称", "日期字段", "人员字段", "人员字段2", "说明" });
		table.setDatasetTablename("q_querydef");
		String sql = "select * from q_querydef";
		// Rows with sysid 0 or null are shared by every subsystem and stay visible alongside those
		// of the current one.
		if (currentSystemOnly)
			sql += " where (sysid=0 or sysid is null or sysid=" + ErpdataConfig.getCurrentIdSystem() + ")";
		table.setDatasetQuery(sql + " order by queryid");
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该查询！");
		table.setPromptCheckDuplicateRow("查询号重复！");
		table.openQueryDataSet(datawindow);
		return table;
	}

	/** 查询映射表(q_querymap): 类型 ltype 下 lead1 换为 lead2 */
	public GridTable creatQueryMapManager(DataWindow datawindow) throws SQLException, DataSetException {
		GridTable table = new GridTable();
		table.addColumns(new String[] { "ltype", "lead1", "lead2" }, new String[] { "类型", "映射名", "映射内容" });
		table.setDatasetTablename("q_querymap");
		table.setDatasetQuery("select * from q_querymap order by ltype,lead1");
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录！");
		table.openQueryDataSet(datawindow);
		return table;
	}
}
