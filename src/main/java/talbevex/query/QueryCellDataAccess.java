/*
 * Supplies the values of one computed table column from a Tac. For the column whose caption
 * matches the configured name, it points the Tac at the row, runs it and copies the result into
 * the cell value. Other columns are left untouched, and writes are accepted without storing
 * anything.
 */
package talbevex.query;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;

public class QueryCellDataAccess implements TableCellDataAccess {
  private Tac tac;
  private String dateColumnName;
  public QueryCellDataAccess(String dateColumnName,Tac tac) {
    this.dateColumnName=dateColumnName;
    this.tac=tac;
  }

  public boolean getTableCellData(DataSet dataset, int rowIndex, TableColumn tc, Variant v) throws
      DataSetException {
      // With no Tac, false is returned and the value is not filled.
      if(tac==null) return false;
      Object obj=null;
      // The display caption is compared, not the column name, so the configured name must equal
      // the shown caption exactly.
      if(tc.displayCaption.equals(this.dateColumnName)){
        tac.setRowGetData(rowIndex);
        tac.execute();
        // the computed value is published under the caption suffixed with "X"
        obj=tac.getGlobalValue(tc.displayCaption+"X");
        // A missing result becomes a null cell rather than keeping whatever the Variant held.
        if(obj==null)  v.setNull(0) ;
        else v.setObject(obj);
    }
    return true;
  }

  public boolean setTableCellData(DataSet dataset,TableColumn tc, Variant v) throws DataSetException {
    return true;
  }



}
