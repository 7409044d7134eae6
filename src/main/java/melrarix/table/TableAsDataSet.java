/*
 * Exposes a Table's columns and rows through the AbstractDataSet interface. columnMap picks which
 * table columns appear and in what order: {2,0} makes data column 0 read table column 2, and null
 * maps each column to itself. getValue reads each cell through the table column, with the table's
 * drawing row set to the requested row for the duration of the call.
 */
package melrarix.table;

import java.sql.Types;

import melrarix.dataset.AbstractDataSet;
import melrarix.dataset.DataColumn;
import melrarix.dataset.DataSetException;
import melrarix.util.Utilities;

public class TableAsDataSet extends AbstractDataSet {
    public TableAsDataSet(Table table, int[] columnMap) {
        super();
        this.table = table;
        // The row count is taken once here, so rows added to the table later are not reported.
        tableRowCount = table.getRowCount();
        TableColumn[] tableColumns = table.getTableColumns();
        if (columnMap == null) {
            columnMap = new int[tableColumns.length];
            for (int i = 0; i < columnMap.length; i++) {
                columnMap[i] = i;
            }
        }
        this.columnMap = columnMap;
        dataColumns = new DataColumn[columnMap.length];
        for (int i = 0; i < dataColumns.length; i++) {
            TableColumn tableColumn = tableColumns[columnMap[i]];
            dataColumns[i] = new DataColumn();
            dataColumns[i].columnName = tableColumn.displayCaption;
            // Columns with a dataColumnBit of 0 or more become BIT; the others get an SQL type
            // derived from their variant type through its Java class.
            dataColumns[i].sqlType = (tableColumn.dataColumnBit < 0) ?
                Utilities.getSqlTypeFromJavaClass(Utilities.getJavaClassFromVariantType(
                        tableColumn.dataType)) :
                Types.BIT;
            dataColumns[i].size = tableColumn.maxChars;
            dataColumns[i].decimals = tableColumn.decimals;
        }
    }

    /**
     * With bottomFixedRows at 0 this equals the table's row count at construction; any rows past
     * it would be served by getBottomValue.
     */
    public int getRowCount() throws DataSetException {
        return tableRowCount + bottomFixedRows;
    }

    public int getRow() throws DataSetException {
        return rowAt;
    }

    /**
     * Only moves the current-row cursor, after checking it against getRowCount.
     */
    public void gotoRow(int row) throws DataSetException {
        if (row < 0 || row >= getRowCount()) {
            throw new DataSetException("row out of range.");
        }
        rowAt = row;
    }

    public Object getValue(int row, int column) throws DataSetException {
        int savedDrawingRow = table.getInDrawingRow();
        try {
            // The drawing row is set to the requested row for the column lookups and restored in
            // finally, even when the method returns early or throws.
            table.setInDrawingRow(row);
            if (column < 0 || column >= columnMap.length) {
                return null;
            }
            TableColumn tableColumn = table.getTableColumns()[columnMap[column]];
            // Columns with option bit 0x4000 set always yield null.
            if ((tableColumn.options & 0x4000) != 0) {
                return null;
            }
            if (row >= tableRowCount) {
                return tableColumn.getBottomValue(row - tableRowCount);
            }
            Object value = tableColumn.getDataSetValueAt(table.getDataSet(), row);
            // Text columns return the display form of the stored value, converted while
            // inDrawingRow points at the requested row.
            if (dataColumns[column].sqlType == Types.VARCHAR) {
                int rowDrawing = table.getInDrawingRow();
                try {
                    table.inDrawingRow = row;
                    value = tableColumn.toDisplayValueFromStoreValue(value, false);
                } finally {
                    table.inDrawingRow = rowDrawing;
                }
            }
            return value;
        } finally {
            table.setInDrawingRow(savedDrawingRow);
        }
    }

    final int bottomFixedRows = 0;
    final int columnMap[];
    final Table table;
    final int tableRowCount;
    int rowAt;
}
