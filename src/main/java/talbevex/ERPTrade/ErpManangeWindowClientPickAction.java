/*
 * Runs a code picker over the ccode table, writes the chosen text back onto the popup button and
 * turns it into SQL fragments in the static macro table of ErpManangeWindow. The caption given at
 * construction decides which macro a pick fills, and an empty pick resets both the purchaser and
 * the bargainor filters.
 */
package talbevex.ERPTrade;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import melrarix.awt.SelectCodeDialog;
import melrarix.swing.JPopupButton;
import melrarix.util.Utilities;

/**
 * Popup action that lets the user pick a customer code and stores it as the PURCHASER or BARGAINOR
 * macro, depending on the action caption.
 */
class ErpManangeWindowClientPickAction extends AbstractAction {

    /**
     * The button whose text is both the current value handed to the picker and the place where the
     * result is shown.
     */
    public JPopupButton btn;
    final ErpManangeWindow erpWindow;
    public ErpManangeWindowClientPickAction(ErpManangeWindow window, String caption, JPopupButton btn) {
        super();
        
        erpWindow = window;
        super.putValue(Action.NAME, caption);
        this.btn = btn;
    }
    public void actionPerformed(ActionEvent event) {
        // Rows whose ccode is a single space are left out of the picker list.
        String sql = "select ccode,cname,shortcode from ccode where ccode<>' '";
        SelectCodeDialog selectcodedialog = new SelectCodeDialog(sql);
        String estr = btn.getText();

        // The placeholder caption is not passed to the picker as a current value, so the picker
        // starts empty.
        String str = selectcodedialog.doAidInput(btn, estr != null && !estr.equals("客户") ? estr : "", 1);
        btn.setText(str);
        // A null result from splitString is treated below as no pick.
        Object obj[] = Utilities.splitString(str, ':');
        // The caption stored by the constructor selects the branch: "买方客户" fills PURCHASER, and
        // any other caption fills BARGAINOR.
        if ((super.getValue(Action.NAME)).equals("买方客户")) {
          // When nothing is picked, both purchaser and bargainor are reset to match every row,
          // including rows where the column is null.
          if (obj == null) {

              btn.setText("全部");
            ErpManangeWindow.macro.put("PURCHASER","'%' or purchaser is null");
              ErpManangeWindow.macro.put("BARGAINOR","'%' or bargainor is null");
          }
          else {
              // Only the code part before the first ':' is used, with quotes doubled so it fits
              // inside a SQL string literal.
              ErpManangeWindow.macro.put("PURCHASER",new StringBuffer().append("'").append(sqlLiteral(obj[0])).append("'").toString());

          }
        } else {
          // This is the same reset as in the purchaser branch, so clearing either picker clears
          // both filters.
          if (obj == null) {

              btn.setText("全部");
            ErpManangeWindow.macro.put("BARGAINOR","'%' or bargainor is null");
            ErpManangeWindow.macro.put("PURCHASER","'%' or purchaser is null");
          }
          else {
              ErpManangeWindow.macro.put("BARGAINOR",new StringBuffer().append("'").append(sqlLiteral(obj[0])).append("'").toString());
          }
        }

    }

    /**
     * Doubles each single quote, so A'B becomes A''B; a null value passes through as null.
     */
    private static String sqlLiteral(Object value) {
        return value == null ? null : String.valueOf(value).replace("'", "''");
    }
}
