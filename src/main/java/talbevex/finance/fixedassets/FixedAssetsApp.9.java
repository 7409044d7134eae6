package talbevex.finance.fixedassets;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.yacc.Yacc;

import quararo.MainApp;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * Month-end posting for fixed asset cards. It closes the latest open period by applying that
 * month's change records to the main cards, running the depreciation formula and then marking the
 * period as posted.
 */
public class FixedAssetsApp {
    /**
     * A bcode prefix. Whenever getKeepVouByBCodeLevl() is above zero, every card query below is
     * limited to bcodes starting with this value.
     */
    public static String idKeepBcode = "";

    /**
     * 记帐
     */
    public final static void keepAccounts() throws DataSetException, SQLException,
            IOException, Yacc.YaccErrorException {
        try {
            // Posting by bcode level needs a chosen bcode first. If the user cancels, nothing is
            // posted.
            if (getKeepVouByBCodeLevl() > 0) {
                if (!FixedAssetsDialog.askForKeepBcode()) return;
            }
            String qrybcode = findBcodeInsert();

            int iunchkflg = 0x0004; /* 已记帐 */
            int ilocked = 0x0002;
            int iclosed = 0x0008;
            // 查找未结账记录
            String u_sql = "select * from monthlogb where (" + JDBC.sqlModFunction("flags", ilocked)
                    + "<>" + JDBC.sqlModFunction("flags", iunchkflg) + " or " +
                    JDBC.sqlModFunction("flags", iunchkflg) +
                    "<> " + JDBC.sqlModFunction("flags", iclosed) +
                    ") and (bcode like '" + sqlString(qrybcode) + "%') order by year,month";

            Object o[][] = JDBC.sqlSelect3((Connection) null, u_sql);
            // No monthlogb row for this bcode means the system was never set up, so posting stops
            // here.
            if (o.length <= 0) {
                JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", 1);
                return;
            }
            Connection con = JDBC.getDefaultJdbcConnection();
            int I = o.length;
            int iyear = ((Number) o[0][0]).intValue();
            int imonth = ((Number) o[0][1]).intValue();
            // The first row's values are overwritten at once. Only the latest period counts.
            iyear = ((Number) o[I - 1][0]).intValue();
            imonth = ((Number) o[I - 1][1]).intValue();
            int iflags = ((Number) o[I - 1][3]).intValue();
            // Posting twice in one period is refused. This guard is also what lets the final
            // update add 0x0004 to flags instead of OR-ing it: the bit is known to be clear.
            boolean bcheck = (iflags & iunchkflg) != 0; //检查本月是否已记帐
            int nextYear = iyear;
            int nextMonth = imonth;
            if (bcheck) {
                if (imonth == 12) {// 下一记帐年月
                    nextYear++;
                    nextMonth = 1;
                } else {
                    nextMonth++;
                }
            }

            if (bcheck) {
                JOptionPane.showMessageDialog(null, "本月已记帐，不能再记帐！",
                        "记帐[" + iyear + "年," + (imonth) + "月]", 1);
                return;
            }

            //检查维修、报废、调拨、盘赢盘亏、租入租出是否有未确认的记录
            int iZGSet = MainApp.getAppIntOption(132, 32);
            if ((iZGSet & 0x01) == 0x01) {
                int rowCount = 0;
                rowCount = JDBC.sqlSelectInt((Connection) null,
                        "select count(*) from fa_maintain where myear=" + iyear +
                        " and mmonth=" + imonth + " and (qzflag is null or qzflag<>1)");
                if (rowCount > 0) {
                    Message.showWarningDialog("警告！",
                            "本月[" + iyear + "年" + imonth + "月]，资产维修记录表中尚有未确认的记录，不能记帐！");
                    return;
                }
                rowCount = JDBC.sqlSelectInt((Connection) null,
                        "select count(*) from fa_reject where myear=" + iyear + " and mmonth=" + imonth +
                        " and (qzflag is null or qzflag<>1)");
                if (rowCount > 0) {
                    Message.showWarningDialog("警告！",
                            "本月[" + iyear + "年" + imonth + "月]，资产报废处理记录表中尚有未确认的记录，不能记帐！");
                    return;
                }
                rowCount = JDBC.sqlSelectInt((Connection) null,
                        "select count(*) from fa_handover where myear=" + iyear +
                        " and mmonth=" + imonth + " and (qzflag is null or qzflag<>1)");
                if (rowCount > 0) {
                    Message.showWarningDialog("警告！",
                            "本月[" + iyear + "年" + imonth + "月]，资产移动记录表中尚有未确认的记录，不能记帐！");
                    return;
                }
                rowCount = JDBC.sqlSelectInt((Connection) null,
                        "select count(*) from fa_check where myear=" + iyear + " and mmonth=" +
                        imonth + " and (qzflag is null or qzflag<>1)");
                if (rowCount > 0) {
                    Message.showWarningDialog("警告！",
                            "本月[" + iyear + "年" + imonth + "月]，资产盘赢盘亏记录表中尚有未确认的记录，不能记帐！");
                    return;
                }
                rowCount = JDBC.sqlSelectInt((Connection) null,
                        "select count(*) from fa_zrzc where myear=" + iyear + " and mmonth=" +
                        imonth + " and type=1 and (qzflag is null or qzflag<>1)");
                if (rowCount > 0) {
                    Message.showWarningDialog("警告！",
                            "本月[" + iyear + "年" + imonth + "月]，资产租入租出记录表中租出尚有未确认的记录，不能记帐！");
                    return;
                }
            }
            // 状态为16~20及6~7的卡片
            u_sql = "select * from fa_card where year=" + iyear + " and month=" + imonth +
                    " and ((status>15 and status <=20) or (status>=6 and status<=7))";
            if (getKeepVouByBCodeLevl() > 0)
                u_sql += " and (bcode like '" + sqlString(idKeepBcode) + "%')";
            u_sql += " order by status DESC,fcode";

            JDBC.sqlSelect3((Connection) null, "select * from fa_dcode order by dcode");

            ErpdataDataWindow tableview = new ErpdataDataWindow();
            tableview.addDisplaynameMapFromTablename("fa_card");
            QueryDataSet qds0 = tableview.openQueryDataSet(u_sql, false);

            // Marking these columns as row ids lets saveChanges locate the rows it writes back.
            String colNames2[] = {
                    "year", "month", "status", "fcode"};
            for (int c = 0; c < colNames2.length; c++) {
                Column column = qds0.getColumn(colNames2[c]);
                column.setSearchable(true);
                column.setRowId(true);
            }
            QueryDataSet qds1 = null;
            QueryDataSet qds2 = null;

            Object o2[][] = JDBC.sqlSelect3((Connection) null,
                    "select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=221 order by fldid");
            String sConstruct = Erpdata.getDefContent(null, 4, 2, "建卡公式");
            String sDeprica = Erpdata.getDefContent(null, 4, 2, "折旧公式");

            // Both formulas must exist before any card is touched. A missing formula stops the run
            // with no changes saved.
            if (sConstruct == null) {
                Message.out.println("建卡公式没有定义");
                return;
            }
            if (sDeprica == null) {
                Message.out.println("折旧公式没有定义");
                return;
            }
            Tac tac1 = new Tac();
            // This registers each fa_card field (flddef table 221) in the formula engine, mapping
            // its display name to its column name.
            for (int r = 0; r < o2.length; r++) {
                tac1.addRwName(0, o2[r][2], o2[r][1]);
            }

            Message.out.println("正在记帐(" + iyear + "年" + imonth + "月)...");
            // Each change record is applied to the status-1 main card with the same fcode in the
            // same period. If no such card exists, qds0_temp is empty.
            for (int ri = 0; ri < qds0.getRowCount(); ri++) {
                if (qds0.getRowCount() <= 0) break;
                qds0.goToRow(ri);

                String fcode = "";
                int status = Utilities.getIntFromDataSet(qds0, "status");
                fcode = qds0.getString("fcode");

                String sql = "select * from fa_card where year=" + iyear + " and month=" + imonth +
                        " and fcode='" + sqlString(fcode) + "' and status=1";
                if (getKeepVouByBCodeLevl() > 0)
                    sql += " and bcode like '" + sqlString(idKeepBcode) + "%'";
                sql += " order by fcode";

                ErpdataDataWindow tableview0 = new ErpdataDataWindow();
                tableview0.addDisplaynameMapFromTablename("fa_card");
                QueryDataSet qds0_temp = tableview0.openQueryDataSet(sql, false);
                for (int c = 0; c < colNames2.length; c++) {
                    Column column = qds0_temp.getColumn(colNames2[c]);
                    column.setSearchable(true);
                    column.setRowId(true);
                }
                // Status 6 adds the record's tdepr to the main card's accumulated depreciation and
                // status 7 subtracts it. For example, 1000 with a status-7 record of 50 gives 950.
                if (status == 6
                        ||
                        status == 7
                        ) {
                    BigDecimal num0 = qds0.getBigDecimal("tdepr");
                    num0 = num0.multiply(new BigDecimal((status ==
                            6
                            ) ? 1 : -1));
                    BigDecimal num = qds0_temp.getBigDecimal("tdepr");

                    num = num.add(num0);
                    qds0_temp.setBigDecimal("tdepr", num);

                    Variant year = new Variant();
                    Variant month = new Variant();
                    Utilities.setIntToVariant(iyear, year,
                                              qds0_temp.getColumn("kyear").getDataType());
                    Utilities.setIntToVariant(imonth, month,
                                              qds0_temp.getColumn("kmonth").getDataType());
                    qds0_temp.setVariant("kyear", year);
                    qds0_temp.setVariant("kmonth", month);
                } else if (status == 16)
                {
                    qds0_temp.setString("scode", qds0.getString("scode"));
                    Variant year = new Variant();
                    Variant month = new Variant();
                    Utilities.setIntToVariant(iyear, year,
                                              qds0_temp.getColumn("kyear").getDataType());
                    Utilities.setIntToVariant(imonth, month,
                                              qds0_temp.getColumn("kmonth").getDataType());
                    qds0_temp.setVariant("kyear", year);
                    qds0_temp.setVariant("kmonth", month);
                } else if (status == 17)
                {
                    qds0_temp.setString("bcode", qds0.getString("bcode"));
                    Variant year = new Variant();
                    Variant month = new Variant();
                    Utilities.setIntToVariant(iyear, year,
                                              qds0_temp.getColumn("kyear").getDataType());
                    Utilities.setIntToVariant(imonth, month,
                                              qds0_temp.getColumn("kmonth").getDataType());
                    qds0_temp.setVariant("kyear", year);
                    qds0_temp.setVariant("kmonth", month);
                } else if (status == 18)
                {
                    int liftime = Utilities.getIntFromDataSet(qds0, "lifetime");
                    Variant life = new Variant();
                    Utilities.setIntToVariant(liftime, life,
                                              qds0_temp.getColumn("lifetime").getDataType());
                    qds0_temp.setVariant("lifetime", life);

                    Variant year = new Variant();
                    Variant month = new Variant();
                    Utilities.setIntToVariant(iyear, year,
                                              qds0_temp.getColumn("kyear").getDataType());
                    Utilities.setIntToVariant(imonth, month,
                                              qds0_temp.getColumn("kmonth").getDataType());
                    qds0_temp.setVariant("kyear", year);
                    qds0_temp.setVariant("kmonth", month);

                    tac1.setRwObject(0, qds0_temp);
                    tac1.yaccParse(sConstruct);
                    for (int k = 0; k < qds0_temp.getRowCount(); k++) {
                        qds0_temp.goToRow(k);
                        tac1.execute();
                    }
                } else if (status == 19)
                {
                    // Status 19 copies every field whose fldhint has bit 4 set. The key fields
                    // listed in s are excluded through Utilities.like, and then the construction
                    // formula is rerun.
                    for (int i = 0; i < o2.length; i++) {
                        int fldhint = 0;
                        if (o2[i][4] != null && o2[i][4] instanceof Number)
                            fldhint = ((Number) o2[i][4]).intValue();
                        String s = ",year,month,status,vno,fcode";
                        if (MainApp.isDebug)
                            Message.out.println("fldhint=" + fldhint + ",fldname=" + o2[i][1].toString());
                        if ((fldhint & 4) == 4 && !Utilities.like(o2[i][1].toString(), s)) {
                            Variant v = new Variant();
                            qds0.getVariant(o2[i][1].toString(), v);
                            if (MainApp.isDebug)
                                Message.out.println("AAA" + v.toString());
                            qds0_temp.setVariant(o2[i][1].toString(), v);
                        }
                    }
                    Variant year = new Variant();
                    Variant month = new Variant();
                    Utilities.setIntToVariant(iyear, year,
                                              qds0_temp.getColumn("kyear").getDataType());
                    Utilities.setIntToVariant(imonth, month,
                                              qds0_temp.getColumn("kmonth").getDataType());
                    qds0_temp.setVariant("kyear", year);
                    qds0_temp.setVariant("kmonth", month);

                    tac1.setRwObject(0, qds0_temp);
                    tac1.yaccParse(sConstruct);
                    for (int k = 0; k < qds0_temp.getRowCount(); k++) {
                        qds0_temp.goToRow(k);
                        tac1.execute();
                    }
                }
                // Every change status, including 20, saves and closes its main-card set here.
                qds0_temp.saveChanges();
                qds0_temp.close();
            }
            // The engine is detached from the closed set before it is rebound to the depreciation
            // set.
            tac1.setRwObject(0, null);

            //1.计提折旧
            String sql = "select * from fa_card where year=" + iyear + " and month=" + imonth + " and status=1";
            if (getKeepVouByBCodeLevl() > 0)
                sql += " and bcode like '" + sqlString(idKeepBcode) + "%'";
            sql += " order by fcode";
            ErpdataDataWindow tableview1 = new ErpdataDataWindow();
            tableview1.addDisplaynameMapFromTablename("fa_card");
            qds1 = tableview1.openQueryDataSet(sql, false);

            String colNames1[] = {
                    "year", "month", "status", "fcode"};
            for (int c = 0; c < colNames1.length; c++) {
                Column column = qds1.getColumn(colNames1[c]);
                column.setSearchable(true);
                column.setRowId(true);
            }

            tac1.setRwObject(0, qds1);
            tac1.yaccParse(sDeprica);

            for (int k = 0; k < qds1.getRowCount(); k++) {
                qds1.goToRow(k);
                //使用部门的tyn为0时，本月折旧置零
                String useid = "";
                useid = qds1.getString("scode");
                // A using department whose tyn is 0 gets zero depreciation for the month. Such
                // cards skip the formula and also skip the kyear and kmonth stamp.
                int iuseflg = JDBC.sqlSelectInt((Connection) null,
                                                "select tyn from fa_scode where scode='" + sqlString(useid) + "'");
                if (iuseflg == 0) {
                    Utilities.setNumberToDataSetColumn(qds1,
                            "thedepr", new BigDecimal("0.0"));
                    continue;
                }
                String dcode0 = qds1.getString("dcode");
                String dnamee = JDBC.sqlSelectString((Connection) null, "select dname from fa_dcode where dcode='" + sqlString(dcode0) + "'");
                // A card is exempt when its depreciation method's name equals this exact text.
                // Renaming the method in fa_dcode ends the exemption.
                if (dnamee.equals("不提折旧")) //以折旧方法名称判断是否不提折旧
                {
                    Utilities.setNumberToDataSetColumn(qds1, "thedepr", new BigDecimal("0.0"));
                    continue;
                }

                // The depreciation formula writes into the current qds1 row. The card is then
                // stamped with the posting period.
                tac1.execute();
                Variant year = new Variant();
                Variant month = new Variant();
                Utilities.setIntToVariant(iyear, year, qds1.getColumn("kyear").getDataType());
                Utilities.setIntToVariant(imonth, month, qds1.getColumn("kmonth").getDataType());
                qds1.setVariant("kyear", year);
                qds1.setVariant("kmonth", month);
            }
            qds1.saveChanges();
            qds1.close();

            //2.处理状态为2~5及31的卡片
            sql = "select * from fa_card where year=" + iyear + " and month=" + imonth +
                  " and (((status>=2) and (status<=5)) or (status=31))";
            if (getKeepVouByBCodeLevl() > 0)
                sql += " and (bcode like '" + sqlString(idKeepBcode) + "%')";
            sql += " order by status,fcode";
            if (MainApp.isDebug) {
                Message.out.println(sql);
            }
            ErpdataDataWindow tabview2 = new ErpdataDataWindow();
            tabview2.addDisplaynameMapFromTablename("fa_card");
            QueryDataSet qds2_temp = tabview2.openQueryDataSet(sql, false);

            String colNames3[] = {
                    "year", "month", "status", "fcode"};
            for (int c = 0; c < colNames3.length; c++) {
                Column column = qds2_temp.getColumn(colNames3[c]);
                column.setSearchable(true);
                column.setRowId(true);
            }

            for (int rj = 0; rj < qds2_temp.getRowCount(); rj++) {
                qds2_temp.goToRow(rj);
                String fcode = qds2_temp.getString("fcode");
                sql = "select * from fa_card where year=" + iyear + " and month=" + imonth +
                        " and status=1 and fcode='" + sqlString(fcode) + "'";
                if (getKeepVouByBCodeLevl() > 0) {
                    sql += " and bcode like '" + sqlString(idKeepBcode) + "%'";
                }
                if (MainApp.isDebug) {
                    Message.out.println(sql);
                }
                // This result is used only to check whether a matching status-1 card exists.
                Object o5[][] = JDBC.sqlSelect3((Connection) null, sql);
                int status = Utilities.getIntFromDataSet(qds2_temp, "status");
                // A new card becomes a status-1 main card. The row is built in qds1, which is
                // reopened because it was closed after depreciation. Only the fields listed in
                // flddef 221 are copied. The id column is left unset, and year and month come from
                // the record.
                if (status == 2) {
                    qds1.open();
                    qds1.insertRow(false);
                    for (int i = 0; i < o2.length; i++) {
                        String name = o2[i][1].toString();
                        if (name.equals("kyear")) {
                            Variant year = new Variant();
                            Utilities.setIntToVariant(iyear, year, qds1.getColumn("kyear").getDataType());
                            qds1.setVariant("kyear", year);
                        } else if (name.equals("kmonth")) {
                            Variant month = new Variant();
                            Utilities.setIntToVariant(imonth, month, qds1.getColumn("kmonth").getDataType());
                            qds1.setVariant("kmonth", month);
                        } else if (name.equals("status")) {
                            Variant lastStatus = new Variant();
                            Utilities.setIntToVariant(1, lastStatus, qds1.getColumn("status").getDataType());
                            qds1.setVariant("status", lastStatus);
                        } else if (name.equals("id")) {
                            continue;
                        } else {
                            Variant v = new Variant();
                            qds2_temp.getVariant(name, v);
                            qds1.setVariant(name, v);
                        }
                    }
                    qds1.saveChanges();
                    qds1.close();
                } else {
                    // Status 3 to 5 and 31 records with no status-1 card change nothing.
                    if (o5.length > 0) {
                        ErpdataDataWindow tabview3 = new ErpdataDataWindow();
                        tabview3.addDisplaynameMapFromTablename("fa_card");
                        qds2 = tabview3.openQueryDataSet(sql, false);

                        tac1.setRwObject(0, qds2);
                        tac1.yaccParse(sConstruct);

                        String colNames31[] = {
                                "year", "month", "status", "fcode"};
                        for (int c = 0; c < colNames31.length; c++) {
                            Column column = qds2.getColumn(colNames31[c]);
                            column.setSearchable(true);
                            column.setRowId(true);
                        }

                        for (int k = 0; k < qds2.getRowCount(); k++) {
                            qds2.goToRow(k);
                            // Status 4 adds the record's ovalue to the card's original value and
                            // status 5 subtracts it, and the construction formula then recomputes
                            // the derived fields. For example, 10000 with a status-4 record of
                            // 2000 gives 12000.
                            if (status == 4 || status == 5) {
                                // 原值增减后按建卡公式重算
                                BigDecimal num0 = qds2_temp.getBigDecimal("ovalue");

                                num0 = num0.multiply(new BigDecimal(
                                        (status == 4) ? 1 : -1));
                                BigDecimal num = qds2.getBigDecimal("ovalue");
                                num = num.add(num0);
                                qds2.setBigDecimal("ovalue", num);
                                tac1.execute();
                            } else if (status == 31) {
                                Variant newStatus = new Variant();
                                Utilities.setIntToVariant(21, newStatus,
                                        qds2.getColumn("status").getDataType());
                                qds2.setVariant("status", newStatus);
                            }
                        }
                        qds2.saveChanges();
                        qds2.close();
                    }
                }
            }

            /**
             * 记帐结束,更新
             */
            sql = "update monthlogb set flags = flags + " + iunchkflg +
                  " where year=" + iyear + " and month=" + imonth + " and bcode like '" + sqlString(qrybcode) + "%'";

            Statement st = con.createStatement();
            ResultSet res = null;
            try {
                res = st.executeQuery(sql);
            } catch (SQLException ex) {
            } finally {
                if (res != null) {
                    try {
                        res.close();
                        st.close();
                    } catch (SQLException k) {
                    }
                }
            }

            if ((iZGSet & 0x01) == 0x01) {
                // These are the lease columns from flddef table 229. The select list is built in
                // the same order as oevo, so column k of ow matches field k of oevo.
                String u_sql1 = "select fldname,flddisplayname,fldtype from flddef where tblid=229 order by fldid";
                Object oevo[][] = JDBC.sqlSelect3((Connection) null, u_sql1);
                String sevo = "";
                for (int m = 0; m < oevo.length; m++) {
                    sevo += "," + oevo[m][0].toString();
                }
                if (sevo.length() > 1)
                    sevo = sevo.substring(1);
                // Each status-2 lease row for this period is copied into a new row with status 1
                // in the same period.
                u_sql1 = " select " + sevo + " from fa_zrzc where myear=" + iyear + " and mmonth=" +
                         imonth +
                         " and status=2";
                if (getKeepVouByBCodeLevl() > 0)
                    u_sql1 += " and bcode like '" + sqlString(idKeepBcode) + "%'";

                Object ow[][] = JDBC.sqlSelect3((Connection) null, u_sql1);
                String uno = null;
                String pid = null;
                for (int l = 0; l < ow.length; l++) {
                    String sjkvalue = null;
                    String skvalue = null;
                    sjkvalue = iyear + "," + imonth + ",1";
                    skvalue = "myear,mmonth,status";

                    for (int k = 0; k < oevo.length; k++) {
                        if (oevo[k][0].toString().toLowerCase().equals("myear"))
                            continue;
                        if (oevo[k][0].toString().toLowerCase().equals("mmonth"))
                            continue;
                        if (oevo[k][0].toString().toLowerCase().equals("status"))
                            continue;

                        skvalue = skvalue + "," + oevo[k][0];
                        // Id is written as null. Null values are written as the SQL literal null.
                        if (oevo[k][0].toString().toLowerCase().equals("id")) {
                            sjkvalue = sjkvalue + "," + null;
                        } else if (ow[l][k] == null) {
                            sjkvalue = sjkvalue + "," + null;
                        } else if (oevo[k][2].toString().equals("12")) {
                            sjkvalue = sjkvalue + ",'" + ow[l][k].toString().replace("'", "''") + "'";
                        } else if (oevo[k][2].toString().equals("91")) {
                            boolean isOracle = JDBC.currentDatabaseType == 4;
                            // When currentDatabaseType is 4, the date string's first 10 characters
                            // are parsed as yyyy-mm-dd. Otherwise anything from the first "."
                            // onward is cut off, for example "2020-01-31 00:00:00.0" becomes
                            // "2020-01-31 00:00:00".
                            if (!isOracle) {
                                int ids = ow[l][k].toString().indexOf(".");
                                if (ids > 0) {
                                    sjkvalue = sjkvalue + ",'" + ow[l][k].toString().substring(0, ids) + "'";
                                } else {
                                    sjkvalue = sjkvalue + ",'" + ow[l][k].toString() + "'";
                                }
                            } else {
                                sjkvalue = sjkvalue + ",to_date('" + ow[l][k].toString().substring(0, 10) +
                                           "','yyyy-mm-dd')";
                            }
                        } else {
                            sjkvalue = sjkvalue + "," + ow[l][k].toString();
                        }
                    }
                    sql = "insert into fa_zrzc (" + skvalue + ") values(" + sjkvalue + ")";
                    if (MainApp.isDebug) {
                        Message.out.println(sql);
                    }
                    JDBC.executeSqlUpdate(sql);
                }

                sql = "update fa_zrzc set qzflag=1 where myear=" + iyear +
                      " and mmonth=" + imonth +
                      " and type=-1 and status=1";
                Message.out.println("u_sql=" + sql);
                JDBC.executeSqlUpdate(sql);


                // A null usetime is set to 0 first, because null+1 stays null and the increment
                // below would never count it.
                sql = "update fa_zrzc set usetime=0 where myear=" + iyear +
                      " and mmonth=" + imonth +
                      "  and usetime is null and status=1";
                Message.out.println("u_sql2=" + sql);
                JDBC.executeSqlUpdate(sql);

                // This advances the months used by one, but only while usetime is below leasetime.
                // For example, 11 of 12 becomes 12, and the row is not advanced again.
                sql = "update fa_zrzc set usetime=usetime+1 where myear=" + iyear +
                      " and mmonth=" + imonth +
                      " and usetime<leasetime and status=1";
                Message.out.println("u_sql3=" + sql);
                JDBC.executeSqlUpdate(sql);
            }
        } catch (Exception e) {
            e.printStackTrace(Message.out);
        }

        Message.out.println("完成！");
    }

    /**
     * This doubles single quotes for SQL literals. A null input returns null, which concatenates
     * into the SQL as the text "null".
     */
    private static String sqlString(String s) {
        return s == null ? null : s.replace("'", "''");
    }

}
