package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.yacc.Yacc;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class FixedAssetsApp {

    /**
     * This is the branch prefix returned by findBcodeInsert when branch-level keeping is on.
     */
    public static String idKeepBcode = "";

    public static final void setAssetsTypes() throws DataSetException, SQLException {
        ErpdataDataWindow dataModule = new ErpdataDataWindow();
        GridTable gridtable = new GridTable() {

            // A null return means the row is valid. Otherwise the messages for every empty
            // required field are joined in this order: code, name, asset account, accumulated
            // depreciation account. A value that is only whitespace counts as empty.
            protected String getRowErrorText() {
                String errorText = null;

                Variant variant = new Variant();
                try {
                    dataSet.getVariant("tcode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        errorText = "类别码不能为空！";
                    }
                    dataSet.getVariant("tname", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "类别名不能为空！";
                        } else {
                            errorText = "类别名不能为空！";
                        }
                    }
                    dataSet.getVariant("fa_acode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "固定资产入帐科目不能为空！";
                        } else {
                            errorText = "固定资产入帐科目不能为空！";
                        }
                    }
                    dataSet.getVariant("depr_acode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "累计折旧入帐科目不能为空！";
                        } else {
                            errorText = "累计折旧入帐科目不能为空！";
                        }
                    }
                } catch (Exception exception) {
                }
                return errorText;
            }
        };
        gridtable.setPrintFormatName(0, "资产类别定义");
        gridtable.setDatasetTablename("fa_tcode");
        gridtable.setDatasetQuery("select * from fa_tcode order by tcode");
        gridtable.addColumns(new String[]{"tcode", "tname", "lifetime", "crate",
                    "qunit", "dcode", "fa_acode", "depr_acode", "fjcode"
                }, new String[9]);

        // The data set is opened before the column setup below, so that getColumn finds these
        // columns.
        gridtable.openQueryDataSet(dataModule, false);
        dataModule.createTableInternalFrame(gridtable);

        TableColumn tablecolumn = gridtable.getColumn("tname");
        tablecolumn.setDisplayWidth(288);

        tablecolumn = gridtable.getColumn("dcode");
        CodeNameSortedArray codenamesortedarray = new CodeNameSortedArray();

        // Depreciation-method codes are shown with their names from fa_dcode, and are picked
        // through a dialog over the same table.
        codenamesortedarray.loadFromJdbc(null,
                "select dcode,dname from fa_dcode order by dcode");
        tablecolumn.setOptions(1024, true);
        tablecolumn.setCodeNameMap(codenamesortedarray);

        SelectCodeDialog selectcodedialog1 = new SelectCodeDialog
                ("select * from fa_dcode order by dcode");
        selectcodedialog1.setOption(8, false);
        selectcodedialog1.setParam(0, 1, 2, 26, "选择");
        tablecolumn.setAidInputer(selectcodedialog1);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(160);

        tablecolumn = gridtable.getColumn("fa_acode");
        CodeNameSortedArray acodenames = new CodeNameSortedArray();

        // The asset account and the accumulated depreciation account each get their own name map
        // and pick dialog over acode.
        acodenames.loadFromJdbc(null,
                "select acode,aname from acode order by acode");
        tablecolumn.setOptions(1024, true);
        tablecolumn.setCodeNameMap(acodenames);

        SelectCodeDialog gencodedialog3 = new SelectCodeDialog("select acode,aname,shortcode from acode order by acode");
        gencodedialog3.setOption(8, false);
        gencodedialog3.setParam(0, 1, 2, 26, "选择");
        tablecolumn.setAidInputer(gencodedialog3);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(192);

        tablecolumn = gridtable.getColumn("depr_acode");
        CodeNameSortedArray accodenames = new CodeNameSortedArray();

        accodenames.loadFromJdbc(null,
                "select acode,aname from acode order by acode");
        tablecolumn.setOptions(1024, true);
        tablecolumn.setCodeNameMap(accodenames);

        SelectCodeDialog selectcodedialog2 = new SelectCodeDialog("select acode,aname,shortcode from acode order by acode");
        selectcodedialog2.setOption(8, false);
        selectcodedialog2.setParam(0, 1, 2, 26, "选择");
        tablecolumn.setAidInputer(selectcodedialog2);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(192);

        tablecolumn = gridtable.getColumn("lifetime");

        tablecolumn.setDisplayWidth(96);

        tablecolumn = gridtable.getColumn("crate");
        // The rate is shown with at least 2 and at most 6 decimals.
        tablecolumn.setMaxDecimals(6);
        tablecolumn.setMinDecimals(2);
        tablecolumn.setDisplayWidth(128);
        gridtable.refreshPaint();

    }

    public static final void setAssetsOrigins() throws DataSetException, SQLException {
        ErpdataDataWindow dataModule = new ErpdataDataWindow();
        GridTable gridtable = new GridTable() {

            // The same rule applies here: null means valid, and an empty code and an empty name
            // each add their message.
            protected String getRowErrorText() {
                String errorText = null;
                Variant variant = new Variant();
                try {

                    dataSet.getVariant("ocode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        errorText = "核算方式码不能为空！";
                    }
                    dataSet.getVariant("oname", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "核算方式名不能为空！";
                        } else {
                            errorText = "核算方式名不能为空！";
                        }
                    }

                } catch (Exception exception) {
                }
                return errorText;
            }
        };
        gridtable.setPrintFormatName(0, "核算方式定义");
        gridtable.setDatasetTablename("fa_ocode");
        gridtable.setDatasetQuery("select * from fa_ocode order by ocode");
        gridtable.addColumns(new String[]{"ocode", "oname", "sysfixed#0"});

        // The names and values are paired by index, here sysfixed with "1".
        gridtable.openQueryDataSet(dataModule, null, null,
                new String[]{"sysfixed"}, new Object[]{"1"}, false);
        dataModule.createTableInternalFrame(gridtable);

        TableColumn tablecolumn = gridtable.getColumn("ocode");

        tablecolumn.setDisplayWidth(128);

        tablecolumn = gridtable.getColumn("oname");
        tablecolumn.setDisplayWidth(192);

        tablecolumn = gridtable.getColumn("sysfixed");

        gridtable.refreshPaint();

    }

    public static final void setAssetsStatus() throws DataSetException, SQLException {
        ErpdataDataWindow dataModule = new ErpdataDataWindow();
        GridTable gridtable = new GridTable() {

            // A null return means the row is valid. An empty code and an empty description are
            // both reported in one message.
            protected String getRowErrorText() {
                String errorText = null;
                Variant variant = new Variant();
                try {

                    dataSet.getVariant("scode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        errorText = "编码不能为空！";
                    }
                    dataSet.getVariant("sname", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "说明不能为空！";
                        } else {
                            errorText = "说明不能为空！";
                        }
                    }

                } catch (Exception exception) {
                }
                return errorText;
            }
        };
        gridtable.setPrintFormatName(0, "资产使用状态定义");
        gridtable.setDatasetTablename("fa_scode");
        gridtable.setDatasetQuery("select * from fa_scode order by scode");
        gridtable.addColumns(new String[]{"scode", "sname", "tyn#0"},
                new String[]{"编码", "说明", "提"});

        TableColumn tablecolumn = gridtable.getColumn("scode");

        tablecolumn.setDisplayWidth(64);

        tablecolumn = gridtable.getColumn("sname");
        tablecolumn.setDisplayWidth(256);
        // This data set opens after the widths are set, and pairs sysfixed with "1" and tyn with
        // "0".
        gridtable.openQueryDataSet(dataModule, null, null,
                new String[]{"sysfixed", "tyn"}, new Object[]{"1", "0"}, false);
        dataModule.createTableInternalFrame(gridtable);

    }

    public static final void setDepreciation() throws DataSetException, SQLException {
        ErpdataDataWindow dataModule = new ErpdataDataWindow();
        GridTable gridtable = new GridTable() {

            // A null return means the row is valid. An empty code and an empty name are both
            // reported in one message.
            protected String getRowErrorText() {
                String errorText = null;
                Variant variant = new Variant();
                try {

                    dataSet.getVariant("dcode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        errorText = "编码不能为空！";
                    }
                    dataSet.getVariant("dname", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "名称不能为空！";
                        } else {
                            errorText = "名称不能为空！";
                        }
                    }

                } catch (Exception exception) {
                }
                return errorText;
            }
        };
        gridtable.setPrintFormatName(0, "折旧方法定义");
        gridtable.setDatasetTablename("fa_dcode");
        gridtable.setDatasetQuery("select * from fa_dcode");
        gridtable.addColumns(new String[]{"dcode", "dname"}, new String[]{"编码", "名称"});

        TableColumn tablecolumn = gridtable.getColumn("dcode");

        tablecolumn.setDisplayWidth(64);

        tablecolumn = gridtable.getColumn("dname");
        tablecolumn.setDisplayWidth(192);
        gridtable.openQueryDataSet(dataModule, null, null,
                new String[]{"sysfixed"}, new Object[]{"1"}, false);
        dataModule.createTableInternalFrame(gridtable);

    }

    public static final void setExpl() throws DataSetException, SQLException {
        GridTable gridtable = new GridTable();

        gridtable.setPrintFormatName(0, "字典定义");
        gridtable.setDatasetTablename("expl");
        // Only dictionary rows whose expltype is not 0 are listed.
        gridtable.setDatasetQuery("select * from expl where expltype<>0");
        ErpdataDataWindow.createTableInternalFrame(gridtable);

        TableColumn tablecolumn = gridtable.getColumn("expltype");

        tablecolumn.setDisplayWidth(32);

        tablecolumn = gridtable.getColumn("explcode");

        tablecolumn.setDisplayWidth(64);

        tablecolumn = gridtable.getColumn("expl");

        tablecolumn.setDisplayWidth(192);
        gridtable.refreshPaint();
    }

    // Branch code prefix used in "bcode like" conditions of monthlogb
    public static String findBcodeInsert() {
        // When vouchers are kept per branch level, the prefix chosen in cardInit is used.
        // Otherwise the value depends on the database type: a single space for all types except 6,
        // and an empty string for 6.
        if (getKeepVouByBCodeLevl() > 0) {
            return idKeepBcode;
        }
        if (JDBC.currentDatabaseType != 6) {
            return " ";
        } else {
            return "";
        }
    }

    /**
     * The statement has exactly one placeholder, bound as a string. All rows are read into memory,
     * and every column value comes from getObject. An empty result gives a zero-length array,
     * never null. The result set and statement are closed even when reading fails.
     */
    private static Object[][] selectRows(Connection con, String sql, String param) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            ps.setString(1, param);
            ResultSet rs = ps.executeQuery();
            try {
                int n = rs.getMetaData().getColumnCount();
                ArrayList rows = new ArrayList();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return (Object[][]) rows.toArray(new Object[rows.size()][]);
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    public static final void cardInit() throws DataSetException, SQLException, IOException, Yacc.YaccErrorException {
        // With branch-level keeping on, the user must first choose a branch. Cancelling leaves
        // monthlogb untouched.
        if (getKeepVouByBCodeLevl() > 0) {
            if (FixedAssetsDialog.askForKeepBcode() == false) {
                return;
            }
        }
        String bcode = findBcodeInsert();
        String flagsString = "flags";
        JDBC.sqlModFunction(flagsString, 4);
        JDBC.sqlModFunction(flagsString, 2);
        flagsString = JDBC.sqlModFunction(flagsString, 8);
        String sqlString = "select * from monthlogb where "
                + flagsString + ">1 and bcode like ? order by year,month";
        Connection con = JDBC.getDefaultJdbcConnection();
        // The pattern is the branch prefix plus "%", so every branch code under the prefix
        // matches. Only rows whose flags, taken modulo 8, exceed 1 count as initialized periods.
        Object[][] objlist = selectRows(con, sqlString, bcode + "%");

        FACard fa_card;
        // More than one initialized period means normal posting has already started, so initial
        // cards can no longer be entered.
        if (objlist.length > 1) {
            JOptionPane.showMessageDialog(null,
                    "系统已初始化过，不能再进行初始卡片建立工作！", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        } else if (objlist.length == 1) {
            // This relies on year and month being the first two columns of monthlogb, since the
            // query selects "*". The order by year,month does not change which columns come first.
            int k = ((Number) objlist[0][0]).intValue();
            int m = ((Number) objlist[0][1]).intValue();
            // A single initialized period is reopened for card entry, so kyear/kmonth and
            // year/month below are all set to that same year and month.
            fa_card = FixedAssetsApp.CardSetup(1, new int[]{k, m});
            String[] findKeys = {"fcode"};
            fa_card.setFindKeys(findKeys);
            fa_card.setListFindStyle(true);
            ErpdataDataWindow dataModule = new ErpdataDataWindow();
            // Names and values are paired by index. Each new card starts in that period with
            // status 1, usemonth 0 and qty 1.
            fa_card.openQueryDataSet(dataModule, null, null,
                    new String[]{"kyear", "kmonth", "year", "month", "status", "usemonth", "qty"},
                    new Object[]{k + "", m + "", k + "", m + "", "1", "0", "1"}, false);
            dataModule.createTableInternalFrame("初始资产卡片建立[" + k + "," + m + "]",
                    fa_card);
            // Table 221's field definitions give the formula its names. Column 2 (flddisplayname)
            // is bound to column 1 (fldname), so the formula can refer to fields by their display
            // names.
            String s = "select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid="
                    + 221 + " order by fldid";
            con = null;
            Object[][] aobj = JDBC.sqlSelect3(con, s);
            String formula = Erpdata.getDefContent(null, 4, 2, "建卡公式");
            // Without a card formula the entry frame stays open, but no formula runs after edits.
            if (formula == null) {
                Message.out.println("建卡公式没有定义");
                return;
            }
            Tac tac = new Tac();
            for (int i = 0; i < aobj.length; ++i) {
                tac.addRwName(0, aobj[i][2], aobj[i][1]);
            }
            tac.setRwObject(fa_card.getDataSet());
            tac.addDefaultGlobalVar("dataSet", fa_card.getDataSet());
            // The formula is parsed against the card's data set and runs after each value is
            // edited.
            tac.yaccParse(formula);
            fa_card.setTacOnPostEditingValue(tac);
            return;
        } else if (objlist.length == 0) {
            // A return of null means the user cancelled. Otherwise index 0 is the year and index 1
            // is the month, as the confirmation message shows.
            int dates[] = DialogPanel.showDateDialog(3,
                    "初始资产卡片建立(输入日期)");
            if (dates == null) {
                return;
            }

            int answer = javax.swing.JOptionPane.showOptionDialog(null,
                    "确认输入" + dates[0] + "年" + dates[1] + "月已记过帐的卡片数据吗？", "初始资产卡片建立",
                    javax.swing.JOptionPane.YES_NO_CANCEL_OPTION,
                    javax.swing.JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    null);
            // Only the first button (0) goes ahead. The other buttons and closing the dialog leave
            // the period unmarked and open no cards.
            if (answer == 0) {
                Object[][] countRows = selectRows(con, "select count(*) from monthlogb where year="
                        + dates[0] + " and month=" + dates[1] + " and bcode like ?",
                        bcode + "%");
                int ct = (countRows.length > 0 && countRows[0][0] != null)
                        ? ((Number) countRows[0][0]).intValue() : 0;
                String sqlCommand = "";
                String bcodeParam;
                // If a monthlogb row already exists for the chosen period, its flags are raised by
                // 6. Otherwise a new row is inserted with flags 6. Either way a later cardInit
                // sees flags mod 8 > 1 for this period, e.g. 0 + 6 = 6 and 6 % 8 = 6 > 1. The
                // existing row is therefore found, and further initialization goes through the
                // single-period branch.
                if (ct > 0) {
                    sqlCommand = "update monthlogb set flags = flags + 6 where year="
                            + dates[0] + " and month=" + dates[1]
                            + " and bcode like ?";
                    // The update matches every branch code under the prefix, while the insert
                    // below stores the prefix itself as the bcode.
                    bcodeParam = bcode + "%";
                } else {
                    int i = 6;
                    sqlCommand = "insert into monthlogb(year,month,bcode,flags) values(" + dates[0]
                            + "," + dates[1] + ",?," + i + ")";
                    bcodeParam = bcode;
                }
                PreparedStatement sm = con.prepareStatement(sqlCommand);
                sm.setString(1, bcodeParam);
                ResultSet rs = null;
                try {
                    rs = sm.executeQuery();
                } catch (java.sql.SQLException sqlexception) {
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                            sm.close();
                        } catch (java.sql.SQLException sqlexception1) {
                        }
                    }
                }

                // From here on the steps match the single-period branch, using the entered year
                // and month.
                fa_card = FixedAssetsApp.CardSetup(1, dates);
                String[] findKeys = {"fcode"};
                fa_card.setFindKeys(findKeys);
                fa_card.setListFindStyle(true);

                ErpdataDataWindow dataModule = new ErpdataDataWindow();
                fa_card.openQueryDataSet(dataModule, null, null,
                        new String[]{"kyear", "kmonth", "year", "month", "status", "usemonth", "qty"},
                        new Object[]{dates[0] + "", dates[1] + "", dates[0] + "", dates[1] + "", "1", "0", "1"}, false);
                dataModule.createTableInternalFrame("初始资产卡片建立[" + dates[0] + "," + dates[1] + "]",
                        fa_card);
                String s = "select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid="
                        + 221 + " order by fldid";
                con = null;
                Object[][] aobj = JDBC.sqlSelect3(con, s);
                String formula = Erpdata.getDefContent(null, 4, 2, "建卡公式");
                if (formula == null) {
                    Message.out.println("建卡公式没有定义");
                    return;
                }
                Tac tac = new Tac();
                for (int i = 0; i < aobj.length; ++i) {
                    tac.addRwName(0, aobj[i][2], aobj[i][1]);
                }
                tac.setRwObject(fa_card.getDataSet());
                tac.addDefaultGlobalVar("dataSet", fa_card.getDataSet());
                tac.yaccParse(formula);
                fa_card.setTacOnPostEditingValue(tac);
            }
            return;
        }
    }

}
