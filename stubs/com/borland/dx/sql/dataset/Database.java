// Stand-in for Borland DataExpress (com.borland.dx.sql.dataset.Database), written from the project's callers.
package com.borland.dx.sql.dataset;

import java.sql.Connection;

/**
 * The JDBC connection that query data sets run on, and how they write SQL on it.
 */
public class Database {
  private Connection connection;
  char identifierQuoteChar;
  boolean useSpacePadding;
  boolean useSetObjectForStreams = true;

  public Database() {
  }

  public Database(Connection connection) {
    this.connection = connection;
  }

  public void setJdbcConnection(Connection connection) {
    this.connection = connection;
  }

  public Connection getJdbcConnection() {
    return connection;
  }

  /** The quote put around table and column names in the SQL that saveChanges writes; '\0' for none. */
  public void setIdentifierQuoteChar(char c) {
    identifierQuoteChar = c;
  }

  /** false: trailing spaces of CHAR values are cut when rows are loaded. */
  public void setUseSpacePadding(boolean useSpacePadding) {
    this.useSpacePadding = useSpacePadding;
  }

  /** false: streams are written with setBinaryStream instead of setObject. */
  public void setUseSetObjectForStreams(boolean useSetObject) {
    useSetObjectForStreams = useSetObject;
  }

  String quote(String name) {
    return identifierQuoteChar == '\0' ? name : identifierQuoteChar + name + identifierQuoteChar;
  }
}
