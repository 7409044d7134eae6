/*
 * Builds a tabbed editor for rows of the sysoptions table and writes changed rows back.
 * Construction runs LoadOptItems, which reads one grp=100 row whose expl gives the window title
 * and whose vtext lists the tabs, then loads every row of the listed groups into OptionItem
 * objects. newSubPanel then builds one GridBag panel per tab and creates each item's widgets.
 * Values go into the widgets through ExchangeData(false) and back through ExchangeData(true). Key
 * and toggle events set an item's bModify flag, and onOkExit saves only modified items before
 * calling responeValueChange.
 */
package melrarix.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.MutilineTextAidInputer;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataConfig;

public class SysOptionDlg extends DialogPanel 
                                 implements KeyListener {
  /**
   * Window title from the expl column of the grp=100 row, or a fixed caption when no tabs are
   * defined; the static launchers pass it to showDialog.
   */
  public String szWndTitle = null;
  /**
   * One sysoptions row and the widgets that edit it: optflag picks the widget kind (0 text line, 4
   * check boxes, 8 radio buttons), optval holds the numeric value and szText holds the text value
   * or the choice list.
   */
  public static class OptionItem {
    public String szCaption = null;

    public int groupID = -1;
    public int orderID;
    public short optflag;
    public int optval;
    public String szText = null;
    public JLabel chdLabel = new JLabel();
    /**
     * Widgets in creation order; ExchangeData pairs the i-th toggle button with itemValue[i], so
     * this order must follow the choice list.
     */
    public Vector chdWndList = new Vector();
    public int nColumns = 1;
    /**
     * Set by key and toggle events after loading; onOkExit saves only items for which isModified
     * is true.
     */
    public boolean bModify = false;
    /**
     * Value of each choice for check and radio items, indexed like the entries of szText.
     */
    protected int[] itemValue = null;
    public ButtonGroup radioGroup = new ButtonGroup();

    public void initial() {
      bModify = false;
    }
    /**
     * A text item with optval 1, the aided input field, counts as modified even without a recorded
     * edit, so onOkExit writes it on every OK.
     */
    public boolean isModified() {
      if(bModify || (optflag == 0 && optval == 1)) return true;
      return false;
    }
    /**
     * A failing read is swallowed, leaving the fields read so far set and the rest unchanged; grp
     * and ord are read as short.
     */
    public void fromResultSet(ResultSet rs) {
      try {
        szCaption = rs.getString("expl");
        groupID = rs.getShort("grp");
        orderID = rs.getShort("ord");
        optflag = rs.getShort("optflag");
        optval = rs.getInt("optval");
        szText = Utilities.getAsString(rs.getObject("vtext"));
      } catch(Exception ex) {
      }
    }
    /**
     * Called by newSubPanel for each item shown on a tab; every call appends new widgets to
     * chdWndList.
     */
    public void createComponents() {
      JComponent item = null;
      if(szCaption != null && szCaption.length() > 0)
        chdLabel.setText(szCaption + "：");
      switch(optflag) {
        case 0:   // line text
          // optval 1 selects the aided input field with a multi-line helper instead of a plain
          // one-line field.
          if(optval != 1)
            item = new JTextField(szText, 10 );
          else {
            MutilineTextAidInputer replacer = new MutilineTextAidInputer(szCaption);
            item = new JTextFieldA(szText, 10, 1, replacer);
          }
          chdWndList.addElement(item);
          item.setMinimumSize(new Dimension(20, 28));
          item.setMaximumSize(new Dimension(320, 28));
          item.setPreferredSize(new Dimension(80, 28));
          break;
        case 8: // single choice radio buttons
        case 4: // bits list check buttons
          // szText is a ';' list of choices, each either a plain label or 'value:label'.
          String[] szList = Utilities.splitString(szText, ';');
          int nMaxWidth = 0;
          if(szList == null) break;
          itemValue = new int[szList.length];
          for(int i = 0; i < szList.length; i++) {
            // Default values: a radio choice takes its index, a check choice takes bit 1<<i, so
            // the third check box is worth 4.
            String itemText = szList[i] != null ? szList[i] : "";
            // check for value set:
            if(optflag == 8)
              itemValue[i] = i;
            else
              itemValue[i] = (0x01 << i);
            // A digits-only prefix before the first ':' (at position 1 or later) overrides the
            // default, e.g. '16:Audit' gives value 16 and label 'Audit'; any other prefix stays
            // part of the label, and a digit run too large for int makes parseInt throw.
            int dot = itemText.indexOf(':');
            if(dot > 0) {
              boolean bNumber = true;
              for(int k = 0; k < dot; k++) {
                char ch = itemText.charAt(k);
                if(ch < '0' || ch > '9') {
                  bNumber = false;
                  break;
                }
              }
              if(bNumber) {
                itemValue[i] = Integer.parseInt(itemText.substring(0, dot));
                itemText = itemText.substring(dot + 1);
              }
            }

            // Width is counted in bytes of the default charset, so a character encoded in several
            // bytes counts several times.
            byte[] tbuf = itemText.getBytes();
            int xw = tbuf.length;
            if(nMaxWidth < xw)
              nMaxWidth = xw;
            if(optflag == 4)
              item = new JCheckBox(itemText);
            else {
              item = new JRadioButton(itemText);
              radioGroup.add((JRadioButton)item);
            }
            chdWndList.addElement(item);
          }

          // Column count from the widest label: a 10-byte label gives (10+3)*8 = 104 pixels and
          // 780/104 = 7, clamped to 4; a 40-byte label gives 344 pixels and 2 columns.
          nMaxWidth += 3;
          nMaxWidth *= 8;     // chars to pixels
          if(nMaxWidth > 0)
            nColumns = 780 / nMaxWidth;
          
          if(nColumns < 1) nColumns = 1;
          if(nColumns > 4) nColumns = 4; 
 
          break;
      }
    }
    /**
     * true reads the widgets into szText or optval; false writes the stored values into the
     * widgets.
     */
    public void ExchangeData(boolean bSaveAndVerify) {
      if(optflag == 0) { // line text
        Enumeration ex = chdWndList.elements();
        while(ex.hasMoreElements()) {
          JTextField item = (JTextField) ex.nextElement();
          if(bSaveAndVerify)
            szText = item.getText();
          else
            item.setText(szText);
        }
      } else if(optflag == 4 || optflag == 8) {     // bits list or single choice
        // i walks chdWndList and itemValue together; buttons with empty text are skipped but still
        // advance i so later buttons keep their own values.
        int i = 0;
        // Saving rebuilds optval from zero, so with nothing selected it ends as 0.
        if(bSaveAndVerify)
          optval = 0;
        Enumeration ex = chdWndList.elements();
        while(ex.hasMoreElements()) {
          JToggleButton item = (JToggleButton) ex.nextElement();
          String tstr = item.getText();
          if(tstr.length() == 0) {
            i++;
            continue;
          }
          if(bSaveAndVerify) {
            // Check boxes add their values, e.g. boxes worth 1 and 4 checked give 5; a radio item
            // takes the first selected button's value and stops.
            if(item.isSelected())
              if(optflag == 4)
                optval += itemValue[i];
              else {
                optval = itemValue[i];
                break;
              }
          } else {
            // A check box is set when its bits overlap optval (optval 5 sets the boxes worth 1 and
            // 4); a radio button when its value equals optval.
            if(optflag == 4)
              item.setSelected((optval & itemValue[i]) != 0);
            else
              item.setSelected(optval == itemValue[i]);
          }

          i++;
        }
      }
    }
  } 


  /**
   * OptionItems in grp, ord order as loaded, shared by layout, value exchange, lookup and saving.
   */
  Vector optItems = new Vector();
  /**
   * Parallel arrays, one entry per tab: caption, group number and inclusive ord range of the items
   * shown; a maximum of -1 means no upper bound.
   */
  private String[] szTabNames = null;
  private int[] nTabOrdID = null;
  private int[] nMinItemOrdID = null;
  private int[] nMaxItemOrdID = null;
  JTabbedPane tabPane = new JTabbedPane();
  /**
   * Optional OptionItem subclass instantiated for each row in place of OptionItem.
   */
  Class itemClass = null;

  public SysOptionDlg(int nCrtApp) {
    this(nCrtApp, null);
  }

  public SysOptionDlg(int nCrtApp, Class nItemClass) {
    nPosOption = 1;
    nPosInsetY = 6;
    nPosInsetX = 6;
    // Must be set before setForAppName, because LoadOptItems uses it while loading rows.
    itemClass = nItemClass;
    setForAppName(nCrtApp);
  }

  /**
   * Places the items whose groupID is the tab's group and whose orderID lies in its range,
   * creating their widgets on the way; iRow carries the next free row across items.
   */
  protected JPanel newSubPanel(int nIndex) {
    JPanel panel = new JPanel(new GridBagLayout());

    int iRow = 0;
    int iCol = 0;
    Enumeration ex = optItems.elements();
    while(ex.hasMoreElements()) {
      OptionItem oitem = (OptionItem) ex.nextElement();
      if(oitem.groupID != nTabOrdID[nIndex] || oitem.orderID < nMinItemOrdID[nIndex]) continue;
      if(nMaxItemOrdID[nIndex] != -1 && oitem.orderID > nMaxItemOrdID[nIndex]) continue;
      oitem.createComponents();
      iCol = 0;
      initGBC();
      gbc.gridx = 0;
      gbc.gridy = iRow;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;

      // The caption fills the item's first row and spans as many columns as its choices use.
      if(oitem.szCaption != null && oitem.szCaption.length() > 0) {
        gbc.gridwidth = oitem.nColumns;
        panel.add(oitem.chdLabel, gbc);
        gbc.gridwidth = 1;
        iRow++;
      }
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      // iCol is 0 here, so check and radio items with a caption get a 12-pixel left indent on all
      // their buttons.
      gbc.insets = new Insets(0
        , (iCol == 0 && oitem.optflag > 0 && oitem.szCaption != null && oitem.szCaption.length() > 0) ? 6 * 2 : 0
        , 0, 0);
      // gbc.gridy still holds the caption's row, so the text field lands in column 1 beside its
      // label.
      if(oitem.optflag == 0) {
        Enumeration f_ex = oitem.chdWndList.elements();
        while(f_ex.hasMoreElements()) {
          gbc.gridx = 1;
          JTextField item = (JTextField) f_ex.nextElement();
          item.addKeyListener(this);
          panel.add(item, gbc);
        }
      } else if(oitem.optflag == 4 || oitem.optflag == 8) {
        Enumeration f_ex = oitem.chdWndList.elements();
        while(f_ex.hasMoreElements()) {
          JToggleButton item = (JToggleButton) f_ex.nextElement();
          String tstr = item.getText();
          if(tstr.length() == 0) continue;
          item.addItemListener(this);
          gbc.gridy = iRow;
          gbc.gridx = iCol++;
          panel.add(item, gbc);
          if(iCol >= oitem.nColumns) {
            iCol = 0;
            iRow++;
          }
        }
        if(iCol > 0) iRow++;
      } else if(oitem.optflag == 2 || oitem.optflag == 3 || oitem.optflag == 5) {
        Enumeration f_ex = oitem.chdWndList.elements();
        while(f_ex.hasMoreElements()) {
          gbc.gridx = 1;
          JComponent item = (JComponent) f_ex.nextElement();
          panel.add(item, gbc);
        }
      } else {
        Enumeration f_ex = oitem.chdWndList.elements();
        while(f_ex.hasMoreElements()) {
          JComponent item = (JComponent) f_ex.nextElement();
          gbc.gridy = iRow;
          gbc.gridx = iCol++;
          panel.add(item, gbc);
          if(iCol >= oitem.nColumns) {
            iCol = 0;
            iRow++;
          }
        }
        if(iCol > 0) iRow++;
      }
    }

    // A vertically weighted filler takes the spare height and keeps the rows at the top.
    initGBC();
    gbc.gridy = iRow;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.VERTICAL;
    panel.add(Box.createHorizontalGlue(), gbc);

    return panel;
  }

  /**
   * If LoadOptItems throws, the trace is printed and the panel is left empty and without a layout.
   */
  private void setForAppName(int nUpdateUserFlag) {
    try {
      LoadOptItems(nUpdateUserFlag);
    } catch(Exception ex) {
      ex.printStackTrace(Message.out);
      return;
    }

    if(szTabNames != null)
      for(int i = 0; i < szTabNames.length; i++) {
        JScrollPane spanel = new JScrollPane(newSubPanel(i) );
        tabPane.add(spanel, szTabNames[i]);
      }

    this.setLayout(new GridBagLayout());

    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weighty = 1;
    gbc.weightx = 1;
    // Without a tab list a fixed title and a message label are shown in a small panel.
    if(szTabNames != null)
      this.add(tabPane, gbc);
    else {
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.CENTER;
      szWndTitle = "系统选项";
      this.add(new JLabel("没有内容!"), gbc);
      this.setPreferredSize(new Dimension(260, 120));
    }

    // setSelected fires item events on the listeners added in newSubPanel, so initial() clears
    // bModify only after every value is in place.
    Enumeration ex = optItems.elements();
    while(ex.hasMoreElements()) {
        OptionItem oitem = (OptionItem) ex.nextElement();
        oitem.ExchangeData(false);
    }

    ex = optItems.elements();
    while(ex.hasMoreElements()) {
      OptionItem oitem = (OptionItem) ex.nextElement();
      oitem.initial();
    }
  }

  /**
   * Errors in the first query are swallowed and leave no tabs; errors from opening the second
   * query propagate to the caller.
   */
  protected void LoadOptItems(int resID) throws Exception {
    String sqlSelect = Utilities.format1("select expl,vtext from sysoptions where grp=100 and ord=%0"
      , String.valueOf(resID));

    Object[] obs = null;
    try {
      obs = JDBC.sqlSelect2((Connection) null, sqlSelect);
    } catch(Exception eef1) {
    }
    // Needs exactly the two selected values; otherwise no title or tabs are set and nothing
    // further is loaded.
    if(obs == null || obs.length != 2) return;
    szWndTitle = (String) obs[0];
    String szPage = Utilities.getAsString(obs[1]);
    // Tab entries are 'grp:name' or 'grp(range):name', e.g. '2(10,20):General' shows group 2 rows
    // with ord 10 to 20 on tab 'General'.
    if(szPage.length() > 0) {
      String[] tsplit = Utilities.splitString(szPage, ';');
      if(tsplit != null) {
        int count = tsplit.length;
        szTabNames = new String[count];
        nTabOrdID = new int[count];
        nMinItemOrdID = new int[count];
        nMaxItemOrdID = new int[count];
        for(int i = 0; i < count; i++) {
          String[] matchs = Utilities.splitString(tsplit[i], ':');
          // An entry without exactly one ':' is skipped, keeping zeros in the arrays and a null
          // name.
          if(matchs == null || matchs.length != 2) continue;
          nMaxItemOrdID[i] = nMinItemOrdID[i] = -1;
          int poses = matchs[0].indexOf('(');
          if(poses < 0)
            nTabOrdID[i] = Integer.parseInt(matchs[0]);
          else {
            nTabOrdID[i] = Integer.parseInt(matchs[0].substring(0, poses));
            String temp = matchs[0].substring(poses + 1);
            poses = temp.indexOf(')');
            if(poses > 0) temp = temp.substring(0, poses);
            // '(7)' sets only the maximum 7; '(3,)' gives 3 to 4096; '(,7)' keeps the minimum -1
            // with maximum 7.
            poses = temp.indexOf(',');
            if(poses < 0)
              nMaxItemOrdID[i] = Integer.parseInt(temp);
            else {
              String temp1 = temp.substring(0, poses);
              if(temp1.length() > 0)
                nMinItemOrdID[i] = Integer.parseInt(temp1);
              temp1 = temp.substring(poses + 1);
              if(temp1.length() > 0)
                nMaxItemOrdID[i] = Integer.parseInt(temp.substring(poses + 1));
              else nMaxItemOrdID[i] = 4096;
            }
          }
          szTabNames[i] = matchs[1];
        }
      }
    }

    boolean bHaveRecord = false;
    StringBuffer sql = null;
    // One OR term per tab, e.g. groups 2 and 5 give 'where grp=2 or grp=5 order by grp,ord'; this
    // ordering sets the order of items within each tab.
    if(nTabOrdID != null && nTabOrdID.length > 0) {
      sql = new StringBuffer("select * from sysoptions where ");
      for(int i = 0; i < nTabOrdID.length; i++) {
        if(i > 0) {
          sql.append(" or ");
        }
        sql.append("grp=");
        sql.append(nTabOrdID[i]);
      }
      sql.append(" order by grp,ord");
    }
    // no pages defined: nothing to load
    if(sql == null) return;

    // A failure while reading rows is swallowed, keeping the items read so far.
    Statement stmt = JDBC.getDefaultJdbcConnection().createStatement();
    ResultSet pk2 = stmt.executeQuery(sql.toString() );
    if(pk2 != null)
      try {
        while(pk2.next()) {
          bHaveRecord = true;
          OptionItem option = null;
          // The itemClass instance is used only if it can be created and is an OptionItem;
          // otherwise a plain OptionItem is made.
          if(itemClass != null) {
            try {
              Object oitem = itemClass.newInstance();
              if(oitem instanceof OptionItem)
                option = (OptionItem) oitem;
              else
                oitem = null;
            } catch(Exception eat) {
            }
          }
          if(option == null)
            option = new OptionItem();
          option.fromResultSet(pk2);
          optItems.addElement(option);
        }
      } catch(Exception eef1) {
      }
      if(pk2 != null) {
        pk2.close();
      }
      stmt.close();
  }

  /**
   * Returns the first item whose caption equals szFldName, within the named page's group, or among
   * all items when szPageName or the tab list is null.
   */
  private OptionItem getItemByName(String szPageName, String szFldName) {
    if(szFldName == null) return null;
    int nPageID = -1;
    if(szPageName != null && szTabNames != null) {
      nPageID = -2;
      for(int i = 0; i < szTabNames.length; i++) {
        if(szPageName.equals(szTabNames[i])) {
          nPageID = i;
          break;
        }
      }
    }

    Enumeration ex = optItems.elements();
    while(ex.hasMoreElements()) {
      OptionItem oitem = (OptionItem) ex.nextElement();
      // A named page that is not found ends the search at once; a found page limits the search to
      // its group, and no page name searches all items.
      if(nPageID == -2) break;
      if(nPageID >= 0 && oitem.groupID != nTabOrdID[nPageID]) continue;
      if(!szFldName.equals(oitem.szCaption)) continue;
      return oitem;
    }
    return null;
  }

  /**
   * Gives szText for text items and Integer optval for check and radio items, null otherwise;
   * values are those last stored in the item, not read from its widgets.
   */
  public Object getItemValue(String pageCaption, String itemCaption) {
    Object result = null;
    OptionItem otem = getItemByName(pageCaption, itemCaption);
    if(otem != null) {
      switch(otem.optflag) {
      case 0:
        result = otem.szText;
        break;
      case 4:   // bits list or single choice
      case 8:
        result = new Integer(otem.optval);
        break;
      }
    }
    return result;
  }
  
  /**
   * Reloads the application options for the current system; failures print a trace only in debug
   * mode.
   */
  protected void responeValueChange() {
    // override
    try {
      MainApp.updateAppOptions(ErpdataConfig.getCurrentIdSystem());
    } catch(Exception ex) {
        if (MainApp.isDebug) ex.printStackTrace(Message.out);
    }
  }
  
  /**
   * Reads each modified item's widgets, then writes its columns through JdbcUpdateRecord, leaving
   * out a null caption or text; a failed update is printed and the loop continues, and the method
   * returns true.
   */
  protected boolean onOkExit() {
      JdbcUpdateRecord jdbc = new JdbcUpdateRecord("sysoptions");
      Hashtable row = new Hashtable();
      Enumeration ex = optItems.elements();
      while(ex.hasMoreElements()) {
          OptionItem oitem = (OptionItem) ex.nextElement();
          if(oitem.isModified()) {
              oitem.ExchangeData(true);
              // The map is reused, so it is cleared for each item.
              row.clear();
              row.put("grp", new Integer(oitem.groupID));
              row.put("ord", new Integer(oitem.orderID));
              if(oitem.szCaption != null) row.put("expl", oitem.szCaption);
              row.put("optflag", new Integer(oitem.optflag));
              row.put("optval", new Integer(oitem.optval));
              if(oitem.szText != null) row.put("vtext", oitem.szText);
              try {
                  jdbc.updateRecord(row, true);
              } catch(SQLException ere) {
                  ere.printStackTrace(Message.out);
              }              
          }                                                
      }
      row.clear();
      jdbc.close();
      responeValueChange();

      return true;
  }


  /**
   * Maps the component's class to a flag (text field 0, check box 4, anything else 8) and returns
   * the item with that flag whose widget list holds the component, or null.
   */
  private OptionItem findOptionItem(Component aComponent) {
      if(aComponent == null) return null;
      byte compType = 0; // 0-TextField,4-CheckBox,8-RadioButton
      if(aComponent instanceof JTextField)
          compType = 0;
      else if(aComponent instanceof JCheckBox)
          compType = 4;
      else compType = 8;
      Enumeration ex = optItems.elements();
      while(ex.hasMoreElements()) {
          OptionItem oitem = (OptionItem) ex.nextElement();
          if(compType != oitem.optflag) continue;
          
          Enumeration fx = oitem.chdWndList.elements();
          while(fx.hasMoreElements()) {
              Component item = (Component) fx.nextElement();
              if(item.equals(aComponent)) return oitem;
          }
      }
      
      return null;
      
  }
  
  public void keyTyped(KeyEvent e) {
  }

  public void keyPressed(KeyEvent e) {
  }

  /**
   * Non-action keys mark the item modified; arrows and function keys do not.
   */
  public void keyReleased(KeyEvent e) {
      Component aComponent = e.getComponent();
      if(aComponent instanceof JTextField) {
          if(!e.isActionKey()) {
              OptionItem oitem = findOptionItem(aComponent);
              if(oitem != null) oitem.bModify = true;
          }          
      }
  }

  /**
   * Marks the owning item modified whether the button was selected or cleared.
   */
  protected void onToggleButtonSelected(JToggleButton btn, boolean isSelected) {
      OptionItem oitem = findOptionItem(btn);
      if(oitem != null) oitem.bModify = true;
  }
  
  
  /**
   * Shows the dialog for the grp=100 row whose ord is nCrtApp; true when showDialog returns 0.
   */
  public static boolean setSysOptions(int nCrtApp) {
    SysOptionDlg dlg = new SysOptionDlg(nCrtApp);
    return dlg.showDialog(dlg.szWndTitle) == 0 ? true : false;
  }

  /**
   * Uses the current configuration's idSystem; false when there is no current configuration.
   */
  public static boolean setCurrentOptions() {
    ErpdataConfig cfg = ErpdataConfig.getCurrentConfig();
    if(cfg != null) {
      SysOptionDlg dlg = new SysOptionDlg(cfg.idSystem);
      return dlg.showDialog(dlg.szWndTitle) == 0 ? true : false;
    }

    return false;
  }

  /**
   * This and the next two launchers use a fixed row ID but still return false without a current
   * configuration.
   */
  public static boolean setCurrentOptionsx() {
    ErpdataConfig cfg = ErpdataConfig.getCurrentConfig();
    if(cfg != null) {
      SysOptionDlg dlg = new SysOptionDlg(6);
      return dlg.showDialog(dlg.szWndTitle) == 0 ? true : false;
    }
    return false;
  }



  public static boolean setCurrentOptionr() {
    ErpdataConfig cfg = ErpdataConfig.getCurrentConfig();
    if(cfg != null) {
      SysOptionDlg dlg = new SysOptionDlg(2);
      return dlg.showDialog(dlg.szWndTitle) == 0 ? true : false;
    }
    return false;
  }

  public static boolean setCurrentOptione() {
    ErpdataConfig cfg = ErpdataConfig.getCurrentConfig();
    if(cfg != null) {
      SysOptionDlg dlg = new SysOptionDlg(7);
      return dlg.showDialog(dlg.szWndTitle) == 0 ? true : false;
    }
    return false;
  }

}
