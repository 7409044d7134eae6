/*
 * Links a master balance grid to a detail ledger grid. Each navigation copies the current row's
 * sortColumn values into code, then refilters the detail view, or opens it and initialises
 * ldgTable on first use. As a RowFilterListener, filterRow admits only detail rows that match
 * those values. Columns listed in levlLenHash match by prefix; all other columns must match
 * exactly.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.util.Message;

class ErpLdgBalanceTable extends RecordTable implements RowFilterListener
{
	/**
	 * The view behind ldgTable; the constructor casts it, so that table must hold a DataSetView.
	 */
	DataSetView detailDataSetView;
	GridTable ldgTable;
	String[] sortColumn, code;
	/**
	 * Keys are sort column names; only whether a key is present matters, and it switches that
	 * column to prefix matching.
	 */
	public Hashtable levlLenHash;
	private Hashtable parmHash = new Hashtable();

	public ErpLdgBalanceTable(GridTable table, String[] sortKeyColumn, boolean bToDetailLvn)
	{
		if (bToDetailLvn)
		{
			// The viewdetail command is accepted only when requested; actionPerformed acts on it
			// only for an ErpGeneralLdgTable.
			this.setAcceptActionCommands(new String[]{"viewdetail"});
		}
		ldgTable = table;
		sortColumn = sortKeyColumn;

		detailDataSetView = (DataSetView)table.getDataSet();
		code = new String[sortKeyColumn.length];
	}

	public ErpLdgBalanceTable(GridTable table, String[] sortKeyColumn)
	{
		this(table, sortKeyColumn, false);
	}

	public void print()
	{
		ldgTable.print();
	}

	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		if (ldgTable instanceof ErpGeneralLdgTable)
		{
			if ((e.getActionCommand()).equals("viewdetail"))
			{
				((ErpGeneralLdgTable)ldgTable).loadDetailLdg();
			}
		}
	}

	public void keyPressed(KeyEvent e)
	{
		super.keyPressed(e);
		try
		{
			if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_L)
			{
				ErpPubl.locateTable(this, parmHash);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}
	}

	public void find()
	{
		try
		{
			ErpPubl.locateTable(this, null, "定位", parmHash);
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}
	}

	public void refilter()
	{
		try
		{
			for (int i=0; i<sortColumn.length; i++)
			{
				code[i] = dataSet.getString(sortColumn[i]);
			}

			// Locks the shared storage so refiltering and opening do not interleave with other
			// users of it.
			synchronized(detailDataSetView.getStorageDataSet())
			{
				if(detailDataSetView.isOpen())
				{
					detailDataSetView.refilter();
				}
				else
				{
					detailDataSetView.open();
					// The first open also initialises the detail table.
					ldgTable.initial();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}
	}

	protected void onRowNavigated(boolean toRemember)
	{
		super.onRowNavigated(toRemember);
		refilter();
	}

	public void filterRow(ReadRow readrow, RowFilterResponse rowfilterresponse)
	{
		boolean findCode = true;
		try
		{
			for (int i=0; i<sortColumn.length; i++)
			{
				String readCode = readrow.getString(sortColumn[i]);

				if (levlLenHash.get(sortColumn[i]) == null)
				{
					if (!code[i].equals(readCode))
					{
						findCode = false;
						break;
					}
				}
				else
				{
					// Prefix example: code "1002" admits "100201" but rejects "1003" or the
					// shorter "10".
					int len1 = code[i].length();
					int len2 = readCode.length();
					if (len2 < len1 || !code[i].equals(readCode.substring(0, len1)))
					{
						findCode = false;
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}

		if (findCode)
		{
			rowfilterresponse.add();
		}
		else
		{
			rowfilterresponse.ignore();
		}
	}
}
