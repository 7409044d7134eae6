/*
 * Shows a modal or modeless dialog with an image from cdata/LOADING.gif under the user directory,
 * drawn in a bevelled panel above an OK button that hides the dialog. The panel scales the image
 * once into an offscreen buffer of 505 by 337 pixels on first paint and then reuses that buffer.
 */
package quararo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import melrarix.util.Utilities;

public class HelpDialog extends JDialog {
	public BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new ImagePanel(this);
	JButton jButton1 = new JButton();
	public static class ImagePanel extends JPanel {
		protected Graphics offGraphics;
		protected Image offImage;
		int w, h;
		final HelpDialog owner;
		public ImagePanel(HelpDialog owner) {
			this.owner = owner;
			offGraphics = null;
			w = 505;
			h = 337;
			setPreferredSize(new Dimension(w, h));
		}

		public Image getImage() {
			Image i = null;
			try {

				String userDir1 = Utilities.getUserDir();
				userDir1+="/cdata";

				String imageFile1 = "LOADING.gif";
				File iFile = new File(userDir1 + "/" + imageFile1);
				// Any read failure yields a null image rather than an exception.
				i = ImageIO.read(iFile);
			} catch (Exception e) {}
			return i;
		}

		public void LoadImage() {
			try {
				// createImage returns null until the panel is displayable, so later paints retry.
				// The offGraphics check makes the image be drawn into the buffer only once.
				if (offImage == null) {
					offImage = createImage(w, h);
				}
				if (offImage != null && offGraphics == null) {
					offGraphics = offImage.getGraphics();
					offGraphics.setColor(Color.white);
					offGraphics.fillRect(0, 0, w, h);
					Image i = getImage();
					offGraphics.drawImage(i, 0, 0, w, h, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void paint(Graphics g) {
			if (offImage == null) {
				LoadImage();
			}
			g.drawImage(offImage, 0, 0, this);
		}

	}
	public HelpDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public HelpDialog() {
		this(null, "", true);
	}
	private void jbInit() throws Exception {
		this.setSize(new Dimension(518, 408));
		// With a null layout, only the bounds set below position the panel and button.
		this.getContentPane().setLayout(null);
		jPanel1.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanel1.setBounds(new Rectangle(1, 1, 502, 335));
		jButton1.setBounds(new Rectangle(205, 340, 80, 26));
		jButton1.setText("OK");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton1_actionPerformed(e);
			}
		});
		this.getContentPane().add(jPanel1, null);
		this.getContentPane().add(jButton1, null);
	}

	void jButton1_actionPerformed(ActionEvent e) {
		// Hides rather than disposes, so the same dialog can be shown again.
		this.setVisible(false);
	}
}
