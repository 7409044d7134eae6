/*
 * Contract for a tabular data set with a current-row cursor. It exposes column metadata, row count
 * and navigation, value access by row and column index or by name, row editing with change flags
 * and saveChanges, close, and listener registration. Column indexes start at 0. Name lookups go
 * through toColumnIndex, which returns -1 when no column matches. Implementations may refuse an
 * operation by throwing DataSetException.
 */
package melrarix.dataset;

/**
 * 数据集接口, 数据结构来自于SQL查询结果(或其它格式)
 *
 *
 */
public interface DataSet {
  // 基础功能, 检测当前数据集结构
  public int getRowCount() throws DataSetException;

  /**
   * The index of the current row, which the single-argument getValue overloads read.
   */
  public int getRow() throws DataSetException;

  public void gotoRow(int rowIndex) throws DataSetException;

  public int getColumnCount() throws DataSetException;

  public DataColumn[] getColumns() throws DataSetException;

  public DataColumn getColumn(int columnIndex) throws DataSetException;

  public DataColumn getColumn(String columnName) throws DataSetException;

  // 返回数据内(第一列坐标为0), 列名忽略大小写, 若不存在返回-1
  public int toColumnIndex(String columnName) throws DataSetException;

  // 数据访问
  public Object getValue(int rowIndex, int columnIndex) throws DataSetException;

  public Object getValue(int rowIndex, String columnName) throws
      DataSetException;

  /**
   * Reads the given column at the current row.
   */
  public Object getValue(int columnIndex) throws DataSetException;

  public Object getValue(String columnName) throws DataSetException;

  public void insertRow(boolean copyCurrent) throws DataSetException;

  public void postRow() throws DataSetException;

  public boolean isRowChanged() throws DataSetException;

  public boolean isNewRow() throws DataSetException;

  public void deleteRow() throws DataSetException;

  public void setValue(int columnIndex, Object value) throws DataSetException;

  public void setValue(String columnName, Object value) throws
      DataSetException;

  public void saveChanges() throws DataSetException;

  public boolean isChanged() throws DataSetException;

  public void close() throws DataSetException;

  // 提供DataSetListener队列, 允许客户注册和卸载DataSetListener
  public void addDataSetListener(DataSetListener l);

  public void removeDataSetListener(DataSetListener l);
}
