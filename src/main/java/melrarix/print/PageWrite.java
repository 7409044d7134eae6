/*
 * Serializes a Print's pages to a DataOutput in the layout PageRead expects. writePages passes
 * each page to writePage, which writes a marker byte, the printer's page settings and the page's
 * default rule unit. It then writes each cell through the writeCell overload for its type, and
 * each overload starts with its own tag byte. A 0 byte closes each page's cell list and another
 * closes the page list.
 */
package melrarix.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class PageWrite
{
  final DataOutput output;

  public PageWrite(DataOutput output)
  {
    this.output = output;
  }

  void writeRect(Rectangle rect) throws IOException
  {
    output.writeDouble(rect.getX());
    output.writeDouble(rect.getY());
    output.writeDouble(rect.getWidth());
    output.writeDouble(rect.getHeight());
  }

  void writeColor(Color color) throws IOException
  {
    // A null color is stored as black, and alpha is dropped because only the low 24 RGB bits are
    // written.
    if (color == null)
    {
      color = Color.black;
    }
    output.writeInt(((color.getRed() & 0xff) << 16) | ((color.getGreen() & 0xff) << 8) | (color.getBlue() & 0xff));
  }

  void writeFont(Font font) throws IOException
  {
    output.writeUTF(font.getFontName());
    output.writeInt(font.getStyle());
    output.writeInt(font.getSize());
  }

  void writeCell(Print.TextCell textCell) throws IOException
  {
    output.writeByte(1);
    writeRect(textCell);
    // A null id is written as an empty string, which PageRead turns back into null; a null text is
    // also written empty but stays empty after reading.
    output.writeUTF(textCell.id != null ? textCell.id : "");
    // The cast keeps only the low 16 bits of the group tag.
    output.writeShort((short) textCell.groupTag);
    writeColor(textCell.color);
    output.writeUTF(textCell.text != null ? textCell.text : "");
    writeFont(textCell.font);
    output.writeInt(textCell.format);
    output.writeInt(textCell.lineGap);
  }

  void writeCell(Print.LineCell lineCell) throws IOException
  {
    output.writeByte(2);
    writeRect(lineCell);
    output.writeShort((short) lineCell.groupTag);
    writeColor(lineCell.color);
    output.writeInt(lineCell.penStyle);
  }

  void writeCell(Print.BoolCell boolCell) throws IOException
  {
    output.writeByte(3);
    writeRect(boolCell);
    output.writeShort((short) boolCell.groupTag);
    writeColor(boolCell.color);
  }

  void writePage(Print printer, Print.Page p) throws IOException
  {
    Print.PrintCell c;
    output.writeByte((byte) 1);
    output.writeInt(printer.getOrientation());
    output.writeBoolean(printer.printLandScape());
    output.writeInt(p.defaultRuleUnit);
    output.writeDouble(printer.getPageWidth());
    output.writeDouble(printer.getPageHeight());

    // Cells of any other type are skipped and produce no output.
    for (int i = 0; i < p.cellSet.size(); i++)
    {
      c = (Print.PrintCell) p.cellSet.elementAt(i);
      if (c instanceof Print.TextCell)
      {
        writeCell((Print.TextCell) c);
      }
      else if (c instanceof Print.LineCell)
      {
        writeCell((Print.LineCell) c);
      }
      else if (c instanceof Print.BoolCell)
      {
        writeCell((Print.BoolCell) c);
      }
    }

    // The flush cast requires the DataOutput to also be an OutputStream, such as a
    // DataOutputStream, or a ClassCastException is thrown.
    output.writeByte(0);
    ((OutputStream) output).flush();
  }

  public void writePages(Print printer) throws IOException
  {
    Vector pages = printer.getPages();
    for (int i = 0; i < pages.size(); i++)
    {
      Print.Page p = (Print.Page) pages.elementAt(i);
      writePage(printer, p);
    }
    output.writeByte(0);
  }
}
