/*
 * Default DataSet that keeps column metadata in dataColumns and answers every column lookup from
 * it. Row, value and editing methods here are empty or return 0, false or null, so a subclass
 * overrides only what it supports. The name-based and current-row overloads resolve through
 * toColumnIndex and getRow, then end in getValue(int, int) or setValue(int, Object). Listeners are
 * kept in an array that reuses freed slots.
 */
package melrarix.dataset;

/**
 * 数据集的抽象实现类.
 *
 *
 */
public abstract class AbstractDataSet implements DataSet {
  /**
   * A subclass constructor must fill this; while it is null the column methods throw
   * NullPointerException.
   */
  protected DataColumn[] dataColumns;

  public int getRowCount() throws DataSetException {
    return 0;
  }

  public int getRow() throws DataSetException {
    return 0;
  }

  public void gotoRow(int rowIndex) throws DataSetException {
  }

  public int getColumnCount() throws DataSetException {
    return dataColumns.length;
  }

  public DataColumn[] getColumns() throws DataSetException {
    return dataColumns;
  }

  public DataColumn getColumn(int columnIndex) throws DataSetException {
    // An out-of-range index throws ArrayIndexOutOfBoundsException, not DataSetException.
    return dataColumns[columnIndex];
  }

  public DataColumn getColumn(String columnName) throws DataSetException {
    int index = toColumnIndex(columnName);
    // Maps the -1 "not found" result to null instead of indexing with it.
    return index < 0 ? null : dataColumns[index];
  }

  public int toColumnIndex(String columnName) throws DataSetException {
    // Linear, case-insensitive scan where the first match wins, so a duplicate name always
    // resolves to the lower index.
    for (int i = 0; i < dataColumns.length; i++)
      if (dataColumns[i].columnName.equalsIgnoreCase(columnName))
        return i;
    return -1;
  }

  // 提供各方法的默认实现及事件监听相关方法.
  public Object getValue(int rowIndex, int columnIndex) throws DataSetException {
    return null;
  }

  public Object getValue(int rowIndex, String columnName) throws
      DataSetException {
    // An unknown name passes -1 on unchecked to the index-based overload.
    return getValue(rowIndex, toColumnIndex(columnName));
  }

  public Object getValue(int columnIndex) throws DataSetException {
    // Reads from whatever row the cursor is on.
    return getValue(getRow(), columnIndex);
  }

  public Object getValue(String columnName) throws DataSetException {
    return getValue(toColumnIndex(columnName));
  }

  public void insertRow(boolean copyCurrent) throws DataSetException {
  }

  public void postRow() throws DataSetException {
  }

  public boolean isRowChanged() throws DataSetException {
    return false;
  }

  public boolean isNewRow() throws DataSetException {
    return false;
  }

  public void deleteRow() throws DataSetException {
  }

  public void setValue(int columnIndex, Object value) throws DataSetException {
  }

  public void setValue(String columnName, Object value) throws
      DataSetException {
    setValue(toColumnIndex(columnName), value);
  }

  public void saveChanges() throws DataSetException {
  }

  public boolean isChanged() throws DataSetException {
    return false;
  }

  public void close() throws DataSetException {
  }

  protected void finalize() throws Throwable {
    // Runs close when the object is collected, so a subclass close also takes effect if the caller
    // never called it.
    close();
  }

  /**
   * Removal leaves null holes, and the array never shrinks.
   */
  private DataSetListener[] listDataSetListener;

  // 优先复用已移除监听留下的空位, 否则扩展数组
  public void addDataSetListener(DataSetListener l) {
    int len = (listDataSetListener != null ? listDataSetListener.length : 0);
    // For [a, null, c], adding d fills slot 1, and adding e next grows the array to length 4.
    for (int i = 0; i < len; i++)
      if (listDataSetListener[i] == null) {
        listDataSetListener[i] = l;
        return;
      }
    DataSetListener[] lOld = listDataSetListener;
    listDataSetListener = new DataSetListener[len + 1];
    // The guard skips the copy when no array exists yet.
    if (len > 0)
      System.arraycopy(lOld, 0, listDataSetListener, 0, len);
    listDataSetListener[len] = l;
  }

  public void removeDataSetListener(DataSetListener l) {
    int len = (listDataSetListener != null ? listDataSetListener.length : 0);
    for (int i = 0; i < len; i++)
      if (listDataSetListener[i] == l) {
        listDataSetListener[i] = null;
        return;
      }
  }
}
