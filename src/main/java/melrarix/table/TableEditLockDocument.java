/*
 * Text document whose inserts depend on the given table. Every insert asks Table.isTextInputLocked
 * at that moment, so the lock applies at once without rebuilding the field.
 */
package melrarix.table;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that drops every insert while the flag read from the table is set, which makes the
 * field read-only at those times.
 */
class TableEditLockDocument extends PlainDocument {
    final Table table;

    TableEditLockDocument(Table table) {
        this.table = table;
    }

    public void insertString(int offset, String s, AttributeSet attributeset)
            throws BadLocationException {
        // Blocked inserts are dropped silently and throw nothing, so typing or pasting into a
        // locked field simply has no effect.
        if (!Table.isTextInputLocked(table)) {
            super.insertString(offset, s, attributeset);
        }
    }
}
