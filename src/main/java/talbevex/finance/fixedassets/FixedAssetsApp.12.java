package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import java.sql.Connection;
import java.sql.SQLException;

import melrarix.awt.DialogPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * 固定资产操作。
 */
public class FixedAssetsApp {
    public static String sCorpPle = new String();
    /**
     * 部门类型模式。假定值为真。
     */
    public static boolean isCorpPleMode = true;
    /**
     * 基本类型模式。假定值为假。
     */
    public static boolean isClassesMode = false;
    public static String valueGroupingOrderSort;

    //汇总查询功能
    public static final void queryTotalDepr() throws DataSetException,
            SQLException {
        try {
            // Nothing is queried or shown when the total query dialog is cancelled.
            if (!FixedAssetsDialog.askForTotalDeprCondition()) { //初始化【汇总查询】对话框
                return;
            }
            //按部门权限构造过滤条件
            String exp = new String();
            // With department-level permission on, only cards whose bcode starts with one of the
            // user's allowed prefixes are summed. For example, a limit of "01,02" gives (bcode
            // like'01%'or bcode like'02%').
            if (getKeepVouByBCodeLevl() > 0) {
                String sBcodeLimit = new String();
                sBcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
                // An empty or missing limit matches every bcode rather than none.
                if (sBcodeLimit != null && sBcodeLimit.length() > 0) {
                    String thisLimit = new String("(");
                    String[] arryaLimit = Utilities.splitString(sBcodeLimit,
                            ',');
                    for (int i = 0; i < arryaLimit.length; i++) {
                        if (i == 0)
                            thisLimit = thisLimit + "bcode like'" +
                                    escapeQuotes(arryaLimit[
                                    i]) + "%'";
                        else
                            thisLimit = thisLimit + "or bcode like'" +
                                    escapeQuotes(arryaLimit[
                                    i]) + "%'";
                    }
                    exp = thisLimit + ")";
                } else
                    exp = exp + "(bcode like '%')";
            }

            String flag4 = JDBC.sqlModFunction("flags", 4);
            String flag2 = JDBC.sqlModFunction("flags", 2);
            String flag8 = JDBC.sqlModFunction("flags", 8);
            // Only monthlogb periods whose three flag expressions built from flags disagree are
            // kept. The same department filter applies here.
            String pattern =
                    "select * from monthlogb where (" + flag2 + "<>" + flag4 +
                    " or " + flag4 + "<> " + flag8 + ") ";
            if (getKeepVouByBCodeLevl() > 0) {
                pattern += " and " + exp;
            }
            // The rows are sorted by year and month, so the first row is the earliest period and
            // the last row is the latest.
            pattern += " order by year,month";
            Object[][] result =
                         JDBC.sqlSelect3((Connection) null, pattern);
            // An empty period log means the system has never been set up, so there is no range to
            // check the date against.
            if (result.length <= 0) {
                javax.swing.JOptionPane.showMessageDialog(null,
                        "首次使用本系统，请先进行初始设置!",
                        "提示", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            int[] date = (int[]) DialogPanel.dateValue;
            // A null date means no date was entered in the dialog.
            if (date == null) {
                return;
            }
            int len = result.length;
            int fyear = ((Number) result[0][0]).intValue();
            int fmonth = ((Number) result[0][1]).intValue();
            int lyear = ((Number) result[len - 1][0]).intValue();
            int lmonth = ((Number) result[len - 1][1]).intValue();
            // Column 3 of the latest period holds its flags, and bit 4 marks that period as
            // closed.
            int flags = ((Number) result[len - 1][3]).intValue();
            boolean closed = (flags & 4) == 4;
            // Once the latest period is closed, the current period moves on by one month and rolls
            // over the year. For example, a closed period of month 12 in year Y gives month 1 of
            // year Y+1; an open period stays as it is.
            int cyear = closed ? (lmonth != 12 ? lyear : lyear + 1) : lyear;
            int cmonth = closed ? (lmonth != 12 ? lmonth + 1 : 1) : lmonth;
            int[] lastdate = new int[] {
                             lyear, lmonth};
            int preLastYear = lastdate[1] != 12 ? lastdate[0] : lastdate[0] - 1;
            int preLastMonth = lastdate[1] != 12 ? lastdate[1] - 1 : 1;
            // The chosen date must lie between the first and the latest logged period, inclusive
            // at both ends.
            if (date[0] > lyear || (date[0] == lyear && date[1] > lmonth)) {
                javax.swing.JOptionPane.showMessageDialog(null,
                        "输入的日期超过了系统日期！",
                        "提示", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (date[0] < fyear || (date[0] == fyear && date[1] < fmonth)) {
                javax.swing.JOptionPane.showMessageDialog(null,
                        "输入的日期小于建卡日期！",
                        "提示", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            String sCon2 = null;
            TableDataSet table = new TableDataSet();
            GridTable mTable = new GridTable();

            mTable.setRwFlags(1, true);
            String sql =
                    JDBC.sql01Function(1, "status");

            // The grouping setting is read up to its first comma. The token before it picks which
            // dimension leads the grid columns when both modes are on.
            int i = FixedAssetsApp.valueGroupingOrderSort.indexOf(",");
            String sValue = null;
            String sOrderByValue = null;
            String sOrder = null;
            if (i > 0)
                sValue = FixedAssetsApp.valueGroupingOrderSort.substring(
                        0, i);

            if (isCorpPleMode && isClassesMode) {
                if (sValue.equals("bcode")) {
                    mTable.addColumns(new String[] {
                                      "bcode", "bname", "tcode", "tname"},
                                      new String[] {
                                      "部门编号", "部门名称", "类别编号",
                                      "类别名称"});
                    table.addColumn("bcode", "部门编号", 16);
                    table.addColumn("bname", "部门名称", 16);
                    table.addColumn("tcode", "类型编号", 16);
                    table.addColumn("tname", "类型名称", 16);
                    sCon2 = " select bcode,tcode, " + sql +
                            " as cardcount,";
                    sOrderByValue = " group by bcode,tcode ";
                    sOrder = " order by bcode,tcode ";
                }if (sValue.equals("tcode")) {
                    mTable.addColumns(new String[] {
                                      "tcode", "tname", "bcode", "bname"},
                                      new String[] {
                                      "类别编号", "类别名称", "部门编号",
                                      "部门名称"});
                    sCon2 = " select bcode,tcode, " + sql +
                            " as cardcount,";
                    sOrderByValue = " group by bcode,tcode ";
                    sOrder = " order by bcode,tcode ";
                    table.addColumn("tcode", "类型编号", 16);
                    table.addColumn("tname", "类型名称", 16);
                    table.addColumn("bcode", "部门编号", 16);
                    table.addColumn("bname", "部门名称", 16);
                }
            } else if (isCorpPleMode && !isClassesMode) {
                mTable.addColumns(new String[] {"bcode", "bname"},
                                  new String[] {"部门编号", "部门名称"});
                sCon2 = " select bcode, " + sql +
                        " as cardcount,";
                sOrderByValue = " group by bcode ";
                sOrder = " order by bcode ";
                table.addColumn("bcode", "部门编号", 16);
                table.addColumn("bname", "部门名称", 16);
            } else if (isClassesMode && !isCorpPleMode) {
                mTable.addColumns(new String[] {"tcode", "tname"},
                                  new String[] {"类别编号", "类别名称"});
                sCon2 = " select tcode, " + sql +
                        " as cardcount,";
                sOrderByValue = " group by tcode ";
                sOrder = " order by tcode ";
                table.addColumn("tcode", "类型编号", 16);
                table.addColumn("tname", "类型名称", 16);
            }
            // The card count column is always added after the grouping columns, whatever the mode.
            mTable.addColumns(new String[] {"cardcount"},
                              new String[] {"卡片个数"});
            table.addColumn("cardcount", "卡片个数", 4);
            String sVal = new String();
            String isShowField = JDBC.sqlModFunction("fldhint", 4);
            String tableflag = JDBC.sqlModFunction("fldhint", 2);
            // The extra amount columns come from the field definitions of table 221 with fldtype
            // -10 or 5, where the two fldhint expressions differ. They are added in fldid order.
            Object[][] columns1 = JDBC.sqlSelect3((Connection) null,
                    "select * from flddef where (tblid = " + 221 +
                    ") and (fldtype=-10 or fldtype=5) and " +
                    tableflag + " <> " + isShowField +
                    " order by fldid");
            if (columns1.length > 0) {
                for (int j = 0; j < columns1.length; j++) {
                    mTable.addColumns(new String[] {columns1[j][2].toString().
                                      toLowerCase()},
                                      new String[] {columns1[j][3].toString()});
                    table.addColumn(columns1[j][2].
                                    toString().toLowerCase(),
                                    columns1[j][3].
                                    toString(),
                                    10);
                    if (sVal.length() > 0) {
                        sVal += ",";
                    }
                    // Every field except thedepr is multiplied by the status expression. thedepr
                    // is taken as stored.
                    if (!columns1[j][2].toString().toLowerCase().equals(
                            "thedepr")) {
                        sVal +=" fa_card."+ columns1[j][2].toString().toLowerCase()+"*"+sql+ " as "+columns1[j][2].toString().toLowerCase();
                    } else {
                        sVal +=" fa_card."+ columns1[j][2].toString().toLowerCase()+ " as "+columns1[j][2].toString().toLowerCase();
                    }
                }

            }

            // Only cards of the chosen year and month with status 1 or 21 are included.
            sCon2 += sVal +
                    " from fa_card " +
                    " where year=" + date[0] +
                    " and month=" +
                    date[1] + " and (status=1 or status=21) ";
            // A non-empty sCorpPle narrows the result to departments whose code starts with it.
            if (sCorpPle.length() > 0) {
                sCon2 += " and (bcode like '" + escapeQuotes(sCorpPle) + "%')";
            }
            sCon2 += sOrder;
            com.borland.dx.dataset.TableDataSet dataset =
                    FixedAssetsTotalDepr.createDepr();

            //查询部门名称并填入数据集
            if (isCorpPleMode) {
                // Department names are looked up one row at a time and written into a column added
                // to the dataset.
                dataset.addColumn("bname", "部门名称", 16);
                for (;
                        dataset.inBounds();
                        dataset.next()) {
                    String bcode = dataset.getString("bcode");
                    String sV = JDBC.sqlSelectString((Connection) null,
                                                "select bname from bcode" +
                                                " where bcode='" +
                                                escapeQuotes(bcode) +
                                                "' and bcode<>' '");
                    // A row with no matching name is labelled as a total row.
                    if (sV == null || sV == "" || sV == " ") {
                        sV = "合计";
                    }
                    dataset.setString("bname", sV);
                }

            }

            //查询类别名称并填入数据集
            if (isClassesMode) {
                // Category names are filled the same way as department names, from fa_tcode.
                dataset.addColumn("tname", "类别名称", 16);
                for (;
                        dataset.inBounds();
                        dataset.next()) {
                    String fcode = dataset.getString("tcode");
                    String sV = new String();
                    sV = JDBC.sqlSelectString((Connection) null,
                                         "select tname from fa_tcode where tcode='" +
                                                escapeQuotes(fcode) +
                            "' and tcode<>' '");
                    if (sV == null || sV == "" || sV == " ") {
                        sV = "合计";
                    }
                    dataset.setString("tname", sV);
                }

            }

            mTable.setDataSet(dataset);
            ErpdataDataWindow.createTableInternalFrame("汇总查询[" + date[0] +
                    "年" + date[1] + "月]", mTable);
            TableColumn column = new TableColumn();
            if (isCorpPleMode) {
                // The department name column gets its own cell renderer and a fixed width of 128.
                column = mTable.getColumn("bname");
                FixedToTalDeprCell cell = new
                                          FixedToTalDeprCell("bname");
                column.setTableCellDataAccess(cell);
                column.setDisplayWidth(128);
            }
            mTable.refreshPaint();
         } catch (Exception e) {
            // Any failure is printed to the message stream and the query ends without a frame
            // being shown.
            e.printStackTrace(Message.out);
            return;
        }

    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, so O'Neil
     * becomes O''Neil. A null input returns null.
     */
    private static String escapeQuotes(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
