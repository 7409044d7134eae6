/*
 * Collects stock-balance query criteria in a modal dialog and shows the grouped totals in a grid
 * window. setPanel builds check box and field pairs into the static component array. analyzeSQL
 * later walks that array, together with the static year and month fields, to build a grouped
 * SELECT over s_balance. queryWindow turns the same selection into grid columns. Because these
 * members are static, every instance shares them, and the query reads whatever the most recently
 * built panel stored. The Query button hides the shared dlg instance and runs queryWindow; Cancel
 * only hides it.
 */
package talbevex.ERPTrade.ERPStock;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.awt.JTextFieldA;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCode;
import melrarix.borlanddx.BdxCodeData;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Utilities;

import talbevex.ERPTrade.CodeDialog;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class QueryBalanceDialog extends JDialog {
  JPanel jPanel1 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();
  /**
   * Static so that the static analyzeSQL can read them; they start at the current year and month.
   */
  static JTextFieldA yearTextField = new JTextFieldA(""+Utilities.yearRightNow,6,3,null);
  static JTextFieldA monthTextField = new JTextFieldA(""+Utilities.monthRightNow,5,3,null);
  /**
   * setPanel uses 12 of the 20 slots. analyzeSQL stops at the first null slot, so the pairs must
   * stay contiguous from index 0.
   */
  public static JComponent[] component=new JComponent[20];
  JPanel jPanel2 = new JPanel();

  public QueryBalanceDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public QueryBalanceDialog() {
    this(null, "", true);
  }


  /**
   * Every component is placed with absolute bounds under a null layout, so moving one means
   * editing its Rectangle.
   */
  private void jbInit() throws Exception {
    this.setSize(new Dimension(425, 306));
    this.setModal(true);
    this.getContentPane().setLayout( null );
    this.jPanel1.setBorder(BorderFactory.createEtchedBorder());
    this.jPanel1.setBounds(new Rectangle(10, 14, 295, 28));
    this.jPanel1.setLayout(null);
    this.jScrollPane1.setBounds(new Rectangle(10, 49, 295, 241));
    this.jButton1.setBounds(new Rectangle(323, 15, 89, 25));
    this.jButton1.setText("查询");
    this.jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton1_actionPerformed(e);
      }
    });
    this.jButton2.setText("取消");
    this.jButton2.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(ActionEvent e) {
          jButton2_actionPerformed(e);
        }
      });
    this.jButton2.setBounds(new Rectangle(323, 47, 89, 25));
    this.jButton2.setToolTipText("");
    this.getContentPane().add(jPanel1, null);
    this.getContentPane().add(jScrollPane1, null);
    jScrollPane1.getViewport().add(jPanel2,null);
    this.getContentPane().add(jButton1, null);
    this.getContentPane().add(jButton2, null);
    this.yearTextField.setBounds(new Rectangle(17, 5, 74, 19));
    this.monthTextField.setBounds(new Rectangle(153, 5, 82, 19));
    this.jPanel1.add(this.yearTextField, null);
    this.jPanel1.add(this.monthTextField, null);
    // Sets the spin ranges to years 1900–3000 and months 1–12.
    this.yearTextField.setSpinRange(1900,3000);
    this.monthTextField.setSpinRange(1,12);
    this.yearTextField.addKeyListener(new YearFieldKeyAdapter(this));
    // Must run before analyzeSQL is ever called, because that method reads only what this call
    // puts into the component array.
    setPanel(jPanel2);
  }


  // Fills the panel with check box / input field pairs; component[i] is a check box, component[i+1] its field.
  public void setPanel(JPanel panel) {

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    panel.setLayout(gridBagLayout1);
    JCheckBox jLabel1 = new JCheckBox();
    // Checked and disabled so the user cannot clear it. analyzeSQL then always puts gcode in
    // field[0], which queryWindow's getColumn(0) relies on.
    jLabel1.setSelected(true);
    jLabel1.setEnabled(false);
    jLabel1.setText("商品码");
    panel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 20, 0));
    CodeDialog gcodeDialog=new CodeDialog(null,"选择",true);
    gcodeDialog.setSql("select gcode,gname from gcode where gcode<>''");
    JTextFieldA gcode = new JTextFieldA(null,12,1,gcodeDialog);
    panel.add(gcode, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // % means no filter: analyzeSQL adds no condition for a value that is exactly %.
    gcode.setText("%");
    QueryBalanceDialog.component[0]=jLabel1;
    QueryBalanceDialog.component[1]=gcode;

    JCheckBox jLabel2 = new JCheckBox();
    jLabel2.setSelected(true);
    jLabel2.setText("商品规格");
    panel.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 20, 0));
    JTextField standard=new JTextField("%");
    panel.add(standard, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    QueryBalanceDialog.component[2]=jLabel2;
    QueryBalanceDialog.component[3]=standard;

    JCheckBox jLable3 = new JCheckBox();
    // The customer, department, contract and project boxes start unchecked, so by default the
    // results group only by goods code and spec.
    jLable3.setSelected(false);
    jLable3.setText("客户");
    panel.add(jLable3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 20, 0));
    CodeDialog ccodeDialog=new CodeDialog(null,"选择",true);
    ccodeDialog.setSql("select ccode,cname from ccode where ccode<>''");
    JTextFieldA ccode = new JTextFieldA(null,12,1,ccodeDialog);
    panel.add(ccode, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    ccode.setText("%");
    QueryBalanceDialog.component[4]=jLable3;
    QueryBalanceDialog.component[5]=ccode;

    JCheckBox jLable4 = new JCheckBox();
    jLable4.setSelected(false);
    jLable4.setText("部门人员");
    panel.add(jLable4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 20, 0));
    CodeDialog bcodeDialog=new CodeDialog(null,"选择",true);
    bcodeDialog.setSql("select bcode,bname from bcode where bcode<>''");
    JTextFieldA bcode = new JTextFieldA(null,12,1,bcodeDialog);

    panel.add(bcode, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    bcode.setText("%");
    QueryBalanceDialog.component[6]=jLable4;
    QueryBalanceDialog.component[7]=bcode;

    JCheckBox jLable5 = new JCheckBox();
    jLable5.setSelected(false);
    jLable5.setText("合同号");
    JComboBox hcode=new JComboBox();
    hcode.setEditable(true);

    panel.add(jLable5, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 20, 0));
    try{
       // Fills the editable combo with % followed by each distinct non-empty contract number in
       // s_balance; a query error is printed and the row is still added.
       Object obj[]=JDBC.sqlSelect2("select hcode from s_balance where hcode<>'' and hcode is not null group by hcode");
      hcode.addItem("%");
      for(int i=0;obj!=null&&i<obj.length;i++) {
        hcode.addItem(obj[i]);
      }
    }catch(Exception ex)
    { ex.printStackTrace();}
    panel.add(hcode, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // Selects the leading %, so the contract filter starts off.
    hcode.setSelectedIndex(0);
    QueryBalanceDialog.component[8]=jLable5;
    QueryBalanceDialog.component[9]=hcode;


    JCheckBox jLable6 = new JCheckBox();
    jLable6.setSelected(false);
    jLable6.setText("项目号");
    JComboBox tcode=new JComboBox();
    tcode.setEditable(true);
    panel.add(jLable6, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 20, 0));

    try{
      Object obj[]=JDBC.sqlSelect2("select tcode from s_balance where tcode<>'' and tcode is not null group by tcode");
      tcode.addItem("%");
      for(int i=0;obj!=null&&i<obj.length;i++) {
        tcode.addItem(obj[i]);
      }
    }catch(Exception ex) {ex.printStackTrace();}
    panel.add(tcode, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    tcode.setSelectedIndex(0);
    QueryBalanceDialog.component[10]=jLable6;
    QueryBalanceDialog.component[11]=tcode;


  }

  /**
   * Holds pairs of column name and label. A check box at component[i] takes field_name[i] as its
   * column and field_name[i+1] as its grid heading, so this order must match setPanel's.
   */
  static String field_name[]={"gcode","商品名","standard","商品规格","ccode","客户","bcode","部门","hcode","合同号","tcode","项目号"};
  static String field[]=new String[10];
  static String name[]=new String[10];
  static String where="";
  /**
   * Builds the SELECT from the dialog state. Example with year 2023, month 5, goods code A1 and
   * spec left at %: where (year<2023 or((year=2023) and (month<=5))) and (gcode='A1'), select
   * gcode,standard plus the four sums and fcode, group by gcode,standard,fcode.
   */
  public static String analyzeSQL() {
    int j=0;
    where="";
    // parseInt turns input such as 05 into 5. It throws NumberFormatException on non-numeric text,
    // which ends the query in queryWindow's catch.
    String year=String.valueOf(Integer.parseInt(QueryBalanceDialog.yearTextField.getText().trim()));
    String month=String.valueOf(Integer.parseInt(QueryBalanceDialog.monthTextField.getText().trim()));
    where="where (year<"+year+" or((year="+year+") and (month<="+month+")))";

     // Re-created on each call so columns from an earlier query do not linger; queryWindow stops
     // at the first null entry.
     field=new String[12];
    while(true) {
      // Odd slots hold fields, fail the instanceof test and are passed over, so only the check
      // boxes at even slots drive the work.
      for(int i=0;i<component.length&&component[i]!=null;i++) {
        if(component[i] instanceof JCheckBox) {
          if(((JCheckBox)component[i]).isSelected()) {
            if(component[i+1] instanceof JTextFieldA) {
              // Only the first ':'-separated part of the text is used as the code value.
              String[] ss=Utilities.splitString(((JTextFieldA)component[i+1]).getTextA(),':');
              // Single quotes are doubled so the value stays inside its SQL string literal.
              if(where=="" &&ss[0].equals("%")==false)
                where=" where ("+field_name[i]+"='"+ss[0].replace("'","''")+"') ";
              else if(ss[0].equals("%")==false)
                where+=" and ("+field_name[i]+"='"+ss[0].replace("'","''")+"') ";
            }else if(component[i+1] instanceof JTextField) {
              String s=((JTextField)component[i+1]).getText();
              if(where=="" &&s.equals("%")==false)
                where=" where ("+field_name[i]+"='"+s.replace("'","''")+"') ";
              else if(s.equals("%")==false)
                where+=" and ("+field_name[i]+"='"+s.replace("'","''")+"') ";
            }else if(component[i+1] instanceof JComboBox) {
              String s=(String)((JComboBox)component[i+1]).getSelectedItem();
              if(where=="" &&s.equals("%")==false)
                where=" where ("+field_name[i]+"='"+s.replace("'","''")+"') ";
              else if(s.equals("%")==false)
                where+=" and ("+field_name[i]+"='"+s.replace("'","''")+"') ";
            }
            // A checked box adds its column to both the SELECT and the GROUP BY even when its
            // value is %, so it splits the grouping without filtering.
            field[j]=field_name[i];
            name[j]=field_name[i+1];
            j++;
          }
        }
      }
      break;
    }
    String fld=field[0];
    String grp=field[0];
    for(int i=1;i<j;i++) {
      fld+=","+field[i];
      grp+=","+field[i];
    }
    // fcode is appended to both lists, so each currency gets its own row of sums.
    fld+=",sum(qty) as sum_qty,sum(rmb) as sum_rmb,sum(rkrmb) as sum_rkrmb,sum(ckrmb) as sum_ckrmb,fcode";
    String sql="select "+fld+" from s_balance  "+where+" group by "+grp+",fcode";
    return sql;
  }
  /**
   * Runs analyzeSQL first, because that call fills field and name. It then adds one grid column
   * per selected field, followed by the balance, currency and three amount columns.
   */
  public static void queryWindow() {
    try {
      ErpdataDataWindow win = new ErpdataDataWindow();
      GridTable table = new GridTable();
      String sql=analyzeSQL();
      for(int i=0;i<field.length&&field[i]!=null;i++) {
        table.addColumn(field[i],name[i]);
      }
      table.addColumn("sum_qty","商品余额");
      table.addColumn("fcode","币种");
      table.addColumn("sum_rmb","库存金额");
      table.addColumn("sum_rkrmb","入库金额");
      table.addColumn("sum_ckrmb","出库金额");

      // Column 0 is gcode because the disabled check box keeps it first; it gets a code-to-name
      // lookup built from the gcode table.
      TableColumn column = table.getColumn(0);
      column.setOptions(33554432, true);
      SelectCode  gcodesel =
          new SelectCode(new BdxCodeData("select gcode,gname from gcode where gcode<>''"),
                         "选择表");
      gcodesel.setOptions(257, true);
      column.setCodeNameMap(gcodesel, 128);

      // The null checks cover an unchecked customer or department box, whose column was never
      // added.
      column = table.getColumn("ccode");
      if(column!=null) {
        column.setOptions(33554432, true);
        SelectCode  ccodesel =
            new SelectCode(new BdxCodeData("select ccode,cname from ccode where ccode<>''"),
                           "选择表");
        ccodesel.setOptions(257, true);
        column.setCodeNameMap(ccodesel, 128);
      }
      column = table.getColumn("bcode");
      if(column!=null) {
        column.setOptions(33554432, true);
        SelectCode  ccodesel =
            new SelectCode(new BdxCodeData("select bcode,bname from bcode where bcode<>''"),
                           "选择表");
        ccodesel.setOptions(257, true);
        column.setCodeNameMap(ccodesel, 128);
      }

      // The query must be set before the data set is opened against win.
      table.setDatasetQuery(sql);
      table.setSaveChangesOnPerRow(true);
      table.openQueryDataSet(win, false);
      table.setPromptDeleteRow("确实删掉该商品记录吗？");
      ScrollBarPanel panel = new ScrollBarPanel(table,3);
      win.createSqlInternalFrame("系统商品", panel,
                                 new Table[] {
                                 table}, table);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }
  /**
   * Centres the dialog on the screen. Because the dialog is modal, setVisible(true) blocks until a
   * button hides it.
   */
  public void showDlg() {
    Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
    this.setLocation((d.width-getSize().width)/2,(d.height-getSize().height)/2);
    this.setVisible(true);
  }
  /**
   * Declared after the static fields above so that class initialisation has already created them.
   * The constructor adds yearTextField and monthTextField and fills component.
   */
  public static QueryBalanceDialog dlg=new QueryBalanceDialog();
  public static void queryBalance() {
    dlg.showDlg();
  }

  /**
   * Hides the shared dialog first so the blocked showDlg call can return, then builds the result
   * window from the criteria.
   */
  void jButton1_actionPerformed(ActionEvent e) {
    dlg.setVisible(false);
    queryWindow();
  }

  /**
   * Only hides the dialog; the entered criteria stay in the static fields for the next showDlg.
   */
  void jButton2_actionPerformed(ActionEvent e) {
    dlg.setVisible(false);
  }

}
