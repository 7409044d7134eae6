package melrarix.table;

/**
 * Places the cells (left, top, width, height) of a Table, e.g. in a flow or a grid.
 */
public interface TableCellLayout {

	/**
	 * Writes the cell positions into the TableColumns of tabl.
	 */
	void layoutTableCells(Table tabl);
}
