/*
 * Copies records from one database table into another according to copy definitions stored in the
 * tables tbldatcpdef (one row per copy: target table, source table, flags, condition, excluded
 * fields) and tblfldcpdef (per-field mappings: target field, source field, replacement value,
 * aggregate type). tableDataCopyDefine opens a master/detail editor for those definitions, and two
 * grid table subclasses keep the detail field pickers in step with the table names chosen in the
 * master row. The central tableDataCopy reads a definition, builds and runs the source query, and
 * fills a target-column hash for each result row from parameters, same-name columns and mapped
 * fields. It then writes that hash to the database, to a data set, or to both, while the overloads
 * loop over id lists and split a progress range.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TooManyListenersException;

import javax.swing.JSplitPane;

import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * 面向应用，根据帐套描述从某一表拷贝数据（一条或多条记录）到另一表。
 */
public class TableRecordCopy {

	/**
	 * Detail grid over tblfldcpdef whose target- and source-field columns get their choice lists
	 * from the table names held by the master row.
	 */
	static public class DataCopyDetailTable extends GridTable {

		/**
		 * After the target field is edited, a blank source field defaults to the same name, so a
		 * plain one-to-one mapping needs only one entry. Any exception here is swallowed and the
		 * edit stands.
		 */
		protected void onPostEditingValue(com.borland.dx.dataset.DataSet dataset, TableColumn col) {

			super.onPostEditingValue(dataset, col);
			try {
				if (("fldname".equalsIgnoreCase(col.cellId))) // 如果 目标字段修改 并且 源字段无效或为空 自动为源字段赋值
				{
					String fldname = dataset.getString("fldname");
					String srcfld = dataset.getString("srcfld");
					if ((srcfld == null || srcfld.trim().length() == 0) && fldname != null) {
						dataset.setString("srcfld", fldname);
					}
				}
			} catch (Exception e) {}
		}

		/**
		 * Rebuilds the choice list of one field column from flddef for the given table name.
		 * tblName says which column: "fromtbl" selects srcfld, and anything else selects fldname.
		 * The map and its option bit are cleared first, so an unknown table or a failed query
		 * leaves the column with no list rather than a stale one.
		 */
		public void updateColumnNameSelector(String tblName, String fldKeys) {
			int tblid = nameToId(fldKeys);
			String column = "fldname";

			if (tblName.equalsIgnoreCase("fromtbl")) {
				column = "srcfld";
			}
			TableColumn col = getColumn(column);
			col.mapKeys = null;
			col.options &= 0xfdffffff;

			// The hashtable is shared by both columns, so each rebuild drops the display names
			// loaded for the other column.
			fldName.clear();

			if (tblid > 0) {
				try {
					Object[][] objs = JDBC.sqlSelect3("select fldid,fldname,flddisplayname from flddef where tblid=" + tblid
							+ " order by fldname");
					String[] fldNames = new String[objs.length];
					String[] fldDescs = new String[objs.length];
					for (int i = 0; i < objs.length; i++) {
						fldNames[i] = (String) objs[i][1];
						// Each entry is shown as "name:displayname", for example "qty:Quantity",
						// while the key stored in the cell stays the bare field name.
						fldDescs[i] = (String) objs[i][1] + ":" + (String) objs[i][2];
						if (objs[i][2] != null) {
							fldName.put((String) objs[i][1], (String) objs[i][2]);
						}
					}

					col.mapKeys = fldNames;
					col.mapValues = fldDescs;
					// The map option bit is set again only after both arrays are assigned.
					col.options |= 0x2000000;
				} catch (Exception e) {}
			}
		}

		/**
		 * Field name to display name for the most recently rebuilt column; a field with a null
		 * display name is not entered.
		 */
		Hashtable fldName = new Hashtable();

		/**
		 * 获取表定义标识号
		 */
		private int nameToId(String fidName) {
			try {
				// Single quotes are doubled so a table name containing a quote stays inside the
				// SQL literal. On any exception the stack trace goes to Message.out and 0 is
				// returned, which the caller treats as no table.
				String sql = "select tblid from tbldef where tblname='" + fidName.replace("'", "''") + "'";
				int id = JDBC.sqlSelectInt(sql);
				return id;
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
			return 0;
		}

	} /* end inner class  DataCopyDetailTable */

	/**
	 * 表数据拷贝在父子表中属置事件,根据目标或源表名内容选择源表字段或目标表字段列表
	 */
	static public class DataCopyMasterTable extends GridTable {

		/**
		 *  当前行变化时执行此方法
		 */
		synchronized protected void onRowNavigated(boolean masterForView) {

			// The superclass handles navigation first, and then both detail pickers are refreshed
			// for the new current row.
			super.onRowNavigated(masterForView);

			updateColumnNameSelector();
		}

		/**
		 *	当表字段值修改完成时执行,目标表定义改变时,刷新明细表目标字段
		 */

		protected void onPostEditingValue(com.borland.dx.dataset.DataSet dataset, TableColumn col) {

			super.onPostEditingValue(dataset, col);
			// Only edits to tblname or fromtbl refresh a picker, and only the one for the column
			// that changed.
			if (col != null && col.cellId.equals("tblname")) {
				updateColumnNameSelector("tblname");
			}
			if (col != null && col.cellId.equals("fromtbl")) {
				updateColumnNameSelector("fromtbl");
			}
		}

		private void updateColumnNameSelector() {
			updateColumnNameSelector("tblname");
			updateColumnNameSelector("fromtbl");
		}

		/**
		 * @ colName 字段名
		 */
		private void updateColumnNameSelector(String colName) {
			// The value comes from the current master row. A null value leaves the detail column
			// as it was, so its old list is kept.
			if (colName.equalsIgnoreCase("tblname")) {
				Object val = getColumn(colName).getDataSetValueAt(dataSet, -1);
				if (val != null) {
					copyDetailTable.updateColumnNameSelector(colName, val.toString());
				}
			}
			if (colName.equalsIgnoreCase("fromtbl")) {
				Object val = getColumn(colName).getDataSetValueAt(dataSet, -1);
				if (val != null) {
					copyDetailTable.updateColumnNameSelector(colName, val.toString());
				}
			}
		}

		/**
		 * Detail table whose pickers this master drives. It is set once in the constructor.
		 */
		final DataCopyDetailTable copyDetailTable;

		public DataCopyMasterTable(DataCopyDetailTable dtbl) {
			this.copyDetailTable = dtbl;
		}
	} /* end inner class  DataCopyMasterTable */

	/**
	 * 表数据拷贝定义窗口
	 * 
	 */

	static public void tableDataCopyDefine() throws SQLException, DataSetException, TooManyListenersException {
		// Opens the editor with no filter, so every definition row is listed.
		tableDataCopyDefine(null);
	}

	static public void tableDataCopyDefine(String filter) throws SQLException, DataSetException, TooManyListenersException {

		ErpdataDataWindow ffdiag = new ErpdataDataWindow();

		DataCopyDetailTable fltbl = new DataCopyDetailTable();
		final DataCopyMasterTable ftbl = new DataCopyMasterTable(fltbl);

		final String[] keys = { "id" };

		// 设置查询
		String qry = "SELECT * FROM tbldatcpdef ";
		// The filter is appended as raw SQL after WHERE, so it must be a valid condition on
		// tbldatcpdef.
		if (filter != null) qry += " WHERE " + filter;

		// 定义列
		ftbl.addColumns(
				new String[] { "sysid", "id", "tblname", "fromtbl", "flags#0", "flags#1", "filter", "nocopyflds", "expl" },
				new String[] { "系统", "标识号", "目标表", "源表", "同名自动", "不允许删除和增加", "条件", "同名拷贝时目标表不需拷贝字段", "备注" });

		ftbl.setDatasetTablename("tbldatcpdef");
		ftbl.setDatasetQuery(qry);
		// Rows are sorted by id in ascending order.
		ftbl.setDatasetSortDescriptor(new SortDescriptor(null, keys, null, true, true, null));
		ftbl.openQueryDataSet(ffdiag, null, null, null, null, false);
		// Each master row is saved as soon as the cursor leaves it.
		ftbl.setSaveChangesOnPerRow(true);

		TableColumn[] cs = ftbl.getTableColumns();

		cs[2].setOptions(33587200, true);
		cs[3].setOptions(33587200, true); // 源表
		cs[6].setMutilineTextAidInputer(); // 条件

		cs[1].setOptions(32768, true);
		cs[6].setOptions(32768, true);
		cs[7].setMutilineTextAidInputer(); // c7 同名字段非拷贝
		cs[8].setMutilineTextAidInputer(); // 备注

		ftbl.setFindStyle(2);
		ftbl.setFindKeys(new String[] { "id", "tblname", "fromtbl", "filter" });

		ftbl.addPopupMenuItem("-", "");
		ftbl.setImportFromOtherWS("导入其他帐套定义", new String[] { "ID" }, new String[] { "id=%0" });

		// 字段选择, 目标表和源表还需明细表动态设置
		CodeNameSortedArray csn = new CodeNameSortedArray();
		// A single code/name map built from tbldef serves both the target-table and source-table
		// columns.
		csn.loadFromJdbc(null, "SELECT tblname,tblexpl,tblid FROM tbldef ORDER BY tblname");

		cs[2].setCodeNameMap(csn); // 目标表
		cs[3].setCodeNameMap(csn); // 源表

		cs[1].width = 60; // 标识号列宽

		ftbl.setFlagSelectedOptions(35);
		ftbl.initial();

		fltbl.addColumns(new String[] { "sysid", "id", "idx", "fldname", "srcfld", "replaceby", "sumtype", "flags#0" }, new String[] { "系统",
				"标识号", "序号", "字段名", "源字段名", "替换值", "合计类型", "不允许更改" });
		fltbl.setDatasetTablename("tblfldcpdef");
		fltbl.setDatasetQuery("SELECT * FROM tblfldcpdef WHERE sysid=:sysid and id=:id");
		// New detail rows inherit sysid and id from the current master row, and the same two
		// values are the parameters of the detail query.
		fltbl.setColumnsFromMaster(new String[] { "sysid", "id" }); // 新字段行取定义的系统和标识号(查询按二者)
		fltbl.setParameterRow(ftbl.getDataSet());

		fltbl.setImportFromOtherWS(null, null, new String[] { "id=%0" });

		fltbl.openQueryDataSet(ffdiag, false);

		// Links the detail table to the master on id, so the detail table shows only the field
		// mappings of the selected definition.
		ftbl.addDetail(fltbl, keys, keys);
		ftbl.setCascadeUpdateColumns(new String[] { "id" }, new Object[] { new Integer(-1) });
		cs = fltbl.getTableColumns();
		cs[0].setOptions(1, true);
		cs[1].setOptions(1, true);
		cs[3].setOptions(33554560, true);

		cs[4].setOptions(33554560, true);

		cs[5].setMutilineTextAidInputer(); // 替换值，可含宏
		fltbl.setSaveChangesOnPerRow(true);

		fltbl.initial();

		// 主子表数据分别显示 在两个面板中

		JSplitPane jpsplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		jpsplit.setUI(new NoKeyActionsSplitPaneUI());
		jpsplit.setDividerSize(4);
		// The definitions sit in the upper pane and their field mappings in the lower pane, with
		// the divider starting 225 pixels down.
		jpsplit.setLeftComponent(new ScrollBarPanel(ftbl, 3));
		jpsplit.setRightComponent(new ScrollBarPanel(fltbl, 3));
		jpsplit.setDividerLocation(225);
		ffdiag.createSqlInternalFrame("表数据拷贝定义", jpsplit, new Table[] { ftbl, fltbl }, ftbl);

	}

	/**
	 * 表数据拷贝到同名的表
	 * @id     拷贝数据标识号
	 * @params 参数
	 * @outputMacroValue out参数 拷贝到的数据集中的字段
	 * @update 是否更新数据库
	 */

	static public int tableDataCopy(int id, Dictionary params, Dictionary outputMacroValue, boolean update) throws SQLException {
		// Shorthand for copying without a data set and without filling from source columns.
		return tableDataCopy(id, params, outputMacroValue, null, update, false);
	}

	/**
	 * @ update		是否更新数据库
	 * @ ds     	如果不为null，则执行ds.insertRow()，再将数据集中的数据填入，并执行ds.post()
	 * @ fill    	用数据集中没有填写的字段(源或目标字段中)的值填充 参数
	 */
	static public int tableDataCopy(int id, Dictionary params, Dictionary outputMacroValue, DataSet ds, boolean update, boolean fill)
			throws SQLException {
		// Passes a null progress bar with -1 for both bounds, so no progress is shown.
		return tableDataCopy(id, params, outputMacroValue, ds, update, fill, null, -1, -1);
	}

	/**
	 * @ id			标识号
	 * @ params		参数
	 * @ outputMacroValue   输出参数
	 * @ ds			数据集,是否更新数据集
	 * @ update		是否更新数据库
	 * @ fill		用源数据集中没有填写的字段的值填充 参数
	 * @ proger		进度条,参数为null时不显示进度条
	 * @ pbegin 		索引到proger中进度
	 * @ pend 		索引到proger中进度, proger中pbegin定义为0 则始终定义为0
	 */
	static public int tableDataCopy(int id, Dictionary params, Dictionary outputMacroValue, DataSet ds, boolean update, boolean fill,
			ProgressBar proger, int pbegin, int pend) throws SQLException {

		/*-----------------------
		 * 得到拷贝的数据表名和条件
		 *-----------------------*/
		Object[] tbl = JDBC.sqlSelect2("SELECT tblname,fromtbl,flags,filter,nocopyflds FROM tbldatcpdef WHERE id=" + id);
		// An id with no definition row returns -1 before any query runs.
		if (tbl == null) {
			return -1;
		}
		if (tbl[4] == null) {
			tbl[4] = "";
		}
		// Wraps the excluded-field list in commas so a lookup of ",name," matches whole names
		// only. For example "qty,price" becomes ",qty,price,", which contains ",qty," but not
		// ",qt,".
		tbl[4] = "," + tbl[4] + ",";

		// Loads the field mappings for the definition. Each row holds the target field, source
		// field, replacement value and aggregate type, in that order.
		Object[][] tfld = JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby,sumtype FROM tblfldcpdef WHERE id=" + id);

		if (tbl == null || tfld == null) {
			return -1;
		}

		String filterbak = Utilities.getAsString(tbl[3]).trim(); // 条件
		String filter = filterbak;
	
		System.out.println("tableDataCopy  filter="+filter);

		// 得到宏变量所对应的系统设置
		if (params != null) {
			// Macros marked with '%' in the condition are replaced from params before the query is
			// built.
			filter = Utilities.macroReplace(filter, params, '%', (char) 0, true);
		}
	
		/*--------------------------
		 * 查询语句
		 *--------------------------*/
		String qry;
		// A source table named "sql" means the condition text is itself the complete query.
		if ("sql".equalsIgnoreCase((String) tbl[1])) // 源表 写SQL语句
		{
			qry = filter;
		} else {
			if (filter.trim().length() > 0) {
				filter = "WHERE " + filter;
			}
			qry = "SELECT * FROM " + (String) tbl[1] + " " + filter;
			// A condition starting with "SQL:" asks for an aggregated query. Stripping ten
			// characters removes the "WHERE " added above together with "SQL:", which leaves only
			// the condition.
			if (filterbak.startsWith("SQL:")) {
				// 判断filterbak的起始字符串是否为"SQL:"
				// 去掉 "WHERE SQL:" 前缀
				qry = filter.substring(10);
				Message.debugPrintln("filterbak.startsWith(\"SQL:\")");
				String str = "";
				String groupby = "";
				String temp = "";

				for (int j = 0; j < tfld.length; j++) {
					// Mapping rows that carry a replacement value are left out of the select list,
					// because their value does not come from the source table.
					if (!(tfld[j][2] != null && tfld[j][2].toString().trim().length() > 0)) {
						if (tfld[j][1] != null) {
							temp = tfld[j][1].toString().trim();
						} else {
							temp = "";
						}
						// 合计类型为空
						if (tfld[j][3] == null || tfld[j][3].toString().length() == 0 || tfld[j][3].toString().trim().equals("")) {
							// Each select item is aliased back to its source field name, so the
							// result columns keep the names that the mapping lookup searches for
							// later.
							str = str + "MIN(" + temp + ") AS " + temp + ",";
						} else // 如果合计类型为GROUP则直接取字段，并加入group by分组
						{
							if (tfld[j][3].toString().trim().equalsIgnoreCase("GROUP")) {
								str = str + temp + ",";
								groupby = groupby + temp + ",";
							}
							// 如果合计类型为SUM则对字段值累加
							else if (tfld[j][3].toString().trim().equalsIgnoreCase("SUM")) {
								// SUM totals the field over each group, while an empty or
								// unrecognised aggregate type falls back to MIN.
								str = str + "SUM(" + temp + ") AS " + temp + ",";
							}
							// 类型值不合法，按最小值计算
							else {
								str = str + "MIN(" + temp + ") AS " + temp + ",";
							}
						}

					}
				}
				if (groupby.length() > 0) {
					groupby = " group by " + groupby.substring(0, groupby.length() - 1);
				} else
					groupby = " ";
				// For example, with mappings (dept, GROUP) and (amt, SUM) and the condition "y=1",
				// this yields "select dept,SUM(amt) AS amt FROM src WHERE y=1 group by dept".
				qry = "select " + str.substring(0, str.length() - 1) + " FROM " + (String) tbl[1] + " WHERE " + qry + groupby;

			}
		}

		Object prop[] = new Object[1];
		// prop[0] receives the result column names, which are read below as the source field
		// names.
		Object[][] objs = JDBC.sqlSelect3(qry, prop);
		if (objs == null || objs.length <= 0) {
			return -1;
		}
		String cpTbl = (String) tbl[0]; // 拷贝的数据表名
		JdbcUpdateRecord tblrec = new JdbcUpdateRecord(cpTbl);
		try {
			tblrec.initJdbcStatement(19);

			Hashtable hashv = new Hashtable();
			Hashtable hashvDest = new Hashtable();

			// Source column names are in the same order as the columns of each objs row.
			String[] fldNameDest = (String[]) prop[0]; // 源数据表的字段
			String[] fldName = tblrec.getColumnsName(); // 目标数据表的字段名

			int[] fldOptions = tblrec.getColumnsFlag();

			// Bit 0 of the flags enables same-name copy. A null flags value counts as 0.
			int copyFlag = ((tbl[2] instanceof Number) ? ((Number) tbl[2]).intValue() : 0); // 拷贝标志

			String val; //     源字段名
			Object vdest; //    源字段对象值
			Object vobj; //     替换值

			int macsNameLen;
			int ii;

			/*-------------------
			 * 一条记录一条记录拷贝
			 *-------------------*/
			ProgressBar proger1 = null;

			int count = objs.length;
			for (int i = 0; i < objs.length; i++) {
				if (proger != null) {
					proger1 = proger;
					proger1.setProgressText("正拷贝数据记录" + (i + 1) + ".....");
					// The progress value grows in a straight line over the rows. For example, with
					// pbegin 0, pend 100 and 4 rows, row index 2 reports 50.
					proger1.setProgressValue(pbegin + (pend - pbegin) * i / count);
				}

				if (params != null) {
					Enumeration e = params.keys();
					while (e.hasMoreElements()) {
						String ss = Utilities.getAsString(e.nextElement());
						int k = 0;
						for (int j = 0; j < ss.length(); j++) {
							if (ss.charAt(j) == '.') {
								String mac = ss.substring(k, j);
							
							}
							// The prefix of the key is compared with the target table name at each
							// position. For a target "orders", the key "orders.qty" puts its value
							// into the hash under "qty" and into the output under "orders.qty".
							if (ss.substring(k, j).equalsIgnoreCase((String) tbl[0])) {
								hashv.put(ss.substring(j + 1), params.get(ss));
							/*-----------------------------------------
							 * 必须在将 outputMacroValue 的对象放到哈希表后,执行 outputMacroValue.put
							 *----------------------------------------*/
								if (outputMacroValue != null) {
									outputMacroValue.put(cpTbl + "." + ss.substring(j + 1), params.get(ss));
								}

							}
						}
					}
				}
				/*----------------------------
				 * 在哈希表中填字段值
				 * 同名自动拷贝: 源字段名和目标数据表字段名相同则拷贝
				 *----------------------------*/
				if ((copyFlag & 1) != 0) {
					// Every non-null source value is also kept by column name in hashvDest, for
					// the later fill step. This only happens when same-name copy is on.
					for (ii = 0; ii < fldNameDest.length; ii++) {
						if (objs[i][ii] != null) {
							hashvDest.put(fldNameDest[ii], objs[i][ii]);
						}
						macsNameLen = fldName.length;
						// A source column goes to the first target column with the same name,
						// ignoring case, unless that name is in the excluded list.
						for (int k = 0; k < macsNameLen; k++) {
							// 同名且不是同名自动拷贝排除的字段
							if (fldNameDest[ii].equalsIgnoreCase(fldName[k])
									&& ((String) tbl[4]).indexOf("," + fldName[k] + ",") < 0) {
								if (objs[i][ii] != null) {
									hashv.put(fldName[k], objs[i][ii]);

									/*-----------------------------------------
									 * 必须在将 outputMacroValue 的对象放到哈希表后,执行 outputMacroValue.put
									 *----------------------------------------*/
									if (outputMacroValue != null) {
										outputMacroValue.put(cpTbl + "." + fldName[k], objs[i][ii]);
									}

								}
								break;
							}
						}
					}
				}

				// Explicit mappings run after the parameter and same-name steps, so they override
				// values for the same target field.
				for (int s = 0; s < tfld.length; s++) {
					if (tfld[s][2] != null) {
						vobj = tfld[s][2]; // 需要替换的对象值
					} else {
						vobj = null;
					}

					if (params != null && vobj != null) {
						// Replacement values are macro-expanded only when params is given;
						// otherwise the raw text is used.
						vobj = Utilities.macroReplace((String) vobj, params, '%', (char) 0, true);

						//   TAC:	                      
						if (((String) vobj).indexOf("TAC:") >= 0) {
							try {
								Tac tac = new Tac();

								// The text after the first four characters is parsed and run as a
								// Tac expression, and its value becomes the replacement. If this
								// fails, the error is printed and the macro-expanded text is kept.
								String ss = ((String) vobj).substring(4);

								tac.yaccParse(ss);
								tac.execute();
								vobj = tac.getExprValue();
								tac.close();
							} catch (Exception exception) {
								exception.printStackTrace(Message.out);
							}
						}
					}

					val = Utilities.getAsString(tfld[s][1]); // 源字段
					// The source field is looked up among the result columns ignoring case. A
					// field that is not found yields a null source value.
					macsNameLen = Utilities.findAtStringArrayNoCase(fldNameDest, val);
					if (macsNameLen >= 0) {
						vdest = objs[i][macsNameLen];
					} else {
						vdest = null;
					}

					//如果替换值vobj为null--就用源值vdest否则用vobj
					Object vput = vobj != null ? vobj : vdest;
					// A replacement value takes precedence over the source value.
					if (vput != null) {
						hashv.put(tfld[s][0], vput);
			
						/*-----------------------------------------
						 * 必须在将 outputMacroValue 的对象放到哈希表后,执行 outputMacroValue.put
						 *----------------------------------------*/
						if (outputMacroValue != null) {
							outputMacroValue.put(cpTbl + "." + tfld[s][0], vput);
						}
					}

					// When both values are null, the target field is removed from the hash and
					// from the output, which drops any value set earlier by a parameter or by
					// same-name copy.
					if (vput == null) {
						hashv.remove(tfld[s][0]);

						if (outputMacroValue != null) {
							outputMacroValue.remove(cpTbl + "." + tfld[s][0]);
						}
					}

				} // end for

				// The fill step takes values by matching column name from the source row, and only
				// for target columns whose flag bit 0 is clear. It runs last, so it overwrites
				// mapped values for those columns.
				if (fill) {
					int q;
					for (q = 0; q < fldName.length; q++) {
						if ((fldOptions[q] & 1) == 0) {
							String colname = fldName[q];
							vobj = hashvDest.get(colname);
							if (vobj != null) {
								hashv.put(colname, vobj);
							}
						}
					}
				}
			/*-------------------
			 * 修改数据库
			 *-------------------*/

				if (update) {
					// Writes the assembled hash as one record of the target table.
					tblrec.updateRecord(hashv, true);
				}

				// 如果数据集不为null且表名相同，插入新行并填入数据

				if (ds != null) {
					try {
						String tableName = ds.getTableName();
						// The data set gets a new row only when its table name matches the target
						// table, ignoring case; otherwise the data set is left untouched.
						if (cpTbl.equalsIgnoreCase(tableName)) {
							ds.insertRow(false);
							Column[] cols = ds.getColumns();
							for (int j = 0; j < cols.length; j++) {
								String colName = cols[j].getColumnName();

								Object obj = hashv.get(colName);

								if (obj != null) {
									Variant vt = new Variant();
									// Each hash value is converted to the type of its column
									// before it is set. Columns with no value in the hash stay at
									// their defaults.
									Tac.setObjectToVariant(obj, vt, cols[j]);
									ds.setVariant(colName, vt);
								}
							}

							ds.post();
					
						} // end if(cpTbl.equalsIgnoreCase(tableName))
					} catch (Exception ex) {
						ex.printStackTrace();
						// Returns -1 right away. Rows already written stay written, and the
						// finally block still closes the record writer.
						return -1;
					}
				} // end if(ds!=null)

				// The hash is cleared after each row so values do not carry over into the next
				// record.
				hashv.clear();
			} /* for(int i=0;i<objs.length;i++) */
		} finally {
			// The writer is closed on every exit path, including when an exception is thrown.
			tblrec.close();
		}

		if (proger != null) {
			proger.setProgressText("数据拷贝完毕!");
			proger.setProgressValue(pend);
		}
		// Success returns the definition id, which the callers can tell apart from -1.
		return id;
	} // end tableDataCopy

	/**
	 * @ id[] 	标识号
	 * @ params	参数
	 * @ outputMacroValue out参数 
	 * @ ds      如果不为null，则执行ds.insertRow()，再将数据集中的数据填入，并执行ds.post()
	 * @ update  是否更新数据库
	 */
	static public void tableDataCopy(int[] id, Dictionary params, Dictionary outputMacroValue, DataSet ds, boolean update, boolean fill)
			throws SQLException {
		// Ids are copied in array order, and the return value of each single-id call is ignored.
		for (int i = 0; i < id.length; i++) {
			tableDataCopy(id[i], params, outputMacroValue, ds, update, fill);
		}
	}

	static public void tableDataCopy(int[] id, Dictionary params, Dictionary outputMacroValue, boolean update, boolean fill)
			throws SQLException {
		for (int i = 0; i < id.length; i++) {
			tableDataCopy(id[i], params, outputMacroValue, null, update, fill);
		}
	}

	static public void tableDataCopy(int[] id, Dictionary params, Dictionary outputMacroValue, boolean update) throws SQLException {
		for (int i = 0; i < id.length; i++) {
			tableDataCopy(id[i], params, outputMacroValue, update);
		}
	}

	static public void tableDataCopy(int[] id, Dictionary params) throws SQLException {
		for (int i = 0; i < id.length; i++) {
			// Copies with database update on and no output dictionary.
			tableDataCopy(id[i], params, null, true);
		}
	}

	/**
	 * 表数据拷贝
	 * @ id[] 	标识号
	 * @ params	参数
	 * @ outputMacroValue out参数 
	 * @ update 是否更新数据库
	 * @ proger				进度条
	 * @ 原数据集用pbegin索引到proger中进度;remap后用pend索引到proger中进度
	 */
	static public void tableDataCopy(int[] id, Dictionary params, Dictionary outputMacroValue, boolean update, ProgressBar proger,
			int pbegin, int pend) throws SQLException {
		int count = id.length;
		int pbegin0, pend0;
		// Splits the progress range evenly among the ids. For example, pbegin 0, pend 100 and 3
		// ids give the slices 0–33, 33–66 and 66–100.
		int sbgend = pend - pbegin;

		for (int i = 0; i < id.length; i++) {
			pbegin0 = pbegin + sbgend * i / count;
			pend0 = pbegin + sbgend * (i + 1) / count;
			tableDataCopy(id[i], params, outputMacroValue, null, update, false, proger, pbegin0, pend0);
		}
	}

	/**
	 * 用于 tableDataCopy 的测试
	*/
	static public boolean tableDatacopy() {

		try {
			// Prints the column count of a data set that names t_budget as its table, and always
			// returns true.
			QueryDataSet jdt = new QueryDataSet();
			jdt.setTableName("t_budget");
			int count = jdt.getColumnCount();
			System.err.println(count);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * @spec 拷贝的表ids字符串
	 * @binary 二进制位表示spec相应字段是拷贝还是不拷贝
	 * @params 参数
	 */
	static public boolean tableDataCopy(String spec, int binary, Dictionary params) throws SQLException {

		String msg = "窗口组织描述中未定义拷贝描述!";
		if (spec == null || spec.trim().length() == 0) // spec 不能为空
		{
			Message.showInformationDialog("提示", msg);
			return false;
		}
		String[] elem = Utilities.splitString(spec, ';');
		// The buffer holds up to 256 ids, and only the first k are passed on.
		int[] ids = new int[256];
		int k = 0;
		if (elem != null) {
			for (int i = 0; i < elem.length; i++) {
				// Group i of the ';'-separated spec is copied only when bit i of binary is set.
				// For example, spec "3,4;7" with binary 2 copies only id 7.
				if ((binary & (1 << i)) == 0) continue; // 位不为真，不拷贝此字段
				String[] str = Utilities.splitString(elem[i], ',');
				if (str == null) {
					continue;
				}
				for (int j = 0; j < str.length; j++) {
					try {
						// Entries that do not parse as integers are skipped.
						int id = Integer.parseInt(str[j]);
						ids[k++] = id;
					} catch (Exception e) {}
				}
			}
		}
		// When no id is selected, nothing is copied and the result is still true.
		if (k == 0) {
			return true;
		}
		int[] id = new int[k]; // 这样做是为了得 k 个数据
		System.arraycopy(ids, 0, id, 0, k);

		// Copies with database update on. Any SQLException from a copy propagates to the caller.
		tableDataCopy(id, params);
		return true;
	}
}
