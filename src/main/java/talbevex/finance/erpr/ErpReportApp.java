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

public final class ErpReportApp {

    private ErpReportApp() {
    }

    public static final void userManage() throws DataSetException, SQLException {
        // The four report limit keys are passed to the shared user management with mode 0.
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

    public static String idReport,
                         /**
                          * 报表单位编码
                          */
                         idCorp;

    public static int rptDataType;

    //// 报表查询参数。
    public static boolean isDayReport;

    public static int[] indexQueryDataSort;

    /**
     * 公共区 : 报表查询数据显示表。
     */
    public static class MoreReportDataTable extends GridTable {

        // 参数。
        final int[] dateValue;

        final String listCorpId, idReport, nameReport;

        final int rptDataType;

        final int[] indexQueryDataSort;

        final int selectedQueryDataSort;
        final int optionsQueryData;

        // 选项的 2、4 位与数据特征：4=起止月日相同，2=单一单位。
        private final int totagFlags;

        protected Print newPrint() {
            Print print = new Print();
            // The day is passed only for day reports; 0 stands for a monthly date.
            print.setDefaultYearMonthDay(dateValue[0], dateValue[1],
                                         isDayReport ? dateValue[2] : 0, true);
            print.defineMacro("年月", new StringBuffer().append("\"").append(
                    (int) dateValue[0]).append(" 年 ").append(
                    (int) dateValue[1]).append(" 月\"").toString());
            print.setDefaultReportDataTT(rptDataType);
            print.setDefaultReportId(idReport);
            print.addDefaultGlobalVar("PRINTDATE", printDate);
            print.addDefaultGlobalVar("THELISTCORPID", listCorpId);
            // Unit macros are defined only when one unit is given. A comma-separated list has no
            // single unit code or name.
            if (listCorpId != null && listCorpId.indexOf(',') < 0) { // 单一单位特有的宏。
                print.addDefaultGlobalVar("THECORPID", listCorpId);
                print.setDefaultCorpId(listCorpId);
                String corpName = null;
                try {
                    // The name is looked up from the static idCorp rather than listCorpId. If the
                    // lookup fails, THECORPNAME is set to null and printing goes on.
                    corpName = findCorpName(idCorp);
                } catch (Exception e) {
                    Message.printException(e, MainApp.isDebug);
                }
                print.addDefaultGlobalVar("THECORPNAME", corpName);
            }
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
            print.addDefaultGlobalVar("table", this);
            // 定义取值数组与表头宏函数。
            int nLeftFixed = this.getLeftFixedColumns();
            print.defineMacro("nLeftFixed", nLeftFixed);
            TableColumn[] tCols = this.getTableColumns();
            int nCount = tCols.length;
            print.addDefaultGlobalVar("tableColumns", tCols);
            print.defineMacro("DATACOLUMNCOUNT", nCount - nLeftFixed);
            // The macro text is built with bounds checks, so a data-column index outside
            // 0..count-1 yields null instead of an array error. nLeftFixed is added to skip the
            // fixed left columns; for example, with 2 fixed and 10 total columns, index 0 reads
            // tableColumns[2] and 8 is out of range.
            print.defineMacro("GETDATA$1",
                              new StringBuffer().append("(%0)>=0&&(%0)<").append(
                                      nCount - nLeftFixed).append(
                                      "?table.getCellValue(getRowGetData(),tableColumns[(%0)+").
                              append(nLeftFixed).append("]):null").toString());
            print.defineMacro("GETCELL$1", "table.getCellValue(getRowGetData(),%0)");
            // Same bounds check as GETDATA; %1 picks the part of a caption split on '|' for
            // multi-level headers.
            print.defineMacro("GETCAPTION$2",
                              new StringBuffer().append("(%0)>=0&&(%0)<").append(
                                      nCount - nLeftFixed).append(
                                      "?melrarix.util.Utilities.subSplitString(tableColumns[(%0)+").
                              append(nLeftFixed).append("].displayCaption,'|',%1):null").toString());
            print.defineMacro("GETCAPTION$1",
                              new StringBuffer().append("(%0)>=0&&(%0)<").append(
                                      nCount - nLeftFixed).append("?tableColumns[(%0)+").
                              append(nLeftFixed).append("].displayCaption:null").toString());
            return print;
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (e.getActionCommand().equals("sna"))
                viewGenLedger();
            else if (e.getActionCommand().equals("viewdetail")) {
                viewSubCorpData();
            }
        }

        private Object[] getKeyValue() {
            TableColumn tCol = getSelectedColumn();
            if (tCol == null)
                return null;
            TableCellDataAccess tcda = tCol.getTableCellDataAccess();
            if (!(tcda instanceof CrossTableCellDataAccess)) {
                Message.showInformationDialog("查询", "当前单元需要定位于数值单元进行该查询");
                return null;
            }
            String[] cols;
            CrossTableCellDataAccess ctda = (CrossTableCellDataAccess) tcda;
            Object[] s = null;
            try {
                cols = ctda.getColumns();
                s = ctda.forEachColumns(null, null, dataSet, -1, tCol);
            } catch (Exception e) {
                return null;
            }
            Object[] t = new Object[4];
            // The key array is {date copy, unit, rptrowid, rptcolid}. The date copy holds start
            // values in slots 0 to 2 and end values in slots 3 to 5. A year, month or day column
            // of the clicked cell overwrites both start and end, which narrows that part of the
            // range to one value.
            int[] tdate = (int[]) (t[0] = ErpReportApp.dupIntArray(dateValue));
            int idx = Utilities.findAtStringArrayNoCase(cols, "year");
            if (idx >= 0) {
                tdate[3] = tdate[0] = ((Number) s[idx]).intValue();
            }
            idx = Utilities.findAtStringArrayNoCase(cols, "month");
            if (idx >= 0)
                tdate[4] = tdate[1] = ((Number) s[idx]).intValue();
            idx = Utilities.findAtStringArrayNoCase(cols, "day");
            if (idx >= 0)
                tdate[5] = tdate[2] = ((Number) s[idx]).intValue();
            idx = Utilities.findAtStringArrayNoCase(cols, "corp"); // 集合单位
            // Without a "corp" column the cell covers every unit in the list, so the whole list is
            // passed on.
            t[1] = (idx < 0) ? listCorpId : s[idx];
            // rptrowid, rptcolid
            idx = Utilities.findAtStringArrayNoCase(cols, "rptrowid");
            // Both rptrowid and rptcolid must come from the cross columns. Without them no single
            // report cell can be located, so null is returned and callers do nothing.
            if (idx < 0)
                return null;
            t[2] = s[idx];
            idx = Utilities.findAtStringArrayNoCase(cols, "rptcolid");
            if (idx < 0)
                return null;
            t[3] = s[idx];
            return t;
        }

        private boolean isTotalData(Object[] ts) {
            int[] tdate = (int[]) ts[0];
            // A query is treated as a single cell only when both date triples match and the unit
            // string holds no comma after its first character. Any range or multi-unit list counts
            // as total data and goes to the cross query instead of opening one report.
            if (tdate[0] == tdate[3] && tdate[1] == tdate[4] &&
                tdate[2] == tdate[5] && ((String) ts[1]).indexOf(',') <= 0)
                return false;
            else
                return true;
        }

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

        public void viewSubCorpData() {
            Object[] ts = getKeyValue();
            if (ts == null)
                return;
            try {
                if (getInterposeTac() != null) {
                    Object o0 = getInterposeTac().callProc(
                            "beforeViewDetailData",
                            new Object[] {ts});
                    // The table's formula script can veto the detail query by returning Boolean
                    // false from beforeViewDetailData; any other result lets it go on.
                    if (o0 instanceof Boolean && !((Boolean) o0).booleanValue()) {
                        return;
                    }
                }
                boolean isTotal = isTotalData(ts);
                if (isTotal) {
                    doReportDataQuery(
                            (int[]) ts[0], (String) ts[1], idReport,
                            nameReport, rptDataType,
                            new int[] {((Number) ts[2]).intValue()},
                            new int[] {((Number) ts[3]).intValue()},
                            indexQueryDataSort, selectedQueryDataSort,
                            6);
                } else {
                    int[] tDate = (int[]) ts[0];
                    viewReportData(true, (int) tDate[0], (int) tDate[1],
                                   (int) tDate[2], (String) ts[1], idReport, rptDataType, null, null);
                }
            } catch (Exception e) {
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
            // The date and sort arrays are copied, so later changes to the caller's arrays do not
            // affect this table.
            this.dateValue = (int[]) (ErpReportApp.dupIntArray(date));
            this.listCorpId = listCorpId;
            this.idReport = idReport;

            // A failed name lookup leaves nameReport null, and the report-specific formula key
            // then begins with "null".
            if (nameReport == null)
                try {
                    nameReport = findReportName(idReport);
                } catch (Exception e) {
                }
            this.nameReport = nameReport;
            this.rptDataType = rptDataType;
            this.indexQueryDataSort = (int[]) (ErpReportApp.dupIntArray(
                    indexQueryDataSort));
            this.selectedQueryDataSort = selectedQueryDataSort;
            this.optionsQueryData = optionsQueryData;
            // Bit 4 is set when start and end match in the month and day slots (1 and 2 against 4
            // and 5); the year slots are not compared. Bit 2 is set when listCorpId holds no
            // comma, meaning a single unit. listCorpId must not be null here.
            int f = (date[1] == date[4] && date[2] == date[5] ? 4 : 0) |
                    (listCorpId.indexOf(',') >= 0 ? 0 : 2);
            // Only bits 2 and 4 of the options are kept and ORed with the data flags, so a set
            // option bit stays set even when the data does not have that feature.
            totagFlags = (optionsQueryData & 6) | f;
            addPopupMenuItem("明细数据", "viewdetail");
            addPopupMenuItem("总帐数据", "sna");
            this.setAcceptActionCommands(new String[] {"viewdetail", "sna"});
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

        final int year, rptDataType;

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
                    Object o = getCellValue(-1, tCol);
                    // Cells that are empty or show false are skipped, so only cells marked as
                    // present open a report.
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
                    // Month, report id and unit are taken from the cross columns by
                    // case-insensitive name. A report is opened only when all three are found and
                    // the month is positive.
                    for (int j = 0; j < cols.length; j++) {
                        if (cols[j].equalsIgnoreCase("month"))
                            month = ((Number) s[j]).intValue();
                        else if (cols[j].equalsIgnoreCase("rptid"))
                            rptid = (String) s[j];
                        else if (cols[j].equalsIgnoreCase("corp"))
                            corp = (String) s[j];
                    }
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

        final int year, month, day;
        final String idCorp, idReport;
        final int rptDataType;
        final String subCorpList;

        final boolean readOnly;

        int[] cellsReadOnly;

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

        public void recalcReportData() {
            try {
                // Pending edits are saved first, so the recalculation reads stored values. If any
                // data set is still changed or changing after save, the save did not complete and
                // the run stops.
                if (!readOnly) {
                    save();
                    if (isAllDataSetChangedOrChanging()) {
                        return;
                    }
                }
                ErpReportApp.recalcReportData(2, year, month,
                                              day, idReport, idCorp, rptDataType);
                // The source data set is refreshed before the view data set so the grid reloads
                // recalculated values.
                if (this.getSourceDataSet() != null)
                    this.getSourceDataSet().refresh();
                dataSet.refresh();
                forceRedraw = true;
                repaint();
            } catch (Exception e) {
                Message.printException(e, MainApp.isDebug);
            }
        }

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

        private int getRptcolid() {
            TableColumn tCol = getSelectedColumn();
            if (tCol == null || tCol.cellId == null)
                return -1;
            String cellid = (String) tCol.cellId;
            if (!cellid.startsWith("*{"))
                return -1;
            // The cell id is read as "*{" followed by a decimal rptcolid and "}"; an index below 3
            // means no digits lie between the braces, so the column is not a value cell and -1 is
            // returned.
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

        protected void onSelectedCellChanged(int selectedRow,
                                             int selectedColumn) {
            super.onSelectedCellChanged(selectedRow, selectedColumn);
            if (cellsReadOnly != null) {
                int rptrowid = getRptrowid();
                int rptcolid = getRptcolid();
                // Ids of zero or below mean the current row or column is not a report value cell,
                // so the read-write flag is left as it was.
                if (rptrowid > 0 && rptcolid > 0) {
                    // Read-only cells are keyed as (rptcolid << 16) | rptrowid, the same packing
                    // the constructor uses; for example column 3, row 12 gives 196620. The binary
                    // search only works because the SQL sorts by rptcolid and then rptrowid, which
                    // matches ascending order of the packed key while both ids stay below 65536.
                    boolean isReadOnly = (Utilities.binarySearch(
                            cellsReadOnly, (rptcolid << 16) | rptrowid) >= 0);
                    setRwFlags(1, isReadOnly);
                }
            }
        }

        public void print() {
            // Printing passes its parameters through shared static fields, so it overwrites the
            // global dialog date and report selection with this table's values.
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
            // "recalc" and "viewdetail" are accepted only when their menu items are added below.
            setAcceptActionCommands(new String[] {"sna", "check"});
            String subCorps = null;
            try {
                subCorps = loadSubCorps(idCorp, null, 0);
            } catch (Exception e) {
            }
            // The sub-unit menu item is added only when sub-units exist; viewSubCorpData also
            // returns early on a null list.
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
                Object[][] dates = (Object[][]) null;
                try {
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
                        // Each packed value must fit its half: a rptrowid of 65536 or more would
                        // spill into the rptcolid bits and match the wrong cell.
                        cellsReadOnly[i] = (((
                                ((Number) dates[i][1]).intValue()) << 16) |
                                ((Number) dates[i][
                                 0]).intValue());
                        // 高 16 位为 rptcolid，低 16 位为 rptrowid。
                    }
                }
            }
            exportTacSysid = 2;
            exportTacType = 0;
            exportTacName = new StringBuffer().append("Export").append(idReport).
                            toString();
            // 加入查询定义宏 查询公式 添加到菜单中
            try {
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

    static String getUseFlagWhere() {
        try {
            // The usage-flag filter applies only when table 50 defines an uflag field. Otherwise,
            // or when the check fails, null means no extra condition.
            if (JDBC.sqlSelectInt("select count(*) from flddef where tblid=50" +
                                  " and fldname='uflag'") > 0) {
                return "(uflag=0 or uflag is null)";
            }
        } catch (Exception e) {
        }
        return null;
    }

    static Date printDate;
}
