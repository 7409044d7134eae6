/*
 * Main menu bar that can show the iconify, restore and close buttons for a maximized internal
 * frame. setMaximizedFrame adds a glue component and the three buttons when a frame is first set,
 * and removes them when it is reset to null. actionPerformed applies the pressed button to the
 * frame recorded at that moment.
 */
package quararo.mdi;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.UIManager;

/**
 * 主窗口菜单栏；内部窗口最大化时（其标题栏隐藏）在右端显示该窗口的最小化、还原、关闭按钮。
 */
public class JMDIMenuBar extends JMenuBar implements ActionListener {
	public JButton iconifyButton;
	public JButton resizeButton;
	JButton closeButton;
	JMDIFrame maximizedFrame;
	/**
	 * The glue pushes the three buttons to the right end of the bar.
	 */
	private final Component glue = Box.createHorizontalGlue();

	public JMDIMenuBar() {
		super();
		iconifyButton = createFrameButton("InternalFrame.iconifyIcon", "最小化", "iconify");
		resizeButton = createFrameButton("InternalFrame.minimizeIcon", "还原", "restore");
		closeButton = createFrameButton("InternalFrame.closeIcon", "关闭", "close");
	}

	private JButton createFrameButton(String iconKey, String tip, String command) {
		Icon icon = UIManager.getIcon(iconKey);
		// Without a look-and-feel icon for the key, the button shows the tip text instead.
		JButton b = icon != null ? new JButton(icon) : new JButton(tip);
		b.setToolTipText(tip);
		b.setActionCommand(command);
		b.setMargin(new Insets(0, 0, 0, 0));
		// Not focusable, so a click leaves keyboard focus where it was.
		b.setFocusable(false);
		if (icon != null)
			b.setPreferredSize(new Dimension(icon.getIconWidth() + 4, icon.getIconHeight() + 2));
		b.addActionListener(this);
		return b;
	}

	/**
	 * 设置当前最大化的内部窗口，null 表示没有
	 */
	public void setMaximizedFrame(JMDIFrame frame) {
		// Moving from one maximized frame to another keeps the buttons and only changes their
		// target.
		if (frame == maximizedFrame)
			return;
		boolean wasShown = maximizedFrame != null;
		maximizedFrame = frame;
		if (frame != null && !wasShown) {
			add(glue);
			add(iconifyButton);
			add(resizeButton);
			add(closeButton);
		} else if (frame == null && wasShown) {
			remove(glue);
			remove(iconifyButton);
			remove(resizeButton);
			remove(closeButton);
		}
		revalidate();
		repaint();
	}

	public void actionPerformed(ActionEvent e) {
		JMDIFrame frame = maximizedFrame;
		if (frame == null)
			return;
		String cmd = e.getActionCommand();
		try {
			if ("iconify".equals(cmd)) {
				// The frame leaves the maximized state before it is iconified.
				frame.setMaximum(false);
				frame.setIcon(true);
			} else if ("restore".equals(cmd)) {
				frame.setMaximum(false);
			} else if ("close".equals(cmd)) {
				// Follows the frame's default close operation, which is DISPOSE_ON_CLOSE for
				// frames made by JMDIDesktopPane; a vetoed change is ignored.
				frame.doDefaultCloseAction();
			}
		} catch (PropertyVetoException ex) {
		}
	}
}
