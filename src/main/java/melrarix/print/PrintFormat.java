/*
 * Holds an editable print layout and converts it to and from a text definition. The layout is a
 * grid of rows and columns plus free-floating cells: static text, formula fields, lines or
 * rectangles, and images. The nested Cell types draw themselves in an editor, write their own
 * definition through the shared saveText, saveRect, saveFont and saveColor helpers, and send their
 * printRect to a Print.Page at print time. Grid geometry comes from summing Row heights and Col
 * widths, while merged cells and row groups are option bits that the lookup, selection and delete
 * or insert checks interpret. loadFromText clears everything with empty() before a PrintFormatYacc
 * parse, and createPrintFormat builds a layout from a Table's columns.
 */
package melrarix.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import melrarix.awt.AwtUtil;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.Constants;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.PreprocessedTextReader;

import quararo.MainApp;

public class PrintFormat
{
    /**
     * Base of every placed element. r is its rectangle in editor coordinates and may have a
     * negative width or height after a drag up or left. options holds alignment and behaviour
     * bits. printRect and flagsAtPrinting are runtime-only values that initFreeCellPrintRect
     * resets before printing.
     */
    public static abstract class Cell
    {
        public String text;
        public String strid;
        public Font font;
        public Color foreColor;
        public int lineGap;
        public boolean selected;
        public boolean canEdit;
        public Rectangle r;
        public int options;
        transient int flagsAtPrinting;
        transient Rectangle printRect;

        /**
         * Sets or clears every bit of code at once. For example, options 0x4010 with
         * setOptions(0x10, false) gives 0x4000.
         */
        public void setOptions(int code, boolean onOff)
        {
            if (onOff)
                options |= code;
            else
                options &= ~code;
        }

        /**
         * Inclusive hit test that first orders the corners, so a rectangle with negative extent
         * still works. For example, r=(10,10,-5,4) accepts x from 5 to 10 and y from 10 to 14,
         * edges included.
         */
        public boolean isContains(int x, int y)
        {
            int x0, x1;
            if (r.width >= 0)
            {
                x0 = r.x; x1 = r.x + r.width;
            }
            else
            {
                x0 = r.x + r.width; x1 = r.x;
            }
    
            int y0, y1;
            if (r.height >= 0)
            {
                y0 = r.y; y1 = r.y + r.height;
            }
            else
            {
                y0 = r.y + r.height; y1 = r.y;
            }
            if (x>=x0 && x<=x1 && y>=y0 && y<=y1)
                return true;
            return false;
        }

        /**
         * Reports whether (x,y) is within 2 pixels of the corner at r.x+r.width, r.y+r.height, the
         * corner that gets a resize handle. For example, a corner at (110,60) accepts x 108..112
         * and y 58..62.
         */
        public boolean isCanSize(int x, int y)
        {
            x -= (r.x + r.width);
            y -= (r.y + r.height);
            if (x>=-2 && x<=2 && y>=-2 && y<=2)
                return true;
            else
                return false;
        }

        /**
         * Outlines r in black with a line-style code chosen by type and selection: 2 when
         * selected, otherwise 5 for a FreeCell and 3 for other cells. When the cell is selected it
         * also adds 4x4 red squares centred on each corner.
         */
        public void drawBorderRect(Graphics g)
        {
            byte ln;
            if (this instanceof FreeCell)
                ln = (byte )(selected ? 2 : 5);
            else
                ln = (byte )(selected ? 2 : 3);
            AwtUtil.drawLine(g, r.x, r.y,r.x + r.width, r.y, Color.black, ln, 1);
            AwtUtil.drawLine(g, r.x + r.width, r.y, r.x + r.width, r.y + r.height, Color.black, ln, 1);
            AwtUtil.drawLine(g, r.x, r.y, r.x, r.y + r.height, Color.black, ln, 1);
            AwtUtil.drawLine(g, r.x, r.y + r.height, r.x + r.width, r.y + r.height, Color.black, ln, 1);

            if (selected)
            {
                g.setColor(Color.red);
                g.drawRect(r.x - 2, r.y - 2, 4, 4);
                g.drawRect(r.x + r.width - 2, r.y - 2, 4, 4);
                g.drawRect(r.x - 2, r.y + r.height - 2, 4, 4);
                g.drawRect(r.x + r.width - 2, r.y + r.height - 2, 4, 4);
            }
        }

        /**
         * In StaticCell, FreeCell and GraphCell, bCalc adds the border outline; textVisible is
         * only consulted by FreeCell.
         */
        public abstract void draw(Graphics g, boolean textVisible, boolean bCalc);
        /**
         * Appends this cell's definition to sb. iLeftSpace sets the indent of continuation lines
         * when the text spans several lines.
         */
        public abstract void saveAsText(StringBuffer sb, int iLeftSpace);
        /**
         * Emits the cell onto a print page using printRect. Static and line cells return null,
         * while formula cells return whatever Print.printCell yields.
         */
        public abstract Object printCell(Print print, Print.Page page, Object printRow);

        public Cell()
        { 
            this((Rectangle )null);
        }

        public Cell(Rectangle r)
        {
            // A null rectangle leaves r null, which is what every no-argument constructor
            // produces. Such cells need r assigned before drawing or hit-testing; saveRect skips a
            // null r.
            if (r != null)
                this.r = new Rectangle(r);
            this.font = Constants.FontDialogPlain16;
            // Subclasses overwrite these options with their own defaults in their constructors.
            this.options = FormulaCell.cellAlignCenter;
            this.foreColor = Color.black;
            this.selected = false;
            this.canEdit = true;
            this.lineGap = 1;
        }
    }

    /**
     * 列信息和列属性
     */
    public static class Col
    {
        /**
         * Column option bits. colSelected only marks the editor selection and is stripped from
         * Options when saving.
         */
        static public int colHideWhenPrinting = 0x10;
        static public int colGroupToLeft = 0x20;
        static public int colLineNo = 0x40;
        static public int colSelected = 0x10000;

        public String strid; // 列可以用id查找
        public String dupTimes;
        public int addrDupTimes;
        /**
         * Width in pixels; init uses 6 for header column 0 and 96 for data columns.
         */
        public double width = 96;
        public int options;
        int mapRptdataCol;
        int mapRptdataType;

        transient int duptimes; // 运行时记录表达式要重复的次数，不存盘

        public void setOptions(int code, boolean onOff)
        {
            if (onOff)
                options |= code;
            else
                options &= ~code;
        }

        /**
         * Writes GridCol( Width=... ) and prints an integral width without a fraction, so 96.0
         * becomes Width=96 and 96.5 stays Width=96.5. Optional fields follow only when set.
         * Options is tested before masking, so a column whose only bit is colSelected still writes
         * Options=0.
         */
        public void saveAsText(StringBuffer sb)
        {
            if (width==(int )width)
                sb.append(new StringBuffer("GridCol( Width=").append((int )width).toString());
            else
                sb.append(new StringBuffer("GridCol( Width=").append(width).toString());

            if (strid != null && strid.length()>0)
                sb.append(new StringBuffer(",ID=\"").append(strid).append('\"').toString());
            if (options != 0)
                sb.append(new StringBuffer(",Options=").append(options & 0xFFFFFF & ~Col.colSelected).toString());
            if (mapRptdataCol > 0)
                sb.append(new StringBuffer(",MapRptdataCol=").append(mapRptdataCol).toString());
            if (mapRptdataType > 0)
                sb.append(new StringBuffer(",MapRptdataType=").append(mapRptdataType).toString());
            if (dupTimes!=null && dupTimes.length()>0)
                PrintFormat.saveText(sb, dupTimes, ",DupTimes=", 2);
            sb.append(')');
        }
    };

    /**
     * 行信息(高度)和行属性(类型、分组标志等)
     */
    public static class Row
    {
        /**
         * Row option bits. rowGroupBgn and rowGroupEnd bracket groups and may both sit on one row,
         * as init's single-row data group does; rowSelected marks the editor selection.
         */
        static public int rowGroupBgn = 0x01;
        static public int rowGroupEnd = 0x02;
        static public int rowHideWhenPrinting = 0x10;
        static public int rowNewPage = 0x20;
        static public int rowPrintAtPageBottom = 0x40;
        static public int rowAutoReheight = 0x80;
        static public int rowCellFormulaExecuteIfHide = 0x100;
        static public int rowNoSplitForReheight = 0x200;
        static public int rowSamePageToNextRow = 0x400;
        static public int rowSelected = 0x10000;

        public int rowType;
        public int options;
        public String strid;
        public double height = 20;
        /**
         * Saved as RowStart, next to groupFormula, which is saved as RowGroup.
         */
        public String startFormula;
        public int addrStartFormula;
        public String groupFormula;
        public int addrGroupFormula;
        /**
         * Holds one GridCell per column including index 0, the header column, which the selection
         * and merge scans skip by starting at 1.
         */
        public Vector cellSet = new Vector();
        transient int groupTag;

        public void setOptions(int code, boolean onOff)
        {
            if (onOff)
                options |= code;
            else
                options &= ~code;
        }

        /**
         * Bounds-checked access that returns null outside 0..size-1, so callers test the result
         * instead of catching an exception.
         */
        public GridCell getColCell(int i)
        {
            if (i>=0 && i<cellSet.size())
            {
                return (GridCell )cellSet.elementAt(i);
            }
            return null;
        }

        /**
         * Copies startFormula and then, pairing cells by position, each cell's text, look and
         * decimals through GridCell.Copy. When the two rows have different cell counts only the
         * common prefix is copied. Height, options, strid and groupFormula stay unchanged.
         */
        public void setRow(Row row)
        {
            if (row == null)
                return;

            startFormula = row.startFormula;

            // 列数可能有变化
            Enumeration e = this.cellSet.elements();
            Enumeration e2 = row.cellSet.elements();
            while (e.hasMoreElements() && e2.hasMoreElements())
            {
                GridCell cell = (GridCell) e.nextElement();
                GridCell cell2 = (GridCell) e2.nextElement();
                cell.Copy(cell2);
            }
        }

        public void saveAsText(StringBuffer sb)
        {
            int j;
            double d1 = (int )height;
            if (height==d1)
                sb.append(new StringBuffer("GridRow( Height=").append((int )height).toString());
            else
                sb.append(new StringBuffer("GridRow( Height=").append(height).toString());

            if (strid != null && strid.length()>0)
                sb.append(new StringBuffer(",ID=\"").append(strid).append('\"').toString());

            if (options != 0)
                sb.append(new StringBuffer(",Options=").append(options & 0xFFFFFF & ~Row.rowSelected).toString());
            if (groupFormula!=null && groupFormula.length()>0)
                PrintFormat.saveText(sb, groupFormula, ",RowGroup=", 2);
            if (startFormula!=null && startFormula.length()>0)
                PrintFormat.saveText(sb, startFormula, ",RowStart=", 2);
            j = cellSet.size();
            for(int i=0; i<j; i++)
            {
                Cell cell = (Cell )cellSet.elementAt(i);
                sb.append(",\r\n \t"); // 没有本地化
                cell.saveAsText(sb, 6);
            }
            sb.append("\r\n\t)/*EndRow*/"); // 没有本地化
        }
    }

    /**
     * grid中的单元格属性
     */
    public static class GridCell extends FormulaCell
    {
        /**
         * Right and bottom border attributes of the cell. saveAsText writes them only when they
         * differ from solid, width 1, black.
         */
        public Color rlineColor;
        public Color blineColor;
        public int rlineStyle, blineStyle;
        public int rlineWidth, blineWidth;
        public int totalType;
        transient Row row;

        /**
         * Replaces Cell's default options with suppress-if-zero, vertical centring and thousands
         * separator, and sets both borders to style 1, width 1, black.
         */
        public GridCell()
        {
            rlineColor = Color.black;
            blineColor = Color.black;
            rlineStyle = 1; blineStyle = 1;
            rlineWidth = 1; blineWidth = 1;
            options = cellSuppressIfZero | cellAlignVCenter | cellThousandsSeparator;
        }

        /**
         * Draws nothing, so grid cells never render through the Cell.draw path.
         */
        public void draw(Graphics g, boolean textVisible, boolean bCalc)
        {
        }

        /**
         * Copies text, colour, font and decimals, but only bits 0x10..0x8000 of options. Bits
         * outside that mask, including the merge bits and selection bits, stay as they were. For
         * example, this=0x1000009 and cell=0x2410 give 0x1002419.
         */
        public void Copy(GridCell cell)
        {
            this.options = (this.options & ~0x0000FFF0) | (cell.options & 0x0000FFF0);
            this.text = cell.text;
            this.foreColor = cell.foreColor;
            this.font = cell.font;
            this.minDecimals = cell.minDecimals;
            this.maxDecimals = cell.maxDecimals;
        }

        /**
         * Writes Cell("text",FONT(...),Options=...,Decimals=max,Round=min). Colour, TotalType,
         * LineGap and the RLine or BLine groups are added only when they differ from the defaults,
         * and the colour tests compare by identity with Color.black. Options keeps the low 24
         * bits, so the selection bits from 0x1000000 up are not stored.
         */
        public void saveAsText(StringBuffer sb, int iLeftSpace)
        {
            PrintFormat.saveText(sb, this.text, "Cell(", iLeftSpace + 1);
            PrintFormat.saveFont(sb, this.font, ",");
            sb.append(new StringBuffer(",Options=").append(options & 0xffffff).toString());
            if (this.foreColor != Color.black)
                PrintFormat.saveColorCommaPrefix(sb, this.foreColor);
            sb.append(new StringBuffer(",Decimals=").append(this.maxDecimals).toString());
            sb.append(new StringBuffer(",Round=").append(this.minDecimals).toString());
            if(this.totalType!=0)
                sb.append(new StringBuffer(",TotalType=").append(this.totalType).toString());
            if (this.lineGap != 1)
                sb.append(new StringBuffer(",LineGap=").append(this.lineGap).toString());
            if (this.rlineStyle != 1 || this.rlineWidth != 1 || this.rlineColor != Color.black)
            {
                sb.append(new StringBuffer(",RLine(").append(this.rlineStyle).append(',').append(this.rlineWidth).toString());
                PrintFormat.saveColorCommaPrefix(sb, this.rlineColor);
                sb.append(')');
            }
            if (this.blineStyle != 1 || this.blineWidth != 1 || this.blineColor != Color.black)
            {
                sb.append(new StringBuffer(",BLine(").append(this.blineStyle).append(',').append(this.blineWidth).toString());
                PrintFormat.saveColorCommaPrefix(sb, this.blineColor);
                sb.append(')');
            }
            sb.append(')');
        }

    }; // endof class GridCell

    /**
     * 固定文本
     */
    public static class StaticCell extends Cell
    {
        /**
         * Static text defaults to multi-line, centred horizontally and vertically.
         */
        public StaticCell()
        {
            this((Rectangle )null);
            this.options = FormulaCell.cellPrintOnMutiLine | FormulaCell.cellAlignCenter | FormulaCell.cellAlignVCenter;
        }

        public StaticCell(Rectangle r)
        {
            super(r);
            this.options = FormulaCell.cellPrintOnMutiLine | FormulaCell.cellAlignCenter | FormulaCell.cellAlignVCenter;
        }

        /**
         * Draws the text whether or not textVisible is set; bCalc adds the outline.
         */
        public void draw(Graphics g, boolean textVisible, boolean bCalc)
        {
            if (bCalc)
                drawBorderRect(g);
            AwtUtil.drawText(g, this.text, this.r, this.font, this.foreColor, this.options, this.lineGap);
        }

        /**
         * Writes TEXT("text",(x1,y1,x2,y2), then Options only when its low 24 bits are nonzero,
         * then the font, any non-black colour, LineGap when not 1, and ID whenever strid is
         * non-null.
         */
        public void saveAsText(StringBuffer sb, int iLeftSpace)
        {
            PrintFormat.saveText(sb, this.text, "TEXT(", iLeftSpace + 1);
            PrintFormat.saveRect(sb, this.r, ",");
            if ((options & 0x00FFFFFF) > 0)
            {
                sb.append(new StringBuffer(",Options=").append(options & 0xffffff).toString());
            }
            PrintFormat.saveFont(sb, this.font, ",");
            if (this.foreColor != Color.black)
                PrintFormat.saveColorCommaPrefix(sb, this.foreColor);
            if (this.lineGap != 1)
                sb.append(new StringBuffer(",LineGap=").append(this.lineGap).toString());
            // 输出打印标识符
            if (this.strid != null)
                sb.append(new StringBuffer(",ID=\"").append(strid).append('\"').toString());
            sb.append(')');
        }

        /**
         * Adds the text at printRect unless the print engine reports it is printing an empty row,
         * passing strid along.
         */
        public Object printCell(Print print, Print.Page page, Object printRow)
        {
            if (!print.isPrintingEmptyRow())
                page.addText(strid, this.printRect, this.text, this.font, this.foreColor, this.options, this.lineGap);
            return null;
        }
    };

    /**
     * 画线，也可以代表一个矩形
     */
    public static class LineCell extends Cell
    {
        /**
         * Combined into one int by printCell: width in the upper bits, style in the low 8.
         */
        public int lineStyle;
        public int lineWidth;
        /**
         * True for a segment from (r.x,r.y) to the opposite corner, false for a rectangle outline.
         * For a segment, a negative width or height means the line runs left or up.
         */
        public boolean isLine;

        public LineCell()
        {
            this.foreColor = Color.black;
            this.lineStyle = 1;
            this.lineWidth = 1;
        }

        public LineCell(Rectangle rect, boolean isLine)
        {
            this();
            this.r = new Rectangle(rect);
            this.isLine = isLine;
        }

        /**
         * Lines get red handles at both ends and rectangles at all four corners. textVisible and
         * bCalc are not used.
         */
        public void draw(Graphics g, boolean textVisible, boolean bCalc)
        {
            if (this.isLine)
            {
                AwtUtil.drawLine(g, this.r.x, this.r.y,this.r.x + this.r.width,
                    this.r.y + this.r.height, this.foreColor, this.lineStyle, this.lineWidth);
                if (this.selected)
                {
                    g.setColor(Color.red);
                    g.drawRect(this.r.x - 2, this.r.y - 2, 4, 4);
                    g.drawRect(this.r.x + this.r.width - 2, this.r.y + this.r.height - 2, 4, 4);
                }
            }
            else
            {
                AwtUtil.drawLine(g, this.r.x, this.r.y, this.r.x + this.r.width, this.r.y, this.foreColor, this.lineStyle, this.lineWidth);
                AwtUtil.drawLine(g, this.r.x + this.r.width, this.r.y, this.r.x + this.r.width, this.r.y + this.r.height, this.foreColor, this.lineStyle, this.lineWidth);
                AwtUtil.drawLine(g, this.r.x, this.r.y, this.r.x, this.r.y + this.r.height, this.foreColor, this.lineStyle, this.lineWidth);
                AwtUtil.drawLine(g, this.r.x, this.r.y + this.r.height, this.r.x + this.r.width, this.r.y + this.r.height,
                    this.foreColor, this.lineStyle, this.lineWidth);
                if (this.selected)
                {
                    g.setColor(Color.red);
                    g.drawRect(this.r.x - 2, this.r.y - 2, 4, 4);
                    g.drawRect(this.r.x + this.r.width - 2, this.r.y - 2, 4, 4);
                    g.drawRect(this.r.x - 2, this.r.y + this.r.height - 2, 4, 4);
                    g.drawRect(this.r.x + this.r.width - 2, this.r.y + this.r.height - 2, 4, 4);
                }
            }
        }

        /**
         * Hit test with a 2-pixel tolerance. Rectangles use the box test. Lines first check the
         * endpoint handles, then accept a point strictly inside both coordinate ranges whose
         * vertical distance to the line at that x is at most 2.
         */
        public boolean PointAtLine(int x, int y)
        {
            if (!this.isLine)
                return this.isContains(x, y);

            int h, w;
            // 首先看看x1，y1或者x2，y2是否在点附近
            if ((this.r.width >= -2 && this.r.width <= 2) || (this.r.height >= -2 && this.r.height <= 2))
            {
                // 处理直线太短，其中一个点包含了另外一个意思
                if (this.isContains(x, y))
                    return true;
            }
            else
            {
                // Each handle is a 4x4 box around an endpoint, matching the red squares drawn by
                // draw. Rectangle.contains excludes its right and bottom edges, so an end at x=10
                // accepts x 8..11.
                Rectangle rect = new Rectangle(this.r.x - 2, this.r.y - 2, 4, 4);
                if (rect.contains(x, y))
                    return true;
                rect.setBounds(this.r.x + this.r.width - 2, this.r.y + this.r.height - 2, 4, 4);
                if (rect.contains(x, y))
                    return true;
            }

            // 去掉点的情况
            if (this.r.width == 0 || this.r.height == 0)
                return false;

            // 然后看看p是否在线附近，由于感觉线是上斜下斜的区别不是太大，所以不太关注，而且要知道到底是上斜还是下斜比较麻烦
            // 第一步应该对x1，x2进行判断，看看是否在x1、x2之间
            if ((this.r.x - x) * (this.r.x + this.r.width - x) >= 0)
                return false;
            if ((this.r.y - y) * (this.r.y + this.r.height - y) >= 0)
                return false;

            // 在其间，通过直线关系确定是否在附近
            h = this.r.height;
            w = this.r.width;
            int j = (int )(this.r.y + (double )h / w * (x - this.r.x));
            j -= y;
            if (j <= 2 && j >= -2)
                return true;
            return false;
        }

        public boolean PointAtLine(Point p)
        {
            return PointAtLine(p.x, p.y);
        }

        /**
         * For example, width 2 and style 1 become 0x201; the style must fit in 8 bits.
         */
        public Object printCell(Print print, Print.Page page, Object printRow)
        {
            page.addLine(this.printRect, (lineWidth << 8) | lineStyle, this.foreColor);
            return null;
        }

        /**
         * Writes LINE( (x1,y1)-(x2,y2) ) for segments and RECT( (x1,y1,x2,y2) ) for rectangles,
         * using end coordinates rather than width and height. Width is written only above 1, style
         * only when not 1, and colour only when it is not Color.black.
         */
        public void saveAsText(StringBuffer sb, int iLeftSpace)
        {
            PrintFormat.saveLeftSpace(sb, iLeftSpace);
            if(isLine)
            {
                sb.append(new StringBuffer("LINE( (")
                    .append(this.r.x).append(",").append(this.r.y)
                    .append(")-(").append(r.x + r.width)
                    .append(",").append(r.y + r.height).append(")").toString());
            }
            else
            {
                sb.append(new StringBuffer("RECT( (")
                    .append(this.r.x).append(",").append(this.r.y).append(",")
                    .append(r.x + r.width).append(",").append(r.y + r.height).append(")").toString());
            }
            if (this.lineWidth > 1)
                sb.append(new StringBuffer(",LnWidth=").append(this.lineWidth).toString());
            if (this.lineStyle != 1)
                sb.append(new StringBuffer(",LnStyle=").append(this.lineStyle).toString());
            if (this.foreColor != Color.black)
                PrintFormat.saveColorCommaPrefix(sb, this.foreColor);
            sb.append(')');
        }
    }

    /**
     * 动态文本
     */
    public static abstract class FormulaCell extends Cell
    {
        /**
         * Option bits shared by formula, free and grid cells. cellMergeRight and cellMergeBottom
         * mark a cell whose merge continues right or down, and cellBeMerged marks a cell covered
         * by an owner's merge. The three bits from 0x1000000 mark editor selection of the cell and
         * of its right or bottom line, and saving masks them off.
         */
        static public int cellMergeBottom = 0x01;
        static public int cellMergeRight = 0x02;
        static public int cellBeMerged = 0x04;
        static public int cellMergeCell = 0x08;
        static public int cellSuppressIfZero = 0x10;
        static public int cellSuppressIfDuplicated = 0x20;
        static public int cellHideWhenPrinting = 0x40;
        static public int cellPrintOnMutiLine = 0x80;
        static public int cellIsStaticText = 0x100;
        static public int cellIsNumber = 0x200;
        static public int cellThousandsSeparator = 0x400;
        static public int cellRedOnNegtive = 0x800;
        static public int cellAlignCenter = 0x1000;
        static public int cellAlignRight = 0x2000;
        static public int cellAlignVCenter = 0x4000;
        static public int cellNonLinebackwind = 0x8000;
        static public int cellEnableRefind = 0x10000;
        static public int cellAlignVBottom = 0x20000;
        static public int cellSelected = 0x1000000;
        static public int cellRtLineSelected = 0x2000000;
        static public int cellBtLineSelected = 0x4000000;

        public int addrFormula;
        /**
         * Saved as Decimals (maxDecimals) and Round (minDecimals); both default to 2.
         */
        public int maxDecimals = 2;
        public int minDecimals = 2;

        /**
         * Hands evaluation and output to the print engine with this cell, the page and the current
         * row.
         */
        public Object printCell(Print print, Print.Page page, Object printRow)
        {
            return print.printCell(this, page, printRow, false);
        }

        public FormulaCell()
        {
            this((Rectangle )null);
        }

        public FormulaCell(Rectangle r)
        {
            super(r);
        }
    };

    /**
     * A positioned formula field. Its text is treated as literal only when cellIsStaticText is
     * set.
     */
    public static class FreeCell extends FormulaCell
    {
        public FreeCell()
        {
            this((Rectangle )null);
            this.options = FormulaCell.cellAlignCenter | FormulaCell.cellAlignVCenter;
        }

        public FreeCell(Rectangle r)
        {
            super(r);
            this.options = FormulaCell.cellAlignCenter | FormulaCell.cellAlignVCenter;
        }

        /**
         * With textVisible, the text is drawn in light grey unless cellIsStaticText is set.
         * Without it, a ## placeholder is drawn in the cell's own colour.
         */
        public void draw(Graphics g, boolean textVisible, boolean bCalc)
        {
            if (bCalc)
                drawBorderRect(g);
            if (textVisible)
            {
                Color c = this.foreColor;
                // 如果不是静态文本，则颜色为淡灰色
                if ((this.options & FormulaCell.cellIsStaticText) == 0)
                    c = Color.lightGray;
                AwtUtil.drawText(g, text, r, this.font, c, this.options, this.lineGap);
            }
            else
            {
                AwtUtil.drawText(g, "##", r, this.font, this.foreColor, this.options, this.lineGap);
            }
        }

        /**
         * Writes FIELD("text",(x1,y1,x2,y2),Options=...,FONT(...), then any colour, Decimals=max,
         * Round=min, LineGap when not 1, and ID when strid is non-null. Options is always written,
         * unlike StaticCell.
         */
        public void saveAsText(StringBuffer sb, int iLeftSpace)
        {
            PrintFormat.saveText(sb, this.text, "FIELD(", iLeftSpace + 1);
            PrintFormat.saveRect(sb, this.r, ",");
            sb.append(new StringBuffer(",Options=").append(this.options & 0xffffff).toString());
            PrintFormat.saveFont(sb, this.font, ",");
            if (this.foreColor != Color.black)
                PrintFormat.saveColorCommaPrefix(sb, this.foreColor);
            sb.append(new StringBuffer(",Decimals=").append(this.maxDecimals).toString());
            sb.append(new StringBuffer(",Round=").append(this.minDecimals).toString());
            if (this.lineGap != 1)
                sb.append(new StringBuffer(",LineGap=").append(this.lineGap).toString());

            // 输出打印标识符
            if (this.strid!=null)
                sb.append(new StringBuffer(",ID=\"").append(strid).append('\"').toString());

            sb.append(')');
        }
    }

    public static class GraphCell extends FormulaCell
    {
        /**
         * Stays null until setImageName builds an icon; draw skips the image while it is null.
         */
        ImageIcon img = null;

        public GraphCell()
        {
            this((Rectangle )null);
        }

        public GraphCell(Rectangle r)
        {
            super(r);
        }

        /**
         * Stores name in text and builds an ImageIcon from it as a file name. An exception is
         * printed and leaves img at its previous value.
         */
        public void setImageName(String name)
        {
            this.text = name;
            try
            {
                img = new ImageIcon(this.text);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * The image is scaled into r, and the border is drawn over it when bCalc is set.
         */
        public void draw(Graphics g, boolean textVisible, boolean bCalc)
        {
            if(img != null)
                g.drawImage(img.getImage(),r.x,r.y,r.width,r.height,null);
            if(bCalc)
                drawBorderRect(g);
        }

        /**
         * Writes GRAPH("name",(x1,y1,x2,y2),FONT(...)); options and colour are not saved.
         */
        public void saveAsText(StringBuffer sb, int iLeftSpace)
        {
            PrintFormat.saveText(sb, this.text, "GRAPH(", iLeftSpace + 1);
            PrintFormat.saveRect(sb, this.r, ",");
            PrintFormat.saveFont(sb, this.font, ",");
            sb.append(')');
        }
    }

    public static class PrintFormatErrorException extends Exception
    {
        public PrintFormatErrorException()
        {
        }

        public PrintFormatErrorException(String s)
        {
            super(s);
        }
    }

    public static Color TitleColor = Color.blue;
    /**
     * The face name is a CJK font name; style is bold and size 16.
     */
    public static Font defaultFont = new Font("宋体", Font.BOLD, 16);
    public static int DefaultRowHeight = 28;
    /**
     * Page option flags, each a distinct bit so they can be combined.
     */
    public static int printFullPage = 1;
    public static int printLandScape = 2;
    public static int printPortrait = 4;

    /**
     * Chooses the grid shape that init builds and turns on the stricter group rules in
     * addRowEnable and canDeleteRowCol. The constructor sets it to true.
     */
    public boolean bRowGroup;
    public GraphCell getBackGraph()
    {
        return backGraph;
    }

    /**
     * Replaces the background with a GraphCell placed at (x,y) and sized to the fixed page size.
     * When no fixed size is set, both are 0 after empty(), so the rectangle has no area.
     */
    public void setBackGraph(String name, int x, int y)
    {
        backGraph = new GraphCell(new Rectangle());
        backGraph.setImageName(name);
        if(backGraph.img!=null)
            backGraph.r.setBounds(x,y,this.pageWidth,this.pageHeight);
    }

    /**
     * Report-level formulas, saved as StartReport and EndReport.
     */
    String startFormula;
    String endFormula;
    int addrStartFormula;
    int addrEndFormula;
    int dmPaperSize;
    /**
     * Fixed page size, written as FixPageSize only when either value exceeds 1.
     */
    int pageWidth;
    int pageHeight;
    /**
     * Grid split counts; empty() resets both to 1 and saving writes GridSplit only above 1x1.
     */
    int splitRows;
    int splitCols;
    /**
     * init stores the last row and column index here, one less than the counts, and most scans
     * treat row 0, row gridRows and column 0 as borders. updateRowColNum instead stores the sizes.
     */
    int gridRows;
    int gridCols;
    /**
     * Number of rows flagged rowGroupBgn. init recomputes it, and canDeleteRowCol compares depths
     * against it.
     */
    int groupNumber;
    int options;
    Vector rowSet = new Vector();
    Vector colSet = new Vector();
    Vector freeCellSet = new Vector();
    GraphCell backGraph = null;
    static private final String newLine = "\r\n";

    /**
     * Sets gridRows and gridCols to the current sizes of rowSet and colSet.
     */
    public void updateRowColNum()
    {
        gridRows = rowSet.size();
        gridCols = colSet.size();
    }

    // 找行列
    // 空的话返回NULL，否则返回行
    public Row findRowForID(String id)
    {
        if(id==null)
            return null;
        Row row;
        for(int i=0; i<rowSet.size(); i++)
        {
            row = (Row )rowSet.elementAt(i);
            if(id.equals(row.strid))
                return row;
        }
        return null;
    }

    public Col findColForID(String id)
    {
        if(id==null)
            return null;
        Col col;
        for(int i=0; i<colSet.size(); i++)
        {
            col = (Col )colSet.elementAt(i);
            if(id.equals(col.strid))
                return col;
        }
        return null;
    }

    /**
     * Returns the internal vector itself, so changes made by the caller change this format.
     * getRowSet and getColSet do the same.
     */
    public Vector getFreeCellSet()
    {
        return freeCellSet;
    }

    public Vector getRowSet()
    {
        return rowSet;
    }

    public Vector getColSet()
    {
        return colSet;
    }

    // --------------------------------
    // helper function
    // --------------------------------
    /**
     * 初始化自由单元格的打印矩形
     */
    void initFreeCellPrintRect()
    {
        Cell cell;
        int j = freeCellSet.size();
        for (int i = 0; i < j; i++)
        {
            cell = (Cell) freeCellSet.elementAt(i);
            cell.printRect = new Rectangle();
            cell.flagsAtPrinting = 0;
        }
    }

    public PrintFormat()
    {
        // 默认值
        bRowGroup = true;
    }

    /**
     * Returns the design surface extent: the larger of the grid's right or bottom edge and the
     * padded free-cell bounds, plus 16 pixels wide and 8 high. getColLine(gridCols+1) sums every
     * column because its loop stops at the end of colSet. With init's grouped defaults and no free
     * cells the result is 486+16 by 132+8.
     */
    public Dimension getSize()
    {
        Rectangle r = getFreeCellBoundRect(false, false);

        int x = (int) getColLine(gridCols + 1);
        int y = (int) getRowLine(gridRows + 1);

        if (r != null)
        {
            if (x < r.width + r.x)
                x = r.width + r.x;
            if (y < r.height + r.y)
                y = r.height + r.y;
        }
        // 多留点空间
        return new Dimension(x + 8 * 2, y + 4 * 2);
    }

    /**
     * Scans from the last free cell to the first and returns the first hit, so a later cell wins
     * over an earlier overlapping one. Lines use PointAtLine's tolerance test and other cells the
     * box test.
     */
    Cell getObjectByPosition(int x, int y)
    {
        Cell cell;
        int j = freeCellSet.size();
        for (int i = j - 1; i >= 0; i--)
        {
            // 逆向判断，来覆盖及提醒选择
            cell = (Cell) freeCellSet.elementAt(i);
            if (cell instanceof LineCell)
            {
                if (((LineCell)cell).PointAtLine(x, y))
                    return cell;
            }
            else
            {
                if (cell.isContains(x, y))
                    return cell;
            }
        }
        return null;
    }

    /**
     * rect must be non-null for the caller to receive the bounds; a null argument only fills a
     * local object.
     */
    void getClientRect(Rectangle rect)
    {
        Dimension dim = getSize();
        if (rect == null)
            rect = new Rectangle();
        rect.setBounds(0, 0, dim.width, dim.height);
    }

    // getCellSelBoundRect()
    // 取得选中网格的矩形
    Rectangle getCellSelBoundRect()
    {
        GridCell cell;
        Rectangle rTotal, r = new Rectangle();
        Row row;
        for (int i = 1; i < gridRows; i++)
        {
            row = this.getRow(i);
            if (row == null)
                break;
            for (int j = 1; j <= gridCols; j++)
            {
                cell = row.getColCell(j);
                if (cell != null && (cell.options & FormulaCell.cellSelected) > 0)
                {
                    if (r.isEmpty())
                        getCellDrawRect(i, j, r);
                    else
                    {
                        getCellDrawRect(i, j, rTotal = new Rectangle());
                        r = r.union(rTotal);
                    }
                }
            }
        }
        return r;
    }

    // getFreeCellBoundRect()
    // 取得Free Cell集合的最大外矩形
    Rectangle getFreeCellBoundRect(boolean fOriginal, boolean bSelectOnly)
    {
        Rectangle r, rTotal = new Rectangle();
        r = new Rectangle();
        Cell rt;
        for (Enumeration e = freeCellSet.elements(); e.hasMoreElements();)
        {
            rt = (Cell) e.nextElement();
            if(rt != null && (!bSelectOnly || rt.selected))
            {
                makeFactRect(rt.r, rTotal);
                // 这里加上矩形的上下左右边移， 以消除显示区中的红色标记部分.
                if(!fOriginal)
                    rTotal.setBounds(rTotal.x - 3, rTotal.y - 3, rTotal.width + 6, rTotal.height + 6);
                // 开始赋值或取并集
                if (r.isEmpty())
                    r.setBounds(rTotal);
                else
                    r = r.union(rTotal);
            }
        }
        return r;
    }

    /**
     * Counts by the rowSelected option bit, not by any cell's selected field.
     */
    int countSelectedRow()
    {
        int iSelect = 0;
        Row row;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row) e.nextElement();
            if ((row.options & Row.rowSelected) > 0)
                iSelect++;
        }
        return iSelect;
    }

    int countSelectedCol()
    {
        int iSelect = 0;
        Col col;
        for (Enumeration e = colSet.elements(); e.hasMoreElements();)
        {
            col = (Col) e.nextElement();
            if ((col.options & Col.colSelected) > 0)
                iSelect++;
        }
        return iSelect;
    }

    /**
     * Counts first to size the array exactly, then collects the zero-based indices of rows with
     * rowSelected in order. For example, rows 1 and 3 selected give {1,3}; no selection gives
     * null.
     */
    public int[] getSelectedRows()
    {
        int[] iRows = null;
        int iSelect = countSelectedRow();
        if(iSelect > 0)
        {
            iRows = new int[iSelect];
            iSelect = 0;
            int iRow = 0;
            Row row;
            for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
            {
                row = (Row) e.nextElement();
                if ((row.options & Row.rowSelected) > 0)
                {
                    iRows[iSelect ++] = iRow;
                }
                iRow ++;
            }
            return iRows;
        }
        else
            return iRows;
    }

    public int[] getSelectedCols()
    {
        int[] iCols = null;
        int iSelect = countSelectedCol();
        if(iSelect > 0)
        {
            iCols = new int[iSelect];
            iSelect = 0;
            int iCol = 0;
            Col col;
            for (Enumeration e = colSet.elements(); e.hasMoreElements();)
            {
                col = (Col) e.nextElement();
                if ((col.options & Col.colSelected) > 0)
                {
                    iCols[iSelect ++] = iCol;
                }
                iCol ++;
            }
            return iCols;
        }
        else
            return iCols;
    }

    /**
     * Counts grid cells, header cells included, by the Cell.selected field rather than the
     * cellSelected option bit that getCellSelBoundRect and findUniqueGridCell test.
     */
    int getCountSelectedCell()
    {
        int iSelect = 0;
        GridCell rt;
        Row row;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            for (Enumeration em = row.cellSet.elements(); em.hasMoreElements();)
            {
                rt = (GridCell) em.nextElement();
                if (rt != null && rt.selected)
                    iSelect++;
            }
        }
        return iSelect;
    }

    int getCountSelectedFreeCell()
    {
        int iSelect = 0;
        Cell rt;
        for (Enumeration e = freeCellSet.elements(); e.hasMoreElements();)
        {
            rt = (Cell) e.nextElement();
            if (rt != null && rt.selected)
                iSelect++;
        }
        return iSelect;
    }

    /**
     * Resets to a blank grid of header column 0 (width 6) and five data columns (width 96). With
     * bRowGroup it builds five rows, 36 high at top and bottom, where row 2 both begins and ends
     * the one-row data group. Otherwise it builds eleven rows of 18 with the group spanning rows 2
     * to 8. Every row gets gridCols+1 cells, and groupNumber is recounted at the end.
     */
    public void init()
    {
        empty();

        gridCols = 5;
        Col col;
        for (int j = 0; j <= gridCols; j++)
        {
            col = new Col();
            col.width = j == 0 ? 6 : 96;
            colSet.addElement(col);
        }
        Row row;
        if(bRowGroup)
        {
            gridRows = 4;
            for (int i = 0; i <= gridRows; i++)
            {
                row = new Row();
                if (i == 2)
                {
                    // 数据区
                    row.options |= Row.rowGroupBgn | Row.rowGroupEnd;
                }
                rowSet.addElement(row);
                row.height = i == 0 || i == gridRows ? 36 : 20;
                for (int j = 0; j <= gridCols; j++)
                {
                    row.cellSet.addElement(new GridCell());
                }
            }
        }
        else
        {
            gridRows = 10;
            for (int i = 0; i <= gridRows; i++)
            {
                row = new Row();
                if (i == 2)
                {
                    // 数据区
                    row.options |= Row.rowGroupBgn;
                }
                else if (i == gridRows - 2)
                {
                    row.options |= Row.rowGroupEnd;
                }
                rowSet.addElement(row);
                row.height = i == 0 || i == gridRows ? 36 : 18;
                for (int j = 0; j <= gridCols; j++)
                {
                    row.cellSet.addElement(new GridCell());
                }
            }
        }
        // Must run after the rows exist, since it counts their rowGroupBgn flags.
        groupNumber = countGroupNum();
    }

    // countGroupNum.
    int countGroupNum()
    {
        int iGroupNum = 0;
        Row row;
        for(Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            if ((row.options & Row.rowGroupBgn) > 0) 
            {
                iGroupNum++;
            }
        }
        return iGroupNum;
    }

    // rowOfGroup: 获取行所在的组. 
    int rowOfGroup(int iRow)
    {
        int iGroup = 0, iIndex = 0;
        Row row;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            if ((row.options & Row.rowGroupBgn) > 0) // TAG.
                iGroup ++;
            if (iRow == iIndex)
                return iGroup;
            iIndex ++;
        }
        return -1;
    }

    // rowsOfGroup: 当前选中行的组的行数. 
    int rowsOfGroup()
    {
        int iNumIn = 0, iGroupIn = 0, iIndex = 0;
        Row row;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            if ((row.options & Row.rowGroupBgn) > 0) // TAG.
                iGroupIn ++;
            if ((row.options & Row.rowSelected) > 0) {
                if ((iNumIn > 0) && (iNumIn != iGroupIn))
                    return -1;
                iNumIn = iGroupIn;
            }
            if ((row.options & Row.rowGroupEnd) > 0) // TAG.
                iGroupIn --;
            iIndex ++;
        }
        return iNumIn;
    }

    // canDeleteRowCol: rows and cols check. 
    boolean canDeleteRowCol()
    {
        Row row;
        int iNumIn = rowsOfGroup();
        if (iNumIn < 0)
            return false;
        int iMinRow = -1, iMaxRow = -1, iRow = 0, iGroupCount = 0;
        int iInRow = 1, iOutRow = 1;
        boolean hasBgn = false, hasEnd = false, isMinus = false; 
        int iNumRow = countSelectedRow(), iNumCol = countSelectedCol();
        if (iNumCol > 0 && iNumRow == 0)
            return true;
        if (iNumRow > 0) {
            // iGroupCount is the running depth. iInRow and iOutRow start at 1 and count rows at
            // the selection's depth: when that depth equals groupNumber every such row increments
            // both; otherwise, rows without the begin flag add to iInRow before the first group
            // end, and rows without the end flag add to iOutRow after it.
            for (iRow = 0; ; iRow ++) {
                if ((row = getRow(iRow)) == null)
                    break;
                if ((row.options & Row.rowGroupBgn) > 0) // TAG.
                    iGroupCount ++;
                if (iGroupCount == iNumIn) {
                    if (iGroupCount == groupNumber) {
                        iInRow ++;
                        iOutRow ++;
                    }
                    else  {
                        if (!isMinus && (row.options & Row.rowGroupBgn) == 0)
                            iInRow += 1;
                        if (isMinus && (row.options & Row.rowGroupEnd) == 0)
                            iOutRow += 1;
                    }
                }
                if ((row.options & Row.rowSelected) > 0) {
                    // First and last selected rows are recorded only for selections of one or two
                    // rows, so the border checks below apply only then.
                    if (iNumRow <= 2) {
                        if (iMinRow < 0)
                            iMinRow = iRow;
                        iMaxRow = iRow;
                    }
                    if ((row.options & Row.rowGroupBgn) > 0) // TAG.
                        hasBgn = true;
                    if ((row.options & Row.rowGroupEnd) > 0) // TAG.
                        hasEnd = true;
                    if (iRow == 0 || // TAG.
                        iRow == gridRows || // TAG.
                        (row.options & (Row.rowGroupBgn | Row.rowGroupEnd)) == (Row.rowGroupBgn | Row.rowGroupEnd))  
                        return false;
                    if ((iNumIn >= 0) && (iNumIn != iGroupCount))
                        return false;
                    iNumIn = iGroupCount;
                }
                if ((row.options & Row.rowGroupEnd) > 0) { // TAG.
                    isMinus = true;
                    iGroupCount --;
                }
            }
        }
        else
            return false;
        // With bRowGroup, a selection starting at row 1 just above a group begin, or ending at
        // gridRows-1 just below a group end, is refused. Otherwise it is accepted when no boundary
        // row is selected, when both are selected and the count equals iInRow+iOutRow, or when
        // only one is selected and its matching counter exceeds 1.
        if (bRowGroup) {
            if (iMinRow == 1 && ((getRow(iMinRow + 1).options & Row.rowGroupBgn) > 0)) 
                return false;
            if (iMaxRow == gridRows - 1 && ((getRow(iMaxRow - 1).options & Row.rowGroupEnd) > 0))
                return false;
            return (!hasBgn && !hasEnd) ||
                (hasBgn && hasEnd && iNumRow == iInRow + iOutRow) ||
                ((!hasBgn || !hasEnd) && ((hasBgn && iInRow > 1) || (hasEnd && iOutRow > 1)));
        }
        // Without bRowGroup the same rules apply, except the begin-and-end case also needs the
        // final depth back at 0.
        return (!hasBgn && !hasEnd) ||
            (iGroupCount == 0 && hasBgn && hasEnd && iNumRow == iInRow + iOutRow) ||
            ((!hasBgn || !hasEnd) && ((hasBgn && iInRow > 1) || (hasEnd && iOutRow > 1)));
    }

    // findUniqueObj.
    Cell findUniqueFreeCell()
    {
        Cell cell;
        for (Enumeration e = freeCellSet.elements(); e.hasMoreElements();)
        {
            cell = (Cell)e.nextElement();
            if ((cell != null) && cell.selected)
                return cell;
        }
        return null;
    }

    /**
     * Returns the first grid cell, in row-major order over the interior rows and columns, whose
     * cellSelected bit is set.
     */
    GridCell findUniqueGridCell()
    {
        GridCell rt;
        Row row;
        for (int i = 1; i < gridRows; i ++)
        {
            row = getRow(i);
            if (row == null)
                break;
            for (int j = 1; j <= gridCols; j ++)
            {
                rt = row.getColCell(j);
                if (rt != null && (rt.options & FormulaCell.cellSelected) > 0)
                    return rt;
            }
        }
        return null;
    }

    // newGridRow ...
    Row newGridRow()
    {
        Row row = new Row();
        for (int j = 0; j <= gridCols; j++)
        {
            row.cellSet.addElement(new GridCell());
        }
        return row;
    }

    /**
     * 设置Option元素
     * @param row PrintFormat.Row
     * @param lpRow PrintFormat.Row
     */
    void setRowOptionsForInsertRow(Row row, Row lpRow)
    {
        // 要插入的属性要从已知的Row里面获取
        GridCell cell, rt;
        int option;
        for(int j = 0; j <= gridCols; j++)
        {
            cell = row.getColCell(j);
            rt = lpRow.getColCell(j);
            if (cell != null && rt != null)
            {
                if ((rt.options & GridCell.cellMergeBottom) > 0)
                {
                    option = GridCell.cellMergeBottom | GridCell.cellMergeRight;
                    cell.options |=  (rt.options & option) | GridCell.cellBeMerged;
                }
            }
        }
    };

    /**
     * findFootRow().
     */
    public int findFootRow()
    {
        int iFirst = gridRows + 1;
        Row row;
        while (true)
        {
            row = this.getRow(iFirst - 1);
            if ((row.options & Row.rowGroupEnd) > 0)
                return iFirst;
            iFirst -= 1;
        }
    }

    /**
     * findHeadHeight().
     */
    double findHeadHeight(boolean bAll)
    {
        Row row;
        double iHeight = 0;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            if ((row.options & Row.rowGroupBgn) > 0)
                break;
            if ((row.options & Row.rowHideWhenPrinting) == 0 || bAll)
            {
                iHeight += row.height;
            }
        }
        return iHeight;
    }

    /**
     * findGroupHeadHeight().
     */
    double findGroupHeadHeight(int iTagFirst, boolean bAll)
    {
        Row row;
        double iHeight = 0;
        iTagFirst = iTagFirst < 0 ? 0 : iTagFirst;
        int iLast = findFirstDetailRow();
        while (iTagFirst < iLast && iTagFirst <= gridRows)
        {
            row = getRow(iTagFirst);
            if ((row.options & Row.rowHideWhenPrinting) == 0 || bAll) 
                iHeight += row.height;
            iTagFirst ++;
        }
        return iHeight;
    }

    /**
     * findFootHeight().
     */
    double findFootHeight(boolean bAll)
    {
        double h = 0;
        int iLast = gridRows;
        Row row;
        for (; iLast >= 0; iLast --)
        {
            row = getRow(iLast);
            if ((row.options & Row.rowGroupEnd) > 0) break;
            if ((row.options & Row.rowHideWhenPrinting) != 0 && !bAll)
                continue;
            h += row.height;
        }
        return h;
    }

    /**
     * findFirstRow(). 单据明细前的第一行行号.
     */
    int findFirstRow()
    {
        int iFirst = 0;
        Row row;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            if ((row.options & Row.rowGroupBgn) > 0) // TAG.
            {
                break;
            }
            iFirst ++;
        }
        return iFirst;
    }

    /**
     * findFirstDetailRow(). 单据数据区(明细)的第一行位置.
     */
    int findFirstDetailRow()
    {
        int iFirst = 0, iIndex = 0;
        Row row;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            if ((row.options & Row.rowGroupBgn) > 0) // TAG.
                iFirst = iIndex;
            iIndex ++;
        }
        return iFirst;
    }

    // findDetailRowsHeight() 计算明细数据区的高度. 
    double findDetailRowsHeight(boolean bAll)
    {
        Row row;
        double iHeight = 0;
        int iRows = findFirstDetailRow();
        while (iRows <= gridRows)
        {
            row = getRow(iRows);
            if ((row.options & Row.rowHideWhenPrinting) == 0 || bAll) // TAG.
                iHeight += row.height;
            if ((row.options & Row.rowGroupEnd) > 0) // TAG.
                break;
            iRows ++;
        }
        return iHeight;
    }

    // findRowsInGroup.
    int findRowsInGroup(int iTagFirst)
    {
        Row row;
        int iRows = 0, iFirst = iTagFirst, iGroupIn = 0, fnd = findFootRow();
        while (iTagFirst <= gridRows && iTagFirst < fnd)
        {
            row = getRow(iTagFirst);
            iRows ++;
            // 不要把第一个当成组的开始处理
            if (((row.options & Row.rowGroupBgn) > 0) && (iTagFirst > iFirst)) // TAG.
                iGroupIn ++;
            // 可能组有了嵌套，要判断过来
            if ((row.options & Row.rowGroupEnd) > 0) // TAG.
            {
                // The post-decrement tests the depth before lowering it, so an end at depth 0
                // closes the starting group while deeper ends only unwind.
                if(iGroupIn --<= 0)
                    break;
            }
            iTagFirst ++;
        }
        return iRows;
    }

    /**
     * findGridSize().
     */
    Dimension findGridSize()
    {
        Row row;
        Col col;
        int dyTotal = 0;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            dyTotal += row.height;
        }
        int dxTotal = 0;
        for (Enumeration e = colSet.elements(); e.hasMoreElements();)
        {
            col = (Col)e.nextElement();
            dxTotal += col.width;
        }
        return new Dimension(dxTotal, dyTotal);
    }

    /**
     * PtInGridCell ：找出坐标所在的网格单元格
     * @param pt Point
     * @return int
     */
    int PtInGridCell(Point pt)
    {
        double dyHeight, dxWidth;
        Row row;
        Col col;
        Enumeration e;
        dyHeight = 0;
        int nResult = 0, iRximity = 2, iTagRow = 0, iTagCell = 0;
        for (e = rowSet.elements(); e.hasMoreElements(); )
        {
            row = (Row)e.nextElement();
            if (pt.y - dyHeight <= iRximity)
                nResult |= 0x08;
            dyHeight += row.height;
            if (pt.y < dyHeight)
                break;
            iTagRow += 1;
        }
        // The enumeration is exhausted both when the point lies in the last row and when it is
        // below the grid, so such points return 0 unless the top-edge flag was raised. Row 0
        // always returns 0.
        if (!e.hasMoreElements() && (nResult & 0x08) == 0 || iTagRow == 0)
            return 0;
        if (dyHeight - pt.y <= iRximity)
            nResult |= 0x10;
        dxWidth = 0;
        for (e = colSet.elements(); e.hasMoreElements(); )
        {
            col = (Col)e.nextElement();
            if (pt.x - dxWidth <= iRximity)
                nResult |= 0x02;
            dxWidth += col.width;
            if (pt.x <= dxWidth)
                break;
            iTagCell += 1;
        }
        // Points more than 1 pixel past the right edge, or in header column 0, return 0. Columns
        // use <= here while rows used <.
        if (pt.x > dxWidth + 1 || iTagCell == 0)
            return 0;
        if (dxWidth - pt.x <= iRximity)
            nResult |= 0x04;
        pt.x = iTagCell;
        pt.y = iTagRow;
        return nResult | 1;
    }

    /**
     * getCellRect(i, j, r)：取按iRow, iCol TAG的网格单元格矩形
     * @param iRow  int
     * @param iCol  int
     * @param rect Rectangle
     */
    void getCellRect(int iRow, int iCol, Rectangle rect)
    {
        Row row;
        Col col;
        if (rect == null)
            rect = new Rectangle();
        double dxBgn = 0, dxEnd = 0, dyBgn = 0, dyEnd = 0;
        int i1 = 0;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements() && (i1 <= iRow); )
        {
            row = (Row)e.nextElement();
            dyBgn = dyEnd;
            dyEnd += row.height;
            i1 += 1;
        }
        i1 = 0;
        for (Enumeration e = colSet.elements(); e.hasMoreElements() && (i1 <= iCol); )
        {
            col = (Col)e.nextElement();
            dxBgn = dxEnd;
            dxEnd += col.width;
            i1 += 1;
        }
        rect.setBounds((int)dxBgn, (int)dyBgn, (int)(dxEnd - dxBgn), (int)(dyEnd - dyBgn));
    }

    /**
     * isCanBatchAttr(). // 1 = string, 2 = number, 3 = grid.
     * @return int
     */
    int isCanBatchAttr()
    {
        Cell cell;
        GridCell node;
        int iCurrSel = -1, nIndex, nRow;
        for (Enumeration e = freeCellSet.elements(); e.hasMoreElements();)
        {
            cell = (Cell)e.nextElement();
            if (cell.selected)
            {
                nIndex = -1;
                if (cell instanceof StaticCell)
                    nIndex = 1;
                else if (cell instanceof FreeCell)
                    nIndex = 2;
                // The first selected free cell sets the kind, since iCurrSel is still -1 then.
                if ((nIndex >= 0) &&
                    ((iCurrSel <= 0) || (nIndex == iCurrSel)))
                    iCurrSel = nIndex;
                else
                    return 0;
            }
        }
        // iCurrSel = 1 = string, 2 = number.
        Row row;
        for (nRow = 1; nRow < gridRows; nRow ++)
        {
            row = getRow(nRow);
            if (row == null)
                break;
            for (nIndex = 1; nIndex <= gridCols; nIndex ++)
            {
                node = row.getColCell(nIndex);
                if (node != null && (node.options & FormulaCell.cellSelected) > 0)
                {
                    return (iCurrSel > 0 && iCurrSel != 3) ? 0 : 3;
                }
            }
        }
        return iCurrSel;
    }

    /**
     * getCellRightBottom(i, j, r)：Get the bottom right point.
     * @param iRow int
     * @param iCol int
     * @return Point
     */
    Point getCellRightBottom(int iRow, int iCol)
    {
        Row row;
        Col col;
        double dxBgn = 0, dyBgn = 0;
        int nTagCol;
        nTagCol = 0;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements() && (nTagCol <= iRow); )
        {
            row = (Row)e.nextElement();
            dyBgn += row.height;
            nTagCol += 1;
        }
        nTagCol = 0;
        for (Enumeration e = colSet.elements(); e.hasMoreElements() && (nTagCol <= iCol); )
        {
            col = (Col)e.nextElement();
            dxBgn += col.width;
            nTagCol += 1;
        }
        return new Point((int)dxBgn, (int)dyBgn);
    }

    /**
     * getCellDrawRect(i, j, r)：Get the selected cell rect.
     * @param iRow int
     * @param iCol int
     * @param r Rectangle
     */
    public void getCellDrawRect(int iRow, int iCol, Rectangle r)
    {
        r.setBounds(0, 0, 0, 0);
        r.x = iCol;
        r.y = iRow;
        findMergedCells(r);
        getCellsRect(r);
    }

    // getCellsRect.
    // internal.
    void getCellsRect(Rectangle r)
    {
        r.width = (int)getColLine(r.x + r.width - 1);
        // change height to bottom position
        r.height = (int)getRowLine(r.y + r.height - 1);
        r.x = (int)getColLine(r.x - 1);
        r.y = (int)getRowLine(r.y - 1);
        // change to relative.
        r.width -= r.x;
        r.height -= r.y;
    }

    //getColLine(i) 取第0到第i列的宽度之和
    public double getColLine(int iCol)
    {
        Col col;
        // 列
        double dxTotal = 0;
        int nTagCol = 0;
        for (Enumeration e = colSet.elements(); e.hasMoreElements() && (nTagCol <= iCol); )
        {
            col = (Col) e.nextElement();
            dxTotal += col.width;
            nTagCol += 1;
        }
        return dxTotal;
    }

    //getRowLine(i) 取第0到第i行的高度之和
    public double getRowLine(int iRow)
    {
        Row row;
        // 行
        double dyTotal = 0;
        int nTagCol = 0;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements() && (nTagCol <= iRow); )
        {
            row = (Row) e.nextElement();
            dyTotal += row.height;
            nTagCol += 1;
        }
        return dyTotal;
    }

    // findGroupEndRow(int iTagRow).
    Row findGroupEndRow(int iTagRow)
    {
        Row row;
        int iIndex = iTagRow, iGroupIn = 0;
        while (iIndex <= gridRows)
        {
            row = getRow(iIndex);
            if ((iIndex > iTagRow) && (row.options & Row.rowGroupBgn) > 0) // TAG.
                iGroupIn += 1;
            if ((row.options & Row.rowGroupEnd) > 0) // TAG.
            {
                if (iGroupIn == 0)
                    return row;
                iGroupIn -= 1;
            }
            iIndex ++;
        }
        return null;
    }

    // findGroupBgnRow(int iTagRow).
    Row findGroupBgnRow(int iTagRow)
    {
        Row row;
        int iIndex = iTagRow, iGroupIn = 0;
        while (iIndex >= 0) {
            row = getRow(iIndex);
            if ((iIndex < iTagRow) && (row.options & Row.rowGroupEnd) > 0) // TAG.
                iGroupIn += 1;
            if ((row.options & Row.rowGroupBgn) > 0) // TAG.
            {
                if (iGroupIn == 0)
                    return row;
                iGroupIn -= 1;
            }
            iIndex --;
        }
        return null;
    }

    // isDetailRow(int iTagRow).
    boolean isDetailRow(int iTagRow)
    {
        if (iTagRow <= 1 || iTagRow >= gridRows - 1)
            return false;
        int iIndex = iTagRow;
        Row row;
        while (iIndex <= gridRows)
        {
            row = getRow(iIndex);
            if (row == null)
                break;
            if (iIndex > iTagRow && (row.options & Row.rowGroupBgn) > 0) // TAG.
                return false;
            if ((row.options & Row.rowGroupEnd) > 0) // TAG.
                return true;
            iIndex ++;
        }

        return false;
    }

    // hasMergedCell.
    boolean hasMergedCell(Rectangle r)
    {
        GridCell rt;
        Row row;
        int iCol, iRow = 0;
        Point p = new Point(0, 0);
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            iCol = 0;
            for (Enumeration em = row.cellSet.elements();
                 iCol <= gridCols && em.hasMoreElements(); )
            {
                rt = (GridCell )em.nextElement();
                p.x = iCol;
                p.y = iRow;
                if (r.contains(p) && 
                   ((rt.options & (GridCell.cellMergeBottom | GridCell.cellMergeRight)) > 0))
                   return true;
                iCol ++;
            }
            iRow ++;
        }
        return false;
    }

    // setMergedFlag(r).
    void setMergedFlag(Rectangle r)
    {
        GridCell rt;
        Row row;
        int iCol, iRow = 0;
        Point p = new Point(0, 0);
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            iCol = 0;
            for (Enumeration em = row.cellSet.elements();
                 iCol <= gridCols && em.hasMoreElements(); )
            {
                rt = (GridCell )em.nextElement();
                p.x = iCol;
                p.y = iRow;
                if (r.contains(p)) // the cell will be merged.
                {
                    if ((iRow == r.y) && (iCol == r.x))
                        rt.options &= ~GridCell.cellBeMerged;
                    else
                        rt.options |= GridCell.cellBeMerged;
                    if ((iRow >= r.y) && (iRow < r.y + r.height - 1))
                        rt.options |= GridCell.cellMergeBottom;
                    if ((iCol >= r.x) && (iCol < r.x + r.width - 1))
                        rt.options |= GridCell.cellMergeRight;
                }
                iCol ++;
            }
            iRow ++;
        }
        return;
    }

    // findMergedCells(Rectangle r).
    // 找到合并单元的范围,包括合并右面和下面.
    void findMergedCells(Rectangle r)
    {
        GridCell rt;
        Row row;
        int iTagCol = r.x;

        r.width = 1;
        r.height = 1;
        // Find right.
        Row row1;
        row = getRow(r.y);
        if (row == null)
            return;
        boolean bFound = true;
        while (bFound)
        {
            rt = row.getColCell(iTagCol ++);
            if (rt == null)
                return;
            if ((rt.options & GridCell.cellMergeRight) > 0)
                r.width ++;
            else
                break;
        }
        // find bottom.
        int iTagRow = r.y;
        bFound = true;
        while (bFound)
        {
            row1 = getRow(iTagRow ++);
            if (row1 == null)
                return;
            rt = row1.getColCell(r.x);
            if (rt == null)
                return;
            if ((rt.options & (GridCell.cellMergeBottom)) > 0)
                r.height ++;
            else
                break;
        }
    }

    //  findMergeOwner(Point p). 找到与该单元格合并的属主单元格。
    void findMergeOwner(Point p)
    {
        Row row;
        GridCell rt;
        if (p.y <= 0 || p.y >= gridRows || p.x <= 0 || p.x > gridCols)
            return;
        // find the object in current position.
        rt = getGridCell(p.y, p.x);
        if (rt == null)
            return;

        if ((rt.options & GridCell.cellBeMerged) == 0)
            return;
        row = getRow(p.y);
        if (row == null)
            return;

        // find the beginning 
        boolean bFound = true;
        int nTagCell = p.x;
        while (bFound)
        {
            rt = row.getColCell(nTagCell - 1);
            if (rt == null)
                return;

            if ((rt.options & GridCell.cellMergeRight) > 0)
            {
                // before the merging cell.
                p.x -= 1;
                nTagCell -= 1;
            }
            else
                break;
        }

        // here to find for Y.
        Row row1;
        bFound = true;
        int nTag = p.y;
        while (bFound)
        {
            row1 = getRow(nTag - 1);
            if (row1 == null)
                return;
            rt = row1.getColCell(nTagCell);
            if (rt == null)
                return;

            // merged vertical.
            if ((rt.options & GridCell.cellMergeBottom) > 0)
            {
                p.y -= 1;
                nTag -= 1;
            }
            else
                break;
        }
        return;
    }

    /**
     * getRow(int num)：Get the indicated Row pointer.
     * @param num int
     * @return Row
     */
    public Row getRow(int num)
    {
        if (num < 0 || num >= rowSet.size())
            return null;
        return (Row) rowSet.elementAt(num);
    }

    /**
     * getColumn(num)：Get the indicated Column pointer.
     * @param num int
     */
    public Col getColumn(int num)
    {
        if (num < 0 || num >= colSet.size())
            return null;
        return (Col) colSet.elementAt(num);
    }

    /**
     * getGridCell(i, j):Get the indicated Cell.
     * @param i int
     * @param j int
     */
    public GridCell getGridCell(int i, int j)
    {
        Row row = getRow(i);
        if (row != null)
            return row.getColCell(j);
        return null;
    }

    /**
     * isValidDrawGridLinePoint(int i, int j):Judge the position is valid.
     * @param i int
     * @param j int
     * @return boolean
     */
    boolean isValidDrawGridLinePoint(int i, int j)
    {
        if (i >= 0 && i < gridRows && j >= 0 && j <= gridCols)
        {
            return true;
        }
        return false;
    }

    /**
     * addRowEnable(): 判定编辑中，增加行是否可以执行
     * @return boolean
     */
    boolean addRowEnable(Dimension rowOrgin)
    {
        Row row;
        // 记录单元格选择的目前数目
        int iCountCurrSel = 0;
        // 判断选中行的最高层数是否可以插入.
        int iCurGroupNo = 0, iGroupPos = 0;
        boolean bUnSelected = false;
        int iRowCount = 0;
        for (Enumeration e = rowSet.elements(); e.hasMoreElements();)
        {
            row = (Row)e.nextElement();
            // With bRowGroup, border rows are skipped entirely unless selected, and selecting one
            // refuses at once.
            if ((iRowCount == 0) || (iRowCount == gridRows)) // TAG.
            {
                if ((row.options & Row.rowSelected) > 0)
                {
                    if (bRowGroup)
                        return false;
                }
                else if (bRowGroup)
                {
                    iRowCount ++;
                    continue;
                }
            }

            if ((row.options & Row.rowGroupBgn) > 0) // TAG.
                iCurGroupNo ++;

            // 插入选中行判定
            if ((iCountCurrSel == 1) && ((row.options & Row.rowGroupBgn) > 0)) // TAG.
                iGroupPos ++;

            if (bRowGroup && (row.options & Row.rowSelected) > 0)
            {
                if (iCountCurrSel >= 2)
                    return false;
                iCountCurrSel ++;
            }
            // 判定可以插入
            if ((iCountCurrSel == 1) && 
                ((row.options & Row.rowGroupEnd) > 0)) // TAG.
            {
                bUnSelected = true;
                iGroupPos --;
            }
            if ((row.options & Row.rowSelected) != 0)
            {
                if (iCountCurrSel == 1)
                    rowOrgin.width = iRowCount;
                if (iCountCurrSel == 2)
                    rowOrgin.height = iRowCount;
            }

            // 切换到下一个
            iRowCount ++;
        }
        // Accepts exactly one selected row. Two are accepted only if the region between them is
        // balanced and contains an end, and the layout has fewer than five begins. In init's
        // grouped layout, rows 1 and 3 pass, with rowOrgin (1,3).
        if (bRowGroup)
        {
            if (iCountCurrSel != 1 && (iCountCurrSel != 2 || iCurGroupNo >= 5 || iGroupPos != 0 || !bUnSelected))
                return false;
        }
        return true;
    }

    // makeFactRect.
    private void makeFactRect(Rectangle rt, Rectangle r)
    {
        int left = rt.x, right = rt.x + rt.width;
        int top = rt.y, bottom = rt.y + rt.height;

        if (left > right)
        {
            int t = left;
            left = right;
            right = t;
        }
        if (top > bottom)
        {
            int t = top;
            top = bottom;
            bottom = t;
        }
        r.setBounds(left, top, right - left, bottom - top);
    }

    /**
     * empty(): 清空Print内的打印格式结构
     */
    void empty()
    {
        backGraph = null;
        startFormula = null;
        endFormula = null;
        gridCols = gridRows = 0;
        splitCols = splitRows = 1;

        pageHeight = pageWidth = 0;

        rowSet.removeAllElements();
        colSet.removeAllElements();
        freeCellSet.removeAllElements();
    }

    /**
     * loadFromDef(int sysId, int defType, String defName)：Load the PrintTac from database.
     * @param sysId int
     * @param defType int
     * @param defName String
     * @return boolean
     */
    public boolean loadFromDef(int sysId, int defType, String defName)
    {
        try
        {
            String sql = new StringBuffer("select deftext from defs where sysid=").append(sysId)
                .append(" and deftype=").append(defType)
                .append(" and defname='").append(defName == null ? null : defName.replace("'", "''")).append("'").toString();

            String deftext = JDBC.sqlSelectString(sql);

            if (deftext == null)
                return false;
            if (!loadFromText(deftext))
                return false;
        }
        catch (Exception e)
        {
            Message.out.println(e);
            return false;
        }
        return true;
    }
    
    /**
     * The layout is cleared before parsing, so the previous contents are gone even if parsing then
     * fails. The parser is built with this format, and a yyparse result of 0 means success.
     */
    public boolean loadFromText(String deftext)
    {
        if (deftext == null || deftext.length() <= 0)
            return false;
        empty();
        PrintFormatYacc myyacc = new PrintFormatYacc(this);
        try
        {
            PreprocessedTextReader patr = new PreprocessedTextReader(new StringReader(deftext));
            myyacc.setInputStream(patr);
            if (myyacc.yyparse() == 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Message.out.println(e);
        }
        return false;
    }

    /**
     * Puts a separator between cells but not after the last. The count it returns tells saveAsText
     * whether to add the trailing separator.
     */
    private static int saveFreeCellSet(Vector freeCellSet, StringBuffer sb)
    {
        int n = freeCellSet.size();
        for (int i = 0; i < n; i++)
        {
            Cell cell = (Cell )freeCellSet.elementAt(i);
            cell.saveAsText(sb, 0);
            if (i < n - 1)
                sb.append(";\r\n");
        }
        return n;
    }

    /**
     * saveAsText()：把当前的对象保存为文本
     * @return String
     */
    public String saveAsText()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("/*VER0200*/\r\n\r\n");
        if (saveFreeCellSet(freeCellSet, sb) > 0)
            sb.append(";\r\n\r\n");
        sb.append(new StringBuffer("GRID : Options=").append(options).toString());
        if (splitRows > 1 || splitCols > 1)
            sb.append(new StringBuffer(";GridSplit(").append(splitRows).append(',').append(splitCols).append(')').toString());

        if (pageWidth > 1 || pageHeight > 1)
            sb.append(new StringBuffer(";FixPageSize(").append(pageWidth).append(',').append(pageHeight).append(')').toString());
        if (dmPaperSize > 0)
            sb.append(new StringBuffer(";dmPaperSize=").append(dmPaperSize).toString());

        if (startFormula != null && startFormula.length()>0)
            PrintFormat.saveText(sb, startFormula, ";StartReport=", 2);
        if (endFormula != null && endFormula.length()>0)
            PrintFormat.saveText(sb, endFormula, ";EndReport=", 2);

        int n = colSet.size();
        for (int i = 0; i < n; i++)
        {
            Col col = (Col )colSet.elementAt(i);
            sb.append(";\r\n");
            col.saveAsText(sb);
        }

        n = rowSet.size();
        for (int i = 0; i < n; i++)
        {
            Row row = (Row )rowSet.elementAt(i);
            sb.append(";\r\n");
            row.saveAsText(sb);
        }
        return sb.toString();
    }


    // -----------------------------------------------------------------------------
    // 将“精灵”写成标准格式的富有表达力的文本，以便以后读取解析的小例程
    // -----------------------------------------------------------------------------
    private static final void saveLeftSpace(StringBuffer sb, int iLeftSpace)
    {
        // i读写格式的整洁，每次显示提供左边向右面伸进iLeftSpace位的空白
        int j = iLeftSpace;
        for(int i=0; i<j; i++)
        {
            sb.append(' ');
        }
    }

    private static final void saveColorCommaPrefix(StringBuffer sb, Color color)
    {
        saveColor(sb, color, ",");
    }

    /**
     * Writes postfix followed by RGB(r,g,b); alpha is not stored, and a null colour writes
     * nothing.
     */
    private static final void saveColor(StringBuffer sb, Color color, String postfix)
    {
        if (color == null)
            return;
        if (postfix == null)
            postfix = "";
        sb.append(new StringBuffer(postfix).append("RGB(")
            .append(color.getRed()).append(',')
            .append(color.getGreen()).append(',')
            .append(color.getBlue()).append(')').toString());
    }

    /**
     * Writes corner coordinates rather than width and height. For example, r=(10,20,30,40) becomes
     * (10,20,40,60).
     */
    private static final void saveRect(StringBuffer sb, Rectangle r, String postfix)
    {
        if (r == null)
            return;
        if (postfix == null)
            postfix = "";
        sb.append(new StringBuffer(postfix).append('(')
            .append(r.x).append(',').append(r.y).append(',')
            .append(r.x + r.width).append(',')
            .append(r.y + r.height).append(')').toString());
    }

    private static final void saveFontCommaPrefix(StringBuffer sb, Font f)
    {
        saveFont(sb, f, ",");
    }

    /**
     * Writes FONT("name",style,size) using the AWT style bits.
     */
    private static final void saveFont(StringBuffer sb, Font f, String postfix)
    {
        if (f == null)
            return;
        if (postfix == null)
            postfix = "";
        sb.append(new StringBuffer(postfix).append("FONT(\"").append(f.getName()).append("\",")
            .append(f.getStyle()).append(',').append(f.getSize()).append(')').toString());
    }

    /**
     * saveText(StringBuffer sb, String text, String prexfix, int iLeftSpace)：
     * 处理多字节和换行符，转化为合适的表达方式
     * 假设：text的换行符为"\r\n"
     * @param sb StringBuffer
     * @param text String
     * @param postfix String
     * @param iLeftSpace int
     */
    public static final void saveText(StringBuffer sb, String text, String postfix, int iLeftSpace)
    {
        if (postfix != null)
            sb.append(postfix);

        sb.append('\"');
        if (text != null)
        {
            int j = text.length();
            char c;
            for (int i = 0; i < j; i++)
            {
                c = text.charAt(i);
                switch (c)
                {
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '\"':
                        sb.append("\\\"");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    case '\r':
                        break;
                    case '\n':
                        // 需要适当地作些处理
                        sb.append("\"\r\n");
                        saveLeftSpace(sb, iLeftSpace);
                        sb.append("&\"");
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
        }
        sb.append('"');
    }

    /**
     * Builds one grid row from the columns starting at iStartCol, appends it to rowSet and returns
     * it. Index 0 is an empty header cell, and columns with options bit 1 get no cell. mode bit
     * 0x01 writes captions, 0x02 writes get$ field formulas with alignment and decimals, and 0x04
     * writes empty text or running-variable names. The last iCalcStart columns of the array get
     * extra running-total handling, and the height is rowHeight plus 6.
     */
    private Row newRowByTableColumn(TableColumn []columns, int iStartCol, int rowHeight, 
        int optionsRow, Font fontHead, String groupFormula, int iCalcStart, int mode, int printRate)
    {
        int i, iCountCol;
        GridCell cell;
        Row row;
        TableColumn column;
        // 创建明细区.
        if (fontHead == null)
            fontHead = new Font("Dialog.plan", Font.PLAIN, 16 * printRate / 100);
        row = new Row();
        row.height = rowHeight;
        if (optionsRow > 0)
            row.options |= optionsRow;
        cell = new GridCell();
        row.cellSet.addElement(cell);

        // 表头使用美化名称
        iCountCol = columns.length;
        for (i = iStartCol; i < iCountCol; i++) {
            column = columns[i];
            if ((column.options & 1) != 0)
                continue;
            cell = new GridCell();
            if (fontHead != null)
                cell.font = fontHead;
            // Only when mode is exactly 32: initialises a running variable for each of the last
            // iCalcStart array positions. With 8 columns and iCalcStart 3, that is indices 5 to 7,
            // hidden ones included in the count.
            if (mode == 32 && iCalcStart > 0 && 
                i >= iCountCol - iCalcStart) {
                cell.text = new StringBuffer("innervar").append(String.valueOf(i)).append("=toCur(0)").toString();
            }
            if ((mode & 0x01) != 0) {
                cell.text = melrarix.tac.Tac.replaceInvalidIdentifierPart(
                    columns[i].displayCaption);
                cell.options |= FormulaCell.cellAlignVCenter | 
                    FormulaCell.cellAlignCenter | 
                    FormulaCell.cellIsStaticText | 
                    FormulaCell.cellPrintOnMutiLine;
            }   
            if ((mode & 0x02) != 0) {
                cell.options |= FormulaCell.cellAlignVCenter;
                // Maps column option 4 to right alignment, 8 to centring, and 32 to the thousands
                // separator.
                int[] alignOptions = new int[]{4, 8, 32};
                int[] alignCells = new int[]{
                    FormulaCell.cellAlignRight, 
                    FormulaCell.cellAlignCenter, 
                    FormulaCell.cellThousandsSeparator};
                for (int n = 0; n < alignOptions.length; n ++) {
                    if ((column.options & alignOptions[n]) != 0)
                        cell.options |= alignCells[n];
                }                
                cell.minDecimals = column.getMinDecimals();
                cell.maxDecimals = column.getMaxDecimals();
                String strGet = new StringBuffer("get$(\"").append(
                    melrarix.tac.Tac.replaceInvalidIdentifierPart(
                    columns[i].displayCaption)).append("\")").toString();
                // With bit 0x20 also set, a calculated column's formula adds its value to its
                // running variable only when the first column's value is 0, then yields the value
                // itself.
                if ((mode & 0x20) != 0 && iCalcStart > 0 && 
                    i >= iCountCol - iCalcStart) {
                    cell.text = new StringBuffer("if get$(\"").append(
                        melrarix.tac.Tac.replaceInvalidIdentifierPart(
                        columns[0].displayCaption)).append("\") == 0 \n").append(
                        " innervar").append(String.valueOf(i)).append("=").append("innervar").append(String.valueOf(i)).append("+").append(strGet).append(
                        "\nend if\n").append(strGet).toString();
                }   
                else {
                    cell.text = strGet;
                }
            }   
            // Mode 6 runs the 0x02 branch first, so its alignment and decimals stay; this branch
            // then replaces the text, and calculated columns get totalType 1 unless 0x20 is set.
            if ((mode & 0x04) != 0) {
                if ((mode & 0x20) != 0 && iCalcStart > 0 && 
                    i >= iCountCol - iCalcStart) {
                    cell.text = new StringBuffer("innervar").append(String.valueOf(i)).toString();
                }
                else {
                    cell.text = "";
                    if (iCalcStart > 0 && i >= iCountCol - iCalcStart)
                        cell.totalType = 1;
                }
            }
            // Column option 0x2000 forces zero decimals, overriding the values set above.
            if ((column.options & 0x2000) != 0) {
                cell.minDecimals = cell.maxDecimals = 0;
            }
            row.cellSet.addElement(cell);
        }
        row.height += 6;
        rowSet.addElement(row);
        return row;
    }

    /**
     * Builds the caption rows for the visible columns. Captions split on '|' into levels, and the
     * deepest split sets the number of rows. Columns with fewer levels stretch their last level
     * downward with merge bits, and neighbouring columns whose leading levels match are merged
     * rightward. Rows are appended to rowSet and returned.
     */
    private Row[] newCaptionRows(Table table, TableColumn []columns, int rowHeight, 
        Font fontHead, String groupFormula, int printRate)
    {
        if (columns == null && table != null) {
            columns = table.getTableColumns();
        }
        if (fontHead == null)
            fontHead = new Font("Dialog.plan", Font.PLAIN, 16 * printRate / 100);

        String[] strFldsSplit = null;
        TableColumn column;

        // Caption row split.
        Hashtable kvSplit = new Hashtable();
        // kvSplit maps a column index, as a string, to its split levels; only columns with two or
        // more levels are stored.
        int iRowMax = 1, iCountCol = columns.length;
        for (int i = 0; i < iCountCol; i ++) {
            column = columns[i];
            if ((column.options & 1) != 0)
                continue;
            // split a long caption (separated by '|') into several units.
            strFldsSplit = melrarix.util.Utilities.splitString(column.displayCaption, '|');
            if (strFldsSplit.length > 1) {
                if (iRowMax < strFldsSplit.length)
                    iRowMax = strFldsSplit.length;
                kvSplit.put(new StringBuffer().append(i).toString(), strFldsSplit);
            }
            strFldsSplit = null;
        }
        // Table caption row output.
        Row[] rowCaption = new Row[iRowMax];
        // With a single caption level, the row height comes from the table's top fixed row count
        // instead of the rowHeight argument.
        if (iRowMax == 1) {
            rowHeight = table.findTopFixedRows((int[])null) * 20 * printRate / 100;
        }
        for (int n = 0; n < rowCaption.length; n ++) {
            Row row = null;
            rowCaption[n] = row = new Row();
            row.height = rowHeight;
            GridCell cell = new GridCell();
            row.cellSet.addElement(cell);
            for (int i = 0; i < iCountCol; i ++) {
                column = columns[i];
                if ((column.options & 1) != 0)
                    continue;
                strFldsSplit = null;
                Object obj = null;             
                if ((obj = kvSplit.get(new StringBuffer().append(i).toString())) != null)
                    strFldsSplit = (String[])obj;

                cell = new GridCell();
                if (fontHead != null)
                    cell.font = fontHead;
                cell.options |= FormulaCell.cellAlignVCenter | 
                    FormulaCell.cellAlignCenter | 
                    FormulaCell.cellIsStaticText | 
                    FormulaCell.cellPrintOnMutiLine;
                // An unsplit caption goes in the first row; with several levels it merges down
                // through every row. With three rows, "C" gives C|Bottom, then BeMerged|Bottom,
                // then BeMerged.
                if (strFldsSplit == null) {
                    if (n == 0) {
                        if (iRowMax > 1) {
                            cell.options |= GridCell.cellMergeBottom;
                        }
                        cell.text = melrarix.tac.Tac.replaceInvalidIdentifierPart(
                            columns[i].displayCaption);
                    }
                    else {
                        if (iRowMax > 1) {
                            cell.options |= GridCell.cellBeMerged;
                            if (n < iRowMax - 1)
                                cell.options |= GridCell.cellMergeBottom;
                        }
                    }
                }
                else {
                    // A shorter split stretches its last level down. With three rows, "A|B" gives
                    // A, then B|Bottom, then BeMerged.
                    if (strFldsSplit.length < iRowMax) {
                        if (n < strFldsSplit.length - 1) {
                            cell.text = strFldsSplit[n];
                        }
                        else if (n == strFldsSplit.length - 1) {
                            cell.options |= GridCell.cellMergeBottom;
                            cell.text = strFldsSplit[n];
                        }
                        else {
                            cell.options |= GridCell.cellBeMerged;
                            if (n < iRowMax - 1)
                                cell.options |= GridCell.cellMergeBottom;
                        }
                    }
                    else {
                        cell.text = strFldsSplit[n];
                    }
                }
                row.cellSet.addElement(cell);
            }
            row.height += 6;
            rowSet.addElement(row);
        }
        if (iRowMax < 2)
            return rowCaption;
        // 处理横向合并.
        Vector[] vectColMerge = new Vector[iRowMax];
        for (int n = 0; n < iRowMax; n ++)
        vectColMerge[n] = new Vector();
        // Caption row loop.
        for (int iRowIn = 0; iRowIn < iRowMax - 1; iRowIn ++) {// Field loop.
            for (int iCol = 0; iCol < iCountCol; iCol ++) {
                Object obj = null;             
                strFldsSplit = (String[] )((obj = kvSplit.get(
                    new StringBuffer().append(iCol).toString())) != null ? obj : null);
                if (strFldsSplit != null) {
                    // find the beginning of the merging region.
                    int iLen = strFldsSplit.length;
                    if (iRowIn >= iLen)
                        continue;
                    int iMergedRight = 0;
                    for (int j = iCol + 1; j < iCountCol; j ++) {
                        Object obj2 = null;             
                        String[] strFields2 = (String[] )(((obj2 = kvSplit.get(
                            new StringBuffer().append(j).toString())) != null) ? obj2 : null);
                        if (strFields2 == null || strFields2.length != iLen) {
                            break;
                        }
                        // 前iRowIn+1层标题都相同才可合并
                        boolean bNotSame = false;
                        for (int n = 0; n <= iRowIn; n ++) {
                            if (!strFldsSplit[n].equals(strFields2[n]))
                                bNotSame = true;
                        }; 
                        if (bNotSame)
                            break;
                        iMergedRight ++;
                    }
                    if (iMergedRight > 0) {
                        // iCol = Merging begin, iMergedRight = Merging rights length.
                        vectColMerge[iRowIn].addElement(new Point(iCol, iMergedRight + 1));
                    }
                    iCol += iMergedRight;
                }
            }
        }
        // find all rows complete, for all cols.
        for (int m = 0; m < iRowMax - 1; m ++) {
            // each row, loop again
            for (int n = 0; n < vectColMerge[m].size(); n++) {
                Point p = (Point )vectColMerge[m].elementAt(n);
                // Cells exist only for visible columns, so hidden columns before the run start are
                // subtracted when converting column index to cell index. For captions "Q|A",
                // "Q|B", "R", cell 1 gets MergeRight and cell 2 BeMerged in the first row.
                int iHidden = 0;
                for (int k = 0; k < p.x; k ++) {
                    if ((columns[k].options & 1) != 0)
                        iHidden ++;
                }
                for (int iCol = p.x; iCol < p.x + p.y; iCol ++) {
                    // The +1 skips the header cell at index 0; hidden columns have no cell.
                    GridCell findedcell = rowCaption[m].getColCell(iCol + 1 - iHidden);
                    // the begin. including one col.
                    if (iCol == p.x) {
                        findedcell.options |= GridCell.cellMergeRight;
                    }
                    else if (iCol < p.x + p.y - 1) {
                        findedcell.options |= GridCell.cellBeMerged | GridCell.cellMergeRight;
                    }
                    else {
                        findedcell.options |= GridCell.cellBeMerged;
                    }
                }
            }
        }
        // Reclaim the cache.
        for (int m = 0; m < iRowMax; m ++)
            vectColMerge[m].removeAllElements();
        // Hash Clearing.
        kvSplit.clear();
        return rowCaption;
    }

    /**
     * Uses no detail rows, no group columns, page numbers on, and the title of the enclosing
     * window.
     */
    public void createPrintFormat(Table table) {
        createPrintFormat(table, 0, 0, 1, (String )null);
    }

    /**
     * createPrintFormat(table, ...)：根据表格的列定义，生成打印格式.
     * @param table Table
     * @param detailRows int
     * @param groupColumns int
     * @param printPoints int
     * @param title String
     */
    public void createPrintFormat(Table table, int detailRows, 
        int groupColumns, int printPoints, String title) {
        GridCell cell;
        Row row;
        Col col;
        TableColumn column, columns[];
        int totalwidth, f, i, countTable, n;
        int titleheight, gridHeights, printRate;
        boolean isGrid = table instanceof GridTable;
        // --------------------------------
        printRate = MainApp.getAppIntOption(90, 1);
        if (printRate <= 0)
            printRate = 60;
        // --------------------------------
        empty();
        // normal header column.
        col = new Col();
        col.width = 32 * printRate / 100;
        colSet.addElement(col);
        columns = table.getTableColumns();
        boolean hasBottomRows = false;
        if (isGrid)
            hasBottomRows = ((GridTable )table).getBottomFixedRows() > 0;
        // totalwidth is int, so each added column width is truncated. At printRate 60 the header
        // column contributes 32*60/100 = 19.
        totalwidth = 32 * printRate / 100;
        countTable = columns.length;
        // 从最后一列向前统计连续的数值列
        int iCalcs = 0;
        // Counts trailing visible columns whose data type is 10, 7 or 6, stopping at the first
        // other type. The count is taken only when printPoints has bit 0x20, detailRows is
        // positive, or bottom fixed rows exist with detailRows 0.
        if ((printPoints & 0x20) != 0 || 
            detailRows > 0 || (hasBottomRows && detailRows == 0)) {
            for (n = countTable - 1; n >= 0; n --) {
                column = columns[n];
                if ((column.options & 1) != 0)
                    continue;
                f = column.getDataType();
                if (f != 10 && f != 7 && f != 6)
                    break;
                iCalcs ++;
            }
        }
        int mode = 0;
        // Without calculated columns, detailRows equals groupColumns, so both subtotal loops below
        // run zero times. Mode 32 is chosen only when a hidden first column has the id _INNER_VAL_
        // and bottom rows exist.
        if (iCalcs <= 0) {
            detailRows = groupColumns;
        }
        else if (hasBottomRows && detailRows == 0 && 
            columns[0].cellId.equals("_INNER_VAL_") && 
            (columns[0].options & 1) != 0) {
            mode = 32;
        }
        // field cols.
        int iCountCol = groupColumns;
        // Group columns get no grid column; their values appear in the group free cell instead.
        for (i = groupColumns; i < countTable; i ++) {
            column = columns[i];
            if ((column.options & 1) != 0)
                continue;
            iCountCol ++;
            col = new Col();
            col.width = columns[i].width * printRate / 100;
            colSet.addElement(col);
            totalwidth += col.width;
        }
        // 未指定标题时，取所在窗口的标题
        if (title == null) {
            Object c = table;
            while (c != null) {
                if (c instanceof javax.swing.JInternalFrame) {
                    title = ((javax.swing.JInternalFrame )c).getTitle();
                    break;
                }
                if (c instanceof java.awt.Frame) {
                    title = ((java.awt.Frame )c).getTitle();
                    break;
                }

                c = ((Component )c).getParent();
            }
        }
        if (title != null) {
            StaticCell staticCell = new StaticCell();
            staticCell.text = title;
            // At printRate 60 the title box is 34 pixels high with a 14-point bold font.
            staticCell.r = new Rectangle(1, 1, totalwidth - 2, 58 * printRate / 100);
            staticCell.options = FormulaCell.cellAlignVCenter | 
                                 FormulaCell.cellAlignCenter | 
                                 FormulaCell.cellIsStaticText | 
                                 FormulaCell.cellPrintOnMutiLine;
            staticCell.font = new Font("Dialog", Font.BOLD, 24 * printRate / 100);
            freeCellSet.addElement(staticCell);
        }
        // freeHt reserves vertical space for the free cells above the grid: the title, plus a
        // group line when grouping.
        int freeHt = 60 * printRate / 100;
        // free cell: group column list.
        if (groupColumns > 0) {
            FreeCell fcell = new FreeCell();
            fcell.text = "";
            // Builds a formula that joins "Caption:" with get$ of each group column, separated by
            // a two-space literal.
            for (int j = 0; j < groupColumns; j ++) {
                if (j > 0)
                    fcell.text += "+\"  \"+";
                fcell.text += new StringBuffer().append('"').append(
                    melrarix.tac.Tac.replaceInvalidIdentifierPart(
                    columns[j].displayCaption)).append(":\"+").append(
                    "get$(\"").append(
                    melrarix.tac.Tac.replaceInvalidIdentifierPart(columns[j].displayCaption)).append("\")").toString();
            }
            fcell.r = new Rectangle(32, freeHt + 2, totalwidth - 2, 36);
            fcell.options = FormulaCell.cellAlignVCenter;
            fcell.font = new Font("Dialog", Font.PLAIN, 18 * printRate / 100);
            freeCellSet.addElement(fcell);
            freeHt += 40 * printRate / 100;
        }
        // A blank spacer row of freeHt plus 6 that keeps the free cells clear of the grid.
        row = newRowByTableColumn(columns, groupColumns, freeHt, 
            0x0, (Font )null, "", 0, 0, printRate);
        gridHeights = freeHt;

        // table the caption row.
        Font fontHead = new Font("Dialog", Font.PLAIN, 18 * printRate / 100);
        // Captions are built only for the non-group columns, so their cells line up with the grid
        // columns created above.
        TableColumn[] captionColumns = new TableColumn[countTable - groupColumns];
        System.arraycopy(columns, groupColumns, captionColumns, 0, captionColumns.length);
        Row[] rowCaptions = newCaptionRows(table, captionColumns, 
                                18 * printRate / 100, fontHead, "", printRate);
        for (int iRowCaption = 0; iRowCaption < rowCaptions.length; iRowCaption ++)
            gridHeights += rowCaptions[iRowCaption].height;

        // The outer group row is hidden, 8 high, and begins a new page. Its groupFormula
        // concatenates get$ of every group column with +, and with mode 32 it also initialises the
        // running variables.
        if (groupColumns > 0 || iCalcs > 0) {
            row = newRowByTableColumn(columns, groupColumns, 2, 
                                     (Row.rowGroupBgn | Row.rowHideWhenPrinting | 
                                     Row.rowNewPage), (Font )null, 
                                     "", iCalcs, mode, printRate);
            gridHeights += row.height;
            row.groupFormula = "";
            for (i = 0; i < groupColumns; i ++) {
                if (i > 0) {
                    row.groupFormula += "+";
                }
                row.groupFormula += new StringBuffer().append("get$(\"").append(
                    melrarix.tac.Tac.replaceInvalidIdentifierPart(
                    columns[i].displayCaption)).append("\")").toString();         
            }
        }
        // Each nested subtotal begin row groups on one more column than the previous: the formula
        // for n covers columns groupColumns..groupColumns+n.
        if (iCalcs > 0) {
            for (n = 0; n < detailRows - groupColumns; n ++) {
                row = newRowByTableColumn(columns, groupColumns, 2, 
                                         (Row.rowGroupBgn | Row.rowHideWhenPrinting), null, 
                                         "", 0, 0, printRate);
                gridHeights += row.height;
                row.groupFormula = "";
                for (i = groupColumns; i <= groupColumns + n; i ++) {
                    if (row.groupFormula.length() > 0) {
                        row.groupFormula += "+";
                    }
                    row.groupFormula += new StringBuffer().append("get$(\"").append(
                        melrarix.tac.Tac.replaceInvalidIdentifierPart(
                        columns[i].displayCaption)).append("\")").toString();
                }
            }
        }
        // print detail cell.
        fontHead = new Font("Dialog", Font.PLAIN, 16 * printRate / 100);
        // The detail row both begins and ends the innermost group and holds get$ formulas, with
        // running totals added when mode is 32.
        row = newRowByTableColumn(columns, groupColumns, 18 * printRate / 100, 
                                 (Row.rowGroupBgn | Row.rowGroupEnd), 
                                  fontHead, "", iCalcs, 2 + mode, printRate);
        gridHeights += row.height;
        if (iCalcs > 0)
        for (n = 0; n < detailRows - groupColumns; n ++) {
            // Each subtotal end row puts a fixed static caption in cell detailRows-groupColumns-n,
            // so the first subtotal row uses the rightmost of those cells.
            row = newRowByTableColumn(columns, groupColumns, 18 * printRate / 100, 
                                     Row.rowGroupEnd, 
                                     fontHead, (String)null, iCalcs, 6, printRate);
            cell = row.getColCell(detailRows - groupColumns - n);
            cell.options = FormulaCell.cellAlignVCenter | FormulaCell.cellIsStaticText;
            cell.text = "\u5c0f\u8ba1";
            gridHeights += row.height;
        }
        if (groupColumns > 0 || iCalcs > 0) {
            if (iCalcs > 0) {
                // Copies the table's bottom fixed values into static cells, formatting BigDecimal,
                // Float and Double with the cell's decimals. The last of these rows closes the
                // outer group.
                int iBottomRows = isGrid ? ((GridTable )table).getBottomFixedRows() : 0;
                for (int iRowRows = 0; 
                     iRowRows < iBottomRows; 
                     iRowRows ++) {
                    row = new Row();
                    row.height = 18 * printRate / 100;
                    if (iRowRows == iBottomRows - 1)
                        row.options |= Row.rowGroupEnd;
                    cell = new GridCell();
                    row.cellSet.addElement(cell);
                    for (i = groupColumns; i < countTable; i ++) {
                        column = columns[i];
                        if ((column.options & 1) != 0)
                            continue;
                        cell = new GridCell();
                        if (fontHead != null)
                            cell.font = fontHead;
                        cell.options |= FormulaCell.cellAlignVCenter | 
                                        FormulaCell.cellIsStaticText;
                        if ((table.getColumn(i).options & 8)!=0)
                            cell.options |= FormulaCell.cellAlignCenter;
                        else if ((table.getColumn(i).options & 4)!=0)
                            cell.options |= FormulaCell.cellAlignRight;
                        if ((column.options & 0x2000) != 0)
                            cell.minDecimals = cell.maxDecimals = 0;

                        Object obj = table.getBottomValue(
                            columns[i].displayCaption, iRowRows);
                        String strTmp = "";
                        if (obj instanceof java.math.BigDecimal || obj instanceof java.lang.Float 
                            || obj instanceof java.lang.Double) {
                            Number n2 = (Number )obj;
                            strTmp = melrarix.util.Utilities.format(n2.doubleValue(),
                                cell.minDecimals, cell.maxDecimals, true);
                        } 
                        else {
                            if(obj != null)
                                strTmp = obj.toString();
                        }
                        cell.text = strTmp;   
         
                        row.cellSet.addElement(cell);
                    }
                    row.height += 6;
                    rowSet.addElement(row);
                    gridHeights += row.height;
                }
            }
            else {
                // With groups but no calculated columns, a hidden 8-high row closes the outer
                // group.
                row = newRowByTableColumn(columns, groupColumns, 2, 
                        (Row.rowGroupEnd | Row.rowHideWhenPrinting), 
                        fontHead, null, 0, 0, printRate);
                gridHeights += row.height;               
            }
        }
        // A hidden spacer is followed by a 40*printRate/100 bottom row. titleheight is the grid
        // height without that last row, and the page-number field is placed just below it.
        row = newRowByTableColumn(columns, groupColumns, 2, Row.rowHideWhenPrinting, null, null, 0, 0, printRate);
        gridHeights += row.height;               
        row = newRowByTableColumn(columns, groupColumns, 40 * printRate / 100, 
                                  0, null, null, 0, 0, printRate);
        titleheight = gridHeights;
        // print page number.
        if (printPoints > 0) {
            FreeCell fo1 = new FreeCell();
            // The text is a formula that joins two quoted literals around an identifier with +.
            fo1.text = "\"\u7b2c  \"+\u9875\u53f7+\"  \u9875\"";
            fo1.r = new Rectangle(1, titleheight + 2, totalwidth - 2, 36 * printRate / 100);
            fo1.options = FormulaCell.cellAlignVCenter | FormulaCell.cellAlignCenter;
            fo1.font = new Font("Dialog", Font.BOLD, 14 * printRate / 100);
            freeCellSet.addElement(fo1);
        }
    }

    protected void finalize() throws Throwable
    {
        empty();
    }
}
