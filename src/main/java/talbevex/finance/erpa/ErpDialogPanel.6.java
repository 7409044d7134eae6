package talbevex.finance.erpa;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.Constants;

/**
 * Each set...Panel method lays this dialog out with GridBagLayout and reuses the inherited gbc.
 * initGBC() is called before each new container so settings from the previous grid do not leak in.
 * GridBagLayout copies the constraints at add() time, so each field must be set before the add()
 * it is meant for; changes made afterwards affect only later adds.
 */
public class ErpDialogPanel extends DialogPanel {
  /**
   * A new six-element array is created on every date-panel build and handed to createDatePanel, so
   * this field always refers to the fields of the most recently built layout.
   */
  public JTextFieldA[] tfYearMonthDay;
  /**
   * Created empty in setTAgeDataPanel; it is null until that method runs.
   */
  public JComboBox cbAgeRate;
  /**
   * Shared preferred size for the load and save parameter buttons in the layouts that resize them.
   */
  Dimension dimParmButton = new Dimension(100, 22);

  void setQueryBlcPanel() throws SQLException {
    tfYearMonthDay = new JTextFieldA[6];
    // The array is passed in empty and filled by createDatePanel.
    JPanel datePanel = DialogPanel.createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 10, 4, 0, 0, 4);
    datePanel.setBorder(BorderFactory.createTitledBorder("年月"));
    JScrollPane codePanel = createCodePanel(null, 15, null, -6, 5,
        "   查询项              条件               级次    逐级");
    JPanel mainPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    mainPanel.add(datePanel, gbc);
    // weighty is set only after the date panel is added, so the date row keeps its height and the
    // code list takes all extra vertical space.
    gbc.weighty = 1;
    gbc.gridy = 1;
    mainPanel.add(codePanel, gbc);

    JPanel sidePanel = new JPanel(new GridBagLayout());
    JScrollPane sortPanel = createCodeSortListPanel("排序");
    sortPanel.setPreferredSize(new Dimension(100, 140));
    JPanel buttonPanel = createOkCancelParmPanel(2);
    // The button resizing comes after createOkCancelParmPanel; keep that order.
    loadParameterButton.setPreferredSize(dimParmButton);
    saveParameterButton.setPreferredSize(dimParmButton);
    JPanel curPanel = createCurValPanel(31, 0, 0, -6);
    // The option argument is written as a sum, 8 + 4 + 2 + 1 = 15; the other layouts pass a single
    // literal.
    JPanel optionPanel = createDlgOptionPanel(8 + 4 + 2 + 1, "选项", 1);
    JPanel blcPanel = createBlcConPanel(24, -4);
    blcPanel.setBorder(BorderFactory.createTitledBorder("     条件        =0       >0      <0"));
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    sidePanel.add(sortPanel, gbc);
    gbc.gridx = 1;
    sidePanel.add(buttonPanel, gbc);
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    sidePanel.add(curPanel, gbc);
    gbc.gridx = 1;
    gbc.gridy = 1;
    sidePanel.add(optionPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    sidePanel.add(blcPanel, gbc);

    setLayout(new GridBagLayout());
    initGBC();
    // The outer grid uses VERTICAL fill with weightx 0, so both columns keep their preferred width
    // and only grow in height.
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.weighty = 1;
    gbc.insets = new Insets(10, 10, 10, 0);
    add(mainPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(10, 0, 10, 10);
    add(sidePanel, gbc);
  }

  void setPrintBlcPanel() throws SQLException {
    tfYearMonthDay = new JTextFieldA[6];
    JPanel datePanel = DialogPanel.createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 10, 4, 0, 0, 4);
    datePanel.setBorder(BorderFactory.createTitledBorder("年月"));
    JScrollPane codePanel = createCodePanel(null, 15, null, -6, 5,
        "   查询项              条件               级次    逐级");
    JPanel mainPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    mainPanel.add(datePanel, gbc);
    gbc.gridy = 1;
    gbc.weighty = 1;
    mainPanel.add(codePanel, gbc);

    JPanel sidePanel = new JPanel(new GridBagLayout());
    JScrollPane sortPanel = createCodeSortListPanel("排序");
    JPanel buttonPanel = createOkCancelParmPanel(2);
    JPanel optionPanel = createDlgOptionPanel(137, "选项", -6);
    JPanel blcPanel = createBlcConPanel(24, 1);
    blcPanel.setBorder(BorderFactory.createTitledBorder("     条件        =0       >0      <0"));
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    // The sort list spans rows 0 and 1, so the buttons and options stack beside it, and only the
    // option row takes extra height.
    gbc.gridheight = 2;
    sidePanel.add(sortPanel, gbc);
    gbc.weighty = 0;
    gbc.gridheight = 1;
    gbc.gridx = 1;
    gbc.insets = new Insets(10, 0, 0, 0);
    sidePanel.add(buttonPanel, gbc);
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weighty = 1;
    gbc.insets = Constants.ZEROINSETS;
    sidePanel.add(optionPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(10, 0, 0, 0);
    sidePanel.add(blcPanel, gbc);

    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.weighty = 1;
    gbc.insets = new Insets(10, 10, 10, 0);
    add(mainPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(10, 0, 10, 10);
    add(sidePanel, gbc);
  }

  JPanel createSynVouPanel(String tfs, boolean hasSet) {
    JPanel yearMonthPanel = createYearMonth2Panel(2, 2, 2, hasSet);
    yearMonthPanel.setBorder(BorderFactory.createTitledBorder("年月"));
    // Column 0 holds the voucher panel across rows 1 and 2, with the option and debit/credit
    // panels stacked in column 1.
    JPanel voucherPanel = createVoucherPanel(false, true, 2, 0, "科　目", "摘　要", 4, 10, 10, 2);
    voucherPanel.setBorder(BorderFactory.createEtchedBorder());
    JPanel optionPanel = createDlgOptionPanel(256, null, 0);
    optionPanel.setBorder(BorderFactory.createEtchedBorder());
    JPanel dcPanel = cteateDCOptionGridLayoutPanel(0, 2);
    dcPanel.setBorder(BorderFactory.createEtchedBorder());
    JPanel expPanel = createConstructExpPanel(tfs, 2);

    JPanel resultPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.gridwidth = 2;
    resultPanel.add(yearMonthPanel, gbc);
    gbc.gridwidth = 1;
    gbc.gridheight = 2;
    gbc.gridy = 1;
    // A weightx of 2 against 1 gives the voucher column twice the share of any extra width.
    gbc.weightx = 2;
    resultPanel.add(voucherPanel, gbc);
    gbc.weightx = 1;
    gbc.gridheight = 1;
    gbc.gridx = 1;
    resultPanel.add(optionPanel, gbc);
    gbc.gridy = 2;
    resultPanel.add(dcPanel, gbc);
    // The expression panel spans both columns under everything else.
    gbc.gridwidth = 2;
    gbc.gridx = 0;
    gbc.gridy = 3;
    resultPanel.add(expPanel, gbc);
    return resultPanel;
  }

  void setSynVoucherPanel() {
    // The query lists fields of tables 26 and 27, leaving out the named key and fixed columns;
    // vdate is dropped only for table 26. Ordering by tblid DESC lists table 27's fields first,
    // then each table's fields by fldid.
    JPanel synPanel = createSynVouPanel("SELECT flddisplayname, fldname, tbldef.tblname, fldtype FROM flddef, tbldef WHERE (flddef.tblid = tbldef.tblid) and (flddef.tblid=27 or flddef.tblid=26) and (fldname<>'id') and (fldname<>'year') and (fldname<>'month') and (fldname<>'vtype') and (fldname<>'vno') and (fldname<>'ino') and (fldname<>'acode') and (fldname<>'expl') and (fldname<>'kept') and (fldname<>'bankmonth') and (fldname<>'vdc') and (fldname<>'kept') and (fldname<>'gentype') and (not (flddef.tblid=26 and fldname='vdate')) ORDER BY flddef.tblid DESC , fldid",
        true);
    JPanel buttonPanel = createOkCancelParmPanel(2);

    setLayout(new GridBagLayout());
    initGBC();
    // NORTHWEST with no fill or weight keeps both parts at preferred size in the top-left corner
    // when the dialog is larger.
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(10, 10, 10, 4);
    add(synPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(20, 0, 10, 10);
    add(buttonPanel, gbc);
  }


  void setTAgeDataPanel() {
    int space = 10;
    // The same space value sets the last argument here and the top inset of the date row below, so
    // the gap stays consistent with the voucher panel.
    JPanel voucherPanel = createVoucherPanel(false, true, 0, 3, null, null, 0, 0, 4, space);
    JPanel datePanel = createVouDatePanel(8, null);
    cbAgeRate = new JComboBox();

    JPanel inputPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.insets = new Insets(10, 10, 0, 10);
    // The voucher and date rows span both columns, while row 2 splits into the label and the combo
    // box.
    gbc.gridwidth = 2;
    inputPanel.add(voucherPanel, gbc);
    gbc.gridy = 1;
    gbc.insets = new Insets(space, 10, 10, 10);
    inputPanel.add(datePanel, gbc);
    gbc.gridy = 2;
    gbc.insets = new Insets(0, 10, 10, 5);
    gbc.gridwidth = 1;
    inputPanel.add(new JLabel("使用何率"), gbc);
    gbc.insets = new Insets(0, 0, 10, 10);
    gbc.gridx = 1;
    inputPanel.add(cbAgeRate, gbc);
    inputPanel.setBorder(BorderFactory.createLoweredBevelBorder());

    JPanel buttonPanel = createOkCancelParmPanel(4, false);
    setLayout(new GridBagLayout());
    initGBC();
    gbc.insets = new Insets(20, 20, 20, 10);
    add(inputPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(20, 0, 20, 20);
    add(buttonPanel, gbc);
  }

  void setTransferExratePanel(boolean setSupValue, String kpk) {
    int space = 10;
    JPanel voucherPanel = createVoucherPanel(setSupValue, true, 0, 3, kpk, null, 0, 0, 4, space);
    JPanel datePanel = createVouDatePanel(8, null);
    JPanel inputPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.insets = new Insets(10, 10, 0, 10);
    inputPanel.add(voucherPanel, gbc);
    gbc.gridy = 1;
    gbc.insets = new Insets(space, 10, 10, 10);
    inputPanel.add(datePanel, gbc);
    inputPanel.setBorder(BorderFactory.createLoweredBevelBorder());

    JPanel buttonPanel = createOkCancelParmPanel(4);
    setLayout(new GridBagLayout());
    initGBC();
    gbc.insets = new Insets(20, 20, 20, 10);
    add(inputPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(20, 0, 20, 20);
    add(buttonPanel, gbc);
  }

  void setTransferProfitPanel(boolean setSupValue) {
    tfYearMonthDay = new JTextFieldA[6];
    JPanel datePanel = DialogPanel.createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 10, 4, 0, 0, 4);
    datePanel.setBorder(BorderFactory.createTitledBorder("年月"));
    // The last argument depends on setSupValue: 6 when true, 20 when false.
    JPanel paramPanel = createVoucherPanel(setSupValue, true, 0, 0, "对方科目", "结转摘要", 0, 0, 4, setSupValue ? 6 : 20);
    paramPanel.setBorder(BorderFactory.createTitledBorder("参数"));
    JPanel vouDatePanel = createVouDatePanel(8, "日期");
    JPanel multiColPanel = createSetMultiColLdgPanel(2, 2, "结转科目设定");
    JPanel buttonPanel = createHOkCancelParmPanel(8);
    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.insets = new Insets(10, 10, 0, 0);
    add(datePanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(10, 0, 0, 10);
    add(vouDatePanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weighty = 1;
    gbc.insets = new Insets(0, 10, 0, 0);
    add(paramPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(0, 0, 0, 10);
    add(multiColPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 2;
    // The button row spans both columns at the bottom and gets no weighty, so rows 1's panels take
    // the extra height.
    gbc.gridwidth = 2;
    gbc.insets = new Insets(10, 0, 10, 0);
    add(buttonPanel, gbc);
  }

  void setSynVouItemPanel(String quantity, String exp) {
    JPanel synPanel = createSynVouPanel(exp, true);
    JPanel buttonPanel = createOkCancelParmPanel(2);
    loadParameterButton.setPreferredSize(dimParmButton);
    saveParameterButton.setPreferredSize(dimParmButton);
    JPanel curPanel = createCurValPanel(31, 0, 0, -6);
    // The field list is passed as one comma-separated string together with the caller's quantity
    // value.
    JScrollPane fldsPanel = createQMFldsPanel("rmb,fcy,usd,qty,qtx", quantity);

    JPanel contentPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    // The button panel sits in row 0 with no weight. Row 1 adds horizontal weight, and the field
    // list in row 2 takes the extra height.
    contentPanel.add(buttonPanel, gbc);
    gbc.gridy = 1;
    gbc.weightx = 1;
    contentPanel.add(curPanel, gbc);
    gbc.gridy = 2;
    gbc.weighty = 1;
    contentPanel.add(fldsPanel, gbc);

    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.weighty = 1;
    gbc.insets = new Insets(10, 10, 10, 0);
    add(synPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(10, 10, 10, 10);
    add(contentPanel, gbc);
  }

  void setQueryVouTotalPanel(String exp) throws SQLException {
    JPanel totalPanel = createVouTotalPanelL(exp, 4);
    JScrollPane sortPanel = createCodeSortListPanel("排序");
    JPanel curPanel = createCurValPanel(31, 0, 0, -6);

    JPanel buttonPanel = createHOkCancelParmPanel(8);
    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    // The total panel spans rows 0 and 1. The sort list in row 0 takes the extra height, and the
    // currency panel below it stays at preferred height.
    gbc.gridheight = 2;
    gbc.insets = new Insets(10, 10, 0, 0);
    add(totalPanel, gbc);
    gbc.gridheight = 1;
    gbc.gridx = 1;
    gbc.weighty = 1;
    gbc.insets = new Insets(10, 0, 0, 10);
    add(sortPanel, gbc);
    gbc.gridy = 1;
    gbc.weighty = 0;
    add(curPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(10, 0, 10, 0);
    add(buttonPanel, gbc);
  }

  void setPrintVouTotalPanel(String exp) throws SQLException {
    JPanel totalPanel = createVouTotalPanelL(exp, 4);
    JPanel buttonPanel = createOkCancelParmPanel(2);
    loadParameterButton.setPreferredSize(dimParmButton);
    saveParameterButton.setPreferredSize(dimParmButton);
    JPanel optionPanel = createDlgOptionPanel(128, "选项", 0);
    JScrollPane sortPanel = createCodeSortListPanel("排序");
    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    // The total panel spans all three rows on the left; in the right column only the sort list,
    // added last with weighty 1, absorbs extra height.
    gbc.gridheight = 3;
    gbc.insets = new Insets(10, 10, 10, 4);
    add(totalPanel, gbc);
    gbc.gridheight = 1;
    gbc.gridx = 1;
    gbc.insets = new Insets(20, 0, 0, 10);
    add(buttonPanel, gbc);
    gbc.gridy = 1;
    gbc.insets = new Insets(0, 0, 0, 10);
    add(optionPanel, gbc);
    gbc.gridy = 2;
    gbc.weighty = 1;
    gbc.insets = new Insets(0, 0, 10, 10);
    add(sortPanel, gbc);
  }

}
