/*
 * Supplies cell values for one named column and shows 待分配 in place of a null or blank string,
 * while setTableCellData returns true without writing to the dataset.
 */
package talbevex.trade.cfg;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;

/**
 * 空值显示为待分配的单元格数据访问
 */
public class TableCellCGCodeAccess implements TableCellDataAccess
{
    /**
     * Only the column whose cellId equals this name is rewritten; other columns keep the value
     * already in cellValue.
     */
    private String colName;
    private String displayValue;
    
    public TableCellCGCodeAccess(String colName, String displayValue)
    {
        this.colName = colName;
        this.displayValue = displayValue;
    }
    
    /**
     * A negative rowid reads the dataset's current row, otherwise the given row. A string of
     * spaces trims to length 0 and becomes 待分配, while a non-string value such as the number 0 is
     * shown unchanged. Always returns true.
     */
    public boolean getTableCellData(DataSet dataset, int rowid, TableColumn tableColumn, Variant cellValue) throws DataSetException
    {
    		if (tableColumn.cellId.equals(colName))
    		{
    	        if(rowid < 0)
    	            dataset.getVariant(colName, cellValue);
    	        else
    	            dataset.getVariant(colName, rowid, cellValue);
    	        
    	        // 取不到数据或者空，都显示待分配
    	        if (cellValue.isNull() || (cellValue.getType() == Variant.STRING && cellValue.getString().trim().length() <= 0))
    	    			cellValue.setString("待分配");
    		}
        return true;
    }
    
    /**
     * Returns true and leaves the dataset untouched.
     */
    public boolean setTableCellData(DataSet dataset, TableColumn tableColumn, Variant cellValue) throws DataSetException
    {
        return true;
    }
}
