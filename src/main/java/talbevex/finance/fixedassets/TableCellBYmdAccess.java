/*
 * Checks bdate cell values both when shown and when entered: a null value is marked assigned-null,
 * and a non-null value passes only if its text has a '-' after the first character; otherwise a
 * dialog asks for yyyy-mm-dd and false is returned.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import javax.swing.JOptionPane;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;

/**
 * 实现表格日期字段值的显示和保存.
 */
public class TableCellBYmdAccess implements TableCellDataAccess {

	private static Variant ymdVariant = new Variant();
	private String dataColumnName;

	public TableCellBYmdAccess(String dataColumnName) {
		this.dataColumnName = dataColumnName;
	}

	/*
	 * 如果日期字段为空, 将retVar设为未赋值状态. 如果日期字段非空, 则检查其是否为yyyy-mm-dd格式.
	 */

	public boolean getTableCellData(DataSet dataSetData, int row,
			TableColumn tblCol, Variant retVar) throws DataSetException {
		// Only a null column name is checked here; the value is read from the bdate column in both
		// branches.
		if (dataColumnName != null) {

			if (row == -1)
				dataSetData.getVariant("bdate", retVar);
			else
				dataSetData.getVariant("bdate", row, retVar);

			if (retVar.isNull())
				retVar.setAssignedNull();
			else {

				String xxx = retVar.toString();
				int m = xxx.indexOf("-");

				// indexOf gives -1 when there is no dash and 0 when the text starts with one, so
				// "12" and "-5" fail while "12-3" passes.
				if (m <= 0) {

					JOptionPane.showMessageDialog(null,
							"该字段输入格式为yyyy-mm-dd!");

					return false;
				}
			}
			return true;
		}
		return false;
	}

	/*
	 * 校验日期字段的输入值.
	 * 若newValue为空, 则设为未赋值状态. 若为非空, 则检查其是否为yyyy-mm-dd格式.
	 */
	public boolean setTableCellData(DataSet dataSetData, TableColumn tblCol,
			Variant newValue) throws DataSetException {

		if (dataColumnName != null) {
			new Variant();
			if (newValue.isNull())
				newValue.setAssignedNull();
			else {

				String xxx = newValue.toString();
				int m = xxx.indexOf("-");

				// Same test as on display; returning false after the dialog rejects the entered
				// value.
				if (m <= 0) {

					JOptionPane.showMessageDialog(null,
							"该字段输入格式为yyyy-mm-dd!");

					return false;
				}

			}
			return true;
		}
		return false;
	}

}
