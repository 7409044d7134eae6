/*
 * Click handler for the checked radio button of an ErpRatify button panel.
 */
package talbevex.ERPTrade;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ErpRatifyRadioCheckClickListener extends MouseAdapter {
    final ErpRatify.ButtonPanel buttonPanel;
    ErpRatifyRadioCheckClickListener(ErpRatify.ButtonPanel buttonPanel) {this.buttonPanel=buttonPanel;
    }
    /**
     * Shows the time range dialog, selects the checked radio button, clears filterRowB and
     * refreshes; errors are ignored.
     */
    public void mouseClicked(MouseEvent e) {
      try {
      // If the dialog throws, the radio, filter and refresh steps are all skipped.
      ErpRatify.rdlg.showDialog("时间范围");
      buttonPanel.RadioUnCheck.setSelected(false);
      buttonPanel.RadioCheck.setSelected(true);
      // filterRowB is static, so this setting is shared by all ErpRatify instances.
      ErpRatify.filterRowB = false;
      buttonPanel.table.refresh();
      }catch (Exception ex) {
      }
    }

  }
