/*
 * Builds accounting vouchers in memory and saves them to the hvoucher header table and the
 * ivoucher item table. A caller starts with beginPrepareVoucher, which saves any unfinished
 * voucher and sets year, month, date and preparer. It then fills pending items through
 * prepareVoucherItem or setIVoucherField; starting a new item posts the previous one into
 * voucherItem, where its debit/credit direction is normalized, it may be merged with a matching
 * item, and it is placed in sort order. endPrepareVoucher or updateVoucher picks a voucher number,
 * writes the header and then every item, and clears the header map, pending item and item array
 * for the next voucher.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.TableDataSet;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.MapArrayComparator;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.ServerDBLock;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpSetUnCheckLdg;

public class PrepareVoucher
{
  /**
   * Starts with promptGenVoucher at 1, so updateVoucher prints a summary line after each saved
   * voucher.
   */
  public PrepareVoucher()
  {
    promptGenVoucher = 1;
    hvoucherUpdate = new JdbcUpdateRecord(con, "hvoucher");
    ivoucherUpdate = new JdbcUpdateRecord(con, "ivoucher");
  }

  /**
   * Hands out shared Integer objects for -2..2, the values used for direction codes, and a new
   * Integer otherwise; e.g. -1 returns ingeterA[1].
   */
  private final Integer newInteger(int i)
  {
    if(i >= -2 && i <= 2)
      return ingeterA[i + 2];
    else
      return new Integer(i);
  }

  /**
   * Posts the pending item, merging into a matching item only if
   * defaultPostPendingVoucherItemMergable is set.
   */
  public void postPendingVoucherItem()
    throws SQLException
  {
    postPendingVoucherItem(defaultPostPendingVoucherItemMergable);
  }

  /**
   * Two items match when every key other than the amount keys rmb, fcy, usd and qty has an equal
   * value in both maps and neither map has an extra non-amount key; the amounts are ignored so
   * that matching items can be summed.
   */
  private static boolean equalsVoucherItems(Hashtable hashtable, Hashtable hashtable1)
  {
    for(Enumeration enumeration = hashtable.keys(); enumeration.hasMoreElements();)
    {
      String s4 = (String)enumeration.nextElement();
      if(!s4.equals("rmb") && !s4.equals("fcy") && !s4.equals("usd") && !s4.equals("qty") && !hashtable.get(s4).equals(hashtable1.get(s4)))
        return false;
    }
    for(Enumeration enumeration1 = hashtable1.keys(); enumeration1.hasMoreElements();)
    {
      String s5 = (String)enumeration1.nextElement();
      if(!s5.equals("rmb") && !s5.equals("fcy") && !s5.equals("qty") && !s5.equals("usd") && hashtable.get(s5) == null)
        return false;
    }

    return true;
  }

  /**
   * Names the fields used to choose where a newly posted item is inserted; null means items are
   * appended in posting order.
   */
  public void setSortFields(String as[])
  {
    szSortFlds = as;
  }

  public void setSortFields(String s)
  {
    if(s == null || s.length() == 0)
      szSortFlds = null;
    else
      szSortFlds = Utilities.splitString(s, ',');
  }

  /**
   * Moves iVoucherFields into voucherItem and always leaves iVoucherFields null. Steps: drop
   * fields not configured for the account, check the amounts, resolve vdc to 1 or -1, then either
   * merge with the first matching item (flag true) or insert at the sorted position.
   */
  public void postPendingVoucherItem(boolean flag)
    throws SQLException
  {
    if(iVoucherFields == null)
      return;
    // Trims fields first so that unused fields cannot stop two items from matching.
    removeRedundancyIvoucherFields(iVoucherFields);
    String as[] = {
      "rmb", "fcy", "qty", "usd"
    };
    boolean flag1 = true;
    int i = 0;
    int j = 0;
    // Counts non-zero amounts and takes the sign of the first one, checked in the order rmb, fcy,
    // qty, usd; a non-numeric amount shows an error and keeps the item out of voucherItem.
    for(int k = 0; k < as.length; k++)
    {
      Object obj1 = iVoucherFields.get(as[k]);
      if(obj1 == null)
        continue;
      if(obj1 instanceof Number)
      {
        int l1 = Tac.valueSignnum((Number)obj1);
        if(l1 != 0)
        {
          if(j == 0)
            j = (byte)(l1 > 0 ? 1 : -1);
          i++;
        }
        continue;
      }
      Message.showErrorDialog((new StringBuffer()).append(as[k]).append('=').append(obj1).append(',').append(obj1.getClass()).toString());
      flag1 = false;
    }

    // With no non-zero amount the item is treated as a negative (credit) entry.
    if(j == 0)
      j = -1;
    Object obj = iVoucherFields.get("acode");
    int i1 = 0;
    if(obj instanceof String)
    {
      // Looks up the account in the code list; element 1 of the result, when numeric, is the
      // direction used for vdc 2 or -2, and an unknown account keeps the item out of voucherItem.
      Object aobj[] = privateCodeEnumeration.getACode((String)obj);
      if(aobj == null)
        flag1 = false;
      else
        i1 = aobj[1] instanceof Number ? ((Number)aobj[1]).intValue() : 0;
    } else
    {
      Message.showErrorDialog((new StringBuffer("\u65E0\u6548\u79D1\u76EE\u7801:")).append(obj).toString());
      flag1 = false;
    }
    int l;
    int k1;
    // Resolves vdc: 2 takes the account's value and -2 its negation. A remaining 0 is set from the
    // sign of the amounts; e.g. vdc=0 with rmb=-100 becomes vdc=-1 with rmb negated to 100.
    // Anything else except 1 or -1 is forced to 1.
    int j1 = k1 = l = getIntFromHashtable(iVoucherFields, "vdc");
    if(j1 == 2)
      j1 = i1;
    else
    if(j1 == -2)
      j1 = -i1;
    if(j1 == 0)
    {
      k1 = j != -1 ? 1 : -1;
      if(k1 == -1)
        for(int i2 = 0; i2 < as.length; i2++)
        {
          Object obj2 = iVoucherFields.get(as[i2]);
          if(obj2 instanceof Number)
            iVoucherFields.put(as[i2], Tac.valueNegative((Number)obj2));
        }

      j1 = k1;
    }
    if(j1 != 1 && j1 != -1)
      j1 = 1;
    if(j1 != l)
      iVoucherFields.put("vdc", newInteger(j1));
    int l1 = -1;
    if(flag1 && flag && voucherItem != null)
    {
      String as1[] = new String[iVoucherFields.size()];
      Enumeration enumeration = iVoucherFields.keys();
      for(int j2 = 0; enumeration.hasMoreElements(); j2++)
      {
        String s1 = (String)enumeration.nextElement();
        as1[j2] = s1;
      }

      // Only the first matching item absorbs the new one; its amounts become BigDecimal sums, e.g.
      // rmb 30 plus rmb -30 gives 0.
      for(int k2 = 0; k2 < voucherItem.length; k2++)
      {
        Hashtable hashtable = voucherItem[k2];
        if(!equalsVoucherItems(hashtable, iVoucherFields))
          continue;
        int i3 = 0;
        for(int i4 = 0; i4 < as.length; i4++)
        {
          Object obj3 = hashtable.get(as[i4]);
          Object obj5 = iVoucherFields.get(as[i4]);
          if(obj5 == null)
            obj5 = obj3;
          else
          if((obj3 instanceof Number) && (obj5 instanceof Number))
            obj5 = Type.toBigDecimal((Number)obj3).add(Type.toBigDecimal((Number)obj5));
          obj5 = Type.toBigDecimal((Number)obj5);
          if((obj5 instanceof BigDecimal) && ((BigDecimal)obj5).signum() != 0)
            i3++;
          if(obj5 != null)
            hashtable.put(as[i4], obj5);
          else
            hashtable.remove(as[i4]);
        }

        // A merged item is never appended; if all its summed amounts are zero it is removed from
        // the array afterwards.
        flag1 = false;
        if(i3 == 0)
          l1 = k2;
        break;
      }

    }
    int l2 = voucherItem != null ? voucherItem.length : 0;
    if(flag1)
    {
      Hashtable ahashtable[] = voucherItem;
      voucherItem = new Hashtable[l2 + 1];
      int j3 = -1;
      int j4 = 0;
      int l4 = l2;
      // Narrows [j4,l4) field by field to the items sharing the new item's sort-field values and
      // records in j3 the first item in range that sorts after it; missing values compare as a
      // single space. E.g. with one sort field and existing values A, B, D, inserting C gives
      // j3=2. With more fields, j4 jumps to the first equal entry, and when no equal entry exists
      // the range collapses.
      if(l2 > 0 && szSortFlds != null)
      {
        int i5 = szSortFlds.length;
        for(int l5 = 0; l5 < i5; l5++)
        {
          Object obj4 = iVoucherFields.get(szSortFlds[l5]);
          String s2 = obj4 == null ? " " : obj4.toString();
          int k5 = -1;
          int j6 = l4;
          for(int i7 = j4; i7 < l4; i7++)
          {
            Object obj6 = ahashtable[i7].get(szSortFlds[l5]);
            String s3 = obj6 == null ? " " : obj6.toString();
            int k6 = s2.compareTo(s3);
            if(i5 > 1 && k6 == 0 && k5 < 0)
              k5 = i7;
            if(k6 >= 0)
              continue;
            j6 = j3 = i7;
            // Setting l5 past the end stops the outer loop, since a strictly larger item with no
            // equal ones before it fixes the position.
            if(k5 < 0)
              l5 = szSortFlds.length;
            break;
          }

          if(k5 < 0)
            j4 = l4;
          if(k5 >= j4)
            j4 = k5;
          if(j6 <= l4)
            l4 = j6;
        }

      }
      // Shifts items from j3 on one place right to make room; with no position found the item is
      // appended.
      if(j3 >= 0 && j3 < l2)
      {
        System.arraycopy(ahashtable, 0, voucherItem, 0, j3);
        System.arraycopy(ahashtable, j3, voucherItem, j3 + 1, l2 - j3);
        voucherItem[j3] = iVoucherFields;
      } else
      {
        if(l2 > 0)
          System.arraycopy(ahashtable, 0, voucherItem, 0, l2);
        voucherItem[l2] = iVoucherFields;
      }
    } else
    if(l1 >= 0 && l1 < l2)
    {
      Hashtable ahashtable1[] = voucherItem;
      voucherItem = new Hashtable[l2 - 1];
      System.arraycopy(ahashtable1, 0, voucherItem, 0, l1);
      System.arraycopy(ahashtable1, l1 + 1, voucherItem, l1, (l2 - 1) - l1);
    }
    iVoucherFields = null;
  }

  public void setYearMonth(int i, int j)
  {
    setHVoucherField("year", new Integer(i));
    setHVoucherField("month", new Integer(j));
  }

  public void setVType(int i)
  {
    setHVoucherField("vtype", newInteger(i));
  }

  public void setVNo(int i)
  {
    setHVoucherField("vno", new Integer(i));
  }

  public void setVDate(Date date)
  {
    setHVoucherField("vdate", date);
  }

  public void setVPrepare(String s)
  {
    setHVoucherField("vprepare", s);
  }

  /**
   * A null value removes the key, so the header map never holds nulls.
   */
  public void setHVoucherField(String s, Object obj)
  {
    if(obj == null)
      hVoucherFields.remove(s);
    else
      hVoucherFields.put(s, obj);
  }

  public Object getHVoucherField(String s)
  {
    return hVoucherFields.get(s);
  }

  /**
   * Works only while a pending item exists; iVoucherFields is null after posting.
   */
  public void setIVoucherField(String s, Object obj)
  {
    if(obj == null)
      iVoucherFields.remove(s);
    else
      iVoucherFields.put(s, obj);
  }

  public Object getIVoucherField(String s)
  {
    return iVoucherFields.get(s);
  }

  public void setIVoucherField(Dictionary dictionary)
  {
    Utilities.dupDictionary(iVoucherFields, dictionary);
  }

  /**
   * Calling it first saves any voucher still in progress. With no date, it uses today when year
   * and month are the current ones, and otherwise the first day of that month.
   */
  public void beginPrepareVoucher(int i, int j, Date date)
    throws SQLException
  {
    endPrepareVoucher();
    setVPrepare(ErpdataConfig.getCurrentUserName());
    setYearMonth(i, j);
    if(date == null)
      if(i == Utilities.yearRightNow && j == Utilities.monthRightNow)
        date = Utilities.toDate(Utilities.yearRightNow, Utilities.monthRightNow, Utilities.dayRightNow);
      else
        date = Utilities.toDate(i, j, 1);
    setVDate(date);
  }

  /**
   * Saves the voucher when flag is true and returns its number, 0 when nothing was saved, or -1
   * when saving was skipped; the header, items and pending item are cleared in either case.
   */
  public int endPrepareVoucher(boolean flag)
    throws SQLException
  {
    int i = flag ? updateVoucher() : -1;
    hVoucherFields.clear();
    voucherItem = null;
    iVoucherFields = null;
    return i;
  }

  public int endPrepareVoucher()
    throws SQLException
  {
    return endPrepareVoucher(true);
  }

  public String[] getCurVCode()
  {
    return curVCode;
  }

  /**
   * Posts any pending item, then starts a new one from the next element of the code enumeration; a
   * null enumeration continues the one stored by an earlier call. Returns false once the
   * enumeration is exhausted.
   */
  public boolean prepareVoucherItem(int i, Enumeration enumeration)
  {
    if(iVoucherFields != null)
    {
      try
      {
        postPendingVoucherItem();
      }
      catch(SQLException sqlexception)
      {
        Message.out.println(sqlexception);
      }
      iVoucherFields = null;
    }
    if(enumeration != null)
    {
      codeDC = i;
      codeEnumeration = enumeration;
    }
    if(codeEnumeration != null && codeEnumeration.hasMoreElements())
    {
      if(iVoucherFields == null)
        iVoucherFields = new Hashtable();
      iVoucherFields.put("vdc", newInteger(codeDC));
      // Each element is a String array of name/value pairs; pairs with a null name or value are
      // skipped.
      String as[] = (String[])codeEnumeration.nextElement();
      for(int j = 0; j < as.length; j += 2)
      {
        String s = as[j];
        String s1 = as[j + 1];
        if(s1 == null || s == null)
          continue;
        iVoucherFields.put(s, s1);
        // A name made of one lowercase letter followed by "code" is also recorded by letter; e.g.
        // "bcode" goes to curVCode[1].
        if(s.substring(1).equals("code") && s.charAt(0) >= 'a' && s.charAt(0) <= 'z')
          curVCode[s.charAt(0) - 97] = s1;
      }

      return true;
    } else
    {
      return false;
    }
  }

  /**
   * Needs the header year and month to be set, since the code list is built for them. A leading
   * '!' reads codes from the balance table with the rest of the string passed as its extra
   * argument; other strings are a code list resolved with THEYEAR and THEMONTH set to the header
   * values.
   */
  public boolean prepareVoucherItem(int i, String s)
  {
    if(s == null)
      return prepareVoucherItem(i, (Enumeration)null);
    // Drops the old enumeration so that an empty or failing string does not continue it.
    codeEnumeration = null;
    if(s.length() == 0)
      return false;
    CodeEnumeration codeenumeration;
    try
    {
      privateCodeEnumeration.clear();
      codeenumeration = privateCodeEnumeration;
      if(s.charAt(0) == '!')
      {
        codeenumeration.addCodeFromTable("balance", "abfcgsnhixde", getHYear(), getHMonth(), s.substring(1));
      } else
      {
        Hashtable hashtable = new Hashtable();
        hashtable.put("THEYEAR", (new StringBuffer()).append(getHYear()).toString());
        hashtable.put("THEMONTH", (new StringBuffer()).append(getHMonth()).toString());
        codeenumeration.addCodeList(s, hashtable);
      }
    }
    catch(SQLException sqlexception)
    {
      Message.printException(sqlexception, MainApp.isDebug);
      codeenumeration = null;
      return false;
    }
    return prepareVoucherItem(i, codeenumeration);
  }

  /**
   * Posts any pending item, then sorts by the comma-separated fields; a leading '-' sets that
   * field's flag for the comparator. An empty name, as in "acode,,vno", throws
   * IllegalArgumentException.
   */
  public void sortVoucherItems(String s)
  {
    if(iVoucherFields != null)
    {
      try
      {
        postPendingVoucherItem();
      }
      catch(SQLException sqlexception)
      {
        Message.out.println(sqlexception);
      }
      iVoucherFields = null;
    }
    if(voucherItem == null || voucherItem.length <= 1)
      return;
    String as[] = Utilities.splitString(s, ',');
    if(as == null)
      return;
    boolean aflag[] = new boolean[as.length];
    for(int i = 0; i < as.length; i++)
    {
      if(as[i].length() == 0)
        throw new IllegalArgumentException();
      if(as[i].charAt(0) == '-')
      {
        aflag[i] = true;
        as[i] = as[i].substring(1);
      }
    }

    Arrays.sort(voucherItem, new MapArrayComparator(as, aflag));
  }

  /**
   * Returns the default for absent or non-numeric values, so getHYear and the others give 0 when
   * unset.
   */
  private static final int getIntFromHashtable(Hashtable hashtable, String s, int i)
  {
    Object obj = hashtable.get(s);
    return obj instanceof Number ? ((Number)obj).intValue() : i;
  }

  private static final int getIntFromHashtable(Hashtable hashtable, String s)
  {
    return getIntFromHashtable(hashtable, s, 0);
  }

  public final int getHYear()
  {
    return getIntFromHashtable(hVoucherFields, "year");
  }

  public final int getHMonth()
  {
    return getIntFromHashtable(hVoucherFields, "month");
  }

  public final int getHVType()
  {
    return getIntFromHashtable(hVoucherFields, "vtype");
  }

  public final Date getHVDate()
  {
    Object obj = hVoucherFields.get("vdate");
    return obj instanceof Date ? (Date)obj : null;
  }

  public void setDataConnection(Connection connection)
  {
    con = connection;
  }

  public final int getCountPreparedVoucher()
  {
    return countPreparedVoucher;
  }

  public final int getFirstVNo()
  {
    return firstVNo;
  }

  public final int getCurrentVNo()
  {
    return currentVNo;
  }

  public final int getCurrentYear()
  {
    return currentYear;
  }

  public final int getCurrentMonth()
  {
    return currentMonth;
  }

  public final int getCurrentVType()
  {
    return currentVType;
  }

  public final Date getCurrentVDate()
  {
    return currentVDate;
  }

  /**
   * Looks up the key of the last saved header, using rowid when the database type is 4 and id
   * otherwise; returns null before any voucher is saved or on any error.
   */
  public final Object getCurrentVHD()
  {
    try
    {
      int i = getCurrentVNo();
      if(i <= 0 || currentYear <= 0)
        return null;
      String s = (new StringBuffer("select ")).append(JDBC.currentDatabaseType != 4 ? "id" : "rowid").append(" from hvoucher where year=").append(currentYear).append(" and month=").append(currentMonth).append(" and vtype=").append(currentVType).append(" and vno=").append(i).toString();
      Object obj = JDBC.sqlSelect1(con, s);
      if(obj != null && JDBC.currentDatabaseType == 4)
        obj = Utilities.getOracleRowIdAsString(obj);
      return obj;
    }
    catch(Exception exception)
    {
      Message.printException(exception, true);
      return null;
    }
  }

  public void setEnableInsert(boolean flag)
  {
    enableInsert = flag;
  }

  /**
   * Returns the saved voucher number, or 0 when there are no items, no usable number, or the
   * header write does not affect exactly one row.
   */
  public int updateVoucher()
    throws SQLException
  {
    postPendingVoucherItem();
    Message.debugPrintln((new StringBuffer("updateVoucher:")).append(voucherItem == null ? "null" : (new StringBuffer()).append(voucherItem.length).toString()).toString());
    if(voucherItem == null || voucherItem.length == 0)
      return 0;
    int i = getHYear();
    int j = getHMonth();
    int k = getHVType();
    Date date = getHVDate();
    // Lock name from the two-digit year, month and type; e.g. year 1234, month 5, type 2 gives
    // "V-34-5-2". The lock is taken only when a simple server URL is configured and is released in
    // the finally block before the items are written.
    String s = (new StringBuffer("V-")).append(i % 100).append('-').append(j).append('-').append(k).toString();
    ServerDBLock serverdblock = null;
    int l = 1;
    int i4;
    try
    {
      serverdblock = Utilities.getUrlSimpleServer() != null ? ServerDBLock.newServerDBLock(s, 60) : null;
      Object obj = hVoucherFields.get("vno");
      ivoucherUpdate.setForceInsert(true);
      // A preset positive vno adds items to that voucher after its highest existing ino, and the
      // header is updated rather than inserted; if the max query fails, numbering starts at 1.
      if(obj != null && (obj instanceof Number) && ((Number)obj).intValue() > 0)
      {
        try
        {
          l = JDBC.sqlSelectInt(con, (new StringBuffer("select max(ino) from ivoucher where year=")).append(i).append(" and month=").append(j).append(" and vtype=").append(k).append(" and vno=").append(obj).toString()) + 1;
        }
        catch(Exception exception)
        {
          Message.printException(exception, MainApp.isDebug);
        }
        hvoucherUpdate.setForceInsert(false);
      } else
      {
        // Otherwise the first free number for the period and type is used and the header is
        // inserted.
        obj = newInteger(Erpdata.findFirstEmptyVouno(i, j, k, enableInsert));
        if(!(obj instanceof Number))
          obj = newInteger(1);
        hVoucherFields.put("vno", obj);
        hvoucherUpdate.setForceInsert(true);
      }
      obj = hVoucherFields.get("vno");
      i4 = obj instanceof Number ? ((Number)obj).intValue() : 0;
      if(i4 <= 0)
      {
        return 0;
      }
      Message.debugPrintln((new StringBuffer()).append(hVoucherFields).toString());
      if(hvoucherUpdate.updateRecord(hVoucherFields) != 1)
      {
        Message.out.println("\u51ED\u8BC1\u5B58\u76D8\u5931\u8D25!");
        return 0;
      }
    }
    finally
    {
      if(serverdblock != null)
        try
        {
          serverdblock.unlockTable(s);
        }
        catch(Throwable throwable) { }
    }
    String as[] = {
      "year", "month", "vtype", "vno", "vdate"
    };
    if(progressBar != null)
      progressBar.setProgressMaxValue(voucherItem.length);
    for(int k1 = 0; k1 < voucherItem.length; k1++)
    {
      if(progressBar != null)
      {
        progressBar.setProgressText((new StringBuffer("\u51ED\u8BC1\u5B58\u76D8:\u7B2C ")).append(k1 + 1).append(" \u6761\u5206\u5F55").toString());
        progressBar.setProgressValue(k1);
      }
      // Copies the header key fields and date into each item so that the ivoucher rows point to
      // their header.
      for(int l1 = 0; l1 < as.length; l1++)
      {
        Object obj1 = hVoucherFields.get(as[l1]);
        if(obj1 != null)
          voucherItem[k1].put(as[l1], obj1);
      }

      // Item numbers are consecutive from l; e.g. with max(ino)=3, items are numbered 4, 5, 6.
      voucherItem[k1].put("ino", newInteger(k1 + l));
      ivoucherUpdate.updateRecord(voucherItem[k1]);
    }

    currentYear = i;
    currentMonth = j;
    currentVType = k;
    currentVDate = date;
    if(promptGenVoucher == 1)
      Message.out.println((new StringBuffer("\u751F\u6210\u4E86")).append(i).append("\u5E74").append(j).append("\u6708\u51ED\u8BC1\u7C7B\u522B\u4E3A").append(k).append("\u7684\u7B2C").append(i4).append("\u53F7\u51ED\u8BC1,(\u5171").append(voucherItem.length).append("\u6761\u5206\u5F55)").toString());
    // firstVNo keeps the first number saved by this instance, and currentVNo keeps the latest.
    countPreparedVoucher++;
    if(firstVNo <= 0)
      firstVNo = i4;
    currentVNo = i4;
    return i4;
  }

  /**
   * Shows the posted items in a grid with debit and credit totals and asks for confirmation.
   * Returns -1 when the dialog is cancelled or fails, 0 when the rmb debits equal the credits, and
   * otherwise the answer to a further question showing the difference.
   */
  public int viewPreparedVoucher(String as[], String as1[], String as2[])
  {
    try
    {
      postPendingVoucherItem();
      ViewVoucherGridTable viewvouchergridtable = new ViewVoucherGridTable(voucherItem);
      viewvouchergridtable.setDatasetTablename("ivoucher");
      viewvouchergridtable.setDatasetQuery("select * from ivoucher where 1=2");
      viewvouchergridtable.addColumns(as, as1);
      ErpdataDataWindow erpdatadatawindow = new ErpdataDataWindow();
      viewvouchergridtable.openQueryDataSet(erpdatadatawindow, false);
      BigDecimal abigdecimal[] = new BigDecimal[6];
      if(voucherItem != null)
      {
        for(int i1 = 0; i1 < voucherItem.length; i1++)
        {
          // A grid row is added for every array entry, even for entries whose totals are skipped.
          viewvouchergridtable.getDataSet().insertRow(false);
          viewvouchergridtable.getDataSet().setString("expl", "?");
          viewvouchergridtable.getDataSet().post();
          if(voucherItem[i1] == null)
            continue;
          Object obj = voucherItem[i1].get("vdc");
          if(!(obj instanceof Number))
            continue;
          int l = ((Number)obj).intValue();
          if(l != 1 && l != -1)
            continue;
          for(int j1 = 0; j1 < 3; j1++)
          {
            String s = "rmbfcyqty".substring(j1 * 3, (j1 * 3 + 3));
            Object obj1 = voucherItem[i1].get(s);
            if(!(obj1 instanceof Number))
              continue;
            // Total slot is twice the amount index plus 1 for credits; e.g. a qty amount on a
            // vdc=-1 item adds to slot 5, which the as3 table maps to qtycredit. usd is not
            // totalled.
            int k1 = (j1 * 2 + (l == 1 ? 0 : 1)) - 0;
            BigDecimal bigdecimal = new BigDecimal(((Number)obj1).doubleValue());
            if(abigdecimal[k1] == null)
              abigdecimal[k1] = bigdecimal;
            else
              abigdecimal[k1] = abigdecimal[k1].add(bigdecimal);
          }

        }

      }
      DialogPanel dialogpanel = new DialogPanel();
      dialogpanel.nPosInsetY = 0;
      dialogpanel.nPosInsetX = 0;
      dialogpanel.setLayout(new BorderLayout());
      dialogpanel.add(new ScrollBarPanel(viewvouchergridtable, 3), "Center");
      TableColumn atablecolumn[] = viewvouchergridtable.getTableColumns();
      String as3[][] = {
        {
          "rmbdebit", "\u501F\u65B9\u4EBA\u6C11\u5E01"
        }, {
          "rmbcredit", "\u8D37\u65B9\u4EBA\u6C11\u5E01"
        }, {
          "fcydebit", "\u501F\u65B9\u5916\u5E01"
        }, {
          "fcycredit", "\u8D37\u65B9\u5916\u5E01"
        }, {
          "qtydebit", "\u501F\u65B9\u6570\u91CF"
        }, {
          "qtycredit", "\u8D37\u65B9\u6570\u91CF"
        }
      };
      viewvouchergridtable.setBottomFixedRows(1);
      if(atablecolumn != null)
      {
        for(int l1 = 0; l1 < atablecolumn.length; l1++)
        {
          atablecolumn[l1].setTableCellDataAccess(viewvouchergridtable);
          atablecolumn[l1].setDataColumnIndex(-1);
          for(int l = 0; l < as3.length; l++)
          {
            if(!atablecolumn[l1].cellId.equalsIgnoreCase(as3[l][0]))
              continue;
            atablecolumn[l1].displayCaption = as3[l][1];
            atablecolumn[l1].setDataType(10);
            if(abigdecimal[l] != null)
              atablecolumn[l1].setBottomValue(new Object[] {
                abigdecimal[l]
              });
            break;
          }

          if(atablecolumn[l1].cellId.equalsIgnoreCase("acode"))
            ErpPubl.setTableColumnProperty(null, atablecolumn[l1], 9, -1, true, -1);
          if(as2 != null)
            atablecolumn[l1].setOptions(256, Utilities.findAtStringArrayNoCase(as2, atablecolumn[l1].cellId) < 0);
        }

      }
      viewvouchergridtable.initial();
      if(abigdecimal[0] == null)
        abigdecimal[0] = new BigDecimal(0.0D);
      if(abigdecimal[1] == null)
        abigdecimal[1] = new BigDecimal(0.0D);
      // Compares the rmb totals in whole cents, truncated after a small nudge; e.g. 100.005
      // becomes 10000.
      long l2 = (long)(abigdecimal[0].doubleValue() * 100D + 0.0001D);
      long l3 = (long)(abigdecimal[1].doubleValue() * 100D + 0.0001D);
      int i2 = dialogpanel.showDialog((new StringBuffer("\u786E\u8BA4\u751F\u6210\u51ED\u8BC1:")).append(getHYear()).append("-").append(getHMonth()).append(",").append(getHVType()).append("-").toString());
      if(i2 != 0)
        return -1;
      if(l2 == l3)
        return 0;
      else
        return Message.showQuestionDialog("\u786E\u8BA4\u751F\u6210\u51ED\u8BC1:", (new StringBuffer("\u501F\u8D37\u4E0D\u5E73\uFF1A")).append(abigdecimal[0].setScale(2, BigDecimal.ROUND_HALF_UP)).append("-").append(abigdecimal[1].setScale(2, BigDecimal.ROUND_HALF_UP)).append("=").append(abigdecimal[0].subtract(abigdecimal[1]).setScale(2, BigDecimal.ROUND_HALF_UP)).append(",\n\u662F\u5426\u751F\u6210\u51ED\u8BC1").toString());
    }
    catch(Exception exception)
    {
      Message.printException(exception, true);
      return -1;
    }
  }

  public int viewPreparedVoucher(String s, String s1)
  {
    return viewPreparedVoucher(Utilities.splitString(s, ','), null, Utilities.splitString(s1, ','));
  }

  public int viewPreparedVoucher(String s, String s1, String s2)
  {
    return viewPreparedVoucher(Utilities.splitString(s, ','), Utilities.splitString(s1, ','), Utilities.splitString(s2, ','));
  }

  /**
   * Loads the voucher field configuration once and keeps it until close. It then removes every key
   * except rmb that the configuration does not mark as used for this account, direction and
   * voucher type. Items without a numeric vdc or a String acode are left unchanged.
   */
  void removeRedundancyIvoucherFields(Hashtable hashtable)
  {
    if(vouFldDataSet == null)
      try
      {
        vouFldDataSet = new TableDataSet();
        ErpSetUnCheckLdg.getVoucherField(vouFldDataSet);
      }
      catch(Exception exception)
      {
        exception.printStackTrace(Message.out);
      }
    if(vouFldDataSet == null)
      return;
    try
    {
      Object obj = hashtable.get("vdc");
      if(!(obj instanceof Number))
        return;
      int i = ((Number)obj).intValue();
      obj = hashtable.get("acode");
      if(!(obj instanceof String))
        return;
      String s = (String)obj;
      int j = getHVType();
      Message.debugPrintln((new StringBuffer("voucherItem=")).append(hashtable).toString());
      for(Enumeration enumeration = hashtable.keys(); enumeration.hasMoreElements();)
      {
        String s1 = (String)enumeration.nextElement();
        if(!s1.equalsIgnoreCase("rmb") && ErpPubl.findFldUsed(vouFldDataSet, s1, s, i, j) < 0)
        {
          Message.debugPrintln((new StringBuffer("remove ")).append(s1).toString());
          hashtable.remove(s1);
        }
      }

    }
    catch(Exception exception1)
    {
      exception1.printStackTrace(Message.out);
    }
  }

  /**
   * Errors while closing are ignored; the field configuration is read again on next use.
   */
  public void close()
  {
    try
    {
      vouFldDataSet.close();
    }
    catch(Throwable throwable) { }
    if(progressBar != null)
    {
      try
      {
        progressBar.dispose();
      }
      catch(Throwable throwable1) { }
      progressBar = null;
    }
    vouFldDataSet = null;
  }

  /**
   * Header columns for hvoucher, keyed by column name.
   */
  public final Hashtable hVoucherFields = new Hashtable();
  /**
   * Item being built, or null when none is pending.
   */
  public Hashtable iVoucherFields;
  /**
   * Posted items waiting to be saved, kept in insertion or sort order; null when empty.
   */
  public Hashtable voucherItem[];
  /**
   * Value 1 makes updateVoucher print a summary line for each saved voucher.
   */
  public int promptGenVoucher;
  private final Integer ingeterA[] = {
    new Integer(-2), new Integer(-1), new Integer(0), new Integer(1), new Integer(2)
  };
  public boolean defaultPostPendingVoucherItemMergable;
  String szSortFlds[];
  /**
   * Direction given to each item taken from codeEnumeration.
   */
  int codeDC;
  Enumeration codeEnumeration;
  /**
   * Last code value seen for each lowercase letter a..z.
   */
  final String curVCode[] = new String[26];
  /**
   * Reused for every code list; cleared before each load and also used to look up accounts.
   */
  protected final CodeEnumeration privateCodeEnumeration = new CodeEnumeration();
  Connection con;
  /**
   * Writer for the header table; force-insert is chosen per voucher in updateVoucher.
   */
  final JdbcUpdateRecord hvoucherUpdate;
  /**
   * Writer for the item table; always set to force-insert when saving.
   */
  final JdbcUpdateRecord ivoucherUpdate;
  private int countPreparedVoucher;
  private int firstVNo;
  private int currentVNo;
  private int currentYear;
  private int currentMonth;
  private int currentVType;
  private Date currentVDate;
  private boolean enableInsert;
  /**
   * Optional; when set, updateVoucher reports progress for each item and close disposes it.
   */
  public ProgressBar progressBar;
  private TableDataSet vouFldDataSet;

}
