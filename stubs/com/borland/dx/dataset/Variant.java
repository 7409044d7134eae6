// Stand-in for Borland DataExpress (com.borland.dx.dataset.Variant), written from the project's callers.
package com.borland.dx.dataset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A typed value holder; the type constants are the data types of columns.
 */
public class Variant implements Cloneable {
  /**
   * These three constants are package-private in this stub, so code outside com.borland.dx.dataset
   * cannot name them, unlike the library, where UNASSIGNED_NULL, ASSIGNED_NULL and OBJECT are
   * public.
   */
  static final int UNASSIGNED_NULL = 0;
  static final int ASSIGNED_NULL = 1;
  public static final int BYTE = 2;
  public static final int SHORT = 3;
  public static final int INT = 4;
  public static final int LONG = 5;
  public static final int FLOAT = 6;
  public static final int DOUBLE = 7;
  public static final int BIGDECIMAL = 10;
  public static final int BOOLEAN = 11;
  public static final int INPUTSTREAM = 12;
  public static final int DATE = 13;
  /**
   * The library also defines TIME as 14, and this stub does not. A column or Variant given type 14
   * finds no case in convert, so its value goes through the default case unconverted.
   */
  public static final int TIMESTAMP = 15;
  public static final int STRING = 16;
  static final int OBJECT = 17;

  private int type;
  private Object value;

  public Variant() {
  }

  public Variant(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public boolean isNull() {
    return value == null;
  }

  public boolean isAssignedNull() {
    return value == null && type == ASSIGNED_NULL;
  }

  public void setAssignedNull() {
    type = ASSIGNED_NULL;
    value = null;
  }

  /** Sets a null; the argument is the kind of null (assigned or unassigned). */
  public void setNull(int nullType) {
    type = nullType;
    value = null;
  }

  /** Stores value converted to the given type; a null value makes an assigned null. */
  public void setAsObject(Object value, int type) {
    Object v = convert(value, type);
    if (v == null) setAssignedNull();
    else {
      this.type = type;
      this.value = v;
    }
  }

  /** Stores value with the type that its class stands for. */
  public void setObject(Object value) {
    setAsObject(value, typeOf(value));
  }

  public void setVariant(Variant v) {
    type = v.type;
    value = v.value;
  }

  public void setString(String v) { setAsObject(v, STRING); }
  public void setByte(byte v) { setAsObject(Byte.valueOf(v), BYTE); }
  public void setShort(short v) { setAsObject(Short.valueOf(v), SHORT); }
  public void setInt(int v) { setAsObject(Integer.valueOf(v), INT); }
  public void setDouble(double v) { setAsObject(Double.valueOf(v), DOUBLE); }
  public void setBigDecimal(BigDecimal v) { setAsObject(v, BIGDECIMAL); }
  public void setBoolean(boolean v) { setAsObject(Boolean.valueOf(v), BOOLEAN); }
  public void setTimestamp(Timestamp v) { setAsObject(v, TIMESTAMP); }
  public void setTimestamp(long millis) { setAsObject(new Timestamp(millis), TIMESTAMP); }
  public void setInputStream(InputStream v) { setAsObject(v, INPUTSTREAM); }

  public Object getAsObject() {
    if (value instanceof ByteArrayInputStream) ((ByteArrayInputStream)value).reset();
    return value;
  }

  public String getString() { return (String)convert(value, STRING); }
  public int getInt() { return getAsInt(); }
  public BigDecimal getBigDecimal() { return getAsBigDecimal(); }
  public Timestamp getTimestamp() { return (Timestamp)convert(value, TIMESTAMP); }

  public int getAsInt() {
    Object v = convert(value, INT);
    return v == null ? 0 : ((Integer)v).intValue();
  }

  public short getAsShort() {
    Object v = convert(value, SHORT);
    return v == null ? 0 : ((Short)v).shortValue();
  }

  public double getAsDouble() {
    Object v = convert(value, DOUBLE);
    return v == null ? 0 : ((Double)v).doubleValue();
  }

  public boolean getAsBoolean() {
    Object v = convert(value, BOOLEAN);
    return v != null && ((Boolean)v).booleanValue();
  }

  public BigDecimal getAsBigDecimal() {
    return (BigDecimal)convert(value, BIGDECIMAL);
  }

  /** result = this + v, as a BIGDECIMAL; a null operand counts as zero. */
  public void add(Variant v, Variant result) {
    result.setBigDecimal(nz(getAsBigDecimal()).add(nz(v.getAsBigDecimal())));
  }

  /** result = this - v, as a BIGDECIMAL; a null operand counts as zero. */
  public void subtract(Variant v, Variant result) {
    result.setBigDecimal(nz(getAsBigDecimal()).subtract(nz(v.getAsBigDecimal())));
  }

  private static BigDecimal nz(BigDecimal b) {
    return b == null ? BigDecimal.ZERO : b;
  }

  public Object clone() {
    Variant v = new Variant();
    v.setVariant(this);
    return v;
  }

  public String toString() {
    Object v = getAsObject();
    return v == null ? "" : v.toString();
  }

  /** The Variant type that stands for the class of value. */
  static int typeOf(Object value) {
    if (value == null) return ASSIGNED_NULL;
    if (value instanceof String) return STRING;
    if (value instanceof BigDecimal) return BIGDECIMAL;
    if (value instanceof Integer) return INT;
    if (value instanceof Short) return SHORT;
    if (value instanceof Byte) return BYTE;
    if (value instanceof Long) return LONG;
    if (value instanceof Float) return FLOAT;
    if (value instanceof Double) return DOUBLE;
    if (value instanceof Boolean) return BOOLEAN;
    if (value instanceof Timestamp) return TIMESTAMP;
    if (value instanceof java.util.Date) return DATE;
    if (value instanceof InputStream || value instanceof byte[]) return INPUTSTREAM;
    return OBJECT;
  }

  /** Converts value to the Java class of a Variant type; null stays null. */
  static Object convert(Object value, int type) {
    if (value == null) return null;
    switch (type) {
      case STRING:
        if (value instanceof BigDecimal) return ((BigDecimal)value).toPlainString();
        if (value instanceof byte[]) return new String((byte[])value);
        if (value instanceof InputStream) return new String(readAll((InputStream)value));
        return value.toString();
      case BYTE: case SHORT: case INT: case LONG: case FLOAT: case DOUBLE: {
        Number n = toNumber(value);
        if (n == null) return null;
        switch (type) {
          case BYTE: return Byte.valueOf(n.byteValue());
          case SHORT: return Short.valueOf(n.shortValue());
          case INT: return Integer.valueOf(n.intValue());
          case LONG: return Long.valueOf(n.longValue());
          case FLOAT: return Float.valueOf(n.floatValue());
          default: return Double.valueOf(n.doubleValue());
        }
      }
      case BIGDECIMAL: {
        if (value instanceof BigDecimal) return value;
        Number n = toNumber(value);
        if (n == null) return null;
        if (n instanceof BigDecimal) return n;
        if (n instanceof Double || n instanceof Float) return new BigDecimal(n.toString());
        return BigDecimal.valueOf(n.longValue());
      }
      case BOOLEAN:
        if (value instanceof Boolean) return value;
        if (value instanceof Number) return Boolean.valueOf(((Number)value).doubleValue() != 0);
        {
          String s = value.toString().trim();
          if (s.length() == 0) return null;
          return Boolean.valueOf(s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("y"));
        }
      case DATE:
        if (value instanceof java.sql.Date) return value;
        if (value instanceof java.util.Date) return new java.sql.Date(((java.util.Date)value).getTime());
        if (value instanceof Number) return new java.sql.Date(((Number)value).longValue());
        {
          String s = value.toString().trim();
          if (s.length() == 0) return null;
          return s.length() > 10 ? new java.sql.Date(Timestamp.valueOf(s).getTime()) : java.sql.Date.valueOf(s);
        }
      case TIMESTAMP:
        if (value instanceof Timestamp) return value;
        if (value instanceof java.util.Date) return new Timestamp(((java.util.Date)value).getTime());
        if (value instanceof Number) return new Timestamp(((Number)value).longValue());
        {
          String s = value.toString().trim();
          if (s.length() == 0) return null;
          return s.length() <= 10 ? new Timestamp(java.sql.Date.valueOf(s).getTime()) : Timestamp.valueOf(s);
        }
      case INPUTSTREAM:
        if (value instanceof InputStream) return value;
        if (value instanceof byte[]) return new ByteArrayInputStream((byte[])value);
        if (value instanceof java.sql.Blob) {
          try {
            java.sql.Blob b = (java.sql.Blob)value;
            return new ByteArrayInputStream(b.getBytes(1, (int)b.length()));
          } catch (java.sql.SQLException e) {
            throw new DataSetException(e.getMessage());
          }
        }
        return new ByteArrayInputStream(value.toString().getBytes());
      default:
        return value;
    }
  }

  private static Number toNumber(Object value) {
    if (value instanceof Number) return (Number)value;
    if (value instanceof Boolean) return Integer.valueOf(((Boolean)value).booleanValue() ? 1 : 0);
    if (value instanceof java.util.Date) return Long.valueOf(((java.util.Date)value).getTime());
    String s = value.toString().trim();
    if (s.length() == 0) return null;
    try {
      return new BigDecimal(s);
    } catch (NumberFormatException e) {
      throw new DataSetException("不能转换为数值: " + s);
    }
  }

  static byte[] readAll(InputStream in) {
    try {
      if (in instanceof ByteArrayInputStream) in.reset();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
      if (in instanceof ByteArrayInputStream) in.reset();
      return out.toByteArray();
    } catch (IOException e) {
      throw new DataSetException(e.getMessage());
    }
  }
}
