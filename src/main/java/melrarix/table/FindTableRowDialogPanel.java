/*
 * Shows a search dialog over a table's data set. The user picks one of the given columns in a
 * combo box and types a pattern, a value or a comma-separated pair of values. Matching rows appear
 * in a list as "value : other columns" text. refreshList scans the data set rows, tests the
 * selected column either with a wildcard match or with comparisons against parsed values, and
 * fills the list model. Enter in the text field triggers that refresh. Enter in the list or a
 * double-click ends the dialog through onExit, which stores the chosen row index for
 * getSelectedRow.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.tac.Tac;
import melrarix.util.Utilities;
import melrarix.util.ValueText;

public class FindTableRowDialogPanel extends DialogPanel
        implements KeyListener, MouseListener {
    final Table table;
    final DataSet dataSet;
    /**
     * Column names searched, in the same order as the combo items and the columnDataType entries,
     * so a combo index is used directly as an index here.
     */
    final String[] columns;
    final JComboBox columnSelect = new JComboBox();
    final JTextField findText = new JTextField(16);
    final JList list = new JList(new DefaultListModel());
    /**
     * Type code for each column, taken from the table column or else from the data set column; it
     * stays 0 when neither lookup succeeds.
     */
    final int[] columnDataType;
    /**
     * Data set row chosen on an OK exit; -1 before any exit and after any other exit.
     */
    int selectedRow = -1;

    public FindTableRowDialogPanel(Table table, String columns[]) {
        this(table, null, columns);
    }
    /**
     * Returns the columns without the one at skipColumn, for the descriptive part of each list
     * item; e.g. {a,b,c} with skip 1 gives {a,c}. A negative index returns the whole array
     * unchanged.
     */
    private String[] listNameColumns(int skipColumn){
    	 if(skipColumn<0||skipColumn>columns.length)
    		 return columns;
    	 String[]usedColumns = new String[columns.length-1];
    	 for(int i=0,k=0; i<columns.length; i++){
    		 if( i != skipColumn) 
    			 usedColumns[k++] = columns[i];
    	 }
    	 return usedColumns;
    }
    public FindTableRowDialogPanel(Table table, DataSet dataSet, String columns[]) {
        this.table = table;
        this.dataSet = (dataSet != null) ? dataSet : table.getDataSet();
        this.columns = columns;
        columnDataType = new int[columns.length];
        // Each combo item shows the table column's caption when the table knows the column, else
        // the raw name, so combo index i matches columns[i].
        for (int i = 0; i < columns.length; i++) {
            TableColumn column = table.getColumn(columns[i]);
            columnSelect.addItem((column != null) ? column.displayCaption : columns[i]);
            if (column != null) {
                columnDataType[i] = column.dataType;
            } else {
                // A failed data set lookup is ignored, leaving type code 0, which sends the column
                // down the value-parsing branch of refreshList unless the text holds * or ?.
                try {
                    columnDataType[i] = this.dataSet.getColumn(columns[i]).getDataType();
                } catch (Exception e) {
                }
            }
        }
        defaultExitButton = -1;
        // Row 0 holds the column combo at the left and the stretching find field at the right; row
        // 1 holds the result list, which spans both columns and takes all spare space.
        setLayout(new GridBagLayout());
        initGBC();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 1;
        gbc.gridy = 0;
        add(findText, gbc);
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        add(columnSelect, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension(100, 300));
        add(scrollPane, gbc);
        // Key events from the field and the list, combo changes and list clicks are all routed
        // back to this panel.
        findText.addKeyListener(this);
        list.addKeyListener(this);
        columnSelect.addItemListener(this);
        list.addMouseListener(this);
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    /**
     * Clears any earlier result first, so only an exit with button 0 and a valid selection leaves
     * a row. Other buttons allow the exit; button 0 is refused when nothing suitable is selected.
     */
    protected boolean onExit(int exitButton) {
        selectedRow = -1;
        return (exitButton != 0) ? true : onOkExit();
    }

    /**
     * List items are ValueText objects whose value is the row index as an Integer, set in
     * refreshList.
     */
    protected boolean onOkExit() {
        Object selected = list.getSelectedValue();
        if (selected instanceof ValueText) {
            selectedRow = ((Integer)((ValueText)selected).getValue()).intValue();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the result list for the selected column and the find text. With allowAllList false,
     * blank text leaves the list empty. Any exception ends the scan silently and keeps the items
     * added so far, e.g. when the table has no find keys.
     */
    public void refreshList(boolean allowAllList) {
        try {
            DefaultListModel model = (DefaultListModel)list.getModel();
            model.removeAllElements();
            int selColumn = columnSelect.getSelectedIndex();
            if (selColumn < 0 || selColumn >= columns.length) {
                return;
            }
            String like = findText.getText();
            if ((like == null) || (!allowAllList && like.trim().length() == 0)) {
                return;
            }
            Object gt = null;
            Object lt = null;
            int inx = like.indexOf(',');
            // Type codes 16 and 12, or any * or ? in the text, select wildcard matching; text
            // without a comma is wrapped in *, so "ab" becomes "*ab*" and matches anywhere in the
            // value.
            if (columnDataType[selColumn] == 16 ||
                    columnDataType[selColumn] == 12 ||
                    (like.indexOf('*') >= 0) || (like.indexOf('?') >= 0)) {
                if (inx < 0) {
                    like = ('*' + like + '*');
                }
            } else {
                // Other types parse the text as values of the column's type: "a,b" gives a first
                // value from "a" and a second from "b", while text without a comma uses the same
                // text for both. A value that fails to parse stays null and its test is skipped.
                String gtxt = like;
                String ltxt = like;
                if (inx >= 0) {
                    gtxt = like.substring(0, inx);
                    ltxt = like.substring(inx + 1);
                }
                try {
                    gt = Utilities.parseStringFromVariantType(gtxt, columnDataType[selColumn]);
                } catch (Exception e) {
                }
                try {
                    lt = Utilities.parseStringFromVariantType(ltxt, columnDataType[selColumn]);
                } catch (Exception e) {
                }
            }
            int rowCount = dataSet.getRowCount();
            Variant variant = new Variant();
            String[] findKeys = table.getFindKeys();
            Vector tempPool = new Vector();
            // Items stay in row order when the selected column is the table's first find key;
            // otherwise they are collected in tempPool and sorted before being shown.
            boolean unsortedList = !findKeys[0].equals(columns[selColumn]);
            for (int row = 0; row < rowCount; row++) {
                dataSet.getVariant(columns[selColumn], row, variant);
                Object objValue = variant.getAsObject();
                // The column value is read through one reused Variant; null becomes an empty
                // string, and the text is trimmed before matching and display.
                String textValue = (objValue != null) ? Utilities.getAsString(objValue).trim() : "";
                boolean add;
                // Wildcard matching is also used when neither value parsed, e.g. text that does
                // not parse for the column's type.
                if (columnDataType[selColumn] == 16 ||
                        columnDataType[selColumn] == 12 ||
                        (gt == null && lt == null)) {
                    add = Utilities.likeOneOf(textValue, like, true);
                } else {
                    add = true;
                    try {
                        // A row is dropped when comparing the first value with it sets bit 2 in
                        // the valueCompare result, or when the comparison throws.
                        if (gt != null && (Tac.valueCompare(gt, objValue) & 2) != 0) {
                            add = false;
                        }
                    } catch (Exception e) {
                        add = false;
                    }
                    if (add) {
                        Object upperValue = lt;
                        // When the second value and the row value are both dates and the row value
                        // changes when rebuilt from its year, month and day alone, the comparison
                        // uses incDate(lt, 1) instead of the second value.
                        if (lt instanceof java.util.Date && objValue instanceof java.util.Date) {
                            java.util.Date date = (java.util.Date)objValue;
                            java.util.Date nodate = Utilities.toDate(Utilities.getDateYear(date),
                                    Utilities.getDateMonth(date),
                                    Utilities.getDateDay(date));
                            if (nodate.getTime() != date.getTime()) {
                                upperValue = Utilities.incDate((java.util.Date)lt, 1);
                            }
                        }
                        try {
                            // The row is dropped when this comparison sets bit 4, or when it
                            // throws.
                            if (lt != null && (Tac.valueCompare(upperValue, objValue) & 4) != 0) {
                                add = false;
                            }
                        } catch (Exception e) {
                            add = false;
                        }
                    }
                }
                if (add) {
                    // The item text joins the trimmed column value with the table's rendering of
                    // the other columns; rows where both parts are blank produce no item.
                    String findListText = table.buildFindListText(row,listNameColumns(selColumn));
                    if (textValue != null && textValue.trim().length() != 0
                            || findListText != null && findListText.trim().length() != 0) {
                        ValueText valueText = new ValueText(textValue + " : " + findListText, new Integer(row));
                        if (unsortedList) {
                            tempPool.addElement(valueText);
                        } else {
                            model.addElement(valueText);
                        }
                    }
                }
            }
            if (unsortedList) {
                ValueText[] unsortedArray = new ValueText[tempPool.size()];
                tempPool.toArray(unsortedArray);
                // Arrays.sort relies on ValueText's natural ordering, so in this case the order no
                // longer follows the rows.
                Arrays.sort(unsortedArray);
                for (int i = 0; i < unsortedArray.length; i++) {
                    model.addElement(unsortedArray[i]);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * KeyListener.
     */
    public void keyTyped(KeyEvent event) {
    }

    /**
     * Up and Down in the find field step the column combo and wrap around: with 3 columns, Up from
     * index 0 gives (0 - 1 + 3) % 3 = 2.
     */
    public void keyPressed(KeyEvent event) {
        if (event.getSource() == findText) {
            byte offset = 0;
            if (event.getKeyCode() == KeyEvent.VK_UP) {
                offset = -1;
            } else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
                offset = 1;
            }
            int numOfItems = columnSelect.getItemCount();
            if (numOfItems > 1 && offset != 0) {
                columnSelect.setSelectedIndex((columnSelect.getSelectedIndex() + offset + numOfItems) % numOfItems);
            }
        }
    }

    /**
     * Enter in the find field refreshes even for blank text. Enter in the list behaves like OK and
     * closes the frame only when a row is selected.
     */
    public void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            if (event.getSource() == findText) {
                refreshList(true);
            } else if (event.getSource() == list) {
                if (onExit(0)) {
                    setExitValue(0);
                    closeFrame();
                }
            }
        }
    }

    /**
     * A new column choice moves focus back to the field and refreshes, but blank text then leaves
     * the list empty.
     */
    protected void onComboboxItemSelected(JComboBox comboBox, Object item) {
        if (comboBox == columnSelect) {
            findText.requestFocus();
            refreshList(false);
        }
    }

    /**
     * MouseListener
     */
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == list) {
            // A double-click in the list acts like Enter there: the dialog exits with button 0
            // only when an item is selected.
            if (event.getClickCount() == 2) {
                if (onExit(0)) {
                    setExitValue(0);
                    closeFrame();
                }
            }
        }
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }
}
