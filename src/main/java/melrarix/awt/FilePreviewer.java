/*
 * A preview component for a JFileChooser. It listens for changes to the selected file, loads that
 * file as an image, and paints it centred, with its original width and height as a caption below.
 * Images wider than 90 pixels are scaled to 90 wide, and the -1 height keeps the aspect ratio.
 * Loading happens when a new file arrives while the component is showing, or from paint when no
 * image is loaded yet.
 */
package melrarix.awt;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

class FilePreviewer extends JComponent implements PropertyChangeListener {
    ImageIcon imgIcon = null;

    File file = null;

    private int imgWidth, imgHeight;

    public FilePreviewer(JFileChooser fc) {
        setPreferredSize(new Dimension(104, 100));
        // Registering with the chooser is what routes selection changes to propertyChange.
        fc.addPropertyChangeListener(this);
    }

    public void loadImage() {
        // A null file leaves the previous image and sizes in place.
        if (file != null) {
            ImageIcon tmpIcon = new ImageIcon(file.getPath());
            // The unscaled size is kept for the caption, even when the image is scaled below.
            imgWidth = tmpIcon.getIconWidth();
            imgHeight = tmpIcon.getIconHeight();
            if (tmpIcon.getIconWidth() > 90) {
                imgIcon = new ImageIcon(tmpIcon.getImage().getScaledInstance(90,
                        -1, Image.SCALE_DEFAULT));
            }
            else { //no need to resize
                imgIcon = tmpIcon;
            }
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        if (prop == JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) {
            file = (File) e.getNewValue();
            // While hidden, only the file is stored.
            if (isShowing()) {
                loadImage();
                repaint();
            }
        }

    }

    public void paint(Graphics g) {

        if (imgIcon == null)
            loadImage();
        if (imgIcon != null) {
            int x, y, xdes;
            int iconWidth, iconHeight;
            iconWidth = imgIcon.getIconWidth();
            iconHeight = imgIcon.getIconHeight();
            // Centres the image in the area above a 17-pixel caption strip, keeping it at least 0
            // from the top and 5 from the left; for example, a 104x100 area with a 90x60 image
            // gives x 7 and y 11.
            x = getWidth() / 2 - iconWidth / 2;
            y = (getHeight() - 17) / 2 - iconHeight / 2;
            if (y < 0) {
                y = 0;
            }
            if (x < 5) {
                x = 5;
            }
            imgIcon.paintIcon(this, g, x, y);

            FontMetrics fm = g.getFontMetrics();
            String szdes = new StringBuffer().append("宽:").append(imgWidth)
                    .append("高:").append(imgHeight).toString();
            iconWidth = fm.stringWidth(szdes);
            // The caption is centred the same way, never starts left of x 5, and has its baseline
            // one pixel above the bottom edge.
            xdes = getWidth() / 2 - iconWidth / 2;
            if (xdes < 5)
                xdes = 5;
            g.drawString(szdes, xdes, getHeight() - 1);
        }
    }
}
