/*
 * Builds a new code value for a table column by joining segments that are constant text,
 * expression results, single-value SQL query results or one auto-incrementing field. The increment
 * field is first laid down as underscores. The finished code then either comes from a configured
 * allocation server or is made by reading the current largest matching value from the table and
 * incrementing that segment with numberInc. numberInc reverses the digits so index 0 is the least
 * significant, and inc advances one digit and signals a carry by returning 256 or more.
 */
package melrarix.util;

import java.sql.SQLException;
import java.util.Dictionary;

import melrarix.tac.Tac;

/**
 * 生成代码或数串间的运算
 */
public class MakeCode
  {
    /**
     * Shorthand for a constant prefix PM padded to its own length, followed by an increment field
     * of the given width; for example, PM "AB" with length 3 gives the template "AB___". The
     * dictionary is passed in the field-macro position of the general overload, and no global
     * variables are passed.
     */
    public static final Object generateCode(String tableName, String colName, String PM, int length,
      Dictionary globalVar)
      throws SQLException
      {
        Object[][] PMDize = new Object[2][];
        PMDize[0] = new Object[]
          { new Integer(1), new Integer(0), new Integer(PM.length()), PM };
        PMDize[1] = new Object[]
          { new Integer(2), new Integer(3), new Integer(length), null };
        return generateCode(tableName, colName, PMDize, globalVar, null);
      }

    /**
     * Each PMDize row holds the segment type, minimum width and script at indexes 1 to 3; index 0
     * is not read here. The method returns the joined segments, or the finished code when an
     * increment field is present.
     */
    public static final Object generateCode(String tableName, String colName, Object[][] PMDize, Dictionary fieldsDict,
      Dictionary globalVar)
      throws SQLException
      {
        String checkMessage = tableName + "." + colName + " 的生成规则错误";
        Object rt = null;
        int codeDigAmbitCount = 0;
        String serverIncWhereClause = null;
        char[][] codeDigSet = null;
        for (int i = 0; i < PMDize.length; i++)
          {
            int PT = ((Number)PMDize[i][1]).intValue();
            int length = (PMDize[i][2] != null) ? ((Number)PMDize[i][2]).intValue() : 0;
            String script = Utilities.getAsString(PMDize[i][3]);
            if (fieldsDict != null && script != null)
              {
                // Field macros are substituted before the script is evaluated, so every segment
                // type sees the substituted text.
                script = Utilities.macroReplace(script, fieldsDict, (char)0, (char)0, true);
              }
            Object value = null;
            // 0: 常量串, 1: 表达式, 2: SQL查询, 3: 递增域
            switch (PT)
              {
                case 0:
                  value = script.trim();
                  break;
                case 1:
                  melrarix.tac.Tac parser = new melrarix.tac.Tac();
                  parser.addDefaultGlobalVar(globalVar);
                  try
                    {
                      if (!parser.yaccParse(script))
                        {
                          throw new RuntimeException(checkMessage);
                        }
                    }
                  catch (Exception e)
                    {
                      e.printStackTrace();
                      throw new RuntimeException(e.getMessage());
                    }
                  parser.execute();
                  value = parser.getExprValue();
                  break;
                case 2:
                  value = JDBC.sqlSelect1(script);
                  break;
                case 3:
                  // The underscores reserve the increment positions and later act as
                  // single-character LIKE wildcards in the max() query.
                  String t = "";
                  for (int j = 0; j < length; j++)
                    {
                      t += "_";
                    }
                  value = t;
                  codeDigAmbitCount++;
                  if (script != null)
                    {
                      int index = script.indexOf("CODEDIGSET=");
                      if (index >= 0)
                        {
                          // Text after CODEDIGSET= is split on commas, one entry per digit counted
                          // from the rightmost. Each entry is a string of low/high character pairs
                          // read by inc. Text before the marker becomes an extra WHERE condition.
                          String[] cds = Utilities.splitString(script.substring(index + "CODEDIGSET=".length()).trim(), ',');
                          codeDigSet = new char[cds.length][];
                          for (int x = 0; x < cds.length; x++)
                            {
                              codeDigSet[x] = cds[x].toCharArray();
                            }
                          script = script.substring(0, index);
                        }
                      serverIncWhereClause = script.trim();
                    }
                  break;
                default:
                  // Unknown segment types are skipped entirely, so they are neither padded nor
                  // appended.
                  continue;
              }
            if (value == null)
              {
                value = "";
              }
            if (length > 0)
              {
                String t = value.toString();
                // Shorter values get leading zeros and longer ones are kept whole; for example, 7
                // with width 3 becomes 007.
                if (t.length() < length)
                  {
                    value = objToStr(t, length);
                  }
              }
            if (rt == null)
              {
                rt = value;
              }
            else
              {
                rt = rt.toString() + value.toString();
              }
          }
        if (codeDigAmbitCount > 1)
          {
            throw new RuntimeException(checkMessage + ":不能含多个递增域");
          }
        else if (codeDigAmbitCount == 1)
          {
            String urlSimpleServer = Utilities.getUrlSimpleServer();
            if (urlSimpleServer != null)
              {
                Object code = null;
                // Makes up to four attempts, with a one-second timed wait between them on the
                // server string used as a monitor. The template is sent only when it is a String,
                // and errors during the wait are ignored.
                for (int trycount = 0; trycount < 4; trycount++)
                  {
                    code = AllocIncCodeFromServer.allocIncCodeFromServer(null, tableName, colName, (rt instanceof String)
                      ? rt.toString() : null, codeDigSet, serverIncWhereClause);
                    if (code != null)
                      return code;
                    try
                      {
                        synchronized (urlSimpleServer)
                          {
                            urlSimpleServer.wait(1000);
                          }
                      }
                    catch (Throwable fegive) {}
                  }
                throw new RuntimeException("服务器分配号失败:" + tableName + "." + colName);
              }
            String sql = "select max(" + colName + ") from " + tableName;
            String whereClause = null;
            if (rt != null)
              {
                // Quotes are doubled but underscores are kept, so 'AB___' matches any
                // five-character value that starts with AB.
                whereClause = " where " + colName + " like '" + escapeLiteral(rt.toString()) + "'";
              }
            if (serverIncWhereClause != null && serverIncWhereClause.length() > 0)
              {
                if (whereClause == null)
                  whereClause = " where " + serverIncWhereClause;
                else
                  whereClause += " and (" + serverIncWhereClause + ")";
              }
            if (whereClause != null)
              {
                sql += whereClause;
              }
            System.out.println(sql);
            Object newValue = sqlSelect1Wrapper(sql);
            // 取出现有最大值中的递增段，加一后拼回编码
            if ((newValue == null || newValue instanceof String) && rt instanceof String &&
              rt.toString().indexOf('_') >= 0)
              {
                // The first and last underscores bound the increment segment, and the same offsets
                // are applied to the current maximum.
                int index1 = rt.toString().indexOf('_');
                int index2 = rt.toString().lastIndexOf('_');
                String numberAmbit = null;
                if (newValue instanceof String)
                  {
                    try
                      {
                        numberAmbit = ((String)newValue).substring(index1, index2 + 1);
                      }
                    catch (Exception e)
                      {
                        // If the maximum is too short for these offsets, numberAmbit stays null
                        // and the field restarts.
                        e.printStackTrace();
                      }
                  }
                // Without digit sets, a missing maximum counts as 0, so a width-3 field starts at
                // 001. With digit sets, null starts the field at each set's lowest character and
                // does not increment it.
                if (codeDigSet == null && numberAmbit == null)
                  numberAmbit = "0";
                // For example, template AB___ and maximum AB041 give segment 041, which is
                // incremented to 042, giving AB042.
                rt = rt.toString().substring(0, index1) +
                  numberInc(numberAmbit, codeDigSet, index2 + 1 - index1) + rt.toString().substring(index2 + 1);
              }
          }
        return rt;
      }

    private static Object sqlSelect1Wrapper(String sql) throws SQLException
      {
        return JDBC.sqlSelect1(sql);
      }

    /**
     * Doubles each single quote so the template can sit inside a quoted SQL literal.
     */
    private static String escapeLiteral(String s)
      {
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++)
          {
            char c = s.charAt(i);
            if (c == '\'')
              sb.append('\'');
            sb.append(c);
          }
        return sb.toString();
      }

    /**
     * 把数字数组递增
     */
    public static final String numberInc(String number, char[][] codeDigSet, int length)
      {
        char[] numberChar = null;
        if (number != null)
          {
            // The digits are reversed so that index 0 is the least significant digit, the order
            // the char[] overload and codeDigSet expect.
            numberChar = new char[number.length()];
            int end = numberChar.length;
            for (int i = 0; i < numberChar.length; i++)
              {
                numberChar[i] = number.charAt(end - 1 - i);
              }
            numberChar = numberInc(numberChar, codeDigSet, length);
          }
        else
          {
            numberChar = numberInc((char[])null, codeDigSet, length);
          }
        int end = numberChar.length;
        // Restores normal reading order after the increment.
        for (int i = 0; i < end >> 1; i++)
          {
            char b = numberChar[i];
            numberChar[i] = numberChar[end - 1 - i];
            numberChar[end - 1 - i] = b;
          }
        return new String(numberChar);
      }

    public static final char[] numberInc(char[] numberChar, char[][] codeDigSet, int length)
      {
        // Emptiness is recorded before widening, because widening fills the array.
        boolean isEmpty = (numberChar == null || numberChar.length == 0);
        // When the array is widened to length, the new high-order positions start as NUL
        // characters.
        if (numberChar == null || length > numberChar.length)
          {
            char[] t1 = numberChar;
            numberChar = new char[length];
            if (t1 != null)
              {
                System.arraycopy(t1, 0, numberChar, 0, t1.length);
              }
          }
        for (int i = 0; i < numberChar.length; i++)
          {
            // NUL or blank positions take the lowest digit of their set, or '0' when there is no
            // set.
            if (numberChar[i] <= ' ')
              {
                numberChar[i] = (codeDigSet != null && i < codeDigSet.length && codeDigSet[i] != null &&
                  codeDigSet[i].length > 0) ? codeDigSet[i][0]
                  : '0';
              }
          }
        // Empty input returns the starting value unchanged, so the first code is the lowest one.
        if (isEmpty)
          {
            return numberChar;
          }
        // The carry moves upward until a digit does not overflow. If every digit carries, the
        // value wraps to the lowest digits without growing; for example, 999 becomes 000.
        for (int i = 0; i < numberChar.length; i++)
          {
            int t2 = inc(numberChar[i], (codeDigSet != null && i < codeDigSet.length) ? codeDigSet[i] : null);
            numberChar[i] = (char)(t2 & 0xff);
            // 不小于256表示有进位
            if (t2 < 256)
              {
                break;
              }
          }
        return numberChar;
      }

    /**
     * With no set, digits run from 0 to 9: '9'+1 is ':', which is reported as 304, that is 256
     * plus '0', meaning digit '0' with a carry. A set is pairs of inclusive ranges such as "09AZ":
     * inside a range the character advances by one, at a range's end it jumps to the next range's
     * start, and past the last range it wraps to set[0] plus 256. An odd-length set or a character
     * outside all ranges throws.
     */
    private static final int inc(char ch, char[] set)
      {
        if (set == null || set.length == 0)
          {
            ch = (char)(ch + 1);
            return ch == ':' ? 304 : ch;
          }
        if ((set.length & 1) != 0)
          {
            throw new IllegalArgumentException();
          }
        int i = 0;
        while (i < set.length)
          {
            if (ch >= set[i] && ch < set[i + 1])
              {
                ch = (char)(ch + 1);
                break;
              }
            else if (ch == set[i + 1])
              {
                return (i == set.length - 2) ? 256 + set[0] : set[i + 2];
              }
            i += 2;
          }
        if (i >= set.length)
         {
           throw new IllegalArgumentException();
         }
        return ch;
      }

    /**
     * Left-pads with zeros up to digSize and treats null as empty.
     */
    private static final String objToStr(Object value, int digSize)
      {
        if (value == null) value = "";
        String rt = value.toString();
        int s1 = rt.length();
        for (int i = s1; i < digSize; i++)
          {
            rt = "0" + rt;
          }
        return rt;
      }
  }
