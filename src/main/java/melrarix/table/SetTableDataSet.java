package melrarix.table;

import com.borland.dx.dataset.DataSet;

/**
 * Direct implementation of table dataset.
 */
public interface SetTableDataSet {
    /**
     * Gives the implementor the dataset that backs the table.
     */
    public void setTableDataSet(DataSet table);
}
