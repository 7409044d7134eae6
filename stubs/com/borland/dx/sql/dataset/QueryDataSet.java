// Stand-in for Borland DataExpress (com.borland.dx.sql.dataset.QueryDataSet), written from the project's callers.
package com.borland.dx.sql.dataset;

import java.io.InputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.LoadEvent;
import com.borland.dx.dataset.LoadListener;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.ReadWriteRow;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;

/**
 * A StorageDataSet filled by a JDBC query; saveChanges writes the inserted, changed and deleted
 * rows back to the query's table with INSERT, UPDATE and DELETE statements.
 */
public class QueryDataSet extends StorageDataSet {
  private QueryDescriptor query;
  /** the query has not run since it was set */
  private boolean pending;
  private int metaDataUpdate = -1;
  private final List<LoadListener> loadListeners = new ArrayList<>();
  /** another query text was set since the last run */
  private boolean queryChanged;
  /** the columns made from the result set of the query, not by code */
  private final List<Column> metaColumns = new ArrayList<>();
  /** the parameter data set this query listens to */
  private DataSet paramMaster;
  /** the master keys whose detail rows are loaded */
  private final Set<List<Object>> fetchedKeys = new HashSet<>();

  // ":name" may have blanks after the colon ("alarmidx =: alarmidx")
  private static final Pattern PARAM = Pattern.compile("'[^']*'|\"[^\"]*\"|:[ \\t]*(\\w+)|\\?");
  private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\s+([\\w.\\[\\]\"#]+)");

  public QueryDataSet() {
  }

  public void setQuery(QueryDescriptor query) {
    String old = this.query == null ? null : this.query.getQueryString();
    if (old != null && !old.equals(query == null ? null : query.getQueryString())) queryChanged = true;
    this.query = query;
    pending = true;
    fetchedKeys.clear();
  }

  public QueryDescriptor getQuery() {
    return query;
  }

  public Database getDatabase() {
    return query == null ? null : query.getDatabase();
  }

  /** 0: columns take no row-id flags from the primary key of the table. */
  public void setMetaDataUpdate(int metaDataUpdate) {
    this.metaDataUpdate = metaDataUpdate;
  }

  public void addLoadListener(LoadListener listener) {
    loadListeners.add(listener);
  }

  /** The table set by setTableName, else the first table after FROM in the query. */
  public String getTableName() {
    String t = super.getTableName();
    if (t != null || query == null || query.getQueryString() == null) return t;
    Matcher m = FROM.matcher(query.getQueryString());
    return m.find() ? m.group(1) : null;
  }

  protected void openStorage() {
    if (pending && query != null && query.isExecuteOnOpen()) executeQuery();
  }

  /** Runs the query and replaces the rows with its result. */
  public void executeQuery() {
    pending = false;
    fetchedKeys.clear();
    clearRows();
    if (queryChanged) {
      // the columns of a former query go; columns made by code stay
      removeColumns(metaColumns);
      metaColumns.clear();
      queryChanged = false;
    }
    MasterLinkDescriptor link = getMasterLinkDescriptor();
    // a detail fetched as needed loads its rows master row by master row
    ReadWriteRow params = query.getParameterRow();
    // a parameter data set is a master: the query runs again on the row it moves to (rows not
    // saved yet stay)
    if (params instanceof DataSet && paramMaster != params) {
      paramMaster = (DataSet)params;
      paramMaster.addNavigationListener(e -> {
        if (e.getSource() == query.getParameterRow() && isOpen() && !isEditing() && !hasChangesToSave()) executeQuery();
      });
    }
    // a parameter data set without rows gives no values: only the columns are bound
    if (params instanceof DataSet && ((DataSet)params).getRowCount() == 0 && hasParameters()) describe();
    else if (link == null || !link.isFetchAsNeeded() || !hasParameters()) load(null);
    else describe();
    loadFinished();
    LoadEvent e = new LoadEvent(this);
    for (LoadListener l : new ArrayList<>(loadListeners)) l.dataLoaded(e);
  }

  public void refresh() {
    executeQuery();
  }

  public boolean refreshSupported() {
    return true;
  }

  /** Statements are closed as soon as the rows are loaded, so nothing stays open. */
  public void closeStatement() {
  }

  protected void fetchDetail(DataSet detail, Object[] key) {
    MasterLinkDescriptor link = getMasterLinkDescriptor();
    if (detail != this || link == null || !link.isFetchAsNeeded() || !hasParameters()) return;
    if (pending && query.isExecuteOnOpen()) {
      pending = false;
      clearRows();
    }
    if (fetchedKeys.add(Arrays.asList(key))) load(detail);
  }

  private boolean hasParameters() {
    Matcher m = PARAM.matcher(query.getQueryString());
    while (m.find())
      if (m.group(1) != null || m.group().equals("?")) return true;
    return false;
  }

  private Connection connection() {
    Database db = getDatabase();
    if (db == null || db.getJdbcConnection() == null) throw new DataSetException("查询没有数据库连接");
    return db.getJdbcConnection();
  }

  /**
   * Runs the query with its parameters bound (":name" from the parameter row or else the master's
   * current row, "?" by position from the parameter row) and adds the rows.
   */
  private void load(DataSet detail) {
    String sql = query.getQueryString();
    StringBuilder jdbcSql = new StringBuilder();
    List<Object> params = new ArrayList<>();
    Matcher m = PARAM.matcher(sql);
    int last = 0, position = 0;
    while (m.find()) {
      if (m.group(1) == null && !m.group().equals("?")) continue;
      jdbcSql.append(sql, last, m.start()).append('?');
      last = m.end();
      params.add(m.group(1) != null ? namedParameter(m.group(1)) : positionalParameter(position));
      position++;
    }
    jdbcSql.append(sql.substring(last));
    Database db = getDatabase();
    try (PreparedStatement ps = connection().prepareStatement(jdbcSql.toString())) {
      for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
      try (ResultSet rs = ps.executeQuery()) {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        int[] ords = bindColumns(md);
        boolean[] padded = new boolean[n];
        for (int i = 0; i < n; i++) {
          int t = md.getColumnType(i + 1);
          padded[i] = t == Types.CHAR || t == Types.NCHAR;
        }
        int count = getColumnCount();
        while (rs.next()) {
          Object[] values = new Object[count];
          for (int i = 0; i < n; i++) {
            Object v = rs.getObject(i + 1);
            if (v instanceof Clob) v = ((Clob)v).getSubString(1, (int)((Clob)v).length());
            else if (v instanceof java.sql.Blob) v = ((java.sql.Blob)v).getBytes(1, (int)((java.sql.Blob)v).length());
            if (v instanceof String && padded[i] && !db.useSpacePadding) v = rtrim((String)v);
            values[ords[i]] = v;
          }
          loadValues(values);
        }
      }
    } catch (SQLException e) {
      throw new DataSetException(e.getErrorCode(), e.getMessage() + ": " + sql, e);
    }
  }

  /** Binds the columns of the query's result without running it (a detail not fetched yet). */
  private void describe() {
    String sql = query.getQueryString();
    StringBuilder jdbcSql = new StringBuilder();
    Matcher m = PARAM.matcher(sql);
    int last = 0;
    while (m.find()) {
      if (m.group(1) == null) continue;
      jdbcSql.append(sql, last, m.start()).append('?');
      last = m.end();
    }
    jdbcSql.append(sql.substring(last));
    try (PreparedStatement ps = connection().prepareStatement(jdbcSql.toString())) {
      ResultSetMetaData md = ps.getMetaData();
      if (md != null) bindColumns(md);
    } catch (SQLException e) {
      throw new DataSetException(e.getErrorCode(), e.getMessage() + ": " + sql, e);
    }
  }

  private static String rtrim(String s) {
    int i = s.length();
    while (i > 0 && s.charAt(i - 1) == ' ') i--;
    return s.substring(0, i);
  }

  private Object namedParameter(String name) {
    ReadWriteRow row = query.getParameterRow();
    if (row != null && row.hasColumn(name) != null) return parameterValue(row, name);
    MasterLinkDescriptor link = getMasterLinkDescriptor();
    if (link != null) {
      String masterName = name;
      String[] detailCols = link.getDetailLinkColumns();
      for (int i = 0; i < detailCols.length; i++)
        if (detailCols[i].equalsIgnoreCase(name)) masterName = link.getMasterLinkColumns()[i];
      DataSet master = link.getMasterDataSet();
      if (master.hasColumn(masterName) != null && master.getRowCount() > 0) return parameterValue(master, masterName);
    }
    throw new DataSetException("查询参数没有值: " + name);
  }

  private Object positionalParameter(int position) {
    ReadWriteRow row = query.getParameterRow();
    if (row == null || position >= row.getColumnCount()) throw new DataSetException("查询参数没有值: " + (position + 1));
    return parameterValue(row, row.getColumn(position).getColumnName());
  }

  private static Object parameterValue(com.borland.dx.dataset.ReadRow row, String name) {
    Variant v = new Variant();
    row.getVariant(name, v);
    return v.getAsObject();
  }

  /**
   * Gives each result column its data set column: an existing one of that name, else a new one
   * from the metadata. Returns the ordinal of each result column.
   */
  private int[] bindColumns(ResultSetMetaData md) throws SQLException {
    int n = md.getColumnCount();
    int[] ords = new int[n];
    String table = null;
    boolean anyTable = false;
    for (int i = 0; i < n; i++) {
      String t = md.getTableName(i + 1);
      anyTable |= t != null && t.length() > 0;
    }
    for (int i = 0; i < n; i++) {
      String label = md.getColumnLabel(i + 1);
      Column c = hasColumn(label);
      int sqlType = md.getColumnType(i + 1);
      if (c == null) {
        c = new Column(label, null, RuntimeMetaData.sqlTypeToVariantType(sqlType));
        c.setPrecision(md.getPrecision(i + 1));
        c.setScale(md.getScale(i + 1));
        c.setWidth(md.getColumnDisplaySize(i + 1));
        addColumn(c);
        metaColumns.add(c);
      } else if (c.getDataType() == 0) c.setDataType(RuntimeMetaData.sqlTypeToVariantType(sqlType));
      if (c.getSqlType() == 0) c.setSqlType(sqlType);
      if (c.getServerColumnName() == null || c.getServerColumnName().equals(c.getColumnName()))
        c.setServerColumnName(md.getColumnName(i + 1));
      String t = md.getTableName(i + 1);
      if (c.getTableName() == null && t != null && t.length() > 0) c.setTableName(t);
      if (table == null && t != null && t.length() > 0) table = t;
      // an expression has no table: it is not written back, unless the driver names no tables at all
      setQueryColumn(c, !anyTable || (t != null && t.length() > 0));
      ords[i] = ordinalOfName(label);
    }
    if (metaDataUpdate != 0 && table != null) markPrimaryKey(table);
    return ords;
  }

  private int ordinalOfName(String name) {
    Column[] cols = getColumns();
    for (int i = 0; i < cols.length; i++)
      if (cols[i].getColumnName().equalsIgnoreCase(name)) return i;
    return -1;
  }

  /** Columns of the table's primary key become row ids, unless some column already is one. */
  private void markPrimaryKey(String table) throws SQLException {
    Column[] cols = getColumns();
    for (Column c : cols)
      if (c.isRowId()) return;
    DatabaseMetaData dmd = connection().getMetaData();
    try (ResultSet rs = dmd.getPrimaryKeys(null, null, table)) {
      while (rs.next()) {
        String name = rs.getString("COLUMN_NAME");
        for (Column c : cols)
          if (isQueryColumn(c) && table.equalsIgnoreCase(c.getTableName()) && name.equalsIgnoreCase(c.getServerColumnName()))
            c.setRowId(true);
      }
    }
  }

  // ---- saving

  /**
   * Writes the changes to the query's table in one transaction: deletes and updates find their
   * row by its row-id columns (or else its searchable columns) with the loaded values.
   */
  protected void resolve() {
    Object[][] deletedRows = getDeletedRows();
    Object[][][] changedRows = getChangedRows();
    Object[][] insertedRows = getInsertedRows();
    if (deletedRows.length == 0 && changedRows.length == 0 && insertedRows.length == 0) return;
    String table = getTableName();
    if (table == null) throw new DataSetException("不能确定要保存的表");
    Column[] cols = getColumns();
    List<Integer> writable = new ArrayList<>();
    for (int i = 0; i < cols.length; i++)
      if (isQueryColumn(cols[i]) && belongsTo(cols[i], table)) writable.add(i);
    List<Integer> keys = new ArrayList<>();
    for (int i : writable)
      if (cols[i].isRowId()) keys.add(i);
    if (keys.isEmpty())
      for (int i : writable)
        if (cols[i].isSearchable() && cols[i].getDataType() != Variant.INPUTSTREAM) keys.add(i);
    Database db = getDatabase();
    Connection con = connection();
    try {
      boolean autoCommit = con.getAutoCommit();
      if (autoCommit) con.setAutoCommit(false);
      try {
        for (Object[] row : deletedRows) {
          List<Object> args = new ArrayList<>();
          List<Integer> types = new ArrayList<>();
          String sql = "DELETE FROM " + table + where(db, cols, keys, row, args, types);
          execute(con, db, sql, args, types, true, false);
        }
        for (Object[][] pair : changedRows) {
          StringBuilder set = new StringBuilder();
          List<Object> args = new ArrayList<>();
          List<Integer> types = new ArrayList<>();
          for (int i : writable) {
            Object a = pair[0][i], b = pair[1][i];
            if (a == null ? b == null : a.equals(b)) continue;
            set.append(set.length() == 0 ? "" : ", ").append(db.quote(cols[i].getServerColumnName())).append(" = ?");
            args.add(b);
            types.add(cols[i].getSqlType());
          }
          if (set.length() == 0) continue;
          String sql = "UPDATE " + table + " SET " + set + where(db, cols, keys, pair[0], args, types);
          execute(con, db, sql, args, types, true, false);
        }
        for (Object[] row : insertedRows) {
          StringBuilder names = new StringBuilder(), marks = new StringBuilder();
          List<Object> args = new ArrayList<>();
          List<Integer> types = new ArrayList<>();
          for (int i : writable) {
            if (row[i] == null) continue;
            names.append(names.length() == 0 ? "" : ", ").append(db.quote(cols[i].getServerColumnName()));
            marks.append(marks.length() == 0 ? "?" : ", ?");
            args.add(row[i]);
            types.add(cols[i].getSqlType());
          }
          if (args.isEmpty()) continue;
          String sql = "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")";
          // a row-id column left null takes the key the database generates
          int generated = -1;
          for (int i : writable)
            if (row[i] == null && cols[i].isRowId()) generated = i;
          Object key = execute(con, db, sql, args, types, false, generated >= 0);
          if (generated >= 0 && key != null) row[generated] = convertGenerated(key, cols[generated]);
        }
        if (autoCommit) con.commit();
      } catch (SQLException | RuntimeException e) {
        if (autoCommit) con.rollback();
        throw e;
      } finally {
        if (autoCommit) con.setAutoCommit(true);
      }
    } catch (SQLException e) {
      throw new DataSetException(e.getErrorCode(), e.getMessage(), e);
    }
  }

  private static boolean belongsTo(Column c, String table) {
    String t = c.getTableName();
    if (t == null || t.length() == 0) return true;
    String name = table.replaceAll("[\\[\\]\"]", "");
    int dot = name.lastIndexOf('.');
    return name.substring(dot + 1).equalsIgnoreCase(t);
  }

  private static String where(Database db, Column[] cols, List<Integer> keys, Object[] row, List<Object> args,
      List<Integer> types) {
    if (keys.isEmpty()) throw new DataSetException("没有能找到要保存的行的列");
    StringBuilder w = new StringBuilder(" WHERE ");
    for (int k = 0; k < keys.size(); k++) {
      int i = keys.get(k);
      if (k > 0) w.append(" AND ");
      w.append(db.quote(cols[i].getServerColumnName()));
      if (row[i] == null) w.append(" IS NULL");
      else {
        w.append(" = ?");
        args.add(row[i]);
        types.add(cols[i].getSqlType());
      }
    }
    return w.toString();
  }

  private static Object convertGenerated(Object key, Column c) {
    Variant v = new Variant();
    v.setAsObject(key, c.getDataType());
    return v.getAsObject();
  }

  /** Runs an INSERT, UPDATE or DELETE; returns the generated key when asked for. */
  private static Object execute(Connection con, Database db, String sql, List<Object> args, List<Integer> types,
      boolean mustFind, boolean generatedKey) throws SQLException {
    try (PreparedStatement ps = generatedKey ? con.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS)
        : con.prepareStatement(sql)) {
      for (int i = 0; i < args.size(); i++) {
        Object v = args.get(i);
        if (v == null) ps.setNull(i + 1, types.get(i) != 0 ? types.get(i) : Types.NULL);
        else if (v instanceof InputStream) {
          InputStream in = (InputStream)v;
          if (in instanceof java.io.ByteArrayInputStream) in.reset();
          if (db.useSetObjectForStreams) ps.setObject(i + 1, in.readAllBytes());
          else ps.setBinaryStream(i + 1, in);
        } else ps.setObject(i + 1, v);
      }
      int n = ps.executeUpdate();
      if (mustFind && n == 0) throw new DataSetException("要保存的行在表中已不存在或已被修改: " + sql);
      if (!generatedKey) return null;
      try (ResultSet keys = ps.getGeneratedKeys()) {
        return keys.next() ? keys.getObject(1) : null;
      }
    } catch (java.io.IOException e) {
      throw new DataSetException(e.getMessage());
    }
  }
}
