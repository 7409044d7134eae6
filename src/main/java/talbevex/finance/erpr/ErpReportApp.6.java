package talbevex.finance.erpr;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.sql.dataset.QueryDataSet;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import javax.mail.internet.MimeBodyPart;
import javax.swing.JFileChooser;

import melrarix.awt.DialogPanel;
import melrarix.net.EMail;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.CrossTableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public final class ErpReportApp {

    public final static String[] TitleTypeRptData = { "元表", "万元表", "千元表" };

    public static String idReport;
    public static String nameReport;
    public static String idCorp;
    public static String nameCorp;

    public static int rptDataType; // 0:元表 1:万元表

    public static boolean isDayReport; // true:日报 false:月报

    public static String listCorpId;

    static String printFormatName; // Print定制数据之一

    static Date printDate; // 打印日期

    static final String rptCorpFilter(String[] corpIdList, String tableNamePrefix) {
        // Null means no corp condition.
        if (corpIdList == null || corpIdList.length == 0)
            return null;
        if (tableNamePrefix == null)
            tableNamePrefix = "";
        else
            tableNamePrefix += '.';
        return Utilities.filterFormat("or", tableNamePrefix + "corp='%0'", null, corpIdList, true);
    }

    private static String sqlQuoted(String value) {
        // Doubles single quotes so the value can sit inside a '...' SQL literal.
        return value == null ? null : value.replace("'", "''");
    }

    static final String intFieldFilter(int[] list, String fieldName) {
        // More than one id gives an OR/BETWEEN list in parentheses. An empty or null list matches
        // only id 0.
        if (list != null && list.length > 1)
            return "(" + Utilities.filterFormat("or", fieldName + "=%0", fieldName + " between %0 and %1", list) +
                    ")";
        else if (list == null || list.length == 0)
            return fieldName + '=' + 0;
        else
            return fieldName + '=' + list[0];
    }

    static final String rptRptrowFilter(int[] rptrowids, String tableNamePrefix) {
        if (tableNamePrefix == null)
            tableNamePrefix = "";
        else
            tableNamePrefix += '.';
        return intFieldFilter(rptrowids, tableNamePrefix + "rptrowid");
    }

    static final String rptRptcolFilter(int[] rptcolids, String tableNamePrefix) {
        if (tableNamePrefix == null)
            tableNamePrefix = "";
        else
            tableNamePrefix += '.';
        return intFieldFilter(rptcolids, tableNamePrefix + "rptcolid");
    }

    public static final void viewReportTotalData(int fromYear, int fromMonth, int fromDay, int toYear, int toMonth,
            int toDay,
            String listCorpId, String reportID, int rptDataType /* 0:元表 1:万元表 */,
            String reportName)
            throws SQLException, DataSetException {
        ErpdataDataWindow dataWindow = new ErpdataDataWindow();

        if (reportName == null)
            reportName = findReportName(reportID);

        // A range is a span where any of the from/to parts differ. Grouping bit 0x01 means the
        // rows are summed over dates, and bit 0x02 means they are summed over a corp list.
        boolean isFromToDate = fromYear != toYear || fromMonth != toMonth || fromDay != toDay;
        // Greater than 0 rather than >= 0: a list that starts with ',' counts as a single corp.
        boolean isCorpList = listCorpId.indexOf(',') > 0; // corp 列表
        int grouping = (isFromToDate ? 0x01 : 0) |
                (isCorpList ? 0x02 : 0);

        String corpName = null;
        if (!isCorpList)
            corpName = findCorpName(listCorpId);

        final String rptDataName = Tac.RptDataName[rptDataType];

        // With no grouping each (rptrowid, rptcolid) pair is expected once, so the raw value is
        // used. Otherwise values are summed under the same column name "data", which the cell
        // access below reads.
        final String dsColdata = grouping == 0 ? "data" : ("SUM(" + rptDataName + ".data) AS " + "data");

        String sql = "select rptrowid,rptcolid," +
                dsColdata + " from " + rptDataName +
                " where " +
                rptDateFilter(fromYear, fromMonth, fromDay, toYear, toMonth, toDay)
                + " and " + rptCorpFilter(listCorpId, null) +
                " and rptid='" + sqlQuoted(reportID) + "'";

        if (grouping != 0)
            sql += " group by rptrowid,rptcolid";

        if (MainApp.isDebug)
            Message.out.println(sql);

        final QueryDataSet dsTable = dataWindow.openQueryDataSet(sql, false);
        // The sort on both keys is needed so the cross-table cell access can find a value by row
        // id and column id.
        dsTable.setSort(new SortDescriptor(new String[] { "rptrowid", "rptcolid" }));

        final int[] months = new int[] { fromYear, fromMonth, fromDay, toYear, toMonth, toDay };

        final MoreReportDataTable grid = new MoreReportDataTable(months, listCorpId, reportID, reportName,
                rptDataType, new int[] { 0, 1, 2, 3 }, 3, 6);

        grid.setSourceDataSet(dsTable, true);
        grid.setRwFlags(31, true);
        grid.setDatasetTablename("rptrow");

        grid.setDatasetQuery("select * from rptrow where rptid='" + sqlQuoted(reportID) + "'");

        Object[][] rptcols = JDBC.sqlSelect3((Connection) null, "select rptcolid,coltext from rptcol where rptid='"
                + sqlQuoted(reportID) + "'");

        String[] headertext = new String[2 + rptcols.length];
        headertext[0] = "rptrowid";
        headertext[1] = "rowtext";

        String[] headerdes = new String[2 + rptcols.length];
        for (int i = 0; i < rptcols.length; i++) {
            // The column key is "*{colid}", and the header is the column id as text. If coltext
            // contains '|', the text up to and including the last '|' is kept as a prefix. For
            // example "A|B" with col 3 gives "A|<col3>:B".
            headertext[2 + i] = "*{" + rptcols[i][0] + '}';
            headerdes[2 + i] = rptColAsText(((Number) rptcols[i][0]).intValue());
            if (rptcols[i][1] != null) {
                String strHead = rptcols[i][1].toString();
                int pos = strHead.lastIndexOf('|');
                if (pos >= 0)
                    headerdes[2 + i] = strHead.substring(0, pos + 1) + headerdes[2 + i] + ':' + strHead.substring(pos +
                            1);
                else
                    headerdes[2 + i] += ':' + strHead;
            }
        }
        grid.addColumns(headertext, headerdes);
        grid.setLeftFixedColumns(2);

        // Key-value template for the cell lookup. The rptrowid is filled in per grid row.
        Object[] kv_values = new Object[] { "rptrowid", new Integer(0) }; // rptrowid:=0

        CrossTableCellDataAccess ctcda = new CrossTableCellDataAccess(dsTable,
                new String[] { "rptrowid", "rptcolid" },
                kv_values,
                "data");

        TableColumn[] columns = grid.getTableColumns();

        columns[0].width = 40;
        columns[0].setOptions(256, true); // fixed rptrowid coulumn
        columns[1].setOptions(256, true); // fixed rowtext coulumn

        // Columns 0 and 1 are the fixed id and text columns. Every data column from index 2 on
        // reads its value through the shared cross-table access.
        for (int i = 2; i < columns.length; i++) {
            columns[i].setDataType(10);
            columns[i].setTableCellDataAccess(ctcda);
        }

        String dateTitle = dateString(fromYear, fromMonth, fromDay);

        if ((grouping & 0x01) != 0)
            dateTitle += ":" + dateString(toYear, toMonth, toDay);

        final String title = reportName + '(' + TitleTypeRptData[rptDataType] +
                ')' + (corpName != null ? ("-" + corpName) : "") + ':' + dateTitle;

        grid.openQueryDataSet(dataWindow);
        dataWindow.createSqlInternalFrame(title, grid);

        grid.setPrintFormatName(2, "TL" + reportName);
    }

    public final static void queryReportData() throws SQLException, DataSetException {
        queryReportData(null);
    }

    public final static void queryReportData(String filterReportId) throws SQLException, DataSetException {
        if (!ErprDialogPanel.askForQueryReport(false,
                Utilities.filterFormat("or", "rptid like '%0'", null, filterReportId, true)))
            return;

        int[] values = DialogPanel.dateValue;
        // The day is 0 for a monthly report, and the same holds for every date triple passed on
        // below.
        viewReportData(true,
                values[0], values[1], isDayReport ? values[2] : 0,
                idCorp, idReport, rptDataType,
                nameCorp, nameReport);
    }

    public final static void queryReport() throws PrintFormat.PrintFormatErrorException {
        queryReport(null);
    }

    public final static void queryReport(String filterReportId) throws PrintFormat.PrintFormatErrorException { // 查询打印
        if (!ErprDialogPanel.askForQueryReport(true,
                Utilities.filterFormat("or", "rptid like '%0'", null, filterReportId, true)))
            return;
        queryReportAsPrint();
    }

    public final static void printReport() throws PrintFormat.PrintFormatErrorException {
        if (!ErprDialogPanel.askForPrintReport())
            return;
        queryReportAsPrint();
    }

    private final static void queryReportAsPrint() throws PrintFormat.PrintFormatErrorException {
        final Print print = new Print();
        int[] values = DialogPanel.dateValue;

        print.setGroupStyle(false); // not group style

        print.setDefaultYearMonthDay(values[0], values[1], isDayReport ? values[2] : 0, true);

        // A monthly report prints the last day of the month as its day.
        int theDay = isDayReport ? values[2] : Utilities.getDaysOfMonth(values[0], values[1]);

        print.defineMacro("THEDAY", theDay);

        print.defineMacro("年月", "\"" + values[0] + " 年 " + values[1] + " 月\"");
        print.defineMacro("年月日", "\"" + values[0] + " 年 " + values[1] + " 月 " + theDay + " 日\"");

        print.setDefaultReportDataTT(rptDataType);
        print.setDefaultReportId(idReport);
        print.setDefaultCorpId(idCorp);

        print.addDefaultGlobalVar("PRINTDATE", printDate);
        print.addDefaultGlobalVar("THECORPID", idCorp);
        print.addDefaultGlobalVar("THECORPNAME", nameCorp);
        print.addDefaultGlobalVar("PRINTYEAR", Utilities.getDateYear(printDate));
        print.addDefaultGlobalVar("PRINTMONTH", Utilities.getDateMonth(printDate));
        print.addDefaultGlobalVar("PRINTDAY", Utilities.getDateDay(printDate));
        print.addDefaultGlobalVar("CURUSERNAME", ErpdataConfig.getCurrentUserName());
        print.addDefaultGlobalVar("STRDATATYPE", TitleTypeRptData[rptDataType]);

        print.defineMacro("上报单位码", "THECORPID");
        print.defineMacro("上报单位名", "THECORPNAME");
        print.defineMacro("单位名称", "THECORPNAME");
        print.defineMacro("打印日期", "PRINTDATE");
        print.defineMacro("打印日期年", "PRINTYEAR");
        print.defineMacro("打印日期月", "PRINTMONTH");
        print.defineMacro("打印日期日", "PRINTDAY");
        print.defineMacro("操作员", "CURUSERNAME");
        print.defineMacro("报表单位", "STRDATATYPE");

        // Drops the last character, "表", so "万元表" becomes "万元".
        print.defineStrMacro("金额单位",
                TitleTypeRptData[rptDataType].substring(0, TitleTypeRptData[rptDataType].length() - 1));

        if (!print.loadFromDef(2, 3, printFormatName))
            return;

        print.preparePrint();
        print.preview(null);
    }

    public final static void queryReportTotalData() throws DataSetException, SQLException {
        if (!ErprDialogPanel.askForTotalQuery())
            return;

        int[] values = DialogPanel.dateValue;
        viewReportTotalData(values[0], values[1], isDayReport ? values[2] : 0,
                values[3], values[4], isDayReport ? values[5] : 0,
                listCorpId, idReport, rptDataType, nameReport);
    }

    public final static void printReportTotalData() throws PrintFormat.PrintFormatErrorException {
        if (!ErprDialogPanel.askForTotalPrint())
            return;

        final Print print = new Print();
        int[] values = DialogPanel.dateValue;
        print.setGroupStyle(false); // not group style

        print.setDefaultYearMonthDay(values[0], values[1], isDayReport ? values[2] : 0, true);
        print.setDefaultYearMonthDay2(values[3], values[4], isDayReport ? values[5] : 0, true);

        int theDay = isDayReport ? values[2] : Utilities.getDaysOfMonth(values[0], values[1]);

        print.defineMacro("THEDAY", theDay);
        print.defineMacro("年月", "\"" + values[0] + " 年 " + values[1] + " 月\"");
        print.defineMacro("年月日", "\"" + values[0] + " 年 " + values[1] + " 月 " + theDay + " 日\"");

        print.setDefaultReportDataTT(rptDataType);
        print.setDefaultReportId(idReport);
        print.setDefaultCorpId(listCorpId);

        print.addDefaultGlobalVar("PRINTDATE", printDate);
        print.addDefaultGlobalVar("PRINTYEAR", Utilities.getDateYear(printDate));
        print.addDefaultGlobalVar("PRINTMONTH", Utilities.getDateMonth(printDate));
        print.addDefaultGlobalVar("PRINTDAY", Utilities.getDateDay(printDate));
        print.addDefaultGlobalVar("CURUSERNAME", ErpdataConfig.getCurrentUserName());
        print.addDefaultGlobalVar("STRDATATYPE", TitleTypeRptData[rptDataType]);

        print.defineMacro("单位名称", "THECORPNAME");
        print.defineMacro("打印日期", "PRINTDATE");
        print.defineMacro("打印日期年", "PRINTYEAR");
        print.defineMacro("打印日期月", "PRINTMONTH");
        print.defineMacro("打印日期日", "PRINTDAY");
        print.defineMacro("操作员", "CURUSERNAME");
        print.defineMacro("报表单位", "STRDATATYPE");

        if (!print.loadFromDef(2, 3, printFormatName))
            return;

        print.preparePrint();
        print.preview(null);
    }

    public final static void readReportFromFile() throws IOException, SQLException, FileNotFoundException {
        if (!ErprDialogPanel.askReportDate("报盘数据读入"))
            return;

        final int[] values = DialogPanel.dateValue;
        final int year = values[0];
        final int monthOfYear = values[1];
        final int dayOfMonth = isDayReport ? values[2] : 0;

        JFileChooser fd = new JFileChooser(Utilities.getUserDir());
        fd.setMultiSelectionEnabled(true);

        if (fd.showOpenDialog(MainApp.getMainAppFrame()) == JFileChooser.CANCEL_OPTION)
            return;

        File[] files = fd.getSelectedFiles();
        if (files == null || files.length == 0) {
            File file = fd.getSelectedFile();
            if (file != null)
                files = new File[] { file };
        }
        // files is null if the chooser returned neither multiple files nor a single one. A missing
        // file stops the whole batch, and files already read stay imported.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            if (!file.exists()) {
                Message.showInformationDialog("报盘数据读入", "文件" + file.getName() + "不存在");
                return;
            }

            Message.out.println("报盘数据读入:" + file);
            FileInputStream inputstream = new FileInputStream(file);

            try {
                // -1 lets the data type be taken from the file itself.
                readReportFrom(inputstream, year, monthOfYear, dayOfMonth, -1, null, null); // -1 data in file type
            } finally {
                inputstream.close();
            }
        }
        Message.showInformationDialog("报盘数据读入", "报盘数据读入完毕");
    }

    private static String[] getEmailParms() throws SQLException {
        String sql = "SELECT ord,vtext FROM sysoptions2 WHERE grp=16 ORDER BY ord";
        Object[][] rows = JDBC.sqlSelect3(sql);
        // At least 5 rows are required, since the callers use parms[2] to parms[4] (host, user and
        // password).
        if (rows == null || rows.length < 5) {
            Message.out.println("E-Mail参数设置错误。检查表 sysoptions2");
            return null;
        }
        String[] parms = new String[8];
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][1] == null)
                continue;
            // ord in the table is 1-based and is shifted here to an array index. Rows outside
            // 1..8, null values and blank values are ignored, so parms may hold nulls.
            int ord = ((Number) rows[i][0]).intValue() - 1;
            String vtext = Utilities.getAsString(rows[i][1]);
            if (vtext != null) {
                vtext = vtext.trim();
                if (vtext.length() > 0 && ord >= 0 && ord < parms.length)
                    parms[ord] = vtext;
            }
        }
        return parms;
    }

    /**
     * For example, type 1 in 2023-05 with day 7 gives "ReportData1_2023" plus the month and day
     * suffixes from intToStr2 with "_". Senders must name attachments the same way, or
     * readReportFromEMail(Object...) skips them.
     */
    private final static String emailReportDataFileName(int year, int monthOfYear, int dayOfMonth, int rptDataType) {
        return "ReportData" + rptDataType + '_' + year + Utilities.intToStr2(monthOfYear, "_") +
                Utilities.intToStr2(dayOfMonth, "_");
    }

    public final static void readReportFromEMail(Object mimeBodyParts, int year, int monthOfYear, int dayOfMonth,
            int rptDataType) {
        if (mimeBodyParts instanceof MimeBodyPart) {
            MimeBodyPart bodyPart = (MimeBodyPart) mimeBodyParts;
            try {
                String filename = bodyPart.getFileName();
                // Only an attachment whose file name matches exactly the name built from the
                // chosen date and data type is read. All other parts of the mail are skipped
                // without a message.
                if (filename == null || !filename.equals(emailReportDataFileName(year, monthOfYear, dayOfMonth,
                        rptDataType)))
                    return;
                Message.out.println("File:" + filename);
                readReportFrom(bodyPart.getInputStream(), year, monthOfYear, dayOfMonth, rptDataType, null, null);
            } catch (Exception e) {
                Message.showInformationDialog("从E-Mail读入报表", e.toString());
                e.printStackTrace(Message.out);
            }
            return;
        }
        if (mimeBodyParts instanceof Object[]) {
            // Nested arrays are walked recursively, so attachments at any depth are reached. Parts
            // that are neither a MimeBodyPart nor an array are ignored.
            for (int i = 0; i < ((Object[]) mimeBodyParts).length; i++) // recursive
                readReportFromEMail(((Object[]) mimeBodyParts)[i], year, monthOfYear, dayOfMonth, rptDataType);
            return;
        }
    }

    public final static void readReportFromEMail() throws SQLException {
        String[] emailParms = getEmailParms();

        // Host, user and password are mandatory. Any other slot may stay null.
        if (emailParms == null || emailParms[2] == null || emailParms[3] == null || emailParms[4] == null) {
            Message.showInformationDialog("从E-Mail读入报表", "E-Mail服务器、帐号名、密码等参数必须设置");
            return;
        }

        if (!ErprDialogPanel.askReportDate("从E-Mail读入"))
            return;

        final int[] values = DialogPanel.dateValue;
        final int year = values[0];
        final int monthOfYear = values[1];
        final int dayOfMonth = isDayReport ? values[2] : 0;

        ProgressBar progress = new ProgressBar("从E-Mail读入");

        try {
            final EMail mail = new EMail();

            mail.setHost(emailParms[2]);
            mail.setMailUser(emailParms[3], emailParms[4]);

            String strDate = new StringBuffer().append(year).append(Utilities.intToStr2(monthOfYear, "-"))
                    .append(Utilities.intToStr2(dayOfMonth, "-")).toString();

            Object[] subjectContentPart = mail.pop3Receive(null,
                    new String[] { "报表上报数据(元表):" + strDate + "*",
                            "报表上报数据(万元表):" + strDate + "*" },
                    true);

            if (subjectContentPart == null) {
                Message.showInformationDialog("从E-Mail读入报表", "无上报数据.");
                return;
            }

            // Entries come in groups of four per mail: index i+1 holds the subject and i+2 the
            // content. The loop steps by 4, so a length that is not a multiple of 4 would read
            // past the end on the last group.
            for (int i = 0; i < subjectContentPart.length; i += 4 /* [i]=mail,[i+1]=subject [i+2]=content */) {
                String subject = (String) subjectContentPart[i + 1];
                if (subject == null)
                    continue;

                boolean isDateOK = true;
                int rptDataType = 0; // 0:元表 1:万元表
                int seperIndex = subject.indexOf(':');
                // The prefix before ':' has a different length for each data type, so the colon
                // position alone tells 元表 (type 0) from 万元表 (type 1). Any other position marks the
                // subject as invalid.
                if (seperIndex == "报表上报数据(元表)".length()) {
                    rptDataType = 0; // 0:元表 1:万元表
                } else if (seperIndex == "报表上报数据(万元表)".length()) {
                    rptDataType = 1; // 0:元表 1:万元表
                } else {
                    isDateOK = false;
                }

                try {
                    // The subject date is read at fixed offsets after the colon: 4 digits of year,
                    // then 2-digit month and 2-digit day, each behind a one-character separator.
                    // For example ":2023-05-07" gives year at +1..+5, month at +6..+8 and day at
                    // +9..+11. A short subject throws, and the catch below turns that into an
                    // invalid subject.
                    if (isDateOK && (year != Integer.parseInt(subject.substring(seperIndex + 1, seperIndex + 5)) ||
                            monthOfYear != Integer.parseInt(subject.substring(seperIndex + 6, seperIndex + 8)) ||
                            dayOfMonth != Integer.parseInt(subject.substring(seperIndex + 9, seperIndex + 11))))
                        isDateOK = false; // 无效的主题

                } catch (Exception e) {
                    isDateOK = false; // 无效的主题
                }
                if (!isDateOK) {
                    Message.out.println(subject + ":无效的EMail主题");
                    continue;
                }

                String msg = "处理第" + (i / 4 + 1) + "封:" + subject;
                Message.out.println(msg);
                progress.setProgressText(msg);

                readReportFromEMail(subjectContentPart[i + 2], year, monthOfYear, dayOfMonth, rptDataType); // content
            }

        } catch (Exception e) {
            Message.showInformationDialog("从E-Mail读入报表", e.toString());
            e.printStackTrace(Message.out);
        } finally {
            progress.dispose();
        }
    }

}
