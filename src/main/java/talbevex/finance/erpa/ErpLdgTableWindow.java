/*
 * DataWindow bound to one ErpLdgTable; it reports closable only once that table's thread field is
 * null and the base class agrees, and answers false if any step throws.
 */
package talbevex.finance.erpa;

import melrarix.table.DataWindow;

class ErpLdgTableWindow extends DataWindow
{
	private final ErpLdgTable table;

	ErpLdgTableWindow(ErpLdgTable dataTable) 
	{
		table = dataTable;
	}

	public boolean isClosable() 
	{
		try
		{
			// Tells the loading thread to stop, then waits for it to clear thread, busy-spinning
			// until it does.
			table.breakThread = true;
			// wait until the loading thread has stopped
			while (table.thread != null)
			{
			}
	
			return super.isClosable();
		}
		catch(Exception ex)
		{
			return false;
		}
	}
}
