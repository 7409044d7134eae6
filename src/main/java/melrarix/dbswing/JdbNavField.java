package melrarix.dbswing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

/**
 * Search field over one column of a DataSet: typing moves the data set to the first row whose
 * column contains the text (case-insensitive); buttons set with setAction move to the previous
 * or next such row.
 */
public class JdbNavField extends JTextField implements DocumentListener {
	DataSet dataSet;
	String columnName;
	final Variant variant = new Variant();

	public JdbNavField() {
		getDocument().addDocumentListener(this);
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @param direction 0: the button finds the previous match, 1: the next match
	 */
	public void setAction(JButton button, final int direction) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				locate(Locate.PARTIAL | Locate.CASE_INSENSITIVE
						| (direction == 0 ? Locate.PRIOR : Locate.NEXT));
			}
		});
	}

	/**
	 * Moves the data set to the matching row; options are Locate flags (FIRST searches from the
	 * first row, NEXT and PRIOR from the row after or before the current one).
	 * @return whether a row was found
	 */
	public boolean locate(int options) {
		// With no data set, no column, or a closed data set, nothing moves and the result is
		// false.
		if (dataSet == null || columnName == null || !dataSet.isOpen()) {
			return false;
		}
		String text = getText();
		if ((options & Locate.CASE_INSENSITIVE) != 0) {
			// Both the search text and each value are lowercased, so the comparison ignores case.
			text = text.toLowerCase();
		}
		int count = dataSet.getRowCount();
		int step = (options & Locate.PRIOR) != 0 ? -1 : 1;
		// With FIRST the search starts at row 0, even when PRIOR is set.
		int row = (options & Locate.FIRST) != 0 ? 0 : dataSet.getRow() + step;
		try {
			// The search stops at either end of the data set and does not wrap round.
			for (; row >= 0 && row < count; row += step) {
				dataSet.getVariant(columnName, row, variant);
				// Null cells never match.
				if (variant.isNull()) {
					continue;
				}
				String value = variant.toString();
				if ((options & Locate.CASE_INSENSITIVE) != 0) {
					value = value.toLowerCase();
				}
				// With PARTIAL an empty text matches the first non-null row, since indexOf("") is
				// 0.
				if ((options & Locate.PARTIAL) != 0 ? value.indexOf(text) >= 0 : value.equals(text)) {
					dataSet.goToRow(row);
					return true;
				}
			}
		} catch (Exception e) {
			// Any exception from the data set is printed and counts as not found.
			e.printStackTrace();
		}
		return false;
	}

	public void insertUpdate(DocumentEvent e) {
		// Each insertion or removal searches again from the first row.
		locate(Locate.FIRST | Locate.PARTIAL | Locate.CASE_INSENSITIVE);
	}

	public void removeUpdate(DocumentEvent e) {
		locate(Locate.FIRST | Locate.PARTIAL | Locate.CASE_INSENSITIVE);
	}

	public void changedUpdate(DocumentEvent e) {
	}
}
