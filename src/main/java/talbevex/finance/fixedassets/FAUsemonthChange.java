/*
 * Provides data entry for one kind of fixed-asset change in a grid; after fcode is edited the
 * row's fname, tcode, bcode, scode and iyear are filled from the fa_card row with that code, the
 * row's year and month, and status=1. iyear gets the card's lifetime as an integer. A missing card
 * or any failure in the lookup clears all five fields.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.sql.Connection;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

/**
 * 使用月份变动的数据录入
 */

public class FAUsemonthChange extends GridTable {
    protected void onPostEditingValue(
                            DataSet dataset,
                            TableColumn tablecolumn) {
        super.onPostEditingValue(dataset, tablecolumn);

        Variant vFcode = new Variant();
        Variant vYear = new Variant();
        Variant vMonth = new Variant();
        Variant vModel = new Variant();
        Variant v1 = new Variant();
        // Only an edit of fcode triggers the lookup; other edits change nothing here.
        if (tablecolumn.cellId.equals("fcode")) {
            /* 输入固定资产编号就自动输入其它相关信息 */
            try {
                dataset.getVariant("fcode", vFcode);
                dataset.getVariant("year", vYear);
                dataset.getVariant("month", vMonth);
                try {
                    // Quotes in fcode are doubled; a blank or non-numeric year or month throws
                    // into the catch below, which clears every holder.
                    Object[][] rs = JDBC.sqlSelect3((Connection)null,
                        "select fcode,fname,tcode,bcode,scode,lifetime from fa_card where fcode='"+
                        vFcode.toString().replace("'", "''")+"' and year="+Integer.parseInt(vYear.toString().trim())+" and month="+Integer.parseInt(vMonth.toString().trim())+" and status=1");
                    if (rs.length == 0) {
                        vFcode.setAssignedNull();
                        vYear.setAssignedNull();
                        vMonth.setAssignedNull();
                        vModel.setAssignedNull();
                        v1.setAssignedNull();
                    } else {
                        // Index 0 (fcode) is skipped: fname, tcode, bcode and scode go into
                        // vFcode, vYear, vMonth and vModel as strings.
                        vFcode.setAsObject(rs[0][1],Variant.STRING);
                        vYear.setAsObject(rs[0][2],Variant.STRING);
                        vMonth.setAsObject(rs[0][3],Variant.STRING);
                        vModel.setAsObject(rs[0][4],Variant.STRING);
                        // Lifetime is converted to the data type of the usemonth column, yet it is
                        // written to iyear; a null lifetime throws here, and the fields are then
                        // cleared as for a failed lookup.
                        Utilities.setIntToVariant(((Number)rs[0][5]).intValue(),v1,dataset.getColumn("usemonth").getDataType());
                    }
                } catch (Exception e) {
                    Message.out.println(e);
                    vFcode.setAssignedNull();
                    vYear.setAssignedNull();
                    vMonth.setAssignedNull();
                    vModel.setAssignedNull();
                    v1.setAssignedNull();
                }
                // These writes happen on every path, so cleared holders blank all five fields.
                dataset.setVariant("fname", vFcode);
                dataset.setVariant("tcode", vYear);
                dataset.setVariant("bcode", vMonth);
                dataset.setVariant("scode", vModel);
                dataset.setVariant("iyear", v1);
            } catch (Exception e) {
                // Reached if reading the row or writing any field throws; fields written before
                // the failure keep their new values.
                Message.out.println(e);
            }
        }
    }
}
