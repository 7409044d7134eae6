/*
 * Provides the data-bound core of a grid or record table. TableColumns map cells to DataSet
 * columns, and a single editor (the text field or a column's TableCellEditor) edits the selected
 * cell until postPendingValue writes it back. Drawing goes to an off-screen image built by the
 * subclass's draw; paintComponent rebuilds it only when forceRedraw is set or the size changed, so
 * anything that changes what is shown calls refreshPaint. Navigation, insert, delete, save and
 * refresh serve the application tool bar as its DataSetAccess, and every row move first passes
 * dataSetNavigateAble, which posts the edit and checks the row. Master and detail links
 * (addDetail, listeners, changedMaster) carry a save through related tables, and lockDataSetEvent
 * counts nested suppressions of data set event handling.
 */
package melrarix.table;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataChangeListener;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.NavigationEvent;
import com.borland.dx.dataset.NavigationListener;
import com.borland.dx.dataset.ReadWriteRow;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.BitSet;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import melrarix.awt.ComponentValueGetter;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.TableExportDbf;
import melrarix.util.UnReportableException;
import melrarix.util.Utilities;
import melrarix.win.MSDAO;
import melrarix.win.MSExcelApp;
import melrarix.yacc.Null;

import quararo.AppToolBar;

import talbevex.ERPTrade.ErpDesgn;
import talbevex.finance.erpdata.Erpdata;

/**
 * Base of GridTable and RecordTable: a component that shows and edits the rows of a DataSet
 * through its TableColumns, navigates, inserts, deletes, saves and finds rows, and serves the
 * application tool bar as its DataSetAccess.
 */
public abstract class Table extends JComponent implements DataSetAccess, TableListener,
		NavigationListener, DataChangeListener, KeyListener, MouseListener, MouseMotionListener, FocusListener,
		AdjustmentListener, DocumentListener, ChangeListener {

	/** text of the last aid input (e.g. "code:name"), read by subclasses after doAidInput */
	public static String aidStr;

	// data
	protected DataSet dataSet;
	/**
	 * Null until the first addColumn or setTableColumns, and most methods check for that.
	 * colSelected and drawCell's col index into it. Replacing it clears columnsConfiged, so the
	 * next paint or initial binds the columns to the data set again.
	 */
	public TableColumn[] tableColumns;
	public TableStaticCell[] tableStaticCells;
	/**
	 * -1 means no column is selected: getSelectedColumn then returns null, and every editing path
	 * returns early.
	 */
	public int colSelected = -1;
	public boolean saveChangesOnPerRow;
	/**
	 * Set by edits, row inserts and deletes, and by postRow for rows posted straight on the data
	 * set. Cleared by doSaveChanges, refresh, setDataSet and onUnsavedExit.
	 * isOwnDataSetChangedOrChanging reads it, so the tool bar's save button follows it.
	 */
	public boolean hasChanged;
	/**
	 * getRwFlags combines it with baseRwFlags; the bit meanings are listed at setRwFlags.
	 */
	protected int rwFlags;
	protected int baseRwFlags;
	/**
	 * Nesting counter: while it is above 0, navigated ignores row moves and dataChanged does not
	 * repaint. Every increment needs its decrement, as the try/finally blocks in postRows and
	 * lastaddRow provide, or the table stops following its data set.
	 */
	public int lockDataSetEvent;
	protected boolean loadCellValueBeforeRowChanged;
	/**
	 * A value of 1 keeps at most one marked row, because setRowMarkSelected clears the others
	 * before marking.
	 */
	public int rowSelectMode;
	/**
	 * Bits read by blueCellPaintOption. Any of 0xf0 highlights the cells of the current row while
	 * the table is focused; 0x02 highlights marked rows.
	 */
	protected int flagSelectedOptions;
	protected int findStyle;
	protected String[] findKeys;
	/**
	 * Null until setCaseDataSetAccess. save, the go methods and focusGained read slots 0, 2 and 3
	 * directly, and an empty slot leaves the work to this table.
	 */
	protected DataSetAccess[] caseDataSetAccess;

	// layout and drawing
	protected int leftFixedColumns;
	protected int leftFixedColWidth;
	protected int rightFixedColWidth;
	protected int topFixedRowHeight;
	/**
	 * Scroll offsets. Only scrollTo changes them, keeping them between 0 and findMaxPosition;
	 * setDataSet resets both to 0.
	 */
	protected int xPosition, yPosition;
	protected Dimension maxPosition = new Dimension();
	protected Dimension preferredSize = new Dimension();
	/**
	 * Bit 1 pins the x of scrollTo to 0.
	 */
	protected int scrollDisable;
	protected JScrollBar vScrollbar, hScrollbar;
	/**
	 * The buffer the subclass's draw paints into; paintComponent only copies it to the screen.
	 * offDimension records the size it was drawn for, so a resize forces a new draw.
	 */
	protected Image offImage;
	protected Graphics offGraphics;
	protected Dimension offDimension;
	/**
	 * Starts true so the first paint draws. Set by refreshPaint, scrollTo, navigated, setDataSet
	 * and initial.
	 */
	protected boolean forceRedraw = true;
	/**
	 * The row being turned into text. getCellDisplayValue sets it for the call and restores the
	 * previous value afterwards; it is -1 outside that.
	 */
	protected int inDrawingRow = -1;

	// editing
	protected JButton dropdownButton;
	protected JTextField textField;
	protected JComponent editor;
	protected TableCellEditor tableCellEditor;
	/**
	 * The value of edits that use neither the text field nor a TableCellEditor, such as check-box
	 * toggles and aid input. readEditorValue returns it in that case.
	 */
	protected Object editingValue;
	private boolean editing;
	/**
	 * The cell's value when editing started. postPendingValue compares against it to skip
	 * unchanged edits, and cascadeUpdate receives it as the old key.
	 */
	private Object editingOriginalValue;
	/**
	 * True only while doAidInput runs. It blocks a second aid input, and it makes postPendingValue
	 * hand aidStr, the picked text, to beforePostEditingValue instead of the stored value.
	 */
	private boolean aidInputing;
	private boolean editLockedByCheckBox;
	private PopupListAidInputer popupListAidInputer;
	/** the key that started editing; its KEY_TYPED event is dropped (the text already has it) */
	private char startingChar;
	/**
	 * drawing is true only while draw() runs. editorPlaced is set by moveEditor and cleared by
	 * setEditorInvisible, so after drawing paintComponent can hide an editor the draw did not
	 * place again.
	 */
	private boolean drawing, editorPlaced;

	/** values shown instead of the data set's, keyed "row-cellId" (Null.NULL for null) */
	public Hashtable cellValueBuffer;

	// scripts and designer
	public Tac interposeTac;
	protected Tac tacOnPostEditingValue;
	public boolean useTacOnPostEditingValueForPrint;
	public ErpDesgn desgn;
	public String[] masterCopyCol, detailCopyCol;
	public String[] defaultValueColumns;
	public Object[] defaultValues;
	public int prtfmtSysId = -1;
	public JToolBar toolbar;

	// query, save and link settings
	private String datasetTablename;
	private String datasetQuery;
	private SortDescriptor datasetSortDescriptor;
	private DataWindow dataWindow;
	private ReadWriteRow parameterRow;
	private ComponentValueGetter paramGetter;
	private JComponent paramComponent;
	private QueryDataSet sourceDataSet;
	private String sourceDataSql;
	private boolean saveChangesSupported = true;
	private String promptDeleteRow;
	private String promptCheckDuplicateRow;
	private String[] acceptActionCommands;
	private boolean toolbarAccessLocked;
	private int lockGetRowErrorText;
	private String[] columnsFromMaster, columnsToDetail;
	private String[] cascadeUpdateColumns;
	private Object[] cascadeUpdateValues;
	private Vector details;
	/**
	 * TableListener objects, usually detail tables added by addDetailTableAsListener.
	 * addTableListener keeps each one once, and saving, posting, refreshing and the change checks
	 * call them in the order they were added.
	 */
	private Vector listeners = new Vector();
	/**
	 * Indexed directly by dir. getNeighbourComponent reads only slots 1 to 4, and
	 * setNeighbourComponent with a dir above 4 throws ArrayIndexOutOfBoundsException.
	 */
	private Component[] neighbourComponents = new Component[5];
	/**
	 * One bit per row index. Cleared when the data set is replaced or refreshed, or a row is
	 * deleted, since the indexes then no longer match the rows.
	 */
	private BitSet rowsMarkSelected = new BitSet();
	private TableColumn[] sumTableColumns;
	private String autoIncColumn, autoIncColumnSql, pseudoAutoIncColumn;
	private boolean setAutoIncColumnOnSaving;
	private String importFromOtherWSTitle;
	private String[] importFromOtherWSKeys, importFromOtherWSFilters;
	private Hashtable printMacro;
	private String printFormatName;
	private int printFormatSysId, printFormatType;
	private String msWordFormat;
	private int prtPreviewEditable;
	private String rowColorColumn;
	private Hashtable rowColorMap;
	private String tableId;
	private JPopupMenu popupMenu;
	private JMenuItem exportMenuItem;
	private boolean columnsConfiged;
	private String sortColumn;
	private boolean sortDescending;
	private int firstColSelected = -1;
	private boolean copyAllRecord;
	private Dimension minPreferredSize;
	private int posStatusBar;
	private String lastModDateColumn;
	private DataSet[] sourceDataSet2;
	/** name under which saves of this table wait for each other */
	protected String saveLockName;
	public int exportTacSysid;
	public int exportTacType;
	public String exportTacName;

	public Table() {
		// The layout is null because the editor and the drop-down button are placed with
		// setBounds. Focus traversal keys are off, so Tab reaches keyPressed instead of moving the
		// focus.
		setLayout(null);
		setOpaque(true);
		setBackground(Color.white);
		setForeground(Color.black);
		setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		textField = new JTextField();
		// One text field serves every text cell and stays hidden until startEdit. This table
		// listens to its keys as to its own, and the document listener forwards each change to
		// editingValueChanged.
		textField.setDocument(new TableEditLockDocument(this));
		textField.setBorder(null);
		textField.setVisible(false);
		// Tab and Enter move between cells (keyPressed), not the focus
		textField.setFocusTraversalKeysEnabled(false);
		textField.addKeyListener(this);
		// The relay is attached to both the field and the table, so focus passing between the two
		// is not reported to focusLost.
		textField.addFocusListener(focusRelay);
		textField.getDocument().addDocumentListener(this);
		add(textField);
		dropdownButton = new TableCompactButton(this, "...");
		dropdownButton.setVisible(false);
		// The button does not request focus, so a click leaves the focus, and any open text edit,
		// where they were.
		dropdownButton.setRequestFocusEnabled(false);
		dropdownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button always runs aid mode 0 with no typed character.
				doAidInput(0, null);
			}
		});
		add(dropdownButton);
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		addFocusListener(focusRelay);
	}

	/** Focus of the table and of its text editor: a move between the two is no loss for the table. */
	private final java.awt.event.FocusListener focusRelay = new java.awt.event.FocusListener() {
		public void focusGained(FocusEvent event) {
			Table.this.focusGained(event);
		}

		public void focusLost(FocusEvent event) {
			Component to = event.getOppositeComponent();
			// A null opposite component, as when another window takes the focus, counts as a loss.
			if (to != textField && to != Table.this) {
				Table.this.focusLost(event);
			}
		}
	};

	/** Read by TableEditLockDocument: while editing is locked, the text editor takes no input. */
	static boolean isTextInputLocked(Table table) {
		// Also true when no column is selected or no data set is set, since
		// isCurrentColumnChangeable checks those first.
		return !table.isCurrentColumnEditable();
	}

	/* ------------------------------------------------------------------ drawing (subclasses) */

	protected abstract void draw();

	protected abstract void drawCell(Graphics g, int row, int col);

	public abstract Dimension findMaxPosition();

	public abstract int posEnsureSelectedCellVisible();

	public abstract void updateScrollbar(int flags);

	public abstract void getSelectedCellEditRect(int[] rectangle, boolean hasSpin);

	protected abstract boolean showDropdownButton();

	protected void paintComponent(Graphics g) {
		Dimension size = getSize();
		if (!columnsConfiged && tableColumns != null && dataSet != null) // columns added after the data set (e.g. ErpWeek.SumTable) bind when first drawn
			configColumns(null);
		// The buffer is rebuilt only when a redraw was requested or the component's size differs
		// from the buffer's; otherwise the last drawing is copied as it is.
		if (forceRedraw || offImage == null || offDimension == null
				|| offDimension.width != size.width || offDimension.height != size.height) {
			forceRedraw = false;
			// the editor stays up (and keeps the focus) when draw places it again
			drawing = true;
			try {
				draw();
			} finally {
				drawing = false;
			}
			// Hidden only after draw returns: this applies to an editor that setEditorInvisible
			// marked as unplaced and that draw did not place again with moveEditor.
			if (editor != null && !editorPlaced) {
				editor.setVisible(false);
			}
		}
		if (offImage != null) {
			g.drawImage(offImage, 0, 0, null);
		} else {
			// Until the subclass creates a buffer, the background colour is painted instead.
			g.setColor(getBackground());
			g.fillRect(0, 0, size.width, size.height);
		}
	}

	public void refreshPaint() {
		forceRedraw = true;
		repaint();
	}

	public void drawRow(int row) {
		// Redraws one row into the existing buffer without forceRedraw, which costs less than
		// refreshPaint. Before the first draw there is no buffer, and only repaint runs.
		if (offGraphics != null && tableColumns != null) {
			for (int i = 0; i < tableColumns.length; i++) {
				drawCell(offGraphics, row, i);
			}
		}
		repaint();
	}

	public void drawSelectedRow() {
		drawRow(getRowSelected());
	}

	protected void findDefaultPreferredSize() {
		if (minPreferredSize != null) {
			// Raises either dimension of preferredSize to the set minimum and never lowers it.
			preferredSize.width = Math.max(preferredSize.width, minPreferredSize.width);
			preferredSize.height = Math.max(preferredSize.height, minPreferredSize.height);
		}
	}

	/** The size found by findDefaultPreferredSize, unless one was set. */
	public Dimension getPreferredSize() {
		return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(preferredSize);
	}

	/** Rows of the column captions (grouped captions "a|(b|c)" take more rows), at least 1. */
	public void setMinPreferredSize(int width, int height) {
		minPreferredSize = new Dimension(width, height);
	}

	/**
	 * Parses any missing caption cells, lays them out, and returns the deepest drawRows among
	 * visible columns (option bit 1 hides a column). Example: captions "a" and "a|(b|c)" laid out
	 * as 1 and 2 rows return 2. A null font measures with the default Dialog 14.
	 */
	public int findTopFixedRows(FontMetrics fontMetrics) {
		if (tableColumns == null || tableColumns.length == 0) {
			return 1;
		}
		if (fontMetrics == null) {
			fontMetrics = getFontMetrics(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
		}
		for (int i = 0; i < tableColumns.length; i++) {
			if (tableColumns[i].captionCell == null) {
				tableColumns[i].captionCell = TableColumn.parseGroupedCaption(tableColumns[i].displayCaption);
			}
		}
		TableColumn.configCaptionCell(fontMetrics, tableColumns, 0, 0);
		int rows = 1;
		for (int i = 0; i < tableColumns.length; i++) {
			if ((tableColumns[i].options & 1) == 0 && tableColumns[i].captionCell.drawRows > rows) {
				rows = tableColumns[i].captionCell.drawRows;
			}
		}
		return rows;
	}

	/** Caption rows measured with the default font (used by PrintFormat). */
	public int findTopFixedRows(int[] dummy) {
		return findTopFixedRows((FontMetrics) null);
	}

	/** Paint state for a cell: 1 selected, 0x10 drawn in the lighter colour. */
	protected int blueCellPaintOption(boolean isCurrent, boolean isRowSelected, boolean isMarkSelected) {
		// Example: the current cell gives 1 while the table or its editor has the focus. The same
		// cell gives 0x11, selected but lighter, once the focus has moved away. A marked row with
		// option 0x02 gives 0x11 whatever the focus.
		if (isCurrent) {
			return hasFocusOrSubComponentHasFocus() ? 1 : 0x11;
		}
		if (isRowSelected && (flagSelectedOptions & 0xf0) != 0 && hasFocusOrSubComponentHasFocus()) {
			return 0x11;
		}
		if (isMarkSelected && (flagSelectedOptions & 0x02) != 0) {
			return 0x11;
		}
		return 0;
	}

	/** Text colour of a cell: the row colour map's "[color]value" entry, or null. */
	protected Color getCellColor(int row, TableColumn column) {
		return rowColor(row, "[color]");
	}

	/** Background of a cell: the row colour map's "[bkcolor]value" entry, or null. */
	protected Color getCellBackground(int row, TableColumn column) {
		return rowColor(row, "[bkcolor]");
	}

	/**
	 * Looks up the prefix plus the trimmed text of the row's rowColorColumn value: a value of " A
	 * " with "[color]" reads "[color]A". A null value, or an entry that is not a Color, gives
	 * null.
	 */
	private Color rowColor(int row, String prefix) {
		if (rowColorMap == null || rowColorColumn == null || dataSet == null) {
			return null;
		}
		Object key = getCellValue(row, rowColorColumn);
		if (key == null) {
			return null;
		}
		Object color = rowColorMap.get(prefix + Utilities.getAsString(key).trim());
		return color instanceof Color ? (Color) color : null;
	}

	public int getInDrawingRow() {
		return inDrawingRow;
	}

	public void setInDrawingRow(int row) {
		inDrawingRow = row;
	}

	/* ------------------------------------------------------------------ scrolling */

	public void setVerticalScrollBar(JScrollBar scrollBar) {
		vScrollbar = scrollBar;
		if (scrollBar != null) {
			scrollBar.addAdjustmentListener(this);
		}
	}

	public void setHorizontalScrollBar(JScrollBar scrollBar) {
		hScrollbar = scrollBar;
		if (scrollBar != null) {
			scrollBar.addAdjustmentListener(this);
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The value check keeps an event whose value already equals the current position from
		// scrolling again.
		if (e.getSource() == vScrollbar && e.getValue() != yPosition) {
			scrollTo(xPosition, e.getValue());
		} else if (e.getSource() == hScrollbar && e.getValue() != xPosition) {
			scrollTo(e.getValue(), yPosition);
		}
	}

	/**
	 * Scrolls to x, y (-1 keeps the current value), clamped to findMaxPosition.
	 *
	 * @return 1 when the position changed (the table is then fully redrawn), else 0
	 */
	public int scrollTo(int x, int y) {
		// Any negative value, not only -1, keeps the current position. Clamping to the maximum
		// runs before clamping to 0, so a maximum below 0 still gives 0. Example: x = 500 with a
		// findMaxPosition().width of 320 scrolls to 320.
		if (x < 0) {
			x = xPosition;
		}
		if (y < 0) {
			y = yPosition;
		}
		// scrollDisable bit 1 (auto-resized columns): no horizontal scrolling
		if ((scrollDisable & 1) != 0) {
			x = 0;
		}
		Dimension max = findMaxPosition();
		if (x > max.width) {
			x = max.width;
		}
		if (y > max.height) {
			y = max.height;
		}
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		// Returns 0 without repainting when nothing moved, so repeated events cost no full redraw.
		if (x == xPosition && y == yPosition) {
			return 0;
		}
		xPosition = x;
		yPosition = y;
		forceRedraw = true;
		repaint();
		updateScrollbar(3);
		return 1;
	}

	public void setLeftFixedColWidth(int width) {
		leftFixedColWidth = width;
	}

	public void setRightFixedColWidth(int width) {
		rightFixedColWidth = width;
	}

	/* ------------------------------------------------------------------ columns */

	public void addColumn(TableColumn column) {
		addColumn(column, tableColumns == null ? 0 : tableColumns.length);
	}

	public void addColumn(TableColumn column, int index) {
		int n = tableColumns == null ? 0 : tableColumns.length;
		// An index outside 0 to n appends: index 7 with 3 columns becomes 3.
		if (index < 0 || index > n) {
			index = n;
		}
		TableColumn[] columns = new TableColumn[n + 1];
		if (n > 0) {
			System.arraycopy(tableColumns, 0, columns, 0, index);
			System.arraycopy(tableColumns, index, columns, index + 1, n - index);
		}
		columns[index] = column;
		column.setTable(this);
		tableColumns = columns;
		// With columnsConfiged false, paintComponent binds the new column on the next paint once a
		// data set is set.
		columnsConfiged = false;
	}

	public TableColumn addColumn(String name, String caption) {
		TableColumn column = new TableColumn(name, caption);
		addColumn(column);
		return column;
	}

	public void addColumns(String[] names) {
		addColumns(names, null);
	}

	public void addColumns(String[] names, String[] captions) {
		for (int i = 0; i < names.length; i++) {
			addColumn(new TableColumn(names[i], captions != null && i < captions.length ? captions[i] : null));
		}
	}

	public TableColumn getColumn(String cellId) {
		if (tableColumns != null && cellId != null) {
			for (int i = 0; i < tableColumns.length; i++) {
				// Case-insensitive. With duplicate ids, the first column wins.
				if (cellId.equalsIgnoreCase(tableColumns[i].cellId)) {
					return tableColumns[i];
				}
			}
		}
		return null;
	}

	/** Column by its id, or, when there is none, the column bound to the data column name. */
	public TableColumn getColumn(String cellId, String dataColumnName) {
		TableColumn column = getColumn(cellId);
		if (column == null && tableColumns != null && dataColumnName != null) {
			// Also case-insensitive, on the bound data column name; the first match wins.
			for (int i = 0; i < tableColumns.length; i++) {
				if (dataColumnName.equalsIgnoreCase(tableColumns[i].getDataColumnName())) {
					return tableColumns[i];
				}
			}
		}
		return column;
	}

	public TableColumn getColumn(int index) {
		return tableColumns != null && index >= 0 && index < tableColumns.length ? tableColumns[index] : null;
	}

	public int getColumnCount() {
		return tableColumns == null ? 0 : tableColumns.length;
	}

	public TableColumn[] getTableColumns() {
		return tableColumns;
	}

	public void setTableColumns(TableColumn[] columns) {
		tableColumns = columns;
		colSelected = -1;
		columnsConfiged = false;
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				columns[i].setTable(this);
			}
		}
	}

	public TableColumn getSelectedColumn() {
		return getColumn(colSelected);
	}

	public void setColumnsWidth(int[] widths) {
		for (int i = 0; tableColumns != null && i < widths.length && i < tableColumns.length; i++) {
			// Widths of zero or less keep the old width. Entries beyond either array are ignored.
			if (widths[i] > 0) {
				tableColumns[i].width = widths[i];
			}
		}
	}

	public void setColumnsOptions(int[] options) {
		for (int i = 0; tableColumns != null && i < options.length && i < tableColumns.length; i++) {
			// ORs the options in; bits already set are never cleared here.
			tableColumns[i].options |= options[i];
		}
	}

	public void setSumTableColumns(TableColumn[] columns) {
		sumTableColumns = columns;
	}

	public void addStaticCell(TableStaticCell cell) {
		int n = tableStaticCells == null ? 0 : tableStaticCells.length;
		TableStaticCell[] cells = new TableStaticCell[n + 1];
		if (n > 0) {
			System.arraycopy(tableStaticCells, 0, cells, 0, n);
		}
		cells[n] = cell;
		cell.setTable(this);
		tableStaticCells = cells;
	}

	public void addStaticCells(String[] captions) {
		addStaticCells(null, captions);
	}

	public void addStaticCells(String[] ids, String[] captions) {
		for (int i = 0; i < captions.length; i++) {
			TableStaticCell cell = new TableStaticCell();
			cell.cellId = ids != null && i < ids.length ? ids[i] : null;
			cell.displayCaption = captions[i];
			addStaticCell(cell);
		}
	}

	public TableStaticCell[] getStaticCells() {
		return tableStaticCells;
	}

	public TableStaticCell getStaticCell(String cellId) {
		for (int i = 0; tableStaticCells != null && i < tableStaticCells.length; i++) {
			// Case-insensitive. The first matching static cell wins.
			if (cellId.equalsIgnoreCase(tableStaticCells[i].cellId)) {
				return tableStaticCells[i];
			}
		}
		return null;
	}

	public boolean isColumnsConfiged() {
		return columnsConfiged;
	}

	/**
	 * Binds every column to its data set column (index and type) and takes captions from the
	 * dictionary (data column name to caption) where given.
	 */
	public void configColumns(Dictionary columnsdictionary) {
		if (tableColumns == null) {
			return;
		}
		for (int i = 0; i < tableColumns.length; i++) {
			TableColumn column = tableColumns[i];
			column.setTable(this);
			String name = column.getDataColumnName();
			// A dictionary caption replaces only a caption still equal to the cell id, looked up
			// by the lower-cased data column name, so captions set by code are kept.
			if (columnsdictionary != null && name != null && column.displayCaption != null
					&& column.displayCaption.equals(column.cellId)) {
				Object caption = columnsdictionary.get(name.toLowerCase());
				if (caption != null) {
					column.displayCaption = caption.toString();
				}
			}
			// Columns with their own TableCellDataAccess keep their binding; the others take the
			// data column's ordinal and type. A name the data set lacks sets index -1 instead of
			// failing the whole call.
			if (dataSet != null && name != null && column.getTableCellDataAccess() == null) {
				try {
					Column dataColumn = dataSet.getColumn(name);
					column.setDataColumnIndex(dataColumn.getOrdinal());
					column.setDataType(dataColumn.getDataType());
					// The data column's caption likewise fills only a missing or default caption,
					// and an empty caption is skipped.
					if (column.displayCaption == null || column.displayCaption.equals(column.cellId)) {
						String caption = dataColumn.getCaption();
						if (caption != null && caption.length() > 0) {
							column.displayCaption = caption;
						}
					}
				} catch (Exception e) {
					column.setDataColumnIndex(-1);
				}
			}
			if (column.width == 0) {
				// columns without a data set column get the default width of their type
				column.setDataType(column.getDataType() == 0 ? Variant.STRING : column.getDataType());
			}
			// Parsed after every caption change above, so grouped captions follow the final text.
			column.captionCell = TableColumn.parseGroupedCaption(column.displayCaption);
		}
		// x positions are computed once all widths are known.
		TableColumn.findXPosition(tableColumns);
		columnsConfiged = true;
	}

	public void initial() {
		initial(null);
	}

	/**
	 * Creates a column for every data set column when none was added, binds the columns and
	 * selects the first visible one.
	 */
	public void initial(Dictionary columnsdictionary) {
		// Columns are created only when none exist, and data set columns marked hidden get none.
		if (tableColumns == null && dataSet != null) {
			try {
				int count = dataSet.getColumnCount();
				for (int i = 0; i < count; i++) {
					Column column = dataSet.getColumn(i);
					if (column.isHidden()) {
						continue;
					}
					addColumn(new TableColumn(column.getColumnName(), column.getCaption()));
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
		configColumns(columnsdictionary);
		// a column hidden since the data set was opened (数据复制定义's 系统) is not kept selected
		if (tableColumns != null && (colSelected < 0 || colSelected >= tableColumns.length
				|| (tableColumns[colSelected].options & 1) != 0)) {
			colSelected = TableColumn.nextVisibleColumn(tableColumns, -1);
		}
		findDefaultPreferredSize();
		forceRedraw = true;
		repaint();
	}

	/** Column selected by toFirstColSelected (a new row); -1 for the first visible one. */
	public void setFirstColSelected(int col) {
		firstColSelected = col;
		// Selected at once when valid; toFirstColSelected uses it again for each new row.
		if (tableColumns != null && col >= 0 && col < tableColumns.length) {
			colSelected = col;
		}
	}

	public void toFirstColSelected() {
		// An index past the columns falls back to the first visible column. If there is none,
		// nothing changes.
		int col = firstColSelected >= 0 && tableColumns != null && firstColSelected < tableColumns.length
				? firstColSelected : TableColumn.nextVisibleColumn(tableColumns, -1);
		if (col >= 0) {
			colSelected = col;
			refreshPaint();
		}
	}

	/* ------------------------------------------------------------------ data set */

	public DataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(DataSet ds) {
		// For the same data set nothing happens, so the listeners are never registered twice.
		if (dataSet == ds) {
			return;
		}
		// Any edit is dropped without posting, since its value belongs to the old data set.
		stopEdit();
		if (dataSet != null) {
			dataSet.removeNavigationListener(this);
			dataSet.removeDataChangeListener(this);
		}
		dataSet = ds;
		rowsMarkSelected.clear();
		xPosition = yPosition = 0;
		if (ds != null) {
			ds.addNavigationListener(this);
			ds.addDataChangeListener(this);
			// Rebinds only columns that were bound before; unbound columns bind on the next paint.
			if (tableColumns != null && columnsConfiged) {
				configColumns(null);
			}
		}
		hasChanged = false;
		forceRedraw = true;
		repaint();
	}

	public QueryDataSet getSourceDataSet() {
		// An explicitly set source data set wins; otherwise this is the shown data set when it is
		// a QueryDataSet, and null when it is not.
		return sourceDataSet != null ? sourceDataSet
				: dataSet instanceof QueryDataSet ? (QueryDataSet) dataSet : null;
	}

	/** The query data set the shown rows come from; with setIt it is also shown. */
	public void setSourceDataSet(QueryDataSet ds, boolean setIt) {
		sourceDataSet = ds;
		if (setIt) {
			setDataSet(ds);
		}
	}

	/** Further data sets the rows are built from. */
	public void setSourceDataSet2(DataSet[] dataSets) {
		sourceDataSet2 = dataSets;
	}

	/** Reloads ds; with keepRow it goes back to the row it was on. */
	public static void refreshDataSet(DataSet ds, boolean keepRow) throws DataSetException {
		// The row index is reused after the reload. When fewer rows come back, the data set stays
		// where refresh left it.
		int row = ds.getRow();
		ds.refresh();
		if (keepRow && row < ds.getRowCount()) {
			ds.goToRow(row);
		}
	}

	public void setSourceDataSql(String sql) {
		sourceDataSql = sql;
	}

	/** Shows the same data set as the given table. */
	public void setShareDataSet(Table table) {
		setDataSet(table.getDataSet());
	}

	public void setDatasetTablename(String tablename) {
		datasetTablename = tablename;
	}

	public String getDatasetTablename() {
		return datasetTablename;
	}

	public void setDatasetQuery(String query) {
		datasetQuery = query;
	}

	public String getDatasetQuery() {
		return datasetQuery;
	}

	public void setDatasetSortDescriptor(SortDescriptor descriptor) {
		datasetSortDescriptor = descriptor;
		// Errors are swallowed; openQueryDataSet applies the descriptor again to the data set it
		// opens.
		if (dataSet != null && descriptor != null) {
			try {
				dataSet.setSort(descriptor);
			} catch (Exception e) {
			}
		}
	}

	public void setParameterRow(ReadWriteRow row) {
		parameterRow = row;
	}

	public void setParamGetter(ComponentValueGetter getter) {
		paramGetter = getter;
	}

	public void setParamComponent(JComponent component) {
		paramComponent = component;
	}

	public JComponent getParamComponent() {
		return paramComponent;
	}

	public static Object getParamValue(String key, ComponentValueGetter getter) {
		return getter != null ? getter.getValue(key) : null;
	}

	/** Uses the parameter getter and panel of another table. */
	public void shareRefreshParamFrom(Table table) {
		paramGetter = table.paramGetter;
		paramComponent = table.paramComponent;
	}

	/**
	 * Re-runs the query with the values of the parameter panel: each component the parameter
	 * getter holds under a column name of the parameter row sets that column.
	 */
	public void refreshForParam() {
		try {
			// Unsaved changes are saved first. A refused save leaves the parameters and the rows
			// untouched.
			if (!trySaveChanges()) {
				return;
			}
			if (paramGetter != null && parameterRow != null) {
				Variant v = new Variant();
				// Keys without a matching parameter column are skipped. Empty text becomes null,
				// and any other text is parsed to the column's type before it is set.
				for (Enumeration e = paramGetter.keys(); e.hasMoreElements();) {
					String key = e.nextElement().toString();
					Column column = parameterRow.hasColumn(key);
					if (column == null) {
						continue;
					}
					Object value = getParamValue(key, paramGetter);
					if (value instanceof String) {
						value = ((String) value).length() == 0 ? null
								: Utilities.parseStringFromVariantType((String) value, column.getDataType());
					}
					if (value == null) {
						v.setAssignedNull();
					} else {
						v.setAsObject(value, column.getDataType());
					}
					parameterRow.setVariant(key, v);
				}
				// Posted so that the new values are in the row before refresh reloads.
				if (parameterRow instanceof DataSet) {
					((DataSet) parameterRow).post();
				}
			}
			refresh();
		} catch (DataSetException e) {
			Message.printException(e, true);
		}
	}

	public QueryDataSet openQueryDataSet(DataWindow window) throws DataSetException {
		return openQueryDataSet(window, null, null, null, null, true, false);
	}

	public QueryDataSet openQueryDataSet(DataWindow window, boolean asynchronousExecution) throws DataSetException {
		return openQueryDataSet(window, null, null, null, null, asynchronousExecution, false);
	}

	public QueryDataSet openQueryDataSet(DataWindow window, MasterLinkDescriptor masterLink, Column[] moreColumns)
			throws DataSetException {
		return openQueryDataSet(window, masterLink, moreColumns, null, null, true, false);
	}

	public QueryDataSet openQueryDataSet(DataWindow window, String[] defaultValueColumns, Object[] defaultValues)
			throws DataSetException {
		return openQueryDataSet(window, null, null, defaultValueColumns, defaultValues, true, false);
	}

	public QueryDataSet openQueryDataSet(DataWindow window, MasterLinkDescriptor masterLink, Column[] moreColumns,
			String[] defaultValueColumns, Object[] defaultValues) throws DataSetException {
		return openQueryDataSet(window, masterLink, moreColumns, defaultValueColumns, defaultValues, true, false);
	}

	public QueryDataSet openQueryDataSet(DataWindow window, MasterLinkDescriptor masterLink, Column[] moreColumns,
			String[] defaultValueColumns, Object[] defaultValues, boolean asynchronousExecution) throws DataSetException {
		return openQueryDataSet(window, masterLink, moreColumns, defaultValueColumns, defaultValues,
				asynchronousExecution, false);
	}

	/**
	 * Opens this table's query (setDatasetQuery, setDatasetTablename, the parameter row) through
	 * the window, so the window closes the data set with it; setNonNullColumnDefaultValue gives
	 * the not-null columns default values.
	 */
	public QueryDataSet openQueryDataSet(DataWindow window, MasterLinkDescriptor masterLink, Column[] moreColumns,
			String[] defaultValueColumns, Object[] defaultValues, boolean asynchronousExecution,
			boolean setNonNullColumnDefaultValue) throws DataSetException {
		DataWindow.OpenQueryDataSetDescriptor descriptor = new DataWindow.OpenQueryDataSetDescriptor(datasetQuery);
		descriptor.masterLinkDescriptor = masterLink;
		descriptor.moreColumns = moreColumns;
		descriptor.defaultValueColumns = defaultValueColumns;
		descriptor.defaultValues = defaultValues;
		descriptor.asynchronousExecution = asynchronousExecution;
		descriptor.setNonNullColumnDefaultValue = setNonNullColumnDefaultValue;
		return openQueryDataSet(window, descriptor);
	}

	public QueryDataSet openQueryDataSet(DataWindow window, DataWindow.OpenQueryDataSetDescriptor descriptor)
			throws DataSetException {
		// Kept so that isEditLocked and changedMaster can reach the window and its tables.
		dataWindow = window;
		// a view or a table data set the caller set (e.g. over a shared code table) stays: no query of its own is opened;
		// so does another table's open data set handed to this one (ERPGoodsManage's record table on the goods grid's)
		if (descriptor.dataSet == null && (descriptor.query == null && datasetQuery == null && (dataSet instanceof DataSetView
				|| dataSet instanceof com.borland.dx.dataset.TableDataSet && datasetTablename == null)
				|| isOpenDataSetOfAnotherTable(window))) {
			// No query is opened in this branch: the existing data set only gets its defaults, and
			// is then bound and registered with the window.
			if (descriptor.defaultValueColumns != null && descriptor.defaultValues != null) {
				setDataSetDefaultValues(dataSet, descriptor.defaultValueColumns, descriptor.defaultValues);
			}
			initial();
			window.addTable(this);
			_onDataSetOpened();
			return dataSet instanceof QueryDataSet ? (QueryDataSet) dataSet : null;
		}
		// the source data set of a cross table keeps its query: the rows' query takes a data set of its own
		if (descriptor.dataSet == null && dataSet instanceof QueryDataSet
				&& !(dataSet == sourceDataSet && (descriptor.query != null || datasetQuery != null || datasetTablename != null))) {
			// Otherwise the shown QueryDataSet goes to the window as the data set to open.
			descriptor.dataSet = (QueryDataSet) dataSet;
		}
		if (descriptor.query == null) {
			descriptor.query = datasetQuery;
		}
		if (descriptor.tableName == null) {
			descriptor.tableName = datasetTablename;
		}
		// a table named without a query shows all its columns (callers probe them with getColumn)
		if (descriptor.query == null && descriptor.tableName != null) {
			descriptor.query = "select * from " + descriptor.tableName;
		}
		if (descriptor.parameters == null) {
			descriptor.parameters = parameterRow;
		}
		QueryDataSet ds = window.openQueryDataSet(descriptor);
		// Sort and defaults are set on the opened data set before setDataSet and initial run.
		if (datasetSortDescriptor != null) {
			ds.setSort(datasetSortDescriptor);
		}
		if (descriptor.defaultValueColumns != null && descriptor.defaultValues != null) {
			setDataSetDefaultValues(ds, descriptor.defaultValueColumns, descriptor.defaultValues);
		}
		if (descriptor.setNonNullColumnDefaultValue && descriptor.notNullColumns != null) {
			setNonNullColumnDefaultValues(ds, descriptor.notNullColumns);
		}
		// setDataSet runs only for a different object, because it stops editing and resets the
		// marks and the scroll position.
		if (ds != dataSet) {
			setDataSet(ds);
		}
		initial();
		window.addTable(this);
		_onDataSetOpened();
		return ds;
	}

	/** This table, not yet in the window, was handed the open data set of a table of the window. */
	private boolean isOpenDataSetOfAnotherTable(DataWindow window) {
		// False when the data set is missing or closed, or when this table is already in the
		// window. Otherwise true when some window table shows the same object.
		if (dataSet == null || !dataSet.isOpen() || window.allTable.contains(this)) {
			return false;
		}
		for (int i = 0; i < window.allTable.size(); i++) {
			if (((Table) window.allTable.elementAt(i)).dataSet == dataSet) {
				return true;
			}
		}
		return false;
	}

	/** Called after openQueryDataSet has opened and shown the data set. */
	public void _onDataSetOpened() {
	}

	/** Not-null columns without a default get a blank (text) or 0 (numbers) as default. */
	private static void setNonNullColumnDefaultValues(DataSet ds, String[] columns) {
		// A column that already has a default is left alone, and types that are neither text nor
		// numeric get none. A failing column is skipped silently.
		for (int i = 0; i < columns.length; i++) {
			try {
				Column column = ds.getColumn(columns[i]);
				if (column.getDefaultValue() != null) {
					continue;
				}
				int type = column.getDataType();
				Variant v = new Variant();
				if (type == Variant.STRING) {
					v.setAsObject(" ", type);
				} else if (Number.class.isAssignableFrom(Utilities.getJavaClassFromVariantType(type))) {
					Utilities.setIntToVariant(0, v, type);
				} else {
					continue;
				}
				column.setDefaultValue(v);
			} catch (Exception e) {
			}
		}
	}

	public static void setDataSetDefaultValues(DataSet ds, String[] columns, Object[] values) {
		// Pairs entries up to the end of the shorter array; extra columns or values are ignored.
		for (int i = 0; i < columns.length && i < values.length; i++) {
			setDataSetDefaultValue(ds, columns[i], values[i]);
		}
	}

	public static void setDataSetDefaultValues(DataSet ds, String[] columns, Variant value) {
		for (int i = 0; i < columns.length; i++) {
			setDataSetDefaultValue(ds, columns[i], value);
		}
	}

	/**
	 * A Variant is used as given; text is parsed to the column's type, and null sets an
	 * assigned-null default. A failure is printed and leaves that column's default unchanged.
	 */
	private static void setDataSetDefaultValue(DataSet ds, String name, Object value) {
		try {
			Column column = ds.getColumn(name);
			Variant v;
			if (value instanceof Variant) {
				v = (Variant) value;
			} else {
				v = new Variant();
				if (value == null) {
					v.setAssignedNull();
				} else {
					v.setAsObject(value instanceof String
							? Utilities.parseStringFromVariantType((String) value, column.getDataType())
							: value, column.getDataType());
				}
			}
			column.setDefaultValue(v);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	public void setSaveChangesSupported(boolean supported) {
		saveChangesSupported = supported;
	}

	/* ------------------------------------------------------------------ rows */

	public int getRowCount() {
		// 0 for a closed or missing data set, so callers need no open check.
		return dataSet == null || !dataSet.isOpen() ? 0 : dataSet.getRowCount();
	}

	public int getRowSelected() {
		// -1 when there is no open data set.
		return dataSet == null || !dataSet.isOpen() ? -1 : dataSet.getRow();
	}

	public boolean isRowMarkSelected(int row) {
		return row >= 0 && rowsMarkSelected.get(row);
	}

	public void setRowMarkSelected(int row, boolean selected) {
		if (row < 0) {
			return;
		}
		// In mode 1, marking a row first clears all other marks. Unmarking never clears the
		// others.
		if (selected && rowSelectMode == 1) {
			rowsMarkSelected.clear();
		}
		rowsMarkSelected.set(row, selected);
		refreshPaint();
	}

	public int[] getRowsMarkSelected() {
		// Rows are listed in ascending order: marks on 5 and 2 give {2, 5}.
		int[] rows = new int[rowsMarkSelected.cardinality()];
		for (int i = rowsMarkSelected.nextSetBit(0), k = 0; i >= 0; i = rowsMarkSelected.nextSetBit(i + 1)) {
			rows[k++] = i;
		}
		return rows;
	}

	/** 0 no row marks, 1 one marked row, 2 several. */
	public void setRowSelectMode(int mode) {
		rowSelectMode = mode;
	}

	public int getFlagSelectedOptions() {
		return flagSelectedOptions;
	}

	public void setFlagSelectedOptions(int options) {
		flagSelectedOptions = options;
	}

	/** Called when the data set moved to another row; fromUser is false for moves by code. */
	protected void onRowNavigated(boolean fromUser) {
		// Example: the fifth of 10 rows shows "5/10".
		if (posStatusBar != 0) {
			setToolTipText((getRowSelected() + 1) + "/" + getRowCount());
		}
		AppToolBar.requestUpdateDatasetButton();
	}

	/** Not 0: the row position ("row/count") is shown as the tool tip. */
	public void setPosStatusBar(int pos) {
		posStatusBar = pos;
	}

	/** The current row was changed by code (e.g. pasted). */
	public void onRowChanged() {
		setDataSetChanged(true);
		refreshPaint();
	}

	/** Keeps the current values of the ocSaveValueBeforeRowChanged columns of the row being left. */
	public void loadTableCellValueBeforeRowChanged() {
		if (tableColumns == null || dataSet == null || getRowCount() == 0) {
			return;
		}
		for (int i = 0; i < tableColumns.length; i++) {
			if ((tableColumns[i].options & TableColumn.ocSaveValueBeforeRowChanged) != 0) {
				try {
					tableColumns[i].loadValueBeforeRowChanged(dataSet);
				} catch (DataSetException e) {
				}
			}
		}
	}

	public void dataChanged(DataChangeEvent event) {
		// Ignored while lockDataSetEvent is above 0. lockDataSetEvent(false) repaints when the
		// count returns to 0.
		if (lockDataSetEvent == 0) {
			refreshPaint();
		}
	}

	public void navigated(NavigationEvent event) {
		// While events are locked, moves by code leave a new row's columns alone, and
		// onRowInserted copies them instead.
		if (lockDataSetEvent > 0) {
			return;
		}
		// a row inserted on the data set, through the table or straight (Enter past the last row),
		// takes the master's columns and its number
		if (dataSet != null && dataSet.isEditingNewRow()) {
			try {
				copyColumnsFromMaster();
				setAutoIncValue(false);
			} catch (DataSetException e) {
				Message.printException(e, true);
			}
		}
		// the whole table is redrawn: row highlights change with the row
		forceRedraw = true;
		onRowNavigated(false);
	}

	/**
	 * The current row may be left: its pending value posts and, when it was changed, its row
	 * check passes (with saveChangesOnPerRow the changes are saved).
	 */
	protected boolean dataSetNavigateAble() {
		if (dataSet == null) {
			return false;
		}
		// A value that the column or a listener refuses keeps the current row, with the editor
		// still open.
		if (!postPendingValue()) {
			return false;
		}
		// a row changed straight on the data set (e.g. marked read by BulletinManager's inbox) counts
		// too, and so do the changes of the detail tables listening (saved with this row, under it)
		if (isAllDataSetChangedOrChanging() || dataSet.isEditing()) {
			// only a row being edited is checked: a row left as it was loaded (e.g. a read-only
			// opening row) passed its check when it was posted
			if (dataSet.isEditing() && !checkRow()) {
				return false;
			}
			if (saveChangesOnPerRow && !trySaveChanges()) {
				return false;
			}
		}
		// Taken only after every check has passed, so a refused move never overwrites the values
		// kept for the row.
		if (loadCellValueBeforeRowChanged) {
			loadTableCellValueBeforeRowChanged();
		}
		return true;
	}

	/** Row check through postRow; shows the error and returns false when the row is refused. */
	private boolean checkRow() {
		try {
			// Called with no event, postRow only checks and never sets hasChanged.
			postRow(null);
			return true;
		} catch (Exception e) {
			Message.showInformationDialog("错误", e.getMessage());
			return false;
		}
	}

	/** Refuses the row (throws) when getRowErrorText finds an error. */
	public void postRow(DataChangeEvent event) throws Exception {
		String error = getRowErrorText();
		if (error != null) {
			throw new Exception(error);
		}
		// a row posted straight on the data set (e.g. ErpUpdateCode's 审核) counts as a change; the
		// rows a read-only table's code loads (日余额表) do not
		if (event != null && (getRwFlags() & 1) == 0)
			hasChanged = true;
	}

	/**
	 * Error text of the current row, or null: shown not-null columns must have a value, and with
	 * setPromptCheckDuplicateRow the keys (find keys, else the row id columns) must be unique.
	 */
	protected String getRowErrorText() {
		// Returns the first problem found: an empty visible not-null column, then duplicates, then
		// the script. Example: a blank "  " in a not-null column captioned "Code" gives
		// "Code不能为空!".
		if (lockGetRowErrorText > 0 || dataSet == null || tableColumns == null || getRowCount() == 0) {
			return null;
		}
		for (int i = 0; i < tableColumns.length; i++) {
			TableColumn column = tableColumns[i];
			if ((column.options & TableColumn.ocNotNullable) != 0 && (column.options & 1) == 0) {
				Object value = column.getDataSetValueAt(dataSet, -1);
				if (value == null || value instanceof String && ((String) value).trim().length() == 0) {
					return column.displayCaption + "不能为空!";
				}
			}
		}
		if (promptCheckDuplicateRow != null && isDuplicateRow(duplicateKeys())) {
			return promptCheckDuplicateRow;
		}
		if (interposeTac != null) {
			// The script's getRowErrorText receives this table. Any non-null result refuses the
			// row, as text.
			Object error = interposeTac.callProc("getRowErrorText", null, new Object[] {this});
			if (error != null) {
				return error.toString();
			}
		}
		return null;
	}

	/**
	 * With neither find keys nor row id columns the array is empty, and no duplicate is ever
	 * found.
	 */
	private String[] duplicateKeys() {
		if (findKeys != null) {
			return findKeys;
		}
		Vector keys = new Vector();
		int count = dataSet.getColumnCount();
		for (int i = 0; i < count; i++) {
			if (dataSet.getColumn(i).isRowId()) {
				keys.addElement(dataSet.getColumn(i).getColumnName());
			}
		}
		String[] result = new String[keys.size()];
		keys.copyInto(result);
		return result;
	}

	/**
	 * Compares the current row with every other row by trimmed text, with null matching only null,
	 * so " A01" equals "A01 ". A DataSetException ends the search as no duplicate.
	 */
	private boolean isDuplicateRow(String[] keys) {
		if (keys.length == 0) {
			return false;
		}
		int row = dataSet.getRow();
		int count = dataSet.getRowCount();
		Variant v1 = new Variant(), v2 = new Variant();
		try {
			for (int r = 0; r < count; r++) {
				if (r == row) {
					continue;
				}
				boolean same = true;
				for (int k = 0; k < keys.length && same; k++) {
					dataSet.getVariant(keys[k], v1);
					dataSet.getVariant(keys[k], r, v2);
					Object o1 = v1.getAsObject(), o2 = v2.getAsObject();
					same = o1 == null ? o2 == null : o2 != null
							&& Utilities.getAsString(o1).trim().equals(Utilities.getAsString(o2).trim());
				}
				if (same) {
					return true;
				}
			}
		} catch (DataSetException e) {
		}
		return false;
	}

	/**
	 * A counter: each true call needs a matching false call before the checks resume.
	 */
	public void lockGetRowErrorText(boolean lock) {
		lockGetRowErrorText += lock ? 1 : -1;
	}

	/**
	 * Repaints once, when the last lock is released.
	 */
	public void lockDataSetEvent(boolean lock) {
		lockDataSetEvent += lock ? 1 : -1;
		if (!lock && lockDataSetEvent == 0) {
			refreshPaint();
		}
	}

	/* ------------------------------------------------------------------ cell values */

	public Object getCellValue(int row, TableColumn column) {
		return column == null ? null : column.getDataSetValueAt(dataSet, row);
	}

	/**
	 * Without a table column of that id, the data set column of that name is read. A row below 0
	 * means the current row, and a missing column gives null.
	 */
	public Object getCellValue(int row, String cellId) {
		TableColumn column = getColumn(cellId);
		if (column != null) {
			return getCellValue(row, column);
		}
		if (dataSet == null) {
			return null;
		}
		try {
			Variant v = new Variant();
			if (row < 0) {
				dataSet.getVariant(cellId, v);
			} else {
				dataSet.getVariant(cellId, row, v);
			}
			return v.getAsObject();
		} catch (DataSetException e) {
			return null;
		}
	}

	public Object getCellValue(int row, int col) {
		return getCellValue(row, getColumn(col));
	}

	public Object getCellDisplayValue(int row, String cellId) {
		TableColumn column = getColumn(cellId);
		// Without a table column, the raw value comes back unformatted.
		if (column == null) {
			return getCellValue(row, cellId);
		}
		int oldRow = inDrawingRow;
		try {
			inDrawingRow = row;
			return column.toString(getCellValue(row, column), false, true);
		} finally {
			inDrawingRow = oldRow;
		}
	}

	public Object getCellNameValue(int row, TableColumn column, boolean showFullname) {
		return column.toNameValue(getCellValue(row, column), showFullname);
	}

	/** Writes a value to the current row; with refresh the table is repainted. */
	public boolean setCellValue(TableColumn column, Object value, boolean refresh) {
		if (column == null || dataSet == null) {
			return false;
		}
		if (!column.setDataSetValueAt(dataSet, value)) {
			return false;
		}
		setDataSetChanged(true);
		if (refresh) {
			refreshPaint();
		}
		return true;
	}

	public Object getCellBufferValue(int row, String cellId) {
		if (cellValueBuffer == null) {
			return null;
		}
		// Example: row 3 and cell "price" use the key "3-price".
		Object value = cellValueBuffer.get(row + "-" + cellId);
		return value == Null.NULL ? null : value;
	}

	public void setCellBufferValue(int row, String cellId, Object value) {
		if (cellValueBuffer == null) {
			cellValueBuffer = new Hashtable();
		}
		cellValueBuffer.put(row + "-" + cellId, value == null ? Null.NULL : value);
	}

	public void removeCellBufferValue() {
		cellValueBuffer = null;
	}

	public void removeCellBufferValue(int row, String cellId) {
		if (cellValueBuffer != null) {
			cellValueBuffer.remove(row + "-" + cellId);
		}
	}

	public Object getBottomValue(String cellId, int index) {
		TableColumn column = getColumn(cellId);
		return column != null ? column.getBottomValue(index) : null;
	}

	/** Re-runs the post-editing script for the current row of ds. */
	public void recalcDataSetValues(DataSet ds) {
		// Unlike onPostEditingValue, the script gets null in place of a cell id.
		if (tacOnPostEditingValue != null) {
			tacOnPostEditingValue.callProc("onPostEditingValue", null, new Object[] {this, null});
		}
	}

	public void setRowColorMap(String cellId, Hashtable map) {
		rowColorColumn = cellId;
		rowColorMap = map;
	}

	/* ------------------------------------------------------------------ read/write flags */

	/**
	 * Bits of rwFlags: 1 cells read-only, 2 current row read-only, 4 no insert, 8 no last-add,
	 * 16 no delete, 32 current row kept (no delete; set per row, so adding rows stays open).
	 */
	public void setRwFlags(int flags, boolean set) {
		// Example: setRwFlags(4 | 16, true) blocks insert and delete; the tool bar buttons are
		// re-evaluated and the table is repainted.
		if (set) {
			rwFlags |= flags;
		} else {
			rwFlags &= ~flags;
		}
		AppToolBar.requestUpdateDatasetButton();
		refreshPaint();
	}

	/** Flags from the user's rights; they add to setRwFlags. */
	public void setBaseRwFlags(int flags, boolean set) {
		// Unlike setRwFlags, no repaint follows.
		if (set) {
			baseRwFlags |= flags;
		} else {
			baseRwFlags &= ~flags;
		}
		AppToolBar.requestUpdateDatasetButton();
	}

	public int getRwFlags() {
		return rwFlags | baseRwFlags;
	}

	/** Editing is also locked by the window's 编辑禁止 check box. */
	public void lockEditCheckBox() {
		editLockedByCheckBox = true;
	}

	private boolean isEditLocked() {
		// Locked only after lockEditCheckBox has been called, and only while the window's check
		// box exists and is ticked.
		return editLockedByCheckBox && dataWindow != null && dataWindow.lockCheckBox != null
				&& dataWindow.lockCheckBox.isSelected();
	}

	private boolean isCurrentColumnEditable() {
		return isCurrentColumnChangeable() && (getSelectedColumn().options & TableColumn.ocEditDisable) == 0;
	}

	/** Whether the selected cell's value may change at all (by typing, toggling or aid input). */
	private boolean isCurrentColumnChangeable() {
		TableColumn column = getSelectedColumn();
		// Each of these forbids a change: flag values 1 and 2 of getRwFlags, the window's lock,
		// and the column's read-only option.
		return column != null && dataSet != null && (getRwFlags() & 3) == 0 && !isEditLocked()
				&& (column.options & TableColumn.ocReadonly) == 0;
	}

	protected boolean isCurrentColumnTexteditable() {
		TableColumn column = getSelectedColumn();
		// Only an open text edit counts; a toggle column never does, even while it is being
		// edited.
		return editing && editor == textField && column != null && !column.isValueToggleable();
	}

	/* ------------------------------------------------------------------ editing */

	public boolean isEditing() {
		return editing;
	}

	public JComponent getTableCellEditor() {
		return editor;
	}

	public PopupListAidInputer getPopupListAidInputer() {
		if (popupListAidInputer == null) {
			popupListAidInputer = new PopupListAidInputer();
		}
		return popupListAidInputer;
	}

	public boolean inAidInputing() {
		return aidInputing;
	}

	/**
	 * Starts editing the selected cell: a toggle (check box) column flips its value, a column with
	 * its own TableCellEditor uses it, others the text field (a typed key starts the text).
	 */
	public boolean startEdit(AWTEvent event) {
		TableColumn column = getSelectedColumn();
		// Any event that is not a key event counts as a toggle request, and so does the space key.
		// A mouse click or a null event therefore flips a check box or steps a value map rather
		// than opening the text field.
		boolean toggle = !(event instanceof KeyEvent && ((KeyEvent) event).getKeyChar() != ' ');
		// a value map is edit-disabled for typing only: a click or space still steps it
		boolean mapToggle = toggle && column != null && column.isValueToggleable() && isCurrentColumnChangeable();
		// Editing needs a selected column, at least one row and an editable cell; a value-map
		// toggle needs only a changeable cell.
		if (column == null || getRowCount() == 0 || !isCurrentColumnEditable() && !mapToggle) {
			return false;
		}
		Object value = column.getDataSetValueAt(dataSet, -1);
		if (toggle && (column.isBooleanType() || column.isValueToggleable())) {
			// a check box flips, a value map steps to its next value
			editingOriginalValue = value;
			// Example: a check box holding null becomes TRUE, and one holding TRUE becomes FALSE.
			// postPendingValue writes it at once, so toggling never leaves an editor open.
			editingValue = column.isBooleanType() ? (Object) Boolean.valueOf(!Boolean.TRUE.equals(value))
					: column.toStoreValueFromDisplayValue(
							column.toggleNextValue(column.toDisplayValueFromStoreValue(value, false)));
			editing = true;
			editor = null;
			return postPendingValue();
		}
		// a drop-down column may get its AidInputer in an overridden doAidInput (DocDelivery's DeliTable)
		if ((column.getAidInputer() != null || (column.options & TableColumn.ocDropDownButton) != 0) && event instanceof KeyEvent
				&& ((KeyEvent) event).getKeyCode() == KeyEvent.VK_F2) {
			doAidInput(0, null);
			return true;
		}
		editingOriginalValue = value;
		TableCellEditor cellEditor = column.getEditor();
		if (cellEditor != null) {
			tableCellEditor = cellEditor;
			editor = cellEditor.startTableCellEditor(this, value, column);
			// A custom editor is added as a child the first time, so it can be placed with
			// setBounds.
			if (editor.getParent() != this) {
				add(editor);
			}
		} else {
			tableCellEditor = null;
			editor = textField;
			String text = column.toString(value, true, false);
			char c = event instanceof KeyEvent ? ((KeyEvent) event).getKeyChar() : KeyEvent.CHAR_UNDEFINED;
			// A printable typed key replaces the cell text: typing 7 on a cell showing 125 starts
			// the edit with "7". Space, control characters and 127 keep the cell's text.
			// startingChar remembers the key for keyTyped.
			if (c != KeyEvent.CHAR_UNDEFINED && c > ' ' && c != 127) {
				text = String.valueOf(c);
				startingChar = c;
			}
			textField.setFont(column.font != null ? column.font : getFont());
			textField.setBackground(getBackground());
			textField.setHorizontalAlignment(column.getAlignAsSwingContant());
			textField.setText(text == null ? "" : text);
		}
		editing = true;
		// The editor is placed before the focus request, so the component that receives the focus
		// is visible.
		moveEditor();
		JComponent focus = tableCellEditor != null ? tableCellEditor.getFocusRequestComponent() : textField;
		if (focus != null) {
			focus.requestFocus();
		}
		return true;
	}

	/** Places the editor over the selected cell, or hides it when the cell is not visible. */
	protected void moveEditor() {
		if (!editing || editor == null) {
			return;
		}
		int[] rect = new int[4];
		// Fills x, y, width and height; a width of 0 or less means the cell is out of view.
		// Example: a cell rectangle of (40, 20, 80, 18) places the editor at (41, 21, 79, 17).
		getSelectedCellEditRect(rect, false);
		if (rect[2] <= 0) {
			editor.setVisible(false);
			return;
		}
		editor.setBounds(rect[0] + 1, rect[1] + 1, rect[2] - 1, rect[3] - 1);
		editor.setVisible(true);
		editorPlaced = true;
	}

	/** Hides the editor until the next moveEditor; editing goes on. */
	protected void setEditorInvisible() {
		editorPlaced = false;
		// During draw only the flag changes; after draw, paintComponent hides the editor if it was
		// not placed again.
		if (!drawing && editor != null && editor.isVisible()) {
			editor.setVisible(false);
		}
	}

	/** Ends editing without posting the value. */
	public void stopEdit() {
		// The focus is checked before hiding, since a hidden editor loses it. The table then takes
		// the focus back, so keys keep reaching keyPressed.
		boolean hadFocus = editor != null && editor.hasFocus();
		if (editor != null) {
			editor.setVisible(false);
			if (tableCellEditor != null) {
				tableCellEditor.endTableCellEditor(this);
			}
		}
		// editingOriginalValue is left as it was; the next edit sets it again.
		editing = false;
		editor = null;
		tableCellEditor = null;
		editingValue = null;
		if (hadFocus) {
			requestFocus();
		}
	}

	/** Current value of the editor. */
	private Object readEditorValue() {
		// The text field gives its raw String, which postPendingValue converts to the stored type.
		if (editor == textField) {
			return textField.getText();
		}
		if (tableCellEditor != null) {
			return tableCellEditor.getEditingValue();
		}
		return editingValue;
	}

	/** Called by editors and aid inputers: the value to post into the selected cell. */
	public void setEditingValue(Object value, boolean prevCellHasFocus) {
		TableColumn column = getSelectedColumn();
		if (column == null) {
			return;
		}
		// Starting an edit with no editor lets aid inputers post a value without opening one. The
		// value is posted at once, and a refused value leaves the edit open.
		if (!editing) {
			editingOriginalValue = column.getDataSetValueAt(dataSet, -1);
			editing = true;
			editor = null;
		}
		// The field shows the value only when it is the editor.
		if (editor == textField) {
			textField.setText(value == null ? "" : column.toString(value, true, false));
		} else if (tableCellEditor != null) {
			tableCellEditor.setEditingValue(value, prevCellHasFocus);
		}
		editingValue = value;
		postPendingValue();
		refreshPaint();
	}

	/** Called while the editor's text changes. */
	protected void editingValueChanged() {
	}

	/**
	 * Writes the edited value into the data set: listeners may refuse it, then
	 * onPostEditingValue and the post-editing script run.
	 *
	 * @return false when the value could not be posted (editing goes on)
	 */
	public boolean postPendingValue() {
		if (!editing) {
			return true;
		}
		TableColumn column = getSelectedColumn();
		if (column == null || dataSet == null) {
			stopEdit();
			return true;
		}
		// There are three ways to detect a change: a TableCellEditor decides for itself, the text
		// field compares its text with the original shown as text, and other edits compare values
		// with equals.
		Object value = readEditorValue();
		boolean modified;
		if (tableCellEditor != null) {
			modified = tableCellEditor.isModified(editingOriginalValue);
		} else if (editor == textField) {
			String oldText = column.toString(editingOriginalValue, true, false);
			// Example: for a cell shown as "12.50" whose text still reads "12.50", the edit ends
			// with nothing written and hasChanged unchanged.
			modified = !value.equals(oldText == null ? "" : oldText);
			if (modified) {
				value = column.toStoreValueFromDisplayValue(value);
			}
		} else {
			modified = value == null ? editingOriginalValue != null : !value.equals(editingOriginalValue);
		}
		if (!modified) {
			stopEdit();
			return true;
		}
		// The converted value is stored before the checks, so beforePostEditingValue and the
		// listeners read the value that will be written.
		editingValue = value;
		// a picked value goes as it was picked ("code:name", ErpApp.BGridTable splits it); the column stores its code
		if (!beforePostEditingValue(aidInputing ? aidStr : value, column)) {
			// On refusal, editing goes on with the editor open and nothing is written.
			return false;
		}
		TableEvent event = new TableEvent(this);
		// Listening detail tables post their own pending values here, and the first that cannot
		// post blocks this one.
		for (int i = 0; i < listeners.size(); i++) {
			if (!((TableListener) listeners.elementAt(i)).postPendingValue(event)) {
				return false;
			}
		}
		if (!column.setDataSetValueAt(dataSet, value)) {
			return false;
		}
		Object oldValue = editingOriginalValue;
		// Editing ends before the hooks run, so they see no edit in progress and may start one of
		// their own.
		stopEdit();
		setDataSetChanged(true);
		// A failure to stamp the time is ignored; the value is already written.
		if (lastModDateColumn != null) {
			try {
				dataSet.setTimestamp(lastModDateColumn, new java.sql.Timestamp(System.currentTimeMillis()));
			} catch (Exception e) {
			}
		}
		try {
			onPostEditingValue(dataSet, column);
		} catch (Exception e) {
			// A script error is reported, but the post stands and true is returned.
			Message.printException(e, true);
		}
		if (cascadeUpdateColumns != null) {
			cascadeUpdate(column, oldValue);
		}
		refreshPaint();
		return true;
	}

	/** Called before value is written into column; false refuses it. */
	protected boolean beforePostEditingValue(Object value, TableColumn column) {
		return true;
	}

	/** Posts the pending value and, with postRow, the current row of the data set. */
	public boolean postPending(boolean postRow) {
		if (!postPendingValue()) {
			return false;
		}
		// The value is posted before the row. A failing row post is reported and returns false.
		if (postRow && dataSet != null) {
			try {
				dataSet.post();
			} catch (DataSetException e) {
				Message.printException(e, true);
				return false;
			}
		}
		return true;
	}

	/** Called after a value was posted into column of the current row. */
	protected void onPostEditingValue(DataSet ds, TableColumn column) throws DataSetException {
		if (tacOnPostEditingValue != null) {
			tacOnPostEditingValue.callProc("onPostEditingValue", null, new Object[] {this, column.cellId});
		}
	}

	public void setTacOnPostEditingValue(Tac tac) {
		tacOnPostEditingValue = tac;
	}

	/**
	 * Aid input (drop-down list or the column's AidInputer) for the selected column, aidMode passed
	 * on to the AidInputer; the chosen text is posted and kept in aidStr.
	 */
	public void doAidInput(int aidMode, String lastChar) {
		TableColumn column = getSelectedColumn();
		// aidInputing blocks a second aid input started from within the first.
		if (column == null || dataSet == null || aidInputing) {
			return;
		}
		// an edit-disabled column (value map, picker) takes its value only through aid input
		if ((column.options & TableColumn.ocAidinputAbleIfReadonly) == 0 && !isCurrentColumnChangeable()) {
			return;
		}
		aidInputing = true;
		try {
			Object result = column.doAidInput(aidMode, lastChar, this);
			// Only a String from a column with an AidInputer is posted; any other result leaves
			// the cell as it was. The flag is cleared in finally, even when the aid input throws.
			if (column.getAidInputer() != null && result instanceof String) {
				aidStr = (String) result;
				// "code:name" of a code column is stored as its code
				setEditingValue(column.toStoreValueFromDisplayValue(aidStr), false);
			}
		} finally {
			aidInputing = false;
		}
	}

	/* ------------------------------------------------------------------ master/detail */

	public void setCaseDataSetAccess(DataSetAccess access, int cases) {
		// Bit i of cases fills slot i, so cases 5 (bits 0 and 2) routes save and paging to access.
		// Bits above 7 are ignored.
		if (caseDataSetAccess == null) {
			caseDataSetAccess = new DataSetAccess[8];
		}
		for (int i = 0; i < caseDataSetAccess.length; i++) {
			if ((cases & (1 << i)) != 0) {
				caseDataSetAccess[i] = access;
			}
		}
	}

	/** 0 save, 1 refresh, 2 paging, 3 tool bar. */
	public DataSetAccess getCaseDataSetAccess(int index) {
		// An unset slot, or an index of 8 or more, gives this table itself.
		return caseDataSetAccess != null && index < caseDataSetAccess.length && caseDataSetAccess[index] != null
				? caseDataSetAccess[index] : this;
	}

	/** Columns copied from the parameter row (the master's row) into new rows. */
	public void setColumnsFromMaster(String[] masterColumns) {
		setColumnsFromMaster(masterColumns, masterColumns);
	}

	public void setColumnsFromMaster(String[] masterColumns, String[] detailColumns) {
		columnsFromMaster = masterColumns;
		columnsToDetail = detailColumns;
	}

	private void copyColumnsFromMaster() throws DataSetException {
		if (columnsFromMaster == null || parameterRow == null) {
			return;
		}
		Variant v = new Variant();
		// Pairs by index: the i-th master column goes into the i-th detail column of the current
		// row, with one Variant reused throughout.
		for (int i = 0; i < columnsFromMaster.length; i++) {
			parameterRow.getVariant(columnsFromMaster[i], v);
			dataSet.setVariant(columnsToDetail[i], v);
		}
	}

	/**
	 * A detail data set whose rows belong to this table's current row (masterColumns of this
	 * row equal detailColumns there); it is saved with this table and takes key changes.
	 */
	public void addDetail(DataSet detail, String[] masterColumns, String[] detailColumns) {
		addDetail(detail, masterColumns, detailColumns, null);
	}

	/** A detail table, see addDetail(DataSet, String[], String[]). */
	public void addDetail(Table detail, String[] masterColumns, String[] detailColumns) {
		addDetail(null, masterColumns, detailColumns, detail);
	}

	private void addDetail(DataSet ds, String[] masterColumns, String[] detailColumns, Table table) {
		if (details == null) {
			details = new Vector();
		}
		// Exactly one of ds and table is set.
		details.addElement(new Object[] {ds, masterColumns, detailColumns, table});
	}

	/** {detail data set, master columns, detail columns, detail table or null} per detail */
	public Object[][] getDetails() {
		if (details == null) {
			return null;
		}
		Object[][] result = new Object[details.size()][];
		for (int i = 0; i < result.length; i++) {
			// Entries are cloned, so filling in a detail table's current data set never changes
			// the stored entry. A table that reopened its data set is thus seen with the new one.
			result[i] = ((Object[]) details.elementAt(i)).clone();
			if (result[i][3] != null) {
				result[i][0] = ((Table) result[i][3]).getDataSet();
			}
		}
		return result;
	}

	/** The detail tables listen to this table (save, changes, pending values). */
	public void addDetailTableAsListener() {
		// Only table details are added; data set details have no listener side.
		for (int i = 0; details != null && i < details.size(); i++) {
			Object detail = ((Object[]) details.elementAt(i))[3];
			if (detail != null) {
				addTableListener((Table) detail);
			}
		}
	}

	/** When one of columns changes, the detail rows (addDetail) get the new value. */
	public void setCascadeUpdateColumns(String[] columns, Object[] values) {
		cascadeUpdateColumns = columns;
		cascadeUpdateValues = values;
	}

	/** The detail rows that had the old key value take the new one. */
	private void cascadeUpdate(TableColumn column, Object oldValue) {
		// Runs only when the edited column is in cascadeUpdateColumns and is also a master column
		// of a detail with a data set. Every detail row whose key text, trimmed and with null as
		// "", equals the old value takes the new one. Example: a code changed from "A1" moves the
		// rows holding "A1 " to the new code.
		String name = column.getDataColumnName();
		for (int c = 0; c < cascadeUpdateColumns.length; c++) {
			if (!cascadeUpdateColumns[c].equalsIgnoreCase(name)) {
				continue;
			}
			Object[][] list = getDetails();
			for (int i = 0; list != null && i < list.length; i++) {
				Object[] detail = list[i];
				DataSet ds = (DataSet) detail[0];
				String[] masterColumns = (String[]) detail[1], detailColumns = (String[]) detail[2];
				if (ds == null) {
					continue;
				}
				for (int k = 0; k < masterColumns.length; k++) {
					if (!masterColumns[k].equalsIgnoreCase(name)) {
						continue;
					}
					try {
						Variant v = new Variant(), old = new Variant();
						dataSet.getVariant(name, v);
						String oldText = oldValue == null ? "" : Utilities.getAsString(oldValue).trim();
						for (int r = ds.getRowCount() - 1; r >= 0; r--) {
							ds.getVariant(detailColumns[k], r, old);
							Object o = old.getAsObject();
							if (oldText.equals(o == null ? "" : Utilities.getAsString(o).trim())) {
								ds.goToRow(r);
								ds.setVariant(detailColumns[k], v);
							}
						}
						// The detail table is marked changed, so its rows are saved.
						if (detail[3] != null) {
							((Table) detail[3]).setDataSetChanged(true);
						}
					} catch (DataSetException e) {
						Message.printException(e, true);
					}
				}
			}
		}
	}

	public void addTableListener(TableListener listener) {
		// A listener that is already present is not added again.
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public Object[] getListenerList() {
		return listeners.toArray();
	}

	/* TableListener: this table as a detail of another */

	public boolean postPendingValue(TableEvent event) {
		return postPendingValue();
	}

	/**
	 * Called on a detail table by its master's saveChanges0, after the master's own save step. A
	 * refused pending value throws here and stops the master's remaining listeners.
	 */
	public void dataSetChangeSaving(TableEvent event) throws DataSetException {
		if (!postPendingValue()) {
			throw new SaveRefusedException();
		}
		if (hasChanged || isAllDataSetChangedOrChanging()) {
			doSaveChanges();
		}
	}

	public void dataSetChangeSaved(TableEvent event) {
		setDataSetChanged(false);
	}

	/**
	 * Only this table's own flags count; a row edited straight on the data set does not count
	 * here, unlike in isOwnDataSetChangedOrChanging.
	 */
	public boolean isDataSetChangedOrChanging(TableEvent event) {
		return hasChanged || editing;
	}

	public void enableDataSetEvent(TableEvent event) {
		refreshPaint();
	}

	public void dataSetRefreshed(DataSet dataset) {
		refreshPaint();
	}

	/* ------------------------------------------------------------------ changes and saving */

	public void setDataSetChanged(boolean changed) {
		hasChanged = changed;
		AppToolBar.requestUpdateDatasetButton();
	}

	public boolean isDataSetChanged() {
		return hasChanged;
	}

	public void setSaveChangesOnPerRow(boolean perRow) {
		saveChangesOnPerRow = perRow;
	}

	/** Checks before saving; false stops the save. */
	public boolean beforeSaveChanges() {
		return dataSet == null || !dataSet.isEditing() || checkRow();
	}

	/**
	 * Posts the pending value and the row, lets the listening tables save theirs and saves the
	 * data set to the database. A detail table whose master has changes of its own saves the
	 * master with it (see changedMaster).
	 */
	public void saveChanges() throws DataSetException {
		// a save started while this table saves (e.g. from the code run after it) adds nothing
		if (inSaveChanges) {
			return;
		}
		inSaveChanges = true;
		try {
			saveChanges0();
		} finally {
			inSaveChanges = false;
		}
	}

	/**
	 * Also read by changedMaster, so a master in the middle of saving is not asked to save again.
	 */
	private boolean inSaveChanges;

	/** A save the table's checks refused after showing why: Message.printException reports it no more. */
	static class SaveRefusedException extends DataSetException implements UnReportableException {
		SaveRefusedException() {
			super("数据不能保存");
		}
	}

	private void saveChanges0() throws DataSetException {
		// the master's pending value goes in first: this table's row check may ask for it
		// (MakeCode's parts ask for the rule's 字段名)
		Table master = changedMaster();
		if (master != null && !master.postPendingValue()) {
			throw new SaveRefusedException();
		}
		if (!postPendingValue()) {
			throw new SaveRefusedException();
		}
		// beforeSaveChanges checks the row being edited and shows any error before the exception
		// is thrown.
		if (!beforeSaveChanges()) {
			throw new SaveRefusedException();
		}
		// the row being edited is posted first (a window that saves other data sets, ErpCodeLevl,
		// leaves it editing otherwise); a new row is posted where it takes its number
		if (dataSet != null && dataSet.isEditing() && !dataSet.isEditingNewRow()) {
			dataSet.post();
		}
		if (master != null) {
			// saved alone, the rows kept the keys they copied from the master when inserted
			// (MakeCode's parts, inserted before the rule's 字段名 posted: INSERT with keyfield
			// NULL) and the master stayed unsaved; as 保存 on the master does, its save copies
			// its keys into these rows, posted and numbered first, and saves them (its refusal
			// refuses this save)
			postRows();
			master.saveChanges();
		}
		TableEvent event = new TableEvent(this);
		// with a master, only what its save left: this table's doSaveChanges when it does not
		// listen to the master and its data set was named there (addDetail(DataSet, ...))
		if (master == null || hasChanged) {
			// intern gives one String object per text, so tables with equal lock names run
			// doSaveChanges one at a time.
			if (saveLockName != null) {
				synchronized (saveLockName.intern()) {
					doSaveChanges();
				}
			} else {
				doSaveChanges();
			}
		}
		// Listeners save only after this table's own step. A listener's exception stops the loop
		// before setDataSetChanged runs.
		for (int i = 0; i < listeners.size(); i++) {
			((TableListener) listeners.elementAt(i)).dataSetChangeSaving(event);
		}
		// Reached only once every listener has saved.
		setDataSetChanged(false);
		// dataSetChangeSaved lets listening tables clear their own flags.
		for (int i = 0; i < listeners.size(); i++) {
			((TableListener) listeners.elementAt(i)).dataSetChangeSaved(event);
		}
		refreshPaint();
	}

	/**
	 * The table of this table's window that has this one as a detail (addDetail names this table
	 * or its data set) and changes of its own, unless it is saving already (its save saves this
	 * table's rows then); null when there is none.
	 */
	private Table changedMaster() {
		// Needs the window set by openQueryDataSet. The first matching table, in the window's
		// order, is returned.
		if (dataWindow == null) {
			return null;
		}
		for (int i = 0; i < dataWindow.allTable.size(); i++) {
			Table table = (Table) dataWindow.allTable.elementAt(i);
			// its own changes, not its listeners' (this table is one)
			if (table == this || table.inSaveChanges || !table.isOwnDataSetChangedOrChanging()) {
				continue;
			}
			Object[][] list = table.getDetails();
			for (int k = 0; list != null && k < list.length; k++) {
				if (list[k][3] == this || dataSet != null && list[k][0] == dataSet) {
					return table;
				}
			}
		}
		return null;
	}

	protected void doSaveChanges() throws DataSetException {
		saveDataSetChanges();
		// saved: the overrides (e.g. ErpBCodeTable's operation log) ask isAllDataSetChangedOrChanging() after this
		hasChanged = false;
	}

	/** Posts the current row and saves the data set (and the detail data sets). */
	protected void saveDataSetChanges() throws DataSetException {
		// With no data set there is nothing to save, and doSaveChanges still clears hasChanged.
		if (dataSet == null) {
			return;
		}
		Object[][] list = getDetails();
		postRows();
		// With saving unsupported, the rows are posted but not sent to the database, while detail
		// data sets are still saved.
		if (saveChangesSupported) {
			dataSet.saveChanges();
			// 交叉表(CrossTableCellDataAccess)的单元写在源数据集上
			if (sourceDataSet != null && sourceDataSet != dataSet) {
				sourceDataSet.saveChanges();
			}
		}
		for (int i = 0; list != null && i < list.length; i++) {
			DataSet detail = (DataSet) list[i][0];
			if (detail != null && detail.isOpen()) {
				// Detail rows take this row's keys before they are saved, so a number given in
				// postRows reaches them.
				copyMasterKeys(detail, (String[]) list[i][1], (String[]) list[i][2]);
				detail.saveChanges();
				if (list[i][3] != null) {
					((Table) list[i][3]).setDataSetChanged(false);
				}
			}
		}
	}

	/** Posts the current row; a new row numbered on saving takes its number now. */
	private void postRows() throws DataSetException {
		if (dataSet == null || dataSet.getRowCount() == 0) {
			return;
		}
		// A new row gets its on-saving number before it is posted.
		if (dataSet.isEditingNewRow()) {
			setAutoIncValue(true);
		}
		dataSet.post();
		// so do the rows posted before without one (往来期初未核's rows saved with ino NULL)
		if (setAutoIncColumnOnSaving && autoIncColumn != null) {
			int current = dataSet.getRow();
			Variant v = new Variant();
			// Locked so the goToRow moves skip navigated's handling and the repaint for each
			// visited row.
			lockDataSetEvent++;
			try {
				for (int r = 0; r < dataSet.getRowCount(); r++) {
					dataSet.getVariant(autoIncColumn, r, v);
					if (v.isNull()) {
						dataSet.goToRow(r);
						setAutoIncValue(true);
						dataSet.post();
					}
				}
				// The user's row is restored afterwards.
				dataSet.goToRow(current);
			} finally {
				lockDataSetEvent--;
			}
		}
	}

	/**
	 * The detail rows take this row's key values now (e.g. a number given on saving, or a code
	 * changed by the window's code); a detail row entered under another row of this table keeps
	 * that one's.
	 */
	private void copyMasterKeys(DataSet detail, String[] masterColumns, String[] detailColumns) {
		// Example: master rows keyed 1 and 2, and a current row numbered 3 on saving. Detail rows
		// keyed 1 or 2 stay as they are, while a row entered with a null key takes 3. A null
		// master key writes nothing.
		if (masterColumns == null || detailColumns == null || dataSet.getRowCount() == 0) {
			return;
		}
		java.util.Set others = otherRowKeys(masterColumns);
		Variant m = new Variant();
		Variant d = new Variant();
		for (int r = 0; r < detail.getRowCount(); r++) {
			if (others.contains(java.util.Arrays.asList(rowValues(detail, detailColumns, r)))) {
				continue;
			}
			for (int k = 0; k < masterColumns.length; k++) {
				dataSet.getVariant(masterColumns[k], m);
				detail.getVariant(detailColumns[k], r, d);
				if (m.isNull() || m.getAsObject().equals(d.getAsObject())) {
					continue;
				}
				detail.goToRow(r);
				detail.setVariant(detailColumns[k], m);
			}
		}
		// Posts the detail's current row, which the loop may have edited.
		detail.post();
	}

	/** The keys (rowValues lists) of the rows of this table other than the current one. */
	private java.util.Set otherRowKeys(String[] masterColumns) {
		// Arrays.asList gives lists with value equality, so the HashSet matches rows by content.
		java.util.Set others = new java.util.HashSet();
		for (int r = 0; r < dataSet.getRowCount(); r++) {
			if (r != dataSet.getRow()) {
				others.add(java.util.Arrays.asList(rowValues(dataSet, masterColumns, r)));
			}
		}
		return others;
	}

	/** The row's values of the columns, as text (keys of different types compare). */
	private static Object[] rowValues(DataSet ds, String[] columns, int row) {
		Object[] values = new Object[columns.length];
		Variant v = new Variant();
		for (int k = 0; k < columns.length; k++) {
			ds.getVariant(columns[k], row, v);
			// Example: an INT 5 and a VARCHAR "5 " both give "5".
			values[k] = v.isNull() ? null : Utilities.getAsString(v.getAsObject()).trim();
		}
		return values;
	}

	/** saveChanges when there are changes; errors are shown. */
	public boolean trySaveChanges() {
		// A refused pending value returns false before anything is saved.
		if (!postPendingValue()) {
			return false;
		}
		// the values being typed in the listening tables (e.g. the voucher's item grid) go in too
		TableEvent event = new TableEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			if (!((TableListener) listeners.elementAt(i)).postPendingValue(event)) {
				return false;
			}
		}
		// a row changed straight on the data set is saved too (the voucher's 审核 in its read-only window)
		if (!isAllDataSetChangedOrChanging() && !(dataSet != null && dataSet.isEditing())) {
			// When nothing has changed, true is returned without saving.
			return true;
		}
		try {
			saveChanges();
			return true;
		} catch (Exception e) {
			Message.printException(e, true);
			return false;
		}
	}

	/** The window closes without saving, as its user answered (DataWindow asked): the changes are dropped; false keeps it open. */
	public boolean onUnsavedExit() {
		// Only the edit and the flag are dropped; rows already changed in the data set are not
		// reverted here.
		stopEdit();
		setDataSetChanged(false);
		return true;
	}

	public boolean isClosable() {
		return true;
	}

	/** The window of this table closed. */
	public void onClosed() {
		stopEdit();
	}

	/* ------------------------------------------------------------------ auto increment, import, print settings */

	/** Column that takes the time of the last change of its row. */
	public void setLastModDateColumn(String column) {
		lastModDateColumn = column;
	}

	public void setAutoIncColumn(String column) {
		autoIncColumn = column;
	}

	public void setAutoIncColumnSql(String sql) {
		autoIncColumnSql = sql;
	}

	public void setAutoIncColumnx(String column, String tablename) {
		autoIncColumn = column;
		autoIncColumnSql = "select max(" + column + ") from " + tablename;
	}

	public void setSetAutoIncColumnOnSaving(boolean onSaving) {
		setAutoIncColumnOnSaving = onSaving;
	}

	public void setPseudoAutoIncColumn(String column) {
		pseudoAutoIncColumn = column;
	}

	/** Next value of the auto increment column for a new row: max of the database and the rows. */
	private void setAutoIncValue(boolean onSaving) {
		// Runs in one phase only. With setAutoIncColumnOnSaving it runs from postRows (onSaving
		// true); otherwise it runs from navigated and onRowInserted for a new row. Example: a
		// database maximum of 41 and other rows holding 40 and 43 give 44. The current row is
		// skipped, so its own value never counts.
		String column = autoIncColumn != null ? autoIncColumn : pseudoAutoIncColumn;
		if (column == null || setAutoIncColumnOnSaving != onSaving) {
			return;
		}
		try {
			long max = 0;
			if (autoIncColumnSql != null) {
				max = autoIncNumber(melrarix.util.JDBC.sqlSelect1(autoIncColumnSql));
			}
			Variant v = new Variant();
			int current = dataSet.getRow();
			for (int r = 0; r < dataSet.getRowCount(); r++) {
				if (r == current) {
					continue;
				}
				dataSet.getVariant(column, r, v);
				max = Math.max(max, autoIncNumber(v.getAsObject()));
			}
			Column c = dataSet.getColumn(column);
			// max + 1 is cast to int and set in the column's type.
			Utilities.setIntToVariant((int) (max + 1), v, c.getDataType());
			dataSet.setVariant(column, v);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/** A number, or a text that is one (a VARCHAR key such as t_gatheringpay.tag); 0 for any other value. */
	private static long autoIncNumber(Object o) {
		// Example: " 17 " gives 17; "A17" or null gives 0.
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			return o == null ? 0 : Long.parseLong(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setImportFromOtherWS(String title, String[] keys, String[] filters) {
		importFromOtherWSTitle = title;
		importFromOtherWSKeys = keys;
		importFromOtherWSFilters = filters;
	}

	/**
	 * print() passes these values as print globals under the same names.
	 */
	public void setPrintMarco(String name, Object value) {
		if (printMacro == null) {
			printMacro = new Hashtable();
		}
		printMacro.put(name, value);
	}

	public void setPrintFormatName(int sysId, String name) {
		setPrintFormatName(sysId, 0, name);
	}

	public void setPrintFormatName(int sysId, int type, String name) {
		printFormatSysId = sysId;
		printFormatType = type;
		printFormatName = name;
	}

	public String getPrintFormatName() {
		return printFormatName;
	}

	public void setMsWordFormat(String format) {
		msWordFormat = format;
	}

	public void setPrtPreviewEditable(int editable) {
		prtPreviewEditable = editable;
	}

	public void setTableId(String id) {
		tableId = id;
	}

	public String getTableId() {
		return tableId;
	}

	/* ------------------------------------------------------------------ scripts */

	public Tac getInterposeTac() {
		return interposeTac;
	}

	public void registerInterposeTac(Tac tac) {
		interposeTac = tac;
		// The script sees this table as thisTable.
		if (tac != null) {
			tac.addDefaultGlobalVar("thisTable", this);
		}
	}

	/** Globals a window script sees of this table. */
	public void addTacTabDefaultGlobal(Tac tac) {
		tac.addDefaultGlobalVar("thisTable", this);
		tac.addDefaultGlobalVar("thisDataSet", dataSet);
	}

	/** Globals of this table (and the given name-value pairs) for a script about to run. */
	public void setTacDefaultGlobal(Tac tac, Dictionary globals) {
		if (tac == null) {
			return;
		}
		addTacTabDefaultGlobal(tac);
		if (globals != null) {
			tac.addDefaultGlobalVar(globals);
		}
	}

	/** Called before a script for this table is parsed. */
	public void beforeParseTac(Tac tac) {
	}

	/** Adds the popup items a script lists in its global popupMenuItems ({caption, command} pairs). */
	public void addPopupMenuByTac(Tac tac) {
		if (tac == null) {
			return;
		}
		Object items = tac.getGlobalValue("popupMenuItems");
		if (items instanceof Object[]) {
			Object[] list = (Object[]) items;
			// Read as caption and command pairs. A trailing odd item is ignored, and a caption of
			// "-" adds a separator.
			for (int i = 0; i + 1 < list.length; i += 2) {
				addPopupMenuItem(String.valueOf(list[i]), String.valueOf(list[i + 1]));
			}
		}
	}

	/* ------------------------------------------------------------------ popup menu, tool bar, commands */

	public JMenuItem addPopupMenuItem(String caption, String actionCommand) {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
		}
		// A separator gets no tool bar button.
		if ("-".equals(caption)) {
			popupMenu.addSeparator();
			return null;
		}
		JMenuItem item = new JMenuItem(caption);
		item.setActionCommand(actionCommand);
		item.addActionListener(this);
		popupMenu.add(item);
		// Once createToolBar has run, each new item also gets a button.
		if (toolbar != null) {
			addToolbarButton(caption, actionCommand);
		}
		return item;
	}

	/** A tool bar above the table with a button for every popup menu item. */
	public void createToolBar() {
		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		if (popupMenu != null) {
			// Only JMenuItems become buttons, so separators are skipped. Each call builds a new
			// tool bar.
			Component[] items = popupMenu.getComponents();
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof JMenuItem) {
					addToolbarButton(((JMenuItem) items[i]).getText(), ((JMenuItem) items[i]).getActionCommand());
				}
			}
		}
	}

	private void addToolbarButton(String caption, String actionCommand) {
		JButton button = new JButton(caption);
		button.setActionCommand(actionCommand);
		button.addActionListener(this);
		toolbar.add(button);
	}

	public void setAcceptActionCommands(String[] commands) {
		acceptActionCommands = commands;
	}

	public void addAcceptActionCommand(String command) {
		int n = acceptActionCommands == null ? 0 : acceptActionCommands.length;
		String[] commands = new String[n + 1];
		if (n > 0) {
			System.arraycopy(acceptActionCommands, 0, commands, 0, n);
		}
		commands[n] = command;
		acceptActionCommands = commands;
	}

	public boolean acceptActionCommand(String command) {
		for (int i = 0; acceptActionCommands != null && i < acceptActionCommands.length; i++) {
			// Exact, case-sensitive match.
			if (acceptActionCommands[i].equals(command)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Commands of the popup menu, the tool bar buttons and the accepted tool bar commands.
	 * "invoke name" calls this table's public method name(); "invoke pkg.Class.method(this)"
	 * calls that static method with this table.
	 */
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		if (command == null) {
			return;
		}
		try {
			// Built-in commands are tried first. Anything else goes to the script's
			// onActionPerformed when a script is registered; otherwise nothing happens. Errors are
			// reported, not thrown.
			if (command.startsWith("invoke ")) {
				invoke(command.substring(7).trim());
			} else if (command.equals("copy")) {
				copyAction();
			} else if (command.equals("cut")) {
				cutAction();
			} else if (command.equals("paste")) {
				pasteAction();
			} else if (interposeTac != null) {
				interposeTac.callProc("onActionPerformed", null, new Object[] {this, command});
			}
		} catch (Exception e) {
			Message.printException(e, true);
		}
	}

	private void invoke(String call) throws Exception {
		int paren = call.indexOf('(');
		// Example: "invoke refresh" calls the public no-argument refresh(). "invoke
		// pkg.Util.run(this)" calls the first public run that takes one parameter this table fits,
		// and failing that a no-argument static run. Text from the parenthesis on only marks where
		// the name ends.
		String name = paren > 0 ? call.substring(0, paren).trim() : call;
		int dot = name.lastIndexOf('.');
		try {
			if (dot < 0) {
				Method method = getClass().getMethod(name);
				method.invoke(this);
			} else {
				Class clazz = Class.forName(name.substring(0, dot));
				String methodName = name.substring(dot + 1);
				Method[] methods = clazz.getMethods();
				for (int i = 0; i < methods.length; i++) {
					Class[] types = methods[i].getParameterTypes();
					if (methods[i].getName().equals(methodName) && types.length == 1 && types[0].isInstance(this)) {
						methods[i].invoke(null, this);
						return;
					}
				}
				clazz.getMethod(methodName).invoke(null);
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			// The invoked method's own exception is rethrown, so the report shows it rather than
			// the reflection wrapper.
			Throwable cause = e.getTargetException();
			throw cause instanceof Exception ? (Exception) cause : e;
		}
	}

	public void updateButtonEnable(Component[] buttons, boolean state) {
	}

	public void lockReplaceToolbarDataSetAccess(boolean state) {
		toolbarAccessLocked = state;
	}

	public boolean replaceToolbarDataSetAccessLocked() {
		return toolbarAccessLocked;
	}

	public String getHelpURI() {
		return null;
	}

	public String getToolBarTipText(String command) {
		return null;
	}

	/** While state is false the data set is changed by code: repainting waits. */
	public void fireEnableDataSetEvent(boolean state, DataSet ds) {
		if (ds != null) {
			ds.enableDataSetEvents(state);
		}
		// false adds a lock and true removes one, so calls must pair. Only true notifies listeners
		// and repaints.
		lockDataSetEvent += state ? -1 : 1;
		if (state) {
			TableEvent event = new TableEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				((TableListener) listeners.elementAt(i)).enableDataSetEvent(event);
			}
			refreshPaint();
		}
	}

	public boolean isAllDataSetChangedOrChanging() {
		// Stops at the first listener that reports changes.
		if (isOwnDataSetChangedOrChanging()) {
			return true;
		}
		TableEvent event = new TableEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			if (((TableListener) listeners.elementAt(i)).isDataSetChangedOrChanging(event)) {
				return true;
			}
		}
		return false;
	}

	/** This table's own changes, not its listeners'. */
	private boolean isOwnDataSetChangedOrChanging() {
		// a row changed straight on the data set (not through the table) counts too, unless the
		// table is read-only: its code then only fills in what it shows (ErpBnkAdjustTable's figures)
		return hasChanged || editing || dataSet != null && dataSet.isEditing() && (getRwFlags() & 1) == 0;
	}

	/* ------------------------------------------------------------------ DataSetAccess */

	public boolean isNavFirstable() throws DataSetException {
		// Also used for prior: both need an open data set that is not at its first row.
		return dataSet != null && dataSet.isOpen() && !dataSet.atFirst();
	}

	public boolean isNavPriorable() throws DataSetException {
		return isNavFirstable();
	}

	public boolean isNavNextable() throws DataSetException {
		return dataSet != null && dataSet.isOpen() && !dataSet.atLast();
	}

	public boolean isNavLastable() throws DataSetException {
		return isNavNextable();
	}

	public boolean isInsertable() {
		// Bit 1 or bit 4 forbids insert; bit 8 forbids only adding after the last row.
		return dataSet != null && dataSet.isOpen() && (getRwFlags() & (1 | 4)) == 0 && !isEditLocked();
	}

	public boolean isLastaddable() {
		return dataSet != null && dataSet.isOpen() && (getRwFlags() & (1 | 8)) == 0 && !isEditLocked();
	}

	public boolean isDeleteable() throws DataSetException {
		// Besides 1 and 16, bit 2 (current row read-only) and bit 32 (row kept) also block
		// deletion.
		return getRowCount() > 0 && (getRwFlags() & (1 | 2 | 16 | 32)) == 0 && !isEditLocked();
	}

	public boolean isCancelable() {
		return editing;
	}

	public boolean isSaveable() {
		return isAllDataSetChangedOrChanging();
	}

	public boolean isPrintable() {
		return dataSet != null;
	}

	public void goFirst() throws DataSetException {
		// When slot 2 is set, the other DataSetAccess takes the whole move, including any checks.
		// Otherwise the move waits on dataSetNavigateAble.
		if (caseDataSetAccess != null && caseDataSetAccess[2] != null) {
			caseDataSetAccess[2].goFirst();
		} else if (dataSetNavigateAble()) {
			dataSet.first();
		}
	}

	public void goPrior() throws DataSetException {
		if (caseDataSetAccess != null && caseDataSetAccess[2] != null) {
			caseDataSetAccess[2].goPrior();
		} else if (dataSetNavigateAble()) {
			dataSet.prior();
		}
	}

	public void goNext() throws DataSetException {
		if (caseDataSetAccess != null && caseDataSetAccess[2] != null) {
			caseDataSetAccess[2].goNext();
		} else if (dataSetNavigateAble()) {
			dataSet.next();
		}
	}

	public void goLast() throws DataSetException {
		if (caseDataSetAccess != null && caseDataSetAccess[2] != null) {
			caseDataSetAccess[2].goLast();
		} else if (dataSetNavigateAble()) {
			dataSet.last();
		}
	}

	/** Inserts a row before the current one. */
	public void insertRow() throws DataSetException {
		// Permission is checked before leaving the row, so a forbidden insert never triggers a
		// save.
		if (!isInsertable() || !dataSetNavigateAble()) {
			return;
		}
		dataSet.insertRow(true);
		onRowInserted();
	}

	/** Adds a row after the last one. */
	public void lastaddRow() throws DataSetException {
		if (!isLastaddable() || !dataSetNavigateAble()) {
			return;
		}
		// The move to the last row runs with data set events locked, so navigated ignores it and
		// handles only the inserted row.
		lockDataSetEvent++;
		try {
			if (!dataSet.isEmpty() && !dataSet.atLast()) {
				dataSet.last();
			}
		} finally {
			lockDataSetEvent--;
		}
		dataSet.insertRow(false);
		onRowInserted();
	}

	private void onRowInserted() throws DataSetException {
		// navigated gave the new row its master columns and number, unless data set events were locked
		if (lockDataSetEvent > 0) {
			copyColumnsFromMaster();
			setAutoIncValue(false);
		}
		setDataSetChanged(true);
		// Each new row starts in the column given by setFirstColSelected.
		toFirstColSelected();
		onRowNavigated(true);
		requestFocus();
	}

	/** Inserts one row when the data set has none; with copyMaster the master columns are copied. */
	public void insertRowToEmptyDataSet(boolean copyMaster) {
		// Does nothing on a closed or non-empty data set; errors are reported.
		try {
			if (dataSet != null && dataSet.isOpen() && dataSet.isEmpty()) {
				dataSet.insertRow(false);
				if (copyMaster) {
					copyColumnsFromMaster();
				}
				onRowNavigated(false);
			}
		} catch (DataSetException e) {
			Message.printException(e, true);
		}
	}

	public void setPromptDeleteRow(String prompt) {
		promptDeleteRow = prompt;
	}

	/** The given columns must have a value (checked in getRowErrorText). */
	public void setNotNullColumns(String[] columns) {
		// Unknown ids are skipped. The option is only ever set here, never cleared.
		for (int i = 0; columns != null && i < columns.length; i++) {
			TableColumn column = getColumn(columns[i]);
			if (column != null) {
				column.setOptions(TableColumn.ocNotNullable, true);
			}
		}
	}

	public void setPromptCheckDuplicateRow(String prompt) {
		promptCheckDuplicateRow = prompt;
	}

	/** Deletes the current row after the setPromptDeleteRow question. */
	public void deleteRow() throws DataSetException {
		if (!isDeleteable()) {
			return;
		}
		// Any edit is dropped before the question is asked. An empty or null prompt asks nothing.
		stopEdit();
		if (promptDeleteRow != null && promptDeleteRow.length() > 0
				&& JOptionPane.showConfirmDialog(this, promptDeleteRow, "删除",
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		doDeleteRow();
	}

	public boolean doDeleteRow() throws DataSetException {
		if (dataSet == null || getRowCount() == 0) {
			return false;
		}
		int row = dataSet.getRow();
		// the detail rows (addDetail; not of a read-only detail table) under this row go with it,
		// saved first where rows are saved one by one (their key refers to it); a deleted voucher's
		// items stayed in ivoucher otherwise, and the next voucher given its number showed them
		Object[][] list = getDetails();
		for (int i = 0; list != null && i < list.length; i++) {
			DataSet detail = (DataSet) list[i][0];
			if (detail != null && detail.isOpen() && list[i][1] != null
					&& (list[i][3] == null || (((Table) list[i][3]).getRwFlags() & 1) == 0)) {
				// Keys of the other master rows. Detail rows whose key matches none of them are
				// deleted: those of this row, and any that match no master row.
				java.util.Set others = otherRowKeys((String[]) list[i][1]);
				// Walks backwards, so deleting a row does not shift the rows not yet visited.
				for (int r = detail.getRowCount() - 1; r >= 0; r--) {
					if (!others.contains(java.util.Arrays.asList(rowValues(detail, (String[]) list[i][2], r)))) {
						detail.goToRow(r);
						detail.deleteRow();
					}
				}
				if (saveChangesOnPerRow) {
					detail.saveChanges();
				}
			}
		}
		dataSet.deleteRow();
		rowsMarkSelected.clear();
		setDataSetChanged(true);
		// With per-row saving, the deletion is saved at once.
		if (saveChangesOnPerRow) {
			saveChanges();
		}
		onRowNavigated(true);
		refreshPaint();
		return row >= 0;
	}

	/** Drops the pending value; a new row that was never posted is removed. */
	public void cancelRowUpdate() throws DataSetException {
		stopEdit();
		// Only a new row is removed; values already posted into an existing row stay.
		if (dataSet != null && dataSet.isEditingNewRow()) {
			dataSet.deleteRow();
		}
		refreshPaint();
	}

	public void postRowUpdate() throws DataSetException {
		// Each step must succeed before the next runs: the pending value, then the row check, then
		// the post.
		if (postPendingValue() && dataSet != null && checkRow()) {
			dataSet.post();
			refreshPaint();
		}
	}

	/** Copies the values of the previous row into the current one. */
	public void dittoRow() throws DataSetException {
		int row = getRowSelected();
		// Row 0 has no previous row, and read-only tables or rows are skipped. Example: on row 3,
		// the visible writable columns take row 2's values, without the post-editing hooks.
		if (row <= 0 || tableColumns == null || (getRwFlags() & 3) != 0) {
			return;
		}
		stopEdit();
		Variant v = new Variant();
		for (int i = 0; i < tableColumns.length; i++) {
			String name = tableColumns[i].getDataColumnName();
			if (name == null || (tableColumns[i].options & (TableColumn.ocReadonly | 1)) != 0) {
				continue;
			}
			dataSet.getVariant(name, row - 1, v);
			dataSet.setVariant(name, v);
		}
		setDataSetChanged(true);
		refreshPaint();
	}

	public void save() {
		// Slot 0 of caseDataSetAccess takes the whole save.
		if (caseDataSetAccess != null && caseDataSetAccess[0] != null) {
			caseDataSetAccess[0].save();
			return;
		}
		trySaveChanges();
	}

	public boolean refreshSupported() {
		return dataSet != null;
	}

	/** Reloads the rows from the database. */
	public void refresh() throws DataSetException {
		if (dataSet == null) {
			return;
		}
		// Reloads without saving: a pending edit is dropped and hasChanged is cleared.
		// refreshForParam is the path that saves first.
		stopEdit();
		dataSet.refresh();
		rowsMarkSelected.clear();
		setDataSetChanged(false);
		for (int i = 0; i < listeners.size(); i++) {
			((TableListener) listeners.elementAt(i)).dataSetRefreshed(dataSet);
		}
		onRowNavigated(false);
		refreshPaint();
	}

	public void print() {
		print(0, 0, 1, null);
	}

	/** Prints through a format made from the columns (PrintFormat.createPrintFormat). */
	public void print(int detailRows, int groupColumns, int printPoints, String title) {
		// A refused save stops printing.
		if (!trySaveChanges()) {
			return;
		}
		try {
			PrintFormat format = new PrintFormat();
			format.createPrintFormat(this, detailRows, groupColumns, printPoints, title);
			Print print = new Print();
			// the data, its column names and the variables come before the format: its formulas (get$) compile against them
			if (printMacro != null) {
				for (Enumeration e = printMacro.keys(); e.hasMoreElements();) {
					Object key = e.nextElement();
					print.addDefaultGlobalVar(key.toString(), printMacro.get(key));
				}
			}
			print.setRwObjectFromTable(0, this, false, true);
			if (print.setPrintFormat(format) != 0) {
				return; // page setup cancelled or formula errors (already shown)
			}
			print.preparePrint();
			print.setEditable(prtPreviewEditable);
			print.preview(title != null ? title : printFormatName);
		} catch (Exception e) {
			Message.printException(e, true);
		}
	}

	/** The popup's 导出...: asks TableExportDialog for format, columns and file, then writes all rows. */
	public void export() {
		if (!trySaveChanges()) {
			return;
		}
		TableExportDialog dialog = new TableExportDialog(this, datasetTablename);
		if (dialog.showDialog("导出") != JOptionPane.OK_OPTION) {
			return;
		}
		try {
			export(dialog.exportForamt, dialog.getSelFldIndexs(), dialog.getFileName(), dialog.getTableName(),
					dialog.bFixLength, dialog.seperatorChar);
		} catch (Throwable e) {
			// also what the Windows hosts (DAO, Excel) throw where they are missing
			Message.printException(e, true);
		}
	}

	/**
	 * Writes the columns cols of all rows, format numbered as in TableExportDialog: 0 text (fixed
	 * width by the column widths, or separated by separator), 1 HTML, 2 DBF, 3 Excel through DAO,
	 * 4 Access, 5 Excel sheet tableName, 6 SQL Server ("server,user,password,database" in fileName).
	 */
	public void export(int format, int[] cols, String fileName, String tableName, boolean fixLength, char separator)
			throws Exception {
		// DBF files are written straight from the table; the other formats read through
		// TableAsDataSet.
		if (format == 2) {
			TableExportDbf.tableExportToDbf(this, cols, fileName);
			return;
		}
		TableAsDataSet data = new TableAsDataSet(this, cols);
		int rows = data.getRowCount();
		if (format == 0 || format == 1) {
			// Fixed widths are counted in places as wide as the digit 0, with at least 1 pixel per
			// place.
			int charWidth = Math.max(1, getFontMetrics(getFont()).charWidth('0'));
			PrintWriter out = new PrintWriter(new FileWriter(fileName));
			try {
				if (format == 1) {
					out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset="
							+ Charset.defaultCharset().name() + "\"></head><body><table border=1>");
				}
				// row -1 is the captions
				for (int row = -1; row < rows; row++) {
					StringBuffer line = new StringBuffer(format == 1 ? "<tr>" : "");
					for (int i = 0; i < cols.length; i++) {
						TableColumn column = getColumn(cols[i]);
						Object value = row < 0 ? null : getCellDisplayValue(row, column.cellId);
						String text = row < 0 ? column.displayCaption
								: value == null ? "" : String.valueOf(value).trim();
						if (format == 1) {
							String tag = row < 0 ? "th>" : "td>";
							// & is escaped first, so the entities made for < and > are not escaped
							// again.
							line.append('<').append(tag).append(text.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
									.replaceAll(">", "&gt;")).append("</").append(tag);
						} else if (fixLength) {
							// a Chinese character takes two places
							int width = Math.max(1, column.getDisplayWidth() / charWidth), n = 0;
							// Example: a display width of 80 and a charWidth of 8 give 10 places.
							// "ABC中文" takes 3 + 2 + 2 = 7 places and is padded with 3 spaces. A
							// two-place character that would pass the width is dropped, not split.
							for (int k = 0; k < text.length() && n + (text.charAt(k) < 0x2e80 ? 1 : 2) <= width; k++) {
								line.append(text.charAt(k));
								n += text.charAt(k) < 0x2e80 ? 1 : 2;
							}
							for (; n < width; n++) {
								line.append(' ');
							}
						} else {
							// Separated output puts the separator before every column but the
							// first.
							line.append(i == 0 ? "" : String.valueOf(separator)).append(text);
						}
					}
					out.println(format == 1 ? line.append("</tr>") : line);
				}
				if (format == 1) {
					out.println("</table></body></html>");
				}
			} finally {
				out.close();
			}
		} else if (format == 3 || format == 4) {
			// the table's export script (exportTac...) fills the target rows, else they are copied
			String script = exportTacName == null ? null
					: Erpdata.getDefContent(null, exportTacSysid, exportTacType, exportTacName);
			MSDAO.createMdbTable(fileName, format == 3 ? "Excel 5.0;" : "", tableName, data, null, script);
		} else if (format == 5) {
			MSExcelApp excel = new MSExcelApp(false);
			// Field definitions come first, then one inserted row per table row.
			if (excel.openExcel(fileName, tableName, false, false, true)) {
				for (int i = 0; i < cols.length; i++) {
					excel.addField(i, getColumn(cols[i]).displayCaption, getColumn(cols[i]).getDataType());
				}
				for (int row = 0; row < rows; row++) {
					excel.insertRow(false);
					for (int i = 0; i < cols.length; i++) {
						excel.setValue(i, data.getValue(row, i));
					}
				}
				excel.saveChanges();
			}
			excel.close();
		} else if (format == 6) {
			// fileName holds four comma-separated parts (server, user, password and database),
			// used as vs[0] to vs[3]. Each table row becomes one insert with one parameter per
			// column.
			String[] vs = Utilities.splitString(fileName, ',');
			Connection conn = JDBC.getConnection(new StringBuffer("jdbc:inetdae:").append(vs[0]).append("?database=")
					.append(vs[3]).append("&charset=GB2312&user=").append(vs[1]).append("&password=").append(vs[2])
					.toString(), false);
			try {
				StringBuffer sql = new StringBuffer("insert into ").append(tableName).append(" values(");
				for (int i = 0; i < cols.length; i++) {
					sql.append(i == 0 ? "?" : ",?");
				}
				PreparedStatement ps = conn.prepareStatement(sql.append(')').toString());
				for (int row = 0; row < rows; row++) {
					for (int i = 0; i < cols.length; i++) {
						ps.setObject(i + 1, data.getValue(row, i));
					}
					ps.executeUpdate();
				}
				ps.close();
			} finally {
				conn.close();
			}
		}
	}

	public void setFindKeys(String[] keys) {
		findKeys = keys;
	}

	public String[] getFindKeys() {
		return findKeys;
	}

	public void setFindStyle(int style) {
		findStyle = style;
	}

	/** Finds a row by the find keys (FindTableRowDialogPanel) and goes to it. */
	public void find() {
		// Needs find keys and a data set, and saves pending changes first.
		if (findKeys == null || dataSet == null || !trySaveChanges()) {
			return;
		}
		FindTableRowDialogPanel dialog = new FindTableRowDialogPanel(this, findKeys);
		if (dialog.showDialog("查找") != JOptionPane.OK_OPTION) {
			return;
		}
		int row = dialog.getSelectedRow();
		// Any failure of the move is ignored.
		if (row >= 0) {
			try {
				dataSet.goToRow(row);
			} catch (DataSetException e) {
			}
		}
	}

	/** Text shown beside a found value: the given columns of the row. */
	public String buildFindListText(int row, String[] columns) {
		StringBuffer sb = new StringBuffer();
		// Null values are skipped and the rest are joined by single spaces: "A01" and "Bolt" give
		// "A01 Bolt".
		for (int i = 0; i < columns.length; i++) {
			Object value = getCellDisplayValue(row, columns[i]);
			if (value != null) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(value.toString().trim());
			}
		}
		return sb.toString();
	}

	/** With true, copy takes all cells of the row (tab separated) instead of the selected one. */
	public void setCopyAllRecord(boolean all) {
		copyAllRecord = all;
	}

	public void copyAction() {
		// While the text field is editing, its own selection is copied.
		if (editing && editor == textField) {
			textField.copy();
			return;
		}
		Object value;
		if (copyAllRecord && tableColumns != null) {
			StringBuffer sb = new StringBuffer();
			// Copies every column in column order, hidden ones included.
			for (int i = 0; i < tableColumns.length; i++) {
				Object cell = getCellDisplayValue(-1, tableColumns[i].cellId);
				if (i > 0) {
					sb.append('\t');
				}
				sb.append(cell != null ? cell.toString() : "");
			}
			value = sb.toString();
		} else {
			value = getSelectedColumn() != null ? getCellDisplayValue(-1, getSelectedColumn().cellId) : null;
		}
		if (value != null) {
			getToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(value.toString()), null);
		}
	}

	public void cutAction() {
		if (editing && editor == textField) {
			textField.cut();
		} else {
			copyAction();
		}
	}

	public void pasteAction() {
		// Starts an edit when none is open. With the text field as editor, its text is then
		// replaced by the clipboard; other editors receive nothing here.
		if (!editing && !startEdit(null)) {
			return;
		}
		if (editor == textField) {
			textField.setText("");
			textField.paste();
		}
	}

	/* ------------------------------------------------------------------ focus and neighbours */

	public boolean hasFocusOrSubComponentHasFocus() {
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// True for the table and for any component inside it, such as the editor.
		return owner != null && (owner == this || SwingUtilities.isDescendingFrom(owner, this));
	}

	/** The data set of this table is the one the tool bar works on. */
	public boolean isDataSetFocused() {
		return AppToolBar.getToolbarDataSetAccess() == this;
	}

	public void setFocusTraversable(boolean traversable) {
		setFocusable(traversable);
	}

	/** dir: 1 top, 2 left, 3 bottom, 4 right. */
	public void setNeighbourComponent(Component component, int dir) {
		neighbourComponents[dir] = component;
	}

	public Component getNeighbourComponent(int dir) {
		return dir > 0 && dir < neighbourComponents.length ? neighbourComponents[dir] : null;
	}

	protected void focusNeighbourComponent(int dir) {
		Component component = getNeighbourComponent(dir);
		if (component != null && component != this) {
			component.requestFocus();
		}
	}

	public Frame getParentFrame() {
		return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
	}

	public JInternalFrame getParentInternalFrame() {
		return (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
	}

	/** A tabbed pane this table listens to changed its tab. */
	public void stateChanged(ChangeEvent event) {
		if (event.getSource() instanceof javax.swing.JTabbedPane) {
			Component selected = ((javax.swing.JTabbedPane) event.getSource()).getSelectedComponent();
			if (selected != null && (selected == this || SwingUtilities.isDescendingFrom(this, selected))) {
				onTabbedPaneSelected();
			}
		}
	}

	/** The tab holding this table was selected. */
	protected void onTabbedPaneSelected() {
	}

	public void insertUpdate(DocumentEvent event) {
		editingValueChanged();
	}

	public void removeUpdate(DocumentEvent event) {
		editingValueChanged();
	}

	public void changedUpdate(DocumentEvent event) {
	}

	public void focusGained(FocusEvent event) {
		// Only events from the table or its text field switch the tool bar. The current tool bar
		// access keeps its place while it reports its replacement as locked.
		if (event.getSource() == this || event.getSource() == textField) {
			DataSetAccess current = AppToolBar.getToolbarDataSetAccess();
			DataSetAccess access = getCaseDataSetAccess(3);
			if (current != access && (current == null || !current.replaceToolbarDataSetAccessLocked())) {
				AppToolBar.setToolbarDataSetAccess(access);
			}
			updateScrollbar(3);
			refreshPaint();
		}
	}

	public void focusLost(FocusEvent event) {
		refreshPaint();
	}

	/* ------------------------------------------------------------------ keys and mouse */

	public void keyTyped(KeyEvent event) {
		// Only the first typed key after startEdit is checked; any typed key resets startingChar.
		if (startingChar != 0 && event.getKeyChar() == startingChar) {
			event.consume();
		}
		startingChar = 0;
	}

	/**
	 * Keys of the table and of its text editor (this table listens to both; the subclasses
	 * handle the moves first): Esc drops the edit, F2 or a typed character starts editing,
	 * Ctrl+Home/End, Insert, Ctrl+Delete, Ctrl+S, Ctrl+F, Ctrl+C, Ctrl+V.
	 */
	public void keyPressed(KeyEvent event) {
		// From the text field only Escape is handled here; other keys pass through untouched.
		if (event.getSource() == textField) {
			if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
				stopEdit();
				refreshPaint();
			}
			return;
		}
		int keyCode = event.getKeyCode();
		boolean ctrl = event.isControlDown();
		try {
			switch (keyCode) {
				case KeyEvent.VK_ESCAPE:
					stopEdit();
					refreshPaint();
					return;
				case KeyEvent.VK_F2:
					startEdit(event);
					return;
				case KeyEvent.VK_HOME:
					// The pending value is posted first, and a refused value keeps the row.
					if (ctrl && postPendingValue()) {
						goFirst();
					}
					return;
				case KeyEvent.VK_END:
					if (ctrl && postPendingValue()) {
						goLast();
					}
					return;
				case KeyEvent.VK_INSERT:
					insertRow();
					return;
				case KeyEvent.VK_DELETE:
					if (ctrl) {
						deleteRow();
					}
					return;
				case KeyEvent.VK_S:
					if (ctrl) {
						save();
						return;
					}
					// Without Ctrl these letters fall through and are typed into the cell like any
					// other character.
					break;
				case KeyEvent.VK_F:
					if (ctrl) {
						find();
						return;
					}
					break;
				case KeyEvent.VK_C:
					if (ctrl) {
						copyAction();
						return;
					}
					break;
				case KeyEvent.VK_V:
					if (ctrl) {
						pasteAction();
						return;
					}
					break;
				// Space flips a check box or steps a value map. Elsewhere it opens the text field
				// with the cell's text, since a space does not replace it.
				case KeyEvent.VK_SPACE:
					startEdit(event);
					return;
			}
		} catch (DataSetException e) {
			Message.printException(e, true);
			return;
		}
		char c = event.getKeyChar();
		// Ctrl or Alt combinations, and keys pressed during an edit, are not typed in.
		if (!editing && !ctrl && !event.isAltDown() && c != KeyEvent.CHAR_UNDEFINED && c > ' ' && c != 127) {
			TableColumn column = getSelectedColumn();
			// a typed character opens the aid of a drop-down column only; elsewhere it is typed in
			if (column != null && column.getAidInputer() != null
					&& (column.options & TableColumn.ocDropDownButton) != 0
					&& (column.options & TableColumn.ocCharNoEnterAidinput) == 0) {
				// The typed character is passed to the aid input as lastChar.
				doAidInput(0, String.valueOf(c));
			} else {
				startEdit(event);
			}
		}
	}

	public void keyReleased(KeyEvent event) {
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
		if (!hasFocusOrSubComponentHasFocus()) {
			requestFocus();
		}
		// The export item is added on the first right-click, after a separator when the menu
		// already has items, so it is always last.
		if (event.isPopupTrigger() || (event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			// every table's popup menu ends with its export
			if (exportMenuItem == null) {
				if (popupMenu == null) {
					popupMenu = new JPopupMenu();
				} else {
					popupMenu.addSeparator();
				}
				exportMenuItem = new JMenuItem("导出...");
				exportMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						export();
					}
				});
				popupMenu.add(exportMenuItem);
			}
			popupMenu.show(this, event.getX(), event.getY());
		}
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mouseDragged(MouseEvent event) {
	}

	public void mouseMoved(MouseEvent event) {
	}

	/** Sorts the rows by the column (ascending, then descending on the next call). */
	protected void toggleSortForColumn(int col) {
		TableColumn column = getColumn(col);
		if (column == null || column.getDataColumnName() == null || dataSet == null || !trySaveChanges()) {
			return;
		}
		try {
			String name = column.getDataColumnName();
			// The same column again flips the direction, and a different column starts ascending.
			// Example: column A sorts ascending, A again sorts descending, then B sorts ascending.
			sortDescending = name.equalsIgnoreCase(sortColumn) && !sortDescending;
			sortColumn = name;
			dataSet.setSort(new SortDescriptor(null, new String[] {name}, new boolean[] {sortDescending}, true, false, null));
			refreshPaint();
		} catch (Exception e) {
			Message.printException(e, true);
		}
	}
}
