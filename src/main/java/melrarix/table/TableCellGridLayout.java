/*
 * Places visible columns into a grid whose columns are given as (caption width, field width)
 * pairs. Cells fill the pairs in order and wrap to the next row after the last pair. Rows are
 * spaced cellHeight + 2 apart, and cellHeight is the font height plus 2 with a minimum of 18.
 */
package melrarix.table;

import java.awt.FontMetrics;

public class TableCellGridLayout implements TableCellLayout {
  int[] gridWidths;
  int leftMargin, topMargin, colGap;

  public TableCellGridLayout(int[] gridWidths, int leftMargin, int topMargin, int colGap) {
    this.gridWidths = gridWidths;
    this.leftMargin = leftMargin;
    this.topMargin = topMargin;
    this.colGap = colGap;
  }

  /**
   * arrange tablecell to grid by order
   * @param gridWidths pairs of captionWidth, fieldWidth
   */
  public TableCellGridLayout(int[] gridWidths) {
    // Defaults: margins of 4 on the left and top and a gap of 6 between grid columns.
    this(gridWidths, 4, 4, 6);
  }

  public void layoutTableCells(Table tabl) {
    FontMetrics fm = tabl.getFontMetrics(tabl.getFont());
    int cellHeight = 2 + fm.getHeight();
    if (cellHeight < 18) {
      cellHeight = 18;
    }

    TableColumn[] tableCells = tabl.tableColumns;
    // Fewer than two widths define no grid column, so positions are left as they are.
    if (tableCells == null || gridWidths == null || gridWidths.length < 2) {
      return;
    }
    int gridColumnPair = 0;
    int row = 0;
    int left = leftMargin;
    for (int i = 0; i < tableCells.length; ++i) {
      if ( (tableCells[i].options & TableCell.ocInvisible) != 0) {
        continue;
      }
      // Example with widths {60,100,50,80}, leftMargin 4 and colGap 6: the first cell's field sits
      // at 64 with width 100, the second at 170 + 50 = 220, and the third wraps to row 1.
      if (gridColumnPair >= gridWidths.length) {
        row++;
        gridColumnPair = 0;
        left = leftMargin;
      }
      tableCells[i].captionPosition = 2;
      tableCells[i].top = topMargin + row * (cellHeight + 2);
      tableCells[i].left = left + gridWidths[gridColumnPair];
      tableCells[i].width = gridWidths[gridColumnPair + 1];
      tableCells[i].height = cellHeight;
      tableCells[i].captionWidth = gridWidths[gridColumnPair];
      left += gridWidths[gridColumnPair] + gridWidths[gridColumnPair + 1] + colGap;
      gridColumnPair += 2;
    }
  }

}
