package melrarix.table;

import javax.swing.JComponent;

/**
 * Edits one table cell through a component handed to the table.
 */
public interface TableCellEditor {

  /**
   * start to edit a cell
   * @return the editor component
   */
  JComponent startTableCellEditor(Table s, Object value, TableColumn cell);

  void endTableCellEditor(Table s);

  JComponent getTableCellEditor();

  //**************** about value of editing
  Object getEditingValue();

  /**
   * prevCellHasFocus says whether focus came from the previous cell.
   */
  void setEditingValue(Object value, boolean prevCellHasFocus);

	boolean isModified(Object orignialValue);

	JComponent getFocusRequestComponent();

	/*
	 * key may be hooked by component of editor
	 */
	boolean keyUnTraversable(int ksId, int keyCode);
}
