/*
 * Aid inputer that shows item texts in a dialog list and returns the values of the selected rows,
 * joined by the delimiter.
 */
package melrarix.awt;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import melrarix.util.AidInputer;

public class ListAidInputer extends DialogPanel implements AidInputer
{
    String title;
    final String[] valueText;
    
	public ListAidInputer(String title, String[] itemText, String[] valueText, String retDeli)
	{
		this.title = title;
		// Without separate values the item texts themselves are returned; valueText is indexed by
		// list row, so it needs at least as many entries as itemText.
		if(valueText == null)valueText = itemText;
		this.valueText = valueText;
		this.retDeli = retDeli;
		setLayout(new BorderLayout());
		for (int i = 0; i < itemText.length; i++)
			listModel.addElement(itemText[i]);
		add(list, BorderLayout.CENTER);
	}
	
	public String doAidInput(java.awt.Component comp, String text, int aidMode)
	{
		// A dialog result other than 0, or no selection, returns null. Example: rows 0 and 2
		// selected, values a, b, c and delimiter ; give a;c.
		if(this.showDialog(comp, this.title) != 0)return null;
		
		final int[] sels = this.list.getSelectedIndices();
		
		String result = null;
		
		if(sels != null)
		for(int i = 0; i < sels.length; i++)
		{
			if( result != null && retDeli != null )
				result = result + retDeli;
				
			if(result == null)
					result = valueText[sels[i]];
			else
				result = result + valueText[ sels[i] ];
		}
		
		return result;
	}
	
	final DefaultListModel listModel = new DefaultListModel();
	final JList list = new JList(listModel);
	
	final String retDeli;
}
