/*
 * Converts a laid-out Print, made of pages of positioned cells, into an Excel sheet by turning x
 * positions into shared columns and y positions into rows. genExcelFile first sorts each page's
 * text and check cells by y and then x. It derives column starts per page, merges them into one
 * sorted global list, and sets column widths from the gaps between starts. A second pass over the
 * pages finds row starts, and genPage groups cells into rows and appends one Excel row per group,
 * placing each cell in the column whose start is at or left of its x. printToExcel is the static
 * entry point: it appends the extension and turns exceptions into false.
 */
package melrarix.win;

import com.jacob.com.Dispatch;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import melrarix.print.Print;
import melrarix.print.Print.BoolCell;
import melrarix.print.Print.Page;
import melrarix.print.Print.PrintCell;
import melrarix.print.Print.TextCell;
import melrarix.util.Constants;
import melrarix.util.ProgressBar;

import quararo.MainApp;

public class PrintToExcel
{
    public PrintToExcel()
    {
    }
        
    public boolean genExcelFile(Print theSrcPrint,String theToFilePathName, String theSheetName)
    {
        // Excel is shown only when MainApp.isDebug is set. The finally block disposes the progress
        // bar and closes Excel even when a page fails, and the method returns true whenever it
        // ends normally.
        MSExcelApp aExcel = new MSExcelApp(MainApp.isDebug);
        System.out.println("excelFile="+theToFilePathName+",sheetName="+theSheetName);
        aExcel.openExcel(theToFilePathName, theSheetName, false, false, true, -1);
        ProgressBar aPb = new ProgressBar(
            "生成Excel文件:" + theToFilePathName + "-" + theSheetName, theSrcPrint.getNumberOfPages()
        );
        
        try {
            // 根据Print的Cell的位置，进行Cell的分析，整理：
            // 1、Excel列的宽度・・・行由于是顺序追加的，因此，不用考虑位置问题
            // 2、Print的一个Cell可能指示Excel的多个列（依据Print中Cell所占的宽度）
            // 3、Print中可能哪几个Cell的Y不同但在Excel中是同行的，这样的几个Cell，应属于同一个Excel行，且
            //    可能不会按照X来CellSet那样的序列
            // 
            int[] theGlobalColumnPos = null;
            // A one-element array used as an out parameter. findColumnPostions raises it to the
            // largest x+width seen on any page, which is the right edge of the last column.
            int[] theExcelLastColumnWidth = new int[1];
            // collect theGlobalColumnPos and theExcelLastColumnWidth
            for (int p=0;p<theSrcPrint.getNumberOfPages();p++) {
                PrintCell[] theCells = getSortedCells((Page)theSrcPrint.getPages().elementAt(p));
                int[] thePageColPos = findColumnPostions(theCells,theExcelLastColumnWidth);
                if (thePageColPos != null) {
                    for (int i=0;i<thePageColPos.length;i++) {
                        theGlobalColumnPos = addElement(
                            theGlobalColumnPos, thePageColPos[i]
                        );
                    }
                }
            }
            if (theGlobalColumnPos != null) {
                for (int c=0;c<theGlobalColumnPos.length;c++) {
                    // Column c is as wide as the distance to the next start, or to the right edge
                    // for the last column. For example, starts 0, 80, 200 with edge 360 give
                    // widths 80, 120 and 160.
                    int theCellWidth = ((c<theGlobalColumnPos.length-1)?theGlobalColumnPos[c+1]
                        :theExcelLastColumnWidth[0])-theGlobalColumnPos[c];
                    final double t0  = 8;
                    // A width is divided by 8 to get the Excel width, so 120 becomes 15.0. Widths
                    // of 8 or less keep Excel's default.
                    if (theCellWidth > t0) {
                        aExcel.setColumnWidth(c,theCellWidth/t0);
                    }
                    System.out.print(theGlobalColumnPos[c]+",");
                    System.out.println();
                }
            }
            // match Print Cell
            for (int p=0;p<theSrcPrint.getNumberOfPages();p++) {
                aPb.setProgressText("第"+(p+1)+"页");
                // 按顺序append行・・・
                PrintCell[] theCells = getSortedCells((Page)theSrcPrint.getPages().elementAt(p));
                int[] theRowPos = findRowPostions(theCells);
                // genPage writes nothing for a page with no usable cells or rows, or when no
                // columns were found.
                genPage(aExcel,theCells,theGlobalColumnPos,theRowPos);
                aPb.setProgressValue(p);
            }
            aExcel.saveChanges();
        } finally {
            aPb.dispose();
            try {
                aExcel.close();
            } catch (java.lang.Throwable t) {
            }
        }
        return true;
    }

    /**
     * Keeps a sorted set of ints. If the value is already present, the same array is returned;
     * otherwise a new array one longer holds it, re-sorted, and null starts a set of one. For
     * example, {10,40} plus 25 gives {10,25,40}, and plus 40 returns the same array. binarySearch
     * needs sorted input, and every array passed here comes from this method or an order-keeping
     * compaction.
     */
    int[] addElement(int[] theArray,int theElement)
    {
        if (theArray==null ||  Arrays.binarySearch(theArray,theElement)<0) {
            if (theArray==null) {
                return new int[]{theElement};
            } else {
                int[] thePosDummy = new int[theArray.length+1];
                System.arraycopy(theArray,0,thePosDummy,0,theArray.length);
                thePosDummy[theArray.length] = theElement;
                Arrays.sort(thePosDummy);
                return thePosDummy;
            }
        } else {
            return theArray;
        }
    }
    
    /**
     * Returns one page's sorted column starts, or null when no cell has positive width, and raises
     * theExcelLastColumnWidth[0] to the widest right edge found.
     */
    int[] findColumnPostions(Print.PrintCell[] theCells,int[] theExcelLastColumnWidth)
    {
        int[] theColumnPos = null;
        final int theCellCount = theCells.length;
        for (int ci=0;ci<theCellCount;ci++) {
            PrintCell aCell = theCells[ci];
            int x = aCell.x;
            int w = aCell.width;
            if (w > 0) {
                theColumnPos = addElement(theColumnPos,x);
                if (theExcelLastColumnWidth[0] < x+w) {
                    theExcelLastColumnWidth[0] = x+w;
                }
            }
        }
        // 先记录每列所覆盖的Cell；再把每个Cell归到其左侧最近的、有垂直重叠Cell的列之后；
        // 没有Cell归属的列被去掉
        if (theColumnPos != null) {
            Vector[] theColNodes = new Vector[theColumnPos.length]; // of list of cell
            // 第一段
            for (int ci=0;ci<theCellCount;ci++) {
                PrintCell aCell = theCells[ci];
                // A binarySearch miss returns -(insertion point)-1, so -i1-2 is the last start
                // left of x, clamped to 0.
                int i1 = Arrays.binarySearch(theColumnPos,aCell.x);
                if (i1 < 0) {
                    i1 = -i1-2;
                    if (i1 < 0) {
                        i1 = 0;
                    }
                }                                              
                // i2 is the last start before the cell's right edge minus 2, so a cell ending
                // exactly at the next start stays out of that column. For example, with starts
                // {0,80}, a cell at x=0 with width 80 searches for 78, gets -2, and covers only
                // column 0.
                int i2 = Arrays.binarySearch(theColumnPos,aCell.x+aCell.width-2);  
                if (i2 < 0) {
                    i2 = -i2-2;
                }
                // A cell too narrow to reach its own start after the subtraction still lands in
                // its start column.
                if (i2 < i1) {
                    i2 = i1;
                }                 
                for (int i=i1;i<=i2;i++) {
                    if (theColNodes[i] == null) theColNodes[i] = new Vector();
                    theColNodes[i].addElement(aCell);
                }
            }
            // 第二段
            Vector[] theColLists = new Vector[theColumnPos.length];
            // Attaches each cell to the column just right of the nearest column on its left that
            // holds a vertically overlapping cell, or to column 0 when there is none. Only whether
            // a column receives a cell matters. For example, with starts {0,50,100}, A at x 0 rows
            // 0-10, B at x 100 rows 0-10 and C at x 50 rows 100-110: B joins column 1, A and C
            // join column 0, and start 100 is dropped.
            for (int ci=0;ci<theCellCount;ci++) {
                PrintCell aCell = theCells[ci];
                int i1 = Arrays.binarySearch(theColumnPos,aCell.x);
                boolean isFindParent = false;
                int ys = aCell.y;
                int ye = aCell.y+aCell.height-1;
                for (int i=i1;i>0 && !isFindParent;i--) {
                    if (theColNodes[i-1] != null) {
                        int coNodeSize = theColNodes[i-1].size();
                        for (int c=0;c<coNodeSize;c++) {
                            PrintCell ri = (PrintCell)theColNodes[i-1].elementAt(c);
                            // The early break is valid because each column list was filled in the
                            // y-sorted input order.
                            if (ri.y > ye) {
                                break;
                            }
                            if (ri.y+ri.height-1 >= ys) {
                                isFindParent = true;
                                break;
                            }        
                        }
                        if (isFindParent) {
                            i1 = i;
                            break;
                        }
                    }
                }
                if (!isFindParent) {
                    i1 = 0;
                }
                if (theColLists[i1] == null) {
                    theColLists[i1] = new Vector();
                }
                theColLists[i1].addElement(aCell);
            }
            //////////////////////////////////////////////////////////////////////////////
            // 合并全空列
            int[] theColumnPosColl = new int[theColumnPos.length];
            // Compaction keeps start order, so the result stays sorted for binarySearch. The
            // leftmost start always has a cell attached, so it always survives.
            int ci = 0;
            for (int i=0;i<theColumnPos.length;i++) {
                if (theColLists[i] != null) {
                    theColumnPosColl[ci++] = theColumnPos[i];
                }
            }
            theColumnPos = new int[ci];
            System.arraycopy(theColumnPosColl,0,theColumnPos,0,ci);
        }
        return theColumnPos;
    }
    
    int[] findRowPostions(Print.PrintCell[] theCells)
    {
        // Returns the sorted distinct y values of cells with positive height, or null when there
        // are none.
        int[] theRowPos = null;
        final int theCellCount = theCells.length;
        for (int ci=0;ci<theCellCount;ci++) {
            PrintCell aCell = theCells[ci];
            int y  = aCell.y;
            int h  = aCell.height;
            if (h > 0) {
                theRowPos = addElement(theRowPos,y);
            }
        }
        return theRowPos;
    }
    
    /**
     * Orders cells top to bottom, then left to right. The early breaks in findColumnPostions and
     * the row grouping in genPage rely on this order.
     */
    static class CmpPrintCellPos implements Comparator
    {
        public int compare(Object o1,Object o2)
        {
            int yPos = ((PrintCell)o1).y - ((PrintCell)o2).y;
            if (yPos != 0) {
                return yPos;
            }
            return ((PrintCell)o1).x - ((PrintCell)o2).x;
        }
    }

    static PrintCell[] getSortedCells(Page thePage)
    {
        // Keeps only TextCell and BoolCell entries whose width and height both exceed 1. A page
        // with none of them yields an empty array, not null.
        Vector theCellSet = thePage.cellSet;
        Vector theCells = new Vector();
        int c = theCellSet.size();
        for (int ci=0;ci<c;ci++) {
            PrintCell aCell = (PrintCell)theCellSet.elementAt(ci);
            // 暂只需要TextCell及BoolCell
            if (!(aCell instanceof TextCell) && !(aCell instanceof BoolCell)) {
                continue;
            }
            if (aCell.width <= 1 || aCell.height <= 1) {
                continue;
            }
            theCells.addElement(aCell);
        }
        PrintCell[] theCellArray = (PrintCell[])theCells.toArray(new PrintCell[theCells.size()]);
        Arrays.sort(theCellArray,new CmpPrintCellPos());
        return theCellArray;
    }
    
    /**
     * theCellsDummy is a copy whose entries are set to null as cells are placed, and offCell skips
     * the leading run that has already been placed. For row r at rs, with the next row start as
     * y0, a cell is taken unless it begins below rs and more than half its height lies past y0.
     * The last row has y0 of -1 and takes every remaining cell.
     */
    void genPage(MSExcelApp theExcel,PrintCell[] theCells,int[] theColumnPos,int[] theRowPos)
    {
        if (theCells == null || theColumnPos == null || theRowPos == null) {
            return;
        }
        PrintCell[] theCellsDummy = new PrintCell[theCells.length];
        System.arraycopy(theCells,0,theCellsDummy,0,theCells.length);
        {
            int offCell = 0;
            for (int r=0;r<theRowPos.length && offCell<theCellsDummy.length;r++) {
                Vector theRowCells = new Vector();
                int rs = theRowPos[r];
                // 找到Print Cell的垂直方向的高度范围，以此确定行的归属
                int y0  = (r<theRowPos.length-1)?theRowPos[r+1]:-1;
                int yEnd = 0;
                // Pass 0 also records the lowest bottom among the cells it takes, and pass 1
                // repeats the test against that bottom. For example, with rows {0,20}: A at y 0
                // with height 30 is taken and sets the bottom to 30. B at y 20 with height 10
                // gives 25, which is over 20, so it is skipped in pass 0. It is 30 or less in pass
                // 1, so B joins A's row.
                for (int y=0;y<2;y++) {
                    int c0 = 0;
                    for (int c=offCell;c<theCellsDummy.length;c++) {
                        PrintCell aCell = theCellsDummy[c];
                        if (aCell == null) {
                            continue;
                        }
                        if (y0>=0) {
                            // 跳过起点在本行之下、且大半伸入下一行的Cell
                            if (aCell.y > rs) {
                                if (aCell.y+aCell.height/2 > y0) {
                                    continue;
                                }
                            }
                        }
                        theCellsDummy[c] = null;
                        theRowCells.addElement(aCell);
                        if (y==0 && c0<aCell.y+aCell.height) {
                            c0 = aCell.y+aCell.height;
                        }
                    }    
                    y0 = c0;
                }
                // Moves offCell to the first unplaced cell so later rows start scanning there.
                // When none remain, it keeps its value.
                for (int c=offCell;c<theCellsDummy.length;c++) {
                    if (theCellsDummy[c] != null) {
                        offCell = c;
                        break;
                    }
                }
                // A row start whose cells were all pulled into an earlier row produces no Excel
                // row.
                if (theRowCells.size() == 0) {
                    continue;
                }
                // Excel的行，按照Cell是否同一行匹配
                theExcel.insertRow(false);
                for (int c=0;c<theRowCells.size();c++) {
                    PrintCell aCell = (PrintCell)theRowCells.elementAt(c);
                    // The column is the last start at or left of x, clamped to 0. For example,
                    // with starts {0,50}, x=100 maps to index 1.
                    int icol = Arrays.binarySearch(theColumnPos,aCell.x);
                    if (icol < 0) {
                        icol = -icol-2;
                        if (icol < 0) {
                            icol = 0;
                        }
                    }
                    if (aCell instanceof TextCell) {
                        TextCell theTextCell = (TextCell)aCell;
                        {
                            Dispatch theCell = theExcel.getCell(-1,icol);
                            // 避免被Excel过滤
                            Dispatch.put(theCell,"NumberFormatLocal","@");                        
                            theExcel.setValue(icol,theTextCell.text);
                            // The font is applied only when it is set and differs from
                            // Constants.FontDialogPlain16.
                            if (theTextCell.font != null && !Constants.FontDialogPlain16.equals(theTextCell.font)) {
                                theExcel.setCellFont(icol,theTextCell.font);
                            }
                            // The 0x1000 bit is tested first, so when both bits are set only its
                            // alignment applies.
                            if ((theTextCell.format & 0x1000)!=0) {
                                theExcel.setCellHorizontalAlignment(icol,-4108);
                            } else if ((theTextCell.format & 0x2000)!=0) {
                                theExcel.setCellHorizontalAlignment(icol,-4152);
                            }
                        }
                    } else if (aCell instanceof BoolCell) {
                        // A check cell is written as TRUE, whatever its own state, with the same
                        // alignment value as the first text case.
                        theExcel.setValue(icol,Boolean.TRUE);
                        theExcel.setCellHorizontalAlignment(icol,-4108);
                    }
                }
            }
        }
    }
    
    public static boolean printToExcel(Print thePrint,String theFileName, String theSheetName)
    {
        // Returns false for a null name, or when the export throws, after printing the trace.
        if (theFileName == null) {
            return false;
        }
        // Appends ".xls" unless the first ".xls" in the lowercased name is its last four
        // characters. For example, "a.XLS" stays as it is and "a.xlsx" becomes "a.xlsx.xls".
        if (theFileName.toLowerCase().indexOf(".xls")!=theFileName.length()-4) {
            theFileName += ".xls";
        }
        PrintToExcel aPrintExcel = new PrintToExcel();
        boolean bOk = false;
        try {
            bOk = aPrintExcel.genExcelFile(thePrint,theFileName,theSheetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bOk;
    }
}
