/*
 * Presents an integer month-check field as a boolean table cell. Reading turns any nonzero value
 * into true. Writing stores manualCheckedWord, converted to the field's type, for true, and null
 * for false or null.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.util.Utilities;

public class ErpBnkMonthCellDataAccess implements TableCellDataAccess {
  public ErpBnkMonthCellDataAccess(String monthFldName, int manualCheckedWord,
                                  int dtype) {
    this.monthFldName = monthFldName;
    this.manualCheckedWord = manualCheckedWord;
    monthFldDataType = dtype;
  }

  public boolean getTableCellData(DataSet ds, int row, TableColumn column,
                                  Variant var) throws DataSetException {
    // Row -1 reads the current row.
    if (row == -1)
      ds.getVariant(monthFldName, var);
    else
      ds.getVariant(monthFldName, row, var);
    var.setBoolean(var.getAsInt() != 0);
    return true;
  }

  public boolean setTableCellData(DataSet ds, TableColumn column, Variant var) throws
      DataSetException {
    if (!var.isNull() && var.getAsBoolean())
      Utilities.setIntToVariant(manualCheckedWord, var, monthFldDataType);
    else
      var.setAssignedNull();
    ds.setVariant(monthFldName, var);
    return true;
  }

  String monthFldName;
  int manualCheckedWord;
  int monthFldDataType;
}
