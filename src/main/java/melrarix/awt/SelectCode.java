/*
 * Lets the user pick a code from a CodeData table, either by typing a pattern into the text field
 * or by walking the code hierarchy in the list. doAidInput opens the dialog through _doShowDialog,
 * and each exit button press goes to onExit. onExit returns false to keep the dialog open after
 * refilling the list through addList or refreshListForCodeText, and returns true to close it once
 * a row is picked. The picked row is left in selectedValue, from which doAidInput builds the
 * returned string. The options bits, the focus record in lastFocusedComponent and the combo's
 * filter mode steer each of these steps.
 */
package melrarix.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import melrarix.dx.CodeData;
import melrarix.table.CodeNameMap;
import melrarix.util.AidInputer;
import melrarix.util.Filter;
import melrarix.util.Utilities;
import melrarix.util.ValueText;

/**
 * melrarix.dx.CodeData的辅助填写对话框：
 * 上方为过滤方式下拉框和编码输入框，下方为编码列表。
 */

public class SelectCode extends DialogPanel implements AidInputer,
    FocusListener, MouseListener, CodeNameMap, KeyListener {

   protected final JButton selectButton = new JButton("选中"),
      prevButton = new JButton("上级"),
      refreshButton = new JButton("刷新"),
      addNewButton = new JButton("新加");
   /**
    * Source table, read by (row, column): column 0 is the code, 1 the name, 2 the second name, and
    * columns from 3 on hold extra values.
    */
   protected CodeData codeData;
   /**
    * Its items are the filter modes, and the selected index picks the column addList matches
    * against.
    */
   protected final JComboBox cbListFilterMode = new JComboBox();
   protected final JTextField codeTextField = new JTextField();
   protected final DefaultListModel listModel = new DefaultListModel();
   protected final JList list;
   boolean mutiSelectable;
   String title;
   protected String[] listFilterModeText;

   /**
    * Bit flags read by this class. Bit 1 lists every level and picks at the first press on a list
    * row. Bit 4 lets the select button pick at once. 0x100 or 0x200 appends the name or the joined
    * path name to the returned code. 0x1000 empties the list after a single-select dialog.
    */
   protected int options;

   /**
    * Extra pattern passed to Utilities.likeOneOf; when set, a row must also match it to be listed.
    */
   String sextFilter;
   /**
    * Row picked by the last onExit with result 0 or 1, as a ValueText whose value is the Integer
    * row index; doAidInput reads it after the dialog closes.
    */
   public ValueText selectedValue;
   /**
    * Tells onExit whether to act on the list selection or on the typed text. It starts on the text
    * field, so a press before any focus change filters by the text.
    */
   protected JComponent lastFocusedComponent = codeTextField;
   /**
    * 非编码表字段的自定义过滤器
    */
   public Filter filter;

   public CodeData getCodeData() {
      return codeData;
   }

   /**
    * 构造方法
    */
   public SelectCode(String title) {
      this(title, false);
   }

   public SelectCode(String title, boolean mutiSelectable) {
      this.mutiSelectable = mutiSelectable;
      // Multi-select mode swaps in MutiSelectableList, and doAidInput then joins all selected
      // codes instead of using selectedValue.
      this.list = mutiSelectable ? new MutiSelectableList(this.listModel) : new JList(this.listModel);
      // The inherited okButton is replaced here by the drill-down button.
      this.okButton = new JButton("下级");
      refreshButton.setVisible(false);
      this.addNewButton.setEnabled(false);
      this.addNewButton.setVisible(false);

      this.title = title;

      // Add Listeners
      this.codeTextField.addFocusListener(this);
      this.list.addFocusListener(this);
      this.list.addMouseListener(this);

      // onExit reads result 2 as going up a level and result 4 as refresh, which are the positions
      // prevButton and refreshButton take in this array; results 3 and 5 close the dialog.
      this.exitOptions = new JButton[]{this.okButton, this.selectButton, this.prevButton, this.cancelButton, this.refreshButton,
         this.addNewButton};

      // codeData is still null at this point, so resetListFilterModeText leaves the combo empty;
      // the modes are filled in when _doShowDialog calls it again.
      this.setListFilterModeText(new String[]{"编码", "名字", "简码"});

      // Add Layout
      this.setLayout(new GridBagLayout());
      // Row 0 holds the filter combo in column 0 and the text field in column 1, which takes all
      // spare width; row 1 holds the scrolled list across both columns and takes the spare height.
      initGBC();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      this.add(this.codeTextField, gbc);

      initGBC();
      gbc.gridx = 0;
      gbc.gridy = 0;
      this.add(this.cbListFilterMode, gbc);

      initGBC();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 2;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.fill = GridBagConstraints.BOTH;
      final JScrollPane jscrollpane = new JScrollPane(this.list);
      jscrollpane.setPreferredSize(new Dimension(350, 250));
      this.add(jscrollpane, gbc);

      this.nPosOption |= 3;

      if (!mutiSelectable)
         this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.list.setAutoscrolls(true);
      this.list.addListSelectionListener(this);
      this.cbListFilterMode.addItemListener(this);
      this.codeTextField.addKeyListener(this);

      // With these turned off, okButton is the only exit button here that can become the dialog's
      // default button.
      this.prevButton.setDefaultCapable(false);
      this.selectButton.setDefaultCapable(false);
      this.cancelButton.setDefaultCapable(false);
      this.refreshButton.setDefaultCapable(false);
      this.addNewButton.setDefaultCapable(false);
      this.addNewButton.setRequestFocusEnabled(false);
   }

   public SelectCode(CodeData codeData, String title) {
      this(title);
      // Set after this(title) has already built the combo, so the combo stays empty until
      // resetListFilterModeText runs again.
      this.codeData = codeData;
   }

   public SelectCode(CodeData codeData, String title, boolean bMutiSelectable) {
      this(title, bMutiSelectable);
      this.codeData = codeData;
   }

   public void setListFilterModeText(String[] listFilterModeText) {
      this.listFilterModeText = listFilterModeText;
      resetListFilterModeText();
   }

   /**
    * Rebuilds the combo from listFilterModeText, capped at codeData's column count so that no mode
    * points at a missing column; with three texts and a two-column table, only the code and name
    * modes appear.
    */
   public void resetListFilterModeText() {
      int maximun = 0;
      cbListFilterMode.removeAllItems();
      if (codeData != null)
         maximun = codeData.getColCount();
      if (listFilterModeText != null)
         for (int i = 0; i < listFilterModeText.length && i < maximun; i++)
            cbListFilterMode.addItem(listFilterModeText[i]);
   }

   public void setOptions(int optionFlag, boolean bOnOff) {
      if (bOnOff)
         options |= optionFlag;
      else
         options &= ~optionFlag;

      // Bit 1 hides drilling down and going up, since in that mode the list already shows every
      // level.
      okButton.setVisible((options & 1) == 0);
      prevButton.setVisible((options & 1) == 0);
      defaultExitButton = isOk() ? 0 : 1;
   }

   public void setExtFilter(String filter) {
      sextFilter = filter;
   }

   public void setCodeData(CodeData codeData) {
      this.codeData = codeData;
   }

   /**
    * Refills the list. A null sCodeFilter lists the children of the selected row, or everything
    * with '*' on column 0 when nothing is selected; otherwise rows whose chosen column matches the
    * pattern are listed. A negative nFilterColumn means the combo's current mode.
    */
   public void addList(String sCodeFilter, int nFilterColumn) {
      if (codeData == null)
         return;

      int nFirstRow = 0;
      int maximun = cbListFilterMode.getItemCount();

      // findout the starting row and parentName of the subList
      if (nFilterColumn < 0)
         nFilterColumn = cbListFilterMode.getSelectedIndex();
      String parentName = null;
      int nParentNameLen = 0;

      if (sCodeFilter == null) {
         ValueText valueText = getListSelectedValue();
         if (valueText != null) {
            // Drilling down starts just after the selected row and takes its code as the prefix,
            // so the loop below relies on a parent's children following it as one run of codes
            // that all start with the parent's code.
            nFirstRow = ((Integer)valueText.getValue()).intValue() + 1;
            parentName = codeData.getCode(nFirstRow - 1, 0);
            nParentNameLen = parentName.length();
         }
         if (parentName == null) {
            sCodeFilter = "*";
            nFilterColumn = 0;
         }
      }

      try {
         listModel.removeAllElements();
      } catch (Exception e) {
      }

      // process list
      String codeLast = null;
      // With rows 01, 0101, 010101, 02 and options bit 1 clear, 01 is listed, 0101 and 010101 are
      // skipped as longer codes that start with 01, and 02 is listed. codeLenLast starts at 0, so
      // the first row is never skipped.
      for (int nRow = codeData.getRowCount(), rowLast = nFirstRow, codeLenLast = 0; rowLast < nRow; rowLast++) {
         String code = codeData.getCode(rowLast, 0);
         if (code == null)
            continue;
         int codeLen = code.length();

         // when listing the sub entries of a parent, stop at the first code
         // outside of that parent
         if (nParentNameLen > 0
            && (codeLen < nParentNameLen || !(code.substring(0, nParentNameLen).equals(parentName))))
            break;

         // skip the children of the last accepted code, that is, list the
         // parent only
         if ((options & 1) == 0
            && (codeLen > codeLenLast && codeLenLast > 0) && code.substring(0, codeLenLast).equals(codeLast))
            continue;

         String name = codeData.getCode(rowLast, 1); // always retrieve the
         // standard
         // name
         String expand = codeData.getCode(rowLast, 2); // always retrieve the
         // second name
         boolean isAccept = true;
         // sCodeFilter is null only when drilling into a selected row, and then every child in
         // range is accepted without pattern checks.
         if (sCodeFilter != null) {
            String value = null;
            // Mode 1 matches the name, mode 2 the second name, and 3 and above an extra column
            // within the combo's range. Anything else, including -1 from an empty combo, matches
            // the code.
            if (nFilterColumn == 1) // codeName
               value = name;
            else if (nFilterColumn == 2)
               // second name
               value = expand;
            else if (nFilterColumn < 3 || nFilterColumn >= maximun)
               value = code;
            else
               value = codeData.getCode(rowLast, nFilterColumn);
            // The custom filter receives the code, the name, the Integer row and the table, in
            // that order.
            isAccept = value != null && Utilities.like(value, sCodeFilter, true)
               && (sextFilter == null || Utilities.likeOneOf(value, sextFilter))
               && (filter == null || filter.filterAccept(new Object[]{code, name, new Integer(rowLast), codeData}));
         }

         if (isAccept) {
            String sCodeName = null;
            if (name != code)
               sCodeName = name;
            // The second name is shown in brackets only in second-name mode; extra columns from 3
            // up to the combo's item count are always appended the same way.
            if (nFilterColumn == 2 && expand != null) {
               if (sCodeName == null)
                  sCodeName = "";
               sCodeName += " [" + expand + "]";
            }
            for (int i = 3; i < maximun; i++) {
               String sTmp = codeData.getCode(rowLast, i);
               if (sTmp != null) {
                  sCodeName += " [" + sTmp + "]";
               }
            }
            // The displayed text is the code, then ':' and the name and bracketed parts;
            // doAidInput and _doShowDialog cut at the first ':' to get the code back.
            if (sCodeName != null)
               sCodeName = code + ":" + sCodeName;
            else
               sCodeName = code;
            // The element's value is the row index, which onExit, getListSelectedCode and
            // doAidInput use to read the table again.
            ValueText element = new ValueText(sCodeName, new Integer(rowLast));
            listModel.addElement(element);
            codeLast = code;
            codeLenLast = codeLen;
         }
      }

      // Focusing the list lets focusGained mark it as the last focused component, so the next
      // press acts on the first row.
      if (listModel.size() > 0) {
         list.requestFocus();
         list.setSelectedIndex(0);
      }
   }

   /**
    * Builds a pattern from the typed text and lists the matches in the combo's current mode.
    */
   private void refreshListForCodeText() {
      boolean hasWildcard = false;
      String codeToShow = codeTextField.getText();

      for (int i = 0; i < codeToShow.length(); i++) {
         char c = codeToShow.charAt(i);
         if (c == '*' || c == '?')
            hasWildcard = true;
      }

      int mode = cbListFilterMode.getSelectedIndex();

      // mode 1 matches the name anywhere, other modes match the prefix
      if (!hasWildcard) {
         if (mode != 1)
            codeToShow += "*";
         else
            codeToShow = "*" + codeToShow + "*";
      }
      // For example, '01' in code mode becomes '01*' and 'li' in name mode becomes '*li*'; text
      // that already holds '*' or '?' is used as typed.
      addList(codeToShow, mode);
   }

   /**
    * Decides, for a pressed exit button, whether the dialog closes (true) or stays open with a
    * refilled list (false). Results 0 and 1 are handled alike, except that with options bit 4
    * result 1 picks at once.
    */
   protected boolean onExit(int nResult) {
      if (nResult == 0 || nResult == 1) {
         selectedValue = null;
         // check if already selected and without new adds
         if (lastFocusedComponent == list
            && (selectedValue = (ValueText)list.getSelectedValue()) != null) {
            if ((options & 1) != 0 || (nResult == 1 && (options & 4) != 0))
               return true;
            else
               addList(null, -1); // this is a trick, adds only sublist of the
            // selected node
         } else {
            refreshListForCodeText(); // add list according to code
            // editCode
         }
         // An empty child list after drilling means the selected row has no children, so that row
         // is taken as the pick.
         if (listModel.size() == 0 && selectedValue != null) {
            return (true);
         }
      } else if (nResult == 2) { // prev
         // Going up: with a path of fewer than three rows, the full list is shown. Otherwise the
         // code three from the end plus '?*' lists every longer code under it, and addList's child
         // skipping cuts that down to its first level.
         int[] paths = codeData.getParentRowPath(getListSelectedCode());
         if (paths == null)
            return false;
         String codeFilter = "*";
         if (paths.length >= 3) {
            codeFilter = codeData.getCode(paths[paths.length - 3], 0) + "?*";
         }
         addList(codeFilter, 0);
      } else if (nResult == 4) {
         refresh();
         return false;
      }
      // Results 3 and 5 close the dialog; result 2, and 0 or 1 without a pick, keep it open.
      if (nResult > 2)
         return true;
      return false;

   }

   protected ValueText getListSelectedValue() {
      return (ValueText)list.getSelectedValue();
   }

   public String getListSelectedCode() {
      ValueText valueText = (ValueText)list.getSelectedValue();
      if (valueText == null)
         return null;
      int row = ((Integer)valueText.getValue()).intValue();
      return codeData.getCode(row, 0);
   }

   /**
    * In code mode the given text goes into the field cut at its first ':', so '0101:name' becomes
    * '0101'.
    */
   protected int _doShowDialog(Component c, String s, int type) {
      if (dialogParent == null)
         createDialogParent(c, null, exitOptions);

      int nMode = cbListFilterMode.getSelectedIndex();
      if (type == 0 && nMode >= cbListFilterMode.getItemCount())
         nMode = 0;
      if (nMode < 0)
         nMode = 0;

      if (nMode == 0) {
         codeTextField.setText(s);
         if (s != null) {
            int nCommaIndex = s.indexOf(':');
            if (nCommaIndex >= 0)
               s = s.substring(0, nCommaIndex);

            codeTextField.setText(s);
            int nLength = s.length();
            // A text of one character or less gets the caret at its end; longer text is fully
            // selected, so typing replaces it.
            codeTextField.setSelectionStart(nLength <= 1 ? nLength : 0);
            codeTextField.setSelectionEnd(nLength);
         }
      }
      try {
         // Type 0 forces code mode and type 1 the last mode, while other types keep the previous
         // index. An empty combo makes setSelectedIndex throw, and the catch absorbs it.
         resetListFilterModeText();
         if (type == 0)
            nMode = 0;
         if (type == 1)
            nMode = cbListFilterMode.getItemCount() - 1;
         cbListFilterMode.setSelectedIndex(nMode);
      } catch (Exception e) {
      }
      // The dialog gets 3/5 of the screen in each direction, so a 1920x1080 screen gives 1152x648.
      Dimension d = getToolkit().getScreenSize();
      d.width = d.width * 3 / 5;
      d.height = d.height * 3 / 5;
      return doShowDialog(title != null ? title : "选择", d, codeTextField);
   }

   public String doAidInput(Component c, String s, int type) {
      int nRtn = _doShowDialog(c, s, type);
      // Multi-select ignores selectedValue and joins the selected entries' codes with commas, so
      // entries '01:a' and '02:b' give '01,02'; with no selection the result is null.
      if (mutiSelectable && (nRtn == 0 || nRtn == 1)) {
         // 多选时返回以逗号分隔的所选编码
         Object[] values = list.getSelectedValues();
         if (values == null)
            return null;
         String sRtn = null;
         for (int i = 0; i < values.length; i++) {
            String code = values[i].toString();
            int nCommaIndex = code.indexOf(':');
            if (nCommaIndex >= 0) {
               code = code.substring(0, nCommaIndex);
            }
            if (sRtn == null)
               sRtn = code;
            else
               sRtn += "," + code;
         }
         return sRtn;
      } else {
         // Bit 0x1000 empties the list after the dialog, so the next showing starts without the
         // old rows.
         if ((options & 0x1000) != 0) {
            try {
               listModel.removeAllElements();
            } catch (Exception e) {
            }
         }
         if ((nRtn != 0 && nRtn != 1) || selectedValue == null)
            return null;
         int row = ((Integer)selectedValue.getValue()).intValue();
         String sRtn = codeData.getCode(row, 0);

         // Bit 0x100 appends ':' and the row's name; otherwise bit 0x200 appends ':' and the path
         // name from findFullName, such as '0101:A-B'. An empty or null name leaves the code bare.
         if ((options & 0x100) != 0) {
            String codeName;
            codeName = codeData.getCode(row, 1);
            if (codeName != null && codeName.length() > 0)
               sRtn += ":" + codeName;
         } else if ((options & 0x200) != 0) {
            String fullName = findFullName(sRtn);
            if (fullName != null && fullName.length() > 0)
               sRtn += ":" + fullName;
         }

         return sRtn;
      }
   }

   /**
    * Joins the column-1 names of every row in the code's parent path with '-', and returns null
    * when there is no path.
    */
   public String findFullName(String code) {
      String fullName = "";
      int[] paths = codeData.getParentRowPath(code);
      if (paths == null)
         return null;

      for (int i = 0; i < paths.length; i++) {
         if (i > 0)
            fullName += "-";
         fullName += codeData.getCode(paths[i], 1);
      }

      return fullName;
   }

   protected void onListSelectionValueChanged(JList list, int firstIndex, int lastIndex, boolean isAdjusting) {
      if (list != this.list)
         return;
   }

   /**
    * Entering the text field deselects the list row, so a later prev press or getListSelectedCode
    * sees no selection.
    */
   public void focusGained(FocusEvent e) {
      if (e.getSource() == codeTextField) {
         lastFocusedComponent = codeTextField;
         int sels = list.getSelectedIndex();
         if (sels >= 0)
            list.removeSelectionInterval(sels, sels);
      } else if (e.getSource() == list) {
         lastFocusedComponent = list;
      }
   }

   public void focusLost(FocusEvent e) {
   }

   // /////////////////////////////////////////////////////////////
   // MouseListener interface
   public void mouseClicked(MouseEvent e) {
      // A double click on the list acts like the drill button: the dialog closes, with exit value
      // 0, only when onExit returns true.
      if (e.getClickCount() == 2 && e.getSource() == list && onExit(0)) {
         exitValue = 0;
         closeFrame();
      }
   }

   public void mousePressed(MouseEvent e) {
   }

   public void mouseReleased(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   protected void onComboboxItemSelected(JComboBox cb, Object selItem) {
      if (cb == cbListFilterMode)
         codeTextField.requestFocus();
   }

   public String getNameByCode(Object code) {
      return codeData == null ? null : codeData.getNameByCode(code);
   }

   public Object[][] getCodeNameAsArray() {
      return codeData == null ? null : codeData.getCodeNameAsArray();
   }

   // /////////////////////////////////////////////////////////////
   // KeyListener interface implementator
   public void keyTyped(KeyEvent e) {
   }

   /**
    * Up and down in the text field cycle the filter mode with wraparound; with three modes, up
    * from 0 goes to (0 - 1 + 3) % 3 = 2. With one mode or none, nothing happens.
    */
   public void keyPressed(KeyEvent e) {
      // adjust the cbListFilterMode by UP/DOWN
      if (e.getSource() == codeTextField) {
         byte b = 0;
         if (e.getKeyCode() == KeyEvent.VK_UP)
            b = -1;
         else if (e.getKeyCode() == KeyEvent.VK_DOWN)
            b = 1;
         int n = cbListFilterMode.getItemCount();
         if (n > 1 && b != 0) {
            int chBox = cbListFilterMode.getSelectedIndex();
            cbListFilterMode.setSelectedIndex((chBox + b + n) % n);
         }
      }
   }

   public void keyReleased(KeyEvent e) {
   }

   /**
    * Reloads the table and lists every row; -1 means the combo's current mode.
    */
   public void refresh() {
      codeData.refresh(false);
      addList("*", -1);
   }

   public void setRefreshable(boolean bVisible) {
      refreshButton.setVisible(bVisible);
   }

   public JList getList() {
      return list;
   }

}
