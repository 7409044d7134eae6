/*
 * One button is reused to paint every row-header cell, labeled with the row's 1-based number.
 */
package talbevex.ERPTrade;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

//表的行头
class RowHeaderRenderer extends JButton implements TableCellRenderer 
{
	//构造函数
	RowHeaderRenderer()
	{
		super();
		this.setOpaque(true);
		this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		this.setHorizontalAlignment(CENTER);
	}
	
	//边框
	Insets zeroInsets = new Insets(0,0,0,0);

	//插入
	//override
	 public Insets getInsets()
	 {
	 	// Zero insets remove the button's padding so the number fits the row height.
	 	return zeroInsets;
	 }

	//渲染
	//override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// The cell value is ignored; row 0 shows "1".
		this.setText("" + (row + 1));
		return this;
	}
}
