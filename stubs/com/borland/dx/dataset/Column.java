// Stand-in for Borland DataExpress (com.borland.dx.dataset.Column), written from the project's callers.
package com.borland.dx.dataset;

/**
 * The description of one column of a data set: name, caption, data type, sizes and flags.
 */
public class Column implements Cloneable {
  String columnName;
  String caption;
  /** 0 until set; a query column then takes the type of its result set column */
  int dataType;
  int sqlType;
  int precision = -1;
  int scale = -1;
  int width;
  int visible;
  boolean rowId;
  boolean searchable = true;
  boolean hidden;
  int calcType;
  AggDescriptor agg;
  Variant defaultValue;
  String serverColumnName;
  String tableName;
  String schemaName;
  /** true for a column whose values come from the query's result set */
  boolean fromQuery;
  /** the position of the column in its data set */
  int ordinal = -1;

  public Column() {
  }

  public Column(String columnName, String caption, int dataType) {
    this.columnName = columnName;
    this.caption = caption;
    this.dataType = dataType;
  }

  /** The position of the column in its data set, -1 before it is added to one. */
  public int getOrdinal() { return ordinal; }

  public String getColumnName() { return columnName; }
  public void setColumnName(String columnName) { this.columnName = columnName; }

  /** The caption, or the column name when none is set. */
  public String getCaption() { return caption != null ? caption : columnName; }
  public void setCaption(String caption) { this.caption = caption; }

  public int getDataType() { return dataType; }
  public void setDataType(int dataType) { this.dataType = dataType; }

  public int getSqlType() { return sqlType; }
  public void setSqlType(int sqlType) { this.sqlType = sqlType; }

  public int getPrecision() { return precision; }
  public void setPrecision(int precision) { this.precision = precision; }

  public int getScale() { return scale; }
  public void setScale(int scale) { this.scale = scale; }

  public int getWidth() { return width; }
  public void setWidth(int width) { this.width = width; }

  /** 0 hides the column from display. */
  public void setVisible(int visible) {
    this.visible = visible;
    hidden = visible == 0;
  }

  public boolean isHidden() { return hidden; }

  public boolean isVisible() { return !hidden; }

  public boolean isRowId() { return rowId; }
  public void setRowId(boolean rowId) { this.rowId = rowId; }

  /** Whether saveChanges may find the row by this column when no column is a row id. */
  public boolean isSearchable() { return searchable; }
  public void setSearchable(boolean searchable) { this.searchable = searchable; }

  /** 2 marks an aggregated column, whose value comes from its AggDescriptor. */
  public void setCalcType(int calcType) { this.calcType = calcType; }

  public void setAgg(AggDescriptor agg) { this.agg = agg; }

  /** The value a new row takes in this column (changed in place by callers), or null for none. */
  public Variant getDefaultValue() {
    return defaultValue;
  }

  /** Keeps a copy: callers reuse one Variant for the defaults of several columns. */
  public void setDefaultValue(Variant value) { defaultValue = value == null ? null : (Variant) value.clone(); }

  /** Sets the default value from its text, converted to the column's type. */
  public void setDefault(String value) {
    Variant v = new Variant();
    v.setAsObject(value, dataType);
    defaultValue = v;
  }

  public String getServerColumnName() { return serverColumnName != null ? serverColumnName : columnName; }
  public void setServerColumnName(String name) { serverColumnName = name; }

  public String getTableName() { return tableName; }
  public void setTableName(String tableName) { this.tableName = tableName; }

  public void setSchemaName(String schemaName) { this.schemaName = schemaName; }

  /** A copy with the same properties, not bound to any data set. */
  public Object clone() {
    try {
      Column c = (Column)super.clone();
      c.fromQuery = false;
      return c;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  public String toString() { return columnName; }
}
