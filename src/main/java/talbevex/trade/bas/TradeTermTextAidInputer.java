/*
 * Lets the user fill a text field from predefined term texts: doAidInput loads the term rows for
 * the current record's term id, shows them in a combo box above a text area, and on confirm
 * returns the text and writes the chosen term index back to the record. The term array and the
 * current and starting selection indexes are shared between doAidInput, the button handler and
 * setTextAreaEnabled, and are rebuilt on each doAidInput call.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import melrarix.awt.DialogPanel;
import melrarix.table.Table;
import melrarix.util.AidInputer;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

public class
	TradeTermTextAidInputer
	extends
	DialogPanel
	implements
	AidInputer
{
	public TradeTermTextAidInputer
		(
			String title,

			Table table,
			String termidFld,
			String termidxFld
		)
	{
		// Defaults the text area to 12 rows by 60 columns.
		this (title, 12, 60, table, termidFld, termidxFld);
	}
	public TradeTermTextAidInputer
		(
			String title,

			int rows,
			int columns,

			Table table,
			String termidFld,
			String termidxFld
		)
	{
		this.title = title;
		this.table = table;
		this.termidFld = termidFld;
		this.termidxFld = termidxFld;

		textArea = new JTextArea (rows, columns);
		selButton = new JButton ("选择");
		selButton.addActionListener (this);
		cbSelectTerm = new JComboBox ();

		// Stacks the combo box, the select button and the scrolled text area in one column; only
		// the text area gets vertical weight, so it takes any extra height.
		this.setLayout (new GridBagLayout ());

		DialogPanel.initGBC ();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 0;

		this.add (cbSelectTerm, gbc);

		gbc.gridy = 1;
		this.add (selButton, gbc);

		gbc.weighty = 1;
		gbc.gridy = 2;
		this.add (new JScrollPane (textArea), gbc);

	}
	protected void onActionPerformed (ActionEvent e)
	{
		super.onActionPerformed (e);
		// Picking an item in the combo alone changes nothing; the text and selection are taken
		// only when the button is pressed, and a null or empty item is ignored.
		if (selButton == e.getSource ())
		{
			String text = (String)cbSelectTerm.getSelectedItem ();
			if (text != null && text.length () > 0)
			{
				textArea.setText (text);
				curIndex = cbSelectTerm.getSelectedIndex ();
				setTextAreaEnabled ();
			}
		}
	}
	private void setTextAreaEnabled ()
	{
		// With no matched term row the text area stays editable.
		if (curIndex < 0 ||
			term == null ||
			curIndex >= term.length)
		{
			textArea.setEnabled (true);
			return;
		}

		// Bit 0 of the rwflag column decides editability: 3 makes the area editable, 2 makes it
		// read-only, and a null or non-numeric flag counts as 0, read-only.
		int rwflag = 0;
		if (term[curIndex][2] instanceof Number)
			rwflag = ((Number)term[curIndex][2]).intValue ();
		textArea.setEnabled ((rwflag & 1) != 0);
	}

	public String doAidInput
		(
			Component owner,
			String text,
			int keycode
		)
	{
		// Reset so that a selection from an earlier call is not reused.
		curIndex = -1;
		DataSet cds = table.getDataSet ();
		Variant vx = new Variant ();
		try
		{
			cds.getVariant (termidxFld, vx);

			cbSelectTerm.removeAllItems ();
			// quote escaping keeps the term id inside the SQL literal
			String termid = cds.getString (termidFld);
			if (termid != null)
				termid = termid.replace ("'", "''");
			term = JDBC.sqlSelect3 ("select idx,termtext,rwflag from termtextdef where termid='"+termid+"' order by idx");
			if (term != null)
			{
				for (int i = 0; i < term.length; i ++)
				{
					// Preselects the first row whose idx equals the record's current term index; a
					// null index leaves nothing selected.
					if (curIndex < 0 && !vx.isNull () && vx.getAsInt () == ((Number)term[i][0]).intValue ())
						curIndex = i;
					cbSelectTerm.addItem (term[i][1]);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace (Message.out);
		}
		// Snapshot so that only a changed selection is written back on confirm.
		oldIndex = curIndex;
		setTextAreaEnabled ();

		textArea.setText (text);
		// A result of 0 is treated as confirm; any other result returns null and leaves the record
		// untouched.
		if (showDialog (owner, title) == 0)
		{
			// 设置选择条款编号
			if (curIndex != oldIndex)
			{
				try
				{
					// Errors while storing the index are only logged, and the edited text is still
					// returned.
					if (curIndex < 0)
						cds.setAssignedNull (termidxFld);
					else
						Utilities.setNumberToDataSetColumn (cds, termidxFld, (Number)term[curIndex][0]);
				}
				catch (Exception ex)
				{
					ex.printStackTrace (Message.out);
				}
			}
				return textArea.getText ();
		}
		return null;
	}


	private String title;

	private String termidFld;
	private String termidxFld;

	private JTextArea textArea;
	private JButton selButton;
	private JComboBox cbSelectTerm;

	private Table table;
	private Object[][] term;
	private int curIndex;
	private int oldIndex;
}
