/*
 * Groups static goods-management entry points whose signatures declare dataset, SQL and
 * table-creation exceptions for callers to handle.
 */
package talbevex.trade.cfg;

import com.borland.dx.dataset.DataSetException;

import java.sql.SQLException;

import talbevex.finance.erpdata.CreateDataTable;

public class StockGoodsManage
{
  public static void execGoodsManagePanel()
  {
  }

  public final static void goodsAttrManage() throws DataSetException, SQLException
	{
	}
  
  public final static void gattrLimManager() throws DataSetException, SQLException
  {
  }
  
  public static void gcodeLimManager() throws DataSetException
  {
  }
  
  public static void gcodeApply() throws SQLException, CreateDataTable.CreateTableException, DataSetException
  {
  }  
}
