/*
 * Offers a combo box of 27 colors that is filled once and painted as solid swatches. The
 * constructor loads its own model with every mix of three channel levels and installs the
 * renderer. The renderer draws each cell as a filled rectangle and outlines the selected one.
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

final class ColorComboBox extends JComboBox {
    
    /**
     * One component is reused for every cell: getListCellRendererComponent stores the value and
     * the selection flag, and paintComponent reads them back when the list paints.
     */
    static class ColorCellRenderer extends JComponent implements ListCellRenderer {
        Color curValue;
        boolean isCurSelected;
        final ColorComboBox owner;

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Dimension size = getSize();

            // A null value, such as an empty selection, paints no swatch.
            if (curValue == null)
                return;
            g.setColor(curValue);
            g.fillRect(0, 0, size.width, size.height);
            if (isCurSelected) {
                // The outline uses the inverse color so it stays visible on any swatch; for
                // example, (255,128,0) gets (0,127,255).
                g.setColor(
                        new Color(255 - curValue.getRed(),
                                255 - curValue.getGreen(), 255 - curValue.getBlue()));
                g.drawRect(0, 0, size.width - 1, size.height - 1);
            }
        }

        public Component getListCellRendererComponent(JList jList, Object color, int param2, boolean isSelected, boolean param4) {
            curValue = (Color)color;
            isCurSelected = isSelected;
            return this;
        }

        public ColorCellRenderer(ColorComboBox combo) {
            owner = combo;
            setOpaque(true);
            setPreferredSize(new Dimension(50, 17));
        }
    }
    
    
    static class ColorComboBoxModel extends AbstractListModel implements ComboBoxModel {
        Vector colorBuffer;
        Object currentValue;
        final ColorComboBox owner;

        public void addColor(Color color) {
            colorBuffer.addElement(color);
        }

        public void setSelectedItem(Object item) {
            currentValue = item;
            // The range -1..-1 tells JComboBox that the selection changed rather than the
            // elements, so it reads getSelectedItem again.
            fireContentsChanged(this, -1, -1);
        }

        public Object getSelectedItem() {
            return currentValue;
        }

        public int getSize() {
            return colorBuffer.size();
        }

        public Object getElementAt(int index) {
            return colorBuffer.elementAt(index);
        }

        public ColorComboBoxModel(ColorComboBox cb) {
            owner = cb;
            colorBuffer = new Vector();
        }
    }
    
    

    protected ColorComboBoxModel listModel;

    public ColorComboBox() {
        listModel = new ColorComboBoxModel(this);
        int r, g, b;
        int rgb[] = new int [] {
            0, 128, 255
        };
        // Red varies slowest and blue fastest, so index 0 is (0,0,0), index 1 is (0,0,128) and
        // index 26 is (255,255,255).
        for (r = 0; r <= 2; r++) {
            for (g = 0; g <= 2; g++) {
                for (b = 0; b <= 2; b++) {
                    Color color = new Color(rgb[r], rgb[g], rgb[b]);
                    listModel.addColor(color);
                }
            }
        }
        setModel(listModel);
        setRenderer(new ColorCellRenderer(this));
    }
    
    
}
