/*
 * Keeps no data of its own: the row count is read from the wrapped model on every call, and this
 * model fires no events itself.
 */
package talbevex.ERPTrade;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

//行头的数据模型: 一列(列名为空), 行数同数据表, 值为行号(从1开始)
class LineNumberModel extends AbstractTableModel
{
	private final TableModel tableModel;

	public LineNumberModel(TableModel tableModel)
	{
		this.tableModel = tableModel;
	}

	public int getRowCount()
	{
		return tableModel.getRowCount();
	}

	public int getColumnCount()
	{
		return 1;
	}

	public String getColumnName(int column)
	{
		return "";
	}

	public Object getValueAt(int row, int column)
	{
		// Depends only on the row index, e.g. row 0 shows 1.
		return new Integer(row + 1);
	}
}
