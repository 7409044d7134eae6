/*
 * Click handler for the unchecked radio button of an ErpRatify button panel; unlike the checked
 * one, it opens no dialog.
 */
package talbevex.ERPTrade;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ErpRatifyRadioUnCheckClickListener extends MouseAdapter {
    final ErpRatify.ButtonPanel buttonPanel;
    ErpRatifyRadioUnCheckClickListener(ErpRatify.ButtonPanel buttonPanel) {this.buttonPanel=buttonPanel;
    }
    /**
     * Selects the unchecked radio button, sets filterRowB and refreshes the table; errors are
     * ignored.
     */
    public void mouseClicked(MouseEvent e) {
      try {
      buttonPanel.RadioCheck.setSelected(false);
      buttonPanel.RadioUnCheck.setSelected(true);
      // The static flag is shared by every ErpRatify instance.
      ErpRatify.filterRowB = true;
      buttonPanel.table.refresh();
      }catch (Exception ex) {
      }
    }

  }
