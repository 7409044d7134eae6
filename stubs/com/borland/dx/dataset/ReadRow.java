// Stand-in for Borland DataExpress (com.borland.dx.dataset.ReadRow), written from the project's callers.
package com.borland.dx.dataset;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Read access to the values of one row, by column name or ordinal.
 */
public abstract class ReadRow {
  /** The columns of the row. */
  abstract Column[] columnArray();

  /** The stored value at a column ordinal of the current row. */
  abstract Object valueAt(int ordinal);

  public Column[] getColumns() {
    return columnArray().clone();
  }

  public int getColumnCount() {
    return columnArray().length;
  }

  /** The names of the first count columns; null past the last column. */
  public String[] getColumnNames(int count) {
    Column[] cols = columnArray();
    String[] names = new String[count];
    for (int i = 0; i < Math.min(count, cols.length); i++) names[i] = cols[i].getColumnName();
    return names;
  }

  /** The column with that name (case ignored), or null. */
  public Column hasColumn(String name) {
    int i = ordinalOf(name);
    return i < 0 ? null : columnArray()[i];
  }

  public Column getColumn(String name) {
    return columnArray()[ordinal(name)];
  }

  public Column getColumn(int ordinal) {
    return columnArray()[ordinal];
  }

  int ordinalOf(String name) {
    Column[] cols = columnArray();
    for (int i = 0; i < cols.length; i++)
      if (cols[i].getColumnName() != null && cols[i].getColumnName().equalsIgnoreCase(name)) return i;
    return -1;
  }

  int ordinal(String name) {
    int i = ordinalOf(name);
    if (i < 0) throw new DataSetException("列不存在: " + name);
    return i;
  }

  Object typed(int ordinal, int type) {
    return Variant.convert(valueAt(ordinal), type);
  }

  public void getVariant(String name, Variant value) {
    getVariant(ordinal(name), value);
  }

  public void getVariant(int ordinal, Variant value) {
    Object v = valueAt(ordinal);
    if (v == null) value.setAssignedNull();
    else value.setAsObject(v, columnArray()[ordinal].getDataType() != 0 ? columnArray()[ordinal].getDataType() : Variant.typeOf(v));
  }

  public Object getObject(String name) { return getObject(ordinal(name)); }
  public Object getObject(int ordinal) {
    Object v = valueAt(ordinal);
    if (v instanceof java.io.ByteArrayInputStream) ((java.io.ByteArrayInputStream)v).reset();
    return v;
  }

  public boolean isNull(String name) { return isNull(ordinal(name)); }
  public boolean isNull(int ordinal) { return valueAt(ordinal) == null; }
  /**
   * isAssignedNull is the same test as isNull in this stub, which keeps only one kind of null,
   * unlike DataExpress, which tells an assigned null from an unassigned one and answers true here
   * only for the assigned kind.
   */
  public boolean isAssignedNull(String name) { return isNull(name); }
  public boolean isAssignedNull(int ordinal) { return isNull(ordinal); }

  public String getString(String name) { return getString(ordinal(name)); }
  /** A null value of a row reads as "" (the callers trim and compare it without a null test); no row reads as null. */
  public String getString(int ordinal) {
    String v = (String)typed(ordinal, Variant.STRING);
    return v == null && !noRow() ? "" : v;
  }

  boolean noRow() { return false; }

  public byte getByte(String name) { return getByte(ordinal(name)); }
  public byte getByte(int ordinal) {
    Object v = typed(ordinal, Variant.BYTE);
    return v == null ? 0 : ((Byte)v).byteValue();
  }

  public short getShort(String name) { return getShort(ordinal(name)); }
  public short getShort(int ordinal) {
    Object v = typed(ordinal, Variant.SHORT);
    return v == null ? 0 : ((Short)v).shortValue();
  }

  public int getInt(String name) { return getInt(ordinal(name)); }
  public int getInt(int ordinal) {
    Object v = typed(ordinal, Variant.INT);
    return v == null ? 0 : ((Integer)v).intValue();
  }

  public double getDouble(String name) { return getDouble(ordinal(name)); }
  public double getDouble(int ordinal) {
    Object v = typed(ordinal, Variant.DOUBLE);
    return v == null ? 0 : ((Double)v).doubleValue();
  }

  public BigDecimal getBigDecimal(String name) { return getBigDecimal(ordinal(name)); }
  public BigDecimal getBigDecimal(int ordinal) { return (BigDecimal)typed(ordinal, Variant.BIGDECIMAL); }

  public boolean getBoolean(String name) { return getBoolean(ordinal(name)); }
  public boolean getBoolean(int ordinal) {
    Object v = typed(ordinal, Variant.BOOLEAN);
    return v != null && ((Boolean)v).booleanValue();
  }

  public java.sql.Date getDate(String name) { return getDate(ordinal(name)); }
  public java.sql.Date getDate(int ordinal) { return (java.sql.Date)typed(ordinal, Variant.DATE); }

  public Timestamp getTimestamp(String name) { return getTimestamp(ordinal(name)); }
  public Timestamp getTimestamp(int ordinal) { return (Timestamp)typed(ordinal, Variant.TIMESTAMP); }

  public InputStream getInputStream(String name) { return getInputStream(ordinal(name)); }
  public InputStream getInputStream(int ordinal) {
    InputStream in = (InputStream)typed(ordinal, Variant.INPUTSTREAM);
    if (in instanceof java.io.ByteArrayInputStream) ((java.io.ByteArrayInputStream)in).reset();
    return in;
  }

  public InputStream getBinaryStream(String name) { return getInputStream(name); }
}
