/*
 * A lightweight AWT button that shows an image and text and draws itself from state flags set by
 * the caller. The constructors build the images, wait for them to load, then size the component
 * from the image, text and font. setText, setFont and setAlignment size it again and repaint. The
 * caller's mouse listener drives the entered and pressed flags through the set* methods, which
 * also pass the tip text and position to the Tooltips or call its setCleared. paint picks the
 * image, text colour, offset and bevel from those flags.
 */
package quararo.imagebutton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

/**
 * 轻量的图片按钮：图片加文字，鼠标进入凸起、按下凹陷，可显示 Tooltips 说明。
 * 由使用者的 MouseListener 调用 setEntered/setExited/setPressed/setReleased/setClicked 改变状态。
 */
public class ImageButton extends Component {
	/** 图片在文字上方 */
	private static final int IMAGE_TOP = 1;
	/** 图片在文字左边 */
	private static final int IMAGE_LEFT = 2;

	/**
	 * Pixels between the image and the text, and also the padding on each side, since resize adds
	 * 2 * GAP to both dimensions.
	 */
	private static final int GAP = 4;

	/**
	 * Any of these may be null; paint then falls back to normalImage for that state.
	 */
	private Image normalImage, enteredImage, pressedImage, disabledImage;
	private String text;
	private int alignment;
	private String actionCommand;
	private Tooltips tooltips;
	private String tipText;
	/**
	 * entered gives the raised bevel and blue text; pressed gives the sunken bevel and shifts the
	 * content one pixel. Exit and disabling clear both flags.
	 */
	private boolean entered, pressed;

	/**
	 * @param normal 平时的图片 (GIF 等的字节)
	 * @param entered 鼠标进入时的图片
	 * @param pressed 按下时的图片
	 * @param disabled 禁用时的图片
	 */
	public ImageButton(byte[] normal, byte[] entered, byte[] pressed, byte[] disabled, String text, int alignment) {
		this.normalImage = createImage(normal);
		this.enteredImage = createImage(entered);
		this.pressedImage = createImage(pressed);
		this.disabledImage = createImage(disabled);
		this.text = text;
		this.alignment = alignment;
		// Toolkit images load asynchronously, and getWidth/getHeight return -1 until they are
		// known, so waiting first lets resize measure the real image size.
		waitForImages();
		resize();
	}

	public ImageButton(byte[] image, String text) {
		// The byte-array form places the image to the left of the text.
		this(createImage(image), text, IMAGE_LEFT);
	}

	public ImageButton(Image image, int alignment) {
		this(image, "", alignment);
	}

	private ImageButton(Image image, String text, int alignment) {
		this.normalImage = image;
		// With no disabled image supplied, one is derived by running the normal image through
		// DisableFilter; a null image leaves nothing to draw.
		if (image != null)
			this.disabledImage = Toolkit.getDefaultToolkit().createImage(
					new FilteredImageSource(image.getSource(), new DisableFilter()));
		this.text = text;
		this.alignment = alignment;
		waitForImages();
		resize();
	}

	private static Image createImage(byte[] data) {
		return data == null ? null : Toolkit.getDefaultToolkit().createImage(data);
	}

	private void waitForImages() {
		MediaTracker tracker = new MediaTracker(this);
		Image[] images = { normalImage, enteredImage, pressedImage, disabledImage };
		for (int i = 0; i < images.length; i++)
			if (images[i] != null)
				tracker.addImage(images[i], i);
		try {
			// If the thread is interrupted the wait ends early, and resize then clamps any size
			// that is still unknown (-1) to 0.
			tracker.waitForAll();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 按图片、文字和字体计算大小
	 */
	private void resize() {
		Font font = getFont();
		// getFont can be null before the component has a parent, so a 12-point Dialog font is used
		// for measuring.
		if (font == null)
			font = new Font("Dialog", Font.PLAIN, 12);
		FontMetrics fm = getFontMetrics(font);
		int tw = text == null || text.length() == 0 ? 0 : fm.stringWidth(text);
		// Text height is counted only when there is text, so a button with only an image gets no
		// text row.
		int th = tw > 0 ? fm.getHeight() : 0;
		int iw = normalImage != null ? Math.max(normalImage.getWidth(this), 0) : 0;
		int ih = normalImage != null ? Math.max(normalImage.getHeight(this), 0) : 0;
		int w, h;
		// Example: a 16x16 image and text 40 wide and 15 high give 60x16 with IMAGE_LEFT and a
		// final size of 68x24; with IMAGE_TOP they give 40x35 and a final size of 48x43.
		if (alignment == IMAGE_TOP) {
			w = Math.max(iw, tw);
			h = ih + th + (iw > 0 && tw > 0 ? GAP : 0);
		} else {
			w = iw + tw + (iw > 0 && tw > 0 ? GAP : 0);
			h = Math.max(ih, th);
		}
		setSize(w + 2 * GAP, h + 2 * GAP);
	}

	public Dimension getPreferredSize() {
		// Returning the current size makes layout managers keep the size that resize computed.
		return getSize();
	}

	public void setFont(Font font) {
		super.setFont(font);
		resize();
		repaint();
	}

	public void setText(String text) {
		this.text = text;
		resize();
		repaint();
	}

	public String getText() {
		return text;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
		resize();
		repaint();
	}

	public int getAlignment() {
		return alignment;
	}

	public void setActionCommand(String command) {
		actionCommand = command;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	/**
	 * 设置说明文字和显示它的 Tooltips（同一容器中的）
	 */
	public void setTooltips(Tooltips tooltips, String text) {
		this.tooltips = tooltips;
		this.tipText = text;
	}

	/**
	 * 鼠标进入：凸起并显示说明
	 * @param mouse 鼠标在按钮上的位置
	 * @param frame 说明所在容器的范围
	 * @return 按钮可用时为 true
	 */
	public boolean setEntered(Point mouse, Rectangle frame) {
		// A disabled button neither raises nor shows its tip, and the false result tells the
		// listener to ignore the event.
		if (!isEnabled())
			return false;
		entered = true;
		repaint();
		// mouse is in button coordinates; adding getX/getY turns it into coordinates of the
		// parent, where the tip is placed.
		if (tooltips != null && tipText != null)
			tooltips.setVisible(tipText, new Point(getX() + mouse.x, getY() + mouse.y), frame);
		return true;
	}

	public boolean setExited() {
		entered = false;
		pressed = false;
		repaint();
		if (tooltips != null)
			tooltips.setCleared();
		// The flags are cleared even when the button is disabled; the result only reports whether
		// it is enabled.
		return isEnabled();
	}

	public boolean setPressed() {
		if (!isEnabled())
			return false;
		pressed = true;
		repaint();
		if (tooltips != null)
			tooltips.setCleared();
		return true;
	}

	/**
	 * @param mouse 松开时鼠标在按钮上的位置
	 * @return 在按钮内松开且按钮可用时为 true
	 */
	public boolean setReleased(Point mouse) {
		pressed = false;
		// A release outside the button, for example after dragging off it, leaves it not entered
		// and returns false.
		entered = contains(mouse);
		repaint();
		return isEnabled() && entered;
	}

	/**
	 * @return 按钮可用，点击应执行命令时为 true
	 */
	public boolean setClicked() {
		// Only reports the enabled state; nothing is run here.
		return isEnabled();
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// Clearing the flags means a button enabled again later starts flat, not stuck raised or
		// pressed.
		if (!b) {
			entered = false;
			pressed = false;
		}
		repaint();
	}

	public void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		Image image = normalImage;
		// Priority is disabled, then pressed, then entered, and each falls back to normalImage
		// when its own image is null.
		if (!isEnabled()) {
			if (disabledImage != null)
				image = disabledImage;
		} else if (pressed) {
			if (pressedImage != null)
				image = pressedImage;
		} else if (entered && enteredImage != null)
			image = enteredImage;

		Font font = getFont();
		if (font != null)
			g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int tw = text == null || text.length() == 0 ? 0 : fm.stringWidth(text);
		// Sizes come from the chosen image, which can differ from the normalImage that resize
		// measured.
		int iw = image != null ? Math.max(image.getWidth(this), 0) : 0;
		int ih = image != null ? Math.max(image.getHeight(this), 0) : 0;
		int shift = pressed ? 1 : 0;
		int ix, iy, tx, ty;
		if (alignment == IMAGE_TOP) {
			int th = tw > 0 ? fm.getHeight() : 0;
			// Centres the image-plus-text block; with h 43, ih 16, th 15 and a gap of 4, top =
			// (43-16-15-4)/2 = 4.
			int top = (h - ih - th - (iw > 0 && tw > 0 ? GAP : 0)) / 2;
			ix = (w - iw) / 2;
			iy = top;
			tx = (w - tw) / 2;
			ty = top + ih + (iw > 0 ? GAP : 0) + fm.getAscent();
		} else {
			// With w 68, iw 16, tw 40: left = (68-16-40-4)/2 = 4 and the text starts at x = 4+16+4
			// = 24.
			int left = (w - iw - tw - (iw > 0 && tw > 0 ? GAP : 0)) / 2;
			ix = left;
			iy = (h - ih) / 2;
			tx = left + iw + (iw > 0 ? GAP : 0);
			ty = (h - fm.getHeight()) / 2 + fm.getAscent();
		}
		if (image != null)
			g.drawImage(image, ix + shift, iy + shift, this);
		if (tw > 0) {
			// The text is gray when disabled, blue while the mouse is over the button, and
			// otherwise the foreground colour, or black when none is set.
			g.setColor(!isEnabled() ? Color.gray : entered ? Color.blue : getForeground() != null ? getForeground() : Color.black);
			g.drawString(text, tx + shift, ty + shift);
		}
		// Pressed draws gray top and left edges with white bottom and right edges for a sunken
		// look; entered swaps the colours for a raised look; the plain state has no border.
		if (pressed) {
			g.setColor(Color.gray);
			g.drawLine(0, 0, w - 1, 0);
			g.drawLine(0, 0, 0, h - 1);
			g.setColor(Color.white);
			g.drawLine(w - 1, 0, w - 1, h - 1);
			g.drawLine(0, h - 1, w - 1, h - 1);
		} else if (entered) {
			g.setColor(Color.white);
			g.drawLine(0, 0, w - 1, 0);
			g.drawLine(0, 0, 0, h - 1);
			g.setColor(Color.gray);
			g.drawLine(w - 1, 0, w - 1, h - 1);
			g.drawLine(0, h - 1, w - 1, h - 1);
		}
	}
}
