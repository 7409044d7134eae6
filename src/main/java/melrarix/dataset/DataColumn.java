package melrarix.dataset;

/**
 * 数据列
 *
 *
 */
public final class DataColumn {
  public String columnName; // 列名称
  public int sqlType; // 数据类型, Types.XXX
  public int size; // 最大长度
  public int decimals; // 小数位数
  public String displayCaption; // 显示标题

  // 方便界面返回标题
  public String getDisplayCaption() {
    // Falls back to the column name when no caption is set.
    return displayCaption != null ? displayCaption : columnName;
  }
}
