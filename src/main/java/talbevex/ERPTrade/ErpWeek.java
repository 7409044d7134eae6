/*
 * Opens the weekly fund-plan entry and query windows and builds a weekly summary grid of fundplan
 * amounts. Each entry point first shows a JCalendarPanel dialog, then copies the chosen date, week
 * and codes from that panel's static fields into this class's static fields, which the later steps
 * read. The entry and query windows are laid out by ErpDesgn from a datawin description, and their
 * hcodeid column is then tied to a contract lookup. The summary instead fills the static DataSet
 * created by SumTable from grouped fundplan queries and shows it in a DataWindow.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.sysafen.swing.JCalendarPanel;

import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;

import melrarix.awt.SelectCode;
import melrarix.borlanddx.BdxCodeData;
import melrarix.dx.ArrayCodeData;
import melrarix.table.CodeNameMap;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainFrame;

import talbevex.finance.erpdata.ErpdataConfig;

public class ErpWeek
{

	/**
	 * Holds the internal frame from the most recent ErpWeekWindow or ErpWeekQryWindow call; each
	 * call overwrites it.
	 */
	public static JInternalFrame frame;

	public ErpWeek()
	{
		super();
	}

	/* 传过来的是datawin的标识 */

	public static void ErpWeekWindow(String desc)
	{
		// Opens the week entry window for the datawin whose dwid is desc. Week and year are parsed
		// to Integer for the macro table, so a non-numeric week throws NumberFormatException; the
		// catch below only prints it, and no window is opened. pcode becomes a prefix pattern: a
		// userPcode of P1 gives P1%.
		try
		{
			// The lines that follow read the selection from JCalendarPanel's static fields right
			// after this call returns.
			JCalendarPanel.createDialog((JFrame) MainFrame.getMainAppFrame());
			date = JCalendarPanel.date;
			week = JCalendarPanel.week;
			// year is the first four characters of date, so date must start with a four-digit
			// year; a shorter string throws StringIndexOutOfBoundsException.
			year = date.substring(0, 4);
			Hashtable macro = new Hashtable();
			macro.put("部门人员", ErpdataConfig.currentConfig.curUserCode);
			macro.put("week", Integer.valueOf(String.valueOf(week)));
			macro.put("year", Integer.valueOf(String.valueOf(year)));
			macro.put("bcode", ErpdataConfig.currentConfig.curUserCode);
			macro.put("wcode", ErpdataConfig.currentConfig.curUserBcode);
			macro.put("pcode", new StringBuffer(String.valueOf(ErpdataConfig.currentConfig.userPcode)
					).append("%").toString());
			// Fetches the stored layout description whose dwid equals desc; ErpDesgn turns it into
			// the frame.
			String descx = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='"
					+ desc + "'");
			ErpDesgn desgn = new talbevex.ERPTrade.ErpDesgn();
			// The macro table is assigned before analyzeDesgn runs so that the design can read it.
			desgn.macro = macro;
			frame = desgn.analyzeDesgn(descx, -1, new ErpShowWindow());
			// Only the first designed table is wired below, and the code expects it to have an
			// hcodeid column.
			Table table = desgn.desgntable[0];

			/* 合同号赋码 */

			String sql = "select tag,hcode from t_contract where  pcode like '" + pcode
					+ "%' and s_tatus='20'";

			Object tempobj = new ArrayCodeData();
			((ArrayCodeData) tempobj).loadDict(sql);
			CodeDialog dlg = new CodeDialog(null, "选择", true);

			dlg.setSql(sql);

			// hcodeid displays its values through the dictionary and gets aided input from the
			// dialog.
			table.getColumn("hcodeid").setCodeNameMap((CodeNameMap) tempobj,
					128);
			table.getColumn("hcodeid").setAidInputer(dlg);
			table.getColumn("hcodeid").options = 33554560;

			// These names and the defaultValues array below are matched by position, so both must
			// keep the same order and length. bcode, dcode, wcode and pcode take the static
			// fields, s_tatus takes 10, and the last three take the Variants built next.
			String[] defaultValueColumns =
			{"bcode", "dcode", "wcode", "pcode", "s_tatus", "pdate", "cyclevalue",
					"cycleyear"};
			Variant variantPdate = new Variant();
			Variant variantWeek = new Variant();
			Variant variantYear = new Variant();
			Date dateValue = Utilities.toDate(date);
			// The Class objects are looked up once and cached in static fields, so later calls
			// skip Class.forName.
			Class cTimestamp = timestampClass;
			if (cTimestamp == null)
			{
				try
				{
					cTimestamp = Class.forName("java.sql.Timestamp");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				timestampClass = cTimestamp;
			}
			// pdate defaults to the chosen date converted to a Timestamp.
			variantPdate.setAsObject(Type.toDate(dateValue, cTimestamp), Variant.TIMESTAMP);
			Integer weekInteger = Integer.valueOf(week);
			Class cWeek = integerClass;
			if (cWeek == null)
			{
				try
				{
					cWeek = Class.forName("java.lang.Integer");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				integerClass = cWeek;
			}
			// Week and year become INT variants for cyclevalue and cycleyear.
			variantWeek.setAsObject(Type.toNumber(weekInteger, cWeek), Variant.INT);
			Integer yearInteger = Integer.valueOf(year);
			Class cYear = integerClass;
			if (cYear == null)
			{
				try
				{
					cYear = Class.forName("java.lang.Integer");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				integerClass = cYear;
			}
			variantYear.setAsObject(Type.toNumber(yearInteger, cYear), Variant.INT);

			Object[] defaultValues =
			{bcode, dcode, wcode, pcode, "10", variantPdate, variantWeek, variantYear};
			// New rows in this table's data set start with these values.
			Table.setDataSetDefaultValues(table.getDataSet(), defaultValueColumns,
					defaultValues);

			// Refreshes the table once the lookup and defaults are in place.
			table.refresh();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same flow as ErpWeekWindow, but for browsing. The bcode macro takes
	 * JCalendarPanel.rcode and wcode takes JCalendarPanel.bcode, the same crossing
	 * ErpWeekWindowSum1 uses. pcode is the bare % pattern, which matches any value. No defaults
	 * are set, and the contract list is not filtered.
	 */
	public static void ErpWeekQryWindow(String desc)
	{
		try
		{
			JCalendarPanel.createDialog3((JFrame) MainFrame.getMainAppFrame(), 0);
			date = JCalendarPanel.date;
			week = JCalendarPanel.week;
			year = date.substring(0, 4);
			Hashtable macro = new Hashtable();
			macro.put("部门人员", ErpdataConfig.currentConfig.curUserCode);
			macro.put("week", Integer.valueOf(String.valueOf(week)));
			macro.put("year", Integer.valueOf(String.valueOf(year)));
			macro.put("bcode", JCalendarPanel.rcode);
			macro.put("wcode", JCalendarPanel.bcode);
			macro.put("pcode", "%");
			String descx = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='"
					+ desc + "'");
			ErpDesgn desgn = new talbevex.ERPTrade.ErpDesgn();
			desgn.macro = macro;
			frame = desgn.analyzeDesgn(descx, -1, new ErpShowWindow());
			Table table = desgn.desgntable[0];

			/* 合同号赋码 */

			Object tempobj = new ArrayCodeData();
			// Unlike the entry window, this query lists every contract, with no pcode or status
			// filter.
			String sql = "select tag,hcode from t_contract ";

			((ArrayCodeData) tempobj).loadDict(sql);
			CodeDialog dlg = new CodeDialog(null, "选择", true);

			dlg.setSql(sql);

			table.getColumn("hcodeid").setCodeNameMap((CodeNameMap) tempobj,
					128);
			table.getColumn("hcodeid").setAidInputer(dlg);
			table.getColumn("hcodeid").options = 33554560;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a LIKE pattern of underscores, one for each unit of the summed code lengths that
	 * codelevl holds for tblid 9, skipping level 0 and null lengths. The loop adds every array
	 * entry except the last: for entries 2, 2 and 3 the sum is 4, and the result is four
	 * underscores. In a LIKE, that matches codes exactly four characters long.
	 */
	public static String getBcodeL()
	{
		String str = "";
		int len = 0;
		try
		{
			Object[] obj = JDBC
					.sqlSelect2("select codelen from codelevl where levlid<>0 and tblid=9 and codelen is not null");
			if (obj != null)
			{
				for (int i = 0; i < obj.length - 1; i++)
				{
					if (obj[i] != null)
					{
						// Each entry is parsed from its string form. A non-numeric value throws,
						// and control jumps to the catch before any underscore is added.
						len += Integer.parseInt(String.valueOf(obj[i]));
					}
				}
			}
			for (int i = 0; i < len; i++)
			{
				str = new StringBuffer(String.valueOf(str)).append("_").toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Grid for the weekly summary. Every grid column is paired with a DataSet column of the same
	 * name, so the ids must match. The constructor also replaces the static DataSet, so
	 * ErpWeekWindowSum1 must create a SumTable before it touches DataSet.
	 */
	public static class SumTable extends GridTable
	{
		public SumTable()
		{
			super();
			DataSet = new TableDataSet();
			setDataSet(DataSet);

			TableColumn tablecolumn = null;

			// 日期

			tablecolumn = new TableColumn();
			tablecolumn.setCellId("cycleyear", "年");
			tablecolumn.setDisplayWidth(80);
			addColumn(tablecolumn);
			Column column = new Column("cycleyear", null, Variant.INT);
			DataSet.addColumn(column);
			tablecolumn = new TableColumn();
			tablecolumn.setCellId("cyclevalue", "周");
			tablecolumn.setDisplayWidth(80);
			addColumn(tablecolumn);
			column = new Column("cyclevalue", null, Variant.INT);
			DataSet.addColumn(column);
			tablecolumn = new TableColumn();
			tablecolumn.setCellId("pdate", "日期");
			tablecolumn.setDisplayWidth(80);
			addColumn(tablecolumn);
			column = new Column("pdate", null, Variant.DATE);
			DataSet.addColumn(column);

			// 人员

			tablecolumn = new TableColumn();
			tablecolumn.setCellId("wcode", "部门");
			tablecolumn.setDisplayWidth(80);
			tablecolumn.setOptions(33554432, true);
			// Department choices are limited to bcode rows whose code length matches the getBcodeL
			// pattern.
			SelectCode selectcode0 = new SelectCode(new BdxCodeData(
					"select bcode,bname from bcode where bcode like '" + getBcodeL() + "'"),
					"选择表");
			selectcode0.setOptions(257, true);
			tablecolumn.setCodeNameMap(selectcode0, 128);
			addColumn(tablecolumn);
			column = new Column("wcode", null, Variant.STRING);
			DataSet.addColumn(column);
			tablecolumn = new TableColumn();
			tablecolumn.setCellId("bcode", "人员");
			tablecolumn.setDisplayWidth(80);
			tablecolumn.setOptions(33554432, true);
			// Person choices are all bcode rows whose code is not a single space.
			SelectCode selectcode1 = new SelectCode(new BdxCodeData(
					"select bcode,bname from bcode where bcode <> ' '"), "选择表");
			selectcode0.setOptions(257, true);
			tablecolumn.setCodeNameMap(selectcode1, 128);
			addColumn(tablecolumn);
			column = new Column("bcode", null, Variant.STRING);
			DataSet.addColumn(column);

			// 收付情况

			tablecolumn = new TableColumn();
			tablecolumn.setCellId("ptype", "收付情况");
			tablecolumn.setDisplayWidth(80);
			tablecolumn.setOptions(33554432, true);
			// ptype names come from dictionary 10 in dictinfo.
			SelectCode selectcode2 = new SelectCode(new BdxCodeData(
					"select code,cname from dictinfo where dictid = 10"), "选择表");
			selectcode0.setOptions(257, true);
			tablecolumn.setCodeNameMap(selectcode2, 128);
			addColumn(tablecolumn);
			column = new Column("ptype", null, Variant.STRING);
			DataSet.addColumn(column);

			tablecolumn = new TableColumn();
			tablecolumn.setCellId("ugsum", "美元金额");
			tablecolumn.setDisplayWidth(80);
			addColumn(tablecolumn);
			// Amounts are BIGDECIMAL so the summed database values keep their exact decimal form.
			column = new Column("ugsum", null, Variant.BIGDECIMAL);
			DataSet.addColumn(column);
			tablecolumn = new TableColumn();
			tablecolumn.setCellId("rsum", "人民币金额");
			tablecolumn.setDisplayWidth(80);
			addColumn(tablecolumn);
			column = new Column("rsum", null, Variant.BIGDECIMAL);
			DataSet.addColumn(column);

		}
	}

	/**
	 * Builds the summary report for the chosen year and week. Three JCalendarPanel flags pick its
	 * shape: dayb adds a level per day, Bb a level per department (wcode), and Rb a level per
	 * person (bcode) with ptype. Rows go into DataSet as an outline: one total row per week, then
	 * under each parent only the child groups whose day or department matches it. Year and week
	 * are written into the SQL text, while the code patterns are bound as parameters.
	 */
	public static void ErpWeekWindowSum1()
	{
		try
		{
			JCalendarPanel.createDialog3((JFrame) MainFrame.getMainAppFrame(), 1);
			date = JCalendarPanel.date;
			week = JCalendarPanel.week;
			// bbcode is the pattern bound to wcode and wwcode the pattern bound to bcode, in every
			// query below.
			bbcode = JCalendarPanel.bcode;
			wwcode = JCalendarPanel.rcode;
			year = date.substring(0, 4);
			// Week totals give one row per year and week, filtered by both patterns.
			String sql = "select cycleyear,cyclevalue,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
					+ year
					+ " and cyclevalue="
					+ week
					+ " and wcode like ?"
					+ " and bcode like ? group by cycleyear,cyclevalue";
			// Day totals use the same filters. The statement is scrollable so its result can be
			// rewound for each week row.
			String sql1 = "select cycleyear,cyclevalue,pdate,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
					+ year
					+ " and cyclevalue="
					+ week
					+ " and wcode like ?"
					+ " and bcode like ? group by cycleyear,cyclevalue,pdate";
			String sql11 = null;
			String sql12 = null;
			PreparedStatement stmt0 = null;
			PreparedStatement stmt1 = null;
			PreparedStatement stmt2 = null;
			PreparedStatement stmt3 = null;
			ResultSet resultsetW = null;
			ResultSet resultsetD = null;
			ResultSet resultsetB = null;
			ResultSet resultsetR = null;
			try
			{
			stmt0 = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
			stmt0.setString(1, bbcode);
			stmt0.setString(2, wwcode);
			stmt1 = JDBC.getDefaultJdbcConnection().prepareStatement(sql1, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt1.setString(1, bbcode);
			stmt1.setString(2, wwcode);
			resultsetW = stmt0.executeQuery();
			resultsetD = stmt1.executeQuery();
			SumTable table = new SumTable();

			// SumTable has just replaced DataSet, so the new data set is opened before any row is
			// inserted.
			if (!DataSet.isOpen())
				DataSet.open();
			if (JCalendarPanel.dayb)
			{
				if (JCalendarPanel.Bb && JCalendarPanel.Rb)
				{
					sql11 = "select cycleyear,cyclevalue,pdate,wcode,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
							+ year
							+ " and cyclevalue="
							+ week
							+ " and wcode like ?"
							+ " group by cycleyear,cyclevalue,pdate,wcode";
					stmt2 = JDBC.getDefaultJdbcConnection().prepareStatement(sql11, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					stmt2.setString(1, bbcode);
					resultsetB = stmt2.executeQuery();
					sql12 = "select cycleyear,cyclevalue,pdate,wcode,bcode,ptype,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
							+ year
							+ " and cyclevalue="
							+ week
							+ " and "
							+ " wcode like ?"
							+ " and bcode like ?"
							+ " group by cycleyear,cyclevalue,pdate,wcode,bcode,ptype";
					stmt3 = JDBC.getDefaultJdbcConnection().prepareStatement(sql12, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					stmt3.setString(1, bbcode);
					stmt3.setString(2, wwcode);
					resultsetR = stmt3.executeQuery();
					// Builds the day, department and person outline. Each inner result set is
					// rewound with beforeFirst for every outer row, which needs the scrollable
					// type. A day row gets the department rows with the same pdate, and each
					// department row gets the person rows with the same wcode and pdate. The
					// department query filters on wcode only, while the person query applies both
					// patterns.
					while (resultsetW.next())
					{
						// Each insertRow/post pair writes one outline row. Only the columns of
						// that level are set; the others are left unset.
						DataSet.insertRow(false);
						DataSet.setInt("cycleyear", resultsetW.getInt("cycleyear"));
						DataSet.setInt("cyclevalue", resultsetW.getInt("cyclevalue"));
						DataSet.setBigDecimal("ugsum", resultsetW.getBigDecimal("ugsum"));
						DataSet.setBigDecimal("rsum", resultsetW.getBigDecimal("rsum"));
						DataSet.post();
						resultsetD.beforeFirst();
						while (resultsetD.next())
						{
							DataSet.insertRow(false);
							DataSet.setDate("pdate", resultsetD.getDate("pdate"));
							DataSet.setBigDecimal("ugsum", resultsetD.getBigDecimal("ugsum"));
							DataSet.setBigDecimal("rsum", resultsetD.getBigDecimal("rsum"));
							DataSet.post();
							resultsetB.beforeFirst();
							while (resultsetB.next())
							{
								// Days are matched with Date.compareTo. A null pdate in either row
								// throws, which ends the report in the outer catch.
								if ((resultsetD.getDate("pdate")).compareTo(resultsetB
										.getDate("pdate")) == 0)
								{
									DataSet.insertRow(false);
									DataSet.setString("wcode", resultsetB.getString("wcode"));
									DataSet.setBigDecimal("ugsum", resultsetB.getBigDecimal("ugsum"));
									DataSet.setBigDecimal("rsum", resultsetB.getBigDecimal("rsum"));
									DataSet.post();
									resultsetR.beforeFirst();
									while (resultsetR.next())
									{
										if ((resultsetB.getString("wcode")).equals(resultsetR
												.getString("wcode"))
												&& (resultsetD.getDate("pdate")).compareTo(resultsetR
														.getDate("pdate")) == 0)
										{
											DataSet.insertRow(false);
											DataSet.setString("bcode", resultsetR.getString("bcode"));
											DataSet.setString("ptype", resultsetR.getString("ptype"));
											DataSet
													.setBigDecimal("ugsum", resultsetR.getBigDecimal("ugsum"));
											DataSet.setBigDecimal("rsum", resultsetR.getBigDecimal("rsum"));
											DataSet.post();
										}
									}
								}
							}
						}
					}
				} else if (JCalendarPanel.Bb)
				{
					// Department rows are also grouped by ptype, so one department can appear once
					// per ptype under a day.
					sql11 = "select cycleyear,cyclevalue,pdate,wcode,ptype,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
							+ year
							+ " and cyclevalue="
							+ week
							+ " and wcode like ?"
							+ " group by cycleyear,cyclevalue,pdate,wcode,ptype";
					stmt2 = JDBC.getDefaultJdbcConnection().prepareStatement(sql11, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					stmt2.setString(1, bbcode);
					resultsetB = stmt2.executeQuery();
					while (resultsetW.next())
					{
						DataSet.insertRow(false);
						DataSet.setInt("cycleyear", resultsetW.getInt("cycleyear"));
						DataSet.setInt("cyclevalue", resultsetW.getInt("cyclevalue"));
						DataSet.setBigDecimal("ugsum", resultsetW.getBigDecimal("ugsum"));
						DataSet.setBigDecimal("rsum", resultsetW.getBigDecimal("rsum"));
						DataSet.post();
						resultsetD.beforeFirst();
						while (resultsetD.next())
						{
							DataSet.insertRow(false);
							DataSet.setDate("pdate", resultsetD.getDate("pdate"));
							DataSet.setBigDecimal("ugsum", resultsetD.getBigDecimal("ugsum"));
							DataSet.setBigDecimal("rsum", resultsetD.getBigDecimal("rsum"));
							DataSet.post();
							resultsetB.beforeFirst();
							while (resultsetB.next())
							{
								if ((resultsetD.getDate("pdate")).compareTo(resultsetB
										.getDate("pdate")) == 0)
								{
									DataSet.insertRow(false);
									DataSet.setString("wcode", resultsetB.getString("wcode"));
									DataSet.setString("ptype", resultsetB.getString("ptype"));
									DataSet.setBigDecimal("ugsum", resultsetB.getBigDecimal("ugsum"));
									DataSet.setBigDecimal("rsum", resultsetB.getBigDecimal("rsum"));
									DataSet.post();
								}
							}
						}
					}
				} else if (JCalendarPanel.Rb)
				{
					// Person rows are grouped by bcode and ptype and are matched to a day only by
					// pdate.
					sql12 = "select cycleyear,cyclevalue,pdate,bcode,ptype,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
							+ year
							+ " and cyclevalue="
							+ week
							+ " and "
							+ " bcode like ?"
							+ " group by cycleyear,cyclevalue,pdate,bcode,ptype";
					stmt2 = JDBC.getDefaultJdbcConnection().prepareStatement(sql12, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					stmt2.setString(1, wwcode);
					resultsetR = stmt2.executeQuery();
					while (resultsetW.next())
					{
						DataSet.insertRow(false);
						DataSet.setInt("cycleyear", resultsetW.getInt("cycleyear"));
						DataSet.setInt("cyclevalue", resultsetW.getInt("cyclevalue"));
						DataSet.setBigDecimal("ugsum", resultsetW.getBigDecimal("ugsum"));
						DataSet.setBigDecimal("rsum", resultsetW.getBigDecimal("rsum"));
						DataSet.post();
						resultsetD.beforeFirst();
						while (resultsetD.next())
						{
							DataSet.insertRow(false);
							DataSet.setDate("pdate", resultsetD.getDate("pdate"));
							DataSet.setBigDecimal("ugsum", resultsetD.getBigDecimal("ugsum"));
							DataSet.setBigDecimal("rsum", resultsetD.getBigDecimal("rsum"));
							DataSet.post();
							resultsetR.beforeFirst();
							while (resultsetR.next())
							{
								if ((resultsetD.getDate("pdate")).compareTo(resultsetR
										.getDate("pdate")) == 0)
								{
									DataSet.insertRow(false);
									DataSet.setString("bcode", resultsetR.getString("bcode"));
									DataSet.setString("ptype", resultsetR.getString("ptype"));
									DataSet.setBigDecimal("ugsum", resultsetR.getBigDecimal("ugsum"));
									DataSet.setBigDecimal("rsum", resultsetR.getBigDecimal("rsum"));
									DataSet.post();
								}
							}
						}
					}
				} else
				{
					// With dayb but neither code flag, the day query is replaced by one with no
					// code filters, grouped by ptype; the week totals still use both patterns. The
					// old statement is closed first, so the finally block only has to close the
					// new one.
					sql1 = "select cycleyear,cyclevalue,pdate,ptype,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
							+ year
							+ " and cyclevalue="
							+ week
							+ " group by cycleyear,cyclevalue,pdate,ptype";
					stmt1.close();
					stmt1 = JDBC.getDefaultJdbcConnection().prepareStatement(sql1, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					resultsetD = stmt1.executeQuery();
					while (resultsetW.next())
					{
						DataSet.insertRow(false);
						DataSet.setInt("cycleyear", resultsetW.getInt("cycleyear"));
						DataSet.setInt("cyclevalue", resultsetW.getInt("cyclevalue"));
						DataSet.setBigDecimal("ugsum", resultsetW.getBigDecimal("ugsum"));
						DataSet.setBigDecimal("rsum", resultsetW.getBigDecimal("rsum"));
						DataSet.post();
						resultsetD.beforeFirst();
						while (resultsetD.next())
						{
							DataSet.insertRow(false);
							DataSet.setDate("pdate", resultsetD.getDate("pdate"));
							DataSet.setString("ptype", resultsetD.getString("ptype"));
							DataSet.setBigDecimal("ugsum", resultsetD.getBigDecimal("ugsum"));
							DataSet.setBigDecimal("rsum", resultsetD.getBigDecimal("rsum"));
							DataSet.post();
						}
					}
				}
			} else
			{
				// Without dayb there is no day level, and child rows sit directly under the week
				// row. Person rows are matched to their department by wcode alone.
				if (JCalendarPanel.Bb && JCalendarPanel.Rb)
				{
					sql11 = "select cycleyear,cyclevalue,wcode,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
							+ year
							+ " and cyclevalue="
							+ week
							+ " and wcode like ?"
							+ " group by cycleyear,cyclevalue,wcode";
					stmt2 = JDBC.getDefaultJdbcConnection().prepareStatement(sql11, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					stmt2.setString(1, bbcode);
					resultsetB = stmt2.executeQuery();
					sql12 = "select cycleyear,cyclevalue,wcode,bcode,ptype,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
							+ year
							+ " and cyclevalue="
							+ week
							+ " and "
							+ " wcode like ?"
							+ " and bcode like ?"
							+ " group by cycleyear,cyclevalue,wcode,bcode,ptype";
					stmt3 = JDBC.getDefaultJdbcConnection().prepareStatement(sql12, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					stmt3.setString(1, bbcode);
					stmt3.setString(2, wwcode);
					resultsetR = stmt3.executeQuery();
					while (resultsetW.next())
					{
						DataSet.insertRow(false);
						DataSet.setInt("cycleyear", resultsetW.getInt("cycleyear"));
						DataSet.setInt("cyclevalue", resultsetW.getInt("cyclevalue"));
						DataSet.setBigDecimal("ugsum", resultsetW.getBigDecimal("ugsum"));
						DataSet.setBigDecimal("rsum", resultsetW.getBigDecimal("rsum"));
						DataSet.post();
						resultsetB.beforeFirst();
						while (resultsetB.next())
						{
							DataSet.insertRow(false);
							DataSet.setString("wcode", resultsetB.getString("wcode"));
							DataSet.setBigDecimal("ugsum", resultsetB.getBigDecimal("ugsum"));
							DataSet.setBigDecimal("rsum", resultsetB.getBigDecimal("rsum"));
							DataSet.post();
							resultsetR.beforeFirst();
							while (resultsetR.next())
							{
								if ((resultsetB.getString("wcode")).equals(resultsetR
										.getString("wcode")))
								{
									DataSet.insertRow(false);
									DataSet.setString("bcode", resultsetR.getString("bcode"));
									DataSet.setString("ptype", resultsetR.getString("ptype"));
									DataSet.setBigDecimal("ugsum", resultsetR.getBigDecimal("ugsum"));
									DataSet.setBigDecimal("rsum", resultsetR.getBigDecimal("rsum"));
									DataSet.post();
								}
							}
						}
					}
				} else if (JCalendarPanel.Bb)
				{
					sql11 = "select cycleyear,cyclevalue,wcode,ptype,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
							+ year
							+ " and cyclevalue="
							+ week
							+ " and wcode like ?"
							+ " group by cycleyear,cyclevalue,wcode,ptype";
					stmt2 = JDBC.getDefaultJdbcConnection().prepareStatement(sql11, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					stmt2.setString(1, bbcode);
					resultsetB = stmt2.executeQuery();
					while (resultsetW.next())
					{
						DataSet.insertRow(false);
						DataSet.setInt("cycleyear", resultsetW.getInt("cycleyear"));
						DataSet.setInt("cyclevalue", resultsetW.getInt("cyclevalue"));
						DataSet.setBigDecimal("ugsum", resultsetW.getBigDecimal("ugsum"));
						DataSet.setBigDecimal("rsum", resultsetW.getBigDecimal("rsum"));
						DataSet.post();
						resultsetB.beforeFirst();
						while (resultsetB.next())
						{
							DataSet.insertRow(false);
							DataSet.setString("wcode", resultsetB.getString("wcode"));
							DataSet.setString("ptype", resultsetB.getString("ptype"));
							DataSet.setBigDecimal("ugsum", resultsetB.getBigDecimal("ugsum"));
							DataSet.setBigDecimal("rsum", resultsetB.getBigDecimal("rsum"));
							DataSet.post();
						}
					}
				} else if (JCalendarPanel.Rb)
				{
					sql12 = "select cycleyear,cyclevalue,bcode,ptype,sum(ugsum) as ugsum,sum(rsum) as rsum from fundplan where cycleyear="
							+ year
							+ " and cyclevalue="
							+ week
							+ " and "
							+ " bcode like ?"
							+ " group by cycleyear,cyclevalue,bcode,ptype";
					stmt3 = JDBC.getDefaultJdbcConnection().prepareStatement(sql12, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					stmt3.setString(1, wwcode);
					resultsetR = stmt3.executeQuery();
					while (resultsetW.next())
					{
						DataSet.insertRow(false);
						DataSet.setInt("cycleyear", resultsetW.getInt("cycleyear"));
						DataSet.setInt("cyclevalue", resultsetW.getInt("cyclevalue"));
						DataSet.setBigDecimal("ugsum", resultsetW.getBigDecimal("ugsum"));
						DataSet.setBigDecimal("rsum", resultsetW.getBigDecimal("rsum"));
						DataSet.post();
						resultsetR.beforeFirst();
						while (resultsetR.next())
						{
							DataSet.insertRow(false);
							DataSet.setString("bcode", resultsetR.getString("bcode"));
							DataSet.setString("ptype", resultsetR.getString("ptype"));
							DataSet.setBigDecimal("ugsum", resultsetR.getBigDecimal("ugsum"));
							DataSet.setBigDecimal("rsum", resultsetR.getBigDecimal("rsum"));
							DataSet.post();
						}
					}
				} else
				{
					// With no flags set, only the week total rows are written.
					while (resultsetW.next())
					{
						DataSet.insertRow(false);
						DataSet.setInt("cycleyear", resultsetW.getInt("cycleyear"));
						DataSet.setInt("cyclevalue", resultsetW.getInt("cyclevalue"));
						DataSet.setBigDecimal("ugsum", resultsetW.getBigDecimal("ugsum"));
						DataSet.setBigDecimal("rsum", resultsetW.getBigDecimal("rsum"));
						DataSet.post();
					}
				}
			}
			// Clears the flags so the next dialog starts with no levels chosen. An exception
			// before this point leaves them set.
			JCalendarPanel.dayb = false;
			JCalendarPanel.Bb = false;
			JCalendarPanel.Rb = false;
			DataWindow datawindow = new DataWindow();
			// Shows the finished SumTable in a new internal frame titled with the report name.
			datawindow.createSqlInternalFrame("资金周报汇总", table);
			}
			finally
			{
				// Each statement is closed on every path out of the try, including one that was
				// never prepared.
				closeStatement(stmt0);
				closeStatement(stmt1);
				closeStatement(stmt2);
				closeStatement(stmt3);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closes a statement, ignoring null and swallowing any close error, so the remaining
	 * statements in the finally block are still closed.
	 */
	private static void closeStatement(Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 变量参照辅助输入
	 */
	public static class weekTable extends GridTable
	{
		/**
		 * Grid that accepts only the check and uncheck action commands; actionPerformed routes
		 * them to scripted procedures.
		 */
		public weekTable()
		{
			super();
			setAcceptActionCommands(new String[]
			{"check", "uncheck"});
		}

		/**
		 * After the base handling, check calls the onCheck procedure and uncheck calls onUnCheck
		 * on the inherited interposeTac, passing this grid. setTacDefaultGlobal runs first each
		 * time. Any exception from either step is ignored.
		 */
		public void actionPerformed(ActionEvent event)
		{
			super.actionPerformed(event);
			getDataSet();
			if ("check".equals(event.getActionCommand()))
			{
				try
				{
					setTacDefaultGlobal(interposeTac, null);
					interposeTac.callProc("onCheck", null, new Object[]
					{this});
				}
				catch (Exception ex)
				{
				}
			} else if ("uncheck".equals(event.getActionCommand()))
			{
				try
				{
					setTacDefaultGlobal(interposeTac, null);
					interposeTac.callProc("onUnCheck", null, new Object[]
					{this});
				}
				catch (Exception ex)
				{
				}
			}
		}

		/**
		 * After the base aided input, aidStr is split on ':' and its second part is taken as a
		 * contract hcode; for aidStr A:H01, st[1] is H01. tcode and hcode are then read from
		 * t_contract and written to the current row only when found. If aidStr has no colon, st[1]
		 * throws, and the catch prints the trace without changing the row.
		 */
		public void doAidInput(int nlv, String code)
		{
			super.doAidInput(nlv, code);
			String[] st;
			st = Utilities.splitString(GridTable.aidStr, ':');
			try
			{
				String tcode = (String) JDBC.sqlSelect1("select tcode from t_contract where hcode='"
						+ st[1] + "'");
				if (tcode != null)
				{
					getDataSet().setString("tcode", tcode);
				}
				String hcode = (String) JDBC.sqlSelect1("select hcode from t_contract where hcode='"
						+ st[1] + "'");
				if (hcode != null)
				{
					getDataSet().setString("hcode", hcode);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
	}

	/**
	 * These static defaults are read from ErpdataConfig.currentConfig once, when this class is
	 * initialized; later changes to the current config do not update them.
	 */
	public static String bcode = ErpdataConfig.currentConfig.curUserCode;

	/**
	 * Set by ErpWeekWindowSum1 from JCalendarPanel.bcode and used as the wcode LIKE pattern.
	 */
	public static String bbcode;

	public static String dcode = ErpdataConfig.currentConfig.curUserCode;

	public static String wcode = ErpdataConfig.currentConfig.curUserBcode;

	/**
	 * Set by ErpWeekWindowSum1 from JCalendarPanel.rcode and used as the bcode LIKE pattern.
	 */
	public static String wwcode;

	public static String pcode = ErpdataConfig.currentConfig.userPcode;

	/**
	 * date, week and year hold the last calendar selection; each entry point overwrites them.
	 */
	public static String date;

	public static String week;

	public static String year;

	/**
	 * Shared data set of the most recently built SumTable; each SumTable constructor replaces it.
	 */
	public static TableDataSet DataSet;
	/**
	 * Lazily filled caches of the Integer and Timestamp Class objects used by ErpWeekWindow.
	 */
	static Class integerClass;
	static Class timestampClass;
}
