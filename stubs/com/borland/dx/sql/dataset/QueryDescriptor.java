// Stand-in for Borland DataExpress (com.borland.dx.sql.dataset.QueryDescriptor), written from the project's callers.
package com.borland.dx.sql.dataset;

import com.borland.dx.dataset.ReadWriteRow;

/**
 * The query of a QueryDataSet: the database, the SQL text, the row that gives its ":name"
 * parameters, whether open runs it, and the load option.
 */
public class QueryDescriptor {
  private final Database database;
  private final String queryString;
  private final ReadWriteRow parameterRow;
  private final boolean executeOnOpen;
  private final int loadOption;

  public QueryDescriptor(Database database, String queryString, ReadWriteRow parameterRow,
      boolean executeOnOpen, int loadOption) {
    this.database = database;
    this.queryString = queryString;
    this.parameterRow = parameterRow;
    this.executeOnOpen = executeOnOpen;
    this.loadOption = loadOption;
  }

  /** asynchronousExecution: load option 1 instead of Load.ALL. */
  public QueryDescriptor(Database database, String queryString, ReadWriteRow parameterRow,
      boolean executeOnOpen, boolean asynchronousExecution) {
    this(database, queryString, parameterRow, executeOnOpen, asynchronousExecution ? 1 : Load.ALL);
  }

  public Database getDatabase() { return database; }
  public String getQueryString() { return queryString; }
  public ReadWriteRow getParameterRow() { return parameterRow; }
  public boolean isExecuteOnOpen() { return executeOnOpen; }
  public int getLoadOption() { return loadOption; }
}
