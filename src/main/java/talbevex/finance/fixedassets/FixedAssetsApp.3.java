package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

import melrarix.awt.DialogPanel;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.yacc.Yacc;

import quararo.MainApp;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class FixedAssetsApp {
	public static String idKeepBcode = ""; //根据节点，获得所有的下级节点 ，可拥有的该节点凭证。

	public static final void monthInit() throws DataSetException, SQLException {
		if (!FixedAssetsDialog.askForMonthInit())
			return;
		String field_closed = JDBC.sqlModFunction("flags", 4);
		String field_init = JDBC.sqlModFunction("flags", 2);
		String field_spack = JDBC.sqlModFunction("flags", 8);
		String bcode = findBcodeInsert();
		String selSql = "select * from monthlogb where " + field_spack + ">1 and bcode like '" + bcode + "%' order by year,month";
		Object[][] log_old_b = JDBC.sqlSelect3(selSql);
		if (log_old_b.length <= 0) {
			JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		/**
		 * 年代,月
		 */
		int[] ymd = DialogPanel.dateValue;
		if (ymd == null) return;
		java.sql.Connection con = JDBC.getDefaultJdbcConnection();
		Object obj = null;
		int records_b = log_old_b.length;
		int y0 = ((Number) log_old_b[0][0]).intValue();
		int m0 = ((Number) log_old_b[0][1]).intValue();
		int y1 = ((Number) log_old_b[records_b - 1][0]).intValue();
		int m1 = ((Number) log_old_b[records_b - 1][1]).intValue();
		int flags1 = ((Number) log_old_b[records_b - 1][3]).intValue();
		boolean isAcclosed1 = (flags1 & 4) == 4; //最后一个月的记帐标志  
		final int y2 = isAcclosed1 ? (m1 != 12 ? y1 : y1 + 1) : y1; //下一个月的年份
		final int m2 = isAcclosed1 ? (m1 != 12 ? (m1 + 1) : 1) : m1; //下一个月的月份  
		int ym1 = ((ymd[0] - 1900) << 4) + ymd[1];
		String sql_reverse_b1 = null;
		String sql_reverse_b2 = null;
		if (ymd[0] == y1 && ymd[1] == m1 && log_old_b[records_b - 1][4] != null) {
			JOptionPane.showMessageDialog(null, "本月财务已结帐，禁止进行月初始化！", "月初始化[" + y1 + "年," + m1 + "月]",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if ((ymd[0] > y2 || (ymd[0] == y2 && ymd[1] > m2))) { //应先进行本月的月初始化
			JOptionPane.showMessageDialog(null, "不可跨月初始化！", "提示", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (y2 > ymd[0] || (y2 == ymd[0] && m2 > ymd[1])) { //中间月份
			if ((y0 > ymd[0] || (y0 == ymd[0] && m0 > ymd[1]))) { //月初始化时间不能小于建卡时间
				JOptionPane.showMessageDialog(null, "月初始化日期不能小于初始建卡日期！", "提示", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			String msgtel = ymd[0] + "年" + ymd[1] + "月" + "已记帐，确认初始化吗？";
			int choice = JOptionPane.showOptionDialog(null, msgtel, "月初始化[" + ymd[0] + "," + ymd[1] + "]",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
			if (choice != JOptionPane.OK_OPTION)
				return;
			sql_reverse_b1 = "update monthlogb set flags = flags - 6 where ((year-1900)*16+month)>=" + ym1
					+ " and (" + field_init + "<>" + field_closed + " and " + field_closed + "<>" + field_spack
					+ ") and (bcode like '" + bcode + "%')";
			sql_reverse_b2 = "update monthlogb set flags = flags - 2 where ((year-1900)*16+month)>=" + ym1
					+ " and (" + field_init + "<>" + field_closed + ") and (bcode like '" + bcode + "%')";
		}
		if (y2 == ymd[0] && m2 == ymd[1]) {
			sql_reverse_b2 = "update monthlogb set flags = flags - 2 where ((year-1900)*16+month)>=" + ym1
					+ " and (" + field_init + "<>" + field_closed + ") and (bcode like '" + bcode + "%')";
		}
		int headers = JDBC.sqlSelectInt((Connection) null, "select count(*) from monthlogb where "
				+ "year=" + ymd[0] + " and month=" + ymd[1] + " and bcode like '" + bcode + "%'");
		String sqlb = null;
		if (headers > 0) {
			if (y0 == ymd[0] && m0 == ymd[1])
				sqlb = "update monthlogb set flags = flags + 6 where year=" + ymd[0]
						+ " and month=" + ymd[1] + " and bcode like '" + bcode + "%'";
			else
				sqlb = "update monthlogb set flags = flags + 2 where year=" + ymd[0]
						+ " and month=" + ymd[1] + " and bcode like '" + bcode + "%'";
		} else {
			sqlb = "insert into monthlogb(year,month,bcode,flags) values(" + ymd[0] + ","
					+ ymd[1] + ",'" + bcode + "'," + 2 + ")";
		}
		String sqlz = "";
		boolean flag_zhi = ((MainApp.getAppIntOption(132, 32) & 1) == 1);
		String sqlc = "";
		if (y0 == ymd[0] && m0 == ymd[1]) {
			sqlc = "delete from fa_card where ((year-1900)*16+month)>" + ym1 +
					" and (status=1 or status=21)"; //状态 
			if (flag_zhi) {
				sqlz = "delete from fa_zrzc where ((myear-1900)*16+mmonth)>" + ym1 + " and status=1";
			}
			if (getKeepVouByBCodeLevl() > 0) {
				sqlc += " and (bcode like '" + idKeepBcode + "%')";
				if (flag_zhi)
					sqlz += " and (bcode like '" + idKeepBcode + "%')";
			}
		} else {
			sqlc = "delete from fa_card where ((year-1900)*16+month)>=" + ym1 +
					" and (status=1 or status=21)";
			if (flag_zhi) {
				sqlz = "delete from fa_zrzc where ((myear-1900)*16+mmonth)>=" + ym1 + " and status=1";
			}
			if (getKeepVouByBCodeLevl() > 0) {
				sqlc += " and (bcode like '" + idKeepBcode + "%')";
				if (flag_zhi)
					sqlz += " and (bcode like '" + idKeepBcode + "%')";
			}
		}

		Statement sm = con.createStatement();
		try {
			try {
				if (sql_reverse_b1 != null)
					sm.executeQuery(sql_reverse_b1);
			} catch (SQLException e_ignore) {
			}

			try {
				if (sql_reverse_b2 != null)
					sm.executeQuery(sql_reverse_b2);
			} catch (SQLException e_ignore) {
			}

			try {
				sm.executeQuery(sqlb);
			} catch (SQLException e_ignore) {
			}

			try {
				sm.executeQuery(sqlc);
			} catch (SQLException e_ignore) {
			}

		} finally {
			try {
				sm.close();
			} catch (Exception e_ignore) {
			}
		}
		// 翻卡
		int py = (ymd[1] != 1) ? ymd[0] : ymd[0] - 1;
		int pm = (ymd[1] != 1) ? ymd[1] - 1 : 12;
		String sql_fa_card = "select fldname,flddisplayname,fldtype from flddef where tblid=221  order by fldid";
		Object[][] flddefs_fa_card = JDBC.sqlSelect3((Connection) null, sql_fa_card);
		String RW_str = "";
		for (int i = 0; i < flddefs_fa_card.length; i++)
			RW_str += "," + flddefs_fa_card[i][0].toString();
		if (RW_str.length() > 1)
			RW_str = RW_str.substring(1);
		String sql_card_b = "select " + RW_str + " from fa_card where year=" + py + " and month=" + pm + " and status=1"; //复制正常状态的资产
		if (getKeepVouByBCodeLevl() > 0) {
			sql_card_b += " and bcode like '" + idKeepBcode + "%'";//筛选出相关用户组的资产
		}
		Object cardno_c[][] = JDBC.sqlSelect3((Connection) null, sql_card_b);

		java.sql.PreparedStatement pstm_sql_b = null;
		java.sql.PreparedStatement pstm_sql_c = null;
		ProgressBar progressbar = null;
		progressbar = new ProgressBar("月初始化", 0, cardno_c.length);
		for (int ik = 0; ik < cardno_c.length; ik++) { //复制上月所有资产卡片
			String tstr = null;
			java.util.ArrayList params = new java.util.ArrayList(); //字符型字段的值
			RW_str = " year,month"; //插入语句的字段列表
			progressbar.setProgressText(cardno_c[ik][0].toString() + "年" + cardno_c[ik][1].toString() + "月," + cardno_c[ik][7].toString() + ","
					+ cardno_c[ik][8].toString()); //信息条上面的提示信息
			progressbar.setProgressValue(ik + 1);
			tstr = ymd[0] + "," + ymd[1]; //新复制过来的卡片默认为当月  
			for (int ii = 2; ii < flddefs_fa_card.length; ii++) {
				RW_str += "," + flddefs_fa_card[ii][0];
				if (flddefs_fa_card[ii][0].toString().toLowerCase().equals("thework")) { //当月工作量
					tstr += "," + "null";
					continue;
				}
				if (flddefs_fa_card[ii][0].toString().toLowerCase().equals("vno")) { //凭证号
					tstr += "," + "null";
					continue;
				}
				if (flddefs_fa_card[ii][0].toString().toLowerCase().equals("id")) {
					tstr += "," + "null";
					continue;
				}
				if (cardno_c[ik][ii] == null) {
					tstr += "," + "null";
					continue;
				}
				/**
				 * 其余的不为工作量的字段,按照不同的情况进行处理 
				 */
				if (flddefs_fa_card[ii][2].toString().equals("12")) { //字符型
					tstr += "," + "?";
					params.add(cardno_c[ik][ii].toString());
				}
				else if (flddefs_fa_card[ii][2].toString().equals("91")) { //日期型
					boolean isOracle = JDBC.currentDatabaseType == 4; //判断使用的数据库类型
					if (!isOracle) {
						int index = cardno_c[ik][ii].toString().indexOf("."); //小数点
						if (index > 0) {
							tstr += "," + "'" + cardno_c[ik][ii].toString().substring(0, index) + "'";
						} else
							tstr += "," + "'" + cardno_c[ik][ii].toString() + "'";
					} else {
						tstr += ",to_date('" + cardno_c[ik][ii].toString().substring(0, 10) + "','yyyy-mm-dd')";
					}
				} else
					tstr += "," + cardno_c[ik][ii].toString();
			}//end for ii 
			String SQL_str = "insert into fa_card (" + RW_str + ") values(" + tstr + ")";
			if (MainApp.isDebug)
				Message.out.println(SQL_str);
			java.sql.PreparedStatement pstm_sql = con.prepareStatement(SQL_str);
			try {
				for (int p = 0; p < params.size(); p++)
					pstm_sql.setString(p + 1, (String) params.get(p));
				pstm_sql.executeUpdate();
			} catch (java.sql.SQLException e) {
				JDBC.checkForSQLException(e);
			} finally {
				if (pstm_sql != null)
					try {
						pstm_sql.close();
					} catch (Exception e) {
					}
			}
		} //end for ik
		progressbar.dispose();
		//资产置转处理
		if (flag_zhi)
			initZRZC(y1, m1, py, pm, ymd[0], ymd[1], sqlz);
	}

	//租入租出月初始化：先执行删除语句，再复制上月的租入租出记录到所选月
	public static final void initZRZC(int lastYear, int lastMonth, int py, int pm, int year, int month, String sqlz)
			throws SQLException, DataSetException {
		if (!sqlz.equals(""))
			JDBC.executeSqlUpdate(sqlz);
		String sql_fa_zrzc = "select fldname,flddisplayname,fldtype from flddef where tblid=229 order by fldid";
		Object[][] flddefs_fa_zrzc = JDBC.sqlSelect3((Connection) null, sql_fa_zrzc);
		String RW_str = "";
		for (int i = 0; i < flddefs_fa_zrzc.length; i++)
			RW_str += "," + flddefs_fa_zrzc[i][0].toString();
		if (RW_str.length() > 1)
			RW_str = RW_str.substring(1);
		String sql_zrzc_b = " select " + RW_str + " from fa_zrzc where myear=" + py + " and mmonth=" + pm + " and status=1";
		if (getKeepVouByBCodeLevl() > 0) {
			sql_zrzc_b += " and bcode like '" + idKeepBcode + "%'";
		}
		Object zrzc_c[][] = JDBC.sqlSelect3((Connection) null, sql_zrzc_b);
		Object o = null;
		Object b = null;
		ProgressBar progressbar = new ProgressBar("租入租出月初始化", 0, zrzc_c.length);
		for (int ik = 0; ik < zrzc_c.length; ik++) {
			String tstr = null;
			String fields = null;
			java.util.ArrayList params = new java.util.ArrayList(); //字符型字段的值
			progressbar.setProgressText(zrzc_c[ik][0].toString() + "年" + zrzc_c[ik][1].toString() + "月");
			progressbar.setProgressValue(ik + 1);
			tstr = year + "," + month; //新复制过来的记录默认为所选月
			fields = "myear,mmonth";
			for (int ii = 0; ii < flddefs_fa_zrzc.length; ii++) {
				if (flddefs_fa_zrzc[ii][0].toString().toLowerCase().equals("myear")
						|| flddefs_fa_zrzc[ii][0].toString().toLowerCase().equals("mmonth"))
					continue;
				fields += "," + flddefs_fa_zrzc[ii][0];
				if (flddefs_fa_zrzc[ii][0].toString().toLowerCase().equals("id")) {
					tstr += "," + "null";
					continue;
				}
				if (flddefs_fa_zrzc[ii][0].toString().toLowerCase().equals("therent")) {
					tstr += "," + "null";
					continue;
				}
				if (zrzc_c[ik][ii] == null) {
					tstr += "," + "null";
					continue;
				}
				if (flddefs_fa_zrzc[ii][2].toString().equals("12")) { //字符型
					tstr += "," + "?";
					params.add(zrzc_c[ik][ii].toString());
				}
				else if (flddefs_fa_zrzc[ii][2].toString().equals("91")) { //日期型
					boolean isOracle = JDBC.currentDatabaseType == 4; //判断使用的数据库类型
					if (!isOracle) {
						int index = zrzc_c[ik][ii].toString().indexOf("."); //小数点
						if (index > 0) {
							tstr += "," + "'" + zrzc_c[ik][ii].toString().substring(0, index) + "'";
						} else
							tstr += "," + "'" + zrzc_c[ik][ii].toString() + "'";
					} else {
						tstr += ",to_date('" + zrzc_c[ik][ii].toString().substring(0, 10) + "','yyyy-mm-dd')";
					}
				} else
					tstr += "," + zrzc_c[ik][ii].toString();
			}//end for ii 
			String SQL_str = "insert into fa_zrzc (" + fields + ") values(" + tstr + ")";
			if (MainApp.isDebug)
				Message.out.println(SQL_str);
			java.sql.Connection con = JDBC.getDefaultJdbcConnection();
			PreparedStatement pstm_sql = con.prepareStatement(SQL_str);
			try {
				for (int p = 0; p < params.size(); p++)
					pstm_sql.setString(p + 1, (String) params.get(p));
				pstm_sql.executeUpdate();
			} finally {
				try {
					pstm_sql.close();
				} catch (Exception e_ignore) {
				}
			}
		} //end for ik
		progressbar.dispose();
	}

	public static final void cardIncrease() throws DataSetException, SQLException, IOException, Yacc.YaccErrorException {
		//确认根据结点来设置用户的经手编码
		if (getKeepVouByBCodeLevl() > 0) {
			boolean confirm = !FixedAssetsDialog.askForKeepBcode();
			if (confirm)
				return;
		}
		String bcode = findBcodeInsert();

		String field_init = JDBC.sqlModFunction("flags", 2);
		String field_closed = JDBC.sqlModFunction("flags", 4);
		String field_spack = JDBC.sqlModFunction("flags", 8);
		Object log_old_b[][] = null;
		String sql = "select * from monthlogb where (" + field_init + "<>" + field_closed + " or " + field_closed + "<> "
				+ field_spack + ") and (bcode like '" + bcode + "%') order by year,month";
		log_old_b = JDBC.sqlSelect3((Connection) null, sql);
		if (log_old_b.length <= 0) {
			JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		int records_b = log_old_b.length;
		int y0 = ((Number) log_old_b[0][0]).intValue();
		int m0 = ((Number) log_old_b[0][1]).intValue();
		int y1 = ((Number) log_old_b[records_b - 1][0]).intValue();
		int m1 = ((Number) log_old_b[records_b - 1][1]).intValue();
		int flags1 = ((Number) log_old_b[records_b - 1][3]).intValue();
		boolean isAcclosed1 = (flags1 & 4) == 4;
		final int y2 = isAcclosed1 ? (m1 != 12 ? y1 : y1 + 1) : y1;
		final int m2 = isAcclosed1 ? (m1 != 12 ? (m1 + 1) : 1) : m1;
		if (log_old_b[records_b - 1][4] != null) {
			JOptionPane.showMessageDialog(null, "本月财务已结帐，禁止增加资产！", "资产增加[" + y1 + "年," + m1 + "月]",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (isAcclosed1) {
			JOptionPane.showMessageDialog(null, "本月已记帐，禁止增加资产！", "资产增加[" + y1 + "年," + m1 + "月]",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		int[] ymd = { y1, m1 };

		FACard me = CardSetup(3, ymd);
		me.setFindKeys(new String[] { "fcode" });
		me.setListFindStyle(true);
		ErpdataDataWindow ddw = new ErpdataDataWindow();
		me.openQueryDataSet(ddw, null, null, new String[] { "iyear", "imonth",
				"year", "month", "bdate", "status", "usemonth", "qty" },
				new Object[] { ymd[0] + "", ymd[1] + "", ymd[0] + "", ymd[1] + "",
						ymd[0] + "-" + ymd[1] + "-" + "1" + " 00:00:00", "2", "0", "1" },
				false);
		ErpdataDataWindow.createTableInternalFrame("8D444EA7589E52A0[" + y1 + "," + m1 + "]", me);
		String sql_formula = "select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=221 order by fldid";
		Object[][] flddefs = JDBC.sqlSelect3((Connection) null, sql_formula);
		String formula = Erpdata.getDefContent(null, 4, 2, "建卡公式");
		if (formula == null) {
			Message.out.println("建卡公式没有定义");
			return;
		}
		Tac tac = new Tac();
		for (int i = 0; i < flddefs.length; i++) {
			tac.addRwName(0, flddefs[i][2], flddefs[i][1]);
		}
		tac.setRwObject(me.getDataSet());
		tac.addDefaultGlobalVar("dataSet", me.getDataSet());
		tac.yaccParse(formula);
		me.setTacOnPostEditingValue(tac);
	}

	public static final String createVoucherExpl(DataSet ds, int[] ymd) throws DataSetException, SQLException, IOException,
			Yacc.YaccErrorException {
		DataSet dataSet = ds;
		Tac tac = new Tac();
		String sql = "select deftext from defs where sysid=4 and deftype=2 and defname='凭证摘要生成公式'";
		String formulaText = JDBC.sqlSelectString((Connection) null, sql);
		if (formulaText != null && !formulaText.equals("")) {
			tac.addDefaultGlobalVar("fa_dataset", dataSet);
			tac.addDefaultGlobalVar("年", ymd[0]);
			tac.addDefaultGlobalVar("月", ymd[1]);
			tac.addDefaultGlobalVar("凭证摘要", null);
			tac.setGlobalValue("凭证摘要", null);
			if (tac.yaccParse(formulaText))
				tac.execute();
			String cproperty = (String) tac.getGlobalValue("凭证摘要");
			return cproperty;
		} else
			return "";
	}

}
