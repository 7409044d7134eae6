/*
 * Lays out report rows and cells from a PrintFormat onto a list of Page objects made of positioned
 * print cells, then previews, prints, edits, exports or reloads those pages. A format is loaded
 * from the defs table or from text, its formulas are compiled into code addresses of the Tac base
 * class, and the page size comes from the format or a PageFormat. preparePrint then walks the data
 * rows, either recursively by groups through loopPrintGroup and printGroup or once through
 * printRows. Each row goes through doPrintRow, doPrintGridCell and printCell, which evaluate
 * formulas and append text, line, check-box or image cells to printingPage. Space is tracked in
 * yAt against the region height less the footer: when a row does not fit, the footer is printed
 * and nextLogicalPage moves to the next split region or a new physical page. Totals live in
 * hashtables keyed by row and column slot, and page-number placeholders are rewritten by backWrite
 * once a pass has finished.
 */
package melrarix.print;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import melrarix.awt.AwtUtil;
import melrarix.awt.DialogPanel;
import melrarix.awt.ExtObject;
import melrarix.awt.chart.Chart;
import melrarix.print.PrintFormat.Cell;
import melrarix.print.PrintFormat.Col;
import melrarix.print.PrintFormat.FormulaCell;
import melrarix.print.PrintFormat.GridCell;
import melrarix.print.PrintFormat.PrintFormatErrorException;
import melrarix.print.PrintFormat.Row;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.tac.TacYacc;
import melrarix.util.Constants;
import melrarix.util.JDBC;
import melrarix.util.KeyValueGetter;
import melrarix.util.KeyValuePutter;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataConfig;

/**
 * Each instance both compiles the format's formulas and holds the layout state they read while
 * running, so the page counters, current row, cell id and bufferedObject slots a formula sees are
 * those of the row or cell being laid out at that moment.
 */
public class Print extends Tac implements PrintablePages {
    /**
     * Entries are added by addBackWriteExpr before a format is set; yaccParse compiles each String
     * value and stores its address under the key plus "#ADDR", and printCell turns any cell text
     * equal to a compiled key into a BackWriteAbleTextCell for backWrite.
     */
    private Hashtable backWriteExpr; // key为后续写的文本，value为表达式文本；key加"#ADDR"后value为表达式地址(Integer)
	/**
	 * Set by printCell to the value its caller hands in (a TO-clause total or a resolved delayed
	 * total) just before the cell formula runs, so the formula can read it through
	 * getCellDefaultValue.
	 */
	public Object cellDefaultValue;
    public Object defaultGraphObject;
	private PrintFormat.FormulaCell inPritingCell; // 正在处理的单元
	public String cellID; // 即将打印的单元的id
    /**
     * Right inset copied into widthInset of each plain TextCell that printCell creates.
     */
    public int cellInsetR;
	private PrintFormat format;
	/**
	 * A physical page is cut into splitRows by splitCols logical regions; setPrintFormat clamps
	 * both to at least 1.
	 */
	int splitRows, splitCols; // >0的数
	/**
	 * Four slots shared with formula code: the page-number macros put the current number in slot
	 * 0, the back-write value in slot 1 and optional extras in slots 2 and 3. findExpr clears them
	 * before each formula, and back-writable cells keep a snapshot of them.
	 */
	public Object[] bufferedObject = new Object[4]; // 缓存其他数据
	public PageFormat pageFormat;
	/**
	 * Queue of {name, PrintFormat} pairs for formats chosen after the first; preparePrint drains
	 * it in order through nextBufferedPrintFormat.
	 */
	Vector bufferPrintFormat;
	private int defaultRuleUnit; // >0时为毫米
	public boolean selectEnableRuleUnit;
	private String selectedDefName;
	public String currentSelectedPrintFormat, saveID, saveFmtnm, selectPrtfmtFirst;
	private int currentSysid;

	/**
	 * Heights in points of the visible rows before the first group begin, after the last group
	 * end, and of one detail block; set at the start of each _preparePrint and used in page-break
	 * tests against printRectHeight.
	 */
	double heightPageHeader, heightPageFooter, heightDetailRows;
	/**
	 * xAt is the horizontal offset inside the current row and yAt the vertical offset inside the
	 * current region; heightPageFooter0 keeps the computed footer height so adjustHeightPageFooter
	 * adds to it without piling up.
	 */
	private double xAt, yAt, heightPageFooter0;
	/**
	 * Page currently receiving cells; it joins pages when its last split region is used or when
	 * endPreparePrint runs.
	 */
	private Page printingPage;
	/**
	 * True while a logical region is open; printPageFooter(true) clears it so the next
	 * prepareLogicalPage opens another region.
	 */
	private boolean logicalPagePrepared;

	/**
	 * Finished pages in print order; the index is the pageIndex used by PrinterJob and the
	 * preview.
	 */
	private final Vector pages = new Vector();

	/**
	 * Index of the next data row that prepareRowData asks loadRow for.
	 */
	private int currentRow;
	private boolean rowLoaded, // 是否已经读下一条记录
				endLoadRow, // 是否已经读完所有记录
				pageHeaderPrinted, // 正在读下一个PAGE的记录时置为false
				pageFooterPrinted, // 是否已打印了页脚（如果有的话）
				printingEmptyRow; // 是否正在打印空记录

    /**
     * Set by formulas through setPrintEnd or by nextLogicalPage past the page range; the group
     * loops and printPageHeader stop once it is true.
     */
    protected boolean printEnd;
    /**
     * Depth of nested loopPrintGroup calls, 1 at the outermost group level.
     */
    protected int groupIndex;

	/**
	 * When both are positive, nextLogicalPage ends layout once the physical page count passes
	 * pagePhysicalNumberTo; the default -1 means no limit.
	 */
	private int pagePhysicalNumberFrom = -1, pagePhysicalNumberTo = -1;
	/**
	 * Page numbers advance in nextLogicalPage and feed the page-number macros; the two row
	 * counters are reset after the page header, so they count only body rows.
	 */
	private int pageLogicalNumber, pagePhysicalNumber, totalPageLogicalNumber, totalPagePhysicalNumber, rowsPrintedInPage,
				detailRowsPrintedInPage;
	/**
	 * True: the rows of the data source drive loopPrintGroup. False: printRows lays out the detail
	 * range once without reading data rows.
	 */
	private boolean groupStyle = true; // 采用组式打印

	/**
	 * Totals for rows whose group tag is 0, read by page header and footer rows through
	 * totalHashKey; recreated at the start of each pass.
	 */
	private Hashtable tableDataTotalTo; // 存放TO子句合计值
	private int guessMaxDetailPageRows;

	/**
	 * Each open group takes NGROUPSTACKITEMS slots: the group formula value when the group opened,
	 * then its start Row. topGroupStack counts open groups, so 32 slots allow 16 levels.
	 */
	private static final int NGROUPSTACKITEMS = 2;
	Object[] groupStack = new Object[32];
	int topGroupStack;

	/**
	 * printRows sets it from the row options before calling the row's beforePrintRow procedure and
	 * reads it afterwards, so that procedure can force or cancel a page break.
	 */
	public boolean rowNewPage; // "分页打印"行条件

	/**
	 * Width and right-border flag per format row and printed column slot, after column repetition
	 * and right merges; rebuilt by findGridCellPrintWidth when a header is printed with newLP.
	 */
	private double[][] gridCellPrintWidth; // 第一维为行，第二为"dunplicate"数
	private boolean[][] gridCellPrintRightLine; // 第一维为行，第二为"dunplicate"数

	/**
	 * Cleared at the start of printPageFooter; if a footer formula sets it, the region's cells are
	 * removed and the same region is laid out again.
	 */
	public boolean pageCanceled;

	private final double[] tmpDouble2 = new double[2];

	/**
	 * Report row texts keyed by report id, a dot and the row number; dropped by closeCachedData.
	 */
	protected Hashtable cacheReportRowText;

	// 以下变量表示当前PRINTROW对象
	public boolean hideRow;
	/**
	 * Flags of the row being printed, readable by formulas; doPrintRow sets them from the row
	 * options, and enableTotal is forced true for non-empty rows.
	 */
	public boolean enableTotal, autoReheight;
	private int colDupIndex;
	public int groupTag;
	/**
	 * Source rows: a DataSet, Table, ResultSet or Object[] as handled in doLoadRow; any other
	 * object yields no rows.
	 */
	Object printData; // 打印的数据（可以是Table和DataSet对象）
    /**
     * printCurrentRowOnly makes loadRow leave rowGetData alone and lets a DataSet or Table load
     * only row 0; forcePrintIfEmptyData lets row 0 load even when the source is empty.
     */
    public boolean printCurrentRowOnly, // 仅打印该行记录
    			  forcePrintIfEmptyData; // 空数据时强制打印
    /**
     * When set, doLoadRow numbers the detail rows of printData continuously across all rows of
     * this master DataSet.
     */
    public DataSet loopMasterDataSet; // rowGetData表示子记录, loopMasterDataSet表示父记录

	/**
	 * Master row now positioned (-1 before the first load) and the number of detail rows belonging
	 * to the master rows already passed.
	 */
	private int atMasterTableRow = -1, countRowsForPrevMaster;

	/**
	 * Page size in points, since inch72ndsToPixcel only truncates; width and height are swapped
	 * for landscape formats.
	 */
	private int pageWidthInPixcel, pageHeightInPixcel;
	/**
	 * Origin and size of the current logical region on the page, set by nextLogicalPage.
	 */
	private int printRectX, printRectY, printRectWidth, printRectHeight;
	/**
	 * Column and row of the current region inside the split grid.
	 */
	private int splitPageRow, splitPageCol;
	boolean printLandScape;
	private final PrinterJob printerJob = PrinterJob.getPrinterJob();

	/**
	 * Format name used by printContentsIndex when none is given; '/' separates alternatives for
	 * loadFromDef and '%' takes part in its SQL LIKE match.
	 */
	public String defaultContentsIndexPrtfmtName = "目录/目录:%";

	/**
	 * Ordered set of positioned cells for one physical page; paint draws them in list order, and
	 * addPrintCell puts images first so text and lines paint over them.
	 */
	public static class Page {
		public final Vector cellSet = new Vector();

		int width, height; // 打印纸在水平方向的象素数
							  //和垂直方向的像 素数

		public int defaultRuleUnit;

		{
			// Ruler grid spacing in millimetres from an application option; 0 or less turns the
			// grid off in paintRule.
			defaultRuleUnit = MainApp.getAppIntOption(90, 2);
		}

		public Page() {
		}

        /**
         * Removes every cell whose top-left corner is at or right of x and at or below y, which
         * clears the region starting there together with anything further right and further down.
         */
        void removeFromPoint(int x, int y) {
			// i only advances when nothing is removed, because removeElementAt shifts the next
			// cell into slot i.
			for (int i = 0; i < cellSet.size();) {
				PrintCell cell = (PrintCell)cellSet.elementAt(i);
				if (cell.x >= x && cell.y >= y) {
					cellSet.removeElementAt(i);
				} else {
					i++;
				}
			}
		}

		/**
		 * Adds a line, or merges it into an existing line of the same pen and colour on the same
		 * vertical or horizontal when the two overlap or touch, and returns the line now covering
		 * the segment. penStyle holds the style in its low byte and the width from bit 8 up.
		 */
		LineCell addLine(Rectangle r, int penStyle, Color color) {
			// A zero style, a zero width or white ink would draw nothing, so no cell is added and
			// null is returned.
			if ((penStyle & 0xff) == 0 || (penStyle >> 8) == 0 || color != null && color.equals(Color.white)) {
				return null;
			}
			final int count = cellSet.size();
			int left = r.x, top = r.y, right = r.x + r.width, bottom = r.y + r.height;
			if (left == right) {
				for (int i = 0; i < count; i++) {
					PrintCell cell = (PrintCell)cellSet.elementAt(i);
					if (cell instanceof LineCell) {
						LineCell linecell = (LineCell)cell;
						if (linecell.penStyle == penStyle && objectEquals(linecell.color, color)) {
							if (linecell.width == 0 && left == linecell.x) {
								int minY = min(linecell.y, linecell.y + linecell.height),
									maxY = max(linecell.y, linecell.y + linecell.height);
								int minTop = min(top, bottom),
									maxBottom = max(top, bottom);
								if (maxBottom >= minY && minTop <= maxY) {
									linecell.y = min(minY, minTop);
									linecell.height = max(maxY, maxBottom) - linecell.y;
									return linecell;
								}
							}
						}
					}
				}
			}
			// Horizontal segment at the same y: spans 10..30 and 25..40 merge into x 10, width 30.
			if (top == bottom) {
				for (int i = 0; i < count; i++) {
					PrintCell cell = (PrintCell)cellSet.elementAt(i);
					if (cell instanceof LineCell) {
						LineCell linecell = (LineCell)cell;
						if (linecell.penStyle == penStyle && objectEquals(linecell.color, color) && linecell.height == 0 && top == linecell.y) {
							int minX = min(linecell.x, linecell.x + linecell.width),
								maxX = max(linecell.x, linecell.x + linecell.width);
							int minLeft = min(left, right),
								maxRight = max(left, right);
							if (maxRight >= minX && minLeft <= maxX) {
								linecell.x = min(minX, minLeft);
								linecell.width = max(maxX, maxRight) - linecell.x;
								return linecell;
							}
						}
					}
				}
			}
			LineCell linecell = new LineCell(r, penStyle, color);
			addPrintCell(linecell);
			return linecell;
		}

        /**
         * Cells with neither width nor height are dropped; a line keeps one non-zero side and is
         * kept.
         */
        void addPrintCell(PrintCell cell) {
			if (cell != null && (cell.width > 0 || cell.height > 0)) {
				// Images go to the front so paint draws them first, under text and lines.
				if (cell instanceof GraphCell) {
					cellSet.insertElementAt(cell, 0);
				} else {
					cellSet.addElement(cell);
				}
			}
		}

		TextCell addText(String id, Rectangle r, String text, Font font, Color color, int format, int lineGap) {
			TextCell cell = new TextCell(id, r, text, font, color, format, lineGap);
			addPrintCell(cell);
			return cell;
		}

		/**
		 * The cell keeps a copy of the current bufferedObject slots so backWrite can restore them
		 * before re-running the expression.
		 */
		void addBackWriteAbleText(String id, Rectangle r, String text, Font font, Color color, int format, int lineGap, Object[] bufferedObject) {
			addPrintCell(new BackWriteAbleTextCell(id, r, text, font, color, format, lineGap, bufferedObject));
		}

		void addBool(Rectangle r) {
			addPrintCell(new BoolCell(r));
		}

		void addGraph(Rectangle r, Object obj) {
			addPrintCell(new GraphCell(r, obj));
		}

		/** 画标尺网格，defaultRuleUnit以毫米为单位 */
		private void paintRule(Graphics g) {
			final int unit = defaultRuleUnit;
			if (unit <= 0) return ;

			// Converts millimetres to points: 3.937007874015748 is 100/25.4, so a unit of 10 puts
			// grid lines about 28.35 points apart.
			final double rt2 = unit * 3.937007874015748 * 72.0 / 100;
			g.setColor(Color.lightGray);

			// 画纵向线
			for (int i = 1; i * rt2 < width; i++) {
				g.drawLine((int)(i * rt2), 0,
					   (int)(i * rt2), height);
			}

			// 画横向线
			for (int i = 1; i * rt2 < height; i++) {
				g.drawLine(0,     (int)(i * rt2),
						width , (int)(i * rt2));
			}
		}

		public void paint(Graphics g, int percent) {
			// Grid first, then cells in list order, so later cells overdraw earlier ones.
			paintRule(g);
			final int count = cellSet.size();
			for (int i = 0; i < count; i++) {
				((PrintCell)cellSet.elementAt(i)).paint(g, percent);
			}
		}

		/**
		 * Finds the height needed by the row whose top is at y: sub-table placeholders
		 * (VirtualPrintCell with flag 1) and multi-line text cells (format bit 0x80) measured by
		 * findPaintHeight. If it exceeds rowHeight, text cells of the row are stretched, vertical
		 * lines ending inside the new band reach its bottom and horizontal lines inside it move
		 * down. The required height is returned even when smaller than rowHeight, so callers
		 * compare.
		 */
		int resetRowHeight(int y, int rowHeight) {
			int maxRequiredHeight = 0;

			final int count = cellSet.size();
			for (int i = 0; i < count; i++) {
				PrintCell cell = (PrintCell)cellSet.elementAt(i);
				if (cell.y == y && cell instanceof VirtualPrintCell && (((VirtualPrintCell)cell).flags & 1) != 0) {
					if (maxRequiredHeight < cell.height) {
						maxRequiredHeight = cell.height;
					}
				} else if (cell instanceof TextCell) {
					TextCell textCell = (TextCell)cell;
					if (textCell.y == y && (textCell.format & 0x80) != 0) { // 多行文本
						int h = textCell.findPaintHeight();
						if (maxRequiredHeight < h) {
							maxRequiredHeight = h;
						}
					}
				}
			}
			// Example: rowHeight 20 at y 100 and a text needing 45; the row's text cells become 45
			// high, a border 100..120 becomes 100..145 and a rule at 120 moves to 145.
			if (maxRequiredHeight > rowHeight) {
				for (int i = 0; i < count; i++) {
					PrintCell cell = (PrintCell)cellSet.elementAt(i);
					if (cell instanceof TextCell) {
						TextCell textCell = (TextCell)cell;
						if (textCell.y == y && textCell.height < maxRequiredHeight) {
							textCell.height = maxRequiredHeight;
						}
					} else if (cell instanceof LineCell) {
						LineCell lineCell = (LineCell)cell;
						if (lineCell.width == 0 && lineCell.height + lineCell.y > y + 1 && lineCell.height + lineCell.y < y + maxRequiredHeight) {
							lineCell.height = y + maxRequiredHeight - lineCell.y;
						} else if (lineCell.height == 0 && lineCell.y > y + 1 && lineCell.y < y + maxRequiredHeight) {
							lineCell.y = y + maxRequiredHeight;
						}
					}
				}
				return maxRequiredHeight;
			}

			return maxRequiredHeight;
		}

		/**
		 * Cuts the page at y + height for a row that overflows its region. Cells wholly below are
		 * removed and returned, lines crossing the cut are clipped and their lower part returned
		 * as new lines, and multi-line text is split at the cut unless noSplit is set. Returned
		 * cells have y measured from y, or 0 for the lower pieces, ready to be offset onto the
		 * next page.
		 */
		Vector removeRemainingPart(int y, int height, boolean noSplit) {
			Vector v = new Vector();
			int bottom = y + height; // 剩余部分的下边线位置

			int count = cellSet.size();
			for (int i = 0; i < count; i++) {
				PrintCell cell = (PrintCell)cellSet.elementAt(i);
				boolean move;
				if (cell instanceof TextCell) {
					TextCell textCell = (TextCell)cell;
					move = false;
					// The one-point tolerance keeps a cell that starts right on the cut from
					// moving.
					if (textCell.y > bottom + 1) {
						move = true;
					} else if (textCell.y + textCell.height > bottom + 1) {
						// Single-line text starting more than 4 points into the row moves whole;
						// text starting at the row top is clipped to the cut.
						if ((textCell.format & 0x80) == 0) {
							if (textCell.y > y + 4) {
								move = true;
							} else {
								textCell.height = bottom - textCell.y;
							}
						} else if (noSplit) {
							move = true;
						} else {
							// The old height minus the new one is the part past the cut, which
							// becomes the second piece's height.
							int prev = textCell.height;
							textCell.height = bottom - textCell.y;
							String[] splitedText = new String[2];
							textCell.splitDrawText(textCell.height, splitedText);
							// Only when the text really breaks into two parts is the first piece
							// shortened and the rest queued; bit 0x8000 marks both pieces as
							// split.
							if (splitedText[0] != null && splitedText[1] != null) {
								textCell.format |= 0x8000;
								textCell.text = splitedText[0];
								TextCell textCell2 = new TextCell(textCell.id, new Rectangle(textCell.x, 0, textCell.width, prev - textCell.height),
																splitedText[1], textCell.font, textCell.color,
																textCell.format, textCell.lineGap);
								v.addElement(textCell2);
							}
						}
					}
				} else if (cell instanceof LineCell) {
					LineCell lineCell = (LineCell)cell;
					// A horizontal line below the cut is copied for the next page, and the
					// original is then pinned to the cut by the clamps below.
					if (lineCell.height == 0 && lineCell.y > bottom) {
						LineCell lineCell2 = new LineCell(new Rectangle(lineCell.x, lineCell.y - y,
																lineCell.width, 0), lineCell.penStyle, lineCell.color);
						v.addElement(lineCell2);
					} else if (lineCell.width == 0 && lineCell.y + lineCell.height > bottom) {
						LineCell lineCell2 = new LineCell(new Rectangle(lineCell.x, 0,
																lineCell.width, lineCell.y + lineCell.height - bottom), lineCell.penStyle, lineCell.color);
						v.addElement(lineCell2);
					}
					if (lineCell.y > bottom) {
						lineCell.y = bottom;
					}
					if (lineCell.y + lineCell.height > bottom) {
						lineCell.height = bottom - lineCell.y;
					}
					move = false;
				} else {
					// Other cells (images, check boxes, placeholders) move when they start below
					// the cut and are clipped when they cross it.
					if (cell.y > bottom + 1) {
						move = true;
					} else if (cell.y + cell.height > bottom) {
						cell.height = bottom - cell.y;
						move = false;
					} else {
						move = false;
					}
				}

				// count and i step back together because the next cell shifts into position i.
				if (move) {
					cellSet.removeElementAt(i);
					count--;
					i--;
					cell.y -= y;
					v.addElement(cell);
				}
			}

			return v;
		}

        /**
         * Returns the first cell in list order that contains the point, or null.
         */
        public PrintCell atCell(int x, int y) {
			final int count = cellSet.size();
			for (int i = 0; i < count; i++) {
				PrintCell cell = (PrintCell)cellSet.elementAt(i);
				if (cell.contains(x, y)) {
					return cell;
				}
			}
			return null;
		}
	}

    /**
     * Placeholder for a total cell in a group head row, whose value is known only after the
     * group's rows are printed. doPrintGridCell stores it under the negative total key, and
     * backWriteGroupTopTotalCell later prints the real value at the recorded rectangle on the
     * recorded page; it paints nothing itself.
     */
    public static class DelayedCell extends PrintCell {
		Page page;
		GridCell cell;
		boolean enableTotal;
		int colIndex, atCol;

		public void paint(Graphics g, int scale) {
		}

		public DelayedCell(Rectangle r) {
			super(r);
		}
	}

    /**
     * Draws an Image or a Chart inside its rectangle; for images, paint waits on this object's
     * monitor until loading ends, with imageUpdate waking it.
     */
    public static class GraphCell extends PrintCell implements ImageObserver {
		Object graphObject; // Image对象或chart对象
		private boolean paintLock; // 正在装载图标对象

		public void paint(Graphics g, int scale) {
			// The rectangle is scaled by scale percent, e.g. x 200 at 50 becomes 100; the chart
			// paints into a clipped child Graphics and gets its own size back in finally.
			if (graphObject instanceof Chart) {
				int x = this.x * scale / 100, y = this.y * scale / 100, width = this.width * scale / 100, height = this.height * scale / 100;
				Dimension dim = ((Chart)graphObject).getSize();

				try {
					((Chart)graphObject).setSize(new Dimension(width, height));
					((Chart)graphObject).paint(g.create(x, y, width, height));
				} finally {
					((Chart)graphObject).setSize(dim);
				}
			} else if (graphObject instanceof Image && width > 0 && height > 0) {
				// paintLock is set before each size or draw call; a -1 size or a false drawImage
				// means loading is still running, and the loop waits until imageUpdate clears the
				// lock on ALLBITS or ABORT.
				synchronized (this) {
					Graphics g2 = g;
					Image image = (Image)graphObject;
					paintLock = true;
					int imageW;
					if ((imageW = image.getWidth(this)) == -1) {
						try {
							while (paintLock) {
								wait();
							}
						} catch (Exception e) {
						}
						imageW = image.getWidth(null);
					}
					paintLock = true;
					int imageH;
					if ((imageH = image.getHeight(this)) == -1) {
						try {
							while (paintLock) {
								wait();
							}
						} catch (Exception e) {
						}
						imageH = image.getHeight(null);
					}

					double rate = 1;
					boolean newG2;
					// Shrinks only when the image is larger than the cell, using the smaller ratio
					// to keep the aspect: cell 100x50 and image 200x200 give ratios 0.25 and 0.5,
					// so rate 0.25.
					if ((newG2 = width < imageW || height < imageH)) {
						double rate1 = (double)height / (double)imageH, rate2 = (double)width / (double)imageW;
						rate = rate1 >= rate2 ? rate2 : rate1;
					}
					// A transformed copy of the Graphics is made only when needed, leaving the
					// caller's transform untouched.
					if (scale != 100 || newG2) {
						g2 = g.create();
						((Graphics2D)g2).scale(rate * scale / 100, rate * scale / 100);
					}
					paintLock = true;
					if (!g2.drawImage(image, x, y, this)) {
						try {
							while (paintLock) {
								wait();
							}
						} catch (Exception e) {
						}
						g2.drawImage((Image)graphObject, x, y, null);
					}
				}
			}
		}

		/**
		 * Returning false once ALLBITS or ABORT arrives tells the image producer no further
		 * updates are wanted; until then it returns true and the painting thread keeps waiting.
		 */
		public synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
			if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) != 0) {
				paintLock = false;
				notifyAll();
			}
			return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) != 0 ? false : true;
		}

		public GraphCell(Rectangle r, Object obj) {
			super(r);
			graphObject = obj;
		}
	}

    /**
     * Draws a ticked box; printCell adds one only for a true Boolean.
     */
    public static class BoolCell extends PrintCell {

		public void paint(Graphics g, int scale) {
			if (scale == 100) {
				TableColumn.drawBooleanValue(g, x, y, width, height, true, null);
			} else {
				TableColumn.drawBooleanValue(g, x * scale / 100,
											y * scale / 100,
											width * scale / 100,
											height * scale / 100, true, null);
			}
		}

		public BoolCell(Rectangle r) {
			super(r);
		}
	}

    /**
     * Text cell whose text is a back-write placeholder; bufferedObject snapshots the four formula
     * slots as they were when the cell was printed.
     */
    public static class BackWriteAbleTextCell extends TextCell {
		Object[] bufferedObject = new Object[4];

		public BackWriteAbleTextCell(String id, Rectangle r, String text, Font font, Color color, int format, int lineGap, Object[] bufferedObject) {
			super(id, r, text, font, color, format, lineGap);
			if (bufferedObject != null) {
				// Copies four slots, the length of this cell's own array.
				assert0(bufferedObject.length == this.bufferedObject.length);
                System.arraycopy(bufferedObject, 0, this.bufferedObject, 0, this.bufferedObject.length);
			}
		}
	}

    /**
     * Positioned text. id is the format cell's cellID and the key used by putValue and getValue;
     * format holds text bits, where 0x80 is multi-line, 0x1000 and 0x2000 are read as centre and
     * right alignment by the editors, and 0x8000 marks pieces split by removeRemainingPart.
     */
    public static class TextCell extends PrintCell {
		String id;
        public String text;
        public Font font;
        public int format;
		int lineGap;
		public int widthInset;

		/**
		 * At other scales the rectangle, font size and line gap are scaled with integer division,
		 * so a 14-point font at 75 percent becomes 10.
		 */
		public void paint(Graphics g, int scale) {
			if (scale == 100) {
				AwtUtil.drawText(g, text, this, widthInset, getFont(font),
							color != null ? color : Color.black,
							format, lineGap, 0, null);
			} else {
                Rectangle r = new Rectangle(this.x * scale / 100,
											this.y * scale / 100,
											this.width * scale / 100,
											this.height * scale / 100);
				Font font = getFont(this.font);
                font = new Font(font.getName(), font.getStyle(), font.getSize() * scale / 100);
                AwtUtil.drawText(g, text, r, widthInset, font,
					color != null ? color : Color.black,
					format, lineGap * scale / 100, 0, null);
			}
		}

		/**
		 * Measures by drawing to a null Graphics and returns the height the text needs at this
		 * width.
		 */
		public int findPaintHeight() {
			return AwtUtil.drawText(null, text, this, getFont(font),
						  color != null ? color : Color.black,
						  format, lineGap);
		}

		/**
		 * Measures with a height limit; removeRemainingPart reads splitedText[0] as the part that
		 * fits and splitedText[1] as the rest.
		 */
		public int splitDrawText(int height, String[] splitedText) {
			return AwtUtil.drawText(null, text, this, widthInset, getFont(font),
						  color != null ? color : Color.black,
						  format, lineGap, height, splitedText);
		}

		public String toString() {
			return super.toString() + ",text=" + text;
		}

		public TextCell(String id, Rectangle r, String text, Font font, Color color, int format, int lineGap) {
			super(r);
			this.id = id;
			this.text = text;
			this.font = font;
			this.color = color;
			this.format = format;
			this.lineGap = lineGap;
		}
	}

    /**
     * Straight line from (x, y) to (x + width, y + height); the lines built here have width or
     * height 0.
     */
    public static class LineCell extends PrintCell {
		int penStyle;

		public void paint(Graphics g, int scale) {
			AwtUtil.drawLine(g, this.x * scale / 100, this.y * scale / 100,
						(this.x + this.width) * scale / 100,
						(this.y + this.height) * scale / 100,
						color != null ? color : Color.black,
						penStyle & 0xff, penStyle >> 8);
		}

		public LineCell(Rectangle r, int penStyle, Color color) {
			super(r);
			this.penStyle = penStyle;
			this.color = color;
		}
	}

    /**
     * Invisible cell; flags bit 1 makes resetRowHeight treat its height as needed by the row,
     * which is how an embedded sub-table makes its row grow.
     */
    public static class VirtualPrintCell extends PrintCell {
		int flags;

		public void paint(Graphics g, int scale) {
		}

		public VirtualPrintCell(Rectangle r, int flags) {
			super(r);
			this.flags = flags;
		}
	}

    /**
     * Cells are Rectangles in page points at 100 percent, so moving or clipping a cell edits x, y,
     * width and height directly; paint scales by a percent.
     */
    public static abstract class PrintCell extends Rectangle {
        public Color color; // 可选属性
        public int groupTag; // 可选属性

		public abstract void paint(Graphics g, int scale);

		public PrintCell(Rectangle r) {
			super(r);
		}
	}

    public static class PrintErrorException extends Exception {
		public PrintErrorException() {
			super();
		}

		public PrintErrorException(String msg) {
			super(msg);
		}
	}

	/**
	 * Reports a failed check by logging a stack trace and carries on; it never throws.
	 */
	private static void assert0(boolean val) {
		if (!val) {
			try {
				throw new PrintErrorException();
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
	}

	public static Font getFont(Font font) {
		return font == null ? Constants.FontDialogPlain14 : font;
	}

	static final int min(int a, int b) {
		return a >= b ? b : a;
	}
	static final int max(int a, int b) {
		return a <= b ? b : a;
	}

	/**
	 * Registers placeholder text to rewrite after layout. Only yaccParse compiles these, so
	 * entries must exist before setPrintFormat; a repeated key replaces the earlier expression.
	 */
	public void addBackWriteExpr(String key, String addr2) {
		if (backWriteExpr == null) {
			backWriteExpr = new Hashtable();
		}
		backWriteExpr.put(key, addr2);
	}

	/** @param kind 0-物理页号，1-逻辑页号，2-总物理页数, 3-总逻辑页数 */
	public void defineSubPageNumber(String macro, int kind, String beForm, String meForm, String costruct, String constructType) {
		// Defines macro so that a cell using it stores the number from the getter chosen by kind
		// in slot 0, optional extras in slots 3 and 2, and prints the placeholder {*macro*}. After
		// the pass, backWrite runs the registered expression, which stores the same getter's value
		// with excludeLeadingEmptyPages true in slot 1 and formats beForm when that value exceeds
		// 1, else meForm, against the slots.
		String[] fname = {"getPagePhysicalNumber", "getPageLogicalNumber", "getTotalPagePhysicalNumber", "getTotalPageLogicalNumber"};
		if (beForm == null) { beForm = "%0/%1"; }
		if (meForm == null) { meForm = "%0"; }

		// This runs at back-write time, when the counters have reached the last page of the pass,
		// so slot 1 holds that final value while the restored slot 0 still holds the cell's own
		// page.
		String expr = "this.bufferedObject[1]=" + fname[kind] + "(true);melrarix.util.Utilities.format(" + fname[kind] + "(true)>1?\"" + beForm + "\":\"" + meForm + "\",this.bufferedObject)";
		addBackWriteExpr("{*" + macro + "*}", expr);

		// The value of this expression is the placeholder string itself, which is what printCell
		// matches against backWriteExpr keys.
		expr = "this.bufferedObject[0]=" + fname[kind] + "();\"{*" + macro + "*}\"";
		if (costruct != null) {
			expr = "this.bufferedObject[2]=" + costruct + ";" + expr;
		}
		if (constructType != null) {
			expr = "this.bufferedObject[3]=" + constructType + ";" + expr;
		}

		defineMacro(macro, expr);
	}

	/**
	 * Rewrites each back-writable cell whose text has a compiled expression: the cell's slot
	 * snapshot is restored, the expression runs, and its result, or "" for null, becomes the text.
	 * Placeholders without an address stay as they are.
	 */
	protected void backWrite(Page page) {
		if (page == null || backWriteExpr == null) return ;
		int count = page.cellSet.size();
		for (int i = 0; i < count; i++) {
			PrintCell cell = (PrintCell)page.cellSet.elementAt(i);
			if (cell instanceof BackWriteAbleTextCell) {
				String text = ((BackWriteAbleTextCell)cell).text;
				Object addrObj = backWriteExpr.get(text + "#ADDR");
				if (addrObj instanceof Integer) {
                    System.arraycopy(((BackWriteAbleTextCell)cell).bufferedObject, 0, this.bufferedObject, 0,
						this.bufferedObject.length);
					clearExprValue();
					execute(((Integer)addrObj).intValue(), -1, true);
					Object o = getExprValue();
					((BackWriteAbleTextCell)cell).text = o != null ? o.toString() : "";
				}
			}
		}
	}
	/**
	 * Both bounds are inclusive; indexes past the page list are skipped.
	 */
	protected void backWrite(int pagesBgn, int pagesEnd) { // 闭区间
		if (backWriteExpr == null) { return; }
		for (int i = pagesBgn; i <= pagesEnd && i < pages.size(); i++) {
			backWrite((Page)pages.elementAt(i));
		}
	}

	/** 取单元的缺省值(可能是图形或数) 或图形对象*/
	public Object getCellDefaultValue() {
		return cellDefaultValue;
	}
	public void setDefaultGraphObject(Object defaultGraphObject) {
		this.defaultGraphObject = defaultGraphObject;
	}
	public Object getDefaultGraphObject() {
		return defaultGraphObject;
	}

	public void setCellID(String s) { this.cellID = s; }
	public String getCellID() { return cellID; }

	/**
	 * True when the text holds no digit 1 to 9, so null, "", "0.00" and "-0" all count as zero.
	 */
	static boolean isZero(String s) {
		if (s == null) return true;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '1' && c <= '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns one format cell into page cells. Static text is used as is; otherwise the value comes
	 * from the cell formula, or from report data when the default report coordinates are set, and
	 * is formatted by type. Graph cells add an image or chart, true Booleans a check box, other
	 * non-empty text a text cell. The raw value is returned even when zero suppression prints
	 * nothing, so callers can total it; a group head total returns a DelayedCell unless directly
	 * is true.
	 */
	Object printCell(FormulaCell cell, Page page, Object obj, boolean directly) {
		// Formulas see the cell through the thisCell global; inPritingCell is restored in finally
		// so printSubTable sees the cell printing now.
		setGlobalValue("thisCell", cell);
		FormulaCell prevCell = inPritingCell;
		inPritingCell = cell;
		cellID = cell.strid;

		try {
			cellDefaultValue = obj;
			String text = null;
			obj = cellDefaultValue;
			Boolean Bool = null;
			Color color = cell.foreColor;

			if ((cell.options & PrintFormat.FormulaCell.cellIsStaticText) != 0) {
				text = cell.text;
			} else {
				// Total cells in group head rows (tags -1 to -254, see findGroupTagOfRow) cannot
				// be filled yet; the caller stores the DelayedCell and it is printed with directly
				// true after the group ends.
				if (!directly && cell instanceof GridCell
					&& ((GridCell)cell).totalType > 0
					&& ((GridCell)cell).row.groupTag < 0 && ((GridCell)cell).row.groupTag > -255
					) {
					DelayedCell c = new DelayedCell(cell.printRect);
					c.page = page;
					c.cell = (GridCell)cell;
					c.enableTotal = enableTotal;
					return c;
				}

				// A compiled formula wins; without one, report data is fetched only when row,
				// column, report id and corp id are all set.
				if (cell.addrFormula > 0) {
					obj = findExpr(cell.addrFormula, cell.text);
				} else if (defaultReportRow > 0
						 && defaultReportCol > 0
						 && defaultReportId != null
						 && defaultCorpId != null) {
					obj = getReportData(Boolean.FALSE, null, null);
				}

				if (obj instanceof Boolean) {
					Bool = (Boolean)obj;
				}

				// Zero suppression tests the value and again the formatted text, so 0.004 shown
				// with 2 decimals as "0.00" is also left blank.
				if (obj instanceof BigDecimal) {
					BigDecimal bigDeimal = (BigDecimal)obj;
					if ((cell.options & FormulaCell.cellSuppressIfZero) != 0
					   && bigDeimal.signum() == 0) {
						return obj;
					}
					text = Utilities.format(bigDeimal, cell.minDecimals, cell.maxDecimals, (cell.options & FormulaCell.cellThousandsSeparator) != 0);
					if ((cell.options & FormulaCell.cellSuppressIfZero) != 0 && isZero(text)) {
						return obj;
					}
					// Negatives flagged red print in red without their sign: "-12.50" becomes
					// "12.50".
					if ((cell.options & FormulaCell.cellRedOnNegtive) != 0 && text.length() > 0 && text.charAt(0) == '-') {
						color = Color.red;
						text = text.substring(1);
					}
				} else if (obj instanceof Double || obj instanceof Float) {
					double value = ((Number)obj).doubleValue();
					if ((cell.options & FormulaCell.cellSuppressIfZero) != 0 && value == 0) {
						return obj;
					}
					if ((cell.options & FormulaCell.cellRedOnNegtive) != 0 && value < 0) {
						color = Color.red;
						value = -value;
					}
					text = Utilities.format(value, cell.minDecimals, cell.maxDecimals, (cell.options & FormulaCell.cellThousandsSeparator) != 0);
					if ((cell.options & FormulaCell.cellSuppressIfZero) != 0 && isZero(text)) {
						return obj;
					}
				} else if (obj instanceof Number) {
					// Other numbers are tested and negated through intValue.
					if ((cell.options & FormulaCell.cellSuppressIfZero) != 0 && ((Number)obj).intValue() == 0) {
						return obj;
					}
					if ((cell.options & FormulaCell.cellRedOnNegtive) != 0 && ((Number)obj).intValue() < 0) {
						text = new StringBuffer().append(-((Number)obj).intValue()).toString(); color = Color.red;
					} else {
						text = obj.toString();
					}
				} else if (obj instanceof Date) {
					text = Utilities.dateToString((Date)obj);
				} else if (obj != null) {
					text = obj.toString();
				}
			}

			// A graph cell without a formula falls back to defaultGraphObject, then to the
			// graphObject global; a String is read as an image file name, and a failed load prints
			// nothing.
			if (cell instanceof PrintFormat.GraphCell) {
				if (cell.addrFormula <= 0) {
					obj = defaultGraphObject;
					if (obj == null)
						obj = getGlobalValue("graphObject");
				}

				if (obj instanceof String) { // 图形文件名
					try {
						ImageIcon imageIcon = new ImageIcon((String)obj);
						obj = imageIcon.getImage();
					} catch (Exception e) {
						obj = null;
					}
				}

				if (obj != null) {
					page.addGraph(cell.printRect, obj);
				}
			} else if (text == null || text.length() <= 0 || cell.printRect.height <= 1 || cell.printRect.width <= 1) {
			} else {
				// Empty text or a rectangle 1 point or less across prints nothing, and so does a
				// false Boolean.
				if (Bool != null) {
					if (Bool.booleanValue()) {
						page.addBool(cell.printRect);
					}
				} else {
					// Keeps only the multi-line and alignment bits (mask 0x7080) of the cell
					// options as the text format.
					int logicalTextFormat = cell.options & 0x7080;
					// Text equal to a compiled back-write key becomes a cell that backWrite
					// rewrites after layout.
					if (backWriteExpr != null && backWriteExpr.get(text + "#ADDR") != null) {
						page.addBackWriteAbleText(cellID, cell.printRect, text, cell.font, color, logicalTextFormat, cell.lineGap, bufferedObject);
					} else {
						TextCell textCell = page.addText(cellID, cell.printRect, text, cell.font, color, logicalTextFormat, cell.lineGap);
                        textCell.widthInset = cellInsetR;
					}
				}
			}

			return obj;
		} finally {
			inPritingCell = prevCell;
		}
	}

	public Print() {
		this(null);
	}

	/**
	 * The page-number macros are defined before any format exists, so their back-write expressions
	 * are compiled by the first setPrintFormat.
	 */
	public Print(String inputSource) {
		super(inputSource);

		defineMacro("页号", "getPagePhysicalNumber()");
		defineMacro("记录号", "getRowGetData()");

		defineSubPageNumber("页号及总页数", 1, "%0/%1", "1/1", null, null);
		defineSubPageNumber("总页数", 1, "%1", "1", null, null);
	}

	private int parsePrintFormatFormula() throws IOException {
		return yaccParse();
	}

	/**
	 * Compiles every formula of the format in the order start formula, free cells, column repeat
	 * counts, rows (group, start and non-static cell formulas), back-write expressions, end
	 * formula, storing each code address on its owner. Returns how many failed; with no format it
	 * returns 0.
	 */
	protected int yaccParse(TacYacc theTacYacc) throws IOException {
		if (format == null) return 0;
		int errors = 0, addr;
		theTacYacc.appendCode(endCode);

		addr = yaccParseText(theTacYacc, "启动公式", format.startFormula, endCode);
		if (addr >= 0) {
			format.addrStartFormula = addr;
		} else {
			errors++;
		}

		int count = format.freeCellSet.size();
		for (int i = 0; i < count; i++) {
			Cell cell = (Cell)format.freeCellSet.elementAt(i);
			if (cell instanceof PrintFormat.FormulaCell) {
				addr = yaccParseText(theTacYacc, "自由单元公式", cell.text, endCode);
				if (addr >= 0) {
					((FormulaCell)cell).addrFormula = addr;
				} else {
					errors++;
				}
			}
		}

		count = format.colSet.size();
		for (int i = 0; i < count; i++) {
			Col col = (Col)format.colSet.elementAt(i);
			addr = yaccParseText(theTacYacc, "列(" + (i + 1) + ")重复次数", col.dupTimes, endCode);
			if (addr >= 0) {
				col.addrDupTimes = addr;
			} else {
				errors++;
			}
		}

		count = format.rowSet.size();
		for (int i = 0; i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
            // Lets this row's formulas refer to the row's own index through the _PRTFMTROWIDX_
            // macro.
            defineMacro("_PRTFMTROWIDX_", i);

			addr = yaccParseText(theTacYacc, "行(" + (i + 1) + ")分组公式", row.groupFormula, endCode);
			if (addr >= 0) {
				row.addrGroupFormula = addr;
			} else {
				errors++;
			}

			// Macros written as %name% in the row start formula are expanded into the stored text
			// before compiling.
			if (row.startFormula != null) {
				row.startFormula = Utilities.macroReplace(row.startFormula, getMacro(), '%', '%');
			}
			addr = yaccParseText(theTacYacc, "行(" + (i + 1) + ")启动公式", row.startFormula, endCode);
			if (addr >= 0) {
				row.addrStartFormula = addr;
			} else {
				errors++;
			}

			int countCells = row.cellSet.size();
			for (int j = 0; j < countCells; j++) {
				GridCell gridCell = (GridCell)row.cellSet.elementAt(j);
				if ((gridCell.options & PrintFormat.FormulaCell.cellIsStaticText) == 0) {
					addr = yaccParseText(theTacYacc, "单元(" + (i + 1) + "," + (j + 1) + ")公式", gridCell.text, endCode);
					if (addr >= 0) {
						gridCell.addrFormula = addr;
					} else {
						errors++;
					}
				}
			}
		}

		if (backWriteExpr != null) {
			for (Enumeration e = backWriteExpr.keys(); e.hasMoreElements();) {
				String key = (String)e.nextElement();
				Object expr = backWriteExpr.get(key);
				// Only String values are compiled; the Integer "#ADDR" entries are skipped.
				if (expr instanceof String) {
					addr = yaccParseText(theTacYacc, key, (String)expr, endCode);
					if (addr >= 0) {
						backWriteExpr.put(key + "#ADDR", new Integer(addr));
					} else {
						// On failure the address entry is dropped, so backWrite leaves that
						// placeholder unchanged.
						backWriteExpr.remove(key + "#ADDR");
						errors++;
					}
				}
			}
		}
		addr = yaccParseText(theTacYacc, "终止公式", format.endFormula, endCode);
		if (addr >= 0) {
			format.addrEndFormula = addr;
		} else {
			errors++;
		}

		return errors;
	}

	/**
	 * Runs a compiled formula and returns its value. Address 0 or less means no formula and gives
	 * null, and no formula runs while empty filler rows print. The four slots are cleared first so
	 * values from an earlier formula do not carry over.
	 */
	protected Object findExpr(int addrFormula, String formulaText) {
		if (addrFormula <= 0 || printingEmptyRow) { // 空数据行，不运行公式
			return null;
		} else {
			clearExprValue();
			for (int i = 0; i < bufferedObject.length; i++) {
				bufferedObject[i] = null;
			}
			execute(addrFormula, -1, true);
			return getExprValue();
		}
	}

	/**
	 * Sets the paper size in points and makes the whole sheet imageable, with no margins.
	 */
	public void setPageFormatPaperSize(double w, double h) {
		if (pageFormat != null) {
			Paper paper = pageFormat.getPaper();
			paper.setSize(w, h);
			paper.setImageableArea(0, 0, w, h);
			pageFormat.setPaper(paper);
		}
	}

	public PrintFormat getPrintFormat() {
		return format;
	}

	/**
	 * Installs a format: registers thisFormat and thisCell, compiles the formulas, then works out
	 * paper size and orientation, page size in points and the split grid, and links rows to group
	 * tags and cells to rows. Returns the number of failed formulas (0 when all compiled), or -1
	 * when the page dialog is cancelled or an exception occurs.
	 */
	public int setPrintFormat(PrintFormat format) {
		this.format = format;
		int addr = -1;

		try {
			addDefaultGlobalVar("thisFormat", format);
			addDefaultGlobalVar("thisCell", null);

			addr = parsePrintFormatFormula();
			printerJob.setPageable(this);

			// A PageFormat set beforehand, e.g. by printContentsIndex, is kept; otherwise the
			// default page is oriented from the format options.
			if (pageFormat == null) {
				pageFormat = printerJob.defaultPage();
				if ((format.options & PrintFormat.printLandScape) != 0) {
					pageFormat.setOrientation(PageFormat.LANDSCAPE);
				} else if ((format.options & PrintFormat.printPortrait) != 0) {
					pageFormat.setOrientation(PageFormat.PORTRAIT);
				}
				// A format size of 127 or less on either side counts as unset and the user picks
				// paper in the page dialog, which returns the same object when cancelled.
				if (format.pageHeight <= 127 || format.pageWidth <= 127) {
					PageFormat pageFormat1 = pageFormat;
					pageFormat = printerJob.pageDialog(pageFormat);
					if (pageFormat1 == pageFormat) return -1;
				}
			}

			// Landscape chosen in the dialog moves into the format options and the PageFormat goes
			// back to portrait, because printPage does the rotation itself.
			if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
				format.options &= ~6;
				format.options |= PrintFormat.printLandScape;
				pageFormat.setOrientation(PageFormat.PORTRAIT);
			}

			double paperWidth = 0, paperHeight = 0;
			// Format sizes are in tenths of a millimetre: 2100 times 3.937007874015748 times 72
			// divided by 1000 gives about 595.3 points.
			if (format.pageHeight > 127 && format.pageWidth > 127) {
				paperWidth = format.pageWidth * 3.937007874015748 * 72 / 1000;
				paperHeight = format.pageHeight * 3.937007874015748 * 72 / 1000;
				setPageFormatPaperSize(paperWidth, paperHeight);
				if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
					double d = paperHeight; paperHeight = paperWidth; paperWidth = d;
				}
			} else {
				paperWidth = pageFormat.getWidth();
				paperHeight = pageFormat.getHeight();
			}

			Paper paper = pageFormat.getPaper();
			double xLeftMargin = 0, yTopMargin = 0;
			paper.setSize(paperWidth, paperHeight);
			// Margins are 0, so the imageable area is the whole paper.
			paper.setImageableArea(xLeftMargin, yTopMargin, paperWidth - xLeftMargin * 2, paperHeight - yTopMargin * 2);
			pageFormat.setPaper(paper);
			// Landscape formats lay out on a page whose width is the paper height.
			if ((format.options & PrintFormat.printLandScape) != 0) {
				pageWidthInPixcel = inch72ndsToPixcel(paper.getImageableHeight());
				pageHeightInPixcel = inch72ndsToPixcel(paper.getImageableWidth());
			} else {
				pageWidthInPixcel = inch72ndsToPixcel(paper.getImageableWidth());
				pageHeightInPixcel = inch72ndsToPixcel(paper.getImageableHeight());
			}

			splitRows = format.splitRows;
			if (splitRows < 1) { splitRows = 1; }
			splitCols = format.splitCols;
			if (splitCols < 1) { splitCols = 1; }

			// printCell, setTotalTo and backWriteGroupTopTotalCell read the group tags and
			// cell-to-row links set here.
			findGroupTagOfRow(format);
			findRowOfGridCell(format);
			printerJob.setPageable(this);
			return addr;
		} catch (Exception e) {
			e.printStackTrace(Message.out);
			return -1;
		}
	}

	public int loadPrintFormat(String text) {
		PrintFormat format = new PrintFormat();
		if (!format.loadFromText(text)) {
			Message.out.println("打印格式定义错");
			return -1;
		} else {
			return setPrintFormat(format);
		}
	}

	/**
	 * Queues another format, parsed but not compiled; preparePrint compiles it through
	 * setPrintFormat when its turn comes. Returns -1 on a parse error, else 0.
	 */
	int loadPrintFormatToBuffer(String text, String name) {
		PrintFormat format = new PrintFormat();
		if (!format.loadFromText(text)) {
			Message.out.println("打印格式“" + name + "”定义错");
			return -1;
		} else {
			if (bufferPrintFormat == null) {
				bufferPrintFormat = new Vector();
			}
			bufferPrintFormat.addElement(new Object[] {name, format});
		}
		return 0;
	}

	/**
	 * Takes the oldest queued format and records its name as selected; an empty queue is released
	 * and null returned.
	 */
	PrintFormat nextBufferedPrintFormat() {
		if (bufferPrintFormat == null || bufferPrintFormat.size() == 0) {
			bufferPrintFormat = null;
			return null;
		} else {
			Object[] o = (Object[])bufferPrintFormat.elementAt(0);
			bufferPrintFormat.removeElementAt(0);
			currentSelectedPrintFormat = (String)o[0];
			selectedDefName = currentSelectedPrintFormat;
			return (PrintFormat)o[1];
		}
	}

	public String getSelectedDefName() {
		return selectedDefName;
	}

	/**
	 * Chooses format names from the defs table and loads them. defName lists alternatives split by
	 * '/', tried in turn until one matches; each is a '|' list of LIKE patterns, searched among
	 * the user's private names and then the public ones. The pick comes from a single match, a
	 * multi-select list, or a dialog with private and public tabs when selectEnableRuleUnit is
	 * set. Names picked together are joined with '&'; the first is loaded and compiled, the rest
	 * queued. Returns true once one name's text is found and compiles without errors.
	 */
	public boolean loadFromDef(int idSystem, int idDocumentType, String defName) {
		currentSysid = idSystem;
		selectedDefName = null;
		try {
			defaultRuleUnit = MainApp.getAppIntOption(90, 2);
			int options = MainApp.getAppIntOption(90, 3);
			String[] defNames = Utilities.splitString(defName, '/');
			String userCode = ErpdataConfig.currentConfig != null ? ErpdataConfig.currentConfig.curUserCode : null;
			Object[] data1 = null, data2 = null;
			defNameLoop:
				for (int i = 0; i < defNames.length; i++) {
					String[] defNames2 = Utilities.splitString(defNames[i], '|');
					// The second pass runs only when a user code exists: the first then takes the
					// user's private formats (named "user|name"), the second fills data2.
					for (int j = 0; j < (userCode == null || userCode.length() == 0 ? 1 : 2); j++) {
						String sql = "select defname from defs where ";
						String prefix = j == 0 && userCode != null && userCode.length() > 0 ? userCode.replace("'", "''") + "|" : "";
						sql = sql + Utilities.filterFormat("or", "defname like '" + prefix + "%0'", null, defNames2, true);
						sql = sql + " order by defname";

						if (j != 0) {
							data2 = JDBC.sqlSelect2(sql);
						} else {
							data1 = JDBC.sqlSelect2(sql);
							// Option bit 1: when private formats match, public ones are not
							// fetched.
							if ((options & 1) > 0 && data1 != null && data1.length > 0) break; // 优先选择私有格式
						}
					}
					// No match for this alternative, so the next one is tried.
					if ((data1 == null || data1.length == 0) && (data2 == null || data2.length == 0)) continue;
					int countData1 = data1 != null ? data1.length : 0,
						countData2 = data2 != null ? data2.length : 0;
					if (!selectEnableRuleUnit) {
						String[] allDefName = new String[countData1 + countData2];
						for (int k = 0; k < countData1; k++) {
							String s = (String)data1[k];
							int icolon = s.indexOf('|');
							if (icolon >= 0) {
								// Private names are shown without the user prefix but marked; the
								// stored name from data1 is used once picked.
								s = "(私有) " + s.substring(icolon + 1);
							}
							allDefName[k] = s;
						}
						if (data2 != null)
							System.arraycopy(data2, 0, allDefName, countData1, data2.length);
						// A single match is taken without asking.
						if (allDefName.length == 1) {
							selectedDefName = countData1 > 0 ? (String)data1[0] : allDefName[0];
							break defNameLoop;
						} else {
							int[] k = DialogPanel.mutiSelect("选择打印格式", allDefName, true, Utilities.splitString(selectPrtfmtFirst, ','));
							if (k != null && k.length > 0) {
								for (int m = 0; m < k.length; m++) {
									// Indexes below countData1 are private names and use the full
									// stored name with prefix.
									String pickedName = k[m] < countData1 ? (String)data1[k[m]] : allDefName[k[m]];
									if (m == 0) {
										selectedDefName = pickedName;
									} else {
										selectedDefName = selectedDefName + "&" + pickedName;
									}
								}
								break defNameLoop;
							} else {
								return false;
							}
						}
					}
					int result;
					DialogPanel dp = new DialogPanel();
					dp.nPosInsetY = 6;
					dp.nPosInsetX = 6;
					dp.nPosOption = 1;
					dp.setLayout(new BorderLayout());
					JCheckBox checkDefaultRule = new JCheckBox("打印网格线");
					checkDefaultRule.setSelected(defaultRuleUnit > 0);
					JTabbedPane tabbedPanel = new JTabbedPane();

					ButtonGroup buttonGroup1 = new ButtonGroup(),
						buttonGroup2 = new ButtonGroup();
					String[] s;
					s = new String[countData1];
					for (int k = 0; k < countData1; k++) {
						String ss = (String)data1[k];
						int icolon = ss.indexOf('|');
						if (icolon >= 0) {
							ss = ss.substring(icolon + 1);
						}
						s[k] = ss;
					}
					JPanel buttonPanel1 = DialogPanel.createGridLayoutRadioButton(buttonGroup1, s, countData1, 1);
					s = new String[countData2];
					if (data2 != null)
						System.arraycopy(data2, 0, s, 0, countData2);
					JPanel buttonPanel2 = DialogPanel.createGridLayoutRadioButton(buttonGroup2, s, countData2, 1);
					DialogPanel.setValueOfRadioButton(buttonGroup1, 0);
					DialogPanel.setValueOfRadioButton(buttonGroup2, 0);

					tabbedPanel.add(buttonPanel1, "私有格式");
					tabbedPanel.add(buttonPanel2, "公用格式");
					tabbedPanel.setPreferredSize(new Dimension(320, 160));

					dp.add(checkDefaultRule, BorderLayout.NORTH);
					dp.add(tabbedPanel, BorderLayout.CENTER);
					// Option bit 4 opens the public tab first.
					if ((options & 4) > 0) {
						tabbedPanel.setSelectedIndex(1);
					}

                    if (dp.showDialog("选择打印格式") != 0)
						return false;

					if (checkDefaultRule.isSelected())
						defaultRuleUnit = 0;

					if (tabbedPanel.getSelectedIndex() == 0) {
						result = DialogPanel.getValueOfRadioButton(buttonGroup1);
						if (result >= 0) {
							selectedDefName = data1[result].toString();
							break defNameLoop;
						} else {
							return false;
						}
					} else {
						result = DialogPanel.getValueOfRadioButton(buttonGroup2);
						if (result >= 0) {
							selectedDefName = data2[result].toString();
							break defNameLoop;
						} else {
							return false;
						}
					}
				}

			// Names picked together load in order; with none picked, one null entry makes the loop
			// report the format as undefined.
			defNames = Utilities.splitString(selectedDefName, '&');
			if (defNames == null || defNames.length == 0) {
				defNames = new String[1];
			}
			boolean firstFormat = true;
			for (int i = 0; i < defNames.length; i++) {
				String deftext = null;
				if (defNames[i] != null)
					deftext = JDBC.sqlSelectString("select deftext from defs where defname='" + defNames[i].replace("'", "''") + "'");
				if (deftext == null || deftext.length() == 0) {
					Message.out.println("系统" + idSystem + "的打印格式(" + defName + ")未定义或定义错");
				} else {
					if (firstFormat) {
						currentSelectedPrintFormat = defNames[i];
						selectedDefName = currentSelectedPrintFormat;
						saveFmtnm = selectedDefName;
						if (loadPrintFormat(deftext) != 0) {
							return false;
						}
						firstFormat = false;
					} else {
						// Later formats go to the queue preparePrint works through.
						loadPrintFormatToBuffer(deftext, defNames[i]);
					}
				}
			}

			return !firstFormat;
		} catch (Exception e) {
			e.printStackTrace(Message.out);
			return false;
		}
	}

	/**
	 * Sum of row heights from the top down to the first group-begin row, leaving out hidden rows
	 * unless includeHidden.
	 */
	static final double findHeightPageHeader(PrintFormat format, boolean includeHidden) {
		int count = format.rowSet.size();
		double y = 0;
		for (int i = 0; i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			if ((row.options & PrintFormat.Row.rowGroupBgn) != 0)
				break;
			if ((row.options & PrintFormat.Row.rowHideWhenPrinting) == 0
				|| includeHidden) {
				y += row.height;
			}
		}
		return y;
	}

	/**
	 * Height of the rows from r1 down to the first group-end row inclusive. With inCurrentGroup
	 * false it stops at any group-begin row, r1 included; printGroup passes true to measure
	 * through nested group heads.
	 */
	static final double findHeightGroupHeader(PrintFormat format, int r1, boolean includeHidden, boolean inCurrentGroup) {
		int count = format.rowSet.size();
		double y = 0;
		for (int i = r1; i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			if (!inCurrentGroup && (row.options & PrintFormat.Row.rowGroupBgn) != 0)
				break;
			if ((row.options & PrintFormat.Row.rowHideWhenPrinting) == 0
				|| includeHidden) {
				y += row.height;
			}
			if ((row.options & PrintFormat.Row.rowGroupEnd) != 0)
				break;
		}
		return y;
	}

	public void adjustHeightPageFooter(double d) {
		heightPageFooter = heightPageFooter0 + d;
	}

	/**
	 * Sum of the rows after the last group-end row, scanning up from the bottom.
	 */
	static final double findHeightPageFooter(PrintFormat format, boolean includeHidden) {
		int count = format.rowSet.size();
		double y = 0;
		for (int i = count - 1; i >= 0; i--) {
			Row row = (Row)format.rowSet.elementAt(i);
            if ((row.options & PrintFormat.Row.rowGroupEnd) != 0)
				break;
			if ((row.options & PrintFormat.Row.rowHideWhenPrinting) == 0
				|| includeHidden) {
				y += row.height;
			}
		}
		return y;
	}

	/* 当明细部分有分组部分时，也算有效 */
	static final int findFirstDetailRow(PrintFormat format) throws PrintFormatErrorException {
		// Returns the index of the last row flagged as a group begin, since the loop does not stop
		// at the first one; with groups nested one inside another that is the innermost group.
		// Throws when no row begins a group.
		int count = format.rowSet.size();
		double y = 0;
        int detailRow = -1;
		for (int i = 0; i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			if ((row.options & PrintFormat.Row.rowGroupBgn) != 0) {
				detailRow = i;
			}
		}
		if (detailRow >= 0)
			return detailRow;
		throw new PrintFormatErrorException();
	}

	/* 当完成部分有分组部分时，也算有效 */
	static final int findFirstFooterRow(PrintFormat format) throws PrintFormatErrorException {
		// Index just after the last group-end row, where the page footer starts; throws when no
		// row ends a group.
		int count = format.rowSet.size();
		for (int i = count - 1; i >= 0; i--) {
			Row row = (Row)format.rowSet.elementAt(i);
			if ((row.options & PrintFormat.Row.rowGroupEnd) != 0) {
				return i + 1;
			}
		}
		throw new PrintFormatErrorException();
	}

	/**
	 * Index of the first group-begin row, where the outermost group starts; throws when there is
	 * none.
	 */
	static final int findFirstGroupRow(PrintFormat format) throws PrintFormatErrorException {
		int count = format.rowSet.size();
		double y = 0;
		for (int i = 0; i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			if ((row.options & PrintFormat.Row.rowGroupBgn) != 0) {
				return i;
			}
		}
		throw new PrintFormatErrorException();
	}

	/**
	 * Height of one detail block: from findFirstDetailRow down to the next group-end row
	 * inclusive.
	 */
	static final double findHeightDetailRows(PrintFormat format, boolean includeHidden) throws PrintFormatErrorException {
		int count = format.rowSet.size();
		double y = 0;
		for (int i = findFirstDetailRow(format); i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			if ((row.options & PrintFormat.Row.rowHideWhenPrinting) == 0
				|| includeHidden) {
				y += row.height;
			}
			if ((row.options & PrintFormat.Row.rowGroupEnd) != 0)
				break;
		}
		return y;
	}

	/** 计算某行的高度，返回的高度是从1开始算起 */
	static final double findRowHeight(PrintFormat format, int index, double[] pos) {
		// Fills pos[0] with the 1-based top and pos[1] with the bottom of row index and returns
		// its height: heights 20 and 30 with index 1 give pos 21 and 50 and result 30. An index
		// past the end measures the last row.
		int count = format.rowSet.size();
		pos[1] = 0;
		pos[0] = 0;
		for (int i = 0; i < count && i <= index; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			pos[0] = pos[1] + 1;
			pos[1] += row.height;
		}
		return pos[1] - pos[0] + 1;
	}

	/**
	 * 判断当前位置的分组，是不是明细分组
	 */
	static final boolean isDetailRow(PrintFormat format, int r1) {
		// True when a group-end row is reached from r1 before another group begins below r1; r1
		// itself may be a group-begin row.
		int count = format.rowSet.size();
		int i;
		for (i = r1; i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			if ((i > r1) && (row.options & PrintFormat.Row.rowGroupBgn) != 0) // 新分组
				break;
			if ((row.options & PrintFormat.Row.rowGroupEnd) != 0) { //找到本分组结束行
				return true;
			}
		}
		return false;
	}

	/** 包括子分组的行也计算在内 */
	static final int findRowsInGroup(PrintFormat format, int r1) {
		// Counts rows from the group begin at r1 through its matching end, nested groups included.
		// With rows 2 begin, 3 begin, 4, 5 end, 6 end, levels rises to 1 at row 3, drops back at
		// row 5, and row 6 stops the count at 5.
		int count = format.rowSet.size();
		int number = 0;
		int levels = 0; // 子分组层数
		for (int i = r1; i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			number++;
			if ((i > r1) && (row.options & PrintFormat.Row.rowGroupBgn) != 0) { // 子分组
				levels++;
			}
			if ((row.options & PrintFormat.Row.rowGroupEnd) != 0) { //找到本分组结束行
				if (levels-- <= 0) {
					break;
				}
			}
		}
		return number;
	}

	static final PrintFormat.Row findRow(PrintFormat format, int index) {
		if (index >= 0 && index < format.rowSet.size()) {
			Row row = (Row)format.rowSet.elementAt(index);
			return row;
		}
		return null;
	}

	/**
	 * Gives each row a group tag. The first pass stores nesting depth; the second turns rows up to
	 * and including the first group-end row negative and later rows positive, with magnitude
	 * maxLayer minus depth, or 255 outside all groups. With two levels: page header -255, outer
	 * head -1, detail rows 0, outer foot 1, page footer 255.
	 */
	static final void findGroupTagOfRow(PrintFormat format) {
		int count = format.rowSet.size();
		int layer = 0, maxLayer = 0;

		for (int i = 0; i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			if ((row.options & PrintFormat.Row.rowGroupBgn) != 0) {
				maxLayer = ++layer;
			}
			row.groupTag = layer;
			if ((row.options & PrintFormat.Row.rowGroupEnd) != 0) {
				layer--;
			}
		}

		// 从标签找对于新的倒数型的标签
		boolean inTail = true;
		for (int i = 0; i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			if (row.groupTag == 0) {
				row.groupTag = inTail ? -255 : 255;
			} else {
				row.groupTag = inTail ? -(maxLayer - row.groupTag) : maxLayer - row.groupTag;
			}

			if (inTail && (row.options & PrintFormat.Row.rowGroupEnd) != 0) {
				inTail = false;
			}
		}
	}

	/**
	 * Links each grid cell back to its row so its group tag can be read from the cell.
	 */
	static final void findRowOfGridCell(PrintFormat format) {
		int count = format.rowSet.size();
		for (int i = 0; i < count; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			int countCells = row.cellSet.size();
			for (int j = 0; j < countCells; j++) {
				((GridCell)row.cellSet.elementAt(j)).row = row;
			}
		}
	}

	/**
	 * Height is the row heights from atRow down while the cell merges downward, plus the row where
	 * the merge ends: heights 20, 15, 25 with merges in the first two rows give 60. Width comes
	 * from gridCellPrintWidth, which already includes right merges and repeated columns.
	 */
	final void findPrintRect(Rectangle printRect, int atRow, int atCol, int dupIndex) {
		int countRow = format.rowSet.size();
		printRect.height = 0;
		for (int i = atRow; i < countRow; i++) {
			PrintFormat.Row row = (PrintFormat.Row)format.rowSet.elementAt(i);
			printRect.height += row.height;
			GridCell cell = (GridCell)row.cellSet.elementAt(atCol);
			if ((cell.options & PrintFormat.FormulaCell.cellMergeBottom) == 0) {
				break;
			}
		}

		int countCol = format.colSet.size();
		printRect.width = (int)gridCellPrintWidth[atRow][dupIndex];
	}


	public Page getPage(int index) {
		if (index < 0 || index >= pages.size()) return null;
		return (Page)pages.elementAt(index);
	}

	/** 当前是否正在打印空记录 */
	public final boolean isPrintingEmptyRow() {
		return printingEmptyRow;
	}

	public void setPrintEnd(boolean e) { printEnd = e; }
	public int getRowsPrintedInPage() { return rowsPrintedInPage; }
	public int getDetailRowsPrintedInPage() { return detailRowsPrintedInPage; }

	public void setGroupStyle(boolean s) { this.groupStyle = s; }
	public boolean getGroupStyle() { return groupStyle; }

	public int getPagePhysicalNumber() { return pagePhysicalNumber; }
	public int getPageLogicalNumber() { return pageLogicalNumber; }
	public int getTotalPagePhysicalNumber() { return totalPagePhysicalNumber; }
	public int getTotalPageLogicalNumber() { return totalPageLogicalNumber; }
	/**
	 * The boolean overloads serve the back-write expressions: physical numbers come back
	 * unchanged, logical ones one lower when the flag is set and a logical region is open.
	 */
	public int getPagePhysicalNumber(boolean excludeLeadingEmptyPages) {
		if (!excludeLeadingEmptyPages)
			return pagePhysicalNumber;
		return pagePhysicalNumber;
	}
	public int getPageLogicalNumber(boolean excludeLeadingEmptyPages) {
		if (!excludeLeadingEmptyPages || !logicalPagePrepared)
			return pageLogicalNumber;
		return pageLogicalNumber - 1;
	}
	public int getTotalPagePhysicalNumber(boolean excludeLeadingEmptyPages) {
		if (!excludeLeadingEmptyPages)
			return totalPagePhysicalNumber;
		return totalPagePhysicalNumber;
	}
	public int getTotalPageLogicalNumber(boolean excludeLeadingEmptyPages) {
		if (!excludeLeadingEmptyPages || !logicalPagePrepared)
			return totalPageLogicalNumber;
		return totalPageLogicalNumber - 1;
	}

	public void resetTableDataTotal() {
		tableDataTotalTo = new Hashtable();
	}

	/** 一页可打印出明细行数（Row）的最大数估计（不考虑横向重复格子） */
	public int getGuessMaxDetailPageRows() {
		// Set by nextLogicalPage as (region height - header - footer) / detail block height, e.g.
		// (800 - 100 - 60) / 40 = 16.
		return guessMaxDetailPageRows;
	}

	/**
	 * 利用setPrintFormat依次处理缓存的各打印格式
	 */
	public boolean preparePrint() throws PrintFormatErrorException {
		return preparePrint(true);
	}

	/**
	 * Lays out the current format, then each queued format onto the same page list. A queued
	 * format with a different split grid first closes the current page, and one whose formulas
	 * fail to compile is skipped. Always returns true.
	 */
	public boolean preparePrint(boolean stopSplit) throws PrintFormatErrorException {
		_preparePrint(stopSplit);
		while (true) {
			PrintFormat format = nextBufferedPrintFormat();
			if (format == null) {
				break;
			}
			if (format.splitRows != splitRows || format.splitCols != splitCols) {
				endPreparePrint();
			}
			if (setPrintFormat(format) == 0) {
				_preparePrint(stopSplit);
			}
		}

        return true;
	}

	/**
	 * One layout pass over the current format: reads heights, loads the first data row (an empty
	 * source ends the pass at once in group style), resets counters and totals, runs the start
	 * formula, prints groups or the flat detail range, closes with a footer, and back-writes this
	 * pass's pages before the end formula runs.
	 */
	private boolean _preparePrint(boolean stopSplit) throws PrintFormatErrorException {
		heightPageHeader = findHeightPageHeader(format, false);
        heightPageFooter = heightPageFooter0 = findHeightPageFooter(format, false);
        heightDetailRows = findHeightDetailRows(format, false);

		currentRow = 0;
		rowLoaded = endLoadRow = false;
		if (groupStyle && !prepareRowData()) {
			return true;
		}

		// When a region is still open from an earlier format, numbering continues on it from 1;
		// otherwise nextLogicalPage raises the counters from 0 to 1.
		pageLogicalNumber = pagePhysicalNumber = logicalPagePrepared ? 1 : 0;
		tableDataTotalTo = new Hashtable();

		printEnd = false;
		pageHeaderPrinted = false;
		printingEmptyRow = false;
		// No footer is owed until a header has been printed.
		pageFooterPrinted = true;

		groupIndex = topGroupStack = 0;
		findExpr(format.addrStartFormula, format.startFormula); // 启动公式

		// The start formula can end the pass by setting printEnd.
		if (printEnd) {
			return true;
		}

		// Index of the first page this pass can add, so back-writing touches only this pass's
		// pages.
		int countRowsInPage = pages.size();

		if (groupStyle) { // 采用组式打印
			int index = findFirstGroupRow(format);
			loopPrintGroup(index, null);
		} else { // 采用一般式打印
			int r1 = findFirstDetailRow(format);
            printRows(r1, r1 + findRowsInGroup(format, r1) - 1);
		}

		// A header without a footer means an open page body; stopSplit decides whether
		// logicalPagePrepared is cleared.
		if (!pageFooterPrinted && pageHeaderPrinted) { printPageFooter(stopSplit); }

		closeCachedData();
		backWrite(countRowsInPage, pages.size() - 1);
		// The page still being filled is not in pages yet, so it is back-written separately.
		backWrite(printingPage);

		findExpr(format.addrEndFormula, format.endFormula); // 终止公式
		return true;
	}

	/**
	 * Moves the open page into pages, dropping it when empty; the next layout then starts a new
	 * physical page.
	 */
	public void endPreparePrint() {
		if (printingPage != null) {
			if (printingPage.cellSet.size() > 0) {
				pages.addElement(printingPage);
			}
			printingPage = null;
		}
	}

	/**
	 * Null-safe equality; two nulls are equal.
	 */
	private static final boolean objectEquals(Object o1, Object o2) {
		if (o1 != o2 && (o1 == null || !o1.equals(o2))) {
			return false;
		}
		return true;
	}

	/**
	 * True while the current data row belongs to every open group: each group formula runs again
	 * on this row, with groupTag set to its start row's tag, and is compared with the value taken
	 * when the group opened. Returns false at the end of data. Grouped by department then
	 * employee, a new department fails the outer test and so ends both levels.
	 */
	boolean inCurrentGroup() {
		if (!prepareRowData()) {
			return false;
		}

		int saveGroupTag = groupTag;
		try {
			for (int i = 0; i < topGroupStack; i++) {
				Row row = (Row)groupStack[i * NGROUPSTACKITEMS + 1];
				groupTag = row.groupTag;
				Object obj = findExpr(row.addrGroupFormula, row.groupFormula);
				if (!objectEquals(obj, groupStack[i * NGROUPSTACKITEMS])) {
					return false;
				}
			}
			return true;
		} finally {
			groupTag = saveGroupTag;
		}
	}

	/**
	 * 根据当前行号打印一组记录
	 */
	void loopPrintGroup(int rowIndex, Hashtable topTotal) throws PrintFormatErrorException {
		// Prints consecutive instances of the group starting at rowIndex until the data row leaves
		// an open group, data runs out or printEnd is set; groupIndex tracks the nesting depth.
		groupIndex++;

		for (int groupItems = 0; !printEnd; groupItems++) {
			if (!inCurrentGroup()) {
				break;
			}
			printGroup(rowIndex, topTotal, groupItems);
		}
		groupIndex--;
	}

	/**
	 * 出现在分组的开头
	 */
	protected void beforeBeginGroup(boolean detail) {
	}

	/**
	 * 出现在分组的开头
	 */
	protected void onBeginGroup(boolean detail) {
	}

	/**
	 * 打印明细分组的首行时调用
	 */

	protected void onPrintDetailRow() {
	}

	/**
	 * 打印分组
	 * @param rowIndex 分组的头行
	 * @param topTotal top to子句的数据
	 */
	private void printGroup(int rowIndex, Hashtable topTotal, int groupItems) throws PrintFormatErrorException {
		// Prints one instance of the group beginning at rowIndex. It opens a page when needed,
		// breaks the page when the group asks for it or its head down to the first group end does
		// not fit, pushes the group value and start row, and prints its rows, recursing into
		// nested groups with this group's total table. Deferred head totals are filled afterwards,
		// and a detail group consumes the current record, with the next one loaded before
		// returning.
		if (!prepareRowData()) { return; }

		Row startRow = findRow(format, rowIndex);
		if (startRow == null || (startRow.options & PrintFormat.Row.rowGroupBgn) == 0) {
			return ;
		}
		boolean detailRows = isDetailRow(format, rowIndex);
		beforeBeginGroup(detailRows);
		// The column layout is recomputed only for the first instance at the outermost level.
		prepareLogicalPage(true, groupIndex == 1 && groupItems == 0); // 明细分组

		// The group-begin test always holds here, as startRow was checked above, so the break
		// depends on rowNewPage or on space.
		if ((startRow.options & PrintFormat.Row.rowNewPage) != 0
		    || (startRow.options & PrintFormat.Row.rowGroupBgn) != 0
		        && (printRectHeight - yAt - heightPageFooter < findHeightGroupHeader(format, rowIndex, false, true))) {
			// No break while the page body is still empty, so no blank page is produced.
			if (rowsPrintedInPage > 0) {
				printPageFooter();
				prepareLogicalPage(true, groupIndex == 1 && groupItems == 0); // 明细分组
			}
		}

		int saveGroupTag = groupTag;
		try {
			groupTag = startRow.groupTag;
			// The key is evaluated with the start row's tag, the same groupTag inCurrentGroup uses
			// for later comparisons.
			groupStack[topGroupStack * NGROUPSTACKITEMS] = findExpr(startRow.addrGroupFormula, startRow.groupFormula);
		} finally {
			groupTag = saveGroupTag;
		}

		groupStack[topGroupStack * NGROUPSTACKITEMS + 1] = startRow;
		topGroupStack++;

		try {
			Hashtable total = new Hashtable();
			onBeginGroup(detailRows);
			int countRow = format.rowSet.size();
			for (int i = rowIndex; i < countRow; i++) {
				Row row = (Row)format.rowSet.elementAt(i);

				// A nested group prints itself, possibly many times, with this group's totals as
				// its parent table; i then skips its rows.
				if (i > rowIndex && (row.options & PrintFormat.Row.rowGroupBgn) != 0) { // 子分组
					assert0(!detailRows);
					int rowsInGroup = findRowsInGroup(format, i);
					loopPrintGroup(i, total);
					i += rowsInGroup - 1;
					continue;
				}

				printRow(row, i, topTotal, total);
				if (printEnd || (row.options & PrintFormat.Row.rowGroupEnd) != 0) { break; }
			}

			// Groups holding nested groups resolve their deferred head totals here.
			if (!detailRows) {
				backWriteGroupTopTotalCell(total, topTotal);
			}

			// Marks the detail record as consumed so prepareRowData reads the next one.
			if (detailRows) {
				rowLoaded = false;
			}

			prepareRowData();
		} finally {
			topGroupStack--;
		}
	}

	/**
	 * Fills the DelayedCells of a finished group: a negative key holds the cell and the matching
	 * positive key its total, e.g. -30002 and 30002 for row 3, slot 2. The cell prints at its
	 * recorded rectangle on its recorded page, possibly an earlier one, and its value is passed up
	 * to the parent table.
	 */
	private void backWriteGroupTopTotalCell(Hashtable total, Hashtable up) {
		if (total == null) return;
		for (Enumeration e = total.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();

			Object val = total.get(key);
			if (val instanceof DelayedCell) {
				int atRow = ((Integer)key).intValue();
				assert0(atRow < 0);
				DelayedCell cell2 = (DelayedCell)val;
				val = total.get(new Integer(-atRow));
				assert0(!(val instanceof DelayedCell));
				cell2.cell.printRect = new Rectangle(cell2.x, cell2.y, cell2.width, cell2.height);
				val = printCell(cell2.cell, cell2.page, val, true);
				assert0(!(val instanceof DelayedCell));
				if (up != null && cell2.enableTotal) {
					setTotalTo(up, val, cell2.cell.row.groupTag, cell2.colIndex, cell2.atCol);
				}
			}
		}
	}

	/**
	 * 打印一般式记录,r1到r2为闭区间
	 */
	private void printRows(int r1, int r2) throws PrintFormatErrorException {
		// Flat layout: prints rows r1 to r2 once each, breaking the page before a row that has
		// rowNewPage or does not fit, but only after some body row.
		prepareLogicalPage(true, true); // 一般式报表
		for (int i = r1; i <= r2; i++) {
			Row row = findRow(format, i);
			rowNewPage = (row.options & PrintFormat.Row.rowNewPage) != 0;
			// Runs the procedure named beforePrintRow plus the row index, which may change
			// rowNewPage.
			callProc("beforePrintRow" + i, null);
			if (rowNewPage || printRectHeight - yAt - heightPageFooter < row.height) {
				if (rowsPrintedInPage > 0) {
					printPageFooter();
					prepareLogicalPage(true, false); // 一般式报表
				}
			}
			printRow(row, i, null, null);
		}
	}

	/**
	 * Each column repeats once unless its repeat formula yields a Number; 0 or a negative count
	 * makes the printing loops skip the column.
	 */
	void findColumnDupTimes() {
		int countCol = format.colSet.size();
		for (int i = 0; i < countCol; i++) {
			Col col = (Col)format.colSet.elementAt(i);
			col.duptimes = 1;
			if (col.addrDupTimes > 0) {
				Object o = findExpr(col.addrDupTimes, col.dupTimes);
				if (o instanceof Number) {
					col.duptimes = ((Number)o).intValue();
				}
			}
		}
	}

	/** 计算考虑横向重复后各单元的打印宽度及是否画右边线 */
	private void findGridCellPrintWidth() {
		// Builds the per-row width and right-border tables over all printed column slots. A cell
		// that merges right passes its width on, so a run's total lands in its first slot and only
		// the slot ending the run gets a right line. A width 30 merging right and B width 20 give
		// slot 0 width 50, slot 1 width 0, and a right line only on slot 1.
		int j = 0;
		int countCol = format.colSet.size();
		for (int i = 0; i < countCol;) {
			Col col = (Col)format.colSet.elementAt(i);
			int countGroup;
			assert0((countGroup = countGroupColumns(format, i)) >= 1);
			// Slot count: repeat count times group size per column group, so a two-column group
			// repeated 3 times plus one plain column gives 7.
			j += (col.duptimes > 0 ? col.duptimes : 0) * countGroup;
			i += countGroup;
		}
		int countRow = format.rowSet.size();
		gridCellPrintWidth = new double[countRow][j];
		gridCellPrintRightLine = new boolean[countRow][j];

		for (int i = 0; i < countRow; i++) {
			int printAtCol = 0;
			int printAt = printAtCol, countGroup;
			boolean inGroup = true;
			GridCell lastCell = null; // 上一列组最后一次重复的最后一个单元
			Row row = (Row)format.rowSet.elementAt(i);
			for (int j2 = 0; j2 < countCol;) {
				Col col = (Col)format.colSet.elementAt(j2);
				assert0((countGroup = countGroupColumns(format, j2)) >= 1);
				int printAtBegin = printAtCol;
				for (colDupIndex = 0; colDupIndex < col.duptimes; colDupIndex++) {
					for (int k = 0; k < countGroup; k++) {
						Col col2 = (Col)format.colSet.elementAt(j2 + k);
						GridCell cell = (GridCell)row.cellSet.elementAt(j2 + k);
						if (inGroup) {
							printAt = printAtCol;
						}
						gridCellPrintWidth[i][printAt] += col2.width;
						if (printAt < printAtBegin && colDupIndex < col.duptimes - 1 && k == countGroup - 1 && lastCell != null) {
							inGroup = (lastCell.options & PrintFormat.FormulaCell.cellMergeRight) == 0;
						} else {
							inGroup = (cell.options & PrintFormat.FormulaCell.cellMergeRight) == 0;
						}
						gridCellPrintRightLine[i][printAtCol] = inGroup;

						printAtCol++;
						if (k == countGroup - 1 && colDupIndex == col.duptimes - 1) {
							lastCell = cell;
						}
					}
				}
				j2 += countGroup;
			}
		}

	}

	/**
	 * 返回分组列数量
	 */
	public static int countGroupColumns(PrintFormat format, int scanAtCol) {
		// Counts the column at scanAtCol plus the following columns flagged colGroupToLeft, which
		// repeat together under the first column's count; flags none, G, G, none scanned from 0
		// give 3.
		int countCols = 1;
		for (int i = scanAtCol + 1, countCol = format.colSet.size(); i < countCol; i++) {
			Col col = (Col)format.colSet.elementAt(i);
			if ((col.options & PrintFormat.Col.colGroupToLeft) != 0) {
				countCols++;
			} else {
				break;
			}
		}
		return countCols;
	}

	/** printPageHeader打印一页开头部分 */
	private void printPageHeader(boolean newLP) throws PrintFormatErrorException {
		// Prints the rows above the first group begin at the top of a new region, reading page
		// totals. rowsPrintedInPage is reset afterwards, so header rows never count as body rows
		// in break decisions.
		assert0(!pageHeaderPrinted);
		if (printEnd || printingPage == null)
			return;
		format.initFreeCellPrintRect();

		if (newLP) {
			// With newLP the repeat counts are re-evaluated and the width tables rebuilt before
			// any row uses them.
			findColumnDupTimes();
			findGridCellPrintWidth();
		}

		int countRow = format.rowSet.size();
		for (int i = 0; i < countRow; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			if ((row.options & PrintFormat.Row.rowGroupBgn) != 0)
				break;
			doPrintRow(row, i, null, tableDataTotalTo);
		}

		pageHeaderPrinted = true;
		pageFooterPrinted = false;
		rowsPrintedInPage = detailRowsPrintedInPage = 0;
	}

	public void setPageCanceled(boolean pageCanceled) {
		this.pageCanceled = pageCanceled;
	}

	private void printPageFooter() throws PrintFormatErrorException {
		printPageFooter(true);
	}

	/**
	 * Finishes the region: optionally pads it with empty detail blocks, then prints the footer
	 * rows. newLP true clears logicalPagePrepared so the next prepareLogicalPage opens another
	 * region, and a footer formula that sets pageCanceled makes the region be wiped and reused.
	 */
	private void printPageFooter(boolean newLP) throws PrintFormatErrorException {
		pageCanceled = false;
		final int countRow = format.rowSet.size();

		// Option bit 1: whole detail blocks are added while one more fits; printingEmptyRow stops
		// formulas so only borders print, and a pass that does not advance yAt ends the loop.
		if ((format.options & 1) != 0) { // 用空行填满明细区
			printingEmptyRow = true;
			try {
				int r1 = findFirstDetailRow(format); // 明细行范围
				while (printRectHeight - yAt - heightPageFooter >= heightDetailRows) {
					double yAtAtLast = yAt;
					for (int i = r1; i < countRow; i++) {
						Row row = (Row)format.rowSet.elementAt(i);
						doPrintRow(row, i, null, null);

						if ((row.options & PrintFormat.Row.rowGroupEnd) != 0) {
							break;
						}
					}
					if (yAt <= yAtAtLast + 1) {
						break;
					}
				}
			} finally {
				printingEmptyRow = false;
			}
		}

		// Rows flagged rowPrintAtPageBottom start at a fixed height: a region 800 high with a
		// footer of 60 puts them at 740 even if the body ended at 500.
		int y = (int)(printRectHeight - heightPageFooter);
		for (int i = findFirstFooterRow(format); i < countRow; i++) {
			Row row = (Row)format.rowSet.elementAt(i);
			if ((row.options & PrintFormat.Row.rowPrintAtPageBottom) != 0 && yAt < y) {
				yAt = y;
			}
			doPrintRow(row, i, null, tableDataTotalTo);
			if ((row.options & PrintFormat.Row.rowHideWhenPrinting) == 0) {
				y += row.height;
			}
		}

		if (newLP)
			logicalPagePrepared = false;
		pageFooterPrinted = true;
		if (pageCanceled) {
			nextLogicalPage(false); // 一般式及组式报表
		}
	}

	/**
	 * Places free-floating format cells whose top or bottom falls within format row rowIndex,
	 * measured from the region origin; bit 1 of flagsAtPrinting marks a fixed top and bit 2 a
	 * fixed bottom. A cell prints once both ends are fixed, so a cell spanning several rows
	 * appears when its bottom row prints.
	 */
	private void doPrintFreeCell(int rowIndex, double printRectX, double printRectY) {
		int countRow = format.rowSet.size();
		int countCell = format.freeCellSet.size();
		findRowHeight(format, rowIndex, tmpDouble2);

		double yAt0 = tmpDouble2[0];
		double yAtEnd = tmpDouble2[1];
		// The first row reaches up to 0 and the last down to Short.MAX_VALUE, so cells above or
		// below all rows are still placed.
		if (rowIndex <= 0) {
			yAt0 = 0;
		}
		if (rowIndex >= countRow - 1) {
			yAtEnd = Short.MAX_VALUE;
		}
		for (int i = 0; i < countCell; i++) {
			Cell cell = (Cell)format.freeCellSet.elementAt(i);
			// 位1: 已定起点, 位2: 已定终点
			if ((cell.flagsAtPrinting & 3) == 3) {
				continue;
			}
			int top = cell.r.y, left = cell.r.x, bottom = cell.r.y + cell.r.height, right = cell.r.x + cell.r.width;
			boolean startCell = false, endCell = false;
			if (top >= yAt0 && top <= yAtEnd) {
				cell.printRect.x = (int)(printRectX + left);
				// In a hidden row the offset within the row collapses to 0.
				cell.printRect.y = (int)(printRectY + (hideRow ? 0 : top - yAt0));
				cell.flagsAtPrinting |= 1;
				startCell = true;
			}
			if (bottom >= yAt0 && bottom <= yAtEnd) {
				cell.printRect.width = (int)(printRectX + right) - cell.printRect.x;
				cell.printRect.height = (int)(printRectY + (hideRow ? 0 : bottom - yAt0)) - cell.printRect.y;
				cell.flagsAtPrinting |= 2;
				endCell = true;
			}

			// A cell that both starts and ends inside a hidden row is not printed.
			if (cell.flagsAtPrinting == 3
				&& (!hideRow || !startCell || !endCell)) {
				cell.printCell(this, printingPage, null);
			}

			// Bits fixed in this call are cleared again so the cell is placed afresh when this row
			// prints again, while an end fixed by an earlier row stays.
			if (cell.flagsAtPrinting == 3) {
				cell.flagsAtPrinting &= ~(startCell ? 1 : 0);
				cell.flagsAtPrinting &= ~(endCell ? 2 : 0);
			}
		}
	}

	/**
	 * Key for a total table entry: row 3, slot 2 gives 30002; keys stay distinct only while slots
	 * stay below 10000.
	 */
	private static final int totalHashKey(int row, int col) {
		return row * 10000 + col;
	}

	/**
	 * Adds value into the cell at column atCol of every row one level out: rows tagged plus or
	 * minus (|groupTag| + 1), and for tag 0 also the page rows tagged 255 or -255. totalType 1
	 * sums numbers, keeping the first and then adding with a matched number type; totalType 2
	 * keeps the last non-null value.
	 */
	private final void setTotalTo(Hashtable total, Object value, int groupTag, int atCol, int dupColIndex) {
		if (total == null) return;
		int countRow = format.rowSet.size();
		for (int i = 0; i < countRow; i++) {
			Row row = (Row)format.rowSet.elementAt(i);

			int absGroupTag = groupTag < 0 ? -groupTag : groupTag;
			if (row.groupTag == absGroupTag + 1
				|| row.groupTag == -(absGroupTag + 1)
				|| absGroupTag == 0 && (row.groupTag == 255 || row.groupTag == -255)) {
				GridCell cell2 = (GridCell)row.cellSet.elementAt(atCol);
				if (cell2.totalType > 0) {
					Integer key = new Integer(totalHashKey(i, dupColIndex));
					Object old = total.get(key);
					if (cell2.totalType == 1) { // 求和
						if (!(value instanceof Number)) {
							continue;
						}
						if (!(old instanceof Number)) {
							total.put(key, value);
						} else {
							try {
								// A failed addition is ignored and the old total kept.
								Class clazz = Type.matchNumberType(old.getClass(), value.getClass());
								total.put(key, valueAdd((Number)old, (Number)value, clazz));
							} catch (Exception e) {
							}
						}
					}

					if (cell2.totalType == 2 && value != null) { // 取最后一个非空值
						total.put(key, value);
					}
				}
			}
		}
	}

	/* 从startCol起找行号列，返回其文本表示的行号 */
	private static final int findReportRowNumber(Vector cols, Row row, int startCol) {
		// Returns the number in the first line-number column at or after startCol, or 0 when there
		// is none or its text is not a number.
		for (int i = startCol; i < cols.size(); i++) {
			Col col = (Col)cols.elementAt(i);
			if ((col.options & PrintFormat.Col.colLineNo) != 0) {
				GridCell cell2 = (GridCell)row.cellSet.elementAt(i);
				try {
					return Integer.parseInt(cell2.text);
				} catch (Exception e) {
					return 0;
				}
			}
		}
		return 0;
	}

	public void closeCachedData() {
		super.closeCachedData();
		cacheReportRowText = null;
	}

	/**
	 * Returns the text of row rowNo of report id, loading all rows of that report once. The "id.0"
	 * entry is set to "" as a loaded marker, so a lookup of row 0 yields "".
	 */
	protected String findReportRowText(String id, int rowNo) {
		if (id == null)
			return null;
		if (cacheReportRowText == null) {
			cacheReportRowText = new Hashtable();
		}

		String key1 = id + ".0";
		// Marked before querying, so a failed query is not repeated.
		if (cacheReportRowText.get(key1) == null) {
			cacheReportRowText.put(key1, "");
			try {
				Object[][] data1 = JDBC.sqlSelect3("select rptrowid,rowtext from rptrow where rptid='" + id.replace("'", "''") + "'");
				if (data1 != null) {
					for (int i = 0; i < data1.length; i++) {
						if (data1[i][1] != null && data1[i][0] != null) {
							cacheReportRowText.put(id + '.' + data1[i][0], data1[i][1]);
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace(Message.out);
			}
		}
		return (String)cacheReportRowText.get(id + '.' + rowNo);
	}

	public final int getColDupIndex() {
		return colDupIndex;
	}

	/**
	 * Prints one grid cell at the region origin plus xAt and yAt: borders first, then the value,
	 * then total bookkeeping. The value is worked out for visible rows or rows flagged to execute
	 * when hidden, and cells merged into a neighbour are skipped. xAt advances by the column width
	 * unless the column is hidden.
	 */
	private void doPrintGridCell(PrintFormat.Row row, int atRow, PrintFormat.Col col, int atCol, PrintFormat.GridCell cell
		, int printAtCol, int options, Hashtable total, Hashtable tableTotal) throws PrintFormatErrorException {
		double printRectX = this.printRectX + xAt;
		double printRectY = this.printRectY + yAt;
		double rowHeight = row.height;
		double colWidth = col.width;

		boolean hide = (col.options & PrintFormat.Col.colHideWhenPrinting) != 0;
		final int mapRptdataType = col.mapRptdataType;

		// A line-number column sets defaultReportRow for the columns printed after it in this row.
		if ((col.options & PrintFormat.Col.colLineNo) != 0) {
			try {
				defaultReportRow = Integer.parseInt(cell.text);
			} catch (Exception e) {
				defaultReportRow = 0;
			}
		}

		// 打印底边缘线
		if (!hideRow && !hide && atCol > 0 && atRow < format.rowSet.size() - 1 &&
		    (cell.options & PrintFormat.FormulaCell.cellMergeBottom) == 0) {
			// Bottom border, skipped in column 0, in the last format row and where the cell merges
			// down; the pen packs width shifted 8 bits over style.
			printingPage.addLine(new Rectangle((int)printRectX, (int)(printRectY + rowHeight), (int)colWidth, 0),
				(cell.blineWidth << 8) | cell.blineStyle, cell.blineColor);
		}
		// 打印右边缘线
		if (!hideRow && !hide && atRow > 0 && atRow < format.rowSet.size() - 1 &&
		gridCellPrintRightLine[atRow][printAtCol]) {
			// Right border only where findGridCellPrintWidth marked the end of a merge run, and
			// never in the first or last format row.
			printingPage.addLine(new Rectangle((int)(printRectX + colWidth), (int)printRectY, 0, (int)rowHeight),
				cell.rlineWidth << 8 | cell.rlineStyle, cell.rlineColor);
		}

		if (!hideRow || (row.options & PrintFormat.Row.rowCellFormulaExecuteIfHide) != 0) {
			if ((cell.options & PrintFormat.FormulaCell.cellBeMerged) == 0) { // 是合并后的存留cell
				// Hidden rows or columns keep a 0 by 0 rectangle, so printCell works out the value
				// for totals but draws nothing.
				cell.printRect = new Rectangle((int)printRectX, (int)printRectY, 0, 0);
				if (!hideRow && !hide) {
					findPrintRect(cell.printRect, atRow, atCol, printAtCol);
				}

				// 根据TO子句合计值
				Object obj = null;
				// The value offered to the cell is this level's total for this row and slot.
				if (tableTotal != null) {
					Integer key = new Integer(totalHashKey(atRow, printAtCol));
					obj = tableTotal.get(key);
					assert0(!(obj instanceof DelayedCell));
				}
				boolean b = (cell.options & PrintFormat.FormulaCell.cellIsStaticText) != 0
						  && (cell.text == null || cell.text.length() == 0) && mapRptdataType > 0;
				// An empty static cell in a column mapped to report data takes its text from the
				// report row: type 1 uses the line-number column to its right, other types the row
				// set by an earlier line-number column. The text is cleared after printing so the
				// next row looks it up again.
				if (b) {
					int reportRowNo;
					if (mapRptdataType == 1) {
						reportRowNo = findReportRowNumber(format.colSet, row, atCol + 1);
					} else {
						reportRowNo = defaultReportRow;
					}
					cell.text = findReportRowText(defaultReportId, reportRowNo);
				}

				obj = cell.printCell(this, printingPage, obj);
				if (b) {
					cell.text = null;
				}

				// A deferred total is stored under the negative key in this level's table, for
				// backWriteGroupTopTotalCell to fill when the group ends.
				if (obj instanceof DelayedCell) { // 延迟单元
					((DelayedCell)obj).colIndex = atCol;
					((DelayedCell)obj).atCol = printAtCol;
					tableTotal.put(new Integer(-totalHashKey(atRow, printAtCol)), obj);
				} else if (enableTotal) { // 动态总计列
					// Values go to the parent table; rows tagged 0 also feed the page totals.
					setTotalTo(total, obj, row.groupTag, atCol, printAtCol);
					if (row.groupTag == 0) {
						setTotalTo(tableDataTotalTo, obj, row.groupTag, atCol, printAtCol);
					}
				}
			}
		}

		if (!hide)
			xAt += col.width;
	}

	/**
	 * 打印一行
	 */
	private void doPrintRow(Row row, int atRow, Hashtable tableTotal, Hashtable groupTotal) throws PrintFormatErrorException {
		// Prints one format row at yAt: runs its start formula, places free cells, prints every
		// grid cell across repeated column groups, and for auto-height rows grows the row or
		// carries it over a page break. tableTotal is handed to doPrintGridCell as the table
		// written to and groupTotal as the one read from.
		groupTag = row.groupTag;
		hideRow = (row.options & PrintFormat.Row.rowHideWhenPrinting) != 0;
		autoReheight = (row.options & PrintFormat.Row.rowAutoReheight) != 0;

		// Empty filler rows skip the start formula and the detail hook.
		if (!printingEmptyRow) {
			enableTotal = true;
			if ((row.options & PrintFormat.Row.rowGroupBgn) != 0 && isDetailRow(format, atRow)) {
				onPrintDetailRow();
			}
			findExpr(row.addrStartFormula, row.startFormula); // 行启动公式
		}

		// Hidden rows take no height, so there is nothing to grow.
		if (hideRow)
			autoReheight = false;

		assert0(gridCellPrintWidth != null && gridCellPrintWidth.length == format.rowSet.size());
		double rowHeight = row.height;
		double atX = printRectX, atY = printRectY + yAt;

		xAt = 0;
		int printAtCol = 0;
		doPrintFreeCell(atRow, printRectX, printRectY + yAt); // 打印自由区单元
		int countCol = format.colSet.size();
		for (int i = 0; i < countCol;) { // 循环取单元
			Col col = (Col)format.colSet.elementAt(i);
			int countGroup;
			assert0((countGroup = countGroupColumns(format, i)) >= 1);

			// colDupIndex is a field so formulas can read the repetition number through
			// getColDupIndex.
			for (colDupIndex = 0; colDupIndex < col.duptimes; colDupIndex++) {
				// 打印group之内的cell
				for (int k = 0; k < countGroup; k++) {
					Col col2 = (Col)format.colSet.elementAt(i + k);
					GridCell cell = (GridCell)row.cellSet.elementAt(i + k);
					defaultReportCol = col2.mapRptdataCol;

					// Options bits: 1 first repetition, 2 last repetition, 4 first column of the
					// group, 8 last column.
					doPrintGridCell(row, atRow, col2, i + k, cell, printAtCol++,
						(colDupIndex != 0 ? 0 : 1) | (colDupIndex != col.duptimes - 1 ? 0 : 2)
						| (k != 0 ? 0 : 4) | (k != countGroup - 1 ? 0 : 8),
						tableTotal, groupTotal);
				}
			}

			i += countGroup;
		}

		if (autoReheight) {
			boolean saveHideRow = hideRow;
			int saveGroupTag = groupTag;

			// 求最大行高
			for (;;) {
				// Loops until the row needs no more height: it grows in place while it fits,
				// otherwise it is cut at the region bottom and the rest carried to a new region.
				double rowHeight2 = printingPage.resetRowHeight((int)(printRectY + yAt), (int)rowHeight);
				if ((int)rowHeight >= (int)rowHeight2) {
					break;
				}

				rowHeight = rowHeight2;
				// Space left above the footer.
				int r2 = (int)(printRectHeight - yAt - heightPageFooter);
				if (r2 >= rowHeight) {
					continue;
				}
				Vector v = printingPage.removeRemainingPart((int)(printRectY + yAt), r2, (row.options & PrintFormat.Row.rowNoSplitForReheight) != 0);
				// Nothing could move, so the row is clipped to the space left.
				if (v == null || v.isEmpty()) {
					rowHeight = r2;
					break;
				}

				// The part that fit stays; the footer and the next region's header are printed,
				// then the moved cells are placed below the new header and measured again.
				yAt += r2;
				printPageFooter();
				prepareLogicalPage(true, false); // autoReheight情形属于一般式报表！
				rowHeight = 0;
				for (int i = 0; i < v.size(); i++) {
					PrintCell cell = (PrintCell)v.elementAt(i);
					// Moved cells have y measured from the old row top, so adding the new
					// printRectY + yAt puts them at the start of the new body.
					cell.y += (int)(printRectY + yAt);
					printingPage.addPrintCell(cell);
				}
			}

			// The footer and header rows printed above overwrite hideRow and groupTag, so the
			// row's own values are restored.
			autoReheight = true;
			hideRow = saveHideRow;
			groupTag = saveGroupTag;
		}

		if (!hideRow)
			yAt += rowHeight;

		// Counted even when hidden; detail rows are also counted separately.
		rowsPrintedInPage++;
		if (isDetailRow(format, atRow)) {
			detailRowsPrintedInPage++;
		}
	}

	/**
	 * @param atRow 行坐标
	 * @param tableTotal 上层合计
	 * @param groupTotal 本层合计
	 */
	private void printRow(PrintFormat.Row row, int atRow, Hashtable tableTotal, Hashtable groupTotal) throws PrintFormatErrorException {
		// Breaks the page before the row when a visible row does not fit above the footer, or
		// whenever the row has rowNewPage, hidden or not, but only if body rows are already on the
		// page. Then it opens a region and header if needed and prints the row.
		boolean hide = (row.options & PrintFormat.Row.rowHideWhenPrinting) != 0;
		boolean autoReheight = (row.options & PrintFormat.Row.rowAutoReheight) != 0;

		if (
			!hide
			&& (printRectHeight - yAt - heightPageFooter < row.height) // 超过用户区边界
			|| (row.options & PrintFormat.Row.rowNewPage) != 0 // 行设置了“分页打印”
		) {
			if (rowsPrintedInPage > 0) {
				printPageFooter();
			}
		}

		prepareLogicalPage(true, false);
		doPrintRow(row, atRow, tableTotal, groupTotal);
	}

	/**
	 * When the base class returns tag 0 the object becomes the print data and row lookups go back
	 * to tag 0.
	 */
	public int setRwObject(int objectTag, Object obj, boolean toOver) {
		objectTag = super.setRwObject(objectTag, obj, toOver);
		if (objectTag == 0) {
			printData = obj;
			tagToRowGetData = 0;
		}
		return objectTag;
	}

	public void setPrintData(int objectTag) {
		tagToRowGetData = objectTag;
		printData = getRwObject(objectTag);
	}

	/**
	 * Keeps at most one data row loaded ahead: rowLoaded true means the current record has not yet
	 * been consumed by a detail group. Once loadRow fails, later calls return false without
	 * reading.
	 */
	private boolean prepareRowData() {
		assert0(groupStyle);
		if (endLoadRow) {
			rowLoaded = false;
			return false;
		}
		if (!rowLoaded) {
			rowLoaded = loadRow(currentRow++);
			endLoadRow = !rowLoaded; // 已经读完（下一次不用读了）
		}
		return rowLoaded;
	}

	public boolean loadNextRow() {
		return loadRow(currentRow++);
	}

	/**
	 * rowGetData, the row index formulas read, follows r unless only the current row is printed.
	 */
	protected boolean loadRow(int r) {
		if (!printCurrentRowOnly) {
			assert0(groupStyle);
			rowGetData = r;
		}
		return printData != null ? doLoadRow(r) : false;
	}

	/**
	 * True when row r exists. DataSet and Table compare r with the row count, let row 0 through
	 * for an empty source when forcePrintIfEmptyData is set, and accept only row 0 under
	 * printCurrentRowOnly; a ResultSet advances one row per call whatever r is; an Object[] checks
	 * its length. Any exception means no row.
	 */
	protected boolean doLoadRow(int r) {
		try {
			if (printData instanceof DataSet) {
				try {
					if (loopMasterDataSet != null) {
						assert0(!printCurrentRowOnly);
						if (loopMasterDataSet.getRowCount() <= 0) {
							return false;
						}

						// Example: masters with 3 and 2 detail rows. r 0 to 2 give rowGetData 0 to
						// 2; r 3 moves to the second master with offset 3 and rowGetData 0; r 5
						// gives 2, past its count, and with no master left the load fails.
						if (atMasterTableRow < 0) {
							assert0(r == 0);
							countRowsForPrevMaster = 0;
							loopMasterDataSet.goToRow(atMasterTableRow = 0);
						}

						do {
							rowGetData = r - countRowsForPrevMaster;
							int count = ((DataSet)printData).getRowCount();
							if (rowGetData < count)
								return true;
							int masterCount = loopMasterDataSet.getRowCount();
							if (++atMasterTableRow >= masterCount) {
								return false;
							}
							loopMasterDataSet.goToRow(atMasterTableRow);
							countRowsForPrevMaster += count;
						} while (true);
					}
				} catch (DataSetException e) {
					Message.printException(e, true);
					return false;
				}
				if (r < ((DataSet)printData).getRowCount() || r == 0 && forcePrintIfEmptyData) {
					return printCurrentRowOnly ? r == 0 : true;
				} else {
					return false;
				}
			} else if (printData instanceof Table) {
				return r < ((Table)printData).getRowCount() || r == 0 && forcePrintIfEmptyData
					   ? (printCurrentRowOnly ? r == 0 : true) : false;
			} else if (printData instanceof ResultSet) {
				int objectTag;
				// Column values buffered for the previous ResultSet row are cleared before
				// advancing.
				if ((objectTag = indexOfRwObject(printData)) >= 0)
					clearResultSetBufferedValue(objectTag);
				return ((ResultSet)printData).next() || r == 0 && forcePrintIfEmptyData ? true : false;
			} else if (printData instanceof Object[]) {
				if (r < ((Object[])printData).length) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Points and pixels are the same unit here; the value is only truncated, so 595.3 becomes 595.
	 */
	public static final int inch72ndsToPixcel(double v) {
		return (int)v;
	}

	public static final double pixcelToInch72nds(double v) {
		return v;
	}

	/**
	 * Wipes the current region and anything right of and below its origin on the open page.
	 */
	private void clearCurrentLogicalPage() {
		if (printingPage != null) {
			printingPage.removeFromPoint(printRectX, printRectY);
		}
	}

	/**
	 * 换页
	 * @param headerFirst
	 */
	private void prepareLogicalPage(boolean headerFirst, boolean newLP) throws PrintFormatErrorException {
		// Opens a region if none is open, then prints its header once; newLP is passed on to
		// printPageHeader.
		if (!logicalPagePrepared) {
			nextLogicalPage(true);
		}
		if (headerFirst) {
			if (!pageHeaderPrinted) { printPageHeader(newLP); }
		}
	}

	/** 在printPageFooter及prepareLogicalPage中调用
	 * @param newPage 为false表示下页使用同一个printingPage
	 * */
	private void nextLogicalPage(boolean newPage) {
		// Moves to the next region. With newPage false the same region is wiped and restarted
		// without changing numbers. Otherwise regions fill left to right, then downward, so a 2 by
		// 2 grid goes (0,0), (0,1), (1,0), (1,1) and then to a new physical page; a full page
		// joins pages only if it holds cells.
		if (!newPage) { // 一页横向可重复打印
			clearCurrentLogicalPage();
			logicalPagePrepared = true;
			pageHeaderPrinted = false;
			yAt = 0;
			return ;
		}

		if (printingPage != null) {
			if ((++splitPageCol) >= splitCols) {
				splitPageCol = 0;
				splitPageRow++;
			}
			if (splitPageRow >= splitRows) {
				if (printingPage.cellSet.size() > 0) {
					pages.addElement(printingPage);
				}
				printingPage = null;
			}
		}

		if (printingPage == null) {
			splitPageCol = splitPageRow = 0;
			pagePhysicalNumber++;
			totalPagePhysicalNumber++;
			if (pagePhysicalNumberFrom > 0 && pagePhysicalNumberTo > 0
				&& totalPagePhysicalNumber > pagePhysicalNumberTo) {
				printEnd = true;
				printingPage = null;
				return ;
			}

			printingPage = new Page();
			printingPage.width = pageWidthInPixcel;
			printingPage.height = pageHeightInPixcel;
		}

		// Region size and origin: a page 595 points wide in 2 columns gives width 297 and x 0 or
		// 297.
		printRectWidth = pageWidthInPixcel / splitCols;
		printRectHeight = pageHeightInPixcel / splitRows;
		guessMaxDetailPageRows = heightDetailRows <= 0 ? 0 : (int)((printRectHeight - heightPageHeader - heightPageFooter) / heightDetailRows);
		printRectX = splitPageCol * pageWidthInPixcel / splitCols;
		printRectY = splitPageRow * pageHeightInPixcel / splitRows;

		logicalPagePrepared = true;
		yAt = 0;
		pageLogicalNumber++;
		totalPageLogicalNumber++;
		pageHeaderPrinted = false;
	}

	// 以下为PrintablePages接口的实现
	public int getNumberOfPages() {
		return pages.size();
	}

	public Vector getPages() {
		return pages;
	}

	public String getPageContent(int index) {
		return null;
	}

	public int getOrientation() {
		return pageFormat != null ? pageFormat.getOrientation() : 0;
	}

	public double getPageWidth() {
		return pageFormat != null ? pageFormat.getPaper().getWidth() : 0;
	}

	public double getPageHeight() {
		return pageFormat != null ? pageFormat.getPaper().getHeight() : 0;
	}

	/**
	 * Format options decide when a format is set; otherwise the printLandScape field does.
	 */
	public boolean printLandScape() {
		if (format == null) {
			return printLandScape;
		} else if ((format.options & PrintFormat.printLandScape) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/** 在preview和onPrint时调用
   @return 0为正常
	  1为参数pageIndex出界 */
	public int printPage(Graphics g, int pageIndex) {
		return printPage(g, pageIndex, printLandScape(), 100);
	}

	/**
	 * Paints page pageIndex at precentage percent. A zero-width BasicStroke draws the thinnest
	 * line the device supports. For landscape the page is rotated 90 degrees and shifted by the
	 * paper width, so the layout, whose width is the paper height, lands on the sheet.
	 */
	public int printPage(Graphics g, int pageIndex, boolean landScape, int precentage) {
		if (pageIndex < 0 || pageIndex >= pages.size()) {
			return Printable.NO_SUCH_PAGE;
		}

		BasicStroke basicStroke = new BasicStroke(0);
		((Graphics2D)g).setStroke(basicStroke);

		if (landScape) {
			((Graphics2D)g).rotate(Math.toRadians(90));
			((Graphics2D)g).translate(0, -getPageWidth());
		}
		((Page)pages.elementAt(pageIndex)).paint(g, precentage);
		return Printable.PAGE_EXISTS;
	}

	/* 由PrinterJob调用
   @return 0为正常
	  1为参数pageIndex出界 */
	public int print(Graphics g, PageFormat pageFormat2, int pageIndex) throws PrinterException {
		// The PageFormat passed by PrinterJob is not used; orientation and size come from this
		// object.
		return printPage(g, pageIndex);
	}

	/**
	 * Also drops the page still being filled and any pending contents-index entries.
	 */
	public void removeAllPages() {
		contentsIndex = null;
		endPreparePrint();
		pages.removeAllElements();
	}

	/**
	 * Pending pages are flushed and the contents index, if any, is appended before the preview
	 * opens.
	 */
	public void preview(String title) {
		endPreparePrint(); printContentsIndex(-1, null);
		PreviewFrame.preview(title != null ? title : "打印预览", this);
	}

	public JFrame preview(JFrame frame, String title) {
		endPreparePrint(); printContentsIndex(-1, null);
		return PreviewFrame.preview(frame, title != null ? title : "打印预览", this, true);
	}

	public DialogPanel createPreviewDialogPanel(Component component, String title) {
		// Preview panels created here allow in-place editing.
		endPreparePrint(); editable = 1;
		return PreviewFrame.createDialogPanel(component, title != null ? title : "打印预览", this);
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return this;
	}

	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		return pageFormat;
	}

	public void print() throws PrinterException {
		print(true);
	}

	/**
	 * Flushes pages and appends the contents index, then prints, asking with the print dialog
	 * first unless showPrintDialog is false; a cancelled dialog prints nothing.
	 */
	public void print(boolean showPrintDialog) throws PrinterException {
		endPreparePrint(); printContentsIndex(-1, null);
		printerJob.setPrintable(this, pageFormat);
		printerJob.setPageable(this);
		if (!showPrintDialog || printerJob.printDialog()) {
			printerJob.print();
		}
	}

	public void printSubTable(String prtfmtName) { // 供子类使用
		printSubTable(prepareSubTable(prtfmtName));
	}

	/**
	 * Embeds the first page of a prepared sub-report into the current page at the cell now
	 * printing, so it works only while a cell formula runs. The sub-report's own cell objects are
	 * shifted by that cell's corner less 3 points and added: a sub-report cell at (10, 5) under a
	 * host cell at (100, 200) lands at (107, 202). A VirtualPrintCell over the covered area lets
	 * an auto-height row grow to fit.
	 */
	public void printSubTable(Print subPrint) {
		if (subPrint == null || printingPage == null || inPritingCell == null) {
			return;
		}
		subPrint.endPreparePrint();
		if (subPrint.pages.isEmpty()) {
			return;
		}

		Page subPage = (Page)subPrint.pages.elementAt(0);
		int w = 0, h = 0;
		for (int i = 0; i < subPage.cellSet.size(); i++) {
			PrintCell cell = (PrintCell)subPage.cellSet.elementAt(i);
			cell.x += inPritingCell.printRect.x - 3;
			cell.y += inPritingCell.printRect.y - 3;
			printingPage.addPrintCell(cell);
			int w1 = cell.x + cell.width,
				h1 = cell.y + cell.height;
			if (w < w1) w = w1;
			if (h < h1) h = h1;
		}

		Rectangle rect = new Rectangle(inPritingCell.printRect.x, inPritingCell.printRect.y, w - inPritingCell.printRect.x, h - inPritingCell.printRect.y);
		printingPage.addPrintCell(new VirtualPrintCell(rect, 1));
	}

	/**
	 * Appends the other printer's finished pages after this one's; the Page objects are shared,
	 * not copied.
	 */
	public void addPagesFrom(Print printer2) {
		if (printer2 == null) {
			return ;
		}
		endPreparePrint();
		printer2.endPreparePrint();
		pages.addAll(printer2.pages);
	}

	/**
	 * Rows for the contents pages, one Hashtable per entry; printContentsIndex lays them out and
	 * clears the list.
	 */
	Vector contentsIndex;

	public void addContentsIndexItem(Hashtable item) {
		if (contentsIndex == null) {
			contentsIndex = new Vector();
		}
		contentsIndex.add(item);
	}

	/**
	 * Lays out the collected contents entries with their own format and appends those pages after
	 * the current ones. A negative idSystem falls back to the system given to loadFromDef, then to
	 * the current configuration's; a null name uses defaultContentsIndexPrtfmtName. The list is
	 * cleared in finally, so entries are used at most once.
	 */
	public void printContentsIndex(int idSystem, String prtfmtName) {
		if (contentsIndex == null || contentsIndex.size() == 0)
			return;
		try {
			if (idSystem < 0) {
				idSystem = currentSysid;
			}
			if (idSystem < 0) {
				try {
					idSystem = ErpdataConfig.currentConfig.idSystem; // 可能ErpdataConfig.currentConfig为null
				} catch (Throwable e) {
				}
			}
			if (prtfmtName == null) {
				prtfmtName = defaultContentsIndexPrtfmtName;
			}

			Print printer = new Print();
			printer.setRwObject(contentsIndex.toArray(new Hashtable[contentsIndex.size()]));
			printer.pageFormat = pageFormat; // 打印方向横竖一致
			if (!printer.loadFromDef(idSystem, 1, prtfmtName)) { return ; }
			try {
				printer.preparePrint();
			} catch (PrintFormatErrorException e) {
				Message.printException(e, MainApp.isDebug);
			}
			contentsIndex = null;
			addPagesFrom(printer);
		} finally {
			contentsIndex = null;
		}
	}

	/** 供子类覆盖，返回已准备好的子表 */
	protected Print prepareSubTable(String prtfmtName) {
		// Hook for subclasses; the default returns null, so printSubTable(String) does nothing.
		return null;
	}

	/**
	 * Builds a sub-report from an SQL query and a named format, lays it out and embeds its first
	 * page at the cell being printed; a format that fails to load or lay out leaves the page
	 * unchanged.
	 */
	public void printSqlSubTable(String prtfmtName, String indbsrc, String sql) {
		Print printer = new Print();
		printer.setRwObjectFromSql(sql, indbsrc);
		if (!printer.loadFromDef(ErpdataConfig.getCurrentIdSystem(), 1, prtfmtName)) { return ; }
		try {
			printer.preparePrint();
		} catch (PrintFormatErrorException e) {
			Message.printException(e, MainApp.isDebug);
			return ;
		}
		printSubTable(printer);
	}

	String[] emailAccountInfo;

	public void setEMailAccountInfo(String[] emailAccountInfo) {
		this.emailAccountInfo = emailAccountInfo;
	}

	public String[] getEMailAccountInfo() {
		return emailAccountInfo;
	}

	private Tac tnterposeTac = this;

	public void setInterposeTac(Tac startFormulaTo) {
		tnterposeTac = startFormulaTo;
	}

	public Tac getInterposeTac() {
		return tnterposeTac;
	}

	/**
	 * Editing state: the editor placed over the preview, the cell it edits, and editable, where 0
	 * blocks editing.
	 */
	JTextComponent textComponent;
	PrintCell cellAtachEditTextComponent;
	int editable;

	public void setEditable(int editable) {
		this.editable = editable;
	}

	/**
	 * Opens an editor over the text cell under the point; x1 and y1 are the page's offset in the
	 * view. Pointing at another cell first commits the open edit. Multi-line cells get a JTextArea
	 * inset by 1 and 2 points, others a JTextField aligned by format bits 0x1000 and 0x2000.
	 */
	public void startEditCell(PreviewView view, int page1, int x, int x1, int y, int y1) {
		if (editable == 0)
			return;
		if (pages == null)
			return;
		if (page1 < 0 || page1 >= pages.size())
			return;

		Page p = (Page)pages.elementAt(page1);
		PrintCell cell = p.atCell(x - x1, y - y1);
		if (cellAtachEditTextComponent != cell) {
			stopEditCell(view);
		}

		if (cell instanceof TextCell && textComponent == null) {
			cellAtachEditTextComponent = cell;
			int w = 0, h = 0;
			if ((((TextCell)cellAtachEditTextComponent).format & 0x80) != 0) { // 多行文本
				textComponent = new JTextArea();
				w = 1;
				h = 2;
			} else {
				textComponent = new JTextField();
				if ((((TextCell)cellAtachEditTextComponent).format & 0x1000) != 0) {
					((JTextField)textComponent).setHorizontalAlignment(JTextField.CENTER);
				} else if ((((TextCell)cellAtachEditTextComponent).format & 0x2000) != 0) {
					((JTextField)textComponent).setHorizontalAlignment(JTextField.RIGHT);
				}
			}
			view.add(textComponent);
			textComponent.setFont(((TextCell)cellAtachEditTextComponent).font);
			textComponent.setText(((TextCell)cellAtachEditTextComponent).text);
			int x2 = cellAtachEditTextComponent.x + x1 + w,
				y2 = cellAtachEditTextComponent.y + y1 + h,
				w2 = cellAtachEditTextComponent.width - w,
				h2 = cellAtachEditTextComponent.height - h;
			textComponent.setBounds(x2, y2, w2, h2);
			textComponent.requestFocus();
		}
	}

	/**
	 * Same as the point overload, with the cell already found.
	 */
	public void startEditCell(PreviewView view, int page1, PrintCell cell, int x1, int y1) {
		if (editable == 0)
			return;
		if (pages == null)
			return;
		if (page1 < 0 || page1 >= pages.size())
			return;

		Page p = (Page)pages.elementAt(page1);

		if (cellAtachEditTextComponent != cell) {
			stopEditCell(view);
		}

		if (cell instanceof TextCell && textComponent == null) {
			cellAtachEditTextComponent = cell;
			int w = 0, h = 0;
			if ((((TextCell)cellAtachEditTextComponent).format & 0x80) != 0) { // 多行文本
				textComponent = new JTextArea();
				w = 1;
				h = 2;
			} else {
				textComponent = new JTextField();
				if ((((TextCell)cellAtachEditTextComponent).format & 0x1000) != 0) {
					((JTextField)textComponent).setHorizontalAlignment(JTextField.CENTER);
				} else if ((((TextCell)cellAtachEditTextComponent).format & 0x2000) != 0) {
					((JTextField)textComponent).setHorizontalAlignment(JTextField.RIGHT);
				}
			}
			view.add(textComponent);
			textComponent.setFont(((TextCell)cellAtachEditTextComponent).font);
			textComponent.setText(((TextCell)cellAtachEditTextComponent).text);
			int x2 = cellAtachEditTextComponent.x + x1 + w,
				y2 = cellAtachEditTextComponent.y + y1 + h,
				w2 = cellAtachEditTextComponent.width - w,
				h2 = cellAtachEditTextComponent.height - h;
			textComponent.setBounds(x2, y2, w2, h2);
			textComponent.requestFocus();
		}
	}

	public boolean isEditing() {
		if (textComponent != null && textComponent.isVisible()) {
			return true;
		}
		return false;
	}

	/**
	 * Closes the editor; the right-trimmed text replaces the cell text only when it differs, and
	 * then the cell is blanked and redrawn in the view's off-screen image before a repaint.
	 */
	public void stopEditCell(PreviewView view) {
		if (textComponent != null && view != null) {
			view.remove(textComponent);
			String s = Utilities.trimRight(textComponent.getText());
			if (s != null && !s.equals(((TextCell)cellAtachEditTextComponent).text)) {
				((TextCell)cellAtachEditTextComponent).text = s;
				if (view.offGraphics != null) {
					view.offGraphics.setColor(Color.white);
					view.offGraphics.fillRect(cellAtachEditTextComponent.x + 1, cellAtachEditTextComponent.y + 1, cellAtachEditTextComponent.width - 1, cellAtachEditTextComponent.height - 1);
					cellAtachEditTextComponent.paint(view.offGraphics, view.getDrawScale());
				}
			}
			textComponent = null;
			cellAtachEditTextComponent = null;
			view.repaint();
		}
	}

	/**
	 * Exports the text of each text cell that has an id, page by page; a repeated id is put once
	 * per cell in that order.
	 */
	public void putValue(KeyValuePutter putter) {
		if (putter == null) { return; }
		for (int i = 0; i < pages.size(); i++) {
			Page page = (Page)pages.elementAt(i);
			for (int j = 0; j < page.cellSet.size(); j++) {
				PrintCell cell = (PrintCell)page.cellSet.elementAt(j);
				if (cell instanceof TextCell && ((TextCell)cell).id != null) {
					putter.putValue(((TextCell)cell).id, ((TextCell)cell).text);
				}
			}
		}
	}

	/**
	 * Imports values by cell id; only String values replace the text.
	 */
	public void getValue(KeyValueGetter getter) {
		if (getter == null) { return; }
		for (int i = 0; i < pages.size(); i++) {
			Page page = (Page)pages.elementAt(i);
			for (int j = 0; j < page.cellSet.size(); j++) {
				PrintCell cell = (PrintCell)page.cellSet.elementAt(j);
				if (cell instanceof TextCell && ((TextCell)cell).id != null) {
					Object obj = getter.getValue(((TextCell)cell).id);
					if (obj instanceof String) {
						((TextCell)cell).text = (String)obj;
					}
				}
			}
		}
	}

	/**
	 * Replaces the pages with ones read from a stream: a version byte (above 1 is rejected), the
	 * title, two strings, the editable flag, then the pages read by PageRead.
	 */
	public void load(InputStream is) throws IOException {
		pages.removeAllElements();
		DataInputStream dis = new DataInputStream(is);
		byte version = dis.readByte();
		if (version > 1) {
			throw new RuntimeException("版本");
		}
		title = dis.readUTF();
		String thin = dis.readUTF();
		String hitch = dis.readUTF();
		editable = dis.readInt();
		PageRead pr = new PageRead(dis);
		if (thin.length() > 0) {}
		if (hitch.length() > 0) {}
		pr.readPages(this);
	}

	public static void previewForInputStream(InputStream is) throws IOException {
		Print print = new Print();
		print.load(is);
		print.preview(print.title);
	}

	String title;

	/**
	 * Loads a saved page stream from prtsave for id and fmt with a blank nm; the column value may
	 * arrive as bytes or as a stream, and errors are reported rather than thrown.
	 */
	public void loadFormDB(String id, String fmt) {
		if (id == null || fmt == null) return ;
		saveID = id;
		saveFmtnm = fmt;

		try {
			String sql = "select vsave from prtsave where id='" + id.replace("'", "''") + "' and fmt='" + fmt.replace("'", "''") + "' and (nm=' ' or nm='')";
			System.out.println(sql);
			Object o = JDBC.sqlSelect1(sql);
			System.out.println("o=" + o + ",");
			if (o instanceof byte[]) {
				load(new ByteArrayInputStream((byte[])o));
			} else if (o instanceof InputStream) {
				load((InputStream)o);
			}
		} catch (Throwable e) {
			Message.printException(e, MainApp.isDebug);
		}
	}

	public static void previewFormDB(String id, String fmt) {
		previewFormDB(id, fmt, -1);
	}

	/**
	 * editable -1 keeps the flag stored in the saved stream.
	 */
	public static void previewFormDB(String id, String fmt, int editable) {
		previewFormDB(id, fmt, null, null, editable);
	}

	/**
	 * Previews a saved report. With fmt null the saved formats for idTbl are offered; when idTbl
	 * has the form table.key and identifier and id2 are given, the id2 columns ({column, label}
	 * pairs) of that table row are added as extra choices for non-null values. One choice is taken
	 * directly, otherwise the user picks, and an added choice opens its field value as an
	 * ExtObject instead of a preview.
	 */
	public static void previewFormDB(String idTbl, String fmt, String identifier,
		String[][] id2, int editable) {

		try {
			if (idTbl == null) return ;
			if (fmt == null) {
				String sql = "select fmt from prtsave where id='" + idTbl.replace("'", "''") + "' and (nm=' ' or nm='')";
				Object[][] b = JDBC.sqlSelect3(sql);
				int index = idTbl.indexOf('.');

				Vector v = new Vector();
				if (identifier != null && id2 != null && id2.length > 0 && index > 0) {
					String tblName = idTbl.substring(0, index);
					String fieldListStr = "select " + id2[0][0];
					for (int i = 1; i < id2.length; i++) {
						fieldListStr += "," + id2[i][0];
					}
					// Example: "orders.42" reads table orders where identifier equals '42'.
					fieldListStr += " from " + tblName + " where " + identifier + "='" + idTbl.substring(index + 1).replace("'", "''") + "'";
					Object[][] a = JDBC.sqlSelect3(fieldListStr);
					if (a != null && a.length == 1) {
						if (a[0].length != id2.length) {
							throw new RuntimeException();
						}
						for (int i = 0; i < id2.length; i++) {
							if (a[0][i] != null) {
								Object[] c = new Object[] {id2[i][0], id2[i][1], a[0][i]};
								v.addElement(c);
							}
						}
					}
				}

				int base = b != null ? b.length : 0, size = v.size();
				if (size > 0) {
					Object[][] d;
					d = b;
					b = new Object[base + size][];
					if (base > 0)
						System.arraycopy(d, 0, b, 0, base);
					for (int i = 0; i < size; i++) {
						b[base + i] = new Object[2];
						b[base + i][0] = ((Object[])v.elementAt(i))[1];
					}
				}

				if (b == null || b.length == 0) { return ; }
				int i;
				if (b.length == 1) {
					i = 0;
					fmt = (String)b[0][0];
				} else {
					String[] s = new String[b.length];
					for (i = 0; i < b.length; i++) {
						s[i] = (String)b[i][0];
					}
					i = DialogPanel.askChoice("选择", s);
					if (i < 0)
						return ;
					fmt = (String)b[i][0];
				}

				if (i >= base) {
					Object ext = ((Object[])v.elementAt(i - base))[2];
					ExtObject extObj = new ExtObject();
					extObj.fromObject(ext);
					extObj.browseExtObject();
					return ;
				}
			}

			Print print = new Print();
			print.loadFormDB(idTbl, fmt);
			if (editable >= 0) {
				print.editable = editable;
			}
			print.preview(print.title);
		} catch (Throwable e) {
			Message.printException(e, MainApp.isDebug);
		}
	}

	/**
	 * Lets the user pick a saved page file and previews it; a cancelled dialog does nothing, and
	 * the stream is closed afterwards.
	 */
	public static void previewForFileSave() throws IOException {
		FileDialog dlg = new FileDialog(MainApp.getMainAppFrame(), "文件", FileDialog.LOAD);
		dlg.show();
		String fileName = dlg.getFile();
		if (fileName == null) { return ; }
		File file = new File(dlg.getDirectory(), fileName);
		FileInputStream fis = null;
		try {
			previewForInputStream(fis = new FileInputStream(file));
		} finally {
			try {
				fis.close();
			} catch (Throwable e) {
			}
		}
	}


}
