/*
 * Static helpers that read accounting-period data through JDBC. One turns a month row's offsets
 * into start and end dates for a given year. The others find the latest logged year and month,
 * which is stored packed as year*16+month. Any failure is printed and returned as null.
 */
package talbevex.finance.erpdata;

import java.sql.Connection;
import java.util.Calendar;

import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

public class ErpUtil {

  private ErpUtil() {
  }
  
  public static Calendar[] getMonthRange(int year, int month) 
  {
    Calendar[] acalendar = new Calendar[2];
    try {
      // The row's columns hold year offsets, month numbers and days; a null column falls back to
      // the requested year, the requested month, or day 1.
      Object[] aobj = JDBC.sqlSelect2((Connection) null, "select byear,bmonth,bday,eyear,emonth,eday,month from month where month="+month);
      if(aobj == null)
          throw new NullPointerException();

      acalendar[0] = Calendar.getInstance();
      acalendar[0].set(
          year + (aobj[0] == null ? 0 : ((Number)aobj[0]).intValue()), 
          (aobj[1] == null ? month : ((Number)aobj[1]).intValue()) - 1, 
          aobj[2] == null ? 1 : ((Number)aobj[2]).intValue());

      acalendar[1] = Calendar.getInstance();
      // Day 1 is set first so the month is fixed before its length is looked up.
      acalendar[1].set(
          year+(aobj[3]==null ? 0 : ((Number)aobj[3]).intValue()),
          (aobj[4]==null ? month : ((Number)aobj[4]).intValue())-1, 1);
      if(aobj[5] == null)
          acalendar[1].set(Calendar.DAY_OF_MONTH, Utilities.getDaysOfMonth(acalendar[1].get(Calendar.YEAR), acalendar[1].get(Calendar.MONTH) + 1));
      else
          acalendar[1].set(Calendar.DAY_OF_MONTH, ((Number)aobj[5]).intValue());
      return acalendar;
    }
    catch(Exception exception) {
      exception.printStackTrace(Message.out);
    }
    return null;
  }

  public static int[] getLastYearMonth() {
	  String sql = "select max(year*16+month) from monthlog";
	  if(MainApp.isDebug)
		  Message.out.println(sql);
	  try {
		  int n = JDBC.sqlSelectInt(sql);	  
		  // Unpacks year*16+month; 32373 gives 2023 and 5. This works only because months stay
		  // below 16.
		  return new int[]{n>>4,n&15};
	  } catch(Exception e) {
		  Message.printException(e, true);
	  }
	  return null;
  }

  public static int[] getLastYearMonth(String s) {
	  // Matches codes starting with s and keeps only rows whose flags are odd.
	  String sql = "select max(year*16+month) from monthlogb where bcode like '"+quoteSqlString(s)+"%' and "+JDBC.sqlModFunction("flags", 2)+"<>0";
	  if(MainApp.isDebug)
		  Message.out.println(sql);
	  try {
		  int n = JDBC.sqlSelectInt(sql);	  
		  return new int[]{n>>4,n&15};
	  } catch(Exception e) {
		  Message.printException(e, true);
	  }
	  return null;
  }

  /**
   * Doubles every single quote so the text stays inside the SQL literal; null input returns null.
   */
  private static String quoteSqlString(String s) {
	  if(s == null)
		  return null;
	  StringBuffer sb = new StringBuffer(s.length() + 8);
	  for(int i = 0; i < s.length(); i++) {
		  char c = s.charAt(i);
		  if(c == '\'')
			  sb.append('\'');
		  sb.append(c);
	  }
	  return sb.toString();
  }

}
