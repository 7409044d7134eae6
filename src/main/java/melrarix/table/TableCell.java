/*
 * Holds one table cell's display settings (caption, colours, font, option and flag bits) together
 * with its placement: a left/top/width/height rectangle, a grid rectangle, dock coordinates and
 * alignment. Option bits are switched with setOptions and read both for alignment and by
 * findNearCell, which skips cells marked invisible. The layout classes write the same-named
 * position fields on the columns they arrange.
 */
package melrarix.table;

import java.awt.Color;
import java.awt.Font;

import javax.swing.CellRendererPane;

public class TableCell {

	//options
	public final static int
		ocInvisible = 1,  //store as non visible cell
		ocRightAlign = 4,
		ocCenterAlign = 8,
		ocMutiLine = 0x20000000;

	//display
	public String displayCaption;
	public String cellId;
	public Color background;
	public Color foreground;
	public Font font;
	/**
	 * Bit set built from the oc* constants, for example ocRightAlign | ocInvisible.
	 */
	public int options;
	public int flags;
	public int left, top, width, height;
	//usage in grid
	public int gridX, gridY, gridWidth, gridHeight;
	//location used while added to a docking container
	public int dockX, dockY;
	public int dockRX, dockBY;
	public int dockAlign;

	protected Table table;
	protected CellRendererPane rendererPane;
	TableCellRenderer renderer;


	public void setFont(Font f) {
		font = f;
	}

	public Font getFont() {
		return font;
	}

	public void setDockXY(int x, int y) {
		dockX = x;
		dockY = y;
	}

	public void setDockAlign(int dockAlign) {
		this.dockAlign = dockAlign;
	}

	public int getDockAlign() {
		return dockAlign;
	}

	public void setGridRect(int x, int y, int w, int h) {
		gridX = x;
		gridY = y;
		gridWidth = w;
		gridHeight = h;
	}

	/**
	 * Sets the given bits when aval is true and clears them otherwise, leaving other bits
	 * untouched.
	 */
	public void setOptions(int flag, boolean aval) {
		if (aval)
			options |= flag;
		else
			options &= ~flag;
	}

	/**
	 * Center alignment wins when both ocCenterAlign and ocRightAlign are set; with neither set the
	 * result is LEFT.
	 */
	public int getAlignAsSwingContant() {
		if ( (options & ocCenterAlign) != 0)
			return javax.swing.SwingConstants.CENTER;
		return (options & ocRightAlign) == 0 ? javax.swing.SwingConstants.LEFT :
			javax.swing.SwingConstants.RIGHT;
	}

	private static int min(int a, int b) {
		return a >= b ? b : a;
	}

	private static int max(int a, int b) {
		return a >= b ? a : b;
	}

	// find a candicate to set fusion to processed cell.
	// dir, 1-on top, 2-on left,3-under,4-on right
	int findNearCell(TableCell[] tbcs, int dir) {
		// A null array yields no candidate.
		if (tbcs == null) {
			return -1;
		}
		// Picks the index of the visible cell lying wholly on the dir side of this one. Among
		// cells overlapping this one on the cross axis it takes the nearest, and breaks ties by
		// the larger overlap. Once an overlapping candidate is held, non-overlapping cells are
		// ignored. It returns -1 if none fits.
		int candidate = -1;
		int shortestRange = 0x7fff;
		int maxJoin = 0;
		for (int i = 0; i < tbcs.length; i++) {
			if (tbcs[i] == this || (tbcs[i].options & ocInvisible) != 0)
				continue;
			// d is the gap between facing edges. A dir outside 1..4 leaves d at -1, so every cell
			// is skipped. Example for dir 1: this.top 100 and other top 60 with height 30 give d =
			// 10.
			int d = -1;
			if (dir == 1)
				d = top - (tbcs[i].top + tbcs[i].height);
			else if (dir == 3)
				d = tbcs[i].top - (top + height);
			else if (dir == 2)
				d = left - (tbcs[i].left + tbcs[i].width);
			else if (dir == 4)
				d = tbcs[i].left - (left + width);
			// A negative gap means the other cell overlaps this one or lies on the opposite side.
			if (d < 0) {
				continue;
			}
			// join is the overlap along the axis across dir; zero or negative means the cells only
			// touch or miss each other.
			int join = -1;
			if (dir == 1 || dir == 3) {
				join = min(tbcs[i].left + tbcs[i].width, left + width) -
					max(tbcs[i].left, left);
			}
			else {
				join = min(tbcs[i].top + tbcs[i].height, top + height) -
					max(tbcs[i].top, top);
			}
			if (maxJoin > 0 && join <= 0) {
				continue;
			}
			if (join > 0 && maxJoin < 0 || d < shortestRange ||
				d == shortestRange && join > maxJoin) {
				candidate = i;
				shortestRange = d;
				maxJoin = join;
			}
		}
		return candidate;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	public void setRenderer(TableCellRenderer renderer) {
		this.renderer = renderer;
	}

	public TableCellRenderer getRenderer() {
		return renderer;
	}

	public void setFlags(int option, boolean aval) {
		if (aval) {
			flags |= option;
		}
		else {
			flags &= ~option;
		}

	}
}
