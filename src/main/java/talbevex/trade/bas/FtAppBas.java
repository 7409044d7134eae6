/*
 * Static helpers that build the trade package's setup windows and open configured data windows.
 * The ratify chain builders pair a ratifyitem master grid with a ratifylink detail grid bound on
 * rcode, and they can import a chain from another workspace. The authorization and message task
 * builders each configure one grid and open it in an internal frame. Data windows are found in
 * datawin, or through an ftdatatbl sheet code, and get a CreateDataTable whose macro dictionary
 * carries arguments and bcode limit filters. They are opened through openDataWindowForDesc. The
 * remaining methods are standalone utilities for splitting totals, ranking rows, merging arrays,
 * printing and parsing codes.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import melrarix.awt.ComponentValueGetter;
import melrarix.awt.DefaultDialogInputValidCheck;
import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCode;
import melrarix.borlanddx.BdxCodeData;
import melrarix.borlanddx.DxUtil;
import melrarix.dx.ArrayCodeData;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.LoginDialog;
import talbevex.trade.cfg.UBLConfig;

/**
 * 基本操作类
 */

public final class FtAppBas {
    /**
     * Master grid for ratifyitem that adds handling for the importRatifyFromOtherWS popup command.
     * ratifylinkTable must point at the detail grid before that command fires, because the import
     * writes link rows into it.
     */
    private static class RatifyitemTable extends GridTable {
        public Table ratifylinkTable;

        public void actionPerformed(ActionEvent event) {
            try {
                // The base class handles every command first, and only afterwards is the import
                // command checked, so the grid's own handling still runs for that command.
                super.actionPerformed(event);
                String actionCommand = event.getActionCommand();
                if ("importRatifyFromOtherWS".equals(actionCommand)) {
                    // Pending edits must be saved first. When trySaveChanges reports failure, the
                    // import is skipped and the grid is left as it was.
                    if (!this.trySaveChanges()) {
                        return;
                    }
                    importRatifyFromOtherWS(this, ratifylinkTable);
                }
            } catch (Exception ex) {
                // Any failure, including one from the import dialog or from the other workspace's
                // queries, is printed to Message.out and not passed back to the event dispatch.
                ex.printStackTrace(Message.out);
            }
        }
    };

    /**
     * 定义审批链
     * 
     * @exception DataSetException
     */
    public final static void defineRatifyLinkx() throws DataSetException {
        // Builds the ratify chain window in the layout where bcode and the minvalue/maxvalue range
        // are ratifyitem columns. A ratifyitem master grid sits above a ratifylink detail grid in
        // a vertical split, and both are handed to the frame through dw.
        ErpdataDataWindow dw = new ErpdataDataWindow();
        GridTable t2 = new GridTable();
        RatifyitemTable t1 = new RatifyitemTable();
        t1.ratifylinkTable = t2;
        t1.setDatasetTablename("ratifyitem");
        t1.setDatasetQuery("select * from ratifyitem");
        t1.setPreferredSize(new Dimension(0, 40));
        t1.addColumns(
                new String[] { "rcode", "rname", "bcode", "minvalue", "maxvalue", "rtype", "status1", "status2", "status3" });
        t1.setFlagSelectedOptions(35);
        TableColumn[] cs = t1.getTableColumns();

        // Applies the same option flag to rcode, rname and bcode, the first three columns added
        // above. The indices follow the addColumns order, so reordering that array changes which
        // columns get the flag.
        for (int i = 0; i < 3; i++) {
            cs[i].setOptions(32768, true);
        }
        // The department picker serves as both the code-to-name map and the input helper for the
        // bcode column, so stored codes are shown and chosen through the same bcode list.
        SelectCode deptselect = new SelectCode(
                new BdxCodeData("select bcode,bname,shortcode from bcode where bcode>' ' order by 1"), "选择部门人员");
        deptselect.setOptions(260, true);
        cs[2].setCodeNameMap(deptselect);
        cs[2].setAidInputer(deptselect);
        cs[0].width = 80;
        cs[3].width = cs[4].width = 80;
        cs[5].setMutilineTextAidInputer();
        // code=0,name=1,bcode=2,minvalue=3,maxvalue=4,rtype=5,status1=6,status2=7,satus3=8
        TableColumn cs6 = cs[6];
        TableColumn cs7 = cs[7];
        TableColumn cs8 = cs[8];
        cs6.width = cs7.width = cs8.width = 48;
        t1.setFindStyle(2);
        t1.setFindKeys(new String[] { "rcode", "rname" });
        // The master dataset is opened here, before t2.setParameterRow and addDetail take
        // t1.getDataSet().
        t1.openQueryDataSet(dw, false);
        t1.setSaveChangesOnPerRow(true);

        t2.setDatasetTablename("ratifylink");
        t2.addColumns(new String[] { "rcode", "levl", "rwcode", "rmode" }, new String[4]);
        // From here on cs holds the detail grid's columns, so the indices below refer to t2:
        // rcode, levl, rwcode and rmode.
        cs = t2.getTableColumns();
        cs[0].setOptions(1, true);
        // Flags levl and rwcode, at indices 1 and 2.
        for (int i = 1; i < 3; i++) {
            cs[i].setOptions(32768, true);
        }
        // The wcode query is opened and registered with dw alongside the grids' datasets.
        QueryDataSet qds_wcode = dw.openQueryDataSet("select wcode,wname,shortcode from wcode where wcode>' '");
        dw.addDataSet(qds_wcode);
        // The rwcode picker reads codes and names from the bcode table, the same source as the
        // department picker.
        SelectCode wcodeselect = new SelectCode(
                new BdxCodeData("select bcode,bname,shortcode from bcode where bcode>' '"), "选择人员");
        wcodeselect.setOptions(256, true);
        cs[2].setCodeNameMap(wcodeselect);
        cs[2].setAidInputer(wcodeselect);
        cs[2].width = 128;
        cs[3].createShortStringMap(new String[] { "会审", "单审", "选审" });
        cs[3].setOptions(33554432, true);
        cs[3].width = 56;

        String[] masterColumns = new String[] { "rcode" };
        // The :rcode parameter is bound from the master's current row through setParameterRow. The
        // detail therefore lists only the links of the selected ratifyitem, ordered in SQL by
        // rcode, htype, bcode, levl and xh.
        t2.setDatasetQuery("select * from ratifylink where rcode=:rcode order by rcode, htype, bcode,levl, xh");
        t2.setColumnsFromMaster(masterColumns);
        t2.setParameterRow(t1.getDataSet());
        t2.openQueryDataSet(dw, null, null, null, null, false);
        t2.setCaseDataSetAccess(t1, 15);

        // addDetail ties the detail dataset to the master on rcode = rcode, the same single key
        // that feeds the query parameter.
        t1.addDetail(t2.getDataSet(), masterColumns, masterColumns);
        t1.setCascadeUpdateColumns(new String[] { "rcode" }, new Object[] { " " });

        // A separator is followed by the import entry. Its command string must equal the one
        // RatifyitemTable.actionPerformed compares against.
        t1.addPopupMenuItem("-", "");
        t1.addPopupMenuItem("导入其它账套配置", "importRatifyFromOtherWS");
        JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new ScrollBarPanel(t1, 3),
                new ScrollBarPanel(t2, 3));
        dw.createSqlInternalFrame("定义审批链", sp, new Table[] { t1, t2 }, t1);
        // This is set after the frame is built, because a proportional divider position only takes
        // effect once the split pane has a size.
        sp.setDividerLocation(0.5);
    }

    /**
     * 定义审批链
     * 
     * @exception DataSetException
     */
    public final static void defineRatifyLink() throws DataSetException {
        // Builds the ratify chain window in the layout where bcode, minvalue, maxvalue and htype
        // are columns on each ratifylink row instead of on ratifyitem. The master-detail wiring
        // and the import popup match defineRatifyLinkx.
        ErpdataDataWindow dw = new ErpdataDataWindow();
        GridTable t2 = new GridTable();
        RatifyitemTable t1 = new RatifyitemTable();
        t1.ratifylinkTable = t2;
        t1.setDatasetTablename("ratifyitem");
        t1.setDatasetQuery("select * from ratifyitem");
        t1.setPreferredSize(new Dimension(0, 40));
        t1.addColumns(new String[] { "rcode", "rname", "rtype", "status1", "status2", "status3" });
        t1.setFlagSelectedOptions(35);
        TableColumn[] cs = t1.getTableColumns();

        // In this layout the first three master columns are rcode, rname and rtype.
        for (int i = 0; i < 3; i++) {
            cs[i].setOptions(32768, true);
        }
        SelectCode deptselect = new SelectCode(
                new BdxCodeData("select bcode,bname,shortcode from bcode where bcode>' ' order by 1"), "选择部门人员");
        deptselect.setOptions(260, true);
        cs[0].width = 80;
        // rtype, at index 2, gets a multi-line text editor.
        cs[2].setMutilineTextAidInputer();
        t1.setFindStyle(2);
        t1.setFindKeys(new String[] { "rcode", "rname" });
        t1.openQueryDataSet(dw, false);
        t1.setSaveChangesOnPerRow(true);

        t2.setDatasetTablename("ratifylink");
        // cols and the label array pair up by index. A null entry gives that column no explicit
        // label.
        String[] cols = new String[] { "rcode", "xh", "levl", "rwcode", "rmode", "bcode", "minvalue", "maxvalue", "htype" };
        t2.addColumns(cols, new String[] { null, "序号", null, null, null, "部门", "最小金额", "最大金额", "类型" });
        cs = t2.getTableColumns();
        cs[0].setOptions(1, true);
        // In this column order, indices 2 and 3 are levl and rwcode.
        for (int i = 2; i < 4; i++) {
            cs[i].setOptions(32768, true);
        }
        QueryDataSet qds_wcode = dw.openQueryDataSet("select wcode,wname,shortcode from wcode where wcode>' '");
        dw.addDataSet(qds_wcode);
        SelectCode wcodeselect = new SelectCode(
                new BdxCodeData("select bcode,bname,shortcode from bcode where bcode>' '"), "选择人员");
        wcodeselect.setOptions(256, true);
        cs[3].setCodeNameMap(wcodeselect);
        cs[3].setAidInputer(wcodeselect);

        // bcode名称映射
        try {
            // bcode and bname come from two separate selects and are paired by position. The i-th
            // code is joined to the i-th name to form display labels, so code 01 with name Sales
            // becomes "01:Sales".
            Object[] bcode = JDBC.sqlSelect2("select bcode from bcode ");
            Object[] bname = JDBC.sqlSelect2("select bname from bcode");
            String[] stcode = new String[bcode.length];
            // The targets must be String arrays. System.arraycopy from the Object[] result throws
            // ArrayStoreException if any value is not a String.
            System.arraycopy(bcode, 0, stcode, 0, bcode.length);
            String[] stname = new String[bname.length];
            System.arraycopy(bname, 0, stname, 0, bname.length);
            for (int i = 0; i < bcode.length; i++) {
                stname[i] = stcode[i] + ":" + stname[i];
            }
            cs[5].createShortStringMapx(stcode, stname);
            cs[5].options |= 0x2000000;

            // 单据审批映射
            bcode = JDBC.sqlSelect2("select code from dictinfo where dictid in(2,3,4) order by code");
            bname = JDBC.sqlSelect2("select cname from dictinfo where dictid in(2,3,4) order by code");
            String[] stcode1 = new String[bcode.length];
            System.arraycopy(bcode, 0, stcode1, 0, bcode.length);
            String[] stname1 = new String[bname.length];
            System.arraycopy(bname, 0, stname1, 0, bname.length);
            for (int i = 0; i < bcode.length; i++) {
                stname1[i] = stcode1[i] + ":" + stname1[i];
            }
            // 单据映射
            cs[8].createShortStringMapx(stcode1, stname1);
            cs[8].options |= 0x2000000;
        } catch (Exception e1) {
            // If any lookup fails, the error is printed and the window still opens. Columns not
            // mapped by then are left without a map.
            e1.printStackTrace();
        }

        cs[5].width = 128;
        // rmode stores the short codes 1, 0 and 3, mapped in that order to the three review modes.
        // Because the codes are not sequential, they are listed explicitly next to the names.
        cs[4].createShortStringMap(new short[] { 1, 0, 3 }, new String[] { "单审", "会审", "选审" });
        cs[4].setOptions(33554432, true);
        cs[4].width = 56;

        String[] masterColumns = new String[] { "rcode" };
        t2.setDatasetQuery("select * from ratifylink where rcode=:rcode ");
        // Sorting by rcode, htype, bcode, levl and xh is set on the dataset through a
        // SortDescriptor, not in the SQL text.
        t2.setDatasetSortDescriptor(new SortDescriptor(null,
                new String[] { "rcode", "htype", "bcode", "levl", "xh" }, null, true, true, null));
        t2.setColumnsFromMaster(masterColumns);
        t2.setParameterRow(t1.getDataSet());
        // The detail takes its :rcode from the master's current row, as in defineRatifyLinkx.
        t2.openQueryDataSet(dw, null, null, null, null, false);
        t2.setCaseDataSetAccess(t1, 15);

        t1.addDetail(t2.getDataSet(), masterColumns, masterColumns);
        t1.setCascadeUpdateColumns(new String[] { "rcode" }, new Object[] { " " });

        t1.addPopupMenuItem("-", "");
        t1.addPopupMenuItem("导入其它账套配置", "importRatifyFromOtherWS");
        JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new ScrollBarPanel(t1, 3),
                new ScrollBarPanel(t2, 3));
        dw.createSqlInternalFrame("定义审批链", sp, new Table[] { t1, t2 }, t1);
        // As in defineRatifyLinkx, the divider is placed only after the frame exists.
        sp.setDividerLocation(0.5);
    }

    /**
     * 从其它账套导入审批链配置
     * 
     * @param table1
     *            审批链Table
     * @param ratifylink
     *            审批链link Table
     */
    private static void importRatifyFromOtherWS(Table table1, Table ratifylink) throws Exception {
        // Lets the user pick another workspace and an rcode, then inserts that workspace's
        // matching ratifyitem and ratifylink rows into the two grids' datasets. Nothing is saved
        // by this method.
        JComboBox<Object> wsComboBox = new JComboBox<Object>();
        try {
            // If the workspace list cannot be loaded, the method returns silently. The stack trace
            // is printed only in debug mode.
            Vector workSpaces = ErpdataConfig.loadWorkSpace(null);
            LoginDialog.loadWorkSpace(workSpaces, wsComboBox);
        } catch (Exception ex) {
            if (MainApp.isDebug) {
                ex.printStackTrace(Message.out);
            }
            return;
        }
        // 设定为当前空间
        DialogPanel.setValueOfComboBox2(wsComboBox, ErpdataConfig.currentConfig.idWorkSpace);
        // Labels and components are parallel arrays: slot 0 holds the workspace combo, and slot
        // 1+i holds the text field for fields[i]. types[i] is the filter template for the same
        // field, passed with its entered text to Utilities.filterFormat.
        DialogPanel dlgPanel = new DialogPanel();
        String[] fields = new String[] { "审批链编码" };
        String[] types = new String[] { "rcode='%0'" };
        String[] labels = new String[1 + fields.length];
        labels[0] = "账套";
        Component[] fieldComps = new Component[labels.length];
        fieldComps[0] = wsComboBox;
        for (int i = 0; i < fields.length; i++) {
            labels[1 + i] = fields[i];
            fieldComps[1 + i] = new JTextField(20);
        }
        DialogPanel.createPanel(dlgPanel, labels, fieldComps, 15, 20, 8, 30, 3, 5);
        dlgPanel.addDialogInputValidCheck(new DefaultDialogInputValidCheck(wsComboBox, 0, 0));
        // Any result other than 0 from showDialog ends the import without touching the grids.
        if (dlgPanel.showDialog("选择") != 0) {
            return;
        }
        String idWorkspace = DialogPanel.getValueOfComboBoxAsCode(wsComboBox);
        if (idWorkspace == null) {
            return;
        }
        // The connection targets the chosen workspace's database, so both selects below read the
        // source workspace rather than the current one.
        Connection conn = ErpdataConfig.getJdbcConnectionOfWorkSpace(idWorkspace);
        String[] filterContents = new String[fields.length];
        // Entered text is trimmed, and a blank field becomes null so it contributes no condition.
        for (int i = 0; i < fields.length; i++) {
            filterContents[i] = ((JTextField) fieldComps[i + 1]).getText().trim();
            if (filterContents[i].length() == 0) {
                filterContents[i] = null;
            }
        }
        String filter = null;
        // Each non-null template is split at a newline. Its first part, an optional second part
        // and the entered text go to Utilities.filterFormat, and the pieces are joined with "and"
        // through JDBC.addFilter.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == null || filterContents[i] == null) {
                continue;
            }
            String[] fa = Utilities.splitString(types[i], '\n');
            filter = JDBC.addFilter(filter, "and",
                    Utilities.filterFormat("or", fa[0], fa.length <= 1 ? null : fa[1], filterContents[i], true));
        }
        // A blank code leaves no filter, and the method returns instead of querying without a
        // where clause.
        if (filter == null) {
            return;
        }
        // The same filter serves both tables, because each carries an rcode column.
        String sql = "select * from  ratifyitem where " + filter;
        // 查询结果的列名由 sqlSelect3 写入 columns[0]
        Object[] columns = new Object[1];
        Object[][] rs = JDBC.sqlSelect3(conn, sql, 0, columns);
        if (rs == null || rs.length == 0) {
            return;
        }

        sql = "select * from  ratifylink where " + filter;
        Object[] columns2 = new Object[1];
        Object[][] rs2 = JDBC.sqlSelect3(conn, sql, 0, columns2);
        // If the chain has no link rows, neither grid receives anything, even when ratifyitem rows
        // were found.
        if (rs2 == null || rs2.length == 0) {
            return;
        }

        // Each source row becomes a map from lower-cased column name to value. Null values are
        // skipped because Hashtable.put throws on a null value.
        String[] columnNames = (String[]) columns[0];
        for (int i = 0; i < rs.length; i++) {
            Hashtable<Object, Object> ht = new Hashtable<Object, Object>();
            // The loop bound is the shorter of the name list and the row, so a length mismatch
            // drops the extra entries instead of failing.
            for (int j = 0; j < columnNames.length && j < rs[i].length; j++) {
                if (rs[i][j] == null) {
                    continue;
                }
                ht.put(columnNames[j].toLowerCase(), rs[i][j]);
            }

            table1.getDataSet().insertRow(false);
            DxUtil.setDataSetValue(table1.getDataSet(), ht);
        }
        // Link rows are added to the detail dataset the same way, after all master rows have been
        // inserted.
        columnNames = (String[]) columns2[0];
        for (int i = 0; i < rs2.length; i++) {
            Hashtable<Object, Object> ht = new Hashtable<Object, Object>();
            for (int j = 0; j < columnNames.length && j < rs2[i].length; j++) {
                if (rs2[i][j] == null) {
                    continue;
                }
                ht.put(columnNames[j].toLowerCase(), rs2[i][j]);
            }

            ratifylink.getDataSet().insertRow(false);
            DxUtil.setDataSetValue(ratifylink.getDataSet(), ht);
        }

    }

    /**
     * 定义配置审批授权
     * 
     * @exception DataSetException
     */
    public final static void defineRatifyAuth() throws DataSetException, SQLException {
        // Builds the ratify authorization grid over ratifyauth. Non-administrators see only the
        // rows whose rwcode is their own user code and get no rwcode picker.
        ErpdataDataWindow dw = new ErpdataDataWindow();
        ErpdataConfig config = ErpdataConfig.getCurrentConfig();
        // Without a current configuration there is no user to filter by, so no window opens.
        if (config == null) {
            return;
        }
        // A null user code is treated as an empty string, which also makes the restricted query
        // match rwcode = ''.
        String curUser = config.curUserCode == null ? "" : config.curUserCode;
        GridTable table = new FtAppBasOwnRowEditableGrid(curUser);
        table.setDatasetTablename("ratifyauth");
        // fields and filterContents are parallel. The initial filter is rwcode = current user,
        // startdate = today at 00:00:00, and * for both bcode and rname.
        String[] fields = new String[] { "rwcode", "startdate", "bcode", "rname" };
        Date curTime = Utilities.currentServerDate();
        // The day comes from the server date, not the client clock, and the time part is fixed at
        // midnight.
        String startDate = Utilities.dateToString(curTime) + " 00:00:00";
        String[] filterContents = new String[] { curUser, startDate, "*", "*" };
        if (!config.bAdministrator) {
            // 限定查询源
            table.setDatasetQuery("select * from ratifyauth where rwcode='" + curUser.replace("'", "''") + "'");
        }
        // openQueryDataSet receives the field names with their filter values. For
        // non-administrators it runs on the restricted query set just above.
        table.openQueryDataSet(dw, null, null, fields, filterContents);
        table.getColumn("startdate").setAidInputer(CalendarTable.createAidInputer());
        table.getColumn("enddate").setAidInputer(CalendarTable.createAidInputer());
        table.getColumn("rwcode").setDisplayWidth(120);
        table.getColumn("wcodeto").setDisplayWidth(120);

        // rwcode and wcodeto both take their names from the bcode table and share one picker.
        BdxCodeData wcodeData = new BdxCodeData(dw, "select bcode,bname,shortcode from bcode where bcode>' '");
        table.getColumn("rwcode").setCodeNameMap(wcodeData);
        table.getColumn("wcodeto").setCodeNameMap(wcodeData);
        {
            SelectCode refCode = new SelectCode(wcodeData, null);
            refCode.setOptions(256, true);
            // Administrators choose rwcode from the picker, while others get option flag 512 on
            // rwcode instead. wcodeto keeps the picker for every user.
            if (config.bAdministrator) {
                table.getColumn("rwcode").setAidInputer(refCode);
            } else {
                table.getColumn("rwcode").setOptions(512, true);
            }
            table.getColumn("wcodeto").setAidInputer(refCode);
        }
        // rcode and rname come from separate selects that both order by rcode, so position i pairs
        // a code with its name for the rname column's map.
        Object[] rcode = JDBC.sqlSelect2("select rcode from ratifyitem order by rcode");
        String[] stcode = new String[rcode.length];
        System.arraycopy(rcode, 0, stcode, 0, rcode.length);
        Object[] rname = JDBC.sqlSelect2("select rname from ratifyitem order by rcode");
        String[] stname = new String[rname.length];
        System.arraycopy(rname, 0, stname, 0, rname.length);
        table.getColumn("rname").createShortStringMapx(stcode, stname);
        table.getColumn("rname").options |= 0x2000000;
        // 部门职员添加.
        TableColumn column_bcode = table.getColumn("bcode");
        // The bcode picker and name map are configured only when the grid has a bcode column.
        if (column_bcode != null) {
            ArrayCodeData data = new ArrayCodeData();
            data.loadFromJdbc(null, "select bcode,bname,shortcode from bcode where bcode>' ' order by 1");
            SelectCode deptselect = new SelectCode(data, "部门人员");
            deptselect.setOptions(4, true);
            column_bcode.setAidInputer(deptselect);
            column_bcode.setCodeNameMap(data);
        }
        ErpdataDataWindow.createTableInternalFrame(dw, "审批授权", null, table);
    }

    /** 定义消息任务 */
    public final static void defineMessageTask() throws DataSetException, SQLException {
        // Builds the message task definition grid over msgtaskdef. Saving the grid also sends a
        // notification to the server.
        ErpdataDataWindow messagedw = new ErpdataDataWindow();
        GridTable messageTable = new GridTable() {
            protected void doSaveChanges() throws DataSetException {
                // The server call with 101 and 0 runs only after the base save returns. If saving
                // throws, no notification is sent.
                super.doSaveChanges();
                Utilities.invokeSimpleServerBB(101, 0);
            }
        };
        messageTable.setDatasetTablename("msgtaskdef");
        String fields1[] = { "taskid", "taskname", "tasktype", "taskproc", "flags#0", "gaptime", "wtime" };
        String labels1[] = { null, null, null, null, "启用", null, null };
        messageTable.addColumns(fields1, labels1);

        TableColumn column = messageTable.getColumn("taskproc");
        column.setMutilineTextAidInputer();
        column = messageTable.getColumn("tasktype");
        // types and names are parallel, so task type 1 shows the first name and type 50 shows the
        // last.
        int[] types = new int[] { 1, 2, 3, 4, 50 };

        String[] names = new String[] { "审批任务", "公告广播", "发邮件", "收邮件","TAC定义" };
        column.createIntStringMap(types, names);
        column.width = 96;
        column.setOptions(33554432, true);
        ErpdataDataWindow.createTableInternalFrame(messagedw, "系统消息定义", null, messageTable);
        // This option is cleared only after createTableInternalFrame, so frame creation still sees
        // the column's earlier options.
        column.setOptions(4, false);
    }

    /**
     * @param type
     *            0-dwid 1-sel0 2-sel1 3-sel2
     * @exception SQLException
     */
    public final static Object[] openDataWindow(String key, int type, CreateDataTable cdt) throws SQLException,
            CreateDataTable.CreateTableException, DataSetException {
        // Finds datawin rows whose dwid, sel0, sel1 or sel2 (type 0 to 3) matches key with LIKE,
        // so % and _ in key act as wildcards. Any other type throws
        // ArrayIndexOutOfBoundsException, and a null key is searched as the text null.
        String[] flds = new String[] { "dwid", "sel0", "sel1", "sel2" };
        Object[][] objs = JDBC.sqlSelect3("select dwname,dwdesc from datawin where " + flds[type] + " like '"
                + String.valueOf(key).replace("'", "''") + "'");
        if (objs == null || objs.length == 0) {
            throw new RuntimeException("未查到需要的窗口定义:" + flds[type] + " like '" + key + "'");
        }
        int idx = 0;
        // With several matches the user picks by dwname. A negative answer from askChoice returns
        // null without opening anything.
        if (objs.length > 1) {
            String[] ns = new String[objs.length];
            for (int i = 0; i < objs.length; i++) {
                ns[i] = (String) objs[i][0];
            }
            idx = DialogPanel.askChoice("选择", ns);
        }
        if (idx < 0) {
            return null;
        }
        // dwdesc, column 1, is passed as text, and dwname, column 0, becomes the window title.
        return openDataWindowForDesc(Utilities.getAsString(objs[idx][1]), (String) objs[idx][0], cdt);
    }

    /**
     * 指定窗口描述打开数据窗口
     */
    public final static Object[] openDataWindowForDesc(String dwdesc, String dwtitle, CreateDataTable cdt)
            throws SQLException, CreateDataTable.CreateTableException, DataSetException {
        // Every window-opening path in this class ends in this call.
        return CreateDataTable.openDataWindowForDesc(dwdesc, dwtitle, cdt);
    }

    /**
     * 查询数据窗口
     * 
     * @exception SQLException
     */
    public static Object[] queryDataWindow(String sel0, String sel1, String sel2, CreateDataTable cdt,
            DefineCreateDataTableMacro dcm) throws SQLException, CreateDataTable.CreateTableException, DataSetException {
        // sel0 must match exactly, while sel1 and sel2 narrow the match only when they are
        // non-null. A null sel0 is compared as the text null.
        String sql = "select dwdesc,dwname from datawin where sel0='" + String.valueOf(sel0).replace("'", "''") + "'";
        if (sel1 != null) {
            sql += " and sel1='" + sel1.replace("'", "''") + "'";
        }
        if (sel2 != null) {
            sql += " and sel2='" + sel2.replace("'", "''") + "'";
        }
        if (MainApp.isDebug) {
            System.out.println(sql);
        }
        // Only the first matching row is used and no choice is offered. The columns come back in
        // the reverse order of openDataWindow's query: dwdesc first, then dwname.
        Object[][] objs = JDBC.sqlSelect3(sql);
        if (objs == null || objs.length == 0) {
            throw new RuntimeException("无窗口定义：" + sel0 + "-" + sel1 + "-" + sel2);
        }
        return queryDataWindowForDwdesc(Utilities.getAsString(objs[0][0]), (String) objs[0][1], cdt, dcm);
    }

    /**
     * 指定查询窗口描述弹出对话框获得参数
     * 
     * @param dwdesc
     *            窗口描述，其中第一段数字为参数对话框的datatableid
     * @param dwtitle
     *            数据窗口名称
     */
    public static void queryDataWindowForDwdesc(String dwdesc, String dwtitle) throws SQLException,
            CreateDataTable.CreateTableException, DataSetException {
        // Works like the four-argument form with a fresh CreateDataTable and no macro hook, and
        // the opened window's result is discarded.
        queryDataWindowForDwdesc(dwdesc, dwtitle, null, null);
    }

    /**
     * 指定查询窗口描述弹出对话框获得参数
     * 
     * @param dwdesc
     *            窗口描述，其中第一段数字为参数对话框的datatableid
     * @param dwtitle
     *            数据窗口名称
     * @param cdt
     *            数据窗口情况
     * @param dcm
     *            动态宏定义
     * @return 取消时为null
     */
    public static Object[] queryDataWindowForDwdesc(String dwdesc, String dwtitle, CreateDataTable cdt,
            DefineCreateDataTableMacro dcm) throws SQLException, CreateDataTable.CreateTableException, DataSetException {
        // The datatable id is the first run of digits in dwdesc. For "Q12x345" the first loop
        // stops at index 1 and the second at index 3, which gives 12.
        int i = 0;
        for (i = 0; i < dwdesc.length(); i++) {
            char c = dwdesc.charAt(i);
            if (c >= '0' && c <= '9') {
                break;
            }
        }
        int j = i;
        for (j = i; j < dwdesc.length(); j++) {
            char c = dwdesc.charAt(j);
            if (c < '0' || c > '9') {
                break;
            }
        }
        // If dwdesc has no digits, j equals i and the method throws. A digit run beyond int range
        // makes parseInt throw NumberFormatException.
        if (j <= i) {
            throw new RuntimeException();
        }
        int datatableId = Integer.parseInt(dwdesc.substring(i, j));
        // A missing CreateDataTable is created with flags 12, the value used throughout this
        // class, and is given an empty macro table.
        if (cdt == null) {
            cdt = new CreateDataTable(null, 12);
        }
        if (cdt.macro == null) {
            cdt.macro = new Hashtable<Object, Object>();
        }
        ComponentValueGetter cvg = new ComponentValueGetter();
        // The parameter dialog is built from the datatable definition. When no panel is returned,
        // no dialog is shown and the window opens directly.
        DialogPanel paramPanel = cdt.createParamPanel(null, datatableId, null, 7, cvg);
        if (paramPanel != null) {
            // A non-zero dialog result returns null, which is the cancel value.
            if (paramPanel.showDialog(dwtitle) != 0) {
                return null;
            }
        }
        // The macro hook runs after the dialog, so it can read the entered values through cvg and
        // write into cdt.macro before the window opens.
        if (dcm != null) {
            dcm.defineCreateDataTableMacro(cdt.macro, cvg);
        }
        return openDataWindowForDesc(dwdesc, dwtitle, cdt);
    }

    /**
     * 根据dwid打开数据窗口
     * 
     * @exception SQLException
     */
    public final static Object[] openDataWindow0(String key, CreateDataTable cdt) throws SQLException,
            CreateDataTable.CreateTableException, DataSetException {
        return openDataWindow(key, 0, cdt);
    }

    /**
     * 根据dwid打开数据窗口
     * 
     * @param macro
     *            dwdesc窗口描述宏定义
     * @throws SQLException
     * @throws com.borland.dx.dataset.DataSetException
     */
    public final static Object[] openDataWindow0M(String dwid, Dictionary macro) throws SQLException,
            CreateDataTable.CreateTableException, DataSetException {
        // The caller's macro goes through Utilities.dupDictionary before being attached, and the
        // window is looked up by dwid.
        CreateDataTable cdt = new CreateDataTable(null, 12);
        cdt.macro = Utilities.dupDictionary(null, macro);
        return openDataWindow(dwid, 0, cdt);
    }

    /**
     * 根据dwid打开数据窗口
     * 
     * @param macro
     *            dwdesc窗口描述宏定义
     * @throws SQLException
     * @throws com.borland.dx.dataset.DataSetException
     */
    public final static Object[] openDataWindow0M(String dwid, Dictionary macro, Dictionary formulaMacro)
            throws SQLException, CreateDataTable.CreateTableException, DataSetException {
        CreateDataTable cdt = new CreateDataTable(null, 12);
        cdt.macro = Utilities.dupDictionary(null, macro);
        // formulaMacro is attached as given, without the dupDictionary step used for macro.
        cdt.formulaMacro = formulaMacro;
        return openDataWindow(dwid, 0, cdt);
    }

    /**
     * 解析name?arg1=a&arg2=b中的参数放入macro，返回?前的部分
     * 
     * @param macro
     *            参数放入的字典
     */
    public static String parseParameter(String name, java.util.Dictionary macro) {
        // Only the first '?' splits the name from its arguments. Pairs are split on '&' and each
        // pair on its first '='. For "win?a=1&b&c=x=y", macro gets a=1 and c=x=y, b is dropped,
        // and "win" is returned. A repeated key keeps its last value.
        int iq1 = name.indexOf('?');
        // Without a '?', macro is never touched and may be null.
        if (iq1 < 0) {
            return name;
        }
        String macro1 = name.substring(iq1 + 1);
        String[] macros = Utilities.splitString(macro1, '&');
        if (macros != null) {
            for (int i = 0; i < macros.length; i++) {
                int ieq = macros[i].indexOf('=');
                if (ieq >= 0) {
                    macro.put(macros[i].substring(0, ieq), macros[i].substring(ieq + 1));
                }
            }
        }
        return name.substring(0, iq1);
    }

    /**
     * 根据dwid打开数据窗口wintitle?arg1=a&arg2=b,参数直接放入MACRO中
     * 
     * @param key
     *            窗口定义
     * @throws SQLException
     * @throws com.borland.dx.dataset.DataSetException
     */
    public final static Object[] openDataWindow0X(String key) throws SQLException, CreateDataTable.CreateTableException,
            DataSetException {
        // Parses arguments as parseParameter does, but into a new Hashtable on a fresh
        // CreateDataTable. Without a '?', the key is passed on with a null CreateDataTable.
        int iq = key.indexOf('?');
        if (iq < 0) {
            return openDataWindow(key, 0, null);
        }
        String dwarg = key.substring(iq + 1);
        key = key.substring(0, iq);
        CreateDataTable cdt = new CreateDataTable(null, 12);
        cdt.macro = new Hashtable<Object, Object>();
        String[] macros = Utilities.splitString(dwarg, '&');
        if (macros != null) {
            for (int i = 0; i < macros.length; i++) {
                int ieq = macros[i].indexOf('=');
                if (ieq >= 0) {
                    cdt.macro.put(macros[i].substring(0, ieq), macros[i].substring(ieq + 1));
                }
            }
        }
        return openDataWindow(key, 0, cdt);
    }

    /**
     * 根据dwid打开数据窗口wintitle?arg1=a&arg2=b,参数直接放入MACRO中，并刷新创建的Table
     * 
     * @param key
     *            窗口定义
     * @throws SQLException
     * @throws com.borland.dx.dataset.DataSetException
     */
    public final static Object[] openDataWindow0X1(String key) throws SQLException, CreateDataTable.CreateTableException,
            DataSetException {
        // Opens the window as openDataWindow0X does, then calls refreshForParam on each created
        // table.
        Object[] os = openDataWindow0X(key);
        if (os == null) {
            return os;
        }
        // The second result element must hold the created tables. Anything other than a Table[] or
        // null throws ClassCastException here.
        Table[] tables = (Table[]) os[1];
        if (tables == null) {
            return os;
        }
        for (int i = 0; i < tables.length; i++) {
            try {
                if (tables[i] != null) {
                    tables[i].refreshForParam();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return os;
    }

    /**
     * 根据dwid打开数据窗口
     * 
     * @throws SQLException
     * @throws com.borland.dx.dataset.DataSetException
     */
    public final static Object[] openDataWindow0(String key) throws SQLException, CreateDataTable.CreateTableException,
            DataSetException {
        return openDataWindow(key, 0, null);
    }

    /**
     * Looks the window up by sel0, type 1.
     */
    public final static Object[] openDataWindow1(String key, CreateDataTable cdt) throws SQLException,
            CreateDataTable.CreateTableException, DataSetException {
        return openDataWindow(key, 1, cdt);
    }

    /**
     * 获得操作员操作某些业务操作的业务逻辑校验码的范围.
     */
    private static Object[][] getLimitsForBusicodes(String busicodes) throws SQLException {
        // 判断用户是否有权限执行。查找操作审核结果
        if (ErpdataConfig.currentConfig.bAdministrator) {
            // Administrators get null, which callers treat as no limit, because
            // getBcodeLimitsFilter turns null into 1=1.
            return null;
        } else {
            // For other users the limit rows for the current user code and busicodes come from
            // UBLConfig. A null or empty result shows a notice but is still returned, so the
            // caller decides whether to continue.
            Object[][] limitscvt = UBLConfig.getBatchServerFor(ErpdataConfig.currentConfig.curWCode, busicodes);
            if (limitscvt == null || limitscvt.length <= 0) {
                Message.showInformationDialog("提示", "未定义人员" + ErpdataConfig.currentConfig.curWCode + "的(业务操作=" + busicodes
                        + ")操作权限");
            }
            return limitscvt;
        }
    }

    /**
     * 获得bcode限制过滤
     */
    public static String getBcodeLimitsFilter(Object[][] limitscvt, int xs, String bcodefld) {
        // Builds an OR of prefix matches on bcodefld from limit rows, where column 0 is the prefix
        // and column 2 a bit mask tested against xs. With rows ("01", _, 1) and ("02", _, 2), xs 3
        // gives "(bcode like '01%' or bcode like '02%')" and xs 2 gives "(bcode like '02%')".
        if (limitscvt == null) {
            return "1=1";
        }
        String bcodelimitfilter = null;
        String opercat = JDBC.currentDatabaseType != 4 && JDBC.currentDatabaseType != 6 ? "+" : "||";
        for (int i = 0; i < limitscvt.length; i++) {
            // Rows with a null prefix or a null mask are skipped. A mask that is not a Number
            // throws ClassCastException.
            if (limitscvt[i][0] == null || limitscvt[i][2] == null) {
                continue;
            }
            if ((((Number) limitscvt[i][2]).intValue() & xs) == 0) {
                continue;
            }
            String flt = bcodefld + " like '" + limitscvt[i][0] + "%'";
            if (bcodelimitfilter == null) {
                bcodelimitfilter = flt;
            } else {
                bcodelimitfilter += " or " + flt;
            }
        }
        if (bcodelimitfilter != null) {
            bcodelimitfilter = "(" + bcodelimitfilter + ")";
        } else {
            // 1=2 matches nothing, so a limit list with no qualifying row denies every row rather
            // than allowing all.
            bcodelimitfilter = "1=2";
        }
        return bcodelimitfilter;
    }

    /**
     * 根据SheetCODE打开数据窗口
     * 
     * @param sheetcode
     * @throws SQLException
     * @throws com.borland.dx.dataset.DataSetException
     */
    public final static Object[] openDataWindowForSheetCode(String sheetcode, CreateDataTable cdt) throws SQLException,
            CreateDataTable.CreateTableException, DataSetException {
        // The caller's macro table is reused when present, so the SHEETCODE, BUSICODES and filter
        // entries below are added to it.
        Dictionary macro = (cdt != null && cdt.macro != null) ? cdt.macro : new Hashtable<Object, Object>();
        // A null or blank sheet code throws NullPointerException before any query runs.
        if (sheetcode == null || sheetcode.trim().length() == 0) {
            throw new NullPointerException();
        }
        String dwid = null;
        String busicodes = null;
        Object[] os = JDBC.sqlSelect2("select sheetname,busicodes from ftdatatbl where sheetcode ='"
                + sheetcode.replace("'", "''") + "'");
        // The result must have at least two entries, read as sheetname (used as the dwid) and
        // busicodes. Otherwise, or if either is null, the sheet is reported as undefined and null
        // is returned.
        if (os != null && os.length >= 2) {
            dwid = (String) os[0];
            busicodes = (String) os[1];
        }
        if (dwid == null || busicodes == null) {
            Message.out.println("未定义单据：" + sheetcode);
            return null;
        } else {
            macro.put("SHEETCODE", sheetcode);
            macro.put("BUSICODES", busicodes);
        }

        // A non-administrator whose limit lookup returns null gets nothing opened. An empty but
        // non-null array continues and produces 1=2 filters.
        Object[][] limits = getLimitsForBusicodes(busicodes);
        if (limits == null && !ErpdataConfig.currentConfig.bAdministrator) {
            return null;
        }
        // Both filters come from the same limits. Mask 3 accepts rows with either low bit set, and
        // mask 2 accepts only rows with bit value 2.
        String bcodelimitfilter = getBcodeLimitsFilter(limits, 3, "bcode");
        macro.put("BCODELIMITFILTER", bcodelimitfilter);
        String bcodewlimitfilter = getBcodeLimitsFilter(limits, 2, "bcode");
        macro.put("BCODEWLIMITFILTER", bcodewlimitfilter);

        if (cdt == null) {
            cdt = new CreateDataTable(null, 12);
        }
        cdt.macro = macro;
        // The window is found by sel0, type 1, matching the sheet's sheetname.
        return openDataWindow(dwid, 1, cdt);
    }

    /**
     * 对话框获得参数
     * 
     * @param datatableId
     * @param optionsFlag
     *            左移8位后并入创建标志
     * @return null-取消，否则为参数名到参数值的表
     */
    public static Hashtable showDialogForWinID(int datatableId, int optionsFlag) throws SQLException,
            CreateDataTable.CreateTableException {
        // The options passed are 0x1f | optionsFlag << 8. The shift binds tighter than |, so
        // optionsFlag 1 gives 0x11f.
        CreateDataTable cdt = new CreateDataTable(null, 12);
        ComponentValueGetter cvg = new ComponentValueGetter();
        DialogPanel paramPanel = cdt.createParamPanel(null, datatableId, null, 0x1f | optionsFlag << 8, cvg);
        // The dialog title comes from datatable.dttitle for the same id.
        String title = JDBC.sqlSelectString("select dttitle from datatable where datatableid=" + datatableId);
        System.out.println("dialogPanel=" + paramPanel + ",title=" + title);
        // If no panel is built, no dialog appears and the result is filled from whatever cvg
        // holds.
        if (paramPanel != null) {
            if (paramPanel.showDialog(title) != 0) {
                return null;
            }
        }
        Hashtable result = new Hashtable();
        // Each key in cvg is resolved through Table.getParamValue and stored only when non-null. A
        // DateFields entry holding text fields also fills DialogPanel.dateValue, which is stored
        // under DATEVALUE.
        for (Enumeration e = cvg.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Object obj = cvg.get(key);
            if (key.equals("DateFields") && obj instanceof JTextField[]) {
                DialogPanel.getDateValue((JTextField[]) obj, DialogPanel.dateValue);
                result.put("DATEVALUE", DialogPanel.dateValue);
            }
            obj = Table.getParamValue(key.toString(), cvg);
            if (obj != null) {
                result.put(key, obj);
            }
        }
        return result;
    }

    /**
     * 根据参数找到单据定义
     * 
     * @param appId
     * @param paraIndex
     * @param sql
     *            查询比较值的语句
     * @param defaulttype
     */
    public static String findSheetType(int appId, int paraIndex, String sql, String defaulttype) {
        // The option text is a ';' list of type:code1,code2 entries. For "A:01,02;B:03" with sql
        // returning 02, the code is wrapped as ",02,", found in ",01,02," and A is returned.
        String dt = MainApp.getAppOptionAsText(appId, paraIndex);
        System.out.println("text=" + dt);
        String[] dts = Utilities.splitString(dt, ';');
        if (dts == null || dts.length == 0) {
            return defaulttype;
        }
        // 选择单据类型
        String sel0 = null;
        try {
            // Any failure while running sql falls back to defaulttype.
            String traderCode = JDBC.sqlSelectString(sql);
            sel0 = "," + traderCode + ",";
        } catch (Exception e) {
            e.printStackTrace();
            return defaulttype;
        }
        for (int i = 0; i < dts.length; i++) {
            int ic = dts[i].indexOf(':');
            // An entry without ':' ends the search with defaulttype, even if a later entry would
            // match.
            if (ic < 0) {
                System.out.println(dts[i]);
                return defaulttype;
            }
            // Only the whole code list is trimmed. In "A: 01, 02" the code 02 follows a space, so
            // ",02," is not found in ",01, 02,".
            String dtcodes = "," + dts[i].substring(ic + 1).trim() + ",";

            if (dtcodes.indexOf(sel0) >= 0) {
                return dts[i].substring(0, ic).trim();
            }
        }
        return defaulttype;
    }

    /**
     * 根据当前登录人操作Code获得部门编码过滤器
     * 
     * @return 1=1 或 1=2
     */
    public static String getAccessBcodeFilter(String businessopecode, String bcodefldexpr) {
        // Prints the user code and queries UBLConfig limits for it with an empty operation string.
        // It returns 1=1 for administrators and 1=2 for everyone else whether or not rows were
        // found. A SQLException is swallowed and traced only in debug mode.
        System.out.println("ErpdataConfig.currentConfig.curWCode=" + ErpdataConfig.currentConfig.curWCode);
        String bcodefld = bcodefldexpr == null ? "bcode" : bcodefldexpr;
        Object[][] objs = null;
        Object[] objs2 = null;
        String ops = "";
        try {
            objs = UBLConfig.getBatchServerFor(ErpdataConfig.currentConfig.curWCode, ops);

        } catch (SQLException se) {
            if (MainApp.isDebug) {
                se.printStackTrace(Message.out);
            }

        }
        if (objs != null && objs.length > 0) {
            String wcodepar = null;
            return ErpdataConfig.currentConfig.bAdministrator ? "1=1" : "1=2";
        }
        // When no rows came back, non-administrators also get a message on Message.out.
        if (!ErpdataConfig.currentConfig.bAdministrator)
        {
            Message.out.println("未定义人员" + ErpdataConfig.currentConfig.curWCode + "的操作权限！\r\n业务操作码: " + ops);
            return "1=2";
        } else {
            return "1=1";
        }

    }

    public static String getAccessBcodeFilter(String businessopecode) {
        return getAccessBcodeFilter(businessopecode, null);
    }

    /**
     * 获得 当前WCODE下所有bcode列表
     * 
     * @throws SQLException
     */
    public static String[] getBCodesForWCode(String wcode) throws SQLException {
        return Erpdata.getBCodesForWCode(wcode);
    }

    /**
     * 将总计按分摊系数列分摊到各行，结果放到相应的column中
     */
    public static void dataDivvy(Object[][] rows, double totalVal, int xs, int[] divvyCols, int[] valCols) {
        // Splits totalVal over the rows in proportion to the xs column. For each pair i, row j's
        // valCols[i] gets totalVal * rows[j][divvyCols[i]] / sum of rows[k][xs], rounded half-up
        // to two decimals. Nothing changes when rows is null or totalVal is 0.
        if (rows == null || totalVal == 0) {
            return;
        }
        // divvyCols and valCols are parallel, so their lengths must agree.
        if (divvyCols.length != valCols.length) {
            throw new IllegalArgumentException();
        }
        // 计算合计值
        double xsval = 0;
        double[] tvals = new double[divvyCols.length];
        // Only Number cells count toward the sums, and other cells are ignored.
        for (int j = 0; j < rows.length; j++) {
            for (int i = 0; i < divvyCols.length; i++) {
                if (rows[j][divvyCols[i]] instanceof Number) {
                    tvals[i] = tvals[i] + ((Number) rows[j][divvyCols[i]]).doubleValue();
                }
            }
            if (rows[j][xs] instanceof Number) {
                xsval = xsval + ((Number) rows[j][xs]).doubleValue();
            }
        }

        BigDecimal bd2 = new BigDecimal(totalVal);
        bd2.setScale(2, BigDecimal.ROUND_HALF_UP);
        // 分摊系数
        BigDecimal bdxs = new BigDecimal(0.0);
        bdxs.setScale(2);
        // For the divvy column that is xs itself, the earlier rows' rounded shares accumulate in
        // bdxs, and the last row takes the remainder so that column sums exactly to totalVal. With
        // totalVal 100 and xs values 1, 1, 1, the shares are 33.33, 33.33 and 100 - 66.66 = 33.34.
        for (int j = 0; j < rows.length; j++) {
            for (int i = 0; i < divvyCols.length; i++) {
                // 清空以前的总计字段。
                rows[j][valCols[i]] = null;
                try {
                    double val = 0;
                    val = totalVal * ((Number) rows[j][divvyCols[i]]).doubleValue() / xsval;
                    BigDecimal bv = new BigDecimal(val);
                    bv = bv.setScale(2, BigDecimal.ROUND_HALF_UP);
                    if (divvyCols[i] == xs) {
                        if (j == rows.length - 1) {
                            // 最后一个，放最后的差额，防止总额不等
                            bv = bd2.subtract(bdxs).setScale(2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            bdxs = bdxs.add(bv);
                        }
                    }
                    rows[j][valCols[i]] = bv;
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Concatenates the row references of both arrays, objs1 first. The rows themselves are shared,
     * and when either argument is null the other is returned as is.
     */
    public static Object[][] unionObjectA2(Object[][] objs1, Object[][] objs2) {
        if (objs2 == null) {
            return objs1;
        }
        if (objs1 == null) {
            return objs2;
        }
        Object[][] objs = new Object[objs1.length + objs2.length][];
        System.arraycopy(objs1, 0, objs, 0, objs1.length);
        System.arraycopy(objs2, 0, objs, objs1.length, objs2.length);
        return objs;
    }

    /**
     * 从dataSet中通过label 取出topNum个值.按照count从大到小排列
     */
    public static String[] selectTop(int topNum, DataSet dataSet, String label, String count) {

        // Returns the label text of the topNum rows with the largest count values, largest first.
        // Counts 5, 9 and 2 with topNum 2 give the labels of the 9 and 5 rows.
        Variant vnt = new Variant();

        try {
            int rows = dataSet.getRowCount();
            // 2维
            Object[][] objs = new Object[rows][];
            double sXS = 0;
            String sLable;
            for (int i = 0; i < rows; i++) {
                dataSet.getVariant(count, i, vnt);
                sXS = vnt.getAsDouble();

                // The label is taken as formatted text through DxUtil.format, so the result holds
                // display strings.
                sLable = DxUtil.format(dataSet, i, label);

                objs[i] = new Object[] { sLable, new Double(sXS) };

            }
            // 排序
            Comparator comp = new Comparator() {

                public int compare(Object o1, Object o2) {
                    double d1 = ((Double) ((Object[]) o1)[1]).doubleValue();
                    double d2 = ((Double) ((Object[]) o2)[1]).doubleValue();
                    // Returns -1 when d1 > d2, so the sort is descending. Equal counts keep their
                    // row order because Arrays.sort on objects is stable.
                    return d1 <= d2 ? d1 >= d2 ? 0 : 1 : -1;
                }

            };
            Arrays.sort(objs, comp);

            // topNum is capped at the row count. A negative topNum makes the array allocation
            // throw, which is caught and yields an empty array like any other failure.
            topNum = topNum <= objs.length ? topNum : objs.length;

            String[] top = new String[topNum];

            for (int i = 0; i < topNum; i++) {
                top[i] = (String) objs[i][0];
            }
            return top;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    /**
     * Prints the elements comma-separated on one line, or the word null for a null array.
     */
    public static void listArray(Object[] objs) {
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                Message.out.print(objs[i] + ",");
            }
        } else {
            Message.out.println("null");
        }
        Message.out.println();
    }

    /**
     * Each row is prefixed with its index, and an empty array prints null just as a null one does.
     */
    public static void listArray(Object[][] objs) {
        if (objs == null || objs.length == 0) {
            Message.out.println("null");
        } else {
            for (int i = 0; i < objs.length; i++) {
                Message.out.print(i + ":");
                listArray(objs[i]);
            }
        }

    }

    /**
     * 列示Hashtable
     * 
     * @param table
     */
    public static void listHashtable(java.util.Hashtable table) {
        // Array values are expanded through listArray, and other values are printed with println.
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Message.out.print(key + ":");
            Object val = table.get(key);
            if (val instanceof Object[]) {
                listArray((Object[]) val);
            } else {
                Message.out.println(val);
            }
        }
    }

    /**
     * Parses the trailing run of digits, so "AB012" gives 12. A code that does not end in a digit,
     * or an empty code, gives 0. A run too long for int throws NumberFormatException, and a null
     * code throws NullPointerException.
     */
    public static int intValueFromEndDigs(String code) {
        int i = code.length() - 1;
        for (; i >= 0; i--) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
        }
        if (i == code.length() - 1) {
            return 0;
        }
        return Integer.parseInt(code.substring(i + 1));
    }

    public static Object getCorpInfo(String col) {
        try {
            // col is placed into the select list as given, so an expression also works. Any
            // Throwable from the query yields null.
            return JDBC.sqlSelect1("select " + col + " from cominfo");
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * 立即更新的操作
     */
    public static void invokeSimpleServerBB_101_4() {
        // Sends the request with 101 and 4 to the server; defineMessageTask's save sends 101 and 0
        // through the same call.
        Utilities.invokeSimpleServerBB(101, 4);
    }
}
