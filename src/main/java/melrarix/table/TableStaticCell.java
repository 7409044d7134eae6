/*
 * Paints a fixed caption cell: an optional group outline, then the background, then the caption,
 * either wrapped through AwtUtil.drawText or on one line aligned by option bit 4 (right) or 8
 * (center).
 */
package melrarix.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import melrarix.awt.AwtUtil;

public final class TableStaticCell extends TableCell
{
	public Dimension grpLine;
	int textLineGap = 2;

	public void paint(Graphics g, int nx, int ny, int nwidth, int nheight, FontMetrics fm,
			Color bg, Color fg)
	{
		if (grpLine != null)
		{
			g.setColor(Color.black);
			int grpIndent = 10;
			// The outline starts 10 pixels left of the cell at its vertical middle; a white
			// rectangle offset by one under a gray one gives an etched line.
			int nx2 = nx - grpIndent;
			int y = ny + nheight / 2;
			g.setColor(Color.white);
			g.drawRect(nx2 + 1, y + 1, grpLine.width - 2, grpLine.height - 2);
			g.setColor(Color.gray);
			g.drawRect(nx2 + 0, y + 0, grpLine.width - 2, grpLine.height - 2);
		}
		g.setColor(background != null ? background : bg);
		g.fillRect(nx + 1, ny + 1, nwidth - 1, nheight - 1);
		g.setColor((foreground != null) ? foreground : (fg != null ? fg : Color.black));
		if (displayCaption == null)
			return;
		// multi-line caption
		if ((options & 0x20000000) != 0)
		{
			int nAlign = 16512;
			if ((options & 8) != 0)
				nAlign |= 0x1000;
			else if ((options & 4) != 0)
				nAlign |= 0x2000;
			AwtUtil.drawText(g, displayCaption, new Rectangle(nx, ny, nwidth, nheight), fm.getFont(), null,
					nAlign, textLineGap);
			return;
		}
		int capWidth = fm.stringWidth(displayCaption);
		int x;
		x = 1;
		// For nwidth 100 and capWidth 40, right gives x = 59 and center gives x = 30.
		if ((options & 4) != 0)
			x = nwidth - 1 - capWidth;
		else if ((options & 8) != 0)
			x = (nwidth - capWidth) / 2;
		if (capWidth > nwidth - 2 || x < 1)
		{
			// The clipped copy has its origin at nx + 1, ny, so x - 1 there lands at the same spot
			// as nx + x.
			Graphics clipG = g.create(nx + 1, ny, nwidth - 2, nheight);
			clipG.drawString(displayCaption, x - 1, fm.getAscent() + 1);
		}
		else
			g.drawString(displayCaption, nx + x, ny + fm.getAscent() + 1);
	}
}
