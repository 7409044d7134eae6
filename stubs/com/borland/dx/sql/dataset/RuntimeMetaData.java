// Stand-in for Borland DataExpress (com.borland.dx.sql.dataset.RuntimeMetaData), written from the project's callers.
package com.borland.dx.sql.dataset;

import java.sql.Types;

import com.borland.dx.dataset.Variant;

/**
 * Maps JDBC types to Variant types.
 */
public class RuntimeMetaData {
  public static int sqlTypeToVariantType(int sqlType) {
    switch (sqlType) {
      case Types.BIT: case Types.BOOLEAN: return Variant.BOOLEAN;
      case Types.TINYINT: return Variant.BYTE;
      case Types.SMALLINT: return Variant.SHORT;
      case Types.INTEGER: return Variant.INT;
      case Types.BIGINT: return Variant.LONG;
      case Types.REAL: return Variant.FLOAT;
      case Types.FLOAT: case Types.DOUBLE: return Variant.DOUBLE;
      case Types.NUMERIC: case Types.DECIMAL: return Variant.BIGDECIMAL;
      case Types.DATE: return Variant.DATE;
      case Types.TIME: case Types.TIMESTAMP: case Types.TIME_WITH_TIMEZONE: case Types.TIMESTAMP_WITH_TIMEZONE:
        return Variant.TIMESTAMP;
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
        return Variant.INPUTSTREAM;
      default: return Variant.STRING;
    }
  }
}
