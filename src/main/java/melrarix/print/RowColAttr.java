/*
 * Holds a row and column range, selection flags and sizes exchanged with the width dialog.
 */
package melrarix.print;

class RowColAttr {
  //设置属性的行范围
  public boolean bSelectRow;
  public int nRow1;
  public int nRow2;
  //设置属性的列范围
  public boolean bSelectCol;
  public int nCol1;
  public int nCol2;
  //行高和列宽
  public double rowHeight;
  public double colWidth;
}
