/*
 * Shows customer credit usage in two tabs and checks one shipment against its customer's credit. A
 * code typed or picked in the filter field is cut at the first colon and handed to both grid
 * tables through insertData. Each table's run method is then started on its own thread to requery
 * the database and rebuild its TableDataSet. One table lists, per customer, the credit line, each
 * shipment whose foreign-currency receipts fall short of its amount with those receipts and the
 * balance, other receipts and the remaining credit; the other lists one row per customer with
 * nonzero remaining credit. The static checklefted applies a similar sum to a single shipment row,
 * and the helpers at the end turn null query values into "0" or "" and double single quotes for
 * SQL literals.
 */
package talbevex.trade.cfg;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import melrarix.awt.JTextFieldA;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;

import quararo.MainApp;

public class CcodeedPanel extends JPanel {
  public CcodeedPanel() {
    leftTable.setRwFlags(1,true);
    edTable.setRwFlags(1,true);

    JPanel ftjp = creatFilterPanle();
    JTabbedPane jtb = new JTabbedPane();
    ScrollBarPanel sbp = new ScrollBarPanel(leftTable,3);
    ScrollBarPanel sbp2 = new ScrollBarPanel(edTable,3);
    // The detail tab is added first, so it is the one shown when the panel opens.
    jtb.add("客户信用额度明细",sbp2);
    jtb.add("客户剩余信用额度",sbp);
    jtb.setFont(new Font("Dialog",Font.PLAIN,12));

    setLayout(new BorderLayout());
    add(ftjp,BorderLayout.NORTH);
    add(jtb,BorderLayout.CENTER);
  }

  String filter;
  LeftedGridTable leftTable = new LeftedGridTable(this);
  CcodeedGridTable edTable = new CcodeedGridTable(this);

  JTextFieldA jtfccode;
  private JPanel creatFilterPanle(){
    JPanel filterPanel = new JPanel();
    JButton searchbtn = new JButton("刷新");
    searchbtn.setFont(new Font("Dialog",Font.PLAIN,12));
    String strSql="SELECT ccode,cname FROM ccode ";
    // The picker lists codes and names from the ccode table; refreshTable keeps only the part of
    // the field's text before the first colon.
    SelectCodeDialog scd = new SelectCodeDialog(strSql);
    scd.setFont(new Font("Dialog",Font.PLAIN,12));
    scd.setParam(0, 1, -1, 55,"客户");
    jtfccode = new JTextFieldA("",40,1,scd);
    jtfccode.setFont(new Font("Dialog",Font.PLAIN,12));
    JLabel jlb = new JLabel("客户：");
    jlb.setFont(new Font("Dialog",Font.PLAIN,12));
    filterPanel.add(jlb);
    filterPanel.add(jtfccode);
    filterPanel.add(searchbtn);
    jtfccode.setSize(100,10);
    filterPanel.setBorder(BorderFactory.createLoweredBevelBorder());

    searchbtn.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        refreshTable();
      }
    });
    return filterPanel;
  }

  /**
   * With text like "C01:Name" the code becomes "C01"; text without a colon is used whole, and an
   * empty field gives an empty prefix that the tables' LIKE 'prefix%' queries match against every
   * customer.
   */
  public void refreshTable(){
    String userccode = jtfccode.getText().trim();
    if(userccode==null)
      userccode = "%";
    else if(userccode.indexOf(":")!=-1)
      userccode = userccode.substring(0,userccode.indexOf(":"));
    refreshTable(userccode);
  }

  /**
   * Both tables must receive the code through insertData before their threads start, since run
   * reads curCcode. The two threads run independently and either may finish first; exceptions
   * caught here come only from this setup and are printed, not rethrown.
   */
  public void refreshTable(String userccode) {
    try{
      edTable.insertData(userccode);
      leftTable.insertData(userccode);

      Thread t_ed = new Thread(edTable);
      Thread t_lf = new Thread(leftTable);
      t_ed.start();
      t_lf.start();
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Opens the panel in an internal frame with empty tables; nothing is loaded until the refresh
   * button is pressed.
   */
  public static void CcodeedManger(){
    CcodeedPanel ccpl = new CcodeedPanel();

    DataWindow dw = new DataWindow();
    try{
      dw.createSqlInternalFrame("额度使用情况名细",ccpl,new javax.swing.JComponent[]{ccpl});
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Same as the no-argument version, then loads both tables for the given code prefix; the load
   * runs even if creating the frame threw.
   */
  public static void CcodeedManger(String user_ccode){
    CcodeedPanel ccpl = new CcodeedPanel();

    DataWindow dw = new DataWindow();
    try{
      dw.createSqlInternalFrame("额度使用情况名细",ccpl,new javax.swing.JComponent[]{ccpl});
    }catch(Exception e){
      e.printStackTrace();
    }
    ccpl.refreshTable(user_ccode);
  }

  /**
   * Returns true when the shipment row in ds fits within its customer's remaining credit or
   * checking is off. With the default option value 100 the low bit is clear, so checking is
   * skipped unless the option holds an odd value.
   */
  public static boolean checklefted(DataSet ds){
    try{
      int option = MainApp.getAppIntOption(1201,100);
      //如果不检验则允许通过
      if((option & 1)!=1) return true;
      // The shipment's own amount is taken net of commission1, like the SUM over the customer's
      // approved (status '70') shipments below; a query with no row counts as 0.
      double rmb = ds.getBigDecimal("rmb").doubleValue();
      String ccode = quoteSql(ds.getString("ccode"));
      double commission1 = ds.getBigDecimal("commission1").doubleValue();
      rmb = rmb -commission1;
      String sSql = "SELECT ccode,SUM(rmb-commission1) FROM gtrafsheet WHERE status = '70' AND ccode IS NOT NULL AND ccode LIKE '"
      +ccode+"'GROUP BY ccode";
      Object[] objs = JDBC.sqlSelect2(sSql);

      double s_rmb = objs==null ? 0 : Double.parseDouble(numberisnull(objs[1]).toString());
      sSql = "SELECT ccode,sum(rmb) FROM mpaymentappl where paystatus = '70' AND ccode LIKE '"+ccode+"' group by ccode";
      objs = JDBC.sqlSelect2(sSql);
      double pm_rmb = objs==null ? 0 : Double.parseDouble(numberisnull(objs[1]).toString());

      sSql = "SELECT edrmb FROM ccode WHERE ccode LIKE '"+ccode+"'";
      Object objx = JDBC.sqlSelect1(sSql);
      double ed_pm = Double.parseDouble(numberisnull(objx).toString());

      // Remaining after this shipment = credit line + approved payments - approved shipments -
      // this shipment; e.g. edrmb 100000, payments 20000, shipments 90000, rmb 40000 with
      // commission1 5000 gives 100000+20000-90000-35000 = -5000, which triggers the warning.
      double ldoub = ed_pm+pm_rmb-s_rmb-rmb;
      // A dialog answer of zero or less lets the shipment through anyway; any other answer returns
      // false.
      if(ldoub>=0 || Message.showQuestionDialog("提示", "当前客户信用额度("+ed_pm+")已被占用("+(ed_pm+pm_rmb-s_rmb)+")，不足以此发货单使用！")<=0){
        return true;
      }

      return false;
    }catch(Exception e){
      // Any failure, such as a null rmb or commission1 value making doubleValue throw, falls
      // through to return false.
      e.printStackTrace();
    }
    return false;
  }

  /**
   * One row per customer whose code starts with curCcode, showing its credit line and remaining
   * credit, filled by run on a worker thread.
   */
  public static class LeftedGridTable extends GridTable implements Runnable{
    final CcodeedPanel owner;

    public LeftedGridTable(CcodeedPanel cp) {
      owner = cp;
      // The four column arrays are parallel: index i of each describes the same dataset column, so
      // they must keep the same length and order, and run writes values by these indexes.
      columnName = new String[]{"ccode","level","defaultdays","rmb","rmb0"};
      columnCaption = new String[]{"客户","客户等级","放帐天数","初使额度(RMB)","剩余额度(RMB)"};
      columnType = new int[]{Variant.STRING,Variant.STRING,Variant.STRING,Variant.BIGDECIMAL,Variant.BIGDECIMAL};
      columnWidth = new int[]{20,10,10,10,10};
      dataSet = new TableDataSet();
      try{
        for(int i=0;i<columnName.length;i++){
          Column column = new Column(columnName[i],columnCaption[i],columnType[i]);
          column.setWidth(columnWidth[i]);
          dataSet.addColumn(column);
        }
        dataSet.open();
        setDataSet(dataSet);
        initial();

        // Once initial has built the table columns, the customer and level columns get
        // code-to-name maps; these maps are loaded only here, not on each refresh.
        TableColumn[] tablecolumn = getTableColumns();
        for(int i=0;i<tablecolumn.length;i++){
          String id = tablecolumn[i].cellId;
          if(id.startsWith("ccode")){
            String sd = "SELECT ccode,cname FROM ccode";
            CodeNameSortedArray cnm = new CodeNameSortedArray();
            cnm.loadFromJdbc(null,sd);
            tablecolumn[i].setCodeNameMap(cnm,128);
          }else if(id.startsWith("level")){
            String sd = "SELECT code,cname FROM dictinfo WHERE dictid = 1005";
            CodeNameSortedArray cnm = new CodeNameSortedArray();
            cnm.loadFromJdbc(null,sd);;
            tablecolumn[i].setCodeNameMap(cnm,128);
          }
        }
      }catch(Exception e){
        e.printStackTrace();
      }
      setFont(new Font("Dialog",Font.PLAIN,12));
      setRowHeight(20);
      initial();
    }

    String[] columnName;
    String[] columnCaption;
    int[] columnType;
    int[] columnWidth;
    public void insertData(String fr){
      insertData(fr,"");
    }
    String userFilter = "";
    TableDataSet dataSet;
    String curCcode = "";

    /**
     * Only stores the prefix for the next run; no query happens until run is called.
     */
    public void insertData(String uc,String filter) {
      userFilter = filter;
      curCcode = uc;
    }

    public void run(){
      try {
        // Events and the navigation listener are switched off while rows are cleared and inserted,
        // and restored after the rows are filled.
        dataSet.enableDataSetEvents(false);
        dataSet.removeNavigationListener(this);
        dataSet.deleteAllRows();

        //读取客户列表
        String strSsubdepot="SELECT ccode,edrmb,clevel,defaultdays FROM ccode WHERE ccode LIKE '"+quoteSql(curCcode)+"%'";
        Object[][] ccodes = JDBC.sqlSelect3(strSsubdepot);
        int len = ccodes.length;
        for(int i=0;i<len;i++){
          String ccode = stringisnull(ccodes[i][0]).toString();
          // curCcode is overwritten with each listed customer's exact code, so after a run it
          // holds the last one; refreshTable resets it through insertData before every run.
          curCcode = ccode;
          String clevel = stringisnull(ccodes[i][2]).toString();
          String defaultdays = stringisnull(ccodes[i][3]).toString();
          double edrmb = Double.parseDouble(numberisnull(ccodes[i][1]).toString());

          //读取客户总发货额度
          String sSql = "SELECT ccode,SUM(rmb) FROM gtrafsheet WHERE status = '70' AND ccode IS NOT NULL AND ccode LIKE '"
          +quoteSql(curCcode)+"'GROUP BY ccode";
          Object[] objs = JDBC.sqlSelect2(sSql);
          double s_rmb = 0;
          if(objs!=null)
            s_rmb = Double.parseDouble(numberisnull(objs[1]).toString());

          //读取收款总金额
          sSql = "SELECT";
          sSql += " SUM(d.rmb) FROM mpaymentappl m,dpaymentappl d";
          // Receipts count only from approved applications (paystatus '70') with purpose 020 or
          // 060 and detail vid above zero, and only when tied to one of the customer's approved
          // shipments or, with no shipment, to the customer directly.
          sSql += " WHERE m.paicode = d.paicode AND m.paystatus = '70' AND (m.purpose LIKE '020' OR m.purpose LIKE '060') AND d.vid > 0 ";
          sSql += " AND (gticode IN (SELECT gticode FROM gtrafsheet WHERE status = '70' AND ccode IS NOT NULL AND ccode LIKE '"
          +quoteSql(curCcode)+"') OR (gticode IS NULL AND d.ccode LIKE '"+quoteSql(curCcode)+"'))";
          objs = JDBC.sqlSelect2(sSql);
          double pm_rmb = 0;
          if(objs!=null)
            pm_rmb = Double.parseDouble(numberisnull(objs[0]).toString());

          //读取剩余额度
          double lrmb = edrmb-s_rmb+pm_rmb;
          if(lrmb!=0){
            dataSet.insertRow(false);
            dataSet.setString(0,curCcode);
            dataSet.setString(1,clevel);
            dataSet.setString(2,defaultdays);
            // new BigDecimal(double) keeps the full binary expansion of the double, so stored
            // values can carry far more decimal places than the source amounts.
            dataSet.setBigDecimal(3,new BigDecimal(edrmb));
            dataSet.setBigDecimal(4,new BigDecimal(lrmb));
          }
        }

        dataSet.addNavigationListener(this);
        dataSet.enableDataSetEvents(true);
      }catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  /**
   * Detail ledger per customer; the flag column tags rows as 2 credit line, 3 shipment, 4 receipt
   * against it, 5 outstanding amount, 6 receipts without a shipment and 1 remaining credit, and
   * flags 1, 2 and 5 get row background colours from the map set below.
   */
  public static class CcodeedGridTable extends GridTable implements Runnable{
    final CcodeedPanel owner;

    public CcodeedGridTable(CcodeedPanel cp) {
      owner = cp;
      columnName = new String[]{"ccode","remark","date","ihcode","gticode","fcode","fcy","ued","rmb","flag"};
      columnCaption = new String[]{"客户","说明","日期","合同号","发货单号","币别","外币","美元","人民币",""};
      columnType = new int[]{Variant.STRING,Variant.STRING,Variant.STRING,Variant.STRING,Variant.STRING,Variant.STRING,Variant.BIGDECIMAL,Variant.BIGDECIMAL,Variant.BIGDECIMAL,Variant.INT};
      columnWidth = new int[]{30,8,10,15,15,5,10,10,10,1};
      dataSet = new TableDataSet();
      try{
        for(int i=0;i<columnName.length;i++){
          Column column = new Column(columnName[i],columnCaption[i],columnType[i]);
          column.setWidth(columnWidth[i]);
          dataSet.addColumn(column);
        }
        dataSet.open();
        setDataSet(dataSet);
        initial();

        TableColumn[] tablecolumn = getTableColumns();
        for(int i=0;i<tablecolumn.length;i++){
          String id = tablecolumn[i].cellId;
          if(id.startsWith("ccode")){
            String sd = "SELECT ccode,cname FROM ccode";
            CodeNameSortedArray cnm = new CodeNameSortedArray();
            cnm.loadFromJdbc(null,sd);
            tablecolumn[i].setCodeNameMap(cnm,128);
          }
          else if(id.startsWith("gticode")){
            String sd = "SELECT gticode,gtcode FROM gtrafsheet";
            CodeNameSortedArray cnm = new CodeNameSortedArray();
            cnm.loadFromJdbc(null,sd);;
            tablecolumn[i].setCodeNameMap(cnm,128);
          }
          else if(id.startsWith("ihcode")){
            String sd = "SELECT ihcode,hcode FROM contracttbl";
            CodeNameSortedArray cnm = new CodeNameSortedArray();
            cnm.loadFromJdbc(null,sd);;
            tablecolumn[i].setCodeNameMap(cnm,128);
          }else if(id.startsWith("flag")){
            tablecolumn[i].setOptions(1,true);
          }
          if(id.startsWith("ccode")||id.startsWith("gticode")||id.startsWith("ihcode")){
            tablecolumn[i].setOptions(4194304,true);
          }
        }
      }catch(Exception e){
        e.printStackTrace();
      }
      setFindStyle(2);
      setFindKeys(new String[]{"ccode"});
      setLeftFixedColumns(2);
      Hashtable ht = new Hashtable();
      ht.put("[bkcolor]5",new java.awt.Color(169,213,213));
      ht.put("[bkcolor]1",new java.awt.Color(81,145,187));
      ht.put("[bkcolor]2",new java.awt.Color(166,170,172));
      setRowColorMap("flag",ht);
      setFont(new Font("Dialog",Font.PLAIN,12));
      setRowHeight(20);
      initial();
    }

    String[] columnName;
    String[] columnCaption;
    int[] columnType;
    int[] columnWidth;

    public void insertData(String cc){
      insertData(cc,"");
    }
    String userFilter = "";
    String curCcode = "";
    TableDataSet dataSet;

    /**
     * The filter is pasted verbatim after the code condition in run's query, so it must be empty
     * or an SQL fragment such as one starting with AND; insertData(String) passes an empty one.
     */
    public void insertData(String cc,String filter) {
      userFilter = filter;
      curCcode = cc;
    }

    public void run(){
      try {
        dataSet.enableDataSetEvents(false);
        dataSet.removeNavigationListener(this);
        dataSet.deleteAllRows();

        //读取发货单列表
        String strSsubdepot="SELECT ccode,ihcode,gticode,fcode,fcy,usd,rmb,predate FROM gtrafsheet WHERE status = '70' AND ccode IS NOT NULL AND ccode LIKE '"
        +quoteSql(curCcode)+"%' "+userFilter+" ORDER BY ccode,ihcode,gticode";
        Object[][] objects = JDBC.sqlSelect3(strSsubdepot);
        int len = objects.length;
        String oldccode = "";
        String gticode = "";
        double lefted = 0;
        for(int i=0;i<len;i++){
            String ccode = stringisnull(objects[i][0]).toString();
          // A new customer code first closes the previous customer's group, then opens this one
          // with its credit-line row.
          if(!ccode.equals(oldccode)){
            if(!oldccode.equals("")){
              // If the row last inserted is still the flag-2 credit-line row, no shipment of that
              // customer had rows added, so the header is removed and no totals follow.
              if(dataSet.getInt("flag")==2){
                dataSet.deleteRow();;
              }else{
                // Receipts recorded against the customer without a shipment (gticode null) are
                // shown as one summed row and added to lefted before the remaining-credit row.
                String sSql = "SELECT d.ccode,SUM(d.rmb) FROM mpaymentappl m,dpaymentappl d";
                sSql+= " WHERE m.paystatus = '70' AND m.paicode = d.paicode AND (m.purpose LIKE '020' OR m.purpose LIKE '060') AND d.vid > 0 AND d.gticode IS NULL AND d.ccode LIKE '"
                +quoteSql(oldccode)+"' GROUP BY d.ccode";
                Object[] objs = JDBC.sqlSelect2(sSql);
                if(objs!=null){
                  lefted += Double.parseDouble(numberisnull(objs[1]).toString());
                  dataSet.insertRow(false);
                  dataSet.setString(0,oldccode);
                  dataSet.setString(1,"其他收款");
                  dataSet.setBigDecimal(8,new BigDecimal(numberisnull(objs[1]).toString()));
                  dataSet.setInt(9,6);
                }

                dataSet.insertRow(false);
                dataSet.setString(0,oldccode);
                dataSet.setString(1,"剩余额度");
                dataSet.setBigDecimal(8,new BigDecimal(lefted));
                dataSet.setInt(9,1);
              }
            }

            String sSql= "SELECT edfcode,edfcy,edusd,edrmb FROM ccode WHERE ccode LIKE '"
            +quoteSql(ccode)+"'";
            //读取客户信用额度
            Object[] object = JDBC.sqlSelect2(sSql);
            // A code with no ccode record is logged and this shipment row skipped, leaving
            // oldccode unchanged.
            if(object==null){
              Message.out.println("客户为空："+ccode);
              continue;
            }
            // lefted starts from the credit line in RMB and is then reduced by each shipment's RMB
            // amount and raised by its receipts.
            lefted = Double.parseDouble(numberisnull(object[3]).toString());
            dataSet.insertRow(false);
            dataSet.setString(0,ccode);
            dataSet.setString(1,"信用额度");
            dataSet.setString(5,stringisnull(object[0]).toString());
            dataSet.setBigDecimal(6,new BigDecimal(numberisnull(object[1]).toString()));
            dataSet.setBigDecimal(7,new BigDecimal(numberisnull(object[2]).toString()));
            dataSet.setBigDecimal(8,new BigDecimal(numberisnull(object[3]).toString()));
            dataSet.setInt(9,2);
            oldccode = ccode;
          }

          double fcy = Double.parseDouble(numberisnull(objects[i][4]).toString());
          double rmb = Double.parseDouble(numberisnull(objects[i][6]).toString());
          String ssSql = "SELECT";
          ssSql = ssSql+" d.fcode,d.fcy,d.usd,d.rmb,m.preparedate";
          ssSql = ssSql+" FROM mpaymentappl m,dpaymentappl d";
          ssSql+=" WHERE m.paicode = d.paicode AND m.paystatus = '70' AND (m.purpose LIKE '020' OR m.purpose LIKE '060') AND d.vid > 0 AND gticode LIKE '"+quoteSql(String.valueOf(objects[i][2]))+"'";
          Object[][] objects2 = JDBC.sqlSelect3(ssSql);

          int k = objects2.length;
          double fcyt = 0;
          double rmbt = 0;
          for(int j=0;j<k;j++){
            fcyt += Double.parseDouble(numberisnull(objects2[j][1]).toString());
            rmbt += Double.parseDouble(numberisnull(objects2[j][3]).toString());
          }

          // Every shipment adjusts lefted, even one fully received that gets no rows; e.g. lefted
          // 100000, rmb 30000 and receipts rmbt 10000 leave 80000.
          lefted = lefted-rmb+rmbt;
          // Rows appear only when foreign-currency receipts are below the shipped amount: fcy 5000
          // with fcyt 5000 hides the shipment, while fcyt 3000 shows it, its receipts and an
          // outstanding row of rmb - rmbt.
          if(fcy>fcyt){
            dataSet.insertRow(false);
            dataSet.setString(0,objects[i][0].toString());
            dataSet.setString(1,"作销");
            dataSet.setString(2,stringisnull(objects[i][7]).toString());
            dataSet.setString(3,stringisnull(objects[i][1]).toString());
            dataSet.setString(4,objects[i][2].toString());
            dataSet.setString(5,objects[i][3].toString());
            dataSet.setBigDecimal(6,new BigDecimal(numberisnull(objects[i][4]).toString()));
            dataSet.setBigDecimal(7,new BigDecimal(numberisnull(objects[i][5]).toString()));
            dataSet.setBigDecimal(8,new BigDecimal(numberisnull(objects[i][6]).toString()));
            dataSet.setInt(9,3);

            //插入收款明细
            for(int j=0;j<k;j++){
              dataSet.insertRow(false);
              dataSet.setString(0,objects[i][0].toString());
              dataSet.setString(1,"收款");
              dataSet.setString(2,objects2[j][4].toString());
              dataSet.setString(3,stringisnull(objects[i][1]).toString());
              dataSet.setString(4,objects[i][2].toString());
              dataSet.setString(5,objects2[j][0].toString());
              dataSet.setBigDecimal(6,new BigDecimal(numberisnull(objects2[j][1]).toString()));
              dataSet.setBigDecimal(7,new BigDecimal(numberisnull(objects2[j][2]).toString()));
              dataSet.setBigDecimal(8,new BigDecimal(numberisnull(objects2[j][3]).toString()));
              dataSet.setInt(9,4);
            }

            dataSet.insertRow(false);
            dataSet.setString(0,objects[i][0].toString());
            dataSet.setString(1,"应收余款");
            dataSet.setString(3,stringisnull(objects[i][1]).toString());
            dataSet.setString(4,objects[i][2].toString());
            dataSet.setBigDecimal(8,new BigDecimal(rmb-rmbt));
            dataSet.setInt(9,5);
          }
        }
        // The last customer's group is closed the same way after the loop; an empty result leaves
        // oldccode empty and the table with no rows.
        if(oldccode.equals("")){
        }else if(dataSet.getInt("flag")==2){
          dataSet.deleteRow();;
        }else{
          String sSql = "SELECT d.ccode,SUM(d.rmb) FROM mpaymentappl m,dpaymentappl d";
          sSql+= " WHERE m.paystatus = '70' AND m.paicode = d.paicode AND (m.purpose LIKE '020' OR m.purpose LIKE '060') AND d.vid > 0 AND d.gticode IS NULL AND d.ccode LIKE '"
          +quoteSql(oldccode)+"' GROUP BY d.ccode";
          Object[] objs = JDBC.sqlSelect2(sSql);
          if(objs!=null){
            lefted += Double.parseDouble(numberisnull(objs[1]).toString());
            dataSet.insertRow(false);
            dataSet.setString(0,oldccode);
            dataSet.setString(1,"其他收款");
            dataSet.setBigDecimal(8,new BigDecimal(numberisnull(objs[1]).toString()));
            dataSet.setInt(9,6);
          }
          dataSet.insertRow(false);
          dataSet.setString(0,oldccode);
          dataSet.setString(1,"剩余额度");
          dataSet.setBigDecimal(8,new BigDecimal(lefted));
          dataSet.setInt(9,1);
        }

        setDataSet(dataSet);
        initial();

        dataSet.addNavigationListener(this);
        dataSet.enableDataSetEvents(true);
      }catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Substitutes "0" for a null query value so Double.parseDouble and new BigDecimal on its
   * toString yield zero.
   */
  public static Object numberisnull(Object obj){
    if (obj!=null)
      return obj;
    else
      return "0";
  }

  /**
   * Substitutes an empty string for a null so toString can be called on code and text values.
   */
  public static Object stringisnull(Object obj){
    if (obj!=null)
      return obj;
    else
      return "";
  }

  /**
   * Doubles every single quote so a value can sit inside a '...' SQL literal, e.g. A'B becomes
   * A''B; a null input returns null.
   */
  private static String quoteSql(String s){
    if(s==null) return null;
    StringBuffer sb = new StringBuffer();
    for(int i=0;i<s.length();i++){
      char c = s.charAt(i);
      if(c=='\'') sb.append('\'');
      sb.append(c);
    }
    return sb.toString();
  }
}
