/*
 * Builds three internal-frame screens for goods codes: a system goods grid with an allocation tab,
 * a per-user goods request screen, and an editor for two attribute-rule tables. Each screen makes
 * its own ErpdataDataWindow and binds grid and record tables to datasets or views opened through
 * that window. Each screen ends by passing its tables to DataWindow.createSqlInternalFrame.
 * GoodsGridTable keeps the code and name of the current row so the duplicate-code check skips the
 * row's own stored code. In privateGoods, one hashtable is shared by two save hooks that call
 * allocXCode to fill an empty xgcode before a save.
 */
package talbevex.trade.cfg;

import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.DataWindow;
import melrarix.table.FindTableRowDialogPanel;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.table.TableDateCellAccessAsBool;
import melrarix.table.TableStaticCell;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * Holds only static entry points and helpers; each entry point builds and shows one independent
 * screen.
 */
public class GoodsManage {
    /**
     * Level-code grid that adds search and duplicate-code checking; oldCode and oldName hold the
     * current row's values as of the last navigation or post.
     */
    public static class GoodsGridTable extends ErpPubl.LevlCodeGridTable {
        public String oldName = "";
        /**
         * Baseline for getRowErrorText: a code equal to this is treated as unchanged and is not
         * looked up again.
         */
        public String oldCode = "";
        private DataRow row;

        public void find() {
            // When pending edits cannot be saved, the search is abandoned and the cursor stays on
            // the current row.
            if (!trySaveChanges()) {
                return;
            }
            // The dialog searches the sorted view itself, so the row index it
            // returns is used directly with goToRow.
            FindTableRowDialogPanel dialog = new FindTableRowDialogPanel(this, getDataSet(), new String[]{"cname", "shortcode"});
            // The search covers the cname and shortcode columns.
            int result = dialog.showDialog("查找");
            if (result != JOptionPane.OK_OPTION) {
                return;
            }
            int row = dialog.getSelectedRow();
            // A negative index means nothing was picked; a failure while moving to the row is
            // ignored.
            if (row >= 0) {
                try {
                    getDataSet().goToRow(row);
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Runs after the base navigation so the baseline comes from the row just reached; a read
         * failure is printed and the old baseline is kept.
         */
        protected void onRowNavigated(boolean rowChange) {
            super.onRowNavigated(rowChange);
            try {
                this.oldCode = this.dataSet.getString("gcode");
                this.oldName = this.dataSet.getString("gname");
            } catch (Exception e) {
                e.printStackTrace(Message.out);
            }
        }

        /**
         * Once the row is posted, its saved code becomes the baseline, so checking that row again
         * does not report it as a duplicate of itself.
         */
        public void postRow(DataChangeEvent e) throws Exception {
            super.postRow(e);
            this.oldCode = this.dataSet.getString("gcode");
            this.oldName = this.dataSet.getString("gname");
        }

        /**
         * Returns null while the backing storage is closed; otherwise the base class error wins,
         * then codes are checked for duplicates. Example: arriving on a row with gcode "A01" sets
         * oldCode to "A01"; editing it to "A02" while another row holds "A02" returns the
         * duplicate message; leaving it "A01" returns null without a lookup. An exception also
         * results in null.
         */
        protected String getRowErrorText() {
            if (!((DataSetView) this.dataSet).getStorageDataSet().isOpen()) {
                return null;
            }
            String error = super.getRowErrorText();
            if (error != null) {
                return error;
            }
            try {
                String code = this.dataSet.getString("gcode");
                if (code.equals(this.oldCode))
                    return null;
                // The lookup runs on the storage dataset, not on this view, so it covers the rows
                // behind both views that share that storage.
                if (Utilities.seekDataSet(((DataSetView) this.dataSet).getStorageDataSet(), "gcode", code)) {
                    return "商品码重复！\n";
                }
            } catch (Exception e) {
                e.printStackTrace(Message.out);
            }
            return null;
        }

        /**
         * Passes the prototypes, the level-code column name and the flag straight to the base
         * grid.
         */
        public GoodsGridTable(Object[] paramsProtypes, String levelCodeField, boolean b) {
            super(paramsProtypes, levelCodeField, b);
        }
    }

    /**
     * First tab: the full goods grid. Second tab: a second goods grid on the left, with pending
     * requests and their request text split on the right. Both goods grids share one query through
     * separate views.
     */
    public static void systemGoods() throws Exception {
        ErpdataDataWindow dataWindow = new ErpdataDataWindow();
        GoodsGridTable gcodeTable = new GoodsGridTable(null, "gcode", false);
        GridTable subGcodeTable = new GridTable();
        RecordTable allocTable = new RecordTable();
        // When a gcode edit is posted, this grid stamps allotdate with the current time; when
        // gcode is cleared or blank, it sets allotdate to null.
        GridTable supTable = new GridTable() {
            String strTemp;

            protected void onPostEditingValue(DataSet ds, TableColumn tb) {
                try {
                    if (tb.cellId.equalsIgnoreCase("gcode")) {
                        strTemp = ds.getString("gcode");
                        if (strTemp != null && strTemp.trim().length() > 0) {
                            // One Variant field is reused for every stamp; the field initializer
                            // sets it when the grid is built, before any edit can reach this line.
                            vtime.setTimestamp(System.currentTimeMillis());
                            ds.setVariant("allotdate", vtime);
                        } else {
                            ds.setAssignedNull("allotdate");
                        }
                    }

                } catch (Exception ee) {
                    if (MainApp.isDebug) ee.printStackTrace(Message.out);
                }
            }

            Variant vtime = new Variant();
        };
        CreateDataTable createDataTable = new CreateDataTable(dataWindow, 12);
        JTabbedPane tabpage = new JTabbedPane();
        // Both goods grids take their columns from the same table definition.
        createDataTable.createTable(120401, subGcodeTable, 300);
        createDataTable.createTable(120401, gcodeTable, 300);
        // gcode的明细表
        // the goods grids save what they enter: the rows come from the window's query on gcode
        // (getTableDataSet's in-memory copy has nowhere to save them to)
        QueryDataSet gcode = dataWindow.openQueryDataSet("select * from gcode where gcode <> ''", false);
        if (!gcode.isOpen()) gcode.open();
        // Two views over one storage let each tab keep its own cursor and sort while edits land in
        // the same rows.
        DataSetView gcodeView = new DataSetView();
        DataSetView gcodeView1 = new DataSetView();
        gcodeView.setStorageDataSet(gcode);
        gcodeView.open();
        gcodeView1.setStorageDataSet(gcode);
        gcodeView1.open();
        dataWindow.addDataSet(gcode);
        dataWindow.addDataSet(gcodeView);
        dataWindow.addDataSet(gcodeView1);
        gcodeTable.setDatasetSortDescriptor(new SortDescriptor(null, new String[]{"gcode"}, null, true, false, null));
        gcodeTable.setDataSet(gcodeView);
        subGcodeTable.setSaveChangesOnPerRow(true);
        subGcodeTable.setRwFlags(62, true);
        subGcodeTable.setDatasetSortDescriptor(new SortDescriptor(null, new String[]{"gcode"}, null, true, false, null));
        subGcodeTable.setDataSet(gcodeView1);
        supTable.addColumns(new String[]{"wcode", "bcode", "gcode", "gname", "shortcode", "sumbitdate", "allotdate"}, new String[]{"申请人", "使用人", "分配商品编码", "名称", "简码", "提交时间", "分配时间"});
        TableColumn supColumns[] = supTable.getTableColumns();
        for (int m = 0; m < supColumns.length; m++) {
            // Option 512 goes on wcode, bcode, sumbitdate and allotdate (indices 0, 1, 5, 6);
            // gcode, gname and shortcode (2 to 4) do not get it.
            if (m < 2 || m > 4)
                supColumns[m].setOptions(512, true);
        }
        DataSetView bcode = new DataSetView();
        // Staff rows are loaded here only as the lookup source for the bcode picker.
        TableDataSet tds = ErpdataDataWindow.getTableDataSet(null, "select bcode,bname,shortcode from bcode where bcode <> ''");
        bcode.setStorageDataSet(tds);
        dataWindow.addDataSet(bcode);
        bcode.open();
        supColumns[1].setAidInputer(ErpPubl.createAidInputer(bcode, "bcode", "bname", "shortcode", 17, "选择部门人员", -1, false));
        // The gcode picker reads the same storage the goods grids edit, so the codes it offers are
        // the ones shown in those grids.
        supColumns[2].setAidInputer(ErpPubl.createAidInputer(gcode, "gcode", "gname", "shortcode", 17, "选择商品", -1, false));
        supTable.setDatasetTablename("cwgcode");
        // Only requests with no allotdate are loaded; a row stamped by onPostEditingValue drops
        // out the next time the query runs.
        supTable.setDatasetQuery("select * from cwgcode where allotdate is null");
        supTable.setRwFlags(60, true);
        supTable.openQueryDataSet(dataWindow);
        supTable.initial();

        allocTable.setBackground(Color.lightGray);
        allocTable.addColumn(new String("allocdesc"), new String("申请说明"));
        allocTable.addStaticCells(new String[]{"allocdesc"}, new String[]{"申请说明"});
        TableStaticCell cell = allocTable.getStaticCell("allocdesc");
        cell.dockAlign = 1;
        cell.dockX = -200;
        cell.dockY = 5;
        TableColumn flowColumn = allocTable.getColumn("allocdesc");
        flowColumn.dockAlign = 1;
        flowColumn.dockX = 50;
        flowColumn.dockY = 5;
        flowColumn.width = 400;
        flowColumn.height = 150;
        flowColumn.setOptions(805307136, true);
        // Shares supTable's dataset, so it shows the request text of whichever request row is
        // selected above.
        allocTable.setDataSet(supTable.getDataSet());
        allocTable.setRwFlags(60, true);
        allocTable.initial();

        String[] iconFiles = new String[]{"ft/res/kc.jpg", "ft/res/kc.jpg"};
        // A path containing '/' is used as is, and any other path gets the "res/" prefix; both
        // entries here contain '/'.
        tabpage.addTab("系统商品", Utilities.createImageIconFromResource(iconFiles[0].indexOf('/') >= 0 ? iconFiles[0] : "res/" + iconFiles[0]), new ScrollBarPanel(gcodeTable, 3));

        // 分配的部份：gcode;gname;allod...
        JSplitPane alloc = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        alloc.setTopComponent(new ScrollBarPanel(supTable, 3));
        alloc.setBottomComponent(new ScrollBarPanel(allocTable, 3));
        alloc.setDividerLocation(350);

        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        main.setLeftComponent(new ScrollBarPanel(subGcodeTable, 3));
        main.setRightComponent(alloc);
        main.setDividerLocation(250);
        tabpage.addTab("商品分配", Utilities.createImageIconFromResource(iconFiles[1].indexOf('/') >= 0 ? iconFiles[1] : "res/" + iconFiles[1]), main);
        DataWindow.createSqlInternalFrame(dataWindow, "系统商品管理", null, tabpage, new Table[]{gcodeTable, subGcodeTable, supTable, allocTable}, supTable);
    }

    // Fills the field with a generated code when it is still empty.
    static void allocXCode(DataSet ds, String xcodefield, Hashtable hash) {
        try {
            // A value that is already non-blank is kept, so saving the same row again does not
            // replace its assigned code.
            if(ds.getString(xcodefield) != null && ds.getString(xcodefield).trim().length() > 0)
                return;
            // The code is produced from the cwgcode table's xgcode column using the shared hash;
            // if that fails, the error is printed only in debug mode and the field stays empty.
            ds.setString(xcodefield, (String) MakeCode.generateCode("cwgcode", "xgcode", hash));
        } catch (Exception e) {
            if (MainApp.isDebug)
                e.printStackTrace(Message.out);
        }
    }

    public static void privateGoods() throws Exception {
        ErpdataDataWindow dataWindow = new ErpdataDataWindow();
        // The same table is captured by both save hooks below and used for every save made from
        // this frame.
        Hashtable hash = new Hashtable();
        GridTable goods = new GridTable(){

            // Fills xgcode before the base save logic runs; goodsDesc later shares this dataset,
            // so a save from either table goes through the same step.
            public boolean beforeSaveChanges(){
                allocXCode(dataSet, "xgcode", hash);
                return super.beforeSaveChanges();
            }

        };
        RecordTable goodsDesc = new RecordTable(){

            public boolean beforeSaveChanges(){
                allocXCode(dataSet, "xgcode", hash);
                return super.beforeSaveChanges();
            }

        };
        RecordTable gcodeTable = new RecordTable();
        goods.addColumns(new String[]{"gcode", "gname", "submited", "wcode", "shortcode", "sumbitdate"}, new String[]{"商品编码", "名称", "提交", "申请人", "简码", "提交时间"});
        int w[] = new int[]{150, 150, 45, 150, 150, 150};
        TableColumn cols[] = goods.getTableColumns();
        // Column 0 shows gcode through a cell accessor with a placeholder text, and column 2 is
        // typed 11 and shown as a boolean based on sumbitdate; every column takes its width from
        // w.
        for (int n = 0; n < 6; n++) {
            if (n == 0) {
                cols[n].setOptions(512, true);
                cols[n].setTableCellDataAccess(new TableCellCGCodeAccess("gcode", "待分配"));
            } else if (n == 2) {
                cols[n].setDataType(11);
                cols[n].setTableCellDataAccess(new TableDateCellAccessAsBool("sumbitdate"));
            }
            cols[n].width = w[n];
        }
        goods.setDatasetTablename("cwgcode");
        goods.setSaveChangesOnPerRow(true);
        goods.setAutoColumnResizable(true);
        goods.setDatasetSortDescriptor(new SortDescriptor(null, new String[]{"gcode"}, null, true, false, null));
        goods.openQueryDataSet(dataWindow);
        goods.initial();
        goods.insertRowToEmptyDataSet(true);

        JTabbedPane tbp = new JTabbedPane();
        String[] iconFiles = new String[]{"ft/res/kc.jpg", "ft/res/kc.jpg"};
        CreateDataTable cdt = new CreateDataTable(dataWindow, 12);
        cdt.createTabbedTable(tbp, new int[]{120402, 120403}, new Table[]{goodsDesc, gcodeTable}, null, iconFiles, 500);
        goodsDesc.setDataSet(goods.getDataSet());
        goodsDesc.setSaveChangesOnPerRow(true);
        TableColumn txt = goodsDesc.getColumn("allocdesc");
        // The column comes from the tabbed table definition and may be absent, so it is checked
        // before the multiline input is attached.
        if (txt != null) {
            txt.setMutilineTextAidInputer();
        }
        gcodeTable.setDatasetTablename("gcode");
        gcodeTable.setRwFlags(62, true);
        // The goods dataset supplies the :gcode parameter, so this table shows the gcode record
        // matching the selected request row.
        gcodeTable.setParameterRow(goods.getDataSet());
        gcodeTable.setDatasetQuery("select * from gcode where gcode =: gcode");
        gcodeTable.openQueryDataSet(dataWindow);
        JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        sp.setTopComponent(new ScrollBarPanel(goods, 3));
        sp.setBottomComponent(tbp);
        sp.setDividerLocation(200);
        DataWindow.createSqlInternalFrame(dataWindow, "我的商品管理", null, sp, new Table[]{goods, goodsDesc}, goods);
    }


    /**
     * Two unrelated grids, each loading its whole table, are placed on separate tabs; the first
     * grid is passed last to createSqlInternalFrame.
     */
    public static void assistGoodsDefine() throws Exception {
        JTabbedPane tbp = new JTabbedPane();
        ErpdataDataWindow dataWindow = new ErpdataDataWindow();
        GridTable gcodea1 = new GridTable();
        GridTable gcodea2 = new GridTable();
        gcodea1.addColumns(new String[]{"gcodea1", "pname1"}, new String[]{"属性码(一)", "属性名(一)"});
        gcodea2.addColumns(new String[]{"gcodea2", "pname2"}, new String[]{"属性码(二)", "属性名(二)"});
        gcodea1.setAutoColumnResizable(true);
        gcodea2.setAutoColumnResizable(true);
        gcodea1.setDatasetTablename("gcodea1");
        gcodea2.setDatasetTablename("gcodea2");
        gcodea1.setDatasetQuery("select * from gcodea1");
        gcodea2.setDatasetQuery("select * from gcodea2");
        gcodea1.openQueryDataSet(dataWindow);
        gcodea2.openQueryDataSet(dataWindow);
        gcodea1.initial();
        gcodea2.initial();
        tbp.addTab("属性规则一", new ScrollBarPanel(gcodea1, 3));
        tbp.addTab("属性规则二", new ScrollBarPanel(gcodea2, 3));
        DataWindow.createSqlInternalFrame(dataWindow, "商品属性规则定义", null, tbp, new Table[]{gcodea1, gcodea2}, gcodea1);
    }


}
