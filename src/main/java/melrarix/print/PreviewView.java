/*
 * Shows one page of a PrintablePages set at a chosen zoom. When the set is a Print whose editable
 * flag is non-zero, the mouse can select, move, resize and add text and line cells. Painting
 * renders the page once into an offscreen image, which stays cached until repaintView or
 * setDrawRate drops it, and then centres it in the component. Horizontal and vertical lines that
 * cross form a table grid (columnPos, rowPos); the grid is built lazily and decides which cells
 * may be resized and how dragging a grid line reflows its neighbours. A drag is previewed as an
 * XOR outline between mousePressed and mouseReleased, and on release the final rectangle is
 * applied to matching cells on every page, while a right-click popup exports DOC or XLS files and
 * can mail the DOC export.
 */
package melrarix.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import melrarix.awt.DialogPanel;
import melrarix.awt.ExtObject;
import melrarix.awt.JTextFieldA;
import melrarix.awt.ListAidInputer;
import melrarix.net.EMail;
import melrarix.print.Print.LineCell;
import melrarix.print.Print.PrintCell;
import melrarix.print.Print.TextCell;
import melrarix.tac.Tac;
import melrarix.util.FileNameChooser;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.win.PrintToExcel;
import melrarix.win.PrintToWord;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataConfig;

/**
 * The view is its own mouse and menu listener, registered in the constructor, so all input
 * handling shares the selection and gesture fields declared at the end of the class.
 */
public class PreviewView extends JComponent implements ActionListener, MouseListener, MouseMotionListener {
    /**
     * Right-click menu; onPopupMenu adds or removes the delete item each time it opens, depending
     * on the selected cell.
     */
    JPopupMenu attrMenu = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem("导到WORD文件");
    JMenuItem menuExcelItem = new JMenuItem("导到EXCEL文件");
    JMenuItem menuSaveToFile;
    JMenuItem menuSave;
    JMenuItem menuLoad;
    JMenuItem menuEMailItem;
    JMenuItem deleteItem;

    /**
     * Account details, indexed as actionPerformed reads them: 0 sender, 1 SMTP host, 2 recipient,
     * 3 subject, 4 body, and optionally 5 attachment name, 6 and 7 SMTP login, 8 recipient
     * choices; non-null exactly when the mail item was created.
     */
    String[] emailAccountInfo;

    final PrintablePages pages;
    /**
     * Zero-based index of the shown page; toPage keeps it within 0 to getNumberOfPages() - 1.
     */
    int pageIndex;

    /**
     * Zoom as a percent; page sizes become value * dblDrawRate / 100, so at 50 a 600-point side
     * becomes 300 pixels.
     */
    int dblDrawRate = 100;
    int drawRateIndex;

    boolean showRuler;

    /**
     * Cached rendering of the current page at the current zoom; setting it to null makes the next
     * paintComponent render again.
     */
    private Image offImage;
    Graphics offGraphics;
    /**
     * Unrotated paper size of the shown page; paintComponent and getPreferredSize swap the two for
     * landscape.
     */
    int viewWidth;
    int viewHeight;
    PreviewPanel previewPanel;
    Rectangle handleR = new Rectangle();

    public PrintablePages getPages() {
        return pages;
    }

    public PreviewView(PrintablePages pages) {
        setDoubleBuffered(false);
        this.pages = pages;
        // The configured zoom is used only if it is one of listPreviewRate; otherwise the field
        // defaults keep 100 percent at index 0.
        int rate = MainApp.getAppIntOption(90, 4);
        for (int i = 0; i < listPreviewRate.length; i++) {
            if (rate == listPreviewRate[i]) {
                drawRateIndex = i;
                dblDrawRate = rate;
                break;
            }
        }
        // Size is taken from page 0 here and refreshed for the current page by repaintView.
        viewWidth = (int) pages.getPageFormat(0).getPaper().getWidth();
        viewHeight = (int) pages.getPageFormat(0).getPaper().getHeight();
        // The mail item exists only when the pages supply account info, so emailAccountInfo is
        // non-null whenever that item can fire.
        if (getPages() != null && (emailAccountInfo = getPages().getEMailAccountInfo()) != null) {
            menuEMailItem = new JMenuItem("按WORD格式发EMail");
        }
        addMouseListener(this);
        addMouseMotionListener(this);
        menuItem.addActionListener(this);
        menuExcelItem.addActionListener(this);
        attrMenu.add(menuItem);
        attrMenu.add(menuExcelItem);
        if (pages instanceof Print && ((Print) pages).saveID != null) {
            String fmtId = ((Print) pages).saveFmtnm;
        }
        if (menuEMailItem != null) {
            menuEMailItem.addActionListener(this);
            attrMenu.add(menuEMailItem);
        }
        attrMenu.setBorder(BorderFactory.createEtchedBorder());
        // Makes this view the menu's invoker even though onPopupMenu later positions the menu with
        // screen coordinates.
        attrMenu.setInvoker(this);
    }

    /**
     * Landscape swaps the paper sides; for example 595 x 842 at 50 percent gives 297 x 421 in
     * portrait and 421 x 297 in landscape, with integer division truncating.
     */
    public Dimension getPreferredSize() {
        if (pages.printLandScape())
            return new Dimension(viewHeight * dblDrawRate / 100, viewWidth * dblDrawRate / 100);
        return new Dimension(viewWidth * dblDrawRate / 100, viewHeight * dblDrawRate / 100);
    }

    protected void paintComponent(Graphics g) {
        final Dimension viewDim = getSize();
        final int imgWidth = viewWidth * dblDrawRate / 100;
        final int imgHeight = viewHeight * dblDrawRate / 100;
        final boolean port = pages.printLandScape();
        // Rendering the page, the selection handles and the ruler happens only after the cache was
        // cleared; ordinary repaints just copy the image.
        if (offImage == null) {
            int wWidth = port ? imgHeight : imgWidth;
            int wHeight = port ? imgWidth : imgHeight;
            offImage = createImage(wWidth, wHeight);
            offGraphics = offImage.getGraphics();
            offGraphics.setColor(Color.white);
            offGraphics.fillRect(0, 0, wWidth, wHeight);
            offGraphics.setColor(Color.black);
            pages.printPage(offGraphics, pageIndex, false, dblDrawRate);
            // Handles are filled 6-pixel squares centred on the points from getRectHandlePoint;
            // their number follows getHandleCount, so table text cells show none.
            if (pActiveCell != null) {
                final int HANDLE_RADIS = 3;

                int handles = getHandleCount(pActiveCell);
                for (int h = 1; h <= handles; h++) {
                    Point handlePoint = getRectHandlePoint(pActiveCell, h, null);
                    handlePoint.x -= HANDLE_RADIS;
                    handlePoint.y -= HANDLE_RADIS;
                    offGraphics.fillRect(handlePoint.x, handlePoint.y, HANDLE_RADIS * 2, HANDLE_RADIS * 2);
                }
            }
            if (showRuler) {
                // grid every 50 mm, converted to points (72 / 25.4 per mm)
                int rCm = 50;
                double toP = rCm * 2.834645669291339;
                // Scaling by the zoom keeps the grid at the same paper positions: about 141.7
                // pixels apart at 100 percent and 70.9 at 50 percent.
                double rulerSize = toP * (double) dblDrawRate / (double) 100;
                offGraphics.setColor(new Color(128, 255, 255));
                for (int i = 1; i * rulerSize < wWidth; i++) {
                    offGraphics.drawLine((int) (i * rulerSize), 0, (int) (i * rulerSize), wHeight);
                }
                for (int j = 1; j * rulerSize < wHeight; j++) {
                    offGraphics.drawLine(0, (int) (j * rulerSize), wWidth, (int) (j * rulerSize));
                }
            }
        }
        g.setColor(Color.darkGray);
        g.fillRect(0, 0, viewDim.width, viewDim.height);
        // Centres the image and stores the offsets in xo and yo, which every mouse handler
        // subtracts to get page coordinates; an 800-wide view with a 595-wide image gives xo =
        // 102, and a smaller view clamps the offset to 0.
        xo = (viewDim.width - (port ? imgHeight : imgWidth)) / 2;
        yo = (viewDim.height - (port ? imgWidth : imgHeight)) / 2;
        if (xo < 0)
            xo = 0;
        if (yo < 0)
            yo = 0;
        g.drawImage(offImage, xo, yo, this);
    }

    public boolean atFirst() {
        if (pageIndex == 0)
            return true;
        return false;
    }

    public boolean atLast() {
        if (pageIndex >= pages.getNumberOfPages() - 1)
            return true;
        return false;
    }

    /**
     * m picks the target: 1 first, 2 previous, 3 next, 4 last, any other value does nothing;
     * selection and table grid are cleared even when the page stays the same.
     */
    void toPage(int m) {
        pActiveCell = null;
        columnPos = null;
        rowPos = null;
        int newPage;
        if (m == 1)
            newPage = 0;
        else if (m == 2)
            newPage = pageIndex - 1;
        else if (m == 3)
            newPage = pageIndex + 1;
        else if (m == 4)
            newPage = pages.getNumberOfPages() - 1;
        else
            return;

        // Clamping makes previous on the first page and next on the last page no-ops, leaving the
        // cache untouched.
        if (newPage >= pages.getNumberOfPages())
            newPage = pages.getNumberOfPages() - 1;
        if (newPage < 0)
            newPage = 0;
        if (newPage != pageIndex) {
            // In-place text editing is closed before the index changes, so it stays tied to the
            // page it started on.
            stopEditCell();
            pageIndex = newPage;
            repaintView();
        }
    }

    /**
     * Besides dropping the cache, reloads the paper size because pages may have different formats;
     * every cell change in this class ends with this call.
     */
    public void repaintView() {
        offImage = null;
        viewWidth = (int) pages.getPageFormat(pageIndex).getPaper().getWidth();
        viewHeight = (int) pages.getPageFormat(pageIndex).getPaper().getHeight();
        repaint();
    }

    private void createScaledImage() {
    }

    void stopEditCell() {
        if (pages instanceof Print) {
            ((Print) pages).stopEditCell(this);
        }
    }

    void setDrawRate(int dx) {
        // Ignores indexes outside listPreviewRate and the zoom already in use; otherwise only the
        // cached image is dropped, so the next paint renders at the new size.
        if (dx >= 0 && dx < listPreviewRate.length && listPreviewRate[dx] != dblDrawRate) {
            drawRateIndex = dx;
            dblDrawRate = listPreviewRate[dx];
            offImage = null;
            repaint();
        }
    }

    /**
     * Builds the current page's table grid: the x of each vertical line (width 0) and the y of
     * each horizontal line (height 0) that touches a perpendicular line. A line of zero length in
     * both directions is tried only as vertical. Both arrays stay sorted and free of duplicates,
     * which the binary searches here and in lineInTable and cellInTable rely on.
     */
    void figPageRowCol() {
        Print p = (Print) pages;
        Print.Page page = p.getPage(pageIndex);
        int l = page.cellSet.size();
        for (int i = 0; i < l; i++) {
            PrintCell pc = (PrintCell) page.cellSet.elementAt(i);
            if (pc instanceof LineCell) {
                if (pc.width == 0 && (columnPos == null || Arrays.binarySearch(columnPos, pc.x) < 0) &&
                    isLineOfTable((LineCell) pc)) {
                    columnPos = appendIntArray(columnPos, pc.x);
                }
                else if (pc.height == 0 && (rowPos == null || Arrays.binarySearch(rowPos, pc.y) < 0) && isLineOfTable((LineCell) pc)) {
                    rowPos = appendIntArray(rowPos, pc.y);
                }
            }
        }
    }

    /**
     * Returns a unchanged when b is already present, otherwise a new sorted copy one element
     * longer; {10, 50} with 30 gives {10, 30, 50}, and null gives {b}.
     */
    int[] appendIntArray(int[] a, int b) {
        if (a != null && Arrays.binarySearch(a, b) >= 0)
            return a;
        if (a == null)
            return new int[] { b };
        int[] newarray = new int[a.length + 1];
        System.arraycopy(a, 0, newarray, 0, a.length);
        newarray[a.length] = b;
        Arrays.sort(newarray);
        return newarray;
    }

    /**
     * True when this horizontal or vertical line touches some perpendicular line on the current
     * page, ends included; diagonal lines never qualify.
     */
    boolean isLineOfTable(LineCell lc) {
        int width = lc.width;
        int height = lc.height;
        if (width != 0 && height != 0)
            return false;
        Print p = (Print) pages;
        Print.Page page = p.getPage(pageIndex);
        // Normalised bounds, so a line stored with negative width or height compares the same as
        // one drawn the other way.
        int ax = Math.min(lc.x, lc.x + lc.width);
        int ax1 = Math.max(lc.x, lc.x + lc.width);
        int ay = Math.min(lc.y, lc.y + lc.height);
        int ay1 = Math.max(lc.y, lc.y + lc.height);
        for (int i = 0; i < page.cellSet.size(); i++) {
            PrintCell pc = (PrintCell) page.cellSet.elementAt(i);
            if (pc != lc && (pc instanceof LineCell)) {
                int bWidth = pc.width;
                int bHeight = pc.height;
                int bx = Math.min(pc.x, pc.x + pc.width);
                int bx1 = Math.max(pc.x, pc.x + pc.width);
                int by = Math.min(pc.y, pc.y + pc.height);
                int by1 = Math.max(pc.y, pc.y + pc.height);
                // Vertical against horizontal: the horizontal y must lie within the vertical span
                // and the vertical x within the horizontal span, e.g. vertical x = 100 over y
                // 0..200 meets horizontal y = 50 over x 0..300.
                if (width == 0 && bHeight == 0) {
                    if (ay <= by && ay1 >= by && ax >= bx && ax <= bx1)
                        return true;
                }
                else if (height == 0 && bWidth == 0) {
                    if (ax <= bx && ax1 >= bx && ay >= by && ay <= by1)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the line's grid index, from columnPos for a vertical line and rowPos for a horizontal
     * one, or -1 unless both of its ends also sit on grid lines; a non-negative
     * Utilities.binarySearch result is taken as a match.
     */
    int lineInTable(LineCell lc) {
        // The grid is built on first use and reused until columnPos is set back to null, as toPage
        // and mouseReleased do.
        if (columnPos == null)
            figPageRowCol();
        if (columnPos == null)
            return -1;
        int width = lc.width;
        int height = lc.height;
        if (width != 0 && height != 0)
            return -1;
        int ax = Math.min(lc.x, lc.x + lc.width);
        int ax1 = Math.max(lc.x, lc.x + lc.width);
        int ay = Math.min(lc.y, lc.y + lc.height);
        int ay1 = Math.max(lc.y, lc.y + lc.height);
        if (width == 0) {
            int ixp = Utilities.binarySearch(columnPos, ax);
            if (ixp >= 0 && Utilities.binarySearch(rowPos, ay) >= 0 && Utilities.binarySearch(rowPos, ay1) >= 0) {
                return ixp;
            }
        }
        else {
            int iyp = Utilities.binarySearch(rowPos, ay);
            if (iyp >= 0 && Utilities.binarySearch(columnPos, ax) >= 0 && Utilities.binarySearch(columnPos, ax1) >= 0)
                return iyp;
        }
        return -1;
    }

    /**
     * A cell belongs to the table when all four of its edges lie on grid lines. rRow, when given,
     * receives grid indexes rather than points: left column, top row, and the column and row
     * spans. Zero-width or zero-height cells never qualify.
     */
    boolean cellInTable(PrintCell tc, Rectangle rRow) {
        if (columnPos == null)
            figPageRowCol();
        if (columnPos == null)
            return false;
        int width = tc.width;
        int height = tc.height;
        if (width == 0 || height == 0)
            return false;
        int ax = Math.min(tc.x, tc.x + tc.width);
        int ax1 = Math.max(tc.x, tc.x + tc.width);
        int ay = Math.min(tc.y, tc.y + tc.height);
        int ay1 = Math.max(tc.y, tc.y + tc.height);
        int itop = Utilities.binarySearch(rowPos, ay);
        if (itop < 0)
            return false;
        int ileft = Utilities.binarySearch(columnPos, ax);
        if (ileft < 0)
            return false;
        int ibottom = Utilities.binarySearch(rowPos, ay1);
        if (ibottom < 0)
            return false;
        int iright = Utilities.binarySearch(columnPos, ax1);
        if (iright < 0)
            return false;
        if (rRow != null)
            rRow.setBounds(ileft, itop, iright - ileft, ibottom - itop);
        return true;
    }

    /**
     * A free line gets two end handles and a table line one middle handle, since it can only slide
     * across. A table cell gets none because its size follows the grid, any other cell gets eight,
     * and null gives 0.
     */
    public int getHandleCount(PrintCell pc) {
        int count = 0;
        if (pc == null)
            return count;
        if (pc instanceof LineCell) {
            count = lineInTable((LineCell) pc) < 0 ? 2 : 1;
        }
        else {
            if (cellInTable(pc, null))
                count = 0;
            else
                count = 8;
        }
        return count;
    }

    /**
     * Handle points in page coordinates, reusing ptHandle when one is passed. For rectangles they
     * run clockwise from the top-left: 1 top-left, 2 top middle, 3 top-right, 4 right middle, 5
     * bottom-right, 6 bottom middle, 7 bottom-left, 8 left middle; other numbers give (0,0).
     */
    public Point getRectHandlePoint(PrintCell pc, int nHandle, Point ptHandle) {
        if (ptHandle == null)
            ptHandle = new Point(0, 0);
        if (pc instanceof LineCell) {
            if (nHandle == 1) {
                // Handle 1 of a line depends on the field curHandleCount, not on pc, so it must
                // already hold the selected line's count; with 1 the handle is the midpoint, e.g.
                // a vertical line at (100,10) of height 80 gives (100,50).
                if (curHandleCount == 1) {
                    ptHandle.x = pc.x + pc.width / 2;
                    ptHandle.y = pc.y + pc.height / 2;
                }
                else {
                    ptHandle.x = pc.x;
                    ptHandle.y = pc.y;
                }
            }
            else {
                // Every line handle other than 1 is the far end.
                ptHandle.x = pc.x + pc.width;
                ptHandle.y = pc.y + pc.height;
            }
            return ptHandle;
        }
        int x = 0, y = 0;
        int midx = pc.x + pc.width / 2;
        int midy = pc.y + pc.height / 2;

        switch (nHandle) {
        case 1:
            x = pc.x;
            y = pc.y;
            break;
        case 2:
            x = midx;
            y = pc.y;
            break;
        case 3:
            x = pc.x + pc.width;
            y = pc.y;
            break;
        case 4:
            x = pc.x + pc.width;
            y = midy;
            break;
        case 5:
            x = pc.x + pc.width;
            y = pc.y + pc.height;
            break;
        case 6:
            x = midx;
            y = pc.y + pc.height;
            break;
        case 7:
            x = pc.x;
            y = pc.y + pc.height;
            break;
        case 8:
            x = pc.x;
            y = midy;
            break;
        }
        ptHandle.x = x;
        ptHandle.y = y;
        return ptHandle;
    }

    /**
     * Returns the first handle number whose square of side 2 * DRAG_HANDLE_SIZE around the handle
     * contains the point, or 0. All eight are tested even for lines, so a line's far end reports
     * 2, the first of the handles sharing that point. With size 3, a handle at (100,100) covers 97
     * to 102 on each axis, because Rectangle.contains excludes the right and bottom edges.
     */
    public int atRectHandle(PrintCell pc, int ix, int iy, int DRAG_HANDLE_SIZE) {
        Point ptHandle = null;
        Rectangle r = new Rectangle();
        int nHandleCount = 8;
        int s = DRAG_HANDLE_SIZE * 2;
        for (int i = 1; i <= nHandleCount; i++) {
            ptHandle = getRectHandlePoint(pc, i, ptHandle);
            r.setBounds(ptHandle.x - DRAG_HANDLE_SIZE, ptHandle.y - DRAG_HANDLE_SIZE, s, s);
            if (r.contains(ix, iy)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Hit test in page coordinates; topFirst scans cellSet from the start, otherwise from the end,
     * so Alt in mousePressed reaches the other cell of an overlapping pair. Returns null when
     * nothing is hit.
     */
    public PrintCell atCell(int ix, int iy, boolean topFirst) {
        Print p = (Print) pages;
        Print.Page page = p.getPage(pageIndex);
        PrintCell founded = null;
        int l = page.cellSet.size();
        for (int j = 0; j < l; j++) {
            int i = topFirst ? j : l - 1 - j;
            PrintCell pc = (PrintCell) page.cellSet.elementAt(i);
            if (pc instanceof LineCell) {
                // Axis-aligned lines accept points up to one pixel off their line.
                if (pc.height == 0 && ix >= pc.x && ix <= pc.x + pc.width && iy >= pc.y - 1 && iy <= pc.y + 1)
                    return pc;
                if (pc.width == 0 && iy >= pc.y && iy <= pc.y + pc.height && ix >= pc.x - 1 && ix <= pc.x + 1)
                    return pc;
                // Lines longer than 2 on both axes are hit through a 4 x 4 box at either end;
                // shorter ones fall back to their bounding rectangle.
                if ((pc.width < -2 || pc.width > 2) && (pc.height < -2 || pc.height > 2)) {
                    Rectangle r = new Rectangle(pc.x - 2, pc.y - 2, 4, 4);
                    if (r.contains(ix, iy))
                        return pc;
                    r.setBounds(pc.x + pc.width - 2, pc.y + pc.height - 2, 4, 4);
                    if (r.contains(ix, iy))
                        return pc;
                }
                else {
                    if (pc.contains(ix, iy))
                        return pc;
                }
                // Strictly between the ends on both axes, a point counts when it is within 2
                // pixels vertically of the line at that x; for a line from (0,0) sized 100 x 50, k
                // = 0.5, so at ix = 40 the line is at y 20 and iy = 21 gives ooy = -1, a hit.
                if (pc.width != 0 && pc.height != 0 && (pc.x - ix) * (pc.x + pc.width - ix) < 0 &&
                    (pc.y - iy) * (pc.y + pc.height - iy) < 0) {
                    double k = (double) pc.height / pc.width;
                    int ooy = (int) (pc.y + k * (ix - pc.x));
                    ooy -= iy;
                    if (ooy <= 2 && ooy >= -2)
                        return pc;
                }
            }
            else if (pc.contains(ix, iy)) {
                return pc;
            }
        }
        return founded;
    }

    /**
     * First cell in cellSet order with any handle under the point; its handle number goes into
     * handleData[0] when the array has room.
     */
    public PrintCell atCellHandle(int ix, int iy, int[] handleData) {
        Print p = (Print) pages;
        Print.Page page = p.getPage(pageIndex);
        PrintCell founded = null;
        int l = page.cellSet.size();
        for (int i = 0; i < l; i++) {
            PrintCell pc = (PrintCell) page.cellSet.elementAt(i);
            int nHitTest = atRectHandle(pc, ix, iy, 3);
            if (nHitTest > 0) {
                if (handleData != null && handleData.length > 0)
                    handleData[0] = nHitTest;
                return pc;
            }
        }
        return founded;
    }

    /**
     * Draws the outline in XOR mode straight onto the screen, so drawing the same moveRect twice
     * erases it; callers draw once before each change and once after. moveRect is in component
     * coordinates, and negative sizes are flipped for drawRect. A rectangle of zero width and
     * height draws nothing.
     */
    private void drawMoveFlag(boolean isLine) {
        Graphics g = getGraphics();
        g.setXORMode(xorColor);
        if (isLine)
            g.drawLine(moveRect.x, moveRect.y, moveRect.x + moveRect.width, moveRect.y + moveRect.height);
        else {
            int tmpx = moveRect.x, tmpy = moveRect.y, tmpw = moveRect.width;
            if (tmpw < 0) {
                tmpx += tmpw;
                tmpw = 0 - tmpw;
            }
            int tmph = moveRect.height;
            if (tmph < 0) {
                tmpy += tmph;
                tmph = 0 - tmph;
            }
            if (tmpw > 0 || tmph > 0)
                g.drawRect(tmpx, tmpy, tmpw, tmph);
        }
    }

    /**
     * Finds the cell on page pg whose bounds equal the given rectangle. A vertical line with the
     * same x and y also matches whatever its height, but only when pg or currentPage is the last
     * page.
     */
    Print.PrintCell getCellInPage(int pg, Rectangle moveRect, int currentPage) {
        Print p = (Print) pages;
        Print.Page page = p.getPage(pg);
        if (page == null)
            return null;
        int l = page.cellSet.size();
        int lastPage = pages.getNumberOfPages() - 1;
        for (int i = 0; i < l; i++) {
            PrintCell pc = (PrintCell) page.cellSet.elementAt(i);
            if (moveRect.equals(pc))
                return pc;
            if (moveRect.width == 0 && pc.width == 0 && moveRect.y == pc.y && moveRect.x == pc.x &&
                (pg == lastPage || currentPage == lastPage))
                return pc;
        }
        return null;
    }

    /**
     * Applies the dragged outline in the field moveRect to the matching cell on page pg. The
     * parameter of the same name holds the cell's bounds before the drag and is used only for
     * matching. Table text cells are left unchanged.
     */
    void changePagePos(int pg, Rectangle moveRect, boolean isLine, int currentPage) {
        Print p = (Print) pages;
        Print.Page page = p.getPage(pg);
        PrintCell pc = getCellInPage(pg, moveRect, currentPage);
        if (pc == null)
            return;
        if (pc instanceof TextCell && cellInTable(pc, null))
            return;
        // Moving a table line reflows the whole table; free lines fall through to setBounds below.
        if (pc instanceof LineCell) {
            int inTable = lineInTable((LineCell) pc);
            if (inTable >= 0) {
                if (pc.width == 0) {
                    int nx = this.moveRect.x - xo;
                    // A column line may not reach or pass the column before it, or x 0 for the
                    // first column, which keeps columnPos ascending and widths positive; a
                    // rejected or zero move just repaints.
                    if (inTable == 0 && nx <= 0) {
                        repaintView();
                        return;
                    }
                    else if (inTable > 0 && nx <= columnPos[inTable - 1]) {
                        repaintView();
                        return;
                    }
                    int dx = nx - pc.x;
                    if (dx == 0) {
                        repaintView();
                        return;
                    }
                    // With columnPos {50, 120, 200} and the line at 120 dragged to 150, dx = 30.
                    // Every cell whose left edge is at 120 or more shifts right by 30, and a table
                    // cell from 50 to 120 widens from 70 to 100. A horizontal table line from 50
                    // to 200 grows to 180, and columnPos becomes {50, 150, 230}.
                    int l = page.cellSet.size();
                    for (int k = 0; k < l; k++) {
                        PrintCell pct = (PrintCell) page.cellSet.elementAt(k);
                        if (pct != pc) {
                            int px = Math.min(pct.x, pct.x + pct.width);
                            if (px >= pc.x) {
                                pct.x += dx;
                            }
                            else {
                                if (pct instanceof TextCell && cellInTable(pct, null)) {
                                    if (pct.x + pct.width >= pc.x) {
                                        pct.width += dx;
                                    }
                                }
                                if (pct instanceof LineCell && pct.height == 0 &&
                                    lineInTable((LineCell) pct) >= 0) {
                                    if (pct.x + pct.width >= pc.x) {
                                        pct.width += dx;
                                    }
                                }
                            }
                        }
                    }
                    // Updates the cached grid in place so later grid lookups before the next reset
                    // see the new positions.
                    for (int k = inTable; k < columnPos.length; k++)
                        columnPos[k] += dx;
                    pc.x = nx;
                }
                else {
                    // Mirrors the column case using y, height and rowPos.
                    int ny = this.moveRect.y - yo;
                    if (inTable == 0 && ny <= 0) {
                        repaintView();
                        return;
                    }
                    else if (inTable > 0 && ny <= rowPos[inTable - 1]) {
                        repaintView();
                        return;
                    }
                    int dy = ny - pc.y;
                    if (dy == 0) {
                        repaintView();
                        return;
                    }
                    int l = page.cellSet.size();
                    for (int k = 0; k < l; k++) {
                        PrintCell pct = (PrintCell) page.cellSet.elementAt(k);
                        if (pct != pc) {
                            int py = Math.min(pct.y, pct.y + pct.height);
                            if (py >= pc.y) {
                                pct.y += dy;
                            }
                            else {
                                if (pct instanceof TextCell && cellInTable(pct, null)) {
                                    if (pct.y + pct.height >= pc.y) {
                                        pct.height += dy;
                                    }
                                }
                                if (pct instanceof LineCell && pct.width == 0 &&
                                    lineInTable((LineCell) pct) >= 0) {
                                    if (pct.y + pct.height >= pc.y) {
                                        pct.height += dy;
                                    }
                                }
                            }
                        }
                    }
                    for (int k = inTable; k < rowPos.length; k++)
                        rowPos[k] += dy;
                    pc.y = ny;
                }
                repaintView();
                return;
            }
        }
        // Free cells and free lines take the outline as it stands, converted back to page
        // coordinates.
        pc.setBounds(this.moveRect.x - xo, this.moveRect.y - yo, this.moveRect.width, this.moveRect.height);
        repaintView();
    }

    public void mouseReleased(MouseEvent e) {
        // The right button opens the popup even for read-only pages; otherwise read-only pages
        // ignore the release.
        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) > 0) {
            onPopupMenu(e.getX(), e.getY());
            return;
        }
        Print p = (Print) pages;
        if (p.editable == 0)
            return;
        Print.Page page = p.getPage(pageIndex);
        // An outline is drawn as a line in Shift line-append mode or when a line is selected.
        boolean isLine = nAppendMode == 2 || pActiveCell instanceof LineCell;
        // Runs the edit on every page: pageIndex is switched and the grid and selection cleared,
        // so changePagePos matches and measures against that page's own cells. Cells with
        // identical bounds on other pages, such as a repeated header, change the same way.
        // Afterwards the original page and selection are restored with an empty grid.
        if (pActiveCell != null) {
            PrintCell pc = pActiveCell;
            Rectangle moveRect = new Rectangle(pc);
            int mp = pageIndex;
            int l = pages.getNumberOfPages();
            for (int k = 0; k < l; k++) {
                pageIndex = k;
                columnPos = null;
                rowPos = null;
                pActiveCell = null;
                changePagePos(k, moveRect, isLine, mp);
            }
            columnPos = null;
            rowPos = null;
            pageIndex = mp;
            pActiveCell = pc;
        }
        if (bDrawing) {
            bDrawing = false;
            // The last XOR draw erases the outline before anything is added.
            drawMoveFlag(isLine);
            if (nAppendMode > 0) {
                // Ctrl-drag (mode 1) adds an empty text cell in page coordinates and opens editing
                // at its centre, which startEditCell takes in component coordinates with the
                // offsets, hence the subtract and add back; a zero width or height adds nothing.
                if (nAppendMode == 1 && moveRect.width != 0 && moveRect.height != 0) {
                    moveRect.x -= xo;
                    moveRect.y -= yo;
                    page.addText("", moveRect, "", new Font("宋体", Font.PLAIN, 12), Color.black,
                             20608, 2);
                    moveRect.x += xo;
                    moveRect.y += yo;
                    p.startEditCell(this, pageIndex, moveRect.x + moveRect.width / 2, xo,
                                    moveRect.y + moveRect.height / 2, yo);
                    pActiveCell = p.cellAtachEditTextComponent;
                }
                else if (nAppendMode == 2 && (moveRect.width != 0 || moveRect.height != 0)) {
                    moveRect.x -= xo;
                    moveRect.y -= yo;
                    LineCell lc = page.addLine(moveRect, 257, Color.black);
                    pActiveCell = lc;
                    repaintView();
                }
            }
        }
        // Leaves the view idle after every release, whether or not a gesture was drawing.
        bDrawing = false;
        nAppendMode = 0;
    }

    public void mouseClicked(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {
        // Start of a press-drag-release gesture; the position is stored before the read-only check
        // so mouseDragged's move deltas start here.
        lastMouseY = e.getY();
        lastMouseX = e.getX();
        PrintCell oldPC = pActiveCell;
        Print p = (Print) pages;
        if (p.editable == 0)
            return;
        // A left double-click that starts in-place editing selects the edited cell and ends the
        // gesture.
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0 && e.getClickCount() == 2) {
            p.startEditCell(this, pageIndex, e.getX(), xo, e.getY(), yo);
            if (p.isEditing()) {
                pActiveCell = p.cellAtachEditTextComponent;
                curHandleCount = getHandleCount(pActiveCell);
                repaintView();
                return;
            }
        }
        // Page coordinates for the hit test, with Alt reversing its order; editing is stopped on
        // any single press, after the test.
        PrintCell pc = atCell(e.getX() - xo, e.getY() - yo, !e.isAltDown());
        if (p.isEditing())
            p.stopEditCell(this);
        if (pc != null) {
            if (pActiveCell != pc) {
                pActiveCell = pc;
                repaintView();
            }
        }
        else {
            // keep the current selection when a handle of it was hit
            if (pActiveCell != null && atRectHandle(pActiveCell, e.getX() - xo, e.getY() - yo, 3) != 0) {

            }
            else {
                // A press on empty space away from the selection's handles clears the selection,
                // repainting only if something was selected.
                pActiveCell = pc;
                if (oldPC != null)
                    repaintView();
            }
        }
        // Captured once per gesture; getRectHandlePoint and mouseDragged read it.
        curHandleCount = getHandleCount(pActiveCell);
        nAppendMode = 0;
        bDrawing = true;
        moveHandle = 0;
        // Ctrl starts text append and Shift line append; with both held Shift wins.
        if (e.isControlDown())
            nAppendMode = 1;
        if (e.isShiftDown())
            nAppendMode = 2;
        // The outline starts at zero size at the press point, or as the selected cell's bounds in
        // component coordinates, so resizing starts from the cell.
        moveRect.setBounds(e.getX(), e.getY(), 0, 0);
        if (pActiveCell != null) {
            moveHandle = atRectHandle(pActiveCell, e.getX() - xo, e.getY() - yo, 3);
            moveRect.setBounds(pActiveCell.x + xo, pActiveCell.y + yo, pActiveCell.width,
                               pActiveCell.height);
        }
        boolean isLine = nAppendMode == 2 || pActiveCell instanceof LineCell;
        drawMoveFlag(isLine);
    }

    /**
     * Each drag erases the previous outline, reshapes moveRect for the grabbed handle and draws it
     * again. Edge and corner handles move only their own sides; for handle 8 with x 100 and width
     * 50, dragging to x 90 gives width 60 at x 90, so the right edge stays at 150.
     */
    public void mouseDragged(MouseEvent e) {
        Print p = (Print) pages;
        if (p.editable == 0)
            return;
        boolean isLine = nAppendMode == 2 || pActiveCell instanceof LineCell;
        if (bDrawing) {
            drawMoveFlag(isLine);
            switch (moveHandle) {
            case 1:
                // A table line's single handle only slides it across: a vertical line follows the
                // mouse x, a horizontal one the mouse y.
                if (curHandleCount == 1) {
                    if (pActiveCell.width == 0)
                        moveRect.x = e.getX();
                    else
                        moveRect.y = e.getY();
                }
                else {
                    moveRect.width += moveRect.x - e.getX();
                    moveRect.height += moveRect.y - e.getY();
                    moveRect.x = e.getX();
                    moveRect.y = e.getY();
                }
                break;
            case 2:
                // For a line, handle 2 is the far end, so the start stays put and the end follows
                // the mouse.
                if (pActiveCell instanceof LineCell) {
                    moveRect.setBounds(moveRect.x, moveRect.y, e.getX() - moveRect.x, e.getY() - moveRect.y);
                    break;
                }
                moveRect.height += moveRect.y - e.getY();
                moveRect.y = e.getY();

                break;
            case 3:
                moveRect.width += e.getX() - (moveRect.x + moveRect.width);
                moveRect.height += moveRect.y - e.getY();
                moveRect.y = e.getY();
                break;
            case 4:
                moveRect.width += e.getX() - (moveRect.x + moveRect.width);
                break;
            case 5:
                moveRect.setBounds(moveRect.x, moveRect.y, e.getX() - moveRect.x, e.getY() - moveRect.y);
                break;
            case 6:
                moveRect.height += e.getY() - moveRect.y - moveRect.height;
                break;
            case 7:
                moveRect.width += moveRect.x - e.getX();
                moveRect.height += e.getY() - moveRect.y - moveRect.height;
                moveRect.x = e.getX();
                break;
            case 8:
                moveRect.width += moveRect.x - e.getX();
                moveRect.x = e.getX();
                break;
            default:
                // With no handle grabbed and no selection, a new rubber band runs from the press
                // point. A table line slides across, and a free cell moves by the mouse delta
                // since the last event; table text cells (count 0) stay still.
                if (pActiveCell == null) {
                    moveRect.setBounds(moveRect.x, moveRect.y, e.getX() - moveRect.x, e.getY() - moveRect.y);
                }
                else if (curHandleCount == 1) {
                    if (pActiveCell.width == 0)
                        moveRect.x = e.getX();
                    else
                        moveRect.y = e.getY();
                }
                else if (curHandleCount != 0) {
                    int dix = e.getX() - lastMouseX;
                    int diy = e.getY() - lastMouseY;
                    moveRect.setBounds(moveRect.x + dix, moveRect.y + diy, moveRect.width, moveRect.height);
                    lastMouseY = e.getY();
                    lastMouseX = e.getX();
                }
            }
            drawMoveFlag(isLine);
        }
    }

    /**
     * Cursor feedback only: over a handle of the selection it shows the way that handle resizes,
     * and for rectangles it is left alone while a drag is in progress.
     */
    public void mouseMoved(MouseEvent e) {
        Print p = (Print) pages;
        if (p.editable == 0)
            return;
        if (pActiveCell != null) {
            int hitTest = atRectHandle(pActiveCell, e.getX() - xo, e.getY() - yo, 3);
            if (pActiveCell instanceof LineCell) {
                if (hitTest == 0)
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                else if (curHandleCount == 1) {
                    if (pActiveCell.width == 0)
                        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                    else
                        setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                }
                else
                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
            else {
                if (!bDrawing) {
                    switch (hitTest) {
                    case 1:
                        setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                        break;
                    case 2:
                        setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                        break;
                    case 3:
                        setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                        break;
                    case 4:
                        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                        break;
                    case 5:
                        setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                        break;
                    case 6:
                        setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                        break;
                    case 7:
                        setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                        break;
                    case 8:
                        setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                        break;
                    default:
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
        }
        else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void mouseExited(MouseEvent e) {}

    /**
     * Exports the pages and returns the file path. It returns null when the dialog is cancelled or
     * overwriting is declined, when pages is not a Print, when fileExt is neither DOC nor XLS in
     * any case, or when the export reports failure. With isSaveFileName false no dialog is shown
     * and a numbered file in the fixed temp directory is used, as the mail action needs.
     */
    String toWinFile(boolean isSaveFileName, String fileExt) {
        String path = null;
        String tempPath = "c:/temp/";
        // The temp directory is created when missing, on every call.
        File tmpPathFile = new File(tempPath);
        if (!tmpPathFile.isDirectory())
            tmpPathFile.mkdir();
        if (isSaveFileName) {
            FileNameChooser chooser = new FileNameChooser();
            chooser.setFileFilter(new FileNameLikeFileFilter(new StringBuffer("*.").append(fileExt).
                                  toString()));
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            chooser.setCurrentDirectory(new File(Utilities.getUserDir()));
            if (chooser.showDialog(this, "保存") == JFileChooser.APPROVE_OPTION) {
                File selectedFile = chooser.getSelectedFile();
                if (selectedFile != null) {
                    if (!selectedFile.exists() ||
                        Message.showQuestionDialog("提示",
                                                   new StringBuffer("文件'").append(selectedFile).append(
                                                           "'已存在，是否覆盖?").
                                                   toString()) == JOptionPane.YES_OPTION) {
                        path = selectedFile.getAbsolutePath();
                    }
                }
            }
        }
        else
            path = ExtObject.getIncFileName(tempPath, "TMPMAIL_", fileExt);
        if (path == null)
            return null;
        String frameTitle = getFrameTitle();
        if (pages instanceof Print) {
            if (("DOC".equalsIgnoreCase(fileExt) &&
                 PrintToWord.printToWord((Print) pages, path)) ||
                ("XLS".equalsIgnoreCase(fileExt) &&
                 PrintToExcel.printToExcel((Print) pages, path,
                    frameTitle != null ? frameTitle : "Sheet1"))) {
                return path;
            }
        }
        return null;
    }

    /**
     * Walks up the parent chain to the nearest JInternalFrame and returns its title, or null when
     * there is none.
     */
    String getFrameTitle() {
        for (Component frame = this; frame != null; frame = frame.getParent()) {
            if (frame instanceof JInternalFrame)
                return ( (JInternalFrame) frame).getTitle();
        }
        return null;
    }

    /**
     * Appends one part by copying emailMimeBodyPart into an array one longer; the mail action
     * clears the list before prepareEMailInfo and sends these parts after the body and the DOC. A
     * null type becomes application/octet-stream.
     */
    public void addMailAttachment(String fileName, byte[] data, String type) throws
            MessagingException {
        if (type == null)
            type = "application/octet-stream";
        Message.debugPrint(new StringBuffer(
                "PreviewView:addMailAttachment fileName=").append(fileName).
                           append(",data=").append(data).toString());
        EMail.MailAttachment thisAttFile = new EMail.MailAttachment(fileName, data, type);
        MimeBodyPart[] ori = emailMimeBodyPart;
        int oriL = ori != null ? ori.length : 0;
        emailMimeBodyPart = new MimeBodyPart[oriL + 1];
        if (ori != null)
            System.arraycopy(ori, 0, emailMimeBodyPart, 0, ori.length);
        emailMimeBodyPart[oriL] = thisAttFile;
    }

    /**
     * Writes a version byte 1, then the frame title, save id and format name, each null written as
     * empty, then the editable flag and all pages through PageWrite; a reader must take them in
     * this order.
     */
    public void saveTo(Print p, DataOutput out) throws IOException {
        String frameTitle = getFrameTitle();
        out.writeByte(1);
        out.writeUTF(frameTitle != null ? frameTitle : "");
        out.writeUTF(p.saveID != null ? p.saveID : "");
        out.writeUTF(p.saveFmtnm != null ? p.saveFmtnm : "");
        out.writeInt(p.editable);
        PageWrite pw = new PageWrite(out);
        pw.writePages((Print) pages);
    }

    public void actionPerformed(ActionEvent e) {
        // Delete removes the selected cell from the current page only.
        if (deleteItem == e.getSource() && pActiveCell != null) {
            Print p = (Print) pages;
            Print.Page page = p.getPage(pageIndex);
            page.cellSet.removeElement(pActiveCell);
            pActiveCell = null;
            repaintView();
            return;
        }
        if (menuItem == e.getSource()) {
            toWinFile(true, "DOC");
            return;
         }
        if (menuExcelItem == e.getSource()) {
            toWinFile(true, "XLS");
            return;
        }
        if (menuEMailItem == e.getSource()) {
            // The interpose Tac's prepareEMailInfo receives this view and emailAccountInfo before
            // the dialog is filled; emailMimeBodyPart is cleared first, so only parts added from
            // here on are sent.
            Tac tac = pages.getInterposeTac();
            emailMimeBodyPart = null;
            if (tac != null) {
                tac.callProc("prepareEMailInfo", null, new Object[] { this, emailAccountInfo });
            }
            // Reorders the account info into dialog order, matching titles by index: host, login
            // user, login password, recipient, sender, subject, body; indexes 6 and 7 are
            // optional.
            String[] data = {
                    emailAccountInfo[1],
                    emailAccountInfo.length <= 6 ? null : emailAccountInfo[6],
                    emailAccountInfo.length <= 7 ? null : emailAccountInfo[7],
                    emailAccountInfo[2],
                    emailAccountInfo[0],
                    emailAccountInfo[3],
                    emailAccountInfo[4]
            };
            // A blank host loads host, user and password from sysoptions2 group 16, rows ord 1, 7
            // and 8, overwriting the user and password too; failures are printed and the dialog
            // opens with what it has.
            if (data[0] == null || data[0].trim().length() == 0) {
                try {
                    Object[][] smtpA = JDBC.
                                       sqlSelect3(
                            "select ord,vtext from sysoptions2 where grp=16 and (ord=1 or ord=7 or ord=8)");
                    if (smtpA != null) {
                        for (int i = 0; i < smtpA.length; i++) {
                            int ord = ( (Number) smtpA[i][0]).intValue();
                            String smtp = Utilities.getAsString(smtpA[i][1]);
                            if (ord == 1)
                                data[0] = smtp;
                            if (ord == 7)
                                data[1] = smtp;
                            if (ord == 8)
                                data[2] = smtp;
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A missing sender falls back to the email stored for the current work code; errors
            // leave it null.
            if (data[4] == null) {
                try {
                    data[4] = JDBC.sqlSelectString(new StringBuffer(
                            "select email from wcode where wcode='").append(
                            ErpdataConfig.currentConfig.curWCode).append("'").toString());
                }
                catch (Exception ex) {}
            }
            String[] titles = {
                    "SMTP服务器", "SMTP校验帐户", "SMTP校验口令", "接受人地址", "发送人地址", "主题", "邮件内容"};
            // data and titles are paired by index, so their lengths must agree.
            if (data.length != titles.length)
                throw new IllegalArgumentException();
            JTextComponent[] texts = new JTextComponent[titles.length];
            JComponent[] cs = new JComponent[texts.length];
            for (int i = 0; i < texts.length; i++) {
                // Field 6 (body) is a scrolled text area and field 2 (password) a password field.
                // Field 3 is a picker when index 8 supplies choices, and the rest are plain text
                // fields.
                if (i == 6) {
                    texts[i] = new JTextArea(6, 80);
                }
                else if (i == 3 && emailAccountInfo.length > 8 && emailAccountInfo[8] != null) {
                    // each line is "label<TAB>address" or just "address"
                    String[] s = Utilities.splitString(emailAccountInfo[8], '\n');
                    // Splits each line in place at its first tab: d1 gets the label and s keeps
                    // the address, so "Team<TAB>x" gives label Team and value x; a line without a
                    // tab serves as both.
                    String[] d1 = new String[s.length];
                    for (int k = 0; k < s.length; k++) {
                        int p = s[k].indexOf('\t');
                        if (p >= 0) {
                            d1[k] = s[k].substring(0, p);
                            s[k] = s[k].substring(p + 1);
                        }
                        else {
                            d1[k] = s[k];
                        }
                    }
                    texts[i] = new JTextFieldA(new ListAidInputer("接受人地址", d1, s, ","));
                    ( (JTextFieldA) texts[i]).setReplaceSelectionMode(true);
                }
                else {
                    texts[i] = i != 2 ? new JTextField(20) : new JPasswordField(20);
                }
                if (data[i] != null)
                    texts[i].setText(data[i]);
                if (texts[i] instanceof JTextArea)
                    cs[i] = new JScrollPane(texts[i]);
                else
                    cs[i] = texts[i];
            }
            DialogPanel d = new DialogPanel();
            DialogPanel.createPanel(d, titles, cs, 15, 20, 8, 30, 3, 5);
            // Any result other than 0 is treated as cancel.
            if (d.showDialog("发送邮件") != 0)
                return;
            // Reads every field back trimmed, so edits in the dialog replace the defaults.
            for (int i = 0; i < texts.length; i++) {
                String tv;
                if (texts[i] instanceof JPasswordField)
                    tv = new String(((JPasswordField) texts[i]).getPassword());
                else
                    tv = texts[i].getText();
                if (tv != null)
                    tv = tv.trim();
                data[i] = tv;
            }
            // The document is written to a temp file before any connection; a failed export ends
            // the action without a message.
            String tmpFile = toWinFile(false, "DOC");
            if (tmpFile == null)
                return;
            EMail email = new EMail();
            email.setHost(data[0]);
            // Login is set only for a non-blank user, and the sender only when one was given.
            if (data[1] != null && data[1].trim().length() > 0)
                email.setMailUser(data[1].trim(), data[2]);
            if (data[4] != null && data[4].trim().length() > 0)
                email.setMailFrom(data[4].trim());
            // The attachment is named from index 5 when supplied, otherwise after the temp file
            // path.
            String mailAttachFileName = emailAccountInfo.length <= 5 ? null :
                                        emailAccountInfo[5];
            if (mailAttachFileName == null)
                mailAttachFileName = tmpFile;
            try {
                // The mail carries the body text, then the generated DOC, then any extra parts;
                // any failure from opening the file to sending goes to Message.printException.
                Object[] attLst = new Object[2 + (emailMimeBodyPart != null ? emailMimeBodyPart.length : 0)];
                attLst[0] = data[6];
                attLst[1] = new EMail.MailAttachment(mailAttachFileName,
                        new FileInputStream(tmpFile));
                if (emailMimeBodyPart != null)
                    System.arraycopy(emailMimeBodyPart, 0, attLst, 2, emailMimeBodyPart.length);
                email.addMail(data[3], data[5],
                              attLst
                        );
                email.send();
                Message.showInformationDialog("发送邮件", "邮件发送成功");
            }
            catch (Exception ex2) {
                Message.printException(ex2, MainApp.isDebug);
            }
            return;
        }

    }

    /**
     * Rebuilds the popup for the current selection and opens it at the click, kept on screen. The
     * delete item is offered only for an editable set whose selection is a free text cell or a
     * free line.
     */
    private void onPopupMenu(int x, int y) {
        Point pOnScreen = getLocationOnScreen();
        Print p = (Print) pages;
        if (p.editable != 0) {
            if (deleteItem == null) {
                deleteItem = new JMenuItem("删除元素");
                deleteItem.addActionListener(this);
            }
            // Removes any earlier delete item first so it never appears twice.
            for (int k = 0; k < attrMenu.getComponentCount(); k++) {
                if (deleteItem == attrMenu.getComponent(k)) {
                    attrMenu.remove(k);
                    break;
                }
            }
            boolean needShow = false;
            if (pActiveCell instanceof TextCell && !cellInTable(pActiveCell, null))
                needShow = true;
            if (!needShow && pActiveCell instanceof LineCell &&
                lineInTable((LineCell) pActiveCell) < 0)
                needShow = true;
            if (needShow)
                attrMenu.add(deleteItem);
        }
        // Converts the click to screen coordinates, matching the menu's setLocation.
        x += pOnScreen.x;
        y += pOnScreen.y;
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension tDim = attrMenu.getSize();
        // Before the first show the menu has no size, so it is shown once to measure it.
        if (tDim == null || tDim.width == 0) {
            attrMenu.setLocation(x, y);
            attrMenu.setVisible(true);
            tDim = attrMenu.getSize();
        }
        boolean showed = false;
        // Pulls the menu back so its right and bottom edges stay on screen, showing it again when
        // moved or not yet visible.
        if (x + tDim.width > d.width) {
            x = d.width - tDim.width;
            showed = true;
        }
        if (y + tDim.height > d.height) {
            y = d.height - tDim.height;
            showed = true;
        }
        if (showed || !attrMenu.isVisible()) {
            attrMenu.setLocation(x, y);
            attrMenu.setVisible(true);
        }
    }

    public int getDrawScale() {
        // Current zoom in percent.
        return dblDrawRate;
    }

    /**
     * Zoom choices in percent, indexed by setDrawRate and drawRateIndex; index 0 (100 percent) is
     * the default.
     */
    static final int[] listPreviewRate = {
            100, 50, 25, 150, 200
    };
    private int xo; // x offset
    private int yo; // y offset
    /**
     * Sorted x and y positions of the current page's table grid; null means not built yet, and
     * both are reset together whenever the page or cells change.
     */
    int[] columnPos = null;
    int[] rowPos = null;
    /**
     * Handle count of the selection, captured at each press.
     */
    int curHandleCount;
    /**
     * Selected cell on the current page, or null.
     */
    PrintCell pActiveCell;
    /**
     * 0 normal, 1 text append (Ctrl), 2 line append (Shift); reset after every release.
     */
    int nAppendMode;
    /**
     * Gesture outline in component coordinates; subtracting xo and yo gives page coordinates when
     * it is applied.
     */
    private Rectangle moveRect = new Rectangle();
    /**
     * Any colour erases correctly here, because XOR applied twice restores the pixels.
     */
    Color xorColor = new Color(0, 128, 128);
    int mouseMode;
    /**
     * True from a press on editable pages until the release.
     */
    boolean bDrawing;
    /**
     * Handle grabbed at the press, or 0 when none was under the mouse.
     */
    int moveHandle;
    /**
     * Last mouse position, used to move a free cell by the delta between drag events.
     */
    int lastMouseX;
    int lastMouseY;
    int[] cellHandles = new int[1];

    /**
     * Extra mail parts gathered by addMailAttachment, sent after the body and the DOC.
     */
    MimeBodyPart[] emailMimeBodyPart;
}
