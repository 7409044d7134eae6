// Stand-in for Borland DataExpress (com.borland.dx.dataset.ReadWriteRow), written from the project's callers.
package com.borland.dx.dataset;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Read and write access to the values of one row, by column name or ordinal.
 */
public abstract class ReadWriteRow extends ReadRow {
  /** Stores a value, already converted to the column's type, at a column ordinal. */
  abstract void storeAt(int ordinal, Object value);

  void set(int ordinal, Object value) {
    storeAt(ordinal, Variant.convert(value, columnArray()[ordinal].getDataType()));
  }

  public void setVariant(String name, Variant value) { setVariant(ordinal(name), value); }
  public void setVariant(int ordinal, Variant value) { set(ordinal, value.getAsObject()); }

  public void setAssignedNull(String name) { setAssignedNull(ordinal(name)); }
  /**
   * The stub stores a plain null, so a value set this way can't be told from one never set, unlike
   * DataExpress, which marks it as an assigned null.
   */
  public void setAssignedNull(int ordinal) { storeAt(ordinal, null); }

  public void setObject(String name, Object value) { set(ordinal(name), value); }

  public void setString(String name, String value) { set(ordinal(name), value); }
  public void setString(int ordinal, String value) { set(ordinal, value); }

  public void setByte(String name, byte value) { set(ordinal(name), Byte.valueOf(value)); }
  public void setByte(int ordinal, byte value) { set(ordinal, Byte.valueOf(value)); }

  public void setShort(String name, short value) { set(ordinal(name), Short.valueOf(value)); }
  public void setShort(int ordinal, short value) { set(ordinal, Short.valueOf(value)); }

  public void setInt(String name, int value) { set(ordinal(name), Integer.valueOf(value)); }
  public void setInt(int ordinal, int value) { set(ordinal, Integer.valueOf(value)); }

  public void setDouble(String name, double value) { set(ordinal(name), Double.valueOf(value)); }
  public void setDouble(int ordinal, double value) { set(ordinal, Double.valueOf(value)); }

  public void setBigDecimal(String name, BigDecimal value) { set(ordinal(name), value); }
  public void setBigDecimal(int ordinal, BigDecimal value) { set(ordinal, value); }

  public void setBoolean(String name, boolean value) { set(ordinal(name), Boolean.valueOf(value)); }
  public void setBoolean(int ordinal, boolean value) { set(ordinal, Boolean.valueOf(value)); }

  public void setDate(String name, java.sql.Date value) { set(ordinal(name), value); }
  public void setDate(int ordinal, java.sql.Date value) { set(ordinal, value); }

  public void setTimestamp(String name, Timestamp value) { set(ordinal(name), value); }
  public void setTimestamp(int ordinal, Timestamp value) { set(ordinal, value); }

  /** Sets a time given in milliseconds. */
  public void setTimestamp(String name, long millis) { set(ordinal(name), new Timestamp(millis)); }

  public void setInputStream(String name, InputStream value) { set(ordinal(name), value); }
  public void setBinaryStream(String name, InputStream value) { set(ordinal(name), value); }
}
