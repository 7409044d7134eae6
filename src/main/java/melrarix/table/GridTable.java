/*
 * Shows a data set as a scrollable grid: caption rows on top, optional summary rows at the bottom,
 * a row-marker strip on the left and a group of left-fixed columns that never scroll sideways. It
 * also handles keyboard and mouse navigation, column resizing and caption sorting. draw() paints
 * the whole grid into the off-screen buffer, while onSelectedCellChanged repaints only the
 * affected cells and markers through drawCell and drawSelectedMark. All geometry comes from
 * rowHeight, topFixedRows, bottomFixedRows, leftFixedColWidth, fixedColumnsWidth and the
 * xPosition/yPosition scroll offsets, so TableColumn.findXPosition and findLeftFixedColumnsWidth
 * must run again after any width change. Resizing is a small state machine driven by mouseMoved,
 * mousePressed, mouseDragged and mouseReleased.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSetException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Dictionary;

import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;

/**
 * Title: GridTable
 * <p>Description: A data set table drawn as a grid</p>
 */
public class GridTable extends Table {


    // custom

    /**
     * The number of caption rows fixed on the top.
     */
    protected int topFixedRows = 2;

    /**
     * The number of rows fixed on the bottom.
     */
    protected int bottomFixedRows = 0;

    /**
     * The width of displayed fixed columns, excluding the marker row column.
     */
    protected int fixedColumnsWidth = 0;

    /**
     * Pixel height shared by every caption, data and bottom row; all vertical positions are
     * multiples of it. Some layout divisions check that it is positive before dividing by it, and
     * the constructor sets it to a nonzero value.
     */
    public int rowHeight = 0;

    /**
     * set this to true, when width changed or some column's width changed, the width of other columns will be auto adapted to the width of the whole gridtable
     */
    protected boolean autoColumnResizable = false;

    /**
     * columnResizable
     */
    protected boolean columnResizable = true;

    /**
     * while true, onRowNavigated does not refresh the selected cell.
     */
    private boolean forceUnhandleNavigationEvent = false;

    /**
     * resize column state: 0: disable, 1: can resize, 2: resizing.
     */
    private int resizeColumnState = 0;

    /**
     * resize column.
     */
    private int resizeColumn;

    /**
     * the x position of resizing column.
     */
    private int resizeXLeft;

    /**
     * the display width of the resizing column before resizing.
     */
    private int oldcolDisplayWidth;

    /**
     * When set, drawLineNo writes the 1-based row number into the marker strip for each painted
     * row.
     */
    private boolean bDrawLineNo;

    /**
     * Colour of the line drawn across the top of a cell whose value is hidden because it formats
     * the same as the cell above.
     */
    private Color color1 = new Color(240, 240, 240);

    /**
     * Background of the selected row's cells while the table or a sub component has focus, used
     * only when getCellBackground returns no colour for the cell.
     */
    private Color color2 = new Color(204, 204, 255);

    /**
     * Row of the current cell the last time it was painted, or -1 before any paint;
     * onSelectedCellChanged uses it as the old row when passed -1, so the stale highlight is
     * repainted.
     */
    protected int drawedSelectedRow = -1;

    /**
     * Column of the current cell the last time it was painted; it is the column counterpart of
     * drawedSelectedRow and is used the same way.
     */
    protected int drawedSelectedCol = -1;

    /**
     * getTopFixedRows
     *
     * @return int
     */
    public int getTopFixedRows() {
        return topFixedRows;
    }

    /**
     * getBottomFixedRows
     *
     * @return int
     */
    public int getBottomFixedRows() {
        return bottomFixedRows;
    }

    /**
     * getLeftFixedColumns
     *
     * @return int
     */
    public int getLeftFixedColumns() {
        // The count lives in the superclass field; columns 0 up to this count stay put when
        // xPosition scrolls the rest sideways.
        return super.leftFixedColumns;
    }

    /**
     * getRowHeight
     *
     * @return int
     */
    public int getRowHeight() {
        return rowHeight;
    }

    /**
     * getFixedColumnsWidth
     *
     * @return int
     */
    public int getFixedColumnsWidth() {
        return fixedColumnsWidth;
    }

    /**
     * setBottomFixedRows
     *
     * @param arow int
     */
    public void setBottomFixedRows(int arow) {
        // Only the count changes here; the grid and scrollbars pick it up on their next layout or
        // paint.
        bottomFixedRows = arow;
        // The superclass flag is set whenever bottom rows are configured and is not cleared again,
        // even if the count is later set back to 0.
        super.loadCellValueBeforeRowChanged = true;
    }

    /**
     * setLeftFixedColumns
     *
     * @param anumber int
     */
    public void setLeftFixedColumns(int anumber) {
        // fixedColumnsWidth is not recomputed here; run findLeftFixedColumnsWidth or refreshPaint
        // before the geometry is used, or findColumnAtX and columnAtPoint will use the old width.
        super.leftFixedColumns = anumber;
    }

    /**
     * setRowHeight
     *
     * @param aheight int
     */
    public void setRowHeight(int aheight) {
        // Columns copy rowHeight only in configColumns, so their height keeps the old value until
        // columns are configured again.
        rowHeight = aheight;
    }

    /**
     * set or cancel AutoColumnResizable
     *
     * @param aautoColumnResizable boolean
     */
    public void setAutoColumnResizable(boolean aautoColumnResizable) {
        autoColumnResizable = aautoColumnResizable;
        // Bit 0x01 of the superclass scrollDisable mask follows the auto-resize setting; the other
        // bits of the mask are left untouched by both branches.
        if (aautoColumnResizable) {
            super.scrollDisable |= 0x01;
        } else {
            super.scrollDisable &= ~0x01;
        }
    }

    /**
     * Constructor
     */
    public GridTable() {
        // Default width of the row-marker strip; setDrawLineNo raises it to 32 when line numbers
        // are wanted.
        super.leftFixedColWidth = 8;
        // The row height of draw()'s font until initial or setRowHeight sets one: a grid may be
        // painted before its initial (the ledger grids are initialised when their first balance
        // row shows), and draw() steps down the grid by rowHeight.
        rowHeight = getFontMetrics(new Font("Dialog", Font.PLAIN, 14)).getHeight();
    }

    /**
     * update scrollbars' values
     */
    public void updateScrollbar() {
        Dimension size = getSize();
        // Without a positive rowHeight the page size cannot be derived, so the vertical bar is
        // left alone.
        if (super.vScrollbar != null && rowHeight > 0) {
            // Visible data rows, meaning the whole rows that fit minus caption and bottom rows.
            // Example: height 300 and rowHeight 20 give 15 rows; with 2 caption rows and no bottom
            // rows the page size is 13.
            int pagesize = size.height / rowHeight - (topFixedRows + bottomFixedRows);
            if (pagesize < 1) {
                pagesize = 1;
            }
            // Arguments follow the scrollbar order (value, visible amount, minimum, maximum). With
            // the maximum set to rowCount + pagesize, the thumb can travel until yPosition equals
            // rowCount.
            super.vScrollbar.setValues(super.yPosition, pagesize, 0, getRowCount() + pagesize);
        }
        if (super.hScrollbar != null && super.tableColumns != null) {
            super.hScrollbar.setEnabled(true);
            // The horizontal bar counts columns, not pixels: one unit per scrollable column, and
            // the fixed columns are excluded from the range.
            super.hScrollbar.setValues(super.xPosition, 1, 0, super.tableColumns.length - super.leftFixedColumns);
        }
    }

    /**
     * update scrollbar's values, only when the table or a sub component has focus
     *
     * @param flags int bit 0x01 for vScrollbar, bit 0x02 for hScrollbar
     */
    public void updateScrollbar(int flags) {
        // Nothing is updated while focus is elsewhere, so an unfocused grid keeps its old
        // scrollbar values.
        if (!hasFocusOrSubComponentHasFocus()) {
            return;
        }
        Dimension size = getSize();
        if ((flags & 0x01) != 0 && super.vScrollbar != null && rowHeight > 0) {
            int pagesize = size.height / rowHeight - (topFixedRows + bottomFixedRows);
            if (pagesize < 1) {
                pagesize = 1;
            }
            // Unlike the no-argument overload, this path also re-enables the vertical bar.
            super.vScrollbar.setEnabled(true);
            super.vScrollbar.setValues(super.yPosition, pagesize, 0, getRowCount() + pagesize);
        }
        if ((flags & 0x02) != 0 && super.hScrollbar != null && super.tableColumns != null) {
            super.hScrollbar.setEnabled(true);
            super.hScrollbar.setValues(super.xPosition, 1, 0, super.tableColumns.length - super.leftFixedColumns);
        }
    }

    /**
     * Find the left fixed columns width .
     */
    public final void findLeftFixedColumnsWidth() {
        // Reset first, so an empty column array leaves a width of 0.
        fixedColumnsWidth = 0;
        if (super.tableColumns == null) {
            return;
        }
        int size = super.tableColumns.length;
        // Bounded by both the fixed count and the array length, so a fixed count larger than the
        // column count is tolerated.
        for (int i = 0; i < super.leftFixedColumns && i < size; i++) {
            TableColumn column = super.tableColumns[i];
            // Columns with option bit 1 set add nothing. Example: fixed widths 60, 40 (bit 1 set)
            // and 80 sum to 140.
            fixedColumnsWidth += (column.options & 1) != 0 ? 0 : column.width;
        }
    }

    /**
     * @param width int
     * @param inc int
     * @return int
     */
    private static final int fitColumnIncWidth(int width, int inc) {
        // Clamps a width change so the column keeps at least 1 pixel. Example: width 30 and inc
        // -50 would give -20, so it returns -29 and the width ends at 1; an inc of 0 is returned
        // unchanged.
        return inc != 0 && width + inc < 1 ? 1 - width : inc;
    }

    /**
     * Auto resize columns width when width changed.
     *
     * @param startColumn from which column
     * @return the count of columns changed
     */
    public final int sizeColumnsToFit(int startColumn) {
        // Only acts in auto-resize mode and with columns configured; otherwise nothing changes and
        // 0 is returned.
        if (autoColumnResizable && super.tableColumns != null) {
            int colCount = super.tableColumns.length;
            if (startColumn >= colCount) {
                return 0;
            }
            // Right edge of the last column on screen; a last column with option bit 1 set adds no
            // width, so x is its left edge.
            int x = findColumnAtX(colCount - 1)
                    + ((super.tableColumns[colCount - 1].options & 1) == 0
            ? super.tableColumns[colCount - 1].width : 0);
            // Free pixels still to share out; a negative value shrinks the columns. Example: a
            // 500-pixel table, an edge at 420 and a right strip of 0 leave 80.
            int width = getSize().width - x - super.rightFixedColWidth;
            if (width == 0) {
                return 0;
            }

            // find extra width and weight
            double extWeight = 0.0;
            int count = 0;
            int sumWidth = 0;
            int lastValidCol = 0;
            // Gathers the visible columns from startColumn on: their total weight, total width,
            // count, and the index of the last one, which bounds the next loop.
            for (int i = startColumn; i < colCount; i++) {
                if ((super.tableColumns[i].options & 1) == 0) {
                    lastValidCol = i;
                    extWeight += super.tableColumns[i].autoResizeWeight;
                    sumWidth += super.tableColumns[i].width;
                    count++;
                }
            }
            if (count == 0) {
                return 0;
            }
            // The full free width is divided in proportion against the original totals, so each
            // column's share does not depend on the ones before it.
            double extWidth = width;

            // size
            int changeCount = 0;
            for (int i = startColumn; i <= lastValidCol; i++) {
                if ((super.tableColumns[i].options & 1) == 0) {
                    // Share weights: the column's autoResizeWeight when any weight is set, else
                    // its current width, else an equal share. Example: 90 free pixels and weights
                    // 1 and 2 give 30 and 60.
                    double dWeight = super.tableColumns[i].autoResizeWeight, dTotal = extWeight;
                    if (dTotal == 0) {
                        dWeight = super.tableColumns[i].width;
                        dTotal = sumWidth;
                    }
                    if (dTotal == 0) {
                        dWeight = 1;
                        dTotal = count;
                    }

                    // inc width
                    int incWidth = fitColumnIncWidth(super.tableColumns[i].width, (int)(dWeight * extWidth / dTotal));
                    if (incWidth != 0) {
                        changeCount++;
                        super.tableColumns[i].width += incWidth;
                        width -= incWidth;
                    }
                }
            }
            // Widths changed, so column x positions and the fixed width are recomputed before
            // anything uses findColumnAtX again.
            TableColumn.findXPosition(super.tableColumns);
            findLeftFixedColumnsWidth();
            return changeCount;
        }
        return 0;
    }

    /**
     * Called after the table has been resized.
     *
     * @param x the left position
     * @param y the top position
     * @param width the width of the table
     * @param height the height of the table
     */
    public void reshape(int x, int y, int width, int height) {
        // Compared before super.reshape updates the size; only a width change refits columns, a
        // height change alone does not.
        boolean resized = getWidth() != width;
        super.reshape(x, y, width, height);
        if (resized) {
            // Runs after the superclass has applied the new bounds, so getSize inside
            // sizeColumnsToFit already reports the new width.
            sizeColumnsToFit(0);
        }
    }

    /**
     * find the max position for x, y.
     *
     * @return Dimension
     */
    public final Dimension findMaxPosition() {
        Dimension size = getSize();
        // Rows per page as in updateScrollbar, falling back to 1 when rowHeight is not positive.
        int rowsPerPage = rowHeight > 0 ? size.height / rowHeight - (topFixedRows + bottomFixedRows) : 1;

        // for vertical
        super.maxPosition.height = getRowCount() - (rowsPerPage < 2 ? 1 : 2);
        if (super.maxPosition.height < 0) {
            super.maxPosition.height = 0;
        }

        int colCount = super.tableColumns != null ? super.tableColumns.length : 0;
        // The variable is reused from here on to count how many trailing columns fit in the
        // scrollable area.
        rowsPerPage = 0;

        // for horizontal
        int width = size.width - super.leftFixedColWidth - fixedColumnsWidth;
        // Walks from the last column leftwards, counting columns until one no longer fits.
        // Example: 292 pixels and trailing widths 120, 100, 80 count two, since 80 would overshoot
        // by 8; hidden columns count as fitting.
        for (int i = colCount - 1; i >= super.leftFixedColumns; --i) {
            TableColumn column = super.tableColumns[i];
            int w = (column.options & 1) != 0 ? 0 : column.width;
            if ((width -= w) < 0) {
                break;
            }
            ++rowsPerPage;
        }
        if (rowsPerPage <= 0) {
            rowsPerPage = 1;
        }
        // With 6 columns, 1 fixed and 2 fitting, the furthest horizontal scroll is 3; the value is
        // floored at 0.
        super.maxPosition.width = colCount - super.leftFixedColumns - rowsPerPage;
        if (super.maxPosition.width < 0) {
            super.maxPosition.width = 0;
        }

        return super.maxPosition;
    }

    /**
     * find new position for position to ensure selected cell visible.
     *
     * @return (int << 16) for vertical position | (int & 0xffff) for horizontal position.
     */
    public int posEnsureSelectedCellVisible() {
        int yPos = super.yPosition, rowSelected = getRowSelected();
        Dimension size = getSize();

        // for vertical scrollbar position
        if (rowHeight > 0) {
            // Visible data rows; a non-positive value or no selected row leaves the vertical
            // position unchanged.
            int rowCount = size.height / rowHeight - (topFixedRows + bottomFixedRows);
            if (rowCount > 0 && rowSelected >= 0) {
                if (rowSelected > yPos + rowCount - 1) {
                    // A row below the page is brought to about the middle. Example: a 13-row page,
                    // selected row 20, yPos 0: 20 > 12, so yPos = 20 - 13 + 6 = 13 and the row
                    // shows seventh from the top.
                    yPos = rowSelected - rowCount + ((rowCount >> 1) <= 1 ? 1 : rowCount >> 1);
                }
                if (rowSelected < yPos) {
                    // A row above the page becomes the top row.
                    yPos = rowSelected;
                }
            }
        }
        int sPos = super.xPosition, i;

        // for horizontal scrollbar position
        if (super.colSelected >= super.leftFixedColumns && super.tableColumns != null) {
            // i starts at the array index of the first visible scrollable column.
            sPos = i = sPos + super.leftFixedColumns;
            // Advances the first visible column until the selected column's right edge, measured
            // from column i, fits inside the table width.
            while (i < super.colSelected
                            && (super.leftFixedColWidth + fixedColumnsWidth
                            + (super.tableColumns[super.colSelected].left - super.tableColumns[i].left) +
                            super.tableColumns[super.colSelected].width)
                            > size.width) {
                i++;
            }
            // A selected column left of the current start becomes the new start itself.
            if (super.colSelected < i) {
                i = super.colSelected;
            }
            sPos = i - super.leftFixedColumns;
        }
        // Packed as vertical << 16 | horizontal; callers unpack with pos >> 16 and pos & 0xffff,
        // so the horizontal value has to stay within 16 bits.
        return (yPos << 16) | sPos;
    }

    /**
     * config columns as the classes and columnsdictionary
     *
     * @param columnsdictionary Dictionary
     */
    public void configColumns(Dictionary columnsdictionary) {
        // Columns are configured by the superclass first, then each receives the grid's current
        // rowHeight.
        super.configColumns(columnsdictionary);
        if (super.tableColumns != null) {
            for (int i = 0; i < super.tableColumns.length; ++i) {
                super.tableColumns[i].height = rowHeight;
            }
        }
    }

    /**
     * initials.
     *
     * @param columnsdictionary Dictionary
     */
    public void initial(Dictionary columnsdictionary) {
        Font font = new Font("Dialog", Font.PLAIN, 14);
        // The constructor already sets rowHeight, so this fallback only applies when
        // setRowHeight(0) was called before initialisation.
        if (rowHeight == 0) {
            rowHeight = getFontMetrics(font).getHeight();
        }
        // rowHeight must be settled before the superclass initialises, because the columns
        // configured there copy it in configColumns.
        super.initial(columnsdictionary);

        // init first drawedSelected
        onSelectedCellChanged(-1, -1);
    }

    /**
     * Refresh the whole paint of table.
     */
    public void refreshPaint() {
        super.refreshPaint();
        TableColumn.findXPosition(super.tableColumns);
        findLeftFixedColumnsWidth();
    }

    /**
     * showDropdownButton
     *
     * @return boolean Return true if the dropdown button is visible
     */
    protected boolean showDropdownButton() {
        if (super.tableColumns == null || super.colSelected < 0 || super.colSelected >= super.tableColumns.length) {
            return super.dropdownButton.isVisible();
        }
        int rowSelected = getRowSelected();
        TableColumn column = super.tableColumns[super.colSelected];
        boolean show = rowSelected >= super.yPosition && (column.options & 0x2000000) != 0
                && hasFocusOrSubComponentHasFocus()
                && ((column.options & 0x100) == 0 && (super.rwFlags & 1) == 0
                || (column.options & 0x8000000) != 0);
        if (show) {
            Dimension size = getSize();
            int y = topFixedRows * rowHeight + (rowSelected - super.yPosition) * rowHeight;
            if (y >= size.height - bottomFixedRows * rowHeight) {
                show = false;
            } else {
                int x = findColumnAtX(super.colSelected);
                if (x < super.leftFixedColWidth || x >= size.width) {
                    show = false;
                } else {
                    super.dropdownButton.setBounds(x + super.tableColumns[super.colSelected].width - 16, y + 1, 16, rowHeight - 1);
                }
            }
        }
        super.dropdownButton.setVisible(show);
        return super.dropdownButton.isVisible();
    }

    /**
     * Notify whether selected cell has changed
     *
     * @param olrowSelected the old row selected
     * @param oldcolSelected the old col selected
     */
    protected void onSelectedCellChanged(int olrowSelected, int oldcolSelected) {
        // A -1 old row or column means "whatever was last painted as current", so that cell loses
        // its highlight.
        if (olrowSelected < 0) {
            olrowSelected = drawedSelectedRow;
        }
        if (oldcolSelected < 0) {
            oldcolSelected = drawedSelectedCol;
        }
        // Any edit in progress ends before the view can scroll or repaint.
        stopEdit();
        int pos;
        // Scrolls only when the visible-cell position differs from the current packed position; a
        // nonzero scrollTo result ends the method here, skipping the per-cell repaint below.
        if ((pos = posEnsureSelectedCellVisible()) != ((super.yPosition << 16) | super.xPosition)) {
            if (scrollTo(pos & 0xffff, pos >> 16) != 0) {
                return;
            }
        }
        // Hidden here and shown again when the new current cell is painted, through
        // showDropdownButton and moveEditor in drawCell.
        super.dropdownButton.setVisible(false);
        setEditorInvisible();

        // paint
        if (super.offGraphics != null) {
            int rowSelected = getRowSelected();
            // When any of bits 0xf0 of flagSelectedOptions are set, every visible cell of the old
            // and new rows is redrawn; otherwise only the old and new cells are.
            if ((super.flagSelectedOptions & 0xf0) != 0) {
                if (super.tableColumns != null)
                    for (int i = 0; i < super.tableColumns.length; i++) {
                        if ((super.tableColumns[i].options & 1) != 0) {
                            continue;
                        }
                        drawCell(super.offGraphics, olrowSelected, i);
                        drawCell(super.offGraphics, rowSelected, i);
                    }
            } else {
                drawCell(super.offGraphics, olrowSelected, oldcolSelected);
                drawCell(super.offGraphics, rowSelected, super.colSelected);
            }
            // Marker arrows change only when the row changes; a move within the same row keeps
            // them.
            if (rowSelected != olrowSelected) {
                drawSelectedMark(olrowSelected);
                drawSelectedMark(rowSelected);
            }
        }
        // The cells were drawn into the off-screen buffer; repaint brings them to the screen.
        repaint();
    }

    /**
     * User selected current row (navigate from other row or data's changed).
     *
     * @param fromUser boolean
     */
    protected void onRowNavigated(boolean fromUser) {
        // Superclass handling comes first; the local refresh is skipped while keyPressed moves the
        // data set itself and will call onSelectedCellChanged with the right old cell afterwards.
        super.onRowNavigated(fromUser);
        if (!forceUnhandleNavigationEvent) {
            onSelectedCellChanged(-1, -1);
        }
    }

    /**
     * When focused on table: goto the relative row offset.
     *
     * @param rowOffset int The details
     * @param disableunhandleevent boolean True to disable un-handle event.
     */
    private void gotoRelativeRow(int rowOffset, boolean disableunhandleevent) {
        int colSelected = super.colSelected, oldRowSelected = getRowSelected();
        // Target row before clamping; an offset of 0 ends the method at once.
        int rowSelected = getRowSelected() + rowOffset;
        if (rowSelected == oldRowSelected) {
            return;
        }

        // verify rowSelected
        int rowCount = getRowCount();
        // Clamped into 0..rowCount-1. Example: row 5, offset 13 and 10 rows give 18, clamped to 9.
        // With no rows the target becomes 0.
        if (rowSelected >= rowCount) {
            rowSelected = rowCount - 1;
        }
        if (rowSelected < 0) {
            rowSelected = 0;
        }
        // The row-change veto from dataSetNavigateAble is checked only after clamping, so a
        // clamped move that ends on the same row skips it.
        if (rowSelected != oldRowSelected && !dataSetNavigateAble()) {
            return; // can not navigate away when user don't want!
        }

        // go
        try {
            // Errors from goToRow are ignored, leaving the row where it was.
            super.dataSet.goToRow(rowSelected);
        } catch (DataSetException dataSetException) {
        }

        // The one caller in this class passes true and repaints the selection itself, so this
        // callback only runs for other arguments.
        if (!disableunhandleevent) {
            if (colSelected != super.colSelected || oldRowSelected != getRowSelected()) {
                onSelectedCellChanged(oldRowSelected, colSelected);
            }
        }
    }

    /**
     * Goto(transfer to) neighboured component on bottom(or right if no bottom component found)
     */
    private void toBottomNeighbourComponent() {
        // Neighbour chosen by direction code 3; without one, nothing happens and focus stays here.
        Component component = getNeighbourComponent(3);
        if (component == null) {
            return;
        }
        if (component instanceof Table) {
            // Before taking focus, a neighbouring table posts its pending value and selects its
            // first column; any error there is ignored and focus still moves.
            try {
                ((Table) component).postPendingValue();
                ((Table) component).toFirstColSelected();
            } catch (Throwable e) {
            }
        }
        component.requestFocus();
    }

    /**
     * Get the selected cell's edit rectangle. only for gridtable
     *
     * @param rectangle int[] Just one rectangle. [x, y, width, height].
     * @param hasSpin boolean
     */
    public void getSelectedCellEditRect(int[] rectangle, boolean hasSpin) {
        // Cleared first, so an all-zero rectangle tells the caller that no edit area is available.
        rectangle[3] = 0;
        rectangle[2] = 0;
        rectangle[1] = 0;
        rectangle[0] = 0;
        int rowSelected = getRowSelected();
        // A selected row above the scroll position has no on-screen rectangle.
        if (rowSelected < super.yPosition) {
            return;
        }

        // do not fully visible
        int size = super.tableColumns.length;
        if (super.colSelected > super.leftFixedColumns && super.colSelected < super.leftFixedColumns + super.xPosition
                || super.colSelected >= size || super.colSelected < 0) {
            return;
        }
        TableColumn column = super.tableColumns[super.colSelected];
        // A column with option bit 1 set is not painted, so it gets no edit area.
        if ((column.options & 1) != 0) {
            return;
        }

        // y pos
        Dimension dimension = getSize();
        // Example: 2 caption rows, rowHeight 20, selected row 7 and yPosition 3 give y = 40 + 80 =
        // 120.
        int y = topFixedRows * rowHeight + (rowSelected - super.yPosition) * rowHeight;
        // Rejects a row whose upper half does not fit on screen.
        if (y + (rowHeight >> 1) >= dimension.height) {
            return;
        }

        // x pos
        int x = findColumnAtX(super.colSelected);
        // Rejects a column starting inside the marker strip or beyond the right edge.
        if (x < super.leftFixedColWidth || x >= dimension.width) {
            return;
        }

        rectangle[0] = x;
        rectangle[1] = y;
        // Example with a column 80 wide: a visible dropdown button and no spin give 65 so the
        // button stays uncovered; otherwise 81, one pixel over the grid line.
        rectangle[2] = column.width - (super.dropdownButton.isVisible() && !hasSpin ? 15 : -1);
        // One pixel taller than the row so the editor covers the bottom grid line.
        rectangle[3] = rowHeight + 1;
    }


    /* KeyEvent */
    /**
     * keyPressed
     *
     * @param arg0 KeyEvent
     */
    public void keyPressed(KeyEvent arg0) {
        // Without a data set there is nothing to navigate, and keys do not reach the superclass
        // either.
        if (super.dataSet == null) {
            return;
        }

        // handle it
        int keyCode = arg0.getKeyCode();

        // ENTER acts as DOWN on columns with extOptions 0x20
        if (keyCode == KeyEvent.VK_ENTER) {
            // The try covers an invalid colSelected, such as -1 or no columns; ENTER then keeps
            // its TAB-like handling.
            try {
                if ((super.tableColumns[super.colSelected].extOptions & 0x20) != 0) {
                    keyCode = KeyEvent.VK_DOWN;
                }
            } catch (Throwable e) {
            }
        }
        int col, row;
        switch (keyCode) {
            case KeyEvent.VK_TAB:
            case KeyEvent.VK_ENTER:
                // next column
                col = super.colSelected;
                row = getRowSelected();
                // A rejected pending value keeps the cursor in the current cell.
                if (!postPendingValue()) {
                    return;
                }
                // A negative result means there is no visible column to the right, so the move
                // wraps to the first visible column of the next row.
                super.colSelected = TableColumn.nextVisibleColumn(super.tableColumns, col, true);

                // beyond the table's right border, goto next row
                if (super.colSelected < 0 && super.tableColumns != null) {
                    super.colSelected = TableColumn.nextVisibleColumn(super.tableColumns, -1, true);
                    if (super.colSelected >= 0) {

                        // check
                        if (!dataSetNavigateAble()) {
                            return; // can not navigate away when user don't want!
                        }
                        // Set so onRowNavigated does not repaint midway; the single repaint
                        // follows at the end of this case with the saved old row and column.
                        forceUnhandleNavigationEvent = true;

                        int rwRowSelected;
                        try {
                            // At the last row, or with no rows, a new row is appended when
                            // isLastaddable allows it; if insertRow leaves the row number
                            // unchanged, focus moves to the neighbour below.
                            if (super.dataSet.atLast() || super.dataSet.isEmpty()) {
                                // inserting Row
                                if (isLastaddable()) {
                                    rwRowSelected = super.dataSet.getRow();
                                    super.dataSet.insertRow(false);
                                    if (rwRowSelected == super.dataSet.getRow()) {
                                        toBottomNeighbourComponent();
                                    }
                                }
                            } else {
                                rwRowSelected = super.dataSet.getRow();
                                super.dataSet.next();
                                if (rwRowSelected == super.dataSet.getRow()) {
                                    // next() did not move, so the navigation hook is run by hand;
                                    // the flag is still set, so only the superclass part runs.
                                    onRowNavigated(false);
                                }
                            }
                        } catch (DataSetException e) {
                        }
                        forceUnhandleNavigationEvent = false;
                    }
                }
                if (col != super.colSelected || row != getRowSelected()) {
                    onSelectedCellChanged(row, col);
                }
                break;
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_PAGE_DOWN: {
                // Page keys need no aid input, a navigable data set and an accepted pending value.
                if (inAidInputing() || !dataSetNavigateAble() || !postPendingValue()) {
                    return;
                }
                stopEdit();
                // When a third case data set access exists, page keys move that data set instead
                // of this grid's rows.
                if (inAidInputing() || super.caseDataSetAccess != null && super.caseDataSetAccess[2] != null) {
                    try {
                        if (arg0.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                            super.caseDataSetAccess[2].goPrior();
                        } else {
                            super.caseDataSetAccess[2].goNext();
                        }
                    } catch (DataSetException e) {
                    }
                    return;
                }
                // Ctrl+PgDn goes to the last row, Ctrl+PgUp to the first unless already there;
                // errors are ignored.
                if (arg0.isControlDown()) {
                    try {
                        if (arg0.getKeyCode() != KeyEvent.VK_PAGE_UP) {
                            goLast();
                        } else if (!super.dataSet.atFirst()) {
                            goFirst();
                            return;
                        }
                    } catch (Throwable e) {
                    }
                    return;
                }
                Dimension size = getSize();
                // One page of rows, at least 1; PgUp negates it. Example: with 13 rows per page,
                // PgDn from row 4 targets row 17, clamped by gotoRelativeRow.
                int offset = size.height / rowHeight - (topFixedRows + bottomFixedRows);
                if (offset <= 0) {
                    offset = 1;
                }
                if (arg0.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                    offset = -offset;
                }
                col = super.colSelected;
                row = getRowSelected();
                // The flag and the true argument both suppress the automatic refresh, leaving a
                // single onSelectedCellChanged call below.
                forceUnhandleNavigationEvent = true;
                gotoRelativeRow(offset, true);
                forceUnhandleNavigationEvent = false;
                if (col != super.colSelected || row != getRowSelected()) {
                    onSelectedCellChanged(row, col);
                }
            }
            return;
            case KeyEvent.VK_LEFT:
                col = super.colSelected;
                row = getRowSelected();
                // While the text editor's caret is not at the start, LEFT is left to the field for
                // caret movement.
                if (super.editor == super.textField && super.textField.getCaretPosition() > 0) {
                    return;
                }
                if (!postPendingValue()) {
                    return;
                }
                super.colSelected = TableColumn.prevVisibleColumn(super.tableColumns, col, true);

                // beyond the table's left border, goto prior row
                if (super.colSelected < 0 && super.tableColumns != null) {
                    // Starting from the array length finds the last visible column, so moving left
                    // past the first column wraps to the end of the prior row.
                    super.colSelected = TableColumn.prevVisibleColumn(
                            super.tableColumns, super.tableColumns.length, true);
                    if (super.colSelected >= 0) {
                        // check
                        if (!dataSetNavigateAble()) {
                            return; // can not navigate away when user don't want!
                        }
                        forceUnhandleNavigationEvent = true;
                        try {
                            // prior() at the first row is a no-op or an ignored error, so only the
                            // column wraps in that case.
                            super.dataSet.prior();
                        } catch (DataSetException dataSetException1) {
                        }
                        forceUnhandleNavigationEvent = false;
                    }
                }
                if (col != super.colSelected || row != getRowSelected()) {
                    onSelectedCellChanged(row, col);
                }
                break;
            case KeyEvent.VK_UP:
                // UP uses the same preconditions as the page keys.
                if (inAidInputing() || !dataSetNavigateAble() || !postPendingValue()) {
                    return;
                }
                stopEdit();
                // At the first row, focus moves to neighbour 1 instead of moving the data set.
                if (super.dataSet.atFirst()) {
                    focusNeighbourComponent(1);
                } else {
                    try {
                        // The repaint here comes through onRowNavigated, since the suppress flag
                        // is not set on this path.
                        super.dataSet.prior();
                    } catch (DataSetException dataSetException2) {
                    }
                }
                return;
            case KeyEvent.VK_RIGHT:
                col = super.colSelected;
                row = getRowSelected();
                // While the text editor's caret is not at the end of its text, RIGHT is left to
                // the field.
                if (super.editor == super.textField && super.textField.getCaretPosition() < super.textField.getText().length()) {
                    return;
                }
                if (!postPendingValue()) {
                    return;
                }
                super.colSelected = TableColumn.nextVisibleColumn(super.tableColumns, col, true);

                // beyond the table's right border, goto next row
                if (super.colSelected < 0 && super.tableColumns != null) {
                    // Past the last visible column the move wraps to the first visible column and
                    // steps to the next row.
                    super.colSelected = TableColumn.nextVisibleColumn(super.tableColumns, -1, true);
                    if (super.colSelected >= 0) {
                        // check first
                        if (!dataSetNavigateAble()) {
                            return; // can not navigate away when user don't want!
                        }
                        forceUnhandleNavigationEvent = true;
                        try {
                            super.dataSet.next();
                        } catch (DataSetException dataSetException1) {
                        }
                        forceUnhandleNavigationEvent = false;
                    }
                }
                if (col != super.colSelected || row != getRowSelected()) {
                    onSelectedCellChanged(row, col);
                }
                break;
            case KeyEvent.VK_DOWN:
                if (inAidInputing() || !dataSetNavigateAble() || !postPendingValue()) {
                    return;
                }
                stopEdit();
                try {
                    // Same append rule as TAB at the last row: a row is inserted if allowed,
                    // otherwise focus goes to the neighbour below when the row does not change.
                    if (super.dataSet.atLast() || super.dataSet.isEmpty()) {
                        // inserting Row
                        if (isLastaddable()) {
                            int rwRowSelected = super.dataSet.getRow();
                            super.dataSet.insertRow(false);
                            if (rwRowSelected == super.dataSet.getRow()) {
                                toBottomNeighbourComponent();
                            }
                        }
                    } else {
                        super.dataSet.next();
                    }
                } catch (DataSetException e) {
                }
                return;
        }
        // Reached by the cases that break (TAB, ENTER, LEFT, RIGHT) and by keys not handled here;
        // cases that return never reach the superclass.
        super.keyPressed(arg0);
    }

    /**
     * Does nothing.
     *
     * @param arg0 KeyEvent The details
     */
    public void keyReleased(KeyEvent arg0) {
    }


    /* MouseEvent  */
    /**
     * mouseClicked
     *
     * @param arg0 MouseEvent The details
     */
    public void mouseClicked(MouseEvent arg0) {
    }

    /**
     * columnAtPoint
     *
     * @param x int
     * @return int -1 for the row marker area
     */
    public int columnAtPoint(int x) {
        // The marker strip has no column, and -1 reports it.
        if (x <= super.leftFixedColWidth) {
            return -1;
        }
        // Decides whether x falls in the fixed columns or the scrolled area, then makes x relative
        // to that area's left edge.
        boolean find = x < super.leftFixedColWidth + fixedColumnsWidth;
        // relative to the fixed columns or to the scrolled columns
        x -= find ? super.leftFixedColWidth : super.leftFixedColWidth + fixedColumnsWidth;

        int i, size;
        // find for cursor x position
        if (find) {
            // Searches fixed columns only up to the second last; if none matches, the loop ends at
            // leftFixedColumns - 1, so the last fixed column is the fallback.
            for (i = 0; i < super.leftFixedColumns - 1; i++) {
                if ((super.tableColumns[i].options & 1) == 0
                        && x < super.tableColumns[i].left + super.tableColumns[i].width) {
                    break;
                }
            }
        } else {
            // Offsets are measured from the first visible scrollable column's left. Example: strip
            // 8, fixed width 100, x = 150 gives a relative x of 42, which falls in a first column
            // 60 wide.
            for (i = super.leftFixedColumns + super.xPosition,
                 size = super.tableColumns.length;
                 i < size; i++) {
                if ((super.tableColumns[i].options & 1) == 0 && x < super.tableColumns[i].left -
                        super.tableColumns[super.leftFixedColumns + super.xPosition].left + super.tableColumns[i].width) {
                    break;
                }
            }
        }
        // A point right of every column returns the array length, so callers must range-check
        // before indexing.
        return i;
    }

    /**
     * mouse Press
     *
     * @param arg0 MouseEvent The details
     */
    public void mousePressed(MouseEvent arg0) {
        super.mousePressed(arg0);
        // Only a left-button press selects, edits or starts a resize.
        if ((arg0.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }

        // process resize event
        if (resizeColumnState == 1 && resizeColumn >= 0) {
            oldcolDisplayWidth = super.tableColumns[resizeColumn].width;
            resizeColumnState = 2;
            return;
        }

        // process selection event
        if (resizeColumnState != 0 || super.dataSet == null || super.tableColumns == null) {
            return;
        }
        int x = arg0.getX(), y = arg0.getY();
        // if point is in caption's area
        if (y <= topFixedRows * rowHeight) {
            return;
        }

        Dimension d = getSize();
        if (y >= d.height - bottomFixedRows * rowHeight) {
            return;
        }
        // Example: y = 130, rowHeight 20, 2 caption rows and yPosition 3 give row 130/20 - 2 + 3 =
        // 7.
        int rowSelected = y / rowHeight - topFixedRows + super.yPosition;
        // Not on the existing rows: add a new row
        if (rowSelected >= getRowCount() && isLastaddable()) {
            if (postPendingValue() && dataSetNavigateAble()) {
                if (rowSelected == getRowCount()) {
                    try {
                        // lockDataSetEvent is raised around last() and lowered in finally, so the
                        // counter stays balanced even when last() fails.
                        ++super.lockDataSetEvent;
                        if (!super.dataSet.isEmpty() && !super.dataSet.atLast()) {
                            super.dataSet.last();
                        }
                    } catch (Exception e) {
                    } finally {
                        --super.lockDataSetEvent;
                    }
                }
                try {
                    super.dataSet.insertRow(false);
                } catch (DataSetException e) {
                }
            }
            return;
        }

        // if point is in left fixed area, select row
        if (x <= super.leftFixedColWidth) {
            // In the marker strip a click toggles the row mark, only when rowSelectMode is
            // positive and the row exists.
            if (super.rowSelectMode > 0 && rowSelected < getRowCount()) {
                setRowMarkSelected(rowSelected, !isRowMarkSelected(rowSelected));
            }
            return;
        }

        final int newColSelected = columnAtPoint(x);
        final int oldRowSelected = getRowSelected();
        // editing colSelected
        if (super.colSelected == newColSelected && oldRowSelected == rowSelected) {
            // not redraw
            super.tableColumns[newColSelected].top = (rowSelected - super.yPosition + topFixedRows) * rowHeight;
            // A click on the current cell goes straight to editing, without navigation or repaint;
            // the column's top was set just before so the editor is placed on the right row.
            startEdit(arg0);
            return;
        }
        // check first
        if (!postPendingValue() || oldRowSelected != rowSelected && !dataSetNavigateAble()) {
            return;
        }

        final int oldColSelected = super.colSelected;
        // A point past the last column keeps the old column but can still change the row.
        if (newColSelected >= 0 && newColSelected < super.tableColumns.length) {
            super.colSelected = newColSelected;
        }
        if (oldRowSelected != rowSelected) {
            try {
                super.dataSet.goToRow(rowSelected);
            } catch (DataSetException dataSetException) {
            }
        }
        if (oldColSelected != super.colSelected || oldRowSelected != getRowSelected()) {
            onSelectedCellChanged(oldRowSelected, oldColSelected);
        }
        // Columns with option bit 0x40000000 start editing on the first click rather than a second
        // one.
        if ((super.tableColumns[super.colSelected].options & 0x40000000) != 0) {
            startEdit(arg0);
        }

        // forceRedraw makes the following repaint rebuild the grid.
        super.forceRedraw = true;
        repaint();
    }

    /**
     * Finish a column resize, or toggle sorting on a caption double click.
     *
     * @param arg0 MouseEvent The details
     */
    public void mouseReleased(MouseEvent arg0) {
        if (resizeColumnState == 2) {
            // Back to hover state, since the pointer is still over the border it dragged.
            resizeColumnState = 1;
            if (oldcolDisplayWidth != super.tableColumns[resizeColumn].width) {
                // Positions and the fixed width change with any width change, so they are
                // recomputed before refitting the columns to the right of the resized one.
                TableColumn.findXPosition(super.tableColumns);
                findLeftFixedColumnsWidth();
                // resize the following columns
                sizeColumnsToFit(resizeColumn + 1);
                scrollTo(-1, -1);
                super.forceRedraw = true;
                repaint();
                // Only the horizontal bar is updated, because resizing changes the column layout
                // but not the row count.
                updateScrollbar(0x02);
            }
        } else {
            // double click on caption to toggle sort
            if (arg0.getClickCount() == 2 && arg0.getY() <= topFixedRows * rowHeight) {
                int col;
                if ((col = columnAtPoint(arg0.getX())) >= 0) {
                    toggleSortForColumn(col);
                }
            }
        }
    }

    /**
     * Reset the cursor and the resize state.
     *
     * @param arg0 MouseEvent The details
     */
    public void mouseExited(MouseEvent arg0) {
        // Leaving the table ends any hover or drag: the cursor resets and the blue resize line is
        // erased by a full repaint.
        if (getCursor().getType() != Cursor.DEFAULT_CURSOR) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        if (resizeColumnState != 0) {
            repaint();
        }
        resizeColumnState = 0;
        resizeColumn = -1;
    }


    /* MouseMotionEvent */
    /**
     * Resize the column while dragging.
     *
     * @param arg0 MouseEvent The details
     */
    public void mouseDragged(MouseEvent arg0) {
        if (resizeColumnState == 2) {
            int x = arg0.getX();
            // Clamped so the column keeps at least 1 pixel.
            if (x < resizeXLeft + 1) {
                x = resizeXLeft + 1;
            }
            int oldwidth = super.tableColumns[resizeColumn].width;
            // The width is stored through a short cast.
            int width = super.tableColumns[resizeColumn].width = (short)(x - resizeXLeft);
            // Repaints only the band between the old and new right edges. Example: left 100, old
            // width 80, pointer at 150: new width 50, band from x 150, 31 pixels wide.
            repaint(resizeXLeft + Math.min(oldwidth, width), 0, Math.abs(width - oldwidth) + 1, getSize().height);
        }
    }

    /**
     * prepare to resize
     *
     * @param arg0 MouseEvent The details
     */
    public void mouseMoved(MouseEvent arg0) {
        int x = arg0.getX(), y = arg0.getY();
        // Leaving this labelled block with break goes to the reset code at the end; the only early
        // return is when a border is armed.
        find:
        {
            // Borders can only be grabbed inside the caption rows.
            if (y >= topFixedRows * rowHeight) {
                break find;
            }
            int right = 0, i = 0, size = super.tableColumns != null ? super.tableColumns.length : 0;
            getSize();
            // find left - right relationships
            for (; i < size; i++) {
                // Skips columns scrolled out of view, hidden columns and zero-width columns, which
                // have no border on screen.
                if ((i >= super.leftFixedColumns && i < super.leftFixedColumns + super.xPosition)
                        || (super.tableColumns[i].options & 1) != 0) {
                    continue;
                }
                int width = super.tableColumns[i].width;
                if (width <= 0) {
                    continue;
                }
                // Remembers each checked column's left x; after the loop it belongs to the column
                // found, and mouseDragged measures the new width from it.
                resizeXLeft = findColumnAtX(i);
                right = resizeXLeft + width;
                // Stops at the first column whose right edge reaches x - 1.
                if (right >= x - 1) {
                    break;
                }
            }
            // Armed only if that edge is also within x + 1, so the pointer must be within one
            // pixel of the border. Example: an edge at 180 arms for x from 179 to 181.
            if (i >= size || right > x + 1 || !columnResizable) {
                break find;
            }
            if (getCursor().getType() != Cursor.E_RESIZE_CURSOR) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            }
            if (resizeColumnState != 2) {
                // Repaints a one-pixel caption strip so paintComponent's blue hover line shows;
                // skipped mid-drag.
                repaint(right, 0, 1, topFixedRows * rowHeight);
            }
            resizeColumnState = 1;
            resizeColumn = i;
            return;
        }

        if (getCursor().getType() != Cursor.DEFAULT_CURSOR) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        if (resizeColumnState != 0) {
            repaint();
        }
        resizeColumnState = 0;
        resizeColumn = -1;
    }

    /**
     * findDefaultPreferredSize
     */
    protected void findDefaultPreferredSize() {

        // preferredSize := tableColumns[size - 1].left + width + 6 + leftFixedColWidth
        if (super.tableColumns != null && super.tableColumns.length > 0) {
            int defaultWidth = super.leftFixedColWidth +
                    super.tableColumns[super.tableColumns.length - 1].left + super.tableColumns[super.tableColumns.length - 1].width + 6;
            // Width is at least 400; a larger width is capped at the desktop pane width, or the
            // screen width without one, minus 32, but never below 64.
            if (defaultWidth < 400) {
                defaultWidth = 400;
            } else {
                JMDIDesktopPane appdesktoppane = MainFrame.getDesktopPane();
                Dimension desktopSize = appdesktoppane == null ? getToolkit().getScreenSize() : appdesktoppane.getSize();
                if (defaultWidth > desktopSize.width - 32) {
                    defaultWidth = desktopSize.width - 32;
                    if (defaultWidth < 64) {
                        defaultWidth = 64;
                    }
                }
            }
            // Height allows 16 data rows. Example: 2 caption rows, 1 bottom row and rowHeight 20
            // give 380.
            super.preferredSize.setSize(defaultWidth, (topFixedRows + 16 + bottomFixedRows) * rowHeight);
        } else {
            super.preferredSize.setSize(400, (topFixedRows + 16 + bottomFixedRows) * rowHeight);
        }
        // The superclass runs after preferredSize has been set here.
        super.findDefaultPreferredSize();
    }

    /**
     * @param flag boolean The details
     */
    public void setDrawLineNo(boolean flag) {
        bDrawLineNo = flag;
        // Widens the marker strip to 32 pixels for the numbers; the strip is never narrowed, even
        // when the flag is cleared.
        if (super.leftFixedColWidth < 32) {
            super.leftFixedColWidth = 32;
        }
    }

    /**
     * drawCell
     *
     * @param graphics Graphics
     * @param row int
     * @param col int
     */
    protected final void drawCell(Graphics graphics, int row, int col) {
        try {
            // Rows above the scroll position are off screen, as are columns scrolled away or out
            // of range.
            if (super.dataSet == null || super.tableColumns == null || row < super.yPosition) {
                return;
            }
            int size = super.tableColumns.length;
            // if do not fully visible
            if (col >= super.leftFixedColumns && col < super.leftFixedColumns + super.xPosition || col >= size) {
                return;
            }
            TableColumn column = super.tableColumns[col];
            // if column is hidden
            if ((column.options & 1) != 0) {
                return;
            }

            Dimension d = getSize();
            int y = topFixedRows * rowHeight + (row - super.yPosition) * rowHeight;
            // A row at or below the bottom edge is not drawn.
            if (y >= d.height) {
                return;
            }

            int x = findColumnAtX(col);
            if (x < super.leftFixedColWidth || x >= d.width) {
                return;
            }

            try {
                // Rows past the data set's end paint as empty cells.
                Object obj = row >= getRowCount() ? null : column.getDataSetValueAt(super.dataSet, row);
                int rowSelected = getRowSelected();
                boolean isCurrent = col == super.colSelected && rowSelected == row;
                // The current cell shows the value being edited rather than the stored one.
                if (isCurrent && super.editingValue != null) {
                    obj = super.editingValue;
                }

                // With option bit 0x400000, a cell that formats the same as the one above shows no
                // value and gets a light line instead; the top visible row and the current cell
                // always show theirs.
                boolean equalsPrevRow = (column.options & 0x400000) != 0 && !isCurrent
                        && row > super.yPosition && equalsPrevRow(obj, row, column);
                if (equalsPrevRow) {
                    graphics.setColor(color1);
                    graphics.drawLine(x, y, x + column.width, y);
                }

                Color foreground = getCellColor(row, column);
                if (foreground == null) {
                    foreground = getForeground();
                }
                Color background, background2 = background = getCellBackground(row, column);
                if (background == null) {
                    // A cell-specific background wins; otherwise the selected row uses color2
                    // while focused.
                    background = rowSelected == row && hasFocusOrSubComponentHasFocus() ? color2 : getBackground();
                }
                super.inDrawingRow = row;
                // Paint option bit 2 is always set here, whereas draw() sets it only when
                // background2 is non-null. The width shrinks by 16 when the dropdown button shows
                // on this cell.
                column.paint(graphics, x, y, column.width - (isCurrent && showDropdownButton() ? 16 : 0), rowHeight,
                        equalsPrevRow ? null : obj,
                        graphics.getFontMetrics(), 2 | blueCellPaintOption(isCurrent, rowSelected == row, isRowMarkSelected(row)),
                        background, foreground, background2);
                if (isCurrent) {
                    // Remembered so the next selection change can repaint this cell, and the
                    // editor is moved onto it.
                    drawedSelectedRow = row;
                    drawedSelectedCol = col;
                    moveEditor(); // drawCell
                }
            } catch (Exception exception1) {
            }
        } finally {
            // Restores -1 on every exit, including the early returns.
            super.inDrawingRow = -1;
        }
    }

    /**
     * paint the table
     *
     * @param graphics Graphics
     */
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // State 1 draws the blue line only over the caption rows; state 2, while dragging, draws
        // it the full height.
        if (resizeColumnState >= 1) {
            // draw the resize line
            int x = resizeXLeft + super.tableColumns[resizeColumn].width;
            graphics.setColor(Color.blue);
            graphics.drawLine(x, 0, x, resizeColumnState != 2 ? topFixedRows * rowHeight : getSize().height);
        }
    }

    /**
     * findColumnAtX
     *
     * @param col int
     * @return int
     */
    protected final int findColumnAtX(int col) {
        // Left pixel edge of a column. Fixed columns: strip width plus their own offset. Scrolled
        // columns: strip plus fixed width plus the offset from the first visible scrollable
        // column. Example: 8 + 100 + (400 - 250) = 258. Columns scrolled away give smaller x, so
        // callers filter them first.
        return (col >= super.leftFixedColumns ? super.leftFixedColWidth + fixedColumnsWidth
                + (super.tableColumns[col].left - super.tableColumns[super.leftFixedColumns + super.xPosition].left)
                : super.leftFixedColWidth + super.tableColumns[col].left);
    }

    /**
     * paintRowSeledMark. update LineNo's display
     *
     * @param y int
     * @param selected boolean
     */
    void paintRowSeledMark(int y, boolean selected) {
        super.offGraphics.setColor(Color.lightGray);
        // Fills the marker cell inside its grid lines, erasing any old arrow or number.
        super.offGraphics.fillRect(1, y + 1, leftFixedColWidth - 2, rowHeight - 2);
        // selected mark/arrow
        if (selected) {
            super.offGraphics.setColor(Color.black);
            // Arrow width is the strip width less margins, kept between 1 and 8, and centred in
            // the strip.
            int arrowWidth = leftFixedColWidth - 2; // left margin 1
            if (arrowWidth < 1) {
                arrowWidth = 1;
            } else if (arrowWidth > 8) {
                arrowWidth = 8;
            }
            int left = ((leftFixedColWidth - arrowWidth) >> 1);
            if (left < 1) {
                left = 1;
            }
            int mid = y + rowHeight / 2;
            // Half height is capped at the arrow width. Example: strip 8 and rowHeight 20 give
            // width 6, left 1 and half 6, a triangle from (1, mid-6) through (7, mid) to (1,
            // mid+6).
            int half = (rowHeight - 2) / 2;
            if (half > arrowWidth) {
                half = arrowWidth;
            }
            super.offGraphics.fillPolygon(new int[]{left, left + arrowWidth, left}, new int[]{mid - half, mid, mid + half}, 3);
        }
        // drawLineNo
        drawLineNo(y);
    }

    /**
     * drawLineNo
     *
     * @param y int The details
     */
    void drawLineNo(int y) {
        if (!bDrawLineNo) {
            return;
        }
        super.offGraphics.setColor(Color.black);
        FontMetrics fontMetrics = super.offGraphics.getFontMetrics();
        int strHeight = fontMetrics.getAscent();
        // Row index from y. Example: y 60, 2 caption rows, rowHeight 20 and yPosition 10 give
        // (60-40)/20 + 10 = 11, shown as "12".
        int rowIndex = (y - topFixedRows * rowHeight) / rowHeight + super.yPosition;
        String lineNo = ("" + (rowIndex + 1));
        int strWidth = fontMetrics.stringWidth(lineNo);
        // Centred horizontally in the strip, with the baseline placed so the ascent is centred
        // vertically in the row.
        super.offGraphics.drawString(lineNo, (leftFixedColWidth - strWidth) / 2, y + (rowHeight + strHeight) / 2);
    }

    /**
     * a row is changed!
     *
     * @param row int
     */
    public void drawRow(int row) {
        if (super.offGraphics != null) {
            int y = topFixedRows * rowHeight + (row - super.yPosition) * rowHeight;
            // Redraws the marker and, for marked rows, the check box in the strip before the
            // superclass draws the row.
            paintRowSeledMark(y, row == getRowSelected());
            if (isRowMarkSelected(row)) {
                TableColumn.drawBooleanValue(super.offGraphics, 1, y, super.leftFixedColWidth, rowHeight, true, null);
            }
        }
        super.drawRow(row);
    }

    /**
     * drawSelectedMark
     *
     * @param row int The details
     */
    protected void drawSelectedMark(int row) {
        // Same marker repaint as drawRow, without redrawing the row's cells.
        if (super.offGraphics != null) {
            int y = topFixedRows * rowHeight + (row - super.yPosition) * rowHeight;
            paintRowSeledMark(y, row == getRowSelected());
            if (isRowMarkSelected(row)) {
                TableColumn.drawBooleanValue(super.offGraphics, 1, y, super.leftFixedColWidth, rowHeight, true, null);
            }
        }
    }

    /**
     * drawCaptionCell
     *
     * @param fontMetrics FontMetrics
     * @param captionCell CaptionCell
     * @param x int
     * @param y int
     * @param drawRows int
     * @param width int
     * @param drawBaseY int
     * @param maxDrawX int
     */
    private void drawCaptionCell(FontMetrics fontMetrics, TableColumn.CaptionCell captionCell,
                                 int x, int y, int drawRows, int width, int drawBaseY, int maxDrawX) {
        // A caption cell merged into another has mergedBy set and is not drawn here.
        if (captionCell.mergedBy != null) {
            return; // merged
        }
        if (captionCell.splitedText != null) {
            // Text is drawn with width drawWidth minus the passed width; draw() passes 0, so the
            // full drawWidth is used.
            drawCaptionCell(fontMetrics, captionCell.splitedText, x, y, captionCell.drawWidth - width, drawRows, drawBaseY, maxDrawX);
        } else if (captionCell.subCell != null) {
            // draw sub-cell
            int cellCount = captionCell.subCell.length;
            int subRows = 0;
            for (int i = 0; i < cellCount; i++) {
                int drawRows2 = captionCell.subCell[i].drawRows;
                // Sub cells stack vertically and the last takes all remaining rows, so the stack
                // fills drawRows. Example: 3 rows and sub cells of 1 and 1 give rows of 1 and 2.
                if (i == cellCount - 1) {
                    drawRows2 = drawRows - subRows;
                }
                drawCaptionCell(fontMetrics, captionCell.subCell[i],
                        x, y + subRows * rowHeight, drawRows2, width, drawBaseY, maxDrawX);
                subRows += drawRows2;
            }
        }
    }

    /**
     * drawCaptionCell
     *
     * @param fontMetrics FontMetrics
     * @param text String[]
     * @param x int
     * @param y int
     * @param width int
     * @param drawRows int
     * @param drawBaseY int
     * @param maxDrawX int
     */
    private void drawCaptionCell(FontMetrics fontMetrics, String[] text, int x, int y, int width, int drawRows, int drawBaseY, int maxDrawX) {
        int drawHeight = drawRows * rowHeight;
        // Clipped so no text or border goes past maxDrawX.
        if (x + width > maxDrawX) {
            width = maxDrawX - x;
        }

        if (text != null && text.length > 0 && width > 1 && drawRows > 0) {
            int rows = text.length;
            if (rows != 1) {
                for (int i = 0; i < text.length; i++) {
                    // Each line gets an equal share of the cell height; a line wider than the cell
                    // is skipped.
                    int height = drawHeight / rows;
                    int strWidth = fontMetrics.stringWidth(text[i]);
                    if (width < strWidth) {
                        continue;
                    }
                    super.offGraphics.drawString(text[i],
                            x + (width - strWidth) / 2, y + i * height + (height + drawBaseY) / 2);
                }
            } else {
                // centre-ALIGNED
                int strWidth = fontMetrics.stringWidth(text[0]);
                int strX = (width - strWidth) / 2;
                // A single line too wide to fit is drawn from the left edge rather than skipped.
                if (strX < 0) {
                    strX = 0;
                }
                super.offGraphics.drawString(text[0], x + strX, y + (drawHeight + drawBaseY) / 2);
            }
        }

        // draw 3D border
        Color oldcolor = super.offGraphics.getColor();
        super.offGraphics.setColor(Color.gray);
        // Gray bottom and right edges with white lines one pixel beyond give the raised look;
        // vertical lines need a width of at least 1.
        super.offGraphics.drawLine(x, y + drawHeight, x + width, y + drawHeight); // -
        if (width >= 1) {
            super.offGraphics.drawLine(x + width, y, x + width, y + drawHeight); // |
        }
        super.offGraphics.setColor(Color.white);
        super.offGraphics.drawLine(x, y + drawHeight + 1, x + width, y + drawHeight + 1); // -
        if (width >= 1) {
            super.offGraphics.drawLine(x + width + 1, y + 1, x + width + 1, y + drawHeight); // |
        }
        // The caller's drawing colour is restored.
        super.offGraphics.setColor(oldcolor);
    }

    /**
     * Draw table into background cache
     */
    protected void draw() {
        // create off-screen drawing buffer
        Dimension size = getSize();
        // The buffer is rebuilt only when the size changes; createImage returns null for a
        // component that is not displayable, and offDimension is cleared so the next call tries
        // again.
        if (super.offDimension == null || super.offDimension.width != size.width || super.offDimension.height != size.height) {
            super.offDimension = size;
            super.offImage = createImage(size.width, size.height);
            if (super.offImage == null) {
                super.offDimension = null;
                return;
            }
            super.offGraphics = super.offImage.getGraphics();
        }

        // skip
        if (super.tableColumns == null) {
            return;
        }

        // colors for colors adjust
        Color bgcolor = getBackground();
        Color fgcolor = getForeground();
        Color gridColor = Color.gray;
        if (fgcolor == null) {
            fgcolor = Color.black;
        }
        Font font = new Font("Dialog", Font.PLAIN, 14);

        // fill the background
        super.offGraphics.setFont(font);
        super.offGraphics.setColor(bgcolor);
        super.offGraphics.fillRect(0, 0, size.width, size.height);

        int i, size2 = super.tableColumns.length, x, y; // columns numbers
        FontMetrics fontMetrics = super.offGraphics.getFontMetrics();
        int drawBaseY = fontMetrics.getAscent();

        // display caption
        topFixedRows = findTopFixedRows(fontMetrics);

        // Right edge of the last column, the width drawn by grid lines and fills.
        int drawTo = findColumnAtX(size2 - 1)
                + ((super.tableColumns[size2 - 1].options & 1) == 0 ? super.tableColumns[size2 - 1].width : 0);

        super.offGraphics.setColor(new Color(247, 239, 231));
        // Shades the marker strip and the caption area behind captions and grid lines.
        super.offGraphics.fillRect(0, 0, super.leftFixedColWidth + 1, size.height + 1); // show gray background
        super.offGraphics.fillRect(0, 0, drawTo + 1, topFixedRows * rowHeight - 1 + 1); // show gray background
        super.offGraphics.setColor(gridColor);
        int gridTop = topFixedRows * rowHeight;
        // Horizontal grid lines run from the caption bottom down the whole table, each with a
        // light line under it inside the strip.
        for (y = topFixedRows * rowHeight; y < size.height; y += rowHeight) {
            super.offGraphics.drawLine(1, y, drawTo, y);
            if (super.leftFixedColWidth > 1) {
                super.offGraphics.setColor(Color.lightGray);
                super.offGraphics.drawLine(1, y + 1, super.leftFixedColWidth, y + 1);
                super.offGraphics.setColor(gridColor);
            }
        }
        for (i = 0; i < size2; i++) {
            TableColumn column = super.tableColumns[i];

            // do not paint such as these columns if scrolled outside
            if (i >= super.leftFixedColumns && i < super.leftFixedColumns + super.xPosition || (column.options & 1) != 0) {
                continue;
            }

            // column is out of the table's right border
            x = findColumnAtX(i);
            if (x >= size.width) {
                break;
            }

            // draw columns info
            int gridTop2 = gridTop;
            // Lines at the first column and the first visible scrollable column reach the top to
            // frame the caption; the others start below the caption rows, since caption cells draw
            // their own borders.
            if ((i == 0 || i == super.leftFixedColumns + super.xPosition)) {
                gridTop2 = 0;
            }

            super.offGraphics.setColor(gridColor);
            super.offGraphics.drawLine(x, gridTop2, x, size.height);
            if (gridTop2 == 0) {
                super.offGraphics.setColor(Color.lightGray);
                super.offGraphics.drawLine(x + 1, gridTop2 + 1, x + 1, topFixedRows * rowHeight);
            }
            if (column.captionCell != null) {
                // Caption colour: the column's own captionColor, else blue for option bit 0x8000
                // or ext bit 1, else black for option bit 0x100, else the foreground.
                Color caption_color = column.captionColor != null ? column.captionColor
                        : ((column.options & 0x8000) == 0 && (column.extOptions & 1) == 0 ?
                           ((column.options & 0x100) == 0 ? fgcolor : Color.BLACK) :
                           Color.blue);
                super.offGraphics.setColor(caption_color);
                drawCaptionCell(fontMetrics, super.tableColumns[i].captionCell, x, 0, topFixedRows, 0, drawBaseY, size.width);
            }
        }

        super.offGraphics.setColor(fgcolor);
        // Closing line at the right edge of the columns.
        super.offGraphics.drawLine(drawTo, 0, drawTo, size.height);
        if (super.dataSet == null) {
            return;
        }
        int rowCount = getRowCount(), rowSelected = getRowSelected();
        // Both stay hidden unless the current cell is painted below and shows them again.
        super.dropdownButton.setVisible(false);
        setEditorInvisible();

        // fill data
        for (i = super.yPosition, y = topFixedRows * rowHeight; i < rowCount && y < size.height - bottomFixedRows * rowHeight; y += rowHeight, i++) {
            super.inDrawingRow = i;
            boolean markSelected = isRowMarkSelected(i);
            drawLineNo(y);
            if (i == rowSelected) {
                paintRowSeledMark(y, true);
                super.offGraphics.setColor(fgcolor);
            }
            if (markSelected) {
                TableColumn.drawBooleanValue(super.offGraphics, 1, y, super.leftFixedColWidth, rowHeight, true, null);
            }
            for (int j = 0; j < size2; j++) {
                // if do not fully visible
                if (j >= super.leftFixedColumns && j < super.leftFixedColumns + super.xPosition) {
                    continue;
                }
                if ((super.tableColumns[j].options & 1) != 0) {
                    continue;
                }

                x = findColumnAtX(j);
                if (x >= size.width) {
                    break;
                }

                TableColumn column = super.tableColumns[j];
                int  columnWidth = column.width;
                // Columns one pixel wide or narrower get a grid line but no content.
                if (columnWidth <= 1) {
                    continue;
                }

                Object obj = column.getDataSetValueAt(super.dataSet, i);
                boolean isCurrent = j == super.colSelected && i == rowSelected;
                if (isCurrent && super.editingValue != null) {
                    obj = super.editingValue;
                }

                Color foreground;
                foreground = getCellColor(i, column);
                if (foreground == null) {
                    foreground = fgcolor;
                }
                Color background, background2 = background = getCellBackground(i, column);
                if (background == null) {
                    background = rowSelected == i && hasFocusOrSubComponentHasFocus() ? color2 : bgcolor;
                    // When the default selected-row colour applies, background2 takes it too,
                    // which also sets paint option bit 2 below.
                    if (background == color2) {
                        background2 = color2;
                    }
                }

                // Same value suppression as drawCell: option bit 0x400000, not the top visible
                // row, not the current cell.
                boolean equalsPrevRow = (column.options & 0x400000) != 0 && i > super.yPosition && !isCurrent
                                        && equalsPrevRow(obj, i, column);
                if (equalsPrevRow) {
                    super.offGraphics.setColor(color1);
                    super.offGraphics.drawLine(x, y, x + column.width, y);
                }
                column.paint(super.offGraphics, x, y, columnWidth - (isCurrent && showDropdownButton() ? 16 : 0), rowHeight,
                             equalsPrevRow ? null : obj,
                             fontMetrics, blueCellPaintOption(isCurrent, rowSelected == i, markSelected) | (background2 != null ? 2 : 0),
                             background, foreground, background2);
                if (isCurrent) {
                    drawedSelectedRow = i;
                    drawedSelectedCol = j;
                    moveEditor(); // draw
                }
            }
        }

        // draw bottom rows
        if (bottomFixedRows > 0) {
            // inDrawingRow is -2 while the bottom rows are painted, -1 outside painting.
            super.inDrawingRow = -2;
            super.offGraphics.setColor(Color.lightGray);
            int bottomY;
            super.offGraphics.fillRect(1, bottomY = size.height - bottomFixedRows * rowHeight, drawTo, size.height);
            super.offGraphics.setColor(fgcolor);
            for (i = 0; i < size2; i++) {
                // do not paint such as these columns if scrolled outside
                if (i >= super.leftFixedColumns && i < super.leftFixedColumns + super.xPosition || (super.tableColumns[i].options & 1) != 0) {
                    continue;
                }

                // column is out of the table's right border
                x = findColumnAtX(i);
                if (x >= size.width) {
                    break;
                }

                // draw columns info
                super.offGraphics.drawLine(x, bottomY + 1, x, size.height);
            }
            super.offGraphics.drawLine(drawTo, 0, drawTo, size.height);
            // Bottom row i sits (bottomFixedRows - i) rows above the bottom edge; its values come
            // from getBottomValue, and null values are skipped.
            for (i = 0; i < bottomFixedRows; i++) {
                y = size.height - (bottomFixedRows - i) * rowHeight;
                super.offGraphics.drawLine(1, y, drawTo, y);
                for (int j = 0; j < size2; j++) {
                    if (j >= super.leftFixedColumns && j < super.leftFixedColumns + super.xPosition) {
                        continue;
                    }
                    if ((super.tableColumns[j].options & 1) != 0) {
                        continue;
                    }
                    x = findColumnAtX(j);
                    if (x >= size.width) {
                        break;
                    }
                    TableColumn column = super.tableColumns[j];
                    int  columnWidth = column.width;
                    if (columnWidth <= 1) {
                        continue;
                    }
                    Object obj = column.getBottomValue(i);
                    if (obj == null) {
                        continue;
                    }
                    column.paint(super.offGraphics, x, y, columnWidth, rowHeight,
                                 obj,
                                 fontMetrics, 8, null, fgcolor, null);
                }
            }
        }
        super.inDrawingRow = -1;
    }

    /**
     * objEquals
     *
     * @param o1 Object
     * @param o2 Object
     * @return boolean
     */
    private static final boolean objEquals(Object o1, Object o2) {
        // Equal when both are the same reference, including both null, or when equals agrees.
        return o1 == o2 || o1 != null && o1.equals(o2);
    }

    /**
     * equalsPrevRow.
     *
     * @param obj Object
     * @param row int
     * @param column TableColumn
     * @return boolean
     */
    private final boolean equalsPrevRow(Object obj, int row, TableColumn column) {
        int oldDrawingRow = super.inDrawingRow;
        String s1, s2;
        try {
            // inDrawingRow is set to the row being formatted during each toString call, then
            // restored to the caller's value in finally.
            super.inDrawingRow = row;
            s1 = column.toString(obj, false, true);
            // Needs row >= 1; both callers require row > yPosition, so the previous row exists.
            obj = column.getDataSetValueAt(super.dataSet, row - 1);
            super.inDrawingRow = row - 1;
            s2 = column.toString(obj, false, true);
        } finally {
            super.inDrawingRow = oldDrawingRow;
        }
        // Formatted strings are compared rather than raw values, so different values that print
        // the same count as equal.
        return objEquals(s1, s2);
    }

    /**
     * tmpCaptionList
     */
    private static String[] tmpCaptionList = new String[8];
}
