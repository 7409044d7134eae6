package talbevex.ERPTrade;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import talbevex.finance.erpdata.ErpdataConfig;

public class ErpResults {

  public ErpResults() {
      ErpdataConfig erpdataSetup = ErpdataConfig.currentConfig;
    }

  /**
   * Returns null when no configuration is set or the query fails; the statement is left open
   * because closing it would also close the returned ResultSet.
   */
  public static ResultSet getResultSet(String sql) {
    Statement stmt=null;
    try
    {
      if (ErpdataConfig.currentConfig == null) return null;
        stmt = ErpdataConfig.currentConfig.getJdbcConection().createStatement(
          ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
       return stmt.executeQuery(sql);
     }
    catch(Exception e)
    {
     e.printStackTrace();
    }
  return null;
  }

  /**
   * colsCount and colsType are not read. Rows are sized by moving to the last row and reading getRow(),
   * then the cursor is reset before the first row, so the result set must be scrollable.
   */
  public static Object[][] sqlSelect3(ResultSet resultSet, int colsCount, Object[] colsType)
  throws SQLException {
    ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
    int getColumnTypes = resultSetMetaData.getColumnCount();
    int num = resultSet.last() ? resultSet.getRow() : 0;
    resultSet.beforeFirst();
    int maxRow = 0;
    Object[][] result = new Object[num][getColumnTypes];
    while (resultSet.next()) {
      for (int colIndex = 0; colIndex < getColumnTypes; colIndex++) {
        try {
          // A column that fails to read is left null while the rest of the row is still filled.
          result[maxRow][colIndex] = resultSet.getObject(colIndex + 1);
        }
        catch (SQLException sqlException) {}
      }
      maxRow++;
    }
    return result;
  }
}
