/*
 * Exposes only the masked bits of an integer column as a table cell. Reading returns the stored
 * value ANDed with bits; writing replaces those bits and keeps all the others.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.util.Utilities;

public class TablePartBitsIntCellAccess implements TableCellDataAccess
{
 final String dateColumn;
 final int    bits;
 public TablePartBitsIntCellAccess(String dateColumn, int bits)
 {
  this.dateColumn = dateColumn;
  this.bits       = bits;
 }// 构造函数 TablePartBitsIntCellAccess

 public boolean getTableCellData(DataSet ds, int row, TableColumn tc,Variant value) throws DataSetException
 {
  // A negative row means the data set's current row.
  if (row<0)
   ds.getVariant(dateColumn,value);
  else
   ds.getVariant(dateColumn,row,value);
  // With bits 0x0C, a stored 0x1F reads as 0x0C.
  Utilities.setIntToVariant(value.getAsInt()&bits ,value,ds.getColumn(dateColumn).getDataType());
  return true;
 }

 public boolean setTableCellData(DataSet ds, TableColumn tc, Variant value) throws DataSetException
 {
  int vInt = value.getAsInt();// 部分
  // Reuses value to hold the whole stored integer from the current row, after saving the edited
  // part in vInt.
  ds.getVariant(dateColumn,value);// 整个
  // Clears the masked bits, then ORs in the new part; with bits 0x0C, a stored 0x13 and input 0x04
  // give 0x17.
  Utilities.setIntToVariant(value.getAsInt()&(~bits)|vInt,value,ds.getColumn(dateColumn).getDataType());
  ds.setVariant(dateColumn,value);
  return true;
 }// setTableCellData
}// class TablePartBitsIntCellAccess
