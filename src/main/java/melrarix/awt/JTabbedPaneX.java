/*
 * Sends each tab change through onSelectPageChanged first; subclasses override that method to veto
 * the change.
 */
package melrarix.awt;

import javax.swing.JTabbedPane;

/**
 * 分页面板，换页前调用 onSelectPageChanged，它返回 false 时不换页。
 */
public class JTabbedPaneX extends JTabbedPane {

	public JTabbedPaneX() {
		super();
	}

	public void setSelectedIndex(int index) {
		int previous = getSelectedIndex();
		// Reselecting the current tab skips the hook.
		if (index != previous && !onSelectPageChanged(index, previous))
			return;
		super.setSelectedIndex(index);
	}

	/**
	 * 换页前调用，供子类覆盖
	 * @return false 表示不换页
	 */
	public boolean onSelectPageChanged(int newPageIndex, int previousPageIndex) {
		return true;
	}
}
