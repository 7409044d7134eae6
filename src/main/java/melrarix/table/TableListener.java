/*
 * Callbacks a table sends around posting pending edits, saving dataset changes and refreshes; two
 * methods return a boolean answer to the caller, and dataSetChangeSaving may throw
 * DataSetException.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import java.util.EventListener;

public interface TableListener extends EventListener
{
	public abstract boolean postPendingValue(TableEvent event);

	public abstract void dataSetChangeSaving(TableEvent event) throws DataSetException;

	public abstract void dataSetChangeSaved(TableEvent event);

	public abstract boolean isDataSetChangedOrChanging(TableEvent event);

	public abstract void enableDataSetEvent(TableEvent event);

	public abstract void dataSetRefreshed(DataSet dataset);
}
