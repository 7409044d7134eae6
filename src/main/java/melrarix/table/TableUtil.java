/*
 * Static helpers that act on Table columns. They reload a column's lookup data from an SQL query,
 * replace a column's aid inputer with a SelectCode over data loaded from SQL, attach each row's
 * image as a named mail attachment, expand %column patterns against a row's display values, and
 * sum numbers held in a Dictionary into a column's bottom value. setMailAttachment uses format for
 * file names and the private byte helpers to detect GIF and JPEG data. Load failures are printed
 * to Message.out and not rethrown.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.mail.MessagingException;

import melrarix.awt.SelectCode;
import melrarix.awt.SelectCodeDialog;
import melrarix.borlanddx.BdxCodeData;
import melrarix.dx.ArrayCodeData;
import melrarix.print.PreviewView;
import melrarix.tac.Tac;
import melrarix.util.AidInputer;
import melrarix.util.Message;
import melrarix.util.Type;

public class TableUtil {
/**
 * All members are static; the private constructor prevents instances.
 */
private TableUtil() {
}
  public static void setAidSql(Table table,String aid,String sql)
  {
      if(table==null||aid==null) return;
      TableColumn col =table.getColumn(aid);
      if(col==null)
        return;
      AidInputer ai = col.getAidInputer();
      CodeNameMap cm = col.getCodeNameMap();
      BdxCodeData bcd = null;
      CodeNameSortedArray csa = null;
      // The lookup to reload is picked in this order, and the first match wins: the code map as
      // BdxCodeData, a SelectCode code map wrapping BdxCodeData or CodeNameSortedArray, then the
      // aid inputer as a SelectCode wrapping either type.
      if(cm instanceof BdxCodeData)
      {
          bcd = (BdxCodeData)cm;
      }
      else if(cm instanceof SelectCode&&((SelectCode)cm).getCodeData() instanceof BdxCodeData)
      {
          bcd =((BdxCodeData)((SelectCode)cm).getCodeData());
      }
      else if(cm instanceof SelectCode&&((SelectCode)cm).getCodeData() instanceof CodeNameSortedArray)
      {
          csa =(CodeNameSortedArray)((SelectCode)cm).getCodeData();
      }
      else if(ai instanceof SelectCode&&((SelectCode)ai).getCodeData() instanceof BdxCodeData)
      {
          bcd =(BdxCodeData)((SelectCode)ai).getCodeData();
      }
      else if(ai instanceof SelectCode&&
          ((SelectCode)ai).getCodeData() instanceof CodeNameSortedArray)
      {
          csa =(CodeNameSortedArray)((SelectCode)ai).getCodeData();
      }

      // A found BdxCodeData has its data set reopened with the query, and a sorted array is
      // reloaded over JDBC. Only when neither was found are a SelectCodeDialog's data set and then
      // a DataSetCodeNameMap's data set tried. With no match nothing is reloaded.
      if(bcd!=null)
      {
          try{
              Tac.reopenQueryDataSet(bcd.getDataSet(),sql);
          }
          catch(Exception e)
          {
              e.printStackTrace(Message.out);
          }
      }
      else if(csa!=null)
      {
          try{
              csa.loadFromJdbc(null,sql);
          }
          catch(Exception e)
          {
              e.printStackTrace(Message.out);
          }
      }
      else if(ai instanceof SelectCodeDialog)
      {
          DataSet ds =((SelectCodeDialog)ai).getDataset();
          if(ds!=null)
          {
              try{
                  Tac.reopenQueryDataSet(ds,sql);
              }
              catch(Exception e)
              {
                  e.printStackTrace(Message.out);
              }
          }
      }
      else if(cm instanceof DataSetCodeNameMap)
      {
          DataSet ds =((DataSetCodeNameMap)cm).getDataSet();
          if(ds!=null)
          {
              try{
                  Tac.reopenQueryDataSet(ds,sql);
              }
              catch(Exception e)
              {
                  e.printStackTrace(Message.out);
              }
          }
      }
  }
  public static void setAidInputer(Table table,String aid,String sql)
  {
      if(table==null||aid==null) return;
      TableColumn col =table.getColumn(aid);
      if(col==null)
        return;
      // A null query removes the column's aid inputer altogether.
      if(sql==null)
      {
          col.setAidInputer(null);
          return;
      }
      AidInputer ai = col.getAidInputer();
      if(ai instanceof SelectCode)
      {
          // A SelectCode whose data is not a CodeNameSortedArray only gets fresh ArrayCodeData and
          // stays as the column's aid inputer.
          if(!(((SelectCode)ai).getCodeData() instanceof CodeNameSortedArray))
          {
              ArrayCodeData acd = new ArrayCodeData();
              try{
                  acd.loadFromJdbc(null,sql);
              }
              catch(Exception e)
              {
                  e.printStackTrace(Message.out);
              }
              ((SelectCode)ai).setCodeData(acd);
              return;
          }
          CodeNameSortedArray csa =(CodeNameSortedArray)((SelectCode)ai).getCodeData();
          // If the query equals the one already loaded, nothing is reloaded.
          if(sql.equals(csa.getSql()))
          {
              return;
          }
      }
      // Even if loading fails, the possibly empty data is still installed.
      ArrayCodeData acd = new ArrayCodeData();
      try{
          acd.loadFromJdbc(null,sql);
      }
      catch(Exception e)
      {
          e.printStackTrace(Message.out);
      }
      if(ai instanceof SelectCode)
      {
          ((SelectCode)ai).setCodeData(acd);
      }
      // The column then gets a new SelectCode over the loaded data, labelled with its display
      // caption, in place of the previous inputer.
      col.setAidInputer(new SelectCode(acd,col.displayCaption));
  }

  /**
   * 加入Mail附件的方法。<br>
   * PreviewView中通常含有很多附件，本方法就是将Table中的数据，逐条抽出，加入附件中。<br>
   * 特别需要注意的是，因为要将每一条记录都添加为邮件附件，所以要求这一条记录只能含一个图片字段，
   * 且这个图片字段中存放的数据一定是对应好的。另，附件的名称，只要在 <code>nameColumn</code> 参数中指定固定此即可，<br>
   * 它可以是字段，也可以是多个字段组合。<br>
   * @param previewView PreviewView ：预览视图，即邮件对象
   * @param table Table ：要打印的表
   * @param imageColumn String ：图片字段名称
   * @param nameColumn String ：图片字段的名称组合
   * @throws DataSetException
   * @throws MessagingException
   */
  public static void setMailAttachment(PreviewView previewView, Table table,
      String imageColumn, String nameColumn) throws DataSetException,
      MessagingException {
    TableColumn tableColumn = table.getColumn(imageColumn);
    // Without the named column or its image object nothing is attached; that one image object is
    // reused to decode every row's cell.
    if (tableColumn == null || tableColumn.imageObject == null) {
      return;
    }
    int rowCount = table.getDataSet().getRowCount();
    for (int i = 0; i < rowCount; i++) {
      tableColumn.imageObject.fromObject(table.getCellValue(i, tableColumn));
      byte[] imgBytes = tableColumn.imageObject.getData();
      // Rows whose cell yields no image bytes are skipped.
      if (imgBytes != null) {
        String fileName = format(table, i, nameColumn);
        if (fileName == null || fileName.length() == 0) {
          // A null or empty name falls back to the 1-based row number, e.g. "3" for row index 2.
          fileName = i + 1 + "";
        }
        // The extension follows the data: a leading GIF signature adds .gif, and JFIF within the
        // first 32 bytes adds .jpg, unless the name already ends that way in any letter case. The
        // length test keeps the three-byte compare within the array.
        if (imgBytes.length > 3 &&
            byteArrayEquals(imgBytes, new byte[] {
                             (byte) 'G', (byte) 'I', (byte) 'F'}, 3) &&
            !fileName.toLowerCase().endsWith(".gif")) {
          fileName += ".gif";
        }
        else if (hasChars(imgBytes, 32, "JFIF") &&
                 !fileName.toLowerCase().endsWith(".jpg")) {
          fileName += ".jpg";
        }
        String contentId = null;
        previewView.addMailAttachment(fileName, imgBytes, contentId);
      }
    }

  }

  /**
   *
   * @param table Table
   * @param row int
   * @param pattern String
   * @return String
   */
  public static String format(Table table, int row, String pattern) {
    // Each % followed by identifier characters is replaced by that column's display value in the
    // given row. A null value becomes empty, and if the lookup throws, the column id itself is
    // inserted. If CODE shows A7, "IMG%CODE.gif" gives "IMGA7.gif", because '.' ends the
    // identifier.
    if (pattern == null) {
      return null;
    }

    String s = pattern;
    int start = 0;
    String result = "";
    int percent;
    while ( (percent = s.indexOf('%', start)) >= 0) {
      int end = percent + 1;
      while (end < s.length() &&
             Character.isJavaIdentifierPart(s.charAt(end))) {
        end++;
      }

      String v = "";
      String columnId = s.substring(percent + 1, end);
      // A % with no identifier after it stays a literal %, so "50%-off" comes out unchanged.
      if (columnId.length() == 0) {
        v = "%";
      }
      else {
        try {
          Object obj = table.getCellDisplayValue(row, columnId);
          if (obj != null) {
            v = obj.toString();
          }
        }
        catch (Exception e) { //没有所要求数据字段的filename
          v = columnId;
        }

      }

      result = result + s.substring(start, percent) + v;
      // Resumes right after the identifier, so the text up to the next % is copied verbatim.
      start = percent + 1 + columnId.length();
    }
    result = result + s.substring(start);
    return result;
  }

  /**
   * No bounds checks are made: callers must ensure both arrays hold count bytes from their start
   * offsets.
   */
  private static boolean byteArrayEquals(byte[] bytes1, int start1, byte[] bytes2,
                                         int start2, int count) {
    for (int i = 0; i < count; i++) {
      if (bytes1[i + start1] != bytes2[i + start2]) {
        return false;
      }

    }

    return true;
  }

  private static boolean byteArrayEquals(byte[] bytes1, byte[] bytes2, int count) {
    return byteArrayEquals(bytes1, 0, bytes2, 0, count);
  }

  private static boolean hasChars(byte[] imgBytes, int max, String chars) {
    byte[] bytes = chars.getBytes();
    int len = bytes.length;
    int max_ = max;
    if (max_ > imgBytes.length)
      max_ = imgBytes.length;
    // Tries start offsets 0 through max_-len-1 after clamping max_ to the array length. With max
    // 32 and "JFIF" those are offsets 0 to 27, and an array shorter than the pattern is not
    // scanned at all.
    for (int i = 0; i < max_ - len; i++) {
      if (byteArrayEquals(imgBytes, i, bytes, 0, len)) {
        return true;
      }
    }
    return false;
  }

  /**
   * total a table column,access Number in Object[].
   * Implements total by Dictionary ,ie :getDataSet().getDictionary()
   * exclude the Object not Object[],and Object[] without valid Number and null value.
   * @param table Table
   * @param columnId String parameter columnId：the column id to be totalled
   * @param dic Dictionary parameter dic：dictionary which holds some Object[],hold total 1 Number in Object[]
   * @param valueIndex int ;valueIndex:the Number index in a valid Object[].
   */
  public static void totalTableColumn1(Table table, String columnId,
                                       Dictionary dic,
                                       int valueIndex) {
    BigDecimal bdother = null;

    Enumeration elems = dic.elements();
    while (elems.hasMoreElements()) {
      Object val = elems.nextElement();
      // Only Object[] values whose element at valueIndex is a Number that Type.toBigDecimal
      // converts are summed; everything else is skipped.
      if (val instanceof Object[]) {
        Object[] vs = (Object[]) val;
        if (!(vs[valueIndex] instanceof Number)) {
          continue;
        }
        Number v = (Number) vs[valueIndex];
        BigDecimal bd = Type.toBigDecimal(v);
        if (bd == null) {
          continue;
        }
        else if (bdother == null) {
          // The first number seeds the sum, so with no qualifying entry the total stays null.
          bdother = bd;
        }
        else {
          bdother = bdother.add(bd);
        }
      }
    }
    TableColumn column = table.getColumn(columnId);
    // The total is stored as the column's bottom value, wrapped in a one-element array, replacing
    // whatever was there.
    column.setBottomValue(new Object[] {bdother});

  }

}
