/*
 * Maps a table column onto a row's amount column plus its debit/credit direction column, so a
 * debit column and a credit column can share one amount. The constructor used decides whether
 * columns are found by index or by name. Reading blanks the amount when the row's direction
 * differs from the table column's, and writing stores the column's direction along with the
 * amount.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.util.Utilities;

public class TableDebitCreditCellDataAccess implements TableCellDataAccess {

    private int dataColumnIndex = -1;

    private int dcColumnIndex = -1;

    private String dataColumnName, dcColumnName;

    /**
     * 1 for debit, -1 for credit; 0 means finddc takes the direction from each table column.
     */
    private int dc;

    /**
     * A cellId ending in "debit" gives 1 and one ending in "credit" gives -1; any other cellId, or
     * a null one, leaves 0.
     */
    private int finddc(TableColumn col) {
        if (dc == 0 && col.cellId != null) {
            if (col.cellId.endsWith("debit"))
                return 1;
            if (col.cellId.endsWith("credit"))
                return -1;
        }
        return dc;
    }

    public TableDebitCreditCellDataAccess(int dataColumnIndex, int dcColumnIndex,
            int dc) {
        this.dataColumnIndex = dataColumnIndex;
        this.dcColumnIndex = dcColumnIndex;
        this.dc = dc;
    }

    public TableDebitCreditCellDataAccess(int dataColumnIndex, int dcColumnIndex) {
        this.dataColumnIndex = dataColumnIndex;
        this.dcColumnIndex = dcColumnIndex;
    }

    public TableDebitCreditCellDataAccess(String dataColumnName, String dcColumnName,
            int dc) {
        this.dataColumnName = dataColumnName;
        this.dcColumnName = dcColumnName;
        this.dc = dc;
    }

    public TableDebitCreditCellDataAccess(String dataColumnName, String dcColumnName) {
        this.dataColumnName = dataColumnName;
        this.dcColumnName = dcColumnName;
    }

    public boolean getTableCellData(DataSet ds, int row, TableColumn col, Variant v)
            throws DataSetException {
        // Index mode applies when dataColumnIndex is non-negative, and the name constructors leave
        // it at -1. A row of -1 reads the current row.
        if (dataColumnIndex >= 0) {
            if (row == -1) {
                ds.getVariant(dataColumnIndex, v);
                ds.getVariant(dcColumnIndex, dcVariant);
            } else {
                ds.getVariant(dataColumnIndex, row, v);
                ds.getVariant(dcColumnIndex, row, dcVariant);
            }
        } else if (dataColumnName != null) {
            if (row == -1) {
                ds.getVariant(dataColumnName, v);
                ds.getVariant(dcColumnName, dcVariant);
            } else {
                ds.getVariant(dataColumnName, row, v);
                ds.getVariant(dcColumnName, row, dcVariant);
            }
        } else
            return false;
        // E.g. a row with direction -1 and amount 50 shows 50 in a credit column and an empty cell
        // in a debit column.
        int dc = finddc(col), dc2 = dcVariant.getAsInt();
        if (dc != dc2)
            v.setAssignedNull();
        return true;
    }

    public boolean setTableCellData(DataSet ds, TableColumn col, Variant v)
            throws DataSetException {
        int dc = finddc(col);
        // Clearing a cell sets the direction to 0 and the amount to null; a non-null value under
        // direction 0 is also stored as null.
        if (v.isNull())
            dc = 0;

        Variant dv = new Variant();
        if (dc != 0)
            dv.setBigDecimal(v.getBigDecimal());
        else
            dv.setAssignedNull();

        if (dataColumnIndex >= 0) {

            // The direction is converted to the direction column's data type and written before
            // the amount, both into the current row.
            Utilities.setIntToVariant(dc, dcVariant, ds.getColumn(dcColumnIndex)
                    .getDataType());
            ds.setVariant(dcColumnIndex, dcVariant);
            ds.setVariant(dataColumnIndex, dv);
        } else if (dataColumnName != null) {

            Utilities.setIntToVariant(dc, dcVariant, ds.getColumn(dcColumnName)
                    .getDataType());
            ds.setVariant(dcColumnName, dcVariant);
            ds.setVariant(dataColumnName, dv);
        } else
            return false;
        return true;
    }

    /**
     * One scratch variant shared by every instance; its contents are meaningful only until the
     * next read or write.
     */
    private static Variant dcVariant = new Variant();

}
