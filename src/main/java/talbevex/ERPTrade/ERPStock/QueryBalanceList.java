/*
 * Builds a two-pane stock balance inquiry: an upper record form shows per-key totals from
 * s_balance, and a lower grid shows the document rows behind the current total. queryWindow stores
 * the caller's filter table and period in static fields, then builds an instance. The constructor
 * creates one Statement and links the detail dataset to the index dataset on the dialog's key
 * columns. It then fills the index with grouped sums and, for each index row, appends the matching
 * detail rows. Both panes go into a split pane inside a DataWindow frame, and the statics must be
 * set before construction because every query reads them.
 */
package talbevex.ERPTrade.ERPStock;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.dx.ArrayCodeData;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.table.TableStaticCell;
import melrarix.util.JDBC;
import melrarix.util.Utilities;

public class QueryBalanceList extends GridTable {
	/**
	 * indexDataSet holds one row per key combination with its summed qty; detailDataSet holds
	 * document rows and is tied to the index through the master link set in the constructor.
	 */
	TableDataSet indexDataSet, detailDataSet;
	/**
	 * A single Statement is reused for every query, so each executeQuery replaces the previous
	 * ResultSet; the index rows are fully read before any detail query runs.
	 */
	Statement stmt;
	/**
	 * The static filter table, year and month are shared by all instances; queryWindow replaces
	 * them before each construction.
	 */
	static Hashtable sqlwhere = new Hashtable();
	static int year;
	static int month;

	public QueryBalanceList() {
		try {
			stmt = JDBC.getDefaultJdbcConnection()
					.createStatement();
			indexDataSet = new TableDataSet();
			detailDataSet = new TableDataSet();
			// The dialog's comma-separated key names serve as both the master and the detail link
			// columns, so detail rows must carry the same column names and values as their index
			// row.
			String[] masterlink = Utilities.splitString(
					QueryBalanceListDlg.keys, ',');
			MasterLinkDescriptor linkDescriptor = new MasterLinkDescriptor(
					this.indexDataSet, masterlink, masterlink, false, false,
					false);
			detailDataSet.setMasterLink(linkDescriptor);
			// This passes the static year and month, which queryWindow sets before constructing;
			// if they were never set, both would be 0.
			setIndexDataSet(year, month);
			initListTable();
		} catch (Exception e) {
			// A failure here is only printed, and queryWindow still goes on to display the partly
			// built object.
			e.printStackTrace();
		}
	}

	// 转义SQL字符串常量中的单引号
	static String quote(Object value) {
		// Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. a'b
		// becomes a''b; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 *
	 * @param year
	 *            int
	 * @param month
	 *            int
	 */
	public void setIndexDataSet(int year, int month) {
		Column column;
		// keyname gains every key column unconditionally and ends as
		// gcode,standard,ccode,bcode,hcode, so it is both the SELECT and GROUP BY list, and each
		// indexOf check below is true.
		String keyname = "gcode";

		column = new Column("gcode", null, Variant.STRING); //商品
		indexDataSet.addColumn(column);

		column = new Column("standard", null, Variant.STRING); //规格
		indexDataSet.addColumn(column);
		keyname = keyname + ",standard";

		column = new Column("ccode", null, Variant.STRING); //客户
		indexDataSet.addColumn(column);
		keyname = keyname + ",ccode";

		column = new Column("bcode", null, Variant.STRING); //部门人员
		indexDataSet.addColumn(column);
		keyname = keyname + ",bcode";

		column = new Column("hcode", null, Variant.STRING); //合同号
		indexDataSet.addColumn(column);
		keyname = keyname + ",hcode";

		column = new Column("sum_cqty", null, Variant.BIGDECIMAL); //出库数量
		indexDataSet.addColumn(column);
		// The dataset is opened only once all columns are defined, and rows are inserted after
		// this.
		indexDataSet.open();

		// Keeps balance rows up to the end of the requested month: all earlier years, or the given
		// year with month up to the given month, so month 3 keeps months up to 3 of that year. The
		// first bound comes from the filter table's year text, the second from the parameters.
		String sql = "SELECT " + keyname
				+ ", SUM(qty) AS sum_cqty  FROM s_balance where (year<"
				+ sqlwhere.get("year") + " or((year=" + year + ") and (month<="
				+ month + ")))";

		// Each key filter is added only when its entry exists and is not the wildcard %; standard
		// is also skipped when it is empty.
		sql += (sqlwhere.get("gcode") != null && !sqlwhere.get("gcode").equals(
				"%")) ? " and gcode='" + quote(sqlwhere.get("gcode")) + "'" : "";
		sql += (sqlwhere.get("ccode") != null && !sqlwhere.get("ccode").equals(
				"%")) ? " and ccode='" + quote(sqlwhere.get("ccode")) + "'" : ""; //客户
		sql += (sqlwhere.get("bcode") != null && !sqlwhere.get("bcode").equals(
				"%")) ? " and bcode='" + quote(sqlwhere.get("bcode")) + "'" : ""; //部门人员
		sql += (sqlwhere.get("hcode") != null && !sqlwhere.get("hcode").equals(
				"%")) ? " and hcode='" + quote(sqlwhere.get("hcode")) + "'" : "";
		sql += (sqlwhere.get("standard") != null
				&& !sqlwhere.get("standard").equals("%") && !sqlwhere.get(
				"standard").equals("")) ? " and standard='"
				+ quote(sqlwhere.get("standard")) + "'" : "";
		sql += " GROUP by " + keyname;

		// A read error is printed, and any rows posted before it are kept.
		try {
			java.sql.ResultSet resultSet = null;
			resultSet = stmt.executeQuery(sql);
			while (resultSet.next()) {
				indexDataSet.insertRow(false);
				String gcode = resultSet.getString("gcode");
				if (keyname.indexOf("standard") >= 0)
					indexDataSet.setString("standard", resultSet
							.getString("standard")); //规格
				BigDecimal sum_cqty = resultSet.getBigDecimal("sum_cqty"); //出库数量

				indexDataSet.setString("gcode", gcode);
				indexDataSet.setString("ccode", resultSet.getString("ccode"));
				indexDataSet.setString("bcode", resultSet.getString("bcode"));
				indexDataSet.setString("hcode", resultSet.getString("hcode"));
				indexDataSet.setBigDecimal("sum_cqty", sum_cqty);
				indexDataSet.post();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Walks every index row and loads its document rows; setdetailDataSet turns each non-empty
		// key value into an equality filter.
		indexDataSet.first();
		// The rowCount guard avoids reading an empty dataset; next() returns false after the last
		// row, which ends the loop.
		boolean more = indexDataSet.rowCount() > 0;
		while (more) {
			String gcode = indexDataSet.getString("gcode"); //商品
			String standard = "";
			String ccode = "";
			String bcode = "";
			String hcode = "";

			if (keyname.indexOf("standard") >= 0)
				standard = indexDataSet.getString("standard"); //规格
			if (keyname.indexOf("ccode") >= 0)
				ccode = indexDataSet.getString("ccode");
			if (keyname.indexOf("bcode") >= 0)
				bcode = indexDataSet.getString("bcode");
			if (keyname.indexOf("hcode") >= 0)
				hcode = indexDataSet.getString("hcode");
			setdetailDataSet(gcode, standard, ccode, bcode, hcode);
			more = indexDataSet.next();
		}
	}

	public void initListTable() {
		// 明细
		this.setDataSet(detailDataSet);
		this.setRwFlags(1, true);
		// 日期
		TableColumn loncolumn = new TableColumn();
		loncolumn.setCellId("date", "日期");
		loncolumn.setDisplayWidth(80);
		this.addColumn(loncolumn);
		// 规格
		loncolumn = new TableColumn();
		loncolumn.setCellId("standard", "规格");
		loncolumn.setDisplayWidth(120);
		this.addColumn(loncolumn);
		// 单号
		loncolumn = new TableColumn();
		loncolumn.setCellId("vno", "单号");
		loncolumn.setDisplayWidth(150);
		this.addColumn(loncolumn);
		// 入库数量
		loncolumn = new TableColumn();
		loncolumn.setCellId("rkqty", "入库数量");
		loncolumn.setDisplayWidth(100);
		loncolumn.setDataType(10);
		this.addColumn(loncolumn);

		// 出库数量
		loncolumn = new TableColumn();
		loncolumn.setCellId("ckqty", "出库数量");
		loncolumn.setDisplayWidth(100);
		loncolumn.setDataType(10);
		this.addColumn(loncolumn);

		// 余额
		loncolumn = new TableColumn();
		loncolumn.setCellId("ye", "数量余额");
		loncolumn.setDisplayWidth(100);
		loncolumn.setDataType(10);
		this.addColumn(loncolumn);

		//金额
		loncolumn = new TableColumn();
		loncolumn.setCellId("rmb", "金额");
		loncolumn.setDisplayWidth(100);
		loncolumn.setDataType(10);
		this.addColumn(loncolumn);

		this.initial();
	}

	/**
	 *
	 * @param y
	 *            int
	 * @param m
	 *            int
	 * @return String
	 */
	public static String ymd(int y, int m) {
		// Builds the first day of a month as y-mm-01, zero-padding one-digit months: ymd(y, 7)
		// gives y-07-01 and ymd(y, 11) gives y-11-01, while the year is not padded.
		String year = String.valueOf(y);
		String month = String.valueOf(m);

		if (month.length() < 2) {
			month = "0" + month;
		}
		return year + "-" + month + "-" + "01";
	}

	/**
	 *
	 * @return String
	 */
	public String intag() {
		QueryDataSet queryDataSet = new QueryDataSet();
		// Year and month are parsed from text in the filter table, so a missing or non-numeric
		// entry throws NumberFormatException to the caller.
		int year = Integer.parseInt((String) sqlwhere.get("year"));
		int month = Integer.parseInt((String) sqlwhere.get("month"));

		// Selects sales stock rows dated up to the first day of the month after the requested one,
		// e.g. month 5 gives the bound y-06-01.
		String sql = "select * from t_salestock WHERE  (sdate <= '"
				+ ymd(year, month + 1) + "')";
		if (sqlwhere.get("ccode") != null && !sqlwhere.get("ccode").equals("%")) // 客户
			sql = sql + " and (ccode='" + quote(sqlwhere.get("ccode")) + "'" + ")";
		if (sqlwhere.get("bcode") != null && !sqlwhere.get("bcode").equals("%")) // 部门人员
			sql = sql + " and (bcode='" + quote(sqlwhere.get("bcode")) + "'" + ")";
		queryDataSet = StockCalculate.openQryData(sql, queryDataSet);
		queryDataSet.first();
		// Joins the tag of every row into one comma-separated string with no leading comma, e.g.
		// tags A, B and C give A,B,C.
		String tag = queryDataSet.getString("tag");
		queryDataSet.next();
		while (queryDataSet.inBounds()) {
			tag += "," + queryDataSet.getString("tag");
			queryDataSet.next();
		}
		return tag;
	}

	/**
	 * This is the SELECT list for detail queries; it is fixed on the first call to
	 * setdetailDataSet and reused later, gaining ,standard only when a standard filter other than
	 * % is set.
	 */
	String fields = "";

	/**
	 *
	 * @param gcode
	 *            String
	 * @param standard
	 *            String
	 * @param ccode
	 *            String
	 * @param bcode
	 *            String
	 * @param hcode
	 *            String
	 */
	public void setdetailDataSet(String gcode, String standard, String ccode,
			String bcode, String hcode) {
		// Columns are defined and the dataset opened only on the first call, so later calls for
		// other key combinations append to the same dataset.
		if (detailDataSet.isOpen() == false) {
			fields = " gcode,vno,ckqty,rkqty,qty,rmb,hcode,bcode,ccode,year,month";
			Column column;

			column = new Column("date", null, Variant.STRING); // 日期
			detailDataSet.addColumn(column);
			column = new Column("gcode", null, Variant.STRING); // 商品
			detailDataSet.addColumn(column);

			// The standard column exists only when the filter has a standard entry other than %;
			// the duplicate check below tests for the column before comparing it.
			if (sqlwhere.get("standard") != null
					&& !sqlwhere.get("standard").equals("%")) {
				column = new Column("standard", null, Variant.STRING); // 规格
				detailDataSet.addColumn(column);
				fields += ",standard";
			}

			// 单号
			column = new Column("vno", null, Variant.STRING);
			detailDataSet.addColumn(column);
			// 入库数量
			column = new Column("rkqty", null, Variant.BIGDECIMAL);
			detailDataSet.addColumn(column);
			// 出库数量
			column = new Column("ckqty", null, Variant.BIGDECIMAL);
			detailDataSet.addColumn(column);
			// 数量余额
			column = new Column("ye", null, Variant.BIGDECIMAL);
			detailDataSet.addColumn(column);
			// 金额
			column = new Column("rmb", null, Variant.BIGDECIMAL);
			detailDataSet.addColumn(column);

			column = new Column("ccode", null, Variant.STRING); // 客户
			// ccode, bcode and hcode are stored on every row with setVisible(0), so the master
			// link columns are present on each detail row.
			column.setVisible(0);
			detailDataSet.addColumn(column);
			column = new Column("bcode", null, Variant.STRING); // 部门人员
			column.setVisible(0);
			detailDataSet.addColumn(column);
			column = new Column("hcode", null, Variant.STRING); // 合同号
			column.setVisible(0);
			detailDataSet.addColumn(column);
			detailDataSet.open();
		}

		// Filters by the index row's key values, not the filter table: gcode is added only when
		// the filter table has a gcode entry, and each other key only when its value is not empty.
		String sql = "select " + fields + " from s_balance where ";
		sql += (sqlwhere.get("gcode") != null) ? " gcode='" + quote(gcode) + "'" : "";
		sql += (!standard.equals("")) ? " and standard='" + quote(standard) + "'" : "";
		sql += (!ccode.equals("")) ? " and ccode='" + quote(ccode) + "'" : ""; // 客户
		sql += (!bcode.equals("")) ? " and bcode='" + quote(bcode) + "'" : ""; // 部门人员
		sql += (!hcode.equals("")) ? " and hcode='" + quote(hcode) + "'" : ""; // 合同号

		// Keeps only rows that carry a document number, using the same period bound as the index
		// query but taken from the static year and month.
		sql += " and vno IS NOT null ";
		sql += " and (year<" + year + " or((year=" + year + ") and (month<="
				+ month + ")))";
		try {
			java.sql.ResultSet resultSet = null;
			// These starting values are replaced by each fetched row.
			BigDecimal ckqty = new BigDecimal(0.0);
			BigDecimal rkqty = new BigDecimal(0.0);
			BigDecimal qty = new BigDecimal(0.0);
			BigDecimal rmb = new BigDecimal(0.0);

			resultSet = stmt.executeQuery(sql);
			while (resultSet.next()) {
				// has turns false when a matching row already exists, and the scan still runs on
				// to the last row.
				boolean has = true;
				// This is a linear scan of every detail row, across all key combinations, for each
				// fetched row; a vno already present under the same keys is skipped, so each
				// document number appears only once per key combination.
				detailDataSet.first();
				for (int i = 0; i < detailDataSet.rowCount(); i++) {
					String v = detailDataSet.getString("vno");
					// 有这张单了
					if (v.equals(resultSet.getString("vno"))
							&& gcode.equals(detailDataSet.getString("gcode"))
							&& (detailDataSet.hasColumn("standard") == null || standard
									.equals(detailDataSet.getString("standard")))
							&& ccode.equals(detailDataSet.getString("ccode"))
							&& bcode.equals(detailDataSet.getString("bcode"))
							&& hcode.equals(detailDataSet.getString("hcode"))) {

						has = false;
					}
					detailDataSet.next();
				}

				// Key columns are set from the method arguments rather than the result, so each
				// new row matches its index row exactly on the link columns.
				if (has) {
					String date;
					detailDataSet.insertRow(false);
					detailDataSet.setString("gcode", gcode); //商品
					if (sqlwhere.get("standard") != null
							&& !sqlwhere.get("standard").equals("%"))
						detailDataSet.setString("standard", resultSet
								.getString("standard")); //规格
					// 单号
					detailDataSet.setString("vno", resultSet.getString("vno"));

					ckqty = resultSet.getBigDecimal("ckqty"); //出库数量
					rkqty = resultSet.getBigDecimal("rkqty"); //入库数量
					qty = resultSet.getBigDecimal("qty"); //数量余额
					rmb = resultSet.getBigDecimal("rmb"); //金额
					// A null in or out quantity leaves that cell unset, while ye and rmb are
					// written exactly as read.
					if (ckqty != null) {
						detailDataSet.setBigDecimal("ckqty", ckqty);

					}
					if (rkqty != null) {
						detailDataSet.setBigDecimal("rkqty", rkqty);
					}
					// 日期
					date = String.valueOf(resultSet.getInt("year")) + "-"
							+ String.valueOf(resultSet.getInt("month"));
					detailDataSet.setString("date", date);
					detailDataSet.setBigDecimal("ye", qty); //数量余额
					detailDataSet.setBigDecimal("rmb", rmb); //金额余额

					detailDataSet.setString("ccode", ccode); // 客户
					detailDataSet.setString("bcode", bcode); // 部门人员
					detailDataSet.setString("hcode", hcode); // 合同号
					detailDataSet.post();
				}
			}
		} catch (Exception exception) {
		}
	}

	Table CreateIndexTable() {
		// The dialog's key list decides which optional fields appear; the goods field always
		// shows.
		String keys = QueryBalanceListDlg.keys;
		RecordTable table = new RecordTable();

		table.setRwFlags(1, true); //设置为只读
		table.setDataSet(indexDataSet);

		// Lays out rows at y 0, 22 and 44, each pairing a 55- or 60-wide caption with a 260-wide
		// field. On the first row the goods field starts at 65, the standard caption at 65+260+10
		// = 335, and its field at 400.
		int x = 0;
		int y = 0;

		TableStaticCell cell = new TableStaticCell();
		cell.setDockXY(0, 0);
		cell.width = 55;
		cell.height = 20;
		cell.displayCaption = "商品";
		cell.setOptions(4, true);
		table.addStaticCell(cell);
		x = x + cell.width + 10;

		TableColumn loncolumn = new TableColumn();
		loncolumn.setDockXY(x, y);
		loncolumn.width = 260;
		loncolumn.height = 20;
		loncolumn.setCellId("gcode", "商品");
		table.addColumn(loncolumn);
		// Code-name maps load the gcode, ccode and bcode dictionaries so those fields can show
		// names for codes; hcode gets no map.
		ArrayCodeData tArrayCodeData = new ArrayCodeData();
		tArrayCodeData.loadDict("select gcode,gname from gcode");
		loncolumn.setCodeNameMap(tArrayCodeData);
		x = x + loncolumn.width + 10;

		if (keys.indexOf("standard") > -1) {

			cell = new TableStaticCell();
			cell.setDockXY(x, y);
			cell.width = 55;
			cell.height = 20;
			cell.displayCaption = "规格";
			cell.setOptions(4, true);
			table.addStaticCell(cell);
			x = x + cell.width + 10;

			loncolumn = new TableColumn();
			loncolumn.setDockXY(x, y);
			loncolumn.width = 260;
			loncolumn.height = 20;
			loncolumn.setCellId("standard", "规格");
			table.addColumn(loncolumn);
			x = x + loncolumn.width + 10;
		}
		// The second row restarts at x 0 with 15-pixel gaps; with both keys present, the customer
		// field sits at 70, the department caption at 345, and its field at 420.
		y = 22;
		x = 0;
		if (keys.indexOf("ccode") > -1) {
			cell = new TableStaticCell();
			cell.setDockXY(x, y);
			cell.width = 55;
			cell.height = 20;
			cell.displayCaption = "客户";
			cell.setOptions(4, true);
			table.addStaticCell(cell);
			x = x + cell.width + 15;

			loncolumn = new TableColumn();
			loncolumn.setDockXY(x, y);
			loncolumn.width = 260;
			loncolumn.height = 20;
			loncolumn.setCellId("ccode", "客户");
			table.addColumn(loncolumn);
			tArrayCodeData = new ArrayCodeData();
			tArrayCodeData.loadDict("select ccode,cname from ccode");
			loncolumn.setCodeNameMap(tArrayCodeData);
			x = x + loncolumn.width + 15;
		}
		if (keys.indexOf("bcode") > -1) {

			cell = new TableStaticCell();
			cell.setDockXY(x, y);
			cell.width = 60;
			cell.height = 20;
			cell.displayCaption = "部门人员";
			cell.setOptions(4, true);
			table.addStaticCell(cell);
			x = x + cell.width + 15;

			loncolumn = new TableColumn();
			loncolumn.setDockXY(x, y);
			loncolumn.width = 260;
			loncolumn.height = 20;
			loncolumn.setCellId("bcode", "部门人员");
			table.addColumn(loncolumn);
			tArrayCodeData = new ArrayCodeData();
			tArrayCodeData.loadDict("select bcode,bname from bcode");
			loncolumn.setCodeNameMap(tArrayCodeData);
			x = x + loncolumn.width + 15;
		}
		y = 44;
		x = 0;
		if (keys.indexOf("hcode") > -1) {
			cell = new TableStaticCell();
			cell.setDockXY(x, y);
			cell.width = 60;
			cell.height = 20;
			cell.displayCaption = "合同号";
			cell.setOptions(4, true);
			table.addStaticCell(cell);
			x = x + cell.width + 15;

			loncolumn = new TableColumn();
			loncolumn.setDockXY(x, y);
			loncolumn.width = 260;
			loncolumn.height = 20;
			loncolumn.setCellId("hcode", "合同号");
			table.addColumn(loncolumn);
			x = x + loncolumn.width + 15;
		}

		// initial() runs only after every cell is added.
		table.initial();

		return table;
	}

	/**
	 * 建立窗口
	 * @param macro
	 *            Hashtable
	 * @throws SQLException
	 * @throws DataSetException
	 */

	public static void queryWindow(Hashtable macro) throws SQLException,
			DataSetException {
		JDBC.getDefaultJdbcConnection();
		try {
			// Empties the table kept from the previous call, then points sqlwhere at the caller's
			// table, which every later query reads directly.
			sqlwhere.clear();

			sqlwhere = macro;

			// Year and month must be present as numeric strings; otherwise the exception is
			// printed and no window opens.
			year = Integer.valueOf((String) sqlwhere.get("year")).intValue();
			month = Integer.valueOf((String) sqlwhere.get("month")).intValue();
			// Construction runs all index and detail queries before any UI exists.
			QueryBalanceList querytable = new QueryBalanceList();

			//设置DataWindow
			DataWindow dwin = new DataWindow();
			// Both datasets are registered with the DataWindow that hosts the frame.
			dwin.addDataSet(querytable.indexDataSet);
			dwin.addDataSet(querytable.detailDataSet);

			Table indexTable = querytable.CreateIndexTable();
			// Moving to the first index row puts the master link on that row before the window is
			// shown.
			querytable.indexDataSet.first();

			//设置上下子窗体的大小
			Dimension size0 = indexTable.getPreferredSize();
			Dimension size = querytable.getPreferredSize();
			Dimension newdim = new Dimension(size.width, size.height
					- size0.height);
			querytable.setPreferredSize(newdim);

			JSplitPane sp = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT,
					indexTable, new ScrollBarPanel(querytable, 3));
			sp.setUI(new NoKeyActionsSplitPaneUI());
			// Setting the minimum to the preferred size keeps the divider from shrinking the index
			// pane below its laid-out height.
			indexTable.setPreferredSize(size0);
			indexTable.setMinimumSize(size0);

			// 生成SqlFrame。并且设置子对象用于控制其菜单与按键的可用性状态。
			dwin.createSqlInternalFrame("库存余额明细查询", sp,
					new JComponent[] { indexTable, querytable }, indexTable);

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
