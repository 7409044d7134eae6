package talbevex.finance.erpdata;

import javax.swing.JList;

import melrarix.awt.DialogPanel;

class CreateDatabaseClosure extends DialogPanel {
      private final JList tabList;

      CreateDatabaseClosure(JList list) {
          tabList = list;
      }

      /**
       * OK is accepted only when at least one list entry is selected.
       */
      protected boolean onOkExit() {
          int[] selectedNameIndices = tabList.getSelectedIndices();
          if(selectedNameIndices.length > 0) 
              return true;
          else
              return false;
      }
  }
