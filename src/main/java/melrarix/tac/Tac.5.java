package melrarix.tac;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.Erpdata;

public class Tac
    implements Runnable
{
	//按位记下每个置位的码位在数据行中的列号
	private static final void fillBitsIndex(int bits, int[] outBitsIndex)
	{
		// Gives each set bit its column number, counting only set bits. Example: bits 0b1011 (a,
		// b, d) gives index[0]=0, index[1]=1, index[3]=2. Unset letters keep 0, which is why
		// callers treat 0 as "absent" for every letter but 'a'.
		int n = 0;
		for (int k = 0; k < 26; k++)
		{
			if ( (bits & 1 << k) != 0)
			{
				outBitsIndex[k] = n++;
			}
		}
	}

	private static int bitBalanceCodeTag(String s)
	{
		// Each lowercase letter sets its bit (a=bit 0). Other characters are ignored, and null
		// gives 0. Example: "(ab)" gives 0b11.
		int ret = 0;

		if (s != null)
		{
			for (int i = 0; i < s.length(); i++)
			{
				char ch = s.charAt(i);
				if (ch < 'a' || ch > 'z')
				{
					continue;
				}
				ret |= 1 << ch - 'a';
			}
		}

		return ret;
	}

	protected String[] balanceDataCode;
	public String defaultCodeFilter1;
	public String defaultCodeFilter2;
	private String levledCodeTags; //含带级次的科目的标志, 若null表示暂没取过值

	public int defaultReportDataTT; //缺省表名序号(0表示用第一个表，1用第二个表)
	public String defaultReportId; //默认报表ID
	public String defaultCorpId; //默认公司ID
	public int defaultYear; //默认年
	public int defaultMonth;
	public int defaultDay;
	public int defaultYear2;
	public int defaultMonth2;
	public int defaultDay2;
	public int defaultVType; //默认凭证类型
	public java.util.Date defaultDate; //默认凭证日期
	public int defaultVouGentype; //默认凭证产生类型

	public int defaultReportRow; //默认表行
	public int defaultReportCol; //默认表列

	/**
	 * Bit 0 set stops year and monthFrom from taking the defaults.
	 */
	public int ignoreDefaultYearMonth = 0; //在余额取数中，指定某部分参数不用缺省参数
	public static final String[] RptDataName =
		{
		"rptdata", "rptdatathou", "rptdata2"};
	public static final String[] RptTextDataName =
		{
		"rpttextdata", "rpttextdatathou", "rpttextdata2"};
	protected Hashtable rptColAttr; //表列基本属性([整型index*2]列ID,[整型index*2+1]列属性掩码)
	protected Hashtable rptAttr; //表基本属性([Object]rptname,[整型值]rpttype)

	protected Hashtable reportDataCache;

	private static final BigDecimal ZEROBIGDECIMAL = new BigDecimal(0d);

	private Hashtable balanceDataCache; //用于缓存取过的余额([Long]->[Object[][]])

	public void addBalanceDataCode(char ch, String code)
	{
		if (balanceDataCode == null)
		{
			return;
		}
		if (code == null)
		{
			return;
		}
		StringBuffer a = new StringBuffer();
		// ch must be in a..z or the array index fails. getBalance0 checks this before calling.
		String s = balanceDataCode[ch - 'a'];
		if (s == null)
		{
			s = code;
		}
		else
		{
			a.append(",").append(s).append(",");
			// Commas are wrapped around both sides so a code that is a prefix of a stored one
			// still counts as new. Example: stored "101,102" does not contain ",10,", so "10" is
			// appended.
			if (a.indexOf(new StringBuffer(",").append(code).append(",").toString()) >= 0)
			{
				return;
			}
			s += "," + code;
		}
		balanceDataCode[ch - 'a'] = s;
	}

	/**
	 * 获取科目余额数据
	 * @param asFlag boolean true表示取带借贷标志的余额
	 * @param sumFlag int bit0:方向固定为1, bit1:方向固定为-1, bit2:只取与方向一致的科目,
	 *  bit4:分组时只累加为正的组, bit5:分组时只累加为负的组, bit7:不区分正负, bit8:使用缺省过滤1
	 * @param codeFilter String 科目过滤
	 * @param grpCode String 分组及附加过滤(以&分隔)
	 * @param codeType String 取数字段
	 * @param year int
	 * @param monthFrom int
	 * @param monthTo int
	 * @return BigDecimal
	 */

	protected BigDecimal getBalance0(boolean asFlag, int sumFlag, String codeFilter,
									 String grpCode, String codeType, int year,
									 int monthFrom, int monthTo)
	{
		//调整年、月
		if ( (year == 0) && ( (ignoreDefaultYearMonth & 1) == 0))
		{
			year = defaultYear;
		}
		if ( (monthFrom < 0) && ( (ignoreDefaultYearMonth & 1) == 0))
		{
			monthFrom = defaultMonth;
		}
		if (monthTo < 0)
		{
			monthTo = monthFrom;
		}

		//调整取数类型（内部）
		final int calcTypeInt = mapBalanceDataField(codeType, asFlag);
		if (calcTypeInt < 0)
		{
			Message.out.println("Invalid field name:" + codeType);
			return null;
		}
		if (asFlag && (calcTypeInt % 3 != 2))
		{
			// Debit and credit fields taken apart are always non-negative. Setting 0x80 and
			// masking with 0xf0 drops bits 0-3, and also any 0x100 the caller passed. After this,
			// default filter 1 applies only through the empty-filter rule below.
			sumFlag |= 0x80; //借贷分别取出的总是为正
			sumFlag &= 0xf0;
		}
		else if (!asFlag)
		{
			sumFlag |= 0x80; //不带标志的总是为正
		}
		// Signed summing happens only when 0x80 is still clear, that is, asFlag with a field where
		// calcTypeInt % 3 == 2.
		boolean negSingMask = (sumFlag & 0x80) == 0;

		if ( (codeFilter == null) || (codeFilter.length() == 0))
		{
			sumFlag |= 0x100; //无科目过滤时加入缺省过滤1
		}

		Vector filters = new Vector(); //[String]
		int codeTagsFilter = 0;
		int codeTagsGrp = 0;

		//将过滤项目转换成vector
		codeTagsFilter |= parseBalanceCodeFilter(codeFilter, filters, codeTagsFilter);

		//分组
		Hashtable balanceSum = null;
		{
			String[] g = Utilities.splitString(grpCode, '&');
			if (g != null)
			{
				for (int i = 0; i < g.length; i++)
				{
					// An element of more than two characters wrapped in parentheses names the
					// grouping letters. Only the first such element is used, and later ones are
					// just logged. Every other element is an extra filter.
					if (g[i].length() > 2 && g[i].charAt(0) == '(' && g[i].charAt(g[i].length() - 1) == ')')
					{
						if (codeTagsGrp > 0)
						{
							Message.out.println("太多的分组说明");
						}
						else
						{
							codeTagsGrp = bitBalanceCodeTag(g[i]);
						}
					}
					else
					{
						codeTagsFilter |= parseBalanceCodeFilter(g[i], filters, 0);
					}
				}
			}
		}

		// 加入固定参数(在上面处理后)
		if ( (sumFlag & 0x100) != 0)
		{
			codeTagsFilter |= parseBalanceCodeFilter(defaultCodeFilter1, filters, codeTagsFilter);
		}
		codeTagsFilter |= parseBalanceCodeFilter(defaultCodeFilter2, filters, codeTagsFilter);

		//获取筛选参数同时计算标志位,以及确定需要访问的表
		String sw = null; //对第一个科目取值的科目，用于确定借贷方向
		int codeTags = codeTagsGrp;
		String[] a = new String[filters.size()];
		for (int i = 0; i < a.length; i++)
		{
			String s = (String) filters.elementAt(i);
			a[i] = s;
			char ch = s.charAt(0);

			// The direction comes from the first 'a' filter. Its leading digits are used only when
			// there are at least 3.
			if (ch == 'a' && sw == null)
			{
				sw = Utilities.getLeftDigit(s.substring(1));
				if (sw.length() < 3)
				{
					sw = null;
				}
			}

			if (ch < 'a' || ch > 'z')
			{
				Message.out.println("Invalid filter:" + s);
			}
			else
			{
				codeTags |= 1 << ch - 'a';
				if (balanceDataCode != null)
				{
					addBalanceDataCode(ch, Utilities.getLeftDigit(s.substring(1)));
				}
			}
		}
		filters = null;

		//找出借贷方向
		int zb = 0;
		boolean checkDC = (sumFlag & 4) != 0; //只取与方向一致的科目
		if ( (sumFlag & 1) != 0)
		{
			zb = 1;
		}
		else if ( (sumFlag & 2) != 0)
		{
			zb = -1;
		}
		else if (sw != null && negSingMask)
		{
			zb = findACodeDC(sw);
		}

		//分组且只取为正或为负的组时，先按组求和
		if (codeTagsGrp != 0 && (sumFlag & 0x30) != 0)
		{
			balanceSum = new Hashtable();
		}

		//取出有效的数据(可能按月份)
		BigDecimal ret = null;
		// If any month in the range has no data, the whole result is null, even when earlier
		// months matched. An empty range (monthFrom > monthTo) also returns null.
		for (int nm = monthFrom; nm <= monthTo; nm++)
		{
			//调整需要访问表
			Long lk = getBalanceDataCached(year, nm, codeTags, asFlag);
			if (lk == null)
			{
				//若没有相应数据，则返回再说
				return null;
			}
			// The low 26 bits of the key tell which code letters the cached table holds. Its first
			// nColFrom columns are those codes in bit order, followed by the data fields. Example:
			// letters a, b and d give three code columns, so field 0 is column 3.
			int codeTagUsed = lk.intValue() & 0x03FFFFFF;
			final int nColFrom = Utilities.countBits(codeTagUsed);

			//必须有缺省表
			if ( (codeTagUsed & 1) == 0)
			{
				throw new RuntimeException("内部错");
			}
			int[] bits = new int[26];
			fillBitsIndex(codeTagUsed, bits);

			{
				Object[][] curTable = (Object[][]) balanceDataCache.get(lk);
				for (int nRow = 0; nRow < curTable.length; nRow++)
				{
					//本行科目的借贷方向
					String rowCode = (String) curTable[nRow][0];
					int rowDC = findACodeDC(rowCode);
					// Anything other than -1 counts as direction 1.
					if (rowDC != -1)
					{
						rowDC = 1;
					}
					// With no fixed or derived direction, the first row that reaches this point
					// sets zb for the rest of the call.
					if (zb != 1 && zb != -1)
					{
						zb = rowDC;
					}
					if (checkDC && rowDC != zb)
					{
						continue;
					}
					//-----比较判断各科目项是否符合--------------------
					checkHit:
					{
						for (int nfltr = 0; nfltr < a.length; nfltr++)
						{
							String s = a[nfltr];
							char ch = s.charAt(0);
							int chi = ch - 'a';
							// A filter whose first character is not a..z was only logged above.
							// Here it throws as soon as any row is checked.
							if (chi < 0 || chi >= 26 || (chi != 0 && bits[chi] == 0))
							{
								throw new RuntimeException("内部错");
							}
							String curCode = (String) (curTable[nRow][bits[chi]]);

							// The letters are loaded once. On an exception or a null result they
							// fall back to "ab" and are not fetched again, since the field is then
							// non-null.
							if (levledCodeTags == null)
							{
								try
								{
									levledCodeTags = Erpdata.findLevledCodeTags();
								}
								catch (Exception ex)
								{
									Message.printException(ex, MainApp.isDebug);
								}
							}
							if (levledCodeTags == null)
							{
								levledCodeTags = "ab"; //取不到时的缺省值
							}

							boolean b = Utilities.likeOneOf(curCode,
								s.substring(1).replace('%', '*').replace('_', '?'), null,
								levledCodeTags.indexOf(ch) < 0 ? null : "*", false);

							if (!b)
							{
								break checkHit;
							}
						} //比较多个对象
						//----------------------------------------------

						final BigDecimal min = Type.toBigDecimal((Number) curTable[nRow][nColFrom + calcTypeInt]);
						if (min != null)
						{
							if (balanceSum != null)
							{
								// The group key is the row's codes for each group letter, joined
								// by tabs in letter order.
								String key = null;
								for (int i = 0; i < 26; i++)
								{
									if ( (codeTagsGrp & 1 << i) != 0)
									{
										if (i > 0 && bits[i] == 0)
										{
											throw new RuntimeException("内部错");
										}
										String t = (String) (curTable[nRow][bits[i]]);
										if (key == null)
										{
											key = t;
										}
										else
										{
											key += '\t' + t;
										}
									}
								}
								if (key == null)
								{
									throw new RuntimeException("内部错");
								}

								BigDecimal o = (BigDecimal) balanceSum.get(key);
								if (o == null)
								{
									// In signed mode, rows whose direction differs from zb are
									// subtracted. This folds both directions into zb. Example:
									// with zb=1, rows of 100 (direction 1) and 30 (direction -1)
									// give 70.
									balanceSum.put(key, negSingMask && rowDC != zb ? min.negate() : min);
								}
								else
								{
									balanceSum.put(key, negSingMask && rowDC != zb ? o.subtract(min) :
										o.add(min)); //对于不符合缺省方向的往缺省方向凑数
								}
							}
							else
							{
								ret = ret == null ? (negSingMask && rowDC != zb ? min.negate() : min) :
									(negSingMask && rowDC != zb ? ret.subtract(min) : ret.add(min));
							}
						}
					} //目标科目
				} //循环所有行
			}
		}

		//若 balanceSum 非空则是分组处理,只累加符合正负要求的组
		//若 balanceSum 空，求和处理
		if (balanceSum != null)
		{
			// Only groups with the requested sign are added: positive with bit4, negative with
			// bit5. A group summing to zero is never added. If no group qualifies, the result is
			// null.
			for (Enumeration en = balanceSum.elements(); en.hasMoreElements(); )
			{
				BigDecimal min = (BigDecimal) en.nextElement();
				int sig = min.signum();
				if ( (sumFlag & 16) != 0 && sig > 0 || (sumFlag & 32) != 0 && sig < 0)
				{
					ret = ret == null ? min : ret.add(min);
				}
			}
		}

		return ret;
	}

	/**
	 * 获取Hashtable型的报表缓存
	 * @return Hashtable
	 */
	public Hashtable getReportDataCache()
	{
		 return reportDataCache;
	}

	public void setDefaultReportId(String a)
	{
		defaultReportId = a;
	}

	public void setDefaultCorpId(String a)
	{
		defaultCorpId = a;
	}

	public void setDefaultReportDataTT(int a)
	{
		defaultReportDataTT = a;
	}

	public void setDefaultYearMonthDay(int a, int b, int c, boolean defineMacros)
	{
		if (a >= 0)
		{
			defaultYear = a;
			if (defineMacros)
			{
				defineMacro("THEYEAR", a);
			}
		}
		if (b >= 0)
		{
			defaultMonth = b;
			if (defineMacros)
			{
				defineMacro("THEMONTH", b);
			}
		}
		if (c >= 0)
		{
			defaultDay = c;
			if (defineMacros)
			{
				defineMacro("THEDAY", c);
			}
		}
		// The second date always restarts from the first, so call setDefaultYearMonthDay2 after
		// this one. Negative arguments leave a part unchanged.
		defaultYear2 = defaultYear;
		defaultMonth2 = defaultMonth;
		defaultDay2 = defaultDay;
	}

	public void setDefaultYearMonthDay2(int a, int b, int c, boolean defineMacros)
	{
		if (a >= 0)
		{
			defaultYear2 = a;
			if (defineMacros)
			{
				defineMacro("THEYEAR2", a);
			}
		}
		if (b >= 0)
		{
			defaultMonth2 = b;
			if (defineMacros)
			{
				defineMacro("THEMONTH2", b);
			}
		}
		if (c >= 0)
		{
			defaultDay2 = c;
			if (defineMacros)
			{
				defineMacro("THEDAY2", c);
			}
		}
	}

	public void setDefaultDate(java.util.Date d)
	{
		defaultDate = d;
	}

	public Date getDefaultDate()
	{
		return defaultDate;
	}

	public void setDefaultVType(int a)
	{
		defaultVType = a;
	}

	public int getDefaultVType()
	{
		return defaultVType;
	}

	public void setDefaultVouGentype(int a)
	{
		defaultVouGentype = a;
	}

	public int getDefaultVouGentype()
	{
		return defaultVouGentype;
	}


	//以下是报表部分================================================

	//报表数据缓存的键
	public static final String keyReportDataCached(int tt, String rptId, String corpId, int year,
		int month, int day, int rowNo, int colNo)
	{
		return new StringBuffer().append(tt).append(".").append(rptId).append(
		'.').append(corpId).append('.').append(year).append('-').append(month).append('-').append(
		day).append('.').append(rowNo).append('.').append(colNo).toString();
	}

	private void ensureReportDataCached(int tt, String rptId, String corpId, int year, int month,
										int day)
	{
		String key = keyReportDataCached(tt, rptId, corpId, year, month, day, 0, 0);
		if (reportDataCache == null)
		{
			reportDataCache = new Hashtable();
		}
		else
		{
			if (reportDataCache.get(key) != null)
			{
				return;
			}
		}
		//先做标记,避免重复查询
		reportDataCache.put(key, ZEROBIGDECIMAL);
		try
		{
			String colRange = null;
			int[] colAttr = getReportColAttr(rptId);
			int nk = 0;
			for (int i = 0; i < colAttr.length; i += 2)
			{
				if ( (colAttr[i + 1] & 1) != 0)
				{
					nk++;
				}
			}
			if (nk > 0)
			{
				int[] daysAttr = new int[nk];
				nk = 0;
				for (int i = 0; i < colAttr.length; i += 2)
				{
					if ( (colAttr[i + 1] & 1) != 0)
					{
						daysAttr[nk++] = colAttr[i];
					}
				}
				colRange = Utilities.filterFormat(" or ", "rptcolid=%0",
												  "rptcolid between %0 and %1", daysAttr, true);
			}
			//SQL字符串中的单引号需转义
			String sqlCorpId = String.valueOf(corpId).replace("'", "''");
			String sqlRptId = String.valueOf(rptId).replace("'", "''");
			// When some column has attribute bit 1, two passes run. The first reads the numeric
			// table without those columns. The second reads the text table for those columns only.
			for (int nTimes = 0; nTimes < (colRange != null ? 2 : 1); nTimes++)
			{
				String sql = nTimes != 0 ? new StringBuffer(
					"select rptrowid,rptcolid,data from ").
					append(RptTextDataName[tt]).
					append(" where year=").append(year).
					append(" and month=").append(month).
					append(" and day=").append(day).
					append(" and corp='").append(sqlCorpId).
					append("' and rptid='").append(sqlRptId).
					append("'").toString() :
					new StringBuffer(
						"select rptrowid,rptcolid,data from ").
					append(RptDataName[tt]).
					append(" where year=").append(year).
					append(" and month=").append(month).
					append(" and day=").append(day).
					append(" and corp='").append(sqlCorpId).
					append("' and rptid='").append(sqlRptId).
					append("'").toString();
				if (colRange != null)
				{
					sql = new StringBuffer(sql).append(" and ").append(nTimes != 0 ? "" :
						" not ").append(colRange).
						toString();
				}
				if (MainApp.isDebug)
				{
					System.out.println(sql);
				}
				Object[][] a = JDBC.sqlSelect3(sql);
				for (int i = 0; i < a.length; i++)
				{
					if (a[i][2] == null)
					{
						continue;
					}
					int row = ( (Number) a[i][0]).intValue();
					int col = ( (Number) a[i][1]).intValue();
					key = keyReportDataCached(tt, rptId, corpId, year, month, day, row,
											  col);
					BigDecimal data = null;

					if (a[i][2] instanceof BigDecimal)
					{
						data = (BigDecimal) a[i][2];
					}
					else if (a[i][2] instanceof Number)
					{
						// Non-BigDecimal numbers go through double and are cut to 4 decimals, so
						// 0.1 is stored as 0.1000 rather than its long binary expansion.
						data = new BigDecimal( ( (Number) a[i][2]).doubleValue());
						if (data.scale() > 4)
						{
							data = data.setScale(4, BigDecimal.ROUND_HALF_UP);
						}
					}
					else if (!(a[i][2] instanceof String))
					{
						continue;
					}
					reportDataCache.put(key, a[i][2] instanceof String ? a[i][2] : data);
				}
			}
		}
		catch (SQLException sqle)
		{
		}
	}

	//是否报表显示取值为空白 (根据报表类型)
	protected boolean isReportCellNotFound(int tt, int year, int month1, int day, String rptId, String corpId,
										   int r1, int r2, int c1, int c2)
	{
		return false;
	}

	/**
	 * 按缺省参数取表数据
	 * @param row int
	 * @param col int
	 * @return Object BigDecimal 或 String
	 */
	public final Object getReportData0(int row, int col)
	{
		return getReportData0(defaultReportDataTT, defaultReportId, defaultCorpId,
							  row, row, col, col, defaultYear, defaultMonth, defaultMonth2,
							  defaultDay, defaultDay2);
	}

	/**
	 * 按缺省参数取指定表的数据
	 * @param nTT int
	 * @param row int
	 * @param col int
	 * @return Object BigDecimal 或 String
	 */
	public final Object getReportData0(int nTT, int row, int col)
	{
		return getReportData0(nTT, defaultReportId, defaultCorpId, row, row, col, col,
							  defaultYear, defaultMonth, defaultMonth2,
							  defaultDay, defaultDay2);
	}

	private int[] getReportColAttr(String rptId) throws SQLException
	{
		if (rptColAttr == null)
		{
			rptColAttr = new Hashtable();
		}
		int[] colAttr = (int[]) rptColAttr.get(rptId);
		if (colAttr == null)
		{
			Object[][] a = JDBC.sqlSelect3("select rptcolid,attr from rptcol where " +
										   "rptid='" + String.valueOf(rptId).replace("'", "''") +
										   "' order by rptcolid");
			if (a == null)
			{
				a = new Object[0][];
			}
			// Pairs of (column id, attribute mask). A null attribute is stored as 0, and an empty
			// result is still cached for the report.
			colAttr = new int[a.length * 2];
			for (int i = 0; i < a.length; i++)
			{
				colAttr[i * 2] = ( (Number) a[i][0]).intValue();
				colAttr[i * 2 + 1] = a[i][1] != null ? ( (Number) a[i][1]).intValue() : 0;
			}
			rptColAttr.put(rptId, colAttr);
			return colAttr;
		}
		else
		{
			return colAttr;
		}
	}

	private Object[] getReportAttr(String rptId)
	{
		if (rptAttr == null)
		{
			rptAttr = new Hashtable();
		}
		Object[] rptAttr2 = (Object[]) rptAttr.get(rptId);
		if (rptAttr2 != null)
		{
			return rptAttr2;
		}
		try
		{
			rptAttr2 = JDBC.sqlSelect2("select rptname,rpttype from rptname where " +
									   "rptid='" + String.valueOf(rptId).replace("'", "''") + "'");
		}
		catch (SQLException ex)
		{
			ex.printStackTrace(Message.out);
		}
		// On failure or no row, an empty pair is cached, so the lookup is not retried.
		if (rptAttr2 == null)
		{
			rptAttr2 = new Object[2];
		}
		rptAttr.put(rptId, rptAttr2);
		return rptAttr2;
	}

	private boolean isDayReport(String rptId)
	{
		Object[] a = getReportAttr(rptId);
		if (a == null)
		{
			return false;
		}
		else if (a[1] instanceof Number && ( ( (Number) a[1]).intValue() & 1) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 带参数取表数据
	 * @param tt int
	 * @param rptId String
	 * @param corpId String
	 * @param row1 int
	 * @param row2 int
	 * @param col1 int
	 * @param col2 int
	 * @param year int
	 * @param month1 int
	 * @param month2 int
	 * @param day1 int
	 * @param day2 int
	 * @return Object
	 */
	public final Object getReportData0(int tt, String rptId, String corpId,
									   int row1, int row2, int col1, int col2,
									   int year, int month1, int month2,
									   int day1, int day2)
	{
		//取出符合要求的数
		String[] corps = Utilities.splitString(corpId, ',');
		BigDecimal ret = null;

		boolean isDayReport = isDayReport(rptId);
		Message.debugPrintln("getReportData0:corpId=" + corpId +
							 ",day1=" + day1 + ",day2=" + day2 + ",month1=" + month1 +
							 ",month2=" + month2 + ",r1=" + row1 + ",r2=" + row2 + ",c1=" +
							 col1 + ",c2=" + col2 + ",isDayReport=" + isDayReport + ",rptId=" + rptId);
		for (int i = 0; i < corps.length; i++)
		{
			for (int month = month1; month <= month2; month++)
			{
				// Non-day reports read only day 0 of each month. Day reports run from day1 in the
				// first month (day 1 otherwise) to day2 in the last month (the month's last day
				// otherwise). Example: months 1-2, days 20-5 covers Jan 20-31 and Feb 1-5.
				for (int day = isDayReport ? (month != month1 ? 1 : day1) : 0;
					 day <= (isDayReport ?
							 (month != month2 ? Utilities.getDaysOfMonth(year, month) : day2
							  ) : 0); day++)
				{
					//装入缓存
					ensureReportDataCached(tt, rptId, corps[i], year, month, day);
					//检查是否需要对取值为空作特殊处理(根据不同的报表类型)
					if (isReportCellNotFound(tt, year, month, day, rptId, corps[i],
							 row1, row2, col1, col2))
					{
						// A true result ends the whole lookup with null.
						return null; //这里可以表达式顺利运算，只是结果为空
					}
					//按行列求和
					for (int row = row1; row <= row2; row++)
					{
						for (int col = col1; col <= col2; col++)
						{
							String cacheKey = keyReportDataCached(tt, rptId, corps[i], year,
								month, day, row, col);
							//返回值类型为混合型 BigDecimal 表示是数字, String 表示是字符串
							Object o = reportDataCache.get(cacheKey);
							if (o instanceof BigDecimal)
							{
								BigDecimal min = (BigDecimal) o;
								//现在是累加的
								ret = ret != null ? ret.add(min) : min;
							}
							else if (o instanceof String)
							{
								// A text cell is returned at once, and any sum built so far is
								// dropped.
								return o;
							}
						}
					}
				}
			}
		}
		return ret;
	}

	private final Object getReportData0(Object[] oa)
	{
		// oa[0] must be a Boolean, and true switches to the other table: 0 when the default is
		// nonzero, else 1. oa[2] must be a Long or null.
		int tt = ( (Boolean) oa[0]).booleanValue() ?
			(defaultReportDataTT != 0 ? 0 : 1) : defaultReportDataTT;
		String rptId = defaultReportId;
		if (oa[1] instanceof String && ( (String) oa[1]).length() > 0)
		{
			rptId = (String) oa[1];
		}
		long rc = oa[2] != null ? ( (Long) oa[2]).longValue() : 0;
		String corpId = null;
		// rc packs four 16-bit fields: c1 in bits 48-63, c2 in 32-47, r1 in 16-31, r2 in 0-15. A
		// zero field takes the default row or column. Example: 0x0003000400010002 gives rows 1-2,
		// columns 3-4.
		int r1 = ( (int) (rc >> 16)) & 0xFFFF;
		if (r1 == 0)
		{
			r1 = defaultReportRow;
		}
		int r2 = ( (int) rc) & 0xFFFF;
		if (r2 == 0)
		{
			r2 = defaultReportRow;
		}
		int c1 = ( (int) (rc >> 48)) & 0xFFFF;
		if (c1 == 0)
		{
			c1 = defaultReportCol;
		}
		int c2 = ( (int) (rc >> 32)) & 0xFFFF;
		if (c2 == 0)
		{
			c2 = defaultReportCol;
		}
		int year = 0, month1 = -1, month2 = -1;
		int day1 = -1, day2 = -1;
		for (int i = 3; i < oa.length; i++)
		{
			if (oa[i] instanceof String
				&& ( (String) oa[i]).length() > 0)
			{
				corpId = (String) oa[i];
			}
			else if (oa[i] instanceof Number)
			{
				int k = ( (Number) oa[i]).intValue();
				// Numbers from 1901 to 2998 are the year. Other numbers fill month1, month2, day1,
				// day2 in that order, and extras are ignored. The last non-empty string becomes
				// corpId.
				if (k > 1900 && k < 2999)
				{
					year = k;
				}
				else if (month1 == -1)
				{
					month1 = k;
				}
				else if (month2 == -1)
				{
					month2 = k;
				}
				else if (day1 == -1)
				{
					day1 = k;
				}
				else if (day2 == -1)
				{
					day2 = k;
				}
			}
		}
		if (corpId == null)
		{
			corpId = defaultCorpId;
		}
		if (year == 0)
		{
			year = defaultYear;
		}
		// With no month or day given, all four come from the defaults. Otherwise a missing start
		// comes from the defaults and a missing end copies its start.
		if (month1 < 0 && month2 < 0 && day1 < 0 && day2 < 0)
		{
			month1 = defaultMonth;
			month2 = defaultMonth2;
			day1 = defaultDay;
			day2 = defaultDay2;
		}
		else
		{
			if (month1 == -1)
			{
				month1 = defaultMonth;
			}
			if (month2 == -1)
			{
				month2 = month1;
			}
			if (day1 == -1)
			{
				day1 = defaultDay;
			}
			if (day2 == -1)
			{
				day2 = day1;
			}
		}
		return getReportData0(tt, rptId, corpId, r1, r2, c1, c2, year, month1, month2, day1,
							  day2);
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c)
	{
		return getReportData0(new Object[]
							  {a, b, c});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d)
	{
		return getReportData0(new Object[]
							  {a, b, c, d});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d, Object e)
	{
		return getReportData0(new Object[]
							  {a, b, c, d, e});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d, Object e, Object f)
	{
		return getReportData0(new Object[]
							  {a, b, c, d, e, f});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d, Object e, Object f,
									  Object g)
	{
		return getReportData0(new Object[]
							  {a, b, c, d, e, f, g});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d, Object e, Object f,
									  Object g, Object i)
	{
		return getReportData0(new Object[]
							  {a, b, c, d, e, f, g, i});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d, Object e, Object f,
									  Object g, Object i, Object j)
	{
		return getReportData0(new Object[]
							  {a, b, c, d, e, f, g, i, j});
	}
}
