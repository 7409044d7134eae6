/*
 * Lets the query dialog recompute whether OK may be enabled after every key release on the
 * component this listener is added to.
 */
package talbevex.query;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import melrarix.util.Message;

 /**
  * Key listener that lets the dialog re-check whether OK may be enabled.
  */
 class QueryDialogPanelOkStateKeyListener extends KeyAdapter
  {
    /**
     * The dialog whose OK state is refreshed; set once in the constructor.
     */
    final QueryDialogPanel panel;

    QueryDialogPanelOkStateKeyListener(QueryDialogPanel panel)
    {
      this.panel = panel;
    }

    // re-evaluates the OK button state after each key release
    public void keyReleased(KeyEvent e)
    {
      try
      {
        panel.setOkEnabled();
      }
      catch(Exception ex)
      {
        // Errors are printed and swallowed so typing is never interrupted.
        ex.printStackTrace(Message.out);
      }
    }


  }
