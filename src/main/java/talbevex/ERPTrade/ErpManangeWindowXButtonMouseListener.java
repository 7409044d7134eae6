/*
 * Passes enter, exit, press and release events unchanged to the matching thisButton_ methods of
 * one ErpManangeWindowX.ExtButton; all other mouse events keep MouseAdapter's empty defaults.
 */
package talbevex.ERPTrade;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse events to the owning ExtButton of ErpManangeWindowX.
 */
class ErpManangeWindowXButtonMouseListener extends MouseAdapter {
    /**
     * The single button this listener drives, fixed at construction.
     */
    final ErpManangeWindowX.ExtButton button;
    ErpManangeWindowXButtonMouseListener(ErpManangeWindowX.ExtButton button) {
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
