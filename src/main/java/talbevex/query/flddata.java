/*
 * Holds one query field, built from a metadata row and a map from table number to table name, plus
 * its selection state set by the setters. Every text form derives from the same identifier, so
 * they stay consistent.
 */
package talbevex.query;

import java.sql.Types;
import java.util.Map;

/**
 * 查询中的一个字段(flddef 的一行: tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,...)
 * 及其在查询里的选择状态(显示、分组、合计、排序)。
 */
public class flddata {
	/** 在字段表中的序号 */
	public int index;
	/** 字段标识 "表号.字段名", 查询定义中以它记录字段 */
	public String fldid;
	/** 表名 */
	public String tabname;
	/** 字段名 */
	public String fldcode;
	/** 字段显示名 */
	public String fldname;
	/** 字段列表中显示的文字 "标识:显示名", 分组、排序字段以它记录 */
	public String flditem;
	/** 显示字段列表中的文字: "标识,显示名,宽[宽度]" */
	public String flddisplist;
	/** 显示字段的属性: "标识,显示名,类型,宽度,小数位,标志," */
	public String flddisplaylist;
	/** 字段类型(java.sql.Types) */
	public int fldtype;
	public boolean fldcheck;
	public boolean bGroup;
	public boolean bTotal;
	public boolean bUse;
	/** 排序: 0 不排, 1 升序, 2 降序 */
	public int bUpdown;

	public flddata(int index, Object[] row, Map tableNames) {
		this.index = index;
		// Missing parts default to table 0, type VARCHAR, size 10 and 0 decimals; tabname is null
		// when the map lacks the table.
		int tblid = row[0] instanceof Number ? ((Number) row[0]).intValue() : 0;
		tabname = (String) tableNames.get(new Integer(tblid));
		fldcode = row[2] != null ? row[2].toString().trim() : "";
		fldname = row[3] != null ? row[3].toString().trim() : fldcode;
		fldtype = row[4] instanceof Number ? ((Number) row[4]).intValue() : Types.VARCHAR;
		int size = row[5] instanceof Number ? ((Number) row[5]).intValue() : 10;
		int decimal = row[6] instanceof Number ? ((Number) row[6]).intValue() : 0;
		// Table 5, field amt, name 金额, DECIMAL size 12 with 2 decimals gives 5.amt, 5.amt:金额,
		// "5.amt,金额,宽[12]" and "5.amt,金额,3,12,2,0,", with flags starting at 0.
		fldid = tblid + "." + fldcode;
		flditem = fldid + ":" + fldname;
		flddisplist = fldid + "," + fldname + ",宽[" + size + "]";
		flddisplaylist = fldid + "," + fldname + "," + fldtype + "," + size + "," + decimal + ",0,";
		// Only these numeric types count as summable; selectFields wraps such fields in sum() in
		// 汇总 mode.
		bTotal = fldtype == Types.DECIMAL || fldtype == Types.NUMERIC || fldtype == Types.DOUBLE
				|| fldtype == Types.FLOAT || fldtype == Types.REAL;
	}

	public void setFldcheck(boolean b) {
		fldcheck = b;
	}

	public void setbGroup(boolean b) {
		bGroup = b;
	}

	public void setbUpdown(int i) {
		bUpdown = i;
	}

	public void setbUse(boolean b) {
		bUse = b;
	}
}
