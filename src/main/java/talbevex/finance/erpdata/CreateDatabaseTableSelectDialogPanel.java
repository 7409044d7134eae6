/*
 * Dialog panel over a JList of table names: onOkExit lets the OK exit through only when at least
 * one entry is selected, and returns false for an empty selection.
 */
package talbevex.finance.erpdata;

import javax.swing.JList;

import melrarix.awt.DialogPanel;

class CreateDatabaseTableSelectDialogPanel extends DialogPanel {
      private final JList tabList;

      CreateDatabaseTableSelectDialogPanel(JList list) {
          tabList = list;
      }

      protected boolean onOkExit() {
          int[] selectedNameIndices = tabList.getSelectedIndices();
          if(selectedNameIndices.length > 0) 
              return true;
          else
              return false;
      }
  }
