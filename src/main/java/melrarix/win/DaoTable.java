/*
 * Exposes a DAO recordset, opened and driven through native methods on MSDAO, as an
 * AbstractDataSet. The constructor opens the recordset, keeps the integer handle it returns in
 * daoHandle, and builds dataColumns from the parallel arrays that daoTableColumnInfo returns. Most
 * operations then pass an integer operation code plus that handle to one of the private callDao*
 * helpers. Each helper rethrows an MsDaoException as a DataSetException with the same message.
 * Field values cross the native boundary as byte streams made by putObjectAsByteStream and read
 * back by getObjectFromByteStream. close releases the handle and sets it to 0, and finalize calls
 * close.
 */
package melrarix.win;

import melrarix.dataset.AbstractDataSet;
import melrarix.dataset.DataColumn;
import melrarix.dataset.DataSetException;
import melrarix.win.MSDAO.MsDaoException;

public class DaoTable extends AbstractDataSet {

  /**
   * Native recordset handle. 0 means it was never opened or has already been closed.
   */
  private int daoHandle ;

    /**
     * The helpers differ only in the native entry point they use, picked by return and argument
     * type. Each one passes daoHandle and msDaoExceptionClass along with the operation code.
     */
    private int callDaoInt(int code) throws DataSetException {
        try {
            return MSDAO.callDaoInt(code,daoHandle,msDaoExceptionClass) ;
      } catch (MsDaoException e) {
          throw new DataSetException(e.getMessage());
      }
    }

    private void callDaoVoid(int code, int val) throws DataSetException {
      try {
        MSDAO.callDaoVoidI(code,daoHandle,msDaoExceptionClass,val) ;
      } catch (MsDaoException e) {
          throw new DataSetException(e.getMessage());
      }
    }

    private void callDaoVoid(int code, boolean val) throws DataSetException {
      try {
        MSDAO.callDaoVoidZ(code,daoHandle,msDaoExceptionClass,val) ;
      } catch (MsDaoException e) {
          throw new DataSetException(e.getMessage());
      }
    }

    private void callDaoVoid(int code) throws DataSetException {
      try {
        MSDAO.callDaoVoid(code,daoHandle,msDaoExceptionClass) ;
      } catch (MsDaoException e) {
          throw new DataSetException(e.getMessage());
      }
    }

    private boolean callDaoBool(int code) throws DataSetException {
      try {
        return MSDAO.callDaoBool(code,daoHandle,msDaoExceptionClass) ;
      } catch (MsDaoException e) {
          throw new DataSetException(e.getMessage());
      }
    }

    /**
     * obj is serialized to a byte stream before the call, and the native side receives only those
     * bytes.
     */
    private void callDaoVoidIVariant(int code, int val, Object obj)
        throws DataSetException {
      try {
        MSDAO.callDaoVoidIVariant(code,daoHandle,msDaoExceptionClass, val,
                                  MSDAO.putObjectAsByteStream(obj)) ;
      } catch (MsDaoException e) {
          throw new DataSetException(e.getMessage());
      }
    }

  // exception class the native DAO layer throws on failure
  static private Class msDaoExceptionClass = MsDaoException.class ;

  public DaoTable(String sDatabase, boolean bExclusive, boolean bReadOnly,
                  String sConnect, int iOptions,
                  String cmdText, int cmdOption) throws DataSetException {
    super() ;
    try {
        // The command is trimmed before it is turned into bytes, and the trimmed text also appears
        // in the failure message.
        cmdText = cmdText.trim() ;
        // getBytes uses the platform default charset, so names outside ASCII reach the native
        // layer in the system encoding.
        byte[] dbname = sDatabase.getBytes() ;
        byte[] conn = sConnect == null ? null : sConnect.getBytes() ;
        byte[] sql = cmdText.getBytes() ;
        daoHandle = MSDAO.daoOpenRecordSet(dbname,bExclusive,bReadOnly,conn,
                                           iOptions,sql,cmdOption,
                                           msDaoExceptionClass) ;
        // A zero handle is treated as failure even when no MsDaoException was thrown.
        if(daoHandle == 0) throw new DataSetException("can not open '" + cmdText +
            "' in '" + sDatabase+"'") ;

        Object[] rc = MSDAO.daoTableColumnInfo(daoHandle,msDaoExceptionClass) ;
        if(rc == null) throw new DataSetException("can not get column info") ;
        // rc[0] holds the column names as byte arrays. rc[1], rc[2] and rc[3] are int arrays of
        // type, size and decimals. All four are indexed by column position, and the count comes
        // from the names array.
        Object[] columnNames = (Object[]) rc[0] ;
        dataColumns = new DataColumn[columnNames.length] ;
        for(int i = 0 ; i < dataColumns.length ; i++) {
            dataColumns[i] = new DataColumn() ;
            dataColumns[i].columnName = new String((byte[])columnNames[i]) ;
            dataColumns[i].sqlType = ((int[])rc[1])[i] ;
            dataColumns[i].size = ((int[])rc[2])[i] ;
            dataColumns[i].decimals = ((int[])rc[3])[i] ;
        }
    } catch (MsDaoException e) {
        throw new DataSetException(e.getMessage());
    }
  }

  public DaoTable(String sDatabase, String sSchema, String cmdText)
      throws DataSetException {
      // Opens the recordset neither exclusive nor read-only, with sSchema as the connect string
      // and cmdOption 0. The options value is 2 when the trimmed command is longer than six
      // characters and starts with "select" in any case, and 1 otherwise. For example "  SELECT *
      // FROM t" gives 2, "Orders" gives 1, and a bare "select" (exactly six characters) gives 1.
      this(sDatabase,false,false,sSchema,(cmdText.trim().length() > 6 &&
           cmdText.trim().substring(0,6).equalsIgnoreCase("select")) ?
           2 : 1,cmdText,0) ;
  }

  /**
   * Errors from the native close are swallowed. Zeroing the handle makes a second close, for
   * example from finalize, do nothing.
   */
  public void close() {
      if(daoHandle != 0) {
          try {
              MSDAO.daoCloseRecordSet(daoHandle) ;
      } catch (Exception e) {
      }
    }
    daoHandle = 0;
  }

  protected void finalize() throws Throwable {
      close() ;
  }

  public int getRowCount() throws DataSetException {
      return callDaoInt(1/*GET_ROW_COUNT*/) ;
  }

  public int getRow() throws DataSetException {
      return callDaoInt(2/*GET_ROW*/) ;
  }

  public void gotoRow(int rowIndex) throws DataSetException {
      callDaoVoid(3/*GOTO_ROW*/, rowIndex) ;
  }

  public Object getValue(int rowIndex, int columnIndex) throws DataSetException {
      return null ;
  }

  public Object getValue(int columnIndex) throws DataSetException {
      try {
        // The native call returns the current record's field as a byte stream, which is decoded
        // back into a Java object here.
        return MSDAO.getObjectFromByteStream(
            MSDAO.callDaoGetFieldValue(daoHandle, msDaoExceptionClass, columnIndex)
            );
      } catch (MsDaoException e) {
          throw new DataSetException(e.getMessage());
      }
  }

  public void insertRow(boolean before) throws DataSetException {
      callDaoVoid(4/*INSERT_ROW*/, before) ;
  }
  public void postRow() throws DataSetException {
      callDaoVoid(5/*POST_ROW*/) ;
  }
  public boolean isRowChanged() throws DataSetException {
      return callDaoBool(6/*IS_ROW_CHANGED*/) ;
  }
  public boolean isNewRow() throws DataSetException {
      return callDaoBool(7/*IS_NEW_ROW*/) ;
  }
  public void deleteRow() throws DataSetException {
      callDaoVoid(8/*DELETE_ROW*/) ;
  }

  public void setValue(int columnIndex, Object obj) throws DataSetException {
      callDaoVoidIVariant(9/*SET_COLUMN_VALUE*/, columnIndex, obj) ;
  }

  public void saveChanges() throws DataSetException {
      // Posts only when isNewRow reports a new row. update and postRow send the same code 5 for
      // any other row.
      if(isNewRow()) postRow() ;
  }
  public boolean isChanged() throws DataSetException {
      return callDaoBool(10/*IS_CHANGED*/) ;
  }

  public boolean find(int searchMask, String column) throws DataSetException {
      try {
        return MSDAO.callDaoBoolIntString(11/*FIND*/, daoHandle, msDaoExceptionClass,
                                          searchMask, column.getBytes()) ;
      } catch (MsDaoException e) {
          throw new DataSetException(e.getMessage());
      }
  }
  public boolean find(String column) throws DataSetException {
      // The mask is FIRST_EQUAL (0) with the sign bit set, which equals Integer.MIN_VALUE.
      // findNext passes a plain 1 with no high bit.
      return find(Integer.MIN_VALUE|0/*FIRST_EQUAL*/,column) ;
  }
  public boolean findNext(String column) throws DataSetException {
      return find(1/*NEXT_EQUAL*/,column) ;
  }

  public void setCurrentIndex(String indexName) throws DataSetException {
      try {
        MSDAO.callDaoVoidString(31/*SET_CURRENT_INDEX*/, daoHandle, msDaoExceptionClass,
                                indexName.getBytes());
      } catch (MsDaoException e) {
          throw new DataSetException(e.getMessage());
      }
  }

  public boolean seek(String indexName, Object[] values) throws DataSetException {
      try {
        // Each key value is serialized to its own byte array, in the order given, and sent
        // together with the index name.
        byte[][] bvals = new byte[values.length][] ;
        for(int i = 0 ; i < values.length ; i++) {
            bvals[i] = MSDAO.putObjectAsByteStream(values[i]);
        } ;
        return MSDAO.callDaoBoolStringOA(30/*SEEK*/, daoHandle, msDaoExceptionClass,
                                         indexName.getBytes(), bvals) ;
      } catch (MsDaoException e) {
          throw new DataSetException(e.getMessage());
      }
  }

  public boolean gotoFirst() throws DataSetException {
      return callDaoBool(21/*MOVE_FIRST*/) ;
  }
  public boolean gotoLast() throws DataSetException {
      return callDaoBool(22/*MOVE_LAST*/) ;
  }

  public boolean gotoNext() throws DataSetException {
      return callDaoBool(23/*MOVE_NEXT*/) ;
  }
  public boolean gotoPrev() throws DataSetException {
      return callDaoBool(24/*MOVE_PREV*/) ;
  }

  public void edit() throws DataSetException {
      // Sends code 12. update, below, sends the same code 5 as postRow.
      callDaoVoid(12/*EDIT_ROW*/) ;
  }
  public void update() throws DataSetException {
      callDaoVoid(5/*POST_ROW*/) ;
  }

}
