/*
 * Read-only cell accessor for one grid column. When the row's month is 0 the cell shows the
 * configured data column's value; otherwise it shows vtype and vno joined by a dash, e.g. vtype 2
 * and vno 15 give "2-15". A row of -1 means the data set's current row, and any other value is an
 * explicit row index. setTableCellData ignores the input and reports success, so edits never reach
 * the data.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;

public class ErpTableVouTypeVouNoCellDataAccess implements TableCellDataAccess
{
    private String dataColumnName;
    
    /**
     * Scratch holder for the month, vtype and vno reads; only newCellData receives the result.
     */
    private Variant variant=new Variant();

    public ErpTableVouTypeVouNoCellDataAccess(String dataColumnName)
    {
        this.dataColumnName=dataColumnName;
    }

    /**
     * 取单元格显示的数据：月份为0时取数据列的值，否则显示“凭证类型-凭证号”
     * @param newDataSet DataSet
     * @param row int 行号，-1表示当前行
     * @param column TableColumn
     * @param newCellData Variant
     * @return boolean
     * @throws DataSetException
     */
    public boolean getTableCellData(DataSet newDataSet, int row, TableColumn column,Variant newCellData) throws DataSetException
    {
      	if (row==-1)
			newDataSet.getVariant("month",variant);
    	else
			newDataSet.getVariant("month",row,variant);
    	int month=variant.getAsInt();
    	if (month==0)
    	{
    		if (row==-1)
	    		newDataSet.getVariant(dataColumnName,newCellData);
	    	else
	    		newDataSet.getVariant(dataColumnName,row,newCellData);
    	}
    	else
    	{
    		
			if (row==-1)
				newDataSet.getVariant("vtype",variant);
			else
				newDataSet.getVariant("vtype",row,variant);
			int vtype=variant.getAsInt();
				
			if (row==-1)
				newDataSet.getVariant("vno",variant);
			else
				newDataSet.getVariant("vno",row,variant);
			int vno=variant.getAsInt();
				
			newCellData.setString( new StringBuffer().append(vtype).append('-').append(vno).toString());
    	}

        return true;
    }

    /**
     * 单元格填新的数据
     * @param dataSet DataSet
     * @param column TableColumn
     * @param variant Variant
     * @return boolean
     * @throws DataSetException
     */
    public boolean setTableCellData(DataSet dataSet, TableColumn column, Variant variant) throws DataSetException
    {
        // 不修改数据，直接返回true
        return true;
    }
}
