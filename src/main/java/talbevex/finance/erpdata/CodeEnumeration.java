/*
 * Enumerates every combination of codes drawn from several code lists, as a cartesian product.
 * Lists are appended through addCode, directly or through the SQL-building add methods, as
 * parallel entries in codeNameList and codeList. hasMoreElements advances a per-list index with
 * the last list turning fastest, skips combinations that acceptCodes rejects, and fills rcode,
 * which nextElement then returns. Account-code level data is read once and cached for that
 * acceptance check.
 */
package talbevex.finance.erpdata;

import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Utilities;

public class CodeEnumeration implements Enumeration {
  /**
   * Rows of acode, dc, blevl sorted by acode and loaded on first use; the sort order is what lets
   * binarySearch locate a row by its acode.
   */
  private Object[][] acodeTable;
  /**
   * Code length per level, cumulative from level 1 onward, built once on first use.
   */
  private int[] bcodeLength;
  /**
   * Bit n set means the code table for letter 'a'+n has levels with a positive length; zero means
   * the mask has not been loaded yet.
   */
  private int bitCodelevled;
  /**
   * codeNameList[i] holds the column names of list i and codeList[i] its rows; addCode always
   * grows both arrays together.
   */
  String[][] codeNameList;
  Object[][][] codeList;
  /**
   * Current row in each list; null until the first combination is produced.
   */
  int[] index;
  /**
   * Name/value pairs, with names at even positions and values at odd positions, e.g. {"acode", v1,
   * "bcode", v2}.
   */
  private String[] rcode;

  private void loadACode() throws SQLException {
    if (acodeTable==null) 
       acodeTable = JDBC.sqlSelect3("select acode,dc,blevl from acode order by acode");
  }

  public Object[] getACode(String acode) throws SQLException {
    loadACode();
    int row = Utilities.binarySearch(acodeTable,acode);
    return row>=0 ? acodeTable[row] : null;
  }
  public int getBCodeLength(String acode) throws SQLException {
    loadACode();
    int row = Utilities.binarySearch(acodeTable,acode);
    if (row<0) return 0;
    if (bcodeLength==null) {
      Object[] lengths = JDBC.sqlSelect2("select codelen from codelevl where tblid=9 order by levlid");
      bcodeLength = new int[lengths.length];
      // 第0级不计入累计长度
      for (int k=0,j=0; k<bcodeLength.length; k++) {
        int len = lengths[k] instanceof Number?((Number)lengths[k]).intValue() : 0;
        // Example: codelen 2,3,2,2 gives 2,3,5,7, so level 2 has total length 5.
        bcodeLength[k] = k==0 ? len : (j += len);
      }
    }
    int j = acodeTable[row][2] instanceof Number ? ((Number)acodeTable[row][2]).intValue() : 0;
    // Returns 0 when blevl is 0, negative or beyond the configured levels.
    return j>0 && bcodeLength!=null && j<bcodeLength.length ? bcodeLength[j] : 0;
  }
  public boolean isCodelevlSet(char c) { //代码表是否设置了分级
    if (bitCodelevled==0) {
      try {
        Object[][] tables = JDBC.sqlSelect3("select tblname,levlid,codelen from tbldef,codelevl where tbldef.tblid=codelevl.tblid and levlid>0 and tblname like '_code'");
        for (int i=0; i<tables.length; i++) 
          if (tables[i][2] instanceof Number && ((Number)tables[i][2]).intValue()>0) {
            char c1 = ((String)tables[i][0]).charAt(0);
            if (c1>='a' && c1<='z') bitCodelevled |= (1<<(c1-'a'));
          }
      } catch (SQLException ex) { }
      // Bit 0 is always set, which marks the mask as loaded even after an SQLException, so the
      // query is never repeated; it also makes 'a' report true.
      bitCodelevled |= 1;
    }
    if (c>='a' && c<='z' && (bitCodelevled&(1<<(c-'a')))!=0) return true; else 
      return false;
  }
  public void clear() {
    codeNameList = null;
    codeList = null;
    index = null;
    rcode = null;
  }
  public void addCode(String[] names,Object[][] rows) {
    //单列分级代码只保留末级代码（不是下一行前缀的代码）
    if (names.length==1 && names[0].length()==5 && names[0].endsWith("code")
         && names[0].charAt(0)!='b' && isCodelevlSet(names[0].charAt(0))) {
      Vector vector = new Vector();
      for (int j=0; j<rows.length; j++) {
        String s = (String) rows[j][0];
        if (s!=null) {
          if (j<rows.length-1) {
            String next = (String)rows[j+1][0];
            // Rows arrive sorted, so a code that prefixes the next row is a parent. Example: 1,
            // 101, 102, 2 keeps 101, 102, 2. Null codes are dropped.
            if (next!=null && next.startsWith(s)) continue;
          }
          vector.addElement(s);
        }
      }
      rows = new Object[vector.size()][1];
      for (int k=0; k<rows.length; k++) rows[k][0]=vector.elementAt(k);
    }
    // Appends by copying into arrays one longer, keeping the two arrays the same length.
    int i = codeNameList!=null ? codeNameList.length : 0;
    String[][] oldNames = codeNameList;
    codeNameList = new String[i+1][];
    if (i>0) System.arraycopy(oldNames,0,codeNameList,0,i);
    codeNameList[i] = names;
    
    Object[][][] oldList = codeList;
    codeList = new Object[i+1][][];
    if (i>0) System.arraycopy(oldList,0,codeList,0,i);
    codeList[i] = rows;
  }
  private int endSubCode(String s,int start) {
    int end=s.length();
    while (start<end) {
      char c =  s.charAt(start);
      // The && binds tighter than ||, so the scan stops at any '{', or at a lowercase letter
      // directly followed by ':'.
      if (c=='{' || (c>='a'&&c<='z') && start<end-1 && s.charAt(start+1)==':') break;
      start++;
    }
    return start;
  }
  public void addCodeFromCodeTable(char c,String filter) throws SQLException {
    String sql = "select "+c+"code from "+c+"code where "+c+"code>' '";
    if (filter.length()>0) 
      sql += " and "+Utilities.filterFormat("OR", c+"code LIKE '%0%'", null, Utilities.replaceAccessStyleSqlPattern(filter), true);
    sql += " order by "+c+"code";
    addCodeFromSql(sql,null);
  }
  public void addCodeList(String s,Dictionary dictionary) throws SQLException {
    // Example: "a:1001b:01{select ...}" yields an acode filter "1001", a bcode filter "01", and a
    // raw SQL list; plain text without a prefix filters acode.
    for (int len=s.length(),start=0; start<len; ) {
      char c1 = s.charAt(start);
      if (c1>='a'&&c1<='z' && start<len-1 && s.charAt(start+1)==':') {
        int end = endSubCode(s,start+2);
        String filter = s.substring(start+2,end);
        start = end;
        addCodeFromCodeTable(c1,filter);
        continue;
      }
      if (c1=='{') {
        int i = s.indexOf('}',start+1);
        // An unclosed '{' ends parsing and ignores the rest of the string.
        if (i<0) break;
        String sql = s.substring(start+1,i);
        start = i+1;
        addCodeFromSql(sql,dictionary);
        continue;
      }
      int end = endSubCode(s,start);
      if (start==end) break;
      String filter = s.substring(start,end);
      start = end;
      addCodeFromCodeTable('a',filter);
    }
  }
  public void addCodeFromSql(String sql,Dictionary dictionary) throws SQLException {
    if (dictionary!=null) sql = Utilities.macroReplace(sql,dictionary);
    Object[] names = new Object[1];
    Object[][] rows = JDBC.sqlSelect3(sql,names);
    // Column names are lowercased so the "acode"/"bcode" and "?code" name checks in addCode and
    // acceptCodes match whatever case the driver returns.
    for (int i=0; i<((String[])names[0]).length; i++) ((String[])names[0])[i]=((String[])names[0])[i].toLowerCase();
    addCode((String[])names[0],rows);
  }
  public void addCodeFromTable(String table,String codeNames,int year,int month,String codefilter) throws SQLException {
    String[] virCodeNames = new String[codeNames.length()];
    for (int k=0; k<codeNames.length(); k++) virCodeNames[k]=codeNames.charAt(k) + "code";
    
    Hashtable hashtable=null;
    if (year>0) {
      hashtable = new Hashtable();
      hashtable.put("year", new Integer(year));
      // A month is only used together with a positive year.
      if (month>0) hashtable.put("month", new Integer(month));
     }
    
    addCodeFromTable(table, virCodeNames, hashtable, codefilter, null);
  }
  public void addCodeFromTable(String table,String[] codeNames,Dictionary filterNames,String codeFilter,Dictionary dictionary) throws SQLException {
    String sql="select distinct ";
    // All columns form a single list, so its rows are not pruned to leaf codes and acceptCodes
    // does not check them.
    for (int i=0; i<codeNames.length; i++) sql += (i<=0?"":",")+codeNames[i];
    String filter=null;
    if (filterNames!=null) {
      for (Enumeration enu=filterNames.keys(); enu.hasMoreElements(); ) {
       String name = (String) enu.nextElement();
       Object value = filterNames.get(name);
       String s = null;
       if (value instanceof Number) s = name + "=" + value;
       else
       if (value instanceof String) 
          s = Utilities.filterFormat(" or ", name+" like '%0%'", null, (String)value, true);
       if (s==null) continue;
       if (filter==null) filter = " where "+s;
       else filter+=" and "+s;
      }     
    } 
    if (codeFilter!=null) {
      codeFilter = Utilities.replaceAccessStyleSqlPattern(codeFilter);
      Vector vector = new Vector();
      Tac.parseBalanceCodeFilter(codeFilter,vector,0);
      for (int j=0; j<vector.size(); j++) {
        String s = (String) vector.elementAt(j);
        if (filter==null) filter = " where "; else filter += " and ";
        // Each parsed entry starts with the code letter, followed by the LIKE pattern for that
        // code column.
        filter += s.charAt(0)+"code like '"+s.substring(1)+"'";
      }
    }
    sql += " from "+table;
    if (filter!=null) sql += filter;
    addCodeFromSql(sql,dictionary);
  }
  private boolean toNextCodes() {
    if (codeNameList==null) return false;
    for (int k=0; k<codeList.length; k++)
      if (codeList[k]==null || codeList[k].length==0) return false;
    if (index!=null) {
      int i = index.length-1;
      for (; i>=0; i--) {
        // Odometer step: bump the last index, and on overflow reset it to 0 and carry into the one
        // before it; i<0 means every combination has been used.
        if (++index[i] < codeList[i].length) break;
        else index[i]=0;
      }
      if (i<0) return false;
    } else {
      index = new int[codeNameList.length];
    }
    return true;
  }
  protected boolean acceptCodes() {
    String acode = null;
    String bcode = null;
    for (int j=0; j<codeList.length; j++)  {
      if (codeNameList[j].length==1) {
        String name = codeNameList[j][0];
        // Only single-column lists are checked; a null value in any of them rejects the
        // combination.
        String s = (String)codeList[j][index[j]][0];
        if (s==null) return false;
        if (name.equals("acode")) acode = s;
        if (name.equals("bcode")) bcode = s;
      }
    }
    try {
      // Example: with blevl 2 and level lengths 2,3,5,7, bcode "01002" (length 5) passes but "01"
      // fails; a missing acode or bcode skips the check.
      if (acode==null || bcode==null || getBCodeLength(acode)==bcode.length()) return true; else return false;
    } catch(SQLException ex) {
      return false;
    }
  }
  private void getRCode() {
    initRCode();
    for (int i=0,j=1; i<codeNameList.length; i++) 
      for (int k=0; k<codeNameList[i].length; k++) {
        // Values fill the odd slots in the same order initRCode used for the names.
        rcode[j] = (String)codeList[i][index[i]][k]; j += 2;
      }
  }
  private void initRCode() {
    if (rcode==null) {
      int l=0;
      for (int i=0; i<codeNameList.length; i++) l += codeNameList[i].length;
      rcode = new String[l*2];
      for (int i=0,j=0; i<codeNameList.length; i++) 
        for (int k=0; k<codeNameList[i].length; k++) {
        // Names are written once; later calls only overwrite the value slots.
        rcode[j] = codeNameList[i][k]; j += 2;
      }
    }
  }
  public boolean hasMoreElements()  {
    // Each call advances to a new combination, so it must be called exactly once before each
    // nextElement.
    for (;;) {
      if (!toNextCodes()) return false;
      if (acceptCodes()) break;
    }
    getRCode();
    return true;
  }
  public Object nextElement() {
    // The same array is returned every time and overwritten by the next hasMoreElements, so
    // callers that keep it must copy it.
    return rcode;
  }
}
