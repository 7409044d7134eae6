package talbevex.ERPTrade;

import java.awt.Insets;

/**
 * ExtButton with a fixed 2-pixel inset on every side.
 */
class ErpManangeWindowClosure3 extends ErpManangeWindow.ExtButton {
    Insets insets;
    final ErpManangeWindow erpWindow;
    ErpManangeWindowClosure3(ErpManangeWindow window, String caption) {
        super(caption);

        this.erpWindow = window;
        insets = new Insets(2,2,2,2);

    }
    public Insets getInsets() {
        return insets;
    }

}
