/*
 * Grid that, on a double click, derives form-type macros from the static window argument and the
 * current row's tag column, then has the owning window build a form from the grid's data set.
 */
package talbevex.ERPTrade;

import java.awt.event.MouseEvent;

import melrarix.table.GridTable;

/**
 * Grid that opens a form for the current row when it is double-clicked.
 */
class ErpManangeWindowFormOpeningGrid extends GridTable {
    final ErpManangeWindow erpWindow;
    ErpManangeWindowFormOpeningGrid(ErpManangeWindow window) {
        super();

        this.erpWindow = window;

    }
    public void mouseClicked(MouseEvent mouseevent) {
        // Single clicks are ignored; only a click count of exactly 2 opens a form.
        if (mouseevent.getClickCount() == 2) {
            try {
                // Maps the window argument to a ztype: 4000 gives 4, 5000 gives 3, 6000 gives 2,
                // anything else gives 1.
                String ztype = ErpManangeWindow.arg.equals("4000")?"4":ErpManangeWindow.arg.equals("5000")?"3":ErpManangeWindow.arg.equals("6000")?"2":"1";
                ErpManangeWindow.macro.put("t_form.ztype",ztype);
               ErpManangeWindow.macro.put("ztype",ztype);
               // ftype is read from the row the data set is positioned on.
               ErpManangeWindow.macro.put("ftype", getDataSet().getString("tag"));

                // The macros must be set before newFormx runs, because they describe the form it
                // builds.
                erpWindow.newFormx(getDataSet());
            } catch (Exception e) {
                // Any failure is only printed, and macros written before it stay set.
                e.printStackTrace();
            }
        }
    }

}
