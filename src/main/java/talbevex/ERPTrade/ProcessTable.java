/*
 * Builds a grid that shows, for each chosen contract, its buyer, seller, goods and running totals
 * of quantities, money, letters of credit, customs, tax refund, invoice and verification amounts.
 * The constructor lays out the grid columns and matching dataset fields, and addRecord fills one
 * row per contract by querying the contract table and several summary tables. Process(String)
 * shows one contract; Process() first opens the modal createDialog, which writes the filter into
 * shared static fields, then adds a row for each matching contract and shows the grid. In both
 * paths rows are added before initial() is called.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.TableDataSet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import melrarix.awt.JTextFieldA;
import melrarix.dx.ArrayCodeData;
import melrarix.table.CodeNameMap;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.AidInputer;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;
import melrarix.util.Utilities;

import quararo.MainFrame;

public class ProcessTable extends GridTable {

  /**
   * Dataset behind the grid; addRecord inserts and posts one row into it per call, so a table can
   * hold several contracts.
   */
  TableDataSet processDataSet;
  /**
   * Only used to reach its connection in addRecord; the helper queries get the default connection
   * directly.
   */
  Statement stmt;

  /**
   * Each display column is paired with a dataset column of the same name, which initial() later
   * uses to bind them. Any exception is printed and leaves a table holding only the columns built
   * so far.
   */
  public ProcessTable() {
    try {
      stmt = JDBC.getDefaultJdbcConnection().createStatement();
      processDataSet = new TableDataSet();
      setDataSet(processDataSet);
      TableColumn tablecolumn;
      Column column;

      // The first four columns hold codes; the rest hold numbers that addRecord writes with
      // setBigDecimal.
      tablecolumn = new TableColumn();
      tablecolumn.setCellId("hcode",
                            "\u5408\u540c/\u534f\u8bae\u53f7"); // "合同/协议号"
      tablecolumn.setDisplayWidth(80);
      addColumn(tablecolumn);
      column = new Column("hcode", null, 16);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("wtf", "\u4e70\u65b9"); // "买方"
      tablecolumn.setDisplayWidth(80);
      addColumn(tablecolumn);
      // Buyer codes are shown through a dictionary loaded from the ccode table. The seller column
      // loads its own copy from the same query.
      Object tempobj1 = new ArrayCodeData();
      ( (ArrayCodeData) tempobj1).loadDict(
          "select ccode,cname from ccode");
      tablecolumn.setCodeNameMap( (CodeNameMap) tempobj1);
      column = new Column("wtf", null, 16);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("wtfs", "\u5356\u65b9"); // "卖方"
      tablecolumn.setDisplayWidth(80);
      addColumn(tablecolumn);
      Object tempobj2 = new ArrayCodeData();
      ( (ArrayCodeData) tempobj2).loadDict(
          "select ccode,cname from ccode");
      tablecolumn.setCodeNameMap( (CodeNameMap) tempobj2);
      column = new Column("wtfs", null, 16);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("gcode", "\u54c1\u540d"); // "品名"
      tablecolumn.setDisplayWidth(80);
      addColumn(tablecolumn);
      // Goods codes use a dictionary of gcode to gname pairs.
      Object tempobj3 = new ArrayCodeData();
      ( (ArrayCodeData) tempobj3).loadDict(
          "select gcode,gname from gcode");
      tablecolumn.setCodeNameMap( (CodeNameMap) tempobj3);
      column = new Column("gcode", null, 16);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("xpmsl",
                            "(\u9500)\u6570\u91cf"); // "(销)数量"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      // Every numeric column uses this same type code, and addRecord fills each of them with
      // setBigDecimal.
      column = new Column("xpmsl", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("gpmsl",
                            "(\u8d2d)\u6570\u91cf"); // "(购)数量"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("gpmsl", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("ckqty",
                            "\u51fa\u5e93\u6570\u91cf"); // "出库数量"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("ckqty", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("rkqty",
                            "\u5165\u5e93\u6570\u91cf"); // "入库数量"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("rkqty", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("xrmbje",
                            "(\u9500)\u4eba\u6c11\u5e01\u91d1\u989d"); // "(销)人民币金额"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("xrmbje", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("grmbje",
                            "(\u8d2d)\u4eba\u6c11\u5e01\u91d1\u989d"); // "(购)人民币金额"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("grmbje", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("srmb",
                            "\u6536\u4eba\u6c11\u5e01"); // "收人民币"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("srmb", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("frmb",
                            "\u4ed8\u4eba\u6c11\u5e01"); // "付人民币"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("frmb", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("clcrmb",
                            "\u51fa\u53e3\u4fe1\u7528\u8bc1\u91d1\u989d"); // "出口信用证金额"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("clcrmb", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("jlcrmb",
                            "\u8fdb\u53e3\u4fe1\u7528\u8bc1\u91d1\u989d"); // "进口信用证金额"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("jlcrmb", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("ddrmb",
                            "\u5230\u5355\u91d1\u989d"); // "到单金额"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("ddrmb", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("bgrmb",
                            "\u62a5\u5173\u91d1\u989d"); // "报关金额"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("bgrmb", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("tsrmb",
                            "\u9000\u7a0e\u91d1\u989d"); // "退税金额"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("tsrmb", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("fprmb",
                            "\u53d1\u7968\u91d1\u989d"); // "发票金额"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("fprmb", null, 10);
      processDataSet.addColumn(column);

      tablecolumn = new TableColumn();
      tablecolumn.setCellId("hxrmb",
                            "\u6838\u9500\u91d1\u989d"); // "核销金额"
      tablecolumn.setDisplayWidth(80);
      tablecolumn.options |= 2;
      addColumn(tablecolumn);
      column = new Column("hxrmb", null, 10);
      processDataSet.addColumn(column);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the first column of the first row, or null when no row comes back. An aggregate such
   * as sum over no matching rows also gives SQL NULL, so callers treat null as "nothing to add".
   * Closing the statement also closes its result set.
   */
  private static Object selectValue(String sql, String param) throws Exception {
    PreparedStatement ps = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
    try {
      ps.setString(1, param);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getObject(1) : null;
    }
    finally {
      ps.close();
    }
  }

  /**
   * The argument is bound to tcode in the contract query, while the buyer and seller are copied
   * only when a returned row's hcode column equals that same value. Sales and purchase amounts and
   * quantities are summed across all returned rows, whereas stock, customs, tax, invoice and
   * verification figures are replaced on each pass.
   */
  public void addRecord(String hcode) {
    String sql =
        "select tcode,hcode,htype,purchaser,bargainor,article,qty,rgsum from t_contract where tcode = ?";

    // Each total starts at zero, so a contract with no matching rows still gets a row of zeros,
    // except ddrmb.
    BigDecimal xrmbje = new BigDecimal(0.00); // 销售金额
    BigDecimal grmbje = new BigDecimal(0.00); // 购买金额
    BigDecimal xqty = new BigDecimal(0.00); // 销售数量
    BigDecimal gqty = new BigDecimal(0.00); // 购买数量
    BigDecimal ckqty = new BigDecimal(0.00); // 出库数量
    BigDecimal rkqty = new BigDecimal(0.00); // 入库数量
    BigDecimal frmb = new BigDecimal(0.00); // 付人民币
    BigDecimal srmb = new BigDecimal(0.00); // 收人民币
    BigDecimal ddrmb = new BigDecimal(0.00); // 到单金额
    BigDecimal jlcrmb = new BigDecimal(0.00); // 进口开证
    BigDecimal clcrmb = new BigDecimal(0.00); // 出口开证
    BigDecimal bgrmb = new BigDecimal(0.00); // 报关金额
    BigDecimal tsrmb = new BigDecimal(0.00); // 退税金额
    BigDecimal fprmb = new BigDecimal(0.00); // 发票金额
    BigDecimal hxrmb = new BigDecimal(0.00); // 核销金额

    // Lets addRecord be called on a fresh table before initial().
    if (!processDataSet.isOpen()) {
      processDataSet.open();
    }
    try {
      // The row is inserted before the queries and posted only at the end, so an exception part
      // way skips post.
      processDataSet.insertRow(false);
      ResultSet resultset = null;
      PreparedStatement query = stmt.getConnection().prepareStatement(sql);
      try {
      query.setString(1, hcode);
      resultset = query.executeQuery();
      // Set before the loop, so the row keeps the code even when no contract matches.
      processDataSet.setString("hcode", hcode);
      // Values from later rows overwrite earlier ones for buyer, seller and goods.
      while (resultset.next()) {
        /***** 买 卖 *****/
        if (resultset.getString("purchaser") != null &&
            hcode.equals(resultset.getString("hcode"))) {
          processDataSet.setString("wtf", resultset.getString("purchaser"));
        }
        if (resultset.getString("bargainor") != null &&
            hcode.equals(resultset.getString("hcode"))) {
          processDataSet.setString("wtfs", resultset.getString("bargainor"));
        }
        /***** 品  名 *****/
        String htype = resultset.getString("htype");
        if (resultset.getString("article") != null) {
          processDataSet.setString("gcode", resultset.getString("article"));
        }

        /***** 金 额 *****/
        if (htype.charAt(0) == '0') { // 销售合同
          if (resultset.getBigDecimal("rgsum") != null) {
            xrmbje = xrmbje.add(resultset.getBigDecimal("rgsum"));
          }
          /***** 数 量 *****/
          if (resultset.getBigDecimal("qty") != null) {
            xqty = xqty.add(resultset.getBigDecimal("qty"));
          }

          /***** 收人民币 *****/
          sql = "select sum(payrmb) from t_dincomandpay where hcode = ? and ptype='1'";
          Object temp = selectValue(sql, resultset.getString("hcode"));
          /***** 付人民币 *****/
          sql = "select sum(payrmb) from t_dincomandpay where hcode = ? and ptype='2'";
          Object temp1 = selectValue(sql, resultset.getString("hcode"));
          if (temp != null) {
            srmb = srmb.add( (BigDecimal) temp);
          }
          if (temp1 != null) {
            frmb = frmb.add( (BigDecimal) temp1);
          }
          /************** 出口开证 *************/
          sql = "select sum(lcrmb) from t_locredit where hcode = ? and lctype='1'";
          temp = selectValue(sql, resultset.getString("hcode"));
          if (temp != null) {
            clcrmb = clcrmb.add( (BigDecimal) temp);
          }
        }
        else { // 购买合同
          if (resultset.getBigDecimal("rgsum") != null) {
            grmbje = grmbje.add(resultset.getBigDecimal("rgsum"));
          }
          /***** 数 量 *****/
          if (resultset.getBigDecimal("qty") != null) {
            gqty = gqty.add(resultset.getBigDecimal("qty"));
          }
          sql = "select sum(payrmb) from t_dincomandpay where hcode = ? and ptype='2'";
          Object temp = selectValue(sql, resultset.getString("hcode"));
          if (temp != null) {
            frmb = frmb.add( (BigDecimal) temp);
          }
          /************** 进口开证 *************/
          sql = "select sum(lcrmb) from t_locredit where hcode = ? and lctype='2'";
          temp = selectValue(sql, resultset.getString("hcode"));
          if (temp != null) {
            jlcrmb = jlcrmb.add( (BigDecimal) temp);
          }
        }
        /************** 出库量 *************/
        String sqlc =
            "select sum(qty) from t_salestock where tcode = ? and vtype in (1,2) and  s_tatus in(92)";
        // These lookups use the passed code rather than the row's hcode, so every loop pass gets
        // the same sum. Assigning rather than adding keeps repeated rows from counting it twice.
        Object tempc = selectValue(sqlc, hcode);
        if (tempc != null) {
          ckqty = (BigDecimal) tempc;
        }

        /************** 入库量 *************/
        String sqlr =
            "select sum(qty) from t_salestock where tcode = ? and vtype in (3,4) and  s_tatus in(92)";
        Object tempr = selectValue(sqlr, hcode);
        if (tempr != null) {
          rkqty = (BigDecimal) tempr;
        }

        /*************** 报关 ******************/
        String sql2 = "select sum(rgsum) from t_gociq where tcode = ?";
        Object temp1 = selectValue(sql2, hcode);
        if (temp1 != null) {
          bgrmb = (BigDecimal) temp1;
        }

        /*************** 退税 ******************/
        String sql21 = "select sum(tssum) from t_gociq where tcode = ?";
        Object temp11 = selectValue(sql21, hcode);
        if (temp11 != null) {
          tsrmb = (BigDecimal) temp11;
        }

        /*************** 发票 ******************/
        String sql3 = "select sum(rgsum) from t_invoice where tcode = ?";
        Object temp2 = selectValue(sql3, hcode);
        if (temp2 != null) {
          fprmb = (BigDecimal) temp2;
        }

        /*************** 核销 ******************/
        String sql4 = "select rhxsum from v_verifyinfo where hcode = ?";
        // Reads one plain value from the view by the row's hcode; if the view returns several
        // rows, only the first is used.
        Object temp3 = selectValue(sql4, resultset.getString("hcode"));
        if (temp3 != null) {
          hxrmb = (BigDecimal) temp3;
        }
      }
      }
      finally {
        query.close();
      }

      // Totals are written only after the loop, when every contract row has been read.
      processDataSet.setBigDecimal("xpmsl", xqty);
      processDataSet.setBigDecimal("gpmsl", gqty);
      processDataSet.setBigDecimal("xrmbje", xrmbje);
      processDataSet.setBigDecimal("grmbje", grmbje);
      processDataSet.setBigDecimal("rkqty", rkqty);
      processDataSet.setBigDecimal("ckqty", ckqty);
      processDataSet.setBigDecimal("srmb", srmb);
      processDataSet.setBigDecimal("frmb", frmb);

      /**************** 到单金额 ***************/
      String sql5 = "select sum(rgsum) from t_adsumvoucher where hcode like ?";
      // Prefix match: the code "C01" also matches "C01A" and "C01-2", so all of those amounts are
      // summed.
      Object temp5 = selectValue(sql5, hcode + "%");
      // Assigned directly, so ddrmb becomes null rather than zero when nothing matches.
      ddrmb = (BigDecimal) temp5;
      processDataSet.setBigDecimal("ddrmb", ddrmb);
      processDataSet.setBigDecimal("clcrmb", clcrmb);
      processDataSet.setBigDecimal("jlcrmb", jlcrmb);
      processDataSet.setBigDecimal("bgrmb", bgrmb);

      processDataSet.setBigDecimal("tsrmb", tsrmb);
      processDataSet.setBigDecimal("fprmb", fprmb);
      processDataSet.setBigDecimal("hxrmb", hxrmb);

      processDataSet.post();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows one contract in its own window; addRecord runs before initial() so the binding sees the
   * filled dataset.
   */
  public static void Process(String hcode) {
    DataWindow datawindow = new DataWindow();
    ProcessTable table = new ProcessTable(); // 表
    table.addRecord(hcode);
    table.initial(); // 列按名绑定到数据集字段

    datawindow.addDataSet(table.getDataSet());
    datawindow.createSqlInternalFrame(
        "\u5408\u540c\u8fdb\u7a0b", table); // 合同进程
  }

  /**
   * The start date is one year before today, built by lowering only the year field. The month is
   * shifted by one because Calendar months start at zero. Parts are not zero padded, so month 3
   * and day 5 give "-3-5".
   */
  public static String getSDATE() {
    Calendar c = Calendar.getInstance();
    int yyyy = c.get(Calendar.YEAR) - 1;
    int mm = c.get(Calendar.MONTH) + 1;
    int dd = c.get(Calendar.DATE);
    return new StringBuffer(String.valueOf( (String.valueOf(yyyy)))).append(
        "-").append(
        String.
        valueOf( (String.valueOf(mm)))).append("-").append(
        String.
        valueOf( (String.valueOf(dd)))).toString();
  }

  /**
   * Same format as getSDATE but for today.
   */
  public static String getEDATE() {
    Calendar c = Calendar.getInstance();
    int yyyy = c.get(Calendar.YEAR);
    int mm = c.get(Calendar.MONTH) + 1;
    int dd = c.get(Calendar.DATE);
    return new StringBuffer(String.valueOf( (String.valueOf(yyyy)))).append(
        "-").append(
        String.
        valueOf( (String.valueOf(mm)))).append("-").append(
        String.
        valueOf( (String.valueOf(dd)))).toString();

  }

  /**
   * Filter shared between createDialog and Process(): true filters on the buyer, false on the
   * seller.
   */
  public static boolean cb = true;
  /**
   * "%" is a LIKE wildcard meaning no customer filter; Process() resets it after each run.
   */
  public static String ccode = "%";
  /**
   * Contract code pattern for the LIKE query, also reset to "%" after each run.
   */
  public static String hcode = "%";
  /**
   * Set only when OK is pressed; they are the raw text of the date fields, not checked.
   */
  public static String sdate;
  public static String edate;
  /**
   * Tells Process() whether the dialog ended with OK rather than Cancel or closing.
   */
  private static boolean confirmed;

  /**
   * The dialog is modal, so show() at the end blocks until a button disposes it; only then can the
   * caller read confirmed and the filter fields.
   */
  public static void createDialog(JFrame owner) {
    // Reset first so an earlier OK does not count for this dialog.
    confirmed = false;
    final JDialog dlg = new JDialog(owner, "\u67e5\u8be2\u6761\u4ef6", true); //  "查询条件"  // 查询条件对话框(sql)
    // One date helper is shared by both date fields.
    AidInputer aidinputer1 = CalendarTable.createAidInputer();

    JLabel jLabel1 = new JLabel();
    final JTextFieldA SDATE = new JTextFieldA(null, 12, 1, aidinputer1);
    SDATE.setText(getSDATE());

    JLabel jLabel2 = new JLabel();
    final JTextFieldA EDATE = new JTextFieldA(null, 12, 1, aidinputer1);
    EDATE.setText(getEDATE());

    JLabel jLabel3 = new JLabel();
    CodeDialog hcodedlg = new CodeDialog(null, "\u9009\u62e9", true);
    // 选择
    System.out.println("select tag,hcode from t_contract where s_tatus='20' and edate>='" +
                       SDATE.getText() + "' and edate<='" + EDATE.getText() +
                       "'");
    // The contract choice list is built from the default dates at creation time. Changing the date
    // fields afterwards does not refresh it.
    hcodedlg.setSql(
        "select tag,hcode from t_contract where s_tatus='20' and edate>='" +
        SDATE.getText() + "' and edate<='" + EDATE.getText() + "'");
    final JTextFieldA HCODE = new JTextFieldA(null, 12, 1, hcodedlg);
    HCODE.setText("%");

    final JRadioButton clientp = new JRadioButton("\u4e70\u65b9");
    clientp.setSelected(true);
    final JRadioButton clientb = new JRadioButton("\u5356\u65b9");
    ButtonGroup buttonGroup2 = new ButtonGroup();
    buttonGroup2.add(clientp);
    buttonGroup2.add(clientb);

    JLabel jLabel4 = new JLabel();
    final CodeDialog ccodedlg = new CodeDialog(null, "\u9009\u62e9", true);
    // The customer list leaves out rows whose code is an empty string.
    ccodedlg.setSql("select ccode,cname,shortcode from ccode where ccode<>''");
    final JTextFieldA CCODE = new JTextFieldA(null, 12, 1, ccodedlg);
    CCODE.setText("%");

    JButton jButton1 = new JButton("\u786e\u5b9a"); // 确定
    JButton jButton2 = new JButton("\u53d6\u6d88"); // 取消

    clientp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cb = true;
      }
    });
    clientb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cb = false;
      }
    });

    jButton1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Date text is copied as typed, with no format check.
        sdate = SDATE.getText();
        edate = EDATE.getText();
        // A chosen customer appears as "code:name", so only the part before ':' is kept. Leaving
        // "%" keeps the current value.
        if (! (CCODE.getText().equals("%"))) {
          String[] st = Utilities.splitString(CCODE.getText(), ':');
          ccode = st[0];
        }
        // A chosen contract keeps the part after ':', the opposite of the customer code. Text
        // without a ':' is kept whole.
        if (! (HCODE.getText().equals("%"))) {
          String[] st = Utilities.splitString(HCODE.getText(), ':');
          hcode = st.length > 1 ? st[1] : st[0];
        }
        // Cancel only closes the dialog, so the previous sdate and edate remain. They are null if
        // OK has never been pressed.
        confirmed = true;
        dlg.dispose();
      }
    });

    jButton2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dlg.dispose();
      }
    });

    // Six grid rows hold the start date, the end date, the contract, the buyer or seller choice,
    // the customer, and the buttons.
    dlg.getContentPane().setLayout(new GridBagLayout());
    dlg.getContentPane().add(jLabel1,
                             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(32, 41, 0, 0), 0, 0));
    dlg.getContentPane().add(SDATE,
                             new GridBagConstraints(1, 0, 3, 2, 1.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL,
        new Insets(32, 14, 32, 43), 173, -1));
    dlg.getContentPane().add(jLabel2,
                             new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(19, 41, 0, 0), 0, 0));
    dlg.getContentPane().add(EDATE,
                             new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL,
        new Insets(15, 14, 0, 43), 173, 0));
    dlg.getContentPane().add(jLabel3,
                             new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(12, 41, 0, 0), 0, 0));
    dlg.getContentPane().add(HCODE,
                             new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL,
        new Insets(6, 14, 0, 43), 173, 1));
    dlg.getContentPane().add(clientp,
                             new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(0, 14, 0, 0), 0, 0));
    dlg.getContentPane().add(clientb,
                             new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(0, 16, 0, 43), 0, 0));
    dlg.getContentPane().add(jLabel4,
                             new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 41, 0, 0), 0, 0));
    dlg.getContentPane().add(CCODE,
                             new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL,
        new Insets(0, 17, 0, 43), 170, 0));
    dlg.getContentPane().add(jButton1,
                             new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(18, 54, 24, 0), 0, 0));
    dlg.getContentPane().add(jButton2,
                             new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(18, 13, 24, 43), 0, 0));

    dlg.setSize(new Dimension(352, 228));
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the fixed 352 by 228 dialog on the screen.
    dlg.setLocation( (d.width - dlg.getSize().width) / 2,
                    (d.height - dlg.getSize().height) / 2);
    dlg.show();
  }

  /**
   * Runs the filtered report. The table is built before the dialog, and nothing is shown if the
   * dialog is cancelled or no contract matches.
   */
  public static void Process() {
    try {
      DataWindow datawindow = new DataWindow();
      ProcessTable table = new ProcessTable(); // 表

      createDialog( (JFrame) MainFrame.getMainAppFrame()); // 条件对话框
      if (!confirmed) {
        return;
      }
      // 合同
      String sql =
          "select tcode from t_contract where hcode like ? and s_tatus='20' and edate>=? and edate<=?";
      // The order must follow the placeholders: contract pattern, start date, end date, then the
      // optional customer.
      List params = new ArrayList();
      params.add(hcode);
      params.add(sdate);
      params.add(edate);
      // The customer filter goes on purchaser or bargainor depending on the radio choice; with "%"
      // no clause is added.
      if (cb) { // 买方
        if (! (ccode.equals("%"))) {
          sql = new StringBuffer(String.valueOf( (sql))).append(
              " and purchaser like ?").toString();
          params.add(ccode);
        }
      }
      else {
        if (! (ccode.equals("%"))) { // 卖方
          sql = new StringBuffer(String.valueOf( (sql))).append(
              " and bargainor like ?").toString();
          params.add(ccode);
        }
      }
      // Reset so the next dialog and query start without a contract or customer filter; the values
      // are already copied into params.
      ccode = "%";
      hcode = "%";
      // Grouping yields each tcode once, so addRecord is not repeated for the same contract.
      sql = new StringBuffer(String.valueOf( (sql))).append(" group by tcode").
          toString();
      System.out.println(sql);
      Object[] tcode = null;
      PreparedStatement ps = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
      try {
        // JDBC parameters count from 1, so list entry i goes to slot i + 1.
        for (int i = 0; i < params.size(); i++) {
          ps.setString(i + 1, (String) params.get(i));
        }
        ResultSet rs = ps.executeQuery();
        List rows = new ArrayList();
        while (rs.next()) {
          rows.add(rs.getString(1));
        }
        // tcode stays null when nothing matches, which skips the window below.
        if (!rows.isEmpty()) {
          tcode = rows.toArray();
        }
      }
      finally {
        ps.close();
      }
      if (tcode != null) {
        for (int i = 0; i < tcode.length; i++) {
          // Each code adds its own row, all into the same dataset.
          table.addRecord( (String) tcode[i]);
        }
        table.initial(); // 列按名绑定到数据集字段
        datawindow.addDataSet(table.getDataSet());
        /***************** 调用datawindow **********/
        datawindow.createSqlInternalFrame(
            "\u5408\u540c\u8fdb\u7a0b", table); // 合同进程
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens only the condition dialog with no owner frame; it does not run the report.
   */
  public static void main(String[] args) {
    createDialog(null);
  }
}
