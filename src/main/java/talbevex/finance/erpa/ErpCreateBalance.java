/*
 * Builds a grouped account balance table in a TableDataSet from the stored balance table and, for
 * months after the last settled month, from summed voucher lines, then shows it in a grid or sends
 * it to a print layout. setBalanceCode first fills the static balanceCode list from the user's
 * code order and filters. createBalance reads that list to build two SQL queries, runs them, and
 * passes each result row to the recursive addRecord, which expands code levels and merges rows
 * into a balance set and a leaf-only detail set through key-string indexes. It then drops rows
 * that fail the having mask, fills the static total arrays from the detail set and sorts by the
 * key columns. The grid and print code read those static totals afterwards, so they hold the
 * figures of the most recent run.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Hashtable;

import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.DataSetCodeNameMap;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * Instance fields hold the state of one createBalance run, whereas balanceCode and the total
 * arrays are static and shared by every instance.
 */
public class ErpCreateBalance {
	/**
	 * Nonzero restricts the vouchers of the last requested month to the type, number and date
	 * range from getVoucherRangeWhere; the voucher-total entry points set it to 1.
	 */
	short modeVoucherRange = 0; // 0-当月组成余额表;1-按凭证范围组成余额表
	TableDataSet blcDataSet; // 余额表
	TableDataSet detailDataSet;// 本期借贷数据
	/**
	 * Both indexes map a key string built by addRecord (each level key followed by a comma) to the
	 * Long internal row of that key in blcDataSet or detailDataSet, so a repeated key is merged
	 * into its existing row instead of being inserted again.
	 */
	Hashtable blcIndex;
	Hashtable detailIndex;
	DataSet acodeDataSet; // 科目原始数据
	/**
	 * One SQL result row, positioned like fieldName: key columns first, then value columns; it has
	 * no slot for the trailing dc column.
	 */
	Object balanceValue[]; // 保存递归中的基础数据
	/**
	 * keyFieldCount counts the grouped code columns at the front of every row; fieldCount also
	 * counts the final dc column, so the value columns are keyFieldCount..fieldCount-2.
	 */
	int keyFieldCount; // 关键字个数
	int fieldCount; // 总字段数
	/**
	 * Stays -1 when balanceCode has no "a" entry, and findDC then falls back to dftBalanceDC.
	 */
	int indexACode; // 科目编码在balanceCode中的号
	/**
	 * One slot per letter code a..z plus, when option bit 8 is set, one per goods attribute,
	 * matching the size of balanceCode; holds the trimmed key values of the current result row.
	 */
	String keyCodes[] = new String[26
			+ ((ErpConfig.getOtherOption0() & 8) == 0 ? 0
					: ErpGCodeDialogPanel.attrCount)]; // 关键字值
	/**
	 * The same keys after addRecord cuts them to the prefix of the level being emitted, or to ""
	 * for a whole-group row; these become the stored key columns and the index key.
	 */
	String levelKeys[] = new String[26
			+ ((ErpConfig.getOtherOption0() & 8) == 0 ? 0
					: ErpGCodeDialogPanel.attrCount)]; // 关键字值(含分级处理)
	String fieldName[]; // 字段名
	int dftBalanceDC; // 不分余额方向时余额的缺省方向
	/**
	 * Filled by setBalanceCode and read by createBalance and addRecord; the list ends at the first
	 * entry whose hCode is empty.
	 */
	static ErpBalanceCode[] balanceCode = new ErpBalanceCode[26
			+ ((ErpConfig.getOtherOption0() & 8) == 0 ? 0
					: ErpGCodeDialogPanel.attrCount)]; // 汇总码规定
	/**
	 * Cache for seekACode: the last code looked up and whether it was found.
	 */
	String acode = "";
	boolean seekFound = false;

	// 下标 i*6+: 0-借方,1-贷方,2-借方累计,3-贷方累计,4-借方余额,5-贷方余额
	public static BigDecimal balanceTotal[] = new BigDecimal[ErpPubl.nameBalanceField.length * 6]; // 合计累计
	/**
	 * The static totals are reset and refilled by doTotalDetailData on each createBalance run;
	 * slot h*2 is the debit side and h*2+1 the credit side of balance field h.
	 */
	public static BigDecimal _balanceTotal[] = new BigDecimal[ErpPubl.nameBalanceField.length * 2]; // 本期借贷合计([0]借方,[1]贷方)
	public static BigDecimal yBBalanceTotal[] = new BigDecimal[ErpPubl.nameBalanceField.length * 2]; // 年初借贷合计([0]借方,[1]贷方)
	/**
	 * -2 means the "g" entry has not been searched for yet, -1 that there is none, otherwise its
	 * index in balanceCode; the search runs at most once per instance.
	 */
	private int gIndex = -2;
	/**
	 * Only compared through compareTo, so its scale of zero does not matter.
	 */
	private BigDecimal zeroBigDecimal = new BigDecimal(0.0);
	/**
	 * Scratch Variant reused by the getVariant calls of this instance.
	 */
	private Variant variant = new Variant();
	static {
		// Fills each slot once so setBalanceCode can assign fields without null checks.
		for (int i = 0; i < balanceCode.length; ++i)
			balanceCode[i] = new ErpBalanceCode();
	}

	/**
	 * 在科目数据集中定位科目码
	 */
	boolean seekACode(String code) throws DataSetException {
		// A null code clears the cache. A repeat of the last code returns the cached result
		// without moving the data set, which leaves acodeDataSet on the found row so callers can
		// read its "dc" column straight after.
		if (code == null) {
			acode = "";
			seekFound = false;
			return seekFound;
		}
		if (acode.equals(code))
			return seekFound;
		acode = code;
		seekFound = Utilities.seekDataSet(acodeDataSet, "acode",
				acode);
		return seekFound;
	}

	/**
	 * 算出借贷方
	 */
	int findDC() throws DataSetException {
		// Returns the default direction when there is no account column or the current account
		// level key is empty, as for the whole-group row of a per-level account code; the
		// account's dc when it is in the account table; and 0 when it is not. Example:
		// levelKeys[indexACode] "1001" with dc -1 gives -1.
		if (indexACode < 0 || indexACode >= keyFieldCount
				|| levelKeys[indexACode] == null
				|| levelKeys[indexACode].length() == 0)
			return dftBalanceDC;
		if (seekACode(levelKeys[indexACode])) {
			acodeDataSet.getVariant("dc", variant);
			return variant.getAsInt();
		}
		return 0;
	}

	/**
	 * 递归地处理
	 * 
	 * @flags 标志,bit0-非末级汇总记录(不计入明细)
	 */
	void addRecord(int level, int flags) throws DataSetException {
		// Walks the key columns depth first: each level fixes levelKeys[level] to one or more
		// values and recurses, and at level == keyFieldCount one row per combination is merged.
		// Bit0 of flags marks that some level above emitted a higher-level summary rather than the
		// full code.
		if (level < keyFieldCount) {
			int keyLen = keyCodes[level].length();
			int keyMax;
			// Per-level codes emit a whole-group row with an empty key, except a grouped account
			// code, then one row per level prefix.
			if (balanceCode[level].perLevl) {
				if (!balanceCode[level].hCode.equals("a")
						|| !balanceCode[level].bGroupBy) {
					levelKeys[level] = "";
					// The empty-key row counts as a summary only when the code itself is
					// non-empty; an empty code's row is its own leaf.
					addRecord(level + 1,
							keyLen != 0 ? flags | 1 : flags); // 全组
				}
				keyMax = 0;
				// keyMax adds up level lengths and stops when the prefix would be longer than the
				// code or levlLen reaches 0. Example: levlLen {0,4,2,2,0} and key "10010203" emit
				// "1001" and "100102" with bit0 set and "10010203" as leaf; key "100102" emits
				// "1001" as summary and "100102" as leaf (keyMax equals keyLen), then breaks at 8.
				for (int j = 1; j < balanceCode[level].levlLen.length
						&& balanceCode[level].levlLen[j] > 0; ++j) {
					keyMax += balanceCode[level].levlLen[j];
					if (keyMax > keyLen)
						break;
					levelKeys[level] = keyCodes[level].substring(0, keyMax); // 各分级
					addRecord(
							level + 1,
							keyMax == keyLen
									|| balanceCode[level].levlLen[j + 1] == 0 ? flags
									: flags | 1);
				}
			} else {
				// Non-per-level codes emit one row keyed by the code cut to the total configured
				// level length, or the whole code when no levels are set, never longer than the
				// code itself.
				keyMax = 0;
				if (balanceCode[level].levlLen[1] != 0) {
					for (int j = 1; j < balanceCode[level].levlLen.length
							&& balanceCode[level].levlLen[j] != 0; ++j)
						keyMax += balanceCode[level].levlLen[j];
				} else {
					keyMax = keyLen;
				}
				if (keyMax > keyLen)
					keyMax = keyLen;
				// Goods attribute columns get an empty key whenever the "g" column's current level
				// key is blank, so attribute values are not split out for rows without goods.
				if (balanceCode[level].hCode.startsWith("gattr")) {
					if (gIndex == -2) {
						gIndex = -1;
						for (int j = 0; j < balanceCode.length; ++j) {
							if (balanceCode[j].hCode.equals("g")) {
								gIndex = j;
								break;
							}
						}
					}
					if (gIndex >= 0
							&& (levelKeys[gIndex] == null || levelKeys[gIndex]
									.trim().length() == 0))
						keyMax = 0;
				}
				if (keyMax <= keyLen) {
					levelKeys[level] = keyCodes[level].substring(0, keyMax);
					addRecord(level + 1, flags);
				}
			}
		} else { // 该添记录了
			// Each combination goes into the balance set; only rows with no summary level above
			// also go into the detail set, so detail totals count each source amount once.
			addRecord(blcDataSet, blcIndex);
			if ((flags & 1) == 0) {
				addRecord(detailDataSet, detailIndex);
			}
		}
	}

	/**
	 * 添记录到数据集中
	 * 
	 * @parm table 表数据集
	 * @parm index 索引
	 */
	void addRecord(TableDataSet table, Hashtable index)
			throws DataSetException {
		// Key example: levelKeys {"1001","01"} give "1001,01,".
		String key = "";
		for (int j = 0; j < keyFieldCount; ++j) {
			key = key + levelKeys[j] + ',';
		}
		// The direction comes from the account of this key combination and is stored in the last
		// column of a new row.
		int dc = findDC(); // 方向
		boolean isNew;
		Object obv = index.get(key);
		if (isNew = (obv == null)) {
			// 原记录未找到则插入新记录,否则定位到原记录
			table.insertRow(false);
			table.setShort(fieldCount - 1, (short) dc);
			for (int j = 0; j < keyFieldCount; ++j) {
				table.setString(j, levelKeys[j]);
			}
		} else {
			table.goToInternalRow(((Long) obv).longValue());
		}
		// Null and zero inputs are skipped. Columns ending in "balance" are subtracted, or stored
		// negated on first write, when dc is -1; other columns are added. A non-null cell that is
		// not BIGDECIMAL is left unchanged.
		for (int j = keyFieldCount; j < fieldCount - 1; ++j) {
			if (balanceValue[j] == null)
				continue;
			BigDecimal bv = Type.toBigDecimal((Number) balanceValue[j]);
			if (bv.compareTo(zeroBigDecimal) == 0)
				continue;
			boolean isBalance = fieldName[j].endsWith("balance");
			table.getVariant(j, variant);
			if (variant.isNull()) {
				if (dc == -1 && isBalance)
					bv = bv.negate();
				table.setBigDecimal(j, bv);
			} else if (variant.getType() == Variant.BIGDECIMAL) {
				BigDecimal tbv = variant.getAsBigDecimal();
				if (dc == -1 && isBalance)
					table.setBigDecimal(j, tbv.subtract(bv));
				else
					table.setBigDecimal(j, tbv.add(bv));
			}
		}
		table.post(); // 数据写入表中

		// The internal row is read after post so the index holds the stored row's position for
		// later goToInternalRow merges.
		if (isNew) { // 添记录到索引中
			index.put(key, new Long(table.getInternalRow()));
		}
	}

	/**
	 * 删去多余记录
	 * 
	 * mask每3位对应一个余额字段: bit0-保留零值,bit1-保留正值,bit2-保留负值
	 */
	void deleteOnHavingMask(int mask) throws DataSetException {
		// 32767 sets the 15 low bits, value 7 in each of five 3-bit groups, so nothing is
		// filtered; createVoucherTotal passes it. Example: a group value of 6 (binary 110) drops
		// rows whose balance is zero and keeps positive and negative ones.
		if ((mask & 0x7fff) == 32767)
			return;
		String[] names = new String[ErpPubl.nameBalanceField.length];
		int[] conds = new int[names.length];
		int j, m, k;
		for (m = 0; m < names.length; ++m) {
			names[m] = null;
			conds[m] = (mask >> (m * 3)) & 7;
			if (conds[m] == 7)
				continue;
			// Only balance fields selected in ErpPubl.iCurVal and not set to keep-all are tested;
			// the others stay null and are skipped below.
			if ((ErpPubl.iCurVal & (1 << m)) != 0)
				names[m] = ErpPubl.nameBalanceField[m] + "balance";
		}
		int rc = blcDataSet.getRowCount();
		String key;
		Object obv;
		for (m = 1; m <= rc; ++m) {
			blcDataSet.goToInternalRow(m);
			for (j = 0; j < names.length; ++j) {
				if (names[j] == null)
					continue;
				blcDataSet.getVariant(names[j], variant);
				// The sign is taken after rounding to the field's scale, so at scale 2 a balance
				// of 0.004 counts as zero.
				int signum = variant.getAsBigDecimal().setScale(
						ErpPubl.getScale(names[j].substring(0, 3)),
						BigDecimal.ROUND_HALF_UP).signum();
				// A row is dropped as soon as one tested field fails its condition; j reaching
				// names.length means every tested field passed.
				if (((conds[j] & 1) == 0 && (variant.isNull() || signum == 0))
						|| ((conds[j] & 2) == 0
								&& variant.getType() == Variant.BIGDECIMAL && signum > 0)
						|| ((conds[j] & 4) == 0 && variant
								.getType() == Variant.BIGDECIMAL && signum < 0))
					break;
			}
			if (j >= names.length)
				continue;
			// Rebuilds the key in addRecord's format so the same combination can be found and
			// removed from the detail set.
			key = "";
			for (k = 0; k < keyFieldCount; ++k) {
				key = key + blcDataSet.getString(k) + ','; // 生成键名
			}
			blcDataSet.deleteRow();
			blcDataSet.post();

			obv = detailIndex.get(key);
			if (obv != null) {
				detailDataSet.goToInternalRow(((Long) obv).longValue());
				detailDataSet.deleteRow();
				detailDataSet.post();
			}
		}
	}

	/**
	 * 获取field合计数组的下标
	 * 
	 * @return pos+偏移量(+0-借方,+1-贷方,+2-借方累计,+3-贷方累计,+4-借方余额,+5-贷方余额)
	 */
	int mapFieldName(String fn, int dc) {
		// k is 6 for "sum"-prefixed cumulative names, else 3, and the three characters before k
		// name the balance field. Example: for a field code "xyz" at position p, "sumxyzdebit"
		// gives p*6+2 and "xyzbalance" with dc -1 gives p*6+5. Balance columns land in the
		// debit-balance or credit-balance slot by the row's direction.
		int k = (byte) (fn.startsWith("sum") ? 6 : 3);
		String name = fn.substring(k - 3, k);
		int pos;
		for (pos = 0; pos < ErpPubl.nameBalanceField.length; ++pos) {
			if (name.equals(ErpPubl.nameBalanceField[pos]))
				break;
		}
		if (fn.endsWith("balance"))
			return pos * 6 + (dc != -1 ? 4 : 5);
		if (fn.endsWith("debit"))
			return pos * 6 + (k != 6 ? 0 : 2);
		return pos * 6 + (k != 6 ? 1 : 3);
	}

	/**
	 * 求得本期借贷差额
	 */
	BigDecimal mapIndex(BigDecimal bv, int index, int dc) {
		// Turns a balance or period amount into its share of the opening balance on the row's
		// side: the balance unchanged, period debit negated for dc 1, period credit negated for dc
		// -1. Example: dc 1, balance 100, debit 30, credit 10 add 100-30+10 = 80 to the debit
		// side. Cumulative slots give null.
		int g = index % 6;
		if (g == 4 || g == 5) {
			return bv;
		} else if (g == 0) { // 借方
			return (dc <= 0 ? bv : bv.negate());
		} else if (g == 1) { // 贷方
			return (dc >= 0 ? bv : bv.negate());
		}
		return null;
	}

	/**
	 * 求得累计借贷差额
	 */
	BigDecimal mapIndexYB(BigDecimal bv, int index, int dc) {
		// Works like mapIndex on the cumulative debit and credit slots, giving the year-start
		// balance; period slots give null.
		int g = index % 6;
		if (g == 4 || g == 5) {
			return bv;
		} else if (g == 2) { // 借方
			return (dc <= 0 ? bv : bv.negate());
		} else if (g == 3) { // 贷方
			return (dc >= 0 ? bv : bv.negate());
		}
		return null;
	}

	/**
	 * 算出合计等数据
	 */
	void doTotalDetailData() throws DataSetException {
		// Totals come from the detail set only, since the summary rows in the balance set would
		// count the same amounts again.
		int i, j;
		for (i = 0; i < balanceTotal.length; ++i)
			balanceTotal[i] = zeroBigDecimal;
		for (j = 0; j < _balanceTotal.length; ++j) {
			_balanceTotal[j] = zeroBigDecimal; // 本期借贷合计
			yBBalanceTotal[j] = zeroBigDecimal; // 年初借贷合计
		}
		for (detailDataSet.first(); detailDataSet.inBounds(); detailDataSet
				.next()) {
			BigDecimal bv;
			short dc = detailDataSet.getShort("dc");
			for (j = keyFieldCount; j < fieldCount - 1; ++j) {
				detailDataSet.getVariant(j, variant);
				if (variant.isNull())
					continue;
				i = mapFieldName(fieldName[j], (int) dc);
				bv = variant.getAsBigDecimal(); // 合计
				balanceTotal[i] = balanceTotal[i].add(bv);

				BigDecimal qbv = mapIndex(bv, i, (int) dc); // 本期借贷合计
				if (qbv != null) {
					// The side is debit (even slot) for dc 1 and credit (odd slot) for dc 0 or -1.
					int t = (i / 6) * 2 + (dc <= 0 ? 1 : 0);
					_balanceTotal[t] = _balanceTotal[t].add(qbv);
				}

				qbv = mapIndexYB(bv, i, (int) dc); // 年初借贷合计
				if (qbv != null) {
					int t = (i / 6) * 2 + (dc <= 0 ? 1 : 0);
					yBBalanceTotal[t] = yBBalanceTotal[t].add(qbv);
				}
			}
		}
	}

	/**
	 * 将sort,filter数据读入静态balanceCode数组中
	 * @throws SQLException
	 */
	static void setBalanceCode(boolean bSort, String voucherEditCodes)
			throws SQLException {
		// Resets each entry first; levlLen gets maxLevls+2 slots so level ids 1..maxLevls fit and
		// a zero slot ends the level loops.
		String code;
		int i, j, k;
		for (i = 0; i < balanceCode.length; ++i) {
			balanceCode[i].hCode = "";
			j = ErpConfig.getMaxLevls();
			balanceCode[i].levlLen = new short[j + 2];
			for (k = 0; k < balanceCode[i].levlLen.length; ++k) {
				balanceCode[i].levlLen[k] = 0;
			}
			balanceCode[i].filter = "";
			balanceCode[i].perLevl = false;
			balanceCode[i].bGroupBy = false;
		}

		// Goods attributes take part only when option bit 8 is set and the current goods filter
		// passes isGCodeFilterValid.
		boolean gFilter = (ErpConfig.getOtherOption0() & 8) != 0
				&& ErpGCodeDialogPanel.isGCodeFilterValid(ErpPubl.code['g' - 'a']);
		String strGCodeUsed = "";

		// Level lengths per code table, ordered by table name and level id; when it is null no
		// level lengths are set.
		Object objs[][] = JDBC
				.sqlSelect3((Connection) null,
						"SELECT tbldef.tblname,levlid,codelen FROM tbldef,codelevl WHERE tbldef.tblid=codelevl.tblid and levlid>0 order by tbldef.tblname,levlid");
		int n;
		// Sorted codes come first, in codeSort order, as grouped key columns with their filters
		// and the per-level flag from byLevl.
		for (n = 0, i = 0; ErpPubl.codeSort != null
				&& i < ErpPubl.codeSort.length(); ++i) { // 复制sort/filter数据
			char c = ErpPubl.codeSort.charAt(i);
			j = c - 'a';
			code = "" + c;
			balanceCode[n].hCode = code;
			balanceCode[n].filter = ErpPubl.code[j];
			if (balanceCode[n].filter == null)
				balanceCode[n].filter = "";
			balanceCode[n].bGroupBy = true;
			balanceCode[n].perLevl = (ErpPubl.byLevl & (1 << j)) != 0;
			k = ErpPubl.codeLevl[j];
			// Copies code lengths from the first block of rows for table c+"code" up to the level
			// count codeLevl[j]. Example: codeLevl 2 and rows for levels 1, 2, 3 with lengths 4,
			// 2, 2 give levlLen[1]=4 and levlLen[2]=2, stopping at level 3.
			if (k > 0 && objs != null) {
				code = c + "code";
				int p = 0;
				for (; p < objs.length; ++p) {
					if (code.equals(objs[p][0])) {
						for (; p < objs.length && code.equals(objs[p][0]); ++p) {
							k = (objs[p][1] == null ? 0
									: ((Number) objs[p][1]).intValue());
							if (k > ErpPubl.codeLevl[j]) {
								break;
							}
							balanceCode[n].levlLen[k] = (objs[p][2] == null ? 0
									: ((Number) objs[p][2]).shortValue());
						}
						break;
					}
				}
			}
			// Checked goods attributes follow "g" directly as grouped gattr entries, and their
			// indexes are appended as digits to strGCodeUsed, which the unchecked pass below tests
			// with indexOf.
			if (gFilter && c == 'g') {
				for (j = 0; j < ErpGCodeDialogPanel.attrCount; ++j) {
					if ((ErpGCodeDialogPanel.attrCheck & (1 << j)) == 0)
						continue;
					strGCodeUsed += j;
					++n;
					balanceCode[n].hCode = "gattr" + (j + 1);
					balanceCode[n].filter = ErpGCodeDialogPanel.attrCode[j];
					if (balanceCode[n].filter == null)
						balanceCode[n].filter = "";
					balanceCode[n].bGroupBy = true;
				}
			}
			++n;
		}
		// Without bSort only the sorted codes are listed; the entries added below are filter-only,
		// with bGroupBy left false.
		if (!bSort)
			return;
		if (gFilter) {
			for (i = 0; i < ErpGCodeDialogPanel.attrCount; ++i) {
				j = strGCodeUsed.indexOf("" + i);
				if (j >= 0)
					continue;
				balanceCode[n].hCode = "gattr" + (i + 1);
				balanceCode[n].filter = ErpGCodeDialogPanel.attrCode[i];
				if (balanceCode[n].filter == null)
					balanceCode[n].filter = "";
				++n;
			}
		}
		// Remaining letters not in codeSort, restricted to voucherEditCodes when it is given.
		for (i = 0; i < ErpPubl.code.length; ++i) { // 复制其余未在sort中的codes
			char c = (char) (i + 'a');
			if (ErpPubl.codeSort != null && ErpPubl.codeSort.indexOf(c) >= 0)
				continue;
			if (voucherEditCodes!=null && voucherEditCodes.indexOf(c)<0)
				continue;
			balanceCode[n].hCode = "" + c;
			balanceCode[n].filter = ErpPubl.code[i];
			if (balanceCode[n].filter == null)
				balanceCode[n].filter = "";
			++n;
		}
	}

	/**
	 * 关闭detailDataSet数据集(如果必要)
	 */
	void closeDetailDataSet() throws DataSetException {
		// Closes detailDataSet when it exists and is open.
		if (detailDataSet != null && detailDataSet.isOpen())
			detailDataSet.close();
	}

	/**
	 * 取得凭证范围的条件where子语句
	 * 
	 * @return String
	 */
	public static String getVoucherRangeWhere() {
		// Example: vouType 2, vouNo1 1, vouNo2 0 give "(vtype=2) and (vno>=1) and (vdate ...)"; a
		// negative vouType uses an OR over vouTypeSet instead.
		String where = "";
		if (ErpPubl.vouType >= 0)
			where = "(vtype=" + ErpPubl.vouType + ") and "; // 凭证类别条件
		else {
			where = Utilities.filterFormat(" OR ", "vtype=%0",
					null, ErpPubl.vouTypeSet); // 凭证类别过滤条件
			where = "(" + where + ") and ";
		}

		String str = (ErpPubl.vouNo2 <= 0 ? "vno>=" + ErpPubl.vouNo1 : "vno BETWEEN "
				+ ErpPubl.vouNo1 + " and " + ErpPubl.vouNo2); // 凭证号条件
		where += ("(" + str + ") and ");

		// Calendar.MONTH counts from 0, hence the +1.
		String date1 = JDBC.sqlDateConstant(
				ErpPubl.vouDate[0].get(Calendar.YEAR),
				ErpPubl.vouDate[0].get(Calendar.MONTH) + 1,
				ErpPubl.vouDate[0].get(Calendar.DAY_OF_MONTH));
		String date2 = JDBC.sqlDateConstant(
				ErpPubl.vouDate[1].get(Calendar.YEAR),
				ErpPubl.vouDate[1].get(Calendar.MONTH) + 1,
				ErpPubl.vouDate[1].get(Calendar.DAY_OF_MONTH));

		// An end date whose year is before 1990 counts as no end date.
		if (ErpPubl.vouDate[1].get(Calendar.YEAR) < 1990)
			str = "vdate>=" + date1;
		else
			str = "vdate BETWEEN " + date1 + " and " + date2;
		where += ("(" + str + ")");
		return where;
	}

	/**
	 * 组成余额表
	 * 
	 * @parm table
	 *            数据集table
	 * @parm year
	 *            年
	 * @parm iSettleMonth
	 *            结帐期
	 * @parm iMonth
	 *            月
	 * @parm iCurVal
	 *            要取的余额字段掩码
	 * @parm mode &bit0-取年度累计数据,&bit1-取借贷方数据
	 * @parm havingMask
	 *            条件
	 * @return boolean
	 */
	boolean createBalance(TableDataSet table, int year, int iSettleMonth,
			int iMonth, int iCurVal, int mode, int havingMask)
			throws DataSetException {
		// Builds SELECT lists and filters from balanceCode, creates matching columns, runs the
		// balance query and, when iSettleMonth < iMonth, the voucher query, and merges both
		// results by key. Returns false if no code is grouped, a data set fails to open, the
		// account table is missing or a query fails.
		int j, k, nf, fieldType[];
		String bc, vc, s, t;
		blcDataSet = table;
		if (blcDataSet == null)
			return false;

		// 自动处理汇总码
		s = "";
		// s collects AND-ed filters on the balance table, t the same filters on ivoucher.
		t = "";
		String groupBy = "";
		String sumBy = "";
		fieldName = new String[80];
		fieldType = new int[fieldName.length];
		nf = 0; // 现在处理的字段号
		indexACode = -1;
		dftBalanceDC = 1; // 生成的余额表中未包含余额方向时余额的方向
		// Single-letter codes map to the column letter+"code"; gattr names are used as they are.
		for (int h = 0; h < balanceCode.length; ++h) {
			if (balanceCode[h].hCode.length() == 0)
				break;
			if (balanceCode[h].hCode.equals("a"))
				indexACode = h;
			// 过滤处理
			j = balanceCode[h].filter.length();
			// An empty filter or a lone "%" adds no condition.
			if (j > 1 || (j == 1 && balanceCode[h].filter.charAt(0) != '%')) {
				bc = "balance.";
				bc += (balanceCode[h].hCode.length() <= 1 ? balanceCode[h].hCode
						+ "code"
						: balanceCode[h].hCode);
				// A trailing % wildcard is added when the code has levels and the filter does not
				// end in %, so a higher-level code also matches the codes under it.
				if (balanceCode[h].levlLen[1] != 0
						&& balanceCode[h].filter.charAt(j - 1) != '%')
					bc += " LIKE '%0%'"; // 过滤码不以"%"结尾
				else
					bc += " LIKE '%0'";
				bc = Utilities.filterFormat(" OR ", bc, null,
						balanceCode[h].filter);
				bc = '(' + bc + ')';
				s = s + " AND " + bc;
				// Voucher filters are built only when months after the settled one are read from
				// ivoucher.
				if (iSettleMonth < iMonth) {
					vc = "ivoucher.";
					vc += (balanceCode[h].hCode.length() <= 1 ? balanceCode[h].hCode
							+ "code"
							: balanceCode[h].hCode);
					if (balanceCode[h].levlLen[1] != 0
							&& balanceCode[h].filter.charAt(j - 1) != '%')
						vc += " LIKE '%0%'";
					else
						vc += " LIKE '%0'";
					vc = Utilities.filterFormat(" OR ", vc, null,
							balanceCode[h].filter);
					vc = '(' + vc + ')';
					t = t + " AND " + vc;
				}
			}
			// 分组处理
			if (balanceCode[h].bGroupBy) {
				// Grouped codes become the key columns in list order; groupBy starts as the key
				// SELECT list and is also kept as the GROUP BY list.
				fieldName[nf] = (balanceCode[h].hCode.length() <= 1 ? balanceCode[h].hCode
						+ "code"
						: balanceCode[h].hCode);
				fieldType[nf] = Variant.STRING;
				++nf;
				if (groupBy.length() > 0)
					groupBy += ',';
				groupBy += "balance."
						+ (balanceCode[h].hCode.length() <= 1 ? balanceCode[h].hCode
								+ "code"
								: balanceCode[h].hCode);
				if (iSettleMonth < iMonth) {
					if (sumBy.length() > 0)
						sumBy += ',';
					sumBy += "ivoucher."
							+ (balanceCode[h].hCode.length() <= 1 ? balanceCode[h].hCode
									+ "code"
									: balanceCode[h].hCode);
				}
			}
		}
		// Without a grouped code there is nothing to key rows on.
		if (nf == 0)
			return false; // 没有指定关键字(未取任何码)
		keyFieldCount = nf;

		// 自动处理字段
		String tblGroupBy = groupBy;
		// Snapshots of the key-only lists for GROUP BY, taken before the aggregate expressions are
		// appended.
		String tblSumBy = sumBy;
		String fn, sj;
		// Columns per selected balance field, in this order: balance; period debit and credit when
		// mode bit1 is set; cumulative debit and credit when mode bit0 is set. Rows are read by
		// position, so both SELECT lists must name the same columns in the same order as
		// fieldName.
		for (j = 0; j < ErpPubl.nameBalanceField.length; ++j) {
			fn = ErpPubl.nameBalanceField[j];
			k = (1 << j); // 掩码
			if ((iCurVal & k) == 0)
				continue;
			fieldName[nf] = fn + "balance"; // 余额
			fieldType[nf] = Variant.BIGDECIMAL;
			++nf;
			// In year mode the balance query spans months 1..iSettleMonth (see sqlYM), so balance
			// and period figures are weighted by the month factor from JDBC.sql01Function, while
			// the cumulative sums below add every month.
			if ((mode & 1) != 0
					&& iSettleMonth > 1) { // 年度数据
				sj = "SUM(balance." + fn + "balance*acode.dc*"
						+ JDBC.sql01Function("month", iSettleMonth)
						+ ") AS " + fieldName[nf - 1];
			} else {
				sj = "SUM(balance." + fn + "balance*acode.dc)"
						+ " AS " + fieldName[nf - 1];
			}
			groupBy += ',' + sj;
			if (iSettleMonth < iMonth) {
				// Vouchers add amount times vdc to the balance column.
				sj = "SUM(ivoucher." + fn + "*vdc) AS " + fieldName[nf - 1];
				sumBy += ',' + sj;
			}

			if ((mode & 2) != 0) {
				fieldName[nf] = fn + "debit"; // 借方
				fieldType[nf] = Variant.BIGDECIMAL;
				++nf;
				// Period amounts come from the balance table only when the requested month is
				// settled; otherwise they are 0 there and come from vouchers. iMonth 0 is the
				// year-start mode.
				if (iMonth != 0 && iSettleMonth >= iMonth) {
					if ((mode & 1) != 0
							&& iSettleMonth > 1) {
						sj = "SUM(balance." + fn + "debit*"
								+ JDBC.sql01Function("month", iSettleMonth)
								+ ") AS " + fieldName[nf - 1];
					} else {
						sj = "SUM(balance." + fn + "debit)"
								+ " AS " + fieldName[nf - 1];
					}
				} else
					sj = "0 AS " + fieldName[nf - 1];
				groupBy += ',' + sj;
				fieldName[nf] = fn + "credit"; // 贷方
				fieldType[nf] = Variant.BIGDECIMAL;
				++nf;
				if (iMonth != 0 && iSettleMonth >= iMonth) {
					if ((mode & 1) != 0
							&& iSettleMonth > 1) {
						sj = "SUM(balance." + fn + "credit*"
								+ JDBC.sql01Function("month", iSettleMonth)
								+ ") AS " + fieldName[nf - 1];
					} else {
						sj = "SUM(balance." + fn + "credit)"
								+ " AS " + fieldName[nf - 1];
					}
				} else
					sj = "0 AS " + fieldName[nf - 1];
				groupBy += ',' + sj;
				// (vdc+1)/2 is 1 for a debit line (vdc 1) and 0 for a credit line (vdc -1), and
				// (1-vdc)/2 the reverse; database type 1 gets the backslash operator instead of /.
				// With more than one unsettled month a month factor from JDBC.sql01Function is
				// applied. fieldName[nf-2] is the debit column added above.
				if (iSettleMonth < iMonth) {
					// 借方
					sj = "SUM(ivoucher."
							+ fn
							+ "*((vdc+1)" + (JDBC.currentDatabaseType != 1 ? '/' : '\\') + "2)"
							+ (iSettleMonth + 1 == iMonth ? "" : "*"
									+ JDBC.sql01Function("month",
											iMonth)) + ") AS "
							+ fieldName[nf - 2];
					sumBy += ',' + sj;
					// 贷方
					sj = "SUM(ivoucher."
							+ fn
							+ "*((1-vdc)" + (JDBC.currentDatabaseType != 1 ? '/' : '\\') + "2)"
							+ (iSettleMonth + 1 == iMonth ? "" : "*"
									+ JDBC.sql01Function("month",
											iMonth)) + ") AS "
							+ fieldName[nf - 1];
					sumBy += ',' + sj;
				}
			} // (mode&2)!=0

			if ((mode & 1) != 0) {
				// 借方累计(即年初到本月数)
				fieldName[nf] = "sum" + fn + "debit";
				fieldType[nf] = Variant.BIGDECIMAL;
				++nf;
				// With no settled month the balance table gives no cumulative figures.
				if (iSettleMonth == 0)
					sj = "0 AS " + fieldName[nf - 1];
				else
					sj = "SUM(balance." + fn + "debit) AS "
							+ fieldName[nf - 1];
				groupBy += ',' + sj;
				// 贷方累计(即年初到本月数)
				fieldName[nf] = "sum" + fn + "credit";
				fieldType[nf] = Variant.BIGDECIMAL;
				++nf;
				if (iSettleMonth == 0)
					sj = "0 AS " + fieldName[nf - 1];
				else
					sj = "SUM(balance." + fn + "credit) AS "
							+ fieldName[nf - 1];
				groupBy += ',' + sj;
				// Cumulative voucher sums take every unsettled month read, with no month factor.
				if (iSettleMonth < iMonth) {
					// 借方
					sj = "SUM(ivoucher."
							+ fn
							+ "*((vdc+1)" + (JDBC.currentDatabaseType != 1 ? '/' : '\\') + "2)"
							+ ") AS "
							+ fieldName[nf - 2];
					sumBy += ',' + sj;
					// 贷方
					sj = "SUM(ivoucher."
							+ fn
							+ "*((1-vdc)" + (JDBC.currentDatabaseType != 1 ? '/' : '\\') + "2)"
							+ ") AS "
							+ fieldName[nf - 1];
					sumBy += ',' + sj;
				}
			} // (mode&1)!=0
		} // for(j=0..
		// dc is the last column; addRecord fills it, not SQL, so SQL rows have fieldCount-1
		// columns.
		fieldName[nf] = "dc";
		fieldType[nf] = Variant.SHORT;
		nf++;
		fieldCount = nf;
		ErpPubl.addColumns(blcDataSet, fieldName, fieldType);
		if (!blcDataSet.open())
			return false;

		// The detail set uses the same column layout as the balance set.
		detailDataSet = new TableDataSet();
		ErpPubl.addColumns(detailDataSet, fieldName, fieldType);
		if (!detailDataSet.open())
			return false;

		// 数据循环处理
		blcIndex = new Hashtable();
		detailIndex = new Hashtable();
		String sqlSM = "", sqlYM = "";
		// Example: iSettleMonth 3, iMonth 5 give balance months "month=3" (or 1..3 in year mode)
		// and voucher months "month BETWEEN 4 and 5"; with modeVoucherRange the voucher part adds
		// "and (month<5 or (range))".
		if ((mode & 1) != 0 && iSettleMonth > 1)
			sqlYM += "month BETWEEN 1 and " + iSettleMonth;
		else
			sqlYM += "month=" + iSettleMonth;
		if (iSettleMonth < iMonth) {
			sqlSM += (iSettleMonth + 1 == iMonth ? "month=" + (iSettleMonth + 1)
					: "month BETWEEN " + (iSettleMonth + 1)
							+ " and " + iMonth);
			if (modeVoucherRange != 0)
				sqlSM += (" and (month<" + iMonth
						+ " or (" + getVoucherRangeWhere() + "))");
		}
		// The user's allowed department codes, when set, filter both queries.
		if (ErpConfig.curUserBCode != null) {
			bc = Utilities
					.filterFormat(" OR ", "bcode like '%0%'", null,
							ErpConfig.curUserBCode);
			bc = " and (" + bc + ')';
			s += bc;
			t += bc;
		}
		String tblName = "balance";
		String sqlBalance = "SELECT " + groupBy + " FROM " + tblName
				+ ",acode WHERE balance.acode=acode.acode and year="
				+ year + " and " + sqlYM + " " + s;
		String sqlVoucher = "";
		if (iSettleMonth < iMonth) {
			// With the account as a grouped key the voucher query does without the acode join;
			// otherwise it joins acode.
			if ((indexACode >= 0) && (balanceCode[indexACode].bGroupBy)) {
				sqlVoucher = "SELECT " + sumBy + " FROM ivoucher WHERE year="
						+ year + " and " + sqlSM + " " + t;
			} else
				sqlVoucher = "SELECT " + sumBy
						+ " FROM ivoucher,acode WHERE ivoucher.acode=acode.acode and year="
						+ year + " and " + sqlSM + " " + t;
		}

		// When the account is not grouped, the account filter from getUCodeFilterWhere is added to
		// both queries.
		if (indexACode < 0 || !balanceCode[indexACode].bGroupBy) {
			bc = ErpPubl.getUCodeFilterWhere('a', false);
			if (bc != null) {
				sqlBalance += (" and " + bc);
				if (iSettleMonth < iMonth)
					sqlVoucher += (" and " + bc);
			}
		}
		sqlBalance += (" GROUP BY " + tblGroupBy);
		if (iSettleMonth < iMonth)
			sqlVoucher += (" GROUP BY " + tblSumBy);

		if (MainApp.isDebug) {
			Message.out.println(sqlBalance);
			if (iSettleMonth < iMonth)
				Message.out.println(sqlVoucher);
		}

		// 先取得acode的数据
		acodeDataSet = ErpPubl.getSharedTblDataSet("acode");
		// The account table is needed by seekACode and findDC; the run fails without it.
		if (acodeDataSet == null)
			return false;

		// With the account filtered but not grouped, the default direction comes from the filter's
		// leading digit characters: the account's dc if found, else -1 when they start with '2' or
		// '3'. Example: filter "2202%" with no such account gives -1.
		if (indexACode >= 0 && !balanceCode[indexACode].bGroupBy) {
			s = "";
			bc = balanceCode[indexACode].filter.trim();
			for (j = 0; j < bc.length(); ++j) {
				char ch = bc.charAt(j);
				if ('0' <= ch && ch < '9')
					s = s + ch;
				else
					break;
			}
			if (s.length() > 0) {
				if (seekACode(s)) {
					acodeDataSet.getVariant("dc", variant);
					dftBalanceDC = variant.getAsInt();
				} else if (s.charAt(0) == '2' || s.charAt(0) == '3')
					dftBalanceDC = -1;
			}
		}

		// Sized to the SQL columns, which exclude dc.
		balanceValue = new Object[fieldCount - 1];
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = JDBC.getDefaultJdbcConnection().createStatement();
			// 由余额表算起
			rs = stmt.executeQuery(sqlBalance);
			while (rs.next()) {
				for (int jj = 0; jj < fieldCount - 1; ++jj) {
					balanceValue[jj] = rs.getObject(jj + 1);
				}
				// Key columns are trimmed before use; rows whose account is not in the account
				// table are then skipped.
				for (int jj = 0; jj < keyFieldCount; ++jj) {
					keyCodes[jj] = ((String) balanceValue[jj]).trim();
				}
				// 跳过科目表中不存在的科目
				if (indexACode >= 0
						&& balanceCode[indexACode].bGroupBy
						&& !seekACode(keyCodes[indexACode]))
					continue;
				addRecord(0, 0);
			}
			// 由未结帐月份的凭证数据起算
			if (iSettleMonth < iMonth) {
				// Voucher rows merge into the same indexes, so a key present in both sources ends
				// up as one row.
				rs.close();
				rs = stmt.executeQuery(sqlVoucher);
				while (rs.next()) {
					for (int jj = 0; jj < fieldCount - 1; ++jj) {
						balanceValue[jj] = rs.getObject(jj + 1);
					}
					for (int jj = 0; jj < keyFieldCount; ++jj) {
						keyCodes[jj] = ((String) balanceValue[jj]).trim();
					}
					if (indexACode >= 0
							&& balanceCode[indexACode].bGroupBy
							&& !seekACode(keyCodes[indexACode]))
						continue;
					addRecord(0, 0);
				}
			}
		} catch (Exception e) {
			// On failure the detail set is closed and false returned; blcDataSet stays open for
			// the caller to close.
			e.printStackTrace(Message.out);
			closeDetailDataSet();
			return false;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}
		}

		// 删去不满足条件的记录
		deleteOnHavingMask(havingMask);
		// Totals are taken after the having-mask deletion so they match the rows left; the detail
		// set is closed once totals are done, and the result is sorted by the key columns.
		doTotalDetailData(); // 合计处理
		closeDetailDataSet();
		String groupBys[] = new String[keyFieldCount];
		System.arraycopy(fieldName, 0, groupBys, 0, keyFieldCount);
		blcDataSet
				.setSort(new SortDescriptor(null,
						groupBys, null, true, false, null));

		return true;
	}

	/**
	 * 组成余额表
	 * 
	 * @return DataSet
	 */
	public static DataSet createBalance() throws SQLException, DataSetException {
		// Sets up codes with bSort true, then runs one pass. dlgOption bit0 selects year-start
		// (month 0); value 8 takes the settled month from getMaxSettledMonth. Values 2 and 4
		// become mode bits 0 and 1: cumulative and period columns.
		ErpCreateBalance createBalance = new ErpCreateBalance();
		setBalanceCode(true, null);
		int iMonth = ((ErpPubl.dlgOption & 1) == 0 ? ErpPubl.ymd[1]
				: 0); // 分月
		int iSettleMonth = iMonth;
		if ((ErpPubl.dlgOption & 8) != 0 && iMonth > 0) {
			iSettleMonth = ErpPubl.getMaxSettledMonth(ErpPubl.ymd[0],
					iMonth, "<=", ErpPubl.code[1]);
		}
		TableDataSet tds = new TableDataSet();
		boolean f = createBalance.createBalance(
				tds,
				ErpPubl.ymd[0],
				iSettleMonth,
				iMonth,
				ErpPubl.iCurVal,
				(ErpPubl.dlgOption & 6) >> 1,
				ErpPubl.blcCondition);
		// On failure the table is closed and null returned.
		if (!f && tds.isOpen())
			tds.close();
		return f ? tds : null;
	}

	/**
	 * 打印或预览组成余额表
	 * 
	 * @return DataSet
	 */
	public static DataSet createBalanceP() throws SQLException,
			DataSetException {
		// Same as createBalance but asks for every balance field (mask 255) with both cumulative
		// and period columns, for printing.
		ErpCreateBalance createBalance = new ErpCreateBalance();
		setBalanceCode(true, null);
		int iMonth = ((ErpPubl.dlgOption & 1) == 0 ? ErpPubl.ymd[1]
				: 0); // 分月
		int iSettleMonth = iMonth;
		if ((ErpPubl.dlgOption & 8) != 0 && iMonth > 0) {
			iSettleMonth = ErpPubl.getMaxSettledMonth(ErpPubl.ymd[0],
					iMonth, "<=", ErpPubl.code[1]);
		}
		TableDataSet tds = new TableDataSet();
		boolean f = createBalance.createBalance(
				tds,
				ErpPubl.ymd[0],
				iSettleMonth,
				iMonth,
				255, // 要全部
				3,
				ErpPubl.blcCondition);
		if (!f && tds.isOpen())
			tds.close();
		return f ? tds : null;
	}

	/**
	 * 组成发生额汇总表
	 * 
	 * @return DataSet
	 */
	public static DataSet createVoucherTotal(String codes) throws SQLException,
			DataSetException {
		// Voucher summary: the settled month is looked up strictly before the end month, the last
		// month's vouchers are restricted by the voucher range, codes limits the non-sorted codes,
		// and 32767 keeps every row.
		ErpCreateBalance createBalance = new ErpCreateBalance();
		createBalance.modeVoucherRange = 1;
		ErpCreateBalance.setBalanceCode(true, codes);
		int iEndMonth = ErpPubl.ymd[1];
		int iSettleMonth = ErpPubl.getMaxSettledMonth(ErpPubl.ymd[0],
				iEndMonth, "<", ErpPubl.code[1]);
		TableDataSet tds = new TableDataSet();
		boolean f = createBalance.createBalance(
				tds,
				ErpPubl.ymd[0],
				iSettleMonth,
				iEndMonth,
				ErpPubl.iCurVal,
				3,
				32767);
		if (!f && tds.isOpen())
			tds.close();
		return f ? tds : null;
	}

	/**
	 * 打印或预览组成发生额汇总表
	 * 
	 * @return DataSet
	 */
	public static DataSet createVoucherTotalP(String codes)
			throws SQLException, DataSetException {
		// As createVoucherTotal but with mask 15, the first four balance fields.
		ErpCreateBalance createBalance = new ErpCreateBalance();
		createBalance.modeVoucherRange = 1;
		ErpCreateBalance.setBalanceCode(true, codes);
		int iEndMonth = ErpPubl.ymd[1];
		int iSettleMonth = ErpPubl.getMaxSettledMonth(ErpPubl.ymd[0],
				iEndMonth, "<", ErpPubl.code[1]);
		TableDataSet tds = new TableDataSet();
		boolean f = createBalance.createBalance(
				tds,
				ErpPubl.ymd[0],
				iSettleMonth,
				iEndMonth,
				15, // 前4个
				3,
				32767);
		if (!f && tds.isOpen())
			tds.close();
		return f ? tds : null;
	}

	/**
	 * 余额表查询
	 * 
	 * @param iyear
	 *            年
	 * @param iSettleMonth
	 *            月
	 * @param codeSort
	 *            汇总码
	 */
	public static void queryBalance(int iyear, int iSettleMonth, String codeSort)
			throws SQLException, DataSetException {
		// A negative year or month, or a null code list, does nothing, and the dialog can cancel;
		// otherwise the given year and month replace ErpPubl.ymd before the query.
		if (iyear < 0 || iSettleMonth < 0 || codeSort == null)
			return;
		if (!ErpDialogPanel.askQueryBlc("余额表查询", codeSort))
			return;
		ErpPubl.ymd[0] = iyear;
		ErpPubl.ymd[1] = iSettleMonth;

		_queryBalance();
	}

	/**
	 * 余额表查询
	 */
	public static void queryBalance() throws SQLException, DataSetException {
		// Same query with no preset code list.
		if (!ErpDialogPanel.askQueryBlc("余额表查询", null))
			return;

		_queryBalance();
	}

	/**
	 * Moves the data set to the first row whose acode equals the account entered in the dialog;
	 * does nothing if the set has no acode column (a failed getColumn leaves column null), the
	 * dialog is cancelled or no account is entered.
	 */
	public static void find(DataSet ds)
			throws DataSetException, SQLException {
		Column column = null;
		try {
			column = ds.getColumn("acode");
		} catch (Exception dse) {
		}
		if (column == null)
			return;
		if (!ErpDialogPanel.askQueryACode("科目查询"))
			return;
		if (ErpPubl.acode == null || ErpPubl.acode.length() <= 0)
			return;
		Variant vv = new Variant();
		for (int row = 0; row < ds.getRowCount(); ++row) {
			ds.getVariant("acode", row, vv);
			if (ErpPubl.acode.equals(vv.getString())) {
				ds.goToRow(row);
				break;
			}
		}
	}

	/**
	 * 余额表预览
	 */
	public static void _queryBalance() throws SQLException, DataSetException {
		// Shows the balance set in a grid: key columns first, with an account-name column after
		// acode, then direction, year-start, opening, period, cumulative and balance columns per
		// selected field. The three bottom rows hold debit totals, credit totals and credit minus
		// debit from the static totals.
		DataSet ds = createBalance();
		if (ds == null)
			return;
		GridTable gt = new GridTable() {
			public void find() {
				try {
					ErpCreateBalance.find(dataSet);
				} catch (Exception e) {
					e.printStackTrace(Message.out);
				}
			}
		};
		gt.setRwFlags(1, true);
		gt.setBottomFixedRows(3);
		int k, h, i, j;
		// Maps each code field name to its row in the bfield result so captions, flags and lengths
		// can be looked up per key column.
		Hashtable indexs = new Hashtable();
		Object objs[][] = JDBC
				.sqlSelect3((Connection) null,
						"select fieldname,dispname,flags,codelen from bfield where fieldname like '_code'");
		if (objs != null) {
			for (k = 0; k < objs.length; ++k)
				indexs.put(objs[k][0], new Integer(k));
		}
		TableColumn tc;
		int fc = ds.getColumnCount();
		String fieldNames[] = ds.getColumnNames(fc);
		boolean tFlag = true;
		Column column = null;
		try {
			column = ds.getColumn("acode");
		} catch (Exception dse) {
		}
		// tFlag false means there is no account column, so the bottom-row labels go on the first
		// code column instead of the account name column.
		if (column == null) {
			tFlag = false;
		}
		// Scans the leading code columns; gattr columns are passed over without a grid column when
		// goods attributes are on, and the first other column ends the scan.
		for (k = 0, j = 0; k < fc; ++k) {
			if (fieldNames[k].endsWith("code")) { // 码
				tc = new TableColumn();
				h = ((Integer) indexs.get(fieldNames[k])).intValue();
				tc.setCellId(fieldNames[k], (String) objs[h][1]);
				if (!tFlag) { // 设置尾部总值
					tc.setBottomValue(new Object[] { "借方合计",
							"贷方合计", "贷方-借方" });
				}
				i = (objs[h][2] == null ? 0 : ((Number) objs[h][2]).intValue());
				h = (objs[h][3] == null ? 0 : ((Number) objs[h][3]).intValue());
				tc.setOptions(4194304, true);
				gt.addColumn(tc);
				++j;
				if (fieldNames[k].equals("acode")) { // Acode
					tc.setDisplayWidth(80);
					tc = new TableColumn();
					tc.setCellId("acode", "科目名"); // A Name
					// The account name width is the code length times 8.
					if (h > 0)
						tc.setDisplayWidth(h * 8);
					tc.setCodeNameMap(new DataSetCodeNameMap(ErpPubl
							.getSharedTblDataSet('a'), "acode",
							"aname"), 128);

					if (tFlag) { // 设置尾部总值
						tc.setBottomValue(new Object[] {
								"借方合计", "贷方合计",
								"贷方-借方" });
					}
					tc.setOptions(4194304, true);
					gt.addColumn(tc);
					++j;
				} else
					ErpPubl.setTableColumnProperty(null, tc, i, h, false, -1); // 设置列显示特征及最小列宽
			} // 码
			else if ((ErpConfig.getOtherOption0() & 8) == 0
					|| !fieldNames[k].startsWith("gattr"))
				break;
		}
		// At most four columns stay fixed on the left.
		gt.setLeftFixedColumns(j <= 4 ? j : 4); // codes 及code Name 为固定列

		tc = new TableColumn();
		tc.setCellId("dc", "借贷");
		tc.setBottomValue(new Object[] { "借", "贷", "贷" });
		tc.setOptions(8, true);
		tc.setDisplayWidth(24);
		// Direction -1 shows as credit, 1 as debit.
		tc
				.createShortStringMap(new short[] { -1, 1 }, new String[] {
						"贷", "借" });
		gt.addColumn(tc);

		i = ErpPubl.captionBalanceField.length;
		// j is reused as the count of selected balance fields; with exactly one, captions are
		// single titles, otherwise two-part captions joined with "|".
		for (k = 0, j = 0; k < i; ++k)
			if ((ErpPubl.iCurVal & (1 << k)) != 0)
				++j;

		// 年初值列
		if ((ErpPubl.dlgOption & 2) != 0) {
			new BigDecimal(0.0).setScale(2, BigDecimal.ROUND_HALF_UP);
			// Year-start columns take bottom values from yBBalanceTotal and use the "balance00" id
			// with the "sum" accessor.
			ErpVoucherTotalTable vt = new ErpVoucherTotalTable("sum");
			for (h = 0; h < i; ++h) {
				if ((ErpPubl.iCurVal & (1 << h)) == 0)
					continue;
				tc = new TableColumn();
				tc
						.setBottomValue(new Object[] {
								yBBalanceTotal[h * 2],
								yBBalanceTotal[h * 2 + 1],
								yBBalanceTotal[h * 2 + 1]
										.subtract(yBBalanceTotal[h * 2]) });
				tc.setTableCellDataAccess(vt);
				k = h;
				tc.setCellId(ErpPubl.nameBalanceField[k]
						+ "balance00", (j != 1 ? "期初余额|" + ErpPubl.captionBalanceField[k]
						: "年初"
								+ (k != 0 ? ErpPubl.captionBalanceField[k]
										+ "余额"
										: ErpPubl.captionRmbBlc[k])));
				tc.setDataType(Variant.BIGDECIMAL);
				ErpPubl.setScale(tc, ErpPubl.nameBalanceField[k],
						ErpPubl.code[0]);
				gt.addColumn(tc);
			} // for(h=0..
		}

		// 期初值列
		if ((ErpPubl.dlgOption & 4) != 0) {
			new BigDecimal(0.0).setScale(2, BigDecimal.ROUND_HALF_UP);
			// Opening columns take bottom values from _balanceTotal and use the "balance0" id.
			ErpVoucherTotalTable vt = new ErpVoucherTotalTable();
			for (h = 0; h < i; ++h) {
				if ((ErpPubl.iCurVal & (1 << h)) == 0)
					continue;
				tc = new TableColumn();
				tc.setBottomValue(new Object[] { _balanceTotal[h * 2],
						_balanceTotal[h * 2 + 1],
						_balanceTotal[h * 2 + 1]
								.subtract(_balanceTotal[h * 2]) });
				tc.setTableCellDataAccess(vt);
				k = h;
				tc.setCellId(ErpPubl.nameBalanceField[k]
						+ "balance0", (j != 1 ? "期初余额|" + ErpPubl.captionBalanceField[k]
						: "期初"
								+ (k != 0 ? ErpPubl.captionBalanceField[k]
										+ "余额"
										: ErpPubl.captionRmbBlc[k])));
				tc.setDataType(Variant.BIGDECIMAL);
				ErpPubl.setScale(tc, ErpPubl.nameBalanceField[k],
						ErpPubl.code[0]);
				gt.addColumn(tc);
			} // for(h=0..
		}

		// 本期借贷
		if ((ErpPubl.dlgOption & 4) != 0) {
			for (h = 0; h < i; ++h) {
				if ((ErpPubl.iCurVal & (1 << h)) == 0)
					continue;
				tc = new TableColumn();
				k = h;
				tc.setCellId(ErpPubl.nameBalanceField[k]
						+ "debit", (j != 1 ? "借方发生额|" + ErpPubl.captionBalanceField[k]
						: (k != 0 ? "借方"
								+ ErpPubl.captionBalanceField[k]
								: ErpPubl.captionRmbBlc[1])));
				// Period debit shows its total in the first bottom row, period credit in the
				// second.
				tc.setBottomValue(new Object[] { balanceTotal[h * 6], null });
				ErpPubl.setScale(tc, ErpPubl.nameBalanceField[k],
						ErpPubl.code[0]);
				gt.addColumn(tc);
			} // for(h=0..

			for (h = 0; h < i; ++h) {
				if ((ErpPubl.iCurVal & (1 << h)) == 0)
					continue;
				tc = new TableColumn();
				k = h;
				tc.setCellId(ErpPubl.nameBalanceField[k]
						+ "credit", (j != 1 ? "贷方发生额|" + ErpPubl.captionBalanceField[k]
						: (k != 0 ? "贷方"
								+ ErpPubl.captionBalanceField[k]
								: ErpPubl.captionRmbBlc[2])));
				tc.setBottomValue(new Object[] { null,
						balanceTotal[h * 6 + 1] });
				ErpPubl.setScale(tc, ErpPubl.nameBalanceField[k],
						ErpPubl.code[0]);
				gt.addColumn(tc);
			} // for(h=0..
		}

		// 累计借贷
		if ((ErpPubl.dlgOption & 2) != 0) {
			for (h = 0; h < i; ++h) {
				if ((ErpPubl.iCurVal & (1 << h)) == 0)
					continue;
				tc = new TableColumn();
				k = h;
				tc.setCellId("sum" + ErpPubl.nameBalanceField[k]
						+ "debit", (j != 1 ? "借方累计|" + ErpPubl.captionBalanceField[k]
						: (k != 0 ? "借方"
								+ ErpPubl.captionBalanceField[k] + "累计"
								: ErpPubl.captionRmbBlc[3])));
				tc.setBottomValue(new Object[] { balanceTotal[h * 6 + 2],
						null });
				ErpPubl.setScale(tc, ErpPubl.nameBalanceField[k],
						ErpPubl.code[0]);
				gt.addColumn(tc);
			} // for(h=0..
			for (h = 0; h < i; ++h) {
				if ((ErpPubl.iCurVal & (1 << h)) == 0)
					continue;
				tc = new TableColumn();
				k = h;
				tc.setCellId("sum" + ErpPubl.nameBalanceField[k]
						+ "credit", (j != 1 ? "贷方累计|" + ErpPubl.captionBalanceField[k]
						: (k != 0 ? "贷方"
								+ ErpPubl.captionBalanceField[k] + "累计"
								: ErpPubl.captionRmbBlc[4])));
				tc.setBottomValue(new Object[] { null,
						balanceTotal[h * 6 + 3] });
				ErpPubl.setScale(tc, ErpPubl.nameBalanceField[k],
						ErpPubl.code[0]);
				gt.addColumn(tc);
			} // for(h=0..
		}

		// 余额
		for (h = 0; h < i; ++h) {
			if ((ErpPubl.iCurVal & (1 << h)) == 0)
				continue;
			tc = new TableColumn();
			// Balance totals are split by direction, with credit minus debit in the third row.
			tc.setBottomValue(new Object[] { balanceTotal[h * 6 + 4],
					balanceTotal[h * 6 + 5],
					balanceTotal[h * 6 + 5].subtract(balanceTotal[h * 6 + 4]) });
			k = h;
			tc.setCellId(ErpPubl.nameBalanceField[k] + "balance",
					(j != 1 ? "余额|"
							+ ErpPubl.captionBalanceField[k] : (k != 0 ? ErpPubl.captionBalanceField[k]
							+ "余额"
							: ErpPubl.captionRmbBlc[k])));
			ErpPubl.setScale(tc, ErpPubl.nameBalanceField[k],
					ErpPubl.code[0]);
			gt.addColumn(tc);
		} // for(h=0..

		String title = "查询：" + ErpPubl.ymd[0] + "年"
				+ ((ErpPubl.dlgOption & 1) == 0 ? ErpPubl.ymd[1]
						+ "月" : "年初") + "余额表";
		ErpPubl.createDataSetInternalFrame(title, gt,
				ds, true);
	}

	/**
	 * 余额表打印
	 */
	public static final void printBalance() throws SQLException,
			DataSetException, PrintFormat.PrintFormatErrorException,
			PrinterException {
		// Prints, or previews when dlgOption has 0x80 set, the balance table with every field and
		// column built by createBalanceP.
		if (!ErpDialogPanel.askPrintBlc("余额表打印"))
			return;
		boolean bPreview = (ErpPubl.dlgOption & 0x80) != 0;
		DataSet ds = createBalanceP();
		if (ds == null)
			return;

		String codesSelected = ErpPubl.codeSort;
		if (codesSelected == null)
			codesSelected = "";
		String s, t;
		int h, i, j;
		Print pm = new Print(null);
		pm.setRwObjectFromDataSet(ds);
		pm.defineMacro("本年", ErpPubl.ymd[0]);
		pm.defineMacro("本月", ((ErpPubl.dlgOption & 1) == 0 ? ErpPubl.ymd[1] : 0));
		if ((ErpPubl.dlgOption & 1) != 0)
			pm.defineMacro("年月", "\"\"+本年+\"年初\"");
		else
			pm.defineMacro("年月", "\"\"+本年+\"年\"+本月+\"月\"");

		Object objs[][] = JDBC
				.sqlSelect3("select fieldname,flags,dispname from bfield where fieldname like '_code'");
		if (objs != null) {
			for (int k = 0; k < objs.length; ++k) {
				s = (String) objs[k][0];
				char c = s.charAt(0);
				// For each code field, N plus its upper-case name evaluates to 1 when its letter
				// is in selectedCodes; the display name, when set, aliases it.
				pm.defineMacro("N" + s.toUpperCase(), "(selectedCodes.indexOf(\"" + c + "\")>=0?1:0)");
				if (objs[k][2] != null) { // 宏名
					pm.defineMacro("N" + objs[k][2], "N" + s.toUpperCase());
				}
				if (codesSelected.indexOf(c) >= 0) {
					h = (objs[k][1] == null ? 0 : ((Number) objs[k][1]).intValue());
					i = 0;
					ErpPubl.definePrintCodeMacro(pm, c, h, i);
				}
			}
		}
		pm.addRwName(0, "dc", "dc");
		pm.defineMacro("余额方向", "dc==-1?\"贷\":(dc==1?\"借\":null)");

		for (j = 0; j < ErpPubl.nameBalanceField.length; ++j) {
			// 余额
			String b = (j != 0 ? (j != 4 ? ErpPubl.captionBalanceField[j] : "附加数量")
					+ "余额" : ErpPubl.captionRmbBlc[0]);
			pm.addRwName(0, b, ErpPubl.nameBalanceField[j] + "balance");
			// 本期借
			if (j != 0)
				s = "借方" + (j != 4 ? ErpPubl.captionBalanceField[j] : "附加数量");
			else
				s = ErpPubl.captionRmbBlc[1];
			pm.addRwName(0, s, ErpPubl.nameBalanceField[j] + "debit");
			// Total macros name the static balanceTotal array by its full name and a fixed slot
			// j*6+offset, so they depend on mapFieldName's layout.
			pm.defineMacro(s + "合计", "talbevex.finance.erpa.ErpCreateBalance.balanceTotal["
					+ j * 6 + "]");
			// 本期贷
			if (j != 0)
				t = "贷方" + (j != 4 ? ErpPubl.captionBalanceField[j] : "附加数量");
			else
				t = ErpPubl.captionRmbBlc[2];
			pm.addRwName(0, t, ErpPubl.nameBalanceField[j] + "credit");
			pm.defineMacro(t + "合计", "talbevex.finance.erpa.ErpCreateBalance.balanceTotal["
					+ (j * 6 + 1) + "]");
			// 累计借
			String sd = (j != 0 ? "借方"
					+ (j != 4 ? ErpPubl.captionBalanceField[j] : "附加数量") + "累计"
					: ErpPubl.captionRmbBlc[3]);
			pm.addRwName(0, sd, "sum" + ErpPubl.nameBalanceField[j] + "debit");
			pm.defineMacro(sd + "合计", "talbevex.finance.erpa.ErpCreateBalance.balanceTotal["
					+ (j * 6 + 2) + "]");
			// 累计贷
			String sc = (j != 0 ? "贷方"
					+ (j != 4 ? ErpPubl.captionBalanceField[j] : "附加数量") + "累计"
					: ErpPubl.captionRmbBlc[4]);
			pm.addRwName(0, sc, "sum" + ErpPubl.nameBalanceField[j] + "credit");
			pm.defineMacro(sc + "合计", "talbevex.finance.erpa.ErpCreateBalance.balanceTotal["
					+ (j * 6 + 3) + "]");

			// 期初及年初余额
			pm.defineMacro("期初" + b, b + "+(" + t + "-" + s + ")*dc");
			// The opening balance is balance + (credit - debit) * dc. Example: dc 1, balance 100,
			// debit 30, credit 10 give 80, the same figure mapIndex adds to _balanceTotal. The
			// year-start balance uses the cumulative columns the same way.
			pm.defineMacro("年初" + b, b + "+(" + sc + "-" + sd + ")*dc");

			pm.defineMacro("借方" + b + "合计",
					"talbevex.finance.erpa.ErpCreateBalance.balanceTotal["
					+ (j * 6 + 4) + "]");
			pm.defineMacro("贷方" + b + "合计",
					"talbevex.finance.erpa.ErpCreateBalance.balanceTotal["
					+ (j * 6 + 5) + "]");
		}
		pm.addDefaultGlobalVar("selectedCodes", codesSelected);
		ErpPubl.definePublicMacro(pm);
		pm.defineMacro("N科目", "selectedCodes.indexOf(\"a\")>=0?1:0");
		pm.defineMacro("N部门", "selectedCodes.indexOf(\"b\")>=0?1:0");
		pm.defineMacro("N币种", "selectedCodes.indexOf(\"f\")>=0?1:0");
		pm.defineMacro("N客户", "selectedCodes.indexOf(\"c\")>=0?1:0");
		pm.defineMacro("N商品", "selectedCodes.indexOf(\"g\")>=0?1:0");
		pm.defineMacro("N核销", "selectedCodes.indexOf(\"x\")>=0?1:0");

		// 打印格式
		boolean fFlag = codesSelected.indexOf('f') >= 0,
				qFlag = codesSelected.indexOf('g') >= 0;
		String str_report = "";
		// Candidate layout names, most specific first (currency and quantity, currency, quantity,
		// plain), joined with "/".
		if (fFlag && qFlag)
			str_report += ("余额表:外币数量/余额表:外币数量:%/"); // 外币
		if (fFlag)
			str_report += ("余额表:外币/余额表:外币:%/"); // 外币
		if (qFlag)
			str_report += ("余额表:数量/余额表:数量:%/"); // 数量
		str_report += ("余额表/余额表:普通/余额表:普通:%"); // 金额
		if (!pm.loadFromDef(1, 1, str_report))
			return;
		pm.preparePrint();
		if (bPreview) {
			pm.preview("余额表");
		} else
			pm.print();
	}

	/**
	 * 科目汇总表打印
	 */
	public static final void printVouTotal() throws SQLException,
			DataSetException, PrintFormat.PrintFormatErrorException,
			PrinterException {
		// The dialog offers code fields whose flags have bit 256 set (flags mod 512 >= 256; 300
		// qualifies, 600 gives 88 and does not); the data set is then built with non-sorted codes
		// limited to a, b, f and g.
		int k;
		String s = "select distinct fieldname from bfield where fieldname like '_code' and ("
				+ JDBC.sqlModFunction("flags", 512)
				+ ">=256) "
				+ " order by fieldname";
		Object objs[] = JDBC.sqlSelect2(s);
		String codesSelected = "";
		for (k = 0; k < objs.length; ++k)
			codesSelected += ((String) objs[k]).charAt(0);
		if (!ErpDialogPanel.askPrintVouTotal(codesSelected,
				"科目汇总表打印"))
			return;
		boolean bPreview = (ErpPubl.dlgOption & 0x80) != 0;
		DataSet ds = createVoucherTotalP("abfg");
		if (ds == null)
			return;

		codesSelected = ErpPubl.codeSort;
		if (codesSelected == null)
			codesSelected = "";
		String t;
		int h, i, j;
		Print pm = new Print(null);
		pm.setRwObjectFromDataSet(ds);
		pm.defineMacro("本年", ErpPubl.ymd[0]);
		pm.defineMacro("本月", ErpPubl.ymd[1]);
		pm.defineMacro("年月", "\"\"+本年+\"年\"+本月+\"月\"");
		String vouType = (ErpPubl.vouType >= 0 ? Integer.toString(ErpPubl.vouType) : "*");
		pm.defineStrMacro("凭证类别", vouType);
		pm.defineMacro("凭证类别号", ErpPubl.vouType);
		pm.defineStrMacro("凭证类别名", ErpPubl.vouTypeName);
		// 凭证号
		int vno1 = ErpPubl.vouNo1;
		int vno2 = ErpPubl.vouNo2;
		String where = getVoucherRangeWhere();
		// An open or 32767 end voucher number is replaced by the highest vno in hvoucher for the
		// month and range, when one exists.
		if (vno2 <= 0 || vno2 == 32767) {
			s = "select max(vno) from hvoucher where year="
					+ ErpPubl.ymd[0] + " and month="
					+ ErpPubl.ymd[1] + " and (" + where + ")";
			Object mx = JDBC.sqlSelect1(s);
			if (mx != null)
				vno2 = ((Number) mx).intValue();
		}
		// 审核人
		s = "select distinct vcheck from hvoucher where year="
				+ ErpPubl.ymd[0] + " and month="
				+ ErpPubl.ymd[1] + " and (" + where + ")";
		// Distinct checkers of the range, joined with commas and nulls skipped; the macro gets
		// null when there are none.
		objs = JDBC.sqlSelect2(s);
		String checkers = null;
		if (objs != null) {
			for (k = 0; k < objs.length; ++k) {
				if (objs[k] == null)
					continue;
				if (checkers == null)
					checkers = ((String) objs[k]);
				else
					checkers += ("," + ((String) objs[k]));
			}
		}
		pm.defineStrMacro("审核人", checkers);
		pm.defineMacro("起始凭证号", vno1);
		pm.defineMacro("终止凭证号", vno2);
		pm.defineStrMacro("凭证号范围", vno1 + " 至 " + vno2 + "53F7");// 凭证号范围
		// 日期
		String rq1 = ErpPubl.toString(ErpPubl.vouDate[0]);
		String rq2 = ErpPubl.toString(ErpPubl.vouDate[1]);
		pm.defineStrMacro("起始日期", rq1);
		pm.defineStrMacro("终止日期", rq2);
		pm.defineStrMacro("日期范围", rq1 + " 至 " + rq2);
		pm.defineStrMacro("凭证范围", rq1 + " 至 " + rq2 + "," + vno1 + " 至 "
				+ vno2 + "53F7");

		Object codes[][] = JDBC
				.sqlSelect3("select fieldname,flags,dispname from bfield where fieldname like '_code'");
		if (codes != null) {
			for (k = 0; k < codes.length; ++k) {
				s = (String) codes[k][0];
				char c = s.charAt(0);
				pm.defineMacro("N" + s.toUpperCase(), "(selectedCodes.indexOf(\"" + c + "\")>=0?1:0)");
				if (codes[k][2] != null) { // 宏名
					pm.defineMacro("N" + codes[k][2], "N" + s.toUpperCase());
				}
				if (codesSelected.indexOf(c) >= 0) {
					h = (codes[k][1] == null ? 0 : ((Number) codes[k][1]).intValue());
					i = 0;
					ErpPubl.definePrintCodeMacro(pm, c, h, i);
				}
			}
		}
		pm.addRwName(0, "dc", "dc");
		pm.defineMacro("余额方向", "dc==-1?\"贷\":(dc==1?\"借\":null)");

		for (j = 0; j < ErpPubl.nameBalanceField.length; ++j) {
			// 余额
			String b = (j != 0 ? (j != 4 ? ErpPubl.captionBalanceField[j] : "附加数量")
					+ "余额" : ErpPubl.captionRmbBlc[0]);
			pm.addRwName(0, b, ErpPubl.nameBalanceField[j] + "balance");
			// 本期借
			if (j != 0)
				s = "借方" + (j != 4 ? ErpPubl.captionBalanceField[j] : "附加数量");
			else
				s = ErpPubl.captionRmbBlc[1];
			pm.addRwName(0, s, ErpPubl.nameBalanceField[j] + "debit");
			pm.defineMacro(s + "合计", "talbevex.finance.erpa.ErpCreateBalance.balanceTotal["
					+ j * 6 + "]");
			// 本期贷
			if (j != 0)
				t = "贷方" + (j != 4 ? ErpPubl.captionBalanceField[j] : "附加数量");
			else
				t = ErpPubl.captionRmbBlc[2];
			pm.addRwName(0, t, ErpPubl.nameBalanceField[j] + "credit");
			pm.defineMacro(t + "合计", "talbevex.finance.erpa.ErpCreateBalance.balanceTotal["
					+ (j * 6 + 1) + "]");

			// 期初余额
			pm.defineMacro("期初" + b, b + "+(" + t + "-" + s + ")*dc");

			pm.defineMacro("借方" + b + "合计",
					"talbevex.finance.erpa.ErpCreateBalance.balanceTotal["
					+ (j * 6 + 4) + "]");
			pm.defineMacro("贷方" + b + "合计",
					"talbevex.finance.erpa.ErpCreateBalance.balanceTotal["
					+ (j * 6 + 5) + "]");
		}
		pm.addDefaultGlobalVar("selectedCodes", codesSelected);
		pm.defineMacro("N科目", "selectedCodes.indexOf(\"a\")>=0?1:0");
		pm.defineMacro("N部门", "selectedCodes.indexOf(\"b\")>=0?1:0");
		pm.defineMacro("N币种", "selectedCodes.indexOf(\"f\")>=0?1:0");
		pm.defineMacro("N商品", "selectedCodes.indexOf(\"g\")>=0?1:0");
		ErpPubl.definePublicMacro(pm);

		// 打印格式
		boolean fFlag = codesSelected.indexOf('f') >= 0,
				qFlag = codesSelected.indexOf('g') >= 0;
		String str_report = "";
		if (fFlag && qFlag)
			str_report += ("科目汇总表:外币数量/科目汇总表:外币数量:%/"); // 外币
		if (fFlag)
			str_report += ("科目汇总表:外币/科目汇总表:外币:%/"); // 外币
		if (qFlag)
			str_report += ("科目汇总表:数量/科目汇总表:数量:%/"); // 数量
		// Adds layout names keyed by the caption of field 0 before the plain ones.
		str_report += ("科目汇总表:"
				+ ErpPubl.captionBalanceField[0] + "/科目汇总表:"
				+ ErpPubl.captionBalanceField[0]
				+ ":%/"); // 金额

		str_report += ("科目汇总表/科目汇总表:普通/科目汇总表:普通:%"); // 金额
		if (!pm.loadFromDef(1, 1, str_report))
			return;
		pm.preparePrint();
		if (bPreview) {
			pm.preview("科目汇总表");
		} else
			pm.print();
	}
}
