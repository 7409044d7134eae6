package melrarix.table;

import melrarix.util.ObjectGetter;

/**
 * Supplies a bottom value of a TableColumn (see TableColumn.setBottomValue).
 */
public interface TableColumnObjectGetter extends ObjectGetter {

	/**
	 * True when the getter needs the column's value from before the row changed
	 * (TableColumn.valueBeforeRowChanged).
	 */
	boolean useOldColumnValue();
}
