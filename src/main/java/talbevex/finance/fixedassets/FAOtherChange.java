/*
 * Provides data entry for one kind of fixed-asset change: a validation hook that checks the
 * current row and an edit hook that fills the row from the asset card. getRowErrorText reads
 * required columns from the inherited dataSet and returns null or the joined messages.
 * onPostEditingValue runs after a cell edit; when the edited cell is fcode it builds a column list
 * from flddef, reads the matching fa_card row for the row's year and month with status=1, and
 * copies each value into the row converted to that column's type.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.sql.Connection;
import java.sql.Timestamp;

import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

/**
 * 其它变动的数据录入
 */

public class FAOtherChange extends RecordTable {
    /* 一切检查条件都要改这里! */
    protected String getRowErrorText() {
        // Stays null while every check passes; each failed check appends its message, so blank
        // fcode and ovalue give "编号不能为空！原值不能为空！".
        String errorText = null;
        // One holder is reused: each getVariant call overwrites it before that column is tested.
        Variant v1 = new Variant();

        try {
            dataSet.getVariant("fcode", v1);
            // A value counts as missing when it is null or only whitespace after trim.
            if (v1.isNull() || v1.toString().trim().length() == 0) {  //编码不能为空
                errorText = "编号不能为空！";
            }
            dataSet.getVariant("fname", v1);
            if (v1.isNull() || v1.toString().trim().length() == 0) {
                if (errorText != null) {
                    errorText = errorText + "名称不能为空！";
                } else {
                    errorText = "名称不能为空！";
                }
            }
            dataSet.getVariant("tcode", v1);
            if (v1.isNull() || v1.toString().trim().length() == 0) {
                if (errorText != null) {
                    errorText = errorText + "资产类别不能为空！";
                } else {
                    errorText = "资产类别不能为空！";
                }
            }
            dataSet.getVariant("bcode", v1);
            if (v1.isNull() || v1.toString().trim().length() == 0) {
                if (errorText != null) {
                    errorText = errorText + "资产部门不能为空！";
                } else {
                    errorText = "资产部门不能为空！";
                }
            }
            dataSet.getVariant("dcode", v1);
            if (v1.isNull() || v1.toString().trim().length() == 0) {
                if (errorText != null) {
                    errorText = errorText + "折旧方法不能为空！";
                } else {
                    errorText = "折旧方法不能为空！";
                }
            } else {
                // The comparison is exact with no trim, so only a dcode of exactly "02" adds the
                // wunit and ptworks checks.
                if (v1.toString().equals("02")) {
                    dataSet.getVariant("wunit", v1);
                    if (v1.isNull() || v1.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText = errorText + "工作量单位不能为空！";
                        } else {
                            errorText = "工作量单位不能为空！";
                        }
                    }
                    dataSet.getVariant("ptworks", v1);
                    if (v1.isNull() || v1.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText = errorText + "预计工作量不能为空！";
                        } else {
                            errorText = "预计工作量不能为空";
                        }
                    }
                }
            }
            // The remaining checks run whatever the dcode result was.
            dataSet.getVariant("bdate", v1);
            if (v1.isNull() || v1.toString().trim().length() == 0) {
                if (errorText != null) {
                    errorText = errorText + "始用日期不能为空！";
                } else {
                    errorText = "始用日期不能为空！";
                }
            }
            dataSet.getVariant("ovalue", v1);
            if (v1.isNull() || v1.toString().trim().length() == 0) {
                if (errorText != null) {
                    errorText = errorText + "原值不能为空！";
                } else {
                    errorText = "原值不能为空！";
                }
            }
        } catch (Exception e) {
        }
        // An exception while reading any column ends the checks, and the messages gathered up to
        // that point are returned, or null if none.
        return errorText;
    }

    /* 编辑数据值，输入固定资产编号就自动输入其它相关信息 */
    protected void onPostEditingValue(
        DataSet dataCurrent, TableColumn tableColumn) {
        // The base handling runs first, then the lookup below reads the already posted values of
        // the row.
        super.onPostEditingValue(dataCurrent, tableColumn);

        Variant vFcode = new Variant();
        Variant vYear = new Variant();
        Variant vMonth = new Variant();
        // Only an edit of fcode starts the lookup; edits of other cells leave the row as the base
        // class left it.
        if (tableColumn.cellId.equals("fcode")) {
            try {
                dataCurrent.getVariant("fcode", vFcode);
                dataCurrent.getVariant("year", vYear);
                dataCurrent.getVariant("month", vMonth);
                try {
                    // The names come from flddef for table id 221 except status, ordered by fldid;
                    // this order fixes which column of the card query lands in which field.
                    Object[][] rs1 = JDBC.sqlSelect3((Connection) null,
                                                     "select fldname from flddef where tblid=221 and (fldname not in('status')) order by fldid");
                    String sql = new String();
                    // Joins the names with commas, so names fcode, fname and year become
                    // "fcode,fname,year".
                    for (int i = 0; i < rs1.length; i++) {
                        if (sql.length() > 0) {
                            sql = sql + ",";
                        }
                        sql = sql + rs1[i][0].toString();
                    }
                    Variant[] v = new Variant[rs1.length];
                    // Quotes in fcode are doubled; year and month are trimmed and parsed, and a
                    // blank or non-numeric value throws into the inner catch so the row is left
                    // unchanged.
                    Object[][] rs = JDBC.sqlSelect3((Connection) null,
                                                    "select " + sql +
                                                    " from fa_card where fcode='" +
                                                    vFcode.toString().replace("'", "''") + "' and year=" +
                                                    Integer.parseInt(vYear.toString().trim()) + " and month=" +
                                                    Integer.parseInt(vMonth.toString().trim()) + " and status=1");
                    // The slots of v are still null at this point, so each one is created here
                    // before it is cleared when no card matches; the row's year and month stay, so
                    // another code can still be looked up.
                    if (rs.length == 0) {
                        for (int i = 0; i < rs1.length; i++) {
                            v[i] = new Variant();
                            if (rs1[i][0].toString().equals("year") || rs1[i][0].toString().equals("month"))
                                dataCurrent.getVariant(rs1[i][0].toString(), v[i]);
                            else
                                v[i].setAssignedNull();
                        }
                    } else {
                        // Only the first matching card row is used, and result column i belongs to
                        // name rs1[i] because both follow the same list.
                        for (int i = 0; i < rs1.length; i++) {
                            // The target type is taken from the row's own column; a name from
                            // flddef that the dataset lacks makes getColumn throw into the catch.
                            int dataType = dataCurrent.getColumn(rs1[i][0].toString()).getDataType();
                            Class c = Utilities.
                                getJavaClassFromVariantType(dataType);
                            v[i] = new Variant();
                            if (rs[0][i] == null) {
                                v[i].setAssignedNull();
                            } else if (rs[0][i] instanceof Number) {
                                // Numbers go to the column's Java class, except for data type code
                                // 10, where they become a BigDecimal with 8 as the second
                                // argument.
                                if (dataType == 10) {
                                    v[i].setAsObject(Type.
                                                     toBigDecimal( (Number) rs[0][
                                        i], 8), dataType);
                                } else {
                                    v[i].setAsObject(Type.toNumber(
                                       (Number) rs[0][i], c), dataType);
                                }
                            } else if (rs[0][i] instanceof Timestamp) {
                                v[i].setAsObject(Type.
                                                 toSqlTimestamp( (Timestamp) rs[
                                                                 0][i]), dataType);
                            } else {
                                // Any other value is stored as a string whatever the column's
                                // type.
                                v[i].setAsObject(rs[0][i],
                                                 Variant.STRING);
                            }
                        }
                    }
                    // Values are written only after every one has been built, so an error during
                    // conversion leaves the row untouched.
                    for (int i = 0; i < rs1.length; i++) {
                        dataCurrent.setVariant(rs1[i][0].toString(), v[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace(Message.out);
                    Message.out.println(e);
                }
            } catch (Exception e) {
                Message.out.println(e);
            }
        }
    }
}
