/*
 * Defines read access to a code table: cells by row and column, table size, a code's parent and
 * its top-down ancestor rows, and a reload request.
 */
package melrarix.dx;

import melrarix.table.CodeNameMap;

public interface CodeData extends CodeNameMap{

    /**
     * 取指定行、列的值
     */
    public String getCode(int index, int col);

    /**
     *
     * 取一个编码的父编码
     *
     */
    public String getParentCode(String this_code);

    /**
     * 返回一个编码所在的从上至下的所有父编码所在的行，包括编码本身
     */
    public int[] getParentRowPath(String code);

    /**
     * 所有表项的个数
     */
    public int getRowCount();

    /**
     * 所有列的个数
     */
    public int getColCount();

   /**
    * 刷新数据
    */
    public void refresh(boolean same_thread);
}
