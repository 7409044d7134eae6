/*
 * Rebuilds a Print's page list from the binary stream that PageWrite produces. readPages loops on
 * a marker byte written before each page. readPage reads the page header and then calls readCell
 * until a tag other than 1, 2 or 3 ends the cell list. readCell hands off to the text, line or box
 * reader, each of which reads fields in the same order as the matching PageWrite.writeCell
 * overload writes them. Reading into a printer without a page format also sets that format from
 * the stored header.
 */
package melrarix.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.io.DataInput;
import java.io.IOException;

public class PageRead
{
  DataInput input;

  public PageRead(DataInput input)
  {
    this.input = input;
  }

  /**
   * Coordinates are stored as doubles and truncated toward zero, so 12.9 becomes 12.
   */
  Rectangle readRect() throws IOException
  {
    return new Rectangle((int) input.readDouble(), (int) input.readDouble(), (int) input.readDouble(), (int) input.readDouble());
  }

  Color readColor() throws IOException
  {
    int rgb = input.readInt();
    // Zero maps to the shared black constant; any other value is split into red, green and blue
    // bytes, e.g. 0x336699 gives (51, 102, 153).
    if (rgb == 0)
    {
      return Color.black;
    }
    return new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
  }

  Font readFont() throws IOException
  {
    return new Font(input.readUTF(), input.readInt(), input.readInt());
  }

  Print.TextCell readTextCell() throws IOException
  {
    Rectangle rect = readRect();
    String id = input.readUTF();
    // An empty id is how a null id is written, so it becomes null again here.
    if (id.length() == 0)
    {
      id = null;
    }
    // group tag is stored but not restored
    input.readShort();
    Color color = readColor();
    String text = input.readUTF();
    Font font = readFont();
    int format = input.readInt();
    int lineGap = input.readInt();
    return new Print.TextCell(id, rect, text, font, color, format, lineGap);
  }

  Print.LineCell readLineCell() throws IOException
  {
    Rectangle rect = readRect();
    // group tag is stored but not restored
    input.readShort();
    Color color = readColor();
    int penStyle = input.readInt();
    return new Print.LineCell(rect, penStyle, color);
  }

  Print.BoolCell readBoolCell() throws IOException
  {
    Rectangle rect = readRect();
    // group tag is stored but not restored
    input.readShort();
    Color color = readColor();
    Print.BoolCell cell = new Print.BoolCell(rect);
    cell.color = color;
    return cell;
  }

  Print.PrintCell readCell() throws IOException
  {
    // Tag 0, written after each page's last cell, and any unknown tag yield null, which readPage
    // treats as the end of the page.
    switch (input.readByte())
    {
    case 1:
      return readTextCell();
    case 2:
      return readLineCell();
    case 3:
      return readBoolCell();
    }
    return null;
  }

  public Print.Page readPage(Print printer) throws IOException
  {
    Print.Page page = new Print.Page();
    int orientation = input.readInt();
    boolean printLandScape = input.readBoolean();

    page.defaultRuleUnit = input.readInt();
    double pageWidth = input.readDouble();
    double pageHeight = input.readDouble();
    // Only a printer without a page format takes the stored orientation, landscape flag and paper
    // size; otherwise these header values are read just to keep the stream aligned.
    if (printer.pageFormat == null)
    {
      printer.printLandScape = printLandScape;
      printer.pageFormat = new PageFormat();

      printer.setPageFormatPaperSize(pageWidth, pageHeight);
      printer.pageFormat.setOrientation(orientation);
    }

    for (; ;)
    {
      Print.PrintCell c = readCell();
      if (c == null)
      {
        break;
      }
      page.cellSet.addElement(c);
    }

    return page;
  }

  public void readPages(Print printer) throws IOException
  {

    // Each page is preceded by 1; the closing 0 written by writePages stops the loop.
    while (input.readByte() == 1)
    {
      printer.getPages().addElement(readPage(printer));
    }
  }
}
