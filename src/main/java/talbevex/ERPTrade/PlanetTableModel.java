/*
 * Fixed sample data in a 9-by-5 array. setValueAt overwrites the array in place, and the column
 * classes come from the first row's values.
 */
package talbevex.ERPTrade;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

//TableCellRenderFrame 的示例数据: 行星名、半径、卫星数、气态、颜色
class PlanetTableModel extends AbstractTableModel
{
	/**
	 * Order must match the columns of cells.
	 */
	private final String[] columnNames = { "Planet", "Radius", "Moons", "Gaseous", "Color" };

	private final Object[][] cells = {
		{ "Mercury", new Double(2440), new Integer(0), Boolean.FALSE, Color.yellow },
		{ "Venus", new Double(6052), new Integer(0), Boolean.FALSE, Color.yellow },
		{ "Earth", new Double(6378), new Integer(1), Boolean.FALSE, Color.blue },
		{ "Mars", new Double(3397), new Integer(2), Boolean.FALSE, Color.red },
		{ "Jupiter", new Double(71492), new Integer(16), Boolean.TRUE, Color.orange },
		{ "Saturn", new Double(60268), new Integer(18), Boolean.TRUE, Color.orange },
		{ "Uranus", new Double(25559), new Integer(17), Boolean.TRUE, Color.blue },
		{ "Neptune", new Double(24766), new Integer(8), Boolean.TRUE, Color.blue },
		{ "Pluto", new Double(1137), new Integer(1), Boolean.FALSE, Color.black }
	};

	public String getColumnName(int c)
	{
		return columnNames[c];
	}

	//列类型决定表格所用的渲染和编辑(颜色列用 ColorTableCellRenderer/ColorTableCellEditor)
	public Class getColumnClass(int c)
	{
		// Row 0 gives String, Double, Integer, Boolean and Color, so JTable picks a text, number,
		// check-box or Color renderer for each column.
		return cells[0][c].getClass();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return cells.length;
	}

	public Object getValueAt(int r, int c)
	{
		return cells[r][c];
	}

	public void setValueAt(Object obj, int r, int c)
	{
		// Stores any object without checking it against the column class.
		cells[r][c] = obj;
	}

	//名称和半径不可改
	public boolean isCellEditable(int r, int c)
	{
		// c >= 2 covers moons, gaseous and color.
		return c >= 2;
	}
}
