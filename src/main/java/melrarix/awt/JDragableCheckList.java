/*
 * A JList over its own DefaultListModel of Item entries, each with an integer check state, text
 * and value. One mouse adapter handles both presses and drags. A press inside a row records
 * dragIndex and, near the row's left edge, advances the check state. Dragging then moves that item
 * to the hovered row until release. The renderer draws either the look-and-feel check box or, once
 * setCheckIcons has supplied icons, the icon for the item's state. The getters read states and
 * values in current list order.
 */
package melrarix.awt;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * 带复选框的列表，每项有显示文字和值；可用鼠标拖动项目改变次序。
 * 设置多个复选图标 (setCheckIcons) 时，点击复选框在这些状态间循环，如不选/升序/降序。
 */
public class JDragableCheckList extends JList {

	/** 列表项：复选状态 (0 为未选)、文字、值 */
	static class Item {
		/**
		 * 0 means unchecked; other values count up to the number of check icons minus one.
		 */
		int checked;
		final String text;
		final Object value;

		Item(int checked, String text, Object value) {
			this.checked = checked;
			this.text = text;
			this.value = value;
		}

		public String toString() {
			return text;
		}
	}

	private final DefaultListModel model = new DefaultListModel();
	private boolean dragable;
	private final boolean checkable;
	private Icon[] checkIcons;
	/**
	 * Row being pressed or dragged; -1 between presses.
	 */
	private int dragIndex = -1;

	public JDragableCheckList() {
		this(true, true);
	}

	/**
	 * @param dragable 可否拖动项目改变次序
	 * @param checkable 是否显示复选框
	 */
	public JDragableCheckList(boolean dragable, boolean checkable) {
		super();
		setModel(model);
		this.dragable = dragable;
		this.checkable = checkable;
		setCellRenderer(new CheckRenderer());
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!isEnabled())
					return;
				int index = locationToIndex(e.getPoint());
				// locationToIndex returns the nearest row even below the last item, so the point
				// must also lie inside that row's bounds.
				if (index < 0 || !getCellBounds(index, index).contains(e.getPoint()))
					return;
				dragIndex = index;
				// 点在复选框上时切换状态
				if (JDragableCheckList.this.checkable && e.getX() - getCellBounds(index, index).x < getCheckWidth())
					toggle(index);
			}

			public void mouseReleased(MouseEvent e) {
				dragIndex = -1;
			}

			public void mouseDragged(MouseEvent e) {
				if (!JDragableCheckList.this.dragable || dragIndex < 0 || !isEnabled())
					return;
				int index = locationToIndex(e.getPoint());
				if (index < 0 || index == dragIndex)
					return;
				// Remove, then insert at the hovered row: dragging A from row 0 onto row 2 of
				// A,B,C yields B,C,A. dragIndex follows the item, so further dragging keeps moving
				// it.
				Object item = model.remove(dragIndex);
				model.add(index, item);
				dragIndex = index;
				setSelectedIndex(index);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * Width from the row's left edge that counts as the check area: the first custom icon's width
	 * plus 2, else the look-and-feel check box icon plus 4, else 20 pixels.
	 */
	private int getCheckWidth() {
		if (checkIcons != null && checkIcons.length > 0 && checkIcons[0] != null)
			return checkIcons[0].getIconWidth() + 2;
		Icon icon = UIManager.getIcon("CheckBox.icon");
		return icon != null ? icon.getIconWidth() + 4 : 20;
	}

	private void toggle(int index) {
		Item item = (Item) model.getElementAt(index);
		// Two or more icons give that many states; otherwise the box flips between 0 and 1. With
		// three icons the state cycles 0, 1, 2, 0.
		int states = checkIcons != null && checkIcons.length > 1 ? checkIcons.length : 2;
		item.checked = (item.checked + 1) % states;
		repaint(getCellBounds(index, index));
	}

	public void setDragable(boolean dragable) {
		this.dragable = dragable;
	}

	/**
	 * 复选框各状态的图标，第 0 个为未选
	 */
	public void setCheckIcons(Icon[] icons) {
		checkIcons = icons;
		repaint();
	}

	public void addItem(boolean checked, String text) {
		addItem(checked, text, text);
	}

	public void addItem(boolean checked, String text, Object value) {
		// A checked item starts in state 1.
		model.addElement(new Item(checked ? 1 : 0, text, value));
	}

	public void removeItemAt(int index) {
		model.removeElementAt(index);
	}

	public void removeAllItem() {
		model.removeAllElements();
	}

	public int getItemCount() {
		return model.getSize();
	}

	public String getItemText(int index) {
		return ((Item) model.getElementAt(index)).text;
	}

	public Object getItemValue(int index) {
		return ((Item) model.getElementAt(index)).value;
	}

	public boolean isItemChecked(int index) {
		// Any non-zero state counts as checked.
		return ((Item) model.getElementAt(index)).checked != 0;
	}

	/**
	 * @return 复选状态：0 未选，其余为 setCheckIcons 中图标的序号
	 */
	public int getItemCheckedAsInt(int index) {
		return ((Item) model.getElementAt(index)).checked;
	}

	public boolean[] getItemChecked() {
		boolean[] checked = new boolean[model.getSize()];
		for (int i = 0; i < checked.length; i++)
			checked[i] = isItemChecked(i);
		return checked;
	}

	public int getCheckedCount() {
		int n = 0;
		for (int i = 0; i < model.getSize(); i++)
			if (isItemChecked(i))
				n++;
		return n;
	}

	/**
	 * 值与 value 相等的第一项的序号，没有时为 -1
	 */
	public int getItemIndexByValue(Object value) {
		for (int i = 0; i < model.getSize(); i++) {
			Object v = getItemValue(i);
			// Null-aware comparison, so a null value matches an item whose value is null.
			if (v == null ? value == null : v.equals(value))
				return i;
		}
		return -1;
	}

	/**
	 * 按当前次序取项目的值 (须为 Number) 组成的整数数组
	 * @param onlyChecked 为 true 时只取已选项
	 */
	public int[] getIntValueItem(boolean onlyChecked) {
		Vector values = new Vector();
		for (int i = 0; i < model.getSize(); i++)
			if (!onlyChecked || isItemChecked(i))
				values.addElement(getItemValue(i));
		// Each collected value is cast to Number, so a non-Number value throws ClassCastException
		// and a null one throws NullPointerException.
		int[] result = new int[values.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((Number) values.elementAt(i)).intValue();
		return result;
	}

	/** 画复选框（或状态图标）和文字 */
	class CheckRenderer extends JCheckBox implements ListCellRenderer {
		/**
		 * One label is reused for every cell painted with icons or without a check box.
		 */
		private final JLabel iconLabel = new JLabel();

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Item item = (Item) value;
			Component c;
			if (checkIcons != null && checkable) {
				// A state with no icon of its own is drawn with icon 0; with a single icon
				// supplied, state 1 from addItem shows as icon 0.
				int state = item.checked < checkIcons.length ? item.checked : 0;
				iconLabel.setIcon(checkIcons[state]);
				iconLabel.setText(item.text);
				iconLabel.setOpaque(true);
				c = iconLabel;
			} else if (checkable) {
				setSelected(item.checked != 0);
				setText(item.text);
				c = this;
			} else {
				iconLabel.setIcon(null);
				iconLabel.setText(item.text);
				iconLabel.setOpaque(true);
				c = iconLabel;
			}
			c.setFont(list.getFont());
			c.setEnabled(list.isEnabled());
			c.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			c.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			return c;
		}
	}
}
