/*
 * Draws a Color cell by filling this one reused panel with the value's color; selection and focus
 * are ignored, so every cell state looks the same.
 */
package talbevex.ERPTrade;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

//颜色单元的渲染: 用该颜色填充的面板
class ColorTableCellRenderer extends JPanel implements TableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		setBackground((Color) value);
		return this;
	}
}
