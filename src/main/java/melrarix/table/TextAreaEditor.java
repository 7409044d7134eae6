package melrarix.table;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import melrarix.util.Utilities;

/**
 * Provides text editing of Table's cells, in a JTextArea, pasted into a JScrollPane.
 * @see javax.swing.JScrollPane
 * @see javax.swing.JTextArea
 */
public class TextAreaEditor
    extends JScrollPane
    implements TableCellRenderer, TableCellEditor {

  /**
   * Default constructor
   */
  public TextAreaEditor() {
    setBorder(BorderFactory.createLineBorder(Color.blue));
    setViewportView(textArea);
  }

  /**
   *
   * @param table Table
   * @param value Object
   * @param column TableColumn
   * @param cellSelected boolean
   * @param isFocused boolean
   * @return JComponent
   */
  public JComponent getTableCellRenderer(Table table, Object value,
                                         TableColumn column,
                                         boolean cellSelected, boolean isFocused) {
    // Returns null while this component is the active editor, because the same instance cannot
    // also paint other cells.
    if (table.getTableCellEditor() == this || inEditing) {
      return null;
    }

    renderer.setFont(table.getFont());

    // Stream values are read to text and then closed; on a read error value stays the stream and
    // its toString is shown.
    if (value instanceof InputStream) {
      try {
InputStream is = (InputStream) value;
value = Utilities.getTextFromInputStream( (InputStream) value);
is.close();
      }
      catch (IOException ex) {}

    }
    renderer.setText(value != null ? value.toString() : "");
    return renderer;
  }

  /**
   *
   * @param table Table
   * @param value Object
   * @param column TableColumn
   * @return JComponent
   */
  public JComponent startTableCellEditor(Table table, Object value,
                                         TableColumn column) {
    // A second start while editing returns the same editor and does not add the table's listeners
    // twice.
    if (inEditing) {
      return this;
    }

    textArea.setFont(table.getFont());
    textArea.setText(value != null ? value.toString() : "");
    textArea.addFocusListener(table);
    textArea.addKeyListener(table);
    textArea.getDocument().addDocumentListener(table);
    inEditing = true;
    return this;
  }

  /**
   *
   * @return JComponent
   */
  public JComponent getTableCellEditor() {
    return inEditing ? this : null;
  }

  /**
   *
   * @return JComponent
   */
  public JComponent getFocusRequestComponent() {
    return textArea;
  }

  /**
   *
   * @param table Table
   */
  public void endTableCellEditor(Table table) {
    // Removes exactly the listeners added in startTableCellEditor, so each start needs one end.
    textArea.removeFocusListener(table);
    textArea.removeKeyListener(table);
    textArea.getDocument().removeDocumentListener(table);
    inEditing = false;
  }

  /**
   *
   * @return Object
   */
  public Object getEditingValue() {
    return textArea.getText();
  }

  /**
   *
   * @param value Object
   * @param selected boolean : selected = true ,replace the current selection, else replace the whole text
   */
  public void setEditingValue(Object value, boolean selected) {
    if (selected) {
      // With selected true, only the current selection is replaced; otherwise the whole text is
      // set and the caret goes back to the start.
      textArea.replaceSelection(value != null ? value.toString() : null);
    }
    else {
      textArea.setText(value != null ? value.toString() : null);
      textArea.setCaretPosition(0);
    }
  }

  /**
   *
   * @param oldValue Object
   * @return boolean
   */
  public boolean isModified(Object oldValue) {
    // Compares text with oldValue, so a non-String oldValue always counts as modified.
    return !textArea.getText().equals(oldValue);
  }

  /**
   *
   * @param keyCode int
   * @param keyChar int
   * @return boolean
   */
  public boolean keyUnTraversable(int keyCode, int keyChar) {
    // Printable characters and the listed navigation and edit keys stay inside the text area
    // instead of moving to another cell.
    if (keyChar >= 0x20 && keyChar < 0xffff) {
      return true;
    }

    for (int i = 0; i < keysUnTraversable.length; i++) {
      if (keyCode == keysUnTraversable[i]) {
        return true;
      }
    }
    return false;
  }

  final JTextArea textArea = new JTextArea();
  final JTextArea renderer = new JTextArea();
  boolean inEditing = false;

  static int[] keysUnTraversable = {
      KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER, KeyEvent.VK_TAB,
      KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT,
      KeyEvent.VK_END, KeyEvent.VK_HOME, KeyEvent.VK_DELETE};

}
