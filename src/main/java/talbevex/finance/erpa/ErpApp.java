/*
 * Collects the accounting module's menu actions as static methods. Most actions build a GridTable
 * over one database table and open it in an internal frame, or hand off to an Erp*Table class. A
 * few run batch jobs: exchange-gain vouchers, bank sheets issued to another workspace, voucher
 * renumbering, batch checking, and bank sheet import from files. Shared state lives in static
 * fields of ErpPubl and ErpConfig; dialogs such as ErpDialogPanel.askYearMonth fill ErpPubl.ymd,
 * vouType, keptBCode and similar fields, so each action must run its dialog before reading them.
 * onLoginOk runs once from the static initializer and again on each login, resetting cached code
 * tables and per-user settings.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

import melrarix.awt.SelectCodeDialog;
import melrarix.dx.ArrayCodeData;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.CodeNameMap;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.TacImportDbfData;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.ERPTrade.CodeDialog;
import talbevex.finance.erpdata.CreateDatabase;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.PrepareVoucher;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public final class ErpApp {

	/**
	 * Letters of the code tables whose rows depend on the user. Each character is the first letter
	 * of a table named like acode or gcode, and letter 'a'+i matches slot i of
	 * ErpPubl.shareTblDataSet. The static initializer replaces this default when the schema lists
	 * such tables.
	 */
	public static String ucodefilterCodeTables = "acge";
	static {
		try {
			// Selects code tables that own a ucodefilter column; '_' in LIKE matches one
			// character, so names are one letter followed by code. For example, rows acode and
			// gcode give the string "ag".
			String sql = "select distinct tbldef.tblname from flddef,tbldef where "
					+ "flddef.tblid=tbldef.tblid and flddef.fldname='ucodefilter' and tbldef.tblname like '_code'";
			Object[] objArray = JDBC.sqlSelect2(sql);
			// A null or empty result keeps the default letters instead of clearing them.
			if (objArray != null && objArray.length > 0) {
				ucodefilterCodeTables = "";
				for (int i = 0; i < objArray.length; i++)
					ucodefilterCodeTables += ((String) objArray[i]).charAt(0);
			}
			onLoginOk(true, ErpdataConfig.currentConfig,
					ErpdataConfig.currentConfig);
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		}
	}

	/**
	 * A grid table showing voucher information of each month.
	 */
	private static class ErpVouInfoTable extends GridTable {

		/**
		 * The year.
		 */
		private int year;
		/**
		 * The department code.
		 */
		private String bcode;

		/*
		 * (non-Javadoc)
		 * 
		 * @see melrarix.table.GridTable#print()
		 */
		public void print() {
			// Fills a print definition found by name pattern from this grid, passing the year and
			// department code as macros. bcode is null when vouchers are not kept per department,
			// as queryMonthInfo leaves it.
			Print printer = new Print();
			printer.setRwObjectFromTable(this, false, true);
			printer.defineMacro("年", year);
			printer.defineStrMacro("部门", bcode);
			// When no print definition matches the pattern, nothing is printed and no message is
			// shown.
			if (!printer.loadFromDef(1, 1, "月凭证信息%"))
				return;
			try {
				// preparePrint must run before preview; an error from either is only printed.
				printer.preparePrint();
				printer.preview("各月凭证信息[" + year + "年]");
			} catch (Exception exc) {
				exc.printStackTrace(Message.out);
			}
		}

		/**
		 * Constructor of ErpVouInfoTable.
		 */
		public ErpVouInfoTable(int year, String bcode) {
			this.year = year;
			this.bcode = bcode;
		}
	}

	private ErpApp() {
	}

	/**
	 * Runs a parameterized query on the default connection and copies every row into an Object
	 * array. The copy keeps the data usable after the result set and statement close in the
	 * finally blocks. Parameters bind in order to the ? placeholders, starting at index 1. An
	 * empty result gives a zero-length array, never null.
	 */
	private static Object[][] selectRows(String sql, Object... params)
			throws SQLException {
		PreparedStatement ps = JDBC.getDefaultJdbcConnection()
				.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			try {
				int n = rs.getMetaData().getColumnCount();
				Vector<Object[]> rows = new Vector<Object[]>();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++)
						row[i] = rs.getObject(i + 1);
					rows.addElement(row);
				}
				return rows.toArray(new Object[rows.size()][]);
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the first column of the first row, or null when there are no rows. A SQL NULL in
	 * that cell also gives null, so callers cannot tell the two cases apart.
	 */
	private static Object selectValue(String sql, Object... params)
			throws SQLException {
		Object[][] rows = selectRows(sql, params);
		return rows.length > 0 ? rows[0][0] : null;
	}

	/**
	 * Returns the first column of every row, in result order; the array length equals the row
	 * count.
	 */
	private static Object[] selectColumn(String sql, Object... params)
			throws SQLException {
		Object[][] rows = selectRows(sql, params);
		Object[] col = new Object[rows.length];
		for (int i = 0; i < rows.length; i++)
			col[i] = rows[i][0];
		return col;
	}

	/**
	 * Runs an insert, update or delete with bound parameters and returns the affected row count.
	 * The statement is closed even when execution throws.
	 */
	private static int executeUpdate(String sql, Object... params)
			throws SQLException {
		PreparedStatement ps = JDBC.getDefaultJdbcConnection()
				.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public static final void setMenuLabel(int menu, char mnemonic) {
	}

	/**
	 * Runs with the configs from before and after a login or workspace switch. It rebuilds the
	 * shared Database wrapper when none exists or the workspace changed. It drops cached
	 * code-table data sets that depend on the workspace or the user. On a successful login it also
	 * recomputes the user limits, department limit, balance captions and multi-column ledger
	 * choices.
	 */
	public static final void onLoginOk(boolean isLoginOk,
			ErpdataConfig oldConfig, ErpdataConfig newConfig) {
		// oldConfig may be null; in that case only a missing Database triggers the rebuild.
		if (ErpPubl.database == null
				|| (oldConfig != null && !oldConfig.idWorkSpace
						.equals(newConfig.idWorkSpace))) {
			// Without a default JDBC connection the Database is left as it was, which may be null.
			if (JDBC.getDefaultJdbcConnection() != null) {
				ErpPubl.database = new Database(JDBC
						.getDefaultJdbcConnection());
				if (JDBC.currentDatabaseType == 3)
					ErpPubl.database.setIdentifierQuoteChar((char) 0);
			}
		}
		// The scale cache is cleared on every call, whether or not anything changed.
		ErpPubl.scaleHashtable = null;

		if (oldConfig != null) {
			boolean isChangeWorkspace = !oldConfig.idWorkSpace
					.equals(newConfig.idWorkSpace);
			// The reference test treats two null codes as no change; otherwise a null old code or
			// unequal strings count as a change.
			boolean isChangeUser = (oldConfig.curUserCode != newConfig.curUserCode)
					&& (oldConfig.curUserCode == null || !oldConfig.curUserCode
							.equals(newConfig.curUserCode));
			// Slot i holds the shared data set of code table 'a'+i. It is closed and set to null
			// when the workspace changed, or when the user changed and that letter is in
			// ucodefilterCodeTables. For example, with letters "acge" a user change clears slots
			// 0, 2, 6 and 4 and leaves the others.
			for (int i = 0; i < ErpPubl.shareTblDataSet.length; i++)
				if (ErpPubl.shareTblDataSet[i] != null
						&& (isChangeWorkspace || (isChangeUser && ucodefilterCodeTables
								.indexOf('a' + i) >= 0))) {
					try {
						if (ErpPubl.shareTblDataSet[i].isOpen())
							ErpPubl.shareTblDataSet[i].close();
					} catch (Exception exc) {
						// A close failure is printed, and the slot is still cleared below.
						exc.printStackTrace(Message.out);
					}
					ErpPubl.shareTblDataSet[i] = null;
				}
		}

		if (isLoginOk) {
			// When the login table of the current system returns 0, the working code is set to the
			// user's own code.
			if (Erpdata.getLoginFromTable(ErpdataConfig.getCurrentIdSystem()) == 0)
				newConfig.curWCode = newConfig.curUserCode;
			// Bit 0x01 of other option 0 turns on operation logging; batchCheckVoucher and
			// unBatchCheckVoucher test the same bit before writing their log records.
			if ((ErpConfig.getOtherOption0() & 0x01) != 0)
				Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
						"登录到帐务系统");
			setMenuLabel(16916736, 'h');
			setMenuLabel(16916992, 'i');
			setMenuLabel(16917248, 'd');
			setMenuLabel(16917504, 'e');
			setMenuLabel(16917760, 'n');
			setMenuLabel(16918016, 's');

			// Department limit of the user. With bit 0x02 set, ", " is appended to a non-null
			// limit. setupBCode and queryCodeTable pass this value on.
			ErpConfig.curUserBCode = ErpdataConfig.currentConfig.curBCodeLimit;
			if (ErpConfig.curUserBCode != null
					&& (ErpConfig.getOtherOption0() & 0x02) != 0)
				ErpConfig.curUserBCode += ", ";
			// Captions of balance fields 4 and 0 come from system options, with the quoted
			// defaults when unset. Caption 0 later labels the local rate in setupExrate and the
			// local amounts in readBnkSheetFromTxt.
			ErpPubl.captionBalanceField[4] = ErpSysOptionDlg.getStringOption(
					108, 7, "附加数量");
			ErpPubl.captionBalanceField[0] = ErpSysOptionDlg.getStringOption(
					108, 10, "人民币");
			try {
				// Limits stay 65535 when no user code is set or the lookup throws. A user row with
				// no numeric limits value gives 0.
				ErpConfig.curUserLimits = 65535;
				if (newConfig.curUserCode != null
						&& newConfig.curUserCode.length() > 0) {
					Object obj = selectValue(
							"select limits from users where usercode=?",
							newConfig.curUserCode);
					ErpConfig.curUserLimits = obj instanceof Number ? ((Number) obj)
							.intValue()
							: 0;
				}
			} catch (Exception exc) {
			}

			// Builds two parallel lists for the multi-column ledger: a comma-separated title list
			// and a string with one head letter per title. The base entries a, b and f are always
			// present. d and e are appended only when they have a code title and their table is in
			// use; for example, only e qualifying gives heads "abfe".
			ErpDialogPanel.multiLdgByTitle = "按科目,按部门,按币种";
			ErpDialogPanel.multiLdgByHeads = "abf";
			String s = "de";
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				String title = ErpConfig.getCodeTitle(c);
				if (title != null && ErpPubl.isCodeUsedTable(c + "code")) {
					ErpDialogPanel.multiLdgByTitle += ",按" + title;
					ErpDialogPanel.multiLdgByHeads += c;
				}
			}
			// Resets the selected ledger index when it now points past the heads, for example
			// index 4 after the heads shrink to "abf".
			if (ErpPubl.multiLdgBy >= ErpDialogPanel.multiLdgByHeads.length())
				ErpPubl.multiLdgBy = 0;
		}
	}

	public static final void setSystemOptions() {
		ErpSysOptionDlg.setSysOptions(1);
	}

	public static final void querLogRecord() throws DataSetException,
			SQLException {
		Erpdata.queryLogRecord(ErpdataConfig.currentConfig.idSystem);
	}

	public static final void setupACode() throws DataSetException, SQLException {
		ErpACodeTable.setupACode(false, null);
	}

	public static final void setupCodeLevl() throws DataSetException {
		ErpCodeLevl.setupCodeLevl();
	}

	public static final void setupBCode() throws DataSetException {
		ErpBCodeTable.setupBCode(false, ErpConfig.curUserBCode);
	}

	public static final void setupCCode() throws DataSetException {
		ErpCCodeTable.setupCCode(false);
	}

	public static final void setupFCode() throws DataSetException {
		ErpFCodeTable.setupFCode(false);
	}

	/**
	 * With application option 2202/1 set, goods are handled by productManage instead of the plain
	 * goods code editor. setBookCostDetail reads the same option.
	 */
	public static final void setupGCode() throws DataSetException {
		if (ErpPubl.getAppOptionAsText(2202, 1) != null)
			ErpGCodeTable.productManage();
		else
			ErpGCodeTable.setupGCode(false);
	}

	public static final void setupNCode() throws DataSetException, SQLException {
		ErpNCodeTable.setupNCode(false);
	}

	public static final void setupRCode() throws DataSetException {
		ErpRCodeTable.setupRCode(false);
	}

	public static final void setupSCode() throws DataSetException {
		ErpSCodeTable.setupSCode(false);
	}

	/**
	 * Opens the summary dictionary, which holds expl rows of type 0.
	 */
	public static final void setupExpl() throws DataSetException {
		setupExpl(0, "摘要码", "摘要内容", "摘要字典");
	}

	/**
	 * Edits the expl rows of one type in a SQL frame. The query filters on expltype, and
	 * openQueryDataSet receives expltype paired with the same value. Rows save one at a time, and
	 * a duplicate row is refused with a message built from explCode.
	 */
	public static final void setupExpl(int type, String explCode, String expl,
			String caption) throws DataSetException {
		ErpdataDataWindow dw = new ErpdataDataWindow();
		GridTable table = new GridTable() {
			// Find searches by the code column.
			public void find() {
				ErpPubl.find(this, "explcode");
			}
		};
		table.addColumns(new String[] { "explcode", "expl", }, new String[] {
				explCode, expl, });
		TableColumn col = table.getColumn("expl");
		col.setOptions(32768, true);
		col.setDisplayWidth(160);

		col = table.getColumn("explcode");
		col.setOptions(32768, true);

		table.setDatasetTablename("expl");
		table.setDatasetQuery("select * from expl where expltype=" + type);
		table.openQueryDataSet(dw, new String[] { "expltype" },
				new String[] { type + "" });
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录？");
		table.setPromptCheckDuplicateRow(explCode + "重复！");
		dw.createSqlInternalFrame(caption, table);
	}

	public static void setupAidCode() throws DataSetException {
		setupAidCode(false);
	}

	/**
	 * Edits the reference-input dictionary: every expl row with a positive type. Type 0, the
	 * summary dictionary, is therefore left out. With queryOnly, rw flag 1 is set, the same flag
	 * setupExrate sets in query mode.
	 */
	public static void setupAidCode(boolean queryOnly) throws DataSetException {
		ErpdataDataWindow dw = new ErpdataDataWindow();
		GridTable table = new GridTable() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see melrarix.table.GridTable#getRowErrorText()
			 */
			protected String getRowErrorText() {
				// A base validation error wins. Otherwise the row is refused unless expltype is
				// above 0, which matches the query filter, so a saved row remains in the result. A
				// failure while reading the value is printed and the row passes.
				String s = super.getRowErrorText();
				if (s != null)
					return s;
				try {
					Variant var = new Variant();
					this.dataSet.getVariant("expltype", var);
					if (var.getAsInt() > 0)
						return null;
					return "类别值必大于0！";
				} catch (Exception exc) {
					exc.printStackTrace(Message.out);
				}
				return null;
			}
		};
		if (queryOnly)
			table.setRwFlags(1, true);
		table.addColumns(new String[] { "expltype", "explcode", "expl",
				"extinfo" }, new String[] { "类", "编码", "内容", "备注" });
		TableColumn col = table.getColumn("expltype");
		col.setOptions(32768, true);
		col.setDisplayWidth(24);
		col = table.getColumn("expl");
		col.setOptions(32768, true);
		col.setDisplayWidth(160);
		col = table.getColumn("explcode");
		col.setOptions(32768, true);
		// extinfo may be absent from the grid, so its setup is skipped when getColumn returns
		// null.
		col = table.getColumn("extinfo");
		if (col != null) {
			col.setMutilineTextAidInputer();
			col.setDisplayWidth(280);
		}

		// Find style 2 searches over the three key columns listed next.
		table.setFindStyle(2);
		table.setFindKeys(new String[] { "expltype", "explcode", "expl" });
		table.setDatasetTablename("expl");
		table.setDatasetQuery("select * from expl where expltype>0");
		table.openQueryDataSet(dw);
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录？");
		table.setPromptCheckDuplicateRow("");
		dw.createSqlInternalFrame("参考输入字典", table);
	}

	public static final void setupVouType() throws SQLException,
			DataSetException {
		ErpVouTypeTable.setupVouType(false);
	}

	/**
	 * Setup first year month.
	 */
	public static final void setupInitBlcMonth() throws SQLException {
		if (!ErpDialogPanel.askYearMonth0("期初余额录入月份", ErpConfig
				.getKeepVouByBCodeLevl() > 0, "年初"))
			return;
		int year = ErpPubl.ymd[0];
		int month = (ErpPubl.dlgOption & 1) != 0 ? 0 : ErpPubl.ymd[1];
		String keptBCode = ErpConfig.getKeepVouByBCodeLevl() > 0 ? ErpPubl.keptBCode
				: " ";
		String sql = "select count(*) from monthlogb where ((flags is null) or ("
				+ JDBC.sqlModFunction("flags", 2)
				+ "=0)) and (settle is not null) and (year="
				+ year
				+ ") and (bcode=?)";
		Object obj = selectValue(sql, keptBCode);
		int cnt = obj != null ? ((Number) obj).intValue() : 0;
		if (cnt > 0) {
			Message.showInformationDialog("提示", "已设置过期初余额录入月份，禁止再设置！");
			return;
		}

		int flags = 0;
		sql = "select flags from monthlogb where year=" + year + " and month="
				+ month + " and bcode=?";
		obj = selectValue(sql, keptBCode);
		if (obj != null)
			flags = ((Number) obj).intValue();
		if ((flags & 0x01) != 0) {
			Message.showInformationDialog("提示", "本月已记帐，禁止设置为期初余额录入月份！");
			return;
		}

		sql = month != 0 ? ("确认期初余额录入月份为" + year + "年" + month + "月吗？")
				: ("确认期初余额录入月份为" + year + "年年初吗？");
		if (Message.showQuestionDialog("确认", sql) != 0)
			return;
		sql = "select count(*) from monthlogb where year=" + year + " and month="
				+ month + " and bcode=?";
		obj = selectValue(sql, keptBCode);
		cnt = obj instanceof Number ? ((Number) obj).intValue() : 0;
		if (cnt != 0)
			sql = "update monthlogb set settle=? where year="
					+ year + " and month=" + month + " and bcode=?";
		else
			sql = "insert into monthlogb(year,month,bcode,settle) values ("
					+ year + ',' + month + ",?,?)";
		if (MainApp.isDebug)
			Message.out.println(sql);
		if (cnt != 0)
			executeUpdate(sql, ErpdataConfig.currentConfig.userName, keptBCode);
		else
			executeUpdate(sql, keptBCode, ErpdataConfig.currentConfig.userName);
	}

	/**
	 * Edits the accounting periods in table month. Each row maps a period number to begin and end
	 * dates given as year offset, month and day. The offsets 0, -1 and 1 display as this year,
	 * last year and next year.
	 */
	public static final void setupAMonth() throws SQLException,
			DataSetException {
		GridTable table = new GridTable() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see melrarix.table.GridTable#getRowErrorText()
			 */
			protected String getRowErrorText() {
				// The base error text wins. Otherwise all messages are collected, and null is
				// returned only when none apply.
				String s = super.getRowErrorText();
				if (s != null)
					return s;
				s = "";
				try {
					// vars follows the addColumns order: 0 period, 2 and 5 begin and end month, 3
					// and 6 begin and end day. The year offsets at 1 and 4 are not range-checked.
					// Seven slots match the seven columns added.
					Variant[] vars = new Variant[7];
					for (int i = 0; i < this.getColumnCount(); i++) {
						vars[i] = new Variant();
						this.dataSet.getVariant(this.getColumn(i).cellId,
								vars[i]);
					}
					// The period number must be 1 to 13; 13 passes, while 14 or null fails.
					if (vars[0].isNull() || vars[0].getAsInt() < 1
							|| vars[0].getAsInt() > 13)
						s += "会计月度必须在1-13之间！\n";
					// Null months and days are allowed. Only non-null values outside 1-12 or 1-31
					// add a message, for example begin month 0 or end day 32.
					if ((!vars[2].isNull() && (vars[2].getAsInt() < 1 || vars[2]
							.getAsInt() > 12))
							|| (!vars[5].isNull() && (vars[5].getAsInt() < 1 || vars[5]
									.getAsInt() > 12)))
						s += "月份必须在1-12之间！\n";
					if ((!vars[3].isNull() && (vars[3].getAsInt() < 1 || vars[3]
							.getAsInt() > 31))
							|| (!vars[6].isNull() && (vars[6].getAsInt() < 1 || vars[6]
									.getAsInt() > 31)))
						s += "日必须在1-31之间！\n";
				} catch (Exception exc) {
					// A read failure is printed, and the messages collected so far are still
					// returned.
					Message.out.println(exc);
				}
				return s.equals("") ? null : s;
			}
		};
		table.addColumns(new String[] { "month", "byear", "bmonth", "bday",
				"eyear", "emonth", "eday" }, new String[] { "月度", "起始年",
				"起始月", "起始日", "终止年", "终止月", "终止日" });
		TableColumn col = table.getColumn("byear");
		col.setDisplayWidth(48);
		col.setOptions(33554440, true);
		// Stores the offsets as shorts and shows them with the year labels.
		col.createShortStringMap(new short[] { 0, -1, 1 }, new String[] {
				"本年", "上年", "下年" });
		col = table.getColumn("eyear");
		col.setDisplayWidth(48);
		col.setOptions(33554440, true);
		col.createShortStringMap(new short[] { 0, -1, 1 }, new String[] {
				"本年", "上年", "下年" });
		col = table.getColumn("month");
		col.setOptions(32768, true);
		table.setSaveChangesOnPerRow(true);
		table.setPromptCheckDuplicateRow("月度重复！");
		table.setPromptDeleteRow("确认删除该记录！");
		table.setDatasetTablename("month");
		table.setDatasetQuery("select * from month where month>0");
		ErpdataDataWindow.createTableInternalFrame("会计期间", table);
	}

	/**
	 * Edits the balance field table bfield. Each flags#n column has its own label, such as use
	 * code table, show code, show name, client or stock clearing, and booking. The property column
	 * picks values through the account property picker. Duplicate numbers are refused.
	 */
	public static final void setupBalanceField() throws DataSetException,
			SQLException {
		GridTable table = new GridTable();
		table.addColumns(new String[] { "fldid", "fieldname", "dispname",
				"property", "nullacode", "codelen", "flags#0", "flags#1",
				"flags#2", "flags#3", "flags#4", "flags#5", "flags#8",
				"flags#9", }, new String[] { "序号", "字段名", "显示名", "属性字", "允许空科目",
				"显示宽度", "使用码表", "显示编码", "显示名字", "显示全名", "往来核销", "库存核销", "是否记帐",
				"记账后不可改", });
		TableColumn col = table.getColumn("codelen");
		col.setDisplayWidth(40);
		col = table.getColumn("fldid");
		col.setOptions(32768, true);
		col.setDisplayWidth(32);
		col = table.getColumn("fieldname");
		col.setOptions(32768, true);
		col = table.getColumn("dispname");
		col.setOptions(32768, true);
		col = table.getColumn("property");
		col.setDisplayWidth(64);
		col.setOptions(512, true);
		col.setAidInputer(new ErpACodeTable.SnaSetACodePty(table, "property"));
		table.setFindStyle(2);
		table.setFindKeys(new String[] { "fieldname", "dispname" });
		table.setPromptDeleteRow("确认删除该记录？");
		table.setSaveChangesOnPerRow(true);
		table.setPromptCheckDuplicateRow("序号重复！");
		table.setDatasetTablename("bfield");
		ErpdataDataWindow.createTableInternalFrame("余额表字段", table);
	}

	/**
	 * A user table.
	 */
	public static class BGridTable extends GridTable {

		/*
		 * (non-Javadoc)
		 * 
		 * @see melrarix.table.GridTable#beforePostEditingValue(java.lang.Object,
		 *      melrarix.table.TableColumn)
		 */
		protected boolean beforePostEditingValue(Object value,
				TableColumn column) {
			// The base method's result is ignored, and every edit is accepted.
			super.beforePostEditingValue(value, column);
			// When a user code is entered, the value is split at ':' and the part after the colon
			// is written to username. For example, value "007:X" sets username to "X". A value
			// without ':' makes strs[1] throw; the exception is printed and the edit is still
			// accepted.
			if (column.cellId.equals("usercode")) {
				try {
					String[] strs = Utilities.splitString((String) value, ':');
					this.getDataSet().setString("username", strs[1]);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			return true;
		}
	}

	/**
	 * Edits the operator table users. The user code is chosen from non-empty department codes in
	 * bcode, shown through a name map and picked through a CodeDialog that uses the same query.
	 * Optional columns are added only when the schema has them.
	 */
	public static final void setupUser() throws DataSetException, SQLException {
		GridTable table = new BGridTable();
		TableColumn col = new TableColumn("usercode", "编号");
		ArrayCodeData acdata = new ArrayCodeData();
		acdata.loadDict("select bcode,bname,shortcode from bcode where bcode<>''");
		col.setCodeNameMap((CodeNameMap) acdata, 64);
		CodeDialog d = new CodeDialog(null, "选择", true);
		d.setSql("select bcode,bname,shortcode from bcode where bcode<>''");
		col.setAidInputer(d);
		col.setDisplayWidth(96);
		col.setOptions(32768, true);
		table.addColumn(col);
		col = new TableColumn("username", "姓名");
		col.setOptions(32768, true);
		table.addColumn(col);
		col = new TableColumn("bcodelimit", "可操作部门");
		table.addColumn(col);
		col = new TableColumn("vtypelimit", "可使用凭证类别");
		table.addColumn(col);
		// qvtypelimit is looked up in flddef for table id 40; a failed lookup only leaves the
		// column out.
		try { // If user table has column "qvtypelimit"
			Object obj = JDBC
					.sqlSelect1("select fldname from flddef where tblid=40 and fldname='qvtypelimit'");
			if (obj != null) {
				col = new TableColumn();
				col.setCellId("qvtypelimit", "可查询凭证类别");
				table.addColumn(col);
			}
		} catch (Exception exc) {
		}

		ErpdataDataWindow dw = new ErpdataDataWindow();
		table.setDatasetTablename("users");
		// The data set must be open before its columns can be probed below.
		table.openQueryDataSet(dw);
		DataSet ds = table.getDataSet();
		// getColumn throws when the column is absent, which skips adding it.
		try { // If user table has column "vchkuser"
			ds.getColumn("vchkuser");
			col = new TableColumn("vchkuser", "可审核何人所制凭证");
			table.addColumn(col);
		} catch (Exception ex) {
		}
		try { // If user table has column "limits"
			ds.getColumn("limits");
			// The three limits# columns show the rights labelled delete vouchers, change
			// accounting items after booking, and change extra fields after booking. At login,
			// onLoginOk reads the whole limits value into ErpConfig.curUserLimits.
			col = new TableColumn("limits#1", "删除凭证");
			col.setDisplayWidth(40);
			table.addColumn(col);
			col = new TableColumn("limits#2", "记帐后修改核算项");
			col.setDisplayWidth(64);
			table.addColumn(col);
			col = new TableColumn("limits#3", "记帐后修改附加字段");
			col.setDisplayWidth(64);
			table.addColumn(col);
		} catch (Exception exc) {
		}
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录！");
		table.setPromptCheckDuplicateRow("编号重复！");
		ErpdataDataWindow.createTableInternalFrame("操作员管理", table);
	}

	public static final void setupHCode() throws DataSetException, SQLException {
		ErpHCodeTable.setupHCode(false);
	}

	public static final void setupICode() throws DataSetException {
		ErpICodeTable.setupICode(false);
	}

	public static final void setupDCode() throws DataSetException {
		ErpDCodeTable.setupDCode(false);
	}

	public static final void setupECode() throws DataSetException {
		ErpECodeTable.setupECode(false);
	}

	/**
	 * Edits voucher field definitions in vfield. A department column appears only when vouchers
	 * are kept per department. errtype shows 0, 1 and 2 as no check, must be entered, and prompt.
	 * batchCheckVoucher reads the errtype of bcode to decide whether an empty department is an
	 * error.
	 */
	public static final void setupVoucherField() throws DataSetException,
			SQLException {
		GridTable table = new GridTable();
		if (ErpConfig.getKeepVouByBCodeLevl() > 0)
			table.addColumns(new String[] { "fldid", "fldname", "dispname",
					"property", "dcmask", "errtype", "codelen", "bcode",
					"flags#0", "flags#1", "flags#2", "flags#3", },
					new String[] { "序号", "字段名", "显示名", "属性字", "屏蔽科目", "错误类型",
							"显示宽度", "部门", "使用码表", "显示编码", "显示名字", "显示全名", });
		else
			table.addColumns(new String[] { "fldid", "fldname", "dispname",
					"property", "dcmask", "errtype", "codelen", "flags#0",
					"flags#1", "flags#2", "flags#3", },
					new String[] { "序号", "字段名", "显示名", "属性字", "屏蔽科目", "错误类型",
							"显示宽度", "使用码表", "显示编码", "显示名字", "显示全名", });
		TableColumn col = table.getColumn("errtype");
		col.setDisplayWidth(72);
		col.setOptions(8, true);
		col.createShortStringMap(new short[] { 0, 1, 2 }, new String[] {
				"不作检查", "强制录入", "提示处理", });
		col = table.getColumn("fldname");
		col.setOptions(32768, true);
		col.setDisplayWidth(80);
		col = table.getColumn("dispname");
		col.setOptions(32768, true);
		col.setDisplayWidth(80);
		col = table.getColumn("dcmask");
		col.setDisplayWidth(160);
		col = table.getColumn("codelen");
		col.setDisplayWidth(48);

		col = table.getColumn("fldid");
		col.setOptions(32768, true);
		col.setDisplayWidth(32);
		col = table.getColumn("property");
		col.setDisplayWidth(64);
		col.setOptions(512, true);
		col.setAidInputer(new ErpACodeTable.SnaSetACodePty(table, "property"));
		table.setFindStyle(2);
		table.setFindKeys(new String[] { "fldname", "dispname" });
		table.setPromptDeleteRow("确认删除该记录？");
		table.setSaveChangesOnPerRow(true);
		table.setPromptCheckDuplicateRow("序号重复！");
		table.setDatasetTablename("vfield");
		table.setDatasetQuery("select * from vfield");
		ErpdataDataWindow dw = new ErpdataDataWindow();
		table.openQueryDataSet(dw, new String[] { "errtype" },
				new String[] { "0" });
		ErpdataDataWindow.createTableInternalFrame("凭证字段", table);
	}

	/**
	 * Edits extra voucher columns: flddef rows of table id 27 with field ids above 100.
	 * reconstructVoucher passes the same table id to CreateDatabase.
	 */
	public static final void setupVoucherExtraField() throws DataSetException,
			SQLException {
		GridTable table = new GridTable() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see melrarix.table.GridTable#getRowErrorText()
			 */
			protected String getRowErrorText() {
				// Refuses ids below 101, so a saved row stays inside the query's fldid>100 range;
				// for example, 100 fails and 101 passes. A text field (type 12) needs a positive
				// width, and a reference-input number, when given, must be at least 1.
				String s = super.getRowErrorText();
				if (s != null)
					return s;
				s = "";
				try {
					Variant var = new Variant();
					dataSet.getVariant("fldid", var);
					if (var.getAsInt() < 101)
						s += "序号必须从101开始！\n";
					dataSet.getVariant("fldtype", var);
					if (var.getAsInt() == 12) {
						dataSet.getVariant("fldsize", var);
						if (var.getAsInt() <= 0)
							s += "文本字段的宽度必须大于0！\n";
					}
					dataSet.getVariant("fldint", var);
					if (!var.isNull() && var.getAsInt() < 1)
						s += "参考输入号必须大于0！\n";
				} catch (Exception exc) {
					Message.out.println(exc);
				}
				return s.equals("") ? null : s;
			}
		};
		table.addColumns(new String[] { "fldid", "fldname", "flddisplayname",
				"fldtype", "fldsize", "flddecimal", "fldtext", "fldint", },
				new String[] { "序号", "字段名", "显示名", "类型", "宽", "小数", "对应科目",
						"参考输入", });

		TableColumn col = table.getColumn("fldtype");
		col.setDisplayWidth(64);
		col.setOptions(33587208, true);
		// Type codes 12, -10, 5 and 91 display as text, currency, integer and date. The validation
		// above uses 12 as the text type.
		col.createShortStringMap(new short[] { 12, -10, 5, 91 },
				new String[] { "文本", "货币", "整型", "日期", });
		col = table.getColumn("fldtext");
		col.setDisplayWidth(128);
		col = table.getColumn("fldid");
		col.setOptions(32768, true);
		col = table.getColumn("fldname");
		col.setOptions(32768, true);
		col = table.getColumn("flddisplayname");
		col.setOptions(32768, true);
		col = table.getColumn("fldtext");
		col.setOptions(32768, true);
		table.setFindStyle(2);
		table.setFindKeys(new String[] { "fldname", "flddisplayname" });
		table.setPromptDeleteRow("确认删除该记录？");
		table.setSaveChangesOnPerRow(true);
		table.setPromptCheckDuplicateRow("序号重复！");
		table.setDatasetTablename("flddef");
		table
				.setDatasetQuery("select tblid,fldid,fldname,flddisplayname,fldtype,fldsize,fldtext,fldint,flddecimal"
						+ " from flddef where (tblid = 27) and (fldid > 100)");
		ErpdataDataWindow dw = new ErpdataDataWindow();
		// tblid is paired with "27", the same value the query filters on.
		table.openQueryDataSet(dw, new String[] { "tblid" },
				new String[] { "27" });
		ErpdataDataWindow.createTableInternalFrame("凭证附加字段定义", table);
	}

	/**
	 * Edits the fields that must be entered per account code; these are vouacodefld rows with
	 * vftype 1. The department column vfbcodes is added to both the grid and the query only when
	 * vouchers are kept per department and flddef lists vfbcodes for table 42.
	 */
	public static final void setupVouNotNullFld() throws DataSetException,
			SQLException {
		ErpdataDataWindow dw = new ErpdataDataWindow();
		GridTable table = new GridTable();
		int n = 0;
		if (ErpConfig.getKeepVouByBCodeLevl() > 0)
			n = JDBC
					.sqlSelectInt("select count(*) from flddef where tblid=42 and fldname='vfbcodes'");
		// n stays 0 when vouchers are not kept per department, so the column is left out of both
		// lists.
		if (n > 0)
			table.addColumns(new String[] { "vford", "vfcodes", "vfbcodes",
					"vfflds", }, new String[] { "序号", "分录科目码", "部门", "检查字段" });
		else
			table.addColumns(new String[] { "vford", "vfcodes", "vfflds", },
					new String[] { "序号", "分录科目码", "检查字段" });
		TableColumn col = table.getColumn("vford");
		col.setOptions(32768, true);
		col = table.getColumn("vfcodes");
		col.setOptions(32768, true);
		col.setDisplayWidth(160);
		col = table.getColumn("vfflds");
		col.setOptions(32768, true);
		col.setDisplayWidth(320);
		table.setDatasetTablename("vouacodefld");
		table.setDatasetQuery("select vftype,vford,vfcodes"
				+ (n <= 0 ? "" : ",vfbcodes") + ",vfflds"
				+ " from vouacodefld where vftype=1");
		table.openQueryDataSet(dw, new String[] { "vftype" },
				new String[] { "1" });
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录？");
		table.setPromptCheckDuplicateRow("序号重复！");
		dw.createSqlInternalFrame("设置凭证分录强制录入字段", table);
	}

	/**
	 * Edits summary patterns per account code (vftype 2) in vouacodefld. That table also holds
	 * copy rules (0), required fields (1) and exchange accounts (4), so each editor filters on its
	 * own type.
	 */
	public static final void setupExplPattern() throws DataSetException,
			SQLException {
		ErpdataDataWindow dw = new ErpdataDataWindow();
		GridTable table = new GridTable();
		table.addColumns(new String[] { "vford", "vfcodes", "vfflds", },
				new String[] { "序号", "科目码", "摘要格式" });
		TableColumn col = table.getColumn("vford");
		col.setOptions(32768, true);
		col = table.getColumn("vfcodes");
		col.setOptions(32768, true);
		col.setDisplayWidth(160);
		col = table.getColumn("vfflds");
		col.setOptions(32768, true);
		col.setDisplayWidth(320);
		table.setDatasetTablename("vouacodefld");
		table.setDatasetQuery("select vftype,vford,vfcodes,vfflds"
				+ " from vouacodefld where vftype=2");
		table.openQueryDataSet(dw, new String[] { "vftype" },
				new String[] { "2" });
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录？");
		table.setPromptCheckDuplicateRow("序号重复！");
		dw.createSqlInternalFrame("设置凭证分录摘要格式", table);
	}

	/**
	 * Edits automatic item-copy rules (vftype 0). vffactor gets the decimal scale configured for
	 * vffactor.
	 */
	public static final void setupVouCopyDef() throws DataSetException {
		ErpdataDataWindow dw = new ErpdataDataWindow();
		GridTable table = new GridTable();
		table.addColumns(new String[] { "vford", "vfcodes", "vffactor", },
				new String[] { "序号", "分录形式", "系数" });
		TableColumn col = table.getColumn("vford");
		col.setOptions(32768, true);
		col = table.getColumn("vfcodes");
		col.setOptions(32768, true);
		col.setDisplayWidth(240);
		col = table.getColumn("vffactor");
		ErpPubl.setScale(col, "vffactor");
		table.setDatasetTablename("vouacodefld");
		table.setDatasetQuery("select vftype,vford,vfcodes,vffactor"
				+ " from vouacodefld where vftype=0");
		table.openQueryDataSet(dw, new String[] { "vftype" },
				new String[] { "0" });
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录？");
		table.setPromptCheckDuplicateRow("序号重复！");
		dw.createSqlInternalFrame("凭证分录自动拷贝描述", table);
	}

	/**
	 * Lists the account code prefixes whose foreign-currency balances transferExrate1 revalues
	 * (vftype 4). Codes are picked from the shared account table.
	 */
	public static final void setTransferExrateACode() throws DataSetException {
		ErpdataDataWindow dw = new ErpdataDataWindow();
		GridTable table = new GridTable();
		table.addColumns(new String[] { "vford", "vfcodes", },
				new String[] { "序号", "要结转科目", });
		TableColumn col = table.getColumn("vford");
		col.setOptions(32768, true);
		col = table.getColumn("vfcodes");
		col.setOptions(32768, true);
		ErpPubl.setTableColumnProperty(ErpPubl.getSharedTblDataSet('a'), col,
				11, 40, true, -1, "acode", "aname");
		// The cast relies on setTableColumnProperty having installed a SelectCodeDialog as the aid
		// inputer; style 4 is then set on it.
		SelectCodeDialog d = (SelectCodeDialog) col.getAidInputer();
		d.setStyle(4, false);
		col.setDisplayWidth(240);
		table.setDatasetTablename("vouacodefld");
		table
				.setDatasetQuery("select vftype,vford,vfcodes"
						+ " from vouacodefld where vftype=4");
		table.openQueryDataSet(dw, new String[] { "vftype" },
				new String[] { "4" });
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录？");
		table.setPromptCheckDuplicateRow("序号重复！");
		dw.createSqlInternalFrame("设置结转汇兑损益科目", table);
	}

	/**
	 * Generates the month's exchange gain and loss voucher. Each balance row under the configured
	 * prefixes with a non-zero foreign balance is revalued at the month's rates. The difference
	 * from the booked local and USD balances becomes two voucher items: one on the gain/loss
	 * account chosen in the dialog, and one on the balance row's own account.
	 */
	public static final void transferExrate1() throws SQLException,
			DataSetException { // 结转汇兑损益
		Object[] objs = JDBC
				.sqlSelect2("select vfcodes from vouacodefld where vftype=4");
		// Without configured prefixes there is nothing to revalue.
		if (objs == null || objs.length <= 0) {
			Message.showInformationDialog("提示", "未定义要结转汇兑损益的科目！");
			return;
		}
		if (!ErpDialogPanel.askTransferExrate("期末结转汇兑损益", ErpConfig
				.getKeepVouByBCodeLevl() > 0, "汇兑损益科目"))
			return;
		int year = ErpPubl.ymd[0];
		int month = ErpPubl.ymd[1];
		// A voucher with gentype 5001 marks a previous run for the month. When vouchers are kept
		// per department, items are joined to their headers so that only vouchers touching the
		// chosen department prefix are counted.
		String sql = "select count(*) from hvoucher where gentype=5001"
				+ " and year=" + year + " and month=" + month;
		Object[] cntParams = new Object[0];
		if (ErpConfig.getKeepVouByBCodeLevl() > 0)
			sql = "select count(*) from ivoucher as s,hvoucher as m"
					+ " where s.year=m.year and s.month=m.month and s.vtype=m.vtype and s.vno=m.vno";
		if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
			sql += " and m.gentype=5001"
					+ " and m.year=" + year + " and m.month=" + month
					+ " and (s.bcode like ?)";
			cntParams = new Object[] { ErpPubl.keptBCode + "%" };
		}
		Object cntObj = selectValue(sql, cntParams);
		int cnt = cntObj instanceof Number ? ((Number) cntObj).intValue() : 0;
		if (cnt > 0) {
			Message.showInformationDialog("提示", "本月已生成了结转汇兑损益凭证！");
			return;
		}
		// The account, voucher dates and voucher type were set by the dialog. vouDate[2] serves
		// both as the voucher date and as each item's odate.
		String acode = ErpPubl.acode;
		Date exrateDate = ErpPubl.vouDate[2].getTime();
		int vtype = ErpPubl.vouType;
		String s = "";
		Vector<Object> params = new Vector<Object>();
		// Builds one LIKE per prefix. For example, prefixes 100 and 112 give "(acode like ? or
		// acode like ?)" bound to "100%" and "112%". The department condition is appended as one
		// more bound parameter.
		for (int i = 0; i < objs.length; i++) {
			if (i > 0)
				s += " or ";
			s += "acode like ?";
			params.addElement(objs[i] + "%");
		}
		s = "(" + s + ")";
		if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
			s += " and (bcode like ?)";
			params.addElement(ErpPubl.keptBCode + "%");
		}
		// Selects the distinct currencies with a non-null, non-zero foreign balance; a blank
		// currency code is excluded.
		sql = "select distinct fcode from balance where fcode<>' ' and (fcybalance is not null) and (fcybalance<>0)"
				+ " and year="
				+ year
				+ " and month="
				+ month
				+ " and ("
				+ s
				+ ")";
		objs = selectColumn(sql, params.toArray());
		// A result holding only RMB counts as nothing to transfer, because RMB rows are skipped
		// below.
		if (objs == null || objs.length <= 0
				|| (objs.length == 1 && "RMB".equalsIgnoreCase((String) objs[0])))
			Message.showInformationDialog("提示", "余额表中没有要结转的记录！");
		else {
			// Rates cover the whole month, from day 1 to its last day. Each entry maps a currency
			// code to its local rate and USD rate, in that order.
			Hashtable<Object, Object[]> exrateHt = Erpdata.loadFcyExRate(year, month, 1, year, month,
					Utilities.getDaysOfMonth(year, month));
			for (int i = 0; i < objs.length; i++) {
				if ("RMB".equalsIgnoreCase((String) objs[i]))
					continue;
				Object[] exrate = exrateHt.get(objs[i]);
				// Every currency must have both rates. A single gap ends the method before any
				// voucher is prepared.
				if (exrate == null || exrate[0] == null || exrate[1] == null) {
					Message.showInformationDialog("提示", year + "年" + month + "月"
							+ "汇率表中未定义" + objs[i] + "汇率或定义不完整！");
					return;
				}
			}
			// The balance table's code columns drive both the select list and the item fields
			// copied below. Without any code columns, the method returns silently.
			Object[] codeNoVv = JDBC
					.sqlSelect2("select distinct fieldname from bfield where fieldname like '_code'");
			if (codeNoVv == null || codeNoVv.length == 0)
				return;
			boolean isGAttr = JDBC
					.sqlSelectInt("select count(*) from flddef where tblid=27 and fldname like 'gattr_'") > 0;
			// When the voucher table has gattr columns, gattr1..gattrN are inserted right after
			// gcode, where N is ErpGCodeDialogPanel.attrCount. For example,
			// acode,bcode,gcode,fcode with N=2 becomes acode,bcode,gcode,gattr1,gattr2,fcode. The
			// new array reserves N extra slots for them.
			if (isGAttr) {
				Object[] fld = codeNoVv;
				codeNoVv = new Object[fld.length + ErpGCodeDialogPanel.attrCount];
				for (int i = 0, j = 0; i < fld.length; i++) {
					codeNoVv[j++] = fld[i];
					if ("gcode".equals(fld[i]))
						for (int t = 0; t < ErpGCodeDialogPanel.attrCount; t++)
							codeNoVv[j++] = "gattr" + (t + 1);
				}
			}
			// Records where acode, fcode, bcode and gcode sit in the select list. The three
			// amounts are appended after the codes, so they sit at codeNoVv.length, +1 and +2.
			int acodeIdx = -1;
			int fcodeIdx = -1;
			int bcodeIdx = -1;
			int gcodeIdx = -1;
			sql = "select ";
			for (int i = 0; i < codeNoVv.length; i++) {
				if ("acode".equalsIgnoreCase((String) codeNoVv[i]))
					acodeIdx = i;
				if ("fcode".equalsIgnoreCase((String) codeNoVv[i]))
					fcodeIdx = i;
				if ("bcode".equalsIgnoreCase((String) codeNoVv[i]))
					bcodeIdx = i;
				if ("gcode".equalsIgnoreCase((String) codeNoVv[i]))
					gcodeIdx = i;
				if (i > 0)
					sql += ",";
				sql += codeNoVv[i];
			}
			// Reason code "401" is attached to the balancing items when it exists in the shared r
			// table; otherwise a blank is used.
			String rcode = "401";
			if (!Utilities.seekDataSet(ErpPubl.getSharedTblDataSet('r'),
					"rcode", rcode))
				rcode = " ";
			// Without all four key columns, no voucher is generated and no message is shown.
			if (acodeIdx >= 0 && fcodeIdx >= 0 && bcodeIdx >= 0 && gcodeIdx >= 0) {
				sql += ",fcybalance,rmbbalance,usdbalance "
						+ "from balance where fcode<>' ' and (fcybalance is not null) and (fcybalance<>0)"
						+ " and year=" + year + " and month=" + month + " and ("
						+ s + ")" + " order by acode,bcode,fcode";
				Object[][] objss = selectRows(sql, params.toArray());
				PrepareVoucher prep = new PrepareVoucher();
				// Inserting and mergeable posting are enabled before beginPrepareVoucher. The
				// header carries gentype 5001, which the duplicate check above looks for.
				prep.setEnableInsert(true);
				prep.defaultPostPendingVoucherItemMergable = true;
				prep.beginPrepareVoucher(year, month, exrateDate);
				prep.setVType(vtype);
				prep.setHVoucherField("gentype", new Integer(5001));
				// Zero with scale 2. It replaces null amounts and clears the quantity, price and
				// tax fields of each item.
				BigDecimal b0 = new BigDecimal(0.0).setScale(2);
				Variant var = new Variant();
				DataSet tblds = ErpPubl.getSharedTblDataSet('a');
				// dc is the fixed side (vdclimit) of the gain/loss account; it is 0 when no side
				// is fixed or the account is not found.
				int dc = 0; // 借贷方向
				if (Utilities.seekDataSet(tblds, "acode", acode)) {
					tblds.getVariant("vdclimit", var);
					dc = var.getAsInt();
				}
				DataSet gds = ErpPubl.getSharedTblDataSet('g');
				ProgressBar progressBar = null;
				try {
					progressBar = new ProgressBar("结转汇兑损益", objss.length);
					for (int i = 0; i < objss.length; i++) {
						progressBar.setProgressValue(i + 1);
						progressBar.setProgressText("第" + (i + 1) + "分录");
						String fcode = (String) objss[i][fcodeIdx];
						if ("RMB".equalsIgnoreCase(fcode))
							continue;
						// Amounts are read by offset after the code columns; a null local or USD
						// balance counts as 0.00.
						BigDecimal fcyBalance = Type
								.toBigDecimal(
										(Number) objss[i][codeNoVv.length], 2);
						BigDecimal tempre = objss[i][codeNoVv.length + 1] == null ? b0
								: Type
										.toBigDecimal(
												(Number) objss[i][codeNoVv.length + 1],
												2);
						BigDecimal tempue = objss[i][codeNoVv.length + 2] == null ? b0
								: Type
										.toBigDecimal(
												(Number) objss[i][codeNoVv.length + 2],
												2);
						Object[] exrate = exrateHt.get(fcode); // rerate,uerate
						// Revalued balances are rounded half up to cents. For example, 100.00 at
						// rate 7.1234 gives 712.34.
						BigDecimal currentRmb = fcyBalance.multiply(
								Type.toBigDecimal((Number) exrate[0]))
								.setScale(2, BigDecimal.ROUND_HALF_UP);
						BigDecimal currentUsd = fcyBalance.multiply(
								Type.toBigDecimal((Number) exrate[1]))
								.setScale(2, BigDecimal.ROUND_HALF_UP);
						// exchange gain or loss
						BigDecimal rmb = currentRmb.subtract(tempre);
						if (rmb.signum() == 0)
							continue;
						BigDecimal usd = currentUsd.subtract(tempue);
						String acode1 = (String) objss[i][acodeIdx];
						// dc1 is the normal side of the balance account; it defaults to 1 when the
						// code is not in the account table.
						int dc1 = 1; // 借贷方向
						if (Utilities.seekDataSet(tblds, "acode", acode1)) {
							tblds.getVariant("dc", var);
							dc1 = var.getAsInt();
						}
						String bcode = (String) objss[i][bcodeIdx];
						// dc0 is the side of the balance account's item: its normal side for a
						// gain, and the opposite side for a loss. For example, dc1 1 with a gain
						// gives dc0 1, and with a loss gives -1.
						int dc0 = dc1 * (rmb.signum() <= 0 ? -1 : 1); // 分录方向
						// When the gain/loss account has no fixed side, it takes the side opposite
						// dc0 so that the pair balances. When a side is fixed, the item keeps that
						// side.
						int tempdc = dc;
						if (tempdc == 0)
							tempdc = -1 * (dc0); // 如果没定义凭证方向，取分录反向。
						// Amounts are made positive here; below, the sign is flipped back for a
						// fixed side that does not oppose dc0.
						if (rmb.signum() < 0) {
							rmb = rmb.negate();
							usd = usd.negate();
						}

						// First item: the gain/loss account on side tempdc. Every code column
						// except account and department is copied from the balance row, and
						// quantity, price and tax are cleared.
						prep.prepareVoucherItem(tempdc, acode);
						for (int j = 0; j < codeNoVv.length; j++)
							if (j != acodeIdx && j != bcodeIdx)
								prep.setIVoucherField((String) codeNoVv[j],
										objss[i][j]);
						String[] tnm = { "fcy", "qty", "qtx", "upric",
								"taxrate" };
						for (int j = 0; j < tnm.length; j++)
							prep.setIVoucherField(tnm[j], b0);
						prep.setIVoucherField("bcode", ErpPubl
								.getBCodeByACode(bcode, acode));
						// When tempdc opposes dc0, the amount is positive. Otherwise the gain/loss
						// item stays on its fixed side with a negative amount, so it still offsets
						// the second item. For example, fixed side 1 and dc0 1 with 12.34 books
						// -12.34 on the gain/loss account and 12.34 on the balance account.
						prep
								.setIVoucherField("rmb",
										(tempdc == -1 * (dc0)) ? rmb : rmb
												.negate());
						prep
								.setIVoucherField("usd",
										(tempdc == -1 * (dc0)) ? usd : usd
												.negate());
						prep.setIVoucherField("rerate", exrate[0]);
						prep.setIVoucherField("uerate", exrate[1]);
						prep.setIVoucherField("odate", exrateDate);
						prep.setIVoucherField("expl", "汇兑损益");
						// The goods quantity unit is copied when the row has a non-blank goods
						// code found in the shared g table; otherwise it is a blank.
						String gcode = (String) objss[i][gcodeIdx];
						String qtyunit = " ";
						if (!gcode.equals(" ")
								&& Utilities.seekDataSet(gds, "gcode", gcode))
							qtyunit = gds.getString("qtyunit");
						prep.setIVoucherField("qtyunit", qtyunit);
						prep.postPendingVoucherItem();
						// Second item: the balance row's own account on side dc0, with the
						// positive amounts, the same rates and dates, and reason code rcode.
						prep.prepareVoucherItem(dc0, acode1);
						for (int j = 0; j < codeNoVv.length; j++)
							if (j != acodeIdx && j != bcodeIdx)
								prep.setIVoucherField((String) codeNoVv[j],
										objss[i][j]);
						for (int j = 0; j < tnm.length; j++)
							prep.setIVoucherField(tnm[j], b0);
						prep.setIVoucherField("bcode", ErpPubl
								.getBCodeByACode(bcode, acode1));
						prep.setIVoucherField("rmb", rmb);
						prep.setIVoucherField("usd", usd);
						prep.setIVoucherField("rerate", exrate[0]);
						prep.setIVoucherField("uerate", exrate[1]);
						prep.setIVoucherField("odate", exrateDate);
						prep.setIVoucherField("expl", "汇兑损益");
						prep.setIVoucherField("qtyunit", qtyunit);
						prep.setIVoucherField("rcode", rcode);
						prep.postPendingVoucherItem();
					}
					progressBar.setProgressText("正在生成凭证......");
					// Writes the prepared voucher. The progress bar is disposed in finally, even
					// when preparation throws.
					prep.endPrepareVoucher();
				} finally {
					if (progressBar != null)
						progressBar.dispose();
				}
			}
		}
	}

	public static final void setupExrate() throws DataSetException, SQLException {
		setupExrate(false);
	}

	/**
	 * Edits the exchange rate table fexrate by date and currency; with qryPattern, rw flag 1 is
	 * set for querying. The rate columns take the scales configured for rerate and uerate, and the
	 * local rate title uses balance caption 0, which is set at login.
	 */
	public static final void setupExrate(boolean qryPattern)
			throws DataSetException, SQLException {
		GridTable table = new GridTable();
		if (qryPattern)
			table.setRwFlags(1, true);

		table.addColumns(new String[] { "fdate", "fcode", "rexrate", "uexrate", },
				new String[] { "日期", "币种",
						"对" + ErpPubl.captionBalanceField[0] + "汇率", "对美元汇率" });

		TableColumn[] cols = table.getTableColumns();
		cols[0].setOptions(294912, true);
		cols[1].setOptions(32768, true);
		cols[2].setOptions(32768, true);
		cols[3].setOptions(32768, true);

		ErpPubl.setScale(cols[2], "rerate");
		ErpPubl.setScale(cols[3], "uerate");
		ErpPubl.setTableColumnProperty(null, cols[1], 7, 12, true, -1);

		table.setFindStyle(2);
		table.setFindKeys(new String[] { "fdate", "fcode" });
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录？");
		table.setPromptCheckDuplicateRow("");
		table.setDatasetTablename("fexrate");

		ErpdataDataWindow.createTableInternalFrame("汇率"
				+ (qryPattern ? "查询" : "定义"), table);
	}

	/**
	 * Definition of the internal bank units to which bank sheets are issued.
	 */
	public static final void setupBankICode() throws DataSetException,
			SQLException {
		// Each row names the destination workspace (actid) and the codes used on both sides.
		// genIBankSheet reads the columns by index in this same order.
		GridTable table = new GridTable();
		table.addColumns(new String[] { "ibankcode", "ibankname", "actid",
				"acode", "bcode", "ccode", "toacode", "tobcode", }, new String[] {
				"下发单位码", "下发单位名",
				"下发单位帐套号", "本帐套科目码", "本帐套部门码", "本帐套客户码", "对应帐套科目码", "对应帐套部门码", });
		TableColumn col = table.getColumn("acode");
		col.setOptions(32768, true);
		col.setDisplayWidth(96);
		col = table.getColumn("toacode");
		col.setOptions(32768, true);
		col.setDisplayWidth(96);
		col = table.getColumn("tobcode");
		col.setDisplayWidth(80);
		col = table.getColumn("bcode");
		col.setDisplayWidth(80);
		col = table.getColumn("actid");
		col.setDisplayWidth(56);
		col = table.getColumn("ibankcode");
		col.setOptions(32768, true);
		col = table.getColumn("ibankname");
		col.setOptions(32768, true);

		table.setFindStyle(2);
		table.setFindKeys(new String[] { "ibankcode", "ibankname" });
		table.setSaveChangesOnPerRow(true);
		table.setPromptDeleteRow("确认删除该记录？");
		table.setPromptCheckDuplicateRow("下发单位码重复！");
		table.setDatasetTablename("ibankcode");
		ErpdataDataWindow.createTableInternalFrame("内部银行对帐单下发单位定义",
				table);
	}

	/**
	 * Issueing internal bank sheet from this workspace to a destination
	 * workspace. ibnk holds
	 * ibankcode,ibankname,actid,acode,bcode,ccode,toacode,tobcode.
	 */
	public static final void genIBankSheet(int year, int month, Object[] ibnk,
			ProgressBar progressBar) {
		// ibnk[2] is the destination workspace. Indexes 3-5 select the local voucher items
		// (account, department prefix, client), and 6-7 are the account and department written to
		// the destination's banksheet.
		String idWorkSpace1Db = (String) ibnk[2]; // Destination id workspace
		Connection con1Db = null; // The destination connection
		try {
			// A failed connection is reported by the null check below rather than by the
			// exception.
			con1Db = ErpdataConfig.getJdbcConnectionOfWorkSpace(idWorkSpace1Db);
		} catch (Exception exc) {
		}
		if (con1Db == null) {
			Message.showErrorDialog("错误", "与第" + ibnk[2] + "帐套连接时失败！");
			return;
		}
		QueryDataSet sheetSet = null; // sheetSet in destination database, must
																	// be resolvable.
		QueryDataSet vouSet = null;
		try {
			// Destination rows of this month for the target account, and for the department when
			// one is given, must be deleted before rewriting. Declining the prompt leaves them
			// untouched and ends the method.
			String sql = "select count(*) from banksheet where year=" + year
					+ " and month=" + month + " and acode='" + ibnk[6] + "'";
			if (ibnk[7] != null)
				sql += " and bcode='" + ibnk[7] + "'";
			Object obj = JDBC.sqlSelect1(con1Db, sql);
			if (obj != null && ((Number) obj).intValue() > 0) {
				if (Message.showQuestionDialog("确认", "第" + ibnk[2] + "套帐在"
						+ month + "月份已有对帐单数据。\n删除后重新写入？") != 0)
					return;
				sql = "delete from banksheet where year=" + year + " and month="
						+ month + " and acode='" + ibnk[6] + "'";
				if (ibnk[7] != null)
					sql += " and bcode='" + ibnk[7] + "'";
				JDBC.executeSqlUpdate(con1Db, sql);
			}
			// The query returns no rows (year<0). It only supplies the banksheet structure for
			// inserts, which are resolved through the destination connection.
			sheetSet = new QueryDataSet(); // sheetSet in destination
																	// database, must be
																	// resolvable.
			sheetSet.setQuery(new QueryDescriptor(new Database(con1Db),
					"select * from banksheet where year<0", null, true,
					false));
			sheetSet.open();
			ErpPubl.setSearchableByRowId(sheetSet);

			Variant var = new Variant();
			// dc is the normal side of the local account, default 1. It decides whether each item
			// raises or lowers the running balance.
			int dc = 1;
			DataSet tblds = ErpPubl.getSharedTblDataSet('a');
			if (Utilities.seekDataSet(tblds, "acode", (String) ibnk[3])) {
				tblds.getVariant("dc", var);
				dc = var.getAsInt();
			}

			// Opening balances are the previous month's sums, so month 1 reads the rows of month
			// 0. With no matching rows, both balances start at 0.
			sql = "select sum(rmbbalance),sum(fcybalance) from balance where year="
					+ year
					+ " and month="
					+ (month - 1)
					+ " and acode='"
					+ ibnk[3]
					+ "'";
			if (ibnk[4] != null)
				sql += " and bcode like '" + ibnk[4] + "%'";
			if (ibnk[5] != null)
				sql += " and ccode='" + ibnk[5] + "'";
			Object[] objs = JDBC.sqlSelect2(sql);
			BigDecimal rmbbalance = objs != null && objs[0] != null ? Type
					.toBigDecimal((Number) objs[0]) : new BigDecimal(0.0);
			BigDecimal fcybalance = objs != null && objs[1] != null ? Type
					.toBigDecimal((Number) objs[1]) : new BigDecimal(0.0);

			vouSet = new QueryDataSet();
			vouSet.setResolvable(false);
			// Only kept items (kept non-zero) are issued. They are ordered by voucher date, so the
			// running balance follows the dates.
			sql = "select vdate,expl,qcode,vdc,rmb,fcy from ivoucher where (kept is not null) and kept<>0 and year="
					+ year
					+ " and month="
					+ month
					+ " and acode='"
					+ ibnk[3] + "'";
			if (ibnk[4] != null)
				sql += " and bcode like '" + ibnk[4] + "%'";
			if (ibnk[5] != null)
				sql += " and ccode='" + ibnk[5] + "'";
			sql += " order by vdate";
			vouSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null,
					true, false));
			vouSet.open();

			Column col = sheetSet.getColumn("year");
			Variant varYear = new Variant();
			Utilities.setIntToVariant(year, varYear, col.getDataType());
			col = sheetSet.getColumn("month");
			Variant varMonth = new Variant();
			Utilities.setIntToVariant(month, varMonth, col.getDataType());
			boolean flagAutoInc = Erpdata.isTableColumnAutoIncrement(
					"banksheet", "id");
			col = sheetSet.getColumn("id");
			int typeId = col.getDataType();
			col = sheetSet.getColumn("dc");
			int typeDc = col.getDataType();
			int n = 0;
			if (progressBar != null)
				progressBar.setProgressMaxValue(vouSet.getRowCount());
			vouSet.first();
			while (vouSet.inBounds()) {
				if (progressBar != null)
					progressBar.setProgressValue(++n);
				sheetSet.insertRow(false); // sheetSet in destination database.
				sheetSet.setVariant("year", varYear);
				sheetSet.setVariant("month", varMonth);
				sheetSet.setString("acode", (String) ibnk[6]);
				if (ibnk[7] != null)
					sheetSet.setString("bcode", (String) ibnk[7]);
				vouSet.getVariant("vdate", var);
				sheetSet.setVariant("bkdate", var);
				vouSet.getVariant("expl", var);
				sheetSet.setVariant("expl", var);
				vouSet.getVariant("qcode", var);
				sheetSet.setVariant("qcode", var);

				// dc
				vouSet.getVariant("vdc", var); // 凭证借贷方向
				int vdc = var.getAsInt();
				// The sheet side is the reverse of the voucher side: vdc 1 becomes -1, and any
				// other value becomes 1.
				Utilities.setIntToVariant(vdc != 1 ? 1 : -1, var, typeDc);
				sheetSet.setVariant("dc", var);

				// rmbbalance
				vouSet.getVariant("rmb", var);
				// Running balance: items on the account's normal side add and all others subtract.
				// For example, opening 1000.00 with dc 1, an item with vdc 1 of 200.00 gives
				// 1200.00, then vdc -1 of 50.00 gives 1150.00. A null amount leaves the balance
				// unchanged.
				if (!var.isNull())
					rmbbalance = rmbbalance.add(vdc != dc ? var
							.getAsBigDecimal().negate() : var
							.getAsBigDecimal());
				Utilities.setNumberToDataSetColumn(sheetSet, "rmbbalance",
						rmbbalance.setScale(2,
								BigDecimal.ROUND_HALF_UP));
				// var still holds the item amount, written unsigned to rmb; the side lives in dc.
				sheetSet.setVariant("rmb", var);

				// fcybalance
				vouSet.getVariant("fcy", var);
				if (!var.isNull())
					fcybalance = fcybalance.add(vdc != dc ? var
							.getAsBigDecimal().negate() : var
							.getAsBigDecimal());
				Utilities.setNumberToDataSetColumn(sheetSet, "fcybalance",
						fcybalance.setScale(2,
								BigDecimal.ROUND_HALF_UP));
				sheetSet.setVariant("fcy", var);

				// Without auto-increment, the id is max(id)+1 read from the destination for each
				// row. Posting and saving each row immediately makes the next max include it.
				if (!flagAutoInc) {
					obj = JDBC
							.sqlSelect1(con1Db, "select max(id) from banksheet");
					int id = 1;
					if (obj instanceof Number)
						id = ((Number) obj).intValue() + 1;
					Utilities.setIntToVariant(id, var, typeId);
					sheetSet.setVariant("id", var);
				}
				sheetSet.post();
				sheetSet.saveChanges();
				vouSet.next();
			}
			return;
		} catch (Exception exc) {
			// Errors are only printed; rows saved before the failure remain in the destination.
			exc.printStackTrace(Message.out);
		} finally {
			try {
				if (sheetSet != null)
					sheetSet.close(); // sheetSet in destination database.
				if (vouSet != null)
					vouSet.close();
			} catch (Exception exc3) {
			}
		}
	}

	/**
	 * Issueing internal bank sheet to another workspace.
	 */
	public static final void genIBankSheet() {
		// The dialog sets the year, the month and the selected unit codes in ErpPubl.
		if (!ErpBnkDialogPanel.askBnkCheck(0, true, 3, false, 0, "下发银行对帐单"))
			return;
		int year = ErpPubl.ymd[0];
		int month = ErpPubl.ymd[1];
		ProgressBar progressBar = null;
		try {
			progressBar = new ProgressBar("下发银行对帐单", 0);
			String sql = "select ibankcode,ibankname,actid,acode,bcode,ccode,toacode,tobcode from ibankcode";
			// "%" means all units. Otherwise filterFormat joins conditions built from the pattern
			// and the selected codes with " or ".
			if (!ErpPubl.iBnkCode.equals("%")) {
				String s = Utilities.filterFormat(" or ",
						"ibankcode like '%0'", null, ErpPubl.iBnkCode);
				sql += " where (" + s + ')';
			}
			sql += " order by ibankcode";
			Object[][] objs = JDBC.sqlSelect3(sql);
			if (objs != null) {
				for (int i = 0; i < objs.length; i++) {
					progressBar.setProgressText("下发单位："
							+ (objs[i][1] != null ? objs[i][1] : objs[i][0]));
					// Units without a destination workspace are skipped. One progress bar is
					// shared across units, and each unit resets its maximum.
					if (objs[i][2] != null)
						genIBankSheet(year, month, objs[i], progressBar);
				}
			}
		} catch (Exception exc1) {
			exc1.printStackTrace(Message.out);
		} finally {
			if (progressBar != null)
				progressBar.dispose();
		}
	}

	/**
	 * Reconstruct the voucher table.
	 */
	public static final void reconstructVoucher() {
		try {
			// Delegates to CreateDatabase for table id 27, the same id whose extra fields
			// setupVoucherExtraField edits above field id 100. Failures are only printed.
			CreateDatabase.modifyTableColumn(27, 27, null, 100);
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		}
	}

	/**
	 * Opens the code table chosen in the dialog in query mode. The department table still applies
	 * the user's department limit, and an unlisted name opens nothing.
	 */
	public static void queryCodeTable() throws DataSetException, SQLException {
		if (!ErpDialogPanel.askTblName("选择核算清单"))
			return;

		if (ErpPubl.tableName.equals("bcode"))
			ErpBCodeTable.setupBCode(true, ErpConfig.curUserBCode);
		else if (ErpPubl.tableName.equals("ccode"))
			ErpCCodeTable.setupCCode(true);
		else if (ErpPubl.tableName.equals("dcode"))
			ErpDCodeTable.setupDCode(true);
		else if (ErpPubl.tableName.equals("ecode"))
			ErpECodeTable.setupECode(true);
		else if (ErpPubl.tableName.equals("fcode"))
			ErpFCodeTable.setupFCode(true);
		else if (ErpPubl.tableName.equals("gcode"))
			ErpGCodeTable.setupGCode(true);
		else if (ErpPubl.tableName.equals("hcode"))
			ErpHCodeTable.setupHCode(true);
		else if (ErpPubl.tableName.equals("icode"))
			ErpICodeTable.setupICode(true);
		else if (ErpPubl.tableName.equals("ncode"))
			ErpNCodeTable.setupNCode(true);
		else if (ErpPubl.tableName.equals("rcode"))
			ErpRCodeTable.setupRCode(true);
		else if (ErpPubl.tableName.equals("scode"))
			ErpSCodeTable.setupSCode(true);
		else if (ErpPubl.tableName.equals("fexrate"))
			setupExrate(true);
	}

	/**
	 * Renumbers the vouchers of one month and type as 1, 2, 3... in the sort order picked in the
	 * dialog. Numbers pass through negatives in two passes so that no new number collides with an
	 * old one. For example, vouchers 3, 7, 5 in sort order become -3, -7, -5 and then 1, 2, 3.
	 */
	public static void resortVno() throws DataSetException, SQLException {
		if (Message.showQuestionDialog("确认", "重排后的凭证号可能和已打印过的凭证号不相符，\n是否重排？") != 0)
			return;
		if (!ErpDialogPanel.askResortVno("重排凭证号"))
			return;
		// An empty sort order means there is nothing to do.
		if (ErpPubl.voucherSortFlds.length() <= 0)
			return;
		int year = ErpPubl.ymd[0];
		int month = ErpPubl.ymd[1];
		int vtype = ErpPubl.vouType; // only one vtype
		int vno, vno0 = 1;
		ProgressBar pb = null;
		try {
			String sql = "select vno from hvoucher where year=" + year
					+ " and month=" + month + " and vtype=" + vtype
					+ " order by " + ErpPubl.voucherSortFlds;
			Object objs[] = JDBC.sqlSelect2(sql);
			if (objs == null || objs.length <= 0)
				return;
			// A placeholder header is inserted under year 0, month 0, type 0, numbered one below
			// the current minimum there and at most -1. It is passed to every changeVouNo call,
			// and the finally block deletes it. For example, an existing minimum of -1 gives -2,
			// and no rows give -1.
			Object obj = JDBC
					.sqlSelect1("select min(vno) from hvoucher where year=0 and month=0 and vtype=0");
			if (obj != null)
				vno0 = ((Number) obj).intValue() - 1;
			if (vno0 >= 0)
				vno0 = -1;
			sql = "insert into hvoucher(year,month,vtype,vno,vdate,vprepare) values(0,0,0,"
					+ vno0
					+ ","
					+ JDBC.sqlDateConstant(1990, 1, 1)
					+ ",'system')";
			JDBC.executeSqlUpdate(sql);
			pb = new ProgressBar("重排凭证号：" + year + "年" + month + "月，" + vtype
					+ "类凭证", objs.length);
			for (int i = 0; i < objs.length; i++) {
				pb.setProgressText("[第一遍]凭证号：" + objs[i]);
				pb.setProgressValue(i + 1);
				vno = ((Number) objs[i]).intValue();
				// First pass: each number becomes its own negative.
				ErpPubl.changeVouNo(year, month, vtype, vno, vno * -1, vno0);
			}
			pb.setProgressMaxValue(objs.length);
			for (int i = 0; i < objs.length; i++) {
				pb.setProgressText("[第二遍]凭证号：" + objs[i]);
				pb.setProgressValue(i + 1);
				vno = ((Number) objs[i]).intValue();
				// Second pass: each negative number gets its position in the sorted list.
				ErpPubl.changeVouNo(year, month, vtype, vno * -1, i + 1, vno0);
			}
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		} finally {
			if (pb != null)
				pb.dispose();
			try {
				// The placeholder row is removed even when renumbering fails part way.
				if (vno0 < 0)
					JDBC
							.executeSqlUpdate("delete from hvoucher where year=0 and month=0 and vtype=0 and vno="
									+ vno0);
			} catch (Exception exc2) {
			}
		}
	}

	/**
	 * Reset codelen in all code tables.
	 */
	public static final void resetCodeLen() throws DataSetException,
			SQLException {
		// Finds code tables (id below 50, name like acode) that have a levl column, and recomputes
		// each row's level from its code length.
		String sql = "SELECT flddef.tblid, tblname, tblexpl FROM flddef, tbldef"
				+ " WHERE flddef.tblid=tbldef.tblid and flddef.tblid<50"
				+ " and fldname='levl'"
				+ " and tblname like '_code'";
		Object[][] objs = JDBC.sqlSelect3(sql);
		if (objs == null || objs.length <= 0)
			return;
		ProgressBar pb = null;
		try {
			pb = new ProgressBar("重置编码级长", 0);
			for (int i = 0; i < objs.length; i++) {
				if (objs[i][0] == null || objs[i][1] == null)
					continue;
				int tblid = ((Number) objs[i][0]).intValue();
				String tblname = (String) objs[i][1];

				char fld = tblname.charAt(0);
				// A table is processed when isNotNullField is false for it, when it is one of a,
				// b, c or g, or when its letter has a code title.
				if (!ErpPubl.isNotNullField(tblname)
						|| (fld == 'a' || fld == 'b' || fld == 'c' || fld == 'g')
						|| ErpConfig.getCodeTitle(fld) != null) {
					String tblexpl = objs[i][2] != null ? (String) objs[i][2]
							: tblname;
					resetCodeLen(tblid, tblname, tblexpl, pb);
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		} finally {
			if (pb != null)
				pb.dispose();
		}
	}

	/**
	 * Reset codelen for code table tablename.
	 * 
	 * @param tblid
	 *            The table id.
	 * @param tablename
	 *            The table name.
	 * @param s
	 *            The explaining of table.
	 * @param pb
	 *            The progress bar, may be null.
	 */
	public static void resetCodeLen(int tblid, String tablename, String s,
			ProgressBar pb) throws DataSetException, SQLException {
		// Level lengths are read in level order and summed. For example, lengths 4, 2, 2 give
		// cumulative code lengths 4, 6 and 8. A code of length 6 then gets levl 2, while a code of
		// length 5 matches no level and is reported to Message.out.
		String sql = "select codelen from codelevl where levlid>0 and (codelen is not null) and codelen>0"
				+ " and tblid=" + tblid + " order by levlid";
		Object[] objs = JDBC.sqlSelect2(sql);
		if (objs == null || objs.length <= 0)
			return;
		// A missing data set or a missing levl column ends the method without changes.
		DataSet ds = ErpPubl.getSharedTblDataSet(tablename);
		if (ds == null)
			return;
		Column col = null;
		try {
			col = ds.getColumn("levl");
		} catch (Exception exc) {
			col = null;
		}
		if (col == null)
			return;

		Variant var = new Variant();
		if (pb != null)
			pb.setProgressMaxValue(ds.rowCount());
		int cellValue = 0;
		boolean flagGetHead = false;
		String code;
		for (ds.first(), cellValue = 1; ds.inBounds(); ds.next(), cellValue++) {
			// The code column has the table's name, for example column acode in table acode.
			code = ds.getString(tablename);
			if (pb != null)
				pb.setProgressText(s + "：" + code);
			if (pb != null)
				pb.setProgressValue(cellValue);
			int codelen = code.length();
			int i, kl;
			for (i = 0, kl = 0; i < objs.length; i++) {
				kl += ((Number) objs[i]).intValue();
				if (kl == codelen)
					break;
			}
			if (i < objs.length) {
				ds.getVariant("levl", var);
				// Only rows whose level changes are posted; all posted rows are saved together
				// after the loop.
				if (i + 1 != var.getAsInt()) {
					Utilities.setIntToVariant(i + 1, var, col.getDataType());
					ds.setVariant("levl", var);
					ds.post();
				}
			} else {
				// The table heading is printed once, before its first mismatching code.
				if (!flagGetHead) {
					Message.out.println(s + "表错误：");
					flagGetHead = true;
				}
				Message.out.println("   " + s + "：" + code + " 与级长定义不一致！");
			}
		}
		ds.saveChanges();
	}

	/**
	 * Batch check vouchers in the specified year, month, vtype and voucher
	 * number range.
	 */
	public static void batchCheckVoucher() {
		// The dialog fills year, month, voucher type or type set, and the number range.
		if (!ErpDialogPanel.askVoucherCheck("批量审核", true))
			return;

		QueryDataSet vouSet = null;
		QueryDataSet ivouSet = null;
		TableDataSet fldSet = null;
		ProgressBar proBar = null;
		try {
			String vtypeSql = null;
			// A negative vouType means every type in vouTypeSet.
			if (ErpPubl.vouType < 0)
				vtypeSql = Utilities.filterFormat(" or ", "vtype=%0", null,
						ErpPubl.vouTypeSet);
			else
				vtypeSql = "vtype=" + ErpPubl.vouType;
			vouSet = new QueryDataSet();
			String sql = "select * from hvoucher where year=" + ErpPubl.ymd[0]
					+ " and month=" + ErpPubl.ymd[1] + " and (" + vtypeSql
					+ ") and vno>=" + ErpPubl.vouNo1 + " and vno<="
					+ ErpPubl.vouNo2;
			try {
				// If the user's vchkuser list is not blank, only vouchers prepared by listed users
				// are selected. The list is wrapped in commas and matched against ,name,. For
				// example, list "u1,u2" gives ',u1,u2,' like '%,u2,%', which is true for preparer
				// u2. Database type 4 concatenates with ||, others with +. A lookup failure drops
				// the filter.
				Object obj = selectValue(
						"select vchkuser from users where usercode=?",
						ErpdataConfig.getCurrentConfig().curUserCode);
				if (obj != null) {
					String vchkusers = ((String) obj).trim();
					if (vchkusers.length() > 0) {
						String nextCh = JDBC.currentDatabaseType != 4 ? "+"
								: "||";
						sql += " and (',"
								+ vchkusers
								+ ",' like ('%,'"
								+ nextCh
								+ "vprepare"
								+ nextCh + "',%'))";
					}
				}
			} catch (Exception exc) {
			}
			if (MainApp.isDebug)
				Message.out.println("sql=" + sql);
			vouSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null,
					true, false));
			// Sorting by type then number makes the previous row the previous voucher of the same
			// type for the date-order check.
			vouSet
					.setSort(new SortDescriptor(null, new String[] {
							"vtype", "vno" }, null, true, false,
							null));
			vouSet.open();

			int rowCount = vouSet.getRowCount();
			if (rowCount <= 0)
				return;
			proBar = new ProgressBar("批量审核凭证", rowCount);

			ErpPubl.setSearchableByRowId(vouSet);
			// datarow supplies vtype and vno as the :vtype and :vno parameters of the item query.
			// It is set for each voucher, and ivouSet.refresh() then reloads that voucher's items.
			DataRow datarow = new DataRow(vouSet, new String[] { "vtype",
					"vno" });

			// Begin date and end date of the month.
			Calendar[] c = Erpdata
					.getMonthRange(ErpPubl.ymd[0], ErpPubl.ymd[1]);
			long beginTime = Utilities.toLongTime(c[0].get(Calendar.YEAR),
					c[0].get(Calendar.MONTH) + 1, c[0].get(Calendar.DATE));
			long endTime = Utilities.toLongTime(c[1].get(Calendar.YEAR),
					c[1].get(Calendar.MONTH) + 1, c[1].get(Calendar.DATE));

			Object[][] notNullFldObjArrs = ErpVoucher.IVoucherGridTable
					.getNotNullFlds();
			// fldset
			fldSet = new TableDataSet();
			ErpSetUnCheckLdg.getVoucherField(fldSet);
			DataSet acodeSet = ErpPubl.getSharedTblDataSet('a');

			ivouSet = new QueryDataSet();
			ivouSet.setResolvable(false);
			sql = "select * from ivoucher where year=" + ErpPubl.ymd[0]
					+ " and month=" + ErpPubl.ymd[1]
					+ " and (vtype=:vtype) and (vno=:vno)" + " order by ino";
			ivouSet.setQuery(new QueryDescriptor(ErpPubl.database, sql,
					datarow, true, false));
			// Adds debit and credit total columns of rmb grouped by vdc, and of usd when USD is in
			// use. The totals are read from the first item row.
			ivouSet
					.setColumns(DebitCreditSumAggOperaror
							.createDebitCreditSumColumn(new String[] {
									"vtype", "vno" }, "rmb",
									"vdc"));
			if ((ErpConfig.getVouOption1() & 2) != 0)
				ivouSet
						.setColumns(DebitCreditSumAggOperaror
								.createDebitCreditSumColumn(new String[] {
										"vtype", "vno" },
										"usd", "vdc"));

			Variant var = new Variant();
			boolean usd = (ErpConfig.getVouOption1() & 2) != 0; // 使用美元币种
			boolean dateByOrder = (ErpConfig.getVouOption() & 0x10) != 0;
			boolean isVcheck0 = (ErpConfig.getVouOption1() & 0x20) != 0;
			boolean noSelfVcheck = (ErpConfig.getVouOption() & 8) != 0;
			// 0 skips the appendix check, 1 requires a positive count, and 2 only requires a
			// non-null value.
			int voMustHasAppendix = ErpConfig.getVouAppendixNoZero(); // 凭证附件是否填写
			// If vcheck0 field is valid and vouCheckOption==0, auditing field
			// of voucher is vcheck0, else vcheck.
			String vcheckField = isVcheck0 && ErpPubl.vouCheckOption == 0 ? "vcheck0"
					: "vcheck";
			String logText = "批量"
					+ ((isVcheck0) ? (vcheckField.equals("vcheck0") ? "初审"
							: "复审")
							: "审核") + ErpPubl.ymd[0] + "年" + ErpPubl.ymd[1]
					+ "月份"
					+ (ErpPubl.vouType < 0 ? "所有类" : ("第" + ErpPubl.vouType + "类"))
					+ "凭证";
			int xc = 0;
			int lastVtype = -1;

			String vchkcredencebyuser = null; // limit of auditor

			vouSet.first();
			while (vouSet.inBounds()) {
				boolean errorFound = false;

				vouSet.getVariant("vtype", var);
				datarow.setVariant("vtype", var);
				int vtype = var.getAsInt();

				// The voucher type's department limits are reloaded when the type differs from
				// that of the last voucher that reached the checks. They feed the not-null and
				// field checks of each item.
				if (ErpConfig.getKeepVouByBCodeLevl() > 0
						&& lastVtype != vtype)
					vchkcredencebyuser = JDBC
							.sqlSelectString("select bcodeslimit from vtype where vtype="
									+ vtype);

				vouSet.getVariant("vno", var);
				datarow.setVariant("vno", var);
				int vno = var.getAsInt();
				proBar.setProgressText("凭证号：" + vtype + '-' + vno);
				proBar.setProgressValue(++xc);

				vouSet.getVariant(vcheckField, var);

				if (var.isNull()) { // This column is null before being checked
					boolean canCheck = true;
					// In two-stage mode, a second check (option not 0) applies only to vouchers
					// that already have a first check.
					if (isVcheck0 && ErpPubl.vouCheckOption != 0) {
						// The second check needs the first check.
						vouSet.getVariant("vcheck0", var);
						canCheck = !var.isNull();
					}
					if (canCheck) {
						String errmsg = "";
						ivouSet.refresh();
						ivouSet.first();
						// A voucher with no items fails as empty, and the total checks are
						// skipped.
						if (!ivouSet.inBounds())
							errmsg += "空凭证！";
						else {
							BigDecimal debitBalance = ivouSet
									.getBigDecimal("rmb_DebitTotal").setScale(2,
											BigDecimal.ROUND_HALF_UP);
							BigDecimal creditBalance = ivouSet
									.getBigDecimal("rmb_CreditTotal").setScale(2,
											BigDecimal.ROUND_HALF_UP);
							// Totals are compared after rounding to cents, so 100.004 against
							// 100.00 passes.
							if (debitBalance.compareTo(creditBalance) != 0)
								errmsg += "借贷不平：借方=" + debitBalance + ",贷方="
										+ creditBalance;

							if (usd) {
								debitBalance = ivouSet
										.getBigDecimal("usd_DebitTotal").setScale(
												2, BigDecimal.ROUND_HALF_UP);
								creditBalance = ivouSet
										.getBigDecimal("usd_CreditTotal").setScale(
												2, BigDecimal.ROUND_HALF_UP);
								if (debitBalance.compareTo(creditBalance) != 0)
									errmsg += "折美元数借贷不平：借方=" + debitBalance
											+ ",贷方=" + creditBalance;
							}
						}

						// Contrast prepare and check
						if (noSelfVcheck) {
							// With option bit 8, a preparer may not check their own voucher.
							String vprepare = vouSet.getString("vprepare");
							if (vprepare.equals(ErpdataConfig.currentConfig.userName))
								errmsg += "制单与审核为同一人！";
						}

						// Checking voucher date
						vouSet.getVariant("vdate", var);

						if (var.isNull())
							errmsg += "凭证日期输入为空！";
						else {
							long longVdate = var.getTimestamp().getTime();
							if (longVdate < beginTime || longVdate > endTime)
								errmsg += "凭证日期输入错误！";
							// With date-order checking, an error is reported when the previous row
							// of the same type has a later date; the message names that voucher's
							// number.
							if (dateByOrder && lastVtype == vtype) {
								int n = vouSet.getRow() - 1;
								vouSet.getVariant("vdate", n, var);
								if (var.getTimestamp().getTime() > longVdate) {
									vouSet.getVariant("vno", n, var);
									errmsg += "第" + var.getAsInt() + "号凭证日期比该凭证日期大！";
								}
							}
						}

						// lastVtype changes only for vouchers that reach these checks.
						lastVtype = vtype;

						if (voMustHasAppendix > 0) {
							vouSet.getVariant("vappendix", var);
							if (voMustHasAppendix == 1) {
								if (var.getAsInt() <= 0)
									errmsg += "应填写附件数！";
							} else if (voMustHasAppendix == 2 && var.isNull()) {
								errmsg += "应填写附件数！";
							}
						}

						// Header errors print before item errors. errorFound keeps the voucher's
						// title line from printing twice.
						if (errmsg.length() > 0) {
							errorFound = true;
							Message.out.println("第" + vtype + '-' + vno + "号凭证错误："
									+ "\n" + errmsg);
						}

						int n2 = ivouSet.getRowCount();
						for (int j = 0; j < n2; j++) {
							boolean isTitled = false;
							ivouSet.getVariant("acode", j, var);
							String acode = var.getString();
							// An unknown account code ends the checks for that item.
							if (!Utilities.seekDataSet(acodeSet, "acode", acode)) {
								if (!errorFound) {
									Message.out.println("第" + vtype + '-' + vno
											+ "号凭证错误：");
									errorFound = true;
								}
								Message.out.println("第" + (j + 1)
										+ "分录错误：\n科目码输入错误！");
								continue;
							}
							acodeSet.getVariant("property", var);
							int property = var.getAsInt();
							acodeSet.getVariant("blevl", var);
							int blevl = var.getAsInt();
							// A department is required when the account has department accounting
							// (blevl above 0) and the errtype of bcode in vfield is 1.
							if (blevl > 0) {
								ivouSet.getVariant("bcode", j, var);
								int bcodeErrtype = JDBC
										.loadCacheableInt("select errtype from vfield where fldname='bcode'");
								if (var.getString().trim().length() <= 0
										&& bcodeErrtype == 1) {
									if (!errorFound) {
										Message.out.println("第" + vtype + '-' + vno
												+ "号凭证错误：");
										errorFound = true;
									}
									isTitled = true;
									Message.out.println("第" + (j + 1)
											+ "分录错误：\n部门人员输入为空！");
								}
							}

							ivouSet.getVariant("vdc", j, var);
							int vdc = var.getAsInt();

							// check not null field
							String msgNNOut = ErpSetUnCheckLdg.vouCheckNotNullField(
									notNullFldObjArrs, ivouSet, acode, vdc, j,
									vchkcredencebyuser);
							String[] msgStrs = ErpSetUnCheckLdg.vouErrCheck(fldSet,
									ivouSet, acode, property, vdc, j,
									vchkcredencebyuser);
							if (msgNNOut == null && msgStrs[0] == null)
								continue;
							if (!errorFound) {
								Message.out.println("第" + vtype + '-' + vno
										+ "号凭证错误：");
								errorFound = true;
							}
							if (!isTitled)
								Message.out.println("第" + (j + 1) + "分录错误：");
							if (msgNNOut != null)
								Message.out.println(msgNNOut);
							if (msgStrs[0] != null)
								Message.out.println(msgStrs[0]);
						}
						// Only error-free vouchers get the user name in the check field. Posted
						// rows are saved together after the loop.
						if (!errorFound) {
							vouSet.setString(vcheckField,
									ErpdataConfig.currentConfig.userName);
							vouSet.post();
						}
						// Cancelling stops the loop, and checks posted so far are still saved
						// below.
						if (proBar.isProgressCenceled("终止审核?")) // If we click cancel
																		// button
							break;
					}
				}
				vouSet.next();
			}
			vouSet.saveChanges();
			if ((ErpConfig.getOtherOption0() & 0x01) != 0)
				Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
						logText);
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		} finally {
			if (proBar != null)
				proBar.dispose();
			try { // To close vouSet, fldSet and ivouSet.
				if (fldSet != null)
					fldSet.close();
				if (vouSet != null)
					vouSet.close();
				if (ivouSet != null)
					ivouSet.close();
			} catch (Exception exc) {
			}
		}
	}

	/**
	 * Cancel checks of the vouchers in the specified range which are not kept.
	 */
	public static void unBatchCheckVoucher() throws SQLException {
		if (!ErpDialogPanel.askVoucherCheck("批量取消审核", true))
			return;
		boolean isVcheck0 = (ErpConfig.getVouOption1() & 0x20) != 0;
		String vcheckName = "vcheck";
		if (isVcheck0 && ErpPubl.vouCheckOption == 0)
			vcheckName = "vcheck0";
		String logText = "批量取消"
				+ ((isVcheck0) ? (vcheckName.equals("vcheck0") ? "初审"
						: "复审") : "审核") + ErpPubl.ymd[0] + "年"
				+ ErpPubl.ymd[1] + "月份"
				+ (ErpPubl.vouType < 0 ? "所有类" : ("第" + ErpPubl.vouType + "类"))
				+ "凭证";

		String vtypeSql = null;
		if (ErpPubl.vouType < 0)
			vtypeSql = Utilities.filterFormat(" or ", "vtype=%0", null,
					ErpPubl.vouTypeSet);
		else
			vtypeSql = "vtype=" + ErpPubl.vouType;
		// Clears the check field only on vouchers not yet kept (vkeeper null) in the chosen type
		// and number range.
		String sql = "update hvoucher set " + vcheckName + "=null where"
				+ " (year=" + ErpPubl.ymd[0] + ")" + " and (month="
				+ ErpPubl.ymd[1] + ")" + " and (vkeeper is null)" + " and ("
				+ vtypeSql + ")" + " and vno>=" + ErpPubl.vouNo1 + " and vno<="
				+ ErpPubl.vouNo2;
		Object[] params = new Object[0];
		// With option bit 4, only checks made by the current user are cleared.
		if ((ErpConfig.getVouOption() & 4) != 0) {
			sql += " and ("
					+ vcheckName
					+ "=?)";
			params = new Object[] { ErpdataConfig.currentConfig.userName };
		}
		// Clearing a first check requires that no second check exists. Otherwise the check being
		// cleared must be present.
		if (isVcheck0 && ErpPubl.vouCheckOption == 0)
			sql += " and (vcheck0 is not null)" + " and (vcheck is null)";
		else
			sql += " and (vcheck is not null)";
		executeUpdate(sql, params);
		if ((ErpConfig.getOtherOption0() & 0x01) != 0)
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, logText);
		Message.showInformationDialog("提示", "批量取消审核完成！");
	}

	/**
	 * Refresh all shared table.
	 */
	public static void refreshSharedTable() throws DataSetException {
		ProgressBar proBar = null;
		try {
			proBar = new ProgressBar("重检索共享表",
					ErpPubl.shareTblDataSet.length);
			for (int i = 0; i < ErpPubl.shareTblDataSet.length; i++) {
				proBar.setProgressText("共享表：" + (char) ('a' + i) + "code");
				proBar.setProgressValue(i + 1);
				if (ErpPubl.shareTblDataSet[i] != null) {
					// Slot 7 is the h code table. With option 0x200 it is emptied and rebuilt
					// through getHCodeDataSetYW instead of refreshed. Other data sets are
					// refreshed only when they support it.
					if (i == 7
							&& (ErpConfig.getVouOption() & 0x200) != 0) {
						ErpPubl.shareTblDataSet[i].deleteAllRows();
						ErpPubl.shareTblDataSet[i].post();
						ErpPubl.shareTblDataSet[i] = ErpPubl
								.getHCodeDataSetYW((TableDataSet) ErpPubl.shareTblDataSet[i]);
					} else if (ErpPubl.shareTblDataSet[i].refreshSupported())
						ErpPubl.shareTblDataSet[i].refresh();
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		} finally {
			if (proBar != null)
				proBar.dispose();
		}
	}

	/**
	 * Read bank sheet from a dbf or text file into table banksheet.
	 */
	public static void readBnkSheetFrom() {
		// A positive department level makes the dialog ask for a department, and bcode is then
		// passed on.
		int bcodeLevl = ErpConfig.getBnkCheckByBCodeLevl();
		if (!ErpBnkDialogPanel.askBnkCheck((bcodeLevl <= 0) ? 3 : 7, false,
				3, true, 0, "转换银行对帐单"))
			return;
		String acode = ErpPubl.bnkACode;
		String bcode = bcodeLevl <= 0 ? null : ErpPubl.bnkBCode;
		// A currency is passed only when the bank account has property bit 0x1000, the bit
		// printACode labels foreign currency bank.
		String fcode = (ErpPubl.bnkACodeProperty & 0x1000) == 0 ? null
				: ErpPubl.bnkFCode;
		// nDbfText 0 reads a dbf file; any other value reads a text file.
		if (ErpPubl.nDbfText == 0)
			readBnkSheetFromDbf(ErpPubl.ymd[0], ErpPubl.ymd[1], acode, bcode,
					fcode);
		else
			readBnkSheetFromTxt(ErpPubl.ymd[0], ErpPubl.ymd[1], acode, bcode,
					fcode);
	}

	/**
	 * Read bank sheet from a dbf file to banksheet.
	 */
	public static void readBnkSheetFromDbf(int year, int month, String acode,
			String bcode, String fcode) {
		JFileChooser ch = new JFileChooser();
		ch.setFileFilter(new FileNameLikeFileFilter("*.dbf"));
		if (ch.showOpenDialog(MainApp.getMainAppFrame()) != JFileChooser.APPROVE_OPTION)
			return;
		// The choice must be an existing file whose name matches *.dbf.
		if (!ch.getSelectedFile().isFile())
			return;
		if (!Utilities.like(ch.getSelectedFile().getName(), "*.dbf", true))
			return;
		String dbfFile = ch.getSelectedFile().getPath();
		// Fixed column values for every imported row: year and month as shorts, the account, and
		// the department and currency when given.
		Hashtable ht = new Hashtable();
		ht.put("year", new Short((short) year));
		ht.put("month", new Short((short) month));
		ht.put("acode", acode);
		if (bcode != null)
			ht.put("bcode", bcode);
		if (fcode != null)
			ht.put("fcode", fcode);
		boolean flagAutoInc = Erpdata.isTableColumnAutoIncrement("banksheet",
				"id");
		int id = 0;
		// Without auto-increment, ids start at max(id)+1, or at 1 on an empty table. Otherwise id
		// stays 0 and no id column is set.
		if (!flagAutoInc) {
			Object obj = null;
			try {
				obj = JDBC.sqlSelect1("select max(id) from banksheet");
			} catch (Exception exc3) {
			}
			if (obj instanceof Number)
				id = ((Number) obj).intValue();
			id++;
		}
		try {
			// The import uses the stored conversion formula named here.
			TacImportDbfData td = new TacImportDbfData("banksheet", dbfFile,
					ht, 1, 0, "银行对帐单数据转换公式");
			if (id > 0)
				td.setAutoIncColumn("id", id);
			td.importData();
		} catch (Exception exc) {
			Message.printException(exc, true);
		}
	}

	/**
	 * Read bank sheet from text to banksheet.
	 */
	public static void readBnkSheetFromTxt(int year, int month, String acode,
			String bcode, String fcode) {
		Tac tac = null;
		try {
			// The text conversion formula must exist and parse before any file is chosen.
			String s = Erpdata.getDefContent(null, 1, 0, "文本银行对帐单数据转换公式");
			if (s == null) {
				Message.showErrorDialog("错误", "未定义文本银行对帐单数据转换公式！");
				return;
			}
			tac = new Tac(null);
			// Macros give the formula the fixed codes and map Chinese labels to banksheet column
			// names. The local currency labels follow balance caption 0.
			tac.defineStrMacro("acode", acode);
			tac.defineStrMacro("bcode", bcode);
			tac.defineStrMacro("fcode", fcode);
			tac.defineStrMacro("日期", "bkdate");
			tac.defineStrMacro("支票号", "qcode");
			tac.defineStrMacro("摘要", "expl");
			tac.defineStrMacro("借贷", "dc");
			tac.defineStrMacro(ErpPubl.captionBalanceField[0], "rmb");
			tac.defineStrMacro("外币", "fcy");
			tac.defineStrMacro(ErpPubl.captionBalanceField[0] + "余额",
					"rmbbalance");
			tac.defineStrMacro("外币余额", "fcybalance");
			// sheetDataSet and lineText are globals that the formula reads; both are set below
			// before the formula runs.
			tac.addDefaultGlobalVar("sheetDataSet", null); // The global variable
																											// holding the
																											// sheet data set
			tac.addDefaultGlobalVar("lineText", null);
			if (!tac.yaccParse(s)) {
				Message.showErrorDialog("错误", "文本银行对帐单数据转换公式有错！");
				return;
			}
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
			return;
		}

		JFileChooser ch = new JFileChooser();
		ch.setFileFilter(new FileNameLikeFileFilter("*.txt"));
		if (ch.showOpenDialog(MainApp.getMainAppFrame()) != JFileChooser.APPROVE_OPTION)
			return;
		File tfile = ch.getSelectedFile();
		if (tfile == null || !tfile.isFile())
			return;
		QueryDataSet sheetSet = null;
		ProgressBar progressBar = null;
		try {
			BufferedReader br = new BufferedReader(new FileReader(tfile));
			progressBar = new ProgressBar(tfile.getPath());
			sheetSet = new QueryDataSet();
			// The query returns no rows (year<0) and only provides the banksheet structure for
			// inserts.
			sheetSet.setQuery(new QueryDescriptor(ErpPubl.database,
					"select * from banksheet where year<0", null, true,
					false));
			sheetSet.open();
			ErpPubl.setSearchableByRowId(sheetSet);
			tac.setGlobalValue("sheetDataSet", sheetSet); // Setting global
																										// variable
																										// as
																										// sheetSet
			int idType = 0;

			Variant var = new Variant();
			boolean flagAutoInc = Erpdata.isTableColumnAutoIncrement(
					"banksheet", "id");
			if (!flagAutoInc) {
				Column col = sheetSet.getColumn("id");
				idType = col.getDataType();
			}
			Variant varYear = new Variant();
			Column col = sheetSet.getColumn("year");
			Utilities
					.setIntToVariant(year, varYear, col.getDataType());
			Variant varMonth = new Variant();
			col = sheetSet.getColumn("month");
			Utilities.setIntToVariant(month, varMonth, col.getDataType());
			int n = 1;
			String s0 = br.readLine();
			int id = -1;
			// Without auto-increment, ids start at max(id)+1 and are assigned in the loop. The
			// value -1 leaves the id to the database.
			if (!flagAutoInc) {
				Object obj = JDBC.sqlSelect1("select max(id) from banksheet");
				int n0 = 0;
				if (obj instanceof Number)
					n0 = ((Number) obj).intValue();
				else
					n0 = 0;
				id = n0 + 1;
			}
			// For each line, a new row gets the fixed values, then the formula runs with lineText
			// set and fills in the rest.
			while (s0 != null) {
				tac.setGlobalValue("lineText", s0); // Setting global variable
																						// as s0
				progressBar.setProgressText("正在读第 " + (n++) + " 行");
				sheetSet.insertRow(false);
				sheetSet.setVariant("year", varYear);
				sheetSet.setVariant("month", varMonth);
				sheetSet.setString("acode", acode);
				if (bcode != null)
					sheetSet.setString("bcode", bcode);
				if (fcode != null)
					sheetSet.setString("fcode", fcode);
				if (id > 0) {
					Utilities.setIntToVariant(id++, var, idType);
					sheetSet.setVariant("id", var);
				}
				// ignoreLine is cleared before each run so that the previous line's value does not
				// carry over.
				tac.setGlobalValue("ignoreLine", null);
				tac.execute();
				// A true cancel global stops reading, and the current row is not posted.
				Object obj = tac.getGlobalValue("cancel");
				if (obj instanceof Boolean && ((Boolean) obj).booleanValue())
					break;
				obj = tac.getGlobalValue("ignoreLine");
				// A true ignoreLine discards the row. Its id has already been taken, so the ids of
				// kept rows may skip numbers.
				if (!(obj instanceof Boolean && ((Boolean) obj).booleanValue())) {
					sheetSet.post();
					sheetSet.saveChanges();
				} else
					sheetSet.cancel();
				s0 = br.readLine();
			}
			return;
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		} finally {
			if (progressBar != null)
				progressBar.dispose();
			try {
				if (sheetSet != null)
					sheetSet.close();
			} catch (Exception exc3) {
			}
		}
	}

	public static void queryClientCredence() {
		String s = ErpPubl.getCheckHeadsC();
		if (s == null) {
			Message.showInformationDialog("提示", "往来核销字段未定义！");
			return;
		}
		// The client letter c must be among the client check heads and is moved to the front. For
		// example, "abc" becomes "cab", while "cab" stays as is.
		int pos = s.indexOf('c');
		if (pos < 0) {
			Message.showInformationDialog("提示", "往来核销字段中未包含客户，本功能无法使用！");
			return;
		}
		if (pos > 0)
			// not start with 'c'
			s = "c" + s.substring(0, pos) + s.substring(pos + 1);
		new ErpClientCredencePanel(s).show();
	}

	public static void test() throws DataSetException, SQLException {
	}

	public static void setBnkAdjustTable0() throws DataSetException,
			SQLException {
		ErpBnkAdjustTable0.setBnkAdjustTable0();
	}

	public static void setBnkSheetTable() throws DataSetException,
			SQLException {
		ErpBnkSheetTable.setBnkSheetTable();
	}

	public static void queryUnsplitCashVouItem() throws SQLException,
			DataSetException {
		ErpUnSplitCashVouItemTable.queryUnsplitCashVouItem();
	}

	public static void queryBnkAdjustTable() throws DataSetException,
			SQLException {
		ErpBnkAdjustTable.queryBnkAdjustTable();
	}

	public static void uncheckBnk() throws SQLException, DataSetException {
		ErpBnkCheck.unckeckBnk();
	}

	public static void checkBnk() throws SQLException, DataSetException {
		ErpBnkCheck.ckeckBnk();
	}

	public static void manualBnkCheck() throws DataSetException {
		// Bank check option bit 4 selects the other manual check implementation.
		if ((ErpConfig.getBnkCheckOption() & 4) != 0)
			ErpManualBnkCheck1.manualBnkCheck();
		else
			ErpManualBnkCheck.manualBnkCheck();
	}

	public static void setUnCheckLdgC() throws DataSetException, SQLException {
		// Mode 8 with kind 3 opens the uncleared client ledger. setUnCheckLdgS uses mode 128 for
		// stock. These are the same values printACode uses for the client and stock property bits.
		ErpSetUnCheckLdg.setUnCheckLdg(8, 3, "*", "未清往来帐");
	}

	public static void setAccountAgeRangeC() throws DataSetException {
		ErpAccountAgeRangeTable.setAccountAgeRange(0, "往来帐帐龄时间段定义");
	}

	public static void setUnCheckLdgS() throws DataSetException, SQLException {
		ErpSetUnCheckLdg.setUnCheckLdg(128, 2, "*", "未清库存帐");
	}

	public static void accountAgeAnalyseC() throws DataSetException,
			SQLException {
		// Does nothing when no client check heads are defined; the client queries below follow the
		// same rule.
		String s = ErpPubl.getCheckHeadsC();
		if (s != null)
			ErpAccountAgeAnalyseTable.accountAgeAnalyse(s, 8, "往来帐龄分析");
	}

	public static void queryClientBalance() throws DataSetException,
			SQLException {
		String s = ErpPubl.getCheckHeadsC();
		if (s != null)
			ErpClientBalanceTable.queryClientBalance(s, "往来余额查询");
	}

	public static void queryClientLdg() throws DataSetException, SQLException {
		String s = ErpPubl.getCheckHeadsC();
		if (s != null)
			ErpClientLdgTable.queryClientLdg(s, "往来帐查询");
	}

	public static void queryCheckLdgC() throws DataSetException, SQLException {
		String s = ErpPubl.getCheckHeadsC();
		if (s != null)
			ErpCheckLdg.queryCheckLdg(s, 8, "往来核对帐查询");
	}

	public static void setAccountAgeRangeS() throws DataSetException {
		ErpAccountAgeRangeTable.setAccountAgeRange(1, "库存帐帐龄时间段定义");
	}

	public static void accountAgeAnalyseS() throws DataSetException,
			SQLException {
		String s = ErpPubl.getCheckHeadsS();
		if (s != null)
			ErpAccountAgeAnalyseTable.accountAgeAnalyse(s, 128, "库存帐龄分析");
	}

	public static void queryCheckLdgS() throws DataSetException, SQLException {
		String s = ErpPubl.getCheckHeadsS();
		if (s != null)
			ErpCheckLdg.queryCheckLdg(s, 128, "库存核对帐查询");
	}

	public static void setBalance() throws DataSetException, SQLException {
		ErpSetBalance.setBalance();
	}

	public static void keepVoucher() throws DataSetException, SQLException {
		ErpKeepVoucher.keepVoucher();
	}

	public static void unKeepVoucher() throws DataSetException, SQLException {
		ErpKeepVoucher.unKeepVoucher();
	}

	public static void settleVoucher() throws DataSetException, SQLException {
		ErpKeepVoucher.settleVoucher();
	}

	public static void modifyVoucherItem() throws DataSetException,
			SQLException {
		ErpModifyVouItemTable.modifyVoucherItem();
	}

	public static final void queryACode() throws SQLException,
			DataSetException {
		if (!ErpDialogPanel.askQueryACode("科目查询"))
			return;
		// Converts SQL wildcards to * and ?, so "10%" becomes "10*" and "10_" becomes "10?".
		ErpACodeTable.setupACode(true, ErpPubl.acode.replace('%', '*').replace(
				'_', '?'));
	}

	public static final void queryBalance() throws SQLException,
			DataSetException {
		ErpCreateBalance.queryBalance();
	}

	public static final void queryVoucherTotal() throws SQLException,
			DataSetException {
		// Picks code fields whose flags have bit 0x100 set, since flags mod 512 is 256 or more
		// exactly when that bit is on. For example, 300 qualifies, while 600 (mod 512 is 88) does
		// not. The first letters form the field list, so acode and bcode give "ab".
		String sql = "select distinct fieldname from bfield"
				+ " where fieldname like '_code'"
				+ " and ("
				+ JDBC.sqlModFunction("flags", 512)
				+ ">=256)"
				+ "  order by fieldname";
		Object[] objs = JDBC.sqlSelect2(sql);
		String qryFields = "";
		if (objs != null)
			for (int i = 0; i < objs.length; i++)
				qryFields += ((String) objs[i]).charAt(0);
		ErpVoucherTotalTable.queryVoucherTotal(qryFields);
	}

	public static final void queryLdg() throws SQLException, DataSetException {
		ErpLdgTable.queryLdg("明细帐查询");
	}

	public static final void queryMulticolLdg() throws SQLException,
			DataSetException {
		ErpLdgTable.queryMutiColLdg("多栏帐");
	}

	public static final void queryGeneralLdg() throws SQLException,
			DataSetException {
		ErpGeneralLdgTable.queryGeneralLdg("总帐查询");
	}

	public static final void queryVoucherItem() throws SQLException,
			DataSetException {
		ErpVoucherItemTable.queryVoucherItem();
	}

	public static final void queryDayBalance() throws SQLException,
			DataSetException {
		ErpDayBalanceTable.queryDayBalance("每日余额查询");
	}

	/**
	 * Adds the voucher information rows of one month to monthSet.
	 */
	public static void setMonthVtypeInfo(TableDataSet monthSet, int year,
			byte month, String vtypeSql, ProgressBar progressBar, boolean init,
			String settle) {
		Statement sm = null;
		ResultSet rs = null;
		// Appends to monthSet one row per voucher type of the month, plus a total row when there
		// are several types. A month without vouchers gets a single row holding only the month,
		// init and settle.
		try {
			// check current month if exists any data.
			String sqlCnt = "select count(*) from hvoucher where year=" + year
					+ " and month=" + month;
			String sqlQry = "select hvoucher.vtype,vname,vno,vcheck,vkeeper from hvoucher,vtype"
					+ " where hvoucher.vtype=vtype.vtype"
					+ " and year="
					+ year
					+ " and month=" + month;
			if (vtypeSql != null) {
				sqlCnt += " and (" + vtypeSql + ')';
				sqlQry += " and (" + vtypeSql + ')';
			}
			Object obj = JDBC.sqlSelect1(sqlCnt);
			int cnt = obj != null ? ((Number) obj).intValue() : 0;
			if (cnt <= 0) {
				monthSet.insertRow(false);
				monthSet.setByte("month", month);
				monthSet.setBoolean("init", init);
				if (settle != null)
					monthSet.setString("settle", settle);
				monthSet.post();
				return;
			}

			// The progress maximum is set per month to that month's voucher count.
			progressBar.setProgressMaxValue(cnt);
			// Ordering by type and number lets one pass group the types and find gaps in the
			// numbers.
			sqlQry += " order by hvoucher.vtype,vno";

			sm = JDBC.getDefaultJdbcConnection().createStatement();
			int voucount = 0, checkedcount = 0, keptcount = 0;
			int vnoOfMonth = 0;
			int voucountAtMonth = 0, checkedcountAtMonth = 0, keptcountAtMonth = 0;
			int vtypeOfMonth = -1;
			int vtypeCount = 0;
			String expl = "";
			String vtypeName = "";
			int ii = 1;
			int column;
			rs = sm.executeQuery(sqlQry);
			while (rs.next()) {
				column = 1;
				// Columns are read by position in the select order: type, name, number, then
				// vcheck and vkeeper below.
				int vtype = ((Number) rs.getObject(column++)).intValue();
				String s = rs.getString(column++);
				int vno = ((Number) rs.getObject(column++)).intValue();
				progressBar.setProgressText("[" + month + "月]凭证号：" + vtype
						+ "-" + vno);
				progressBar.setProgressValue(ii);
				if (ii == 1) {
					vtypeOfMonth = vtype; // first record of result set.
					vtypeName = s; // corresponding vtype name
				}
				if (vtypeOfMonth != vtype) {
					// The voucher type changes: write the row of the previous
					// voucher type.
					vtypeCount++;
					monthSet.insertRow(false);
					monthSet.setByte("month", month);
					monthSet.setInt("vtype", vtypeOfMonth);
					monthSet.setInt("voucount", voucount);
					monthSet.setInt("checkedcount", checkedcount);
					monthSet.setInt("keptcount", keptcount);
					monthSet.setString("expl", expl);
					monthSet.setString("vname", vtypeName);
					monthSet.post();

					vnoOfMonth = 0;
					expl = "";
					voucount = 0; // Number of vouchers of voucher type.
					checkedcount = 0; // Number of vouchers of voucher type which
														// have been checked.
					keptcount = 0; // Number of vouchers of voucher type which
													// have been booked.
					vtypeOfMonth = vtype;
					vtypeName = s;
				}
				voucount++;
				voucountAtMonth++;

				// A non-null vcheck counts as checked, and a non-null vkeeper counts as kept.
				obj = rs.getObject(column++); // vcheck
				if (obj != null) {
					checkedcount++;
					checkedcountAtMonth++;
				}

				// vkeeper.
				obj = rs.getObject(column++);
				if (obj != null) {
					keptcount++;
					keptcountAtMonth++;
				}

				// vnoOfMonth is the expected next number, and every skipped number is listed. For
				// example, numbers 1, 2, 5 give expl "3,4".
				vnoOfMonth++;
				while (vnoOfMonth < vno) {
					// Record the missing voucher numbers.
					if (expl.length() > 0)
						expl += ",";
					expl += vnoOfMonth;
					vnoOfMonth++;
				}
				ii++;

			} // end of while
			// The last type's row is written after the loop, because the loop only writes when the
			// type changes.
			monthSet.insertRow(false);
			vtypeCount++;
			monthSet.setByte("month", month);
			monthSet.setInt("vtype", vtypeOfMonth);
			monthSet.setInt("voucount", voucount);
			monthSet.setInt("checkedcount", checkedcount);
			monthSet.setInt("keptcount", keptcount);
			monthSet.setString("expl", expl); // Missing voucher numbers of the
																				// voucher type.
			monthSet.setString("vname", vtypeName);
			monthSet.post();
			if (vtypeCount > 1) {
				// Total row of the month.
				monthSet.insertRow(false);
				monthSet.setByte("month", month);
				monthSet.setInt("voucount", voucountAtMonth);
				monthSet.setInt("checkedcount", checkedcountAtMonth);
				monthSet.setInt("keptcount", keptcountAtMonth);
				monthSet.setString("vname", "合计");
				monthSet.post();
			}
			// init and settle are set on the current row, which is the last one written: the total
			// row when there are several types.
			monthSet.setBoolean("init", init);
			if (settle != null)
				monthSet.setString("settle", settle);
			monthSet.post();
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (sm != null)
					sm.close();
			} catch (Exception exc2) {
			}
		}
	}

	/**
	 * Shows voucher counts, checked and kept counts and missing voucher
	 * numbers of each month of a year.
	 */
	public static final void queryMonthInfo() throws DataSetException {
		TableDataSet monthSet = null;
		ProgressBar pBar = null;
		int year = 0;
		String bcode = null;
		try {
			// When vouchers are kept per department, only voucher types whose bcodeslimit equals
			// the kept department or starts with it are counted. If none match, nothing is shown.
			boolean isKeep = ErpConfig.getKeepVouByBCodeLevl() > 0;
			if (!ErpDialogPanel.askVoucher(isKeep, false, 0, 1, null, null,
					20, 40, 8, 4, "各月凭证数", false))
				return;
			year = ErpPubl.ymd[0];
			String vtypeSql = null;
			if (isKeep) { // get all vtype whose bcodeslimit matches
										// ErpPubl.keptBCode
				bcode = ErpPubl.keptBCode;
				Object[][] vtypes = selectRows(
						"select vtype from vtype where bcodeslimit=? or bcodeslimit like ?",
						ErpPubl.keptBCode, bcode + "%");
				if (vtypes != null) {
					for (int i = 0; i < vtypes.length; i++) {
						if (vtypeSql == null)
							vtypeSql = "hvoucher.vtype=" + vtypes[i][0].toString();
						else
							vtypeSql += " or hvoucher.vtype=" + vtypes[i][0].toString();
					}
				}
				if (vtypeSql == null)
					return;
			}

			// Months come from the periods table, excluding month 0.
			Object[] months = JDBC
					.sqlSelect2(
							(Connection) null,
							"select month from month where month > 0 order by month");
			if (months == null || months.length <= 0)
				return;

			// Month log rows of the year, and of the department when keeping per department,
			// supply the init flag (bit 0x01) and the settle name.
			String sqlMonthlogb1 = "select month,flags,settle from monthlogb"
					+ " where month>0" + " and year=" + year;
			Object[] monthlogParams = new Object[0];
			if (bcode != null) {
				sqlMonthlogb1 += " and bcode =?";
				monthlogParams = new Object[] { bcode };
			}
			sqlMonthlogb1 += " order by month";
			Object[][] monthlog = selectRows(sqlMonthlogb1, monthlogParams);
			monthSet = new TableDataSet();
			ErpPubl
					.addColumns(
							monthSet,
							new String[] { "month", "init", "settle",
									"voucount", "checkedcount", "keptcount",
									"vtype", "expl", "vname", },
							new int[] { 2, 11, 16, 4, 4, 4, 4, 16, 16, });
			monthSet.open();
			pBar = new ProgressBar("各月凭证信息", 0);
			for (int i = 0; i < months.length; i++) {
				byte month = ((Number) months[i]).byteValue();
				boolean init0 = false;
				String settle0 = null;
				if (monthlog != null) {
					// A month without a log row gets init false and no settle name.
					for (int j = 0; j < monthlog.length; j++) {
						if (month == ((Number) monthlog[j][0]).byteValue()) {
							int flags = monthlog[j][1] instanceof Number ? ((Number) monthlog[j][1])
									.intValue()
									: 0;
							init0 = (flags & 0x01) != 0;
							settle0 = (String) monthlog[j][2];
							break;
						}
					}
				}
				setMonthVtypeInfo(monthSet, year, month, vtypeSql, pBar,
						init0, settle0);
			}
		} catch (Exception exc) {
			// On failure, the partial data set is closed and no window opens.
			exc.printStackTrace(Message.out);
			try {
				if (monthSet != null)
					monthSet.close();
			} catch (Exception exc2) {
			}
			return;
		} finally {
			if (pBar != null)
				pBar.dispose();
		}
		// A read-only grid over monthSet. Its print passes the year and the department, which is
		// null when not keeping per department.
		ErpVouInfoTable table = new ErpVouInfoTable(year, bcode);
		table.setRwFlags(1, true);
		table.addColumns(new String[] { "month", "init", "settle", "vtype",
				"vname", "voucount", "checkedcount", "keptcount", "expl", },
				new String[] { "月", "初始化", "结帐人", "类别", "说明", "凭证数", "已审核",
						"已记帐", "缺号", });
		TableColumn col = table.getColumn("settle");
		col.setDisplayWidth(80);
		col = table.getColumn("expl");
		col.setMutilineTextAidInputer();
		col.setOptions(134217728, true);
		ErpPubl.createDataSetInternalFrame("各月凭证信息[" + year + "年]", table,
				monthSet, true);
	}

	public static final void printACode() {
		try {
			if (!ErpDialogPanel.askPrintACode("科目码"))
				return;
			// Bit 0x80 of dlgOption is passed as isPrint.
			printACode(ErpPubl.acode, (ErpPubl.dlgOption & 0x80) != 0);
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		}
	}

	public static final void printACode(String acode, boolean isPrint)
			throws DataSetException, PrintFormat.PrintFormatErrorException,
			PrinterException {
		// A null or empty pattern means all accounts. SQL wildcards are converted, so "10_"
		// becomes "10?".
		if (acode == null || acode.equals(""))
			acode = "*";
		else
			acode = acode.replace('%', '*').replace('_', '?');

		// A view over the shared account table uses the same sort and keeps only rows whose code
		// matches the pattern.
		DataSetView dsv = new DataSetView();
		DataSet ds = ErpPubl.getSharedTblDataSet('a');
		dsv.setStorageDataSet((StorageDataSet) ds);
		dsv.setSort(ds.getSort());
		try {
			// Setting ErpRowFilter object
			dsv.addRowFilterListener(new ErpRowFilter(1, "acode", acode));
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		}
		dsv.open();

		Print print = new Print();
		ErpPubl.definePublicMacro(print);
		print.setRwObjectFromDataSet(dsv);
		print.addRwName(0, "科目码", "acode");
		print.addRwName(0, "科目名", "aname");
		print.addRwName(0, "简码", "shortcode");
		// The account type indexes typeList, so type 1 prints the first label and type 0 prints
		// nothing.
		String[] strPropertys = new String[] { null, "资产", "负债", "共同", "权益",
				"成本", "损益", };
		print.addDefaultGlobalVar("typeList", strPropertys);
		print.addRwName(0, "acodeType", "type");
		print.defineMacro("类别", "typeList[acodeType]");
		print.addRwName(0, "dc", "dc");
		// Direction prints debit for 1, credit for -1, and nothing otherwise.
		print.defineMacro("方向", "dc==-1?\"贷\":(dc==1?\"借\":null)");
		print.addRwName(0, "blevl", "blevl");
		print
				.defineMacro(
						"部门核算",
						"(blevl==null || blevl==0)?null:talbevex.finance.erpa.ErpPubl.levlPtn[blevl-1]");
		// Each property bit becomes a boolean macro. For example, property 9 (1+8) sets the bank
		// and client macros.
		print.defineMacro("银行", "get$(0,\"property\") bitand 1<>0");
		print.defineMacro("外币", "get$(0,\"property\") bitand 2<>0");
		print.defineMacro("数量", "get$(0,\"property\") bitand 4<>0");
		print.defineMacro("往来", "get$(0,\"property\") bitand 8<>0");
		print.defineMacro("外币往来", "get$(0,\"property\") bitand 16<>0");
		print.defineMacro("客户", "get$(0,\"property\") bitand 32<>0");
		print.defineMacro("商品", "get$(0,\"property\") bitand 64<>0");
		print.defineMacro("库存", "get$(0,\"property\") bitand 128<>0");
		print.defineMacro("日期", "get$(0,\"property\") bitand 1024<>0");
		print.defineMacro("外币银行", "get$(0,\"property\") bitand 4096<>0");
		print.defineMacro("现金", "get$(0,\"property\") bitand 8192<>0");

		// Letters d, e, h, i, n and s map in order to bits 16384, 32768, 256, 512, 2048 and 65536.
		// Only letters with a code title get a macro, named by that title.
		String s0 = "dehins";
		int[] ss = { 16384, 32768, 256, 512, 2048, 65536, };
		for (int i = 0; i < s0.length(); i++) {
			char fld = s0.charAt(i);
			String s = ErpConfig.getCodeTitle(fld);
			if (s != null)
				print.defineMacro(s, "get$(0,\"property\") bitand " + ss[i]
						+ "<>0");
		}

		// With no matching definition, nothing is printed.
		if (!print.loadFromDef(1, 1, "科目码%"))
			return;
		print.preparePrint();
		// isPrint true opens a preview; false prints directly.
		if (isPrint)
			print.preview("科目码");
		else
			print.print();
	}

	/**
	 * Add balance code's print words, for code table or check ledger.
	 * 
	 * @param v
	 *            The vector to store new-addding elements.
	 * @param cl
	 *            The code letters to include, null for all.
	 * @param word0
	 *            The prefixed word.
	 * @param kind
	 *            The kind of code. 0:check ledger; 1:code table.
	 */
	public static void addBalanceCodePrintWords(Vector v, String cl,
			String word0, int kind) {
		try {
			String sql = "select fieldname,flags,dispname from bfield where fieldname like '_code'";
			Object[][] objs = JDBC.sqlSelect3(sql);
			if (objs != null) {
				for (int i = 0; i < objs.length; i++) {
					String s = (String) objs[i][0];
					char fld = s.charAt(0);
					// Letters a, b, c, f, g and x are always included; other letters only when
					// they have a code title.
					if (cl == null || cl.indexOf(fld) >= 0)
						if ("abcfgx".indexOf(fld) >= 0
								|| ErpConfig.getCodeTitle(fld) != null) {
							// Kind bit 1 (code tables) adds "N" plus the upper-case field name,
							// for example NACODE, and "N" plus the display name when set.
							if ((kind & 1) != 0) {
								v.addElement("N" + s.toUpperCase());
								if (objs[i][2] != null)
									v.addElement("N" + objs[i][2]);
							}
							// The bfield flags, 0 when null, are passed with the prefix to
							// ErpPubl.addPrintWords.
							ErpPubl.addPrintWords(v, fld,
									objs[i][1] != null ? ((Number) objs[i][1])
											.intValue() : 0, word0);
						}
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		}
	}

	/**
	 * Add balance print words.
	 * 
	 * @param v
	 *            The vector to store new-addding elements.
	 * @param flags
	 *            The showing flags.
	 */
	public static void addBalancePrintWords(Vector v, int flags) {
		for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
			// Field 0 uses the captionRmbBlc entries, field 4 always uses 附加数量, and the other
			// fields use their captions. For example, flags 3 for a field captioned 外币 adds 外币余额,
			// 借方外币 and 贷方外币.
			String s = i != 0 ? ((i != 4 ? ErpPubl.captionBalanceField[i]
					: "附加数量")
					+ "余额") : ErpPubl.captionRmbBlc[0];
			if ((flags & 0x01) != 0)
				v.addElement(s);
			if ((flags & 0x008) != 0)
				v.addElement("期初" + s);
			if ((flags & 0x0010) != 0)
				v.addElement("年初" + s);
			if ((flags & 0x0100) != 0) {
				v.addElement("借方" + s + "合计");
				v.addElement("贷方" + s + "合计");
			}
			if ((flags & 0x0020) != 0)
				v.addElement(i != 0 ? ((i != 4 ? ErpPubl.captionBalanceField[i]
						: "附加数量")
						+ "发生额") : "发生额");
			String s1 = i != 0 ? ("借方" + ((i != 4) ? ErpPubl.captionBalanceField[i]
					: "附加数量")) : ErpPubl.captionRmbBlc[1];
			String s2 = i != 0 ? ("贷方" + ((i != 4) ? ErpPubl.captionBalanceField[i]
					: "附加数量")) : ErpPubl.captionRmbBlc[2];
			if ((flags & 0x02) != 0) {
				v.addElement(s1);
				v.addElement(s2);
			}
			if ((flags & 0x40) != 0) {
				v.addElement(s1 + "合计");
				v.addElement(s2 + "合计");
			}
			if ((flags & 0x0200) != 0) {
				v.addElement("本日" + s1 + "合计");
				v.addElement("本日" + s2 + "合计");
			}
			// Cumulative words append 累计 for fields other than 0; field 0 uses captionRmbBlc 3 and
			// 4.
			s1 = i != 0 ? (s1 + "累计") : ErpPubl.captionRmbBlc[3];
			s2 = i != 0 ? (s2 + "累计") : ErpPubl.captionRmbBlc[4];
			if ((flags & 0x0004) != 0) {
				v.addElement(s1);
				v.addElement(s2);
			}
			if ((flags & 0x0080) != 0) {
				v.addElement(s1 + "合计");
				v.addElement(s2 + "合计");
			}
		}
	}

	/**
	 * Add the field display names of a table as print words.
	 * 
	 * @param v
	 *            The vector to store new-addding elements.
	 * @param tblid
	 *            The table id.
	 */
	public static void addPrintWords(Vector v, int tblid) {
		Object[] objs = null;
		try {
			objs = JDBC
					.sqlSelect2("select flddisplayname from flddef where tblid="
							+ tblid);
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		}
		if (objs == null)
			return;
		for (int i = 0; i < objs.length; i++)
			if (objs[i] != null)
				v.addElement(objs[i]);
	}

	public static void loadPrintFormatWords(Vector v, String name) {
		// ACODE_PTY lists only the titles of the optional letters d, e, h, i, n and s, matching
		// the macros printACode defines.
		if (name.equals("ACODE_PTY")) {
			String s0 = "dehins";
			for (int i = 0; i < s0.length(); i++) {
				char fld = s0.charAt(i);
				String s = ErpConfig.getCodeTitle(fld);
				if (s != null)
					v.addElement(s);
			}
			return;
		}
		v.addElement("取码表值(表名,取值字段,关键字)");
		// A name may carry an argument after ':'; for example, BALANCE_CODE:ab limits the words to
		// letters a and b. With no ':' (or ':' at position 0), all letters are used.
		if (name.startsWith("BALANCE_CODE")) {
			int pos = name.indexOf(':');
			ErpApp.addBalanceCodePrintWords(v, pos <= 0 ? null : name
					.substring(pos + 1), "", 1);
		} else if (name.startsWith("CHECK_CODE")) {
			// A name ending in C uses the client check heads; any other ending uses the stock
			// heads.
			String s = name.endsWith("C") ? ErpPubl.getCheckHeadsC()
					: ErpPubl.getCheckHeadsS();
			if (s != null)
				ErpApp.addBalanceCodePrintWords(v, s, "", 0);
		} else if (name.startsWith("BALANCE_FIELD")) {
			int pos = name.indexOf(':');
			ErpApp.addBalancePrintWords(v,
					pos <= 0 ? 511
							: Integer
									.parseInt(name.substring(pos + 1)));
		} else if (name.startsWith("VOUCHER_FIELD")) {
			int pos = name.indexOf(':');
			ErpPubl.addVoucherPrintWords(v, pos <= 0 ? "" : name
					.substring(pos + 1));
		} else if (name.equals("LDG_CODE"))
			ErpApp.addBalanceCodePrintWords(v, null, "H", 0);
		else if (name.startsWith("TABLE_FIELD")) {
			int pos = name.indexOf(':');
			// TABLE_FIELD:27 adds the display names of table 27's fields. Without an argument,
			// table id 0 is used.
			ErpApp.addPrintWords(v, pos <= 0 ? 0 : Integer.parseInt(name
					.substring(pos + 1)));
		}
	}

	/**
	 * Input of the uncleared book cost ledger.
	 */
	public static final void setBookCostDetail() throws SQLException,
			DataSetException {
		// The same option that switches setupGCode supplies the first-level account; the uncleared
		// ledger opens filtered to codes under it.
		String ucode = ErpPubl.getAppOptionAsText(2202, 1);
		if (ucode == null) {
			Message.showInformationDialog("提示", "系统选项中没有定义图书成本一级科目！");
			return;
		}
		ErpSetUnCheckLdg.setUnCheckLdg(-1, 5, ucode + "*",
				"图书成本期初录入");
	}

	/**
	 * Automatic book cost check.
	 */
	public static final void bookCostCheck() {
		ErpBookCostCheck.autoBookCostCheck();
	}

	/**
	 * Cancels the book cost transfer of the given month in the goods table.
	 */
	public static final void uncheckBookCost() {
		if (!ErpDialogPanel.askYearMonth("年月"))
			return;
		// ym packs the year and month as (year-1900)*16+month, and checked holds ym*2 plus a low
		// bit. For example, ymd[0]-1900 = 100 and month 3 give ym 1603, so checked 3206 or 3207
		// matches.
		int ym = (ErpPubl.ymd[0] - 1900) * 16 + ErpPubl.ymd[1];
		ProgressBar pb = null;
		try {
			DataSet ds = ErpPubl.getSharedTblDataSet('g');
			int totalRowCount = ds.getRowCount();
			// An empty goods table leaves nothing to undo, and no message is shown.
			if (totalRowCount <= 0)
				return;
			int checkedColumnType = ds.getColumn("checked")
					.getDataType();
			pb = new ProgressBar("取消图书成本结转", totalRowCount);
			int ii = 0;
			Variant var = new Variant();
			for (ds.first(); ds.inBounds(); ds.next()) {
				ii++;
				pb.setProgressValue(ii);
				pb.setProgressText("图书：" + ds.getString("gcode"));
				ds.getVariant("checked", var);
				int checkedym = var.getAsInt();
				if (checkedym / 2 != ym)
					continue;
				// The old checked value is kept in checkedprev, then checked is reduced to its low
				// bit; for example, 3207 becomes 1.
				ds.setVariant("checkedprev", var);
				Utilities
						.setIntToVariant(checkedym & 1, var, checkedColumnType);
				ds.setVariant("checked", var);
				ds.post();
			}
			// All changed rows are saved together after the loop.
			ds.saveChanges();
		} catch (Exception exc) {
			exc.printStackTrace(Message.out);
		} finally {
			if (pb != null)
				pb.dispose();
		}
		// Shown even after a failure; the related vouchers are not deleted by this method.
		Message.showInformationDialog("提示", "取消图书成本结转后，\n用户必须手工删除编辑经费分摊和成本结转凭证！");
	}

}
