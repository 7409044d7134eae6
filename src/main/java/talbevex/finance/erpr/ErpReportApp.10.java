package talbevex.finance.erpr;
import com.borland.dx.dataset.DataSetException;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import javax.swing.JTabbedPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.GraphData;
import melrarix.print.PrintFormat;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ExecuteTacActionListener;

public final class ErpReportApp {

    /**
     * dealType: 1 = print directly, 2 = return a tabbed pane, otherwise open an internal frame.
     */
    public final static JTabbedPane reportGraph(String pfname, int dealType, int[] iDate) throws SQLException, DataSetException, PrintFormat.PrintFormatErrorException {

        // Copies the caller's date into the shared dialog date array, skipped when it already is
        // that array so it is not copied onto itself; the first six values are read.
        if (iDate != null && iDate != DialogPanel.dateValue) System.arraycopy(iDate, 0, DialogPanel.dateValue, 0, 6);

        // Returns null when the dialog is cancelled; the date part of the dialog is shown only
        // when no date was passed in.
        if (!ErprDialogPanel.askReportGraph(dealType == 1,
                pfname, iDate == null, chartStyle)) {
            return null;
        }

        int[] dates = DialogPanel.dateValue;
        int year = dates[0];
        int month = dates[1];
        // Day stays 0 for non-daily reports, and the day comparison below is refused in that case.
        int day = isDayReport ? dates[2] : 0;
        int year2 = year;
        int month2 = month;
        int day2 = day;

        //**检查数据合法性
        if (graphCmpMode1 == graphCmpMode2) {
            Message.out.println("图形组/图形项不能为同一方式");
            return null;
        }
        //*日比较
        if (graphCmpMode1 == 0 || graphCmpMode2 == 0) {
            if (!isDayReport)
                return null;
            int days;
            // The span is the larger of the two day counts held at indexes 0 and 3, so both sides
            // of a comparison cover the same range.
            days = ymd[0] <= ymd[3] ? ymd[3] : ymd[0];
            // Steps back days-1 whole days from the end date, so a count of 1 gives a range of
            // that single day; for example 7 days ending on the 10th starts on the 4th.
            long t = Utilities.toLongTime(year, month, day) -
                    (days - 1) * 24l * 60l * 60l * 1000l;
            Calendar c = Utilities.getStaticCalendars(t);
            year2 = c.get(Calendar.YEAR);
            month2 = c.get(Calendar.MONTH) + 1;
            day2 = c.get(Calendar.DATE);
        }                                                                                                              //**月比较
        else if (graphCmpMode1 == 1 || graphCmpMode2 == 1) {
            int months;
            months = ymd[1] <= ymd[4] ? ymd[4] : ymd[1];
            // Counts back months-1 months; the loop below borrows years, so 3 months ending in
            // February starts in December of the previous year.
            month2 = month - (months - 1);
            while (month2 <= 0) {
                month2 += 12;
                year2--;
            }
        }                                                                                                              //**年比较
        else if (graphCmpMode1 == 2 || graphCmpMode2 == 2) {
            int years;
            years = ymd[2] <= ymd[5] ? ymd[5] : ymd[2];
            // Counts back years-1 years, so a count of 1 keeps the range inside the end year.
            year2 = year - (years - 1);
        }

        GraphData graphData = new GraphData();

        String table_name = Tac.RptDataName[rptDataType];
        // Mode 3 compares corporations: the chosen corp list comes from slot 0 for the group or
        // slot 3 for the item, otherwise the current single corp is used.
        String corp_ids = graphCmpMode1 == 3 ? (String) graphCmpItemValue[0] :
                (graphCmpMode2 == 3 ? (String) graphCmpItemValue[3] : idCorp);
        String[] corp_names = graphCmpMode1 == 3 ? graphCmpItemValue2[0] :
                (graphCmpMode2 == 3 ? graphCmpItemValue2[3] : new String[]{nameCorp});
        // Mode 4 compares rows (slots 1 and 4) and mode 5 compares columns (slots 2 and 5); null
        // means filter on the single current row or column.
        int[] rptrow_ids = graphCmpMode1 == 4 ? (int[]) graphCmpItemValue[1] :
                (graphCmpMode2 == 4 ? (int[]) graphCmpItemValue[4] : null);
        int[] rptcol_ids = graphCmpMode1 == 5 ? (int[]) graphCmpItemValue[2] :
                (graphCmpMode2 == 5 ? (int[]) graphCmpItemValue[5] : null);
        // The report id is quote-escaped before being placed in the literal; the other filters
        // come from helper methods.
        String sql = new StringBuffer("select year,month,day,corp,rptrowid,rptcolid,data from ").
                append(table_name).append(" where ").
                append(" rptid='").append(escapeSqlQuotes(idReport)).append("'").append(" and ").
                append(rptDateFilter(year2, month2, day2, year, month, day)).append(" and ").
                append(rptCorpFilter(corp_ids, null)).append(" and ").
                append(rptrow_ids == null ? new StringBuffer("rptrowid=").append(idRow).toString() : rptRptrowFilter(rptrow_ids, null)).append(" and ").
                append(rptcol_ids == null ? new StringBuffer("rptcolid=").append(idCol).toString() : rptRptcolFilter(rptcol_ids, null)).toString();
        String title = new StringBuffer(String.valueOf(nameReport)).append('(').append(TitleTypeRptData[rptDataType]).append(')').toString();
        String dtitle = null;
        if (corp_names != null && corp_names.length == 1) {
            title = new StringBuffer(title).append("-").append(corp_names[0]).toString();
            dtitle = corp_names[0];
        }
        // A title date is shown only when the range is one period; day 0 means a monthly report,
        // so no day part is added.
        if (year == year2 && month == month2 && day == day2) {
            title = new StringBuffer(title).append(":").append(year).append('-').append(month).toString();
            if (day > 0)
                title = new StringBuffer(title).append("-").append(day).toString();
        }
        if (rptrow_ids == null && nameRow != null) {
            // dtitle gains a '-' separator only when it already holds a corp name, so it never
            // starts with a dash.
            dtitle = dtitle == null ? "" : new StringBuffer(dtitle).append('-').toString();
            title = new StringBuffer(title).append("-").append(nameRow.trim()).toString();
            dtitle = new StringBuffer(dtitle).append(nameRow.trim()).toString();
        }
        if (rptcol_ids == null && nameCol != null) {
            dtitle = dtitle == null ? "" : new StringBuffer(dtitle).append('-').toString();
            title = new StringBuffer(title).append("-").append(nameCol.trim()).toString();
            dtitle = new StringBuffer(dtitle).append(nameCol.trim()).toString();
        }
        graphData.setTitle(title);
        if (dtitle != null)
            graphData.setDataTitle(dtitle);
        
        if(MainApp.isDebug) {
            Message.out.println(new StringBuffer( "year=" ).append(year ).append( ",month=" ).append(month ).append( ",day=" ).append(day ).
                    append( ",year2=" ).append(year2 ).append( ",month2=" ).append(month2 ).append( ",day=" ).append(day2 ).toString());
            Message.out.println(sql);
        }
        // Rows are keyed as year-month-day.corp.row.col from the first six columns, with the data
        // column as the value read by the graph loop.
        Dictionary data = JDBC.sqlSelectTo(null, null, sql, "%0-%1-%2.%3.%4.%5", 6);

        // The graph type is one-based while graphMode indexes chartStyle from zero.
        graphData.setGraphType(graphMode + 1);
        graphData.setGraphStyle(chartStyle[graphMode]);
        loopGetGraphData(graphData, data, 1, graphCmpMode2, 0, 0, year, month, day, null, 0, 0);

        if (dealType != 1) {
            //***自定义处理方法（自定义菜单Ａｃｔｉｏｎ）
            if (paramSelected != null && paramSelected.length > 0) {
                String[] cmds = new String[paramSelected.length];
                ActionListener[] als = new ActionListener[paramSelected.length];
                // One listener is shared by every custom menu item; the command string carries
                // which parameter was chosen.
                ExecuteTacActionListener etal = new ExecuteTacActionListener(dates, null);
                for (int i = 0; i < als.length; i++) {
                    als[i] = etal;
                    cmds[i] = new StringBuffer("2|15|").append(paramSelected[i]).toString();
                }
                graphData.setPupupMenuItems(paramSelected, cmds, als);
            }

            // Type 2 returns the pane to the caller, which is how the multi-report overload builds
            // its tabs.
            if (dealType == 2) {
                return graphData.createTabbedPane();
            } else {
                graphData.createInternalFrame();
            }
        } else
            graphData.printGraph(2);

        return null;
    }

    public final static void reportGraph(String title, String[] reportIds, String[] titles) throws SQLException, DataSetException, PrintFormat.PrintFormatErrorException {

        // The dialog is asked once for the first report, then each report reuses the shared date
        // without asking again.
        if (!ErprDialogPanel.askReportGraph(false,
                reportIds[0], true, chartStyle)) {
            return;
        }

        JTabbedPane tabbed = new JTabbedPane();

        for (int i = 0; i < reportIds.length; i++) {
            // Passing the shared date array itself skips the copy in the single-report method.
            JTabbedPane pane = reportGraph(reportIds[i], 2, DialogPanel.dateValue);
            tabbed.addTab(titles[i], pane);
        }

        MainFrame.getDesktopPane().createInternalFrame(title, tabbed);
    }

    /*map--------------------------------------*/
    /** Doubles single quotes so the value can sit inside a quoted SQL literal. */
    private static String escapeSqlQuotes(String value) {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        String text = String.valueOf(value);
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\'')
                sb.append('\'');
            sb.append(ch);
        }
        return sb.toString();
    }

    public final static String findCorpName(String idcorp) throws SQLException {
        return (String) JDBC.sqlSelect1((Connection) null, new StringBuffer("SELECT name FROM rptcorp WHERE corp='").append(escapeSqlQuotes(idcorp)).append("'").toString());
    }

    public final static String findReportName(String idreport) throws SQLException {
        return (String) JDBC.sqlSelect1((Connection) null, new StringBuffer("SELECT rptname FROM rptname WHERE rptid='").append(escapeSqlQuotes(idreport)).append("'").toString());
    }

    public final static int findReportType(String idreport) throws SQLException {
        return JDBC.sqlSelectInt((Connection) null, new StringBuffer("SELECT rpttype FROM rptname WHERE rptid='").append(escapeSqlQuotes(idreport)).append("'").toString());
    }

    /*filter----------------*/
    public final static String getRptidlimitFilter(int limitType) {
        String limit = null;
        try {
            // limitType picks the user setting by index 0 to 2; any other value throws and the
            // method returns null.
            String[] filters = new String[]{"rptidlimit", "rptcelldeflim", "rptgenlim"};
            limit = ErpdataConfig.getCurrentUserInfo(filters[limitType]);
            // Type 2 falls back to the report id limit when no general limit is set.
            if (limitType == 2 && limit == null)
                limit = ErpdataConfig.getCurrentUserInfo("rptidlimit");
        } catch (Exception e) {
        }
        // Null means no restriction; otherwise each configured pattern becomes an OR of rptid like
        // clauses.
        return limit == null ? null : Utilities.filterFormat("or", "rptid like '%0'", null, limit, true);
    }

    public final static String getRptcorplimitFilter() {
        String limit = null;
        try {
            limit = ErpdataConfig.getCurrentUserInfo("rptcorplimit");
        } catch (Exception e) {
        }
        return limit == null ? null : Utilities.filterFormat("or", "corp like '%0'", null, limit, true);
    }

    public final static String[] TitleTypeRptData = new String[]{"元表", "万元表", "千元表"};

    public static int formulaIndex;
    public static int cellAttrIndex;
    public static String idReport;
    public static String nameReport;
    public static String idCorp;
    public static String nameCorp;
    public static int idRow;
    public static int idCol;
    public static String nameRow;
    public static String nameCol;

    public static int rptDataType;
    public static int sortDataInfo;
    public static boolean isDayReport;
    public static int reportCreateMode;

    public static int reportCreateFlags;
    public static String listReportId;
    public static String listCorpId;

    public static int[] indexQueryDataSort = new int[]{0, 1, 2, 3};
    public static int selectedQueryDataSort = 3;
    public static int optionsQueryData = 6;
    public static int[] rowSelected;
    public static int[] colSelected;
    public static int graphMode;
    public static int[] chartStyle = new int[]{831, 63, 636};

    public static int graphCmpMode1 = 3;
    public static int graphCmpMode2 = 6;
    /**
     * Day, month and year counts for the group at indexes 0 to 2 and for the item at 3 to 5.
     */
    public static int[] ymd = new int[]{1, 1, 1, 1, 1, 1};
    public static Object[] graphCmpItemValue = new Object[6];
    public static String[][] graphCmpItemValue2 = new String[6][];

    public static String[] paramSelected;

    static String printFormatName;
    static Date printDate = Utilities.toDate(Utilities.yearRightNow, Utilities.monthRightNow, Utilities.dayRightNow);

}
