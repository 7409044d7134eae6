/*
 * Builds a Swing panel for editing and running one stored query definition, selected by query id
 * and sequence number. initManagerPanel loads the query header from q_querydef, the field
 * catalogue for the query's tables from flddef, and the saved q_queryparm row. It then lays out
 * lists of available, displayed, grouped and sorted fields, and tabs for conditions, parameters,
 * formula, remark and help text. loadData parses the serialized strings of fldtable's current row
 * into those lists and grids, and saveData turns the UI back into the qfld, gfld, cfld, qcdt, parm
 * and gs strings. zxquery and the button listeners pass those strings to a QueryDialogPanel to
 * execute. The fldlist array carries each field's check, group and sort state between the lists,
 * and several tables are static fields, so the most recently built panel owns them.
 */
package talbevex.query;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.PreprocessedTextReader;
import melrarix.util.Utilities;

public class QueryExecManager extends DialogPanel
{
  /**
   * Read by the execute and print listeners after saving, which stop when it is false; in this
   * class it is only initialised to true.
   */
  boolean saveflags = true;
  /**
   * queryid selects the q_querydef header and the q_queryparm rows; queryxh (below) selects the
   * qid of the one parameter row loaded.
   */
  private int queryid; //查询号
  private int queryxh; //序号
  public String queryName;
  public String queryTable;
  public String tableRaf;
  public String tableItem;
  public String tableNItem;
  public String tableDate;
  public String remark; //备注

  /**
   * Values from the q_queryparm row read by loadQuerydata; of these, the execution paths in this
   * class read only qcdt2, which they prepend to the user's conditions.
   */
  public String name2,qcdt2,parm2,cfld2,gs2,qfld2,gfld2,qsum2,outs2,tj2,px2,fz2;

  /**
   * Serialized query strings that saveData rebuilds from the UI and that the execution paths hand
   * to QueryDialogPanel; addListdata also overwrites cfld with whichever raw column text it last
   * parsed.
   */
  public String name,qfld,gfld,cfld,qcdt,parm,qsum,outs,gs;
  /**
   * bMap maps an Integer table id to its table name; fMap maps each field's fldid to its flddata
   * entry.
   */
  public HashMap bMap,fMap; //表名和字段名
  public int [] dateValue;
  /**
   * When true, loadData shows the stored conditions in the condition grid and execution does not
   * prepend qcdt2. When false (the default) they stay hidden and are prepended at run time
   * instead.
   */
  public boolean canSeeOldtj=false;
  /**
   * Static, so each call to initManagerPanel replaces the window used by every instance.
   */
  private static DataWindow datawin ;

  private JPanel fieldPanel2 = new JPanel();

  /**
   * One entry per flddef row, ordered by table id and then field id; its check, group and sort
   * flags are what the lists read each time they are rebuilt.
   */
  flddata[] fldlist;
  /**
   * Both arrays are filled with the same flditem text, so the value map on the condition grid's
   * data-item column stores exactly what it shows.
   */
  private String[] displayname, codename;  //显示的字段
  QueryDragList ListField;
  private QueryDragList ListDisplayFld,ListGroupFld,ListOrderFld;
  private JScrollPane spanelField;
  private JScrollPane spaneldisplay,spanelgroup,spanelorder;
  private JPopupMenu popupMenu = new JPopupMenu();
  private JMenuItem pMenu1,pMenu2,pMenu3;
  private TableDataSet contjData,concsData;
  /**
   * Condition grid, static like the parameter grid below, so creating another panel rebinds both
   * for all instances.
   */
  static GridTable contjTable;
  private static GridTable concsTable ;
  private JTextArea gsTextArea1,mkTextArea1,hpTextArea1;
  private ButtonGroup cbg;
  private JRadioButton cb1,cb2;
  private JButton zxButton = new JButton();
  private JButton dyButton = new JButton();
  private JButton gsButton = new JButton();
  private JButton saButton = new JButton();
  private JPanel bottonPanel = new JPanel();

  /**
   * Static master table holding the q_queryparm row; the listeners and the static setColumnXY
   * reach it directly.
   */
  static RecordTable fldtable; //查询定义列表

  // 缓存用于加载帮助文件的类
  static Class mainAppClass;

  /**
   * Returns false, with no layout built, when loadQuerydata finds no definition. The order of
   * steps matters. loadQuerydata must fill fldlist before the lists are created. concsTable is
   * assigned before the condition grid is built, because that grid's value helper captures it.
   * fldtable is opened and initialised before loadData reads its current row.
   */
  public boolean initManagerPanel(DataWindow dw,
                                  int qid,
                                  int qxh,
                                  int[] dateValue,
                                  int btnFlags) throws DataSetException, SQLException
  {
    datawin = dw;
    queryid = qid;
    queryxh = qxh;
    this.dateValue=dateValue;
    bMap =new HashMap();
    fMap =new HashMap();
    // A false result here means either no q_querydef row (a warning is shown) or no q_queryparm
    // row for this qid (silent).
    if(!loadQuerydata()) return false;

    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);

    // Available-field list: dragging is disabled and it is filled straight from fldlist; checking
    // an entry reaches fldItem_ValueChanged.
    ListField = new QueryExecManagerAvailableFieldList(this);
    ListField.setCanDraging(false);
    ListField.addElement(fldlist);
    ListField.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    spanelField = new JScrollPane(ListField);
    spanelField.setBorder(BorderFactory.createTitledBorder("查询字段"));
    spanelField.setPreferredSize(new Dimension(160, 200));

    // Display list entries keep the full property string as their second text; the popup menu
    // offers add, delete and properties, all routed to pMenu_actionPerformed.
    ListDisplayFld = new QueryExecManagerDisplayFieldList(this);
    popupMenu.add(pMenu1 = new JMenuItem("增加"));
    popupMenu.add(pMenu2 = new JMenuItem("删除"));
    popupMenu.add(pMenu3 = new JMenuItem("属性"));
    pMenu1.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        pMenu_actionPerformed(e);
      }}
    );
    pMenu2.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        pMenu_actionPerformed(e);
      }}
    );
    pMenu3.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        pMenu_actionPerformed(e);
      }}
    );
    ListDisplayFld.setNoicon(true);
    ListDisplayFld.setBorder(BorderFactory.createEtchedBorder());
    ListDisplayFld.add(popupMenu);
    spaneldisplay = new JScrollPane(ListDisplayFld);
    spaneldisplay.setBorder(BorderFactory.createTitledBorder("显示"));

    // Group and order lists are filled from the same fldlist, each with a different mode argument
    // to addElement, and both are replaced later by loadData through addListdata.
    ListGroupFld = new QueryExecManagerGroupFieldList(this);
    ListGroupFld.addElement(fldlist,1,0,0);
    ListGroupFld.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    ListGroupFld.setBorder(BorderFactory.createLoweredBevelBorder());
    spanelgroup = new JScrollPane(ListGroupFld);
    spanelgroup.setBorder(BorderFactory.createTitledBorder("分组"));
    spanelgroup.setPreferredSize(new Dimension(140, 200));

    ListOrderFld = new QueryExecManagerOrderFieldList(this);
    ListOrderFld.setUseSorticon(true);
    ListOrderFld.addElement(fldlist,2,0,0);
    ListOrderFld.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    ListOrderFld.setBorder(BorderFactory.createLoweredBevelBorder());
    spanelorder = new JScrollPane(ListOrderFld);
    spanelorder.setBorder(BorderFactory.createTitledBorder("排序"));
    spanelorder.setPreferredSize(new Dimension(140, 200));

    // Grid layout: column 0 holds the available fields across four rows; columns 1 to 3 hold the
    // master record (row 0), the display, group and order lists (row 1), the tabs (row 2) and the
    // buttons (row 3). The weights and insets set on the shared gbc carry over into every later
    // add call until they are changed.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill=GridBagConstraints.BOTH;
    gbc.weightx=3;
    gbc.weighty=2;
    add(spanelField,gbc,0,0,1,4);

    gbc.weightx=2;
    gbc.insets=new Insets(4,4,4,4);
    spaneldisplay.setPreferredSize(new Dimension(200, 200));
    add(spaneldisplay,gbc,1,1,1,1);

    gbc.weightx=1;
    add(spanelgroup,gbc,2,1,1,1);
    add(spanelorder,gbc,3,1,1,1);

    gbc.fill=GridBagConstraints.BOTH;
    JTabbedPane jTabbedPane = new JTabbedPane();
    gbc.weighty=3;
    gbc.insets=new Insets(4, 4, 4, 4);
    gsTextArea1 = new JTextArea(10,5);
    mkTextArea1 = new JTextArea(10,5);
    hpTextArea1 = new JTextArea(10,5);
    JScrollPane js1 = new JScrollPane(gsTextArea1);
    JScrollPane js2 =
      new JScrollPane(mkTextArea1);
    mkTextArea1.setText(remark);
    mkTextArea1.setEditable(false);
    JScrollPane js3 =
      new JScrollPane();
    hpTextArea1.setText(loadReadme());
    hpTextArea1.setEditable(false);
    js3.getViewport().add(hpTextArea1, null);


    // 条件
    concsTable = new QueryExecManagerParameterTable(this);
    contjTable = new QueryExecManagerConditionTable(this);
    // Condition columns are sequence, data item (mapped to field names), operator, value and a
    // flag; creatGrid makes only index 4 a boolean column.
    String[] contjFields = new String[] { "col0", "col1", "col2", "col3","col4" };
    String[] contjLabels = new String[] { "序号", "数据项目", "运算符", "运算值","标志" };
    ScrollBarPanel contjPanel = creatGrid(contjTable, contjData, contjFields, contjLabels,
        new int[] { 48, 136, 80, 144, 32 },
        new int[] { 0, 33554944,
        33554944,
        0, 256},0);
    // Only the radio button order matters: saveData counts to the selected one, and index 0 (并且)
    // is written as AND while any other is written as 或者.
    cbg = new ButtonGroup();
    cb1 = new JRadioButton("并且", true);
    cb2 = new JRadioButton("或者",false);

    cbg.add(cb1);
    cbg.add(cb2);
    JPanel controlPanel = new JPanel();
    controlPanel.add(cb1);
    controlPanel.add(cb2);

    JPanel topTPanel = new JPanel(new BorderLayout());
    topTPanel.add("Center",contjPanel);
    topTPanel.add("South",controlPanel);
    cb2.validate();

    //parm
    String[] parmFields = new String[] { "col0", "col1", "col2", "col3" };
    String[] parmLabels = new String[] { "序号", "输入提示", "数据类型", "辅助内容" };
    ScrollBarPanel concsPanel = creatGrid(concsTable, concsData, parmFields, parmLabels,
        new int[] { 48, 136, 80, 192 },
        new int[] { 0, 0, 33554944,
        0},1);

    concsTable.setRwFlags(62, true);

    jTabbedPane.add("条件", topTPanel);
    jTabbedPane.add("参数", concsPanel);
    jTabbedPane.add("公式", js1);
    jTabbedPane.add("说明", js2);
    jTabbedPane.add("帮助", js3);
    add(jTabbedPane,gbc,1,2,3,1);


    // dock query  manage table
    fldtable = new QueryExecManagerMasterTable(this);
    fldtable.setPromptDeleteRow("是否删除");
    fldtable.setSaveChangesOnPerRow(true);
    // table slot with record set
    String[] fields = new String[] {
      "queryid","qid", "queryname","qsum", "outs", "qfld", "gfld", "cfld", "qcdt", "parm", "gs", "options", "remark" };
    String[] titles =
        new String[] { "查询号","序号", "标题", "类型", "方式", "查询字段", "分组字段", "汇总字段", "条件", "参数", "公式", "选项", "备注" };
    fldtable.addColumns(fields, titles);

    // Same row loadQuerydata read into the *2 fields; openQueryDataSet additionally links it to
    // queryid, and the sort keeps rows in queryid then qid order.
    String strsql =
        "select queryid,qid,queryname,qsum,outs,qfld,gfld,cfld,qcdt,parm,gs,options,remark from q_queryparm where queryid=" +
        queryid + " and qid=" + queryxh;
    fldtable.setDatasetQuery(strsql);
    fldtable.openQueryDataSet(dw, null, null, new String[]{"queryid"} , new String[]{""+queryid});
    fldtable.setDatasetSortDescriptor(new SortDescriptor(null,new String[]{"queryid","qid"},null,true,true,null));
    Color dlBack = new Color(208, 208, 200);
    fldtable.setBackground(dlBack);
    fldtable.setRwFlags(60, true);
    gbc.weighty=1;

    //------------------------------------------------

    // 查询名称
    QueryExecManager.setColumnXY(fldtable, "queryid", "查询号", 0, 0, -1, 0, 0);
    QueryExecManager.setColumnXY(fldtable, "qid", "序号", 16, 6, 40, 0, 256);
    QueryExecManager.setColumnXY(fldtable, "queryname", "标题", 104, 6, 128, 0, 256);
    QueryExecManager.setColumnXY(fldtable, "qsum", "类型", 282, 6, 56, 0, 0);
    QueryExecManager.setColumnXY(fldtable, "outs", "方式", 386, 6, 56, 0, 256);

    QueryExecManager.setColumnXY(fldtable, "qfld", "查询字段", 0, 0, -1, 0, 0);
    QueryExecManager.setColumnXY(fldtable, "gfld", "分组字段", 0, 0, -1, 0, 0);
    QueryExecManager.setColumnXY(fldtable, "cfld", "汇总字段", 0, 0, -1, 0, 0);
    QueryExecManager.setColumnXY(fldtable, "qcdt", "条件", 0, 0, -1, 0, 0);
    QueryExecManager.setColumnXY(fldtable, "parm", "参数", 0, 0, -1, 0, 0);
    QueryExecManager.setColumnXY(fldtable, "gs", "公式", 0, 0, -1, 0, 0);
    QueryExecManager.setColumnXY(fldtable, "options", "选项", 0, 0, -1, 0, 0);
    QueryExecManager.setColumnXY(fldtable, "remark", "备注", 0, 0, -1, 0, 0);

    fldtable.setMinimumSize(new Dimension(340,35));
    fldtable.initial();
    // the list shows as the panel opens: its row was current before the table listened
    loadData();
    //-------------------------------------------------
    fieldPanel2.add(fldtable);
    fieldPanel2.setMinimumSize(new Dimension(340, 35));
    gbc.weightx=0;
    gbc.weighty=0;
    gbc.insets=new Insets(0, 0, 0, 0);
    gbc.fill=GridBagConstraints.BOTH;
    add(fieldPanel2,gbc,1,0,3,1);
    // Execution on the three field lists is switched on only after loadData has filled them.
    ListField.setCanExecing(true);
    ListGroupFld.setCanExecing(true);
    ListOrderFld.setCanExecing(true);


    /**
     * 保存 执行 打印 格式输出
     */
    gbc.fill=GridBagConstraints.NONE;
    // All four buttons get labels and, when btnFlags is non-zero, listeners, but only the execute
    // and print buttons are added to bottonPanel.
    saButton.setText("保存");
    zxButton.setText("执行");
    dyButton.setText("打印");
    gsButton.setText("格式");

      // With btnFlags 0 the buttons do nothing; otherwise constructing dyListen here already runs
      // a query through its constructor.
      if(btnFlags!=0){
      saButton.addActionListener(new saListen () );
      zxButton.addActionListener(new zxListen () );
      dyButton.addActionListener( new dyListen() );
      gsButton.addActionListener(new gsListen () );
    }

    bottonPanel.setLayout(new FlowLayout());
    bottonPanel.add(zxButton,null);
    bottonPanel.add(dyButton,null);
    add(bottonPanel,gbc,1,3,3,1);
    return true;
  }
  /**
   * Fills the header fields, bMap, fMap, fldlist and the *2 fields from three database reads;
   * returns false when either the header or the parameter row is missing.
   */
  private boolean loadQuerydata() throws DataSetException, SQLException
  {
    String strsql =
        "select queryid,queryname,querytable,tableraf,tableitem,tablenitem,tabledate,remark from q_querydef where queryid=" +
        queryid;
    Object[] ds = JDBC.sqlSelect2(strsql);
    if (ds == null)
    {
      Message.showWarningDialog("警告","没有定义该类型的查询!");
      return false;
    }
    else
    {
      // The indices follow the select list, so ds[0] (queryid) is skipped; long text columns go
      // through longText because they may come back as byte arrays.
      queryName = ds[1] == null ? "" : ds[1].toString();
      queryTable = ds[2] == null ? "" : ds[2].toString();
      tableRaf =  ds[3] == null ? "" : longText(ds[3]);
      tableItem =  ds[4] == null ? "" : longText(ds[4]);
      tableNItem =  ds[5] == null ? "" : longText(ds[5]);
      tableDate = ds[6] == null ? "" : ds[6].toString();
      remark = ds[7] == null ? "" :  longText(ds[7]);
      // Only the text after the first '#' is kept as the remark shown in the remark tab.
      if(remark.indexOf('#')>=0){
        remark = remark.substring(remark.indexOf('#')+1);
      } //去掉注释
      remark=remark.trim();
    }
    // Builds an OR filter over the listed tables. For "orders,items" with ids 3 and 5, sql2
    // becomes " where tblid = 3 or tblid = 5"; " where tblid=0" remains only if the split yields
    // no names.
    String[] tabless = Utilities.splitString(queryTable,',');
    String sql2 = " where tblid=0";
    for(int i=0;i<tabless.length;i++)
    {
      if(i==0)
        sql2 = " where ";
      else
        sql2+=" or ";
      // Single quotes in the table name are doubled so it fits inside the quoted SQL literal.
      int tableid = JDBC.sqlSelectInt("select tblid from tbldef where tblname='"+replaceString(tabless[i],"'","''")+"'");
      sql2+="tblid = "+tableid;
      bMap.put(new Integer(tableid),tabless[i]);

    }
    // Ordering by tblid then fldid fixes the order of fldlist and of the two name arrays, which
    // share the same index.
    String tablesql =
        "SELECT tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags,flddefault,fldexpl,fldint,fldtext,fldexplref,fldhint from flddef "+sql2+" order by tblid,fldid";
        Object[][] ds2 = null;
    ds2 = JDBC.sqlSelect3((java.sql.Connection)null,tablesql);
    fldlist =new flddata[ds2.length];
    codename =new String[ds2.length]; //字段列表的索引
    displayname =new String[ds2.length]; //字段列表的显示的名称
    for(int i=0;i<ds2.length;i++)
    {
      // Each flddata gets its list index, the raw flddef row and bMap; fMap is keyed by that
      // entry's fldid.
      fldlist[i] = new flddata(i,ds2[i],bMap) ;
      codename[i] =fldlist[i].flditem;
      displayname[i]=fldlist[i].flditem;
      fMap.put(fldlist[i].fldid,fldlist[i]);

    }
    // Same q_queryparm row that fldtable later shows; these copies are kept separately in the *2
    // fields.
    strsql =
        "select queryid,qid,queryname,qsum,outs,qfld,gfld,cfld,qcdt,parm,gs,options,remark from q_queryparm where queryid=" +
        queryid + " and qid=" + queryxh;
    Object [] dq = JDBC.sqlSelect2(strsql);
    if (dq == null)
    {
      return false;
    }
    else
    {
      name2 = dq[2] == null ? "" : dq[2].toString();
      qsum2 = dq[3] == null ? "" : dq[3].toString();
      outs2 = dq[4] == null ? "" : dq[4].toString();
      qfld2 = dq[5] == null ? "" : QueryManager.longText(dq[5]).trim();
      gfld2 = dq[6] == null ? "" : QueryManager.longText(dq[6]).trim();
      cfld2 = dq[7] == null ? "" : QueryManager.longText(dq[7]).trim();
      qcdt2 = dq[8] == null ? "" : QueryManager.longText(dq[8]).trim();
      parm2 = dq[9] == null ? "" : QueryManager.longText(dq[9]).trim();
      gs2  = dq[10]== null ? "" : QueryManager.longText(dq[10]).trim();
    }
    return true;
  }
  /**
   * Sets position and span on the shared constraints before adding, so every other setting on gbc,
   * such as fill, weight and insets, is whatever the caller last left there.
   */
  private void add(Component component, GridBagConstraints gbc, int gridx, int gridy, int gridwidth, int gridheight)
 {
   gbc.gridx = gridx;
   gbc.gridy = gridy;
   gbc.gridwidth = gridwidth;
   gbc.gridheight = gridheight;
   add(component,gbc);
 }

  /**
   * Replaces every occurrence of source with dest, left to right without rescanning inserted text;
   * a null s, or one without source, is returned unchanged. Example: ("a;b;c", ";", "$") gives
   * "a$b$c", and ("O'Brien", "'", "''") gives "O''Brien".
   */
  public static String replaceString(String s, String source, String dest)
  {
    if (s == null)
      return s;
    int number= 0;
    if(source.length()>0)
    {
      number = s.indexOf(source);
      if (number < 0)
        return s;
    }
    StringBuffer sb = new StringBuffer();
    int i = 0;
    while (i < s.length())
    {
      number = s.indexOf(source,i);
      if (number < 0)
      {
        sb.append(s.substring(i));
        break;
      }
      else {
        sb.append(s.substring(i, number)).append(dest);
        i = number + source.length();
      }
    }
    return sb.toString();
  }
  /**
   * Builds a fresh TableDataSet of string columns (index 4 is boolean) and binds it to gt, so
   * later code reaches the data through gt.getDataSet(). Mode 0 sets up the condition grid (field
   * names, operators, QueryDlg mode 1); mode 1 sets up the parameter grid (data types, QueryDlg
   * mode 2). Returns null on DataSetException.
   */
  private ScrollBarPanel creatGrid(GridTable gt, TableDataSet table, String[] columns, String[] tid,
                                   int[] cwid, int[] cop , int tablemode)
  {
    try
    {
      table = new TableDataSet();
      for (int i = 0; i < columns.length; i++)
        table.addColumn(columns[i], ( i == 4 ? Variant.BOOLEAN : Variant.STRING));
      table.open();

      gt.setDataSet(table);
      gt.addColumns(columns, tid);
      TableColumn[] tc = gt.getTableColumns();
      String [] code = null;
      String [] disp = null;
      if(tablemode==0)
      {
        // Operators are stored as the code strings, for example "between", and shown as the
        // matching Chinese text; "*" is the entry that getRowErrorText lets go without a data
        // item.
        tc[1].setValueMap(codename, displayname);
        tc[1].setOptions(128, true);
        code = new String[] {
                   "=", "like", "not like", "<", "<=", ">", ">=","<>","between","*"
        };
        disp    =
            new String[] {
                        "等于", "匹配", "不匹配", "小于", "小于等于", "大于", "大于等于","不等于","在两者之间","组合"
        };
        tc[3].setOptions(33554432,true);
        tc[3].setAidInputer(new QueryDlg(1,gt,concsTable));
      }else
      {
        code = new String[] {"VARCHAR",
                             "DATE",
                             "NUMERIC"
        };
        disp = new String[] { "文本", "日期", "数值"};
        tc[3].setOptions(33554432,true);
        tc[3].setAidInputer(new QueryDlg(2,gt,concsTable));
      }
      tc[2].setValueMap(code, disp);
      gt.setColumnsWidth(cwid);
      // The sequence and second columns stay fixed while the rest scroll horizontally.
      gt.setLeftFixedColumns(2);
      gt.setColumnsOptions(cop);
      gt.initial();


      ScrollBarPanel scro = new ScrollBarPanel(gt,3);
      // The parameter grid is given 150 pixels of height and the condition grid 120.
      gt.setPreferredSize(new Dimension(280,tablemode!=0?150:120));

      return scro;

    }
    catch (DataSetException ex)
    {
      Message.out.println(ex);
      return null;
    }
  }

  private static void setColumnXY(RecordTable gt, String fid, String fcaption, int x, int y,
                                          int w, int h, int flags)
  {
    // A visible column docks its input right after its caption. If "标题" measures 24 pixels,
    // queryname docks at x 104+24=128, y 6. Heights below 22 are raised to 22.
    Object column = null;
    FontMetrics tf = gt.getFontMetrics(gt.getFont());
    boolean bLabelFit = false;
    if (w > 0)
    {
      int captionwidth = tf.stringWidth(fcaption);
      TableColumn tc = gt.getColumn(fid);
      tc.setDockXY(x + captionwidth, y);
      tc.captionPosition = 2;
      tc.captionWidth = 0;
      tc.captionGap = 10;
      tc.width = w;
      tc.height = h < 22 ? 22 : h;
      // A column taller than 22 pixels puts its caption above the input and docks the input 22
      // pixels lower.
      if(h>22)
      {
        tc.setDockXY(x,y+22);
        tc.captionPosition = 1;
        tc.dockBY = 10;
        tc.dockRX = 14;
        tc.setOptions(536870912, true);
        tc.dockAlign = 48;
      }
      tc.setOptions(8192, true);
      // The qsum and outs value maps are set on the static fldtable, whatever gt is. The stored
      // strings are these Chinese words, which loadData and dofieldPropertyDlg compare against
      // ("汇总", "分组汇总").
      if(fid.equals("qsum")){
        tc = fldtable.getColumn("qsum");
        String[] value = new String[] { "明细", "汇总","分组汇总"};
        String[] desc = new String[] { "明细", "汇总","分组汇总"};
        tc.setValueMap(value,desc);
        tc.setOptions(33554560,true);
      }else
        if(fid.equals("outs")){
          tc = fldtable.getColumn("outs");
          String[] value = new String[] { "任意", "显示","打印"};
          String[] desc = new String[] { "任意", "显示","打印"};
          tc.setValueMap(value,desc);
          tc.setOptions(33554560,true);
        }
      tc.background = Color.white;
      tc.setOptions(268435456,true);
      if(flags>0)
        tc.setOptions(flags, true);
    }
    else
    {
      // Hidden columns get zero width and no caption but stay in the dataset, so the serialized
      // columns can still be read and written.
      TableColumn tc= gt.getColumn(fid);
      tc.setDockXY(x,y);
      tc.captionPosition = 0;
      tc.width = 0;
      tc.setOptions(1, true);
      if(flags>0)
        tc.setOptions(flags, true);
   }
  }

  /**
   * These three helpers reset one flag on every fldlist entry before the flags are rebuilt from
   * the stored strings.
   */
  private void setAllFldcheck(boolean b){
    for(int i=0;i<fldlist.length;i++)
         fldlist[i].fldcheck = b;
  }
  private void setAllbGroup(boolean b){
    for(int i=0;i<fldlist.length;i++)
         fldlist[i].bGroup = b;
  }
  private void setAllbOrder(int i){
    for(int a=0;a<fldlist.length;a++)
         fldlist[a].bUpdown = i;
  }

  /**
   * 按两级分隔符拆分为二维数组
   */
  public static String [][] splitString2(String s, int col,char delimeter, char delimeter2)
  {
    // Splits into rows on delimeter and cells on delimeter2, col cells per row, and returns null
    // for null or blank input. With col 4, "1,a,between,5,9;AndOr,并且" gives
    // {"1","a","between","5,9"} and {"AndOr","并且",null,null}. Cells a short row lacks stay null.
    if (s == null || s.trim().length() <= 0)
      return null;
    String ss = "";
    // Only one trailing row delimiter is dropped, so "x,y;" yields one row rather than a trailing
    // empty one.
    if(s.charAt(s.length()-1)==delimeter)
      s = s.substring(0,s.length()-1);
    String[] s1 = Utilities.splitString(s,delimeter);
    String[][] s0 = new String[s1.length][col];
    for (int i = 0; i < s1.length; i++)
    {
      // An empty segment leaves that row's cells all null.
      if (s1[i].length() <= 0)
        continue;
      String[] s2 = Utilities.splitString(s1[i],delimeter2);
      for (int j = 0; j < s2.length; j++)
      {
        // The first col-1 parts get their own cells, and every later part is re-joined with commas
        // into the last cell, so values that themselves contain commas survive.
        if (j < col-1)
        {
          s0[i][j] = s2[j];
          ss = "";
        }
        else
        {
          ss +=(j!=(col-1)?",":"")+ s2[j]  ; //合并
          if (j == s2.length - 1)
            s0[i][col-1] = ss;
        }
      }
    }
    return s0;
  }
  // 查询字段
  void fldItem_ValueChanged(CheckBoxAndLabel m_item)
  {
    // Finds the fldlist entry whose flditem equals the clicked label. Checking adds a display
    // entry built from that entry's display texts; unchecking removes the display entry found by
    // the item's keyword.
    int i = 0;
    for(;i<fldlist.length;i++)
      if(fldlist[i].flditem.equals(m_item.getLabel()))
        break;
      if (m_item.IsChecked())
        ListDisplayFld.addElement(new CheckBoxAndLabel(true,
                                                       fldlist[i].flddisplist,
                                                       fldlist[i].
                                                       flddisplaylist,
                                                       fldlist[i].fldid,0,fldlist[i]));
    else
        ListDisplayFld.removeElementAt(ListDisplayFld.getItemIndex(m_item.getKeyword()));
  }
  void displayitem_CheckItem(CheckBoxAndLabel m_item)
  {
  }
  /**
   * A plain click hides the popup, and the three-state check handler below shows it at the click
   * position.
   */
  void displayitem_mouseClicked(MouseEvent e){
    popupMenu.setVisible(false);
  }
  void displayitem_Check3Item(CheckBoxAndLabel m_item,MouseEvent e){
    popupMenu.show(ListDisplayFld, e.getX(), e.getY());
  }
  void pMenu_actionPerformed(ActionEvent e)
  {
    // Dispatch relies on the action commands equalling the menu texts set in initManagerPanel.
    CheckBoxAndLabel m_item = (CheckBoxAndLabel) ListDisplayFld.getSelectedValue();
    String actioncommand = e.getActionCommand();
    if (actioncommand.equals("增加"))
    {
      append_ListField(m_item);
    }
    else if (actioncommand.equals("删除"))
    {
      delelte_ListField();
    }
    else if (actioncommand.equals("属性"))
    {
      displayitem_Check2Item(m_item);
    }
    popupMenu.setVisible(false);
    return;
  }
  void append_ListField(CheckBoxAndLabel m_item)
  {
    // A null property makes dofieldPropertyDlg start from its default string and append a new
    // display entry.
    dofieldPropertyDlg(null,m_item);
  }
  void delelte_ListField()
  {
    // Only a result of 0 from the question dialog proceeds with the deletion.
    int i= Message.showQuestionDialog("信息","是否要删除该显示字段!");
    if(i!=0)
      return;
    // The display text starts with the field key up to its first comma; that key locates and
    // unchecks the field in the available list.
    String m_item = ListDisplayFld.getItemText(ListDisplayFld.getLeadSelectionIndex());
    ListField.setChecked(ListField.getItemIndex(m_item.substring(0,m_item.indexOf(','))),false);
    ListField.repaint();
    ListDisplayFld.removeElementAt(ListDisplayFld.getLeadSelectionIndex());
    fldtable.setDataSetChanged(true);
  }
  void displayitem_Check2Item(CheckBoxAndLabel m_item){
    // Passes the entry's stored property string, so the dialog edits it in place.
    dofieldPropertyDlg(m_item.getLabel2(),m_item);
  }
  /**
   * fieldProp 定义字段的详细信息
   */
  void dofieldPropertyDlg(String fieldProp,CheckBoxAndLabel m_item){
    try
    {
      // A new field starts from this default property string.
      String fp = fieldProp!=null?fieldProp:"0.,,12,10,0,0,";
      QueryDlg qp = new QueryDlg();
      int i=0;
      // The dialog gets mode 1 when the query type is 分组汇总 and 0 otherwise.
      if(fldtable.getDataSet().getString("qsum").equals("分组汇总"))
        i=1;
      String[] retsz = qp.dofieldPropertyDlg(fp,i);
      // A null first element means the dialog was cancelled, and nothing changes.
      if(retsz[0]==null)
        return;
      String[] fld = Utilities.splitString(fp,',');
      // A string may split into five or six parts, so two commas are appended to make sure
      // fld[6] exists before it is assigned below.
      if(fld.length<=6)
        fld = Utilities.splitString(fp+",,",',');
      // Keeps the existing prefix through the '.', so "0." with retsz[0] "amt" becomes "0.amt".
      fld[0] = fld[0].substring(0,fld[0].indexOf('.')+1)+retsz[0];
      fld[1] = retsz[2];
      fld[3] = retsz[1];
      fld[4] = retsz[3];
      fld[5] = retsz[4];
      fld[6] = retsz[5];
      String fsql ="";
      String fsql2="";
      // At most seven parts are joined into the stored string, and the label uses the same
      // "key,name,宽[width]" form that loadData rebuilds.
      int tt = fld.length;
        if(tt>7)
          tt=7;
        for(i=0;i<tt;i++)
          fsql +=(i!=0?",":"")+fld[i];
        fsql2 = fld[0]+","+fld[1]+",宽["+fld[3]+"]";
      if(fieldProp==null)
        ListDisplayFld.addElement(new CheckBoxAndLabel(true,fsql2,fsql,fld[0],0,null));
      else{
        m_item.setText(fsql2);
        m_item.setLabel2(fsql);
      }
      fldtable.setDataSetChanged(true);
    }
    catch (DataSetException ex)
    {
      ex.printStackTrace(Message.out);

    }
  }
   void groupitem_ValueChanged(CheckBoxAndLabel m_item)
   {
     // Toggles the group flag of the matching field, clears the display list, then rebuilds the
     // available list and reloads the order list from the cfld column.
     fldtable.setDataSetChanged(true);
     ListDisplayFld.removeAllItem();
     for(int i=0;i<fldlist.length;i++){
       if(fldlist[i].flditem.equals(m_item.getLabel()))
         fldlist[i].bGroup  =!fldlist[i].bGroup;
     }
     try{

       ListField.removeAllItem();
       ListField.addElement(fldlist,0, 1, 0 );
       loadOrderdata();
     }
     catch(Exception ex)
     {
       Message.out.println(ex);
     }
   }
   void orderitem_ValueChanged(CheckBoxAndLabel m_item)
   {
     // Clicking cycles the sort direction 0 → 1 → 2 → 0; the item shows as selected for any
     // non-zero direction.
     fldtable.setDataSetChanged(true);
     for(int i=0;i<fldlist.length;i++){
       if(fldlist[i].flditem.equals(m_item.getLabel())){

         if(fldlist[i].bUpdown==0)
           fldlist[i].bUpdown =1 ;
         else
           if(fldlist[i].bUpdown==1)
             fldlist[i].bUpdown =2;
           else
             if(fldlist[i].bUpdown==2)
               fldlist[i].bUpdown =0;
           m_item.setSelected(fldlist[i].bUpdown!=0);
         m_item.setUseUpdown (fldlist[i].bUpdown);
       }}

   }
  private String loadReadme()
  {
      // The relative resource path resolves against quararo.MainApp's package, and the class
      // object is cached in the static field after the first load.
      String filename = "query/Readme.txt";
      String s = "";
      try {
          Class clazz;
          if (mainAppClass == null)
          {
              try
              {
                clazz = Class.forName("quararo.MainApp");
              }
              catch (ClassNotFoundException classnotfoundexception)
              {
                // NoClassDefFoundError is an Error, so the catch (Exception) below does not stop
                // it.
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
              }
            mainAppClass= clazz;
          }else
          {
            clazz = mainAppClass;
          }
          InputStreamReader inputstreamreader  = new InputStreamReader(clazz.getResourceAsStream(filename));
        PreprocessedTextReader preprocessedtextreader = new PreprocessedTextReader(inputstreamreader);
        while (true)
        {
          String line = preprocessedtextreader.readLine();
          // Text is collected line by line until the stream ends or a line beginning with '#' is
          // read; empty lines are kept.
          if (line != null && (line.length() <= 0 || line.charAt(0) != '#'))
          {
            s += (line + '\n');
            if (line != null)
              continue;
          }
          return s;
        }
      } catch (Exception exception)
      {
          Message.out.println(exception);
      }
      return s;
  }
  final boolean saveData()
  {
    try
    {
      DataSet dsname=fldtable.getDataSet();
      // An empty type means nothing is rebuilt, and the fields keep their earlier values while
      // true is still returned.
      if (dsname.getString("qsum").equals(""))
        return true;
      name="";qsum="";outs="";qfld="";gfld="";cfld="";qcdt="";parm="";gs="";
      name = dsname.getString("queryname");
      qsum = dsname.getString("qsum");
      outs = dsname.getString("outs");

      // qfld joins the full property strings with ';'; with no display entries it becomes "ALL",
      // which loadData reads as an empty display list.
      for (int i = 0; i < ListDisplayFld.getItemCount(); i++)
      {
        qfld +=(!qfld.equals("")?";":"") + ListDisplayFld.getItemText2(i);
      }
      qfld = qfld.length()>0?qfld:"ALL";
      // gfld and cfld take only the checked entries of the group and order lists, joined with ';'.
      for(int i=0;i<ListGroupFld.getItemCount();i++)
      {
        if(ListGroupFld.isItemChecked(i))
        {
          gfld +=(!gfld.equals("")?";":"") + ListGroupFld.getItemText(i);
        }
      }
      for(int i=0;i<ListOrderFld.getItemCount();i++)
      {
        if(ListOrderFld.isItemChecked(i))
          cfld +=(!cfld.equals("")?";":"") + ListOrderFld.getItemText(i);
      }

      DataSet cset =contjTable.getDataSet();
      // Commits the cell being edited first, so both validation and serialization see it;
      // validation covers only the current row.
      contjTable.postPendingValue();
      if(getRowErrorText(contjTable, 0))
      {
        return false;
      }
      contjTable.setDataSetChanged(false);
      for (int i = 0; i < cset.getRowCount(); i++)
      {
        DataRow drow=new DataRow(cset);
        cset.getDataRow(i,drow);
        // Rows without a sequence number or an operator are left out of qcdt.
        if(drow.getString("col0").length()<=0||drow.getString("col2").length()<=0)
          continue;
        qcdt +=drow.getString("col0")+","; //序号
        qcdt +=drow.getString("col1")+","; //数据项目
        qcdt +=drow.getString("col2")+","; //运算符
        // ';' inside a value becomes '$' because ';' separates rows, and loadData turns '$' back
        // into ';'.
        qcdt += replaceString(drow.getString("col3"),";","$")+";";;   //运算值
      }
      Enumeration cb = cbg.getElements();
      int ccbb = 0;
      while(cb.hasMoreElements())
      {
         JRadioButton optionButton = (JRadioButton)cb.nextElement();
         if(optionButton.isSelected())
         {
           break;
         }
         ccbb++;
      }
      // Example result: "1,amt,>,100;AndOr,并且" for one condition with the first radio button
      // selected.
      String ccb = ccbb!=0?"或者":"并且";
      qcdt +="AndOr,"+ccb;
      ///////////////////////////////////////////////////////////////////////////////
      cset =concsTable.getDataSet();
      concsTable.postPendingValue();
      if(getRowErrorText(concsTable, 1))
      {
        return false;
      }
      concsTable.setDataSetChanged(false);
      for (int i = 0; i < cset.getRowCount(); i++)
      {
        DataRow drow=new DataRow(cset);
        cset.getDataRow(i,drow);
        // Parameter rows need a sequence number and a prompt; they use the same four-part,
        // ';'-terminated format as conditions.
        if(drow.getString("col0").length()<=0||drow.getString("col1").length()<=0)
          continue;
        parm +=drow.getString("col0")+","; //序号
        parm +=drow.getString("col1")+","; //输入提示
        parm +=drow.getString("col2")+","; //数据类型
        parm += replaceString(drow.getString("col3"),";","$")+";";;   //辅助内容
      }
      gs = gsTextArea1.getText();
      return true;
    }
    catch(Exception ex)
    {
      Message.out.println(ex);
      return false;
    }
  }
  final boolean loadData()
  {
    try{
      // 公式窗口
      gsTextArea1.setText(getText(fldtable.getDataSet(), "gs"));
      // 查询字段
      ListDisplayFld.removeAllItem();
      qfld = getText(fldtable.getDataSet(), "qfld");
      if (!qfld.equals("ALL"))
      {
        String[] qf = Utilities.splitString(qfld,';');
        for(int i=0;i<qf.length;i++)
        {
          // Each qfld entry is shown as "key,name,宽[width]" from parts 0, 1 and 3, while the whole
          // entry stays as its stored string.
          String[] gfld2 = Utilities.splitString(qf[i],',');
          if(qf[i].length()>0)
          {
            String m_label =  gfld2[0]+","+ gfld2[1]+",宽["+gfld2[3]+"]";
            ListDisplayFld.addElement(new CheckBoxAndLabel(true,m_label,qf[i].trim(),gfld2[0],0,null));
          }
        }
      }
      // All check marks are cleared, then only the fields named in qfld are checked.
      setAllFldcheck(false);
      ListField.setChecked(qfld, fldlist);

      // For type 汇总 the group list is loaded from gfld; for any other type it is cleared.
      int i = !fldtable.getDataSet().getString("qsum").equals("汇总")?1:0;
      loadQsumdata(i!=0,0);
      loadOrderdata();

      ListField.removeAllItem();
      // The available list is rebuilt again with mode 1 for 汇总 and 0 otherwise.
      i = fldtable.getDataSet().getString("qsum").equals("汇总")?1:0;
      ListField.addElement(fldlist,0,i,0);

      contjTable.getDataSet().deleteAllRows();
      qcdt = getText(fldtable.getDataSet(), "qcdt");
      // Stored conditions enter the grid only when canSeeOldtj is true; otherwise the grid stays
      // empty and execution prepends qcdt2.
      if(canSeeOldtj&&qcdt.trim().length()>0)
      {
        String[][] cdt = splitString2(qcdt,4,';',',');
        for(i=0;i<cdt.length;i++)
        {
          // The AndOr row sets the radio buttons and is not inserted as a condition.
          if(cdt[i][0].toString().equals("AndOr"))
          {
            if(cdt[i][1].toString().equals("并且"))
            {
              cb1.setSelected(true);
              cb2.setSelected(false);
            }else
            {
              cb2.setSelected(true);
              cb1.setSelected(false);
            }
            continue;
          }
          contjTable.getDataSet().insertRow(false);
          contjTable.getDataSet().setString("col0",cdt[i][0].toString());
          contjTable.getDataSet().setString("col1",cdt[i][1].toString());
          contjTable.getDataSet().setString("col2",cdt[i][2].toString());
          String col3 = replaceString(cdt[i][3].toString(),"$",";");
          contjTable.getDataSet().setString("col3",col3);
          contjTable.getDataSet().setBoolean("col4",true);
          contjTable.getDataSet().post();
        }
      }
      // The condition grid's row flags are changed only when at least one condition was restored.
      if (contjTable.getRowCount()>0){
          contjTable.setRwFlags(34,true);
      }
      i=0;
      concsTable.getDataSet().deleteAllRows();
      parm = getText(fldtable.getDataSet(), "parm");
      if(parm.trim().length()>0)
      {
        // Parameters are always restored, unlike conditions, with '$' turned back into ';'.
        String[][] cdt = splitString2(parm,4,';',',');
        for(i=0;i<cdt.length;i++)
        {
          concsTable.getDataSet().insertRow(false);
          concsTable.getDataSet().setString("col0",cdt[i][0].toString());
          concsTable.getDataSet().setString("col1",cdt[i][1].toString());
          concsTable.getDataSet().setString("col2",cdt[i][2].toString());
          String col3 =  replaceString(cdt[i][3].toString(),"$",";");
          concsTable.getDataSet().setString("col3",col3);
          concsTable.getDataSet().post();
        }
        return true;
      }
      return true;
    }
    catch(Exception ex)
    {
      Message.out.println(ex);
      return false;
    }
  }
  final void loadOrderdata() throws DataSetException
  {
      // Every sort direction is reset before addListdata re-applies those stored in the cfld
      // column.
      setAllbOrder(0);
      addListdata("cfld",ListOrderFld,2);
  }
  final void loadQsumdata(boolean b,int flags) throws DataSetException
  {

    // b true clears grouping and fills the available list in mode 0; b false loads the group list
    // from gfld and fills the available list in mode 1. flags 1 also clears every check, the
    // display list, and the cfld, gfld and qfld columns of the row.
    if(b)
    {
      ListGroupFld.removeAllItem();
      setAllbGroup(false);
      if(flags==1)
      {
        setAllFldcheck(false);
        ListDisplayFld.removeAllItem();
        setText(fldtable.getDataSet(),"cfld","");
        setText(fldtable.getDataSet(),"gfld","");
        setText(fldtable.getDataSet(),"qfld","");
      }
      ListField.removeAllItem();

      ListField.addElement(fldlist,0, 0, 0 );
      loadOrderdata();
    }else
    {
      ListGroupFld.removeAllItem();
      setAllbGroup(false);
      if(flags==1)
      {
        setAllFldcheck(false);
        ListDisplayFld.removeAllItem();
        setText(fldtable.getDataSet(),"cfld","");
        setText(fldtable.getDataSet(),"gfld","");
        setText(fldtable.getDataSet(),"qfld","");
      }
      addListdata("gfld",ListGroupFld,1);
      ListField.removeAllItem();

      ListField.addElement(fldlist,0, 1, 0 );
      loadOrderdata();
    }
  }
  private void addListdata(String key,QueryDragList ListOrderFld,int flags)
          throws DataSetException
  {
      // Parses the key column as "id:value" pairs. For order data the value is "name,direction",
      // so "5:name,1;7:date,2" gives entries "5:name" (direction 1) and "7:date" (direction 2).
      int i=0;
      ListOrderFld.removeAllItem();
      Hashtable ht = new Hashtable();
      // Assigns the field cfld even when key is "gfld".
      cfld = getText(fldtable.getDataSet(), key);
      String[][] cindex = splitString2(cfld,2,';',':');
      boolean bool = fldtable.getDataSet().getString("qsum").equals("汇总");
      if (cindex != null)
        for (int d = 0; d < cindex.length; d++) {
          ht.put(cindex[d][0], cindex[d][1]);
          String is = cindex[d][1];
          String m_label = flags != 2 ? (cindex[d][0] + ":" + is) :
              (cindex[d][0] + ":" +
               is.substring(0, is.indexOf(',')));
          // Order entries are always listed; group entries are listed only when the type is 汇总.
          if (flags == 2 || (flags == 1 && bool)) {
            ListOrderFld.addElement(new CheckBoxAndLabel(true, m_label,
                cindex[d][0],
                flags != 2 ? 0 :
                Integer.parseInt(is.substring(is.indexOf(',') + 1)), null));
          }

        }
      // Sets the flag selected by flags (0 check, 1 group, 2 direction) on each fldlist entry
      // whose fldid is a key in the parsed pairs.
      for(i=0;i<fldlist.length;i++)
      {
        Object obj = ht.get(fldlist[i].fldid);
        boolean istrue = (obj!=null);
        if(istrue)
          if(flags==0)
            fldlist[i].setFldcheck (istrue);
          else
            if(flags==1)
              fldlist[i].setbGroup (istrue);
            else
              if(flags == 2){
                String xx = obj.toString();
                fldlist[i].setbUpdown (Integer.parseInt(xx.substring(xx.indexOf(',')+1)));
              }
      }
      // Appends the remaining fldlist entries after the stored ones.
      ListOrderFld.addElement(fldlist,flags,fldtable.getDataSet().getString("qsum").equals("汇总")?1:0,1,false);

  }
  //----------------get set column method-----------------------------
  public final static String longText(Object data)
  {
    // byte[] values are decoded with the platform default charset; any other value is cast to
    // String.
    if(data instanceof byte[] )
      return  new String((byte[])data);
    else
      return (String)data;
  }
  public final static String getText(DataSet ds, String columnName)
  {
    // Returns null only for a null dataset; a null string column gives "", and any other column
    // type is read as a byte stream.
    if(ds==null)
      return null;
    String text="";
    try
    {
      int type=ds.getColumn(columnName).getDataType();
      if(type==Variant.STRING)
        text=ds.isNull(columnName)?"":ds.getString(columnName);
      else
      if(type!=Variant.STRING)
      {
        ByteArrayInputStream is=(ByteArrayInputStream)ds.getInputStream(columnName);
        if(is!=null)
        {
          text=Utilities.getTextFromInputStream(is);
          is.close();
        }
      }
    }
    catch(DataSetException ex)
    {
        // After an error the dialog is shown, and whatever text was read so far ("" when nothing
        // was read) is returned.
        Message.showErrorDialog("提示","有错误发生!");
    }
    catch(java.io.IOException io)
    {
        Message.showErrorDialog("提示","有错误发生!");
    }
    return text;
  }
  /**
   *set toString method to set text,int, object, or some more
   */
  public final static void setText(DataSet ds, String columnName, Object text)
  {
    // Does nothing for null text or a null dataset; string columns get trimmed text, and other
    // column types get the text's default-charset bytes as a binary stream.
    if(text==null||ds==null)
      return;
    try
    {
      int type = ds.getColumn(columnName).getDataType();
      ByteArrayInputStream inputstream = null;
      if (type == Variant.STRING)
      {
        String text2=text.toString().trim();
        ds.setString(columnName, text2);
      }
      else if (type != Variant.STRING)
      {
        String s = longText(text);
        byte[] byte0 = s.getBytes();
        if (byte0 != null)
        {
          inputstream = new ByteArrayInputStream(byte0);
          ds.setBinaryStream(columnName, inputstream);
        }

        if (inputstream != null)
          inputstream.close();
      }
    }
    catch (DataSetException ex)
    {
      Message.showErrorDialog("提示", "有错误发生!");
    }
    catch (java.io.IOException io)
    {
      Message.showErrorDialog("提示", "有错误发生!");
    }
    return;
  }
   public Table[] getPanelTables() {
      // Order: master record, conditions, parameters.
      return new Table[]{fldtable, contjTable, concsTable};
    }


   public static int getColumnMax(Table myTable,String paramName)
   {
     // Returns the largest value in the column plus one, read as short. Values 3 and 7 give 8; no
     // rows give 1, and so does a missing dataset.
     short max=1;
     try
     {
       DataSet result=myTable.getDataSet();
       if(result==null)
       {
         return (int)max;
       }
       else
       {
         int rows=result.getRowCount();
         max=0;
         Variant v1=new Variant();
         for(int i=0;i<rows;i++)
         {
           result.getVariant(paramName,i,v1);
           short value=v1.getAsShort();
           if(value>max)
             max=value;
         }
         max=(short)(max+1);
       }
       return (int)max;
     }catch(DataSetException exception)
     {
       exception.printStackTrace(Message.out);
       return (int)max;
     }
   }

   public static void setColumnMax(Table gridTable,String paramName)
   {
     // Applies the same max+1 rule but stores it as the column's default for new rows rather than
     // returning it.
     try
     {
       DataSet result=gridTable.getDataSet();
       if(result==null)
          return;
       int rows=result.getRowCount();
       int value=0;
       Variant v1=new Variant();
       for(int i=0;i<rows;i++)
       {
         result.getVariant(paramName,i,v1);
         short value1=v1.getAsShort();
         if(value1>value)
           value=value1;
       }
       value=value+1;
       v1.setInt(value);
       Table.setDataSetDefaultValues(result,new String[]{paramName},v1);
     }catch(DataSetException exception)
     {
       exception.printStackTrace(Message.out);
     }
   }



   protected boolean getRowErrorText(GridTable gt,int net)
   {
     // Checks only the current row; returns true after showing the collected messages and false
     // when the row is empty or fine.
     String strError="";
     String message1="";
     DataSet result=gt.getDataSet();
     try
     {
       if(result.getRowCount()<=0||result.isEmpty())
       {
         return false;
       }
       if(net==0)
       {
         message1="条件";
         if(result.isAssignedNull(0)||result.isNull(0))
         {
           strError=strError+"请输入序号！\n";
         }

         if((result.isAssignedNull(1)||result.isNull(1)))
         {
           // A missing data item is accepted when the operator is "*".
           if(!result.getString(2).equals("*"))
           strError=strError+"请输入数据项目！\n";
         }
         if((result.isAssignedNull(2)||result.isNull(2)))
         {
           {
             strError=strError+"请输入运算符！\n";
           }
         }
         if(result.isAssignedNull(3)||result.isNull(3))
         {
           strError=strError+"请输入运算值！\n";
         }
       }
       else
       {
         message1="参数";
         if(result.isAssignedNull(0)||result.isNull(0))
         {
           strError=strError+"请输入序号！\n";
         }
         if(result.isAssignedNull(1)||result.isNull(1))
         {
           strError=strError+"请输入输入提示！\n";
         }
         if(result.isAssignedNull(2)||result.isNull(2))
         {
           strError=strError+"请输入数据类型！\n";
         }
       }
       if(strError.equals(""))
       {
         return false;
       }
       else
       {
         Message.showErrorDialog(message1+"错误",strError);
         return true;
       }
     }catch(Exception exception)
     {
       exception.printStackTrace(Message.out);
       return false;
     }
  }
  public void zxquery()
  {
    // Passes the saved strings to QueryDialogPanel in mode 0, the same mode the execute button
    // uses.
    try{
      // saveData resets name and parm to "" before using them, so this loop normally runs once.
      // Execution stops if validation fails.
      do
      {
        if(!saveData()) return;
      }while(name==null&&parm==null);

      Variant v = new Variant();
      fldtable.getDataSet().getVariant("qid",v);
      int qxh = v.getAsInt();

      QueryDialogPanel qd = new QueryDialogPanel();
      qd.setExecFlags(1);
      // Example: qcdt2 "1,a,=,5;AndOr,并且", canSeeOldtj false, and qcdt "2,b,>,3;AndOr,或者" give
      // "1,a,=,5;AndOr,并且;2,b,>,3;AndOr,或者".
      String qcdt0 = ((qcdt2.trim().length() <= 0)?"":(!canSeeOldtj?(qcdt2+";"):""))+qcdt;
      qd.setQueryExecdata(name,qsum,outs,qfld,gfld,cfld,qcdt0,parm,gs);
      qd.doQuery(qd,queryid,qxh,0,true,dateValue,null );

    }catch(Exception ex)
    {
      ex.printStackTrace(Message.out);
    }
  }
  class zxListen implements java.awt.event.ActionListener{
    /**
     * Posts and saves the master row, then runs with the fields as last rebuilt; this class does
     * not call saveData here.
     */
    public void actionPerformed(ActionEvent ev){
      try{
        fldtable.postPending(true);
        fldtable.saveChanges();
        if(!saveflags) return;

        Variant v = new Variant();
        fldtable.getDataSet().getVariant("qid",v);
        int qxh = v.getAsInt();

        QueryDialogPanel qd = new QueryDialogPanel();
        qd.setExecFlags(1);
        String qcdt0 = ((qcdt2.trim().length() <= 0)?"":(!canSeeOldtj?(qcdt2+";"):""))+qcdt;
        qd.setQueryExecdata(name,qsum,outs,qfld,gfld,cfld,qcdt0,parm,gs);
        qd.doQuery(qd,queryid,qxh,0,true,dateValue,null );

      }catch(Exception ex)
      {
        ex.printStackTrace(Message.out);
      }

    }
  }
  class saListen implements java.awt.event.ActionListener{
    /**
     * Only posts and saves the master row; nothing is executed.
     */
    public void actionPerformed(ActionEvent ev){
      try
      {
        fldtable.postPending(true);
        fldtable.saveChanges();

      }catch(Exception ex)
      {
        ex.printStackTrace(Message.out);
      }

    }
  }
  class dyListen implements java.awt.event.ActionListener{
    /**
     * Like execute but passes mode 1 to doQuery, the print path.
     */
    public void actionPerformed(ActionEvent ev){
      try
      {
        fldtable.postPending(true);
        fldtable.saveChanges();
        if(!saveflags) return;

        Variant v = new Variant();
        fldtable.getDataSet().getVariant("qid",v);
        int qxh = v.getAsInt();

        QueryDialogPanel qd = new QueryDialogPanel();
        qd.setExecFlags(1);
        String qcdt0 = ((qcdt2.trim().length() <= 0)?"":(!canSeeOldtj?(qcdt2+";"):""))+qcdt;
        qd.setQueryExecdata(name,qsum,outs,qfld,gfld,cfld,qcdt0,parm,gs);
        qd.doQuery(qd,queryid,qxh,1,true,dateValue,null);

      }
      catch(Exception ex)
      {
        ex.printStackTrace(Message.out);
      }
    }

    // 创建时即按显示方式执行一次查询
    dyListen()
    {
      // Runs whenever the listener is constructed, which initManagerPanel does for non-zero
      // btnFlags; any exception here is ignored.
      try
      {
        fldtable.postPending(true);
        fldtable.saveChanges();

        Variant v = new Variant();
        fldtable.getDataSet().getVariant("qid",v);
        int qxh = v.getAsInt();

        QueryDialogPanel qd = new QueryDialogPanel();
        qd.setExecFlags(1);
        String qcdt0 = ((qcdt2.trim().length() <= 0)?"":(!canSeeOldtj?(qcdt2+";"):""))+qcdt;
        qd.setQueryExecdata(name,qsum,outs,qfld,gfld,cfld,qcdt0,parm,gs);
        qd.doQuery(qd,queryid,qxh,0,true,dateValue,null);

      }
      catch(Exception ex)
      {
      }
    }
  }
  class gsListen implements java.awt.event.ActionListener{
    public void actionPerformed(ActionEvent ev){
      // Saves the master row, then only shows a message that the function is not in this version.
      try
      {
        fldtable.postPending(true);
        fldtable.saveChanges();
        Message.showWarningDialog("信息","此版本没有此功能!");
        return;
      }
      catch (Exception ex)
      {
        ex.printStackTrace(Message.out);
      }
    }
  }
  protected boolean onExit(int result)
  {
    // Any non-zero result allows the exit directly; 0 defers to onOkExit.
    if(result!=0)
      return true;
    return onOkExit();
  }

}
