/*
 * Writes the macros first and calls treerefresh last, so the rebuild sees the new values. Any
 * exception, such as one thrown while reading a date, ends the handler silently: macros written
 * before the failure stay, and the tree is not refreshed.
 */
package talbevex.ERPTrade;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import melrarix.util.Utilities;

/**
 * On click, copies the date range, the bcode and the type filters into the shared macro table,
 * then rebuilds the tree.
 */
class ErpManangeWindowSearchClickListener extends MouseAdapter {
     final ErpManangeWindow erpWindow;
    ErpManangeWindowSearchClickListener(ErpManangeWindow window) {
        super();
        this.erpWindow = window;

    }
   public void mouseClicked(MouseEvent e) {
       try {
           // The dates pass through toDate and dateToString, so the macros hold the utility's
           // format and not the raw field text.
           Date dateFrom = Utilities.toDate(erpWindow.startDate.getText());
            Date dateTo = Utilities.toDate(erpWindow.endDate.getText());

           ErpManangeWindow.macro.put("SDATE",Utilities.dateToString(dateFrom, false));
           ErpManangeWindow.macro.put("EDATE",Utilities.dateToString(dateTo, false));
           Object obj[] = Utilities.splitString(erpWindow.bcodePicker.getText(), ':');
           // A trailing '%' turns the code into a prefix match, so a picked "01:Sales" becomes
           // "01%".
           ErpManangeWindow.macro.put("BCODE",new StringBuffer().append(obj[0]).append("%").toString());
           // The type macro uses only the part of the selected item before the first ':' followed
           // by '%', the same way as BCODE.
           obj = Utilities.splitString((String)erpWindow.typePicker.getSelectedItem(), ':');
           ErpManangeWindow.macro.put("TYPE",new StringBuffer().append(obj[0]).append("%").toString());
           erpWindow.treerefresh();
       } catch (Exception e1) {
       }
   }

}
