/*
 * Button that shows its popup menu just below itself, at x 0 and y equal to its height, when
 * clicked while enabled.
 */
package melrarix.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * 按钮，点击时在其下方弹出菜单；菜单项的动作通常改写按钮的文字。
 */
public class JPopupButton extends JButton {
	private final JPopupMenu popup;

	/**
	 * @param clickCount 弹出菜单所需的点击次数
	 * @param text 按钮文字
	 * @param icon 按钮图标，可为 null
	 * @param popup 弹出的菜单
	 */
	public JPopupButton(final int clickCount, String text, Icon icon, JPopupMenu popup) {
		super(text, icon);
		this.popup = popup;
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The click count must equal clickCount exactly, so with 2 a third rapid click
				// (count 3) doesn't reopen the menu.
				if (isEnabled() && e.getClickCount() == clickCount && JPopupButton.this.popup != null)
					JPopupButton.this.popup.show(JPopupButton.this, 0, getHeight());
			}
		});
	}
}
