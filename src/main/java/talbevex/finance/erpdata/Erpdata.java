/*
 * Static helpers shared by the finance subsystems, working on the default JDBC connection unless a
 * Connection is passed. They read and write the defs definition table and run Tac programs stored
 * there. They also log operations to syslog under the current ErpdataConfig user, derive
 * accounting-month data, find voucher numbers and exchange rates, and read code-level and field
 * dictionaries. Others handle login sources and password dialogs and build the grid windows for
 * user management and data-window definitions. Most readers print an SQLException through
 * Message.printException and return a fallback value; most writers let it propagate.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSetException;

import java.awt.Component;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPasswordField;
import javax.swing.JSplitPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.yacc.Yacc;

import quararo.MainApp;

/**
 * 账务数据的公用功能: 定义内容(defs)、操作日志、会计月度、凭证号、登录用户与口令、
 * 代码级次等, 供各子系统共用的静态方法。
 */
public final class Erpdata {

	/**
	 * Private so the class, which has only static members, cannot be instantiated.
	 */
	private Erpdata() {
	}

	/** 登录来源选项: sysoptions grp=99, ord=子系统号 */
	static final int LOGINFROM_GRP = 99;

	/**
	 * Most helpers route through this, so passing null means the default JDBC connection.
	 */
	private static Connection connectionOf(Connection con) {
		return con != null ? con : JDBC.getDefaultJdbcConnection();
	}

	/**
	 * Normalises a column value to text. Byte arrays and BLOBs are decoded with the platform
	 * default charset, CLOBs are read whole from position 1 because JDBC positions start at 1, and
	 * anything else uses toString.
	 */
	private static String asText(Object o) throws SQLException {
		if (o == null)
			return null;
		if (o instanceof byte[])
			return new String((byte[]) o);
		if (o instanceof Blob) {
			Blob b = (Blob) o;
			return new String(b.getBytes(1, (int) b.length()));
		}
		if (o instanceof Clob) {
			Clob c = (Clob) o;
			return c.getSubString(1, (int) c.length());
		}
		return o.toString();
	}

	// ------------------------------------------------------------------ defs

	/** 取 defs 表中 (sysid, deftype, defname) 的定义内容, 没有时返回 null */
	public static String getDefContent(Connection con, int sysid, int deftype, String defname) {
		try {
			PreparedStatement ps = connectionOf(con).prepareStatement(
					"select deftext from defs where sysid=? and deftype=? and defname=?");
			try {
				ps.setInt(1, sysid);
				ps.setInt(2, deftype);
				ps.setString(3, defname);
				ResultSet rs = ps.executeQuery();
				try {
					// Only the first matching row is used; no row yields null, the same result as
					// a failed query.
					return rs.next() ? asText(rs.getObject(1)) : null;
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			Message.printException(e, MainApp.isDebug);
		}
		return null;
	}

	public static String getDefContent(int sysid, int deftype, String defname) {
		return getDefContent(null, sysid, deftype, defname);
	}

	/**
	 * 保存定义内容; mode 1 新增, 2 修改已有的记录。
	 */
	public static void setDefContent(Connection con, int sysid, int deftype, String defname, String deftext, int mode)
			throws SQLException {
		// Any mode other than 2 inserts. Both statements list deftext first and the three key
		// columns after it in the same order, so one set of parameter bindings serves either SQL.
		String sql = mode == 2 ? "update defs set deftext=? where sysid=? and deftype=? and defname=?"
				: "insert into defs(deftext,sysid,deftype,defname) values(?,?,?,?)";
		PreparedStatement ps = connectionOf(con).prepareStatement(sql);
		try {
			ps.setString(1, deftext);
			ps.setInt(2, sysid);
			ps.setInt(3, deftype);
			ps.setString(4, defname);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * 执行 defs 中定义的 Tac 程序; year>0 时以该年月为缺省日期, vtype>0 时定义宏 CURVTYPE。
	 * 程序未定义时提示。
	 */
	public static void executeTac(int sysid, int deftype, String defname, int flags, int year, int month,
			String bcode, String title, int vtype, Tac tac) throws SQLException, IOException, Yacc.YaccErrorException {
		String text = getDefContent(null, sysid, deftype, defname);
		// A missing definition shows an information dialog titled with title, or with defname when
		// title is null, and runs nothing.
		if (text == null) {
			Message.showInformationDialog(title != null ? title : defname,
					new StringBuffer("请定义Tac程序'").append(defname).append("'").toString());
			return;
		}
		if (tac == null)
			tac = new Tac();
		if (year > 0)
			tac.setDefaultYearMonthDay(year, month, 1, true);
		if (vtype > 0)
			tac.defineMacro("CURVTYPE", vtype);
		// A non-null bcode is exposed to the program as macro CURBCODE.
		if (bcode != null)
			tac.defineMacro("CURBCODE", bcode);
		// Execution happens only when parsing reports success; a parse returning false runs
		// nothing and reports nothing here.
		if (tac.yaccParse(text))
			tac.execute();
	}

	// ------------------------------------------------------------------ log

	/** 记一条操作日志(syslog: sysid, usercode, username, logtime, logtext) */
	public static void addLogRecord(int sysid, String text) {
		ErpdataConfig cfg = ErpdataConfig.getCurrentConfig();
		try {
			PreparedStatement ps = connectionOf(null).prepareStatement(
					"insert into syslog(sysid,usercode,username,logtime,logtext) values(?,?,?,?,?)");
			try {
				ps.setInt(1, sysid);
				// Without a current config the user columns are stored as null, but the record is
				// still written.
				ps.setString(2, cfg != null ? cfg.curUserCode : null);
				ps.setString(3, cfg != null ? cfg.userName : null);
				// logtime is taken from the client clock at insertion.
				ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				ps.setString(5, text);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			Message.printException(e, MainApp.isDebug);
		}
	}

	/** 查询子系统的操作日志 */
	public static void queryLogRecord(int sysid) throws DataSetException, SQLException {
		GridTable table = new GridTable();
		table.addColumns(new String[] { "logtime", "usercode", "username", "logtext" },
				new String[] { "时间", "编号", "操作员", "操作内容" });
		// Rows are listed in logtime order, oldest first.
		table.setDatasetQuery("select logtime,usercode,username,logtext from syslog where sysid=" + sysid
				+ " order by logtime");
		ErpdataDataWindow.createTableInternalFrame("操作日志", table);
	}

	// ------------------------------------------------------------------ months

	/** 会计月度的起止日期, 由 month 表定义 */
	public static Calendar[] getMonthRange(int year, int month) {
		return ErpUtil.getMonthRange(year, month);
	}

	/** 一年中的会计月度数(month 表中的最大月度) */
	public static int getMaxAccountMonth() throws SQLException {
		int m = JDBC.sqlSelectInt("select max(month) from month");
		// A maximum of zero or less is treated as a 12-month year.
		return m > 0 ? m : 12;
	}

	/** 月份的节假日位图(monthlog.holidays), 第 n 位为 1 表示 n+1 日是节假日 */
	public static int getHolidays(int year, int month) {
		try {
			// Example: holidays = 5 (binary 101) marks the 1st and 3rd as holidays. Any exception
			// returns 0, meaning no holidays.
			return JDBC.sqlSelectInt("select holidays from monthlog where year=" + year + " and month=" + month);
		} catch (Exception e) {
			Message.printException(e, MainApp.isDebug);
		}
		return 0;
	}

	/**
	 * 按部门月度记录(monthlogb)汇总总的月度记录(monthlog)的标志:
	 * 各部门都有的标志位才置到 monthlog。
	 */
	public static void dealMonthlog(int year, int month) throws SQLException {
		Object[][] rows = JDBC.sqlSelect3("select flags from monthlogb where year=" + year + " and month=" + month);
		int flags = 0;
		if (rows != null && rows.length > 0) {
			// Starting from -1 (all bits set) and ANDing each department's flags keeps only the
			// bits every row has: rows 6 (110) and 3 (011) give 2 (010). No department rows leaves
			// flags at 0, and a null or non-numeric value counts as 0, clearing every bit.
			flags = -1;
			for (int i = 0; i < rows.length; i++)
				flags &= rows[i][0] instanceof Number ? ((Number) rows[i][0]).intValue() : 0;
		}
		Connection con = connectionOf(null);
		PreparedStatement ps = con.prepareStatement("update monthlog set flags=? where year=? and month=?");
		try {
			ps.setInt(1, flags);
			ps.setInt(2, year);
			ps.setInt(3, month);
			// Update first; when no monthlog row exists for the year and month, fall through and
			// insert one.
			if (ps.executeUpdate() > 0)
				return;
		} finally {
			ps.close();
		}
		ps = con.prepareStatement("insert into monthlog(year,month,flags) values(?,?,?)");
		try {
			ps.setInt(1, year);
			ps.setInt(2, month);
			ps.setInt(3, flags);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	// ------------------------------------------------------------------ vouchers

	/** 取空凭证号: 允许插号时取第一个空号, 否则取最大号加一 */
	public static int findFirstEmptyVouno(int year, int month, int vtype, boolean enableInsert) {
		try {
			String where = " from hvoucher where year=" + year + " and month=" + month + " and vtype=" + vtype;
			if (!enableInsert)
				return JDBC.sqlSelectInt("select max(vno)" + where) + 1;
			Object[] vnos = JDBC.sqlSelect2("select vno" + where + " and vno>0 order by vno");
			// Walks the sorted numbers looking for the first gap: for 1, 2, 5, vno climbs to 3,
			// then 5 > 3 stops the loop and 3 is returned. Duplicates such as 1, 1, 2 do no harm
			// because a repeated n is below vno, and non-numeric values read as 0 and are skipped.
			int vno = 1;
			if (vnos != null)
				for (int i = 0; i < vnos.length; i++) {
					int n = vnos[i] instanceof Number ? ((Number) vnos[i]).intValue() : 0;
					if (n > vno)
						break;
					if (n == vno)
						vno++;
				}
			return vno;
		} catch (SQLException e) {
			Message.printException(e, MainApp.isDebug);
		}
		// A query failure returns 1 whatever vouchers exist.
		return 1;
	}

	/**
	 * This overload always allows filling gaps.
	 */
	public static int findFirstEmptyVouno(int year, int month, int vtype) {
		return findFirstEmptyVouno(year, month, vtype, true);
	}

	/** 外币汇率(fexrate): 币种 -> {对人民币汇率, 对美元汇率}, 取日期范围内的最后一个 */
	public static Hashtable<Object, Object[]> loadFcyExRate(int year1, int month1, int day1, int year2, int month2,
			int day2) {
		Hashtable<Object, Object[]> ht = new Hashtable<Object, Object[]>();
		try {
			Object[][] rows = JDBC.sqlSelect3("select fcode,rexrate,uexrate from fexrate where fdate>="
					+ JDBC.sqlDateConstant(year1, month1, day1) + " and fdate<="
					+ JDBC.sqlDateConstant(year2, month2, day2) + " order by fdate");
			if (rows != null)
				for (int i = 0; i < rows.length; i++)
					if (rows[i][0] != null)
						ht.put(rows[i][0], new Object[] { rows[i][1], rows[i][2] });
		} catch (SQLException e) {
			Message.printException(e, MainApp.isDebug);
		}
		return ht;
	}

	// ------------------------------------------------------------------ dictionary

	/** 有级次的代码的标志字符, 如 "ab" 表示 acode、bcode 分级 */
	public static String findLevledCodeTags() throws SQLException {
		Object[] names = JDBC.sqlSelect2("select distinct tbldef.tblname from codelevl,tbldef"
				+ " where tbldef.tblid=codelevl.tblid and codelevl.levlid>0 and codelevl.codelen>0");
		StringBuffer sb = new StringBuffer();
		if (names != null)
			for (int i = 0; i < names.length; i++) {
				String s = names[i] != null ? names[i].toString().trim().toLowerCase() : "";
				// Only five-letter names ending in code count, each first letter once: acode,
				// bcode and a second acode give "ab". Names are trimmed and lowercased first.
				if (s.length() == 5 && s.endsWith("code") && sb.toString().indexOf(s.charAt(0)) < 0)
					sb.append(s.charAt(0));
			}
		return sb.toString();
	}

	/** 代码表 tblname 满足 "codelen op len" 的最大级次码长, 没有时返回 0 */
	public static int getCodeLevlLength(String tblname, int len, String op) throws SQLException {
		// op sits between codelen and len as given, so op "<" with len 6 yields the longest level
		// code length below 6.
		return JDBC.sqlSelectInt("select max(codelen) from codelevl,tbldef where tbldef.tblid=codelevl.tblid"
				+ " and codelevl.levlid>0 and tbldef.tblname='" + tblname.replace("'", "''") + "' and codelen" + op + len);
	}

	/** flddef 中表 tblid 的 显示名 -> 字段名 */
	public static Hashtable loadFlddisplaynameFldnameMap(int tblid, Connection con) throws SQLException {
		Hashtable map = new Hashtable();
		Object[][] rows = JDBC.sqlSelect3(connectionOf(con), "select flddisplayname,fldname from flddef where tblid="
				+ tblid);
		if (rows != null)
			for (int i = 0; i < rows.length; i++)
				if (rows[i][0] != null && rows[i][1] != null)
					map.put(rows[i][0].toString().trim(), rows[i][1].toString().trim());
		return map;
	}

	/** 由 tbldef 的表号取表的主键字段 */
	public static String[] getTablePrimaryKey(Connection con, int tblid) throws SQLException {
		String name = JDBC.sqlSelectString(connectionOf(con), "select tblname from tbldef where tblid=" + tblid);
		// An unknown tblid returns null.
		return name == null ? null : JDBC.getTablePrimaryKey(con, name.trim());
	}

	/** 表的列是否自增 */
	public static boolean isTableColumnAutoIncrement(String table, String column) {
		try {
			Statement st = connectionOf(null).createStatement();
			try {
				// where 1=0 returns no rows; only the metadata is needed, and column 1 is the
				// requested column.
				ResultSet rs = st.executeQuery("select " + column + " from " + table + " where 1=0");
				try {
					ResultSetMetaData md = rs.getMetaData();
					return md.isAutoIncrement(1);
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			Message.printException(e, MainApp.isDebug);
		}
		// Any SQL error, such as an unknown table or column, reports not auto-increment.
		return false;
	}

	// ------------------------------------------------------------------ users

	/**
	 * 子系统的登录来源: 0 操作员表(users), 1 人员(wcode), n>=2 人员中 olimits 第 n-2 位有业务登录权限的。
	 */
	public static int getLoginFromTable(int sysid) {
		return MainApp.getAppIntOption(LOGINFROM_GRP, sysid);
	}

	/** 子系统是否以人员(wcode)登录 */
	public static boolean isAppLoginUserFromBCode(int sysid) {
		// Every source above 0, including the olimits-filtered ones, counts as login by person.
		return getLoginFromTable(sysid) > 0;
	}

	/** 人员所属的部门; wcode 为 null 时用当前登录的人员 */
	public static String[] getBCodesForWCode(String wcode) throws SQLException {
		if (wcode == null) {
			ErpdataConfig cfg = ErpdataConfig.getCurrentConfig();
			wcode = cfg != null ? cfg.curWCode : null;
			// With no wcode given and no current person logged in, the result is null, as it is
			// when the query yields nothing.
			if (wcode == null)
				return null;
		}
		// Single quotes in wcode are doubled so the value stays one SQL string literal.
		Object[] o = JDBC.sqlSelect2("select bcode from bcode where wcode='" + wcode.replace("'", "''")
				+ "' order by bcode");
		if (o == null)
			return null;
		String[] s = new String[o.length];
		for (int i = 0; i < o.length; i++)
			s[i] = o[i] != null ? o[i].toString() : null;
		return s;
	}

	/** 只留下第 2 列(olimits)中有 mask 位的行 */
	public static Object[][] filterBCodeUser(Object[][] rows, int mask) {
		if (rows == null)
			return null;
		Vector v = new Vector();
		for (int i = 0; i < rows.length; i++) {
			// Index 2 is read. Rows with fewer than three columns, or a null value there, count as
			// having no permissions and are dropped. Example: mask 4 keeps a row with olimits 6
			// (110) and drops one with 3 (011).
			Object o = rows[i].length > 2 ? rows[i][2] : null;
			int limits = o instanceof Number ? ((Number) o).intValue() : 0;
			// Strings are parsed after trimming; a parse failure leaves limits at 0.
			if (o instanceof String)
				try {
					limits = Integer.parseInt(((String) o).trim());
				} catch (Exception ex) {
				}
			if ((limits & mask) != 0)
				v.addElement(rows[i]);
		}
		// Returns a new array, empty when no row qualifies; only null input gives null.
		Object[][] r = new Object[v.size()][];
		v.copyInto(r);
		return r;
	}

	/** 操作员管理: 操作员表(users)加上各系统的权限列 limitColumns */
	public static void userManage(String[] limitColumns, int mode) throws DataSetException, SQLException {
		GridTable table = new GridTable();
		table.addColumn(new TableColumn("usercode", "编号"));
		table.addColumn(new TableColumn("username", "姓名"));
		if (limitColumns != null)
			for (int i = 0; i < limitColumns.length; i++)
				table.addColumn(new TableColumn(limitColumns[i], limitColumns[i]));
		table.setDatasetTablename("users");
		table.openQueryDataSet(new ErpdataDataWindow());
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录！");
		table.setPromptCheckDuplicateRow("编号重复！");
		ErpdataDataWindow.createTableInternalFrame("操作员管理", table);
	}

	/**
	 * 口令对话框。opCode 低 4 位: 1 只核对口令, 其它修改口令; 第 16 位: 核对超级口令
	 * (管理员口令, 保存在 CurrentConfig.properties 的 SUPPERPWD)。
	 * @return 0 口令正确或已修改, 1 放弃或错误
	 */
	public static int setUserPassword(int opCode) {
		ErpdataConfig cfg = ErpdataConfig.getCurrentConfig();
		String oldPassword = cfg != null ? cfg.userPassword : null;
		// opCode & 15 picks the mode and bit 16 the super-password check. So opCode 17 checks the
		// super password in a single field, while 16 shows the three-field layout under the
		// super-password title.
		String label = (opCode & 15) == 1 ? "口令" : "原口令";
		String title = (opCode & 15) == 1 ? "核对口令" : "修改口令";
		if ((opCode & 16) != 0) {
			Properties p = new Properties();
			ErpdataConfig.loadCurrentConfigFromFile(p);
			// A stored SUPPERPWD is decoded with convertPasswordString, and if decoding throws,
			// the raw property text is used. Without the property, the user's own password stays
			// the expected one.
			String s = p.getProperty("SUPPERPWD");
			if (s != null)
				try {
					oldPassword = Utilities.convertPasswordString(s, false);
				} catch (Exception ex) {
					oldPassword = s;
				}
			label = "超级口令";
			title = "超级口令检查";
		}
		JPasswordField pf = new JPasswordField(16);
		JPasswordField pf1 = new JPasswordField(16);
		JPasswordField pf2 = new JPasswordField(16);
		// A null expected password is passed as an empty string.
		ErpdataPasswordDialogPanel dlg = new ErpdataPasswordDialogPanel(pf, oldPassword != null ? oldPassword : "", title, label, opCode,
				pf1, pf2);
		if ((opCode & 15) == 1)
			DialogPanel.createPanel(dlg, new String[] { label }, new Component[] { pf }, 20, 20, 30, 30, 3, 5);
		else
			DialogPanel.createPanel(dlg, new String[] { label, "新口令", "确认新口令" }, new Component[] { pf, pf1, pf2 },
					20, 20, 30, 30, 3, 5);
		// Any dialog result other than 0 maps to 1.
		return dlg.showDialog(title) == 0 ? 0 : 1;
	}

	// ------------------------------------------------------------------ strings

	/** 两字符串相等, null 与 "" 视为相同 */
	public static boolean compareString(String s1, String s2) {
		// Example: compareString(null, "") is true; comparison is case-sensitive and does not
		// trim.
		if (s1 == null)
			s1 = "";
		if (s2 == null)
			s2 = "";
		return s1.equals(s2);
	}

	/** 是否只含 0-9、A-F */
	public static boolean isUpperHexChar(String s) {
		// Null is rejected, but an empty string passes because the loop never runs.
		if (s == null)
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F'))
				return false;
		}
		return true;
	}

	// ------------------------------------------------------------------ data windows

	/** 数据窗口单元定义(datatablecell)的表格 */
	public static class DataWindowCellTable extends GridTable {

		/** 单元标识(cellid)可选表 tblid 的字段(flddef) */
		public void updateColumnNameSelector(int tblid) throws SQLException {
			TableColumn col = getColumn("cellid");
			// Nothing changes when the grid has no cellid column or the query returns null.
			if (col == null)
				return;
			Object[][] rows = JDBC.sqlSelect3("select fldname,flddisplayname from flddef where tblid=" + tblid
					+ " order by fldid");
			if (rows == null)
				return;
			String[] keys = new String[rows.length];
			String[] names = new String[rows.length];
			for (int i = 0; i < rows.length; i++) {
				keys[i] = rows[i][0] != null ? rows[i][0].toString().trim() : "";
				// Keys are trimmed field names, with null as empty. Each choice shows as
				// fldname:flddisplayname, e.g. field bcode with display name 部门 shows as bcode:部门.
				names[i] = keys[i] + ":" + (rows[i][1] != null ? rows[i][1].toString().trim() : "");
			}
			col.createShortStringMapx(keys, names);
		}
	}

	/** 设置数据窗口单元定义表格的列 */
	public static void configDataCellWindow(DataWindowCellTable table) {
		// The two arrays pair by position, so a column added to one needs its caption at the same
		// index in the other.
		table.addColumns(new String[] { "cellindex", "cellid", "displaycaption", "cellwidth", "cellheight", "dockx",
				"docky", "options", "extoptions", "flags", "dict", "attr", "reftable", "mindecimals", "maxdecimals",
				"cpmastercol", "dftvalue", "bottomval", "sqltype", "groupinfo", "cappos" }, new String[] { "序号",
				"单元标识", "显示标题", "宽度", "高度", "横向停靠", "纵向停靠", "选项", "扩展选项", "标志", "字典", "属性", "参照表",
				"最小小数位", "最大小数位", "复制主表列", "缺省值", "合计值", "SQL类型", "分组", "标题位置" });
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录！");
	}

	/**
	 * 数据窗口定义: 上为满足 filter 的数据窗口(datatable), 下为所选窗口的单元(datatablecell)。
	 * showTitle 为真时标题带上条件。
	 */
	public static void defDataWindow(String filter, int sysid, boolean showTitle) throws DataSetException, SQLException {
		ErpdataDataWindow dw = new ErpdataDataWindow();
		GridTable t1 = new GridTable();
		t1.addColumns(new String[] { "datatableid", "tblid", "dtname", "dttitle", "javaclass", "masterid", "prtformat",
				"flags", "extflags", "layoutwidth", "fontsize", "promptdelrow", "promptduprow", "iconres", "datasql" },
				new String[] { "窗口号", "表号", "名称", "标题", "类", "主窗口", "打印格式", "标志", "扩展标志", "布局宽度", "字号",
						"删除提示", "重复提示", "图标", "数据SQL" });
		// filter is inserted as a raw SQL condition, so callers pass a complete where expression.
		t1.setDatasetQuery("select * from datatable where " + filter + " order by datatableid");
		t1.openQueryDataSet(dw);
		t1.setSaveChangesOnPerRow(true);

		DataWindowCellTable t2 = new DataWindowCellTable();
		configDataCellWindow(t2);
		String[] masterColumns = new String[] { "datatableid" };
		// :datatableid is filled from the master row given to setParameterRow. addDetail links the
		// two datasets on the same column, so the cell grid follows the window selected above.
		t2.setDatasetQuery("select * from datatablecell where datatableid=:datatableid order by cellindex");
		t2.setColumnsFromMaster(masterColumns);
		t2.setParameterRow(t1.getDataSet());
		t2.openQueryDataSet(dw, null, null, null, null, false);
		t1.addDetail(t2.getDataSet(), masterColumns, masterColumns);

		JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new ScrollBarPanel(t1, 3), new ScrollBarPanel(t2, 3));
		dw.createSqlInternalFrame(showTitle ? "数据窗口定义(" + filter + ")" : "数据窗口定义", sp, new Table[] { t1, t2 }, t1);
		// Set after the frame is created, because a proportional divider location needs the split
		// pane to have a size; the upper grid gets 40% of the height.
		sp.setDividerLocation(0.4);
	}
}
