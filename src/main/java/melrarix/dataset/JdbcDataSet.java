/*
 * Forward-only data set over one JDBC query. The constructor runs the SQL on a new Statement,
 * using the default connection when none is given, and copies the result metadata into
 * dataColumns. JDBC's 1-based column numbers become 0-based here. Rows are reached by calling
 * gotoRow one step at a time from -1, with rowAt tracking the position, and getValue reads only
 * that row. A row count is never available.
 */
package melrarix.dataset;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import melrarix.util.JDBC;

/**
 * 基于 JDBC 只进结果集的数据集实现.
 */
public class JdbcDataSet extends AbstractDataSet {
  private Statement stmt;
  private ResultSet rs;

  public JdbcDataSet(Connection conn, String sql) throws SQLException {
    if (conn == null)
      conn = JDBC.getDefaultJdbcConnection();
    stmt = conn.createStatement();
    rs = stmt.executeQuery(sql);
    ResultSetMetaData rsmd = rs.getMetaData();
    int columns = rsmd.getColumnCount();
    dataColumns = new DataColumn[columns];
    for (int i = 0; i < columns; i++) {
      dataColumns[i] = new DataColumn();
      dataColumns[i].columnName = rsmd.getColumnName(i + 1);
      dataColumns[i].sqlType = rsmd.getColumnType(i + 1);
      // JDBC precision is stored as the column size.
      dataColumns[i].size = rsmd.getPrecision(i + 1);
      dataColumns[i].decimals = rsmd.getScale(i + 1);
    }
  }

  public JdbcDataSet(String sql) throws SQLException {
    this(null, sql);
  }

  public void close() throws DataSetException {
    try {
      rs.close();
    } catch (Exception e) {}
    rs = null;

    try {
      stmt.close();
    } catch (Exception e) {}
    stmt = null;
  }

  public int getRowCount() throws DataSetException {
    // JDBC 只进, 不提供事先行计数能力
    throw new DataSetException("getRowCount() not implement.");
  }

  /**
   * -1 means before the first row, so the first gotoRow must be 0.
   */
  int rowAt = -1;
  public int getRow() throws DataSetException {
    return rowAt;
  }

  // 只能前进到紧接着的下一行
  public void gotoRow(int rowIndex) throws DataSetException {
    try {
      // With rowAt 2, gotoRow(3) advances; gotoRow(2) or gotoRow(5) falls through to a
      // message-less exception.
      if (rowIndex == rowAt + 1) {
        // Past the end, rowAt keeps its old value.
        if (!rs.next())
          throw new DataSetException("End of DataSet.");
        rowAt = rowIndex;
        return;
      }
    } catch (SQLException ex) {
      throw new DataSetException(ex.getMessage());
    }
    throw new DataSetException();
  }

  public Object getValue(int rowIndex, int columnIndex) throws DataSetException {
    try {
      // Only the current row is readable, and the column index is shifted to JDBC's 1-based
      // numbering.
      if (rowIndex == rowAt)
        return rs.getObject(columnIndex + 1);
    } catch(SQLException ex) {
      throw new DataSetException(ex.getMessage());
    }
    throw new DataSetException();
  }
}
