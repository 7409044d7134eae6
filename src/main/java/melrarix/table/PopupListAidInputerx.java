/*
 * Offers a combo box form of the popup list input aid. addItems fills it the same way as the popup
 * list, with plain strings or "code:name" items, and selects the matching entry. After setTable, a
 * mouse press writes the selected item as the table's editing value, after moving focus to the
 * table's editor or the table. A mouse release hides the combo box.
 */
package melrarix.table;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComboBox;

public class PopupListAidInputerx extends JComboBox
	implements KeyListener, MouseListener, MouseMotionListener {
	public int addItems(String[] item, String selected) {
		try {
			removeAllItems();
		} catch(Exception e) {
		}
		for (int i = 0; i < item.length; i++) {
			addItem(item[i]);
		}
		if (selected != null) {
			setSelectedItem(selected);
		}
		return itemCount = getItemCount();
	}

	public int addItems(CodeNameMap cnMap, String selected) {
		try {
			removeAllItems();
		} catch(Exception e) {
		}
		Object CNBag[][] = cnMap.getCodeNameAsArray();
		if (CNBag == null) {
			return 0;
		}
		// As in the popup list, only the code before ':' in selected is matched.
		if (selected != null) {
			int inx = selected.indexOf(':');
			if (inx >= 0) {
				selected =
					selected.substring(0, inx);
			}
		}
		int selectedIndex = -1;
		for (int i = 0; i < CNBag.length; i++) {
			Object code = CNBag[i][0];
			if (code.equals(selected)) {
				selectedIndex = i;
			}
			addItem(
				(CNBag[i][1] == null || code == CNBag[i][1])
					? code.toString()
					: (code.toString() + ':' + CNBag[i][1]));
		}
		if (selectedIndex >= 0) {
			setSelectedIndex(selectedIndex);
		}
		// Lets the drop-down show every item at once, without scrolling.
		setMaximumRowCount(getItemCount());
		return itemCount = getItemCount();
	}
	/** The table that a mouse press writes the selected item into. */
	public void setTable(Table table) {
		this.table = table;
	}
	/**
	 * Does nothing before setTable or when no item is selected; the item is written unchanged,
	 * with no display-to-stored conversion.
	 */
	private void putbackSelectedValue() {
		Object item = getSelectedItem();
		if (table != null && item != null) {
		  if(table.editor != null)
			table.editor.requestFocus();
		  else
			table.requestFocus();
		  table.setEditingValue(item,false);
		}
	}
	public void keyTyped(KeyEvent event) {
	}

	public void keyPressed(KeyEvent event) {
	}

	public void keyReleased(KeyEvent event) {
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
		putbackSelectedValue();
	}

	public void mouseReleased(MouseEvent event) {
		this.setVisible(false);
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mouseDragged(MouseEvent event) {
	}

	public void mouseMoved(MouseEvent event) {
	}
	int x, y;
	int h;
	private int itemCount;
	private Table table;
}
