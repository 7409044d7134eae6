package talbevex.ERPTrade;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * One check box is reused for every row, so the returned component must be painted before the next
 * call.
 */
public class CheckBoxItem implements ListCellRenderer
{
	private JCheckBox _box;
	public static void main(String[] args)
	{
		Object[] dummyData = new Object[20];
		for(int i=0; i<dummyData.length; i++)
		dummyData[i] = new StringBuffer().append("Item ").append(i).toString();
		JFrame frm = new JFrame("CheckBox list item.");
		// Closing the demo window ends the program.
		frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JList lst = new JList(dummyData);
		lst.setCellRenderer(new CheckBoxItem());
		frm.getContentPane().add(new JScrollPane(lst), "Center");
		frm.pack();
		frm.show();
	}

	public CheckBoxItem ()
	{
		_box = new JCheckBox ();
	}

	// renders each list item as a check box ticked when the item is selected
	public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// A null list value throws here.
		_box.setText (value.toString ());
		_box.setSelected (isSelected);
		return _box;
	}
}
