/*
 * Fills the panel with its background color, then draws an optional image over it. The image is
 * placed by AwtUtil.paintImage using the stored alignment code. The image setters repaint at once,
 * but changing the alignment waits for the next paint.
 */
package melrarix.awt;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import melrarix.util.Utilities;

public class ImagePanel extends JPanel {

  private int nAlgment;
  ImageIcon backImg;

  public ImagePanel() {
    // Uses alignment 2, keeps the inherited background and starts with no image.
    this(2, null, null);
  }

  public ImagePanel(int nAlign, Color bkGrdColor, ImageIcon img) {
    nAlgment = nAlign;
    if (bkGrdColor != null)
      setBackground(bkGrdColor);
    backImg = img;
  }

  public void setImgAlgment(final int nAlign) {
    nAlgment = nAlign;
  }

  public void setBackImage(final ImageIcon img) {
    backImg = img;
    repaint();
  }

  public void setBackImageFile(final String filename) {
    try {
      backImg = Utilities.createImageIconFromResource(filename);
    }
    catch (Exception e) {
      // keep the current image
    }
    repaint();
  }

  @Override
  protected void paintComponent(final Graphics g) {
    super.paintComponent(g);
    // With no image only the background is painted.
    if (backImg == null)
      return;
    AwtUtil.paintImage(g, backImg, 0, 0, getSize(), nAlgment);
  }

}
