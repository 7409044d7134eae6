/*
 * Offers a combo box of six line styles, each shown as a horizontal line across its cell. The
 * model holds the style numbers as Integers, so the combo's selected item is an Integer. The
 * renderer hands that number to AwtUtil.drawLine.
 */
package melrarix.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import melrarix.awt.AwtUtil;

final class LineComboBox extends JComboBox {
    
    
    /**
     * One component serves every cell; the values stored by getListCellRendererComponent are used
     * by the next paintComponent call.
     */
    static class LineCellRenderer extends JComponent implements ListCellRenderer {
        Integer curValue;
        boolean isCurSelected;
        final LineComboBox owner;

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Dimension size = getSize();

            Color color;
            // The selected entry is drawn in red and the others in black; a null value is drawn as
            // style 0.
            if (isCurSelected)
                color = Color.red;
            else
                color = Color.black;
            int i = 0;
            if (curValue != null)
                i = curValue.intValue();
            // The line runs the full width at half height, for example y = 8 at the preferred
            // height of 17.
            AwtUtil.drawLine(g, 0, size.height / 2, size.width, size.height / 2, color, i, 1);
        }

        public Component getListCellRendererComponent(JList jList, Object value, int param2, boolean isSelected, boolean param4) {
            curValue = (Integer)value;
            isCurSelected = isSelected;
            return this;
        }

        public LineCellRenderer(LineComboBox combo) {
            owner = combo;
            setOpaque(true);
            setPreferredSize(new Dimension(64, 17));
        }
    }
    
    
    static class LineComboBoxModel extends AbstractListModel implements ComboBoxModel {
        Vector styleBuffer;
        Object currentValue;
        final LineComboBox owner;

        public void addLineStyle(int style) {
            styleBuffer.addElement(new Integer(style));
        }

        public void setSelectedItem(Object item) {
            currentValue = item;
            // The range -1..-1 signals a selection change, which JComboBox answers by reading
            // getSelectedItem again.
            fireContentsChanged(this, -1, -1);
        }

        public Object getSelectedItem() {
            return currentValue;
        }

        public int getSize() {
            return styleBuffer.size();
        }

        public Object getElementAt(int index) {
            return styleBuffer.elementAt(index);
        }

        public LineComboBoxModel(LineComboBox cb) {
            owner = cb;
            styleBuffer = new Vector();
        }
    }
    
    
    
    

    protected LineComboBoxModel listModel;

    public LineComboBox() {
        listModel = new LineComboBoxModel(this);
        int i;
        // The list order is styles 1 to 5 followed by 0, so style 0 is the last entry.
        int j[] = new int [] {
            1, 2, 3, 4, 5, 0
        };
        for (i = 0; i < j.length; i++)
            listModel.addLineStyle(j[i]);

        setModel(listModel);
        setRenderer(new LineCellRenderer(this));
    }
}
