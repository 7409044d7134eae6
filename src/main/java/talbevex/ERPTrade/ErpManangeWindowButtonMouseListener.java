/*
 * Adapts AWT mouse callbacks for a button nested in ErpManangeWindow: enter, exit, press and
 * release go unchanged to the matching thisButton_ methods. Clicks, moves and drags keep
 * MouseAdapter's empty defaults.
 */
package talbevex.ERPTrade;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse events to the owning ExtButton, which handles hover and press on its own.
 */
class ErpManangeWindowButtonMouseListener extends MouseAdapter {
    final ErpManangeWindow.ExtButton button;
    ErpManangeWindowButtonMouseListener(ErpManangeWindow.ExtButton button) {
        super();
        this.button = button;

    }
    public void mouseEntered(MouseEvent e) {
        button.thisButton_mouseEntered(e);
    }
    public void mouseExited(MouseEvent e) {
        button.thisButton_mouseExited(e);
    }
    public void mousePressed(MouseEvent e) {
        button.thisButton_mousePressed(e);
    }
    public void mouseReleased(MouseEvent e) {
        button.thisButton_mouseReleased(e);
    }

}
