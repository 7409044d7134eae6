package melrarix.table;

/**
 * Supplies and stores cell values for a table column, either from the dataset or from elsewhere.
 */
public interface TableCellDataAccess {
  /**
   * if row < 0, the current record of dataList is read
   */
  boolean getTableCellData(com.borland.dx.dataset.DataSet dataList, int row, TableColumn column,
                           com.borland.dx.dataset.Variant dest) throws com.borland.dx.dataset.DataSetException;

  /**
   * writes the value of the cell for the current record
   */
  boolean setTableCellData(com.borland.dx.dataset.DataSet dataList, TableColumn column,
                           com.borland.dx.dataset.Variant source) throws com.borland.dx.dataset.DataSetException;
}
