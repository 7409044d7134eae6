/*
 * Copies a block of cell values and column type codes out of a Table so they can be serialized and
 * later pasted into another Table. The five-argument constructor skips leading rows and columns
 * and columns whose lowest options bit is set, then reads the requested range. pasteToTable maps
 * the values onto the destination's columns from its selected column onward, and asks the user
 * before pasting across types that don't match. writeObject and readObject put a validity flag
 * before the fields, so an empty transfer serializes as a single boolean.
 */
package melrarix.table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import melrarix.util.Message;

/**
 * Table数据包传送类。<br>
 * 在TableTranferData中存放指定表中值。
 * @see melrarix.table.Table
 * @see java.io.Serializable
 */
public class TableTranferData implements Serializable {
  //src table info
  private String tblID;
  private int[] columnTypes;
  /**
   * Indexed [row][column]; together with columnTypes it stays null when the constructor selects no
   * rows or no columns, which is what isValidate tests.
   */
  private Object[][] datas;

  public TableTranferData() {
  }

  public TableTranferData(Table tbl) {
    // Negative row and column counts mean no limit, so every row and every eligible column is
    // copied.
    this(tbl, 0, 0, -1, -1);
  }

  /**
   *
   * @param tbl Table：源Table
   * @param skipColumn int：源列中跳过的列数
   * @param skipRow int：源行中跳过的行数
   * @param rowCount int
   * @param columnCount int
   */
  public TableTranferData(Table tbl, int skipRow, int skipColumn,
                          int rowCount, int columnCount) {
    tblID = tbl.getTableId();
    TableColumn[] tCs = tbl.getTableColumns();
    // indizes maps each output column position to a source column index; slots that are never
    // filled keep -1.
    int[] indizes = new int[tCs.length];
    for (int i = 0; i < indizes.length; i++) {
      indizes[i] = -1;
    }
    int indize = 0;
    int columnCount_ = 0;

    for (int i = 0; i < tCs.length; i++) {
      indize++;
      // indize is the 1-based position of tCs[i]: with skipColumn 1 and columns A, B, C where B
      // has options bit 1 set, A is skipped by position, B by the flag, and C becomes output
      // column 0.
      if (indize > skipColumn && (tCs[i].options & 1) == 0) {
        indizes[columnCount_++] = indize - 1;
      }
      // Stops once enough columns are collected; a columnCount of 0 ends the scan after the first
      // column with none taken, so no data is kept.
      if (columnCount >= 0 && columnCount_ >= columnCount) { //just for optimize
        break;
      }
    }

    int rowCount_max = tbl.getRowCount();
    int rowCount_ = 0;
    // With 10 rows and skipRow 3, a negative rowCount gives 7 rows and a rowCount of 10 is clipped
    // to 7; a skipRow beyond the row count gives a non-positive count and no data.
    if (rowCount < 0) {
      rowCount_ = rowCount_max - skipRow;
    } else {
      rowCount_ = rowCount;
      if (skipRow + rowCount_ > rowCount_max) {
        rowCount_ = rowCount_max - skipRow;
      }
    }
    if (rowCount_ > 0 && columnCount_ > 0) {
      columnTypes = new int[columnCount_];
      for (int i = 0; i < columnCount_; i++) {
        columnTypes[i] = tCs[indizes[i]].getDataType();
      }
      datas = new Object[rowCount_][columnCount_];
      for (int i = 0; i < rowCount_; i++) {
        for (int j = 0; j < columnCount_; j++) {
          datas[i][j] = tbl.getCellValue(i + skipRow, tCs[indizes[j]]);
        }
      }
    }
  }

  /**
   * TableTranferData中的内容写到目标表 <code>dest</code> .
   * @param dest Table : 目标表
   * @throws Exception : 异常出错
   */
  public void pasteToTable(Table dest) throws Exception {
    int columnCount = getColumnCount();
    int rowCount = getRowCount();
    if (columnCount == 0 || rowCount == 0) {
      return;
    }
    TableColumn selectedColumn = dest.getSelectedColumn();
    // The paste is anchored at the destination's selected column; without one the user is asked to
    // pick a position and nothing is written.
    if (selectedColumn == null) {
      Message.showErrorDialog("错误", "请选粘贴位置");
      return;
    }
    TableColumn[] cols = dest.getTableColumns();
    int columnCount_max = cols.length;
    int[] indizes = new int[cols.length];
    int[] columnTypes_dest = new int[cols.length];
    for (int i = 0; i < indizes.length; i++) {
      indizes[i] = -1;
    }
    boolean copyBegin = false;
    int indize = 0;
    int columnCount_ = 0;
    int colIdx = 0;
    // Collects destination columns from the selected column to the end, skipping those with
    // options bit 1 set, the same rule the constructor uses; colIdx keeps the selected column's
    // raw index.
    for (int i = 0; i < cols.length; i++) {
      indize++;
      if (cols[i] == selectedColumn) {
        copyBegin = true;
        colIdx = i;
      }
      if (copyBegin && (cols[i].options & 1) == 0) {
        indizes[columnCount_] = indize - 1;
        columnTypes_dest[columnCount_] = cols[i].getDataType();
        columnCount_++;
      }
    }
    if (columnCount > columnCount_) {
      Message.showErrorDialog("错误", "粘贴的列数大于表中所要粘贴的列数！");
      return;
    }
    // Only the first mismatching pair is checked: answering 0 pastes without checking the
    // remaining columns, and any other answer cancels the paste.
    for (int i = 0; i < columnCount && i < columnCount_; i++) {
      if (isTypeEquals(columnTypes_dest[i], columnTypes[i])) {
        continue;
      }
      else {
        if (Message.showQuestionDialog("提示",
            "列的类型不相同，是否粘贴?") == 0) {
          break;
        }
        else {
          return;
        }
      }
    }
    dest.getRowSelected();
    int rowCount_before = dest.getRowCount();
    // A destination holding a single new or empty row counts as empty, so new rows are inserted
    // between pasted rows instead of moving over existing ones.
    if (rowCount_before == 1 && dest.getDataSet().isNew(0)) {
      rowCount_before = 0;
    }
    if (rowCount_before == 1 && dest.getDataSet().isEmpty()) {
      rowCount_before = 0;
    }
    // Writing starts at the destination's current row; after each row except the last the cursor
    // advances, and for an empty destination a new row is inserted to take the next one.
    for (int i = 0; i < rowCount; i++) {
      for (int j = 0;
           j < columnCount && ( (j + colIdx) < columnCount_max);
           j++) {
        dest.setCellValue(cols[indizes[j]], datas[i][j], true);
      }
      if (i < rowCount - 1)
        dest.goNext();
      if (rowCount_before == 0 && i < rowCount - 1) {
        dest.insertRow();
      }
    }
  }

  /**
   * Codes 1 and 12, codes 4 and 5, and codes 3, 6 and 8 each form a group treated as compatible;
   * any other pair must match exactly.
   */
  boolean isTypeEquals(int targetType, int srcType) {
    if (targetType == srcType) {
      return true;
    }
    else {
      //types within the same group are treated as equal
      if ( (targetType == 1 || targetType == 12)
          && (srcType == 1 || srcType == 12)) {
        return true;
      }
      else if ( (targetType == 5 || targetType == 4
                 || targetType == 5)
               && (srcType == 5 || srcType == 4
                   || srcType == 5)) {
        return true;
      }
      else if ( (targetType == 6 || targetType == 8
                 || targetType == 3)
               && (srcType == 6 || srcType == 8
                   || srcType == 3)) {
        return true;
      }
      else {
        return false;
      }
    }
  }

  public boolean isValidate() {
    if (columnTypes != null && datas != null) {
      return true;
    }
    else {
      return false;
    }
  }

  public String getTblID() {
    return tblID;
  }

  public Object[][] getDatas() {
    return datas;
  }

  public int getRowCount() {
    return datas != null ? datas.length : 0;
  }

  public int getColumnCount() {
    int rowCount = getRowCount();
    return rowCount != 0 ? datas[0].length : 0;
  }

  public int[] getColumnTypes() {
    return columnTypes;
  }

  public int getColumnType(int index) throws Exception {
    if (columnTypes == null || index < 0 || index >= columnTypes.length) {
      throw new Exception("index incorrect!");
    }
    return columnTypes[index];
  }

  private void readObject(ObjectInputStream in) throws
      ClassNotFoundException, IOException {
    // Mirrors writeObject: a false flag means nothing follows, and all fields stay null.
    boolean flag = in.readBoolean();
    if (flag) {
      tblID = in.readUTF();
      columnTypes = (int[]) in.readObject();
      datas = (Object[][]) in.readObject();
    }
  }

  private void writeObject(ObjectOutputStream out) throws
      IOException {
    boolean isValidate = isValidate();
    out.writeBoolean(isValidate);
    if (isValidate) {
      // A null table id is written as an empty string, so it reads back as empty rather than null.
      out.writeUTF(tblID == null ? "" : tblID);
      out.writeObject(columnTypes);
      out.writeObject(datas);
    }
  }

  public void clear() {
    tblID = null;
    columnTypes = null;
    datas = null;
  }

  public String toString() {
    String result = "tableName:" + (tblID != null ? tblID : "") +
        "\n columnTypes:";
    if (isValidate()) {
      for (int i = 0; i < columnTypes.length; i++) {
        result += " " + i + ":" + columnTypes[i];
      }
      return result;
    }
    else {
      return result;
    }
  }
}
