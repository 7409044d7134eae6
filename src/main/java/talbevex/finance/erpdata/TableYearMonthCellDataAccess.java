/*
 * Converts between a year-month value packed into one integer in a data set column (years since
 * 1900 times 16, plus the month) and the "yyyy-m" text shown in a table cell. Reading decodes the
 * stored number. Writing parses the text and checks the year, and the month against an upper bound
 * read once in the constructor, then stores the packed value as a short. A null value passes
 * through unchanged.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.util.Message;
import melrarix.util.Utilities;

public class TableYearMonthCellDataAccess implements TableCellDataAccess
{
	public TableYearMonthCellDataAccess()
	{	this("ymdeprecated");
	}
	/**
	 * 构造函数
	 * @param	dataColumnName	内部数据表格的列名
	 */
public TableYearMonthCellDataAccess(String dataColumnName)
{	this.dataColumnName = dataColumnName;
	int m;
	// If the maximum account month cannot be read for any reason, months 1 to 12 are accepted.
	try
	{	m = Erpdata.getMaxAccountMonth();
	}
	catch(Exception e)
	{	m = 12;
	}
	maxAccountMonth = m;
}

/**
 * 获取内部数据表中的 年YY*16+月MM 的数据并计算生成的"yyyy-mm"格式的数据
 *
 * @param	ds		内部数据表
 * @param	row		表的行号，小于 0 表示当前行
 * @param	column	表格列定义
 * @param	data	生成的数据存放到这一参数中
 * @return	true	if success
 */
public boolean	getTableCellData(DataSet ds, int row, TableColumn column, Variant data) throws DataSetException
{	if (row < 0)
		ds.getVariant(dataColumnName, data);
	else
		ds.getVariant(dataColumnName, row, data);
	if (!data.isNull())
	{	int bcd = data.getAsInt();
		// The month sits in the low 4 bits and the year offset above them, e.g. stored 1923 gives
		// 1923/16 = 120 → 2020 and 1923 & 15 = 3 → "2020-3", with no zero padding.
		int yyyy = 1900 + (bcd / 16);
		int mm = (bcd & 0x000f);
		data.setString(new StringBuffer().append(yyyy).append('-').append(mm).toString());
	}	
	return true;
}

/**
 * 将"yyyy-mm"格式的数据转换为年YY*16+月MM格式并存储到内部数据表中
 *
 * @param	ds      	内部数据表
 * @param	column	表格列定义
 * @param	data    	生成的数据
 * @return	true	if success
 */
public boolean	setTableCellData(DataSet ds, TableColumn column, Variant data) throws DataSetException
{	if (!data.isNull())
	{	String s = data.getString() + "-1";
		int[] dateparts = new int[3];
		// The "-1" appended above supplies a day, so year-month text parses as a full date into
		// year, month and day parts.
		if (!Utilities.parseDate(s, dateparts))
		{	Message.showErrorDialog("错误", "年月格式应为yyyy-mm！");
			return false;
		}
		if (dateparts[0] < 1901)
		{	Message.showErrorDialog("错误", "年份输入错误！");
			return false;
		}
		if (dateparts[1] < 1 || dateparts[1] > maxAccountMonth)
		{	Message.showErrorDialog("错误", "月份输入错误！");
			return false;
		}		
		// Example: "2021-5" packs to (2021 - 1900) * 16 + 5 = 1941.
		Utilities.setNumberToDataSetColumn(ds, dataColumnName, 
			new Short((short) ((dateparts[0] - 1900) * 16 + dateparts[1])));
	}
	else
		ds.setVariant(dataColumnName, data);
	return true;
}
	private final String		dataColumnName;
	private final int			maxAccountMonth;	
}
