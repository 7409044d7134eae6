/*
 * Maps a cell to a flag that is true when the named data column holds a non-null value, and false
 * when it holds null. Writing is ignored: setTableCellData changes nothing and reports success.
 */
package melrarix.table;

public class TableCellAccessAsBool implements TableCellDataAccess {
  final String dateColumn;

  public TableCellAccessAsBool(String dateColumn) {
    this.dateColumn = dateColumn;
  }

  public boolean getTableCellData(com.borland.dx.dataset.DataSet dataList, int row, TableColumn column,
                                  com.borland.dx.dataset.Variant dest) throws com.borland.dx.dataset.DataSetException {
    // A negative row reads the data set's current record instead of a fixed row.
    if (row >= 0) {
      dataList.getVariant(dateColumn, row, dest);
    }
    else {
      dataList.getVariant(dateColumn, dest);
    }
    // The fetched value is replaced by its null test, so the cell only ever sees a boolean.
    dest.setBoolean( ! dest.isNull());
    return true;

  }

  public boolean setTableCellData(com.borland.dx.dataset.DataSet dataList,
                                  TableColumn column, com.borland.dx.dataset.Variant source) throws
      com.borland.dx.dataset.DataSetException {

    return true;
  }

}
