package melrarix.table;

import java.util.EventObject;

/**
 * Event a Table passes to its TableListeners; the source is the table whose data set changed.
 */
public class TableEvent extends EventObject {

	/**
	 * EventObject rejects a null source with IllegalArgumentException.
	 */
	public TableEvent(Object source) {
		super(source);
	}
}
