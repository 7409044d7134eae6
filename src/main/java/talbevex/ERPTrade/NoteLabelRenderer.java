/*
 * Table cell renderer that returns one shared panel for every cell. The panel holds three opaque
 * labels: an icon on the west, text in the centre and an attachment marker on the east. Each
 * render call changes only the background, pale green when the cell is selected and cleared
 * otherwise. The cell value is not used. The text comes from the title and contentText fields,
 * which setNoteText formats as HTML with the title in a fixed colour over a body that is white or
 * black.
 */
package talbevex.ERPTrade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class NoteLabelRenderer extends JPanel implements TableCellRenderer
{
    /**
     * ImageIcon(String) reads these files by path, which is resolved against the working
     * directory.
     */
    public static ImageIcon ATTACH_ICON = new ImageIcon("res/attach.gif");
    public static ImageIcon BLANK_ICON = new ImageIcon("res/blank.gif");

    private JLabel icon = new JLabel();
    private JLabel content = new JLabel();
    private JLabel attach = new JLabel();
    private String contentText;
	private String title;

    public NoteLabelRenderer() {

        setLayout(new BorderLayout());
        // The labels must be opaque for changeBackground's colours to be painted; a non-opaque
        // JLabel leaves its background unfilled.
        icon.setOpaque(true);
        content.setOpaque(true);
        attach.setOpaque(true);
        icon.setHorizontalAlignment(SwingConstants.CENTER);
        icon.setVerticalAlignment(SwingConstants.CENTER);
        content.setVerticalAlignment(SwingConstants.TOP);
        attach.setHorizontalAlignment(SwingConstants.CENTER);
        attach.setVerticalAlignment(SwingConstants.CENTER);
        add(icon, BorderLayout.WEST);
        add(content, BorderLayout.CENTER);
        add(attach, BorderLayout.EAST);
        setSize(getPreferredSize());
    }

	public Component getTableCellRendererComponent(JTable table,
												Object value,
												boolean isSelected,
												boolean hasFocus,
												int row,
												int column) {

	   changeBackground(isSelected);
	 // The same instance is returned for every cell, so nothing set here may depend on earlier
	 // cells.
	 return this;
   }	/*  end getTableCellRendererComponent()  */

	private void changeBackground(boolean isSelected) {

	 Color selectedColor    = new Color(160, 231, 160);

	 if(isSelected) {
	   icon.setBackground(selectedColor);
	   content.setBackground(selectedColor);
	   attach.setBackground(selectedColor);
	 }
	 else {
	   // A null background makes each label take its parent's background.
	   icon.setBackground(null);
	   content.setBackground(null);
	   attach.setBackground(null);
	 }
   }	/*  end changeBackground()  */

	private void setNoteText(boolean flag) {

	 // A true flag gives white body text, a false flag gives black.
	 String color = flag ? "#ffffff" : "#000000";

	 // Text over 120 characters is cut to 115 characters plus "...". A 200-character note becomes
	 // 118 characters. A null contentText throws here.
	 if(contentText.length() > 120)
	   contentText = contentText.substring(0, 115) + "...";

	 // The title and body are inserted into the HTML as they are, without escaping.
	 content.setText(new StringBuffer("<html><font color=#116677>").append(title)
									   .append("</font><br>").append("<font color=")
									   .append(color)
									   .append(">")
									   .append(contentText).append("</font></html>")
									   .toString());
   }	/*  end setNoteText()  */

	public String getContent() {

	 return(contentText);
   }

	public String getTitle() {

	 return(title);
   }
}		/*  end class NoteLabelRenderer  */
