/*
 * Edits a Color cell through a color chooser opened when the table asks shouldSelectCell. Choosing
 * a color stops editing with that value; closing the chooser without a choice cancels the edit.
 * The panel only shows the current color.
 */
package talbevex.ERPTrade;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

//颜色单元的编辑: 弹出颜色选择对话框, 确定时取所选颜色
class ColorTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private final JPanel panel = new JPanel();
	private Color color;

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column)
	{
		color = (Color) value;
		panel.setBackground(color);
		return panel;
	}

	public boolean shouldSelectCell(EventObject anEvent)
	{
		// showDialog returns null when the chooser is cancelled, which keeps the old value.
		Color c = JColorChooser.showDialog(panel, "Color", color);
		if (c != null)
		{
			color = c;
			panel.setBackground(c);
			stopCellEditing();
		}
		else
			cancelCellEditing();
		return true;
	}

	public Object getCellEditorValue()
	{
		return color;
	}
}
