package melrarix.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * InfoPane
 * <p>
 * a widget that displays some texts
 * 
 * 
 */
public class InfoPane extends JComponent {

  public InfoPane() {
    super();
    rowHeight = 18;
    setBackground(Color.white);
    setForeground(Color.black);
  }

  /**
   * 
   * @param h
   *          height of the row, in pixels
   */
  public void setRowHeight(final int h) {
    rowHeight = h;
  }

  /**
   * remove all strings
   */
  public void clear() {
    textVector.clear();
  }

  /**
   * add s to the end of list
   * 
   * @param s
   *          Sting adding to the end of the list. Adding newLine return
   *          character to s the will start a new line. Currently does not
   *          output "\t"
   */
  public void addText(final String s) {
    if (s != null)
      textVector.addElement(s);
  }

  /**
   * add s with color
   * 
   * @param c
   *          Color, to set index for subsequent painting
   * @param s
   *          String adding to the end of the list
   */
  public void addText(final Color c, final String s) {
    if (s == null)
      return;
    textVector.addElement(c);
    textVector.addElement(s);
  }

  /**
   * Method addTextln
   * 
   * 
   * @param c
   *          - Color, to add to text list for drawing
   * @param s
   *          - String, to add to text list for drawing
   * 
   */
  public void addTextln(final Color c, final String s) {
    if (s != null) {
      textVector.addElement(c);
      textVector.addElement(s);
    }
    textVector.addElement(newLine);
  }

  /**
   * add a new line to the end of list
   */
  public void addNewLine() {
    textVector.addElement(newLine);
  }

  @Override
  protected void paintComponent(final Graphics g) {
    final Dimension size = getSize();
    // top starts at rowHeight - 1 because drawChars takes the baseline; with 18 it is 17.
    int left = 0, top = rowHeight - 1;
    int i = 0;
    char[] line = null;

    g.setColor(getBackground()); // erase all
    g.fillRect(0, 0, size.width, size.height);

    g.setColor(getForeground()); // black as default
    FontMetrics fm = g.getFontMetrics();

    while (true) {
      if (line != null) { // line has unprinted line info
        int start = 0, j = 0, x0 = left, y0 = top;
        for (j = 0; j < line.length; j++) {
          if (line[j] == '\n') { // terminator
            if (j > start)
              g.drawChars(line, start, j - start, x0, y0);
            x0 = left = 0;
            y0 = top += rowHeight;
            start = j + 1;
          }
          else {
            int w = fm.charWidth(line[j]);
            // Wrap only after something is already on the row, so a character wider than the panel
            // is still drawn alone rather than looping.
            if (//
            (left > 0 // not new start, since we printed sth
            ) && (w > size.width - left // no space to save char
                )) {
              if (j > start)
                g.drawChars(line, start, j - start, x0, y0);
              x0 = left = 0;
              start = j;
              y0 = top += rowHeight;
            }
            left += w;
          }
        }
        // Draw the rest of the string that did not end in a newline or wrap.
        if (j > start)
          g.drawChars(line, start, j - start, x0, y0);
        line = null;
      }

      // go to next line or word
      for (;;) {
        if (i >= textVector.size()) { // loop end
          return;
        }
        Object o = textVector.elementAt(i++);
        if (o == newLine) {
          left = 0;
          top += rowHeight;
        }
        else if (o instanceof String) {
          line = ((String) o).toCharArray();
          break;
        }
        else if (o instanceof Color) {
          g.setColor((Color) o);
        }
      } // go to next line or word
    } // loop all lines
  } // draw

  public @Override
  Dimension getPreferredSize() { // update size for given width
    Dimension dm; // draw it
    int i, left, top;
    final FontMetrics fm;
    final Font f = getFont();

    left = 0;
    top = rowHeight - 1;
    i = 0;
    char[] line = null;
    dm = getSize();
    if (f != null)
      fm = getFontMetrics(f);
    else
      fm = null;

    // With a 300 wide panel text wraps at 280; the width never drops below 32.
    dm.width -= 20; // scroll bar space + border
    if (dm.width < 32)
      dm.width = 32;

    // This must wrap exactly as paintComponent does, or the preferred height will not match what
    // is drawn.
    while (true) {
      if (line != null) { // line has unprinted line info
        int start = 0, j = 0, x0 = left, y0 = top;
        for (j = 0; j < line.length; j++) {
          if (line[j] == '\n') { // terminator
            x0 = left = 0;
            y0 = top += rowHeight;
            start = j + 1;
          }
          else {
            int w;
            if (fm != null) {
              w = fm.charWidth(line[j]);
            }
            else
              w = 8;
            if (//
            (left > 0 // not new start, since we printed sth
            ) && (w > dm.width - left // no space to save char
                )) {
              x0 = left = 0;
              start = j;
              y0 = top += rowHeight;
            }
            left += w;
          }
        }
        line = null;
        // height follows the last string measured
        dm.height = y0 + 3;
      }

      // empty line and adding string
      for (;;) {
        if (i >= textVector.size()) { // loop end
          return dm;
        }
        Object o = textVector.elementAt(i++);
        if (o == newLine) {
          left = 0;
          top += rowHeight;
        }
        else if (o instanceof String) {
          line = ((String) o).toCharArray();
          break;
        }
      } // go to next line or word

    } // loop all lines
  } // getPreferredSize

  /**
   * Holds Strings, Colors and the newLine marker in paint order; a Color applies to all later
   * text.
   */
  final Vector textVector = new Vector();
  int rowHeight; // height of each row, in pixel
  /**
   * Compared by identity, so only this instance ends a row; a "\n" inside a string is handled per
   * character instead.
   */
  private final String newLine = "\n";
}
