/*
 * Runs a multi-level approval workflow stored in the ratifyapply table. A static entry point
 * builds a two-tab window, business and payment, whose grids show the current user's tasks. This
 * class, acting as the row filter, narrows those grids using shared static flags and a date range.
 * Toolbar buttons send approve, reject and forward actions to ErpRatifyTable, which copies the
 * current row into fields, writes the decision and then builds a short-lived ErpRatify to move the
 * workflow on. That helper reads rule rows from ratifylink and keeps a map of task rows keyed
 * "level-approver". It writes rows through a JdbcUpdateRecord and must be closed afterwards. Many
 * fields are static, so each constructor changes values that every other instance reads.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionListener;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTabbedPaneX;
import melrarix.awt.JTextFieldA;
import melrarix.awt.MutiSelectableList;
import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCode;
import melrarix.borlanddx.BdxCodeData;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.AidInputer;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.imagebutton.ImageButton;
import quararo.imagebutton.ImageCode;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.trade.bas.SelectRWcodeDialogInputValidCheck;
import talbevex.trade.cfg.UBLConfig;

/**
 * Instances serve two roles: a full helper built from a task's values to query and write approval
 * rows, and a bare instance built with (0, null) that only acts as the grid's row filter.
 */
public class ErpRatify extends DataWindow implements RowFilterListener
{
    /**
     * Text bounds parsed by Utilities.toDate in filterRow to limit which reviewed rows are shown.
     * They are static, so one pair serves every grid, and they change only when the dialog's
     * onOkExit runs.
     */
    public       static String startyear = "2007-06-29", endyear = "2007-06-29";
    /**
     * One shared dialog, created when the class loads; its constructor puts today's date into both
     * fields.
     */
    public       static RatifyDialog rdlg = new RatifyDialog();

    /**
     * Dialog with a start and an end date field; confirming it copies both texts into the static
     * bounds used by filterRow.
     */
    public       static class RatifyDialog extends DialogPanel{
                 /**
                  * Each date field gets its own calendar input helper from CalendarTable.
                  */
                 AidInputer aidinputer1 = CalendarTable.createAidInputer();
                 AidInputer aidinputer2 = CalendarTable.createAidInputer();
                 JTextFieldA  year1 = new JTextFieldA  (null, 12, 1, aidinputer1);
                 JTextFieldA  year2 = new JTextFieldA  (null, 12, 1, aidinputer2);
                 /**
                  * Parallel arrays handed to createPanel: the caption at each index labels the
                  * component at the same index.
                  */
                 JComponent[] componentB = null;
                 String[] componentBCaption = null;


    /**
     * Builds today's date from the local Calendar as year-month-day with no zero padding.
     * Calendar.MONTH counts from zero, hence the +1, so month index 5 is written as 6 and a
     * single-digit day stays one digit.
     */
    public         String getDATE(){
        Calendar c = Calendar.getInstance();
        int yyyy = c.get(Calendar.YEAR),
                mm = c.get(Calendar.MONTH) + 1,
                dd = c.get(Calendar.DATE);

               return new StringBuffer().append(String.valueOf(yyyy)).append("-").
                                         append(String.valueOf(mm)).append("-").
                                         append(String.valueOf(dd)).toString();
    }

    public RatifyDialog (){
           componentB = new JComponent[] {
                year1,
                year2
            };
            // Both fields default to today, but startyear and endyear keep their earlier values
            // until the dialog is confirmed.
            year1.setText(getDATE());
            year2.setText(getDATE());

            componentBCaption = new String[] {
                "起始",
                "终止"
            };

            setLayout(new GridBagLayout());
            gbc.fill = GridBagConstraints.BOTH;
            // initGBC resets the shared constraints, so fill is set again after it and insets,
            // weights, row and width are applied on top.
            initGBC();
            gbc.insets = new Insets (0,20,10,20);
            gbc.weightx = gbc.weighty = 1;
            gbc.gridy = 1;
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.BOTH;
            // Lays out each caption beside its field inside this panel.
            createPanel(this, componentBCaption,
                                             componentB, 15, 20, 8, 30, 3, 5);
    }
    /**
     * Copies both texts into the static bounds without checking their format and returns true to
     * accept the dialog; a text that Utilities.toDate cannot read only shows up later when
     * filterRow parses it.
     */
    protected boolean onOkExit() {
                startyear =   year1.getText();
                endyear   =   year2.getText();
                return true;
    }
    }

        /**
         * One ButtonPanel per tab, stored at its tab index by answerRatifyApply; JTabbedPaneXX
         * looks a panel up by selected index, so the array size of three caps the usable tabs.
         */
        public static JPanel btnpanel[] = new JPanel[3];

 /**
  * Static, so every instance shares one rcode. p_rbcode2 holds the delegate approver code:
  * ratifyRequest resets it, fills it from the delegation rules, and addRatifyTask copies it into
  * each row it writes.
  */
 static String rcode ,p_rbcode2 = null;
 /**
  * Final, so every constructor must set it exactly once; the eight-argument constructor does so by
  * delegating through this(...).
  */
 final int tid ;
 String taskTitle,taskNewTitle;
 /**
  * Static: the most recent constructor call overwrites it, and addRatifyTask, loadRatifyTask and
  * loadRatifyLink read whatever value is there.
  */
 static String hostid;
 String  tcode;
 static String bcode;
 String hosttype;
 static  String htype;
 String queryMethod;
 /**
  * Static amount in whole units; the constructors truncate a double to long, and addRatifyTask
  * stores it as a BigDecimal in each row.
  */
 static long money ;
 double value;
 String  rtype ;

        /**
         * Picks the source table, caption and type column from hosttype: 1 budget, 2 contract, 6
         * payment, any other value sales stock. It reads that type for the row whose tag is
         * hostid, registers it in erpl under the caption, and returns it; a failed lookup prints
         * the error and returns null. hosttype must not be null, because it is compared before the
         * try.
         */
        public static String getHtype(String hostid,String hosttype, Tac erpl){
            String tablename = hosttype.equals("1")?"t_budget":hosttype.equals("2")?"t_contract":"t_salestock";
            String typename = hosttype.equals("1")?"项目类型":hosttype.equals("2")?"合同类型":"单据类型";
            String type = hosttype.equals("1")?"ttype":hosttype.equals("2")?"htype":"vtype";
            // Checked after the ternaries, so type 6 replaces the sales-stock defaults it would
            // otherwise fall into.
            if (hosttype.equals("6")){
               tablename = "t_gatheringpay";
               typename = "付款类型";
               type = "mkind";
            }
            String typevalue = null;
            try {
                typevalue = JDBC.loadCacheableString(new StringBuffer().append("select ").append(type).append(" from ").
                                  append(tablename).append(" where tag='").append(hostid).append("'").toString());
                erpl.addDefaultGlobalVar(typename, typevalue);
                return typevalue;
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

  /**
   * Tab pane that, whenever a tab is selected, puts that tab's button panel back to the unreviewed
   * view and refreshes its table.
   */
  public static class JTabbedPaneXX extends JTabbedPaneX
  {

        public void setSelectedIndex(int i) {
              // Any failure, for example a tab whose button panel has not been stored yet, is
              // swallowed so that tab selection itself still completes.
              try {
                  super.setSelectedIndex(i);
                  ((ButtonPanel )btnpanel[i]).RadioCheck.setSelected(false);
                  ((ButtonPanel )btnpanel[i]).RadioUnCheck.setSelected(true);

                  // filterRowB true shows only rows with p_res 0. filterRowTB drives getType: tab
                  // 0 keeps hosttypes below 5, tab 1 keeps hosttypes above 5.
                  ErpRatify.filterRowB = true;
                  ErpRatify.filterRowTB = (i == 0);
                  ((ButtonPanel)btnpanel[i]).table.refresh();
                  if (i == 1) ((ButtonPanel)btnpanel[i]).table.refreshSubTable();
              }catch (Exception e) { }
            }
    }




  /**
   * Toolbar above each task table. It places command buttons by hand in a null layout, plus an
   * unreviewed/reviewed radio pair. It listens to its own buttons and passes each accepted click
   * to actionCommand, keyed by the button's numeric command string.
   */
  public         static class ButtonPanel extends JPanel implements MouseListener{
    public       ImageButton[] cmdInfor = new ImageButton[8];
    public       ErpRatifyTable        table;
    public       JRadioButton RadioCheck, RadioUnCheck;
          /**
           * The radio buttons are created before init runs, because init positions them and
           * attaches their listeners.
           */
          public ButtonPanel (ErpRatifyTable tbl) {
              RadioCheck = new JRadioButton() ;
              RadioUnCheck = new JRadioButton();
              table = tbl;
              init();
         }
     /**
      * Places buttons left to right on row y=5, moving x on by each button's width plus 5. The
      * spacing relies on each button reporting its size as soon as it is created. The payment
      * table (tid 150004) gets a second row at y=35.
      */
     public      void init(){
              setLayout(null);
              int with = 20,height = 5;
              cmdInfor[0] = new ImageButton( ImageCode.dot,"同意");
              cmdInfor[0].setFont(new Font ("Dialog", Font.PLAIN, 14));
              cmdInfor[0].setLocation(with,height);
              cmdInfor[0].setVisible(true);
              cmdInfor[0].addMouseListener(this);
              // The command string is the switch key in actionCommand: 1 approve, 2 reject, 3
              // forward, 4 view; the payment-only buttons use 41, 5, 7, 6 and 42.
              cmdInfor[0].setActionCommand("1");
              add(cmdInfor[0]);
              with += cmdInfor[0].getSize().width + 5;

              cmdInfor[1] = new ImageButton( ImageCode.dot,"驳回");
              cmdInfor[1].setFont(new Font ("Dialog", Font.PLAIN, 14));
              cmdInfor[1].setLocation(with,height);
              cmdInfor[1].setVisible(true);
              cmdInfor[1].addMouseListener(this);
              cmdInfor[1].setActionCommand("2");
              add(cmdInfor[1]);
              with += cmdInfor[1].getSize().width + 5;

              cmdInfor[2] = new ImageButton( ImageCode.dot,"转审");
              cmdInfor[2].setFont(new Font ("Dialog", Font.PLAIN, 14));
              cmdInfor[2].setLocation(with,height);
              cmdInfor[2].setVisible(true);
              cmdInfor[2].addMouseListener(this);
              cmdInfor[2].setActionCommand("3");
              add(cmdInfor[2]);
              with += cmdInfor[2].getSize().width + 5;

              // tid here is still the datatable id given by answerRatifyApply, because initvar has
              // not yet replaced it with a task id. 150004 swaps the view button for a funds-flow
              // button on the second row and resets x to 20 for that row.
              if (table.tid == 150004) {
                   cmdInfor[3] = new ImageButton( ImageCode.dot,"资金往来");
                   cmdInfor[3].setBounds(20, 35, 20, 5);
                   // Command 41 goes to explore1; the plain view button's command 4 goes to
                   // explore.
                   cmdInfor[3].setActionCommand("41");
                   with = 20;
              }
              else  {
                   cmdInfor[3] = new ImageButton( ImageCode.dot,"查看");
                   cmdInfor[3].setActionCommand("4");
                   cmdInfor[3].setLocation(with,height);
              }
              cmdInfor[3].setFont(new Font ("Dialog", Font.PLAIN, 14));
              cmdInfor[3].setVisible(true);
              cmdInfor[3].addMouseListener(this);
              add(cmdInfor[3]);
              with += cmdInfor[3].getSize().width + 5;

              if (table.tid == 150004){
                  cmdInfor[4] = new ImageButton( ImageCode.dot,"发票信息");
                  cmdInfor[4].setFont(new Font ("Dialog", Font.PLAIN, 14));
                  cmdInfor[4].setBounds(with, 35, 20, 5);
                  cmdInfor[4].setVisible(true);
                  cmdInfor[4].addMouseListener(this);
                  // Command 5 runs explore2, which looks up payment data by the row's hostcode.
                  cmdInfor[4].setActionCommand("5");
                  add(cmdInfor[4]);
                  with += cmdInfor[4].getSize().width + 5;

                  cmdInfor[5] = new ImageButton( ImageCode.dot,"合同核算");
                  cmdInfor[5].setFont(new Font ("Dialog", Font.PLAIN, 14));
                  cmdInfor[5].setBounds(with, 35, 20, 5);
                  cmdInfor[5].setVisible(true);
                  cmdInfor[5].addMouseListener(this);
                  // Command 7 runs explore4, which opens the contract profit view.
                  cmdInfor[5].setActionCommand("7");
                  add(cmdInfor[5]);
                  with += cmdInfor[4].getSize().width + 5;

                  cmdInfor[6] = new ImageButton( ImageCode.dot,"信用证");
                  cmdInfor[6].setFont(new Font ("Dialog", Font.PLAIN, 14));
                  cmdInfor[6].setBounds(with, 35, 20, 5);
                  cmdInfor[6].setVisible(true);
                  cmdInfor[6].addMouseListener(this);
                  // Command 6 runs explore3, which works only for letter-of-credit application
                  // rows.
                  cmdInfor[6].setActionCommand("6");
                  add(cmdInfor[6]);
                  with += cmdInfor[4].getSize().width + 5;

                  cmdInfor[7] = new ImageButton( ImageCode.dot,"付款内容");
                  cmdInfor[7].setFont(new Font ("Dialog", Font.PLAIN, 14));
                  cmdInfor[7].setBounds(with, 35, 20, 5);
                  cmdInfor[7].setVisible(true);
                  cmdInfor[7].addMouseListener(this);
                  // Command 42 runs exlore42, which opens the window for the sales/purchase
                  // number.
                  cmdInfor[7].setActionCommand("42");
                  add(cmdInfor[7]);
                  with += cmdInfor[5].getSize().width + 5;

                  RadioUnCheck.setText("未审");
                  // On the payment layout, x has moved past the second-row buttons, so 200 is
                  // taken off to put the radios back on the first row.
                  RadioUnCheck.setBounds(with-200, height, 60, 20);
                  RadioUnCheck.setVisible(true);
                  add(RadioUnCheck,null);
                  with += RadioUnCheck.getSize().width;

                  RadioCheck.setText("已审");
                  RadioCheck.setBounds(with-200, height, 80, 20);
                  RadioCheck.setVisible(true);
                  add(RadioCheck,null);
              }
              else {
                  RadioUnCheck.setText("未审");
                  RadioUnCheck.setBounds(with, height, 60, 20);
                  RadioUnCheck.setVisible(true);
                  add(RadioUnCheck,null);
                  with += RadioUnCheck.getSize().width;

                  RadioCheck.setText("已审");
                  RadioCheck.setBounds(with, height, 80, 20);
                  RadioCheck.setVisible(true);
                  add(RadioCheck,null);
              }
              // Preferred height is two button heights plus twice the top margin, which leaves
              // room for the second row on the payment tab.
              setPreferredSize(new Dimension(220, cmdInfor[2].getSize().height * 2 + height * 2));

              // Radio clicks go to separate listener classes, each given this panel.
              RadioCheck.addMouseListener(new ErpRatifyRadioCheckClickListener(this));
              RadioUnCheck.addMouseListener(new ErpRatifyRadioUnCheckClickListener(this));

     }

    /**
     * Parses the command as an integer and returns quietly when it is null; a non-numeric command
     * throws before the try. A pending cell edit is posted first, and if it cannot be posted
     * nothing happens. initvar then copies the current row into the table's fields, which doCheck
     * and returnDoCheck read. Errors are printed, not passed on.
     */
    public void actionCommand(ImageButton e){
          int i;
            String it = e.getActionCommand();
            if (it == null)
                return;
            i = Integer.valueOf(it).intValue();
            int result = -1;
            try {
                       if (!table.postPendingValue()) return;
                       table.initvar();
                       switch(i)    {
                           case 1:
                                  // Approval accepts the opinion cell as it is, even empty.
                                  // updatePassedColumn returns 0 only when the user confirms and
                                  // the decision was written.
                                  result = table.updatePassedColumn(1,(String)table.getCellValue(-1, "p_opinion"));

                                  if (result == 0) {
                                      // The detail table exists only on the payment tab. It is
                                      // saved first, then the task row, and only then does doCheck
                                      // move the workflow on from the saved state. trySaveChanges
                                      // then writes whatever doCheck changed in the grid.
                                      if (table.subtable!= null) {
                                          table.subtable.beforeSaveChanges();
                                          table.subtable.saveChanges();
                                      }
                                      table.saveChanges();
                                      table.doCheck(true, true, null);
                                      table.trySaveChanges();
                                  }
                                  return;

                          case 2:
                                  String option  =  (String)table.getCellValue(-1, "p_opinion");

                                  // Reject and forward both need a non-empty opinion; without one
                                  // an error dialog is shown and no column changes.
                                  if (option != null && !option.equalsIgnoreCase("")){
                                      result = table.updatePassedColumn(2,option);

                                      if (result == 0) {
                                          if (table.subtable != null) {
                                              table.subtable.saveChanges();
                                          }
                                          table.saveChanges();
                                          table. doCheck(true, true, null);
                                          table.trySaveChanges();
                                      }
                                      return;
                                  }
                                  else Message.showErrorDialog("注意", "请添写审批意见！");
                                  return;
                          case 3:
                                  String options = (String)table.getCellValue(-1,"p_opinion");

                                  if (options != null && !options.equalsIgnoreCase("")) {
                                      result = table.updatePassedColumn(3,options);

                                      if (result == 0) {
                                          if (table.subtable != null) {
                                              table.subtable.saveChanges();
                                          }
                                          table.saveChanges();
                                          // Forwarding skips doCheck: returnDoCheck lets the user
                                          // choose another person and adds a task for them at the
                                          // current level.
                                          table.returnDoCheck ();
                                          table.trySaveChanges();
                                      }
                                      return;
                                  }
                                  else Message.showErrorDialog("注意", "请添写审批意见！");
                                  return;
                          case 41: explore1(); return;
                          case 4: explore();  return;
                          case 5: explore2(); return;
                          case 6: explore3(); return;
                          case 7: explore4(); return;
                          case 42: exlore42(); return;
                       }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
      }
      /**
       * Fills a display-name to value map with every field of the host record. Field names come
       * from the flddef/tbldef metadata of the table chosen by hosttype, with one query per field;
       * null values are left out. It then opens the data window named by that record's dwid.
       * Unlike getHtype, type 6 has no special case here and falls through to the sales-stock
       * table.
       */
      public void explore(){

            try {
                  DataSet dataset = table.getDataSet();
                  Hashtable macro = new Hashtable ();
                  String       hostid = dataset.getString("hostid"),
                               hosttype = dataset.getString("hosttype");
                  String       tablename = hosttype.equals("1")?"t_budget":hosttype.equals("2")?"t_contract":"t_salestock";
                  String       sql = new StringBuffer().append("SELECT flddef.flddisplayname, flddef.fldname  FROM flddef INNER JOIN  tbldef ON tbldef.tblname = '").
                                          append(tablename).
                                          append("' AND flddef.tblid = tbldef.tblid").toString();

                  Object       objf [][] = JDBC.loadCacheableValues(sql);
                  if (objf != null) {
                      for (int i = 0; i < objf.length ;i ++ ) {
                         String str  = new StringBuffer().append("select ").append(objf[i][1]).append(" from ").
                                                          append(tablename).
                                                          append(" where tag='").
                                                          append(hostid).append("'").toString();
                         Object ob = JDBC.loadCacheableValue1(str);
                                if (ob != null)
                                    macro.put(objf[i][0],ob);
                      }
                  }

                  String dwid = JDBC.loadCacheableString(new StringBuffer().append("select dwid from ").
                  append(tablename).append(" where tag='").append(hostid).append("'").toString());
                  String desc = JDBC.loadCacheableString(new StringBuffer().append("select dwdesc from datawin where dwid='").append(dwid).
                                             append("'").toString());
                  showWindow(desc, macro);
            }
            catch (Exception e) {
                e.printStackTrace();
                 }
        }

        /**
         * Reads the contract code of the payment record tagged hostid and opens data window 7400
         * filtered by it. Without a code it returns and opens nothing.
         */
        public void explore1(){
            try {
                  DataSet dataset = table.getDataSet();
                  Hashtable macro = new Hashtable ();
                  String       hostid = dataset.getString("hostid");
                  String      tablename = "t_dincomandpay";
                  String tcode  = JDBC.loadCacheableString(new StringBuffer().append("select hcode from t_gatheringpay where tag='").
                                  append(hostid).append("'").toString());

                  if (tcode == null)tcode  = JDBC.loadCacheableString(new StringBuffer().append("select hcode from "+
                                            "t_gatheringpay where tag='").append(hostid).append("'").toString());
                  if (tcode == null ) return;
                  macro.put("合同号",tcode);
                  String desc = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='7400'");
                  showWindow(desc,macro);
             }
            catch (Exception e) {
                e.printStackTrace();
             }
      }

        /**
         * Opens data window 7200 filtered by the payment record's sales/purchase number. A null
         * number makes Hashtable.put throw NullPointerException, which the catch prints, so no
         * window opens.
         */
        public void exlore42(){
           try {
                  DataSet dataset = table.getDataSet();
                  Hashtable macro = new Hashtable ();
                  String       hostid = dataset.getString("hostid");
                  String      tablename = "t_dincomandpay";
                  String vno  = JDBC.loadCacheableString(new StringBuffer().append("select vno from t_gatheringpay where tag='").
                                  append(hostid).append("'").toString());

                  macro.put("销购单号",vno);
                  String desc = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='7200'");
                  showWindow(desc,macro);
             }
            catch (Exception e) {
                e.printStackTrace();
             }
      }

         /**
          * Treats the row's hostcode as a payment code, replaces it with that payment's vno, and
          * opens data window 7990 with it as FILTER. A null vno throws inside put, so nothing
          * opens.
          */
         public void explore2(){
         try{
               DataSet dataset = table.getDataSet();
               String vno = (String)dataset.getString("hostcode");
               Hashtable macro = new Hashtable ();
               String desc = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='7990'");
               vno = JDBC.loadCacheableString(new StringBuffer().append("select vno from t_gatheringpay where paycode='").append(vno).append("'").toString());
               macro.put("FILTER", vno);
               showWindow(desc, macro);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }
      /**
       * Only for rows whose rname is the letter-of-credit application caption. Maps every
       * t_locredit field of the tagged record, opening window 7020 only if hcodeid had a value;
       * that value is also stored as the master-record key.
       */
      public void explore3(){

            try {
                   DataSet dataset = table.getDataSet();
                   Hashtable macro = new Hashtable ();
                   String hostid = dataset.getString("hostid");
                   String rname = dataset.getString("rname");
                   if (!rname.equals("申请开证"))return;
                   String tablename =  "t_locredit";
                   String sql = new StringBuffer().append("SELECT flddef.flddisplayname, flddef.fldname  FROM flddef INNER JOIN  tbldef ON tbldef.tblname = '").
                                           append(tablename).
                                           append("' AND flddef.tblid = tbldef.tblid").toString();

                   Object       objf [][] = JDBC.loadCacheableValues(sql);
                   boolean log = false;
                   if (objf != null) {
                       for (int i = 0; i < objf.length ;i ++ ) {
                          String str  = new StringBuffer().append("select ").append(objf[i][1]).append(" from ").
                                                           append(tablename).
                                                           append(" where tag='").
                                                           append(hostid).append("'").toString();
                          Object ob = JDBC.loadCacheableValue1(str);
                                 if (ob != null){
                                     macro.put(objf[i][0], ob);
                                     // log marks that the hcodeid field was found, which window
                                     // 7020 needs as its master-record key.
                                     if (objf[i][1].equals("hcodeid")) {
                                          log = true;
                                          macro.put("主表编号",ob);
                                     }
                                 }
                       }
                   }
                  if(log){
                     String desc = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='7020'");
                     showWindow(desc, macro);
                  }
             }
            catch (Exception e) {
                e.printStackTrace();
            }
      }
      /**
       * Takes tcode and tcodeid from the payment record, falling back to hcode and hcodeid when
       * tcode is null, and opens ErpProfitTotal's contract view with them. A null code returns
       * early; a null id makes the Hashtable put throw, and the catch prints it.
       */
      public void explore4(){

            try {
               DataSet dataset = table.getDataSet();
               Hashtable macro = new Hashtable ();
               String hostid = dataset.getString("hostid");

               String tablename =  "t_dincomandpay";
               String tcode  = JDBC.loadCacheableString(new StringBuffer().append("select tcode from t_gatheringpay where tag='").
                                   append(hostid).append("'").toString());

               String tcodeid = JDBC.loadCacheableString(new StringBuffer().append("select tcodeid from t_gatheringpay where tag='").
                                    append(hostid).append("'").toString());

               if (tcode == null ) {
                   tcode  = JDBC.loadCacheableString(new StringBuffer().append("select hcode from "+
                                                         "t_gatheringpay where tag='").append(hostid).append("'").toString());
                   tcodeid  = JDBC.loadCacheableString(new StringBuffer().append("select hcodeid from "+
                                                         "t_gatheringpay where tag='").append(hostid).append("'").toString());
               }

               if (tcode == null) return;
               macro.put("TYPE", "合同");
               macro.put("selcode",  tcode);
               macro.put("主表编号",tcodeid);
               ErpProfitTotal.showErpProfitTotalWindow(macro);
             }
            catch (Exception e) {
                     e.printStackTrace();
               }
      }
 /**
  * Builds the data window described by desc, with macro supplying the substitution values, then
  * calls setRwFlags(1, true) on every table it produced. Failures are printed inside, so the
  * declared exception is never thrown from here.
  */
 public void showWindow(String desc, Hashtable macro) throws Exception{

             try {
                 ErpDesgn dwTable = new ErpDesgn();
                 dwTable.macro = macro;
                 dwTable.analyzeDesgn(desc, -1, new ErpShowWindow());
                 for (int i=0; i < dwTable.desgntable.length; i++){
                      dwTable.desgntable[i].setRwFlags(1,true);
                 }
             }catch (Exception e) {
                     e.printStackTrace();
             }

      }
      /**
       * Ignores events whose modifiers equal META_MASK exactly. Otherwise it finds the source
       * among the buttons and runs the command only when setClicked accepts the click.
       */
      public void mouseClicked(MouseEvent me) {
              if (me.getModifiers() == InputEvent.META_MASK)
                  return;
              // cmdInfor is filled from index 0 upward, so the first null ends the search: four
              // buttons on the business tab, eight on the payment tab.
              for (int ic = 0; ic < cmdInfor.length; ic++) {
                  if (cmdInfor[ic] == null) break;
                  if (me.getSource() == cmdInfor[ic])
                      if (cmdInfor[ic].setClicked()) {
                          actionCommand(cmdInfor[ic]);
                      }
              }
      }
      /**
       * Passes the exit to the source button so it can reset its look; the returned flag is not
       * used.
       */
      public void mouseExited(MouseEvent me)
      {
         if(me.getModifiers() == InputEvent.META_MASK)
             return;
         for(int i = 0; i < cmdInfor.length; i++)
         {
             if(cmdInfor[i] == null)
                 break;
             if(me.getSource() == cmdInfor[i] && cmdInfor[i].setExited())
                 ;
         }

     }

     /**
      * Passes the entry point and this panel's bounds to the source button's setEntered.
      */
     public void mouseEntered(MouseEvent me)
     {
         if(me.getModifiers() == InputEvent.META_MASK)
             return;
         Point mouse = me.getPoint();
         Rectangle frame = getBounds();
         for(int i = 0; i < cmdInfor.length; i++)
         {
             if(cmdInfor[i] == null)
                 break;
             if(me.getSource() == cmdInfor[i] && cmdInfor[i].setEntered(mouse, frame))
                 ;
         }

     }

     /**
      * Passes the press to the source button; META_MASK-only events are ignored as in the other
      * handlers.
      */
     public void mousePressed(MouseEvent me)
     {
         if(me.getModifiers() == InputEvent.META_MASK)
             return;
         for(int i = 0; i < cmdInfor.length; i++)
         {
             if(cmdInfor[i] == null)
                 break;
             if(me.getSource() == cmdInfor[i] && cmdInfor[i].setPressed())
                 ;
         }

     }

     /**
      * Passes the release point to the source button; the click itself is handled in mouseClicked.
      */
     public void mouseReleased(MouseEvent me)
     {
         if(me.getModifiers() == InputEvent.META_MASK)
             return;
         Point mouse = me.getPoint();
         for(int i = 0; i < cmdInfor.length; i++)
         {
             if(cmdInfor[i] == null)
                 break;
             if(me.getSource() == cmdInfor[i] && cmdInfor[i].setReleased(mouse))
                 ;
         }

     }



  }

/**
 * Table of ratifyapply rows for one tab. It keeps copies of the current row's fields, filled by
 * initvar, so the approval steps can rebuild an ErpRatify for that task. On the payment tab it
 * also keeps a detail table of t_dgatheringpay rows that follows the selected task.
 */
public static class ErpRatifyTable extends RecordTable {


    /**
     * Reusable holder for reading columns of varying type; every read overwrites it.
     */
    Variant variant = new Variant();
    public CodeNameSortedArray wcodeMap,bcodeMap;
    /**
     * Handed to each ErpRatify built in doCheck, replacing the buffer that constructor created.
     */
    Hashtable ratifyFormulaBuffer;


    String rcode = "" ;

    /**
     * Set to the datatable id (150003 or 150004) when the tab is built, which decides the
     * ButtonPanel layout; initvar later overwrites it with the row's task id.
     */
    int tid =0;

    /**
     * Row copies used to build a fresh ErpRatify in doCheck and returnDoCheck; they hold
     * meaningful values only after initvar has run.
     */
    String s_text = "";
    String stext  = "";
    int rlevel = 0;
    int p_res = 0;
    int nrtype = 0;
    String rname = "";
    String tcode ="";
    String taskTitle = "";
    String bcode = "";
    String method = "";
    String hostid = "";
    String hosttype ="";
    long mone = 0;
    String htype="";
    /**
     * Detail table; null on the business tab, where every detail step is skipped.
     */
    public Table subtable;
    public ErpdataDataWindow window;
    public CreateDataTable.CreateInfo[] acreateinfo;

    public JPanel btnPanel = new JPanel();

    /**
     * Loads department codes and names once per table for listBCodeName. The null check always
     * passes on a new instance; a load failure is printed and leaves the map as constructed.
     */
    public ErpRatifyTable() {
        if (bcodeMap == null) {
            try {
                bcodeMap = new CodeNameSortedArray();
                bcodeMap.loadFromJdbc(null, "select bcode,bname from bcode where bcode>' ' order by 1");
            }
            catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
    }

          /**
           * Links the detail table, its window and its create info. From then on, navigation and
           * refresh keep the detail query in step with the task row.
           */
          public void setTable(Table table,
                                ErpdataDataWindow datawindow, CreateDataTable.CreateInfo[] aatablecreateinfo)
                 {
                 subtable = table;
                 window = datawindow;
                 acreateinfo = aatablecreateinfo;
        }

       /**
        * After the base handling, re-queries the detail table for rows tagged with the current
        * row's hostid, following the same steps as refreshSubTable.
        */
       protected synchronized void onRowNavigated(boolean flag) {
             super.onRowNavigated(flag);
              try {
                  if (subtable!=null) {
                      String hostid1 = getDataSet().getString("hostid");
                      subtable.setDatasetQuery(
                          new StringBuffer().append("select * from t_dgatheringpay").append(
                          " where tag='").append(hostid1).append("'").toString());
                      // The dataset is cleared so openQueryDataSet builds a new one from the query
                      // just set, rather than reusing the previous rows.
                      subtable.setDataSet(null);
                      subtable.openQueryDataSet(window, false);
                      subtable.refresh();
                      if (subtable != null && subtable.getInterposeTac() != null) {
                          // If the detail table has a Tac script registered, its
                          // beforeDataSetSaveChanges procedure runs with the table as argument
                          // after each reload.
                          subtable.getInterposeTac().callProc("beforeDataSetSaveChanges", null, new Object[] {subtable});
                      }
                  }
              }catch (Exception e) {
                  e.printStackTrace();
              }
      }

      /**
       * Refreshing the task rows also reloads the detail rows, so they match whichever row is
       * current after the refresh.
       */
      public void refresh() throws DataSetException {
            super.refresh();
            refreshSubTable();
           }
      public void refreshSubTable() {
            try {
                if (subtable != null) {
                    String hostid1 = getDataSet().getString("hostid");
                    subtable.setDatasetQuery(
                        new StringBuffer().append("select * from t_dgatheringpay").append(
                        " where tag='").append(hostid1).append("'").toString());
                    subtable.setDataSet(null);
                    subtable.openQueryDataSet(window, false);
                    subtable.refresh();
                    if (subtable != null && subtable.getInterposeTac() != null) {
                        subtable.getInterposeTac().callProc("beforeDataSetSaveChanges", null, new Object[] {subtable});
                    }
                }
            }catch (Exception e) {
                  e.printStackTrace();
            }
      }

     /**
      * Shows the p_res codes 0–3 as unreviewed, approved, rejected and forwarded, the same codes
      * updatePassedColumn writes.
      */
     public void inittable(){
         TableColumn atablecolumn = getColumn("p_res");
         atablecolumn.createShortStringMapx(new String[]{"0", "1", "2",
                                            "3"},
                                            new String[]{"未审", "同意", "驳回","转审"});
         atablecolumn.setOptions(0x2000000, true);
    }

    /**
     * Builds a multi-line list with one line per code, each starting with a newline and two
     * spaces, and adds ":name" when bcodeMap knows the code. For example, codes A and B where only
     * A is known give "\n  A:nameA\n  B". Null input gives an empty string.
     */
    private String listBCodeName(String[] as) {
           String s = "";
           if (as != null)
           for(int i = 0; i < as.length; i++) {
                   String s1 = bcodeMap.getNameByCode(as[i]);
                   s = (new StringBuffer()).append(s).append("\n  ").append(as[i]).append(s1 == null ? "" : (new StringBuffer()).append(":").append(s1.trim()).toString()).toString();
           }
           else
           return s;
            return s;
    }

    /**
     * Asks for confirmation and returns the dialog result; only 0 changes the row. A user who is
     * not the assigned approver is recorded as the delegate p_rbcode2. An assigned approver who
     * has already handed the task to a different, non-blank delegate is refused, the grid is
     * refreshed and -1 is returned.
     */
    int updatePassedColumn(int i, String option) throws Exception{
     int result = Message.showQuestionDialog("注意", "确实提交吗？");
        if (result==0){
          String s1 = dataSet.getString("p_rbcode");
          String ss = dataSet.getString("p_rbcode2");
          if(ErpdataConfig.currentConfig.curUserCode !=null &&!s1.equals(ErpdataConfig.currentConfig.curUserCode))
          dataSet.setString("p_rbcode2", ErpdataConfig.currentConfig.curUserCode);
          else if (ss != null && !ss.equals(s1) && !ss.trim().equals("")){
             Message.showErrorDialog("你已经授权其他人审批，所以不能审批");
             refresh();
             return -1;
          }

           dataSet.getVariant("pass", variant);
           variant.getString();
             // pass becomes 1, p_res the decision code, p_date the server date, and p_opinion the
             // given text, or SQL null when the text is empty.
             Tac.setDataSetValue(dataSet, "pass", "1");
             Tac.setDataSetValue(dataSet, "p_res", String.valueOf(i));
             // Stored in the field because doCheck skips ratifyRequest when p_res is 2, a
             // rejection.
             this.p_res = i;
             Utilities.setObjectToDataSetColumn(dataSet, "p_date", Utilities.currentServerDate());
                if (option != null && option.length() != 0) {
                    dataSet.setString("p_opinion", option);
                }
                else {
                    dataSet.setAssignedNull("p_opinion");
                }
                return result;
            }
             return result;
    }
       /**
        * Forwarding: the user picks one person from the department list, and an empty choice
        * cancels. A new ErpRatify built from the row copies then adds a fresh unreviewed task for
        * that person at the current level, with a serial from CreateXH and the static money as
        * amount. Errors are printed.
        */
       void returnDoCheck(){
             try {
                       SelectCode  selectcode = new SelectCode (new BdxCodeData("select bcode,bname,shortcode from bcode where bcode>' ' order by 1"),
                                                                                "选择部门人员");
                       selectcode.setOptions(260,true);
                       selectcode.showDialog("选择人员");
                       String p_bcode = selectcode.getListSelectedCode();
                       if (p_bcode == null || p_bcode.length() == 0) return;
                       ErpRatify dratify =
                              new ErpRatify (this.tid,this.hostid,this.hosttype,this.rcode, this.rname,this.tcode,this.bcode,this.taskTitle,this.method,this.mone);
                       try {
                           dratify.addRatifyTask(p_bcode, this.rlevel, -1, this.nrtype, null, null, 0, 0, null, null, ErpRatify.money);
                       }catch (Exception e) { e.printStackTrace();
                       }
             }catch (Exception e) { e.printStackTrace();
             }
      }
        /**
         * Copies the current row into fields and must run before doCheck or returnDoCheck. p_res
         * is parsed from its text, so a null or non-numeric value throws, and a null money column
         * throws before htype is read.
         */
        public void initvar ()  throws Exception {

           this.rcode =  String.valueOf(dataSet.getInt("rcode"));
           this.tid = dataSet.getInt("tid");
           this.s_text = dataSet.getString("s_text");
           // stext labels the task in messages: the task text in brackets when s_text is present,
           // otherwise a generic "this task".
           this.stext = s_text != null ? (new StringBuffer()).append("任务[").append(s_text).append("]").toString() : "该任务";
           dataSet.getVariant("rlevel", variant);
           this.rlevel = variant.getAsInt();
           dataSet.getVariant("p_res", variant);
           this.p_res = Integer.valueOf(variant.getString()).intValue();
           this.rname= dataSet.getString("rname");
           this.tcode = dataSet.getString("hostcode");
           this.taskTitle = this.dataSet.getString("taskTitle");
           this.bcode = dataSet.getString("s_rbcode");
           this.method = this.dataSet.getString("method");
           this.hostid = this.dataSet.getString("hostid");
           this.hosttype = this.dataSet.getString("hosttype");
           dataSet.getVariant("nrtype", variant);
           this.nrtype= variant.getAsInt();
           this.mone = dataSet.getBigDecimal("money").longValue();
           this.htype = dataSet.getString("htype");
        }
        /**
         * Moves the current task's workflow on, or back, through a fresh ErpRatify built from the
         * row copies; the grid is always refreshed and the helper closed at the end. With
         * updateDataSet true it advances and reacts to the level returned; with false it tries to
         * withdraw requests already sent to the next level. flag decides whether dialogs are
         * shown, and key carries answers between calls.
         */
        void doCheck(boolean updateDataSet, boolean flag, Hashtable key) throws DataSetException{

              ErpRatify dratify   =
                     new ErpRatify (this.tid,this.hostid,this.hosttype,this.rcode, this.rname,this.tcode,this.bcode,this.taskTitle,this.method,this.mone);
              dratify.ratifyFormulaBuffer = ratifyFormulaBuffer;
              try {
                    dratify.bcodeMap = bcodeMap;
                    dratify.disableInvokeSimpleServer_101_3 = true;
                    try {
                         if (updateDataSet) {
                             int nextinfo = -100;
                             // A rejection (p_res 2) skips ratifyRequest and takes the same-level
                             // branch. Otherwise ratifyRequest returns 0 when every level is done,
                             // this level while it is still incomplete, or a later level after new
                             // requests were sent.
                             nextinfo = this.p_res!=2?dratify.ratifyRequest(key):this.rlevel;
                             if (nextinfo == 0) {
	                        // findRatifyitemStatus(1) gives the execute status code and its
	                        // dictionary name, with defaults when unset. A null name, meaning a
	                        // configured code with no dictinfo entry, only produces the "all
	                        // passed" message.
	                        String as1[] = dratify.findRatifyitemStatus(1);
                                String s9 = as1[1];
                                if (s9 == null) {
                                    if (flag) {
                                        Message.showInformationDialog("审批", (new StringBuffer()).append(stext).append("的审批全部通过。").toString());
                                    }
              	        }
                                else
                                    if (flag) {
                                        // Otherwise the row's method is called with the raw
                                        // execute-status code and step 3; only a Boolean true
                                        // result marks every task row fully passed.
                                        String as3[] = dratify.findRatifyitemStatus();
                                        String s11 = as3[1];
                                        Object obj3 = invokeQueryDetailMethod(s11, 3, dratify,null);
                                        if ((obj3 instanceof Boolean) && ((Boolean) obj3).booleanValue())
                                            dratify.setRatifyTaskPassed(true);
	                   	    }
                             }
                             else if (nextinfo == this.rlevel) {
                            	 String s5 = "";
                                 // Same level returned: the message lists the people at this level
                                 // who disagreed and those who have not reviewed yet.
                                 String as[] = dratify.findNonagrreedWCode(this.rlevel);
                              	 boolean flag3;
                               	 if(flag3 = as != null)
                                	s5 = (new StringBuffer()).append(s5).append(stext).append("下列人员审批不同意:").append(listBCodeName(as)).append("\n").toString();
                                // j1 counts the people who disagreed; any disagreement leads to
                                // the rejection handling below instead of the message.
                                int j1 = as != null ? as.length : 0;
                                 as = dratify.findNonratifiedWCode(this.rlevel);

                                //如果没有审批则显示未审批人
                               		if (as != null)
                               		{
                                     		if(flag3)
                                        	{
                                                     s5 = (new StringBuffer()).append(s5).append("\n").append(stext).append("未审批的人员:").append(listBCodeName(as)).append("\n").toString();
                                             }
                                             else{
                                                     // When nobody disagreed, the people who have not
                                                     // reviewed are listed as those who still need to
                                                     // review.
                                                     s5 = (new StringBuffer()).append(s5).append("\n").append(stext).append("需要继续审批的人员:").append(listBCodeName(as)).append("\n").toString();
                               		     }
                                  	}
                            	if (j1 > 0) {
                                	String as3[] = dratify.findRatifyitemStatus(2);
                                	String s12 = as3[0];
                                	String s13 = as3[1];
                                    	// The reject status (default 15) goes to the row's method
                                    	// with step 3; a Boolean true rejects every row. With a
                                    	// key present, this also runs when an earlier call
                                    	// recorded NonagrreeRequested, and the marker is set for
                                    	// later calls.
                                    	if (flag || key != null && key.get("NonagrreeRequested") != null){
                                                if (key != null) key.put("NonagrreeRequested", Boolean.TRUE);
                                                Object obj2 = invokeQueryDetailMethod(s12, 3, dratify,null);
                                                if ((obj2 instanceof Boolean) && ((Boolean) obj2).booleanValue())
                                                dratify.setRatifyTaskDisallowed();
                                        }
                                }
                		else
                                    if (flag)
                                        Message.showInformationDialog("审批", s5);
                            }
                            else if (dratify.newRequestSend && nextinfo == dratify.findNextRatifyTaskLevl(this.rlevel)) {
                                // New requests reached the next level; findStepRatifyStatus gives
                                // a status only when the current level is 0, and that status is
                                // passed to the method with step 4.
                                String s4 = dratify.findStepRatifyStatus(this.rlevel);
                            	if (s4 != null)
                                    invokeQueryDetailMethod(s4, 4, dratify,null);
                            }
                       }

                       else {            //取消审批请求
                                // Withdrawing: findRatifyTask rows are [approver, start date,
                                // review date, p_res], so a non-null index 2 means that person has
                                // already reviewed, and withdrawal stops with an error naming
                                // them.
                                int  i1 = dratify.findNextRatifyTaskLevl(this.rlevel);
                                Object aobj[][] = dratify.findRatifyTask(i1);
                                if (aobj != null && aobj.length > 0) {
                                    for(int l1 = 0; l1 < aobj.length; l1++)
                                        if(aobj[l1][2]!=null){
                                        	String s6 = (new StringBuffer()).append("已被 ").append(aobj[l1][0]).append(":").append(wcodeMap.getNameByCode((String)aobj[l1][0])).append(" 审批过，所以不能取消审批请求").toString();
                              		    if (flag)
                                		Message.showErrorDialog("审批", (new StringBuffer()).append("该任务").append(s6).toString());
                                	    return;
                        	        }
                                     String s7 = "";
                                     // Builds the list of pending next-level approvers, one per
                                     // line, with names from wcodeMap when known.
                                     for(int i3 = 0; i3 < aobj.length; i3++)
                                        {
                                     		String ss2 = wcodeMap.getNameByCode((String)aobj[i3][0]);
                                        	s7 = (new StringBuffer()).append(s7).append("\n ").append(aobj[i3][0]).append(ss2 == null ? "" : (new StringBuffer()).append(":").append(ss2.trim()).toString()).toString();
                                        }

                                    // With flag set, the user is asked whether to withdraw the
                                    // requests. A NO answer, or a CancelUncheckRequest marker
                                    // already in key, ends here and records the marker. With flag
                                    // clear there is no question and withdrawal continues.
                                    if (flag && (key != null && key.get("CancelUncheckRequest") != null || Message.showQuestionDialog("审批", (new StringBuffer()).append(stext).append("已向下列人员发送了审批请求：").append(s7).append("\n是否希望撤消这些请求?").toString()) != 0)) {
                                       if (key != null)
                                       key.put("CancelUncheckRequest", Boolean.TRUE);
                                       return;
                                    }
                                }

                                // 0xc0 tests the ALLRATIFYPASSED (64) and RATIFYDISALLOWED (128)
                                // bits. If either is set, the task is first switched back to the
                                // pending status (default 30) through the row's method with step
                                // 1, and then every row loses its passed mark.
                                if((this.p_res & 0xc0) != 0){
                                        	String as2[] = dratify.findRatifyitemStatus(0);
                                        	String s8 = as2[0];
                                        	String s10 = as2[1];
                                        	if(s10 != null){
                                                    // With flag set this branch returns before calling
                                                    // the method, leaving the rows as they are.
                                                    if(flag) return;
                                                	Object obj1 = invokeQueryDetailMethod(s8, 1, dratify,null);
                                                    if ((obj1 instanceof Boolean) && ((Boolean)obj1).booleanValue());
                                            	    else
                                                    {
                                					if(flag)
                                         				Message.showInformationDialog("审批", (new StringBuffer()).append("该任务的状态未能切换到“").append(s10).append("”状态!").toString());
                                                    return;
                                  	                }
                                        	}
                                        	else if(flag)
                                    		Message.showInformationDialog("审批", (new StringBuffer()).append(stext).append("无法切换到审批状态").toString());
                                        	dratify.setRatifyTaskPassed(false);
                                  }
                                  // Finally the level-passed bit is cleared on every row of the
                                  // current level.
                                  dratify.setRatifyTaskPassed(this.rlevel, false);
                           }

                     }
                 catch (Exception exception) {
                        // Errors go to Message.out; the inner finally still refreshes the grid so
                        // it shows whatever was written before the failure.
                        exception.printStackTrace(Message.out);
                     } finally  {
                                refershDataSet();
                      }
                 }finally {
                                  try {
                                  // close releases the helper's update record; any Throwable from
                                  // it is ignored.
                                  dratify.close();
                                  }
                                  catch(Throwable _ex) { }
                           }
        }

    /**
     * Re-reads the dataset and goes back to the same row position; if that position no longer
     * exists, the goToRow failure is ignored.
     */
    public void refershDataSet() throws DataSetException {
              int i = dataSet.getRow();
              dataSet.refresh();
              try {
                      dataSet.goToRow(i);
               }
              catch(Exception exception) { }
           }
     /**
      * Runs the row's method text as a Java call through Utilities.invokeJavaX. If TOSTATUS
      * appears after position 0, it is replaced by the quoted status and step: "X.f(TOSTATUS)"
      * with s "70" and i 3 becomes X.f("70",3), and a null s gives null,0. The replaced text is
      * stored back into this.method. Returns the call's result, or null when method is empty or
      * the call fails.
      */
     private Object invokeQueryDetailMethod(String s, int i, ErpRatify dratify, Tac erpl) {
              System.out.println((new StringBuffer("method=")).append(this.method).toString());
           if (this.method != null && (this.method = this.method.trim()).length() != 0)
            {
               int j;
               // replaces the TOSTATUS placeholder with the status code and the step argument
               if ((j = this.method.indexOf("TOSTATUS")) > 0)
                   this.method = (new StringBuffer()).append(this.method.substring(0, j)).append(s != null ? (new StringBuffer()).append('"').append(s).append("\",").append(i).toString() : "null,0").append(this.method.substring(j + 8)).toString();
               try
               {
                   return Utilities.invokeJavaX(this.method, null);
               }
               catch(Exception exception1)
               {
                   exception1.printStackTrace(Message.out);
               }
           }
           return null;
       }



    }






    /**
     * Splits host types by tab: b true accepts types below 5, b false types above 5, and type 5
     * matches neither. For example, type 6 (payment) appears only on the second tab.
     */
    public static boolean getType(int hosttype,boolean b){
          return b?hosttype < 5:hosttype > 5;
    }

    /**
     * View filter over task rows. It keeps rows with a positive tid whose unreviewed state (p_res
     * "0") matches filterRowB, and only those of the current tab's host types. Reviewed rows must
     * also have s_date between startyear and endyear inclusive. A read failure leaves tid at 0,
     * which drops the row.
     */
    public  void filterRow(ReadRow readrow, RowFilterResponse rowfilterresponse)
   {
       Variant variant = new Variant();
       int i = 0,hosttype =0;
       String p_res = "0";
       Timestamp rdate  = null;
       // Both bounds are parsed again from the static strings for every row, so a change made in
       // the dialog takes effect at the next refresh.
       Date     sdate = Utilities.toDate(startyear);
       Date     edate = Utilities.toDate(endyear);
       try
       {
           readrow.getVariant("tid", variant);
           i = variant.getInt();
           readrow.getVariant("p_res", variant);
           p_res = variant.getString();
           readrow.getVariant("hosttype", variant);
           hosttype = Integer.valueOf(variant.getString()).intValue();
           readrow.getVariant("s_date", variant);
           rdate = variant.getTimestamp();
       }
       catch(Exception exception)
       {
           exception.printStackTrace();
       }
       // With filterRowB true only rows with p_res "0" pass this test; with false only rows
       // holding any other code pass.
       if(i > 0 && p_res.equals("0") == filterRowB) {
       if ( !filterRowB ) {
              if (getType(hosttype,filterRowTB) && rdate.getTime()>=sdate.getTime() && rdate.getTime()<=edate.getTime())
              rowfilterresponse.add();
       }else
                  if (getType(hosttype,filterRowTB))
           rowfilterresponse.add();
       }
       else
       {
           rowfilterresponse.ignore();
       }
   }



    /**
     * Detail-row filter that keeps rows whose dtag is a positive integer and drops the rest; a
     * read failure leaves dtag at 0, which drops the row.
     */
    public static class ChildRowFilterListener implements RowFilterListener  {
        public Table querydataset;
        public ChildRowFilterListener (Table table){
            querydataset = table;
       }
   public void filterRow(ReadRow readrow, RowFilterResponse rowfilterresponse)
   {
       Variant variant = new Variant();
       int i  = 0, j = 0;
       String tag = "",temp ="";
       try
       {
              readrow.getVariant("dtag",  variant);
              i = variant.getAsInt();
              readrow.getVariant("tag", variant);
              j = variant.getAsInt();
              temp = String.valueOf(j);
              tag = (String)querydataset.getCellDisplayValue(-1, "hostid");
        }
       catch(Exception exception)
       {
          exception.printStackTrace();
       }
       if(i > 0) {
              rowfilterresponse.add();
       }else
       {
           rowfilterresponse.ignore();
       }
   }
 }

 /**
  * Wraps the shared storage dataset in a view with the same sort and the given filter, so several
  * tables can show different subsets of one query; the view is registered with the window. The
  * dataset must be a StorageDataSet or the cast throws.
  */
 public static DataSetView createDataSetView
        (DataSet dataset, DataWindow datawindow,RowFilterListener rowFilter) throws DataSetException, SQLException,TooManyListenersException {

        DataSetView datasetview = new DataSetView();
        datasetview.setStorageDataSet((StorageDataSet)dataset);
        datasetview.setSort(dataset.getSort());
        datasetview.addRowFilterListener(rowFilter);
        datasetview.open();
        datawindow.addDataSet(datasetview);
        return datasetview;
    }

  /**
   * Split pane whose key handling comes from NoKeyActionsSplitPaneUI instead of the default UI.
   */
  public static class RatifyJSplitPane extends JSplitPane {
           public RatifyJSplitPane(){
           setUI(new NoKeyActionsSplitPaneUI());
      }

     }


    /**
     * Builds the approval window for the current user from one ratifyapply query: rows where the
     * user is approver or delegate, sorted by hostcode, tid and xh. Each tab has a left grid
     * (datatable 150001) filtered by an ErpRatify, and an ErpRatifyTable (150003 business, 150004
     * payment) on the same dataset with a ButtonPanel above it. The payment tab adds a detail
     * table (150006) below.
     */
    public static void answerRatifyApply()
    {
        try {


           String caption[] = {"业务审批","付款审批"};
           ErpdataDataWindow sndatadatawindow = new ErpdataDataWindow();
           String sql = new StringBuffer().append("select * from ratifyapply where ((p_rbcode='").
                               append(ErpdataConfig.currentConfig.curUserCode).append("') or (p_rbcode2='").
                               append(ErpdataConfig.currentConfig.curUserCode).append("'))").toString();

           QueryDataSet querydataset = new QueryDataSet();
           querydataset.setQuery(new QueryDescriptor(new Database(JDBC.getDefaultJdbcConnection()),sql, null, true,
											false));
           querydataset.open();
           querydataset.setSort(new SortDescriptor(null,
           new String[] {"hostcode","tid","xh"}, null, true, true, null));

            CreateDataTable createdatatable = new CreateDataTable(sndatadatawindow);
            Vector vector = new Vector();
            String sqlc = null;
            String key[] = {"tid"};


            JTabbedPaneXX  tabpanel = new JTabbedPaneXX (); //分页窗口

          for (int i = 0; i <caption.length; i++) {
                    GridTable gridtable = new GridTable ();
                    vector.add(gridtable);
                    gridtable.setDatasetTablename("ratifyapply");
                    gridtable.setSaveChangesOnPerRow(true);

                    CreateDataTable.CreateInfo createinfo = new CreateDataTable.CreateInfo();
                    createdatatable.createTable(new int[] {150001},gridtable,0,createinfo);
                    // new ErpRatify(0, null) serves only as the row filter; its filterRow reads
                    // the static flags, so every tab shares one filter state.
                    DataSetView datasetview = ErpRatify.createDataSetView(querydataset,sndatadatawindow,new ErpRatify (0, null));


                    gridtable.setDataSet(datasetview);
                    gridtable.setPromptDeleteRow("确认删除该客户记录？");
                    gridtable.openQueryDataSet(sndatadatawindow, null, null, createinfo.defaultValueColumns, createinfo.defaultValues, false);


                    ErpRatifyTable  table   =  new ErpRatifyTable   ();
                    vector.add(table);
                    table.setCaseDataSetAccess(gridtable, 27);
                    table.setDatasetTablename("ratifyapply");
                    // The task table and the left grid use one DataSetView, so they share its
                    // current row.
                    table.setDataSet(gridtable.getDataSet());

                    // The datatable id is stored in table.tid as the table is built; the
                    // ButtonPanel created below reads it to choose its layout.
                    createdatatable.createTable(new int[] {table.tid = i == 0?150003:150004},table,550,createinfo);
                    table.inittable();

                    table.openQueryDataSet(sndatadatawindow, null, null, createinfo.defaultValueColumns, createinfo.defaultValues, false);
                    /* 按钮界面  */

                    JPanel panl = new JPanel();
                    ButtonPanel btnPanel = new ButtonPanel(table);
                    // Stored by tab index so JTabbedPaneXX can reset this panel when its tab is
                    // selected.
                    ErpRatify.btnpanel[i] = btnPanel;
                    panl.setLayout(new BorderLayout());
                    panl.add(btnPanel,BorderLayout.NORTH);
                    panl.add(new ScrollBarPanel(table,3),BorderLayout.CENTER);
                     

                    JTabbedPane jtabbedpane = new JTabbedPane();
                       jtabbedpane.setFont(CreateDataTable.defaultFont);


			// Only the payment tab gets the detail table from datatable 150006; setTable makes it
			// follow the current task row.
			if(i > 0 )
			{
				sqlc = "select * from t_dgatheringpay ";
				Vector vc = new Vector();
                                createdatatable.layoutTableWindow("150006", vc, null);

				CreateDataTable.CreateInfo acreateinfo[] = new CreateDataTable.CreateInfo[vc.size()];
				vc.toArray(acreateinfo);
				createdatatable.openTableDataSet(acreateinfo);

				 // Only the first table created from the layout is used as the detail table.
				 Table table2 = acreateinfo[0].table;
				vector.add(table2);
                                table.setTable(table2, sndatadatawindow, acreateinfo);


				JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
				split.setDividerSize(4);
				split.setLeftComponent(panl);
		                split.setRightComponent(new ScrollBarPanel(table2, 3));
				split.setDividerLocation(300);
                                jtabbedpane.addTab("审批内容", split);

                        }
                        else jtabbedpane.addTab("审批内容", panl);

                      RatifyJSplitPane  jSplitPane = new RatifyJSplitPane ();
                      jSplitPane.setDividerSize(4);
                      jSplitPane.setLeftComponent(new ScrollBarPanel(gridtable, 3));
				      jSplitPane.setRightComponent(jtabbedpane);
				      jSplitPane.setDividerLocation(280);
                    tabpanel.addTab(caption[i], jSplitPane);
                   }

                    JPanel jpanel = new JPanel(new BorderLayout());
                    jpanel.add(tabpanel, BorderLayout.CENTER);
                    Table atable[] = new Table[vector.size()];
                    vector.toArray(atable);
                    // All tables are passed to the window, with atable[0], the business tab's left
                    // grid, as the main one.
                    sndatadatawindow.createSqlInternalFrame("审批", jpanel,
                    atable, atable[0]);
      }

      catch(Exception exception) {
                exception.printStackTrace();
      }
    }
    /**
     * Loads the script text kept for datatable 150006 and registers it as the table's interposed
     * Tac. Database type 4 reads it as large text; a byte[] result becomes a String in the
     * platform charset, and a missing text is parsed as an empty script. Errors are printed.
     */
    public static void setTAC(Table table) {
           try {
                Tac tac2 = new Tac();
                String teststr = " ";
                String sql = "select deftext from datatabletext where datatableid=" +
                      150006;
                Object obj1 = JDBC.currentDatabaseType != 4 ?
                              JDBC.sqlSelect1(sql):
                              JDBC.sqlSelectLargeText(null, sql);

                if (obj1 == null || (obj1 instanceof String))
                    teststr = (String)obj1;
                if (obj1 instanceof byte[])
                    teststr = new String((byte[])obj1);
                tac2.yaccParse(teststr != null ? teststr : "");
                table.registerInterposeTac(tac2);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
    }



    /**
     * Next task id is one above the current maximum tid, or 1000 when the table has none; for
     * example, a maximum of 1041 gives 1042. Returns 0 on error.
     */
    public static int CreateTaskID() {
     try {
        String sql = "select max(tid) from ratifyapply";
        Object obj = JDBC.loadCacheableValue1(sql);
        int tid = 0;
        if (obj == null)
            tid = 1000;
        else
            tid = Integer.parseInt(String.valueOf(obj)) + 1;
        return tid;
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return 0;

    }
    /**
     * Starts approval for a document. It creates a task id and builds an ErpRatify that resolves
     * the rcode from rname, department and amount, reads the configured statuses, then calls
     * ratifyRequest. Result 0 asks whether to switch straight to the execute status, returning its
     * code or null. A negative result, from a missing rcode or a cancelled dialog, gives null.
     * Otherwise the pending status code is returned. The helper is always closed.
     */
    public static String ratifyRequestSubmit(String tag, String hosttype, String tcode, String rname, String bcode,
                             double money,String taskTitle, String applexpl, String querymethod, int s_tatus, Tac erpl) {
       String status = null,
              status1 = null;

       ErpRatify dratify = null;
       try {
            int   taskID = CreateTaskID();
            dratify =  new ErpRatify (taskID,tag,hosttype,tcode,rname,bcode,money,null);
            String as1[] = dratify.findRatifyitemStatus();
            if (as1 != null) {
		// as1[0] is the pending status and as1[1] the execute status used when no approval is
		// needed.
		if (status == null && as1[0] != null)
		    status = as1[0];
                if (status1 == null && as1[1] != null)
                    status1 = as1[1];             //查找审批状态
            }

            dratify.defaultApplExpl = applexpl;
            dratify.queryMethod = querymethod;
            dratify.taskTitle = taskTitle;
            int result = dratify.ratifyRequest(null);
            if (result == 0) {
                // The execute status's name from dictinfo 1 is shown in the confirmation question.
                String s16 =  JDBC.sqlSelectString(new StringBuffer().append("select cname from dictinfo where dictid=1 and code='").append(status1).append("'").toString());
                int as2 = Message.showQuestionDialog("提交审批", (new StringBuffer()).append("该任务无需任何审批。\n是否将该任务的状态切换到“").append(s16).append("”状态?").toString());
                if (as2 == 0) return status1;
                else return null;

            }
            if (result < 0) return null;
            return status;
        } catch(Exception exception) {
                 exception.printStackTrace();
      }
         finally {
            if (dratify != null)
                    dratify.close();
      }
      return null;
  }
  /**
   * Loads this task's rows for its rcode and tid once per instance into ratifyTask, keyed
   * "level-approver", for example "2-A01". Each value is [rlevel, p_rbcode, s_date, p_date, p_res,
   * s_text, s_rbcode, xh]. The map is created before the query, so after an SQL error it stays
   * empty rather than null.
   */
  private void loadRatifyTask() {
        if (ratifyTask != null)
            return;
        ratifyTask = new Hashtable();
        String s1 = (new StringBuffer()).append("select rlevel,p_rbcode,s_date,p_date,p_res,s_text,s_rbcode,xh from ratifyapply where rcode='").append(rcode).append("' and tid='").append(tid).append("' order by rlevel").toString();
        Object aobj[][];
        try
        {
            aobj = JDBC.sqlSelect3(s1);
        }
        catch(SQLException sqlexception)
        {
            Message.out.println((new StringBuffer()).append(sqlexception).append(":").append(s1).toString());
            return;
        }
        if (aobj == null)
            return;
        for (int j = 0;j < aobj.length;j++)
        {
            // A repeated level/approver pair keeps only the last row read.
            ratifyTask.put((new StringBuffer()).append(((Number)aobj[j][0]).intValue()).append("-").append(aobj[j][1]).toString(), aobj[j]);//level-p_rbcode
            // The first non-blank s_text becomes the default explanation, and the first owner
            // becomes bcode, but only while those are still null.
            if (defaultApplExpl == null && (aobj[j][5] instanceof String) && ((String)aobj[j][5]).trim().length() > 0)
                defaultApplExpl = (String)aobj[j][5];
            if (bcode == null)
                bcode = (String)aobj[j][6];
        }
    }

    /**
     * Caches the rule rows for this rcode; a null result is stored as an empty array so the query
     * is not run again.
     */
    Object[][] loadRatifyLink() throws SQLException{
        if(ratifyLink == null) {
            ratifyLink = loadRatifyLink(rcode);
            if(ratifyLink == null)
                ratifyLink = new Object[0][];
        }
        return ratifyLink;
    }

    /**
     * Reads the ratifylink rows for rcode s, narrowed by the static filter and htype, ordered by
     * level and post code. Rows are [levl, rwcode, rmode, bcode, minvalue, maxvalue, htype,
     * sendto]; without a sendto column a null constant keeps index 7 in place. Returns null when
     * filter is null.
     */
    static Object[][] loadRatifyLink(String s) throws SQLException{
         String sendto = JDBC.hasTableColumn("ratifylink", "sendto") ? "sendto" : "null";
         if (filter == null) return null;
         String  shtype =  htype!=null?new StringBuffer().append(" and htype='").append(htype).append("'").toString():" ";
         Object[][] obj = JDBC.sqlSelect3((new StringBuffer()).append("select levl,rwcode,rmode,bcode,minvalue,maxvalue,htype,").append(sendto).append(" from ratifylink where rcode='").append(s).append("' ").append(filter).append(shtype).append(" order by levl,rwcode").toString());
         return obj;
    }

    /**
     * Resolves an approver expression. Empty returns the arguments unchanged. "W" asks UBLConfig
     * for people matching post as[0] and business type as[1] under the owner bcode. "J." plus a
     * name calls that Java method with the arguments joined by commas. Anything else, or a
     * failure, gives null.
     */
    private String[] findRatifyWCodes(String s, String as[]) {
        loadRatifyTask();
        if(s == null || s.length() == 0)
            return as;
        if(s.equals("W"))
            try
            {
                Message.debugPrintln((new StringBuffer("bcode=")).append(bcode).append(",W(").append(as[0]).append(",").append(as[1]).append(")").toString());
                Object aobj[][] = UBLConfig.getServerWcodesLimits(bcode, as[0], as[1]);
                String as1[] = null;
                if(aobj != null)
                {
                    // Two passes over the same rows: the first counts entries whose flag value has
                    // bit 0x20 so the array can be sized, and the second copies their codes.
                    int j = 0;
                    for(int i = 0; i < aobj.length; i++)
                        if(aobj[i][1] != null && (((Number)aobj[i][1]).intValue() & 0x20) != 0)
                            j++;

                    as1 = new String[j];
                    j = 0;
                    for(int l = 0; l < aobj.length; l++)
                        if(aobj[l][1] != null && (((Number)aobj[l][1]).intValue() & 0x20) != 0)
                            as1[j++] = (String)aobj[l][0];

                }
                if (as1 == null || as1.length == 0)
                    Message.out.println((new StringBuffer("岗位码:")).append(as[0]).append(",业务类型=").append(as[1]).append(",任务属主=").append(bcode).append(":没有满足条件的审批人员").toString());
                Message.debugPrintln((new StringBuffer("W(")).append(as[0]).append(",").append(as[1]).append(")=").append(as1 == null || as1.length == 0? null: as1[0]).toString());
                return as1;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        else if(s.startsWith("J."))         //java函数
        {
            // For example, "J.Pkg.f" with arguments {a, b} becomes the call text Pkg.f(a,b).
            s = (new StringBuffer()).append(s.substring(2)).append("(").toString();
            if (as != null)
            for(int i = 0; i < as.length; i++)
            {
                if(i > 0)
                    s = (new StringBuffer()).append(s).append(',').toString();
                s = (new StringBuffer()).append(s).append(as[i]).toString();
            }

                s = (new StringBuffer()).append(s).append(')').toString();
            try{
                return (String[])Utilities.invokeJavaX(s, null);
            }
            catch(Exception exception1)
            {
                Message.printException(exception1, true);
            }
        }
        return null;
    }

    /**
     * Loads post code names into wcodeMap on first use; later calls reuse the map, and a load
     * failure is printed.
     */
    String getWName(String s){
        if(wcodeMap == null) {
            wcodeMap = new CodeNameSortedArray();
            try{
            String s1 = "select wcode,wname from wcode where wcode>' ' order by wcode";
            wcodeMap.loadFromJdbc(null, s1);
            }
            catch(Exception exception){
                   exception.printStackTrace(Message.out);
            }
        }
         return wcodeMap.getNameByCode(s);
    }
    /**
     * Approvers at level i with no review date or whose decision bits are 0.
     */
    public String[] findNonratifiedWCode(int i){
        return findWCode(i,1);
    }
    /**
     * Approvers at level i whose decision bits are 2, a disagreement.
     */
    public String[] findNonagrreedWCode(int i){
        return findWCode(i,2);
    }
    /**
     * Two passes over the cached rows of level i: the first counts matches to size the array, the
     * second fills it with approver codes. The low two bits of p_res hold the decision; for
     * example, 33 (0x21) & 3 = 1, approved with the level-passed bit set. Returns null rather than
     * an empty array when nothing matches.
     */
    private String[] findWCode(int i,int j) {
        Object aobj[][] = loadRatifyTaskAsArray();
        if(aobj == null)
            return null;
        int l = 0;
        for(int k = 0; k < aobj.length; k++)
            if(((Number)aobj[k][0]).intValue() == i) {
			int status = aobj[k][4] != null ? (Integer.valueOf(String.valueOf(aobj[k][4])).intValue()) & 3 : 0;

				if (j == 1 && (aobj[k][3] == null || status == 0) || //无开始审批或未审批
               		    j == 2 && status == 2)		                         //不同意审批
            	    l++;
		}
        if(l == 0)
            return null;
        String as[] = new String[l];
        l = 0;
        for(int j1 = 0; j1 < aobj.length; j1++)
        if(((Number)aobj[j1][0]).intValue() == i)
		{
           int status = aobj[j1][4] != null ? (Integer.valueOf(String.valueOf(aobj[j1][4])).intValue()) & 3 : 0;

           if (j == 1 && (aobj[j1][3] == null || status == 0) || //无开始审批或未审批
               	j == 2 && status == 2)                //不同意
                as[l++] = (String)aobj[j1][1];
		}

        return as;
    }

    /**
     * Loads department/person names on first use; later calls reuse the map.
     */
    String getBName(String s)
    {                                                       //bcode name
        if(bcodeMap == null)
        {
            bcodeMap = new CodeNameSortedArray();
            try{
                 String sql = "select bcode,bname from bcode where bcode>' ' order by bcode";
                 bcodeMap.loadFromJdbc(null, sql);
            }catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return bcodeMap.getNameByCode(s);
    }
    /*
 * 查询审批级次状态: -1 无任务, 0 未审批, 否则为审批结果低两位
*/
    public int findRatifyTask(String s, int i){
        // The row is found by its "level-approver" key. A row without a review date reads as 0
        // even if p_res is set; otherwise p_res is masked, so a stored 33 gives 1.
        loadRatifyTask();
        Object aobj[] = (Object[])ratifyTask.get((new StringBuffer()).append(i).append("-").append(s).toString());//level-p_rbcode
        return aobj != null ? (aobj[3] == null ? 0 : (aobj[4] != null ?((Integer.valueOf(String.valueOf(aobj[4])).intValue()) & 3):0)) : -1;
    }

    /**
     * Next serial within a task and level: one above the current maximum xh, 1 when there is none,
     * 0 on error.
     */
    public int CreateXH(int tid, int rlevel) {
        try {
            String sql = new StringBuffer().append("select max(xh) from ratifyapply where tid=").append(String.valueOf(tid)).append(" and rlevel=").append(String.valueOf(rlevel)).toString();
            Object obj = JDBC.loadCacheableValue1(sql);
            int xh = 0;
            if (obj == null)
                xh = 1;
            else
                xh = Integer.parseInt(String.valueOf(obj)) + 1;
            return xh;
        }  catch (Exception ex) {
              ex.printStackTrace();
          }
        return  0;
    }

    /**
     * Writes one ratifyapply row for approver s at level i through the shared update record and
     * mirrors it in ratifyTask. Mode l 0 inserts a fresh unreviewed request. Any other mode first
     * loads the existing row, returning 0 when there is none, and keeps its decision. k is stored
     * as nrtype when not negative. Returns 1 per row written.
     */
    private int addRatifyTask(String s,int i,int j, int k,String s1,String s2,int l, int i1, String s3, String s4, long money) throws SQLException{

        loadRatifyTask();
        // The update record is opened on first use and reused until close.
        if (rtaskUpdateRecord ==  null) {
            rtaskUpdateRecord = new JdbcUpdateRecord("ratifyapply");
        }
        Hashtable hashtable2 = new Hashtable ();
        java.util.Date date = Utilities.currentServerDate();
        hashtable2.put("tid",   Integer.valueOf(String.valueOf(tid)));
        // For updates, the cached row supplies the serial unless j is positive; for example, j -1
        // with a cached xh of 3 keeps 3. New requests always get a fresh serial from CreateXH.
        Object aobjx[] = l != 0 ? (Object[])ratifyTask.get((new StringBuffer()).append(i).append("-").append(s).toString()) : null;
        int xh = l != 0 && j > 0 ? j : aobjx != null && aobjx[7] instanceof Number ? ((Number)aobjx[7]).intValue() : CreateXH(tid,i);
        hashtable2.put("xh",    Integer.valueOf(String.valueOf(xh)));
        hashtable2.put("rcode", rcode);                        //审批编号
        hashtable2.put("rname", rname);
        hashtable2.put("s_rbcode", bcode);                     //属主
        hashtable2.put("s_wname", getBName(bcode));            //属主姓名
        hashtable2.put("p_rbcode",s);                          //审批人
        hashtable2.put("p_wname",getBName(s));
        if(p_rbcode2!=null)hashtable2.put("p_rbcode2",p_rbcode2);
        hashtable2.put("s_date", date);                        //审批开始时间
        hashtable2.put("s_text", defaultApplExpl);             //审批内容
        hashtable2.put("rlevel", new Short((short)i));         //审批级次
        hashtable2.put("hostid",hostid);                       //审批对象
        // The payment text of the tagged payment record, when there is one, is copied into
        // bulletin.
        String payment = JDBC.sqlSelectString(new StringBuffer().append("select payment from t_gatheringpay where tag=").append(hostid).toString());
        if (payment!=null)hashtable2.put("bulletin",payment);
        hashtable2.put("hosttype",hosttype);                   //单据类型
        hashtable2.put("hostcode",tcode);                      //审批对象
        hashtable2.put("method",queryMethod);
        hashtable2.put("money",BigDecimal.valueOf(money));
        if (htype !=null)hashtable2.put("htype",htype);
        if (k >= 0)
            hashtable2.put("nrtype", new Short((short)k));
        if (l != 0) {
            // When updating, a non-positive loadRecord result stops here with 0, before anything
            // is written.
            int ij = rtaskUpdateRecord.loadRecord(hashtable2, false);  //查找
            if (ij <= 0) return 0;
        }
        // Only new requests reset p_res and pass to 0; updates leave the stored decision
        // unchanged.
        if (l == 0) {                                         //新送审的任务未审; 已有的任务保留其审批结果
        hashtable2.put("p_res",String.valueOf(0));            //审批状态
        hashtable2.put("pass",String.valueOf(0));
        }
        // New requests use the title edited in the request dialog when there is one, updates keep
        // taskTitle, and a null title becomes a generic caption.
        String s7 = l == 0 && taskNewTitle != null ? taskNewTitle : taskTitle;
        hashtable2.put("tasktitle",s7 != null? s7 : "审批任务");
        Hashtable hashtable3 = new Hashtable();
        hashtable3.put("tag",  Integer.valueOf(String.valueOf(tid)));
        hashtable3.put("title",rname);
        hashtable3.put("btype",new Short((short)1));
        hashtable3.put("s_tatus",Integer.valueOf("1"));
        hashtable3.put("p_date",date);
        hashtable3.put("vtext",defaultApplExpl);
        hashtable3.put("g_bcode",s);
        try {
            rtaskUpdateRecord.updateRecord(hashtable2);
        }
        catch(SQLException sqlexception){
            // On a failed write the values are listed for diagnosis and the exception is rethrown,
            // so the cache below is not touched.
            Utilities.listProperties(hashtable2);
            throw sqlexception;
        }
        // A missing cache entry gets a new 11-slot row holding only level, approver and start
        // date. Mode 1 stamps a review date and mode 2 clears it. p_res stays null there, so
        // findRatifyTask reads the row as 0 until it is reloaded.
        if(ratifyTask != null)
        {
            String s9 = (new StringBuffer()).append(i).append("-").append(s).toString(); //level-p_rbcode
            Object aobj[] = (Object[])ratifyTask.get(s9);
            if(aobj == null)
            {
                aobj = new Object[11];
                aobj[0] = new Short((short)i);
                aobj[1] = s;
                aobj[2] = date;
            }
            if(l == 1)
                aobj[3] = date;
            else if(l == 2)
                aobj[3] = null;
            ratifyTask.put(s9, aobj);
        }
        // ratifyRequest's finally compares this counter to decide whether to notify the server.
        countRTaskUpdateRecord++;

        if(s4 != null && s4.trim().length() > 0)
            countRTaskUpdateRecordNeedSend++;
        return 1;
    }
    /**
     * Builds a helper for an existing task from findRatifyCode's single row [tid, rcode]; it also
     * sets the static hostid.
     */
    public ErpRatify(Object aobj[][], String s){
        rcode = String.valueOf(aobj[0][1]);                          //rcode
        tid = Integer.valueOf(String.valueOf(aobj[0][0])).intValue(); //tid
        hostid =  s;
    }

       public static Object[][] findRatifyCode(String s) {          //查找审批编码
         // Finds the host's newest task id, then that task's rows. Only exactly one row is
         // returned as [tid, rcode]; more rows count as approval already under way, and no task at
         // all shows an error. Both of those return null, and SQL errors are rethrown unchecked.
         String sql = new StringBuffer().append("select max(tid) from ratifyapply where hostid='").append(s).append("'").toString();
        try {
                Object obj = JDBC.loadCacheableValue1(sql);
                if (obj ==null){
                   Message.showErrorDialog("注意","审批任务表中不存在相关任务:");
                   return null;
               }
                sql = new StringBuffer().append("select tid ,rcode from ratifyapply where hostid='").append(s).append("' and tid = ").append(obj).toString();
                Object[][] aobj = JDBC.loadCacheableValues(sql);
                if (aobj == null ||aobj.length!= 1){
                   Message.showErrorDialog("注意","审批任务已经开始审批,不能撤销");
                   return null;
                }
                 return aobj;
          }
          catch(SQLException sqlexception) {
                         throw new RuntimeException(sqlexception.getMessage());
           }
    }


      /**
       * Withdraws the request for host s when findRatifyCode allows it. Returns the number of
       * cached rows dropped, -1 when a row at that level has a review date, or 0 when nothing
       * applies. Because only single-row tasks get this far, the level removed is that row's
       * level.
       */
      public static int removeRatifyRequestSubmit(String s){
           ErpRatify dratify = null;
           int i = 0;
           try
           {
               Object aobj[][] = findRatifyCode(s);
               if(aobj == null)
               return i;
               dratify = new ErpRatify (aobj,s);
               aobj = dratify.loadRatifyTaskAsArray ();
               if(aobj != null && aobj.length > 0)
               i = dratify.removeRatifyTask(((Number)aobj[0][0]).intValue());
               return i;
           }
           catch(SQLException sqlexception)        {

                 sqlexception.printStackTrace();
           }
           finally {
               if (dratify != null)
                   dratify.close();
           }
           return i ;
     }

  /**
   * Loads, once, the delegation rules valid today for this rname or the "*" wildcard. Rows are
   * [post code, delegate, department prefix], sorted by post then delegate so listAuthRatifyWCodes
   * can search by post. Without a bcode column every rule gets "*". A failure caches an empty
   * array.
   */
  Object[][] loadRatifyAuthTable() {
        if(ratifyAuthTable == null)
        {
            try
            {
                String s11 = JDBC.sqlDateConstant(Utilities.yearRightNow, Utilities.monthRightNow, Utilities.dayRightNow);
                boolean hasBcodeColumn = JDBC.hasTableColumn("ratifyauth", "bcode");
                String s4 = new StringBuffer().append("select rwcode,wcodeto,").append(hasBcodeColumn ? "ratifyauth.bcode" : "'*'").append(" from ratifyauth ").append(" where (rname='*' or rname='").append(rname).append("')").append(" and startdate<=").append(s11).append(" and (enddate is null or enddate>=").append(s11).append(")").append(" order by 1,2").toString();
                Message.debugPrintln((new StringBuffer()).append("审批授权表:").append(s4).toString());
                ratifyAuthTable = JDBC.sqlSelect3(s4);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            if(ratifyAuthTable == null)
                ratifyAuthTable = new Object[0][];
        }
        return ratifyAuthTable;
    }

    /**
     * Finds all delegation rules for post s and joins the matching delegates as "code:name"
     * separated by commas, for example "X1:name1,X2". A rule matches when the owner bcode or the
     * rule's department is null, or when bcode is like the department followed by "*". Returns
     * null when no rule applies.
     */
    private String listAuthRatifyWCodes(String s){
        if(s == null)
            return null;
        loadRatifyAuthTable();
        if(ratifyAuthTable == null)
            return null;
        int idx = Utilities.binarySearch(ratifyAuthTable, s);
        if(idx < 0)
            return null;
        // binarySearch may land anywhere within a run of equal keys, so the index walks back to
        // the start of the run.
        for(; idx > 0 && s.equals(ratifyAuthTable[idx - 1][0]); idx--);
        String s1 = null;
        for(; idx < ratifyAuthTable.length && s.equals(ratifyAuthTable[idx][0]); idx++){
            String s2 = (String)ratifyAuthTable[idx][2];
            if (bcode == null || s2 == null || Utilities.like(bcode, (new StringBuffer()).append(s2).append("*").toString())) {
                String s3 = (String)ratifyAuthTable[idx][1];
                if(s3 != null){
                    String s4 = getBName(s3);
                    String s5 = s4 == null ? s3 : (new StringBuffer()).append(s3).append(":").append(s4).toString();
                    if(s1 == null)
                        s1 = s5;
                    else
                        s1 = (new StringBuffer()).append(s1).append(",").append(s5).toString();
                }
            }
        }
        return s1;
    }

    /**
     * Snapshot of the cached rows in Hashtable enumeration order, which follows no particular
     * order; it is empty, never null, when there are no rows.
     */
    private Object[][] loadRatifyTaskAsArray()
    {
        loadRatifyTask();
        int i = ratifyTask.size();
        Object aobj[][] = new Object[i][];
        int j = 0;
        for(Enumeration enumeration = ratifyTask.elements(); enumeration.hasMoreElements();)
			aobj[j++] = (Object[])enumeration.nextElement();
        return aobj;
    }

    /**
     * Updates the existing row for approver s at level i in mode 1, stamping a review date in the
     * cache; returns 0 when the row is missing.
     */
    public int setRatifyTaskPassed(String s, int i) throws SQLException{
        return addRatifyTask(s, i, -1, -1, null, null, 1,  0x00, null, null,money);
    }

    /**
     * For each row at level i, works out p_res with the level-passed bit 0x20 set or cleared; for
     * example, 1 becomes 33 when setting. Only rows whose value would change go to addRatifyTask,
     * in mode 3 or 4. Returns the number written; a level of -1 matches nothing.
     */
    public int setRatifyTaskPassed(int i, boolean flag) throws SQLException{
        byte levelFlag = 0x20;
        Object aobj[][] = loadRatifyTaskAsArray();
        if(aobj == null)
            return 0;
        int j = 0;
        for(int k = 0; k < aobj.length; k++)
            if(((Number)aobj[k][0]).intValue() == i) {
                int l = aobj[k][4] != null ? ((Integer.valueOf(String.valueOf(aobj[k][4])).intValue())) : 0;
                int i1;
                if(flag)  i1 = l | levelFlag;
                else       i1 = l & ~levelFlag;
                    if(l != i1)
                       j += addRatifyTask((String)aobj[k][1], i, -1, -1, null, null, flag ? 3 : 4,  levelFlag, null, null, money);
           }
        return j;
    }
    //审批请求
    int ratifyRequest(Hashtable hashtable2) throws SQLException
    {
        // Walks the rule rows level by level. For a level with no task rows it creates requests,
        // from prepared entries or a dialog, then marks the previous level passed. It returns the
        // level number when nobody there agreed, someone rejected or a group's mode is unmet. It
        // returns 0 when all levels pass or no rules exist, -1 without an rcode, and -2 on cancel.
        int i = countRTaskUpdateRecord;
        int j = countRTaskUpdateRecordNeedSend;

        // The counters are read before the try so the finally can tell whether this call wrote any
        // rows.
        try
        {	
            newRequestSend = false;
            if(rcode == null)
            {
                byte errorCode = -1;
                return errorCode;
            }
            loadRatifyTask();
            Object aobj[][] = loadRatifyLink();     //定义的所有审批级次

            if(aobj == null)
            {
                return 0;
            }
            // l holds the previous level number, starting at -1 so the first level marks nothing
            // as passed.
            int l = -1;
            // p_rbcode2 is cleared so a delegate left over from an earlier run is not copied into
            // new rows.
            p_rbcode2 ="";
            int j1 = 0;
            int k1;
            while(true)   //审批级次,人员,模式,部门,起始额,终止额,类别
            {
                if(j1 >= aobj.length)
                    return 0;
                // k1 is the level of the current group; the inner loop below consumes every rule
                // row with that level.
                k1 = ((Number)aobj[j1][0]).intValue();
                if(j1 > 0 && ((Number)aobj[j1 - 1][0]).intValue() != k1)
                    l = ((Number)aobj[j1 - 1][0]).intValue() ;

                int i2 = 0;
                // i2 numbers the rule rows that carry a mode; flag marks a level containing mode
                // 3, which allows the multi-select list.
                int i3 = aobj[j1][2] != null ? ((Number)aobj[j1][2]).intValue() : 0;
                boolean flag = false;
                // vector holds six entries per post: code, name, ordinal, mode, the value from
                // column 6, and sendto. Every loop over it steps by 6.
                Vector vector = new Vector();
                for(; j1 < aobj.length && k1 == ((Number)aobj[j1][0]).intValue(); j1++)
                {
                    if(aobj[j1][2] != null)
                    {
                        i3 = ((Number)aobj[j1][2]).intValue();
                        i2++;
                        if(i3 == 3)
                            flag = true;
                    }
                    String rwcode   = (String)aobj[j1][1];
                    String bcode    = (String)aobj[j1][6];
                    String sendto   = (String)aobj[j1][7];
                    if(rwcode != null)
                    {
                        vector.addElement(rwcode);
                        vector.addElement(getBName(rwcode));
                        vector.addElement(new Short((short)i2));     //第几个审批岗位
                        vector.addElement(new Short((short)i3));     //审批模式
                        vector.addElement(bcode);
                        vector.addElement(sendto);
                    }
                }

                int j2 = 0;
                int k2 = 0;
                int l2 = 0;
                int i3x= 0;
                // ai groups posts by (mode << 8) + ordinal: mode 1, ordinal 2 gives 258. Each
                // entry holds [key, posts with a task, posts agreed, posts with result 3]. 64
                // entries cap the number of distinct groups per level.
                int ai[][] = new int[64][4];
                int k3 = 0;
                for(int i4 = 0; i4 < vector.size(); i4 += 6) {
                    String rwcode = (String)vector.elementAt(i4);
                    int i6 = ((Short)vector.elementAt(i4 + 3)).intValue();
                    int j6 = ((Short)vector.elementAt(i4 + 2)).intValue();
                    // -1 means no task row exists yet for this post at this level, so the post is
                    // not counted.
                    int j5 = findRatifyTask(rwcode, k1);
                    if(j5 >= 0) {
                        int k5;
                        for(k5 = 0; k5 < k3 && ai[k5][0] != (i6 << 8) + j6; k5++);
                        if(k5 == k3)
                            ai[k3++][0] = (i6 << 8) + j6;
                        ai[k5][1]++;
                        j2++;
                        // Results 1 and 3 both count as agreement (k2); result 2 counts as a
                        // rejection (i3x).
                        if(j5 ==1 || j5 == 3) {
                            k2++;
                            ai[k5][2]++;
                        }

                        if( j5 == 3) {
                            l2++;
                            ai[k5][3]++;
                        }else  if (j5 == 2) {
                                   i3x++;
                        }
                    }
                }

                int k4 = vector.size() / 6;
                // A level without posts only shows an error; processing continues with no requests
                // for that level.
                if(k4 <= 0)
                    Message.showErrorDialog("审批",(new StringBuffer()).append("第").append(k1).append("审批步不能找到审批人").toString());
                String s9 = defaultApplExpl;

                // j2 is 0 when nobody at this level has a task row yet, so requests have to be
                // created now.
                if (j2 == 0) {
                    Object aobj1[][];
                    // Batch callers can pass ready-made rows per level in hashtable2 under
                    // "addRatifyTask_<level>". Each entry supplies approver, serial, nrtype and
                    // sendto by index, and no dialog is shown.
                    if(hashtable2 != null && (aobj1 = (Object[][])hashtable2.get((new StringBuffer("addRatifyTask_")).append(k1).toString())) != null) {
                            for(int j6 = 0; j6 < aobj1.length; j6++) {
                                Object aobj2[] = aobj1[j6];
                                addRatifyTask((String)aobj2[0], k1, ((Short)aobj2[2]).intValue(), ((Short)aobj2[3]).intValue(), s9, (String)aobj2[5], 0, 0, (String)aobj2[8], (String)aobj2[9], money);
                            }

                    }
                    else {

                        String s12            = taskTitle;
                        MutiSelectableList mutiselctablebl = null;
                        JTextArea jtextArea = new JTextArea(0, 0);    //任务说明
                        JTextArea jtextArea1 = new JTextArea(0, 0);    //请求审批说明
                        DialogPanel dialogpanel = new DialogPanel();   //选择审批对象界面
                        dialogpanel.setLayout(new GridBagLayout());
                        DialogPanel.initGBC();
                        DialogPanel.gbc.gridx = 0;
                        DialogPanel.gbc.gridy = 0;
                        Object obj11;
                        dialogpanel.add((Component)(obj11 = new JLabel(new StringBuffer().append(taskTitle).append("(送下列人员审批)").toString())), DialogPanel.gbc);//任务标题
                        ((JComponent)obj11).setForeground(Color.blue);
                        int j7 = 1;
                        // With a mode-3 post and more than one post, the user picks approvers from
                        // a list in which posts of mode 0 or 1 start selected; otherwise every
                        // post is shown as a label and all are used.
                        if(flag && k4 > 1) {
                            DefaultListModel defaultlistmodel;
                            mutiselctablebl = new MutiSelectableList(defaultlistmodel = new DefaultListModel());
                            mutiselctablebl.mutiSelectOnControlKeyDown = true;
                            mutiselctablebl.addListSelectionListener((ListSelectionListener)dialogpanel);
                            for(int l7 = 0; l7 < vector.size(); l7 += 6) {
                                int k7 = ((Short)vector.elementAt(l7 + 3)).intValue();   //审批模式
                                String s15 = (new StringBuffer()).append((String)vector.elementAt(l7)).append(":").append((String)vector.elementAt(l7 + 1)).toString();  //审批岗位
                                // The post's first delegate, if any, becomes p_rbcode2, and all
                                // its delegates are shown after the post.
                                String s17x = listAuthRatifyWCodes((String)vector.elementAt(l7));
                                if(s17x != null){
                                   Object aobj3[] = Utilities.splitString(s17x, ':');
                                   p_rbcode2 =(String)aobj3[0];
                                   s15 = (new StringBuffer()).append(s15).append("(可代审人:").append(s17x).append(")").toString();
                                }   //可代审人 p_rbcode2
                                // The mode caption comes from RatifyModeText, indexed by the
                                // post's mode.
                                defaultlistmodel.addElement((new StringBuffer()).append(s15).append(" [").append(RatifyModeText[k7]).append("]").toString());
                                if(k7 < 2)
                                   mutiselctablebl.addSelectionInterval(l7/6, l7/6);
                            }

                            dialogpanel.addDialogInputValidCheck(new SelectRWcodeDialogInputValidCheck(mutiselctablebl, vector, 6));
                            mutiselctablebl.setBorder(BorderFactory.createLoweredBevelBorder());
                            JPanel panel = DialogPanel.createPanel(null, new String[] {
                                "选择选审人员:"
                            }, null, new Component[] {
                                mutiselctablebl
                            }, 3, 3, 3, 3, 3, 3);
                            DialogPanel.initGBC();
                            DialogPanel.gbc.gridx = 0;
                            DialogPanel.gbc.gridy = j7++;
                            dialogpanel.add(panel, DialogPanel.gbc);
                        } else {
                            DialogPanel.gbc.fill = GridBagConstraints.BOTH;
                            DialogPanel.gbc.weightx = 1;
                            for(int j7x = 0; j7x < vector.size(); j7x += 6) {
                                DialogPanel.gbc.gridy = j7++;
                                String s13 = (new StringBuffer()).append((String)vector.elementAt(j7x)).append(":").append((String)vector.elementAt(j7x + 1)).toString(); //审批岗位
                                String s17 = listAuthRatifyWCodes((String)vector.elementAt(j7x));
                                if(s17 != null){
                                   Object aobj3[] = Utilities.splitString(s17, ':');
                                   p_rbcode2 =(String)aobj3[0];
                                   s13 = (new StringBuffer()).append(s13).append("(可代审人:").append(s17).append(")").toString();
                                }   //可代审人
                                dialogpanel.add(new JLabel(s13), DialogPanel.gbc);//岗位,人员
                            }

                        }
                        DialogPanel.gbc.gridy = j7++;
                        DialogPanel.gbc.anchor = GridBagConstraints.WEST;
                        DialogPanel.gbc.fill = GridBagConstraints.NONE;
                        obj11 = new JLabel("任务说明：");
                        ((JComponent)obj11).setForeground(Color.blue);
                        dialogpanel.add((Component)obj11, DialogPanel.gbc);
                        DialogPanel.gbc.gridy = j7++;
                        JScrollPane aobj4 = new JScrollPane(jtextArea);
                        DialogPanel.gbc.fill = GridBagConstraints.BOTH;
                        DialogPanel.gbc.weightx = 1;
                        DialogPanel.gbc.weighty = 1;
                        ((JComponent)aobj4).setBorder(BorderFactory.createLoweredBevelBorder());
                        dialogpanel.add(aobj4, DialogPanel.gbc);
                        jtextArea.setText(s12);
                        DialogPanel.gbc.gridy = j7++;
                        DialogPanel.gbc.anchor = GridBagConstraints.WEST;
                        DialogPanel.gbc.fill = GridBagConstraints.NONE;
                        obj11 = new JLabel("请求审批说明：");
                        ((JComponent)obj11).setForeground(Color.blue);
                        dialogpanel.add((Component)obj11, DialogPanel.gbc);
                        DialogPanel.gbc.fill = GridBagConstraints.BOTH;
                        DialogPanel.gbc.weightx = 1;
                        DialogPanel.gbc.weighty = 3;
                        DialogPanel.gbc.gridy = j7++;
                        aobj4 = new JScrollPane(jtextArea1);
                        ((JComponent)aobj4).setBorder(BorderFactory.createLoweredBevelBorder());
                        dialogpanel.add(aobj4, DialogPanel.gbc);
                        jtextArea1.setText(s9);

                        dialogpanel.setPreferredSize(new Dimension(500,300));
                        // In batch mode the dialog is skipped and every post is used; otherwise
                        // any dialog result other than 0 cancels with -2.
                        if(!forBatchRatify && dialogpanel.showDialog("请求审批") != 0){
                           byte cancelCode = -2;
                           return cancelCode;
                        }
                        // An empty explanation is stored as null; an empty title falls back to the
                        // original taskTitle.
                        s9 = jtextArea1.getText().trim(); //请求审批说明
                        if(s9.length() == 0)
                      	   s9 = null;
                        taskNewTitle = jtextArea.getText().trim(); //任务标题
                        if(taskNewTitle.length() == 0)
                           taskNewTitle = s12;
                        Vector vector1 = new Vector();
                        Vector vector2 = new Vector();
                        for(int j7xx = 0; j7xx < vector.size(); j7xx += 6)
                           if(mutiselctablebl == null || mutiselctablebl.isSelectedIndex(j7xx / 6) || forBatchRatify)
                           {
                               String s17d = listAuthRatifyWCodes((String)vector.elementAt(j7xx));
                               // p_rbcode2 is worked out again for each selected post, so every
                               // row gets that post's first delegate, or an empty string when
                               // there is none.
                               p_rbcode2 = s17d != null ? Utilities.splitString(s17d, ':')[0] : "";
                	 	       // Each request is written in mode 0, so its p_res and pass start at
                	 	       // 0.
                	 	       addRatifyTask((String)vector.elementAt(j7xx), k1, 0, ((Short)vector.elementAt(j7xx + 3)).intValue(), s9, null, 0, 0, (String)vector.elementAt(j7xx + 4), (String)vector.elementAt(j7xx + 5),money);
                           }

                    }
                    newRequestSend = true;
                }
                // Marks the previous level passed; this runs for every level reached, whether or
                // not requests were created.
                setRatifyTaskPassed(l, true);

            	// Stop at this level when nobody has agreed or someone rejected. Right after new
            	// requests k2 is 0, so the loop always stops on the level just requested.
            	if(k2 == 0 || i3x > 0)
            		break;
            	// A group also holds the loop here when nobody in it agreed, or when its mode is
            	// not 1 and not all members agreed. For example, mode 0 with 2 of 3 agreed returns
            	// this level, while mode 1 needs only one.
            	for(int i6 = 0; i6 < k3; i6++)
            		if(ai[i6][2] == 0 || ai[i6][0] >> 8 != 1 && ai[i6][2] < ai[i6][1])
				return k1;
            }
			// Reached after a break and returns the level where the walk stopped.
			return k1;
        }
         finally {
            // Utilities.invokeSimpleServerBB(101, 1) runs only when this call actually wrote rows.
            if(countRTaskUpdateRecord > i)
				Utilities.invokeSimpleServerBB(101, 1);
        }
    }
                                            //审批步骤状态
    public String[] findRatifyitemStatus() throws SQLException{
        // Reads the three status codes configured for rcode, which the overload below treats as
        // pending, execute and reject. Returns null when ratifyitem has no row for it.
        String s = new StringBuffer().append("select status1,status2,status3 from ratifyitem where  rcode='").append(rcode).append("'").toString();
        Object aobj[][] = JDBC.sqlSelect3(s);
        return aobj != null && aobj.length > 0 ? new String[] {(String) aobj[0][0], (String) aobj[0][1], (String) aobj[0][2]} : null;
    }

    public String[] findRatifyitemStatus(int i) throws SQLException{
        // Returns [code, name] for status column i. When configured, the name comes from dictinfo
        // 1 and the code is kept only if that name exists. With no row or an empty column, fixed
        // defaults 30, 70 or 15 are used with their captions.
        String as[] = findRatifyitemStatus();
        String  s = null,s1 = null;
        if(as != null && as[i] != null)
	{
            s1 = (String)JDBC.sqlSelect1(new StringBuffer().append("select cname from dictinfo where dictid=1 and code='").append(as[i]).append("'").toString());
            if(s1 != null)
                 s = as[i];
        }else{
            s = i == 0 ? "30" : i == 1 ? "70" : "15";
            s1 = i == 0 ? "待审" : i == 1 ? "执行" : "驳回";
        }
        return new String[] { s ,s1};
    }

    /**
     * Rebuilds a task helper from row values. If ratifyitem has an rtype script for rcod, it runs
     * it with department, TAG and host type as globals. On success the script's type becomes an
     * excluded post in the static filter, and its type-caption global becomes htype, "-1" when
     * absent. Every error is swallowed, and the fields are assigned at the end.
     */
    public ErpRatify(int taskID, String hostid, String hosttype,String rcod, String rnam,String tcod, String bcode,String taskTitle, String method, long money) {
	    ratifyFormulaBuffer = new Hashtable();
        try
        {
             String strtemp = JDBC.loadCacheableString(new StringBuffer().append("select rtype from ratifyitem where rcode='").append(rcod).append("'").toString());
             if (strtemp!=null) {
                  Tac erpl = new Tac();
                     getHtype(hostid,hosttype,erpl);
                     erpl.addDefaultGlobalVar("部门人员", bcode);
                     erpl.addDefaultGlobalVar("TAG", hostid);
                     erpl.yaccParse(strtemp);
                     if(erpl.execute())
		      	  {
    			    Object type = erpl.getGlobalValue("type");
			    	filter = new StringBuffer().append("and rwcode not in('").append(type).append("')").toString();
			    	htype = (String)erpl.getGlobalValue("类型");                //假如为空,则自动改为-1
                    if (htype == null)htype="-1";
            	  }
                // Tries shorter and shorter department prefixes, cut by the configured code-level
                // lengths, and keeps the first filter under which ratifylink has rows whose amount
                // range contains money.
                Object[] obj = JDBC.sqlSelect2("select codelen from codelevl where tblid=9 and levlid<>0 and codelen is not null");
                if (obj!=null) {
                      int len = bcode.length();
                      String bbcode = bcode;
                      // Prefixes are cut from the end: bcode "010203" with lengths [2,2,2] tries
                      // "0102", then "01", then "".
                      for (int i = obj.length;i > 0; i--) {
                          len -= Integer.parseInt(String.valueOf(obj[i-1]));
                          String  shtype =  htype!=null?new StringBuffer().append(" and htype='").append(htype).append("'").toString():" ";
                          bbcode = bbcode.substring(0,len);
                          String filterx =
                          new StringBuffer().append(filter).append(" and bcode like('").append(bbcode).append("')").
                          append(" and minvalue<= ").append(String.valueOf(money)).append(" and maxvalue >= ").append(String.valueOf(money)).toString();
                          Object[][] obj1 = JDBC.sqlSelect3((new StringBuffer()).append("select levl,rwcode,rmode,bcode,minvalue,maxvalue,htype from ratifylink where rcode='").append(rcod).append("' ").append(filterx).append(shtype).append(" order by levl,rwcode").toString());
                           if(obj1.length>0) {
                               filter = filterx;
                               break;
                           }
                      }
                }
             }
        } catch(Exception e) {
                       }
        // Static hostid, bcode and money are overwritten here, changing what every other ErpRatify
        // reads.
        tid = taskID;
        rcode = rcod;
        rname = rnam;
        tcode = tcod;
        ErpRatify.hostid   = hostid;
        this.hosttype = hosttype;
        ErpRatify.bcode = bcode;
        this.taskTitle = taskTitle;
        queryMethod   = method;
        ErpRatify.money = money;
    }


    /**
     * Minimal helper holding only the task id and rcode; the grid's row filter is built this way
     * with a null rcode.
     */
    public ErpRatify(int taskID, String rcod){
   		      ratifyFormulaBuffer = new Hashtable();
      		  tid  = taskID;
                  rcode = rcod;
    }


    /**
     * Resolves rcode first through findRatifyCode, which also sets the static filter and htype,
     * then stores the rest, truncating money to a long. If the rtype script reports its "condition
     * not met" type, that text becomes rcode.
     */
    public ErpRatify(int taskID, String hostid, String hosttype, String tcod, String rnam, String bcod, double money,String RTYPE){
          this(taskID,findRatifyCode(rnam,bcod,(long)money,hostid,hosttype));
          bcode = bcod; ErpRatify.money = (long)money;  rtype = RTYPE;rname = rnam;
          ErpRatify.hostid = hostid;
          this.hosttype = hosttype;
          tcode = tcod;
	 }



    /**
     * Counts the characters other than "*" and "?"; for example, "AB*?" gives 2.
     */
    private static int countNonWildcardChars(String s) {
        int i = 0;
        for(int j = 0; j < s.length(); j++) {
            char c = s.charAt(j);
            if(c != '*' && c != '?')
                i++;
        }
        return i;
    }

    /**
     * Takes the lowest rcode for rname, runs its rtype script as the full constructor does, and
     * narrows the static filter by department prefix and amount. It returns the rcode whether or
     * not a narrower filter matched. A null query result gives null, the "condition not met" type
     * returns that text, and SQL errors become RuntimeException.
     */
    public static String findRatifyCode(String rname, String bcode, long money,String hostid,String hosttype) {

        String sql = new StringBuffer().append("select rcode,rtype from ratifyitem where rname='").append(rname).append("'").toString();
          sql = new StringBuffer().append(sql).append(" order by rcode").toString();
          Object     ratifyitem[][];
             try {
                      ratifyitem = JDBC.sqlSelect3(sql);
                   if(ratifyitem == null)
                       return null;
                    }catch(SQLException sqlexception)        {
                            sqlexception.printStackTrace(Message.out);
                            throw new RuntimeException((new StringBuffer()).append("Execute SQL:").append(sql).toString());
                     }
                 int i = 0;
                 String rcode = null;
                  if(ratifyitem[0][0] != null)
                   	rcode = (String)ratifyitem[0][0];
                   if (rcode==null) {
                      try{

                         return JDBC.loadCacheableString(new StringBuffer().append("select rcode from ratifyitem where rname='").append(rname).append("'").toString());
                      }
                      catch(Exception exception)  {}
                   } else
                    try {
                       // filter is cleared first so the previous task's narrowing does not carry
                       // over.
                       filter = "";
                       String strtteemp = JDBC.loadCacheableString(new StringBuffer().append("select rtype from ratifyitem where rcode='").append(rcode).append("'").toString());
                       if (strtteemp!=null) {
                            Tac erpl = new Tac();
                            erpl.addDefaultGlobalVar("部门人员", bcode);
                            erpl.addDefaultGlobalVar("TAG", hostid);
                            getHtype(hostid,hosttype,erpl);
                            erpl.yaccParse(strtteemp);
                            if(erpl.execute()) {
                                Object type = erpl.getGlobalValue("type");
                                if (type != null && type.equals("条件不满足"))return String.valueOf(type);
			    	        filter = new StringBuffer().append("and rwcode not in('").append(type).append("')").toString();
			    	        htype = (String)erpl.getGlobalValue("类型");                //假如为空,则自动改为-1
                            if (htype == null)htype="-1";
            	        }
                       }
                       Object[] obj = JDBC.sqlSelect2("select codelen from codelevl where tblid=9 and levlid<>0 and codelen is not null");
                       if (obj!=null) {
                            int len = bcode.length();
                            String bbcode = bcode;
                            for (int j = obj.length;j > 0; j--) {
                                len -= Integer.parseInt(String.valueOf(obj[j-1]));
                                String  shtype =  htype!=null?new StringBuffer().append(" and htype='").append(htype).append("'").toString():" ";
                                bbcode = bbcode.substring(0,len);
                                String filterx =
                                new StringBuffer().append(filter).append(" and bcode like('").append(bbcode).append("')").
                                append(" and minvalue<= ").append(String.valueOf(money)).append(" and maxvalue >= ").append(String.valueOf(money)).toString();
                                Object[][] obj1 = JDBC.sqlSelect3((new StringBuffer()).append("select levl,rwcode,rmode,bcode,minvalue,maxvalue,htype from ratifylink where rcode='").append(rcode).append("' ").append(filterx).append(shtype).append(" order by levl,rwcode").toString());
                                if(obj1.length>0) {
                                    filter = filterx;
                                    return rcode;
                                }
                            }
                       }
                    }catch (Exception e){ e.printStackTrace();}
                  return rcode;
     }

    /**
     * Smallest level above i among the cached rows, or -1; for example, levels {1,3,5} with i 1
     * give 3.
     */
    public int findNextRatifyTaskLevl(int i) {
        loadRatifyTask();
        if(ratifyTask == null)
            return -1;
        int j = -1;
        for(Enumeration enumeration = ratifyTask.elements(); enumeration.hasMoreElements();)
        {
            Object aobj[] = (Object[])enumeration.nextElement();
            int k = ((Number)aobj[0]).intValue();
            if(k > i && (j == -1 || k < j))
                j = k;
        }

        return j;
    }
    /**
     * Passes every cached row to addRatifyTask in mode 3 with its own serial and the flag 0x80
     * (RATIFYDISALLOWED); returns the number of rows written.
     */
    public int setRatifyTaskDisallowed() throws SQLException{    //退回
            Object aobj[][] = loadRatifyTaskAsArray();
            if(aobj == null)
                return 0;
            int j = 0;
            for(int i = 0; i < aobj.length; i++)
                j += addRatifyTask((String)aobj[i][1], ((Number)aobj[i][0]).intValue(), ((Number)aobj[i][7]).intValue(), -1, null, null, 3, 0x80, null, null, money);
            return j;
    }
                                                                   //步骤状态
    public String findStepRatifyStatus(int i) throws SQLException {
            // Only level 0 gives a status, the pending code; for any other level the link rows are
            // loaded and null is returned.
            if(i == 0) {
                String as[] = findRatifyitemStatus();
                return as != null ? as[0] : null;
            }
            loadRatifyLink();
            return null;
    }

    /**
     * Rows at level i as [approver, start date, review date, p_res], counted first to size the
     * array; null when there are none.
     */
    public Object[][] findRatifyTask(int i){                   //根据级次查找审批人

            loadRatifyTask();
            if(ratifyTask == null)
                return null;
            int j = 0;
            Enumeration enumeration = ratifyTask.elements();
            for(; enumeration.hasMoreElements();) {
                Object aobj[] = (Object[])enumeration.nextElement();
                if(((Number)aobj[0]).intValue() == i)
                    j++;
            }
            if(j == 0)
                return null;
            Object aobj1[][] = new Object[j][4];
            int k = 0;
            Enumeration enumeration1 = ratifyTask.elements();
            for(; enumeration1.hasMoreElements();)
            {
                Object aobj2[] = (Object[])enumeration1.nextElement();
                if(((Number)aobj2[0]).intValue() == i)
                {
                    aobj1[k][0] = aobj2[1];
                    aobj1[k][1] = aobj2[2];
                    aobj1[k][2] = aobj2[3];
                    aobj1[k][3] = aobj2[4];
                    k++;
                }
            }
            return aobj1;
    }

    /**
     * Refuses with -1 when rcode is null or any level-i row has a review date, and returns 0 when
     * level i has no rows. Otherwise it deletes every ratifyapply row of this rcode and tid,
     * across all levels, then drops the level-i rows from the cache and returns their count.
     */
    public int removeRatifyTask(int i) throws SQLException{//取消审批请求
            if(rcode == null)
                return -1;
            Object aobj[][] = loadRatifyTaskAsArray();
            int j = 0;
            for(int k = 0; k < aobj.length; k++)
            {
                if(((Number)aobj[k][0]).intValue() != i)
                    continue;
                if(aobj[k][3] != null)                  //审批日期不为空
                    return -1;
                j++;
            }
            if(j == 0)
                return 0;
            String s = new StringBuffer().append("delete from ratifyapply where rcode='").append(rcode).append("' and tid = ").append(String.valueOf(tid)).toString();
            JDBC.executeSqlUpdate(s);
            j = 0;
            for(int l = 0; l < aobj.length; l++)
                if(((Number)aobj[l][0]).intValue() == i)
                {
                    ratifyTask.remove((new StringBuffer()).append(aobj[l][0]).append("-").append(aobj[l][1]).toString());
                    j++;
                }
        return j;
   }

    /**
     * Passes every cached row to addRatifyTask in mode 3 or 4 with 0x40 plus 0x20 when passing, or
     * 0x80 when not. After a successful pass, bulletin rows whose kword matches "%-%-" followed by
     * the task id are deleted; errors there are printed only in debug mode.
     */
    public int setRatifyTaskPassed(boolean flag) throws SQLException
    {
            Object aobj[][] = loadRatifyTaskAsArray();
            if(aobj == null)
                return 0;
            int i = 0;
            for(int j = 0; j < aobj.length; j++)
                i += addRatifyTask((String)aobj[j][1], ((Number)aobj[j][0]).intValue(), -1, -1,  null, null, flag ? 3 : 4,  0x40 | (flag ? 0x20 : 0x80), null, null,money);
            if(i > 0 && flag)
                try
                {
                    String s = new StringBuffer().append("delete from bulletin where kword like '%-%-").append(tid).append("'").toString();
                    JDBC.executeSqlUpdate(s);
                }
                catch(Exception exception)
                {
                    if(MainApp.isDebug)
                        exception.printStackTrace();
                }
        return i;
    }


    /**
     * Releases the update record and clears the field, so a later addRatifyTask opens a new one
     * and calling close again does nothing.
     */
    public void close(){
            if(rtaskUpdateRecord != null)
				try{
                     rtaskUpdateRecord.close();
                }catch(Throwable _ex) { }
                rtaskUpdateRecord = null;
    }

    /**
     * SQL fragment added after the rcode condition in ratifylink queries. It is static, so the
     * latest constructor or findRatifyCode call decides it for every instance, and a null value
     * makes loadRatifyLink return null.
     */
    public static String filter = "";
    private String rname;
    /**
     * Null until loadRatifyTask runs; keyed "level-approver" with the eight selected columns as
     * each value.
     */
    private Hashtable ratifyTask; //任务列表
    /**
     * Bits combined with p_res's low two decision bits; the masks 0x40, 0x20 and 0x80 used
     * elsewhere are these values.
     */
    public static final int ALLRATIFYPASSED = 64;//全部通过
    public static final int LEVLRATIFYPASSED = 32; //通过
    public static final int RATIFYDISALLOWED = 128; //驳回
    /**
     * Read by filterRow and set by JTabbedPaneXX on every tab change; both start true, showing
     * unreviewed rows of the first tab's host types.
     */
    public static boolean filterRowB = true, filterRowTB = true;

    private JdbcUpdateRecord rtaskUpdateRecord;
    /**
     * Rows written by addRatifyTask during this instance's life; ratifyRequest compares it before
     * and after to decide on server notification.
     */
    private int countRTaskUpdateRecord;
    private int countRTaskUpdateRecordNeedSend;
    private int countPassedChangedForNeedSend;
    CodeNameSortedArray wcodeMap;                    //岗位表
    CodeNameSortedArray bcodeMap;                    //部门表
    String defaultApplExpl;
    String defaultSendTo;
    String defaultWarnType;
    String defaultWarnExpl;
    /**
     * Indexed by a post's mode taken from ratifylink's rmode column.
     */
    public final String RatifyModeText[] = {
       "会审", "单审", "选审", "选单审"
    }; //0, 1, 2, 3
    Object ratifyLink[][];
    Object ratifyAuthTable[][];
    /**
     * Set by ratifyRequest when it created requests at some level; doCheck checks it before
     * reporting the next level's status.
     */
    boolean newRequestSend;
    boolean disableInvokeSimpleServer_101_3;
    /**
     * When true, ratifyRequest skips the request dialog and sends requests to every post at the
     * level.
     */
    boolean forBatchRatify;
    Hashtable ratifyFormulaBuffer;
    public static GridBagLayout gridBagLayoutx = new GridBagLayout();

}
