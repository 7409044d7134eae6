/*
 * Supplies a cell's display value by looking up the bname for the row's bcode in the bcode table;
 * edits are accepted without being stored.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.sql.Connection;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;

public class FixedToTalDeprCell implements TableCellDataAccess {
	private String dataColumnName;
	private String displayColumnName;
	Object bnameRows[][] = null;
	Object unusedRows[][] = null;

	public FixedToTalDeprCell(String dataColumnName) {
		this.dataColumnName = dataColumnName;
	}

	public boolean getTableCellData(DataSet dataSetData, int row,
			TableColumn tblCol, Variant retVar) throws DataSetException {
		if (dataColumnName != null) {
			// Row -1 reads the current row; any other value reads that row.
			if (row == -1)
				dataSetData.getVariant("bcode", retVar);
			else
				dataSetData.getVariant("bcode", row, retVar);
			try {
				// 单引号转义, 避免编码值破坏SQL语句
				bnameRows = JDBC.sqlSelect3((Connection) null,
						"select bname from bcode where bcode = '"
								+ String.valueOf(retVar).replace("'", "''") + "'");
			} catch (Exception e) {
				e.printStackTrace();
				// A failed lookup is treated like no match, which leaves the cell null.
				bnameRows = new Object[0][];
			}

			if (retVar.getString() == "")
				retVar.setString("合计");

			// The cell shows the first matching bname, or null when the bcode has none.
			if (bnameRows.length == 0) {
				retVar.setAssignedNull();
			} else {
				retVar.setObject(bnameRows[0][0]);
			}

			return true;
		}
		return false;
	}

	public boolean setTableCellData(DataSet dataSetData, TableColumn tblCol,
			Variant newValue) throws DataSetException {
		return true;
	}
}
