package talbevex.finance.erpr;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.MasterLinkDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.MutilineTextAidInputer;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;

import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataDataWindow;

public final class ErpReportApp {

	private static String sqlText(Object value) {
		// Doubles single quotes so the value can sit inside a quoted SQL string literal; a null
		// value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Inserts a column with text coltext at position col for report rptid and shifts later columns
	 * and their cell data one place right. Returns false without touching the database when col is
	 * below 1 or rptid or coltext is null or empty; attr is not read.
	 */
	public static boolean insertColDefine(String rptid, int col, String coltext, int attr)
			throws Exception {
		if (col < 1)
			return false;
		if (rptid == null || rptid.length() == 0)
			return false;
		if (coltext == null || coltext.length() == 0)
			return false;
		// 前一列不存在时，直接补上前一列，不再移动后面的列
		boolean b_newcol = true;
		// When column col-1 does not exist yet, that gap is filled with the new text and nothing
		// after it is moved; col is lowered so it names the filled slot.
		if (col > 1) {
			Object o = JDBC.sqlSelect1("select rptcolid from rptcol where rptid='" + sqlText(rptid)
					+ "' and rptcolid=" + (col - 1));
			if (o == null) {
				b_newcol = false;
				col--;
				JDBC.executeSqlUpdate("insert into rptcol (rptid,rptcolid,coltext) values('" + sqlText(rptid)
						+ "'," + (col) + ",'" + sqlText(coltext) + "')");
			}
		}
		if (b_newcol) {
			// Appends a new highest column first, so the text shift below has a free slot to move
			// the last existing text into. On a report with no columns, max gives zero here and
			// the new column becomes 1.
			int maxcol = JDBC.sqlSelectInt("select max(rptcolid) from rptcol where rptid='" + sqlText(rptid)
					+ "'");
			JDBC.executeSqlUpdate("insert into rptcol (rptid,rptcolid,coltext) values('" + sqlText(rptid)
					+ "'," + (maxcol + 1) + ",'" + sqlText(coltext) + "')");
			// 表单明细记录表头串调整
			String sql = "select distinct rptcolid,coltext from rptcol where rptid='" + sqlText(rptid)
					+ "' and rptcolid>=" + col + " order by 1";
			Object datas3[][] = JDBC.sqlSelect3(sql);
			if (datas3 != null && datas3.length > 0) {
				// Shifts column texts upward from the new last column down to col, each slot
				// taking the text of the one below it; col itself then gets the new text and the
				// loop stops.
				for (int i = datas3.length - 1; i >= 0; i--) {
					int oldcolid = ((Number) datas3[i][0]).intValue();
					if (oldcolid == col) {
						JDBC.executeSqlUpdate("update rptcol set coltext='" + sqlText(coltext)
								+ "' where rptid='" + sqlText(rptid) + "'" + " and rptcolid=" + col);
						break;
					} else
						JDBC.executeSqlUpdate("update rptcol set coltext='" + sqlText(datas3[i - 1][1])
								+ "' where rptid='" + sqlText(rptid) + "'" + " and rptcolid="
								+ datas3[i][0]);
				}
			}
			// 调整表单数据字段的值
			String tables[] = { "rptcell", "rptdata", "rptdatathou", "rpttextdata",
					"rpttextdatathou" };
			for (int j = 0; j < tables.length; j++) {
				sql = "select distinct rptcolid from " + tables[j] + " where rptid='" + sqlText(rptid)
						+ "' and rptcolid>=" + col + " order by 1";
				Object datas2[] = JDBC.sqlSelect2(sql);
				if (datas2 == null || datas2.length == 0)
					continue;
				// Walks the column ids collected in datas3 from the second-highest down,
				// renumbering each to the next higher id, so every data row at or after col moves
				// one column right without two ids colliding during the shift.
				for (int i = datas3.length - 2; i >= 0; i--) {
					sql = "update " + tables[j] + " set rptcolid=" + datas3[i + 1][0]
							+ " where rptid='" + sqlText(rptid) + "'" + " and rptcolid=" + datas3[i][0];
					JDBC.executeSqlUpdate(sql);
				}
			}
		}
		return true;
	}

	/**
	 * Deletes column col of report rptid from the cell, data and row tables after two
	 * confirmations; columns after it are not renumbered. Returns false on bad arguments or if
	 * either dialog is not answered with the first option.
	 */
	public static boolean deleteColDefine(String rptid, int col) throws Exception {
		if (col < 1)
			return false;
		if ((rptid == null) || rptid.length() == 0)
			return false;
		String s = "您确实需要删除报表'" + rptid + "'的项目'"
				+ JDBC.sqlSelectString("select coltext from rptcol where rptid='" + sqlText(rptid)
						+ "' and rptcolid=" + col) + "'!";
		// 需确认两次
		for (int i0 = 0; i0 < 2; i0++) {
			// Any answer other than the first option cancels, so the user must confirm on both
			// dialogs.
			if (Message.showQuestionDialog("提示", s) != 0)
				return false;
		}

		String tables[] = new String[] { "rptcell", "rptdata", "rptdatathou", "rpttextdata",
				"rpttextdatathou", "rptrow" };
		for (int i = 0; i < tables.length; i++) {
			JDBC.executeSqlUpdate("delete from " + tables[i] + " where rptid='" + sqlText(rptid) + "'"
					+ " and rptcolid=" + col);
		}
		return true;
	}

	public final static void defineReport() throws DataSetException, SQLException {
		GridTable gridtable = new GridTable() {
			String orptid;

			// Keeps the report id of the row being left, so a later delete still knows which
			// report's rows to remove from the other tables.
			public void loadTableCellValueBeforeRowChanged() {
				super.loadTableCellValueBeforeRowChanged();
				try {
					orptid = dataSet.getString("rptid");
				} catch (Exception xe) {
					orptid = null;
				}
			}

			// Deleting a saved report first removes its rows from every dependent table; an SQL
			// failure is only logged, and the grid row is still deleted.
			protected boolean beforeDeleteRow() {
				// 当前行是新行：允许删除
				if (dataSet.isEditingNewRow())
					return true;
				// 旧行是空的：则允许
				if (orptid == null || orptid.trim().length() == 0)
					return true;

				String sql = null;
				int seliri = -1;
				String modi = "确认删除当前报表" + orptid
						+ ":\n([警告]删除报表将删除该报表的所有定义及数据)";
				seliri = Message.showQuestionDialog("删除记录", modi);
				if (seliri != 0) {
					return false;
				}
				try {
					String tables[] = new String[] { "rptdata", "rptdatathou", "rptdata2",
							"rpttextdata", "rpttextdatathou", "rpttextdata2", "rptcell", "rptcol",
							"rptrow" };
					String wherebuf;

					wherebuf = "rptid='" + sqlText(orptid) + "'";
					for (int i = 0; i < tables.length; i++) {
						sql = "delete from " + tables[i] + " where " + wherebuf;
						if (MainApp.isDebug)
							Message.out.println(sql);
						// 从数据表中删除相应的报表
						JDBC.executeSqlUpdate(sql);
					}
				} catch (Exception e) {
					Message.out.println(sql);
					Message.printException(e, MainApp.isDebug);
				}
				return true;
			}

			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				// F9 copies the current report definition; any failure in the copy is silently
				// dropped.
				if (e.getKeyCode() == KeyEvent.VK_F9) {
					try {
						copyReportDefine(this);
					} catch (Exception e2) {

					}
				}
			}
		};
		gridtable.addPopupMenuItem("报表拷贝(F9)",
				"invoke talbevex.finance.erpr.ErpReportApp.copyReportDefine(this)");
		gridtable.addPopupMenuItem("导入报表定义",
				"invoke talbevex.finance.erpr.ErpReportApp.importReportDefine(this)");
		gridtable.addPopupMenuItem("导出报表定义",
				"invoke talbevex.finance.erpr.ErpReportApp.exportReportDefine(this)");

		// --------------------------------------------
		gridtable.setDatasetTablename("rptname");
		gridtable.setRowSelectMode(2);
		gridtable.setLeftFixedColWidth(20);

		String[] cols = new String[] { "rptid", "rptname", "rpttype#0", "startformula",
				"verifyformula", "ttrptverifyrule", "rpttypex" };
		String[] colnames = new String[] { "标识", null, "日报", "启动公式", "校验公式", "万元表生成修正规则",
				"报表类型" };
		gridtable.addColumns(cols, colnames);
		// The DBF file name column is shown only when bit value 2 is set in app option 125, which
		// defaults to 10 and so has that bit set.
		if ((MainApp.getAppIntOption(125, 10) & 2) != 0)
			gridtable.addColumn("dbffilename", "DBF文件名");
		gridtable.addColumn("excelfilename", "EXCEL文件名");
		gridtable.addColumn("exceltblname", "EXCEL Sheet名");
		gridtable.getColumn("rpttypex").setOptions(33554432, true);
		gridtable.getColumn("rpttypex").createShortStringMap(new String[] { "表格", "报表", "单据" });
		// 判断是否有uflag字段
		if (JDBC.sqlSelectInt("select count(*) from flddef where tblid=50 and fldname='uflag'") > 0)
			gridtable.addColumn("uflag#0", "不启用");
		// 公式列使用多行文本输入
		for (int i = 3; i <= 5; i++) {
			TableColumn tc = gridtable.getColumn(i);
			tc.setOptions(33554944, true);
			tc.setAidInputer(new MutilineTextAidInputer(colnames[i]));
		}
		ErpdataDataWindow dataset = new ErpdataDataWindow();
		// Only reports with rpttype "0" are listed in this window.
		gridtable.openQueryDataSet(dataset, new String[] { "rpttype" }, new Object[] { "0" });
		gridtable.setSaveChangesOnPerRow(true);
		ErpdataDataWindow.createTableInternalFrame(dataset, null, null, gridtable);
	}

	public final static void deleteEmptyRptcell() {
		String sql;
		String tables[] = new String[] { "rptdata", "rptdatathou", "rptdata2", "rpttextdata",
				"rpttextdatathou", "rpttextdata2", "rptcell" };
		String wherebuf;

		for (int i = 0; i < tables.length; i++) {
			// rptcell 按属性及公式判断是否为空，其余表按数据判断
			if (i >= (tables.length - 1)) {
				wherebuf = "(attr is null or attr=0)";
				for (int j = 0; j <= 7; j++)
					wherebuf += " and formula" + j + " is null";
			} else
				wherebuf = "data is null";
			sql = "delete from " + tables[i] + " where " + wherebuf;
			try {
				if (MainApp.isDebug)
					Message.out.println(sql);
				JDBC.executeSqlUpdate(sql);
			} catch (Exception e) {
				Message.out.println(sql);
				Message.printException(e, MainApp.isDebug);
			}
		}
	}

	public final static void defineReportRowCol() throws DataSetException {
		// --------------------------------------------
		ErpdataDataWindow dataset = new ErpdataDataWindow();
		GridTable rpt = new GridTable();
		rpt.setRwFlags(62, true);
		GridTable rptrow = new GridTable() {
			public void actionPerformed(ActionEvent e) {
				super.actionPerformed(e);
				try {
					if ("insertRow".equals(e.getActionCommand())) {
						dataSet = this.getDataSet();
						String rptid = dataSet.getString("rptid");
						short row = dataSet.getShort("rptrowid");
						// The insert is skipped for a missing report id or a row number of 0 or
						// less.
						if (rptid == null || rptid.length() <= 0 || row <= 0)
							return;
						String rowtext = DialogPanel.askText("输入行项", "行项", "", 16);
						if (rowtext == null || rowtext.length() <= 0)
							return;
						if (ErpReportApp.insertRowDefine(rptid, row, rowtext, 3)) {
							// The cursor position is saved before refresh so the user stays on the
							// same row after the tables are renumbered.
							int oldrow = dataSet.getRow();
							dataSet.refresh();
							dataSet.goToRow(oldrow);
						}
					} else if ("deleteRow".equals(e.getActionCommand())) {
						dataSet = this.getDataSet();
						String rptid = dataSet.getString("rptid");
						short row = dataSet.getShort("rptrowid");
						if (ErpReportApp.deleteRowDefine(rptid, row))
							dataSet.refresh();
					}
				} catch (Exception xe) {
					xe.printStackTrace(Message.out);
				}
			}
		};
		rptrow.addPopupMenuItem("插入报表行", "insertRow");
		rptrow.addPopupMenuItem("删除报表行", "deleteRow");

		GridTable rptcol = new GridTable() {
			public void actionPerformed(ActionEvent e) {
				super.actionPerformed(e);
				try {
					if ("insertCol".equals(e.getActionCommand())) {
						dataSet = this.getDataSet();
						String rptid = dataSet.getString("rptid");
						short col = dataSet.getShort("rptcolid");
						if (rptid == null || rptid.length() <= 0 || col <= 0)
							return;
						String coltext = DialogPanel.askText("输入列项", "列项", "", 16);
						if (coltext == null || coltext.length() <= 0)
							return;
						if (ErpReportApp.insertColDefine(rptid, col, coltext, 3)) {
							int oldcol = dataSet.getRow();
							dataSet.refresh();
							dataSet.goToRow(oldcol);
						}
					} else if ("deleteCol".equals(e.getActionCommand())) {
						dataSet = this.getDataSet();
						String rptid = dataSet.getString("rptid");
						short col = dataSet.getShort("rptcolid");
						if (ErpReportApp.deleteColDefine(rptid, col))
							dataSet.refresh();
					}
				} catch (Exception xe) {
					xe.printStackTrace(Message.out);
				}
			}
		};
		rptcol.addPopupMenuItem("插入报表列", "insertCol");
		rptcol.addPopupMenuItem("删除报表列", "deleteCol");

		// --------------------------------------------
		rptrow.setCaseDataSetAccess(rpt, 3);
		rptcol.setCaseDataSetAccess(rpt, 3);
		// --------------------------------------------
		rpt.setDatasetTablename("rptname");
		String s = getUseFlagWhere();
		if (s != null) {
			rpt.setDatasetQuery("select * from rptname where " + s);
		}
		rptrow.setDatasetTablename("rptrow");
		rptcol.setDatasetTablename("rptcol");
		// --------------------------------------------
		String cols[] = new String[] { "rptid", "rptname" };
		rpt.addColumns(cols, new String[] { "标识", null });
		TableColumn[] columns = rpt.getTableColumns();
		rpt.setPreferredSize(new Dimension(300, 400));
		rpt.setBorder(BorderFactory.createLoweredBevelBorder());
		rpt.setAutoColumnResizable(true);
		columns[1].autoResizeWeight = 1;
		rpt.setFlagSelectedOptions(51);
		// --------------------------------------------

		cols = new String[] { "rptrowid", "rowtext" };
		rptrow.addColumns(cols);
		rptrow.setAutoColumnResizable(true);
		rptrow.getColumn(0).width = 40;
		rptrow.getColumn(1).autoResizeWeight = 1;
		// --------------------------------------------
		cols = new String[] { "rptcolid", "coltext", "attr#0" };
		rptcol.addColumns(cols, new String[] { null, null, "文本型" });
		rptcol.setAutoColumnResizable(true);
		rptcol.getColumn(0).width = 40;
		rptcol.getColumn(1).autoResizeWeight = 1;
		// --------------------------------------------
		rpt.openQueryDataSet(dataset, false);
		// Without any report the row and column grids have no master to link to, so the dialog is
		// not built.
		if (rpt.getDataSet().getRowCount() == 0) {
			Message.showInformationDialog("报表行列定义",
					"未定义报表:\n先进入“报表定义”定义报表");
			return;
		}
		String links[] = new String[] { "rptid" };
		// The :rptid parameter is filled from the selected report through the master link below,
		// so both detail grids follow the report chosen on the left.
		rptrow.setDatasetQuery("select * from rptrow where rptid=:rptid");
		rptcol.setDatasetQuery("select * from rptcol where rptid=:rptid");
		MasterLinkDescriptor md = new MasterLinkDescriptor(rpt.getDataSet(), links, links, true);

		// --------------------------------------------
		rptrow.openQueryDataSet(dataset, md, null);
		rptcol.openQueryDataSet(dataset, md, null);
		// ------------------------定义对话框中的内容并显示-----------------------------
		JPanel contentpane = new JPanel(new BorderLayout());
		contentpane.add(new ScrollBarPanel(rpt, 1), BorderLayout.WEST);
		JTabbedPane tabbedpane;
		contentpane.add(tabbedpane = new JTabbedPane(), BorderLayout.CENTER);
		rptrow.setSaveChangesOnPerRow(true);
		rptcol.setSaveChangesOnPerRow(true);
		tabbedpane.add("报表行", new ScrollBarPanel(rptrow, 1));
		// The detail grids listen for tab changes, so switching tabs can notify the grid being
		// shown or hidden.
		tabbedpane.addChangeListener(rptrow);
		tabbedpane.add("报表列", new ScrollBarPanel(rptcol, 1));
		tabbedpane.addChangeListener(rptcol);
		dataset.createSqlInternalFrame("报表项目定义", contentpane, new Table[] { rpt, rptrow, rptcol }, rpt);
		return;
	}

	public static void replaceReportCell() throws Exception {
		replaceReportCell(null, null);
	}
}
