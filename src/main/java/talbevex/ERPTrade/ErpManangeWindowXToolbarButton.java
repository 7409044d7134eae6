/*
 * Toolbar button for ErpManangeWindowX with a shared, constant Insets.
 */
package talbevex.ERPTrade;

import java.awt.Insets;

/**
 * ExtButton of ErpManangeWindowX with a fixed 2-pixel inset on every side.
 */
class ErpManangeWindowXToolbarButton extends ErpManangeWindowX.ExtButton {
    Insets insets;
    final ErpManangeWindowX erpWindow;
    ErpManangeWindowXToolbarButton(ErpManangeWindowX window, String caption) {
        // ExtButton is an inner class, so its constructor needs an enclosing window, which
        // window.super supplies.
        window.super(caption);

        this.erpWindow = window;
        insets = new Insets(2,2,2,2);

    }
    public Insets getInsets() {
        return insets;
    }

}
