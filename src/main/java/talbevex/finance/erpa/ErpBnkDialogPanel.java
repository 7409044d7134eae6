/*
 * Builds a bank and cash parameter dialog from optional sub-panels chosen by bit masks: account,
 * currency and department combo boxes, an issuing-unit field, date fields, a DBF/text radio group
 * and option checkboxes. The static ask methods create a panel, stack the sub-panels with
 * setBnkCodeDatePanel, show the dialog, and return true only when showDialog returns 0. initDialog
 * fills the combo boxes from the shared "acode" dataset and SQL queries. On OK, isOkExit checks
 * the month and onOkExit copies every choice into static ErpPubl fields. Those same fields seed
 * the initial selections, so choices carry over from one dialog to the next.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.Erpdata;

public class ErpBnkDialogPanel
    extends DialogPanel {
  /**
   * Takes the department list and level from ErpConfig, so the department combo follows the
   * current user's settings.
   */
  public ErpBnkDialogPanel() {
    curUserBCode = ErpConfig.curUserBCode;
    bnkCheckByBCodeLevl = ErpConfig.getBnkCheckByBCodeLevl();
  }
  /**
   * A non-null acodePtn switches the account list from the property filter to a code-prefix
   * filter, and changes which property bit enables the currency combo.
   */
  public ErpBnkDialogPanel(String acodePtn) {
    this.acodePtn = acodePtn;
    this.curUserBCode = ErpConfig.curUserBCode;
    this.bnkCheckByBCodeLevl = ErpConfig.getBnkCheckByBCodeLevl();
  }
  /**
   * askCashBCode passes its comma-separated department list here as curUserBCode, so it becomes
   * the filter in addComboBoxBnkBCode.
   */
  public ErpBnkDialogPanel(String curUserBCode, int bnkCheckByBCodeLevl) {
    this.curUserBCode = curUserBCode;
    this.bnkCheckByBCodeLevl = bnkCheckByBCodeLevl;
  }

  ////////////////////////////////////////////////////////
  // create panel

  JPanel cteateDbfTextGridLayoutPanel(boolean orientHorizonal) {
    grpDbfText = new ButtonGroup();
    // The row and column counts swap with orientHorizonal, laying the two choices side by side or
    // stacked; the initial choice comes from ErpPubl.nDbfText.
    JPanel panel = createGridLayoutRadioButton(grpDbfText,
                                               new String[] {
                                               "DBF格式", "文本格式"},
                                               orientHorizonal ? 1 : 2,
                                               orientHorizonal ? 2 : 1);
    setValueOfRadioButton(grpDbfText, ErpPubl.nDbfText);
    return panel;
  }

  /**
   * Bit i of mask shows checkbox i, and its initial state is bit i of ErpPubl.nBnkOption. The
   * array is sized to all titles so that index i always matches bit i; slots that are not shown
   * stay null. For example, mask 5 shows options 0 and 2, and the first loop counts iCount 2 so
   * that option 2 gets the closing bottom inset.
   */
  JPanel cteateBnkOptionPanel(int mask, int leftTopDist, int rightBottomDist,
                              int yDist) {
    if (mask == 0)
      return null;
    if (ckDlgOption == null)
      ckDlgOption = new JCheckBox[ErpPubl.bnkDlgOptionTitle.length];
    JPanel panel = new JPanel(new GridBagLayout());
    initGBC();
    int i, iCount = 0;
    for (i = 0; i < ckDlgOption.length; i++) {
      if ( (mask & (1 << i)) > 0)
        iCount++;
    }
    int iShowed = 0;
    for (i = 0; i < ckDlgOption.length; i++) {
      if ( (mask & (1 << i)) > 0) {
        ckDlgOption[i] = new JCheckBox(ErpPubl.bnkDlgOptionTitle[i],
                                       (ErpPubl.nBnkOption & (1 << i)) > 0);
        DialogPanel.gbc.insets = new Insets(
            iShowed == 0 ? leftTopDist : 0, rightBottomDist,
            iShowed == iCount - 1 ? leftTopDist : yDist,
            rightBottomDist);
        DialogPanel.gbc.gridy = iShowed++;
        panel.add(ckDlgOption[i], DialogPanel.gbc);
      }
    }
    return panel;
  }

  /**
   * Uses no outer margin, a 2-pixel row gap and a 4-pixel column gap.
   */
  JPanel cteateBnkAFBCodePanel(int mask, boolean hasIBnkCode) {
    return cteateBnkAFBCodePanel(mask, hasIBnkCode, 0, 0, 2, 4);
  }

  JPanel cteateBnkAFBCodePanel(int mask, boolean hasIBnkCode, int topDist,
                               int bottomDist, int yDist, int xDist) {
    if (mask == 0 && hasIBnkCode == false)
      return null;
    int i;
    int cbShowed = 0;
    // Bits 0, 1 and 2 of mask select the account, currency and department combos, and the
    // issuing-unit field adds one more row. For example, mask 3 with hasIBnkCode gives 3 rows.
    // cbBnkCode always has three slots, and slots for unselected combos stay null, which later
    // code checks.
    int compCount = ( (mask >> 0) & 1) + ( (mask >> 1) & 1) +
        ( (mask >> 2) & 1) + (hasIBnkCode ? 1 : 0);
    String title[] = new String[compCount];
    Component comp[] = new Component[compCount];
    cbBnkCode = new JComboBox[3];
    for (i = 0; i < 3; i++) {
      if ( (mask & (1 << i)) > 0) {
        cbBnkCode[i] = new JComboBox();
        title[cbShowed] = bnkCodeTitle[i];
        comp[cbShowed++] = cbBnkCode[i];
      }
    }
    if (hasIBnkCode) {
      title[cbShowed] = new String("下发单位");
      // The field starts with the last stored ErpPubl.iBnkCode.
      comp[cbShowed] = tfIBnkCode = new JTextField(ErpPubl.iBnkCode);
    }
    JPanel panel = DialogPanel.createPanel(null, title, comp,
                                           topDist, bottomDist, topDist,
                                           bottomDist, xDist / 2, yDist);
    return panel;
  }

  ////////////////////////////////////////////////////////
  // Initialize all components

  protected boolean initDialog() {
    // maxAccountMonth is loaded only when a month field exists. If loading fails it stays 0, and
    // isOkExit then rejects every month.
    if (tfYearMonthDay != null && tfYearMonthDay[1] != null) {
      try {
        maxAccountMonth = Erpdata.getMaxAccountMonth();
      } catch (Exception e) {
        e.printStackTrace(Message.out);
      }
    }
    // The currency combo is filled before the account combo, because applying the initial account
    // selection may select a currency item. The explicit call applies the enable rule to the
    // account selected during filling.
    if (cbBnkCode != null) {
      if (cbBnkCode[1] != null)
        addComboBoxBnkFCode(null);
      if (cbBnkCode[0] != null) {
        cbBnkCode[0].addItemListener(this);
        addComboBoxBnkACode();
        onComboboxItemSelected(cbBnkCode[0], null);
      }
      if (cbBnkCode[2] != null)
        addComboBoxBnkBCode(bnkCheckByBCodeLevl, curUserBCode);
    }
    return true;
  }

  ////////////////////////////////////////////////////////
  // Show error dialog.
  // Always return false!

  private boolean showErrorDialog(String msg) {
    Message.showErrorDialog("错误", msg);
    return false;
  }

  protected boolean isOk() {
    // Reports not ready when an account combo is shown but has no items.
    if (cbBnkCode != null && cbBnkCode[0] != null) {
      if (cbBnkCode[0].getItemCount() <= 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * This function should be updated every time if add a new kind of
   * checking. Return true if all parameters are right. This function
   * should be called only when close the dialog by pressing OK button!
   * It is called by method "onOkExit".
   */
  protected boolean isOkExit() {
    if (tfYearMonthDay != null && tfYearMonthDay[1] != null) {
      try {
        // A blank or non-numeric month lands in the catch. A number is accepted only in the range
        // 1 to maxAccountMonth.
        int iMonth = Integer.parseInt(tfYearMonthDay[1].getText());
        if (iMonth < 1 || iMonth > maxAccountMonth) {
          return showErrorDialog("月份输入错误！");
        }
      } catch (Exception e) {
        return showErrorDialog("月份输入错误！");
      }
    }
    return true;
  }

  protected boolean onOkExit() {
    // Validation runs first, so nothing is written to ErpPubl when it fails.
    if (!isOkExit())
      return false;
    if (tfYearMonthDay != null)
      DialogPanel.getDateValue(tfYearMonthDay, ErpPubl.ymd);
    if (cbBnkCode != null) {
      if (cbBnkCode[0] != null) {
        ErpPubl.bnkACode = DialogPanel.getValueOfComboBoxAsCode(cbBnkCode[0]);
        // bnkACodeProperty runs parallel to the account combo items, so the selected index picks
        // that account's property.
        int index = cbBnkCode[0].getSelectedIndex();
        if (index >= 0)
          ErpPubl.bnkACodeProperty = bnkACodeProperty[index];
      }
      if (cbBnkCode[1] != null)
        ErpPubl.bnkFCode = DialogPanel.getValueOfComboBoxAsCode(cbBnkCode[1]);
      if (cbBnkCode[2] != null) {
        String str[] = null;
        str = DialogPanel.getValueOfComboBox2(cbBnkCode[2]);
        if (str != null && str.length > 0)
          ErpPubl.bnkBCode = str[0];
        if (str != null && str.length > 1)
          ErpPubl.bnkBName = str[1];
      }
    }
    if (grpDbfText != null)
      ErpPubl.nDbfText = DialogPanel.getValueOfRadioButton(grpDbfText);
    if (tfIBnkCode != null) {
      // A blank issuing unit is stored as "%".
      ErpPubl.iBnkCode = tfIBnkCode.getText();
      if (ErpPubl.iBnkCode == null ||
          ErpPubl.iBnkCode.trim().length() == 0)
        ErpPubl.iBnkCode = "%";
    }
    if (ckDlgOption != null) {
      // Only the checkboxes that were shown update their bit, and all other bits of nBnkOption
      // keep their value. For example, a checked box 2 ORs in 4.
      for (int i = 0; i < ckDlgOption.length; i++) {
        if (ckDlgOption[i] != null) {
          if (ckDlgOption[i].isSelected())
            ErpPubl.nBnkOption |= (1 << i);
          else
            ErpPubl.nBnkOption &= ~ (1 << i);
        }
      }
    }
    return true;
  }

  ////////////////////////////////////////////////////////
  // add items to JComboBoxes

  void addComboBoxBnkACode() {
    try {
      // Failures while clearing the combo are ignored.
      cbBnkCode[0].removeAllItems();
    }
    catch (Exception e) {}
    DataSetView dsv = null;
    try {
      dsv = new DataSetView();
      DataSet ds = ErpPubl.getSharedTblDataSet("acode");
      dsv.setStorageDataSet( (StorageDataSet) ds);
      // Without a pattern, rows are filtered on "property". With a pattern, "acode" is matched
      // against the pattern followed by '*'.
      if (acodePtn == null) {
        dsv.addRowFilterListener(
            new ErpRowFilter(3, "property", 1));
      }
      else
        dsv.addRowFilterListener(new ErpRowFilter(1,
            "acode", acodePtn + '*'));
      dsv.open();
      // The sort is copied from the shared dataset, because the prefix grouping below needs codes
      // in order.
      dsv.setSort(ds.getSort());
      int cnt = dsv.getRowCount();
      if (cnt != 0) {
        // The row count is an upper bound, since parent codes are skipped.
        bnkACodeProperty = new int[cnt];
        String pcode, pname;
        String code = "";
        String name = "";
        int property = 0;
        int index = 0;
        // Each row's predecessor is added only when the current code does not extend it, so only
        // leaf accounts are listed. For rows 1002, 100201 and 100202: the initial empty code is a
        // prefix of everything and is skipped, 1002 is skipped because 100201 extends it, 100201
        // is added when 100202 arrives, and 100202 is added after the loop.
        for (dsv.first(); dsv.inBounds(); dsv.next()) {
          pcode = dsv.getString("acode");
          pname = dsv.getString("aname");
          if (pname == null)
            pname = "";
          // a code extending the previous one is a sub-account of it
          if (code.length() <= pcode.length() &&
              pcode.substring(0, code.length()).equals(code)) {
          }
          else {
            name = name.trim();
            cbBnkCode[0].addItem(code + ':' + name);
            bnkACodeProperty[index++] = property;
          }
          code = pcode;
          name = pname;
          dsv.getVariant("property", variant);
          // The property is kept together with its code so that it lands at the same index as the
          // item.
          property = variant.getAsInt();
        }
        name = name.trim();
        cbBnkCode[0].addItem(code + ':' + name);
        bnkACodeProperty[index++] = property;
      }
      else
        return;
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }
    finally {
      try {
        dsv.close();
      }
      catch (Exception ex) {}
    }
    // Restores the last stored account, and falls back to the first item when that code is not
    // listed.
    if (ErpPubl.bnkACode != null)
      setValueOfComboBox2(cbBnkCode[0], ErpPubl.bnkACode);
    if (cbBnkCode[0].getSelectedIndex() < 0 && cbBnkCode[0].getItemCount() > 0)
      cbBnkCode[0].setSelectedIndex(0);
  }

  void addComboBoxBnkFCode(String ptn) {
    // By default, every non-blank currency code is listed in code order.
    if (ptn == null)
      ptn = "SELECT fcode,fname FROM fcode WHERE (fcode <> ' ') ORDER BY fcode";
    addComboBoxItems2(cbBnkCode[1], null, ptn);
  }

  void addComboBoxBnkBCode(int bCodeLevel, String bCodeList) {
    String sPtn = "select bcode,bname from bcode where bcode<>' ' and levl=" +
        bCodeLevel + " order by bcode";
    String[] asCode = null;
    // A non-empty list keeps only the departments named in it. For example, "01,03" keeps codes 01
    // and 03 from the given level.
    if (bCodeList != null && bCodeList.trim().length() > 0) {
      asCode = Utilities.splitString(bCodeList, ',');
    }
    try {
      Object obj[][] = JDBC.sqlSelect3( (Connection) null, sPtn);
      if (obj == null)
        return;
      for (int i = 0; i < obj.length; i++) {
        String str = (String) obj[i][0];
        // An SQL failure is ignored and leaves the combo empty.
        if (asCode == null || Utilities.findAtStringArray(asCode, str) >= 0)
          cbBnkCode[2].addItem(str + ':' + obj[i][1]);
      }
    }
    catch (Exception ex) {
    }
    if (ErpPubl.bnkBCode != null)
      setValueOfComboBox2(cbBnkCode[2], ErpPubl.bnkBCode);
    if (cbBnkCode[2].getSelectedIndex() < 0 && cbBnkCode[2].getItemCount() > 0)
      cbBnkCode[2].setSelectedIndex(0);
  }

  //////////////////////////////////////////////////////////
  // config paramets for main panel
  int GetComponentCount(int cbBnkCodeMask, boolean hasIBnkCode, int ymdMask,
                        boolean isDbfText, int optionMask) {
    // Each group that is present adds one stacked panel. For example, (3, false, 7, false, 4)
    // gives 1 + 1 + 0 + 1 = 3.
    return ( (cbBnkCodeMask + (hasIBnkCode ? 1 : 0)) <= 0 ? 0 : 1) +
        (ymdMask <= 0 ? 0 : 1) + (isDbfText ? 1 : 0) + (optionMask <= 0 ? 0 : 1);
  }

  void setBnkCodeDatePanel(int cbBnkCodeMask, boolean hasIBnkCode, int ymdMask,
                           boolean isDbfText, int optionMask,
                           int edgeDist, int xDist, int innerYDist,
                           int innerXDist) {
    // Panels are stacked in a fixed order: codes, date, DBF/text, options. cbBnkCodePanelIndex
    // records the codes panel, which alone stretches horizontally.
    int compCount = GetComponentCount(cbBnkCodeMask, hasIBnkCode, ymdMask,
                                      isDbfText, optionMask);
    if (compCount <= 0)
      return;
    JPanel[] com = new JPanel[compCount];
    int index = 0;
    int cbBnkCodePanelIndex = -1;
    if (cbBnkCodeMask + (hasIBnkCode ? 1 : 0) > 0) {
      cbBnkCodePanelIndex = index;
      com[index++] = cteateBnkAFBCodePanel(cbBnkCodeMask, hasIBnkCode,
                                           0, 0, innerYDist, innerXDist);
    }
    if (ymdMask > 0) {
      tfYearMonthDay = new JTextFieldA[6];
      com[index++] = createDatePanel(null, tfYearMonthDay, ymdMask,
                                     ErpPubl.ymd, 0, 0, 0, 0,
                                     innerXDist / 2, innerYDist);
    }
    if (isDbfText)
      com[index++] = cteateDbfTextGridLayoutPanel(true);
    if (optionMask > 0)
      com[index++] = cteateBnkOptionPanel(optionMask, 0, 0, innerYDist);
    setLayout(new GridBagLayout());
    initGBC();
    for (int i = 0; i < compCount; i++) {
      DialogPanel.gbc.gridy = i;
      // The first row gets edgeDist above it and the last row gets edgeDist below it. The gap
      // between rows uses innerXDist.
      DialogPanel.gbc.insets = new Insets(i == 0 ? edgeDist : innerXDist, xDist,
                                          i == compCount - 1 ? edgeDist : 0,
                                          xDist);
      DialogPanel.gbc.fill = (i == cbBnkCodePanelIndex) ?
          GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
      add(com[i], DialogPanel.gbc);
    }
  }

  protected void onComboboxItemSelected(JComboBox comboBox, Object item) {
    // Acts only when both the account and currency combos exist.
    if (cbBnkCode != null && cbBnkCode[0] != null && cbBnkCode[1] != null) {
      if (comboBox == cbBnkCode[0]) {
        int index = cbBnkCode[0].getSelectedIndex();
        if (index < 0)
          return;
        // With an account pattern, property value 2 enables the currency combo; otherwise property
        // bit 4096 does.
        int flag = (acodePtn != null) ? 2 : 4096;
        if ( (bnkACodeProperty[index] & flag) > 0) {
          cbBnkCode[1].setEnabled(true);
          String acode = getValueOfComboBoxAsCode(cbBnkCode[0]);
          // The account's default currency is tried first, then the last stored ErpPubl.bnkFCode,
          // then the first item.
          String dfeFcode = ErpPubl.getDftFCode(acode,
                                                ErpConfig.getDftFCodeNo());
          if (dfeFcode != null)
            setValueOfComboBox2(cbBnkCode[1], dfeFcode);
          if (cbBnkCode[1].getSelectedIndex() < 0 &&
              cbBnkCode[1].getItemCount() > 0) {
            if (ErpPubl.bnkFCode != null)
              setValueOfComboBox2(cbBnkCode[1], ErpPubl.bnkFCode);
            else
              cbBnkCode[1].setSelectedIndex(0);
          }
        }
        else {
          cbBnkCode[1].setEnabled(false);
          // Clearing the selection leaves no currency code for onOkExit to read.
          cbBnkCode[1].setSelectedIndex( -1);
        }
      }
    }
  }

  ///////////////////////////////////////////////////////////
  // Interfaces to the package

  public static boolean askBnkCheck(int cbBnkCodeMask, boolean hasIBnkCode,
                                    int ymdMask,
                                    boolean isDbfText, int optionMask,
                                    int edgeDist, int xDist, int innerYDist,
                                    int innerXDist, String title) {
    ErpBnkDialogPanel bnkDialogPanel = new ErpBnkDialogPanel();
    bnkDialogPanel.setBnkCodeDatePanel(cbBnkCodeMask, hasIBnkCode, ymdMask,
                                       isDbfText, optionMask,
                                       edgeDist, xDist, innerYDist, innerXDist);
    int optionCmd = bnkDialogPanel.showDialog(title);
    if (optionCmd == 0)
      return true;
    else
      return false;
  }

  public static boolean askBnkCheck(int cbBnkCodeMask, boolean hasIBnkCode,
                                    int ymdMask,
                                    boolean isDbfText, int optionMask,
                                    String title) {
    // Uses the default spacing of 10, 10, 4 and 8.
    return askBnkCheck(cbBnkCodeMask, hasIBnkCode, ymdMask, isDbfText,
                       optionMask,
                       10, 10, 4, 8, title);
  }

  public static boolean askYear(String title) {
    return askBnkCheck(0, false, 1, false, 0, 20, 80, 4, 4, title);
  }

  public static boolean askYear() {
    return askYear("输入年");
  }

  public static boolean askYearMonth(String title) {
    return askBnkCheck(0, false, 3, false, 0,
                       20, 40, 4, 4,
                       title);
  }

  public static boolean askYearMonth() {
    return askYearMonth("输入年月");
  }

  public static boolean askYearMonthDay(String title) {
    return askBnkCheck(0, false, 7,
                       false, 0, 20, 40, 4, 4,
                       title);
  }

  public static boolean askQueryBnkBalance(String title) {
    // Option mask 4 shows only checkbox 2.
    return askBnkCheck(0, false, 7, false,
                       4, 20, 40, 4, 4,
                       title);
  }

  public static boolean askBnkParm(String title, int ymdMask) {
    // Mask 3 shows the account and currency combos.
    return askBnkCheck(3, false, ymdMask, false, 0,
                       10, 10, 4, 8, title);
  }

  public static boolean askCashParm(String title, String acodePtn,
                                    int ymdMask) {
    // The pattern limits the accounts by code prefix and switches the currency-enabling property
    // value to 2.
    ErpBnkDialogPanel bnkDialogPanel = new ErpBnkDialogPanel(acodePtn);
    bnkDialogPanel.setBnkCodeDatePanel(3, false, ymdMask,
                                       false, 0, 10, 10, 4, 8);
    int optionCmd = bnkDialogPanel.showDialog(title);
    if (optionCmd == 0)
      return true;
    else
      return false;
  }

  public static boolean askCashBCode(String title, String bCodeList,
                                     int bCodeLevel) {
    ErpBnkDialogPanel bnkDialogPanel = new ErpBnkDialogPanel(bCodeList,
        bCodeLevel);
    // Mask 4 shows only the department combo. The dialog is given only the OK button.
    bnkDialogPanel.setBnkCodeDatePanel(4, false, 0, false, 0,
                                       10, 10, 4, 8);
    int optionCmd = bnkDialogPanel.showDialog(null, title,
                                              new JButton[] {
                                              bnkDialogPanel.okButton});
    if (optionCmd == 0)
      return true;
    else
      return false;
  }

  ////////////////////////////////////////////////////////
  // private members

  // some constants
  static final String bnkCodeTitle[] = {
      "科目",
      "币种",
      "部门",
  };

  // objects in the dialog

  JTextFieldA[] tfYearMonthDay;
  /**
   * Index 0 is account, 1 is currency and 2 is department; slots that are not shown are null.
   */
  JComboBox[] cbBnkCode;
  int bnkACodeProperty[];
  ButtonGroup grpDbfText;
  JCheckBox[] ckDlgOption;
  JTextField tfIBnkCode;

  // other objects

  private Variant variant = new Variant();

  // parameters to be shown

  private String acodePtn; // if used, pattern of the account codes to list
  private String curUserBCode;
  private int bnkCheckByBCodeLevl;
  /**
   * Stays 0 until initDialog loads it.
   */
  private int maxAccountMonth;
}
