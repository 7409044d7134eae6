package melrarix.tac;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Vector;

import melrarix.awt.DialogPanel;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.ERPTrade.VoucherDialog;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.PrepareVoucher;

/**
 * 凭证生成表达式
 */
public class Tac implements Runnable {

    public static class TacErrorException extends Exception {

        public TacErrorException() {
        }

        public TacErrorException(String msg) {
            super(msg);
        }
    }

    public static final Object[][][] openData(final String tablename, final String where) {
        try {
            String tblid = JDBC.loadCacheableString("select tblid from tbldef where tblname='" + tablename + "'");
            Object[] fields = JDBC.sqlSelect2("select fldname from flddef where tblid =" + tblid);
            if (fields == null) {
                return null;
            }
            String f = "";
            for (int i = 0; i < fields.length; i++) {
                f = (i == 0) ? (String) fields[i] : f + "," + fields[i];
            }
            Object[][] data = JDBC.loadCacheableValues("select " + f + " from " + tablename + " where " + where);
            Object[][][] ret = new Object[data.length][fields.length][2];
            for (int i = 0; i < data.length; i++) {
                for (int j = 0; j < fields.length; j++) {
                    ret[i][j][0] = fields[j];
                    ret[i][j][1] = data[i][j];
                }
            }
            return ret;
        } catch (Exception ex) {
            return null;
        }
    }

    public static final Object getData(final Object data[][][], int row, final String field) {
        if (data == null) {
            return null;
        }
        for (int i = 0; i < data[row].length; i++) {
            if (data[row][i][0].equals(field)) {
                return data[row][i][1];
            }
        }
        return null;
    }

    public static final Object createVoucher() {
        VoucherDialog vdialog = new VoucherDialog();
        vdialog.showDialog("生成凭证");
        return null;

    }

    public static final Object GFIELD(Table t, String s) {
        DataSet d = t.getDataSet();
        int row = d.row();
        return t.getCellDisplayValue(row, s);
    }

    public static final void MsgBox(String s) {
        Message.showErrorDialog(s);
    }

    public static final Object getRate(Object fcode, int type) {
        Object obj = null;
        String fieldName = "";
        try {
            if (type == 0) {
                fieldName = "uexrate";
            } else if (type == 1) {
                fieldName = "rexrate";
            }
            String sql = "select " + fieldName + " from fexrate where fcode='" + fcode + "' order by fdate";
            obj = sqlSelect1(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    public static final void TOLINE(Table t, String items) {
        try {
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.first();
            for (int i = 0; i < total; i++) {
                Object obj = t.getCellValue(i, "item");
                if (obj.equals(items)) {
                    return;
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return;
    }

    public static final Object BTOTAL(Table t, Object obj, String items, boolean flag) {
        try {
            if (obj == null) {
                return null;
            }
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.first();
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (obj1.equals(items)) {
                    TableColumn column = t.getColumn("btotal");
                    column.setDataSetValueAt(d, obj);
                    t.setCellValue(column, obj, true);
                    d.post();
                    return obj;
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final BigDecimal BTOTALF(Table t, String items, String ip, boolean flag) {
        try {
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.row();
            d.first();
            long sum = 0;
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (items.indexOf(String.valueOf(obj1)) >= 0) {
                    BigDecimal value = d.getBigDecimal("fsum");
                    sum += value.longValue();
                }
                if (ip.equals(obj1)) {
                    TableColumn column = t.getColumn("fsum");
                    column.setDataSetValueAt(d, BigDecimal.valueOf(sum));
                    t.setCellValue(column, BigDecimal.valueOf(sum), true);
                    d.post();
                    return BigDecimal.valueOf(sum);
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final Object BTOTALA(Table t, Object value, String items, String column) {
        try {
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.first();
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (items.equals(obj1)) {
                    TableColumn tcolumn = t.getColumn(column);
                    tcolumn.setDataSetValueAt(d, value);
                    t.setCellValue(tcolumn, value, true);
                    d.post();
                    return value;
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final BigDecimal BTOTALU(Table t, String items, String ip, boolean flag) {
        try {
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.row();
            d.first();
            long sum = 0;
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (items.indexOf(String.valueOf(obj1)) >= 0) {
                    BigDecimal value = d.getBigDecimal("usum");
                    sum += value.longValue();
                }
                if (ip.equals(obj1)) {
                    TableColumn column = t.getColumn("usum");
                    column.setDataSetValueAt(d, BigDecimal.valueOf(sum));
                    t.setCellValue(column, BigDecimal.valueOf(sum), true);
                    d.post();
                    return BigDecimal.valueOf(sum);
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final BigDecimal BTOTALR(Table t, String items, String ip, boolean flag) {
        try {
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.row();
            d.first();
            long sum = 0;
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (items.indexOf(String.valueOf(obj1)) >= 0) {
                    BigDecimal value = d.getBigDecimal("rsum");
                    sum += value.longValue();
                }
                if (ip.equals(obj1)) {
                    TableColumn column = t.getColumn("rsum");
                    column.setDataSetValueAt(d, BigDecimal.valueOf(sum));
                    t.setCellValue(column, BigDecimal.valueOf(sum), true);
                    d.post();
                    return BigDecimal.valueOf(sum);
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final Object BTOTALB(Table t, Object obj, String items, boolean flag) {
        try {
            if (obj == null) {
                return null;
            }
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.row();
            d.first();
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (obj1.equals(items)) {
                    TableColumn column = t.getColumn("brate");
                    column.setDataSetValueAt(d, obj);
                    t.setCellValue(column, obj, true);
                    d.post();
                    return obj;
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final String curUserCode() {
        return ErpdataConfig.currentConfig.curUserCode;
    }

    public int defaultYear;
    public int defaultMonth;
    public int defaultDay;

// ----------------------------------------------------------------------------
// 基本函数
// ----------------------------------------------------------------------------
    public static final int mod(int i1, int i2) {
        if (i2 != 0) {
            return i1 % i2;
        } else {
            return 0;
        }
    }

    public static final boolean isNull(Object obj) {
        if (obj == null) {
            return true;
        }
        return false;
    }

    public static final BigDecimal toCur(Object n) {
        return toCur(n, 2);
    }

    public static final BigDecimal toCur(Object n, int scale) {
        BigDecimal ret = null;
        if (n instanceof Number) {
            Number n1 = (Number) n;
            ret = (BigDecimal) Type.toNumber(n1, BigDecimal.class);
        } else if (n instanceof String) {
            try {
                String s = ((String) n).trim();
                ret = new BigDecimal(s);
            } catch (Exception e) {
            }
        }
        if (ret != null) {
            return ret.setScale(scale, BigDecimal.ROUND_HALF_UP);
        } else {
            return ret;
        }
    }

    public static final int toInt(Object n) {
        int ret;
        if (n instanceof Number) {
            Number n1 = (Number) n;
            ret = n1.intValue();
        } else if (n instanceof String) {
            try {
                String s = ((String) n).trim();
                ret = Integer.parseInt(s);
            } catch (Exception e) {
                ret = 0;
            }
        } else {
            ret = 0;
        }
        return ret;
    }

    public static final String toString(Object obj) {
        if (obj instanceof java.util.Date) {
            return Utilities.dateToString((java.util.Date) obj);
        }
        if (obj != null) {
            return obj.toString();
        }
        return null;

    }

    public static final String toformatStr(Object obj) // 将数字转换为货币格式字符串
    {
        if (obj instanceof java.math.BigDecimal) {
            return Utilities.format((BigDecimal) obj, 2, 4, 1);
        } else if (obj instanceof Integer) {
            return Utilities.format(((Integer) obj).intValue(), 2, 4, true);

        }
        return null;

    }

    public static final java.util.Date toDate(int year, int month, int day) {
        return Utilities.toDate(year, month, day);
    }

    public static final java.util.Date toDate(String str) {
        return Utilities.toDate(str);
    }

    public static final int toDay(java.util.Date date1, java.util.Date date2) {
        int days = 0;
        long dd = 0;
        long ll = 0;
        try {
            dd = date1.getTime() - date2.getTime();//毫秒数
            ll = dd / 1000 / 60 / 60 / 24; //天数
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String s = String.valueOf(ll);
        days = Integer.parseInt(s);
        return days;
    }

    public static void main(String args[]) {
        System.out.println(toDay(toDate("2007-05-09"), toDate("2007-05-01")));
    }

    public PrepareVoucher prepareVoucher;

// ----------------------------------------------------------------------------
// 取数函数
// ----------------------------------------------------------------------------
    /**
     * 取凭证数据 (getVoucherDataByDay 的快捷方式)。
     *
     * @param qcode 科目代码条件
     * @param field 取数字段
     * @return 取得的数字，出错时返回 null。
     */
    public final Number getVoucherDataByDay(String qcode, int vdc, String field) {
        return getVoucherDataByDay(qcode, vdc, field, defaultYear, defaultMonth, defaultDay, defaultDay);

    }

    public final static Number getVoucherDataByDay(String qcode, int vdc, String field, int year, int month, int day1, int day2) {
        Vector v = new Vector();
        parseBalanceCodeFilter(qcode, v, 0);
        String qstr;
        if (vdc == 0) {
            qstr = "*vdc";
        } else {
            qstr = "";
        }

        field += qstr;

        String dq = JDBC.sqlDateConstant(year, month, day1);
        String dq2 = JDBC.sqlDateConstant(year, month, day2);
        String sql = "select SUM(" + field + ") from ivoucher where vdate between "
                + dq + " and " + dq2;
        if (vdc != 0) {
            sql += " and vdc=" + vdc;
        }

        for (int i = 0; i < v.size(); i++) {
            String cc = (String) v.elementAt(i);
            if (cc.length() < 2) {
                continue;
            }
            char typ = cc.charAt(0);
            if (typ >= 'a' && typ <= 'z') {
                sql += " and " + typ + "code like '" + cc.substring(1) + "'";
            }
        }
        if (MainApp.isDebug) {
            Message.out.println(sql);
        }
        try {
            Object obj = JDBC.sqlSelect1(sql);
            if (obj instanceof Number) {
                return (Number) obj;
            }

        } catch (SQLException ex) {
            Message.printException(ex, false);
            return null;
        }
        return null;
    }

// ----------------------------------------------------------------------------
// 和界面相关的函数集合
// ----------------------------------------------------------------------------
    public static final double askTextAsDouble(String title, String prompt) {
        return DialogPanel.askTextAsDouble(title, prompt);
    }

    public static final String askText(String title, String prompt) {
        return DialogPanel.askText(title, prompt, null, 40);
    }

    public static final void printMessage(Object msg) {
        Message.out.print(msg);
    }

    public static final void printlnMessage(Object msg) {
        Message.out.println(msg);
    }

    public static final void printlnMessage() {
        Message.out.println();
    }

    public static final void debugPrintln(Object obj) {
        if (MainApp.isDebug) {
            Message.out.println(obj);
        }
    }

    public static final void showInformationDialog(String title, String message) {
        Message.showInformationDialog(title, message);
    }

    public static final int showQuestionDialog(String title, String message) {
        return Message.showQuestionDialog(title, message);
    }

// ----------------------------------------------------------------------------
// 数组相关函数
// ----------------------------------------------------------------------------
    public static final int arrayLength(Object array) {
        if (isArray(array)) {
            return Array.getLength(array);
        } else {
            return 0;
        }
    }

    public static final boolean isArray(Object obj) {
        if (obj == null) {
            return false;
        }
        Class class1 = obj.getClass();
        if (class1.isArray()) {
            return true;
        }
        return false;
    }

    public static final Object getArrayElement(Object array, int index) {
        if (isArray(array)) {
            return Array.get(array, index);
        } else {
            return null;
        }
    }

    public static final void setArrayElement(Object array, int index, Object value) {
        if (isArray(array)) {
            Array.set(array, index, value);
        }
    }

// ----------------------------------------------------------------------------
// 字符串相关函数
// ----------------------------------------------------------------------------
    public static final String stringLeft(String s, int length) {
        if (s == null) {
            return s;
        }
        if (length < s.length()) {
            return s.substring(0, length);
        }
        return s;
    }

    public static final String stringMid(String s, int postion) {
        if (s == null) {
            return s;
        }
        if (postion < s.length()) {
            return s.substring(postion);
        }
        return null;
    }

    public static final String stringRight(String s, int length) {
        if (s == null) {
            return null;
        }
        int c = s.length() - length;
        if (c <= 0) {
            return s;
        }
        return s.substring(c);
    }

    public static final boolean StrLike(String str1, String str2) {
        int c = str1.indexOf(str2);
        if (c >= 0) {
            return true;
        }
        return false;
    }

    public static final String stringMid(String s, int start, int end) {
        if (s == null) {
            return null;
        }

        if (end >= s.length()) {
            return s.substring(start);
        }
        return s.substring(start, end);
    }

    public static final int stringLength(String s) {
        if (s != null) {
            return s.length();
        }
        return 0;
    }

// ----------------------------------------------------------------------------
    /**
     * 构造满足 year 和 month 的 SQL 语句片段。
     *
     * @param year 年度，可以为 0 (表示默认年度)。
     * @param month1 开始月份，可以为 0 (表示默认月份)。
     * @param month2 结束月份，可以为 0 (表示默认值，等于 month1)。
     * @param yearfield 年度字段名。给 null 表示使用默认字段名 "year"。
     * @param monthfield 月份字段名。给 null 表示使用默认字段名 "month"。
     * @return 月份区间的 SQL 条件片断。
     */
    public final String buildDateFilter(int year, int month1, int month2, String yearfield, String monthfield) {
        if (year == 0) {
            year = defaultYear;
        }
        if (month1 == 0) {
            month1 = defaultMonth;
        }
        if (month2 == 0) {
            month2 = month1;
        }
        if (yearfield == null) {
            yearfield = "year";
        }
        if (monthfield == null) {
            monthfield = "month";
        }

        String s;
        if (month1 == month2) {
            s = yearfield + '=' + year + " and " + monthfield + '=' + month1;
        } else {
            s = yearfield + '=' + year + " and " + monthfield + " between "
                    + month1 + " and " + month2;
        }

        return s;
    }

    /**
     * 取凭证编码类数据函数。 <P>
     *
     * 根据凭证编码 (rcode) 范围、辅助核算编码 (acode)、bcode、年度及月份区间等条件，
     * 合计凭证表 (ivoucher) 与 jvoucher 表中满足条件的数据。
     *
     * @param rcode 凭证编码条件
     * @param acode 辅助核算编码条件
     * @return 合计结果，不是数字时返回 null。
     */
    public final Number getCashData(String rcode, String acode) throws SQLException, TacErrorException, melrarix.util.Type.TypeErrorException, InvocationTargetException, IllegalAccessException, CloneNotSupportedException {
        return getCashData(rcode, acode, (String) null, 0, 0, 0, 0, true);
    }

    public final Number getCashData(String rcode, String acode, String bcode) throws SQLException, TacErrorException, melrarix.util.Type.TypeErrorException, InvocationTargetException, IllegalAccessException, CloneNotSupportedException {
        return getCashData(rcode, acode, bcode, 0, 0, 0, 0, true);
    }

    public final Number getCashData(String rcode, String acode, int month1, int month2) throws SQLException, TacErrorException, melrarix.util.Type.TypeErrorException, InvocationTargetException, IllegalAccessException, CloneNotSupportedException {
        return getCashData(rcode, acode, (String) null, 0, month1, month2, 0, true);
    }

    public final Number getCashData(String rcode, String acode, String bcode, int month1, int month2) throws SQLException, TacErrorException, melrarix.util.Type.TypeErrorException, InvocationTargetException, IllegalAccessException, CloneNotSupportedException {
        return getCashData(rcode, acode, bcode, 0, month1, month2, 0, true);
    }

    public final Number getCashData(String rcodes, String acode, String bcode, int year, int month1, int month2, int action, boolean rmb) throws SQLException, TacErrorException, melrarix.util.Type.TypeErrorException, InvocationTargetException, IllegalAccessException, CloneNotSupportedException {
        String codec, rmbc;

        acode = Utilities.replaceAccessStyleSqlPattern(acode);
        rcodes = Utilities.replaceAccessStyleSqlPattern(rcodes);

        String datefilter = buildDateFilter(year, month1, month2, null, null);
        if (action == 1 || action == -1) {
            datefilter += " and vdc=" + action;
            codec = "rmb";
            rmbc = "jvoucher.rmb";
        } else {
            codec = "vdc*rmb";
            rmbc = "vdc*jvoucher.rmb";
        }//if
        if (acode != null) {
            datefilter += " and acode like '" + acode + "'";
        }
        if (bcode != null) {
            datefilter += " and bcode like '" + bcode + "'";
        }

        String sql1 = "select SUM(" + codec
                + ") from ivoucher where rcode like '" + rcodes + "' and " + datefilter;
        String rowId = "id";
        // database type 4 identifies ivoucher rows by rowid
        if (JDBC.currentDatabaseType == 4) {
            rowId = "rowid";
        }
        String sql2 = "select SUM(" + rmbc + ") from ivoucher,jvoucher"
                + " where ivoucher." + rowId + "=jvoucher.vid and jvoucher.rcode like '" + rcodes + "'"
                + " and " + datefilter;
        Object result1 = JDBC.sqlSelect1(sql1);
        Object result2 = JDBC.sqlSelect1(sql2);
        if (MainApp.isDebug) {
            Message.out.println(sql1 + ":" + result1);
            Message.out.println(sql2 + ":" + result2);
        }
        Object result = tacOp2(48, result1, result2);
        if (result instanceof Number) {
            return (Number) result;
        }
        return null;
    }

    public static final void messageBox(String title, String message) {
        Message.showInformationDialog(title, message);
    }

    /**
     * 取数据集某列的值。row 为 -1 时取当前行。
     */
    public static final Object getDataSetColumnValue(DataSet dataSet, int row, String column) {
        try {
            Variant v = new Variant();
            if (row == -1) {
                dataSet.getVariant(column, v);
            } else {
                dataSet.getVariant(column, row, v);
            }
            return v.getAsObject();
        } catch (Exception ex) {
            Message.printException(ex, MainApp.isDebug);
            return null;
        }
    }

    public static final Object getDataSetColumnValue(DataSet dataSet, String column) {
        return getDataSetColumnValue(dataSet, -1, column);
    }

    public static final Number toNumber(Object obj) {
        if (obj == null || obj instanceof Number) {
            return (Number) obj;
        }
        if (obj instanceof String) {
            String s = (String) obj;
            if (s.indexOf('.') < 0) {
                try {
                    return Integer.valueOf(s.trim());
                } catch (Exception e) {
                }
            } else {
                try {
                    return Double.valueOf(s.trim());
                } catch (Exception e) {
                }
            }
        } else if (obj instanceof Character) {
            return Integer.valueOf(((Character) obj).charValue());
        }
        return Integer.valueOf(0);
    }

    public static final char toChar(Object obj) {
        if (obj instanceof Number) {
            return (char) ((Number) obj).intValue();
        }
        if (obj instanceof String && ((String) obj).length() > 0) {
            return ((String) obj).charAt(0);
        }
        return '\0';
    }

    /**
     * 从工资数据表 (salarydata) 合计指定字段。
     */
    public static final Number getGzData(int year, int month1, int month2, String field, String bcode) {
        String mq = (month1 != month2) ? "month between " + month1 + " and " + month2
                : "month=" + month1;
        String sql = "select sum(" + field + ") from salarydata where year=" + year + " and " + mq;
        if (bcode != null) {
            sql += " and bcode like '" + Utilities.replaceAccessStyleSqlPattern(bcode) + "'";
        }
        if (MainApp.isDebug) {
            Message.out.println(sql);
        }
        try {
            return (Number) JDBC.sqlSelect1(sql);
        } catch (Exception ex) {
            Message.printException(ex, MainApp.isDebug);
            return null;
        }
    }

    public static final Number getGzData(int year, int month, String field, String bcode) {
        return getGzData(year, month, month, field, bcode);
    }

    public final Number getGzData(String field, String bcode) {
        return getGzData(defaultYear, defaultMonth, defaultMonth, field, bcode);
    }

  protected void newPrepareVoucher() {
    if (prepareVoucher == null) {
      prepareVoucher = new PrepareVoucher();
    }
  }

  public PrepareVoucher getPrepareVoucher() {
    newPrepareVoucher();
    return prepareVoucher;
  }

  public void setPromptGenVoucher(int promptgenvoucher) {
    newPrepareVoucher();
    prepareVoucher.promptGenVoucher = promptgenvoucher;
  }

  public void setEnableInsertVoucher(boolean flag) {
    newPrepareVoucher();
    prepareVoucher.setEnableInsert(flag);
  }

  public final Object getCurrentVHD() {
    // prepareVoucher 可能尚未创建，此时返回 null
    return (prepareVoucher != null) ? prepareVoucher.getCurrentVHD() : null;
  }

}
