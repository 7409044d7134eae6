/*
 * Forwards cell reads and writes to Tac procedures named getTableCellData and setTableCellData.
 * Each call passes the column's data column name, the row or the new value, and the data set.
 * Without a Tac a read leaves the destination unchanged but reports success, while a write reports
 * failure.
 */
package melrarix.table;

import melrarix.tac.Tac;

public class TableCellDataAccessFromTac implements TableCellDataAccess {
  Tac tac;
	public TableCellDataAccessFromTac(Tac tac) {
		this.tac = tac;
	}

  public TableCellDataAccessFromTac() {
  }


  public void setTac(Tac tac) {
    this.tac = tac;
  }

  public boolean getTableCellData(com.borland.dx.dataset.DataSet dataList, int row, TableColumn column,
                                  com.borland.dx.dataset.Variant dest) throws com.borland.dx.dataset.DataSetException {
    // The row is passed as given, so a negative row reaches the procedure as is.
    if (tac != null) {
      Object o = tac.callProc("getTableCellData", null,
                              new Object[] {column.getDataColumnName(),
                              new Integer(row), dataList});
      dest.setAsObject(o, 17);
    }
    return true;

  }

  public boolean setTableCellData(com.borland.dx.dataset.DataSet dataList,
                                  TableColumn column, com.borland.dx.dataset.Variant source) throws
      com.borland.dx.dataset.DataSetException {
    if (tac == null) {
      return false;
    }
    Object o = tac.callProc("setTableCellData", Boolean.TRUE,
                            new Object[] {column.getDataColumnName(),
                            source.getAsObject(), dataList});
    // A write counts as done only when the procedure returns Boolean true; any other result, null
    // included, is failure.
    return o instanceof Boolean && ( (Boolean) o).booleanValue();
  }
}
