/*
 * Pops up a scrolling single-selection list over a table so that a value can be picked for the
 * cell being edited. The caller fills the list with addItems, sets the anchor point and row height
 * with setAt, then calls doAidInput. doAidInput remembers the table and shows the popup below the
 * anchor, or above it near the screen bottom. Hovering selects the item under the pointer. A mouse
 * press or Enter writes the selected item back as the table's editing value and hides the popup,
 * while Escape only hides it.
 */
package melrarix.table;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class PopupListAidInputer extends JPopupMenu
	implements KeyListener, MouseListener, MouseMotionListener {
	public PopupListAidInputer() {
		add(scroller);
		list.setVisibleRowCount(16);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(this);
		list.addMouseMotionListener(this);
		list.addKeyListener(this);
	}
    public void doLayout() {
        scroller.setSize(getSize());
    }
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	/**
	 * Height is the list's height plus 4, capped at 288 (16 rows of 18), so 400 becomes 288. Width
	 * adds 4 when there are fewer items than the 16 visible rows, else 16, and never goes below
	 * minWidth.
	 */
	public Dimension getPreferredSize() {
		DefaultListModel model = (DefaultListModel)list.getModel();
		Dimension dim = list.getPreferredSize();
		dim.height += 4;
		if (dim.height > 16 * 18) {
			dim.height = 16 * 18;
		}
		dim.width += (model.size() < list.getVisibleRowCount())?4:16;
		if (dim.width < minWidth) {
			dim.width = minWidth;
		}
		return dim;
	}
	/**
	 * Anchor in table coordinates, plus the row height used to lift the popup above that row when
	 * it is shown above the anchor.
	 */
	public void setAt(int x, int y, int rowHeight) {
		this.x = x;
		this.y = y;
		this.h = rowHeight;
	}
	/**
	 * Replaces the items and selects and scrolls to selected when it is in the list; returns the
	 * new item count, which also bounds hover selection.
	 */
	public int addItems(String[] item, String selected) {
		DefaultListModel model = (DefaultListModel)list.getModel();
		try {
			model.removeAllElements();
		} catch(Exception e) {
		}
		for (int i = 0; i < item.length; i++) {
			model.addElement(item[i]);
		}
		if (selected != null) {
			list.setSelectedValue(selected, true);
		}
		return itemCount = model.size();
	}
	public int addItems(CodeNameMap cnMap, String selected) {
		DefaultListModel model = (DefaultListModel)list.getModel();
		try {
			model.removeAllElements();
		} catch(Exception e) {
		}
		Object CNBag[][] = cnMap.getCodeNameAsArray();
		if (CNBag == null) {
			return 0;
		}
		// Only the part before ':' in selected is compared with the codes, so "A:Apple" looks for
		// code A; with repeated codes the last match wins.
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
			// Items read "code:name", or just the code when the name is null or is the same object
			// as the code; e.g. code A with name Apple gives "A:Apple".
			model.addElement(
				(CNBag[i][1] == null || code == CNBag[i][1])
					? code.toString()
					: (code.toString() + ':' + CNBag[i][1]));
		}
		if (selectedIndex >= 0) {
			list.setSelectedIndex(selectedIndex);
		}
		return itemCount = model.size();
	}
	public void doAidInput(Table table, String selected) {
		this.table = table;
		Dimension popupSize = getPreferredSize();
		Dimension screenSize =
			Toolkit.getDefaultToolkit().getScreenSize();
		Point tableScreenPositon = table.getLocationOnScreen();
		// If the popup would reach the screen bottom, it is placed above the anchor at y - h -
		// height, and clamped so that its top does not go above the screen's top.
		if (tableScreenPositon.y + y + popupSize.height >= screenSize.height) {
			int yPosition = y - h - popupSize.height;
			if (tableScreenPositon.y + yPosition < 0) {
				yPosition = -tableScreenPositon.y;
			}
			show(table, x, yPosition);
		} else {
			show(table, x, y);
		}
		list.requestFocus();
	}
	/**
	 * Requires doAidInput to have set table; with no selected column the item is written as shown.
	 */
	private void putbackSelectedValue() {
		Object item = list.getSelectedValue();
		// the list shows display values (a value map's names): the column stores their keys
		TableColumn column = table.getSelectedColumn();
		table.setEditingValue(column != null ? column.toStoreValueFromDisplayValue(item) : item,false);
	}
	public void keyTyped(KeyEvent event) {
	}

	public void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			putbackSelectedValue();
			setVisible(false);
		} else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
			setVisible(false);
		}
	}
	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	public void keyReleased(KeyEvent event) {
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
		putbackSelectedValue();
		setVisible(false);
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mouseDragged(MouseEvent event) {
	}

	/**
	 * Hover selection follows the pointer; an index of -1 or one at or past itemCount is ignored.
	 */
	public void mouseMoved(MouseEvent event) {
		int index = list.locationToIndex(event.getPoint());
		if (index >= 0 && index < itemCount) {
			list.setSelectedIndex(index);
		}
	}
	protected final JList list = new JList(new DefaultListModel());
	protected final JScrollPane scroller = new JScrollPane(list);
	int minWidth;
	/**
	 * Set by setAt and read by doAidInput.
	 */
	int x, y;
	int h;
	private int itemCount;
	private Table table;
}
