/*
 * Builds and runs a Swing dialog where the user picks a filter for each attribute of a goods code.
 * getGCodeProperty reads which attribute slots a code uses from the gattr bitmask in table gcode,
 * and takes their display names from s_attr. setCodePanel then lays out one row per named slot: a
 * checkbox or a label, plus a lookup text field. The fields can be borrowed from an
 * ErpDialogPanel. onOkExit writes the choices into the static attrCheck and attrCode, which all
 * instances share. These are reset when the first code segment or the option changes. askGCodeAttr
 * is the entry point: it builds, fills, shows, reads, disposes and finally detaches listeners.
 */
package talbevex.finance.erpa;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.SelectCodeDialog;
import melrarix.util.JDBC;
import melrarix.util.Message;

//商品属性 Dialog ...
public class ErpGCodeDialogPanel extends DialogPanel {
  public static int attrCount = 9;// 9个商品属性 .
  /**
   * Bit i (from 0) matches attrCode[i] and slot i of the panel arrays; in the database, bit i+1 of
   * gattr matches that slot.
   */
  public static int attrCheck = 0;// 第i+1个商品属性是否勾选, 按位表示.
  public static String[] attrCode = new String[attrCount];
  static {
    for (int i = 0; i < attrCode.length; i++)
      attrCode[i] = "%";// 商品属性如何选 .
  }

  /**
   * When option bit 2 was set, ticking or clearing an attribute checkbox enables or disables the
   * text field at the same index.
   */
  protected void onToggleButtonSelected(JToggleButton b, boolean selected) {
    if (!enableCodeFilterByCodeChecked || ckCode == null)
      return; // 是否限制选择?
    for (int i=0; i<ckCode.length; i++)
      if (ckCode[i] != null && b == ckCode[i]) {
        if (!enableCodeFilterByCodeChecked || tfCode == null || tfCode[i] == null)
          return;
        tfCode[i].setEnabled(selected);
        return;
      }
  }

  /**
   * Takes the length of the smallest level-1 code as the first-segment length, e.g. "01" gives 2;
   * keeps 2 on a null result or any exception.
   */
  public static int getGCode1Len() {
    int len = 2;
    try {
      String g1 = (String) JDBC.sqlSelect1("select min(gcode) from gcode where levl=1");
      if (g1 != null)
        len = g1.length();
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }
    return len;
  }

  public static String oldGCode1 = null;
  public static int oldOption = -1;

  // String gcode 是否满足 oldGCode1 且 已有属性 !
  public static boolean isGCodeFilterValid(String gcode) {
    if (oldGCode1 == null) return false;
    String g = haveGCodeAttr(gcode);
    if (g == null) return false;
    getGCode1Len();
    if (g.startsWith(oldGCode1))
      return true;
    return false;
  }

  // 返回有属性的gcode [不含通配符] .
  public static String haveGCodeAttr(String gcode) {
    String g = getGCode(gcode);
    if (g == null || g.length() <= 0) return null;
    String attrCodes[] = new String[attrCount];
    String attrNames[] = new String[attrCount];
    try {
      if (getGCodeProperty(attrNames, attrCodes, g))
        return g;
      return null;
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }
    return null;
  }

  // 返回商品的gcode (截至第一个通配符); gcode 为空或含','时返回 null.
  public static String getGCode(String gcode) {
    // Whitespace is not treated as empty here, so only null or a comma list is rejected.
    if (gcode == null || gcode.indexOf(',') >= 0) return null;
    String g = ""; // 不含%,?等 通配符.
    for (int i = 0; i < gcode.length(); i++) {
      String c = gcode.substring(i, i + 1);
      // The pattern string also holds commas, but those were already rejected; e.g. "01A%B"
      // returns "01A".
      if ("%,*,_,?".indexOf(c) >= 0) return g;
      g += c;
    }
    return g;
  }

  public static boolean getGCodeProperty(String attrCodes[], String attrNames[], String gcode)
      throws SQLException {
    if (gcode == null || gcode.length() <= 0 || attrNames == null || attrNames.length <= 0)
      return false;
    // Doubles single quotes so the code stays inside the SQL literal.
    String quotedGCode = gcode.replace("'", "''");
    int gattr = JDBC.sqlSelectInt("select gattr from gcode where gcode='" + quotedGCode + "'");
    if (gattr == 0) return false;
    // Maps level-1 attribute code to its name, so the names below are looked up by the code stored
    // in each gattrN column.
    Hashtable attrHash = ErpPubl.createHashFromSql(new String[] { "select tcode,tname from s_attr where levl=1 order by tcode" }, 0, 1);
    String gcol = "";
    for (int i = 0; i < attrNames.length; i++)
      if ((gattr & (1 << (i + 1))) != 0) {
        if (gcol.length() > 0) gcol += ",";
        gcol += "gattr" + (i + 1);
      }
    if (gcol.length() <= 0) return false;
    String selectSql = "select " + gcol + " from gcode where gcode='" + quotedGCode + "'";
    Object row[] = JDBC.sqlSelect2(selectSql);
    int notNull = 0;
    // k walks the selected columns in order while i walks every slot, so row[k] lines up with the
    // i-th set bit; a slot with a null column keeps whatever name the caller passed in.
    for (int i = 0, k = 0; i < attrNames.length; i++)
      if ((gattr & (1 << (i + 1))) != 0) {
        if (row[k] != null) {
          attrCodes[i] = (String) row[k];
          attrNames[i] = (String) attrHash.get(row[k]);
        }
        if (attrNames[i] != null) notNull++;
        k++;
      }
    // Returns false when no used slot ends up with a name.
    if (notNull <= 0) return false;
    return true;
  }

  JCheckBox[] ckCode;
  JTextFieldA[] tfCode; // 选编码 SQL 条件 .
  int gcodeLen1 = 2; // 商品代码第一段长度.
  private boolean enableCodeFilterByCodeChecked; // 是否依checked控制编码是否可选?
  private ErpDialogPanel snaDialogPanel = null;
  public int showOption = 0;

  public ErpGCodeDialogPanel(ErpDialogPanel snaDialogPanel, int showOption) {
    this.snaDialogPanel = snaDialogPanel;
    this.showOption = showOption;
    this.gcodeLen1 = getGCode1Len();
  }

  // 根据商品号拿到商品属性 / 编码 字段名,对应外部直接用[码表]窗口查.
  private String[] label;

  // option 位1: 只显示标签不显示勾选框; 位2: 依勾选控制编码是否可选.
  public boolean setCodePanel(String gcode, int option)
      throws SQLException {
    String g = getGCode(gcode); // 不含%,?等 通配符.
    if (g == null || g.length() <= 0) return false;
    boolean setPanel = snaDialogPanel != null && snaDialogPanel.ckGAttrCode != null;
    // With option bit 1 set, no checkboxes are built and ckCode keeps its earlier value.
    if ((option & 1) == 0) ckCode = setPanel ? snaDialogPanel.ckGAttrCode : new JCheckBox[attrCount];
    tfCode = setPanel ? snaDialogPanel.tfGAttrCode : new JTextFieldA[attrCount]; // 选编码
                                                                                  // SQL
                                                                                  // 条件
    label = new String[attrCount]; // 显示名称(可改) !
    String attrCodes[] = new String[attrCount]; // 属性代码 不改 !
    if (!getGCodeProperty(attrCodes, label, g)) return false;
    enableCodeFilterByCodeChecked = (option & 2) != 0; // 控制编码是否可选?
    // && binds before ||, so the shared choices reset when the remembered prefix no longer matches
    // or the option changed; since oldOption starts at -1, the first call with an option of 0 or
    // more always resets.
    if (oldGCode1 != null && !g.startsWith(oldGCode1) || oldOption != option) {
      oldGCode1 = g.substring(0, gcodeLen1);
      oldOption = option;
      attrCheck = 0;
      for (int i = 0; i < attrCode.length; i++)
        attrCode[i] = "%";
    }
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.BOTH;
    setLayout(new GridBagLayout());
    for (int i = 0; i < label.length; i++)
      if (label[i] != null) {
        gbc.gridx = 0;
        gbc.weightx = 0;
        if ((option & 1) == 0) {
          if (setPanel) {
            ckCode[i].setText(label[i]);
            // With showOption 1, borrowed checkboxes and fields keep the state already on screen.
            if (showOption != 1) ckCode[i].setSelected((attrCheck & (1 << i)) != 0);
          } else
            ckCode[i] = new JCheckBox(label[i], (attrCheck & (1 << i)) != 0);
          add(ckCode[i], gbc); // 勾选框
          // A listener is added on every call, which is why askGCodeAttr removes it again in
          // finally; otherwise shared checkboxes would pile up listeners.
          ckCode[i].addItemListener(this);
        } else
          add(new JLabel(label[i]), gbc);
        // Lookup lists only deeper-level attribute values whose code starts with this slot's
        // level-1 code.
        SelectCodeDialog aidInput = new SelectCodeDialog(
            "select tcode,tname,shortcode from s_attr where levl>1 and tcode like '" + attrCodes[i]
                + "%'");
        aidInput.setParam(0, 1, 2, 17, label[i]);
        aidInput.setOption(8, false);
        if (setPanel) {
          if (showOption != 1) tfCode[i].setText(attrCode[i]);
          tfCode[i].setAidInputer(aidInput);
        } else
          tfCode[i] = new JTextFieldA(attrCode[i], 24, 1,
              aidInput);
        if (enableCodeFilterByCodeChecked) tfCode[i].setEnabled((attrCheck & (1 << i)) != 0); // 未勾选则不可选!
        gbc.gridx++;
        gbc.weightx = 1.0;
        add(tfCode[i], gbc);
        gbc.gridy++;
      }
    return true;
  }

  /*
   * 重载 DialogPanel.onOkExit() ... 读出勾选的: 商品属件 !
   */
  protected boolean onOkExit() {
    // Cleared checkboxes also clear their bit, so attrCheck mirrors the panel for every shown
    // slot, while bits of unshown slots stay as they were.
    if (ckCode != null)
      for (int i = 0; i < ckCode.length; i++)
        if (label[i] != null && ckCode[i] != null)
          if (ckCode[i].isSelected())
            attrCheck |= (1 << i);
          else
            attrCheck &= (~(1 << i));
    if (tfCode != null) {
      for (int i = 0; i < tfCode.length; i++)
        if (label[i] != null && tfCode[i] != null) {
          attrCode[i] = tfCode[i].getText();
          // Maps user wildcards to SQL LIKE wildcards, e.g. " 12* " becomes "12%"; a blank entry
          // becomes "%", which matches anything.
          if (attrCode[i] != null) attrCode[i] = attrCode[i].replace('*', '%').replace('?', '_').trim();
          if (attrCode[i].trim().length() <= 0) attrCode[i] = "%";
        }
      return true;
    }
    return true;
  }

  public static boolean askGCodeAttr(String gcode, int option,
      ErpDialogPanel snaDialogPanel) {
    return askGCodeAttr(gcode, option, null, snaDialogPanel, 0);
  }

  public static boolean askGCodeAttr(String gcode, int option,
      String title, ErpDialogPanel snaDialogPanel, int showOption) {
    ErpGCodeDialogPanel dp = new ErpGCodeDialogPanel(snaDialogPanel, showOption);
    // With a nonzero showOption the dialog is not meant to be shown, and onOkExit is called
    // directly to read the current values.
    dp.nonShow = showOption != 0;
    try {
      if (!dp.setCodePanel(gcode, option)) return false;
      boolean ret = dp.showDialog(title != null ? title : "商品属性") == 0;
      if (showOption != 0) ret = dp.onOkExit();
      dp.dialogParent.dispose();
      return ret;
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    } finally {
      if (dp.ckCode != null)
        for (int i = 0; i < dp.ckCode.length; i++)
          if (dp.ckCode[i] != null) dp.ckCode[i].removeItemListener(dp);
    }
    return false;
  }
}
