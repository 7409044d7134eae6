/*
 * Grid for menu definitions that checks each row's menuid and cmdid and returns a message for the
 * first bad value. It defers to GridTable only when both pass or reading them fails.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSetException;

import melrarix.table.GridTable;
import melrarix.util.Message;

class ErpdataMenuDefTable extends GridTable {
    private final String sysidCode;

    ErpdataMenuDefTable(String s) {
        sysidCode = s;
    }
    
      protected String getRowErrorText() {
          String s;
          try {
              s = dataSet.getString("menuid");
              // A menuid containing '|' skips the format rules. Otherwise, with sysidCode "0A",
              // "0A1F" passes, while "0A1F3" (odd length), "0a1F" (lowercase) and null fail.
              if(s == null || s.indexOf('|') < 0 && (s.length() < 4 || s.length() > 8 || !s.substring(0, 2).equals(sysidCode) || (s.length() & 1) != 0 || !Erpdata.isUpperHexChar(s)))
                  return (new StringBuffer()).append("树标识的前两位必须为").append(sysidCode).append(",且长度只能为4,6,8位。\n只能使用0-9，A-F间的字符").toString();
              s = dataSet.getString("cmdid");
              if(s != null && (s.length() != 2 && s.length() != 8 || !Erpdata.isUpperHexChar(s)))
                  return "命令号的长度只能为2或8，\n且只能使用0-9，A-F间的字符";
          }
          catch(DataSetException datasetexception) {
              Message.printException(datasetexception, true);
          }
          return super.getRowErrorText();
      }
  }
