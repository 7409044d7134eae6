/*
 * Binds one table column to a dataset field and converts its value both ways between the stored
 * form and the text shown or typed. getDataSetValueAt reads the owning table's cell buffer first,
 * then a TableCellDataAccess or the dataset column, and can pull out a single bit.
 * setDataSetValueAt parses, trims, scales and rounds input, then writes it back the same way.
 * paint draws a cell through toString, which applies value maps, code-name maps, percent and
 * decimal formatting. Static helpers place columns, find visible neighbours and build grouped
 * multi-level captions: parseGroupedCaption makes the CaptionCell trees, and configCaptionCell
 * then sizes, merges and splits them.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

import melrarix.awt.ExtObject;
import melrarix.awt.MutilineTextAidInputer;
import melrarix.tac.Tac;
import melrarix.util.AidInputer;
import melrarix.util.Constants;
import melrarix.util.Message;
import melrarix.util.ObjectGetter;
import melrarix.util.Type;
import melrarix.util.Utilities;
import melrarix.yacc.Null;

// 数据表列
public final class TableColumn extends TableCell
                               implements Cloneable {

  public Color captionColor; // 标题颜色
  public Font captionFont; // 标题字体
  public int captionPosition; // 标题位置
  public int captionWidth; // 标题宽度
  public int captionGap; // 未用
  
  /**
   * Compared in setDataSetValueAt against the byte length of the string in the platform charset,
   * not its character count; zero or less turns the check off.
   */
  int maxChars; // 显示及编辑的最大字符数
  /**
   * -1 means unset. setDataType fills in 2 and 4 for BIGDECIMAL columns only while they are still
   * negative, and toString passes both to Utilities.format.
   */
  int minDecimals = -1, maxDecimals = -1; // 数字可现实的最大、最小小数点数
  /**
   * When above zero, setDataSetValueAt rounds any number with a larger scale half-up to this many
   * places; 0 leaves numbers as they are.
   */
  int decimals; // 用于限定数字最大小数点(充许大于0)

  // options 的位常量
  public static final int ocZeroInvisible = 2;
  public static final int ocShowNegInRed = 16;
  public static final int ocShowGroupingSeparator = 32;
  public static final int ocShowCode = 64;
  public static final int ocShowName = 128;
  public static final int ocReadonly = 256;
  public static final int ocEditDisable = 512;
  // 前种显示全名(对某些Editor有效,如PopupListAidInputer)
  public static final int ocShowFullname = 1024;
  public static final int ocTrimName = 2048;
  // 如果有map，则不在末尾添加选择'(空)'选项
  public static final int ocNotNullable = 4096;
  // 对于有Map的在修改框中也显示整数值而不是文字
  public static final int ocForceShowAsInt = 8192;
  // 以密文显示为“*”，用于Password的显示
  public static final int ocPasswordChar = 16384;
  // 在OneTouch下，代码输入时及时检测不合法代码
  public static final int ocForceInput = 32768;
  // 对于Editor按TableColumn.bit独立，为每一个都设立DataChange监听器，
  // 对于一个editor设置后，其他有共同字段的自动设置
  public static final int ocEnableDataChangedEvent = 65536;
  // 当行插入时，记录此列原始值(包括删除)
  public static final int ocSaveValueBeforeRowChanged = 131072;
  // 当数据集中数据提交后，以当前值作为新建记录的默认值
  public static final int ocReserveLastValueAsDefault = 262144;
  // 资料用StringBuffere传送前自动trimf()
  public static final int ocTrim = 1048576;
  // 资料用StringBuffere传送前自动toUpperCase()
  public static final int ocToUpper = 2097152;
  // 行下面显示时，如果列值没有变则不显示此值
  public static final int ocInvisibleIfSamePrevRow = 4194304;
  // 单据行时，拨号输入模式，spin按钮
  public static final int ocSpinButton = 16777216;
  // 单据行时，拨号输入模式，下拉按钮
  public static final int ocDropDownButton = 33554432;
  // 前两种双击重写
  public static final int ocAidInputOverWriteSelectedOnly = 67108864;
  // 只读模式下还可以回车分拣、下拉
  public static final int ocAidinputAbleIfReadonly = 134217728;
  // 此位才设置start时此按钮字段才会出现
  public static final int oc3dBorder = 268435456;
  // 一触键功能有效
  public static final int ocOneTouchActive = 1073741824;
  // 回车不拨号支持(参见oneTouchTransfer())
  public static final int ocCharNoEnterAidinput = 0x80000000;

  /**
   * setMutilineTextAidInputer reads bits 4 and 0x10, and the neighbour searches skip columns with
   * bit 8 when asked to.
   */
  public int extOptions; // 列的扩展选项
  /**
   * Scale factor: a typed number is divided by it before storing, and a stored number is
   * multiplied by it for display. With 100, a typed 25 is stored as 0.25, which shows again as 25
   * followed by "%"; any other value gives a "/percent" suffix instead.
   */
  public int percent; // 百分号显示
  public int initDisplayWidth; // 未用
  public double autoResizeWeight; // 自动调整宽度的权值
  /**
   * Parallel to mapValues: entry i of one pairs with entry i of the other. getMapValue maps key to
   * text and getMapKey maps text back to key.
   */
  public Object[] mapKeys; // 显示值表(替换)
  public String[] mapValues;
  /**
   * Takes priority over mapKeys for display only while a name flag is set, but
   * toStoreValueFromDisplayValue checks mapValues before it.
   */
  CodeNameMap codeNameMap; // 数据库代码名称表
  public int fullnmFromLevl; // 显示全名从第几级开始
  /**
   * -1 means no dataset column, so reads return nothing and writes fail unless a dataAccess is
   * set.
   */
  int dataColumnIndex = -1; // 数据集字段索引
  int dataType; // 字段的数据类型
  Class javaClass; // 字段的java类类型
  String dataColumnName; // 字段的名称
  /**
   * -1 means the column is not a bit field. It is set from a "#n" suffix on the name, and the
   * value 0xff is handled apart from real bit positions.
   */
  public int dataColumnBit = -1; // 字段的位索引
  /**
   * Entries may be ObjectGetter instances, which getBottomValue evaluates on each call.
   */
  public Object[] bottomValue; // 底下数值
  /**
   * Reused Variant; loadValueBeforeRowChanged creates it on first use and refills it from the
   * current row.
   */
  public Variant valueBeforeRowChanged; // 存放原始值
  AidInputer aidInputer; // 拨号输入器
  TableCellDataAccess dataAccess; // 数据交换器(与数据集交换数据)
  // 检查框边框的线段(每4个为一条线: x1, y1, x2, y2)
  private static final byte[] booleanIcon_Line = new byte[]{1, 11, 11, 11,
          11, 1, 11, 11, 0, 0, 11, 0, 0, 0, 0, 11, 1, 1, 10, 1, 1, 1, 1, 10};
  public ExtObject imageObject;
  /**
   * When set, paint draws the code part of a "code:name" text in blue.
   */
  boolean bColorWhenMap;
  TableCellEditor editor;
  /**
   * configCaptionCell reads this for every column, so each column needs one before it runs.
   */
  CaptionCell captionCell;

  /**
   * Node of a column caption tree: a leaf holds text, and subCell holds stacked levels from top to
   * bottom. splitText adds up the row counts of the levels, and findCaptionSubCellDrawWidth merges
   * equal first levels of adjacent columns into one wider cell.
   */
  public static class CaptionCell {
    public String text; // 文本标题
    String[] splitedText;
    public CaptionCell subCell[]; // 分组标题
    int drawWidth, drawRows;
    /**
     * Set on a cell whose width was added to an equal cell of a column to its left. Such a cell
     * draws no text of its own and copies the row count of that cell.
     */
    CaptionCell mergedBy;
    boolean nonMergeAble;
    
    /**
     * Gives this cell and every level below it the column width, or 0 when options bit 1 is set,
     * before any merging widens the first levels.
     */
    public void initDrawWidth(TableColumn col, boolean nonMerge) {
      nonMergeAble = nonMerge;
      drawWidth = (col.options & 1) != 0 ? 0 : col.width;
      if (subCell != null) {
        for (int i = 0; i < subCell.length; i++) {
          subCell[i].initDrawWidth(col, nonMerge);
        }
      }
    }
    /**
     * After a merge widens this cell, pushes the merged width to all its levels so the whole
     * grouped block spans the merged columns.
     */
    void resetSubCellWidth() {
      if (subCell == null) return;
      for (int i = 0; i < subCell.length; i++) {
        subCell[i].drawWidth = drawWidth;
        subCell[i].resetSubCellWidth();
      }
    }
    /**
     * Structural comparison. Cells with levels match when they have the same number of levels and
     * each level matches, and their own text is ignored. Leaves compare text, and a leaf never
     * equals a cell with levels.
     */
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof CaptionCell)) return false;
      CaptionCell c = (CaptionCell)o;
      if (subCell != null && c.subCell != null) {
        if (subCell.length != c.subCell.length) return false;
        for (int i = 0; i < subCell.length; i++) {
          if (!objEquals(subCell[i], c.subCell[i])) return false;
        }
        return true;
      }
      if (subCell == null && c.subCell == null) {
        return objEquals(text, c.text);
      }
      return false;
    }
    /**
     * Must run after findCaptionSubCellDrawWidth, because it reads mergedBy. configCaptionCell
     * splits the columns from left to right, so the cell a merged cell points to has already been
     * split. Cells 8 pixels wide or less get no rows.
     */
    public void splitText(FontMetrics fm) {
      splitedText = null;
      drawRows = 0;
      if (subCell != null) {
        for (int i = 0; i < subCell.length; i++) {
          subCell[i].splitText(fm);
          drawRows += subCell[i].drawRows;
        }
        return;
      }
      if (mergedBy != null) {
        drawRows = mergedBy.drawRows;
      } else {
        if (drawWidth > 8) {
          splitedText = spliteCaption(text, drawWidth, fm);
          drawRows = splitedText != null ? splitedText.length : 0;
        }
      }
    }
    /**
     * Renders the tree as text{level,level}, for example "Qty{Qty,In}" for a two-level caption.
     */
    public String toString() {
      String s = text;
      if (subCell != null) {
        s += '{';
        for (int i = 0; i < subCell.length; i++) {
          if (i > 0) s += ',';
          s += subCell[i] != null ? subCell[i].toString() : "null";
        }
        s += '}';
      }
      return s;
    }
    public CaptionCell() {}
    public CaptionCell(String text) {
      this.text = text;
    }
    public CaptionCell(String text, CaptionCell subCell[]) {
      this.text = text;
      this.subCell = subCell;
    }
  }

  public void setExtOptions(int options, boolean add) {
    if (add) {
      this.extOptions |= options;
    } else {
      this.extOptions &= ~options;
    }
  }
  // 字符串最大长度
  public int getMaxChars() {
    return maxChars;
  }
  public void setMaxChars(int maxChars) {
    this.maxChars = maxChars;
  }
  public int getDisplayWidth() {
    return width;
  }
  public void setDisplayWidth(int displayWidth) {
    width = displayWidth;
  }
  // 数字最小小数点数
  public int getMinDecimals() {
    return minDecimals;
  }
  public void setMinDecimals(int minDecimals) {
    this.minDecimals = minDecimals;
  }
  // 数字最大小数点数
  public int getMaxDecimals() {
    return maxDecimals;
  }
  public void setMaxDecimals(int maxDecimals) {
    this.maxDecimals = maxDecimals;
  }
  // 设置数字最大小数点数
  public void setDecimals(int d) {
    decimals = d;
  }
  public int getDecimals() {
    return decimals;
  }
  // 获取替换的显示值
  Object getMapValue(Object value) {
    if (mapValues != null && mapKeys != null && value != null) {
      if (mapKeys instanceof String[]) {
        for (int i = 0; i < mapKeys.length; i ++) {
          if (((String)mapKeys[i]).equals(value.toString())) {
            return mapValues[i];
          }
        }
        return value;
      }
      for (int i = 0; i < mapKeys.length; i ++) {
        if (mapKeys[i] instanceof Number && value instanceof Number
            && ((Number) mapKeys[i]).intValue()
            == ((Number) value).intValue()
            || mapKeys[i] != null && mapKeys[i].equals(value)) {
          return mapValues[i];
        }
      }
      return value;
    }
    return value;
  }
  // 获取替换关键字
  Object getMapKey(Object value) {
    if (mapValues != null && mapKeys != null) {
      for (int i = 0; i < mapKeys.length; i ++) {
        if (mapValues[i] != null && mapValues[i].equals(value)) {
          return mapKeys[i];
        }
      }
      return value;
    }
    return value;
  }
  /**
   * Also disables editing, so the cell can only show or choose mapped values.
   */
  public void setValueMap(Object[] mapKeys, String[] mapValues) {
    this.mapKeys = mapKeys;
    this.mapValues = mapValues;
    options |= TableColumn.ocEditDisable;
  }
  public void createShortStringMapx(short[] keys, String[] values) {
    mapKeys = values;
    mapValues = values;
  }
  public void createShortStringMapx(String[] keys, String[] values) {
    mapKeys = keys;
    mapValues = values;
  }
  /**
   * Builds the same keys as createShortStringMap but leaves editing enabled. A null keys array
   * numbers the values 0 to n-1, and a keys array shorter than values throws.
   */
  public void createShortStringMapxx(short[] keys, String[] values) {
    mapKeys = new Short[values.length];
    for (int i = 0; i < mapKeys.length; i++) {
      mapKeys[i] = new Short(keys != null ? keys[i] : (short) i);
    }
    mapValues = values;
  }
  /**
   * create edit-disabled mapping
   */
  public void createShortStringMap(short[] keys, String[] values) {
    mapKeys = new Short[values.length];
    for (int i = 0; i < mapKeys.length; i++) {
      mapKeys[i] = new Short(keys != null ? keys[i] : (short) i);
    }
    mapValues = values;
    options |= TableColumn.ocEditDisable;
  }
  public void createShortStringMap(String[] values) {
    createShortStringMap(null, values);
  }
  /**
   * Integer version of createShortStringMap: the keys default to the value indexes, and editing is
   * disabled.
   */
  public void createIntStringMap(int[] key, String[] value) {
    mapKeys = new Integer[value.length];
    for (int i = 0; i < mapKeys.length; i++) {
      mapKeys[i] = new Integer(key != null ? key[i] : i);
    }
    mapValues = value;
    options |= TableColumn.ocEditDisable;
  }
  public void createIntStringMap(String[] values) {
    createIntStringMap(null, values);
  }
  /**
   * Turning on both code and name makes toDisplayValueFromStoreValue produce "code:name".
   */
  public void setCodeNameMap(CodeNameMap codeNameMap) {
    this.codeNameMap = codeNameMap;
    options |= TableColumn.ocShowCode | TableColumn.ocShowName;
  }
  /**
   * Only adds the given bits; bits already in options stay set.
   */
  public void setCodeNameMap(CodeNameMap codeNameMap, int options) {
    this.codeNameMap = codeNameMap;
    this.options |= options;
  }
  public CodeNameMap getCodeNameMap() {
    return codeNameMap;
  }
  /**
   * When only a value map exists, builds a new CodeNameSortedArray on every call from rows [key,
   * value]. Value maps whose two arrays differ in length give null.
   */
  public CodeNameMap getCodeNameMapX() {
    if (codeNameMap != null) return codeNameMap;
    if (mapKeys != null && mapValues != null
        && mapValues.length == mapKeys.length) {
      CodeNameSortedArray map = new CodeNameSortedArray();
      Object[][] codeNameArray = new Object[mapKeys.length][2];
      for (int i = 0; i < mapKeys.length; i++) {
        codeNameArray[i][0] = mapKeys[i];
        codeNameArray[i][1] = mapValues[i];
      }
      map.setArray(codeNameArray, false);
      return map;
    }
    return null;
  }
  /**
   * 转换为存储值
   * @param value 显示值
   * @return 存储值
   */
  public Object toStoreValueFromDisplayValue(Object value) {
    // 存储值(有替换值则与其相反)
    if (mapValues != null) return getMapKey(value);
    // XX:XXXX
    if (value instanceof String && codeNameMap != null) {
      // Display text in "code:name" form is cut back to its code, so "01:Cash" is stored as "01".
      // Text with no colon is stored unchanged.
      int index = ((String)value).indexOf(':');
      if (index >= 0) {
        return ((String)value).substring(0, index);
      }
    }
    return value;
  }
  /**
   * A CodeFullnameMap supplies full names itself. Any other map goes through
   * Utilities.findFullname with fullnmFromLevl and '-' as the level separator.
   */
  public String findFullname(String code) {
    if (codeNameMap instanceof CodeFullnameMap) {
      return ((CodeFullnameMap)codeNameMap).getFullNameByCode(code);
    } else {
      return Utilities.findFullname(codeNameMap,
                              code, fullnmFromLevl, '-');
    }
  }
  /**
   * With a code map, valid means a name exists. With a value map, valid means getMapValue returned
   * a different object, which happens only when a key matched. With neither map, every value
   * passes.
   */
  public boolean isValidForCode(Object obj) {
    if (codeNameMap != null) {
      return codeNameMap.getNameByCode(obj) != null;
    } else if (mapKeys != null){
      return getMapValue(obj) != obj;
    }
    return true;
  }
  /**
   * 转换为显示值
   * @param value 存储值
   * @param isEditing 是否编辑状态
   * @return 显示值
   */
  public Object toDisplayValueFromStoreValue(Object value, boolean isEditing) {
    // 代码名称
    if (codeNameMap != null && value != null
        && (options & (TableColumn.ocShowName | TableColumn.ocShowFullname)) != 0) {
      // The full name takes precedence when ocShowFullname is set; otherwise the map name is used
      // and trimmed only under ocTrimName.
      String name;
      if ((options & TableColumn.ocShowFullname) != 0) {
        name = findFullname(value.toString());
      } else {
        name = codeNameMap.getNameByCode(value);
        if (name != null && (options & TableColumn.ocTrimName) != 0) {
          name = name.trim();
        }
      }
      // Names that are null or blank fall through to return the raw code.
      if (name != null && name.trim().length() > 0) {
        // With code "01" and name "Cash", this gives "Cash" when ocShowCode is off and the cell is
        // not being edited, and "01:Cash" otherwise, so an editor always sees the code.
        return (options & TableColumn.ocShowCode) == 0 && !isEditing
           ? (Object)name : value.toString()+':'+name;
      }
    // 替换值
    } else if (mapKeys != null) {
      return getMapValue(value);
    }
    return value;
  }
  /**
   * Unlike toDisplayValueFromStoreValue, the value map is checked first here, and the code map is
   * used with no option flags.
   */
  public Object toNameValue(Object value, boolean showFullname) {
    // 替换值
    if (mapKeys != null) {
      return getMapValue(value);
      // 代码名称
    } else if (codeNameMap != null && value != null) {
      String name = showFullname ? findFullname(value.toString())
                                        : codeNameMap.getNameByCode(value);
      return name != null ? name : value;
    }
    return value;
  }
  public Object toNameValue(Object value) {
    return toNameValue(value, false);
  }
  // 是否bit字段或者布尔类型
  public boolean isBooleanType() {
    // True for bit fields (dataColumnBit 0 or more) and for BOOLEAN columns.
    return !(dataColumnBit < 0 && dataType != Variant.BOOLEAN);
  }
  // 是否为map字段并且map字段充许点击时改变显示值
  public boolean isValueToggleable() {
    return mapKeys != null;
  }
  // 返回下一个替换显示值
  public Object toggleNextValue(Object curValue) {
    if (mapValues == null) {
      return null;
    }
    int nextValue;
    for (nextValue = 0; nextValue < mapValues.length; nextValue++) {
      if (curValue == null || curValue.toString().length() == 0) {
        if (mapValues[nextValue] == null
             || mapValues[nextValue].equals("")) {
          break;
        }
      } else if (curValue.equals(mapValues[nextValue])) {
        break;
      }
    }
    return nextValue < mapValues.length - 1
         ? mapValues[nextValue + 1] : mapValues[0];
  }
  public int getDataType() {
    return dataType;
  }
  /**
   * Width is derived only while it is 0, using half the table font size as the character width: a
   * 12-point font gives 6, and an INT column becomes 30 pixels. The drop-down flag adds 18, so it
   * must be set before this call to count; setAidInputer called later does not widen the column.
   */
  public void setDataType(int dataType) {
    this.dataType = dataType;
    if (width == 0) {
      int charWidth = table==null||table.getFont() == null ?
                            0 : table.getFont().getSize() / 2;
      width = getDefaultDisplayWidth(dataType, charWidth);
      if ((this.options&TableColumn.ocDropDownButton) != 0) {
        width += 18;
      }
    }
    // 0xc covers the right (4) and centre (8) alignment bits, so an alignment chosen earlier is
    // kept.
    if ((options & 0xc) == 0) {
      options |= getDefaultAlign(dataType);
    }
    // For types other than BIGDECIMAL both helpers return 0, so this never clears flags set
    // earlier.
    options |= getShowNegInRed(dataType)
        | getShowGroupingSeparator(dataType);
    if (dataType==Variant.BIGDECIMAL) {
      if (minDecimals < 0) minDecimals = 2;
      if (maxDecimals < 0) maxDecimals = 4;
    }
    javaClass = Utilities.getJavaClassFromVariantType(dataType);
  }
  // 外部调用
  public void loadValueBeforeRowChanged(DataSet ds) throws DataSetException {
    if (valueBeforeRowChanged == null) {
      valueBeforeRowChanged = new Variant();
    }
    getDataSetValueAt(ds, -1, valueBeforeRowChanged);
  }
  /**
   * Any getter that asks for the old column value turns on ocSaveValueBeforeRowChanged. Replacing
   * the getters never turns the flag off.
   */
  public void setBottomValue(Object[] bottomValue) {
    this.bottomValue = bottomValue;
    if (bottomValue != null) {
      for (int i = 0; i < bottomValue.length; i ++) {
        if (bottomValue[i] instanceof TableColumnObjectGetter
            && ((TableColumnObjectGetter)bottomValue[i]).useOldColumnValue()) {
          setOptions(TableColumn.ocSaveValueBeforeRowChanged, true);
        }
      }
    }
  }
  // 获取相应index上底下显示值
  public Object getBottomValue(int index) {
    if (bottomValue != null && index < bottomValue.length) {
      return bottomValue[index] instanceof ObjectGetter ?
              ((ObjectGetter)bottomValue[index]).getObject()
                : bottomValue[index];
    }
    return null;
  }
  public int getDataColumnIndex() {
    return dataColumnIndex;
  }
  public void setDataColumnIndex(int index) {
    dataColumnIndex = index;
  }
  /**
   * A '#' at position 0 is ignored. "FLAGS#3" sets bit 3, and text after '#' that is not a number
   * throws NumberFormatException.
   */
  public void setColumnBit(String columnName) {
    int sharpIndex;
    if ((sharpIndex=columnName.indexOf('#')) > 0) {
      dataColumnBit = Integer.parseInt(columnName.substring(sharpIndex + 1));
    }
  }
  /**
   * "FLAGS#3" keeps the whole string as cellId, binds to column FLAGS and selects bit 3. A name
   * starting with '*' binds to no dataset column. A null caption keeps any existing caption, or
   * else falls back to the name.
   */
  public void setCellId(String name, String caption) {
    cellId = name;
    int sharpIndex;
    String columnName = name;
    if ((sharpIndex=name.indexOf('#')) > 0) {
      columnName = name.substring(0, sharpIndex);
      dataColumnBit = Integer.parseInt(name.substring(sharpIndex+1));
    }
    if (columnName.length() > 0 && columnName.charAt(0) != '*') {
      dataColumnName = columnName;
    }
    if (caption != null) {
      displayCaption = caption;
    } else if (displayCaption == null) {
      displayCaption = name;
    }
  }
  public void setDataColumnName(String name) {
    dataColumnName = name;
  }
  public String getDataColumnName() {
    return dataColumnName;
  }
  /**
   * Turning on the drop-down flag here does not widen a column that setDataType has already sized.
   */
  public void setAidInputer(AidInputer aidInputer) {
    this.aidInputer = aidInputer;
    options |= TableColumn.ocDropDownButton;
  }
  /**
   * Uses the caption current at the time of the call; the wrap bits of extOptions must be set
   * beforehand.
   */
  public void setMutilineTextAidInputer() {
    MutilineTextAidInputer inputer = new MutilineTextAidInputer(displayCaption);
    if ((extOptions & 4) != 0) {
      inputer.getTextArea().setLineWrap(true);
    }
    if ((extOptions & 0x10) != 0) {
      inputer.getTextArea().setWrapStyleWord(true);
    }
    setAidInputer(inputer);
  }
  public AidInputer getAidInputer() {
    return aidInputer;
  }
  // 返回刚刚输入的字符
  public Object doAidInput(int row, String lastChar, Table table) {
    // get column value
    DataSet ds = table.getDataSet();
    if (lastChar == null) {
      toString(getDataSetValueAt(ds, -1), true, true);
    }
    // for user aidInputer
    if (aidInputer != null) {
      return aidInputer.doAidInput(table, lastChar, row);
    }
    // for default popListAidInputer
    String[] items = mapValues;
    if (items == null && mapKeys instanceof String[]) {
      items = (String[])mapKeys;
    }
    if (items != null || codeNameMap != null) {
      // get edit rect
      int[] editRect = new int[4];
      // The four entries are used below as x, y, width and height: the popup opens at the bottom
      // edge (y plus height) and is at least as wide as the cell.
      table.getSelectedCellEditRect(editRect, true);
      // get the reused aidinputer
      PopupListAidInputer inputer = table.getPopupListAidInputer();
      int selectedItem;
      // add new item
      if (items != null) {
        selectedItem = inputer.addItems(items, lastChar);
      } else {
        selectedItem = inputer.addItems(codeNameMap, lastChar);
      }
      // show popup window
      if (selectedItem > 0) {
        inputer.setAt(editRect[0], editRect[1] + editRect[3], editRect[3]);
        inputer.setMinWidth(editRect[2]);
        inputer.doAidInput(table, lastChar);
      }
    }
    return lastChar;
  }
  /**
   * Rows are [code, name]. Keys without values give null names, and values without keys serve as
   * their own codes with null names.
   */
  public Object[][] getCodeNameAsArray() {
    if (codeNameMap != null) {
      return codeNameMap.getCodeNameAsArray();
    }
    if (mapKeys != null) {
      Object[][] map = new Object[mapKeys.length][2];
      for (int i = 0; i < mapKeys.length; i++) {
        map[i][0] = mapKeys[i];
        if (mapValues != null) {
          map[i][1] = mapValues[i];
        }
      }
      return map;
    } else if (mapValues != null) {
      Object[][] map = new Object[mapValues.length][2];
      for (int i = 0; i < mapValues.length; i++) {
        map[i][0] = mapValues[i];
      }
      return map;
    }
    return null;
  }
  public void setTableCellDataAccess(TableCellDataAccess dataAccess) {
    this.dataAccess = dataAccess;
  }
  public TableCellDataAccess getTableCellDataAccess() {
    return dataAccess;
  }
  /**
   * read cell data from dataset
   * @throws DataSetException
   */
  public synchronized void getDataSetValueAt(DataSet ds, int row, 
      Variant variant)
      throws DataSetException {
    // Starting from assigned-null means every early return leaves a null value rather than the
    // contents of a previous read.
    variant.setAssignedNull();
    // from table buffer
    if (table != null && table.cellValueBuffer != null) {
      // Buffer keys are row and cellId joined by '-', such as "5-AMOUNT" or "-1-AMOUNT" for the
      // current row. A Null.NULL entry marks a value buffered as null.
      Object value = table.cellValueBuffer.get(row+"-"+cellId);
      if (value != null) {
        if (value != Null.NULL) variant.setObject(value);
        return;
      }
    }
    if (ds == null) return;
    // using dataAccess
    if (dataAccess != null) {
      // When dataAccess reports failure, the method returns before any bit extraction.
      if (!dataAccess.getTableCellData(ds, row, this, variant)) {
        return;
      }
    } else if (dataColumnIndex >= 0) {
      if (row == -1) {
        ds.getVariant(dataColumnIndex, variant);
      } else {
        ds.getVariant(dataColumnIndex, row, variant);
      }
    }
    // for bit field
    if (dataColumnBit >= 0) {
      // With 0xff, any non-null value becomes true. Conversion errors are ignored and leave the
      // value as read.
      if (dataColumnBit == 0xff) {
        try {
          if (!Utilities.isVariantAsNull(variant)) {
            variant.setBoolean(true);
          }
        } catch (Exception e) {
          // ignore exception
        }
      } else {
        // Example: stored 5 (binary 101) gives true for bit 2 and false for bit 1.
        int valueBits = variant.getAsInt();
        variant.setBoolean((valueBits & (1 << dataColumnBit)) != 0);
      }
    }
  }
  /**
   * read cell data from dataset
   * @return the cell value or null if no value
   */
  public synchronized Object getDataSetValueAt(DataSet ds, int row) {
    Variant variant = new Variant();
    // from table buffer
    if (table != null && table.cellValueBuffer != null) {
      Object value = table.cellValueBuffer.get(row+"-"+cellId);
      if (value != null) return value != Null.NULL ? value : null;
    }
    try {
      // using dataAccess
      if (dataAccess != null) {
        if (!dataAccess.getTableCellData(ds, row, this, variant)) {
          return null;
        }
      } else if (dataColumnIndex >= 0) {
        if (row == -1) {
          ds.getVariant(dataColumnIndex, variant);
        } else {
          if (row >= ds.getRowCount()) return null;
          ds.getVariant(dataColumnIndex, row, variant);
        }
      } else {
        return null;
      }
      // for bit field
      if (dataColumnBit >= 0) {
        if (dataColumnBit != 0xff) {
          int valueBits = variant.getAsInt();
          return (valueBits & (1 << dataColumnBit)) == 0 ? null : Boolean.TRUE;
        } else {
          try {
            if (!Utilities.isVariantAsNull(variant)) {
              variant.setBoolean(true);
            }
          } catch (Exception e) {
            // ignore exception
          }
        }
      }
      return variant.getAsObject();
    } catch (DataSetException e) {
      return null;
    }
  }
  /**
   * write cell data to dataset
   * @return true for successful
   */
  public boolean setDataSetValueAt(DataSet ds, Object value) {
    Variant variant = new Variant();
    try {
      // for bit field
      if (dataColumnBit >= 0) {
        // using dataAccess
        if (dataAccess != null) {
          if (!dataAccess.getTableCellData(ds, -1, this, variant)) {
            return false;
          }
        } else if (dataColumnIndex >= 0) {
          ds.getVariant(dataColumnIndex, variant);
        } else {
          return false;
        }
        // Read-modify-write of the whole field. Stored 5 with bit 1 set to TRUE becomes 7, and bit
        // 2 set to anything but TRUE becomes 1; the result is then narrowed to the column's
        // storage type.
        int valueBits = variant.getAsInt();
        if (value != null && value instanceof Boolean && (Boolean)value) {
          valueBits |= (1 << dataColumnBit);
        } else {
          valueBits &= ~(1 << dataColumnBit);
        }
        if (dataType == Variant.BYTE) {
          variant.setByte((byte)valueBits);
        } else if (dataType == Variant.SHORT) {
          variant.setShort((short)valueBits);
        } else if (dataType == Variant.BIGDECIMAL) {
          variant.setBigDecimal(new BigDecimal((double)valueBits));
        } else {
          variant.setInt(valueBits);
        }
      // for other data type
      } else {
        if (value != null) {
          if (value instanceof String) {
            // Text is first parsed into the column type, and empty text becomes null. Trimming,
            // upper-casing and the length check apply only when the parse leaves a String.
            value = ((String)value).length() != 0
                    ? Utilities.parseStringFromVariantType(
                       (String)value, dataType)
                  :null;
            if (value instanceof String) {
              // ocTrim
              if ((options & TableColumn.ocTrim) != 0) {
                value = ((String)value).trim();
              }
              // ocToUpper
              if ((options & TableColumn.ocToUpper) != 0) {
                value = ((String)value).toUpperCase();
              }
              // for maxChars check
              if (dataType == Variant.STRING && maxChars > 0
                  && ((String)value).getBytes().length > maxChars) {
                throw new RuntimeException("该字段最大长度为"+maxChars);
              }
            }
            // convert between number to date,number
          } else if (value.getClass() != javaClass && javaClass != null) {
            // Values of another class are converted only for numbers and dates; any other class is
            // passed to the Variant as it is.
            if (value instanceof Number) {
              value = Type.toNumber((Number)value, javaClass);
            } else if (value instanceof Date) {
              value = Type.toDate((Date)value, javaClass);
            }
          }
        }
        if (value == null) {
          variant.setAssignedNull();
          // for allowSpace
          if ((options & TableColumn.ocNotNullable) != 0
                && dataType == Variant.STRING) {
            // A null string under ocNotNullable is stored as a single space instead of null.
            variant.setAsObject(" ", dataType); // not allow null
          }
        } else {
          // convert String to InputStream
          if (dataType == 12) {
            if (value instanceof String) {
              value = new ByteArrayInputStream(((String)value).getBytes());              
            } else if (value instanceof byte[]) {
              value = new ByteArrayInputStream((byte[])value);              
            }
          // pecent & decimals
          } else if (value instanceof Number) {
            // With percent 100, an input of 25 becomes 0.25. Quotients with a scale above 8 are
            // rounded half-up to 8 places, and the value is then a BigDecimal for the decimals
            // step that follows.
            if (percent > 0) {
              BigDecimal bd = new BigDecimal(((Number) value).doubleValue()
                    / percent);
              if (bd.scale() > 8) bd = bd.setScale(8, BigDecimal.ROUND_HALF_UP);
              value = bd;
            }
            // With decimals 2, 1.235 becomes 1.24 and is converted back to the value's own class.
            if (decimals > 0) {
              BigDecimal bd = Type.toBigDecimal((Number)value);
              if (bd != null && bd.scale() > decimals) {
                bd = bd.setScale(decimals, BigDecimal.ROUND_HALF_UP);
                value = Type.toNumber(bd, value.getClass());
              }
            }
          }
          variant.setAsObject(value, dataType);
        }
      }
      // using dataAccess
      if (dataAccess != null) {
        return dataAccess.setTableCellData(ds, this, variant);
      } else if (dataColumnIndex >= 0) {
        ds.setVariant(dataColumnIndex, variant);
        try {
          // Makes the written value the default for new rows. Any failure here is ignored, and the
          // write has already happened.
          if ((options & TableColumn.ocReserveLastValueAsDefault) != 0) {
            ds.getColumn(dataColumnIndex).setDefaultValue(variant);
          }
        } catch (Exception e) {}
      }
      return true;
    } catch (Exception e) {
      Message.showInformationDialog("错误",
         displayCaption + ":\r\n" + e.getMessage() + "\r\n" + value); //$NON-NLS-1$
    }
    return false;
  }
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  public TableColumn() {
  }
  public TableColumn(String name, String caption) {
    setCellId(name, caption);
  }
  /**
   * setCellId defaulted the caption to the name, so it is cleared here and a column built this way
   * starts with no caption.
   */
  public TableColumn(String name) {
    setCellId(name, null);
    displayCaption = null;
  }
  /**
   * Copies at most splits.length lines but returns the full line count, so callers can pass null
   * just to count the lines.
   */
  public int spliteCaption(FontMetrics fm, String[] splits) {
    String[] values = spliteCaption(displayCaption, width, fm);
    if (values == null) return 0;
    if (splits != null) {
      System.arraycopy(values, 0, splits, 0,
                   values.length >= splits.length ? splits.length : values.length);
    }
    return values.length;
  }
  // 按显示宽度把标题分成多行
  public static String[] spliteCaption(String s, int width, FontMetrics fm){
    if (width == 0 || s == null) return null;
    int len = s.length();
    char c[] = new char[len];
    s.getChars(0, len, c, 0);
    Vector v = new Vector();
    int start, end;
    for (start = 0; start < len; start = end - 1) {
      end = start + 2;
      while (end <= len && fm.charsWidth(c, start, end - start)
                               < width) end++;
      v.addElement(new String(c, start, end - 1 - start));
    }
    return (String[])v.toArray(new String[v.size()]);
  }
  /**
   * isMap runs the map or code-name conversion first. Under ocForceShowAsInt, BigDecimal and
   * Double values are truncated through intValue. Percent scaling applies to BigDecimal and Double
   * in both modes, but the suffix and grouping separators appear only when not editing. Other
   * number types are printed with plain toString.
   */
  public String toString(Object value, boolean isEditing, boolean isMap) {
    if (isMap) {
      value = toDisplayValueFromStoreValue(value, isEditing);
    }
    if (value == null) return ""; //$NON-NLS-1$
    // 为0不显示
    if ((options & TableColumn.ocZeroInvisible) != 0
         && value instanceof Number
         && Tac.valueSignnum((Number)value) == 0) {
      return ""; //$NON-NLS-1$
    }
    // for BigDecimal
    if (value instanceof BigDecimal) {
      if ((options & TableColumn.ocForceShowAsInt) != 0) {
        return new StringBuffer()
                     .append(((Number)value).intValue()).toString();
      }
      String percentSuf = ""; //$NON-NLS-1$
      if (percent > 0) {
        value = ((BigDecimal)value).multiply(new BigDecimal((double)percent));
        if (!isEditing) {
          percentSuf = percent != 100 ? ("/" + percent) : "%"; //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      return new StringBuffer()
                   .append(Utilities.format((BigDecimal)value,
                                minDecimals, maxDecimals,
                                (options & TableColumn.ocShowGroupingSeparator) != 0 && !isEditing))
                   .append(percentSuf)
                   .toString();
      // for Double
    } else if (value instanceof Double) {
      if ((options & TableColumn.ocForceShowAsInt) != 0) {
        return new StringBuffer()
                         .append(((Number)value).intValue()).toString();
      }
      String percentSuf = ""; //$NON-NLS-1$
      if (percent > 0) {
        value = new Double(((Double)value).doubleValue() * percent);
        if (!isEditing) {
          percentSuf = percent != 100 ? ("/" + percent) : "%"; //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      return new StringBuffer()
                   .append(Utilities.format(((Number)value).doubleValue(),
                                minDecimals,  maxDecimals,
                                (options & TableColumn.ocShowGroupingSeparator) != 0 && !isEditing))
                   .append(percentSuf)
                   .toString();
    // for Timestamp
    } else if (value instanceof Timestamp) {
      return Utilities.dateToString((Timestamp)value, true);
    } else if (value instanceof InputStream) {
      try {
        InputStream is = (InputStream)value;
        // The stream is read and closed; its text replaces the value.
        value = Utilities.getTextFromInputStream(is);
        is.close();
      } catch (IOException e) {
      }
    }
    return value.toString();
  }
  // 计算各列的左边位置
  public static final void findXPosition(TableColumn[] tableColumns) {
    if (tableColumns != null) {
      int x = 0;
      for (int i = 0; i < tableColumns.length; i ++) {
        tableColumns[i].left = x;
        if ((tableColumns[i].options&1) == 0) {
          x += tableColumns[i].width;
        }
      }
    }
  }
  public static final int nextVisibleColumn(TableColumn[] tableColumns, int col) {
    return nextVisibleColumn(tableColumns, col, false);
  }
  /**
   * Searches after col and returns -1 when nothing qualifies, so col -1 starts at the first
   * column. neglectZeroOption also skips columns with extOptions bit 8.
   */
  public static final int nextVisibleColumn(TableColumn[] tableColumns, int col
      , boolean neglectZeroOption) {
    if (tableColumns != null) {
      for (int i = col + 1; i < tableColumns.length; i ++) {
        if ((tableColumns[i].options&1) == 0
            && (!neglectZeroOption
                || (tableColumns[i].extOptions
                    &8) == 0)) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }
  public static final int prevVisibleColumn(TableColumn[] tableColumns, int col) {
    return prevVisibleColumn(tableColumns, col, false);
  }
  /**
   * Mirror of nextVisibleColumn searching leftwards from col; -1 when nothing qualifies.
   */
  public static final int prevVisibleColumn(TableColumn[] tableColumns, int col
      , boolean neglectZeroOption) {
    if (tableColumns != null) {
      for (int i = col - 1; i >= 0; i --) {
        if ((tableColumns[i].options&1) == 0
            && (!neglectZeroOption
                || (tableColumns[i].extOptions
                    &8) == 0)) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }
  /**
   * Coordinates are relative to the cell. The hit area is 4 pixels either way of the centre: for a
   * 40 by 20 cell, x from 16 to 24 and y from 6 to 14.
   */
  boolean isPointAtBooleanIcon(int x, int y) {
    x -= width / 2;
    y -= height / 2;
    return x >= -4 && x <= 4 && y >= -4 && y <= 4;
  }

  /**
   * Centres a 15-pixel box in the cell: w 40 and h 20 give offsets 12 and 2. When the cell is
   * smaller than that in either direction, drawing goes through a clipped Graphics, and the
   * offsets become negative positions inside the clip.
   */
  public static void drawBooleanValue(Graphics g1, int x, int y, int w, int h,
                                      boolean isCheck, Color background) {
    Graphics g = g1;

    int x0 = (w - 15) / 2;
    int y0 = (h - 15) / 2;
    if (x0 >= 0 && y0 >= 0) {
      x += x0;
      y += y0;
    } else {
      g = g1.create(x, y, w, h);
      x = x0;
      y = y0;
    }
    if (background != null) {
      g.setColor(background);
      g.fillRect(x + 1, y + 1, 14, 14);
    }
    g.setColor(Color.lightGray);
    g.drawRect(x + 0, y + 0, 16, 16);
    g.drawRect(x + 1, y + 1, 14, 14);
    // Every table coordinate is shifted by this amount inside the box.
    byte n = (byte)2;
    // Each drawLine consumes four entries. The colour changes from light gray to gray at entry 8
    // and to black at entry 16.
    for (int i = 0; i < booleanIcon_Line.length;) {
      if (i == 8) {
        g.setColor(Color.gray);
      } else if (i == 16) {
        g.setColor(Color.black);
      }
      g.drawLine(x+booleanIcon_Line[i++] + n,
                 y + booleanIcon_Line[i++] + n,
                 x + booleanIcon_Line[i++] + n,
                 y + booleanIcon_Line[i++] + n);
    }
    if (isCheck) {
      int k = 7;
      // Seven vertical 3-pixel strokes at x+5 to x+11, with tops at y+7, 8, 9, 8, 7, 6, 5, forming
      // the check mark.
      for (int i = 0; i < 7; i++) {
        g.drawLine(x+5+i, y+k, x+5+i, y+k+2);
        k += (i < 2) ? 1 : -1;
      }
    }
  }

  public void setImageObject(ExtObject imageObject) {
    this.imageObject = imageObject;
  }

  public void setColorWhenMap(boolean b) {
    bColorWhenMap = b;
  }
  
  /**
   * Steps run in this order: background by state, optional 3D border, null handling, boolean box,
   * custom renderer, then text. The column's own foreground wins over the parameter, and black is
   * the last fallback. A selected cell that is not focused always gets white text on a dark blue
   * fill.
   */
  public void paint(Graphics g, int x, int y, int w, int h,
                    Object o,
                    FontMetrics fm,
                    int state,
                    Color evenBackground,
                    Color foreground,
                    Color focusedBackground) {
    // get the foreground color
    Color foregound = this.foreground != null ? this.foreground : foreground;
    if (foregound == null) foregound = Color.black;
    // paint background (state: 1 selected, 0x10 focused, 2 background)
    if ((state & 1) != 0) {
      if ((state & 0x10) != 0) {
        g.setColor(focusedBackground != null ? focusedBackground :
             Constants.color_220_220_220);
      } else {
        foregound = Color.white;
        g.setColor(new Color(10, 36, 106));
      }
      g.fillRect(x + 1, y + 1, w - 1, h - 1);
    } else if ((state & 2) != 0) {
      g.setColor(this.background != null ? this.background : evenBackground);
      g.fillRect(x + 1, y + 1, w - 1, h - 1);
    }
    // paint 3D border
    if ((state&4)!=0
           && (options&TableColumn.oc3dBorder)!=0) {
      // Needs both state bit 4 and oc3dBorder. State bit 0x20 widens the border by 16 pixels.
      Utilities.drawLowered3DRect(g, x - 2, y - 2,
          w + 4 + ((state&0x20)==0?0:16), h + 4);
    }
    // 选中时，强制显示检查框
    if (o == null) {
      // A selected boolean or bit column with no value is drawn as an unchecked box, so it stays
      // clickable; other null cells draw nothing more.
      if ((state & 1) != 0
               && (dataColumnBit >= 0 || dataType == Variant.BOOLEAN)) {
        o = Boolean.FALSE;
      } else {
        return;
      }
    }
    // paint boolean value
    if (o instanceof Boolean) {
      // A false value is drawn only while the cell is selected, so unselected rows show boxes only
      // for true.
      if ((Boolean)o || (state&1)!=0) {
        drawBooleanValue(g, x, y, w, h,
                    (Boolean)o,
                    (state & 1) == 0 ? null :
                      background != null ? background : evenBackground);
      }
      return;
    }
    // paint cell component
    if (renderer != null) {
      if (rendererPane == null) rendererPane = new CellRendererPane();
      JComponent component =
             renderer.getTableCellRenderer(table, o, this,
             ((state & 1) != 0),
             table.hasFocus());
      if (component != null) {
        rendererPane.paintComponent(g, component, table,
                              x + 1, y + 1, w - 1, h - 1, true);
      }
      return;
    }
    // get drawString
    String drawString;
    if (imageObject != null) {
      int vType = imageObject.getObjectType();
      // Object types 0 and 6 are resolved from the value itself; each known type is shown as a
      // bracketed label rather than as content.
      if (vType == 0 || vType == 6) {
        vType = ExtObject.getDataType(o);
      }
      if (vType == 2 || vType == 4) {
        drawString = "[图片]";
      } else if (vType == 1) {
        drawString = "[Word文档]";
      } else if (vType == 5) {
        drawString = "[Excel文档]";
      } else if (vType == 8) {
        drawString = "[PDF文档]";
      } else if (vType == 9) {
        drawString = "[IE地址]";
      } else {
        drawString = "[?]";
      }
    } else {
      // State bit 8 turns off the map conversion, so the raw value is drawn.
      drawString = toString(o, false, (state & 8) == 0);
    }
    if (drawString == null || drawString.length() == 0) return;
    // check for -
    if ((options & TableColumn.ocShowNegInRed) != 0
           && drawString.length() > 0 && drawString.charAt(0) == '-') {
      // The minus sign is removed and the number is drawn in red instead.
      drawString = drawString.substring(1);
      foregound = Color.red;
    }
    // for *
    if ((options & TableColumn.ocPasswordChar) != 0) {
      drawString = Utilities.stringFromDupChar('*', drawString.length());
    }
    int textWidth = fm.stringWidth(drawString);
    int textLeft = 1;
    // static code text when editing
    if (bColorWhenMap && codeNameMap != null && dataType == Variant.STRING) {
      String v = o != null ? o.toString() : "";
      // Example: raw "01" displayed as "01:Cash" draws "01" in blue, then ":Cash" in the
      // foreground colour just after it. Each part is clipped on its own when it is wider than the
      // space left.
      if (!v.equals(drawString)
        && drawString != null && drawString.startsWith(v)) {
        int vWidth = fm.stringWidth(v);
        if (vWidth > w - 2) {
          Graphics g1 = g.create(x + 1, y, w - 2, h);
          g1.setColor(Color.blue);
          g1.drawString(v, textLeft - 1, fm.getAscent() + 1);
        } else {          
          g.setColor(Color.blue);
          g.drawString(v, x + textLeft, y + fm.getAscent() + 1);
        }
        w -= vWidth;
        x += vWidth;
        v = drawString.substring(v.length());
        vWidth = fm.stringWidth(v);
        if (vWidth > w - 2) {
          Graphics g1 = g.create(x + 1, y, w - 2, h);
          g1.setColor(foregound);
          g1.drawString(v, textLeft - 1, fm.getAscent() + 1);
        } else {
          g.setColor(foregound);
          g.drawString(v, x + textLeft, y + fm.getAscent() + 1);
        }
        return;
      }
    }
    // alignment (4 right, 8 center)
    if ((options & 4) != 0) {
      // With right alignment, text wider than the cell gets a negative textLeft, so the clipped
      // draw below shows its right-hand end. Example: w 50 and text 70 give textLeft -21.
      textLeft = w - 1 - textWidth;
    } else if ((options & 8) != 0) {
      textLeft = (w - textWidth) / 2;
    }
    // The clipped Graphics starts at x + 1, so drawing at textLeft - 1 in it keeps the same screen
    // position as the unclipped path.
    if (textWidth > w - 2 || textLeft < 1) {
      Graphics g1 = g.create(x + 1, y, w - 2, h);
      g1.setColor(foregound);
      g1.drawString(drawString, textLeft - 1, fm.getAscent() + 1);
    } else {
      g.setColor(foregound);
      g.drawString(drawString, x + textLeft, y + fm.getAscent() + 1);
    }
  }
  // 获取某一column默认的显示宽度
  public static int getDefaultDisplayWidth(int dataType, int charWidth) {
    // A width of zero or less falls back to 8 pixels per character, so a STRING column defaults to
    // 96 pixels.
    if (charWidth <= 0) {
      charWidth = 8;
    }
    switch (dataType) {
      case Variant.BYTE:
        return 3 * charWidth;      // 可显示0~255
      case Variant.SHORT:
        return 4 * charWidth;      // 足够显示字类型的数据
      case Variant.INT:
        return 5 * charWidth;
      case Variant.LONG:
        return 6 * charWidth;
      case Variant.FLOAT:
        return 10 * charWidth;     // 足够显示浮点类型的数据
      case Variant.DOUBLE:
        return 14 * charWidth;     // 足够显示双精度浮点类型的数据
      case Variant.BIGDECIMAL:
        return 16 * charWidth;
      case Variant.BOOLEAN:
        return 4 * charWidth;
      default:
        return 12 * charWidth;   // 适应大多数中文字符串的显示宽度
    }
  }
  private static int[] rightAlignType = new int[] {
    Variant.BYTE, Variant.SHORT, Variant.INT,
    Variant.LONG, Variant.FLOAT, Variant.DOUBLE, Variant.BIGDECIMAL};
  // 数字右对齐(4)，布尔居中(8)，其他左对齐(0)
  public static int getDefaultAlign(int dataType) {
    return Utilities.findAtIntArray(rightAlignType, dataType) >= 0
               ? 4
               : dataType!=Variant.BOOLEAN
                   ? 0
                   : 8;
  }
  public static int getShowNegInRed(int dataType) {
    return dataType != Variant.BIGDECIMAL ?
               0 : TableColumn.ocShowNegInRed;
  }
  public static int getShowGroupingSeparator(int dataType) {
    return dataType != Variant.BIGDECIMAL ?
               0 : TableColumn.ocShowGroupingSeparator;
  }

  public void setEditor(TableCellEditor editor) {
    this.editor = editor;
  }

  public TableCellEditor getEditor() {
    return editor;
  }

  /**
   * Runs the next-level merge over one finished run, and only when it holds two or more cells,
   * since one has nothing to merge with. Clearing the vector afterwards lets the caller start the
   * next run in it.
   */
  private static void findCaptionSubCellDrawWidth(Vector subCells) {
    if (subCells != null && subCells.size() > 1) {
      CaptionCell[] sc = new CaptionCell[subCells.size()];
      subCells.toArray(sc);
      findCaptionSubCellDrawWidth(sc);
    }
    subCells.removeAllElements();
  }
  
  /**
   * Adjacent cells whose first levels are equal form a run: the first cell of the run widens by
   * the widths of the rest, and each of those points to it through mergedBy. The remaining levels
   * of the run are wrapped in new cells and merged the same way, so deeper levels merge only
   * inside their group. Example: "Qty|In" and "Qty|Out", each 50 wide, give one "Qty" 100 wide
   * over separate "In" and "Out".
   */
  public static void findCaptionSubCellDrawWidth(CaptionCell[] cell) {
    if (cell == null || cell.length <= 1) return;
    Vector subCells = new Vector();
    CaptionCell startCell = null;
    for (int i = 0; i < cell.length; i++) {
      CaptionCell c = cell[i];
      // A cell that cannot merge, or that has no levels, ends the current run.
      if (c.nonMergeAble || c.subCell == null || c.subCell.length <= 0) {
        if (startCell != null) {
          startCell.resetSubCellWidth();
          startCell = null;
        }
        findCaptionSubCellDrawWidth(subCells);
      } else {
        // A different first level ends the current run before this cell starts a new one.
        if (startCell != null && !startCell.equals(c.subCell[0])) {
          startCell.resetSubCellWidth();
          startCell = null;
          findCaptionSubCellDrawWidth(subCells);
        }
        CaptionCell sc = new CaptionCell();
        sc.drawWidth = c.drawWidth;
        if (c.subCell.length > 1) {
          sc.subCell = new CaptionCell[c.subCell.length - 1];
          System.arraycopy(c.subCell, 1, sc.subCell, 0, sc.subCell.length);
        }
        subCells.addElement(sc);
        if (startCell == null) {
          startCell = c.subCell[0];
        } else {
          startCell.drawWidth += c.subCell[0].drawWidth;
          c.subCell[0].mergedBy = startCell;
        }
      }
    }
    if (startCell != null) {
      startCell.resetSubCellWidth();
      startCell = null;
    }
    findCaptionSubCellDrawWidth(subCells);
  }
  /**
   * The three passes must run in this order: widths, then merging, then text splitting. Columns
   * with index from rowspan up to rowspan+colspan are excluded from merging, and each column needs
   * a captionCell.
   */
  public static void configCaptionCell(FontMetrics fm,
           TableColumn[] tc, int rowspan, int colspan) {
    CaptionCell[] cc = new CaptionCell[tc.length];
    for (int i = 0; i < tc.length; i++) {
      tc[i].captionCell.initDrawWidth(tc[i], i >= rowspan && i < rowspan+colspan);
      cc[i] = tc[i].captionCell;
    }
    findCaptionSubCellDrawWidth(cc);
    for (int i = 0; i < tc.length; i++) {
      tc[i].captionCell.splitText(fm);
    }
  }
  /**
   * Outer parentheses are removed only when they enclose the whole string: "(A|B)" becomes "A|B",
   * but "(A)|(B)" is kept because the depth returns to zero early. The text is then split on '|'
   * at depth 0, and each part is parsed again. "Stock|(In|Out)" gives the levels "Stock" and a
   * cell holding "In" and "Out". A null caption becomes an empty leaf.
   */
  public static CaptionCell parseGroupedCaption(String caption) {
    if (caption == null) caption = "";
    Vector v = new Vector();
    int len = caption.length();
    if (len >= 2 && caption.charAt(0) == '(' && caption.charAt(len - 1) == ')') {
      boolean trim = true;
      int level = 1;
      for (int i = 1; i < len - 1; i++) {
        char c = caption.charAt(i);
        if (c == '(') {
          level++;
        } else if (c == ')') {
          if (--level <= 0) {
            trim = false;
            break;
          }
        }
      }
      if (trim) {
        caption = caption.substring(1, len - 1);
        len -= 2;
      }
    }
    int level = 0;
    int start = 0;
    for (int i = 0; i < len; i++) {
      char c1 = caption.charAt(i);
      if (c1 == '|' && level == 0) {
        v.addElement(caption.substring(start, i));
        start = i + 1;
      } else if (c1 == '(') {
        level++;
      } else if (c1 == ')') {
        level--;
      }
    }
    v.addElement(caption.substring(start, len));
    if (v.size() == 1) return new CaptionCell((String)v.elementAt(0));
    CaptionCell[] subCell = new CaptionCell[v.size()];
    for (int i = 0; i < v.size(); i++) {
      subCell[i] = parseGroupedCaption((String)v.elementAt(i));
    }
    return new CaptionCell(caption, subCell);
  }
  /**
   * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
   */
  private static boolean objEquals(Object a, Object b) {
    return (a == b || (a != null && a.equals(b)));
  }
}
