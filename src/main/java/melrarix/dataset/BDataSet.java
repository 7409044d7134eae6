/*
 * Adapts a Borland dx DataSet to this package's DataSet. The constructor copies each column's
 * name, SQL type, width and scale into dataColumns. Row count, current row, navigation, value
 * reads and close are forwarded to the wrapped set, and its failures are rewrapped as
 * DataSetException. Editing keeps the inherited no-ops.
 */
package melrarix.dataset;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.Variant;

import java.sql.SQLException;

/**
 * 适配的borland数据集
 *
 *
 */
public class BDataSet extends AbstractDataSet {
  com.borland.dx.dataset.DataSet ds;
  /**
   * Created on the first getValue call and reused for every later read.
   */
  Variant varTemp;

  public BDataSet(com.borland.dx.dataset.DataSet ds) throws SQLException {
    this.ds = ds;
    int columns = ds.getColumnCount();
    dataColumns = new DataColumn[columns];
    try {
      for (int i = 0; i < columns; i++) {
        dataColumns[i] = new DataColumn();
        Column column = ds.getColumn(i);
        dataColumns[i].columnName = column.getColumnName();
        dataColumns[i].sqlType = column.getSqlType();
        dataColumns[i].size = column.getWidth();
        dataColumns[i].decimals = column.getScale();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void close() throws DataSetException {
    try {
      if (ds != null)
        ds.close();
      return;
    } catch (Exception ex) {
      throw new DataSetException(ex.getMessage());
    }
  }

  public int getRowCount() throws DataSetException {
    try {
      return ds.getRowCount();
    } catch (Exception ex) {
      throw new DataSetException(ex.getMessage());
    }
  }

  public int getRow() throws DataSetException {
    try {
      return ds.getRow();
    } catch (Exception ex) {
      throw new DataSetException(ex.getMessage());
    }
  }

  public void gotoRow(int rowIndex) throws DataSetException {
    // Valid rows are 0 to getRowCount()-1, and each call fetches the count again.
    if (rowIndex < 0 || rowIndex >= getRowCount())
      throw new DataSetException("数组越界!");
    try {
      ds.goToRow(rowIndex);
    } catch (Exception ex) {
      throw new DataSetException(ex.getMessage());
    }
  }

  public Object getValue(int rowIndex, int columnIndex) throws DataSetException {
    if (rowIndex < 0 || rowIndex >= getRowCount())
      throw new DataSetException("数组越界!");
    try {
      if (varTemp == null)
        varTemp = new Variant();
      // The value is copied into the shared Variant and then unwrapped to a plain Object.
      ds.getVariant(columnIndex, rowIndex, varTemp);
      return varTemp.getAsObject();
    } catch (Exception ex) {
      throw new DataSetException(ex.getMessage());
    }
  }
}
