/*
 * Builds the Swing windows for maintaining goods data, using GridTable and RecordTable views that
 * share one ErpdataDataWindow. SysGoods and MyGoods each build a master grid of goods, detail
 * views tied to it by the gcode field, and a customs-code grid. Each then collects every table
 * into an array and passes it to createSqlInternalFrame, with the first grid as the main table.
 * goodsattr opens a separate editor for attribute definitions and is reached through
 * ButtonListener from the attribute button in both windows. The two GridTable subclasses fill
 * dependent columns after an edit, using code-to-text maps that the builder methods load once,
 * when the window opens.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.SortDescriptor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * Holds only static entry points and nested types, so each call builds a fresh window with its own
 * data window and table list; nothing is shared between windows.
 */
public class ERPGoodsManage {

    /**
     * 商品管理界面
     */

    public static class ButtonListener
            implements ActionListener {
        /**
         * Replaced by the constructor argument, so the GridTable created here is discarded as soon
         * as the listener is built.
         */
        public GridTable  atrrGrid = new GridTable();
        /**
         * Both goods windows pass their attribute grid here when they wire up the attribute edit
         * button.
         */
        public ButtonListener(GridTable table) {

            atrrGrid = table;
        }


        /**
         * Every click opens a new attribute editor window; repeated clicks are not deduplicated.
         */
        public void actionPerformed(ActionEvent event) {

          ERPGoodsManage.goodsattr("");

        }

    }


 /**
  * Opens a master/detail editor: attribute definitions from gattrdefine on top and their
  * dictionary rows from gattrdict below, linked on gcode. Any exception while building is printed,
  * and then no window appears.
  */
 public static void goodsattr(String gattr) {
    try {
        // All tables below open their datasets through this one window, which later also owns the
        // frame built from them.
        ErpdataDataWindow sndatadatawindow = new ErpdataDataWindow();
        Vector atable = new Vector();
        CreateDataTable createdatatable = new CreateDataTable(sndatadatawindow);

        CreateDataTable.CreateInfo createinfo = new CreateDataTable.CreateInfo();

        GridTable gattrdefinetable = new GridTable();
        // The master and detail share the same link column, so one array serves both sides of
        // addDetail.
        String[] detailMasterLinkFields = {"gcode"};
        String[] detailLinkFields = detailMasterLinkFields;

        atable.add(gattrdefinetable);

        gattrdefinetable.setDatasetTablename("gattrdefine");

        // Changes are written as the cursor leaves each row, not held until a global save.
        gattrdefinetable.setSaveChangesOnPerRow(true);
        gattrdefinetable.openQueryDataSet(sndatadatawindow,
                                          null, null, createinfo.defaultValueColumns, createinfo.defaultValues,
                                          false);


        GridTable gattrtable = new GridTable();

        atable.add(gattrtable);

        gattrtable.setDatasetTablename("gattrdict");

        // Binds the detail query's parameters to the master dataset's current row, so the detail
        // must be opened after the master dataset exists.
        gattrtable.setParameterRow(gattrdefinetable.getDataSet());
        gattrtable.openQueryDataSet(sndatadatawindow,
                                    null, null, createinfo.defaultValueColumns, createinfo.defaultValues,
                                    false);

        // Registers gattrtable as the detail of the definition grid, matching master gcode to
        // detail gcode so the lower grid follows the selected definition.
        gattrdefinetable.addDetail(gattrtable, detailMasterLinkFields,detailLinkFields);


        gattrtable.setCaseDataSetAccess(gattrdefinetable, 8);

     //表格

       JSplitPane jForm = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT);
       jForm.setDividerSize(4);
       // The top half of the vertical split shows the definitions and the bottom half shows the
       // dictionary rows.
       jForm.add(new ScrollBarPanel(gattrdefinetable,
               3), javax.swing.JSplitPane.LEFT);
       jForm.add(new ScrollBarPanel(gattrtable, 3),
                 javax.swing.JSplitPane.RIGHT);

        // Puts the divider 300 pixels from the top, so the definition grid starts 300 pixels tall.
        jForm.setDividerLocation(300);


        JPanel jp = new JPanel();

        jp.setLayout(new BorderLayout());
        jp.add(jForm, BorderLayout.CENTER);


        // Converts the collected tables to an array in creation order, so atables[0] is the
        // definition grid, which the frame receives as its main table.
        Table[] atables = new Table[atable.size()];
        atable.toArray(atables);

        sndatadatawindow.
                createSqlInternalFrame("商品属性编辑",
                                       jp,
                                       atables,
                                       atables[0]);


    } catch (Exception ex) {
        ex.printStackTrace();

    }

}

    /**
     * Builds the system goods window with two top-level tabs: goods with their detail panes, and
     * customs codes. Each tab is built in one pass of the loop over tabnames.
     */
    public static final void SysGoods() {
        String[] tabnames = {"系统商品", "海关编码"};
        ErpdataDataWindow sndatadatawindow = new ErpdataDataWindow();
        Vector atable = new Vector();
        CreateDataTable createdatatable = new CreateDataTable(sndatadatawindow);
        JTabbedPane goodstabbedpane = new JTabbedPane();
        JTabbedPane clienttabbedpane = new JTabbedPane();
        goodstabbedpane.setFont(CreateDataTable.defaultFont);
        try {
            // The index picks which tab is built. i equal to 0 builds the goods tab and i equal to
            // 1 builds the customs codes tab, so adding a name to tabnames without a branch adds
            // nothing.
            for (int i = 0; i < tabnames.length; i++) {
                if (i == 0) {
                    CreateDataTable.CreateInfo createinfo = new CreateDataTable.CreateInfo();
                    GridTable goodsGrid = new GridTable();
                    goodsGrid.setFindStyle(2);
                    goodsGrid.setFindKeys(new String[]{"gname"});
                    String[] linkFields = {"gcode"};
                    atable.add(goodsGrid);
                    // Rows whose gcode is null or a single space are left out of the master grid.
                    goodsGrid.setDatasetQuery("select * from gcode where (gcode is not null) and gcode<>' '");
                    goodsGrid.setSaveChangesOnPerRow(true);
                    goodsGrid.setPromptDeleteRow("确实删掉该商品记录吗？");
                    createdatatable.createTable(new int[]{120304}, goodsGrid, 0, createinfo);
                    goodsGrid.openQueryDataSet(sndatadatawindow, null, null, createinfo.defaultValueColumns,
                            createinfo.defaultValues, false);

                    RecordTable recordtable = new RecordTable();
                    atable.add(recordtable);
                    recordtable.setDatasetTablename("gcode");
                    createdatatable.createTable(new int[]{120305}, recordtable, 0, createinfo);
                    recordtable.setCaseDataSetAccess(goodsGrid, 8);
                    // The record view is given the goods grid's own dataset instead of a linked
                    // query, so it always shows the row currently selected in the grid.
                    recordtable.setDataSet(goodsGrid.getDataSet());
                    recordtable.openQueryDataSet(sndatadatawindow, null, null, createinfo.defaultValueColumns,
                            createinfo.defaultValues, false);

                    AtrrGridTable gatrrGrid = new AtrrGridTable();
                    atable.add(gatrrGrid);
                    gatrrGrid.setDatasetTablename("gattr");
                    // Links gattr rows to the selected goods row by gcode; the final false is
                    // passed through to the link descriptor as-is.
                    MasterLinkDescriptor masterlinkdescriptor = new MasterLinkDescriptor(goodsGrid.getDataSet(),
                            linkFields, linkFields, false);
                    gatrrGrid.openQueryDataSet(sndatadatawindow, masterlinkdescriptor, null);

                    // 属性代码到属性说明的对照
                    Object[][] attrs = JDBC.loadCacheableValues("select gattr,attrmemo from gattrdefine");
                    // Builds the gattr to attrmemo map that AtrrGridTable reads after each
                    // attribute edit. It is loaded once, so definitions added later are missing
                    // until the window is reopened.
                    if (gatrrGrid.fldnames == null) {
                        gatrrGrid.fldnames = new Hashtable();
                    }
                    // Hashtable rejects null keys and values, so a gattrdefine row with a null
                    // gattr or attrmemo throws here, and the outer catch stops the whole window
                    // from being built.
                    for (int j = 0; j < attrs.length; j++) {
                        gatrrGrid.fldnames.put(attrs[j][0], attrs[j][1]);
                    }

                    // The lower tabbed pane holds the public record view and the attribute panel,
                    // and both follow the selected goods row.
                    goodstabbedpane.addTab("公有资料", new ScrollBarPanel(recordtable, 3));
                    JButton attrButton = new JButton("属性编辑");
                    new JButton("编辑");
                    BorderLayout borderLayout = new BorderLayout();
                    JPanel attrpanel = new JPanel();
                    attrpanel.setLayout(borderLayout);
                    JPanel buttonpanel = new JPanel();
                    ScrollBarPanel attrScrollPane = new ScrollBarPanel(gatrrGrid, 3);
                    attrpanel.add(buttonpanel, "East");
                    GridBagLayout gridBagLayout = new GridBagLayout();
                    buttonpanel.setLayout(gridBagLayout);
                    buttonpanel.add(attrButton,
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 8));
                    // The attribute grid is passed in, but the button always opens the general
                    // attribute editor through goodsattr.
                    attrButton.addActionListener(new ButtonListener(gatrrGrid));
                    attrpanel.add(attrScrollPane, "Center");
                    goodstabbedpane.addTab("规格描述", attrpanel);

                    // Goods grid on top and detail tabs below, with the divider 300 pixels down,
                    // as in goodsattr.
                    JSplitPane clientsplitpane = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT);
                    clientsplitpane.setDividerSize(4);
                    clientsplitpane.setLeftComponent(new ScrollBarPanel(goodsGrid, 3));
                    clientsplitpane.setRightComponent(goodstabbedpane);
                    clientsplitpane.setDividerLocation(300);
                    clienttabbedpane.addTab(tabnames[i], clientsplitpane);
                } else if (i == 1) {
                    // The customs code grid is a plain table editor with no link to the goods
                    // master.
                    CreateDataTable.CreateInfo createinfo = new CreateDataTable.CreateInfo();
                    GridTable hgGrid = new GridTable();
                    atable.add(hgGrid);
                    hgGrid.setDatasetTablename("hgcode");
                    hgGrid.openQueryDataSet(sndatadatawindow, null, null, createinfo.defaultValueColumns,
                            createinfo.defaultValues, false);
                    clienttabbedpane.add("海关编码", new ScrollBarPanel(hgGrid, 3));
                }
            }
            JPanel jp = new JPanel(new BorderLayout());
            jp.add(clienttabbedpane, BorderLayout.CENTER);
            // Table order is goods grid, record view, attribute grid, customs grid, so the goods
            // grid becomes the frame's main table.
            Table[] atables = new Table[atable.size()];
            atable.toArray(atables);
            sndatadatawindow.createSqlInternalFrame("系统商品", jp, atables, atables[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the personal goods window. It has the same layout as SysGoods, but its master is the
     * gwcode table, and the public gcode record is reached through a link instead of a shared
     * dataset.
     */
    public static final void MyGoods() {
        String[] tabnames = {"系统商品", "海关编码"};
        ErpdataDataWindow sndatadatawindow = new ErpdataDataWindow();
        Vector atable = new Vector();
        CreateDataTable createdatatable = new CreateDataTable(sndatadatawindow);
        JTabbedPane goodstabbedpane = new JTabbedPane();
        JTabbedPane clienttabbedpane = new JTabbedPane();
        goodstabbedpane.setFont(CreateDataTable.defaultFont);
        try {
            for (int i = 0; i < tabnames.length; i++) {
                if (i == 0) {
                    CreateDataTable.CreateInfo createinfo = new CreateDataTable.CreateInfo();
                    // GwcodeGridTable fills gname, wcode and bcode after gcode is typed, using the
                    // fldname map loaded below.
                    GwcodeGridTable goodsGrid = new GwcodeGridTable();
                    goodsGrid.setFindStyle(2);
                    goodsGrid.setFindKeys(new String[]{"gname"});
                    String[] linkFields = {"gcode"};
                    atable.add(goodsGrid);
                    goodsGrid.setDatasetTablename("gwcode");
                    // Sorts rows by gcode, then wcode.
                    goodsGrid.setDatasetSortDescriptor(new SortDescriptor(null, new String[]{"gcode", "wcode"}, null,
                            true, true, null));
                    goodsGrid.setSaveChangesOnPerRow(true);
                    goodsGrid.setPromptDeleteRow("确实删掉该商品记录吗？");
                    goodsGrid.openQueryDataSet(sndatadatawindow, null, null, createinfo.defaultValueColumns,
                            createinfo.defaultValues, false);
                    // The gcode to gname lookup is loaded after the dataset opens but before any
                    // user edit can fire onPostEditingValue. Rows with no name are filtered out
                    // because Hashtable refuses null values.
                    if (goodsGrid.fldname == null) {
                        goodsGrid.fldname = new Hashtable();
                    }
                    // 商品代码到商品名称的对照
                    Object[][] goods = JDBC.loadCacheableValues("select gcode,gname from gcode where gname is not null");
                    for (int j = 0; j < goods.length; j++) {
                        goodsGrid.fldname.put(goods[j][0], goods[j][1]);
                    }

                    RecordTable recordtable = new RecordTable();
                    atable.add(recordtable);
                    recordtable.setDatasetTablename("gcode");
                    createdatatable.createTable(new int[]{120305}, recordtable, 0, createinfo);
                    recordtable.setCaseDataSetAccess(goodsGrid, 8);
                    // The public gcode record is fetched through a gcode link to the selected
                    // gwcode row, rather than sharing one dataset as SysGoods does.
                    recordtable.openQueryDataSet(sndatadatawindow, new MasterLinkDescriptor(goodsGrid.getDataSet(),
                            linkFields, linkFields, false), null, createinfo.defaultValueColumns,
                            createinfo.defaultValues, false);

                    RecordTable privaterecordtable = new RecordTable();
                    atable.add(privaterecordtable);
                    // This second gwcode view is linked on gcode, so it lists every gwcode row
                    // that has the selected row's gcode.
                    privaterecordtable.setDatasetTablename("gwcode");
                    MasterLinkDescriptor masterlinkdescriptor = new MasterLinkDescriptor(goodsGrid.getDataSet(),
                            linkFields, linkFields, false);
                    privaterecordtable.openQueryDataSet(sndatadatawindow, masterlinkdescriptor, null);

                    AtrrGridTable gatrrGrid = new AtrrGridTable();
                    atable.add(gatrrGrid);
                    gatrrGrid.setDatasetTablename("gattr");
                    MasterLinkDescriptor attrlinkdescriptor = new MasterLinkDescriptor(goodsGrid.getDataSet(),
                            linkFields, linkFields, false);
                    gatrrGrid.openQueryDataSet(sndatadatawindow, attrlinkdescriptor, null);

                    // 属性代码到属性说明的对照
                    Object[][] attrs = JDBC.loadCacheableValues("select gattr,attrmemo from gattrdefine");
                    if (gatrrGrid.fldnames == null) {
                        gatrrGrid.fldnames = new Hashtable();
                    }
                    for (int j = 0; j < attrs.length; j++) {
                        gatrrGrid.fldnames.put(attrs[j][0], attrs[j][1]);
                    }

                    goodstabbedpane.addTab("公有资料", new ScrollBarPanel(recordtable, 3));
                    // The goods tab gets an extra private-data pane, so it has three inner tabs
                    // instead of two.
                    goodstabbedpane.addTab("私有有资料", new ScrollBarPanel(privaterecordtable, 3));
                    JButton attrButton = new JButton("属性编辑");
                    new JButton("编辑");
                    BorderLayout borderLayout = new BorderLayout();
                    JPanel attrpanel = new JPanel();
                    attrpanel.setLayout(borderLayout);
                    JPanel buttonpanel = new JPanel();
                    ScrollBarPanel attrScrollPane = new ScrollBarPanel(gatrrGrid, 3);
                    attrpanel.add(buttonpanel, "East");
                    GridBagLayout gridBagLayout = new GridBagLayout();
                    buttonpanel.setLayout(gridBagLayout);
                    buttonpanel.add(attrButton,
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 8));
                    attrButton.addActionListener(new ButtonListener(gatrrGrid));
                    attrpanel.add(attrScrollPane, "Center");
                    goodstabbedpane.addTab("规格描述", attrpanel);

                    JSplitPane clientsplitpane = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT);
                    clientsplitpane.setDividerSize(4);
                    clientsplitpane.setLeftComponent(new ScrollBarPanel(goodsGrid, 3));
                    clientsplitpane.setRightComponent(goodstabbedpane);
                    clientsplitpane.setDividerLocation(300);
                    clienttabbedpane.addTab(tabnames[i], clientsplitpane);
                } else if (i == 1) {
                    CreateDataTable.CreateInfo createinfo = new CreateDataTable.CreateInfo();
                    GridTable hgGrid = new GridTable();
                    atable.add(hgGrid);
                    hgGrid.setDatasetTablename("hgcode");
                    hgGrid.openQueryDataSet(sndatadatawindow, null, null, createinfo.defaultValueColumns,
                            createinfo.defaultValues, false);
                    clienttabbedpane.add("海关编码", new ScrollBarPanel(hgGrid, 3));
                }
            }
            JPanel jp = new JPanel(new BorderLayout());
            jp.add(clienttabbedpane, BorderLayout.CENTER);
            Table[] atables = new Table[atable.size()];
            atable.toArray(atables);
            // Same frame creation as SysGoods; the first table, the gwcode grid, is the main
            // table.
            sndatadatawindow.createSqlInternalFrame("个人商品", jp, atables, atables[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Grid over gwcode that completes the rest of a row as soon as a goods code is entered.
     */
    public static class GwcodeGridTable extends GridTable{ //gwcode


        /**
         * Maps gcode to gname. It is filled by MyGoods, and if it is left unset, the lookup below
         * throws and is swallowed.
         */
        public Hashtable fldname;

        /**
         * 编辑商品编码后，填充商品名称、仓库和用户编码
         */
        protected void onPostEditingValue(DataSet ds,TableColumn column) {

            // The base handling runs first, so the edited value is already in ds when it is read
            // below.
            super.onPostEditingValue(ds,column);

           if ((column != null)) {

              // Only edits to the gcode column trigger filling; edits to other columns only get
              // the base handling.
              if( column.cellId.equals("gcode")) { //商品

                // Reads the value just posted for this column from ds; a cleared cell gives null
                // and stops the fill.
                String gcode = (String)column.getDataSetValueAt(ds, -1);

                if (gcode == null)
                    return;

try{
                // A code missing from the map yields a null name. Any exception in these three
                // setters is discarded, leaving the fields already set before it in place.
                ds.setString("gname", (String)fldname.get(gcode));
                // The warehouse and user codes come from the current configuration at edit time,
                // not from the goods record.
                ds.setString("wcode", ErpdataConfig.getCurrentConfig().curWCode);
                ds.setString("bcode", ErpdataConfig.getCurrentConfig().curUserCode);
       } catch(Exception eee){}
                           }

           }

        }
}

    /**
     * Grid over gattr that fills attrmemo from the fldnames map after an attribute code is edited.
     */
    public static class AtrrGridTable extends GridTable{


      /**
       * Maps gattr to attrmemo. It is filled by SysGoods and MyGoods from gattrdefine when the
       * window opens.
       */
      public Hashtable fldnames;

      protected void onPostEditingValue(DataSet ds,TableColumn column) {

          super.onPostEditingValue(ds,column);

         if ((column != null)) {

            // Only the gattr column triggers the fill; a null value posted from a cleared cell
            // returns before any lookup.
            if( column.cellId.equals("gattr")) { //属性

              String gattr = (String)column.getDataSetValueAt(ds, -1);

              if (gattr == null)
                  return;

try{
              // An unknown code sets attrmemo from a null lookup, and any exception here is
              // silently discarded.
              ds.setString("attrmemo", (String)fldnames.get(gattr));
     } catch(Exception eee){}

            }

         }

      }
}


}
