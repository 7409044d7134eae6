/*
 * Automatic bank reconciliation: unmatched statement rows in banksheet are paired with unmatched
 * ledger entries in ivoucher for one account, year and month, and both sides are stamped with a
 * month flag. The static ckeckBnk builds an instance, and the constructor fixes the flags, the
 * shared where clause and the flush policy. check then reads the start month and runs pass 1
 * (direction, amount and code), pass 2 (direction and amount, one-to-one only) and, optionally,
 * pass 3 (rows without a code). Each pass calls init, loads both sides into sorted data sets,
 * walks the statement rows with locate, queues matches through saveChanges and ends with
 * _saveChanges. The static unckeckBnk clears the flags written for the current month.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;

// 银行对帐服务类
public class ErpBnkCheck {
	int year; // 本次对帐年份。

	int month; // 本次对帐月份。

	int bMonth = 1; // 开始对帐月份（启用银行对帐的月份）。

	/**
	 * Packs year and month as (year-1900)*16+month, and the month always fits in the low 4 bits.
	 * For example, a year 100 after 1900 with month 5 gives 1605.
	 */
	int autoCheckedWord; // 自动对帐标记位。

	int manualCheckedWord; // 手工对帐标记位。

	boolean unManualCheck = false; // 取消手工对帐。

	/**
	 * Built once in the constructor and appended to every query. Each code goes through sqlText,
	 * and bcode is a prefix match, so acode "01" with bcode "1002" gives "(acode='01') and (bcode
	 * like '1002%')".
	 */
	String where; // 公共查询条件。格式："[acode=地区代码] and [bcode=银行代码] and
				  // [fcode = 外币代码]"

	String fldname; // 金额字段名称。

	ProgressBar bar; // 进度条。

	QueryDataSet ldgDataSet; // 银行帐数据集。

	QueryDataSet sheetDataSet; // 对帐单数据集。

	/**
	 * Rebuilt by each pass with only the columns that pass compares, so its shape differs between
	 * passes.
	 */
	DataRow ldgDataRow; // 用于定位银行帐的数据行。

	// 以下变量用于优化性能：
	String ldgIdWhere = null; // 准备刷新的会计分录ID列表。

	String sheetIdWhere = null; // 准备刷新的对帐单ID列表。

	/**
	 * Shared by every query and batch update of an instance. cleanUp closes it, so an instance can
	 * run check only once.
	 */
	Statement stmt; // SQL语句对象。

	/**
	 * Scratch holder reused by every getVariant call; each read overwrites it, so a value must be
	 * used before the next read.
	 */
	private Variant variant = new Variant(); // 临时变量。

	String idName; // 分录ID名称，null表示无ID name。

	private boolean bCheckLoginId; // 是否保留刷新操作员编号。

	private boolean bCheckByTotal; // 是否按总帐记录对帐。

	/**
	 * Flush threshold for the pending OR lists. A value of 0 makes every saveChanges call flush at
	 * once.
	 */
	private int sqlSaveLength = 900; // 每条SQL语句的ID列表最大长度。

	/**
	 * Next bankid to write. It is raised by one after each ledger flush, so with immediate
	 * flushing each matched pair gets its own number.
	 */
	private int maxBnkId = 0; // 当前内部对帐编号。

	/**
	 * 构造银行对帐服务类。
	 * @param yearArg int 本次对帐年份。
	 * @param monthArg int 本次对帐月份。
	 * @param acode java.lang.String 地区代码。
	 * @param bcode java.lang.String 银行代码。可以为null，表示不需要限制银行代码。
	 * @param fcode java.lang.String 外币代码。可以为null，表示不使用外币对帐。
	 */
	public ErpBnkCheck(int yearArg, int monthArg, String acode, String bcode,
			String fcode) {

		// 年份、月份、是否启用外币对帐、分录数据集中的ID字段名称。
		year = yearArg;
		month = monthArg;
		// Bit 8 of nBnkOption switches to matching grouped voucher totals. Those rows have no
		// single entry id, so idName is cleared and a composite key is used.
		bCheckByTotal = ((ErpPubl.nBnkOption & 8) != 0);
		idName = bCheckByTotal || JDBC.currentDatabaseType == 4
				|| JDBC.currentDatabaseType == 6 ? null : "id";

		// 每条SQL语句的最大长度(如果按总帐对帐，其主键是多字段)。
		if (bCheckByTotal)
			sqlSaveLength = 800;

		// 金额字段。
		fldname = fcode == null ? "rmb" : "fcy";

		// 自动对帐和手工对帐的标志值。
		autoCheckedWord = (yearArg - 1900) * 16 + monthArg;
		// Adds bit 14 (16384), so the manual flag stays distinct from any automatic flag while
		// year-1900 is below 1024. For example, 1605 becomes 17989.
		manualCheckedWord = autoCheckedWord + (1 << 14);

		// 公共查询条件。
		where = "(acode='" + sqlText(acode) + "')";
		if (bcode != null)
			where += " and (bcode like '" + sqlText(bcode) + "%')";
		if (fcode != null)
			where += " and (fcode = '" + sqlText(fcode) + "')";

		// 获得当前最大内部对帐编号。
		if ((ErpConfig.getBnkCheckOption() & 4) != 0) {
			bCheckLoginId = true;
			// With a limit of 0, every pending list is longer than the limit, so saveChanges
			// writes each match with its own bankid.
			sqlSaveLength = 0; // 每条记录都立即更新对帐标志位和对帐编号(bankid)。

			// One above the highest bankid already stored, so new numbers never reuse an existing
			// one.
			maxBnkId = getMaxBnkId(yearArg, acode, bcode, fcode) + 1;
		}

		// 最后打开SQL语句接口。
		try {
			stmt = JDBC.getDefaultJdbcConnection().createStatement();
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
	}

	//----一些辅助函数----

	// 把文本转换为SQL字符串常量的内容（单引号加倍）。
	private static String sqlText(String s) {
		// Doubles each single quote so the text can sit inside a quoted SQL literal, for example
		// O'K becomes O''K. null is passed through unchanged.
		if (s == null)
			return null;
		StringBuffer buf = new StringBuffer(s.length() + 4);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'')
				buf.append('\'');
			buf.append(c);
		}
		return buf.toString();
	}

	// 获得对帐起始月份。
	void setBnkBeginMonth() {

		// 构造SQL查询语句。
		String SQL = "select vmonth from banksheet where year=" + year
				+ " and month=0 and dc=0";
		// The setup row is the one with month=0 and dc=0, and its vmonth holds the start month. If
		// no row or a null value is found, bMonth stays at its default of 1.
		SQL += " and " + where;

		// 执行SQL查询语句。
		ResultSet rs = null;
		try {
			Object value = null;
			rs = stmt.executeQuery(SQL);
			if (rs.next())
				value = rs.getObject(1);
			if (value != null) {
				bMonth = ((Number) value).intValue();
			}
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		} finally {
			// If executeQuery failed, rs is still null, and the close error is swallowed here
			// along with any other close failure.
			try {
				rs.close();
			} catch (Exception ex) {
			}
		}
	}

	// 保存更改。
	void saveChanges() throws SQLException, DataSetException {

		// 已自动对帐的对帐单ID保存在变量sheetIdWhere中。当ID列表字符串长度超过
		// 一定长度时便进行一次批量更新。
		sheetDataSet.getVariant("id", variant);
		// Queues the current statement row. The caller must have the statement and ledger cursors
		// on the matched pair before calling.
		if (sheetIdWhere == null)
			sheetIdWhere = "id=" + variant;
		else
			sheetIdWhere += " or id=" + variant;
		// The strings grow by one "or id=..." term per match, so a long batch is split into
		// several updates of about sqlSaveLength characters each.
		if (sheetIdWhere.length() > sqlSaveLength) {

			// 批量更新对帐单信息。
			String SQL = "update banksheet set vmonth=" + autoCheckedWord;
			if (bCheckLoginId) // 更新刷新操作员编号。
				SQL += ",bankid=" + maxBnkId;
			SQL += " where " + sheetIdWhere;
			stmt.executeUpdate(SQL);

			// 对帐单ID列表清空。
			sheetIdWhere = null;
		}

		// 已对帐的当前银行帐信息。
		String snow;
		// When an entry id column exists, a single equality identifies the entry.
		if (idName != null) { // 优先使用ID值。

			ldgDataSet.getVariant(idName, variant);
			// A variant of type 16 is quoted with its quotes doubled, and every other type is
			// written bare.
			if (variant.getType() != 16)
				snow = idName + "=" + variant;
			else
				snow = idName + "='" + sqlText(variant.toString()) + "'";
		} else { // 自己组合条件：

			// Without an id, the entry is identified by year, month, voucher type and number, plus
			// either direction and code (grouped totals) or the line number ino.
			ldgDataSet.getVariant("year", variant);
			snow = "(year=" + variant.getAsInt();

			ldgDataSet.getVariant("month", variant);
			snow += " and month=" + variant.getAsInt();

			ldgDataSet.getVariant("vtype", variant);
			snow += " and vtype=" + variant.getAsInt();

			ldgDataSet.getVariant("vno", variant);
			snow += " and vno=" + variant.getAsInt();

			if (bCheckByTotal) { // 按总帐记录对帐的情况：

				ldgDataSet.getVariant("vdc", variant);
				snow += " and vdc=" + variant.getAsInt();

				ldgDataSet.getVariant("qcode", variant);
				if (variant.isNull())
					snow += " and (qcode is null)";
				else
					snow += " and qcode='" + sqlText(variant.getString()) + "'";

			} else { // 按明细帐记录对帐的情况：

				ldgDataSet.getVariant("ino", variant);
				snow += " and ino=" + variant.getAsInt();
			}
			snow += ")";
		}

		// 已自动对帐的当前银行帐ID保存在变量ldgIdWhere中。当ID列表字符串长度超过
		// 一定长度时便进行一次批量更新。
		if (ldgIdWhere == null)
			ldgIdWhere = snow;
		else
			ldgIdWhere += " or " + snow;
		// The ledger list flushes on its own length check, so the two tables may be written at
		// different moments within a pass.
		if (ldgIdWhere.length() > sqlSaveLength) {

			// 批量更新银行帐会计分录信息。
			String SQL = "update ivoucher set bankmonth=" + autoCheckedWord;
			if (bCheckLoginId) { // 更新刷新操作员编号。
				SQL += ",bankid=" + maxBnkId;
				maxBnkId++;
			}
			SQL += " where (" + ldgIdWhere + ")";
			// A grouped key has no account columns, so the shared where clause keeps the update on
			// this account's entries only.
			if (bCheckByTotal)
				SQL += " and " + where;
			stmt.executeUpdate(SQL);

			// 会计分录ID列表清空。
			ldgIdWhere = null;
		}
	}

	// 保存更改。
	void _saveChanges() throws SQLException {

		// 如果对帐单有对帐的需要，快速批量更新一次。
		if (sheetIdWhere != null) {

			// 批量更新对帐单信息。
			String SQL = "update banksheet set vmonth="
					+ autoCheckedWord + " where " + sheetIdWhere;
			stmt.executeUpdate(SQL);

			// 对帐单ID列表清空。
			sheetIdWhere = null;
		}

		// 如果银行帐会计分录有对帐的需要，快速批量更新一次。
		if (ldgIdWhere != null) {

			// 批量更新银行帐会计分录信息。
			String SQL = "update ivoucher set bankmonth="
					+ autoCheckedWord + " where (" + ldgIdWhere + ")";
			if (bCheckByTotal)
				SQL += " and " + where;
			stmt.executeUpdate(SQL);

			// 会计分录ID列表清空。
			ldgIdWhere = null;
		}
	}

	// 初始化。
	void init() throws DataSetException {

		// 进度条。
		if (bar == null)
			bar = new ProgressBar("银行对帐", 0);
		else
			bar.setProgressMaxValue(0);

		// 删除老的数据集，重建新的。
		if (sheetDataSet == null) {
			// Both data sets sort by direction, amount, code and date in the same order. Walking
			// the statement rows in order while the ledger search continues forward therefore
			// pairs records in matching sequence.
			sheetDataSet = new QueryDataSet();
			sheetDataSet
					.setSort(new SortDescriptor(null,
							new String[] { "dc", fldname, "qcode", "bkdate" },
							new boolean[] { true, false, false, false }, true, false, null));
			// Not resolvable, so the data sets are only read here, and all writes go through stmt
			// as direct SQL updates.
			sheetDataSet.setResolvable(false);
		} else if (sheetDataSet.isOpen())
			sheetDataSet.close();
		if (ldgDataSet == null) {
			ldgDataSet = new QueryDataSet();
			ldgDataSet
					.setSort(new SortDescriptor(null,
							new String[] { "vdc", fldname, "qcode", "vdate" },
							new boolean[] { true, false, false, false }, true, false, null));
			ldgDataSet.setResolvable(false);
		} else if (ldgDataSet.isOpen())
			ldgDataSet.close();
	}

	//----自动对帐主模块----

	/**
	 * 执行银行对帐。
	 */
	void check() {

		// 执行自动对帐：
		try {

			// 设置本帐套对帐开始月份。如果没启用就无法进行对帐。
			setBnkBeginMonth();
			// Nothing is matched for months before the start month; the user gets a message
			// instead.
			if (month >= bMonth) {

				// 获得对帐条件。
				int option = ErpConfig.getBnkCheckOption();

				// 是否使用非凭单控制会计分录。
				String m = (option & 0x10) != 0 ? ""
						: " and (kept is not null) and (kept<>0) ";

				// 分别执行第1种和第2种对帐。
				bnkCheck1(m);
				// Each pass selects only rows whose vmonth or bankmonth is null or 0. Rows stamped
				// by an earlier pass are therefore excluded from later passes, so the order of the
				// passes decides which rule wins.
				bnkCheck2(m);

				// 是否执行币值相等的对帐。
				if ((option & 2) != 0)
					bnkCheck3(m);
			} else {
				Message.showInformationDialog("自动对帐",
						"本帐套启用对帐月份为" + bMonth + "月份，\n" + "您只能从" + bMonth
								+ "月份开始对帐！");
			}
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		} finally {

			// 不管是否成功，都要进行清理工作。
			try {
				// Runs even after a failure, closing the data sets, the statement and the progress
				// bar.
				cleanUp();
			} catch (Exception ex) {
			}
		}
	}

	//----实际自动对帐的各个模块----

	// 第1种对帐：相同的地区代码+相同的银行代码+相同的币值+相同的币型+相同的金额+相同的部门代码
	//（不能是空）+相同的部门内容。

	// 参数addWhere 是否使用非凭单控制会计分录。
	void bnkCheck1(String addWhere) throws DataSetException, SQLException {

		// 初始化。
		init();
		bar.setProgressText("打开对帐单......");

		// 打开要对帐的银行对帐单数据集。
		String SQL = "select id,dc,qcode,bkdate," + fldname
				+ " from banksheet where (qcode is not null) and"
				+ " ((vmonth is null) or (vmonth=0)) and (dc<>0)"
				+ " and (year=" + year + ") and ((month=0) or "
				+ "(month>=" + bMonth + " and month<=" + month + "))";
		SQL += "and " + where;
		if (JDBC.currentDatabaseType != 4) // 排除空字符串代码。
			SQL += " and (qcode<>'')";
		sheetDataSet.setQuery(new QueryDescriptor(ErpPubl.database, SQL, null,
				true, false));
		sheetDataSet.open();
		int rowCount = sheetDataSet.getRowCount();
		// Returning early is harmless because nothing is queued yet in this pass.
		if (rowCount <= 0)
			return;

		// 打开要对帐的会计分录数据集。
		bar.setProgressText("打开银行帐......");
		if (idName == null) {

			if (bCheckByTotal) {
				SQL = "select vdc,qcode,vdate,year,month,vtype,vno,sum(ivoucher."
						+ fldname
						+ ") as "
						+ fldname
						+ " from ivoucher where (qcode is not null) and ((bankmonth is null) or (bankmonth=0)) "
						+ addWhere
						+ " and (year="
						+ year
						+ ") and ((month=0) or (month>="
						+ bMonth
						+ " and month<=" + month + "))";
			} else {
				SQL = "select vdc,qcode,vdate,year,month,vtype,vno,ino,"
						+ fldname
						+ " from ivoucher where (qcode is not null) and ((bankmonth is null) or (bankmonth=0)) "
						+ addWhere
						+ " and (year="
						+ year
						+ ") and ((month=0) or (month>="
						+ bMonth
						+ " and month<=" + month + "))";
			}
		} else {
			SQL = "select "
					+ idName
					+ ",vdc,qcode,vdate,year,month,vtype,vno,"
					+ fldname
					+ " from ivoucher where (qcode is not null) and ((bankmonth is null) or (bankmonth=0)) "
					+ addWhere + " and (year=" + year
					+ ") and ((month=0) or (month>=" + bMonth + " and month<="
					+ month + "))";
		}
		SQL += "and " + where;
		if (JDBC.currentDatabaseType != 4) // 排除空字符串代码。
			SQL += " and (qcode<>'')";
		// Grouping sums the amounts per voucher, direction, code and date, so one statement line
		// can match several entries that add up to its amount.
		if (bCheckByTotal) { // 如果按总帐对帐就要分组。
			SQL += " group by vdc,qcode,vdate,year,month,vtype,vno";
		}
		ldgDataSet.setQuery(new QueryDescriptor(ErpPubl.database, SQL, null,
				true, false));
		ldgDataSet.open();
		if (ldgDataSet.getRowCount() <= 0)
			return;

		// 打开用于银行帐定位的dataRow，包含3个字段。
		ldgDataRow = new DataRow(ldgDataSet, new String[] { "vdc", fldname,
				"qcode" });

		// 设置进度信息。
		bar.setProgressMaxValue(rowCount);
		bar.setProgressText("正在对帐......");

		// 依次处理对帐单中的每条记录。
		int progress = 0;
		boolean isFirst = true;
		for (sheetDataSet.first(); sheetDataSet.inBounds(); sheetDataSet.next()) {

			// 进度条开始显示。
			bar.setProgressValue(++progress);

			// 对帐单指定字段值。
			sheetDataSet.getVariant("dc", variant);
			ldgDataRow.setVariant("vdc", variant);
			ldgDataRow.setBigDecimal(fldname, sheetDataSet
					.getBigDecimal(fldname));
			ldgDataRow.setString("qcode", sheetDataSet.getString("qcode"));

			// 定位银行帐数据集（首次从头查找，之后查找下一条）。
			if (ldgDataSet
					.locate(ldgDataRow, isFirst ? 32 : 2)) {

				// 保存更改到数据库。内部进行优化。
				isFirst = false;
				saveChanges();

				// 已经定位到最后一条记录。
				if (ldgDataSet.atLast())
					break;
			}
		}

		// 把多余的内容写回到数据库。
		_saveChanges();
		bar.setProgressValue(rowCount);
	}

	// 第2种对帐：相同的地区代码+相同的银行代码+相同的币值+相同的币型+相同的金额。
	// 参数addWhere 是否使用非凭单控制会计分录。
	void bnkCheck2(String addWhere) throws DataSetException, SQLException {

		// 初始化。
		init();
		bar.setProgressText("打开对帐单......");

		// 打开要对帐的银行对帐单数据集。
		String SQL = "select id,dc,qcode,bkdate," + fldname
				+ " from banksheet where ((vmonth is null) or (vmonth=0)) and (dc<>0)"
				+ " and (year=" + year + ") and ((month=0) or "
				+ "(month>=" + bMonth + " and month<=" + month + "))";
		SQL += "and " + where;
		sheetDataSet.setQuery(new QueryDescriptor(ErpPubl.database, SQL, null,
				true, false));
		sheetDataSet.open();
		int rowCount = sheetDataSet.getRowCount();
		if (rowCount <= 0)
			return;

		// 打开要对帐的会计分录数据集。
		bar.setProgressText("打开银行帐......");
		if (idName == null) {

			if (bCheckByTotal) {
				SQL = "select vdc,qcode,vdate,year,month,vtype,vno,sum(ivoucher."
						+ fldname
						+ ") as "
						+ fldname
						+ " from ivoucher where ((bankmonth is null) or (bankmonth=0)) "
						+ addWhere
						+ " and (year="
						+ year
						+ ") and ((month=0) or (month>="
						+ bMonth
						+ " and month<=" + month + "))";
			} else {
				SQL = "select vdc,qcode,vdate,year,month,vtype,vno,ino,"
						+ fldname
						+ " from ivoucher where ((bankmonth is null) or (bankmonth=0)) "
						+ addWhere
						+ " and (year="
						+ year
						+ ") and ((month=0) or (month>="
						+ bMonth
						+ " and month<=" + month + "))";
			}
		} else {
			SQL = "select "
					+ idName
					+ ",vdc,qcode,vdate,year,month,vtype,vno,"
					+ fldname
					+ " from ivoucher where ((bankmonth is null) or (bankmonth=0)) "
					+ addWhere + " and (year=" + year
					+ ") and ((month=0) or (month>=" + bMonth + " and month<="
					+ month + "))";
		}
		SQL += "and " + where;
		if (bCheckByTotal) { // 如果按总帐对帐就要分组。
			SQL += " group by vdc,qcode,vdate,year,month,vtype,vno";
		}
		ldgDataSet.setQuery(new QueryDescriptor(ErpPubl.database, SQL, null,
				true, false));
		ldgDataSet.open();
		if (ldgDataSet.getRowCount() <= 0)
			return;

		// 预先打开两个用于定位的dataRow，各包含2个字段。
		ldgDataRow = new DataRow(ldgDataSet, new String[] { "vdc", fldname });
		DataRow sheetDataRow = new DataRow(sheetDataSet, new String[] { "dc",
				fldname });

		// 设置进度信息。
		bar.setProgressMaxValue(rowCount);
		bar.setProgressText("正在对帐......");

		// 依次处理对帐单中的每条记录。
		int progress = 0;
		boolean isFirst = true;
		for (sheetDataSet.first(); sheetDataSet.inBounds(); sheetDataSet.next()) {

			// 进度条开始显示。
			bar.setProgressValue(++progress);

			// 对帐单指定字段值。
			sheetDataSet.getVariant("dc", variant);
			ldgDataRow.setVariant("vdc", variant);
			ldgDataRow.setBigDecimal(fldname, sheetDataSet
					.getBigDecimal(fldname));

			// 查找相同的地区代码+相同的银行代码+相同的币值+相同的币型+相同的金额。
			ldgDataSet.getRow();
			if (ldgDataSet
					.locate(ldgDataRow, isFirst ? 32 : 2)) {
				isFirst = false;

				// 查找银行帐中是否还有其他相同金额的分录。
				boolean findLdg = false;
				// Any further ledger row with the same direction and amount makes the pair
				// ambiguous.
				while (ldgDataSet.locate(ldgDataRow, 130))
					findLdg = true;

				// 查找对帐单中是否还有其他相同金额的记录。
				boolean found = false;
				sheetDataSet.getVariant("dc", variant);
				sheetDataRow.setVariant("dc", variant);
				sheetDataRow.setBigDecimal(fldname, sheetDataSet
						.getBigDecimal(fldname));
				while (sheetDataSet.locate(sheetDataRow, 2))
					found = true;

				// (银行分录有2条以上或者对帐单有2条以上)等情况无法进行自动对帐。
				boolean match = false;
				// A pair is saved only when neither side has a duplicate. Codes are then compared
				// with null treated as "", and option bit 1 also accepts a pair where one side has
				// an empty code.
				if (!found && !findLdg) { // 一对一的对帐情况：

					// 获得对帐单的银行代码。
					String qcode1 = sheetDataSet.getString("qcode");
					if (qcode1 == null)
						qcode1 = "";

					// 获得银行帐的银行代码。
					String qcode2 = ldgDataSet.getString("qcode");
					if (qcode2 == null)
						qcode2 = "";

					// 判断银行代码是否相等。如果相等就是匹配的一条。
					if (qcode2.equals(qcode1)) {
						match = true;
					} else if ((ErpConfig.getBnkCheckOption() & 1) != 0) {

						// 如果选择了：一方有代码，另一方没有代码，则认为相等。
						if (qcode2.equals("") || qcode1.equals(""))
							match = true;
					}
				}

				// 两条记录匹配就可以马上保存了。
				if (match) {
					saveChanges();
					if (ldgDataSet.atLast())
						break;
				}
			}
		}

		// 把多余的内容写回到数据库。
		_saveChanges();
		bar.setProgressValue(rowCount);
	}

	// 第3种对帐：相同的地区代码+相同的银行代码+相同的币值。
	// 参数addWhere 是否使用非凭单控制会计分录。
	void bnkCheck3(String addWhere) throws DataSetException, SQLException {

		// 初始化。
		init();
		bar.setProgressText("打开对帐单......");

		// 打开要对帐的银行对帐单数据集。
		String SQL = "select id,dc,qcode,bkdate," + fldname
				+ " from banksheet where ((qcode is null) or (qcode=''))"
				+ " and ((vmonth is null) or (vmonth=0)) and (dc<>0)"
				+ " and (year=" + year + ") and ((month=0) or "
				+ "(month>=" + bMonth + " and month<=" + month + "))";
		SQL += "and " + where;
		sheetDataSet.setQuery(new QueryDescriptor(ErpPubl.database, SQL, null,
				true, false));
		sheetDataSet.open();
		int rowCount = sheetDataSet.getRowCount();
		if (rowCount <= 0)
			return;

		// 打开要对帐的会计分录数据集。
		bar.setProgressText("打开银行帐......");
		if (idName == null) {

			if (bCheckByTotal) {
				SQL = "select vdc,qcode,vdate,year,month,vtype,vno,sum(ivoucher."
						+ fldname
						+ ") as "
						+ fldname
						+ " from ivoucher where ((qcode is null) or (qcode='')) and ((bankmonth is null) or (bankmonth=0)) "
						+ addWhere
						+ " and (year="
						+ year
						+ ") and ((month=0) or (month>="
						+ bMonth
						+ " and month<=" + month + "))";
			} else {
				SQL = "select vdc,qcode,vdate,year,month,vtype,vno,ino,"
						+ fldname
						+ " from ivoucher where ((qcode is null) or (qcode='')) and ((bankmonth is null) or (bankmonth=0)) "
						+ addWhere
						+ " and (year="
						+ year
						+ ") and ((month=0) or (month>="
						+ bMonth
						+ " and month<=" + month + "))";
			}
		} else {
			SQL = "select "
					+ idName
					+ ",vdc,qcode,vdate,year,month,vtype,vno,"
					+ fldname
					+ " from ivoucher where ((qcode is null) or (qcode='')) and ((bankmonth is null) or (bankmonth=0)) "
					+ addWhere + " and (year=" + year
					+ ") and ((month=0) or (month>=" + bMonth + " and month<="
					+ month + "))";
		}
		SQL += "and " + where;

		// 按总帐对帐时要分组求和。
		if (bCheckByTotal) {
			SQL += " group by vdc,qcode,vdate,year,month,vtype,vno";
		}
		ldgDataSet.setQuery(new QueryDescriptor(ErpPubl.database, SQL, null,
				true, false));
		ldgDataSet.open();
		if (ldgDataSet.getRowCount() <= 0)
			return;

		// 打开用于银行帐定位的dataRow，包含2个字段。
		ldgDataRow = new DataRow(ldgDataSet, new String[] { "vdc", fldname });

		// 设置进度信息。
		bar.setProgressMaxValue(rowCount);
		bar.setProgressText("正在对帐......");

		// 依次处理对帐单中的每条记录。
		int progress = 0;
		boolean isFirst = true;
		for (sheetDataSet.first(); sheetDataSet.inBounds(); sheetDataSet.next()) {

			// 进度条开始显示。
			bar.setProgressValue(++progress);

			// 对帐单指定字段值。
			sheetDataSet.getVariant("dc", variant);
			ldgDataRow.setVariant("vdc", variant);
			ldgDataRow.setBigDecimal(fldname, sheetDataSet
					.getBigDecimal(fldname));

			// 定位银行帐数据集（首次从头查找，之后查找下一条）。
			if (ldgDataSet
					.locate(ldgDataRow, isFirst ? 32 : 2)) {

				// 保存更改到数据库。内部进行优化。
				isFirst = false;
				saveChanges();

				// 已经定位到最后一条记录。
				if (ldgDataSet.atLast())
					break;
			}
		}
		// 把多余的内容写回到数据库。
		_saveChanges();
		bar.setProgressValue(rowCount);
	}

	// 清理现场。
	void cleanUp() throws DataSetException, SQLException {
		if (ldgDataSet != null && ldgDataSet.isOpen())
			ldgDataSet.close();
		if (sheetDataSet != null && sheetDataSet.isOpen())
			sheetDataSet.close();
		if (stmt != null)
			stmt.close();
		if (bar != null)
			bar.dispose();
	}

	//----手工对帐取消对帐功能----

	// 静态方法，取消银行帐期和对帐期的对帐标志帐：
	public static void unckeckBnk() {

		// 请操作者选择新版或以前版本、按一级会计科目还是按二级会计科目取消对帐。
		int levl = ErpConfig.getBnkCheckByBCodeLevl();
		if (!ErpBnkDialogPanel.askBnkCheck(levl <= 0 ? 3 : 7, false,
				3, false,
				2, "取消银行对帐"))
			return;

		// 取消对帐的标志位。
		int authoUnCheckedWord = (ErpPubl.ymd[0] - 1900) * 16 + ErpPubl.ymd[1];
		int manualUnCheckedWord = authoUnCheckedWord + (1 << 14);

		// 公共查询条件。
		String where = null;
		String bcode = levl <= 0 ? null : ErpPubl.bnkBCode;
		String fcode = (ErpPubl.bnkACodeProperty & 0x1000) == 0 ? null
				: ErpPubl.bnkFCode;
		where = "(acode='" + sqlText(ErpPubl.bnkACode) + "')";
		if (bcode != null)
			where += " and (bcode like '" + sqlText(bcode) + "%')";
		if (fcode != null)
			where += " and (fcode = '" + sqlText(fcode) + "')";

		// 同时是否清除手工帐和刷新操作员信息。
		boolean unManualCheck = (ErpPubl.nBnkOption & 0x02) != 0;
		boolean bCheckLoginId = (ErpConfig.getBnkCheckOption() & 4) != 0;

		// 进度条。
		ProgressBar bar = new ProgressBar("取消银行对帐");
		try {

			// 更新银行帐期对帐标志位。
			bar.setProgressText("取消对帐单标记......");
			String SQL = "update banksheet set vmonth=null";
			if (bCheckLoginId)
				SQL += ",bankid=null";
			// The dc<>0 condition keeps the setup row, whose vmonth holds the start month, from
			// being cleared.
			SQL += " where dc<>0 and " + where;
			if (unManualCheck)
				SQL += " and ((vmonth=" + authoUnCheckedWord + ") or (vmonth="
						+ manualUnCheckedWord + "))";
			else
				SQL += " and (vmonth=" + authoUnCheckedWord + ')';
			// Uses JDBC.executeSqlUpdate rather than an instance statement, because no instance is
			// built here.
			JDBC.executeSqlUpdate(SQL);

			// 更新对帐期会计分录对帐标志位。
			bar.setProgressText("取消银行帐标记......");
			SQL = "update ivoucher set bankmonth = null";
			if (bCheckLoginId)
				SQL += ",bankid=null";
			SQL += " where " + where;
			if (unManualCheck) {
				SQL += " and ((bankmonth=" + authoUnCheckedWord + ") or (bankmonth="
						+ manualUnCheckedWord + "))";
			} else
				SQL += " and (bankmonth=" + authoUnCheckedWord + ')';
			JDBC.executeSqlUpdate(SQL);
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		} finally {
			bar.dispose();
		}
	}

	// 静态方法，执行自动银行对帐。
	public static void ckeckBnk() {

		// 请操作者选择新版或以前版本、按一级会计科目还是按二级会计科目对帐。
		int levl = ErpConfig.getBnkCheckByBCodeLevl();
		if (!ErpBnkDialogPanel.askBnkCheck(levl <= 0 ? 3 : 7, false,
				3, false,
				8, "银行对帐"))
			return;

		// 公共查询条件。
		String bcode = levl <= 0 ? null : ErpPubl.bnkBCode;
		String fcode = (ErpPubl.bnkACodeProperty & 0x1000) == 0 ? null
				: ErpPubl.bnkFCode;

		// 对帐操作类。
		ErpBnkCheck bnkCheck = new ErpBnkCheck(ErpPubl.ymd[0], ErpPubl.ymd[1],
				ErpPubl.bnkACode, bcode, fcode);

		// 自动对帐开始。
		bnkCheck.check();
	}

	//----最大对帐编号计算----

	/**
	 * 得到最大内部对帐编号。
	 * @param year int 年份。
	 * @param acode java.lang.String 地区代码（可以是null）。
	 * @param bcode java.lang.String 银行代码（可以是null）。
	 * @param fcode java.lang.String 外币代码（可以是null）。
	 * @return int 最大内部对帐编号。
	 */
	public static int getMaxBnkId(int year, String acode, String bcode,
			String fcode) {
		// Takes the larger of the two table maxima, or 0 if both are null or a query fails. For
		// example, 7 in banksheet and 9 in ivoucher return 9.
		int ret = 0;
		try {

			// 查看对帐单中的最大内部对帐编号。
			String SQL = "select max(bankid) from banksheet where year=" + year
					+ " and acode='" + sqlText(acode) + "'";
			if (bcode != null)
				SQL += " and (bcode like '" + sqlText(bcode) + "%')";
			if (fcode != null)
				SQL += "and (fcode='" + sqlText(fcode) + "')";
			Object ob = JDBC.sqlSelect1(SQL);
			if (ob != null)
				ret = ((Number) ob).intValue();

			// 查看会计分录中的最大内部对帐编号。
			SQL = "select max(bankid) from ivoucher where year=" + year
					+ " and acode='" + sqlText(acode) + "'";
			if (bcode != null)
				SQL += " and (bcode like '" + sqlText(bcode) + "%')";
			if (fcode != null)
				SQL += "and (fcode='" + sqlText(fcode) + "')";
			ob = JDBC.sqlSelect1(SQL);

			// 两者取最大值。
			int maxBnkId2 = ob != null ? ((Number) ob).intValue() : 0;
			if (maxBnkId2 > ret)
				ret = maxBnkId2;
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
		return ret;
	}
}
