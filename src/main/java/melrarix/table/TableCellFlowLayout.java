/*
 * Lays out the table's visible columns left to right, caption first and field after it. A column
 * wraps to a new line when it would pass the right bound. Forced line breaks come from
 * flowLayoutNewlineCells. With widthResizable, the last visible cell of each line is stretched to
 * the right bound. With removeFromTable the computed positions are copied into dock coordinates,
 * and the layout disables itself so later calls return at once.
 */
package melrarix.table;

import java.awt.FontMetrics;

public class TableCellFlowLayout implements TableCellLayout {
  /**
   * rowHeight 0 means the line height is taken from the font: its height plus 2, but at least 18.
   */
  public int leftMargin = 6, rightMargin = 6, topMargin = 6,
      rowHeight, cellGap = 5,cellCaptionGap=4;
  public int layoutWidth; // <= 0 means width of Table less rightMargin
  public boolean widthResizable, // resizable mean width of column is changed to avoid blank at right edge
      removeFromTable;

  protected int[] flowLayoutNewlineCells;

  public void setFlowLayoutNewlineCells(int[] cellIds) {
    this.flowLayoutNewlineCells = cellIds;
  }

  /**
   * Return gapY or negtive if none defined
   * @param cellSeq int
   * @return int;
   */
  protected int gapOfFlowLayoutNewlineCell(int cellSeq) {
    if (flowLayoutNewlineCells != null) {
      for (int i = 0; i < flowLayoutNewlineCells.length; i += 2) {
        if (flowLayoutNewlineCells[i] == cellSeq) {
          return flowLayoutNewlineCells[i + 1];
        }
      }
    }
    return -1;
  }

  public boolean disabled;

  private static void widthFill(TableColumn[] cells, int start, int end, int rightBound) {
    // Trailing invisible cells are skipped so that the last visible cell of the range is the one
    // stretched.
    while (end >= start && (cells[end].options & TableCell.ocInvisible) != 0) {
      --end;
    }
    if (end < start) {
      return;
    }
    int rest = rightBound - (cells[end].left + cells[end].width);
    System.out.println(cells[end].width);
    if (rest > 1 && end > start) {
      int widthInRange = 0;
      for (int i = start; i <= end; ++i) {
        widthInRange += cells[i].width;
      }
      if (widthInRange > 0) {
        for (int i = start; i < end; ++i) {
          int options = cells[i].options;
        }
      }
    }
    // The last visible cell is widened to end exactly at rightBound. Example: left 300, width 100
    // and bound 450 give rest 50 and a width of 150.
    if (rest > 0) {
      cells[end].left += rightBound - (cells[end].left + cells[end].width) - rest;
      cells[end].width += rest;
    }
  }

  public void layoutTableCells(Table tabl) {
    TableColumn[] tbcs = tabl.tableColumns;
    // Nothing is placed until the table reports its columns configured.
    if (disabled || tbcs == null || !tabl.isColumnsConfiged()) {
      return;
    }
    FontMetrics fm = tabl.getFontMetrics(tabl.getFont());
    int cellHeight = rowHeight;
    if (cellHeight == 0) {
      cellHeight = fm.getHeight() + 2;
      if (cellHeight < 18) {
        cellHeight = 18;
      }
    }
    int width = layoutWidth <= 0 ? tabl.getSize().width - rightMargin : layoutWidth;
    if (width <= 0) {
      return;
    }

    int left = leftMargin;
    int top = topMargin;
    int widthResizeStart = 0;
    for (int i = 0; i < tbcs.length; ++i) {
      int gap;
      // The break is checked before the visibility test, so a hidden column listed here still
      // moves later columns down. A row height is added only if the current line already holds a
      // cell.
      if ( (gap = gapOfFlowLayoutNewlineCell(i)) >= 0) {
        top += gap + (left != leftMargin ? cellHeight : 0);
        left = leftMargin;
      }
      // Every column, hidden or not, has its caption position set to 2.
      tbcs[i].captionPosition = 2;
      if ( (tbcs[i].options & TableCell.ocInvisible) != 0) {
        continue;
      }
      if (tbcs[i].captionGap == 0) {
        tbcs[i].captionGap = cellCaptionGap;
      }
      // Space taken is caption width plus gap plus field width. Example: caption 40, gap 4 and
      // field 100 take 144. A set captionWidth replaces the measured caption.
      int wholeWidth = fm.stringWidth(tbcs[i].displayCaption) + tbcs[i].captionGap;
      if (tbcs[i].captionWidth > 0) {
        wholeWidth = tbcs[i].captionWidth + tbcs[i].captionGap;
      }
      wholeWidth += tbcs[i].width;
      // A cell already at the left margin is never wrapped, so an oversized cell keeps its own
      // line.
      if (left > leftMargin && left + wholeWidth > width) {
        left = leftMargin;
        top += cellHeight;
      }
      tbcs[i].top = top;
      tbcs[i].left = left + wholeWidth - tbcs[i].width;
      //optimize for resize width to justify right edge
      if (widthResizable && left == leftMargin) {
        widthFill(tbcs, widthResizeStart, i - 1, width);
        widthResizeStart = i;
      }
      left += wholeWidth + cellGap;
    }
    // The final line has no following line start, so it is stretched here.
    if (widthResizable) {
      widthFill(tbcs, widthResizeStart, tbcs.length - 1, width);
    }
    if (removeFromTable && tabl instanceof RecordTable &&
        ( (RecordTable) tabl).getTableCellLayout() == this) {
      disabled = true;
      for (int i = 0; i < tbcs.length; ++i) {
        tbcs[i].dockAlign = 0;
        tbcs[i].dockX = tbcs[i].left;
        tbcs[i].dockY = tbcs[i].top;
      }

    }
  }
}
