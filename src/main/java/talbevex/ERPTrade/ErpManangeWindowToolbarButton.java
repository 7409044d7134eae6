/*
 * Keeps a reference to the window and returns one shared Insets object from getInsets, so the
 * padding does not depend on the border.
 */
package talbevex.ERPTrade;

import java.awt.Insets;

/**
 * ExtButton with a fixed 2-pixel inset on every side.
 */
class ErpManangeWindowToolbarButton extends ErpManangeWindow.ExtButton {
    Insets insets;
    final ErpManangeWindow erpWindow;
    ErpManangeWindowToolbarButton(ErpManangeWindow window, String caption) {
        super(caption);

        this.erpWindow = window;
        insets = new Insets(2,2,2,2);

    }
    public Insets getInsets() {
        return insets;
    }

}
