package melrarix.table;

import javax.swing.JComponent;

/**
 * Supplies the component a TableCell paints its value with.
 */
public interface TableCellRenderer {

	/**
	 * Returns the component showing value, or null to paint nothing.
	 */
	JComponent getTableCellRenderer(Table table, Object value, TableColumn column,
			boolean cellSelected, boolean isFocused);
}
