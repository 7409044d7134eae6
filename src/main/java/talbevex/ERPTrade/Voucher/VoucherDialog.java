/*
 * Shows a modal dialog where the user ticks rows in grids built from a stored layout, picks a date
 * and creates a voucher from the ticked rows. showDialog stores the dwid in a static field before
 * construction, because jbInit uses it to load the layout and the mode list. Static fields link
 * the dialog to its nested selectTable grids: focusing a grid makes it the current table, and
 * clicking one sets the current mode. The create button gathers tags of ticked rows in the current
 * table and passes them, with the year and month, to ErpVoucherX.createVoucherWindow.
 */
package talbevex.ERPTrade.Voucher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import melrarix.awt.JTextFieldA;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.AidInputer;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainFrame;

import talbevex.ERPTrade.ErpDesgn;
import talbevex.ERPTrade.ErpVoucherX;

public class VoucherDialog
    extends JDialog {
  public JPanel panel1 = new JPanel();//主panel
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JTextFieldA createDate;
  /**
   * Dwid written by showDialog and read in jbInit, so it must be set before the constructor runs.
   */
  public static String desc;
  /**
   * The single check column added to every grid; getTag reads the tick state through it.
   */
  public static TableColumn gcloum;
  public static Table table;//当前选择的表
  public static String[] mode; //选择凭证的模式
  public static String selmode; //当前模式
  public static ErpDesgn desgn; //单据凭证map信息
  /**
   * Instance last opened by showDialog; the button handler hides this one.
   */
  public static VoucherDialog dlg;

  public VoucherDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public VoucherDialog() {
    this(null, "", false);
  }

  /**
   * Uses absolute bounds: the layout component sits on the left, and the date label, date field
   * and button are stacked on the right.
   */
  private void jbInit() throws Exception {
    try {
      this.setSize(new Dimension(577, 360));
      panel1.setLayout(null);
      AidInputer aidinputer1 = CalendarTable.createAidInputer();
      createDate = new JTextFieldA(null, 12, 1, aidinputer1);
      createDate.setBounds(new Rectangle(434, 42, 127, 20));
      jButton1.setBounds(new Rectangle(435, 103, 126, 29));
      jButton1.setText("创建");
      jButton1.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jButton1_actionPerformed(e);
        }
      });
      jLabel1.setToolTipText("");
      jLabel1.setText("创建日期");
      jLabel1.setBounds(new Rectangle(432, 21, 125, 19));
      this.getContentPane().add(panel1, null);
      panel1.add(jButton1, null);
      panel1.add(createDate, null);
      panel1.add(jLabel1, null);
      desgn = new ErpDesgn();
      String dwdesc = "", sel2 = "";
      // Both queries key on the same dwid, so it is quoted once.
      String dwidLiteral = quoteLiteral(desc);
      dwdesc = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='" +
                                    dwidLiteral + "'");
      sel2 = JDBC.sqlSelectString("select sel2 from datawin where dwid ='" +
                                  dwidLiteral + "'");
      // One mode per grid, or a single mode shared by all grids (see mouseClicked); for example
      // "a|b" gives {"a","b"}.
      mode = Utilities.splitString(sel2, '|');
      JComponent com = desgn.analyzeDesgn(dwdesc, new DataWindow());
      com.setBounds(new Rectangle(13, 14, 409, 314));
      panel1.add(com, null);
      // The same column object goes to position 0 of every grid; selAccesss maps the vid field to
      // its checkbox value.
      TableColumn cloum = new TableColumn("sel", "选择");
      gcloum = cloum;
      for (int j = 0; j < desgn.desgntable.length; j++) {
        cloum.setDataType(11);
        cloum.setTableCellDataAccess(new selAccesss());
        desgn.desgntable[j].addColumn(cloum, 0);
        desgn.desgntable[j].setRwFlags(60, true);
        // initial() runs after the column is added, so each grid starts with the check column in
        // place.
        desgn.desgntable[j].initial();
      }
    }
    catch (Exception ex) {
      ;
    }
  }

  /**
   * Doubles each single quote so the value fits inside a single-quoted SQL literal, e.g. O'K
   * becomes O''K; String.valueOf turns null into "null".
   */
  private static String quoteLiteral(String value) {
    return String.valueOf(value).replace("'", "''");
  }

  public static class selectTable
      extends GridTable {

    public selectTable() {
      setFindStyle(2);
      setFindKeys(new String[] {
          "bcode"});
    }

    /**
     * Row navigation deliberately triggers nothing.
     */
    protected void onRowNavigated(boolean navigated) {
    }

    /**
     * Finds this grid's index in desgn.desgntable and picks the mode at that index, or mode[0]
     * when there is only one; it then sets vid to 1, which ticks the current row.
     */
    public void mouseClicked(MouseEvent e) {
      try {

        for (int i = 0; mode != null && i < desgn.desgntable.length; i++) {
          if (desgn.desgntable[i] == this) {
            if (mode.length == 1) {
              selmode = mode[0];
            }
            else {
              // If mode has fewer entries than there are grids, this throws, the catch prints it
              // and vid is left unset.
              selmode = mode[i];
            }
          }
        }
        this.getDataSet().setInt("vid", 1);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    public void focusGained(FocusEvent event) {
      super.focusGained(event);
      // Makes this grid the one that create and getTag work on.
      table = this;

    }
  }

  /**
   * 获得当前标识
   * @param field String
   * @return String
   */
  public String getTag(String field) {
    // Row -1 means the dataset's current row. The result is null unless that row is ticked; for a
    // ticked row with ddtag 42 it returns "42".
    Object obj = table.getCellValue( -1, gcloum);
    boolean hasValue = obj != null && obj instanceof Boolean &&
        ( (Boolean) obj).booleanValue();
    String result = null;
    if (hasValue) {
      if (field.equals("tag")) {
        result = table.getDataSet().getString("tag");
      }
      else {
        result = String.valueOf(table.getDataSet().getInt("ddtag"));
      }
    }
    return result;
  }

  /**
   * 生成凭证
   * @return boolean
   */
  public boolean create() {
    try {
      String date = createDate.getText();
      if (date.equals("")) {
        Message.showErrorDialog("请选择日期");
        return false;
      }
      // Splits the date on '-' into year, month and day; only the first two go into the query, and
      // more than three parts throws.
      String[] dateParts = Utilities.splitString(date, '-');
      int[] dateNums = new int[3];
      for (int k = 0; k < dateParts.length; k++) {
        dateNums[k] = Integer.valueOf(dateParts[k]);
      }
      String tag = "";
      String temp = "";
      // getTag reads the current row, so the cursor starts at the first row and advances once per
      // loop pass.
      table.getDataSet().first();
      for (int j = 0; j < table.getRowCount(); j++) {
        if (!table.getDataSet().getTableName().equals("t_dincomandpay")) {
          temp = getTag("tag");
        }
        else {
          temp = getTag("dtag");
        }
        // Unticked rows return null and are skipped, so ticked tags 5 and 9 give "5,9".
        if (tag.equals("") && temp != null) {
          tag = temp;
        }
        else if (temp != null) {
          tag = tag + "," + temp;
        }
        table.getDataSet().next();
      }
      // t_dincomandpay filters on ddtag and other tables on tag, e.g. "tag in(5,9)".
      if (table.getDataSet().getTableName().equals("t_dincomandpay")) {
        tag = "ddtag in(" + tag + ")";
      }
      else {
        tag = "tag in(" + tag + ")";
      }
      String sql = "select * from hvoucher where year=" + dateNums[0] +
          " and month=" + dateNums[1];

      ErpVoucherX.createVoucherWindow(0, sql, dateNums, Utilities.toDate(date), -1, 1, selmode,
                                     tag);

      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * 显示凭证
   * @param dwid String 单据id
   */
  public static void showDialog(String dwid) {
     // Set before construction because jbInit reads desc.
     desc=dwid;
    dlg= new  VoucherDialog(MainFrame.getMainAppFrame(),"生成凭证",true);

     // Centres the dialog on the screen using its preset size.
     Dimension d = Toolkit.getDefaultToolkit().getScreenSize(); //取得屏幕分辦率
    dlg.setLocation( (d.width - dlg.getSize().width) / 2,
                    (d.height -  dlg.getSize().height) / 2); //位于屏幕中央

     dlg.setVisible(true);

  }

  JButton jButton1 = new JButton();
  JLabel jLabel1 = new JLabel();

  void jButton1_actionPerformed(ActionEvent e) {
    boolean created = create();
    // If create returns false, as with an empty date, the dialog stays open.
    if (created) {
      dlg.setVisible(false);
    }
  }

}
