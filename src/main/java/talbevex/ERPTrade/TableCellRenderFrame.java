/*
 * Test frame that shows PlanetTableModel in a JTable. Color cells use ColorTableCellRenderer and
 * ColorTableCellEditor, column 2 is edited through a combo box of the numbers 0 to 20, and each
 * row is 100 pixels high. Closing the window ends the whole process.
 */
package talbevex.ERPTrade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

//表格
class TableCellRenderFrame extends JFrame
{
	//构造函数
	public TableCellRenderFrame()
	{
		//标题
		setTitle("TableCellRenderTest");
		//大小
		setSize(300, 200);
		//关闭窗口时退出程序
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing this frame exits the JVM, not just the window.
				System.exit(0);
			}
		});

		//数据表
		TableModel model = new PlanetTableModel();
		JTable table = new JTable(model);

		//set up renderers and editors
		//设置渲染
		table.setDefaultRenderer(Color.class, new ColorTableCellRenderer());
		//设置编辑
		table.setDefaultEditor(Color.class, new ColorTableCellEditor());
		
		//comboBox
		JComboBox moonCombo = new JComboBox();
		// Adds 21 items, 0 through 20 inclusive.
		for (int i = 0; i <= 20; i++) 
			 moonCombo.addItem(new Integer(i));
		//TableColumn
		TableColumnModel columnModel = table.getColumnModel();
		// Index 2 is looked up in the view's column model, so the editor follows that column
		// position.
		TableColumn moonColumn = columnModel.getColumn(2);
		moonColumn.setCellEditor(new DefaultCellEditor(moonCombo));

		//row height
		table.setRowHeight(100);

		Container contentPane = getContentPane();
		contentPane.add(new JScrollPane(table), BorderLayout.CENTER);
	}
}
