/*
 * Exposes an ADO Recordset, driven through JACOB COM dispatch calls, as an AbstractDataSet. open
 * runs the command against the given connection with a static cursor. It then caches the Fields
 * collection and fills dataColumns from each field's Name, Type, DefinedSize and NumericScale.
 * Navigation methods move the one shared recordset cursor. getValue(int) reads the field at that
 * cursor through the cached fields dispatch and converts the Variant with variant2obj. open must
 * run, directly or through the two-argument constructor, before any value or column lookup,
 * because fields stays null until then.
 */
package melrarix.win;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

import melrarix.dataset.AbstractDataSet;
import melrarix.dataset.DataColumn;
import melrarix.dataset.DataSetException;

public class AdoDataSet extends AbstractDataSet {

  /**
   * Each instance owns one recordset COM object, created at construction and closed by close.
   */
  protected final Dispatch recordSet = new Dispatch("ADODB.Recordset");
  /**
   * Set by open and reused by every getValue(int) lookup; it is null until open has run.
   */
  Dispatch fields ;

  public AdoDataSet() {
  }

  public AdoDataSet(String sDatabase, String cmdText) {
      this();
      open(sDatabase, cmdText);
  }

  public void open(String sDatabase, String cmdText) {

    // adOpenStatic, so RecordCount is known and Move can seek from the first record.
    Dispatch.put(recordSet, "CursorType", new Variant(3)) ;
    // ADO Recordset.Open takes the command text as Source and the sDatabase string as
    // ActiveConnection, in that order.
    Dispatch.call(recordSet, "Open",
                  new Variant(cmdText),new Variant(sDatabase)) ;

    // Fetched once per open, so column lookups later in the scan do not fetch the collection
    // again.
    fields = Dispatch.get(recordSet, "Fields").toDispatch() ;

    int columnCount = Dispatch.get(fields,"Count").toInt() ;

    System.out.println("columnCount="+columnCount) ;

    // Replaces the inherited column array, so the columns always describe the most recent open.
    dataColumns = new DataColumn[columnCount] ;

    for(int i = 0 ; i < columnCount ; i++) {
        System.out.println(i) ;
        // Item is called with the zero-based ordinal, so dataColumns[i] matches field i and the
        // columnIndex used by getValue(int).
        Dispatch element =
            Dispatch.call(fields, "Item", new Variant(i)).toDispatch() ;
        dataColumns[i] = new DataColumn();
        dataColumns[i].columnName =
            Dispatch.get(element,"Name").toString();
        System.out.println(dataColumns[i].columnName) ;
        // Holds the ADO DataTypeEnum value reported by the field, not a java.sql.Types code.
        dataColumns[i].sqlType = Dispatch.get(element,"Type").toInt();
        dataColumns[i].size = Dispatch.get(element,"DefinedSize").toInt();
        dataColumns[i].displayCaption = dataColumns[i].columnName ;
        dataColumns[i].decimals = Dispatch.get(element,"NumericScale").toInt();
        // A reported scale of 255 is stored as 0 decimals; any other scale is kept as is.
        if(dataColumns[i].decimals == 255) dataColumns[i].decimals = 0 ;
    }
  }

  public int getRowCount() throws DataSetException {
      return Dispatch.get(recordSet,"RecordCount").toInt();
  }
  public int getRow() throws DataSetException {
    return 0 ;
  }
  /**
   * The second argument 1 (adBookmarkFirst) makes Move start from the first record, so rowIndex
   * is an absolute position.
   */
  public void gotoRow(int rowIndex) throws DataSetException {
      Dispatch.call(recordSet, "Move",
                    new Variant(rowIndex),new Variant(1)) ;
  }

  public Object getValue(int rowIndex, int columnIndex) throws DataSetException {
      return null ;
  }
  public Object getValue(int rowIndex, String column) throws DataSetException {
      // The name is turned into an index by the inherited toColumnIndex, then handled by the (row,
      // column) overload.
      return getValue(rowIndex, toColumnIndex(column)) ;
  }
  public Object getValue(int columnIndex) throws DataSetException {
      // The value comes from whatever record the cursor is on, so the row is chosen beforehand
      // with gotoRow, gotoFirst or gotoNext.
      Dispatch element =
          Dispatch.call(fields, "Item", new Variant(columnIndex)).toDispatch() ;
      Object rc = variant2obj(Dispatch.get(element,"Value")) ;
      return rc ;
  }
  public Object getValue(String columnName) throws DataSetException {
      return getValue(toColumnIndex(columnName)) ;
  }
  public void insertRow(boolean before) throws DataSetException {
  }
  public void postRow() throws DataSetException {
  }
  public boolean isRowChanged() throws DataSetException {
      return false ;
  }
  public boolean isNewRow() throws DataSetException {
      return false ;
  }
  public void deleteRow() throws DataSetException {
  }

  public void setValue(int columnIndex, Object obj) throws DataSetException {
  }

  public void setValue(String column, Object obj) throws DataSetException {
      setValue(toColumnIndex(column),obj) ;
  }

  public void saveChanges() throws DataSetException {
  }
  public boolean isChanged() throws DataSetException {
      return false ;
  }

  public void close() throws DataSetException {
      // After Close the cached fields dispatch belongs to a closed recordset, so open must run
      // again before values are read.
      Dispatch.call(recordSet, "Close");

  }

  public boolean atBOF() {
      return Dispatch.get(recordSet, "BOF").toBoolean();
  }
  public boolean atEOF() {
      return Dispatch.get(recordSet, "EOF").toBoolean();
  }

  /**
   * Any COM error from the move makes this return false instead of throwing. Otherwise it succeeds
   * unless the cursor ends up before the first record.
   */
  public boolean gotoFirst() throws DataSetException {
      try {
          Dispatch.call(recordSet, "MoveFirst");
      } catch (Exception e1) {
          return false ;
      } ;
      return !atBOF() ;
  }
  /**
   * Same contract as gotoFirst, but tested against EOF, and the caught error's stack trace is
   * printed.
   */
  public boolean gotoLast () throws DataSetException {
      try {
          Dispatch.call(recordSet, "MoveLast");
      } catch (Exception e1) {
          e1.printStackTrace();
          return false ;
      } ;
      return !atEOF() ;
  }
  /**
   * Moving past the last record sets EOF, so a loop such as while (gotoNext()) stops after the
   * final row has been visited.
   */
  public boolean gotoNext  () throws DataSetException {
      try {
          Dispatch.call(recordSet, "MoveNext");
      } catch (Exception e1) {
          e1.printStackTrace();
          return false ;
      } ;
      return !atEOF() ;
  }
  /**
   * Stepping back from the first record sets BOF, so this returns false there.
   */
  public boolean gotoPrev  () throws DataSetException {
      try {
          Dispatch.call(recordSet, "MovePrevious");
      } catch (Exception e1) {
          return false ;
      } ;
      return !atBOF() ;

  }

  /**
   * Maps a Variant to a boxed Java value. Null and empty variants return null, date variants a
   * java.util.Date; any other type throws a RuntimeException.
   */
  public static Object variant2obj(Variant val) {
      // Dispatches on the Variant type tag. Each case reads the value with the matching typed
      // getter.
      switch (val.getvt()) {
      case Variant.VariantShort:
          return new Short(val.getShort()) ;
      case Variant.VariantInt:
          return new Integer(val.getInt()) ;
      case Variant.VariantFloat:
          return new Float(val.getFloat()) ;
      case Variant.VariantDouble:
          return new Double(val.getDouble()) ;
      case Variant.VariantCurrency:
          // A COM currency is a 64-bit integer scaled by 10,000, so its digits become an unscaled
          // BigInteger with scale 4, e.g. 123450 becomes 12.3450.
          return new BigDecimal(
              new BigInteger(""+val.getCurrency()), 4
              ) ;
      case Variant.VariantNull:
          return null ;
      case Variant.VariantString:
          return val.getString() ;
      case Variant.VariantBoolean:
          return val.getBoolean() ? Boolean.TRUE : Boolean.FALSE ;
      case Variant.VariantDate:
          return oleDateToDate(val.getDate()) ;
      case Variant.VariantEmpty:
          return null ;
      }
      // Any type tag without a case above, including Variant arrays and object references, ends
      // here.
      throw new RuntimeException();
  }

  /**
   * An OLE Automation date counts days from 1899-12-30, and the fraction is the time of day. For
   * example 1.5 gives 1899-12-31 12:00. For -1.25, days is -1 and frac is 0.25, giving 1899-12-29
   * 06:00. The fraction is taken as an absolute value because OLE negative dates keep the time as
   * a positive fraction. The fields are set in the default time zone of Calendar.getInstance().
   */
  private static Date oleDateToDate(double d) {
      Calendar cal = Calendar.getInstance();
      // Clearing drops the current time of day, so only the date set next and the added offsets
      // remain.
      cal.clear();
      cal.set(1899, Calendar.DECEMBER, 30);
      long days = (long) d;
      double frac = Math.abs(d - days);
      cal.add(Calendar.DAY_OF_MONTH, (int) days);
      // 86,400,000 is the number of milliseconds in a day. The fraction is rounded to the nearest
      // millisecond.
      cal.add(Calendar.MILLISECOND, (int) Math.round(frac * 86400000.0));
      return cal.getTime();
  }

}
