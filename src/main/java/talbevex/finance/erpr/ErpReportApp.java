package talbevex.finance.erpr;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Date;

import melrarix.awt.DialogPanel;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.CrossTableCellDataAccess;
import melrarix.table.GridTable;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.swing.JFileChooser;
import melrarix.awt.JDragableCheckList;
import melrarix.table.Table;
import melrarix.util.JdbcUpdateRecord;
import melrarix.yacc.Yacc;
import talbevex.finance.erpdata.ErpdataDataWindow;
import com.borland.dx.dataset.MasterLinkDescriptor;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import melrarix.awt.MutilineTextAidInputer;
import melrarix.awt.ScrollBarPanel;
import com.borland.dx.dataset.Column;
import com.borland.dx.sql.dataset.QueryDataSet;
import java.awt.Component;
import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import melrarix.awt.FormulaEdit;
import talbevex.finance.erpexr.ErpExrApp;
import com.borland.dx.dataset.DataSet;
import melrarix.table.DataWindow;
import talbevex.finance.erpa.ErpGeneralLdgTable;
import com.borland.dx.dataset.SortDescriptor;
import java.io.FileNotFoundException;
import javax.mail.internet.MimeBodyPart;
import melrarix.net.EMail;
import melrarix.util.ProgressBar;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import melrarix.tac.TacYacc;
import com.borland.dx.dataset.TableDataSet;
import java.io.FileOutputStream;
import melrarix.table.CodeNameSortedArray;
import talbevex.finance.erpdata.DataCopy;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Dictionary;
import melrarix.awt.GraphData;
import melrarix.util.ComparatorAInt;
import melrarix.util.ComparatorAStr;
import talbevex.finance.erpdata.ErpdataTool;
import java.awt.event.ActionListener;
import quararo.MainFrame;
import talbevex.finance.erpdata.ExecuteTacActionListener;

/**
 * Holds only static members and nested table classes; the private constructor below keeps it from
 * being instantiated.
 */
public final class ErpReportApp {

    private ErpReportApp() {
    }

    /**
     * Passes the four per-user limit keys to Erpdata.userManage. getRptidlimitFilter later reads
     * "rptidlimit", "rptcelldeflim" and "rptgenlim", and getRptcorplimitFilter reads
     * "rptcorplimit", through ErpdataConfig.getCurrentUserInfo, so these names must stay in step
     * with those lookups.
     */
    public static final void userManage() throws DataSetException, SQLException {
        Erpdata.userManage(new String[]{
                    "rptcorplimit", "rptidlimit", "rptcelldeflim",
                    "rptgenlim"
                }, 0);
    }

    /**
     * 用户登陆成功时被调用。
     */
    public static final void onLoginOk(boolean isSwitch,
                                       ErpdataConfig old_erpdataConfig,
                                       ErpdataConfig current_erpdataConfig) {
    }

    /**
     * Current single report id and unit code for the single-report entry points.
     * ReportDataTable.print writes both before it calls queryReport. queryReportAsPrint,
     * queryReportData, defineReportCell and reportGraph read them, and viewReport falls back to
     * idCorp when a date and unit have to be asked for.
     */
    public static String idReport,
                         /**
                          * 报表单位编码
                          */
                         idCorp;

    /**
     * Indexes Tac.RptDataName, Tac.RptTextDataName and TitleTypeRptData together, so it must stay
     * within 0..2, the range of the three titles; readReportFromEMail maps subjects only to 0 or
     * 1.
     */
    public static int rptDataType; // 0:元表 1:万元表

    //// 报表查询参数。
	/**
	 * 是否日报表。
	 */
	//日报表时查询条件含日
    public static boolean isDayReport; // true:日报 false:月报

	/**
	 * 报表数据索引项排列
	 */
    public static int[] indexQueryDataSort = new int[]{0, 1, 2, 3};

    /**
     * 公共区 : 报表查询数据显示表。
     */
    public static class MoreReportDataTable extends GridTable {

        // 参数。
        final int[] dateValue;

        /**
         * Comma-separated unit codes the table was built for. A value without a comma counts as a
         * single unit in newPrint and in the constructor, and the constructor calls indexOf on it,
         * so it must not be null.
         */
        final String listCorpId, idReport, nameReport;

        /**
         * Data type index used for the print defaults and passed on unchanged to drill-down
         * queries and report views.
         */
        final int rptDataType;

        /**
         * Private copy of the dimension order (0 date, 1 unit, 2 row, 3 column) passed back to
         * doReportDataQuery when a total cell is opened in detail.
         */
        final int[] indexQueryDataSort;

        /**
         * Number of leading dimensions laid out as rows; doReportDataQuery receives it as
         * rowDimCount when drilling down.
         */
        final int selectedQueryDataSort;
        /**
         * Query flags handed back to doReportDataQuery: bit 1 lists every defined unit, row or
         * column instead of only those with data, and bits 2 and 4 keep the unit and date keys
         * ungrouped.
         */
        final int optionsQueryData;

        // 选项的 2、4 位与数据特征：4=起止月日相同，2=单一单位。
        private final int totagFlags;

        /**
         * Builds a Print preset with this table's dates, data type, report and units, the print
         * date parts and the user name, and defines macros that let a print format reach the grid.
         * Example for GETDATA$1 with 2 fixed and 7 total columns: GETDATA(0) expands to
         * "(0)>=0&&(0)<5?table.getCellValue(getRowGetData(),tableColumns[(0)+2]):null", so data
         * column 0 is table column 2 and indexes outside 0..4 give null.
         */
        protected Print newPrint() {
            Print print = new Print();
            // The day is taken from the static isDayReport at print time, not from a field of this
            // table, so a monthly print passes day 0 even when dateValue[2] holds a value.
            print.setDefaultYearMonthDay(dateValue[0], dateValue[1],
                                         isDayReport ? dateValue[2] : 0, true);
            // The macro value carries its own double quotes so the print language reads it as a
            // string constant, e.g. a year Y and month 3 give "Y 年 3 月" in quotes.
            print.defineMacro("年月", new StringBuffer().append("\"").append(
                    dateValue[0]).append(" 年 ").append(
                    dateValue[1]).append(" 月\"").toString());
            print.setDefaultReportDataTT(rptDataType);
            print.setDefaultReportId(idReport);
            print.addDefaultGlobalVar("PRINTDATE", printDate);
            print.addDefaultGlobalVar("THELISTCORPID", listCorpId);
            // Unit macros are set only for a single unit. With a list, the macros defined below
            // still name THECORPID and THECORPNAME, and this method leaves those variables unset.
            if (listCorpId != null && listCorpId.indexOf(',') < 0) { // 单一单位特有的宏。
                print.addDefaultGlobalVar("THECORPID", listCorpId);
                print.setDefaultCorpId(listCorpId);
                String corpName = null;
                try {
                    // The name is looked up from listCorpId, the table's own unit. If the
                    // lookup fails, THECORPNAME is set to null and printing goes on.
                    corpName = findCorpName(listCorpId);
                } catch (Exception e) {
                    Message.printException(e, MainApp.isDebug);
                }
                print.addDefaultGlobalVar("THECORPNAME", corpName);
            }
            // printDate is computed once when the class is initialised, so every print in one
            // session shows the same print year, month and day.
            print.addDefaultGlobalVar("PRINTYEAR",
                                      Utilities.getDateYear(printDate));
            print.addDefaultGlobalVar("PRINTMONTH",
                                      Utilities.getDateMonth(printDate));
            print.addDefaultGlobalVar("PRINTDAY", Utilities.getDateDay(printDate));
            print.addDefaultGlobalVar("CURUSERNAME",
                                      ErpdataConfig.getCurrentUserName());
            print.defineMacro("上报单位码", "THECORPID");
            print.defineMacro("上报单位名", "THECORPNAME");
            print.defineMacro("单位名称", "THECORPNAME");
            print.defineMacro("打印日期", "PRINTDATE");
            print.defineMacro("打印日期年", "PRINTYEAR");
            print.defineMacro("打印日期月", "PRINTMONTH");
            print.defineMacro("打印日期日", "PRINTDAY");
            print.defineMacro("操作员", "CURUSERNAME");
            // Registered as "table" so the GETDATA and GETCELL expansions below can call
            // getCellValue on this grid.
            print.addDefaultGlobalVar("table", this);
            // 定义取值数组与表头宏函数。
            int nLeftFixed = this.getLeftFixedColumns();
            print.defineMacro("nLeftFixed", nLeftFixed);
            TableColumn[] tCols = this.getTableColumns();
            int nCount = tCols.length;
            print.addDefaultGlobalVar("tableColumns", tCols);
            // Count of data columns, i.e. the valid index range 0..DATACOLUMNCOUNT-1 for GETDATA
            // and GETCAPTION.
            print.defineMacro("DATACOLUMNCOUNT", nCount - nLeftFixed);
            print.defineMacro("GETDATA$1",
                              new StringBuffer().append("(%0)>=0&&(%0)<").append(
                                      nCount - nLeftFixed).append(
                                      "?table.getCellValue(getRowGetData(),tableColumns[(%0)+").
                              append(nLeftFixed).append("]):null").toString());
            // Unlike GETDATA, GETCELL passes its argument straight to getCellValue with no range
            // check or fixed-column offset.
            print.defineMacro("GETCELL$1", "table.getCellValue(getRowGetData(),%0)");
            // Returns one '|'-separated part of a data column's caption; captions are built
            // elsewhere as "prefix|letter:text", so part %1 picks one header level.
            print.defineMacro("GETCAPTION$2",
                              new StringBuffer().append("(%0)>=0&&(%0)<").append(
                                      nCount - nLeftFixed).append(
                                      "?melrarix.util.Utilities.subSplitString(tableColumns[(%0)+").
                              append(nLeftFixed).append("].displayCaption,'|',%1):null").toString());
            // Returns the whole caption of a data column, or null when the index is out of range.
            print.defineMacro("GETCAPTION$1",
                              new StringBuffer().append("(%0)>=0&&(%0)<").append(
                                      nCount - nLeftFixed).append("?tableColumns[(%0)+").
                              append(nLeftFixed).append("].displayCaption:null").toString());
            return print;
        }

        /**
         * Runs the base handling first, then maps the two commands registered in the constructor:
         * "sna" opens ledger data and "viewdetail" drills into the cell.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (e.getActionCommand().equals("sna"))
                viewGenLedger();
            else if (e.getActionCommand().equals("viewdetail")) {
                viewSubCorpData();
            }
        }

        /**
         * Returns {int[6] dates, unit or unit list, rptrowid, rptcolid} for the selected cell, or
         * null. The cross access lists its key fields and their values for the current row (-1);
         * date keys narrow both start and end to that cell, e.g. a table over months 1..6 whose
         * cell key has month 4 yields {Y,4,d,Y,4,d}. A missing unit key keeps the whole list; a
         * missing rptrowid or rptcolid key returns null.
         */
        private Object[] getKeyValue() {
            TableColumn tCol = getSelectedColumn();
            if (tCol == null)
                return null;
            TableCellDataAccess tcda = tCol.getTableCellDataAccess();
            // Only cross-tab value cells carry key values; the fixed label columns use another
            // access type and end here with a message.
            if (!(tcda instanceof CrossTableCellDataAccess)) {
                Message.showInformationDialog("查询", "当前单元需要定位于数值单元进行该查询");
                return null;
            }
            String[] cols;
            CrossTableCellDataAccess ctda = (CrossTableCellDataAccess) tcda;
            Object[] s = null;
            try {
                cols = ctda.getColumns();
                // Errors while reading the keys return null silently, so both callers just do
                // nothing.
                s = ctda.forEachColumns(null, null, dataSet, -1, tCol);
            } catch (Exception e) {
                return null;
            }
            Object[] t = new Object[4];
            // Works on a copy so narrowing the dates never changes the table's own dateValue,
            // which later clicks still need.
            int[] tdate = (int[]) (t[0] = ErpReportApp.dupIntArray(dateValue));
            int idx = Utilities.findAtStringArrayNoCase(cols, "year");
            if (idx >= 0) {
                // Writes the start (index 0) and end (index 3) alike, turning the range into a
                // single year for this cell; month and day below do the same.
                tdate[3] = tdate[0] = ((Number) s[idx]).intValue();
            }
            idx = Utilities.findAtStringArrayNoCase(cols, "month");
            if (idx >= 0)
                tdate[4] = tdate[1] = ((Number) s[idx]).intValue();
            idx = Utilities.findAtStringArrayNoCase(cols, "day");
            if (idx >= 0)
                tdate[5] = tdate[2] = ((Number) s[idx]).intValue();
            idx = Utilities.findAtStringArrayNoCase(cols, "corp"); // 集合单位
            // Without a unit key the cell belongs to every listed unit, so the list is passed on
            // as is.
            t[1] = (idx < 0) ? listCorpId : s[idx];
            // rptrowid, rptcolid
            idx = Utilities.findAtStringArrayNoCase(cols, "rptrowid");
            // Both ids are required; without them neither the ledger lookup nor the detail query
            // has a cell to address.
            if (idx < 0)
                return null;
            t[2] = s[idx];
            idx = Utilities.findAtStringArrayNoCase(cols, "rptcolid");
            if (idx < 0)
                return null;
            // The ids stay as Numbers here; callers convert them with intValue.
            t[3] = s[idx];
            return t;
        }

        /**
         * Returns false only when start and end dates are equal and the unit string has no comma
         * after its first character; any range or list counts as total data that needs a further
         * query to break down.
         */
        private boolean isTotalData(Object[] ts) {
            int[] tdate = (int[]) ts[0];
            if (tdate[0] == tdate[3] && tdate[1] == tdate[4] &&
                tdate[2] == tdate[5] && ((String) ts[1]).indexOf(',') <= 0)
                return false;
            else
                return true;
        }

        /**
         * Passes the cell's keys to the static viewGenLedger; failures there are dropped and
         * nothing is shown.
         */
        public void viewGenLedger() {
            Object[] ts = getKeyValue();
            if (ts == null)
                return;
            try {
                ErpReportApp.viewGenLedger(
                        (int[]) ts[0], idReport, (String) ts[1],
                        ((Number) ts[2]).intValue(),
                        ((Number) ts[3]).intValue());
            } catch (Exception e) {
            }
        }

        /**
         * Drills into the selected cell. A query formula may define beforeViewDetailData and veto
         * by returning Boolean false. Total cells are queried again for just that row and column
         * with the table's dimension order and flags 6; single-date, single-unit cells open the
         * report view with printMode true, which makes it read-only.
         */
        public void viewSubCorpData() {
            Object[] ts = getKeyValue();
            if (ts == null)
                return;
            try {
                if (getInterposeTac() != null) {
                    Object o0 = getInterposeTac().callProc(
                            "beforeViewDetailData",
                            new Object[] {ts});
                    // Any return other than Boolean false, including null, lets the drill-down go
                    // on.
                    if (o0 instanceof Boolean && !((Boolean) o0).booleanValue()) {
                        return;
                    }
                }
                // The choice decides between a new cross query and the plain report form.
                boolean isTotal = isTotalData(ts);
                if (isTotal) {
                    // Flags 6 keep both the date and unit keys, so the new grid shows each date
                    // and unit of the total separately.
                    doReportDataQuery(
                            (int[]) ts[0], (String) ts[1], idReport,
                            nameReport, rptDataType,
                            new int[] {((Number) ts[2]).intValue()},
                            new int[] {((Number) ts[3]).intValue()},
                            indexQueryDataSort, selectedQueryDataSort,
                            6);
                } else {
                    // The date array was narrowed in getKeyValue, so its start fields already hold
                    // this cell's year, month and day.
                    int[] tDate = (int[]) ts[0];
                    viewReportData(true, tDate[0], tDate[1],
                                   tDate[2], (String) ts[1], idReport, rptDataType, null, null);
                }
            } catch (Exception e) {
                // Errors are logged through Message and no view opens.
                Message.printException(e, MainApp.isDebug);
            }
        }

        /**
         * 报表查询数据显示表。
         * <pre>
         * 传入参数：
         * 日期、单位编码、报表编码、报表名称、报表日期类型、排序索引、选定排序、选项。
         * </pre>
         */
        public MoreReportDataTable(int[] date, String listCorpId,
                                   String idReport, String nameReport,
                                   int rptDataType, int[] indexQueryDataSort,
                                   int selectedQueryDataSort,
                                   int optionsQueryData) {
            // Copies the caller's array so later changes to DialogPanel.dateValue do not reach
            // this table.
            this.dateValue = ErpReportApp.dupIntArray(date);
            this.listCorpId = listCorpId;
            this.idReport = idReport;

            // A failed name lookup leaves nameReport null; the constructor still completes.
            if (nameReport == null)
                try {
                    nameReport = findReportName(idReport);
                } catch (Exception e) {
                }
            this.nameReport = nameReport;
            this.rptDataType = rptDataType;
            // Copied so each table keeps the order it was built with even when the static
            // indexQueryDataSort changes.
            this.indexQueryDataSort = ErpReportApp.dupIntArray(
                    indexQueryDataSort);
            this.selectedQueryDataSort = selectedQueryDataSort;
            this.optionsQueryData = optionsQueryData;
            // f sets 4 when date[1]==date[4] and date[2]==date[5], and 2 when the unit string has
            // no comma. Example: options 6, dates {Y,3,0,Y,3,0}, units "A,B" give f = 4 and
            // totagFlags = 6 | 4 = 6.
            int f = (date[1] == date[4] && date[2] == date[5] ? 4 : 0) |
                    (listCorpId.indexOf(',') >= 0 ? 0 : 2);
            totagFlags = (optionsQueryData & 6) | f;
            // Both commands must also be accepted, or actionPerformed never sees them.
            addPopupMenuItem("明细数据", "viewdetail");
            addPopupMenuItem("总帐数据", "sna");
            this.setAcceptActionCommands(new String[] {"viewdetail", "sna"});
            // The general formula "[汇总查询公式]" and the report's "<name>-[汇总查询公式]" are joined with
            // CRLF, or either is used alone. The parsed Tac sees the grid as thisTable, becomes
            // the interpose Tac that viewSubCorpData asks, and may add popup items; parse errors
            // are printed and the table works without it.
            try {
                String formula = Erpdata.getDefContent(null, 2, 2,
                        "[汇总查询公式]");
                String reportFormula = Erpdata.getDefContent(null, 2, 2,
                                                new StringBuffer().append(nameReport).
                                                append("-[汇总查询公式]").toString());
                // 通用公式与本报表公式合并。
                formula = formula != null
                        ? (reportFormula != null
                           ? new StringBuffer().append(formula).append("\r\n").append(reportFormula).toString()
                           : formula)
                        : reportFormula;
                if (formula != null) {
                    Tac tac = new Tac();
                    tac.addDefaultGlobalVar("thisTable", this);
                    tac.yaccParse(formula);
                    this.registerInterposeTac(tac);
                    this.addPopupMenuByTac(tac);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 公共区 : 查询报表生成状态表（历年每月区间）。
     */
    public static class ReportGenInfoTable extends GridTable {

        /**
         * Fixed for the whole grid; a drill-down takes only month, report and unit from the cell
         * and these two from here.
         */
        final int year, rptDataType;

        /**
         * On "viewdetail" the selected cell must be a cross cell with a value that is not null and
         * not Boolean false, meaning data exists for it. Its month, rptid and corp keys then open
         * that report month read-only (day 0); a missing key or month 0 does nothing.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (e.getActionCommand().equals("viewdetail")) {
                try {
                    TableColumn tCol = getSelectedColumn();
                    if (tCol == null)
                        return;
                    TableCellDataAccess tcda = tCol.
                            getTableCellDataAccess();
                    if (!(tcda instanceof CrossTableCellDataAccess)) {
                        return;
                    }
                    // Row -1 means the current row, as in the other cross-table lookups.
                    Object o = getCellValue(-1, tCol);
                    if (o == null || (o instanceof Boolean &&
                                      !((Boolean) o).booleanValue()))
                        return;
                    String[] cols;
                    CrossTableCellDataAccess ctda = (CrossTableCellDataAccess) (
                            tcda);
                    Object[] s = null;
                    try {
                        cols = ctda.getColumns();
                        s = ctda.forEachColumns(null, null, dataSet, -1, tCol);
                    } catch (Exception ex) {
                        return;
                    }
                    int month = 0;
                    String corp = null, rptid = null;
                    // Matches key names without regard to case; the first two key fields and month
                    // are the ones set up in reportDataGenInfo.
                    for (int j = 0; j < cols.length; j++) {
                        if (cols[j].equalsIgnoreCase("month"))
                            month = ((Number) s[j]).intValue();
                        else if (cols[j].equalsIgnoreCase("rptid"))
                            rptid = (String) s[j];
                        else if (cols[j].equalsIgnoreCase("corp"))
                            corp = (String) s[j];
                    }
                    // All three keys must be present; rows from the distinct query always carry
                    // them, but a partial key set would make the view meaningless.
                    if (month > 0 && corp != null && rptid != null) {
                        viewReportData(true, year, month, 0, corp,
                                       rptid, rptDataType,
                                       null, null);
                    }
                } catch (Exception ex) {
                    if (MainApp.isDebug)
                        ex.printStackTrace(Message.out);
                }

            }
        }

        /**
         * Registers the single drill-down command both as a popup item and as an accepted action.
         */
        public ReportGenInfoTable(int year, int rptDataType) {
            this.year = year;
            this.rptDataType = rptDataType;
            addPopupMenuItem("明细数据", "viewdetail");
            this.setAcceptActionCommands(new String[] {"viewdetail"});
        }

    }

    /**
     * 报表录入表。
     */
    public static class ReportDataTable extends GridTable {

        /**
         * Report date; day is 0 for monthly reports and part of every data key.
         */
        final int year, month, day;
        /**
         * A single unit code and the report id, used in every export, recalculation and check.
         */
        final String idCorp, idReport;
        final int rptDataType;
        /**
         * Comma list of direct sub-units from loadSubCorps, or null when the unit has none; only a
         * non-null list adds the sub-unit drill-down menu.
         */
        final String subCorpList;

        /**
         * Set from printMode by viewReport. When false, recalculation and checking save edits
         * first, the recalculation menu appears and read-only cells are loaded.
         */
        final boolean readOnly;

        /**
         * Sorted keys (rptcolid << 16) | rptrowid of cells whose attribute marks them read-only.
         * The SQL orders by rptcolid then rptrowid, which matches ascending key order while ids
         * fit in 16 bits, as binarySearch requires.
         */
        int[] cellsReadOnly;

        /**
         * Supplies the Tac used for exports, preset with this form's date, data type, report and
         * unit, both as defaults and as the macros rptDataType, idReport and idCorp, plus the grid
         * as "table".
         */
        protected Tac getExportTac() {
            Tac tac = new Tac();
            tac.setDefaultYearMonthDay(year, month, day, true);
            tac.setDefaultReportDataTT(rptDataType);
            tac.defineMacro("rptDataType", rptDataType);
            tac.setDefaultReportId(idReport);
            tac.defineStrMacro("idReport", idReport);
            tac.setDefaultCorpId(idCorp);
            tac.defineStrMacro("idCorp", idCorp);
            tac.addDefaultGlobalVar("table", this);
            return tac;
        }

        /**
         * Runs the base handling first, then dispatches the four commands accepted in the
         * constructor.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (e.getActionCommand().equals("sna"))
                viewGenLedger();
            else if (e.getActionCommand().equals("viewdetail"))
                viewSubCorpData();
            else if (e.getActionCommand().equals("recalc")) {
                recalcReportData();
            } else if (e.getActionCommand().equals("check")) {
                checkReportData();
            }
        }

        /**
         * When editable, pending edits are saved first and the method stops if any dataset is
         * still changed, so recalculation never overwrites unsaved input. It then recalculates
         * with create flags 2 and refreshes both the source values and the row list before
         * repainting.
         */
        public void recalcReportData() {
            try {
                if (!readOnly) {
                    save();
                    if (isAllDataSetChangedOrChanging()) {
                        return;
                    }
                }
                // Goes through the static recalcReportData, which runs formula2 with formula0 as
                // the second formula name.
                ErpReportApp.recalcReportData(2, year, month,
                                              day, idReport, idCorp, rptDataType);
                if (this.getSourceDataSet() != null)
                    this.getSourceDataSet().refresh();
                dataSet.refresh();
                forceRedraw = true;
                repaint();
            } catch (Exception e) {
                Message.printException(e, MainApp.isDebug);
            }
        }

        /**
         * Same save guard as recalcReportData, so the check runs against stored values rather than
         * the screen.
         */
        public void checkReportData() {
            try {
                if (!readOnly) {
                    save();
                    if (isAllDataSetChangedOrChanging()) {
                        return;
                    }
                }
                ErpReportApp.reportVerify(year, month,
                                          day, idReport, idCorp, rptDataType);
            } catch (Exception e) {
                Message.printException(e, MainApp.isDebug);
            }
        }

        /**
         * Reads rptrowid from the current row; a non-numeric value or any error gives -1, which
         * callers treat as no cell.
         */
        private int getRptrowid() {
            try {
                Variant variant = new Variant();
                dataSet.getVariant("rptrowid", variant);
                Object o = variant.getAsObject();
                return (o instanceof Number ? ((Number) o).intValue() : -1);
            } catch (Exception e) {
                if (MainApp.isDebug)
                    Message.out.println(e);
                return -1;
            }
        }

        /**
         * Parses the column id from a cellId of the form "*{n}" built in viewReport. Example:
         * "*{12}" has '}' at index 4, substring(2,4) is "12", result 12. "*{}" has '}' at 2 and is
         * rejected by i < 3; label columns have no such id and give -1.
         */
        private int getRptcolid() {
            TableColumn tCol = getSelectedColumn();
            if (tCol == null || tCol.cellId == null)
                return -1;
            String cellid = tCol.cellId;
            if (!cellid.startsWith("*{"))
                return -1;
            int i = cellid.indexOf('}');
            if (i < 3)
                return -1;
            try {
                return Integer.parseInt(cellid.substring(2, i));
            } catch (Exception e) {
                if (MainApp.isDebug)
                    Message.out.println("" + e + ":" + cellid);
                return -1;
            }
        }

        /**
         * Switches the read-only flag per cell as the selection moves. Example: column 3, row 5
         * gives key (3 << 16) | 5 = 196613, looked up in cellsReadOnly. When either id is not
         * positive the previous flag is kept.
         */
        protected void onSelectedCellChanged(int selectedRow,
                                             int selectedColumn) {
            super.onSelectedCellChanged(selectedRow, selectedColumn);
            if (cellsReadOnly != null) {
                int rptrowid = getRptrowid();
                int rptcolid = getRptcolid();
                if (rptrowid > 0 && rptcolid > 0) {
                    boolean isReadOnly = (Utilities.binarySearch(
                            cellsReadOnly, (rptcolid << 16) | rptrowid) >= 0);
                    setRwFlags(1, isReadOnly);
                }
            }
        }

        /**
         * Copies this form's date, day mode, data type, report and unit into the shared static
         * fields and DialogPanel.dateValue, then opens the query print dialog with the report id
         * as filter. The shared values stay changed for later entry points, and a format error is
         * dropped.
         */
        public void print() {
            DialogPanel.dateValue[0] = year;
            DialogPanel.dateValue[1] = month;
            DialogPanel.dateValue[2] = day;
            isDayReport = day > 0;
            ErpReportApp.rptDataType = rptDataType;
            ErpReportApp.idReport = idReport;
            ErpReportApp.idCorp = idCorp;
            try {
                ErpReportApp.queryReport(idReport);
            } catch (PrintFormat.PrintFormatErrorException e) {
            }
        }

        /**
         * A single form cell is one date and one unit, so start and end dates are the same.
         */
        public void viewGenLedger() {
            try {
                int rptrowid = getRptrowid();
                int rptcolid = getRptcolid();
                if (rptrowid <= 0 || rptcolid <= 0) {
                    Message.showInformationDialog("查询",
                            "当前单元需要定位于数值单元进行该查询");
                    return;
                }
                ErpReportApp.viewGenLedger(
                        new int[] {
                        year, month, day, year, month, day}, idReport, idCorp,
                        rptrowid, rptcolid);

            } catch (Exception e) {
                Message.printException(e, true);
            }
        }

        /**
         * Opens one row and one column of this report for all direct sub-units. Order {0,1,2,3}
         * with 2 row dimensions puts date and unit down the side and row and column across; flags
         * 6 keep both keys ungrouped.
         */
        public void viewSubCorpData() {
            if (subCorpList == null)
                return;
            int rptrowid = getRptrowid();
            int rptcolid = getRptcolid();
            if (rptrowid <= 0 || rptcolid <= 0) {
                return;
            }
            try {
                doReportDataQuery(
                        new int[] {
                        year, month, day, year, month, day}, subCorpList,
                        idReport, null,
                        rptDataType, new int[] {rptrowid}, new int[] {rptcolid},
                        new int[] {0, 1, 2, 3}, 2, 6 | 0);
            } catch (Exception e) {
                Message.printException(e, MainApp.isDebug);
            }
        }

        /**
         * Always adds ledger lookup and checking; adds sub-unit drill-down only when sub-units
         * exist, and recalculation plus read-only cells only when editable. Export settings are
         * named "Export" + report id, and an optional "<name>-[查询公式]" formula adds its own popup
         * items.
         */
        public ReportDataTable(boolean readOnly, int year, int month, int day,
                               String idCorp, String idReport, int rptDataType) {
            this.readOnly = readOnly;
            this.year = year;
            this.month = month;
            this.day = day;
            this.idCorp = idCorp;
            this.idReport = idReport;
            this.rptDataType = rptDataType;
            addPopupMenuItem("总帐数据", "sna");
            setAcceptActionCommands(new String[] {"sna", "check"});
            String subCorps = null;
            try {
                // Any lookup error is treated as having no sub-units.
                subCorps = loadSubCorps(idCorp, null, 0);
            } catch (Exception e) {
            }
            if (subCorps == null || subCorps.trim().length() <= 0) {
                this.subCorpList = null;
            } else {
                this.subCorpList = subCorps;
                addPopupMenuItem("上报单位数据", "viewdetail");
                addAcceptActionCommand("viewdetail");
            }
            addPopupMenuItem("数据校验", "check");
            if (!readOnly) {
                addPopupMenuItem("重计算", "recalc");
                addAcceptActionCommand("recalc");
                // 取带只读属性的单元。
                Object[][] dates = null;
                try {
                    // Selects cells whose attr passes the JDBC.sqlModFunction("attr", 2) > 0 test;
                    // the quote doubling keeps the report id inside the literal.
                    dates = JDBC.sqlSelect3(
                            new StringBuffer().append(
                                    "select rptrowid,rptcolid from rptcell where rptid='").
                            append(String.valueOf(idReport).replace("'", "''")).append("' and ").
                            append(JDBC.sqlModFunction("attr", 2)).
                            append(">0 order by rptcolid,rptrowid").toString());
                } catch (Exception ex) {
                    ex.printStackTrace(Message.out);
                }
                if (dates != null && dates.length > 0) {
                    this.cellsReadOnly = new int[dates.length];
                    for (int i = 0; i < dates.length; i++) {
                        // Packs column id into the high 16 bits and row id into the low 16 bits,
                        // the same layout onSelectedCellChanged searches for.
                        cellsReadOnly[i] = (((
                                ((Number) dates[i][1]).intValue()) << 16) |
                                ((Number) dates[i][
                                 0]).intValue());
                        // 高 16 位为 rptcolid，低 16 位为 rptrowid。
                    }
                }
            }
            // Export settings read by the GridTable export machinery together with getExportTac.
            exportTacSysid = 2;
            exportTacType = 0;
            exportTacName = new StringBuffer().append("Export").append(idReport).
                            toString();
            // 加入查询定义宏 查询公式 添加到菜单中
            try {
                // Parse errors are printed and the form works without the extra menu items.
                String formula = Erpdata.getDefContent(null, 2, 2,
                        new StringBuffer().append(
                                ErpReportApp.findReportName(idReport)).
                        append("-[查询公式]").toString());
                if (formula != null) {
                    Tac tac = new Tac();
                    tac.addDefaultGlobalVar("thisTable", this);
                    tac.yaccParse(formula);
                    this.registerInterposeTac(tac);
                    this.addPopupMenuByTac(tac);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the filter "(uflag=0 or uflag is null)" only when flddef lists a uflag field for
     * table id 50, otherwise null, also on any error. Callers join it with " and " or " where ",
     * and defineReport makes the same check before adding its uflag column.
     */
    static String getUseFlagWhere() {
        try {
            if (JDBC.sqlSelectInt("select count(*) from flddef where tblid=50" +
                                  " and fldname='uflag'") > 0) {
                return "(uflag=0 or uflag is null)";
            }
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Computed once when the class is initialised; every print variable derived from it shows this
     * same date.
     */
    static Date printDate = Utilities.toDate(Utilities.yearRightNow, Utilities.monthRightNow, Utilities.dayRightNow); // 打印日期


	/**
	 * 维护报表单位定义
	 * @throws DataSetException 
	 * @throws SQLException 
	 */
	public static final void defineReportCorp() 
			throws DataSetException,
			SQLException
	{
		// Opens an editable grid over rptcorp, the unit table that loadSubCorps,
		// getMaxSettledYearMonth and the name lookups read.
		GridTable tableRptCorp = new GridTable();
		tableRptCorp.setDatasetTablename("rptcorp");
		tableRptCorp.addColumns(new String[] {
			"corp","name","levl",
			"bcode","totalcorp","parentsub",
			"acctws","corpcode2"
		});
		// Widths apply to the columns in the order they were added.
		tableRptCorp.setColumnsWidth(new int[] {80,96,40,80,80,40,40});
		TableColumn tableColumn[] = tableRptCorp.getTableColumns();
		// Index 5 is parentsub; it shows through a short string map, and loadSubCorps can filter
		// sub-units by this value.
		TableColumn columnRptCorpSub = tableColumn[5];
		columnRptCorpSub.createShortStringMap(new String[] {null,"母","子"});
		// Saving each row on leaving it keeps rptcorp current for the lookups that read it.
		tableRptCorp.setSaveChangesOnPerRow(true);
		ErpdataDataWindow.createTableInternalFrame(tableRptCorp);
	}
	
	/**
	 * 复制报表定义
	 * @throws Exception 
	 */
	public static final void copyReportDefine(Table tableRptname) 
			throws Exception
	{
		// -1: current row
		Object oRptId = tableRptname.getCellValue(-1, "rptid");
		// Nothing to do without a current report id.
		if (oRptId == null)
			return;
		// A target report not yet stored must be saved first so the copied rows belong to an
		// existing report; a failed save stops the copy.
		int nCount = JDBC.sqlSelectInt("select count(*) from rptname where rptid='"+oRptId+"'");
		if (nCount == 0) {
			if (!tableRptname.trySaveChanges())
				return;
		}
		// Offers every other report, without disabled ones when uflag exists.
		String sFlagWhere = ErpReportApp.getUseFlagWhere();
		Object a2sRptid[][] = JDBC.sqlSelect3(
			"select rptid,rptname from rptname where rptid !='" + oRptId + "'"+
			(sFlagWhere != null ? (" and " + sFlagWhere) : ""));
		if (a2sRptid == null || a2sRptid.length == 0) {
			return;
		}
		String a1sPick[] = new String[ a2sRptid.length ];
		for(int i=0; i < a1sPick.length; i++) {
			a1sPick[i] = (String)a2sRptid[i][0] + " " + a2sRptid[i][1];
		}
		// The returned index matches the rows of a2sRptid; a negative value means cancelled.
		int nChoice = DialogPanel.askChoice("拷贝表定义",a1sPick);
		if (nChoice < 0)
			return;
		// Existing rows or columns in the target need confirmation before they are replaced.
		nCount = JDBC.sqlSelectInt("select count(*) from rptrow where rptid='" + oRptId + "'");
		if (nCount == 0) {
			nCount = JDBC.sqlSelectInt("select count(*) from rptcol where rptid='" + oRptId + "'");
		}
		if (nCount > 0) {
			if (Message.showQuestionDialog("提示",
				"表" + oRptId+ "已有定义，是否覆盖原定义？") != 0) {
				return;
			}
		}
		Object sSrcRptid = a2sRptid[nChoice][0];
		// Deletes the target's stored values as well as its definitions, so after a confirmed copy
		// the target report holds no data.
		String a1sDelStmt[] = {
			"delete from rpttextdata where rptid='" + oRptId + "'",
			"delete from rpttextdatathou where rptid='" + oRptId + "'",
			"delete from rptdata where rptid='" + oRptId + "'",
			"delete from rptdatathou where rptid='" + oRptId + "'",
			"delete from rptcell where rptid='" + oRptId + "'",
			"delete from rptrow where rptid='" + oRptId + "'",
			"delete from rptcol where rptid='" + oRptId + "'"
		};
		for(int i=0; i < a1sDelStmt.length; i++)
			JDBC.executeSqlUpdate(a1sDelStmt[i]);
		String a1sTableName[] = {
			"rptrow","rptcol","rptcell"
		};
		Hashtable ht = new Hashtable();
		// For rptrow, rptcol and rptcell in turn, reads the field list from tbldef and flddef,
		// selects every source row and inserts it with rptid replaced by the target. Null fields
		// are left out of each insert, the map is cleared per record, and a table missing from
		// tbldef or without fields is skipped.
		for(int iTableName = 0; iTableName < a1sTableName.length; iTableName++) {
			Object oTblId = JDBC.sqlSelect1("select tblid from tbldef where tblname='"+a1sTableName[iTableName]+"'");
			if (oTblId == null)
				continue;
			Object a1sFldName[] = JDBC.sqlSelect2("select fldname from flddef where tblid="+oTblId);
			if (a1sFldName == null || a1sFldName.length == 0)
				continue;
			String sSelectSql = "select ";
			for(int iFldName = 0; iFldName < a1sFldName.length; iFldName++) {
				if (iFldName > 0)
					sSelectSql += ',';
				sSelectSql += a1sFldName[iFldName];
			}
			sSelectSql += " from " + a1sTableName[iTableName] + " where rptid='"+sSrcRptid+"'";
			Object a2sRecord[][] = JDBC.sqlSelect3(sSelectSql);
			if (a2sRecord == null || a2sRecord.length == 0)
				continue;
			JdbcUpdateRecord jur = new JdbcUpdateRecord(a1sTableName[iTableName]);
			// Forces inserts because the target rows were deleted above.
			jur.setForceInsert(true);
			for(int iRecord = 0; iRecord < a2sRecord.length; iRecord++) {
				ht.clear();
				for(int iFldName = 0; iFldName < a1sFldName.length; iFldName++) {
					if (a2sRecord[iRecord][iFldName] == null)
						continue;
					ht.put(a1sFldName[iFldName], a2sRecord[iRecord][iFldName]);
				}
				ht.put("rptid",oRptId);
				jur.updateRecord(ht);
			}
			jur.close();
		}
	}
	
	/**
	 * 导入报表定义
	 * @param tableRptname
	 * @throws DataSetException
	 */
	public static final void importReportDefine(Table tableRptname)
		throws IOException,DataSetException,Yacc.YaccErrorException,SQLException
	{
		// Answer 0 deletes existing formulas before import, 1 keeps them, anything else cancels.
		int nRet = Message.showQuestionDialog("报表导入","导入前是否删除已定义的公式?");
		if (nRet != 1 && nRet != 0)
			return;
		boolean bRemoveFormula = (nRet == 0);
		String a1sRptId[] = null;
		// Targets are the marked rows or, with none marked, the current row; a blank current id
		// stops the import.
		int anRows[] = tableRptname.getRowsMarkSelected();
		if (anRows == null || anRows.length == 0) {
			Object oRptId = tableRptname.getDataSet().getString("rptid");
			if (oRptId == null)
				return;
			String sRptId = ((String)oRptId).trim();
			if (sRptId.length() == 0)
				return;
			a1sRptId = new String[] { sRptId };
		} else {
			a1sRptId = new String[ anRows.length ];
			for(int iRow = 0; iRow < anRows.length; iRow++) {
				a1sRptId[iRow] = (String)tableRptname.getCellValue(anRows[iRow],"rptid");
			}
		}
		JFileChooser fileChooser = new JFileChooser(Utilities.getUserDir());
		if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File f = fileChooser.getSelectedFile();
		if (f == null) {
			return;
		}
		Hashtable<String,String> htRptid = new Hashtable<String,String>();
		String sCurrId = null;
		String sText1 = "";
		// File format: a line "#rptid#=<title>" starts a section, "#end#" stores it under that
		// title, and other lines are appended without line breaks. exportReportDefine writes
		// titles as "id:name".
		BufferedReader br = new BufferedReader(
			new InputStreamReader(new FileInputStream(f)));
		for(;;) {
			String sLine = br.readLine();
			if (sLine == null)
				break;
			if (sLine.startsWith("#rptid#=")) {
				sCurrId = sLine.substring(8);
				sText1 = "";
			} else
			if (sLine.startsWith("#end#")) {
				htRptid.put(sCurrId, sText1);
				sCurrId = null;
			} else {
				sText1 += sLine;
			}
		}
		// A file without markers becomes one section titled "a".
		if (htRptid.size() == 0 && sCurrId == null && sText1.length() > 0) {
			htRptid.put("a",sText1);
		}
		br.close();
		boolean bChanged = false;
		// With one section, sText1 still holds its text, since "#end#" does not clear it, and it
		// is applied to the first target.
		if (htRptid.size() == 1) {
			ErprTextReportDefine trd = new ErprTextReportDefine(a1sRptId[0],sText1,bRemoveFormula); 
			trd.yyparse();
			bChanged = true;
		} else {
			// With several sections, a checklist of the sorted titles is shown with the first N
			// checked, N being the number of targets. Checked sections are paired in order with
			// the targets; a blank target uses up its checked section, and pairing stops when
			// targets run out.
			int iPtr = 0;
			JDragableCheckList jcl = new JDragableCheckList();
			String a1sRptTitle[] = new String[ htRptid.size() ];
			for(Enumeration<String> e = htRptid.keys(); e.hasMoreElements(); ) {
				a1sRptTitle[iPtr++] = e.nextElement();
			}
			Utilities.sort(a1sRptTitle,true);
			for(int i=0; i<a1sRptTitle.length; i++) {
				jcl.addItem(i < a1sRptId.length, a1sRptTitle[i], new Integer(i));
			}
			DialogPanel dpRpt = new DialogPanel();
			dpRpt.setLayout(new BorderLayout());
			dpRpt.add(jcl, BorderLayout.CENTER);
			if (dpRpt.showDialog("选择导入报表") != 0) {
				htRptid.clear();
				return;
			}
			iPtr = 0;
			for(int i=0; iPtr < a1sRptId.length && i < jcl.getItemCount(); i++) {
				if (!jcl.isItemChecked(i))
					continue;
				if (a1sRptId[iPtr] == null || a1sRptId[iPtr].length() == 0) {
					iPtr++;
					continue;
				}
				String sRptId = jcl.getItemText(i);
				String sText = htRptid.get(sRptId);
				ErprTextReportDefine trd = new ErprTextReportDefine(a1sRptId[iPtr],sText,bRemoveFormula); 
				trd.yyparse();
				bChanged = true;
				iPtr++;
			}
		}
		htRptid.clear();
		// Only refreshed when at least one definition was parsed.
		if (bChanged)
			tableRptname.getDataSet().refresh();
	}

	/**
	 * 得到指定表定义的文本表示
	 * @param sRptId
	 * @return
	 * @throws SQLException
	 */
	public static final String getReportDefineAsText(String sRptId)
			throws SQLException {
		// No id, no text.
		if (sRptId == null || sRptId.length() == 0)
			return null;
		StringBuffer sb = new StringBuffer();
		Object os[][] = JDBC.sqlSelect3(
				"select rptname,startformula,verifyformula,"+
				"ttrptverifyrule,rpttype,rptattr "+
				"from rptname where rptid='" + sRptId + "'");
		if (os == null || os.length < 1)
			return null;
		/*
		 * 保存报表定表义
		 */
		String a1sRptInfo[] = {
			null,"StartFormula","VerifyFormula",
			"TTRptVerifyRule","RptType","RptAttr",
		};
		// Columns with a null key are not exported.
		if (a1sRptInfo.length != os[0].length)
			throw new RuntimeException();
		// Writes one "Key=value;\r\n" entry per report attribute. The first column, rptname, has a
		// null key and is never written, and null values are skipped. Blob values become strings;
		// strings go through PrintFormat.saveText with the key as prefix.
		for(int i=0; i < a1sRptInfo.length; i++) {
			Object o = os[0][i];
			if (a1sRptInfo[i] == null || o == null)
				continue;
			if (o instanceof byte[] || o instanceof InputStream)
				o = Utilities.getAsString(o);
			if (o instanceof String) {
				PrintFormat.saveText(sb, (String)o, a1sRptInfo[i] + '=', 1);
			} else {
				sb.append(a1sRptInfo[i] + '=' + o);
			}
			sb.append(";\r\n");
		}
		/*
		 * 保存报表行文字
		 */
		os = JDBC.sqlSelect3(
				"select rptrowid,rowtext "+
				"from rptrow where rptid='" + sRptId + "'");
		// Row texts become entries such as "RowText 3=..." ending ";\r\n"; non-string texts are
		// left out.
		for(int i=0; i < os.length; i++) {
			if (!(os[i][1] instanceof String))
				continue;
			PrintFormat.saveText(sb, (String)os[i][1], "RowText " + os[i][0] + "=", 1);
			sb.append(";\r\n");
		}
		/*
		 * 保存报表列文字
		 */
		os = JDBC.sqlSelect3(
				"select rptcolid,coltext "+
				"from rptcol where rptid='" + sRptId + "'");
		// Column texts use the prefix "ColText <id>=" in the same way.
		for(int i=0; i < os.length; i++) {
			if (!(os[i][1] instanceof String))
				continue;
			PrintFormat.saveText(sb, (String)os[i][1], "ColText " + os[i][0] + "=", 1);
			sb.append(";\r\n");
		}
		/*
		 * 保存报表单元格公式
		 */
		os = JDBC.sqlSelect3("select rptrowid,rptcolid,"+
				"formula0,formula1,formula2,formula3,"+
				"formula4,formula5,formula6,formula7,attr "+
				"from rptcell where rptid='" + sRptId + "'");
		// Each cell writes its eight formula slots as "(row,col): formula j=..." and, only when
		// nonzero, "(row,col): CellAttr= n". Example: row 5, column 2 with formula0 and attr 1
		// gives "(5,2): formula 0=...;" and "(5,2): CellAttr= 1;".
		for(int i=0; i < os.length; i++) {
			int iRow = ((Number)os[i][0]).intValue();
			int iCol = ((Number)os[i][1]).intValue();
			for(int j=0; j < 8; j++) {
				Object o = os[i][2+j];
				if (o instanceof byte[] || o instanceof InputStream)
					o = Utilities.getAsString(o);
				if (o instanceof String) {
					PrintFormat.saveText(sb, (String)o,
						"("+iRow+","+iCol+"): formula "+j+"=", 1);
					sb.append(";\r\n");
				}
			}
			Object oCellAttr = os[i][10];
			if (oCellAttr instanceof Number) {
				if (((Number)oCellAttr).intValue() != 0)
					sb.append("("+iRow+","+iCol+"): CellAttr= "+
						((Number)oCellAttr).intValue()+";\r\n");
			}
		}
		// The result is the text importReportDefine hands to ErprTextReportDefine.
		return sb.toString();
	}

	/**
	 * 导出报表定义
	 * @param tableRptname
	 * @throws DataSetException
	 * @throws IOException
	 * @throws SQLException
	 */
	public static final void exportReportDefine(Table tableRptname)
		throws DataSetException, IOException, SQLException {
		// Stays null when nothing is selected and no current id gives a definition; then no file
		// is written.
		String sWriteText = null;
		/*
		 * 看是否选择了多张表？
		 */
		int anRows[] = tableRptname.getRowsMarkSelected();
		// A single report is written without section markers, the form importReportDefine reads as
		// section "a".
		if (anRows == null || anRows.length == 0) {
			sWriteText = ErpReportApp.getReportDefineAsText(
				(String)tableRptname.getDataSet().getString("rptid"));
		} else {
			// Several reports are wrapped as "#rptid#=id:name", the definition and "#end#", the
			// layout importReportDefine splits on.
			for(int iRow=0; iRow < anRows.length; iRow++) {
				String sRptId = (String)tableRptname.getCellValue(anRows[iRow],"rptid");
				if (sRptId == null)
					continue;
				if (sWriteText == null) {
					sWriteText = "";
				}
				sWriteText += "#rptid#=" + sRptId + ":" +
					JDBC.sqlSelect1("select rptname from rptname where rptid='" + sRptId + "'") +
					"\r\n";
				sWriteText += ErpReportApp.getReportDefineAsText(sRptId);
				sWriteText += "\r\n#end#\r\n";
			} // iRow
		} // select rows
		/*
		 * 选择文件输出
		 */
		if (sWriteText == null) {
			// Nothing to write, so no file dialog.
			return;
		}
		JFileChooser fileChooser = new JFileChooser(Utilities.getUserDir());
		if (fileChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File f = fileChooser.getSelectedFile();
		if (f == null) {
			return;
		}
		// Written with FileWriter, i.e. in the platform default character set, the same one
		// importReportDefine reads with.
		FileWriter fw = new FileWriter(f);
		fw.write(sWriteText);
		fw.close();
	}

	/**
	 * 删除表某一行带字的定义
	 * @param rptid
	 * @param iRptRow
	 * @throws Exception
	 * @return true If deleted.
	 */
	public static boolean deleteRowDefine(String rptid, int iRptRow)
			throws Exception {
		// Row ids start at 1.
		if (iRptRow < 1 || rptid == null || rptid.length() == 0)
			return false;
		// The row text is shown in the question so the user sees which item goes.
		String rowText = JDBC.sqlSelectString("select rowtext from rptrow where rptid='" + rptid + "' and rptrowid=" + iRptRow);
		String sQuestion = "您确实需要删除报表'"+rptid+"'的项目'" + rowText + "'!";
		// Two separate confirmations; either refusal stops the delete.
		for (int i = 0; i < 2; i++) {
			if (Message.showQuestionDialog("提示", sQuestion) != 0)
				return false;
		}
		// Removes the row from the cell, data and text data tables and finally from rptrow; rows
		// after it keep their ids.
		String a1sTables[] = { 
			"rptcell", "rptdata", "rptdatathou", "rpttextdata",
			"rpttextdatathou", "rptrow" };
		for (int iTable = 0; iTable < a1sTables.length; iTable++) {
			JDBC.executeSqlUpdate("delete from " + a1sTables[iTable] + " "
					+ "where rptid='" + rptid + "'" + " and rptrowid="
					+ iRptRow);
		}
		return true;
	}

	/**
	 * 在当前行<code>iRptRow</code>插入一行项目在
	 * 最高行，并且下移当前行以下所有行的定义。
	 * <p>
	 * 特殊情况：
	 * 因为表可能出错，比如因为无数据行，将无法定义合计式，这种情况下，
	 * 可以在专业报表编辑中选择当前行为第一，如果不存在的话，会进入自动插入
	 * 第一行的过程。
	 * <p>
	 * @param rptid
	 * @param iRptRow
	 * @param sRowText
	 * @param nLevl
	 * @return false 参数无效
	 * @throws Exception
	 */
	public static boolean insertRowDefine(String rptid, int iRptRow,
			String sRowText, int nLevl) throws Exception {
		// Row ids start at 1 and the new row needs text.
		if (iRptRow < 1 || rptid == null || rptid.length() == 0
				|| sRowText == null || sRowText.length() == 0)
			return false;
		// Stays true unless the empty slot above is filled instead of shifting.
		boolean bUserInserted = true;
		/*
		 * 如果当前行的上一行不存在，则可能需要插入第一行
		 */
		if (iRptRow > 1) {
			// When the row above iRptRow does not exist, the text goes into that slot and nothing
			// is moved. Example: rows start at 5 and the user inserts at 5, so a new row 4 is
			// created.
			Object oRow1 = JDBC.sqlSelect1(
					"select rptrowid from rptrow " +
					"where rptid='"+rptid+"' and rptrowid="+(iRptRow-1));
			if (oRow1 == null) {
				// suppose this is first line.
				bUserInserted = false;
				iRptRow--;
				JDBC.executeSqlUpdate(
						"insert into rptrow (rptid,rptrowid,rowtext) values(" +
						"'"
						+ rptid
						+ "',"
						+ iRptRow
						+ ",'"
						+ sqlText(sRowText)
						+ "')");
			}
		}
		// Appends a row at max + 1 with the new text, then walks rows >= iRptRow from the end,
		// giving each the text of the previous row, and finally writes the new text at iRptRow.
		// Example: rows 3,4,5 = a,b,c, insert x at 4: row 6 is added, 6 gets c, 5 gets b, 4 gets
		// x, leaving 3:a 4:x 5:b 6:c.
		if (bUserInserted) {
			/*
			 * 移动行
			 */
			int nMaxRow = JDBC.sqlSelectInt("select max(rptrowid) from rptrow where rptid='"+ rptid+"'");
			JDBC.executeSqlUpdate(
					"insert into rptrow (rptid,rptrowid,rowtext) values(" +
					"'"
					+ rptid
					+ "',"
					+ (nMaxRow+1)
					+ ",'"
					+ sqlText(sRowText)
					+ "')");
			String sSelect = "select distinct rptrowid,rowtext "
					+ "from rptrow where rptid='" + rptid + "'"
					+ " and rptrowid>=" + iRptRow + " order by 1";
			// Texts shift along the existing ids in ascending order, so gaps in the numbering stay
			// where they are.
			Object aRowId[][] = JDBC.sqlSelect3(sSelect);
			if (aRowId != null && aRowId.length > 0) {
				for (int iRecno = aRowId.length - 1; iRecno >= 0; iRecno--) {
					int n = ((Number) aRowId[iRecno][0]).intValue();
					if (n == iRptRow) {
						// overwrite it
						JDBC.executeSqlUpdate("update rptrow set rowtext='"
								+ sqlText(sRowText) + "'" + " where rptid='" + rptid
								+ "'" + " and rptrowid=" + iRptRow);
						// Stops at the insert point; rows below it keep their text.
						break;
					}
					JDBC.executeSqlUpdate("update rptrow set rowtext='"
							+ sqlText(aRowId[iRecno - 1][1]) + "'" + " where rptid='"
							+ rptid + "'" + " and rptrowid=" + aRowId[iRecno][0]);
				}
			}
			String a1sTables[] = {
				"rptcell","rptdata","rptdatathou","rpttextdata","rpttextdatathou"
			};
			// For each table holding rows at or after iRptRow, moves row aRowId[i] to aRowId[i+1]
			// from the second last down, e.g. 5 to 6, then 4 to 5. Going downward means each
			// target id is already vacated.
			for (int iTable = 0; iTable < a1sTables.length; iTable++) {
				String sSelectTable = "select distinct rptrowid from " + a1sTables[iTable]
						+ " where rptid='" + rptid + "'" + " and rptrowid>="
						+ iRptRow + " order by 1";
				Object[] anRowId = JDBC.sqlSelect2(sSelectTable);
				if (anRowId == null || anRowId.length == 0)
					continue;
				// shift each data row to the next row id of rptrow
				for (int iRecno = aRowId.length - 2; iRecno >= 0; iRecno--) {
					JDBC.executeSqlUpdate("update " + a1sTables[iTable]
							+ " set rptrowid=" + aRowId[iRecno + 1][0] + " where "
							+ "rptid='" + rptid + "'" + " and rptrowid="
							+ aRowId[iRecno][0]);
				}
			}
			// Both branches report success once the arguments are valid.
			return true;
		}
		return true;
	}


	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null becomes the text "null"
	 * through String.valueOf.
	 */
	private static String sqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Inserts a column at col with the same steps as insertRowDefine applied to rptcol and the
	 * column id. When col-1 does not exist it is filled instead. Otherwise a column max+1 is
	 * appended, texts from col onward move one existing id later, the new text lands at col, and
	 * stored cells and values move to the next id from the last down.
	 */
	public static boolean insertColDefine(String rptid, int col, String coltext, int attr)
			throws Exception {
		// Column ids start at 1; id and text are required.
		if (col < 1)
			return false;
		if (rptid == null || rptid.length() == 0)
			return false;
		if (coltext == null || coltext.length() == 0)
			return false;
		// 前一列不存在时，直接补上前一列，不再移动后面的列
		boolean b_newcol = true;
		// Filling the missing previous column avoids moving anything.
		if (col > 1) {
			Object o = JDBC.sqlSelect1("select rptcolid from rptcol where rptid='" + sqlText(rptid)
					+ "' and rptcolid=" + (col - 1));
			if (o == null) {
				b_newcol = false;
				col--;
				JDBC.executeSqlUpdate("insert into rptcol (rptid,rptcolid,coltext) values('" + sqlText(rptid)
						+ "'," + (col) + ",'" + sqlText(coltext) + "')");
			}
		}
		// Shifting path, taken only when the previous column exists or col is 1.
		if (b_newcol) {
			int maxcol = JDBC.sqlSelectInt("select max(rptcolid) from rptcol where rptid='" + sqlText(rptid)
					+ "'");
			JDBC.executeSqlUpdate("insert into rptcol (rptid,rptcolid,coltext) values('" + sqlText(rptid)
					+ "'," + (maxcol + 1) + ",'" + sqlText(coltext) + "')");
			// 表单明细记录表头串调整
			String sql = "select distinct rptcolid,coltext from rptcol where rptid='" + sqlText(rptid)
					+ "' and rptcolid>=" + col + " order by 1";
			// Ordered by id, so index i-1 is the previous existing column.
			Object datas3[][] = JDBC.sqlSelect3(sql);
			if (datas3 != null && datas3.length > 0) {
				// Walks from the last id down to col, copying texts one step later; at col the new
				// text is written and the loop ends.
				for (int i = datas3.length - 1; i >= 0; i--) {
					int oldcolid = ((Number) datas3[i][0]).intValue();
					if (oldcolid == col) {
						JDBC.executeSqlUpdate("update rptcol set coltext='" + sqlText(coltext)
								+ "' where rptid='" + sqlText(rptid) + "'" + " and rptcolid=" + col);
						break;
					} else
						JDBC.executeSqlUpdate("update rptcol set coltext='" + sqlText(datas3[i - 1][1])
								+ "' where rptid='" + sqlText(rptid) + "'" + " and rptcolid="
								+ datas3[i][0]);
				}
			}
			// 调整表单数据字段的值
			String tables[] = { "rptcell", "rptdata", "rptdatathou", "rpttextdata",
					"rpttextdatathou" };
			// Moves cells and values in each table from datas3[i] to datas3[i+1], last first, so
			// no move lands on ids not yet moved.
			for (int j = 0; j < tables.length; j++) {
				sql = "select distinct rptcolid from " + tables[j] + " where rptid='" + sqlText(rptid)
						+ "' and rptcolid>=" + col + " order by 1";
				Object datas2[] = JDBC.sqlSelect2(sql);
				if (datas2 == null || datas2.length == 0)
					continue;
				for (int i = datas3.length - 2; i >= 0; i--) {
					sql = "update " + tables[j] + " set rptcolid=" + datas3[i + 1][0]
							+ " where rptid='" + sqlText(rptid) + "'" + " and rptcolid=" + datas3[i][0];
					JDBC.executeSqlUpdate(sql);
				}
			}
		}
		// Also true when the previous-column path filled the gap.
		return true;
	}

	/**
	 * Deletes column col of report rptid from the cell, data and column tables after two
	 * confirmations; columns after it are not renumbered. Returns false on bad arguments or if
	 * either dialog is not answered with the first option.
	 */
	public static boolean deleteColDefine(String rptid, int col) throws Exception {
		if (col < 1)
			return false;
		if ((rptid == null) || rptid.length() == 0)
			return false;
		// The column text is fetched for the question so the user sees which item goes.
		String s = "您确实需要删除报表'" + rptid + "'的项目'"
				+ JDBC.sqlSelectString("select coltext from rptcol where rptid='" + sqlText(rptid)
						+ "' and rptcolid=" + col) + "'!";
		// 需确认两次
		for (int i0 = 0; i0 < 2; i0++) {
			if (Message.showQuestionDialog("提示", s) != 0)
				return false;
		}

		// rptcol is deleted last, after the cells and values of that column.
		String tables[] = new String[] { "rptcell", "rptdata", "rptdatathou", "rpttextdata",
				"rpttextdatathou", "rptcol" };
		for (int i = 0; i < tables.length; i++) {
			JDBC.executeSqlUpdate("delete from " + tables[i] + " where rptid='" + sqlText(rptid) + "'"
					+ " and rptcolid=" + col);
		}
		return true;
	}

	/**
	 * Opens the report list for editing with popup items for copy, import and export, each an
	 * "invoke" command passing the grid. Deleting a stored report first removes its values and
	 * definitions from nine tables after a confirmation; F9 also starts a copy.
	 */
	public final static void defineReport() throws DataSetException, SQLException {
		GridTable gridtable = new GridTable() {
			// rptid of the row as it was before editing, so the delete check sees the stored id
			// rather than a changed cell.
			String orptid;

			// Captured on every row change, before edits can alter rptid.
			public void loadTableCellValueBeforeRowChanged() {
				super.loadTableCellValueBeforeRowChanged();
				try {
					orptid = dataSet.getString("rptid");
				} catch (Exception xe) {
					orptid = null;
				}
			}

			// New rows and rows with a blank stored id are deleted without asking. Otherwise one
			// confirmation precedes deleting the report from every value, text and definition
			// table. SQL errors are logged, yet true is still returned, so the grid row goes even
			// when some table deletions failed.
			protected boolean beforeDeleteRow() {
				// 当前行是新行：允许删除
				if (dataSet.isEditingNewRow())
					return true;
				// 旧行是空的：则允许
				if (orptid == null || orptid.trim().length() == 0)
					return true;

				String sql = null;
				int seliri = -1;
				String modi = "确认删除当前报表" + orptid
						+ ":\n([警告]删除报表将删除该报表的所有定义及数据)";
				seliri = Message.showQuestionDialog("删除记录", modi);
				if (seliri != 0) {
					return false;
				}
				try {
					String tables[] = new String[] { "rptdata", "rptdatathou", "rptdata2",
							"rpttextdata", "rpttextdatathou", "rpttextdata2", "rptcell", "rptcol",
							"rptrow" };
					String wherebuf;

					wherebuf = "rptid='" + sqlText(orptid) + "'";
					for (int i = 0; i < tables.length; i++) {
						sql = "delete from " + tables[i] + " where " + wherebuf;
						if (MainApp.isDebug)
							Message.out.println(sql);
						// 从数据表中删除相应的报表
						JDBC.executeSqlUpdate(sql);
					}
				} catch (Exception e) {
					Message.out.println(sql);
					Message.printException(e, MainApp.isDebug);
				}
				return true;
			}

			// F9 runs the same copy as the popup item; its errors are dropped.
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				if (e.getKeyCode() == KeyEvent.VK_F9) {
					try {
						copyReportDefine(this);
					} catch (Exception e2) {

					}
				}
			}
		};
		gridtable.addPopupMenuItem("报表拷贝(F9)",
				"invoke talbevex.finance.erpr.ErpReportApp.copyReportDefine(this)");
		gridtable.addPopupMenuItem("导入报表定义",
				"invoke talbevex.finance.erpr.ErpReportApp.importReportDefine(this)");
		gridtable.addPopupMenuItem("导出报表定义",
				"invoke talbevex.finance.erpr.ErpReportApp.exportReportDefine(this)");

		// --------------------------------------------
		gridtable.setDatasetTablename("rptname");
		gridtable.setRowSelectMode(2);
		gridtable.setLeftFixedColWidth(20);

		// Captions are parallel to the fields; null keeps the default caption.
		String[] cols = new String[] { "rptid", "rptname", "rpttype#0", "startformula",
				"verifyformula", "ttrptverifyrule", "rpttypex" };
		String[] colnames = new String[] { "标识", null, "日报", "启动公式", "校验公式", "万元表生成修正规则",
				"报表类型" };
		gridtable.addColumns(cols, colnames);
		// Bit 2 of application option (125,10); generateReport and viewReport test bits 0x10 and
		// 0x20 of the same option.
		if ((MainApp.getAppIntOption(125, 10) & 2) != 0)
			gridtable.addColumn("dbffilename", "DBF文件名");
		gridtable.addColumn("excelfilename", "EXCEL文件名");
		gridtable.addColumn("exceltblname", "EXCEL Sheet名");
		gridtable.getColumn("rpttypex").setOptions(33554432, true);
		gridtable.getColumn("rpttypex").createShortStringMap(new String[] { "表格", "报表", "单据" });
		// 判断是否有uflag字段
		if (JDBC.sqlSelectInt("select count(*) from flddef where tblid=50 and fldname='uflag'") > 0)
			gridtable.addColumn("uflag#0", "不启用");
		// 公式列使用多行文本输入
		for (int i = 3; i <= 5; i++) {
			// Columns 3 to 5 are startformula, verifyformula and ttrptverifyrule, edited in a
			// multi-line box titled with their captions.
			TableColumn tc = gridtable.getColumn(i);
			tc.setOptions(33554944, true);
			tc.setAidInputer(new MutilineTextAidInputer(colnames[i]));
		}
		ErpdataDataWindow dataset = new ErpdataDataWindow();
		// Opens the rptname query with rpttype given the value "0" through openQueryDataSet.
		gridtable.openQueryDataSet(dataset, new String[] { "rpttype" }, new Object[] { "0" });
		// Each row is saved when left, so popup actions work on stored rows.
		gridtable.setSaveChangesOnPerRow(true);
		ErpdataDataWindow.createTableInternalFrame(dataset, null, null, gridtable);
	}

	/**
	 * Deletes data rows whose value is null from six value tables, and rptcell rows with no
	 * attribute and all eight formulas null. Each statement runs in its own try, so one failing
	 * table does not stop the rest.
	 */
	public final static void deleteEmptyRptcell() {
		String sql;
		String tables[] = new String[] { "rptdata", "rptdatathou", "rptdata2", "rpttextdata",
				"rpttextdatathou", "rpttextdata2", "rptcell" };
		String wherebuf;

		for (int i = 0; i < tables.length; i++) {
			// rptcell 按属性及公式判断是否为空，其余表按数据判断
			if (i >= (tables.length - 1)) {
				wherebuf = "(attr is null or attr=0)";
				for (int j = 0; j <= 7; j++)
					wherebuf += " and formula" + j + " is null";
			} else
				wherebuf = "data is null";
			sql = "delete from " + tables[i] + " where " + wherebuf;
			try {
				if (MainApp.isDebug)
					Message.out.println(sql);
				JDBC.executeSqlUpdate(sql);
			} catch (Exception e) {
				Message.out.println(sql);
				Message.printException(e, MainApp.isDebug);
			}
		}
	}

	/**
	 * Shows the report list on the left and its rows and columns in two tabs, linked by rptid
	 * through a MasterLinkDescriptor. Popup items insert or delete rows and columns through
	 * insertRowDefine, deleteRowDefine, insertColDefine and deleteColDefine. With no reports
	 * defined, a message is shown instead.
	 */
	public final static void defineReportRowCol() throws DataSetException {
		// --------------------------------------------
		ErpdataDataWindow dataset = new ErpdataDataWindow();
		GridTable rpt = new GridTable();
		rpt.setRwFlags(62, true);
		GridTable rptrow = new GridTable() {
			public void actionPerformed(ActionEvent e) {
				super.actionPerformed(e);
				try {
					// Reads the current report and row id; a blank id or a row id not above 0 ends
					// the action before asking for text.
					if ("insertRow".equals(e.getActionCommand())) {
						dataSet = this.getDataSet();
						String rptid = dataSet.getString("rptid");
						short row = dataSet.getShort("rptrowid");
						if (rptid == null || rptid.length() <= 0 || row <= 0)
							return;
						String rowtext = DialogPanel.askText("输入行项", "行项", "", 16);
						if (rowtext == null || rowtext.length() <= 0)
							return;
						// On success the data is refreshed and the cursor goes back to the same
						// row index.
						if (ErpReportApp.insertRowDefine(rptid, row, rowtext, 3)) {
							int oldrow = dataSet.getRow();
							dataSet.refresh();
							dataSet.goToRow(oldrow);
						}
					} else if ("deleteRow".equals(e.getActionCommand())) {
						dataSet = this.getDataSet();
						String rptid = dataSet.getString("rptid");
						short row = dataSet.getShort("rptrowid");
						// deleteRowDefine asks for confirmation itself; refresh only follows a
						// real delete.
						if (ErpReportApp.deleteRowDefine(rptid, row))
							dataSet.refresh();
					}
				} catch (Exception xe) {
					xe.printStackTrace(Message.out);
				}
			}
		};
		rptrow.addPopupMenuItem("插入报表行", "insertRow");
		rptrow.addPopupMenuItem("删除报表行", "deleteRow");

		GridTable rptcol = new GridTable() {
			public void actionPerformed(ActionEvent e) {
				super.actionPerformed(e);
				try {
					// Same flow as the row insert, applied to columns.
					if ("insertCol".equals(e.getActionCommand())) {
						dataSet = this.getDataSet();
						String rptid = dataSet.getString("rptid");
						short col = dataSet.getShort("rptcolid");
						if (rptid == null || rptid.length() <= 0 || col <= 0)
							return;
						String coltext = DialogPanel.askText("输入列项", "列项", "", 16);
						if (coltext == null || coltext.length() <= 0)
							return;
						if (ErpReportApp.insertColDefine(rptid, col, coltext, 3)) {
							int oldcol = dataSet.getRow();
							dataSet.refresh();
							dataSet.goToRow(oldcol);
						}
					} else if ("deleteCol".equals(e.getActionCommand())) {
						dataSet = this.getDataSet();
						String rptid = dataSet.getString("rptid");
						short col = dataSet.getShort("rptcolid");
						// deleteColDefine asks twice itself; refresh only follows a real delete.
						if (ErpReportApp.deleteColDefine(rptid, col))
							dataSet.refresh();
					}
				} catch (Exception xe) {
					xe.printStackTrace(Message.out);
				}
			}
		};
		rptcol.addPopupMenuItem("插入报表列", "insertCol");
		rptcol.addPopupMenuItem("删除报表列", "deleteCol");

		// --------------------------------------------
		rptrow.setCaseDataSetAccess(rpt, 3);
		rptcol.setCaseDataSetAccess(rpt, 3);
		// --------------------------------------------
		rpt.setDatasetTablename("rptname");
		// Hides disabled reports when the uflag field exists.
		String s = getUseFlagWhere();
		if (s != null) {
			rpt.setDatasetQuery("select * from rptname where " + s);
		}
		rptrow.setDatasetTablename("rptrow");
		rptcol.setDatasetTablename("rptcol");
		// --------------------------------------------
		String cols[] = new String[] { "rptid", "rptname" };
		rpt.addColumns(cols, new String[] { "标识", null });
		TableColumn[] columns = rpt.getTableColumns();
		rpt.setPreferredSize(new Dimension(300, 400));
		rpt.setBorder(BorderFactory.createLoweredBevelBorder());
		rpt.setAutoColumnResizable(true);
		columns[1].autoResizeWeight = 1;
		rpt.setFlagSelectedOptions(51);
		// --------------------------------------------

		cols = new String[] { "rptrowid", "rowtext" };
		rptrow.addColumns(cols);
		rptrow.setAutoColumnResizable(true);
		rptrow.getColumn(0).width = 40;
		rptrow.getColumn(1).autoResizeWeight = 1;
		// --------------------------------------------
		cols = new String[] { "rptcolid", "coltext", "attr#0" };
		rptcol.addColumns(cols, new String[] { null, null, "文本型" });
		rptcol.setAutoColumnResizable(true);
		rptcol.getColumn(0).width = 40;
		rptcol.getColumn(1).autoResizeWeight = 1;
		// --------------------------------------------
		rpt.openQueryDataSet(dataset, false);
		if (rpt.getDataSet().getRowCount() == 0) {
			Message.showInformationDialog("报表行列定义",
					"未定义报表:\n先进入“报表定义”定义报表");
			return;
		}
		String links[] = new String[] { "rptid" };
		// :rptid is bound from the master row through the link descriptor below, so both tabs
		// follow the selected report.
		rptrow.setDatasetQuery("select * from rptrow where rptid=:rptid");
		rptcol.setDatasetQuery("select * from rptcol where rptid=:rptid");
		MasterLinkDescriptor md = new MasterLinkDescriptor(rpt.getDataSet(), links, links, true);

		// --------------------------------------------
		rptrow.openQueryDataSet(dataset, md, null);
		rptcol.openQueryDataSet(dataset, md, null);
		// ------------------------定义对话框中的内容并显示-----------------------------
		JPanel contentpane = new JPanel(new BorderLayout());
		contentpane.add(new ScrollBarPanel(rpt, 1), BorderLayout.WEST);
		JTabbedPane tabbedpane;
		contentpane.add(tabbedpane = new JTabbedPane(), BorderLayout.CENTER);
		rptrow.setSaveChangesOnPerRow(true);
		rptcol.setSaveChangesOnPerRow(true);
		tabbedpane.add("报表行", new ScrollBarPanel(rptrow, 1));
		tabbedpane.addChangeListener(rptrow);
		tabbedpane.add("报表列", new ScrollBarPanel(rptcol, 1));
		tabbedpane.addChangeListener(rptcol);
		// Registers all three grids with the frame, the report list being the main one.
		dataset.createSqlInternalFrame("报表项目定义", contentpane, new Table[] { rpt, rptrow, rptcol }, rpt);
		return;
	}

	/**
	 * Searches every report and lets the user pick the formula types.
	 */
	public static void replaceReportCell() throws Exception {
		replaceReportCell(null, null);
	}

	/**
	 * Formula slot index read by defineReportFomula, which edits column "formula" + index and
	 * titles it from ErprDialogPanel.formulaNameText.
	 */
	public static int formulaIndex;
	/**
	 * Attribute index passed by defineReportCellAttr as attrIndex to defineReportCell and on to
	 * the cross cell access.
	 */
	public static int cellAttrIndex;
	/**
	 * Report name read after dialogs for titles and queries, e.g. by defineReportFomula,
	 * reportDataQuery and reportGraph.
	 */
	public static String nameReport=null;
	/**
	 * 将字符串值转为SQL字符串常量内容(单引号加倍)
	 */
	private static String sqlLiteral(String value)
	{
		// Unlike sqlText, null stays null, so callers can test for "no id".
		return value==null?null:value.replace("'","''");
	}
	/**
	 * 只替换指定公式
	 * @param rptid 报表ID
	 * @param columnName 计算值列名
	 */
	static int replaceReportCell(String rptid,String columnName)throws Exception
	{
		// Holds the report list only when no single report is given.
		Object [][]lines=null;
		if(rptid==null)
		{//若未指定只替换单单指定报表，则搜索所有的报表
			String where=getUseFlagWhere();
			lines=JDBC.sqlSelect3("select rptid,rptname from rptname"+(where!=null?(" where "+where):""));
			if(lines==null||lines.length==0)
			{
				Message.showErrorDialog("提示", "没有定义报表");
				return 0;
			}
		}
		JTextField FindEdit=new JTextField("",16);
		JTextField ReplaceEdit=new JTextField("",16);
		// The report check list is offered only when searching all reports.
		JDragableCheckList rptlist=rptid!=null?null:new JDragableCheckList(false,true);
		DialogPanel dlg=new DialogPanel();
		dlg.nPosOption=4;
		dlg.nPosInsetY=10;
		dlg.nPosInsetX=10;		
		String []titles={"原字符串:","替换字符串:"};
		Component []comps={
			FindEdit,
			ReplaceEdit
		};
		JScrollPane gridscroll=null;
		if(rptlist!=null)
		{
			gridscroll=new JScrollPane(rptlist);
			gridscroll.setPreferredSize(new Dimension(320,220));
			for(int i=0;i<lines.length;i++)
				rptlist.addItem(true,""+lines[i][0]+" "+lines[i][1],lines[i][0]);
		}
		JPanel inputpanel=DialogPanel.createPanel(null,
			titles,comps,
			0,0,0,0,3,5);
		Vector checkBoxVector=new Vector();
		// Formula-type boxes appear only when no column name is given; value 1 pre-selects the
		// first type.
		JPanel typepanel=(columnName!=null)?null:DialogPanel.createGridLayoutCheckBox(checkBoxVector,
			ErprDialogPanel.formulaNameText,
			2,3);
		if(typepanel!=null)
		{
			typepanel.setBorder(BorderFactory.createTitledBorder("公式类型"));
			DialogPanel.setValueOfCheckBox(checkBoxVector,1);
		}
		dlg.setLayout(new java.awt.GridBagLayout());
		DialogPanel.initGBC();
		DialogPanel.gbc.gridy=0;
		DialogPanel.gbc.weightx=1;
		DialogPanel.gbc.fill=java.awt.GridBagConstraints.HORIZONTAL;
		dlg.add(inputpanel,DialogPanel.gbc);
		if(typepanel!=null)
		{
			DialogPanel.gbc.gridy++;
			dlg.add(typepanel,DialogPanel.gbc);
		}
		if(gridscroll!=null)
		{
			DialogPanel.gbc.gridy++;
			dlg.add(gridscroll,DialogPanel.gbc);
		}
		JButton []bs=
		{
			new JButton("替换"),
			new JButton("全部替换"),
			new JButton("取消"),
		};
		// Button 0 replaces item by item, button 1 replaces all, anything else cancels.
		int btnpressed=dlg.showDialog(null,"报表公式替换",bs);
		if(btnpressed!=0&&btnpressed!=1)
			return 0;

		// A given id is used directly; otherwise the checked reports form a comma list. An empty
		// selection leaves null, which drops the rptid condition and searches every report.
		String strMainId=sqlLiteral(rptid);//主键字符串
		//收集选中的报表ID
		if(strMainId==null)
		{
			boolean checkedColumns[]=rptlist.getItemChecked();
			if(checkedColumns!=null)
			{
				for(int i=0;i<checkedColumns.length;i++)
					if(checkedColumns[i])
					{
						if(strMainId==null)
							strMainId=sqlLiteral(""+rptlist.getItemValue(i));
						else
							strMainId=strMainId+","+sqlLiteral(""+rptlist.getItemValue(i));
					}
			}
		}
		// Button 0 adds 4 to the replace mode passed to ErpExrApp.ReplaceStr.
		int nRepFomula=3;
		if(btnpressed==0)
			nRepFomula|=4;
		// Without the boxes only the given column is searched, so the type value is just set
		// nonzero.
		int nFomulaType=typepanel!=null?DialogPanel.getValueOfCheckBox(checkBoxVector):1;
		String oldst=FindEdit.getText();
		if(oldst.length()==0)
		{
			Message.showErrorDialog("错误","查找字符串不能为空!");
			return 0;
		}
		String newst=ReplaceEdit.getText();
		if(oldst.equals(newst))
		{
			Message.showErrorDialog("错误","查找字符与替换字符串不能相同!");
			return 0;
		}
		if(nFomulaType==0)
		{
			Message.showErrorDialog("错误","选择公式类型");
			return 0;
		}
		String sql="select a.rptid, a.rptrowid, a.rptcolid,b.rowtext, c.coltext";
		Vector columns=new Vector();
		if(columnName==null)
		{
			for(int i=0;i<9;i++)
			{
				// Bit i of the box value selects column formula<i>; e.g. value 5 selects formula0
				// and formula2.
				if((nFomulaType&(1<<i))>0)
				{
					String colname="formula"+i;
					columns.addElement(colname);
					sql=sql+","+colname;
				}
			}
		}
		else
		{
			columns.addElement(columnName);
			sql=sql+","+columnName;
		}
		// Joins rptrow and rptcol for the texts shown while replacing; cells without both
		// definitions are not visited.
		sql=sql+" from rptcell a, rptrow b,rptcol c";
		if(strMainId!=null&&strMainId.length()>0)
			sql=sql+" where ("+Utilities.filterFormat("OR","a.rptid='%0'",null,strMainId)+") and ";
		else	
			sql=sql+" where";
		sql=sql+" a.rptid=b.rptid and a.rptrowid=b.rptrowid and a.rptid=c.rptid and a.rptcolid=c.rptcolid";
		//按行、列排序
		sql=sql+" order by a.rptrowid,a.rptcolid";
		java.sql.Connection conn=null;
		java.sql.Statement st=null;
		java.sql.ResultSet rs=null;		
		JdbcUpdateRecord ur=null;
		Hashtable columnTable=null;
		int nCount=0;
		try
		{
			conn=JDBC.getDefaultJdbcConnection();
			st=conn.createStatement();
			char[] specwords=oldst.toCharArray();

			rs=st.executeQuery(sql);
			int []repwords=new int[1];
			String []columntext=new String[columns.size()];
			// Per cell, each chosen column is read as a String or byte array, replaced by
			// ErpExrApp.ReplaceStr, and its count added to nSum. A cell with any replacement is
			// written back through JdbcUpdateRecord, keyed on rptid, rptrowid and rptcolid.
			while(rs.next())
			{
				String id=rs.getString("rptid");
				String rptName=JDBC.sqlSelectString("select rptname from rptname where rptid='"+sqlLiteral(id)+"'");
				Object objval=rs.getObject("rptrowid");
				int rptrowid=((Number)objval).intValue();
				objval=rs.getObject("rptcolid");
				int rptcolid=((Number)objval).intValue();
				String sRowText=rs.getString("rowtext");
				String sColText=rs.getString("coltext");
				int nSum=0;
				//替换计算列
				for(int i=0;i<columns.size();i++){
					String value=null;
					String colname=columns.elementAt(i).toString();
					objval=rs.getObject(colname);
					columntext[i]=null;
					if(objval==null)
						continue ;
					if(objval instanceof String)
						value=(String)objval;
					else
					{
						if(objval instanceof byte[])
							value=new String((byte[])objval);
					}
					if(value==null||value.length()==0)
						continue ;
					// Shown to the user as report name, row and column texts and column name.
					String columnPos=(rptName+"("+sRowText+","+sColText+")-"+colname);
					//替换单词的数目
					value=ErpExrApp.ReplaceStr(false,value,oldst,
							newst,nRepFomula,
							columnPos,rptrowid,rptcolid,
							repwords,null
						);
					columntext[i]=value;
					// -1 means the user cancelled; the count so far is returned and the current
					// cell is not written.
					if(repwords[0]==-1)//取消
						return nCount;
					nSum+=repwords[0];
					if(repwords[0]>0)
					{
						columntext[i]=value;
						// The updater and map are created only on the first replacement.
						if(ur==null)
						{
							ur=new JdbcUpdateRecord(conn,"rptcell");
							ur.setNonInsert(true);
							columnTable=new Hashtable();
						}
					}
				}
				if(nSum>0)
				{
					columnTable.clear();
					columnTable.put("rptid",id);
					columnTable.put("rptrowid",new Integer(rptrowid));
					columnTable.put("rptcolid",new Integer(rptcolid));
					for(int i=0;i<columns.size();i++)
					{
						if(columntext[i]!=null)
						{
							String colname=columns.elementAt(i).toString();
							columnTable.put(colname,columntext[i]);
						}
					}
					// Writes every column with non-null text for this cell, including unchanged
					// ones.
					ur.updateRecord(columnTable);
				}
				nCount+=nSum;
			}
			//显示完成统计
			if(nCount>=0)
				Message.showInformationDialog("提示","替换了"+nCount+"个单词");
		}
		catch(Exception e)
		{
			// Errors are printed; the finally block still closes the updater, result set and
			// statement.
			e.printStackTrace(Message.out);
		}
		finally
		{
			if(columnTable!=null)
				columnTable.clear();
			if(ur!=null)
				ur.close();
			if(rs!=null)try{rs.close();}catch(Exception e){}
			if(st!=null)try{st.close();}catch(Exception e){}
		}
		return nCount;
	}
	/**
	 * Opens a cross grid for one rptcell column of idReport: rows from rptrow, one column "*{id}"
	 * per rptcol, and cell values read and written through a CrossTableCellDataAccess keyed by
	 * rptid, rptrowid and rptcolid. A negative attrIndex edits a formula column as text with
	 * formula help; otherwise an attribute bit is edited in narrow type 11 columns.
	 */
	final static void defineReportCell(String columnName,int attrIndex,String captionTitle)
	throws com.borland.dx.dataset.DataSetException,java.sql.SQLException
	{
		final String curColumnName=columnName;

		ErpdataDataWindow dw=new ErpdataDataWindow();
		String sql="select * from rptcell where rptid='"+sqlLiteral(idReport)+"'";
		QueryDataSet ds=dw.openQueryDataSet(sql,false);
		// Type 16 is used when the column type cannot be read.
		int columnType=16;
		if( attrIndex<0 )
		{
			try{ 
				Column column=ds.getColumn(columnName);
				columnType=column.getDataType();
			}catch(Exception e){
			}
		}
		GridTable gridtable=new ErpReportAppCellDefineTable(curColumnName);
		gridtable.setSourceDataSet(ds,true);
		gridtable.setDatasetTablename("rptrow");
		gridtable.setDatasetQuery("select * from rptrow where rptid='"+sqlLiteral(idReport)+"'");
		//将所有报表的列都加上
		Object [][]lines=JDBC.sqlSelect3((Connection)null,"select rptcolid,coltext from rptcol where rptid='"+sqlLiteral(idReport)+"'");
		// Two fixed label columns come before one column per report column.
		String []columnNames=new String[2+lines.length];
		columnNames[0]="rptrowid";
		columnNames[1]="rowtext";
		String []captions=new String[2+lines.length];
		FormulaEdit formulaEdit=null;
		for(int i=0;i<lines.length;i++)
		{
			// Captions put the spreadsheet letter before the column text and after any '|' header
			// prefix. Example: column 3 with text "Total|Sum" gives "Total|C:Sum"; text "Amount"
			// gives "C:Amount".
			columnNames[2+i]="*{"+lines[i][0]+'}';
			captions[2+i]=rptColAsText(((Number)lines[i][0]).intValue());
			if(lines[i][1]!=null)
			{
				String coltext=lines[i][1].toString();
				int posr=coltext.lastIndexOf('|');
				if(posr>=0)
					captions[2+i]=coltext.substring(0,posr+1)+captions[2+i]+':'+coltext.substring(posr+1);
				else
					captions[2+i]+=':'+coltext;
			}
		}
		gridtable.addColumns(columnNames,captions);
		gridtable.setLeftFixedColumns(2);
		//指定cross 数据列
		Object []keyValues={new Variant(),"rptrowid",new Integer(0)};
		((Variant)keyValues[0]).setString(idReport);
		// Key values follow the key field order rptid, rptrowid, rptcolid; the Variant fixes rptid
		// to idReport.
		CrossTableCellDataAccess cta=new CrossTableCellDataAccess(ds,
			new String[]{"rptid","rptrowid","rptcolid"},
			keyValues,
			columnName,attrIndex);
			
		TableColumn []crossColumns=gridtable.getTableColumns();
		crossColumns[0].width=40;
		//不可编辑
		crossColumns[0].setOptions(256,true);
		crossColumns[1].setOptions(256,true);
		for(int i=2;i<crossColumns.length;i++)
		{
			crossColumns[i].width=attrIndex<0?100:64;
			crossColumns[i].setDataType(attrIndex<0?columnType:11);
			crossColumns[i].setTableCellDataAccess(cta);
			//只对公式定义，加公式辅助输入
			if( attrIndex<0 )
			{
				// One formula editor is shared by all columns; its word lists come from resource
				// keys "1" and "2" of FormulaWords.txt as comma lists, and a load failure leaves
				// them empty.
				if(formulaEdit==null)
				{
					Properties props=new Properties();
					try
					{
						InputStream in=MainApp.class.getResourceAsStream("FormulaWords.txt");
						Utilities.loadProperties(props,in);
					}
					catch (Exception e)
					{
						if(MainApp.isDebug)
							e.printStackTrace(Message.out);
					}
					formulaEdit=new FormulaEdit("公式",(String[])null,
						Utilities.splitString((String) (props.get("1")), ','),
						Utilities.splitString((String) (props.get("2")), ',')
					);
				}
				crossColumns[i].setAidInputer(formulaEdit);
			}
		}
		
		// Cells are saved per row as the cursor leaves them.
		gridtable.setRwFlags(60, true);
		
		gridtable.openQueryDataSet(dw);
		gridtable.setSaveChangesOnPerRow(true);
		dw.createSqlInternalFrame(captionTitle, gridtable);

	}
	/**
	 * Edits formula slot formulaIndex of the report picked in the dialog; the title joins the
	 * slot's name and nameReport, and defineReportCell reads idReport.
	 */
	public final static void defineReportFomula()
	throws com.borland.dx.dataset.DataSetException,java.sql.SQLException
	{
		if(!ErprDialogPanel.askFormula())
			return ;
		defineReportCell("formula"+formulaIndex,-1,ErprDialogPanel.formulaNameText[formulaIndex]
				+":"+nameReport
				);
	}
	/**
	 * Same flow for the cell attribute chosen in askCellAttr.
	 */
	public final static void defineReportCellAttr()
	throws com.borland.dx.dataset.DataSetException,java.sql.SQLException
	{
		if(!ErprDialogPanel.askCellAttr())
			return ;
		defineReportCell("attr",cellAttrIndex,ErprDialogPanel.cellAttrNameText[cellAttrIndex]
				+":"+nameReport
				);
	}	
	/**
	 * 取得指定公司已结账的最大年月(year*16+month)
	 * @param corp 公司代码，可用逗号分隔多个
	 */
	public static int getMaxSettledYearMonth(String corp) 
	{
		// Stays 0 when nothing settled is found or an error occurs.
		int value=0;
		try
		{
			//取出corp的所有bcode
			String sql="select bcode from rptcorp where "+Utilities.filterFormat("OR","corp='%0'",null,sqlLiteral(corp));
			// Gets the bcode of every listed unit.
			Object []bcodes=JDBC.sqlSelect2(sql);
			boolean hasNull=false;
			if(bcodes!=null&&bcodes.length>0)
			{
				// Database type 4 joins strings with "||", the others with "+".
				String connCh=(JDBC.currentDatabaseType!=4)?"+":"||";
				String wherestr=null;
				String bcode=null;
				// Builds "'B' like bcode||'%'" per unit, true when a stored bcode is a prefix of
				// the unit's bcode. Example: unit bcode "0102" matches monthlogb rows with bcode
				// "01" or "0102".
				for(int i=0;i<bcodes.length;i++)
				{
					bcode=(String)bcodes[i];
					if(bcode==null||bcode.trim().length()==0)
					{
						hasNull=true;
						continue;
					}
					//取sql:select max(year*16+month) from monthlogb where bcode like
					String instr="'"+sqlLiteral(bcode)+"' like bcode"+connCh+"'%'";
					if(wherestr==null)
						wherestr=instr;
					else
						wherestr+=" or "+instr;
				}
				if(wherestr!=null)
				{
					// Rows with an empty bcode count for every unit.
					sql="select max(year*16+month) from monthlogb where settle is not null and ("
					+"("+wherestr+")"
					+" or (bcode is null or bcode<=' ')"
					+")";
					value=JDBC.sqlSelectInt(sql);
				}
			}
			else
				hasNull=true;
			// A unit without bcode, or no units found, also takes monthlog and the unassigned
			// monthlogb rows, keeping the larger value. Results are year*16+month, e.g. month 5 of
			// year Y gives Y*16+5, decoded with >>4 and &0xf.
			if(hasNull)
			{//取monthlog中最大值
				sql="select max(year*16+month) from monthlog where settle is not null";
				int schoice=JDBC.sqlSelectInt(sql);
				if(schoice>value)
					value=schoice;
				//仍需要取monthlogb中未指定到具体店铺的数据
				sql="select max(year*16+month) from monthlogb where settle is not null and (bcode is null or bcode<=' ')";
				schoice=JDBC.sqlSelectInt(sql);
				if(schoice>value)
					value=schoice;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}

	
	/** Tac.RptData <-> 报表类型
	 */
	public static final String[] TitleTypeRptData = {"元表","万元表","千元表"};
  /**
   * Name belonging to idCorp, used as a default in titles and prints.
   */
  public static String nameCorp;
  /**
   * Chooses the generation path in generateReport: 0 formula0, 1 open the form, 2 read files, 3
   * formula3, 4 combined steps, 5 recalculation, 6 formula6.
   */
  public static int reportCreateMode;
  /**
   * Bit 1 is passed on in modes 0 and 6; bit 2 skips the formula4 and formula5 steps in mode 4.
   */
  public static int reportCreateFlags;

	/**
	 * 准备上报的报表列表
	 */
	public static String listReportId;

	/**
	 * 上报单位列表
	 */
	public static String listCorpId;


  /* =======================================================================
     public static final void generateReport()
     ======================================================================= */
  public static final void generateReport() throws SQLException, IOException, DataSetException
  {
  int option;
  int dateValue[];
  int year, month, day, settleym;

    // The dialog result decides the date, lists, data type and mode read below.
    if (!ErprDialogPanel.askForGenerateReport())
      return;

    dateValue = DialogPanel.dateValue;
    // Day is 0 for monthly reports.
    year = dateValue[0]; month = dateValue[1]; day = isDayReport ? dateValue[2] : 0;

    option = MainApp.getAppIntOption(125, 10);
    // Bit 0x10 of option (125,10) forbids generating months before the last settled one.
    if ((option & 0x10) != 0)
    {
      settleym = getMaxSettledYearMonth(listCorpId);
      if (settleym > 0)
      {
        // Compares packed year*16+month. Example: last settled Y*16+5, request month 4 of Y gives
        // Y*16+4 < Y*16+5, refused; month 5 is allowed.
        if (year*16+month < settleym)
        {
          Message.showInformationDialog("生成报表",
              ((settleym>>4)+"年"+(settleym & 0xf)+"月已结过帐\n不能生成"
               +year+"年"+month+"月的报表"));

          return;
        }
      }
    }

    // Mode 0 generates formula0 with flag bit 1 from reportCreateFlags.
    if (reportCreateMode == 0)
      ErpReportGenerate.genReportData("formula0", null, (reportCreateFlags&1),
                    15,
                    rptDataType, year, month, day, listReportId, listCorpId);

    if (reportCreateMode == 1)
    {
      // Opens the editable form only for one unit and one report; with lists, mode 1 does nothing.
      if (listCorpId.indexOf((int)',') < 0 && listReportId.indexOf((int)',') < 0)
      {
        viewReportData(false, dateValue[0], dateValue[1], isDayReport ? dateValue[2] : 0,
                  listCorpId, listReportId, rptDataType, null, null);
      }

      return;
    }

    if (reportCreateMode == 2)
    {
      JFileChooser fileChooser = new JFileChooser(Utilities.getUserDir());
      fileChooser.setMultiSelectionEnabled(true);
      // Mode 2 reads report files, filtered by the chosen units and reports.
      option = fileChooser.showOpenDialog(MainApp.getMainAppFrame());

      // Only an explicit cancel stops here.
      if (option == JFileChooser.CANCEL_OPTION)
        return;

      // Some choosers fill only getSelectedFile, so a single file is used when the multi-selection
      // is empty.
      File[] files = fileChooser.getSelectedFiles();
      if (files == null || files.length == 0)
      {
        File f;
        f = fileChooser.getSelectedFile();
        if (f != null)
        {
          files = new File[] {f};
        }
      }

      for (int fidx = 0; fidx < files.length; fidx++)
      {
        File file = files[fidx];
        System.out.println("file="+file);
        if (file.exists())
        {
          Message.out.println("报盘数据读入:"+file);

          FileInputStream ins = new FileInputStream(file);
          try
          {
            // The chosen date and data type must match the file header, or readReportFrom shows a
            // message and skips that file.
            readReportFrom(ins, year, month, day, rptDataType, listCorpId, listReportId);
          }
          finally
          {
            ins.close();
          }
        }
        else
        {
          Message.showInformationDialog("报盘数据读入", "文件"+file.getName()+"不存在");
        }
      }

      Message.showInformationDialog("报盘数据读入", "报盘数据读入完毕");

      return;
    }

    if (reportCreateMode == 3)
    {
      // Mode 3 generates formula3 with formula0 as the second formula.
      ErpReportGenerate.genReportData("formula3", "formula0", 0, 95,
                    rptDataType, year, month, day, listReportId, listCorpId);
      return;
    }

    if (reportCreateMode == 4)
    {
      // Mode 4 runs a first pass with no formulas, then formula4 and formula5 unless flag bit 2 is
      // set, then formula1; this order must be kept.
      ErpReportGenerate.genReportData(null, null, 16, 32,
                    rptDataType, year, month, day, listReportId, listCorpId);

      if ((reportCreateFlags&2) == 0)
      {
        ErpReportGenerate.genReportData("formula4", null, 272, 1,
                      rptDataType, year, month, day, listReportId, listCorpId);

        ErpReportGenerate.genReportData("formula5", null, 528, 1,
                      rptDataType, year, month, day, listReportId, listCorpId);
      }

      ErpReportGenerate.genReportData("formula1", "formula0", 0, 15,
                    rptDataType, year, month, day, listReportId, listCorpId);

      return;
    }

    if (reportCreateMode == 5)
    {
      // Mode 5 is the same recalculation the form offers, with create flags 0.
      recalcReportData(0, year, month, day, listReportId, listCorpId, rptDataType);
      return;
    }

    if (reportCreateMode == 6)
    {
      String idArray[], corpArray[];
      idArray = Utilities.splitString(listReportId, ',');
      corpArray = Utilities.splitString(listCorpId, ',');
      // Mode 6 passes the lists as arrays and adds 4096 to flag bit 1.
      ErpReportGenerate.genReportData("formula6", null, 4096+(reportCreateFlags&1),
            31,
            rptDataType,
            year, month, day, idArray, corpArray);

      return;
    }
  }


  /**
   * Runs formula2 with formula0 as the second formula; ReportDataTable passes create flags 2,
   * generateReport mode 5 passes 0.
   */
  public static void recalcReportData(int createFlags, int year, int month, int day, String reportId, String corpId, int rptDataType)
                               throws SQLException, IOException
  {
    ErpReportGenerate.genReportData("formula2", "formula0", createFlags,
                  15,
                  rptDataType, year, month, day, reportId, corpId);
  }


  /**
   * Returns a comma list of direct sub-units: codes starting with corp whose levl is exactly
   * corp's levl + 1 and, when parentSub is nonzero, whose parentsub equals it. A non-numeric levl
   * on corp returns its totalcorp text instead. Rows are ordered by code, so corp itself comes
   * before its children. Example: 01(levl 1), 0101(2), 010101(3), 0102(2) give "0101,0102".
   */
  public static String loadSubCorps(String corp, Object tbCorpData[][], int parentSub) throws SQLException
  {
  String sql, rlt, mCorp;
  int levl, i;

    if (tbCorpData == null)
    {
      sql = "select corp,levl,totalcorp,parentsub from rptcorp where corp like '"+corp+"%' order by corp";
      tbCorpData = JDBC.sqlSelect3(sql);
    }
    levl = -1; rlt = null;
    // Passing tbCorpData avoids the query; the rows must then have the same four columns.
    for (i = 0; i < tbCorpData.length; i++)
    {
      mCorp = (String)tbCorpData[i][0];
      if (Utilities.like(mCorp, corp+'*'))
      {
        if (mCorp.equals(corp))
        {
          if (tbCorpData[i][1] instanceof Number)
            levl = ((Number)tbCorpData[i][1]).intValue();
          else
            return (tbCorpData[i][2] instanceof String) ? (String)tbCorpData[i][2] : null;
        }
        else
        {
          // levl >= 0 only after corp's own row was found.
          if (levl >= 0 && tbCorpData[i][1] instanceof Number && ((Number)tbCorpData[i][1]).intValue() == levl+1
              && (parentSub == 0 || parentSub == ((tbCorpData[i][3] instanceof Number) ? ((Number)tbCorpData[i][3]).intValue() : 0)))
          {
            if (rlt == null)
              rlt = mCorp;
            else
              rlt += ","+mCorp;
          }
        }
      }
    }

    return rlt;
  }


  /**
   * Gathers account code filters stored as "code=..." text in this cell over the dates and units,
   * merges them per letter a..z into codeList, and opens the general ledger for letter "a" from
   * the month after the year's earliest settled month up to the end month. A single unit with its
   * own workspace uses that workspace's connection.
   */
  public static void viewGenLedger(int dateValues[], String rptid, String corp, int rowid, int colid)
                                   throws SQLException
  {
  String filter, sql, data, codeList[];
  Vector vec;
  Object rows[][];
  Connection cn;
  char ch;
  int month;

    // Equal dates give an exact match, otherwise a packed range; see rptDateFilter.
    filter = rptDateFilter(dateValues[0], dateValues[1], dateValues[2], dateValues[3], dateValues[4], dateValues[5]);
    sql = "select data from rpttextdata where "+filter+" and "+rptCorpFilter(corp, null)+" and rptid='"+
          rptid+"' and rptrowid="+rowid+" and rptcolid="+colid;

    if (MainApp.isDebug)
      Message.out.println(sql);

    rows = JDBC.sqlSelect3(sql);
    codeList = new String[26];
    vec = new Vector();

    for (int i = 0; i < rows.length; i++)
    {
      data = (String)rows[i][0];
      // Only texts starting "code=" carry filters; the prefix is cut before parsing.
      if (data != null && data.startsWith("code="))
      {
        data = data.substring(5);
        Tac.parseBalanceCodeFilter(data, vec, 0);
        // An empty parse ends the whole lookup.
        if (vec.size() == 0)
          return;

        for (int j = 0; j < vec.size(); j++)
        {
          data = (String)vec.elementAt(j);
          if (data.length() < 2)
            continue;
          // Entries must begin with a lowercase letter, which picks the list slot, and have at
          // least one more character.
          ch = data.charAt(0);
          if (ch < 'a' || ch > 'z')
            continue;
          data = data.substring(1);
          if (codeList[ch-'a'] == null)
          {
            codeList[ch-'a'] = data;
          }
          else
          {
          String strArr[];
            strArr = Utilities.splitString(data, ',');
            if (strArr != null)
            {
              for (int k = 0; k < strArr.length; k++)
              {
                // Wrapping both sides in commas matches whole codes. Example: list "1001,1002" and
                // new "1002,1003" add only 1003, giving "1001,1002,1003".
                if ((","+codeList[ch-'a']+",").indexOf(","+strArr[k]+",") < 0)
                  codeList[ch-'a'] += ','+strArr[k];
              }
            }
          }
        }
      }
    }

    if (MainApp.isDebug)
      Message.out.println("a="+codeList[0]);

    try
    {
      cn = null;

      // Only a single unit can use its own workspace; lists use the default connection.
      if (corp.indexOf((int)',') < 0)
      {
      String acctws;
        try
        {
          acctws = JDBC.sqlSelectString("select acctws from rptcorp where corp='"+corp+"'");
          if (acctws != null && acctws.trim().length() > 0)  //the corp has its own workspace
            cn = ErpdataConfig.getJdbcConnectionOfWorkSpace(acctws);
        }
        catch (Exception ex)
        {
        }
      }

      // Earliest month of the start year with a settle mark.
      month = JDBC.sqlSelectInt(cn, "select min(month) from monthlogb where year="+dateValues[0]+" and settle is not null");
      if (MainApp.isDebug)
        Message.out.println("minSettledMonth="+month);

      // Returns when all 26 letter slots are empty.
      for (int k = 0; k < codeList.length; k++)
      {
        if (codeList[k] != null && codeList[k].length() > 0)
          break;

        if (k == codeList.length-1)  //no code in codeList
          return;
      }

      if (MainApp.isDebug)
      {
        Message.out.println("talbevex.finance.erpa.ErpGeneralLdgTable.queryGeneralLdg:");
        Message.out.println("   year="+dateValues[0]);
        Message.out.println("   month1="+(month+1));
        Message.out.println("   month2="+dateValues[1]);
        Message.out.print("   codeList=");
        for (int k = 0; k < codeList.length; k++)
        {
          Message.out.print(codeList[k]+";");
        }
        Message.out.println();
      }

      // The range starts after the settled month and ends at the requested end month.
      ErpGeneralLdgTable.queryGeneralLdg(cn, dateValues[0], month+1, dateValues[1],
                                         "a", codeList,
                                         1, 8);
    }
    catch (Exception ex)
    {
      Message.printException(ex, true);
    }
  }

  /* =======================================================================
     public static final void viewReportText(...)
     ======================================================================= */
  public static final void viewReportText(boolean printMode, int year, int month, int day, String corp)
                          throws SQLException, DataSetException
  {
  String s;

    // The dialog may change idCorp and idReport, which are used below instead of the argument.
    if (!ErprDialogPanel.askRptAndCorp(corp))
      return;

    // Title template: the unit code, then %0 report name and %1 unit name, filled by viewReport.
    s = corp+":%0-%1";
    viewReport(printMode, year, month, day, idCorp, idReport, 0, /*corpName*/null, null, true, s);
  }

  /**
   * Turns a 1-based column id into spreadsheet letters: 1 to A, 26 to Z, 27 to AA, 52 to AZ, 53 to
   * BA. The recursive call builds the leading letters, the last expression adds the final one.
   */
  private static String rptColAsText(int col)
  {
    if (col <= 26)
      return ""+(char)(col-1+'A');

    return (rptColAsText((col-27)/26+1))+(char)((col-1)%26+'A');
  }

  public static final void viewReportData(int year, int month, int day, String corp, String rptid, int rptDataType)
                                          throws SQLException, DataSetException
  {
    // Editable form; printMode false means not read-only.
    viewReportData(false, year, month, day, corp, rptid, rptDataType, null, null);
  }

  public static final void viewReportData(boolean printMode, int year, int month, int day, String pidCorp, String pidRpt, int dataType,
                                          String pcorpName, String prptName)
                                          throws SQLException, DataSetException
  {
    viewReport(printMode, year, month, day, pidCorp, pidRpt, dataType, pcorpName, prptName, false, null);
  }

  /**
   * Builds the report form: rows from rptrow, one "*{id}" column per rptcol, cell values from the
   * numeric table and, for columns with attribute bit 1, from the text table. A missing year or
   * month is asked for first, then the frame opens with a title of report, type, unit and date.
   */
  private static final void viewReport(boolean printMode, int year, int month, int day, String pidCorp, String pidRpt, int dataType,
                                       String pcorpName, String prptName, boolean isTextData, String textTitle)
                                       throws SQLException, DataSetException
  {
  String sql, s;
  String rptName;
  String corpName;
  String rptDataName[];
  int[] dateValues;
  int rptType;
  ErpdataDataWindow dataWindow;
  ReportDataTable table;

    dataWindow = new ErpdataDataWindow();

    // Missing names are looked up so titles can be built.
    if (prptName == null)
      rptName = prptName = findReportName(pidRpt);
    else
      rptName = prptName;

    if (pcorpName == null && pidCorp != null)
      corpName = pcorpName = findCorpName(pidCorp);
    else
      corpName = pcorpName;

    // With no usable date, rpttype bit 1 marks a daily report. Without a unit, a date-and-unit
    // dialog supplies idCorp and nameCorp; with one, only year and month are asked and the day is
    // kept.
    if (year <= 0 || month <= 0)
    {
      rptType = findReportType(pidRpt);
      if (pidCorp == null)
      {
        if (!ErprDialogPanel.askForDateAndCorp("报表查询:"+rptName, ((rptType&1) != 0) ? 7 : 3))
          return;
        year = DialogPanel.dateValue[0];
        month = DialogPanel.dateValue[1];
        if ((rptType & 1) != 0)
          day = DialogPanel.dateValue[2];
        pidCorp = idCorp;
        corpName = pcorpName = nameCorp;
      }
      else
      {
                                    dateValues = DialogPanel.showYearMonthDialog("报表查询:"+rptName+"-"+pcorpName);
        if (dateValues == null) return;
        year = dateValues[0];
        month = dateValues[1];
      }
    }

    // Text mode reads every column from the text tables.
    rptDataName = (isTextData) ? Tac.RptTextDataName : Tac.RptDataName;
    sql = "select * from "+rptDataName[dataType]+" where year="+year+" and month="+month+" and day="+day+
          " and corp='"+pidCorp+"' and rptid='"+pidRpt+"'";

    if (MainApp.isDebug)
      Message.out.println(sql);

    DataWindow.OpenQueryDataSetDescriptor ds = new DataWindow.OpenQueryDataSetDescriptor(sql);
    // Loaded synchronously so the cross access and sort below see the rows.
    ds.asynchronousExecution = false;
    ds.tableName = rptDataName[dataType];
    QueryDataSet dataRows = dataWindow.openQueryDataSet(ds);
    dataRows.setSort(dataWindow.getTableSortDescriptor(rptDataName[dataType]));

    QueryDataSet dataRows2 = null;

    table = new ReportDataTable(printMode, year, month, day, pidCorp, pidRpt, dataType);
    table.setSourceDataSet(dataRows, true);
    // Read-only forms get rw flags 31, editable ones 60.
    table.setRwFlags((printMode) ? 31 : 60, true);

    table.setDatasetTablename("rptrow");
    table.setDatasetQuery("select * from rptrow where rptid='"+pidRpt+"'");

    Object[][] colData = JDBC.sqlSelect3((Connection)null, "select rptcolid,coltext,attr from rptcol where rptid='"+pidRpt+"'");
    String[] columnNames = new String[2+colData.length];
    columnNames[0] = "rptrowid"; columnNames[1] = "rowtext";
    String[] columnTitles = new String[2+colData.length];
    boolean hasTextData = false;

    for (int i = 0; i < colData.length; i++)
    {
      // Column names "*{id}" are what getRptcolid parses back.
      columnNames[2+i] = "*{"+colData[i][0]+'}';
      columnTitles[2+i] = rptColAsText(((Number)colData[i][0]).intValue());
      if (colData[i][1] != null)
      {
        sql = colData[i][1].toString();
        int idx = sql.lastIndexOf('|');
        if (idx >= 0)
          columnTitles[2+i] = sql.substring(0, idx+1) + columnTitles[2+i] + ':' + sql.substring(idx+1);
        else
          columnTitles[2+i] += ':' + sql;
      }
      // Attribute bit 1 marks a text column.
      if ((colData[i][2] instanceof Number) && (((Number)colData[i][2]).intValue() & 1) != 0)
      {
        hasTextData = true;
      }
    }

    table.addColumns(columnNames, columnTitles);
    table.setLeftFixedColumns(2);

    // Numeric forms with text columns also load the text table for those columns.
    if (!isTextData && hasTextData)
    {
      rptDataName = Tac.RptTextDataName;
      sql = "select * from "+rptDataName[dataType]+" where year="+year+" and month="+month+" and day="+day+
            " and corp='"+pidCorp+"' and rptid='"+pidRpt+"'";
      ds = new DataWindow.OpenQueryDataSetDescriptor(sql);
      ds.asynchronousExecution = false;
      ds.tableName = rptDataName[dataType];
      dataRows2 = dataWindow.openQueryDataSet(ds);
      dataRows2.setSort(dataWindow.getTableSortDescriptor(rptDataName[dataType]));

      table.setSourceDataSet2(new DataSet[] {dataRows2});
    }

    // Fixed key values for year, month, day, corp and rptid, converted to each column's type so
    // the key compare matches.
    Object[] queryCondition = new Object[] {new Variant(), new Variant(), new Variant(), new Variant(), new Variant(), "rptrowid", new Integer(0)};

    Column column = dataRows.getColumn("year");
    Utilities.setIntToVariant(year, (Variant)queryCondition[0], column.getDataType());
    column = dataRows.getColumn("month");
    Utilities.setIntToVariant(month, (Variant)queryCondition[1], column.getDataType());
    column = dataRows.getColumn("day");
    Utilities.setIntToVariant(day, (Variant)queryCondition[2], column.getDataType());
    ((Variant)queryCondition[3]).setString(pidCorp);
    ((Variant)queryCondition[4]).setString(pidRpt);

    CrossTableCellDataAccess cellData = new CrossTableCellDataAccess(dataRows,
                                                                     new String[] {"year", "month", "day", "corp", "rptid", "rptrowid", "rptcolid"},
                                                                     queryCondition, "data");
    CrossTableCellDataAccess cellData2 = (dataRows2 != null) ? new CrossTableCellDataAccess(dataRows2,
                                                               new String[] {"year", "month", "day", "corp", "rptid", "rptrowid", "rptcolid"},
                                                               queryCondition, "data") : null;

    TableColumn tableColumns[] = table.getTableColumns();
    tableColumns[0].width = 40;
    tableColumns[0].setOptions(256, true);
    tableColumns[1].setOptions(256, true);
    // Bit 0x20 of option (125,10) sets extOptions bit 0x20 on every value column.
    boolean viewAllZero = (MainApp.getAppIntOption(125, 10)&0x20) != 0;
    for (int i = 2; i < tableColumns.length; i++)
    {
    boolean isMoneyCol;

      // Numeric columns use type 10 and the numeric access; text columns use type 16 and the
      // second access when it exists.
      isMoneyCol = !(colData[i-2][2] instanceof Number) || (((Number)colData[i-2][2]).intValue() & 1) == 0;
      isMoneyCol &= !isTextData;
      tableColumns[i].setDataType(isMoneyCol ? 10 : 16);
      tableColumns[i].setTableCellDataAccess((cellData2 != null && !isMoneyCol) ? cellData2 : cellData);
      if (viewAllZero)
        tableColumns[i].extOptions |= 0x20;
    }

    // Title such as "name(元表)-unit:Y-M", with "-D" for daily data; textTitle replaces the part
    // before the date.
    s = rptName+'('+ErpReportApp.TitleTypeRptData[dataType]+")-"+corpName;
    if (textTitle != null)
      s = Utilities.format(textTitle, new Object[] {rptName, corpName, ErpReportApp.TitleTypeRptData[dataType]});
    if (year > 0)
      s = s + ":" + year + '-' + month;
    if (day > 0)
      s += "-"+day;

    table.openQueryDataSet(dataWindow);
    table.setSaveChangesOnPerRow(true);

    dataWindow.createSqlInternalFrame(s, table);
  }

  /* =======================================================================
     static final String rptDateFilter(int year1, int month1, int day1, int year2, int month2, int day2)
     ======================================================================= */
  static final String rptDateFilter(int year1, int month1, int day1, int year2, int month2, int day2)
  {
    // Equal dates use plain equality; otherwise the date is packed as year*512 + month*32 + day,
    // which keeps order for months up to 12 and days up to 31. Example: months 1 to 3 with day 0
    // give between Y*512+32 and Y*512+96, which also takes month 2 day 10 (74).
    if (year1 == year2 && month1 == month2 && day1 == day2)
    {
      return "year="+year1+" and month="+month1+" and day="+day1;
    }
    else
    {
      return "year*16*32+month*32+day between "+(year1*16*32+month1*32+day1)
             +" and "+(year2*16*32+month2*32+day2);
    }
  }

  /* =======================================================================
     static final String dateString(int year, int month, int day)
     ======================================================================= */
  static final String dateString(int year, int month, int day)
  {
    // Day 0 is left out, giving "Y-M" for monthly data.
    if (day != 0)
      return year+"-"+month+"-"+day;
    else
      return year+"-"+month;
  }

  /* =======================================================================
     static final String rptCorpFilter(String corp, String tableName)
     ======================================================================= */
  static final String rptCorpFilter(String corp, String tableName)
  {
    // An optional table prefix lets the filter work in joins; terms are built by
    // Utilities.filterFormat from the comma list.
    if (tableName == null)
      tableName = "";
    else
      tableName = tableName+'.';

    return Utilities.filterFormat("or", tableName+"corp='%0'", null, corp, true);
  }

  /* =======================================================================
     static final String rptRptidFilter(String rptid[], String tableName)
     ======================================================================= */
  static final String rptRptidFilter(String rptid[], String tableName)
  {
    // Same as rptCorpFilter, for report ids.
    if (tableName == null)
      tableName = "";
    else
      tableName = tableName+'.';

    return Utilities.filterFormat("or", tableName+"rptid='%0'", null, rptid, true);
  }

  /* =======================================================================
     static final String rptRptidFilter(String rptid, String tableName)
     ======================================================================= */
  static final String rptRptidFilter(String rptid, String tableName)
  {
    if (tableName == null)
      tableName = "";
    else
      tableName = tableName+'.';

    return Utilities.filterFormat("or", tableName+"rptid='%0'", null, rptid, true);
  }

    /**
     * Format name given to Print.loadFromDef in queryReportAsPrint and printReportTotalData.
     */
    static String printFormatName; // Print定制数据之一

    /**
     * Array form of the unit filter; an empty array gives null.
     */
    static final String rptCorpFilter(String[] corpIdList, String tableNamePrefix) {
        if (corpIdList == null || corpIdList.length == 0)
            return null;
        if (tableNamePrefix == null)
            tableNamePrefix = "";
        else
            tableNamePrefix += '.';
        return Utilities.filterFormat("or", tableNamePrefix + "corp='%0'", null, corpIdList, true);
    }

    private static String sqlQuoted(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * More than one id goes through filterFormat with an equality and a between template; none
     * gives field=0; one gives field=id, e.g. {7} with rptrowid gives "rptrowid=7".
     */
    static final String intFieldFilter(int[] list, String fieldName) {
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

    /**
     * Sums values per row and column over a date range and a unit list into a read-only cross
     * grid. Grouping bit 1 marks a range and bit 2 a list; with either, SUM is used and rows are
     * grouped by rptrowid and rptcolid.
     */
    public static final void viewReportTotalData(int fromYear, int fromMonth, int fromDay, int toYear, int toMonth,
            int toDay,
            String listCorpId, String reportID, int rptDataType /* 0:元表 1:万元表 */,
            String reportName)
            throws SQLException, DataSetException {
        ErpdataDataWindow dataWindow = new ErpdataDataWindow();

        if (reportName == null)
            reportName = findReportName(reportID);

        boolean isFromToDate = fromYear != toYear || fromMonth != toMonth || fromDay != toDay;
        // indexOf > 0 means a comma after the first character.
        boolean isCorpList = listCorpId.indexOf(',') > 0; // corp 列表
        int grouping = (isFromToDate ? 0x01 : 0) |
                (isCorpList ? 0x02 : 0);

        String corpName = null;
        if (!isCorpList)
            corpName = findCorpName(listCorpId);

        final String rptDataName = Tac.RptDataName[rptDataType];

        // Without grouping, each row and column has one stored value, so no SUM is needed.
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
        dsTable.setSort(new SortDescriptor(new String[] { "rptrowid", "rptcolid" }));

        final int[] months = new int[] { fromYear, fromMonth, fromDay, toYear, toMonth, toDay };

        // Drill-down from this grid uses order {0,1,2,3}, three row dimensions and flags 6.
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

        // Key values follow rptrowid, rptcolid; the first names the row field used for lookup.
        Object[] kv_values = new Object[] { "rptrowid", new Integer(0) }; // rptrowid:=0

        CrossTableCellDataAccess ctcda = new CrossTableCellDataAccess(dsTable,
                new String[] { "rptrowid", "rptcolid" },
                kv_values,
                "data");

        TableColumn[] columns = grid.getTableColumns();

        columns[0].width = 40;
        columns[0].setOptions(256, true); // fixed rptrowid coulumn
        columns[1].setOptions(256, true); // fixed rowtext coulumn

        // All value columns are numeric (type 10).
        for (int i = 2; i < columns.length; i++) {
            columns[i].setDataType(10);
            columns[i].setTableCellDataAccess(ctcda);
        }

        String dateTitle = dateString(fromYear, fromMonth, fromDay);

        // The end date appears only for a real range.
        if ((grouping & 0x01) != 0)
            dateTitle += ":" + dateString(toYear, toMonth, toDay);

        final String title = reportName + '(' + TitleTypeRptData[rptDataType] +
                ')' + (corpName != null ? ("-" + corpName) : "") + ':' + dateTitle;

        grid.openQueryDataSet(dataWindow);
        dataWindow.createSqlInternalFrame(title, grid);

        // Print format name "TL" plus the report name.
        grid.setPrintFormatName(2, "TL" + reportName);
    }

    public final static void queryReportData() throws SQLException, DataSetException {
        queryReportData(null);
    }

    public final static void queryReportData(String filterReportId) throws SQLException, DataSetException {
        // The filter text limits the report choice to ids matching filterReportId.
        if (!ErprDialogPanel.askForQueryReport(false,
                Utilities.filterFormat("or", "rptid like '%0'", null, filterReportId, true)))
            return;

        int[] values = DialogPanel.dateValue;
        // Opens the form read-only.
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
        // Prints with the statics the dialog left behind.
        queryReportAsPrint();
    }

    public final static void printReport() throws PrintFormat.PrintFormatErrorException {
        if (!ErprDialogPanel.askForPrintReport())
            return;
        queryReportAsPrint();
    }

    /**
     * Builds a Print from the static report, unit, date and type; THEDAY is the day or, for
     * monthly reports, the month's length. It loads format (2, 3, printFormatName), returns
     * silently when not found, then prepares and previews.
     */
    private final static void queryReportAsPrint() throws PrintFormat.PrintFormatErrorException {
        final Print print = new Print();
        int[] values = DialogPanel.dateValue;

        print.setGroupStyle(false); // not group style

        print.setDefaultYearMonthDay(values[0], values[1], isDayReport ? values[2] : 0, true);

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

        // Drops the last character of the type title, e.g. "元表" gives "元".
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
        // values[0..2] are the start date, values[3..5] the end date.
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
        // Sets both date ranges and the unit list; unlike queryReportAsPrint, it sets no THECORPID
        // or THECORPNAME variables.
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
        // Only the date is asked; data type and all units and reports come from each file.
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
        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            // A missing file ends the whole import, unlike generateReport mode 2, which moves on.
            if (!file.exists()) {
                Message.showInformationDialog("报盘数据读入", "文件" + file.getName() + "不存在");
                return;
            }

            Message.out.println("报盘数据读入:" + file);
            FileInputStream inputstream = new FileInputStream(file);

            try {
                // Type -1 and null lists accept the file's type and every block in it.
                readReportFrom(inputstream, year, monthOfYear, dayOfMonth, -1, null, null); // -1 data in file type
            } finally {
                inputstream.close();
            }
        }
        Message.showInformationDialog("报盘数据读入", "报盘数据读入完毕");
    }

    /**
     * Reads sysoptions2 group 16; ord 1 to 8 land at index 0 to 7, blank values stay null, and
     * fewer than five rows gives null. By use: 0 SMTP host, 1 recipient, 2 POP3 host, 3 and 4 user
     * and password, 5 sender, 6 and 7 another account.
     */
    private static String[] getEmailParms() throws SQLException {
        String sql = "SELECT ord,vtext FROM sysoptions2 WHERE grp=16 ORDER BY ord";
        Object[][] rows = JDBC.sqlSelect3(sql);
        if (rows == null || rows.length < 5) {
            Message.out.println("E-Mail参数设置错误。检查表 sysoptions2");
            return null;
        }
        String[] parms = new String[8];
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][1] == null)
                continue;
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
     * Sender and receiver both build the attachment name here, so they match only when date and
     * type agree.
     */
    private final static String emailReportDataFileName(int year, int monthOfYear, int dayOfMonth, int rptDataType) {
        return "ReportData" + rptDataType + '_' + year + Utilities.intToStr2(monthOfYear, "_") +
                Utilities.intToStr2(dayOfMonth, "_");
    }

    /**
     * Accepts a MimeBodyPart or an array of parts, nested to any depth; a part is read only when
     * its file name equals the expected one, and each part's errors are shown without stopping the
     * rest.
     */
    public final static void readReportFromEMail(Object mimeBodyParts, int year, int monthOfYear, int dayOfMonth,
            int rptDataType) {
        if (mimeBodyParts instanceof MimeBodyPart) {
            MimeBodyPart bodyPart = (MimeBodyPart) mimeBodyParts;
            try {
                String filename = bodyPart.getFileName();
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
            for (int i = 0; i < ((Object[]) mimeBodyParts).length; i++) // recursive
                readReportFromEMail(((Object[]) mimeBodyParts)[i], year, monthOfYear, dayOfMonth, rptDataType);
            return;
        }
    }

    public final static void readReportFromEMail() throws SQLException {
        String[] emailParms = getEmailParms();

        // Reading needs the POP3 host, user and password at indexes 2 to 4.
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

            // Subjects are matched against both type prefixes for the chosen date.
            Object[] subjectContentPart = mail.pop3Receive(null,
                    new String[] { "报表上报数据(元表):" + strDate + "*",
                            "报表上报数据(万元表):" + strDate + "*" },
                    true);

            if (subjectContentPart == null) {
                Message.showInformationDialog("从E-Mail读入报表", "无上报数据.");
                return;
            }

            // Results come in groups of four: mail, subject, content and one more.
            for (int i = 0; i < subjectContentPart.length; i += 4 /* [i]=mail,[i+1]=subject [i+2]=content */) {
                String subject = (String) subjectContentPart[i + 1];
                if (subject == null)
                    continue;

                boolean isDateOK = true;
                int rptDataType = 0; // 0:元表 1:万元表
                // The position of ':' picks the type by the length of each prefix; other positions
                // mark the subject invalid.
                int seperIndex = subject.indexOf(':');
                if (seperIndex == "报表上报数据(元表)".length()) {
                    rptDataType = 0; // 0:元表 1:万元表
                } else if (seperIndex == "报表上报数据(万元表)".length()) {
                    rptDataType = 1; // 0:元表 1:万元表
                } else {
                    isDateOK = false;
                }

                try {
                    // Year is the four characters after ':', month the two at +6, day the two at
                    // +9; any difference or parse error skips the mail.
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

    /**
     * Deletes numeric and text values for the dialog's date, reports and units from the current
     * type's tables. Empty lists or no connection do nothing, and confirm asks first.
     */
    private static final void doDeleteReportData(boolean confirm) throws SQLException {
        int date[] = DialogPanel.dateValue;
        int year = date[0];
        int month = date[1];
        int day = !isDayReport ? 0 : date[2];
        if (listReportId == null || listReportId.length() == 0 || listCorpId == null || listCorpId.length() == 0) {
            return;
        }
        if (confirm && Message.showQuestionDialog("报表删除", "确认删除选择的报表数据") != 0) {
            return;
        }
        Connection connection = JDBC.getDefaultJdbcConnection();
        if (connection == null) {
            return;
        }
        Statement statement = connection.createStatement();
        String where = (new StringBuffer(" where year=")).append(year).append(" and month=").append(month).append(" and day=").append(day).append(" and ").append(Utilities.filterFormat(" or ", "rptid='%0'", null, listReportId, true)).append(" and ").append(Utilities.filterFormat(" or ", "corp='%0'", null, listCorpId, true)).toString();
        try {
            String sql = (new StringBuffer("delete from ")).append(Tac.RptDataName[rptDataType]).append(where).toString();
            Message.out.println(sql);
            statement.executeUpdate(sql);
            sql = (new StringBuffer("delete from ")).append(Tac.RptTextDataName[rptDataType]).append(where).toString();
            Message.out.println(sql);
            statement.executeUpdate(sql);
        } finally {
            try {
                statement.close();
            }
            catch (Exception exception) { }
        }
    }

    public static final void reportDelete() throws SQLException {
        if (!ErprDialogPanel.askMutiRptsMutiCorps("报表删除")) {
            return;
        } else {
            doDeleteReportData(true);
            return;
        }
    }

    public static final void reportVerify() throws IOException, SQLException {
        if (!ErprDialogPanel.askMutiRptsMutiCorps("报表校验")) {
            return;
        }
        int date[] = DialogPanel.dateValue;
        reportVerify(date[0], date[1], !isDayReport ? 0 : date[2], listReportId, listCorpId, rptDataType);
    }

    public static final void reportVerify(int year, int month, int day, String reportIds, String corpIds, int dataType) throws IOException, SQLException {
        // A positive result means some reports failed.
        if (ErpReportGenerate.verifyReportData(null, null, 22, 8, dataType, year, month, day, reportIds, corpIds) > 0) {
            Message.showInformationDialog("报表校验", "选择的报表不能通过正确性检验。");
        } else {
            Message.showInformationDialog("报表校验", "选择的报表通过正确性检验。");
        }
    }

    /**
     * Writes a 16-byte header (year little-endian at 6 and 7, month 8, day 9, type 10, id field
     * lengths 4 and 16 at 12 and 13), then for each report and unit a type 1 record with unit and
     * report codes zero-padded, type 0 numeric records and type 2 text records. Cancelling returns
     * after the current block, leaving a partial stream.
     */
    public static void writeReportTo(OutputStream outputstream, int year, int month, int day, int dataType, String corpIds, String reportIds) throws IOException, SQLException {
        // header: magic "SNRD", format version, year, month, day, data type, report id length, corp id length
        byte header[] = new byte[16];
        header[0] = 83;
        header[1] = 78;
        header[2] = 82;
        header[3] = 68;
        header[4] = 4;
        header[5] = 1;
        // Header bytes 4 and 5 give version (1 << 8) | 4 = 260 when read back, above 257, so
        // readers use the day byte.
        header[6] = (byte) year;
        header[7] = (byte) (year >> 8);
        header[8] = (byte) month;
        header[9] = (byte) day;
        header[10] = (byte) dataType;
        header[12] = 4;
        header[13] = 16;
        outputstream.write(header);
        String numericQuery = (new StringBuffer("select rptrowid,rptcolid,data from ")).append(Tac.RptDataName[dataType]).append(" where year=").append(year).append(" and month=").append(month).append(" and day=").append(day).append(" and rptid=? and corp=?").toString();
        String textQuery = (new StringBuffer("select rptrowid,rptcolid,data from ")).append(Tac.RptTextDataName[dataType]).append(" where year=").append(year).append(" and month=").append(month).append(" and day=").append(day).append(" and rptid=? and corp=?").toString();
        String reportIdList[] = Utilities.splitString(reportIds, ',');
        String corpIdList[] = Utilities.splitString(corpIds, ',');
        int progress = 0;
        Connection connection = JDBC.getDefaultJdbcConnection();
        PreparedStatement numericStatement = connection.prepareStatement(numericQuery);
        PreparedStatement textStatement = connection.prepareStatement(textQuery);
        ProgressBar progressbar = new ProgressBar("上报文件", reportIdList.length * corpIdList.length);
        try {
            for (int reportIndex = 0; reportIndex < reportIdList.length; reportIndex++)
                for (int corpIndex = 0; corpIndex < corpIdList.length; corpIndex++) {
                    // record 1: starts the block of one report and corp
                    outputstream.write(1);
                    outputstream.write(0);
                    String corp = corpIdList[corpIndex];
                    String reportId = reportIdList[reportIndex];
                    progressbar.setProgressText((new StringBuffer("报表:")).append(reportId).append(",单位:").append(corp).toString());
                    progress++;
                    progressbar.setProgressValue(progress);
                    // Unit and report codes are written as one byte per char, zero-padded to 16
                    // and 4.
                    for (int n = 0; n < 16; n++)
                        outputstream.write(n < corp.length() ? ((int) (corp.charAt(n))) : 0);

                    for (int n = 0; n < 4; n++)
                        outputstream.write(n < reportId.length() ? ((int) (reportId.charAt(n))) : 0);

                    ResultSet resultset = null;
                    try {
                        if (MainApp.isDebug)
                            Message.out.println((new StringBuffer(numericQuery)).append(" [rptid=").append(reportId).append(", corp=").append(corp).append("]").toString());
                        numericStatement.setString(1, reportId);
                        numericStatement.setString(2, corp);
                        resultset = numericStatement.executeQuery();
                        while (resultset.next()) {
                            int rowId = ((Number) resultset.getObject(1)).intValue();
                            int colId = ((Number) resultset.getObject(2)).intValue();
                            Object value = resultset.getObject(3);
                            long scaled;
                            // Values are stored times 10000. BigDecimal 12.34567 rounds half up to
                            // 12.3457 and gives 123457; double -1.5 gives -15000 and 0.00005 gives
                            // 1, rounding half away from zero.
                            if (value instanceof BigDecimal) {
                                BigDecimal bigdecimal = (BigDecimal) value;
                                if (bigdecimal.scale() > 4)
                                    bigdecimal = bigdecimal.setScale(4, BigDecimal.ROUND_HALF_UP);
                                scaled = bigdecimal.movePointRight(4).longValue();
                            } else if (value instanceof Number) {
                                double d = ((Number) value).doubleValue();
                                scaled = d >= 0.0D ? (long) (d * 10000D + 0.5D) : (long) (d * 10000D - 0.5D);
                            } else {
                                // Null and non-numeric values are skipped.
                                continue;
                            }
                            // record 0: numeric cell, value times 10000 as a little-endian long
                            outputstream.write(0);
                            // Column takes one byte and row two, little-endian.
                            outputstream.write(colId);
                            outputstream.write(rowId);
                            outputstream.write(rowId >> 8);
                            for (int n = 0; n < 8; n++)
                                outputstream.write((byte) (int) (scaled >> n * 8));

                        }

                        resultset.close();
                        resultset = null;
                        if (MainApp.isDebug)
                            Message.out.println((new StringBuffer(textQuery)).append(" [rptid=").append(reportId).append(", corp=").append(corp).append("]").toString());
                        textStatement.setString(1, reportId);
                        textStatement.setString(2, corp);
                        resultset = textStatement.executeQuery();
                        while (resultset.next()) {
                            int rowId = ((Number) resultset.getObject(1)).intValue();
                            int colId = ((Number) resultset.getObject(2)).intValue();
                            Object text = resultset.getObject(3);
                            if (text instanceof String) {
                                // Text uses the platform default character set and ends with a
                                // zero byte, which the reader stops on.
                                byte textBytes[] = ((String) text).getBytes();
                                // record 2: zero-terminated text cell
                                outputstream.write(2);
                                outputstream.write(colId);
                                outputstream.write(rowId);
                                outputstream.write(rowId >> 8);
                                outputstream.write(textBytes);
                                outputstream.write(0);
                            }
                        }

                    } finally {
                        try {
                            resultset.close();
                        }
                        catch (Exception exception) { }
                    }
                    // Asked once per report and unit pair.
                    if (progressbar.isProgressCenceled("终止生成上报文件?"))
                        return;
                }

        } finally {
            progressbar.dispose();
            try {
                numericStatement.close();
            }
            catch (Exception exception2) { }
            try {
                textStatement.close();
            }
            catch (Exception exception3) { }
        }
    }

    /**
     * Reads exactly length bytes and cuts the text at the first zero byte.
     */
    private static String readBytesAsString(InputStream inputstream, int length) throws IOException {
        byte bytes[] = new byte[length];
        for (int n = 0; n < length; n++)
            bytes[n] = (byte) inputstream.read();

        for (int n = 0; n < length; n++)
            if (bytes[n] == 0)
                return new String(bytes, 0, n);

        return new String(bytes, 0, length);
    }

    /**
     * Reads until a zero byte or the end of the stream.
     */
    private static String readBytesAsString(InputStream inputstream) throws IOException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        int b;
        do {
            if ((b = inputstream.read()) <= 0)
                break;
            bytearrayoutputstream.write(b);
        } while (true);
        return new String(bytearrayoutputstream.toByteArray());
    }

    /**
     * Checks the four identifying bytes and header, optionally maps source cells to target cells,
     * then reads records until end of stream. Type 1 picks the unit and report when the filters
     * allow; type 0 values are updated or inserted; type 2 texts are updated, or inserted when
     * nothing changed.
     */
    static void readReportFrom(InputStream inputstream, int year, int month, int day, int dataType, String corpIds, String reportIds) throws IOException, SQLException {
        byte header[] = new byte[16];
        inputstream.read(header);
        if (header[0] != 83 || header[1] != 78 || header[2] != 82 || header[3] != 68) {
            Message.showInformationDialog("读入上报数据", "上报数据格式错");
            return;
        }
        int version = (header[5] & 0xff) << 8 | header[4] & 0xff;
        int fileYear = (header[7] & 0xff) << 8 | header[6] & 0xff;
        byte fileMonth = header[8];
        byte fileDay = header[9];
        byte fileDataType = header[10];
        // older files have no day byte
        if (version <= 257) {
            fileDataType = fileDay;
            fileDay = 0;
        }
        // Negative arguments take the file's value; the date and type must then match the file.
        if (year < 0)
            year = fileYear;
        if (month < 0)
            month = fileMonth;
        if (day < 0)
            day = fileDay;
        if (dataType < 0)
            dataType = fileDataType;
        if (year != fileYear || month != fileMonth || day != fileDay || dataType != fileDataType) {
            Message.showInformationDialog("读入上报数据", "选择的上报文件不对：\n日期?,元表/万元表?");
            return;
        }
        if (dataType < 0 || dataType >= Tac.RptDataName.length || dataType >= Tac.RptTextDataName.length) {
            Message.showInformationDialog("读入上报数据", "上报数据格式错");
            return;
        }
        // maps "rptid-corp-source cell" to the target cell (col << 16 | row)
        Hashtable cellMap = null;
        // Text rows with year, month and day 0 hold cell maps: data names a source cell, mapped
        // from "rptid-corp-source" to target (col << 16) | row.
        String sql = "select rptid,corp,data,rptrowid,rptcolid from rpttextdata where year=0 and month=0 and day=0 and data is not null";
        if (corpIds != null)
            sql = (new StringBuffer(String.valueOf(sql))).append(" and ").append(rptCorpFilter(corpIds, null)).toString();
        if (reportIds != null)
            sql = (new StringBuffer(String.valueOf(sql))).append(" and ").append(rptRptidFilter(reportIds, null)).toString();
        Object rows[][] = JDBC.sqlSelect3(sql);
        if (rows != null && rows.length > 0) {
            cellMap = new Hashtable();
            for (int n = 0; n < rows.length; n++) {
                int rowId = ((Number) rows[n][3]).intValue();
                int colId = ((Number) rows[n][4]).intValue();
                try {
                    int sourceId = TacYacc.parseReportColId(null, ((String) rows[n][2]).trim(), true);
                    cellMap.put((new StringBuffer()).append(rows[n][0]).append("-").append(rows[n][1]).append("-").append(sourceId).toString(), new Integer(colId << 16 | rowId));
                } catch (Exception exception) {
                    exception.printStackTrace(Message.out);
                }
            }

        }
        String dataTable = Tac.RptDataName[dataType];
        String textTable = Tac.RptTextDataName[dataType];
        // Lists are wrapped in commas so a lookup like ",A," matches whole codes.
        if (corpIds != null)
            corpIds = (new StringBuffer(",")).append(corpIds).append(",").toString();
        if (reportIds != null)
            reportIds = (new StringBuffer(",")).append(reportIds).append(",").toString();
        // A zero length means 2 or 4 for report ids, by version, and 8 for unit codes.
        byte reportIdLength = header[12];
        if (reportIdLength == 0)
            reportIdLength = (byte) (version <= 257 ? 2 : 4);
        byte corpLength = header[13];
        if (corpLength == 0)
            corpLength = 8;
        String corp = null;
        String reportId = null;
        int existingCells[] = null;
        Connection connection = JDBC.getDefaultJdbcConnection();
        StringBuffer stringbuffer = new StringBuffer("year=");
        stringbuffer.append(year).append(" and month=").append(month).append(" and day=").append(day);
        String dateFilter = stringbuffer.toString();
        String cellQuery = (new StringBuffer("select rptrowid,rptcolid from ")).append(dataTable).append(" where ").append(dateFilter).append(" and rptid=? and corp=?").append(" order by rptrowid,rptcolid").toString();
        PreparedStatement cellStatement = connection.prepareStatement(cellQuery);
        PreparedStatement updateData = connection.prepareStatement((new StringBuffer("update ")).append(dataTable).append(" set data=? where ").append(dateFilter).append(" and rptid=? and corp=? and rptrowid=? and rptcolid=?").toString());
        PreparedStatement insertData = connection.prepareStatement((new StringBuffer("insert into ")).append(dataTable).append("(year,month,day,corp,rptid,rptrowid,rptcolid,data)").append(" VALUES (").append(year).append(",").append(month).append(",").append(day).append(",?,?,?,?,?)").toString());
        PreparedStatement updateText = connection.prepareStatement((new StringBuffer("update ")).append(textTable).append(" set data=? where ").append(dateFilter).append(" and rptid=? and corp=? and rptrowid=? and rptcolid=?").toString());
        PreparedStatement insertText = connection.prepareStatement((new StringBuffer("insert into ")).append(textTable).append("(year,month,day,corp,rptid,rptrowid,rptcolid,data)").append(" VALUES (").append(year).append(",").append(month).append(",").append(day).append(",?,?,?,?,?)").toString());
        byte valueBytes[] = new byte[8];
        try {
            while (true) {
                int recordType = inputstream.read();
                if (recordType == -1)
                    return;
                if (recordType == 1) {
                    inputstream.read();
                    corp = readBytesAsString(inputstream, corpLength);
                    reportId = readBytesAsString(inputstream, reportIdLength);
                    // Blocks outside the filters clear unit and report, so their numeric records
                    // are skipped.
                    if ((corpIds == null || corpIds.indexOf((new StringBuffer(",")).append(corp).append(",").toString()) >= 0) && (reportIds == null || reportIds.indexOf((new StringBuffer(",")).append(reportId).append(",").toString()) >= 0)) {
                        ResultSet resultset = null;
                        int cells[] = new int[256];
                        int cellCount = 0;
                        try {
                            if (MainApp.isDebug)
                                Message.out.println((new StringBuffer(cellQuery)).append(" [rptid=").append(reportId).append(", corp=").append(corp).append("]").toString());
                            cellStatement.setString(1, reportId);
                            cellStatement.setString(2, corp);
                            resultset = cellStatement.executeQuery();
                            while (resultset.next()) {
                                int cellRow = ((Number) resultset.getObject(1)).intValue();
                                int cellCol = ((Number) resultset.getObject(2)).intValue();
                                if (cellCount >= cells.length) {
                                    int oldCells[] = cells;
                                    cells = new int[cellCount + 256];
                                    System.arraycopy(oldCells, 0, cells, 0, cellCount);
                                }
                                // Keys are (row << 16) | col, ordered by the query for
                                // binarySearch below.
                                cells[cellCount++] = cellRow << 16 | cellCol;
                            }
                        } finally {
                            try {
                                resultset.close();
                            }
                            catch (Exception exception1) { }
                        }
                        existingCells = new int[cellCount];
                        System.arraycopy(cells, 0, existingCells, 0, cellCount);
                    } else {
                        corp = null;
                        reportId = null;
                        existingCells = null;
                    }
                }
                // Records other than 0 and 2 carry no cell data here.
                if (recordType != 0 && recordType != 2)
                    continue;
                int colId = inputstream.read();
                // Row id is two bytes, little-endian.
                int rowId = inputstream.read() & 0xff | (inputstream.read() & 0xff) << 8;
                if (cellMap != null) {
                    // Remapping uses the file's own cell key.
                    Object obj = cellMap.get((new StringBuffer(String.valueOf(reportId))).append("-").append(corp).append("-").append(colId << 16 | rowId).toString());
                    if (obj != null) {
                        int target = ((Integer) obj).intValue();
                        colId = target >> 16;
                        rowId = target & 0xffff;
                    }
                }
                if (recordType == 0) {
                    // Bytes are reversed into big-endian order for BigInteger; scale 4 undoes the
                    // times 10000, e.g. 123457 gives 12.3457.
                    for (int n = 0; n < 8; n++)
                        valueBytes[7 - n] = (byte) inputstream.read();

                    BigDecimal bigdecimal = new BigDecimal(new BigInteger(valueBytes), 4);
                    if (corp != null && reportId != null)
                        try {
                            // Existing cells are updated, others inserted.
                            if (existingCells != null && Utilities.binarySearch(existingCells, rowId << 16 | colId) >= 0) {
                                updateData.setBigDecimal(1, bigdecimal);
                                updateData.setObject(2, reportId);
                                updateData.setObject(3, corp);
                                updateData.setInt(4, rowId);
                                updateData.setInt(5, colId);
                                updateData.executeUpdate();
                            } else {
                                insertData.setObject(1, corp);
                                insertData.setObject(2, reportId);
                                insertData.setInt(3, rowId);
                                insertData.setInt(4, colId);
                                insertData.setBigDecimal(5, bigdecimal);
                                insertData.executeUpdate();
                            }
                        } catch (SQLException sqlexception) {
                            Message.out.println((new StringBuffer(String.valueOf(corp))).append(',').append(reportId).append(',').append(rowId).append(',').append(colId).append(':').append(bigdecimal).toString());
                            Message.printException(sqlexception, MainApp.isDebug);
                        }
                } else {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    int b;
                    do {
                        if ((b = inputstream.read()) <= 0)
                            break;
                        bytearrayoutputstream.write(b);
                    } while (true);
                    String text = new String(bytearrayoutputstream.toByteArray());
                    updateText.setString(1, text);
                    updateText.setObject(2, reportId);
                    updateText.setObject(3, corp);
                    updateText.setInt(4, rowId);
                    updateText.setInt(5, colId);
                    // Text has no existing-cell list; zero updated rows means insert.
                    int updated = updateText.executeUpdate();
                    if (updated == 0)
                        try {
                            insertText.setObject(1, corp);
                            insertText.setObject(2, reportId);
                            insertText.setInt(3, rowId);
                            insertText.setInt(4, colId);
                            insertText.setString(5, text);
                            insertText.executeUpdate();
                        } catch (Throwable throwable) { }
                }
            }
        } finally {
            try {
                cellStatement.close();
            }
            catch (Exception exception2) { }
            try {
                updateData.close();
            }
            catch (Exception exception3) { }
            try {
                insertData.close();
            }
            catch (Exception exception4) { }
            try {
                updateText.close();
            }
            catch (Exception exception5) { }
            try {
                insertText.close();
            }
            catch (Exception exception6) { }
        }
    }

	/**
	 * reportDataGenInfo sorts by report first when 1, and puts the report column first when
	 * nonzero.
	 */
	public static int sortDataInfo;
	/**
	 * 报表数据查询索引项排序标志。
	 */
    public static int selectedQueryDataSort = 3;
	/**
	 * 报表数据查询选项: 报表数据类型掩码。
	 */
    public static int optionsQueryData = 6;

	/**
	 * 报表数据查询选项: 行掩码。
	 */
	public static int[] rowSelected;

	/**
	 * 报表数据查询选项: 列掩码。
	 */
	public static int[] colSelected;

	/**
	 * 生成报表数据供上报。
	 */
	public static final void writeReportToFile() throws IOException, SQLException {
		// Needs reports and units from the dialog.
		if (!ErprDialogPanel.askMutiRptsMutiCorps("生成上报文件")) {
			return;
		}

		final int[] dateValue = DialogPanel.dateValue;
		final int year = dateValue[0];
		final int month = dateValue[1];
		final int day = isDayReport ? dateValue[2] : 0;

		JFileChooser chooser = new JFileChooser(Utilities.getUserDir());

		// The file name comes from option (125,1); if empty, "yymm.dat" is prefixed with a single
		// report and unit.
		String fileName = MainApp.getAppOptionAsText(125, 1);
		String corpId = "";
		String reportId = "";
		if (fileName == null || fileName.trim().length() == 0) {
			fileName = "yymm.dat";
			if (listCorpId != null && listCorpId.indexOf((int) ',') < 0) {
				fileName = (corpId = listCorpId) + "_" + fileName;
			}
			if (listReportId != null && listReportId.indexOf((int) ',') < 0) {
				fileName = (reportId = listReportId) + "_" + fileName;
			}
		}

		// Patterns are replaced in order, so "yyyy" comes before "yy". With a configured name,
		// corpid and rptid are removed.
		String[] rep = {
			"yyyy", "yy", "mm", "dd", "corpid", "rptid" , // pattern
			String.valueOf(year), Utilities.intToStr2(year % 100, null), 
			Utilities.intToStr2(month, null), Utilities.intToStr2(day, null),
			corpId, reportId                              // replace

		};
		for (int idx = 0, patternCount = rep.length >> 1; idx < patternCount; ++idx) {
			int it;
			// Replaces every occurrence of each pattern.
			while ((it = fileName.indexOf(rep[idx])) >= 0) {
				fileName = fileName.substring(0, it) + rep[patternCount + idx]
						+ fileName.substring(it + rep[idx].length());
			}
		}

		chooser.setSelectedFile(new File(fileName));

		if (chooser.showSaveDialog(MainApp.getMainAppFrame()) == JFileChooser.CANCEL_OPTION) {
			return;
		}

		File file = chooser.getSelectedFile();

		// An existing file is kept unless the user confirms.
		if (file.exists() && Message.showQuestionDialog("生成上报文件", "文件" + file.getName() + "已经存在，\n是否重生成?") != 0) {
			return;
		}

		Message.out.println("生成上报文件:" + file);

		// The finally block closes the stream even when writing fails.
		FileOutputStream os = new FileOutputStream(file);
		try {
			ErpReportApp.writeReportTo(os, year, month, day, rptDataType, listCorpId, listReportId);
		} finally {
			os.close();
		}

		Message.showInformationDialog("生成上报文件", "上报文件:" + file.getName() + "\n生成完毕.");
	}

	/**
	 * 上报报表数据到电子邮件。
	 */
	public static final void writeReportToEMail() throws SQLException, IOException {
		// Same selection as writeReportToFile.
		if (!ErprDialogPanel.askMutiRptsMutiCorps("上报到EMail")) {
			return;
		}

		String[] smtpSetup = getEmailParms();

		// Sending needs the SMTP host and recipient.
		if (smtpSetup == null || smtpSetup[0] == null || smtpSetup[1] == null) {
			Message.showInformationDialog("上报到EMail", "未设置E-Mail服务器或地址。");
			return;
		}

		final int year = DialogPanel.dateValue[0];
		final int month = DialogPanel.dateValue[1];
		final int day = isDayReport ? DialogPanel.dateValue[2] : 0;

		ProgressBar pb = new ProgressBar("向E-Mail上报报表");
		pb.setProgressText("准备报表数据");
		// The file is built in memory and sent as an attachment.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			writeReportTo(os, year, month, day, rptDataType, listCorpId, listReportId);
			try {
				EMail email = new EMail();
				email.setHost(smtpSetup[0]);

				// A sender and second account are used when set; otherwise indexes 3 and 4.
				if (smtpSetup.length > 5 && smtpSetup[5] != null) {
					email.setMailFrom(smtpSetup[5]);
				}
				if (smtpSetup.length > 7 && smtpSetup[6] != null) {
					email.setMailUser(smtpSetup[6], smtpSetup[7]);
				} else {
					email.setMailUser(smtpSetup[3], smtpSetup[4]);
				}

				final String reportFName = emailReportDataFileName(year, month, day, rptDataType);
				// The subject form is what readReportFromEMail matches; single unit and report
				// names are appended after commas.
				String subject = "报表上报数据(" + TitleTypeRptData[rptDataType] + "):" + year + Utilities.intToStr2(month, "-") + Utilities.intToStr2(day, "-");
				if (listCorpId != null && listCorpId.indexOf(',') < 0) {
					subject += "," + ErpReportApp.findCorpName(listCorpId);
				}
				if (listReportId != null && listReportId.indexOf(',') < 0) {
					subject += "," + findReportName(listReportId);
				}

				email.addMail(smtpSetup[1], subject, new Object[] {
					"报表上报数据:\r\n "
						+ "报表    : " + listReportId + "\r\n "
						+ "上报单位: " + listCorpId,
						new EMail.MailAttachment(reportFName, os.toByteArray()),
				});
				email.send();
			} catch (Exception x) {
				Message.showInformationDialog("向E-Mail上报报表", x.toString());
				Message.out.println(x);
				return;
			}

			pb.dispose();
			Message.showInformationDialog("向E-Mail上报报表", "上报完毕.");
		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}

			pb.dispose();
		}
	}

	public static final void readReportDataFromCorpAct() throws SQLException {
		// Copies report values for the chosen units from each unit's own workspace.
		if (!ErprDialogPanel.askMutiRptsMutiCorps("从其他帐套取报表数据")) {
			return;
		}

		final int[] dateFromTo = DialogPanel.dateValue;
		final int ygb = dateFromTo[0];
		final int mgb = dateFromTo[1];
		final int dgb = isDayReport ? dateFromTo[2] : 0;
		// table id of the report data table for the selected data type
		final int tableid;
		// Maps the data type to the table id given to DataCopy; other values use the first.
		switch (rptDataType) {
		default:
		case 0:
			tableid = 55;
			break;
		case 1:
			tableid = 56;
			break;
		case 2:
			tableid = 60;
			break;
		}
		
		Object[][] data = JDBC.sqlSelect3("select corp,name,acctws from rptcorp where " + rptCorpFilter(listCorpId, null) + " order by corp");
		String currentWS = ErpdataConfig.currentConfig.idWorkSpace;
		String whereDateRpt = rptDateFilter(ygb, mgb, dgb, ygb, mgb, dgb) + " and " + rptRptidFilter(listReportId, null);
		for (int idx = 0; idx < data.length; idx++) {
			String corp = (String) data[idx][0];
			String name = (String) data[idx][1];
			String acctws = (String) data[idx][2];
			// Units without a workspace, or in the current one, are skipped.
			if (acctws == null || acctws.equals(currentWS)) {
				Message.out.println("上报单位 " + corp + ":" + name + " 未指明导入数据的帐套。");
				continue;
			}
			Message.out.println("上报单位 " + corp + ":" + name);
			// datacopy
			DataCopy.DataCopyX dcopy = new DataCopy.DataCopyX();
			dcopy.tableId = new int[] {
				tableid,
			};
			dcopy.yearFrom = ygb;
			dcopy.yearTo = ygb;
			dcopy.monthFrom = mgb;
			dcopy.monthTo = mgb;
			dcopy.workspcFrom = acctws;
			// Copies only this unit's rows for the date and reports.
			dcopy.filter = whereDateRpt + " and corp='" + corp.replace("'", "''") + "'";
			try {
				dcopy.dataCopy();
			} catch (java.io.IOException e) {
			}
		}
	}

	/**
	 * 报表数据情况。
	 */
	public static final void reportDataGenInfo() throws DataSetException, SQLException {
		// Shows per year which report and unit has data in each month.
		if (!ErprDialogPanel.askForDataInfo()) {
			return;
		}

		final int year = DialogPanel.dateValue[0];
		ErpdataDataWindow dw = new ErpdataDataWindow();

		String tableName = Tac.RptDataName[rptDataType];

		// One row per report, unit and month with data.
		String queryString = "select distinct rptid,corp,month "
			+ " from " + tableName
			+ " where year=" + year
			+ " and data is not null";

		// With uflag, only enabled reports; none enabled gives "1=2" and an empty grid.
		String whereRptid = null;
		String qfrid = getUseFlagWhere();
		if (qfrid != null) {
			Object[] qflags = JDBC.sqlSelect2("select rptid from rptname where " + qfrid);
			if (qflags == null || qflags.length <= 0) {
				whereRptid = "1=2";
			} else {
				whereRptid = " (";
				for (int idx = 0; idx < qflags.length; idx++) {
					if (idx > 0) {
						whereRptid += " or ";
					}
					whereRptid += "rptid='" + sqlText(qflags[idx]) + "'";
				}
				whereRptid += ")";
			}
		}

		if (whereRptid != null) {
			queryString += " and " + whereRptid;
		}

		QueryDataSet qds = dw.openQueryDataSet(queryString, false);
		// Sorted so the cross access can find keys.
		qds.setSort(new SortDescriptor(sortDataInfo != 1 ? new String[] {
			"corp", "rptid", "month",
		}
				: new String[] {
					"rptid", "corp", "month",
				}));

		ReportGenInfoTable gt = new ReportGenInfoTable(year, rptDataType);
		gt.setSourceDataSet(qds, true);
		gt.setRwFlags(31, true);
		gt.setDatasetSortDescriptor(new SortDescriptor(sortDataInfo != 1 ? new String[] {
			"corp", "rptid",
		} : new String[] {
			"rptid", "corp",
		}));

		// {rptid,corp}的序列。
		queryString = "select distinct rptid,corp"
			+ " from " + tableName
			+ " where year=" + year
			+ " and data is not null";

		if (whereRptid != null) {
			queryString += " and " + whereRptid;
		}

		// Grid rows are the distinct report and unit pairs.
		gt.setDatasetQuery(queryString);

		// set cols

		String[] gcodes = new String[14];
		// The first two columns swap by sortDataInfo; columns "*{1}".."*{12}" are months.
		gcodes[sortDataInfo != 0 ? 1 : 0] = "corp";
		gcodes[sortDataInfo != 0 ? 0 : 1] = "rptid";
		String[] gnames = new String[gcodes.length];
		gnames[sortDataInfo != 0 ? 1 : 0] = "上报单位";
		gnames[sortDataInfo != 0 ? 0 : 1] = "报表";
		for (int idx = 2; idx < gcodes.length; ++idx) {
			gcodes[idx] = "*{" + ((idx - 1)) + '}';
			gnames[idx] =  (idx - 1) + "";
		}
		gt.addColumns(gcodes, gnames);
		gt.setLeftFixedColumns(2);

		// cells (select)
		Object[] findkey1 = new Object[3];
		findkey1[0] = gcodes[0];
		findkey1[1] = gcodes[1];
		findkey1[2] = new Integer(0);
		// Keys are the two fixed fields and month; each month column supplies its month.
		CrossTableCellDataAccess ac = new CrossTableCellDataAccess(
			qds,
			new String[] {
				gcodes[0], gcodes[1], "month"
			},
			findkey1, null);

		TableColumn[] tcs = gt.getTableColumns();
		// Shows report and unit names for their codes.
		CodeNameSortedArray rptCns = new CodeNameSortedArray();
		final String querySqlRpt = "select rptid,rptname from rptname order by rptid";
		rptCns.loadFromJdbc(null, querySqlRpt);

		CodeNameSortedArray crpCns = new CodeNameSortedArray();
		final String querySqlRpc = "select corp,name from rptcorp order by corp";
		crpCns.loadFromJdbc(null, querySqlRpc);

		tcs[sortDataInfo != 0 ? 1 : 0].setCodeNameMap(crpCns);
		tcs[sortDataInfo != 0 ? 0 : 1].setCodeNameMap(rptCns);
		tcs[0].width = tcs[1].width = 96;
		for (int idx = 2; idx < tcs.length; ++idx) {
			tcs[idx].setDataType(11);
			tcs[idx].setTableCellDataAccess(ac);
		}

		String title = "数据生成情况-" + TitleTypeRptData[rptDataType] + "-" + year + "年";

		gt.openQueryDataSet(dw);
		// Find keys are the two fixed columns.
		gt.setFindKeys(new String[] {
			gcodes[0], gcodes[1],
		});
		gt.setFindStyle(2);
		dw.createSqlInternalFrame(title, gt);
	}

	/**
	 * 双列表查询数据(2D).
	 */
	private static final void enumReportDataQueryRowData(
		final int[] qf, final int rdrcFlag,
		TableDataSet td, int layer,
		Object[][][] a2dData, int cols, Variant[] keys)
		throws DataSetException {
		// Builds all combinations of the row dimensions. At the row dimension count a row is
		// posted with the collected keys. Date adds year, month, day; unit adds code and name; row
		// or column adds id and text. Inactive dimensions are skipped, and an empty item list
		// throws.
		if (layer == rdrcFlag) {
			td.insertRow(false);
			for (int k = 0; k < cols; ++k) {
				td.setVariant(k, keys[k]);
			}
			td.post();
			return;
		}

		final int flag = qf[layer];
		// 当前行标题 VECTOR a2dData[layer]
		if (a2dData[layer] != null) {

			if (a2dData[layer].length == 0) {
				RuntimeException x = new RuntimeException();
				throw x;
			}
			for (int idx = 0; idx < a2dData[layer].length; idx++) {
				if (flag == 0) {
					keys[cols].setShort(((Number) a2dData[layer][idx][0]).shortValue());
					keys[cols + 1].setShort(((Number) a2dData[layer][idx][1]).shortValue());
					keys[cols + 2].setShort(((Number) a2dData[layer][idx][2]).shortValue());
				} else if (flag == 1) {
					keys[cols].setString(a2dData[layer][idx][0].toString());
					keys[cols + 1].setString(a2dData[layer][idx][1].toString());
				} else if (flag == 2 || flag == 3) {
					keys[cols].setShort(((Number) a2dData[layer][idx][0]).shortValue());
					keys[cols + 1].setString(a2dData[layer][idx][1].toString());
				} else {
					throw new RuntimeException();
				}

				// Dates use three key slots, others two, matching the columns added in
				// doReportDataQuery.
				enumReportDataQueryRowData(qf, rdrcFlag, td, layer + 1, a2dData, cols + (flag != 0 ? 2 : 3), keys);
			}
		} else {
			enumReportDataQueryRowData(qf, rdrcFlag, td, layer + 1, a2dData, cols, keys);
		}
	}

	/**
	 * 双列标题(隐含tablecolumn)查询数据(2D)。
	 */
	private static final void enumReportDataQueryColData(
		final int[] qf, final int rdrcFlag,
		GridTable td, int layer,
		Object[][][] a2dData, String ck, String cn) throws DataSetException {
		// Adds a column "*{keys}" with caption parts joined by '|'. Example: row 5 "Cash" and
		// column 2 "Amount" give "*{5,2}" with caption "Cash|Amount".
		if (layer == 4) {
			TableColumn tc = new TableColumn("*{" + ck + "}", cn);
			td.addColumn(tc);
			return;
		}

		final int flag = qf[layer];
		// 当前列标题 VECTOR a2dData[layer]

		if (a2dData[layer] != null) {
			if (a2dData[layer].length == 0) {
				RuntimeException x = new RuntimeException();
				throw x;
			}
			for (int idx = 0; idx < a2dData[layer].length; idx++) {
				String ock = ck;
				String ocn = cn;
				if (ock.length() > 0) {
					ock += ',';
				}
				if (ocn.length() > 0) {
					ocn += '|';
				}

				if (flag == 0) {
					int year = ((Number) a2dData[layer][idx][0]).intValue();
					int month = ((Number) a2dData[layer][idx][1]).intValue();
					int day = ((Number) a2dData[layer][idx][2]).intValue();
					ock += year + "," + month + "," + day;
					// Day 0 is left out of the caption.
					ocn += year + "-" + month + (day != 0 ? "-" + day : "");
				} else if (flag > 3) {
					throw new RuntimeException();
				} else {
					ock += a2dData[layer][idx][0].toString();
					ocn += a2dData[layer][idx][1].toString();
				}

				enumReportDataQueryColData(qf, rdrcFlag, td, layer + 1, a2dData, ock, ocn);
			}
		} else {
			enumReportDataQueryColData(qf, rdrcFlag, td, layer + 1, a2dData, ck, cn);
		}

	}

	/**
	 * 查询(报表)数据。
	 *
	 */
	public static final void reportDataQuery() throws SQLException, DataSetException {
		// No report filter and no preset dates.
		reportDataQuery(null, null);
	}

	/**
	 * 查询报表数据。
	 *
	 * @param nameReport
	 *            报表名称．
	 */
	public static final void reportDataQuery(String nameReport) throws SQLException, DataSetException {
		reportDataQuery(nameReport, null);
	}

	/**
	 * 查询(报表数据)。
	 *
	 * @param idReport
	 *            报表编码(报表id)。
	 * @param ymd
	 *            起始起始时间(年,月)。
	 */
	public static final void reportDataQuery(String idReport, final int[] ymd) throws SQLException, DataSetException {
		// Given dates are copied into the six shared date slots.
		if (ymd != null && ymd != DialogPanel.dateValue) {
			final int copyLen = 2 * 3;
			System.arraycopy(ymd, 0, DialogPanel.dateValue, 0, copyLen);
		}
		if (ErprDialogPanel.askForQuery2Data(idReport, ymd == null)) {
			// Runs with the statics set by the dialog.
			doReportDataQuery(
				DialogPanel.dateValue,
				ErpReportApp.listCorpId,
				ErpReportApp.idReport,
				ErpReportApp.nameReport,
				ErpReportApp.rptDataType,
				ErpReportApp.rowSelected,
				ErpReportApp.colSelected,
				ErpReportApp.indexQueryDataSort,
				ErpReportApp.selectedQueryDataSort,
				ErpReportApp.optionsQueryData);
		}
	}

	/**
	 * Null stays null; otherwise a copy.
	 */
	private static int[] dupIntArray(int[] a) {
		if (a == null) {
			return null;
		} else {
			int[] r = new int[a.length];
			System.arraycopy(a, 0, r, 0, a.length);
			return r;
		}
	}
	/**
	 * Default row and column for charts when none are compared.
	 */
	public static int idRow;
	public static int idCol;

    /**
     * Group dimension: 0 day, 1 month, 2 year, 3 unit, 4 row, 5 column.
     */
    public static int graphCmpMode1 = 3;
    /**
     * Counts per level: level*3 + 0 days, +1 months, +2 years.
     */
    public static int[] ymd = new int[]{1, 1, 1, 1, 1, 1};
    /**
     * Per level: +0 unit list, +1 row ids, +2 column ids.
     */
    public static Object[] graphCmpItemValue = new Object[6];
    /**
     * Captions parallel to graphCmpItemValue.
     */
    public static String[][] graphCmpItemValue2 = new String[6][];

	/**
	 * Builds a cross query: values grouped by the kept keys, rows from row dimensions, columns
	 * from column dimensions. groupFlags = (queryFlags & 6) | singleFlags; bit 4 keeps date keys,
	 * bit 2 keeps unit keys. Example: queryFlags 0, a range and a list give 0, summing by row and
	 * column only.
	 */
	public static final void doReportDataQuery(int date[],String corpCode,String rptId,String rptName,int rptDataType,int rowIds[],int colIds[],int dimOrder[],int rowDimCount,int queryFlags) throws SQLException,DataSetException{
		int startYear = date[0];
		int startMonth = date[1];
		// Day is 0 for monthly reports.
		int startDay = isDayReport ? date[2] : 0;
		int endYear = date[3];
		int endMonth = date[4];
		int endDay = isDayReport ? date[5] : 0;
		ErpdataDataWindow dataWindow = new ErpdataDataWindow();
		if(rptName==null){
			rptName = findReportName(rptId);
		}
		//4:单一日期 2:单一单位
		int singleFlags = (startYear==endYear && startMonth==endMonth && startDay==endDay ? 4 : 0) | (corpCode.indexOf(',')>=0 ? 0 : 2);
		int groupFlags = queryFlags & 6 | singleFlags;
		String corpName = null;
		if((singleFlags & 2)!=0){
			corpName = findCorpName(corpCode);
		}
		String dataTable = Tac.RptDataName[rptDataType];
		//报表编号中的引号转义后再放入SQL
		String rptIdSql = rptId==null ? null : rptId.replace("'","''");
		// Keys kept ungrouped.
		String keyFields = new StringBuffer(String.valueOf((groupFlags & 4)==0 ? "" : "year,month,day,")).append((groupFlags & 2)==0 ? "" : "corp,").toString();
		String where = new StringBuffer(String.valueOf(rptDateFilter(startYear,startMonth,startDay,endYear,endMonth,endDay))).append(" and ")
				.append(rptCorpFilter(corpCode,dataTable))
				.append(rowIds!=null ? new StringBuffer(" and ").append(rptRptrowFilter(rowIds,dataTable)).toString() : "")
				.append(colIds!=null ? new StringBuffer(" and ").append(rptRptcolFilter(colIds,dataTable)).toString() : "")
				.append(" and ").append(dataTable).append(".rptid='").append(rptIdSql).append("'").toString();
		String sql = new StringBuffer("select ").append(keyFields).append("rptrowid,rptcolid,")
				.append(groupFlags==6 ? "data" : new StringBuffer("SUM(").append(dataTable).append(".data) AS data").toString())
				.append(" from ").append(dataTable).append(" where ").append(where).toString();
		// With 6, each row already has a single value.
		if(groupFlags!=6){
			sql = new StringBuffer(String.valueOf(sql)).append(" group by ").append(keyFields).append("rptrowid,rptcolid").toString();
		}
		QueryDataSet dataSet = dataWindow.openQueryDataSet(sql,false);
		// Sorted by the keys so the cross access can find them.
		dataSet.setSort(new SortDescriptor(Utilities.splitString(new StringBuffer(String.valueOf(keyFields)).append("rptrowid,rptcolid").toString(),',')));
		MoreReportDataTable reportTable = new MoreReportDataTable(new int[]{startYear,startMonth,startDay,endYear,endMonth,endDay},corpCode,rptId,rptName,rptDataType,dimOrder,rowDimCount,queryFlags);
		reportTable.setSourceDataSet(dataSet,true);
		TableDataSet rowDataSet = new TableDataSet();
		Object dimItems[][][] = new Object[4][][];
		String crossFields[] = new String[16];
		Object crossKeys[] = new Object[16];
		Vector sortFields = new Vector();
		int crossCount = 0;
		int colKeyIndex = 0;
		// For each dimension in dimOrder, builds its items, row columns and cross keys. Row
		// dimensions use field-name keys; column dimensions use the index into the column's key
		// list.
		for(int dim=0;dim<4;dim++){
			String corpOrder[] = null;
			int idOrder[] = null;
			int dimType = dimOrder[dim];
			String idField = null;
			String textField = null;
			String dayField = null;
			String dimSql = null;
			if(dimType==0){
				//日期
				if((groupFlags & 4)!=0){
					dimSql = new StringBuffer("select distinct year,month,day from ").append(dataTable).append(" where ").append(where).toString();
					idField = "year";
					rowDataSet.addColumn("year","年",3);
					sortFields.addElement("year");
					textField = "month";
					rowDataSet.addColumn("month","月",3);
					sortFields.addElement("month");
					dayField = "day";
					rowDataSet.addColumn("day","日",3);
					sortFields.addElement("day");
					crossFields[crossCount] = "year";
					crossKeys[crossCount] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "year";
					crossFields[crossCount+1] = "month";
					crossKeys[crossCount+1] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "month";
					crossFields[crossCount+2] = "day";
					crossKeys[crossCount+2] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "day";
					crossCount += 3;
				}
			}
			else if(dimType==1){
				//单位
				if((groupFlags & 2)!=0){
					// queryFlags bit 1 lists every unit in the list, even without data.
					if((queryFlags & 1)==0){
						dimSql = new StringBuffer("select distinct rptcorp.corp,rptcorp.name from rptcorp,").append(dataTable)
								.append(" where rptcorp.corp=").append(dataTable).append(".corp and ").append(where)
								.append(" order by rptcorp.corp").toString();
					}
					else{
						dimSql = new StringBuffer("select rptcorp.corp,rptcorp.name from rptcorp where ")
								.append(rptCorpFilter(corpCode,null)).append(" order by corp").toString();
					}
					idField = "corp";
					rowDataSet.addColumn("corp","上报单位码",16);
					sortFields.addElement("corp");
					textField = "corpname";
					rowDataSet.addColumn("corpname","上报单位名",16);
					crossFields[crossCount] = "corp";
					// Units are ordered as in the list; rows and columns by the given ids.
					corpOrder = Utilities.splitString(corpCode,',');
					crossKeys[crossCount] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "corp";
					crossCount++;
				}
			}
			else if(dimType==2){
				//行
				if((queryFlags & 1)==0){
					dimSql = new StringBuffer("select distinct rptrow.rptrowid,rptrow.rowtext from rptrow,").append(dataTable)
							.append(" where rptrow.rptid='").append(rptIdSql).append("' and rptrow.rptrowid=").append(dataTable)
							.append(".rptrowid and ").append(where).append(" order by rptrow.rptrowid").toString();
				}
				else{
					dimSql = new StringBuffer("select rptrowid,rowtext from rptrow where rptid='").append(rptIdSql)
							.append(rowIds!=null ? new StringBuffer("' and ").append(rptRptrowFilter(rowIds,null)).toString() : "'")
							.append(" order by rptrowid").toString();
				}
				idField = "rptrowid";
				rowDataSet.addColumn("rptrowid","行号",3);
				sortFields.addElement("rptrowid");
				textField = "rowtext";
				rowDataSet.addColumn("rowtext","行项目",16);
				idOrder = rowIds;
				crossFields[crossCount] = "rptrowid";
				crossKeys[crossCount] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "rptrowid";
				crossCount++;
			}
			else if(dimType==3){
				//列
				if((queryFlags & 1)==0){
					dimSql = new StringBuffer("select distinct rptcol.rptcolid,rptcol.coltext from rptcol,").append(dataTable)
							.append(" where rptcol.rptid='").append(rptIdSql).append("' and rptcol.rptcolid=").append(dataTable)
							.append(".rptcolid and ").append(where).append(" order by rptcol.rptcolid").toString();
				}
				else{
					dimSql = new StringBuffer("select rptcolid,coltext from rptcol where rptid='").append(rptIdSql)
							.append(colIds!=null ? new StringBuffer("' and ").append(rptRptcolFilter(colIds,null)).toString() : "'")
							.append(" order by rptcolid").toString();
				}
				idField = "rptcolid";
				rowDataSet.addColumn("rptcolid","列号",3);
				sortFields.addElement("rptcolid");
				textField = "coltext";
				rowDataSet.addColumn("coltext","列项目",16);
				idOrder = colIds;
				crossFields[crossCount] = "rptcolid";
				crossKeys[crossCount] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "rptcolid";
				crossCount++;
			}
			if(dimSql!=null){
				dimItems[dim] = JDBC.sqlSelect3(dimSql);
				if(corpOrder!=null){
					Arrays.sort(dimItems[dim],new ComparatorAStr(corpOrder,0));
				}
				else if(idOrder!=null){
					Arrays.sort(dimItems[dim],new ComparatorAInt(idOrder,0));
				}
				// A date dimension with no data gets the start date so the grid still shows.
				if((dimItems[dim]==null || dimItems[dim].length==0) && dimType==0){
					dimItems[dim] = new Object[][]{{new Short((short)startYear),new Short((short)startMonth),new Short((short)startDay)}};
				}
				// Other empty dimensions stop with a message.
				if(dimItems[dim]==null || dimItems[dim].length==0){
					Message.showInformationDialog("报表数据查询","选择的条件范围内没有报表数据");
					return;
				}
			}
			//行向维度作为左侧固定列
			if(dim<rowDimCount){
				// Row dimensions become fixed columns.
				if(idField!=null){
					TableColumn idColumn = new TableColumn(idField);
					if(dimType==1){
						idColumn.width = 64;
					}
					else if(dimType==0){
						idColumn.width = 40;
					}
					// A single date or unit column gets option 1.
					if(dimType==0 && (singleFlags & 4)!=0 || dimType==1 && (singleFlags & 2)!=0){
						idColumn.setOptions(1,true);
					}
					reportTable.addColumn(idColumn);
				}
				if(textField!=null){
					TableColumn textColumn = new TableColumn(textField);
					if(dimType==0 && (singleFlags & 4)!=0 || dimType==1 && (singleFlags & 2)!=0){
						textColumn.setOptions(1,true);
					}
					reportTable.addColumn(textColumn);
				}
				if(dayField!=null){
					TableColumn dayColumn = new TableColumn(dayField);
					// The day column also gets it for monthly reports.
					if(dimType==0 && ((singleFlags & 4)!=0 || !isDayReport)){
						dayColumn.setOptions(1,true);
					}
					reportTable.addColumn(dayColumn);
				}
			}
		}
		if(sortFields.size()>0){
			rowDataSet.setSort(new SortDescriptor((String[])sortFields.toArray(new String[sortFields.size()])));
		}
		Variant codes[] = new Variant[16];
		for(int n=0;n<codes.length;n++){
			codes[n] = new Variant();
		}
		rowDataSet.open();
		// Fills the row dataset before it is attached to the grid.
		enumReportDataQueryRowData(dimOrder,rowDimCount,rowDataSet,0,dimItems,0,codes);
		reportTable.setDataSet(rowDataSet);
		reportTable.setRwFlags(31,true);
		TableColumn columns[] = reportTable.getTableColumns();
		int fixedCount = columns!=null ? columns.length : 0;
		// At least one fixed column is required.
		if(fixedCount==0){
			throw new RuntimeException();
		}
		reportTable.setLeftFixedColumns(fixedCount);
		// Adds value columns from the column dimensions.
		enumReportDataQueryColData(dimOrder,rowDimCount,reportTable,rowDimCount,dimItems,"","");
		String crossFieldNames[] = new String[crossCount];
		System.arraycopy(crossFields,0,crossFieldNames,0,crossCount);
		Object crossKeyValues[] = new Object[crossCount];
		System.arraycopy(crossKeys,0,crossKeyValues,0,crossCount);
		// Keys follow crossFields.
		CrossTableCellDataAccess cellAccess = new CrossTableCellDataAccess(dataSet,crossFieldNames,crossKeyValues,"data");
		columns = reportTable.getTableColumns();
		for(int c=fixedCount;c<columns.length;c++){
			columns[c].setDataType(10);
			columns[c].setTableCellDataAccess(cellAccess);
		}
		String dateText = dateString(startYear,startMonth,startDay);
		if((groupFlags & 1)!=0){
			dateText = new StringBuffer(String.valueOf(dateText)).append(":").append(dateString(endYear,endMonth,endDay)).toString();
		}
		String title = new StringBuffer(String.valueOf(rptName)).append('(').append(TitleTypeRptData[rptDataType]).append(")")
				.append(corpName!=null ? new StringBuffer("-").append(corpName).toString() : "").append(':').append(dateText)
				.toString();
		reportTable.openQueryDataSet(dataWindow);
		dataWindow.createSqlInternalFrame(title,reportTable);
		// Print format name "BW" plus the report name.
		reportTable.setPrintFormatName(2,new StringBuffer("BW").append(rptName).append("/BW").append(rptName).append(":%").toString());
	}

	public static final void reportGraphQuery() throws SQLException,DataSetException,PrintFormat.PrintFormatErrorException{
		reportGraph(null,false,null);
	}
	public static final void reportGraphQuery(String graphTitle) throws SQLException,DataSetException,PrintFormat.PrintFormatErrorException{
		reportGraph(graphTitle,false,null);
	}
	public static final void reportGraphQuery(String graphTitle,int dateRange[])throws SQLException,DataSetException,PrintFormat.PrintFormatErrorException{
		reportGraph(graphTitle,false,dateRange);
	}
	public static final void reportGraphPrint()throws SQLException,DataSetException ,PrintFormat.PrintFormatErrorException {
		reportGraph(null,true,null);
	}
	public static final void reportGraph(String graphTitle,boolean printAction,int[] dateRange)throws SQLException, DataSetException, PrintFormat.PrintFormatErrorException {
		reportGraph(graphTitle,printAction?1:0,dateRange);
	}
	/**
	 * Fills the chart recursively. Level 1 sets groups by the given mode, level 0 items by
	 * graphCmpMode1, level -1 reads a value. Mode 6 at level 1 skips groups. Values come from the
	 * dictionary keyed "Y-M-D.corp.row.col", missing ones being 0.
	 */
	private static void loopGetGraphData(GraphData graphdata,Dictionary db,int level,int mode,int group,int item,int year,int month,int day,String corpCode,int rowId,int colId){
		if(level==-1){
			// Defaults fill unit, row and column when not compared.
			if(corpCode==null) corpCode = idCorp;
			if(rowId==0) rowId = idRow;
			if(colId==0) colId = idCol;
			String key = new StringBuffer().append(year).append('-').append(month).append('-').append(day).append('.').append(corpCode).append('.').append(rowId).append('.').append(colId).toString();
			Object obj1 = db.get(key);
			double value = ((obj1 instanceof Number)) ? ((Number)obj1).doubleValue() : 0.0D;
			graphdata.setValue(group, item, value);
		}
		else{
			if( (level==1) && (mode==6) ){
				loopGetGraphData(graphdata,db,0,graphCmpMode1,group,item,year,month,day,corpCode,rowId,colId);
			}
			else{
				if( (level!=0) && (level!=1) ) throw new IllegalArgumentException();
				int subMode = -1;
				if(level==1){
					subMode = graphCmpMode1;
				}
				String titleId = null;
				String titleText;
				String itemText;
				if(mode==0){
//按日
					titleText = "日期";
					// Goes back count-1 days; e.g. count 3 gives day-2, day-1, day.
					for(int idx = 0; idx<ymd[(level*3)+0];idx++){ 
						long msPerDay = (24*60*60*1000L); //一天的毫秒数
						long time = Utilities.toLongTime(year,month,day)-(ymd[(level*3)+0]-1-idx)*msPerDay;
						Calendar cal = Utilities.getStaticCalendars(time);
						int newYear = cal.get(Calendar.YEAR);
						int newMonth = cal.get(Calendar.MONTH)+1;
						int newDay = cal.get(Calendar.DAY_OF_MONTH);
						loopGetGraphData(graphdata,db,level-1,subMode,group,item,newYear,newMonth,newDay,corpCode,rowId,colId);
						itemText = new StringBuffer().append(newYear).append('-').append(newMonth).append((newDay!=0)?new StringBuffer("-").append(newDay).toString():"").toString();
						if(level==1){
							graphdata.setGroupText(itemText,idx);
							group++;
						}
						else{
							graphdata.setItemText(itemText,idx);
							item++;
						}
					}
				}
				else if(mode==1){
//按月
					titleText = "日期";
					for(int idx = 0; idx<ymd[(level*3)+1];idx++){
						int newYear = year;
						// Month 2 with count 4 gives months 11 and 12 of the previous year, then 1
						// and 2.
						int newMonth = month-(ymd[(level*3)+1]-1-idx);
						while(newMonth<=0){
							newMonth += 12;
							newYear--;
						}
						loopGetGraphData(graphdata,db,level-1,subMode,group,item,newYear,newMonth,day,corpCode,rowId,colId);
						itemText = new StringBuffer().append(newYear).append('-').append(newMonth).append((day!=0)?new StringBuffer("-").append(day).toString():"").toString();
						if(level==1){
							graphdata.setGroupText(itemText,idx);
							group++;
						}
						else{
							graphdata.setItemText(itemText,idx);
							item++;
						}
					}
				}
				else if(mode==2){
//按年
					titleText = "日期";
					for(int idx = 0; idx<ymd[(level*3)+2];idx++){
						// Years counted back the same way.
						int newYear = year-(ymd[(level*3)+2]-1-idx);
						loopGetGraphData(graphdata,db,level-1,subMode,group,item,newYear,month,day,corpCode,rowId,colId);
						itemText = new StringBuffer().append(newYear).append('-').append(month).append((day!=0)?new StringBuffer("-").append(day).toString():"").toString();
						if(level==1){
							graphdata.setGroupText(itemText,idx);
							group++;
						}
						else{
							graphdata.setItemText(itemText,idx);
							item++;
						}
					}
				}
				else if(mode==3){
//单位
					titleId = "单位码";
					titleText = "上报单位名";
					// Unit ids come from the comma list, names from the parallel array.
					String cmpIds[] = Utilities.splitString((String)graphCmpItemValue[(level*3)+0],',');
					String cmpTexts[] = graphCmpItemValue2[(level*3)+0];					
					for(int idc=0;idc<cmpIds.length;idc++){
						loopGetGraphData(graphdata,db,level-1,subMode,group,item,year,month,day,cmpIds[idc],rowId,colId);
						String idText = cmpIds[idc];
						itemText = cmpTexts[idc];
						if(level==1){
							graphdata.setGroupId(idText,idc);
							graphdata.setGroupText(itemText,idc);
							group++;
						}
						else{
							graphdata.setItemId(idText,idc);
							graphdata.setItemText(itemText,idc);
							item++;
						}
					}
				}
				else{
//行号 列号
					if(mode!=4 && mode!=5) throw new IllegalArgumentException();
					String prefix = mode!=4 ? "列" : "行";
					titleId = new StringBuffer(String.valueOf(prefix)).append("号").toString(); 
					titleText = new StringBuffer(String.valueOf(prefix)).append("项目").toString();
					// Index level*3 + (mode-3) gives rows for mode 4 and columns for mode 5.
					int cmpIds[] = (int[])graphCmpItemValue[(level*3)+(mode-3)];
					String cmpTexts[] = graphCmpItemValue2[(level*3)+(mode-3)];					
					for(int idc=0;idc<cmpIds.length;idc++){
						loopGetGraphData(graphdata,db,level-1,subMode,group,item,year,month,day,corpCode,(mode==4?cmpIds[idc]:rowId),(mode==5?cmpIds[idc]:colId));
						String idText = new StringBuffer().append(cmpIds[idc]).toString();
						itemText = cmpTexts[idc];
						if(level==1){
							graphdata.setGroupId(idText,idc);
							graphdata.setGroupText(itemText,idc);
							group++;
						}
						else{
							graphdata.setItemId(idText,idc);
							graphdata.setItemText(itemText,idc);
							item++;
						}
					}
				}
				// Titles are set after the loop.
				if(level==1){
					graphdata.setGroupIdInteger(true);
					graphdata.setTitleGroupId(titleId);
					graphdata.setTitleGroupText(titleText);
				}
				else{
					graphdata.setItemIdInteger(true);
					graphdata.setTitleItemId(titleId);
					graphdata.setTitleItemText(titleText);
				}
			}
		}
	}
	
	public static final void setEMailInfo()
		throws SQLException,DataSetException {
		// Delegates to ErpdataTool.
		ErpdataTool.setEMailInfo();
	}	


    /**
     * dealType: 1 = print directly, 2 = return a tabbed pane, otherwise open an internal frame.
     */
    public final static JTabbedPane reportGraph(String pfname, int dealType, int[] iDate) throws SQLException, DataSetException, PrintFormat.PrintFormatErrorException {

        // Given dates are copied into the shared slots.
        if (iDate != null && iDate != DialogPanel.dateValue) System.arraycopy(iDate, 0, DialogPanel.dateValue, 0, 6);

        if (!ErprDialogPanel.askReportGraph(dealType == 1,
                pfname, iDate == null, chartStyle)) {
            return null;
        }

        // Day is 0 for monthly reports.
        int[] dates = DialogPanel.dateValue;
        int year = dates[0];
        int month = dates[1];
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
            // Day comparison needs a daily report.
            if (!isDayReport)
                return null;
            int days;
            // Goes back the larger day count minus one; e.g. 3 and 5 give 4 days back.
            days = ymd[0] <= ymd[3] ? ymd[3] : ymd[0];
            long t = Utilities.toLongTime(year, month, day) -
                    (days - 1) * 24l * 60l * 60l * 1000l;
            Calendar c = Utilities.getStaticCalendars(t);
            year2 = c.get(Calendar.YEAR);
            month2 = c.get(Calendar.MONTH) + 1;
            day2 = c.get(Calendar.DATE);
        }                                                                                                              //**月比较
        else if (graphCmpMode1 == 1 || graphCmpMode2 == 1) {
            int months;
            // The larger month count sets the start month.
            months = ymd[1] <= ymd[4] ? ymd[4] : ymd[1];
            month2 = month - (months - 1);
            while (month2 <= 0) {
                month2 += 12;
                year2--;
            }
        }                                                                                                              //**年比较
        else if (graphCmpMode1 == 2 || graphCmpMode2 == 2) {
            int years;
            // The larger year count sets the start year.
            years = ymd[2] <= ymd[5] ? ymd[5] : ymd[2];
            year2 = year - (years - 1);
        }

        GraphData graphData = new GraphData();

        String table_name = Tac.RptDataName[rptDataType];
        // Compared units, rows and columns come from whichever mode compares them.
        String corp_ids = graphCmpMode1 == 3 ? (String) graphCmpItemValue[0] :
                (graphCmpMode2 == 3 ? (String) graphCmpItemValue[3] : idCorp);
        String[] corp_names = graphCmpMode1 == 3 ? graphCmpItemValue2[0] :
                (graphCmpMode2 == 3 ? graphCmpItemValue2[3] : new String[]{nameCorp});
        int[] rptrow_ids = graphCmpMode1 == 4 ? (int[]) graphCmpItemValue[1] :
                (graphCmpMode2 == 4 ? (int[]) graphCmpItemValue[4] : null);
        int[] rptcol_ids = graphCmpMode1 == 5 ? (int[]) graphCmpItemValue[2] :
                (graphCmpMode2 == 5 ? (int[]) graphCmpItemValue[5] : null);
        // Selects all values the loop may need.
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
        // A single date is added only when the range is one date.
        if (year == year2 && month == month2 && day == day2) {
            title = new StringBuffer(title).append(":").append(year).append('-').append(month).toString();
            if (day > 0)
                title = new StringBuffer(title).append("-").append(day).toString();
        }
        if (rptrow_ids == null && nameRow != null) {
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
        // Keys follow the same pattern as loopGetGraphData.
        Dictionary data = JDBC.sqlSelectTo(null, null, sql, "%0-%1-%2.%3.%4.%5", 6);

        // Graph type graphMode + 1; style from chartStyle.
        graphData.setGraphType(graphMode + 1);
        graphData.setGraphStyle(chartStyle[graphMode]);
        // Starts at level 1 with graphCmpMode2.
        loopGetGraphData(graphData, data, 1, graphCmpMode2, 0, 0, year, month, day, null, 0, 0);

        if (dealType != 1) {
            //***自定义处理方法（自定义菜单Ａｃｔｉｏｎ）
            if (paramSelected != null && paramSelected.length > 0) {
                String[] cmds = new String[paramSelected.length];
                ActionListener[] als = new ActionListener[paramSelected.length];
                ExecuteTacActionListener etal = new ExecuteTacActionListener(dates, null);
                for (int i = 0; i < als.length; i++) {
                    als[i] = etal;
                    cmds[i] = new StringBuffer("2|15|").append(paramSelected[i]).toString();
                }
                graphData.setPupupMenuItems(paramSelected, cmds, als);
            }

            // Type 2 returns the pane for embedding.
            if (dealType == 2) {
                return graphData.createTabbedPane();
            } else {
                graphData.createInternalFrame();
            }
        } else
            graphData.printGraph(2);

        return null;
    }

    /**
     * Asks once using the first id as the format name, then builds a tab per report through
     * reportGraph with dealType 2; titles are parallel to ids.
     */
    public final static void reportGraph(String title, String[] reportIds, String[] titles) throws SQLException, DataSetException, PrintFormat.PrintFormatErrorException {

        if (!ErprDialogPanel.askReportGraph(false,
                reportIds[0], true, chartStyle)) {
            return;
        }

        JTabbedPane tabbed = new JTabbedPane();

        for (int i = 0; i < reportIds.length; i++) {
            JTabbedPane pane = reportGraph(reportIds[i], 2, DialogPanel.dateValue);
            tabbed.addTab(titles[i], pane);
        }

        MainFrame.getDesktopPane().createInternalFrame(title, tabbed);
    }

    /*map--------------------------------------*/
    /** Doubles single quotes so the value can sit inside a quoted SQL literal. */
    private static String escapeSqlQuotes(String value) {
        // Example: "a'b" becomes "a''b"; null becomes "null".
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

    /**
     * Name of a unit from rptcorp.
     */
    public final static String findCorpName(String idcorp) throws SQLException {
        return (String) JDBC.sqlSelect1((Connection) null, new StringBuffer("SELECT name FROM rptcorp WHERE corp='").append(escapeSqlQuotes(idcorp)).append("'").toString());
    }

    /**
     * Name of a report from rptname.
     */
    public final static String findReportName(String idreport) throws SQLException {
        return (String) JDBC.sqlSelect1((Connection) null, new StringBuffer("SELECT rptname FROM rptname WHERE rptid='").append(escapeSqlQuotes(idreport)).append("'").toString());
    }

    /**
     * Report type; bit 1 marks daily reports in viewReport.
     */
    public final static int findReportType(String idreport) throws SQLException {
        return JDBC.sqlSelectInt((Connection) null, new StringBuffer("SELECT rpttype FROM rptname WHERE rptid='").append(escapeSqlQuotes(idreport)).append("'").toString());
    }

    /*filter----------------*/
    public final static String getRptidlimitFilter(int limitType) {
        // Types 0 to 2 pick the key; type 2 falls back to rptidlimit; no limit gives null.
        String limit = null;
        try {
            String[] filters = new String[]{"rptidlimit", "rptcelldeflim", "rptgenlim"};
            limit = ErpdataConfig.getCurrentUserInfo(filters[limitType]);
            if (limitType == 2 && limit == null)
                limit = ErpdataConfig.getCurrentUserInfo("rptidlimit");
        } catch (Exception e) {
        }
        return limit == null ? null : Utilities.filterFormat("or", "rptid like '%0'", null, limit, true);
    }

    /**
     * Unit limit filter, built the same way.
     */
    public final static String getRptcorplimitFilter() {
        String limit = null;
        try {
            limit = ErpdataConfig.getCurrentUserInfo("rptcorplimit");
        } catch (Exception e) {
        }
        return limit == null ? null : Utilities.filterFormat("or", "corp like '%0'", null, limit, true);
    }
    /**
     * Appended to chart titles when rows or columns are not compared.
     */
    public static String nameRow;
    public static String nameCol;
    /**
     * Index into chartStyle; graph type is graphMode + 1.
     */
    public static int graphMode;
    /**
     * One style per graph mode.
     */
    public static int[] chartStyle = new int[]{831, 63, 636};
    /**
     * 6 means no group level.
     */
    public static int graphCmpMode2 = 6;

    /**
     * Custom chart menu items; null means none.
     */
    public static String[] paramSelected;
}
