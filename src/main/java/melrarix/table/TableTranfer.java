/*
 * Carries a TableTranferData through the clipboard or drag and drop under a single custom flavor,
 * tableDataFlavor. Only that flavor is offered and accepted; getTransferData returns null for any
 * other flavor instead of throwing.
 */
package melrarix.table;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TableTranfer implements Transferable, ClipboardOwner
{
	public static DataFlavor tableDataFlavor = null;

	static
	{
		// A failure is only printed, which leaves tableDataFlavor null.
		try
		{
			tableDataFlavor = new DataFlavor(TableTranferData.class, "Transfer table data");
		}catch (Exception e)
		{
			System.out.println(e);
		}
	}

	private TableTranferData tData;

	public TableTranfer(TableTranferData transferData)
	{
		setTranferData(transferData);
	}

	public void setTranferData(TableTranferData t)
	{
		tData = t;
	}

	public Object getTransferData()
	{
		return tData;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		DataFlavor flavors[] =
		{ tableDataFlavor };
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.equals(tableDataFlavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if (flavor.equals(tableDataFlavor))
			return tData;
		return null;
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}

	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError, so callers need no
	 * checked-exception handling.
	 */
	static Class classForName(String s)
	{
		try
		{
			return Class.forName(s);
		}catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
