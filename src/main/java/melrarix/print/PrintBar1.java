/*
 * Builds the formatting toolbar for a print-format designer: font name, size and colour combos,
 * line style and width combos, and seven toggle buttons for formula display, bold, italic, three
 * alignments and the ruler. The owner pane must be set with setOwnerPane before any user action,
 * because actionPerformed forwards every change to it. The pane pushes the current cell's state
 * back through the indicate and respone methods, and reads the user's choices back through the
 * getCurSel methods. Font names fill in on a background thread started by EnumFontFaceName, only
 * while the name combo is still empty.
 */
package melrarix.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import melrarix.util.Utilities;

final class PrintBar1 extends JToolBar implements ActionListener {
    /**
     * Every combo added to the bar uses this toolbar as its action listener; lineStyleCombo holds
     * Integer items and the other plain combos hold String items, which the getters cast to.
     */
    JComboBox fontNameCombo, fontSizeCombo;
    ColorComboBox colorCombo;
    LineComboBox lineStyleCombo;
    JComboBox lineWidthCombo;
    PrintFormatDesign ownerPane;
    ButtonGroup group; // radio button align
    /**
     * Fixed order used by index everywhere: 0 formula display, 1 bold, 2 italic, 3 left, 4 centre,
     * 5 right, 6 ruler.
     */
    public JToggleButton buttons[];

    private static class EnumFontThread extends Thread {
        JComboBox fontList;
        final PrintBar1 bar;

        public void run() {
            try {
                GraphicsEnvironment ge = GraphicsEnvironment.
                        getLocalGraphicsEnvironment();
                Font[] list = ge.getAllFonts();
                // Names whose first character tests as ASCII are appended, and other names are
                // inserted at position 0, so non-ASCII names end up at the head of the list in
                // reverse discovery order.
                for (int i = 0; i < list.length; i++) {
                    String name = list[i].getFontName();
                    if (name != null && name.length() > 0) {
                        if (name.charAt(0) >= 0 && name.charAt(0) <= 0x7F)
                            fontList.addItem(name);
                        else
                            fontList.insertItemAt(name, 0);
                    }
                }

            } catch (Exception err) {}
        }

        public EnumFontThread(PrintBar1 parent, JComboBox fontList) {
            bar = parent;
            this.fontList = fontList;
        }
    }

    public PrintBar1() {
        ownerPane = null;
        fontNameCombo = new JComboBox();
        fontSizeCombo = new JComboBox();
        colorCombo = new ColorComboBox();
        lineStyleCombo = new LineComboBox();
        lineWidthCombo = new JComboBox();
        group = new ButtonGroup();
        // Seven entries, matching the seven tooltips and icon files below.
        buttons = new JToggleButton[7];

        // some dimension
        Dimension sep = new Dimension(0x04, 0x00);

        // layout
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // combobox of font name
        fontNameCombo.setToolTipText("字体名");
        add(fontNameCombo);
        Dimension dm = new Dimension(128, 24);
        fontNameCombo.setPreferredSize(dm);
        fontNameCombo.setMaximumSize(dm);
        fontNameCombo.setMinimumSize(dm);
        fontNameCombo.addActionListener(this);

        // combobox of font size
        fontSizeCombo.setToolTipText("字体大小");
        // Must run before the combo is given a listener, so filling it and preselecting 16 do not
        // reach the owner pane.
        EnumFontSize();
        add(fontSizeCombo);
        fontSizeCombo.addActionListener(this);

        // colorcombox: font color/pen color
        colorCombo.setToolTipText("字体颜色");
        add(colorCombo);
        colorCombo.addActionListener(this);

        addSeparator(sep);

        // line style combo
        lineStyleCombo.setToolTipText("画线风格");
        add(lineStyleCombo);
        lineStyleCombo.addActionListener(this);

        // line width combo
        for (int i = 1; i < 7; i++)
            lineWidthCombo.addItem(String.valueOf(i));
        lineWidthCombo.setToolTipText("线宽");
        add(lineWidthCombo);
        lineWidthCombo.addActionListener(this);

        // 按钮
        ImageIcon[] ci_lst = new ImageIcon[buttons.length];
        String[] tiplst = new String[] {
                "单元中显示公式", "加粗", "斜体", "左对齐", "居中", "右对齐", "显示标尺"};

        String[] icofiles = new String[] {
                "factshow.gif", "bold.gif", "italic.gif", "Left.gif", "mid.gif", "right.gif", "rule.gif"};
        for (int i = 0; i < ci_lst.length; i++) {
            try {
                // A missing image leaves a null icon, and the button is still created with only
                // its tooltip.
                ci_lst[i] = Utilities.createImageIconFromResource("res/" +
                        icofiles[i]);
            } catch (Exception ex) {}
        }


        Dimension dmsize = new Dimension(26, 26);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new JToggleButton(ci_lst[i], false);
            buttons[i].setToolTipText(tiplst[i]);
            buttons[i].setMinimumSize(dmsize);
            buttons[i].setMaximumSize(dmsize);
            buttons[i].setPreferredSize(dmsize);
            buttons[i].addActionListener(this);
            buttons[i].setRequestFocusEnabled(false);

            // Puts a gap before the formula-display, bold, left-align and ruler buttons, grouping
            // bold and italic, the three alignments, and the ruler.
            if (i <= 1 || i == 3 || i == 6)
                addSeparator(sep);
            add(buttons[i]);
            // Only the three alignment buttons share the ButtonGroup, so exactly one of them can
            // stay pressed, while the other toggles act on their own.
            if (i >= 3 && i <= 5)
                group.add(buttons[i]);
        }

        setEnabled(false);
    }

    public void setOwnerPane(PrintFormatDesign pane) {
        ownerPane = pane;
    }

    /**
     * Starts the enumeration at most once per empty combo. A second call made while the thread is
     * still adding names would start another thread.
     */
    void EnumFontFaceName() {
        if (fontNameCombo.getItemCount() == 0) {
            EnumFontThread fthr = new EnumFontThread(this, fontNameCombo);
            fthr.start();
        }
    }

    /**
     * i runs 4, 6, …, 70 and adds i + 2, giving "6" through "72" in steps of 2 (34 entries).
     */
    void EnumFontSize() {
        for (int i = 4; i < 72; i += 2) {
            String ss = String.valueOf(i + 2);
            fontSizeCombo.addItem(ss);
        }
        fontSizeCombo.setSelectedItem(new String("16"));
    }

    void responeAligment(int alignOption) {
        // Left alignment is the default; the centre flag is checked before the right flag, so a
        // value with both bits set maps to index 4.
        int index = 3;
        if ((alignOption & PrintFormat.FormulaCell.cellAlignCenter) > 0)
            index = 4;
        else if ((alignOption & PrintFormat.FormulaCell.cellAlignRight) > 0)
            index = 5;
        for (int i = 3; i < 6; i++) {
            buttons[index].setSelected(i == index);
        }
    }

    void responeDisplay(boolean itemSelected_) {
        if (itemSelected_ != buttons[0].isSelected()) {
            buttons[0].setSelected(itemSelected_);
        }
    }

    /**
     * Synchronises the bar to a cell's font. The name and size are selected by string match, so a
     * size not in the 6 to 72 even list, or an unlisted name, is left unselected by the combo.
     */
    void indicateFont(Font font) {
        boolean isSelect = font.isBold();
        if (isSelect != buttons[1].isSelected()) {
            buttons[1].setSelected(isSelect);
        }
        isSelect = font.isItalic();
        if (isSelect != buttons[2].isSelected()) {
            buttons[2].setSelected(isSelect);
        }
        fontNameCombo.setSelectedItem(font.getFontName());
        int size = font.getSize();
        fontSizeCombo.setSelectedItem(String.valueOf(size));
    }

    void indicateColor(Color color) {
        colorCombo.setSelectedItem(color);
    }

    /**
     * The style is wrapped as an Integer because the line-style combo's items are Integers, which
     * getCurSelLineStyle casts back.
     */
    void indicateLineStyle(int icon) {
        lineStyleCombo.setSelectedItem(new Integer(icon));
    }

    void indicateLineWidth(int width) {
        lineWidthCombo.setSelectedItem(String.valueOf(width));
    }

    /**
     * Returns 0 when nothing is selected.
     */
    int getCurSelLineStyle() {
        Object obj = lineStyleCombo.getSelectedItem();
        if (obj != null) {
            Integer m = (Integer) obj;
            return m.intValue();
        } else
            return 0;
    }

    /**
     * Falls back to 1 when the text is missing or not a number, and clamps anything below 1 up to
     * 1.
     */
    int getCurSelLineWidth() {
        String s = (String) lineWidthCombo.getSelectedItem();
        int lw = 1;
        try {
            lw = Integer.parseInt(s);
            if (lw < 1)
                lw = 1;
        } catch (Exception ex) {
            // s has bad foramt
        }
        return lw;
    }

    Color getCurSelColor() {
        Object c = colorCombo.getSelectedItem();
        return (Color) c;
    }

    /**
     * Builds the font from the selected name and size, with bold and italic taken from toggle
     * buttons 1 and 2. For example, "16" with only bold pressed gives style Font.BOLD and size 16.
     */
    Font getCurSelFont() {
        Color c = (Color) colorCombo.getSelectedItem();
        String fontName = (String) fontNameCombo.getSelectedItem();
        String fontSize = (String) fontSizeCombo.getSelectedItem();
        int size = Integer.parseInt(fontSize);
        boolean bIsbold = buttons[1].isSelected();
        boolean bIsItalic = buttons[2].isSelected();
        int style = 0;
        if (bIsbold) style |= Font.BOLD;
        if (bIsItalic) style |= Font.ITALIC;
        Font font = new Font(fontName, style, size);
        return font;
    }

    public void actionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();
        if (obj == null)
            return;
        if (obj instanceof JToggleButton) {
            // The position of the source in buttons picks the action, so the switch cases follow
            // the same 0 to 6 order.
            int index = Utilities.objInObjArray(buttons, obj);
            switch (index) {
                case 0:
                    ownerPane.setDisplayContent(buttons[0].isSelected());
                    break;
                case 1: // 黑体
                case 2: // 斜体
                    ownerPane.setCellFont();
                    break;
                case 3: // left
                case 4: // mid
                case 5: { // right
                    // Left is sent as 0, the other two as their FormulaCell flag, the same flags
                    // responeAligment decodes.
                    int alignOption = 0;
                    if (index == 4)
                        alignOption = PrintFormat.FormulaCell.cellAlignCenter;
                    else if (index == 5)
                        alignOption = PrintFormat.FormulaCell.cellAlignRight;
                    ownerPane.setAlingment(alignOption);
                }
                break;
                case 6:
                    ownerPane.showRuler(buttons[6].isSelected());
                    break;

            } // end of switch
        } // end of if obj instance of JToggleButton
        else if (obj instanceof JComboBox) {
            JComboBox box = (JComboBox) obj;
            // JComboBox also fires action events when setSelectedItem is called, as in the
            // indicate methods. Requiring focus keeps those programmatic updates from being sent
            // back to the owner pane as user edits.
            if (box.hasFocus()) {
                if (obj instanceof ColorComboBox) {
                    // The colour combo serves both font colour and pen colour, and this branch
                    // handles it through setCellFont.
                    ownerPane.setCellFont(); // for both pen color & font color
                } else if (obj instanceof LineComboBox) {
                    ownerPane.setLineOption();
                } else if (box == fontNameCombo || box == fontSizeCombo) {
                    ownerPane.setCellFont();
                } else if (box == lineWidthCombo) {
                    ownerPane.setLineOption();
                }
            }
        }
    } // end of actionPerformed

} // end of PrintBar1
