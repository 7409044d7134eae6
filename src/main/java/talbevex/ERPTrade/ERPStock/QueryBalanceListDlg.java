/*
 * Builds a modal stock-balance query dialog and turns its choices into a grouped SQL query over
 * s_balance, whose result is shown in a grid window. The dialog lays out pairs of a checkbox and
 * an input field and stores them in the static component array. Clicking the query button records
 * the choices in sqlwhere, hides the dialog and calls queryWindow, which calls analyzeSQL.
 * analyzeSQL reads the same static fields and array again to build a SELECT with a year/month
 * cutoff, equality filters and a GROUP BY. Because the year, month and component members are
 * static, the most recently built dialog supplies the values every query reads.
 */
package talbevex.ERPTrade.ERPStock;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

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

import quararo.MainFrame;

import talbevex.ERPTrade.CodeDialog;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * The static QueryBalanceList builds the dialog and shows it centered; everything after the button
 * click runs through static members.
 */
public class QueryBalanceListDlg extends JDialog {
    JPanel jPanel1 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    /**
     * Shared by all instances; Swing moves a component to its new parent when it is added, so each
     * new dialog takes these two fields over. Their spin ranges are set in jbInit.
     */
    static JTextFieldA yearTextField = new JTextFieldA(Utilities.yearRightNow + "", 6, 3, null);
    static JTextFieldA monthTextField = new JTextFieldA(Utilities.monthRightNow + "", 5, 3, null);
    /**
     * Even index i holds a checkbox and i+1 its input field. setPanel fills slots 0 through 11,
     * and the null at slot 12 ends the loop in analyzeSQL; the slot order must match field_name.
     */
    public static JComponent[] component = new JComponent[20];
    JPanel jPanel2 = new JPanel ();
    /**
     * Filled by InitHashtable with "year", "month" and one entry per checked criterion, keyed by
     * column name.
     */
    Hashtable sqlwhere = new Hashtable();
    /**
     * Errors from building the layout are only printed, so the dialog can still be shown partly
     * built.
     */
    public QueryBalanceListDlg(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the application's main frame as owner and is always modal.
     */
    public QueryBalanceListDlg() {
        this(MainFrame.getMainAppFrame(), "库存明细帐", true);
    }

    /**
     * With a null layout manager every component needs setBounds, or it stays at zero size and is
     * not seen.
     */
    private void jbInit() throws Exception {
        this.setSize(new Dimension(454, 322));
        this.setModal(true);
        this.getContentPane().setLayout(null);
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setBounds(new Rectangle(10, 14, 325, 28));
        jPanel1.setLayout(null);
        jScrollPane1.setBounds(new Rectangle(10, 49, 326, 241));
        jButton1.setBounds(new Rectangle(358, 15, 89, 25));
        jButton1.setText("查询");
        jButton1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                jButton1_mouseClicked(e);
            }
        });
        jButton2.setText("取消");
        jButton2.setBounds(new Rectangle(358, 47, 89, 25));
        jButton2.setToolTipText("");
        jPanel2.setPreferredSize(new Dimension(10, 10));
        this.getContentPane().add(jScrollPane1, null);
        jScrollPane1.getViewport().add(jPanel2, null);
        this.getContentPane().add(jPanel1, null);
        yearTextField.setBounds(new Rectangle(17, 5, 74, 19));
        monthTextField.setBounds(new Rectangle(153, 5, 82, 19));
        jPanel1.add(yearTextField, null);
        jPanel1.add(monthTextField, null);
        this.getContentPane().add(jButton1, null);
        this.getContentPane().add(jButton2, null);
        // Limits the spinner values; analyzeSQL still parses the text, so non-numeric text fails
        // there.
        yearTextField.setSpinRange(1900,3000);
        monthTextField.setSpinRange(1,12);

        yearTextField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
            }
        });
        // Fills the scrolled panel with the criteria rows and refills the static component array.
        setPanel(jPanel2);
    }

    /**
     * Each row puts a checkbox in grid column 0 and its input in column 1, on the row numbered by
     * the pair index. Inputs start as "%", which analyzeSQL treats as no filter.
     */
    public void setPanel(JPanel panel) {
        GridBagLayout gridBagLayout1 = new GridBagLayout();
        panel.setLayout(gridBagLayout1);
        // The goods-code box is checked and disabled, so gcode is always the first selected field,
        // always grouped on, and always the first column after vno.
        JCheckBox jLabel1 = new JCheckBox();
        jLabel1.setSelected(true);
        jLabel1.setEnabled(false);
        jLabel1.setText("商品码");
        panel.add( jLabel1,
                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 0, 0, 0), 20, 0));
        // The lookup dialog lists codes from gcode. Its choice lands in the field, whose text is
        // later split at ':' and only the first piece is used.
        CodeDialog dlg = new CodeDialog(null,"选择",true);
        dlg.setSql("select gcode,gname from gcode where gcode<>''");
        JTextFieldA gcode= new JTextFieldA(null,12,1,dlg);
        panel.add( gcode, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                                        , GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(0, 0, 0, 0), 0, 0));
        gcode.setText("%");
        component[0]= jLabel1;
        component[1]= gcode;

        JCheckBox jLabel2 = new JCheckBox();
        jLabel2.setSelected(false);
        jLabel2.setText("商品规格");
        panel.add( jLabel2,
                  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 0, 0, 0), 20, 0));
        // Plain text field, so its whole text is compared, with no splitting.
        JTextField standard= new JTextField("%");
        panel.add( standard, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                                                , GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(0, 0, 0, 0), 0, 0));
        component[2]= jLabel2;
        component[3]= standard;

        JCheckBox jLable3 = new JCheckBox();
        jLable3.setSelected(false);
        jLable3.setText("客户");
        panel.add( jLable3,
                  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 0, 0, 0), 20, 0));
        CodeDialog dlg1 = new CodeDialog(null,"选择",true);
        dlg1.setSql("select ccode,cname from ccode where ccode<>''");
        JTextFieldA ccode= new JTextFieldA(null,12,1,dlg1);
        panel.add( ccode, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                                        , GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(0, 0, 0, 0), 0, 0));
        ccode.setText("%");
        component[4]= jLable3;
        component[5]= ccode;


        JCheckBox jLable4 = new JCheckBox();
        jLable4.setSelected(false);
        jLable4.setText("部门人员");
        panel.add( jLable4,
                  new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 0, 0, 0), 20, 0));
        CodeDialog dlg2 = new CodeDialog(null,"选择",true);
        dlg2.setSql("select bcode,bname from bcode where bcode<>''");
        JTextFieldA bcode= new JTextFieldA(null,12,1,dlg2);
        panel.add( bcode, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                                                        , GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(0, 0, 0, 0), 0, 0));
        bcode.setText("%");
        component[6]= jLable4;
        component[7]= bcode;


        JCheckBox jLable5 = new JCheckBox();
        jLable5.setSelected(false);
        jLable5.setText("合同号");
        panel.add( jLable5,
                  new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 0, 0, 0), 20, 0));
        // Editable, so a value not in the list can be typed; getSelectedItem then returns the
        // typed String.
        JComboBox hcode= new JComboBox();
        hcode.setEditable(true);

        try{
            // Distinct non-empty contract numbers already present in s_balance; a null result
            // leaves only "%".
            Object obj[]=JDBC.sqlSelect2("select hcode from s_balance where hcode<>'' and hcode is not null group by hcode");
            // "%" goes first, so index 0, selected below, means no filter.
            hcode.addItem("%");
            for(int i=0; obj!=null && i<obj.length; i++){
               hcode.addItem(obj[i]);
            }
        }catch(Exception e){
           e.printStackTrace();
        }
        panel.add( hcode, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                                                        , GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(0, 0, 0, 0), 0, 0));
        hcode.setSelectedIndex(0);
        component[8]= jLable5;
        component[9]= hcode;

        JCheckBox jLable6 = new JCheckBox();
        jLable6.setSelected(false);
        jLable6.setText("项目号");
        // Same pattern as the contract box, filled with distinct project numbers.
        JComboBox tcode= new JComboBox();
        tcode.setEditable(true);
        panel.add( jLable6,
                  new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 0, 0, 0), 20, 0));
        try{
            Object obj[]=JDBC.sqlSelect2("select tcode from s_balance where tcode<>'' and tcode is not null group by tcode");
            tcode.addItem("%");
            for(int i=0; obj!=null && i<obj.length; i++){
                tcode.addItem(obj[i]);
            }
        }catch(Exception e){
           e.printStackTrace();
        }
        panel.add( tcode, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
                                                        , GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(0, 0, 0, 0), 0, 0));
        tcode.setSelectedIndex(0);
        component[10]= jLable6;
        component[11]= tcode;
     }
    /**
     * Comma list of the checked criterion columns built by InitHashtable, e.g. "gcode,ccode" when
     * goods code and customer are checked.
     */
    public static String keys="";
    /**
     * Walks the checkbox/field pairs and stores each checked criterion's value under its column
     * name in sqlwhere, plus year and month. analyzeSQL does not read this table; it reads the
     * components again itself.
     */
    public void InitHashtable(){
        sqlwhere.clear();
        String year=yearTextField.getText();
        sqlwhere.put("year",year);
        String month=monthTextField.getText();
        sqlwhere.put("month",month);
        String key="";
        keys="";
        // Runs over all 20 slots; empty slots fail the instanceof test, and checkboxes only sit at
        // even slots up to 10, so i+1 stays in range.
        for(int i=0; i<component.length ; i++){
            if(component[i] instanceof JCheckBox && ((JCheckBox)component[i]).isSelected()){
                if(((JCheckBox)component[i]).getText().equals("商品码")){
                    key="gcode";
                    if(((JCheckBox)component[i]).isSelected())
                        keys+="gcode";
                }
                else if(((JCheckBox)component[i]).getText().equals("商品规格")){
                    key="standard";
                    if(((JCheckBox)component[i]).isSelected())
                        keys+=",standard";
                }
                else if(((JCheckBox)component[i]).getText().equals("客户")){
                    key="ccode";
                    if(((JCheckBox)component[i]).isSelected())
                        keys+=",ccode";
                }
                else if(((JCheckBox)component[i]).getText().equals("部门人员")){
                    key="bcode";
                    if(((JCheckBox)component[i]).isSelected())
                        keys+=",bcode";
                }
                else if(((JCheckBox)component[i]).getText().equals("合同号")){
                    key="hcode";
                    if(((JCheckBox)component[i]).isSelected())
                        keys+=",hcode";
                }
             if(component[i+1] instanceof JTextFieldA){
                     // Stores the first piece of the text split at ':', so an entry "A01:xyz"
                     // stores "A01".
                     String str[]=Utilities.splitString(((JTextFieldA)component[i+1]).getTextA(), ':');
                     sqlwhere.put(key,str[0]);
                 }
                 else if(component[i+1] instanceof JTextField){
                     String str=((JTextField)component[i+1]).getText();
                     sqlwhere.put(key,str);
                 }
                 else if(component[i+1] instanceof JComboBox){
                     String str=(String)((JComboBox)component[i+1]).getSelectedItem();
                     sqlwhere.put(key,str);
                 }
            }
        }
    }
    /**
     * Centers on screen: a 1920x1080 screen with the 454x322 dialog gives (733, 379). For this
     * modal dialog, setVisible blocks until it is hidden.
     */
    public void showDlg() {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((d.width - getSize().width) / 2, (d.height - getSize().height) / 2);
        setVisible(true);
    }

    /**
     * The choices are recorded before the dialog is hidden, and hiding it ends the modal wait in
     * showDlg before the result window opens.
     */
    void jButton1_mouseClicked(MouseEvent e) {
        try {
            InitHashtable();
            this.setVisible(false);
            queryWindow();
        }catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Creates a new dialog on each call, which also rebuilds the static component array.
     */
    public static void QueryBalanceList(){
        QueryBalanceListDlg dlg=new QueryBalanceListDlg();
        dlg.showDlg();
    }

    /**
     * Pairs of a column name and a grid caption, indexed like component: the checkbox at slot i
     * maps to column field_name[i] and caption field_name[i+1].
     */
    static String [] field_name={"gcode","商品名","standard","商品规格","ccode","客户","bcode","部门","hcode","合同号","tcode","项目号"};
    /**
     * Selected column names and captions, packed from index 0 in checkbox order. analyzeSQL
     * replaces field with a fresh 12-slot array on each call, and queryWindow stops at the first
     * null, so leftover captions from an earlier query are not read.
     */
    static String [] field=new String[10];
    static String [] name=new String[10];
    /**
     * Rebuilt by every analyzeSQL call.
     */
    static String where="";

    // doubles single quotes so a value can sit inside a quoted SQL literal
    static String escapeSql(String value){
        return value.replace("'", "''");
    }

    /**
     * Builds "select <checked columns>,vno,sums,fcode,scode from s_balance <where> group by
     * <checked columns>,vno,scode,fcode". E.g. goods code "A01" with customer checked at "%":
     * where gains " and (gcode='A01') ", and the customer is grouped on but not filtered, giving
     * "select gcode,ccode,vno,sum(qty)... group by gcode,ccode,vno,scode,fcode".
     */
    public static String analyzeSQL(){
        int j=0;
        where="";
        // Parsing lets only digits reach the SQL and drops spaces or leading zeros ("03" becomes
        // "3"). Non-numeric text throws NumberFormatException, which queryWindow catches and
        // prints, so no window opens.
        String year=String.valueOf(Integer.parseInt(yearTextField.getText().trim()));
        // The clause built next keeps voucher rows up to and including the chosen period: for
        // month 3 of year Y, every month of earlier years plus months 1 to 3 of Y.
        String month=String.valueOf(Integer.parseInt(monthTextField.getText().trim()));
        where="where ((NOT (vno IS NULL)) or vno<>'')and(year<"+year+
              " or((year="+year+") and (month<="+month+")))";

        field=new String[12];
        // Stops at the first empty slot, so only the filled pairs are read.
        for(int i=0; i<component.length  && component[i]!=null; i++){
            if(component[i] instanceof JCheckBox && ((JCheckBox)component[i]).isSelected()){
                if(component[i+1] instanceof JTextFieldA){
                    String str[]=Utilities.splitString(((JTextFieldA)component[i+1]).getTextA(), ':');
                    // where already holds the period clause, so each non-"%" value is appended
                    // with " and", and "%" adds no condition. Values pass through escapeSql before
                    // going inside quotes.
                    if(where=="" && !str[0].equals("%"))
                        where=" where ("+field_name[i] +"='"+escapeSql(str[0])+"') ";
                    else if(!str[0].equals("%"))
                        where+=" and ("+field_name[i] +"='"+escapeSql(str[0])+"') ";
                }
                else if(component[i+1] instanceof JTextField){
                    String str=((JTextField)component[i+1]).getText();
                    if(where=="" && !str.equals("%"))
                        where=" where ("+field_name[i] +"='"+escapeSql(str)+"') ";
                    else if(!str.equals("%"))
                        where+=" and ("+field_name[i] +"='"+escapeSql(str)+"') ";
                }
                else if(component[i+1] instanceof JComboBox){
                    String str=(String)((JComboBox)component[i+1]).getSelectedItem();
                    if(where=="" && !str.equals("%"))
                        where=" where ("+field_name[i] +"='"+escapeSql(str)+"') ";
                    else if(!str.equals("%"))
                        where+=" and ("+field_name[i] +"='"+escapeSql(str)+"') ";
                }
                // A checked column is grouped on and shown even when its value is "%".
                field[j]=field_name[i];
                name[j]=field_name[i+1];
                j++;
            }
        }
        // field[0] is always gcode, because its checkbox cannot be cleared.
        String fld=field[0];
        String grp=field[0];
        for(int l=1; l<j; l++){
            fld+=","+field[l];
            grp+=","+field[l];
        }
        // vno is always grouped on, so sums are taken per voucher within each combination of the
        // checked columns.
        fld+=","+"vno";
        grp+=","+"vno";
        fld+=",sum(qty) as sum_qty,sum(rmb) as sum_rmb,sum(rkrmb) as sum_rkrmb,sum(ckrmb) as sum_ckrmb,fcode,scode";
        // scode and fcode are selected without aggregation, so they are added to the GROUP BY as
        // well.
        String sql="select "+fld+" from s_balance  "+where+" group by "+grp+",scode,fcode";
        return sql;
    }

    /**
     * Opens the result grid in a new data window; any failure, including a bad year or month, is
     * only printed.
     */
    public static void queryWindow(){
        try{
            ErpdataDataWindow sndatadatawindow = new ErpdataDataWindow();

            GridTable table = new GridTable();
            String sql=analyzeSQL();
            // Column order is vno, then the checked columns with their captions, then totals,
            // currency and warehouse.
            table.addColumn("vno", "单据号");

            for(int i=0; i<field.length && field[i]!=null; i++)
                table.addColumn(field[i],name[i]);
            table.addColumn("sum_qty","商品余额");
            table.addColumn("fcode","币种");
            table.addColumn("scode","仓库");
            table.addColumn("sum_rmb","库存金额");
            table.addColumn("sum_rkrmb","入库金额");
            table.addColumn("sum_ckrmb","出库金额");


            // Index 1 is the column after vno, which is gcode. It and the code columns below get
            // the same settings and a code-to-name lookup from their master table.
            TableColumn gcodeColumn = table.getColumn(1);
            gcodeColumn.setOptions(33554432, true);
            SelectCode gcodeSelectCode = new SelectCode(new BdxCodeData("select gcode,gname from gcode where gcode<>''"), "选择表");
            gcodeSelectCode.setOptions(257,true);
            gcodeColumn.setCodeNameMap(gcodeSelectCode, 128);
          // The ccode and bcode columns exist only when their boxes were checked, which is why
          // each lookup is guarded by a null check.
          TableColumn scodeColumn = table.getColumn("scode");
          if(scodeColumn!=null){
            scodeColumn.setOptions(33554432, true);
            SelectCode scodeSelectCode = new SelectCode(new BdxCodeData("select scode,sname from scode where scode<>''"), "选择表");
            scodeSelectCode.setOptions(257,true);
            scodeColumn.setCodeNameMap(scodeSelectCode, 128);
          }
          TableColumn ccodeColumn = table.getColumn("ccode");
          if(ccodeColumn!=null){
            ccodeColumn.setOptions(33554432, true);
            SelectCode ccodeSelectCode = new SelectCode(new BdxCodeData("select ccode,cname from ccode where ccode<>''"), "选择表");
            ccodeSelectCode.setOptions(257,true);
            ccodeColumn.setCodeNameMap(ccodeSelectCode, 128);
          }
          TableColumn bcodeColumn = table.getColumn("bcode");
          if(bcodeColumn!=null){
            bcodeColumn.setOptions(33554432, true);
            SelectCode bcodeSelectCode = new SelectCode(new BdxCodeData("select bcode,bname from bcode where bcode<>''"), "选择表");
            bcodeSelectCode.setOptions(257,true);
            bcodeColumn.setCodeNameMap(bcodeSelectCode, 128);
          }

            // The SQL must be set before the dataset is opened in the window.
            table.setDatasetQuery(sql);

            table.setSaveChangesOnPerRow(true);
            table.openQueryDataSet(sndatadatawindow, false);
            table.setPromptDeleteRow("确实删掉该商品记录吗？");
            ScrollBarPanel panel = new ScrollBarPanel(table, 3);
          // Shows the grid, wrapped in a ScrollBarPanel, in an internal frame of the data window.
          sndatadatawindow.createSqlInternalFrame("系统商品", panel, new Table[]{table}, table);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
