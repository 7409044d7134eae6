/*
 * Reads and writes single rows of one table through JDBC, keyed by the columns whose flag has bit
 * 1 set. Column names, flags and SQL types come either from the tbldef/flddef tables or from
 * setColumns, are checked against the driver's metadata, and then drive the SQL built for update,
 * insert, delete, count and select, each prepared once and kept until close. updateRecord tries an
 * update first and falls back to an insert, with several public switches changing that path. The
 * static helpers copy the rows of a select into the table one row at a time through the same
 * update-or-insert path.
 */
package melrarix.util;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

import melrarix.tac.Tac;

import quararo.MainApp;

/**
 * Not thread safe in practice: the prepared statements and their parameters are shared fields, so
 * one instance should serve one caller at a time, and close must be called to release the
 * statements.
 */
public class JdbcUpdateRecord {

  public final Connection connection;
  public final String tableName;

  PreparedStatement updateStatement;
  PreparedStatement insertStatement;
  PreparedStatement deleteStatement;
  PreparedStatement countStatement;
  PreparedStatement selectStatement;
  public String updateSql;
  public String insertSql;
  public String deleteSql;
  public String countSql;
  public String selectSql;

  /**
   * The four column arrays are parallel and indexed alike: the same position in columnsName,
   * columnsSqlType, columnsScale and columnsFlag describes the same column.
   */
  String[] columnsName;
  public int[] columnsSqlType;
  int[] columnsScale;
  /**
   * Bit 1 marks a key column used in every where clause, bit 2 asks for a type default when the
   * value is missing, and 0x100, set only by setColumns, keeps the column out of the update's set
   * clause.
   */
  int[] columnsFlag;
  boolean notInsertNullRecord;
  /**
   * True only when the product name from the driver contains "Oracle"; byte arrays for
   * LONGVARBINARY columns are then bound as streams.
   */
  boolean useSetStreamForStreams;
  /**
   * Bits of doItemFlag whose statement has already been handled: 1 update, 2 insert, 4 delete, 8
   * count, 0x10 select. initJdbcStatement never repeats a handled bit, even when its statement
   * stayed null.
   */
  int doneFlags;

  public boolean nonInsert; // 非插入状态
  public boolean forceInsert; // 强制插入
  public boolean doInsertCaseCount;
  /**
   * Has no setter; when true, updateRecord counts the key first and only updates if the row
   * exists, instead of updating blindly.
   */
  public boolean forceInsertCaseCount;

  /**
   * 是否不插入空记录
   * 
   * @param b boolean
   */
  public void setNotInsertNullRecord(boolean b) {
    notInsertNullRecord = b;
  }

  /**
   * Each close is wrapped on its own so one failing or null statement does not stop the others,
   * and every field is set to null so finalize can tell the object was closed. The server is
   * notified on every close, whether or not anything was written.
   */
  public void close() {
    try { updateStatement.close(); } catch(Exception eee) {}
    updateStatement = null;
    try { insertStatement.close(); } catch(Exception eee) {}
    insertStatement = null;
    try { deleteStatement.close(); } catch(Exception eee) {}
    deleteStatement = null;
    try { countStatement.close(); } catch(Exception eee) {}
    countStatement = null;
    try { selectStatement.close(); } catch(Exception eee) {}
    selectStatement = null;

    JDBC.notifyServerTableUpdated(tableName); // 通知服务器端数据刷新
  }

  /**
   * Prints a warning only if close was never called, then closes anyway; the notification in close
   * therefore also fires from finalization.
   */
  protected void finalize() throws Throwable {
    if(updateStatement != null || insertStatement != null || deleteStatement != null
      || countStatement != null || selectStatement != null) {
      System.err.println("JdbcUpdateRecord not closed.");
    }
    close();

    super.finalize();
  }

  /**
   * A null connection is replaced by the default JDBC connection. Failure to read the product name
   * is ignored and leaves stream binding off.
   */
  public JdbcUpdateRecord(Connection conn, String tableName) {
    if(conn == null)
      conn = JDBC.getDefaultJdbcConnection();

    try {
      useSetStreamForStreams = conn != null
        && conn.getMetaData().getDatabaseProductName().indexOf("Oracle") >= 0;
    } catch(Throwable whatever) {
    }

    connection = conn;
    this.tableName = tableName;
  }

  public JdbcUpdateRecord(String tableName) {
    this(null, tableName);
  }

  public String getTableName() {
    return tableName;
  }

  /**
   * Joins every key column as "name=?" with " and "; keys id and code give " where id=? and
   * code=?". With no key column it returns null, which the StringBuffer appends as the text
   * "null".
   */
  private String buildWhere() {
    String where = null;
    for(int i = 0; i < columnsName.length; ++i) {
      if((columnsFlag[i] & 1) != 0) {
        if(where == null)
          where = new StringBuffer(" where ").append(columnsName[i]).append("=?").toString();
        else
          where = new StringBuffer(where).append(" and ").append(columnsName[i]).append(
            "=?").toString();
      }
    }

    return where;
  }

  public void setDoneFlags(int doneFlags) {
    this.doneFlags = doneFlags;
  }

  /**
   * Prepares the statements selected by doItemFlag and returns false only when the column
   * definitions cannot be read. Masking with the inverse of doneFlags drops items already handled:
   * with doneFlags 1, a request of 3 becomes 2, so only the insert is prepared.
   */
  public boolean initJdbcStatement(int doItemFlag) throws SQLException {
    doItemFlag &= ~doneFlags;

    boolean loadColumnsName = false;
    // Column definitions are loaded from tbldef/flddef only when setColumns has not supplied
    // names.
    if(columnsName == null) {
      String sql =
        new StringBuffer("select fldname,fldtype,flddecimal,fldflags from tbldef,flddef")
        .append(" where tbldef.tblid=flddef.tblid").append(" and tbldef.tblname='").append(
          tableName).append("'").toString();

      Object[][] results = JDBC.sqlSelect3(connection, sql);
      // A null result means the definitions could not be read; nothing is prepared and callers
      // return their failure value.
      if(results == null)
        return false;

      // Two passes over the rows: the first counts the fields without flag bit 4 so the arrays can
      // be sized exactly, the second fills them in the same order.
      int count = 0;
      for(int i = 0; i < results.length; ++i) {
        int flag =
          results[i][3] instanceof Number ? ((Number)results[i][3]).intValue() : 0;
        if((flag & 4) == 0)
          ++count;
      }
      columnsName = new String[count];
      columnsSqlType = new int[count];
      columnsScale = new int[count];
      columnsFlag = new int[count];

      int cnt = 0;
      for(int i = 0; i < results.length; ++i) {
        int flag =
          results[i][3] instanceof Number ? ((Number)results[i][3]).intValue() : 0;
        if((flag & 4) == 0) {
          String f0 = ((String)results[i][0]).toLowerCase();
          int f1 = ((Number)results[i][1]).intValue();
          int f2 =
            results[i][2] instanceof Number ? ((Number)results[i][2]).intValue() : 0;
          columnsName[cnt] = f0;
          columnsSqlType[cnt] = f1;
          columnsScale[cnt] = f2;
          // Only bits 1 and 2 are kept from the stored flags, so 0x100 can never come from the
          // table definitions.
          columnsFlag[cnt] = flag & 0x3;
          ++cnt;
        }
      }

      loadColumnsName = true;
    }
    // 检查字段的有效性
    if(columnsSqlType == null || loadColumnsName) {

      if(columnsSqlType == null)
        columnsSqlType = new int[columnsName.length];

      DatabaseMetaData mdt = connection.getMetaData();
      boolean upperCase = false;
      try {
        // Table names are upper-cased for the lookup only when the database reports that it stores
        // identifiers in upper case.
        upperCase = mdt.storesUpperCaseIdentifiers();
      } catch(Exception eee) {
        Message.out.println(eee);
      }

      String userName = null; // use only columns under current username.
      // On Oracle the schema pattern is the current user, so same-named tables of other schemas
      // are not matched.
      if(mdt.getDatabaseProductName().indexOf("Oracle") >= 0)
        userName = mdt.getUserName().toUpperCase();
      ResultSet columns =
        mdt.getColumns(null, userName, upperCase ? tableName.toUpperCase() : tableName, null);
      try {
        boolean[] flags = new boolean[columnsSqlType.length];
        while(columns.next()) {
          // Columns 4 and 5 of DatabaseMetaData.getColumns are COLUMN_NAME and DATA_TYPE.
          String columnName = columns.getString(4);
          int columnSqlType = columns.getInt(5);

          for(int i = 0; i < columnsName.length; ++i) {
            if(columnsName[i].equalsIgnoreCase(columnName)) {
              columnsSqlType[i] = (short)columnSqlType;
              flags[i] = true;
            }
          }
        }

        // A column the driver does not report keeps its previous type and is only reported in a
        // message; it is not removed from the arrays.
        for(int i = 0; i < flags.length; ++i) {
          if(!flags[i]) {
            Message.out.println("字段 " + columnsName[i] + ": 不是表" + tableName + "的列.");
          }
        }
      } finally {
        columns.close();
      }
    }

    // Non-key columns go into the set clause unless flagged 0x100, keys go into the where clause.
    // Columns id (key), name and ts (0x100) on table t give "update t set name=? where id=?".
    if(updateStatement == null && (doItemFlag & 1) != 0) {
      String setClause = null;
      String whereClause = null;
      for(int i = 0; i < columnsName.length; ++i) {
        if((columnsFlag[i] & 1) != 0) {
          if(whereClause == null)
            whereClause = // as primary key only
            new StringBuffer(" where ").append(columnsName[i]).append("=?").toString();
          else
            whereClause = new StringBuffer(whereClause).append(" and ").append(
              columnsName[i]).append("=?").toString();
        }
        else if((columnsFlag[i] & 0x100) == 0) {
          if(setClause == null)
            setClause = new StringBuffer(" set ").append(columnsName[i]).append("=?").toString();
          else
            setClause = new StringBuffer(setClause).append(",").append(columnsName[i]).append(
              "=?").toString();
        }
      }

      // Without any key or any settable column no update statement is built; bit 1 is still marked
      // done, so updateRecord then goes straight to the insert.
      if(setClause != null && whereClause != null) {
        updateSql = new StringBuffer("update ").append(tableName).append(setClause).append(
          whereClause).toString();
        updateStatement = connection.prepareStatement(updateSql);
      }
      doneFlags |= 1;
    }
    // The insert lists every column, key, value and 0x100 alike, in array order, so parameter i+1
    // always belongs to columnsName[i].
    if(insertStatement == null && (doItemFlag & 2) != 0) {
      String columnsDesc = "";
      String valuesDesc = "";
      for(int i = 0; i < columnsName.length; ++i) {
        if(i > 0) {
          columnsDesc = new StringBuffer(columnsDesc).append(',').toString();
          valuesDesc = new StringBuffer(valuesDesc).append(',').toString();
        }
        columnsDesc = new StringBuffer(columnsDesc).append(columnsName[i]).toString();
        valuesDesc = new StringBuffer(valuesDesc).append('?').toString();
      }
      insertSql =
        new StringBuffer("insert into ").append(tableName).append("(").append(columnsDesc)
        .append(") values (").append(valuesDesc).append(")").toString();
      insertStatement = connection.prepareStatement(insertSql);
      doneFlags |= 2;
    }
    if(deleteStatement == null && (doItemFlag & 4) != 0) {
      deleteSql = new StringBuffer("delete from ").append(tableName).append(buildWhere()).toString();
      if(quararo.MainApp.isDebug) {
        System.out.println(deleteSql);
      }

      deleteStatement = connection.prepareStatement(deleteSql);
      doneFlags |= 4;
    }
    if(countStatement == null && (doItemFlag & 8) != 0) {
      countSql = new StringBuffer("select count(*) from ").append(tableName).append(buildWhere()).toString();

      countStatement = connection.prepareStatement(countSql);
      doneFlags |= 8;
    }
    // Selects only non-key columns, in array order; loadRecord reads them back by position in that
    // same order. With no non-key column the statement stays null.
    if(selectStatement == null && (doItemFlag & 0x10) != 0) {
      String sql = null;
      for(int i = 0; i < columnsName.length; ++i) {
        if((columnsFlag[i] & 1) == 0) {
          if(sql == null)
            sql = new StringBuffer(" select ").append(columnsName[i]).toString();
          else
            sql = new StringBuffer(sql).append(",").append(columnsName[i]).toString();
        }
      }

      if(sql != null) {
        selectSql = new StringBuffer(sql).append(" from ").append(tableName).append(buildWhere()).toString();

        selectStatement = connection.prepareStatement(selectSql);
      }
      doneFlags |= 0x10;
    }

    return true;
  }

  /**
   * Keys are listed first with flag 3, then value columns with flag 0, then default columns with
   * 0x100. Arguments {"ID"}, {"Name"}, {"Ts"} give names id, name, ts with flags 3, 0, 0x100.
   * Names are lower-cased because values are looked up under these exact names.
   */
  public void setColumns(String[] keyColumns, String[] valueColumns,
    String[] defaultColumns) {
    columnsName =
      new String[keyColumns.length + valueColumns.length
      + (defaultColumns != null ? defaultColumns.length : 0)];
    columnsFlag = new int[columnsName.length];

    int index = 0;
    for(int i = 0; i < keyColumns.length; ++i) {
      columnsName[index + i] = keyColumns[i].toLowerCase();
      columnsFlag[index + i] = 3;
    }

    index = keyColumns.length;
    for(int i = 0; i < valueColumns.length; ++i) {
      columnsName[index + i] = valueColumns[i].toLowerCase();
    }

    index += valueColumns.length;
    if(defaultColumns != null) {
      for(int i = 0; i < defaultColumns.length; ++i) {
        columnsName[index + i] = defaultColumns[i].toLowerCase();
        columnsFlag[index + i] |= 0x100;
      }
    }
  }

  /**
   * Uses the given arrays as they are, without copying or lower-casing them.
   */
  public void setColumns(String[] columnsName, int[] columnsFlag) {
    this.columnsName = columnsName;
    this.columnsFlag = columnsFlag;
  }

  /**
   * Leaves only the key entries in values, for example before reusing the table for the next row.
   */
  public void clearNonPrimaryColumnValue(Hashtable values) {
    if(values == null || columnsName == null)
      return;
    for(int i = 0; i < columnsName.length; ++i)
      if((columnsFlag[i] & 1) == 0)
        values.remove(columnsName[i]);
  }

  public void setNonInsert(boolean nonInsert) {
    this.nonInsert = nonInsert;
  }

  public void setForceInsert(boolean forceInsert) {
    this.forceInsert = forceInsert;
  }

  public void setDoInsertCaseCount(boolean split) {
    this.doInsertCaseCount = split;
  }

  /**
   * Null values are bound with setNull and the column's own type. TINYINT and SMALLINT are
   * converted as INTEGER, but setObject still receives the original type. valueScale is used as
   * the column's position when reading columnsScale and columnsName.
   */
  protected void setPreparedStatementParameter(PreparedStatement ps, int index, Object value, int sqlType, int valueScale) throws SQLException {
    if(value == null)
    ps.setNull(index, sqlType);
    else {
      int adjSqlType = sqlType;
      if(adjSqlType == Types.TINYINT || adjSqlType == Types.SMALLINT)
        adjSqlType = Types.INTEGER;
      if(value instanceof String) {
        // Long text is bound as a character stream; if the driver refuses, the string falls
        // through to the normal conversion below.
        if(sqlType == Types.LONGVARCHAR) {
          try {
            ps.setCharacterStream(index, new StringReader((String)value), ((String)value).length());
            return;
          } catch(Throwable whatever) {
          }
        } else if(adjSqlType != Types.VARCHAR) {
          // Strings for columns other than VARCHAR are parsed into the type the column expects
          // before the compatibility conversion.
          value = Utilities.parseStringFromSqlType((String)value, adjSqlType);
        }
      }

      value = Utilities.toCompatibleSqlObject(value, adjSqlType, columnsScale != null ? columnsScale[valueScale] : 0);

      try {
        if(adjSqlType == Types.LONGVARBINARY && (value instanceof byte[]) && useSetStreamForStreams) {
          byte[] bytes = (byte[])value;
          ps.setBinaryStream(index, new ByteArrayInputStream(bytes), bytes.length);
        } else {
          ps.setObject(index, value, sqlType);
        }
      } catch(SQLException eee) {
        // Prints the parameter position, column, value, class and type before rethrowing, so the
        // failing column can be identified.
        System.out.println("setObject:column " + index + "("
                           + columnsName[valueScale] + "),value=" + value + "," + ((value != null) ? value.getClass() : null)
                           + ",sqlType=" + sqlType);
        throw eee;
      }
    }
  }

  public int updateRecord(Hashtable values) throws SQLException {
    return updateRecord(values, false);
  }

  public int updateRecord(Hashtable values, boolean loadFirst) throws SQLException {
    return updateRecord(values, null, loadFirst);
  }

  /**
   * The outer loop runs twice: pass 0 binds the non-key columns, pass 1 binds the keys, matching
   * the set-then-where order of updateSql. Columns flagged 0x100 are skipped in both passes, as
   * they are in the SQL.
   */
  private void setUpdateStmtParams(Hashtable values) throws SQLException {
    updateStatement.clearParameters();

    for(int i = 0, index = 1; i <= 1; ++i) {
      for(int j = 0; j < columnsName.length; ++j) {
        if(((columnsFlag[j] & 1) == i) && (columnsFlag[j] & 0x100) == 0) {
          Object value = values.get(columnsName[j]);
          int sqlType = columnsSqlType != null ? columnsSqlType[j] : 0;
          // A missing value in a column with flag bit 2 gets the type's default; a string default
          // is replaced by a single space.
          if(value == null && sqlType != 0 && (columnsFlag[j] & 2) != 0) {
            value = Utilities.defaultSqlObject(sqlType);
            if (value instanceof String) {
              value = " ";
            }
          }
          setPreparedStatementParameter(updateStatement, index++, value, sqlType, j);
        }
      }
    }
  }

  /**
   * Same flow as updateRecord with extraValues, except that copymode is used as doItemFlag, so the
   * caller chooses which statements are prepared, and the insert statement is checked for null
   * before its parameters are cleared.
   */
  public int updateRecordcopy(Hashtable values, Hashtable extraValues, boolean loadFirst, int copymode)
    throws SQLException {
    try {
      if(!initJdbcStatement(copymode))
        return 0;

      if(!forceInsert) {
        if(loadFirst && updateStatement != null)
          loadRecord(values, false); // 首先加载已有记录

        // Constants.NULL in extraValues removes the key from values; any other non-null extra
        // value is added only where values has none, so existing entries win.
        if(extraValues != null) { // add extra values
          for(Enumeration keys = extraValues.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object val = extraValues.get(key);

            if(val == Constants.NULL) {
              values.remove(key);
            } else if(values.get(key) == null && val != null)
              values.put(key, val);
          }
        }

        if(updateStatement != null) {
          if(forceInsertCaseCount) {
            int count = countRecord(values); //检查是否已经存在，若已经存在，则替代之
            if(count > 0) {
              setUpdateStmtParams(values);

              updateStatement.executeUpdate();
              return count;
            }
            // else try to exec insertStatement
          } else {
            setUpdateStmtParams(values);

            int count = updateStatement.executeUpdate();
            if(count > 0)
              return count;

            // Zero updated rows can also mean the row exists but nothing changed on some drivers;
            // with doInsertCaseCount a positive count is returned instead of attempting an insert.
            if(doInsertCaseCount && (count = countRecord(values)) > 0) { // try to exec countStatement
              return count;
            }
            // else try to exec insertStatement
          }
        }

        if(nonInsert)
          return 0;
      }

      if(updateStatement != null)
        updateStatement.clearParameters();
      if(insertStatement != null)
        insertStatement.clearParameters();

      int valueCount = 0;
      for(int i = 0; i < columnsName.length; ++i) {
        Object value = values.get(columnsName[i]);
        int sqlType = columnsSqlType != null ? columnsSqlType[i] : 0;
        int flag = (columnsFlag != null ? columnsFlag[i] : 0);

        if(value == null && sqlType != 0 && (columnsFlag[i] & 2) != 0) {
          value = Utilities.defaultSqlObject(sqlType);
          if (value instanceof String) {
            value = " ";
          }
        }

        if(value != null && notInsertNullRecord && (flag & 1) == 0
           && !(value instanceof String && ((String)value).trim().length() == 0)
           && !(value instanceof Number && Tac.valueSignnum((Number)value) == 0)
           ) {
          ++valueCount;
        }

        setPreparedStatementParameter(insertStatement, i + 1, value, sqlType, i);
      }

      int count = 0;
      if(!notInsertNullRecord || valueCount > 0)
        count = insertStatement.executeUpdate();
      return count;
    } catch(SQLException eee) {
      if(quararo.MainApp.isDebug) {
        for(Enumeration keys = values.keys(); keys.hasMoreElements(); ) {
          Object key = keys.nextElement();
          Object val = values.get(key);
          Message.out.print(new StringBuffer().append(key).append("=").append(val).append(",").toString());
        }
        Message.out.println();
        Message.out.println(new StringBuffer("updateSql=").append(updateSql).toString());
        Message.out.println(new StringBuffer("insertSql=").append(insertSql).toString());
      }

      throw eee;
    } finally {
      if(updateStatement != null)
        updateStatement.clearParameters();
      if(insertStatement != null)
        insertStatement.clearParameters();
    }
  }

  /**
   * Returns the updated row count, the existing-row count, the inserted row count, or 0 when
   * nothing was done. Unless forceInsert is set, existing values may be loaded first, extra values
   * merged, and an update tried before the insert. values is changed in place by the load and the
   * merge.
   */
  public int updateRecord(Hashtable values, Hashtable extraValues, boolean loadFirst)
    throws SQLException {
    try {
      if(!initJdbcStatement(1 | 2))
        return 0;

      if(!forceInsert) {
        // loadRecord is called without overwrite, so only entries missing from values are filled
        // from the stored row.
        if(loadFirst && updateStatement != null)
          loadRecord(values, false); // 首先加载已有记录

        if(extraValues != null) { // add extra values
          for(Enumeration keys = extraValues.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object val = extraValues.get(key);

            if(val == Constants.NULL) {
              values.remove(key);
            } else if(values.get(key) == null && val != null)
              values.put(key, val);
          }
        }

        if(updateStatement != null) {
          // Here the count decides: an existing row is updated and the count, not the update
          // result, is returned; no row leads to the insert.
          if(forceInsertCaseCount) {
            int count = countRecord(values); //检查是否已经存在，若已经存在，则替代之
            if(count > 0) {
              setUpdateStmtParams(values);

              updateStatement.executeUpdate();
              return count;
            }
            // else try to exec insertStatement
          } else {
            setUpdateStmtParams(values);

            int count = updateStatement.executeUpdate();
            if(count > 0)
              return count;

            if(doInsertCaseCount && (count = countRecord(values)) > 0) { // try to exec countStatement
              return count;
            }
            // else try to exec insertStatement
          }
        }

        // With nonInsert a row that neither updated nor counted yields 0 instead of an insert.
        if(nonInsert)
          return 0;
      }

      // The update's parameters are cleared so the values bound for the failed update are not
      // kept.
      if(updateStatement != null)
        updateStatement.clearParameters();
      insertStatement.clearParameters();

      int valueCount = 0;
      for(int i = 0; i < columnsName.length; ++i) {
        Object value = values.get(columnsName[i]);
        int sqlType = columnsSqlType != null ? columnsSqlType[i] : 0;
        int flag = (columnsFlag != null ? columnsFlag[i] : 0);

        if(value == null && sqlType != 0 && (columnsFlag[i] & 2) != 0) {
          value = Utilities.defaultSqlObject(sqlType);
          if (value instanceof String) {
            value = " ";
          }
        }

        // Only non-key values count, and blank strings or numbers for which Tac.valueSignnum gives
        // 0 are ignored; with notInsertNullRecord a row holding only keys and such values is not
        // inserted and 0 is returned.
        if(value != null && notInsertNullRecord && (flag & 1) == 0
           && !(value instanceof String && ((String)value).trim().length() == 0)
           && !(value instanceof Number && Tac.valueSignnum((Number)value) == 0)
           ) {
          ++valueCount;
        }

        setPreparedStatementParameter(insertStatement, i + 1, value, sqlType, i);
      }

      int count = 0;
      // The insert always binds every column before this test, even when it is then skipped.
      if(!notInsertNullRecord || valueCount > 0)
        count = insertStatement.executeUpdate();
      return count;
    } catch(SQLException eee) {
      // In debug mode the whole row and both SQL strings are printed before the exception is
      // rethrown unchanged.
      if(quararo.MainApp.isDebug) {
        for(Enumeration keys = values.keys(); keys.hasMoreElements(); ) {
          Object key = keys.nextElement();
          Object val = values.get(key);
          Message.out.print(new StringBuffer().append(key).append("=").append(val).append(",").toString());
        }
        Message.out.println();
        Message.out.println(new StringBuffer("updateSql=").append(updateSql).toString());
        Message.out.println(new StringBuffer("insertSql=").append(insertSql).toString());
      }

      throw eee;
    } finally {
      // Parameters are cleared on every exit so bound values, including streams, are not held
      // between calls.
      if(updateStatement != null)
        updateStatement.clearParameters();
      if(insertStatement != null)
        insertStatement.clearParameters();
    }
  }

  /**
   * Binds every key column, in array order, starting at the given position, which matches the
   * where clause from buildWhere. Missing keys with flag bit 2 get the type default, as in the
   * update.
   */
  private void setPrimaryKeyParameter(PreparedStatement ps, Hashtable values, int index)
    throws SQLException {
    for(int i = 0; i < columnsName.length; ++i) {
      if((columnsFlag[i] & 1) != 0) {
        Object value = values.get(columnsName[i]);
        int sqlType = columnsSqlType != null ? columnsSqlType[i] : 0;
        if(value == null && sqlType != 0 && (columnsFlag[i] & 2) != 0) {
          value = Utilities.defaultSqlObject(sqlType);
          if (value instanceof String) {
            value = " ";
          }
        }

        setPreparedStatementParameter(ps, index++, value, sqlType, i);
      }
    }
  }

  /**
   * Returns the number of deleted rows, or 0 when the column definitions cannot be read.
   */
  public int deleteRecord(Hashtable values) throws SQLException {
    if(!initJdbcStatement(4))
      return 0;
    deleteStatement.clearParameters();
    setPrimaryKeyParameter(deleteStatement, values, 1);
    return deleteStatement.executeUpdate();
  }

  /**
   * Returns 0 both when no row matches and when the query fails, since the SQLException is caught
   * here; the finally block ignores a failed close, including when rs was never set.
   */
  public int countRecord(Hashtable values) throws SQLException {
    if(!initJdbcStatement(8))
      return 0;
    countStatement.clearParameters();
    setPrimaryKeyParameter(countStatement, values, 1);

    ResultSet rs = null;
    try {
      rs = countStatement.executeQuery();
      if(rs.next()) {
        int count = rs.getInt(1);
        return count;
      }

      return 0;
    } catch(SQLException eee) {
      return 0;
    } finally {
      try { rs.close(); } catch(Exception eee) {}
    }
  }

  /**
   * Returns the number of entries put or removed, -1 when no statement is available or no row
   * matches, and -2 when the query fails. Without overwrite only entries missing from values are
   * filled; with overwrite a stored null removes the entry.
   */
  public int loadRecord(Hashtable values, boolean overwrite) throws SQLException {
    if(!initJdbcStatement(0x10))
      return -1;
    if(selectStatement == null)
      return -1;
    selectStatement.clearParameters();
    setPrimaryKeyParameter(selectStatement, values, 1);

    ResultSet rs = null;
    try {
      rs = selectStatement.executeQuery();
      if(rs.next()) {
        int count = 0;
        int index = 1;
        for(int i = 0; i < columnsName.length; ++i) {
          if((columnsFlag[i] & 1) == 0) { // it is non primary key
            String name = columnsName[i];
            // index follows only the non-key columns, matching the select list built in
            // initJdbcStatement.
            Object value = rs.getObject(index++);

            if(value != null) {
              if(overwrite || values.get(name) == null) {
                values.put(name, value);
                ++count;
              }
            } else if(overwrite) {
              values.remove(name);
              ++count;
            }
          }
        }

        return count;
      }

      return -1;
    } catch(SQLException eee) {
      return -2;
    } finally {
      try { rs.close(); } catch(Exception eee) {}
    }
  }

  /**
   * The getters return the internal arrays, so changes by the caller affect this object.
   */
  public String[] getColumnsName() {
    return columnsName;
  }

  public int[] getColumnsSqlType() {
    return columnsSqlType;
  }

  public int[] getColumnsScale() {
    return columnsScale;
  }

  public int[] getColumnsFlag() {
    return columnsFlag;
  }

  public static int insertInto(String tableName, String[] columnsName, String selectStmt) throws SQLException {
    return insertInto(null, tableName, columnsName, null, selectStmt);
  }

  /**
   * Every target column is a default column and there are no keys, while doneFlags 1 keeps the
   * update from ever being prepared, so each source row becomes an insert. Returns the number of
   * source rows read, not the rows inserted.
   */
  public static int insertInto(Connection conn, String tableName, String[] columnsName, Connection srcConn, String selectStmt) throws SQLException {
    // insert into table(columnsName) selectStmt
    JdbcUpdateRecord req = new JdbcUpdateRecord(conn, tableName);
    req.setDoneFlags(1);
    req.setColumns(new String[0], new String[0], columnsName);

    if(srcConn == null)
      srcConn = JDBC.getDefaultJdbcConnection();
    Statement stmt = null;
    ResultSet rs = null;
    int count = 0;
    try {
      stmt = srcConn.createStatement();
      rs = stmt.executeQuery(selectStmt);
      Hashtable values = new Hashtable();
      // The same Hashtable is reused for every row, so null columns are removed to keep the
      // previous row's value from leaking into this one.
      while(rs.next()) {
        for(int j = 0; j < columnsName.length; ++j) {
          Object value = rs.getObject(j + 1);
          if(value != null)
            values.put(columnsName[j], value);
          else
            values.remove(columnsName[j]);
        }

        req.updateRecord(values);
        ++count;
      }
    } finally {
      try { rs.close(); } catch(Exception eee) {}
      try { stmt.close(); } catch(Exception eee) {}
      // Closing the helper also notifies the server that the table changed, even when the copy
      // failed.
      req.close();
    }
    return count;
  }

  /**
   * Expects "insert into name(col,...) select ...". For "insert into orders(a,b) select a,b from
   * s", "into" sits at 7 and "(" at 18, giving table "orders", columns a and b, and the select
   * starting after ")". Anything not matching this shape throws IllegalArgumentException.
   */
  public static int executeInsertSql(String sql) throws SQLException {
    // insert into tableName(columnName1, columnName2, ...)
    // select ...

    sql = sql.trim();
    String lsql = sql.toLowerCase();
    // The first "(" and ")" bound the column list, so the select is searched for only after the
    // ")".
    int lp = sql.indexOf('(');
    int rp = sql.indexOf(')');
    int insertIn = lsql.indexOf("into");
    int selectSt = lsql.indexOf("select", rp + 1);
    if(!lsql.startsWith("insert") || insertIn < 7 || lp <= insertIn + 6
       || rp < lp || selectSt < 0) {
     throw new IllegalArgumentException();
    }

    String tableName = sql.substring(insertIn + 5, lp).trim();
    String[] columnsName = Utilities.splitString(sql.substring(lp + 1, rp), ',');
    String selectStmt = sql.substring(selectSt);

    return insertInto(tableName, columnsName, selectStmt);
  }

}
