/*
 * Lays out one record as a form. Each column and static cell is either placed on a grid built from
 * summed track sizes or docked against the component's edges, and the current record's values are
 * painted into an off-screen image. Layout reruns on reshape and configColumns through
 * configCells, and findMaxSize turns the laid-out cells into the content extent behind the
 * scrollbar ranges and scroll limit. The selection is a column index. Mouse presses and arrow, Tab
 * and Enter keys change it through onSelectedCellChanged, which either scrolls the cell into view
 * or redraws the old and new cells and may start editing, while page keys move the data set's row
 * instead.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSetException;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Dictionary;
import java.util.Vector;

import melrarix.awt.AwtUtil;

public class RecordTable extends Table {

	/**
	 * Content extent used by updateScrollbar and findMaxPosition; in this class it is filled only
	 * in initial, so a later reshape does not change it.
	 */
	private final Dimension maxSize = new Dimension();

	/**
	 * Column last painted as selected, starting at -1; onSelectedCellChanged falls back to it when
	 * given a negative old column, so the previously highlighted cell gets repainted.
	 */
	protected int drawedSelectedCol = -1;

	public RecordTable() {
		super();
		findStyle = 1;
	}

	/**
	 * Order matters: cells must be configured by the superclass before the extent is measured, and
	 * the selection refresh runs before the view is reset to the origin with scrollTo(x, y).
	 */
	public void initial(Dictionary dis) {
		super.initial(dis);
		findMaxSize(maxSize);
		onSelectedCellChanged(-1);
		scrollTo(0, 0);
	}

	/**
	 * Bit 1 of scrollbarState selects the vertical bar and bit 2 the horizontal one; nothing
	 * changes unless this component or a child has focus. With a view height of 200 and
	 * maxSize.height of 500, the vertical bar gets visible amount 200, maximum 503 and block
	 * increment 100.
	 */
	public void updateScrollbar(int scrollbarState) {
		if (!this.hasFocusOrSubComponentHasFocus()) {
			return;
		}
		Dimension dim = getSize();
		if ((scrollbarState & 1) != 0 && vScrollbar != null) {
			int v = dim.height;
			if (v < 1) {
				v = 1;
			}

			vScrollbar.setEnabled(true);
			vScrollbar.setValues(yPosition, v, 0, maxSize.height + 3);
			vScrollbar.setUnitIncrement(18);
			vScrollbar.setBlockIncrement(v / 2);
		}
		if ((scrollbarState & 2) != 0 && hScrollbar != null
				&& tableColumns != null) {
			int h = dim.width;
			if (h < 1) {
				h = 1;
			}

			hScrollbar.setEnabled(true);
			hScrollbar.setValues(xPosition, h, 0, maxSize.width + 3);
			hScrollbar.setUnitIncrement(36);
			hScrollbar.setBlockIncrement(h / 2);
		}
	}

	/**
	 * The farthest scroll offset is the extent plus a 3 pixel margin minus the view size, with the
	 * view clamped to at least 1. A width of 600 in a 250 wide view gives 353, and a view wider
	 * than the content gives a negative result (600 - 800 + 3 = -197).
	 */
	public final Dimension findMaxPosition() {
		Dimension dim = getSize();
		int v = dim.height;
		maxPosition.height = maxSize.height - (v <= 1 ? 1 : v) + 3;

		v = dim.width;
		maxPosition.width = maxSize.width - (v <= 1 ? 1 : v) + 3;

		return maxPosition;
	}

	/**
	 * The preferred size is the content extent plus 8 pixels on each axis, filled in before the
	 * superclass step runs.
	 */
	protected void findDefaultPreferredSize() {
		findMaxSize(preferredSize);
		preferredSize.height += 8;
		preferredSize.width += 8;
		super.findDefaultPreferredSize();
	}

	/**
	 * Starts from the grid totals, widens to the far edge of any static cell or column whose
	 * options bit 1 is clear, then adds the right fixed column width.
	 */
	private void findMaxSize(/* out */Dimension dim) {
		dim.width = findGridWidth();
		dim.height = findGridHeight();
		findMaxRect(tableStaticCells, dim);
		findMaxRect(tableColumns, dim);

		dim.width += rightFixedColWidth;
	}

	/**
	 * Fills x, y, width and height of the selected column in viewport coordinates, or leaves all
	 * four zero when the selection is out of range or the column's options bit 1 is set. The width
	 * is reduced by 15 for a visible dropdown button unless buttonWidth is true, and is otherwise
	 * widened by 1. For example, left 100, leftFixedColWidth 20 and xPosition 30 give x = 90.
	 */
	public void getSelectedCellEditRect(int xy_wh[], boolean buttonWidth) {
		xy_wh[3] = xy_wh[2] = xy_wh[1] = xy_wh[0] = 0;

		int columnCount = this.tableColumns.length;
		if (colSelected >= columnCount || colSelected < 0) {
			return;
		}
		TableColumn column = this.tableColumns[colSelected];
		if ((column.options & 1) != 0) {
			return;
		}
		xy_wh[0] = leftFixedColWidth + column.left - xPosition;
		xy_wh[1] = topFixedRowHeight + column.top - yPosition;
		xy_wh[2] = column.width
				- (dropdownButton.isVisible() && !buttonWidth ? 15 : -1);
		xy_wh[3] = column.height + 1;
	}

	/**
	 * Repaints a single column for the current record; a value being edited replaces the data set
	 * value.
	 */
	protected final void drawCell(final Graphics g, final int row,
			final int col) {
		int columnCount = this.tableColumns.length;
		if (col >= columnCount || col < 0) {
			return;
		}

		TableColumn column = this.tableColumns[col];

		Object txt = column.getDataSetValueAt(dataSet, -1);

		boolean selected = (col == colSelected);
		if (selected && editingValue != null) {
			txt = editingValue;
		}

		// inDrawingRow is set before painting so the column's paint sees the row being drawn.
		inDrawingRow = row;
		column.paint(g, column.left - xPosition, column.top - yPosition,
				column.width
						- (selected && showDropdownButton() ? 16 : 0),// dropdown
																		// button
																		// is
																		// visible
				column.height, txt, g.getFontMetrics(),
				selected && hasFocusOrSubComponentHasFocus() ? 3 : 2,
				getBackground(), getForeground(), null
		);
		if (selected) {
			moveEditor();
		}
		// Records the highlighted column so the next selection change can repaint it as
		// unselected.
		if (col == colSelected) {
			drawedSelectedCol = col;
		}
	}

	/**
	 * Per-track widths of the layout grid, summed by configCells and findGridWidth; setGridXY
	 * keeps the caller's arrays themselves, so later changes to them affect layout.
	 */
	int[] gridWidths;

	int[] gridHeights;

	public void setGridXY(int[] gridX, int[] gridY) {
		gridWidths = gridX;
		gridHeights = gridY;
	}

	/**
	 * Sum of the track widths, 0 when none are set; {40, 60, 80} gives 180.
	 */
	public int findGridWidth() {
		int total = 0;
		if (gridWidths == null) {
			return total;
		}
		int i = 0;
		while (i < gridWidths.length) {
			total += gridWidths[i++];
		}

		return total;
	}

	public int findGridHeight() {
		int total = 0;
		if (gridHeights == null) {
			return total;
		}
		int i = 0;
		while (i < gridHeights.length) {
			total += gridHeights[i++];
		}

		return total;
	}

	/**
	 * Optional extra layout step, run after configCells so it sees the computed positions.
	 */
	TableCellLayout tableCellLayout;

	public TableCellLayout getTableCellLayout() {
		return this.tableCellLayout;
	}

	/**
	 * Sets the tableCellLayout to the specified value.
	 * 
	 * @param newTableCellLayout
	 *            The newTableCellLayout to set
	 */
	public void setTableCellLayout(TableCellLayout newTableCellLayout) {
		tableCellLayout = newTableCellLayout;
	}

	/**
	 * Cells with positive gridWidth and gridHeight are placed on the grid, and every other cell is
	 * sized from its font and docked.
	 */
	protected void configCells(TableCell cells[]) {
		if (cells == null) {
			return;
		}
		Font typeFont;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].gridHeight > 0 && cells[i].gridWidth > 0) {
				cells[i].left = cells[i].top = cells[i].width = cells[i].height = 0;
				if (gridWidths != null) {
					// left sums the tracks before gridX and width sums the gridWidth tracks from
					// gridX; with widths {40, 60, 80}, gridX 1 and gridWidth 2 this gives left 40
					// and width 140.
					for (int j = 0; j < cells[i].gridX + cells[i].gridWidth; j++) {

						if (j < cells[i].gridX) {
							cells[i].left += gridWidths[j];
						} else {
							cells[i].width += gridWidths[j];
						}
					}
				}
				if (gridHeights != null) {
					for (int j = 0; j < cells[i].gridY + cells[i].gridHeight; j++) {
						if (j < cells[i].gridY) {
							cells[i].top += gridHeights[j];
						} else {
							cells[i].height += gridHeights[j];
						}
					}
				}
			} else {
				// A zero height becomes the font height + 2, and a zero width, for static cells
				// only, becomes the caption width + 2; the cell's own font wins over the component
				// font, and without any font the size is left as is.
				if (cells[i].width == 0 || cells[i].height == 0) {
					typeFont = cells[i].font != null ? cells[i].font : getFont();
					if (typeFont != null) {
						FontMetrics fontMetrics = getFontMetrics(typeFont);

						if (cells[i].height == 0) {
							cells[i].height = fontMetrics.getHeight() + 2;
						}
						if (cells[i].width == 0
								&& (cells[i] instanceof TableStaticCell)) {
							cells[i].width = fontMetrics
									.stringWidth(cells[i].displayCaption) + 2;
						}
					}
				}

				// Bit 0x10 stretches the cell between dockX and dockRX with a floor of 2;
				// otherwise bit 1 centers it shifted by dockX, bit 2 right-aligns it with dockX as
				// margin, and the default puts left at dockX. A width of 300, cell width 100, bit
				// 1 and dockX 5 give left 105.
				if ((cells[i].dockAlign & 0x10) != 0) {
					cells[i].left = cells[i].dockX;
					cells[i].width = getWidth() - cells[i].dockX
							- cells[i].dockRX;
					if (cells[i].width < 2) {
						cells[i].width = 2;
					}
				} else if ((cells[i].dockAlign & 1) != 0) {
					cells[i].left = ((getWidth() - cells[i].width) / 2)
							+ cells[i].dockX;
				} else if ((cells[i].dockAlign & 2) != 0) {
					cells[i].left = getWidth() - cells[i].width
							- cells[i].dockX;
				} else {
					cells[i].left = cells[i].dockX;
				}

				// The vertical axis follows the same rules with 0x20, 4 and 8, using dockY and
				// dockBY.
				if ((cells[i].dockAlign & 0x20) != 0) {
					cells[i].top = cells[i].dockY;
					cells[i].height = getHeight() - cells[i].dockY
							- cells[i].dockBY;
					if (cells[i].height < 2) {
						cells[i].height = 2;
					}
				} else if ((cells[i].dockAlign & 4) != 0) {
					cells[i].top = ((getHeight() - cells[i].height) / 2)
							+ cells[i].dockY;
				} else if ((cells[i].dockAlign & 8) != 0) {
					cells[i].top = getHeight() - cells[i].height
							- cells[i].dockY;
				} else {
					cells[i].top = cells[i].dockY;
				}
			}
		}
	}

	/**
	 * Only grows dim to the farthest right and bottom edges; it never shrinks it, and cells with
	 * options bit 1 set are skipped.
	 */
	private static void findMaxRect(final TableCell cells[],
			final Dimension dim) {
		if (cells == null) {
			return;
		}
		int v;
		for (int i = 0; i < cells.length; i++) {
			if ((cells[i].options & 1) != 0) {
				continue;
			}
			v = cells[i].left + cells[i].width;
			if (v > dim.width) {
				dim.width = v;
			}
			v = cells[i].top + cells[i].height;
			if (v > dim.height) {
				dim.height = v;
			}
		}
	}

	/**
	 * Docked cells depend on the component size, so layout is recomputed after every reshape.
	 */
	public void reshape(int x, int y, int w, int h) {
		boolean needDraw = this.getWidth() != w || this.getHeight() != h;
		super.reshape(x, y, w, h);
		thisConfigColumns();
	}

	/**
	 * Static cells are laid out before columns, and the custom layout runs last.
	 */
	private void thisConfigColumns() {
		configCells(tableStaticCells);
		configCells(tableColumns);
		if (tableCellLayout != null) {
			tableCellLayout.layoutTableCells(this);
		}
	}

	public void configColumns(Dictionary dis) {
		super.configColumns(dis);
		thisConfigColumns();
	}

	/**
	 * Expects content coordinates, so callers add the scroll offsets. Edges are half-open, the
	 * first matching column in array order wins, and -1 means no hit.
	 */
	private int atColumn(int x, int y) {
		if (tableColumns != null) {
			int columnCount = this.tableColumns.length;

			for (int i = 0; i < columnCount; i++) {
				if ((tableColumns[i].options & 1) != 0) {
					continue;
				}
				if (x >= tableColumns[i].left
						&& x < tableColumns[i].left + tableColumns[i].width
						&& y >= tableColumns[i].top
						&& y < tableColumns[i].top + tableColumns[i].height) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Shows or hides the button as a side effect and positions it, 16 pixels wide, at the column's
	 * right edge. With no valid selection the button's state is left unchanged. The button is
	 * hidden when the column starts below the viewport or its left edge falls outside the range
	 * from leftFixedColWidth to the view width.
	 */
	protected boolean showDropdownButton() {
		if (tableColumns == null || colSelected < 0
				|| colSelected >= tableColumns.length) {
			return dropdownButton.isVisible();
		}

		TableColumn column = tableColumns[colSelected];
		// shown only for a focused column that supports the dropdown button
		// and is editable or links to other data
		boolean visible = (column.options & 0x2000000) != 0
				&& hasFocusOrSubComponentHasFocus()
				&& ((column.options & 0x100) == 0
						&& (rwFlags & 1) == 0
						|| (column.options & 0x8000000) != 0);
		if (visible) {
			Dimension size = getSize();

			int top = column.top - yPosition;
			if (top >= size.height) {
				visible = false;
			} else {
				int left = column.left - xPosition;
				if (left >= leftFixedColWidth && left < size.width) {
					dropdownButton.setBounds(
							left + column.width - 16 /* DROPDOWN_BTN_WIDTH */,
							top + 1, 16 /* DROPDOWN_BTN_WIDTH */,
							column.height - 1);
				} else {
					visible = false;
				}
			}
		}
		dropdownButton.setVisible(visible);
		return dropdownButton.isVisible();
	}

	/**
	 * Packs the needed Y offset into the high 16 bits and X into the low 16. With view height 200,
	 * yPosition 0, top 250 and height 30, newYPos becomes 80; when a cell is taller than the view,
	 * the rule aligning its top wins. It returns 0 when nothing valid is selected.
	 */
	public int posEnsureSelectedCellVisible() {
		if (tableColumns == null || colSelected < 0
				|| colSelected >= tableColumns.length) {
			return 0;
		}
		TableColumn column = tableColumns[colSelected];
		Dimension size = this.getSize();
		// vert. axis
		int newYPos = yPosition;
		if (column.top + column.height > newYPos + size.height) {
			newYPos = column.top + column.height - size.height;
		}
		if (newYPos > column.top) {
			newYPos = column.top;
		}

		if (newYPos < 0) {
			newYPos = 0;
		}
		// horz. axis
		int newXPos = xPosition;
		if (column.left + column.width > newXPos + size.width) {
			newXPos = column.left + column.width - size.width;
		}
		if (newXPos > column.left) {
			newXPos = column.left;
		}
		if (newXPos < 0) {
			newXPos = 0;
		}

		return (newYPos << 16) | newXPos;
	}

	private void onSelectedCellChanged(int oldColSelected) {
		onSelectedCellChanged(oldColSelected, null);
	}

	/**
	 * stopEdit runs first so an open editor closes before the selection is redrawn.
	 */
	protected void onSelectedCellChanged(int oldColSelected, AWTEvent evt) {
		if (oldColSelected < 0) {
			oldColSelected = drawedSelectedCol;
		}
		stopEdit();

		int pos = posEnsureSelectedCellVisible();
		// When scrolling is needed, both bars update and the method returns early, skipping the
		// cell redraw and the automatic edit start below.
		if (pos != ((yPosition << 16) | xPosition)) {
			scrollTo(pos & 0xFFFF, pos >> 16);
			updateScrollbar(3);
			return;
		}

		// The button and editor are hidden before both cells are redrawn; drawCell shows them
		// again for the selected cell through showDropdownButton and moveEditor.
		dropdownButton.setVisible(false);
		setEditorInvisible();

		if (offGraphics != null) {
			drawCell(offGraphics, getRowSelected(), oldColSelected);
			drawCell(offGraphics, getRowSelected(), colSelected);
		}
		TableColumn column = getSelectedColumn();
		// Columns with options bit 0x40000000 start editing as soon as they are selected.
		if (column != null
				&& (column.options & 0x40000000) != 0) {
			startEdit(evt);
		}

		repaint();
	}

	/**
	 * Created lazily by addLine and painted by draw after the grid lines and before any cell.
	 */
	Vector lineCells;

	/**
	 * A line from (x, y) to (x + width, y + height). The low 8 bits of penStyle and the remaining
	 * bits go to AwtUtil.drawLine as separate arguments, and a null color paints black.
	 */
	public static class LineCell extends Rectangle {
		public Color color;

		int penStyle;

		public void paint(Graphics g, int xPosition, int yPosition) {
			AwtUtil.drawLine(g, x - xPosition, y - yPosition, x + width
					- xPosition, y + height - yPosition,
					color != null ? color : Color.black,
					penStyle & 255, penStyle >> 8
			);
		}

		public LineCell(Rectangle r, int penStyle, Color color) {
			super(r);
			this.penStyle = penStyle;
			this.color = color;
		}
	}

	/**
	 * Ignores lines whose penStyle has either part zero or whose color is white. A vertical line
	 * merges into the first vertical line with the same x, style and color whose span overlaps or
	 * touches it, and horizontal lines are handled the same way. Merging 10..50 with 40..90 gives
	 * 10..90, normalized to a positive extent. Diagonal lines are always appended.
	 */
	public void addLine(Rectangle r, int penStyle, Color color) {
		if ((penStyle & 255) == 0 || (penStyle >> 8) == 0
				|| color != null && color.equals(Color.white)) {
			return;
		}
		if (lineCells == null) {
			lineCells = new Vector();
		}
		int oldCount = lineCells.size();

		/** merge with an overlapping line of the same style if possible */
		int x1 = r.x;
		int y1 = r.y;
		int x2 = r.x + r.width;
		int y2 = r.y + r.height;
		if (x1 == x2) {
			for (int i = 0; i < oldCount; i++) {
				LineCell cell = (LineCell) lineCells.elementAt(i);
				if (cell.penStyle != penStyle
						|| !objectEquals(cell.color, color)
						|| cell.width != 0 || x1 != cell.x) {
					continue;
				}
				int ol1 = min(cell.y, cell.y + cell.height);
				int ol2 = max(cell.y, cell.y + cell.height);
				int nl1 = min(y1, y2);
				int nl2 = max(y1, y2);
				if (nl2 < ol1 || nl1 > ol2) {
					continue;
				}
				cell.y = min(ol1, nl1);
				cell.height = max(ol2, nl2) - cell.y;

				return;
			}
		}
		if (y1 == y2) {
			for (int i = 0; i < oldCount; i++) {
				LineCell cell = (LineCell) lineCells.elementAt(i);
				if (cell.penStyle != penStyle
						|| !objectEquals(cell.color, color)
						|| cell.height != 0 || y1 != cell.y) {
					continue;
				}
				int ol1 = min(cell.x, cell.x + cell.width);
				int ol2 = max(cell.x, cell.x + cell.width);
				int nl1 = min(x1, x2);
				int nl2 = max(x1, x2);
				if (nl2 < ol1 || nl1 > ol2) {
					continue;
				}
				cell.x = min(ol1, nl1);
				cell.width = max(ol2, nl2) - cell.x;

				return;
			}
		}

		lineCells.addElement(new LineCell(r, penStyle, color));
	}

	/**
	 * The off-screen image is rebuilt only when the size changes. If createImage returns null,
	 * offDimension is cleared so the next call tries again.
	 */
	protected void draw() {
		/** reCreate offscreen **************************** */
		Dimension size = this.getSize();
		if (offDimension == null || offDimension.width != size.width
				|| offDimension.height != size.height) {
			offDimension = size;

			offImage = createImage(size.width, size.height);

			if (offImage == null) {
				offDimension = null;
				return;
			}
			offGraphics = offImage.getGraphics();
		}

		Color backColor = getBackground();
		Color forecolor = getForeground();

		if (forecolor == null) {
			forecolor = Color.black;
		}

		Font initFont = new Font("Dialog", Font.PLAIN, 14);

		offGraphics.setFont(initFont);
		offGraphics.setPaintMode();
		offGraphics.setColor(backColor);
		offGraphics.fillRect(0, 0, size.width, size.height);

		offGraphics.setColor(forecolor);

		int i, j;

		int x1, y1, x2, y2;
		boolean selected;

		// A missing column array counts as zero columns.
		int columnCount = this.tableColumns != null ? this.tableColumns.length : 0;
		FontMetrics fontMetrics = offGraphics.getFontMetrics();

		// y1 briefly holds the first track width so that horizontal grid lines start after the
		// first grid column; with leftFixedColWidth 20, a first width of 40 and no scroll they
		// start at x = 60. y2 likewise makes vertical lines start below the first grid row.
		y1 = (gridWidths == null || gridWidths.length == 0 ? 0 : gridWidths[0])
				- xPosition;
		x1 = leftFixedColWidth + y1;
		x2 = findGridWidth() - xPosition;
		y2 = (gridHeights == null || gridHeights.length == 0 ? 0
				: gridHeights[0]) - yPosition;
		int gridBottom = findGridHeight() - yPosition;
		x2 += leftFixedColWidth;
		y2 += topFixedRowHeight;
		/** draw gridLines ************************* */
		if (gridHeights != null) {
			// Horizontal lines are drawn at the running bottom edge of each row, and vertical
			// lines at the running right edge of each column.
			y1 = topFixedRowHeight - yPosition;
			for (i = 0; i < gridHeights.length; i++) {
				y1 += gridHeights[i];
				offGraphics.drawLine(x1, y1, x2, y1);
			}
		}
		if (gridWidths != null) {
			x1 = leftFixedColWidth - xPosition;
			for (i = 0; i < gridWidths.length; i++) {
				x1 += gridWidths[i];
				offGraphics.drawLine(x1, y2, x1, topFixedRowHeight + gridBottom);
			}
		}

		/** draw Lines ************************* */
		if (lineCells != null) {
			int lineCellsCount = lineCells.size();
			for (i = 0; i < lineCellsCount; i++) {
				LineCell cell = (LineCell) lineCells.elementAt(i);
				cell.paint(offGraphics, xPosition, yPosition);
			}
		}
		/** draw staticCells **************************************************** */
		if (tableStaticCells != null) {
			for (i = 0; i < tableStaticCells.length; i++) {
				FontMetrics currFontMetrics = fontMetrics;
				if ((tableStaticCells[i].options & 1) != 0) {
					continue;
				}
				// A static cell with its own font switches the off-screen font just for that cell,
				// then sets the component font back.
				if (tableStaticCells[i].font != null) {
					offGraphics.setFont(tableStaticCells[i].font);
					currFontMetrics = offGraphics.getFontMetrics();
				}
				tableStaticCells[i].paint(offGraphics,
						tableStaticCells[i].left - xPosition,
						tableStaticCells[i].top - yPosition,
						tableStaticCells[i].width, tableStaticCells[i].height,
						currFontMetrics, backColor, forecolor);
				if (tableStaticCells[i].font != null) {
					offGraphics.setFont(getFont());
				}
			}
		}

		/** draw columns **************************************************** */
		if (tableColumns != null) {
			dropdownButton.setVisible(false);
			setEditorInvisible();

			// -1 marks that the whole form is being drawn rather than a single cell.
			inDrawingRow = -1;

			for (j = 0; j < tableColumns.length; j++) {
				TableColumn column = tableColumns[j];
				if ((column.options & 1) != 0) {
					continue;
				}
				// captionPosition 2 places the caption left of the cell, its width measured when
				// captionWidth is 0; 1 puts it above with top minus the gap as baseline; 3 puts it
				// below; any other positive value puts it to the right.
				if (column.captionPosition > 0) {
					FontMetrics currFontMetrics = fontMetrics;
					int ascent = currFontMetrics.getAscent();
					if (column.captionPosition == 2) {
						int captionWidth = column.captionWidth;
						if (captionWidth == 0) {
							captionWidth = currFontMetrics
									.stringWidth(column.displayCaption);
						}
						x1 = column.left - column.captionGap - captionWidth;
						y1 = column.top + ascent + 1;
					} else if (column.captionPosition == 1) {
						y1 = column.top - column.captionGap;
						x1 = column.left;
					} else if (column.captionPosition == 3) {
						y1 = column.top + column.height + ascent + 1
								+ column.captionGap;
						x1 = column.left;
					} else {
						x1 = column.left + column.width + column.captionGap;
						y1 = column.top + ascent + 1;
					}
					// An explicit caption color wins; otherwise options bit 0x8000 or extOptions
					// bit 1 give blue, bit 0x100 gives gray, and anything else uses the
					// foreground.
					offGraphics
							.setColor(column.captionColor != null ? column.captionColor
									: (column.options & 0x8000) != 0
											|| (column.extOptions & 1) != 0 ? Color.blue
											: (column.options & 0x100) != 0 ? Color.gray
													: forecolor);

					offGraphics.drawString(column.displayCaption, x1
							- xPosition, y1 - yPosition);
				}

				Object txt = column.getDataSetValueAt(dataSet, -1);
				if (j == colSelected && editingValue != null) {
					txt = editingValue;
				}
				selected = (j == colSelected);

				boolean dropdownButtonVisible = selected
						&& showDropdownButton();
				x1 = column.left - xPosition;
				y1 = column.top - yPosition;
				x2 = column.width
						- (dropdownButtonVisible ? 16 : 0);// dropdown button
															// is visible
				y2 = column.height;
				// Mode 4 is always set, combined with 3 for the focused selection or 2 otherwise,
				// plus 32 while the dropdown button is shown.
				column.paint(offGraphics,
						x1,
						y1,
						x2,
						y2,
						txt,
						fontMetrics,
						4
								| (selected && hasFocusOrSubComponentHasFocus()
										? 3
										: 2)
								| (dropdownButtonVisible ? 32
										: 0),
						backColor, forecolor, null);

				if (j == colSelected) {
					drawedSelectedCol = j;
				}

				if (selected) {
					moveEditor();
				}
			}
		}
	}

	/**
	 * Null-safe equality, so two null colors count as equal when merging lines.
	 */
	private static final boolean objectEquals(final Object obj1,
			final Object obj2) {
		return obj1 == obj2 || obj1 != null && obj1.equals(obj2);
	}

	static final int min(int i1, int i2) {
		return i1 >= i2 ? i2 : i1;
	}

	static final int max(int i1, int i2) {
		return i1 <= i2 ? i2 : i1;
	}

	/**
	 * After the superclass moves to the new record, forceRedraw is set and a repaint requested.
	 */
	protected void onRowNavigated(boolean atEndPage) {
		super.onRowNavigated(atEndPage);
		forceRedraw = true;
		repaint();
	}

	public void mousePressed(MouseEvent evt) {
		super.mousePressed(evt);

		// Only left-button presses change the selection or start editing.
		if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) {
			return;
		}

		// outside any column, use default handler
		int newCol = atColumn(evt.getX() + xPosition, evt.getY() + yPosition);
		if (newCol >= 0) {
			// Pressing the already-selected column starts editing with the event's coordinates
			// shifted into content space.
			if (newCol == colSelected) {
				evt = new MouseEvent((Component) (evt.getSource()), evt.getID(),
						evt.getWhen(), evt.getModifiers(),
						evt.getX() + xPosition, evt.getY() + yPosition,
						evt.getClickCount(), evt.isPopupTrigger());
				startEdit(evt);
			} else {
				// The selection moves only if the pending value posts; otherwise it stays on the
				// current column.
				if (!postPendingValue()) {// try post
					// pendingValue
					return;
				}
				int oldCol = colSelected;
				colSelected = newCol;
				onSelectedCellChanged(oldCol, evt);
			}
		}
	}

	/**
	 * dir is 1 up, 2 left, 3 down or 4 right, as passed by keyPressed; with no selection or no
	 * neighbouring cell, focus moves to the neighbouring component in that direction.
	 */
	private void keyMoveSelectedCell(int dir, KeyEvent evt) {
		if (colSelected < 0 || tableColumns == null) {
			focusNeighbourComponent(dir);
			return;
		}
		int oldCol = colSelected;
		int nearCol = this.tableColumns[colSelected].findNearCell(tableColumns,
				dir);
		if (nearCol >= 0) {
			colSelected = nearCol;
			onSelectedCellChanged(oldCol, evt);
		} else {
			focusNeighbourComponent(dir);
		}
	}

	public void keyPressed(KeyEvent evt) {
		if (dataSet == null) {
			return;
		}

		// The editor can claim a key first, in which case editing starts and no navigation
		// happens.
		if (tableCellEditor != null
				&& tableCellEditor.keyUnTraversable(evt.getKeyCode(),
						evt.getKeyChar())) {
			startEdit(evt);
			return;
		}
		int oldColSelected;
		switch (evt.getKeyCode()) {
		default:
			break;
		case KeyEvent.VK_LEFT:
			// combox on edit focused ctrl caret to move char by char
			if ((editor == textField && textField.getCaretPosition() > 0)
					|| !postPendingValue()) {
				return;
			}
			keyMoveSelectedCell(2, evt);
			// When the newly selected cell has no left neighbour, the view scrolls back to x = 0.
			if (colSelected >= 0 && tableColumns != null) {
				int nearCol = tableColumns[colSelected]
						.findNearCell(tableColumns, 2);
				if (nearCol < 0) {
					// at first cell
					scrollTo(0, yPosition);
				}
			}
			break;
		case KeyEvent.VK_RIGHT:
			// combox on edit focused ctrl caret to move char by char
			if ((editor == textField && textField.getCaretPosition() < textField
					.getText().length()) || !postPendingValue()) {
				return;
			}
			// Right arrow moves the selection only when isCurrentColumnTexteditable returns false.
			if (!isCurrentColumnTexteditable()) {
				keyMoveSelectedCell(4, evt);
			}
			break;
		case KeyEvent.VK_UP:
			if (inAidInputing() || !postPendingValue()) {
				return;
			}
			keyMoveSelectedCell(1, evt);
			// When the new cell has no upper neighbour, the view scrolls back to y = 0.
			if (colSelected >= 0 && tableColumns != null) {
				int nearCol = tableColumns[colSelected].findNearCell(
						tableColumns, 1);
				if (nearCol < 0) {
					scrollTo(xPosition, 0);
				}
			}
			break;
		case KeyEvent.VK_DOWN:
			if (inAidInputing() || !postPendingValue()) {
				return;
			}
			keyMoveSelectedCell(3, evt);
			break;
		case KeyEvent.VK_PAGE_UP:
			if (inAidInputing() || !dataSetNavigateAble()
					|| dataSet.atFirst()) {
				return;
			}

			// Control jumps to the first record, otherwise to the previous one. A DataSetException
			// is swallowed, the selection is refreshed anyway, and the return skips
			// super.keyPressed.
			try {
				if (evt.isControlDown()) {
					dataSet.first();
				} else {
					dataSet.prior();
				}
			} catch (DataSetException ex) {
			}
			onSelectedCellChanged(-1, evt);
			return;
		case KeyEvent.VK_PAGE_DOWN:
			if (inAidInputing() || !dataSetNavigateAble()) {
				return;
			}

			try {
				if (evt.isControlDown()) {
					dataSet.last();
				} else {
					// If next leaves the row unchanged, onRowNavigated(false) is called directly
					// so the form still refreshes.
					int oldRow = dataSet.getRow();
					dataSet.next();
					if (oldRow == dataSet.getRow()) {
						onRowNavigated(false);
					}
				}
			} catch (DataSetException ex) {
			}
			onSelectedCellChanged(-1, evt);
			return;
		case KeyEvent.VK_TAB:
		case KeyEvent.VK_ENTER:
			oldColSelected = colSelected;
			if (!postPendingValue()) {
				return;
			}

			// Moves to the next visible column. Past the last one, focus goes to neighbour 3 if it
			// exists, with the selection restored and the key code set to 0 before
			// super.keyPressed receives it; otherwise the selection wraps to the first visible
			// column.
			colSelected = TableColumn
					.nextVisibleColumn(tableColumns, oldColSelected, true);
			if (colSelected < 0 && tableColumns != null) {// at the last cell,
															// change focus
															// neighbour
				if (getNeighbourComponent(3) != null) {
					evt.setKeyCode(0); // clear key code
					colSelected = oldColSelected;
					focusNeighbourComponent(3);
				} else {
					colSelected = TableColumn
							.nextVisibleColumn(tableColumns, -1, true);
				}
			}
			onSelectedCellChanged(oldColSelected);
		}
		super.keyPressed(evt);
	}
}
