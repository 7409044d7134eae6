/*
 * No-op TableListener for subclasses that override only what they need; by default
 * postPendingValue returns true, isDataSetChangedOrChanging returns false, and the rest do
 * nothing.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

public class TableListenerAdapter implements TableListener
{

	public boolean postPendingValue(TableEvent event)
	{
		return true;
	}

	public void dataSetChangeSaving(TableEvent event) throws DataSetException
	{}

	public void dataSetChangeSaved(TableEvent event)
	{}

	public boolean isDataSetChangedOrChanging(TableEvent event)
	{
		return false;
	}

	public void enableDataSetEvent(TableEvent event)
	{}

	public void dataSetRefreshed(DataSet dataset)
	{}
}
