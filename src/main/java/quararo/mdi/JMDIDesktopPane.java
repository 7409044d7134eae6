/*
 * Hosts the main window's internal frames and handles their lifecycle. createInternalFrame builds
 * the frame class by reflection, sets the standard decorations and registers this pane as
 * listener. When content is given, it lays the content out, fits the frame to the desktop, places
 * it with AwtUtil.locateRandom, adds it and selects it. Closing through closeInternalFrame or the
 * frame's own button reaches internalFrameClosed, which removes the frame and clears the menu
 * bar's maximized buttons when they belong to it. countOpenedInternalFrame counts frames that are
 * not closed and can skip palette-level ones.
 */
package quararo.mdi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import melrarix.awt.AwtUtil;

import quararo.MainFrame;

/**
 * 主窗口右侧的桌面，容纳所有内部窗口；创建、定位、关闭内部窗口并统计打开的窗口数。
 */
public class JMDIDesktopPane extends JDesktopPane implements InternalFrameListener {
	/**
	 * Indexed by component position: the first goes to CENTER, then NORTH, SOUTH, WEST and EAST;
	 * components past the fifth are ignored.
	 */
	private static final String[] PLACES = { BorderLayout.CENTER, BorderLayout.NORTH, BorderLayout.SOUTH,
			BorderLayout.WEST, BorderLayout.EAST };

	public JMDIDesktopPane() {
		super();
	}

	/**
	 * 打开的内部窗口数
	 * @param includePalette 为 false 时不计消息、进度等处于 PALETTE 层及以上的窗口
	 */
	public int countOpenedInternalFrame(boolean includePalette) {
		JInternalFrame[] frames = getAllFrames();
		int n = 0;
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isClosed())
				continue;
			// PALETTE_LAYER is 100, so with includePalette false, frames on the palette, modal,
			// popup and drag layers are not counted.
			if (!includePalette && getLayer(frames[i]) >= JLayeredPane.PALETTE_LAYER.intValue())
				continue;
			n++;
		}
		return n;
	}

	public JInternalFrame createInternalFrame(String title, Component component) {
		return createInternalFrame(title, new Component[] { component }, null);
	}

	public JInternalFrame createInternalFrame(String title, Component component, Class frameClass) {
		return createInternalFrame(title, new Component[] { component }, frameClass);
	}

	/**
	 * 创建内部窗口，放入组件后显示在桌面上
	 * @param components 窗口内容；为 null 时只创建窗口，由调用者填入内容并放到桌面上
	 * @param frameClass 窗口类，须有无参构造函数；为 null 时用 JMDIFrame
	 */
	public JInternalFrame createInternalFrame(String title, Component[] components, Class frameClass) {
		JInternalFrame frame;
		try {
			// The class needs a public no-argument constructor; any failure is rethrown as
			// IllegalArgumentException naming the class.
			frame = (JInternalFrame) (frameClass == null ? JMDIFrame.class : frameClass).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("无法创建内部窗口: " + frameClass);
		}
		frame.setTitle(title);
		frame.setResizable(true);
		frame.setClosable(true);
		frame.setMaximizable(true);
		frame.setIconifiable(true);
		frame.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		// Only JMDIFrame instances get the main menu bar, which internalFrameClosed later reads
		// back.
		if (frame instanceof JMDIFrame)
			((JMDIFrame) frame).setMenu(MainFrame.MenuBar);
		frame.addInternalFrameListener(this);

		// With null components the frame is not added or shown, so the caller must add it; the
		// listener is already attached.
		if (components == null)
			return frame;
		// 第一个组件居中，其余依次放在上、下、左、右
		Container content = frame.getContentPane();
		content.setLayout(new BorderLayout());
		for (int i = 0; i < components.length && i < PLACES.length; i++)
			if (components[i] != null)
				content.add(components[i], PLACES[i]);
		frame.pack();
		// 不超出桌面
		Dimension size = frame.getSize();
		Dimension desk = getSize();
		// The desktop size is zero before layout, and then the packed size is kept; otherwise a
		// packed 900x700 frame on an 800x600 desktop becomes 800x600.
		if (desk.width > 0 && desk.height > 0) {
			frame.setSize(Math.min(size.width, desk.width), Math.min(size.height, desk.height));
		}
		if (frame instanceof JMDIFrame)
			((JMDIFrame) frame).setNormalSize(frame.getSize());
		AwtUtil.locateRandom(frame, this);
		add(frame, JLayeredPane.DEFAULT_LAYER);
		frame.setVisible(true);
		// If a listener vetoes selection, the frame stays open but unselected.
		try {
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
		}
		return frame;
	}

	/**
	 * 关闭内部窗口并从桌面移去
	 */
	public void closeInternalFrame(JInternalFrame frame) {
		if (frame == null)
			return;
		try {
			// If a listener vetoes the close, the frame stays on the desktop and nothing else
			// changes.
			frame.setClosed(true);
		} catch (PropertyVetoException e) {
			return;
		}
		frame.dispose();
		// Closing has already fired internalFrameClosed, which removed the frame; Container.remove
		// does nothing for a component that is no longer a child.
		remove(frame);
		repaint();
	}

	/**
	 * 移动窗口（必要时缩小）使其完全处于桌面可见区内
	 */
	public void locateInternalFrameToFitVisible(JInternalFrame frame) {
		Rectangle r = frame.getBounds();
		Dimension desk = getSize();
		// Shrinking comes first so the shifts below can keep the whole frame inside; a 900-wide
		// frame at x = 100 on an 800-wide desktop becomes 800 wide at x = 0.
		if (r.width > desk.width)
			r.width = desk.width;
		if (r.height > desk.height)
			r.height = desk.height;
		if (r.x + r.width > desk.width)
			r.x = desk.width - r.width;
		if (r.y + r.height > desk.height)
			r.y = desk.height - r.height;
		// After shrinking, only a frame already past the left or top edge can be negative here,
		// and it is pulled back to 0.
		if (r.x < 0)
			r.x = 0;
		if (r.y < 0)
			r.y = 0;
		frame.setBounds(r);
	}

	public void internalFrameOpened(InternalFrameEvent e) {
	}

	public void internalFrameClosing(InternalFrameEvent e) {
	}

	/**
	 * 关闭最大化窗口后菜单栏不再显示其按钮
	 */
	public void internalFrameClosed(InternalFrameEvent e) {
		JInternalFrame frame = e.getInternalFrame();
		if (frame instanceof JMDIFrame) {
			JMDIMenuBar menu = ((JMDIFrame) frame).getMenu();
			// Clears the bar only when this frame is the one its buttons act on.
			if (menu != null && menu.maximizedFrame == frame)
				menu.setMaximizedFrame(null);
		}
		// This also runs for frames closed from their title bar, so frames made by
		// createInternalFrame leave the desktop however they are closed.
		remove(frame);
		repaint();
	}

	public void internalFrameIconified(InternalFrameEvent e) {
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	public void internalFrameActivated(InternalFrameEvent e) {
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
	}
}
