/*
 * Turns the int field vid into the boolean of a check column: reading gives true for any nonzero
 * value, and writing stores 1 for true and null for false or null.
 */
package talbevex.ERPTrade.Voucher;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.util.Utilities;

//选择列（vid字段）的数据访问类
public class selAccesss
    implements TableCellDataAccess {

  public selAccesss() {
  }

  public boolean getTableCellData(DataSet dataset, int row, TableColumn tablecolumn,
                                  Variant variant) throws DataSetException {
    // Row -1 reads the current row; any other value reads that row.
    if (row == -1) {
      dataset.getVariant("vid", variant);
    }
    else {
      dataset.getVariant("vid", row, variant);
    }
    variant.setBoolean(variant.getAsInt() != 0);
    return true;
  }

  public boolean setTableCellData(DataSet dataset, TableColumn tablecolumn, Variant variant) throws
      DataSetException {
    // The incoming variant is reused, changed to int 1 or to an assigned null before it is stored
    // in vid.
    if (!variant.isNull() && variant.getAsBoolean()) {
      Utilities.setIntToVariant(1, variant, Variant.INT); //标记为已选择
    }
    else{
      variant.setAssignedNull();
    }
    dataset.setVariant("vid", variant);
    return true;
  }

}
