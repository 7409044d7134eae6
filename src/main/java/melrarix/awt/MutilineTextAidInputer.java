/*
 * Aid inputer that edits text in a scrolling multi-line area inside a dialog, and returns the
 * edited text when the dialog result is 0, otherwise null.
 */
package melrarix.awt;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import melrarix.util.AidInputer;
import melrarix.util.wtool.SnMultEdit;

public class MutilineTextAidInputer extends DialogPanel implements AidInputer
{
    private String title;
    private final JTextArea textArea;
    
  public JTextArea getTextArea(){  return textArea; }

    public MutilineTextAidInputer(String title)
    {
	this(title, 0, 0);
    }

    public MutilineTextAidInputer(String title, int rows, int cols)
    {
	// A size of 0 falls back to 18 rows or 40 columns.
	if (cols == 0)cols = 40;
	if (rows == 0)rows = 18;
	this.title = title;
	JTextArea textArea;
	// Any Throwable from creating SnMultEdit falls back to a plain text area.
	try{ textArea = new SnMultEdit(rows, cols); }
	catch(Throwable thrw) { textArea = new JTextArea(rows, cols); }
	this.textArea = textArea;
	// The popup menu registers itself as a mouse listener on the area, so no reference to it is
	// kept here.
	new PopupMenuForTextArea(textArea);
	setLayout(new BorderLayout());
	add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    public String doAidInput(java.awt.Component comp, String text, int aidMode)
    {
	textArea.setText(text);
	if (showDialog(comp, title) == 0)
	    return textArea.getText();
	else
	    return null;
    }
    public int autoNewlineCols;
}
