/*
 * Builds a Word document from a paged Print document by driving Word through COM, one page at a
 * time. For each page, setPageIndex wraps the page's cells in TextCell objects and measures the
 * page, then hands that one shared Vector to two parsers. TextParser turns intersecting line cells
 * into a grid of row and column boundaries with merge regions, and marks each text or checkbox
 * cell with its grid position and whether it lies above the grid. LineParser groups the remaining
 * text cells into rows. genWordFilePage then types the lines above the grid, builds the table, and
 * types the rest, so setPageIndex must run before each genWordFilePage call.
 */
package melrarix.win;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import melrarix.print.Print;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * Exports a Print document to a Microsoft Word file.
 */
public class PrintToWord {

    // Print document data.
    Print print;
    /**
     * Target path; printToWord appends ".DOC" when the name does not already end in ".doc" in any
     * letter case.
     */
    String wordFile;
    /**
     * Anchored at the origin and reaching the farthest right and bottom edge of the current page's
     * cells; only the first page's value sizes the Word page.
     */
    Rectangle m_pageRect;
    /**
     * Wrapped cells of the current page; the same Vector instance is kept by TextParser as its
     * cellList, and both parsers annotate or read these objects.
     */
    Vector wordCell;
    TextParser wordTable;
    LineParser lineTexts;

    /**
     * Only allocates per-page containers; Word is not started until genWordFile.
     */
    public PrintToWord(Print print, String filePath) {
        this.print = print;
        wordFile = filePath;
        wordCell = new Vector();
        m_pageRect = new Rectangle();
        wordTable = new TextParser();
        lineTexts = new LineParser();
    }

    // Word variables.
    MSWordApp msWordApp;
    /**
     * Word application object; its Selection carries all typing, and its Visible property decides
     * whether the document is closed after saving.
     */
    ActiveXComponent doc;
    Dispatch documents;
    Dispatch document;

    /**
     * Save the print document as word file.
     * @return boolean
     */
    public boolean genWordFile() throws Exception {
        // Returns before Word is started, so close() then has no application to shut.
        if (wordFile == null || print == null || print.getNumberOfPages() == 0) {
            return false;
        }

        // Initialize and Open WordApplication.
        msWordApp = new MSWordApp(MainApp.isDebug); // Open MS Word.
        doc = msWordApp.getWordApp();
        documents = msWordApp.getDocuments();
        // Shared Variants used later by the table, checkbox and form-field calls.
        one = new Variant(1);
        trueValue = new Variant(true);
        falseValue = new Variant(false);
        optional = new Variant(-1);
        document = Dispatch.call(documents, "Add").toDispatch();

        // Start output of the pages.
        ProgressBar progress = new ProgressBar("生成Word文件(共" + print.getNumberOfPages() + "页)", print.getNumberOfPages() * 2);
        // Two progress steps per page: odd after loading, even after writing; with 3 pages the
        // maximum is 6 and page index 1 reaches 3 and then 4.
        try {
            for (int i = 0; i < print.getNumberOfPages(); i++) {
                progress.setProgressText("第" + (i + 1) + "页");
                // Loads the page's cells and parses them; genWordFilePage reads only what this
                // leaves behind.
                setPageIndex(i);
                progress.setProgressValue(2 * i + 1);
                genWordFilePage(i);
                progress.setProgressValue(2 * i + 2);
            }
        } finally {
            // The progress window is disposed even when a COM call throws; the exception still
            // reaches the caller.
            progress.dispose();
        }

        // Save file and close.
        Dispatch.call(document, "SaveAs", wordFile);

        // With the Word window visible the document stays open; otherwise only the document is
        // closed here, and the application is closed by close().
        if (!doc.getProperty("Visible").getBoolean()) {
            Dispatch.call(document, "Close");
        }

        return true;
    }

    /**
     * Write the currently loaded page into the Word document.
     * @param pageNo Page index
     */
    public void genWordFilePage(int pageNo) throws Exception {
        // A page with no cells writes nothing at all, not even the page break that would otherwise
        // start it.
        if (wordCell.size() == 0) {
            return;
        }

        // Page size is set from the first written page only and applies to the whole document; a
        // 500-wide page with 4 columns gets width 500 + 8*4 + 120 = 652.
        if (pageNo == 0) {

            // First Page, setup print page size.
            Dispatch pageSetup = Dispatch.get(document, "PageSetup").toDispatch();
            Dispatch.put(pageSetup, "PageWidth", new Float(m_pageRect.width + colExtWidth * wordTable.getColCount() + 120));
            int gg = m_pageRect.height;
            // Pages shorter than 400 keep the document's default height; a 600-tall page gets 670.
            if (m_pageRect.height >= 400) {
                Dispatch.put(pageSetup, "PageHeight", new Float(m_pageRect.height + 70));
            }
        }

        // Everything is typed at the Selection, whose position is left at the end by the previous
        // steps, so the call order below is the output order.
        Dispatch selection = Dispatch.get(doc, "Selection").toDispatch();
        Dispatch paragraphs = Dispatch.get(selection, "Paragraphs").toDispatch();

        // Add a PAGEBREAK to new a page.
        if (pageNo > 0) {
            Dispatch.call(selection, "InsertBreak", new Variant(7));
        }

        Object objOption = null;

        // Text lines above the table region.
        for (int i = 0; i < lineTexts.lineTexts.size(); i++) {
            TextLine line = (TextLine) lineTexts.lineTexts.elementAt(i);
            if (line.isAtHeader()) {
                Dispatch rangbody = Dispatch.get(paragraphs, "Last").toDispatch();
                line.putIntoParagraph(rangbody, selection);
            }
        }

        // Case 1: Case with a valid table region.
        if (wordTable.getRowCount() > 0 && wordTable.getColCount() > 0) {

            // Last paragraph, where the table goes.
            Dispatch rangbody = Dispatch.get(paragraphs, "Last").toDispatch();

            // Write default text.
            Dispatch.call(selection, "TypeText", " ");
            Dispatch.call(selection, "TypeParagraph");

            // Selection font.
            Dispatch selFont = Dispatch.get(selection, "Font").toDispatch();

            // Set font properties for each table cell contents.
            for (int row = 0; row < wordTable.getRowCount(); row++) {
                for (int col = 0; col < wordTable.getColCount(); col++) {
                    TextCell cell = wordTable.getCell(row, col);
                    if (cell != null && cell.getType() == 2) {
                        Print.TextCell pcell = (Print.TextCell) cell.cell;
                        Dispatch.put(selFont, "Color", new Variant(pcell.color.getRGB()));
                        Dispatch.put(selFont, "Bold", new Variant(pcell.font.isBold() ? 1 : 0));
                        Dispatch.put(selFont, "Italic", new Variant(pcell.font.isItalic() ? 1 : 0));
                        Dispatch.put(selFont, "Name", pcell.font.getFontName());
                        // Sizes are scaled by fontScale, so a 12-point Java font becomes 8.4.
                        Dispatch.put(selFont, "Size", new Variant((fontScale * pcell.font.getSize())));
                    }
                }
            }

            // Generating Table.
            Dispatch rang2 = Dispatch.get(rangbody, "Range").toDispatch();
            Dispatch tables1 = Dispatch.get(rang2, "Tables").toDispatch();
            // Word creates the table with the parsed row and column counts; its cells are
            // addressed from 1 while the grid counts from 0.
            Dispatch table = Dispatch.call(tables1, "Add", rang2,
                    new Variant(wordTable.getRowCount()),
                    new Variant(wordTable.getColCount()),
                    trueValue, falseValue).toDispatch();

            // Fill table cells and set column widths.
            for (int row = 0; row < wordTable.getRowCount(); row++) {
                for (int col = 0; col < wordTable.getColCount(); col++) {
                    Dispatch cellTable = Dispatch.call(table, "Cell",
                            new Variant(row + 1), new Variant(col + 1)).toDispatch();

                    // Width is set as whole column.
                    if (row == 0) {
                        Dispatch columnTable = Dispatch.get(cellTable, "Column").toDispatch(); // Set width.
                        Dispatch.put(columnTable, "Width", new Float((wordTable.getColWidth(col) + colExtWidth) * fontScale));
                    }

                    // Only text and checkbox cells carry a grid position; a null result leaves the
                    // Word cell empty.
                    TextCell sncell = wordTable.getCell(row, col);
                    if (sncell != null) {
                        Dispatch rang3 = Dispatch.get(cellTable, "Range").toDispatch();

                        // Set Table Cell Contents and Properties.
                        if (sncell.getType() == 3) { // CheckBox cell.

                            // Now, Add a CheckBox in range size.
                            Dispatch dspTMP = Dispatch.get(rang3, "FormFields").toDispatch();
                            // Item(1) takes the first form field in the cell's range, which is the
                            // one just added when the cell held none before.
                            Dispatch.call(dspTMP, "Add", rang3, new Variant(71));
                            Dispatch dsp = Dispatch.call(dspTMP, "Item", one).toDispatch();
                            dspTMP = Dispatch.get(dsp, "CheckBox").toDispatch();
                            Dispatch.put(dspTMP, "AutoSize", falseValue);
                            Dispatch.put(dspTMP, "Size", new Variant(10.0));
                            // The checkbox is ticked without reading the source BoolCell's state.
                            Dispatch.put(dspTMP, "Value", trueValue);

                        // Put in the cell text.
                        } else {

                            // Setting Text replaces whatever the cell range held.
                            Dispatch.put(rang3, "Text", sncell.getText());
                            Dispatch ft2 = Dispatch.get(rang3, "Font").toDispatch();
                        }

                        // Set horizontal text alignment from the cell format.
                        Dispatch pa3 = Dispatch.get(rang3, "Paragraphs").toDispatch();
                        // Bit 0x1000 wins over 0x2000, and a format with neither gives 0; checkbox
                        // cells report format 0.
                        byte talignment = 0;
                        if ((sncell.getFormat() & 0x1000) > 0) {
                            talignment = 1;
                        } else if ((sncell.getFormat() & 0x2000) > 0) {
                            talignment = 2;
                        }
                        Dispatch.put(pa3, "Alignment", new Variant(talignment));

                        // set vertical align of table cell,middle
                        if ((sncell.getFormat() & 0x4000) > 0) {
                            Dispatch.put(cellTable, "VerticalAlignment", new Variant(1));
                        }
                    }
                }
            }

            // Merge cells.
            Rectangle mcell = new Rectangle();
            // Regions were recorded in row-major scan order, so this loop merges them from the
            // last found back to the first.
            for (int i = wordTable.getMergeNum() - 1; i >= 0; i--) {
                wordTable.findMergeCell(i, mcell);
                // mcell is not geometry: x and y hold the start row and column, width and height
                // the end row and column, so equal pairs describe a single cell.
                if (mcell.x == mcell.width && mcell.y == mcell.height) {
                    continue;
                }
                Dispatch cell1 = Dispatch.call(table, "Cell", new Variant(mcell.x + 1), new Variant(mcell.y + 1)).toDispatch();
                Dispatch cell2 = Dispatch.call(table, "Cell", new Variant(mcell.width + 1), new Variant(mcell.height + 1)).toDispatch();
                Dispatch.call(cell1, "Merge", cell2);
            }

            // Move cursor out of the table range.
            Dispatch rangetable = Dispatch.get(table, "Range").toDispatch();
            // The cursor is placed one position past the table's end so the following lines are
            // typed below the table.
            int iend = Dispatch.get(rangetable, "End").toInt();
            Dispatch.call(selection, "SetRange", new Variant(iend + 1), new Variant(iend + 1));
        }

        // Lines not above the table, or every line when the page has no table, are written after
        // it.
        for (int i = 0; i < lineTexts.lineTexts.size(); i++) {
            TextLine line = (TextLine) lineTexts.lineTexts.elementAt(i);
            if (!line.isAtHeader()) {
                Dispatch rangbody = Dispatch.get(paragraphs, "Last").toDispatch();
                line.putIntoParagraph(rangbody, selection);
            }
        }
        // Closes the page's content with a paragraph mark before the next page's break.
        Dispatch.call(selection, "TypeParagraph");
    }

    // Cell width extension set.
    static int colExtWidth = 8;

    /**
     * Clears the data of the current page.
     */
    public void emptyPage() {
        // Clears the per-page state; the parsers' row, column and merge counts are not reset here
        // and are recomputed by the next fromCellList.
        wordCell.removeAllElements();
        m_pageRect.setBounds(0, 0, 0, 0);
        wordTable.empty();
        lineTexts.empty();
    }

    /**
     * Call following before generate word file by page no.
     */
    public void setPageIndex(int pageIndex) {
        // Clearing first means an out-of-range index leaves an empty page, which genWordFilePage
        // then skips.
        emptyPage();

        // Load cells.
        Vector pages = print.getPages();
        if (pageIndex >= 0 && pageIndex < pages.size()) {
            Print.Page page = (Print.Page) pages.elementAt(pageIndex);
            int x2 = 0;
            int y2 = 0;
            // Enumeration order becomes the order of wordCell, which decides getCell's first match
            // and the order in which text lines are created.
            for (Enumeration e = page.cellSet.elements(); e.hasMoreElements();) {
                Print.PrintCell cell = (Print.PrintCell) e.nextElement();

                // Wrapped page cell.
                TextCell cscell = new TextCell(cell);
                wordCell.addElement(cscell);

                // Page rect.
                x2 = Math.max(x2, cscell.right());
                y2 = Math.max(y2, cscell.bottom());
            }
            // Width and height are the farthest right and bottom edges, not the span; cells
            // reaching 400 and 520 give width 520.
            m_pageRect.setBounds(0, 0, x2, y2);

            // Parse cells.
            wordTable.fromCellList(wordCell);
            lineTexts.fromCellList(wordCell);
        }
    }

    /**
     * Word is only closed when genWordFile got as far as starting it.
     */
    public void close() {
        emptyPage();

        if (msWordApp != null) {
            msWordApp.close();
        }
    }

    /**
     * Convert the print document to word file.
     */
    public static boolean printToWord(Print print, String filePath) {

        // Any exception is printed and turned into false, and close always runs, so Word is shut
        // whether or not the export worked.
        boolean bRet = false;

        if (filePath == null) {
            return bRet;
        }
        // "report" becomes "report.DOC", while "a.Doc" is left as it is.
        if (!filePath.toLowerCase().endsWith(".doc")) {
            filePath += ".DOC";
        }

        // Create the word file.
        PrintToWord oDoc = new PrintToWord(print, filePath);
        try {
            bRet = oDoc.genWordFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        oDoc.close();
        
        return bRet;
    }

    /**
     * Wrapper around a print cell with its table position.
     */
    class TextCell {

        /**
         * The wrapped source cell; its class decides getType and whether font, text and format
         * exist.
         */
        Print.PrintCell cell;   // Cell content member.
        /**
         * Set by TextParser when the cell lies wholly inside the table rectangle; in-table cells
         * are skipped by LineParser.
         */
        boolean bInTable;   // Cell in table flag.
        /**
         * True when the cell's bottom is strictly above the table's top edge.
         */
        boolean bAtHeader;   // Cell flag in header.
        int row;
        /**
         * Grid position, -1 until TextParser finds a grid cell containing this cell.
         */
        int col;    // Cell position in table.

        // constructor
        public TextCell(Print.PrintCell cell1) {
            cell = cell1;
            col = -1;
            row = -1;
            bInTable = false;
        }

        /**
         * Codes used across the parsers: 1 line, 2 text, 3 checkbox, 0 anything else; getCell and
         * the grid assignment accept only codes above 1.
         */
        public int getType() {
            int nType = 0;  // invalid type
            if (cell instanceof Print.LineCell) {
                nType = 1;
            } else if (cell instanceof Print.TextCell) {
                nType = 2;
            } else if (cell instanceof Print.BoolCell) {
                nType = 3;
            }
            return nType;
        }

        public int x() {
            return cell.x;
        }

        public int y() {
            return cell.y;
        }

        public int right() {
            return cell.x + cell.width;
        }

        public int bottom() {
            return cell.y + cell.height;
        }

        /**
         * Non-text cells report 0, so they carry no alignment bits.
         */
        public int getFormat() {
            if (cell instanceof Print.TextCell) {
                Print.TextCell c = (Print.TextCell) cell;
                return c.format;
            }
            return 0;
        }

        public String getText() {
            if (cell instanceof Print.TextCell) {
                Print.TextCell c = (Print.TextCell) cell;
                return c.text;
            }
            return "";
        }

        // Get string which can fill in specified length.
        public String getSpaceMatchWid(int nWid) {
            String retSt = "";
            if (nWid <= 0) {
                return retSt;
            }

            Font ft = null;
            if (cell instanceof Print.TextCell) {
                Print.TextCell c = (Print.TextCell) cell;
                ft = c.font;
            }
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            // A 1x1 image is created only to obtain font metrics for the cell's font.
            Graphics2D g2d = env.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
            FontMetrics fm = g2d.getFontMetrics(ft);

            while (true) {
                int swid = fm.stringWidth(retSt);
                if (swid >= nWid) {
                    return retSt;
                }

                retSt = retSt + ' ';
            }
        }

        // Measure string width and ascent.
        public Dimension getStringWidHeg(String st) {
            if (st == null || st.length() == 0) {
                return new Dimension(0, 0);
            }

            Font ft = null;
            if (cell instanceof Print.TextCell) {
                Print.TextCell c = (Print.TextCell) cell;
                ft = c.font;
            }
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Graphics2D g2d = env.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
            FontMetrics fm = g2d.getFontMetrics(ft);
            int swid = fm.stringWidth(st);
            int sHeg = fm.getAscent();
            return new Dimension(swid, sHeg);
        }
    }
    
    /**
     * One visual row of text cells kept in ascending x order, with a bounding rectangle that grows
     * to cover every added cell.
     */
    class TextLine {

        Vector m_LineText; //TextCell type
        Rectangle m_boundRect; // Bound rect

        // constructor
        public TextLine() {
            m_LineText = new Vector();
            m_boundRect = new Rectangle(0, 0, 0, 0);
        }

        public void empty() {
            m_LineText.removeAllElements();
        }

        /**
         * Inserts before the first cell with a larger x, so cells with equal x keep their arrival
         * order.
         */
        void addCell(TextCell cell) { 
            // Add text cell in line with sequence of X.
            boolean badd = false;
            for (int i = 0; i < m_LineText.size(); i++) {
                TextCell oldCell = (TextCell) m_LineText.elementAt(i);
                if (cell.x() < oldCell.x()) {
                    badd = true;
                    m_LineText.insertElementAt(cell, i);
                    break;
                }
            }
            if (!badd) {
                m_LineText.addElement(cell);
            }

            // Update the region
            if (m_boundRect.width == 0) {
                m_boundRect = new Rectangle(cell.cell);
            } else {
                m_boundRect = m_boundRect.union(cell.cell);
            }
        }

        // Whether in the same line
        boolean isCellInByPos(TextCell cell) {
            if (cell != null) {
                if (m_boundRect.width != 0) {
                    return !(Math.abs(m_boundRect.y - cell.y()) >= 8
                          || Math.abs((m_boundRect.y + m_boundRect.height) - cell.bottom()) >= 8);
                }
                return true;
            }
            return false;
        }

        /**
         * A line's header state comes from its first cell; findLineTextByCellPos only adds cells
         * with the same state, so all its cells agree.
         */
        boolean isAtHeader() {
            if (m_LineText.size() > 0) {
                TextCell cell0 = (TextCell) m_LineText.elementAt(0);
                return cell0.bAtHeader;
            }
            return false;
        }

        boolean isCellInLineText(TextCell cell) {
            return m_LineText.contains(cell);
        }

        int getItemCount() {
            return m_LineText.size();
        }

        /**
         * Types all cells into one paragraph, each preceded by spaces covering the gap from where
         * the previous text ended, x2 being x plus measured text width: a cell at x 50 with text
         * 30 wide gets 50 of spacing and sets x2 to 80, so a next cell at 120 gets 40.
         */
        void putIntoParagraph(Dispatch currPara, Dispatch selection) {
            int x2 = 0;
            Dimension dm = new Dimension();
            for (int i = 0; i < m_LineText.size(); i++) {
                TextCell cell = (TextCell) m_LineText.elementAt(i);
                Print.TextCell pcell = (Print.TextCell) cell.cell;
                String fname = pcell.font.getFontName();
                if (fname == null) {
                    // Fallback face used when the font reports no name.
                    fname = "宋体";
                }

                Dispatch selFont = Dispatch.get(selection, "Font").toDispatch();
                Dispatch.put(selFont, "Color", new Variant(pcell.color.getRGB()));
                Dispatch.put(selFont, "Bold", new Variant(pcell.font.isBold() ? 1 : 0));
                Dispatch.put(selFont, "Italic", new Variant(pcell.font.isItalic() ? 1 : 0));
                Dispatch.put(selFont, "Name", fname);
                Dispatch.put(selFont, "Size", new Variant((fontScale * pcell.font.getSize())));

                // Overlapping cells get no leading spaces instead of a negative width.
                int sx = pcell.x - x2;
                if (sx < 0) {
                    sx = 0;
                }

                dm = cell.getStringWidHeg(pcell.text);

                int space = 0;
                space += sx;
                int sl2a = pcell.width - dm.width;
                x2 = cell.right() - sl2a;

                // Pad with spaces up to the cell's horizontal position.
                String seg = cell.getSpaceMatchWid(space);
                Dispatch.call(selection, "TypeText", seg + pcell.text);
            }

            Dispatch.call(selection, "TypeParagraph");
        }
    }

    /**
     * Groups the text cells that are not inside the table into TextLine rows.
     */
    class LineParser {

        Vector lineTexts;

        public LineParser() {
            lineTexts = new Vector();
        }

        public void empty() {
            lineTexts.removeAllElements();
        }

        /**
         * Returns the first line, in creation order, with the same header state whose bounds match
         * the cell's vertical position.
         */
        TextLine findLineTextByCellPos(TextCell cell) {
            for (int i = 0; i < lineTexts.size(); i++) {
                TextLine pLine = (TextLine) lineTexts.elementAt(i);
                if (pLine.isAtHeader() == cell.bAtHeader) {
                    if (pLine.isCellInByPos(cell)) {
                        return pLine;
                    }
                }
            }
            return null;
        }

        void fromCellList(Vector cellList) {
            empty();
            if (cellList == null) {
                return;
            }

            // Scan cell list, to get the total line texts.
            for (int i = 0; i < cellList.size(); i++) {
                TextCell stCell = (TextCell) cellList.elementAt(i);
                // Only text cells outside the table are grouped; checkbox cells outside the table
                // therefore produce no output.
                if (stCell.bInTable || stCell.getType() != 2) {
                    continue;
                }

                // Contruct text line, line pos equal,add in the line
                TextLine line = findLineTextByCellPos(stCell);
                // New lines are appended, so lines are written in the order their first cell was
                // met in the page's cell set.
                if (line == null) { // Create new line by contruct progress.
                    line = new TextLine();
                    lineTexts.addElement(line);
                }
                line.addCell(stCell);
            }
        }
    }

    /**
     * Table parser built from the line cells of a page.
     */
    class TextParser {

        /**
         * The caller's Vector itself, assigned in fromCellList; grid positions are written back
         * into its cells.
         */
        Vector cellList; // Save cell content.
        int m_row;
        int m_col;  // Number row,and col in table.

        /**
         * Number of merge regions. mergCell holds four indexes per region:
         * start row, start col, end row, end col.
         */
        int mergNum;

        /**
         * Ascending column boundaries, m_col + 1 entries; m_rowPos holds the row boundaries the
         * same way, and mergCell is filled as described above.
         */
        int[] m_colPos;
        int[] m_rowPos;
        int[] mergCell;

        // Constructor.
        public TextParser() {
            cellList = new Vector();
            mergCell = null;    // Empty merge.
            m_colPos = null;
            m_rowPos = null;
            posDimension = new Dimension();
            rect1 = new Rectangle();
        }

        // Empty all parse contents.
        public void empty() {
            // Drops the arrays only; m_row, m_col and mergNum keep their values until the next
            // fromCellList.
            m_colPos = null;
            m_rowPos = null;
            mergCell = null;
        }

        public boolean isRectEmpty(Rectangle r) {
            if (r == null || r.width == 0 || r.height == 0) {
                return true;
            }
            return false;
        }

        @Override
        protected void finalize() throws Throwable {
            empty();
        }

        int getMergeNum() {
            return mergNum;
        }

        /**
         * Leaves res unchanged for an out-of-range index; otherwise loads the four stored indexes
         * into x, y, width and height.
         */
        void findMergeCell(int index, Rectangle res) {
            if (index < 0 || index >= mergNum) {
                return;
            }
            int i = index * 4;

            res.setBounds(mergCell[i], mergCell[i + 1], mergCell[i + 2], mergCell[i + 3]);
        }

        /**
         * True when r1 fully contains r2, edges included.
         */
        boolean isRectInRect(Rectangle r1, Rectangle r2) {
            if (r1 == null || r2 == null) {
                return false;
            }
            if (r1.x <= r2.x && r1.y <= r2.y
                    && r1.x + r1.width >= r2.x + r2.width && r1.y + r1.height >= r2.y + r2.height) {
                return true;
            }
            return false;
        }

        int getRowCount() {
            return m_row;
        }

        int getColCount() {
            return m_col;
        }

        /**
         * Distance between consecutive boundaries, or -1 when out of range or no grid exists.
         */
        int getColWidth(int col) {
            if (col < 0 || col >= m_col || m_colPos == null) {
                return -1;
            }
            return m_colPos[col + 1] - m_colPos[col];
        }

        int getRowHeight(int row) {
            if (row < 0 || row >= m_row || m_rowPos == null) {
                return -1;
            }
            return m_rowPos[row + 1] - m_rowPos[row];
        }

        /**
         * Spans from the first to the last boundary on each axis, or an empty rectangle without a
         * grid.
         */
        void getTableRect(Rectangle rect) {
            if (m_row > 0 && m_col > 0) {
                rect.setBounds(m_colPos[0], m_rowPos[0], m_colPos[m_col] - m_colPos[0], m_rowPos[m_row] - m_rowPos[0]);
            } else {
                rect.setBounds(0, 0, 0, 0);
            }
        }

        Dimension posDimension;

        /**
         * Writes the row into pos.width and the column into pos.height, or -1 for both when no
         * grid cell contains rt; with row boundaries 0, 20, 40, a rectangle at y 25 starts the
         * search at row 1.
         */
        void getCellIdByRect(Rectangle rt, Dimension pos) {
            pos.height = -1;
            pos.width = -1;
            if (rt == null) {
                return;
            }

            int idx = 0;
            int idy = 0;
            // check which row,col
            for (idx = 0; idx < m_row; idx++) {
                if (rt.y < m_rowPos[idx + 1]) {
                    break;
                }
            }
            for (idy = 0; idy < m_col; idy++) {
                if (rt.x < m_colPos[idy + 1]) {
                    break;
                }
            }

            // Find the first non-merged cell containing the rectangle.
            for (int i = idx; i < m_row; i++) {
                for (int j = idy; j < m_col; j++) {
                    getCellRect(i, j, rect1);
                    if (!isRectEmpty(rect1)) {
                        if (isRectInRect(rect1, rt)) {
                            pos.width = i;
                            pos.height = j;
                            return;
                        }
                    }
                }
            }
        }

        Rectangle rect1;

        /**
         * Output is empty for cells covered by a merge region other than at its top-left; at a
         * top-left the rectangle spans the region's rows and columns.
         */
        void getCellRect(int row, int col, Rectangle outRect) {
            outRect.setBounds(0, 0, 0, 0);
            if (row < 0 || col < 0 || row > m_row || col > m_col) {
                return;
            }

            // check in or out merge region.
            boolean boutMerge = true;
            int rowspan = 1;
            int colspan = 1;
            if (mergCell != null) {
                for (int i = 0; i < mergNum; i++) {
                    int index = i * 4;

                    // A merge region is located by its left-top cell.
                    if (row == mergCell[index] && col == mergCell[index + 1]) {
                        rowspan = mergCell[index + 2] - mergCell[index] + 1;
                        colspan = mergCell[index + 3] - mergCell[index + 1] + 1;
                        break;
                    }

                    if (row >= mergCell[index] && row <= mergCell[index + 2]
                            && col >= mergCell[index + 1] && col <= mergCell[index + 3]) {
                        boutMerge = false;
                    }
                }
            }

            if (!boutMerge) { // Row,col is in the merge-cell.
                outRect.setBounds(0, 0, 0, 0);
            } else {
                outRect.setBounds(m_colPos[col], m_rowPos[row],
                        m_colPos[col + colspan] - m_colPos[col], m_rowPos[row + rowspan] - m_rowPos[row]);
            }
        }

        /**
         * Linear search over the page's cells; if two cells share a position the first in list
         * order wins.
         */
        TextCell getCell(int row, int col) {

            // Check row,col ranges.
            if (cellList.size() == 0 || row < 0 || col < 0) {
                return null;
            }

            for (int i = 0; i < cellList.size(); i++) {
                TextCell cell = (TextCell) cellList.elementAt(i);
                if (cell.getType() > 1 && cell.row == row && cell.col == col) {
                    return cell;
                }
            }
            return null;
        }

        /**
         * Whether line is belong to the table.
         */
        boolean isLineInTable(TextCell cell) {
            int cellW = cell.cell.width;
            int cellH = cell.cell.height;
            // A line has zero width or zero height.
            if (!(cellW == 0 || cellH == 0)) {
                return false;
            }

            int cellX1 = Math.min(cell.x(), cell.right());
            int cellX2 = Math.max(cell.x(), cell.right());
            int cellY1 = Math.min(cell.y(), cell.bottom());
            int cellY2 = Math.max(cell.y(), cell.bottom());

            for (int i = 0; i < cellList.size(); i++) {
                TextCell ccell = (TextCell) cellList.elementAt(i);
                if (ccell != cell && ccell.getType() == 1) { // Handle only LineCell.
                    int ccellW = ccell.cell.width;
                    int ccellH = ccell.cell.height;
                    int ccellX1 = Math.min(ccell.x(), ccell.right());
                    int ccellX2 = Math.max(ccell.x(), ccell.right());
                    int ccellY1 = Math.min(ccell.y(), ccell.bottom());
                    int ccellY2 = Math.max(ccell.y(), ccell.bottom());

                    if (cellW == 0 && ccellH == 0) {
                        if (cellY1 <= ccellY1 && cellY2 >= ccellY1 // two lines intersect.
                                && cellX1 >= ccellX1 && cellX1 <= ccellX2) {
                            return true;
                        }
                    } else if (cellH == 0 && ccellW == 0) {
                        if (cellX1 <= ccellX1 && cellX2 >= ccellX1 // two lines intersect.
                                && cellY1 >= ccellY1 && cellY1 <= ccellY2) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * The segment counts only when a single line cell on the same axis covers it from end to
         * end; a segment split across two line cells is not found.
         */
        boolean lineExist(int x1, int y1, int x2, int y2) {
            for (int i = 0; i < cellList.size(); i++) {
                TextCell cell = (TextCell) cellList.elementAt(i);

                if (cell.getType() == 1) { // LineCell
                    if (cell.x() == cell.right() && x1 == x2 && x1 == cell.x()) { // Vertical line.
                        if (y1 >= cell.y() && y2 <= cell.bottom()) {
                            return true;
                        }
                    } else if (cell.y() == cell.bottom() && y1 == y2 && y1 == cell.y()) { // Horizontal line.
                        if (x1 >= cell.x() && x2 <= cell.right()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * merge cell by judging line rect boundary check.
         */
        void figureCellMerge(int row, int col, Dimension dimension) {
            dimension.height = 1;
            dimension.width = 1;

            // First, the left and top border lines must exist.
            if (!lineExist(m_colPos[col], m_rowPos[row],
                    m_colPos[col], m_rowPos[row + 1])) {
                return;
            }
            if (!lineExist(m_colPos[col], m_rowPos[row],
                    m_colPos[col + 1], m_rowPos[row])) {
                return;
            }

            // Check row-span.
            int i = 0;
            for (i = row + 1; i < m_row; i++) {
                if (lineExist(m_colPos[col], m_rowPos[i],
                        m_colPos[col + 1], m_rowPos[i])) {
                    dimension.height = i - row;
                    break;
                }
            }
            if (i >= m_row) {
                dimension.height = m_row - row;
            }

            // Check col-span.
            i = 0;
            for (i = col + 1; i < m_col; i++) {
                if (lineExist(m_colPos[i], m_rowPos[row],
                        m_colPos[i], m_rowPos[row + 1])) {
                    dimension.width = i - col;
                    break;
                }
            }
            if (i >= m_col) {
                dimension.width = m_col - col;
            }
        }

        /**
         * Parse items in cell list,produce table comprised lines.
         */
        void fromCellList(Vector celllist) {
            empty();
            this.cellList = celllist;
            if (celllist == null) {
                return;
            }

            m_col = 0;
            m_row = 0;

            // Get all line poses.
            int[] colpos = new int[256];
            int[] rowpos = new int[256];
            for (int i = 0; i < colpos.length; i++) {
                rowpos[i] = -1;
                colpos[i] = -1;
            }

            for (int i = 0; i < celllist.size(); i++) {
                TextCell ccell = (TextCell) celllist.elementAt(i);

                // A qualifying line adds its start and end on both axes, skipping values already
                // present; a horizontal line's top and bottom are equal, so it adds one row
                // position.
                if (ccell.getType() == 1 && isLineInTable(ccell)) {
                    if (Utilities.findAtIntArray(rowpos, ccell.y()) < 0) {

                        // Add into row pos array.
                        rowpos[m_row++] = ccell.y();
                    }

                    if (Utilities.findAtIntArray(rowpos, ccell.bottom()) < 0) {

                        // Add into row pos array.
                        rowpos[m_row++] = ccell.bottom();
                    }

                    if (Utilities.findAtIntArray(colpos, ccell.x()) < 0) {

                        // Add into col pos array.
                        colpos[m_col++] = ccell.x();
                    }

                    if (Utilities.findAtIntArray(colpos, ccell.right()) < 0) {

                        // Add into col pos array.
                        colpos[m_col++] = ccell.right();
                    }
                }
            }
            // n boundaries enclose n - 1 cells; x positions 0, 100 and 250 give 2 columns.
            m_col--;    // Cell number in table.
            m_row--;

            // No any line in the celllist,no operation.
            if (m_row <= 0 || m_col <= 0) {
                return;
            }

            m_colPos = new int[m_col + 1]; // col number,pos number=cellNum+1.
            for (int i = 0; i < m_col + 1; i++) {
                m_colPos[i] = colpos[i];
            }
            // Sorting after the copy makes the scan order of the lines irrelevant.
            Utilities.sort(m_colPos, true);

            m_rowPos = new int[m_row + 1];  // row number,pos number=cellNum+1.
            for (int i = 0; i < m_row + 1; i++) {
                m_rowPos[i] = rowpos[i];
            }
            Utilities.sort(m_rowPos, true);

            // scan table-internal line,figure merge area.
            Rectangle trt = new Rectangle();
            getTableRect(trt);

            Vector mpos = new Vector();
            // Every grid cell is tested, and each one whose span exceeds 1 by 1 records a region
            // as four indexes.
            for (int i = 0; i < m_row; i++) {
                for (int j = 0; j < m_col; j++) {
                    figureCellMerge(i, j, posDimension);

                    // height get row number, width in colspan number.
                    int rowspan = posDimension.height;
                    int colspan = posDimension.width;

                    if (colspan > 1 || rowspan > 1) {

                        // use index save,start-end index region of merge region.
                        mpos.addElement(new Short((short) i));           // start row index.
                        mpos.addElement(new Short((short) j));
                        mpos.addElement(new Short((short) (i + rowspan - 1)));   // end row index.
                        mpos.addElement(new Short((short) (j + colspan - 1)));
                    }
                }
            }

            // mpos holds four values per region, so 2 regions give 8 stored ints and mergNum
            // becomes 2 after the division.
            mergNum = mpos.size();
            if (mergNum > 0) {
                mergCell = new int[mergNum];
                for (int i = 0; i < mergNum; i++) {
                    mergCell[i] = ((Number) mpos.elementAt(i)).intValue();
                }
                mergNum /= 4;   // Set as merge region number.
            }
            mpos.removeAllElements();   // Free memory.

            // Parse all cells,determine row,col,contained in table or not.
            for (int i = 0; i < celllist.size(); i++) {
                TextCell ccell = (TextCell) celllist.elementAt(i);
                if (ccell.getType() > 1) {

                    // Whether in the table region.
                    ccell.bInTable = isRectInRect(trt, ccell.cell);
                    ccell.bAtHeader = ccell.bottom() < trt.y;

                    if (ccell.bInTable) {
                        // A cell inside the table that fits no grid cell keeps row and col at -1,
                        // so getCell never returns it.
                        getCellIdByRect(ccell.cell, posDimension);
                        ccell.row = posDimension.width;
                        ccell.col = posDimension.height;
                    }
                }
            }
        }
    }

    /**
     * Multiplies every font size and table column width sent to Word.
     */
    double fontScale = 0.7d;
    /**
     * Created in genWordFile before any page is written and reused by the table and checkbox
     * calls.
     */
    Variant one, trueValue, falseValue, optional;
}
