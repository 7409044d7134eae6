/*
 * Provides data entry for one kind of fixed-asset change in a grid; after fcode is edited the
 * row's fname, tcode, bcode and model are filled from the fa_card row with that code, the row's
 * year and month, and status=1. When no card matches or the lookup fails, those four fields are
 * cleared.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.sql.Connection;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;

/**
 * 实物形态变动的数据录入
 */

public class FAStatusChange extends GridTable {
    protected void onPostEditingValue(
                            DataSet dataset,
                            TableColumn tablecolumn) {
        super.onPostEditingValue(dataset, tablecolumn);

        // The holders are reused for other values: vFcode ends up with fname, vYear with tcode,
        // vMonth with bcode, and vModel with scode, which goes to model.
        Variant vFcode = new Variant();
        Variant vYear = new Variant();
        Variant vMonth = new Variant();
        Variant vModel = new Variant();
        Variant v1 = new Variant();
        if (tablecolumn.cellId.equals("fcode")) {
            /* 输入固定资产编号就自动输入其它相关信息 */
            try {
                dataset.getVariant("fcode", vFcode);
                dataset.getVariant("year", vYear);
                dataset.getVariant("month", vMonth);
                try {
                    // Quotes in fcode are doubled; a blank or non-numeric year or month makes
                    // parseInt throw into the catch below.
                    Object[][] rs = JDBC.sqlSelect3((Connection)null,
                        "select fcode,fname,tcode,bcode,scode from fa_card where fcode='"+
                        vFcode.toString().replace("'", "''")+"' and year="+Integer.parseInt(vYear.toString().trim())+" and month="+Integer.parseInt(vMonth.toString().trim())+" and status=1");
                    if (rs.length == 0) {
                        vFcode.setAssignedNull();
                        vYear.setAssignedNull();
                        vMonth.setAssignedNull();
                        vModel.setAssignedNull();
                        v1.setAssignedNull();
                    } else {
                        // Index 0 (fcode) is skipped; columns 1 to 4 are copied as strings.
                        vFcode.setAsObject(rs[0][1],Variant.STRING);
                        vYear.setAsObject(rs[0][2],Variant.STRING);
                        vMonth.setAsObject(rs[0][3],Variant.STRING);
                        vModel.setAsObject(rs[0][4],Variant.STRING);
                    }
                } catch (Exception e) {
                    // If the query fails the holders are cleared, as when no card matches, so the
                    // fields below are not set from the asset code, year and month.
                    Message.out.println(e);
                    vFcode.setAssignedNull();
                    vYear.setAssignedNull();
                    vMonth.setAssignedNull();
                    vModel.setAssignedNull();
                }
                // These writes run on every path, so cleared holders blank the four fields.
                dataset.setVariant("fname", vFcode);
                dataset.setVariant("tcode", vYear);
                dataset.setVariant("bcode", vMonth);
                dataset.setVariant("model", vModel);
            } catch (Exception e) {
                // Reached if reading the row or writing a field throws.
                Message.out.println(e);
            }
        }
    }
}
