/*
 * Compact button used with a table. getInsets returns the Insets object built in the constructor,
 * so layout uses those margins whatever border the button has.
 */
package melrarix.table;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * Button with fixed small insets of 1 pixel top and bottom and 2 pixels at the sides, which keep
 * it compact.
 */
class TableCompactButton extends JButton {
    Insets insets;
    final Table table;

    TableCompactButton(Table table, String buttonCaption) {
        super(buttonCaption);
        this.table = table;
        insets = new Insets(1, 2, 1, 2);
    }

    public Insets getInsets() {
        return insets;
    }
}
