/*
 * Supplies a column value from one cell of a shared array, read at each call so later writes to
 * that cell are seen.
 */
package talbevex.finance.erpa;

import melrarix.table.TableColumnObjectGetter;

class BalanceColumnObjectGetter implements TableColumnObjectGetter
{
	int iIndex;
	int jIndex;
	Object total [][];

	/**
	 *
	 * @param total 每一项要统计的数据
	 * @param iIndex 第一维
	 * @param jIndex 第二维
	 */
	public BalanceColumnObjectGetter(Object total [][], int iIndex, int jIndex)
	{
		this.iIndex = iIndex;
		this.jIndex = jIndex;
		this.total = total;
	}


	public boolean useOldColumnValue()
	{
		return false;
	}
	public Object getObject()
	{
		return total[iIndex][jIndex];
	}
}
