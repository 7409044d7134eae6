/*
 * Row-number column shown beside another JTable, using LineNumberModel over that table's model,
 * the same row height and RowHeaderRenderer cells. flagMouseOver holds one Boolean per row.
 * mouseMoved moves the single true flag to the row under the pointer, and prepareRenderer draws a
 * gray line border on the flagged row.
 */
package talbevex.ERPTrade;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

//表的行头
class RowHeader extends JTable
{
	//鼠标事件
	//把所有行的状态都存放在Vector中，鼠标所在行的状态为true，其它的为false
	//这样渲染的时候就比较方便
	Vector flagMouseOver = new Vector();
	//鼠标所在的行
	int mouseAtRow = 0;
	
	//构造函数
	public RowHeader(JTable table)
	{
		//创建一个数据模型
		LineNumberModel listModel = new LineNumberModel(table.getModel());
		//设置模型
    	this.setModel(listModel);
    	//高度
    	this.setRowHeight(table.getRowHeight());
    	//设置渲染
    	this.getColumn("").setCellRenderer(new RowHeaderRenderer());
		//禁止滚动
    	this.setAutoscrolls(false);
	}
	
	//prepare
	//override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component comp = super.prepareRenderer(renderer, row, column);
		// With an empty flag list no row gets a border.
		if ((!flagMouseOver.isEmpty()) && ((Boolean) flagMouseOver.get(row)).booleanValue())
		{
			((JComponent)comp).setBorder(BorderFactory.createLineBorder(Color.gray,1));
			return comp;
		}
		((JComponent)comp).setBorder(null);
		return comp;
	}

	//mouseMoved
	public void mouseMoved(MouseEvent e) 
	{
		int row = this.rowAtPoint(e.getPoint());
		// -1 marks "no row highlighted yet", so only the new row is set.
		if(mouseAtRow == -1)
		{	
			mouseAtRow = row;
			flagMouseOver.set(mouseAtRow, new Boolean(true));
			repaint();
			revalidate();
		}
		else if(row != mouseAtRow)
		{
			flagMouseOver.set(mouseAtRow, new Boolean(false));	
			flagMouseOver.set(row, new Boolean(true));
			repaint();
			revalidate();
			mouseAtRow = row;
		}
	}
}
