package melrarix.awt;

import java.awt.Color;

/**
 * 表格行接口
 */

public interface TableRow {
   // ////////////////////////////////////////////////////////////////////////////
   // std accessor interface

   /**
    * 取得单元格数
    * 
    * @return int 单元格数
    */
   public int getCellCount();

   /**
    * 取得指定单元格的宽度
    * 
    * @param col
    *           int 列顺号
    * @return int 单元格宽度
    */
   public int getCellWidth(int col);

   /**
    * 取得指定单元格的对齐类型
    * 
    * @param col
    *           int 列顺号
    * @return int 对齐类型
    */
   public int getCellAlign(int col);

   /**
    * 取得指定单元格的显示值
    * 
    * @param col
    *           int 列顺号
    * @return String 显示值
    */
   public String getCellValue(int col);

   /**
    * 取得该行的背景色
    * 
    * @return Color 背景色
    */
   public Color getBackground();
}
