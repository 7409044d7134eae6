package melrarix.table;

import java.awt.FontMetrics;
import java.util.Hashtable;

/**
 * Lays out the cells of a Table in groups stacked top to bottom; inside a group the cells fill a
 * grid of caption/field pairs whose widths are the widest of the group's cells in each grid column.
 */
public class TableCellGroupGridLayout implements TableCellLayout {

	/**
	 * A group holds the cells from firstCell up to the next group's firstCell. The property
	 * "layoutnewline.<cellId>" = Boolean.TRUE starts a new grid row at that cell.
	 */
	public static class Group {
		public int firstCell;
		public int columns;
		public Hashtable props = new Hashtable();

		/**
		 * @param columns caption/field pairs per grid row
		 */
		public Group(int firstCell, int columns) {
			this.firstCell = firstCell;
			this.columns = columns;
		}
	}

	public Group[] groups;
	public int leftMargin = 6, topMargin = 6, rowHeight, cellGap = 5, cellCaptionGap = 4,
			groupGap = 8;
	// freezes the positions as dock positions after the first layout, as TableCellFlowLayout does
	public boolean removeFromTable;
	boolean disabled;

	public void layoutTableCells(Table tabl) {
		TableColumn[] tbcs = tabl.tableColumns;
		// Nothing moves until the columns are configured; once the freeze below sets disabled,
		// every later call returns here.
		if (disabled || tbcs == null || groups == null || !tabl.isColumnsConfiged()) {
			return;
		}
		FontMetrics fm = tabl.getFontMetrics(tabl.getFont());
		int cellHeight = rowHeight;
		// A rowHeight of 0 means derive it from the font as height + 2, at least 18. For example,
		// a font height of 14 gives 16, which is raised to 18.
		if (cellHeight == 0) {
			cellHeight = fm.getHeight() + 2;
			if (cellHeight < 18) {
				cellHeight = 18;
			}
		}
		int top = topMargin;
		for (int g = 0; g < groups.length; g++) {
			int start = groups[g].firstCell;
			// Groups are expected in ascending firstCell order. A later firstCell at or below this
			// one leaves this group empty.
			int end = g + 1 < groups.length ? groups[g + 1].firstCell : tbcs.length;
			if (end > tbcs.length) {
				end = tbcs.length;
			}
			// A columns value of 0 or less counts as one pair per row.
			int columns = groups[g].columns > 0 ? groups[g].columns : 1;
			// grid place of each cell of the group and the widest caption and field per grid column
			int[] gridCol = new int[end > start ? end - start : 0];
			int[] gridRow = new int[gridCol.length];
			int[] captionWidths = new int[columns];
			int[] fieldWidths = new int[columns];
			int col = 0, row = 0;
			boolean rowUsed = false;
			for (int i = start; i < end; i++) {
				tbcs[i].captionPosition = 2;
				if ((tbcs[i].options & TableCell.ocInvisible) != 0) {
					continue;
				}
				// The rowUsed check keeps a wrap or a new-line mark on a group's first visible
				// cell from leaving an empty grid row.
				if (rowUsed && (col >= columns
						|| Boolean.TRUE.equals(groups[g].props.get("layoutnewline." + tbcs[i].cellId)))) {
					row++;
					col = 0;
				}
				gridCol[i - start] = col;
				gridRow[i - start] = row;
				// A captionWidth written by an earlier layout (below) counts as set here, so that
				// run's grid column width carries over.
				int captionWidth = tbcs[i].captionWidth > 0 ? tbcs[i].captionWidth
						: fm.stringWidth(tbcs[i].displayCaption != null ? tbcs[i].displayCaption : "");
				if (captionWidth > captionWidths[col]) {
					captionWidths[col] = captionWidth;
				}
				if (tbcs[i].width > fieldWidths[col]) {
					fieldWidths[col] = tbcs[i].width;
				}
				col++;
				rowUsed = true;
			}
			int[] lefts = new int[columns];
			int left = leftMargin;
			for (int c = 0; c < columns; c++) {
				// Field left is caption left plus the widest caption plus the caption gap. With
				// margin 6, caption 40 and gap 4 the field starts at 50; with field width 100 and
				// cellGap 5 the next caption starts at 155.
				lefts[c] = left + captionWidths[c] + cellCaptionGap;
				left = lefts[c] + fieldWidths[c] + cellGap;
			}
			for (int i = start; i < end; i++) {
				if ((tbcs[i].options & TableCell.ocInvisible) != 0) {
					continue;
				}
				int c = gridCol[i - start];
				tbcs[i].captionGap = cellCaptionGap;
				tbcs[i].captionWidth = captionWidths[c];
				tbcs[i].left = lefts[c];
				tbcs[i].top = top + gridRow[i - start] * cellHeight;
			}
			// A group with no visible cell takes no height and no groupGap.
			if (rowUsed) {
				top += (row + 1) * cellHeight + groupGap;
			}
		}
		// The freeze applies only while this object is the table's current layout. Setting
		// disabled stops all later layouts.
		if (removeFromTable && tabl instanceof RecordTable
				&& ((RecordTable) tabl).getTableCellLayout() == this) {
			disabled = true;
			for (int i = 0; i < tbcs.length; ++i) {
				tbcs[i].dockAlign = 0;
				tbcs[i].dockX = tbcs[i].left;
				tbcs[i].dockY = tbcs[i].top;
			}
		}
	}
}
