/*
 * Builds a depreciation summary table from fixed asset cards, with one row for each combination of
 * code prefixes at each grouping level, where a blank code stands for the total over that level.
 * setDeprCode reads the period from DialogPanel.dateValue and the grouping order from
 * FixedAssetsApp, resets the shared static DeprCode levels and assembles the static DeprSql. The
 * instance createDepr defines matching columns and runs DeprSql. It passes each result row to
 * addRecord(int), which recurses over levels and prefixes and calls addRecord(TableDataSet,
 * Hashtable) to add the amounts into a row found through blcHash. The static createDepr calls
 * setDeprCode first, because the later steps read DeprCode and DeprSql.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import melrarix.awt.DialogPanel;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataConfig;

public class FixedAssetsTotalDeprLL {
	boolean bPrompt = false;
	/**
	 * Number of grouping-level slots in DeprCode, code1 and code2; setDeprCode fills at most two
	 * of them.
	 */
	public static final int CHECKITEMCOUNT = 16;
	TableDataSet blcDataSet;
	TableDataSet detailDataSet;
	Hashtable blcHash;
	Hashtable detailHash;
	DataSet acodeDataSet;
	QueryDataSet m_rDepr;
	/**
	 * Values of the current result row, indexed like the dataset columns: the code columns, then
	 * cardcount at nHField, then the flddef fields up to nFields.
	 */
	Object[] deprValue;
	int nHField;
	int nFields;
	int indexACode;
	int dftBalanceDC;
	short modeVoucherRange = 0;

	/**
	 * code1 holds each level's full trimmed code from the current row; code2 holds the prefix
	 * being totalled at that level, where "" means all codes.
	 */
	String[] code1 = new String[CHECKITEMCOUNT];
	String[] code2 = new String[CHECKITEMCOUNT];
	String[] fieldName;

	String acode = "";

	/**
	 * Static and built by setDeprCode, so it is shared by every instance and must be rebuilt
	 * before createDepr runs for a new period or grouping.
	 */
	public static String DeprSql = "";
	boolean bseek = false;
	static FixedAssetsDeprCodeLL[] DeprCode;
	public static BigDecimal[] balanceTotal = new BigDecimal[24];
	private BigDecimal zeroBigDecimal = new BigDecimal(0.0d);
	private Variant variant = new Variant();

	static {
		DeprCode = new FixedAssetsDeprCodeLL[CHECKITEMCOUNT];
		for (int i = 0; i < DeprCode.length; i++)
			DeprCode[i] = new FixedAssetsDeprCodeLL();
	}

	static void setDeprCode() throws SQLException {
		String strselect = new String();
		String strwhere = new String();
		String strFilter = new String();
		String strGroupBy2 = new String();

		int[] datefromto = DialogPanel.dateValue;
		if (datefromto == null)
			return;
		// Only cards of the selected year and month whose status is 1 or 21 are summarized.
		strwhere = "(year=" + datefromto[0] + ") " + "and (month="
				+ datefromto[1] + ") ";
		strwhere += "and (status=1 or status=21)";

		// Resets every slot so levels from an earlier grouping do not survive; createDepr stops at
		// the first slot whose hCode is 0.
		for (int i = 0; i < DeprCode.length; i++) {
			DeprCode[i].hCode = 0;
			DeprCode[i].levlLen = new short[9];
			for (int j = 0; j < DeprCode[i].levlLen.length; j++)
				DeprCode[i].levlLen[j] = 0;
			DeprCode[i].filter = "";
			DeprCode[i].perLevl = false;
			DeprCode[i].bOrderBy = false;
		}

		String s = "";
		// Takes the first character of the grouping setting and the character right after its
		// first comma, so "a,b" gives s = "ab": level 0 groups by acpfl and level 1 by bcode.
		if (FixedAssetsApp.valueGroupingOrderSort != null) {
			int commaIndex = FixedAssetsApp.valueGroupingOrderSort
					.indexOf(',');
			char ch1 = FixedAssetsApp.valueGroupingOrderSort.charAt(0);
			s = s + ch1;
			if (commaIndex > 0) {
				char ch2 = FixedAssetsApp.valueGroupingOrderSort
						.charAt(commaIndex + 1);
				s += ch2;
			}
		}

		for (int i = 0; i < s.length(); i++) {
			DeprCode[i].hCode = s.charAt(i);
			DeprCode[i].perLevl = true;
			DeprCode[i].bOrderBy = true;

			// Level 'a' selects the acpfl column and any other letter selects <letter>code,
			// building for example ",acpfl,bcode"; the leading comma is removed further down.
			String strCode = ",";
			if (DeprCode[i].hCode == 'a') {
				strCode = strCode + DeprCode[i].hCode + "cpfl";
			} else {
				strCode = strCode + DeprCode[i].hCode + "code";
			}
			strselect += strCode;

			if (MainApp.isDebug)
				Message.out.println("strselect1=" + strselect);

			if (MainApp.isDebug)
				Message.out.println("FixedAssetsApp.idAcpfl="
						+ FixedAssetsApp.idAcpfl);

			// Level 'b' is filtered by FixedAssetsApp.sCorpPle and every other level by
			// FixedAssetsApp.idAcpfl, matched with LIKE after single quotes are doubled.
			String acodeFilter = "";
			if (DeprCode[i].hCode != 'b')
				acodeFilter = FixedAssetsApp.idAcpfl;
			else
				acodeFilter = FixedAssetsApp.sCorpPle;

			if (acodeFilter.length() > 0 && acodeFilter != "*") {
				String likeValue = acodeFilter.replace("'", "''");
				if (DeprCode[i].hCode == 'a')
					acodeFilter = " and (" + DeprCode[i].hCode + "cpfl"
							+ " like '" + likeValue + "')";
				else
					acodeFilter = " and (" + DeprCode[i].hCode + "code"
							+ " like '" + likeValue + "')";
				strwhere += acodeFilter;
			}

			String sql = "";
			// Only level 'b' reads its segment lengths from the distinct code lengths in the bcode
			// table; other levels get a single segment of length 2.
			if (DeprCode[i].hCode == 'b') {
				sql = " select DISTINCT " + JDBC.sqlNameLengthFunction()
						+ "(" + DeprCode[i].hCode + "code) from "
						+ DeprCode[i].hCode + "code where " + DeprCode[i].hCode
						+ "code <> ' ' order by 1";
			}

			if (MainApp.isDebug)
				Message.out.println(sql);
			Object[][] temp = null;
			if (sql == "") {
				temp = new Object[1][1];
				temp[0][0] = new BigDecimal("2");
			} else
				temp = JDBC.sqlSelect3((Connection) null, sql);
			// Turns ascending cumulative lengths into segment lengths: distinct lengths 2, 4, 6
			// give levlLen 2, 2, 2, which addRecord sums back into prefixes of 2, 4 and 6
			// characters.
			if (temp != null) {
				int len = 0;
				for (int j = 0; j < temp.length; j++) {
					short lv = (short) (((Number) temp[j][0]).shortValue() - len);
					DeprCode[i].levlLen[j] = (temp[j][0] == null) ? 0 : lv;
					len = (temp[j][0] == null) ? 0
							: ((Number) temp[j][0]).shortValue();
				}
			}
		}

		// cardcount is the JDBC.sql01Function expression on status, and the same expression
		// multiplies the amount fields below.
		String strSubselect = JDBC.sql01Function(1, "status");
		strselect += "," + strSubselect + " as cardcount";
		if (MainApp.isDebug)
			Message.out.println("strselect2=" + strselect);

		// Drops the leading comma, so ",acpfl,bcode,... as cardcount" becomes "acpfl,bcode,... as
		// cardcount".
		strselect = strselect.substring(1);

		if (MainApp.isDebug)
			Message.out.println("strselect3=" + strselect);

		String jsqx = JDBC.sqlModFunction("fldhint", 4);
		String mdsq = JDBC.sqlModFunction("fldhint", 2);

		// Lists the tblid 221 fields in fldid order; createDepr names its columns with the same
		// filter and order and reads result columns by position, so both lists must line up.
		Object o[][] = JDBC.sqlSelect3(
				(Connection) null,
				"select * from flddef where (tblid = 221) and (fldtype=-10 or fldtype=5) and "
						+ mdsq + " <> " + jsqx + " order by fldid");
		if (o.length > 0) {
			for (int i = 0; i < o.length; i++) {
				// thedepr is selected as is, while every other field is multiplied by the
				// cardcount expression.
				if (o[i][2].toString().equals("thedepr")) {
					strselect += ", fa_card." + o[i][2].toString() + " as "
							+ o[i][2].toString();
					if (MainApp.isDebug)
						Message.out.println("strselect4=" + strselect);
				} else {
					strselect += ", fa_card." + o[i][2].toString() + "*"
							+ strSubselect + " as " + o[i][2].toString();
					if (MainApp.isDebug)
						Message.out.println("strselect5=" + strselect);
				}
			}
		}

		String f_bcode = new String();
		// With a positive getKeepVouByBCodeLevl, cards are limited by bcode prefix: a limit
		// "01,02" adds "(bcode like'01%'or bcode like'02%')", and an empty limit adds a pattern
		// that matches any bcode.
		int int0 = FixedAssetsApp.getKeepVouByBCodeLevl();
		if (int0 > 0) {
			String strBCodeTjFilter = new String();
			String theBcodeFilter = new String();
			theBcodeFilter = ErpdataConfig.getCurrentConfig().curBCodeLimit;
			if (theBcodeFilter != null && theBcodeFilter.length() > 0) {
				String bcodeFilter = "(";
				String tmpArray[] = Utilities.splitString(theBcodeFilter,
						',');
				for (int i = 0; i < tmpArray.length; i++) {
					String bcodeValue = tmpArray[i].replace("'", "''");
					if (i == 0)
						bcodeFilter = bcodeFilter + "bcode like'" + bcodeValue
								+ "%'";
					else
						bcodeFilter = bcodeFilter + "or bcode like'"
								+ bcodeValue + "%'";
				}
				bcodeFilter = bcodeFilter + ")";
				strBCodeTjFilter = bcodeFilter;
			} else {
				strBCodeTjFilter = "(bcode like '%')";
			}
			strwhere += " and " + strBCodeTjFilter;
		}
		DeprSql = " select " + strselect + " from fa_card where " + strwhere;

		if (MainApp.isDebug)
			Message.out.println("deprsql=" + DeprSql);
	}

	/**
	 * At each level it first uses "" and then each cumulative prefix of code1 no longer than the
	 * code, and at depth nHField it adds the row. With one level, levlLen 2, 2 and code "0102",
	 * the row is added under "", "01" and "0102"; a code "01" stops after "01" because 4 exceeds
	 * its length.
	 */
	void addRecord(int lvl) throws DataSetException {
		if (lvl >= nHField) {
			addRecord(blcDataSet, blcHash);
			return;
		}
		int levllen1 = code1[lvl].length();
		if (!DeprCode[lvl].perLevl)
			return;
		code2[lvl] = "";
		addRecord(lvl + 1);
		int slen = 0;
		for (int i = 0; i < DeprCode[lvl].levlLen.length; i++) {
			if (DeprCode[lvl].levlLen[i] <= 0)
				break;
			slen += DeprCode[lvl].levlLen[i];
			if (slen > levllen1)
				break;
			code2[lvl] = code1[lvl].substring(0, slen);
			addRecord(lvl + 1);
		}
	}

	/**
	 * Keys the row by the code2 values joined with commas, e.g. "01,," for prefixes "01" and "" on
	 * two levels, so repeated combinations accumulate into a single dataset row.
	 */
	void addRecord(TableDataSet dataSet, Hashtable hash)
			throws DataSetException {
		String code = "";
		for (int i = 0; i < nHField; i++)
			code += code2[i] + ',';
		Object obj = hash.get(code);
		boolean bNew = obj == null;
		if (bNew) {
			dataSet.insertRow(false);
			for (int i = 0; i < nHField; i++)
				dataSet.setString(i,code2[i]);
		} else {
			// blcHash stores the internal row id, which lets a later row with the same key return
			// to it after other inserts.
			dataSet.goToInternalRow(((Long) obj).longValue());
		}
		// Null and zero values are skipped; cardcount at nHField is summed as an int and each
		// later column as BigDecimal, added only when the stored value is null or already of that
		// type.
		for (int i = nHField; i < nFields; i++) {
			if (deprValue[i] == null)
				continue;
			dataSet.getVariant(i, variant);
			if (i == nHField) {
				int cardCount = ((Number) deprValue[i]).intValue();
				if (cardCount == 0)
					continue;
				if (variant.isNull())
					dataSet.setInt(i, cardCount);
				else if (variant.getType() == Variant.INT) {
					int cardCount1 = variant.getAsInt();
					dataSet.setInt(i, cardCount1 + cardCount);
				}
				continue;
			}
			BigDecimal deprBalance = Type.toBigDecimal((Number) deprValue[i]);
			if (deprBalance.compareTo(zeroBigDecimal) == 0)
				continue;
			if (variant.isNull())
				dataSet.setBigDecimal(i, deprBalance);
			else if (variant.getType() == Variant.BIGDECIMAL) {
				BigDecimal balance1 = variant.getAsBigDecimal();
				dataSet.setBigDecimal(i, balance1.add(deprBalance));
			}
		}
		dataSet.post();
		if (bNew)
			hash.put(code, new Long(dataSet.getInternalRow()));

	}

	/**
	 * Defines the columns (codes, cardcount, then flddef fields), runs DeprSql, adds every row
	 * into blcDataSet1, and sorts by the code columns. It returns false when there is no grouping
	 * level, the dataset cannot open, or reading the rows fails.
	 */
	boolean createDepr(TableDataSet blcDataSet1) throws DataSetException {
		blcDataSet = blcDataSet1;
		if (blcDataSet1 == null)
			return false;
		String jsqx = "";
		String mdsq = "";
		String groupBY = "";
		String onBY = "";
		String sql = "";
		fieldName = new String[80];
		int[] fieldType = new int[80];
		int[] fieldLen = new int[80];
		int index = 0;
		for (int i = 0; i < DeprCode.length; i++) {
			if (DeprCode[i].hCode == 0)
				break;
			if (DeprCode[i].hCode == 'a')
				fieldName[index] = DeprCode[i].hCode + "cpfl";
			else
				fieldName[index] = DeprCode[i].hCode + "code";
			// These type codes must suit the setters in addRecord: setString for the code columns,
			// setInt for cardcount and setBigDecimal for the flddef fields.
			fieldType[index] = 16;
			fieldLen[index] = DeprCode[i].levlLen[0];
			index++;
			if (groupBY.length() == 0)
				groupBY += ',';
			groupBY += DeprCode[i].hCode + "code";
		}
		// None of the DeprCode slots holds a grouping level, so there is nothing to group by.
		if (index == 0)
			return false;
		nHField = index;
		fieldName[index] = "cardcount";
		fieldType[index] = 4;
		fieldLen[index] = 0;
		index++;

		jsqx = JDBC.sqlModFunction("fldhint", 4);
		mdsq = JDBC.sqlModFunction("fldhint", 2);
		try {
			// 查询通用表达式(生成新的列, 并计算列的值)fldhint
			Object o[][] = JDBC
					.sqlSelect3(
							(Connection) null,
							"select fldname,fldtype from flddef where (tblid = 221) and (fldtype=-10 or fldtype=5) and "
									+ mdsq + " <> " + jsqx + " order by fldid");
			if (o.length > 0) {
				for (int i = 0; i < o.length; i++) {
					fieldName[index] = o[i][0].toString();
					fieldType[index] = 10;
					fieldLen[index] = 0;
					index++;
				}
			}
		} catch (Exception se) {
			se.printStackTrace(Message.out);
		}

		nFields = index;
		addColumns(blcDataSet1, fieldName, fieldType);
		if (!blcDataSet1.open())
			return false;
		blcHash = new Hashtable();
		deprValue = new Object[nFields];

		Connection con = null;
		Statement stmt = null;
		ResultSet query = null;

		try {
			con = JDBC.getDefaultJdbcConnection();
			stmt = con.createStatement();

			query = stmt.executeQuery(DeprSql);

			// Each result row is copied into deprValue by position and its code columns are
			// trimmed into code1 before addRecord(0) spreads it over all prefix combinations.
			while (query.next()) {
				for (int j = 0; j < nFields; j++)
					deprValue[j] = query.getObject(j + 1);
				for (int i = 0; i < nHField; i++)
					code1[i] = ((String) deprValue[i]).trim();
				addRecord(0);
			}
		} catch (Exception ex2) {
			ex2.printStackTrace(Message.out);
			return false;
		} finally {
			try {
				query.close();
				stmt.close();
			} catch (Exception exception1) {
			}
		}

		// Sorts on the code columns only, so rows follow code order rather than insertion order.
		String columnNames[] = new String[nHField];
		System.arraycopy(fieldName, 0, columnNames, 0, nHField);

		SortDescriptor sortDescriptor = new SortDescriptor((String) null,
				columnNames, (boolean[]) null, true, false, null);
		blcDataSet1.setSort(sortDescriptor);

		return true;
	}

	/**
	 * 为 dataSet 添加 fields 字段名称为 fieldName, 字段类型为 fieldType
	 * 
	 */
	public static void addColumns(TableDataSet dataSet, String fieldName[],
			int fieldType[]) {
		// Stops at the first null name, so the caller's oversized arrays add only their filled
		// entries; a failing addColumn is printed and the loop goes on.
		if (dataSet == null || fieldName == null || fieldType == null)
			return;

		if (fieldName.length != fieldType.length)
			return;

		for (int i = 0; i < fieldName.length; i++) {
			if (fieldName[i] == null)
				break;
			try {
				if (MainApp.isDebug)
					Message.out.println("colname=" + fieldName[i]);

				dataSet.addColumn(fieldName[i], fieldType[i]);
			} catch (Exception e) {
				Message.out.println(e);
			}
		}
	}

	/**
	 * Returns the filled table, or null after closing the dataset when createDepr fails.
	 */
	public static TableDataSet createDepr() throws SQLException,
			DataSetException {
		FixedAssetsTotalDeprLL totalDepr = new FixedAssetsTotalDeprLL();
		setDeprCode();
		totalDepr.bPrompt = true;
		TableDataSet blcDataSet = new TableDataSet();
		boolean bStatus = totalDepr.createDepr(blcDataSet);
		if (!bStatus && blcDataSet.isOpen())
			blcDataSet.close();
		return bStatus ? blcDataSet : null;
	}
}
